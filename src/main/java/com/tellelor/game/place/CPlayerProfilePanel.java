/*
 * Builds the current player's profile tab from one server reply. The tab holds an identity card
 * with avatar, name, id, title and VIP progress, an info box with creation date, IP and chip
 * balance, an account button, a scrollable table of per-game win, loss and draw counts, and a
 * logout button. init sends the request, and the reply handler reads the fields in wire order
 * before calling layoutUI, which clears and rebuilds the whole panel. The avatar and balance
 * buttons open the avatar shop and recharge flows through callbacks. Logout asks for confirmation
 * before clearing saved login data, closing the socket and returning to the gate.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Date;
import java.util.LinkedList;

public class CPlayerProfilePanel extends VisTable {

    public CPlayerProfilePanel() throws Exception {
        init();
    }

    /**
     * Requests the profile for the logged-in player's id; the panel stays empty until the reply
     * arrives and layoutUI fills it.
     */
    public void init() throws Exception {
        OutboundMessage msg = new OutboundMessage("PLAYER_PROFILE");
        msg.writeLong(GU.getCPlayer().getId());
        msg.writeByte((byte) -2);
        msg.writeAscii("");
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage buffer) throws Exception {
                // Fields must be read in the exact order the server writes them, because a missed
                // or extra read shifts every later value.
                long createdTime = buffer.readLong();
                long vipPoint = buffer.readLong();
                String titleStr = buffer.readAscii();
                // This long is read and discarded only to keep the reads that follow aligned.
                buffer.readLong();
                long vipMin = buffer.readLong();
                long vipMax = buffer.readLong();
                String ip = buffer.readAscii();
                LinkedList<GameRecord> gameRecords = new LinkedList<GameRecord>();
                // The record count is a single signed byte, so a zero or negative count leaves the
                // list empty.
                byte size = buffer.readByte();
                for (byte i = 0; i < size; ++i) {
                    GameRecord record = new GameRecord();
                    record.gameId = buffer.readAscii();
                    record.gameName = buffer.readString();
                    record.win = buffer.readInt();
                    record.lost = buffer.readInt();
                    record.draw = buffer.readInt();
                    gameRecords.add(record);
                }

                layoutUI(new Date(createdTime), ip, titleStr, vipMin, vipMax, vipPoint, gameRecords);
            }
        }, true, true);
    }

    private void layoutUI(Date createdTime, String ip, String title, long vipMin, long vipMax, long vipPoint, LinkedList<GameRecord> gameRecords) {
        // Clearing first makes a repeated reply replace the layout instead of appending a second
        // copy.
        clearChildren();
        defaults().space(16);

        CPlayer cplayer = GU.getCPlayer();
        Button avatarButton = UI.createImageButton(UI.createAvatarDrawable(cplayer.getAvatarId()), new BuyAvatarCallback());
        // These names make the avatar, full name and balance actors reachable through scene2d's
        // findActor.
        avatarButton.setName("cplayerAvatar");

        VisLabel fullnameLabel = new VisLabel(cplayer.getFullName(), "medium");
        fullnameLabel.setName("cplayerFullName");

        VisTextButton balance = UI.createTextButton(StringUtil.formatLongMoney(cplayer.getChipBalance()), "btn_balance_0", new ShowRechargeCallback(null));
        balance.setName("cplayerChipBalance");

        Color uidColor = new Color(0xB97500FF);

        VisLabel uid = new VisLabel(getString("ID") + ": " + cplayer.getId() + " - " + cplayer.getNickName(), "medium", uidColor);

        VisLabel titleLabel = new VisLabel(title, "b-large", new Color(0xFFCC00FF));
        // VIP progress is shown relative to the current tier. For example, min 1000, max 5000 and
        // points 2500 display as 1500/4000.
        VisLabel vip = new VisLabel("[#B97500FF]" + getString("VIP_POINT") + ":[] [#FF0019FF]" + (vipPoint - vipMin) + "/" + (vipMax - vipMin) + "[]", "m-medium");

        VisTable playerTable = new VisTable();
        playerTable.pad(16).background("textfield");

        // Negative padding lets the 160-pixel avatar spill 8 pixels past its cell on every side,
        // and colspan 2 spans it over the title and VIP pair below.
        playerTable.add(avatarButton).size(160).pad(-8).grow().colspan(2).row();

        playerTable.add(fullnameLabel).colspan(2).row();
        playerTable.add(uid).expand().colspan(2).row();

        playerTable.add(titleLabel).left();
        playerTable.add(vip).right();

        VisTable infoTable = new VisTable();
        infoTable.pad(16).background("textfield").defaults().space(4);

        VisLabel createdLabel = new VisLabel(getString("CREATED") + ": " + StringUtil.formatDate(createdTime, "dd/MM/yyyy"), "medium");
        infoTable.add(createdLabel).expandX().left().row();

        VisLabel ipLabel = new VisLabel(getString("IP") + ": " + ip, "medium");
        infoTable.add(ipLabel).expandX().left().row();

        infoTable.add(balance).growX().row();

        Table topTable = new Table();
        topTable.defaults().space(16);
        // The left column stacks the player card at a fixed 320 width, then the info box, then the
        // account button.
        topTable.add(playerTable).width(320).growY().row();
        topTable.add(infoTable).fill().row();

        // Players logged in by device id are offered account creation instead of a password change
        if (((App) GU.getApp()).getSuccessLoginType() == App.LOGIN_TYPE_DEVICE_ID) {
            VisTextButton createAccount = UI.createTextButton(GU.getString("CREATE_ACCOUNT"), "btn_positive", new Callback() {
                @Override
                public void call() throws Exception {
                    GU.showDialog(new RegisterDialog(false, new Callback() {
                        @Override
                        public void call() throws Exception {
                        }
                    }));
                }
            });
            // The completion callback passed to RegisterDialog does nothing.
            topTable.add(createAccount).height(65).growX();
        } else {
            VisTextButton changePw = UI.createTextButton(GU.getString("CHANGE_PASSWORD"), "btn_cyan", new ChangePasswordCallback());
            topTable.add(changePw).height(65).growX();
        }

        // topTable and bottomTable are added to the same row, so the panel shows two columns side
        // by side.
        add(topTable).growY();

        Table recordsTable = new Table();
        recordsTable.top();

        Label.LabelStyle hdrStyle = VisUI.getSkin().get("table_row_hdr", Label.LabelStyle.class);
        addDataCell(recordsTable, getString("GAME"), hdrStyle);
        addDataCell(recordsTable, getString("W"), hdrStyle);
        addDataCell(recordsTable, getString("L"), hdrStyle);
        addDataCell(recordsTable, getString("D"), hdrStyle);
        recordsTable.row();

        Label.LabelStyle oddStyle = VisUI.getSkin().get("table_row_odd", Label.LabelStyle.class);
        Label.LabelStyle evenStyle = VisUI.getSkin().get("table_row_even", Label.LabelStyle.class);
        int rowCount = 0;
        for (GameRecord record : gameRecords) {
            // Rows alternate styles, and the first record gets the even style because rowCount
            // starts at 0.
            Label.LabelStyle style = rowCount % 2 == 0 ? evenStyle : oddStyle;
            addDataCell(recordsTable, record.gameName, style);
            // The win, lost and draw counts are ints, widened to long for formatLongMoney.
            addDataCell(recordsTable, StringUtil.formatLongMoney(record.win), style);
            addDataCell(recordsTable, StringUtil.formatLongMoney(record.lost), style);
            addDataCell(recordsTable, StringUtil.formatLongMoney(record.draw), style);

            recordsTable.row();

            rowCount++;
        }

        Table gameTable = new VisTable().background("textfield").pad(8);

        gameTable.add(new VisLabel(getString("GAME_STATS"), "b-x-large", new Color(0xE2BC59FF))).padTop(16).row();
        gameTable.add(new ScrollPane(recordsTable)).pad(16, 32, 16, 32).grow();

        Table bottomTable = new Table();
        bottomTable.defaults().space(16);

        bottomTable.add(gameTable).grow().row();

        VisTextButton logout = UI.createTextButton(GU.getString("LOGOUT"), "btn_positive", new Callback() {
            @Override
            public void call() {
                GU.showDialog(new AppDialog(GU.getString("EXIT_HEADER"), true) {
                    @Override
                    protected void createUI(Table c) {
                        c.add(new VisLabel(GU.getString("EXIT_CONFIRMATION")));

                        addButton("CONFIRM", 1, new Callback() {
                            @Override
                            public void call() throws Exception {
                                // Confirming removes the saved login type, nickname and password,
                                // turns rememberMe off, and flushes so the change is written to
                                // storage.
                                Preferences pref = Gdx.app.getPreferences("login");
                                pref.remove("type");
                                pref.remove("nickName");
                                pref.remove("password");
                                pref.putBoolean("rememberMe", false);
                                pref.flush();

                                AbstractWebSocketClient socketClient = GU.getWebSocketClient();
                                // There may be no socket client, so it is checked before being
                                // paused and closed.
                                if (socketClient != null) {
                                    socketClient.pause();
                                    socketClient.close();
                                }

                                App app = (App) GU.getApp();
                                // The Facebook logout runs only when an authenticator exists.
                                if (app.getFacebookAuthenticator() != null) {
                                    app.getFacebookAuthenticator().logout();
                                }

                                ((App) GU.getApp()).openGate();
                            }
                        });

                        addButton("CANCEL", 0, null);
                    }
                });
            }
        });

        bottomTable.add(logout).size(300, 65).left();

        add(bottomTable).grow();
    }

    /**
     * Adds one centered label that grows horizontally and returns its cell so callers can adjust
     * it further.
     */
    protected Cell addDataCell(Table table, String contentString, Label.LabelStyle labelStyle) {
        Label content = new Label(contentString, labelStyle);
        content.setAlignment(Align.center);
        return table.add(content).growX().fill();
    }

    /**
     * Prefixes keys with this panel's namespace: getString("GAME") looks up
     * "CPLAYER_PROFILE.GAME".
     */
    private static String getString(String key) {
        return GU.getString("CPLAYER_PROFILE." + key);
    }

    /**
     * One row of game statistics, filled in reply order; the table shows gameName with the win,
     * lost and draw counts.
     */
    private static class GameRecord {
        public String gameId;
        public String gameName;
        public int win;
        public int lost;
        public int draw;
    }
}
