package com.tellelor.stub;

/**
 * The klaklouk and sesku tables of the stand-in server.
 */
public class DiceTables {
	private final StandInServer server;

	DiceTables(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
	}
}
