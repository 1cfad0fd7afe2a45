/*
 * Shows the leaderboard of longest high-low chains for one game type, currency, result and period
 * type, plus the asking player's current chain. The constructor builds a column of period tabs
 * from dictionary nodes, picks the starting period from the saved preference, asks the server for
 * the current chain, and loads the first list page. The tabs and the list share the mutable period
 * field: the list writes it into every request, and a tab click changes it, saves it and reloads
 * the list.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.dic.DicNode;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class HighLowTopChainPanel extends VisTable {
	private final byte gameType;
	private final byte currency;
	private final byte result;
	private final byte periodType;
	
	/**
	 * Overwritten in the constructor by the checked tab, and after that by each tab click.
	 */
	private byte period=0;
	
	private RemoteDataListPanel dataListPanel=new RemoteDataListPanel(new VisTable(), "HL_BET.TOP_CHAIN") {
		// These writes set the request's byte layout, so their order must stay as shown, with the
		// base parameters written last.
		protected void fillRequestParameter(OutboundMessage request) throws Exception {
			request.writeByte(gameType);
			request.writeByte(currency);
			request.writeByte(result);
			request.writeByte(periodType);
			request.writeByte(period);
			super.fillRequestParameter(request);
		}
		protected com.badlogic.gdx.scenes.scene2d.ui.Cell addDataCell(Object[] row, int rowNo, int colNo, com.tellelor.game.ui.RemoteDataPanel.Column col, String value, int align) {
			if (colNo==0) {
				// Column 0 holds the rank; a value below 3 (ranks 0, 1 and 2) is drawn as the
				// image "rank_"+value on the row's background instead of as text.
				Label.LabelStyle style=getCellLabelStyle(row, rowNo, null, -1);
				// the first three ranks are shown as images
				if (StringUtil.parseInt(value)<3) {
					Table table=new VisTable().background(style.background);
					table.add(new VisImage("rank_"+value));
					com.badlogic.gdx.scenes.scene2d.ui.Cell cell=contentTable.add(table);
					formatCell(cell, colNo, col);
					return cell;
				}
			}
			// highlight the row of the current player
			Object name=row[1];
			// Column 1 holds the player name; a null name never equals the full name, so that row
			// takes the default path.
			if (GU.getCPlayer().getFullName().equals(name)) {
				// The style is copied so that changing the font and colour does not alter the
				// style shared with other cells; 0xffff00ff is opaque yellow in RGBA8888.
				Label.LabelStyle style=new Label.LabelStyle(getCellLabelStyle(row, rowNo, col, colNo));
				style.font=GU.getFont("large");
				style.fontColor=new Color(0xffff00ff);
				VisLabel label=new VisLabel(value, style);
				label.setAlignment(align);
				com.badlogic.gdx.scenes.scene2d.ui.Cell cell=this.contentTable.add(label);
				formatCell(cell, colNo, col);
				return cell;
			}
			return super.addDataCell(row, rowNo, colNo, col, value, align);
		}
	};
	
	public HighLowTopChainPanel(byte gameType, byte currency, byte result, byte periodType) throws Exception {
		this.gameType=gameType;
		this.currency=currency;
		this.result=result;
		this.periodType=periodType;
		String periodSetting=App.getPref("HL_BET.TOP_CHAIN", "period");
		ButtonGroup buttonGroup=new ButtonGroup();
		Table periodTable=new VisTable();
		periodTable.defaults().space(8);
		// Negative padding lets the cup image spill past the table edges above and beside it.
		periodTable.add(new VisImage("hl_bet_cup")).padTop(-72).padLeft(-24).padRight(-32).row();
		// Stays empty until the current-chain response arrives and fills it in.
		VisLabel currentChainLabel=new VisLabel("", "m-small");
		currentChainLabel.setAlignment(Align.center);
		currentChainLabel.setWrap(true);
		periodTable.add(currentChainLabel).height(36).fill().row();
		for(DicNode node : ((App)GU.getApp()).dic.getChild("HL_BET.TOP_CHAIN."+periodType).getChildList()) {
			// Each child node name must parse as a byte, or the constructor throws.
			byte period=Byte.valueOf(node.getNodeName());
			String text=node.getValue();
			VisTextButton button=new VisTextButton(text, "btn_tab");
			button.getLabel().setWrap(true);
			GU.addClickCallback(button, new Callback() {
				@Override
				public void call() throws Exception {
					// Clicking the tab that is already active does nothing, so the list is not
					// loaded again.
					if (HighLowTopChainPanel.this.period==period)
						return;
					HighLowTopChainPanel.this.period=period;
					App.savePref("HL_BET.TOP_CHAIN","period", String.valueOf(period));
					dataListPanel.loadData();
				}
			});
			periodTable.add(button).size(200, 65).row();
			buttonGroup.add(button);
			// Adding to the group checks its first button; a saved match checks a later one and
			// unchecks the first. Example: saved "2" with nodes 0, 1, 2 sets period 0, then 2.
			if (periodSetting==null) {
				
			} else if (periodSetting.equals(node.getNodeName())) {
				button.setChecked(true);
			}
			// The checked tab, saved or else the group's first, gives the period of the first load.
			if (button.isChecked()) this.period=period;
		}
		
		this.defaults().space(16);
		this.add(periodTable).bottom();
		this.add(dataListPanel).grow();
		OutboundMessage request=new OutboundMessage("HL_BET.CURRENT_CHAIN");
		request.writeByte(gameType);
		request.writeByte(currency);
		request.writeByte(result);
		GU.send(request, new ResponseProcessor() {
			
			@Override
			public void process(InboundMessage response) throws Exception {
				// The response holds a short chain length, then a long amount; they fill $length$
				// and $value$ in the localized template.
				short chain=response.readShort();
				long amount=response.readLong();
				String text=StringUtil.replaceAll(GU.getString("HL_BET.CURRENT_CHAIN"), "$length$", String.valueOf(chain));
				text=StringUtil.replaceAll(text, "$value$", String.valueOf(StringUtil.formatLongMoney(amount)));
				currentChainLabel.setText(text);
			}
		}, false, true);
		
		dataListPanel.loadData();
	}

}
