/*
 * Starts the React Native CLI under a Node.js interpreter and returns its process handler for a
 * run configuration. compute resolves the interpreter and wraps it in a NodeTargetRun with PTY
 * options. It then applies Node options and environment variables, and adds the package
 * executable, the generator arguments and a working directory to the run's command line before
 * starting the process. The interpreter is resolved once and shared by the package lookup and the
 * run. compute also writes the effective working directory back into the configuration.
 */
package com.obriro.react.reactnative.runconfig.runner

import com.obriro.nodejs.boilerplate.NodeTargetRun
import com.obriro.nodejs.boilerplate.NodeTargetRunOptions
import com.obriro.nodejs.boilerplate.node.NodePackage
import com.obriro.nodejs.interpreter.NodeJsInterpreter
import com.obriro.nodejs.utils.NodeUtil
import com.obriro.react.ReactConst
import com.obriro.react.reactnative.runconfig.ReactNativeRunConfiguration
import com.obriro.react.utils.ReactNativeUtil
import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.target.value.TargetValue
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.ui.accessibility.ScreenReader

class ReactNativeRunConsoleComputable(
    private val project: Project,
    private val runConfiguration: ReactNativeRunConfiguration
) : ThrowableComputable<ProcessHandler, ExecutionException> {

    @Throws(ExecutionException::class)
    override fun compute(): ProcessHandler {
        // Resolving the interpreter first means a missing interpreter fails with an
        // ExecutionException before anything else is built.
        val nodeInterpreter = nodeJsInterpreter
        val nodeTargetRun = getNodeTargetRun(nodeInterpreter)
        addNodeOptions(nodeTargetRun)
        addEnvVars(nodeTargetRun)
        val commandLine = nodeTargetRun.commandLineBuilder
        val nodePackage = reactNativePackage(nodeInterpreter)
        // The executable is added first, so every generator argument follows it as an argument of
        // the CLI itself.
        commandLine.addParameter(nodeTargetRun.path(executable(nodePackage)))
        commandLine.addParameters(generatorArgs())
        val effectiveWorkingDirectory = ReactNativeUtil.findEffectiveWorkingDirectory(
            runConfiguration.workingDirectory, project
        )
        // Overwriting the stored value means later reads of the configuration see the resolved
        // directory, not the one the user entered.
        runConfiguration.workingDirectory = effectiveWorkingDirectory
        commandLine.setWorkingDirectory(nodeTargetRun.path(effectiveWorkingDirectory))
        return nodeTargetRun.startProcess(nodePackage)
    }

    /**
     * The PTY options depend on whether a screen reader is active at the moment the run is
     * created.
     */
    private fun getNodeTargetRun(nodeJsInterpreter: NodeJsInterpreter): NodeTargetRun {
        return NodeTargetRun(
            nodeJsInterpreter,
            project,
            NodeTargetRunOptions.defaultPtyOptions(ScreenReader.isActive())
        )
    }

    /**
     * Builds the CLI arguments in a fixed order: the platform argument, --no-packager, the user's
     * own arguments, then the port. For example, arguments " --verbose --mode release" with a
     * non-default port 8082 give [platform argument, --no-packager, --verbose, --mode, release,
     * --port, 8082].
     */
    fun generatorArgs(): List<String> {
        val parameters = ArrayList<String>()
        parameters.add(runConfiguration.platform.commandLineArgument)
        parameters.add("--no-packager")
        val arguments = runConfiguration.arguments
        if (arguments != null && StringUtil.isNotEmpty(arguments)) {
            // Trimming drops the surrounding whitespace, and a quoted part stays a single token
            // under command-line quoting rules.
            parameters.addAll(ParametersListUtil.parse(arguments.trim()))
        }
        // The port is passed only when it differs from the default one
        if (runConfiguration.packagerPort != ReactConst.DEFAULT_PORT) {
            parameters.add("--port")
            parameters.add(runConfiguration.packagerPort.toString())
        }
        return parameters
    }

    fun addNodeOptions(nodeTargetRun: NodeTargetRun) {
        if (StringUtil.isNotEmpty(runConfiguration.nodeOptions)) {
            // Node options are split with command-line quoting rules, and each token becomes a
            // fixed target value.
            nodeTargetRun.addNodeOptions(
                false,
                ParametersListUtil.parse(runConfiguration.nodeOptions.trim())
                    .map { value: String -> TargetValue.fixed(value) }
            )
        }
    }

    fun addEnvVars(nodeTargetRun: NodeTargetRun) {
        // The configuration's environment data is assigned to the run in one step, and nothing is
        // merged here.
        nodeTargetRun.envData = runConfiguration.envData
    }


    /**
     * Turns the chosen package into the argument that Node runs, using ReactNativeUtil.
     */
    fun executable(nodePackage: NodePackage): String {
        return ReactNativeUtil.reactNativePackageToNodeArgument(nodePackage)
    }

    // Configured package first, then the detected React Native package, then npx
    @Throws(ExecutionException::class)
    private fun reactNativePackage(nodeInterpreter: NodeJsInterpreter): NodePackage {
        var reactNativePackage: NodePackage? = runConfiguration.reactNativePackage
        if (reactNativePackage == null) {
            reactNativePackage = ReactNativeUtil.findReactNativePackage(project, nodeInterpreter)
            if (reactNativePackage == null) {
                reactNativePackage = NodeUtil.findBinaryFilePackage(nodeInterpreter, ReactConst.NPX_PACKAGE)
                // The exception is thrown only when all three lookups give null.
                if (reactNativePackage == null)
                    throw ExecutionException("React Native NodePackage was not defined in configuration")
            }
        }
        return reactNativePackage
    }

    /**
     * Each read resolves the interpreter reference again, so compute reads it once and passes the
     * result on.
     */
    @get:Throws(ExecutionException::class)
    private val nodeJsInterpreter: NodeJsInterpreter
        get() = runConfiguration.nodeJsInterpreterRef.resolveWithoutAliases(project)
            ?: throw ExecutionException("Node.js interpreter is not configured")
}
