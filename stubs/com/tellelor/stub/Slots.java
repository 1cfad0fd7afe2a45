package com.tellelor.stub;

/**
 * Slots, mini poker and jackpots of the stand-in server.
 */
public class Slots {
	private final StandInServer server;

	Slots(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
	}
}
