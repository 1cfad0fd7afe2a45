package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.OutboundMessage;

/**
 * Asks the server to remove a player from the table the current player owns.
 */
public class KickCallback implements Callback {
	private final long playerId;

	public KickCallback(long playerId) {
		this.playerId = playerId;
	}

	@Override
	public void call() throws Exception {
		OutboundMessage out = new OutboundMessage("KICK_REQ");
		out.writeLong(playerId);
		GU.send(out, new DefaultResponseHandler(), true, true);
	}
}
