/*
 * Shows the login form, with name and password fields filled from encrypted saved preferences, a
 * remember-me box, a lost-password link and buttons for password, Facebook, device-id and
 * registration logins. Pressing login checks that the name is not empty, saves or clears the
 * stored credentials according to the box, then hands the name, the password and the box state to
 * LoginCallback. The device-id button appears only on native platforms.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class LoginDialog extends AppDialog {
	protected VisValidatableTextField loginNameField;
	protected VisTextField passwordField;
	protected VisCheckBox rememberMeCheck;
	private FormValidator validator;
	
	public LoginDialog(boolean userInfoLoaded) {
		super(GU.getString("LOGIN"), userInfoLoaded);
	}
	
	@Override
	protected void createUI(Table content) {
		// Both stay empty unless decryption succeeds. savedName is set only after both reads, so a
		// failure on the password also drops the name.
		String savedName = "";
		String savedPassword = "";
		Preferences pref = Gdx.app.getPreferences("login");
		try {
			String name = "";
			if (pref.contains("nickName")) {
				name = GU.getCrypto().decrypt(pref.getString("nickName"));
			}
			if (pref.contains("password")) {
				savedPassword = GU.getCrypto().decrypt(pref.getString("password"));
			}
			savedName = name;
		} catch (Exception e) {
			// unreadable saved login: leave the fields empty
		}
		 
		validator = new FormValidator(null);
		
		// Remember-me defaults to on when nothing has been saved yet.
		boolean rememberMe = pref.getBoolean("rememberMe", true);
		loginNameField = new VisValidatableTextField(savedName);
		loginNameField.setMessageText(GU.getString("LOGIN_NAME"));
		passwordField = new VisTextField(savedPassword);
		passwordField.setMessageText(GU.getString("PASSWORD"));
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);
		
		LinkLabel forgot = new LinkLabel(GU.getString("LOST_PASSWORD"));
		GU.addClickCallback(forgot, new Callback() {
			@Override
			public void call() throws Exception {
				new ResetPasswordCallback(loginNameField.getText()).call();
			}
		});
		
		VisTextButton loginByFacebookButton = UI.createTextButton(GU.getString("LOGIN_BY_FACEBOOK"), "btn_blue", new Callback() {
			@Override
			public void call() throws Exception {
				GU.getApp().loginByFacebook(null);
			}
		});
		
		VisTextButton loginButton = UI.createTextButton(GU.getString("LOGIN").toUpperCase(), "btn_positive", new Callback() {
			@Override
			public void call() throws Exception {
				// An empty name field makes the form invalid and stops here, before preferences
				// are touched.
				validator.validate();
				if (validator.isFormInvalid()) {
					return;
				}

				Preferences pref = Gdx.app.getPreferences("login");
				// Credentials are kept only when the box is checked and a crypto helper exists.
				// Otherwise both entries are removed and the flag is saved as false, so the next
				// dialog starts with the box unchecked.
				if (rememberMeCheck.isChecked() && GU.getCrypto() != null) {
					pref.putString("nickName", GU.getCrypto().encrypt(loginNameField.getText()));
					pref.putString("password", GU.getCrypto().encrypt(passwordField.getText()));
					pref.putBoolean("rememberMe", true);
				} else {
					pref.remove("nickName");
					pref.remove("password");
					pref.putBoolean("rememberMe", false);
				}
				// flush writes the changes before the login call runs.
				pref.flush();
				
				new LoginCallback(loginNameField.getText(), passwordField.getText(), rememberMeCheck.isChecked()).call();
			}
		});
		
		VisTextButton loginByDeviceIdButton = UI.createTextButton(GU.getString("LOGIN_BY_DEVICE_ID").toUpperCase(), "btn_yellow", new Callback() {
			@Override
			public void call() throws Exception {
				GU.getApp().loginByDeviceId(null);
			}
		});
		
		VisTextButton registerButton = UI.createTextButton(GU.getString("REGISTER").toUpperCase(), "btn_cyan", new Callback() {
			@Override
			public void call() throws Exception {
				// The dialog is hidden before the registration flow starts.
				hide();
				new RegisterCallback().call();
			}
		});
		
		Table inputTable = new Table();
		inputTable.defaults().space(16);
		inputTable.add(loginNameField).growX().row();
		// Registered after the field is placed. This is the only rule, so the password may be
		// empty.
		validator.notEmpty(loginNameField, GU.getString("REQUIRED"));
		inputTable.add(passwordField).growX().row();
		content.add(inputTable).growX().row();
		
		// Created after the login button's callback is built; that callback reads it only on
		// click, by which time it exists.
		rememberMeCheck = new VisCheckBox(GU.getString("REMEMBER_ME"));
		rememberMeCheck.getLabelCell().padLeft(8);
		rememberMeCheck.setChecked(rememberMe);
		
		Table miscTable = new VisTable();
		LinkLabel lostPasswordLink = new LinkLabel(GU.getString("LOST_PASSWORD"), "b-small");
		// LinkLabel listeners cannot throw checked exceptions, so failures are passed to
		// GU.handleException.
		lostPasswordLink.setListener(new LinkLabel.LinkLabelListener() {
			@Override
			public void clicked(String url) {
				try {
					new ResetPasswordCallback(loginNameField.getText()).call();
				} catch (Exception e) {
					GU.handleException(e);
				}
			}
		});
		miscTable.add(rememberMeCheck).expand().left().padLeft(8);
		miscTable.add(lostPasswordLink).expand().right().padRight(8);
		content.add(miscTable).growX().row();
		
		VisTable buttonTable = new VisTable();
		buttonTable.defaults().uniform().space(16);
		buttonTable.add(loginByFacebookButton).growX();
		buttonTable.add(loginButton).growX().row();
		boolean nativePlatform = GU.getPlatform().equals("android") || GU.getPlatform().equals("ios") || GU.getPlatform().equals("desktop");
		if (nativePlatform) {
			buttonTable.add(loginByDeviceIdButton).growX();
		}
		// Without the device-id button the register button spans both columns, keeping the second
		// row as wide as the first.
		buttonTable.add(registerButton).colspan(nativePlatform ? 1 : 2).growX().row();
		content.add(buttonTable).growX().row();
	}
}
