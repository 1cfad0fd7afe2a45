package com.tellelor.game.network;

/**
 * Handles the reply to a request. On failure errorCode holds the server's message; returning false
 * leaves the failure to the default treatment.
 */
public interface ResponseHandler {
	boolean handle(InboundMessage in, boolean success, String errorCode) throws Exception;
}
