package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.tellelor.game.GU;

/**
 * Logs in by nick name. With rememberMe the credentials are kept (encrypted, so only with a
 * crypto) for the automatic login at the next start. A refused login shows nothing here: the
 * server sends its reason as an ALERT (LOGIN_EX goes without showing errors).
 */
public class LoginCallback implements Callback {
	private final String nickName;
	private final String password;
	private final boolean rememberMe;

	public LoginCallback(String nickName, String password, boolean rememberMe) {
		this.nickName = nickName;
		this.password = password;
		this.rememberMe = rememberMe;
	}

	@Override
	public void call() throws Exception {
		if (rememberMe && GU.getCrypto() != null) {
			Preferences pref = Gdx.app.getPreferences("login");
			pref.putString("nickName", GU.getCrypto().encrypt(nickName));
			pref.putString("password", GU.getCrypto().encrypt(password));
			pref.putBoolean("rememberMe", true);
			pref.flush();
		}
		GU.getApp().loginByNickName(nickName, password, null);
	}
}
