/*
 * Registers the React Native run configuration type with a localized name, description, icon and
 * fixed ID. It offers one factory, whose template configurations are ReactNativeRunConfiguration
 * instances named "React Native Run Configuration".
 */
package com.obriro.react.reactnative.runconfig

import com.obriro.react.ReactBundle
import com.obriro.react.ReactIcons
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import javax.swing.Icon

class ReactNativeRunConfigurationType : ConfigurationType {

    override fun getDisplayName(): String {
        return ReactBundle.message("react.native.plugin.name")
    }

    override fun getConfigurationTypeDescription(): String {
        return ReactBundle.message("react.native.run.config.description")
    }

    override fun getIcon(): Icon = ReactIcons.REACT

    override fun getId() = ID

    override fun getConfigurationFactories(): Array<ReactNativeRunConfigurationFactory> = arrayOf(factory)

    companion object {
        // This ID identifies the type, so changing it detaches configurations saved under the old
        // value.
        const val ID = "com.obriro.react.reactnative.run.config.ReactNativeRunConfiguration"
    }

    /**
     * One factory exists per type instance, and it receives this type through its constructor.
     */
    private val factory = object : ReactNativeRunConfigurationFactory(this) {

        override fun createTemplateConfiguration(project: Project): RunConfiguration {
            return ReactNativeRunConfiguration(project, this, "React Native Run Configuration")
        }
    }
}

/**
 * Returns the registered instance of the type instead of constructing a new one.
 */
fun getInstance(): ReactNativeRunConfigurationType {
    return ConfigurationTypeUtil.findConfigurationType(ReactNativeRunConfigurationType::class.java)
}
