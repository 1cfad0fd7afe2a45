/*
 * Asks the current place to show its menu.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class MenuCallback implements Callback {

	@Override
	public void call() throws Exception {
		GU.currentPlace.showMenu();
	}

}
