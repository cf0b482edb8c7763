// IDE API stand-in.
package com.intellij.execution.configurations;

import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class ConfigurationFactory {
    private final ConfigurationType type;

    protected ConfigurationFactory(ConfigurationType type) { this.type = type; }

    public abstract RunConfiguration createTemplateConfiguration(Project project);

    public ConfigurationType getType() { return type; }
    public String getId() { return getName(); }
    public String getName() { return type.getDisplayName(); }
    public Icon getIcon() { return type.getIcon(); }
    public Class<? extends BaseState> getOptionsClass() { return null; }
    public boolean isEditableInDumbMode() { return false; }
}
