package com.tellelor.game.core.playingcard.sam.ai;

import static org.junit.Assert.*;

import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SamAdvisorTest {
	private final SamAdvisor sam = new SamAdvisor();
	private final TlmnAdvisor tlmn = new TlmnAdvisor();

	static List<Byte> ids(String... codes) {
		List<Byte> ids = new ArrayList<>();
		for (String c : codes) {
			String v = c.substring(0, c.length() - 1);
			int value = v.equals("A") ? 1 : v.equals("J") ? 11 : v.equals("Q") ? 12 : v.equals("K") ? 13 : Integer.parseInt(v);
			ids.add((byte) ("scdh".indexOf(c.charAt(c.length() - 1)) * 13 + value - 1));
		}
		return ids;
	}

	@Test
	public void suitsDoNotCount() {
		// tien len beats 8s with 8h, sam needs a higher rank
		assertEquals(ids("8h"), tlmn.advise(ids("8s"), ids("8h", "9c"), ids()));
		assertEquals(ids("9c"), sam.advise(ids("8s"), ids("8h", "9c"), ids()));
		assertEquals(ids("Qs", "Qc"), sam.advise(ids("Js", "Jh"), ids("Jc", "Jd", "Qs", "Qc"), ids()));
	}

	@Test
	public void samRules() {
		// a lead needs two raised cards
		assertNull(sam.advise(null, ids("4h", "5s", "6d", "7c", "9s"), ids("5s")));
		assertEquals(ids("4h", "5s", "6d", "7c"), sam.advise(null, ids("4h", "5s", "6d", "7c", "9s"), ids("5s", "6d")));
		// a single two falls to four of a kind
		assertEquals(ids("6s", "6c", "6d", "6h"), sam.advise(ids("2s"), ids("3s", "6s", "6c", "6d", "6h"), ids()));
		// a sequence falls only to one of the same length
		assertEquals(ids("6s", "7c", "8d"), sam.advise(ids("5s", "6c", "7d"), ids("4s", "5c", "6s", "7c", "8d"), ids()));
		assertNull(sam.advise(ids("5s", "6c", "7d"), ids("9s", "10c", "Jd", "Qs"), ids("9s", "10c", "Jd", "Qs")));
	}
}
