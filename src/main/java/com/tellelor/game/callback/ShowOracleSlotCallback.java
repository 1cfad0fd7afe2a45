/*
 * Shows a Slot5x3Dialog whose createSlotPanel override returns an OracleSlotPanel, so the shared
 * 5x3 dialog hosts this slot.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.core.slot.Slot5x3Dialog;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.place.OracleSlotPanel;

public class ShowOracleSlotCallback extends ShowSlotGameCallback {
	@Override
	protected void showSlotGame() {
		GU.showDialog(new Slot5x3Dialog() {
			@Override
			public SlotPanel createSlotPanel() {
				return new OracleSlotPanel();
			}
		});
	}
}
