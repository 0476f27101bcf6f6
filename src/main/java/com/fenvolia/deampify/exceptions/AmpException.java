/*
 * Stores one user-defined exception rule as a database row holding a name, a pattern text and a
 * regex flag, and tests strings against it. AmpExceptions checks a whole list of these rules.
 */
package com.fenvolia.deampify.exceptions;

import com.fenvolia.common.Util;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common8.database.Column;
import com.fenvolia.common8.database.Table;
import com.fenvolia.common8.database.table.TableItem;

@Table(version = 1)
public class AmpException extends TableItem {
    @Column
    private String exception;
    @Column
    private String name;
    @Column
    private Boolean useRegex;
    public String getException() {
        return exception;
    }

    /**
     * The setters return this, so a rule can be built in one chained expression.
     */
    public AmpException setException(String exception) {
        this.exception = exception;
        return this;
    }

    /**
     * A null flag, such as one from a row stored without the column, is replaced by false and kept
     * in the field, so later reads and saves see false.
     */
    public Boolean getUseRegex() {
        if (useRegex == null)
            useRegex = false;
        return useRegex;
    }

    public AmpException setUseRegex(Boolean useRegex) {
        this.useRegex = useRegex;
        return this;
    }


    public String getName() {
        return name;
    }

    public AmpException setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Passed unchanged to Util.matchesCondition as a fixed argument.
     */
    public static final String INVALID = "$#%&)=&()(&)&";

    /**
     * Returns false for a null or empty string, or for an empty pattern, before the matcher is
     * called. Otherwise it passes getUseRegex, so a null flag counts as false.
     */
    public boolean matches(String string) {
        if (Util.isNullOrEmpty(string)){
            return false;
        }
        String exception = getException();
        if (Util.isNullOrEmpty(exception))
            return false;

        return Util.matchesCondition(CommonApplication.getInstance(), string, exception, INVALID, false, false, this.getUseRegex());
    }
}
