/*
 * Shows a paged grid of avatars the player can buy, plus a button to upload a picture instead.
 * createUI sizes the grid and requests the first page once, and each server reply adds one button
 * per avatar, six to a row. Scrolling the pane to the bottom asks for the next page from
 * nextIndex. The fullyLoaded flag is shared by the scroll listener and the reply handler: it
 * blocks new requests while one is pending and stays set after the last page. Clicking an avatar
 * sends a purchase request, and its reply updates the local player's avatar id and closes the
 * dialog.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.Shader;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;

public class BuyAvatarDialog extends AppDialog {

    private VisTable avatarTable = new VisTable();

    private LinkedList<Button> avatarButtons = new LinkedList<Button>();

    private ScrollPane scrollPane = new ScrollPane(avatarTable);

    private int colCount;

    private float avatarWidth;

    /**
     * Set after the first load so a repeated createUI does not clear and re-request the list.
     */
    private boolean loaded = false;

    /**
     * True while a page request is pending or once the last page has arrived; in both cases the
     * scroll listener sends nothing.
     */
    private boolean fullyLoaded = false;

    private short nextIndex;

    private short previousIndex;

    public BuyAvatarDialog() {
        super(GU.getString("CHANGE_AVATAR"), true);

        avatarTable.defaults().space(16);
        avatarTable.top().left();

        // Load the next page once the list is scrolled to the bottom
        scrollPane.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                // This listener sees every event from the scroll pane, so the check runs often. A
                // request goes out only when the pane is scrolled fully to the end and the server
                // has not yet signalled the last page; none more until its reply comes.
                if (scrollPane.getScrollPercentY() == 1.0f) {
                    try {
                        if (!fullyLoaded) {
                            fullyLoaded = true;
                            loadData(nextIndex);
                        }
                    } catch (Exception exp) {
                        GU.handleException(exp);
                    }
                }
                // Returning false leaves the event unmarked as handled.
                return false;
            }
        });
    }

    @Override
    protected void createUI(Table content) {
        content.add(scrollPane).size(1080, 520).row();
        // A picture of the player's own is the other way to a new avatar.
        addButton("CHANGE_AVATAR.UPLOAD_TITLE", 1, new Callback() {
            @Override
            public void call() {
                GU.getApp().uploadAvatar(false, null);
            }
        });
        colCount = 6;
        // Splits 1080 pixels among six columns after five 16-pixel gaps; the math is integer, so
        // (1080 - 80) / 6 gives 166, not 166.67.
        avatarWidth = (1080 - (colCount - 1) * 16) / colCount;

        if (!loaded) {
            loadData();
            loaded = true;
        }
    }

    /**
     * Starts the list over: clears the grid and the button list, re-enables paging and requests
     * the page that starts at index 1.
     */
    private void loadData() {
        try {
            fullyLoaded = false;
            avatarTable.clearChildren();
            avatarButtons.clear();

            loadData((short) 1);
        } catch (Exception exp) {
            GU.handleException(exp);
        }
    }

    /**
     * Requests one page of up to 18 avatars beginning at startIndex. The reply handler builds the
     * buttons and updates the paging state, and its short-page check assumes the same 18.
     */
    public void loadData(final short startIndex) throws Exception {
        OutboundMessage msg = new OutboundMessage("LIST_AVATAR");
        msg.writeAscii("1");
        msg.writeShort(startIndex);
        msg.writeByte((byte) 18);

        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage buffer) throws Exception {
                // Reply layout: a count byte, then id, name and cost for each avatar, then the
                // previous and next start indices.
                byte size = buffer.readByte();
                for (byte i = 0; i < size; ++i) {
                    short avatarId = buffer.readShort();
                    String avatarName = buffer.readAscii();
                    short avatarCost = buffer.readShort();

                    Button avatarButton = new Button(VisUI.getSkin(), "default") {
                        // Picks a shader for the disabled, pressed or hover state, then resets to
                        // the default so later actors draw untinted.
                        public void draw(Batch batch, float parentAlpha) {
                            if (isDisabled()) {
                                batch.setShader(Shader.grayScale());
                            } else if (isPressed()) {
                                batch.setShader(Shader.darken());
                            } else if (isOver()) {
                                batch.setShader(Shader.lighten());
                            }
                            super.draw(batch, parentAlpha);
                            batch.setShader(null);
                        }
                    };
                    avatarButton.pad(12, 16, 12, 16);

                    avatarButton.add(UI.createAvatarImage(avatarId)).width(128).height(128).pad(16).colspan(2).row();

                    GU.addClickCallback(avatarButton, new Callback() {
                        @Override
                        public void call() throws Exception {
                            buyAvatar(avatarId, avatarName, avatarCost);
                        }
                    });

                    addAvatarButton(avatarButton);
                }

                previousIndex = buffer.readShort();
                nextIndex = buffer.readShort();

                // Paging ends on a negative next index or a short page. For example, start 1 and
                // next 19 differ by 18, so more may follow; next 10 differs by 9, so this was the
                // last page.
                fullyLoaded = nextIndex < 0 || nextIndex - startIndex < 18;
            }
        }, true, true);
    }

    /**
     * Only the server's reply changes the local player's avatar id and closes the dialog.
     */
    private void buyAvatar(final short avatarId, String avatarName, short avatarCost) throws Exception {
        OutboundMessage msg = new OutboundMessage("BUY_AVATAR");
        msg.writeShort(avatarId);

        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage buffer) {
                GU.getCPlayer().setAvatarId(avatarId);

                hide();
            }
        }, true, true);
    }

    public void addAvatarButton(Button button) {
        avatarButtons.add(button);

        avatarTable.add(button).width(avatarWidth);
        // Ends a row after every sixth button, so buttons 6, 12 and so on close their rows.
        if (avatarButtons.size() % colCount == 0) {
            avatarTable.row();
        }
    }
}
