// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

interface Align {
    companion object {
        val FILL: Align = AlignX.FILL
    }
}

sealed class AlignX : Align {
    object FILL : AlignX()
}

enum class BottomGap { SMALL }

enum class RightGap { SMALL }

interface Cell<out T : JComponent> {
    val component: T
    fun align(align: Align): Cell<T>
    fun gap(rightGap: RightGap): Cell<T>
    fun resizableColumn(): Cell<T>
}

interface Row {
    fun <T : JComponent> cell(component: T): Cell<T>
    fun textField(): Cell<JBTextField>
    fun bottomGap(bottomGap: BottomGap): Row
}

interface Panel {
    fun row(label: String? = null, init: Row.() -> Unit): Row
    fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row
}

/** Lays the rows into a GridBag panel: the label in column 0, the row's cells after it. */
fun panel(init: Panel.() -> Unit): DialogPanel {
    val result = DialogPanel(GridBagLayout())
    val rows = PanelImpl(result).apply(init).rows
    result.add(Box.createVerticalGlue(), GridBagConstraints().apply { gridy = rows; weighty = 1.0 })
    return result
}

private class PanelImpl(val target: JPanel) : Panel {
    var rows = 0

    override fun row(label: String?, init: Row.() -> Unit): Row =
        RowImpl(target, rows++, label).apply(init)

    /**
     * The indent argument is ignored in this stub, whereas IntelliJ's DSL uses it to decide
     * whether the group's content is indented.
     */
    override fun group(title: String?, indent: Boolean, init: Panel.() -> Unit): Row {
        val group = JPanel(GridBagLayout())
        group.border = BorderFactory.createTitledBorder(title)
        PanelImpl(group).init()
        return RowImpl(target, rows++, null).apply { cell(group).align(AlignX.FILL) }
    }
}

private class RowImpl(val target: JPanel, val y: Int, label: String?) : Row {
    val cells = mutableListOf<CellImpl<*>>()
    val labelled = label != null
    var x = 0

    init {
        if (label != null) cell(JLabel(label)).gap(RightGap.SMALL)
    }

    override fun <T : JComponent> cell(component: T): Cell<T> {
        // An unlabelled row's first cell also takes the label column.
        val width = if (cells.isEmpty() && !labelled) 2 else 1
        val constraints = GridBagConstraints(x, y, width, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, Insets(2, 0, 2, 0), 0, 0)
        x += width
        target.add(component, constraints)
        return CellImpl(target, component, constraints).also { cells += it }
    }

    override fun textField(): Cell<JBTextField> = cell(JBTextField())

    override fun bottomGap(bottomGap: BottomGap): Row = apply {
        cells.forEach { it.update { insets.bottom = 8 } }
    }
}

private class CellImpl<T : JComponent>(val target: JPanel, override val component: T, val constraints: GridBagConstraints) : Cell<T> {
    fun update(change: GridBagConstraints.() -> Unit): Cell<T> = apply {
        constraints.change()
        (target.layout as GridBagLayout).setConstraints(component, constraints)
        target.revalidate()
    }

    /**
     * This stub always fills horizontally and gives the cell extra width whatever alignment is
     * passed, whereas IntelliJ's DSL applies the given alignment.
     */
    override fun align(align: Align): Cell<T> = update { fill = GridBagConstraints.HORIZONTAL; weightx = 1.0 }

    override fun gap(rightGap: RightGap): Cell<T> = update { insets.right = 6 }

    override fun resizableColumn(): Cell<T> = update { weightx = 1.0 }
}
