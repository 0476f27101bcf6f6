/*
 * Runtime annotation that marks a field as a table column and sets its column name, its upgrade
 * version, whether it is the primary key and whether a missing key gets a generated UUID.
 */
package com.fenvolia.common8.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String name() default "";

	int version() default 1;

	boolean isPrimaryKey() default false;

	boolean generateUuid() default true;
}
