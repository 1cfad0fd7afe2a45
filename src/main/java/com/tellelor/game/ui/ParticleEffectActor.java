/*
 * Scene2d actor that plays a particle effect loaded from an internal file with a texture atlas,
 * starting it when the actor joins a stage and removing itself once the effect completes.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class ParticleEffectActor extends Actor {

    private ParticleEffect effect;

    public ParticleEffectActor(String effectFileName, TextureAtlas atlas) {
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal(effectFileName), atlas);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (effect == null) return;
        effect.update(delta);
        // Removal goes through the overridden remove, which disposes the effect.
        if (effect.isComplete()) remove();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null)
            effect.start();
    }

    @Override
    public boolean remove() {
		// The null check makes repeated remove calls dispose only once; afterwards act returns
		// early.
		if (effect != null) {
			effect.dispose();
			effect = null;
		}
        return super.remove();
    }

    public ParticleEffect getEffect() { return effect; }
}
