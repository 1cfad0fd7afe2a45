/*
 * Shows the registration dialog, passing true and null to its constructor.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.RegisterDialog;

public class RegisterCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new RegisterDialog(true, null));
	}
}
