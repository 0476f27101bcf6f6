/*
 * With T as String, both abstract conversions share one signature, so this single method serves
 * both ways and returns its argument unchanged.
 */
package com.fenvolia.common.tasker.dynamic.editor;

public class StringConverterString extends StringConverter<String> {
	@Override
	public String convert(String value, String separator) {
		return value;
	}
}
