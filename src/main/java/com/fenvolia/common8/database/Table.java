/*
 * Runtime class annotation whose version TableHelper passes to SQLiteOpenHelper as the database
 * version.
 */
package com.fenvolia.common8.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    int version() default 1;
}
