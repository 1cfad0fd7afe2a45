/*
 * Builds an AppDialog that lists the panel's payouts. Each row repeats every symbol as many times
 * as its count, with the text from formatPrize beside it. The background is set and the panel's
 * formatPopupDialog is applied before the dialog is shown. formatPrize has package access and
 * takes the currency, so its default case can name the money unit.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.tellelor.game.GU;
import com.tellelor.game.core.slot.Payout;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Map;

/**
 * The payout table of a 3x3 slot: one row per payout, its symbols and its prize.
 */
public class ShowSlot3x3HelpCallback implements Callback {
    private final SlotPanel panel;
    private final Drawable background;

    public ShowSlot3x3HelpCallback(SlotPanel panel, Drawable background) {
        this.panel = panel;
        this.background = background;
    }

    @Override
    public void call() throws Exception {
        AppDialog dialog = new AppDialog(GU.getString("INSTRUCTION"), true) {
            @Override
            protected void createUI(Table content) {
                content.defaults().pad(6);
                for (Payout payout : panel.getPayouts()) {
                    Table row = new VisTable();
                    for (Map.Entry<Byte, Byte> e : payout.countByType.entrySet()) {
                        // Each symbol type is drawn as many times as its count, e.g. {3:2, 5:1}
                        // draws symbol 3 twice and then symbol 5 once.
                        for (int i = 0; i < e.getValue(); i++) {
                            VisImage image = new VisImage(panel.symbols[e.getKey()]);
                            // Scaling.fit keeps each symbol's aspect ratio inside its 56-unit
                            // cell.
                            image.setScaling(Scaling.fit);
                            row.add(image).size(56).pad(2);
                        }
                    }
                    content.add(row).left();
                    // right() aligns the prize to the far side of its column, on the same row as
                    // the symbols.
                    content.add(new VisLabel(formatPrize(payout, panel.getCurrency()), "b-small")).right().row();
                }
            }
        };
        dialog.setBackground(background);
        panel.formatPopupDialog(dialog);
        GU.showDialog(dialog);
    }

    /** prizeType 0: rate x the bet, 10: the pot, 11: rate free spins, 12: the chest, else rate in money. */
    static String formatPrize(Payout payout, int currency) {
        // The rate is formatted once with the "#,###" pattern and reused by case 0, case 11 and
        // the default case.
        String rate = StringUtil.format(payout.rate, "#,###");
        switch (payout.prizeType) {
            case 0:
                return "x" + rate;
            case 10:
                return GU.getString("SLOT.JACKPOT");
            case 11:
                return rate + " " + GU.getString("SLOT.FREE_SPIN");
            case 12:
                return GU.getString("SLOT.CHEST");
            default:
                return rate + " " + GU.getString("MONEY_UNIT." + currency);
        }
    }
}
