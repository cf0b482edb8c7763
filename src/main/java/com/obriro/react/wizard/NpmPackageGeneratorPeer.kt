/*
 * Builds the settings form for project generators that start from an npm package: a Node.js
 * interpreter field and a package field, shown either as a standalone panel or added to a wizard
 * settings step. The package field starts disabled while a pooled thread picks a preferred
 * package, then is enabled and filled on the UI thread. validate runs its checks in a fixed order
 * and returns the first error, and listeners re-run it on every change of either field.
 * getSettings packs the current selections into ReactGeneratorSettings.
 */
package com.obriro.react.wizard

import com.obriro.nodejs.NodeJsBundle
import com.obriro.nodejs.boilerplate.node.NodePackage
import com.obriro.nodejs.boilerplate.node.NodePackageRef
import com.obriro.nodejs.boilerplate.npx.NpxCommand
import com.obriro.nodejs.boilerplate.npx.NpxPackageDescriptor
import com.obriro.nodejs.interpreter.NodeJsInterpreter
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField
import com.obriro.nodejs.utils.NodePlatformUtils
import com.obriro.nodejs.utils.UiUtils
import com.obriro.react.ReactConst
import com.obriro.react.node.NodePackageManager
import com.obriro.react.node.ReactPackageDescriptor
import com.obriro.react.node.ui.ReactNodePackageField
import com.obriro.react.settings.ReactGeneratorSettings
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent

abstract class NpmPackageGeneratorPeer(
    private val packageNames: List<String>,
    private val npxCommands: List<NpxCommand>
) :
    ProjectGeneratorPeer<ReactGeneratorSettings> {

    /**
     * Declared before nodePackageField because Kotlin runs property initializers in declaration
     * order, and the package field is built from this interpreter field.
     */
    @Suppress("LeakingThis")
    protected val nodeJsInterpreterField = UiUtils.createAndInitInterpreterField(ProjectManager.getInstance().defaultProject)

    /**
     * Built during construction, but its selection is filled in later by the background lookup
     * started in createAndInitPackageField.
     */
    val nodePackageField = createAndInitPackageField(nodeJsInterpreterField)

    /**
     * Set only by buildUI; it stays null when the form comes from getComponent, and validate then
     * skips both path-based checks.
     */
    private var projectRootPath: String? = null

    abstract fun presentablePackageName(): String

    abstract fun presentableComponentVersionName(): String

    /**
     * Subclass hook that returns an error message or null; validate calls it last and only when
     * projectRootPath is known.
     */
    protected open fun validateProjectPath(projectRootPath: String): String? {
        return null
    }

    /**
     * presentablePackageName() is called here while this base constructor runs, before any
     * subclass property is initialized, so overrides must not read subclass fields.
     */
    private val wizardPanel: DialogPanel = panel {
        val nodeJsInterpreterFieldLabelText = NodeJsInterpreterField.getLabelTextForComponent()
        row(nodeJsInterpreterFieldLabelText) { cell(nodeJsInterpreterField).gap(RightGap.SMALL).align(Align.FILL) }
        row(presentablePackageName()) {
            cell(nodePackageField).gap(RightGap.SMALL).align(Align.FILL)
        }
    }

    /**
     * Returns the same prebuilt panel on every call; browseButton and runnable are not used.
     */
    override fun getComponent(browseButton: TextFieldWithBrowseButton, runnable: Runnable): JComponent {
        return wizardPanel
    }

    /**
     * Records the module content root for validation, then places the same two field instances
     * into the step instead of the panel.
     */
    override fun buildUI(settingsStep: SettingsStep) {
        settingsStep.moduleNameLocationSettings?.let { projectRootPath = it.moduleContentRoot }
        settingsStep.addSettingsField(NodeJsInterpreterField.getLabelTextForComponent(), nodeJsInterpreterField)
        val presentablePackageName = UIUtil.replaceMnemonicAmpersand(presentablePackageName())
        settingsStep.addSettingsField(presentablePackageName, nodePackageField)
    }

    /**
     * Reads the fields at call time, so a call made before the background lookup finishes gets
     * whatever the package field holds then.
     */
    override fun getSettings(): ReactGeneratorSettings =
        ReactGeneratorSettings(
            nodeJsInterpreterRef = getSelectedNodeJsInterpreterRef(),
            nodePackageRef = getSelectedNodePackageRef(),
            nodePackage = getSelectedNodePackage()
        )

    /**
     * Checks run in order: interpreter present, suitable for the project path, interpreter valid,
     * package valid, subclass path check.
     */
    override fun validate(): ValidationInfo? {
        val interpreter = nodeJsInterpreterField.interpreter ?: return ValidationInfo(
            NodeJsBundle.message("dialog.message.node.interpreter.unspecified.error.text"),
            nodeJsInterpreterField
        )

        projectRootPath?.let {
            NodePlatformUtils.validateInterpreterIsSuitableForProjectPath(interpreter, it)?.let { suitableForProjectErrorMessage ->
                return ValidationInfo(
                    suitableForProjectErrorMessage,
                    nodeJsInterpreterField
                )
            }
        }

        interpreter.validate()?.let { return ValidationInfo(it, nodeJsInterpreterField) }

        nodePackageField.selected.validateAndGetErrorMessage(UIUtil.replaceMnemonicAmpersand(presentablePackageName()))?.let {
            return ValidationInfo(it, nodePackageField)
        }
        // Returned without a component because the path error does not belong to either field.
        projectRootPath?.let { validateProjectPath(it) }?.let {
            return ValidationInfo(
                it
            )
        }

        return null
    }

    override fun isBackgroundJobRunning(): Boolean = false

    override fun addSettingsListener(settingsListener: ProjectGeneratorPeer.SettingsListener) {
        // Each change re-runs the full validate and reports only whether it passed.
        nodeJsInterpreterField.addChangeListener { settingsListener.stateChanged(validate() == null) }
        nodePackageField.addSelectionListener { settingsListener.stateChanged(validate() == null) }
    }

    /**
     * If there is at least one npx command and the npx package is detected, the first command's
     * package is used; otherwise the first direct dependency matching packageNames is searched for
     * this interpreter, so an empty npxCommands always takes the search path.
     */
    private fun calcPreferredPackage(npxCommands: List<NpxCommand>, interpreter: NodeJsInterpreter): NodePackage {
        val npxCommand = ContainerUtil.getFirstItem(npxCommands)
        return when {
            npxCommand != null && NodePackageManager.getInstance().detectMostRelevant(ReactConst.NPX_PACKAGE) != null ->
                npxCommand.createPackage()!!

            else -> ReactPackageDescriptor(
                packageNames
            ).findFirstDirectDependencyPackage(nodeJsInterpreterField.project, interpreter)
        }
    }

    /**
     * The interpreter is read once, at call time, so a later interpreter change does not alter
     * this initial pick.
     */
    protected fun createAndInitPackageField(interpreterField: NodeJsInterpreterField): ReactNodePackageField {
        val packageField =
            ReactNodePackageField(
                NpxPackageDescriptor(packageNames, npxCommands),
                interpreterField
            )
        val interpreter = interpreterField.interpreter
        packageField.isEnabled = false
        // The lookup runs on a pooled thread so the UI is not blocked while it runs.
        ApplicationManager.getApplication().executeOnPooledThread {
            val preferredPackage: NodePackage = calcPreferredPackage(npxCommands, interpreter)
            // ModalityState.any() lets the update run while a modal dialog is open, and the
            // project's disposed condition drops it if that project is disposed first.
            ApplicationManager.getApplication().invokeLater(
                {
                    packageField.isEnabled = true
                    packageField.selected = preferredPackage
                },
                ModalityState.any(),
                interpreterField.project.disposed
            )
        }
        return packageField
    }

    fun getSelectedNodeJsInterpreterRef(): NodeJsInterpreterRef = nodeJsInterpreterField.interpreterRef

    /**
     * Open so subclasses can change which package getSettings reports.
     */
    open fun getSelectedNodePackage(): NodePackage = nodePackageField.selected

    fun getSelectedNodePackageRef(): NodePackageRef = nodePackageField.selectedRef
}
