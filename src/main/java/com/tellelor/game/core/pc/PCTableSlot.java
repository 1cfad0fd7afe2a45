package com.tellelor.game.core.pc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.CircleCountdown;
import com.tellelor.game.core.TableSlotBase;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.Map;
import java.util.TreeMap;

/**
 * A seat of a card table: the player, the seat's card lines, its bet, a status text, attribute
 * texts and the turn countdowns.
 */
public class PCTableSlot extends TableSlotBase {
    public BetSlot betSlot = new BetSlot();
    private final PCCardSlot cardSlot;
    private String placement;
    private final VisLabel statusLabel = new VisLabel("", "b-medium");
    private final Map<Byte, VisLabel> attrLabels = new TreeMap<>();
    private CircleCountdown turnCountdown, matchCountdown;

    public PCTableSlot(byte index, PCCardSlot cardSlot) {
        super(index);
        this.cardSlot = cardSlot;
        addActor(cardSlot);
        addActor(betSlot);
        statusLabel.setAlignment(Align.center);
    }

    public PCCardSlot getCardSlot() {
        return cardSlot;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
        cardSlot.setPlacement(placement);
        updatePointLabelPosition();
    }

    public void setBetPosition(float x, float y) {
        betSlot.setPosition(x, y);
    }

    /** Places the status text on the first card line and the attribute texts under the seat. */
    public void updatePointLabelPosition() {
        PCCardLine line = cardSlot.getLines().isEmpty() ? null : cardSlot.getLines().getFirst();
        if (line != null) statusLabel.setPosition(line.getX(), line.getY(), Align.center);
        float y = -PlayerImpl.expectedHH - 12;
        for (VisLabel label : attrLabels.values()) {
            label.setPosition(0, y, Align.center);
            y -= label.getHeight();
        }
    }

    /** Shows a text over the seat's cards (null clears it), for duration seconds if above 0. */
    public void setStatus(String status, float duration) {
        statusLabel.clearActions();
        if (status == null || status.isEmpty()) {
            statusLabel.remove();
            return;
        }
        statusLabel.setText(status);
        statusLabel.pack();
        addActor(statusLabel);
        updatePointLabelPosition();
        if (duration > 0) statusLabel.addAction(Actions.delay(duration, Actions.removeActor()));
    }

    /**
     * Shows value, in color (null: white), as the seat's attribute attr in row order (one
     * attribute a row); a null value empties the row, and a null attr clears every row and the
     * seat's dimming.
     */
    public void setAttr(String attr, String value, Byte order, Color color) {
        if (attr == null) {
            for (VisLabel label : attrLabels.values()) label.remove();
            attrLabels.clear();
            setColor(Color.WHITE);
            return;
        }
        byte key = order == null ? 0 : order;
        VisLabel old = attrLabels.remove(key);
        if (old != null) old.remove();
        if (value == null) return;
        VisLabel label = new VisLabel(value, "small");
        if (color != null) label.setColor(color);
        label.pack();
        attrLabels.put(key, label);
        addActor(label);
        updatePointLabelPosition();
    }

    public void stopCountdown() {
        if (turnCountdown != null) turnCountdown.remove();
        if (matchCountdown != null) matchCountdown.remove();
        turnCountdown = matchCountdown = null;
    }

    /** A ring round the avatar that runs out in duration ms. */
    public void setTurnDuration(long duration) {
        if (turnCountdown != null) turnCountdown.remove();
        turnCountdown = new CircleCountdown(duration);
        float size = PlayerImpl.avatarHSize * 2 + 16;
        turnCountdown.setSize(size, size);
        turnCountdown.setPosition(0, 0, Align.center);
        addActor(turnCountdown);
    }

    /** A small ring beside the avatar for the time left in the whole match, in ms. */
    public void setMatchDuration(long duration) {
        if (matchCountdown != null) matchCountdown.remove();
        matchCountdown = new CircleCountdown(duration);
        matchCountdown.setSize(40, 40);
        matchCountdown.setPosition(PlayerImpl.expectedHW, PlayerImpl.expectedHH, Align.center);
        addActor(matchCountdown);
    }
}
