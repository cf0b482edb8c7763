// IDE API stand-in.
package com.intellij;

import java.text.MessageFormat;
import java.util.*;

/** Messages of a properties bundle found through the bundle class's loader; a missing file or key gives the key. */
public class DynamicBundle {
    private final Class<?> bundleClass;
    private final String pathToBundle;

    public DynamicBundle(Class<?> bundleClass, String pathToBundle) {
        this.bundleClass = bundleClass;
        this.pathToBundle = pathToBundle;
    }

    protected DynamicBundle(String pathToBundle) {
        this.bundleClass = getClass();
        this.pathToBundle = pathToBundle;
    }

    public String getMessage(String key, Object... params) {
        try {
            String value = ResourceBundle.getBundle(pathToBundle, Locale.getDefault(), bundleClass.getClassLoader()).getString(key);
            return params.length == 0 ? value : MessageFormat.format(value, params);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
