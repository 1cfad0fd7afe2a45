/*
 * Round-trips every field kind through OutboundMessage.toByteArray and the InboundMessage
 * constructor with one CommandTranslator. Both sides must use the same translator, because it
 * decides how the command code is encoded in the header.
 */
package com.tellelor.game.network;

import static org.junit.Assert.*;

import com.tellelor.game.CommandTranslator;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class InboundMessageTest {
	private final CommandTranslator ct;

	public InboundMessageTest() throws Exception {
		// The translator table gives LOGIN_EX the number 300. PM.CREATE is not in the table.
		ct = new CommandTranslator(new ByteArrayInputStream("LOGIN_EX=300\n".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsBackEveryFieldKind() throws Exception {
		OutboundMessage out = new OutboundMessage("LOGIN_EX");
		out.writeByte((byte) -5);
		out.writeShort((short) -2);
		out.writeInt(0x12345678);
		out.writeLong(-1234567890123L);
		// Strings of 200, 300 and more than 40000 characters check that each length form carries
		// its full length. Non-ASCII text such as "é" and "Tiền" must also come back unchanged.
		out.writeAscii("é" + "x".repeat(200));
		out.writeLongAscii("y".repeat(300));
		out.writeString("Tiền " + "z".repeat(40000));
		out.write(new byte[] {1, -1, 0});
		out.writeAsciiArray(new String[] {"a", null});
		out.writeStringArray(new String[] {"đ"});

		InboundMessage in = new InboundMessage(out.toByteArray(ct), ct);
		assertEquals("LOGIN_EX", in.getCommandCode());
		assertEquals(-5, in.readByte());
		assertEquals(-2, in.readShort());
		assertEquals(0x12345678, in.readInt());
		assertEquals(-1234567890123L, in.readLong());
		assertEquals("é" + "x".repeat(200), in.readAscii());
		assertEquals("y".repeat(300), in.readLongAscii());
		assertEquals("Tiền " + "z".repeat(40000), in.readString());
		assertArrayEquals(new byte[] {1, -1, 0}, in.readBytes());
		// A null array element reads back as an empty string.
		assertArrayEquals(new String[] {"a", ""}, in.readAsciiArray());
		assertArrayEquals(new String[] {"đ"}, in.readStringArray());
	}

	@Test
	public void bothHeaderForms() throws Exception {
		byte[] known = new OutboundMessage("LOGIN_EX").toByteArray(ct);
		// A listed code becomes two bytes: 300 = 1*256 + 44.
		assertArrayEquals(new byte[] {1, 44}, known);
		byte[] unknown = new OutboundMessage("PM.CREATE").toByteArray(ct);
		// An unlisted code takes the other header form, whose first byte is negative here. The
		// name still reads back.
		assertEquals(-9, unknown[0]);
		assertEquals("LOGIN_EX", new InboundMessage(known, ct).getCommandCode());
		assertEquals("PM.CREATE", new InboundMessage(unknown, ct).getCommandCode());
	}
}
