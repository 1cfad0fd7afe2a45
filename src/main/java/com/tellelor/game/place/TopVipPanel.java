/*
 * Shows a VIP ranking for one period type. The left column holds one tab-style button per
 * dictionary entry, and the right side holds a remote list. Each request sends the period type and
 * the chosen period ahead of the base parameters. The starting period comes from a saved
 * preference when it matches an entry. Choosing another period saves it and reloads the list.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.dic.DicNode;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class TopVipPanel extends VisTable {
	private byte period;
	/**
	 * periodType is assigned after this field initializer runs. The request body reads it only
	 * when loadData() is called, and the constructor does that last, once periodType is set.
	 */
	private RemoteDataListPanel dataListPanel = new RemoteDataListPanel(new VisTable(), "TOP_VIP_PLAYER") {
		@Override
		protected void fillRequestParameter(OutboundMessage om) throws Exception {
			om.writeByte(TopVipPanel.this.periodType);
			om.writeByte(TopVipPanel.this.period);
			super.fillRequestParameter(om);
		}

		@Override
		protected void addIndexCell(Object[] row, int r) {
			Label.LabelStyle labelStyle = getCellLabelStyle(row, r, null, -1);
			if (r < 3) {
				Table rankingIndexTable = new VisTable();
				rankingIndexTable.background(labelStyle.background);
				rankingIndexTable.add(new VisImage("rank_" + (r + 1)));
				contentTable.add(rankingIndexTable).fill();
			} else {
				String displayString = String.valueOf(r + 1);
				VisLabel label = new VisLabel(displayString, labelStyle);
				label.setAlignment(Align.center);
				contentTable.add(label).fill();
			}
		}
	};
	public final byte periodType;

	public TopVipPanel(byte periodType) throws Exception {
		this.periodType = periodType;
		// One preference key is shared by all period types, so a value saved under one type
		// selects a button under another only where a node name matches.
		String periodSetting = App.getPref("TOP_VIP_PLAYER", "period");
		ButtonGroup<VisTextButton> periodButtons = new ButtonGroup<>();

		Table periodTable = new VisTable();
		periodTable.defaults().space(16f);

		// The child nodes of "TOP_PLAYER.TOP_VIP.<periodType>" supply the buttons: each node name
		// is parsed as a period byte and its value is the label.
		DicNode periodNode = ((App) GU.getApp()).dic.getChild("TOP_PLAYER.TOP_VIP." + periodType);
		for (DicNode subNode : periodNode.getChildList()) {
			final byte period = Byte.valueOf(subNode.getNodeName());
			final String periodName = subNode.getValue();
			VisTextButton button = new VisTextButton(periodName, "btn_tab");
			button.getLabel().setWrap(true);
			GU.addClickCallback(button, new Callback() {
				@Override
				public void call() throws Exception {
					// Clicking the already-active period does nothing, so the list is not reloaded
					// needlessly.
					if (TopVipPanel.this.period == period) return;
					TopVipPanel.this.period = period;
					// The choice is saved before reloading, so the next panel opens on the same
					// period.
					App.savePref("TOP_VIP_PLAYER", "period", String.valueOf(period));
					dataListPanel.loadData();
				}
			});
			periodTable.add(button).size(200f, 65f).row();
			periodButtons.add(button);

			// Trường hợp có thiết lập cũ
			if (periodSetting != null && periodSetting.equals(subNode.getNodeName())) button.setChecked(true);
			// The checked button, saved or else the group's first, gives the period of the first load.
			if (button.isChecked()) this.period = period;
		}

		defaults().space(16f);
		add(periodTable).bottom();
		add(dataListPanel).grow();
		dataListPanel.loadData();
	}
}
