/*
 * Tests the registration dialog from the gate: the rules for name, password and confirmation, the
 * terms checkbox, the captcha, and a registration that succeeds and lands in the lobby. refusal()
 * types into one field, presses REGISTER and reads back the message of the first validator the
 * text fails. It also reports when the field's shown state disagrees with its validators. Every
 * test begins at the gate.
 */
package com.tellelor.game.place;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.ui.CaptchaTable;

import org.junit.Before;
import org.junit.Test;

public class RegisterJobTest extends JobTest {
	@Before
	public void atTheGate() throws Exception {
		LoginJobTest.toGate();
	}

	private static RegisterDialog open() throws Exception {
		click(awaitButton(GU.getString("REGISTER")));
		return await(RegisterDialog.class, d -> true);
	}

	private static VisValidatableTextField field(RegisterDialog dialog, String key) throws Exception {
		// Fields are told apart by their placeholder text, which is the translated key.
		return await(VisValidatableTextField.class, f -> dialog.isAscendantOf(f) && GU.getString(key).equals(f.getMessageText()));
	}

	private static void register(RegisterDialog dialog) throws Exception {
		// The button is matched inside the dialog, because the gate has a REGISTER button of its
		// own.
		click(await(TextButton.class, b -> dialog.isAscendantOf(b) && b.getText().toString().equals(GU.getString("REGISTER"))));
	}

	/** Types the text, presses REGISTER and returns the message of the form's first rule the field breaks, or null. */
	private static String refusal(RegisterDialog dialog, String key, String text) throws Exception {
		VisValidatableTextField field = field(dialog, key);
		type(field, text);
		register(dialog);
		return gl(() -> {
			// Validators run in order on the typed text, and the first that fails gives its error
			// message. If the field still shows valid, "shown valid" is returned instead. If all
			// validators pass, an invalid field gives "shown invalid", otherwise the result is
			// null. For example, "ab" as LOGIN_NAME fails the 3 to 30 length rule.
			for(InputValidator v : field.getValidators()) if(!v.validateInput(text)) return field.isInputValid() ? "shown valid" : ((FormInputValidator) v).getErrorMsg();
			return field.isInputValid() ? null : "shown invalid";
		});
	}

	@Test
	public void theFormRefusesBadInput() throws Exception {
		RegisterDialog dialog = open();
		assertEquals(GU.getString("LENGTH_VIOLATED", "3", "30"), refusal(dialog, "LOGIN_NAME", "ab"));
		assertEquals(GU.getString("NOT_USE_SPECIAL_CHARACTER"), refusal(dialog, "LOGIN_NAME", "ab c!"));
		assertNull(refusal(dialog, "LOGIN_NAME", "dave"));
		assertEquals(GU.getString("LENGTH_VIOLATED", "6", "30"), refusal(dialog, "PASSWORD", "abc"));
		assertEquals(GU.getString("WEAK_PASSWORD"), refusal(dialog, "PASSWORD", "123456"));
		assertNull(refusal(dialog, "PASSWORD", "secret1"));
		// The confirmation is checked against the password secret1 typed just before.
		assertEquals(GU.getString("CONFIRM_PASSWORD_MISMATCH"), refusal(dialog, "CONFIRM_PASSWORD", "secret2"));
		// All else right, but the terms of use not agreed to: nothing is sent.
		assertNull(refusal(dialog, "CONFIRM_PASSWORD", "secret1"));
		CaptchaTable captcha = await(CaptchaTable.class, c -> dialog.isAscendantOf(c) && c.getClientId() != 0);
		type(field(dialog, "CAPTCHA"), server.accounts.captcha(captcha.getClientId()));
		click(await(VisCheckBox.class, c -> dialog.isAscendantOf(c)));
		register(dialog);
		settle();
		// A dialog taken off the stage has a null stage, so a non-null stage means the form stayed
		// open.
		assertTrue(gl(() -> dialog.getStage() != null));
		assertNull(server.accounts.find("dave"));
	}

	@Test
	public void registersWithTheCaptchaAndLogsIn() throws Exception {
		RegisterDialog dialog = open();
		type(field(dialog, "LOGIN_NAME"), "Erin_1");
		type(field(dialog, "PASSWORD"), "secret1");
		type(field(dialog, "CONFIRM_PASSWORD"), "secret1");
		CaptchaTable captcha = await(CaptchaTable.class, c -> dialog.isAscendantOf(c));
		waitFor("a captcha", () -> captcha.getClientId() != 0);
		long first = captcha.getClientId();
		// The right code with an "x" in front must be refused as a wrong captcha.
		type(field(dialog, "CAPTCHA"), "x" + server.accounts.captcha(first));
		register(dialog);
		awaitLabel("Wrong captcha");
		click(awaitButton(GU.getString("OK")));
		// The dialog draws a new captcha after a failure, so the next answer must use the new id,
		// not first.
		waitFor("the alert to close and a new captcha", () -> find(Label.class, l -> l.textEquals("Wrong captcha")) == null && captcha.getClientId() != first);
		type(field(dialog, "CAPTCHA"), server.accounts.captcha(captcha.getClientId()));
		register(dialog);
		waitFor("the lobby", () -> GU.currentPlace instanceof LobbyImpl);
		// The nick name comes back in lower case: Erin_1 is stored as erin_1.
		assertEquals("erin_1", GU.getCPlayer().getNickName());
		assertEquals("secret1", server.accounts.find("erin_1").password);
	}

	@Test
	public void theLoginFormLeadsToRegistration() throws Exception {
		gl(() -> {
			GU.openCustomizedURI("vh://showLogin");
			return null;
		});
		LoginDialog login = await(LoginDialog.class, d -> true);
		// The login dialog shows its register button in upper case.
		click(await(TextButton.class, b -> login.isAscendantOf(b) && b.getText().toString().equals(GU.getString("REGISTER").toUpperCase())));
		await(RegisterDialog.class, d -> true);
		// Opening registration removes the login dialog from the stage.
		waitFor("the login form to go", () -> login.getStage() == null);
	}
}
