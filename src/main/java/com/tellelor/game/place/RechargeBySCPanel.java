/*
 * Lets the user submit a card recharge. On construction it asks the server for exchange rates and
 * card type definitions, fills the card type box from them and selects the first type. Each card
 * type change clears the guide image, requests a new guide for the chosen type, and rebuilds the
 * value list and the PIN and serial validators from the matching definition, which it keeps in
 * ctd. The guide image sits in a cell on the right; when the PIN or serial field gains focus, a
 * blinking overlay outlines that field and its area on the image and joins them with a line.
 * Submitting validates the form, sends type, PIN, serial, captcha and value, then refreshes the
 * captcha.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.game.ui.TextureCache;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own Callback, and call() is the submit action wired to the SUBMIT button.
 */
public class RechargeBySCPanel extends VisTable implements Callback {
	/**
	 * One card type as sent by the server: its code and display name, the PIN and serial length
	 * bounds fed to the length validators, whether a serial must be entered, and the face values
	 * offered in the value box.
	 */
	static class CardTypeDefinition {
		public String cardTypeCode;
		public String cardTypeName;
		public byte minPinLength;
		public byte maxPinLength;
		public byte minSerialLength;
		public byte maxSerialLength;
		public boolean serialRequired;
		public long[] cardValues;
	}
	
	/**
	 * One row of the rate table: a denomination, the base amount it yields and a promotion
	 * percentage.
	 */
	static class ExchangeRate {
		public int denomination;
		public int amount;
		public int promotion;
		
		/**
		 * Adds the promotion as a percentage of amount, truncated toward zero by the int cast; for
		 * example, amount 50000 with promotion 20 gives 50000 + 10000 = 60000.
		 */
		public int getAmountWithPromotion() {
			return amount + (int)(amount * (promotion / 100f));
		}
	}
	
	/**
	 * Holds the guide image location and the areas of that image that show the denomination, PIN
	 * and serial, in image pixels measured from the top edge (see the y flip in
	 * showCardTypeIndicator).
	 */
	static class CardTypeGuide {
		public String imageUrl;
		
		public Rectangle dnmRect;
		public Rectangle pinRect;
		public Rectangle seriRect;

		/**
		 * Reads the first four parts produced by StringUtil.toStringVector as integer x, y, width
		 * and height; with fewer parts an IndexOutOfBoundsException is thrown, and a non-numeric
		 * part throws NumberFormatException, which escapes the constructor.
		 */
		private Rectangle parseRect(String s) {
			List<String> parts = StringUtil.toStringVector(s);
			return new Rectangle(Integer.valueOf(parts.get(0)), Integer.valueOf(parts.get(1)),
					Integer.valueOf(parts.get(2)), Integer.valueOf(parts.get(3)));
		}

		public CardTypeGuide(String imageUrl, String dnmRect, String pinRect, String seriRect) {
			this.imageUrl = imageUrl;
			
			this.dnmRect = parseRect(dnmRect);
			this.pinRect = parseRect(pinRect);
			this.seriRect = parseRect(seriRect);
		}
	}

	private VisValidatableTextField cardPinInput = new VisValidatableTextField("");
	private VisValidatableTextField cardSerialInput = new VisValidatableTextField("");
	/**
	 * Shared by the PIN and serial fields and the captcha table; the rules for the two fields are
	 * replaced on each card type change.
	 */
	private FormValidator validator = new FormValidator(null);
	private VisSelectBox<SelectBoxItem<String>> cardTypeInput = new VisSelectBox<>();
	private VisSelectBox<SelectBoxItem<Long>> cardValueInput = new VisSelectBox<>();
	private List<CardTypeDefinition> cardTypeDefinitions = new LinkedList<>();
	private CaptchaTable captchaTable = new CaptchaTable(validator);
	/**
	 * Null until the first recharge data response arrives, which the RATE button checks.
	 */
	private List<ExchangeRate> exchangeRates;
	private CardTypeGuide cardTypeGuide;
	/**
	 * Only one overlay exists at a time, because every path that draws a new one or clears the
	 * guide removes the old one first.
	 */
	private Actor cardTypeGuideIndicator;
	/**
	 * The right-hand cell, 380 wide, that receives the guide image once it loads;
	 * showCardTypeIndicator reads its actor back as the image to point into.
	 */
	private Cell cardTypeCell;
	/**
	 * The definition for the current card type, set by changeCardType; submission is refused while
	 * it is null.
	 */
	private CardTypeDefinition ctd;
	
    private Table rightTable = new Table();

	public RechargeBySCPanel() throws Exception {
		// A selection change re-runs changeCardType; its exceptions are only printed, so the
		// listener does not propagate them.
		cardTypeInput.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					changeCardType();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	    
		// Requests rates and card types for the current provider.
		OutboundMessage message = new OutboundMessage("GET_SC_RECHARGE_DATA");
		message.writeAscii(GU.getProvider());
		message.writeByte((byte)0);
		
		GU.send(message, new ResponseProcessor() {
			
			@Override
			public void process(InboundMessage message) throws Exception {
				// The response is read strictly in wire order: a one-byte rate count followed by
				// denomination, amount and promotion ints for each rate, then a one-byte card type
				// count with each type's fields as below.
				exchangeRates = new LinkedList<>();
				byte erLength = message.readByte();
				for (int i = 0; i < erLength; i++) {
					ExchangeRate er = new ExchangeRate();
					er.denomination = message.readInt();
					er.amount = message.readInt();
					er.promotion = message.readInt();
					exchangeRates.add(er);
				}
				
				byte length = message.readByte();
				for (int i = 0; i < length; i++) {
					CardTypeDefinition ctd = new CardTypeDefinition();
					
					ctd.cardTypeCode = message.readAscii();
					ctd.cardTypeName = message.readString();
					
					ctd.minPinLength = message.readByte();
					ctd.maxPinLength = message.readByte();
					ctd.minSerialLength = message.readByte();
					ctd.maxSerialLength = message.readByte();
					
					// Only the byte value 1 marks the serial as required; any other value makes it
					// optional.
					ctd.serialRequired = message.readByte() == 1;
					
					// Card values come as a one-byte count followed by that many longs.
					byte cvLength = message.readByte();
					long[] cardValues = new long[cvLength];
					for (int j = 0; j < cvLength; j++) {
						cardValues[j] = message.readLong();
					}
					ctd.cardValues = cardValues;
					
					cardTypeDefinitions.add(ctd);
				}
				
				// Selecting the first type and calling changeCardType sets up values, validators
				// and the guide without user input; with no types, ctd stays null and submit does
				// nothing.
				cardTypeInput.setItems(getCardTypeItems());
				if (cardTypeDefinitions.size() > 0) {
					cardTypeInput.setSelectedIndex(0);
					changeCardType();
				}
			}
			
		}, true, true);
		
		// A focus change anywhere in the panel first drops the current overlay, then draws a new
		// one only when the PIN or serial field gained focus and a guide is set, so losing focus
		// leaves no overlay.
		addListener(new FocusListener() {
			
			@Override
			public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
				if (cardTypeGuideIndicator != null) {
					cardTypeGuideIndicator.remove();
				}
				
				if (focused && cardTypeGuide != null) {
					if (actor == cardPinInput) {
						showCardTypeIndicator(actor, cardTypeGuide.pinRect);
					}
					else if (actor == cardSerialInput) {
						showCardTypeIndicator(actor, cardTypeGuide.seriRect);
					}
				}
			}
		});

		// Left column: one growing row per control, then the two buttons.
		Table inputTable = new VisTable();
        inputTable.defaults().space(16);
		
		addInputControl(inputTable, "CARD_TYPE", cardTypeInput).row();
		addInputControl(inputTable, "CARD_VALUE", cardValueInput).row();
		addInputControl(inputTable, "CARD_PIN", cardPinInput).row();
		addInputControl(inputTable, "CARD_SERIAL", cardSerialInput).row();
		addInputControl(inputTable, "CAPTCHA", captchaTable).row();
		
		Table buttonTable = new VisTable();
		buttonTable.defaults().space(16);
		
		buttonTable.add(UI.createTextButton(getString("SUBMIT").toUpperCase(), "btn_positive", this)).size(
				200, 65);
		buttonTable.add(UI.createTextButton(getString("RATE").toUpperCase(), "btn_negative", new Callback() {
			
			@Override
			public void call() throws Exception {
				// Nothing to show until the rates have come.
				if (exchangeRates != null) GU.showDialog(new ExchangeRateDialog(exchangeRates));
			}
		})).size(200, 65);
		inputTable.add(buttonTable);
		
        rightTable.defaults().space(16);
        // Stays empty until setCardTypeGuide fills it with the loaded image.
        cardTypeCell = rightTable.add().width(380);
        
        defaults().space(32);
		add(inputTable).top();
		add(rightTable).top();
	}
	
	/**
	 * Items show the upper-cased name but carry the type code, which changeCardType and call()
	 * read back through getValue().
	 */
	public Array<SelectBoxItem<String>> getCardTypeItems() {
		Array<SelectBoxItem<String>> list = new Array<>();
		for (CardTypeDefinition ctd : cardTypeDefinitions) {
			list.add(new SelectBoxItem<String>(ctd.cardTypeName.toUpperCase(), ctd.cardTypeCode));
		}
		
		return list;
	}
	
	/**
	 * Labels are money-formatted, while the raw value is what call() sends.
	 */
	public Array<SelectBoxItem<Long>> getCardValueItems(CardTypeDefinition ctd) {
		Array<SelectBoxItem<Long>> list = new Array<>();
		for (Long cardValue : ctd.cardValues) {
			list.add(new SelectBoxItem<Long>(StringUtil.formatLongMoney(cardValue), cardValue));
		}
		
		return list;
	}

	/**
	 * Only text fields get the localized text, as their placeholder; select boxes and the captcha
	 * table are added without it. Each control grows across its row.
	 */
	private Cell addInputControl(Table table, String key, Actor control) {
		String message = getString(key);
		if (control instanceof VisTextField)
			((VisTextField)control).setMessageText(message);
		
		return table.add(control).growX();
	}

	/**
	 * Renders the rates as three columns; the total column shows the base amount and the amount
	 * with promotion side by side.
	 */
	class ExchangeRateDialog extends AppDialog {
		
		private final List<ExchangeRate> exchangeRates;

		public ExchangeRateDialog(List<ExchangeRate> exchangeRates) {
			super(getString("EXCHANGE_RATE_CONTAINER_TITLE"), true);
			
			this.exchangeRates = exchangeRates;
		}

		@Override
		protected void createUI(Table table) {
			
            Table tbl = new Table();
            
			addHeaderCell(tbl, getString("DENOMINATION").toUpperCase());
			addHeaderCell(tbl, getString("DISCOUNT").toUpperCase());
			addHeaderCell(tbl, getString("TOTAL_AMOUNT").toUpperCase());
			
			int rowIndex = 0;
			for (ExchangeRate er : exchangeRates) {
                tbl.row();
                
                // Row parity picks the alternating style: rows 0, 2, 4 use table_row_even and the
                // others use table_row_odd.
                String rowName = (rowIndex % 2 == 0) ? "table_row_even" : "table_row_odd";
                addDataCell(tbl, StringUtil.formatMoney(er.denomination), rowName);
                addDataCell(tbl, StringUtil.formatMoney(er.promotion) + "%", rowName);
                
                // The base amount gets its own style with a white background and the small font,
                // which replaces the medium style passed to the constructor.
                VisLabel amountLabel = new VisLabel(" " + StringUtil.formatShortMoney(er.amount) + " ", "medium");
                amountLabel.setAlignment(Align.center);
                Label.LabelStyle amountStyle = new Label.LabelStyle();
                amountStyle.background = GU.getDrawable("white");
                amountStyle.font = GU.getFont("small");
                amountLabel.setStyle(amountStyle);
                
                VisLabel separatorLabel = new VisLabel("|", "medium");
                separatorLabel.setAlignment(Align.center);
                // The promoted amount from getAmountWithPromotion, drawn in a fixed highlight
                // color.
                VisLabel amountCbLabel = new VisLabel(StringUtil.formatShortMoney(er.getAmountWithPromotion()), "medium");
                amountCbLabel.setAlignment(Align.center);
                amountCbLabel.setColor(new Color(0xfad700ff));

                VisTable totalTable = new VisTable();
                totalTable.background(rowName);
                totalTable.add(amountLabel).expandX().height(2);
                totalTable.add(separatorLabel).growX().fill();
                totalTable.add(amountCbLabel).growX().fill();
                tbl.add(totalTable).growX().fill();
                
				rowIndex++;
			}
			
			table.add(tbl).width(796);
		}
		
        protected Cell addHeaderCell(Table table, String text) {
            VisLabel label = new VisLabel(text, "table_row_hdr");
            label.setAlignment(Align.center);
            return table.add(label).growX().fill();
        }
        
        protected Cell addDataCell(Table table, String text, String rowName) {
            VisLabel label = new VisLabel(text, rowName);
            label.setAlignment(Align.center);
            return table.add(label).growX().fill();
        }
		
	}

	@SuppressWarnings("unchecked")
	private void setCardTypeGuide(CardTypeGuide cardTypeGuide) {
		this.cardTypeGuide = cardTypeGuide;
		
		if (cardTypeCell != null)
			cardTypeCell.setActor(null);
		if (cardTypeGuideIndicator != null)
			cardTypeGuideIndicator.remove();
		if (this.cardTypeGuide == null) {
			return;
		}
		
		GU.getExternalDrawable(this.cardTypeGuide.imageUrl, new TextureCache.TextureCallback() {
			
			@Override
			public void done(TextureRegion texture) {
				cardTypeCell.setActor(new VisImage(texture));
			}
		}, 380, 380, false);
	}
	
	private void showCardTypeIndicator(final Actor actor, final Rectangle rect) {
		if (cardTypeGuideIndicator != null)
			cardTypeGuideIndicator.remove();
		
		cardTypeGuideIndicator = new Actor() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);
				
				Actor guideImage = cardTypeCell.getActor();
				if (guideImage == null)
					return;
				
				// Both points start from this overlay's own position, which is not moved here, and
				// are mapped into panel coordinates so the field and the image share one space.
				Vector2 fieldPos = new Vector2(getX(), getY());
				Vector2 guidePos = new Vector2(getX(), getY());
				fieldPos = actor.localToAscendantCoordinates(RechargeBySCPanel.this, fieldPos);
				guidePos = guideImage.localToAscendantCoordinates(RechargeBySCPanel.this, guidePos);
				// Guide areas count y from the image top while scene2d counts from the bottom, so
				// this flips it: for an image 380 high at panel y 50, an area at y 100 with height
				// 40 has its bottom edge at 380 - 100 + 50 - 40 = 290.
				float y2 = guideImage.getHeight() - rect.y + guidePos.y - rect.height;
				
				ShapeRenderer sr = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
				sr.setColor(getColor());
				// The stroke width is 3 divided by the client scale and is used for both boxes and
				// the line.
				float border = 3; 
				float scale = GU.clientScale();
				// Both boxes are padded 4 units on every side, hence the -4 offsets and the +8
				// sizes.
				GU.drawThickRect(sr, fieldPos.x - 4, fieldPos.y - 4, actor.getWidth() + 8, actor.getHeight() + 8, border / scale);
				GU.drawThickRect(sr, guidePos.x + rect.x - 4, y2 - 4, rect.width + 8, rect.height + 8, border / scale);
				
				// The line runs from the middle of the area's left edge to the middle of the
				// field's right edge.
				sr.rectLine(guidePos.x + rect.x - 4, y2 + rect.height / 2, fieldPos.x + actor.getWidth() + 4,
						fieldPos.y + actor.getHeight() / 2, border / scale);
				GU.endShape(batch);
			}
		};
		cardTypeGuideIndicator.setColor(new Color(Color.RED));
		// Blinks forever in a one-second cycle: it fades out over 0.25 s, fades back in over 0.25
		// s, then holds for 0.5 s.
		cardTypeGuideIndicator.addAction(Actions.forever(Actions.sequence(Actions.alpha(0, 0.25f),
				Actions.alpha(1, 0.25f), Actions.delay(0.5f))));
		
		addActor(cardTypeGuideIndicator);
	}
	
	private void changeCardType() throws Exception {
		// The guide is cleared first, so a failed guide response leaves no stale image from the
		// previous type.
		setCardTypeGuide(null);
		
		SelectBoxItem<String> sbi = cardTypeInput.getSelected();
		if (sbi == null)
			return;
		
		String cardTypeCode = cardTypeInput.getSelected().getValue();
		if (cardTypeCode == null || cardTypeCode.isEmpty())
			return;
		
		// The guide arrives asynchronously, and the rest of this method does not wait for it.
		OutboundMessage message = new OutboundMessage("GET_SC_CARD_TYPE_GUIDE_DATA");
		message.writeAscii(cardTypeCode);
		
		GU.send(message, new ResponseHandler() {
			
			@Override
			public boolean handle(InboundMessage message, boolean isSuccess, String errorMessage) throws Exception {
				// On failure nothing is read, and the guide stays cleared.
				if (!isSuccess)
					return isSuccess;
				
				// Reads four ASCII strings in order: the image URL, then the denomination, PIN and
				// serial areas.
				String imageUrl = message.readAscii();
				String rectDnm = message.readAscii();
				String rectPin = message.readAscii();
				String rectSeri = message.readAscii();
				
				setCardTypeGuide(new CardTypeGuide(imageUrl, rectDnm, rectPin, rectSeri));
				
				return isSuccess;
			}
		}, true, true);
		
		String cardType = cardTypeInput.getSelected().getValue();
		
		// The old rules are dropped from both fields before the new type's rules are added.
		cardPinInput.getValidators().clear();
		cardSerialInput.getValidators().clear();
		
		// Only the first definition with a matching code is applied; if none matches, ctd keeps
		// its previous value and both fields are left without validators.
		for (CardTypeDefinition ctd : cardTypeDefinitions) {
			if (!ctd.cardTypeCode.equals(cardType))
				continue;
			
			this.ctd = ctd;
			cardValueInput.setItems(getCardValueItems(ctd));
			
			// The PIN is always required and the serial only when the definition says so, but the
			// serial length rule is added in both cases.
			validator.notEmpty(cardPinInput, GU.getString("REQUIRED"));
			if (ctd.serialRequired) validator.notEmpty(cardSerialInput, GU.getString("REQUIRED"));
			
			// Pin field update rules.
			String lengthMessage = GU.getString("LENGTH_VIOLATED");
			// Fills the <%p0> and <%p1> placeholders with the bounds; for example, min 12 and max
			// 15 put 12 and 15 into the message.
			lengthMessage = StringUtil.replaceAll(lengthMessage, "<%p0>", String.valueOf(ctd.minPinLength));
			lengthMessage = StringUtil.replaceAll(lengthMessage, "<%p1>", String.valueOf(ctd.maxPinLength));
			validator.length(cardPinInput, ctd.minPinLength, ctd.maxPinLength, lengthMessage);
			
			// Serial field update rules.
			lengthMessage = GU.getString("LENGTH_VIOLATED");
			lengthMessage = StringUtil.replaceAll(lengthMessage, "<%p0>", String.valueOf(ctd.minSerialLength));
			lengthMessage = StringUtil.replaceAll(lengthMessage, "<%p1>", String.valueOf(ctd.maxSerialLength));
			validator.length(cardSerialInput, ctd.minSerialLength, ctd.maxSerialLength, lengthMessage);
			
			break;
		}
	}
	
	/**
	 * All panel texts live under the RECHARGE_BY_SC. key prefix, so SUBMIT is looked up as
	 * RECHARGE_BY_SC.SUBMIT.
	 */
	private String getString(String key) {
		return GU.getString("RECHARGE_BY_SC." + key);
	}

	@Override
	public void call() throws Exception {
		// Submit stops silently when any rule fails, before a type has been applied, or when no
		// type code is selected.
		validator.validate();
		if (validator.isFormInvalid())
			return;
		
		if (ctd == null)
			return;
		
		String cardTypeCode = cardTypeInput.getSelected().getValue();
		if (cardTypeCode == null || cardTypeCode.isEmpty())
			return;
		
		OutboundMessage message = new OutboundMessage("RECHARGE_BY_SC");
		
		// Request order: the type code from ctd, PIN, serial, captcha text, captcha client id,
		// then the selected card value.
		message.writeAscii(ctd.cardTypeCode);
		message.writeAscii(cardPinInput.getText());
		message.writeAscii(cardSerialInput.getText());
		
		message.writeAscii(captchaTable.getText());
		message.writeLong(captchaTable.getClientId());
		
		message.writeLong(cardValueInput.getSelected().getValue());
		
		GU.send(message, new ResponseHandler() {
			
			@Override
			public boolean handle(InboundMessage message, boolean isSuccess, java.lang.String errorMessage) throws Exception {
				// The captcha is renewed after every reply, whether or not it succeeded.
				captchaTable.updateCaptcha();
				
				if (isSuccess) {
					cardPinInput.setText("");
					cardSerialInput.setText("");
					
					long result = message.readLong();
					// A result of zero or less shows the pending message and a positive one shows
					// the success message; in both cases $VALUE$ is replaced with the formatted
					// result.
					String msg = (result <= 0)? getString("WAITING_FOR_PROGRESSING") : getString("SUCCESS");
					msg = StringUtil.replaceAll(msg, "$VALUE$", StringUtil.formatMoney(result));
					
					GU.alert(msg, 0);
					
					GU.getApp();
				}
				
				return isSuccess;
			}
		}, true, true);
	}
}
