package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.kotcrab.vis.ui.VisUI;

/**
 * A plain Button that takes its style from the VisUI skin, as VisTextButton does.
 */
public class VisButton extends Button {
	public VisButton() {
		super(VisUI.getSkin());
	}

	public VisButton(String styleName) {
		super(VisUI.getSkin(), styleName);
	}

	public VisButton(ButtonStyle style) {
		super(style);
	}
}
