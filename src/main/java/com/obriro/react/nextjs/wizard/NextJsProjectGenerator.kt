/*
 * Adds a Next.js entry to the new-project wizard that scaffolds the project by running
 * create-next-app through npx. The peer from createPeer collects the settings. getRunnable turns
 * them into a console runner that gets the resolved Node.js interpreter, the chosen package, the
 * target directory, the TypeScript flag and the local-directory choice. When generation finishes,
 * the registered consumer first runs the shared after-generation step and then adds an npm start
 * run configuration.
 */
package com.obriro.react.nextjs.wizard

import com.obriro.nodejs.boilerplate.npm.NpmCommand
import com.obriro.nodejs.boilerplate.npx.NpxCommand
import com.obriro.nodejs.wizard.runner.NotificationThrowableRunner
import com.obriro.react.ReactBundle
import com.obriro.react.ReactConst
import com.obriro.react.settings.ReactGeneratorSettings
import com.obriro.react.wizard.NpmPackageProjectGenerator
import com.obriro.react.wizard.ReactLikeProjectGenerator
import com.intellij.execution.ExecutionException
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ProjectGeneratorPeer

class NextJsProjectGenerator : NpmPackageProjectGenerator<ReactGeneratorSettings>(), ReactLikeProjectGenerator {

    override fun getPackageName(): String {
        return ReactConst.NPX_PACKAGE
    }

    override fun getNpxCommands(): MutableList<NpxCommand> {
        return mutableListOf(NpxCommand(ReactConst.CREATE_NEXT_APP))
    }

    override fun getId(): String {
        return ReactBundle.message("next.plugin.id")
    }

    override fun getName(): String {
        return ReactBundle.message("next.plugin.name")
    }

    override fun getDescription(): String {
        return ReactBundle.message("next.wizard.description")
    }

    /**
     * A fixed rank for ordering this generator among the others; the React generator uses
     * Int.MIN_VALUE, the lowest possible value.
     */
    override fun order(): Int {
        return 1
    }

    override fun getRunnable(
        project: Project,
        settings: ReactGeneratorSettings,
        projectDir: VirtualFile
    ): NotificationThrowableRunner<ExecutionException> {
        val runnable = NextJsConsoleGeneratorRunnable(
            project,
            settings.nodeJsInterpreterRef.resolve(project),
            settings.nodePackage,
            projectDir,
            settings.isTypeScriptSelected,
            generateInLocalDir()
        )
        // The handler is force-unwrapped, so a null handler throws here before the run
        // configuration is created; afterGeneration always runs before the configuration is added.
        runnable.addAfterGenerationConsumer { processHandler ->
            this.afterGeneration(
                project, projectDir, processHandler!!
            )
            addNpmRunConfiguration(project, projectDir)
        }
        return runnable
    }

    private fun addNpmRunConfiguration(project: Project, projectDir: VirtualFile) {
        // The configuration is created on a pooled background thread, so the consumer returns
        // without waiting for it.
        ApplicationManager.getApplication().executeOnPooledThread {
            // The name joins the npm package constant and the START command's option with one
            // space.
            val configName = String.format("%s %s", ReactConst.NPM_PACKAGE, NpmCommand.START.getCliOption(false))
            // This four-argument call resolves to the inherited overload, not to this two-argument
            // method, so it does not recurse.
            addNpmRunConfiguration(project, projectDir, configName, NpmCommand.START)
        }
    }

    override fun createPeer(): ProjectGeneratorPeer<ReactGeneratorSettings> {
        // The peer gets the same npx command list the generator reports, so the form offers
        // exactly create-next-app.
        return NextJsProjectGeneratorPeer(packageNames(), getNpxCommands())
    }


}
