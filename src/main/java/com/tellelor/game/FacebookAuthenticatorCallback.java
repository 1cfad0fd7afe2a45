package com.tellelor.game;

public interface FacebookAuthenticatorCallback {
	/** A null or empty token means the sign-in failed. */
	void onSuccess(String facebookToken);
}
