/*
 * Builds the Next.js settings form by adding a version selector and a TypeScript checkbox to the
 * base npm-package fields. getSettings copies the chosen version and the TypeScript flag into the
 * settings. When TypeScript is checked, it also stores a "--ts" argument array under ARGUMENTS in
 * the settings' user data. getSelectedNodePackage pins create-next-app to the selected version.
 */
package com.obriro.react.nextjs.wizard

import com.obriro.nodejs.boilerplate.node.NodePackage
import com.obriro.nodejs.boilerplate.npx.NpxCommand
import com.obriro.react.ReactBundle
import com.obriro.react.ReactConst
import com.obriro.react.node.ui.VersionSelectorField
import com.obriro.react.settings.ReactGeneratorSettings
import com.obriro.react.wizard.NpmPackageGeneratorPeer
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.openapi.util.Key
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.UIUtil
import org.apache.commons.lang3.StringUtils

class NextJsProjectGeneratorPeer(packageNames: List<String>, npxCommands: List<NpxCommand>) : NpmPackageGeneratorPeer(packageNames, npxCommands) {
    /**
     * The first entry is the latest-version constant, and the rest are fixed release strings in
     * descending order.
     */
    private val versions = mutableListOf<String>(ReactConst.LATEST_VERSION, "16.2.0-canary.58", "16.1.5", "16.1.4", "16.1.3", "16.1.2", "16.1.1-canary.36", "16.1.1", "16.1.0-canary.34", "16.1.0", "16.0.0", "15.6.0-canary.60", "15.6.0", "15.1.11", "15.0.8", "15.0.7", "15.0.6", "15.0.5", "14.2.35")
    private val versionSelectorField: VersionSelectorField = VersionSelectorField(versions)
    private val typeScriptCheckBox = JBCheckBox(ReactBundle.message("react.wizard.typescript.checkbox.label"), false)

    init {
        // Preselecting index 0 makes the latest version the default choice.
        this.versionSelectorField.setSelectedIndex(0)
    }

    override fun presentableComponentVersionName(): String {
        return ReactBundle.message("next.wizard.component.version")
    }

    override fun presentablePackageName(): String {
        return ReactBundle.message("next.wizard.script.label")
    }


    private fun isNextApp(): Boolean {
        // This is a substring test on the displayed text of the selected package, not an exact
        // match.
        return nodePackageField.getSelectedRef().getPresentableText().contains(ReactConst.CREATE_NEXT_APP)
    }


    override fun buildUI(settingsStep: SettingsStep) {
        super.buildUI(settingsStep)
        // The label text goes through mnemonic-ampersand replacement before it is used as the
        // field label.
        val replacedVersionName = UIUtil.replaceMnemonicAmpersand(this.presentableComponentVersionName())
        settingsStep.addSettingsField(replacedVersionName, this.versionSelectorField)
        settingsStep.addSettingsComponent(typeScriptCheckBox)
    }

    override fun getSettings(): ReactGeneratorSettings {
        val settings = super.getSettings()
        settings.componentVersion = this.selectedNextVersion
        settings.isTypeScriptSelected = typeScriptCheckBox.isSelected
        // If the box is unchecked, this method stores no arguments under ARGUMENTS.
        if (typeScriptCheckBox.isSelected) {
            val args: Array<String?> = arrayOf("--ts")
            settings.putUserData(ARGUMENTS, args)
        }
        return settings
    }

    // Version is only meaningful when the create-next-app script is selected
    private val selectedNextVersion: String?
        get() {
            return if (this.isNextApp()) {
                val version = this.versionSelectorField.selectedVersion
                if (StringUtils.isEmpty(version)) ReactConst.LATEST_VERSION else version
            } else {
                null
            }
        }

    override fun getSelectedNodePackage(): NodePackage {
        // For example, selecting "16.1.5" yields the create-next-app constant followed by
        // "@16.1.5".
        return NpxCommand(ReactConst.CREATE_NEXT_APP + "@" + this.selectedNextVersion).createPackage()
    }
}

/**
 * A key, visible across the module, for the extra create-next-app command-line arguments kept in
 * the settings' user data.
 */
internal val ARGUMENTS: Key<Array<String?>> = Key.create<Array<String?>>("create.next.args")
