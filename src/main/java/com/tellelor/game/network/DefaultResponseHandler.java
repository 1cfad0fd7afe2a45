package com.tellelor.game.network;

/**
 * Ignores the reply; failures get the default treatment.
 */
public class DefaultResponseHandler implements ResponseHandler {
	@Override
	public boolean handle(InboundMessage in, boolean success, String errorCode) {
		return success;
	}
}
