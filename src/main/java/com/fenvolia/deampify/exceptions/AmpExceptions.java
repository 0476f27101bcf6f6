/*
 * A list of exception rules, with a check for whether any of them matches a text.
 */
package com.fenvolia.deampify.exceptions;

import java.util.ArrayList;

public class AmpExceptions extends ArrayList<AmpException> {
    /**
     * Stops at the first rule that matches; an empty list gives false.
     */
    public boolean matchesExceptions(String text) {
        for (AmpException exception : this) {
            if (exception.matches(text))
                return true;
        }
        return false;
    }
}
