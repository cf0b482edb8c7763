// IDE API stand-in.
package com.intellij.openapi.components;

/**
 * Unlike IntelliJ's, not retained at runtime.
 */
public @interface State {
    String name();

    Storage[] storages() default {};

    SettingsCategory category() default SettingsCategory.OTHER;

    boolean exportable() default false;

    Class<? extends NameGetter> presentableName() default NameGetter.class;

    abstract class NameGetter {
        public abstract String get();
    }
}
