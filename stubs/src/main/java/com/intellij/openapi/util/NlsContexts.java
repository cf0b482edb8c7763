// IDE API stand-in.
package com.intellij.openapi.util;

public final class NlsContexts {
    public @interface StatusText { }

    public @interface DialogMessage { }

    public @interface Label { }
}
