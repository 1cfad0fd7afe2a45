package com.tellelor.game.core.pc;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.SlotResult;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.place.Place;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Card lines per seat and at the centre (placement "c", any slot id without a seat); wire ids are
 * server ids (CardUtil). Board data (also MATCH_STARTED): byte n, n × (byte slotId, byte nLines, nLines ×
 * (byte lineIndex, byte count, count < 0: bytes svrIds, else count face-down cards)).
 * MATCH_FINISHED ends with byte n, n × (byte slotId, byte grade (0: none), bytes svrIds).
 */
public abstract class PCTable extends AbstractGameTable<PCTableSlot> {
    /** Seconds a card takes to move. */
    public static float moveDuration = 0.3f;

    protected PCCardSprite<PCCard> cs;
    protected PCCardSlot centerCardSlot;
    /** Whether the advisor's hint has been applied in this turn. */
    protected boolean suggested;
    private int centerLineCount;

    public PCTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);
        cs = new PCCardSprite<>(((App) GU.getApp()).deckAtlas, 1f, 1f, getCardSmallScale(), getCardTinyScale(), getCardExtraTinyScale());
    }

    public abstract PCCardSlot createCardSlot(byte lineCount);

    public abstract Map<Byte, String> getSlotPlacementByIndex();

    public abstract void applySlotPosition(PCTableSlot slot, String placement, boolean animate);

    public PCTableSlot createTableSlot(byte index) {
        return new PCTableSlot(index, createCardSlot((byte) 1));
    }

    public PCCardSlot createCenterCardSlot() {
        return createCardSlot((byte) 1);
    }

    public PCCardSlot getCenterCardSlot() {
        return centerCardSlot;
    }

    public float getCardSmallScale() {
        return 0.7f;
    }

    public float getCardTinyScale() {
        return 0.5f;
    }

    public float getCardExtraTinyScale() {
        return 0.35f;
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        centerCardSlot = createCenterCardSlot();
        centerLineCount = centerCardSlot.getLines().size();
        ui.addActor(centerCardSlot);
        centerCardSlot.setPlacement("c");
    }

    @Override
    protected void addSlot(byte index) {
        slots.add(createTableSlot(index));
    }

    @Override
    public void updateSlotPosition(boolean animate) {
        if (centerCardSlot != null) {
            centerCardSlot.setPosition(GU.clientHW(), GU.clientHH());
            centerCardSlot.reposition();
            layoutCenterLines();
        }
        for (PCTableSlot slot : slots) {
            String placement = getSlotPlacementByIndex().get(getSlotIndex(slot.getId()));
            if (placement == null) placement = "";
            applySlotPosition(slot, placement, animate);
            slot.setPlacement(placement);
        }
    }

    /** The plays in the centre: the newest in the middle, older ones shifted up-left and dimmed. */
    private void layoutCenterLines() {
        List<PCCardLine> lines = centerCardSlot.getLines();
        for (int i = centerLineCount; i < lines.size(); i++) {
            PCCardLine line = lines.get(i);
            int age = lines.size() - 1 - i;
            line.setScale(cs.sScale);
            line.setPosition(-age * 24, age * 16);
            line.toFront();
            line.update(false, cs.w * 5, 0, cs.hw + 16, 0, Align.center);
            line.setCardsColor(age == 0 ? 1 : 0.7f, age == 0 ? 1 : 0.7f, age == 0 ? 1 : 0.7f, 1);
        }
    }

    /** The card slot of a seat, or the centre's for an id without a seat. */
    protected PCCardSlot getCardSlot(byte slotId) {
        PCTableSlot slot = getSlot(slotId);
        return slot != null ? slot.getCardSlot() : centerCardSlot;
    }

    /** The line at index, added (with any before it) when missing; a negative index adds a line. */
    protected PCCardLine getCardLine(PCCardSlot cardSlot, byte index) {
        if (index >= 0 && index < cardSlot.getLines().size()) return cardSlot.getLines().get(index);
        do {
            cardSlot.addCardLine();
        } while (index >= cardSlot.getLines().size());
        cardSlot.reposition();
        if (cardSlot == centerCardSlot) layoutCenterLines();
        return index < 0 ? cardSlot.getLines().getLast() : cardSlot.getLines().get(index);
    }

    /** Empties every line and drops the plays in the centre. */
    public void clearCards() {
        for (PCTableSlot slot : slots) clearCards(slot.getCardSlot());
        if (centerCardSlot != null) clearCards(centerCardSlot);
    }

    private void clearCards(PCCardSlot cardSlot) {
        while (cardSlot == centerCardSlot && cardSlot.getLines().size() > centerLineCount) {
            cardSlot.removeCardLine(cardSlot.getLines().getLast());
        }
        for (PCCardLine line : cardSlot.getLines()) {
            line.setCardIds(new byte[0], false, true);
            line.setTitle(null);
        }
    }

    @Override
    public void loadBoardData(InboundMessage in, boolean first) throws Exception {
        clearCards();
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            loadSlotData(getSlot(in.readByte()), in, first);
        }
        // Other players' hands are hidden during a live match.
        for (PCTableSlot slot : slots) {
            PCCardLine hand = slot.getCardSlot().getLines().getFirst();
            if (slot.getId() != cPlayerSlotId) {
                if (isPlaying() && !isReplaying()) applyHideState(slot.getPlacement(), hand);
                else applyShowState(slot.getPlacement(), hand);
            }
            for (PCCardLine line : slot.getCardSlot().getLines()) line.alignElements(false);
        }
        PCTableSlot own = getSlot(cPlayerSlotId);
        if (own != null) {
            for (PCCard card : own.getCardSlot().getLines().getFirst().getCards()) applyMouseHandlerOnCard(card);
        }
        if (first) {
            dealCards();
        } else {
            updateCardPosition(null, 0);
        }
        updateSuggestion(true);
    }

    /** One seat's lines; slot is null for the centre (the data is read all the same). */
    protected void loadSlotData(PCTableSlot slot, InboundMessage in, boolean initial) throws Exception {
        PCCardSlot cardSlot = slot != null ? slot.getCardSlot() : centerCardSlot;
        byte nLines = in.readByte();
        for (int i = 0; i < nLines; i++) {
            PCCardLine line = getCardLine(cardSlot, in.readByte());
            byte count = in.readByte();
            byte[] ids = count < 0 ? CardUtil.svrIdsToIds(in.readBytes()) : new byte[count];
            if (count >= 0) Arrays.fill(ids, getClosedCardId());
            for (byte id : ids) line.addCard(cs.createCard(id, true), -1, false);
        }
    }

    /** Cards fly from the centre to the seats one after another. */
    private void dealCards() {
        GU.playSound("card_take");
        Vector2 deck = centerCardSlot.localToStageCoordinates(new Vector2());
        float delay = 0;
        for (PCTableSlot slot : slots) {
            for (PCCardLine line : slot.getCardSlot().getLines()) {
                Vector2 p = line.stageToLocalCoordinates(new Vector2(deck));
                for (final PCCard card : line.getCards()) {
                    card.clearActions();
                    card.setPosition(p.x, p.y, Align.center);
                    card.setScale(cs.xxsScale / line.getScaleX());
                    GU.schedule(new Runnable() {
                        @Override
                        public void run() {
                            card.animateReturn(moveDuration);
                        }
                    }, delay);
                    delay += 0.05f;
                }
            }
        }
        returnCards(centerCardSlot, 0);
    }

    /** Moves card (null: every card on the table) to its place. */
    public void updateCardPosition(PCCard card, float duration) {
        if (card != null) {
            card.animateReturn(duration);
            return;
        }
        for (PCTableSlot slot : slots) returnCards(slot.getCardSlot(), duration);
        returnCards(centerCardSlot, duration);
    }

    private void returnCards(PCCardSlot cardSlot, float duration) {
        for (PCCardLine line : cardSlot.getLines()) line.animateReturn(duration);
    }

    /**
     * Moves card onto dst at index (-1: the end) from wherever it is, keeping its place and size on
     * screen, then lines both up.
     */
    protected void moveCard(PCCard card, PCCardLine dst, int index) {
        Vector2 pos = dst.stageToLocalCoordinates(card.localToStageCoordinates(new Vector2(card.getOriginX(), card.getOriginY())));
        PCCardLine src = card.getParent() instanceof PCCardLine ? (PCCardLine) card.getParent() : null;
        float scale = card.getScaleX() * (src != null ? src.getScaleX() : 1) / dst.getScaleX();
        if (src != null) src.removeCard(card);
        dst.addCard(card, index, false);
        card.setScale(scale);
        card.setPosition(pos.x, pos.y, Align.center);
        if (src != null && src != dst) src.alignElements(true);
        dst.alignElements(true);
    }

    @Override
    protected void loadMatchStartedData(InboundMessage in) throws Exception {
        super.loadMatchStartedData(in);
        for (PCTableSlot slot : slots) {
            slot.setStatus(null, 0);
            slot.setAttr(null, null, null, null);
            slot.getCardSlot().clearIcons();
        }
        loadBoardData(in, true);
    }

    @Override
    protected void matchFinished(InboundMessage in, List<SlotResult> slotResults, String matchCode, long betAmount) {
        super.matchFinished(in, slotResults, matchCode, betAmount);
        try {
            byte n = in.readByte();
            for (int i = 0; i < n; i++) {
                byte slotId = in.readByte();
                byte grade = in.readByte();
                byte[] ids = CardUtil.svrIdsToIds(in.readBytes());
                PCTableSlot slot = getSlot(slotId);
                if (slot == null) continue;
                if (ids.length > 0) {
                    PCCardLine line = slot.getCardSlot().getLines().getFirst();
                    line.setCardIds(ids, true, true);
                    applyShowState(slot.getPlacement(), line);
                }
                if (grade <= 0) continue;
                if (slotId == cPlayerSlotId) {
                    presentMyGrade(grade);
                } else if (shouldShowPlayerStatusOnGameOver()) {
                    slot.setStatus(GU.getString("GRADE." + grade), 0);
                }
            }
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    public boolean shouldShowPlayerStatusOnGameOver() {
        return true;
    }

    /** The current player's place at match end (1 = first). */
    protected void presentMyGrade(byte grade) {
        PCTableSlot slot = getSlot(cPlayerSlotId);
        if (slot != null) slot.setStatus(GU.getString("GRADE." + grade), 0);
    }

    /** Stops every turn ring, then runs one on the seat (on every seat when slotId has none). */
    @Override
    public void setTurn(byte slotId, long duration, long matchDuration) {
        for (PCTableSlot slot : slots) slot.stopCountdown();
        if (duration > 0) {
            PCTableSlot slot = getSlot(slotId);
            for (PCTableSlot s : slots) {
                if (s.getPlayer() == null || (slot != null && s != slot)) continue;
                s.setTurnDuration(duration);
                if (matchDuration > 0) s.setMatchDuration(matchDuration);
            }
        }
        updateSuggestion(true);
    }

    /** Shows value for the seat's attribute attr; a slot id without a seat shows it to the table. */
    protected void setPlayerAttr(byte slotId, String attr, String value, byte order) {
        PCTableSlot slot = getSlot(slotId);
        if (slot != null) {
            slot.setAttr(attr, value, order, null);
        } else if (value != null && !value.isEmpty()) {
            showRibbonMessage(value);
        }
    }

    public PCAdvisor getAdvisor() {
        return null;
    }

    /** What the advisor gets besides the hand (e.g. the cards to beat). */
    protected Object getAdvisorData() {
        return null;
    }

    /** Client ids of the current player's hand (his first line), in line order. */
    public List<Byte> getCPlayerHandCards() {
        List<Byte> ids = new ArrayList<>();
        PCTableSlot slot = getSlot(cPlayerSlotId);
        if (slot != null) {
            for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) ids.add(card.getId());
        }
        return ids;
    }

    private List<Byte> getRaisedCards() {
        List<Byte> ids = new ArrayList<>();
        PCTableSlot slot = getSlot(cPlayerSlotId);
        if (slot != null) {
            for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) {
                if (card.getState() == PCCard.STATE_UP) ids.add(card.getId());
            }
        }
        return ids;
    }

    /**
     * In the current player's turn, raises the advisor's hint for the raised cards (and lowers the
     * rest).
     */
    protected void presentSuggestion() {
        PCAdvisor advisor = getAdvisor();
        PCTableSlot slot = getSlot(cPlayerSlotId);
        if (advisor == null || slot == null || !isCPlayerTurn() || state == null) return;
        List<Byte> ids = advisor.advise(getAdvisorData(), getCPlayerHandCards(), getRaisedCards());
        if (ids == null || ids.isEmpty()) return;
        suggested = true;
        for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) {
            byte newState = ids.contains(card.getId()) ? PCCard.STATE_UP : PCCard.STATE_NORMAL;
            if (card.getState() != newState) changeCardState(card, newState);
        }
    }

    /** reset: a new hint may replace the one applied in this turn. */
    protected void updateSuggestion(boolean reset) {
        if (reset) suggested = false;
        presentSuggestion();
    }

    /** Raises (PCCard.STATE_UP) or lowers a card. */
    public void changeCardState(PCCard card, byte newState) {
        card.setState(newState);
        card.animateReturn(0.1f);
    }

    /** A tap raises or lowers one of the current player's cards and updates the hint. */
    public void applyMouseHandlerOnCard(final PCCard card) {
        card.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                changeCardState(card, card.getState() == PCCard.STATE_UP ? PCCard.STATE_NORMAL : PCCard.STATE_UP);
                updateSuggestion(false);
            }
        });
    }

    public void removeMouseHandlerOnCard(PCCard card) {
        card.clearListeners();
    }

    public void applyShowState(String placement, PCCardLine line) {
        line.expand();
    }

    public void applyHideState(String placement, PCCardLine line) {
        line.collapse();
    }

    /** Every state command carries the raised cards: bytes svrIds. */
    @Override
    public void fillBoardState(OutboundMessage req, Callback callback) {
        try {
            List<Byte> ids = getRaisedCards();
            byte[] svrIds = new byte[ids.size()];
            for (int i = 0; i < svrIds.length; i++) svrIds[i] = CardUtil.toSvrId(ids.get(i));
            req.write(svrIds);
            callback.call();
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    public byte[] svrIdsToIds(byte[] svrIds) {
        return CardUtil.svrIdsToIds(svrIds);
    }

    public byte getClosedCardId() {
        return CardUtil.CLOSED_ID;
    }

    /** Dev commands (args.get(0) is the command); the games handle theirs. */
    protected void debug(List<String> args) throws Exception {
    }

    protected String getArg(List<String> args, int i, String def) {
        return i < args.size() ? args.get(i) : def;
    }

    /**
     * Pushes: MOVE_CARD {byte fromSlot, byte fromLine, byte toSlot, byte toLine (-1: new), bytes svrIds
     * (-1: face down; one not found is the source's last card)}, CLEAR_CARD {byte slotId},
     * SHOW_PLAYER_CARD {byte slotId, byte lineIndex, bytes svrIds, string title},
     * PLAYER_ATTR {byte slotId, ascii attr, string value, byte order}.
     */
    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        AbstractWebSocketClient wsc = GU.getWebSocketClient();
        if (wsc == null) return;
        wsc.registerHandler("MOVE_CARD", new RequestHandler() {
            @Override
            public void handle(String commandCode, InboundMessage in) throws Exception {
                PCCardSlot from = getCardSlot(in.readByte());
                byte fromLine = in.readByte();
                PCCardSlot to = getCardSlot(in.readByte());
                byte toLine = in.readByte();
                byte[] ids = CardUtil.svrIdsToIds(in.readBytes());
                if (ui == null) return;
                PCCardLine src = getCardLine(from, fromLine), dst = getCardLine(to, toLine);
                PCTableSlot own = getSlot(cPlayerSlotId);
                boolean toOwnHand = own != null && dst == own.getCardSlot().getLines().getFirst();
                for (byte id : ids) {
                    PCCard card = src.findCard(id);
                    if (card == null && !src.getCards().isEmpty()) card = src.getCards().get(src.getCards().size() - 1);
                    if (card == null) card = cs.createCard(id, true);
                    card.setState(PCCard.STATE_NORMAL);
                    removeMouseHandlerOnCard(card);
                    moveCard(card, dst, -1);
                    if (card.getId() != id || !card.isOpen()) card.changeFace(id, true, true);
                    if (toOwnHand) applyMouseHandlerOnCard(card);
                }
                GU.playSound(to == centerCardSlot ? "card_drop" : "card_take");
            }
        });
        wsc.registerHandler("CLEAR_CARD", new RequestHandler() {
            @Override
            public void handle(String commandCode, InboundMessage in) throws Exception {
                PCCardSlot cardSlot = getCardSlot(in.readByte());
                if (ui == null) return;
                clearCards(cardSlot);
                if (cardSlot != centerCardSlot) clearCards(centerCardSlot);
            }
        });
        wsc.registerHandler("SHOW_PLAYER_CARD", new RequestHandler() {
            @Override
            public void handle(String commandCode, InboundMessage in) throws Exception {
                byte slotId = in.readByte();
                byte lineIndex = in.readByte();
                byte[] ids = CardUtil.svrIdsToIds(in.readBytes());
                String title = in.readString();
                PCTableSlot slot = getSlot(slotId);
                if (slot == null || ui == null) return;
                GU.playSound("card_open");
                PCCardLine line = getCardLine(slot.getCardSlot(), lineIndex);
                line.setCardIds(ids, true, true);
                applyShowState(slot.getPlacement(), line);
                line.setTitle(title.isEmpty() ? null : new VisLabel(title, "card_line_title"));
            }
        });
        wsc.registerHandler("PLAYER_ATTR", new RequestHandler() {
            @Override
            public void handle(String commandCode, InboundMessage in) throws Exception {
                setPlayerAttr(in.readByte(), in.readAscii(), in.readString(), in.readByte());
            }
        });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        AbstractWebSocketClient wsc = GU.getWebSocketClient();
        if (wsc == null) return;
        for (String code : new String[]{"MOVE_CARD", "CLEAR_CARD", "SHOW_PLAYER_CARD", "PLAYER_ATTR"}) {
            wsc.unregisterHandler(code);
        }
    }
}
