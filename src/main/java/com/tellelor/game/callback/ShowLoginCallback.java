/*
 * Each call builds a new LoginDialog, passing true, and shows it through GU.showDialog.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.LoginDialog;

public class ShowLoginCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new LoginDialog(true));
	}
}
