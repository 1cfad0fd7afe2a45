package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.ActivatePhoneCallback;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.FeedbackCallback;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.InstallAndroidCallback;
import com.tellelor.game.callback.InstallDesktopCallback;
import com.tellelor.game.callback.InstallIOSCallback;
import com.tellelor.game.callback.ListMerchantCallback;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.callback.MenuCallback;
import com.tellelor.game.callback.NotifyJackpotCallback;
import com.tellelor.game.callback.OpenFbFanPageCallback;
import com.tellelor.game.callback.RefineProfileCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.RegisterTelegramCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.callback.ShowAladdinSlotCallback;
import com.tellelor.game.callback.ShowCPlayerProfileCallback;
import com.tellelor.game.callback.ShowEventCallback;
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
import com.tellelor.game.callback.ShowWithdrawCallback;
import com.tellelor.game.callback.TransferCallback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.core.Chip;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.GiftCodeRechargePanel;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.place.IM;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.LoginDialog;
import com.tellelor.game.place.MiniGameContainer;
import com.tellelor.game.place.RechargeBySCPanel;
import com.tellelor.game.place.TransferPanel;
import com.tellelor.game.place.UrlPackageRechargePanel;
import com.tellelor.game.place.WithdrawBySCPanel;
import com.tellelor.game.place.WithdrawHistoryPanel;
import com.tellelor.game.place.WithdrawToBankPanel;
import com.tellelor.game.place.WithdrawToPhonePanel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.DynamicTabbedPanel;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.Shader;
import com.tellelor.game.ui.ShaderImpl;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.game.ui.VHSkin;
import com.tellelor.util.StringEscapeUtil;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Declared abstract, so only subclasses are instantiated. Every value loaded from the server lives
 * in static fields, so code can read it without an App reference.
 */
public abstract class App extends AbstractApp {

    /**
     * These codes are saved in the "login" preferences under "type" by onLoginSuccess and read
     * back by loadingCompleted. reconnect switches on them; -1 marks no known login.
     */
    public static final int LOGIN_TYPE_ANONYMOUS = 0;
    public static final int LOGIN_TYPE_PASSWORD = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_DEVICE_ID = 3;
    public static final int LOGIN_TYPE_UNKNOWN = -1;

    /**
     * Holds one entry per line of list_black_listed_words.jsp. It is cleared before each refill,
     * so a reload replaces the list. The one-argument filterBlackListedWords reads it.
     */
    public static final LinkedList<String> blackListedWords = new LinkedList<>();

    /**
     * Holds one entry per line of list_quick_messages.jsp, cleared and refilled the same way as
     * the blacklist.
     */
    public static final LinkedList<String> quotes = new LinkedList<>();

    /**
     * Stays null until the first config load succeeds. loadAppConfig assigns it only after every
     * flag below has been copied out, and getAssetUrl checks it for null.
     */
    public static Dic appData;

    /**
     * This and the following strings are copied from config keys of matching names ("HotLine",
     * "FanPage", "FanPageDeepLink", "LinkIos", "LinkAndroid", "LinkDesktop", "Policy",
     * "BotTelegramUrl") each time loadAppConfig succeeds.
     */
    public static String hotLine;

    public static String fanPage;

    public static String fanPageDeepLink;

    public static String linkIos;

    public static String linkAndroid;

    public static String linkDesktop;

    public static String policy;

    public static String botTelegramUrl;

    /**
     * Set to false when the config has no "AllowAnonymousPlay" node. Otherwise it is parsed from
     * the node value through nvlEx, with "true" as the fallback.
     */
    public static boolean allowAnonymousPlay;

    /**
     * Follows the same rule as allowAnonymousPlay, using the "PhoneVerificationRequired" node.
     */
    public static boolean phoneVerificationRequired;

    /**
     * Starts as true before any config arrives. loadAppConfig later parses
     * "PhoneVerification.CallAvailable" with "true" as the nvlEx fallback.
     */
    public static boolean phoneVerificationCallAvailable = true;

    /**
     * Starts as true and is later parsed from "PhoneVerification.SmsAvailable" the same way.
     */
    public static boolean phoneVerificationSmsAvailable = true;

    /**
     * Becomes true in render in the frame where am.update() first returns true. This makes
     * initAsset and loadingCompleted run only once per process.
     */
    boolean loaded = false;

    /**
     * Fetched in initAsset from the preload list that listPreloadAssets extends, and disposed in
     * disposeAsset.
     */
    public TextureAtlas deckAtlas;

    public TextureAtlas effectAtlas;

    /**
     * Keyed by the place type code cast to byte. A code of 200 therefore becomes key -56, so
     * registerChatBox and broadcastMessage agree only because both apply the same cast.
     * broadcastMessage only looks up codes of 100 and above.
     */
    private final Map<Byte, ChatBox> chatBoxByChannelType = new HashMap<>();

    /**
     * LOGIN_TYPE_UNKNOWN means no login has been tried or has succeeded yet.
     */
    protected int tryingLoginType = LOGIN_TYPE_UNKNOWN;
    /**
     * Copied from tryingLoginType inside onLoginSuccess. isLoggedInAnonymous and reconnect read
     * it.
     */
    protected int successLoginType = LOGIN_TYPE_UNKNOWN;

    /**
     * Only loginByNickName writes the trying name and password. Facebook, device-id and anonymous
     * attempts leave whatever an earlier attempt stored.
     */
    protected String tryingLoginUserName;
    protected String tryingLoginPassword;
    /**
     * Promoted from the trying pair on success. reconnect resends them when the last successful
     * login used a password.
     */
    protected String successLoginUserName;
    protected String successLoginPassword;

    @Override
    public String getReleaseCode() {
        // Joins getCode() and getVersion() with a hyphen. The result is sent as appCode in the
        // config query and as the first field of the anonymous LOGIN_EX message.
        return getCode() + "-" + getVersion();
    }

    @Override
    public String getProvider() {
        // The platform string picks one of four provider codes, and any platform other than
        // "android", "desktop" or "html" gets the last one. The value goes into the config query
        // and the LOGIN_EX message.
        return "android".equals(getPlatform()) ? "PS_MON79_2708"
                : "desktop".equals(getPlatform()) ? "PC_MON79_2708"
                : "html".equals(getPlatform()) ? "HTML_MON79_2708"
                : "AS_MON79_2708";
    }

    @Override
    public void create() {
        // Artist and Shader are installed before super.create() and cleared in dispose after
        // super.dispose(), so their lifetime brackets the base lifecycle.
        Artist.setInstance(createArtist());
        Shader.setInstance(createShader());
        super.create();

        // The current player object is created after the base setup and set back to null at the
        // start of dispose.
        cPlayer = new CPlayerImpl();

        // Only starts the asynchronous request chain; create returns before any response arrives.
        loadAppData();
    }

    /**
     * Overridable factory hook; create passes its result to Shader.setInstance.
     */
    protected Shader.IShader createShader() {
        return new ShaderImpl();
    }

    /**
     * Overridable factory hook; create passes its result to Artist.setInstance.
     */
    protected Artist.IArtist createArtist() {
        return new ArtistImpl();
    }

    /**
     * Runs in order: determineActiveDomain, then quick messages, then blacklisted words, then the
     * app config. Each stage starts the next only from its success callback. A null response opens
     * the gate and ends the chain. The try block only catches exceptions thrown while starting the
     * first request, not those raised later inside response callbacks.
     */
    private void loadAppData() {
        determineActiveDomain(new Runnable() {
            @Override
            public void run() {
                try {
                    loadQuickMessages(new Callback() {
                        @Override
                        public void call() throws Exception {
                            loadBlackListedWords(new Callback() {
                                @Override
                                public void call() throws Exception {
                                    // Nothing follows the config load in this chain, so no
                                    // callback is passed.
                                    loadAppConfig(null);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void openGate() {
        // Before the assets are loaded there is no skin; loadingCompleted opens the gate then.
        if (!VisUI.isLoaded()) return;
        // The domain choice is reset every time the gate is shown, before the loading screen is
        // hidden.
        resetActiveDomain();
        UI.hideLoadingScreen(new Runnable() {
            @Override
            public void run() {
                // A fresh Gate is built and opened with the "fade" transition only inside the
                // runnable passed to hideLoadingScreen.
                new Gate(null).open("fade", null, false);
            }
        });
    }

    /**
     * A null response text is treated as a failed request: the gate is opened and the callback is
     * never called. Otherwise the text is split on newlines into quotes.
     */
    private void loadQuickMessages(final Callback callback) throws Exception {
        this.loadUrl(this.getServerHttpURL() + "/list_quick_messages.jsp", new ArgCallback<String>() {
            @Override
            public void call(String responseText) throws Exception {
                if (responseText == null) {
                    openGate();
                } else {
                    // Clearing first keeps a repeated load from appending duplicate lines.
                    quotes.clear();
                    quotes.addAll(StringUtil.toStringVector(responseText, "\n"));
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        });
    }

    /**
     * Works the same as loadQuickMessages, but fills blackListedWords. A null response stops the
     * chain before the config is fetched.
     */
    private void loadBlackListedWords(final Callback callback) throws Exception {
        this.loadUrl(this.getServerHttpURL() + "/list_black_listed_words.jsp", new ArgCallback<String>() {
            @Override
            public void call(String responseText) throws Exception {
                if (responseText == null) {
                    openGate();
                } else {
                    blackListedWords.clear();
                    blackListedWords.addAll(StringUtil.toStringVector(responseText, "\n"));
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        });
    }

    public String getAppDataUrl() {
        return this.getServerHttpURL() + "/get_app_data.jsp";
    }

    protected void loadAppConfig(final Callback callback) throws Exception {
        // Only the carrier name is URL-escaped. Platform, provider and release code are appended
        // as they are, so they are expected to contain no characters that need escaping.
        final String urlLoadConfig = getAppDataUrl() + "?cn=" + StringEscapeUtil.escapeUrl(getCarrierName())
                + "&platform=" + GU.getApp().getPlatform() + "&provider=" + GU.getApp().getProvider()
                + "&appCode=" + GU.getApp().getReleaseCode();

        this.loadUrl(urlLoadConfig, new ArgCallback<String>() {
            @Override
            public void call(String responseText) throws Exception {
                if (responseText == null) {
                    openGate();
                } else {

                    // The response is parsed into a local Dic first, so App.appData still holds
                    // the previous config while the fields below are filled.
                    Dic appData = new Dic(new StringReader(responseText));

                    App.hotLine = appData.getString("HotLine");

                    App.fanPage = appData.getString("FanPage");

                    App.fanPageDeepLink = appData.getString("FanPageDeepLink");

                    App.linkIos = appData.getString("LinkIos");

                    App.linkAndroid = appData.getString("LinkAndroid");

                    App.linkDesktop = appData.getString("LinkDesktop");

                    App.policy = appData.getString("Policy");

                    App.botTelegramUrl = appData.getString("BotTelegramUrl");

                    // A missing node means false, while a node that is present is parsed with
                    // "true" as its nvlEx fallback. The asymmetry lets an absent key turn the
                    // feature off.
                    DicNode allowAnonymousPlayNode = appData.getChild("AllowAnonymousPlay");
                    if (allowAnonymousPlayNode != null) {
                        allowAnonymousPlay = Boolean.valueOf(StringUtil.nvlEx(allowAnonymousPlayNode.getValue(), "true"));
                    } else {
                        allowAnonymousPlay = false;
                    }

                    DicNode phoneVerificationNode = appData.getChild("PhoneVerificationRequired");
                    if (phoneVerificationNode != null) {
                        phoneVerificationRequired = Boolean.valueOf(StringUtil.nvlEx(phoneVerificationNode.getValue(), "true"));
                    } else {
                        phoneVerificationRequired = false;
                    }
                    // These two flags have no missing-node branch: whatever getString returns goes
                    // through nvlEx with "true" as its fallback.
                    phoneVerificationCallAvailable = Boolean.valueOf(StringUtil.nvlEx(appData.getString("PhoneVerification.CallAvailable"), "true"));
                    phoneVerificationSmsAvailable = Boolean.valueOf(StringUtil.nvlEx(appData.getString("PhoneVerification.SmsAvailable"), "true"));
                    // Published only after every derived static has been set.
                    App.appData = appData;

                    // The URL is saved to the "setting" preferences only when it is non-empty. A
                    // missing or empty value leaves a URL saved earlier in place, and flush writes
                    // the change to storage.
                    String assetsUrl = App.appData.getString("assetsUrl");
                    if (assetsUrl != null && assetsUrl.isEmpty() == false) {
                        Preferences pref = Gdx.app.getPreferences("setting");
                        pref.putString("assetsUrl", assetsUrl);
                        pref.flush();
                    }
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        });
    }

    /**
     * Looks in three places in order: the URL saved in "setting" preferences, then the "assetsUrl"
     * key of the loaded config, then the base class default. Before this run's config arrives, a
     * URL saved on an earlier run is still returned.
     */
    @Override
    public String getAssetUrl() {
        Preferences pref = Gdx.app.getPreferences("setting");
        String assetsUrl = pref.getString("assetsUrl", null);
        if (assetsUrl != null && assetsUrl.isEmpty() == false) {
            return assetsUrl;
        }
        if (App.appData != null) {
            assetsUrl = App.appData.getString("assetsUrl");
            if (assetsUrl != null && assetsUrl.isEmpty() == false) {
                return assetsUrl;
            }
        }
        return super.getAssetUrl();
    }

    @Override
    public void dispose() {
        // cPlayer is cleared before the base dispose, and the singletons after it, which mirrors
        // the order used in create.
        cPlayer = null;
        super.dispose();

        Shader.setInstance(null);
        Artist.setInstance(null);
    }

    @Override
    public void closeWsClient() {

        // Progress bars are hidden even when no socket client exists.
        GU.hideAllProgressBar();

        // The client in ws is paused and then closed. The field keeps its reference afterwards.
        if (ws != null) {
            ws.pause();
            ws.close();
        }
    }

    @Override
    public Map<String, Class> listPreloadAssets() {
        // Adds the two atlases to the base preload map, which is where initAsset fetches them once
        // loading finishes.
        final Map<String, Class> assets = super.listPreloadAssets();
        assets.put("deck.atlas", TextureAtlas.class);
        assets.put("effect.atlas", TextureAtlas.class);
        return assets;
    }

    public void initAsset() {

        try {
            // Without the command table the app cannot continue, so it exits. Gdx.app.exit only
            // schedules the shutdown, so the rest of this method still runs in the current frame.
            commandTranslator = new CommandTranslator("CommandCode.txt");
        } catch (Exception e) {
            e.printStackTrace();
            Gdx.app.exit();
        }

        Preferences pref = Gdx.app.getPreferences("setting");
        String savedLocale = pref.getString("locale", null);
        // A saved locale is kept only when it appears in getSupportedLocales. Otherwise the first
        // supported locale is used. With only "vi" supported, a saved "en" would be replaced by
        // "vi".
        boolean localeSupported = false;
        if (savedLocale != null) {
            final String[] supportedLocales = getSupportedLocales();
            for (String locale : supportedLocales) {
                if (locale.equals(savedLocale)) {
                    localeSupported = true;
                    break;
                }
            }
        }
        if (localeSupported == false) {
            savedLocale = null;
        }

        // The false argument is passed through to changeLocale unchanged.
        changeLocale(savedLocale == null ? getSupportedLocales()[0] : savedLocale, false);

        // The skin is built from the preloaded "skin/ui.atlas" and then handed to VisUI. Once
        // VisUI.isLoaded() is true, openGate stops returning early.
        TextureAtlas atlas = am.get("skin/ui.atlas", TextureAtlas.class);
        VHSkin skin = new VHSkin(atlas);
        skin.init();
        VisUI.load(skin);

        // Chip.init receives the atlas from getAtlas() before the deck and effect atlases are
        // fetched.
        Chip.init(getAtlas());
        deckAtlas = am.get("deck.atlas", TextureAtlas.class);
        effectAtlas = am.get("effect.atlas", TextureAtlas.class);
    }

    @Override
    public void disposeAsset() {
        // Each resource is checked before it is disposed, so this method is harmless when
        // initAsset never ran or failed partway.
        if (VisUI.isLoaded() == true) {
            VisUI.dispose();
        }
        if (deckAtlas != null) {
            deckAtlas.dispose();
        }
        if (effectAtlas != null) {
            effectAtlas.dispose();
        }
        super.disposeAsset();
    }

    @Override
    public void showLoadingScreen() {
        UI.showLoadingScreen();
    }

    @Override
    public void render() {

        // Nothing is drawn until a stage exists.
        if (stage == null) {
            return;
        }

        // While loading is not finished, each frame advances am.update(). In the frame where it
        // returns true, the assets are initialised and loadingCompleted is scheduled behind
        // determineActiveDomain. Setting loaded right after scheduling keeps later frames from
        // repeating this work, even before the domain callback runs.
        if (loaded == false) {
            if (am.update()) {
                this.initAsset();

                App.this.determineActiveDomain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            App.this.loadingCompleted();
                        } catch (Exception e) {
                            // Any exception from the automatic login attempt is printed and the
                            // gate is opened instead.
                            e.printStackTrace();
                            // A failed automatic login still leaves the way in open.
                            App.this.openGate();
                        }
                    }
                });

                loaded = true;
            }

            // Progress is reported every frame while loading, including the frame in which loading
            // completes.
            UI.updateLoadingProgress(am.getProgress());
        }

        // A current screen renders itself. Otherwise the buffers are cleared and the stage is
        // acted and drawn with the frame delta.
        if (screen != null) {
            screen.render(Gdx.graphics.getDeltaTime());
        } else {
            Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT | Gdx.gl.GL_DEPTH_BUFFER_BIT);
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        }
    }

    protected void loadingCompleted() throws Exception {

        // Reads the login type that onLoginSuccess last saved, with LOGIN_TYPE_UNKNOWN when
        // nothing is stored.
        final Preferences pref = Gdx.app.getPreferences("login");
        int loginType = pref.getInteger("type", LOGIN_TYPE_UNKNOWN);

        // Every branch hands this callback to the login call, so the gate is the fallback once the
        // attempt is done.
        final Callback openGate = new Callback() {
            @Override
            public void call() throws Exception {
                ((App) GU.getApp()).openGate();
            }
        };

        if (loginType == LOGIN_TYPE_FACEBOOK) {
            // The stored type is reset and flushed before the attempt. The next start retries only
            // if onLoginSuccess writes the type again.
            pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
            pref.flush();
            GU.getApp().loginByFacebook(openGate);
        } else if (loginType == LOGIN_TYPE_DEVICE_ID) {
            pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
            pref.flush();
            GU.getApp().loginByDeviceId(openGate);
        } else if (loginType == LOGIN_TYPE_PASSWORD && pref.getBoolean("rememberMe", false) == true) {
            pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
            pref.flush();

            // The nick name and password are stored encrypted and are decrypted with
            // GU.getCrypto() just before use.
            final String nickName = GU.getCrypto().decrypt(pref.getString("nickName"));
            final String password = GU.getCrypto().decrypt(pref.getString("password"));

            GU.getApp().loginByNickName(nickName, password, openGate);

        } else {
            openGate.call();
        }
    }

    @Override
    public void openLobby(final String currentPath, final String currentPathPassword, final boolean shouldRefineProfile) {
        // The lobby is built before the loading screen is hidden, and it is opened inside the hide
        // callback.
        final Lobby lobby = new LobbyImpl(null);
        UI.hideLoadingScreen(new Runnable() {
            @Override
            public void run() {
                lobby.open("fade", new Callback() {
                    @Override
                    public void call() throws Exception {
                        onLobbyOpened(lobby, currentPath, currentPathPassword, shouldRefineProfile);
                    }
                }, false);
            }
        });
    }

    /**
     * Applies one follow-up after the lobby opens, in priority order. A non-empty path navigates
     * to that table with its password. Otherwise a pending profile refinement runs. Otherwise a
     * pending CPlayer.targetUrl is opened once and then cleared.
     */
    protected void onLobbyOpened(Lobby lobby, final String currentPath, final String currentPathPassword, boolean shouldRefineProfile) throws Exception {
        if (currentPath != null && currentPath.isEmpty() == false) {
            lobby.navigate("table", currentPath, currentPathPassword, (byte) 1);
        } else if (shouldRefineProfile) {
            new RefineProfileCallback().call();
        } else {
            if (CPlayer.targetUrl != null && CPlayer.targetUrl.isEmpty() == false) {
                this.openCustomizedURI(CPlayer.targetUrl);
                CPlayer.targetUrl = null;
            }
        }
    }

    @Override
    public void onWebSocketClosed() {
        // After the socket closes, the domain is determined again before progress bars are hidden
        // and the gate opens.
        determineActiveDomain(new Runnable() {
            @Override
            public void run() {
                GU.hideAllProgressBar();
                openGate();
            }
        });
    }

    @Override
    public void onWebSocketOpened(AbstractWebSocketClient ws) {
        super.onWebSocketOpened(ws);

        // These six commands are routed to this object's handle method. They are registered on
        // each newly opened client.
        ws.registerHandler("HL_BET.START", this);
        ws.registerHandler("HL_BET.CREATED", this);
        ws.registerHandler("HL_BET.COMMITTED", this);
        ws.registerHandler("HL_BET.DICE", this);
        ws.registerHandler("HL_BET.RESULT", this);
        ws.registerHandler("NOTIFY_JACKPOT", this);
    }

    @Override
    public void broadcastMessage(String displayName, String message, long time, int placeTypeCode) throws Exception {
        // Codes of 100 and above go to a registered chat box, if one exists; a missing box drops
        // the message. Lower codes go to the base class.
        if (placeTypeCode >= 100) {
            final ChatBox chatBox = chatBoxByChannelType.get((byte) placeTypeCode);
            if (chatBox != null) {
                chatBox.addLine(time, displayName, message, false, true);
            }
        } else {
            super.broadcastMessage(displayName, message, time, placeTypeCode);
        }
    }

    @Override
    public void handle(String command, InboundMessage in) throws Exception {

        // The base class sees every command first. This switch adds behaviour only for the six
        // commands registered in onWebSocketOpened.
        super.handle(command, in);

        switch (command) {
            case "HL_BET.START":
                // Fields must be read in wire order even when unused, such as the session id, or
                // later reads would start at the wrong offset.
                byte typeStart = in.readByte();
                byte sessionId = in.readByte();
                byte bettingTimeoutSecond = in.readByte();
                long totalBetLimit = in.readLong();
                String label = in.readAscii();
                // The short is read as milliseconds and turned into seconds, so 2500 becomes 2.5f.
                // The betting time is in whole seconds and is multiplied by 1000, so 30 becomes
                // 30000.
                float timeout = (float) in.readShort() / 1000;
                // The open dialog is looked up by class and updated only when its type matches the
                // message type. The mini-game countdown below restarts whatever the type.
                final HighLowBetDialog highLowBetDialogStart = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialogStart != null && highLowBetDialogStart.getType() == typeStart) {
                    highLowBetDialogStart.reset(totalBetLimit, label, bettingTimeoutSecond * 1000, timeout);
                }
                final MiniGameContainer container = FloatAccordion.getInstance(MiniGameContainer.class);
                if (container != null) {
                    container.restartCountdown(1000 * bettingTimeoutSecond);
                }
                break;
            case "HL_BET.CREATED":
                byte typeCreated = in.readByte();
                byte sessionIdCreated = in.readByte();
                long playerIdCreated = in.readLong();
                byte betTypeCreated = in.readByte();
                long myBetAmount = in.readLong();
                long totalBetAmountCreated = in.readLong();
                int playerCountCreated = in.readInt();
                final HighLowBetDialog highLowBetDialogCreated = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialogCreated != null && highLowBetDialogCreated.getType() == typeCreated) {
                    // The record is chosen by the bet type byte. Totals and player count always
                    // update, but the player's own amount and the success message change only when
                    // the bet's player id equals the current player's id.
                    final HighLowBetDialog.HighLowBetRecord record = highLowBetDialogCreated.getRecord(betTypeCreated);
                    record.setTotalBetAmount(totalBetAmountCreated);
                    record.setPlayerCount(playerCountCreated);
                    if (playerIdCreated == GU.getCPlayer().getId()) {
                        record.increaseMyBetAmount(myBetAmount);
                        highLowBetDialogCreated.displayMessage(GU.getString("HL_BET.BET_SUCCESS"));
                    }
                }
                break;
            case "HL_BET.COMMITTED":
                byte typeCommitted = in.readByte();
                byte sessionIdCommitted = in.readByte();
                byte nCommitted = in.readByte();

                // All n pairs are read before the dialog is checked, so the message is fully
                // consumed even when no dialog is open.
                long[] totalBetAmountCommitted = new long[nCommitted];
                long[] myBetAmountCommitted = new long[nCommitted];
                for (byte i = 0; i < nCommitted; i++) {
                    totalBetAmountCommitted[i] = in.readLong();
                    myBetAmountCommitted[i] = in.readLong();
                }
                final HighLowBetDialog highLowBetDialogCommitted = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialogCommitted != null && typeCommitted == highLowBetDialogCommitted.getType()) {
                    for (byte i = 0; i < nCommitted; i++) {
                        // The record is chosen by index in this case, not by bet type.
                        final HighLowBetDialog.HighLowBetRecord record = highLowBetDialogCommitted.getRecord(i);
                        record.setMyAmount(totalBetAmountCommitted[i], totalBetAmountCommitted[i], myBetAmountCommitted[i]);
                        if (myBetAmountCommitted[i] > 0) {
                            // The earned amount is animated from the centre of the total label. A
                            // label at x 100 with width 80 gives x = 140.
                            final float x = record.totalBetAmountLabel.getWidth() / 2 + record.totalBetAmountLabel.getX();
                            final float y = record.totalBetAmountLabel.getHeight() / 2 + record.totalBetAmountLabel.getY();
                            highLowBetDialogCommitted.animateEarned("+" + StringUtil.formatMoney(myBetAmountCommitted[i]), x, y);
                        }
                        highLowBetDialogCommitted.equalizeBetAmount();
                    }
                }
                break;
            case "HL_BET.DICE":
                byte typeDice = in.readByte();
                byte sessionIdDice = in.readByte();
                // One byte between the session id and the dice count is read and discarded.
                in.readByte();
                byte nDice = in.readByte();
                byte[] dice = new byte[nDice];
                for (byte i = 0; i < nDice; i++) {
                    dice[i] = in.readByte();
                }
                long playerIdDice = in.readLong();
                String playerNameDice = in.readAscii();
                byte sumDice = in.readByte();

                final HighLowBetDialog highLowBetDialogDice = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialogDice != null && highLowBetDialogDice.getType() == typeDice) {
                    // Only the first three dice reach the dialog, together with the roller's id,
                    // name and the sum the server sent.
                    highLowBetDialogDice.dice(playerIdDice, playerNameDice, sumDice, dice[0], dice[1], dice[2], true);
                }
                break;
            case "HL_BET.RESULT":
                byte typeResult = in.readByte();
                byte sessionIdResult = in.readByte();
                byte betTypeResult = in.readByte();
                final HighLowBetDialog highLowBetDialogResult = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (highLowBetDialogResult != null && typeResult == highLowBetDialogResult.getType()) {
                    highLowBetDialogResult.result(betTypeResult);
                }
                break;
            // Unlike the bet messages, the player id here is read as an int. The notice is passed
            // to NotifyJackpotCallback whether or not any dialog is open.
            case "NOTIFY_JACKPOT":
                String typeCodeNotifyJackpot = in.readAscii();
                byte subTypeNotifyJackpot = in.readByte();
                int playerIdNotifyJackpot = in.readInt();
                String playerNickNameNotifyJackpot = in.readString();
                long potNotifyJackpot = in.readLong();
                byte slotIdNotifyJackpot = in.readByte();
                new NotifyJackpotCallback(typeCodeNotifyJackpot, subTypeNotifyJackpot, playerIdNotifyJackpot, playerNickNameNotifyJackpot, potNotifyJackpot, slotIdNotifyJackpot).call();
                break;
        }
    }

    @Override
    public void resume() {
        super.resume();
        // After the app resumes, the mini-game container, if present, recomputes its countdown.
        final MiniGameContainer container = FloatAccordion.getInstance(MiniGameContainer.class);
        if (container != null) {
            container.updateCountdown();
        }
    }

    @Override
    public void notifyIMReceived(long playerId, String playerNickName, String message) throws Exception {
        // Messages arriving while no IM instance exists are dropped.
        if (IM.instance != null) {
            IM.instance.messageReceived(playerId, playerNickName, message);
        }
    }

    @Override
    public void openCustomizedURI(String url) throws Exception {
        if (url.startsWith("vh://")) {
            String param = url.substring("vh://".length());
            if (param.equalsIgnoreCase("activatePhone")) {
                new ActivatePhoneCallback(null).call();
            } else if (param.equalsIgnoreCase("buyAvatar")) {
                new BuyAvatarCallback().call();
            } else if (param.equalsIgnoreCase("changePassword")) {
                new ChangePasswordCallback().call();
            } else if (param.equalsIgnoreCase("feedBack")) {
                new FeedbackCallback().call();
            } else if (param.equalsIgnoreCase("showHighLowBet")) {
                // The byte selects the dialog type: 0 for the "showHighLowBet" link and 1 for
                // "showOddEvenBet".
                new ShowHighLowBetCallback((byte) 0).call();
            } else if (param.equalsIgnoreCase("showOddEvenBet")) {
                new ShowHighLowBetCallback((byte) 1).call();
            } else if (param.equalsIgnoreCase("im")) {
                new IMCallback(null).call();
            } else if (param.equalsIgnoreCase("listScratchCard")) {
                // The fixed byte 20 is passed through to ListScratchCardCallback.
                new ListScratchCardCallback(null, (byte) 20).call();
            } else if (param.equalsIgnoreCase("showMiniPoker")) {
                new ShowMiniPokerCallback().call();
            } else if (param.equalsIgnoreCase("openFbFanPage")) {
                new OpenFbFanPageCallback().call();
            } else if (param.equalsIgnoreCase("openBotTelegram")) {
                new RegisterTelegramCallback().call();
            } else if (param.equalsIgnoreCase("installAndroid")) {
                new InstallAndroidCallback().call();
            } else if (param.equalsIgnoreCase("installDesktop")) {
                new InstallDesktopCallback().call();
            } else if (param.equalsIgnoreCase("installIOS")) {
                new InstallIOSCallback().call();
            } else if (param.equalsIgnoreCase("register")) {
                new RegisterCallback().call();
            } else if (param.equalsIgnoreCase("refineProfile")) {
                new RefineProfileCallback().call();
            } else if (param.equalsIgnoreCase("resetPassword")) {
                new ResetPasswordCallback(GU.getCPlayer().getNickName()).call();
            } else if (param.equalsIgnoreCase("showHolySwordSlot")) {
                new ShowHolySwordSlotCallback().call();
            } else if (param.equalsIgnoreCase("showCPlayerProfile")) {
                new ShowCPlayerProfileCallback("PROFILE").call();
            } else if (param.equalsIgnoreCase("showProfile")) {
                new ShowProfileCallback(GU.getCPlayer().getId(), null).call();
            } else if (param.equalsIgnoreCase("showEvent")) {
                new ShowEventCallback(null, null).call();
            } else if (param.equalsIgnoreCase("showLogin")) {
                new ShowLoginCallback().call();
            } else if (param.equalsIgnoreCase("showMarket")) {
                new ShowMarketCallback(null).call();
            } else if (param.equalsIgnoreCase("showOracleSlot")) {
                new ShowOracleSlotCallback().call();
            } else if (param.equalsIgnoreCase("showAladdinSlot")) {
                new ShowAladdinSlotCallback().call();
            } else if (param.startsWith("showRecharge")) {
                // The text after the prefix, with one leading slash removed, is split on commas.
                // "showRecharge/a,b" yields channel codes a and b.
                String channelCode = param.substring("showRecharge".length());
                if (channelCode.startsWith("/")) {
                    channelCode = channelCode.substring(1);
                }
                new ShowRechargeCallback(StringUtil.toStringArray(channelCode, ",")).call();
            } else if (param.startsWith("showWithdraw")) {
                String channelCode = param.substring("showWithdraw".length());
                if (channelCode.startsWith("/")) {
                    channelCode = channelCode.substring(1);
                }
                new ShowWithdrawCallback(StringUtil.toStringArray(channelCode, ",")).call();
            } else if (param.equalsIgnoreCase("showListMerchant")) {
                // A merchant picked from the list starts a transfer with player id 0 and the
                // chosen nick name.
                new ListMerchantCallback(GU.getString("TRANSFER"), new ArgCallback<String>() {
                    @Override
                    public void call(String nickName) throws Exception {
                        new TransferCallback(0L, nickName).call();
                    }
                }).call();
            } else if (param.equalsIgnoreCase("showTopPlayer")) {
                new ShowTopPlayerCallback().call();
            } else if (param.equalsIgnoreCase("showUIExample")) {
                new ShowUIExampleCallback().call();
            } else if (param.equalsIgnoreCase("showVIP")) {
                new ShowVIPCallback().call();
            } else if (param.startsWith("showTransfer")) {
                // "showTransfer/123,name" gives id 123 and nick name "name". A non-numeric first
                // part makes Long.valueOf throw NumberFormatException.
                String destinationPlayerIdStr = param.substring("showTransfer".length());
                if (destinationPlayerIdStr.startsWith("/")) {
                    destinationPlayerIdStr = destinationPlayerIdStr.substring(1);
                }
                final String[] destinationPlayerIdNickName = StringUtil.toStringArray(destinationPlayerIdStr, ",");
                final Long destinationPlayerId = destinationPlayerIdNickName.length > 0 ? Long.valueOf(destinationPlayerIdNickName[0]) : null;
                final String nickName = destinationPlayerIdNickName.length > 1 ? destinationPlayerIdNickName[1] : null;
                new TransferCallback(destinationPlayerId, nickName).call();
            } else if (param.equalsIgnoreCase("verify")) {
                new VerifyCallback().call();
            } else if (param.equalsIgnoreCase("menu")) {
                new MenuCallback().call();
            } else if (param.startsWith("updateLocalAsset/")) {
                // The prefix match already includes the slash, so "updateLocalAsset/pack" always
                // becomes "pack".
                String assetPackage = param.substring("updateLocalAsset".length());
                if (assetPackage.startsWith("/")) {
                    assetPackage = assetPackage.substring(1);
                }
                GU.getApp().updateLocalAssets(assetPackage, null);
            } else if (param.startsWith("Lobby.")) {
                final String path = param.substring("Lobby.".length());
                if (!path.isEmpty()) {
                    // the number of dots in the path tells its level
                    final String code = path.replace(".", "");
                    final int countDots = path.length() - code.length();
                    // "Lobby.a" has no dots and opens a zone. "Lobby.a.b" opens a room.
                    // "Lobby.a.b.c" or anything deeper opens a table.
                    final String level = countDots == 0 ? "zone"
                            : countDots == 1 ? "room" : "table";
                    // A lobby link navigates with an empty password and the byte 0, while
                    // onLobbyOpened uses 1.
                    GU.currentPlace.findLobby().navigate(level, path, "", (byte) 0);
                }

            }
        } else {
            GU.openWebView(url);
        }
    }

    @Override
    public AppDialog alert(final String content, final int type) {
        AppDialog dialog;
        // Type 18 returns a login dialog built directly here. Every other type gets a generic
        // alert whose buttons depend on the type.
        if (type == 18) {
            dialog = new LoginDialog(true);
        } else {
            dialog = new AppDialog(GU.getString("ALERT"), true) {
                @Override
                protected void createUI(Table table) {

                    // User-supplied text is passed through stripUserContent before it is shown.
                    String displayedContent = StringUtil.stripUserContent(content);

                    if (type == 17) {
                        // Type 17 offers a recharge with no preselected channel.
                        addButton("RECHARGE", 1, new ShowRechargeCallback(null));
                        addButton("CANCEL", 0, null);

                    } else if (type == 51) {
                        addButton("YES", 1, new Callback() {
                            @Override
                            public void call() {
                                if (GU.currentPlace != null) {
                                    GU.currentPlace.reload();
                                }
                            }
                        });
                        addButton("NO", 0, null);
                        // For type 51 the message is inserted into the OUT_OF_SYNC_ALERT template
                        // at "$content$", and YES reloads the current place, if there is one.
                        displayedContent = StringUtil.replaceAll(GU.getString("OUT_OF_SYNC_ALERT"), "$content$",
                                displayedContent);

                    } else if (type == 18) {
                        addButton("LOGIN", 1, new ShowLoginCallback());
                        addButton("CANCEL", 0, null);

                    } else {
                        addButton("OK", 1, null);
                    }

                    Artist.addDialogMessage(table, displayedContent, "default");
                }
            };
        }
        GU.showDialog(dialog);
        return dialog;
    }

    @Override
    public AppDialog confirm(final String content, final String okText, final String cancelText,
                             final Callback okCallback) {

        // The dialog is shown before it is returned. The cancel button runs no callback.
        final AppDialog dialog = new AppDialog(GU.getString("CONFIRM"), true) {
            @Override
            protected void createUI(Table table) {
                addButton(okText, 1, okCallback);
                addButton(cancelText, 0, null);
                Artist.addDialogMessage(table, StringUtil.stripUserContent(content), "default");
            }
        };

        GU.showDialog(dialog);
        return dialog;
    }

    @Override
    public void prompt(final String message, final String defaultValue,
                       final boolean passwordMode, final ArgCallback<String> callback) {
        GU.showDialog(new AppDialog(message, true) {

            // The field is created with the default text when the anonymous dialog is constructed,
            // before createUI adds it to the table.
            private VisTextField field = new VisTextField(defaultValue);

            @Override
            protected void setStage(Stage stage) {
                super.setStage(stage);
                // The focus request is posted with postRunnable, so it runs after the current call
                // returns rather than inside setStage.
                if (stage != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            field.focusField();
                        }
                    });
                }
            }

            @Override
            protected void createUI(Table content) {

                if (passwordMode) {
                    field.setPasswordCharacter('*');
                    field.setPasswordMode(true);
                }

                // The field is laid out at a fixed 400 by 65 with 8 padding.
                content.add(field).size(400.0f, 65.0f).pad(8.0f);

                addButton("OK", 1, new Callback() {
                    @Override
                    public void call() throws Exception {
                        // The entered text is trimmed before the callback sees it. Cancel closes
                        // the dialog without calling it.
                        callback.call(field.getText().trim());
                    }
                });

                addButton("CANCEL", 0, null);
            }
        });
    }

    public void unregisterChatBox(byte placeTypeCode) {
        // A place removes its chat box here with the same byte code it registered. After that,
        // broadcasts for that code are dropped.
        chatBoxByChannelType.remove(placeTypeCode);
    }

    public void registerChatBox(byte placeTypeCode, ChatBox chatBox) {
        chatBoxByChannelType.put(placeTypeCode, chatBox);
    }

    public int getSuccessLoginType() {
        return this.successLoginType;
    }

    @Override
    public void onLoginSuccess(InboundMessage in) throws Exception {

        // The base class handles the message before the attempt is promoted to the success fields.
        super.onLoginSuccess(in);

        this.successLoginType = this.tryingLoginType;
        this.successLoginUserName = this.tryingLoginUserName;
        this.successLoginPassword = this.tryingLoginPassword;

        String typeString = null;

        final Preferences pref = Gdx.app.getPreferences("login");
        // The type is saved even for anonymous logins, so loadingCompleted finds it on the next
        // start.
        pref.putInteger("type", successLoginType);
        pref.flush();

        // isLoggedInAnonymous reads the success type that was just set, so the analytics event is
        // only logged for non-anonymous logins.
        if (this.isLoggedInAnonymous() == false) {
            final Map<String, String> params = new HashMap<>();
            switch (successLoginType) {
                case LOGIN_TYPE_ANONYMOUS:
                    typeString = "anonymous";
                    break;
                case LOGIN_TYPE_PASSWORD:
                    typeString = "password";
                    break;
                case LOGIN_TYPE_FACEBOOK:
                    typeString = "facebook";
                    break;
                case LOGIN_TYPE_DEVICE_ID:
                    typeString = "deviceId";
                    break;
                case LOGIN_TYPE_UNKNOWN:
                    typeString = "unknown";
                    break;
            }
            if (typeString != null) {
                params.put("type", typeString);
            }
            // The event is logged as "loginSuccess" with value 1.0 and a "type" parameter naming
            // the login method.
            this.logAppEvent("loginSuccess", 1.0, params, null);
        }
    }

    @Override
    public void loginByNickName(String nickName, String password, Callback handler) throws Exception {
        // The attempt is recorded before the base login call, so a success that arrives during or
        // after that call is credited to this method.
        this.tryingLoginType = LOGIN_TYPE_PASSWORD;
        this.tryingLoginUserName = nickName;
        this.tryingLoginPassword = password;

        super.loginByNickName(nickName, password, handler);
    }

    @Override
    public void loginByFacebook(Callback handler) {
        // No credentials are stored for this method; the trying name and password keep their
        // earlier values.
        this.tryingLoginType = LOGIN_TYPE_FACEBOOK;
        super.loginByFacebook(handler);
    }

    @Override
    public void loginByDeviceId(final Callback handler) throws Exception {
        this.tryingLoginType = LOGIN_TYPE_DEVICE_ID;
        super.loginByDeviceId(handler);
    }

    public void loginAnonymous() throws Exception {
        // Any existing client is closed before a new one is created. The first callback stores the
        // new client in ws, and the second sends the login request.
        this.tryingLoginType = LOGIN_TYPE_ANONYMOUS;

        this.closeWsClient();
        this.createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient ws) throws Exception {
                App.this.ws = ws;
            }
        }, new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient ws) throws Exception {

                // LOGIN_EX fields go out in a fixed order: release code, locale, the byte -1,
                // provider, device id (an empty string when imei is null), build number and
                // carrier name.
                OutboundMessage out = new OutboundMessage("LOGIN_EX");
                out.writeAscii(getReleaseCode());
                out.writeAscii(locale);
                out.writeByte((byte) -1);
                out.writeAscii(getProvider());
                out.writeAscii(imei == null ? "" : imei);
                out.writeAscii(buildNumber);
                out.writeAscii(getCarrierName());

                ws.send(out, new ResponseHandler() {
                    @Override
                    public boolean handle(InboundMessage in, boolean success, String errMsg) throws Exception {
                        // On failure the client is closed, the gate opens, and false is returned.
                        // On success onLoginSuccess promotes the attempt.
                        if (success == false) {
                            closeWsClient();
                            openGate();
                            return false;
                        }

                        onLoginSuccess(in);
                        return true;
                    }
                }, false, true);
            }
        });
    }

    public boolean isLoggedInAnonymous() {
        return this.successLoginType == LOGIN_TYPE_ANONYMOUS;
    }

    public void reconnect() throws Exception {
        // Replays the last successful login method with no completion handler. When no login has
        // succeeded yet, it falls back to an anonymous login.
        switch (successLoginType) {
            case LOGIN_TYPE_ANONYMOUS:
                loginAnonymous();
                break;
            case LOGIN_TYPE_DEVICE_ID:
                loginByDeviceId(null);
                break;
            case LOGIN_TYPE_FACEBOOK:
                loginByFacebook(null);
                break;
            case LOGIN_TYPE_PASSWORD:
                loginByNickName(successLoginUserName, successLoginPassword, null);
                break;
            default:
                loginAnonymous();
                break;
        }
    }

    public static void retrieveGameGuide(String placeCode, final ArgCallback<String> callback) throws Exception {
        // The place code is sent as ASCII. The guide text in the reply is read as a string and
        // passed to the callback.
        OutboundMessage out = new OutboundMessage("GET_GAME_GUIDE");
        out.writeAscii(placeCode);
        GU.send(out, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                callback.call(in.readString());
            }
        }, true, true);
    }

    @Override
    public PhoneVerifier getPhoneVerifier() {
        // A new verifier is returned on every call.
        return new SMSPhoneVerifier();
    }

    @Override
    public Actor showAnimation(String file, final Callback callback) {
        return showAnimation(file, null, callback);
    }

    @Override
    public Actor showAnimation(String file, Float duration, final Callback callback) {

        if (Gdx.files.internal("anim/" + file + ".json").exists() == false) {
            return null;
        }

        final TextureAtlas atlas = new TextureAtlas("anim/" + file + ".atlas");
        final SpineActor actor = GU.createSpineActor(atlas, "anim/" + file + ".json");
        actor.setTouchable(Touchable.disabled);

        // The skeleton's first animation is played once on track 0, without looping.
        final AnimationState.TrackEntry entry = actor.getAnimationState().setAnimation(0,
                actor.getSkeleton().getData().getAnimations().get(0), false);

        if (duration != null) {
            // Time scale is natural length over the wanted duration. A 2 s animation asked to last
            // 0.5 s plays at scale 4.
            entry.setTimeScale(entry.getAnimation().getDuration() / duration);
        }

        actor.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        entry.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                // On completion the actor removes itself before the callback runs. Exceptions from
                // the callback go to GU.handleException.
                actor.remove();
                atlas.dispose();
                if (callback != null) {
                    try {
                        callback.call();
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
                }
            }
        });
        GU.getStage().addActor(actor);
        return actor;
    }

    @Override
    public Actor showAnimation(String file, Callback callback, TextureAtlas atlas) {
        return showAnimation(file, null, callback, atlas);
    }

    @Override
    public Actor showAnimation(String file, Float duration, Callback callback, TextureAtlas atlas) {
        // Unlike the atlas-loading variant, this one uses the caller's atlas. A null actor is
        // simply returned without touching the stage.
        final Actor actor = createAnimation(file, duration, callback, atlas);
        if (actor != null) {
            GU.getStage().addActor(actor);
        }
        return actor;
    }

    @Override
    public Actor createAnimation(String file, Float duration, final Callback callback, TextureAtlas atlas) {

        // Same rules as showAnimation, except that the caller keeps ownership of the atlas and the
        // actor is not added to any stage.
        if (Gdx.files.internal("anim/" + file + ".json").exists() == false) {
            return null;
        }

        final SpineActor actor = GU.createSpineActor(atlas, "anim/" + file + ".json");
        actor.setTouchable(Touchable.disabled);

        final AnimationState.TrackEntry entry = actor.getAnimationState().setAnimation(0,
                actor.getSkeleton().getData().getAnimations().get(0), false);

        if (duration != null) {
            entry.setTimeScale(entry.getAnimation().getDuration() / duration);
        }

        actor.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        entry.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                // Only the actor is removed on completion; the atlas stays in use.
                actor.remove();
                if (callback != null) {
                    try {
                        callback.call();
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
                }
            }
        });
        return actor;
    }

    @Override
    public Actor createDynamicPanel(DicNode def, String[] slotIds, int slotIndex) throws Exception {
        // The panel is chosen by the definition's "Type" value. A null definition or an unlisted
        // type yields an empty Actor.
        if (def != null) {
            switch (def.getString("Type")) {
                case "Tabbed":
                    return new DynamicTabbedPanel(def, slotIds, slotIndex);
                case "Transfer":
                    final TransferPanel transferPanel = new TransferPanel();
                    // The recipient is taken from slotIds only when the index is inside the array.
                    // Otherwise the transfer panel opens with no recipient.
                    final String nickName = slotIds != null && slotIndex < slotIds.length ? slotIds[slotIndex] : null;
                    if (nickName != null) {
                        transferPanel.setRecipient(nickName);
                    }
                    return transferPanel;
                case "WithdrawBySC":
                    return new WithdrawBySCPanel();
                case "WithdrawToPhone":
                    return new WithdrawToPhonePanel(def.getString("ChannelCode"));
                case "WithdrawToBank":
                    return new WithdrawToBankPanel(def.getString("ChannelCode"));
                case "WithdrawHistory":
                    String type = def.getString("Currency");
                    // A currency of "STAR", in any case, selects history type 1. Every other value
                    // selects type 0.
                    final int defaultType = type.equalsIgnoreCase("STAR") ? 1 : 0;
                    return new WithdrawHistoryPanel(defaultType);
                case "RechargeBySC":
                    return new RechargeBySCPanel();
                case "GiftCodeRecharge":
                    return new GiftCodeRechargePanel();
                case "RechargeByUrl":
                    return new UrlPackageRechargePanel(def.getString("ChannelCode"));
            }
        }
        return new Actor();
    }

    public static String filterBlackListedWords(String input) {
        // Filters against the list loaded from the server.
        return filterBlackListedWords(input, blackListedWords);
    }

    // masks each listed word with '*' unless it is part of a longer word (a-z letter before or after it)
    public static String filterBlackListedWords(String input, final LinkedList<String> words) {

        // Each word is applied in list order to the output of the previous one, and null or empty
        // words are skipped. The mask has one asterisk per character of the lowercased word.
        for (String word : words) {
            if (word == null || word.isEmpty()) {
                continue;
            }

            String lcWord = word.toLowerCase();
            StringBuilder replacement = new StringBuilder();
            for (int i = 0; i < lcWord.length(); i++) {
                replacement.append("*");
            }
            String replace = replacement.toString();

            // Matching is done on lowercased copies, while the copied text comes from the original
            // input, so kept parts keep their case. With word "bad", "Bad badge bad!" becomes "***
            // badge ***!".
            String lcInput = input.toLowerCase();
            StringBuilder result = new StringBuilder();
            int indexOf = 0, prevIndexOf = 0;
            for (;;) {
                // This check ends the scan once the position reaches the end of the input. An
                // empty input breaks at once and is returned unchanged.
                if (indexOf < 0 || indexOf >= lcInput.length()) {
                    break;
                }

                indexOf = lcInput.indexOf(lcWord, prevIndexOf);
                if (indexOf < 0) {
                    break;
                }

                // The unmatched text between the previous match and this one is copied as it is.
                result.append(input, prevIndexOf, indexOf);
                boolean skip = false;
                prevIndexOf = indexOf + lcWord.length();

                // Only the letters a to z count as word characters. "bad1" still becomes "***1",
                // while "xbad" is kept.
                if (indexOf > 0) {
                    final char charBefore = lcInput.charAt(indexOf - 1);
                    if (charBefore >= 'a' && charBefore <= 'z') {
                        skip = true;
                    }
                }

                if (skip == false) {
                    if (prevIndexOf < lcInput.length()) {
                        final char charAfter = lcInput.charAt(prevIndexOf);
                        if (charAfter >= 'a' && charAfter <= 'z') {
                            skip = true;
                        }
                    }
                }

                if (skip == false) {
                    result.append(replace);
                } else {
                    result.append(input, indexOf, prevIndexOf);
                }

                // The scan resumes after the match, so matches never overlap.
                indexOf = prevIndexOf;
            }

            // The rest of the input after the last match is appended before the next word is
            // applied.
            result.append(input.substring(prevIndexOf));
            input = result.toString();
        }
        return input;
    }

    @Override
    public int getAllowedOrientation() {
        return 2;
    }

    @Override
    public String getCode() {
        return "mon.net";
    }

    @Override
    public int getMaxH() {
        return 960;
    }

    @Override
    public int getMaxW() {
        return 1920;
    }

    @Override
    public int getMinH() {
        return 800;
    }

    @Override
    public int getMinW() {
        return 1200;
    }

    @Override
    public String[] getServerDomainCandidates() {
        return new String[]{
            "client2020.host1.example",
            "client2020.host2.example",
            "client2020.host3.example",
            "client2020.host4.example"
        };
    }

    @Override
    public String[] getSupportedLocales() {
        // With only "vi" listed, initAsset always ends with the locale set to "vi".
        return new String[]{"vi"};
    }

    @Override
    public String getVersion() {
        // Combined with getCode() to form the release code sent to the server.
        return "5.0.1";
    }

    @Override
    public boolean isInDevMode() {
        return false;
    }

}
