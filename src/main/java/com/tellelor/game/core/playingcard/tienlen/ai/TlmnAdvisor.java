package com.tellelor.game.core.playingcard.tienlen.ai;

import com.tellelor.game.core.pc.PCAdvisor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Hints for tien len: a play beats one of the same kind and size with a higher top card (suit breaks
 * ties). Chops: 3 pairs in a row or 4 of a kind beat a two; 4 of a kind or 4 pairs in a row beat a
 * pair of twos; 4 pairs in a row also beat 3 pairs in a row and 4 of a kind.
 */
public class TlmnAdvisor extends PCAdvisor {
    private static final int ACE = 14, TWO = 15;

    @Override
    public List<Byte> sort(List<Byte> cardIds) {
        List<TienLenCard> cards = toCards(cardIds);
        Collections.sort(cards);
        return toIds(cards);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Byte> advise(Object data, List<Byte> hand, List<Byte> selected) {
        ArrayList<TienLenCard> currentFire = toCards(selected);
        ArrayList<TienLenCard> cards = toCards(hand);
        cards.removeAll(currentFire);
        List<TienLenCard> res = suggest(data == null ? new ArrayList<>() : toCards((List<Byte>) data), currentFire, cards);
        return res == null ? null : toIds(res);
    }

    /**
     * otherCards are the cards to beat (empty when leading), currentFire the raised cards, which
     * the result must keep, and cards the rest of the hand.
     */
    protected List<TienLenCard> suggest(ArrayList<TienLenCard> otherCards,
                                        ArrayList<TienLenCard> currentFire,
                                        ArrayList<TienLenCard> cards) {
        ArrayList<TienLenCard> totalCards = new ArrayList<>(currentFire);
        totalCards.addAll(cards);
        Collections.sort(totalCards);
        Map<Byte, List<TienLenCard>> groups = new HashMap<>();
        for (TienLenCard card : totalCards) {
            groups.computeIfAbsent((byte) card.getEvaluateValue(), k -> new LinkedList<>()).add(card);
        }
        if (otherCards.isEmpty()) return currentFire.isEmpty() ? null : searchLongestBand(currentFire, groups);

        Collections.sort(otherCards);
        Collections.reverse(otherCards);
        TienLenCard maxCard = otherCards.get(0);
        boolean pig = maxCard.getEvaluateValue() == TWO;
        int n = otherCards.size();
        List<TienLenCard> res = null;
        switch (Util.determineFireType(otherCards, false, false)) {
            case 1:
                res = searchPair(1, maxCard, currentFire, groups);
                if (res == null && pig) res = searchSequence(2, 3, null, currentFire, groups);
                if (res == null && pig) res = searchPair(4, null, currentFire, groups);
                break;
            case 2:
                res = searchPair(2, maxCard, currentFire, groups);
                if (res == null && pig) res = searchPair(4, null, currentFire, groups);
                if (res == null && pig) res = searchSequence(2, 4, null, currentFire, groups);
                break;
            case 3:
                res = searchPair(3, maxCard, currentFire, groups);
                break;
            case 4:
                res = searchSequence(1, n, maxCard, currentFire, groups);
                break;
            case 5:
                res = searchSequence(2, n / 2, maxCard, currentFire, groups);
                if (res == null && n == 6) res = searchPair(4, null, currentFire, groups);
                if (res == null && n == 6) res = searchSequence(2, 4, null, currentFire, groups);
                break;
            case 6:
                res = searchPair(4, maxCard, currentFire, groups);
                if (res == null) res = searchSequence(2, 4, null, currentFire, groups);
                break;
        }
        return res;
    }

    /**
     * True when res (expectedLength cards, all in allSortedCards) tops maxCard (null: anything).
     * On success res is removed from allSortedCards.
     */
    protected boolean validateResult(List<TienLenCard> allSortedCards, TienLenCard maxCard,
                                     int expectedLength, ArrayList<TienLenCard> res) {
        if (res.size() != expectedLength || !allSortedCards.containsAll(res)) return false;
        if (maxCard != null && Collections.max(res).compareTo(maxCard) <= 0) return false;
        allSortedCards.removeAll(res);
        return true;
    }

    /** The lowest size cards of one rank that keep currentFire and beat maxCard. */
    public List<TienLenCard> searchPair(int size, TienLenCard maxCard, ArrayList<TienLenCard> currentFire,
                                       Map<Byte, List<TienLenCard>> groupsByEvaluateValue) {
        if (currentFire.size() > size) return null;
        for (byte value : new TreeSet<>(groupsByEvaluateValue.keySet())) {
            List<TienLenCard> group = groupsByEvaluateValue.get(value);
            if (group.size() < size || !group.containsAll(currentFire)) continue;
            // The lowest suits first; failing that, the highest (a same-rank pair must top the suit).
            for (int top = 0; top < 2; top++) {
                ArrayList<TienLenCard> res = pick(group, currentFire, size, top == 1);
                if (validateResult(new ArrayList<>(group), maxCard, size, res)) return res;
            }
        }
        return null;
    }

    /**
     * The lowest run of length ranks (3 up to the ace), width cards each (1 a sequence, 2 pairs
     * in a row), that keeps currentFire and beats maxCard.
     */
    public List<TienLenCard> searchSequence(int width, int length, TienLenCard maxCard, ArrayList<TienLenCard> currentFire,
                                            Map<Byte, List<TienLenCard>> groupsByEvaluateValue) {
        for (int start = 3; start + length - 1 <= ACE; start++) {
            List<TienLenCard> window = new ArrayList<>();
            boolean ok = true;
            for (int v = start; v < start + length && ok; v++) {
                List<TienLenCard> group = groupsByEvaluateValue.get((byte) v);
                ok = group != null && group.size() >= width && sameValue(currentFire, v).size() <= width;
                if (ok) window.addAll(group);
            }
            if (!ok || !window.containsAll(currentFire)) continue;
            for (int top = 0; top < 2; top++) {
                ArrayList<TienLenCard> res = new ArrayList<>();
                for (int v = start; v < start + length; v++) {
                    res.addAll(pick(groupsByEvaluateValue.get((byte) v), sameValue(currentFire, v), width, top == 1 && v == start + length - 1));
                }
                if (validateResult(window, maxCard, width * length, res)) return res;
            }
        }
        return null;
    }

    /**
     * For a lead: the longest sequence (3 up to the ace, at least 3 long) through the raised
     * cards of different ranks; failing that, every card of their rank when they share one.
     */
    public List<TienLenCard> searchLongestBand(ArrayList<TienLenCard> currentFire,
                                               Map<Byte, List<TienLenCard>> groupsByEvaluateValue) {
        TreeSet<Integer> values = new TreeSet<>();
        for (TienLenCard card : currentFire) values.add(card.getEvaluateValue());
        int low = values.first(), high = values.last();
        boolean run = values.size() == currentFire.size() && high <= ACE;
        for (int v = low; v <= high && run; v++) run = groupsByEvaluateValue.containsKey((byte) v);
        while (run && low > 3 && groupsByEvaluateValue.containsKey((byte) (low - 1))) low--;
        while (run && high < ACE && groupsByEvaluateValue.containsKey((byte) (high + 1))) high++;
        if (run && high - low >= 2) {
            List<TienLenCard> res = new ArrayList<>();
            for (int v = low; v <= high; v++) {
                res.addAll(pick(groupsByEvaluateValue.get((byte) v), sameValue(currentFire, v), 1, false));
            }
            return res;
        }
        return values.size() == 1 ? new ArrayList<>(groupsByEvaluateValue.get((byte) low)) : null;
    }

    private static ArrayList<TienLenCard> pick(List<TienLenCard> group, List<TienLenCard> fixed, int count, boolean top) {
        ArrayList<TienLenCard> res = new ArrayList<>(fixed);
        List<TienLenCard> order = new ArrayList<>(group);
        if (top) Collections.reverse(order);
        for (TienLenCard card : order) {
            if (res.size() >= count) break;
            if (!res.contains(card)) res.add(card);
        }
        Collections.sort(res);
        return res;
    }

    private static List<TienLenCard> sameValue(List<TienLenCard> cards, int value) {
        List<TienLenCard> res = new ArrayList<>();
        for (TienLenCard card : cards) {
            if (card.getEvaluateValue() == value) res.add(card);
        }
        return res;
    }

    private static ArrayList<TienLenCard> toCards(List<Byte> ids) {
        ArrayList<TienLenCard> cards = new ArrayList<>();
        for (byte id : ids) {
            TienLenCard card = TienLenCard.get(id);
            if (card != null) cards.add(card);
        }
        return cards;
    }

    private static List<Byte> toIds(List<TienLenCard> cards) {
        List<Byte> ids = new ArrayList<>();
        for (TienLenCard card : cards) ids.add(card.getEncoded());
        return ids;
    }

    public static class Util {
        /**
         * 1 single, 2 pair, 3 three of a kind, 4 sequence (3+ ranks in a row), 5 pairs in a row
         * (3+ pairs), 6 four of a kind, 0 no valid play. sorted: the list is already ascending;
         * allowTwo: a two may end a sequence.
         */
        public static int determineFireType(List<TienLenCard> cards, boolean sorted, boolean allowTwo) {
            List<TienLenCard> c = new ArrayList<>(cards);
            if (!sorted) Collections.sort(c);
            int n = c.size();
            if (n == 0) return 0;
            if (c.get(0).getEvaluateValue() == c.get(n - 1).getEvaluateValue()) return n == 4 ? 6 : n < 4 ? n : 0;
            if (!allowTwo && c.get(n - 1).getEvaluateValue() == TWO) return 0;
            if (n >= 3 && isRun(c, 1)) return 4;
            if (n >= 6 && isRun(c, 2)) return 5;
            return 0;
        }

        private static boolean isRun(List<TienLenCard> c, int width) {
            if (c.size() % width != 0) return false;
            for (int i = 0; i < c.size(); i++) {
                if (c.get(i).getEvaluateValue() != c.get(0).getEvaluateValue() + i / width) return false;
            }
            return true;
        }
    }
}
