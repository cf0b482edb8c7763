// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter;
import com.intellij.ide.wizard.NewProjectWizardBaseStep;
import com.intellij.ide.wizard.NewProjectWizardStep;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class WebProjectTemplate<T> implements ProjectTemplate, DirectoryProjectGenerator<T> {
    private static final Icon BLANK = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    public abstract String getId();

    @Override
    public abstract String getName();

    @Override
    public Icon getIcon() {
        return BLANK;
    }

    @Override
    public abstract ProjectGeneratorPeer<T> createPeer();

    @Override
    public abstract void generateProject(Project project, VirtualFile baseDir, T settings,
                                         Module module);

    /** A wizard of this template alone: root, name/location, template step. */
    @Override
    public GeneratorNewProjectWizardBuilderAdapter createModuleBuilder() {
        WebProjectTemplate<T> template = this;
        return new GeneratorNewProjectWizardBuilderAdapter(new WebTemplateNewProjectWizardBase() {
            @Override
            public String getId() {
                return template.getId();
            }

            @Override
            public String getName() {
                return template.getName();
            }

            @Override
            public Icon getIcon() {
                return template.getIcon();
            }

            @Override
            public NewProjectWizardStep createTemplateStep(NewProjectWizardBaseStep parent) {
                return new WebTemplateProjectWizardStep<>(parent, template);
            }
        });
    }
}
