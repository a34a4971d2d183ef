package com.didichuxing.foundation.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in (stubs/, see README) for the DiDi RPC library: marks a service method's callback parameter with the thread the callback runs on (MAIN when unmarked). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface TargetThread {
    ThreadType value();
}
