/*
 * Resets a password in two server round trips. The EXECUTE button sends RESET_PASSWORD with step
 * byte 1 and the login name, and the reply carries a phone number. The app's phone verifier is
 * asked for a code for that number. A non-empty code is sent back with step byte 2, and the
 * reply's new password is shown in an alert before this dialog hides.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class ResetPasswordDialog extends AppDialog {
	private FormValidator resetPasswordValidator;
	private String loginName;
	private VisValidatableTextField loginNameField;

	public ResetPasswordDialog(String loginName, String title, boolean closable) {
		super(title, closable);
		this.loginName = loginName;
		resetPasswordValidator = new FormValidator(null);
	}

	@Override
	protected void createUI(Table contentTable) {
		VisLabel helpLabel = new VisLabel(GU.getString("RESET_PASSWORD_HELP"), "medium");
		loginNameField = new VisValidatableTextField(loginName);
		loginNameField.setAlignment(Align.center);
		loginNameField.setMessageText(GU.getString("LOGIN_NAME"));
		resetPasswordValidator.notEmpty(loginNameField, GU.getString("REQUIRED"));
		contentTable.add(helpLabel).row();
		contentTable.add(loginNameField).growX().row();
		addButton("EXECUTE", 1, 0, new Callback() {
			public void call() throws Exception {
				resetPasswordValidator.validate();
				if (resetPasswordValidator.isFormInvalid()) return;
				// The text is captured once, so the verification step and the second request use
				// the same name even if the field changes afterwards.
				final String loginName = loginNameField.getText();
				OutboundMessage om = new OutboundMessage("RESET_PASSWORD");
				// The leading byte selects the step: 1 asks for the phone number, and 2 submits
				// the verification code.
				om.writeByte((byte) 1);
				om.writeAscii(loginName);
				GU.send(om, new ResponseProcessor() {
					public void process(InboundMessage im) throws Exception {
						final String phone = im.readAscii();
						requestPhoneVerification(loginName, phone);
					}
				}, true, true);
			}
		});
	}

	private void requestPhoneVerification(final String loginName, final String phone) {
		final String msg = GU.getString("RESET_PASSWORD_CONFIRM");
		// The "$loginName$" placeholder in the localized prompt is replaced with the account name
		// before it is shown.
		GU.getApp().getPhoneVerifier().verify(StringUtil.replaceAll(msg, "$loginName$", loginName), phone, new ArgCallback<String>() {
			@Override
			public void call(String verifyCode) throws Exception {
				// A null or empty code ends the flow without sending step 2.
				if (verifyCode == null || verifyCode.isEmpty()) return;
				OutboundMessage om = new OutboundMessage("RESET_PASSWORD");
				om.writeByte((byte) 2);
				om.writeAscii(loginName);
				om.writeLongAscii(verifyCode);
				GU.send(om, new ResponseProcessor() {
					@Override
					public void process(InboundMessage im) throws Exception {
						String newPassword = im.readAscii();
						// The "$password$" placeholder in the completion text is filled with the
						// password the server returned.
						final String message = StringUtil.replaceAll(GU.getString("RESET_PASSWORD.COMPLETE"), "$password$", newPassword);
						GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
							@Override
							protected void createUI(Table contentTable) {
								addButton("OK", 1, null);

								VisLabel label = new VisLabel(message, "m-medium");
								label.setWrap(true);
								contentTable.add(label).width(560);
							}
						});
						// The reset dialog is hidden only after the alert with the new password
						// has been queued.
						ResetPasswordDialog.this.hide();
					}
				}, true, true);
			}
		});
	}
}
