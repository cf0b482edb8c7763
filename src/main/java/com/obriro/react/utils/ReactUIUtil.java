/*
 * Renders a node package's location and version into two colored text components, such as the
 * parts of a list cell. formatNodePackageComponents fills the details component right away, then
 * asks processVersion for the version. processVersion picks the source by package kind: the
 * interpreter, the package manager's cache or fetch, or the package's own version promise. A
 * version delivered on the event dispatch thread is written at once; otherwise it is posted to the
 * UI thread, where repaint either writes it or repaints the owning list row.
 */
package com.obriro.react.utils;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NpmNodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxNodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxPackageDescriptor;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.react.node.NodePackageManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.NullableConsumer;
import com.intellij.util.text.SemVer;
import com.intellij.util.ui.UIUtil;

import java.awt.Rectangle;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReactUIUtil {
    /**
     * Selected rows use these smaller-text attributes with the default color; unselected rows use
     * the gray variant below.
     */
    private static final SimpleTextAttributes DETAILS_ATTRS = new SimpleTextAttributes(SimpleTextAttributes.STYLE_SMALLER, null);
    private static final SimpleTextAttributes GRAY_DETAILS_ATTRS = new SimpleTextAttributes(SimpleTextAttributes.STYLE_SMALLER, JBColor.GRAY);
    private static final String DETAILS_LEFT_SPACING = "  ";

    private ReactUIUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void formatNodePackageComponents(
            @Nullable Project project,
            @NotNull SimpleColoredComponent detailsComponent,
            @NotNull SimpleColoredComponent versionComponent,
            @NotNull NodePackageRef packageRef,
            @Nullable NodePackage nodePackage,
            @Nullable NodeJsInterpreter interpreter,
            @Nullable JList<? extends NodePackageRef> component,
            boolean selected,
            int index) {
        // Both components are cleared first so text from an earlier call is not kept; the version
        // component stays empty until a non-null version arrives.
        detailsComponent.clear();
        versionComponent.clear();

        final SimpleTextAttributes detailsAttrs = selected ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.GRAY_ATTRIBUTES;

        if (nodePackage == null) {
            detailsComponent.append(DETAILS_LEFT_SPACING);
            detailsComponent.append(NodeJsBundle.message("node.package.none") + " ", detailsAttrs);
        } else {
            // A constant ref forces an empty path, so no details text is appended for it.
            final String path = !packageRef.isConstant() ? nodePackage.getPresentablePath() : "";
            if (!path.isEmpty()) {
                detailsComponent.append(DETAILS_LEFT_SPACING);
                // Npx packages show their presentable text in place of the path, but the path
                // alone still decides whether anything is shown.
                if (nodePackage instanceof NpxNodePackage npxNodePackage) {
                    final String text = npxNodePackage.getPresentableText();
                    detailsComponent.append(text, detailsAttrs);
                } else {

                    detailsComponent.append(path, detailsAttrs);
                }
            }

            // For an npx package, the version shown is that of the npx binary package resolved
            // from the interpreter, not that of the package itself.
            final NodePackage pkg =
                    nodePackage instanceof NpxNodePackage
                            ? NpxPackageDescriptor.getNpxBinaryFilePackage(interpreter)
                            : nodePackage;
            processVersion(interpreter, pkg,
                    version -> {
                        if (version != null) {
                            // The callback may run at once, for example from a cache, or later on
                            // another thread; Swing components are only touched directly on the
                            // dispatch thread.
                            if (ApplicationManager.getApplication().isDispatchThread()) {
                                setVersion(versionComponent, selected, version);
                            } else {
                                // Off the dispatch thread the update is posted to the UI thread,
                                // and repaint decides there how to apply it.
                                UIUtil.invokeLaterIfNeeded(() ->
                                        repaint(versionComponent, selected, version, component, index));
                            }
                        }
                    });
        }
    }

    private static void repaint(
            @NotNull SimpleColoredComponent versionComponent,
            boolean selected,
            @NotNull SemVer version,
            @Nullable JList<? extends NodePackageRef> component,
            int index) {
        // If the version component is not showing, the list row at index is repainted instead,
        // which re-runs the list's cell rendering for that row.
        if (versionComponent.isShowing()) {
            setVersion(versionComponent, selected, version);
        } else {
            // With a null list or a negative index there is no row to repaint, so the version is
            // dropped.
            if (component != null && index >= 0 && component.isShowing()) {
                final Rectangle bounds = component.getCellBounds(index, index);
                if (bounds != null) {
                    component.repaint(bounds);
                }
            }

        }
    }

    public static void processVersion(
            @Nullable NodeJsInterpreter interpreter,
            @Nullable NodePackage nodePackage,
            @NotNull NullableConsumer<SemVer> callback) {
        // An npm package with no interpreter falls through to the last branch and uses its version
        // promise; a null package never triggers the callback.
        if (interpreter != null && nodePackage instanceof NpmNodePackage) {
            interpreter.provideCachedVersionOrFetch(callback);
        } else if (nodePackage instanceof NpxNodePackage npxNodePackage) {
            provideCachedVersionOrFetch(npxNodePackage, callback);
        } else {
            if (nodePackage != null) {
                nodePackage.getVersionPromise().onSuccess(callback);
            }
        }
    }

    public static void provideCachedVersionOrFetch(
            @NotNull NpxNodePackage nodePackage,
            @NotNull NullableConsumer<? super SemVer> callback) {
        // The cache returns a Ref so that a cached null version (a Ref holding null) differs from
        // a missing entry (a null Ref); for a cached null, the callback receives null at once.
        Ref<SemVer> result = NodePackageManager.getInstance().getCachedVersion(nodePackage);
        if (result != null) {
            callback.consume(result.get());
        } else {
            NodePackageManager.getInstance().fetchVersion(nodePackage, callback);
        }
    }

    /**
     * Replaces any text with the indent plus the raw version string.
     */
    private static void setVersion(@NotNull SimpleColoredComponent component, boolean selected, @NotNull SemVer version) {
        component.clear();
        component.append(DETAILS_LEFT_SPACING);
        component.append(version.getRawVersion(), selected ? DETAILS_ATTRS : GRAY_DETAILS_ATTRS);
    }

}
