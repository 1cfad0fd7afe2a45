package com.tellelor.stub;

/**
 * Recharge, withdraw and transfer commands; payment always ends unpaid of the stand-in server.
 */
public class Money {
	private final StandInServer server;

	Money(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
	}
}
