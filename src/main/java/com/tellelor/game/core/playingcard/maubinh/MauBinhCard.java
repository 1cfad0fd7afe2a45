/*
 * Builds one shared set of cards when the class loads, giving each card the ranks that Mau Binh
 * play uses. Each card is registered in a list and in two lookup maps, one keyed by its
 * human-readable code and one by its encoded byte.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.tellelor.game.GU;
import com.tellelor.game.core.playingcard.Card;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MauBinhCard extends Card {
    public static final List<MauBinhCard> availableCards = new LinkedList<>();
    public static final Map<String, MauBinhCard> cardsByHumanCodedValue = new HashMap<>();
    public static final Map<Byte, MauBinhCard> cardsByEncodedValue = new HashMap<>();

    static {
        try {
            for (char type : cardTypes) {
                // Each entry of cardTypes gets values 1 to 13. An exception is handed to
                // GU.handleException, leaving the collections only partly filled.
                for (byte value = 1; value < 14; value++) {
                    MauBinhCard card = new MauBinhCard();
                    card.init(type, value);
                    availableCards.add(card);
                    cardsByHumanCodedValue.put(card.getHumanCodedValue(), card);
                    cardsByEncodedValue.put(card.getEncoded(), card);
                }
            }
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    private int evaluateValue; // giá trị 1 lá bài theo quy định của game
    private int compareValue;  // bao gồm cả giá trị và giá bích rô cơ
    
    @Override
    protected void initSpecificValue() {
        evaluateValue = getValue();
        // Value 1 becomes 14, so the ace ranks above the king.
        if (evaluateValue < 2)
            evaluateValue += 13;
        // Each rank gets four slots so suits stay apart: an ace with suit index 2 gets 14 * 4 + 2
        // = 58. With indexes 0 to 3, every lower rank sorts before any higher one.
        compareValue = evaluateValue * 4;
        compareValue += cardTypes.indexOf(getType());
    }
    
    @Override
    public int getEvaluateValue() {
        return evaluateValue;
    }
    
    public int getCompareValue() {
        return compareValue;
    }
    
    @Override
    public int compareTo(Card o) {
        return getCompareValue() - ((MauBinhCard) o).getCompareValue();
    }

}
