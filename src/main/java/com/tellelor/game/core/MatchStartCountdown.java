package com.tellelor.game.core;

import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Counts down to the match start (startAt, local epoch ms) in large digits, then shows startNow.
 */
public class MatchStartCountdown extends DigitalCountdown {
	private final String startNow;

	public MatchStartCountdown(long startAt, String startNow) {
		super(startAt - System.currentTimeMillis(), null, new VisLabel("", "xx-large"));
		this.startNow = startNow;
		label.setAlignment(Align.center);
	}

	@Override
	protected void setRemainSeconds(long remainSeconds) {
		if (remainSeconds > 0) {
			super.setRemainSeconds(remainSeconds);
		} else {
			label.setText(startNow);
		}
	}
}
