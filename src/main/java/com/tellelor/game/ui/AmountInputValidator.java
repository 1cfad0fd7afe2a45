package com.tellelor.game.ui;

import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.tellelor.game.GU;

/**
 * Accepts a whole amount above zero, written as Long.valueOf reads it.
 */
public class AmountInputValidator extends FormInputValidator {
    private String errorKey = "NUMBER_ONLY";

    public AmountInputValidator() {
        super(null);
    }

    @Override
    protected boolean validate(String input) {
        try {
            errorKey = "AMOUNT_VIOLATED_TOO_SMALL";
            return Long.parseLong(input) > 0;
        } catch (NumberFormatException e) {
            errorKey = "NUMBER_ONLY";
            return false;
        }
    }

    /** The message names the rule that failed last. */
    @Override
    public String getErrorMsg() {
        return GU.getString(errorKey);
    }
}
