/*
 * The login screen, with a form prefilled from encrypted saved preferences, a password reset link,
 * social login and register buttons, an animated logo and a build label. createUI must run before
 * layoutUI, which positions the panel and logo created there. The login button checks that a name
 * is given, saves or clears the remembered credentials, then passes the name, password and
 * remember flag to LoginCallback. The place returns chat channel 1.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.util.Crypto;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class Gate extends Place {

    /**
     * This panel is created in the constructor, so it exists before createUI fills it.
     */
    private VisTable loginPanel;

    private VisValidatableTextField loginNameField;
    private VisTextField passwordField;
    private VisCheckBox rememberMeCheck;
    private VisLabel buildNumberLabel;
    private FormValidator validator;
    private SpineActor logo;

    public Gate(Place backPlace) {
        super("Gate", backPlace);
        loginPanel = new VisTable();
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        validator = new FormValidator(null);
        // The "login" preferences hold the encrypted nickName and password plus the rememberMe
        // flag.
        final Preferences prefs = Gdx.app.getPreferences("login");
        String defaultUsername = "";
        String defaultPassword = "";
        try {
            Crypto crypto = GU.getCrypto();
            // Without a crypto object the stored values are not read, so both fields start empty.
            if (crypto != null) {
                defaultUsername = prefs.contains("nickName") ? crypto.decrypt(prefs.getString("nickName")) : "";
                defaultPassword = prefs.contains("password") ? crypto.decrypt(prefs.getString("password")) : "";
            }
        } catch (Exception e1) {
            defaultUsername = "";
            defaultPassword = "";
        }
        // rememberMe defaults to true when it has never been saved.
        boolean rememberMe = prefs.getBoolean("rememberMe", true);
        loginNameField = new VisValidatableTextField(defaultUsername);
        loginNameField.setMessageText(GU.getString("LOGIN_NAME"));
        passwordField = new VisTextField(defaultPassword);
        passwordField.setMessageText(GU.getString("PASSWORD"));
        passwordField.setPasswordCharacter('*');
        passwordField.setPasswordMode(true);
        rememberMeCheck = new VisCheckBox(GU.getString("REMEMBER_ME"));
        rememberMeCheck.getLabelCell().padLeft(8);
        rememberMeCheck.setChecked(rememberMe);
        // Only the login name has a rule; an empty password passes validation.
        validator.notEmpty(loginNameField, GU.getString("REQUIRED"));

        Table linkRow = new VisTable();
        LinkLabel lostPasswordLabel = new LinkLabel(GU.getString("LOST_PASSWORD"), "b-small");
        lostPasswordLabel.setListener(new LinkLabel.LinkLabelListener() {

            @Override
            public void clicked(String url) {
                try {
                    // The name currently typed is passed, so the reset flow starts with whatever
                    // the user entered.
                    new ResetPasswordCallback(loginNameField.getText()).call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
        });

        linkRow.add(rememberMeCheck).expand().left().padLeft(8);
        linkRow.add(lostPasswordLabel).expand().right().padRight(8);
        VisTextButton loginButton = UI.createTextButton(GU.getString("LOGIN").toUpperCase(), "btn_yellow", new Callback() {

            @Override
            public void call() throws Exception {
                validator.validate();
                if (validator.isFormInvalid())
                    return;
                Preferences prefs = Gdx.app.getPreferences("login");
                // When checked, both name and password are stored encrypted. When unchecked, or
                // with no crypto to encrypt them, both are removed, so earlier saved values go.
                if (rememberMeCheck.isChecked() && GU.getCrypto() != null) {
                    prefs.putString("nickName", GU.getCrypto().encrypt(loginNameField.getText()));
                    prefs.putString("password", GU.getCrypto().encrypt(passwordField.getText()));
                    prefs.putBoolean("rememberMe", true);
                } else {
                    prefs.remove("nickName");
                    prefs.remove("password");
                    prefs.putBoolean("rememberMe", false);
                }
                prefs.flush();
                // Preferences are written and flushed before the login call, whatever its result
                // turns out to be.
                new LoginCallback(loginNameField.getText(), passwordField.getText(), rememberMeCheck.isChecked()).call();
            }
        });

        VisTextButton fbButton = UI.createTextButton(GU.getString("LOGIN_BY_FACEBOOK").toUpperCase(), "btn_blue", new Callback() {
            @Override
            public void call() throws Exception {
                GU.getApp().loginByFacebook(null);
            }
        });
        final Button registerButton = UI.createTextButton(GU.getString("REGISTER").toUpperCase(), "btn_purple", new Callback() {

            @Override
            public void call() {
                // A null connectivity helper skips the network check and opens the register
                // dialog.
                if (GU.getConnectivityHelper() != null && !GU.getConnectivityHelper().isNetworkConnected())
                    GU.notifyNetworkUnreached();
                else
                    GU.showDialog(new RegisterDialog(false, null));
            }
        });
        VisImage fbLogo = new VisImage("ic_facebook");
        VisImage registerIcon = new VisImage("ic_register");
        fbButton.addActor(fbLogo);
        registerButton.addActor(registerIcon);
        fbButton.padLeft(32);
        registerButton.padLeft(32);
        // Each icon is a loose actor centred at x 32 on the button's vertical middle, inside the
        // 32-pixel left pad set above.
        fbLogo.setPosition(32, fbButton.getY() + fbButton.getHeight() / 2, Align.center);
        registerIcon.setPosition(32, registerButton.getY() + registerButton.getHeight() / 2, Align.center);
        loginPanel.pad(16).defaults().space(16);
        loginPanel.add(loginNameField).growX().row();
        loginPanel.add(passwordField).growX().row();
        loginPanel.add(linkRow).growX().row();
        loginPanel.add(loginButton).width(420).row();
        // The social login button is shown beside register only in dev mode or off desktop.
        // Otherwise the register button alone fills the row.
        if (GU.isInDevMode() || !GU.getPlatform().equals("desktop")) {
            Table loginRow = new Table();
            loginRow.defaults().space(16);
            loginRow.add(fbButton).uniformX().growX();
            loginRow.add(registerButton).uniformX().growX();
            loginPanel.add(loginRow).growX().row();
        } else
            loginPanel.add(registerButton).growX().row();
        // pack gives the panel its preferred size, so layoutUI can centre it and place the logo
        // from its width and height.
        loginPanel.pack();
        buildNumberLabel = new VisLabel("build: " + App.buildNumber, "small");
        buildNumberLabel.setColor(new Color(0x403d52ff));
        logo = GU.createSpineActor(GU.getAtlas(), "anim/logo.json", Align.bottom);
        // The first animation in the skeleton data plays on track 0 and loops.
        logo.getAnimationState().setAnimation(0, logo.getSkeleton().getData().getAnimations().get(0), true);
        ui.addActor(logo);
        ui.addActor(buildNumberLabel);
        ui.addActor(loginPanel);
        exitButton.remove();
        FloatAccordion.hideAll();
        if (GU.getPlatform().equals("html") || GU.getPlatform().equals("ios")) {
            exitButton.remove();
        }
    }

    @Override
    public byte getChatChannel() {
        return 1;
    }

    @Override
    public void layoutUI(boolean initial) {
        // The panel is centred at GU.clientHW() horizontally and 160 below GU.clientHH()
        // vertically.
        loginPanel.setPosition(GU.clientHW(), GU.clientHH() - 160, Align.center);
        // The logo's bottom sits 16 + 128 = 144 above the panel's top edge, at the panel's
        // horizontal centre.
        logo.setPosition(loginPanel.getX() + loginPanel.getWidth() / 2, loginPanel.getY() + loginPanel.getHeight() + 16 + 128, Align.bottom);
        // The menu and chat buttons are removed on every layout pass, including the first.
        menuButton.remove();
        chatButton.remove();
        // The build label's bottom-left corner is placed 180 left of the right edge and 12 above
        // the bottom.
        buildNumberLabel.setPosition(GU.clientWidth() - 180, 12, Align.bottomLeft);
    }

    @Override
    protected boolean isOfflinePlace() {
        return true;
    }
}
