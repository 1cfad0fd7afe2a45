package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabbedPanel described by a config node: Name (label key prefix), optional Default (tab),
 * optional Exclusive, and Tabs.<tab> = the dynamic panel of each tab. slotIds[slotIndex], when
 * present, names the tab to open; the tab panels read the following slots.
 */
public class DynamicTabbedPanel extends TabbedPanel {
    private final DicNode def;
    private final String[] slotIds;
    private final int slotIndex;

    public DynamicTabbedPanel(DicNode def, String[] slotIds, int slotIndex) {
        super(def.getString("Name"), slotIds != null && slotIndex < slotIds.length ? slotIds[slotIndex] : null, def.getString("Default"));
        this.def = def;
        this.slotIds = slotIds;
        this.slotIndex = slotIndex;
    }

    @Override
    public Actor createTabPanel(String tab) throws Exception {
        return GU.createDynamicPanel(def.getChild("Tabs." + tab), slotIds, slotIndex + 1);
    }

    @Override
    public String[] getTabNames() {
        List<String> names = new ArrayList<>();
        for (DicNode tab : def.getChild("Tabs").getChildList()) names.add(tab.getNodeName());
        return names.toArray(new String[0]);
    }

    @Override
    public boolean showExclusiveInTabbedDialog() {
        return def.getChild("Exclusive") != null;
    }
}
