/*
 * Runs a mini poker card slot dialog where the player picks a bet, pulls the spin lever or turns
 * on auto spin, and the server decides the cards, win band, payout and jackpot. A spin starts in
 * spinCallback's lever animation and moves to spin(), which deducts the bet locally and sends
 * SLOT_GAME.SPIN. The response drives animateSpin and then, after the reel delay, the pot update
 * and the win or jackpot animation. When the reels stop, the overridden spinningChanged schedules
 * the next auto spin after spinExtraDuration, the same value that times the win displays. The pot
 * is refreshed on bet changes and by a five-second poll, and act() rebuilds the promotion box
 * whenever the current promotion changes state or expires.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowMiniPokerHelpCallback;
import com.tellelor.game.callback.ShowMiniPokerRemoteDataCallback;
import com.tellelor.game.core.DigitalCountdown;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.PlayingCardSprite;
import com.tellelor.game.core.slot.Promotion;
import com.tellelor.game.core.slot.SlotMachine;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MiniPokerDialog extends NakedDialog {

    private SlotMachine slotMachine;
    private Image bg;
    private Texture bgTexture;
    /**
     * Time of the last pot request or pot update, in local milliseconds. The five-second poll
     * reads it to skip redundant requests, and spin responses read it to detect that a newer pot
     * value arrived during the animation.
     */
    private long lastRetrievePotAmountTime;
    /**
     * One drawable per card, shared with the slot machine reels and the help screen.
     */
    public Drawable[] cardSymbols;
    // button Spin handler
    private int spinHandlerX = 292;
    /**
     * Centre of the lever image in dialog coordinates; the spin button sits spinHandlerHeight
     * above it and is pulled down by that distance when a spin starts.
     */
    private int spinHandlerY = -52;
    private int spinHandlerHeight = 100;
    private final int[] betAmountValues;
    private Button[] betAmountButtons;
    private ButtonGroup<Button> betAmountButtonGroup;
    public List<Button> functionButtons;
    private Button quickSpinCheckBox;
    private Button autoSpinCheckBox;
    private Button spinButton;
    private Image btnSpinHandler;
    private Button closeButton;
    private AnimatedNumberLabel potAmountLabel;
    private List<Promotion> promotions;
    public Promotion currentPromotion;
    public Table promotionContainer;
    private SpineActor minipokerTextActor;
    /**
     * Seconds the result of the latest spin stays on screen. It is set from getEndingDuration
     * before the reel animation ends, and it also serves as the pause before the next auto spin.
     */
    private float spinExtraDuration;

    /**
     * betAmountValues gives one bet button per entry, in order; a stored bet that matches none of
     * them leaves the ButtonGroup's default first button checked.
     */
    public MiniPokerDialog(int[] betAmountValues) {
        this.betAmountValues = betAmountValues;
        PlayingCardSprite cardSprite = new PlayingCardSprite(((App) GU.getApp()).deckAtlas, 1f, 1f, 1f, 1f, 1f);
        cardSymbols = cardSprite.getDrawables();
        // Reel cells are the card image scaled by 0.84 plus a 2-pixel margin, e.g. a 100 x 140
        // card gives 86 x 120.
        int cardWidth = Math.round(cardSymbols[0].getMinWidth() * 0.84f + 2);
        int cardHeight = Math.round(cardSymbols[0].getMinHeight() * 0.84f + 2);
        bg = createBg();
        // Dragging the background moves the whole dialog and raises it above sibling actors.
        GU.applyDragHandler(bg, this, new Runnable() {
            public void run() {
                MiniPokerDialog.this.toFront();
            }
        }, null);
        // Centring the background on the origin makes (0, 0) the dialog's middle, which every
        // fixed offset in layoutUI relies on.
        bg.setPosition(0, 0, Align.center);

        minipokerTextActor = GU.createSpineActor(GU.getAtlas(), "anim/txt_minipoker.json");
        // Loops the first animation of the title skeleton on track 0 for as long as the dialog
        // lives.
        minipokerTextActor.getAnimationState().setAnimation(0, minipokerTextActor.getSkeleton().getData().getAnimations().get(0), true);
        minipokerTextActor.setPosition(bg.getX() + 100, bg.getY() + bg.getHeight() - 150);

        slotMachine = new SlotMachine(this.cardSymbols, 5, 0.84f, Align.center, cardWidth, cardHeight) {

            // Fires on every start and stop; only the stop triggers a possible follow-up auto
            // spin, delayed by the result display time of the spin that just ended.
            protected void spinningChanged() {
                super.spinningChanged();
                if (!isSpinning()) {
                    try {
                        autoSpin(spinExtraDuration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            protected void reelCompleted(int reelIndex) {
                // Each reel gets its own sound, numbered 6 minus the reel index, so reel 0 plays
                // mini_poker_reel@6.
                GU.playSound("mini_poker_reel@" + (6 - reelIndex));
                super.reelCompleted(reelIndex);
            }
        };
        slotMachine.pack();
        betAmountButtons = new Button[getBetAmountValues().length];
        betAmountButtonGroup = new ButtonGroup<Button>();
        final VisTextButton.VisTextButtonStyle btnStyle = new VisTextButton.VisTextButtonStyle();
        btnStyle.up = GU.getDrawable(getCode() + "_bet");
        btnStyle.checked = GU.getDrawable(getCode() + "_bet_ck");
        btnStyle.font = VisUI.getSkin().getFont("b-medium");
        btnStyle.fontColor = new Color(Color.BLACK);
        btnStyle.checkedFontColor = new Color(Color.WHITE);
        // The last chosen bet is restored from this game's preferences, defaulting to 100 when
        // nothing is stored.
        int betAmount = getPreferences().getInteger("betAmount", 100);
        for (int index = 0; index < betAmountButtons.length; index++) {
            final int value = getBetAmountValues()[index];
            VisTextButton bb = new VisTextButton(StringUtil.formatShortMoney(value).toUpperCase(), btnStyle);
            bb.setUserObject(value);
            // A click stores the now-checked bet and fetches the pot for it, since each bet level
            // has its own pot.
            GU.addClickCallback(bb, new Callback() {
                public void call() {
                    Preferences pres = getPreferences();
                    pres.putInteger("betAmount", getBetAmount());
                    pres.flush();
                    retrievePotAmount();
                }
            });
            bb.setSize(137, 62);
            betAmountButtonGroup.add(bb);
            betAmountButtons[index] = bb;
            if (value == betAmount) {
                bb.setChecked(true);
            }
        }
        potAmountLabel = new AnimatedNumberLabel(0, "b-x-large");
        potAmountLabel.setSize(240, 36);
        potAmountLabel.setColor(Color.YELLOW);
        potAmountLabel.setAlignment(Align.center);
        functionButtons = new LinkedList<Button>();
        // Adds the rank, history and help buttons in that order; layoutUI positions them by index
        // 0 to 2.
        this.addFunctionalButton(getCode() + "_rank", new ShowMiniPokerRemoteDataCallback(this, "LIST_JACKPOT"));
        this.addFunctionalButton(getCode() + "_history", new ShowMiniPokerRemoteDataCallback(this, "LIST_HISTORY"));
        this.addFunctionalButton(getCode() + "_help", new ShowMiniPokerHelpCallback(cardSymbols, getBetAmountValues()));
        quickSpinCheckBox = createCheckBox(GU.getString("MINI_POKER.QUICK_SPIN"), false, new Color(-234873601));
        quickSpinCheckBox.setChecked(getPreferences().getBoolean("quickSpin", false));
        GU.addClickCallback(quickSpinCheckBox, new Callback() {
            public void call() {
                Preferences pres = getPreferences();
                pres.putBoolean("quickSpin", quickSpinCheckBox.isChecked());
                pres.flush();
            }
        });
        autoSpinCheckBox = createCheckBox(GU.getString("SLOT.AUTO_SPIN"), true, new Color(991560191));
        GU.addClickCallback(autoSpinCheckBox, new Callback() {
            public void call() {
                updateButtonsState();
                // Turning auto spin on starts a spin at once. Turning it off schedules nothing, so
                // the chain ends when the current spin finishes.
                autoSpin(0);
            }
        });
        spinButton = UI.createImageButton(getCode() + "_spin_button", spinCallback);
        btnSpinHandler = new VisImage(getCode() + "_spin_handler");
        closeButton = UI.createCirclePurpleButton("ic_close", new Callback() {
            public void call() {
                hide();
            }
        });
        // The promotion box appears only once the server answers; the first non-expired promotion
        // becomes current.
        retrievePromotion(new Callback() {
            public void call() {
                currentPromotion = getCurrentPromotion();
                presentCurrentPromotion();
            }
        });
        // Polls the pot every 5 seconds, but skips the request if one was made in the last 5000
        // ms, for example right after a bet click.
        addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            public void run() {
                if (System.currentTimeMillis() - lastRetrievePotAmountTime < 5000) { // 5 Seconds
                    return;
                }
                // Walks from this dialog up through its ancestors; the request is sent only if
                // none of them is hidden, i.e. the loop reaches a null parent without breaking.
                Actor parent = MiniPokerDialog.this;
                while (true) {
                    if (parent == null) {
                        retrievePotAmount();
                        return;
                    } else if (!parent.isVisible()) {
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        }), Actions.delay(5))));
    }

    /**
     * A spin needs a logged-in player, idle reels and enough chips. Anonymous players get the
     * login screen, and both that case and a low balance switch auto spin off so the chain stops.
     */
    private void spin() throws Exception {
        if (((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
            autoSpinCheckBox.setChecked(false);
            updateButtonsState();
            return;
        }
        if (slotMachine.isSpinning()) {
            return;
        }
        final CPlayer cPlayer = GU.getCPlayer();
        final int betAmount = getBetAmount();
        if (cPlayer.getChipAvailableBalance() < betAmount) {
            String currency = GU.getString("MONEY_UNIT." + 0);
            displayMessage(StringUtil.replaceAll(GU.getString("SLOT.BALANCE_NOT_ENOUGH"), "$currency$", currency), "large", 3);
            autoSpinCheckBox.setChecked(false);
            updateButtonsState();
            return;
        }
        // The bet is taken from the local balance before the request goes out, so the display
        // reflects it while the reels spin.
        cPlayer.setChipBalance(cPlayer.getChipBalance() - betAmount);
        OutboundMessage msg = new OutboundMessage("SLOT_GAME.SPIN");
        msg.writeAscii(getCode());
        // The spin request layout is code, a zero byte, then the bet as an int.
        msg.writeByte((byte) 0);
        msg.writeInt(betAmount);
        GU.send(msg, new ResponseProcessor() {
            public void process(InboundMessage resp) throws Exception {
                // Reply order: card ids, win band, an int that is skipped, win amount, pot amount,
                // and a jackpot flag byte equal to 1 for a jackpot.
                byte[] svrCardIds = resp.readBytes();
                byte band = resp.readByte();
                resp.readInt(); // unused
                long winAmount = resp.readLong();
                long potAmount = resp.readLong();
                final boolean isJackpot = resp.readByte() == 1;
                byte[] cardCodes = CardUtil.svrIdsToIds(svrCardIds);
                // Each reel receives a one-card array, so reel i shows the i-th card of the
                // result.
                byte[][] rs = new byte[cardCodes.length][];
                for (int i = 0; i < rs.length; i++) {
                    rs[i] = new byte[] { cardCodes[i] };
                }
                // Must be set before scheduling, since the win animations and the auto-spin delay
                // in spinningChanged both read it.
                spinExtraDuration = getEndingDuration(winAmount, isJackpot);
                // Captured now and compared after the reel animation; if a pot retrieval happened
                // in between, this older pot value is dropped.
                final long expectedTime = lastRetrievePotAmountTime;
                GU.schedule(new Callback() {
                    public void call() {
                        if (lastRetrievePotAmountTime == expectedTime) {
                            potAmountLabel.setValue(potAmount);
                            lastRetrievePotAmountTime = System.currentTimeMillis();
                        }
                        if (winAmount > 0) {
                            if (isJackpot) {
                                animateJackpot(band, winAmount);
                            } else {
                                animateNormalWin(band, winAmount);
                            }
                        }
                    }
                }, animateSpin(rs));
            }
        }, true, true);
    }

    /**
     * The band image fades in for 0.25 s, holds for spinExtraDuration minus 0.5 s and fades out
     * for 0.25 s, so it lasts exactly spinExtraDuration. For example, 3.5 s gives a 3 s hold and
     * quick spin's 1.75 s gives 1.25 s. The payout message uses the same total duration and has no
     * background.
     */
    protected void animateNormalWin(byte band, long winAmount) {
        Image bandImage = new Image(GU.getDrawable("poker_band@" + band));
        bandImage.setOrigin(Align.center);
        bandImage.setPosition(0, -90, Align.center);
        bandImage.addAction(Actions.sequence(Actions.alpha(0),
        		Actions.alpha(1, 0.25f), 
        		Actions.delay(spinExtraDuration - 0.5f), 
                Actions.alpha(0, 0.25f), 
                Actions.removeActor()));
        addToRoot(bandImage, false);
        
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("n-b-medium-yellow");
        displayMessage("+" + StringUtil.formatMoney(winAmount), labelStyle, null, spinExtraDuration);
    }
    
    private VisLabel createAnimatedWinAmountLabel(long winAmount) {
        final String text = "+" + StringUtil.formatLongMoney(winAmount);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = GU.getFont("n-b-large-yellow");
        VisLabel payoutLabel = new VisLabel(text, style);
        payoutLabel.setPosition(0, 0, Align.center);
        payoutLabel.setAlignment(Align.center);
        return payoutLabel;
    }

    protected void animateJackpot(byte band, long winAmount) {
        GU.playSound(getCode() + "_jackpot");
        
        final Table amountRow = new Table();
        amountRow.defaults().space(4);
        amountRow.setTransform(true);
        // The currency icon name uses getCurrency(), which is 0 here.
        Drawable currencyDrawable = GU.getDrawable("ic_currency_" + getCurrency());
        amountRow.add(createAnimatedWinAmountLabel(winAmount));
        float currencyIconHeight = 74;
        // Scales the currency icon to a height of 74 while keeping its aspect ratio, e.g. a 100 x
        // 50 drawable becomes 148 x 74.
        float currencyIconWidth = currencyDrawable.getMinWidth() * currencyIconHeight / currencyDrawable.getMinHeight();
        amountRow.add(new VisImage(currencyDrawable)).size(currencyIconWidth, currencyIconHeight);
        amountRow.pack();
        amountRow.setOrigin(Align.center);
        
        final ParticleEffectActor particleEffect = new ParticleEffectActor("effects/spray_chip.p", GU.getAtlas());
        particleEffect.getEffect().setPosition(GU.clientHW(), GU.clientHH());
        GU.getStage().addActor(particleEffect);
        // The callback given to showAnimation removes the amount row and the particle actor, which
        // live on the stage rather than in this dialog.
        Actor animation = GU.showAnimation("slot_effect_jackpot", spinExtraDuration, new Callback() {
			public void call() {
                amountRow.remove();
                if (particleEffect != null) {
                    particleEffect.remove();
                }
			}
		}, GU.getAtlas());
        GU.getStage().addActor(amountRow);
        // Rows wider than 620 are shrunk to fit 620 and then halved, e.g. an 800-wide row ends at
        // 0.3875 and a 400-wide row at 0.5.
        float scale = amountRow.getWidth() > 620 ? 620 / amountRow.getWidth() : 1;
        scale *= 0.5f;
        amountRow.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(scale, scale, 0.5f)));
        // Row, animation and particles are all shifted down by 76; the row goes down another 76 so
        // it sits below the animation.
        amountRow.setPosition(GU.clientHW(), GU.clientHH() - 76 - 76, Align.center);
        animation.setScale(0.5f);
        animation.moveBy(0, -76);
        particleEffect.moveBy(0, -76);
    }

    /**
     * A win shows for 3.5 s and a loss for 1 s, halved under quick spin except for jackpots. A
     * quick-spin normal win gives 1.75 s and a jackpot always gets 3.5 s.
     */
    public float getEndingDuration(long winAmount, boolean isJackpot) {
        return 1 * (winAmount > 0 ? 3.5f : 1) / (isJackpot || !quickSpinCheckBox.isChecked() ? 1 : 2);
    }

    /**
     * Quick spin passes shorter arguments to the slot machine. The returned seconds (1 or 2.5) are
     * how long spin() waits before showing the pot and the win.
     */
    protected float animateSpin(byte[][] rs) {
        slotMachine.spin(quickSpinCheckBox.isChecked() ? 4 : 12, 40, quickSpinCheckBox.isChecked() ? 0.1f : 0.2f, rs);
        return quickSpinCheckBox.isChecked() ? 1 : 2.5f;
    }

    public Image createBg() {
        // The background texture is owned by this dialog and freed by destroyBg when the dialog
        // leaves the stage.
        bgTexture = App.loadInternalTexture("bg_" + getCode());
        return new VisImage(bgTexture);
    }

    public void destroyBg() {
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the dialog was removed, so the texture is disposed then.
        if (stage == null) {
            destroyBg();
        }
    }

    private Callback spinCallback = new Callback() {
        public void call() {
            // Ignores presses while the lever animation from a previous press is still running, or
            // while the reels are still turning.
            if (spinButton.hasActions()) {
                return;
            }
            if (slotMachine.isSpinning()) {
                return;
            }
            final float spinButtonX = spinButton.getX();
            final float spinButtonY = spinButton.getY();
            // A bottom-left y for the button: spinHandlerHeight below the lever centre, minus half
            // the button height.
            float handlerY = spinHandlerY - spinHandlerHeight - spinButton.getHeight() / 2;
            // Flips the lever vertically around the origin set in layoutUI, then restores it, in
            // step with the button's move.
            btnSpinHandler.addAction(Actions.sequence(Actions.scaleTo(1, -1, 0.15f, Interpolation.sineIn), 
            		Actions.scaleTo(1, 1, 0.25f)));
            spinButton.addAction(Actions.sequence(Actions.moveTo(spinButtonX, handlerY, 0.15f, Interpolation.sineIn), 
            		Actions.run(new Runnable() {
                public void run() {
                    try {
                        // spin() runs at the bottom of the lever stroke, before the button returns
                        // to its stored position.
                        spin();
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
                }
            }), Actions.moveTo(spinButtonX, spinButtonY, 0.25f)));
        }
    };

    public void resize(boolean initial) {
        super.resize(initial);
        // Keeps the dialog centred on the screen, raised by 50.
        setPosition(GU.clientHW(), GU.clientHH() + 50, Align.center);
    }

    protected void layoutUI(boolean initial) {
        // Actors added with enabled false do not take touches, so the reels, title, pot label and
        // promotion box never block clicks meant for the buttons.
        addToRoot(bg, true);
        addToRoot(slotMachine, false);
        for (Button bb : betAmountButtons) {
            addToRoot(bb, true);
        }
        for (Button bb : functionButtons) {
            addToRoot(bb, true);
        }
        addToRoot(minipokerTextActor, false);
        addToRoot(autoSpinCheckBox, true);
        addToRoot(quickSpinCheckBox, true);
        addToRoot(btnSpinHandler, true);
        addToRoot(spinButton, true);
        addToRoot(closeButton, true);
        addToRoot(potAmountLabel, false);
        // Rebuilds the promotion box because layout re-adds every actor and the previous box may
        // no longer be attached.
        presentCurrentPromotion();

        // layout
        slotMachine.setPosition(-30, -73, Align.center);
        functionButtons.get(0).setPosition(-328, -130, Align.center);
        functionButtons.get(1).setPosition(-328, -70, Align.center);
        functionButtons.get(2).setPosition(-328, -10, Align.center);
        // Centres the bet row on x = -30, under the reels. For 4 buttons it starts at -30 - 225 =
        // -255 and steps by 150, giving -255, -105, 45 and 195.
        float betAmountX = -30 - (betAmountButtons.length - 1) * 150 / 2;
        for (Button bb : betAmountButtons) {
            bb.setPosition(betAmountX, -200, Align.center);
            betAmountX += 150;
        }
        potAmountLabel.setPosition(-20, 54, Align.center);
        autoSpinCheckBox.setPosition(300, -200, Align.center);
        quickSpinCheckBox.setPosition(-290, -200, Align.center);
        closeButton.setPosition(260, 140, Align.center);
        // The pivot for the lever's flip in spinCallback.
        btnSpinHandler.setOrigin(10, 20);
        btnSpinHandler.setPosition(spinHandlerX, spinHandlerY, Align.center);
        // The spin button sits 16 pixels below the top end of the lever's range, which
        // spinCallback moves it away from and back to.
        spinButton.setPosition(spinHandlerX, spinHandlerY + spinHandlerHeight - 16, Align.center);
    }

    protected Button createCheckBox(String text, boolean spinButtonVisible, Color color) {
        // Builds an image toggle from this game's radio drawables, showing the _radio_ck image
        // while checked.
        VisImageButton checkRadio = UI.createImageButton(GU.getDrawable(getCode() + "_radio"));
        checkRadio.getStyle().imageChecked = GU.getDrawable(getCode() + "_radio_ck");
        return checkRadio;
    }

    public void addFunctionalButton(String drawableName, Callback cb) {
        VisImageButton functionButton = UI.createImageButton(drawableName, "btn_circle_gold", cb);
        // The name "function_" plus the drawable name lets the button be found by name in the
        // actor tree.
        functionButton.setName("function_" + drawableName);
        functionButtons.add(functionButton);
    }

    private void autoSpin(float delay) {
        if (autoSpinCheckBox.isChecked()) {
            // Runs spinCallback after the delay, so the lever animation and all its guards apply
            // to auto spins too.
            GU.schedule(spinCallback, delay);
        }
    }

    /**
     * The request sends the code, then the bet, then a zero byte, an order that differs from the
     * spin request. The timestamp is taken when the request is sent, not when the reply arrives.
     */
    public synchronized void retrievePotAmount() {
        try {
            OutboundMessage retrieveMessage = new OutboundMessage("SLOT_GAME.GET_POT_AMOUNT");
            retrieveMessage.writeAscii(getCode());
            retrieveMessage.writeInt(getBetAmount());
            retrieveMessage.writeByte((byte) 0);
            GU.send(retrieveMessage, new ResponseProcessor() {
                public void process(InboundMessage msg) throws Exception {
                    potAmountLabel.setValue(msg.readLong());
                }
            }, false, false);
            this.lastRetrievePotAmountTime = System.currentTimeMillis();
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    public void updateButtonsState() {
        for (Button bb : betAmountButtons) {
            // While auto spin is on, bet changes and manual spins are blocked; the lever remains
            // usable only through the auto-spin schedule.
            setButtonEnabled(bb, !autoSpinCheckBox.isChecked());
        }
        setButtonEnabled(spinButton, !autoSpinCheckBox.isChecked());
    }

    public void setButtonEnabled(Button button, boolean enabled) {
        // Sets both touchability and the disabled flag so the button neither reacts to input nor
        // shows as active.
        button.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        button.setDisabled(!enabled);
    }

    public void addToRoot(Actor actor, boolean enabled) {
        this.addActor(actor);
        if (!enabled) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    public int[] getBetAmountValues() {
        return betAmountValues;
    }

    public Preferences getPreferences() {
        // Preferences live in a store named by getCode(), so each game keeps its own bet and
        // quick-spin settings.
        return Gdx.app.getPreferences(getCode());
    }

    public void displayMessage(String key, String styleName, float duration) {
        // Looks up the label style by name in the VisUI skin and puts a headline image behind the
        // text.
        displayMessage(key, VisUI.getSkin().get(styleName, Label.LabelStyle.class), new VisImage(GU.getDrawable("bg_headline")),
                duration);
    }

    /**
     * The key is shown as given, not looked up as a string resource.
     */
    public void displayMessage(String key, Label.LabelStyle labelStyle, Actor bg, float duration) {
        final VisLabel message = new VisLabel(key, labelStyle);
        message.setColor(new Color(-3407617));
        message.setAlignment(Align.center);
        message.setWrap(true);
        message.setPosition(0, 0, Align.center);
        Group messageGroup = new Group();
        messageGroup.setOrigin(Align.center);
        if (bg != null) {
            // The background is 20% wider than the text but at least 280 wide, and 8 taller. A
            // 300-wide label gets 360 and a 200-wide label gets 280.
            bg.setSize(Math.max(message.getWidth() * 1.2f, 280), message.getHeight() + 8);
            bg.setPosition(0, 0, Align.center);
            messageGroup.addActor(bg);
        }
        messageGroup.addActor(message);
        messageGroup.setPosition(0, -32, Align.center);
        messageGroup.setScale(0, 0);
        this.addActor(messageGroup);
        // The message grows for a quarter of the duration, holds for half, and then fades while
        // doubling in size for the last quarter, so 3 s splits into 0.75 + 1.5 + 0.75.
        float animationDuration = duration / 4;
        messageGroup.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, animationDuration), 
        		Actions.delay(duration / 2), Actions.parallel(Actions.alpha(0, animationDuration), 
        		Actions.scaleTo(2, 2, animationDuration)), Actions.removeActor()));
        messageGroup.setTouchable(Touchable.disabled);
    }

    public String getCode() {
        // Drawable names, the preferences store and each request sent by this dialog carry this
        // code.
        return "mini_poker";
    }

    public int getCurrency() {
        return 0;
    }

    public int getBetAmount() {
        // Needs a checked button in the group; its user object is the bet value set when the
        // buttons were built.
        return (Integer) betAmountButtonGroup.getChecked().getUserObject();
    }

    public void retrievePromotion(final Callback cb) {
        try {
            OutboundMessage req = new OutboundMessage("SLOT_GAME.GET_PROMOTION");
            req.writeAscii(getCode());
            GU.send(req, new ResponseProcessor() {
                public void process(InboundMessage msg) throws Exception {
                    List<Promotion> retrievedPromotions = new LinkedList<Promotion>();
                    // Offset of server time from local time, passed to each promotion.
                    long serverTimeOffset = msg.readLong() - System.currentTimeMillis();
                    byte nEvents = msg.readByte();
                    long startTimeSvr;
                    long durationTime;
                    String title;
                    // Each event arrives as a start time in server milliseconds, a duration and a
                    // title.
                    for (int i = 0; i < nEvents; i++) {
                        startTimeSvr = msg.readLong();
                        durationTime = msg.readLong();
                        title = msg.readAscii();
                        Date startTime = new Date(startTimeSvr);
                        retrievedPromotions.add(new Promotion(startTime, serverTimeOffset, durationTime, title));
                    }
                    // Dev mode adds a 30-minute "x2" promotion. An offset of -1e7 starts it 10,000
                    // s from now, so it is upcoming, while the random 1e5 branch starts it 100 s
                    // ago, so it is running.
                    if (GU.isInDevMode()) {
                        startTimeSvr = System.currentTimeMillis();
                        durationTime = 1000 * 60 * 30L;
                        int offsetMillis = (int) -1e7;
                        if (Math.random() > 0.5) {
                            offsetMillis = (int) 1e5;
                        }
                        Date startTime = new Date(startTimeSvr - offsetMillis);
                        title = "x2";
                        retrievedPromotions.add(new Promotion(startTime, 0, durationTime, title));
                    }
                    setPromotions(retrievedPromotions);
                    if (cb != null) {
                        cb.call();
                    }
                }
            }, false, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * Refreshes lastState on each promotion up to and including the one returned. It returns the
     * first non-expired promotion in list order, or null for an empty or fully expired list, and
     * needs setPromotions to have run first.
     */
    public Promotion getCurrentPromotion() {
        long now = System.currentTimeMillis();
        for (Promotion promotion : getPromotions()) {
            promotion.lastState = promotion.computeState(now);
            if (promotion.lastState != Promotion.STATE_EXPIRED) {
                return promotion;
            }
        }
        return null;
    }

    /**
     * Removes any old box first, so calling this again replaces the box instead of stacking boxes;
     * with no current promotion it leaves nothing shown.
     */
    public void presentCurrentPromotion() {
        if (promotionContainer != null) {
            promotionContainer.remove();
            promotionContainer = null;
        }
        if (currentPromotion == null) {
            return;
        }
        promotionContainer = new VisTable();
        promotionContainer.pad(4, 8, 4, 8);
        promotionContainer.background(GU.tint("box", Color.BLACK));
        addToRoot(promotionContainer, false);
        VisLabel titleLabel = new VisLabel(currentPromotion.title.toUpperCase(), "n-b-x-large-yellow");
        // The negative top padding pulls the title up over the box's top edge.
        promotionContainer.add(titleLabel).height(36).padTop(-36).row();
        Actor statusHolder;
        String statusKey;
        Color statusColor;
        VisLabel statusLabel = new VisLabel("", "small");
        statusHolder = statusLabel;
        statusLabel.setAlignment(Align.center);
        statusLabel.setSize(96, 22);
        // An upcoming promotion shows its start as dd/MM HH:mm in red. A running one shows a green
        // countdown to its local end time, which replaces the plain label in the last row.
        if (currentPromotion.lastState == Promotion.STATE_COMMING) {
            statusColor = Color.RED;
            statusLabel.setText(StringUtil.formatDate(currentPromotion.startTime, "dd/MM HH:mm"));
            statusKey = "SLOT.EVENT.COMING";
        } else {
            statusColor = Color.GREEN;
            DigitalCountdown timer = new DigitalCountdown(currentPromotion.localEndTime - System.currentTimeMillis(), null, statusLabel);
            timer.setShowHour(true);
            timer.setSize(statusLabel.getWidth(), statusLabel.getHeight());
            statusLabel.setPosition(0, 0);
            statusHolder = timer;
            statusKey = "SLOT.EVENT.LEFT";
        }
        promotionContainer.add(new VisLabel(GU.getString(statusKey), "small", statusColor)).height(22).padTop(8).row();
        promotionContainer.add(statusHolder).height(22);
        promotionContainer.pack();
        // Only running promotions pulse: a 0.25 s grow to 1.2, a 0.25 s shrink back and a 2.5 s
        // pause, a 3-second cycle scaled from the bottom edge.
        if (currentPromotion.lastState != Promotion.STATE_COMMING) {
            promotionContainer.setTransform(true);
            promotionContainer.setOrigin(Align.bottom);
            promotionContainer.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.25f), 
            		Actions.scaleTo(1, 1, 0.25f), Actions.delay(2.5f))));
        }
        layoutPromotion();
    }

    public void act(float delta) {
        super.act(delta);
        if (currentPromotion != null) {
            long now = System.currentTimeMillis();
            // Checked every frame. Expiry moves to the next promotion in the list, possibly none,
            // and any other state change such as upcoming to running only redraws the same
            // promotion.
            int computedState = currentPromotion.computeState(now);
            if (computedState == Promotion.STATE_EXPIRED) {
                currentPromotion = getCurrentPromotion();
                presentCurrentPromotion();
            } else if (computedState != currentPromotion.lastState) {
                currentPromotion.lastState = computedState;
                presentCurrentPromotion();
            }
        }
    }

    protected void layoutPromotion() {
        // Called only after presentCurrentPromotion has created the box.
        promotionContainer.setPosition(-280, 52, Align.center);
    }
}
