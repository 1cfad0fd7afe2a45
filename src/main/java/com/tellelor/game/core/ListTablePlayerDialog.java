/*
 * Only the static show can open this dialog; it takes the current place as the table. createUI
 * reads that table's player map, so the rows are the players seated when the dialog is built.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * The players seated at the current table with their balance in the table's currency; a row opens
 * the player's profile.
 */
public class ListTablePlayerDialog extends AppDialog {
	private final AbstractGameTable<?> table;

	private ListTablePlayerDialog(String title, AbstractGameTable<?> table) {
		super(title, true);
		this.table = table;
	}

	public static void show(String title) {
		// In any other place nothing is shown, so the call does nothing outside a table.
		if (GU.currentPlace instanceof AbstractGameTable) {
			GU.showDialog(new ListTablePlayerDialog(title, (AbstractGameTable<?>) GU.currentPlace));
		}
	}

	@Override
	protected void createUI(Table container) {
		Table list = new VisTable();
		// Rows follow the map's iteration order, which for the table's linked player map is the
		// order the players were first added.
		for (Player p : table.getTablePlayers().values()) {
			Table row = new VisTable();
			row.add(UI.createAvatarImage(p.getAvatarId())).size(48).pad(8);
			row.add(new VisLabel(p.getFullName(), "b-medium")).left().growX();
			row.add(new VisLabel(StringUtil.formatMoney(p.getCurrentCurrencyBalance()), "b-medium", new Color(0xFF9900FF))).padRight(8);
			row.setTouchable(Touchable.enabled);
			// The zone id is passed along, or null when the table has no enclosing zone.
			GU.addClickCallback(row, new ShowProfileCallback(p.getPlayerId(), table.findZone() == null ? null : table.findZone().getId()));
			list.add(row).growX().row();
		}
		container.add(new VisScrollPane(list.top())).size(520, 400);
	}
}
