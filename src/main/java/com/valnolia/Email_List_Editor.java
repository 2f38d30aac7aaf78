/*
 * Edits a list of email addresses in a scrollable one-column table whose last row is always blank
 * for typing a new address. Text entered in a cell or passed to addAddress is lowercased, trimmed
 * and split on commas, semicolons and spaces before it reaches the list. Editing a cell to empty
 * deletes that row. The list is shared by reference through setList and getList, and getAddresses
 * joins it into one string.
 */
package com.valnolia;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class Email_List_Editor extends JScrollPane {
	
	Email_List_Table_Model eltm=new Email_List_Table_Model();
	JTable jTList=new JTable();
	Email_Cell_Editor ece;
	String columnLabel="";
	
	public Email_List_Editor(String label,String[] searchList){
		super.getViewport().add(jTList);
		columnLabel=label;
		jTList.setModel(eltm);
		jTList.setVisible(true);
		jTList.setIntercellSpacing(new Dimension(0,0));
		jTList.setRowHeight(20);
		jTList.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		ece=new Email_Cell_Editor(searchList);
		jTList.getColumnModel().getColumn(0).setCellEditor(ece);
		jTList.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				// Row list.size() is the blank entry row, which exists because getRowCount reports
				// one extra row.
				jTList.setRowSelectionInterval(eltm.list.size(), eltm.list.size());
			}
			public void focusLost(FocusEvent e){
				jTList.clearSelection();
			}});
	}
	
	public void addAddress(String address){
		addAddress(eltm.list.size(),address);
	}
	
	public void addAddress(int row, String address){
		Send_Email_Now_Dialog.cleanUpEmails(address,null);
		String[] addresses=address.toLowerCase().trim().split("[,; ]+");
		if (row<eltm.list.size()){
			if (addresses.length>0){
				eltm.list.set(row, addresses[0].trim());
				for (int i=1;i<addresses.length;i++)
					if (!addresses[i].trim().isEmpty()) eltm.list.add(row+i, addresses[i].trim());
			}
		}
		else
			for (String next:addresses)
				if (!next.trim().isEmpty()) eltm.list.add(next.trim());
		eltm.fireTableDataChanged();
	}
	
	public void setFont(Font f){
		super.setFont(f);
		// Guards calls made before field initializers have run, since those only run after the
		// superclass constructor.
		if (jTList!=null){
			jTList.setFont(f);
			// Rows are 8 pixels taller than the font size.
			jTList.setRowHeight(f.getSize()+8);
			ece.setFont(f);
		}
	}
	
	public void setList(ArrayList<String> list){
		// Keeps the caller's list itself, so later edits change that list too.
		eltm.list=list;
		eltm.fireTableDataChanged();
	}
	
	public String getAddresses(){
		String retval="";
		for (String next:eltm.list){
			if (!retval.isEmpty())
				retval+=", ";
			retval+=next.trim().toLowerCase();
		}
		return retval;
	}
	
	public ArrayList<String> getList(){
		return eltm.list;
	}
		
		class Email_List_Table_Model extends AbstractTableModel {

		ArrayList<String> list=new ArrayList<String>();

		public int getColumnCount(){
			return 1;
		}
		// one extra blank row for entering a new address
		public int getRowCount(){
			return list.size()+1;
		}
		public String getColumnName(int col){
			return columnLabel;
		}
		public boolean isCellEditable(int row, int col){
			return true;
		}
		public Object getValueAt(int row, int col){
			if (row<list.size())
				return list.get(row);
			else
				return "";
		}
		public void setValueAt(Object val, int row, int col){
			if (val==null) val="";
			// Clearing the blank row removes nothing and only refreshes the table.
			if (val.toString().isEmpty()){
				if (row<list.size()) 
					list.remove(row);
				fireTableDataChanged();
			}
			else
				addAddress(row,val.toString());
		}
	}

}
