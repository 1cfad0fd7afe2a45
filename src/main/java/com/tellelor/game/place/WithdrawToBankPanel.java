/*
 * Builds a withdrawal form that sends chips to a bank account through the WITHDRAW_BY_WALLET
 * message, where the byte after the channel code selects the step. Construction asks the server
 * (step 3) for an exchange rate and a list of denominations, and the form is laid out only once
 * that reply arrives. Continue validates the fields and sends step 1 with the account details and
 * amount. The reply carries a phone number, which may go through phone verification before step 2
 * sends the code. The amount field drives a live cost label through updateExpectedAmount, which
 * needs exchangeRate to be set first.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedList;
import java.util.List;

public class WithdrawToBankPanel extends VisTable {
	/**
	 * Cell holding mainInputTable inside this panel; it is set only at the end of layoutUI, so it
	 * stays null when layoutUI returns early for an unverified player.
	 */
	private Cell contentCell;
	private List<Denomination> denominations;
	/**
	 * Chip-to-cost multiplier, the server's integer divided by 1000; it is 0.0 until the step-3
	 * reply is processed.
	 */
	private double exchangeRate;
	private VisValidatableTextField accountNumberField = new VisValidatableTextField();
	private VisValidatableTextField accountOwnerField = new VisValidatableTextField();
	private VisValidatableTextField bankNameField = new VisValidatableTextField();
	private VisValidatableTextField moneyAmountField = new VisValidatableTextField();
	/**
	 * Replaced in layoutUI by the label placed in the cost row; this first instance is never added
	 * to the layout.
	 */
	private VisLabel costLabel = new VisLabel("0", new Color(0xFFCC01FF));

	private VisTable mainInputTable = new VisTable();
	/**
	 * Collects the field rules registered in layoutUI; initTransaction runs them all before
	 * anything is sent.
	 */
	private FormValidator inputValidator = new FormValidator(null);
	private String channelCode;

	public WithdrawToBankPanel(String channelCode) throws Exception {
		this.channelCode = channelCode;
		
		// Step 3 requests the rate and denominations for this channel; nothing is shown until the
		// reply is processed.
		OutboundMessage outMsg = new OutboundMessage("WITHDRAW_BY_WALLET");
		outMsg.writeAscii(this.channelCode);
		outMsg.writeByte((byte) 3);
		
		GU.send(outMsg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage inMsg) throws Exception {
				denominations = new LinkedList<>();
				// Example: a server value of 1500 gives a rate of 1.5, so 200 chips cost 300.
				exchangeRate = inMsg.readInt() / 1000.;
				// Signed byte count; a value read as negative leaves the list empty.
				byte length = inMsg.readByte();
				for (int i = 0; i < length; ++i) {
					Denomination d = new Denomination();
					d.value = inMsg.readInt();
					denominations.add(d);
				}
				
				// Registered only after exchangeRate is known, so each edit of the amount
				// recomputes the cost with the received rate.
				ChangeListener listener = new ChangeListener() {
					@Override
					public void changed(ChangeListener.ChangeEvent event, Actor actor) {
						updateExpectedAmount();
					}
				};
				moneyAmountField.addListener(listener);
				
				// Runs inside the response callback, so denominations is already filled when the
				// rate table is built.
				layoutUI();
			}
		}, true, true);
	}
	
	public void layoutUI() {
		CPlayer player = GU.getCPlayer();
		
		// An unverified player gets only a message; no form, button or contentCell is created.
		if (App.phoneVerificationRequired && player.isVerified() == false) {
			UI.addPhoneVerificationRequiredMessage(this);
			return;
		}
		
		mainInputTable.defaults().space(32);

		Table form = new VisTable();
		form.defaults().space(16);
		
		// initialize input validation
		inputValidator.notEmpty(accountNumberField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(accountOwnerField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(bankNameField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(moneyAmountField, GU.getString("REQUIRED"));

		// Besides being non-empty, the account number and amount must be long numbers, and the
		// owner and bank names must be 3 to 50 characters.
		inputValidator.longNumber(accountNumberField, GU.getString("NUMBER_ONLY"));
		inputValidator.length(accountOwnerField, 3, 50, GU.getString("LENGTH_VIOLATED", "3", "50"));
		inputValidator.length(bankNameField, 3, 50, GU.getString("LENGTH_VIOLATED", "3", "50"));
		inputValidator.longNumber(moneyAmountField, GU.getString("NUMBER_ONLY"));
		
		// chip balance
		Table availableFundTable = new VisTable();
		form.add(availableFundTable).growX().fill().row();
		availableFundTable.background("black");

		VisLabel availableLabel = new VisLabel(getString("AVAILABLE"), "m-medium");
		availableLabel.setAlignment(Align.left);
		availableLabel.setColor(new Color(0x999999FF));
		availableFundTable.add(availableLabel).expandX().fill().padLeft(20);

		// The balance is read once at layout time and is not refreshed after a withdrawal.
		VisLabel availableFundLabel = new VisLabel(StringUtil.formatMoney(player.getChipBalance()), "medium-sr-yellow");
		availableFundLabel.setAlignment(Align.right);
		availableFundTable.add(availableFundLabel).expandX().fill().padRight(20);
		
		// bank account fields
		addInputControl(form, "ACCOUNT_NUMBER", accountNumberField).row();
		addInputControl(form, "ACCOUNT_OWNER", accountOwnerField).row();
		addInputControl(form, "BANK_NAME", bankNameField).row();

		// amount and total charge
		addInputControl(form, "AMOUNT", moneyAmountField).row();

		Table costTable = new VisTable();
		form.add(costTable).growX().fill().row();
		costTable.background("black");

		VisLabel unitPriceLabel = new VisLabel(getString("COST"), "m-medium");
		unitPriceLabel.setAlignment(Align.left);
		unitPriceLabel.setColor(new Color(0x999999FF));
		costTable.add(unitPriceLabel).expandX().fill().padLeft(20);

		// The cost row starts with the balance text, but updateExpectedAmount overwrites it right
		// away. The field is reassigned to the label actually placed in the table, so later
		// updates reach the visible one.
		costLabel = new VisLabel(StringUtil.formatMoney(player.getChipBalance()), "medium-sr-yellow");
		costLabel.setAlignment(Align.right);
		costLabel = costTable.add(costLabel).expandX().fill().padRight(20).getActor();

		mainInputTable.add(form).width(420);
		
		updateExpectedAmount();
		
		Table exchangeRateTable = new Table().top();
		addHeaderCell(exchangeRateTable, getString("DENOMINATION"));
		addHeaderCell(exchangeRateTable, getString("PRICE"));
		exchangeRateTable.row();
		
		int i = 0;
		for (Denomination d: denominations) {
			// Rows alternate even and odd styles; the price column uses the yellow variants.
			String normalStyle = i % 2 == 0 ? "table_row_even" : "table_row_odd";
			String highlightStyle = i % 2 == 0 ? "table_row_even_yellow" : "table_row_odd_yellow";
			
			addDataCell(exchangeRateTable, StringUtil.formatMoney(d.value), normalStyle);
			// Price per denomination is truncated toward zero: a value of 100 at rate 1.5 shows
			// 150.
			addDataCell(exchangeRateTable, StringUtil.formatMoney((long) (d.value * exchangeRate)), highlightStyle);
			exchangeRateTable.row();
			i++;
		}
		mainInputTable.add(exchangeRateTable).width(420).top();
		
		mainInputTable.row();
		
		// The Continue button becomes the form's last row, below the cost row.
		form.add(UI.createTextButton(getString("CONTINUE"), "btn_positive", new Callback() {
			@Override
			public void call() throws Exception {
				initTransaction();
			}
		})).size(200, 65);
		
		// Kept so showMainInputForm can put the form back into this cell.
		contentCell = add(mainInputTable);
	}
	
	/**
	 * Shows main input form
	 */
	private void showMainInputForm() {
		contentCell.setActor(mainInputTable);
	}
	
	/**
	 * Initializes withdrawal transaction
	 */
	private void initTransaction() throws Exception {
		// validate marks each failing field with its message; any failure stops the request here.
		inputValidator.validate();
		if (inputValidator.isFormInvalid()) {
			return;
		}
		
		OutboundMessage outMsg = new OutboundMessage("WITHDRAW_BY_WALLET");
		outMsg.writeAscii(channelCode);
		// Step 1 carries the channel, account number, owner, bank name and amount as a long, in
		// that order.
		outMsg.writeByte((byte) 1);
		
		final String accountNumber = accountNumberField.getText();
		final String accountOwner = accountOwnerField.getText();
		final String bankName = bankNameField.getText();
		final String moneyAmount = moneyAmountField.getText();
						
		outMsg.writeAscii(accountNumber);
		outMsg.writeAscii(accountOwner);
		outMsg.writeAscii(bankName);
		// The amount has passed the longNumber rule before it is parsed here.
		outMsg.writeLong(Long.parseLong(moneyAmount));
		
		GU.send(outMsg, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage inMsg, boolean success, String codeOrError) {
				if (success) {
					try {
						// A successful step-1 reply begins with the phone number used for
						// verification.
						String phone = inMsg.readAscii();

						if (App.phoneVerificationRequired) {
							// Verification runs through the app's phone verifier; a null or empty
							// code cancels the withdrawal without sending step 2.
							GU.getApp().getPhoneVerifier().verify("Phone verification", phone, new ArgCallback<String>() {
								@Override
								public void call(String verificationCode) throws Exception {
									if (verificationCode == null || verificationCode.isEmpty()) {
										return;
									}

									callWithdraw(verificationCode);
								}
							});
						} else {
							// When verification is not required, step 2 is sent at once with an
							// empty code.
							callWithdraw("");
						}
					} catch (Exception e) {
						// Any failure while reading the reply or starting step 2 is shown as an
						// alert instead of leaving the handler.
						GU.alert(e.getMessage(), 0);
						e.printStackTrace();
					}
				}
				return success;
			}
		}, true, true);
	}
	
	/**
	 * Calls withdraw
	 */
	public void callWithdraw(String verificationCode) throws Exception {
		// Step 2 sends the verification code, which is empty when verification is off, to complete
		// the withdrawal.
		OutboundMessage outMsg = new OutboundMessage("WITHDRAW_BY_WALLET");
		outMsg.writeAscii(channelCode);
		outMsg.writeByte((byte) 2);
		outMsg.writeLongAscii(verificationCode);
		
		GU.send(outMsg, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage inMsg, boolean success, String codeOrError) throws Exception {
				if (success) {
					// On success the cost is recomputed from the current amount text; the form is
					// shown again whether or not the step succeeded.
					updateExpectedAmount();
				}
				showMainInputForm();
				
				return success;
			}
		}, false, true);
	}
	
	/**
	 * Updates expected amount of money
	 */
	public void updateExpectedAmount() {
		String fiatStr = null;

		try {
			// Empty, non-numeric or out-of-range text throws and clears the label instead of
			// showing a cost. Example: 200 at rate 1.5 gives 300, and fractions are dropped by the
			// cast to long.
			long money = Long.valueOf(moneyAmountField.getText());
			long fiat = (long) (money * exchangeRate);
			fiatStr = StringUtil.formatMoney(fiat);
		} catch (Exception e) {
			fiatStr = "";
		}

		costLabel.setText(fiatStr);
	}
	
	protected Cell addHeaderCell(Table table, String text) {
		VisLabel label = new VisLabel(text, "table_row_hdr");
		label.setAlignment(Align.center);
		return table.add(label).growX().fill();
	}

	protected Cell addDataCell(Table table, String text, String style) {
		VisLabel label = new VisLabel(text, style);
		label.setAlignment(Align.center);
		return table.add(label).growX().fill();
	}
	
	/**
	 * Adds a row for the form
	 */
	private Cell addInputControl(Table form, String labelKey, Actor widget) {
		// The translated label becomes the field's placeholder hint, so the form has no separate
		// captions; a widget that is not a VisTextField gets no hint.
		String hint = getString(labelKey);
		if (widget instanceof VisTextField) {
			((VisTextField) widget).setMessageText(hint);
		}

		// Returns the cell so callers can end the row.
		return form.add(widget).growX();
	}
	
	/**
	 * Gets string from bundle
	 */
	private String getString(String key) {
		// Panel keys are namespaced under WITHDRAW_TO_BANK.; shared messages such as REQUIRED go
		// through GU.getString directly.
		return GU.getString("WITHDRAW_TO_BANK." + key);
	}
	
	/**
	 * One denomination from the step-3 reply; only its chip value is stored, and layoutUI computes
	 * its price from exchangeRate.
	 */
	private static class Denomination {
		public int value;
	}
}
