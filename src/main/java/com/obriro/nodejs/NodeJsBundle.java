/*
 * Serves localized Node.js messages from the messages.NodeJsBundle resources through one shared
 * instance. message looks up a key and formats it with the given parameters.
 */
package com.obriro.nodejs;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class NodeJsBundle extends DynamicBundle {

    @NonNls
    public static final String BUNDLE = "messages.NodeJsBundle";
    private static final NodeJsBundle INSTANCE = new NodeJsBundle();

    private NodeJsBundle() {
        super(NodeJsBundle.class, BUNDLE);
    }

    @NotNull
    @Nls
    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
        return INSTANCE.getMessage(key, params);
    }
}
