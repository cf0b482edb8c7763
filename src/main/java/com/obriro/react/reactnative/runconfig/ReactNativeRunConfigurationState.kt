/*
 * Holds the persisted fields of a React Native run configuration as delegated
 * RunConfigurationOptions properties, each with the default used when nothing is stored.
 * ReactNativeRunConfiguration reads and writes them through its accessors.
 */
package com.obriro.react.reactnative.runconfig

import com.obriro.react.ReactConst
import com.obriro.react.reactnative.ReactNativePlatform
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RunConfigurationOptions

class ReactNativeRunConfigurationState : RunConfigurationOptions() {
    var workingDirectory: String? by string("")
    var arguments: String? by string("")
    var nodeOptions: String? by string("")
    var nodePath: String? by string("")
    var reactNativePackagePath: String? by string("")
    /**
     * JvmName gives this Boolean getter an is-prefixed Java name.
     */
    @get:JvmName("isPassParentEnv")
    var passParentEnv: Boolean by property(EnvironmentVariablesData.DEFAULT.isPassParentEnvs)
    /**
     * The platform is stored as its readable name and decoded with valueOfReadableName.
     */
    var platform: String? by string(ReactNativePlatform.ANDROID.readableName)
    var envData: Map<String, String> by map()
    @get:JvmName("isOpenInWebBrowser")
    var openInWebBrowser by property(false)
    var packagerHost: String? by string(ReactConst.DEFAULT_HOST)
    var packagerPort: Int by property(ReactConst.DEFAULT_PORT)
    var browserId: String? by string("")
}
