package com.tellelor.game.core;

/**
 * A seat's outcome at match end. A negative earn value is a loss.
 */
public class SlotResult {
	private final byte slotId;
	private final long earnValue;

	public SlotResult(byte slotId, long earnValue) {
		this.slotId = slotId;
		this.earnValue = earnValue;
	}

	public byte getSlotId() {
		return slotId;
	}

	public long getEarnValue() {
		return earnValue;
	}
}
