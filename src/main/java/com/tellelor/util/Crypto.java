package com.tellelor.util;

public interface Crypto {
	/** Lower-case hex digest, safe as a file name. */
	String md5(String s);

	String encrypt(String s) throws Exception;

	String decrypt(String s) throws Exception;
}
