// Stand-in for Capacitor's plugin annotation: the Bridge reads the plugin's name and request codes.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    String name();

    int[] requestCodes() default {};
}
