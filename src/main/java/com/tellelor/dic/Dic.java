package com.tellelor.dic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Root of a dictionary read from UTF-8 text, one "dotted.path=value" per line. Blank lines and
 * lines starting with '#' are skipped; a line without '=' makes a node with a null value. In
 * values "\n" stands for a newline and "\\" for a backslash.
 */
public class Dic extends DicNode {

	public Dic(InputStream in) throws IOException {
		this(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public Dic(Reader in) throws IOException {
		super("");
		BufferedReader r = new BufferedReader(in);
		for (String line; (line = r.readLine()) != null;) {
			if (line.startsWith("\uFEFF")) line = line.substring(1);
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			int eq = line.indexOf('=');
			if (eq < 0) put(line.trim(), null);
			else put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1)));
		}
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0) return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			char d = i + 1 < s.length() ? s.charAt(i + 1) : 0;
			if (c == '\\' && (d == 'n' || d == '\\')) {
				sb.append(d == 'n' ? '\n' : '\\');
				i++;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The value with "<%p0>" replaced by p0; null when the key is missing. */
	public String getString(String key, String p0) {
		String s = getString(key);
		return s == null ? null : s.replace("<%p0>", p0);
	}

	public String getString(String key, String p0, String p1) {
		String s = getString(key, p0);
		return s == null ? null : s.replace("<%p1>", p1);
	}
}
