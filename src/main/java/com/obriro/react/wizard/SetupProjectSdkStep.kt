/*
 * Picks an SDK for a newly created project and assigns it as the project SDK. It reads the SDKs
 * known to the project into a ProjectSdksModel, then looks first for a Node.js-like SDK, then for
 * a JavaScript, TypeScript or web one. If one is found, the assignment is deferred until indexing
 * ends and then done as a write command on the UI thread; if none matches, the project is left
 * unchanged.
 */
package com.obriro.react.wizard

import com.obriro.react.ReactConst
import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel

class SetupProjectSdkStep(parent: NewProjectWizardStep) : AbstractNewProjectWizardStep(parent) {

    override fun setupProject(project: Project) {
        // Получаем список доступных SDK через ProjectSdksModel
        val sdksModel = ProjectSdksModel()
        // The model is empty until reset, so this must run before any search.
        sdksModel.reset(project)
        
        // Ищем подходящий SDK для React проекта (Node.js)
        val suitableSdk = findSuitableSdk(sdksModel)
        
        if (suitableSdk != null) {
            // Отложенно устанавливаем SDK для проекта после завершения DumbMode
            DumbService.getInstance(project).runWhenSmart {
                // runWhenSmart may call back off the UI thread, and invokeLater moves the write
                // onto it.
                ApplicationManager.getApplication().invokeLater {
                    // Changing the project SDK modifies project roots, which must happen inside a
                    // write action.
                    WriteCommandAction.runWriteCommandAction(project) {
                        val rootManager = ProjectRootManager.getInstance(project)
                        rootManager.projectSdk = suitableSdk
                    }
                }
            }
        }
    }
    
    private fun findSuitableSdk(sdksModel: ProjectSdksModel): Sdk? {
        // Приоритет: Node.js, затем JavaScript/TypeScript SDK
        var suitableSdk = findNodeJsSdk(sdksModel)
        
        // The fallback runs only when no SDK passes the Node.js checks.
        if (suitableSdk == null) {
            suitableSdk = findJavaScriptSdk(sdksModel)
        }
        
        return suitableSdk
    }
    
    private fun findNodeJsSdk(sdksModel: ProjectSdksModel): Sdk? {
        // Returns the first match in model order; the substring checks are case-sensitive. A null
        // homePath makes its two checks false, so only the type name can match.
        return sdksModel.sdks.firstOrNull { sdk ->
            val sdkType = sdk.sdkType
            val sdkTypeName = sdkType.name
            val homePath = sdk.homePath
            
            // Проверяем различные возможные имена Node.js SDK
            sdkTypeName.contains(ReactConst.NODE_JS) || 
            homePath?.contains(ReactConst.NODE_PACKAGE) == true ||
            homePath?.contains(ReactConst.NPM_PACKAGE) == true
        }
    }
    
    private fun findJavaScriptSdk(sdksModel: ProjectSdksModel): Sdk? {
        return sdksModel.sdks.firstOrNull { sdk ->
            val sdkType = sdk.sdkType
            val sdkTypeName = sdkType.name
            
            // Only the SDK type name is checked here; the home path is not.
            sdkTypeName.contains(ReactConst.JAVA_SCRIPT) ||
            sdkTypeName.contains(ReactConst.TYPE_SCRIPT) ||
            sdkTypeName.contains(ReactConst.WEB)
        }
    }
}
