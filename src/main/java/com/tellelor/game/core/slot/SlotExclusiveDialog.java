/*
 * Wraps a SlotPanel in an exclusive dialog. Showing it first fetches the panel's config, then its
 * promotion, then initialises the panel, and only then performs the real show. Layout centres the
 * panel on the client area. Preferences are stored under the panel's code, and removal from the
 * stage disposes the panel if it is Disposable.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.ExclusiveDialog;

public abstract class SlotExclusiveDialog extends ExclusiveDialog {
    /**
     * This runs before any subclass constructor body or subclass field initialiser, so
     * createSlotPanel cannot rely on subclass fields.
     */
    public SlotPanel slotPanel = createSlotPanel();

    public abstract SlotPanel createSlotPanel();

    @Override
    public String getLogPath() {
        return slotPanel.getCode();
    }

    @Override
    public void show(final Stage stage) {
        slotPanel.retrieveConfig(new Callback() {
            @Override
            public void call() {
                slotPanel.retrievePromotion(new Callback() {
                    @Override
                    public void call() throws Exception {
                        slotPanel.init();
                        // The qualified super call reaches ExclusiveDialog.show and skips this
                        // override, so the fetch chain does not run again.
                        SlotExclusiveDialog.super.show(stage);
                    }
                });
            }
        });
    }

    @Override
    protected void layoutUI(boolean sizeChange) throws Exception {
        slotPanel.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        slotPanel.layoutUI();
        addToRoot(slotPanel, true);
    }

    public Preferences getPreferences() {
        return Gdx.app.getPreferences(slotPanel.getCode());
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null && slotPanel instanceof Disposable) {
            ((Disposable) slotPanel).dispose();
        }
    }

    public void addToRoot(Actor actor, boolean visibleAndTouchable) {
        addActor(actor);
        // The flag only disables touch; the actor stays visible either way.
        if (!visibleAndTouchable) {
            actor.setTouchable(Touchable.disabled);
        }
    }
}
