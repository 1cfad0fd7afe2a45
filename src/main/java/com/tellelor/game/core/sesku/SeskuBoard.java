/*
 * Builds the six-slot betting board, with even and odd on a top row and all red, all white, one
 * white and one red on a bottom row. createBetSlotButton makes each button with its title,
 * payout-rate label, own-bet amount label and a separate chip area, and registers them in the
 * inherited per-id maps. formatBetSlotButton then sizes each button and centres its chip area on
 * it, so it must run after the button is positioned. highlightBetSlot gives each named slot a
 * pulsing highlight and drops the one it had before.
 */
package com.tellelor.game.core.sesku;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.klaklouk.Board;
import com.tellelor.game.core.klaklouk.KKBetSlot;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.Map;

public class SeskuBoard extends Board
{
    private static final byte SLOT_EVEN = 0;
    private static final byte SLOT_ODD = 1;
    private static final byte SLOT_ONE_WHITE = 2;
    private static final byte SLOT_ONE_RED = 3;
    private static final byte SLOT_ALL_WHITE = 4;
    private static final byte SLOT_ALL_RED = 5;

    public SeskuBoard()
    {
        // Ids 0 to 5 cover every SLOT_ constant, so each lookup below finds a button.
        for (byte i = 0; i <= SLOT_ALL_RED; i++)
            betSlotButtonById.put(i, createBetSlotButton(i));

        Button evenBetSlot = betSlotButtonById.get(SLOT_EVEN);
        evenBetSlot.setPosition(-455, 47);
        // Even spans x -455 to -151.16 and odd spans 151.16 to 455, so the two top buttons mirror
        // each other about x 0.
        formatBetSlotButton(SLOT_EVEN, evenBetSlot, 303.84003f,
            198);

        Button oddBetSlot = betSlotButtonById.get(SLOT_ODD);
        oddBetSlot.setPosition(151.15999f, 47);
        formatBetSlotButton(SLOT_ODD, oddBetSlot, 303.84003f,
            198);

        byte[] specialBetSlotIds = new byte[]{SLOT_ALL_RED, SLOT_ALL_WHITE,
            SLOT_ONE_WHITE, SLOT_ONE_RED};
        float column = 0;
        for (byte id : specialBetSlotIds)
        {
            Button button = betSlotButtonById.get(id);
            // Each step moves 211 + 22 = 233, which places the buttons at x -455, -222, 11 and
            // 244. The last one ends at 455, matching the top row. The bottom row's top edge at
            // -173 + 198 = 25 leaves the same 22 gap below the top row at 47.
            button.setPosition(-455 + column * 211 + column * 22, -173);
            formatBetSlotButton(id, button, 211, 198);
            column++;
        }

        // The values 105.5 and 99 are half of the 211 by 198 bottom-row button size.
        for (Actor actor : betSlotHighlightById.values())
            actor.setPosition(105.5f, 99, Align.center);

        for (Actor actor : betSlotFactorById.values())
            actor.setPosition(187, 99, Align.right);
    }

    private Button createBetSlotButton(final byte id)
    {
        AnimatedNumberLabel label = new AnimatedNumberLabel(0L,
            createCPlayerBetAmountLabelStyle())
        {
            @Override
            public String formatValue(long value)
            {
                // A zero bet shows the localised bet prompt instead of a number.
                if (value == 0)
                    return GU.getString("SESKU.BET");
                else
                    return super.formatValue(value);
            }
        };
        label.getAnimatedNumber().setActDuration(200L);
        label.setTouchable(Touchable.disabled);
        label.setAlignment(Align.center);
        label.setSize(176, 36);
        betSlotCPlayerAmountLabelById.put(id, label);

        Label payoutRateLabel = new VisLabel("", "medium-sr-yellow");
        betSlotPayoutRateLabelById.put(id, payoutRateLabel);
        payoutRateLabel.setTouchable(Touchable.disabled);

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.over = GU.tint("white", new Color(0xFFFFFF44));

        Button button = new VisButton(buttonStyle);
        button.pad(8, 12, 8, 12);

        // The payout label goes left of the title for odd, one white and one red, else right of it.
        if (id != SLOT_EVEN && id != SLOT_ALL_RED && id != SLOT_ALL_WHITE)
            button.add(payoutRateLabel).expandX().left();

        if (id == SLOT_EVEN)
            button.add(new VisLabel(GU.getString("SESKU.EVEN"),
                "medium-sr-yellow"));
        else if (id == SLOT_ODD)
            button.add(new VisLabel(GU.getString("SESKU.ODD"),
                "medium-sr-yellow"));
        else
            button.add(new VisImage("sesku@" + id));

        if (id == SLOT_EVEN || id == SLOT_ALL_RED || id == SLOT_ALL_WHITE)
            button.add(payoutRateLabel).expandX().right();

        button.row();
        // An empty cell spanning both columns takes the leftover height, which keeps the title row
        // at the top.
        button.add().grow().colspan(2).row();

        GU.addClickCallback(button, new Callback()
        {
            @Override
            public void call() throws Exception
            {
                if (betSlotClickedCallback != null)
                    betSlotClickedCallback.call(id);
            }
        });
        addActorAt(0, button);

        KKBetSlot betSlot = new KKBetSlot()
        {
            @Override
            protected Label.LabelStyle getLabelStyle()
            {
                return new Label.LabelStyle(VisUI.getSkin()
                    .get("n-b-medium-yellow", Label.LabelStyle.class));
            }
        };
        // The chip area is untouchable, so clicks fall through to the button. It is stored as the
        // button's user object so formatBetSlotButton can find and centre it.
        betSlot.setTouchable(Touchable.disabled);
        button.setUserObject(betSlot);
        addActor(betSlot);
        // Even and odd have wider buttons, so their chip area is wider.
        betSlot.chipRW = (id <= SLOT_ODD) ? 96 : 72;
        betSlot.chipRH = 40;

        button.addActor(label);
        // The button is sized later, so formatBetSlotButton repeats this placement after setting
        // its width and height.
        positionCPlayerAmountLabel(button, label);

        return button;
    }

    private void formatBetSlotButton(byte id,
        Button button,
        float width,
        float height)
    {
        button.setSize(width, height);

        BetSlot betSlot = (BetSlot)button.getUserObject();
        // The chip area is a child of the board, not of the button, so it is centred from the
        // button's current position and does not follow later moves.
        betSlot.setPosition(button.getX() + button.getWidth() / 2,
            button.getY() + button.getHeight() / 2,
            Align.center);

        positionCPlayerAmountLabel(button, betSlotCPlayerAmountLabelById.get(id));
    }

    private void positionCPlayerAmountLabel(Button button,
        AnimatedNumberLabel label)
    {
        if (label != null)
            label.setPosition(button.getWidth() / 2, button.getHeight() / 2 - 72,
                Align.center);
    }

    @Override
    public void highlightBetSlot(Map<Byte, Byte> slots)
    {
        // Only the map keys are used, and ids without a button are skipped.
        for (Map.Entry<Byte, Byte> entry : slots.entrySet())
        {
            byte slot = entry.getKey();

            Button betSlotBut = betSlotButtonById.get(slot);
            if (betSlotBut == null)
                continue;

            VisImage highlight = new VisImage("btn_sesku_highlight");
            highlight.setOrigin(Align.center);
            highlight.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(0.5f, 0.25f),
                Actions.alpha(1, 0.5f)
            )));
            // The highlight is 28 larger in each dimension, so it overhangs 14 on every side. It
            // pulses to half alpha over 0.25 s and back over 0.5 s, forever.
            highlight.setSize(betSlotBut.getWidth() + 28,
                betSlotBut.getHeight() + 28);
            highlight.setPosition(betSlotBut.getWidth() / 2,
                betSlotBut.getHeight() / 2,
                Align.center);
            betSlotBut.addActor(highlight);

            // The previous highlight is removed after the new one is attached, which keeps one
            // highlight per slot.
            Actor old = betSlotHighlightById.get(slot);
            if (old != null)
                old.remove();

            betSlotHighlightById.put(slot, highlight);
        }
    }
}
