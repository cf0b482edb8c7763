// IDE API stand-in.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

public interface RunnerAndConfigurationSettings {
    RunConfiguration getConfiguration();

    default String getName() { return getConfiguration().getName(); }
}
