// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.AbstractNewProjectWizardStep;
import com.intellij.ide.wizard.NewProjectWizardBaseStep;
import com.intellij.ide.wizard.NewProjectWizardChainStep;
import com.intellij.ide.wizard.NewProjectWizardStep;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** The template's form (its peer) and, on setupProject, the template's generateProject. */
public class WebTemplateProjectWizardStep<T> extends AbstractNewProjectWizardStep {
    private final WebProjectTemplate<T> template;
    private ProjectGeneratorPeer<T> peer;

    public WebTemplateProjectWizardStep(NewProjectWizardBaseStep parent, WebProjectTemplate<T> template) {
        super(parent);
        this.template = template;
    }

    public WebProjectTemplate<T> getTemplate() {
        return template;
    }

    public boolean matches(String nameOrId) {
        return nameOrId.equalsIgnoreCase(template.getName()) || nameOrId.equalsIgnoreCase(template.getId());
    }

    /** Created on first use. */
    public synchronized ProjectGeneratorPeer<T> getPeer() {
        if (peer == null) peer = template.createPeer();
        return peer;
    }

    /** The form as the wizard shows it: the peer's buildUI into a settings panel. */
    public Form createForm() {
        Form form = new Form(getContext().getProjectFileDirectory());
        getPeer().buildUI(form);
        return form;
    }

    @Override
    public void setupProject(Project project) {
        template.generateProject(project, LocalFileSystem.getInstance().findFileByPath(project.getBasePath()),
                                 getPeer().getSettings(), ModuleManager.getInstance(project).getModules()[0]);
    }

    /** Host: the template step of a step chain; a multi-template chain first selects nameOrId (null: keep). */
    public static WebTemplateProjectWizardStep<?> find(NewProjectWizardStep step, String nameOrId) {
        if (step instanceof NewProjectWizardChainStep<?> chain) {
            for (NewProjectWizardStep s : chain.getSteps()) {
                WebTemplateProjectWizardStep<?> found = find(s, nameOrId);
                if (found != null) return found;
            }
        } else if (step instanceof MultiWebTemplateNewProjectWizard.TemplateStep choice) {
            return nameOrId == null ? choice.getSelected() : choice.select(nameOrId);
        } else if (step instanceof WebTemplateProjectWizardStep<?> web && (nameOrId == null || web.matches(nameOrId))) {
            return web;
        }
        return null;
    }

    /** A SettingsStep as a panel: rows (label, component) in the order added. */
    public static class Form extends JPanel implements SettingsStep {
        private final FormBuilder builder = new FormBuilder();
        private final List<JComponent> items = new ArrayList<>();
        private final String contentRoot;

        public Form(String contentRoot) {
            super(new BorderLayout());
            this.contentRoot = contentRoot;
            add(builder.getPanel(), BorderLayout.NORTH);
        }

        @Override
        public void addSettingsField(String label, JComponent field) {
            items.add(field);
            builder.addLabeledComponent(label == null ? "" : label, field);
        }

        @Override
        public void addSettingsComponent(JComponent component) {
            items.add(component);
            builder.addComponent(component);
        }

        @Override
        public ModuleNameLocationSettings getModuleNameLocationSettings() {
            return contentRoot == null ? null : () -> contentRoot;
        }

        /** Every field and component, in the order added. */
        public List<JComponent> getItems() {
            return items;
        }
    }
}
