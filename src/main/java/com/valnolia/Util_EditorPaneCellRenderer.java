package com.valnolia;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders an HTML cell value (P3HTML tables built by the callers) in a JEditorPane.
 * The pane is sized to the column width, so getPreferredSize().height gives the row
 * height the callers set.
 */
@SuppressWarnings("serial")
public class Util_EditorPaneCellRenderer extends JEditorPane implements TableCellRenderer
{
	public Util_EditorPaneCellRenderer()
	{
		super();
		setContentType("text/html");
		setEditable(false);
		setOpaque(true);
		setBorder(null);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		setText(value == null ? "" : value.toString());
		if (isSelected) setBackground(Global.colorSelected);
		else setBackground(Color.WHITE);
		if (table != null)
			setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		return this;
	}
}
