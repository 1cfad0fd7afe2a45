/*
 * Tests CommandTranslator's two lookups between command names and numeric ids, and its rejection
 * of malformed id lines.
 */
package com.tellelor.game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CommandTranslatorTest {

	private static CommandTranslator ct(String text) throws IOException {
		return new CommandTranslator(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void bothLookups() throws Exception {
		// Comment and blank lines are skipped, and spaces around the name and id are trimmed.
		CommandTranslator ct = ct("# table\n\nLOGIN_EX=1\n  PING = 2 \nHL_BET.BET=32767\n");
		assertEquals(Integer.valueOf(1), ct.getCommandId("LOGIN_EX"));
		assertEquals(Integer.valueOf(32767), ct.getCommandId("HL_BET.BET"));
		assertEquals("PING", ct.getCommandCode(2));
		assertNull(ct.getCommandId("UNKNOWN"));
		// Unknown names and unknown ids both give null.
		assertNull(ct.getCommandCode(3));
	}

	@Test
	public void rejectsIdsOutsideTwoBytes() {
		// 32768 is above 32767, -1 is below zero, and "A" has no id; each must throw IOException.
		for (String bad : new String[] {"A=32768", "A=-1", "A"}) {
			try {
				ct(bad);
				fail(bad);
			} catch (IOException expected) {
			}
		}
	}
}
