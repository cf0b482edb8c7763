/*
 * Supplies consoles that show a process in an embedded terminal, and one shared INSTANCE serves
 * every caller.
 */
package com.obriro.react.reactnative.runconfig.runner

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.intellij.terminal.TerminalExecutionConsoleBuilder

class TerminalProcessRunnerFactory : ProcessRunnerFactory {
    override fun createConsoleView(processHandler: ProcessHandler, project: Project, viewer: Boolean): ConsoleView {
        // The viewer flag is ignored here, and each console is a terminal console attached to the
        // given handler.
        val console = TerminalExecutionConsoleBuilder(project).build()
        console.attachToProcess(processHandler)
        return console
    }

    companion object {
        val INSTANCE = TerminalProcessRunnerFactory()
    }
}
