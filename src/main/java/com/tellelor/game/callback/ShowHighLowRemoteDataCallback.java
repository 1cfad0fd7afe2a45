/*
 * Shows a server-backed ranked list for a high-low command. The list's request name is "HL_BET."
 * plus the command, and the dialog title key adds the bet type to that name. The list panel is
 * built first, then asked to load its data, then wrapped in a RemoteDataDialog. Its index column
 * is overridden to draw rank images for the top three rows and plain numbers below them.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.ui.RemoteDataDialog;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowHighLowRemoteDataCallback implements Callback {
    private final HighLowBetDialog dialog;
    private final String command;

    public ShowHighLowRemoteDataCallback(HighLowBetDialog dialog, String command) {
        this.dialog = dialog;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        final RemoteDataPanel remoteData = new RemoteDataListPanel(new VisTable(), "HL_BET." + command) {
            @Override
            protected void fillRequestParameter(OutboundMessage msg) throws Exception {
                // The type byte and a fixed 0 byte are written before whatever the base class
                // adds, so they lead the request payload.
                msg.writeByte(dialog.getType());
                msg.writeByte((byte) 0);
                super.fillRequestParameter(msg);
            }

            @Override
            protected void addIndexCell(Object[] rowData, int rowIndex) {
                Label.LabelStyle labelStyle = getCellLabelStyle(rowData, rowIndex, null, -1);
                // Row indices start at zero. Rows 0 to 2 show images rank_1 to rank_3 on the
                // style's background, and later rows show their one-based position, so index 3
                // shows 4.
                if (rowIndex < 3) {
                    Table cell = new VisTable();
                    cell.background(labelStyle.background);
                    cell.add(new VisImage("rank_" + (rowIndex + 1)));
                    contentTable.add(cell).fill();
                } else {
                    // The label reuses the cell style that the base class supplies for this row,
                    // so numbered rows match the look of the data cells.
                    VisLabel label = new VisLabel(String.valueOf(rowIndex + 1), labelStyle);
                    label.setAlignment(Align.center);
                    contentTable.add(label).fill();
                }
            }
        };
        try {
            // A load failure is reported, but the dialog below still opens with the panel.
            remoteData.loadData();
        } catch (Exception e) {
            GU.handleException(e);
        }
        GU.showDialog(new RemoteDataDialog(GU.getString("HL_BET." + command + "." + dialog.getType()), remoteData));
    }
}
