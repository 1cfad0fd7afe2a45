/*
 * Opens the app's Telegram bot URL with the platform's URI handler, or does nothing when that URL
 * is null.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.App;
import com.tellelor.game.GU;

public class RegisterTelegramCallback implements Callback {
	@Override
	public void call() throws Exception {
		App app = (App)GU.getApp();
		if (app.botTelegramUrl != null) {
			Gdx.net.openURI(app.botTelegramUrl);
		}
	}
}
