package com.valnolia;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a cell value as a combo box, looking like the combo box given (the one the
 * column edits with), so the column reads as a list choice.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class Util_ComboBox_CellRend extends JComboBox implements TableCellRenderer
{
	JComboBox source;

	public Util_ComboBox_CellRend(JComboBox parCombo)
	{
		super();
		source = parCombo;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		setFont(source.getFont());
		getModel().setSelectedItem(value == null ? "" : value);
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		return this;
	}
}
