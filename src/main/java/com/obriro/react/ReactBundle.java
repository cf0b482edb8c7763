/*
 * Looks up localized plugin strings in the messages.ReactBundle resource bundle through one shared
 * static DynamicBundle. Callers use the static message method, and ReactBundle itself is never
 * constructed from outside.
 */
package com.obriro.react;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class ReactBundle extends DynamicBundle {

    @NonNls
    public static final String BUNDLE = "messages.ReactBundle";
    private static final DynamicBundle INSTANCE = new DynamicBundle(ReactBundle.class, BUNDLE);

    private ReactBundle() {
        super(BUNDLE);
    }

    @NotNull
    @Nls
    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                 Object @NotNull ... params
    ) {
        // Delegates to INSTANCE, not to this class, and fills the bundle value for key with
        // params.
        return INSTANCE.getMessage(key, params);
    }

}
