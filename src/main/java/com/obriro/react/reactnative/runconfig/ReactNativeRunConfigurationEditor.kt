/*
 * Builds the settings form for a React Native run configuration and copies values between that
 * form and a ReactNativeRunConfiguration. The form is built with the Kotlin UI DSL only when the
 * editor component is first requested, and building it assigns the lateinit component fields as
 * each row is laid out. resetEditorFrom fills those components from a configuration, and
 * applyEditorTo writes them back. Both return without effect until the form exists, and they write
 * some values through different properties than they read, such as browserId, nodePath and
 * reactNativePackagePath.
 */
package com.obriro.react.reactnative.runconfig

import com.obriro.nodejs.settings.ui.NodeJsInterpreterField
import com.obriro.nodejs.utils.UiUtils
import com.obriro.react.ReactBundle
import com.obriro.react.ReactConst
import com.obriro.react.node.ui.ReactNodePackageField
import com.obriro.react.reactnative.ReactNativePlatform
import com.obriro.react.utils.ReactNativeUtil
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.ide.browsers.BrowserSelector
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel

import java.awt.FlowLayout

import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.JTextField
import javax.swing.SpinnerNumberModel

/**
 * Holds each form component in a lateinit field so that the reset and apply methods can reach what
 * createDialogPanel built.
 */
class ReactNativeRunConfigurationEditor(private val project: Project) :
    SettingsEditor<ReactNativeRunConfiguration>() {
    /**
     * The panel is built once, on first access, and the same component is handed out on every
     * later createEditor call.
     */
    private val dialogPanel: JComponent by lazy { createDialogPanel() }
    private lateinit var workingDirectoryField: TextFieldWithBrowseButton
    private lateinit var argumentsField: JBTextField
    private lateinit var nodeOptionsField: JBTextField
    private lateinit var interpreterField: NodeJsInterpreterField
    private lateinit var reactNativeField: ReactNodePackageField
    private lateinit var envVariablesTable: EnvironmentVariablesComponent
    private lateinit var passParentEnvCheckBox: JBCheckBox
    private lateinit var platformAndroidRadio: JBRadioButton
    private lateinit var platformIosRadio: JBRadioButton
    private lateinit var openInWebBrowserCheckBox: JBCheckBox
    private lateinit var packagerConfigPanel: JPanel
    private lateinit var browserSelectorField: BrowserSelector
    private lateinit var packagerHostField: JTextField
    private lateinit var packagerPortField: JSpinner
    /**
     * The first call here triggers the lazy build, which is what initializes every lateinit field
     * below.
     */
    override fun createEditor(): JComponent {
        return dialogPanel
    }

    private fun createDialogPanel(): JComponent {
        return panel {
            row(ReactBundle.message("react.native.run.config.platform")) {
                cell(createPlatformPanel())
                    .align(AlignX.FILL)
            }.bottomGap(BottomGap.SMALL)
            row {
                // The bundler group, with the web launch checkbox, browser, host and port, is
                // built by createPackagerConfigPanel, which also sets those fields.
                packagerConfigPanel = createPackagerConfigPanel()
                cell(packagerConfigPanel)
                    .align(AlignX.FILL)
                    .gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row(ReactBundle.message("react.native.run.config.arguments")) {
                argumentsField = JBTextField().apply {
                    emptyText.text = ReactBundle.message("react.native.run.config.form.arguments.tip")
                }
                cell(argumentsField)
                    .align(AlignX.FILL).gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row(ReactBundle.message("react.native.run.config.form.nodejs")) {
                // The interpreter field must exist before the package row, because the package
                // field is created from it.
                interpreterField = UiUtils.createAndInitInterpreterField(project)
                cell(interpreterField)
                    .align(AlignX.FILL).gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row(ReactBundle.message("react.native.run.config.form.package")) {
                // The package field is tied to interpreterField, so this row has to stay below the
                // interpreter row.
                reactNativeField = ReactNativeUtil.createReactNativePackageField(interpreterField)
                cell(reactNativeField)
                    .align(AlignX.FILL).gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row(ReactBundle.message("react.native.run.config.form.node-options")) {
                nodeOptionsField = JBTextField().apply {
                    emptyText.text = ReactBundle.message("react.native.run.config.form.node-options.tip")
                }
                cell(nodeOptionsField).align(AlignX.FILL).gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row(ReactBundle.message("react.native.run.config.form.workdir")) {
                workingDirectoryField = TextFieldWithBrowseButton().apply {
                    addBrowseFolderListener(
                        project,
                        FileChooserDescriptorFactory.createSingleFolderDescriptor()
                    )
                }
                // The form starts with the guessed project folder; if none can be guessed, the
                // field starts empty.
                project.guessProjectDir()?.let {
                    workingDirectoryField.text = it.path
                }
                cell(workingDirectoryField)
                    .align(AlignX.FILL).gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row {
                envVariablesTable = EnvironmentVariablesComponent()
                cell(envVariablesTable)
                    .align(AlignX.FILL).gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row {
                // Passing the parent environment is on by default in a fresh form.
                passParentEnvCheckBox = JBCheckBox(ReactBundle.message("react.native.run.config.form.pass-parent-env"), true)
                cell(passParentEnvCheckBox)
                    .align(AlignX.FILL).gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
        }
    }

    private fun createPlatformPanel(): JComponent {
        // Left-aligned flow layout with a 10-pixel horizontal gap between the radios and no
        // vertical gap.
        return JPanel(FlowLayout(FlowLayout.LEFT, 10, 0)).apply {
            platformAndroidRadio = JBRadioButton(ReactBundle.message("react.native.run.config.platform.android"), true)
            platformIosRadio = JBRadioButton(ReactBundle.message("react.native.run.config.platform.ios"))
            // The ButtonGroup only makes the two radios mutually exclusive; the adds below are
            // still needed to show them in the panel.
            ButtonGroup().apply {
                add(platformAndroidRadio)
                add(platformIosRadio)
            }
            add(platformAndroidRadio)
            add(platformIosRadio)
        }
    }


    private fun createPackagerConfigPanel(): JPanel {
        return panel {
            group(ReactBundle.message("react.native.run.config.bundler.panel.name")) {
                row {
                    openInWebBrowserCheckBox = JBCheckBox(ReactBundle.message("react.native.run.config.bundler.launch.web"), false)
                    cell(openInWebBrowserCheckBox)
                        .align(AlignX.FILL).gap(RightGap.SMALL)
                }.bottomGap(BottomGap.SMALL)
                row(ReactBundle.message("react.native.run.config.bundler.browser")) {
                    browserSelectorField = BrowserSelector(true)
                    cell(browserSelectorField.mainComponent)
                        .resizableColumn().align(AlignX.FILL)
                }
                row(ReactBundle.message("react.native.run.config.bundler.host")) {
                    // textField() creates and places the field; its component is kept so the host
                    // can be read and written later.
                    val cell = textField()
                    cell.component.text = ReactConst.DEFAULT_HOST
                    cell.align(AlignX.FILL).gap(RightGap.SMALL)
                    packagerHostField = cell.component
                }.bottomGap(BottomGap.SMALL)
                row(ReactBundle.message("react.native.run.config.bundler.port")) {
                    val defaultPort: Int = ReactConst.DEFAULT_PORT
                    // The model takes value, minimum, maximum and step 1; Swing's
                    // SpinnerNumberModel throws IllegalArgumentException if the default lies
                    // outside the bounds.
                    packagerPortField = JSpinner(SpinnerNumberModel(defaultPort, ReactConst.PORT_MIN_VALUE, ReactConst.PORT_MAX_VALUE, 1))
                    // The "#" pattern shows the port without grouping separators, for example
                    // 12345 rather than 12,345.
                    packagerPortField.editor = JSpinner.NumberEditor(packagerPortField, "#")
                    cell(packagerPortField).gap(RightGap.SMALL)
                }.bottomGap(BottomGap.SMALL)
            }
        }
    }

    override fun resetEditorFrom(runConfiguration: ReactNativeRunConfiguration) {
        // Nothing to fill until the form components have been built
        if (::workingDirectoryField.isInitialized) {
            openInWebBrowserCheckBox.isSelected = runConfiguration.openInWebBrowser
            browserSelectorField.selected = runConfiguration.webBrowser
            // A configuration without a stored host shows the default host instead of an empty
            // field.
            packagerHostField.text = runConfiguration.packagerHost ?: ReactConst.DEFAULT_HOST
            packagerPortField.value = runConfiguration.packagerPort
            argumentsField.text = runConfiguration.arguments
            nodeOptionsField.text = runConfiguration.nodeOptions
            // A new configuration has no folder yet and keeps the project folder the form starts with.
            runConfiguration.workingDirectory.takeIf { it.isNotBlank() }?.let { workingDirectoryField.text = it }
            interpreterField.interpreterRef = runConfiguration.nodeJsInterpreterRef
            // A stored package takes priority; otherwise one is looked up using the interpreter
            // set just above, so that line must come first.
            runConfiguration.reactNativePackage?.let {
                reactNativeField.selected = it
            } ?: let {
                val project = runConfiguration.project
                val interpreter = interpreterField.interpreter
                // If no package is found, the package field keeps whatever it already showed.
                ReactNativeUtil.findReactNativePackage(project, interpreter)?.let {
                    reactNativeField.selected = it
                }
            }
            envVariablesTable.envData = runConfiguration.envData
            passParentEnvCheckBox.isSelected = runConfiguration.passParentEnv
            // Selecting the matching radio also clears the other one through their shared
            // ButtonGroup.
            platformAndroidRadio.isSelected = runConfiguration.platform == ReactNativePlatform.ANDROID
            platformIosRadio.isSelected = runConfiguration.platform == ReactNativePlatform.IOS
        }
    }

    /**
     * Mirrors resetEditorFrom, but writes browserId, nodePath and reactNativePackagePath where
     * reset read webBrowser, nodeJsInterpreterRef and reactNativePackage.
     */
    override fun applyEditorTo(runConfiguration: ReactNativeRunConfiguration) {
        if (::workingDirectoryField.isInitialized) {
            runConfiguration.openInWebBrowser = openInWebBrowserCheckBox.isSelected
            // The selected browser is stored by its id, through browserId.
            runConfiguration.browserId = browserSelectorField.selectedBrowserId
            runConfiguration.packagerHost = packagerHostField.text
            // The spinner model was built from Int values, so the cast holds for values the
            // spinner produced.
            runConfiguration.packagerPort = packagerPortField.value as Int
            // The field text is stored as typed, so a blank field saves a blank working directory,
            // which reset then ignores.
            runConfiguration.workingDirectory = workingDirectoryField.text
            runConfiguration.arguments = argumentsField.text
            runConfiguration.nodeOptions = nodeOptionsField.text
            // Only the interpreter reference name is saved, not the reference object.
            runConfiguration.nodePath = interpreterField.interpreterRef.referenceName
            runConfiguration.envData = envVariablesTable.envData
            // The selected package is saved as its system-dependent path string.
            runConfiguration.reactNativePackagePath = reactNativeField.selected.systemDependentPath
            runConfiguration.passParentEnv = passParentEnvCheckBox.isSelected
            // Any state where the Android radio is not selected is saved as iOS.
            runConfiguration.platform = if (this.platformAndroidRadio.isSelected) ReactNativePlatform.ANDROID else ReactNativePlatform.IOS
        }
    }
}
