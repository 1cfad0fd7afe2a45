/*
 * Builds the binary body of one outgoing command by appending big-endian numbers and
 * length-prefixed strings to an in-memory buffer, then frames it for sending. Callers create it
 * from a command code or from an inbound request, whose code it reuses. They call the write
 * methods in the same order the receiver reads the fields, then call toByteArray. That method puts
 * a header before the buffered bytes: a two-byte id when the translator knows the code, otherwise
 * the code as text after a negative length byte.
 */
package com.tellelor.game.network;

import com.tellelor.game.CommandTranslator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OutboundMessage {
	private final String commandCode;
	private final ByteArrayOutputStream outputStream;
	
	public OutboundMessage(InboundMessage requestMessage) {
		this.commandCode = requestMessage.getCommandCode();
		this.outputStream = new ByteArrayOutputStream();
	}

	public OutboundMessage(String commandCode) {
		this.commandCode = commandCode;
		this.outputStream = new ByteArrayOutputStream();
	}

	public String getCommandCode() {
		return commandCode;
	}

	public byte[] getData() {
		return outputStream.toByteArray();
	}

	public void writeShort(short i) throws IOException {
		// Big-endian, high byte first: 0x1234 is written as 0x12 then 0x34.
		byte[] bytes = {(byte)(i >> 8), (byte)i};
		this.outputStream.write(bytes);
	}

	public void writeInt(int i) throws IOException {
		byte[] bytes = {(byte)(i >> 24), (byte)(i >> 16), (byte)(i >> 8), (byte)i};
		this.outputStream.write(bytes);
	}

    public void writeLong(long v) throws IOException {
        byte[] bytes = {(byte)(v >> 56), (byte)(v >> 48), (byte)(v >> 40), (byte)(v >> 32), (byte)(v >> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v};
        this.outputStream.write(bytes);
    }

	public void writeByte(byte b) throws IOException {
		byte[] bytes = {b};
		this.outputStream.write(bytes);
	}

	public void write(byte[] ba, int offset, int length) throws IOException {
		// The length goes out as a two-byte prefix before the bytes; only the low 16 bits of
		// length are kept by the cast.
		this.writeShort((short)length);
		this.outputStream.write(ba, offset, length);
	}

	public void write(byte[] ba) throws IOException {
		this.write(ba, 0, ba.length);
	}

	/**
	 * Each char is written as two bytes after a two-byte count, so "ab" becomes 00 02 00 61 00 62;
	 * null is sent as an empty string with count 0.
	 */
	public void writeString(String s) throws IOException {
		if(s == null) s = "";
		int length = s.length();
		this.writeShort((short)length);
		for (int i = 0; i < length; ++i) {
			char c = s.charAt(i);
			this.writeShort((short) c);
		}
	}
	
	/**
	 * Uses a one-byte length and keeps only the low 8 bits of each char, so lengths above 255 and
	 * chars above 0xFF lose their high bits.
	 */
	public void writeAscii(String s) throws IOException {
		if(s == null) s = "";
		int length = s.length();
		this.writeByte((byte)length);
		for (int i = 0; i < length; ++i) {
			char c = s.charAt(i);
			this.writeByte((byte) c);
		}
	}
	
	public void writeLongAscii(String s) throws IOException {
		if(s == null) s = "";
		int length = s.length();
		this.writeInt(length);
		for (int i = 0; i < length; ++i) {
			char c = s.charAt(i);
			this.writeByte((byte) c);
		}
	}

	public void writeStringArray(String[] sa) throws IOException {
		this.writeShort((short)sa.length);
		for(String s : sa) this.writeString(s);
	}

	public void writeAsciiArray(String[] sa) throws IOException {
		this.writeShort((short)sa.length);
		for(String s : sa) this.writeAscii(s);
	}

	@Override
	public String toString() {
		return this.getCommandCode();
	}
	
	public byte[] toByteArray(CommandTranslator ct) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = this.getData();
		String commandCode = this.getCommandCode();
		Integer commandId = ct.getCommandId(commandCode);
		if(commandId == null) {
			// ByteArrayOutputStream.write(int) keeps the low 8 bits, so a five-character code
			// writes 0xFB (-5) followed by the code's bytes in the platform default charset.
			baos.write(-commandCode.length()); // negative length, command code sent as text
			baos.write(commandCode.getBytes());
		}
		else {
			int id = commandId;
			// Known commands use a two-byte big-endian id instead of the text form.
			byte[] b = {(byte)(id >> 8), (byte)id};
			baos.write(b);
		}
		baos.write(data);
		baos.close();
		return baos.toByteArray();
	}
}
