/*
 * A panel where the player enters a gift code and a captcha to recharge. The captcha table is
 * given the same FormValidator as the code field, and one validate call in call checks both. call
 * then sends the code, the captcha text and the captcha client id. Each reply refreshes the
 * captcha, and on success the credited amount is read and shown in an alert together with the code
 * before the field is cleared.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class GiftCodeRechargePanel extends VisTable implements Callback {
    private VisValidatableTextField giftCodeField;

    private CaptchaTable captchaTable;

    private FormValidator validator;

    public GiftCodeRechargePanel() {
        giftCodeField = new VisValidatableTextField();
        validator = new FormValidator(null);
        // The validator must exist before the captcha table, which receives it at construction.
        captchaTable = new CaptchaTable(validator);
        validator.notEmpty(giftCodeField, GU.getString("REQUIRED"));
        defaults().space(16);
        Table table = new VisTable();
        table.defaults().space(16);
        addInputControl(table, "INPUT_GIFT_CODE", giftCodeField).row();
        addInputControl(table, "CAPTCHA", captchaTable).row();
        table.add(UI.createTextButton(getString("SUBMIT").toUpperCase(), "btn_positive", this)).size(200, 65);
        add(table).width(480);
    }

    /**
     * Only a VisTextField gets the localized key text as its placeholder; other actors such as the
     * captcha table are added without it. Every control grows horizontally.
     */
    private Cell addInputControl(Table table, String fieldName, Actor field) {
        String text = getString(fieldName);
        if (field instanceof VisTextField) {
            ((VisTextField) field).setMessageText(text);
        }
        return table.add(field).growX();
    }

    private String getString(String key) {
        return GU.getString("RECHARGE_BY_GIFT_CODE." + key);
    }

    @Override
    public void call() throws Exception {
        validator.validate();
        if (validator.isFormInvalid())
            return;
        OutboundMessage request = new OutboundMessage("RECHARGE_BY_GIFT_CODE");
        request.writeAscii(giftCodeField.getText());
        request.writeAscii(captchaTable.getText());
        // The captcha client id is sent as a long after the code and the captcha text.
        request.writeLong(captchaTable.getClientId());
        GU.send(request, new ResponseHandler() {

            @Override
            public boolean handle(InboundMessage resp, boolean success, String errorMessage) throws Exception {
                // The captcha is refreshed on every reply, success or failure.
                captchaTable.updateCaptcha();
                if (success) {
                    long value = resp.readLong();
                    // $GIFT_CODE$ takes the field text and $VALUE$ takes the formatted amount. The
                    // text is read here before the next line clears the field.
                    String alertMessage = StringUtil.replaceAll(StringUtil.replaceAll(getString("SUCCESS"), "$GIFT_CODE$", giftCodeField.getText()), "$VALUE$", StringUtil.formatMoney(value));
                    giftCodeField.setText("");
                    GU.alert(alertMessage, 0);
                    GU.getApp();
                }
                return success;
            }
        }, true, true);
    }
}
