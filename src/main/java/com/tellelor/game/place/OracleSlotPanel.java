/*
 * Lays out a 5x3 slot panel for the oracle game with fixed pixel positions. The constructor
 * changes every font in the panel's skin once. layoutUI first runs the base layout, then moves the
 * side buttons, the labels, the bottom control row and the top corner buttons. Spacing, padding
 * and popup values come from the overridden getters.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.slot.SlotMachine;
import com.tellelor.game.core.slot.SlotPanel5x3;
import com.tellelor.game.drawable.SpineDrawable;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.VHSkin;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.Iterator;

public class OracleSlotPanel extends SlotPanel5x3 {

	public OracleSlotPanel() {
		super("oracle_slot");

		Iterator iterator = getSkin().getAll(BitmapFont.class).values().iterator();
		while (iterator.hasNext()) {
			BitmapFont font = (BitmapFont) iterator.next();
			BitmapFont.BitmapFontData data = font.getData();
			VHSkin.transformUpper(data);
			// Each font's ascent grows by twice its vertical scale after transformUpper; with
			// scaleY 1 that adds 2 units.
			data.ascent = (data.ascent + 2 * data.scaleY);
		}
	}
	
	@Override
	public float getMachineHSpace() {
		return 145f;
	}
	
	@Override
	public float getMachineVSpace() {
		return 135.6f;
	}
	
	@Override
	public int getLineButtonHPad() {
		return 29;
	}
	
	@Override
	public int getLineButtonVPad() {
		return -10;
	}
	
	@Override
	public int getLineButtonDeltaY() {
		return 0;
	}
	
	@Override
	public SlotMachine createSlotMachine() {
		SlotMachine slotMachine = super.createSlotMachine();
		// Centered at (12, -20), the 740-wide machine's left edge lands at 12 - 370 = -358.
		slotMachine.setSize(740, 407);
		slotMachine.setPosition(12, -20, Align.center);
		return slotMachine;
	}
	
	@Override
	public Drawable getSpinButtonDrawable() {
		SpineDrawable spineDrawable = getSpineDrawable("btn_spin");
		spineDrawable.setAlign(Align.bottom);
		return spineDrawable;
	}
	
	@Override
	public void layoutUI() throws Exception {
		super.layoutUI();
		
		// Side buttons go 128 to the right of the machine: -358 + 740 + 128 = 510.
		float list_function_start_x = slotMachine.getX() + slotMachine.getWidth() + 128;
		float list_function_start_y = 100;
		String[] buttons = new String[] { "history", "rank", "help" };
		float y = list_function_start_y;
		
		// The buttons are looked up by name, such as "function_history", and stacked 100 apart at
		// y 100, 0 and -100.
		for (String button : buttons) {
			findActor("function_" + button).setPosition(list_function_start_x, y, Align.center);
			y -= 100;
		}
		
		totalBetLabel.setSize(200, 32);
		totalWinLabel.setSize(200, 32);
		potAmountLabel.setSize(200, 32);
		totalBetLabel.setPosition(-224, 215, Align.center);
		totalWinLabel.setPosition(248, 215, Align.center);
		potAmountLabel.setPosition(12, 221, Align.center);
		
		float buttonRowY = -288;
		// Each control in the bottom row is placed 8 pixels right of the one before it, using that
		// one's new x and width, so this order has to stay as it is.
		listTopPlayerButton.setPosition(-slotMachine.getWidth() / 2 - 32, buttonRowY, Align.center);
		spinModeButton.setPosition(listTopPlayerButton.getX() + listTopPlayerButton.getWidth() + 8, buttonRowY, Align.left);
		selectBetLineButton.setPosition(spinModeButton.getX() + spinModeButton.getWidth() + 8, buttonRowY, Align.left);
		selectBetLineButton.getCells().get(0).padBottom(24);
		remainSpinLabel.setPosition(selectBetLineButton.getX() + selectBetLineButton.getWidth() / 2, -300, Align.center);
		// All bet-amount buttons share one spot in the row, and the quick-spin box follows the
		// last of them.
		for (Button b : betAmountButtons) {
			b.setPosition(selectBetLineButton.getX() + selectBetLineButton.getWidth() + 8, buttonRowY, Align.left);
		}
		quickSpinCheckBox.setPosition(betAmountButtons[betAmountButtons.length - 1].getX() + betAmountButtons[betAmountButtons.length - 1].getWidth() + 8, buttonRowY, Align.left);
		autoSpinCheckBox.setPosition(quickSpinCheckBox.getX() + quickSpinCheckBox.getWidth() + 8, buttonRowY, Align.left);
		// The spin button gets a 20-pixel gap and sits 30 higher than the row, at -258.
		spinButton.setPosition(autoSpinCheckBox.getX() + autoSpinCheckBox.getWidth() + 20, -258, Align.left);
		
		// The chest and balance buttons sit in the top corners, 96 in from each side and 46 below
		// the top.
		float homeBtnPanelCY = GU.clientHeight() / 2 - 46;
		chestButton.setSize(258, 75);
		chestButton.setPosition(GU.clientHW() - 96, homeBtnPanelCY, Align.right);
		availableBalanceButton.setWidth(258);
		availableBalanceButton.setPosition(-(GU.clientHW() - 96), homeBtnPanelCY, Align.left);
	}
	
	@Override
	protected void layoutPromotion() {
		promotionContainer.setPosition(-290 + 14, 276, Align.center);	
	}
	
	@Override
	public void formatPopupDialog(AppDialog dialog) {
		super.formatPopupDialog(dialog);
		// Title content is pushed down by 52.
		dialog.getTitleTable().padTop(52);
	}

	@Override
	protected Cell addPopupCloseButton(AppDialog dialog, VisImageButton btnX) {
		Cell cell = super.addPopupCloseButton(dialog, btnX);
		// Negative padding pulls the close button 68 up and 24 right, beyond the cell's normal
		// bounds.
		cell.padTop(-68).padRight(-24);
		return cell;
	}
}
