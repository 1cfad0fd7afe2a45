/*
 * Drives the running client through whole player journeys and checks both the widgets and the
 * server object inherited from JobTest: buying a listed avatar, uploading one from a PNG file, the
 * top-player rankings, the side banners and events, feedback, and private mail. Each test finds
 * widgets by name, text or type, clicks or types into them, and waits for the screen to show the
 * effect before taking the next step or asserting. Server fields are also set directly, and the
 * avatar upload test does this under the server's lock before calling balanceChanged.
 */
package com.tellelor.game.place;

import static com.tellelor.game.place.ProfileJobTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ClipGroup;
import com.tellelor.game.ui.SideBanner;
import com.tellelor.stub.Account;
import com.tellelor.stub.Mails;

import java.io.File;
import java.net.URL;

import org.junit.Test;

public class ServicesJobTest extends JobTest {
	@Test
	public void buysAnAvatarFromTheList() throws Exception {
		as("ava");
		profile();
		// Only a button named cplayerAvatar whose third ancestor is a CPlayerProfilePanel matches;
		// the two null checks stop the getParent chain before it can throw.
		click(await(Button.class, b -> "cplayerAvatar".equals(b.getName()) && b.getParent() != null
				&& b.getParent().getParent() != null && b.getParent().getParent().getParent() instanceof CPlayerProfilePanel));
		BuyAvatarDialog dialog = await(BuyAvatarDialog.class, d -> true);
		// The grid is the actor of the ScrollPane that is the content table's first child; these
		// casts throw if that layout changes.
		Table grid = gl(() -> (Table) ((ScrollPane) ((Table) dialog.getContentTable()).getChildren().get(0)).getActor());
		// The list arrives in pages: 18 cells at first, and scrolling down loads the next page for
		// 30 in all.
		waitFor("the first page", () -> grid.getChildren().size == 18);
		scrollDown(grid.getChildren().get(0));
		waitFor("the second page", () -> grid.getChildren().size == 30);
		// The third cell (index 2) is avatar 3, which costs 400 of the 100000 starting chips, as
		// the next two waits check.
		click(gl(() -> grid.getChildren().get(2)));
		waitFor("the avatar", () -> GU.getCPlayer().getAvatarId() == 3);
		waitFor("the balance", () -> GU.getCPlayer().getChipBalance() == 100000 - 400);
		assertEquals(3, server.accounts.find("ava").avatarId);
		// The balance button shows the chips with thousands separators: 99600 reads "99,600".
		assertEquals("99,600", gl(() -> ((TextButton) find(Button.class, b -> "cplayerChipBalance".equals(b.getName()))).getText().toString()));
		gl(() -> CPlayerProfileTabbedDialog.instance.remove());
	}

	@Test
	public void uploadsAnAvatarFromAFile() throws Exception {
		as("uma");
		Account a = player("uma");
		// The balance is set while holding the server's lock, and balanceChanged tells the client,
		// which the wait then confirms at 100.
		synchronized (server) {
			a.chip = 100;
			server.chat.balanceChanged(a);
		}
		waitFor("the low balance", () -> GU.getCPlayer().getChipBalance() == 100);
		uploadFromTheAvatarList();
		// With only 100 chips the upload is refused before any file is asked for.
		awaitLabel(GU.getString("CHANGE_AVATAR.BALANCE_NOT_ENOUGH"));
		click(topButton(GU.getString("OK")));
		synchronized (server) {
			a.chip = 1000;
			server.chat.balanceChanged(a);
		}
		waitFor("the balance", () -> GU.getCPlayer().getChipBalance() == 1000);
		// A 200x150 PNG of one colour is written to a temporary file for the upload prompt to
		// read; the lambda returns null because no value is needed.
		File file = File.createTempFile("avatar", ".png");
		gl(() -> {
			Pixmap p = new Pixmap(200, 150, Pixmap.Format.RGBA8888);
			p.setColor(0, 0.5f, 1, 1);
			p.fill();
			PixmapIO.writePNG(Gdx.files.absolute(file.getPath()), p);
			p.dispose();
			return null;
		});
		uploadFromTheAvatarList();
		click(awaitButton(GU.getString("YES")));
		AppDialog prompt = await(AppDialog.class, d -> d.getTitleLabel().getText().toString().equals(GU.getString("CHANGE_AVATAR.UPLOAD_TITLE")));
		VisTextField path = gl(() -> {
			VisTextField[] field = new VisTextField[1];
			// The visitor keeps the last VisTextField in the prompt; a one-element array holds it
			// because a lambda cannot assign a local variable.
			each(prompt, f -> field[0] = f instanceof VisTextField ? (VisTextField) f : field[0]);
			return field[0];
		});
		type(path, file.getPath());
		click(topButton(GU.getString("OK")));
		// Uploaded avatars get ids of 1000 or more, which separates them from listed ones such as
		// 3.
		waitFor("the uploaded avatar", () -> GU.getCPlayer().getAvatarId() >= 1000);
		// The upload costs 250 chips: 1000 before, 750 after.
		assertEquals(750, server.accounts.find("uma").chip);
		byte[] png = new URL(GU.imageUrl + "/avatar/" + GU.getCPlayer().getAvatarId() + ".png").openStream().readAllBytes();
		Pixmap served = new Pixmap(png, 0, png.length);
		// The served image is 96 pixels wide although the file was 200, so the server resized it.
		assertEquals(96, served.getWidth());
	}

	/**
	 * Opens the profile only if no tabbed dialog is open, so it works both from the lobby and with
	 * the dialog still open after a refusal.
	 */
	private static void uploadFromTheAvatarList() throws Exception {
		if (CPlayerProfileTabbedDialog.instance == null) profile();
		click(await(Button.class, b -> "cplayerAvatar".equals(b.getName()) && b.isDescendantOf(CPlayerProfileTabbedDialog.instance)));
		click(awaitButton(GU.getString("CHANGE_AVATAR.UPLOAD_TITLE")));
	}

	@Test
	public void showsTheTopPlayers() throws Exception {
		// The rankings are seeded before login: rich1 leads both chips and VIP points, and tom has
		// 500 VIP points.
		player("rich1").chip = 5000000;
		player("rich1").vipPoint = 3000;
		player("rich2").chip = 3000000;
		as("tom");
		player("tom").vipPoint = 500;
		click(footer("TOP_PLAYER"));
		Label first = awaitLabel("Fullrich1");
		Label second = awaitLabel("Fullrich2");
		// A lower z-index means the label was added earlier, so rich1 is listed before rich2.
		assertTrue(gl(() -> first.getZIndex() < second.getZIndex()));
		awaitLabel("5,000,000");
		click(awaitButton(GU.getString("TOP_PLAYER.TOP_VIP")));
		Label rich = awaitLabel("3000"), tom = awaitLabel("500");
		assertTrue(gl(() -> rich.getZIndex() < tom.getZIndex()));
		click(awaitButton(GU.getString("TOP_PLAYER.TOP_VIP.1.2")));
		waitFor("last week's empty list", () -> find(Label.class, l -> l.getText().toString().equals("3000")) == null);
		// Opened again, the list is last week's, whose button is checked.
		gl(() -> find(TopPlayerTabbedDialog.class, d -> true).remove());
		click(footer("TOP_PLAYER"));
		awaitLabel("Fullrich1");
		click(awaitButton(GU.getString("TOP_PLAYER.TOP_VIP")));
		// Waiting for this header first makes sure the VIP tab is drawn, so the assertNull below
		// cannot pass on a list that has not loaded yet.
		awaitLabel("VIP points");
		assertNull(gl(() -> find(Label.class, l -> l.getText().toString().equals("3000"))));
	}

	@Test
	public void showsTheEventsOfTheSideBanners() throws Exception {
		as("eve");
		ClipGroup banners = await(ClipGroup.class, g -> g.getChildren().size > 0);
		// A banner stays 5 s between its slides; it is touched while it has a second of that left.
		waitFor("a banner at rest", () -> {
			// peek gives the last child, the banner on top.
			Actor banner = banners.getChildren().peek();
			if (banner.getActions().isEmpty()) return false;
			// The banner's first action is taken to be a SequenceAction; a DelayAction that has
			// run between 0 and 4 of its 5 seconds leaves more than one second for the click.
			for (Action a : ((SequenceAction) banner.getActions().first()).getActions()) {
				if (a instanceof DelayAction && ((DelayAction) a).getTime() > 0 && ((DelayAction) a).getTime() < 4) return true;
			}
			return false;
		});
		Actor shown = gl(() -> banners.getChildren().peek());
		SideBanner banner = gl(() -> {
			// The shown actor is matched to its SideBanner to learn the content the dialog must
			// show; the cast assumes the lobby is the current place.
			for (SideBanner b : ((LobbyImpl) GU.currentPlace).sideBanners) if (b.actor == shown) return b;
			return null;
		});
		click(shown);
		EventDialog dialog = await(EventDialog.class, d -> true);
		awaitLabel(banner.content);
		gl(dialog::remove);
		click(footer("EVENT"));
		click(awaitLabel("VIP week"));
		awaitLabel("The players with the most VIP points this week top the VIP ranking.");
		click(awaitButton("Feedback"));
		await(FeedbackDialog.class, d -> true);
		// Opening feedback from an event closes the events dialog.
		waitFor("the events to close", () -> find(EventDialog.class, d -> true) == null);
		gl(() -> find(FeedbackDialog.class, d -> true).remove());
	}

	@Test
	public void sendsFeedback() throws Exception {
		as("fred");
		click(footer("FEEDBACK"));
		// OK on an empty field brings an alert, and the next OK dismisses it.
		click(topButton(GU.getString("OK")));
		awaitLabel("Please write your feedback first");
		click(topButton(GU.getString("OK")));
		type(awaitField("FEEDBACK.INPUT"), "More tables please");
		click(topButton(GU.getString("OK")));
		awaitLabel(GU.getString("FEEDBACK.SUCCESS"));
		// The server stores feedback as "nick: text".
		assertTrue(server.profiles.feedbacks.contains("fred: More tables please"));
		click(topButton(GU.getString("OK")));
	}

	@Test
	public void readsAndAnswersAPrivateMessage() throws Exception {
		as("mia");
		Account max = player("max"), mia = player("mia");
		server.mails.send(max, mia, "Hello Mia");
		Label badge = await(Label.class, l -> "cplayerMailUnreadCount".equals(l.getName()) && l.getText().toString().equals("1"));
		click(footer("IM"));
		// The conversation button shows the sender and its unread count.
		click(awaitButton("max (1)"));
		await(Label.class, l -> l.getText().toString().endsWith("max: Hello Mia"));
		// Reading the message hides the unread badge.
		waitFor("the badge to go", () -> !badge.isVisible());
		type(awaitField("IM.MESSAGE"), "Hi Max");
		click(topButton(GU.getString("SEND")));
		await(Label.class, l -> l.getText().toString().endsWith("mia: Hi Max"));
		// The reply must be the newest mail, from mia to max.
		Mails.Mail last = server.mails.mails.get(server.mails.mails.size() - 1);
		assertTrue(last.from == mia.id && last.to == max.id && last.text.equals("Hi Max"));
	}
}
