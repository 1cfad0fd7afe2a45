/*
 * Each call builds a new FeedbackDialog and shows it through GU.showDialog.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.FeedbackDialog;

public class FeedbackCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new FeedbackDialog());
	}
}
