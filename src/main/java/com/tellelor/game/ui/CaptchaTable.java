package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.PixmapParser;

/**
 * A captcha picture with its answer field. A picture comes with each showing and on
 * updateCaptcha: GET_CAPTCHA (no payload) is answered with the captcha's client id (long) and the
 * picture (bytes, PNG). The answer and the id go with the request the captcha guards.
 */
public class CaptchaTable extends VisTable {
    private final VisValidatableTextField field = new VisValidatableTextField();
    private final Image image = new Image();
    private Texture texture;
    private long clientId;

    public CaptchaTable(FormValidator validator) {
        defaults().space(8);
        field.setMessageText(GU.getString("CAPTCHA"));
        validator.notEmpty(field, GU.getString("REQUIRED"));
        image.setScaling(Scaling.fit);
        add(field).growX();
        add(image).size(160, 60);
        // A click on the picture asks for another one.
        GU.addClickCallback(image, new Callback() {
            @Override
            public void call() {
                updateCaptcha();
            }
        });
    }

    public String getText() {
        return field.getText();
    }

    public long getClientId() {
        return clientId;
    }

    /** Hands callback the socket to ask on; by default the app's own. */
    public void openWebSocket(ArgCallback<AbstractWebSocketClient> callback) throws Exception {
        callback.call(GU.getWebSocketClient());
    }

    /** Closes a socket opened by openWebSocket; the app's own socket stays open. */
    public void closeWebSocket() {
    }

    public AbstractWebSocketClient getWebSocket() {
        return GU.getWebSocketClient();
    }

    public void updateCaptcha() {
        field.setText("");
        try {
            AbstractWebSocketClient ws = getWebSocket();
            if (ws != null && ws.isOpen()) {
                request(ws);
            } else {
                openWebSocket(new ArgCallback<AbstractWebSocketClient>() {
                    @Override
                    public void call(AbstractWebSocketClient ws) throws Exception {
                        request(ws);
                    }
                });
            }
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    private void request(AbstractWebSocketClient ws) throws Exception {
        ws.send(new OutboundMessage("GET_CAPTCHA"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                clientId = in.readLong();
                PixmapParser.parse(in.readBytes(), new ArgCallback<Pixmap>() {
                    @Override
                    public void call(Pixmap pixmap) {
                        disposeTexture();
                        texture = new Texture(pixmap);
                        pixmap.dispose();
                        image.setDrawable(new TextureRegionDrawable(texture));
                    }
                });
            }
        }, true, false);
    }

    private void disposeTexture() {
        image.setDrawable(null);
        if (texture != null) texture.dispose();
        texture = null;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            updateCaptcha();
        } else {
            closeWebSocket();
            disposeTexture();
        }
    }
}
