// IDE API stand-in.
package com.intellij.openapi.application;

public abstract class AccessToken implements AutoCloseable {
    public static final AccessToken EMPTY_ACCESS_TOKEN = new AccessToken() { };

    @Override
    public void close() { }
}
