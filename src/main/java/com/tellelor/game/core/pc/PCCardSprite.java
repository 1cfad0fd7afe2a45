package com.tellelor.game.core.pc;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tellelor.game.core.playingcard.PlayingCardSprite;

/**
 * The deck of a card table: card sizes, and the factory of its card actors.
 */
public class PCCardSprite<T extends PCCard> extends PlayingCardSprite {

    public PCCardSprite(TextureAtlas deck, float scale, float nScale, float sScale, float xsScale, float xxsScale) {
        super(deck, scale, nScale, sScale, xsScale, xxsScale);
    }

    @SuppressWarnings("unchecked")
    public T createCard(byte id, boolean faceUp) {
        return (T) new PCCard(this, id, faceUp);
    }
}
