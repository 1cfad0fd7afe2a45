package com.tellelor.util;

/** A mutable int, for values updated in place inside collections. */
public class IntegerHolder {
	public int value;

	public IntegerHolder(int value) {
		this.value = value;
	}
}
