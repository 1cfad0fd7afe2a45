/*
 * Lets the user pick a month and year with two select boxes and holds the result in a public
 * java.util.Date, whose day updateDaySelector sets to 1. The constructor fills both lists and
 * selects the stored date through updateUI. A listener shared by both boxes reruns
 * updateDaySelector on every change, and getDate writes the selections back.
 */
package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.ui.SelectBoxItem;

import java.util.Date;

public class MonthField extends VisTable {
	/**
	 * Years since 1900, the Date.getYear scale that the year item values share.
	 */
	public final static int CURRENT_YEAR = new Date().getYear();

	public final VisSelectBox<SelectBoxItem> monthSelector = new VisSelectBox<>();
	public final VisSelectBox<SelectBoxItem> yearSelector = new VisSelectBox<>();

	public Date date = new Date();

	private Array<SelectBoxItem> yearItems;
	private Array<SelectBoxItem> monthItems;

	public MonthField(final Date date, int minYear, int maxYear) {
		if (date != null) {
			this.date = new Date(date.getTime());
		}

		yearItems = new Array<>();
		for (int i = minYear; i <= maxYear; i++) {
			// The value stays on the getYear scale and the range includes both bounds. Only the
			// label adds 1900.
			yearItems.add(new SelectBoxItem(String.valueOf(i + 1900), i));
		}

		monthItems = new Array<>();
		for (int i = 0; i <= 11; i++) {
			monthItems.add(new SelectBoxItem(GU.getString("MONTH." + i), i));
		}

		defaults().space(12);

		add(monthSelector);
		add(yearSelector);

		monthSelector.setItems(monthItems);
		yearSelector.setItems(yearItems);

		updateUI();

		ChangeListener changeListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateDaySelector();
			}
		};
		monthSelector.addListener(changeListener);
		yearSelector.addListener(changeListener);

	}

	public MonthField() {
		this(null);
	}

	public MonthField(Date date) {
		// The default range runs from 90 years before to 10 years after the year at class load.
		this(date, CURRENT_YEAR - 90, CURRENT_YEAR + 10);
	}

	/**
	 * Returns null when no item holds the value.
	 */
	private static SelectBoxItem findItem(int value, Array<SelectBoxItem> array) {
		for (SelectBoxItem i : array) {
			if (i.getValue().equals(value)) {
				return i;
			}
		}
		return null;
	}

	private void updateUI() {
		int year = date.getYear(), month = date.getMonth(), day = date.getDate();

		monthSelector.setSelected(findItem(month, monthItems));
		yearSelector.setSelected(findItem(year, yearItems));
		updateDaySelector();
	}

	private void updateDaySelector() {
		// Copies the selected year and month into the stored Date.
		date.setYear((int) yearSelector.getSelected().getValue());
		date.setMonth((int) monthSelector.getSelected().getValue());
		date.setDate(1);

		int maxYear = date.getYear(), maxMonth = date.getMonth() + 1;
		if (maxMonth >= 12) {
			maxMonth = 0;
			maxYear = maxYear + 1;
		}
		Date maxDayDate = new Date(maxYear, maxMonth, 0, 0, 0, 0);
	}

	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public Date getDate() {
		date.setYear((int) yearSelector.getSelected().getValue());
		date.setMonth((int) monthSelector.getSelected().getValue());

		return date;
	}

	public void setDate(Date date) {
		if (date == null) {
			return;
		}

		// The Date is copied so that this field and the caller never share one object.
		this.date = new Date(date.getTime());
		updateUI();
	}
}
