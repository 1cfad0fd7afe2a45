/*
 * Lets the user pick a calendar date with three select boxes for day, month and year, and keeps
 * the choice in one private java.util.Date. The constructor fills the year and month lists, then
 * updateUI selects the stored date and builds the day list. A single listener on month and year
 * reruns updateDaySelector, so the day list follows the chosen month's length. getDate writes the
 * selections back into the stored Date and returns it.
 */
package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.ui.SelectBoxItem;

import java.util.Date;

public class DateField extends VisTable {
	/**
	 * Years since 1900, the scale of the deprecated Date.getYear, which the year item values also
	 * use.
	 */
	private final static int CURRENT_YEAR = new Date().getYear();

	private final VisSelectBox<SelectBoxItem> daySelector = new VisSelectBox<>();
	private final VisSelectBox<SelectBoxItem> monthSelector = new VisSelectBox<>();
	private final VisSelectBox<SelectBoxItem> yearSelector = new VisSelectBox<>();

	private Date date = new Date();

	private Array<SelectBoxItem> yearItems;
	private Array<SelectBoxItem> monthItems;
	private Array<SelectBoxItem> dayItems;

	@SuppressWarnings("deprecation")
	public DateField(final Date date, int minYear, int maxYear) {
		if (date != null) {
			// The constructor copies the time value so that this field and the caller never share
			// one Date object.
			this.date = new Date(date.getTime());
		}

		yearItems = new Array<>();
		for (int i = minYear; i <= maxYear; i++) {
			// Only the label adds 1900, so value 100 gets the label 2000. Both bounds are
			// included.
			yearItems.add(new SelectBoxItem(String.valueOf(i + 1900), i));

		}

		monthItems = new Array<>();
		for (int i = 0; i <= 11; i++) {
			monthItems.add(new SelectBoxItem(GU.getString("MONTH." + i), i));
		}

		defaults().space(12);

		add(daySelector);
		add(monthSelector);
		add(yearSelector);

		monthSelector.setItems(monthItems);
		yearSelector.setItems(yearItems);

		// Needs both lists set first, because it reads their selections.
		updateUI();

		ChangeListener changeListener = new ChangeListener() {
			@Override public void changed(ChangeEvent event, Actor actor) {
				updateDaySelector();
			}
		};
		monthSelector.addListener(changeListener);
		yearSelector.addListener(changeListener);

	}

	public DateField() {
		this(null);
	}

	public DateField(Date date) {
		this(date, CURRENT_YEAR - 90, CURRENT_YEAR + 10);
	}

	/**
	 * Returns null when no item holds the value, for example a stored year outside
	 * minYear..maxYear.
	 */
	private static SelectBoxItem findItem(int value, Array<SelectBoxItem> array) {
		for (SelectBoxItem i : array) {
			if (i.getValue().equals(value)) {
				return i;
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private void updateUI() {
		// The day is read here, before updateDaySelector resets the stored day to 1.
		int year = date.getYear(), month = date.getMonth(), day = date.getDate();

		monthSelector.setSelected(findItem(month, monthItems));
		yearSelector.setSelected(findItem(year, yearItems));
		updateDaySelector();
		daySelector.setSelected(findItem(day, dayItems));
	}

	@SuppressWarnings("deprecation")
	private void updateDaySelector() {
		// The day goes to 1 first, so a day 31 cannot roll a shorter month into the next one.
		date.setDate(1);
		date.setYear((int) yearSelector.getSelected().getValue());
		date.setMonth((int) monthSelector.getSelected().getValue());

		dayItems = new Array<>();
		// This takes the month after the selected one and wraps December (11) to month 0 of the
		// next year.
		int maxYear = date.getYear(), maxMonth = date.getMonth() + 1;
		if (maxMonth >= 12) {
			maxMonth = 0;
			maxYear = maxYear + 1;
		}
		// day 0 of the following month is the last day of the selected month
		Date maxDayDate = new Date(maxYear, maxMonth, 0, 0, 0, 0);
		// Example: month 1 of year 124 gives day 0 of month 2, which is the 29th, so the list gets
		// 29 items.
		for (int i = 1; i <= maxDayDate.getDate(); i++) {
			dayItems.add(new SelectBoxItem(String.valueOf(i), i));
		}
		daySelector.setItems(dayItems);
	}

	@SuppressWarnings("deprecation")
	public Date getDate() {
		// Returns the stored Date itself rather than a copy, so later changes made by this field
		// show through to the caller.
		date.setYear((int) yearSelector.getSelected().getValue());
		date.setMonth((int) monthSelector.getSelected().getValue());
		date.setDate((int) daySelector.getSelected().getValue());

		return date;
	}

	/**
	 * A null argument leaves the current date unchanged.
	 */
	public void setDate(Date date) {
		if (date == null) {
			return;
		}

		this.date = new Date(date.getTime());
		updateUI();
	}
}
