package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;

/**
 * Verifies the current phone first, then the new one the player types, and sends both tokens with
 * CHANGE_PHONE; onDone runs after the server accepts the change.
 */
public class ChangePhoneCallback implements Callback {
	private final Callback onDone;
	private final String currentPhone;

	public ChangePhoneCallback(Callback onDone, String currentPhone) {
		this.onDone = onDone;
		this.currentPhone = currentPhone;
	}

	@Override
	public void call() throws Exception {
		final String title = GU.getString("CPLAYER_SECURITY.CHANGE");
		GU.getApp().getPhoneVerifier().verify(title, currentPhone, new ArgCallback<String>() {
			@Override
			public void call(final String currentToken) throws Exception {
				if (currentToken == null || currentToken.isEmpty()) {
					return;
				}
				// A new verifier, since each one keeps the state of its own dialog.
				GU.getApp().getPhoneVerifier().verify(title, null, new ArgCallback<String>() {
					@Override
					public void call(String newToken) throws Exception {
						if (newToken == null || newToken.isEmpty()) {
							return;
						}
						OutboundMessage out = new OutboundMessage("CHANGE_PHONE");
						out.writeLongAscii(currentToken);
						out.writeLongAscii(newToken);
						GU.send(out, new ResponseProcessor() {
							@Override
							public void process(InboundMessage in) throws Exception {
								if (onDone != null) {
									onDone.call();
								}
							}
						}, true, true);
					}
				});
			}
		});
	}
}
