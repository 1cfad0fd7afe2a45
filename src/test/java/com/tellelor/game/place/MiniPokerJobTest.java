package com.tellelor.game.place;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.slot.SlotMachine;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.stub.Account;
import com.tellelor.util.StringUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Mini poker against the stand-in, opened from the jackpot accordion: a refused bet, a paid hand, the pot. */
public class MiniPokerJobTest extends JobTest {
	private static Account me;

	/** True when no ancestor is scaled or moving: a touch lands where the actor is drawn. */
	private static boolean settled(Actor actor) {
		for (Actor a = actor; a != null; a = a.getParent()) if (a.getScaleX() != 1 || a instanceof FloatAccordion && a.hasActions()) return false;
		return true;
	}

	/** The client ids of the cards that rest in view. */
	private static byte[] shown(MiniPokerDialog dialog) {
		SlotMachine machine = find(SlotMachine.class, m -> m.getParent() == dialog);
		byte[] ids = new byte[machine.getReels().length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = -1;
			for (Actor a : machine.getReels()[i].getChildren())
				if (Math.abs(a.getY(Align.center)) < 1) ids[i] = (byte) Arrays.asList(dialog.cardSymbols).indexOf(((Image) a).getDrawable());
		}
		return ids;
	}

	/** Pulls the handle on the hand and waits for the cards, the balance and the message (null: none); returns the texts seen. */
	private static Set<String> spin(MiniPokerDialog dialog, byte[] hand, String message) throws Exception {
		int spins = server.slots.spins.size();
		synchronized(server) {
			server.slots.nextDraw = hand;
		}
		pullHandle(dialog);
		Set<String> seen = new HashSet<>();
		waitFor("the cards", () -> {
			find(Label.class, l -> seen.add(l.getText().toString()) && false);
			if (find(Image.class, i -> i.getDrawable() == GU.getDrawable("poker_band@3")) != null) seen.add("band 3");
			return server.slots.spins.size() == spins + 1 && Arrays.equals(CardUtil.svrIdsToIds(hand), shown(dialog))
					&& GU.getCPlayer().getChipBalance() == me.chip && (message == null || seen.contains(message));
		});
		return seen;
	}

	/** The spin button sits on the handle; a pull ignores touches until the button is back. */
	private static void pullHandle(MiniPokerDialog dialog) throws Exception {
		click(await(VisImageButton.class, b -> b.getParent() == dialog && b.getStyle().imageUp == GU.getDrawable("mini_poker_spin_button")
				&& !b.hasActions()));
	}

	private static void awaitText(Actor in, String text) throws Exception {
		await(Label.class, l -> l.getText().toString().equals(text) && l.isDescendantOf(in));
	}

	/** Waits for the text in a popup list or help, and closes the popup. */
	private static void popupShows(String text) throws Exception {
		Label label = await(Label.class, l -> l.getText().toString().equals(text) && l.firstAscendant(AppDialog.class) != null);
		gl(() -> label.firstAscendant(AppDialog.class).remove());
	}

	private static void bet(MiniPokerDialog dialog, int amount) throws Exception {
		click(await(VisTextButton.class, b -> b.getParent() == dialog && Integer.valueOf(amount).equals(b.getUserObject())));
		waitFor("the bet", () -> dialog.getBetAmount() == amount);
	}

	@Test
	public void miniPokerOpensFromTheJackpotsAndPaysTheHandAndThePot() throws Exception {
		(me = server.accounts.create("poker", "secret1")).profileRefined = true;
		me.chip = 5000;
		login("poker", "secret1");
		waitFor("the jackpot accordion", () -> FloatAccordion.getInstance(JackpotContainer.class) != null);
		JackpotContainer jackpots = gl(() -> FloatAccordion.getInstance(JackpotContainer.class));
		click(await(VisImageButton.class, b -> b.getParent() == jackpots));
		String pot = StringUtil.formatLongMoney(server.slots.pot("mini_poker", 100));
		Label potLabel = await(Label.class, l -> "MINI_POKER_POT_VALUE".equals(l.getName()) && pot.equals(l.getText().toString()) && settled(l));
		// The open panel asks for the pots again every 30 s.
		synchronized (server) {
			server.slots.pots.put("oracle_slot/100", 123456789L);
		}
		Thread.sleep(10000);
		await(Label.class, l -> "ORACLE_SLOT_POT_VALUE".equals(l.getName()) && l.getText().toString().equals(StringUtil.formatLongMoney(123456789L)));
		click(potLabel.getParent().getParent());
		MiniPokerDialog dialog = await(MiniPokerDialog.class, d -> true);
		awaitText(dialog, pot);
		bet(dialog, 10000);
		pullHandle(dialog);
		awaitText(dialog, StringUtil.replaceAll(GU.getString("SLOT.BALANCE_NOT_ENOUGH"), "$currency$", GU.getString("MONEY_UNIT.0")));
		assertTrue(server.slots.spins.isEmpty());
		bet(dialog, 100);
		// A full house pays 50 x the bet.
		assertTrue(spin(dialog, new byte[] {28, 29, 30, 8, 9}, "+5,000").contains("band 3"));
		assertEquals(5000 - 100 + 5000, me.chip);
		click(dialog.findActor("function_mini_poker_help"));
		popupShows(GU.getString("SLOT.JACKPOT"));
		click(dialog.findActor("function_mini_poker_history"));
		popupShows("#1");
		// A royal flush wins the pot, twice over under the promotion; the pot starts again.
		long win = (server.slots.pot("mini_poker", 100) + 2) * 2;
		spin(dialog, new byte[] {39, 43, 47, 51, 3}, null);
		assertEquals(9900 - 100 + win, me.chip);
		awaitLabel("poker won " + StringUtil.formatLongMoney(win) + " in Mini Poker 100");
		awaitText(dialog, pot);
	}
}
