// IDE API stand-in.
package com.intellij.openapi.projectRoots;

@FunctionalInterface
public interface SdkTypeId {
    String getName();
}
