/*
 * Field annotation kept at runtime that attaches an alternative name string, readable through
 * reflection.
 */
package com.vs98.reflect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface FieldAlias {
    
    public String name();

}
