// IDE API stand-in.
package com.intellij.execution.configurations;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface RunConfiguration extends RunProfile {
    ConfigurationFactory getFactory();

    default ConfigurationType getType() {
        ConfigurationFactory factory = getFactory();
        return factory == null ? null : factory.getType();
    }

    void setName(String name);

    Project getProject();

    SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

    default void checkConfiguration() throws RuntimeConfigurationException {}

    default List<BeforeRunTask<?>> getBeforeRunTasks() { return List.of(); }
    default void setBeforeRunTasks(List<BeforeRunTask<?>> tasks) {}
}
