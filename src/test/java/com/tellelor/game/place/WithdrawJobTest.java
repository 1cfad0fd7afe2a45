/*
 * Withdraws wendy's chips to a bank account, to a phone and as scratch cards, checking the record
 * the server keeps and the new client balance, then checks that Escape closes one window per
 * press. The shared withdraw helper takes the number of records before the click, so the new
 * record is always the one at that index. Each form first refuses a badly shaped field before
 * valid input is accepted.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.GU;
import com.tellelor.stub.Money;

import org.junit.BeforeClass;
import org.junit.Test;

public class WithdrawJobTest extends MoneyJobTest {
	@BeforeClass
	public static void loginWendy() throws Exception {
		loginVerified("wendy");
	}

	/** Continues, passes the phone check and waits for the stand-in's record and the new balance. */
	private static Money.Withdrawal withdraw(String button, long chipsBefore) throws Exception {
		// The new record will be at this index once the count grows.
		int count = server.money.withdrawals.size();
		click(awaitButton(GU.getString(button)));
		verifyPhone();
		waitFor("the withdrawal", () -> server.money.withdrawals.size() > count);
		Money.Withdrawal w = server.money.withdrawals.get(count);
		// The balance falls by the record's cost, which is more than the amount withdrawn.
		waitFor("the new balance", () -> GU.getCPlayer().getChipBalance() == chipsBefore - w.cost);
		return w;
	}

	@Test
	public void withdrawToBank() throws Exception {
		open("showWithdraw/BANK");
		VisValidatableTextField account = (VisValidatableTextField) awaitField("WITHDRAW_TO_BANK.ACCOUNT_NUMBER");
		// Letters in the account number are refused.
		type(account, "12ab");
		click(awaitButton(GU.getString("WITHDRAW_TO_BANK.CONTINUE")));
		assertRefused(account);
		type(account, "0123456789");
		type(awaitField("WITHDRAW_TO_BANK.ACCOUNT_OWNER"), "Wendy Tran");
		type(awaitField("WITHDRAW_TO_BANK.BANK_NAME"), "Green Bank");
		type(awaitField("WITHDRAW_TO_BANK.AMOUNT"), "50000");
		Money.Withdrawal w = withdraw("WITHDRAW_TO_BANK.CONTINUE", me.chip);
		// 50000 withdrawn to a bank costs 60000.
		assertEquals("BANK 0123456789, Wendy Tran, Green Bank 50000 60000", w.channel + " " + w.detail + " " + w.amount + " " + w.cost);
		closeDialogs();
		open("showWithdraw/HISTORY");
		click(awaitButton(GU.getString("WITHDRAW_HISTORY.WALLET")));
		awaitLabel("0123456789, Wendy Tran, Green Bank");
	}

	@Test
	public void withdrawToPhone() throws Exception {
		open("showWithdraw/MOBILE");
		VisValidatableTextField phone = (VisValidatableTextField) awaitField("WITHDRAW_TO_PHONE.PHONE");
		// A phone number with a country code and a space is refused, while "0912345678" passes.
		type(phone, "+84 90");
		click(awaitButton(GU.getString("WITHDRAW_TO_PHONE.CONTINUE")));
		assertRefused(phone);
		type(phone, "0912345678");
		type(awaitField("WITHDRAW_TO_PHONE.AMOUNT"), "20000");
		Money.Withdrawal w = withdraw("WITHDRAW_TO_PHONE.CONTINUE", me.chip);
		// 20000 withdrawn to a phone costs 22000.
		assertEquals("MOBILE 0912345678 20000 22000", w.channel + " " + w.detail + " " + w.amount + " " + w.cost);
	}

	@Test
	public void withdrawScratchCardsAndListMine() throws Exception {
		open("showWithdraw/CARD");
		Money.Withdrawal w = withdraw("WITHDRAW_BY_SC.CONTINUE", me.chip);
		// One card of 10,000 costs 11000.
		assertEquals("GreenTel 1 x 10,000 11000", w.channel + " " + w.detail + " " + w.cost);
		click(awaitButton(GU.getString("WITHDRAW_BY_SC.MY_CARD")));
		// The first field of the first card appears in the list of the player's cards.
		awaitLabel(w.cards.get(0)[0]);
	}

	@Test
	public void escapeClosesOneWindowAPressThenLeavesTheLobby() throws Exception {
		open("showWithdraw/MOBILE");
		type(awaitField("WITHDRAW_TO_PHONE.PHONE"), "0912345678");
		type(awaitField("WITHDRAW_TO_PHONE.AMOUNT"), "20000");
		click(awaitButton(GU.getString("WITHDRAW_TO_PHONE.CONTINUE")));
		awaitButton(GU.getString("SMS_PHONE_VERIFY.VERIFY_WO_TELEGRAM.SEND_SMS"));
		// Escape closes only the phone check and leaves the withdrawal form open.
		escape();
		waitFor("the phone check alone to close", () -> find(Window.class, w -> w.getClass().getSimpleName().equals("PhoneVerifierDialog")) == null);
		awaitField("WITHDRAW_TO_PHONE.PHONE");
		// The null pass closes the withdrawal window that is still open; each link then opens one
		// window, and one Escape must close it.
		for (String link : new String[] {null, "showRecharge/CARD", "changePassword"}) {
			if (link != null) open(link);
			escape();
			waitFor("no window", () -> find(Window.class, w -> true) == null);
		}
		// With no window open, Escape brings up the exit confirmation.
		escape();
		await(Window.class, w -> w.getTitleLabel().getText().toString().equals(GU.getString("EXIT_HEADER")));
	}
}
