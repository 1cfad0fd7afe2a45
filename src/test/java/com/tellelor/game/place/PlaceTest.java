/*
 * Checks place navigation with no real screens: a Lobby subclass makes Screen children that, when
 * opened, become GU.currentPlace and log their path and password into one shared list. The test
 * goes down a three-level path with gotoPlace, then checks the log, how often the callback ran,
 * the path strings and the lobby and zone lookups. Finally, going to the path that is already open
 * must open nothing new.
 */
package com.tellelor.game.place;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;

public class PlaceTest {

	/** A place that opens without a screen: it only becomes current. */
	static class Screen extends Place {
		/**
		 * Handed to every child this screen creates, so the whole tree writes to one list in the
		 * order the places open.
		 */
		final List<String> opened;

		Screen(String id, Place back, List<String> opened) {
			super(id, back);
			this.opened = opened;
		}

		/**
		 * Makes this place current, records its full path and the password it was given as
		 * "path/password", then runs the callback if there is one.
		 */
		@Override
		protected void doOpen(String transition, Callback callback, boolean firstTime) throws Exception {
			GU.currentPlace = this;
			opened.add(getPathAsString(0) + "/" + password);
			if (callback != null) callback.call();
		}

		@Override
		public Place createChildPlace(String code) {
			return new Screen(code, this, opened);
		}

		@Override
		protected void layoutUI(boolean initial) {
		}

		@Override
		public byte getChatChannel() {
			return 1;
		}
	}

	@Test
	public void pathsLobbyAndNavigation() throws Exception {
		final List<String> opened = new ArrayList<>();
		Lobby lobby = new Lobby(null) {
			@Override
			public Place createChildPlace(String code) {
				return new Screen(code, this, opened);
			}

			@Override
			protected void layoutUI(boolean initial) {
			}
		};
		// The lobby is current before navigating; each Screen that opens then makes itself current
		// in turn.
		GU.currentPlace = lobby;
		// A one-element array lets the anonymous callback count its calls: done[0] must be 1 after
		// the first gotoPlace and 2 after the second.
		final int[] done = new int[1];
		Callback count = new Callback() {
			@Override
			public void call() {
				done[0]++;
			}
		};

		// Each level of the path opens in turn; only the last one gets the password.
		lobby.gotoPlace("poker.1.3", "pw", (byte) 0, count);
		Place table = GU.currentPlace;
		assertEquals("[Lobby.poker/, Lobby.poker.1/, Lobby.poker.1.3/pw]", opened.toString());
		assertEquals(1, done[0]);
		// getPathAsString(n) leaves out the first n levels: 0 keeps "Lobby", 1 starts at "poker",
		// and 9, past all four levels, gives an empty string.
		assertEquals("Lobby.poker.1.3", table.getPathAsString(0));
		assertEquals("poker.1.3", table.getPathAsString(1));
		assertEquals("", table.getPathAsString(9));
		assertSame(lobby, table.findLobby());
		assertSame(lobby, lobby.findLobby());
		// A root place that is not a Lobby finds no lobby above it.
		assertNull(new Screen("Gate", null, opened).findLobby());
		assertNull(table.findZone());

		// A path that is open already is kept as it is.
		lobby.gotoPlace("poker.1.3", "", (byte) 0, count);
		assertSame(table, GU.currentPlace);
		// The log still has three entries: the second call opens nothing, yet the callback runs
		// once more.
		assertEquals(3, opened.size());
		assertEquals(2, done[0]);
	}
}
