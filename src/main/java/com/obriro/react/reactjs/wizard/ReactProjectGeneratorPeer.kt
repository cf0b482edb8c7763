/*
 * Extends the base npm-package form with just a TypeScript checkbox. getSettings records the
 * checkbox state, and ReactProjectGenerator passes that flag on to its console runner. Unlike the
 * Next.js form, it has no version selector and stores no extra arguments in user data.
 */
package com.obriro.react.reactjs.wizard

import com.obriro.nodejs.boilerplate.npx.NpxCommand
import com.obriro.react.ReactBundle
import com.obriro.react.settings.ReactGeneratorSettings
import com.obriro.react.wizard.NpmPackageGeneratorPeer
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.ui.components.JBCheckBox

class ReactProjectGeneratorPeer(packageNames: List<String>, npxCommands: List<NpxCommand>) :
    NpmPackageGeneratorPeer(packageNames, npxCommands) {
    private val typeScriptCheckBox = JBCheckBox(ReactBundle.message("react.wizard.typescript.checkbox.label"), false)

    override fun presentableComponentVersionName(): String {
        return ReactBundle.message("react.native.wizard.component.version")
    }

    override fun presentablePackageName(): String {
        return ReactBundle.message("react.wizard.script.label")
    }


    override fun buildUI(settingsStep: SettingsStep) {
        super.buildUI(settingsStep)
        // The checkbox is added after the base fields, so it appears below them.
        settingsStep.addSettingsComponent(typeScriptCheckBox)
    }

    override fun getSettings(): ReactGeneratorSettings {
        val settings = super.getSettings()
        // The box starts unchecked, so the flag is false unless the user ticks it.
        settings.isTypeScriptSelected = typeScriptCheckBox.isSelected
        return settings
    }
}
