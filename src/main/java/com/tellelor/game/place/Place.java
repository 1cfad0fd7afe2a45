package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.Zone;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.IChatBox;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;

/**
 * One screen of the app. Places form a chain through their back place (Lobby, zone, room, table);
 * the top of the chain is GU.currentPlace and the places under it stay built but hidden. A place's
 * path is the dot-joined ids of its chain from the root, e.g. "Lobby.poker.1.3".
 */
public abstract class Place {
	public Group ui;
	public Image bgImage;
	public Button exitButton, menuButton, chatButton;
	public int chatUnreadCount;
	protected IChatBox chatBox;
	/** The password the place was entered with (tables that need one). */
	protected String password = "";
	private final String id;
	private final Place backPlace;
	private boolean inactive;

	public Place(String id, Place backPlace) {
		this.id = id;
		this.backPlace = backPlace;
	}

	public String getId() {
		return id;
	}

	public Group getUI() {
		return ui;
	}

	/**
	 * The ids of the chain from the root to this place, without the first skip ones, joined by dots.
	 */
	public String getPathAsString(int skip) {
		LinkedList<String> ids = new LinkedList<>();
		for (Place p = this; p != null; p = p.backPlace) ids.addFirst(p.id);
		return String.join(".", ids.subList(Math.min(skip, ids.size()), ids.size()));
	}

	public Lobby findLobby() {
		for (Place p = this; p != null; p = p.backPlace) if (p instanceof Lobby) return (Lobby) p;
		return null;
	}

	public Zone findZone() {
		for (Place p = this; p != null; p = p.backPlace) if (p instanceof Zone) return (Zone) p;
		return null;
	}

	/**
	 * The places open above this one, nearest first; empty when this place is not in the current chain.
	 */
	private LinkedList<Place> getPlacesAbove() {
		LinkedList<Place> list = new LinkedList<>();
		for (Place p = GU.currentPlace; p != null; p = p.backPlace) {
			if (p == this) return list;
			list.addFirst(p);
		}
		list.clear();
		return list;
	}

	public void open(String transition, Callback onOpened, boolean firstTime) {
		try {
			doOpen(transition, onOpened, firstTime);
		} catch (Exception ex) {
			GU.handleException(ex);
		}
	}

	/**
	 * A place without a back place starts a new chain and destroys the old one with its dialogs (the
	 * gate after logging out); otherwise it hides its back place.
	 */
	protected void doOpen(String transition, Callback callback, boolean firstTime) throws Exception {
		if (backPlace == null) {
			if (GU.currentPlace != null) {
				for (Actor a : GU.getStage().getRoot().getChildren().toArray()) if (a instanceof AppDialog) a.remove();
			}
			for (Place p = GU.currentPlace; p != null && p != this; p = p.backPlace) p.destroy();
		} else {
			backPlace.setVisible(false);
		}
		GU.currentPlace = this;
		GU.getApp().logPlaceChange(getPathAsString(0));
		build();
		if ("fade".equals(transition)) {
			ui.getColor().a = 0;
			ui.addAction(Actions.fadeIn(0.3f));
		}
		if (callback != null) callback.call();
	}

	/**
	 * Builds the UI under every dialog, lays it out, registers the handlers and loads the data.
	 */
	private void build() throws Exception {
		createUI();
		// A subclass may set its own background in createUI.
		if (bgImage == null) bgImage = Artist.createPlaceBgImage(this);
		ui.setTouchable(Touchable.childrenOnly);
		GU.getStage().getRoot().addActorAt(0, ui);
		GU.getStage().getRoot().addActorAt(0, bgImage);
		layout(true);
		doCreateHandlers();
		load();
	}

	private void destroy() {
		destroyHandlers();
		destroyUI();
	}

	private void setVisible(boolean visible) {
		if (ui != null) ui.setVisible(visible);
		if (bgImage != null) bgImage.setVisible(visible);
	}

	/**
	 * Makes this place current again once the places above it are gone.
	 */
	private void reshow() throws Exception {
		GU.currentPlace = this;
		setVisible(true);
		if (ui != null) layout(false);
		GU.getApp().logPlaceChange(getPathAsString(0));
	}

	/**
	 * Destroys the places open above this one and shows this one again.
	 */
	private void closeAbove() throws Exception {
		LinkedList<Place> above = getPlacesAbove();
		for (Place p : above) p.destroy();
		if (!above.isEmpty()) reshow();
	}

	public void createUI() throws Exception {
		Artist.createPlaceUI(this);
	}

	public void destroyUI() {
		if (chatBox != null) {
			chatBox.closeChannel();
			chatBox = null;
		}
		if (ui != null) {
			ui.remove();
			ui = null;
		}
		if (bgImage != null) bgImage.remove();
		Artist.destroyPlaceBgImage(this);
	}

	/**
	 * The ui group covers the client (so the app's resize loop keeps it at 0,0); the place positions its
	 * actors in client coordinates.
	 */
	private void layout(boolean initial) throws Exception {
		ui.setSize(GU.clientWidth(), GU.clientHeight());
		ui.setPosition(0, 0);
		Artist.layoutPlace(this);
		layoutUI(initial);
		Artist.finishLayoutPlace(this);
	}

	protected abstract void layoutUI(boolean initial) throws Exception;

	public void resizeUI(boolean orientationChanged) throws Exception {
		if (ui != null) layout(orientationChanged);
	}

	/**
	 * Fetches the place's data; runs when the place opens and on reload.
	 */
	protected void load() throws Exception {
	}

	/**
	 * Builds the place again from scratch and fetches its data anew.
	 */
	public void reload() {
		if (ui == null) return;
		try {
			destroy();
			build();
		} catch (Exception ex) {
			GU.handleException(ex);
		}
	}

	public void doCreateHandlers() {
		Artist.createPlaceHandlers(this);
	}

	public void destroyHandlers() {
		Artist.destroyPlaceHandlers(this);
	}

	protected boolean isOfflinePlace() {
		return false;
	}

	public void inactivate() {
		inactive = true;
	}

	/**
	 * The server may have moved on while the app was paused, so an online place reloads.
	 */
	public void reactivate() {
		if (inactive && !isOfflinePlace()) reload();
		inactive = false;
	}

	public void close(Callback onClosed, boolean includeCurrent) throws Exception {
		doClose(onClosed, includeCurrent);
	}

	/**
	 * Destroys this place and the places above it and shows the back place again. Closing the root of
	 * the chain ends the app.
	 */
	protected void doClose(Callback onClosed, boolean includeCurrent) throws Exception {
		for (Place p : getPlacesAbove()) p.destroy();
		destroy();
		if (backPlace != null) {
			backPlace.reshow();
		} else {
			GU.currentPlace = null;
			Gdx.app.exit();
		}
		if (onClosed != null) onClosed.call();
	}

	public Place createChildPlace(String code) {
		return null;
	}

	/**
	 * Opens the child place code above this one. A child of that code already open above this place
	 * is shown again instead, unless replacePlaceNumber > 0; the places above are closed either way.
	 */
	public void enterChild(String code, String password, byte replacePlaceNumber, Callback onOpened, boolean firstTime) throws Exception {
		LinkedList<Place> above = getPlacesAbove();
		if (!above.isEmpty() && above.getFirst().id.equals(code) && replacePlaceNumber <= 0) {
			above.getFirst().closeAbove();
			if (onOpened != null) onOpened.call();
			return;
		}
		Place child = createChildPlace(code);
		if (child == null) return;
		closeAbove();
		child.password = password;
		child.doOpen("fade", onOpened, firstTime);
	}

	/**
	 * Goes to the place at path, relative to this place ("poker", "poker.1", "poker.1.3"). The open
	 * places on the path are kept; when the whole path is open already, its last replacePlaceNumber
	 * places are opened anew.
	 */
	public void gotoPlace(String path, String password, byte replacePlaceNumber, Callback onOpened) throws Exception {
		String[] ids = path.isEmpty() ? new String[0] : path.split("\\.");
		LinkedList<Place> above = getPlacesAbove();
		int kept = 0;
		while (kept < ids.length && kept < above.size() && above.get(kept).id.equals(ids[kept])) kept++;
		if (kept == ids.length) kept = Math.max(0, kept - replacePlaceNumber);
		(kept == 0 ? this : above.get(kept - 1)).enterPath(ids, kept, password, onOpened);
	}

	private void enterPath(final String[] ids, final int i, final String password, final Callback onOpened) throws Exception {
		if (i == ids.length) {
			closeAbove();
			if (onOpened != null) onOpened.call();
			return;
		}
		enterChild(ids[i], i == ids.length - 1 ? password : "", (byte) 1, new Callback() {
			@Override
			public void call() throws Exception {
				GU.currentPlace.enterPath(ids, i + 1, password, onOpened);
			}
		}, false);
	}

	/**
	 * Plays in zone zoneCode without choosing a table: the zone opens and asks for a seat.
	 */
	public void quickPlay(final String roomId, final byte betAmtId, String zoneCode) throws Exception {
		findLobby().gotoPlace(zoneCode, "", (byte) 0, new Callback() {
			@Override
			public void call() throws Exception {
				GU.currentPlace.findZone().quickPlay(roomId, betAmtId);
			}
		});
	}

	public abstract byte getChatChannel();

	public void showMenu() {
		Artist.showPlaceMenu(this);
	}

	private IChatBox getChatBox() throws Exception {
		if (chatBox == null) chatBox = Artist.createPlaceChatBox(this, getChatChannel());
		return chatBox;
	}

	public void showChatBox() throws Exception {
		final Actor box = (Actor) getChatBox();
		GU.showDialog(new AppDialog(GU.getString("CHAT"), true) {
			@Override
			protected void createUI(Table content) {
				content.add(box).size(640, 400);
			}
		});
	}

	public void updateChatUnreadCount() {
		if (chatButton == null) return;
		Actor tip = chatButton.findActor("chatUnreadCount");
		((Label) tip).setText(String.valueOf(chatUnreadCount));
		tip.setVisible(chatUnreadCount > 0);
	}

	/**
	 * A chat line for this place; counted as unread while the chat box is not on screen.
	 */
	public void showBroadcastMessage(long time, String displayName, String message, int chatType) throws Exception {
		getChatBox().addLine(time, displayName, message, chatType < 0, true);
		if (((Actor) chatBox).getStage() == null) {
			chatUnreadCount++;
			updateChatUnreadCount();
		}
	}

	/**
	 * The text crosses the top of the screen from right to left once.
	 */
	public void showRibbonMessage(String msg) {
		if (ui == null) return;
		Label label = new VisLabel(msg, "b-medium");
		label.setTouchable(Touchable.disabled);
		label.pack();
		label.setPosition(GU.clientWidth(), GU.clientHeight() - 140);
		float distance = GU.clientWidth() + label.getWidth();
		label.addAction(Actions.sequence(Actions.moveBy(-distance, 0, distance / 120f), Actions.removeActor()));
		ui.addActor(label);
	}

	/**
	 * Dev: a ribbon with msg, or with the place path when msg is null.
	 */
	public void debugShowRibbonMessage(String msg) {
		showRibbonMessage(msg != null ? msg : getPathAsString(0));
	}

	public void pushHeadLine(String caption, String content) {
	}

	/**
	 * tag is a seat index; only tables have seats.
	 */
	public void handleBalanceChange(byte tag, long chipBalance, long starBalance, long chipHoldBalance, long starHoldBalance) {
	}
}
