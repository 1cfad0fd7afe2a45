/*
 * Each call builds a new ListModuleDialog and shows it through GU.showDialog.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.ListModuleDialog;

public class ShowUIExampleCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new ListModuleDialog());
	}
}
