/*
 * Builds an actor from a DicNode config with GU.createDynamicPanel and shows it; a null config
 * shows nothing. A TabbedPanel whose config has an Exclusive child opens in its own TabbedDialog.
 * Anything else is placed at 1040x520 in an AppDialog titled by the localized Name entry.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.TabbedDialog;
import com.tellelor.game.ui.TabbedPanel;

public class ShowDynamicDialogCallback implements Callback {
    private final DicNode config;
    private final String[] args;

    public ShowDynamicDialogCallback(DicNode config, String[] args) {
        this.config = config;
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        if (config == null) {
            return;
        }

        final Actor actor = GU.createDynamicPanel(config, args, 0);
        if (actor instanceof TabbedPanel && config.getChild("Exclusive") != null) {
            final TabbedDialog d = new TabbedDialog() {
                @Override
                protected void createUI(Table box) {
                    // The base dialog UI is built first so that showPanel has a dialog to place
                    // the panel in.
                    super.createUI(box);
                    showPanel((TabbedPanel) actor);
                }
            };
            GU.showDialog(d);
        } else {
            GU.showDialog(new AppDialog(GU.getString(config.getString("Name")), false) {
                @Override
                protected void createUI(Table box) {
                    box.add(actor).size(1040, 520);
                    // A tabbed panel without Exclusive is still shown with show(null) after being
                    // added to the box.
                    if (actor instanceof TabbedPanel) {
                        ((TabbedPanel) actor).show(null);
                    }
                }
            });
        }
    }
}
