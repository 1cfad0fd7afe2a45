package com.tellelor.game.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
	/**
	 * The argument (or the system property "server") is the game server's host:port.
	 */
	public static void main(String[] args) {
		String server = args.length > 0 ? args[0] : System.getProperty("server", "127.0.0.1:8080");
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Casino");
		config.setWindowedMode(1280, 800);
		new Lwjgl3Application(new DesktopApp(server), config);
	}
}
