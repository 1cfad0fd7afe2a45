package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;

/**
 * A spine skeleton as an actor of size 0: the align point of the skeleton's setup-pose bounds
 * (Align.bottom: the middle of their bottom edge) sits at the actor's position. Touches hit those
 * bounds.
 */
public class SpineActor extends SkeletonActor {
    // The align point in skeleton coordinates.
    private final float anchorX, anchorY;

    public SpineActor(SkeletonRenderer renderer, Skeleton skeleton, AnimationState state, int align) {
        super(renderer, skeleton, state);
        SkeletonData data = skeleton.getData();
        anchorX = data.getX() + alignX(align, data.getWidth());
        anchorY = data.getY() + alignY(align, data.getHeight());
    }

    /** x of the align point in a box of this width, measured from its left edge. */
    public static float alignX(int align, float width) {
        return (align & Align.left) != 0 ? 0 : (align & Align.right) != 0 ? width : width / 2;
    }

    public static float alignY(int align, float height) {
        return (align & Align.bottom) != 0 ? 0 : (align & Align.top) != 0 ? height : height / 2;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // SkeletonActor puts the skeleton's origin at the actor's position; it is moved for the
        // draw only.
        moveBy(-anchorX, -anchorY);
        super.draw(batch, parentAlpha);
        moveBy(anchorX, anchorY);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() != Touchable.enabled || !isVisible()) return null;
        SkeletonData data = getSkeleton().getData();
        x += anchorX - data.getX();
        y += anchorY - data.getY();
        return x >= 0 && x < data.getWidth() && y >= 0 && y < data.getHeight() ? this : null;
    }
}
