package com.tellelor.stub;

/**
 * Zones, rooms and tables: seats, states, turns and matches of the stand-in server.
 */
public class Tables {
	private final StandInServer server;

	Tables(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
	}
}
