/*
 * A package-recharge panel for one payment channel that asks the server for a recharge link for
 * the chosen package. The reply's type byte decides the outcome: type 0 opens the URL in a web
 * view, and type 1 downloads an image from the URL and shows it in a dialog, using the header and
 * footer from a dictionary sent alongside. The image is held as a texture that is disposed before
 * a new one is made and when the panel leaves the stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.dic.Dic;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.PixmapParser;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.io.StringReader;

public class UrlPackageRechargePanel extends AbstractPackageRechargePanel {
    private final String channelCode;

    /**
     * GPU texture of the last downloaded image; null when none is held.
     */
    private Texture imageTexture;

    public UrlPackageRechargePanel(String channelCode) throws Exception {
        this.channelCode = channelCode;
    }
    @Override
    public String getChannelCode() {
        return channelCode;
    }

    @Override
    public String getString(String key) {
        return GU.getString("RECHARGE_BY_URL."+key);
    }

    @Override
    public void submit(final PackageItem item) throws Exception {
        OutboundMessage oMsg = new OutboundMessage("RECHARGE_BY_URL");
        // The request carries the package code and then the channel code, both as ASCII.
        oMsg.writeAscii(item.code);
        oMsg.writeAscii(getChannelCode());
        GU.send(oMsg, new ResponseHandler(){
            @Override
            public boolean handle(InboundMessage iMsg, boolean success, String errorMessage) throws Exception {
                if (success) {
                    final String url = iMsg.readLongAscii();
                    byte type = iMsg.readByte();
                    // The dictionary text is read even for OPEN_URL, since the reply always
                    // carries this field.
                    final String dicContent = iMsg.readString();
                    if (type == OPEN_URL)
                        GU.openWebView(url);
                    else if (type == SHOW_IMAGE_WITH_CAPTION) {
                        final Dic dic = new Dic(new StringReader(dicContent));
                        GU.showProgressBar(30f);
                        // The progress bar stays up until the download callback runs and hides it.
                        GU.getApp().loadUrlToByteArray(url, new ArgCallback<byte[]>() {
                            @Override
                            public void call(final byte[] imgData) throws Exception {
                                // libGDX textures and scene changes belong on the rendering
                                // thread, so the work is posted there rather than done in the
                                // download callback.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        GU.hideProgressBar();
                                        showImageWithCaption(imgData, dic);
                                    }
                                });
                            }
                        });
                    }
                }
                return success;
            }
        }, true, true);
    }

    private void showImageWithCaption(byte[] imgData, final Dic dic) {
        // Frees any texture from an earlier recharge first, so repeated purchases do not keep old
        // GPU textures alive.
        disposeImageTexture();
        PixmapParser.parse(imgData, new ArgCallback<Pixmap>() {
            @Override
            public void call(Pixmap pixmap) {
                // When the panel is no longer on a stage, no texture or dialog is made; the dialog
                // itself is shown on the app's stage, not the panel's.
                if (getStage() != null) {
                    imageTexture = new Texture(pixmap);
                    imageTexture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                    imageTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
                    AppDialog dialog = new AppDialog(dic.getString("Header"), true) {
                        @Override
                        protected void createUI(Table content) {
                            Image image = new Image(imageTexture);
                            VisLabel label = new VisLabel(dic.getString("Footer"), "m-medium");
                            label.setWrap(true);
                            content.add(image).size(480f);
                            content.add(label).pad(16f).top().width(320f);
                        }
                    };
                    dialog.show(GU.getStage());
                }
                // The texture already holds the pixel data, so the pixmap is freed in both
                // branches.
                pixmap.dispose();
            }
        });
    }


    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Leaving the stage (stage set to null) releases the downloaded texture.
        if (stage == null)
            disposeImageTexture();
    }

    private void disposeImageTexture() {
        if (imageTexture != null) {
            imageTexture.dispose();
            imageTexture = null;
        }
    }

    @Override
    public String getDataCommandCode() {
        // Command the base class uses to fetch this panel's package data.
        return "GET_URL_RECHARGE_DATA";
    }
    /**
     * Values of the type byte in the recharge reply.
     */
    public static final int OPEN_URL = 0;
    public static final int SHOW_IMAGE_WITH_CAPTION = 1;

}
