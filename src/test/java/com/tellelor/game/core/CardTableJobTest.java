package com.tellelor.game.core;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.place.CPlayerProfileTabbedDialog;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.tellelor.stub.Account;
import com.tellelor.stub.CardTables;
import com.tellelor.stub.Tables;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The card tables, each from its lobby tile through a match against the stand-in's bot. */
public class CardTableJobTest extends JobTest {
	static Account player;

	@BeforeClass
	public static void shortTurns() throws Exception {
		CardTables.countdownMs = 1500;
		CardTables.botMs = 200;
		server.accounts.create("cards", "secret1").profileRefined = true;
		login("cards", "secret1");
		player = server.accounts.find("cards");
	}

	/** Quick play at the lowest bet of the zone; a bot joins and a match will begin. */
	static PCTable openTable(String code) throws Exception {
		gl(() -> {
			GU.currentPlace.findLobby().gotoPlace("", "", (byte) 0, null);
			return null;
		});
		waitFor("the lobby", () -> GU.currentPlace instanceof LobbyImpl);
		// Matches the tile by its atlas region name: code "1" finds the region "zone_1". A
		// drawable whose region is not an AtlasRegion is skipped rather than cast.
		Image tile = await(Image.class, i -> i.getDrawable() instanceof TextureRegionDrawable
				&& ((TextureRegionDrawable) i.getDrawable()).getRegion() instanceof AtlasRegion
				&& ("zone_" + code).equals(((AtlasRegion) ((TextureRegionDrawable) i.getDrawable()).getRegion()).name));
		gl(() -> {
			// Climbs from the tile to the direct child of the enclosing ScrollPane, so the tile's
			// offset can be measured in the scrolled content's coordinates.
			Actor a = tile;
			while(!(a.getParent() instanceof ScrollPane)) a = a.getParent();
			Vector2 p = tile.localToAscendantCoordinates(a, new Vector2());
			((ScrollPane) a.getParent()).scrollTo(p.x, p.y, tile.getWidth(), tile.getHeight());
			((ScrollPane) a.getParent()).updateVisualScroll();
			return null;
		});
		click(tile);
		// phomMatch expects a loss of exactly 100, which relies on this bet.
		click(awaitButton("100"));
		// The slot id is below zero while the client only watches or has not been seated, so this
		// waits for a real seat.
		waitFor("the " + code + " table", () -> GU.currentPlace instanceof PCTable && ((PCTable) GU.currentPlace).getCPlayerSlotId() >= 0);
		return (PCTable) GU.currentPlace;
	}

	static boolean inState(PCTable table, String code) {
		// A state counts only once its buttons exist, so a caller can click as soon as the wait
		// ends. A null state is never any state.
		return table.getState() != null && table.getState().code.equals(code) && !table.getStateButtonByCommandCode().isEmpty();
	}

	static PCCardLine line(PCTable table, int i) {
		return table.getSlot(table.getCPlayerSlotId()).getCardSlot().getLines().get(i);
	}

	static List<PCCard> raised(PCTable table) {
		List<PCCard> list = new ArrayList<>();
		// Raised cards are in STATE_UP, and the advisor's hint raises cards the same way.
		// firingNoCardIsRefused lowers them again by tapping them.
		for(PCCard c : line(table, 0).getCards()) if(c.getState() == PCCard.STATE_UP) list.add(c);
		return list;
	}

	/** The card of the hand with that server id. */
	static PCCard card(PCTable table, int svrId) throws Exception {
		return gl(() -> line(table, 0).findCard(CardUtil.idBySvrId.get((byte) svrId)));
	}

	/** Clicks the state button of the command. */
	static void command(PCTable table, String code) throws Exception {
		// Waits until the current state offers the command before clicking its button.
		waitFor(code, () -> table.getStateButtonByCommandCode().containsKey(code));
		click(gl(() -> table.getStateButtonByCommandCode().get(code)));
	}

	/** Touches a card where it shows, e.g. the left edge the next card of the row leaves free. */
	static void tap(PCCard card) throws Exception {
		// A card that is still moving would be touched at a stale spot. The card waits until
		// neither it nor its row runs an action and its centre is within 1 of targetX.
		waitFor("the card in place", () -> card.getActions().size == 0 && card.getParent().getActions().size == 0
				&& Math.abs(card.getX() + card.getWidth() / 2 - card.targetX) < 1);
		gl(() -> {
			Stage stage = GU.getStage();
			// Tries five points at mid height, at 10, 30, 50, 70 and 90 percent of the width, and
			// touches the first one whose hit test returns this card, because the next card in a
			// fanned row covers part of it.
			for(float fx = 0.1f; fx < 1; fx += 0.2f) {
				Vector2 p = card.localToStageCoordinates(new Vector2(card.getWidth() * fx, card.getHeight() / 2));
				if(stage.hit(p.x, p.y, true) != card) continue;
				// touchDown and touchUp take screen coordinates, so the stage point is converted
				// first; a down and an up at one point make a tap.
				stage.stageToScreenCoordinates(p);
				stage.touchDown((int) p.x, (int) p.y, 0, 0);
				stage.touchUp((int) p.x, (int) p.y, 0, 0);
				return null;
			}
			throw new AssertionError("the card is covered");
		});
	}

	/** Clicks the dialog's OK and waits until it is gone. */
	static void ok() throws Exception {
		click(awaitButton(GU.getString("OK")));
		// A dialog that is still fading out is still found, so this wait covers any AppDialog
		// until none is left.
		waitFor("the dialog closed", () -> find(AppDialog.class, d -> true) == null);
	}

	static boolean myTurn(PCTable table, String state) {
		return inState(table, state) && table.isCPlayerTurn();
	}

	/** The match's result reaches the seat and the balance. */
	static void awaitResult(PCTable table) throws Exception {
		waitFor("the result", () -> !table.isPlaying());
		waitFor("the balance", () -> GU.getCPlayer().getChipBalance() == player.chip);
	}

	/** The next deal starts with these server ids. */
	static void rigDeck(int... ids) {
		List<Byte> deck = new ArrayList<>();
		for(int id : ids) deck.add((byte) id);
		server.cardTables.deckTop = deck;
	}

	/**
	 * The bot gets the 3s and leads. The player passes, but fires once the advisor's hint raises
	 * cards to beat the table; he leads with his highest card (and what the hint adds to it).
	 */
	static void playTienLen(PCTable table) throws Exception {
		waitFor("the deal", table::isPlaying);
		boolean fired = false;
		while(true) {
			// Each pass waits for either the end of the match or a player turn that shows its
			// buttons.
			waitFor("my turn or the result", () -> !table.isPlaying() || myTurn(table, "turn"));
			// Checked again because the wait above may have ended on either condition.
			if(!gl(table::isPlaying)) break;
			// More than one centre line means there are cards to beat; otherwise the player leads.
			if(gl(() -> table.getCenterCardSlot().getLines().size() > 1)) {
				boolean hint = !gl(() -> raised(table)).isEmpty();
				// A hint is fired only the first time one appears. Once fired is true, every later
				// hint is passed.
				command(table, hint && !fired ? "FIRE_CARD" : "PASS_TURN");
				fired |= hint;
			} else {
				// When leading, taps the hand's last card so that something is raised when
				// FIRE_CARD is clicked.
				tap(gl(() -> line(table, 0).getCards().get(line(table, 0).getCards().size() - 1)));
				command(table, "FIRE_CARD");
			}
			// Without this wait, the next pass could still see the old turn state and click a
			// second time.
			waitFor("the next turn", () -> table.getState() == null || !table.isPlaying());
		}
		// Fails if no hint ever raised cards, so the path that fires the advisor's cards must run.
		assertTrue("the hint was fired", fired);
		awaitResult(table);
	}

	@Test
	public void tienLenMatch() throws Exception {
		long before = player.chip;
		rigDeck(9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 8);
		playTienLen(openTable("1"));
		// A finished match moves the balance either way. The zone "1" record must then read "1 0
		// 0" after a gain and "0 1 0" after a loss, with the third counter at 0 in both cases.
		assertNotEquals(before, player.chip);
		int[] record = player.records.get("1");
		assertEquals(player.chip > before ? "1 0 0" : "0 1 0", record[0] + " " + record[1] + " " + record[2]);
		gl(() -> {
			GU.currentPlace.findLobby().gotoPlace("", "", (byte) 0, null);
			return null;
		});
		// Opens the profile dialog through the avatar button, found by its actor name.
		click(await(Button.class, b -> "cplayerAvatar".equals(b.getName())));
		await(Label.class, l -> l.isDescendantOf(CPlayerProfileTabbedDialog.instance) && l.getText().toString().equals("Tien Len"));
		await(Label.class, l -> l.getText().toString().contains(player.vipPoint + "/1000"));
		click(awaitButton(GU.getString("CPLAYER_PROFILE.HISTORY")));
		VisSelectBox<?> type = await(VisSelectBox.class, b -> true);
		gl(() -> {
			// Once index 1 of the history's type box is picked, a row starting "Tien Len match"
			// must show.
			type.setSelectedIndex(1);
			return null;
		});
		await(Label.class, l -> l.getText().toString().startsWith("Tien Len match"));
		escape();
	}

	@Test
	public void samMatch() throws Exception {
		long before = player.chip;
		// The same rigged start as tienLenMatch with eleven cards instead of fourteen; sam is
		// played by the same loop.
		rigDeck(9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 8);
		playTienLen(openTable("sam"));
		assertNotEquals(before, player.chip);
	}

	@Test
	public void soloTilesOpenTheirTables() throws Exception {
		// Each solo tile must open a table whose zone id equals its code.
		for(String code : new String[] {"0_solo", "1_solo"}) assertEquals(code, openTable(code).findZone().getId());
	}

	@Test
	public void firingNoCardIsRefused() throws Exception {
		PCTable table = openTable("1");
		waitFor("my turn", () -> myTurn(table, "turn"));
		// Lowers every card the advisor raised, then waits, because the taps change the card
		// states only afterwards.
		for(PCCard c : gl(() -> raised(table))) tap(c);
		waitFor("no card raised", () -> raised(table).isEmpty());
		// Firing with nothing raised shows a dialog instead of sending a move. After OK the table
		// must still be in the turn state with its buttons.
		command(table, "FIRE_CARD");
		awaitLabel("Select the cards to fire");
		ok();
		assertTrue(gl(() -> inState(table, "turn")));
	}

	/** Discards a card of the hand that the bands to come do not need. */
	static void removeJunk(PCTable table) throws Exception {
		waitFor("the remove state", () -> table.getStateButtonByCommandCode().containsKey("REMOVE"));
		// Server ids as (value - 1) * 4 + suit: 26 is the 7d, and 28, 29 and 30 are the 8s, 8c and
		// 8d of the javadoc.
		List<Byte> keep = List.of(CardUtil.idBySvrId.get((byte) 26), CardUtil.idBySvrId.get((byte) 28), CardUtil.idBySvrId.get((byte) 29), CardUtil.idBySvrId.get((byte) 30));
		// The first card of the hand that is not kept; get() fails the test if every card is kept.
		PCCard junk = gl(() -> line(table, 0).getCards().stream().filter(c -> !keep.contains(c.getId())).findFirst().get());
		tap(junk);
		command(table, "REMOVE");
		waitFor("the card removed", () -> !line(table, 0).getCards().contains(junk));
	}

	/**
	 * The bot starts and throws its 8d, which the player eats with 8s 8c; in his fourth turn he drops
	 * the three eights and sends his 7d onto the bot's 4d 5d 6d.
	 */
	@Test
	public void phomMatch() throws Exception {
		rigDeck(28, 29, 26, 48, 45, 43, 32, 37, 5, 0, 1, 6, 7, 8, 9, 14, 18, 22, 30, 51, 12, 50, 19, 46, 21);
		long before = player.chip;
		PCTable table = openTable("0");
		// Waits for a take turn that offers EAT, that is, with the bot's 8d on offer.
		waitFor("the 8d to eat", () -> myTurn(table, "take") && table.getStateButtonByCommandCode().containsKey("EAT"));
		command(table, "EAT");
		removeJunk(table);
		// EAT and three TAKEs give the player the four turns of the javadoc; the fourth TAKE is
		// followed by the drop.
		for(int turn = 0; turn < 2; turn++) {
			command(table, "TAKE");
			removeJunk(table);
		}
		command(table, "TAKE");
		command(table, "DROP_AVAILABLE_BAND");
		waitFor("the three eights dropped", () -> line(table, 1).getCards().size() == 3);
		// In the send state, the card that can be sent is tinted, so any colour but white marks
		// it.
		waitFor("the 7d highlighted", () -> inState(table, "send") && !line(table, 0).findCard(CardUtil.idBySvrId.get((byte) 26)).getColor().equals(Color.WHITE));
		tap(card(table, 26));
		command(table, "SEND_CARD");
		waitFor("the 7d on the bot's band", () -> table.getSlots().stream().anyMatch(s -> s.getId() != table.getCPlayerSlotId() && s.getCardSlot().getLines().get(1).getCards().size() == 4));
		removeJunk(table);
		awaitResult(table);
		// Exactly the table bet of 100 is lost in this rigged match.
		assertEquals(before - 100, player.chip);
	}

	@Test
	public void mauBinhMatch() throws Exception {
		PCTable table = openTable("maubinh");
		waitFor("the arrange state", () -> inState(table, "arrange"));
		// Every seat that has a player must show a CircleCountdown while cards are arranged; empty
		// seats are skipped.
		waitFor("the arrange countdown at every seat", () -> table.getSlots().size() > 1 && table.getSlots().stream()
				.allMatch(s -> s.getPlayer() == null || java.util.Arrays.stream(s.getChildren().toArray()).anyMatch(a -> a instanceof CircleCountdown)));
		PCCard a = gl(() -> line(table, 0).getCards().get(0)), b = gl(() -> line(table, 2).getCards().get(0));
		tap(a);
		tap(b);
		waitFor("the cards swapped", () -> line(table, 2).getCards().contains(a) && line(table, 0).getCards().contains(b));
		command(table, "ARRANGE");
		awaitResult(table);
	}

	@Test
	public void chuongMatch() throws Exception {
		PCTable table = openTable("chuong");
		command(table, "OPEN");
		// After OPEN, a label ending in " points" shows the hand's score.
		assertNotNull(await(Label.class, l -> l.getText().toString().endsWith(" points")));
		awaitResult(table);
	}

	/** The player raises with the bet dialog, the bot calls, both open; the winner takes 200. */
	@Test
	public void liengMatch() throws Exception {
		long before = player.chip;
		PCTable table = openTable("lieng");
		waitFor("my bet turn", () -> myTurn(table, "bet"));
		command(table, "RAISE");
		// RAISE opens the bet dialog, and OK accepts its amount.
		click(awaitButton(GU.getString("OK")));
		// A long countdown keeps the table from moving on while the split below is pushed; it is
		// set back to 1500 at the end.
		CardTables.countdownMs = 60000;
		command(table, "OPEN");
		awaitResult(table);
		assertEquals(200, Math.abs(player.chip - before));
		// Two winners share two losses as the server divides them: 300 and 100 against 200 and 200.
		Tables.Table t = server.tables.tableOf(player);
		// The bots are seated while holding the server's monitor, as is the push below.
		synchronized (server) {
			server.cardTables.sitBot(t);
			server.cardTables.sitBot(t);
		}
		waitFor("four seats", () -> table.getSlots().size() == 4);
		List<PCTableSlot> slots = gl(() -> new ArrayList<>(table.getSlots()));
		// held keeps each seat's bet amount from before the push, so seat 0 must reach held[0] +
		// 300 and seat 1 must reach held[1] + 100.
		long[] amounts = {300, 100, -200, -200}, held = new long[4];
		for (int i = 0; i < 4; i++) held[i] = slots.get(i).betSlot.betAmount;
		synchronized (server) {
			// DIVIDE_CHIP carries a count byte, then each seat's id byte and its amount as a
			// signed int; the losers' amounts are negative.
			player.session.push("DIVIDE_CHIP", out -> {
				out.writeByte((byte) 4);
				for (int i = 0; i < 4; i++) {
					out.writeByte(slots.get(i).getId());
					out.writeInt((int) amounts[i]);
				}
			});
		}
		waitFor("the winners' chips", () -> slots.get(0).betSlot.betAmount == held[0] + 300 && slots.get(1).betSlot.betAmount == held[1] + 100);
		// Restores the short countdown for the tests that follow.
		CardTables.countdownMs = 1500;
	}

	/** The player buys in, calls or checks up to the flop, then folds. */
	@Test
	public void pokerMatch() throws Exception {
		long before = player.chip;
		PCTable table = openTable("poker");
		Image cursor = await(Image.class, i -> i.getDrawable() == GU.getDrawable("deal_cursor"));
		// The deal cursor's centre must lie within 1 of GU.clientHW().
		assertEquals(GU.clientHW(), gl(() -> cursor.getX() + cursor.getWidth() / 2), 1);
		ok();
		// After the buy-in dialog is accepted, the server's chipHold turns positive.
		waitFor("the stack", () -> player.chipHold > 0);
		waitFor("the deal", table::isPlaying);
		while(true) {
			waitFor("my turn or the flop", () -> flop(table) || myTurn(table, "bet"));
			if(gl(() -> flop(table))) break;
			// Clicks CALL when the state offers it, and CHECK otherwise.
			command(table, gl(() -> table.getStateButtonByCommandCode().containsKey("CALL")) ? "CALL" : "CHECK");
			waitFor("the next turn", () -> !table.isCPlayerTurn());
			waitFor("the stack shown as the stand-in holds it", () -> table.getSlot(table.getCPlayerSlotId()).getPlayer().getChipBalance() == player.chipHold);
		}
		waitFor("my turn", () -> myTurn(table, "bet"));
		// Folding after the flop ends the match with the balance below where it began.
		command(table, "FOLD");
		awaitResult(table);
		assertTrue(player.chip < before);
	}

	static boolean flop(PCTable table) {
		return table.getCenterCardSlot().getCardLine((byte) 1).getCards().size() >= 3;
	}
}
