package com.tellelor.util;

import com.badlogic.gdx.graphics.Pixmap;
import com.tellelor.game.callback.ArgCallback;

/** Decodes image bytes through the platform's parser; the callback owns the Pixmap. */
public class PixmapParser {
	public interface IPixmapParser {
		void parse(byte[] data, ArgCallback<Pixmap> callback);
	}

	private static IPixmapParser instance;

	public static void setInstance(IPixmapParser parser) {
		instance = parser;
	}

	public static void parse(byte[] data, ArgCallback<Pixmap> callback) {
		instance.parse(data, callback);
	}
}
