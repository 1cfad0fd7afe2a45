/*
 * Transfers chips to another player, picked from the merchant list or typed by name, and checks
 * that the sender loses the whole amount while the recipient gets 98% of it. Both tests run as
 * tom, who logs in once for the class, and first submit a value that must be refused before making
 * a real transfer.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;

import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.GU;
import com.tellelor.game.ui.TabbedDialog;
import com.tellelor.stub.Account;

import org.junit.BeforeClass;
import org.junit.Test;

public class TransferJobTest extends MoneyJobTest {
	@BeforeClass
	public static void loginTom() throws Exception {
		loginVerified("tom");
	}

	/** Fills amount and purpose, confirms with the phone check and waits for both balances. */
	private static void transfer(Account to, long amount) throws Exception {
		// Balances are read before the transfer so both sides can be compared afterwards.
		long mine = me.chip, theirs = to.chip;
		type(awaitField("TRANSFER.AMOUNT"), Long.toString(amount));
		type(awaitField("TRANSFER.PURPOSE"), "stock");
		click(button(TransferPanel.class, GU.getString("TRANSFER.TRANSFER")));
		verifyPhone();
		waitFor("the new balance", () -> GU.getCPlayer().getChipBalance() == mine - amount);
		// The recipient gets 98%: 20000 adds 19600, and 10000 adds 9800.
		assertEquals(theirs + amount * 98 / 100, to.chip);
	}

	@Test
	public void transferToAMerchantFromTheList() throws Exception {
		open("showListMerchant");
		click(awaitButton("merchant_an"));
		awaitLabel("The recipient gets 98% of the amount. Pick a merchant or type a nick name.");
		VisValidatableTextField amount = (VisValidatableTextField) awaitField("TRANSFER.AMOUNT");
		type(amount, "5000");
		click(button(TransferPanel.class, GU.getString("TRANSFER.TRANSFER")));
		// 5000 is refused here, while the 20000 of the real transfer passes.
		assertRefused(amount);
		transfer(server.accounts.find("merchant_an"), 20000);
	}

	@Test
	public void transferToATypedName() throws Exception {
		Account jerry = server.accounts.create("jerry", "secret1");
		open("showMarket");
		click(button(TabbedDialog.class, GU.getString("MARKET.Transfer")));
		type(awaitField("TRANSFER.RECIPIENT"), "jerry");
		VisValidatableTextField confirm = (VisValidatableTextField) awaitField("TRANSFER.CONFIRM_RECIPIENT");
		// The confirmation must match the name exactly, so "Jerry" is refused although the account
		// lookup ignores case.
		type(confirm, "Jerry");
		click(button(TransferPanel.class, GU.getString("TRANSFER.TRANSFER")));
		assertRefused(confirm);
		type(confirm, "jerry");
		transfer(jerry, 10000);
	}
}
