// IDE API stand-in.
package com.intellij.util.concurrency;

/** Lenient: checks nothing, so tests may drive UI code from their own thread. */
public final class ThreadingAssertions {
    public static void assertEventDispatchThread() { }
}
