package com.tellelor.game.core;

/**
 * One action the server offers the current player in a table state, e.g. "FOLD" or "DROP".
 */
public class StateCommand {
	public String code;

	public StateCommand(String code) {
		this.code = code;
	}
}
