/*
 * Resolves package references to a NodePackage for a Node.js interpreter, caching results by
 * reference name. Constant references bypass the interpreter and the cache. The cache is cleared
 * whenever the interpreter differs from the previous call or the IDE's external-change counter has
 * moved, so cached entries belong to one interpreter and one file-system state.
 */
package com.obriro.react.node;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NodePackageRefResolver;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.ide.SaveAndSyncHandler;
import com.intellij.openapi.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactNodePackageRefResolver extends NodePackageRefResolver {
    private volatile NodeJsInterpreter interpreter;
    /**
     * A plain HashMap, read and written only inside the synchronized resolve method.
     */
    private final Map<String, NodePackage> cache = new HashMap<>();
    private volatile NodeJsInterpreter lastInterpreter;
    private volatile long lastExternalChangesCount;

    public ReactNodePackageRefResolver(final @Nullable NodeJsInterpreter interpreter) {
        this.interpreter = interpreter;
    }

    public void setInterpreter(final @Nullable NodeJsInterpreter interpreter) {
        this.interpreter = interpreter;
    }

    @Nullable
    public NodePackage resolve(final @NotNull NodePackageRef ref) {
        NodePackage constantPackage = ref.getConstantPackage();
        // Uses the interpreter given at construction or last set. If that is null, every non-constant
        // reference resolves to null.
        return constantPackage != null ? constantPackage : resolve(ref, this.interpreter);
    }

    @Override
    @Nullable
    public synchronized NodePackage resolve(@NotNull final NodePackageRef ref, final @Nullable NodeJsInterpreter interpreter) {
        NodePackage constantPackage = ref.getConstantPackage();

        if (constantPackage != null) {
            return constantPackage;
        } else if (interpreter == null) {
            return null;
        } else {
            // This count changes when the IDE sees changes made outside it, and such a change
            // invalidates every cached resolution.
            long externalChangesCount =
                    SaveAndSyncHandler.getInstance().getExternalChangesTracker().getModificationCount();

            // On the first call lastInterpreter is null, so equals fails and the still-empty cache
            // is cleared.
            if (!interpreter.equals(this.lastInterpreter) || this.lastExternalChangesCount != externalChangesCount) {
                this.cache.clear();
            }

            this.lastInterpreter = interpreter;
            this.lastExternalChangesCount = externalChangesCount;
            String name = ref.getReferenceName();

            // Blank names return null without touching the cache.
            if (StringUtil.isEmptyOrSpaces(name)) {
                return null;
            } else {
                NodePackage resolved = this.cache.get(name);

                // A null result is stored but reads back the same as a miss, so names that cannot
                // be resolved are looked up again on every call.
                if (resolved == null) {
                    resolved = doResolveRef(interpreter, name);
                    this.cache.put(name, resolved);
                }

                return resolved;
            }
        }
    }

    @Nullable
    private static NodePackage doResolveRef(final @NotNull NodeJsInterpreter interpreter,
                                            final @NotNull String referenceName) {
        // The interpreter's node_modules lookup comes first. PATH is searched only for local
        // interpreters; any other interpreter gets null.
        final NodePackage inNodeModulesDir = NodeUtil.findBinaryFilePackage(interpreter, referenceName);

        if (inNodeModulesDir != null) {
            return inNodeModulesDir;
        }

        return interpreter instanceof NodeJsLocalInterpreter ?
                NodeUtil.findLocalBinaryFilePackageInPath(referenceName) : null;
    }
}
