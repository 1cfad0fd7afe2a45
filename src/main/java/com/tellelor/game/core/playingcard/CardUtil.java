package com.tellelor.game.core.playingcard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server numbers a card (value - 1) * 4 + suit index (0..51, rank first) and -1 for a card it
 * keeps hidden. The client numbers it suit index * 13 + value - 1, the order of the deck atlas
 * regions, and CLOSED_ID for the back.
 */
public class CardUtil {
    public static final byte CLOSED_ID = 52;
    public static final Map<Byte, Byte> idBySvrId = new HashMap<>();

    static {
        for (int suit = 0; suit < 4; suit++) {
            for (int value = 1; value <= 13; value++) {
                idBySvrId.put((byte) ((value - 1) * 4 + suit), (byte) (suit * 13 + value - 1));
            }
        }
        idBySvrId.put((byte) -1, CLOSED_ID);
    }

    public static byte[] svrIdsToIds(byte[] svrIds) {
        byte[] ids = new byte[svrIds.length];
        for (int i = 0; i < ids.length; i++) {
            Byte id = idBySvrId.get(svrIds[i]);
            ids[i] = id == null ? CLOSED_ID : id;
        }
        return ids;
    }

    /** The server id of a client id (the back gives -1). */
    public static byte toSvrId(byte id) {
        return id < 0 || id >= CLOSED_ID ? -1 : (byte) (id % 13 * 4 + id / 13);
    }

    /** True when every card has the same suit. */
    public static boolean isSameType(List<? extends Card> cards) {
        for (Card card : cards) {
            if (card.getType() != cards.get(0).getType()) return false;
        }
        return true;
    }

    /**
     * Groups the cards by evaluate value. When sorted is false, a sorted copy is used.
     */
    public static CardsSummary summarize(List<? extends Card> cards, boolean sorted) {
        List<Card> list = new ArrayList<>(cards);
        if (!sorted) Collections.sort(list);
        CardsSummary summary = new CardsSummary();
        List<List<Card>> groups = new ArrayList<>();
        List<Card> group = null;
        for (Card card : list) {
            if (group == null || group.get(0).getEvaluateValue() != card.getEvaluateValue()) {
                group = new ArrayList<>();
                groups.add(group);
            }
            group.add(card);
        }
        for (List<Card> g : groups) {
            // ">=" lets the higher of two equal-sized groups win.
            if (g.size() >= summary.maxPairSize) {
                summary.maxPairSize = g.size();
                summary.maxPairSizeCard = g.get(0);
            }
            if (g.size() > 1) {
                summary.pairs.add(g);
                summary.maxPairCard = g.get(0);
            }
        }
        return summary;
    }

    public static class CardsSummary {
        /** Size of the largest group (1 when no two cards share a rank). */
        public int maxPairSize;
        /** A card of the largest group, and a card of the highest group of two or more. */
        public Card maxPairSizeCard, maxPairCard;
        /** Groups of two or more cards of one rank, lowest rank first. */
        public List<List<Card>> pairs = new ArrayList<>();
    }
}
