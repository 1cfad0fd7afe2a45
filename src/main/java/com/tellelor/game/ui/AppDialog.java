package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisDialog;

/**
 * Subclasses fill the content in {@link #createUI(Table)}, which runs once, on the first show, so
 * that it can use fields set by the subclass constructor. A button's callback runs before the
 * dialog hides; a callback that calls cancel() keeps it open.
 */
public abstract class AppDialog extends VisDialog implements AppResizeAware {
    private final ObjectMap<Object, Callback> callbacks = new ObjectMap<>();
    private boolean uiCreated;

    /**
     * Leaves the styling to the caller (UI.applyDialog).
     */
    public AppDialog(String title) {
        super(title);
    }

    public AppDialog(String title, boolean closable) {
        this(title);
        Artist.processAppDialog(this, closable, closable);
    }

    protected abstract void createUI(Table content);

    protected void addButton(String key, int type, Callback callback) {
        addButton(key, type, 0, callback);
    }

    protected void addButton(String key, int type, int minWidth, Callback callback) {
        Artist.addAppDialogButton(this, key, type, minWidth, callback);
    }

    public void addCallback(String key, Callback callback) {
        callbacks.put(key, callback);
    }

    @Override
    protected void result(Object key) {
        Callback callback = callbacks.get(key);
        if (callback == null) return;
        try {
            callback.call();
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    @Override
    public VisDialog show(Stage stage, Action action) {
        if (!uiCreated) {
            uiCreated = true;
            createUI(getContentTable());
        }
        super.show(stage, action);
        resize(true);
        return this;
    }

    @Override
    public void resize(boolean orientationChanged) {
        pack();
        setPosition(GU.clientHW(), GU.clientHH(), Align.center);
    }
}
