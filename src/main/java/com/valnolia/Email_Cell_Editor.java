/*
 * Edits one table cell with an editable combo box that suggests matching addresses while the user
 * types. A document listener on the combo's text field calls valueTextChange, which rebuilds the
 * model from allEmails by substring match and opens the popup when more than one address matches.
 * Picking an item writes it into the text field under the noRefreshOfList guard, so that write
 * starts no new search. The cell value is the text of the editor field, whether typed or picked.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

class Email_Cell_Editor extends DefaultCellEditor implements TableCellEditor {

	EmailComboBoxModel ecbm=new EmailComboBoxModel();
	JComboBox jCBEditor;
	private Document doc;
	String[] allEmails;
	String search="";
	JList list;
	JTextComponent ec;
	/**
	 * Set while the item listener writes the picked item into the text, making valueTextChange
	 * return at once.
	 */
	boolean noRefreshOfList=false;
	int listMax=50;
	
	public Email_Cell_Editor(String[] searchList){
		super(new JComboBox());
		// A count of 0 lets any click start editing.
		super.setClickCountToStart(0);
		allEmails=searchList;
		for (String next:searchList)
			ecbm.modelList.add(next);
		jCBEditor=(JComboBox)editorComponent;
		jCBEditor.setModel(ecbm);
		jCBEditor.setVisible(true);
		jCBEditor.setEditable(true);
		jCBEditor.setMaximumRowCount(18);
		ec = (JTextComponent) jCBEditor.getEditor().getEditorComponent(); 
		jCBEditor.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					noRefreshOfList=true;
					ec.setText(e.getItem().toString());
					noRefreshOfList=false;
				}
			}});
		
		doc=ec.getDocument();
		doc.addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent e){}
			public void insertUpdate(DocumentEvent e){valueTextChange();}
			public void removeUpdate(DocumentEvent e){valueTextChange();}
		});
		// The popup's list is kept so the first match can be highlighted; this relies on the first
		// accessible child being a BasicComboPopup.
		BasicComboPopup popup = (BasicComboPopup)jCBEditor.getAccessibleContext().getAccessibleChild(0);
		list= popup.getList();
	}
	
	private void valueTextChange(){
		try{ 
			if (noRefreshOfList) return;
			String newsearch=doc.getText(0, doc.getLength()).toLowerCase();
			// search takes the new text if it was empty or the text got shorter; otherwise, if the
			// old search appears at position 1 or later, the list stays as it is. E.g. search "ab"
			// and text "abc": indexOf gives 0, so search becomes "abc" and the list is rebuilt,
			// while text "xab" gives 1 and changes nothing.
			if (search.isEmpty())
				search=newsearch;
			else if (newsearch.length()<search.length())
				search=newsearch;
			else
				if (newsearch.indexOf(search)>=1)
					return;
				else
					search=newsearch;
			// only the first 10 characters are used for matching
			if (search.length()>10) 
				search=search.substring(0,10);
			// The popup is hidden before the model is cleared and refilled, then reopened below.
			jCBEditor.hidePopup();
			ecbm.modelList.clear();
			for (int i=0;i<allEmails.length;i++)
				if (!allEmails[i].isEmpty() && (allEmails[i].toLowerCase().contains(search) || search.isEmpty())){
					ecbm.modelList.add(allEmails[i].toLowerCase());
					if (ecbm.modelList.size()>=listMax) break;
				}
			// With a single match the popup stays closed.
			if (ecbm.modelList.size()>1){
				jCBEditor.showPopup();
				list.setSelectedValue(ecbm.modelList.get(0), true);
				list.requestFocus();
			}
		}catch (Exception ex){
		}
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected, int row, int column) {
		// Setting the text fires the document listener, so the suggestions are filtered by the
		// cell's current value.
		ec.setText(value.toString());
		return jCBEditor;
	}
	public Object getCellEditorValue() {
		return ec.getText();
	}
	public void setFont(Font f){
		jCBEditor.setFont(f);
	}
	class EmailComboBoxModel extends AbstractListModel implements ComboBoxModel {
		ArrayList<String> modelList=new ArrayList<String>();
		/**
		 * Index of the chosen item, -1 when none; getSelectedItem bounds-checks it because
		 * modelList is cleared and refilled separately.
		 */
		private int sel=-1;
		public Object getElementAt(int row) {
			return modelList.get(row);
		}
		public int getSize() {
			return modelList.size();
		}
		public Object getSelectedItem() {
			if (sel<modelList.size() && sel>-1)
				return modelList.get(sel);
			else
				return null;
		}
		public void setSelectedItem(Object obj) {
			// indexOf gives -1 for an item not in the current list, such as freely typed text.
			sel=modelList.indexOf(obj);
		}
	}
}
