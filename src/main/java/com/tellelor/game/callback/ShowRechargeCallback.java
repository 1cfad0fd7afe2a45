package com.tellelor.game.callback;

import com.tellelor.game.GU;

/**
 * Opens the Recharge tab of the market config (got at login) alone; the channel codes pick its tabs.
 */
public class ShowRechargeCallback implements Callback {
	private final String[] channelCodes;

	public ShowRechargeCallback(String[] channelCodes) {
		this.channelCodes = channelCodes;
	}

	@Override
	public void call() throws Exception {
		new ShowDynamicDialogCallback(GU.getApp().marketConfig.getChild("Tabs.Recharge"), channelCodes).call();
	}
}
