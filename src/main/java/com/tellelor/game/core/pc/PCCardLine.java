package com.tellelor.game.core.pc;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

/**
 * A row of cards, centres dx/dy apart, squeezed into maxW/maxH (spacing 0 spreads, size 0 piles);
 * align puts the first (left), last (right) or middle card's centre on the origin.
 * initExpandAndCollapse adds an expanded and a collapsed look, each with its own size and scale.
 */
public class PCCardLine extends Group {
    protected final PCCardSprite<PCCard> cs;
    private final LinkedList<PCCard> cards = new LinkedList<>();
    private boolean reverse, collapsed, expandable, displayCount;
    private float maxW, maxH;
    private int dx, dy, align = Align.center;
    private float expandW, expandH, expandScale, expandX, expandY;
    private float collapseW, collapseH, collapseScale, collapseX, collapseY;
    private boolean collapseMoves;
    private Actor title;
    private float titleY;
    private VisLabel countLabel;
    int baseZIndex;

    public PCCardLine(PCCardSprite<PCCard> cs) {
        this.cs = cs;
    }

    public void update(boolean reverse, float maxW, float maxH, int dx, int dy, int align) {
        update(reverse, maxW, maxH, dx, dy, align, collapsed);
    }

    public void update(boolean reverse, float maxW, float maxH, int dx, int dy, int align, boolean collapsed) {
        this.reverse = reverse;
        this.maxW = maxW;
        this.maxH = maxH;
        this.dx = dx;
        this.dy = dy;
        this.align = align;
        this.collapsed = collapsed;
        alignElements(true);
    }

    /** Takes the current size and scale as both looks; the setters below change them. */
    public PCCardLine initExpandAndCollapse() {
        expandable = true;
        displayCount = true;
        expandW = maxW;
        expandH = maxH;
        collapseW = collapseH = 0;
        expandScale = collapseScale = getScaleX();
        collapseMoves = false;
        return this;
    }

    public PCCardLine setExpandScale(float scale) {
        expandScale = scale;
        return this;
    }

    public PCCardLine setExpandSize(float w, float h) {
        expandW = w;
        expandH = h;
        return this;
    }

    public PCCardLine setCollapseScale(float scale) {
        collapseScale = scale;
        return this;
    }

    public PCCardLine setCollapseSize(float w, float h) {
        collapseW = w;
        collapseH = h;
        return this;
    }

    public PCCardLine setCollapseDisplayCardCount(boolean display) {
        displayCount = display;
        return this;
    }

    /** The collapsed look's place; the expanded look keeps the line's place at this call. */
    public PCCardLine setCollapsePosition(float x, float y) {
        collapseMoves = true;
        expandX = getX();
        expandY = getY();
        collapseX = x;
        collapseY = y;
        return this;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void expand() {
        collapsed = false;
        applyState(true);
    }

    public void collapse() {
        collapsed = true;
        applyState(true);
    }

    /** Gives the line the scale and position of its current look, then lays the cards out. */
    public void applyState(boolean animate) {
        if (expandable) {
            float s = collapsed ? collapseScale : expandScale;
            float x = !collapseMoves ? getX() : collapsed ? collapseX : expandX;
            float y = !collapseMoves ? getY() : collapsed ? collapseY : expandY;
            if (animate) {
                addAction(Actions.parallel(Actions.scaleTo(s, s, PCTable.moveDuration), Actions.moveTo(x, y, PCTable.moveDuration)));
            } else {
                setScale(s);
                setPosition(x, y);
            }
        }
        alignElements(animate);
    }

    /** Sets each card's target; animate also moves the cards there. */
    public void alignElements(boolean animate) {
        int n = cards.size();
        float w = expandable ? (collapsed ? collapseW : expandW) : maxW;
        float h = expandable ? (collapsed ? collapseH : expandH) : maxH;
        float sx = n > 1 ? (dx == 0 ? w : Math.min(dx * (n - 1), w)) / (n - 1) : 0;
        float sy = n > 1 ? (dy == 0 ? h : Math.min(dy * (n - 1), h)) / (n - 1) : 0;
        float x0 = Align.isLeft(align) ? 0 : Align.isRight(align) ? -sx * (n - 1) : -sx * (n - 1) / 2;
        float y0 = sy * (n - 1) / 2;
        for (int i = 0; i < n; i++) {
            PCCard card = cards.get(reverse ? n - 1 - i : i);
            card.targetX = x0 + sx * i;
            card.targetY = y0 - sy * i;
            card.toFront();
            if (animate) card.animateReturn(PCTable.moveDuration);
        }
        if (expandable && collapsed && displayCount && n > 0) {
            if (countLabel == null) countLabel = new VisLabel("", "b-medium");
            countLabel.setText(String.valueOf(n));
            countLabel.pack();
            countLabel.setPosition(x0 + sx * (n - 1), y0 - sy * (n - 1), Align.center);
            addActor(countLabel);
        } else if (countLabel != null) {
            countLabel.remove();
        }
        if (title != null) title.toFront();
    }

    public void animateReturn(float duration) {
        for (PCCard card : cards) card.animateReturn(duration);
    }

    public List<PCCard> getCards() {
        return cards;
    }

    /** Gives the line exactly these cards, turning over or adding and removing as needed. */
    public void setCardIds(byte[] ids, boolean animate, boolean open) {
        while (cards.size() > ids.length) removeCard(cards.getLast());
        for (int i = 0; i < ids.length; i++) {
            if (i >= cards.size()) {
                addCard(cs.createCard(ids[i], open), -1, false);
            } else if (cards.get(i).getId() != ids[i] || cards.get(i).isOpen() != open) {
                cards.get(i).changeFace(ids[i], open, animate);
            }
        }
        alignElements(animate);
    }

    /** Adds the card at index (-1: at the end). */
    public void addCard(PCCard card, int index, boolean animate) {
        if (index < 0 || index > cards.size()) index = cards.size();
        cards.add(index, card);
        addActor(card);
        if (animate) alignElements(true);
    }

    public void removeCard(PCCard card) {
        cards.remove(card);
        card.remove();
    }

    public PCCard findCard(byte id) {
        for (PCCard card : cards) {
            if (card.getId() == id) return card;
        }
        return null;
    }

    public void changeCardIndex(PCCard card, int index, boolean animate) {
        if (card == null || !cards.remove(card)) return;
        cards.add(Math.min(index, cards.size()), card);
        alignElements(animate);
    }

    /** Lowers every raised card. */
    public void clearCardState() {
        for (PCCard card : cards) {
            if (card.getState() != PCCard.STATE_NORMAL) {
                card.setState(PCCard.STATE_NORMAL);
                card.animateReturn(PCTable.moveDuration);
            }
        }
    }

    /** A label or other actor centred at titleY above the line's origin; null removes it. */
    public void setTitle(Actor title) {
        if (this.title != null) this.title.remove();
        this.title = title;
        if (title != null) {
            title.setPosition(0, titleY, Align.center);
            addActor(title);
        }
    }

    public void setTitleY(float titleY) {
        this.titleY = titleY;
        if (title != null) title.setPosition(0, titleY, Align.center);
    }

    public void setCardsColor(float r, float g, float b, float a) {
        for (PCCard card : cards) card.setColor(r, g, b, a);
    }

    /** Puts the line back to its place among the slot's lines. */
    public void resetZIndex() {
        setZIndex(baseZIndex);
        alignElements(false);
    }
}
