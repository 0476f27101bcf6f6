/*
 * Mutable pair of a string name and value; toString returns the name alone, so anything printing
 * the object shows just its name.
 */
package com.fenvolia.common;

public class NameValue {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return getName();
    }
}
