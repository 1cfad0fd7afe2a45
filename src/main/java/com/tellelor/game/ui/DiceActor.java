package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

/**
 * Dice lying on a circle around the actor's centre. A roll tumbles them for ROLL_TIME seconds
 * before they settle on the given faces. The faces are drawn into one texture when first needed.
 */
public class DiceActor extends Actor implements Disposable {
    private static final float ROLL_TIME = 1.6f;
    private static final int FACE = 64;
    // Pips per face on a 3 x 3 grid, numbered 0..8 row by row from the top.
    private static final int[][] PIPS = {{4}, {0, 8}, {0, 4, 8}, {0, 2, 6, 8}, {0, 2, 4, 6, 8}, {0, 2, 3, 5, 6, 8}};

    private final int[] faces;
    private final float[] slotX, slotY;
    private float dieSize;
    private float rollLeft;
    private Texture texture;
    private TextureRegion[] faceRegions;

    public DiceActor(int diceCount) {
        faces = new int[diceCount];
        slotX = new float[diceCount];
        slotY = new float[diceCount];
        for (int i = 0; i < diceCount; i++) faces[i] = i + 1;
    }

    /** Lays the dice out in the actor's current size. */
    public void updateLocalViewPort() {
        dieSize = Math.min(getWidth(), getHeight()) * 0.25f;
        float radius = faces.length > 1 ? dieSize * 0.8f : 0;
        for (int i = 0; i < faces.length; i++) {
            float angle = 90 + 360f * i / faces.length;
            slotX[i] = getWidth() / 2 + radius * MathUtils.cosDeg(angle);
            slotY[i] = getHeight() / 2 + radius * MathUtils.sinDeg(angle);
        }
    }

    @Override
    protected void sizeChanged() {
        updateLocalViewPort();
    }

    /** Shows the faces (1 to 6), after a roll when animate. */
    public void dice(boolean animate, byte... values) {
        for (int i = 0; i < faces.length; i++) faces[i] = values[i];
        rollLeft = animate ? ROLL_TIME : 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        rollLeft = Math.max(0, rollLeft - delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (faceRegions == null) createFaces();
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // While rolling, each die jumps and turns and shows random faces; the motion dies down
        // towards the end.
        float strength = rollLeft / ROLL_TIME;
        for (int i = 0; i < faces.length; i++) {
            int face = strength > 0 ? MathUtils.random(1, 6) : faces[i];
            float jump = strength * dieSize * 0.4f;
            float x = getX() + slotX[i] + MathUtils.random(-jump, jump) - dieSize / 2;
            float y = getY() + slotY[i] + MathUtils.random(-jump, jump) - dieSize / 2;
            batch.draw(faceRegions[face - 1], x, y, dieSize / 2, dieSize / 2, dieSize, dieSize, 1, 1,
                    strength * MathUtils.random(-180f, 180f));
        }
        batch.setColor(Color.WHITE);
    }

    private void createFaces() {
        Pixmap pixmap = new Pixmap(FACE * 6, FACE, Pixmap.Format.RGBA8888);
        float cell = FACE / 4f;
        for (int f = 0; f < 6; f++) {
            int x0 = f * FACE;
            pixmap.setColor(Color.WHITE);
            pixmap.fillRectangle(x0 + 6, 0, FACE - 12, FACE);
            pixmap.fillRectangle(x0, 6, FACE, FACE - 12);
            for (int cx : new int[] {6, FACE - 7}) for (int cy : new int[] {6, FACE - 7}) pixmap.fillCircle(x0 + cx, cy, 6);
            // The one and the four are red, as on Asian dice.
            pixmap.setColor(f == 0 || f == 3 ? Color.RED : Color.BLACK);
            for (int pip : PIPS[f])
                pixmap.fillCircle(x0 + Math.round(cell * (1 + pip % 3)), Math.round(cell * (1 + pip / 3)), f == 0 ? 9 : 6);
        }
        texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        pixmap.dispose();
        faceRegions = new TextureRegion[6];
        for (int f = 0; f < 6; f++) faceRegions[f] = new TextureRegion(texture, f * FACE, 0, FACE, FACE);
    }

    @Override
    public void dispose() {
        if (texture != null) texture.dispose();
        texture = null;
        faceRegions = null;
    }
}
