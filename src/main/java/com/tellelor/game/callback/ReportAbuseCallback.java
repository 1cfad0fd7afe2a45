/*
 * Reports a player for abuse. The user is prompted for a description of the violation. For
 * non-blank input a REPORT_ABUSE request is sent with the player id, full name and trimmed text. A
 * localized success alert is shown when the server responds.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;

public class ReportAbuseCallback implements Callback {
	private long playerId;
	private String fullName;

	public ReportAbuseCallback(long playerId, String fullName) {
		this.playerId = playerId;
		this.fullName = fullName;
	}

	@Override
	public void call() throws Exception {
		String caption = GU.getString("REPORT_ABUSE.VIOLATION_CONTENT");
		GU.getTextInputHelper().prompt(caption, "", false, new ArgCallback<String>() {
			@Override
			public void call(String content) throws Exception {
				// Null input becomes empty and surrounding whitespace is trimmed, so a blank or
				// space-only entry sends nothing.
				content = StringUtil.nvl(content, "").trim();
				if (content != null && !content.isEmpty()) {
					// The request is built inside the prompt's callback, so send errors are routed
					// to GU.handleException here.
					try {
						OutboundMessage request = new OutboundMessage("REPORT_ABUSE");
						// The write order long, string, string is the field layout the request
						// carries.
						request.writeLong(playerId);
						request.writeString(fullName);
						request.writeString(content);
						GU.send(request, new ResponseProcessor() {
							@Override
							public void process(InboundMessage response) throws Exception {
								GU.alert(GU.getString("REPORT_ABUSE.SUCCESS"), 0);
							}
						}, true, true);
					} catch (Exception e) {
						GU.handleException(e);
					}
				}
			}
		});
	}
}
