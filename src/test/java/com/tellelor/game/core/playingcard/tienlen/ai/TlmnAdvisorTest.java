/*
 * Checks TlmnAdvisor.advise, which takes the cards to beat (null when leading), the hand and the
 * raised cards, and returns the cards to play or null. The tests cover beating the same kind,
 * chopping twos, and keeping raised cards. They also check the play-type codes from
 * Util.determineFireType and the rank order from sort. Card codes such as "10h" pass through ids,
 * and cards wraps those ids as TienLenCard objects.
 */
package com.tellelor.game.core.playingcard.tienlen.ai;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TlmnAdvisorTest {
	private final TlmnAdvisor advisor = new TlmnAdvisor();

	/** "10h", "As" ... to client ids. */
	static List<Byte> ids(String... codes) {
		List<Byte> ids = new ArrayList<>();
		for (String c : codes) {
			String v = c.substring(0, c.length() - 1);
			// The rank letter becomes 1..13. The id is the suit's index in "scdh" times 13, plus
			// the rank minus one: "10h" gives 3*13+9 = 48, and "As" gives 0.
			int value = v.equals("A") ? 1 : v.equals("J") ? 11 : v.equals("Q") ? 12 : v.equals("K") ? 13 : Integer.parseInt(v);
			ids.add((byte) ("scdh".indexOf(c.charAt(c.length() - 1)) * 13 + value - 1));
		}
		return ids;
	}

	private List<Byte> advise(String[] beat, String[] hand, String... selected) {
		// An empty beat array stands for leading, so the advisor receives null.
		return advisor.advise(beat.length == 0 ? null : ids(beat), ids(hand), ids(selected));
	}

	private static String[] a(String... s) {
		return s;
	}

	@Test
	public void beatsSameKindWithHigherTopCard() {
		// The weakest card above 5s is chosen, not the 9d or the 2c.
		assertEquals(ids("5h"), advise(a("5s"), a("3s", "5h", "9d", "2c")));
		// 7c7d tops out below 7h, so the eights are needed
		assertEquals(ids("8s", "8c"), advise(a("7s", "7h"), a("7c", "7d", "8s", "8c", "Ks")));
		assertEquals(ids("3c", "4s", "5h"), advise(a("3s", "4d", "5d"), a("3c", "4s", "5h", "6s", "7d")));
		assertEquals(ids("Js", "Jc", "Jh"), advise(a("9s", "9c", "9d"), a("Js", "Jc", "Jh", "Qs")));
		// Nothing in this hand tops the two of hearts, so there is no advice.
		assertNull(advise(a("2h"), a("3s", "Kd", "Ah")));
	}

	@Test
	public void pigsAreChopped() {
		// Three consecutive pairs chop a single two.
		assertEquals(ids("4c", "4d", "5c", "5h", "6s", "6d"), advise(a("2h"), a("4c", "4d", "5c", "5h", "6s", "6d", "9s")));
		// Four of a kind chops a pair of twos.
		assertEquals(ids("8s", "8c", "8d", "8h"), advise(a("2s", "2h"), a("8s", "8c", "8d", "8h", "Ks")));
		// four pairs in a row chop four of a kind
		assertEquals(ids("5s", "5c", "6s", "6c", "7s", "7c", "8s", "8c"),
				advise(a("Js", "Jc", "Jd", "Jh"), a("5s", "5c", "6s", "6c", "7s", "7c", "8s", "8c")));
	}

	@Test
	public void keepsRaisedCards() {
		// The raised 9s makes the nines the answer, although the sixes would also beat the fives.
		assertEquals(ids("9s", "9h"), advise(a("5s", "5h"), a("6s", "6c", "9s", "9h", "10c"), "9s"));
		// leading: the longest run through the raised card, else its whole rank
		assertEquals(ids("4c", "5d", "6s", "7h"), advise(a(), a("4c", "5d", "6s", "7h", "9s"), "6s"));
		assertEquals(ids("9s", "9d", "9h"), advise(a(), a("4c", "9s", "9d", "9h"), "9d"));
		// Leading with nothing raised gives no advice.
		assertNull(advise(a(), a("4c", "9s")));
	}

	@Test
	public void fireTypesAndSort() {
		// The codes the tests expect are 1 single, 2 pair, 4 straight (the cards may arrive
		// unordered), 5 three consecutive pairs and 6 four of a kind; 0 marks an invalid set.
		assertEquals(1, TlmnAdvisor.Util.determineFireType(cards("Ks"), false, false));
		assertEquals(2, TlmnAdvisor.Util.determineFireType(cards("2s", "2d"), false, false));
		assertEquals(6, TlmnAdvisor.Util.determineFireType(cards("4s", "4d", "4c", "4h"), false, false));
		assertEquals(4, TlmnAdvisor.Util.determineFireType(cards("Qs", "Jd", "Kc", "Ah"), false, false));
		// A two cannot sit in a straight, so K-A-2 gets 0.
		assertEquals(0, TlmnAdvisor.Util.determineFireType(cards("Ks", "Ad", "2c"), false, false));
		assertEquals(5, TlmnAdvisor.Util.determineFireType(cards("3s", "3d", "4c", "4h", "5s", "5d"), false, false));
		assertEquals(0, TlmnAdvisor.Util.determineFireType(cards("3s", "4d", "6c"), false, false));
		// Order runs by rank: 3 is lowest, then up through K and A, with 2 highest.
		assertEquals(ids("3h", "10s", "Kd", "Ac", "2s"), advisor.sort(ids("2s", "Ac", "3h", "Kd", "10s")));
	}

	static List<TienLenCard> cards(String... codes) {
		List<TienLenCard> cards = new ArrayList<>();
		for (byte id : ids(codes)) cards.add(TienLenCard.get(id));
		return cards;
	}
}
