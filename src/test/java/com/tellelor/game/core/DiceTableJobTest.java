package com.tellelor.game.core;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.BarCountdown;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.core.klaklouk.GameTable;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.stub.Account;
import com.tellelor.stub.DiceTables;
import com.tellelor.stub.Tables;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The lobby, the klaklouk zone and the klaklouk and sesku tables, through matches with a bet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiceTableJobTest extends JobTest {
	static Account me;

	@BeforeClass
	public static void shortMatches() throws Exception {
		DiceTables.countdownMs = 2000;
		DiceTables.shakeMs = 1500;
		DiceTables.betMs = 5000;
		DiceTables.openMs = 1500;
		me = server.accounts.create("dice", "secret1");
		me.profileRefined = true;
		login("dice", "secret1");
	}

	/** The tile of a zone in the lobby: a table whose picture is the region "zone_" + code. */
	static Table tile(String code) throws Exception {
		return await(Table.class, t -> t.getChildren().size > 0 && t.getChildren().first() instanceof Image
				&& ((Image) t.getChildren().first()).getDrawable() instanceof TextureRegionDrawable
				&& ("zone_" + code).equals(regionName(((TextureRegionDrawable) ((Image) t.getChildren().first()).getDrawable()).getRegion())));
	}

	static String regionName(TextureRegion r) {
		return r instanceof AtlasRegion ? ((AtlasRegion) r).name : null;
	}

	static void back() throws Exception {
		gl(() -> GU.getStage().keyDown(Input.Keys.BACK));
	}

	/** The back key, once no dialog is closing (a dialog still fading out takes the key). */
	static void backTo(Class<?> place) throws Exception {
		waitFor("no dialog", DiceTableJobTest::noDialog);
		back();
		waitFor(place.getSimpleName(), () -> place.isInstance(GU.currentPlace));
	}

	static void closeDialog() throws Exception {
		back();
		waitFor("no dialog", DiceTableJobTest::noDialog);
	}

	/** No dialog and no progress blocker (a request in flight) takes the touches. */
	static boolean noDialog() {
		return GU.getStage().getRoot().findActor("blocker") == null && !GU.getStage().getRoot().getChildren().select(a -> a instanceof Window).iterator().hasNext();
	}

	static GameTable openTable(String code) throws Exception {
		while (!(gl(() -> GU.currentPlace) instanceof LobbyImpl)) back();
		click(tile(code));
		waitFor("the " + code + " table", () -> GU.currentPlace instanceof GameTable && ((GameTable) GU.currentPlace).getCPlayerSlotId() >= 0);
		return (GameTable) GU.currentPlace;
	}

	static Button betSlot(GameTable table, int id) throws Exception {
		return await(Button.class, b -> b.getUserObject() != null && b.getUserObject() == table.board.getBetSlot((byte) id));
	}

	static boolean inState(GameTable table, String code) {
		State s = table.getState();
		return s != null ? s.code.equals(code) : code.isEmpty();
	}

	/** Bets on bet slot id once betting opens; returns the stake the server took, once the client has it. */
	static long bet(GameTable table, int id, long before) throws Exception {
		waitFor("betting", () -> inState(table, "bet"));
		click(betSlot(table, id));
		waitFor("the stake taken", () -> me.chip < before && GU.getCPlayer().getChipBalance() == me.chip);
		return before - me.chip;
	}

	/** Waits for the end of the match and returns what came back to the player. */
	static long settled(GameTable table, long before, long stake) throws Exception {
		waitFor("the match finished", () -> !table.isPlaying() && inState(table, ""));
		waitFor("the client's balance", () -> GU.getCPlayer().getChipBalance() == me.chip);
		return me.chip - (before - stake);
	}

	@Test
	public void klakloukMatchWithABet() throws Exception {
		GameTable table = openTable("klaklouk");
		long before = me.chip, stake = bet(table, 1, before);
		// Paid at the table's rate 1:1 for each die showing the face, with the stake back.
		long won = settled(table, before, stake);
		assertTrue("won " + won, won == 0 || won == 2 * stake || won == 3 * stake || won == 4 * stake);
		// Betting is closed now: a touch on the board sends no bet.
		click(betSlot(table, 2));
		waitFor("the next match", table::isPlaying);
		assertEquals(before - stake + won, me.chip);
		// The caller waits for the chips to land, each a stagger after the last.
		assertTrue(gl(() -> table.board.getBetSlot((byte) 2).setBetAmount(500, null, 0.3f, 0.15f)) > 0);
	}

	/** Bots sit at seats 0-3 and 5 around the player at 4; a reload while betting shows the bowl closed. */
	@Test
	public void klakloukSeatsAroundThePlayerAndTheBowlOnAReload() throws Exception {
		DiceTables.betMs = 60000;
		try {
			openTable("klaklouk");
			Tables.Table t = server.tables.tableOf(me);
			synchronized (server) {
				for (int i = 0; i < 3; i++) server.cardTables.sitBot(t);
			}
			backTo(RoomImpl.class);
			synchronized (server) {
				server.cardTables.sitBot(t);
			}
			GameTable table = openTable("klaklouk");
			assertEquals(4, table.getCPlayerSlotId());
			synchronized (server) {
				server.cardTables.sitBot(t);
			}
			// The seats below the player's move up one place; the one above keeps its own.
			waitFor("seat 5 on the left", () -> table.getSlot((byte) 5) != null && table.getSlot((byte) 5).getPlacement().equals("l"));
			assertEquals("br", gl(() -> table.getSlot((byte) 0).getPlacement()));
			// A match that starts from now on bets for a minute.
			waitFor("betting", () -> inState(table, "bet") && find(BarCountdown.class, c -> c.duration - c.getPassed() > 30000) != null);
			Actor bowl = table.bowl;
			server.chat.reload(me);
			waitFor("the reloaded bowl closed", () -> table.bowl != bowl
					&& table.bowl.getAnimationState().getCurrent(0).getAnimation().getName().equals("xocDia"));
		} finally {
			DiceTables.betMs = 5000;
		}
	}

	@Test
	public void seskuMatchWithABetPlayersAndChat() throws Exception {
		GameTable table = openTable("sesku");
		awaitLabel("1:2.5");
		long before = me.chip, stake = bet(table, 0, before);
		click((Actor) table.data.get("listTablePlayerButton"));
		ListTablePlayerDialog players = await(ListTablePlayerDialog.class, d -> true);
		assertNotNull(gl(() -> find(Label.class, l -> l.getText().toString().equals("dice") && l.isDescendantOf(players))));
		closeDialog();
		click(table.chatButton);
		click(awaitLabel("Good luck!"));
		waitFor("the chat line", () -> server.chat.log.contains("dice@3: Good luck!"));
		long won = settled(table, before, stake);
		assertTrue("won " + won, won == 0 || won == 2 * stake);
	}

	@Test
	public void zoneRoomTableDialogAndQuit() throws Exception {
		while (!(gl(() -> GU.currentPlace) instanceof LobbyImpl)) back();
		awaitButton("Card games");
		awaitLabel("Recharge");
		waitFor("a pot on the aladdin tile", () -> find(Label.class, l -> l.isDescendantOf(GU.getStage().getRoot().findActor("ALADDIN_SLOTPotTable")) && l.getText().length() > 1) != null);
		click(awaitButton("Mini games"));
		click(tile("klaklouk"));
		waitFor("the table", () -> GU.currentPlace instanceof GameTable && ((GameTable) GU.currentPlace).getCPlayerSlotId() >= 0);
		backTo(RoomImpl.class);
		// The list is fetched again on return, so the button is found and touched at once; the
		// floating jackpot button lies over its middle.
		waitFor("the first table's button", () -> {
			TextButton b = find(TextButton.class, t -> t.getText().toString().startsWith("Table 1") && t.getWidth() > 0);
			if (b == null) return false;
			Vector2 p = b.localToScreenCoordinates(new Vector2(b.getWidth() - 20, 20));
			GU.getStage().touchDown((int) p.x, (int) p.y, 0, 0);
			GU.getStage().touchUp((int) p.x, (int) p.y, 0, 0);
			return true;
		});
		click(awaitButton(GU.getString("ENTER_VIEW")));
		waitFor("watching the table", () -> GU.currentPlace instanceof GameTable && ((GameTable) GU.currentPlace).tableNameLabel.getText().toString().equals("Table 1"));
		GameTable watched = (GameTable) gl(() -> GU.currentPlace);
		assertEquals(-1, watched.getCPlayerSlotId());
		waitFor("the rolls so far (HINT)", () -> watched.historyPanel.getChildren().size > 0);
		backTo(RoomImpl.class);
		backTo(ZoneImpl.class);
		awaitLabel("dice");
		click(awaitButton("STARS"));
		waitFor("the stars room", DiceTableJobTest::noDialog);
		// The player has no stars: the room's bets are off.
		assertTrue(awaitButton("100").isDisabled());
		click(awaitButton("CHIPS"));
		waitFor("the chips room", DiceTableJobTest::noDialog);
		click(awaitButton("100"));
		waitFor("a table at bet 100", () -> GU.currentPlace instanceof GameTable && ((GameTable) GU.currentPlace).tableBetAmountLabel.getText().toString().equals("100"));
		Tables.Table table = server.tables.tableOf(me);
		backTo(RoomImpl.class);
		backTo(ZoneImpl.class);
		synchronized (server) {
			server.tables.invite(me, table, me);
		}
		click(awaitButton(GU.getString("ENTER_PLAY")));
		waitFor("seated by the invitation", () -> GU.currentPlace instanceof GameTable && ((GameTable) GU.currentPlace).getCPlayerSlotId() >= 0);
		while (!(gl(() -> GU.currentPlace) instanceof LobbyImpl)) back();
		waitFor("no dialog", DiceTableJobTest::noDialog);
		back();
		click(awaitButton(GU.getString("YES")));
		waitFor("the gate", () -> GU.currentPlace instanceof Gate);
	}
}
