/*
 * Fetches the mini_poker config and skips its bet amounts and bet lines to reach the payouts,
 * which it lays out as a prize table inside a fixed-size scroll pane. The columns come from the
 * bet amounts passed to the constructor, not from those in the reply, and the rows follow the
 * order of the payout list. Each row shows a band image, then example card images looked up in
 * cardSymbols, then one prize per bet column.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.slot.Payout;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.List;

/**
 * The mini poker prize table from the game's config: per hand (payout prizeType = band) an example
 * hand (the payout's card ids) and the prize for each bet amount (rate x bet; rate 0 = the pot).
 */
public class ShowMiniPokerHelpCallback implements Callback {
    private final Drawable[] cardSymbols;
    private final int[] betAmountValues;

    public ShowMiniPokerHelpCallback(Drawable[] cardSymbols, int[] betAmountValues) {
        this.cardSymbols = cardSymbols;
        this.betAmountValues = betAmountValues;
    }

    @Override
    public void call() throws Exception {
        OutboundMessage req = new OutboundMessage("SLOT_GAME.GET_CONFIG");
        req.writeAscii("mini_poker");
        GU.send(req, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                // The bet amounts and bet lines are read only to move the reader forward, because
                // the payouts come after them in the reply.
                SlotPanel.readBetAmounts(in);
                SlotPanel.readBetLines(in);
                final List<Payout> payouts = SlotPanel.readPayouts(in);
                GU.showDialog(new AppDialog(GU.getString("INSTRUCTION"), true) {
                    @Override
                    protected void createUI(Table content) {
                        Table table = new VisTable();
                        table.defaults().pad(6);
                        // An empty cell spanning two columns sits above the band and card columns,
                        // so the bet headers line up with the prize cells below them.
                        table.add().colspan(2);
                        for (int bet : betAmountValues) table.add(new VisLabel(StringUtil.formatShortMoney(bet), "b-small"));
                        table.row();
                        for (Payout payout : payouts) {
                            table.add(new VisImage(GU.getDrawable("poker_band@" + payout.prizeType))).left();
                            // The keys of countByType become server card ids in the map's
                            // iteration order; svrIdsToIds then turns them into indices into
                            // cardSymbols.
                            byte[] svrIds = new byte[payout.countByType.size()];
                            int i = 0;
                            for (Byte id : payout.countByType.keySet()) svrIds[i++] = id;
                            Table cards = new VisTable();
                            for (byte id : CardUtil.svrIdsToIds(svrIds)) cards.add(new VisImage(cardSymbols[id])).size(40, 56).pad(1);
                            table.add(cards);
                            // Each prize is rate times bet, cast to long, e.g. rate 2 on a bet of
                            // 1000 gives 2000; a rate of 0 prints the jackpot label instead.
                            for (int bet : betAmountValues)
                                table.add(new VisLabel(payout.rate == 0 ? GU.getString("SLOT.JACKPOT") : StringUtil.formatShortMoney((long) (payout.rate * bet)), "small"));
                            table.row();
                        }
                        content.add(new VisScrollPane(table)).size(1040, 520);
                    }
                });
            }
        }, true, true);
    }
}
