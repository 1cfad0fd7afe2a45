/*
 * Shows a fixed-size dialog of ranking tabs. A rich-player list loads at once, and a VIP tab nests
 * four sub-tabs, each a TopVipPanel. Ranked lists show image badges for the top three rows and
 * plain numbers below them. Tab names map to panels in createTabPanel.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.TabbedDialog;
import com.tellelor.game.ui.TabbedPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class TopPlayerTabbedDialog extends TabbedDialog {
	private String activeTabName;

	public TopPlayerTabbedDialog(String activeTabName) {
		this.activeTabName = activeTabName;
	}

	@Override
	protected void createUI(Table contentTable) {
		// The content area is fixed at 1040x520, so the tab panels are laid out inside that size.
		contentCell = contentTable.add().size(1040f, 520f);
		showPanel(new TopPlayerTabbedPanel(activeTabName));
	}

	static class TopPlayerTabbedPanel extends TabbedPanel {
		private TopPlayerTabbedPanel(String activeTabName) {
			super("TOP_PLAYER", activeTabName, "NULL");
		}

		@Override
		public Actor createTabPanel(final String tabName) {
			switch (tabName) {
			// Every tab name except TOP_VIP, including TOP_RICH, lands here; Java matches case
			// labels regardless of their order in the switch.
			default:
				RemoteDataListPanel dataListPanel = new RemoteDataListPanel(new VisTable(), "TOP_RICH_PLAYER") {
					@Override
					protected void fillRequestParameter(OutboundMessage om) throws Exception {
						// A leading 0 byte goes before the base class's request parameters.
						om.writeByte((byte) 0);
						super.fillRequestParameter(om);
					}

					@Override
					protected void addIndexCell(Object[] row, int r) {
						Label.LabelStyle labelStyle = getCellLabelStyle(row, r, null, -1);
						// The row index is zero-based: rows 0 to 2 get images rank_1 to rank_3 on
						// the row's background, and row 3 shows the label "4".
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
				// A load failure is passed to GU.handleException and the empty panel is still
				// returned, so the tab opens either way.
				try {
					dataListPanel.loadData();
				} catch (Exception e) {
					GU.handleException(e);
				}
				return dataListPanel;
			case "TOP_VIP":
				return new TabbedPanel("TOP_PLAYER.TOP_VIP", null, "WEEK") {
					@Override
					public Actor createTabPanel(String tabName) throws Exception {
						// Sub-tab names "1" to "4" are parsed into the period-type byte that
						// TopVipPanel sends and uses to find its period list.
						return new TopVipPanel(Byte.valueOf(tabName));
					}

					@Override
					public String[] getTabNames() {
						return new String[] { "1", "2", "3", "4" };
					}
				};
			}
		}

		@Override
		public String[] getTabNames() {
			return new String[] { "TOP_RICH", "TOP_VIP" };
		}

		@Override
		public boolean showExclusiveInTabbedDialog() {
			return true;
		}
	}
}
