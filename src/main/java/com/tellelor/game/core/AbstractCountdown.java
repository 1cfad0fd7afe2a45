package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A countdown of `duration` ms that starts when it is built. It runs on wall-clock time, so it keeps
 * counting while off the stage; update is called on every act with the time passed.
 */
public abstract class AbstractCountdown extends Group {
	protected long duration;
	private long startTime, pausedAt = -1;

	public AbstractCountdown(long time) {
		duration = time;
		startTime = System.currentTimeMillis();
	}

	public long getPassed() {
		return (pausedAt >= 0 ? pausedAt : System.currentTimeMillis()) - startTime;
	}

	public void restart(long time) {
		duration = time;
		startTime = System.currentTimeMillis();
		pausedAt = -1;
		update(0);
	}

	/**
	 * Freezes the time passed until the next restart.
	 */
	public void pause() {
		if (pausedAt < 0) pausedAt = System.currentTimeMillis();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		update(getPassed());
	}

	protected void update(long elapsed) {
	}
}
