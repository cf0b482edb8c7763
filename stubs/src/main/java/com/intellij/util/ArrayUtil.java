// IDE API stand-in.
package com.intellij.util;

import java.io.File;

public final class ArrayUtil {
    public static final File[] EMPTY_FILE_ARRAY = new File[0];
}
