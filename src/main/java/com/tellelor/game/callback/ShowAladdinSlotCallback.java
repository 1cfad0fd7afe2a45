/*
 * Supplies the slot step for ShowSlotGameCallback: showSlotGame opens a Slot5x3Dialog whose
 * createSlotPanel returns a new AladdinSlotPanel each time it is called.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.core.slot.Slot5x3Dialog;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.place.AladdinSlotPanel;

public class ShowAladdinSlotCallback extends ShowSlotGameCallback {
	@Override
	protected void showSlotGame() {
		GU.showDialog(new Slot5x3Dialog() {
			@Override
			public SlotPanel createSlotPanel() {
				return new AladdinSlotPanel();
			}
		});
	}
}
