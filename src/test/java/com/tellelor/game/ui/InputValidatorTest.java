/*
 * Checks which strings the amount and numeric validators accept: amounts must be whole numbers
 * from 1 up to Long.MAX_VALUE, and numerics are digits that may be grouped by spaces.
 */
package com.tellelor.game.ui;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InputValidatorTest {
    @Test
    public void amountIsAWholeNumberAboveZero() {
        AmountInputValidator v = new AmountInputValidator();
        assertTrue(v.validateInput("1"));
        // Long.MAX_VALUE is accepted, and one more, in the list below, is refused.
        assertTrue(v.validateInput("9223372036854775807"));
        for (String bad : new String[] {"", "0", "-5", "1 000", "1.5", "abc", "9223372036854775808"})
            assertFalse(bad, v.validateInput(bad));
    }

    @Test
    public void numericIsDigitsGroupedBySpaces() {
        NumericInputValidator v = new NumericInputValidator();
        assertTrue(v.validateInput("0"));
        assertTrue(v.validateInput("1 000 000"));
        // Twenty digits are refused even though the digits are well formed.
        for (String bad : new String[] {"", " ", "-5", "1.5", "12a", "99999999999999999999"})
            assertFalse(bad, v.validateInput(bad));
    }
}
