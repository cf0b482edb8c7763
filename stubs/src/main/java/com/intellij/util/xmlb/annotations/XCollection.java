// IDE API stand-in.
package com.intellij.util.xmlb.annotations;

/**
 * Default class retention here, so reflection cannot see it; IntelliJ's is kept at runtime.
 */
public @interface XCollection {
    String propertyElementName() default "";

    String elementName() default "";
}
