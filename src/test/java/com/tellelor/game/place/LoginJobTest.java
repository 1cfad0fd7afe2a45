/*
 * End-to-end login tests. Before each test, toGate closes every server session and clears open
 * windows, so each test starts at the Gate. Accounts are created on the server, and the client is
 * driven through the form, remembered credentials, device ID, Facebook and phone-verified password
 * reset. Preferences and window counts are read on the GL thread through gl.
 */
package com.tellelor.game.place;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.stub.Account;
import com.tellelor.stub.Session;
import com.tellelor.util.StringUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class LoginJobTest extends JobTest {
	@Before
	public void atTheGate() throws Exception {
		toGate();
	}

	/** Ends a test's session as the server would (the socket closes) and clears the dialogs left open. */
	static void toGate() throws Exception {
		// Only closes sessions when the client has left the Gate. Losing the socket is what sends
		// it back.
		if(!gl(() -> GU.currentPlace instanceof Gate)) {
			synchronized(server) {
				// Sessions are closed from a copy taken under the server lock.
				for(Session s : new ArrayList<>(server.sessions)) s.close();
			}
			waitFor("the gate", () -> GU.currentPlace instanceof Gate);
		}
		gl(() -> {
			// The children are copied first, because remove() takes the window out of the list
			// being looped over.
			for(Actor a : GU.getStage().getRoot().getChildren().toArray()) if(a instanceof Window) a.remove();
			return null;
		});
	}

	/**
	 * Counts top-level windows; callers run it on the GL thread.
	 */
	static int dialogs() {
		int n = 0;
		for(Actor a : GU.getStage().getRoot().getChildren()) if(a instanceof Window) n++;
		return n;
	}

	static Preferences prefs() throws Exception {
		return gl(() -> Gdx.app.getPreferences("login"));
	}

	static Account account(String nick, String password) {
		Account a = server.accounts.create(nick, password);
		// The full name differs from the nickname, so the lobby label check can tell which one is
		// shown.
		a.fullName = nick.toUpperCase();
		a.profileRefined = true;
		return a;
	}

	@Test
	public void logsInWithNameAndPasswordRemembered() throws Exception {
		Account a = account("alice", "secret1");
		a.chip = 123456;
		login("alice", "secret1");
		assertEquals("alice", GU.getCPlayer().getNickName());
		assertEquals("ALICE", gl(() -> ((Label) GU.getStage().getRoot().findActor("cplayerFullName")).getText().toString()));
		assertEquals(StringUtil.formatMoney(123456), gl(() -> ((TextButton) GU.getStage().getRoot().findActor("cplayerChipBalance")).getText().toString()));
		Preferences prefs = prefs();
		assertTrue(prefs.getBoolean("rememberMe"));
		// The remembered name and password are stored encrypted; decrypting gives the typed values
		// back.
		assertEquals("alice", GU.getCrypto().decrypt(prefs.getString("nickName")));
		assertEquals("secret1", GU.getCrypto().decrypt(prefs.getString("password")));
		assertEquals(App.LOGIN_TYPE_PASSWORD, prefs.getInteger("type"));
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		account("bob", "secret1");
		type(awaitField("LOGIN_NAME"), "bob");
		type(awaitField("PASSWORD"), "wrong1");
		click(awaitButton(GU.getString("LOGIN")));
		awaitLabel("Wrong login name or password");
		// Only the error dialog is open.
		assertEquals(1, (int) gl(LoginJobTest::dialogs));
		click(awaitButton(GU.getString("OK")));
		assertTrue(GU.currentPlace instanceof Gate);
	}

	@Test
	public void emptyNameIsRefusedByTheForm() throws Exception {
		VisTextField name = awaitField("LOGIN_NAME");
		type(name, "");
		AbstractWebSocketClient ws = gl(GU::getWebSocketClient);
		click(awaitButton(GU.getString("LOGIN")));
		assertFalse(gl(name::isInputValid));
		// The same WebSocket client shows that no new connection was made for the refused form.
		assertSame(ws, gl(GU::getWebSocketClient));
	}

	@Test
	public void socketClosesBackToTheGateAndLogsInAgain() throws Exception {
		account("carol", "secret1");
		login("carol", "secret1");
		synchronized(server) {
			// Closing the session from the server side, as a dropped socket would.
			server.accounts.find("carol").session.close();
		}
		waitFor("the gate", () -> GU.currentPlace instanceof Gate);
		// The Gate keeps the remembered name, and Login works without retyping the password.
		assertEquals("carol", awaitField("LOGIN_NAME").getText());
		click(awaitButton(GU.getString("LOGIN")));
		waitFor("the lobby", () -> GU.currentPlace instanceof LobbyImpl);
		assertEquals("carol", GU.getCPlayer().getNickName());
	}

	@Test
	public void logsInByDeviceIdFromTheLoginForm() throws Exception {
		gl(() -> {
			GU.openCustomizedURI("vh://showLogin");
			return null;
		});
		click(awaitButton(GU.getString("LOGIN_BY_DEVICE_ID")));
		waitFor("the lobby", () -> GU.currentPlace instanceof LobbyImpl);
		assertTrue(GU.getCPlayer().getNickName().startsWith("device_"));
		assertEquals(App.LOGIN_TYPE_DEVICE_ID, prefs().getInteger("type"));
		// A new device account is asked to refine its profile.
		await(RefineProfileDialog.class, d -> true);
	}

	@Test
	public void logsInByFacebookFromTheLoginForm() throws Exception {
		gl(() -> {
			GU.openCustomizedURI("vh://showLogin");
			return null;
		});
		click(awaitButton(GU.getString("LOGIN_BY_FACEBOOK")));
		waitFor("the lobby", () -> GU.currentPlace instanceof LobbyImpl);
		// The Facebook nickname used here comes from the user.name system property.
		assertEquals("fb_" + System.getProperty("user.name"), GU.getCPlayer().getNickName());
		assertEquals(App.LOGIN_TYPE_FACEBOOK, prefs().getInteger("type"));
	}

	@Test
	public void resetsALostPasswordVerifiedByPhone() throws Exception {
		Account a = account("frank", "secret1");
		a.phone = "0912345678";
		type(awaitField("LOGIN_NAME"), "frank");
		click(awaitLabel(GU.getString("LOST_PASSWORD")));
		click(awaitButton(GU.getString("EXECUTE")));
		click(awaitButton(GU.getString("SMS_PHONE_VERIFY.VERIFY_WO_TELEGRAM.SEND_SMS")));
		// The OTP is read from the server's last sent code.
		type(awaitField("SMS_PHONE_VERIFY.ENTER_OTP"), server.accounts.lastOtp);
		click(awaitButton(GU.getString("SMS_PHONE_VERIFY.VERIFY")));
		// The completion message shows the new password the server gave the account.
		await(Label.class, l -> l.textEquals(StringUtil.replaceAll(GU.getString("RESET_PASSWORD.COMPLETE"), "$password$", a.password)));
		assertNotEquals("secret1", a.password);
		click(awaitButton(GU.getString("OK")));
		waitFor("the dialogs to close", () -> dialogs() == 0);
		// The new password must work for a normal login.
		login("frank", a.password);
	}
}
