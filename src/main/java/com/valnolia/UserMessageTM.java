package com.valnolia;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the user's default messages (My Settings, Messages tab): one row per
 * entry of user.messageIDMap with the message name, where the text in use comes from
 * (user or enterprise settings) and the start of the text.
 */
@SuppressWarnings("serial")
class UserMessageTM extends AbstractTableModel
{
	String[] colNames = {"Name", "Source", "Message Start"};
	Data_User_Settings user;

	public UserMessageTM()
	{
		user = Data_User_Settings.get_Pointer();
	}

	public int getRowCount()
	{
		return user.messageIDMap.length;
	}

	public int getColumnCount()
	{
		return colNames.length;
	}

	public String getColumnName(int col)
	{
		return colNames[col];
	}

	public Object getValueAt(int row, int col)
	{
		int messid = user.messageIDMap[row];
		if (col == 0) return Data_User_Settings.DEF_MSG_LABELS[messid];
		if (col == 1) return user.getDefTextLocation(messid);
		if (col == 2) return user.getDefText(messid);
		return "";
	}
}
