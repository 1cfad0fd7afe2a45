package com.tellelor.game.callback;

/**
 * Opens a slot game; each subclass shows its own dialog.
 */
public abstract class ShowSlotGameCallback implements Callback {
	@Override
	public void call() throws Exception {
		showSlotGame();
	}

	protected abstract void showSlotGame();
}
