/*
 * Image actor for one chip denomination, drawn from static sprite tables that init fills from an
 * atlas; those tables must exist before any chip is built or divide runs. divide breaks an amount
 * into chip counts.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Chip extends VisImage {

    public static int chipW;
    public static int chipH;

    public static int[] chipValues;
    public static Map<Integer, Integer> chipIndexes;

    public static Sprite[] chipSprite;

    public int denomination;

    public static void init(TextureAtlas atlas) {
        chipValues = new int[]{1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000,
                200000, 500000, 1000000, 2000000, 5000000};

        chipIndexes = new HashMap<>();
        chipSprite = new Sprite[chipValues.length];

        for (int i = 0; i < chipValues.length; i++) {
            chipSprite[i] = atlas.createSprite("chip_" + chipValues[i]);
            chipIndexes.put(chipValues[i], i);
        }

        chipW = (int) chipSprite[0].getWidth();
        chipH = (int) chipSprite[0].getHeight();
    }

    public Chip(int denomination) {
        // The sprite is found by denomination, so only values in chipValues can be used.
        super(chipSprite[chipIndexes.get(denomination)]);

        this.denomination = denomination;
        setOrigin(Align.center);
    }

    /**
     * Greedy split from the largest allowed chip down, where a cap of 1 or less means no cap.
     * Example: 370 with no cap gives one each of 200, 100, 50 and 20; with a cap of 100 it gives
     * three 100s, one 50 and one 20. Counts are kept in descending order.
     */
    public static Map<Integer, Integer> divide(long amount, int maxChipDenomination) {
        Map<Integer, Integer> map = new LinkedHashMap<>();

        for (int i = chipValues.length - 1; i >= 0; i--) {
            int c = chipValues[i];

            if (maxChipDenomination <= 1 || c <= maxChipDenomination) {
                int k = (int) (amount / c);
                if (k > 0) {
                    map.put(c, k);
                }

                amount -= (long) k * c;
                if (amount <= 0) {
                    break;
                }
            }
        }

        return map;
    }

    @Override
    public String toString() {
        return "chip" + denomination;
    }
}
