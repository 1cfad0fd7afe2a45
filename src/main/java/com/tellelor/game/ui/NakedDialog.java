/*
 * Keeps a dialog centred on the client area over a dimming backdrop, with one registered instance
 * per class in a static map. The static show either raises the registered instance or builds one
 * through the factory, registers it and hands it to GU.showDialog. resize rebuilds the children on
 * every layout pass, and leaving the stage clears the map slot and removes the backdrop.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclass must implement {@link #layoutUI(boolean)} to layout UI when appResize is invoked.
 *
 */
public abstract class NakedDialog extends Group implements AppResizeAware {

    /**
     * Entries are put by the static show and setInstance and dropped when the dialog leaves its
     * stage.
     */
    public static Map<Class, NakedDialog> instanceByClass = new HashMap<>();

    private Image stageBg;

    /**
     * createStageBg runs from here, so an override returning null gives a dialog with no backdrop;
     * the backdrop is made untouchable so touches pass through it.
     */
    public NakedDialog() {
        stageBg = createStageBg();
        if (stageBg != null) stageBg.setTouchable(Touchable.disabled);
    }

    @Override
    public void resize(boolean initial) {
        // Position first, then the children are cleared so layoutUI rebuilds them from scratch
        // between Artist's two framing calls, and the backdrop is sized last.
        setDefaultPosition();
        clearChildren();
        Artist.layoutNakedDialog(this);
        // A failing layoutUI is reported through GU.handleException, and layout still finishes
        // with whatever children were already added.
        try {
            layoutUI(initial);
        } catch (Exception ex) {
            GU.handleException(ex);
        }
        Artist.finishLayoutNakedDialog(this);
        // stage bg
        if (stageBg != null) {
            stageBg.setSize(GU.clientWidth(), GU.clientHeight());
            stageBg.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        }
    }
    
    protected void setDefaultPosition() {
    	setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        if (stageBg != null) {
            stageBg.setSize(GU.clientWidth(), GU.clientHeight());
            stageBg.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        }
    }
    
    public void hide() {
    	// Leaving the stage takes the backdrop with it (setStage).
    	remove();
    }
    
    public Image createStageBg() {
    	return new Image(GU.tint("white", new Color(0x00000088)));
    }

    protected abstract void layoutUI(boolean initial) throws Exception;
    
    

    /**
     * The backdrop is added before the dialog so it sits beneath it in draw order.
     */
    public void show(Stage stage) throws Exception {
        resize(true);
        if (stageBg != null) stage.addActor(stageBg);
        stage.addActor(this);
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Leaving the stage, through remove or hide, frees the class slot so the next show builds
        // a new dialog, and takes the backdrop with it.
        if (stage == null) {
            setInstance(getClass(), null);
            if (stageBg != null) stageBg.remove();
        }
    }

    public static <T extends NakedDialog> T getInstance(Class<T> clazz) {
        return (T) instanceByClass.get(clazz);
    }

    public static <T extends NakedDialog> void setInstance(Class<T> clazz, T instance) {
        if (instance != null)
            instanceByClass.put(clazz, instance);
        else
            instanceByClass.remove(clazz);
    }

    /**
     * If the class already has a registered dialog, the factory is not called; that dialog is only
     * raised and reactivated.
     */
    public static <T extends NakedDialog> void show(final Class<T> clazz, NakedDialogFactory<T> factory) {
        if (instanceByClass.get(clazz) != null) {
            NakedDialog instance = instanceByClass.get(clazz);
            instance.toFront();
            instance.activate();
        } else {
            final T dialog = factory.create();
            // Any touch on the dialog reactivates it; returning false leaves the event to other
            // listeners.
            dialog.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    dialog.activate();
                    return false;
                }
            });
            instanceByClass.put(clazz, dialog);
            GU.showDialog(dialog);
            dialog.activate();
        }
    }

    public void activate() {
        setColor(1, 1, 1, 1);
        if (stageBg != null) stageBg.setColor(1, 1, 1, 1);
    }

    /**
     * Half-faded dialog with a fully transparent backdrop, undone by activate, which the static
     * show and the touch listener call.
     */
    public void inactivate() {
        setColor(1, 1, 1, .5f);
        if (stageBg != null) stageBg.setColor(1, 1, 1, 0);
    }


    public interface NakedDialogFactory<T extends NakedDialog> {
        T create();
    }

}
