package com.tellelor.game.core.slot;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.callback.OpenCustomizedUriCallback;
import com.tellelor.game.place.MiniGameContainer;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.game.ui.PolishLineDrawer;
import com.tellelor.stub.Account;
import com.tellelor.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The three slots against the stand-in, each opened its own way and spun on a fixed draw. */
public class SlotJobTest extends JobTest {
	private static Account me;

	@BeforeClass
	public static void logIn() throws Exception {
		(me = server.accounts.create("slotter", "secret1")).profileRefined = true;
		login("slotter", "secret1");
	}

	private static SlotPanel awaitPanel(String code) throws Exception {
		return await(SlotPanel.class, p -> p.getCode().equals(code) && p.spinButton != null && p.getStage() != null);
	}

	/** The symbols that rest in view, reel by reel, top row first (the stand-in's order). */
	static byte[] shown(SlotPanel panel) {
		List<Actor> images = new ArrayList<>();
		float half = panel.getLineCount() * panel.getMachineVSpace() / 2;
		for (Reel reel : panel.slotMachine.getReels()) {
			List<Actor> column = new ArrayList<>();
			for (Actor a : reel.getChildren()) if (Math.abs(a.getY(Align.center)) < half) column.add(a);
			column.sort((a, b) -> Float.compare(b.getY(), a.getY()));
			images.addAll(column);
		}
		byte[] ids = new byte[images.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = (byte) Arrays.asList(panel.symbols).indexOf(((Image) images.get(i)).getDrawable());
		return ids;
	}

	/**
	 * Spins on the draw and waits for the reels to land on it, the balance and the message (null: none);
	 * returns the texts seen meanwhile, with "line" for a win line drawn.
	 */
	private static Set<String> spin(SlotPanel panel, byte[] draw, String message) throws Exception {
		int spins = server.slots.spins.size();
		synchronized(server) {
			server.slots.nextDraw = draw;
		}
		click(panel.spinButton);
		Set<String> seen = new HashSet<>();
		waitFor("the reels to land on the draw", () -> {
			find(Label.class, l -> seen.add(l.getText().toString()) && false);
			if (find(PolishLineDrawer.class, d -> d.getParent() == panel) != null) seen.add("line");
			return server.slots.spins.size() == spins + 1 && !panel.slotMachine.isSpinning() && Arrays.equals(draw, shown(panel))
					&& GU.getCPlayer().getChipBalance() == me.chip && (message == null || seen.contains(message));
		});
		return seen;
	}

	/** Waits for the text in a popup list or help, and closes the popup. */
	private static void popupShows(String text) throws Exception {
		Label label = await(Label.class, l -> l.getText().toString().equals(text) && l.firstAscendant(AppDialog.class) != null);
		gl(() -> label.firstAscendant(AppDialog.class).remove());
	}

	private static void awaitText(Actor in, String text) throws Exception {
		await(Label.class, l -> l.getText().toString().equals(text) && l.isDescendantOf(in));
	}

	@Test
	public void aladdinOpensFromTheLobbyTileAndPaysTheLine() throws Exception {
		// The tile shows a pot for each bet amount once the lobby has laid out and polled the pots.
		click(await(Table.class, t -> "ALADDIN_SLOTPotTable".equals(t.getName()) && t.getChildren().size == 3).getParent());
		SlotPanel panel = awaitPanel("aladdin_slot");
		click(panel.betLines.get(1).button);
		click(await(Button.class, b -> b.getParent() == panel && b.getUserObject() instanceof Integer));
		waitFor("the stake", () -> panel.getBetAmount() == 1000 && panel.totalBetLabel.getText().toString().endsWith(" 19,000"));
		long before = me.chip;
		// Line 1 (the middle row) holds five of symbol 2, 80 x the bet; no other line wins.
		Set<String> seen = spin(panel, new byte[] {3, 2, 5, 4, 2, 6, 3, 2, 5, 4, 2, 6, 3, 2, 5}, "+80,000");
		assertTrue(seen.contains("line"));
		assertEquals(before - 19000 + 80000, me.chip);
		awaitText(panel, GU.getString("SLOT.TOTAL_WIN") + ": 80,000");
		int spins = server.slots.spins.size();
		click(await(Button.class, b -> b.getParent() == panel && b.getUserObject() instanceof Integer));
		click(panel.spinButton);
		awaitText(panel, StringUtil.replaceAll(GU.getString("SLOT.BALANCE_NOT_ENOUGH"), "$currency$", GU.getString("MONEY_UNIT.0")));
		assertEquals(spins, server.slots.spins.size());
		assertEquals(me.chip, GU.getCPlayer().getChipBalance());
		click(((SlotExclusiveDialog) panel.getParent()).exitButton);
	}

	@Test
	public void oracleOpensFromItsLinkAutoSpinsAndLists() throws Exception {
		gl(() -> {
			new OpenCustomizedUriCallback("vh://showOracleSlot").call();
			return null;
		});
		SlotPanel panel = awaitPanel("oracle_slot");
		int spins = server.slots.spins.size();
		click(panel.autoSpinCheckBox);
		waitFor("two spins", () -> server.slots.spins.size() >= spins + 2);
		click(panel.autoSpinCheckBox);
		waitFor("the reels and the balance", () -> !panel.autoSpinCheckBox.isChecked() && !panel.slotMachine.isSpinning()
				&& GU.getCPlayer().getChipBalance() == me.chip);
		click(panel.findActor("function_history"));
		popupShows("#" + (spins + 1));
		click(panel.findActor("function_help"));
		popupShows("x150");
		click(((SlotPanel5x3) panel).listTopPlayerButton);
		popupShows("Player");
		escape();
		waitFor("the slot closed by Escape", () -> panel.getStage() == null);
	}

	@Test
	public void holySwordOpensFromTheMiniGamesAndPaysThePot() throws Exception {
		waitFor("the mini-game container", () -> FloatAccordion.getInstance(MiniGameContainer.class) != null);
		MiniGameContainer container = gl(() -> FloatAccordion.getInstance(MiniGameContainer.class));
		click(await(VisImageButton.class, b -> b.getParent() == container));
		// The circle of games grows from nothing; a touch lands on its button once it is full size.
		click(await(VisImageButton.class, b -> "ic_holy_sword_slot".equals(b.getName()) && b.getParent().getScaleX() == 1));
		SlotPanel panel = awaitPanel("holy_sword_slot");
		long pot = server.slots.pot("holy_sword_slot", 100);
		awaitText(panel, StringUtil.formatMoney(pot));
		awaitText(panel, "X3");
		long before = me.chip;
		// Three of symbol 0 on line 1 win the pot (grown by 2% of the 800 staked on 8 lines), three times over
		// under the promotion; the other lines do not pay.
		long win = (pot + 16) * 3;
		spin(panel, new byte[] {1, 0, 2, 3, 0, 4, 1, 0, 2}, GU.getString("SLOT.JACKPOT") + "\n+" + StringUtil.formatMoney(win));
		assertEquals(before - 800 + win, me.chip);
		awaitLabel("slotter won " + StringUtil.formatLongMoney(win) + " in Holy Sword 100");
		awaitText(panel, StringUtil.formatMoney(server.slots.pot("holy_sword_slot", 100)));
		click(panel.findActor("function_holy_sword_slot_rank"));
		popupShows("slotter");
		gl(() -> {
			((SlotNakedDialog) panel.getParent()).hide();
			return null;
		});
	}
}
