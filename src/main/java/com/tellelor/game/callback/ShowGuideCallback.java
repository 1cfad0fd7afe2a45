/*
 * Asks App.retrieveGameGuide for the guide text of the game named at construction. When the text
 * arrives, it is shown in a dialog as a wrapped label inside a 1040x520 scroll pane.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowGuideCallback implements Callback {
    String gameName;
    public ShowGuideCallback(String gameName) {
        this.gameName=gameName;
    }

    @Override
    public void call() throws Exception {
        App.retrieveGameGuide(gameName, new ArgCallback<String>() {
            @Override
            public void call(final String content) {
                GU.showDialog(new AppDialog(GU.getString("SHOW_GAME_GUIDE"), true) {
                    @Override
                    protected void createUI(Table box) {
                        VisLabel contentLabel = new VisLabel();
                        // Wrapping makes long text fit the pane's width and scroll vertically
                        // instead of widening the dialog.
                        contentLabel.setWrap(true);
                        contentLabel.setText(content);
                        box.add(new ScrollPane(contentLabel)).size(1040, 520);
                    }
                });
            }
        });
    }
}
