package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads through the app's HTTP client and keeps each picture's bytes, so a picture is fetched
 * once per run. Every call decodes a new Pixmap for its caller.
 */
public class TextureCacheImpl implements TextureCache {
    private final Map<String, byte[]> cache = new HashMap<>();

    @Override
    public void loadExternalImage(final String url, final ArgCallback<Pixmap> callback) {
        final byte[] cached;
        synchronized (cache) {
            cached = cache.get(url);
        }
        if (cached != null) {
            deliver(cached, callback);
            return;
        }
        try {
            GU.getApp().loadUrlToByteArray(url, new ArgCallback<byte[]>() {
                @Override
                public void call(byte[] data) {
                    if (data != null) synchronized (cache) {
                        cache.put(url, data);
                    }
                    deliver(data, callback);
                }
            });
        } catch (Exception e) {
            GU.handleException(e);
            deliver(null, callback);
        }
    }

    /** Decodes on the render thread, where the callback may make a texture of it. */
    private static void deliver(final byte[] data, final ArgCallback<Pixmap> callback) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Pixmap pixmap = null;
                try {
                    if (data != null) pixmap = new Pixmap(data, 0, data.length);
                } catch (Exception e) {
                    Gdx.app.error("TextureCache", "Undecodable picture", e);
                }
                try {
                    callback.call(pixmap);
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
        });
    }

    @Override
    public void dispose() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
