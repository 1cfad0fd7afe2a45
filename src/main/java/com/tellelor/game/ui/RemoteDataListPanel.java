package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Shows the remote rows as a table: a header row of column titles, then one row per record,
 * with a leading number cell when the reply says the rows are indexed.
 */
public class RemoteDataListPanel extends RemoteDataPanel {
    private final Label.LabelStyle[] cellStyles = new Label.LabelStyle[2];

    public RemoteDataListPanel(Table contentTable, String command) {
        super(contentTable, command);
    }

    /**
     * Each title cell is formatted as the cells of its column, so that an empty list lays out its
     * columns as a full one does.
     */
    @Override
    protected void addHeader() {
        if (indexed) addHeaderCell("#");
        for (int i = 0; i < columns.length; i++) {
            addHeaderCell(columns[i].title);
            formatCell(contentTable.getCells().peek(), i, columns[i]);
        }
        contentTable.row();
    }

    @Override
    protected void addRow(Object[] row, int rowIndex) {
        if (indexed) addIndexCell(row, rowIndex);
        for (int i = 0; i < columns.length; i++) {
            int type = columns[i].type;
            addDataCell(row, rowIndex, i, columns[i], formatValue(columns[i], row[i]),
                    type == STRING ? Align.left : type == MONEY ? Align.right : Align.center);
        }
        contentTable.row();
    }

    protected void addIndexCell(Object[] row, int rowIndex) {
        VisLabel label = new VisLabel(String.valueOf(rowIndex + 1), getCellLabelStyle(row, rowIndex, null, -1));
        label.setAlignment(Align.center);
        contentTable.add(label).fill();
    }

    /**
     * Rows alternate between two shared styles.
     */
    protected Label.LabelStyle getCellLabelStyle(Object[] row, int rowIndex, Column col, int colIndex) {
        int parity = rowIndex % 2;
        if (cellStyles[parity] == null) cellStyles[parity] = createCellLabelStyle(row, rowIndex, col, colIndex);
        return cellStyles[parity];
    }

    public Label.LabelStyle createCellLabelStyle(Object[] row, int rowIndex, Column col, int colIndex) {
        Label.LabelStyle style = new Label.LabelStyle(VisUI.getSkin().get("small", Label.LabelStyle.class));
        style.background = GU.tint("white", rowIndex % 2 == 0 ? 0xffffff22 : 0xffffff11);
        // A cell's text keeps 8 px from its edges, so that a right-aligned amount does not run
        // into the text of the next cell.
        style.background.setLeftWidth(8);
        style.background.setRightWidth(8);
        return style;
    }

    protected Cell addDataCell(Object[] row, int rowIndex, int colIndex, Column col, String text, int align) {
        VisLabel label = new VisLabel(text, getCellLabelStyle(row, rowIndex, col, colIndex));
        label.setAlignment(align);
        Cell cell = contentTable.add(label);
        formatCell(cell, colIndex, col);
        return cell;
    }

    protected void addHeaderCell(String title) {
        VisLabel label = new VisLabel(title, getHeaderLabelStyleName());
        label.setAlignment(Align.center);
        contentTable.add(label).fill();
    }

    protected String getHeaderLabelStyleName() {
        return "b-small";
    }

    public void formatCell(Cell cell, int colIndex, Column col) {
        cell.growX().fill().minHeight(44);
    }
}
