package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Shows the daily gift dialog. Every value except the last gets a fixed-size button in a grid of
 * three per row, and the last value's button sits beside the grid. The gift index sets each
 * button's state. Earlier gifts are tinted and carry a check icon, and later ones use the
 * daily_gift_bg_coming background. Only the button at the index is clickable: it sends
 * CLAIM_DAILY_GIFT and hides the dialog when the response arrives.
 */
public class ShowDailyGiftCallback implements Callback {
	/**
	 * Position of the gift that can be claimed now; positions below it are drawn as already
	 * passed.
	 */
	private final byte giftIndex;
	/**
	 * Must hold at least one value, since the last element is always read for the separate button.
	 */
	private final long[] giftValues;

	public ShowDailyGiftCallback(byte giftIndex, long[] giftValues) {
		this.giftIndex = giftIndex;
		this.giftValues = giftValues;
	}

	@Override
	public void call() throws Exception {
		GU.showDialog(new AppDialog(GU.getString("DAILY_GIFT"), false) {
			@Override
			protected void createUI(Table box) {
				box.padLeft(16).padRight(16).defaults().space(12);

				Table giftButtons = new Table();
				giftButtons.defaults().space(12).uniform();
				// The loop stops before the last value and breaks rows before positions 3, 6 and
				// so on; seven values give rows 0-2 and 3-5, with value 6 beside the grid.
				for (int i = 0; i < giftValues.length - 1; i++) {
					if (i > 0 && (i % 3 == 0)) {
						giftButtons.row();
					}
					giftButtons.add(createGiftButton(giftValues[i], i, giftIndex)).size(233, 198);
				}
				box.add(giftButtons);
				// Unlike the grid buttons, which are fixed at 233x198, the last button fills its
				// cell.
				box.add(createGiftButton(giftValues[giftValues.length - 1], giftValues.length - 1, giftIndex)).fill();
			}

			private Actor createGiftButton(long giftValue, final int idx, byte giftIndex) {
				VisImage preImage = new VisImage("daily_gift@" + idx);

				Button.ButtonStyle style = new Button.ButtonStyle();
				style.up = GU.getDrawable("daily_gift_bg");

				// Future gifts get their own disabled background; past gifts reuse the normal
				// background tinted 80% grey at half alpha, and the same tint dims the gift image.
				if (giftIndex < idx) {
					style.disabled = GU.getDrawable("daily_gift_bg_coming");
				} else if (giftIndex > idx) {
					Color tint = new Color(0.8F, 0.8F, 0.8F, 0.5F);
					style.disabled = GU.tint(style.up, tint);
					preImage.setColor(tint);
				}

				String giftTitle = StringUtil.replaceAll(
						GU.getString("DAILY_GIFT.GIFT_TITLE"),
						"$index$", String.valueOf(idx + 1));
				// The $index$ placeholder is one-based: idx 0 shows 1.
				VisLabel title = new VisLabel(giftTitle, "medium", new Color(0x8af7fcff));
				VisLabel value = new VisLabel(StringUtil.formatLongMoney(giftValue), "large", new Color(0xf8da00ff));

				final VisImage checkedIcon = new VisImage("daily_gift_checked");
				VisButton button = new VisButton(style) {
					@Override
					protected void sizeChanged() {
						super.sizeChanged();
						checkedIcon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
					}
				};
				button.add(title).height(44).padTop(-26).row();
				button.add(preImage).expand().row();
				button.add(value).height(44).padBottom(-20);

				// When giftIndex matches a position, exactly that one button gets a click handler.
				if (giftIndex == idx) {
					GU.addClickCallback(button, new Callback() {
						@Override
						public void call() throws Exception {
							GU.send(new OutboundMessage("CLAIM_DAILY_GIFT"), new ResponseProcessor() {
								@Override
								public void process(InboundMessage message) throws Exception {
									hide();
								}
							}, true, true);
						}
					});
				} else {
					// All other buttons are both untouchable and disabled, so the disabled
					// drawable chosen above is what is drawn.
					button.setTouchable(Touchable.disabled);
					button.setDisabled(true);
				}

				// Only gifts before the current index show the check icon.
				if (giftIndex > idx) {
					button.addActor(checkedIcon);
				}
				return button;
			}
		});
	}
}
