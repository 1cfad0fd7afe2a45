package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;

/**
 * A full-client dialog over the current place: background image, exit button and the content
 * that {@link #layoutUI(boolean)} adds on every resize. A subclass may set its own bgImage in its
 * constructor; it then owns that image.
 */
public abstract class ExclusiveDialog extends Group implements AppResizeAware {
    public Image bgImage;
    public Button exitButton;
    private boolean ownBgImage;

    /**
     * The name of this dialog in the place-stay log.
     */
    public abstract String getLogPath();

    protected abstract void layoutUI(boolean sizeChange) throws Exception;

    protected Button createExitButton() {
        return Artist.createExclusiveDialogExitButton(this);
    }

    public void show(Stage stage) {
        if (bgImage == null) {
            bgImage = Artist.createExclusiveDialogBgImage(this);
            ownBgImage = true;
        }
        if (exitButton == null) {
            exitButton = createExitButton();
            GU.addClickCallback(exitButton, new Callback() {
                @Override
                public void call() {
                    remove();
                }
            });
        }
        resize(true);
        stage.addActor(this);
        GU.getApp().logPlaceChange(getLogPath());
    }

    @Override
    public void resize(boolean orientationChanged) {
        // Children are cleared on every resize, so layoutUI adds its actors again each time,
        // between the background and the exit button.
        clearChildren();
        setBounds(0, 0, GU.clientWidth(), GU.clientHeight());
        addActor(bgImage);
        Artist.layoutExclusiveDialog(this);
        try {
            layoutUI(orientationChanged);
        } catch (Exception ex) {
            GU.handleException(ex);
        }
        addActor(exitButton);
        Artist.finishLayoutExclusiveDialog(this);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            if (ownBgImage) {
                Artist.destroyExclusiveDialogBgImage(this);
                ownBgImage = false;
            }
            if (GU.currentPlace != null) GU.getApp().logPlaceChange(GU.currentPlace.getPathAsString(0));
        }
    }
}
