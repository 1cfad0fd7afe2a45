/*
 * Shows the player's withdrawal history for one currency, split into a card store tab and a wallet
 * tab. Each tab click sets the target string and reloads the list panel. That panel's request
 * writes the target and the currency ahead of the base list parameters. The card store tab is
 * selected and loaded when the panel is built.
 */
package com.tellelor.game.place;

import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class WithdrawHistoryPanel extends VisTable {
    private RemoteDataPanel contentPanel;

    private String target;

    public WithdrawHistoryPanel(final int currency) {
        contentPanel = new RemoteDataListPanelEx(new VisTable(), "LIST_WITHDRAW_TRANS") {
            @Override
            protected void fillRequestParameter(OutboundMessage req) throws Exception {
                // The target is read when the request is built, so search must assign it before
                // loadData; the base parameters follow the target and the currency.
                req.writeAscii(target);
                req.writeByte((byte)currency);
                super.fillRequestParameter(req);
            }
        };

        //Create left panel
        VisTable leftPanel = new VisTable();

        // The two buttons act as exclusive tabs: each click handler checks its own button and
        // unchecks the other before searching.
        final VisTextButton cardStoreBtn = new VisTextButton(GU.getString("WITHDRAW_HISTORY.CARD_STORE"), "btn_tab");
        cardStoreBtn.getLabel().setWrap(true);
        leftPanel.add(cardStoreBtn).size(200,65).row();

        final VisTextButton walletBtn = new VisTextButton(GU.getString("WITHDRAW_HISTORY.WALLET"), "btn_tab");
        walletBtn.getLabel().setWrap(true);
        leftPanel.add(walletBtn).size(200,65).padTop(16);

        //Add cell
        add(leftPanel).pad(16);
        add(contentPanel).grow();

        GU.addClickCallback(cardStoreBtn, new Callback() {
            @Override
            public void call() {
                walletBtn.setChecked(false);
                cardStoreBtn.setChecked(true);
                search("CARD_STORE");
            }
        });

        GU.addClickCallback(walletBtn, new Callback() {
            @Override
            public void call() {
                walletBtn.setChecked(true);
                cardStoreBtn.setChecked(false);
                search("WALLET");
            }
        });

        // Loads the card store tab at once; until this call the target is null.
        cardStoreBtn.setChecked(true);
        search("CARD_STORE");
    }

    /**
     * Stores the tab target, clears the previous rows and fetches again; a load failure goes to
     * the shared exception handler rather than reaching the caller.
     */
    private void search(String target) {
        this.target = target;
        contentPanel.reset();
        try {
            contentPanel.loadData();
        }catch (Exception e) {
            GU.handleException(e);
        }
    }

    public static class RemoteDataListPanelEx extends RemoteDataListPanel {
        public RemoteDataListPanelEx(VisTable contentPanel, String requestType) {
            super(contentPanel, requestType);
        }

        @Override
        public String getDateFormat() {
            // History timestamps show the time first, then day, month and two-digit year.
            return "HH:mm - dd/MM/yy";
        }
    }
}
