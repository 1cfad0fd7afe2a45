/*
 * Runs the client side of a five-seat poker table: it adds the dealer image, the pot chip stack, a
 * turn cursor and a buy-in button, and places the seats and action buttons around the screen
 * centre. Server messages come in through handlers registered in doCreateHandlers, and these
 * animate dealing, folds, raises, checks, showdowns and chip payouts. loadBoardData rebuilds the
 * whole board from a snapshot and, on the first load, plays the dealing animation. The fields
 * maxBetAmount, availableAmount, rate and lastBetAmount are shared between those handlers and the
 * raise flow, where fillBoardState opens a bet dialog and writes the chosen amount into the
 * outgoing request.
 */
package com.tellelor.game.core.playingcard.poker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.BuyInDialog;
import com.tellelor.game.core.Chip;
import com.tellelor.game.core.Zone;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameTable extends com.tellelor.game.core.playingcard.GameTable {
    /**
     * Arrow image moved to the seat whose turn it is by moveDealCursor.
     */
    private VisImage dealCursor;
    private Button buyInButton;
    private VisImage dealer;
    /**
     * Holds the pot chips; getBetSlot returns it for any negative slot index, so payouts can move
     * chips between seats and the pot.
     */
    private BetSlot potBetSlot;

    /**
     * The local player's available balance, taken from the board snapshot; fillBoardState
     * subtracts maxBetAmount from it to cap a raise.
     */
    private int availableAmount = 0;
    /**
     * Highest bet amount seen since the match started; raised by RAISE messages and board
     * snapshots, and reset to 0 in loadMatchStartedData.
     */
    private int maxBetAmount = 0;
    /**
     * Table bet unit: the zone's amount for the player's table bet id. Half of it is the dialog's
     * minimum and step, and also the smallest headroom that still allows a raise.
     */
    private int rate;
    /**
     * Default amount for the next bet dialog; it starts at rate and is updated to whatever amount
     * the player last confirmed.
     */
    private long lastBetAmount = 0;
    private PokerBetDialog betDialog;

    public GameTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);

        // Looked up once per table instance, so a later change to the player's table bet id has no
        // effect on this table's rate.
        rate = findZone().betAmounts.get(GU.getCPlayer().getTableBetAmtId());
        lastBetAmount = rate;
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();

        dealer = new VisImage("dealer");
        dealer.setTouchable(Touchable.disabled);
        // Inserted at child index 1 rather than appended, so the dealer image is drawn beneath
        // actors added later, such as the pot, the cursor and the buy-in button.
        ui.addActorAt(1, dealer);

        potBetSlot = new BetSlot();
        ui.addActor(potBetSlot);

        dealCursor = new VisImage(GU.getDrawable("deal_cursor"));
        dealCursor.setTouchable(Touchable.disabled);
        ui.addActor(dealCursor);

        buyInButton = UI.createImageButton("ic_buy_in", new Callback() {
            @Override
            public void call() {
                requestBuyIn();
            }
        });
        ui.addActor(buyInButton);
    }

    /**
     * Opens the buy-in dialog when the allowed range is non-empty and sends SET_BUY_IN_AMOUNT with
     * the chosen amount and an auto flag of 1 or 0. The range runs from betAmount times
     * entranceRate up to the smaller of the maxBet table attribute times betAmount and the
     * player's balance. Example: betAmount 100, entranceRate 10, maxBet "50" and balance 3000 give
     * min 1000 and max min(5000, 3000) = 3000, so the dialog opens; with a balance of 800, max is
     * 800 and nothing is shown.
     */
    protected void requestBuyIn() {
        ArgCallback<BuyInDialog.Result> callback = new ArgCallback<BuyInDialog.Result>() {
            @Override
            public void call(BuyInDialog.Result result) throws Exception {
                // A null result means the dialog closed without a choice, so no request is sent.
                if (result == null)
                    return;

                final OutboundMessage req = new OutboundMessage("SET_BUY_IN_AMOUNT");

                req.writeLong(result.amount);
                req.writeByte((byte) (result.auto ? 1 : 0));

                GU.send(req, new DefaultResponseHandler(), true, true);
            }
        };

        Zone zone = findZone();
        CPlayer cPlayer = GU.getCPlayer();
        long cplBalance = cPlayer.getCurrencyBalance();
        int betAmountId = cPlayer.getTableBetAmtId();
        int betAmount = zone.betAmounts.get(betAmountId);
        double entranceRate = GU.getCPlayer().getEntranceRate();
        // The cast truncates toward zero, so a fractional product such as 150.7 becomes 150.
        long min = (long) (betAmount * entranceRate);
        long max = StringUtil.parseInt(cPlayer.getTableAttrs().get("maxBet")) * betAmount;

        max = Math.min(max, cplBalance);

        // Also skips the prompt when max equals min, so a single-value range never opens the
        // dialog.
        if (max - min > 0) {
            BuyInDialog.prompt(
                    (byte) cPlayer.getCurrency(),
                    cplBalance,
                    min,
                    max,
                    betAmount,
                    callback
            );
        }
    }

    @Override
    public void layoutUI(boolean initial) throws Exception {
        super.layoutUI(initial);

        float x = GU.clientHW();
        float y = GU.clientHH();

        dealer.setPosition(x - 6, y + 232, Align.bottom);
        potBetSlot.setPosition(x, y + 160);
        dealCursor.setPosition(x, y, Align.center);

        // The buy-in button takes the exit button's centre x and the mirrored centre y.
        float bx = exitButton.getX() + exitButton.getWidth() / 2;
        float by = exitButton.getY() + exitButton.getHeight() / 2;

        by = GU.clientHeight() - by;
        buyInButton.setPosition(bx, by, Align.center);
    }

    @Override
    public PCCardSlot createCardSlot(byte lineCount) {
        return new PokerCardSlot(cs, lineCount, false, isReplaying());
    }

    @Override
    public PCCardSlot createCenterCardSlot() {
        return createCardSlot((byte) 2);
    }

    @Override
    public PCTableSlot createTableSlot(byte slotIndex) {
        // Each seat has a single card line. The anonymous subclass adds bet-chip positioning to
        // the point-label update.
        return new PCTableSlot(slotIndex, createCardSlot((byte) 1)) {
            @Override
            public void updatePointLabelPosition() {
                super.updatePointLabelPosition();

                PCCardSlot ds = getCardSlot();
                PCCardLine dl = ds.getLines().getFirst();

                // Seat chips go above the first card line for the bottom placements and below it
                // for the top ones, with the offset based on the card half height plus 44. The
                // bottom seat uses sHH while the side seats use xsHH. Chip alignment also flips,
                // so the chips grow away from the screen edge. An unknown placement leaves the bet
                // position untouched.
                switch (getPlacement()) {
                    case "b":
                        setBetPosition(dl.getX(), dl.getY() + (cs.sHH + 44));
                        betSlot.chipAlign = Align.left;
                        break;
                    case "bl":
                    case "br":
                        setBetPosition(dl.getX(), dl.getY() + (cs.xsHH + 44));
                        betSlot.chipAlign = Align.left;
                        break;
                    case "tl":
                    case "tr":
                        setBetPosition(dl.getX(), dl.getY() - (cs.xsHH + 44));
                        betSlot.chipAlign = Align.right;

                        break;
                }
            }
        };
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();

        // Runs before any button is positioned, so a bet dialog left open from the previous state
        // is closed and the RAISE button is visible again.
        hideBetDialog();

        Map<String, Button> btns = getStateButtonByCommandCode();
        if (btns == null)
            return;

        if (ui == null)
            return;

        // Horizontal centre of the client area; all buttons sit 16 above the bottom edge, sized
        // 175 by 66.
        float cw = GU.clientHW();
        float space = 16;
        float btnWidth = 175;
        float btnHeight = 66;
        float btnOffsetY = 16;
        Button btn;
        Actor betButton;

        // CALL, CHECK, OPEN
        betButton = btns.get("CALL");
        if (betButton == null)
            betButton = btns.get("CHECK");
        if (betButton == null) {
            betButton = btns.get("OPEN");
        }

        if (betButton != null) {
            betButton.setSize(btnWidth, btnHeight);
            betButton.setPosition(cw, btnOffsetY, Align.bottom);
        }

        // FOLD
        if ((btn = btns.get("FOLD")) != null) {
            btn.setSize(btnWidth, btnHeight);
            // The right edge sits at cw − 103.5, which leaves a 16 gap to the centred button's
            // left edge at cw − 87.5.
            btn.setPosition(cw - (space + btnWidth / 2), btnOffsetY, Align.bottomRight);
        }

        // RAISE
        if ((btn = btns.get("RAISE")) != null) {
            btn.setSize(btnWidth, btnHeight);
            // The left edge sits at cw + 103.5, mirroring FOLD with the same 16 gap from the
            // centre button.
            btn.setPosition(cw + (space + btnWidth / 2), btnOffsetY, Align.bottomLeft);
        }

        // SPREAD
        if ((btn = btns.get("SPREAD")) != null) {
            btn.setSize(btnWidth, btnHeight);
            // Continues the row to the right of RAISE: cw + 103.5 + 16 + 175 = cw + 294.5, which
            // keeps the 16 gap after RAISE's right edge.
            btn.setPosition(cw + (space + btnWidth / 2) + space + btnWidth,
                    btnOffsetY, Align.bottomLeft);
        }
    }

    @Override
    public String getStateButtonStyle(byte slotIndex, String cmd) {
        // Any command other than FOLD, CALL or CHECK, including null, falls through to the parent
        // style.
        if (cmd != null) {
            switch (cmd) {
                case "FOLD":
                    return "btn_yellow";
                case "CALL":
                    return "btn_blue";
                case "CHECK":
                    return "btn_cyan";
            }
        }

        return super.getStateButtonStyle(slotIndex, cmd);
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();

        // Index of the centre slot's board line. It is also passed as the second argument to
        // setIcon on seat card slots.
        final byte DOWN_CARD = 1;
        AbstractWebSocketClient client = GU.getWebSocketClient();

        client.registerHandler("REQUEST_BUY_IN", new RequestHandler() {
                    @Override
                    public void handle(String cmd, InboundMessage res) {
                        requestBuyIn();
                    }
                }
        );

        client.registerHandler("SHOW_PLAYER_CARD", new RequestHandler() {
            @Override
            public void handle(String cmd, InboundMessage res) throws Exception {
                GU.playSound("card_open");

                // Message layout: slot index, the seat's cards, the cards to highlight, a string
                // that is read and discarded, a band index, and a win flag byte where 1 means a
                // win.
                byte slot = res.readByte();
                PCTableSlot tslot = getSlot(slot);

                // The remaining fields are not read when the seat is unknown, which is harmless
                // because the handler returns right away.
                if (tslot == null) {
                    return;
                }

                PokerCardSlot cardSlot = (PokerCardSlot) tslot.getCardSlot();

                cardSlot.setIcon(null, DOWN_CARD, false);
                byte[] cards = CardUtil.svrIdsToIds(res.readBytes());
                byte[] hcards = CardUtil.svrIdsToIds(res.readBytes());
                res.readString();
                byte bandIndex = res.readByte();
                boolean win = res.readByte() == 1;

                PCCardLine line = cardSlot.getLines().getFirst();

                // The revealed cards replace the seat's line. The styling below is passed to the
                // schedule call with a delay of moveDuration + 0.5, so the dimming and
                // highlighting apply to the new cards.
                line.setCardIds(cards, true, true);

                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Every card in the seat is dimmed to half grey, so that highlightCards
                        // can restore only the winning ones to full white.
                        for (PCCard c : line.getCards()) {
                            c.setColor(0.5f, 0.5f, 0.5f, 1);
                        }

                        // Only for a win are the board cards dimmed and the shared winning cards
                        // raised in both lines. The seat's line also scales up to sScale for 3
                        // seconds and then returns to its previous scale, ps.
                        if (win) {
                            for (PCCard card : getCenterCardSlot().getCardLine(DOWN_CARD).getCards()) {
                                card.setColor(0.5f, 0.5f, 0.5f, 1);
                            }

                            highlightCards(line, hcards);
                            // scale
                            float ps = line.getScaleX();
                            line.addAction(Actions.sequence(
                                    Actions.scaleTo(cs.sScale, cs.sScale, 0.5f),
                                    Actions.delay(3f),
                                    Actions.scaleTo(ps, ps, 0.5f)
                            ));

                            highlightCards(getCenterCardSlot().getCardLine(DOWN_CARD), hcards);

                            // A band image is shown only when the UI still exists and bandIndex is
                            // positive. It pops in over 0.5 s, stays for 4 s, fades out and
                            // removes itself. Errors while building it go to handleException, so
                            // the rest of the handler still runs.
                            if (ui != null && bandIndex > 0) {
                                try {
                                    VisImage band = new VisImage("poker_band@" + bandIndex);
                                    band.setOrigin(Align.center);
                                    band.setPosition(GU.clientHW(), GU.clientHH() - 48, Align.center);

                                    band.addAction(Actions.sequence(
                                            Actions.scaleTo(0, 0),
                                            Actions.scaleTo(1, 1, 0.5f),
                                            Actions.delay(4f),
                                            Actions.alpha(0, 0.5f),
                                            Actions.removeActor()
                                    ));

                                    ui.addActor(band);
                                } catch (Exception err) {
                                    GU.handleException(err);
                                }
                            }
                        }
                    }
                }, PCTable.moveDuration + 0.5f);
            }
        });

        client.registerHandler("FOLD", new RequestHandler() {
            @Override
            public void handle(String cmd, InboundMessage res) throws Exception {
                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        GU.playSound("card_drop");
                    }
                }, 0.5f);

                // The slot byte is read after the sound is scheduled, so the drop sound is
                // requested even when the seat is unknown.
                byte slot = res.readByte();
                PCTableSlot ts = getSlot(slot);

                if (ts == null)
                    return;

                PCCardSlot ds = ts.getCardSlot();

                // The folded cards animate toward the centre slot's first line, the deal origin.
                // The seat is then marked with the fold icon and drawn at 50% alpha, the same
                // dimming loadBoardData uses for an empty hand.
                ds.animateFold(getCenterCardSlot().getLines().getFirst());
                ds.setIcon("fold", (byte) 0, true);
                ts.setColor(new Color(1f, 1f, 1f, 0.5f));
            }
        });

        client.registerHandler("RAISE", new RequestHandler() {
            @Override
            public void handle(String cmd, InboundMessage res) throws Exception {
                // Message layout: slot, action icon name, a total used only to raise maxBetAmount,
                // and the increment betAmt that is taken from the player's balance and added to
                // the seat's chips.
                byte slot = res.readByte();
                String action = res.readAscii();
                int betAmtc = res.readInt();
                int betAmt = res.readInt();

                PCTableSlot tslot = getSlot(slot);

                if (tslot == null)
                    return;

                tslot.getCardSlot().setIcon(action, DOWN_CARD, true);

                // maxBetAmount keeps the largest value seen, so a smaller later value never lowers
                // the raise headroom in fillBoardState.
                if (betAmtc > maxBetAmount) {
                    maxBetAmount = betAmtc;
                }

                Player player = tslot.getPlayer();

                if (player != null) {
                    player.increaseCurrentCurrencyBalance(-betAmt);
                }

                // Adds the increment to the seat's current chip amount rather than replacing it.
                // Example: 200 on the slot and betAmt 100 animate to 300.
                tslot.betSlot.setBetAmount(tslot.betSlot.betAmount + betAmt, null, 0.3f, 0.15f);
            }
        });

        client.registerHandler("CHECK", new RequestHandler() {
            @Override
            public void handle(String cmd, InboundMessage res) throws Exception {
                byte slot = res.readByte();
                PCTableSlot tslot = getSlot(slot);

                if (tslot == null)
                    return;

                tslot.getCardSlot().setIcon("check", DOWN_CARD, true);
            }
        });


        client.registerHandler("DEAL", new RequestHandler() {
            @Override
            public void handle(String cmd, InboundMessage res) throws Exception {
                if (ui == null) {
                    return;
                }

                GU.playSound("card_take");

                PCCardLine tline = getCenterCardSlot().getCardLine(DOWN_CARD);
                PCCardLine oline = getCenterCardSlot().getCardLine((byte) 0);
                float y = 0;
                float x = 0;
                Vector2 roc = tline.stageToLocalCoordinates(oline.localToStageCoordinates(new Vector2(x, y)));

                x = roc.x;
                y = roc.y;

                byte[] cardIds = CardUtil.svrIdsToIds(res.readBytes());
                final List<PCCard> newCards = new LinkedList<>();

                for (byte cid : cardIds) {
                    PCCard card = cs.createCard(cid, false);
                    tline.addCard(card, -1, false);

                    card.setPosition(x, y, Align.center);

                    // The scale is divided by the line's own scale, so the card's effective
                    // on-screen scale starts at xxsScale however the line itself is scaled.
                    card.setScale(cs.xxsScale / tline.getScaleX());
                    newCards.add(card);
                }

                // alignElements(false) sets the cards' target slots; the animateReturn calls below
                // move existing and new cards to those targets.
                tline.alignElements(false);


                for (PCCard card : tline.getCards()) {
                    if (!newCards.contains(card)) {
                        card.animateReturn(moveDuration);
                    }
                }

                // Each new card's return is staggered by 0.5 s, and all of them flip face up once
                // the last delay passes. Example: three cards return at 0, 0.5 and 1.0 and flip
                // together at 1.5.
                float delay = 0;

                for (final PCCard card : newCards) {
                    GU.schedule(new Runnable() {
                        @Override
                        public void run() {
                            card.animateReturn(moveDuration);
                        }
                    }, delay);

                    delay += 0.5f;
                }

                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        for (PCCard card : newCards) {
                            card.changeFace(card.getId(), true, true);
                        }
                    }
                }, delay);
            }
        });

        client.registerHandler("DIVIDE_CHIP", new RequestHandler() {
            @Override
            public void handle(String cmd, InboundMessage res) throws Exception {
                // Before chips move, every seat is reset to full opacity and its attributes are
                // cleared, undoing fold and empty-hand dimming from the finished hand.
                for (PCTableSlot tslot : getSlots()) {
                    tslot.setColor(Color.WHITE);

                    tslot.setAttr(null, null, null, null);
                }

                // Each transfer is a from byte, a to byte and a long amount. A negative index
                // means the pot (see getBetSlot). Transfers with a zero amount or an unknown seat
                // are skipped.
                byte count = res.readByte();

                for (byte i = 0; i < count; i++) {
                    byte from = res.readByte();
                    byte to = res.readByte();
                    long amount = res.readLong();

                    if (amount == 0)
                        continue;

                    BetSlot fslot = getBetSlot(from);
                    BetSlot tslot = getBetSlot(to);

                    if (fslot == null || tslot == null) {
                        continue;
                    }

                    Vector2 rl = fslot.localToStageCoordinates(new Vector2(0, 0));

                    // The source is reduced first, and the chips it leaves in lastChips are passed
                    // to the destination. The destination's fourth argument is 0.45 where the
                    // source's is 0.
                    fslot.setBetAmount(fslot.betAmount - amount, null, rl, 0, 0.05f, null);

                    LinkedList<Chip> chips = fslot.lastChips;

                    tslot.setBetAmount(tslot.betAmount + amount, chips, rl, 0.45f, 0.05f, null);
                }
            }
        });
    }

    private BetSlot getBetSlot(byte slotIndex) {
        // Any negative index selects the pot bet slot. Other indexes return the seat's bet slot,
        // or null for an empty or unknown seat.
        if (slotIndex < 0) {
            return potBetSlot;
        }

        PCTableSlot slot = getSlot(slotIndex);

        return slot == null ? null : slot.betSlot;
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();

        AbstractWebSocketClient client = GU.getWebSocketClient();

        if (client != null) {
            client.unregisterHandler("REQUEST_BUY_IN");
            client.unregisterHandler("FOLD");
            client.unregisterHandler("RAISE");
            client.unregisterHandler("CHECK");
            client.unregisterHandler("DEAL");
            client.unregisterHandler("DIVIDE_CHIP");
        }
    }

    @Override
    protected String translateStateCommand(String code) {
        // Maps an on-screen command code to the request code that is sent. Codes not listed here,
        // SPREAD among them, go to the parent.
        switch (code) {
            case "FOLD":
                return "FOLD_REQ";
            case "RAISE":
                return "RAISE_REQ";
            case "CHECK":
                return "CHECK_REQ";
            case "CALL":
                return "CALL_REQ";
            case "OPEN":
                return "OPEN_REQ";
        }

        return super.translateStateCommand(code);
    }

    /**
     * Restores full colour and lifts by 16 the cards in cardLine whose id appears in cardIds. The
     * inner break stops scanning ids after the first match, so each card is added at most once.
     * The move target is the card's target point minus half its drawable size, plus 16 on y.
     */
    public void highlightCards(PCCardLine cardLine, byte[] cardIds) {
        List<PCCard> list = new LinkedList<>();

        for (PCCard card : cardLine.getCards()) {
            for (byte cid : cardIds) {
                if (cid == card.getId()) {
                    list.add(card);

                    break;
                }
            }
        }

        for (PCCard card : list) {
            card.setColor(1, 1, 1, 1);

            card.addAction(Actions.moveTo(
                    card.targetX - card.getDrawable().getMinWidth() / 2,
                    card.targetY - card.getDrawable().getMinHeight() / 2 + 16, 0.2f));
        }
    }

    @Override
    public void loadBoardData(InboundMessage data, boolean first) throws Exception {
        // Every seat is reset first: white colour, cleared attributes and icon, a null band name
        // and an empty chip stack. For the non-bottom seats the card line also gets the hide or
        // show state, depending on whether a match is running.
        clearCards();

        ArrayList<PCTableSlot> slots = getSlots();

        if (slots == null) {
            return;
        }

        for (PCTableSlot tslot : slots) {
            tslot.setColor(Color.WHITE);

            tslot.setAttr(null, null, null, null);

            PCCardSlot s = tslot.getCardSlot();
            s.setIcon(null, (byte) 0, true);

            if (!s.getPlacement().equals("b")) {
                PCCardLine cardLine = s.getLines().getFirst();

                if (isPlaying()) {
                    applyHideState(s.getPlacement(), cardLine);
                } else {
                    applyShowState(s.getPlacement(), cardLine);
                }
            }

            ((PokerCardSlot) s).setBandName(null);
            tslot.betSlot.setBetAmount(0, null, 0.3f, 0);
        }

        List<PCTableSlot> playerSlots = new LinkedList<>();

        // Snapshot layout: an int that is skipped, the number of slots, then for each slot its
        // index, its lines and three ints; after the slots come two skipped bytes and the next
        // mover's index.
        data.readInt();

        byte updSlotCnt = data.readByte(); // number of updated slots
        long left = 0;

        for (byte i = 0; i < updSlotCnt; i++) {
            byte slotIndex = data.readByte(); // slot index
            PCTableSlot playerSlot = getSlot(slotIndex);

            if (playerSlot != null) {
                playerSlots.add(playerSlot);
            }

            PCCardSlot ds;

            if (playerSlot == null) {
                ds = getCenterCardSlot();
            } else {
                ds = playerSlot.getCardSlot();
            }

            byte lineCount = data.readByte();

            int ci = ds == getCenterCardSlot() ? 1 : 0;

            PCCardLine cl = ds.getLines().get(ci);

            for (byte j = 0; j < lineCount; j++) {
                data.readByte();
                // For each line a skipped byte comes first, then the count byte.
                byte count = data.readByte(); // negative: card ids follow, otherwise number of closed cards

                if (count < 0) {
                    final byte[] cardIds = CardUtil.svrIdsToIds(data.readBytes());

                    for (final byte cid : cardIds) {
                        boolean faceUp = true;

                        // On the first load, known seat cards are created face down so the dealing
                        // animation can flip them later. Closed-card ids and centre cards start
                        // face up.
                        if (ds != getCenterCardSlot() && first && cid != getClosedCardId()) {
                            faceUp = false;
                        }

                        PCCard card = cs.createCard(cid, faceUp);

                        cl.addCard(card, -1, false);
                    }

                    // On a later load, a seat with an empty id list is dimmed to 50% alpha, like a
                    // folded seat.
                    if (cardIds.length == 0 && !first && playerSlot != null) {
                        playerSlot.setColor(new Color(1, 1, 1, 0.5f));
                    }
                } else {
                    for (byte k = 0; k < count; k++) {
                        PCCard card = cs.createCard(getClosedCardId(), true);

                        cl.addCard(card, -1, false);
                    }
                }

                cl.alignElements(false);
            }

            int availableBl = data.readInt(); // player available balance
            int betAmount = data.readInt(); // player bet amount
            int plBetAmount = data.readInt(); // player pot bet amount

            // The pot amount is the sum of every slot's pot bet. The seat's own stack shows only
            // the part not yet in the pot. Example: bet 300 with 200 in the pot shows 100 at the
            // seat and adds 200 to the pot.
            left += plBetAmount;

            if (maxBetAmount < betAmount)
                maxBetAmount = betAmount;

            if (playerSlot != null) {
                playerSlot.betSlot.setBetAmount(betAmount - plBetAmount, null, 0.3f, 0.15f);

                Player player = playerSlot.getPlayer();

                if (player != null) {
                    // Only the local player's available balance is kept, for the raise cap in
                    // fillBoardState.
                    if (player.getPlayerId() == GU.getCPlayer().getId()) {
                        this.availableAmount = availableBl;
                    }
                }
            }
        }

        potBetSlot.setBetAmount(left, null, 0, 0);

        data.readByte();
        data.readByte();
        byte nextMoverSlotId = data.readByte(); // next moving slot index
        // The cursor animates only on the first load and jumps straight to its place on later
        // loads.
        float aniDuration = first ? moveDuration : 0;

        moveDealCursor(nextMoverSlotId, aniDuration);

        float delay = 0.0f;

        if (first) {
            Vector2 roc;

            // Each seat's cards start at the deal origin and fly out one by one. cardIndex keeps
            // counting across all the lines of a seat. Delay = cardIndex × 0.5 × lineSize + seat
            // index × 0.5. Example: the second seat with one line of two cards gives 0.5 and 1.5
            // s. The largest delay is kept for the flip.
            for (byte i = 0; i < playerSlots.size(); i++) {
                PCTableSlot ps = playerSlots.get(i);

                float slotDelay = i * 0.5f;

                PCCardSlot cslot = ps.getCardSlot();
                Vector2 deckPos = getCenterCardSlot().
                        getCardLine((byte) 0)
                        .localToStageCoordinates(new Vector2(0, 0));

                int cardIndex = 0;

                for (PCCardLine line : cslot.getLines()) {
                    roc = line.stageToLocalCoordinates(new Vector2(deckPos.x, deckPos.y));

                    int lineSize = line.getCards().size();

                    for (final PCCard card : line.getCards()) {
                        card.setPosition(roc.x, roc.y, Align.center);
                        card.setScale(cs.xxsScale / line.getScaleX());

                        float cardDelay = cardIndex * 0.5f * lineSize + slotDelay;

                        GU.schedule(new Runnable() {
                            @Override
                            public void run() {
                                card.animateReturn(moveDuration);
                            }
                        }, cardDelay);

                        delay = Math.max(cardDelay, delay);

                        cardIndex += 1;
                    }
                }

            }

            // Board cards on the first load animate straight to their targets with no stagger.
            for (PCCardLine l : getCenterCardSlot().getLines()) {
                for (PCCard card : l.getCards()) {
                    card.animateReturn(moveDuration);
                }
            }
        } else {
            updateCardPosition(null, 0);
        }

        if (first) {

            final float delay0 = delay;

            // Face-down seat cards flip 0.5 s after the last scheduled deal delay.
            GU.schedule(new Runnable() {
                @Override
                public void run() {
                    for (PCTableSlot ps : playerSlots) {
                        for (PCCardLine l : ps.getCardSlot().getLines()) {
                            for (final PCCard card : l.getCards()) {
                                if (!card.isOpen()) {
                                    card.changeFace(card.getId(), true, true);
                                }
                            }
                        }
                    }
                }
            }, delay0 + 0.5f);

        }
    }

    @Override
    protected void loadMatchStartedData(InboundMessage data) throws Exception {
        // Reset before the parent loads the new match, so bets from the previous match no longer
        // limit raises.
        maxBetAmount = 0;

        super.loadMatchStartedData(data);
    }

    @Override
    public void fillBoardState(OutboundMessage req, final Callback awaitCb) {
        // Starts the raise flow: the request is filled only when the player confirms an amount in
        // the dialog, and awaitCb runs after that.
        hideBetDialog();

        Map<String, Button> btns = getStateButtonByCommandCode();
        if (btns == null)
            return;

        Button button = btns.get("RAISE");

        if (button != null) {
            button.setVisible(false);
        }

        // Raise headroom is the local available balance minus the highest bet seen. Example: rate
        // 100, available 1000 and maxBetAmount 960 give 40, which is below 50, so an alert is
        // shown instead of the dialog.
        int maxBet = availableAmount - maxBetAmount;

        if (maxBet < rate / 2) {
            GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);

            return;
        }

        showBetDialog((VisTextButton) button, maxBet, new ArgCallback<Long>() {
            @Override
            public void call(Long amount) throws Exception {
                // A null amount leaves the request unfilled and skips awaitCb.
                if (amount == null) {
                    return;
                }

                hideBetDialog();

                lastBetAmount = amount;
                // The confirmed Long is written as an int.
                req.writeInt(amount.intValue());

                if (awaitCb != null) {
                    awaitCb.call();
                }
            }
        });
    }

    private void showBetDialog(VisTextButton sourceBtn, long max, ArgCallback<Long> cb) {
        if (ui == null)
            return;

        // The default amount is clamped into [rate, max]. The max clamp runs last, so when max is
        // below rate the default is max. Example: rate 100 and max 80 give 80.
        if (lastBetAmount < rate) {
            lastBetAmount = rate;
        }

        if (lastBetAmount > max) {
            lastBetAmount = max;
        }

        // Half the rate (integer division) is passed as both the minimum and the step.
        betDialog = new PokerBetDialog(lastBetAmount, rate / 2, max, rate / 2, cb);
        betDialog.show();
    }

    public void hideBetDialog() {
        // Undoes fillBoardState's hiding of RAISE and closes the dialog if one is open. When no
        // dialog is open only the button change applies.
        Map<String, Button> btns = getStateButtonByCommandCode();

        if (btns != null) {
            Button button = btns.get("RAISE");

            if (button != null) {
                button.setVisible(true);
            }
        }

        if (betDialog != null) {
            betDialog.hide();

            betDialog = null;
        }
    }

    @Override
    public Map<Byte, String> getSlotPlacementByIndex() {
        // LinkedHashMap keeps the insertion order 0 to 4. Starting from the bottom seat, the
        // indexes go to bottom right, top right, top left and bottom left.
        Map<Byte, String> map = new LinkedHashMap<>();

        map.put((byte) 0, "b");
        map.put((byte) 1, "br");
        map.put((byte) 2, "tr");
        map.put((byte) 3, "tl");
        map.put((byte) 4, "bl");

        return map;
    }

    @Override
    public void applySlotPosition(PCTableSlot slot, String placement, boolean animate) {
        float x = GU.clientHW();
        float y = GU.clientHH();

        // Offsets from the client centre: the bottom seat sits 192 below and is shifted left by
        // PlayerImpl.expectedHW, the lower side seats sit 128 below and 460 to either side, and
        // the top seats sit 256 above and 400 to either side. Any other placement stays at the
        // centre.
        switch (placement) {
            case "b":
                y -= 192;
                x -= PlayerImpl.expectedHW;
                break;
            case "br":
                y -= 128;
                x += 460;
                break;
            case "bl":
                y -= 128;
                x -= 460;
                break;
            case "tr":
                y += 256;
                x += 400;
                break;
            case "tl":
                y += 256;
                x -= 400;
                break;
        }

        slot.setPosition(x, y, animate);
    }

    public void moveDealCursor(byte slotIndex, float duration) {
        PCTableSlot slot = getSlot(slotIndex);

        // A negative or unknown index leaves the cursor where it is.
        if (slot == null) {
            return;
        }

        float fw = dealCursor.getWidth();
        float fh = dealCursor.getHeight();
        float dx;
        float dy;

        if (slot == null) {
            dx = GU.clientHW() + 8;
            dy = GU.clientHH() - 16;
        } else {
            // The cursor's centre is aimed 56 to the left of and 40 below the seat's position. The
            // half-size subtraction converts that centre into the bottom-left corner that moveTo
            // expects.
            dx = slot.getX() - 56;
            dy = slot.getY() - 40;
        }

        dx -= fw / 2;
        dy -= fh / 2;
        dealCursor.addAction(Actions.moveTo(dx, dy, duration));
    }

    @Override
    public void handleBalanceChange(byte slot, long cBalance, long sBalance, long holdcBalance, long holdsBalance) {
        PCTableSlot tslot = getSlot(slot);

        // Every seated player shows the hold balances. Only when the seat belongs to the local
        // player are the full and hold balances also copied to the local player object.
        if (tslot != null && tslot.getPlayer() != null) {
            tslot.getPlayer().setChipBalance(holdcBalance);
            tslot.getPlayer().setStarBalance(holdsBalance);

            if (tslot.getPlayer().getPlayerId() == GU.getCPlayer().getId()) {
                GU.getCPlayer().setChipBalance(cBalance);
                GU.getCPlayer().setStarBalance(sBalance);
                GU.getCPlayer().setChipHoldBalance(holdcBalance);
                GU.getCPlayer().setStarHoldBalance(holdsBalance);
            }
        }
    }

    @Override
    protected void debug(List<String> args) throws Exception {
        super.debug(args);

        // args must hold at least one element. The parent's debug handling runs first, then the
        // two poker-only commands are dispatched by name.
        String cmd = args.get(0);

        switch (cmd) {
            case "setBandName":
                debugSetBandName(args);
                break;
            case "raise":
                debugRaise(args);
                break;
        }
    }

    protected void debugSetBandName(List<String> args) {
        // Without a second argument, the fixed default name is applied to every seat.
        String name = getArg(args, 1, "Mậu thầu A");

        for (PCTableSlot tslot : getSlots()) {
            ((PokerCardSlot) tslot.getCardSlot()).setBandName(name);
        }
    }

    protected void debugRaise(List<String> args) {
        showBetDialog(null, 100000, null);
    }

    @Override
    public float getCardExtraTinyScale() {
        return 0.45f;
    }

    @Override
    public float getCardSmallScale() {
        return 0.8f;
    }

    @Override
    public float getCardTinyScale() {
        return 0.6f;
    }

    @Override
    public byte getNumberOfSlot() {
        // Must match the five entries returned by getSlotPlacementByIndex.
        return 5;
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        // These are the command codes laid out by updateStateButton and mapped by
        // translateStateCommand.
        return new String[]{
                "FOLD", "CALL", "RAISE", "OPEN", "CHECK", "SPREAD"
        };
    }
}
