/*
 * Starts a fresh server and writes a login preferences file before the client starts. The test
 * then checks that the client logs in with the saved name and password without any form input.
 */
package com.tellelor.game.place;

import static org.junit.Assert.*;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.JobTest;
import com.tellelor.stub.StandInServer;
import com.tellelor.util.CryptoImpl;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client starts with the credentials a remembered password login saved. */
public class AutoLoginJobTest extends JobTest {
	@BeforeClass
	public static void startApp() throws Exception {
		server = new StandInServer();
		// This class starts its own server and account instead of logging in through the shared
		// setup.
		server.start(0);
		server.accounts.create("grace", "secret1").profileRefined = true;
		// The login file goes in a temporary directory held in prefsDir, so no earlier run's
		// preferences get in the way.
		prefsDir = java.nio.file.Files.createTempDirectory("prefs").toString();
		Preferences login = new Lwjgl3Preferences(new Lwjgl3FileHandle(new File(prefsDir, "login"), Files.FileType.Absolute));
		// Name and password are stored encrypted with CryptoImpl, the same form the login test
		// decrypts after a remembered login.
		login.putString("nickName", new CryptoImpl().encrypt("grace"));
		login.putString("password", new CryptoImpl().encrypt("secret1"));
		login.putBoolean("rememberMe", true);
		login.putInteger("type", App.LOGIN_TYPE_PASSWORD);
		// flush writes the file to disk before the client starts and reads it.
		login.flush();
		startClient(false);
	}

	@Test
	public void logsInWithTheSavedPasswordAtStart() throws Exception {
		// No login call is made; reaching the lobby can only come from the saved credentials.
		waitFor("the lobby", () -> GU.currentPlace instanceof LobbyImpl);
		assertEquals("grace", GU.getCPlayer().getNickName());
	}
}
