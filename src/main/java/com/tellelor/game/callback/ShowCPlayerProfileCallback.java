/*
 * Opens the profile tabbed dialog through its static show method, passing the tab name fixed at
 * construction.
 */
package com.tellelor.game.callback;

import com.tellelor.game.place.CPlayerProfileTabbedDialog;

public class ShowCPlayerProfileCallback implements Callback {
	private final String tabName;
	public ShowCPlayerProfileCallback(String tabName) {
		this.tabName = tabName;
	}

	@Override
	public void call() throws Exception {
		CPlayerProfileTabbedDialog.show(tabName);
	}
}
