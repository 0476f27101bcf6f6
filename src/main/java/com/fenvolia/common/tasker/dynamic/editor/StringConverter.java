package com.fenvolia.common.tasker.dynamic.editor;

/**
 * Turns an input's value of type T into the text that the editors and the blurb show, and back.
 */
public abstract class StringConverter<T> {
	public abstract String convert(T value, String separator);

	public abstract T convert(String text, String separator);
}
