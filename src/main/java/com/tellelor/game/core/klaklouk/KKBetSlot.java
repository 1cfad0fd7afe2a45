/*
 * A Klaklouk bet slot that animates each fired chip from a stage position to a random spot inside
 * an ellipse centred on the slot's chip target. The chip is added as a child, faded in after an
 * optional delay, optionally pulsed while moving, and the caller's callback runs once it lands.
 */
package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.Chip;

public class KKBetSlot extends BetSlot {

    @Override
    protected void animateBetChipFired(int denomination, boolean autoFire, Vector2 srcPos, float animDur, float delay, final Runnable cb) {
        final Chip chip = new Chip(denomination);
        this.betChips.add(chip);

        // A random angle and a radius factor in [0, 1) pick the landing point, so chips scatter
        // across the ellipse with radii chipRW and chipRH around (chipTX, chipTY).
        float angle = 2 * MathUtils.PI * MathUtils.random();
        float fac = MathUtils.random();

        float ex = this.chipTX + MathUtils.cos(angle) * (this.chipRW * fac);
        float ey = this.chipTY + MathUtils.sin(angle) * (this.chipRH * fac);
        // Shifts by half the chip size so the chosen point becomes the chip's centre, not its
        // lower-left corner.
        ex = ex - chip.getWidth() / 2;
        ey = ey - chip.getHeight() / 2;

        // Set position.
        Vector2 pos = this.stageToLocalCoordinates(new Vector2(srcPos));
        chip.setPosition(pos.x, pos.y, Align.center);

        // Set rotation.
        chip.setRotation((float) (Math.random() * 180));

        // Add actor.
        this.addActor(chip);

        // Path animation.
        SequenceAction a = new SequenceAction();

        // Animation after.
        if (delay > 0) {
            // Hides the chip until the delay ends so it does not sit visible at the source.
            a.addAction(Actions.alpha(0));
            a.addAction(Actions.delay(delay));
            a.addAction(Actions.alpha(1));
        }

        // Pulse in.
        if (autoFire) {
            // The run action starts a separate shrink on the chip itself, so shrinking back to 1
            // happens alongside the move rather than before it.
            a.addAction(Actions.scaleTo(2, 2));
            a.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    chip.addAction(Actions.scaleTo(1, 1, animDur));
                }
            }));
        }

        // Move/jump action.
        a.addAction(Actions.moveTo(ex, ey, animDur));

        // Add callback, if needed.
        if (cb != null) {
            // Placed after the move so the callback fires only when the chip reaches its landing
            // point.
            a.addAction(Actions.run(cb));
        }

        // Pulse off.
        if (autoFire) {
            a.addAction(Actions.scaleTo(1.25f, 1.25f, animDur / 4));
            a.addAction(Actions.scaleTo(1, 1, animDur, Interpolation.bounceOut));
        }

        // Drops any actions already on the new chip so only this sequence runs.
        chip.clearActions();
        chip.addAction(a);
    }

    /**
     * The empty body replaces the base behaviour, so amount changes produce no label update from
     * this slot.
     */
    @Override
    protected void updateBetChipLabel(long amount) {
    }
}
