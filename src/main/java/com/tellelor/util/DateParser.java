/*
 * Turns text into a Date by pattern; installed through StringUtil.setDateParser.
 */
package com.tellelor.util;

import java.util.Date;

public interface DateParser {
	Date parse(String source, String format);
}
