/*
 * Runtime-visible marker for classes exposed to H5 pages, with a required string value.
 */
package com.garmetro.garvilix.hybrid.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 暴露给 h5 调用的类的注解
 *      类上标注此注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( {ElementType.TYPE})
public @interface Export {
    String  value();
}
