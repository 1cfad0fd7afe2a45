/*
 * Stores a player id and, when called, asks the app to send that player an invitation.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class InviteCallback implements Callback {
	private final long playerId;

	public InviteCallback(long playerId) {
		this.playerId = playerId;
	}

	@Override
	public void call() throws Exception {
		GU.getApp().sendInvitation(playerId);
	}
}
