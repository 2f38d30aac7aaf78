package com.valnolia;

import javax.swing.DefaultCellEditor;

/**
 * Table cell editor over a Util_NumberField; a single click starts editing.
 * The edited value is the plain number text of the field.
 */
@SuppressWarnings("serial")
public class Util_NumberEditor extends DefaultCellEditor
{
	public Util_NumberEditor(Util_NumberField field)
	{
		super(field);
		setClickCountToStart(1);
	}
}
