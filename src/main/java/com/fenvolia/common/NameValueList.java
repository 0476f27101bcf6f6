/*
 * List of NameValue pairs with a lookup by name.
 */
package com.fenvolia.common;

import java.util.ArrayList;
import java.util.Collection;

public class NameValueList extends ArrayList<NameValue>{

	public NameValueList() {
		super();
	}

	public NameValueList(Collection<? extends NameValue> collection) {
		super(collection);
	}

	/**
	 * Linear scan that returns the first exact, case-sensitive match, or null; a null name matches
	 * nothing.
	 */
	public NameValue findByName(String name) {
		for (NameValue nameValue:this) {
			if (nameValue.getName().equals(name))
				return nameValue;
		}
		return null;
	}
}
