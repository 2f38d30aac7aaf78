/*
 * Table model over the tax-rate data table. Each column maps through fields to a field id, and the
 * External Code column is shown only when external accounting was enabled at construction. Rows
 * come straight from dataTable.resultArray, so filters applied through setFilter change the row
 * count. setList refreshes a combo box's choices from the distinct values of one column.
 */
package com.valnolia;

import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

 class MainListTM extends AbstractTableModel {
	 Data_Table dataTable;
	 String [] columnNames = {"Description","Abbreviation","Value","External Code"};
	 /**
	  * Parallel to columnNames and columnWidths; External Code is last, so reporting one column
	  * fewer hides only it.
	  */
	 int [] fields = {Data_TableTaxRates.DESCRIPTION,Data_TableTaxRates.TLA,Data_TableTaxRates.VALUE,Data_TableTaxRates.EXTACTCODE};
	 int [] columnWidths = {200,60,60,60};
	 /**
	  * An entry stays null where the field id is -1.
	  */
	 Data_Table.ColumnInfo [] fieldInfos = new Data_Table.ColumnInfo[fields.length];
	 boolean onQB;
	 
	 public MainListTM() {
		 dataTable = Data_TableTaxRates.get_Pointer();
		 onQB = Accounting_Integration.isExtAcctEnabled();
		 for (int i=0;i<fields.length;i++) 
			 if (fields[i]!=-1)
				 fieldInfos[i] = dataTable.getColumnInfo(fields[i])  ;
	 }	
	 
	 /**
	  * Returns without touching the filter when nothing is selected.
	  */
	 public void setFilter (int field, int oper, JComboBox comboBox) {
		Object selection = comboBox.getSelectedItem();
		if (selection==null || selection=="") return;
		Data_Table.ColumnInfo ci = dataTable.getColumnInfo(field);
		dataTable.setStringFilter(ci, oper, selection.toString());
 	}
	 
	 
	 /**
	  * Rebuilds the choices only when the current result has rows: a sorted set of column values
	  * plus a blank entry. It then reselects the old value, falling back to the blank one when
	  * that value is not in the new list.
	  */
	 public void setList (int field, JComboBox comboBox) {
		 Object currentval = comboBox.getSelectedItem();
			if (dataTable.resultArray.length>0) {
				TreeSet newList = dataTable.getColumnValueList(field, true);
				newList.add("");
				DefaultComboBoxModel newModel = new DefaultComboBoxModel(newList.toArray());
				comboBox.setModel(newModel);
				comboBox.setMaximumRowCount(25);
			}
			comboBox.setSelectedItem(currentval); // if possible.. select the value it held before we changed the list against which it validates, otherwise it sets the value to null.
			if (comboBox.getSelectedIndex()==-1) comboBox.setSelectedItem("");
	 }
	
	 
     public String getColumnName(int col) {
    	 return columnNames[col];
     }   
    
     
    
	 public int getRowCount() { return dataTable.resultArray.length; }
	 public int getColumnCount() { 
		 // Example: with integration off, this returns 3, and External Code is not shown.
		 if (onQB) return columnNames.length;
		 return columnNames.length-1; 
	 }
	 
	 public Class getColumnClass(int col) {
		 // type 11 marks a boolean column
		 if (fieldInfos[col].type == 11) return Boolean.class;
		 return String.class;
	 }
	         
     /**
      * For boolean-typed columns, any stored string except exactly "No" maps to TRUE, so "Yes" and
      * "" both give TRUE; other columns are returned as stored.
      */
     public Object getValueAt(int row, int col) { 
	      if (fieldInfos[col] != null && fieldInfos[col].type == 11) {
	    		 String val = (String)dataTable.getValueAt(row, fields[col]);
	    		 if (!val.equals("No")) return Boolean.TRUE;
	    		 else return Boolean.FALSE;
	      }
	      return dataTable.getValueAt(row, fields[col]);
     }     		

}
