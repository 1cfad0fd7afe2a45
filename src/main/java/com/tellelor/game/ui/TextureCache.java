package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.callback.ArgCallback;

/**
 * Loads pictures from the web.
 */
public interface TextureCache extends Disposable {
    interface TextureCallback {
        void done(TextureRegion texture);
    }

    /**
     * Calls back on the render thread with the decoded picture, which the callback owns and must
     * dispose, or with null when the load or the decoding failed.
     */
    void loadExternalImage(String url, ArgCallback<Pixmap> callback);
}
