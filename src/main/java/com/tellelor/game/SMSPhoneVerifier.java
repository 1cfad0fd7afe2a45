package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.RegisterTelegramCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * Telefon dogrulamasini tek kullanimlik kod (OTP) ile yapar.
 */
public class SMSPhoneVerifier implements PhoneVerifier {
	private String phoneNumber;
	private boolean phoneNumberFixed;
	private long otpTime;
	private int otpSalt;
	private ArgCallback<String> callback;

	@Override
	public void verify(String title, String phoneNumber, ArgCallback<String> callback) {
		// State variables
		this.phoneNumber = phoneNumber;
		// A null or empty number means the user must type one. A given number is shown masked and
		// cannot be edited.
		phoneNumberFixed = phoneNumber != null && !phoneNumber.isEmpty();
		this.callback = callback;

		// Render dialog
		GU.showDialog(new PhoneVerifierDialog());
	}

	/**
	 * Bu dialog, telefon dogrulamasi icin gereken arayuz elemanlarini icerir.
	 */
	private class PhoneVerifierDialog extends AppDialog {
		private Cell mainCell;

		public PhoneVerifierDialog() {
			// The title key ends in VERIFY for a given number and in REGISTER otherwise.
			super(GU.getString("SMS_PHONE_VERIFY.TITLE." + (phoneNumberFixed ? "VERIFY" : "REGISTER")), false);
		}

		@Override
		protected void createUI(Table root) {
			// Main cell
			mainCell = root.add().size(680, 280);

			// Start prompting phone number
			promptPhoneNumber();
		}

		/**
		 * Kullanicidan verilen telefon numarasina gonderilen dogrulama kodunu (OTP) almaya calisir.
		 * 
		 * @param errorText
		 *            varsa gosterilecek metin yoksa <code>null</code> ya da bos bir metin
		 */
		private void promptOTP(String errorText) {
			// Inputs
			final FormValidator validator = new FormValidator(null);
			final VisValidatableTextField otpField = new VisValidatableTextField();
			otpField.setAlignment(Align.center);
			otpField.setMessageText(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"));
			validator.notEmpty(otpField, GU.getString("REQUIRED"));
			// The code must parse as a long.
			validator.longNumber(otpField, GU.getString("NUMBER_ONLY"));

			// Buttons
			final VisTextButton verifyButton = UI.createTextButton(GU.getString("SMS_PHONE_VERIFY.VERIFY"), "btn_positive", new Callback() {
				@Override
				public void call() throws Exception {
					// Form validation
					validator.validate();
					if (validator.isFormInvalid()) {
						return;
					}

					// Send request
					OutboundMessage msg = new OutboundMessage("SMS_PHONE_VERIFY.VERIFY");
					// otpTime and otpSalt come from the latest REQUEST response and are echoed
					// back with the code. A new request overwrites them.
					msg.writeAscii(otpField.getText());
					msg.writeLong(otpTime);
					msg.writeInt(otpSalt);
					GU.send(msg, new ResponseProcessor() {
						@Override
						public void process(InboundMessage inMsg) throws Exception {
							String phoneHash = inMsg.readAscii();
							// The caller receives "SMS|" followed by the hash from the server. The
							// dialog closes only after the callback returns normally.
							callback.call("SMS|" + phoneHash);

							hide();
						}
					}, false, true);
				}
			});

			// Compose content UI
			Table contentTbl = new Table();
			contentTbl.defaults().space(16);
			if (errorText != null && !errorText.isEmpty()) {
				VisLabel lblError = new VisLabel(errorText, "m-b-small");
				lblError.setWrap(true);
				lblError.setAlignment(Align.center);
				contentTbl.add(lblError).growX().row();
			}
			String guide = GU.getString("SMS_PHONE_VERIFY.GUIDE_OTP");
			VisLabel guideLbl = new VisLabel(guide, "m-medium");
			guideLbl.setWrap(true);
			guideLbl.setAlignment(Align.center);
			contentTbl.add(guideLbl).growX().row();
			contentTbl.add(otpField).width(400).expandY().row();
			contentTbl.add(verifyButton).minWidth(UI.CONTROL_WIDTH).padTop(8.0f);

			// Add to main UI cell
			mainCell.setActor(contentTbl);
		}

		/**
		 * Kullanicidan telefon numarasini ister ve kodun hangi yolla gonderilecegini sectirir.
		 */
		private void promptPhoneNumber() {
			// Inputs
			final FormValidator validator = new FormValidator(null);
			final VisValidatableTextField phoneField = new VisValidatableTextField();
			phoneField.setMessageText(GU.getString("SMS_PHONE_VERIFY.ENTER_PHONE"));
			phoneField.setAlignment(Align.center);
			validator.notEmpty(phoneField, GU.getString("REQUIRED"));

			// Compose content UI
			Table contentTbl = new Table();
			contentTbl.defaults().space(16);
			String guide;
			if (phoneNumberFixed) {
				guide = GU.getString("SMS_PHONE_VERIFY.GUIDE_PHONE_FIXED");

				// Mask all but the last four digits
				StringBuilder masked = new StringBuilder();
				// Everything but the last four characters is masked, so "5551234567" is shown as
				// "******4567". Numbers of four characters or fewer are shown as given.
				if (phoneNumber.length() > 4) {
					for (int i = 0; i < phoneNumber.length() - 4; i++) {
						masked.append("*");
					}
					masked.append(phoneNumber.substring(phoneNumber.length() - 4));
				} else {
					masked = new StringBuilder(phoneNumber);
				}
				guide = StringUtil.replaceAll(guide, "$fixedPhoneNumber$", masked.toString());
			} else {
				guide = GU.getString("SMS_PHONE_VERIFY.GUIDE_PHONE_REQUIRED");
			}
			VisLabel guideLbl = new VisLabel(guide, "m-" + (phoneNumberFixed ? "large" : "medium"));
			guideLbl.setWrap(true);
			guideLbl.setAlignment(Align.center);
			contentTbl.add(guideLbl).growX().row();
			if (!phoneNumberFixed) {
				contentTbl.add(phoneField).width(400).expandY().row();
			}

			// Compose prompt UI
			final boolean telegramVerified = GU.getCPlayer().isTelegramVerified();
			// The text and button keys depend on whether the number is given and, if so, whether
			// the player has verified Telegram.
			String keyPrefix = "SMS_PHONE_VERIFY." + (!phoneNumberFixed ? "REGISTER" : (telegramVerified ? "VERIFY_W_TELEGRAM" : "VERIFY_WO_TELEGRAM"));
			String desc = GU.getString(keyPrefix + ".GUIDE");
			VisLabel descLbl = new VisLabel(desc, "m-medium");
			descLbl.setWrap(true);
			descLbl.setAlignment(Align.center);
			contentTbl.add(descLbl).growX().expandY().bottom().row();

			// Buttons
			Table buttonTbl = new VisTable();
			buttonTbl.defaults().space(16);
			if (App.phoneVerificationCallAvailable) {
				// Button for making call to verify the phone
				VisTextButton btn = UI.createTextButton(GU.getString(keyPrefix + ".MAKE_CALL"), "btn_positive", new Callback() {
					@Override
					public void call() throws Exception {
						if (!phoneNumberFixed) {
							// Form validation
							validator.validate();
							if (validator.isFormInvalid()) {
								return;
							}

							// The typed number is stored only after validation. A given number is
							// sent as it is.
							phoneNumber = phoneField.getText();
						}

						// Request type: call
						requestOtp(0);
					}
				});
				buttonTbl.add(btn).minWidth(UI.CONTROL_WIDTH).padTop(8.0f);
			}

			if (App.phoneVerificationSmsAvailable) {
				// Button for sending SMS to verify the phone
				VisTextButton btn = UI.createTextButton(GU.getString(keyPrefix + ".SEND_SMS"), "btn_positive", new Callback() {
					@Override
					public void call() throws Exception {
						if (!phoneNumberFixed) {
							// Form validation
							validator.validate();
							if (validator.isFormInvalid()) {
								return;
							}

							phoneNumber = phoneField.getText();
						}

						// Request type: SMS
						requestOtp(2);
					}
				});
				buttonTbl.add(btn).minWidth(UI.CONTROL_WIDTH).padTop(8.0f);
			}

			if (phoneNumberFixed) {
				// Button for using Telegram to verify the phone
				// Without Telegram verification, this button runs the Telegram registration flow
				// instead of requesting a code.
				VisTextButton btn = UI.createTextButton(GU.getString(keyPrefix + ".SEND_TELEGRAM"), "btn_cyan", telegramVerified ? new Callback() {
					@Override
					public void call() throws Exception {
						if (!phoneNumberFixed) {
							// Form validation
							validator.validate();
							if (validator.isFormInvalid()) {
								return;
							}

							phoneNumber = phoneField.getText();
						}

						// Request type: Telegram
						requestOtp(1);
					}
				} : new RegisterTelegramCallback());
				buttonTbl.add(btn).minWidth(UI.CONTROL_WIDTH).padTop(8.0f);
			}

			// Add to main UI cell
			contentTbl.add(buttonTbl);
			mainCell.setActor(contentTbl);
		}

		/**
		 * Sunucudan dogrulama kodu talep eder ve cevap gelince kod giris ekranini gosterir.
		 * 
		 * @param messageMethod
		 *            kodun iletilmesi istenen yol
		 */
		private void requestOtp(int messageMethod) throws Exception {
			OutboundMessage msg = new OutboundMessage("SMS_PHONE_VERIFY.REQUEST");
			msg.writeByte((byte) messageMethod);
			msg.writeAscii(phoneNumber);
			GU.send(msg, new ResponseProcessor() {
				@Override
				public void process(InboundMessage inMsg) throws Exception {
					// Get one time verifier info
					otpTime = inMsg.readLong();
					otpSalt = inMsg.readInt();
					// A non-empty error text is shown above the code field. The code screen still
					// opens when there is an error.
					String errorText = inMsg.readString();

					// Prompt OTP
					promptOTP(errorText);
				}
			}, false, 30.0f);
		}
	}
}
