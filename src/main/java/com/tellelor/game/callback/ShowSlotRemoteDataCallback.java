/*
 * Builds a RemoteDataListPanel for SLOT_GAME plus the command, whose request writes the game code
 * ahead of the list panel's own parameters. It loads that panel and shows it in a RemoteDataDialog
 * titled by the command's string. The static show is also used by callers that have only a code,
 * such as the mini poker callback, which passes no panel.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataDialog;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * A list of one slot game ("LIST_JACKPOT", "LIST_HISTORY", "LIST_TOP_PLAYER"): command
 * "SLOT_GAME.<command>" whose request starts with the game code.
 */
public class ShowSlotRemoteDataCallback implements Callback {
    private final SlotPanel panel;
    private final String command;

    public ShowSlotRemoteDataCallback(SlotPanel panel, String command) {
        this.panel = panel;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        show(panel.getCode(), command, panel);
    }

    /** panel styles the dialog when not null. */
    static void show(final String code, String command, SlotPanel panel) {
        RemoteDataPanel remoteData = new RemoteDataListPanel(new VisTable(), "SLOT_GAME." + command) {
            @Override
            protected void fillRequestParameter(OutboundMessage msg) throws Exception {
                msg.writeAscii(code);
                // The code is written first, so it comes ahead of whatever the parent class writes
                // into the request.
                super.fillRequestParameter(msg);
            }
        };
        try {
            remoteData.loadData();
        } catch (Exception e) {
            GU.handleException(e);
        }
        RemoteDataDialog dialog = new RemoteDataDialog(GU.getString("SLOT_GAME." + command), remoteData);
        if (panel != null) panel.formatPopupDialog(dialog);
        GU.showDialog(dialog);
    }
}
