// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.platform.DirectoryProjectGenerator;

public class AbstractNewProjectStep {
    public static final ExtensionPointName<DirectoryProjectGenerator<?>> EP_NAME =
        new ExtensionPointName<>("com.intellij.directoryProjectGenerator");
}
