/*
 * Platform hook that both StringUtil.format overloads prefer over DecimalFormat.
 */
package com.tellelor.util;

public interface NumberFormatter {
	String format(double number, String format);

	String format(long number, String format);
}
