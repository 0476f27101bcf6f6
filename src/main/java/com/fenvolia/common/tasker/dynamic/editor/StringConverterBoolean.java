/*
 * Converts Boolean inputs to text and back, ignoring the separator; only "true", in any letter
 * case, reads back as true.
 */
package com.fenvolia.common.tasker.dynamic.editor;

public class StringConverterBoolean extends StringConverter<Boolean> {
	@Override
	public String convert(Boolean value, String separator) {
		return value.toString();
	}

	@Override
	public Boolean convert(String text, String separator) {
		return Boolean.valueOf(text);
	}
}
