/*
 * Platform hook for Facebook sign-in, sign-out and sharing PNG screenshots.
 */
package com.tellelor.game;

public interface FacebookAuthenticator {
	void login(FacebookAuthenticatorCallback callback);

	void logout();

	void shareScreenShot(byte[] png);
}
