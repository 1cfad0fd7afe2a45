package com.tellelor.game.place;

import static com.tellelor.game.place.ProfileJobTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.stub.Account;

import org.junit.Test;

public class SecurityJobTest extends JobTest {
	/** Answers the phone verifier: the number when it asks for one, then the OTP the stand-in sent. */
	static void verifyPhone(String phone) throws Exception {
		// Pass null to skip the number field, for steps where the verifier does not ask for one.
		if (phone != null) type(awaitField("SMS_PHONE_VERIFY.ENTER_PHONE"), phone);
		// Cleared first, so the wait below sees only the OTP sent for this request.
		server.accounts.lastOtp = null;
		click(awaitButton(GU.getString("SMS_PHONE_VERIFY.REGISTER.SEND_SMS")));
		waitFor("the OTP", () -> server.accounts.lastOtp != null);
		type(awaitField("SMS_PHONE_VERIFY.ENTER_OTP"), server.accounts.lastOtp);
		click(awaitButton(GU.getString("SMS_PHONE_VERIFY.VERIFY")));
	}

	/** Opens the profile's tab. */
	static void tab(String name) throws Exception {
		// Opens the profile only when it is not open already.
		if (CPlayerProfileTabbedDialog.instance == null) profile();
		click(awaitButton(GU.getString("CPLAYER_PROFILE." + name)));
	}

	static String phoneLabel(String phone) {
		// The translated text holds a $phoneNumber$ placeholder, which is replaced by the number.
		return GU.getString("CPLAYER_SECURITY.VERIFIED_PHONE_NUMBER").replace("$phoneNumber$", phone);
	}

	@Test
	public void activatesAndChangesThePhone() throws Exception {
		// Calls are off: the SMS button stays all the same.
		App.phoneVerificationCallAvailable = false;
		as("sam");
		tab("SECURITY");
		awaitLabel(GU.getString("CPLAYER_SECURITY.GUIDE"));
		click(awaitButton(GU.getString("CPLAYER_SECURITY.ACTIVATE")));
		verifyPhone("0901111111");
		awaitLabel(phoneLabel("0901111111"));
		assertTrue(GU.getCPlayer().isVerified());
		click(awaitButton(GU.getString("CPLAYER_SECURITY.CHANGE")));
		// Changing the phone first verifies the current number with no number typed, then verifies
		// the new one.
		verifyPhone(null);
		verifyPhone("0902222222");
		awaitLabel(phoneLabel("0902222222"));
		assertEquals("0902222222", server.accounts.find("sam").phone);
		// The flag is static and shared, so it is set back for the tests that follow.
		App.phoneVerificationCallAvailable = true;
	}

	@Test
	public void locksAndUnlocksChipsInTheSafeBox() throws Exception {
		Account a = player("sally");
		// Set before logging in, so the client sees a player who is already verified with a phone.
		a.phone = "0903333333";
		a.verifyLevel = 1;
		as("sally");
		tab("SAFE_BOX");
		// The checks imply a starting balance of 100,000: locking 30,000 leaves 70,000, and
		// unlocking 10,000 then gives 80,000 with 20,000 still locked.
		type(awaitField("CPLAYER_SAFE_BOX.AMOUNT"), "30000");
		click(awaitButton(GU.getString("CPLAYER_SAFE_BOX.EXECUTE")));
		awaitLabel("Locked 30,000");
		awaitLabel(GU.getString("CPLAYER_SAFE_BOX.LOCKED_CHIP_BAL") + ": 30,000");
		awaitLabel(GU.getString("CPLAYER_SAFE_BOX.CHIP_BAL") + ": 70,000");
		waitFor("the header balance", () -> GU.getCPlayer().getChipBalance() == 70000);
		click(topButton(GU.getString("OK")));
		// Switches the action by the checkbox's translated text before the next amount is entered.
		click(await(VisCheckBox.class, c -> c.getText().toString().equals(GU.getString("CPLAYER_SAFE_BOX.ACTION.2"))));
		type(awaitField("CPLAYER_SAFE_BOX.AMOUNT"), "40000");
		click(awaitButton(GU.getString("CPLAYER_SAFE_BOX.EXECUTE")));
		// Asking for more than the 30,000 locked is refused with that limit.
		awaitLabel("At most 30,000");
		click(topButton(GU.getString("OK")));
		type(awaitField("CPLAYER_SAFE_BOX.AMOUNT"), "10000");
		click(awaitButton(GU.getString("CPLAYER_SAFE_BOX.EXECUTE")));
		// Unlocking asks for an OTP on the phone already on record.
		verifyPhone(null);
		awaitLabel("Unlocked 10,000");
		awaitLabel(GU.getString("CPLAYER_SAFE_BOX.LOCKED_CHIP_BAL") + ": 20,000");
		assertEquals(80000, server.accounts.find("sally").chip);
		click(topButton(GU.getString("OK")));
	}

	@Test
	public void showsTheAccountHistoryByType() throws Exception {
		as("hanna");
		synchronized (server) {
			Account a = server.accounts.find("hanna");
			// Logs Game 1 to Game 25, worth 100 to 2,500, then one recharge logged last.
			for (int i = 1; i <= 25; i++) server.profiles.log(a, "GAME", "Game " + i, i * 100);
			server.profiles.log(a, "RECHARGE", "Card recharge", 50000);
		}
		tab("HISTORY");
		awaitLabel("Card recharge");
		Label last = awaitLabel("Game 7");
		// Before scrolling, the list reaches Game 7 but not Game 6.
		assertNull(label("Game 6"));
		scrollDown(last);
		awaitLabel("Game 1");
		VisSelectBox<?> type = await(VisSelectBox.class, b -> true);
		gl(() -> {
			type.setSelectedIndex(2);
			return null;
		});
		// Index 2 keeps only recharges, so the game rows disappear.
		waitFor("the recharges alone", () -> find(Label.class, l -> l.getText().toString().equals("Game 1")) == null);
		awaitLabel("Card recharge");
		awaitLabel("50,000");
		gl(() -> {
			type.setSelectedIndex(4);
			return null;
		});
		// Index 4 leaves the list empty.
		waitFor("the empty list", () -> find(Label.class, l -> l.getText().toString().equals("Card recharge")) == null);
		Label time = awaitLabel("Time"), kind = awaitLabel("Type");
		// The column headers must still be laid out more than 100 apart when the list is empty.
		waitFor("the headers in their columns", () -> kind.getX() - time.getX() > 100);
	}
}
