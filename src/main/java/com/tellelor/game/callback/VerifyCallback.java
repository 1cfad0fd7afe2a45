package com.tellelor.game.callback;

public class VerifyCallback implements Callback {
	@Override
	public void call() throws Exception {
		// The security tab shows the phone state and its activate button.
		new ShowCPlayerProfileCallback("SECURITY").call();
	}
}
