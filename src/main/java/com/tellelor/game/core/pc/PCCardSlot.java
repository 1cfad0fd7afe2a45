package com.tellelor.game.core.pc;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The card lines of one seat (or of the table centre, placement "c"). Each game lays its lines
 * out in applyPosition, once per line, whenever the placement changes.
 */
public abstract class PCCardSlot extends Group {
    protected PCCardSprite<PCCard> cs;
    protected String placement;
    private final LinkedList<PCCardLine> lines = new LinkedList<>();
    private final Map<Byte, Actor> icons = new HashMap<>();
    private final boolean replaying;

    /** narrow: every game passes false, and no layout here reads it. */
    @SuppressWarnings("unchecked")
    public PCCardSlot(PCCardSprite cs, byte lineCount, boolean narrow, boolean replaying) {
        this.cs = cs;
        this.replaying = replaying;
        for (int i = 0; i < lineCount; i++) lines.add(createCardLine());
    }

    /** Places, scales and adds one line; lineIndex is its index in getLines(). */
    protected abstract void applyPosition(byte lineIndex, PCCardLine line);

    public PCCardLine createCardLine() {
        return new PCCardLine(cs);
    }

    /** Appends a line that applyPosition does not place (the table places it). */
    public PCCardLine addCardLine() {
        PCCardLine line = createCardLine();
        lines.add(line);
        addActor(line);
        return line;
    }

    public void removeCardLine(PCCardLine line) {
        lines.remove(line);
        line.remove();
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
        reposition();
    }

    public void reposition() {
        if (placement == null) return;
        byte i = 0;
        for (PCCardLine line : lines) {
            applyPosition(i++, line);
            if (line.isExpandable()) line.applyState(false);
        }
        for (PCCardLine line : lines) line.baseZIndex = line.getZIndex();
    }

    public LinkedList<PCCardLine> getLines() {
        return lines;
    }

    public PCCardLine getCardLine(byte index) {
        return index >= 0 && index < lines.size() ? lines.get(index) : null;
    }

    public PCCard findCard(byte id) {
        for (PCCardLine line : lines) {
            PCCard card = line.findCard(id);
            if (card != null) return card;
        }
        return null;
    }

    /**
     * Shows the drawable name at a position (0 over the first line, 1 and up in a row below it);
     * null clears that position.
     */
    public void setIcon(String name, byte position, boolean animate) {
        Actor old = icons.remove(position);
        if (old != null) old.remove();
        if (name == null || lines.isEmpty()) return;
        PCCardLine line = lines.getFirst();
        Image icon = new Image(GU.getDrawable(name));
        icon.setOrigin(Align.center);
        if (position == 0) {
            icon.setPosition(line.getX(), line.getY(), Align.center);
        } else {
            icon.setPosition(line.getX() + (position - 1) * icon.getWidth(), line.getY() - (cs.hh * line.getScaleY() + icon.getHeight() / 2), Align.center);
        }
        if (animate) {
            icon.setScale(0);
            icon.addAction(Actions.scaleTo(1, 1, 0.3f));
        }
        icons.put(position, icon);
        addActor(icon);
    }

    public void clearIcons() {
        for (Actor icon : icons.values()) icon.remove();
        icons.clear();
    }

    /** Moves every card of this slot, face down, onto target. */
    public void animateFold(PCCardLine target) {
        for (PCCardLine line : lines) {
            for (PCCard card : new ArrayList<>(line.getCards())) {
                Vector2 pos = target.stageToLocalCoordinates(card.localToStageCoordinates(new Vector2(card.getOriginX(), card.getOriginY())));
                line.removeCard(card);
                card.setState(PCCard.STATE_NORMAL);
                target.addCard(card, -1, false);
                card.setPosition(pos.x, pos.y, Align.center);
                card.changeFace(card.getId(), false, true);
            }
            line.alignElements(true);
        }
        target.alignElements(true);
    }

    public boolean isReplaying() {
        return replaying;
    }
}
