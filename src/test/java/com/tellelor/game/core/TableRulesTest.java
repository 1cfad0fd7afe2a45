/*
 * Checks table rules without any UI. It reads a STATE message built in memory and checks which of
 * its commands become buttons, how countdowns format as text, and how seat ids map to display
 * positions around an anchor seat.
 */
package com.tellelor.game.core;

import static org.junit.Assert.*;

import com.tellelor.game.CommandTranslator;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TableRulesTest {
	/**
	 * Builds a STATE message: the state code, a count byte, then each command code followed by a
	 * zero byte, read back through a translator with an empty stream.
	 */
	private static InboundMessage state(String code, String... commands) throws Exception {
		CommandTranslator ct = new CommandTranslator(new ByteArrayInputStream(new byte[0]));
		OutboundMessage out = new OutboundMessage("STATE");
		out.writeAscii(code);
		out.writeByte((byte) commands.length);
		for (String c : commands) {
			out.writeAscii(c);
			out.writeByte((byte) 0);
		}
		return new InboundMessage(out.toByteArray(ct), ct);
	}

	private static List<String> codes(List<StateCommand> commands) {
		List<String> list = new ArrayList<>();
		for (StateCommand sc : commands) list.add(sc.code);
		return list;
	}

	@Test
	public void stateCommandsMapToVisibleButtons() throws Exception {
		State s = State.read(state("turn", "PASS_TURN", "FIRE_CARD", "SORT"));
		assertEquals("turn", s.code);
		// Only the table's visible codes get buttons, in the state's order; null shows all.
		assertEquals(List.of("PASS_TURN", "FIRE_CARD"), codes(s.getVisibleCommands(new String[]{"FIRE_CARD", "PASS_TURN", "GRAB"})));
		assertEquals(List.of("PASS_TURN", "FIRE_CARD", "SORT"), codes(s.getVisibleCommands(null)));
		assertTrue(s.getVisibleCommands(new String[]{"DROP"}).isEmpty());
		// An empty code means no state, and its commands are still consumed.
		assertNull(State.read(state("", "DROP")));
	}

	@Test
	public void countdownText() {
		// The second flag gives mm:ss and the third forces hh:mm:ss, so 125 seconds becomes
		// "02:05" or "00:02:05".
		assertEquals("7", DigitalCountdown.format(7, false, false));
		assertEquals("125", DigitalCountdown.format(125, false, false));
		assertEquals("02:05", DigitalCountdown.format(125, true, false));
		assertEquals("01:00:05", DigitalCountdown.format(3605, true, true));
		assertEquals("00:02:05", DigitalCountdown.format(125, false, true));
	}

	@Test
	public void anchorSeatComesFirst() {
		AbstractGameTable<TableSlotBase> table = new AbstractGameTable<TableSlotBase>("1", false, null) {
			public byte getNumberOfSlot() { return 4; }
			protected void addSlot(byte index) { slots.add(new TableSlotBase(index)); }
			public void updateSlotPosition(boolean animate) {}
			public void loadBoardData(InboundMessage in, boolean full) {}
		};
		// With no anchor set, id 2 stays at index 2.
		assertEquals(2, table.getSlotIndex((byte) 2));
		table.anchorSlotId = 2;
		byte[] expected = {2, 3, 0, 1};
		// The index is (id - anchor + 4) mod 4, so with anchor 2, id 0 maps to 2 and id 3 maps to
		// 1.
		for (byte i = 0; i < 4; i++) assertEquals(expected[i], table.getSlotIndex(i));
		// Seats exist only once taken; an empty seat is null.
		table.addSlot((byte) 3);
		assertNull(table.getSlot((byte) 1));
		assertEquals(3, table.getSlot((byte) 3).getId());
	}
}
