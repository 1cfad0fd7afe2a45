package com.tellelor.game.core.playingcard.poker;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisLabel;

public class PokerCardSlot extends PCCardSlot {

    public PokerCardSlot(PCCardSprite cs, byte lineCount, boolean narrow,
            boolean replaying) {
        super(cs, lineCount, narrow, replaying);
    }

    @Override
    public PCCardLine createCardLine() {
        return new PokerCardLine(cs);
    }

    @Override
    protected void applyPosition(byte index, PCCardLine cardLine) {
        String placement = getPlacement();

        // Base scale: nScale for "c", sScale for "b", xsScale for every other code; the "c" branch
        // below overrides it per line.
        cardLine.setScale(placement.equals("c") ? cs.nScale : (placement.equals("b") ? cs.sScale : cs.xsScale));
        addActor(cardLine);

        // The horizontal offset is the player's half width plus the card's half width plus 44;
        // "br" and "tr" mirror it to the left. Bottom codes sit 40 lower than the top ones. "c"
        // and unknown codes get no offset here.
        switch (placement) {
            case "b":
                cardLine.setPosition((PlayerImpl.expectedHW + cs.sHW) + 44, -40);
                break;
            case "bl":
                cardLine.setPosition((PlayerImpl.expectedHW + cs.sHW) + 44, -40);
                break;
            case "br":
                cardLine.setPosition(-((PlayerImpl.expectedHW + cs.sHW) + 44), -40);
                break;
            case "tl":
                cardLine.setPosition((PlayerImpl.expectedHW + cs.xsHW) + 44, 0);
                break;
            case "tr":
                cardLine.setPosition(-((PlayerImpl.expectedHW + cs.xsHW) + 44), 0);
                break;
        }

        // Scale, position and expand/collapse setup per placement
        switch (placement) {
            // Index 0 goes at y 200 in landscape and 320 otherwise at xxsScale; other lines sit at
            // y 52 at nScale.
            case "c":
                if (index == 0) {
                    cardLine.setPosition(0, GU.landscapeMode() ? 200 : 320);
                    cardLine.setScale(cs.xxsScale);
                    cardLine.update(false, 0, 0, 0, 0, Align.center);
                } else {
                    cardLine.setPosition(0, 52);
                    cardLine.setScale(cs.nScale);
                    cardLine.update(false, cs.w * 5, 0, cs.w, 0, Align.center);
                }
                break;
            case "b":
                // "b" uses the same scale and 0.75-card width when expanded and collapsed, so
                // collapsing does not change its look.
                cardLine.initExpandAndCollapse().setExpandScale(cs.sScale)
                        .setExpandSize(cs.w * 0.75f, 0).setCollapseScale(cs.sScale)
                        .setCollapseSize(cs.w * 0.75f, 0).setCollapseDisplayCardCount(false)
                        .update(false, cs.w * 0.75f, 0, cs.w, 0, Align.center);
                break;
            case "bl":
            case "br":
            case "tl":
            case "tr":
                // Corner placements expand to sScale at 0.75 card width but collapse to xsScale at
                // half a card width.
                cardLine.initExpandAndCollapse().setExpandScale(cs.sScale)
                        .setExpandSize(cs.w * 0.75f, 0).setCollapseScale(cs.xsScale)
                        .setCollapseSize(cs.hw, 0).setCollapseDisplayCardCount(false)
                        .update(false, cs.hw, 0, cs.w, 0, Align.center);
                break;
        }
    }

    /**
     * A null or empty name only clears the existing label.
     */
    public void setBandName(String bandName) {
        if (bandNameContainer != null) {
            bandNameContainer.remove();
            bandNameContainer = null;
        }
        if (bandName != null && bandName.length() > 0) {
            VisLabel label = new VisLabel(bandName, "large");
            label.getColor().set(0xffcc00ff);
            label.setPosition(0, 0, Align.center);
            bandNameContainer = new Group();
            bandNameContainer.addActor(label);
            // Needs at least one card line; the label sits sHH + 16 above the first line.
            PCCardLine firstCardLine = getLines().getFirst();
            bandNameContainer.setPosition(firstCardLine.getX(), firstCardLine.getY() + cs.sHH + 16);
            addActor(bandNameContainer);
            // Starts at 0.1875 scale and grows to 0.75 over half a second.
            bandNameContainer.setScale(0.1875f);
            bandNameContainer.addAction(Actions.scaleTo(0.75f, 0.75f, 0.5f));
        }
    }

    private Group bandNameContainer;
}
