package com.tellelor.game.callback;

public class ShowVIPCallback implements Callback {
	@Override
	public void call() throws Exception {
		// The VIP level and progress are shown on the profile tab.
		new ShowCPlayerProfileCallback("PROFILE").call();
	}
}
