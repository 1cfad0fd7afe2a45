package com.tellelor.game;

import com.tellelor.game.callback.ArgCallback;

/**
 * Telefon dogrulamasi yapar.
 */
public interface PhoneVerifier {
	/**
	 * Telefon dogrulama islemini baslatir.
	 * 
	 * @param phoneNumber
	 *            varsa onceden dolu telefon numarasi veya degilse <code>null</code> ya da bos bir metin
	 * @param callback
	 *            dogrulama islemi tamamlandiginda yapilacak islem
	 */
	public void verify(String title, String phoneNumber, ArgCallback<String> callback);
}
