/*
 * Tests chat through the real client: in a lobby zone, quick and typed messages, masking of listed
 * words in other players' lines, and table chat that stays at the table. NAME_ASCENDING runs the
 * table test last, because it leaves the zone for a table.
 */
package com.tellelor.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.ZoneImpl;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.TableChatBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chat in a zone of the lobby and at a table: quick messages, typed lines, masked words. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatJobTest extends JobTest {
	/**
	 * Runs after JobTest's own setup, which has started the server and the client at the gate.
	 */
	@BeforeClass
	public static void enterZone() throws Exception {
		server.accounts.create("chatter", "secret1").profileRefined = true;
		login("chatter", "secret1");
		gl(() -> {
			GU.openCustomizedURI("vh://Lobby.klaklouk");
			return null;
		});
		waitFor("the zone", () -> GU.currentPlace instanceof ZoneImpl);
	}

	static VisImageButton button(String drawable) throws Exception {
		// Buttons are told apart only by their up image, compared by identity with the drawable of
		// that name.
		return await(VisImageButton.class, b -> b.getStyle().imageUp == GU.getDrawable(drawable));
	}

	static Label awaitLine(String end) throws Exception {
		// Matches only the end of the line, since the line starts with text before the sender's
		// name.
		return await(Label.class, l -> l.getText().toString().endsWith(end));
	}

	@Test
	public void quickAndTypedMessagesGoToTheZone() throws Exception {
		click(button("ic_quick_chat"));
		click(awaitLabel("Good luck!"));
		awaitLine(" chatter: Good luck!");
		// The input field is the one inside the first visible ChatBox.
		VisTextField input = await(VisTextField.class, f -> f.isDescendantOf(find(ChatBox.class, b -> true)));
		type(input, "see you at the table");
		click(button("ic_send"));
		awaitLine(" chatter: see you at the table");
		// The server log must show the quick message as well as the screen.
		assertTrue(server.chat.log.contains("chatter@2: Good luck!"));
	}

	@Test
	public void blackListedWordsOfOthersAreMasked() throws Exception {
		server.later(0, () -> server.chat.say(server.accounts.create("rival", "x"), (byte) 2, "Badword scammer, scam!"));
		// "Badword" and "scam" become stars of their own length, while "scammer" stays, because a
		// listed word inside a longer word is not masked.
		awaitLine(" rival: ******* scammer, ****!");
	}

	@Test
	public void tableChatStaysAtTheTable() throws Exception {
		click(awaitButton(GU.getString("QUICK_PLAY")));
		waitFor("the table", () -> GU.currentPlace instanceof AbstractGameTable);
		click(button("ic_chat"));
		click(await(Label.class, l -> l.getText().toString().equals("Well played") && l.isDescendantOf(find(TableChatBox.class, b -> true))));
		// Choosing a quick line closes the popup and leaves one unread line, shown only when the
		// chat is opened again.
		waitFor("the popup closed, a line unread", () -> find(AppDialog.class, d -> true) == null && GU.currentPlace.chatUnreadCount == 1);
		assertTrue(server.chat.log.contains("chatter@3: Well played"));
		click(button("ic_chat"));
		awaitLine(" chatter: Well played");
	}
}
