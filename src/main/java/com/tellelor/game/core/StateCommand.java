package com.tellelor.game.core;

/**
 * One action the server offers the current player in a table state, e.g. "FOLD" or "DROP".
 */
public class StateCommand {
	public String code;
	/** Whether the request carries a payload (fillBoardState), e.g. the raised cards or a raise amount. */
	public boolean payload;

	public StateCommand(String code, boolean payload) {
		this.code = code;
		this.payload = payload;
	}
}
