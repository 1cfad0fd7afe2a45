/*
 * Sends SLOT_GAME.GET_CONFIG for mini_poker, reads only the bet amounts from the reply, and opens
 * a MiniPokerDialog with them through NakedDialog.show.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.MiniPokerDialog;
import com.tellelor.game.ui.NakedDialog;

public class ShowMiniPokerCallback implements Callback {
	@Override
	public void call() throws Exception {
		// The bet amounts head the game's config, which the slots read the same way.
		OutboundMessage req = new OutboundMessage("SLOT_GAME.GET_CONFIG");
		req.writeAscii("mini_poker");
		GU.send(req, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				final int[] betAmountValues = SlotPanel.readBetAmounts(in);
				// The bet amounts are held in a final local, so the factory's create method can
				// pass them to the new MiniPokerDialog whenever show calls it.
				NakedDialog.show(MiniPokerDialog.class, new NakedDialog.NakedDialogFactory<MiniPokerDialog>() {
					@Override
					public MiniPokerDialog create() {
						return new MiniPokerDialog(betAmountValues);
					}
				});
			}
		}, true, true);
	}
}
