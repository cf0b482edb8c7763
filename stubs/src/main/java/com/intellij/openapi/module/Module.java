// IDE API stand-in.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManagerImpl;

public final class Module extends ComponentManagerImpl {
}
