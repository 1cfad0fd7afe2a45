/*
 * Asks the player for a full name in a dialog and sends it to the server. The constructor attaches
 * three rules to the single text field: not empty, a length between 3 and 30, and a character
 * pattern. The create button runs call(), which validates the field and sends the trimmed name;
 * when the reply arrives, it stores the name on the current player and hides the dialog.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class RefineProfileDialog extends AppDialog implements Callback {
	/**
	 * Holds the three rules on fullNameField, which call() checks before any request is sent.
	 */
	private FormValidator validator = new FormValidator(null);
	
	private VisValidatableTextField fullNameField;

	public RefineProfileDialog() {
		super(GU.getString("REFINE_PROFILE"));
		UI.applyDialog(this, false, false, false);
		
		fullNameField = new VisValidatableTextField("");
		fullNameField.setAlignment(Align.center);
		fullNameField.setMessageText(GU.getString("REFINE_PROFILE.FULL_NAME"));
		
		validator.notEmpty(fullNameField, GU.getString("REQUIRED"));
		// Passes 3 and 30 to the message as well, so its text matches the bounds checked here.
		validator.length(fullNameField, 3, 30, GU.getString("LENGTH_VIOLATED", "3", "30"));
		validator.custom(fullNameField, new FormInputValidator(GU.getString("NOT_USE_SPECIAL_CHARACTER")) {
			
			@Override
			protected boolean validate(String input) {
				// String.matches must cover the whole input, so one character outside the class
				// fails; an empty string passes here and is caught by notEmpty instead.
				return input.matches("[a-zA-Z0-9\\\\_]*");
			}
		});
	}

	@Override
	protected void createUI(Table table) {
		table.add(new VisLabel(GU.getString("REFINE_PROFILE.NOTICE1"))).row();
		table.add(fullNameField).size(572, 65).pad(4, 64, 4, 64).row();
		
		Label label = new VisLabel(GU.getString("REFINE_PROFILE.NOTICE2"));
        label.setAlignment(Align.center);
        label.setWrap(true);
		table.add(label).width(572).row();
		
        // The button's callback is this dialog's call().
        addButton("REFINE_PROFILE.CREATE", 1, this);
	}

	@Override
	public void call() throws Exception {
		cancel();
		
		validator.validate();
		if (validator.isFormInvalid())
			return;
		
		try {
			final OutboundMessage message = new OutboundMessage("REFINE_PROFILE");
			// Trimmed after validation, so the rules above see the untrimmed text.
			final String fullName = fullNameField.getText().trim();
			
			message.writeAscii(fullName);
			message.writeLong(0);
			GU.send(message, new ResponseProcessor() {

				@Override
				public void process(InboundMessage response) throws Exception {
					// The local player name changes only once the server replies, using the name
					// captured before sending.
					GU.getCPlayer().setFullName(fullName);
					hide();
				}
				
			}, true, true);
		} catch (Exception e) {
			// Any exception raised while building or sending the request goes to
			// GU.handleException.
			GU.handleException(e);
		}
	}

}
