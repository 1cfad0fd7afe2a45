/*
 * Hook that StringUtil.stripUserContent runs before it removes bracketed tags.
 */
package com.tellelor.util;

public interface TextNormalizer {
	String normalize(String text);
}
