/*
 * Each overriding setter stores the value through CPlayer first, then walks the whole actor tree
 * from the stage root and applies its change to every actor with the matching name.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.util.StringUtil;

import java.util.function.Consumer;

/**
 * The signed-in player; a change also updates the actors on the stage named after the field
 * (cplayerFullName, cplayerAvatar, cplayerChipBalance, cplayerMailUnreadCount).
 */
public class CPlayerImpl extends CPlayer {
	@Override
	public void setFullName(String fullName) {
		super.setFullName(fullName);
		update("cplayerFullName", a -> ((Label) a).setText(fullName));
	}

	@Override
	public void setAvatarId(short avatarId) {
		super.setAvatarId(avatarId);
		// Image and VisImageButton actors get the new avatar through UI; an actor of any other
		// type with that name is left unchanged.
		update("cplayerAvatar", a -> {
			if (a instanceof Image) UI.changeAvatarImage((Image) a, avatarId);
			else if (a instanceof VisImageButton) UI.changeAvatarImageButton((VisImageButton) a, avatarId);
		});
	}

	@Override
	public void setChipBalance(long chipBalance) {
		super.setChipBalance(chipBalance);
		update("cplayerChipBalance", a -> ((TextButton) a).setText(StringUtil.formatMoney(chipBalance)));
	}

	@Override
	public void setMailUnreadCount(int count) {
		super.setMailUnreadCount(count);
		update("cplayerMailUnreadCount", a -> {
			((Label) a).setText(String.valueOf(count));
			// The badge is hidden when the count is 0 or less.
			a.setVisible(count > 0);
		});
	}

	/**
	 * Without an app or stage nothing is walked, so setters called before the UI exists only store
	 * the value.
	 */
	private static void update(String name, Consumer<Actor> change) {
		if (GU.getApp() != null && GU.getStage() != null) update(GU.getStage().getRoot(), name, change);
	}

	private static void update(Actor actor, String name, Consumer<Actor> change) {
		// Depth first from the root; a match is changed and its children are still searched, so
		// every actor with the name is updated.
		if (name.equals(actor.getName())) change.accept(actor);
		if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) update(child, name, change);
	}
}
