// IDE API stand-in.
package com.intellij.util.xmlb.annotations;

/**
 * Has no value element and default class retention; IntelliJ's is kept at runtime and takes a
 * name.
 */
public @interface Attribute {
}
