/*
 * Lays each remote record out as a padded box in contentTable, with gridColumns boxes to a table
 * row. Inside a box, every field is a line holding its column title on the left and its formatted
 * value on the right.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Shows each remote record as a box of "title value" lines, a given number of boxes per row.
 */
public class RemoteDataGridPanel extends RemoteDataPanel {
    private final int gridColumns;

    public RemoteDataGridPanel(Table contentTable, String command, int columns) {
        super(contentTable, command);
        gridColumns = columns;
        contentTable.defaults().space(16).top().growX().uniformX();
    }

    @Override
    protected void addRow(Object[] row, int rowIndex) {
        Table item = new VisTable();
        item.background(GU.tint("white", 0xffffff11)).pad(16);
        for (int i = 0; i < row.length; i++) addDataAttr(item, row, i, row.length);
        contentTable.add(item);
        // rowIndex counts across pages, so with 3 columns the row breaks after records 2, 5 and 8
        // wherever a page ends.
        if ((rowIndex + 1) % gridColumns == 0) contentTable.row();
    }

    protected Cell addDataAttr(Table row, Object[] data, int i, int dataLength) {
        // columns here is the inherited Column array read from the reply, not gridColumns.
        return addItemAttr(row, columns[i], columns[i].title, formatValue(columns[i], data[i]));
    }

    protected Cell addItemAttr(Table row, Column col, String key, String value) {
        row.add(new VisLabel(key, "small")).left();
        Cell cell = row.add(new VisLabel(value, "b-small")).right().expandX();
        row.row();
        return cell;
    }
}
