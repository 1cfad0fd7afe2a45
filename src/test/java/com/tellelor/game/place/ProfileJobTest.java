package com.tellelor.game.place;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.stub.Account;
import com.tellelor.stub.Profiles;

import org.junit.Test;

public class ProfileJobTest extends JobTest {
	/** Logs in as the player (made with a refined profile), logging out whoever is in. */
	static void as(String nickName) throws Exception {
		// Already in the lobby as this player: nothing to do.
		if (GU.currentPlace instanceof LobbyImpl && nickName.equals(GU.getCPlayer().getNickName())) return;
		// Someone else is in the lobby: log them out so the login form can be used.
		if (GU.currentPlace instanceof LobbyImpl) logOut();
		login(nickName, player(nickName).password);
	}

	/** The stand-in's player of that name, made with a refined profile if new. */
	static Account player(String nickName) {
		synchronized (server) {
			Account a = server.accounts.find(nickName);
			if (a != null) return a;
			a = server.accounts.create(nickName, "secret1");
			// The full name is "Full" plus the nick name, so paula becomes "Fullpaula".
			a.fullName = "Full" + nickName;
			a.profileRefined = true;
			return a;
		}
	}

	/** The topmost visible text button of the text (the one of the front dialog). */
	static TextButton topButton(String text) throws Exception {
		settle();
		// First waits until at least one button with this text exists, using the same
		// case-insensitive match.
		waitFor(text, () -> find(TextButton.class, b -> b.getText().toString().equalsIgnoreCase(text)) != null);
		return gl(() -> {
			TextButton[] top = new TextButton[1];
			// each() visits actors in drawing order, so the last match written into top[0] is the
			// one drawn on top. An alert's OK is picked over an OK in a dialog behind it.
			each(GU.getStage().getRoot(), a -> {
				if (a instanceof TextButton && ((TextButton) a).getText().toString().equalsIgnoreCase(text)) top[0] = (TextButton) a;
			});
			return top[0];
		});
	}

	/** Runs the task on the actor and each visible actor below it, in drawing order. */
	static void each(Actor actor, java.util.function.Consumer<Actor> task) {
		// An invisible actor is skipped together with everything below it.
		if (!actor.isVisible()) return;
		task.accept(actor);
		if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) each(child, task);
	}

	static Label label(String text) throws Exception {
		return gl(() -> find(Label.class, l -> l.getText().toString().equals(text)));
	}

	/** Turns the mouse wheel over the actor's scroll pane (which has the scroll focus under the mouse), down to its end. */
	static void scrollDown(Actor inside) throws Exception {
		gl(() -> {
			Actor pane = inside;
			while (!(pane instanceof ScrollPane)) pane = pane.getParent();
			// The stage sends wheel events to its scroll focus, so the pane is focused first. An
			// amount of 1000 is large enough to reach the bottom.
			GU.getStage().setScrollFocus(pane);
			return GU.getStage().scrolled(0, 1000);
		});
	}

	/** The profile's LOGOUT button, then CONFIRM. */
	static void logOut() throws Exception {
		// Open AppDialogs are removed first, so the profile opened next is the only dialog in
		// front.
		closeDialogs();
		profile();
		click(awaitButton(GU.getString("CPLAYER_PROFILE.PROFILE")));
		click(awaitButton(GU.getString("LOGOUT")));
		click(awaitButton(GU.getString("CONFIRM")));
		// The logout counts as done only once the current place is the Gate.
		waitFor("the gate", () -> GU.currentPlace instanceof Gate);
	}

	/** Closes what a test left open. */
	static void closeDialogs() throws Exception {
		gl(() -> {
			// toArray works on a copy of the children, so removing actors during the loop does not
			// disturb it.
			for (Actor a : GU.getStage().getRoot().getChildren().toArray()) if (a instanceof AppDialog) a.remove();
			return null;
		});
	}

	/** Opens the own profile from the header's avatar. */
	static void profile() throws Exception {
		click(await(Button.class, b -> "cplayerAvatar".equals(b.getName())));
		waitFor("the profile", () -> CPlayerProfileTabbedDialog.instance != null);
	}

	/** A footer button of the lobby, by its label key. */
	static Button footer(String key) throws Exception {
		// Matches a button whose second child is a Label showing the translated key; the first
		// child is not checked.
		return await(Button.class, b -> b.getChildren().size > 1 && b.getChild(1) instanceof Label
				&& GU.getString(key).equals(((Label) b.getChild(1)).getText().toString()));
	}

	@Test
	public void refinesTheProfileAfterTheFirstLogin() throws Exception {
		if (GU.currentPlace instanceof LobbyImpl) logOut();
		login("rita", "secret1");
		VisValidatableTextField name = (VisValidatableTextField) awaitField("REFINE_PROFILE.FULL_NAME");
		// "R!" must leave the field invalid after CREATE, which the assert checks before a valid
		// name is typed.
		type(name, "R!");
		click(awaitButton(GU.getString("REFINE_PROFILE.CREATE")));
		assertFalse(gl(name::isInputValid));
		type(name, "Rita_Rose");
		click(awaitButton(GU.getString("REFINE_PROFILE.CREATE")));
		// Success shows in the header's full-name label and is then confirmed on the server.
		waitFor("the name in the header", () -> find(Label.class, l -> "cplayerFullName".equals(l.getName())
				&& l.getText().toString().equals("Rita_Rose")) != null);
		assertTrue(server.accounts.find("rita").profileRefined);
	}

	@Test
	public void changesThePassword() throws Exception {
		as("paula");
		profile();
		click(awaitButton(GU.getString("CHANGE_PASSWORD")));
		VisValidatableTextField old = (VisValidatableTextField) awaitField("CHANGE_PASSWORD.OLD_PASSWORD");
		VisValidatableTextField password = (VisValidatableTextField) awaitField("CHANGE_PASSWORD.NEW_PASSWORD");
		VisValidatableTextField confirm = (VisValidatableTextField) awaitField("CONFIRM_PASSWORD");
		type(old, "secret1");
		type(password, "12345678");
		type(confirm, "12345678");
		click(awaitButton(GU.getString("UPDATE")));
		// The all-digit 12345678 is refused for the new password.
		assertFalse(gl(password::isInputValid));
		type(password, "better12");
		click(awaitButton(GU.getString("UPDATE")));
		// Once the new password is better12, the unchanged confirmation 12345678 no longer
		// matches.
		assertFalse(gl(confirm::isInputValid));
		type(old, "wrong12");
		type(confirm, "better12");
		click(awaitButton(GU.getString("UPDATE")));
		// A wrong old password gets past the form and is refused by the server with this message;
		// the stored password stays secret1.
		awaitLabel("The old password is wrong");
		click(topButton(GU.getString("OK")));
		assertEquals("secret1", server.accounts.find("paula").password);
		type(old, "secret1");
		click(awaitButton(GU.getString("UPDATE")));
		awaitLabel(GU.getString("CHANGE_PASSWORD.COMPLETE"));
		assertEquals("better12", server.accounts.find("paula").password);
	}

	@Test
	public void showsTheOwnProfileWithVipAndGameRecords() throws Exception {
		as("paula");
		synchronized (server) {
			Account a = server.accounts.find("paula");
			a.vipPoint = 2500;
			// Three klaklouk records, 1, 1 and -1, for which the game row must then show 2.
			server.profiles.record(a, "klaklouk", 1);
			server.profiles.record(a, "klaklouk", 1);
			server.profiles.record(a, "klaklouk", -1);
		}
		profile();
		for (String tab : new String[] {"PROFILE", "SECURITY", "SAFE_BOX", "HISTORY"}) awaitButton(GU.getString("CPLAYER_PROFILE." + tab));
		awaitLabel("VIP1");
		// With 2500 points the dialog must show level VIP1 and the progress text 1500/4000.
		awaitLabel("[#B97500FF]" + GU.getString("CPLAYER_PROFILE.VIP_POINT") + ":[] [#FF0019FF]1500/4000[]");
		awaitLabel("ID: " + server.accounts.find("paula").id + " - paula");
		Label game = awaitLabel(GU.getString("ZONENAME.klaklouk"));
		// The value sits in the sibling just after the game's name label, found by that label's
		// z-index plus one.
		assertEquals("2", gl(() -> ((Label) game.getParent().getChildren().get(game.getZIndex() + 1)).getText().toString()));
		gl(() -> CPlayerProfileTabbedDialog.instance.remove());
	}

	@Test
	public void showsAnotherPlayersProfileAndTheVipScreen() throws Exception {
		as("paula");
		// oscar is made directly, without player(), and his profile is opened through
		// ShowProfileCallback instead of a click.
		Account other = server.accounts.create("oscar", "secret1");
		other.fullName = "Oscar Olsen";
		other.chip = 123456;
		gl(() -> {
			new ShowProfileCallback(other.id, null).call();
			return null;
		});
		awaitLabel("Oscar Olsen");
		awaitLabel("oscar");
		awaitLabel("123,456");
		click(awaitButton(GU.getString("REPORT_ABUSE")));
		AppDialog prompt = await(AppDialog.class, d -> d.getTitleLabel().getText().toString().equals(GU.getString("REPORT_ABUSE.VIOLATION_CONTENT")));
		type(await(VisTextField.class, f -> f.isDescendantOf(prompt)), "Spams the chat");
		// topButton picks the OK of the report prompt rather than any OK behind it.
		click(topButton(GU.getString("OK")));
		awaitLabel(GU.getString("REPORT_ABUSE.SUCCESS"));
		assertEquals("paula reports Oscar Olsen (" + other.id + "): Spams the chat", server.profiles.reports.get(0));
		closeDialogs();
		gl(() -> {
			// Follows the showVIP link; the level shown must equal the one Profiles computes from
			// paula's points.
			GU.openCustomizedURI("vh://showVIP");
			return null;
		});
		awaitLabel("VIP" + Profiles.vipLevel(server.accounts.find("paula").vipPoint));
		gl(() -> CPlayerProfileTabbedDialog.instance.remove());
	}

	@Test
	public void logsOutToTheGate() throws Exception {
		as("paula");
		logOut();
		assertNull(gl(() -> CPlayerProfileTabbedDialog.instance));
		// Logging out removes the saved nick name from the login preferences.
		assertFalse(com.badlogic.gdx.Gdx.app.getPreferences("login").contains("nickName"));
		awaitField("LOGIN_NAME");
	}
}
