/*
 * Classifies a hand of Mau Binh cards into a poker-style band and orders bands against each other.
 * getBand copies and sorts the cards, then tests band types from strongest to weakest. It records
 * the deciding card, a second deciding card for some types, and the unpaired leftovers. compareTo
 * ranks by type number, then by those recorded cards, so whichever fields getBand fills for a type
 * decide which comparison runs.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.tellelor.game.core.playingcard.CardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class MauBinhBand implements Comparable<MauBinhBand> {
    /**
     * compareTo subtracts these numbers, so a higher constant always beats a lower one whatever
     * the cards are.
     */
    public static final int BAND_MAU_THAU = 1,
            BAND_DOI = 2,
            BAND_THU = 3,
            BAND_SAM_CO = 4,
            BAND_SANH = 5,
            BAND_THUNG = 6,
            BAND_CU_LU = 7,
            BAND_TU_QUY = 8,
            BAND_THUNG_PHA_SANH = 9;

    public int type;
    public MauBinhCard bestCard, nextBestCard;
    /**
     * orphanCards holds the cards left by removePairs, or the whole hand for high card. It is null
     * for straight flush, full house, flush and straight. sourceCards is the full sorted hand.
     */
    public List<MauBinhCard> orphanCards;
    public List<MauBinhCard> sourceCards;

    public static final Map<Integer, String> bandDescriptionMap = new HashMap<>();

    static {
        bandDescriptionMap.put(BAND_THUNG_PHA_SANH, "Straight flush");
        bandDescriptionMap.put(BAND_TU_QUY, "Four of a kind");
        bandDescriptionMap.put(BAND_CU_LU, "Full house");
        bandDescriptionMap.put(BAND_THUNG, "Flush");
        bandDescriptionMap.put(BAND_SANH, "Straight");
        bandDescriptionMap.put(BAND_SAM_CO, "Three of a kind");
        bandDescriptionMap.put(BAND_THU, "Two pair");
        bandDescriptionMap.put(BAND_DOI, "One pair");
        bandDescriptionMap.put(BAND_MAU_THAU, "High card");
    }

    public MauBinhBand(int type, MauBinhCard bestCard, MauBinhCard nextBestCard, List<MauBinhCard> orphanCards, List<MauBinhCard> sourceCards) {
        this.type = type;
        this.bestCard = bestCard;
        this.nextBestCard = nextBestCard;
        this.orphanCards = orphanCards;
        this.sourceCards = sourceCards;
    }

    @Override
    public int compareTo(MauBinhBand o) {
        if (type - o.type != 0) {
            return type - o.type;
        }
        // nếu bestcard ở hai chi đều khác null
        if (bestCard != null && o.bestCard != null) {
            // Kiểm tra hai bestCard
            if (bestCard.getEvaluateValue() - o.bestCard.getEvaluateValue() != 0) {
                return bestCard.getEvaluateValue() - o.bestCard.getEvaluateValue();
            }
            // Nếu các bestCard giống nhau,
            // và nếu là thùng phá sảnh, sảnh hoặc cù lũ, thú thì kiểm tra nextBestCard
            if ((type == BAND_THUNG_PHA_SANH ||
                    type == BAND_SANH ||
                    type == BAND_CU_LU ||
                    type == BAND_THU) &&
                            nextBestCard.getEvaluateValue() - o.nextBestCard.getEvaluateValue() != 0)
                return nextBestCard.getEvaluateValue() - o.nextBestCard.getEvaluateValue();
            // Bands of one type built by getBand either both have orphanCards or both lack them,
            // so checking this side alone is enough. The lists are ascending, so walking from the
            // end compares the highest cards first. For a pair of 8s with leftovers 3, 9, K
            // against leftovers 4, 9, K, the K and 9 tie and the result is 3 - 4 = -1.
            if (orphanCards != null) {
                for (int i = 1, lim = Math.min(orphanCards.size(), o.orphanCards.size()); i <= lim; i++)
                    if (orphanCards.get(orphanCards.size() - i).getEvaluateValue() != o.orphanCards.get(o.orphanCards.size() - i).getEvaluateValue())
                        return orphanCards.get(orphanCards.size() - i).getEvaluateValue() - o.orphanCards.get(o.orphanCards.size() - i).getEvaluateValue();
                // If every compared card ties, the band with more leftover cards ranks higher.
                return orphanCards.size() - o.orphanCards.size();
            } else {
                for (int i = 1, lim = Math.min(sourceCards.size(), o.sourceCards.size()); i <= lim; i++)
                    if (sourceCards.get(sourceCards.size() - i).getEvaluateValue() != o.sourceCards.get(o.sourceCards.size() - i).getEvaluateValue())
                        return sourceCards.get(sourceCards.size() - i).getEvaluateValue() - o.sourceCards.get(o.sourceCards.size() - i).getEvaluateValue();
                return sourceCards.size() - o.sourceCards.size();
            }
        }
        if (bestCard == null && o.bestCard != null) return -1;
        if (bestCard != null && o.bestCard == null) return 1;
        return 0; // Cả hai đều trống
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append(bandDescriptionMap.get(type)).append(' ');
        if (bestCard != null) {
            res.append(bestCard.getFormattedValue());
        }
        // Only full house and two pair append their second deciding card. Every other type prints
        // just the best card.
        switch (type) {
            case BAND_THUNG_PHA_SANH:
            case BAND_SANH:
                break;
            case BAND_CU_LU:
            case BAND_THU:
                res.append(" & ").append(nextBestCard.getFormattedValue());
                break;
        }
        return res.toString();
    }

    public static MauBinhBand getBand(List<MauBinhCard> cardList) {
        // clone mảng cardList để tránh sửa dữ liệu gốc
        cardList = new ArrayList<>(cardList);

        // sort trước
        Collections.sort(cardList);

        // An empty hand is high card with a null bestCard, which compareTo ranks below any band
        // that has one.
        if (cardList.isEmpty())
            return new MauBinhBand(BAND_MAU_THAU,
                    null, null, cardList, cardList);

        if (cardList.size() == 1)
            return new MauBinhBand(BAND_MAU_THAU, cardList.get(0),
                    null, cardList, cardList);

        boolean isThung = CardUtil.isSameType(cardList);
        CardUtil.CardsSummary summary = CardUtil.summarize(cardList, true);

        // The first matching test wins, so five consecutive same-suit cards return here before the
        // flush and straight tests. Sorting puts the ace last, so 2-3-4-5-A records the ace as
        // best and the 5 as next best.
        if (isThung && isStraight(cardList))
            return new MauBinhBand(BAND_THUNG_PHA_SANH, cardList.get(cardList.size() - 1),
                    cardList.get(cardList.size() - 2), null, cardList);

        if (summary.maxPairSize >= 4) // Tứ quý
            return new MauBinhBand(BAND_TU_QUY, (MauBinhCard) summary.maxPairSizeCard, null, removePairs(cardList), cardList);

        if (summary.maxPairSize == 3 && summary.pairs.size() == 2) {
            MauBinhCard kicker;
            // The kicker is the second card of whichever group in summary.pairs does not share the
            // triple's value.
            if (summary.maxPairSizeCard.getEvaluateValue() != summary.pairs.get(1).get(0).getEvaluateValue())
                kicker = (MauBinhCard) summary.pairs.get(1).get(1);
            else
                kicker = (MauBinhCard) summary.pairs.get(0).get(1);
            return new MauBinhBand(BAND_CU_LU, (MauBinhCard) summary.maxPairSizeCard, kicker, null, cardList);
        }

        // A flush needs exactly five cards, so a three-card hand of one suit falls through to the
        // lower types.
        if (isThung && cardList.size() == 5)
            return new MauBinhBand(BAND_THUNG, cardList.get(cardList.size() - 1),
                    cardList.get(cardList.size() - 2), null, cardList);

        if (isStraight(cardList))
            return new MauBinhBand(BAND_SANH, cardList.get(cardList.size() - 1),
                    cardList.get(cardList.size() - 2), null, cardList);

        if (summary.maxPairSize == 3) // Xám
            return new MauBinhBand(BAND_SAM_CO, (MauBinhCard) summary.maxPairSizeCard, null, removePairs(cardList), cardList);

        if (summary.maxPairSize == 2 && summary.pairs.size() == 2) {
            MauBinhCard kicker;
            // Two pair takes its kicker from the lower-valued group, while bestCard comes from
            // summary.maxPairCard.
            if (summary.pairs.get(0).get(0).getEvaluateValue() > summary.pairs.get(1).get(0).getEvaluateValue())
                kicker = (MauBinhCard) summary.pairs.get(1).get(1);
            else
                kicker = (MauBinhCard) summary.pairs.get(0).get(1);
            return new MauBinhBand(BAND_THU, (MauBinhCard) summary.maxPairCard, kicker, removePairs(cardList), cardList);
        }

        if (summary.maxPairSize == 2 && summary.pairs.size() == 1) // Xì tố 1 đôi
            return new MauBinhBand(BAND_DOI, (MauBinhCard) summary.maxPairCard, null, removePairs(cardList), cardList);

        // Mậu thầu: không sort lại cardList
        return new MauBinhBand(BAND_MAU_THAU, cardList.get(cardList.size() - 1), null, cardList, cardList);
    }

    // Xóa các cặp đôi
    private static List<MauBinhCard> removePairs(List<MauBinhCard> cardList) {
        // Clone cardList để không sửa dữ liệu gốc
        cardList = new ArrayList<>(cardList);
        // This needs a sorted list so that equal values sit next to each other, and it keeps only
        // cards whose value appears once. For 3, 8, 8, 9, K at i = 1, it deletes the second 8,
        // steps back to i = 0, deletes the first 8 and continues, giving 3, 9, K.
        int i = 0;
        while (i < cardList.size() - 1) {
            int v = cardList.get(i).getValue();
            if (v == cardList.get(i + 1).getValue()) {
                do {
                    cardList.remove(i + 1); // Xóa các lá cùng giá trị phía sau
                } while (i + 1 < cardList.size() && cardList.get(i + 1).getValue() == v);
                i--;
                cardList.remove(i + 1);// i + 1 vì i đã bị trừ 1 ở trên
            }
            i++;
        }
        return cardList;
    }

    public static boolean isStraight(List<MauBinhCard> cards) {
        TreeSet<Integer> s = new TreeSet<>();
        for (MauBinhCard card : cards) {
            s.add(card.getEvaluateValue()); // Tự khử cặp đôi, sequence được tăng dần
        }
        // The set keeps only distinct values, so any duplicate, or a hand size other than five,
        // returns false.
        if (s.size() != 5)
            return false;
        int p = s.first();
        int n = p;
        // The loop checks only the first three gaps, so the last gap can also accept the ace-low
        // case. For 2, 3, 4, 5, 14 the loop passes, then n = 14 and p = 5, and the second test
        // returns true.
        for (int i = 0; i < s.size() - 2; i++) {
            n = s.higher(p);  // value kế tiếp (theo thứ tự từ nhỏ tới lớn),
            if (n != p + 1)
                return false;
            p = n;
        }
        n = s.higher(p);
        return (n == p + 1) || (s.first() == 2) && (n == 14);
    }

}
