/*
 * Opens a dialog that lists scratch cards fetched from the server in a three-column remote grid.
 * The request carries the quantity, and the TRANS_ID column is drawn as a highlighted heading. The
 * panel is created with the dialog but is filled only when createUI adds it and calls loadData. A
 * load failure goes to GU.handleException and does not reach the caller.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.RemoteDataGridPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class ListScratchCardCallback implements Callback {
	private String caption;
	private byte quantity;

	public ListScratchCardCallback(String caption, byte quantity) {
		this.caption = caption;
		this.quantity = quantity;
	}

	@Override
	public void call() throws Exception {
		// A null or empty caption falls back to the localized LIST_SCRATCH_CARD string.
		String caption = this.caption != null && !this.caption.isEmpty() ? this.caption : GU.getString("LIST_SCRATCH_CARD");
		GU.showDialog(new AppDialog(caption, true) {
			RemoteDataGridPanel panel = new RemoteDataGridPanel(new VisTable(), "LIST_SCRATCH_CARD", 3) {
				@Override
				protected void fillRequestParameter(OutboundMessage request) throws Exception {
					// The byte quantity is widened and written as a short, so the server reads two
					// bytes for it.
					request.writeShort(quantity);
				}

				@Override
				protected Cell addDataAttr(Table row, Object[] data, int i, int dataLength) {
					Cell c = super.addDataAttr(row, data, i, dataLength);
					// A result with a single record gets 24 px of bottom padding under its cell.
					if (dataLength == 1) {
						c.padBottom(24);
					}
					return c;
				}

				@Override
				protected Cell addItemAttr(Table row, RemoteDataPanel.Column col, String key, String value) {
					if (col.code.equals("TRANS_ID")) {
						// The transaction id becomes a full-width label that uses libGDX color
						// markup, "#" plus the value in yellow, and row.row() ends the row so the
						// remaining attributes start below it.
						Cell c = row.add(new VisLabel("[#ffcc00]#" + value + "[]", "m-large")).growX();
						row.row();
						return c;
					}
					return super.addItemAttr(row, col, key, value);
				}
			};

			@Override
			protected void createUI(Table box) {
				box.add(panel).width(1080).height(500);
				try {
					panel.loadData();
				} catch (Exception e) {
					GU.handleException(e);
				}
			}

		});
	}
}
