package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;

/**
 * Verifies a phone number typed by the player and sends its token with ACTIVATE_PHONE; onDone runs
 * after the server accepts it.
 */
public class ActivatePhoneCallback implements Callback {
	private final Callback onDone;

	public ActivatePhoneCallback(Callback onDone) {
		this.onDone = onDone;
	}

	@Override
	public void call() throws Exception {
		GU.getApp().getPhoneVerifier().verify(GU.getString("CPLAYER_SECURITY.ACTIVATE"), null, new ArgCallback<String>() {
			@Override
			public void call(String token) throws Exception {
				// No token means the verification did not finish.
				if (token == null || token.isEmpty()) {
					return;
				}
				OutboundMessage out = new OutboundMessage("ACTIVATE_PHONE");
				out.writeLongAscii(token);
				GU.send(out, new ResponseProcessor() {
					@Override
					public void process(InboundMessage in) throws Exception {
						GU.getCPlayer().setVerified(true);
						if (onDone != null) {
							onDone.call();
						}
					}
				}, true, true);
			}
		});
	}
}
