/*
 * Supplies the editable combo-box editor for picking a Node package, turning typed text into
 * package references and showing whether each one resolves. Typed text becomes a reference through
 * the package descriptor, and getItem prefers an entry already in the model over a new one. update
 * resolves the current reference against the interpreter, turns the text red when it is unusable
 * and fills in the details and version parts. The nested accessor converts between combo items and
 * resolved paths; it keeps the interpreter passed at construction, so setNodeJsInterpreter changes
 * only the editor's own copy.
 */
package com.obriro.react.node.ui;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NodePackageRefResolver;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.settings.ui.NodeComboBoxEditor;
import com.obriro.react.node.ReactNodePackageRefResolver;
import com.obriro.react.utils.ReactUIUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Color;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactNodePackageEditor extends NodeComboBoxEditor<NodePackageRef> {

    /**
     * The same model the combo box shows; getItem reads its selection and searches it for an equal
     * reference.
     */
    private final DefaultComboBoxModel<NodePackageRef> comboBoxModel;
    private final NodePackageDescriptor packageDescriptor;
    private final ReactNodePackageRefResolver packageRefResolver;

    /**
     * Read by update on each refresh; replacing it here does not reach the accessor, which holds
     * its own reference.
     */
    private NodeJsInterpreter nodeJsInterpreter;
    private final Color normalForegroundColor;

    public ReactNodePackageEditor(@NotNull Project project,
        @NotNull DefaultComboBoxModel<NodePackageRef> defaultComboBoxModel,
        @NotNull NodePackageDescriptor nodePackageDescriptor,
        @NotNull ReactNodePackageRefResolver nodePackageRefResolver,
        @Nullable NodeJsInterpreter nodeJsInterpreter) {
        super(project, new NodePackageComboBoxTextComponentAccessor(nodePackageDescriptor, nodePackageRefResolver, nodeJsInterpreter));
        this.comboBoxModel = defaultComboBoxModel;
        this.nodeJsInterpreter = nodeJsInterpreter;
        // Captured before update can recolor the field, so a valid package restores the original
        // color rather than staying red.
        this.normalForegroundColor = this.getTextField().getForeground();
        this.packageDescriptor = nodePackageDescriptor;
        this.packageRefResolver = nodePackageRefResolver;
        // A null hint leaves the field's empty text untouched.
        String hintText = this.getHintText();
        if (hintText != null) {
            this.getTextField().getEmptyText().setText(hintText);
        }
    }

    @Override
    protected void update(@NotNull Project project) {
        NodePackageRef nodePackageRef = this.getItem();
        NodePackage nodePackage = this.packageRefResolver.resolve(nodePackageRef, this.nodeJsInterpreter);
        // Red when resolution returns null or the package reports itself invalid.
        Color colorPackage = nodePackage != null && nodePackage.isValid() ? this.normalForegroundColor : JBColor.red;
        this.getTextField().setForeground(colorPackage);
        // Details show when resolution failed, or when the package has a non-empty path and the
        // reference is not constant.
        this.updateDetailsComponentVisibility(nodePackage == null || !nodePackage.isEmptyPath() && !nodePackageRef.isConstant());
        ReactUIUtil.formatNodePackageComponents(project, this.getDetailsComp(), this.getVersionComp(), nodePackageRef, nodePackage, this.nodeJsInterpreter, null, false, -1);
    }

    public void setNodeJsInterpreter(@Nullable NodeJsInterpreter nodeJsInterpreter) {
        this.nodeJsInterpreter = nodeJsInterpreter;
    }

    @NlsContexts.StatusText
    @Nullable
    public String getHintText() {
        List<String> packageNames = this.packageDescriptor.getPackageNames();
        String packageMessage;
        // With one name the hint names just that package.
        if (packageNames.size() == 1) {
            packageMessage = ContainerUtil.getFirstItem(packageNames);
        } else {
            // Only reached when the size is not 1, so this catches an empty list and gives no
            // hint.
            if (packageNames.size() <= 1) {
                return null;
            }

            // For names a, b, c the first part joins "a, b" and the last part is "c".
            packageMessage = NodeJsBundle.message("node.package.empty.hint.pkg1.or.pkg2", StringUtil.join(packageNames.subList(0, packageNames.size() - 1), ", "), ContainerUtil.getLastItem(packageNames));
        }

        return NodeJsBundle.message("node.package.empty.hint", packageMessage);
    }

    @Override
    public void setItem(Object obj) {
        NodePackageRef nodePackageRef = ObjectUtils.tryCast(obj, NodePackageRef.class);
        // A null or non-reference value clears the field.
        String presentableText = nodePackageRef != null ? nodePackageRef.getPresentableText() : "";
        this.setText(presentableText);
    }

    @Override
    @NotNull
    public NodePackageRef getItem() {
        Object selectedItem = this.comboBoxModel.getSelectedItem();
        // Both this text and the selected item's text are trimmed before comparing, so stray
        // spaces do not force a new reference.
        String packageText = this.getTextField().getText().trim();
        if (selectedItem instanceof NodePackageRef nodePackageRef) {
            if (nodePackageRef.getPresentableText().trim().equals(packageText)) {
                return nodePackageRef;
            }
        }

        // Reuse an equal entry from the model when the typed path is already listed
        NodePackageRef createdNodePackageRef = this.packageDescriptor.createPackageRef(FileUtil.expandUserHome(packageText));
        int packageIndex = this.comboBoxModel.getIndexOf(createdNodePackageRef);
        // Returning the model's own element keeps identity with the listed entry instead of an
        // equal copy.
        return packageIndex >= 0 ? this.comboBoxModel.getElementAt(packageIndex) : createdNodePackageRef;
    }

    /**
     * Translates combo items to and from path text using the descriptor, resolver and interpreter
     * given at construction.
     */
    private record NodePackageComboBoxTextComponentAccessor(NodePackageDescriptor packageDescriptor,
                                                            NodePackageRefResolver packageRefResolver,
                                                            NodeJsInterpreter nodeJsInterpreter)
        implements TextComponentAccessor<ComboBox<NodePackageRef>> {

        @Override
        public String getText(ComboBox<NodePackageRef> component) {
            // Non-reference items and references that resolve to null both yield an empty string.
            Object item = component.getEditor().getItem();
            if (item instanceof NodePackageRef) {
                NodePackage pkg = this.packageRefResolver.resolve((NodePackageRef) item, this.nodeJsInterpreter);
                if (pkg != null) {
                    return pkg.getSystemDependentPath();
                }
            }

            return "";
        }

        public void setText(ComboBox<NodePackageRef> component, @NotNull String text) {
            // Unlike getItem, the text is passed unchanged, without trimming or home expansion.
            component.getEditor().setItem(this.packageDescriptor.createPackageRef(text));
        }
    }
}
