package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * A closable dialog around a RemoteDataPanel; the caller starts the loading.
 */
public class RemoteDataDialog extends AppDialog {
    private final RemoteDataPanel panel;

    public RemoteDataDialog(String title, RemoteDataPanel panel) {
        super(title, true);
        this.panel = panel;
    }

    @Override
    protected void createUI(Table content) {
        content.add(panel).size(1040f, 520f);
    }
}
