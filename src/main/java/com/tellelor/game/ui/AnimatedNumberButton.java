package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * A text button whose label is an AnimatedNumberLabel, e.g. a balance that counts to new values.
 */
public class AnimatedNumberButton extends VisTextButton {
    public AnimatedNumberButton(long value, VisTextButtonStyle style) {
        super(String.valueOf(value), style);
    }

    /** TextButton's constructor builds the label from the text it was given, here the value. */
    @Override
    protected Label newLabel(String text, Label.LabelStyle style) {
        return new AnimatedNumberLabel(Long.parseLong(text), style);
    }

    @Override
    public AnimatedNumberLabel getLabel() {
        return (AnimatedNumberLabel) super.getLabel();
    }

    public void setValue(long value) {
        getLabel().setValue(value);
    }
}
