/*
 * Adds a React Native version choice to the npm package wizard peer and writes the chosen version
 * into the generated settings. The selector lists the latest marker followed by fixed versions,
 * and getSettings reads the selection each time it is called.
 */
package com.obriro.react.reactnative.wizard

import com.obriro.nodejs.boilerplate.npx.NpxCommand
import com.obriro.react.ReactBundle
import com.obriro.react.ReactConst
import com.obriro.react.node.ui.VersionSelectorField
import com.obriro.react.settings.ReactGeneratorSettings
import com.obriro.react.wizard.NpmPackageGeneratorPeer
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.util.ui.UIUtil
import org.apache.commons.lang3.StringUtils

class ReactNativeProjectGeneratorPeer(packageNames: List<String>, npxCommands: List<NpxCommand>) : NpmPackageGeneratorPeer(packageNames, npxCommands) {
    private val versions: List<String> = mutableListOf(ReactConst.LATEST_VERSION, "0.74.0", "0.75.0", "0.75.2")

    private val versionSelectorField = VersionSelectorField(versions)
        .apply {
            // Index 1 preselects 0.74.0, the first fixed version, instead of the latest marker at
            // index 0.
            this.selectedIndex = 1
        }

    override fun presentablePackageName(): String {
        return ReactBundle.message("react.native.wizard.package.name")
    }

    override fun presentableComponentVersionName(): String {
        return ReactBundle.message("react.native.wizard.component.version")
    }

    override fun buildUI(settingsStep: SettingsStep) {
        super.buildUI(settingsStep)

        val versionFieldName: String? = UIUtil.replaceMnemonicAmpersand(presentableComponentVersionName())
        // The version field is added after the base fields that super builds.
        settingsStep.addSettingsField(versionFieldName, versionSelectorField)
    }

    override fun getSettings(): ReactGeneratorSettings {
        val settings = super.getSettings()
        settings.componentVersion = getSelectedVersion()

        return settings
    }

    private fun getSelectedVersion(): String {
        val version = versionSelectorField.selectedVersion

        // A null or empty selection falls back to the latest marker, so componentVersion is never
        // empty.
        return if (StringUtils.isEmpty(version)) ReactConst.LATEST_VERSION else version!!
    }
}
