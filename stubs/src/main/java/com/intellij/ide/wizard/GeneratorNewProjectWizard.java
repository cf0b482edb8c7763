// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.WizardContext;

/** Declares no id/name/icon: implementers have them as Kotlin properties or as Java methods (both getX()). */
public interface GeneratorNewProjectWizard {
    NewProjectWizardStep createStep(WizardContext context);
}
