/*
 * Holds the saved settings of a packager run configuration as a BaseState, so each text and flag
 * property is stored as an XML attribute and the environment variables are stored as a collection.
 */
package com.obriro.react.reactnative.runconfig.packager

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.CollectionBean

class ReactNativePackagerState : BaseState() {
    @get:Attribute
    var arguments: String? by string()

    @get:Attribute
    var nodePath: String? by string()

    @get:Attribute
    var nodeOptions: String? by string()

    @get:Attribute
    var reactNativePackagePath: String? by string()

    @get:Attribute
    var workingDirectory: String? by string()

    @get:CollectionBean
    var envData: MutableMap<String, String> by map()

    /**
     * Starts from the default that EnvironmentVariablesData.DEFAULT gives for passing parent
     * environment variables.
     */
    @get:Attribute
    var passParentEnv: Boolean by property(EnvironmentVariablesData.DEFAULT.isPassParentEnvs())
}
