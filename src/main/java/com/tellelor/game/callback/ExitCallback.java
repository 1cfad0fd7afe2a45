package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class ExitCallback implements Callback {
	@Override
	public void call() throws Exception {
		// Same as the BACK key when no window is open.
		GU.currentPlace.close(null, false);
	}
}
