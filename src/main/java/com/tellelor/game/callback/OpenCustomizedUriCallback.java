/*
 * Stores one URI string and passes it to GU.openCustomizedURI when called.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class OpenCustomizedUriCallback implements Callback {
	private final String uri;

	public OpenCustomizedUriCallback(String uri) {
		this.uri = uri;
	}

	@Override
	public void call() throws Exception {
		GU.openCustomizedURI(uri);
	}
}
