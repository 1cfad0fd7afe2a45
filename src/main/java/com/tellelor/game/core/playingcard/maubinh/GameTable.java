/*
 * Runs the current player's side of a Mau binh table. Each board load makes the own cards
 * clickable and recomputes the band titles. During the arrange state, two taps swap two cards,
 * which also retitles the bands. Any state change clears a half-made selection and expands the own
 * card slot only while arranging. fillBoardState serialises the own lines, in slot order, into the
 * outgoing request and then runs its callback.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.State;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Mau binh: bands line 0 (five cards), 1 (five), 2 (three). In state "arrange" the player swaps two
 * tapped cards and sends ARRANGE; his bands show their hands, in red unless line 0 >= 1 >= 2.
 */
public class GameTable extends com.tellelor.game.core.playingcard.GameTable {
    /**
     * The first tapped card of a pending swap, shown raised; null while no card is waiting.
     */
    private PCCard selectedCard;

    public GameTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);
    }

    @Override
    public PCCardSlot createCardSlot(byte lineCount) {
        // Every slot at this table is a MauBinhCardSlot, which enterState relies on when it casts
        // to toggle expansion.
        return new MauBinhCardSlot(cs, lineCount, false, isReplaying());
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        return new String[]{"ARRANGE"};
    }

    @Override
    public void enterState(State state) {
        super.enterState(state);
        // Clears the selection so a card raised in one state cannot complete a swap in the next.
        selectedCard = null;
        PCTableSlot own = getSlot(cPlayerSlotId);
        // The slot expands only for the arrange code; a null state or any other code collapses it.
        if (own != null) ((MauBinhCardSlot) own.getCardSlot()).setExpand(state != null && state.code.equals("arrange"));
    }

    @Override
    public void loadBoardData(InboundMessage in, boolean first) throws Exception {
        super.loadBoardData(in, first);
        PCTableSlot own = getSlot(cPlayerSlotId);
        // With no slot for the current player there is nothing to make clickable or to title.
        if (own == null) return;
        List<PCCardLine> lines = own.getCardSlot().getLines();
        for (int i = 1; i < lines.size(); i++) {
            for (PCCard card : lines.get(i).getCards()) applyMouseHandlerOnCard(card);
        }
        // Titles are rebuilt after every load so they always match the cards just received.
        updateBandTitles();
    }

    @Override
    public void applyMouseHandlerOnCard(final PCCard card) {
        card.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Taps outside the arrange state are ignored and leave any selection as it was.
                if (state == null || !state.code.equals("arrange")) return;
                if (selectedCard == null) {
                    selectedCard = card;
                    changeCardState(card, PCCard.STATE_UP);
                    return;
                }
                // On the second tap the first card is lowered before anything moves; tapping the
                // same card twice only deselects it.
                PCCard other = selectedCard;
                selectedCard = null;
                changeCardState(other, PCCard.STATE_NORMAL);
                if (other != card) swapCards(other, card);
            }
        });
    }

    private void swapCards(PCCard a, PCCard b) {
        PCCardLine la = (PCCardLine) a.getParent(), lb = (PCCardLine) b.getParent();
        int ia = la.getCards().indexOf(a), ib = lb.getCards().indexOf(b);
        moveCard(a, lb, ib);
        moveCard(b, la, ia);
        updateBandTitles();
    }

    /** Titles the current player's bands with their hands. */
    private void updateBandTitles() {
        PCTableSlot own = getSlot(cPlayerSlotId);
        // All three bands are needed to compare them, so with fewer lines the titles are left as
        // they are.
        if (own == null || own.getCardSlot().getLines().size() < 3) return;
        List<PCCardLine> lines = own.getCardSlot().getLines();
        List<MauBinhBand> bands = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            List<MauBinhCard> cards = new ArrayList<>();
            for (PCCard card : lines.get(i).getCards()) {
                // A closed card means the hand is not fully known, so no band gets a title on this
                // pass.
                if (card.getId() == CardUtil.CLOSED_ID) return;
                cards.add(MauBinhCard.cardsByEncodedValue.get(card.getId()));
            }
            bands.add(MauBinhBand.getBand(cards));
        }
        // The arrangement counts as valid when band 0 ranks at least as high as band 1, and band 1
        // at least as high as band 2; equal bands pass, since compareTo of 0 is accepted.
        boolean valid = bands.get(0).compareTo(bands.get(1)) >= 0 && bands.get(1).compareTo(bands.get(2)) >= 0;
        for (int i = 0; i < 3; i++) {
            VisLabel title = new VisLabel(bands.get(i).toString(), "card_line_title");
            if (!valid) title.setColor(Color.RED);
            // Each pass builds a fresh label for every band, placed at -cs.hh on the line.
            lines.get(i).setTitleY(-cs.hh);
            lines.get(i).setTitle(title);
        }
    }

    /** ARRANGE carries the three bands: 3 × bytes svrIds, line 0 first. */
    @Override
    public void fillBoardState(OutboundMessage req, Callback callback) {
        try {
            PCTableSlot own = getSlot(cPlayerSlotId);
            if (own != null) {
                // Without an own slot the request carries no band data, but the callback still
                // runs.
                for (PCCardLine line : own.getCardSlot().getLines()) {
                    byte[] svrIds = new byte[line.getCards().size()];
                    for (int i = 0; i < svrIds.length; i++) svrIds[i] = CardUtil.toSvrId(line.getCards().get(i).getId());
                    req.write(svrIds);
                }
            }
            // The callback runs only after every line is written; a failed write skips it and goes
            // to the exception handler.
            callback.call();
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }
}
