/*
 * Checks the card id mapping between server and client, the rank-then-suit ordering of
 * TienLenCard, and CardUtil.summarize's grouping of equal ranks.
 */
package com.tellelor.game.core.playingcard;

import static org.junit.Assert.*;

import com.tellelor.game.core.playingcard.tienlen.ai.TienLenCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class CardUtilTest {

	@Test
	public void serverIdsMapOntoClientIds() {
		// server: (value - 1) * 4 + suit; client: suit * 13 + value - 1; suits s, c, d, h
		assertEquals(Byte.valueOf((byte) 0), CardUtil.idBySvrId.get((byte) 0));   // A spades
		assertEquals(Byte.valueOf((byte) 1), CardUtil.idBySvrId.get((byte) 4));   // 2 spades
		assertEquals(Byte.valueOf((byte) 39), CardUtil.idBySvrId.get((byte) 3));  // A hearts
		assertEquals(Byte.valueOf((byte) 51), CardUtil.idBySvrId.get((byte) 51)); // K hearts
		// 52 cards plus CLOSED_ID, the client id for server id -1, give 53 distinct values.
		assertEquals(53, new HashSet<>(CardUtil.idBySvrId.values()).size());
		// 5 is the 2c ((2 - 1) * 4 + 1), which is client id 1 * 13 + 1 = 14; 49 is the Kc, which
		// is client id 13 + 12 = 25.
		assertArrayEquals(new byte[] {14, CardUtil.CLOSED_ID, 25}, CardUtil.svrIdsToIds(new byte[] {5, -1, 49}));
		// Every server id from -1 to 51 must survive a round trip through the client id.
		for (byte svrId = -1; svrId < 52; svrId++) assertEquals(svrId, CardUtil.toSvrId(CardUtil.idBySvrId.get(svrId)));
		// the client id is what a card encodes to
		assertEquals("2c", TienLenCard.get((byte) 14).getHumanCodedValue());
		assertEquals(14, TienLenCard.get((byte) 14).getEncoded());
	}

	@Test
	public void cardsOrderByRankThenSuit() {
		// By suit * 13 + value - 1, 41 is the 3h, 3 the 4s, 42 the 4h, 0 the As and 1 the 2s.
		TienLenCard threeH = TienLenCard.get((byte) 41), fourS = TienLenCard.get((byte) 3),
				fourH = TienLenCard.get((byte) 42), aceS = TienLenCard.get((byte) 0), twoS = TienLenCard.get((byte) 1);
		List<Card> cards = new ArrayList<>(Arrays.asList(twoS, fourH, aceS, threeH, fourS));
		Collections.sort(cards);
		// The 3 ranks lowest and the 2 highest, above the ace; within a rank, spades come before
		// hearts.
		assertEquals(Arrays.asList(threeH, fourS, fourH, aceS, twoS), cards);
		assertTrue(fourS.compareTo(fourH) < 0 && fourH.compareTo(fourS) > 0 && fourS.compareTo(fourS) == 0);
	}

	@Test
	public void summaryGroupsRanks() {
		List<TienLenCard> cards = Arrays.asList(TienLenCard.get((byte) 21), TienLenCard.get((byte) 4),
				TienLenCard.get((byte) 47), TienLenCard.get((byte) 8), TienLenCard.get((byte) 34), TienLenCard.get((byte) 17));
		// 9c 5s 9h 9s 9d 5c: pairs [[5,5],[9,9,9,9]]
		CardUtil.CardsSummary s = CardUtil.summarize(cards, false);
		assertEquals(2, s.pairs.size());
		assertEquals(2, s.pairs.get(0).size());
		assertEquals(4, s.maxPairSize);
		assertEquals(9, s.maxPairSizeCard.getValue());
		assertEquals(9, s.maxPairCard.getValue());
		assertFalse(CardUtil.isSameType(cards));
		// Client ids 4 and 8 are the 5s and the 9s, both spades, while the six cards above span
		// several suits.
		assertTrue(CardUtil.isSameType(Arrays.asList(TienLenCard.get((byte) 4), TienLenCard.get((byte) 8))));
	}
}
