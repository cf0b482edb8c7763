// IDE API stand-in.
package com.intellij.execution.configurations;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class RunConfigurationBase<T> implements RunConfiguration {
    private final Project project;
    private final ConfigurationFactory factory;
    private String name;
    // Initialised here, so it is ready before a subclass's initialiser runs.
    private List<BeforeRunTask<?>> beforeRunTasks = new ArrayList<>();
    private final RunConfigurationOptions options;

    protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
        this.project = project;
        this.factory = factory;
        this.name = name;
        options = createOptions(factory == null ? null : factory.getOptionsClass());
    }

    private static RunConfigurationOptions createOptions(Class<? extends BaseState> optionsClass) {
        if (optionsClass == null) return new RunConfigurationOptions();
        try {
            Constructor<? extends BaseState> constructor = optionsClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RunConfigurationOptions) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + optionsClass.getName(), e);
        }
    }

    protected RunConfigurationOptions getOptions() { return options; }
    @Override public Project getProject() { return project; }
    @Override public ConfigurationFactory getFactory() { return factory; }
    @Override public String getName() { return name; }
    @Override public void setName(String name) { this.name = name; }
    @Override public Icon getIcon() { return factory == null ? null : factory.getIcon(); }
    @Override public List<BeforeRunTask<?>> getBeforeRunTasks() { return beforeRunTasks; }
    @Override public void setBeforeRunTasks(List<BeforeRunTask<?>> tasks) { beforeRunTasks = new ArrayList<>(tasks); }
}
