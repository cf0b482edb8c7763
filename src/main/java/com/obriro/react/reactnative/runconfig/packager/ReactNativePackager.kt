/*
 * Starts and tracks React Native packager processes, one per existing working directory, and
 * reuses a live one instead of launching a duplicate. startPackager builds a Node command line
 * from the packager and run configurations, starts the process, records its handler and a
 * readiness future in the shared packagers map, then launches a coroutine that probes the host and
 * port. The future completes when the output shows a known ready message or a socket connects, and
 * fails when the process terminates, which also removes the map entry. All access to the map
 * synchronizes on the map itself, and dispose destroys every live process.
 */
package com.obriro.react.reactnative.runconfig.packager

import com.obriro.nodejs.NodeJsBundle
import com.obriro.nodejs.boilerplate.NodeTargetRun
import com.obriro.nodejs.boilerplate.NodeTargetRunOptions
import com.obriro.nodejs.interpreter.NodeJsInterpreter
import com.obriro.nodejs.utils.NodeUtil
import com.obriro.react.ReactConst
import com.obriro.react.reactnative.runconfig.ReactNativeRunConfiguration
import com.obriro.react.reactnative.runconfig.runner.ProcessRunnerFactory
import com.obriro.react.reactnative.runconfig.runner.ViewerProcessRunnerFactory
import com.obriro.react.utils.ReactNativeUtil
import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.target.value.TargetValue
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.ui.accessibility.ScreenReader
import java.io.IOException
import java.net.Socket
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class ReactNativePackager(private val project: Project) : Disposable {
    /**
     * Maps each working directory to its process handler and readiness future, guarded by
     * synchronized(packagers) in every reader and writer, including the termination listener.
     */
    internal val packagers: MutableMap<VirtualFile, Pair<ProcessHandler, CompletableFuture<Unit>>> =
        mutableMapOf()
    /**
     * SupervisorJob keeps one failed probe from cancelling the scope; IO dispatcher because the
     * socket connect blocks.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Only one probe runs at a time, so starting another packager cancels the earlier probe and
     * leaves that future to output or termination.
     */
    private var checkJob: Job? = null

    /**
     * Returns the cached state (Boolean true) or a new one (false); returns null when no React
     * Native package resolves and throws ExecutionException without a Node interpreter.
     */
    fun startPackager(runConfiguration: ReactNativeRunConfiguration): PackagerState? {
        val pkgConfig = ReactNativePackagerConfiguration.getInstance(project)
        val effectiveWorkingDirectory =
            ReactNativeUtil.findEffectiveWorkingDirectory(pkgConfig.workingDirectory, project)

        // Null when the directory doesn't exist; then nothing is cached and every call starts a
        // new process.
        val workingDir: VirtualFile? =
            LocalFileSystem.getInstance().findFileByPath(effectiveWorkingDirectory)

        // Reuse if already running projects
        // Synchronized to keep packager instance safe
        return synchronized(packagers) {
            // Null for a null directory, a missing entry or a terminated process.
            val startedPackager = getStartedPackager(workingDir)
            if (startedPackager == null) {
                val future = CompletableFuture<Unit>()

                val arguments = pkgConfig.arguments
                val nodeInterpreter =
                    pkgConfig.getNodeJsInterpreterRef().resolve(project)
                        ?: throw ExecutionException(
                            NodeJsBundle.message("node.interpreter.unspecified_local_interpreter.dialog.message")
                        )

                val nodeTargetRun = getNodeTargetRun(nodeInterpreter)
                nodeTargetRun.setEnvData(pkgConfig.envData)
                val nodeOptions = pkgConfig.nodeOptions
                if (!nodeOptions.isNullOrBlank()) {
                    nodeTargetRun.addNodeOptions(false, ParametersListUtil.parse(nodeOptions.trim()).map { TargetValue.fixed(it) })
                }
                val commandLine = nodeTargetRun.commandLineBuilder

                // Resolution order is packager config, run configuration, project lookup, then the
                // npx package; if all are null nothing starts and the block returns null.
                val reactNativePackage =
                    pkgConfig.reactNativePackage
                        ?: runConfiguration.reactNativePackage
                        ?: ReactNativeUtil.findReactNativePackage(project, nodeInterpreter)
                        ?: NodeUtil.findBinaryFilePackage(nodeInterpreter, ReactConst.NPX_PACKAGE)
                        ?: return@synchronized null

                commandLine.addParameter(
                    nodeTargetRun.path(ReactNativeUtil.reactNativePackageToNodeArgument(reactNativePackage))
                )
                commandLine.addParameter("start")
                // Add the host and port arguments if they are provided and not the default values
                val packagerHost =
                    runConfiguration.packagerHost ?: ReactConst.DEFAULT_HOST
                val packagerPort = runConfiguration.packagerPort
                // Only non-default values are passed: a null host falls back to DEFAULT_HOST and
                // adds nothing, while a custom port such as 9000 adds "--port 9000".
                if (packagerHost != ReactConst.DEFAULT_HOST) {
                    commandLine.addParameter("--host")
                    commandLine.addParameter(packagerHost)
                }
                if (packagerPort != ReactConst.DEFAULT_PORT) {
                    commandLine.addParameter("--port")
                    commandLine.addParameter(packagerPort.toString())
                }
                commandLine.setWorkingDirectory(nodeTargetRun.path(effectiveWorkingDirectory))
                // User arguments follow the generated ones and are split with shell-style quoting.
                if (!arguments.isNullOrBlank()) {
                    commandLine.addParameters(ParametersListUtil.parse(arguments.trim()))
                }

                val handler = nodeTargetRun.startProcess(reactNativePackage)
                // Stored as user data so code holding the handler can read the runner factory
                // through PROCESS_RUNNER_FACTORY.
                handler.putUserData(PROCESS_RUNNER_FACTORY, ViewerProcessRunnerFactory.INSTANCE)
                // Attached before caching and probing so ready output or an early exit settles the
                // future.
                handler.addProcessListener(createListener(future, workingDir))

                workingDir?.let { packagers[it] = Pair(handler, future) }

                // Probing starts at 50 ms; readiness is whichever of the output match or the open
                // port comes first.
                waitForPackagerOpensPort(50, packagerHost, packagerPort, future)
                PackagerState(handler, false, future)
            } else {
                startedPackager
            }
        }
    }

    private fun getNodeTargetRun(nodeInterpreter: NodeJsInterpreter): NodeTargetRun {
        return NodeTargetRun(
            nodeInterpreter,
            project,
            NodeTargetRunOptions.defaultPtyOptions(ScreenReader.isActive())
        )
    }

    private fun createListener(
        future: CompletableFuture<Unit>,
        workingDir: VirtualFile?
    ): ProcessListener {
        return object : ProcessListener {
            override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                // Each output chunk is checked on its own; completing an already completed future
                // has no effect.
                event.text?.let { text ->
                    // Check if any of the ready patterns are present in the output
                    if (readyPatterns.any { pattern -> text.contains(pattern) }) {
                        future.complete(Unit)
                    }
                }
            }

            override fun processTerminated(event: ProcessEvent) {
                // Removal takes the same lock; completeExceptionally is ignored if the future
                // already completed, so a ready packager's future stays successful after exit.
                workingDir?.let { synchronized(packagers) { packagers.remove(workingDir) } }
                future.completeExceptionally(Throwable(event.text ?: "Process terminated"))
            }
        }
    }

    private fun waitForPackagerOpensPort(
        waitMillis: Int,
        host: String,
        port: Int,
        future: CompletableFuture<Unit>
    ) {
        checkJob?.cancel()

        checkJob =
            coroutineScope.launch {
                // Backoff grows by 10% with truncation: 50, 55, 60, 66, 72 ms and so on, until the
                // future is done or the job is cancelled.
                var delayTime = waitMillis
                while (!future.isDone && isActive) {
                    try {
                        // The connection is only a probe and is closed at once by use.
                        Socket(host, port).use { socket ->
                            // Connection successful, stop checking
                            if (!future.isDone) {
                                future.complete(Unit)
                            }
                            return@launch
                        }
                    } catch (ignored: IOException) {
                        delay(delayTime.toLong())
                        delayTime = (delayTime * 1.1).toInt()
                    }
                }
            }
    }

    private fun getStartedPackager(workingDir: VirtualFile?): PackagerState? {
        // disallow project without working directory
        if (workingDir == null) {
            return null
        }

        // Terminated entries are not removed here; they count as absent and the next start
        // overwrites them.
        return packagers[workingDir]?.takeIf { !it.first.isProcessTerminated }?.let {
            PackagerState(it.first, true, it.second)
        }
    }

    override fun dispose() {
        // Synchronized to keep packager instance safe
        synchronized(packagers) {
            // Only live processes are destroyed, then the map is emptied so no stale handler
            // survives disposal.
            packagers.values.forEach { process ->
                if (!process.first.isProcessTerminated) {
                    process.first.destroyProcess()
                }
            }
            packagers.clear()
        }
    }

    /**
     * It can be used to find packager handlers.
     *
     * @param workingDir the working directory containing packager instance
     */
    fun findStartedPackager(workingDir: VirtualFile?): PackagerState? {
        // Locking keeps the lookup from seeing the map while a start or removal is in progress.
        synchronized(this.packagers) {
            return getStartedPackager(workingDir)
        }
    }

    companion object {
        /**
         * Substrings looked for in packager output; any one marks the packager ready.
         */
        private val readyPatterns =
            listOf(
                "React packager ready.",
                "Metro Bundler ready.",
                "Packager started!",
                "Welcome to React Native!",
                "Welcome to Metro!",
                "Ready at ",
                "Loading dependency graph, done.",
            )

        @JvmStatic
        fun getInstance(project: Project): ReactNativePackager =
            project.service<ReactNativePackager>()
    }
}

/**
 * Key under which startPackager stores the runner factory on the process handler.
 */
val PROCESS_RUNNER_FACTORY = Key.create<ProcessRunnerFactory>("process.runner.factory")
