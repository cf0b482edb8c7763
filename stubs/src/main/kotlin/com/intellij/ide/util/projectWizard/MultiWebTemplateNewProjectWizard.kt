// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard

import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.ide.wizard.NewProjectWizardBaseStep
import com.intellij.ide.wizard.NewProjectWizardChainStep
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.ide.wizard.RootNewProjectWizardStep
import com.intellij.openapi.project.Project
import javax.swing.Icon

/** One wizard for several templates: root, name/location, then a template choice. */
abstract class MultiWebTemplateNewProjectWizard(val templates: List<WebProjectTemplate<*>>) : GeneratorNewProjectWizard {
    abstract val id: String
    abstract val icon: Icon
    abstract val name: String

    override fun createStep(context: WizardContext): NewProjectWizardStep =
        NewProjectWizardChainStep.nextStep(RootNewProjectWizardStep(context)) { NewProjectWizardBaseStep(it) }
            .nextStep { TemplateStep(it, templates) }

    /** One template step per template; setupProject runs the selected one (the first until select). */
    class TemplateStep(parent: NewProjectWizardBaseStep, templates: List<WebProjectTemplate<*>>) :
        AbstractNewProjectWizardStep(parent) {
        val steps: List<WebTemplateProjectWizardStep<*>> = templates.map { WebTemplateProjectWizardStep(parent, it) }
        var selected: WebTemplateProjectWizardStep<*>? = steps.firstOrNull()

        /** Selects the template by name or id; null (selection kept) when there is none. */
        fun select(nameOrId: String): WebTemplateProjectWizardStep<*>? =
            steps.firstOrNull { it.matches(nameOrId) }?.also { selected = it }

        override fun setupProject(project: Project) {
            selected?.setupProject(project)
        }
    }
}
