/*
 * Places each card line of a Lieng player's slot according to the slot's placement code, and sets
 * how the line collapses. Left-side codes get a positive horizontal offset and right-side codes
 * the mirrored negative one. Only "b" and "t" get a vertical offset, so corner codes such as "bl"
 * keep y at 0.
 */
package com.tellelor.game.core.playingcard.lieng;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class LiengCardSlot extends PCCardSlot {
    public LiengCardSlot(PCCardSprite cardSprite, byte lineCount, boolean narrow, boolean replaying) {
        super(cardSprite, lineCount, narrow, replaying);
    }

    @Override
    protected void applyPosition(byte lineIndex, PCCardLine cardLine) {
        String pos = getPlacement();
        cardLine.setScale(cs.sScale);
        addActor(cardLine);
        float x = 0, y = 0;
        switch (pos) {
            case "l":
            case "bl":
            case "tl":
                x = 8 + cs.sW + PlayerImpl.expectedHW;
                break;
            case "r":
            case "br":
            case "tr":
                x = 8 + cs.sW + PlayerImpl.expectedHW;
                // Right-side codes reuse the left-side sum and negate it, so the two sides mirror
                // each other.
                x = -x;
                break;
        }
        switch (pos) {
            case "b":
                y = cs.sHH - 24 + PlayerImpl.expectedHH;
                break;
            case "t":
                y = cs.sHH + 32 + PlayerImpl.expectedHH;
                y = -y;
                break;
        }
        cardLine.setPosition(x, y);

        // The center placement passes zeros where every other placement passes cs.w.
        if (pos.equals("c"))
            cardLine.update(false, 0, 0, 0, 0, Align.center);
        else
            cardLine.update(false, cs.w, 0, cs.w, 0, Align.center);
        cardLine.initExpandAndCollapse().
                setCollapseSize(cs.hw / 4, 0).
                setCollapseDisplayCardCount(false);
        // Only the bottom slot collapses at cs.nScale, 24 units below its expanded position. All
        // others collapse at cs.sScale and set no collapse position here.
        if (pos.equals("b")) {
            cardLine.setCollapseScale(cs.nScale).
                    setCollapsePosition(x, y - 24);
        } else {
            cardLine.setCollapseScale(cs.sScale);
        }
    }
}
