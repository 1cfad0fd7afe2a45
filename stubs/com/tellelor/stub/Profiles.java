package com.tellelor.stub;

/**
 * Profile, password, safe box, history, avatar, top player, event and feedback commands of the stand-in server.
 */
public class Profiles {
	private final StandInServer server;

	Profiles(StandInServer server) {
		this.server = server;
	}

	void registerCommands() {
	}
}
