/*
 * Callback receiving the newly resolved interpreter, or null when the path is empty.
 */
package com.obriro.nodejs.settings.ui;

import com.obriro.nodejs.interpreter.NodeJsInterpreter;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface NodeJsInterpreterChangeListener {
    void interpreterChanged(@Nullable NodeJsInterpreter interpreter);
}
