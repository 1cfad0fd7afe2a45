/*
 * Builds a slot dialog around a 3x3 machine with its own layout, styles and controls. The
 * anonymous panel adds a looping text animation in init, creates tagged bet-line and spin
 * checkboxes and round function buttons, then positions everything in layoutUI relative to the
 * machine, which sits centred near the origin. layoutUI reads the function buttons by the names
 * addFunctionalButton gives them, so those buttons must already exist when it runs. The dialog
 * moves its close button after the base layout and gives it a purple circle style.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.slot.SlotNakedDialog;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.core.slot.SlotPanel3x3;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.game.ui.VHSkin;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class HolySwordSlotDialog extends SlotNakedDialog {
	@Override
	protected void layoutUI(boolean initial) throws Exception {
		super.layoutUI(initial);
		closeButton.setPosition(280, 220, Align.center);
	}

	@Override
	public SlotPanel createSlotPanel() {
		return new SlotPanel3x3("holy_sword_slot") {
			private SpineActor holySwordTxtActor;

			@Override
			public void init() {
				super.init();

				holySwordTxtActor = GU.createSpineActor(GU.getAtlas(), "anim/txt_holy_sword.json", Align.left);
				// Plays the skeleton's first animation on track 0 and loops it; the skeleton data
				// must hold at least one animation.
				holySwordTxtActor.getAnimationState().setAnimation(0, holySwordTxtActor.getSkeleton().getData().getAnimations().get(0), true);

				this.addToRoot(holySwordTxtActor, false);
			}

			@Override
			public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
				VisTextButton.VisTextButtonStyle btnStyle = new VisTextButton.VisTextButtonStyle();
				btnStyle.up = GU.getDrawable("btn_gray_round");
				btnStyle.checked = GU.getDrawable("btn_yellow_round");
				btnStyle.font = VisUI.getSkin().getFont("b-medium");
				btnStyle.fontColor = Color.BLACK;
				return btnStyle;
			}

			@Override
			public void layoutUI() throws Exception {

				// The machine must be sized and placed before the base layout, and the derived
				// positions below read its final bounds.
				this.slotMachine.setSize(453, 303 + 3);
				slotMachine.setPosition(0, 12, Align.center);
				super.layoutUI();

				// Centred at y 12 with height 306, the machine spans -141 to 165, giving centerY
				// 12 and a control row at -208. With width 453 its left edge is -226.5, so the
				// right column sits at x 298.5.
				final float centerYPosition = slotMachine.getY() + slotMachine.getHeight() / 2;
				final float centerContainerYPosition = centerYPosition - 220;
				final float rightXPosition = slotMachine.getX() + slotMachine.getWidth() + 72;

				this.holySwordTxtActor.setPosition(0, 220);

				this.potAmountLabel.setPosition(0, 192);
				this.potAmountLabel.setAlignment(Align.center);

				this.betAmountButtons[0].setPosition(-170, -280, Align.center);
				this.betAmountButtons[1].setPosition(0, -280, Align.center);
				this.betAmountButtons[2].setPosition(170, -280, Align.center);

				// The rank, history and help buttons sit in that right column at y 92, 12 and -68,
				// 80 apart. findActor returns null if any of these names is missing, and the call
				// then throws.
				this.findActor("function_"+this.getCode()+"_rank").setPosition(rightXPosition, centerYPosition + 80, Align.center);
				this.findActor("function_"+this.getCode()+"_history").setPosition(rightXPosition, centerYPosition, Align.center);
				this.findActor("function_"+this.getCode()+"_help").setPosition(rightXPosition, centerYPosition - 80, Align.center);

				this.spinButton.setPosition(0, centerContainerYPosition, Align.center);

				// With the 92-wide bet-line button, its right edge lands at x -102, left of the
				// spin button.
				this.selectBetLineButton.setPosition(-10 - this.selectBetLineButton.getWidth(), centerContainerYPosition, Align.right);
				this.quickSpinCheckBox.setPosition(this.spinButton.getWidth() / 2 + 10, centerContainerYPosition, Align.left);
				// The auto-spin box starts 4 px past the right edge of the quick-spin box, which
				// itself begins 10 px right of the spin button's half width.
				this.autoSpinCheckBox.setPosition(this.quickSpinCheckBox.getX() + this.quickSpinCheckBox.getWidth() + 4, centerContainerYPosition, Align.left);

				// Removed after the base layout, so this layout has no balance button.
				this.removeActor(this.availableBalanceButton);
			}

			@Override
			public void setMessagePosition(Group messageContainer) {
				messageContainer.setPosition(0, -50, Align.center);
			}

			@Override
			protected void layoutPromotion() {
				this.promotionContainer.setPosition(-300, 260, Align.center);
			}

			@Override
			public int getLineButtonHPad() {
				return 12;
			}

			@Override
			public int getLineButtonVPad() {
				return -12;
			}

			@Override
			public Button createSelectBetLineButton() {
				return createHsTaggedButton(GU.getString("SLOT.LINE"), 92);
			}

			private VisTextButton createHsTaggedButton(String text, float width) {
				VisLabel lb = new VisLabel(text, this.getHsLabelStyle());
				// Centring the label at y 50, the top edge of the 50-high button, makes the tag
				// straddle that edge.
				lb.setPosition(width/2, 50, Align.center);
				VisTextButton btn = UI.createTextButton("", "hs_select_betline", null);
				btn.setSize(width, 50);
				btn.addActor(lb);

				return btn;
			}
			private Label.LabelStyle getHsLabelStyle() {
				return VisUI.getSkin().get("b-x-orange-tiny", Label.LabelStyle.class);
			}

			@Override
			public void addFunctionalButton(String code, Callback callback)
			{
				VisImageButton imgBtn=UI.createImageButton(code, "btn_circle_purple", callback);
				// The "function_" prefix is the name layoutUI looks up to place these buttons.
				imgBtn.setName("function_"+code);
				addToRoot(imgBtn,true);

			}

			@Override
			public float getMachineHSpace() {
				return 151;
			}
			@Override
			public float getMachineVSpace() {
				return 102;
			}

			@Override
			public Button createQuickSpinCheckBox() {
				return createHsTaggedCheckbox(GU.getString("SLOT.QUICK_SPIN"), "quick_spin_checkbox", 92);
			}

			@Override
			public VisTextButton createSpinModeButton() {
				return super.createSpinModeButton();
			}

			@Override
			public Label.LabelStyle createPotAmountLabelStyle() {
				return VHSkin.createLabelStyle("b-small").fontColor(new Color(0xffe900ff));
			}

			@Override
			public Button createAutoSpinCheckBox() {
				return createHsTaggedCheckbox(GU.getString("SLOT.AUTO_SPIN"), "auto_spin_checkbox", 92);
			}

			private VisCheckBox createHsTaggedCheckbox(String text, String name, float width) {
				return createHsTaggedCheckbox(text, name, "hs_checkbox_on", "hs_checkbox_off", width);
			}
			private VisCheckBox createHsTaggedCheckbox(String text, String name, String onImgRes, String offImgRes, float width) {
				VisCheckBox.VisCheckBoxStyle style = new VisCheckBox.VisCheckBoxStyle();
				style.checked = GU.getDrawable(onImgRes);
				style.up = GU.getDrawable(offImgRes);
				style.font = VisUI.getSkin().getFont("b-tiny");
				VisCheckBox cb = new VisCheckBox("", style);
				// Like the tagged button, the checkbox has no text of its own; its caption is a
				// child label centred on the top edge, and the name lets it be found later.
				cb.setSize(width, 50);
				VisLabel lb = new VisLabel(text, this.getHsLabelStyle());
				lb.setAlignment(Align.center);
				lb.setPosition(width / 2, 50, Align.center);
				cb.addActor(lb);
				cb.setName(name);
				return cb;
			}
		};
	}
	@Override
	public Button createCloseButton(Callback callback) {
		// The close icon key is built from the dialog's code, so each slot code needs its own
		// "_ic_close" image.
		return UI.createImageButton(this.getCode() + "_ic_close", "btn_circle_purple", callback);
	}
}
