/*
 * Builds a scrollable test dialog in which each button triggers one app feature with fixed sample
 * arguments, so flows such as alerts, dialogs, slot games, installs and disconnection can be
 * launched by hand. createUI fills a grid of equal-size buttons and ends rows with explicit row()
 * calls. Most feature callbacks are constructed while the dialog is being built, so their
 * constructor arguments, such as the current player's nickname, are read at that time. The
 * anonymous callbacks do their work only on click.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ActivatePhoneCallback;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.ChangePhoneCallback;
import com.tellelor.game.callback.FeedbackCallback;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.InstallAndroidCallback;
import com.tellelor.game.callback.InstallDesktopCallback;
import com.tellelor.game.callback.InstallIOSCallback;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.callback.NotifyJackpotCallback;
import com.tellelor.game.callback.OpenFbFanPageCallback;
import com.tellelor.game.callback.RefineProfileCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.RegisterTelegramCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.callback.ShowAladdinSlotCallback;
import com.tellelor.game.callback.ShowCPlayerProfileCallback;
import com.tellelor.game.callback.ShowEventCallback;
import com.tellelor.game.callback.ShowGuideCallback;
import com.tellelor.game.callback.ShowHighLowBetCallback;
import com.tellelor.game.callback.ShowHolySwordSlotCallback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowMarketCallback;
import com.tellelor.game.callback.ShowMiniPokerCallback;
import com.tellelor.game.callback.ShowOracleSlotCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.ShowTopPlayerCallback;
import com.tellelor.game.callback.ShowUIExampleCallback;
import com.tellelor.game.callback.ShowVIPCallback;
import com.tellelor.game.callback.TransferCallback;
import com.tellelor.game.callback.UpdateStarLevelCallback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.core.BuyInDialog;
import com.tellelor.game.core.playingcard.poker.PokerBetDialog;
import com.tellelor.game.ui.AppDialog;

public class ListModuleDialog extends AppDialog {
    public ListModuleDialog() {
        super("Các chức năng cần test", true);
    }

    /**
     * Every button gets the same 200 by 64 cell; the caller ends each row.
     */
    private void addButton(Table table, String caption, Callback callback) {
        table.add(UI.createTextButton(caption, "default", callback)).width(200).height(64);
    }

    protected void createUI(Table table) {
        final Table contentTable = new Table();
        contentTable.defaults().space(8);
        // The grid scrolls inside a pane limited to 70% of the client height.
        table.add(new ScrollPane(contentTable)).height(GU.clientHeight() * .7f).expand();

        // alert types
        int[] eventIds = new int[]{
                0,
                17,
                18,
                51,
                -1
        };
        // Paired with eventIds by index. The loop is bounded by eventIds.length and indexes
        // captions with the same i, so both arrays must stay the same length.
        String[] captions = new String[]{
                "thường",
                "hết xu",
                "đăng ký",
                "tải lại",
                "khác"
        };
        for (int i = 0; i < eventIds.length; i++) {
            // Copied into a final local so each anonymous callback keeps its own event id.
            final int eventId = eventIds[i];
            addButton(contentTable, "Cảnh báo " + captions[i], new Callback() {
                public void call() {
                    String msg = "Đầu voi phất ngọn cờ vàng,\n" +
                            "Sơn thôn mấy cõi chiến trường xông pha\n" +
                            "Chông gai một cuộc quan hà,\n" +
                            "Dù khi chiến tử còn là hiển linh";
                    // Every alert button shows the same multi-line message; only the event id
                    // passed to GU.alert differs among the five.
                    GU.alert(msg, eventId);
                }
            });
        }
        contentTable.row();

        // dummy behavior
        addButton(contentTable, "ActivatePhoneCallback phone", new ActivatePhoneCallback(new Callback() {
            public void call() throws Exception {
                GU.alert("REFRESH CALL BACK", 0);
            }
        }));
        addButton(contentTable, "BuyAvatar", new BuyAvatarCallback());
        addButton(contentTable, "ChangePassword", new ChangePasswordCallback());
        // Uses the same alert-only refresh callback, with a fixed phone number string as the
        // second argument.
        addButton(contentTable, "ChangePhone", new ChangePhoneCallback(new Callback() {
            public void call() throws Exception {
                GU.alert("REFRESH CALL BACK", 0);
            }
        }, "0123456789"));
        addButton(contentTable, "RefineProfile", new RefineProfileCallback());
        contentTable.row();

        addButton(contentTable, "ShowEvent", new ShowEventCallback(null, null));
        addButton(contentTable, "Register", new RegisterCallback());
        addButton(contentTable, "ListScratchCard", new ListScratchCardCallback("CAPTION", (byte) 10));
        // Reads the current player's nickname while the dialog is being built, so a player must
        // already be set by then.
        addButton(contentTable, "ResetPassword", new ResetPasswordCallback(GU.getCPlayer().getNickName()));
        addButton(contentTable, "ShowHighLowBet", new ShowHighLowBetCallback((byte) 0));
        contentTable.row();

        addButton(contentTable, "ShowVIP", new ShowVIPCallback());
        addButton(contentTable, "RegisterTelegram", new RegisterTelegramCallback());
        addButton(contentTable, "ShowTopPlayer", new ShowTopPlayerCallback());
        addButton(contentTable, "ShowRecharge", new ShowRechargeCallback(null));
        addButton(contentTable, "Phone verify", new Callback() {
            public void call() throws Exception {
                String caption = "Thử nào";
                // Picks an empty or a fixed message with roughly even odds, so repeated clicks
                // reach verify with both kinds of input.
                String message = Math.random() <= 0.5 ? "" : "89473987";
                GU.getApp().getPhoneVerifier().verify(caption, message, new ArgCallback<String>() {
                    // The returned code is ignored; only the verifier's own flow runs.
                    public void call(String otp) throws Exception {
                    }
                });
            }
        });
        contentTable.row();

        addButton(contentTable, "ShowOracleSlot", new ShowOracleSlotCallback());
        addButton(contentTable, "ShowAladdinSlot", new ShowAladdinSlotCallback());
        contentTable.row();

        addButton(contentTable, "ShowHolySwordSlot", new ShowHolySwordSlotCallback());
        addButton(contentTable, "ShowMiniPoker", new ShowMiniPokerCallback());
        // A sample jackpot notice built from fixed values for the game, amounts and name.
        addButton(contentTable, "NotifyJackpot", new NotifyJackpotCallback("holy_sword_slot", (byte) 0, 1000, "songoku", 74839479L, (byte) 0));
        addButton(contentTable, "ShowCPlayerProfile", new ShowCPlayerProfileCallback("SECURITY"));
        contentTable.row();

        addButton(contentTable, "ShowGuide", new ShowGuideCallback("MiniPoker"));
        addButton(contentTable, "ShowMarket", new ShowMarketCallback(null));
        addButton(contentTable, "ShowProfile", new ShowProfileCallback(0L, "1"));
        addButton(contentTable, "IM", new IMCallback(null));
        addButton(contentTable, "Feedback", new FeedbackCallback());
        contentTable.row();

        addButton(contentTable, "ShowUIExample", new ShowUIExampleCallback());
        addButton(contentTable, "Transfer", new TransferCallback(0l, "master"));
        addButton(contentTable, "UpdateStarLevel", new UpdateStarLevelCallback(0, 1, "Kim cương"));
        addButton(contentTable, "ShowLogin", new ShowLoginCallback());
        addButton(contentTable, "Disconnect", new Callback() {
            public void call() throws Exception {
                // Closes the socket client directly, so the app's disconnect handling can be
                // observed.
                GU.getWebSocketClient().close();
            }
        });
        contentTable.row();

        addButton(contentTable, "Verify", new VerifyCallback());
        addButton(contentTable, "OpenFbFanPage", new OpenFbFanPageCallback());
        addButton(contentTable, "InstallAndroid", new InstallAndroidCallback());
        addButton(contentTable, "InstallIOS", new InstallIOSCallback());
        addButton(contentTable, "InstallDesktop", new InstallDesktopCallback());
        contentTable.row();

        addButton(contentTable, "Poker bet", new Callback() {
            public void call() {
                // Opens the bet dialog with fixed numeric arguments and null as the last one.
                new PokerBetDialog(1000L, 100L, 10000L, 100, null).show();
            }
        });
        addButton(contentTable, "BuyIn", new Callback() {
            public void call() {
                BuyInDialog.prompt((byte) 0, 20000000L, 100L, 10000000L, 10, null);
            }
        });
        addButton(contentTable, "Ribbon message", new Callback() {
            public void call() {
                // Requests a sample ribbon on the current place, then hide() closes this dialog.
                GU.currentPlace.debugShowRibbonMessage(null);
                hide();
            }
        });
        addButton(contentTable, "Throw item", new Callback() {
            public void call() throws Exception {
                // The chosen item id is ignored; the dialog is shown on GU.getStage().
                new ThrowItemDialog(new ArgCallback<Byte>() {
                    public void call(Byte itemId) {
                    }
                }).show(GU.getStage());
            }
        });
        addButton(contentTable, "URI", new Callback() {
            public void call() {
                GU.getTextInputHelper().prompt("Enter uri", "", false, new ArgCallback<String>() {
                    public void call(final String arg) throws Exception {
                        // A null or empty entry does nothing.
                        if (arg == null || arg.isEmpty()) {
                            return;
                        }
                        // Defers opening to the next frame on the rendering thread through
                        // libGDX's postRunnable.
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                try {
                                    GU.openCustomizedURI(arg);
                                } catch (Exception e) {
                                    // Errors are handed to GU.handleException instead of escaping
                                    // the runnable.
                                    GU.handleException(e);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
