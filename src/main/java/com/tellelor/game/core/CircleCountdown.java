/*
 * Countdown actor that draws a radial ring shrinking with the remaining time and removes itself
 * once time runs out.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.GU;
import com.tellelor.game.drawable.RadialSprite;

public class CircleCountdown extends AbstractCountdown {

    private static final Color offColor = new Color(Color.BLACK);
    private static final Color normalColor = new Color(Color.WHITE);

    private RadialSprite sprite;

    public CircleCountdown(long time) {
        this(time, ((TextureRegionDrawable) GU.getDrawable("circle104line")).getRegion());
    }

    public CircleCountdown(long time, TextureRegion region) {
        super(time);

        sprite = new RadialSprite(region, false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        long passed = getPassed();
        // Fraction left, e.g. 6000 passed of a 10000 duration gives 0.4.
        float percent = (float) (duration - passed) / duration;

        if (percent > 0) {
            long ms = passed % 1000;

            // In the last half the ring blinks twice a second, turning dark while the millisecond
            // part is 250 to 499 or 750 to 999.
            if (percent <= 0.5 && (ms >= 750 || ms < 500 && ms >= 250)) {
                sprite.setColor(offColor);

            } else {
                sprite.setColor(normalColor);
            }

            sprite.setPercent(percent);

        } else {
            // At zero or past it, onFinished removes the actor.
            onFinished();
        }
    }

    public void onFinished() {
        remove();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The ring is drawn first, so whatever the base class draws appears over it.
        sprite.draw(batch, getX(), getY(), getWidth(), getHeight());

        super.draw(batch, parentAlpha);
    }

    public RadialSprite getSprite() {
        return sprite;
    }
}
