// IDE API stand-in.
package com.intellij.openapi;

@FunctionalInterface
public interface Disposable {
    void dispose();
}
