// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.project.Project

/** Steps made one from the other; setupProject runs each step's setupProject in order. */
class NewProjectWizardChainStep<S : NewProjectWizardStep> private constructor(
    val steps: List<NewProjectWizardStep>,
    val step: S
) : NewProjectWizardStep {

    override fun getContext(): WizardContext = step.context

    override fun setupProject(project: Project) = steps.forEach { it.setupProject(project) }

    fun <NS : NewProjectWizardStep> nextStep(create: (S) -> NS): NewProjectWizardChainStep<NS> {
        val next = create(step)
        return NewProjectWizardChainStep(steps + next, next)
    }

    companion object {
        @JvmStatic
        fun <S : NewProjectWizardStep, NS : NewProjectWizardStep> nextStep(step: S, create: (S) -> NS): NewProjectWizardChainStep<NS> =
            NewProjectWizardChainStep(listOf(step), step).nextStep(create)
    }
}
