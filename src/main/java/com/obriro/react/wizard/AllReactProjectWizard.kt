/*
 * Builds the React new-project wizard from the registered new-project generators that are
 * React-like, sorted by their order value. Icon and name both come from the first template: the
 * icon is read lazily and throws IllegalStateException if no template exists, whereas the name
 * falls back to a fixed default.
 */
package com.obriro.react.wizard

import com.obriro.react.settings.ReactGeneratorSettings
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.MultiWebTemplateNewProjectWizard
import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.openapi.util.text.StringUtil
import javax.swing.Icon

/**
 * Creates New React Generator UI.
 */
class AllReactProjectWizard : MultiWebTemplateNewProjectWizard(collectReactGenerators()) {

    override val id: String = "AllReact"
    /**
     * Being lazy, an empty template list fails only when the icon is first requested, not when the
     * wizard is constructed.
     */
    override val icon: Icon by lazy {
        templates.firstOrNull()?.icon
            ?: throw IllegalStateException(
                "No React templates available. Check AllReactProjectWizard.collectReactGenerators()"
            )
    }
    override val name: String = pluginName()

    /**
     * Wizard name taken from the first template, capitalized.
     */
    private fun pluginName(): String {
        val templateName = templates.firstOrNull()?.name ?: "React Project"
        return StringUtil.capitalizeWords(templateName, true)
    }
}

/**
 * Collects all React-like project generators, sorted by their order.
 */
fun collectReactGenerators(): List<WebProjectTemplate<ReactGeneratorSettings>> =
    AbstractNewProjectStep.EP_NAME.extensionList
        .filterIsInstance<ReactLikeProjectGenerator>()
        .sortedBy { it.order() }
        .filterIsInstance<WebProjectTemplate<ReactGeneratorSettings>>()
