package com.tellelor.game.core;

import com.tellelor.game.network.InboundMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The current player's table state as the server sends it: a code ("bet", "turn", ...) and the
 * commands offered in it.
 */
public class State {
	public String code;
	public final List<StateCommand> commands = new ArrayList<>();

	public State(String code) {
		this.code = code;
	}

	/**
	 * Wire form: ascii code, byte count, count × (ascii command code, byte payload (1: the command
	 * carries the table's fillBoardState payload)). An empty code means no state.
	 */
	public static State read(InboundMessage in) throws Exception {
		State state = new State(in.readAscii());
		byte n = in.readByte();
		for (int i = 0; i < n; i++) {
			state.commands.add(new StateCommand(in.readAscii(), in.readByte() == 1));
		}
		return state.code.isEmpty() ? null : state;
	}

	/**
	 * The commands that get a button: those whose code the table lists as visible, in the state's
	 * order. A null list shows every command.
	 */
	public List<StateCommand> getVisibleCommands(String[] visibleCodes) {
		List<StateCommand> list = new ArrayList<>();
		for (StateCommand sc : commands) {
			if (visibleCodes == null) {
				list.add(sc);
				continue;
			}
			for (String code : visibleCodes) {
				if (code.equals(sc.code)) {
					list.add(sc);
					break;
				}
			}
		}
		return list;
	}
}
