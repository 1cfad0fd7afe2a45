package com.tellelor.game.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Draws a region as a pie slice: the part from 12 o'clock sweeping percent of a full turn,
 * clockwise or counter-clockwise. Used for ring countdowns.
 */
public class RadialSprite {
    private final TextureRegion region;
    private final boolean clockwise;
    // At most five triangles, each sent to the batch as a quad with its last corner doubled.
    private final float[] vertices = new float[5 * 20];
    private float color = Color.WHITE.toFloatBits();
    private float percent = 1;

    public RadialSprite(TextureRegion region, boolean clockwise) {
        this.region = region;
        this.clockwise = clockwise;
    }

    public void setColor(Color color) {
        this.color = color.toFloatBits();
    }

    /** 1 draws the whole region, 0 nothing. */
    public void setPercent(float percent) {
        this.percent = MathUtils.clamp(percent, 0, 1);
    }

    public void draw(Batch batch, float x, float y, float width, float height) {
        if (percent <= 0) return;
        float end = clockwise ? 90 - 360 * percent : 90 + 360 * percent;
        int n = 0;
        // Each triangle runs from the centre to two points on the region's edge. Splitting at the
        // corners (45 + 90k degrees) keeps both points of a triangle on one edge.
        for (float a = 90; a != end; n += 20) {
            float corner = clockwise ? (float) Math.ceil((a - 45) / 90 - 1) * 90 + 45 : (float) Math.floor((a - 45) / 90 + 1) * 90 + 45;
            float b = clockwise ? Math.max(corner, end) : Math.min(corner, end);
            vertex(n, 0.5f, 0.5f);
            edgeVertex(n + 5, a);
            edgeVertex(n + 10, b);
            edgeVertex(n + 15, b);
            a = b;
        }
        for (int i = 0; i < n; i += 5) {
            vertices[i] = x + vertices[i] * width;
            vertices[i + 1] = y + vertices[i + 1] * height;
        }
        batch.draw(region.getTexture(), vertices, 0, n);
    }

    /** The point where the ray at this angle leaves the unit square around the centre. */
    private void edgeVertex(int i, float degrees) {
        float cos = (float) Math.cos(Math.toRadians(degrees)), sin = (float) Math.sin(Math.toRadians(degrees));
        float scale = 0.5f / Math.max(Math.abs(cos), Math.abs(sin));
        vertex(i, 0.5f + cos * scale, 0.5f + sin * scale);
    }

    /** Stores a vertex at fraction fx, fy of the region, for now in fractions; draw scales it. */
    private void vertex(int i, float fx, float fy) {
        vertices[i] = fx;
        vertices[i + 1] = fy;
        vertices[i + 2] = color;
        vertices[i + 3] = region.getU() + fx * (region.getU2() - region.getU());
        vertices[i + 4] = region.getV2() + fy * (region.getV() - region.getV2());
    }
}
