// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * init() builds the content (centre panel, validation messages, OK/Cancel); show() opens it in a modal
 * JDialog unless headless (then it does nothing). OK runs doValidateAll, then doOKAction when it found nothing.
 */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private final JPanel contentPanel = new JPanel(new BorderLayout());
    private final JLabel errorLabel = new JLabel();
    private final Action okAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (performValidateAll().isEmpty()) doOKAction();
        }
    };
    private String title = "";
    private int exitCode = CANCEL_EXIT_CODE;
    private JDialog dialog;

    /**
     * The project is ignored, so the dialog gets no parent window and is centred on the screen.
     */
    protected DialogWrapper(Project project) {
    }

    protected void init() {
        JComponent center = createCenterPanel();
        if (center != null) contentPanel.add(center, BorderLayout.CENTER);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        errorLabel.setForeground(Color.RED);
        south.add(errorLabel);
        south.add(new JButton(okAction));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> doCancelAction());
        south.add(cancel);
        contentPanel.add(south, BorderLayout.SOUTH);
    }

    protected abstract JComponent createCenterPanel();

    /**
     * Never read here, so size and position are not remembered between openings as they are in the
     * IDE.
     */
    protected String getDimensionServiceKey() {
        return null;
    }

    protected List<ValidationInfo> doValidateAll() {
        // Reports nothing and has no doValidate to consult, unlike the IDE default, which wraps a
        // non-null doValidate result in a list.
        return List.of();
    }

    /** Runs doValidateAll and shows its messages above the buttons. */
    public List<ValidationInfo> performValidateAll() {
        List<ValidationInfo> infos = doValidateAll();
        errorLabel.setText(infos.stream().map(i -> i.message).collect(Collectors.joining("; ")));
        return infos;
    }

    protected void doOKAction() {
        close(OK_EXIT_CODE);
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        if (dialog != null) dialog.dispose();
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    public Action getOKAction() {
        return okAction;
    }

    public JComponent getContentPanel() {
        return contentPanel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void show() {
        if (GraphicsEnvironment.isHeadless()) return;
        Runnable open = () -> {
            exitCode = CANCEL_EXIT_CODE;
            dialog = new JDialog((java.awt.Frame) null, title, true);
            dialog.setContentPane(contentPanel);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
            dialog = null;
        };
        if (SwingUtilities.isEventDispatchThread()) open.run();
        else {
            try {
                SwingUtilities.invokeAndWait(open);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    /** Host helper: any component in a modal OK/Cancel window; true when closed with OK. */
    public static boolean showPanel(String title, JComponent panel) {
        DialogWrapper wrapper = new DialogWrapper(null) {
            @Override
            protected JComponent createCenterPanel() {
                return panel;
            }
        };
        wrapper.init();
        wrapper.setTitle(title);
        return wrapper.showAndGet();
    }
}
