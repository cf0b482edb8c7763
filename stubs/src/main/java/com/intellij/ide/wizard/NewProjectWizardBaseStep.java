// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.wizard;

public class NewProjectWizardBaseStep extends AbstractNewProjectWizardStep {
    public NewProjectWizardBaseStep(NewProjectWizardStep parent) {
        super(parent);
    }
}
