package com.tellelor.util;

import java.io.Closeable;

public class StreamUtil {
	/** Closes c if it is not null, ignoring any error. */
	public static void safeClose(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (Exception e) {
			// nothing to do
		}
	}
}
