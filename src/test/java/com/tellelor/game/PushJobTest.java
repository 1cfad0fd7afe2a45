package com.tellelor.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.core.ZoneImpl;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.LoginDialog;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.stub.Account;
import com.tellelor.stub.Chat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pushes App and AbstractApp handle, each sent through the stand-in's own senders. */
public class PushJobTest extends JobTest {
	static Account me;

	@BeforeClass
	public static void logIn() throws Exception {
		login("pusher", "secret1");
		me = server.accounts.find("pusher");
	}

	/** Runs a call of the stand-in under its lock, as its own work would. */
	static void stand(Runnable call) {
		server.later(0, call);
	}

	/**
	 * Clicks the button labelled with the locale string of key, then waits until it leaves the
	 * stage, which shows that its dialog has closed.
	 */
	static void press(String key) throws Exception {
		TextButton button = awaitButton(GU.getString(key));
		click(button);
		waitFor(key + " pressed", () -> button.getStage() == null);
	}

	static Label awaitLine(String end) throws Exception {
		return await(Label.class, l -> l.getText().toString().endsWith(end));
	}

	@Test
	public void alertShowsTheButtonsOfItsType() throws Exception {
		// Three alert types: OK shows only OK; RECHARGE adds a RECHARGE button next to CANCEL;
		// out-of-sync appends "\nReload?" and answering YES rebuilds the place.
		stand(() -> server.chat.alert(me, "Plain notice", Chat.ALERT_OK));
		awaitLabel("Plain notice");
		press("OK");
		stand(() -> server.chat.alert(me, "Not enough chips", Chat.ALERT_RECHARGE));
		awaitLabel("Not enough chips");
		awaitButton(GU.getString("RECHARGE"));
		press("CANCEL");
		// The ui group before the reload, compared by identity to detect the rebuild.
		Group ui = gl(() -> GU.currentPlace.ui);
		stand(() -> server.chat.alert(me, "Out of step", Chat.ALERT_OUT_OF_SYNC));
		awaitLabel("Out of step\nReload?");
		press("YES");
		waitFor("the place rebuilt", () -> GU.currentPlace.ui != ui);
	}

	@Test
	public void loginElsewhereAsksToLogInAgain() throws Exception {
		// The lobby after the new login must be a new LobbyImpl, not this one.
		Place lobby = gl(() -> GU.currentPlace);
		logInAgain();
		waitFor("the lobby again", () -> GU.currentPlace instanceof LobbyImpl && GU.currentPlace != lobby);
		assertNotNull(me.session.account);
	}

	static void logInAgain() throws Exception {
		// The login-elsewhere push opens a LoginDialog; this fills in only the password.
		stand(() -> server.chat.loggedInElsewhere(me.session));
		await(LoginDialog.class, d -> true);
		type(awaitField("PASSWORD"), "secret1");
		// Clicks the LOGIN button inside the dialog, not one elsewhere on the stage.
		click(await(TextButton.class, b -> b.getText().toString().equalsIgnoreCase(GU.getString("LOGIN")) && b.isDescendantOf(find(LoginDialog.class, d -> true))));
	}

	@Test
	public void ribbonCrossesTheScreen() throws Exception {
		stand(() -> server.chat.ribbon("Double chips tonight"));
		awaitLabel("Double chips tonight");
	}

	@Test
	public void balanceChangedUpdatesThePlayer() throws Exception {
		stand(() -> {
			me.chip += 4321;
			server.chat.balanceChanged(me);
		});
		waitFor("the new balance", () -> GU.getCPlayer().getChipBalance() == me.chip);
		// The balance button must show the amount formatted by formatMoney, for example 1234567 as
		// "1,234,567".
		await(TextButton.class, b -> "cplayerChipBalance".equals(b.getName()) && b.getText().toString().equals(com.tellelor.util.StringUtil.formatMoney(me.chip)));
	}

	@Test
	public void enterPlaceOpensTheZone() throws Exception {
		stand(() -> server.chat.enterPlace(me, "zone", "klaklouk"));
		waitFor("the zone", () -> GU.currentPlace instanceof ZoneImpl);
	}

	@Test
	public void broadcastIsASystemLine() throws Exception {
		// Broadcast lines appear in the zone's chat, so this test enters the zone first.
		enterPlaceOpensTheZone();
		stand(() -> server.chat.broadcast("system", "The server restarts at noon"));
		Label line = awaitLine(" The server restarts at noon");
		// A system line does not show the sender's name.
		assertFalse(line.getText().toString().contains("system"));
	}

	@Test
	public void reloadRebuildsThePlace() throws Exception {
		Group ui = gl(() -> GU.currentPlace.ui);
		stand(() -> server.chat.reload(me));
		waitFor("the place rebuilt", () -> GU.currentPlace.ui != ui);
	}

	@Test
	public void dailyGiftIsOfferedAtLoginAndClaimed() throws Exception {
		server.chat.dailyGiftAtLogin = true;
		logInAgain();
		long chips = me.chip;
		// The first day's gift title is the locale string with $index$ replaced by 1.
		click(awaitLabel(GU.getString("DAILY_GIFT.GIFT_TITLE").replace("$index$", "1")));
		// Claiming the first gift must add exactly 1000 chips to the balance.
		waitFor("the gift paid", () -> GU.getCPlayer().getChipBalance() == chips + 1000);
		waitFor("the gift dialog gone", () -> find(Label.class, l -> l.getText().toString().equals(GU.getString("DAILY_GIFT"))) == null);
		server.chat.dailyGiftAtLogin = false;
	}

	@Test
	public void headlineRunsInTheHeader() throws Exception {
		stand(() -> server.chat.headline("won the pot of 1,000,000", "lucky"));
		awaitLabel("lucky: won the pot of 1,000,000");
	}

	@Test
	public void chipExplosionSpraysChips() throws Exception {
		stand(() -> server.chat.chipExplosion(me, 5000));
		await(ParticleEffectActor.class, a -> true);
	}

	@Test
	public void localStorageIsWrittenAndRead() throws Exception {
		CompletableFuture<String> answer = new CompletableFuture<>();
		stand(() -> {
			server.chat.writeLocalStorage(me, "stand-in", "seen", "tour-2");
			server.chat.readLocalStorage(me, "stand-in", "seen", answer::complete);
		});
		assertEquals("tour-2", answer.get(20, TimeUnit.SECONDS));
		assertEquals("tour-2", gl(() -> Gdx.app.getPreferences("stand-in").getString("seen")));
	}

	@Test
	public void pausedAppPingsOnResumeAndReloads() throws Exception {
		int pings = server.chat.pings;
		Group ui = gl(() -> GU.currentPlace.ui);
		// Pausing and then resuming on the render thread must send a ping and rebuild the place.
		gl(() -> {
			app.pause();
			app.resume();
			return null;
		});
		waitFor("a ping", () -> server.chat.pings > pings);
		waitFor("the place rebuilt", () -> GU.currentPlace.ui != ui);
	}
}
