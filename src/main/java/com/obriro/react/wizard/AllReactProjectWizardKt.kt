@file:JvmName("AllReactProjectWizardKt")

package com.obriro.react.wizard

import com.obriro.react.settings.ReactGeneratorSettings
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.WebProjectTemplate

/**
 * Collects all React-like project generators, sorted by their order.
 */
fun collectReactGenerators(): List<WebProjectTemplate<ReactGeneratorSettings>> =
    AbstractNewProjectStep.EP_NAME.extensionList
        .filterIsInstance<ReactLikeProjectGenerator>()
        .sortedBy { it.order() }
        .filterIsInstance<WebProjectTemplate<ReactGeneratorSettings>>()
