package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.Artist;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A game table: seats, the current player's state and command buttons, turns, the match countdown.
 * Wire formats are in the handlers below; the place path ("Lobby.zone.room.n") names it to the server.
 */
public abstract class AbstractGameTable<T extends TableSlotBase> extends Place {
	private static final String[] REPLAY_BUTTONS = {"buttonFBW", "buttonBW", "buttonPlay", "buttonFW", "buttonFFW", "buttonMatchInfo"};

	public Map<String, Object> data = new HashMap<>();
	public Label tableStatusLabel, tableNameLabel, tableBetAmountLabel;
	protected ArrayList<T> slots = new ArrayList<>();
	protected State state;
	/** The current player's seat, -1 when he only watches. */
	protected byte cPlayerSlotId = -1;
	/** The seat shown at the bottom. */
	protected byte anchorSlotId;
	private byte turnSlotId = -1;
	private final boolean replaying, viewing;
	private boolean playing, reloading, continuousReplaying;
	private final Map<Long, Player> tablePlayers = new LinkedHashMap<>();
	private final Map<String, Button> stateButtonByCommandCode = new LinkedHashMap<>();
	private int replayStep, replayStepCount = 1;

	public AbstractGameTable(String id, boolean replaying, Place parent) {
		super(id, parent);
		this.replaying = replaying;
		Zone zone = findZone();
		viewing = zone != null && zone.viewTable;
	}

	public boolean isReplaying() {
		return replaying;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isCPlayerTurn() {
		return cPlayerSlotId >= 0 && turnSlotId == cPlayerSlotId;
	}

	@Override
	public byte getChatChannel() {
		return 3;
	}

	@Override
	public void createUI() throws Exception {
		super.createUI();
		if (replaying) Artist.prepareReplaying(this);
	}

	@Override
	public void destroyUI() {
		continuousReplaying = false;
		Artist.hideMatchCountdown(this);
		super.destroyUI();
		slots.clear();
		tablePlayers.clear();
		stateButtonByCommandCode.clear();
		state = null;
	}

	@Override
	protected void layoutUI(boolean initial) throws Exception {
		updateSlotPosition(false);
		updateStateButton();
		for (int i = 0; i < REPLAY_BUTTONS.length; i++) {
			Actor button = (Actor) data.get(REPLAY_BUTTONS[i]);
			if (button != null) button.setPosition(GU.clientHW() + (i - 2.5f) * 96, 56, Align.center);
		}
	}

	/**
	 * ENTER_TABLE {ascii path, byte view (1/0), string password}; the reply is the table snapshot read
	 * by loadTableData. A refused entry shows the server's message and closes the table.
	 */
	@Override
	protected void load() throws Exception {
		super.load();
		if (replaying) {
			requestReplayStep(0);
			return;
		}
		OutboundMessage req = new OutboundMessage("ENTER_TABLE");
		req.writeAscii(getPathAsString(0));
		req.writeByte((byte) (viewing ? 1 : 0));
		req.writeString(password);
		GU.send(req, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage in, boolean success, String err) throws Exception {
				if (!success) {
					if (GU.currentPlace == AbstractGameTable.this) close(null, false);
					return false;
				}
				if (ui != null) loadTableData(in);
				return true;
			}
		}, true, true);
	}

	/**
	 * Snapshot: string name, long betAmount, byte playing (1/0), byte n, n × player (see
	 * seatPlayer), state (see State.read), turn {byte slotId, long duration, long total}, then the
	 * game's board data (loadBoardData).
	 */
	protected void loadTableData(InboundMessage in) throws Exception {
		tableNameLabel.setText(in.readString());
		tableBetAmountLabel.setText(StringUtil.formatMoney(in.readLong()));
		playing = in.readByte() == 1;
		for (T slot : slots) slot.remove();
		slots.clear();
		tablePlayers.clear();
		cPlayerSlotId = -1;
		anchorSlotId = 0;
		byte n = in.readByte();
		for (int i = 0; i < n; i++) seatPlayer(in);
		Artist.updateTablePlayerCount(this, tablePlayers.size());
		enterState(State.read(in));
		readTurn(in);
		loadBoardData(in, false);
		updateStatus();
	}

	/**
	 * Player: byte slotId, long uid, string name, byte male (1/0), short level, byte avatar, long chips,
	 * long stars, byte owner (1/0). The current player's seat becomes the anchor.
	 */
	private void seatPlayer(InboundMessage in) throws Exception {
		byte slotId = in.readByte();
		long uid = in.readLong();
		String name = in.readString();
		boolean male = in.readByte() == 1;
		short level = in.readShort();
		byte avatar = in.readByte();
		long chips = in.readLong(), stars = in.readLong();
		boolean owner = in.readByte() == 1;
		if (uid == GU.getCPlayer().getId()) {
			cPlayerSlotId = slotId;
			anchorSlotId = slotId;
		}
		if (getSlot(slotId) == null) {
			addSlot(slotId);
			ui.addActor(getSlot(slotId));
		}
		updateSlotPosition(false);
		T slot = getSlot(slotId);
		Player old = slot.setPlayer(new PlayerImpl(uid, name, male, level, 0, avatar, chips, stars, owner));
		if (old != null) tablePlayers.remove(old.getPlayerId());
		tablePlayers.put(uid, slot.getPlayer());
	}

	/**
	 * The current player's own seat going away means he was sent off the table, which then closes.
	 */
	private void removePlayer(byte slotId) throws Exception {
		T slot = getSlot(slotId);
		if (slot == null) return;
		Player old = slot.setPlayer(null);
		if (old != null) tablePlayers.remove(old.getPlayerId());
		slot.remove();
		slots.remove(slot);
		Artist.updateTablePlayerCount(this, tablePlayers.size());
		if (slotId == cPlayerSlotId) {
			cPlayerSlotId = -1;
			close(null, false);
		}
	}

	private void readTurn(InboundMessage in) throws Exception {
		byte slotId = in.readByte();
		long duration = in.readLong(), total = in.readLong();
		turnSlotId = slotId;
		if (slotId < 0 && duration > 0) setTableTurn(duration, System.currentTimeMillis());
		setTurn(slotId, duration, total);
	}

	private void updateStatus() {
		if (tableStatusLabel != null) tableStatusLabel.setText(GU.getString(playing ? "TABLE_STATUS.PLAYING" : "TABLE_STATUS.WAITING"));
	}

	public Map<Long, Player> getTablePlayers() {
		return tablePlayers;
	}

	public boolean currentPlayerIsTableOwner() {
		Player p = tablePlayers.get(GU.getCPlayer().getId());
		return p != null && p.isOwner();
	}

	/**
	 * The seat with that id, or null when nobody sits there.
	 */
	public T getSlot(byte index) {
		for (T slot : slots) {
			if (slot.getId() == index) return slot;
		}
		return null;
	}

	public ArrayList<T> getSlots() {
		return slots;
	}

	public byte getCPlayerSlotId() {
		return cPlayerSlotId;
	}

	public State getState() {
		return state;
	}

	/**
	 * Seats rotate so that the anchor seat gets index 0.
	 */
	protected byte getSlotIndex(byte index) {
		int n = getNumberOfSlot();
		return (byte) ((index - anchorSlotId + n) % n);
	}

	public abstract byte getNumberOfSlot();

	/**
	 * Creates the seat index and adds it to slots.
	 */
	protected abstract void addSlot(byte index);

	/**
	 * Places every seat (and the game's board) for the current anchor.
	 */
	public abstract void updateSlotPosition(boolean animate);

	public abstract void loadBoardData(InboundMessage in, boolean full) throws Exception;

	public void matchStarted(InboundMessage in) throws Exception {
		playing = true;
		Artist.hideMatchCountdown(this);
		updateStatus();
		loadMatchStartedData(in);
	}

	/**
	 * The game's part of MATCH_STARTED.
	 */
	protected void loadMatchStartedData(InboundMessage in) throws Exception {
	}

	/**
	 * Stops the turn timers and floats each seat's result over it.
	 */
	protected void matchFinished(InboundMessage in, List<SlotResult> slotResults, String matchCode, long betAmount) {
		playing = false;
		turnSlotId = -1;
		setTurn((byte) -1, 0, 0);
		updateStatus();
		if (ui == null) return;
		for (SlotResult r : slotResults) {
			T slot = getSlot(r.getSlotId());
			if (slot == null || slot.getStage() == null || r.getEarnValue() == 0) continue;
			long v = r.getEarnValue();
			Label label = new VisLabel((v > 0 ? "+" : "") + StringUtil.formatMoney(v), "b-medium", v > 0 ? new Color(0xFFCC00FF) : Color.LIGHT_GRAY);
			label.setTouchable(Touchable.disabled);
			Vector2 p = ui.stageToLocalCoordinates(slot.localToStageCoordinates(new Vector2()));
			label.setPosition(p.x, p.y, Align.center);
			label.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 80, 2.5f), Actions.delay(1.5f, Actions.fadeOut(1))), Actions.removeActor()));
			ui.addActor(label);
		}
	}

	/**
	 * A seat's turn; slotId -1 with duration 0 stops every turn timer.
	 */
	public void setTurn(byte slotId, long duration, long matchDuration) {
	}

	/**
	 * A turn of the whole table (e.g. the betting time of a dice game), begun at beginAt (local ms).
	 */
	protected void setTableTurn(long duration, long beginAt) {
	}

	public void enterState(State state) {
		this.state = state;
		for (Button b : stateButtonByCommandCode.values()) b.remove();
		stateButtonByCommandCode.clear();
		if (state != null) {
			for (final StateCommand sc : state.getVisibleCommands(getVisibleCommandCodes())) {
				stateButtonByCommandCode.put(sc.code, UI.createTextButton(GU.getString("CMD." + sc.code), getStateButtonStyle(cPlayerSlotId, sc.code), new Callback() {
					@Override
					public void call() throws Exception {
						fireStateCommand(sc);
					}
				}));
			}
		}
		updateStateButton();
	}

	/**
	 * Adds the state buttons in a centred row at the bottom; games move them after this.
	 */
	public void updateStateButton() {
		if (ui == null) return;
		int i = 0, n = stateButtonByCommandCode.size();
		for (Button b : stateButtonByCommandCode.values()) {
			b.setSize(175, 66);
			b.setPosition(GU.clientHW() + (i++ - (n - 1) / 2f) * 191, 56, Align.center);
			ui.addActor(b);
		}
	}

	/**
	 * Centres the button of code on x, y with size w × h; no-op when the state has no such command.
	 */
	public void positionStateButton(String code, float x, float y, float w, float h) {
		Button b = stateButtonByCommandCode.get(code);
		if (b == null) return;
		b.setSize(w, h);
		b.setPosition(x, y, Align.center);
	}

	public void positionStateButton(String[] codes, float x, float y, float w, float h) {
		for (String code : codes) positionStateButton(code, x, y, w, h);
	}

	/**
	 * The command codes that get a button; null shows all.
	 */
	protected String[] getVisibleCommandCodes() {
		return null;
	}

	/**
	 * cmdCode may be null.
	 */
	public String getStateButtonStyle(byte slotId, String cmdCode) {
		return "btn_blue";
	}

	public Map<String, Button> getStateButtonByCommandCode() {
		return stateButtonByCommandCode;
	}

	/**
	 * Sends the command under its request code, for a command with a payload once fillBoardState
	 * has written it.
	 */
	public void fireStateCommand(StateCommand sc) throws Exception {
		final OutboundMessage req = new OutboundMessage(translateStateCommand(sc.code));
		Callback send = new Callback() {
			@Override
			public void call() throws Exception {
				GU.send(req, new ResponseHandler() {
					@Override
					public boolean handle(InboundMessage in, boolean success, String err) {
						return success || handleStateError(err);
					}
				}, true, true);
			}
		};
		if (sc.payload) fillBoardState(req, send);
		else send.call();
	}

	/**
	 * The request code of a state command (games map codes that are also push codes, e.g. FOLD →
	 * FOLD_REQ).
	 */
	protected String translateStateCommand(String code) {
		return code;
	}

	/**
	 * Writes the command's payload into req and then calls callback; a game that asks the user
	 * first calls it only when he confirms.
	 */
	public void fillBoardState(OutboundMessage req, Callback callback) {
		try {
			callback.call();
		} catch (Exception ex) {
			GU.handleException(ex);
		}
	}

	/**
	 * Whether a refused command is handled here; false lets the server's message show.
	 */
	public boolean handleStateError(String err) {
		updateStateButton();
		return false;
	}

	/**
	 * A seat's balances changed; for the current player the app's balances too.
	 */
	@Override
	public void handleBalanceChange(byte tag, long chipBalance, long starBalance, long chipHoldBalance, long starHoldBalance) {
		T slot = getSlot(tag);
		if (slot == null || slot.getPlayer() == null) return;
		slot.getPlayer().setChipBalance(chipBalance);
		slot.getPlayer().setStarBalance(starBalance);
		CPlayer cPlayer = GU.getCPlayer();
		if (slot.getPlayer().getPlayerId() == cPlayer.getId()) {
			cPlayer.setChipBalance(chipBalance);
			cPlayer.setStarBalance(starBalance);
			cPlayer.setChipHoldBalance(chipHoldBalance);
			cPlayer.setStarHoldBalance(starHoldBalance);
		}
	}

	@Override
	public void reload() {
		reloading = true;
		super.reload();
		reloading = false;
	}

	/**
	 * Back from a table goes to its room, or to the zone when the zone skips room selection.
	 */
	@Override
	public void close(Callback onClosed, boolean includeCurrent) throws Exception {
		Zone zone = findZone();
		if (zone != null && zone.skipRoomSelection) {
			zone.gotoPlace("", "", (byte) 0, onClosed);
		} else {
			super.close(onClosed, includeCurrent);
		}
	}

	/**
	 * Pushes: TABLE_JOIN {player}, TABLE_LEAVE {byte slotId}, STATE {state}, TURN {turn},
	 * MATCH_COUNTDOWN {int remainMs; 0 or less hides it}, MATCH_STARTED {game data},
	 * MATCH_FINISHED {ascii matchCode, long betAmount, byte n, n × (byte slotId, long earnValue), game
	 * data}.
	 */
	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();
		AbstractWebSocketClient wsc = GU.getWebSocketClient();
		if (wsc == null) return;
		wsc.registerHandler("TABLE_JOIN", new RequestHandler() {
			@Override
			public void handle(String commandCode, InboundMessage in) throws Exception {
				seatPlayer(in);
				Artist.updateTablePlayerCount(AbstractGameTable.this, tablePlayers.size());
			}
		});
		wsc.registerHandler("TABLE_LEAVE", new RequestHandler() {
			@Override
			public void handle(String commandCode, InboundMessage in) throws Exception {
				removePlayer(in.readByte());
			}
		});
		wsc.registerHandler("STATE", new RequestHandler() {
			@Override
			public void handle(String commandCode, InboundMessage in) throws Exception {
				enterState(State.read(in));
			}
		});
		wsc.registerHandler("TURN", new RequestHandler() {
			@Override
			public void handle(String commandCode, InboundMessage in) throws Exception {
				readTurn(in);
			}
		});
		wsc.registerHandler("MATCH_COUNTDOWN", new RequestHandler() {
			@Override
			public void handle(String commandCode, InboundMessage in) throws Exception {
				int remain = in.readInt();
				if (remain > 0) {
					Artist.showMatchCountdown(AbstractGameTable.this, System.currentTimeMillis() + remain, GU.getString("START_NOW"));
				} else {
					Artist.hideMatchCountdown(AbstractGameTable.this);
				}
			}
		});
		wsc.registerHandler("MATCH_STARTED", new RequestHandler() {
			@Override
			public void handle(String commandCode, InboundMessage in) throws Exception {
				matchStarted(in);
			}
		});
		wsc.registerHandler("MATCH_FINISHED", new RequestHandler() {
			@Override
			public void handle(String commandCode, InboundMessage in) throws Exception {
				String matchCode = in.readAscii();
				long betAmount = in.readLong();
				List<SlotResult> results = new ArrayList<>();
				byte n = in.readByte();
				for (int i = 0; i < n; i++) results.add(new SlotResult(in.readByte(), in.readLong()));
				matchFinished(in, results, matchCode, betAmount);
			}
		});
	}

	/**
	 * Leaving the place leaves the table (LEAVE_TABLE {}, no reply), except while it rebuilds.
	 */
	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		AbstractWebSocketClient wsc = GU.getWebSocketClient();
		if (wsc == null) return;
		for (String code : new String[]{"TABLE_JOIN", "TABLE_LEAVE", "STATE", "TURN", "MATCH_COUNTDOWN", "MATCH_STARTED", "MATCH_FINISHED"}) {
			wsc.unregisterHandler(code);
		}
		if (!reloading && !replaying) GU.send(new OutboundMessage("LEAVE_TABLE"), null, false, false);
	}

	// Replay: the table's id is the match code; REPLAY {ascii matchCode, short step} answers
	// {short stepCount} and then a snapshot as ENTER_TABLE does.

	private void requestReplayStep(int step) throws Exception {
		final int target = Math.max(0, Math.min(step, replayStepCount - 1));
		OutboundMessage req = new OutboundMessage("REPLAY");
		req.writeAscii(getId());
		req.writeShort((short) target);
		GU.send(req, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage in, boolean success, String err) throws Exception {
				if (!success || ui == null) return false;
				replayStepCount = in.readShort();
				replayStep = target;
				loadTableData(in);
				return true;
			}
		}, true, false);
	}

	public boolean isContinuousReplaying() {
		return continuousReplaying;
	}

	public void stopContinuousReplaying() {
		continuousReplaying = false;
	}

	/**
	 * Steps forward once a second; onEnded runs when the last step is reached.
	 */
	public void startContinuousReplaying(final Callback onEnded) {
		continuousReplaying = true;
		GU.schedule(new Callback() {
			@Override
			public void call() throws Exception {
				if (!continuousReplaying || ui == null) return;
				if (replayStep >= replayStepCount - 1) {
					continuousReplaying = false;
					onEnded.call();
					return;
				}
				replayForward(false);
				GU.schedule(this, 1);
			}
		}, 1);
	}

	public void replayBackward(boolean toStart) throws Exception {
		requestReplayStep(toStart ? 0 : replayStep - 1);
	}

	public void replayForward(boolean toEnd) throws Exception {
		requestReplayStep(toEnd ? replayStepCount - 1 : replayStep + 1);
	}

	public void replayShowEnding() {
		try {
			requestReplayStep(replayStepCount - 1);
		} catch (Exception ex) {
			GU.handleException(ex);
		}
	}

	public void replayShowMatchInfo() {
		GU.alert(GU.getString("REPLAY_INFO", getId(), (replayStep + 1) + "/" + replayStepCount), 0);
	}
}
