/*
 * Lets the player exchange chip balance for scratch cards through WITHDRAW_BY_SC requests, where
 * the first byte picks the step. The constructor requests the catalogue (step 3) and builds the
 * form in layoutUI only once the reply arrives. Selections cascade from card type to denomination
 * to quantity: each refills the next box and reprices the cost label. CONTINUE sends the order
 * (step 1), optionally runs phone verification on the returned number, then confirms it with the
 * code (step 2). The catalogue list and the three select boxes are the state these steps share.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WithdrawBySCPanel extends VisTable implements Callback {

    private VisSelectBox<SelectBoxItem> cardTypeInput = new VisSelectBox<SelectBoxItem>();

    private VisSelectBox<SelectBoxItem> denominationInput = new VisSelectBox<SelectBoxItem>();

    private VisSelectBox<SelectBoxItem> quantityInput = new VisSelectBox<SelectBoxItem>();

    /**
     * Every catalogue denomination in the order the server sent them, filled by the constructor's
     * reply; it is null until that reply arrives, so cardTypeChanged and layoutUI must not run
     * before it.
     */
    private List<Denomination> denominations;

    /**
     * Replaced by a new label in layoutUI; this first instance only receives the
     * updateExpectedAmount call made during the constructor's reply, before any layout exists.
     */
    private VisLabel costLabel = new VisLabel("0", new Color(0xffcc01ff));

    private VisTable mainInputTable = new VisTable();

    /**
     * Set at the end of layoutUI and used by showMainInputForm; it stays null when layoutUI stops
     * at the phone verification message.
     */
    private Cell contentCell;

    public WithdrawBySCPanel() throws Exception {
        OutboundMessage req = new OutboundMessage("WITHDRAW_BY_SC");
        // Step 3 requests the catalogue; the handler builds everything, so the panel stays empty
        // until the reply comes back.
        req.writeByte((byte)3);
        GU.send(req, new ResponseProcessor() {
            @Override
            public void process(InboundMessage res) throws Exception {
                List<CardType> cardTypes = new LinkedList<CardType>();
                // Each card type carries its own list of pairs: a denomination value followed by
                // the count available for it.
                byte cardTypeCount = res.readByte();
                for(int i=0; i<cardTypeCount; i++) {
                    CardType ct = new CardType();
                    ct.code = res.readAscii();
                    ct.name = res.readString();
                    byte denominationCount = res.readByte();
                    for(int j=0; j<denominationCount; j++) {
                        // Pairs are read key first, then count; a repeated key keeps the later
                        // count.
                        ct.denominations.put(res.readInt(), res.readInt());
                    }
                    cardTypes.add(ct);
                }

                denominations = new LinkedList<Denomination>();
                byte denominationCount = res.readByte();
                for(int i=0; i<denominationCount; i++) {
                    Denomination d = new Denomination();
                    d.value = res.readInt();
                    d.name = res.readAscii();
                    // The rate is sent scaled by 1000, so 12500 becomes 12.5.
                    d.exchangeRate = res.readInt()/1000d;
                    denominations.add(d);
                }

                Array<SelectBoxItem> items = new Array<SelectBoxItem>();
                for(CardType ct : cardTypes) {
                    items.add(new SelectBoxItem(ct.name.toUpperCase(), ct));
                }
                cardTypeInput.setItems(items);

                // The order matters: denominationChanged reads the denomination selection that
                // cardTypeChanged has just produced from the first card type.
                cardTypeChanged();
                denominationChanged();


                // Listeners are attached only after the initial fill, so the setup above runs once
                // by direct calls rather than through change events.
                cardTypeInput.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent e, Actor a) {
                        cardTypeChanged();
                    }
                });
                denominationInput.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent e, Actor a) {
                        denominationChanged();
                    }
                });


                // Added after the cascading listeners on the same boxes, so on a card type change
                // the denomination list is rebuilt before the price is recomputed.
                ChangeListener updateListener = new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent e, Actor a) {
                        updateExpectedAmount();
                    }
                };
                cardTypeInput.addListener(updateListener);
                denominationInput.addListener(updateListener);
                quantityInput.addListener(updateListener);

                layoutUI();
            }
        }, true, true);
    }

    /**
     * Offers only the catalogue denominations that the selected card type has a count for, in
     * catalogue order; with no card type selected the box is emptied.
     */
    public void cardTypeChanged() {
        Array<SelectBoxItem> items = new Array<SelectBoxItem>();
        SelectBoxItem sel = cardTypeInput.getSelected();

        if(sel != null) {
            CardType ct = (CardType) sel.getValue();
            if(ct != null) {
                for(Denomination d : denominations) {
                    if(ct.denominations.containsKey(d.value)) {
                        items.add(new SelectBoxItem(d.name, d));
                    }
                }
            }
        }
        denominationInput.setItems(items);
    }

    /**
     * Builds the quantity box from 1 up to the available count for the selected pair, capped at 5,
     * then reprices. A count of 12 gives 1 to 5, a count of 3 gives 1 to 3, and a missing entry
     * gives an empty box.
     */
    public void denominationChanged() {
        Array<SelectBoxItem> items = new Array<SelectBoxItem>();

        SelectBoxItem ctItem = cardTypeInput.getSelected();
        SelectBoxItem dItem = denominationInput.getSelected();

        if(ctItem != null && dItem != null) {
            Denomination d = (Denomination)dItem.getValue();
            CardType ct = (CardType)ctItem.getValue();

            if(ct != null) {
                Integer qty = ct.denominations.get(d.value);
                if (qty != null) {
                    if(qty > 5) qty = 5;
                    // The loop variable is a short, so each item holds a Short, which
                    // initTransaction and updateExpectedAmount cast back.
                    for (short i = 1; i <= qty; i++) {
                        items.add(new SelectBoxItem(String.valueOf(i), i));
                    }
                }
            }
        }

        quantityInput.setItems(items);

        updateExpectedAmount();
    }

    public void layoutUI() {
        CPlayer player = GU.getCPlayer();
        // When verification is on and the player is unverified, only the message is shown; the
        // form, the price table and contentCell are never built.
        if(App.phoneVerificationRequired && !player.isVerified()) {
            UI.addPhoneVerificationRequiredMessage(this);
            return;
        }

        mainInputTable.defaults().space(32);

        Table firstColumn = new VisTable();
        firstColumn.defaults().space(16);

        Table availableRow = new VisTable();
        firstColumn.add(availableRow).growX().fill().row();

        availableRow.background("black");
        VisLabel availableLabel = new VisLabel(getString("AVAILABLE"), "m-medium");
        availableLabel.setAlignment(Align.left);
        availableLabel.setColor(new Color(0x999999ff));
        availableRow.add(availableLabel).expandX().fill().padLeft(20);

        VisLabel availableAmount = new VisLabel(StringUtil.formatMoney(player.getChipBalance()), "medium-sr-yellow");
        availableAmount.setAlignment(Align.right);
        availableRow.add(availableAmount).expandX().fill().padRight(20);

        firstColumn.add(cardTypeInput).growX().fill().row();
        firstColumn.add(denominationInput).growX().fill().row();
        firstColumn.add(quantityInput).growX().fill().row();

        Table costRow = new VisTable();
        firstColumn.add(costRow).growX().fill().row();

        costRow.background("black");
        VisLabel costLabelTitle = new VisLabel(getString("COST"), "m-medium");
        costLabelTitle.setAlignment(Align.left);
        costLabelTitle.setColor(new Color(0x999999ff));
        costRow.add(costLabelTitle).expandX().fill().padLeft(20);

        // The new label briefly shows the chip balance; the updateExpectedAmount call below
        // replaces that text with the price of the current selection.
        costLabel = new VisLabel(StringUtil.formatMoney(player.getChipBalance()), "medium-sr-yellow");
        costLabel.setAlignment(Align.right);
        costLabel = costRow.add(costLabel).expandX().fill().padRight(20).getActor();

        mainInputTable.add(firstColumn).width(420);

        updateExpectedAmount();

        Table priceTable = new Table().top();

        addHeaderCell(priceTable, getString("DENOMINATION"));
        addHeaderCell(priceTable, getString("PRICE"));
        priceTable.row();

        int idx = 0;
        // Rows alternate styles by index: the first denomination uses the even styles, the second
        // the odd ones, and so on.
        for(Denomination d : denominations) {
            String tableCellStyle = (idx % 2 == 0) ? "table_row_even" : "table_row_odd";
            String yellowCellStyle = (idx % 2 == 0) ? "table_row_even_yellow" : "table_row_odd_yellow";
            addDataCell(priceTable, d.name, tableCellStyle);
            // The price column truncates the rate to a whole amount, so 12.5 is shown as 12.
            addDataCell(priceTable, StringUtil.formatMoney((long)d.exchangeRate), yellowCellStyle);
            priceTable.row();
            idx++;
        }

        mainInputTable.add(priceTable).width(420).top();
        mainInputTable.row();

        mainInputTable.add(UI.createTextButton(getString("CONTINUE"), "btn_positive", new Callback() {
            @Override
            public void call() throws Exception {
                initTransaction();
            }
        })).size(200, 65);

        mainInputTable.add(UI.createTextButton(getString("MY_CARD"), "btn_cyan",
                new ListScratchCardCallback(null, (byte) 20))).height(65);

        // Storing this cell lets showMainInputForm put the form back into it after a withdrawal.
        contentCell = this.add(mainInputTable);
    }

    private void showMainInputForm() {
        contentCell.setActor(mainInputTable);
    }

    /**
     * Sends step 1 with the card code, denomination value and quantity, but only when all three
     * boxes have a selection; otherwise the button does nothing.
     */
    private void initTransaction() throws Exception {
        SelectBoxItem ctItem = cardTypeInput.getSelected();
        SelectBoxItem dItem = denominationInput.getSelected();
        SelectBoxItem qItem = quantityInput.getSelected();

        if(ctItem != null && dItem != null && qItem != null) {
            OutboundMessage req = new OutboundMessage("WITHDRAW_BY_SC");
            req.writeByte((byte)1);
            CardType ct = (CardType)ctItem.getValue();
            Denomination d = (Denomination)dItem.getValue();
            short qty = (Short)qItem.getValue();

            req.writeAscii(ct.code);
            req.writeInt(d.value);
            req.writeShort(qty);

            GU.send(req, new ResponseHandler() {
                @Override
                public boolean handle(InboundMessage res, boolean success, String err) {
                    if(success) {
                        try {
                            // The reply carries the phone number handed to the verifier. With
                            // verification on, a null or empty code from the verifier ends the
                            // flow without a request, and any other code is confirmed through
                            // callWithdraw. With verification off, the confirmation is sent with
                            // an empty code.
                            String playerPhone = res.readAscii();
                            if(App.phoneVerificationRequired) {
                                GU.getApp().getPhoneVerifier().verify("Phone verification", playerPhone, new ArgCallback<String>() {
                                    @Override
                                    public void call(String arg) throws Exception {
                                        if(arg != null && !arg.isEmpty()) {
                                            callWithdraw(arg);
                                        }
                                    }
                                });
                            }else {
                                callWithdraw("");
                            }

                        }catch (Exception e) {
                            // Errors from reading the reply or starting the verifier are shown to
                            // the player using the exception message.
                            GU.alert(e.getMessage(), 0);
                            e.printStackTrace();
                        }
                    }
                    return success;
                }
            }, true, true);
        }
    }

    /**
     * Step 2 confirms the pending order with the verification code. Whatever the outcome, the
     * handler puts the main form back into contentCell; on success it also reprices the cost
     * label.
     */
    public void callWithdraw(String code) throws Exception {
        OutboundMessage req = new OutboundMessage("WITHDRAW_BY_SC");
        req.writeByte((byte)2);
        req.writeLongAscii(code);

        GU.send(req, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage res, boolean success, String err) throws Exception {
                if(success) {
                    updateExpectedAmount();
                }
                showMainInputForm();
                return success;
            }
        }, false, true);
    }

    @Override
    public void call() throws Exception {

    }

    /**
     * Prices the selection as quantity times exchange rate, truncated to a whole amount: 3 cards
     * at 12.5 gives 37.5, shown as 37. If either box is empty, the label is cleared.
     */
    public void updateExpectedAmount() {
        SelectBoxItem dItem = denominationInput.getSelected();
        SelectBoxItem qItem = quantityInput.getSelected();

        String amountStr = "";
        try {
            if (dItem != null && qItem != null) {
                Denomination d = (Denomination) dItem.getValue();
                long amount = (long) ((Short) qItem.getValue() * d.exchangeRate);
                amountStr = StringUtil.formatMoney(amount);
            }
        }catch (Exception e) {
            // leave the cost empty when the selection cannot be priced
        }

        costLabel.setText(amountStr);
    }

    protected Cell addHeaderCell(Table table, String text) {
        VisLabel label = new VisLabel(text, "table_row_hdr");
        label.setAlignment(Align.center);
        return table.add(label).growX().fill();
    }

    protected Cell addDataCell(Table table, String text, String style) {
        VisLabel label = new VisLabel(text, style);
        label.setAlignment(Align.center);
        return table.add(label).growX().fill();
    }

    /**
     * Prefixes every key with WITHDRAW_BY_SC., so getString("COST") looks up WITHDRAW_BY_SC.COST.
     */
    private String getString(String key) {
        return GU.getString("WITHDRAW_BY_SC." + key);
    }

    private static class CardType {
        public String code;
        public String name;
        /**
         * Maps denomination value to the count available for this card type; denominationChanged
         * offers at most 5 of them.
         */
        public Map<Integer, Integer> denominations = new TreeMap<Integer, Integer>();
    }

    private static class Denomination {
        public int value;
        public String name;
        /**
         * Price per card, already divided by 1000 when it is read.
         */
        public double exchangeRate;
    }
}
