package com.didichuxing.foundation.net.rpc.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in (stubs/, see README) for the DiDi RPC library: the method is an HTTP POST whose body
 * has the given content type; a form is written from the body fields, any other type by the
 * method's Serialization class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Post {
    String contentType() default "application/x-www-form-urlencoded";
}
