/*
 * Creates React Native run configurations for a given configuration type, supplying the template
 * configuration, an id and the persisted state class.
 */
package com.obriro.react.reactnative.runconfig;

import com.obriro.react.ReactBundle;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactNativeRunConfigurationFactory extends ConfigurationFactory {
    public ReactNativeRunConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @Override
    public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // The template's name comes from the message bundle, so new configurations start with the
        // plugin's display name.
        return new ReactNativeRunConfiguration(project, this, ReactBundle.message("react.native.plugin.name"));
    }

    @Override
    public @NotNull String getId() {
        // Reusing the type's id ties this factory's identity to its type.
        return this.getType().getId();
    }

    @Override
    public @Nullable Class<? extends BaseState> getOptionsClass() {
        // Settings of configurations from this factory are stored as
        // ReactNativeRunConfigurationState.
        return ReactNativeRunConfigurationState.class;
    }

    @Override
    public boolean isEditableInDumbMode() {
        // Returning true lets the configuration be edited while indexing is still running.
        return true;
    }
}
