// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.GeneratorNewProjectWizard;
import com.intellij.ide.wizard.NewProjectWizardBaseStep;
import com.intellij.ide.wizard.NewProjectWizardChainStep;
import com.intellij.ide.wizard.NewProjectWizardStep;
import com.intellij.ide.wizard.RootNewProjectWizardStep;

import javax.swing.Icon;

public abstract class WebTemplateNewProjectWizardBase implements GeneratorNewProjectWizard {
    public abstract String getId();

    public abstract String getName();

    public abstract Icon getIcon();

    /** Root, then name/location, then the template step. */
    @Override
    public NewProjectWizardStep createStep(WizardContext context) {
        return NewProjectWizardChainStep.nextStep(new RootNewProjectWizardStep(context), NewProjectWizardBaseStep::new)
            .nextStep(this::createTemplateStep);
    }

    public abstract NewProjectWizardStep createTemplateStep(NewProjectWizardBaseStep parent);
}
