/*
 * Shows how to get an OTP through Telegram: wrapped guide text in an 800x400 scroll pane above a
 * register button. The button runs RegisterTelegramCallback to open the bot link. All texts come
 * from keys under the GUIDE_GET_OTP_VIA_TELEGRAM prefix.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowGuideOtpViaTelegramCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new AppDialog(GU.getString("GUIDE_GET_OTP_VIA_TELEGRAM"), true) {
			@Override
			protected void createUI(Table box) {
				VisLabel contentLabel = new VisLabel();
				contentLabel.setWrap(true);
				// The qualified this makes the anonymous dialog use the outer class's prefixed
				// lookup.
				contentLabel.setText(ShowGuideOtpViaTelegramCallback.this.getString("GUIDE"));
				box.add(new ScrollPane(contentLabel)).size(800, 400).row();
				box.add(UI.createTextButton(ShowGuideOtpViaTelegramCallback.this.getString("REGISTER"), "btn_positive", new RegisterTelegramCallback())).row();
			}
		});
	}

	/**
	 * Prefixes the key, e.g. "GUIDE" becomes "GUIDE_GET_OTP_VIA_TELEGRAM.GUIDE".
	 */
	private String getString(String key) {
		return GU.getString("GUIDE_GET_OTP_VIA_TELEGRAM." + key);
	}
}
