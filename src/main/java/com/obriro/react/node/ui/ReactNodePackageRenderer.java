/*
 * Draws one package ref as a row of three text parts (name, details and version) in a
 * GridBagLayout panel, all on one baseline. One panel and its components are reused for every
 * cell, so each call first resets font, enabled state, colors and name text and then fills the
 * row. ReactUIUtil fills the details and version from the ref, the package the resolver returns
 * and the interpreter fixed at construction.
 */
package com.obriro.react.node.ui;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.settings.ui.DelegatingListCellRenderer;
import com.obriro.nodejs.settings.ui.LeftRightJustifyingLayoutManager;
import com.obriro.nodejs.utils.UiUtils;
import com.obriro.react.node.ReactNodePackageRefResolver;
import com.obriro.react.utils.ReactUIUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// 版本下拉列表项的渲染器，用于显示版本号
public class ReactNodePackageRenderer extends DelegatingListCellRenderer<NodePackageRef> {
    /**
     * Reused for every cell, so getListCellRendererComponent clears it before appending.
     */
    private final SimpleColoredComponent nameComp = new SimpleColoredComponent();
    private final SimpleColoredComponent detailsComp = new SimpleColoredComponent();
    private final SimpleColoredComponent versionComp = new SimpleColoredComponent();
    private final JPanel panel = new JPanel(new GridBagLayout());

    private final ReactNodePackageRefResolver resolver;
    @Nullable
    private final NodeJsInterpreter nodeJsInterpreter;
    private final Project project;

    public ReactNodePackageRenderer(@Nullable Project project,
                                    @NotNull ReactNodePackageRefResolver resolver,
                                    @Nullable NodeJsInterpreter interpreter) {
        this.project = project;
        this.resolver = resolver;
        this.nodeJsInterpreter = interpreter;

        nameComp.setOpaque(false);
        nameComp.setIpad(UiUtils.emptyInsets());
        nameComp.setMyBorder(null);

        detailsComp.setOpaque(false);
        detailsComp.setIpad(UiUtils.emptyInsets());
        detailsComp.setMyBorder(null);

        versionComp.setOpaque(false);
        versionComp.setIpad(UiUtils.emptyInsets());
        versionComp.setMyBorder(null);

        panel.setBorder(JBUI.Borders.empty(0, 1));

        this.adjustBorderHeight(this.nameComp);
        JPanel nameContainer = wrapInLeftRightJustifyingContainer(this.nameComp);
        // Baseline alignment works because the wrapper reports the name's baseline.
        panel.add(nameContainer, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.BASELINE, GridBagConstraints.BOTH, JBInsets.emptyInsets(), 0, 0));

        // Only this column has weightx 1.0, so it takes all spare width and pushes the version to
        // the right edge.
        panel.add(detailsComp, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.BASELINE, GridBagConstraints.HORIZONTAL, JBInsets.emptyInsets(), 0, 0));

        // With fill NONE and weight 0 the version keeps its preferred size.
        panel.add(versionComp, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.BASELINE, GridBagConstraints.NONE, JBInsets.emptyInsets(), 0, 0));
    }

    /**
     * The wrapper passes getBaseline through to the component, so the BASELINE anchor can align
     * the name with the details and the version.
     */
    @NotNull
    protected static JPanel wrapInLeftRightJustifyingContainer(@NotNull SimpleColoredComponent component) {
        JPanel container = new JPanel(new LeftRightJustifyingLayoutManager()) {
            public int getBaseline(int width, int height) {
                return component.getBaseline(width, height);
            }
        };
        container.setBorder(JBUI.Borders.empty());
        container.setOpaque(false);
        container.add(component);

        return container;
    }

    public Component getListCellRendererComponent(@NotNull JList<? extends NodePackageRef> packageRefs,
                                                  @NotNull NodePackageRef ref, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        Font baseFont = packageRefs.getFont();
        this.nameComp.setFont(baseFont);

        // UIUtil.setEnabled runs only when the states differ; its last argument also applies the
        // state to the panel's children.
        if (panel.isEnabled() != packageRefs.isEnabled()) {
            UIUtil.setEnabled(panel, packageRefs.isEnabled(), true);
        }

        panel.setBackground(isSelected ? packageRefs.getSelectionBackground() : packageRefs.getBackground());
        Color foreground = isSelected ? packageRefs.getSelectionForeground() : packageRefs.getForeground();
        nameComp.setForeground(foreground);
        detailsComp.setForeground(foreground);
        versionComp.setForeground(foreground);

        // Clearing is needed because the same component is reused, and append would otherwise add
        // to the previous cell's text.
        nameComp.clear();
        nameComp.append(ref.getPresentableText(), SimpleTextAttributes.REGULAR_ATTRIBUTES);

        // Uses the one-argument resolve, unlike getSelected in the field, which passes an
        // interpreter.
        NodePackage pkg = this.resolver.resolve(ref);
        ReactUIUtil.formatNodePackageComponents(project, detailsComp, versionComp,
                                                ref, pkg, this.nodeJsInterpreter,
                                                packageRefs, isSelected, index);

        return panel;
    }

}
