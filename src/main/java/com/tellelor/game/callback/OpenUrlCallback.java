/*
 * Opens the given URL with the platform's URI handler and does nothing when it is null.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;

public class OpenUrlCallback implements Callback {
	private final String url;

	public OpenUrlCallback(String url) {
		this.url = url;
	}

	@Override
	public void call() throws Exception {
		if (url != null) {
			Gdx.net.openURI(url);
		}
	}
}
