/*
 * Drives the High-Low bet dialog against the server's highLow game. open logs in once, reopens an
 * existing dialog or reaches it through the mini-game container, and makes sure a long countdown
 * is running. One test places a bet, forces the dice and checks refund, payout and balance. The
 * other opens each side popup: help, rank, history, stats with its session detail, and the chain
 * event list.
 */
package com.tellelor.game.place;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.stub.Account;
import com.tellelor.stub.HighLow;
import com.tellelor.util.StringUtil;

import org.junit.Test;

public class HighLowJobTest extends JobTest {
	/** Logs in once and opens the bet dialog from the mini-game container, which shows the betting countdown. */
	private static HighLowBetDialog open() throws Exception {
		// Later tests reuse the login and the open dialog from an earlier one.
		if(!(GU.currentPlace instanceof LobbyImpl)) {
			server.accounts.create("hugo", "secret1").profileRefined = true;
			login("hugo", "secret1");
		}
		if(dialog() != null) return dialog();
		waitFor("the mini-game container", () -> FloatAccordion.getInstance(MiniGameContainer.class) != null);
		MiniGameContainer container = gl(() -> FloatAccordion.getInstance(MiniGameContainer.class));
		// A longer session than the first reply showed: its HL_BET.START restarts the countdown.
		server.highLow.betTime = 40;
		// The restart sends a 40-second session. Setting betTime back to 15 afterwards keeps later
		// sessions short.
		server.highLow.restart();
		server.highLow.betTime = 15;
		waitFor("the countdown", () -> container.countdown.getRemainSeconds() > 30);
		click(await(VisImageButton.class, b -> b.getParent() == container));
		// The click waits until the button's parent and the container have no running actions, so
		// it does not land mid-animation.
		click(await(VisImageButton.class, b -> "ic_highlow".equals(b.getName()) && b.getParent().getActions().size + container.getActions().size == 0));
		waitFor("the bet dialog", () -> dialog() != null && dialog().getStage() != null);
		return dialog();
	}

	private static HighLowBetDialog dialog() {
		return (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
	}

	private static void button(String drawable) throws Exception {
		click(await(VisImageButton.class, b -> b.getStyle().imageUp == GU.getDrawable(drawable)));
	}

	/**
	 * The round is read under the server lock, because the server thread changes it while the test
	 * runs.
	 */
	private static long sum(HighLow.Round round, byte side, long playerId, int what) {
		synchronized(server) {
			return round.sum(side, playerId, what);
		}
	}

	private static void closeDialog() throws Exception {
		// Removes the first AppDialog found, which is the popup just opened.
		gl(() -> find(AppDialog.class, d -> true).remove());
	}

	@Test
	public void betsInASessionAndGetsItsResult() throws Exception {
		HighLowBetDialog dialog = open();
		server.highLow.restart();
		// Fixed dice for the next roll, so the HIGH result is known in advance.
		server.highLow.nextDice = new byte[] {6, 5, 4};
		HighLowBetDialog.HighLowBetRecord high = dialog.getRecord(HighLow.HIGH);
		awaitLabel("#" + server.highLow.current.code);
		waitFor("no message", () -> find(Label.class, l -> l.getText().toString().equals(GU.getString("HL_BET.EQUALIZING"))) == null);
		click(high.betButton);
		click(awaitButton("10K"));
		click(awaitButton("10M"));
		// The 10M chip is more than allowed, so the form shows the 100,000 limit and keeps the
		// 10,000.
		awaitLabel("At most 100,000 " + GU.getString("MONEY_UNIT.0"));
		click(awaitButton(GU.getString("BET_INPUT.OK")));
		waitFor("my bet", () -> high.myBetAmountLabel.getText().toString().equals("10,000"));
		Account me = server.accounts.find("hugo");
		// The 10,000 bet has already been taken from the server-side balance.
		assertEquals(90000, me.chip);
		HighLow.Round round = server.highLow.current;
		waitFor("the stand-in players' bets", () -> sum(round, HighLow.LOW, 0, 0) >= 10000);
		server.highLow.rollNow();
		// The refund is the part of the HIGH bet returned when the sides are balanced. Only the
		// rest pays: with no refund, 10000 * 1980 / 1000 = 19,800.
		long refund = sum(round, HighLow.HIGH, me.id, 1), payout = (10000 - refund) * 1980 / 1000;
		awaitLabel("+" + StringUtil.formatMoney(payout));
		// Phase 4 is when the result is shown; the client balance must match the server's by then.
		waitFor("the result", () -> round.phase == 4 && GU.getCPlayer().getChipBalance() == me.chip);
		assertEquals(90000 + refund + payout, me.chip);
	}

	@Test
	public void showsHelpHistoryRankStatsSessionAndChains() throws Exception {
		open();
		button("hl_bet_help");
		await(Label.class, l -> l.getText().toString().startsWith("Bet on high"));
		closeDialog();
		button("hl_bet_rank");
		awaitLabel(GU.getString("HL_BET.LIST_RANK.0"));
		awaitLabel("Win");
		closeDialog();
		button("hl_bet_history");
		awaitLabel(GU.getString("HL_BET.LIST_HISTORY.0"));
		awaitLabel("Side");
		closeDialog();
		button("hl_bet_stats");
		HighLow.Round first = server.highLow.rounds.get(0);
		// The stats list labels each past round with the sum of its three dice.
		String sum = String.valueOf(first.dice[0] + first.dice[1] + first.dice[2]);
		AppDialog stats = await(AppDialog.class, d -> d.getTitleLabel().getText().toString().equals(GU.getString("HL_BET.STATS.0")));
		click(await(Table.class, t -> t.isDescendantOf(stats) && t.getChildren().size == 2 && t.getChild(1) instanceof VisImage
				&& t.getChild(0) instanceof Label && ((Label) t.getChild(0)).getText().toString().equals(sum)));
		awaitLabel(GU.getString("HL_BET_DETAIL.TRANS_CODE") + ": #" + first.code);
		awaitLabel(first.bets.get(0).name);
		gl(() -> {
			// Removes dialogs one at a time until none are left, since opening a detail stacks
			// another dialog.
			for(AppDialog d; (d = find(AppDialog.class, x -> true)) != null; ) d.remove();
			return null;
		});
		// The period chosen last time is yesterday's, which had no session.
		gl(() -> {
			App.savePref("HL_BET.TOP_CHAIN", "period", "2");
			return null;
		});
		// The animated SpineActor in the bet dialog opens the event menu.
		click(gl(() -> find(com.tellelor.game.ui.SpineActor.class, a -> a.isDescendantOf(dialog()))));
		click(awaitButton(GU.getString("HL_BET_EVENT.WIN_CHAIN")));
		awaitLabel("Chain");
		// None of these names may appear, because the chosen period has no session.
		assertNull(gl(() -> find(Label.class, l -> java.util.Arrays.asList("Tiger", "Lotus", "Mekong", "Angkor").contains(l.getText().toString()))));
		closeDialog();
	}
}
