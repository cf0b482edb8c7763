// IDE API stand-in.
package com.intellij.util.containers;

@FunctionalInterface
public interface Convertor<Src, Dst> {
    Dst convert(Src o);
}
