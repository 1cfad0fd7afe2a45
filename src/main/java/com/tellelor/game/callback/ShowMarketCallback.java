package com.tellelor.game.callback;

import com.tellelor.game.GU;

/**
 * Opens the whole market config got at login.
 */
public class ShowMarketCallback implements Callback {
	private final String[] args;

	public ShowMarketCallback(String[] args) {
		this.args = args;
	}

	@Override
	public void call() throws Exception {
		new ShowDynamicDialogCallback(GU.getApp().marketConfig, args).call();
	}
}
