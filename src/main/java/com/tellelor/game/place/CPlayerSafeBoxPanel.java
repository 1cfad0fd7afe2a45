/*
 * Lets a verified player move chips between the spendable balance and a locked safe-box balance.
 * init asks the server for both balances and the phone number, and the reply rebuilds the panel
 * through layoutUI. The execute button validates the amount and checks it against the balance it
 * draws from. A lock request is sent directly, while an unlock first needs a token from phone
 * verification. Each successful reply calls init again so the shown balances refresh.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.NumericInputValidator;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class CPlayerSafeBoxPanel extends VisTable {

    /**
     * Created once and reused across rebuilds, which is why layoutUI empties it each time.
     */
    private VisValidatableTextField amountField = new VisValidatableTextField();

    private FormValidator validator;

    public CPlayerSafeBoxPanel() throws Exception {
        amountField.setMessageText(getString("AMOUNT"));

        // The validator gets no button to disable; execute calls validate and checks isFormInvalid
        // itself.
        validator = new FormValidator(null);
        validator.notEmpty(amountField, GU.getString("REQUIRED"));
        validator.custom(amountField, new NumericInputValidator());
        // Rules: not empty, numeric, and at least 1, since the final true accepts a value equal to
        // 1; 0 fails.
        validator.valueGreaterThan(amountField, getString("AMOUNT_VIOLATED_TOO_SMALL"), 1, true);

        init();
    }

    public void init() throws Exception {
        OutboundMessage msg = new OutboundMessage("PLAYER_PROFILE");
        msg.writeLong(GU.getCPlayer().getId());
        // Same request type as the profile tab but with -5 and an extra empty string; the reply
        // carries the balance, the locked amount and the phone number.
        msg.writeByte((byte) -5);
        msg.writeAscii("");
        msg.writeAscii("");
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage buffer) throws Exception {
                long balance = buffer.readLong();
                long locked = buffer.readLong();
                String phoneNumber = buffer.readAscii();

                layoutUI(balance, locked, phoneNumber);
            }
        }, true, true);
    }

    private void layoutUI(long balance, long locked, String phoneNumber) {
        clearChildren();

        CPlayer cplayer = GU.getCPlayer();

        // Unverified players get only a verification notice, and the form is never built.
        if (!cplayer.isVerified()) {
            UI.addPhoneVerificationRequiredMessage(this);
            return;
        }

        defaults().space(16);

        VisLabel nameLabel = new VisLabel(getString("FULL_NAME") + ": " + cplayer.getFullName());
        VisLabel balanceLabel = new VisLabel(getString("CHIP_BAL") + ": " + StringUtil.formatMoney(balance));
        VisLabel lockedLabel = new VisLabel(getString("LOCKED_CHIP_BAL") + ": " + StringUtil.formatMoney(locked));

        VisCheckBox lockCheckbox = new VisCheckBox(getString("ACTION.1"));
        lockCheckbox.getLabelCell().padLeft(8);

        VisCheckBox unlockCheckbox = new VisCheckBox(getString("ACTION.2"));
        unlockCheckbox.getLabelCell().padLeft(8);

        VisLabel actionLabel = new VisLabel(getString("ACTION"));

        add(nameLabel).colspan(3).left().row();
        add(balanceLabel).colspan(3).left().row();
        add(lockedLabel).colspan(3).left().row();

        add(actionLabel);
        add(lockCheckbox).padLeft(16);
        add(unlockCheckbox).padLeft(16).row();

        // The button group lets only one of lock and unlock be checked, and lock starts selected.
        final ButtonGroup actionGroup = new ButtonGroup();
        actionGroup.add(lockCheckbox);
        actionGroup.add(unlockCheckbox);
        lockCheckbox.setChecked(true);

        amountField.setText("");
        add(amountField).size(480, 65).colspan(5).padTop(16).row();
        add(UI.createTextButton(getString("EXECUTE"), "btn_cyan", new Callback() {
            @Override
            public void call() throws Exception {
                validator.validate();

                if (validator.isFormInvalid()) {
                    return;
                }

                boolean isLocking = actionGroup.getChecked() == lockCheckbox;
                // Spaces are stripped before parsing, so "1 500" becomes 1500.
                final long amount = Long.valueOf(StringUtil.replaceAll(amountField.getText(), " ", ""));
                if (isLocking) {
                    // Locking draws from the spendable balance and unlocking from the locked one;
                    // an amount above its source is rejected with an alert that shows that source.
                    if (amount > balance) {
                        GU.alert(getString("SHOULD_NOT_EXCEED_AVAILABLE_BAL").replaceAll("<%p>", StringUtil.formatMoney(balance)), 0);
                        return;
                    }
                } else {
                    if (amount > locked) {
                        GU.alert(getString("SHOULD_NOT_EXCEED_LOCKED_BAL").replaceAll("<%p>", StringUtil.formatMoney(locked)), 0);
                        return;
                    }
                }

                if (isLocking) {
                    OutboundMessage msg = new OutboundMessage("LOCK_CHIP_BAL");
                    msg.writeLong(amount);
                    GU.send(msg, new ResponseProcessor() {
                        @Override
                        public void process(InboundMessage buffer) throws Exception {
                            // init reloads the balances from the server and rebuilds the panel,
                            // which also empties the amount field.
                            init();
                            GU.alert(StringUtil.replaceAll(getString("COMPLETED.1"), "<%p>", StringUtil.formatMoney(amount)), 0);
                        }
                    }, true, true);
                } else {
                    // Unlocking requires phone verification first
                    GU.getApp().getPhoneVerifier().verify(GU.getString("CPLAYER_SAFE_BOX.CONFIRM.2", StringUtil.formatMoney(amount)), phoneNumber, new ArgCallback<String>() {
                        @Override
                        public void call(String token) throws Exception {
                            // A null or empty token means verification yielded nothing, so no
                            // unlock request is sent.
                            if (token == null || token.isEmpty()) {
                                return;
                            }

                            OutboundMessage msg = new OutboundMessage("UNLOCK_CHIP_BAL");
                            msg.writeLong(amount);
                            msg.writeLongAscii(token);
                            GU.send(msg, new ResponseProcessor() {
                                @Override
                                public void process(InboundMessage buffer) throws Exception {
                                    init();
                                    GU.alert(StringUtil.replaceAll(getString("COMPLETED.2"), "<%p>", StringUtil.formatMoney(amount)), 0);
                                }
                            }, true, true);
                        }
                    });
                }
            }
        })).colspan(5).size(360, 65).padTop(16);
    }

    /**
     * Looks up keys under "CPLAYER_SAFE_BOX.", so "AMOUNT" resolves to "CPLAYER_SAFE_BOX.AMOUNT".
     */
    private static String getString(String key) {
        return GU.getString("CPLAYER_SAFE_BOX." + key);
    }
}
