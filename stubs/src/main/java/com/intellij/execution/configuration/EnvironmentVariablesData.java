// IDE API stand-in.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.GeneralCommandLine;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EnvironmentVariablesData {
    public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Map.of(), true);

    private final Map<String, String> envs;
    private final boolean passParentEnvs;

    private EnvironmentVariablesData(Map<String, String> envs, boolean passParentEnvs) {
        this.envs = new LinkedHashMap<>(envs);
        this.passParentEnvs = passParentEnvs;
    }

    public static EnvironmentVariablesData create(Map<String, String> envs, boolean passParentEnvs) {
        return new EnvironmentVariablesData(envs == null ? Map.of() : envs, passParentEnvs);
    }

    /**
     * Callers can change the map returned here and so change this object; the IntelliJ class hands
     * out an unmodifiable map.
     */
    public Map<String, String> getEnvs() { return envs; }
    public boolean isPassParentEnvs() { return passParentEnvs; }

    public void configureCommandLine(GeneralCommandLine commandLine, boolean consoleParentEnvs) {
        commandLine.withParentEnvironmentType(!passParentEnvs ? GeneralCommandLine.ParentEnvironmentType.NONE
                : consoleParentEnvs ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                : GeneralCommandLine.ParentEnvironmentType.SYSTEM);
        commandLine.getEnvironment().putAll(envs);
    }
}
