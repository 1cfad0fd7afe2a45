/*
 * Dialog for choosing a buy-in between a minimum and a maximum, using a slider that moves in steps
 * of the bet. It also has plus and minus buttons that repeat faster while held, and an auto buy-in
 * check box. The constructor builds the widgets and restores the last choice from the "buyin"
 * preferences, and createUI lays them out and adds the buttons. OK writes the slider value and
 * check box back to those preferences and then passes them to the callback as a Result.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class BuyInDialog extends AppDialog {

    /**
     * Receives the chosen amount and auto flag on OK; may be null.
     */
    private final ArgCallback<Result> callback;

    private VisTextButton rechargeButton;

    private Label minLabel;
    private Label maxLabel;

    private Label amountLabel;
    private Button plusButton;
    private Button minusButton;
    private VisSlider amountSlider;
    private VisCheckBox autoCheckBox;

    /**
     * bet is the slider's step size; bCurrency picks the balance button style and its name, with 0
     * giving the chip balance name and any other value the star one.
     */
    public BuyInDialog(byte bCurrency, long balance, final long minBuyIn, final long maxBuyIn, int bet, final ArgCallback<Result> callback) {
        super(GU.getString("BUY_IN").toUpperCase(), true);

        this.callback = callback;

        rechargeButton = UI.createTextButton(StringUtil.formatLongMoney(balance), "btn_balance_" + bCurrency, new ShowRechargeCallback(null));
        rechargeButton.setName(bCurrency == 0 ? "cplayerChipBalance" : "cplayerStarBalance");

        // The $amount$ placeholder in each localized text is replaced with the formatted limit.
        minLabel = new VisLabel(StringUtil.replaceAll(GU.getString("BUY_IN.MIN_AMT"), "$amount$", StringUtil.formatLongMoney(minBuyIn)), "m-medium");
        minLabel.setAlignment(Align.left);

        maxLabel = new VisLabel(StringUtil.replaceAll(GU.getString("BUY_IN.MAX_AMT"), "$amount$", StringUtil.formatLongMoney(maxBuyIn)), "m-medium");
        maxLabel.setAlignment(Align.right);

        // Left empty here; update fills it with the slider value.
        amountLabel = new VisLabel("", "large");
        amountLabel.setColor(new Color(0xFFCC00FF));
        amountLabel.setAlignment(Align.center);
        amountLabel.setSize(0, 0);

        plusButton = new VisTextButton("+", "btn_square_brown");
        minusButton = new VisTextButton("-", "btn_square_brown");

        applyRepeatButton(plusButton, new Runnable() {
            @Override
            public void run() {
                increase();
            }
        });

        applyRepeatButton(minusButton, new Runnable() {
            @Override
            public void run() {
                decrease();
            }
        });

        // VisSlider takes min, max and step, so with min 1000, max 10000 and bet 500 the knob
        // moves in 500s.
        amountSlider = new VisSlider(minBuyIn, maxBuyIn, bet, false);
        // touchDown returns true so this listener also gets the drag and release of the same
        // touch, keeping the text in step with the knob.
        amountSlider.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                update();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                update();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                update();
            }
        });

        autoCheckBox = new VisCheckBox(GU.getString("BUY_IN.AUTO_BUY_IN"));
        autoCheckBox.getLabelCell().padLeft(8);

        // Auto defaults to on. The slider's setValue rounds to a multiple of the step and clamps
        // to the range, so the default 0 or any saved amount outside the range starts at a limit.
        Preferences p = Gdx.app.getPreferences("buyin");
        autoCheckBox.setChecked(p.getBoolean("auto", true));
        amountSlider.setValue(p.getLong("amount", 0));
    }

    @Override
    protected void createUI(Table content) {
        VisTable amountPromptPanel = new VisTable();
        // Top row: min, amount, max; second row: minus, slider, plus, so each button sits under a
        // limit label.
        amountPromptPanel.add(minLabel).width(0).left().pad(16).padBottom(0);
        amountPromptPanel.add(amountLabel);
        amountPromptPanel.add(maxLabel).width(0).right().pad(16).padBottom(0).row();
        amountPromptPanel.add(minusButton).pad(8);
        amountPromptPanel.add(amountSlider).width(520);
        amountPromptPanel.add(plusButton).pad(8);

        content.add(rechargeButton).width(300).row();
        content.add(amountPromptPanel).row();
        content.add(autoCheckBox).padBottom(16);

        // Preferences are saved before the callback runs, so the choice is kept even if the
        // callback throws.
        addButton("OK", 1, new Callback() {
            @Override
            public void call() throws Exception {
                Preferences p = Gdx.app.getPreferences("buyin");
                p.putBoolean("auto", autoCheckBox.isChecked());
                // The slider value is a float and is cast to long here and for the Result.
                p.putLong("amount", (long) amountSlider.getValue());
                p.flush();

                if (callback != null) {
                    callback.call(new Result((long) amountSlider.getValue(), autoCheckBox.isChecked()));
                }
            }
        });

        addButton("CANCEL", 0, null);
    }

    @Override
    public void resize(boolean orientationChanged) {
        super.resize(orientationChanged);
        update();
    }

    /**
     * Runs the action once on press and then repeats it while held. Each repeat waits 0.3 s minus
     * 0.05 s per earlier run: 0.3, 0.25, 0.2 and so on, down to the 0.002 s floor after about six
     * repeats.
     */
    public void applyRepeatButton(final Button button, final Runnable action) {
        button.addListener(new InputListener() {

            private float acceleration = 0.05f;
            // Press token: stamped with the press time on touchDown and set to 0 on release; a
            // scheduled repeat only continues while the token matches the one it started with, so
            // a release or a new press ends the old chain.
            private long touchTime;
            private int actionRepeatTime;

            private void fireAction(final long thisTouchTime) {
                action.run();

                float repeatDelay = .3f - actionRepeatTime * acceleration;
                if (repeatDelay < .002f) {
                    repeatDelay = .002f;
                }

                button.addAction(Actions.sequence(Actions.delay(repeatDelay), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (thisTouchTime == touchTime) {
                            fireAction(thisTouchTime);
                        }
                    }
                })));

                // Capped at 300 so the counter stays bounded; the delay floor is reached long
                // before that.
                if (actionRepeatTime < 300) {
                    actionRepeatTime++;
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchTime = System.currentTimeMillis();
                actionRepeatTime = 0;

                fireAction(touchTime);

                // Returning true is needed to receive the matching touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                touchTime = 0;
            }
        });
    }

    /**
     * Adds one step; setValue clamps at the maximum, so holding plus stops at the limit.
     */
    public void increase() {
        amountSlider.setValue(amountSlider.getValue() + amountSlider.getStepSize());
        update();
    }

    private void decrease() {
        amountSlider.setValue(amountSlider.getValue() - amountSlider.getStepSize());
        update();
    }

    /**
     * Shows the slider value truncated to a whole amount.
     */
    public void update() {
        amountLabel.setText(StringUtil.formatLongMoney((long) amountSlider.getValue()));
    }

    public static BuyInDialog prompt(final byte bCurrency, final long balance, final long minBuyIn, final long maxBuyIn, final int bet, final ArgCallback<Result> callback) {
        BuyInDialog dialog = new BuyInDialog(bCurrency, balance, minBuyIn, maxBuyIn, bet, callback);
        GU.showDialog(dialog);
        return dialog;
    }

    /**
     * Value passed on OK: the chosen amount and whether auto buy-in was ticked.
     */
    public static class Result {
        public long amount;
        public boolean auto;

        public Result(long amount, boolean auto) {
            this.amount = amount;
            this.auto = auto;
        }
    }
}
