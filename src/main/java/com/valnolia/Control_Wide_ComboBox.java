package com.valnolia;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A combo box whose popup list is at least as wide as its widest item,
 * even when the box itself is laid out narrower.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class Control_Wide_ComboBox extends JComboBox
{
	private boolean layingOut = false;

	public Control_Wide_ComboBox()
	{
		super();
	}

	public Control_Wide_ComboBox(Object[] items)
	{
		super(items);
	}

	public void doLayout()
	{
		try {
			layingOut = true;
			super.doLayout();
		}
		finally {
			layingOut = false;
		}
	}

	/**
	 * The popup takes its width from getSize(): report the preferred width when that is wider.
	 */
	public Dimension getSize()
	{
		Dimension dim = super.getSize();
		if (!layingOut)
			dim.width = Math.max(dim.width, getPreferredSize().width);
		return dim;
	}
}
