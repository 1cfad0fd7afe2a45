/*
 * Configures a 5x3 slot machine screen from the "aladdin_slot" skin. It adjusts every skin font,
 * sizes and places the machine, and lays out labels, buttons and popups at fixed coordinates
 * around it. layoutUI calls the base layout first and then repositions the actors the base class
 * created. The bottom-row controls are chained left to right, each placed from the previous one's
 * x and width, so a width change shifts everything after it.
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
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.VHSkin;
import com.kotcrab.vis.ui.widget.VisImageButton;

public class AladdinSlotPanel extends SlotPanel5x3 {
	public AladdinSlotPanel() {
		super("aladdin_slot");

		// Runs once per skin font in the constructor: each font's data goes through
		// VHSkin.transformUpper and its ascent grows by twice its vertical scale.
		for(BitmapFont font : getSkin().getAll(BitmapFont.class).values()) {
			BitmapFont.BitmapFontData bData = font.getData();
			VHSkin.transformUpper(bData);
			bData.ascent += bData.scaleY * 2;
		}
	}
    public Drawable getSpinButtonDrawable() {
        SpineDrawable drawable = getSpineDrawable("btn_spin");
        drawable.setAlign(Align.bottom);
        return drawable;
    }
	public void layoutUI() throws Exception {
        super.layoutUI();
	
        String[] functions = new String[]{"history", "rank", "help"};
        // The counters are floats; the three function actors are stacked at a fixed x 128 px right
        // of the machine's right edge, at y 100, 0 and -100.
        for(float y = 100, x = slotMachine.getX() + slotMachine.getWidth() + 128, i = 0; i < functions.length; i++) {
            findActor("function_" + functions[(int)i]).setPosition(x, y, Align.center);
            y -= 100;
        }
        
        // The three labels are 200x32 and sit on row y -245 at 200 px steps: left of, at, and
        // right of the machine's center.
        float centerX = slotMachine.getX() + slotMachine.getWidth() / 2;
        
        totalBetLabel.setSize(200, 32);
        totalWinLabel.setSize(200, 32);
        potAmountLabel.setSize(200, 32);
        
        totalBetLabel.setPosition(centerX - 200, -245, Align.center);
        totalWinLabel.setPosition(centerX, -245, Align.center);
        potAmountLabel.setPosition(centerX + 200, -245, Align.center);
        
        // Bottom row at y -312, starting centered at minus half the machine width; each following
        // control starts 8 px right of the previous one's right edge.
        listTopPlayerButton.setPosition(-slotMachine.getWidth() / 2, -312, Align.center);
        spinModeButton.setPosition(listTopPlayerButton.getX() + listTopPlayerButton.getWidth() + 8, -312, Align.left);
        selectBetLineButton.setPosition(spinModeButton.getX() + spinModeButton.getWidth() + 8, -312, Align.left);
        selectBetLineButton.getCells().get(0).padBottom(24);
        remainSpinLabel.setPosition(selectBetLineButton.getX() + selectBetLineButton.getWidth() / 2, -324, Align.center);
        
        // All bet-amount buttons share one position, so the last of them anchors the quick-spin
        // checkbox.
        for(Button button : betAmountButtons)
            button.setPosition(selectBetLineButton.getX() + selectBetLineButton.getWidth() + 8, -312, Align.left);

        Button lastBetAmountButton = betAmountButtons[betAmountButtons.length - 1];
        quickSpinCheckBox.setPosition(lastBetAmountButton.getX() + lastBetAmountButton.getWidth() + 8, -312, Align.left);
        autoSpinCheckBox.setPosition(quickSpinCheckBox.getX() + quickSpinCheckBox.getWidth(), -312, Align.left);
        // The spin button has a 20 px gap and sits higher, at y -282.
        spinButton.setPosition(autoSpinCheckBox.getX() + autoSpinCheckBox.getWidth() + 20, -282, Align.left);

        // The chest and balance buttons mirror each other around x 0, each 96 px in from
        // GU.clientHW() and 46 px below half the client height.
        float chestY = GU.clientHeight() / 2 - 46;
        chestButton.setSize(258, 75);
        chestButton.setPosition(GU.clientHW() - 96, chestY, Align.right);
        availableBalanceButton.setWidth(258);
        availableBalanceButton.setPosition(-(GU.clientHW() - 96), chestY, Align.left);
	}

	public AnimatedNumberLabel createPotAmountLabel() {
		return createAnimatedLabel(createPotAmountLabelStyle(), GU.getString("SLOT.POT") + ": ");
	}

    @Override
    public SlotMachine createSlotMachine() {
        // The base machine is resized to 869x429 and centered 8 px right of the origin.
        SlotMachine slotMachine = super.createSlotMachine();
        slotMachine.setSize(869, 429);
        slotMachine.setPosition(8, 0, Align.center);
        return slotMachine;
    }


    protected void layoutPromotion() {
		promotionContainer.setPosition(-276, 276, Align.center);
	}

	public void formatPopupDialog(AppDialog dialog) {
		super.formatPopupDialog(dialog);
		// Extra top padding on the popup title; the close button's negative pads below pull it up
		// and to the right past the dialog's edge.
		dialog.getTitleTable().padTop(52);
	}

	@Override
	protected Cell addPopupCloseButton(AppDialog dialog, VisImageButton button) {
		Cell cell = super.addPopupCloseButton(dialog, button);
		cell.padTop(-68).padRight(-24);
		return cell;
	}

	/**
	 * The remaining overrides return fixed numbers the base class uses for line-button offsets and
	 * machine spacing.
	 */
	@Override
	public int getLineButtonDeltaY() {
		return -8;
	}

	@Override
	public int getLineButtonHPad() {
		return 29;
	}

	@Override
	public int getLineButtonVPad() {
		return -44;
	}

    @Override
    public float getMachineHSpace() {
        return 173.8f;
    }

    @Override
    public float getMachineVSpace() {
        return 143;
    }
}
