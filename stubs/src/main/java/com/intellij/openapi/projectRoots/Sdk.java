// IDE API stand-in.
package com.intellij.openapi.projectRoots;

public interface Sdk {
    String getName();

    SdkTypeId getSdkType();

    String getHomePath();
}
