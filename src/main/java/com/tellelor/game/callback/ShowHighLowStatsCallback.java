/*
 * Sends the dialog's upper-case code plus ".GET_STATISTICS", followed by the bet type byte and the
 * currency byte. The reply is read inside the response processor: first a count byte, then, for
 * each session, a transaction code and three bytes that are added into the session total. The loop
 * builds the grid of session cells and fills the two win counters at the same time. The dialog's
 * createUI then puts a summary row built from those counters above the grid.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * The latest sessions of the bet, oldest first: how often each side won, and per session its sum
 * over its side's symbol (a click opens the session's detail).
 */
public class ShowHighLowStatsCallback implements Callback {
    private final HighLowBetDialog dialog;

    public ShowHighLowStatsCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() throws Exception {
        // The type is read once here; the processor uses it to choose the win rule and to build
        // each session's detail callback.
        final byte type = dialog.getType();
        OutboundMessage req = new OutboundMessage(dialog.getUpperCaseCode() + ".GET_STATISTICS");
        req.writeByte(type);
        req.writeByte((byte) dialog.getCurrency());
        GU.send(req, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                final Table sessions = new VisTable();
                int[] wins = new int[2];
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    String transCode = in.readAscii();
                    int sum = in.readByte() + in.readByte() + in.readByte();
                    // For TYPE_HIGH_LOW a sum of 10 or less is LOW, e.g. 3+4+2=9 is LOW and
                    // 4+4+5=13 is HIGH; for any other type an odd sum is LOW, so 9 is LOW and 12
                    // is HIGH.
                    int result = (type == HighLowBetDialog.TYPE_HIGH_LOW ? sum <= 10 : sum % 2 != 0) ? HighLowBetDialog.LOW : HighLowBetDialog.HIGH;
                    // wins has only two slots, so the LOW and HIGH constants must be 0 and 1.
                    wins[result]++;
                    Table cell = new VisTable();
                    cell.add(new VisLabel(String.valueOf(sum), "small")).row();
                    cell.add(new VisImage(dialog.getCode() + "_symbol_" + result));
                    GU.addClickCallback(cell, new ShowHighLowSessionDetailCallback(type, transCode));
                    sessions.add(cell).pad(4);
                    // A new grid row starts after every 20 cells: cells 1 to 20 fill the first row
                    // and cell 21 begins the second.
                    if ((i + 1) % 20 == 0) sessions.row();
                }
                GU.showDialog(new AppDialog(GU.getString("HL_BET.STATS." + type), true) {
                    @Override
                    protected void createUI(Table content) {
                        Table summary = new VisTable();
                        for (int result = 0; result < 2; result++) {
                            summary.add(new VisImage(dialog.getCode() + "_symbol_" + result)).padLeft(24);
                            summary.add(new VisLabel(String.valueOf(wins[result]), "b-small")).padLeft(8);
                        }
                        content.add(summary).row();
                        content.add(sessions).padTop(16);
                    }
                });
            }
        }, true, true);
    }
}
