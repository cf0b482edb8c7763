// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

public interface ModuleNameLocationSettings {
    String getModuleContentRoot();
}
