/*
 * Drives app jobs end to end on the real desktop client. The class setup wraps Gdx.net so that
 * openURI only records the link in the opened list, then logs in one account. Server pushes and
 * direct calls on the render thread then trigger a navigation confirm, links, a crash report, a
 * guide, a screen share and an asset update. NAME_ASCENDING puts updatedAssetsAreStoredAndReloaded
 * last, because it reloads the app.
 */
package com.tellelor.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.tellelor.game.callback.ShowGuideCallback;
import com.tellelor.game.place.Place;
import com.tellelor.stub.Account;
import com.tellelor.stub.StandInServer;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The remaining app jobs: links the server sends (browser links are recorded, not opened), the
 * guide, the crash report, sharing the screen and an asset update (last: it reloads the app).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppJobTest extends JobTest {
	static Account me;
	/**
	 * Vector, because the render thread adds to it while the test thread polls it.
	 */
	static final List<String> opened = new Vector<>();

	@BeforeClass
	public static void logIn() throws Exception {
		final Net net = Gdx.net;
		// Every Net call except openURI goes on to the real Net; openURI records the link and
		// reports success.
		Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
			if(!method.getName().equals("openURI")) return method.invoke(net, args);
			opened.add((String) args[0]);
			return true;
		});
		me = server.accounts.create("linker", "secret1");
		me.profileRefined = true;
		login("linker", "secret1");
	}

	@Test
	public void confirmNavigateOpensOnYes() throws Exception {
		// The dialog appears only because of this push; pressing YES should then open the Android
		// install link.
		server.later(0, () -> server.chat.confirmNavigate(me, "vh://installAndroid", "Get the app for Android?"));
		awaitLabel("Get the app for Android?");
		PushJobTest.press("YES");
		waitFor("the link", () -> opened.contains("http://127.0.0.1/install/android"));
	}

	@Test
	public void crashIsReportedToTheServer() throws Exception {
		gl(() -> {
			// Runs on the render thread like a real uncaught error; the dialog it brings up is
			// closed with OK.
			app.handleException(new IllegalStateException("Broken on purpose"));
			return null;
		});
		PushJobTest.press("OK");
		// The report must carry both the player's nickname and the exception message.
		waitFor("the report", () -> server.crashReports.stream().anyMatch(r -> r.contains("NickName: linker") && r.contains("Broken on purpose")));
	}

	@Test
	public void guideIsShown() throws Exception {
		gl(() -> {
			new ShowGuideCallback("MiniPoker").call();
			return null;
		});
		awaitLabel(new com.tellelor.dic.Dic(new java.io.StringReader(StandInServer.resource("stub/guides.txt"))).getString("MiniPoker"));
	}

	@Test
	public void navigateOpensInstallAndFanPageLinks() throws Exception {
		server.later(0, () -> {
			for(String uri : new String[] {"vh://installDesktop", "vh://installIOS", "vh://openFbFanPage", "http://127.0.0.1/news"}) server.chat.navigate(me, uri);
		});
		List<String> links = Arrays.asList("http://127.0.0.1/install/desktop", "http://127.0.0.1/install/ios", "http://127.0.0.1/fanpage", "http://127.0.0.1/news");
		waitFor("the links", () -> opened.containsAll(links));
	}

	@Test
	public void screenIsSharedAsPng() throws Exception {
		FileHandle shared = Gdx.files.local("shared.png");
		// Deletes any leftover picture first, so only a new share can satisfy the wait.
		shared.delete();
		gl(() -> {
			app.shareScreen();
			return null;
		});
		waitFor("the shared picture", shared::exists);
		try {
			// Bytes 1 to 3 of a PNG file spell "PNG", following the file format's signature.
			assertEquals("PNG", new String(shared.readBytes(), 1, 3, "ASCII"));
		}
		finally {
			shared.delete();
		}
	}

	@Test
	public void updatedAssetsAreStoredAndReloaded() throws Exception {
		// The place before the update; a different place with its ui built shows that the reload
		// happened.
		Place place = gl(() -> GU.currentPlace);
		String entry = "sound/beep.mp3", url = "http://127.0.0.1:" + server.getPort() + "/assets.zip?entries=" + entry;
		// The updated entry is stored under tmp, named by the MD5 of its path plus ".local".
		FileHandle local = Gdx.files.local("tmp/" + GU.getCrypto().md5(entry) + ".local");
		server.later(0, () -> server.chat.navigate(me, "vh://updateLocalAsset/" + url));
		try {
			waitFor("the app reloaded", () -> GU.currentPlace != null && GU.currentPlace != place && GU.currentPlace.ui != null);
			assertArrayEquals(Gdx.files.internal(entry).readBytes(), local.readBytes());
		}
		finally {
			local.delete();
			// Also removes the tmp directory that the update created.
			local.parent().delete();
		}
	}
}
