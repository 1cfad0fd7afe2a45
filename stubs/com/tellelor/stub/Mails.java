package com.tellelor.stub;

/**
 * Private messages (PM.*) of the stand-in server.
 */
public class Mails {
	private final StandInServer server;

	Mails(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
	}
}
