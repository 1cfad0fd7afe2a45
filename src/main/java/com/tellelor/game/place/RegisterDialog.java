/*
 * Builds a sign-up form (nickname, password, confirmation, captcha, terms checkbox) whose rules
 * all go into one FormValidator, and registers the account when the Register button fires. call()
 * validates the form, normalises the nickname, then sends one REGISTER message. It uses GU's
 * shared client when that is open, or else a short-lived connection that the captcha table opens
 * and closes around the request. On success it logs an event, runs the caller's callback, hides
 * itself and logs in with the same credentials; on failure it refreshes the captcha.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.CaptchaTable;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * The dialog is its own Register button callback, so call() below is the submit handler.
 */
public class RegisterDialog extends AppDialog implements Callback {
	private VisValidatableTextField nickNameField;
	private VisValidatableTextField passwordField;
	private CaptchaTable captchaTable;
	/**
	 * A single validator holds the rules for every field, the terms checkbox and the captcha
	 * table, so one validate() call in call() checks the whole form.
	 */
	private FormValidator validator = new FormValidator(null);
	private Callback successCallback;

	public RegisterDialog(boolean closable, Callback successCallback) {
		super(GU.getString("REGISTER"), closable);
		this.successCallback = successCallback;
	}

	@Override
	protected void createUI(Table contentTable) {
		nickNameField = new VisValidatableTextField("");
		passwordField = new VisValidatableTextField("");
		VisValidatableTextField confirmedPasswordField = new VisValidatableTextField("");

		nickNameField.setMessageText(GU.getString("LOGIN_NAME"));
		passwordField.setMessageText(GU.getString("PASSWORD"));
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);
		confirmedPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
		confirmedPasswordField.setPasswordCharacter('*');
		confirmedPasswordField.setPasswordMode(true);

		validator.notEmpty(nickNameField, GU.getString("REQUIRED"));
		validator.length(nickNameField, 3, 30, GU.getString("LENGTH_VIOLATED", "3", "30"));
		validator.custom(nickNameField, new FormInputValidator(GU.getString("NOT_USE_SPECIAL_CHARACTER")) {
			@Override
			protected boolean validate(String input) {
				// The trailing * lets an empty string pass here; emptiness is reported by the
				// notEmpty rule above instead.
				return input.matches("[a-zA-Z0-9\\\\_]*");
			}
		});

		validator.notEmpty(passwordField, GU.getString("REQUIRED"));
		validator.length(passwordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));
		validator.custom(passwordField, new FormInputValidator(GU.getString("WEAK_PASSWORD")) {
			@Override
			protected boolean validate(String input) {
				// A password passes if it is longer than 8 characters or is not made only of
				// digits: "123456" fails, while "123456789" and "abc123" pass.
				return input.length() > 8 || !input.matches("\\d+");
			}
		});

		validator.custom(confirmedPasswordField, new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {

			@Override
			protected boolean validate(String input) {
				// The confirmation is compared with the password field's text as it is at
				// validation time, so editing the first field after the second is still caught.
				return input.equals(passwordField.getText());
			}
		});

		captchaTable = new CaptchaTable(validator) {
			// Holds this table's own connection, kept apart from GU's shared client; it is null
			// whenever none is open.
			private AbstractWebSocketClient websocket = null;

			@Override
			public void openWebSocket(final ArgCallback<AbstractWebSocketClient> callback) throws Exception {
				// Any earlier private connection is dropped first, so at most one stays
				// referenced. The first callback stores the new client and the second hands it to
				// the caller.
				closeWebSocket();
				GU.createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
					@Override
					public void call(AbstractWebSocketClient client) throws Exception {
						websocket = client;
					}
				}, new ArgCallback<AbstractWebSocketClient>() {
					@Override
					public void call(AbstractWebSocketClient websocket) throws Exception {
						callback.call(websocket);
					}
				});
			}

			@Override
			public void closeWebSocket() {
				if (websocket != null) {
					// The field is nulled after closing so a repeated close does nothing and
					// getWebSocket() returns null.
					websocket.pause();
					websocket.close();
					websocket = null;
				}
			}

			@Override
			public AbstractWebSocketClient getWebSocket() {
				return websocket;
			}
		};

		Table table = new Table();
		table.defaults().space(16f);
		table.add(nickNameField).growX().row();
		table.add(passwordField).growX().row();
		table.add(confirmedPasswordField).growX().row();
		table.add(captchaTable).left().padLeft(0f).growX().row();
		final VisCheckBox agreeWithCheckbox = new VisCheckBox(GU.getString("AGREE_WITH"));
		agreeWithCheckbox.getLabelCell().padLeft(8f);
		// The box starts checked, and the checked rule below makes unticking it block submission.
		agreeWithCheckbox.setChecked(true);
		validator.checked(agreeWithCheckbox, GU.getString("AGREE_WITH"));
		Table termOfUseTable = new VisTable();
		LinkLabel link = new LinkLabel(GU.getString("TERMS_OF_USE"), "b-small");
		link.setListener(new LinkLabel.LinkLabelListener() {
			@Override
			public void clicked(String url) {
				GU.showDialog(new AppDialog(GU.getString("TERMS_OF_USE"), true) {
					@Override
					protected void createUI(Table contentTable) {
						VisLabel label = new VisLabel(App.policy);
						label.setWrap(true);
						ScrollPane scrollPane = new ScrollPane(label);
						contentTable.add(scrollPane).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
					}
				});
			}
		});
		termOfUseTable.add(agreeWithCheckbox).padLeft(8);
		termOfUseTable.add(link).expand().left().padLeft(8);
		table.add(termOfUseTable).growX().row();
		contentTable.add(table);
		addButton("REGISTER", 1, this);
		addButton("CANCEL", 0, null);
	}

	@Override
	public void call() throws Exception {
		cancel();

		// Kiểm tra tính hợp lệ của form
		validator.validate();
		// Nothing is sent unless every rule above holds.
		if (validator.isFormInvalid()) return;

		// Lấy login name đưa về dạng viết thường và bỏ các khoảng trắng ở đầu và cuối nếu có
		nickNameField.setText(nickNameField.getText().toLowerCase().trim());

		// Mở kết nối websocket nếu chưa có kết nối, gửi đăng ký và đóng ngay sau đó
		AbstractWebSocketClient ws = GU.getWebSocketClient();
		// With no open shared client, a private connection is opened through the captcha table.
		// Closing first discards a stale one before the new one is made.
		if (ws == null || !ws.isOpen()) {
			captchaTable.closeWebSocket();
			captchaTable.openWebSocket(new ArgCallback<AbstractWebSocketClient>() {
				@Override
				public void call(AbstractWebSocketClient websocket) {
					// The private connection exists only for this request and is closed once the
					// response arrives.
					sendRegister(websocket, new Callback() {
						@Override
						public void call() {
							captchaTable.closeWebSocket();
						}
					});
				}
			});
		} else {
			// The shared connection stays open, so no close callback is passed.
			sendRegister(ws, null);
		}
	}

	/**
	 * Field order is provider, nickname, password (written with writeString rather than
	 * writeAscii), captcha text, captcha client id, then device id; the receiver reads them in
	 * this order.
	 */
	private void sendRegister(AbstractWebSocketClient ws, final Callback cb) {
		try {
			OutboundMessage om = new OutboundMessage("REGISTER");
			om.writeAscii(GU.getProvider());
			om.writeAscii(nickNameField.getText());
			om.writeString(passwordField.getText());
			om.writeAscii(captchaTable.getText());
			om.writeLong(captchaTable.getClientId());
			om.writeAscii(GU.getImei());
			ws.send(om, new ResponseHandler() {
				@Override
				public boolean handle(InboundMessage im, boolean success, String errorMessage) throws Exception {
					// The close callback runs before the outcome is checked, so the private
					// connection is closed on both success and failure.
					if (cb != null) cb.call();
					if (!success) {
						// A failed attempt refreshes the captcha so the user can submit again.
						captchaTable.updateCaptcha();
						return success;
					}

					GU.getApp().logAppEvent("registered", 1.0);
					if (successCallback != null) successCallback.call();
					hide();
					// The nickname was lowercased and trimmed before sending, so login uses the
					// same name the server registered.
					new LoginCallback(nickNameField.getText(), passwordField.getText(), true).call();
					return success;
				}

			}, true, true);
		} catch (Exception e) {
			// Failures while building or sending the message show an alert with the exception text
			// and also refresh the captcha.
			GU.alert(GU.getString("CONNECT_FAIL") + ": " + e, 0);
			captchaTable.updateCaptcha();
		}
	}
}
