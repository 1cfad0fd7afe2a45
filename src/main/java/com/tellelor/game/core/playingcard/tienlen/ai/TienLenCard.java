package com.tellelor.game.core.playingcard.tienlen.ai;

import com.tellelor.game.core.playingcard.Card;

import java.util.HashMap;
import java.util.Map;

/**
 * A card ranked as in tien len: 3 lowest, then up to the ace (14) and the two (15).
 */
public class TienLenCard extends Card {
    private static final Map<Byte, TienLenCard> cardsById = new HashMap<>();

    static {
        try {
            for (char type : cardTypes) {
                for (byte value = 1; value < 14; value++) {
                    TienLenCard card = new TienLenCard();
                    card.init(type, value);
                    cardsById.put(card.getEncoded(), card);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private int evaluateValue;

    /** The one card of a client id, or null. */
    public static TienLenCard get(byte id) {
        return cardsById.get(id);
    }

    @Override
    protected void initSpecificValue() {
        evaluateValue = getValue() < 3 ? getValue() + 13 : getValue();
    }

    @Override
    public int getEvaluateValue() {
        return evaluateValue;
    }
}
