// IDE API stand-in.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Disposer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleManager {
    private final Project project;
    private final List<Module> modules = new CopyOnWriteArrayList<>();

    public ModuleManager(Project project) { this.project = project; }

    public static ModuleManager getInstance(Project project) { return project.getService(ModuleManager.class); }

    public Module[] getModules() { return modules.toArray(new Module[0]); }

    /** A new module with one content entry for the folder (none when contentRootPath is null). */
    public Module newModule(String contentRootPath) {
        Module module = new Module();
        Disposer.register(project, module);
        // The folder becomes a content entry at once, while a module made by the platform has no
        // content entries until one is added.
        if (contentRootPath != null) ModuleRootManager.getInstance(module).addContentEntry("file://" + contentRootPath);
        modules.add(module);
        return module;
    }
}
