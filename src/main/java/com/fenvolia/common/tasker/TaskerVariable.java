/*
 * Runtime-retained marker for getter methods, read by TaskerVariableInfo through reflection to
 * build a variable's name, label, range and enabled flag.
 */
package com.fenvolia.common.tasker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface TaskerVariable {
	String label() default "";
	String description() default "";
	// Appended to the name base; when empty, name() is used instead.
	String suffix() default "";
	/**
	 * The same as suffix.
	 */
	String name() default "";
	boolean enabled() default false;
	/**
	 * An array variable, like enabled.
	 */
	boolean multiple() default false;
	int minimum() default 0;
	int maximum() default 999999;
	String valueMethod() default "";
}
