package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.stub.Account;

import org.junit.After;

/** What the money job tests share: a verified player, the links that open the panels, the phone check. */
public abstract class MoneyJobTest extends JobTest {
	protected static Account me;
	private static long lastCaptcha;

	protected static void loginVerified(String nickName) throws Exception {
		me = server.accounts.create(nickName, "secret1");
		me.phone = "0901234567";
		me.verifyLevel = 1;
		me.profileRefined = true;
		login(nickName, "secret1");
	}

	/** Follows a link as the lobby's buttons do. */
	protected static void open(String link) throws Exception {
		gl(() -> {
			GU.getApp().openCustomizedURI("vh://" + link);
			return null;
		});
	}

	/** Answers a new captcha with the code the stand-in drew. */
	protected static void answerCaptcha() throws Exception {
		CaptchaTable captcha = await(CaptchaTable.class, c -> c.getClientId() != lastCaptcha && server.accounts.captcha(c.getClientId()) != null);
		lastCaptcha = captcha.getClientId();
		type(awaitField("CAPTCHA"), server.accounts.captcha(lastCaptcha));
	}

	/** The button of that text inside the panel of that type. */
	protected static TextButton button(Class<? extends Actor> panel, String text) throws Exception {
		Actor parent = await(panel, p -> true);
		return await(TextButton.class, b -> b.isDescendantOf(parent) && b.getText().toString().equalsIgnoreCase(text));
	}

	/** Asks for the OTP by SMS and types the code the stand-in printed. */
	protected static void verifyPhone() throws Exception {
		server.accounts.lastOtp = null;
		click(awaitButton(GU.getString("SMS_PHONE_VERIFY.VERIFY_WO_TELEGRAM.SEND_SMS")));
		type(awaitField("SMS_PHONE_VERIFY.ENTER_OTP"), await(() -> server.accounts.lastOtp));
		click(awaitButton(GU.getString("SMS_PHONE_VERIFY.VERIFY")));
		waitFor("the phone check to close", () -> find(Window.class, w -> w.getClass().getSimpleName().equals("PhoneVerifierDialog")) == null);
	}

	/** The form check refuses the field's text. */
	protected static void assertRefused(VisValidatableTextField field) throws Exception {
		waitFor("the check", () -> !field.isInputValid());
	}

	protected static <T> T await(java.util.concurrent.Callable<T> value) throws Exception {
		waitFor("a value", () -> {
			try {
				return value.call() != null;
			}
			catch(Exception exc) {
				return false;
			}
		});
		return value.call();
	}

	@After
	public void closeDialogs() throws Exception {
		gl(() -> {
			for(Actor a : GU.getStage().getRoot().getChildren().toArray()) if(a instanceof Window) a.remove();
			return null;
		});
	}
}
