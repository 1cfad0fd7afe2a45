/*
 * Bet-size picker for poker: a vertical slider from min to max in steps of smallBlind, up/down
 * buttons that repeat while held, and a confirm button that shows the formatted amount and passes
 * the slider value to the callback. Every slider change goes through the overridden setValue,
 * which refreshes the amount label. show() puts a full-screen background image and then this table
 * on the stage and anchors them via resize(); hide() removes both.
 */
package com.tellelor.game.core.playingcard.poker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.AppResizeAware;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class PokerBetDialog extends Table implements AppResizeAware {
    /**
     * Separate actor kept beside the table: show() adds it to the stage and resize() stretches it
     * over the whole client area.
     */
    private Image bg = new VisImage(GU.getDrawable("bg_right"));
    private Label confirmBetLabel;
    private VisSlider betSlider;

    /**
     * actBet is the starting value and smallBlind becomes the slider step size.
     */
    public PokerBetDialog(long actBet, long min, long max, int smallBlind, final ArgCallback<Long> callback){
        VisImageButton btnUp = new VisImageButton(GU.getDrawable("ic_up"));
        VisImageButton btnDown = new VisImageButton(GU.getDrawable("ic_down"));
        applyRepeatButton(btnUp, new Runnable() {
            @Override
            public void run() {
                increase();
            }
        });
        applyRepeatButton(btnDown, new Runnable() {
            @Override
            public void run() {
                decrease();
            }
        });

        VisTextButton confirmButton = UI.createTextButton(GU.getString("OK"), "btn_positive",
                new Callback() {
                    @Override
                    public void call() throws Exception {
                        // The float slider value is cast to long, dropping any fraction; a null
                        // callback makes OK do nothing.
                        if (callback != null) callback.call((long) betSlider.getValue());
                    }
                });
        // Created before the slider because the slider's setValue override calls update(), which
        // writes to this label.
        confirmBetLabel = new VisLabel("", "b-medium", new Color(0x191919ff));
        confirmBetLabel.setAlignment(Align.center);
        // Adds a second row inside the confirm button so the amount appears under the OK text.
        confirmButton.row();
        confirmButton.add(confirmBetLabel).grow();

        // Overriding setValue means drags, button steps and the initial actBet all update the
        // label.
        betSlider = new VisSlider(min, max, smallBlind, true, "default-vertical") {
            @Override
            public boolean setValue(float value) {
                boolean res = super.setValue(value);
                PokerBetDialog.this.update();
                return res;
            }
        };
        // The inherited setValue clamps the value into min..max, so an out-of-range actBet starts
        // at the nearest end.
        betSlider.setValue(actBet);

        Table sliderContainer = new VisTable().background("slider-bg-vertical");
        sliderContainer.add(btnUp).padBottom(-145).row();
        sliderContainer.add(betSlider).pad(89, 0, 79, 0).height(betSlider.getStyle().knobBefore.getMinHeight()).row();
        sliderContainer.add(btnDown).padTop(-131).row();
        // Sizes the container to its background drawable's natural size.
        sliderContainer.setSize(sliderContainer.getBackground().getMinWidth(),
                sliderContainer.getBackground().getMinHeight());

        // Assigns the protected field declared at the bottom of the class; the button only hides
        // the dialog.
        closeButton = UI.createImageButton("close", new Callback() {
            @Override
            public void call() {
                hide();
            }
        });
        Drawable allIn = GU.getDrawable("poker_all_in");
        setTransform(true);
        defaults().space(16);
        add(closeButton).row();
        add(new VisImage(allIn)).size(allIn.getMinWidth(), allIn.getMinHeight()).row();
        add(sliderContainer).padTop(-48).padBottom(-48).row();
        add(confirmButton).width(200).row();
        pack();
    }

    /**
     * Runs action once on press, then re-schedules it with a shrinking delay of 0.3 - n*0.05
     * seconds: 0.3, 0.25, 0.2, 0.15, 0.1, 0.05, then the 0.002 floor from the seventh repeat on.
     */
    public void applyRepeatButton(final Button button, final Runnable action) {
        button.addListener(new InputListener() {
            private long touchTime;
            private int actionRepeatTime;
            private float repeatStep = 0.05f;

            private void fireAction(final long thisTouchTime) {
                action.run();
                float delay = 0.3f - actionRepeatTime * repeatStep;
                if (delay < 0.002f) delay = 0.002f;
                button.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Each repeat chain carries the press time it started with; touchUp zeroes
                        // touchTime and a new press replaces it, so an old chain stops at its next
                        // check.
                        if (thisTouchTime == touchTime) fireAction(thisTouchTime);
                    }
                })));
                // Capped at 300 so the counter cannot grow without bound during a long hold; the
                // delay has already hit its floor by then.
                if (actionRepeatTime < 300) actionRepeatTime++;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The press timestamp serves as an id for this press's repeat chain.
                touchTime = System.currentTimeMillis();
                actionRepeatTime = 0;
                fireAction(touchTime);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                touchTime = 0;
            }
        });
    }

    public void increase() {
        // One step up; the slider clamps at max, so holding the button at the top has no effect.
        betSlider.setValue(betSlider.getValue() + betSlider.getStepSize());
        update();
    }

    public void decrease() {
        betSlider.setValue(betSlider.getValue() - betSlider.getStepSize());
        update();
    }

    private void update() {
        confirmBetLabel.setText(StringUtil.formatMoney((long) betSlider.getValue()));
    }

    @Override
    public void resize(boolean orientationChanged) {
        // Anchors the dialog's bottom-right corner 32 units in from the right and bottom edges.
        setPosition(GU.clientWidth() - 32, 32, Align.bottomRight);
        bg.setSize(GU.clientWidth(), GU.clientHeight());
    }

    public void show() {
        // Recomputes the table size before positioning, since bottom-right alignment depends on
        // it.
        pack();
        // The background is added first so it is drawn beneath the dialog.
        GU.getStage().addActor(bg);
        GU.getStage().addActor(this);
        resize(true);
    }

    public void hide() {
        remove();
        bg.remove();
    }

    protected Button closeButton;
}
