/*
 * Registers the npm run configuration kind under a fixed id with one shared factory. The factory's
 * template configuration is what new npm run configurations are created from.
 */
package com.obriro.nodejs.npm.run;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Run configurations that run `npm <command>` in a folder; registered as a configurationType.
 */
public final class NpmRunConfigurationType implements ConfigurationType {
    /**
     * Fixed id of this configuration type.
     */
    public static final String ID = "obriro.npm";
    /**
     * One factory per type instance; getConfigurationFactories hands out a new array that holds
     * this same factory.
     */
    private final Factory factory = new Factory(this);

    @NotNull
    public static NpmRunConfigurationType getInstance() {
        // Returns the registered instance of this type rather than a new one, so its factory is
        // the one the platform uses.
        return ConfigurationTypeUtil.findConfigurationType(NpmRunConfigurationType.class);
    }

    @NotNull
    public ConfigurationFactory getFactory() {
        return factory;
    }

    @Override
    public String getDisplayName() {
        return NodeJsBundle.message("npm.run.configuration.name");
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[]{factory};
    }

    public static final class Factory extends ConfigurationFactory {

        Factory(@NotNull ConfigurationType type) {
            super(type);
        }

        @Override
        public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
            // The template is named with the type's display name and starts with empty command,
            // folder and interpreter.
            return new NpmRunConfiguration(project, this, NodeJsBundle.message("npm.run.configuration.name"));
        }
    }
}
