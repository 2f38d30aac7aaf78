/*
 * Read-only two-column table model of default messages: each row index maps through
 * user.messageIDMap to a message id, whose label and enterprise default text fill the columns; any
 * other column yields an empty string.
 */
package com.valnolia;

import javax.swing.table.AbstractTableModel;

class MessageTableModel extends AbstractTableModel {

	String [] colNames = {"Name","Message Start"};
	Data_User_Settings user;

	public MessageTableModel() {
		user = Data_User_Settings.get_Pointer();
	}


	public int getRowCount() {
		return user.messageIDMap.length;
	}


	public int getColumnCount() {
		return colNames.length;
	}


	public String getColumnName(int col) {
		return colNames[col];
	}


	public Object getValueAt(int row, int col) {
		int messid = user.messageIDMap[row];
		if (col==0) return Data_User_Settings.DEF_MSG_LABELS[messid];
		if (col==1) return user.getDefEnterpriseText(messid);
		return "";
	}

}
