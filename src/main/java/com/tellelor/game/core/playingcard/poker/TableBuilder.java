/*
 * Adds a maxBet attribute to the generic table builder. The attribute is appended to the attribute
 * names and described with a localized suffix. It is offered as a select box in the create form
 * and laid out as its own full-width row. Tables built here are live poker tables.
 */
package com.tellelor.game.core.playingcard.poker;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

import java.util.LinkedList;
import java.util.Map;

/**
 * Builds poker tables. maxBet caps the buy-in at maxBet times the bet amount.
 */
public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone zone) {
        super(zone);
    }

    @Override
    protected LinkedList<String> getAttrNames() {
        LinkedList<String> attrs = super.getAttrNames();
        attrs.add("maxBet");
        return attrs;
    }

    @Override
    public String getAttrDesc(String attr, String value) {
        // Example: the value 200 reads as "200 " followed by the localized ATTR_MAX_BET text;
        // every other attribute is left to the base builder.
        if (attr.equals("maxBet")) return value + " " + GU.getString("ATTR_MAX_BET");
        return super.getAttrDesc(attr, value);
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> initData, boolean partial) {
        Map<String, Actor> elements = super.fillFormElements(initData, partial);
        // The selectable multiples run from 20 to 1000; 100 is passed along with the choices.
        elements.put("maxBet", createSelectBox(new int[]{20, 50, 100, 200, 500, 1000}, "maxBet", initData, 100));
        // When initData is given, the field is disabled, so the shown value cannot be edited.
        if (initData != null) disableElement(elements, "maxBet");
        return elements;
    }

    @Override
    public void layoutFormElements(Table f, Map<String, Actor> elements) {
        super.layoutFormElements(f, elements);
        // No caption; the select box grows to fill its row.
        addInputControl(f, "", elements.get("maxBet")).grow().row();
    }

    @Override
    public AbstractGameTable createTable(String id, Place place) {
        return new GameTable(id, false, place);
    }
}
