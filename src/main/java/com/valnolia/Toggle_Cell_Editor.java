package com.valnolia;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for two-state cells (Anticipated / Actual, Open / Closed): a check box that
 * flips the state when clicked and stops editing. The edited value is a Boolean,
 * true for the second state.
 */
@SuppressWarnings("serial")
class Toggle_Cell_Editor extends AbstractCellEditor implements TableCellEditor
{
	static final String[] ON_LABELS = {"Actual", "Closed", "Yes", "Y", "true"};

	Data_User_Settings user = Data_User_Settings.get_Pointer();
	JCheckBox jCBEditor = new JCheckBox();

	public Toggle_Cell_Editor()
	{
		jCBEditor.setFont(user.getFontRegular());
		jCBEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
			}
		});
	}

	static boolean isOn(Object value)
	{
		if (value instanceof Boolean) return (Boolean) value;
		if (value == null) return false;
		for (String next : ON_LABELS)
			if (next.equalsIgnoreCase(value.toString().trim())) return true;
		return false;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column)
	{
		jCBEditor.setSelected(isOn(value));
		jCBEditor.setText(value == null ? "" : value.toString());
		jCBEditor.setBackground(table.getSelectionBackground());
		return jCBEditor;
	}

	@Override
	public Object getCellEditorValue()
	{
		return Boolean.valueOf(jCBEditor.isSelected());
	}
}
