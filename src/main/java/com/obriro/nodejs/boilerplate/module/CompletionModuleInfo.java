/*
 * Pairs a module found for completion with its file, which getVirtualFile returns.
 */
package com.obriro.nodejs.boilerplate.module;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class CompletionModuleInfo {
    private final VirtualFile virtualFile;

    public CompletionModuleInfo(@NotNull String name, @NotNull VirtualFile virtualFile, @NotNull ModuleType moduleType) {
        this.virtualFile = virtualFile;
    }

    @NotNull
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }
}
