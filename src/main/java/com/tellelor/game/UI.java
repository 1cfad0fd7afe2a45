/*
 * Static helpers that build and style the game's scene2d and VisUI widgets so that screens share
 * sizes, padding and click handling. Dialogs get padding that depends on whether they have a title
 * or tabs. Avatar images are drawn through GU. A single loading screen is kept in a static field:
 * showLoadingScreen sets it, updateLoadingProgress forwards to it, and hideLoadingScreen fades it
 * out and disposes it. The many button overloads resolve skin names and funnel into a few core
 * createImageButton methods. Each core method tints the image unless the colour is -1, sizes the
 * button from a drawable's minimum size and attaches the callback through GU.addClickCallback.
 */
package com.tellelor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.place.LoadingScreen;
import com.tellelor.game.ui.HFlipNinePatch;
import com.tellelor.game.ui.PlayerData;
import com.tellelor.game.ui.RemoteDataDialog;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.game.ui.TabbedDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class UI
{
	public static final int CONTROL_WIDTH = 200;
	public static final int CONTROL_HEIGHT = 65;
	public static final int POPUP_PADDING = 16;
	/**
	 * Twice POPUP_PADDING, kept as its own constant so layouts need not compute it.
	 */
	public static final int POPUP_PADDING_X2 = 32;
	/**
	 * Used as the gap between check boxes or images and their labels, and as the inset of button
	 * tips from the button corner.
	 */
	public static final int POPUP_H_PADDING = 8;
	public static final int DIALOG_CONTENT_WIDTH = 1040;
	public static final int DIALOG_CONTENT_HEIGHT = 520;



	/**
	 * Each flag switches one behaviour on. Padding, title alignment and table defaults are applied
	 * whatever the flags are, so call this once after the dialog's title and type are settled.
	 */
	public static void applyDialog(final VisDialog dialog, boolean hideOnOutsideTouch, boolean closeOnEscape, boolean closeButton)
	{
		if(hideOnOutsideTouch)
			dialog.addListener(new InputListener()
			{
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
				{
					// Listener coordinates are local to the dialog, so any point outside 0..width
					// by 0..height is an outside touch. It hides the dialog and consumes the
					// event. Inside touches return false so child widgets still receive them.
					if(x < 0 || x > dialog.getWidth() || y < 0 || y > dialog.getHeight())
					{
						dialog.hide();
						return true;
					}
					return false;
				}
			});

		if(closeOnEscape)
			dialog.closeOnEscape();

		// Turns off the window's clamping to the stage, so callers can position the dialog freely.
		dialog.setKeepWithinStage(false);

		Label titleLabel = dialog.getTitleLabel();
		titleLabel.setAlignment(Align.center);

		boolean tabbed = dialog instanceof TabbedDialog;
		// Tabbed dialogs and dialogs with a non-empty title get a 110 px top pad to leave room for
		// the header. A dialog with an empty title uses a uniform 26 px pad.
		if(tabbed || titleLabel.getText().length > 0)
		{
			dialog.pad(110, 26, 26, 26);
			dialog.getTitleTable().padTop(26);
		}
		else
			dialog.pad(26, 26, 26, 26);

		if(closeButton)
			dialog.addCloseButton();

		Table tab = dialog.getContentTable();
		Table btn = dialog.getButtonsTable();

		// RemoteDataDialog gets tighter 16 px insets instead of 32. In both cases the content has
		// no bottom pad, so the gap above the buttons comes from the buttons table's 8 px top pad.
		if(dialog instanceof RemoteDataDialog)
		{
			tab.pad(16f).padBottom(0f).defaults().space(16f);
			btn.pad(0f, 16f, 16f, 16f);
		}
		else
		{
			tab.pad(32f).padBottom(0f).defaults().space(16f);
			btn.pad(0f, 32f, 32f, 32f);
		}

		// Tabbed dialogs get a fixed 16 px top pad on the content, which replaces the 32 or 16 px
		// set just above.
		if(tabbed)
			tab.padTop(16f);

		btn.defaults().padTop(8f).space(16f);
	}


	public static Image createAvatarImage(int avatarId)
	{
		return new Image(createAvatarDrawable(avatarId));
	}


	public static Drawable createAvatarDrawable(int avatarId)
	{
		// Default avatar uses the "player_bg" frame, no background and a 5 px inset.
		return createAvatarDrawable(avatarId, "player_bg", null, 5);
	}


	public static Drawable createAvatarDrawable(int avatarId, String frame, Drawable bg, int inset)
	{
		return GU.createAvatarDrawable(avatarId, GU.getDrawable(frame), bg, inset);
	}


	public static VisButton createAvatarButton(long userId, int avatarId)
	{
		VisButton btn = new VisButton();
		// Clicking any avatar opens that user's profile through ShowProfileCallback.
		GU.addClickCallback(btn, new ShowProfileCallback(userId, null));

		Image image = createAvatarImage(avatarId);
		// The current player's avatar is named "cplayerAvatar" so other code can find it by name
		// and update it when the avatar changes.
		if(userId == GU.getCPlayer().getId())
			image.setName("cplayerAvatar");
		btn.add(image);

		return btn;
	}


	public static void changeAvatarImageButton(VisImageButton ibtn, int avatarId)
	{
		// Swaps the up image on the button's existing style object instead of building a new
		// button.
		ibtn.getStyle().imageUp = createAvatarDrawable(avatarId);
	}


	public static void changeAvatarImage(Image image, int avatarId)
	{
		image.setDrawable(createAvatarDrawable(avatarId));
	}


	/**
	 * Screen currently shown, or null when none is shown. Each showLoadingScreen call replaces it.
	 */
	public static LoadingScreen loadingScreen;

	public static void showLoadingScreen()
	{
		loadingScreen = new LoadingScreen();
		// Centred on the client area using GU's half-width and half-height.
		loadingScreen.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		GU.getStage().addActor(loadingScreen);
	}


	public static void updateLoadingProgress(float progress)
	{
		if(loadingScreen != null)
			loadingScreen.updateLoadingProgress(progress);
	}


	public static void hideLoadingScreen(final Runnable callback)
	{
		// The field is cleared before the fade starts. Progress updates during the 0.5 s fade are
		// then ignored, and a new screen shown meanwhile is not touched by this hide.
		final LoadingScreen screen = loadingScreen;
		loadingScreen = null;

		// Fades alpha to 0 over 0.5 s, then removes and disposes the screen and runs the callback.
		// With no screen shown, the callback runs right away on the calling thread.
		if (screen != null)
			screen.addAction(Actions.sequence(Actions.alpha(0f, 0.5f), Actions.run(new Runnable()
			{
				@Override
				public void run()
				{
					screen.remove();
					screen.dispose();

					if (callback != null)
						callback.run();
				}
			})));
		else if (callback != null)
			callback.run();
	}


	public static Button createPlayerRowButton(PlayerData data, Callback callback)
	{
		VisButton button = new VisButton();
		// 16 px padding around the row and 16 px between the avatar and the data column.
		button.pad(16f).defaults().space(16f);

		return applyPlayerRowButton(button, data, callback);
	}


	public static Button applyPlayerRowButton(VisButton button, PlayerData data, Callback callback)
	{
		boolean online = data.isOnline();
		VisTable dataTable = new VisTable();
		dataTable.defaults().space(8f);

		String fullName = data.getFullName();
		// Names longer than 16 characters keep their first 14 plus "...". For example, a
		// 20-character name is shown as 17 characters.
		if(fullName.length() > 16)
			fullName = fullName.substring(0, 14) + "...";
		// Online players' names are drawn in yellow (0xf5ce29ff), others in white. colspan(3) lets
		// the name span the balance and score cells below it.
		UI.addIconLabel(dataTable, data.isMale() ? "ic_male" : "ic_female", fullName, online ? 0xf5ce29ff : 0xffffffff)
			.fillX().left().colspan(3);
		dataTable.row();

		// With a level present, only one balance is shown, chosen by the current player's
		// currency: 0 shows chips, anything else shows stars. The score follows it. Without a
		// level, each balance that is non-null is shown and no score appears.
		if(data.getLevel() != null)
		{
			if(GU.getCPlayer().getCurrency() == 0)
			{
				if(data.getChipBalance() != null)
					UI.addIconLabel(dataTable, "ic_coin", StringUtil.formatMoney(data.getChipBalance().longValue()), 0xffffffff).width(80f);
			}
			else if(data.getStarBalance() != null)
				UI.addIconLabel(dataTable, "ic_star", StringUtil.formatMoney(data.getStarBalance().longValue()), 0xffffffff).width(80f);

			UI.addIconLabel(dataTable, "ic_sword", String.valueOf(data.getScore()), 0xffffffff).growX();
		}
		else
		{
			if (data.getChipBalance() != null)
				UI.addIconLabel(dataTable, "ic_coin", StringUtil.formatMoney(data.getChipBalance().longValue()), 0xffffffff).width(80f);

			if (data.getStarBalance() != null)
				UI.addIconLabel(dataTable, "ic_star", StringUtil.formatMoney(data.getStarBalance().longValue()), 0xffffffff).growX();
		}

		// Avatar is fixed at 103 px square. The data column takes the remaining width.
		button.add(createAvatarImage(data.getAvatarId())).size(103f);
		button.add(dataTable).growX();

		if(callback != null)
			GU.addClickCallback(button, callback);

		return button;
	}


	public static VisLabel addButtonTip(Button button, String name, String text)
	{
		VisLabel tip = new VisLabel(text, "button_tip");
		tip.setAlignment(Align.center);
		tip.setName(name);
		tip.setSize(36f, 36f);
		// The 36 px tip is centred 8 px inside the top-right corner. It uses the button's size at
		// call time, so the button must already be laid out or sized.
		tip.setPosition(button.getWidth() - POPUP_H_PADDING, button.getHeight() - POPUP_H_PADDING, Align.center);
		button.addActor(tip);

		return tip;
	}


	public static VisCheckBox createCheckBox(String text, Callback callback)
	{
		VisCheckBox checkBox = new VisCheckBox(text);
		// Gap between box and text. pack then computes the preferred size, so the check box can be
		// placed without a layout pass.
		checkBox.getLabelCell().padLeft(POPUP_H_PADDING);
		GU.addClickCallback(checkBox, callback);
		checkBox.pack();
		return checkBox;
	}


	public static VisTextButton createTextButton(String text, String style, Callback callback)
	{
		VisTextButton button = new VisTextButton(text, style);
		GU.addClickCallback(button, callback);
		return button;
	}


	public static VisTextButton createTextButton(String text, VisTextButton.VisTextButtonStyle style, Callback callback)
	{
		VisTextButton button = new VisTextButton(text, style);
		GU.addClickCallback(button, callback);
		return button;
	}


	public static VisImageTextButton createImageTextButton(String imageName, String text, Callback callback)
	{
		VisImageTextButton button = new VisImageTextButton(text, GU.getDrawable(imageName));
		button.getLabelCell().padLeft(POPUP_H_PADDING);
		GU.addClickCallback(button, callback);
		return button;
	}


	public static VisImageTextButton createImageTextButton(String imageName, String text, String style, Callback callback)
	{
		VisImageTextButton button = new VisImageTextButton(text, style, GU.getDrawable(imageName));
		button.getLabelCell().padLeft(POPUP_H_PADDING);
		GU.addClickCallback(button, callback);
		return button;
	}


	public static VisImageButton createCircleFrameButton(String frame, Callback callback)
	{
		return createCircleFrameButton(GU.getDrawable(frame), callback);
	}


	public static VisImageButton createCircleFrameButton(Drawable frame, Callback callback)
	{
		// The given frame is drawn on top of the shared yellow circle background.
		return createImageButton(frame, GU.getDrawable("btn_circle_frame_yellow"), callback);
	}


	public static VisImageButton createCirclePurpleButton(String imageName, Callback callback)
	{
		// -1 means no tint is applied.
		return createImageButton(VisUI.getSkin(), imageName, -1, "btn_circle_purple", callback);
	}


	public static VisImageButton createImageButton(Skin skin, String drawable, int color, Callback callback)
	{
		return createImageButton(skin.getDrawable(drawable), color, callback);
	}


	public static VisImageButton createImageButton(String style, int color, Callback callback)
	{
		return createImageButton(VisUI.getSkin(), style, color, callback);
	}


	public static VisImageButton createImageButton(String style, Callback callback)
	{
		return createImageButton(VisUI.getSkin(), style, -1, callback);
	}


	public static VisImageButton createImageButton(Drawable drawable)
	{
		VisImageButton button = new VisImageButton(drawable);
		// A null drawable is accepted; the button then keeps its default size.
		if(drawable != null)
			button.setSize(drawable.getMinWidth(), drawable.getMinHeight());
		return button;
	}


	public static VisImageButton createImageButton(Drawable imageUp, Callback callback)
	{
		VisImageButton button = createImageButton(imageUp);
		GU.addClickCallback(button, callback);
		return button;
	}


	public static VisImageButton createImageButton(Drawable imageUp, Drawable up, Callback callback)
	{
		return createImageButton(imageUp, -1, up, callback);
	}


	public static VisImageButton createImageButton(Drawable image, int color, Drawable up, Callback callback)
	{
		// A colour of -1 means the image is used as is; any other value is passed to GU.tint. The
		// button takes the background's minimum size, so up must not be null.
		VisImageButton button = new VisImageButton(color != -1 ? GU.tint(image, color) : image);
		button.getStyle().up = up;
		button.setSize(up.getMinWidth(), up.getMinHeight());
		GU.addClickCallback(button, callback);
		return button;
	}


	public static VisImageButton createImageButton(Drawable imageUp, int color, Callback callback)
	{
		// Here the button is sized from the image itself, so imageUp must not be null.
		if(color != -1)
			imageUp = GU.tint(imageUp, color);

		VisImageButton button = new VisImageButton(imageUp);
		button.setSize(imageUp.getMinWidth(), imageUp.getMinHeight());
		GU.addClickCallback(button, callback);

		return button;
	}


	public static VisImageButton createImageButton(Skin skin, String icon, int color, String background, Callback callback)
	{
		return createImageButton(skin.getDrawable(icon), color, skin.getDrawable(background), callback);
	}


	public static VisImageButton createImageButton(String imageStyle, int color, String bgStyle, Callback callback)
	{
		return createImageButton(VisUI.getSkin(), imageStyle, color, bgStyle, callback);
	}


	public static VisImageButton createImageButton(String imageStyle, String bgStyle, Callback callback)
	{
		return createImageButton(VisUI.getSkin(), imageStyle, -1, bgStyle, callback);
	}


	public static SelectBox<SelectBoxItem> createSelectBox(Array<SelectBoxItem> items, Object value)
	{
		SelectBox<SelectBoxItem> selectBox = new VisSelectBox<SelectBoxItem>();

		// setItems runs first because setSelectedIndex picks from the current items.
		selectBox.setItems(items);

		// Selects the first item whose value equals the given object. A null value, or one with no
		// match, keeps the selection that setItems left.
		if(value != null)
		{
			for(int i = 0; i < items.size; i++)
				if(value.equals(items.get(i).getValue()))
				{
					selectBox.setSelectedIndex(i);
					break;
				}
		}

		return selectBox;
	}


	public static VisTextButton createSwitch(final String caption1, final String caption2, Callback callback)
	{
		// The "setting_switch" drawable must be a TextureRegionDrawable, or the cast fails.
		TextureRegion region = ((TextureRegionDrawable)GU.getDrawable("setting_switch")).getRegion();

		// The splits are 116 px left and 28 px right with no vertical split, so only the middle
		// stretches horizontally. The checked state draws the same region mirrored through
		// HFlipNinePatch.
		NinePatchDrawable up = new NinePatchDrawable(new NinePatch(region, 116, 28, 0, 0));
		NinePatchDrawable checked = new NinePatchDrawable(new HFlipNinePatch(region, 116, 28, 0, 0));
		// Left and right widths act as text insets and are swapped between the states, so the
		// label sits on the side away from the knob.
		up.setLeftWidth(120f);
		up.setRightWidth(20f);
		checked.setLeftWidth(20f);
		checked.setRightWidth(120f);

		VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
		style.up = up;
		style.checked = checked;
		style.font = GU.getFont("large");
		// Unchecked text is red; checked text is green.
		style.fontColor = new Color(0xcd2421ff);
		style.checkedFontColor = new Color(0x93fe3cff);

		final VisTextButton button = createTextButton(caption1, style, callback);

		// Fires on each toggle and keeps the caption and its alignment in step with the checked
		// state: caption2 left-aligned when checked, caption1 right-aligned otherwise.
		button.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				button.setText(button.isChecked() ? caption2 : caption1);
				button.getLabel().setAlignment(button.isChecked() ? Align.left : Align.right);
			}
		});

		return button;
	}


	public static Cell addIconLabel(Table rt, String image, String text, int color)
	{
		return addIconLabel(rt, image, text, "medium", color);
	}


	public static Cell addIconLabel(Table rt, String image, String text, String labelStyle, int color)
	{
		// Any failure while looking up or adding the icon is ignored, so the row still gets its
		// text when the image name is unknown.
		try
		{
			Drawable frame = GU.getDrawable(image);
			rt.add(new Image(frame)).size(frame.getMinWidth(), frame.getMinHeight());
		}
		catch(Exception ex){}

		// Returns the label cell, so callers' width or growX calls size the text and not the icon.
		return rt.add(new VisLabel(text, labelStyle, new Color(color)));
	}


	public static Cell addIconLabel(Table rt, String image, int imageColor, String text, int textColor)
	{
		// Both colours are RGBA ints written into the actors' colours, which tint the icon and the
		// small label.
		Image icon = new VisImage(image);
		icon.getColor().set(imageColor);

		VisLabel label = new VisLabel(text, "small");
		label.getColor().set(textColor);

		rt.add(icon).size(24f).padRight(4f);
		return rt.add(label);
	}


	public static <T extends Actor> Cell<T> addInputControl(Table rt, String name, T actor)
	{
		// Same as the straight variant, but the control is at least 400 px wide and grows into the
		// spare width.
		return addInputControlStraight(rt, name, actor).minWidth(400f).growX();
	}


	public static <T extends Actor> Cell<T> addInputControlStraight(Table rt, String name, T actor)
	{
		// The caption is looked up with GU.getString using the given name as key and is
		// right-aligned against the control.
		rt.add(new VisLabel(GU.getString(name), "input")).align(Align.right);
		return rt.add(actor);
	}


	public static void applySelectBox(VisSelectBox<SelectBoxItem> selectBox, DicNode spinnerList)
	{
		Array<SelectBoxItem> items = new Array<SelectBoxItem>();

		// A non-empty node value becomes a leading item with an empty second argument. It is
		// followed by one item per child, built from the child's value and node name.
		String value = spinnerList.getValue();
		if(value != null && !value.isEmpty())
			items.addAll(new SelectBoxItem(value, ""));

		for(DicNode dn : spinnerList.getChildList())
			items.addAll(new SelectBoxItem(dn.getValue(), dn.getNodeName()));

		// Replaces any items already in the box.
		selectBox.setItems(items);
	}


	public static void addPhoneVerificationRequiredMessage(Table tab)
	{
		// The message takes a row of its own, and the 65 px verify button sits 16 px below it.
		tab.add(new VisLabel(GU.getString("VERIFICATION_REQUIRED"))).row();
		tab.add(UI.createTextButton(GU.getString("VERIFY"), "btn_cyan", new VerifyCallback()))
			.height(CONTROL_HEIGHT).padTop(16f);
	}
	
	
	public static Drawable getEffectDrawable(String name)
	{
		// Reads the effect atlas from the App instance, so GU.getApp() must return an App.
		return getDrawable(((App)GU.getApp()).effectAtlas, name);
	}
	
	
	public static Drawable getDrawable(TextureAtlas atlas, String name)
	{
		TextureAtlas.AtlasRegion region = atlas.findRegion(name);
		// An unknown region name gives null instead of throwing, so callers must check the result.
		if(region == null)
			return null;

		// Splits and pads come from the atlas entry's "split" and "pad" values. Each value is read
		// as left, right, top, bottom, matching the NinePatch constructor and setPadding.
		int[] splits = region.findValue("split"), pads = region.findValue("pad");
		// Regions with split data become stretchable nine-patches. All others are drawn as a plain
		// region.
		if(splits != null)
		{
			NinePatch ninePatch = new NinePatch(region, splits[0], splits[1], splits[2], splits[3]);
			if(pads != null)
				ninePatch.setPadding(pads[0], pads[1], pads[2], pads[3]);
			return new NinePatchDrawable(ninePatch);
		}
		else
			return new TextureRegionDrawable(region);
	}
}
