/*
 * Suggests cards for the Sam variant by reusing the TienLen advisor search helpers. suggest sorts
 * the opponent's cards (otherCards) high to low and merges currentFire with the hand. It groups
 * the merged cards by evaluate value and dispatches on the fire type of otherCards. validateResult
 * accepts a candidate only if the pool holds enough cards, contains all of them and beats maxCard,
 * and then removes it from the pool.
 */
package com.tellelor.game.core.playingcard.sam.ai;

import com.tellelor.game.core.playingcard.tienlen.ai.TienLenCard;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SamAdvisor extends TlmnAdvisor {

    @Override
    protected List<TienLenCard> suggest(ArrayList<TienLenCard> otherCards,
                                        ArrayList<TienLenCard> currentFire,
                                        ArrayList<TienLenCard> cards) {
        // Nothing to beat and fewer than two currentFire cards gives no suggestion.
        if (currentFire.size() < 2 && otherCards.isEmpty()) return null;
        // Sorted high to low so index 0 is the highest card, which maxCard relies on.
        Collections.sort(otherCards);
        Collections.reverse(otherCards);
        Collections.sort(currentFire);
        Collections.reverse(currentFire);

        /* Merge and sort all cards. */
        ArrayList<TienLenCard> totalCards = new ArrayList<>(currentFire.size() + cards.size());
        totalCards.addAll(currentFire);
        totalCards.addAll(cards);
        // Ascending order puts equal evaluate values next to each other, which the grouping loop
        // needs to form one group per value.
        Collections.sort(totalCards);

        /* Group cards by evaluate value */
        Map<Byte, List<TienLenCard>> groups = new HashMap<>(); //<Evaluate value, Cards>
        byte value = -1;
        List<TienLenCard> group = null;
        for (TienLenCard tlmnCard : totalCards) {
            int eValue = tlmnCard.getEvaluateValue();
            // group == null forces a new group for the first card, whatever the -1 start value.
            if (group == null || value != eValue) {
                // Evaluate values are stored as byte keys in the groups map.
                value = (byte) eValue;
                group = new LinkedList<>();
                groups.put(value, group);
            }
            group.add(tlmnCard);
        }

        /* Search for the cards to fire*/
        List<TienLenCard> res = null;
        // With nothing to beat (and at least two currentFire cards, per the first check) the
        // longest band is searched.
        if (otherCards.isEmpty()) return searchLongestBand(currentFire, groups);
        TienLenCard maxCard = otherCards.get(0);
        switch (TlmnAdvisor.Util.determineFireType(otherCards, false, false)) {
            case 1: // single
                // A single is answered by a single only when currentFire is empty; if none is
                // found and the opponent's top card has value 2, four of a kind with no maximum is
                // tried.
                if (currentFire.isEmpty()) res = searchPair(1, maxCard, currentFire, groups);
                if (res == null && maxCard.getValue() == 2)
                    res = searchPair(4, null, currentFire, groups);
                break;
            case 2: // pair
                res = searchPair(2, maxCard, currentFire, groups);
                break;
            case 3: // three of a kind
                res = searchPair(3, maxCard, currentFire, groups);
                break;
            case 4: // sequence
                // The sequence must be as long as the opponent's.
                res = searchSequence(1, otherCards.size(), maxCard, currentFire, groups);
                break;
            case 6: // four of a kind
                res = searchPair(4, maxCard, currentFire, groups);
                break;
        }
        // Fire types with no case, such as 5, leave res null.
        return res;
    }

    @Override
    protected boolean validateResult(List<TienLenCard> allSortedCards,
                                     TienLenCard maxCard, int expectedLength, ArrayList<TienLenCard> res) {
        // Rejects a candidate when the pool is smaller than expectedLength or lacks any card of
        // res.
        if (allSortedCards.size() < expectedLength) return false;
        if (!allSortedCards.containsAll(res)) return false;
        // A null maxCard skips the comparison and accepts at once.
        if (maxCard == null) {
            allSortedCards.removeAll(res);
            return true;
        }

        // Passes when any pool card has a strictly higher evaluate value than maxCard.
        boolean maxCheck = false;
        Iterator<TienLenCard> iterator = allSortedCards.iterator();
        while (iterator.hasNext()) {
            TienLenCard tlmnCard = iterator.next();
            if (maxCard.getEvaluateValue() < tlmnCard.getEvaluateValue()) {
                maxCheck = true;
                break;
            }
        }
        if (!maxCheck) return false;
        // Removes the accepted cards from the caller's list, so later searches cannot reuse them.
        allSortedCards.removeAll(res);
        return true;
    }
}
