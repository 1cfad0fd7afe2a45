package com.tellelor.game.drawable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * Draws the wrapped drawable turned 90 degrees counter-clockwise, e.g. a horizontal line as a
 * vertical one. Widths and heights trade places.
 */
public class R90Drawable extends BaseDrawable {
    private final TransformDrawable drawable;

    public R90Drawable(TransformDrawable drawable) {
        this.drawable = drawable;
        setMinSize(drawable.getMinHeight(), drawable.getMinWidth());
        setLeftWidth(drawable.getBottomHeight());
        setRightWidth(drawable.getTopHeight());
        setTopHeight(drawable.getLeftWidth());
        setBottomHeight(drawable.getRightWidth());
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // Turned about the bottom-right corner, the unturned height x width box fills this one.
        drawable.draw(batch, x + width, y, 0, 0, height, width, 1, 1, 90);
    }
}
