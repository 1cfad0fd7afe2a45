package com.tellelor.stub;

/**
 * High-low betting sessions, run on a timer of the stand-in server.
 */
public class HighLow {
	private final StandInServer server;

	HighLow(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
	}
}
