/*
 * Wraps an editable combo box of node package references in a panel so a user can type a package
 * path, pick one from the list, or browse for a folder. Typed text and list choices both end in
 * triggerItemSelectedListeners, which resolves the editor's current ref to a NodePackage and
 * passes it to every registered consumer, unless the AtomicBoolean gate is off. The interpreter is
 * shared state: a change reported by the interpreter field is pushed into this field, the
 * resolver, the editor, the popup listener and a rebuilt renderer, and then the editor refreshes.
 * The change listener uses popupMenuListener, which installListeners only assigns as the
 * constructor's last step.
 */
package com.obriro.react.node.ui;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.settings.ui.NodeComponentPanel;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.react.ReactBundle;
import com.obriro.react.node.NodePackageItemListener;
import com.obriro.react.node.NodePackagePopupMenuListener;
import com.obriro.react.node.ReactNodePackageRefResolver;
import com.obriro.react.node.ReactPackageDescriptor;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.Consumer;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

/**
 * 控制控件显示本地的库版本
 */
public class ReactNodePackageField extends NodeComponentPanel<ComboBox<NodePackageRef>> {

    /**
     * 包项ref, 当未选择local 或者 未选择版本时显示
     */
    @NonNls
    public static final NodePackageRef SELECT_PACKAGE = NodePackageRef.create("##Select package");

    private final Project project;
    @NotNull
    private final NodePackageDescriptor packageDescriptor;

    // 当前选择的 nodejs interpreter
    @Nullable
    private NodeJsInterpreter nodeJsInterpreter;

    // 控制版本下拉列表
    @NotNull
    private final KeyEventAwareComboBox<NodePackageRef> keyEventAwareComboBox;
    @NotNull
    private final DefaultComboBoxModel<NodePackageRef> comboBoxModel;
    @NotNull
    private final ReactNodePackageEditor nodePackageEditor;

    // 包选择变化的监听器
    private final List<Consumer<NodePackage>> packageSelectionListeners;

    /**
     * One resolver instance serves the editor, the renderer and getSelected, so setting its
     * interpreter reaches all three.
     */
    private final ReactNodePackageRefResolver packageRefResolver;
    /**
     * Not final because installListeners assigns it after the interpreter change listener is
     * registered; it stays null until then.
     */
    private NodePackagePopupMenuListener popupMenuListener;
    /**
     * Read by triggerItemSelectedListeners; doWithItemSelectedListenersDisabled clears it while it
     * runs.
     */
    private final AtomicBoolean itemSelectedListenersEnabled = new AtomicBoolean(true);

    /**
     * Takes the project and the starting interpreter from the interpreter field, and passes the
     * field on so interpreter changes are followed.
     */
    public ReactNodePackageField(@NotNull NodePackageDescriptor packageDescriptor,
                                 @NotNull NodeJsInterpreterField interpreterField) {
        this(interpreterField.getProject(), packageDescriptor,
             interpreterField.getInterpreter(), interpreterField);
    }

    private ReactNodePackageField(@NotNull Project project,
                                  @NotNull NodePackageDescriptor packageDescriptor,
                                  @Nullable NodeJsInterpreter nodeJsInterpreter,
                                  @Nullable NodeJsInterpreterField interpreterField) {
        // The combo box handed to the panel is fetched back with getChildComponent and cast, so it
        // must be a KeyEventAwareComboBox.
        super(new KeyEventAwareComboBox<>());
        this.packageSelectionListeners = new ArrayList<>();

        this.project = project;
        this.packageDescriptor = packageDescriptor;
        this.nodeJsInterpreter = nodeJsInterpreter;

        this.comboBoxModel = new DefaultComboBoxModel<>();
        // The resolver keeps the interpreter given at construction until the interpreter field
        // changes. The editor, the renderer and getSelected all share this one instance.
        this.packageRefResolver = new ReactNodePackageRefResolver(nodeJsInterpreter);
        this.nodePackageEditor = new ReactNodePackageEditor(project, comboBoxModel, packageDescriptor,
                                                            packageRefResolver, nodeJsInterpreter);
        this.keyEventAwareComboBox = (KeyEventAwareComboBox<NodePackageRef>)getChildComponent();
        keyEventAwareComboBox.setModel(this.comboBoxModel);
        keyEventAwareComboBox.setRenderer(new DelegatingListCellRenderer(project, packageRefResolver));
        // With the combo box editable, the editor's text field holds the current value, and
        // getSelectedRef reads it from the editor rather than the model.
        keyEventAwareComboBox.setEditable(true);
        keyEventAwareComboBox.setEditor(this.nodePackageEditor);

        if (interpreterField != null) {
            // 切换解释器时更新版本数据
            interpreterField.addChangeListener(newInterpreter -> {
                // The field, its resolver, editor, renderer and list all take the new interpreter.
                this.nodeJsInterpreter = newInterpreter;
                this.packageRefResolver.setInterpreter(newInterpreter);
                this.nodePackageEditor.setNodeJsInterpreter(newInterpreter);
                this.popupMenuListener.setNodeJsInterpreter(newInterpreter);
                // A new renderer is built because DelegatingListCellRenderer gives the field's
                // interpreter to ReactNodePackageRenderer once, at construction, and that renderer
                // keeps it in a final field.
                keyEventAwareComboBox.setRenderer(new DelegatingListCellRenderer(project, packageRefResolver));
                this.nodePackageEditor.update(project);
            });
        }

        // 监听 ComboBoxEditor 内的文本框变化
        this.nodePackageEditor.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
            // Runs on every edit, so each keystroke resolves the typed ref and notifies the
            // listeners.
            protected void textChanged(@NotNull DocumentEvent e) {
                ReactNodePackageField.this.triggerItemSelectedListeners();
            }
        });

        JTextField editorTextField = this.nodePackageEditor.getTextField();
        // Path completion and the browse action both use a chooser descriptor built from the
        // package names, and the browse result is written into the editor's text.
        this.installFileCompletionAndBrowserFolderListener(editorTextField);

        keyEventAwareComboBox.setMinimumAndPreferredWidth(0);
        installListeners(nodeJsInterpreter);
    }

    /**
     * The popup listener is kept in a field so the interpreter change listener can pass it a new
     * interpreter later.
     */
    private void installListeners(@Nullable NodeJsInterpreter nodeJsInterpreter) {
        keyEventAwareComboBox.addItemListener(new NodePackageItemListener(this, keyEventAwareComboBox));
        this.popupMenuListener = new NodePackagePopupMenuListener(this, nodeJsInterpreter);
        keyEventAwareComboBox.addPopupMenuListener(this.popupMenuListener);
    }

    /**
     * The finally block turns the gate back on even if r throws. Nested calls are not counted: the
     * inner call re-enables listeners before the outer one ends.
     */
    public void doWithItemSelectedListenersDisabled(Runnable r) {
        this.itemSelectedListenersEnabled.set(false);
        try {
            r.run();
        } finally {
            this.itemSelectedListenersEnabled.set(true);
        }
    }

    /**
     * When disabled or when nobody listens, getSelected is not called, so no resolve runs.
     * Otherwise one package is resolved and every consumer gets that same instance.
     */
    public void triggerItemSelectedListeners() {
        if (this.itemSelectedListenersEnabled.get() && !this.packageSelectionListeners.isEmpty()) {
            NodePackage selected = getSelected();
            this.packageSelectionListeners.forEach(consumer -> consumer.consume(selected));
        }
    }

    /**
     * The chooser opens at the initial package's folder when LocalFileFinder finds it, and
     * otherwise with no start file. A cancelled chooser returns null and leaves the selection as
     * it was.
     */
    public void performSelection(@Nullable NodePackage initial) {
        VirtualFile initialFile = initial != null
                                  ? LocalFileFinder.findFile(initial.getSystemIndependentPath())
                                  : null;
        VirtualFile file = FileChooser.chooseFile(createFileChooserDescriptor(), this.project, initialFile);
        if (file != null) {
            addIfMissingAndSelect(this.packageDescriptor.createPackageRef(file.getPath()));
        }
    }

    /**
     * getIndexOf matches by equals, so the list keeps no duplicates. Example: with model [A, B]
     * and a ref equal to B, the index is 1 and the stored B is selected; with a new ref C the
     * model becomes [A, B, C] and C is selected.
     */
    private void addIfMissingAndSelect(@NotNull NodePackageRef ref) {
        int i = this.comboBoxModel.getIndexOf(ref);
        if (i >= 0) {
            this.comboBoxModel.setSelectedItem(this.comboBoxModel.getElementAt(i));
        } else {
            this.comboBoxModel.addElement(ref);
            this.comboBoxModel.setSelectedItem(ref);
        }
    }

    public void addSelectionListener(@NotNull Consumer<NodePackage> listener) {
        this.packageSelectionListeners.add(listener);
    }

    /**
     * Appends the refs as given, with no duplicate check, unlike addIfMissingAndSelect.
     */
    public void addAll(@NotNull Collection<NodePackageRef> nodePackageRefs) {
        this.comboBoxModel.addAll(nodePackageRefs);
    }

    public void setSelected(@NotNull NodePackage pkg) {
        setSelectedRef(NodePackageRef.create(pkg));
    }

    public void setSelectedRef(@NotNull NodePackageRef pkgRef) {
        addIfMissingAndSelect(pkgRef);
    }

    /**
     * Resolves the editor's ref with the field's interpreter and falls back to the project's
     * interpreter from NodeJsInterpreterManager. requireNonNullElse evaluates both arguments, so
     * the second resolve always runs, and it throws NullPointerException if both results are null.
     */
    @NotNull
    public NodePackage getSelected() {
        return Objects.requireNonNullElse(
                this.packageRefResolver.resolve(getSelectedRef(), this.nodeJsInterpreter),
                this.packageRefResolver.resolve(getSelectedRef(), NodeJsInterpreterManager.getInstance(this.project).getInterpreter()));
    }

    @NotNull
    public NodePackageRef getSelectedRef() {
        // Reading from the editor means typed text that was never chosen from the list still
        // counts as the selection.
        return this.nodePackageEditor.getItem();
    }

    private void installFileCompletionAndBrowserFolderListener(@NotNull JTextField textField) {
        FileChooserDescriptor fileDescriptor = createFileChooserDescriptor();
        FileChooserFactory.getInstance().installFileCompletion(textField, fileDescriptor, true,
                                                               null);
        this.addBrowseFolderListener(this.project, fileDescriptor, this.nodePackageEditor.getTextComponentAccessor());
    }

    /**
     * Builds a new descriptor on each call, restricted by the descriptor's package names.
     */
    private FileChooserDescriptor createFileChooserDescriptor() {
        return ReactPackageDescriptor.createFileChooserDescriptor(this.packageDescriptor.getPackageNames(),
                                                                  null);
    }

    protected String getHintText() {
        return this.nodePackageEditor.getHintText();
    }

    /**
     * Uses the field's own project and the editor's accessor, so a chosen folder ends up in the
     * editor text.
     */
    protected void addBrowseFolderListener(FileChooserDescriptor fileDescriptor) {
        super.addBrowseFolderListener(this.project, fileDescriptor, this.nodePackageEditor.getTextComponentAccessor());
    }

    public Project getProject() {
        return this.project;
    }

    public NodePackageDescriptor getPackageDescriptor() {
        return this.packageDescriptor;
    }

    public KeyEventAwareComboBox<NodePackageRef> getKeyEventAwareComboBox() {
        return this.keyEventAwareComboBox;
    }

    public ReactNodePackageRefResolver getPackageRefResolver() {
        return this.packageRefResolver;
    }

    /**
     * 记录是否正在处理键盘事件，并可临时禁止选中项变化事件的下拉框
     */
    public static class KeyEventAwareComboBox<T> extends ComboBox<T> {
        /**
         * True only while processKeyBinding runs, so code called during a key binding can tell
         * keyboard-driven changes from others.
         */
        private boolean keyEventProcessing = false;
        private boolean itemStateChangedEventsAllowed = true;

        public KeyEventAwareComboBox() {
        }

        /**
         * The finally block resets the flag even if the key binding throws, so it never stays true
         * after the call.
         */
        protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
            boolean isBinding;
            try {
                this.keyEventProcessing = true;
                isBinding = super.processKeyBinding(ks, e, condition, pressed);
            } finally {
                this.keyEventProcessing = false;
            }

            return isBinding;
        }

        /**
         * While events are blocked the model's selection still changes, but ComboBox does not fire
         * its item events for it.
         */
        protected void selectedItemChanged() {
            if (this.itemStateChangedEventsAllowed) {
                super.selectedItemChanged();
            }
        }

        /**
         * Same pattern as the field's gate: the flag is restored in finally, and nested calls
         * re-enable events when the inner one ends.
         */
        public void doWithItemStateChangedEventsDisabled(@NotNull Runnable runnable) {
            this.itemStateChangedEventsAllowed = false;
            try {
                runnable.run();
            } finally {
                this.itemStateChangedEventsAllowed = true;
            }

        }

        public boolean isKeyEventProcessing() {
            return this.keyEventProcessing;
        }

        public boolean isItemStateChangedEventsAllowed() {
            return this.itemStateChangedEventsAllowed;
        }
    }

    /**
     * 特殊的单元格渲染器: 用于显示空值、选择包等特殊项
     */
    private static class SpecialValueRenderer extends ColoredListCellRenderer<NodePackageRef> {
        SpecialValueRenderer() {
            this.setIpad(JBUI.insetsLeft(2));
            this.setMyBorder(JBUI.Borders.empty(1, 0));
        }

        /**
         * SELECT_PACKAGE is matched by identity, so only the shared constant takes this branch and
         * an equal ref made elsewhere falls through to the red text.
         */
        protected void customizeCellRenderer(@NotNull JList<? extends NodePackageRef> list, @Nullable NodePackageRef value, int index, boolean selected, boolean hasFocus) {
            if (value == null) {
                this.append(ReactBundle.message("node.package.none"), new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JBColor.RED));
            } else if (value == ReactNodePackageField.SELECT_PACKAGE) {
                this.append(" " + ReactBundle.message("node.package.dropDownList.select"), new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JBColor.darkGray));
            } else {
                this.append("Unexpected value: " + value, new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JBColor.RED));
            }

        }
    }

    /**
     * Not static, so it can read the field's current interpreter when it is built and the field's
     * enabled state when it renders.
     */
    private class DelegatingListCellRenderer implements ListCellRenderer<NodePackageRef> {
        private final SpecialValueRenderer specialValueRenderer;
        private final ReactNodePackageRenderer packageRenderer;

        DelegatingListCellRenderer(@NotNull Project project, @NotNull ReactNodePackageRefResolver refResolver) {
            this.specialValueRenderer = new SpecialValueRenderer();
            this.packageRenderer = new ReactNodePackageRenderer(project, refResolver, ReactNodePackageField.this.nodeJsInterpreter);
        }

        public Component getListCellRendererComponent(JList<? extends NodePackageRef> list, NodePackageRef value, int index, boolean isSelected, boolean cellHasFocus) {
            // Null and the SELECT_PACKAGE instance go to the special renderer; everything else
            // goes to the package renderer.
            ListCellRenderer<? super NodePackageRef> renderer = !(value == null || value == ReactNodePackageField.SELECT_PACKAGE) ? this.packageRenderer : this.specialValueRenderer;
            // Copies the field's enabled state onto the list before every render, so the package
            // renderer can grey its panel out to match.
            list.setEnabled(ReactNodePackageField.this.isEnabled());
            return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

}
