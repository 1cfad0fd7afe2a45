/*
 * An action interface with no arguments, whose call may throw any checked exception.
 */
package com.tellelor.game.callback;

public interface Callback {
	void call() throws Exception;
}
