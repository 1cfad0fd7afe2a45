/*
 * Static facade that forwards every UI-building call to one pluggable IArtist implementation, so
 * dialogs, places and game tables can ask for backgrounds, buttons, layouts, blockers and network
 * handlers without knowing which implementation is in use. setInstance must run before any other
 * method here, because each forwarder dereferences the shared static field directly and throws
 * NullPointerException while it is unset. The interface groups its calls into create/destroy pairs
 * and layout/finishLayout pairs for each dialog kind and for places. The caller owns the pairing
 * and ordering of those calls.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.IChatBox;
import com.tellelor.game.ui.NakedDialog;

public class Artist {
	/**
	 * Contract for the UI implementation. Methods come in matched pairs: a create call builds and
	 * returns or attaches actors, and the matching destroy call releases them. Likewise, a layout
	 * call positions actors for the current screen, and its finishLayout counterpart runs
	 * afterwards. Several place methods declare Exception, so callers must handle failures from
	 * chat box creation, UI creation and layout.
	 */
	public static interface IArtist {
		public void processAppDialog(AppDialog dialog, boolean closable, boolean modal);
		public void addAppDialogButton(AppDialog dialog, String key, int type, int minWidth, Callback callback);
		
		public Image createExclusiveDialogBgImage(ExclusiveDialog dialog);
		public void destroyExclusiveDialogBgImage(ExclusiveDialog dialog);
		public Button createExclusiveDialogExitButton(ExclusiveDialog dialog);
		public void layoutExclusiveDialog(ExclusiveDialog dialog);
		public void finishLayoutExclusiveDialog(ExclusiveDialog dialog);
		
		public void layoutNakedDialog(NakedDialog dialog);
		public void finishLayoutNakedDialog(NakedDialog dialog);
		
		public Image createPlaceBgImage(Place place);
		public void destroyPlaceBgImage(Place place);
		public IChatBox createPlaceChatBox(Place place, byte channel) throws Exception;
		public void createPlaceUI(Place place) throws Exception;
		public void layoutPlace(Place place) throws Exception;
		public void finishLayoutPlace(Place place);
		
		public Actor createBlocker();
		public Actor createProgressBlocker();
		public void addDialogMessage(Table target, String message, String varText);
		
		public void showPlaceMenu(Place place);
		
		public void hideMatchCountdown(AbstractGameTable table);
		public void showMatchCountdown(AbstractGameTable table, long startAt, String startNow);
		
		public void updateTablePlayerCount(AbstractGameTable table, int playerCount);
		public void prepareReplaying(AbstractGameTable table);
		public void fillPlayerProfileContextButton(Place place, Table buttonContainer, long playerId, String playerNick);
		
		public void createPlaceHandlers(Place place);
		public void destroyPlaceHandlers(Place place);
	}
	
	/**
	 * Single process-wide implementation shared by all static forwarders; it is null until
	 * setInstance is called.
	 */
	private static IArtist instance;
	
	/**
	 * Replaces the implementation for all later calls. Actors created by the previous
	 * implementation are not touched, so swapping after UI exists mixes the two.
	 */
	public static void setInstance(IArtist instance) {
		Artist.instance = instance;
	}

	/**
	 * The canExit flag is passed through as the interface's closable argument.
	 */
	public static void processAppDialog(AppDialog target, boolean canExit, boolean modal) {
		instance.processAppDialog(target, canExit, modal);
	}

	public static void addAppDialogButton(AppDialog dialog, String name, int type, int minWidth,
			Callback callback) {
		instance.addAppDialogButton(dialog, name, type, minWidth, callback);
	}

	public static Image createExclusiveDialogBgImage(ExclusiveDialog dialog) {
		return instance.createExclusiveDialogBgImage(dialog);
	}
	
	public static void destroyExclusiveDialogBgImage(ExclusiveDialog dialog) {
		instance.destroyExclusiveDialogBgImage(dialog);
	}

	public static Button createExclusiveDialogExitButton(ExclusiveDialog dialog) {
		return instance.createExclusiveDialogExitButton(dialog);
	}

	public static void layoutExclusiveDialog(ExclusiveDialog dialog) {
		instance.layoutExclusiveDialog(dialog);
	}
	
	public static void finishLayoutExclusiveDialog(ExclusiveDialog dialog) {
		instance.finishLayoutExclusiveDialog(dialog);
	}

	public static void layoutNakedDialog(NakedDialog dialog) {
		instance.layoutNakedDialog(dialog);
	}

	public static void finishLayoutNakedDialog(NakedDialog dialog) {
		instance.finishLayoutNakedDialog(dialog);
	}

	public static Image createPlaceBgImage(Place place) {
		return instance.createPlaceBgImage(place);
	}

	public static void destroyPlaceBgImage(Place place) {
		instance.destroyPlaceBgImage(place);
	}

	public static IChatBox createPlaceChatBox(Place place, byte channel) throws Exception {
		return instance.createPlaceChatBox(place, channel);
	}

	public static void createPlaceUI(Place place) throws Exception {
		instance.createPlaceUI(place);
	}

	public static void layoutPlace(Place place) throws Exception {
		instance.layoutPlace(place);
	}

	/**
	 * Declares Exception even though the interface method does not, so callers of this forwarder
	 * must still catch or rethrow it.
	 */
	public static void finishLayoutPlace(Place place) throws Exception {
		instance.finishLayoutPlace(place);
	}

	/**
	 * Returns whatever actor the implementation builds to cover the screen; the caller is
	 * responsible for adding it to the stage and removing it.
	 */
	public static Actor createBlocker() {
		return instance.createBlocker();
	}

	public static Actor createProgressBlocker() {
		return instance.createProgressBlocker();
	}

	public static void addDialogMessage(Table target, String text, String varText) {
		instance.addDialogMessage(target, text, varText);
	}

	public static void showPlaceMenu(Place place) {
		instance.showPlaceMenu(place);
	}
	
	public static void hideMatchCountdown(AbstractGameTable table) {
		instance.hideMatchCountdown(table);
	}
	
	/**
	 * startAt and startNow are handed over unchanged; their meaning is defined by the
	 * implementation.
	 */
	public static void showMatchCountdown(AbstractGameTable table, long startAt, String startNow) {
		instance.showMatchCountdown(table, startAt, startNow);
	}
	
	public static void updateTablePlayerCount(AbstractGameTable table, int playerCount) {
		instance.updateTablePlayerCount(table, playerCount);
	}
	
	public static void prepareReplaying(AbstractGameTable table) {
		instance.prepareReplaying(table);
	}
	
	public static void fillPlayerProfileContextButton(Place place, Table container, long playerId, String playerNick) {
		instance.fillPlayerProfileContextButton(place, container, playerId, playerNick);
	}

	/**
	 * Intended to be paired with destroyPlaceHandlers for the same place so that registered
	 * handlers do not outlive it.
	 */
	public static void createPlaceHandlers(Place place) {
		instance.createPlaceHandlers(place);
	}

	public static void destroyPlaceHandlers(Place place) {
		instance.destroyPlaceHandlers(place);
	}
}
