/*
 * Opens a game page. Without login it opens the server HTTP URL plus the path in the platform
 * browser. With login it first asks the server for a token through CREATE_LOGIN_TOKEN. When the
 * reply arrives it opens token_login.jsp in a web view, carrying nick, token and the target path
 * as rd.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringEscapeUtil;

public class OpenGameUrlCallback implements Callback {
	private final String url;
	private final boolean loginRequired;

	public OpenGameUrlCallback(String url, boolean loginRequired) {
		this.url = url;
		this.loginRequired = loginRequired;
	}

	@Override
	public void call() throws Exception {
		openGameUrl(url, loginRequired);
	}

	/**
	 * Static so callers can open a game URL without creating a callback object.
	 */
	public static void openGameUrl(final String url, boolean loginRequired) {
		if (loginRequired) {
			GU.send(new OutboundMessage("CREATE_LOGIN_TOKEN"), new ResponseProcessor() {
				@Override
				public void process(InboundMessage response) throws Exception {
					String token = response.readAscii();
					// All three query values are URL-escaped so nicknames or paths with special
					// characters stay single parameters.
					GU.openWebView(GU.getServerHttpURL() + "/token_login.jsp?nick=" + StringEscapeUtil.escapeUrl(GU.getCPlayer().getNickName()) + "&token=" + StringEscapeUtil.escapeUrl(token) + "&rd=" + StringEscapeUtil.escapeUrl(url));
				}
			}, false, true);
		} else {
			// The path is appended as is, e.g. "/game" gives server URL + "/game", so it must
			// carry its own leading slash.
			Gdx.net.openURI(GU.getServerHttpURL() + url);
		}
	}
}
