/*
 * Abstract Node.js interpreter: a check of whether it can be run and a version lookup whose
 * callback may fire at once or later. NodeJsLocalInterpreter implements both for one node
 * executable, and NodeJsInterpreterRef.resolve builds that implementation from a path.
 */
package com.obriro.nodejs.interpreter;

import com.intellij.util.NullableConsumer;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeJsInterpreter {

    /**
     * @return null when the interpreter can be run, otherwise the problem
     */
    @Nullable
    public abstract String validate();

    /**
     * Passes the interpreter's version, or null when it cannot be found, now or later on any thread.
     */
    public abstract void provideCachedVersionOrFetch(@NotNull NullableConsumer<? super SemVer> callback);
}
