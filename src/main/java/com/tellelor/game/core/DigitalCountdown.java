package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * Shows the remaining whole seconds (rounded up) in a label, as seconds, mm:ss or hh:mm:ss. The
 * background and the label are centred on the group's origin. It stays at zero when time is up.
 */
public class DigitalCountdown extends AbstractCountdown {
	protected Label label;
	private boolean showMinute, showHour;
	private long remainSeconds = -1;

	public DigitalCountdown(long time, Image bg, Label label) {
		super(time);
		this.label = label;
		if (bg != null) {
			bg.setPosition(0, 0, Align.center);
			addActor(bg);
		}
		label.setPosition(0, 0, Align.center);
		addActor(label);
	}

	public void setShowMinute(boolean showMinute) {
		this.showMinute = showMinute;
	}

	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
	}

	public Label getLabel() {
		return label;
	}

	public long getRemainSeconds() {
		return Math.max(0, (duration - getPassed() + 999) / 1000);
	}

	@Override
	protected void update(long elapsed) {
		long remain = Math.max(0, (duration - elapsed + 999) / 1000);
		if (remain != remainSeconds) {
			remainSeconds = remain;
			setRemainSeconds(remain);
		}
	}

	/**
	 * Called whenever the shown value changes.
	 */
	protected void setRemainSeconds(long remainSeconds) {
		label.setText(format(remainSeconds, showMinute, showHour));
	}

	static String format(long seconds, boolean showMinute, boolean showHour) {
		if (showHour) {
			return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		if (showMinute) {
			return String.format("%02d:%02d", seconds / 60, seconds % 60);
		}
		return String.valueOf(seconds);
	}
}
