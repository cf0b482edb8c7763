/*
 * Runs a ReactNativeRunConfiguration under the Run or Debug executor by starting the local Node.js
 * interpreter on the react-native package with the configured platform and arguments. execute
 * saves all documents and waits for any packager already started for the working directory to
 * become ready. It then builds the process and shows its console on the UI thread, completing the
 * returned promise with the run content. Under Debug, listeners on the packager and app processes
 * share atomic flags. When the app process ends, these flags decide whether to send an Android
 * reload broadcast and whether to show a warning balloon.
 */
package com.obriro.react.reactnative.runconfig.runner

import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.obriro.react.ReactBundle
import com.obriro.react.reactnative.ReactNativePlatform
import com.obriro.react.reactnative.runconfig.ReactNativeRunConfiguration
import com.obriro.react.reactnative.runconfig.packager.PackagerState
import com.obriro.react.reactnative.runconfig.packager.ReactNativePackager
import com.obriro.react.utils.ReactNativeUtil
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.RunContentBuilder
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.PathUtil
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

class ReactNativeProgramRunner : AsyncProgramRunner<RunnerSettings>() {
  override fun getRunnerId(): String = "reactNativeRunner"

  /**
   * Any other executor, or any other profile type, is refused, so execute can cast the run profile
   * without a check.
   */
  override fun canRun(executorId: String, profile: RunProfile) =
    profile is ReactNativeRunConfiguration && (executorId == DefaultRunExecutor.EXECUTOR_ID || executorId == DefaultDebugExecutor.EXECUTOR_ID)

  /**
   * Saving documents first means the react-native tool reads what the editor currently shows
   * rather than stale disk content.
   */
  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    FileDocumentManager.getInstance().saveAllDocuments()

    val runConfiguration = environment.runProfile as ReactNativeRunConfiguration

    val startedPackager = findStartedPackager(runConfiguration)
    // With no started packager, an already completed future lets thenCompose continue at once, so
    // the packager wait is skipped entirely.
    val packagerReady = startedPackager?.ready ?: CompletableFuture.completedFuture(Unit)
    val packagerProcess = startedPackager?.process
    val isRun = environment.executor.id == DefaultRunExecutor.EXECUTOR_ID
    val resultPromise = AsyncPromise<RunContentDescriptor?>()

    val future = packagerReady.thenCompose {
      executeWithPackager(isRun, runConfiguration, this@ReactNativeProgramRunner, environment, packagerProcess)
    }

    // Failures from the composed stage come wrapped, so the message is taken from the cause; if
    // the cause or its message is null, the fixed packager text is used even when the real failure
    // was building the process.
    future.handle { descriptor, error ->
      if (error != null) {
        resultPromise.setError(error.cause?.message ?: "Failed to connect to packager")
      } else
        resultPromise.setResult(descriptor)
    }

    return resultPromise
  }

  /**
   * The returned future stays pending until the invokeLater task runs, which completes it with the
   * descriptor or with the exception from createRunProcess.
   */
  private fun executeWithPackager(
    isRun: Boolean,
    runConfiguration: ReactNativeRunConfiguration,
    programRunner: ReactNativeProgramRunner,
    environment: ExecutionEnvironment,
    packagerProcess: ProcessHandler?
  ): CompletionStage<RunContentDescriptor> {
    val runContentFuture = CompletableFuture<RunContentDescriptor>()

    ApplicationManager.getApplication().invokeLater {
      createAndShowRunContent(programRunner, runConfiguration, environment, runContentFuture, isRun, packagerProcess)
    }
    return runContentFuture
  }

  private fun createAndShowRunContent(
    programRunner: ReactNativeProgramRunner,
    runConfiguration: ReactNativeRunConfiguration,
    environment: ExecutionEnvironment,
    runContentFuture: CompletableFuture<RunContentDescriptor>,
    isRun: Boolean,
    packagerProcess: ProcessHandler?
  ) {
    // A failure to build the process fails the run instead of leaving it pending.
    val runHandler = try {
      programRunner.createRunProcess(runConfiguration, environment)
    } catch (e: Exception) {
      runContentFuture.completeExceptionally(e)
      return
    }

    val project = environment.project
    // The console subscribes to the handler before runReactNative calls startNotify, so early
    // output reaches it.
    val consoleView = ConsoleViewImpl(project, false).apply { attachToProcess(runHandler) }
    // Only the debug executor adds the react-native console and debugger hooks, to this same
    // process; both executors get the run content below.
    if (!isRun) programRunner.runReactNative(environment, runConfiguration, packagerProcess, runHandler)

    val builder = RunContentBuilder(DefaultExecutionResult(consoleView, runHandler), environment)
    // Passing contentToReuse lets a rerun take over the previous tab instead of opening another.
    runContentFuture.complete(builder.showRunContent(environment.contentToReuse))
  }

  /**
   * Listeners are attached only when a packager process is known; without one, the process is
   * simply started and no reload or warning is ever scheduled.
   */
  private fun runReactNative(environment: ExecutionEnvironment, runConfiguration: ReactNativeRunConfiguration, packagerProcess: ProcessHandler?, processHandler: ProcessHandler) {
    val title = "react-native ${runConfiguration.platform.commandLineArgument}"
    val consoleView = ConsoleViewPackagerConfigurator(title, processHandler, environment).configure()

    if (packagerProcess != null) {
      // This flag is shared by the packager listener, the 500 ms reload task and the 5 second
      // warning task, which is why it is atomic across threads.
      val packagerStartedDebug = AtomicBoolean(false)

      // Hides the debug balloon once the packager reports that it started the custom debugger
      val startDebuggerListener = object : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          val text = event.getText()
          // The listener removes itself on the first match, so the flag is set and the balloon
          // hidden at most once per run.
          if (text.contains("Starting custom debugger by executing")) {
            packagerStartedDebug.set(true)
            packagerProcess.removeProcessListener(this)

            val balloon = ToolWindowManager.getInstance(environment.project).getToolWindowBalloon(ToolWindowId.DEBUG)
            balloon?.run {
              ApplicationManager.getApplication().invokeLater {
                balloon.hide()
              }
            }
          }
        }
      }
      packagerProcess.addProcessListener(startDebuggerListener)
      // Tying removal to the console's disposal keeps the listener from staying on the long-lived
      // packager process after the run content is closed.
      Disposer.register(consoleView, {
        packagerProcess.removeProcessListener(startDebuggerListener)
      })

      val appLaunchedMessageReceived = AtomicBoolean(false)
      processHandler.addProcessListener(object : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          val text = event.getText()
          // Any output chunk containing either word counts as the app having launched; this only
          // picks which warning text is shown later.
          if (text.contains("Starting") || text.contains("Launching")) {
            appLaunchedMessageReceived.set(true)
          }
        }

        override fun processTerminated(event: ProcessEvent) {
          // If the packager has not reported starting the debugger within 500 ms of the app
          // process ending, the Android reload is sent.
          AppExecutorUtil.getAppScheduledExecutorService().schedule({
            if (!packagerStartedDebug.get()) {
              enableDebuggingMode(runConfiguration)
            }
          }, 500L, TimeUnit.MILLISECONDS)

          val message = if (appLaunchedMessageReceived.get()) {
            ReactBundle.message("react.native.runner.warning.connection.wait")
          } else {
            ReactBundle.message("react.native.runner.warning.build.failed")
          }

          // The warning is decided 5 seconds later, giving the packager more time after the reload
          // to start the debugger.
          scheduleWarning(packagerStartedDebug, packagerProcess, startDebuggerListener, environment, message)
        }
      })
    }
    processHandler.startNotify()
  }

  /**
   * If the debugger has started by then, nothing happens; otherwise the packager listener is
   * detached and the balloon is shown on the UI thread.
   */
  fun scheduleWarning(packagerStartedDebug: AtomicBoolean, packagerProcess: ProcessHandler, startDebuggerListener: ProcessListener, environment: ExecutionEnvironment, message: String) {
    AppExecutorUtil.getAppScheduledExecutorService().schedule({
      if (!packagerStartedDebug.get()) {
        packagerProcess.removeProcessListener(startDebuggerListener)
        ApplicationManager.getApplication().invokeLater {
          ToolWindowManager.getInstance(environment.project)
            .notifyByBalloon(ToolWindowId.DEBUG, MessageType.WARNING, message)
        }
      }
    }, 5, TimeUnit.SECONDS)
  }

  /**
   * A non-local interpreter fails the cast and a missing package throws ConfigurationException;
   * createAndShowRunContent turns either into a failed run. The command is the interpreter, then
   * the package argument, the platform argument and the user's arguments split from one string.
   */
  private fun createRunProcess(runConfiguration: ReactNativeRunConfiguration, environment: ExecutionEnvironment): KillableColoredProcessHandler {
    val cmd = GeneralCommandLine()

    val interpreter = runConfiguration.nodeJsInterpreterRef.resolve(environment.project) as NodeJsLocalInterpreter
    val reactNativePackage = runConfiguration.reactNativePackage
        ?: throw ConfigurationException(ReactBundle.message("react.native.error.invalid.react.native.path"))

    cmd.addParameter(ReactNativeUtil.reactNativePackageToNodeArgument(reactNativePackage))
    cmd.addParameter(runConfiguration.platform.commandLineArgument)
    cmd.parametersList.addParametersString(runConfiguration.arguments)
    cmd.withWorkDirectory(runConfiguration.workingDirectory)

    // User environment entries go in before the colour defaults, and those use putIfAbsent, so any
    // value the user set wins.
    runConfiguration.envData.configureCommandLine(cmd, true)
    configureUsefulEnvironment(cmd)

    cmd.exePath = interpreter.interpreterSystemIndependentPath

    return KillableColoredProcessHandler(cmd)
  }

  /**
   * Only Android sends anything; other platforms get a promise that is already resolved.
   */
  fun enableDebuggingMode(runConfiguration: ReactNativeRunConfiguration): Promise<Any?> {
    if (runConfiguration.platform != ReactNativePlatform.ANDROID) {
      return Promises.resolvedPromise()
    }

    val packageName = resolveAndroidPackageName(runConfiguration)

    val adbCommand = GeneralCommandLine()
    adbCommand.exePath = "adb"
    // The broadcast action is the package name plus a suffix, e.g. com.example.app gives
    // com.example.app.RELOAD_APP_ACTION, with the boolean extra jsproxy set to true.
    adbCommand.addParameters("shell", "am", "broadcast", "-a", "${packageName}.RELOAD_APP_ACTION", "--ez", "jsproxy", "true")

    val result = AsyncPromise<Any?>()

    val adbProcessHandler = KillableProcessHandler(adbCommand)
    adbProcessHandler.addProcessListener(object : ProcessListener {
      // The promise resolves with null whenever adb ends, whatever its exit code.
      override fun processTerminated(event: ProcessEvent) {
        result.setResult(null)
      }
    })
    adbProcessHandler.startNotify()

    return result
  }

  /**
   * When no manifest package is found, the name is built from the directory name, e.g. a working
   * directory ending in MyApp gives com.myapp, lowercased in the default locale.
   */
  private fun resolveAndroidPackageName(runConfiguration: ReactNativeRunConfiguration): String {
    val effectiveWorkingDirectory = runConfiguration.workingDirectory
    return resolveAndroidPackageNameInManifest(effectiveWorkingDirectory) ?:
           ("com." + PathUtil.getFileName(effectiveWorkingDirectory)).lowercase(Locale.getDefault())
  }

  /**
   * Returns null when the working directory or the manifest at the fixed relative path is not
   * found.
   */
  private fun resolveAndroidPackageNameInManifest(effectiveWorkingDirectory: String): String? {
    val projectRoot = LocalFileSystem.getInstance().findFileByPath(effectiveWorkingDirectory) ?: return null
    val appManifest = projectRoot.findFileByRelativePath("android/app/src/main/AndroidManifest.xml") ?: return null

    val androidManifest = VfsUtil.loadText(appManifest)

    // Takes the first package attribute anywhere in the manifest text; the value may not contain
    // quotes or line breaks.
    val packageRegex = "package=\"([^\"\\n]+)\""
    val packageMatcher = Pattern.compile(packageRegex).matcher(androidManifest)

    val foundPackage = packageMatcher.find()
    return if (foundPackage) packageMatcher.group(1) else null
  }

  /**
   * If the working directory path does not resolve to a file, null is passed on to the packager
   * lookup.
   */
  fun findStartedPackager(runConfiguration: ReactNativeRunConfiguration): PackagerState? {
    val project = runConfiguration.project
    val packager = ReactNativePackager.getInstance(project)

    val workingDir = LocalFileSystem.getInstance().findFileByPath(runConfiguration.workingDirectory)
    return packager.findStartedPackager(workingDir)
  }

  /**
   * PTY command lines are left alone; for the others, the variables ask Node tools to emit colour
   * even though output is piped, which the coloured process handler then renders.
   */
  fun configureUsefulEnvironment(commandLine: GeneralCommandLine) {
    if (commandLine is PtyCommandLine) return
    val environment = commandLine.environment
    environment.putIfAbsent("DEBUG_COLORS", "true")
    environment.putIfAbsent("COLORTERM", "true")
    environment.putIfAbsent("FORCE_COLOR", "true")
    environment.putIfAbsent("npm_config_color", "always")
    environment.putIfAbsent("MOCHA_COLORS", "1")
  }
}
