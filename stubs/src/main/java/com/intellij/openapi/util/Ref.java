// IDE API stand-in.
package com.intellij.openapi.util;

public class Ref<T> {
    private T value;

    public Ref(T value) { this.value = value; }

    public static <T> Ref<T> create(T value) { return new Ref<>(value); }

    public static <T> T deref(Ref<T> ref) { return ref == null ? null : ref.value; }

    public T get() { return value; }
}
