/*
 * Builds Mậu Binh bands from human card codes and checks how MauBinhBand.getBand classifies five-
 * and three-card bands and how compareTo orders them. Each test hand goes through the same helper,
 * so a code missing from the card table shows up as a failed lookup rather than a wrong type.
 */
package com.tellelor.game.core.playingcard.maubinh;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MauBinhBandTest {

	private static MauBinhBand band(String... codes) {
		List<MauBinhCard> cards = new ArrayList<>();
		for (String c : codes) cards.add(MauBinhCard.cardsByHumanCodedValue.get(c));
		return MauBinhBand.getBand(cards);
	}

	@Test
	public void bandTypes() {
		assertEquals(MauBinhBand.BAND_THUNG_PHA_SANH, band("2s", "3s", "4s", "5s", "6s").type);
		assertEquals(MauBinhBand.BAND_TU_QUY, band("7s", "7c", "7d", "7h", "Ks").type);
		// The cards are interleaved, yet the full house is named triple first: three nines, then
		// the pair of fives.
		MauBinhBand fullHouse = band("9s", "5h", "9h", "5c", "9d");
		assertEquals(MauBinhBand.BAND_CU_LU, fullHouse.type);
		assertEquals("Full house 9 & 5", fullHouse.toString());
		assertEquals(MauBinhBand.BAND_THUNG, band("Ah", "Kh", "3h", "7h", "9h").type);
		// The ace also plays low, so A-2-3-4-5 is a straight.
		assertEquals(MauBinhBand.BAND_SANH, band("As", "2d", "3c", "4h", "5s").type);
		// A three-card band can be three of a kind.
		assertEquals(MauBinhBand.BAND_SAM_CO, band("Qs", "Qh", "Qd").type);
		// Two pairs with a king as the odd card.
		assertEquals(MauBinhBand.BAND_THU, band("Js", "Jh", "4c", "4d", "Ks").type);
		assertEquals(MauBinhBand.BAND_DOI, band("10s", "10h", "Ac").type);
		assertEquals(MauBinhBand.BAND_MAU_THAU, band("2s", "7h", "Ac").type);
	}

	@Test
	public void bandsRank() {
		assertTrue(band("9s", "9h", "9d", "5c", "5h").compareTo(band("Ah", "Kh", "3h", "7h", "9h")) > 0);
		assertTrue(band("Ah", "Kh", "3h", "7h", "9h").compareTo(band("10s", "Jd", "Qc", "Kh", "As")) > 0);
		// the ace plays high in a straight over A-5
		assertTrue(band("10s", "Jd", "Qc", "Kh", "As").compareTo(band("As", "2d", "3c", "4h", "5s")) > 0);
		// same two pairs: the odd card decides
		assertTrue(band("Js", "Jh", "4c", "4d", "Ks").compareTo(band("Jc", "Jd", "4s", "4h", "Qs")) > 0);
		// a pair of aces tops a pair of kings, whatever the odd cards
		assertTrue(band("As", "Ah", "2c").compareTo(band("Ks", "Kh", "Qc", "Jd", "9s")) > 0);
		// Same ranks in different suits compare equal, so suits never break a tie between bands.
		assertEquals(0, band("7s", "9h", "Kc").compareTo(band("7c", "9d", "Kh")));
	}
}
