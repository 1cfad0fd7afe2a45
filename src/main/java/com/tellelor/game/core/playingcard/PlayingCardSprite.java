package com.tellelor.game.core.playingcard;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * The card faces of the deck atlas ("card_0".."card_51" by client id, see CardUtil, and
 * "card_back") and the card sizes at the table's scales: normal (n), small (s), extra small (xs)
 * and the smallest (xxs).
 */
public class PlayingCardSprite {
    /** Card width, height and their halves, at the base scale. */
    public int w, h, hw, hh;
    public float nScale, sScale, xsScale, xxsScale;
    public float nH, nHW, nHH, sW, sHW, sHH, xsHW, xsHH;

    private final Drawable[] drawables = new Drawable[CardUtil.CLOSED_ID];
    private final Drawable back;

    public PlayingCardSprite(TextureAtlas deck, float scale, float nScale, float sScale, float xsScale, float xxsScale) {
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = createDrawable(deck, "card_" + i, scale);
        }
        back = createDrawable(deck, "card_back", scale);
        this.nScale = nScale;
        this.sScale = sScale;
        this.xsScale = xsScale;
        this.xxsScale = xxsScale;
        w = (int) back.getMinWidth();
        h = (int) back.getMinHeight();
        hw = w / 2;
        hh = h / 2;
        nH = h * nScale;
        nHW = hw * nScale;
        nHH = hh * nScale;
        sW = w * sScale;
        sHW = hw * sScale;
        sHH = hh * sScale;
        xsHW = hw * xsScale;
        xsHH = hh * xsScale;
    }

    private static Drawable createDrawable(TextureAtlas deck, String name, float scale) {
        TextureRegionDrawable drawable = new TextureRegionDrawable(deck.findRegion(name));
        drawable.setMinSize(drawable.getMinWidth() * scale, drawable.getMinHeight() * scale);
        return drawable;
    }

    /** The 52 faces, indexed by client card id. */
    public Drawable[] getDrawables() {
        return drawables;
    }

    /** The face of a client id, or the back for CLOSED_ID (or any other id). */
    public Drawable getDrawable(byte id) {
        return id >= 0 && id < drawables.length ? drawables[id] : back;
    }
}
