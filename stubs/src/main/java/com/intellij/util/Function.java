// IDE API stand-in.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
    Result fun(Param param);
}
