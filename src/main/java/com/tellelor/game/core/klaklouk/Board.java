/*
 * Board is an abstract scene2d group that keeps per-slot widgets in maps keyed by a byte bet slot
 * id and drives them from game events. Each slot button carries its BetSlot as its user object, so
 * chip calls look the button up first and then update the slot's bet amount with an animation
 * origin. A separate animated label per slot tracks the current player's own total. Subclasses
 * fill the maps and supply highlighting; clearing methods reset highlights and amounts between
 * rounds.
 */
package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class Board extends Group {

    /**
     * Returns null when no button is registered for the id; otherwise the slot is read back from
     * the button's user object.
     */
    public BetSlot getBetSlot(byte betSlotId) {
        Button btn = this.betSlotButtonById.get(betSlotId);
        if (btn == null) return (null);

        return ((BetSlot) btn.getUserObject());
    }

    /**
     * Built on first use and cached, so every amount label shares one style; subclasses change the
     * look by overriding the create method.
     */
    protected Label.LabelStyle getCPlayerBetAmountLabelStyle() {
        if (this.cPlayerBetAmountLabelStyle == null) {
            this.cPlayerBetAmountLabelStyle = createCPlayerBetAmountLabelStyle();
        }

        return (this.cPlayerBetAmountLabelStyle);
    }

    protected Label.LabelStyle createCPlayerBetAmountLabelStyle() {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = GU.getFont("medium-sr-yellow");
        style.background = GU.getDrawable("bg_bet_slot");
        return (style);
    }

    /**
     * The button lookup only gates the call: ids without a slot button are ignored even if a label
     * exists.
     */
    public void fireCPlayerChip(byte betSlotId, long betAmountDelta) {
        Button btn = this.betSlotButtonById.get(betSlotId);
        if (btn == null) return;

        // Set value.
        AnimatedNumberLabel betAmountLabel = this.betSlotCPlayerAmountLabelById.get(betSlotId);
        if (betAmountLabel != null) {
            betAmountLabel.setValue(betAmountLabel.getValue() + betAmountDelta);
        }
    }

    /**
     * Resets the player's own displayed total to zero without touching the slot's chip stack.
     */
    public void collectCPlayerChip(byte betSlotId) {
        AnimatedNumberLabel betAmountLabel = this.betSlotCPlayerAmountLabelById.get(betSlotId);
        if (betAmountLabel != null) {
            betAmountLabel.setValue(0);
        }
    }

    /**
     * Uses a default animation time of 0.4 seconds.
     */
    public void fireChip(Actor src, byte betSlotId, long betAmountDelta) {
        fireChip(src, betSlotId, betAmountDelta, 0.4f);
    }

    /**
     * The source actor's centre, converted to stage coordinates, becomes the point chips fly from;
     * with no source the origin stays null. The delay passed on is animDur / 50, for example 0.008
     * s at the 0.4 s default.
     */
    public void fireChip(Actor src, byte betSlotId, long betAmountDelta, float animDur) {
        BetSlot slot = getBetSlot(betSlotId);
        if (slot == null) return;

        Vector2 orig = null;
        if (src != null) {
            orig = src.localToStageCoordinates(new Vector2(src.getWidth() / 2f, src.getHeight() / 2f));
        }

        // Set value.
        slot.setBetAmount(slot.betAmount + betAmountDelta, orig, animDur, animDur / 50);
    }

    /**
     * Collecting reuses the firing path with the amount negated, so the slot's total drops by that
     * amount.
     */
    public void collectChip(Actor dst, byte betSlotId, long betAmountDelta) {
        fireChip(dst, betSlotId, -betAmountDelta);
    }

    public void collectChip(Actor dst, byte betSlotId, long betAmount, float animDur) {
        fireChip(dst, betSlotId, -betAmount, animDur);
    }

    /**
     * Displays the rate as "1:" followed by the value formatted with the "#.###" pattern.
     */
    public void setBetSlotPayoutRate(byte betSlotId, float payoutRate) {
        Button btn = this.betSlotButtonById.get(betSlotId);
        if (btn == null) return;

        Label payoutRateLabel = this.betSlotPayoutRateLabelById.get(betSlotId);
        payoutRateLabel.setText("1:" + StringUtil.format(payoutRate, "#.###"));
    }

    public abstract void highlightBetSlot(Map<Byte, Byte> factorByHandIdMap);

    public void setBetSlotClickedCallback(ArgCallback<Byte> betSlotClickedCallback) {
        this.betSlotClickedCallback = betSlotClickedCallback;
    }

    /**
     * Removes every highlight and factor actor from its parent and empties both maps, so a later
     * highlight starts from nothing.
     */
    public void clearBetSlotHighlight() {
        for (Actor fx : this.betSlotHighlightById.values()) {
            fx.remove();
        }
        this.betSlotHighlightById.clear();

        for (Actor fx : this.betSlotFactorById.values()) {
            fx.remove();
        }
        this.betSlotFactorById.clear();
    }

    /**
     * Assumes every button's user object is a KKBetSlot. Each slot goes to zero, using its own
     * centre as the animation point with 0.2 s duration and no delay, and every player amount
     * label is zeroed.
     */
    public void clearBetSlot() {
        for (Button btn : this.betSlotButtonById.values()) {
            KKBetSlot slot = ((KKBetSlot) btn.getUserObject());
            slot.setBetAmount(0, slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2f, slot.getHeight() / 2f)), 0.2f, 0);
        }

        for (AnimatedNumberLabel betAmountLabel : this.betSlotCPlayerAmountLabelById.values()) {
            betAmountLabel.setValue(0);
        }
    }

    /**
     * Slot buttons by id; the key set defines which ids every other method accepts.
     */
    protected Map<Byte, Button> betSlotButtonById = new HashMap<>();
    protected Map<Byte, Actor> betSlotHighlightById = new HashMap<>();
    protected Map<Byte, Actor> betSlotFactorById = new HashMap<>();
    protected Map<Byte, AnimatedNumberLabel> betSlotCPlayerAmountLabelById = new HashMap<>();
    protected Map<Byte, Label> betSlotPayoutRateLabelById = new HashMap<>();
    /**
     * Receives the id of a clicked slot; may stay null.
     */
    protected ArgCallback<Byte> betSlotClickedCallback;
    protected Label.LabelStyle cPlayerBetAmountLabelStyle;
}
