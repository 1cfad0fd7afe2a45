package com.tellelor.game.callback;

import com.tellelor.game.GU;

/**
 * Tells the player the star level reached: <%p0> is its name, <%p1> its number.
 */
public class UpdateStarLevelCallback implements Callback {
	private final int newLevel;
	private final String levelName;

	public UpdateStarLevelCallback(int oldLevel, int newLevel, String levelName) {
		this.newLevel = newLevel;
		this.levelName = levelName;
	}

	@Override
	public void call() throws Exception {
		GU.alert(GU.getString("UPDATE_STAR_LEVEL", levelName, String.valueOf(newLevel)), 0);
	}
}
