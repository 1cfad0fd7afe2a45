/*
 * Checks StringUtil's replacing, splitting, null defaults, integer parsing, money and number
 * formatting, and Base64 decoding. The formatter test swaps in a custom NumberFormatter and
 * restores the default in a finally block, so the change cannot leak into other tests.
 */
package com.tellelor.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void replaceAllIsLiteral() {
		assertEquals("Hi 1,000 and 1,000", StringUtil.replaceAll("Hi $amount$ and $amount$", "$amount$", "1,000"));
		// Neither the pattern nor the replacement is a regex: "." matches only a dot, and "$1" is
		// inserted as it is.
		assertEquals("a$1b", StringUtil.replaceAll("a.b", ".", "$1"));
	}

	@Test
	public void splitting() {
		// Spaces around each item are trimmed.
		assertEquals(Arrays.asList("1", "2", "30", "40"), StringUtil.toStringVector(" 1, 2,30 ,40"));
		// Empty lines are dropped, and the "\r" before a "\n" is removed.
		assertEquals(Arrays.asList("hello", "bye"), StringUtil.toStringVector("hello\r\n\nbye\n", "\n"));
		assertArrayEquals(new String[] {"123", "abc"}, StringUtil.toStringArray("123,abc", ","));
		assertEquals(0, StringUtil.toStringArray("", ",").length);
		// The result keeps the order of the first array and ignores the list's order.
		assertArrayEquals(new String[] {"PROFILE", "HISTORY"},
				StringUtil.intersect(new String[] {"PROFILE", "SECURITY", "HISTORY"}, Arrays.asList("HISTORY", "PROFILE")));
	}

	@Test
	public void nullsAndParsing() {
		assertEquals("", StringUtil.nvl(null, ""));
		// nvl replaces only null, while nvlEx also treats "" as missing.
		assertEquals("", StringUtil.nvl("", "x"));
		assertEquals("true", StringUtil.nvlEx("", "true"));
		assertEquals("true", StringUtil.nvlEx(null, "true"));
		assertEquals("false", StringUtil.nvlEx("false", "true"));
		assertEquals(12, StringUtil.parseInt(" 12 "));
		assertEquals(0, StringUtil.parseInt(null));
		// Null and unparsable text both give 0.
		assertEquals(0, StringUtil.parseInt("x"));
	}

	@Test
	public void moneyAndNumbers() {
		assertEquals("1,234,567", StringUtil.formatMoney(1234567));
		assertEquals("-5,000", StringUtil.formatMoney(-5000));
		assertEquals("0", StringUtil.formatLongMoney(0L));
		assertEquals("500", StringUtil.formatShortMoney(500));
		assertEquals("10k", StringUtil.formatShortMoney(10000));
		assertEquals("1.5m", StringUtil.formatShortMoney(1500000));
		assertEquals("2b", StringUtil.formatShortMoney(2000000000L));
		assertEquals("25%", StringUtil.format(0.25f, "#,###.##%"));
		assertEquals("07", StringUtil.format(7, "00"));
		// A custom formatter replaces the number formatting; formatMoney uses the long variant, so
		// it returns "l".
		StringUtil.setNumberFormatter(new NumberFormatter() {
			public String format(double n, String f) {
				return "d";
			}

			public String format(long n, String f) {
				return "l";
			}
		});
		try {
			assertEquals("l", StringUtil.formatMoney(1));
		} finally {
			// Setting null restores the default formatter for later tests.
			StringUtil.setNumberFormatter(null);
		}
	}

	@Test
	public void base64() {
		byte[] data = {0, -1, 65, 127};
		// Encoding with java.util.Base64 and decoding must give back the same bytes, including 0
		// and -1.
		assertArrayEquals(data, StringUtil.base64StringToByteArray(Base64.getEncoder().encodeToString(data)));
	}
}
