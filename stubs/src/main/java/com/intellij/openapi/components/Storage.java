// IDE API stand-in.
package com.intellij.openapi.components;

/**
 * Unlike IntelliJ's, class-retained only.
 */
public @interface Storage {
    String value() default "";

    RoamingType roamingType() default RoamingType.DEFAULT;
}
