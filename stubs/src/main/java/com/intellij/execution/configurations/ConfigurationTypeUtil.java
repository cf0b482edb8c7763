// IDE API stand-in.
package com.intellij.execution.configurations;

public final class ConfigurationTypeUtil {
    private ConfigurationTypeUtil() {}

    public static <T extends ConfigurationType> T findConfigurationType(Class<T> typeClass) {
        for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (typeClass.isInstance(type)) return typeClass.cast(type);
        }
        throw new IllegalStateException("Configuration type is not registered: " + typeClass.getName());
    }
}
