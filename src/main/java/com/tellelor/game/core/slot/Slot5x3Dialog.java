/*
 * Adds a per-slot background to the exclusive slot dialog, loaded as an internal jpg named after
 * the panel's code, and builds the exit button from the panel's btn_back drawable.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.App;
import com.tellelor.game.UI;

public abstract class Slot5x3Dialog extends SlotExclusiveDialog {
    private Texture bgTexture;

    public Slot5x3Dialog() {
        // slotPanel is already set here, because the superclass field initialiser ran
        // createSlotPanel before this constructor body.
        bgTexture = App.loadInternalTexture("bg_" + this.slotPanel.getCode(), "jpg");
        bgImage = new Image(bgTexture);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Removal from the stage releases the background texture, and a later show loads it again.
        if (stage == null) {
            if (bgTexture != null) bgTexture.dispose();
            bgTexture = null;
        } else if (bgTexture == null) {
            bgTexture = App.loadInternalTexture("bg_" + this.slotPanel.getCode(), "jpg");
            // A new drawable is needed because the old one refers to the disposed texture.
            bgImage.setDrawable(new TextureRegionDrawable(bgTexture));
        }
    }

    @Override
    protected Button createExitButton() {
        return UI.createImageButton(this.slotPanel.getDrawable("btn_back"));
    }
}
