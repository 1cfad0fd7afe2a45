/*
 * Checks that the client first shows the login field, and that logging in sets the current player
 * and moves to the lobby.
 */
package com.tellelor.game;

import static org.junit.Assert.*;

import com.tellelor.game.place.LobbyImpl;

import org.junit.Test;

public class StartJobTest extends JobTest {
	@Test
	public void startsAtTheGateAndLogsIn() throws Exception {
		assertNotNull(awaitField("LOGIN_NAME"));
		login("alice", "secret1");
		assertEquals("alice", GU.getCPlayer().getNickName());
		assertTrue(GU.currentPlace instanceof LobbyImpl);
	}
}
