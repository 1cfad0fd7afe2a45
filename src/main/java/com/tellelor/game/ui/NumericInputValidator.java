package com.tellelor.game.ui;

import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.tellelor.game.GU;

/**
 * Accepts digits that may be grouped by spaces ("1 000 000") and fit a long; the caller strips the
 * spaces before Long.valueOf.
 */
public class NumericInputValidator extends FormInputValidator {
    public NumericInputValidator() {
        super(null);
    }

    @Override
    protected boolean validate(String input) {
        String digits = input.replace(" ", "");
        if (!digits.matches("[0-9]+")) return false;
        try {
            Long.parseLong(digits);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String getErrorMsg() {
        return GU.getString("NUMBER_ONLY");
    }
}
