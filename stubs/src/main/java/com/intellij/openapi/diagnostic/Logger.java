// IDE API stand-in.
package com.intellij.openapi.diagnostic;

/** Prints warnings and errors to standard error, never throws; info is dropped. */
public class Logger {
    private final String category;

    protected Logger(String category) { this.category = category; }

    /**
     * The category is the simple class name here, while the platform uses "#" followed by the full
     * class name.
     */
    public static Logger getInstance(Class<?> cl) { return new Logger(cl.getSimpleName()); }

    public void info(String message) { }

    public void warn(String message) { warn(message, null); }

    public void warn(String message, Throwable t) {
        System.err.println("WARN [" + category + "] " + message + (t == null ? "" : ": " + t));
    }

    public void error(String message) { error(message, null); }

    public void error(String message, Throwable t) {
        System.err.println("ERROR [" + category + "] " + message);
        if (t != null) t.printStackTrace();
    }
}
