/*
 * Shows a process handler that is passed in, rather than a newly launched process, in a run tab,
 * since startProcess just returns that handler. execute asks createConsole for the console, and
 * createConsole delegates to configure. configure must run on the event dispatch thread. It builds
 * the console view, wraps it in a panel with a toolbar on the left holding console, stop and close
 * actions, attaches the console to the handler and opens the tab. execute then installs console
 * progress on the same handler and returns the console, the handler and the default actions as the
 * result.
 */
package com.obriro.react.reactnative.runconfig.runner

import com.obriro.nodejs.console.ConsoleProgress
import com.obriro.react.ReactBundle
import com.obriro.react.ReactIcons
import com.obriro.react.reactnative.runconfig.packager.PROCESS_RUNNER_FACTORY
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.actions.StopProcessAction
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.execution.ui.actions.CloseAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.ThreadingAssertions
import java.awt.BorderLayout
import javax.swing.JPanel

class ConsoleViewPackagerConfigurator(
    private val displayName: String,
    private val runHandler: ProcessHandler,
    private val environment: ExecutionEnvironment
) : CommandLineState(environment) {
    private val project: Project = environment.project

    @Throws(ExecutionException::class)
    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
        val console = createConsole(executor)
        // By this point configure has already attached the console to the handler and shown the
        // tab.
        ConsoleProgress.install(console, runHandler)

        return DefaultExecutionResult(
            console,
            runHandler,
            *createActions(console, runHandler, executor)
        )
    }

    @Throws(ExecutionException::class)
    override fun createConsole(executor: Executor): ConsoleView {
        return configure()
    }

    @Throws(ExecutionException::class)
    fun configure(): ConsoleView {
        // Fails when called off the Swing event thread, because the panel and toolbar are built
        // here.
        ThreadingAssertions.assertEventDispatchThread()
        val consoleView = createConsoleView()

        val actionGroup = DefaultActionGroup().apply {
            addAll(consoleView.createConsoleActions().asList())
            add(
                StopProcessAction(
                    ReactBundle.message("react.native.runner.action.stop.text"),
                    null,
                    runHandler
                )
            )
        }

        val consolePanel = JPanel(BorderLayout()).apply {
            add(consoleView.component, BorderLayout.CENTER)

            val toolbar = ActionManager.getInstance()
                .createActionToolbar("ReactNativeRunner", actionGroup, true).apply {
                    // Binds the toolbar's action context to the console, so its console actions
                    // apply to this view.
                    targetComponent = consoleView.component
                }
            add(toolbar.component, BorderLayout.WEST)
        }

        val descriptor = RunContentDescriptor(
            consoleView,
            runHandler,
            consolePanel,
            displayName,
            ReactIcons.REACT
        )
        // The close action needs the descriptor, so it can only be added to the group once the
        // descriptor exists. The toolbar reads from the same group and still picks it up.
        actionGroup.add(CloseAction(environment.executor, descriptor, project))
        consoleView.attachToProcess(runHandler)

        // Because the tab is opened here, each call to createConsole or configure shows a new run
        // content tab.
        RunContentManager.getInstance(project).showRunContent(environment.executor, descriptor)

        return consoleView
    }

    // Falls back to the viewer factory and remembers it on the handler when none was attached.
    private fun createConsoleView(): ConsoleView {
        val processRunnerFactory = runHandler.getUserData(PROCESS_RUNNER_FACTORY)
            ?: ViewerProcessRunnerFactory.INSTANCE.also { runHandler.putUserData(PROCESS_RUNNER_FACTORY, it) }
        return processRunnerFactory.createConsoleView(runHandler, project, true)
    }

    /**
     * Returns the injected handler, so this state never starts a process of its own.
     */
    override fun startProcess(): ProcessHandler {
        return runHandler
    }

}
