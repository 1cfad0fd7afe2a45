package com.tellelor.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StringEscapeUtil {
	/** Encodes s as a URL query component (UTF-8); null gives "". */
	public static String escapeUrl(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
