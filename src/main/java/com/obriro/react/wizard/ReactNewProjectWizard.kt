/*
 * Adapts a WebProjectTemplate of ReactGeneratorSettings into a new-project wizard. The id, name
 * and icon are copied from the template once, at construction, so later changes to the template
 * are not seen. The wizard chains its steps as root, SDK setup, base project step and finally a
 * step driven by the template.
 */
package com.obriro.react.wizard

import com.obriro.react.settings.ReactGeneratorSettings
import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.ide.util.projectWizard.WebTemplateNewProjectWizardBase
import com.intellij.ide.util.projectWizard.WebTemplateProjectWizardStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.NewProjectWizardBaseStep
import com.intellij.ide.wizard.NewProjectWizardChainStep
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.ide.wizard.RootNewProjectWizardStep
import javax.swing.Icon

class ReactNewProjectWizard(val template: WebProjectTemplate<ReactGeneratorSettings>) :
    WebTemplateNewProjectWizardBase() {

    private val id: String = template.id
    private val name: String = template.name
    private val icon: Icon = template.icon

    override fun getId(): String = id

    override fun getName(): String = name

    override fun getIcon(): Icon = icon

    override fun createStep(context: WizardContext): NewProjectWizardStep {
        // Each nextStep gets the previous step as its parent, so this order places
        // SetupProjectSdkStep between the root and base steps and gives createTemplateStep the
        // NewProjectWizardBaseStep it needs.
        return NewProjectWizardChainStep.nextStep(RootNewProjectWizardStep(context)) {
            SetupProjectSdkStep(it)
        }.nextStep {
            NewProjectWizardBaseStep(it)
        }.nextStep {
            createTemplateStep(it)
        }
    }

    override fun createTemplateStep(parent: NewProjectWizardBaseStep): NewProjectWizardStep {
        return WebTemplateProjectWizardStep(parent, template)
    }
}
