/*
 * A scene2d group that plays one slot game against the server. The config reply fills bet amounts,
 * lines and payouts, from which init builds the widgets; later init calls only refresh promotion,
 * stake labels, pot and button state. A spin debits the stake locally, sends SLOT_GAME.SPIN and
 * animates the reply. When auto spin is checked, the next spin is scheduled each time the reels
 * stop. The pot is polled on a 5 s timer and after bet changes, while act keeps the promotion
 * panel and balance button current. Subclasses supply sizes, styles, reel animation and layout.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.core.DigitalCountdown;
import com.tellelor.game.drawable.SpineDrawable;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AnimatedNumberButton;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.PolishLineDrawer;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base of the slot panels (SLOT_GAME.* under the slot code): retrieveConfig first, then init() builds
 * the UI once and refreshes it later. A factory returning null (or a null style) leaves the widget out.
 */
public abstract class SlotPanel extends Group {
    /**
     * Sent with every request, and also used as the Preferences store name and the prefix of
     * symbol and spin-button asset names.
     */
    private final String code;
    public SlotMachine slotMachine;
    public Drawable[] symbols;
    public Button[] betAmountButtons;
    /**
     * Holds exactly one checked bet amount button; its user object is the Integer amount that
     * getBetAmount returns.
     */
    public ButtonGroup<Button> betAmountButtonGroup;
    public Button quickSpinCheckBox, autoSpinCheckBox, spinButton, selectBetLineButton, chestButton;
    public VisTextButton spinModeButton;
    public AnimatedNumberLabel remainSpinLabel, remainChestLabel, totalBetLabel, totalWinLabel, potAmountLabel;
    public AnimatedNumberButton availableBalanceButton;
    public Table promotionContainer;
    /**
     * The promotion shown now; act replaces it once it expires.
     */
    public Promotion currentPromotion;
    /**
     * Filled by retrieveConfig; build reads its first entry as the default amount, so it must not
     * be empty.
     */
    protected int[] betAmountValues;
    protected List<BetLine> betLines;
    protected List<Payout> payouts;
    private List<Promotion> promotions;
    /**
     * Sent with each spin; any value other than 0 makes the stake 0, so nothing is checked against
     * or debited from the balance.
     */
    private byte spinMode;
    /**
     * True from sending a spin until its reply arrives; while set, further spins are refused and
     * act leaves the balance button alone.
     */
    private boolean requesting;
    /**
     * Seconds the last result holds, set in showSpinResult and read when the reels stop to delay
     * the next auto spin.
     */
    private float spinExtraDuration;
    /**
     * Stamped when a pot request is sent or a spin result sets the pot; the polling timer and
     * showSpinResult compare against it.
     */
    private long lastRetrievePotAmountTime;
    /**
     * Last balance pushed to availableBalanceButton; act sets the button only when the balance
     * differs from it.
     */
    private long shownBalance = -1;

    public SlotPanel(String slotCode) {
        code = slotCode;
    }

    public String getCode() {
        return code;
    }

    public int getCurrency() {
        // Currency 0 unless overridden; it goes into spin and pot requests and picks the
        // MONEY_UNIT name in the low-balance message.
        return 0;
    }

    public Preferences getPreferences() {
        // One store per slot code, holding at least the betAmount and quickSpin entries written
        // here.
        return Gdx.app.getPreferences(getCode());
    }

    public List<Payout> getPayouts() {
        return payouts;
    }

    public int getBetAmount() {
        // The Integer stored as user object in build; the group always keeps one button checked.
        return (Integer) betAmountButtonGroup.getChecked().getUserObject();
    }

    public long getTotalBet() {
        return getTotalBet(getBetAmount(), betLines);
    }

    /** Each selected (checked) line costs one bet amount. */
    public static long getTotalBet(int betAmount, List<BetLine> lines) {
        // Example: amount 100 with 9 lines checked costs 900; the long cast keeps large amounts
        // times many lines from overflowing int.
        return (long) betAmount * getSelectedBetLineIds(lines).length;
    }

    public static byte[] getSelectedBetLineIds(List<BetLine> lines) {
        // Checked ids are gathered in list order into a full-size buffer, then trimmed to the n
        // found; no checked line gives an empty array and a total bet of 0.
        byte[] ids = new byte[lines.size()];
        int n = 0;
        for (BetLine line : lines) if (line.button.isChecked()) ids[n++] = line.id;
        byte[] selected = new byte[n];
        System.arraycopy(ids, 0, selected, 0, n);
        return selected;
    }

    // ---- config: SLOT_GAME.GET_CONFIG (ascii code) -> bet amounts, bet lines, payouts

    public void retrieveConfig(final Callback cb) {
        // The three sections are read in reply order, and cb runs only after all are stored, so
        // init may build from them.
        try {
            OutboundMessage req = new OutboundMessage("SLOT_GAME.GET_CONFIG");
            req.writeAscii(getCode());
            GU.send(req, new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    betAmountValues = readBetAmounts(in);
                    betLines = readBetLines(in);
                    payouts = readPayouts(in);
                    cb.call();
                }
            }, true, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    public static int[] readBetAmounts(InboundMessage in) throws IOException {
        // Wire format: a count byte, then one int per amount.
        int[] values = new int[in.readByte()];
        for (int i = 0; i < values.length; i++) values[i] = in.readInt();
        return values;
    }

    public static List<BetLine> readBetLines(InboundMessage in) throws IOException {
        List<BetLine> lines = new ArrayList<>();
        // Each line on the wire is its id byte followed by a byte array, both handed to BetLine.
        for (int n = in.readByte(); n > 0; n--) lines.add(new BetLine(in.readByte(), in.readBytes()));
        return lines;
    }

    public static List<Payout> readPayouts(InboundMessage in) throws IOException {
        List<Payout> list = new ArrayList<>();
        for (int n = in.readByte(); n > 0; n--) {
            Map<Byte, Byte> countByType = new LinkedHashMap<>();
            // Pairs of bytes keyed by the first; LinkedHashMap keeps wire order, and a repeated
            // key keeps its first position but takes the later value.
            for (int k = in.readByte(); k > 0; k--) countByType.put(in.readByte(), in.readByte());
            // After the pairs come one byte and one int, passed to Payout in that order.
            list.add(new Payout(countByType, in.readByte(), in.readInt()));
        }
        return list;
    }

    // ---- UI

    public void init() {
        // Requires retrieveConfig and setPromotions to have run first, since build reads the
        // config and getCurrentPromotion iterates the promotion list.
        if (slotMachine == null) build();
        currentPromotion = getCurrentPromotion();
        presentCurrentPromotion();
        // Also stores the amount, refreshes the total bet and polls the pot for it.
        betAmountChanged();
        updateSelectedBetLineCount();
        updateButtonsState();
    }

    private void build() {
        symbols = new Drawable[getNumOfSprite()];
        // Example: index 3 loads the drawable named by the slot code plus "_symbol@3".
        for (int i = 0; i < symbols.length; i++) symbols[i] = getDrawable(formatSymbolName(i));
        slotMachine = createSlotMachine();
        // The machine takes no touches; widgets added after it are drawn above it.
        addToRoot(slotMachine, false);

        // One style shared by all line buttons: one tint of the box drawable when unchecked,
        // another when checked.
        VisTextButton.VisTextButtonStyle lineStyle = new VisTextButton.VisTextButtonStyle();
        lineStyle.up = GU.tint("box", 0x333333cc);
        lineStyle.checked = GU.tint("box", 0xffb400ff);
        lineStyle.font = getFont("small");
        for (final BetLine line : betLines) {
            line.button = new VisTextButton(String.valueOf(line.id), lineStyle);
            line.button.setSize(32, 24);
            // State is restored before the listener is attached, so the restore itself does not
            // trigger a save.
            line.loadState(this);
            line.button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Every change to a line button is saved immediately.
                    line.saveState(SlotPanel.this);
                }
            });
            addToRoot(line.button, true);
        }

        betAmountButtons = new Button[betAmountValues.length];
        betAmountButtonGroup = new ButtonGroup<>();
        // The first amount is the default when nothing was saved.
        int saved = getPreferences().getInteger("betAmount", betAmountValues[0]);
        for (int i = 0; i < betAmountButtons.length; i++) {
            VisTextButton button = new VisTextButton(StringUtil.formatShortMoney(betAmountValues[i]).toUpperCase(), createBetAmountButtonStyle());
            button.setUserObject(betAmountValues[i]);
            betAmountButtonGroup.add(button);
            // The group checks the first button it is given, so when the saved amount matches none
            // of the values the first stays selected; a match moves the check here.
            if (betAmountValues[i] == saved) button.setChecked(true);
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    betAmountChanged();
                }
            });
            betAmountButtons[i] = button;
            addToRoot(button, true);
        }

        // Each label factory may return null, which addToRoot skips; labels are shown but do not
        // take touches.
        addToRoot(totalBetLabel = createTotalBetLabel(), false);
        addToRoot(totalWinLabel = createTotalWinLabel(), false);
        addToRoot(potAmountLabel = createPotAmountLabel(), false);
        addToRoot(remainSpinLabel = createRemainSpinLabel(), false);
        // The chest label is placed inside the chest button, not on the root.
        remainChestLabel = createRemainChestLabel();
        addToRoot(chestButton = createChestButton(remainChestLabel), true);
        addToRoot(availableBalanceButton = createAvailableBalanceButton(), true);

        selectBetLineButton = createSelectBetLineButton();
        GU.addClickCallback(selectBetLineButton, new Callback() {
            @Override
            public void call() {
                showBetLineDialog();
            }
        });
        addToRoot(selectBetLineButton, true);
        // With a null style there is no mode button, and spinMode stays 0.
        spinModeButton = createSpinModeButton();
        if (spinModeButton != null) {
            GU.addClickCallback(spinModeButton, new Callback() {
                @Override
                public void call() {
                    // 0 = paid spins, 1 = free spins; the server refuses a free spin when none remain.
                    spinMode = (byte) (1 - spinMode);
                    spinModeButton.setText(GU.getString("SLOT.SPIN_MODE." + spinMode));
                }
            });
            addToRoot(spinModeButton, true);
        }
        quickSpinCheckBox = createQuickSpinCheckBox();
        // Restored from preferences; each tap stores the new state at once.
        quickSpinCheckBox.setChecked(getPreferences().getBoolean("quickSpin", false));
        GU.addClickCallback(quickSpinCheckBox, new Callback() {
            @Override
            public void call() {
                Preferences pref = getPreferences();
                pref.putBoolean("quickSpin", quickSpinCheckBox.isChecked());
                pref.flush();
            }
        });
        addToRoot(quickSpinCheckBox, true);
        autoSpinCheckBox = createAutoSpinCheckBox();
        GU.addClickCallback(autoSpinCheckBox, new Callback() {
            @Override
            public void call() {
                // Checking the box locks the stake controls and starts a spin immediately;
                // unchecking only unlocks them, because autoSpin does nothing when unchecked.
                updateButtonsState();
                autoSpin(0);
            }
        });
        addToRoot(autoSpinCheckBox, true);
        spinButton = createSpinButton();
        // The same callback instance is what auto spin schedules.
        GU.addClickCallback(spinButton, spinCallback);
        addToRoot(spinButton, true);
        addFunctionButtons();

        addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Polled at most every 5 s, and only while the panel and all its ancestors show.
                if (System.currentTimeMillis() - lastRetrievePotAmountTime < 5000) return;
                // Both the poll and a bet change stamp lastRetrievePotAmountTime, so a tick soon
                // after one of them is skipped.
                for (Actor a = SlotPanel.this; a != null; a = a.getParent()) if (!a.isVisible()) return;
                retrievePotAmount();
            }
        }), Actions.delay(5))));
    }

    public SlotMachine createSlotMachine() {
        // The reels drive auto spin: each time spinning stops, the next spin is scheduled after
        // spinExtraDuration seconds.
        SlotMachine machine = new SlotMachine(symbols, getReelCount(), 1f, getLineCount(), getMachineHSpace(), getMachineVSpace()) {
            @Override
            protected void spinningChanged() {
                super.spinningChanged();
                if (!isSpinning()) autoSpin(spinExtraDuration);
            }
        };
        machine.pack();
        // Centred on the panel's origin; line buttons, win lines and messages are placed from its
        // bounds.
        machine.setPosition(0, 0, Align.center);
        return machine;
    }

    public void layoutUI() throws Exception {
        // Line numbers stand in two columns beside the machine: the first half left, the rest right.
        int half = (betLines.size() + 1) / 2;
        float span = slotMachine.getHeight() + 2 * getLineButtonVPad();
        for (int i = 0; i < betLines.size(); i++) {
            boolean first = i < half;
            int n = first ? half : betLines.size() - half, k = first ? i : i - half;
            float x = first ? slotMachine.getX() - getLineButtonHPad() : slotMachine.getRight() + getLineButtonHPad();
            // Button k of n sits at the centre of the k-th of n equal slices, counted down from
            // the top pad; e.g. span 300 and n 5 put k 0 at 30 below and k 4 at 270 below.
            float y = slotMachine.getTop() + getLineButtonVPad() - span * (k + .5f) / n + getLineButtonDeltaY();
            BetLine line = betLines.get(i);
            // The stored position and side are where animateWinLine begins or ends the drawn line.
            line.setupInitPos(x, y, first);
            line.button.setPosition(x, y, Align.center);
        }
    }

    /** A null actor (an absent widget) is skipped; false only disables touch. */
    public void addToRoot(Actor actor, boolean visibleAndTouchable) {
        if (actor == null) return;
        addActor(actor);
        if (!visibleAndTouchable) actor.setTouchable(Touchable.disabled);
    }

    public void setButtonEnabled(Button button, boolean enabled) {
        // Touch and the disabled look change together, so a locked button neither reacts nor looks
        // active.
        button.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        button.setDisabled(!enabled);
    }

    public void updateButtonsState() {
        // Auto spin locks everything that changes the stake.
        boolean manual = !autoSpinCheckBox.isChecked();
        for (Button button : betAmountButtons) setButtonEnabled(button, manual);
        for (BetLine line : betLines) setButtonEnabled(line.button, manual);
        setButtonEnabled(spinButton, manual);
        setButtonEnabled(selectBetLineButton, manual);
        if (spinModeButton != null) setButtonEnabled(spinModeButton, manual);
    }

    public void updateSelectedBetLineCount() {
        // Only a text button can show the count; any other button type skips this step.
        if (selectBetLineButton instanceof TextButton)
            ((TextButton) selectBetLineButton).setText(String.valueOf(getSelectedBetLineIds(betLines).length));
        if (totalBetLabel != null) totalBetLabel.setValue(getTotalBet());
    }

    protected void betAmountChanged() {
        Preferences pref = getPreferences();
        // Saved at once so the next build restores the same amount; the pot is then re-polled,
        // since it is requested for a specific amount.
        pref.putInteger("betAmount", getBetAmount());
        pref.flush();
        if (totalBetLabel != null) totalBetLabel.setValue(getTotalBet());
        retrievePotAmount();
    }

    /** A popup of every bet line drawn on the grid; a click toggles the line. */
    protected void showBetLineDialog() {
        // Kept so the select-all and deselect-all buttons can reach every line button in the
        // dialog.
        final List<BetLineButton> buttons = new ArrayList<>();
        AppDialog dialog = new AppDialog(GU.getString("SLOT.SELECT_LINE"), true) {
            @Override
            protected void createUI(Table content) {
                Button.ButtonStyle style = new Button.ButtonStyle();
                style.up = GU.tint("box", 0x000000aa);
                for (BetLine line : betLines) {
                    BetLineButton button = new BetLineButton(SlotPanel.this, line, style, "small", 0xffffff33, 0xffb400ff, 0xffffff88, 0xffffffff);
                    buttons.add(button);
                    content.add(button).pad(4).padLeft(24);
                    // Five line buttons per row.
                    if (buttons.size() % 5 == 0) content.row();
                }
                // true makes the Select all button and false the Deselect all button; each sets
                // every line button to that value.
                for (final boolean all : new boolean[]{true, false}) {
                    VisTextButton button = createPopupDialogButton(all ? "SLOT.SELECT_ALL" : "SLOT.DESELECT_ALL");
                    GU.addClickCallback(button, new Callback() {
                        @Override
                        public void call() {
                            for (BetLineButton b : buttons) b.setChecked(all);
                        }
                    });
                    getButtonsTable().add(button);
                }
            }
        };
        // Hook for subclasses; empty here.
        formatPopupDialog(dialog);
        GU.showDialog(dialog);
    }

    // ---- spin: SLOT_GAME.SPIN

    private final Callback spinCallback = new Callback() {
        // A single instance, shared by the spin button and by every scheduled auto spin.
        @Override
        public void call() throws Exception {
            spin();
        }
    };

    private void autoSpin(float delay) {
        // The delay is 0 when the checkbox is tapped and spinExtraDuration when the reels stop.
        if (autoSpinCheckBox.isChecked()) GU.schedule(spinCallback, delay);
    }

    private void stopAutoSpin() {
        // Also unlocks the stake controls.
        autoSpinCheckBox.setChecked(false);
        updateButtonsState();
    }

    public void spin() throws Exception {
        // An anonymous player is sent to login and auto spin stops, so no request goes out.
        if (((App) GU.getApp()).isLoggedInAnonymous()) {
            stopAutoSpin();
            new ShowLoginCallback().call();
            return;
        }
        // Only one spin may be in flight: a tap during a pending request or while the reels move
        // is ignored.
        if (requesting || slotMachine.isSpinning()) return;
        final CPlayer cPlayer = GU.getCPlayer();
        // A free spin stakes 0, so the balance check passes and the local balance does not change.
        final long stake = spinMode == 0 ? getTotalBet() : 0;
        if (cPlayer.getChipAvailableBalance() < stake) {
            String currency = GU.getString("MONEY_UNIT." + getCurrency());
            // The $currency$ placeholder becomes the localized name of this panel's currency; auto
            // spin then stops instead of retrying.
            displayMessage(StringUtil.replaceAll(GU.getString("SLOT.BALANCE_NOT_ENOUGH"), "$currency$", currency), Color.WHITE, 3);
            stopAutoSpin();
            return;
        }
        // Taken off the local balance at once, so back-to-back spins cannot pass the check twice.
        cPlayer.setChipBalance(cPlayer.getChipBalance() - stake);
        OutboundMessage msg = new OutboundMessage("SLOT_GAME.SPIN");
        msg.writeAscii(getCode());
        msg.writeByte((byte) getCurrency());
        msg.writeInt(getBetAmount());
        msg.writeByte(spinMode);
        // Wire order: code, currency byte, bet amount int, mode byte, then the checked line ids.
        msg.write(getSelectedBetLineIds(betLines));
        // Set just before sending and cleared first thing in the handler, whether the reply
        // succeeded or not.
        requesting = true;
        GU.send(msg, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage in, boolean success, String error) throws Exception {
                requesting = false;
                if (!success) {
                    // Restores exactly the stake captured at send time, so a failed spin costs
                    // nothing.
                    cPlayer.setChipBalance(cPlayer.getChipBalance() + stake);
                    stopAutoSpin();
                    return false;
                }
                showSpinResult(readSpinResult(in, getReelCount(), getLineCount()));
                return true;
            }
        }, true, true);
    }

    /** The reply to SLOT_GAME.SPIN, in wire order. */
    public static class SpinResult {
        /**
         * Indexed by reel first; toReelResults gives the row order.
         */
        public byte[][] reels;
        public byte[] winLines;
        public long winAmount, potAmount, chestAmount;
        public boolean jackpot, prize;
        public short freeSpins;
        public byte blueCoins, goldenCoins;
    }

    /**
     * Fields must be read in exactly this order; jackpot and prize are true only when their byte
     * is 1.
     */
    public static SpinResult readSpinResult(InboundMessage in, int reelCount, int lineCount) throws IOException {
        SpinResult r = new SpinResult();
        r.reels = toReelResults(in.readBytes(), reelCount, lineCount);
        r.winLines = in.readBytes();
        r.winAmount = in.readLong();
        r.potAmount = in.readLong();
        r.jackpot = in.readByte() == 1;
        r.freeSpins = in.readShort();
        r.chestAmount = in.readLong();
        r.blueCoins = in.readByte();
        r.goldenCoins = in.readByte();
        r.prize = in.readByte() == 1;
        return r;
    }

    /**
     * The server sends the symbols reel by reel, each from the top row down (row r is the row that
     * BetLine.lineIds names); a reel lands its ids from the bottom row up.
     */
    public static byte[][] toReelResults(byte[] symbols, int reelCount, int lineCount) {
        // symbols must hold at least reelCount times lineCount bytes, or the copy fails.
        byte[][] reels = new byte[reelCount][lineCount];
        // Example: with 3 rows, reel 1 reads bytes 3, 4 and 5 into reels[1][2], reels[1][1] and
        // reels[1][0].
        for (int r = 0; r < reelCount; r++)
            for (int row = 0; row < lineCount; row++) reels[r][lineCount - 1 - row] = symbols[r * lineCount + row];
        return reels;
    }

    private void showSpinResult(final SpinResult r) {
        // Set before the reels start, because spinningChanged reads it as soon as they stop.
        spinExtraDuration = getEndingDuration(r.winAmount, r.blueCoins, r.goldenCoins, r.jackpot, r.prize);
        // A pot polled after the spin was sent is newer than the one in the reply.
        final long expectedTime = lastRetrievePotAmountTime;
        GU.playSound("spinning");
        // The value animateSpin returns is the delay before this callback shows the payout.
        GU.schedule(new Callback() {
            @Override
            public void call() {
                // The reply's pot is applied only if no poll ran during the spin; otherwise the
                // polled value stands.
                if (lastRetrievePotAmountTime == expectedTime) {
                    potAmountLabel.setValue(r.potAmount);
                    lastRetrievePotAmountTime = System.currentTimeMillis();
                }
                if (totalWinLabel != null) totalWinLabel.setValue(r.winAmount);
                if (remainSpinLabel != null) remainSpinLabel.setValue(r.freeSpins);
                if (remainChestLabel != null) remainChestLabel.setValue(r.chestAmount);
                // Every won line blinks at the same time.
                for (byte winLine : r.winLines) animateWinLine(winLine);
                // With no win, the labels are updated but no sound or message plays.
                if (r.winAmount <= 0) return;
                GU.playSound("slot_win");
                String text = "+" + StringUtil.formatMoney(r.winAmount);
                if (r.jackpot) {
                    GU.showAnimation("slot_effect_jackpot", spinExtraDuration, null, GU.getAtlas());
                    text = GU.getString("SLOT.JACKPOT") + "\n" + text;
                }
                // The message lasts as long as the pause before the next auto spin.
                displayMessage(text, Color.YELLOW, spinExtraDuration);
            }
        }, animateSpin(r.reels));
    }

    /** Seconds the result stays before the next auto spin. */
    public float getEndingDuration(long winAmount, byte numberOfBlueCoins, byte numberOfGoldenCoins, boolean increaseImmediately, boolean processPrize) {
        // Example: a win with 2 blue and 1 golden coin gives 3 + 0.5 × 3 = 4.5 s; no win, no prize
        // and no coins give 1 s.
        return (winAmount > 0 || processPrize ? 3 : 1) + .5f * (numberOfBlueCoins + numberOfGoldenCoins);
    }

    public void animateWinLine(byte winLine) {
        // Four blinks by default.
        animateWinLine(winLine, 4);
    }

    /** Blinks the won line, drawn from its number button through its symbol on each reel. */
    public void animateWinLine(byte winLine, int blinks) {
        for (BetLine line : betLines) {
            if (line.id != winLine) continue;
            int reels = line.lineIds.length;
            // One point per reel plus one for the line button, two floats each; the button point
            // goes first for left-column lines and last for right-column lines, so the path always
            // runs from the button across the reels.
            float[] points = new float[reels * 2 + 2];
            int p = line.initPosFirst ? 2 : 0;
            // x0 is the first reel's centre, with the reels getMachineHSpace apart and centred in
            // the machine width.
            float x0 = slotMachine.getX() + (slotMachine.getWidth() - getMachineHSpace() * (reels - 1)) / 2;
            // yc is the centre of row 0, half the row stack above the machine centre, and each row
            // id steps one getMachineVSpace down; e.g. 3 rows, spacing 100 and centre 200 put row
            // 0 at 300 and row 2 at 100.
            float yc = slotMachine.getY() + slotMachine.getHeight() / 2 + (getLineCount() - 1) / 2f * getMachineVSpace();
            for (int c = 0; c < reels; c++) {
                points[p++] = x0 + c * getMachineHSpace();
                points[p++] = yc - line.lineIds[c] * getMachineVSpace();
            }
            p = line.initPosFirst ? 0 : points.length - 2;
            points[p] = line.initPosX;
            points[p + 1] = line.initPosY;
            PolishLineDrawer drawer = new PolishLineDrawer(points, getDrawable("bet_line"));
            addToRoot(drawer, false);
            // Each blink shows the line for 0.3 s and hides it for 0.2 s, after which the drawer
            // removes itself.
            drawer.addAction(Actions.sequence(Actions.repeat(blinks, Actions.sequence(Actions.visible(true), Actions.delay(.3f),
                    Actions.visible(false), Actions.delay(.2f))), Actions.removeActor()));
            // The line button pulses in step, 0.5 s per blink.
            line.button.addAction(Actions.repeat(blinks, Actions.sequence(Actions.alpha(.3f, .25f), Actions.alpha(1, .25f))));
        }
    }

    // ---- pot: SLOT_GAME.GET_POT_AMOUNT

    public void retrievePotAmount() {
        try {
            OutboundMessage req = new OutboundMessage("SLOT_GAME.GET_POT_AMOUNT");
            req.writeAscii(getCode());
            // The pot depends on the bet amount and currency, so it is requested for the amount
            // selected now.
            req.writeInt(getBetAmount());
            req.writeByte((byte) getCurrency());
            GU.send(req, new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    potAmountLabel.setValue(in.readLong());
                }
            }, false, false);
            // Stamped at send time, not on reply, so the timer and showSpinResult measure from the
            // request.
            lastRetrievePotAmountTime = System.currentTimeMillis();
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    // ---- promotion: SLOT_GAME.GET_PROMOTION

    public void retrievePromotion(final Callback cb) {
        try {
            OutboundMessage req = new OutboundMessage("SLOT_GAME.GET_PROMOTION");
            req.writeAscii(getCode());
            GU.send(req, new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    List<Promotion> list = new LinkedList<>();
                    // The first long is the server clock; its offset from the local clock in ms
                    // goes to each Promotion, along with a start time, a second long and an ascii
                    // title read per entry.
                    long serverTimeOffset = in.readLong() - System.currentTimeMillis();
                    for (int n = in.readByte(); n > 0; n--)
                        list.add(new Promotion(new Date(in.readLong()), serverTimeOffset, in.readLong(), in.readAscii()));
                    setPromotions(list);
                    // cb may be null.
                    if (cb != null) cb.call();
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

    /** The first promotion not expired, or null. */
    public Promotion getCurrentPromotion() {
        // Every promotion visited gets its state stored, and list order decides which one is shown
        // when several have not expired; a null list throws.
        long now = System.currentTimeMillis();
        for (Promotion promotion : getPromotions()) {
            promotion.lastState = promotion.computeState(now);
            if (promotion.lastState != Promotion.STATE_EXPIRED) return promotion;
        }
        return null;
    }

    public void presentCurrentPromotion() {
        // The previous panel is removed first, so presenting again after a state change leaves
        // only one.
        if (promotionContainer != null) {
            promotionContainer.remove();
            promotionContainer = null;
        }
        if (currentPromotion == null) return;
        promotionContainer = new VisTable();
        promotionContainer.pad(4, 8, 4, 8);
        promotionContainer.background(GU.tint("box", Color.BLACK));
        addToRoot(promotionContainer, false);
        // The negative top pad lifts the title above the box.
        promotionContainer.add(new VisLabel(currentPromotion.title.toUpperCase(), "n-b-x-large-yellow")).height(36).padTop(-36).row();
        VisLabel statusLabel = new VisLabel("", "small");
        statusLabel.setAlignment(Align.center);
        statusLabel.setSize(96, 22);
        Actor statusHolder = statusLabel;
        // An upcoming promotion shows its start date; a running one shows a countdown instead.
        boolean coming = currentPromotion.lastState == Promotion.STATE_COMMING;
        if (coming) {
            statusLabel.setText(StringUtil.formatDate(currentPromotion.startTime, "dd/MM HH:mm"));
        } else {
            // The countdown length is localEndTime minus now, in ms.
            DigitalCountdown timer = new DigitalCountdown(currentPromotion.localEndTime - System.currentTimeMillis(), null, statusLabel);
            timer.setShowHour(true);
            timer.setSize(statusLabel.getWidth(), statusLabel.getHeight());
            statusLabel.setPosition(0, 0);
            statusHolder = timer;
        }
        promotionContainer.add(new VisLabel(GU.getString(coming ? "SLOT.EVENT.COMING" : "SLOT.EVENT.LEFT"), "small", coming ? Color.RED : Color.GREEN)).height(22).padTop(8).row();
        promotionContainer.add(statusHolder).height(22);
        promotionContainer.pack();
        // Only a running promotion pulses: 0.25 s up to 1.2×, 0.25 s back, then a 2.5 s rest,
        // forever; a table must have transform enabled for scaling to apply.
        if (!coming) {
            promotionContainer.setTransform(true);
            promotionContainer.setOrigin(Align.bottom);
            promotionContainer.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.25f),
                    Actions.scaleTo(1, 1, 0.25f), Actions.delay(2.5f))));
        }
        // The subclass positions the rebuilt container.
        layoutPromotion();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (currentPromotion != null) {
            // The state is recomputed every frame; expiry moves on to the next live promotion in
            // the list, while any other change rebuilds the panel for the same one.
            int state = currentPromotion.computeState(System.currentTimeMillis());
            if (state == Promotion.STATE_EXPIRED) {
                currentPromotion = getCurrentPromotion();
                presentCurrentPromotion();
            } else if (state != currentPromotion.lastState) {
                currentPromotion.lastState = state;
                presentCurrentPromotion();
            }
        }
        // The balance catches up with the server only between spins, so a win is not shown early.
        if (availableBalanceButton != null && !requesting && !slotMachine.isSpinning()) {
            long balance = GU.getCPlayer().getChipAvailableBalance();
            // The assignment inside the call keeps shownBalance in step, so the button is touched
            // only when the balance changes.
            if (balance != shownBalance) availableBalanceButton.setValue(shownBalance = balance);
        }
    }

    // ---- messages

    public void displayMessage(String text, Color color, float duration) {
        Label.LabelStyle style = new Label.LabelStyle(getFont("small"), color);
        VisLabel message = new VisLabel(text, style);
        message.setAlignment(Align.center);
        message.setPosition(0, 0, Align.center);
        Image bg = new Image(getMessageBg());
        // The background width is the largest of 1.2× the text width, its own width and 280; e.g.
        // 300 px of text gives 360.
        bg.setSize(Math.max(message.getWidth() * 1.2f, Math.max(bg.getWidth(), 280)), message.getHeight() + 8);
        bg.setPosition(0, 0, Align.center);
        Group group = new Group();
        group.addActor(bg);
        group.addActor(message);
        setMessagePosition(group);
        // Starts at zero scale so it grows in.
        group.setScale(0);
        group.setTouchable(Touchable.disabled);
        addActor(group);
        // A quarter growing in, half holding, a quarter fading out while growing to 2x.
        float quarter = duration / 4;
        // Example: a 3 s message grows for 0.75 s, holds for 1.5 s, fades and doubles for 0.75 s,
        // then removes itself.
        group.addAction(Actions.sequence(Actions.scaleTo(1, 1, quarter), Actions.delay(duration / 2),
                Actions.parallel(Actions.alpha(0, quarter), Actions.scaleTo(2, 2, quarter)), Actions.removeActor()));
    }

    public void setMessagePosition(Group messageContainer) {
        // Centred on the machine.
        messageContainer.setPosition(slotMachine.getX() + slotMachine.getWidth() / 2, slotMachine.getY() + slotMachine.getHeight() / 2);
    }

    /** A copy of the headline background, so a subclass may resize it. */
    public Drawable getMessageBg() {
        return GU.tint("bg_headline", Color.WHITE);
    }

    // ---- resources

    public Skin getSkin() {
        return VisUI.getSkin();
    }

    public Drawable getDrawable(String name) {
        return GU.getDrawable(name);
    }

    public SpineDrawable getSpineDrawable(String name) {
        // No spine drawables by default.
        return null;
    }

    public BitmapFont getFont(String name) {
        return GU.getFont(name);
    }

    public Drawable getSpinButtonDrawable() {
        // The asset name is the slot code followed by "_spin_button".
        return getDrawable(getCode() + "_spin_button");
    }

    protected String formatSymbolName(int type) {
        return getCode() + "_symbol@" + type;
    }

    public void formatPopupDialog(AppDialog dialog) {
    }

    public VisTextButton createPopupDialogButton(String key) {
        return new VisTextButton(GU.getString(key), "btn_cyan");
    }

    // ---- widget factories

    public AnimatedNumberLabel createAnimatedLabel(Label.LabelStyle style, final String prefix) {
        // A null style means the subclass has no such label; the null is passed on, and addToRoot
        // skips it.
        if (style == null) return null;
        AnimatedNumberLabel label = new AnimatedNumberLabel(0, style) {
            @Override
            public String formatValue(long value) {
                // The prefix goes before the formatted number, so the total bet label reads its
                // localized caption, a colon and the amount.
                return prefix + super.formatValue(value);
            }
        };
        label.setAlignment(Align.center);
        return label;
    }

    public AnimatedNumberLabel createTotalBetLabel() {
        return createAnimatedLabel(createTotalBetLabelStyle(), GU.getString("SLOT.TOTAL_BET") + ": ");
    }

    public AnimatedNumberLabel createTotalWinLabel() {
        return createAnimatedLabel(createTotalWinLabelStyle(), GU.getString("SLOT.TOTAL_WIN") + ": ");
    }

    public AnimatedNumberLabel createPotAmountLabel() {
        return createAnimatedLabel(createPotAmountLabelStyle(), "");
    }

    public AnimatedNumberLabel createRemainSpinLabel() {
        return createAnimatedLabel(createRemainSpinLabelStyle(), "");
    }

    public AnimatedNumberLabel createRemainChestLabel() {
        return createAnimatedLabel(createRemainChestLabelStyle(), "");
    }

    public Button createChestButton(Label chestValueLabel) {
        Button.ButtonStyle style = createChestButtonStyle();
        if (style == null) return null;
        Button button = new Button(style);
        // When there is a chest amount label, it sits inside the button and expands to fill it.
        if (chestValueLabel != null) button.add(chestValueLabel).expand();
        return button;
    }

    public VisTextButton createSpinModeButton() {
        VisTextButton.VisTextButtonStyle style = createSpinModeButtonStyle();
        // The caption starts at the mode 0 text, matching the initial spinMode.
        return style == null ? null : new VisTextButton(GU.getString("SLOT.SPIN_MODE.0"), style);
    }

    public Button createSelectBetLineButton() {
        // The caption starts empty; updateSelectedBetLineCount fills in the checked line count.
        return new VisTextButton("", createSelectBetLineButtonStyle());
    }

    public AnimatedNumberButton createAvailableBalanceButton() {
        VisTextButton.VisTextButtonStyle style = createAvailableBalanceButtonStyle();
        if (style == null) return null;
        AnimatedNumberButton button = new AnimatedNumberButton(GU.getCPlayer().getChipAvailableBalance(), style);
        // Tapping the balance opens recharge.
        GU.addClickCallback(button, new ShowRechargeCallback(null));
        return button;
    }

    public int getLineButtonDeltaY() {
        return 0;
    }

    /**
     * Starts the reel animation for the result grid and returns the delay, in seconds, before
     * showSpinResult shows the payout.
     */
    protected abstract float animateSpin(byte[][] resultMatrix);

    public abstract int getNumOfSprite();

    public abstract int getReelCount();

    /**
     * Rows per reel; together with getReelCount it sizes the result grid and the win-line
     * geometry.
     */
    public abstract int getLineCount();

    public abstract float getMachineHSpace();

    public abstract float getMachineVSpace();

    /**
     * The horizontal gap layoutUI leaves between the machine and each column of line buttons.
     */
    public abstract int getLineButtonHPad();

    /**
     * The vertical pad layoutUI adds above and below the machine when spreading the line buttons.
     */
    public abstract int getLineButtonVPad();

    public abstract Button createSpinButton();

    public abstract Button createAutoSpinCheckBox();

    public abstract Button createQuickSpinCheckBox();

    public abstract void addFunctionButtons();

    /**
     * Called after each rebuild to position promotionContainer.
     */
    protected abstract void layoutPromotion();

    protected abstract VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle();

    public abstract VisTextButton.VisTextButtonStyle createBetAmountButtonStyle();

    public abstract VisTextButton.VisTextButtonStyle createSpinModeButtonStyle();

    public abstract VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle();

    protected abstract Button.ButtonStyle createChestButtonStyle();

    protected abstract Label.LabelStyle createRemainChestLabelStyle();

    protected abstract Label.LabelStyle createRemainSpinLabelStyle();

    public abstract Label.LabelStyle createTotalBetLabelStyle();

    public abstract Label.LabelStyle createTotalWinLabelStyle();

    public abstract Label.LabelStyle createPotAmountLabelStyle();
}
