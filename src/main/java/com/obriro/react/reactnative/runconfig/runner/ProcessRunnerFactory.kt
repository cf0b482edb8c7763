/*
 * Builds a console view bound to a process handler and project; the configurator calls it with
 * viewer set to true.
 */
package com.obriro.react.reactnative.runconfig.runner

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project

interface ProcessRunnerFactory {
    fun createConsoleView(
        processHandler: ProcessHandler,
        project: Project,
        viewer: Boolean
    ): ConsoleView
}
