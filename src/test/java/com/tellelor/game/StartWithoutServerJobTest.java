package com.tellelor.game;

import static org.junit.Assert.*;

import com.tellelor.game.place.Gate;
import com.tellelor.stub.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartWithoutServerJobTest extends JobTest {
	/** Hides JobTest's start: the server's port is taken, then the server stops before the client starts. */
	@BeforeClass
	public static void startApp() throws Exception {
		server = new StandInServer();
		server.start(0);
		server.stop();
		startClient(false);
	}

	@Test
	public void noDomainAnswersAndTheGateStillOpens() throws Exception {
		assertNotNull(awaitField("LOGIN_NAME"));
		assertTrue(GU.currentPlace instanceof Gate);
		assertNull(GU.getApp().getServerDomain());
	}
}
