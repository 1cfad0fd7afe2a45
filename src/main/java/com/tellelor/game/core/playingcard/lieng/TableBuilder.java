/*
 * Extends the shared table builder with two Lieng betting attributes, maxBet and firstBet, and
 * builds a Lieng GameTable. The two attributes are threaded through the attribute list, their
 * display text, the creation form and its layout. fillFormElements stores the controls under the
 * keys "maxBet" and "firstBet", and layoutFormElements looks them up by the same keys, so the keys
 * must match in both methods.
 */
package com.tellelor.game.core.playingcard.lieng;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

import java.util.LinkedList;
import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone zone) {
        super(zone);
    }
    
    @Override
    protected LinkedList<String> getAttrNames() {
        // New attributes are appended to the inherited list, so they come after the base ones.
        LinkedList<String> attrs = super.getAttrNames();
        attrs.add("maxBet");
        attrs.add("firstBet");
        return attrs;
    }
    
    @Override
    public String getAttrDesc(String attr, String value) {
        // The raw value is put in front of a localized label: value "500" gives "500 " followed by
        // the ATTR_MAX_BET string. Any other attribute falls through to the base class.
        if (attr.equals("maxBet")) {
            return value + " " + GU.getString("ATTR_MAX_BET");
        } else if (attr.equals("firstBet")) {
            return value + " " + GU.getString("ATTR_FIRST_BET");
        } else {
            return super.getAttrDesc(attr, value);
        }
    }
    
    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> initData, boolean partial) {
        Map<String, Actor> elements = super.fillFormElements(initData, partial);
        
        elements.put("maxBet", createSelectBox(new int[]{20, 50, 100, 200, 500, 1000}, "maxBet", initData, 500));
        elements.put("firstBet", createSelectBox(new int[]{1, 2, 5, 10, 20, 50}, "firstBet", initData, 1));

        // When initData is given, both bet controls are disabled, so this form cannot change them.
        if (initData != null) {
            disableElement(elements, "maxBet");
            disableElement(elements, "firstBet");
        }
        return elements;
    }
    
    @Override
    public void layoutFormElements(Table f, Map<String, Actor> elements) {
        super.layoutFormElements(f, elements);
        // Both controls get an empty label and take a full row each, placed below the inherited
        // controls.
        addInputControl(f, "", elements.get("maxBet")).grow().row();
        addInputControl(f, "", elements.get("firstBet")).grow().row();
    }
    
    @Override
    public AbstractGameTable createTable(String id, Place parent) {
        return new GameTable(id, false, parent);
    }
}
