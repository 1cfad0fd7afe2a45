package com.tellelor.stub;

/**
 * The card tables of the stand-in server.
 */
public class CardTables {
	private final StandInServer server;

	CardTables(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
	}
}
