// IDE API stand-in.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

import javax.swing.Icon;

public interface ConfigurationType {
    ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = new ExtensionPointName<>("com.intellij.configurationType");

    String getDisplayName();

    default String getConfigurationTypeDescription() { return getDisplayName(); }
    default Icon getIcon() { return null; }

    String getId();

    ConfigurationFactory[] getConfigurationFactories();
}
