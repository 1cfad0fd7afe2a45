/*
 * A floating button that expands a content group in and collapses it with scale-and-rotate
 * animations, one live instance per class, recorded in a static map. show builds the accordion
 * through the factory, records it, adds it to the stage and applies its state. Getting a stage
 * creates the content once; losing it drops the map entry, destroys the content and resets state
 * to 0, so a later show starts fresh. A touch that moves 10 px or more drags the whole accordion;
 * a shorter one toggles the state. Only collapsed positions are saved.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A floating button over every place that expands into its content (state 1) and collapses back
 * (state 0). The collapsed button can be dragged; its position is kept in the preferences "x"/"y".
 * One live instance per class, like NakedDialog.
 */
public abstract class FloatAccordion extends Group implements AppResizeAware {
    /**
     * Static, so entries outlive places; an entry leaves only when its accordion loses its stage.
     */
    private static final Map<Class, FloatAccordion> instanceByClass = new HashMap<>();

    protected String key;
    protected Group content;
    /**
     * 0 collapsed, 1 expanded; a tap flips it as 1 - state.
     */
    protected int state;
    protected Button stateButton;

    public FloatAccordion(String key) {
        this.key = key;
        stateButton = new VisImageButton(GU.createSpineDrawable(GU.getAtlas(), "anim/" + key + ".json", Align.center));
        stateButton.pack();
        stateButton.setPosition(0, 0, Align.center);
        stateButton.addListener(new InputListener() {
            private float startX, startY;
            private boolean dragged;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stage coordinates are used because moveBy shifts the accordion, and with it the
                // button's local coordinates.
                startX = event.getStageX();
                startY = event.getStageY();
                dragged = false;
                toFront();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // dx and dy run from the last handled point and are compared squared: a 6,8 move
                // gives 100 and starts a drag, 6,7 gives 85 and does not. Once dragging, every
                // move counts.
                float dx = event.getStageX() - startX, dy = event.getStageY() - startY;
                // A move under 10 px is still a tap.
                if (!dragged && dx * dx + dy * dy < 100) return;
                dragged = true;
                moveBy(dx, dy);
                // Resetting the start makes the next moveBy incremental.
                startX = event.getStageX();
                startY = event.getStageY();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A release without drag toggles. A drag while expanded moves the accordion but is
                // not saved; saved positions are truncated to int.
                if (!dragged) {
                    state = 1 - state;
                    updateState();
                } else if (state == 0) {
                    Preferences preferences = getPreferences();
                    preferences.putInteger("x", (int) getX());
                    preferences.putInteger("y", (int) getY());
                    preferences.flush();
                }
            }
        });
        addActor(stateButton);
    }

    public abstract Group createContent();

    public void destroyContent() {
    }

    /**
     * Shows or hides the content for the current state; subclasses move the accordion.
     */
    public void updateState() {
        // Clearing first stops a running collapse from removing content that is being shown again.
        content.clearActions();
        if (state == 1) {
            // Index 0 puts the content behind the state button. Expanding animates to scale 1 and
            // rotation 0 from the current values; collapsing goes to scale 0 and 360 degrees, then
            // removes the content.
            addActorAt(0, content);
            content.addAction(Actions.parallel(Actions.scaleTo(1, 1, .3f), Actions.rotateTo(0, .3f)));
        } else {
            content.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0, 0, .25f), Actions.rotateTo(360, .25f)), Actions.removeActor()));
        }
    }

    /**
     * Places the collapsed accordion where it goes when no position is saved.
     */
    public abstract void applyInitPosition();

    public Preferences getPreferences() {
        // One Preferences store per key, shared by every accordion built with that key.
        return Gdx.app.getPreferences(key);
    }

    @Override
    public void resize(boolean orientationChanged) {
        updateState();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Content is built only when absent, so it is made once for each stay on the stage.
        if (stage != null && content == null) {
            content = createContent();
        } else if (stage == null) {
            instanceByClass.remove(getClass());
            destroyContent();
            content = null;
            state = 0;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends FloatAccordion> T getInstance(Class<T> clazz) {
        return (T) instanceByClass.get(clazz);
    }

    /**
     * Adds the accordion of this class unless one is already shown.
     */
    public static <T extends FloatAccordion> void show(Class<T> clazz, FloatAccordionFactory factory) {
        // A second show for a recorded class is ignored.
        if (instanceByClass.containsKey(clazz)) return;
        FloatAccordion accordion = factory.create();
        instanceByClass.put(clazz, accordion);
        GU.getStage().addActor(accordion);
        // Called after addActor, so setStage has already created the content that updateState
        // uses.
        accordion.updateState();
    }

    public static void hideAll() {
        // Copied first, because remove leads to setStage(null), which deletes from the map during
        // the loop.
        for (FloatAccordion accordion : new ArrayList<>(instanceByClass.values())) accordion.remove();
    }

    public interface FloatAccordionFactory {
        FloatAccordion create();
    }
}
