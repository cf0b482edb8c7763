/*
 * Keeps the project's packager settings in one persisted ReactNativePackagerState and exposes
 * typed properties over it. Each property reads or writes the current state object, which
 * loadState replaces wholesale, so that field is the single store every accessor shares. Unset
 * values fall back to lookups. The interpreter falls back to the manager's initialized reference,
 * and the package to a search through the resolved interpreter.
 */
package com.obriro.react.reactnative.runconfig.packager

import com.obriro.nodejs.boilerplate.node.NodePackage
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef
import com.obriro.react.utils.ReactNativeUtil
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable

/**
 * Represents configuration settings for React Native packager.
 */
@Service(Service.Level.PROJECT)
@State(name = "ReactNativePackager")
class ReactNativePackagerConfiguration(private val project: Project) : PersistentStateComponent<ReactNativePackagerState> {

    private var state = ReactNativePackagerState()

    override fun getState(): ReactNativePackagerState {
        return state
    }

    override fun loadState(state: ReactNativePackagerState) {
        this.state = state
    }


    /**
     * The getter turns null into an empty string, but the setter stores null as given, so the
     * persisted value can still be null.
     */
    var arguments: String?
        get() = state.arguments ?: ""
        set(arguments) {
            state.arguments = arguments
        }


    var nodePath: String?
        get() {
            return state.nodePath
        }
        set(value) {
            state.nodePath = value
        }


    /**
     * A null or blank nodePath, or a name that NodeJsInterpreterRef.create cannot turn into a ref,
     * falls back to the manager's initInterpreterRef.
     */
    fun getNodeJsInterpreterRef(): NodeJsInterpreterRef {
        val interpreterRefName = nodePath
        if (!interpreterRefName.isNullOrBlank()) {
            val ref = NodeJsInterpreterRef.create(interpreterRefName)
            if (ref != null) {
                return ref
            }
        }
        return NodeJsInterpreterManager.getInstance(project).initInterpreterRef()
    }

    fun setNodeJsInterpreterRef(interpreterRef: NodeJsInterpreterRef) {
        nodePath = interpreterRef.getReferenceName()
    }


    var nodeOptions: String?
        get() = state.nodeOptions ?: ""
        set(nodeOptions) {
            state.nodeOptions = nodeOptions
        }


    /**
     * A stored non-blank path is wrapped directly. Otherwise the package is searched for under a
     * read action with the resolved interpreter, and that result is not stored. Setting null
     * clears the stored path.
     */
    var reactNativePackage: NodePackage?
        get() {
            val reactNativePackagePath = state.reactNativePackagePath
            return if (!reactNativePackagePath.isNullOrBlank()) {
                NodePackage(reactNativePackagePath)
            } else ApplicationManager.getApplication().runReadAction(Computable<NodePackage> {
                ReactNativeUtil.findReactNativePackage(
                    project,
                    getNodeJsInterpreterRef().resolve(project)
                )
            })
        }
        set(reactNativePackage) {
            state.reactNativePackagePath = reactNativePackage?.systemIndependentPath
        }


    var workingDirectory: String?
        get() {
            return state.workingDirectory
        }
        set(workingDirectory) {
            state.workingDirectory = workingDirectory
        }


    /**
     * The variables and the pass-parent flag are stored as two state fields and combined into a
     * new EnvironmentVariablesData on every read.
     */
    var envData: EnvironmentVariablesData
        get() {
            return EnvironmentVariablesData.create(state.envData, state.passParentEnv)
        }
        set(envData) {
            state.envData = envData.envs
            state.passParentEnv = envData.isPassParentEnvs
        }


    companion object {

        /**
         * Project-level service, so each project has its own settings instance.
         */
        @JvmStatic
        fun getInstance(project: Project): ReactNativePackagerConfiguration {
            return project.getService(ReactNativePackagerConfiguration::class.java)
        }
    }

}
