package com.fenvolia.common.tasker.dynamic.editor;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

/**
 * The items joined with the input's separator; generated inputs have none and use ",".
 */
public class StringConverterStringArray extends StringConverter<String[]> {
	@Override
	public String convert(String[] value, String separator) {
		return Util.join(value, orDefault(separator));
	}

	@Override
	public String[] convert(String text, String separator) {
		return Util.splitString(text, orDefault(separator));
	}

	private static String orDefault(String separator) {
		return separator == null ? TaskerDynamicInput.DEFAULT_SEPARATOR : separator;
	}
}
