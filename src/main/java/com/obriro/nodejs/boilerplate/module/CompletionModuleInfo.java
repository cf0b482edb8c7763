package com.obriro.nodejs.boilerplate.module;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class CompletionModuleInfo {
    private final String name;
    private final VirtualFile virtualFile;
    private final ModuleType moduleType;

    public CompletionModuleInfo(@NotNull String name, @NotNull VirtualFile virtualFile, @NotNull ModuleType moduleType) {
        this.name = name;
        this.virtualFile = virtualFile;
        this.moduleType = moduleType;
    }

    @NotNull
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    @Override
    public String toString() {
        return name + " (" + moduleType + "): " + virtualFile.getPath();
    }
}
