// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Icon;

public class GeneratorNewProjectWizardBuilderAdapter extends ModuleBuilder {
    private final GeneratorNewProjectWizard wizard;

    public GeneratorNewProjectWizardBuilderAdapter(GeneratorNewProjectWizard wizard) {
        this.wizard = wizard;
    }

    public GeneratorNewProjectWizard getWizard() {
        return wizard;
    }

    @Override
    public String getBuilderId() {
        return (String) read("getId");
    }

    @Override
    public String getPresentableName() {
        return (String) read("getName");
    }

    @Override
    public Icon getNodeIcon() {
        return (Icon) read("getIcon");
    }

    // The wizard's id/name/icon getters exist on every implementer but on no common type.
    private Object read(String getter) {
        // The platform reads these as interface properties; here reflection finds them, and a
        // getter's RuntimeException is rethrown unwrapped.
        try {
            Method method = wizard.getClass().getMethod(getter);
            method.setAccessible(true);
            return method.invoke(wizard);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getter + " of " + wizard.getClass().getName(), e);
        }
    }
}
