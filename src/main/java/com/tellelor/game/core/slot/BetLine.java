/*
 * Holds one bet line: its id, the row it passes through on each reel, its toggle button and a
 * start position. It also stores whether the line is selected in the slot panel's preferences,
 * under a key built from the id.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.Preferences;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class BetLine {
    public final byte id;
    public final byte[] lineIds;
    public String prefKey;
    public VisTextButton button;
    public float initPosX = 0;
    public float initPosY = 0;
    public boolean initPosFirst = true;

    public BetLine(byte id, byte[] lineIds) {
        this.id = id;
        this.lineIds = lineIds;
        prefKey = "betLine" + id;
    }

    public void setupInitPos(float x, float y, boolean firstLine) {
        initPosX = x;
        initPosY = y;
        initPosFirst = firstLine;
    }

    public void saveState(SlotPanel slotPanel) {
        Preferences pref = slotPanel.getPreferences();
        pref.putBoolean(prefKey, button.isChecked());
        pref.flush();
        if (slotPanel != null) {
            slotPanel.updateSelectedBetLineCount();
        }
    }

    public void loadState(SlotPanel slotPanel) {
        Preferences pref = slotPanel.getPreferences();
        // A line with no stored value counts as selected, so on first run every line starts
        // checked.
        button.setChecked(!pref.contains(prefKey) || pref.getBoolean(prefKey));
    }
}
