/*
 * Builds a withdrawal form that sends chips to a phone number through the WITHDRAW_BY_WALLET
 * message, where the byte after the channel code selects the step. The constructor asks the server
 * (step 3) for an exchange rate and denominations, and the form is laid out only once that reply
 * is processed. Continue validates the phone and amount and sends step 1. The reply returns a
 * phone number for optional verification, after which step 2 sends the code. Edits to the amount
 * update a cost label through updateExpectedAmount, using the received rate.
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

public class WithdrawToPhonePanel extends VisTable {
	/**
	 * Set only at the end of layoutUI; it stays null when an unverified player gets the message
	 * instead of the form.
	 */
	private Cell contentCell;
	private List<Denomination> denominations;
	/**
	 * Server integer divided by 1000; it is 0.0 until the step-3 reply arrives.
	 */
	private double exchangeRate;
	private VisValidatableTextField phoneField = new VisValidatableTextField();
	private VisValidatableTextField moneyAmountField = new VisValidatableTextField();
	/**
	 * Replaced in layoutUI by the label actually placed in the cost row.
	 */
	private VisLabel costLabel = new VisLabel("0", new Color(0xFFCC01FF));

	private VisTable mainInputTable = new VisTable();
	private FormValidator inputValidator = new FormValidator(null);
	private String channelCode;

	public WithdrawToPhonePanel(String channelCode) throws Exception {
		this.channelCode = channelCode;
		
		// Step 3 asks for this channel's rate and denominations; the panel stays empty until the
		// reply is processed.
		OutboundMessage outMsg = new OutboundMessage("WITHDRAW_BY_WALLET");
		outMsg.writeAscii(this.channelCode);
		outMsg.writeByte((byte) 3);
		
		GU.send(outMsg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage inMsg) throws Exception {
				denominations = new LinkedList<>();
				// Example: a server value of 800 gives a rate of 0.8, so 500 chips cost 400.
				exchangeRate = inMsg.readInt() / 1000.;
				// Signed byte count; a value read as negative adds no denominations.
				byte length = inMsg.readByte();
				for (int i = 0; i < length; ++i) {
					Denomination d = new Denomination();
					d.value = inMsg.readInt();
					denominations.add(d);
				}
				
				// Attached only after the rate is known, so every amount edit is priced with it.
				ChangeListener listener = new ChangeListener() {
					@Override
					public void changed(ChangeListener.ChangeEvent event, Actor actor) {
						updateExpectedAmount();
					}
				};
				moneyAmountField.addListener(listener);
				
				// Called from the response, so the denomination list is ready for the rate table.
				layoutUI();
			}
		}, true, true);
	}
	
	public void layoutUI() {
		CPlayer player = GU.getCPlayer();
		
		// Without a verified phone when verification is required, only a message is added and the
		// method stops.
		if (App.phoneVerificationRequired && player.isVerified() == false) {
			UI.addPhoneVerificationRequiredMessage(this);
			return;
		}
		
		mainInputTable.defaults().space(32);

		Table form = new VisTable();
		form.defaults().space(16);
		
		// initialize input validation
		inputValidator.notEmpty(phoneField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(moneyAmountField, GU.getString("REQUIRED"));

		// The phone number and the amount must both parse as long numbers, and neither may be
		// empty.
		inputValidator.longNumber(phoneField, GU.getString("NUMBER_ONLY"));
		inputValidator.longNumber(moneyAmountField, GU.getString("NUMBER_ONLY"));
		
		// chip balance
		Table availableFundTable = new VisTable();
		form.add(availableFundTable).growX().fill().row();
		availableFundTable.background("black");

		VisLabel availableLabel = new VisLabel(getString("AVAILABLE"), "m-medium");
		availableLabel.setAlignment(Align.left);
		availableLabel.setColor(new Color(0x999999FF));
		availableFundTable.add(availableLabel).expandX().fill().padLeft(20);

		// The balance is read once when the form is built.
		VisLabel availableFundLabel = new VisLabel(StringUtil.formatMoney(player.getChipBalance()), "medium-sr-yellow");
		availableFundLabel.setAlignment(Align.right);
		availableFundTable.add(availableFundLabel).expandX().fill().padRight(20);
		
		// phone field
		addInputControl(form, "PHONE", phoneField).row();

		// amount and total charge
		addInputControl(form, "AMOUNT", moneyAmountField).row();

		Table costTable = new VisTable();
		form.add(costTable).growX().fill().row();
		costTable.background("black");

		VisLabel unitPriceLabel = new VisLabel(getString("COST"), "m-medium");
		unitPriceLabel.setAlignment(Align.left);
		unitPriceLabel.setColor(new Color(0x999999FF));
		costTable.add(unitPriceLabel).expandX().fill().padLeft(20);

		// The initial balance text is overwritten by updateExpectedAmount below. costLabel is
		// reassigned to the table's label so later updates change the visible one.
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
			// Alternating row styles, with yellow variants for the price column.
			String normalStyle = i % 2 == 0 ? "table_row_even" : "table_row_odd";
			String highlightStyle = i % 2 == 0 ? "table_row_even_yellow" : "table_row_odd_yellow";
			
			addDataCell(exchangeRateTable, StringUtil.formatMoney(d.value), normalStyle);
			// Price truncated toward zero: a value of 50 at rate 0.8 shows 40.
			addDataCell(exchangeRateTable, StringUtil.formatMoney((long) (d.value * exchangeRate)), highlightStyle);
			exchangeRateTable.row();
			i++;
		}
		mainInputTable.add(exchangeRateTable).width(420).top();
		
		mainInputTable.row();
		
		// Continue is appended as the form's final row.
		form.add(UI.createTextButton(getString("CONTINUE"), "btn_positive", new Callback() {
			@Override
			public void call() throws Exception {
				initTransaction();
			}
		})).size(200, 65);
		
		// Stored so showMainInputForm can restore the form in this cell.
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
		// Any failing rule is marked on its field and stops the request.
		inputValidator.validate();
		if (inputValidator.isFormInvalid()) {
			return;
		}
		
		OutboundMessage outMsg = new OutboundMessage("WITHDRAW_BY_WALLET");
		outMsg.writeAscii(channelCode);
		// Step 1 carries the channel, phone and amount as a long, in that order.
		outMsg.writeByte((byte) 1);
		
		final String phone = phoneField.getText();
		final String moneyAmount = moneyAmountField.getText();
						
		outMsg.writeAscii(phone);
		// The amount has already passed the longNumber rule before parsing.
		outMsg.writeLong(Long.parseLong(moneyAmount));
		
		GU.send(outMsg, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage inMsg, boolean success, String codeOrError) {
				if (success) {
					try {
						// A successful step-1 reply starts with the phone number to verify.
						String phone = inMsg.readAscii();

						if (App.phoneVerificationRequired) {
							// A null or empty code from the verifier cancels the withdrawal, and
							// step 2 is not sent.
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
							// With verification off, step 2 goes out at once with an empty code.
							callWithdraw("");
						}
					} catch (Exception e) {
						// Errors while reading the reply or sending step 2 are shown as an alert.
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
		OutboundMessage outMsg = new OutboundMessage("WITHDRAW_BY_WALLET");
		outMsg.writeAscii(channelCode);
		outMsg.writeByte((byte) 2);
		// Step 2 carries the verification code, empty when verification is off.
		outMsg.writeLongAscii(verificationCode);
		
		GU.send(outMsg, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage inMsg, boolean success, String codeOrError) throws Exception {
				if (success) {
					// The cost is refreshed only on success, but the form is restored in either
					// case.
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
			// Text that is empty, non-numeric or too large for a long throws and leaves the label
			// empty. Example: 500 at rate 0.8 gives 400, with fractions dropped by the cast.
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
		// The translated label is used as the placeholder hint; widgets that are not VisTextField
		// get none.
		String hint = getString(labelKey);
		if (widget instanceof VisTextField) {
			((VisTextField) widget).setMessageText(hint);
		}

		return form.add(widget).growX();
	}
	
	/**
	 * Gets string from bundle
	 */
	private String getString(String key) {
		// Panel strings live under the WITHDRAW_TO_PHONE. prefix.
		return GU.getString("WITHDRAW_TO_PHONE." + key);
	}
	
	/**
	 * Chip value of one denomination from the step-3 reply; its price is computed in layoutUI.
	 */
	private static class Denomination {
		public int value;
	}
}
