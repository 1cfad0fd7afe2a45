package com.tellelor.game.core.pc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.PlayingCardSprite;

/**
 * One card on the table. targetX/targetY are the centre the card line gives it; a raised card
 * (STATE_UP) sits upDistance above it.
 */
public class PCCard extends Image {
    public static final byte STATE_NORMAL = 0, STATE_UP = 1;
    public static float upDistance = 32;
    private static final Color highlightColor = new Color(1f, 1f, 0.5f, 1f);

    private final PlayingCardSprite cs;
    private byte id, state;
    private boolean open;
    public boolean flying;
    public float targetX, targetY;

    public PCCard(PlayingCardSprite cs, byte id, boolean faceUp) {
        this.cs = cs;
        changeFace(id, faceUp, false);
        setSize(cs.w, cs.h);
        setOrigin(Align.center);
    }

    public byte getId() {
        return id;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public boolean isOpen() {
        return open;
    }

    /** Shows the face of id (or the back when faceUp is false); animate turns the card over. */
    public void changeFace(byte id, boolean faceUp, boolean animate) {
        this.id = id;
        this.open = faceUp;
        final byte shown = faceUp ? id : CardUtil.CLOSED_ID;
        if (!animate) {
            setDrawable(cs.getDrawable(shown));
            return;
        }
        addAction(Actions.sequence(Actions.scaleTo(0, 1, 0.15f),
                Actions.run(() -> setDrawable(cs.getDrawable(shown))),
                Actions.scaleTo(1, 1, 0.15f)));
    }

    /** Moves the card (back to normal size) to its target. */
    public void animateReturn(float duration) {
        float x = targetX - getWidth() / 2;
        float y = targetY - getHeight() / 2 + (state == STATE_UP ? upDistance : 0);
        if (duration <= 0) {
            setPosition(x, y);
            setScale(1);
            return;
        }
        flying = true;
        addAction(Actions.sequence(
                Actions.parallel(Actions.moveTo(x, y, duration), Actions.scaleTo(1, 1, duration)),
                Actions.run(() -> flying = false)));
    }

    public void setHighlight(boolean highlight) {
        setColor(highlight ? highlightColor : Color.WHITE);
    }
}
