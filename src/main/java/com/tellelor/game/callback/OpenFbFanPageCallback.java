/*
 * Opens the fan page. On ios and android the deep link is tried first, and the web page is opened
 * only when openURI reports failure; other platforms open the web page directly. A null deep link
 * on mobile opens nothing, because the fallback runs only after a failed attempt.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.App;
import com.tellelor.game.GU;

public class OpenFbFanPageCallback implements Callback {
    @Override
    public void call() throws Exception {
        App app = (App) GU.getApp();
        if (app.getPlatform().equals("ios") || app.getPlatform().equals("android")) {
            String fanPageDeepLink = app.fanPageDeepLink;
            if (fanPageDeepLink != null && !Gdx.net.openURI(fanPageDeepLink)) {
                if (app.fanPage != null) {
                    Gdx.net.openURI(app.fanPage);
                }
            }
        } else {
            if (app.fanPage != null) {
                Gdx.net.openURI(app.fanPage);
            }
        }

    }
}
