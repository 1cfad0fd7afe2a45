/*
 * Wraps one received frame in a DataInputStream, decodes the command header in the constructor and
 * then hands out typed reads that consume the rest in order. The first byte picks the header form:
 * negative means its magnitude is the length of a text code, otherwise it and the next byte form a
 * numeric id resolved by the CommandTranslator. Reads cannot be rewound, and reading past the end
 * throws EOFException.
 */
package com.tellelor.game.network;

import com.tellelor.game.CommandTranslator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a frame written by OutboundMessage: the same command header, then the fields in the order
 * they were written, big-endian.
 */
public class InboundMessage {
	private final String commandCode;
	private final DataInputStream in;

	public InboundMessage(byte[] frame, CommandTranslator ct) throws IOException {
		in = new DataInputStream(new ByteArrayInputStream(frame));
		byte b = in.readByte();
		if(b < 0) {
			// negative length, command code sent as text
			byte[] code = new byte[-b];
			in.readFully(code);
			commandCode = new String(code, "ISO-8859-1");
		}
		else {
			// b is 0 to 127 here, so ids span 0 to 32767; bytes 0x01 0x2C give 300.
			int id = (b << 8) | in.readUnsignedByte();
			commandCode = ct.getCommandCode(id);
			// The IOException reaches processMessage's catch, so the frame is never dispatched.
			if(commandCode == null) throw new IOException("Unknown command id " + id);
		}
	}

	public String getCommandCode() {
		return commandCode;
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public short readShort() throws IOException {
		return in.readShort();
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public long readLong() throws IOException {
		return in.readLong();
	}

	public byte[] readBytes() throws IOException {
		// The length is an unsigned 16-bit value, so at most 65535 bytes.
		byte[] ba = new byte[in.readUnsignedShort()];
		in.readFully(ba);
		return ba;
	}

	public String readString() throws IOException {
		int length = in.readUnsignedShort();
		char[] chars = new char[length];
		// readChar takes two bytes per char, so length counts UTF-16 chars, not bytes.
		for(int i = 0; i < length; ++i) chars[i] = in.readChar();
		return new String(chars);
	}

	public String readAscii() throws IOException {
		return readAscii(in.readUnsignedByte());
	}

	public String readLongAscii() throws IOException {
		return readAscii(in.readInt());
	}

	private String readAscii(int length) throws IOException {
		byte[] ba = new byte[length];
		in.readFully(ba);
		return new String(ba, "ISO-8859-1");
	}

	public String[] readStringArray() throws IOException {
		String[] sa = new String[in.readUnsignedShort()];
		for(int i = 0; i < sa.length; ++i) sa[i] = readString();
		return sa;
	}

	public String[] readAsciiArray() throws IOException {
		String[] sa = new String[in.readUnsignedShort()];
		for(int i = 0; i < sa.length; ++i) sa[i] = readAscii();
		return sa;
	}

	@Override
	public String toString() {
		return commandCode;
	}
}
