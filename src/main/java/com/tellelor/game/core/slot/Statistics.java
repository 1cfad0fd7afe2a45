/*
 * Holds a symbol type and a count as a byte pair with value-based equality and hashing.
 */
package com.tellelor.game.core.slot;

public class Statistics {
    public byte type;
    public byte count;

    /**
     * Both values are narrowed to byte, so 200 is stored as -56.
     */
    public Statistics(int type, int count) {
        this.type = (byte) type;
        this.count = (byte) count;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Statistics) {
            Statistics other = (Statistics) obj;
            return other.count == count && other.type == type;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Type 1 with count 2 gives (7*43+1)*43+2 = 12988.
        int hash = 7;
        hash = 43 * hash + type;
        hash = 43 * hash + count;
        return hash;
    }
}
