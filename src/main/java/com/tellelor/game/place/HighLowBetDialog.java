/*
 * Runs one dice-betting table with two slots, either high/low or odd/even: a countdown, a dice
 * cup, recent results, chat and a popup keypad for entering a bet. The constructor builds every
 * widget and then calls reloadData, whose GET_DATA response fills both slot records, the history
 * strip, the current dice, the win rate and the phase. layoutUI then places the widgets around a
 * centre at the middle of the background. After that, reset, dice and result move the table
 * through a round. The bet buttons open a BetInputDialog, whose commit sends a BET request. At
 * most one BetInputDialog exists at a time, and setStage(null) releases the chat, the dice and the
 * background texture.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.App;
import com.tellelor.game.DataReloadable;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowHighLowEventCallback;
import com.tellelor.game.callback.ShowHighLowHelpCallback;
import com.tellelor.game.callback.ShowHighLowRemoteDataCallback;
import com.tellelor.game.callback.ShowHighLowSessionDetailCallback;
import com.tellelor.game.callback.ShowHighLowStatsCallback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.core.DigitalCountdown;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.DiceActor;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * Every child goes in through addToRoot, so touchability is decided in one place. getCode,
 * getCurrency and getType supply every resource name, message name and request byte, so changing
 * them changes all three together.
 */
public class HighLowBetDialog extends NakedDialog implements DataReloadable {

    /**
     * determineResult treats TYPE_HIGH_LOW as a threshold on the sum, and any other type as a
     * parity test.
     */
    public static final byte TYPE_HIGH_LOW = 0;
    public static final byte TYPE_ODD_EVEN = 1;

    /**
     * These are compared with == against the phase byte from the GET_DATA response and are never
     * used as bit masks, even though PHASE_DICE numerically equals BET | COMMIT.
     */
    public static final byte PHASE_BET = 0x01;
    public static final byte PHASE_COMMIT = 0x02;
    public static final byte PHASE_RESULT = 0x04;
    public static final byte PHASE_DICE = 0x03;

    /**
     * Slot values double as indexes into records. EVEN and ODD reuse the same two values, so an
     * odd/even table uses the same slots and artwork indexes as a high/low table.
     */
    public static final byte HIGH = 0;
    public static final byte LOW = 1;
    public static final byte EVEN = HIGH;
    public static final byte ODD = LOW;

    /**
     * Index 0 is drawn on the left at x -192 and index 1 on the right at +192; the index is also
     * the decision byte sent with a bet.
     */
    private final HighLowBetRecord[] records = new HighLowBetRecord[2];
    private final HorizontalGroup diceHistoryPanel = new HorizontalGroup();
    /**
     * Holds the newest history entry, which pulses forever until addDiceHistory stops it when the
     * next entry arrives.
     */
    private Group lastDiceHistoryActor;

    /**
     * Disposed in setStage when the dialog leaves the stage; its viewport is refreshed after
     * layout and after every drag.
     */
    private final DiceActor diceActor = new DiceActor(3);
    /**
     * The overridden act stops the endless rotation from advancing while the big countdown is
     * hidden, so the light only spins during betting. bigCountdown is assigned later in the
     * constructor, but act is only called by the stage after construction has finished.
     */
    private final VisImage cdLight = new VisImage(getCode() + "_cd_light") {
        @Override
        public void act(float delta) {
            if (bigCountdown.isVisible()) {
                super.act(delta);
            }
        }
    };

    public ChatBox chatBox;

    /**
     * Payout rate minus one. reloadData scales a short by 1000 (950 becomes 0.95), reset takes it
     * as given, and dice() pays committed × (winRate + 1).
     */
    private float winRate;

    /**
     * Replaced by each GET_DATA response; checked before the keypad opens and again when an amount
     * is committed.
     */
    private int minimumBetAmount = 1;
    private byte type;

    /**
     * Only one keypad exists at a time. Every path that opens a keypad or ends betting removes the
     * old one and sets this to null.
     */
    private BetInputDialog betInputDialog;

    /**
     * While a banner is showing, displayMessage drops new messages instead of queuing them; the
     * banner's action sequence brings this back to 0.
     */
    private int messageCount = 0;
    private final VisLabel transIdLabel;
    /**
     * Goes into request bytes and MONEY_UNIT string keys; the chip icon is chosen separately
     * through getCurrency().
     */
    private int currency;
    /**
     * Owned by this dialog: loaded in the constructor and disposed once in setStage(null), which
     * sets it to null so the dispose does not repeat.
     */
    private Texture bgTexture;
    private VisImage bg;
    private final VisImageButton openManuallyButton;
    private SpineActor holyPredictionActor;
    private VisImage lidImage;
    private Button btnStats;
    private Button closeButton;
    private final DigitalCountdown smallCountdown;
    private final VisLabel pointLabel;
    private VisImageButton chatBoxSwitch;
    private Button[] functionalButtons;
    private final DigitalCountdown bigCountdown;

    /**
     * Builds and styles the widgets but does not position them, except for a few sizes; layoutUI
     * does the placement. The call to reloadData at the end asks for the current round's state.
     */
    public HighLowBetDialog(Byte type) {
        // Label style for the round code shown as "#code" near the top right.
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("b-small");
        labelStyle.fontColor = new Color(0x543404ff);
        labelStyle.background = GU.getDrawable("trans_id_bg");
        transIdLabel = new VisLabel("", labelStyle);
        transIdLabel.setSize(155, 70);
        currency = 0;
        bgTexture = App.loadInternalTexture("bg_" + getCode());

        /*
            bg layout
         */
        bg = new VisImage(
                bgTexture
        );
        // The background is the drag handle for the whole dialog. The first runnable brings the
        // dialog to front, and the second refreshes the dice viewport, which follows the dialog's
        // place on screen.
        GU.applyDragHandler(
                bg,
                this,
                new Runnable() {
                    @Override
                    public void run() {
                        toFront();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        diceActor.updateLocalViewPort();
                    }
                }
        );

        // The manual-open choice lives in the "HighLow" preferences and defaults to false, so the
        // lid stays off until the player turns it on.
        boolean checked = getPreferences().getBoolean("openManually", false);
        VisImageButton.VisImageButtonStyle style = createSwitchButtonStyle(
                "btn_circle_yellow",
                "btn_open_manually",
                "btn_open_manually_pr");
        openManuallyButton = new VisImageButton(style);
        openManuallyButton.setChecked(checked);
        // Each click writes the new checked state and flushes it, so the choice survives a
        // restart.
        GU.addClickCallback(openManuallyButton, new Callback() {
            @Override
            public void call() {
                Preferences pref = getPreferences();
                pref.putBoolean("openManually", openManuallyButton.isChecked());
                pref.flush();
            }
        });

    /*
        animation layout
     */
        labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("b-small");
        labelStyle.fontColor = new Color(0xf4f4f4ff);
        // Loops the skeleton's first animation on track 0; clicking it opens the event view.
        holyPredictionActor = GU.createSpineActor(GU.getAtlas(), "anim/txt_taixiu.json");
        holyPredictionActor.getAnimationState().setAnimation(
                0,
                holyPredictionActor.getSkeleton().getData().getAnimations().get(0),
                true
        );
        GU.addClickCallback(
                holyPredictionActor,
                new ShowHighLowEventCallback(this)
        );
        // trans id display
        transIdLabel.setAlignment(Align.center);

        /*
            lid and side buttons
         */
        lidImage = new VisImage(getCode() + "_lid");
        // Hidden until a manual-open reveal. It is passed as its own drag target, so dragging
        // moves only the lid off the dice.
        lidImage.setVisible(false);
        GU.applyDragHandler(
                lidImage,
                lidImage,
                null,
                null
        );
        // Added to the root here and again in layoutUI, where it gets its position.
        this.btnStats = UI.createImageButton(
                getCode() + "_stats",
                "btn_circle_yellow",
                new ShowHighLowStatsCallback(this)
        );
        addToRoot(this.btnStats, true);
        // Only hides the dialog; the teardown happens in setStage when the dialog leaves the
        // stage.
        this.closeButton = UI.createCirclePurpleButton(
                "ic_close",
                new Callback() {
                    @Override
                    public void call() {
                        hide();
                    }
                }
        );
        /*
            count down layout
         */
        VisImage image = new VisImage(getCode() + "_bg_point");
        // Sized to the point background so centred text fills the same area as the image.
        VisLabel small = new VisLabel("", "b-medium");
        small.setSize(image.getWidth(), image.getHeight());
        small.setAlignment(Align.center);
        // Shows seconds only. pointLabel is added to the same group, so one spot shows either the
        // countdown or the dice sum, and code toggles between them through label visibility.
        this.smallCountdown = new DigitalCountdown(0, image, small);
        this.pointLabel = new VisLabel("", "b-medium");
        this.pointLabel.setAlignment(Align.center);
        this.pointLabel.setPosition(0, 0, Align.center);
        // dice point label
        smallCountdown.addActor(pointLabel);
        this.smallCountdown.setShowMinute(false);
        // dice point visibility
        this.pointLabel.setVisible(false);
        // chat box switch
        VisImageButton.VisImageButtonStyle
                chatBoxSwitchStyle = createSwitchButtonStyle(
                "btn_circle_yellow",
                getCode() + "_chat",
                getCode() + "_chat_disabled");
        // Clicking toggles the checked state, and updateChatBoxVisibility rebuilds the chat to
        // match it.
        this.chatBoxSwitch = new VisImageButton(chatBoxSwitchStyle);
        GU.addClickCallback(
                this.chatBoxSwitch,
                new Callback() {
                    @Override
                    public void call() {
                        updateChatBoxVisibility();
                    }
                }
        );
        // rotation
        this.chatBoxSwitch.setOrigin(Align.center);


        /*
            functional buttons layout
         */
        functionalButtons = new Button[3];
        // The three buttons are positioned by index from the xs and ys arrays in layoutUI, so the
        // array order matters.
        functionalButtons[0] = UI.createImageButton(
                getCode() + "_help",
                "btn_circle_yellow",
                new ShowHighLowHelpCallback(this));

        functionalButtons[1] = UI.createImageButton(
                getCode() + "_history",
                "btn_circle_yellow",
                new ShowHighLowRemoteDataCallback(this, "LIST_HISTORY"));

        functionalButtons[2] = UI.createImageButton(
                getCode() + "_rank",
                "btn_circle_yellow",
                new ShowHighLowRemoteDataCallback(this, "LIST_RANK"));

        // bigCountdown count
        VisLabel big = new VisLabel("", "n-b-x-large-yellow");
        // Text for the big countdown; its colour is managed by the override below.
        big.setAlignment(Align.center);
        // countdown light animation
        this.cdLight.setOrigin(Align.center);
        // One full turn every 4 seconds, forever; the override of act freezes it while the
        // countdown is hidden.
        this.cdLight.addAction(Actions.forever(Actions.rotateBy(-360, 4)));

        // living records whether the last tick was above 5 seconds, so the red colour, the
        // EQUALIZING message and closing the keypad happen once per crossing, not on every tick.
        // For a countdown from 7: ticks 7 and 6 are yellow, tick 5 turns red, shows the message
        // and closes the keypad, and ticks 4 to 0 change nothing. living starts false, so the
        // first tick above 5 after a red phase or at startup is drawn white and later ones yellow.
        // A restart that begins at 5 or less never turns red.
        bigCountdown = new DigitalCountdown(0, null, big) {
            private boolean living;

            protected void setRemainSeconds(long remainSeconds) {
                if (remainSeconds <= 5L) {
                    if (living) {
                        living = false;
                        label.getColor().set(1F, 0F, 0F, 1F);
                        displayMessage(GU.getString("HL_BET.EQUALIZING"));
                        if (betInputDialog != null) {
                            betInputDialog.remove();
                            betInputDialog = null;
                        }
                    }
                } else {
                    label.getColor().set(new Color(0xe6d93aff));
                    if (!living) {
                        living = true;
                        label.getColor().set(1F, 1F, 1F, 1F);
                    }
                }
                super.setRemainSeconds(remainSeconds);
            }
        };
        // Stays hidden until a BET phase arrives through reloadData or reset.
        bigCountdown.setShowMinute(true);
        bigCountdown.setVisible(false);

        /*
            bet slots layout
         */
        for (byte i = 0; i < records.length; i++) {
            // Copied into a final local so the click callback can send it.
            final byte decision = i;
            final HighLowBetRecord record = new HighLowBetRecord(
                    getType(),
                    i,
                    GU.getDrawable("win_background")
            );
            this.records[i] = record;
            record.playerCountLabel.setAlignment(Align.center);
            record.totalBetAmountLabel.setAlignment(Align.center);
            record.myBetAmountLabel.setAlignment(Align.center);
            record.totalBetAmountLabel.setSize(128.0F, 24.0F);
            record.myBetAmountLabel.setSize(128.0F, 24.0F);
            // Checks run in order: anonymous users are sent to login, then the betting window must
            // be open with more than 5 seconds left, matching the countdown's cut-off. Next the
            // balance must cover the minimum, and no other slot may already hold a bet. Only then
            // does the keypad open.
            GU.addClickCallback(record.betButton, new Callback() {
                public void call() throws Exception {
                    if (((App) GU.getApp()).isLoggedInAnonymous()) {
                        new ShowLoginCallback().call();
                        return;
                    }
                    // The click has just toggled the button, so it is unchecked here; promptAmount
                    // checks it again only if the keypad actually opens.
                    record.betButton.setChecked(false);
                    if (bigCountdown.isVisible()
                            && (bigCountdown.getRemainSeconds() > 5L)) {
                        // Compares the balance from getChipAvailableBalance() with the minimum
                        // only; the keypad later caps the amount at that balance.
                        if (GU.getCPlayer().getChipAvailableBalance() < minimumBetAmount) {
                            displayMessage(StringUtil.replaceAll(GU.getString("BET_INPUT.BALANCE_NOT_ENOUGH"), "$currency$",
                                    GU.getString("MONEY_UNIT." + currency)));
                        } else {
                            // Only one slot per round: if slot 0 holds myBetAmount 500 and the
                            // player taps slot 1, the bet is refused with MULTI_SLOT_BET_DENIED.
                            for (byte i = 0; i < records.length; i++) {
                                if (records[i].myBetAmount > 0 && decision != i) {
                                    displayMessage(GU.getString("BET_INPUT.MULTI_SLOT_BET_DENIED"));
                                    return;
                                }
                            }
                            promptAmount(record, decision);
                        }
                    } else {
                        displayMessage(getString("BET_TIME_PASSED"));
                    }
                }
            });
        }
        // Asks for the round state, including the minimum bet and the win rate, as soon as the
        // widgets exist.
        reloadData();
    }

    /**
     * imageChecked replaces imageUp while the button is checked, so the icon shows the toggle
     * state.
     */
    private VisImageButton.VisImageButtonStyle createSwitchButtonStyle(
            String upDrawableName,
            String imageUpDrawableName,
            String imageCheckedDrawableName) {
        VisImageButton.VisImageButtonStyle style =
                new VisImageButton.VisImageButtonStyle();
        style.up = GU.getDrawable(upDrawableName);
        style.imageUp = GU.getDrawable(imageUpDrawableName);
        style.imageChecked = GU.getDrawable(imageCheckedDrawableName);
        return style;
    }

    /**
     * Prefix for request names and string keys, e.g. "HL_BET.GET_DATA" and "HL_BET.BET".
     */
    public String getUpperCaseCode() {
        return getCode().toUpperCase();
    }

    /**
     * Stores the manual-open switch.
     */
    private Preferences getPreferences() {
        return Gdx.app.getPreferences("HighLow");
    }

    /**
     * Looks up a string under this table's prefix, e.g. "BET_TIME_PASSED" becomes
     * "HL_BET.BET_TIME_PASSED".
     */
    private String getString(String s) {
        return GU.getString(getUpperCaseCode() + "." + s);
    }

    /**
     * Lowers the larger displayed total to the smaller one: totals of 300 and 500 both become 300.
     * With equal totals the else branch writes the same value back. Only totalBetAmount and its
     * label change; the player's own amounts stay untouched.
     */
    public void equalizeBetAmount() {
        if (records[0] != null && records[1] != null) {
            if (records[0].totalBetAmount < records[1].totalBetAmount) {
                records[1].setTotalBetAmount(records[0].totalBetAmount);
            } else {
                records[0].setTotalBetAmount(records[1].totalBetAmount);
            }
        }
    }

    /**
     * Runs on both add and remove; only removal (stage == null) tears down the keypad, the chat
     * channel, the dice and the texture.
     */
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            if (betInputDialog != null) {
                betInputDialog.remove();
                betInputDialog = null;
            }
            if (chatBox != null) {
                chatBox.remove();
                chatBox.closeChannel();
                chatBox = null;
            }
            diceActor.dispose();
            if (bgTexture != null) {
                bgTexture.dispose();
                bgTexture = null;
            }
        }
    }

    /**
     * All positions are in the dialog's local space, with the background centred on (0, 0). Labels
     * and decorations are added as non-touchable so clicks reach the buttons beneath them.
     */
    @Override
    protected void layoutUI(boolean initial) {
        // bg
        bg.setPosition(0f, 0f, Align.center);
        addToRoot(bg, true);
        // holyPredictionActor
        addToRoot(this.holyPredictionActor, true);
        // Anchors the animation's bottom 140 units below the top edge of the background.
        this.holyPredictionActor.setPosition(
                0, bg.getY() + bg.getHeight() - 140,
                Align.bottom);
        diceHistoryPanel.space(40F);
        diceHistoryPanel.setSize(637F, 59);
        diceHistoryPanel.setPosition(40f, -228f, Align.center);
        addToRoot(diceHistoryPanel, true);

        openManuallyButton.setPosition(
                bg.getX() + bg.getWidth() + 20,
                -68f, Align.center);
        addToRoot(openManuallyButton, true);

        // xs and ys are indexed in step with functionalButtons and must have the same length.
        float[] ys = new float[]{72f, 22f, -60f};
        float[] xs = new float[]{-292f, -380f, -400f};
        for (int i = 0; i < functionalButtons.length; i++) {
            functionalButtons[i].setPosition(xs[i], ys[i]);
            addToRoot(functionalButtons[i], true);
        }
        {
            // Stats button at the lower left.
            btnStats.setPosition(-400f, -250f);
            addToRoot(btnStats, true);
        }
        {
            // Placed relative to the background's half-size, near its upper right.
            closeButton.setPosition(bg.getWidth() / 2f - 20f, bg.getHeight() / 2f - 200f + 32f, Align.center);
            addToRoot(closeButton, true);
        }
        chatBoxSwitch.setPosition(
                bg.getX() + bg.getWidth() - 20f,
                -168f,
                Align.center);
        addToRoot(chatBoxSwitch, true);
        // transaction id label
        this.transIdLabel.setPosition(160f, 80f, Align.center);
        addToRoot(transIdLabel, false);
        this.cdLight.setPosition(0f, -43f, Align.center);
        addToRoot(cdLight, false);
        this.bigCountdown.setPosition(0f, -43f, Align.center);
        addToRoot(this.bigCountdown, false);


        // The two slots mirror each other: slot 0 uses negative x offsets and slot 1 positive
        // ones, and the player-count widgets sit further out than the avatar column.
        for (int i = 0; i < records.length; ++i) {
            final HighLowBetRecord record = records[i];
            float offsetX = (i == 0) ? -192f : +192f;
            float offsetPlayerX = (i == 0) ? -292f : +292f;
            // winLightImage
            record.winLightImage.setPosition(offsetX, 12f, Align.center);
            // The win light starts hidden; only dice() shows it for the winning slot.
            record.winLightImage.setVisible(false);
            addToRoot(record.winLightImage, false);
            // avatarImage
            record.avatarImage.setPosition(offsetX, 14f, Align.center);
            addToRoot(record.avatarImage, false);
            // playerCountImage
            record.playerCountImage.setPosition(offsetPlayerX, -8f, Align.center);
            addToRoot(record.playerCountImage, false);
            record.playerCountLabel.setPosition(offsetPlayerX, -38f, Align.center);
            addToRoot(record.playerCountLabel, false);
            record.totalBetAmountLabel.setPosition(offsetX, -42f, Align.center);
            addToRoot(record.totalBetAmountLabel, false);
            record.betButton.setPosition(offsetX, -93f, Align.center);
            addToRoot(record.betButton, true);
            record.myBetAmountLabel.setPosition(offsetX, -139f, Align.center);
            addToRoot(record.myBetAmountLabel, false);
        }
        // Shares the centre at (0, -43) with cdLight and bigCountdown, and the lid sits just below
        // at -45.5, so the cup, the dice and the countdown overlap.
        diceActor.setSize(384, 384);
        diceActor.setPosition(0f, -43f, Align.center);
        addToRoot(diceActor, false);
        // Deferred to a later frame so that the setPosition at the end of this method has already
        // moved the dialog when the viewport is computed.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                diceActor.updateLocalViewPort();
            }
        });

        // Puts the lid back over the cup at full opacity before it is added, in case an earlier
        // reveal moved or faded it.
        resetLid();
        addToRoot(this.lidImage, true);
        smallCountdown.setPosition(
                72f, 56f,
                Align.center
        );
        addToRoot(smallCountdown, false);
        // Centres the dialog at an offset of -100 and +32 from the values of GU.clientHW() and
        // GU.clientHH().
        setPosition(
                GU.clientHW() - 100, GU.clientHH() + 32,
                Align.center
        );
    }

    /**
     * Pulses the image forever, 0.25 s up to 1.15 in height and 0.25 s back. The next record.set
     * call clears the pulse.
     */
    private void animateWin(final VisImage image, final float scaleX) {
        image.setOrigin(Align.center);
        image.addAction(Actions.forever(
                Actions.sequence(
                        Actions.scaleTo(scaleX, 1.15F, 0.25F),
                        Actions.scaleTo(1.0f, 1.0F, 0.25F)
                ))
        );
    }

    /**
     * Always destroys the current chat and closes its channel first, then builds a new one only if
     * the switch is checked, so each toggle gives a fresh chat or none.
     */
    private void updateChatBoxVisibility() {
        if (chatBox != null) {
            chatBox.remove();
            chatBox.closeChannel();
            chatBox = null;
        }
        if (!chatBoxSwitch.isChecked()) {
            return;
        }
        try {
            // Construction errors are handed to GU.handleException, leaving chatBox null.
            chatBox = new ChatBox((byte) 101);
            chatBox.pad(20);
            chatBox.background(GU.getDrawable(getCode() + "_bg_chat"));
            chatBox.setSize(320f, 425f);
            chatBox.setPosition(420F, 160F, Align.topLeft);
            addToRoot(chatBox, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * Needed because the manual reveal fades the lid to alpha 0 and the player may have dragged it
     * away.
     */
    private void resetLid() {
        this.lidImage.setPosition(0f, -45.5f, Align.center);
        this.lidImage.getColor().set(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Fields are read in a fixed order that must match the response: phase, winning slot,
     * remaining seconds, minimum bet (int), slot count, then per slot three longs and an int; then
     * a history count with a long, an ASCII code and a byte per entry; then three dice bytes, a
     * transaction id, a code and a short win rate.
     */
    public void reloadData() {
        try {
            OutboundMessage p = new OutboundMessage(getUpperCaseCode() + ".GET_DATA");
            p.writeByte(getType());
            p.writeByte((byte) currency);
            GU.send(p, new ResponseProcessor() {
                @Override
                public void process(InboundMessage e) throws Exception {
                    byte phase = e.readByte();
                    byte winningSlot = e.readByte();
                    byte remainSeconds = e.readByte();
                    minimumBetAmount = e.readInt();
                    byte numSlots = e.readByte();
                    // record details
                    for (byte i = 0; i < numSlots; ++i) {
                        HighLowBetRecord record = records[i];
                        // totalBet, myCommitted, myRefund, numPlayer
                        long totalBet = e.readLong();
                        long myCommitted = e.readLong();
                        long myRefund = e.readLong();
                        record.set(
                                totalBet,
                                myCommitted + myRefund, // myBetAmount

                                myCommitted,
                                myRefund,

                                e.readInt(),
                                phase,
                                winningSlot == i,
                                GU.getDrawable(getCode() + "_avatar_" + getType() + "_" + i) // avatarImage
                        );
                    }
                    /*
                    dice history
                     */
                    diceHistoryPanel.clearChildren();
                    // History is rebuilt from scratch; only the final entry gets the pulsing
                    // highlight.
                    byte diceHistorySize = e.readByte();
                    for (byte i = 0; i < diceHistorySize; i++) {
                        long transId = e.readLong();
                        String transCode = e.readAscii();
                        byte result = e.readByte();
                        addDiceHistory(
                                getType(),
                                transId,
                                transCode,
                                result,
                                i == diceHistorySize - 1
                        );
                    }
                /*
                    current dice
                 */
                    byte dice1 = e.readByte();
                    byte dice2 = e.readByte();
                    byte dice3 = e.readByte();
                    // Three dice of 3, 4 and 6 give 13. The sum never exceeds 18, so the byte cast
                    // keeps the value.
                    byte point = (byte) (dice1 + dice2 + dice3);
                    // transId , transCode
                    long transId = e.readLong();
                    // The win rate follows as a short in thousandths.
                    String transCode = e.readAscii();
                    // winRate
                    winRate = e.readShort() / 1000F;

                /*
                    setTransId + setResult
                 */
                    transIdLabel.setText("#" + transCode);
                    // With animate false, dice() closes the keypad and makes the dice visible, so
                    // the visibility line after it must come afterwards to hide the dice again
                    // during BET.
                    HighLowBetDialog.this.dice(transId, transCode, (byte) 0x0, dice1, dice2, dice3, false);
                    // Dice stay hidden only while betting is open.
                    diceActor.setVisible(phase != PHASE_BET);
                    lidImage.setVisible(false);

                    // In BET the big countdown restarts in milliseconds (25 seconds becomes
                    // 25000), and the small countdown is hidden by scaling it to 0. DICE shows the
                    // point sum and RESULT restarts the small countdown; COMMIT only hides the big
                    // countdown.
                    if (phase == PHASE_BET) {
                        bigCountdown.setVisible(true);
                        bigCountdown.restart(remainSeconds * 1000);
                        smallCountdown.setScale(0, 0);
                        // Close the input dialog
                        if (remainSeconds <= 5 && betInputDialog != null) {
                            betInputDialog.remove();
                            betInputDialog = null;
                        }
                    } else {
                        bigCountdown.setVisible(false);
                        smallCountdown.setScale(1, 1);
                        if (phase == PHASE_DICE) {
                            // pointLabel visible, smallCountdown label invisible
                            pointLabel.setVisible(true);
                            smallCountdown.getLabel().setVisible(false);
                            pointLabel.setText(String.valueOf(point));
                        } else if (phase == PHASE_RESULT) {
                            // pointLabel invisible, smallCountdown label visible
                            pointLabel.setVisible(false);
                            smallCountdown.getLabel().setVisible(true);
                            smallCountdown.restart(remainSeconds * 1000);
                        }
                    }
                }
            }, true, false);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * Non-touchable actors let input pass through to what lies beneath them.
     */
    public void addToRoot(Actor actor, boolean touchable) {
        addActor(actor);
        if (!touchable) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Replaces any open keypad and checks the slot's button while this one is open. The maximum is
     * the balance read at the moment the keypad opens. The anonymous subclass ties the keypad to
     * this slot: each change moves a chip icon and updates the button text, and a commit at or
     * above the minimum sends BET with the type, currency, decision and amount.
     */
    private void promptAmount(final HighLowBetRecord record, final byte decision) {
        if (betInputDialog != null) {
            betInputDialog.remove();
            betInputDialog = null;
        }
        record.betButton.setChecked(true);
        final long chipAvailableBalance = GU.getCPlayer().getChipAvailableBalance();
        // Starts at 0 and caps input at the balance captured above.
        betInputDialog = new BetInputDialog(0, chipAvailableBalance) {
            // The difference is measured after the parent's checks, so a rejected value over the
            // maximum leaves a difference of 0 and no animation. Going from 10000 to 60000 with
            // the 50K button moves a chip from the pointer to the button.
            protected void setInputValue(long amount) {
                final long oldValue = getInputValue();
                super.setInputValue(amount);
                // animate the chip difference
                final long moneyAmount = getInputValue() - oldValue;
                if (moneyAmount != 0) {
                    animateChipChanged(record, moneyAmount);
                }
            }

            protected void inputValueChanged() {

                // display money format amount on button
                record.setBetButtonText(StringUtil.formatMoney(getInputValue()));
            }

            // Below the minimum nothing is sent, but the OK callback still removes the keypad
            // afterwards. After sending, setting the value to 0 plays the negative-difference
            // animation.
            protected void inputCommitted() {
                if (getInputValue() < minimumBetAmount) {
                    String message = StringUtil.replaceAll(GU.getString("BET_INPUT.MUST_EXCEED_MINIMUM"), "$minValue$",
                            StringUtil.formatMoney(minimumBetAmount));
                    displayMessage(StringUtil.replaceAll(message, "$currency$", GU.getString("MONEY_UNIT." + currency)));
                } else {
                    try {
                        OutboundMessage p = new OutboundMessage(getUpperCaseCode() + ".BET");
                        p.writeByte(getType());
                        p.writeByte((byte) currency);
                        p.writeByte(decision);
                        p.writeLong(getInputValue());
                        GU.send(p, new DefaultResponseHandler(), true, true);
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
                    setInputValue(0L);
                    record.setBetButtonText(GU.getString("BET"));
                    record.betButton.setChecked(false);
                }
            }

            protected void inputCancelled() {
                setInputValue(0L);
                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
            }

            // Every removal path, including the countdown cut-off, dice() and setStage, resets the
            // value, the button text and the check state here.
            public boolean remove() {
                setInputValue(0L);
                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
                return super.remove();
            }
        };
        // Inserted at index 0 so it draws behind every other child of the dialog.
        betInputDialog.setPosition(28f, -428f, Align.bottom);
        addActorAt(0, betInputDialog);
    }

    /**
     * A positive amount flies an icon from the pointer to the centre of the bet button while it
     * shrinks, then fades it. A negative amount grows and fades an icon at the button. The icon
     * lives on the stage, so both points are converted to stage coordinates, and the offsets
     * centre it using the drawable's minimum size.
     */
    private void animateChipChanged(HighLowBetRecord record, long amount) {
        Stage stage = getStage();
        if (stage == null) {
            return;
        }
        Drawable goldImage = GU.getDrawable("ic_currency_" + getCurrency());
        Image icon = new Image(goldImage);
        icon.setOrigin(Align.center);
        Vector3 mousePos = stage.getCamera().unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0));
        Vector2 buttonPos = record.betButton.localToStageCoordinates(
                new Vector2(record.betButton.getWidth() / 2, record.betButton.getHeight() / 2));
        final float offsetX = -goldImage.getMinWidth() / 2;
        final float offsetY = -goldImage.getMinHeight() / 2;
        final SequenceAction sa = new SequenceAction();
        if (amount > 0) {
            icon.setScale(1.5F);
            icon.setPosition(mousePos.x + offsetX, mousePos.y + offsetY);
            sa.addAction(Actions.parallel(Actions.scaleTo(0.75F, 0.75F, 0.5F),
                    Actions.moveTo(buttonPos.x + offsetX, buttonPos.y + offsetY, 0.5F)));
            sa.addAction(Actions.alpha(0F, 0.25F));
        } else if (amount < 0) {
            icon.setScale(0.75F);
            icon.setPosition(buttonPos.x + offsetX, buttonPos.y + offsetY);
            sa.addAction(Actions.parallel(Actions.scaleTo(1.5F, 1.5F, 0.5F), Actions.alpha(0F, 0.5F)));
        }
        sa.addAction(Actions.removeActor());
        icon.addAction(sa);
        stage.addActor(icon);
    }

    /**
     * animate false shows a known result at once. animate true plays a live reveal: it equalises
     * the totals, then either opens manually (dice shown under the lid, lid fades after 8 s, point
     * and history at 8 s) or rolls automatically. In the automatic path, the roll starts at 2.5 s,
     * the point shows at 5 s and the history updates at 10.5 s. Both paths then highlight the
     * winning slot after duration and show earnings 4 s later.
     */
    public void dice(final long transId, final String transCode, byte persistent, final byte dice1, final byte dice2, final byte dice3, boolean animate) {
        if (animate) {
            equalizeBetAmount();
        }
        if (betInputDialog != null) {
            betInputDialog.remove();
            betInputDialog = null;
        }
        resetLid();
        if (!animate) {
            bigCountdown.setVisible(false);
            diceActor.setVisible(true);
            diceActor.dice(false, dice1, dice2, dice3);
        } else {
            final int value = dice1 + dice2 + dice3;
            final float duration;
            // In the manual path, persistent is the number of seconds for the small countdown, and
            // the dice are drawn without rolling so the player uncovers them.
            if (openManuallyButton.isChecked()) {
                bigCountdown.setVisible(false);
                diceActor.setVisible(true);
                diceActor.dice(false, dice1, dice2, dice3);
                duration = 8F;
                lidImage.setVisible(true);
                lidImage.clearActions();
                // Waits the full 8 seconds, then fades the lid over 1 second.
                lidImage.addAction(Actions.sequence(Actions.delay(duration),
                                                    Actions.alpha(0F, 1F)));
                smallCountdown.setScale(1F, 1F);
                pointLabel.setVisible(false);
                smallCountdown.getLabel().setVisible(true);
                smallCountdown.restart(persistent * 1000);
                smallCountdown.addAction(Actions.sequence(
                        Actions.delay(duration),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                pointLabel.setVisible(true);
                                smallCountdown.getLabel().setVisible(false);
                                pointLabel.setText(String.valueOf(value));
                                addDiceHistory(
                                        getType(),
                                        transId,
                                        transCode,
                                        value,
                                        true
                                );
                            }
                        })
                ));
            } else {
                duration = 4.5F;
                lidImage.setVisible(false);
                // The small countdown is paused and then shrunk while the dice roll, and grows
                // back showing the point sum.
                smallCountdown.pause();
                smallCountdown.addAction(Actions.sequence(
                        Actions.delay(2.5F),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                bigCountdown.setVisible(false);
                                diceActor.setVisible(true);
                                diceActor.dice(true, dice1, dice2, dice3);
                            }
                        }),
                        Actions.scaleTo(0, 0, 0.5F),
                        Actions.delay(2F),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                pointLabel.setVisible(true);
                                smallCountdown.getLabel().setVisible(false);
                                pointLabel.setText(String.valueOf(value));
                            }
                        }),
                        Actions.scaleTo(1, 1, 0.5F),
                        /** animate result */
                        Actions.delay(5F),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                addDiceHistory(
                                        getType(),
                                        transId,
                                        transCode,
                                        value,
                                        true
                                );
                            }
                        })
                ));
            }

            // Picks the winning record from the same rule the history uses; with a sum of 10 on a
            // high/low table that is LOW, index 1.
            byte win = determineResult(getType(), value);
            final HighLowBetRecord winRecord = records[win];
            // Handed to GU.schedule together with duration, the reveal time chosen above, so the
            // highlight follows the uncovering.
            GU.schedule(new Runnable() {
                public void run() {
                    winRecord.winLightImage.clearActions();
                    winRecord.winLightImage.setVisible(true);
                    animateWin(winRecord.avatarImage, 1.0F);
                    winRecord.winLightImage.addAction(Actions.sequence(
                                    Actions.scaleTo(1.0F, 1.0F, 0.25F),
                                    Actions.forever(Actions.rotateBy(-360.0F, 4.0F))
                            )
                    );
                    GU.schedule(new Runnable() {
                        public void run() {
                            // Read when the inner runnable fires, so it reflects the committed
                            // amount at that moment. Committing 1000 at a win rate of 0.98 shows
                            // "+" followed by 1980 formatted; the long cast drops any fraction.
                            long myCurrentCommittedAmount = winRecord.myCommittedAmount;
                            // only of winner
                            if (myCurrentCommittedAmount > 0) {
                                String earnedAmountDigits = "+" + StringUtil.formatMoney(
                                        (long) (myCurrentCommittedAmount * (HighLowBetDialog.this.winRate + 1.0F)));
                                animateEarned(earnedAmountDigits);
                            }
                        }
                    }, 4F);
                }
            }, duration);
        }
    }

    /**
     * Switches the small countdown back from the point sum to a countdown of delay seconds, e.g.
     * 10 becomes 10000 ms.
     */
    public void result(byte delay) {
        pointLabel.setVisible(false);
        smallCountdown.getLabel().setVisible(true);
        smallCountdown.setScale(1F, 1F);
        smallCountdown.restart(delay * 1000);
    }

    /**
     * High/low: sums of 10 or less (3 to 10) are LOW and 11 to 18 are HIGH. Other types: odd sums
     * return LOW, which equals ODD, and even sums return HIGH, which equals EVEN.
     */
    private byte determineResult(byte type, int value) {
        return (
                (
                        (type == TYPE_HIGH_LOW)
                                ? value <= 10
                                : value % 2 != 0
                ) ? LOW : HIGH);
    }

    /**
     * Stops the previous newest entry's pulse and restores its scale, removes the oldest entries
     * until fewer than 15 remain, then appends an icon. The icon stores transId as its user object
     * and transCode as its name, and clicking it opens that session's details.
     */
    public void addDiceHistory(
            final byte type,
            final long transId,
            final String transCode,
            final int value,
            boolean last) {
        if (lastDiceHistoryActor != null) {
            lastDiceHistoryActor.clearActions();
            lastDiceHistoryActor.setScale(1f, 1f);
            lastDiceHistoryActor = null;

        }
        final Array<Actor> actors = diceHistoryPanel.getChildren();
        if (actors == null) {
            return;
        }
        while (actors.size >= 15) {
            actors.get(0).remove();
        }
        byte result = determineResult(type, value);
        final Group container = new Group();

        VisImage image = new VisImage(getCode() + "_symbol_" + result);
        image.setUserObject(transId);
        image.setName(transCode);
        image.setPosition(0,0, Align.center);
        GU.addClickCallback(image, new ShowHighLowSessionDetailCallback(getType(), transCode));
        container.addActor(image);
        // The newest entry pops in from scale 0 over 0.4 s, then pulses between 1 and 1.25 every
        // 0.2 s until the next entry arrives.
        if (last) {
            container.setScale(0F, 0F);
            container.addAction(Actions.sequence(
                    Actions.scaleTo(1F, 1F, 0.4F),
                    Actions.forever(Actions.sequence(
                                Actions.scaleTo(1.25F, 1.25F, 0.2F),
                                Actions.scaleTo(1F, 1F, 0.2F)
                    )))
            );
        }
        diceHistoryPanel.addActor(container);
        lastDiceHistoryActor = container;
    }

    /**
     * index is the decision byte, 0 or 1.
     */
    public HighLowBetRecord getRecord(byte index) {
        return this.records[index];
    }

    /**
     * Starts a new betting round. remainMillis is already in milliseconds, unlike the seconds that
     * reloadData receives. The history, lid and point label are left as they are.
     */
    public void reset(long transId, String transCode, long remainMillis, float winRate) {
        transIdLabel.setText("#" + transCode);
        this.diceActor.setVisible(false);
        this.bigCountdown.setVisible(true);
        this.bigCountdown.restart(remainMillis);
        this.smallCountdown.setScale(0F, 0F);
        for (byte i = 0; i < this.records.length; i++) {
            this.records[i].set(
                    /** totalBet, myBet, myCommitted, myRefund*/
                    0L, 0L, 0L, 0L,
                    /**numPlayers*/
                    0,
                    /**phase*/
                    PHASE_BET,
                    /**isWinner*/
                    false,
                    /**avatarImage*/
                    GU.getDrawable(getCode() + "_avatar_" + getType() + "_" + i)
            );
        }
        // Stored as given, with no scaling.
        this.winRate = winRate;
    }

    /**
     * Shows one banner at a time: it grows in over 1 s, holds for 2 s and fades over 1 s, then
     * releases the counter and removes itself. Any message shown meanwhile is dropped.
     */
    public void displayMessage(String message) {
        if (messageCount > 0) {
            return;
        }
        messageCount++;
        VisLabel label = new VisLabel(message, "b-large");
        label.setAlignment(Align.center);
        label.setWrap(true);
        // Wraps text to the background's width, centred on the banner.
        label.setWidth(bg.getWidth());
        label.setPosition(0f, 0f, Align.center);
        VisImage back = new VisImage(GU.getDrawable("bg_headline"));
        back.setSize(640f, 46f);
        back.setPosition(0f, 0f, Align.center);
        Group group = new Group();
        group.setOrigin(Align.center);
        group.addActor(back);
        group.addActor(label);
        group.setPosition(28f, -36f);
        group.setScale(0, 0);
        group.setWidth(back.getWidth());
        addActor(group);
        group.setTouchable(Touchable.disabled);
        group.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 1F),
                Actions.delay(2F),
                Actions.parallel(Actions.alpha(0F, 1F), Actions.delay(1F)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        messageCount--;
                    }
                }),
                Actions.removeActor())
                );
    }

    /**
     * Floats the text from 50 units above the dialog's centre.
     */
    public void animateEarned(String text) {
        animateEarned(text, 0, 50f);
    }

    /**
     * Rises 100 units over 2.5 s, then fades over 1 s and removes itself.
     */
    public void animateEarned(String text, float x, float y) {
        Group group = new Group();
        VisLabel label = new VisLabel(text, "n-b-large-yellow");
        label.pack();
        label.setPosition(0f, 0f, Align.center);
        group.addActor(label);
        group.setPosition(x, y);
        group.addAction(Actions.sequence(
                        Actions.moveTo(x, y + 100f, 2.5F),
                        Actions.alpha(0F, 1F),
                        Actions.removeActor())
        );
        addActor(group);
    }

    /**
     * Prefix for all resource names, e.g. "hl_bet_lid" and "hl_bet_avatar_0_1".
     */
    public String getCode() {
        return "hl_bet";
    }

    /**
     * Chooses the chip icon "ic_currency_" + value in animateChipChanged.
     */
    public int getCurrency() {
        return 0x00;
    }

    /**
     * Sent with every request and used to pick avatars and history symbols.
     */
    public byte getType() {
        return TYPE_HIGH_LOW;
    }

    /**
     * A keypad with two interchangeable pads in one cell and a row of control buttons. It is an
     * inner class so it can call the dialog's displayMessage. Subclasses supply the three hooks,
     * and inputValueChanged is already called from the constructor.
     */
    abstract class BetInputDialog extends VisTable {
        /**
         * Separate from the dialog's field; it only picks the MONEY_UNIT key in the over-maximum
         * message.
         */
        private int currency;
        private boolean inPredefinedInputMode = true;
        private Table predefinedTable = new VisTable();
        private Table numberInputTable = new VisTable();
        private Table controlButtonTable = new VisTable();
        /**
         * Positive values add to the input, -1 is a backspace icon that resets to 0, and 0 is
         * "All", the whole balance. With 12 entries the row breaks after index 5, so each row
         * holds six buttons.
         */
        private long[] predefinedValues = {
                5000L,
                10000L, 50000L, 100000L,
                200000L,
                -1L,
                500000L,
                1000000L,
                2000000L, 5000000L, 10000000L,
                0L
        };
        /**
         * Digits append to the input and "000" appends three zeros, so 12 becomes 12000; the empty
         * string is backspace. The row also breaks after index 5.
         */
        private String[] numberInputValues = new String[]{
                "0", "1", "2",
                "3", "4",
                "",
                "5", "6", "7", "8", "9",
                "000"
        };
        /**
         * Kept at or below maxValue by setInputValue.
         */
        private long inputValue;
        private long maxValue;
        /**
         * The cell whose actor is swapped between the two pads.
         */
        private Cell inputCell;

        /**
         * The pad cell grows across the top, with the control row below it. The last two calls set
         * the starting pad and let the subclass show the starting value.
         */
        public BetInputDialog(long initialAmount, long maxValue) {
            this.setSize(758f, 172f);
            defaults().space(8F);

            this.inputValue = initialAmount;
            this.maxValue = maxValue;
            numberInputTable.defaults().space(8f);
            predefinedTable.defaults().space(8f);
            controlButtonTable.defaults().space(8f);

            for (int i = 0; i < predefinedValues.length; i++) {
                addPredefinedButton(predefinedValues[i]);
                if (i == predefinedValues.length / 2 - 1) {
                    predefinedTable.row();
                }
            }
            for (int i = 0; i < numberInputValues.length; i++) {
                addNumberInputButton(numberInputValues[i]);
                if (i == numberInputValues.length / 2 - 1) {
                    numberInputTable.row();
                }
            }
            // OK and CANCEL call their hook before remove(), so the hook still sees the entered
            // value before removal resets it.
            addControlButton("CHANGE_MODE", "btn_cyan", new Callback() {
                @Override
                public void call() {
                    inPredefinedInputMode = !inPredefinedInputMode;
                    updateInputMode();
                }
            });
            addControlButton("OK", "btn_yellow", new Callback() {
                @Override
                public void call() {
                    inputCommitted();
                    remove();
                }
            });
            addControlButton("CANCEL", "btn_red", new Callback() {
                @Override
                public void call() {
                    inputCancelled();
                    remove();
                }
            });
            inputCell = add().growX();
            row();
            add(controlButtonTable).growX();

            // Initialize input mode
            updateInputMode();
            // Initialize input value
            inputValueChanged();
        }

        /**
         * uniformX gives the three control buttons equal widths; labels are the uppercased
         * "BET_INPUT." strings.
         */
        private VisTextButton addControlButton(String key, String styleName, Callback callback) {
            VisTextButton button = UI.createTextButton(
                    GU.getString("BET_INPUT." + key).toUpperCase(),
                    styleName,
                    callback);
            controlButtonTable.add(button).uniformX().growX();
            return button;
        }

        /**
         * setActor replaces whatever the cell held, so only one pad is shown at a time.
         */
        private void updateInputMode() {
            if (inPredefinedInputMode) {
                // switch to predefined table
                inputCell.setActor(predefinedTable);
            } else {
                // switch to number input table
                inputCell.setActor(numberInputTable);
            }
        }

        /**
         * Labels use integer division: 5000 shows "5K" and 2000000 shows "2M". On click, negative
         * values reset the input to 0, and 0 takes the balance at click time, which setInputValue
         * rejects if it exceeds the maximum captured at opening.
         */
        private VisTextButton addPredefinedButton(final long value) {
            String displayValue;
            if (value >= 1000L && value < 1000000L) {
                displayValue = value / 1000L + "K";
            } else if (value >= 1000000L) {
                displayValue = value / 1000000L + "M";
            } else if (value == 0L) {
                displayValue = "All";
            } else {
                displayValue = String.valueOf(value);
            }
            VisTextButton button = new VisTextButton(
                    displayValue,
                    "btn_white_gray"
            );
            // The backspace keeps its button but shows an icon instead of text.
            if (value < 0L) {
                button.getLabelCell().setActor(new VisImage("ic_backspace")).fill(false);
            }
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    long newValue = 0L;
                    if (value >= 0L) {
                        if (value == 0L) {
                            newValue = GU.getCPlayer().getChipAvailableBalance();
                        } else {
                            newValue = inputValue + value;
                        }
                    }
                    setInputValue(newValue);
                }
            });
            predefinedTable.add(button).growX().uniformX();
            return button;
        }

        /**
         * Edits the decimal text of the value: 0 followed by "5" gives "05", which parses to 5.
         * Backspace on 123 gives 12, and on a single digit gives 0.
         */
        private VisTextButton addNumberInputButton(final String number) {
            VisTextButton button = new VisTextButton(number, "btn_white_gray");
            if (number.isEmpty()) {
                // backspace
                button.getLabelCell().setActor(new VisImage("ic_backspace")).fill(false);
            }
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    String value = String.valueOf(inputValue);
                    if (!number.isEmpty()) {
                        setInputValue(Long.parseLong(value + number));
                    } else {
                        // backspace
                        if (value.length() > 1) {
                            setInputValue(Long.parseLong(value.substring(0, value.length() - 1)));
                        } else {
                            setInputValue(0L);
                        }
                    }
                }
            });
            numberInputTable.add(button).growX().uniformX();
            return button;
        }

        public long getInputValue() {
            return inputValue;
        }

        /**
         * Accepts only values up to maxValue; a larger one shows the limit message and keeps the
         * old value. inputValueChanged runs either way so the display refreshes.
         */
        protected void setInputValue(long value) {
            if (value <= maxValue) {
                inputValue = value;
            } else {
                String message = StringUtil.replaceAll(GU.getString("BET_INPUT.MAX_AMOUNT_EXCEEDED"), "$maxValue$",
                        StringUtil.formatMoney(maxValue));
                displayMessage(StringUtil.replaceAll(message, "$currency$", GU.getString("MONEY_UNIT." + currency)));
            }
            inputValueChanged();
        }

        protected abstract void inputCancelled();

        protected abstract void inputCommitted();

        protected abstract void inputValueChanged();
    }

    /**
     * Holds one slot's widgets and amounts. It is static and never positions itself; the dialog
     * places its widgets and reads its private fields directly.
     */
    public static class HighLowBetRecord {
        public final VisImage playerCountImage;

        public final VisLabel playerCountLabel;
        public final VisLabel totalBetAmountLabel;
        public final VisLabel myBetAmountLabel;
        public final VisImage avatarImage;
        public final VisImage winLightImage;
        public final VisTextButton betButton;

        /**
         * totalBetAmount covers all players. myBetAmount is the player's stake for the
         * slot-exclusivity check, and myCommittedAmount drives the payout shown in dice().
         */
        private long totalBetAmount;
        private long myBetAmount;
        private int playerCount;
        private long myCommittedAmount;
        private long myRefundAmount;

        /**
         * type is the game type and slot the slot index; together they pick the avatar, e.g.
         * "hl_bet_avatar_0_1".
         */
        public HighLowBetRecord(int type, int slot, Drawable winLightImageDrawable) {
            // playerCountImage
            this.playerCountImage = new VisImage("hl_bet_player");
            // playerCountLabel
            this.playerCountLabel = new VisLabel("", "b-medium", new Color(0x543404ff));
            // totalBetAmountLabel
            this.totalBetAmountLabel = new VisLabel("", "n-b-large-red");
            // myBetAmountLabel
            this.myBetAmountLabel = new VisLabel("", "b-large", new Color(0x3b1a01ff));
            /*
                image resources
             */
            Drawable avatarDrawable = GU.getDrawable("hl_bet_avatar_" + type + "_" + slot);
            // avatarImage
            this.avatarImage = new VisImage(avatarDrawable);
            // winLightImage
            this.winLightImage = new VisImage(winLightImageDrawable);
            // A centred origin lets the win light rotate in place.
            this.winLightImage.setOrigin(Align.center);
            // betButton
            String btnText = GU.getString("BET");
            this.betButton = new VisTextButton(btnText, "btn_brown");
            this.betButton.setSize(144.8F, 41.6F);
        }

        /**
         * Sets the amount and its label together.
         */
        public void setMyBetAmount(long myBetAmount) {
            this.myBetAmount = myBetAmount;
            this.myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
        }

        /**
         * Unlike set(), the label here shows myBetAmount rather than the committed amount.
         */
        public void setMyAmount(long myBetAmount, long committedAmount, long refundedAmount) {
            this.myBetAmount = myBetAmount;
            this.myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
            this.myCommittedAmount = committedAmount;
            this.myRefundAmount = refundedAmount;
        }

        /**
         * Adds value as a delta and refreshes the label.
         */
        public void increaseMyBetAmount(long value) {
            this.myBetAmount += value;
            this.myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
        }

        public void setBetButtonText(String text) {
            this.betButton.setText(text);
        }

        /**
         * Shows the formatted count inside parentheses.
         */
        public void setPlayerCount(int value) {
            this.playerCount = value;
            this.playerCountLabel.setText("(" + StringUtil.formatLongMoney(playerCount) + ")");
        }

        public void setTotalBetAmount(long totalBetAmount) {
            this.totalBetAmount = totalBetAmount;
            this.totalBetAmountLabel.setText(StringUtil.formatMoney(totalBetAmount));
        }

        /**
         * Stores all amounts and refreshes the labels, then undoes a previous win display. The win
         * light shrinks over 0.5 s and then clears its actions, stopping its endless rotation, and
         * hides. The avatar returns to scale 1 and clears actions, ending the animateWin pulse.
         */
        public void set(
                long totalBetAmount,
                long myCurrentBetAmount,
                long myCommittedAmount,
                long myRefundAmount,

                int playerCount,
                byte phase,
                boolean won,
                Drawable image) {

            this.totalBetAmount = totalBetAmount;
            this.myBetAmount = myCurrentBetAmount;
            this.myCommittedAmount = myCommittedAmount;
            this.myRefundAmount = myRefundAmount;
            this.playerCount = playerCount;

            this.totalBetAmountLabel.setText(StringUtil.formatLongMoney(totalBetAmount));
            // Shows the committed part only, so a refund is not included in the displayed bet.
            this.myBetAmountLabel.setText(StringUtil.formatLongMoney(myCommittedAmount));
            this.playerCountLabel.setText("(" + StringUtil.formatLongMoney(playerCount) + ")");

            this.winLightImage.addAction(Actions.sequence(
                    Actions.scaleTo(0.0F, 0.0F, 0.5F),
                    Actions.run(new Runnable() {
                        public void run() {
                            HighLowBetRecord.this.winLightImage.clearActions();
                            HighLowBetRecord.this.winLightImage.setVisible(false);
                        }
                    })
            ));
            this.avatarImage.addAction(Actions.sequence(
                Actions.scaleTo(1.0F, 1.0F, 0.5F),
                Actions.run(new Runnable() {
                    public void run() {
                        HighLowBetRecord.this.avatarImage.setScale(1.0F);
                        HighLowBetRecord.this.avatarImage.clearActions();
                    }
                })
            ));
            // Swaps the avatar at once, while its scale action is still running.
            this.avatarImage.setDrawable(image);
        }
    }

}
