/*
 * Shows the detail of one high-low session, identified by bet type and transaction code. call
 * opens a dialog whose createUI builds a DetailPanel and calls fillData, which sends a
 * GET_SESSION_DATA request. The response fills a HighLowHistRecord, sets the header labels, totals
 * and dice images, and moves the sum label toward the winning side. Only after that are the two
 * BetDetailPanels, one per side with decision bytes 0 and 1, reset and loaded. The second list is
 * loaded from the callback given to the first.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;

public class ShowHighLowSessionDetailCallback implements Callback {
    private byte type;
    private String transCode;

    public ShowHighLowSessionDetailCallback(byte type, String transCode) {
        this.type = type;
        this.transCode = transCode;
    }

    @Override
    public void call() throws Exception {
        GU.showDialog(new AppDialog(GU.getString("HL_BET_DETAIL"), true) {
            @Override
            protected void createUI(Table contentPanel) {
                // The session request is sent from createUI, so it follows the construction of the
                // dialog's content.
                final DetailPanel remoteData = new DetailPanel(type, transCode);
                try {
                    remoteData.fillData();
                } catch (Exception e) {
                    // If the request fails, the panel keeps its empty labels and its initial dice1
                    // to dice3 images.
                    GU.handleException(e);
                }
                // Height is fixed at 596; the content gets 16 pixels of padding and the buttons
                // table's padding is set to 0.
                contentPanel.add(remoteData).height(596);
                contentPanel.pad(16);
                getButtonsTable().pad(0);
            }
        });
    }

    /**
     * Field order matches the order of reads in fillData: time and three dice, then the high
     * side's bet, refund, player count and detail count, then the same four for the low side.
     */
    static class HighLowHistRecord {
        public String transCode;
        public int currency;
        public long time;

        public byte[] diceValues;

        public long highBetAmount;
        public long highRefundAmount;
        public int highPlayerCount, highBetDetailCount;

        public long lowBetAmount;
        public long lowRefundAmount;
        public int lowPlayerCount, lowBetDetailCount;
    }

    /**
     * A three-column grid. The first row holds avatar 0, the dice group and avatar 1. The second
     * row holds the two bet lists with an empty middle cell. The third row holds the totals for
     * each side. The info table floats over the grid, outside its cells.
     */
    static class DetailPanel extends VisTable {
        private Table infoTable = new VisTable();
        private VisLabel transCodeLabel = new VisLabel("", "b-small");
        private VisLabel startTimeLabel = new VisLabel("", "b-small");

        private VisLabel diceResultLabel = new VisLabel("", "large");
        /**
         * The four totals labels share one yellow colour and stay empty until the response sets
         * them.
         */
        private VisLabel totalHighBetLabel = new VisLabel("", "b-small", new Color(0xFDD900FF));
        private VisLabel totalHighRefundLabel = new VisLabel("", "b-small", new Color(0xFDD900FF));
        private VisLabel totalLowBetLabel = new VisLabel("", "b-small", new Color(0xFDD900FF));
        private VisLabel totalLowRefundLabel = new VisLabel("", "b-small", new Color(0xFDD900FF));

        /**
         * The dice start on images dice1, dice2 and dice3 and are swapped for the rolled faces
         * once data arrives.
         */
        private VisImage dice1Image = new VisImage(GU.getDrawable("dice1"));
        private VisImage dice2Image = new VisImage(GU.getDrawable("dice2"));
        private VisImage dice3Image = new VisImage(GU.getDrawable("dice3"));

        private Byte type;
        private String transCode;
        /**
         * Index 0 sits in the left column under the high totals and index 1 in the right column.
         * Each index is also the decision byte that its list sends.
         */
        private RemoteDataPanel[] detailPanels = new RemoteDataPanel[2];

        private HighLowHistRecord record;

        public DetailPanel(byte type, String transCode) {
            this.type = type;
            this.transCode = transCode;

            for (byte i = 0; i < detailPanels.length; i++) {
                // The byte loop counter becomes the decision, so the panels get 0 and then 1.
                detailPanels[i] = new BetDetailPanel(i);
            }

            totalHighBetLabel.setAlignment(Align.center);
            totalHighRefundLabel.setAlignment(Align.center);
            totalLowBetLabel.setAlignment(Align.center);
            totalLowRefundLabel.setAlignment(Align.center);

            // Setting the origin to the centre makes the -15 degree tilt turn each die in place.
            // The x positions -64, 0 and 64 centre the three dice on the group's origin, 64 pixels
            // apart.
            dice1Image.setOrigin(Align.center);
            dice2Image.setOrigin(Align.center);
            dice3Image.setOrigin(Align.center);
            dice1Image.setRotation(-15);
            dice2Image.setRotation(-15);
            dice3Image.setRotation(-15);
            dice1Image.setPosition(-64, 0, Align.center);
            dice2Image.setPosition(0, 0, Align.center);
            dice3Image.setPosition(64, 0, Align.center);
            // The 48x48 size gives the centre alignment a box to work in; fillData later moves the
            // label to x -136 or 136.
            diceResultLabel.setSize(48, 48);
            diceResultLabel.setAlignment(Align.center);

            infoTable.add(transCodeLabel).expand().left().row();
            infoTable.add(startTimeLabel).expand().left();
            // Positioned manually in layout(), outside the cell grid
            addActor(infoTable);

            Drawable avatar = GU.getDrawable("hl_bet_avatar_" + type + "_" + 0);
            // Each avatar is drawn at 60% of its drawable's minimum size, so a 200x250 drawable
            // shows at 120x150.
            add(new VisImage(avatar)).pad(12f).size(avatar.getMinWidth() * 0.6f, avatar.getMinHeight() * 0.6f);
            Group group = new Group();
            group.addActor(dice1Image);
            group.addActor(dice2Image);
            group.addActor(dice3Image);
            group.addActor(diceResultLabel);
            add(group).padLeft(8).padRight(8);
            avatar = GU.getDrawable("hl_bet_avatar_" + type + "_" + 1);
            add(new VisImage(avatar)).pad(12f).size(avatar.getMinWidth() * 0.6f, avatar.getMinHeight() * 0.6f);
            row();
            add(detailPanels[0]).minWidth(512).padTop(12f).growY();
            // Empty middle cells keep the lists and the totals lined up under their avatars.
            add();
            add(detailPanels[1]).minWidth(512).padTop(12f).growY();
            row();
            // One translucent black drawable with 4-pixel top and bottom insets is the background
            // of both totals tables.
            Drawable drawable = GU.tint("rect", new Color(0x00000088));
            drawable.setTopHeight(4);
            drawable.setBottomHeight(4);

            Table resultTable = new VisTable().background(drawable);
            VisLabel totalLabel = new VisLabel(getString("TOTAL"), "b-small");
            totalLabel.setColor(new Color(0x02FE91FF));
            resultTable.add(totalLabel).padLeft(16).growX().fill();
            // The left totals read label, refund, bet and the right totals read bet, refund,
            // label, so both bet columns sit nearest the centre.
            resultTable.add(totalHighRefundLabel).width(116);
            resultTable.add(totalHighBetLabel).width(116);
            add(resultTable).growX();
            add();
            resultTable = new VisTable().background(drawable);
            resultTable.add(totalLowBetLabel).width(116);
            resultTable.add(totalLowRefundLabel).width(116);

            totalLabel = new VisLabel(getString("TOTAL"), "b-small");
            totalLabel.setColor(new Color(0x02FE91FF));
            totalLabel.setAlignment(Align.right);
            resultTable.add(totalLabel).padRight(16).growX().fill();
            add(resultTable).growX();
        }

        @Override
        public void layout() {
            // After super.layout, infoTable is set to 180x56 with its left edge at x 8. With
            // Align.left, y is the vertical centre, so a height of 596 gives y 596-28-8 = 560 and
            // puts the table's top 8 pixels below the panel's top.
            super.layout();
            infoTable.setSize(180, 56);
            infoTable.setPosition(8, getHeight() - infoTable.getHeight() / 2 - 8, Align.left);
        }

        public void fillData() throws Exception {
            // The request carries the type, a fixed 0 byte and the transaction code. The handler
            // below must read fields in exactly the order the response lays them out.
            OutboundMessage msg = new OutboundMessage("HL_BET.GET_SESSION_DATA");
            msg.writeByte(type);
            msg.writeByte((byte) 0);
            msg.writeAscii(transCode);
            GU.send(msg, new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    record = new HighLowHistRecord();
                    // The record's transCode is taken from the request, not read from the
                    // response.
                    record.transCode = transCode;
                    record.time = in.readLong();
                    record.diceValues = new byte[3];
                    record.diceValues[0] = in.readByte();
                    record.diceValues[1] = in.readByte();
                    record.diceValues[2] = in.readByte();
                    record.highBetAmount = in.readLong();
                    record.highRefundAmount = in.readLong();
                    record.highPlayerCount = in.readInt();
                    record.highBetDetailCount = in.readInt();
                    record.lowBetAmount = in.readLong();
                    record.lowRefundAmount = in.readLong();
                    record.lowPlayerCount = in.readInt();
                    record.lowBetDetailCount = in.readInt();

                    transCodeLabel.setText(getString("TRANS_CODE") + ": #" + record.transCode);
                    // time is treated as epoch milliseconds, the unit java.util.Date takes.
                    startTimeLabel.setText(getString("START_TIME") + ": " + StringUtil.formatDate(new Date(record.time), "dd/MM HH:mm:ss"));
                    totalHighBetLabel.setText(StringUtil.formatLongMoney(record.highBetAmount));
                    totalHighRefundLabel.setText(StringUtil.formatLongMoney(record.highRefundAmount));
                    totalLowBetLabel.setText(StringUtil.formatLongMoney(record.lowBetAmount));
                    totalLowRefundLabel.setText(StringUtil.formatLongMoney(record.lowRefundAmount));

                    // Each face value picks the drawable named dice plus that value, so a roll of
                    // 5 uses dice5.
                    dice1Image.setDrawable(GU.getDrawable("dice" + record.diceValues[0]));
                    dice2Image.setDrawable(GU.getDrawable("dice" + record.diceValues[1]));
                    dice3Image.setDrawable(GU.getDrawable("dice" + record.diceValues[2]));

                    int diceResult = record.diceValues[0] + record.diceValues[1] + record.diceValues[2];
                    diceResultLabel.setText(String.valueOf(diceResult));
                    boolean highWin;
                    // For TYPE_HIGH_LOW, high wins on a sum above 10 (4+5+3=12 is high). Other
                    // types make high win on an even sum, so 11 goes to low.
                    if (type == HighLowBetDialog.TYPE_HIGH_LOW) {
                        highWin = diceResult > 10;
                    } else {
                        highWin = diceResult % 2 == 0;
                    }
                    int offset = 32 + 104;
                    // The offset of 136 puts the sum label on the left for a high win, beside
                    // avatar 0 and the high totals, and on the right for a low win.
                    diceResultLabel.setPosition(highWin ? -offset : offset, 0, Align.center);

                    for (byte i = 0; i < detailPanels.length; i++) {
                        // Both lists are reset before any load starts. The second load is started
                        // from the callback passed to the first, not alongside it.
                        detailPanels[i].reset();
                    }
                    detailPanels[0].loadData(new Callback() {
                        @Override
                        public void call() throws Exception {
                            detailPanels[1].loadData();
                        }
                    });
                }
            }, true, true);
        }

        /**
         * Prefixes the key with HL_BET_DETAIL., so TOTAL becomes HL_BET_DETAIL.TOTAL.
         */
        public String getString(String key) {
            return GU.getString("HL_BET_DETAIL." + key);
        }

        /**
         * One side's bet list for the session. It reads type and transCode from the enclosing
         * DetailPanel and sends its own decision byte.
         */
        class BetDetailPanel extends RemoteDataListPanel {
            private byte decision;

            public BetDetailPanel(byte decision) {
                super(new VisTable(), "HL_BET.LIST_SESSION_DETAIL");
                this.decision = decision;
            }

            @Override
            protected void fillRequestParameter(OutboundMessage msg) throws Exception {
                msg.writeByte(type);
                msg.writeByte((byte) 0);
                msg.writeAscii(transCode);
                msg.writeByte(decision);
                super.fillRequestParameter(msg);
            }

            @Override
            public Label.LabelStyle createCellLabelStyle(Object[] rowData, int rowIndex, RemoteDataPanel.Column col, int colIndex) {
                // Only the font of the style that the base class builds is changed.
                Label.LabelStyle style = super.createCellLabelStyle(rowData, rowIndex, col, colIndex);
                style.font = GU.getFont("small");
                return style;
            }

            /**
             * For TIME columns the raw value must be a Long, or the cast throws.
             */
            @Override
            protected Cell addDataCell(Object[] rowData, int rowIndex, int colIndex, RemoteDataPanel.Column col, String text, int align) {
                text = col.type == TIME ? StringUtil.formatDate(new Date((Long) rowData[colIndex]), "dd/MM HH:mm:ss") : text;
                return super.addDataCell(rowData, rowIndex, colIndex, col, text, align);
            }

            @Override
            protected void addHeaderCell(String title) {
                // The header style is copied into a new LabelStyle, so setting its font to b-small
                // does not touch the style held by the skin.
                Label.LabelStyle labelStyle = new Label.LabelStyle(VisUI.getSkin().get(getHeaderLabelStyleName(), Label.LabelStyle.class));
                labelStyle.font = GU.getFont("b-small");
                Label label = new VisLabel(title, labelStyle);
                label.setAlignment(Align.center);
                contentTable.add(label).fill();
            }

            @Override
            public void formatCell(Cell cell, int colIndex, RemoteDataPanel.Column col) {
                // CREATED and PLAYER columns are 140 wide and all others are 116, the same width
                // as the totals columns. PLAYER cells must hold a Label for the ellipsis cast to
                // work.
                switch (col.code) {
                    case "CREATED":
                        cell.width(140);
                        break;
                    case "PLAYER":
                        ((Label) cell.getActor()).setEllipsis(true);

                        cell.width(140);
                        break;
                    default:
                        cell.width(116);
                        break;
                }
                // Every cell fills its width, so each label's alignment applies across the whole
                // column.
                cell.fill();
            }
        }
    }
}
