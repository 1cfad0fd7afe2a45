/*
 * Builds the chip-transfer form and drives a three-step exchange with the server over the
 * "TRANSFER" command. The constructor sends step byte 3 to fetch the received-amount percentage,
 * help text, phone number and minimum amount; the reply fills fields that later steps read. The
 * transfer button calls call(), which validates the form and sends step 1 with the recipient,
 * amount and purpose. Its reply leads, after optional phone verification, to callTransfer(), which
 * sends step 2 and clears the form once the server answers. updateExpectedAmount() keeps the
 * received-amount and available-balance labels in step with the amount field.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ListMerchantCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AmountInputValidator;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class TransferPanel extends VisTable implements Callback {
    private VisValidatableTextField fullNameField = new VisValidatableTextField("");
    private VisValidatableTextField reFullNameField = new VisValidatableTextField("");
    private VisValidatableTextField amountField = new VisValidatableTextField("");
    private VisValidatableTextField purposeField = new VisValidatableTextField("");
    /**
     * This initial label is replaced while the form is built, so the instance shown on screen
     * comes from addLabel.
     */
    private VisLabel receivedAmountLabel = new VisLabel("0", new Color(0xfdb668ff));
    private FormValidator validator = new FormValidator(null);

    private VisLabel availableLabel;
    private VisLabel helpContentLabel;

    /**
     * Fraction of the sent amount the recipient gets, set from the step-3 reply; it stays 0 until
     * that reply arrives.
     */
    private float receivedPct;
    /**
     * Phone number from the step-3 reply, passed to the phone verifier before step 2.
     */
    private String phoneNumber;

    public TransferPanel() throws Exception {

        CPlayer cPlayer = GU.getCPlayer();

        // An unverified player only sees the verification message; no form, validators or labels
        // are created, and the fields stay null.
        if (App.phoneVerificationRequired && !cPlayer.isVerified()) {
            UI.addPhoneVerificationRequiredMessage(this);
            return;
        }

        defaults().space(32f);

        // These error keys go through GU.getString directly, not through the "TRANSFER." prefix
        // that the local getString adds.
        validator.notEmpty(fullNameField, GU.getString("REQUIRED"));
        validator.length(fullNameField, 3, 30, GU.getString("LENGTH_VIOLATED", "3", "30"));
        validator.custom(reFullNameField, new FormInputValidator(GU.getString("CONFIRM_NICKNAME_MISMATCH")) {
            @Override
            protected boolean validate(String s) {
                // Reads the recipient field at validation time, so editing either field after a
                // match makes the form invalid again.
                return s.equals(fullNameField.getText());
            }
        });
        validator.notEmpty(amountField, GU.getString("REQUIRED"));
        validator.custom(amountField, new AmountInputValidator());
        validator.notEmpty(purposeField, GU.getString("REQUIRED"));

        {
            Table formColumn = new VisTable();
            formColumn.defaults().space(16f);

            availableLabel = (VisLabel) addLabel(formColumn, getString("AVAILABLE") + ": [YELLOW]" + StringUtil.formatMoney(cPlayer.getChipAvailableBalance()) + "[]").getActor();
            formColumn.row();

            addInputControl(formColumn, "RECIPIENT", fullNameField).row();
            addInputControl(formColumn, "CONFIRM_RECIPIENT", reFullNameField).row();
            addInputControl(formColumn, "AMOUNT", amountField).padBottom(32f).row();
            amountField.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    updateExpectedAmount();
                }
            });
            receivedAmountLabel = (VisLabel) addLabel(formColumn, "").getActor();
            formColumn.row();
            addInputControl(formColumn, "PURPOSE", purposeField);
            add(formColumn).width(400f).top();
            // Runs before the step-3 reply, while receivedPct is still 0, so any parsable amount
            // shows a received amount of zero.
            updateExpectedAmount();
        }
        {
            Table helpColumn = new Table();
            helpColumn.defaults().space(16f);
            helpContentLabel = new VisLabel("", "m-small");
            helpContentLabel.setWrap(true);
            helpColumn.add(helpContentLabel).growX().expandY().top().row();
            {
                Table buttonsCell = new Table();
                buttonsCell.defaults().space(32f);

                // Choosing a merchant fills both recipient fields with the same nickname, so the
                // confirmation check passes at once.
                buttonsCell.add(UI.createTextButton(GU.getString("LIST_MERCHANT").toUpperCase(), "btn_round_yellow", new ListMerchantCallback(GU.getString("TRANSFER"), new ArgCallback<String>() {
                    @Override
                    public void call(String nickName) throws Exception {
                        fullNameField.setText(nickName);
                        reFullNameField.setText(nickName);
                    }
                }))).width(240.00002f).row();

                // The panel itself is the button's callback, so pressing it runs call().
                buttonsCell.add(UI.createTextButton(getString("TRANSFER"), "btn_cyan", this)).height(65f);

                helpColumn.add(buttonsCell).left();
            }
            add(helpColumn).growX().fillY().row();

        }

        OutboundMessage oMsg = new OutboundMessage("TRANSFER");
        oMsg.writeByte((byte) 3);

        GU.send(oMsg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage iMsg) throws Exception {
                // The server sends the percentage as a short scaled by 100, for example 95 becomes
                // 0.95.
                receivedPct = iMsg.readShort() / 100.0f;
                String helpContent = iMsg.readString();
                phoneNumber = iMsg.readAscii();
                int minAmount = iMsg.readInt();

                helpContentLabel.setText(helpContent);

                // Puts the minimum, with thousands grouped, into the "$minAmount$" placeholder,
                // for example 10000 becomes "10,000".
                String amountViolatedTooSmall = StringUtil.replaceAll(getString("AMOUNT_VIOLATED_TOO_SMALL"), "$minAmount$", StringUtil.format(minAmount, "#,###"));

                // This validator is added only once the reply arrives, so a submit before then
                // skips the minimum check; the final true also accepts an amount equal to the
                // minimum.
                validator.valueGreaterThan(amountField, amountViolatedTooSmall, minAmount, true);
            }
        }, true, true);
    }

    /**
     * Sets both recipient fields so the confirmation rule holds without retyping.
     */
    public void setRecipient(String username) {
        fullNameField.setText(username);
        reFullNameField.setText(username);
    }

    @Override
    public void call() throws Exception {
        // validate() refreshes the form state that isFormInvalid() then reads; without it the
        // check would use stale results.
        validator.validate();
        if (validator.isFormInvalid()) return;
        OutboundMessage message = new OutboundMessage("TRANSFER");
        message.writeByte((byte) 1);
        message.writeString(fullNameField.getText());
        message.writeLong(Long.valueOf(amountField.getText()));
        message.writeByte((byte) 0);
        message.writeString(purposeField.getText());
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage iMsg) throws Exception {
                long amount = Long.valueOf(amountField.getText());
                // The cast truncates, for example 1001 × 0.95 = 950.95 gives 950.
                long receivedAmount = (long) (amount * receivedPct);
                StringBuilder sb = new StringBuilder();
                sb.append(getString("AMOUNT")).append(": ").append(StringUtil.formatMoney(amount)).append("\n");
                sb.append(getString("RECIPIENT")).append(": ").append(fullNameField.getText()).append("\n");
                sb.append(getString("RECEIVED_AMOUNT")).append(": ").append(StringUtil.formatMoney(receivedAmount)).append("\n");
                sb.append(getString("PURPOSE")).append(": ").append(purposeField.getText()).append("\n");
                // The summary is shown by the phone verifier, which needs the phone number from
                // the step-3 reply.
                sb.append(getString("VERIFY_PHONE"));
                if (App.phoneVerificationRequired) GU.getApp().getPhoneVerifier().verify(sb.toString(), phoneNumber, new ArgCallback<String>() {
                    @Override
                    public void call(String verifyPassword) throws Exception {
                        // A null or empty password is treated as a cancel, so step 2 is never
                        // sent.
                        if (verifyPassword != null && !verifyPassword.isEmpty())
                            callTransfer(verifyPassword);
                    }
                });
                else callTransfer("");
            }
        }, true, true);
    }

    /**
     * Step 2 sends the verification password, or an empty string when no phone verification is
     * required.
     */
    public void callTransfer(String verifyPassword) throws Exception {
        OutboundMessage message = new OutboundMessage("TRANSFER");
        message.writeByte((byte) 2);
        message.writeLongAscii(verifyPassword);
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage iMsg) {
                fullNameField.setText("");
                reFullNameField.setText("");
                amountField.setText("");
                purposeField.setText("");

                // Clearing the amount makes the parse fail, so the received amount goes blank, and
                // the balance label is re-read after the transfer.
                updateExpectedAmount();
            }
        }, false, true);
    }

    /**
     * Takes the amount text, multiplies it by receivedPct and truncates, then also refreshes the
     * available balance from the current player.
     */
    public void updateExpectedAmount() {
        String receivedAmount = "";
        String text = this.amountField.getText();
        try {
            // An empty or non-numeric amount makes Long.valueOf throw, which is caught below.
            receivedAmount = StringUtil.formatMoney((long) (Long.valueOf(text) * this.receivedPct));
        } catch (Exception e) {
            // an unparsable amount leaves the received amount blank
        }

        receivedAmountLabel.setText(getString("RECEIVED_AMOUNT") + ": [YELLOW]" + receivedAmount + "[]");

        CPlayer cPlayer = GU.getCPlayer();
        availableLabel.setText(getString("AVAILABLE") + ": [YELLOW]" + StringUtil.formatMoney(cPlayer.getChipAvailableBalance()) + "[]");

    }

    /**
     * The localized key is used as placeholder text inside the field instead of a separate label.
     */
    private Cell addInputControl(Table cell, String key, Actor field) {
        String msg = getString(key);
        if (field instanceof VisTextField)
            ((VisTextField) field).setMessageText(msg);
        return cell.add(field).growX();
    }

    private Cell addLabel(Table cell, String text) {
        VisLabel label = new VisLabel(text, "m-medium");
        label.setWrap(true);
        return cell.add(label).growX();
    }

    /**
     * Every key here is looked up under the "TRANSFER." prefix.
     */
    private String getString(String key) {
        return GU.getString("TRANSFER." + key);
    }

}
