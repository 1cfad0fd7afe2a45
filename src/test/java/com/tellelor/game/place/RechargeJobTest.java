package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.stub.Money;

import org.junit.BeforeClass;
import org.junit.Test;

public class RechargeJobTest extends MoneyJobTest {
	/**
	 * Runs once for the class, so every test shares rita's session and balance.
	 */
	@BeforeClass
	public static void loginRita() throws Exception {
		loginVerified("rita");
	}

	@Test
	public void rechargeByScratchCardIsUnpaid() throws Exception {
		// The balance before the attempt, used to show that an unpaid recharge adds nothing.
		long chips = me.chip;
		open("showRecharge/CARD");
		click(button(RechargeBySCPanel.class, GU.getString("RECHARGE_BY_SC.RATE")));
		AppDialog rates = await(AppDialog.class, d -> d.getTitleLabel().getText().toString().equals(GU.getString("RECHARGE_BY_SC.EXCHANGE_RATE_CONTAINER_TITLE")));
		await(Label.class, l -> l.isDescendantOf(rates) && l.getText().toString().equals("50,000"));
		gl(rates::remove);
		VisValidatableTextField pin = (VisValidatableTextField) awaitField("RECHARGE_BY_SC.CARD_PIN");
		// A three-digit pin must be refused by the form check before anything is sent.
		type(pin, "123");
		click(button(RechargeBySCPanel.class, GU.getString("RECHARGE_BY_SC.SUBMIT")));
		assertRefused(pin);
		type(pin, "123456789012");
		type(awaitField("RECHARGE_BY_SC.CARD_SERIAL"), "1234567890");
		answerCaptcha();
		click(button(RechargeBySCPanel.class, GU.getString("RECHARGE_BY_SC.SUBMIT")));
		awaitLabel(Money.UNPAID);
		assertEquals(chips, me.chip);
		// A card type whose serial is not required goes without one.
		click(awaitButton(GU.getString("OK")));
		// Waits for the old alert to go, so the next UNPAID label found comes from the new
		// submission.
		waitFor("the alert to close", () -> find(Label.class, l -> l.textEquals(Money.UNPAID)) == null);
		VisSelectBox<?> types = await(VisSelectBox.class, b -> b.getItems().toString().contains("REDTEL"));
		gl(() -> {
			// Index 2 in the list that contains REDTEL is set on the render thread through gl().
			types.setSelectedIndex(2);
			return null;
		});
		type(pin, "123456789012");
		type(awaitField("RECHARGE_BY_SC.CARD_SERIAL"), "");
		answerCaptcha();
		click(button(RechargeBySCPanel.class, GU.getString("RECHARGE_BY_SC.SUBMIT")));
		awaitLabel(Money.UNPAID);
	}

	@Test
	public void rechargeByUrlPackageIsUnpaid() throws Exception {
		long chips = me.chip;
		open("showRecharge/BANK");
		click(awaitLabel("50,000 VND"));
		awaitLabel(Money.UNPAID);
		assertEquals(chips, me.chip);
	}

	@Test
	public void rechargeByGiftCode() throws Exception {
		long chips = me.chip;
		open("showRecharge/GIFT_CODE");
		VisValidatableTextField code = (VisValidatableTextField) awaitField("RECHARGE_BY_GIFT_CODE.INPUT_GIFT_CODE");
		// Submitting an empty code must be refused by the form check.
		click(button(GiftCodeRechargePanel.class, GU.getString("RECHARGE_BY_GIFT_CODE.SUBMIT")));
		assertRefused(code);
		type(code, "NOPE");
		answerCaptcha();
		click(button(GiftCodeRechargePanel.class, GU.getString("RECHARGE_BY_GIFT_CODE.SUBMIT")));
		awaitLabel("Unknown or used gift code");
		click(awaitButton(GU.getString("OK")));
		type(code, "WELCOME50K");
		answerCaptcha();
		click(button(GiftCodeRechargePanel.class, GU.getString("RECHARGE_BY_GIFT_CODE.SUBMIT")));
		awaitLabel("Code WELCOME50K: +50,000");
		// The header balance must rise by exactly the 50,000 the code is worth.
		waitFor("the new balance", () -> GU.getCPlayer().getChipBalance() == chips + 50000);
	}
}
