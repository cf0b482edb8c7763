// IDE API stand-in.
package com.intellij.execution;

import com.intellij.execution.configurations.*;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The project's run configurations, kept in memory.
public class RunManager {
    private final Project project;
    private final CopyOnWriteArrayList<RunnerAndConfigurationSettings> all = new CopyOnWriteArrayList<>();
    private volatile RunnerAndConfigurationSettings selected;

    public RunManager(Project project) { this.project = project; }
    public static RunManager getInstance(Project project) { return project.getService(RunManager.class); }

    public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
        // A fresh template configuration is built on each call here, unlike the IDE, which copies
        // the project's stored template for this factory through factory.createConfiguration.
        RunConfiguration configuration = factory.createTemplateConfiguration(project);
        configuration.setName(name);
        return new Settings(configuration);
    }

    public void addConfiguration(RunnerAndConfigurationSettings settings) { all.addIfAbsent(settings); }
    public List<RunnerAndConfigurationSettings> getAllSettings() { return List.copyOf(all); }


    public RunnerAndConfigurationSettings getSelectedConfiguration() { return selected; }
    public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) { selected = settings; }

    private record Settings(RunConfiguration configuration) implements RunnerAndConfigurationSettings {
        @Override public RunConfiguration getConfiguration() { return configuration; }
    }
}
