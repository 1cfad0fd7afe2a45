/*
 * Sets up the sesku table on top of the klaklouk table. It supplies a SeskuBoard, four dice, the
 * "sesku" game code, and the dice symbol and background names, and it lays out the banker, bowl,
 * board, slots, chip panel and history. It also keeps an even/odd tally beside the history:
 * createUI builds the stats table with both counts at zero. Each addHistRecord then lets the base
 * class record the result and adds one to the matching count. createHistoryPanel replaces the
 * history panel with a group that draws a black background, its children, then an 11-by-4 grid.
 */
package com.tellelor.game.core.sesku;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.core.klaklouk.Board;
import com.tellelor.game.core.klaklouk.KKTableSlot;
import com.tellelor.game.place.Place;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Map;

public class GameTable extends com.tellelor.game.core.klaklouk.GameTable
{
    public GameTable(String id, boolean replaying, Place parent)
    {
        super(id, replaying, parent);
    }

    @Override
    protected Board createBoard()
    {
        return new SeskuBoard();
    }

    @Override
    protected float generateDiceDistance()
    {
        // Math.random() lies in [0, 1), so the distance falls in [36, 48); for example 0.5 gives
        // 42.
        return (float)(Math.random() * 12) + 36;
    }

    @Override
    protected float generateDiceRotation()
    {
        return 0;
    }

    @Override
    protected int getDiceCount()
    {
        return 4;
    }

    @Override
    protected float getHistSpacing()
    {
        return 2;
    }

    @Override
    protected float getHistSymbolSize()
    {
        // Symbol size 24 plus spacing 2 gives the 26-unit cell pitch of the grid drawn in
        // createHistoryPanel, whose 11 columns match getMaxHistSize.
        return 24;
    }

    @Override
    protected float getMaxHistSize()
    {
        return 11;
    }

    @Override
    protected String getGameCode()
    {
        return "sesku";
    }

    @Override
    protected String getSymbolDrawableName(byte result)
    {
        return "sesku_dice_" + result;
    }

    @Override
    protected Texture createBgTexture()
    {
        return App.loadInternalTexture("bg_sesku", "jpg");
    }

    @Override
    public void updateSlotPosition(boolean animate)
    {
        // The banker is anchored by its bottom edge 180 above the centre point, and the bowl is
        // then centred on the banker's Y, which is that bottom edge, so the banker must be placed
        // first.
        banker.setPosition(GU.clientHW(), GU.clientHH() + 180, Align.bottom);
        bowl.setPosition(GU.clientHW(), banker.getY(), Align.center);
        board.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        Map<Byte, String> slotPlacementByIndex = getSlotPlacementByIndex();

        for (byte slotIndex = 0; slotIndex < getNumberOfSlot(); slotIndex++)
        {
            KKTableSlot slot = getSlot(slotIndex);
            if (slot != null)
            {
                String positionDescription = slotPlacementByIndex.get(getSlotIndex(slotIndex));
                // A slot with no placement entry gets an empty description, so neither
                // applySlotPosition nor setPlacement receives null.
                if (positionDescription == null)
                    positionDescription = "";

                applySlotPosition(slot, positionDescription, animate);

                slot.setPlacement(positionDescription);
            }
        }

        chipButtonPanel.setSize(480, 120);
        chipButtonPanel.setPosition(GU.clientHW(), GU.clientHH() - 268,
            Align.center);

        historyPanel.padLeft(5);
        historyPanel.setSize(294, 112);
        historyPanel.setPosition(GU.clientHW() + 298, GU.clientHH() - 392,
            Align.bottomLeft);

        // Anchoring the stats table's bottom-right corner to the history panel's bottom-left puts
        // it flush against the panel's left side, and both are 112 high so their tops line up. The
        // history panel must be placed before this line.
        stats.setPosition(historyPanel.getX(), historyPanel.getY(),
            Align.bottomRight);

        // The player-list button is optional in the data map and is positioned only when present,
        // 140 below the centre.
        Actor listTablePlayerButton =
            (Actor)data.get("listTablePlayerButton");
        if (listTablePlayerButton != null)
            listTablePlayerButton.setPosition(GU.clientHW() - 532,
                GU.clientHH() - 180 + 40,
                Align.center);
    }

    private VisTable stats = new VisTable();
    private VisLabel evenCount = new VisLabel();
    private VisLabel oddCount = new VisLabel();

    @Override
    public void addHistRecord(byte[] result)
    {
        super.addHistRecord(result);

        // The tally goes by the parity of the dice sum: {1, 2, 3, 4} totals 10 and counts as even,
        // while {1, 1, 1, 2} totals 5 and counts as odd. The counts live only in the label text,
        // so each update parses the shown number and writes it back plus one.
        int total = 0;
        for (byte r : result)
            total += r;

        if (total % 2 == 0)
        {
            int currentEven = StringUtil.parseInt(evenCount.getText().toString());
            evenCount.setText(currentEven + 1);
        }
        else
        {
            int currentOdd = StringUtil.parseInt(oddCount.getText().toString());
            oddCount.setText(currentOdd + 1);
        }
    }

    @Override
    public void createHistoryPanel()
    {
        this.historyPanel = new HorizontalGroup()
        {
            public Drawable bg = GU.getDrawable("black");

            @Override
            public void draw(Batch batch, float parentAlpha)
            {
                // The background is drawn first, then the children, then the grid, so the grid
                // lines sit over the history symbols.
                bg.draw(batch, getX(), getY(), getWidth(), getHeight());

                super.draw(batch, parentAlpha);

                ShapeRenderer sp = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
                sp.setColor(new Color(0x505050FF));

                // grid of 11 columns by 4 rows, each cell 26 units wide
                float startX = getX() + 4;
                float startY = getY() + 4;
                // With the 4-unit inset the grid spans 4 + 11 × 26 = 290 by 4 + 4 × 26 = 108,
                // inside the 294 by 112 panel set in updateSlotPosition.
                float mH = 4 * 26f;

                // The line thickness is divided by GU.clientScale(), so it shrinks as that value
                // grows.
                float w = 2f / GU.clientScale();

                float endX = startX + 11 * 26f;
                // Five horizontal lines bound the four rows, and the next loop draws twelve
                // vertical lines for the eleven columns.
                for (int i = 0; i <= 4; i++)
                {
                    float lineY = startY + i * 26f;

                    sp.rectLine(startX, lineY,
                        endX, lineY,
                        w);
                }

                for (int i = 0; i <= 11; i++)
                {
                    float lineX = startX + i * 26f;
                    sp.rectLine(lineX, startY,
                        lineX, startY + mH,
                        w);
                }

                GU.endShape(batch);
            }
        };
    }

    @Override
    public void createUI() throws Exception
    {
        super.createUI();

        // initStatsTable sets both counters to 0, the values that addHistRecord later parses and
        // increments.
        initStatsTable();
    }

    private void initStatsTable()
    {
        // One style serves both buttons. The even button shows the up drawable, while the odd
        // button is disabled, so it shows the disabled drawable and ignores clicks.
        VisTextButton.VisTextButtonStyle shareButtonStyle = new VisTextButton.VisTextButtonStyle();
        shareButtonStyle.up = GU.getDrawable("even");
        shareButtonStyle.disabled = GU.getDrawable("odd");
        shareButtonStyle.font = GU.getFont("small");
        VisTextButton evenButton = new VisTextButton(GU.getString("SESKU.EVEN").toUpperCase(),
            shareButtonStyle);
        evenCount.setText(0);
        evenCount.setAlignment(Align.center);
        VisTextButton oddButton = new VisTextButton(GU.getString("SESKU.ODD").toUpperCase(),
            shareButtonStyle);
        oddButton.setDisabled(true);
        oddCount.setText(0);
        oddCount.setAlignment(Align.center);

        // Rows of 32, 22, 32 and 22 total 108, which fits inside the 112-high table.
        stats.add(evenButton).size(86, 32).row();
        stats.add(evenCount).size(86, 22).row();
        stats.add(oddButton).size(86, 32).row();
        stats.add(oddCount).size(86, 22).row();

        stats.setBackground(GU.getDrawable("black"));

        stats.setSize(90, 112);
        ui.addActorAt(0, stats);
    }
}
