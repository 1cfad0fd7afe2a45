/*
 * Runs the client view of a bowl-and-dice betting table, with a Spine bowl, a bet board, chip
 * buttons, a history strip and the player seats. load fetches history and payout rates with a HINT
 * request, and loadBoardData restores a snapshot of the round. After that, matchStarted,
 * setTableTurn and the RAISE, OPEN and DIVIDE_CHIP handlers move chips, shake and open the bowl,
 * and settle bets. The bowl's track 0 is shared by every animation call, and each call replaces
 * whatever was playing. Dice faces are set by swapping attachments in the slots named dice1 to
 * diceN. The chip panel is rebuilt on every state entry, and board clicks send BET only in the
 * "bet" state.
 */
package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.tellelor.game.App;
import com.tellelor.game.BarCountdown;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.ListTablePlayerDialog;
import com.tellelor.game.core.State;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.SpineActor;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class GameTable extends AbstractGameTable<KKTableSlot> {
    /**
     * Built through the overridable createBoard. Field initializers run only after the superclass
     * constructor returns, so the board is not available while that constructor runs.
     */
    public Board board = createBoard();
    /**
     * Held in seconds, converted from the milliseconds in loadBoardData. The shake duration
     * stretches upBat plus xocDia, and half of the open duration is given to moBat.
     */
    public float diceShakeDuration, diceOpenDuration;
    /**
     * Plain invisible actor that is only positioned, in updateSlotPosition. It is the source and
     * target of the banker's chip moves in DIVIDE_CHIP.
     */
    public Actor banker = new Actor();
    public SkeletonActor bowl;

    public Table chipButtonPanel = new Table();
    /**
     * Holds the rebuilt chip buttons. The checked button's user object is the Long amount that a
     * board click bets.
     */
    public ButtonGroup chipButtonGroup = new ButtonGroup<>();
    /**
     * Newest record sits at child index 0, and older columns are dimmed and trimmed from the end
     * by addHistRecord.
     */
    public HorizontalGroup historyPanel;

    /**
     * Owned by this table. It is created in createUI and disposed in destroyUI.
     */
    protected Texture bgTexture;
    /**
     * Replaced on every setTableTurn call, and taken off the stage when an OPEN request arrives.
     */
    protected BarCountdown tableCountdown;

    public GameTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);
        // Must come before the next line, because historyPanel stays null until createHistoryPanel
        // assigns it.
        createHistoryPanel();
        historyPanel.pad(getHistSpacing()).space(getHistSpacing());
        // Lets touches pass through the history strip to whatever lies beneath it.
        historyPanel.setTouchable(Touchable.disabled);
    }

    public void createHistoryPanel() {
        // Anonymous subclass that stretches the "bg-hist" drawable over the group's bounds before
        // drawing the record columns on top.
        historyPanel = new HorizontalGroup() {
            public Drawable bg = GU.getDrawable("bg-hist");

            public void draw(Batch batch, float parentAlpha) {
                // Resets the batch tint to white with the parent's alpha, so a colour left by an
                // earlier actor does not tint the background.
                batch.setColor(1, 1, 1, parentAlpha);
                bg.draw(batch, getX(), getY(), getWidth(), getHeight());
                super.draw(batch, parentAlpha);
            }
        };
    }

    protected Board createBoard() {
        return new KKBoard();
    }

    @Override
    protected void load() throws Exception {
        super.load();
        // HINT reply layout: a count byte and that many byte arrays, one history record each. Then
        // a count byte, and for each bet slot an id byte and a short payout in hundredths, so 195
        // becomes 1.95. Each record goes to the front of the strip, so the last one received ends
        // up first.
        GU.send(new OutboundMessage("HINT"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                byte histSize = in.readByte();
                for (int i = 0; i < histSize; i++) {
                    addHistRecord(in.readBytes());
                }
                byte betSlotSize = in.readByte();
                for (int i = 0; i < betSlotSize; i++) {
                    byte slotId = in.readByte();
                    float payoutRate = in.readShort() / 100f;
                    board.setBetSlotPayoutRate(slotId, payoutRate);
                }
            }
        }, false, false);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();

        bgTexture = createBgTexture();
        bgImage = new VisImage(bgTexture);

        bowl = createBowl();
        bowl.setTouchable(Touchable.disabled);
        bowl.getAnimationState().setAnimation(0, "moBat", false);
        // Jumps straight to the last frame of moBat instead of playing it, so the bowl starts in
        // that pose.
        bowl.getAnimationState().update(bowl.getAnimationState().getCurrent(0).getAnimation().getDuration());

        // Gives the dice bones a random spread before the first round.
        positionDiceSymbol();

        // Each addActorAt(0) pushes the earlier inserts up. The final order from the bottom is
        // bowl, board, historyPanel, chipButtonPanel, and all of them sit below what
        // super.createUI already put in ui.
        ui.addActorAt(0, chipButtonPanel);
        ui.addActorAt(0, historyPanel);
        ui.addActorAt(0, board);
        ui.addActorAt(0, bowl);

        VisImageButton button = UI.createCircleFrameButton("ic_group", new Callback() {
            @Override
            public void call() {
                ListTablePlayerDialog.show(GU.getString("TABLE_PLAYER.TITLE"));
            }
        });
        // The negative pad pulls the icon up, and row() puts the count label on its own line under
        // the icon.
        button.getImageCell().padTop(-12).row();

        VisLabel playerCountLabel = new VisLabel("", "small-sr-yellow");
        playerCountLabel.setAlignment(Align.center);
        // The name lets other code find this label by name to write the player count into it.
        playerCountLabel.setName("tablePlayerCount");
        button.add(playerCountLabel).size(60, 24).padTop(-12);
        // Stored so that updateSlotPosition can place the button on later layouts.
        data.put("listTablePlayerButton", button);
        // Appended last, so it draws above everything else in ui.
        ui.addActor(button);
    }

    protected SpineActor createBowl() {
        // The path follows the game code, for example "anim/anim_klaklouk.json".
        return GU.createSpineActor(GU.getAtlas(), "anim/anim_" + getGameCode() + ".json");
    }

    @Override
    public void destroyUI() {
        super.destroyUI();
        // The null check lets destroyUI run before createUI, or twice, without disposing the
        // texture twice.
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    @Override
    public void loadBoardData(InboundMessage in, boolean full) throws Exception {
        // Clears the old highlight and chips first, so the snapshot replaces the board rather than
        // adding to it.
        board.clearBetSlotHighlight();
        board.clearBetSlot();

        // Fields must be read in the order they were written: two int durations in milliseconds
        // (5000 becomes 5.0 s), the dice bytes, result pairs, the table's chip totals, the current
        // player's chips, and a flag byte.
        diceShakeDuration = in.readInt() / 1000f;
        diceOpenDuration = in.readInt() / 1000f;

        byte[] dices = in.readBytes();

        byte histSize = in.readByte();
        // Pairs are read as bet slot id then result. A repeated id keeps only its last result.
        Map<Byte, Byte> winningResultByBetSlotId = new HashMap<>();
        for (int i = 0; i < histSize; i++) {
            winningResultByBetSlotId.put(in.readByte(), in.readByte());
        }

        byte betSlotChipSize = in.readByte();
        for (int i = 0; i < betSlotChipSize; i++) {
            byte betSlotId = in.readByte();
            long amount = in.readLong();
            // The null source means the chips appear without flying from any seat.
            board.fireChip(null, betSlotId, amount);
        }

        byte cPlayerBetSlotChipSize = in.readByte();
        for (int i = 0; i < cPlayerBetSlotChipSize; i++) {
            byte betSlotId = in.readByte();
            long amount = in.readLong();
            board.fireCPlayerChip(betSlotId, amount);
        }

        // Only the byte value 1 counts as showing the result, and any other value means the bowl
        // stays closed.
        boolean showResult = in.readByte() == 1;

        // Without the result the bowl jumps to the end of xocDia. With it the dice faces are set
        // and the bowl jumps to the end of moBat.
        if (!showResult) {
            TrackEntry animation = bowl.getAnimationState().setAnimation(0, "xocDia", false);
            bowl.getAnimationState().update(animation.getAnimation().getDuration());
        } else {
            int i = 0;
            for (byte dice : dices) {
                // Pre-increment makes the slot names start at dice1, matching the bone names used
                // by positionDiceSymbol. A die value of 4 picks attachment "xoc_dice4".
                String slotName = "dice" + (++i);
                String attachmentName = getSymbolDrawableName(dice);
                Attachment attachment = bowl.getSkeleton().getAttachment(slotName, attachmentName);
                bowl.getSkeleton().findSlot(slotName).setAttachment(attachment);
            }

            bowl.getAnimationState().setAnimation(0, "moBat", false);
            float duration = bowl.getAnimationState().getCurrent(0).getAnimation().getDuration();
            bowl.getAnimationState().update(duration);

            // An empty dice array still shows the moBat end pose but highlights nothing.
            if (dices.length > 0) {
                board.highlightBetSlot(winningResultByBetSlotId);
            }
        }
    }

    @Override
    public void matchStarted(InboundMessage in) throws Exception {
        super.matchStarted(in);
        // Chips left from the previous round are cleared before the shake starts.
        board.clearBetSlot();
        animateDiceShake(diceShakeDuration);
    }

    @Override
    protected void layoutUI(boolean initial) throws Exception {
        super.layoutUI(initial);
        updateTableCountdownPosition();
    }

    protected void updateTableCountdownPosition() {
        if (tableCountdown != null) {
            // Centres the bar one pixel left of the screen middle and 8 px above the bowl's y. It
            // is called from both layoutUI and setTableTurn, whichever comes last.
            tableCountdown.setPosition(GU.clientHW() - 1, bowl.getY() + 8, Align.center);
        }
    }

    @Override
    protected void setTableTurn(long duration, long beginAt) {
        // The anonymous subclass plays one sound each time the whole seconds left change. The
        // field starts at 0, so with duration 15000 the first update gives 14 and plays
        // clock_tick. At 10500 ms passed, (15000-10500)/1000 = 4, so clock_hurry plays from then
        // on. A duration under one second first computes 0, which equals the field, so no sound
        // plays on that update.
        tableCountdown = new BarCountdown(duration) {
            private int remainSeconds;

            @Override
            protected void update(long elapsed) {
                super.update(elapsed);

                int remainSeconds = (int) ((duration - getPassed()) / 1000);

                if (this.remainSeconds != remainSeconds) {
                    this.remainSeconds = remainSeconds;
                    if (remainSeconds <= 4 && remainSeconds >= 0) {
                        GU.playSound("clock_hurry");
                    } else {
                        GU.playSound("clock_tick");
                    }
                }
            }
        };
        // Width is fixed at 240, and the height is the background drawable's minimum height.
        tableCountdown.setSize(240, tableCountdown.getBg().getDrawable().getMinHeight());
        tableCountdown.getLabel().setText(GU.getString("KLAKLOUK.BET_STATE"));

        Group ui = getUI();
        // If the UI does not exist yet, the countdown is built and positioned but never added to a
        // group.
        if (ui != null) {
            ui.addActor(tableCountdown);
        }
        updateTableCountdownPosition();
    }

    protected void animateDiceShake(float duration) {
        // Removes last round's winning highlight before the new shake.
        board.clearBetSlotHighlight();

        SkeletonData data = bowl.getSkeleton().getData();
        float upBatDuration = data.findAnimation("upBat").getDuration();
        // The sound is delayed by the natural upBat length plus a quarter second.
        GU.schedule(new Runnable() {
            @Override
            public void run() {
                GU.playSound("dice_shake");
            }
        }, upBatDuration + .25f);

        float totalDuration = upBatDuration + data.findAnimation("xocDia").getDuration();
        // Speeds up or slows down both clips so that together they fill the requested time. With
        // upBat 0.5 s, xocDia 2.5 s and duration 6 s, the scale is 3/6 = 0.5, so both play at half
        // speed and take 6 s.
        float timeScale = totalDuration / duration;

        TrackEntry entry = bowl.getAnimationState().setAnimation(0, "upBat", false);
        // The listener sits on the upBat entry only. When upBat finishes, xocDia starts at the
        // same scale, and the dice bones get a fresh random layout.
        entry.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(TrackEntry entry) {
                super.complete(entry);
                TrackEntry xocDiaEntry = bowl.getAnimationState().setAnimation(0, "xocDia", false);
                xocDiaEntry.setTimeScale(timeScale);
                positionDiceSymbol();
            }
        });
        entry.setTimeScale(timeScale);
    }

    protected String getSymbolDrawableName(byte dice) {
        // Shared by the bowl attachments and the history images, so both show the same symbol for
        // a die value.
        return "xoc_dice" + dice;
    }

    protected void animateDiceOpen(final byte[] diceSymbols,
                                   final Map<Byte, Byte> winningResultByBetSlotId) {
        int i = 0;
        for (byte dice : diceSymbols) {
            String slotName = "dice" + (++i);
            String attachmentName = getSymbolDrawableName(dice);
            Attachment attachment = bowl.getSkeleton().getAttachment(slotName, attachmentName);
            bowl.getSkeleton().findSlot(slotName).setAttachment(attachment);
        }

        bowl.getAnimationState().setAnimation(0, "moBat", false);

        TrackEntry entry = bowl.getAnimationState().getCurrent(0);
        float duration = entry.getAnimation().getDuration();

        float moBatDuration = this.diceOpenDuration / 2;
        float timeScale = duration / moBatDuration;
        entry.setTimeScale(timeScale);

        GU.schedule(new Callback() {
            @Override
            public void call() {
                GU.playSound("dice_open");
                board.highlightBetSlot(winningResultByBetSlotId);
                addHistRecord(diceSymbols);
            }
        }, moBatDuration);
    }

    protected float generateDiceDistance() {
        // Radius in the range [42, 50).
        return (float) (Math.random() * 8) + 42;
    }

    protected float generateDiceRotation() {
        // Bone rotation in the range [0, 360).
        return (float) (Math.random() * 360);
    }

    /**
     * Spreads the dice bones evenly around a circle from a random start angle, adding ±6° jitter,
     * a random radius and a random spin. With 3 dice the step is 360/3 = 120 by integer division,
     * so a start of 30° gives angles near 30, 150 and 270.
     */
    protected void positionDiceSymbol() {
        Skeleton skeleton = bowl.getSkeleton();

        float delta = (float) (Math.random() * 360);
        float step = 360 / getDiceCount();

        for (int i = 1; i <= getDiceCount(); i++, delta += step) {
            Bone dice = skeleton.findBone("dice" + i);
            dice.setRotation(generateDiceRotation());

            float distance = generateDiceDistance();
            float rotation = (float) (Math.random() * 12 - 6) + delta;

            dice.setPosition(
                    MathUtils.cosDeg(rotation) * distance,
                    MathUtils.sinDeg(rotation) * distance
            );
        }
    }

    public KKTableSlot createTableSlot(byte index) {
        // Hook that lets a subclass supply a different seat type. addSlot calls it for each new
        // index.
        return new KKTableSlot(index);
    }

    @Override
    public void updateSlotPosition(boolean animate) {
        // The banker anchor's bottom edge sits 208 px above the screen centre. The bowl is then
        // centred on that y.
        banker.setPosition(
                GU.clientHW(),
                GU.clientHH() + 260 - 52,
                Align.bottom
        );
        bowl.setPosition(
                GU.clientHW(),
                banker.getY(),
                Align.center
        );
        // No alignment is passed, so the board's own x and y are placed at the screen centre.
        board.setPosition(
                GU.clientHW(),
                GU.clientHH()
        );

        // Visits every index up to getNumberOfSlot and skips empty seats. Indices that map to no
        // placement get "", which removes the seat from the stage.
        for (byte i = 0; i < getNumberOfSlot(); i++) {
            KKTableSlot slot = getSlot(i);
            if (slot == null) {
                continue;
            }

            String placement = getSlotPlacementByIndex().get(getSlotIndex(i));
            if (placement == null) {
                placement = "";
            }

            applySlotPosition(slot, placement, animate);
            slot.setPlacement(placement);
        }

        // 480 by 120 panel, centred 268 px below the screen middle.
        chipButtonPanel.setSize(480, 120);
        chipButtonPanel.setPosition(
                GU.clientHW(),
                GU.clientHH() - 268,
                Align.center
        );

        historyPanel.padLeft(12);
        historyPanel.setSize(390, 162);
        // The bottom-left corner of the strip is fixed right of centre and 394 px below it.
        historyPanel.setPosition(
                GU.clientHW() + 210,
                GU.clientHH() - 394,
                Align.bottomLeft
        );

        // The button is stored in createUI, so it is still absent on layouts that run before that.
        Actor listTableButton = (Actor) data.get("listTablePlayerButton");
        if (listTableButton != null) {
            listTableButton.setPosition(
                    GU.clientHW() - 532,
                    GU.clientHH() - 180 + 40,
                    Align.center
            );
        }
    }

    protected float getHistSymbolSize() {
        return 44;
    }

    protected float getMaxHistSize() {
        // Cap on the number of record columns in the history strip, enforced in addHistRecord.
        return 8;
    }

    protected float getHistSpacing() {
        return 2;
    }

    public void addHistRecord(byte[] diceSymbols) {
        // Builds one column of die images per round, each forced to a 44 px square by overriding
        // the preferred size. The drawable name comes from getSymbolDrawableName.
        VerticalGroup histGroup = new VerticalGroup().space(getHistSpacing());
        for (byte dice : diceSymbols) {
            histGroup.addActor(new VisImage(getSymbolDrawableName(dice)) {
                @Override
                public float getPrefWidth() {
                    return getHistSymbolSize();
                }

                @Override
                public float getPrefHeight() {
                    return getHistSymbolSize();
                }
            });
        }
        // Trims the oldest columns from the end until fewer than the maximum remain. With a
        // maximum of 8, the strip holds at most 8 once the new column is added.
        while (historyPanel.getChildren().size >= getMaxHistSize()) {
            historyPanel.removeActor(
                    historyPanel.getChild(historyPanel.getChildren().size - 1)
            );
        }
        for (Actor child : historyPanel.getChildren()) {
            // RGBA8888 value with alpha 0x88, about 53 %, so every earlier round shows dimmed. The
            // new column, added after this loop, stays at full colour.
            child.setColor(new Color(0xFFFFFF88));
        }
        historyPanel.addActorAt(0, histGroup);
    }

    @Override
    protected void addSlot(byte index) {
        // Indexes in slots follow insertion order, one new table slot per call.
        slots.add(createTableSlot(index));
    }

    /**
     * Places a seat relative to the screen centre, using one switch for the y offset and a second
     * for the x offset, then adds 18 px to y. "b" lands at (cx-280, cy-280), and "r" at (cx+532,
     * cy+238). "" gets the same position as "bl" but is removed from the stage. Any other code
     * stays at the centre.
     */
    public void applySlotPosition(KKTableSlot slot, String placement, boolean animated) {
        float x = GU.clientHW();
        float y = GU.clientHH();

        switch (placement) {
            case "b":
                y -= 298;
                break;

            case "tl":
            case "tr":
                y += 40;
                break;

            case "l":
            case "r":
                y += 180 + 40;
                break;

            case "bl":
            case "br":
            case "":
                y -= 180;
                y += 40;
                break;

            default:
                break;
        }

        switch (placement) {
            case "b":
                x -= 280;
                break;

            case "tl":
            case "l":
            case "bl":
            case "":
                x -= 532;
                break;

            case "tr":
            case "r":
            case "br":
                x += 532;
                break;

            default:
                break;
        }

        slot.setPosition(x, y + 18, animated);

        if (placement.equals("")) {
            slot.remove();
        } else {
            // Reinserts the seat at child index 1 on each layout, just above the bottom-most child
            // of ui.
            ui.addActorAt(1, slot);
        }
    }

    public Map<Byte, String> getSlotPlacementByIndex() {
        // Six seats. Index 0 is the bottom seat, and the rest go round the table from bottom right
        // to left.
        Map<Byte, String> map = new LinkedHashMap<>();

        map.put((byte) 0, "b");
        map.put((byte) 1, "br");
        map.put((byte) 2, "r");
        map.put((byte) 3, "tr");
        map.put((byte) 4, "tl");
        map.put((byte) 5, "l");

        return map;
    }

    @Override
    public byte getNumberOfSlot() {
        // Upper bound for the seat loop in updateSlotPosition. Only indices 0 to 5 receive a
        // placement.
        return 100;
    }

    /**
     * When anchorSlotId > 0, the anchor seat moves to index 0 (placement "b") and the seats below
     * it shift up one. For example, with anchor 3: seat 3 goes to 0, seat 0 to 1 ("br"), seat 2 to
     * 3, and seats 4 and 5 keep their places. An anchor of 0 needs no remap.
     */
    protected byte getSlotIndex(byte index) {
        if (anchorSlotId > 0) {
            if (index == anchorSlotId) {
                index = 0;
            } else if (index < anchorSlotId) {
                index++;
            }
        }
        return index;
    }

    @Override
    public void enterState(State state) {
        super.enterState(state);
        // The chip panel is rebuilt on every state change, so chips are clickable only during the
        // bet state.
        updateChipPanel();
    }

    private void updateChipPanel() {
        chipButtonPanel.clearChildren();
        chipButtonGroup.clear();

        // No state, or a negative seat id for the current player, leaves no chips and makes board
        // clicks do nothing.
        if (state == null || getCPlayerSlotId() < 0) {
            board.setBetSlotClickedCallback(null);
            return;
        }
        if (!state.code.equals("bet")) {
            board.setBetSlotClickedCallback(null);
            return;
        }

        long savedAmount = Long.parseLong(App.getPref(getGameCode(), "amount", "1000"));
        long availableBalanceCP = GU.getCPlayer().getCurrencyAvailableBalance();

        // Chip values come from a ladder of 100, 500, 1000, 5000 and so on. The first loop works
        // down from a tenth of the available balance, adding to the front and halving. It stops at
        // four values, or when rounding down cannot go lower. With a balance of 1,000,000 it
        // starts at 100000 and yields 50000, 10000, 1000 and 100.
        long amountDown = availableBalanceCP / 10;
        LinkedList<Long> amounts = new LinkedList<>();
        while (amounts.size() < 4) {
            long rounded = roundButtonAmountDown(amountDown);
            if (rounded > amountDown) {
                break;
            }
            amounts.addFirst(rounded);
            amountDown = rounded / 2;
        }

        // Fills any remaining places upward from the same tenth, doubling, and stops once rounding
        // up would fall below the target past the 1e9 cap. A balance of 2000 gives 100 from the
        // first loop, then 500, 1000 and 5000 from this one.
        long amountUp = availableBalanceCP / 10;
        while (amounts.size() < 4) {
            long rounded = roundButtonAmountUp(amountUp);
            if (rounded < amountUp) {
                break;
            }
            amounts.addLast(rounded);
            amountUp = rounded * 2;
        }

        for (final long amount : amounts) {
            VisImageButton button = UI.createImageButton(GU.getDrawable("big_chip@" + amount));
            button.getStyle().checked = GU.getDrawable("big_chip_selected");
            button.setUserObject(amount);

            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    App.savePref(getGameCode(), "amount", String.valueOf(amount));
                }
            });

            // Only amounts of 1000 or more are checked against the balance, so 100 and 500 stay
            // enabled even at zero. Because the group keeps a single checked button, each later
            // check replaces the earlier one, and the largest enabled amount not above the saved
            // one ends up selected.
            if (amount >= 1000 && amount > availableBalanceCP) {
                button.setDisabled(true);
            } else if (savedAmount >= amount) {
                button.setChecked(true);
            }

            chipButtonPanel.add(button);
            chipButtonGroup.add(button);
        }

        // Sends BET with the bet slot byte and the checked chip amount, and does nothing when no
        // chip is checked. The board is not changed here, because chips are drawn by the RAISE
        // handler. A failed reply goes to handleStateError.
        board.setBetSlotClickedCallback(new ArgCallback<Byte>() {
            @Override
            public void call(Byte betSlotId) throws Exception {
                // bet
                Button btn = chipButtonGroup.getChecked();
                if (btn == null) {
                    return;
                }
                OutboundMessage out = new OutboundMessage("BET");
                out.writeByte(betSlotId);
                out.writeLong((Long) btn.getUserObject());
                GU.send(out, new ResponseHandler() {
                    @Override
                    public boolean handle(InboundMessage in, boolean success, String err) {
                        if (!success) {
                            return handleStateError(err);
                        }
                        return success;
                    }
                }, true, true);
            }
        });
    }

    /**
     * Returns the largest ladder step strictly below the amount, and 100 for anything up to 500.
     * An exact step drops one level, so 5000 gives 1000 and 5001 gives 5000.
     */
    private long roundButtonAmountDown(long amount) {
        if (amount > 1000000000) {
            return 1000000000;
        }
        if (amount > 500000000) {
            return 500000000;
        }
        if (amount > 100000000) {
            return 100000000;
        }
        if (amount > 50000000) {
            return 50000000;
        }
        if (amount > 10000000) {
            return 10000000;
        }
        if (amount > 5000000) {
            return 5000000;
        }
        if (amount > 1000000) {
            return 1000000;
        }
        if (amount > 500000) {
            return 500000;
        }
        if (amount > 100000) {
            return 100000;
        }
        if (amount > 50000) {
            return 50000;
        }
        if (amount > 10000) {
            return 10000;
        }
        if (amount > 5000) {
            return 5000;
        }
        if (amount > 1000) {
            return 1000;
        }
        if (amount > 500) {
            return 500;
        }
        return 100;
    }

    /**
     * Returns the smallest ladder step at or above the amount, capped at 1e9. 5000 stays 5000, and
     * 5001 becomes 10000.
     */
    private long roundButtonAmountUp(long amount) {
        if (amount <= 100) {
            return 100;
        }
        if (amount <= 500) {
            return 500;
        }
        if (amount <= 1000) {
            return 1000;
        }
        if (amount <= 5000) {
            return 5000;
        }
        if (amount <= 10000) {
            return 10000;
        }
        if (amount <= 50000) {
            return 50000;
        }
        if (amount <= 100000) {
            return 100000;
        }
        if (amount <= 500000) {
            return 500000;
        }
        if (amount <= 1000000) {
            return 1000000;
        }
        if (amount <= 5000000) {
            return 5000000;
        }
        if (amount <= 10000000) {
            return 10000000;
        }
        if (amount <= 50000000) {
            return 50000000;
        }
        if (amount <= 100000000) {
            return 100000000;
        }
        if (amount <= 500000000) {
            return 500000000;
        }
        return 1000000000;
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();

        Map<String, Button> buttonByCode = getStateButtonByCommandCode();
        if (buttonByCode == null) {
            return;
        }

        if (ui == null) {
            return;
        }

        // Both buttons are 175 by 66 and sit 360 px below centre, one on each side of the middle
        // with a 16 px gap. SPREAD is on the left and DROP on the right.
        float centerX = GU.clientHW();
        float y = GU.clientHH() - 360;

        Actor spreadButton = buttonByCode.get("SPREAD");
        if (spreadButton != null) {
            spreadButton.setSize(175, 66);
            spreadButton.setPosition(centerX - 8, y, Align.right);
        }

        Actor dropButton = buttonByCode.get("DROP");
        if (dropButton != null) {
            dropButton.setSize(175, 66);
            dropButton.setPosition(centerX + 8, y, Align.left);
        }
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        // Only these two command buttons are placed and styled by this table.
        return new String[]{"DROP", "SPREAD"};
    }

    @Override
    public String getStateButtonStyle(byte slotId, String cmdCode) {
        // The null check comes first because a switch on a null String throws a
        // NullPointerException.
        if (cmdCode != null) {
            switch (cmdCode) {
                case "DROP":
                    return "btn_cyan";
                case "SPREAD":
                    return "btn_yellow";
            }
        }
        return super.getStateButtonStyle(slotId, cmdCode);
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();

        AbstractWebSocketClient wsc = GU.getWebSocketClient();
        // RAISE carries a seat byte, a bet slot byte and a long amount, and bets from unknown
        // seats are ignored. For the current player's seat, the chip is also added to their own
        // tally, and the chip panel is rebuilt from the current available balance.
        wsc.registerHandler("RAISE", new RequestHandler() {
            @Override
            public void handle(String commandCode, InboundMessage in) throws Exception {
                byte slotId = in.readByte();
                byte betSlotId = in.readByte();
                long amount = in.readLong();

                KKTableSlot slot = getSlot(slotId);
                if (slot == null) {
                    return;
                }

                board.fireChip(slot, betSlotId, amount);

                if (slotId == getCPlayerSlotId()) {
                    board.fireCPlayerChip(betSlotId, amount);
                    updateChipPanel();
                }
            }
        });
        // OPEN carries the dice bytes and result pairs. The countdown is taken off the stage
        // before the bowl opens.
        wsc.registerHandler("OPEN", new RequestHandler() {
            @Override
            public void handle(String commandCode, InboundMessage in) throws Exception {
                byte[] dices = in.readBytes();

                byte resultSize = in.readByte();
                Map<Byte, Byte> winningResultByBetSlotId = new HashMap<>();
                for (int i = 0; i < resultSize; i++) {
                    winningResultByBetSlotId.put(in.readByte(), in.readByte());
                }

                if (tableCountdown != null) {
                    tableCountdown.remove();
                }

                animateDiceOpen(dices, winningResultByBetSlotId);
            }
        });
        // Settlement is read as three sections: returns per bet slot, banker payouts per bet slot,
        // and per-seat collections per bet slot. It then plays in stages 0.75 s apart, and empty
        // sections add no delay. With no returns but both other sections present, payouts start at
        // 0 s and collections at 0.75 s.
        wsc.registerHandler("DIVIDE_CHIP", new RequestHandler() {
            @Override
            public void handle(String commandCode, InboundMessage in) throws Exception {
                final Map<Byte, Long> returnAmountByBetSlotId = new HashMap<>();
                final Map<Byte, Long> bankerSpreadAmountByBetSlotId = new HashMap<>();
                final Map<Byte, Map<Byte, Long>> playerCollectAmountByBetSlotId = new HashMap<>();

                byte returnSize = in.readByte();
                for (int i = 0; i < returnSize; i++) {
                    byte betSlotId = in.readByte();
                    long amount = in.readLong();

                    returnAmountByBetSlotId.put(betSlotId, amount);
                }

                byte betSpreadSize = in.readByte();
                for (int i = 0; i < betSpreadSize; i++) {
                    byte betSlotId = in.readByte();
                    long amount = in.readLong();

                    bankerSpreadAmountByBetSlotId.put(betSlotId, amount);
                }

                byte recordSize = in.readByte();
                for (int i = 0; i < recordSize; i++) {
                    byte betSlotId = in.readByte();
                    Map<Byte, Long> amounts = new HashMap<>();
                    playerCollectAmountByBetSlotId.put(betSlotId, amounts);

                    byte amountSize = in.readByte();
                    for (int j = 0; j < amountSize; j++) {
                        byte slotId = in.readByte();
                        long amount = in.readLong();
                        amounts.put(slotId, amount);
                    }
                }

                float delay = 0;

                if (returnAmountByBetSlotId.size() > 0) {
                    for (Map.Entry<Byte, Long> entry : returnAmountByBetSlotId.entrySet()) {
                        // Returned chips are gathered toward the banker, and the current player's
                        // tally for that bet slot is collected too.
                        board.collectChip(banker, entry.getKey(), entry.getValue());
                        board.collectCPlayerChip(entry.getKey());
                    }
                    delay += .75f;
                }

                if (bankerSpreadAmountByBetSlotId.size() > 0) {
                    GU.schedule(new Callback() {
                        @Override
                        public void call() {
                            for (Map.Entry<Byte, Long> entry : bankerSpreadAmountByBetSlotId.entrySet()) {
                                board.fireChip(banker, entry.getKey(), entry.getValue());
                            }
                        }
                    }, delay);
                    delay += .75f;
                }

                if (playerCollectAmountByBetSlotId.size() > 0) {
                    GU.schedule(new Callback() {
                        @Override
                        public void call() {
                            for (Map.Entry<Byte, Map<Byte, Long>> entry : playerCollectAmountByBetSlotId.entrySet()) {
                                byte betSlotId = entry.getKey();

                                for (Map.Entry<Byte, Long> entry2 : entry.getValue().entrySet()) {
                                    KKTableSlot slot = getSlot(entry2.getKey());
                                    if (slot == null) {
                                        continue;
                                    }

                                    // Each seat's winnings fly from the bet slot to that seat, and
                                    // seats no longer present are skipped.
                                    board.collectChip(slot, betSlotId, entry2.getValue());
                                }

                                board.collectCPlayerChip(betSlotId);
                            }
                        }
                    }, delay);
                }
            }
        });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();

        AbstractWebSocketClient wsc = GU.getWebSocketClient();
        // The client may already be gone on teardown, so the handler removals are skipped when it
        // is null.
        if (wsc != null) {
            wsc.unregisterHandler("RAISE");
            wsc.unregisterHandler("OPEN");
            wsc.unregisterHandler("DIVIDE_CHIP");
        }
    }

    protected Texture createBgTexture() {
        // Loaded on each createUI and disposed in destroyUI.
        return App.loadInternalTexture("bg_klaklouk", "jpg");
    }

    protected String getGameCode() {
        // Used for the animation path and as the preferences key for the saved chip amount.
        return "klaklouk";
    }

    protected int getDiceCount() {
        // Must match the number of dice bones and slots in the skeleton, and it also divides the
        // 360° circle in positionDiceSymbol.
        return 3;
    }
}
