package com.tellelor.game;

import com.tellelor.game.callback.ArgCallback;

/**
 * Kullanicidan yazi girisi almak icin kullanilir.
 */
public interface TextInputHelper {
	/**
	 * Kullanicidan yazi girmesini ister.
	 * 
	 * @param callback
	 *            girilen yazi ile cagrilir
	 */
	public void prompt(String title, String initialText, boolean passwordMode, ArgCallback<String> callback);
}
