/*
 * Limits the New Project dialog's template lookup to one group. The platform asks for the group
 * names, then for each group's templates. Only the "JavaScript" group reaches the subclass's
 * context-only createTemplates, and every other group gets an empty array.
 */
package com.obriro.nodejs.templates;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Project templates offered under the "JavaScript" group of the New Project dialog.
 */
public abstract class JavaScriptProjectTemplatesFactoryBase extends ProjectTemplatesFactory {
    public static final String GROUP = "JavaScript";

    @Override
    public String @NotNull [] getGroups() {
        return new String[]{GROUP};
    }

    @Override
    public ProjectTemplate @NotNull [] createTemplates(String group, WizardContext context) {
        return GROUP.equals(group) ? createTemplates(context) : new ProjectTemplate[0];
    }

    public abstract ProjectTemplate @NotNull [] createTemplates(@NotNull WizardContext context);
}
