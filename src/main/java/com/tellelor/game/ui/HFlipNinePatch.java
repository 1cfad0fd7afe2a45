package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The NinePatch of region with these insets, mirrored left to right: the right inset becomes the
 * left one.
 */
public class HFlipNinePatch extends NinePatch {
    public HFlipNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
        super(mirroredPatches(region, left, right, top, bottom));
    }

    private static TextureRegion[] mirroredPatches(TextureRegion region, int left, int right, int top, int bottom) {
        int w = region.getRegionWidth(), h = region.getRegionHeight();
        // Columns in drawing order: the source's right column comes first.
        int[] xs = {w - right, left, 0}, ws = {right, w - left - right, left};
        int[] ys = {0, top, h - bottom}, hs = {top, h - top - bottom, bottom};
        TextureRegion[] patches = new TextureRegion[9];
        for (int i = 0; i < 9; i++) {
            int c = i % 3, r = i / 3;
            if (ws[c] <= 0 || hs[r] <= 0) continue;
            patches[i] = new TextureRegion(region, xs[c], ys[r], ws[c], hs[r]);
            patches[i].flip(true, false);
        }
        return patches;
    }
}
