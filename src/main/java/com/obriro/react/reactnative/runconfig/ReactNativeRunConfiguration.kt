/*
 * Defines a React Native run configuration whose properties read and write the persisted
 * ReactNativeRunConfigurationState that getOptions returns. Creating one makes sure a packager
 * before-run task exists, and starting one hands this object to ReactNativeRunProfileState.
 * Several getters fill in defaults when the stored value is blank: the Node interpreter comes from
 * the project's interpreter manager, the React Native package is searched for inside a read
 * action, and the browser falls back to an active or registered one. checkConfiguration validates
 * only the working directory.
 */
package com.obriro.react.reactnative.runconfig

import com.obriro.nodejs.boilerplate.node.NodePackage
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef
import com.obriro.react.reactnative.ReactNativePlatform
import com.obriro.react.reactnative.runconfig.packager.ReactNativePackagerBeforeRunTask
import com.obriro.react.utils.ReactNativeUtil
import com.intellij.execution.Executor
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import org.apache.commons.lang3.StringUtils

class ReactNativeRunConfiguration(project: Project, factory: ReactNativeRunConfigurationFactory, name: String)
  : RunConfigurationBase<ReactNativeRunConfigurationState>(project, factory, name) {

    init {
        // When no packager task is present, the whole before-run list is replaced by one enabled
        // packager task, so any other tasks in it are dropped. When a packager task already
        // exists, the list is left as it is.
        if (beforeRunTasks.none { it is ReactNativePackagerBeforeRunTask }) {
            beforeRunTasks = mutableListOf(ReactNativePackagerBeforeRunTask().apply { isEnabled = true })
        }
    }

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> {
        return ReactNativeRunConfigurationEditor(project)
    }

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
        return ReactNativeRunProfileState(environment, this)
    }
    /**
     * Narrows the base options to the state class so the accessors below reach its typed fields.
     * The cast throws if the options object is of another class.
     */
    override fun getOptions() = super.getOptions() as ReactNativeRunConfigurationState

    /**
     * A stored null reads back as an empty string.
     */
    var workingDirectory: String
        get() = options.workingDirectory ?: ""
        set(value) {
            options.workingDirectory = value
        }

    /**
     * The type is nullable, but the getter maps null to an empty string, so it never returns null.
     */
    var arguments: String?
        get() = options.arguments ?: ""
        set(value) {
            options.arguments = value
        }

    var nodeOptions: String
        get() = options.nodeOptions ?: ""
        set(value) {
            options.nodeOptions = value
        }

    var nodePath: String?
        get() = options.nodePath
        set(value) {
            options.nodePath = value
        }

    var nodeJsInterpreterRef: NodeJsInterpreterRef
        get() = options.nodePath?.takeIf { it.isNotBlank() }?.let { NodeJsInterpreterRef.create(it) }
            ?: NodeJsInterpreterManager.getInstance(project).initInterpreterRef()
        set(value) {
            options.nodePath = value.referenceName
        }

    var reactNativePackagePath: String?
        get() = options.reactNativePackagePath
        set(value) {
            options.reactNativePackagePath = value
        }

    var reactNativePackage: NodePackage?
        get() {
            val path = options.reactNativePackagePath
            // With no stored path, the package is looked up from the project and the resolved
            // interpreter inside a read action. Otherwise the stored path is wrapped as it stands,
            // with no existence check.
            return when {
                path.isNullOrBlank() -> ApplicationManager.getApplication().runReadAction(Computable {
                    ReactNativeUtil.findReactNativePackage(project, nodeJsInterpreterRef.resolve(project))
                })
                else -> NodePackage(path)
            }
        }
        set(value) {
            // Setting null clears the stored path, so the next read searches for the package
            // again.
            options.reactNativePackagePath = value?.systemIndependentPath
        }

    var passParentEnv: Boolean
        get() = options.passParentEnv
        set(value) {
            options.passParentEnv = value
        }

    var platform: ReactNativePlatform
        get() = ReactNativePlatform.valueOfReadableName(options.platform)
        set(value) {
            options.platform = value.readableName
        }

    var envData: EnvironmentVariablesData
        get() = EnvironmentVariablesData.create(options.envData, options.passParentEnv)
        set(value) {
            options.envData = value.envs
            options.passParentEnv = value.isPassParentEnvs
        }

    var openInWebBrowser: Boolean
        get() = options.openInWebBrowser
        set(value) {
            options.openInWebBrowser = value
        }

    var browserId: String?
        get() = options.browserId
        set(value) {
            options.browserId = value
        }

    val webBrowser: WebBrowser
        get() {
            val browserById = WebBrowserManager.getInstance().findBrowserById(browserId)
            // A stored id counts only when it is non-empty. For example, browserId "" discards the
            // lookup result and falls through to the first active browser, then to the first
            // registered browser.
            var browser: WebBrowser? = if (StringUtils.isNotEmpty(browserId)) browserById else null

            if (browser == null) {
                browser = WebBrowserManager.getInstance().firstActiveBrowser
                if (browser == null) {
                    browser = WebBrowserManager.getInstance().browsers[0]
                }
            }

            return browser
        }

    //localhost
    var packagerHost: String?
        get() = options.packagerHost
        set(value) {
            options.packagerHost = value
        }

    var packagerPort: Int
        get() = options.packagerPort
        set(value) {
            options.packagerPort = value
        }

    @Throws(RuntimeConfigurationException::class)
    override fun checkConfiguration() {
        // workingDirectory already turns null into "", so this rejects empty and whitespace-only
        // values. No other field is checked.
        if (workingDirectory.isNullOrBlank()) {
            throw RuntimeConfigurationError("Working directory must be specified")
        }
    }

}
