package com.tellelor.game;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.desktop.DesktopApp;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.stub.StandInServer;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Runs the real DesktopApp against the stand-in server and acts as a user would: it types into the
 * real fields and touches the real buttons through the stage, on the render thread. Each test class
 * runs in its own JVM, with its own preferences.
 */
public abstract class JobTest {
	protected static StandInServer server;
	protected static DesktopApp app;
	/** The client's preferences directory; a test may fill it before the client starts. */
	protected static String prefsDir;

	@BeforeClass
	public static void startApp() throws Exception {
		server = new StandInServer();
		server.start(0);
		startClient(true);
	}

	/** Starts the client; the server may be down, then the gate is awaited all the same. */
	protected static void startClient(boolean awaitGate) throws Exception {
		final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1280, 800);
		if(prefsDir == null) prefsDir = java.nio.file.Files.createTempDirectory("prefs").toString();
		config.setPreferencesConfig(prefsDir, Files.FileType.Absolute);
		server.chat.dailyGiftAtLogin = false;
		app = new DesktopApp("127.0.0.1:" + server.getPort());
		Thread thread = new Thread(() -> new Lwjgl3Application(app, config), "gdx");
		thread.setDaemon(true);
		thread.start();
		if(awaitGate) waitFor("the gate", () -> GU.currentPlace instanceof Gate);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** Runs code on the render thread and returns its result. */
	protected static <T> T gl(Callable<T> code) throws Exception {
		while(Gdx.app == null) Thread.sleep(50);
		CompletableFuture<T> result = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(code.call());
			}
			catch(Throwable exc) {
				result.completeExceptionally(exc);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while(System.currentTimeMillis() < end) {
			if(Gdx.app != null && gl(condition::getAsBoolean)) return;
			Thread.sleep(100);
		}
		fail("Timed out waiting for " + what + "; the stage holds:\n" + gl(() -> dump(GU.getStage().getRoot(), "")));
	}

	private static String dump(Actor actor, String indent) {
		StringBuilder sb = new StringBuilder(indent).append(actor.getClass().getName());
		if(!actor.isVisible()) sb.append(" (hidden)");
		if(actor instanceof Label) sb.append(" '").append(((Label) actor).getText()).append('\'');
		if(actor instanceof VisTextField) sb.append(" '").append(((VisTextField) actor).getMessageText()).append('\'');
		sb.append('\n');
		if(actor instanceof Group) for(Actor child : ((Group) actor).getChildren()) sb.append(dump(child, indent + " "));
		return sb.toString();
	}

	/** The first visible actor of the type on the stage that matches, or null. */
	protected static <T extends Actor> T find(Class<T> type, Predicate<T> test) {
		Stage stage = GU.getStage();
		return stage == null ? null : find(stage.getRoot(), type, test);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Actor> T find(Actor actor, Class<T> type, Predicate<T> test) {
		if(!actor.isVisible()) return null;
		if(type.isInstance(actor) && test.test((T) actor)) return (T) actor;
		if(actor instanceof Group) {
			for(Actor child : ((Group) actor).getChildren()) {
				T found = find(child, type, test);
				if(found != null) return found;
			}
		}
		return null;
	}

	/** Waits for a visible actor and returns it. */
	protected static <T extends Actor> T await(Class<T> type, Predicate<T> test) throws Exception {
		waitFor("a " + type.getSimpleName(), () -> find(type, test) != null);
		return gl(() -> find(type, test));
	}

	protected static Label awaitLabel(String text) throws Exception {
		return await(Label.class, l -> l.getText().toString().equals(text));
	}

	protected static TextButton awaitButton(String text) throws Exception {
		return await(TextButton.class, b -> b.getText().toString().equalsIgnoreCase(text));
	}

	/** The text field whose hint is the locale string of key. */
	protected static VisTextField awaitField(String key) throws Exception {
		return await(VisTextField.class, f -> GU.getString(key).equals(f.getMessageText()));
	}

	protected static void type(VisTextField field, String text) throws Exception {
		gl(() -> {
			field.setText(text);
			return null;
		});
	}

	/** No dialog fades in or out and no request's progress blocker is up: the stage drops touches meanwhile. */
	protected static void settle() throws Exception {
		waitFor("the stage to settle", () -> find(Window.class, Window::hasActions) == null && GU.getStage().getRoot().findActor("blocker") == null);
	}

	/** Touches the middle of the actor through the stage, as a finger would, once the stage is settled. */
	protected static void click(Actor actor) throws Exception {
		settle();
		gl(() -> {
			Vector2 p = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			Stage stage = GU.getStage();
			stage.touchDown((int) p.x, (int) p.y, 0, 0);
			stage.touchUp((int) p.x, (int) p.y, 0, 0);
			return null;
		});
	}

	/** Presses and releases Escape through the program's input processor, as the window does. */
	protected static void escape() throws Exception {
		settle();
		gl(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE) | Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE));
	}

	/** Logs in from the gate with a new account of the stand-in server and waits for the lobby. */
	protected static void login(String nickName, String password) throws Exception {
		if(server.accounts.find(nickName) == null) server.accounts.create(nickName, password);
		type(awaitField("LOGIN_NAME"), nickName);
		type(awaitField("PASSWORD"), password);
		click(awaitButton(GU.getString("LOGIN")));
		waitFor("the lobby", () -> GU.currentPlace instanceof LobbyImpl);
	}
}
