package com.tellelor.stub;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.FacebookAuthenticator;
import com.tellelor.game.FacebookAuthenticatorCallback;

/**
 * Stand-in for the Facebook sign-in and sharing service, which this project cannot reach. Sign-in
 * hands a token "stub-fb-<user>" that the stand-in server accepts; a shared screenshot is kept in
 * local storage as shared.png.
 */
public class FacebookStandIn implements FacebookAuthenticator {
	public static final String TOKEN_PREFIX = "stub-fb-";

	@Override
	public void login(FacebookAuthenticatorCallback callback) {
		callback.onSuccess(TOKEN_PREFIX + System.getProperty("user.name", "player"));
	}

	@Override
	public void logout() {
	}

	@Override
	public void shareScreenShot(byte[] png) {
		Gdx.files.local("shared.png").writeBytes(png, false);
	}
}
