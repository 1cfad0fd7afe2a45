/*
 * Runs the client side of a Lieng card table with eight seats. It lays out the seats, reacts to
 * server messages for card reveals, folds, raises, checks and chip payouts, and opens a bet dialog
 * when the current player raises. Betting state is kept in shared fields. loadBoardData reads the
 * first-round bet before the base loader runs, and loadSlotData raises maxBetAmount and records
 * the current player's available amount. The RAISE handler and fillBoardState then read those
 * fields. Handlers are registered in doCreateHandlers and removed in destroyHandlers.
 */
package com.tellelor.game.core.playingcard.lieng;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.State;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.poker.PokerBetDialog;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.IntegerHolder;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extends the generic playing-card table of the same simple name, so the superclass has to be
 * written fully qualified.
 */
public class GameTable extends com.tellelor.game.core.playingcard.GameTable {

    private PokerBetDialog betDialog;
    /**
     * Minimum bet step. It is the lowest amount the bet dialog allows, and fillBoardState refuses
     * to open the dialog when the remaining room is below it.
     */
    public int rate;
    /**
     * The chained assignment gives rate and lastBetAmount the same starting value. That value is
     * the zone's bet amount at the index given by the current player's table bet id.
     */
    private long lastBetAmount = rate = findZone().betAmounts.get(GU.getCPlayer().getTableBetAmtId()).intValue();
    /**
     * Highest bet seen this round. It is zeroed at match start, seeded from firstRoundBetAmount in
     * loadBoardData, and raised by loadSlotData and by RAISE messages that exceed it.
     */
    private int maxBetAmount = 0;
    /**
     * Only set when loadSlotData reaches the current player's slot; otherwise it keeps its
     * previous value.
     */
    private int availableAmount = 0;
    /**
     * RAISE messages with an amount at or below this value set no icon on the seat.
     */
    private int firstRoundBetAmount = 0;

    public GameTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);
    }

    @Override
    public PCCardSlot createCardSlot(byte lineCount) {
        return new LiengCardSlot(cs, lineCount, false, isReplaying());
    }

    @Override
    public PCTableSlot createTableSlot(byte index) {
        // Every seat gets a single-line card slot. The anonymous subclass moves the bet display
        // relative to that line after the base positioning has run.
        return new PCTableSlot(index, createCardSlot((byte) 1)) {
            @Override
            public void updatePointLabelPosition() {
                super.updatePointLabelPosition();

                PCCardSlot cardSlot = getCardSlot();
                PCCardLine cardLine = cardSlot.getCardLine((byte) 0);

                String placement = getPlacement();
                // Seven of the eight placements put the bet cs.sHH + 28 below the line origin
                // (stage y grows upward). Only the bottom seat "b" reaches the default and gets
                // the bet above its cards.
                switch (placement) {
                    case "l":
                    case "bl":
                    case "br":
                    case "r":
                    case "tr":
                    case "t":
                    case "tl":
                        setBetPosition(cardLine.getX(), cardLine.getY() - (cs.sHH + 28));
                        break;
                    default:
                        setBetPosition(cardLine.getX(), cardLine.getY() + (cs.sHH + 28));
                }
            }
        };
    }

    @Override
    protected void loadMatchStartedData(InboundMessage resp) throws Exception {
        // Cleared before the base loader runs, so a previous match's highest bet cannot shrink the
        // raise room in fillBoardState.
        maxBetAmount = 0;
        super.loadMatchStartedData(resp);
    }

    @Override
    public void fillBoardState(OutboundMessage req, Callback callback) {
        // Any open dialog is closed first, so two dialogs never stack.
        hideBetDialog();

        Map<String, Button> stateButtonByCommandCode = getStateButtonByCommandCode();
        // With no button map there is no dialog, and the callback is never called.
        if ( stateButtonByCommandCode == null ) return;

        Button raiseButton = stateButtonByCommandCode.get("RAISE");
        if ( raiseButton != null )
            raiseButton.setVisible(false);

        //get max bet allowed
        int maxBetAmount = availableAmount - this.maxBetAmount;
        //check if max bet not enough at min raise
        if ( maxBetAmount < rate ) {
            GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
            return;
        }
        // The room is availableAmount minus maxBetAmount. For example, with 1000 available, a
        // current maximum of 300 and a rate of 100, the dialog offers 100 to 700. A null choice
        // returns and leaves the dialog open. Otherwise the amount is narrowed to int, written
        // into req, and only then is the callback run.
        showBetDialog(maxBetAmount, new ArgCallback<Long>() {
            @Override
            public void call(Long betAmount) throws Exception {
                if ( betAmount == null ) return;
                hideBetDialog();
                lastBetAmount = betAmount;
                req.writeInt(betAmount.intValue());

                if ( callback != null ) callback.call();
            }
        });
    }

    /**
     * Clamps the remembered amount into the range from rate to maxBetAmount, so the dialog opens
     * on a valid value. With a rate of 100 and a maximum of 700, a remembered 50 becomes 100 and a
     * remembered 900 becomes 700.
     */
    private void showBetDialog(long maxBetAmount, ArgCallback<Long> betCallback) {
        hideBetDialog();

        // Without a ui there is no dialog, so the bet callback never fires.
        if ( ui == null ) return;
        if ( lastBetAmount < rate )
            lastBetAmount = rate;
        if ( lastBetAmount > maxBetAmount )
            lastBetAmount = maxBetAmount;

        //showing bet chose dialog
        betDialog = new PokerBetDialog(lastBetAmount, rate, maxBetAmount, rate, betCallback);
        betDialog.show();
    }

    /**
     * Safe to call repeatedly, because the reference is cleared after hiding.
     */
    public void hideBetDialog() {
        if ( betDialog != null ) {
            betDialog.hide();
            betDialog = null;
        }
    }

    @Override
    public void doCreateHandlers() {
        // The base handlers are registered first, then the Lieng-specific command codes on the
        // shared client.
        super.doCreateHandlers();

        final AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();

        webSocketClient.registerHandler("SHOW_PLAYER_CARD", new RequestHandler() {
            @Override
            public void handle(String commandCode, final InboundMessage resp) throws Exception {
                //play sound
                GU.playSound("card_open");
                //read data
                byte slotIndex = resp.readByte();
                // The message carries a slot byte, the card id bytes (converted by svrIdsToIds), a
                // type text and a flag byte in which 1 means a full reveal. All fields are read
                // before any early return.
                byte[] cardIds = svrIdsToIds(resp.readBytes());
                String typeText = resp.readString();
                boolean full = resp.readByte() == 1;
                PCTableSlot tableSlot = getSlot(slotIndex);
                if ( tableSlot == null ) return;
                //get and check card slot
                PCCardSlot cardSlot = tableSlot.getCardSlot();
                if ( cardSlot == null ) return;
                //get first card line
                PCCardLine firstLine = cardSlot.getLines().getFirst();

                // A full reveal expands the line. The current player's own cards are left as they
                // are there, while other seats get the sent ids. A partial reveal collapses the
                // line and sets the ids for any seat.
                if ( full ) {
                    applyShowState(tableSlot.getPlacement(), firstLine);

                    if ( slotIndex != getCPlayerSlotId() ) {
                        firstLine.setCardIds(cardIds, true, true);
                    }
                } else {
                    applyHideState(tableSlot.getPlacement(), firstLine);
                    firstLine.setCardIds(cardIds, true, true);
                }

                // Cards stay draggable only on the current player's own seat during a partial
                // reveal; in every other case their listeners are removed.
                if ( full || slotIndex != getCPlayerSlotId() ) {
                    for (PCCard card : firstLine.getCards()) {
                        removeMouseHandlerOnCard(card);
                    }
                } else {
                    for (PCCard card : firstLine.getCards()) {
                        applyMouseHandlerOnCard(card);
                    }
                }

                if ( typeText != null && !typeText.isEmpty() ) {
                    // The hand type label has a fixed preferred width of 172, is centred, and sits
                    // at title y 0. An empty or null text leaves the existing title unchanged.
                    VisLabel typeLabel = new VisLabel(typeText, "card_line_title") {
                        @Override
                        public float getPrefWidth() { return 172;}
                    };
                    typeLabel.setAlignment(Align.center);
                    firstLine.setTitleY(0);
                    firstLine.setTitle(typeLabel);
                }

                updateStateButton();
            }
        });
        webSocketClient.registerHandler("FOLD", new RequestHandler() {
            @Override
            public void handle(String commandCode, final InboundMessage resp) throws Exception {
                //play fold sound
                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        GU.playSound("card_drop");
                    }
                }, 0.5f);
                //read tablePlayer index
                byte slotIndex = resp.readByte();
                PCTableSlot tableSlot = getSlot(slotIndex);
                if ( tableSlot == null ) return;
                //get card slot
                PCCardSlot slotCardSlot = tableSlot.getCardSlot();
                //animate slot put card into main card slot
                slotCardSlot.animateFold(getCenterCardSlot().getLines().getFirst());
                //clear slot icon
                slotCardSlot.setIcon(null, (byte) 0, true);
            }
        });
        webSocketClient.registerHandler("RAISE", new RequestHandler() {
            @Override
            public void handle(String commandCode, final InboundMessage resp) throws Exception {
                //read tablePlayer index
                byte slotId = resp.readByte();
                //skip bet action id
                resp.readAscii();
                //read bet amount
                int betAmount = resp.readInt();
                //find tablePlayer instance by index
                PCTableSlot slot = getSlot(slotId);
                if ( slot == null ) return;
                //get card slot
                PCCardSlot cardSlot = slot.getCardSlot();
                {
                    // Example with a first round of 100 and a maximum of 200: 300 shows "raise"
                    // and makes 300 the new maximum, 200 shows "call", and 100 leaves the icon as
                    // it was. The bet amount is displayed in every case.
                    if ( betAmount > firstRoundBetAmount ) {
                        if ( betAmount > maxBetAmount ) {
                            //set icon for this slot
                            cardSlot.setIcon("raise", (byte) 1, true);
                            //set max bet amount
                            maxBetAmount = betAmount;
                        } else {
                            cardSlot.setIcon("call", (byte) 1, true);
                        }
                    }
                }

                //set new tableBet amount
                slot.betSlot.setBetAmount(betAmount, null, 0.3f, 0.15f);
            }
        });
        webSocketClient.registerHandler("CHECK", new RequestHandler() {
            @Override
            public void handle(String commandCode, final InboundMessage resp) throws Exception {
                //read tablePlayer index
                byte slotIndex = resp.readByte();
                PCTableSlot tableSlot = getSlot(slotIndex);
                if ( tableSlot == null ) return;
                // Only the icon changes; bet amounts and maxBetAmount stay as they are.
                tableSlot.getCardSlot().setIcon("check", (byte) 1, true);
            }
        });
        webSocketClient.registerHandler("DIVIDE_CHIP", new RequestHandler() {
            @Override
            public void handle(String commandCode, InboundMessage resp) throws Exception {
                //read number of payments for players at table
                byte len = resp.readByte();
                //create positive and negative maps
                Map<PCTableSlot, IntegerHolder> positives = new LinkedHashMap<>();
                Map<PCTableSlot, IntegerHolder> negatives = new LinkedHashMap<>();
                //sum of the positive values
                int positiveTotal = 0;
                // Each entry is a slot byte followed by an int. Entries with an unknown slot are
                // still read, which keeps the rest of the message aligned.
                for (byte i = 0; i < len; i++) {
                    //read slot index
                    byte slotIndex = resp.readByte();
                    //read amount, loss amount is not positive here
                    int amount = resp.readInt();
                    //find related tablePlayer
                    PCTableSlot slot = getSlot(slotIndex);
                    if ( slot == null ) {
                        continue;
                    }
                    //put value to positive or negative
                    if ( amount > 0 ) {
                        // Only amounts above zero count as winnings. Zero and negative amounts go
                        // to the losers map, and a zero loss moves nothing later. Both maps keep
                        // message order.
                        positives.put(slot, new IntegerHolder(amount));
                        positiveTotal += amount;
                    } else {
                        negatives.put(slot, new IntegerHolder(amount));
                    }
                }
                //check positive value
                if ( positiveTotal <= 0 ) return;

                //loop negative slots
                for (Map.Entry<PCTableSlot, IntegerHolder> negativeEntry : negatives.entrySet()) {
                    //get negative amount
                    int remainingNeg = -negativeEntry.getValue().value;
                    // The loss stays fixed so that every share is computed from the full amount,
                    // while remainingNeg counts down what is still unpaid.
                    final int loss = remainingNeg;
                    //flying loop
                    int positiveIndex = 0;
                    for (Map.Entry<PCTableSlot, IntegerHolder> positiveEntry : positives.entrySet()) {
                        // Each winner takes a share of this loser's amount in proportion to what
                        // it is still owed. For example, with winners of 300 and 100 (total 400)
                        // and a loss of 200, the first winner gets 0.75 × 200 = 150.
                        float frac = (float) positiveEntry.getValue().value / positiveTotal;
                        int val;
                        // The last winner gets what is left of the loss rather than a rounded share,
                        // capped by the check below.
                        if ( positiveIndex == (positives.size() - 1) ) {
                            val = remainingNeg;
                        } else {
                            val = Math.round(frac * loss);
                        }
                        // A winner never receives more than it is still owed.
                        if ( val > positiveEntry.getValue().value )
                            val = positiveEntry.getValue().value;
                        // Continuing the example: remainingNeg goes 200, 50, 0, the winners are
                        // left owed 150 and 50, and the loser's holder reaches 0. Shares of zero
                        // skip both the update and the animation.
                        if ( val > 0 ) {
                            remainingNeg -= val;
                            // lower amount in related positive entry
                            positiveEntry.getValue().value -= val;
                            //add to negative entry
                            negativeEntry.getValue().value += val;

                            PCTableSlot negativeSlot = negativeEntry.getKey();
                            PCTableSlot positiveSlot = positiveEntry.getKey();

                            // Chips fly from the loser's bet slot origin, taken in stage
                            // coordinates.
                            Vector2 orgPos = negativeSlot.betSlot.localToStageCoordinates(new Vector2(0, 0));
                            //update tableBet amount to related tableBet slot
                            long posAmount = positiveSlot.betSlot.betAmount;
                            // The loser's displayed bet drops at once, while the winner's rises
                            // with an animation starting from the loser's position.
                            long negAmount = negativeSlot.betSlot.betAmount - val;
                            //add to positive slot at this point
                            positiveSlot.betSlot.setBetAmount(posAmount + val, orgPos, 0.45f, 0.15f);
                            //lower amount from negative slot at this point
                            negativeSlot.betSlot.setBetAmount(negAmount, null, 0, 0);
                        }
                        // Counted for every winner, even one that received nothing, so the
                        // last-winner rule always falls on the final entry in message order.
                        positiveIndex++;
                    }
                    // The winners are owed what this loser paid less, so the next loser's shares
                    // keep to what is still owed.
                    positiveTotal -= loss - remainingNeg;
                }
            }
        });
    }

    @Override
    public void destroyHandlers() {
        // Removes the Lieng command codes after the base cleanup. When no client exists there is
        // nothing to remove.
        super.destroyHandlers();
        AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
        if ( webSocketClient != null ) {
            webSocketClient.unregisterHandler("FOLD");
            webSocketClient.unregisterHandler("RAISE");
            webSocketClient.unregisterHandler("CHECK");
            webSocketClient.unregisterHandler("DIVIDE_CHIP");
        }
    }

    @Override
    public void applyMouseHandlerOnCard(final PCCard card) {
        // Cards can only be dragged in the "prepare" state. A false return from touchDown means
        // scene2d sends this listener no drag events. At press, mp holds the pointer position and
        // cp the card centre, both in parent coordinates.
        card.addListener(new InputListener() {
            private Vector2 mp = new Vector2();
            private Vector2 cp;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (card.flying) {
                    return false;
                }
                State state = getState();
                if (state != null && state.code.equals("prepare")) {
                    mp.x = x;
                    mp.y = y;
                    mp = card.localToParentCoordinates(mp);
                    cp = new Vector2(card.getX() + card.getWidth() / 2, card.getY() + card.getHeight() / 2);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                State state = getState();
                if (state != null && state.code.equals("prepare")) {
                    Vector2 p = new Vector2(x, y);
                    p = card.localToParentCoordinates(p);

                    // The centre follows the pointer's movement since the press, clamped to x
                    // -240..240 and y -64..192. For example, a centre at (0,0), a press at (10,10)
                    // and a drag to (300,20) give (240,10).
                    float mx = Math.min(Math.max(p.x - mp.x + cp.x, -240), 240);
                    float my = Math.min(Math.max(p.y - mp.y + cp.y, -64), 192);

                    card.setPosition(mx, my, Align.center);

                }
            }
        });
    }

    @Override
    public void applyShowState(String placement, PCCardLine firstLine) {
        // The placement is ignored; the line is always expanded.
        firstLine.expand();
    }

    @Override
    public void applyHideState(String placement, PCCardLine firstLine) {
        // The placement is ignored; the line is always collapsed.
        firstLine.collapse();
    }

    @Override
    public void updateStateButton() {
        // After the base update, the buttons are placed around the horizontal centre at y 40.5.
        // CALL shares a spot with CHECK, and RAISE shares one with OPEN. Landscape uses width 144
        // with a spacing of 160, portrait uses width 132 with a spacing of 148.
        super.updateStateButton();
        if ( ui == null ) return;

        if ( GU.landscapeMode() ) {
            positionStateButton("CALL", GU.clientHW() - 160, 40.5f, 144, 65);
            positionStateButton("CHECK", GU.clientHW() - 160, 40.5f, 144, 65);
            positionStateButton("FOLD", GU.clientHW() - 320, 40.5f, 144, 65);
            positionStateButton("RAISE", GU.clientHW() + 160, 40.5f, 144, 65);
            positionStateButton("OPEN", GU.clientHW() + 160, 40.5f, 144, 65);
        } else {
            positionStateButton("CALL", GU.clientHW(), 40.5f, 132, 65);
            positionStateButton("CHECK", GU.clientHW(), 40.5f, 132, 65);
            positionStateButton("FOLD", GU.clientHW() - 148, 40.5f, 132, 65);
            positionStateButton("RAISE", GU.clientHW() + 148, 40.5f, 132, 65);
            positionStateButton("OPEN", GU.clientHW() + 148, 40.5f, 132, 65);
        }
    }

    @Override
    public String getStateButtonStyle(byte slotId, String commandCode) {
        // RAISE and OPEN get the positive style, FOLD the negative style and every other code
        // yellow. Only a null code reaches the base style.
        if (commandCode != null) {
            switch (commandCode) {
                case "RAISE":
                case "OPEN":
                    return "btn_positive";
                case "FOLD":
                    return "btn_negative";
                default:
                    return "btn_yellow";
            }
        }

        return super.getStateButtonStyle(slotId, null);
    }

    @Override
    protected String translateStateCommand(String commandCode) {
        // The five table commands map to their request codes; any other code is left to the base
        // translation.
        switch ( commandCode ) {
            case "FOLD": {
                return "FOLD_REQ";
            }
            case "RAISE": {
                return "RAISE_REQ";
            }
            case "OPEN": {
                return "OPEN_REQ";
            }
            case "CHECK": {
                return "CHECK_REQ";
            }
            case "CALL": {
                return "CALL_REQ";
            }
        }
        return super.translateStateCommand(commandCode);
    }

    @Override
    public void loadBoardData(final InboundMessage resp, boolean initial) throws Exception {

        //reset tableBet amounts and line titles on every board load
        if ( getSlots() != null ) {
            // Each seat's bet drops to 0 and the hand-type titles set by SHOW_PLAYER_CARD are
            // cleared.
            for (PCTableSlot slot : getSlots()) {
                slot.betSlot.setBetAmount(0, null, 0.3f, 0);
                //check line
                PCCardLine line = slot.getCardSlot().getCardLine((byte) 0);
                if ( line != null ) {
                    line.setTitle(null);
                }
            }
        }
        //read 1st turn bet amount
        firstRoundBetAmount = resp.readInt();
        // Seeding the maximum with the first-round amount means loadSlotData and RAISE only move
        // it upward from there.
        maxBetAmount = firstRoundBetAmount;
        //let the base table load the rest
        super.loadBoardData(resp, initial);
    }

    @Override
    protected void loadSlotData(PCTableSlot slot, final InboundMessage resp, boolean initial) throws Exception {
        // The two ints after the base data are read even when the slot is null, which keeps the
        // stream in step for the next slot.
        super.loadSlotData(slot, resp, initial);


        //read available amount
        int availAmount = resp.readInt();
        //read tablePlayer bet amount
        int betAmount = resp.readInt();
        //if slot exist
        if ( slot != null ) {
            //check if max bet amount
            if ( maxBetAmount < betAmount )
                maxBetAmount = betAmount;
            //set tableBet amount for tablePlayer
            slot.betSlot.setBetAmount(betAmount, null, 0.3f, 0.15f);
            //check if this is cplayer
            Player player = slot.getPlayer();
            // Only the current player's seat sets availableAmount, which fillBoardState uses to
            // limit raises.
            if ( player != null && player.getPlayerId() == GU.getCPlayer().getId() ) {
                //set available this for betting limit amount was reached or not reached
                availableAmount = availAmount;
            }
        }

    }

    @Override
    public void setTurn(byte slotIndex, long duration, long matchDuration) {
        //checking all tableplayer and stop countdown
        if ( getSlots() != null ) {
            // Every occupied seat's countdown is stopped first, so a duration of 0 or less just
            // clears all timers.
            for (PCTableSlot slot : getSlots()) {
                //check tablePlayer existence
                if ( slot.getPlayer() != null ) {
                    slot.stopCountdown();
                }
            }
        }
        //check duration
        if ( duration > 0 ) {
            //get tablePlayer slot
            PCTableSlot slot = getSlot(slotIndex);
            // If the given seat is missing or empty, every occupied seat gets the turn duration at
            // once. The match duration is applied only when it is above zero.
            if ( slot != null && slot.getPlayer() != null ) {
                //set turn duration
                slot.setTurnDuration(duration);
                //set overall turn duration
                if ( matchDuration > 0 ) {
                    slot.setMatchDuration(matchDuration);
                }
            } else {
                //check table
                if ( getSlots() != null ) {
                    //loop all of them when slot undefined
                    for (PCTableSlot sl : getSlots()) {
                        //check tablePlayer player
                        if ( sl.getPlayer() != null ) {
                            //set single turn duration
                            sl.setTurnDuration(duration);
                            //set overall turn duration
                            if ( matchDuration > 0 ) {
                                sl.setMatchDuration(matchDuration);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public Map<Byte, String> getSlotPlacementByIndex() {
        // Index 0 is the bottom seat, and the order runs round through right, top and left.
        // LinkedHashMap keeps that order for callers.
        Map<Byte, String> map = new LinkedHashMap<>();
        map.put((byte) 0, "b");
        map.put((byte) 1, "br");
        map.put((byte) 2, "r");
        map.put((byte) 3, "tr");
        map.put((byte) 4, "t");
        map.put((byte) 5, "tl");
        map.put((byte) 6, "l");
        map.put((byte) 7, "bl");

        return map;
    }

    @Override
    public void applySlotPosition(PCTableSlot slot, String slotPlacement, boolean animate) {
        float sx, sy;
        // Any width beyond 1200 is split into thirds and pushes the side seats outward; for
        // example, a width of 1500 gives 100. Integer division applies, and widths under 1200 give
        // a negative value that pulls the side seats inward.
        int hspace = (GU.clientWidth() - 1200) / 3;
        switch ( slotPlacement ) {
            case "b": {
                sx = GU.clientHW();
                sy = PlayerImpl.expectedHH + 16;
                break;
            }
            case "t": {
                sx = GU.clientHW();
                sy = GU.clientHeight() - PlayerImpl.expectedHH + 32;
                break;
            }
            default: {
                // The right-side seats sit at centre + 600 - expectedHW - 8 + hspace, and the left
                // ones mirror that.
                if ( slotPlacement.equals("br") || slotPlacement.equals("r") || slotPlacement.equals("tr") ) {
                    sx = GU.clientHW() + 600 - PlayerImpl.expectedHW - 8 + hspace;
                } else {
                    sx = GU.clientHW() - 600 + PlayerImpl.expectedHW + 8 - hspace;
                }
                switch ( slotPlacement ) {
                    case "bl":
                    case "br": {
                        sy = PlayerImpl.avatarHSize + 96 - 16;
                        break;
                    }
                    case "tl":
                    case "tr": {
                        sy = GU.clientHeight() - (PlayerImpl.avatarHSize + 96) - 16;
                        break;
                    }
                    default: {
                        sy = GU.clientHH() - 8;
                        break;
                    }
                }
            }
        }

        slot.setPosition(sx, sy, animate);
    }

    @Override
    public byte getNumberOfSlot() {
        // Matches the eight placements in getSlotPlacementByIndex.
        return 8;
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        // The five codes handled by translateStateCommand and positioned in updateStateButton.
        return new String[] {"FOLD", "CALL", "RAISE", "OPEN", "CHECK"};
    }

    @Override
    public boolean shouldShowPlayerStatusOnGameOver() {
        // Turns off the base table's player status display at game over.
        return false;
    }

}
