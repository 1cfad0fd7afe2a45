package com.tellelor.game.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonDrawable;

import static com.tellelor.game.ui.SpineActor.alignX;
import static com.tellelor.game.ui.SpineActor.alignY;

/**
 * A spine skeleton as a drawable, looping its first animation. Its min size is the skeleton's
 * setup-pose size; the align point of those bounds is drawn at the align point of the area. With
 * fit, the skeleton is scaled to fit the area, keeping its ratio.
 */
public class SpineDrawable extends SkeletonDrawable {
    private int align;
    private final boolean fit;
    private long updatedFrame = -1;

    public SpineDrawable(SkeletonRenderer renderer, Skeleton skeleton, AnimationState state, int align, boolean fit) {
        super(renderer, skeleton, state);
        this.align = align;
        this.fit = fit;
        SkeletonData data = skeleton.getData();
        if (data.getAnimations().size > 0) state.setAnimation(0, data.getAnimations().first(), true);
        setMinSize(data.getWidth(), data.getHeight());
    }

    public void setAlign(int align) {
        this.align = align;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // A drawable has no act, so the animation moves on at the first draw of each frame.
        if (updatedFrame != Gdx.graphics.getFrameId()) {
            updatedFrame = Gdx.graphics.getFrameId();
            update(Gdx.graphics.getDeltaTime());
        }
        SkeletonData data = getSkeleton().getData();
        float w = data.getWidth(), h = data.getHeight();
        float scale = fit && w > 0 && h > 0 ? Math.min(width / w, height / h) : 1;
        getSkeleton().setScale(scale, scale);
        super.draw(batch, x + alignX(align, width) - scale * (data.getX() + alignX(align, w)),
                y + alignY(align, height) - scale * (data.getY() + alignY(align, h)), width, height);
    }
}
