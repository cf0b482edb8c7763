/*
 * Two constants that CompletionModuleInfo receives to tag a module's origin.
 */
package com.obriro.nodejs.boilerplate.module;

/**
 * Where a module was found: a project's node_modules folder or the interpreter's global folder.
 */
public enum ModuleType {
    NODE_MODULES_DIR,
    GLOBAL_FOLDER
}
