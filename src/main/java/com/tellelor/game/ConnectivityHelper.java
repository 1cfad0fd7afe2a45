/*
 * Platform hook reporting whether a network connection is available.
 */
package com.tellelor.game;

public interface ConnectivityHelper {
	boolean isNetworkConnected();
}
