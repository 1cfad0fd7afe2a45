/*
 * Keeps a stack of chip actors that shows one bet amount and animates chips in or out each time
 * that amount changes. setBetAmount works out the signed change and then holds a lock on betChips
 * while it does one of two things. It either fires new chips from a stage point into the stack, or
 * it collects chips from the stack back to that point. When no exact set of chips adds up to the
 * amount to remove, it breaks a larger chip into change. Each chip starts a fixed step after the
 * one before, and the summed stagger is returned and passed along with the label refresh. Chip's
 * static tables must already be filled before any chip is built here.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BetSlot extends Group {

    /**
     * Default label size for every slot; getLabelWidth and getLabelHeight return these unless
     * overridden.
     */
    public static int labelW = 144;
    public static int labelH = 32;

    /**
     * Side the chip stack is pushed toward: Align.left or Align.right shifts each chip's target x
     * and pads the label background on that side, while any other value leaves both centred.
     */
    public int chipAlign = Align.left;

    public VisLabel chipLabel;

    /**
     * Set by setBetAmount before its chip animations run, so it already holds the new total while
     * chips are still moving.
     */
    public long betAmount = 0;

    /**
     * Chips currently held by the slot in arrival order, newest last; the decrease path takes from
     * the end first.
     */
    public final LinkedList<Chip> betChips = new LinkedList<>();

    /**
     * Chips fired or taken by the most recent setBetAmount call; cleared at the start of every
     * call, even when the amount is unchanged.
     */
    public final LinkedList<Chip> lastChips = new LinkedList<>();

    /**
     * Stack layout: chipTX and chipTY offset each new chip by its place in betChips, so with the
     * defaults the nth chip sits n-1 units higher; a nonzero chipRW or chipRH replaces the step on
     * that axis with a random offset within plus or minus half that value.
     */
    public int chipTX = 0;
    public int chipTY = 1;
    public int chipRW = 0;
    public int chipRH = 0;

    /**
     * Cap handed to Chip.divide; -1, like any value up to 1, means no cap, so every denomination
     * in the table may be used.
     */
    public int getMaxChipDenomination() {
        return -1;
    }

    public float setBetAmount(long amount, Vector2 fireStageXY, float period, float delay) {
        return setBetAmount(amount, null, fireStageXY, period, delay, null);
    }

    public float setBetAmount(long amount, List<Chip> fireChips, Vector2 fireStageXY, float period, float delay, Runnable callback) {
        // Negative amounts are clamped, so a slot never holds less than zero.
        if (amount < 0) {
            amount = 0;
        }

        lastChips.clear();

        // No change means no sound, no animation and no label refresh, and 0 is returned.
        if (betAmount == amount) {
            return 0;
        }

        // total animation time in seconds
        float d = 0;

        boolean autoFire = false;

        // Without a caller point, chips start or end at the centre of the parent (or of this group
        // when it has no parent) in stage coordinates, and autoFire adds the scale effects.
        if (fireStageXY == null) {
            autoFire = true;

            Group p = getParent();

            if (p == null) {
                p = this;
            }

            fireStageXY = p.localToStageCoordinates(new Vector2(p.getWidth() / 2, p.getHeight() / 2));
        }

        // Signed difference, e.g. going from 300 to 120 gives -180, which is collected as 180.
        long changed = amount - betAmount;

        betAmount = amount;

        synchronized (betChips) {

            if (changed > 0) {
                GU.playSound("chip_throw");

                // The caller's delay becomes the per-chip stagger and the start delay is 0. The
                // return value is chip count × stagger, e.g. 5 chips at 0.15 gives 0.75.
                d += animateBetAmountIncreased(changed, fireChips, autoFire, fireStageXY, period, 0, delay, callback);

            } else if (changed < 0) {
                GU.playSound("chip_take");

                d += animateBetAmountDecreased(-changed, autoFire, fireStageXY, period, 0, delay, callback);
            }
        }

        // Reads the betAmount field when it runs rather than this call's amount, so the newest
        // total is shown even if another call came in between.
        Runnable labelUpdate = new Runnable() {
            @Override
            public void run() {
                updateBetChipLabel(betAmount);
            }
        };

        GU.schedule(labelUpdate, d);

        return d;
    }

    /**
     * Builds a chip of this denomination at the fire point, converted from stage into this group's
     * coordinates, centred there with a random 0 to 180 degree tilt.
     */
    protected void animateBetChipFired(int denomination, boolean autoFire, Vector2 fireStageXY, float period, float delay, Runnable callback) {
        Chip chip = new Chip(denomination);
        chip.setTouchable(Touchable.disabled);

        Vector2 v = new Vector2(fireStageXY);
        v = stageToLocalCoordinates(v);

        chip.setPosition(v.x, v.y, Align.center);
        chip.setRotation((float) (Math.random() * 180));

        animateBetChipFired(chip, autoFire, period, delay, callback);
    }

    /**
     * The target depends on betChips' size after the add, so the first chip gets a zero step
     * offset.
     */
    protected void animateBetChipFired(final Chip chip, boolean autoFire, final float period, float delay, final Runnable callback) {
        betChips.add(chip);

        lastChips.add(chip);

        float tx = 0;
        float ty = 0;

        if (chipRW != 0) {
            tx = Math.round(Math.random() * chipRW - (float) chipRW / 2);

        } else if (chipTX != 0) {
            tx = Math.round(-(betChips.size() - 1) * chipTX);
        }

        if (chipRH != 0) {
            ty = Math.round(Math.random() * chipRH - (float) chipRH / 2);

        } else if (chipTY != 0) {
            ty = Math.round((betChips.size() - 1) * chipTY);
        }

        // Worked case for a 48-wide chip with chipAlign left: tx becomes -(74 - 24) = -50, and the
        // half-width step below gives -74, so the chip's centre lands at x = -50.
        if (chipAlign == Align.left) {
            tx -= (74 - chip.getWidth() / 2);

        } else if (chipAlign == Align.right) {
            tx += (74 - chip.getWidth() / 2);
        }

        // Turns the computed centre into the bottom-left corner that setPosition and moveTo use.
        tx -= chip.getWidth() / 2;
        ty -= chip.getHeight() / 2;

        addActor(chip);

        // With no time and no wait the chip is placed at once and the callback runs synchronously.
        if (period <= 0 && delay <= 0) {
            chip.setPosition(tx, ty);

            if (callback != null) {
                callback.run();
            }

        } else {
            SequenceAction action = new SequenceAction();

            // Hidden while it waits, so it does not sit visible at the fire point before its turn.
            if (delay > 0) {
                action.addAction(Actions.alpha(0));
                action.addAction(Actions.delay(delay));
                action.addAction(Actions.alpha(1));
            }

            // Starts at double size; the run action starts a separate scale that shrinks it back
            // to 1 over the same period while the move plays.
            if (autoFire) {
                action.addAction(Actions.scaleTo(2, 2));
                action.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        chip.addAction(Actions.scaleTo(1, 1, period));
                    }
                }));
            }

            action.addAction(Actions.moveTo(tx, ty, period));

            // The callback runs once per chip, after that chip lands.
            if (callback != null) {
                action.addAction(Actions.run(callback));
            }

            // Landing pop: a quick grow to 1.25, then a bounce back to normal size.
            if (autoFire) {
                action.addAction(Actions.scaleTo(1.25f, 1.25f, period / 4));
                action.addAction(Actions.scaleTo(1, 1, period, Interpolation.bounceOut));
            }

            // Drops any animation still running on the chip, e.g. a caller chip brought in from
            // elsewhere.
            chip.clearActions();
            chip.addAction(action);
        }
    }

    /**
     * Moves the chip onto the stage at the same screen spot so it can fly to collectStageXY, given
     * in stage coordinates, then removes it. The callback fires after the start delay but before
     * the flight, the reverse of the fire path.
     */
    private void animateBetChipCollected(final Chip chip, boolean autoFire, final Vector2 collectStageXY, final float period, float delay, final Runnable callback) {
        Stage s = getStage();

        // Convert coordinates from my local coord to stage coord
        Vector2 v = localToStageCoordinates(new Vector2(chip.getX(), chip.getY()));
        chip.setPosition(v.x, v.y);

        if (s != null) {
            s.addActor(chip);
        }

        if (period <= 0 && delay <= 0) {

            if (callback != null) {
                callback.run();
            }

            chip.remove();

        } else {
            SequenceAction action = new SequenceAction();

            if (delay > 0) {
                action.addAction(Actions.delay(delay));
            }

            if (callback != null) {
                action.addAction(Actions.run(callback));
            }

            // Grows to double size in flight, the mirror of the fire path's shrink.
            if (autoFire) {
                action.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        chip.addAction(Actions.scaleTo(2, 2, period));
                    }
                }));
            }

            // Target corner centres the chip on the collect point.
            action.addAction(Actions.moveTo(collectStageXY.x - chip.getWidth() / 2, collectStageXY.y - chip.getHeight() / 2, period));
            action.addAction(Actions.removeActor());

            chip.clearActions();
            chip.addAction(action);
        }
    }

    /**
     * Returns the summed stagger: delay starts at the passed value (0 from setBetAmount) and grows
     * by delayStep per chip, e.g. 4 chips at 0.1 gives 0.4.
     */
    private float animateBetAmountIncreased(long amount, List<Chip> fireChips, boolean autoFire, Vector2 fireStageXY, float period, float delay, float delayStep, final Runnable callback) {

        // Caller chips are used first, in list order, with each one's current x and y treated as
        // stage coordinates; the loop stops at the first chip larger than what is left, e.g. 150
        // with [100, 100] uses one 100 and leaves 50.
        if (fireChips != null) {
            // loop + move to local
            for (Chip c : fireChips) {
                if (amount < c.denomination) {
                    break;

                }

                amount -= c.denomination;
                c.setTouchable(Touchable.disabled);

                Vector2 v = new Vector2(c.getX(), c.getY());
                v = stageToLocalCoordinates(v);
                c.setPosition(v.x, v.y);

                animateBetChipFired(c, autoFire, period, delay, callback);
                delay += delayStep;
            }
        }

        // remaining amount
        Map<Integer, Integer> map = Chip.divide(amount, getMaxChipDenomination());

        // Walks chipValues from small to large, so smaller chips are fired first.
        for (int chip : Chip.chipValues) {
            Integer n = map.get(chip);
            if (n == null || n <= 0) {
                continue;
            }

            for (int i = 0; i < n; i++) {
                animateBetChipFired(chip, autoFire, fireStageXY, period, delay, callback);
                delay += delayStep;
            }
        }

        return delay;
    }

    /**
     * Takes chips from the top until the amount is met, setting aside any that would overshoot; if
     * no exact sum is reached, the largest set-aside chip is broken. Example: stack [100, 50, 20],
     * amount 60: the 20 is collected, the 50 and 100 are set aside, diff is 40, so the 100 is
     * removed, change of 60 (a 50 and a 10) goes into the stack at once, and two 20s fly out from
     * where the 100 was.
     */
    private float animateBetAmountDecreased(long amount, boolean autoFire, Vector2 collectStageXY, float period, float delay, float delayStep, final Runnable callback) {
        LinkedList<Chip> comeback = new LinkedList<>();
        long fetched = 0;
        Chip big = null;

        while (fetched < amount && !betChips.isEmpty()) {
            Chip chip = betChips.pollLast();

            if (chip == null) {
                break;
            }

            if (chip.denomination + fetched > amount) {
                comeback.add(chip);
                if (big == null || big.denomination < chip.denomination) {
                    big = chip;
                }

            } else {
                lastChips.add(chip);

                fetched += chip.denomination;
                animateBetChipCollected(chip, autoFire, collectStageXY, period, delay, callback);

                delay += delayStep;
            }
        }

        // What the exact-fit pass could not take.
        long diff = amount - fetched;

        // Set-aside chips go back to the bottom of the stack, except the one about to be broken.
        for (Chip chip : comeback) {
            if (!(diff > 0 && big == chip)) {
                betChips.addFirst(chip);
            }
        }

        // diff still > 0, need change chip
        if (diff > 0) {
            big.remove();

            // change it
            Map<Integer, Integer> altMap = Chip.divide(big.denomination - diff, getMaxChipDenomination());

            for (int chipValue : Chip.chipValues) {
                Integer n = altMap.get(chipValue);
                if (n == null || n <= 0) {
                    continue;
                }

                for (int i = 0; i < n; i++) {
                    Chip alt = new Chip(chipValue);
                    alt.setTouchable(Touchable.disabled);
                    alt.setPosition(big.getX(), big.getY());
                    alt.setRotation((float) (Math.random() * 180));

                    // Zero period and delay place each change chip at once and run the callback
                    // right away; these chips join the top of betChips and lastChips.
                    animateBetChipFired(alt, false, 0, 0, callback);
                }
            }

            // collect the remaining difference
            altMap = Chip.divide(diff, getMaxChipDenomination());

            for (int chipValue : Chip.chipValues) {
                Integer n = altMap.get(chipValue);
                if (n == null || n <= 0) {
                    continue;
                }

                for (int i = 0; i < n; i++) {
                    Chip alt = new Chip(chipValue);
                    alt.setTouchable(Touchable.disabled);
                    alt.setPosition(big.getX(), big.getY());
                    alt.setRotation((float) (Math.random() * 180));

                    // These flights are staggered too, so they count toward the returned delay.
                    animateBetChipCollected(alt, autoFire, collectStageXY, period, delay, callback);
                    delay += delayStep;
                }
            }
        }

        return delay;
    }

    /**
     * Works on a copy of the skin's bet_slot style, so replacing its background leaves the shared
     * style alone; the new background gets 24 padding on the chipAlign side.
     */
    protected Label.LabelStyle getLabelStyle() {
        Label.LabelStyle style = new Label.LabelStyle(VisUI.getSkin().get("bet_slot", Label.LabelStyle.class));

        Drawable tintedDrawable = GU.tint(style.background, Color.WHITE);

        if (chipAlign == Align.left) {
            tintedDrawable.setLeftWidth(24);

        } else if (chipAlign == Align.right) {
            tintedDrawable.setRightWidth(24);
        }

        style.background = tintedDrawable;

        return style;
    }

    /**
     * Creates the label for the first positive amount and reuses it after that; at zero it is
     * removed and dropped, so the next positive amount builds it again.
     */
    protected void updateBetChipLabel(long betAmount) {
        if (betAmount > 0) {
            String text = StringUtil.formatMoney(betAmount);

            if (chipLabel == null) {
                Label.LabelStyle style = getLabelStyle();

                chipLabel = new VisLabel(text, style);
                chipLabel.setTouchable(Touchable.disabled);
                chipLabel.setSize(getLabelWidth(), getLabelHeight());
                chipLabel.setAlignment(Align.center);
                chipLabel.setOrigin(Align.center);

                updateChipLabelPosition();

            } else {
                chipLabel.setText(text);
            }

            // Index 0 draws the label beneath the chips; in random-spread mode toFront draws it
            // above them instead.
            addActorAt(0, chipLabel);

            if (chipRW != 0 || chipRH != 0) {
                chipLabel.toFront();
            }

        } else if (chipLabel != null) {
            chipLabel.remove();
            chipLabel = null;
        }
    }

    protected void updateChipLabelPosition() {
        // Centres the label on this group's origin, the point the chip stack is laid out around.
        chipLabel.setPosition(0, 0, Align.center);
    }

    protected float getLabelWidth() {
        return labelW;
    }

    protected float getLabelHeight() {
        return labelH;
    }
}
