// IDE API stand-in.
package com.intellij.execution.configurations;

import com.intellij.util.execution.ParametersListUtil;

import java.util.ArrayList;
import java.util.List;

public class ParametersList {
    private final List<String> list = new ArrayList<>();

    public void add(String parameter) { list.add(parameter); }
    public void addAll(List<String> parameters) { list.addAll(parameters); }

    public void addParametersString(String parameters) {
        if (parameters != null && !parameters.isBlank()) list.addAll(ParametersListUtil.parse(parameters));
    }

    public List<String> getList() { return new ArrayList<>(list); }
}
