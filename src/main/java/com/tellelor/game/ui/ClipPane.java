package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;

/**
 * Holds one left-aligned actor and cuts off what does not fit, so a long name cannot widen its
 * table.
 */
public class ClipPane extends Container<Actor> {
    public ClipPane(Actor child) {
        super(child);
        setClip(true);
        minWidth(0).left();
    }
}
