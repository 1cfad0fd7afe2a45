package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.ui.Player;

/**
 * A seat at a table. Its origin is the seat centre and the player view is centred on it.
 */
public class TableSlotBase extends Group {
	private final byte id;
	private Player player;

	public TableSlotBase(byte id) {
		this.id = id;
	}

	public byte getId() {
		return id;
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * Seats ply (null empties the seat) and returns the player seated before.
	 */
	public Player setPlayer(Player ply) throws Exception {
		Player old = player;
		if (old != null) old.remove();
		player = ply;
		if (ply != null) {
			ply.setPosition(0, 0, Align.center);
			addActor(ply);
		}
		return old;
	}

	public void setPosition(float x, float y, boolean animate) {
		clearActions();
		if (animate) {
			addAction(Actions.moveTo(x, y, 0.3f));
		} else {
			setPosition(x, y);
		}
	}
}
