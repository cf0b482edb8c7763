/*
 * Runs a React Native run configuration: execute starts the process, builds a console around it,
 * attaches the console and returns both with the default actions as one execution result. The
 * process comes from ReactNativeRunConsoleComputable, built from the project and this
 * configuration. The console gets three Node and TypeScript output filters, each given the
 * directory of the package.json found under the configuration's working directory.
 */
package com.obriro.react.reactnative.runconfig

import com.obriro.nodejs.npm.filter.NodeConsoleAdditionalFilter
import com.obriro.nodejs.npm.filter.NodeStackTraceFilter
import com.obriro.nodejs.npm.filter.TypeScriptErrorConsoleFilter
import com.obriro.nodejs.utils.LaunchUtils
import com.obriro.nodejs.utils.PackageJsonUtil
import com.obriro.react.reactnative.runconfig.runner.ReactNativeRunConsoleComputable
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore

import java.nio.file.Paths

class ReactNativeRunProfileState(
    environment: ExecutionEnvironment,
    private val runConfiguration: ReactNativeRunConfiguration
) : CommandLineState(environment) {
    private val project: Project = environment.project

    @Throws(ExecutionException::class)
    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
        // The process is started first because the console is built for this handler and then
        // attached to it.
        val processHandler = startProcess()
        val console = createConsole(processHandler)

        console.attachToProcess(processHandler)

        return DefaultExecutionResult(console, processHandler, *createActions(console, processHandler, executor))
    }

    fun createConsole(processHandler: ProcessHandler): ConsoleView {
        // VFS lookup without refresh (false), so a working directory the VFS does not yet know
        // gives null; then no package.json directory is found and the filters get null.
        val selectedSourceRootFile =
            VfsUtil.findFile(Paths.get(runConfiguration.workingDirectory), false)
        val packageJsonFile =
            selectedSourceRootFile?.let { PackageJsonUtil.findChildPackageJsonFile(it) }
        val packageJsonFileDir =
            packageJsonFile?.let { VfsUtilCore.virtualToIoFile(it).parentFile }

        val console = LaunchUtils.createConsole(processHandler, project, false)

        // All three filters receive the same package.json directory, which is null when none was
        // found.
        console.addMessageFilter(NodeStackTraceFilter(project, packageJsonFileDir))
        console.addMessageFilter(NodeConsoleAdditionalFilter(project, packageJsonFileDir))
        console.addMessageFilter(TypeScriptErrorConsoleFilter(project, packageJsonFileDir))

        return console
    }

    override fun startProcess(): ProcessHandler {
        return ReactNativeRunConsoleComputable(project, runConfiguration).compute()
    }
}
