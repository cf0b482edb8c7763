// IDE API stand-in.
package com.intellij.execution.target;

import com.intellij.execution.target.value.TargetValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Built with no request; the platform's builder is constructed with a TargetEnvironmentRequest.
 */
public class TargetedCommandLineBuilder {
    private final List<TargetValue<String>> parameters = new ArrayList<>();
    private TargetValue<String> workingDirectory;

    public void addParameter(TargetValue<String> parameter) { parameters.add(parameter); }
    public void addParameter(String parameter) { parameters.add(TargetValue.fixed(parameter)); }
    public void addParameters(List<String> parameters) { parameters.forEach(this::addParameter); }
    public List<TargetValue<String>> getParameters() { return new ArrayList<>(parameters); }
    public TargetValue<String> getWorkingDirectory() { return workingDirectory; }
    public void setWorkingDirectory(TargetValue<String> workingDirectory) { this.workingDirectory = workingDirectory; }
}
