package com.tellelor.game.network;

/**
 * A reply handler that only processes successful replies.
 */
public abstract class ResponseProcessor implements ResponseHandler {
	@Override
	public boolean handle(InboundMessage in, boolean success, String errorCode) throws Exception {
		if(success) process(in);
		return success;
	}

	public abstract void process(InboundMessage in) throws Exception;
}
