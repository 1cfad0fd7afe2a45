package com.tellelor.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class StringUtil {
	// Platform hooks installed by the application; the plain java.text fallbacks are used when unset.
	private static DateFormatter dateFormatter;
	private static DateParser dateParser;
	private static NumberFormatter numberFormatter;
	private static TextNormalizer textNormalizer;

	public static void setDateFormatter(DateFormatter f) {
		dateFormatter = f;
	}

	public static void setDateParser(DateParser p) {
		dateParser = p;
	}

	public static void setNumberFormatter(NumberFormatter f) {
		numberFormatter = f;
	}

	public static void setTextNormalizer(TextNormalizer n) {
		textNormalizer = n;
	}

	/** Formats with a DecimalFormat pattern. */
	public static String format(long n, String pattern) {
		if (numberFormatter != null) return numberFormatter.format(n, pattern);
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(n);
	}

	public static String format(double n, String pattern) {
		if (numberFormatter != null) return numberFormatter.format(n, pattern);
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(n);
	}

	/** Formats with a SimpleDateFormat pattern; null gives null. */
	public static String formatDate(Date d, String pattern) {
		if (dateFormatter != null) return dateFormatter.format(d, pattern);
		return d == null ? null : new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	/** 1234567 gives "1,234,567". */
	public static String formatMoney(long n) {
		return format(n, "#,###");
	}

	public static String formatLongMoney(long n) {
		return formatMoney(n);
	}

	/** Compact lower-case form for buttons: 500, 10k, 1.5m, 2b. */
	public static String formatShortMoney(long n) {
		long a = Math.abs(n);
		if (a >= 1000000000L) return format(n / 1e9, "#.##") + "b";
		if (a >= 1000000L) return format(n / 1e6, "#.##") + "m";
		if (a >= 1000L) return format(n / 1e3, "#.##") + "k";
		return String.valueOf(n);
	}

	/** Replaces every occurrence of find literally (placeholders such as $name$ are not regexes). */
	public static String replaceAll(String s, String find, String repl) {
		return s == null ? null : s.replace(find, repl);
	}

	/** Splits at any of the delimiter characters; parts are trimmed and empty parts dropped. */
	public static List<String> toStringVector(String s, String delim) {
		List<String> list = new ArrayList<>();
		if (s == null) return list;
		for (StringTokenizer st = new StringTokenizer(s, delim); st.hasMoreTokens();) {
			String t = st.nextToken().trim();
			if (!t.isEmpty()) list.add(t);
		}
		return list;
	}

	public static List<String> toStringVector(String s) {
		return toStringVector(s, ",");
	}

	public static String[] toStringArray(String s, String delim) {
		return toStringVector(s, delim).toArray(new String[0]);
	}

	/** The elements of a that b contains, in a's order. */
	public static String[] intersect(String[] a, Collection<String> b) {
		List<String> list = new ArrayList<>();
		for (String s : a) {
			if (b != null && b.contains(s)) list.add(s);
		}
		return list.toArray(new String[0]);
	}

	public static String nvl(String s, String def) {
		return s == null ? def : s;
	}

	/** def when s is null or empty. */
	public static String nvlEx(String s, String def) {
		return s == null || s.isEmpty() ? def : s;
	}

	/** 0 for null or text that is not an integer. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Text from the server or other players for a dialog: normalized, colour markup tags removed. */
	public static String stripUserContent(String s) {
		if (s == null) return null;
		if (textNormalizer != null) s = textNormalizer.normalize(s);
		return s.replaceAll("\\[[^\\[\\]]*\\]", "");
	}

	public static byte[] base64StringToByteArray(String s) {
		return Base64.getDecoder().decode(s);
	}
}
