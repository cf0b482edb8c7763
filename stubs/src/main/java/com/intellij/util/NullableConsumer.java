// IDE API stand-in.
package com.intellij.util;

@FunctionalInterface
public interface NullableConsumer<T> extends Consumer<T> {
}
