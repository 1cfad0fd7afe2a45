/*
 * Requests the guide text keyed by "hl_bet_" plus the bet dialog's type, then shows an instruction
 * dialog that holds the text in a wrapping label inside a 1000x520 scroll pane. The dialog is
 * built inside the retrieval callback, so nothing appears until that callback receives the
 * content.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowHighLowHelpCallback implements Callback {
    private HighLowBetDialog dialog;

    public ShowHighLowHelpCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() throws Exception {
        App.retrieveGameGuide("hl_bet_" + dialog.getType(), new ArgCallback<String>() {
            @Override
            public void call(final String content) {
                GU.showDialog(new AppDialog(GU.getString("INSTRUCTION"), true) {
                    @Override
                    protected void createUI(Table contentPanel) {
                        VisLabel label = new VisLabel();
                        // Wrapping keeps long text within the 1000-pixel width, so the pane needs
                        // only vertical scrolling.
                        label.setWrap(true);
                        label.setText(content);
                        ScrollPane contentScrollPane = new ScrollPane(label);
                        contentPanel.add(contentScrollPane).size(1000, 520);
                    }
                });
            }
        });
    }
}
