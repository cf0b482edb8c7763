/*
 * Defines the React Native entry of the new-project wizard and what happens when it runs. The peer
 * collects the settings, and getRunnable turns them into a console runnable that generates the
 * project. Once generation finishes, the project is post-processed and an Android run
 * configuration pointing at the project directory is created and selected.
 */
package com.obriro.react.reactnative.wizard

import com.obriro.nodejs.boilerplate.node.NodePackage
import com.obriro.nodejs.boilerplate.npx.NpxCommand
import com.obriro.nodejs.wizard.runner.NotificationThrowableRunner
import com.obriro.react.ReactBundle
import com.obriro.react.ReactConst
import com.obriro.react.ReactIcons
import com.obriro.react.reactnative.ReactNativePlatform
import com.obriro.react.reactnative.runconfig.ReactNativeRunConfiguration
import com.obriro.react.reactnative.runconfig.ReactNativeRunConfigurationFactory
import com.obriro.react.reactnative.runconfig.getInstance
import com.obriro.react.reactnative.wizard.runner.ReactNativeConsoleGeneratorRunnable
import com.obriro.react.settings.ReactGeneratorSettings
import com.obriro.react.wizard.NpmPackageProjectGenerator
import com.obriro.react.wizard.ReactLikeProjectGenerator
import com.intellij.execution.ExecutionException
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ProjectGeneratorPeer
import java.io.File
import javax.swing.Icon

open class ReactNativeProjectGenerator : NpmPackageProjectGenerator<ReactGeneratorSettings>(), ReactLikeProjectGenerator {
    override fun getName(): String = ReactBundle.message("react.native.plugin.name")

    override fun getId(): String = ReactBundle.message("react.native.plugin.id")

    override fun getIcon(): Icon = ReactIcons.REACT

    override fun getDescription(): String = ReactBundle.message("react.native.wizard.description")

    override fun order(): Int = 2

    /**
     * Joins the package path and index.js with the platform separator. For example, /p/pkg becomes
     * /p/pkg/index.js on Unix.
     */
    protected fun executable(pkg: NodePackage): String {
        return pkg.systemDependentPath + File.separator + "index.js"
    }

    override fun createPeer(): ProjectGeneratorPeer<ReactGeneratorSettings> {
        return ReactNativeProjectGeneratorPeer(packageNames(), getNpxCommands())
    }

    override fun getPackageName(): String {
        return ReactConst.REACT_NATIVE_CLI_PACKAGE
    }

    /**
     * A single npx command, for the React Native CLI package, is offered.
     */
    override fun getNpxCommands(): List<NpxCommand> {
        return mutableListOf(NpxCommand(ReactConst.REACT_NATIVE_CLI_PACKAGE))
    }

    override fun generateInLocalDir(): Boolean = true

    override fun getRunnable(
        project: Project,
        settings: ReactGeneratorSettings,
        projectDir: VirtualFile
    ): NotificationThrowableRunner<ExecutionException> {
        // The interpreter reference is resolved here, and generateInLocalDir(), which is true, is
        // passed on to the runnable.
        val runnable = ReactNativeConsoleGeneratorRunnable(
            project,
            settings.nodeJsInterpreterRef.resolve(project),
            settings.nodePackage,
            projectDir,
            settings.componentVersion,
            generateInLocalDir()
        )

        // Runs after generation: afterGeneration handles the finished process first, and only then
        // is the run configuration added.
        runnable.addAfterGenerationConsumer { processHandler ->
            afterGeneration(project, projectDir, processHandler!!)
            addReactNativeRunConfiguration(project, projectDir)
        }

        return runnable
    }

    private fun addReactNativeRunConfiguration(project: Project, projectDir: VirtualFile) {
        // Creating and selecting the configuration runs on a pooled thread, so the callback
        // returns without waiting for it.
        ApplicationManager.getApplication().executeOnPooledThread {
            RunManager.getInstance(project)
                .setSelectedConfiguration(
                    createConfigurationSettings(project, ReactNativePlatform.ANDROID.readableName, projectDir)
                )
        }
    }

    fun createConfigurationSettings(
        project: Project,
        configName: String,
        workingDir: VirtualFile
    ): RunnerAndConfigurationSettings {
        // Takes the first factory of the React Native configuration type and casts it to
        // ReactNativeRunConfigurationFactory.
        val factory = getInstance().configurationFactories.first() as ReactNativeRunConfigurationFactory

        val runManager = RunManager.getInstance(project)
        val settings = runManager.createConfiguration(configName, factory)

        (settings.configuration as? ReactNativeRunConfiguration)?.apply {
            workingDirectory = workingDir.path
        }
        // The settings are registered with the run manager before they are returned, so the caller
        // gets settings that are already added.
        runManager.addConfiguration(settings)

        return settings
    }
}
