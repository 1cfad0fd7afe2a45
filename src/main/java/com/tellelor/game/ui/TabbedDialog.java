package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * A dialog whose header holds the tabs of the TabbedPanel shown in {@link #contentCell}.
 */
public class TabbedDialog extends AppDialog {
    protected Cell contentCell;

    public TabbedDialog() {
        super("", true);
    }

    @Override
    protected void createUI(Table content) {
        contentCell = content.add().size(1040f, 520f);
    }

    public void showPanel(TabbedPanel panel) {
        panel.show(this);
    }
}
