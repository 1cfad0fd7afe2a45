/*
 * Builds a toggle button that draws one bet line as a grid of points, with one row per slot line
 * and one column per reel. The line's own points use a different tint, and a polyline runs through
 * their centres. Its checked state mirrors the bet line's own button: it starts from that state,
 * and on each change it recolours itself, copies the state back and saves it through the bet line,
 * which also refreshes the panel's selected-line count. The id label is centred on a point left of
 * the grid at its top edge.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.ui.PolishLineDrawer;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class BetLineButton extends VisButton {
    public final SlotPanel slotPanel;
    public final BetLine betLine;
    public final PolishLineDrawer lineDrawer;
    public Label idLabel;

    private final Color checkedColor;
    private final Color uncheckedColor;

    private final float pointW;
    private final float pointH;
    private final float pointPad;

    public BetLineButton(SlotPanel root, BetLine betLine, Button.ButtonStyle st, String labelStyle, Integer uncheckedTint, Integer checkedTint,
                         int uncheckedColor, int checkedColor) {
        // Machines with more than three reels get smaller points and gaps (13, 13, 6) than smaller
        // machines (17, 17, 8).
        this(root, betLine, st, labelStyle, uncheckedTint, checkedTint, uncheckedColor, checkedColor,
                root.getReelCount() > 3 ? 13 : 17,
                root.getReelCount() > 3 ? 13 : 17,
                root.getReelCount() > 3 ? 6 : 8);
    }

    public BetLineButton(SlotPanel root, BetLine betLine, Button.ButtonStyle st, String labelStyle, Integer offTint, Integer onTint,
                         int uncheckedColor, int checkedColor, float pointW, float pointH, float pointPad) {
        super(st);
        this.slotPanel = root;
        this.checkedColor = new Color(checkedColor);
        this.uncheckedColor = new Color(uncheckedColor);

        this.pointW = pointW;
        this.pointH = pointH;
        this.pointPad = pointPad;

        // betLine.button must already exist here, because the initial checked state is copied from
        // it.
        setChecked(betLine.button.isChecked());
        // The pad of 11 is the same offset later added to each polyline coordinate and to the
        // label's y, so changing one means changing the others.
        pad(11).defaults().space(pointPad);
        Drawable checkedDrawable = onTint == null ? null : GU.tint("rect", onTint);
        Drawable uncheckedDrawable = offTint == null ? null : GU.tint("rect", offTint);
        for (int l = 0; l < root.getLineCount(); l++) {
            for (int c = 0; c < root.getReelCount(); c++) {
                Cell cell = add().size(pointW, pointH);

                // lineIds[c] is the row this bet line occupies on reel c; a null tint leaves that
                // cell empty.
                if (betLine.lineIds[c] == l) {
                    if (checkedDrawable != null) {
                        cell.setActor(new VisImage(checkedDrawable));
                    }
                } else if (uncheckedDrawable != null) {
                    cell.setActor(new VisImage(uncheckedDrawable));
                }
            }
            row();
        }
        float cellW = pointW + pointPad;
        float cellH = pointH + pointPad;
        // Coordinates use y up, and table row 0 is the top row. For example, with 3 rows, 17-pixel
        // points and gap 8, the point at reel 1 and row 0 sits at x = 25 + 8.5 + 11 = 44.5 and y =
        // 2*25 - 0 + 8.5 + 11 = 69.5.
        float[] lines = new float[betLine.lineIds.length * 2];
        int idx = 0;
        for (int x = 0; x < betLine.lineIds.length; x++) {
            int y = betLine.lineIds[x];
            lines[idx++] = x * cellW + pointW / 2 + 11;
            lines[idx++] = (root.getLineCount() - 1) * cellH - y * cellH + pointH / 2 + 11;
        }
        lineDrawer = new PolishLineDrawer(lines, GU.getDrawable("bet_line"));
        lineDrawer.setPadRight(2);
        lineDrawer.setPadLeft(2);
        // Disabling touch keeps the overlay from taking clicks meant for the button underneath.
        lineDrawer.setTouchable(Touchable.disabled);
        addActor(lineDrawer);

        idLabel = new VisLabel(String.valueOf(betLine.id), labelStyle);
        idLabel.setFontScale(0.6f);
        idLabel.setAlignment(Align.center);
        Drawable d = idLabel.getStyle().background;
        if (d != null) idLabel.setSize(d.getMinWidth(), d.getMinHeight());
        int numberOfLines = root.getLineCount();
        idLabel.setPosition(-20, numberOfLines * pointH +
                (numberOfLines - 1) * pointPad + 11, Align.center);
        addActor(idLabel);

        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onStateChanged();
            }
        });

        this.betLine = betLine;
        setColor(isChecked() ? this.checkedColor : this.uncheckedColor);
    }

    public void onStateChanged() {
        setColor(isChecked() ? this.checkedColor : this.uncheckedColor);
        betLine.button.setChecked(isChecked());
        betLine.saveState(this.slotPanel);
    }

    public float getPointW() {
        return pointW;
    }

    public float getPointH() {
        return pointH;
    }

    public float getPointPad() {
        return pointPad;
    }
}
