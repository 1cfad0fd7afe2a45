/*
 * Draws a countdown as a background image, a foreground bar whose width shrinks with the time
 * left, and a centred label; update receives the elapsed time and resizes the bar from it.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.AbstractCountdown;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * A horizontal bar that empties over the duration, with a label on it. It removes itself when time
 * is up.
 */
public class BarCountdown extends AbstractCountdown {
	private final Image bg = new VisImage("bar_countdown_bg");
	private final Image bar = new VisImage("bar_countdown_fg");
	private final Label label = new VisLabel("", "small");

	/**
	 * Adding bg, then bar, then label sets their drawing order, so the label stays readable over
	 * the bar.
	 */
	public BarCountdown(long duration) {
		super(duration);
		label.setAlignment(Align.center);
		addActor(bg);
		addActor(bar);
		addActor(label);
	}

	public Image getBg() {
		return bg;
	}

	public Label getLabel() {
		return label;
	}

	@Override
	protected void sizeChanged() {
		bg.setSize(getWidth(), getHeight());
		label.setSize(getWidth(), getHeight());
	}

	@Override
	protected void update(long elapsed) {
		// For duration 2000 and elapsed 500, left is 0.75 and the bar is three quarters wide; a
		// duration of 0 or less gives 0 at once.
		float left = duration <= 0 ? 0 : Math.max(0, 1 - (float) elapsed / duration);
		bar.setSize(getWidth() * left, getHeight());
		if (left == 0) remove();
	}
}
