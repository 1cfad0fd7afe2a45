/*
 * Each call builds a new BuyAvatarDialog and shows it through GU.showDialog.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.BuyAvatarDialog;

public class BuyAvatarCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new BuyAvatarDialog());
	}
}
