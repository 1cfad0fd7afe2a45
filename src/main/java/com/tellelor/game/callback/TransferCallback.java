/*
 * Builds a transfer panel, optionally pre-fills its recipient, and shows it in a titled app dialog
 * sized to the standard dialog content area.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.place.TransferPanel;
import com.tellelor.game.ui.AppDialog;

/**
 * Opens the transfer panel with the recipient filled in; the panel needs only the nick name.
 */
public class TransferCallback implements Callback {
	private final String nickName;

	public TransferCallback(Long destinationPlayerId, String nickName) {
		this.nickName = nickName;
	}

	@Override
	public void call() throws Exception {
		final TransferPanel panel = new TransferPanel();
		// A null nick name leaves the recipient unset, so the user enters one.
		if (nickName != null) {
			panel.setRecipient(nickName);
		}
		GU.showDialog(new AppDialog(GU.getString("TRANSFER"), true) {
			@Override
			protected void createUI(Table box) {
				box.add(panel).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
			}
		});
	}
}
