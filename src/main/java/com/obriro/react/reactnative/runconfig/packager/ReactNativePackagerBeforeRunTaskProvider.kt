/*
 * Adds a before-run step that starts the React Native packager for React Native run configurations
 * and waits for it before the launch goes on. createTask offers the step only to
 * ReactNativeRunConfiguration. configureTask opens the project-wide packager settings dialog
 * rather than editing the task. executeTask asks the project's ReactNativePackager to start. For a
 * new process it sets up a console on the UI thread, then waits up to 30 seconds for readiness
 * before it may open the packager URL in a browser.
 */
package com.obriro.react.reactnative.runconfig.packager

import com.obriro.react.ReactBundle
import com.obriro.react.ReactIcons
import com.obriro.react.reactnative.runconfig.ReactNativeRunConfiguration
import com.obriro.react.reactnative.runconfig.runner.ConsoleViewPackagerConfigurator
import com.obriro.react.utils.ReactNativeUtil
import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.concurrent.TimeUnit

class ReactNativePackagerBeforeRunTaskProvider : BeforeRunTaskProvider<ReactNativePackagerBeforeRunTask>() {


    override fun getId() = ID

    override fun getIcon() = ReactIcons.REACT

    override fun getName() = ReactBundle.message("react.native.task.packager")

    /**
     * Returns null for any other configuration type, so the step is offered only to React Native
     * configurations; a new task starts enabled.
     */
    override fun createTask(runConfiguration: RunConfiguration): ReactNativePackagerBeforeRunTask? {
        if (runConfiguration is ReactNativeRunConfiguration) {
            val task = ReactNativePackagerBeforeRunTask()
            task.isEnabled = true
            return task
        }
        return null
    }


    override fun isConfigurable(): Boolean {
        return true
    }


    /**
     * The dialog edits the project service ReactNativePackagerConfiguration, not this task;
     * resolving with false reports the task itself as unchanged.
     */
    override fun configureTask(context: DataContext, configuration: RunConfiguration, task: ReactNativePackagerBeforeRunTask): Promise<Boolean> {
        val dialog = ReactNativePackagerConfigurationEditor(configuration.project)
        dialog.show()

        return Promises.resolvedPromise(false)
    }

    override fun executeTask(context: DataContext, runConfiguration: RunConfiguration, environment: ExecutionEnvironment, task: ReactNativePackagerBeforeRunTask): Boolean {
        if (runConfiguration !is ReactNativeRunConfiguration) {
            LOG.error(ReactBundle.message("react.native.task.error", name, runConfiguration.javaClass.name))
            return false
        }

        // A null state ends the before-run step as failed; a state with alreadyStarted set means a
        // running packager is reused.
        val packagerState = ReactNativePackager.getInstance(environment.project).startPackager(runConfiguration)
        if (packagerState == null) {
            LOG.error("ReactNativePackagerState was not defined")
            return false
        }

        val processHandler = packagerState.process

        // Only a newly launched process gets a console and startNotify; invokeLater runs that
        // setup on the UI thread, not the thread running the task.
        if (!packagerState.alreadyStarted) {
            ApplicationManager.getApplication().invokeLater {
                ConsoleViewPackagerConfigurator(ReactBundle.message("react.native.run.config.packager.console.name"), processHandler, environment).configure()
                processHandler.startNotify()
            }
        }

        try {
            // Blocks this thread for at most 30 seconds; a timeout or failure is only logged and
            // skips the browser, but the method still returns true so the run proceeds.
            packagerState.ready.get(30, TimeUnit.SECONDS)

            openMetroInWebBrowser(runConfiguration, environment.project)
        } catch (e: Exception) {
            LOG.warn("Packager did not become ready", e)
        }

        return true
    }


    /**
     * Builds the URL from the packager host and port with path "/" and opens it in the
     * configuration's chosen browser, only when openInWebBrowser is set.
     */
    fun openMetroInWebBrowser(runConfiguration: ReactNativeRunConfiguration, project: Project) {
        if (runConfiguration.openInWebBrowser) {
            val url = ReactNativeUtil.getUrl(runConfiguration.packagerHost, runConfiguration.packagerPort, "/")
            val browser = runConfiguration.webBrowser

            BrowserLauncher.getInstance().browse(url, browser, project)
        }
    }

    companion object {

        private val LOG = Logger.getInstance(ReactNativePackagerBeforeRunTaskProvider::class.java)
    }
}

/**
 * Top-level key returned by getId that identifies this task kind.
 */
val ID = Key.create<ReactNativePackagerBeforeRunTask>("ReactNativePackager")
