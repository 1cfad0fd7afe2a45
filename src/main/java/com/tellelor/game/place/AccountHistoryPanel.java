/*
 * Shows a remote list of account transactions filtered by a transaction-type select box whose
 * options come from the ACCOUNT_HISTORY.TRANS_TYPE dictionary entry. At construction and on every
 * selection change, search stores the chosen value in transType, resets the list and reloads it.
 * The request builder then reads transType while writing the LIST_TRANS request.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.tellelor.game.ui.SelectBoxItem;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;

public class AccountHistoryPanel extends VisTable {
	private VisSelectBox transTypeField = new VisSelectBox();
	private RemoteDataPanel contentPanel;
	private String transType;

    public AccountHistoryPanel(final int currency) {
		contentPanel = new RemoteDataListPanel(new VisTable(), "LIST_TRANS") {
			@Override
			protected void fillRequestParameter(OutboundMessage request) throws Exception {
				// These fields come before the ones the base list panel appends, and transType is
				// read when the request is built, so search must set it before loadData.
				request.writeLong(-1);
				request.writeAscii(transType);
				request.writeByte((byte) currency);
				super.fillRequestParameter(request);
			}
		};

		applySelectBox(transTypeField, "TRANS_TYPE");

		add(transTypeField).width(300).padBottom(16).row();
		add(contentPanel).grow();

		transTypeField.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				search();
			}
		});

        search();
	}

	private void search() {
		// The selected item's value is stored before reset and load so the next request carries
		// it; load errors go to GU.handleException instead of escaping the change listener.
		transType = ((SelectBoxItem) transTypeField.getSelected()).getValue().toString();
		contentPanel.reset();

		try {
			contentPanel.loadData();
		}
		catch (Exception ex) {
			GU.handleException(ex);
		}
	}

	private void applySelectBox(VisSelectBox box, String property) {
		UI.applySelectBox(box, GU.getApp().dic.getChild("ACCOUNT_HISTORY." + property));
	}
}
