/*
 * Supplies consoles by handing the process, the project and the viewer flag to
 * LaunchUtils.createConsole, through one shared INSTANCE.
 */
package com.obriro.react.reactnative.runconfig.runner

import com.obriro.nodejs.utils.LaunchUtils
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project

class ViewerProcessRunnerFactory : ProcessRunnerFactory {
    override fun createConsoleView(processHandler: ProcessHandler, project: Project, viewer: Boolean): ConsoleView {
        // Unlike the terminal factory, this one passes the viewer flag on.
        return LaunchUtils.createConsole(processHandler, project, viewer)
    }

    companion object {
        val INSTANCE = ViewerProcessRunnerFactory()
    }
}
