// IDE API stand-in.
package com.intellij.openapi.components;

public enum RoamingType { DEFAULT, DISABLED }
