package com.tellelor.game;

import static org.junit.Assert.assertArrayEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.Test;

public class GUTest {
	@Test
	public void ninePatchGuides() {
		GdxNativesLoader.load();
		// 4x3 picture inside the 1-px guide border.
		Pixmap pixmap = new Pixmap(6, 5, Pixmap.Format.RGBA8888);
		pixmap.setColor(0x000000ff);
		pixmap.drawPixel(2, 0);
		pixmap.drawPixel(3, 0);
		pixmap.drawPixel(0, 2);
		pixmap.setColor(0xff0000ff);
		pixmap.drawPixel(4, 0); // not black: no guide
		// Without content guides the padding follows the splits (-1).
		assertArrayEquals(new int[]{1, 1, 1, 1, -1, -1, -1, -1}, GU.readNinePatchGuides(pixmap));

		// A bottom guide alone: the vertical padding takes the vertical split.
		pixmap.setColor(0x000000ff);
		pixmap.drawLine(1, 4, 3, 4);
		assertArrayEquals(new int[]{1, 1, 1, 1, 0, 1, 1, 1}, GU.readNinePatchGuides(pixmap));
		pixmap.dispose();
	}
}
