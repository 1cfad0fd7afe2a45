package com.tellelor.game.core.pc;

import java.util.List;

/**
 * Hint logic of a card game. All ids are client card ids.
 */
public abstract class PCAdvisor {

    /** The hand in display order, or null to leave it as it is. */
    public abstract List<Byte> sort(List<Byte> cardIds);

    /**
     * The cards to raise for the next play: data is the table's getAdvisorData() (the cards to
     * beat, or null), selected the raised cards. Null when there is nothing to suggest.
     */
    public abstract List<Byte> advise(Object data, List<Byte> hand, List<Byte> selected);
}
