/*
 * KKBoard builds the Klaklouk betting board with six clickable slots, each a button holding a
 * KKBetSlot and an animated player amount label. Layout rectangles in a top-down coordinate space
 * are converted to y-up board coordinates, then used to size each button and set the chip scatter
 * ellipse. Clicks forward the slot id to the board's callback, and highlighting adds pulsing
 * overlays plus an optional multiplier badge per slot.
 */
package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedHashMap;
import java.util.Map;

public class KKBoard extends Board {

    private Button createBetSlotButton(final byte betSlotId) {
        // The label hides itself whenever the formatted value is zero or less, so slots with no
        // player bet show no amount.
        AnimatedNumberLabel betAmountLabel = new AnimatedNumberLabel(0L, getCPlayerBetAmountLabelStyle()) {
            @Override
            public String formatValue(long value) {
                this.setVisible(value > 0);
                return StringUtil.formatLongMoney(value);
            }
        };
        betAmountLabel.getAnimatedNumber().setActDuration(200L);
        // Labels and the slot are not touchable, so clicks pass through to the button underneath.
        betAmountLabel.setTouchable(Touchable.disabled);
        betAmountLabel.setAlignment(Align.center);
        betAmountLabel.setSize(196, 46);
        this.betSlotCPlayerAmountLabelById.put(betSlotId, betAmountLabel);

        Label payoutRateLabel = new VisLabel("", "medium", new Color(0x6bca4a88));
        this.betSlotPayoutRateLabelById.put(betSlotId, payoutRateLabel);
        payoutRateLabel.setTouchable(Touchable.disabled);

        Button.ButtonStyle btnStyle = new Button.ButtonStyle();
        btnStyle.over = GU.tint("white", 0xffcc0044);
        Button btn = new VisButton(btnStyle);
        GU.addClickCallback(btn, new Callback() {

            @Override
            public void call() throws Exception {
                // The callback is read at click time, so it may be set after the board is built.
                if (KKBoard.this.betSlotClickedCallback != null)
                    KKBoard.this.betSlotClickedCallback.call(betSlotId);
            }
        });

        KKBetSlot slot = new KKBetSlot();
        slot.setTouchable(Touchable.disabled);
        btn.addActor(slot);
        // Stored as user object because Board.getBetSlot reads the slot back from here.
        btn.setUserObject(slot);

        // Added after the slot so the amount label draws above the chips.
        btn.addActor(betAmountLabel);

        return (btn);
    }

    /**
     * Puts the smaller hand id in the high four bits and the larger in the low four, so argument
     * order does not matter: (2, 5) and (5, 2) both give (2 << 4) | 5 = 37, and (4, 0) gives 4.
     * Ids above 15 would overlap the high bits.
     */
    static public byte toBetSlotId(byte handId, byte otherHandId) {
        return (byte) ((Math.min(handId, otherHandId) << 4) | Math.max(handId, otherHandId));
    }

    @Override
    public void highlightBetSlot(Map<Byte, Byte> factorByHandIdMap) {
        // Keys are treated as bet slot ids; unknown ids are skipped.
        for (Map.Entry<Byte, Byte> factorByHandId : factorByHandIdMap.entrySet()) {
            final byte betId = factorByHandId.getKey();
            final byte factor = factorByHandId.getValue();

            Button btn = this.betSlotButtonById.get(betId);
            if (btn == null) continue;

            // Highlight.
            VisImage img = new VisImage("btn_klaklouk_highlight");
            img.setOrigin(Align.center);
            img.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.5f, 0.25f), Actions.alpha(1, 0.25f), Actions.delay(0.5f))));
            // The overlay is 18 pixels larger than the button and centred, so it extends 9 pixels
            // past each edge.
            img.setSize(btn.getWidth() + 18, btn.getHeight() + 18);
            img.setPosition(btn.getWidth() / 2, btn.getHeight() / 2, Align.center);
            btn.addActor(img);

            // Any earlier highlight for the same id is removed before the new one is recorded, so
            // repeated calls do not stack overlays.
            Actor fx = this.betSlotHighlightById.get(betId);
            if (fx != null) fx.remove();
            this.betSlotHighlightById.put(betId, img);

            // Factor if necessary.
            if (factor > 1) {
                img = new VisImage("btn_klaklouk_factor_" + factor);
                img.setOrigin(Align.center);
                img.addAction(Actions.forever(Actions.sequence(
                        Actions.rotateTo(-10, 0.25f), Actions.rotateTo(10, 0.25f))));
                img.setPosition(btn.getWidth() / 2, btn.getHeight() / 2, Align.center);
                btn.addActor(img);

                fx = this.betSlotFactorById.get(betId);
                if (fx != null) fx.remove();
                this.betSlotFactorById.put(betId, img);
            }
        }
    }

    public KKBoard() {
        // Create bet slot for each KL card.
        for (byte klCardIdx = 1; klCardIdx <= 6; klCardIdx++) {
            byte betSlotId = KKBoard.toBetSlotId(klCardIdx, (byte) 0);
            Button betSlotButton = this.createBetSlotButton(betSlotId);
            this.betSlotButtonById.put(betSlotId, betSlotButton);
        }

        // Bet slot area for each KL card.
        Map<Byte, Rectangle> betSlotAreaById = new LinkedHashMap<>();
        betSlotAreaById.put(KKBoard.toBetSlotId((byte) 4, (byte) 0), convertSlotArea(142, 149, 210, 203));
        betSlotAreaById.put(KKBoard.toBetSlotId((byte) 1, (byte) 0), convertSlotArea(609, 376, 210, 202));
        betSlotAreaById.put(KKBoard.toBetSlotId((byte) 2, (byte) 0), convertSlotArea(376, 376, 210, 202));
        betSlotAreaById.put(KKBoard.toBetSlotId((byte) 5, (byte) 0), convertSlotArea(844, 149, 210, 202));
        betSlotAreaById.put(KKBoard.toBetSlotId((byte) 6, (byte) 0), convertSlotArea(142, 376, 210, 202));
        betSlotAreaById.put(KKBoard.toBetSlotId((byte) 3, (byte) 0), convertSlotArea(844, 376, 210, 202));

        for (Map.Entry<Byte, Rectangle> slotAreaByIdEntry : betSlotAreaById.entrySet()) {
            byte slotId = slotAreaByIdEntry.getKey();
            Rectangle slotArea = slotAreaByIdEntry.getValue();

            Button slotBtn = this.betSlotButtonById.get(slotId);
            slotBtn.setSize(slotArea.width, slotArea.height);
            slotBtn.setPosition(slotArea.x, slotArea.y);

            BetSlot slot = (BetSlot) slotBtn.getUserObject();
            slot.setPosition(slotBtn.getWidth() / 2, slotBtn.getHeight() / 2, Align.center);
            slot.chipTY = -26;
            // The chip ellipse keeps a 14-pixel margin per side and caps each diameter at 148. For
            // a 210 by 205 button: min(148, 182) / 2 = 74 wide and min(148, 205 - 80) / 2 = 62
            // high after the int cast.
            slot.chipRW = (int) (Math.min(148, slotBtn.getWidth() - 28) / 2);
            slot.chipRH = (int) (Math.min(148, slotBtn.getHeight() - 28 - 52) / 2);

            AnimatedNumberLabel amountLabel = this.betSlotCPlayerAmountLabelById.get(slotId);
            // The player amount label sits centred horizontally, 175 pixels above the button's
            // bottom.
            amountLabel.setPosition(slotBtn.getWidth() / 2, 175, Align.center);

            this.addActor(slotBtn);
        }
    }

    /**
     * Flips y from a top-down 800-pixel-tall space and shifts the origin: x - 597 and 430 - (y +
     * h), with height grown by 2. For (142, 149, 210, 203) this gives x -455, y 78, size 210 by
     * 205.
     */
    private Rectangle convertSlotArea(int x, int y, int w, int h) {
        return (new Rectangle(x - 597, 800 - (y + h) - 400 + 31 - 1, w, h + 2));
    }
}
