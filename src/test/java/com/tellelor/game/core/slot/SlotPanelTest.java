/*
 * Tests SlotPanel's static helpers apart from any screen. Config and spin replies are built with
 * OutboundMessage and read back in the order they were written. toReelResults output drives a Reel
 * until it stops, and the checked bet-line buttons feed the selected ids and the total bet.
 */
package com.tellelor.game.core.slot;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.tellelor.game.CommandTranslator;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

public class SlotPanelTest {

	/**
	 * Turns an outbound message into bytes and parses them back. The translator has an empty
	 * table, so command codes travel by name.
	 */
	private static InboundMessage reply(OutboundMessage out) throws Exception {
		CommandTranslator ct = new CommandTranslator(new ByteArrayInputStream(new byte[0]));
		return new InboundMessage(out.toByteArray(ct), ct);
	}

	@Test
	public void readsConfigAndSpinReplyInWireOrder() throws Exception {
		// Config layout: bet amount count and ints, then bet lines (count, id, line-id bytes),
		// then payouts.
		OutboundMessage out = new OutboundMessage("SLOT_GAME.GET_CONFIG");
		out.writeByte((byte) 2); out.writeInt(100); out.writeInt(1000);
		out.writeByte((byte) 1); out.writeByte((byte) 7); out.write(new byte[] {0, 1, 2});
		// One payout with two entries, type 3 count 3 and type 5 count 1, followed by prize type 0
		// and rate 1500 on the next line.
		out.writeByte((byte) 1); out.writeByte((byte) 2); out.writeByte((byte) 3); out.writeByte((byte) 3);
		out.writeByte((byte) 5); out.writeByte((byte) 1); out.writeByte((byte) 0); out.writeInt(1500);
		InboundMessage in = reply(out);
		assertArrayEquals(new int[] {100, 1000}, SlotPanel.readBetAmounts(in));
		List<BetLine> lines = SlotPanel.readBetLines(in);
		assertEquals(7, lines.get(0).id);
		assertArrayEquals(new byte[] {0, 1, 2}, lines.get(0).lineIds);
		Payout payout = SlotPanel.readPayouts(in).get(0);
		// The keys must come back in wire order (3 then 5), so countByType has to keep insertion
		// order.
		assertEquals(Arrays.asList((byte) 3, (byte) 5), Arrays.asList(payout.countByType.keySet().toArray()));
		assertEquals(Byte.valueOf((byte) 1), payout.countByType.get((byte) 5));
		assertEquals(0, payout.prizeType);
		assertEquals(1500f, payout.rate, 0);

		// 2 reels x 3 rows, each reel top row first; a reel lands its ids bottom row first.
		out = new OutboundMessage("SLOT_GAME.SPIN");
		out.write(new byte[] {1, 2, 3, 4, 5, 6}); out.write(new byte[] {7, 2});
		// The fields follow: win amount, pot amount, jackpot flag, free spins as a short, chest
		// amount, blue coins, golden coins and prize flag.
		out.writeLong(5000); out.writeLong(90000); out.writeByte((byte) 1); out.writeShort((short) 3);
		out.writeLong(700); out.writeByte((byte) 2); out.writeByte((byte) 1); out.writeByte((byte) 0);
		SlotPanel.SpinResult r = SlotPanel.readSpinResult(reply(out), 2, 3);
		// Reel 0 is sent as 1,2,3 from the top and stored as 3,2,1; reel 1 is sent as 4,5,6 and
		// stored as 6,5,4.
		assertArrayEquals(new byte[] {3, 2, 1}, r.reels[0]);
		assertArrayEquals(new byte[] {6, 5, 4}, r.reels[1]);
		assertArrayEquals(new byte[] {7, 2}, r.winLines);
		assertEquals(5000, r.winAmount);
		assertEquals(90000, r.potAmount);
		assertTrue(r.jackpot);
		assertEquals(3, r.freeSpins);
		assertEquals(700, r.chestAmount);
		assertEquals(2, r.blueCoins);
		assertEquals(1, r.goldenCoins);
		assertFalse(r.prize);
	}

	@Test
	public void reelShowsTheServerRowsWhereBetLinesPoint() {
		Drawable[] symbols = new Drawable[6];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = new BaseDrawable();
			symbols[i].setMinWidth(10);
			symbols[i].setMinHeight(10);
		}
		// One reel, rows top to bottom: 4, 0, 5.
		byte[] column = SlotPanel.toReelResults(new byte[] {4, 0, 5}, 1, 3)[0];
		Reel reel = new Reel(symbols, 5, 1, 100);
		reel.spin(12, 40, column);
		// 500 steps of 0.016 s give about 8 s of frames, so the reel must settle within that time.
		for (int i = 0; i < 500; i++) reel.act(.016f);
		Drawable[] rows = new Drawable[3];
		for (Actor a : reel.getChildren()) {
			float y = a.getY(Align.center);
			// Only images within 150 of the reel centre are counted. With 100 between rows, y=100
			// maps to row 0, y=0 to row 1 and y=-100 to row 2.
			if (Math.abs(y) < 150) rows[1 - Math.round(y / 100)] = ((Image) a).getDrawable();
		}
		assertSame(symbols[4], rows[0]);
		assertSame(symbols[0], rows[1]);
		assertSame(symbols[5], rows[2]);
	}

	@Test
	public void totalBetCountsOnlySelectedLines() {
		Gdx.files = new Lwjgl3Files();
		BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData();
		data.imagePaths = new String[0];
		VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
		// A font with no image pages is enough to build a VisTextButtonStyle without loading a
		// skin.
		style.font = new BitmapFont(data, Array.with(new TextureRegion()), true);
		List<BetLine> lines = Arrays.asList(new BetLine((byte) 1, new byte[3]), new BetLine((byte) 2, new byte[3]),
				new BetLine((byte) 3, new byte[3]));
		for (BetLine line : lines) line.button = new VisTextButton("", style);
		lines.get(0).button.setChecked(true);
		lines.get(2).button.setChecked(true);
		assertArrayEquals(new byte[] {1, 3}, SlotPanel.getSelectedBetLineIds(lines));
		// The bet per line times the checked lines: 500 x 2 = 1000.
		assertEquals(2 * 500L, SlotPanel.getTotalBet(500, lines));
		lines.get(0).button.setChecked(false);
		lines.get(2).button.setChecked(false);
		// With no line checked, the total is 0.
		assertEquals(0, SlotPanel.getTotalBet(500, lines));
	}
}
