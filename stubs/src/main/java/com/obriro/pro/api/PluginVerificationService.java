// Stand-in for the maker's licence service, which cannot be had here: it always refuses.
package com.obriro.pro.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginVerificationService {
    private static final PluginVerificationService INSTANCE = new PluginVerificationService();

    private PluginVerificationService() {
    }

    public static @NotNull PluginVerificationService getInstance() {
        return INSTANCE;
    }

    /**
     * Never signs the token: no licence is granted by the stand-in.
     */
    public @Nullable String check(@NotNull String token) {
        return null;
    }
}
