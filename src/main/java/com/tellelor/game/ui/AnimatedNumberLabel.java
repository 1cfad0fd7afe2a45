/*
 * Shows a money value that counts linearly from the shown number to a new target over actDuration
 * milliseconds. setValue restarts the count from wherever the text currently is, and act, run each
 * frame by scene2d, advances the time, interpolates and redraws. The count state and the
 * formatting and duration settings live in an AnimatedNumber that callers can reach through
 * getAnimatedNumber.
 */
package com.tellelor.game.ui;

import com.kotcrab.vis.ui.widget.VisLabel;
import com.tellelor.util.StringUtil;

/**
 * A label that counts from its shown number to a new value instead of jumping to it.
 */
public class AnimatedNumberLabel extends VisLabel {
    private final AnimatedNumber number;

    public AnimatedNumberLabel(long value, String styleName) {
        super("", styleName);
        number = new AnimatedNumber(value);
        setText(formatValue(value));
    }

    public AnimatedNumberLabel(long value, LabelStyle style) {
        super("", style);
        number = new AnimatedNumber(value);
        setText(formatValue(value));
    }

    public AnimatedNumber getAnimatedNumber() {
        return number;
    }

    /** The target value, which the text reaches when the count ends. */
    public long getValue() {
        return number.target;
    }

    public void setValue(long value) {
        // Starting from shown lets a new target mid-count carry on from the visible number without
        // a jump.
        number.from = number.shown;
        number.target = value;
        number.time = 0;
    }

    public void finishAnimation() {
        // Jumps straight to the target so the next act finds nothing to count.
        number.from = number.shown = number.target;
        setText(formatValue(number.shown));
    }

    public String formatValue(long value) {
        return number.formatLongMoney ? StringUtil.formatLongMoney(value) : StringUtil.formatMoney(value);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (number.shown != number.target) {
            number.time += delta * 1000;
            // For example from 100 to 200 after 250 of 1000 ms gives 100 + round(100 * 0.25) =
            // 125; once time reaches actDuration it snaps to the target exactly.
            number.shown = number.time >= number.actDuration ? number.target
                    : number.from + Math.round((number.target - number.from) * (double) (number.time / number.actDuration));
        } else if (!number.dirty) return;
        // The text is rebuilt while counting, or once after a format change when not counting.
        number.dirty = false;
        setText(formatValue(number.shown));
    }

    /** Count state and settings. */
    public static class AnimatedNumber {
        private long from, shown, target;
        private float time;
        private long actDuration = 1000;
        private boolean formatLongMoney, dirty;

        AnimatedNumber(long value) {
            from = shown = target = value;
        }

        public void setFormatLongMoney(boolean formatLongMoney) {
            this.formatLongMoney = formatLongMoney;
            // Setting dirty makes the next act redraw in the new format even when the number is
            // not counting.
            dirty = true;
        }

        /** Length of a count in milliseconds. */
        public void setActDuration(long actDuration) {
            // act reads it every frame, so a change also affects a count already running.
            this.actDuration = actDuration;
        }
    }
}
