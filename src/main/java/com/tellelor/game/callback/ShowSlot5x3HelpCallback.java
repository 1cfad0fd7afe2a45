/*
 * Puts the panel's own help content in a 1040x520 scroll pane, lets the panel style the popup, and
 * then shows it.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.core.slot.SlotPanel5x3;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * The payout groups of a 5x3 slot, in the slot's own popup look.
 */
public class ShowSlot5x3HelpCallback implements Callback {
    private final SlotPanel5x3 panel;

    public ShowSlot5x3HelpCallback(SlotPanel5x3 panel) {
        this.panel = panel;
    }

    @Override
    public void call() throws Exception {
        AppDialog dialog = new AppDialog(GU.getString("INSTRUCTION"), true) {
            @Override
            protected void createUI(Table content) {
                Table help = new VisTable();
                // The panel fills this table itself, so each SlotPanel5x3 provides its own help
                // layout.
                panel.createHelpPanel(help);
                content.add(new VisScrollPane(help)).size(1040, 520);
            }
        };
        // The popup styling is applied before showDialog, so it is in place when the dialog
        // appears.
        panel.formatPopupDialog(dialog);
        GU.showDialog(dialog);
    }
}
