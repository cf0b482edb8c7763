// IDE API stand-in.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.*;

public class GeneralCommandLine {
    public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

    private String exePath;
    private final ParametersList parameters = new ParametersList();
    private File workDirectory;
    private final Map<String, String> environment = new LinkedHashMap<>();
    private ParentEnvironmentType parentEnv = ParentEnvironmentType.CONSOLE;
    private Charset charset = Charset.defaultCharset();

    public GeneralCommandLine() {}

    public String getExePath() { return exePath; }
    public void setExePath(String exePath) { this.exePath = exePath; }
    public ParametersList getParametersList() { return parameters; }
    public GeneralCommandLine addParameter(String parameter) { parameters.add(parameter); return this; }
    public GeneralCommandLine addParameters(String... parameters) { return addParameters(List.of(parameters)); }
    public GeneralCommandLine addParameters(List<String> parameters) { this.parameters.addAll(parameters); return this; }

    public void setWorkDirectory(String path) { workDirectory = path == null ? null : new File(path); }
    public GeneralCommandLine withWorkDirectory(String path) { setWorkDirectory(path); return this; }

    // The variables set on top of the parent environment (mutable).
    public Map<String, String> getEnvironment() { return environment; }
    public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) { parentEnv = type; return this; }
    public Charset getCharset() { return charset; }
    public GeneralCommandLine withCharset(Charset charset) { this.charset = charset; return this; }

    // SYSTEM and CONSOLE both inherit this process's environment.
    public Map<String, String> getEffectiveEnvironment() {
        Map<String, String> env = new LinkedHashMap<>();
        if (parentEnv != ParentEnvironmentType.NONE) env.putAll(System.getenv());
        environment.forEach((k, v) -> env.put(k, v == null ? "" : v));
        return env;
    }

    public String getCommandLineString() {
        StringBuilder sb = new StringBuilder(quote(exePath == null ? "<null>" : exePath));
        for (String p : parameters.getList()) sb.append(' ').append(quote(p));
        return sb.toString();
    }

    private static String quote(String s) {
        return s.isEmpty() || s.contains(" ") || s.contains("\"") ? '"' + s.replace("\"", "\\\"") + '"' : s;
    }

    // A bare executable name is looked up on PATH by ProcessBuilder.
    public Process createProcess() throws ExecutionException {
        if (exePath == null || exePath.isEmpty()) throw new ExecutionException("Executable is not specified");
        if (workDirectory != null && !workDirectory.isDirectory()) {
            throw new ExecutionException("The working directory '" + workDirectory + "' does not exist");
        }
        List<String> command = new ArrayList<>();
        command.add(exePath);
        command.addAll(parameters.getList());
        ProcessBuilder builder = new ProcessBuilder(command).directory(workDirectory);
        builder.environment().clear();
        builder.environment().putAll(getEffectiveEnvironment());
        try {
            return builder.start();
        } catch (IOException e) {
            throw new ExecutionException(e.getMessage(), e);
        }
    }
}
