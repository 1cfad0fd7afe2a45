package com.tellelor.stub;

/**
 * Chat and the remaining pushes of the stand-in server.
 */
public class Chat {
	private final StandInServer server;

	Chat(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
	}
}
