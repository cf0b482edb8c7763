// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

import javax.swing.Icon;

public interface ProjectTemplate {
    String getName();

    String getDescription();

    Icon getIcon();

    /** The builder whose wizard runs this template. */
    ModuleBuilder createModuleBuilder();
}
