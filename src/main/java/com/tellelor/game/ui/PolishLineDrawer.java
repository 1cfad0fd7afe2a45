package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * Draws a polyline through x,y pairs given in its own coordinates, each segment as the line
 * drawable stretched and turned; its min height is the thickness. padLeft and padRight lengthen
 * every segment at its start and end, so neighbouring segments overlap at the joints.
 */
public class PolishLineDrawer extends Actor {
    private final float[] points;
    private final Drawable line;
    private float padLeft, padRight;

    public PolishLineDrawer(float[] xyPoints, Drawable line) {
        this.points = xyPoints;
        this.line = line;
    }

    public void setPadLeft(float padLeft) {
        this.padLeft = padLeft;
    }

    public void setPadRight(float padRight) {
        this.padRight = padRight;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        float oldColor = batch.getPackedColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        float thickness = line.getMinHeight();
        for (int i = 0; i + 3 < points.length; i += 2) {
            float dx = points[i + 2] - points[i], dy = points[i + 3] - points[i + 1];
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            if (length == 0) continue;
            float angle = MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees;
            // Starts padLeft before the point, along the segment.
            float x = getX() + points[i] - dx / length * padLeft, y = getY() + points[i + 1] - dy / length * padLeft;
            ((TransformDrawable) line).draw(batch, x, y - thickness / 2, 0, thickness / 2,
                    length + padLeft + padRight, thickness, 1, 1, angle);
        }
        batch.setPackedColor(oldColor);
    }
}
