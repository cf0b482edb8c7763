// IDE API stand-in.
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
    public SmartList() { super(1); }
}
