/*
 * Shows a round picker of six throwable items that scales in and out, and passes the chosen item's
 * id to the callback. show() keeps a single instance: it registers itself and hides whichever one
 * was registered before. Clicking an item hides the picker before invoking the callback;
 * inactivate() also just hides it.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;

public class ThrowItemDialog extends NakedDialog {
	private final ArgCallback<Byte> callback;

	public ThrowItemDialog(ArgCallback<Byte> callback) {
		this.callback = callback;
	}

	@Override
	public void hide() {
		addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.25f), Actions.removeActor()));
	}

	@Override
	public void inactivate() {
		hide();
	}

	@Override
	public void show(Stage stage) throws Exception {
		// The previous instance is read before this one is registered, so only the older dialog
		// gets hidden.
		ThrowItemDialog dialog = getInstance(ThrowItemDialog.class);
		setInstance(ThrowItemDialog.class, this);
		if (dialog != null) dialog.hide();
		setScale(0f);
		addAction(Actions.scaleTo(1f, 1f, 0.25f));
		super.show(stage);
	}

	@Override
	protected void layoutUI(boolean initial) throws Exception {
		final byte[] items = new byte[] { 1, 2, 3, 4, 5, 6 };
		App app = (App) GU.getApp();
		TextureAtlas atlas = app.effectAtlas;
		Skin skin = new Skin(atlas);
		Image bgImage = new Image(skin.getDrawable("throw_item_bg"));
		// The background is centred on the dialog's origin, so items are placed by offsets from
		// that centre.
		bgImage.setPosition(0, 0, Align.center);
		addActor(bgImage);
		float rotation = 0f;
		float rotationStep = 360f / items.length;
		// Items sit on a circle 0.38 times the background height, 60 degrees apart. Using sin for
		// x and cos for y starts the first item straight above the centre and moves clockwise: at
		// 90 degrees the position is (radius, 0).
		float radius = bgImage.getHeight() * 0.38f;
		for (int i = 0; i < items.length; i++) {
			final byte itemId = items[i];
			Drawable itemDrawable = skin.getDrawable("throw_item_" + StringUtil.format(itemId, "00"));
			VisImageButton item = UI.createImageButton(itemDrawable, new Callback() {
				public void call() throws Exception {
					hide();
					callback.call(itemId);
				}
			});

			// The longer side is scaled to 64 and the aspect ratio is kept: a 32x48 drawable
			// becomes about 42.7x64.
			if (itemDrawable.getMinHeight() > itemDrawable.getMinWidth()) {
				item.setSize(64f * itemDrawable.getMinWidth() / itemDrawable.getMinHeight(), 64f);
			} else {
				item.setSize(64f, 64f * itemDrawable.getMinHeight() / itemDrawable.getMinWidth());
			}

			item.setPosition(MathUtils.sinDeg(rotation) * radius, MathUtils.cosDeg(rotation) * radius, Align.center);
			addActor(item);
			rotation += rotationStep;
		}
	}

	@Override
	public Image createStageBg() {
		return null;
	}
}
