/*
 * Keeps at most one profile dialog open through the static instance. show opens a new dialog or,
 * if one exists, switches its tab; remove clears the reference so the next show opens a fresh one.
 * Anonymous logins never get the dialog. The nested panel builds each tab's content on demand,
 * limited to tabs the app lists in visibleProfileTabs.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.ui.TabbedDialog;
import com.tellelor.game.ui.TabbedPanel;
import com.tellelor.util.StringUtil;

public class CPlayerProfileTabbedDialog extends TabbedDialog {

    public static CPlayerProfileTabbedDialog instance;

    private CPlayerProfileTabbedPanel mainPanel;

    public static void show(String tabName) {
        if (((App) GU.getApp()).isLoggedInAnonymous()) {
            return;
        }

        if (instance == null) {
            GU.showDialog(new CPlayerProfileTabbedDialog(tabName));
        } else {
            instance.changeTab(tabName);
        }
    }

    private CPlayerProfileTabbedDialog(String tabName) {
        // Registered in the constructor so later show calls reach this dialog instead of creating
        // another.
        instance = this;
        this.mainPanel = new CPlayerProfileTabbedPanel(tabName);
    }

    @Override
    protected void createUI(Table c) {
        super.createUI(c);

        mainPanel.show(this);
    }

    private void changeTab(String tabName) {
        mainPanel.changeTab(tabName);
    }

    public void reloadTab() {
        mainPanel.reloadTab();
    }

    @Override
    public boolean remove() {
        // Cleared before removal so the next show builds a new dialog.
        instance = null;
        return super.remove();
    }

    static class CPlayerProfileTabbedPanel extends TabbedPanel {
        private CPlayerProfileTabbedPanel(String tabName) {
            super("CPLAYER_PROFILE", tabName, "PROFILE", Align.top);
        }

        @Override
        public String[] getTabNames() {
            // Only tabs present in both the fixed list and the app's visible list appear.
            return StringUtil.intersect(new String[]{"PROFILE", "SECURITY", "SAFE_BOX", "HISTORY"}, GU.getApp().visibleProfileTabs);
        }

        @Override
        public Actor createTabPanel(String tabName) throws Exception {
            switch (tabName) {
                case "SECURITY":
                    return new CPlayerSecurityPanel();

                case "SAFE_BOX":
                    return new CPlayerSafeBoxPanel();

                case "HISTORY":
                    return new AccountHistoryPanel(0);

                // PROFILE and any unmatched name fall through to the profile panel.
                default:
                    return new CPlayerProfilePanel();
            }
        }

        public void reloadTab() {
            // Rebuilds the current tab's container before loading its content again.
            buildTabContainer(getCurrentTabName());
            loadContent();
        }

        @Override
        public boolean showExclusiveInTabbedDialog() {
            return true;
        }
    }
}
