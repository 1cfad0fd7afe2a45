/*
 * Provides a 3-reel, 3-row slot panel on top of SlotPanel, drawn over a full background image
 * loaded by slot code. The constructor builds that image through createBg and stores the texture
 * in bgTexture, which dispose later releases. layoutUI centres the background before the
 * superclass lays out the rest. Many optional widgets and their styles return null. The remaining
 * controls get fixed sizes and styles, and three round function buttons are named from the slot
 * code.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowSlot3x3HelpCallback;
import com.tellelor.game.callback.ShowSlotRemoteDataCallback;
import com.tellelor.game.ui.AnimatedNumberButton;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.VHSkin;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * Slot panel with three function buttons: rank, history, help
 */
public abstract class SlotPanel3x3 extends SlotPanel implements Disposable {
    /**
     * Background actor created in the constructor; getMessageBg reads its drawable width, so it
     * must be non-null by then.
     */
    public Image bgImage;
    /**
     * Texture owned by this panel and released only in dispose.
     */
    public Texture bgTexture;

    public SlotPanel3x3(String slotCode) {
        super(slotCode);
        // Index 0 makes the background the first child, so every other actor in the panel draws on
        // top of it; createBg runs during construction, before any subclass field initializers.
        addActorAt(0, bgImage = createBg());
    }

    @Override
    public void layoutUI() throws Exception {
        // Puts the image's centre at the panel origin rather than its lower-left corner.
        if (bgImage != null) bgImage.setPosition(0, 0, Align.center);
        super.layoutUI();
    }

    public Image createBg() {
        // The texture key is "bg_" followed by the slot code, so code "x" loads "bg_x".
        bgTexture = App.loadInternalTexture("bg_" + getCode());
        return new VisImage(bgTexture);
    }

    @Override
    public void dispose() {
        // Null check plus reset make a second dispose call a no-op.
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    @Override
    protected float animateSpin(byte[][] resultMatrix) {
        // Spin parameters are constant here; the quick-spin checkbox state is not read.
        slotMachine.spin(12, 40, 0.2f, resultMatrix);
        // Fixed value handed back to the SlotPanel caller regardless of the result matrix.
        return 1.25f;
    }

    @Override
    public int getNumOfSprite() {
        return 6;
    }

    @Override
    public int getReelCount() {
        return 3;
    }

    @Override
    public int getLineCount() {
        return 3;
    }

    @Override
    public Drawable getMessageBg() {
        Drawable messageBg = super.getMessageBg();
        // Stretches the message background to at least the background image's minimum width so the
        // message spans the panel.
        messageBg.setMinWidth(bgImage.getDrawable().getMinWidth());
        return messageBg;
    }

    @Override
    public AnimatedNumberButton createAvailableBalanceButton() {
        // A null return means this panel supplies no such widget; the same applies to the other
        // create methods below that return null.
        return null;
    }

    @Override
    public Button createSpinButton() {
        return UI.createImageButton(getSpinButtonDrawable());
    }

    @Override
    public Button createAutoSpinCheckBox() {
        return createCheckbox(GU.getString("SLOT.AUTO_SPIN"));
    }

    @Override
    public Button createQuickSpinCheckBox() {
        return createCheckbox(GU.getString("SLOT.QUICK_SPIN"));
    }

    @Override
    public AnimatedNumberLabel createRemainChestLabel() {
        return null;
    }

    @Override
    public VisTextButton createSpinModeButton() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createRemainSpinLabel() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createTotalBetLabel() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createTotalWinLabel() {
        return null;
    }

    @Override
    public Button createSelectBetLineButton() {
        Button button = super.createSelectBetLineButton();
        // Width 172 matches the auto-spin and quick-spin checkboxes built in createCheckbox.
        button.setWidth(172);
        return button;
    }

    @Override
    protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
        return VisUI.getSkin().get("btn_plastic_cyan", VisTextButton.VisTextButtonStyle.class);
    }

    @Override
    public void addFunctionButtons() {
        // Button names combine code and suffix, e.g. code "x" gives "x_rank", actor name
        // "function_x_rank".
        addFunctionalButton(getCode() + "_rank", new ShowSlotRemoteDataCallback(this, "LIST_JACKPOT"));
        addFunctionalButton(getCode() + "_history", new ShowSlotRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionalButton(getCode() + "_help", new ShowSlot3x3HelpCallback(this, GU.getDrawable("dialog_bg")));
    }

    public void addFunctionalButton(String name, Callback callback) {
        VisImageButton button = UI.createImageButton(name, "btn_circle_gold", callback);
        // The "function_" prefix lets the button be found by actor name.
        button.setName("function_" + name);
        addToRoot(button, true);
    }

    @Override
    public VisTextButton.VisTextButtonStyle createSpinModeButtonStyle() {
        return null;
    }

    @Override
    protected Label.LabelStyle createRemainChestLabelStyle() {
        return null;
    }

    @Override
    public Label.LabelStyle createTotalBetLabelStyle() {
        return null;
    }

    @Override
    protected Label.LabelStyle createRemainSpinLabelStyle() {
        return null;
    }

    @Override
    public Label.LabelStyle createTotalWinLabelStyle() {
        return null;
    }

    @Override
    public Label.LabelStyle createPotAmountLabelStyle() {
        return VHSkin.createLabelStyle("medium-sr-yellow");
    }

    @Override
    public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
        return null;
    }

    @Override
    protected Button.ButtonStyle createChestButtonStyle() {
        return null;
    }

    @Override
    public Button createChestButton(Label chestValueLabel) {
        return null;
    }

    /**
     * Two-state toggle: the red drawable shows while unchecked and the yellow one while checked,
     * at a fixed 172 by 73 size.
     */
    private Button createCheckbox(String text) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = GU.getDrawable("btn_red");
        style.checked = GU.getDrawable("btn_yellow");
        style.font = VisUI.getSkin().getFont("medium-sr");

        VisTextButton button = new VisTextButton(text, style);
        button.setSize(172, 73);
        return button;
    }
}
