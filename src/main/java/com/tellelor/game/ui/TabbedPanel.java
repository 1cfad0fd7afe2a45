package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Tabs named by getTabNames(), labelled GU.getString(keyPrefix + "." + name). A tab's panel is
 * made by createTabPanel on its first opening and kept. The tab bar sits on the tabAlign side
 * (Align.top by default), or in the dialog header when shown exclusive in a TabbedDialog.
 */
public abstract class TabbedPanel extends VisTable {
    private final String keyPrefix;
    private final int tabAlign;
    private String currentTab;
    private final Map<String, Container<Actor>> containers = new HashMap<>();
    private final Map<String, Button> buttons = new HashMap<>();
    private final Container<Actor> body = new Container<Actor>().fill();

    public TabbedPanel(String keyPrefix, String activeTab, String defaultTab) {
        this(keyPrefix, activeTab, defaultTab, Align.top);
    }

    public TabbedPanel(String keyPrefix, String activeTab, String defaultTab, int tabAlign) {
        this.keyPrefix = keyPrefix;
        this.tabAlign = tabAlign;
        currentTab = activeTab != null ? activeTab : defaultTab;
    }

    public abstract Actor createTabPanel(String tab) throws Exception;

    public abstract String[] getTabNames();

    public boolean showExclusiveInTabbedDialog() {
        return false;
    }

    /**
     * Builds the tab bar and opens the current tab (the first one if it is not a tab name). A
     * dialog, if given, gets this panel as its content.
     */
    public void show(TabbedDialog dialog) {
        String[] names = getTabNames();
        boolean vertical = Align.isLeft(tabAlign) || Align.isRight(tabAlign);
        Table bar = new VisTable();
        bar.defaults().size(200f, 65f).space(8f);
        ButtonGroup<Button> group = new ButtonGroup<>();
        buttons.clear();
        for (final String name : names) {
            VisTextButton button = new VisTextButton(GU.getString(keyPrefix + "." + name), "btn_tab");
            button.getLabel().setWrap(true);
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    changeTab(name);
                }
            });
            group.add(button);
            buttons.put(name, button);
            bar.add(button);
            if (vertical) bar.row();
        }
        clearChildren();
        if (dialog != null && showExclusiveInTabbedDialog()) {
            dialog.getTitleTable().getCells().first().setActor(bar);
            add(body).grow();
        } else if (vertical) {
            if (Align.isRight(tabAlign)) add(body).grow();
            add(bar).top();
            if (Align.isLeft(tabAlign)) add(body).grow();
        } else if (Align.isBottom(tabAlign)) {
            add(body).grow().row();
            add(bar);
        } else {
            add(bar).row();
            add(body).grow();
        }
        if (dialog != null) dialog.contentCell.setActor(this);
        if (!Arrays.asList(names).contains(currentTab)) currentTab = names.length > 0 ? names[0] : null;
        changeTab(currentTab);
    }

    public void changeTab(String tab) {
        if (buttons.isEmpty()) {
            // Not shown yet: show opens this tab.
            currentTab = tab;
            return;
        }
        Button button = buttons.get(tab);
        if (button == null) return;
        currentTab = tab;
        button.setChecked(true);
        if (!containers.containsKey(tab)) buildTabContainer(tab);
        loadContent();
    }

    /**
     * Drops the tab's panel; the next loadContent makes a new one.
     */
    protected void buildTabContainer(String tab) {
        containers.put(tab, new Container<Actor>().fill());
    }

    protected String getCurrentTabName() {
        return currentTab;
    }

    protected void loadContent() {
        Container<Actor> container = containers.get(currentTab);
        if (container.getActor() == null) {
            try {
                Actor panel = createTabPanel(currentTab);
                container.setActor(panel);
                if (panel instanceof TabbedPanel) ((TabbedPanel) panel).show(null);
            } catch (Exception ex) {
                GU.handleException(ex);
            }
        }
        body.setActor(container);
    }
}
