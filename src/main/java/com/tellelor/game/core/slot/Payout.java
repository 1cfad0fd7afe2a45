/*
 * Holds one payout entry as given: a count per symbol type, a prize type and a rate.
 */
package com.tellelor.game.core.slot;

import java.util.Map;

public class Payout {
    public Map<Byte, Byte> countByType;
    public byte prizeType;
    public float rate;

    public Payout(Map<Byte, Byte> countByType, byte prizeType, float rate) {
        this.countByType = countByType;
        this.prizeType = prizeType;
        this.rate = rate;
    }
}
