/*
 * An empty panel: both data methods do nothing, and the change check returns true for any input.
 */
package com.valnolia;

import javax.swing.JPanel;

public class PreferredSupplierPanel extends JPanel
{
	public void loadCustomerPrefData(Data_Row_Customer rec)
	{
	}
	
	public void getDataFromDialog()
	{
	}

	private boolean recordChangedValue(Object newVal, int position)
	{
		return true;
	}
}
