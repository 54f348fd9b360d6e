package com.talrolia.appguard.monitor.policy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation on policy methods in order to associate them with the signatures of the
 * Android APIs they intercept. It takes in the method signatures of those Android APIs.
 * */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})

public @interface MapSignatures {
    // Each entry names a class descriptor, then "->", the method name and its parameter
    // descriptors, with no return type.
    public String[] value();
}
