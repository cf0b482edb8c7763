// IDE API stand-in.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.*;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.*;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Keeps all text, echoes it to System.out and runs the filters over each complete line.
public class ConsoleViewImpl implements ConsoleView {
    private final StringBuilder text = new StringBuilder();
    private final List<Filter> filters = new CopyOnWriteArrayList<>();
    private final List<Filter.Result> hyperlinks = new ArrayList<>();
    private final JTextArea area = new JTextArea();
    private int filtered;

    public ConsoleViewImpl(Project project, boolean viewer) { area.setEditable(false); }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessListener() {
            // The output type is ignored, so stderr is stored and shown like stdout, unlike the
            // IDE's console, which shows each output type in its own colour.
            @Override public void onTextAvailable(ProcessEvent event, Key<?> outputType) { print(event.getText()); }
            @Override public void processTerminated(ProcessEvent event) { flush(); }
        });
    }

    private synchronized void print(String s) {
        if (s == null || s.isEmpty()) return;
        text.append(s);
        System.out.print(s);
        System.out.flush();
        SwingUtilities.invokeLater(() -> area.append(s));
        for (int nl; (nl = text.indexOf("\n", filtered)) >= 0; ) applyFilters(nl + 1);
    }

    private synchronized void flush() { if (filtered < text.length()) applyFilters(text.length()); }

    private void applyFilters(int end) {
        String line = text.substring(filtered, end);
        filtered = end;
        for (Filter filter : filters) {
            try {
                Filter.Result result = filter.applyFilter(line, end);
                if (result != null && result.getHyperlinkInfo() != null) hyperlinks.add(result);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void addMessageFilter(Filter filter) { filters.add(filter); }
    /**
     * This stub has no console actions, unlike the IDE's console, which returns actions such as
     * clearing the text and scrolling to the end.
     */
    @Override public AnAction[] createConsoleActions() { return new AnAction[0]; }
    @Override public JComponent getComponent() { return area; }
    @Override public void dispose() {}
    public synchronized String getText() { return text.toString(); }

    // Links found by the filters; offsets index getText().
    public synchronized List<Filter.Result> getHyperlinks() { return new ArrayList<>(hyperlinks); }
}
