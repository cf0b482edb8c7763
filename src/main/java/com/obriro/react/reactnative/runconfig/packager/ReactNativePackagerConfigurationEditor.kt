/*
 * Modal dialog that edits the project's ReactNativePackagerConfiguration, so its changes apply
 * project-wide rather than to a single task. The init() call builds the form through
 * createCenterPanel and fills it from the stored settings. doOKAction writes every field back
 * before the dialog closes. doValidateAll blocks OK while the interpreter is not a valid local
 * Node.js interpreter or the selected package path is blank.
 */
package com.obriro.react.reactnative.runconfig.packager

import com.obriro.nodejs.interpreter.NodeJsInterpreter
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.obriro.nodejs.utils.UiUtils
import com.obriro.react.ReactBundle
import com.obriro.react.node.ui.ReactNodePackageField
import com.obriro.react.utils.ReactNativeUtil
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.components.JBTextField
import com.intellij.util.ObjectUtils
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import java.awt.GridBagConstraints
import javax.swing.JComponent
import javax.swing.JLabel

class ReactNativePackagerConfigurationEditor(private val project: Project) : DialogWrapper(project) {

    private val nodeInterpreterField = UiUtils.createAndInitInterpreterField(project)
    private val nodeOptionsField = JBTextField().also { it.emptyText.setText(ReactBundle.message("react.native.run.config.form.node-options.tip")) }
    private val reactNativeFieldLabel: JLabel = JLabel(
        ReactBundle.message("react.native.run.config.form.package")
    )
    private val reactNativeField: ReactNodePackageField = ReactNativeUtil.createReactNativePackageField(nodeInterpreterField)


    private val packagerArgumentsField = RawCommandLineEditor()
    private val workingDirField = TextFieldWithBrowseButton()

    /**
     * init() builds the panel through createCenterPanel, so envVarsComponent must be declared
     * before the init block.
     */
    private val envVarsComponent = EnvironmentVariablesTextFieldWithBrowseButton()

    /**
     * init() calls createCenterPanel, so it must run after every field above is initialized; the
     * title is set afterwards.
     */
    init {
        init()

        setTitle(ReactBundle.message("react.native.packager.config.title"))
    }

    /**
     * Key under which the platform remembers this dialog's size and position between openings.
     */
    override fun getDimensionServiceKey(): String {
        return "#com.obriro.react.reactnative.run.config.packager.ReactNativePackagerConfigurationEditor"
    }

    override fun createCenterPanel(): JComponent? {
        // Overriding getFill makes each component stretch horizontally across the form.
        val builder = object : FormBuilder() {
            override fun getFill(component: JComponent): Int {
                return GridBagConstraints.HORIZONTAL
            }
        }
        builder.addLabeledComponent(reactNativeFieldLabel, reactNativeField)
        builder.addLabeledComponent(ReactBundle.message("react.native.run.config.arguments"), packagerArgumentsField)
        val configuration = ReactNativePackagerConfiguration.getInstance(project)

        // The scaled 12-pixel top inset visually separates the interpreter group from the package
        // fields above it.
        builder.addLabeledComponent(ReactBundle.message("react.native.run.config.form.nodejs"), nodeInterpreterField, JBUI.scale(12))
        builder.addLabeledComponent(ReactBundle.message("react.native.run.config.form.node-options"), nodeOptionsField)
        builder.addLabeledComponent(ReactBundle.message("react.native.run.config.form.workdir"), workingDirField)
        builder.addLabeledComponent(ReactBundle.message("react.native.config.env"), envVarsComponent)

        packagerArgumentsField.text = configuration.arguments
        // Reading reactNativePackage may search for a package when no path is stored; a null
        // result leaves the field's default selection.
        val selected = configuration.reactNativePackage
        if (selected != null)
            reactNativeField.selected = selected

        nodeInterpreterField.setInterpreterRef(configuration.getNodeJsInterpreterRef())
        nodeOptionsField.text = configuration.nodeOptions
        // The field shows the effective directory derived from the stored value and the project,
        // so pressing OK saves that derived path even if none was stored.
        workingDirField.text = ReactNativeUtil.findEffectiveWorkingDirectory(configuration.workingDirectory, project)
        envVarsComponent.data = configuration.envData

        return builder.panel
    }

    /**
     * Saves every field, with the interpreter kept as its reference name, before super closes the
     * dialog; stored settings change only here, not on cancel.
     */
    override fun doOKAction() {
        val configuration = ReactNativePackagerConfiguration.getInstance(project)
        configuration.arguments = packagerArgumentsField.text
        configuration.nodePath = nodeInterpreterField.getInterpreterRef().getReferenceName()
        configuration.nodeOptions = nodeOptionsField.text
        configuration.reactNativePackage = reactNativeField.selected
        configuration.workingDirectory = workingDirField.text
        configuration.envData = envVarsComponent.data

        super.doOKAction()
    }

    /**
     * Throws when getErrorMessage returns a message and returns silently when it returns null.
     */
    @Throws(RuntimeConfigurationError::class)
    fun checkForRunConfiguration(interpreter: NodeJsInterpreter?) {
        val errorMessage = getErrorMessage(interpreter)
        if (errorMessage != null) {
            throw RuntimeConfigurationError(errorMessage)
        }
    }

    @NlsContexts.DialogMessage
    fun getErrorMessage(interpreter: NodeJsInterpreter?): String? {
        val nodeJsInterpreter = ObjectUtils.tryCast(interpreter, NodeJsLocalInterpreter::class.java)
        return if (nodeJsInterpreter == null) ReactBundle.message("node.interpreter.unspecified_local_interpreter.dialog.message") else nodeJsInterpreter.validate()
    }

    /**
     * Collects the problems instead of stopping at the first, so interpreter and package errors
     * show together, each attached to its own field; an empty list lets OK proceed.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val validationInfos: MutableList<ValidationInfo> = ArrayList<ValidationInfo>()
        try {
            checkForRunConfiguration(nodeInterpreterField.getInterpreter())
        } catch (e: RuntimeConfigurationException) {
            validationInfos.add(ValidationInfo(e.getLocalizedMessage(), nodeInterpreterField))
        }
        // A selection whose system path is blank, such as when nothing has been chosen, counts as
        // a missing package.
        if (reactNativeField.selected.systemDependentPath.isBlank()) {
            validationInfos.add(
                ValidationInfo(
                    ReactBundle.message("react.native.packager.config.validation.react"),
                    reactNativeField
                )
            )
        }
        return validationInfos
    }


}
