package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.UI;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Builds a game's tables for a zone and describes their attributes: how they are shown in the table
 * dialog and the form that creates a table.
 */
public abstract class AbstractTableBuilder {
	protected final Zone zone;

	public AbstractTableBuilder(Zone zone) {
		this.zone = zone;
	}

	public abstract AbstractGameTable createTable(String id, Place place);

	/**
	 * The attributes the create form sends, in order.
	 */
	protected LinkedList<String> getAttrNames() {
		LinkedList<String> names = new LinkedList<>();
		names.add("betAmt");
		names.add("password");
		return names;
	}

	/**
	 * The text shown for a table attribute; null or "" hides it.
	 */
	public String getAttrDesc(String attr, String value) {
		return null;
	}

	/**
	 * A non-null initData holds the values of an existing table.
	 */
	public Map<String, Actor> fillFormElements(Map<String, String> initData, boolean partial) {
		Map<String, Actor> elements = new LinkedHashMap<>();
		int[] bets = new int[zone.betAmounts.size()];
		for (int i = 0; i < bets.length; i++) bets[i] = zone.betAmounts.get(i);
		elements.put("betAmt", createSelectBox(bets, "betAmt", initData, bets.length > 0 ? bets[0] : 0));
		VisTextField password = new VisTextField(initData == null ? "" : initData.get("password"));
		password.setPasswordMode(true);
		password.setPasswordCharacter('*');
		elements.put("password", password);
		if (initData != null) disableElement(elements, "betAmt");
		return elements;
	}

	public void layoutFormElements(Table f, Map<String, Actor> elements) {
		UI.addInputControl(f, "BET_AMT", elements.get("betAmt")).row();
		UI.addInputControl(f, "PASSWORD", elements.get("password")).row();
	}

	/**
	 * The form's values by attribute name, as the create request sends them.
	 */
	public Map<String, String> getFormValues(Map<String, Actor> elements) {
		Map<String, String> values = new LinkedHashMap<>();
		for (String name : getAttrNames()) {
			Actor a = elements.get(name);
			if (a instanceof SelectBox) {
				values.put(name, String.valueOf(((SelectBoxItem<?>) ((SelectBox<?>) a).getSelected()).getValue()));
			} else if (a instanceof TextField) {
				values.put(name, ((TextField) a).getText());
			}
		}
		return values;
	}

	/**
	 * The initial choice is initData's value for name if it is one of the values, else defaultValue.
	 */
	protected Actor createSelectBox(int[] values, String name, Map<String, String> initData, int defaultValue) {
		Array<SelectBoxItem> items = new Array<>();
		for (int v : values) items.add(new SelectBoxItem<>(StringUtil.formatMoney(v), v));
		SelectBox<SelectBoxItem> box = UI.createSelectBox(items, defaultValue);
		String init = initData == null ? null : initData.get(name);
		for (int i = 0; i < values.length; i++) {
			if (String.valueOf(values[i]).equals(init)) box.setSelectedIndex(i);
		}
		return box;
	}

	protected void disableElement(Map<String, Actor> elements, String name) {
		Actor a = elements.get(name);
		if (a instanceof Disableable) ((Disableable) a).setDisabled(true);
	}

	protected Cell addInputControl(Table f, String label, Actor control) {
		f.add(new VisLabel(label, "input")).align(Align.right);
		return f.add(control);
	}
}
