/*
 * A dialog with old, new and confirm password fields that sends a password change to the server.
 * The constructor builds the fields and registers every rule on one FormValidator. createUI lays
 * the fields out and adds an update button whose callback is the dialog itself. call validates,
 * and only when all rules pass does it send the old and new passwords; a reply shows a completion
 * alert and hides the dialog.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class ChangePasswordDialog extends AppDialog implements Callback {

    private VisValidatableTextField oldPasswordField;
    private VisValidatableTextField newPasswordField;
    private VisValidatableTextField confirmPasswordField;
    private FormValidator validator;

    public ChangePasswordDialog() {
        super(GU.getString("CHANGE_PASSWORD.TITLE"), false);
        oldPasswordField = new VisValidatableTextField("");
        oldPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.OLD_PASSWORD"));
        oldPasswordField.setPasswordCharacter('*');
        oldPasswordField.setPasswordMode(true);
        newPasswordField = new VisValidatableTextField("");
        newPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.NEW_PASSWORD"));
        newPasswordField.setPasswordCharacter('*');
        newPasswordField.setPasswordMode(true);
        confirmPasswordField = new VisValidatableTextField("");
        confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
        confirmPasswordField.setPasswordCharacter('*');
        confirmPasswordField.setPasswordMode(true);
        // With null in place of a button to disable, the form state is only read through validate
        // and isFormInvalid in call.
        validator = new FormValidator(null);
        validator.notEmpty(oldPasswordField, GU.getString("REQUIRED"));
        validator.notEmpty(newPasswordField, GU.getString("REQUIRED"));
        // The new password must be within 6 and 30 characters; the same two numbers are passed
        // into the localized message.
        validator.length(newPasswordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));
        validator.custom(newPasswordField, new FormInputValidator(GU.getString("WEAK_PASSWORD")) {

            @Override
            protected boolean validate(String s) {
                // Digits-only passwords of 8 characters or fewer are rejected. For example,
                // "123456" fails, "abc123" passes, and the nine-digit "123456789" passes because
                // the digit test applies only up to length 8.
                return s.length() <= 8 ? !s.matches("\\d+") : true;
            }
        });
        validator.custom(confirmPasswordField, new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {

            @Override
            protected boolean validate(String s) {
                // This reads the new field's text when validation runs, so a later edit to the new
                // password is caught by the validate call in call.
                return s.equals(newPasswordField.getText());
            }
        });
    }

    @Override
    protected void createUI(Table contentTable) {
        UI.addInputControl(contentTable, "CHANGE_PASSWORD.OLD_PASSWORD", oldPasswordField).row();
        UI.addInputControl(contentTable, "CHANGE_PASSWORD.NEW_PASSWORD", newPasswordField).row();
        UI.addInputControl(contentTable, "CONFIRM_PASSWORD", confirmPasswordField).row();
        // The dialog is its own callback, so pressing this button runs call.
        addButton("UPDATE", 1, this);
    }

    @Override
    public void call() throws Exception {
        cancel();
        // Any failing rule returns here before a request is built.
        validator.validate();
        if (validator.isFormInvalid())
            return;
        try {
            OutboundMessage request = new OutboundMessage("CHANGE_PASSWORD");
            // The old and new passwords are written as strings in this order.
            request.writeString(oldPasswordField.getText());
            request.writeString(newPasswordField.getText());
            GU.send(request, new ResponseProcessor() {

                @Override
                public void process(InboundMessage resp) {
                    GU.alert(GU.getString("CHANGE_PASSWORD.COMPLETE"), 0);
                    hide();
                }
            }, true, true);
        } catch (Exception e) {
            // Errors while building or sending the request go to GU.handleException instead of
            // leaving call.
            GU.handleException(e);
        }
    }
}
