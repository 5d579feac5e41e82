/*
 * Numeric operand component for the relation conditions. onInit parses the text value as an int or
 * a float, and test compares two such components for equality only, returning EQUAL_TO or
 * NOT_EQUAL_TO and never an ordering code.
 */
package co.teldanex.darcade.components.logic;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.util.Strings;

public class Number extends ComponentAdapterExtended implements TestRelation {

    // -----------------------------------------------------------------------------------
    // - Attributes

    public String value;
    public boolean integer = true;

    java.lang.Number number;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public void onInit() {
        if (Strings.isEmpty(value)) {
            return;
        }

        if (integer) {
            // Non-numeric text, or a decimal such as 1.5 here, makes parseInt throw
            // NumberFormatException; an empty value leaves number null.
            number = Integer.parseInt(value);
        } else {
            number = Float.parseFloat(value);
        }
    }

    // -----------------------------------------------------------------------------------
    // - Return methods

    @Override
    public int test(Object object) {
        // Provided component is different type?
        if (number == null || ! (object instanceof Number)) {
            return NOT_EQUAL_TO;
        }

        // Number here names this component class, not java.lang.Number, so only another Number
        // component passes the check above.
        Number comparer = (Number) object;

        // Use the same precision!
        if (comparer.number == null || integer != comparer.integer) {
            return NOT_EQUAL_TO;
        }

        if (integer) {
            if (number.intValue() == comparer.number.intValue()) {
                return EQUAL_TO;
            }

            return NOT_EQUAL_TO;
        }

        // Float.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
        if (comparer.number.equals(number)) {
            return EQUAL_TO;
        }

        return NOT_EQUAL_TO;
    }

}
