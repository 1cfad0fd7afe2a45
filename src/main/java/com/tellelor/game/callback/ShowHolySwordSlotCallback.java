package com.tellelor.game.callback;

import com.tellelor.game.place.HolySwordSlotDialog;
import com.tellelor.game.ui.NakedDialog;

public class ShowHolySwordSlotCallback extends ShowSlotGameCallback {
	@Override
	protected void showSlotGame() {
		// One popup at a time: an open one is brought to the front.
		NakedDialog.show(HolySwordSlotDialog.class, new NakedDialog.NakedDialogFactory<HolySwordSlotDialog>() {
			@Override
			public HolySwordSlotDialog create() {
				return new HolySwordSlotDialog();
			}
		});
	}
}
