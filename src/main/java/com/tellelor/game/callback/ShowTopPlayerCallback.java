/*
 * Each call shows a new TopPlayerTabbedDialog opened with the TOP_RICH key.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.TopPlayerTabbedDialog;

public class ShowTopPlayerCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new TopPlayerTabbedDialog("TOP_RICH"));
	}
}
