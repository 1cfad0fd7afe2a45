/*
 * Shows a looping animation as an image: it starts on the first frame, and each act call adds the
 * frame time to its clock and swaps the drawable's region for the frame at that time.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.widget.VisImage;

public class AnimatedImage extends VisImage {
    protected Animation animation = null;
    private float stateTime = 0f;

    public AnimatedImage(Animation animation) {
        super((TextureRegion) animation.getKeyFrame(0f));
        this.animation = animation;
    }

    @Override
    public void act(float delta) {
        TextureRegionDrawable drawable = (TextureRegionDrawable) getDrawable();
        stateTime += delta;
        // In looping mode the frame wraps past the animation's length, so stateTime can keep
        // growing without an end.
        drawable.setRegion((TextureRegion) animation.getKeyFrame(stateTime, true));
        super.act(delta);
    }
}
