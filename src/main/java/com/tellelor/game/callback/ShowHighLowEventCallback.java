/*
 * Builds a two-level tabbed panel for the bet dialog's event view and shows it inside an AppDialog
 * titled by the bet type. The outer tabs are WIN_CHAIN, LOSE_CHAIN and RULE. Each chain tab nests
 * a second tabbed panel of DAY, WEEK and MONTH, and each of those builds a HighLowTopChainPanel
 * from the dialog's type and currency, the chain direction and the period. RULE shows a wrapping
 * label that gets its text from the game guide. The outer panel is created first, then added and
 * shown from the dialog's createUI.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.place.HighLowTopChainPanel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.TabbedPanel;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowHighLowEventCallback implements Callback {
    private HighLowBetDialog dialog;

    public ShowHighLowEventCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() throws Exception {
        final TabbedPanel mainPanel = new TabbedPanel("HL_BET_EVENT", null, "RULE", Align.top) {
            @Override
            public Actor createTabPanel(final String parentTabCode) {
                // Both chain codes return from inside the switch, so any other code, RULE
                // included, falls through to the guide-text panel built below.
                switch (parentTabCode) {
                    case "WIN_CHAIN":
                    case "LOSE_CHAIN":
                        String[] tabNames = {"DAY", "WEEK", "MONTH"};
                        // The nested panel keeps parentTabCode through the final parameter, so
                        // each sub-tab knows which chain it belongs to.
                        return new TabbedPanel("HL_BET_EVENT", null, "WEEK", Align.bottom) {
                            @Override
                            public Actor createTabPanel(String tabCode) throws Exception {
                                // Maps the sub-tab code to a period byte: DAY is 1, WEEK is 2 and
                                // MONTH is 3. An unrecognised code also gets 3.
                                byte periodType;
                                switch (tabCode) {
                                    case "DAY":
                                        periodType = 1;
                                        break;
                                    case "WEEK":
                                        periodType = 2;
                                        break;
                                    case "MONTH":
                                        periodType = 3;
                                        break;
                                    default:
                                        periodType = 3;
                                        break;
                                }
                                // The direction byte is 1 for WIN_CHAIN and -1 for LOSE_CHAIN. The
                                // currency int is narrowed to a byte before it is passed.
                                return new HighLowTopChainPanel(dialog.getType(), (byte) dialog.getCurrency(), (byte) (parentTabCode.equals("WIN_CHAIN") ? 1 : -1), periodType);
                            }

                            @Override
                            public String[] getTabNames() {
                                return tabNames;
                            }
                        };
                }

                // The label is put in the panel whether or not the guide text has arrived yet. The
                // callback sets its text whenever retrieveGameGuide invokes it.
                final Label label = new VisLabel();
                label.setWrap(true);
                try {
                    App.retrieveGameGuide("hl_bet_event_" + dialog.getType(), new ArgCallback<String>() {
                        @Override
                        public void call(String val) {
                            label.setText(val);
                        }
                    });
                } catch (Exception ex) {
                    // A failed guide request is reported, and the RULE tab is still built with an
                    // empty label.
                    GU.handleException(ex);
                }
                Table panel = new Table();
                // The scroll pane grows horizontally and is aligned to the top, so short text
                // stays at the top of the tab.
                panel.add(new ScrollPane(label)).growX().expandY().top();
                return panel;
            }

            @Override
            public String[] getTabNames() {
                return new String[]{"WIN_CHAIN", "LOSE_CHAIN", "RULE"};
            }
        };

        GU.showDialog(new AppDialog(GU.getString("HL_BET_EVENT.TITLE." + dialog.getType()), false) {
            @Override
            protected void createUI(Table contentPanel) {
                // Content is fixed at 1040x520, and show(null) is called only after the panel has
                // been added to the dialog.
                contentPanel.add(mainPanel).size(1040, 520);
                mainPanel.show(null);
            }
        });
    }
}
