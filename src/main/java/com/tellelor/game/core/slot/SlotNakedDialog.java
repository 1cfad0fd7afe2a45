/*
 * Wraps a SlotPanel in a draggable, non-exclusive dialog with its own close button. The first show
 * creates the panel, fetches its config and then calls show again. That second call, and each
 * later one, fetches the promotion, initialises the panel and then performs the real show.
 * Preferences are stored under the panel's code, and removal from the stage disposes the panel if
 * it is Disposable.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.NakedDialog;

public abstract class SlotNakedDialog extends NakedDialog {
    public SlotPanel slotPanel;
    protected Button closeButton;

    public abstract SlotPanel createSlotPanel();

    public abstract Button createCloseButton(Callback callback);

    public String getCode() {
        return slotPanel.getCode();
    }

    @Override
    public void show(final Stage stage) {

        // Once slotPanel is set, later shows skip the config fetch and go straight to the
        // promotion.
        if (this.slotPanel == null) {
            this.slotPanel = createSlotPanel();
            this.slotPanel.retrieveConfig(new Callback() {
                @Override
                public void call() {
                    SlotNakedDialog.this.show(stage);
                }
            });
            return;
        }

        slotPanel.retrievePromotion(new Callback() {
            @Override
            public void call() throws Exception {
                slotPanel.init();
                SlotNakedDialog.super.show(stage);
            }
        });
    }

    @Override
    protected void layoutUI(boolean initial) throws Exception {
        // The runnable passed to the drag handler brings this dialog in front of its siblings.
        GU.applyDragHandler(slotPanel, this, new Runnable() {
            @Override
            public void run() {
                SlotNakedDialog.this.toFront();
            }
        }, null);
        // Centres the panel on the dialog's own origin, while the exclusive variant centres it on
        // the client area.
        slotPanel.setPosition(0, 0, Align.center);
        slotPanel.layoutUI();
        addToRoot(slotPanel, true);

        closeButton = createCloseButton(new Callback() {
            @Override
            public void call() {
                SlotNakedDialog.this.hide();
            }
        });
        addToRoot(closeButton, true);
    }

    public Preferences getPreferences() {
        return Gdx.app.getPreferences(getCode());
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
        if (!visibleAndTouchable) {
            actor.setTouchable(Touchable.disabled);
        }
    }
}
