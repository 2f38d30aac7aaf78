package com.valnolia;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that forwards to an inner model and passes its change events on to its
 * own listeners. Subclasses (Data_Item_List) may answer the calls themselves instead.
 */
@SuppressWarnings("serial")
public class TableMap extends AbstractTableModel implements TableModelListener
{
	protected TableModel model;

	public TableMap()
	{
	}

	public TableModel getModel()
	{
		return model;
	}

	public void setModel(TableModel parModel)
	{
		if (model != null) model.removeTableModelListener(this);
		model = parModel;
		if (model != null) model.addTableModelListener(this);
		fireTableStructureChanged();
	}

	public int getRowCount()
	{
		return (model == null) ? 0 : model.getRowCount();
	}

	public int getColumnCount()
	{
		return (model == null) ? 0 : model.getColumnCount();
	}

	public Object getValueAt(int row, int col)
	{
		return (model == null) ? null : model.getValueAt(row, col);
	}

	public void tableChanged(TableModelEvent e)
	{
		fireTableChanged(e);
	}
}
