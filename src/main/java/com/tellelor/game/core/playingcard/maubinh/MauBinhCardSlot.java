/*
 * Positions the card lines of a Mau Binh player's slot by placement code, with a compact or an
 * expanded spacing. setExpand stores the flag and calls reposition, and applyPosition reads the
 * flag to size each row.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.ui.PlayerImpl;

public class MauBinhCardSlot extends PCCardSlot {
    public int earnAmount = 0;
    public boolean expand = false;

    public MauBinhCardSlot(PCCardSprite cardSprite, byte lineCount, boolean narrow, boolean replaying) {
        super(cardSprite, lineCount, narrow, replaying);
    }


    @Override
    protected void applyPosition(byte lineIndex, PCCardLine cardLine) {
        String pos = getPlacement();
        cardLine.setScale(pos.equals("b") || pos.equals("c") ? cs.nScale : cs.sScale);
        // Index 0 puts each new line first among the slot's children, so it draws beneath the
        // lines already added.
        addActorAt(0, cardLine);
        if (pos.equals("c")) {
            cardLine.setPosition(0, 0);
            cardLine.update(false, 0, 0, 0, 0, Align.center, true);
            return;
        }
        // Expanded rows are cs.w + 4 wide and cs.h + 4 tall; compact rows are cs.w - 44 wide and a
        // fixed 88 tall.
        int w = cs.w + (expand ? 4 : -44);
        int h = expand ? cs.h + 4 : 88;

        float x = PlayerImpl.expectedHW + (cs.hw + w * 2) * cardLine.getScaleX() + 12;
        // Lines stack upward by (lineIndex - 1) scaled rows. For example, lineIndex 3, h 88 and
        // scale 1 give y = 176.
        float y = -(1 - lineIndex) * h * cardLine.getScaleX();
        // The bottom slot replaces the computed x with a fixed 422 or 362, and raises its rows by
        // cs.h * 2 or by 28.
        if (pos.equals("b")) {
            x = expand ? 422 : 362;
            y += expand ? cs.h * 2 : 28;
        }
        // Lines slide to their target over PCTable.moveDuration. Bottom and left placements keep x
        // positive, and all others are mirrored to -x.
        cardLine.addAction(Actions.moveTo(pos.equals("b") || pos.equals("l") ? x : -x, y, PCTable.moveDuration));
        cardLine.update(false, cs.w * 5, 0, w, 0, Align.center);
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        reposition();
    }
}
