/*
 * Lays out a row of reels inside a clipping group and starts each one after a delay of timeStep
 * times its index. Each reel reports when it starts and stops through an overridden hook. The hook
 * keeps a shared count of spinning reels and calls reelCompleted and spinningChanged, so
 * subclasses can react.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.ui.ClipGroup;

public class SlotMachine extends ClipGroup {
    private final float hSpace;
    private final float vSpace;
    private final int numberOfSlice;

    private Reel[] reels;
    private int spinning = 0;

    public SlotMachine(Drawable[] reelImages, int numberOfReels, float scale, int numberOfSlices, float hSpace, float vSpace) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        numberOfSlice = numberOfSlices;
        reels = new Reel[numberOfReels];
        for (int i = 0; i < reels.length; i++) {
            // Each reel has two more images than the visible slices that pack sizes the group to.
            Reel reel = new Reel(reelImages, numberOfSlices + 2, scale, vSpace) {
                @Override
                public void reelStatusChange(boolean spinning) {
                    super.reelStatusChange(spinning);
                    if (spinning) ++SlotMachine.this.spinning;
                    else {
                        // reelCompleted gets the count before it is decremented, so the last reel
                        // to stop passes 1.
                        SlotMachine.this.reelCompleted(SlotMachine.this.spinning);
                        --SlotMachine.this.spinning;
                    }
                    SlotMachine.this.spinningChanged();
                }
            };
            addActor(reel);
            reels[i] = reel;
        }
    }

    public void pack() {
        setSize(hSpace * reels.length, vSpace * numberOfSlice);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        updateReelPosition();
    }

    private void updateReelPosition() {
        // Reels are centred across the width. For example, with width 500, hSpace 100 and 5 reels,
        // x starts at 50 and the centres fall at 50, 150, 250, 350 and 450.
        float x = (getWidth() - hSpace * (reels.length - 1)) / 2;
        for (Reel r : reels) {
            r.setPosition(x, getHeight() / 2, Align.center);
            x += hSpace;
        }
    }

    protected void reelCompleted(int spinning) {

    }

    protected void spinningChanged() {

    }

    public void spin(final int stops, final int velocity, float timeStep, final byte[][] results) {
        for (int i = 0; i < reels.length; i++) {
            final Reel reel = reels[i];
            // results needs at least one row per reel, holding the ids that reel should land.
            final byte[] ids = results[i];
            GU.schedule(new Runnable() {
                @Override
                public void run() {
                    reel.spin(stops, velocity, ids);
                }
            }, i * timeStep);
        }
    }

    public Reel[] getReels() {
        return reels;
    }

    public boolean isSpinning() {
        return spinning > 0;
    }
}
