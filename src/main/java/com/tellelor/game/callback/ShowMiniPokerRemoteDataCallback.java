/*
 * Opens a SLOT_GAME list for the given command with the mini poker dialog's code, passing no slot
 * panel to style the dialog.
 */
package com.tellelor.game.callback;

import com.tellelor.game.place.MiniPokerDialog;

public class ShowMiniPokerRemoteDataCallback implements Callback {
    private final MiniPokerDialog dialog;
    private final String command;

    public ShowMiniPokerRemoteDataCallback(MiniPokerDialog dialog, String command) {
        this.dialog = dialog;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        ShowSlotRemoteDataCallback.show(dialog.getCode(), command, null);
    }
}
