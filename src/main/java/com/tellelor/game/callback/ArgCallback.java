/*
 * A callback that takes one argument of type T and may throw any exception.
 */
package com.tellelor.game.callback;

public interface ArgCallback<T> {
	void call(T arg) throws Exception;
}
