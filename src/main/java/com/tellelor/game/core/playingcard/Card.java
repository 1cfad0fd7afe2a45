package com.tellelor.game.core.playingcard;

import java.util.Arrays;
import java.util.List;

/**
 * Rank and suit of a playing card. Values run 1..13 with 1 the ace. The suits are listed from
 * the weakest up (spades, clubs, diamonds, hearts), which is also their tie-break order.
 */
public abstract class Card implements Comparable<Card> {
    public static final List<Character> cardTypes = Arrays.asList('s', 'c', 'd', 'h');
    private static final String[] VALUE_NAMES = {"", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

    private char type;
    private byte value;

    public void init(char type, byte value) throws Exception {
        if (cardTypes.indexOf(type) < 0 || value < 1 || value > 13) throw new Exception("Bad card " + value + type);
        this.type = type;
        this.value = value;
        initSpecificValue();
    }

    protected abstract void initSpecificValue();

    public char getType() {
        return type;
    }

    public byte getValue() {
        return value;
    }

    /** The client (compact) id: suit index * 13 + value - 1, see CardUtil. */
    public byte getEncoded() {
        return (byte) (cardTypes.indexOf(type) * 13 + value - 1);
    }

    /** Rank and suit letter, for example "10h" or "As". */
    public String getHumanCodedValue() {
        return VALUE_NAMES[value] + type;
    }

    /** The rank alone, for example "A" or "10". */
    public String getFormattedValue() {
        return VALUE_NAMES[value];
    }

    /** The game's rank of the card; the face value unless a game says otherwise. */
    public int getEvaluateValue() {
        return value;
    }

    /** Rank first, then suit. */
    @Override
    public int compareTo(Card o) {
        return getEvaluateValue() * 4 + cardTypes.indexOf(type) - (o.getEvaluateValue() * 4 + cardTypes.indexOf(o.type));
    }
}
