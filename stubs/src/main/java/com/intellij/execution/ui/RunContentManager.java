// IDE API stand-in.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Keeps what was shown in the Run/Debug tool windows.
public class RunContentManager {
    private final CopyOnWriteArrayList<RunContentDescriptor> descriptors = new CopyOnWriteArrayList<>();

    public static RunContentManager getInstance(Project project) { return project.getService(RunContentManager.class); }

    public void showRunContent(Executor executor, RunContentDescriptor descriptor) {
        // Prints a heading once per descriptor, where the platform opens a tool-window tab.
        if (descriptors.addIfAbsent(descriptor)) System.out.println("== " + descriptor.getDisplayName() + " ==");
    }

    public List<RunContentDescriptor> getAllDescriptors() { return List.copyOf(descriptors); }
}
