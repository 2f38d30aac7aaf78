/*
 * Shows a modal dialog for picking email addresses from Supplier, Customer and User entries.
 * loadData fills a sorted TreeMap whose keys are display labels and whose values are the
 * lowercased address strings. setFilter copies the keys that match the typed words into the list
 * model. The dialog is modal and the constructor ends with setVisible(true), so construction
 * blocks until close() hides it; getEmailAddress can therefore read selections as soon as the
 * constructor returns. Select and a double click fill selections before closing, while Cancel and
 * the window close button only close.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class EmailAddressFinder extends JDialog {
	
	Data_TableSuppliers suppliers=Data_TableSuppliers.get_Pointer();
	Data_TableCustomers customers=Data_TableCustomers.get_Pointer();
	Data_User_Settings user=Data_User_Settings.get_Pointer();
	JLabel jL_Filter=new JLabel("Search Filter");
	JTextField jTFFilter=new JTextField();
	DefaultListModel model=new DefaultListModel();
	JList jLEmails=new JList();
	JScrollPane jSP=new JScrollPane();
	JButton jB_OK=new JButton("Select");
	JButton jB_Cancel=new JButton("Cancel");
	/**
	 * Holds the map values chosen by Select or a double click, and stays empty after Cancel; one
	 * value may hold two addresses joined by ", ".
	 */
	ArrayList selections=new ArrayList();
	String currentFilter="";
	/**
	 * Maps each display label to its address string; as a TreeMap it keeps labels sorted, so
	 * Customer entries come before Supplier and then User ones, and two rows producing the same
	 * label leave only the last.
	 */
	TreeMap tm=new TreeMap();
	JLabel jL_RptType=new JLabel("Label 1: ");
	JLabel jL_SearchAdv=new JLabel("Type in one or more word(s) or partial word(s) to filter your contacts.");

	public EmailAddressFinder(Dialog parent){
		super(parent,true);
		jLEmails.setModel(model);
		jLEmails.setVisible(true);
		jLEmails.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jLEmails.setVisibleRowCount(-1);		
		jLEmails.setFont(new Font ("Dialog",Font.PLAIN,11));
		jLEmails.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e) { ListClicked(e); } });
		jSP.setVisible(true);
		jSP.setSize(405,300);
		jSP.setLocation(5,50);
		jSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSP.getViewport().add(jLEmails);
		super.getContentPane().add(jSP);

		jTFFilter.setVisible(true);
		jTFFilter.setLocation(105,25);
		jTFFilter.setSize(100,20);
		super.getContentPane().add(jTFFilter);
		jTFFilter.addKeyListener(new KeyListener(){
			public void keyTyped(KeyEvent e){ // nothing here
			}
			public void keyPressed(KeyEvent e){// nothing here
			}
			// Filtering runs on key release, so getText already includes the character just typed.
			public void keyReleased(KeyEvent e){ 
				String sel=jTFFilter.getText();
				if (sel==null)
					return;
				setFilter(sel);
		}});
		
		jL_Filter.setVisible(true);
		jL_Filter.setSize(95,20);
		jL_Filter.setLocation(5,25);
		jL_Filter.setHorizontalAlignment(JLabel.RIGHT);
		super.getContentPane().add(jL_Filter);
		
		jL_SearchAdv.setVisible(true);
		jL_SearchAdv.setSize(405,20);
		jL_SearchAdv.setLocation(5,5);
		jL_SearchAdv.setHorizontalAlignment(JLabel.LEFT);
		jL_SearchAdv.setFont(new Font ("Dialog",Font.PLAIN,10));
		super.getContentPane().add(jL_SearchAdv);
		
		jB_OK.setVisible(true);
		jB_OK.setSize(90,25);
		jB_OK.setLocation(110,355);
		super.getContentPane().add(jB_OK);
		jB_OK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Selected list entries are labels, so each is looked up in tm to get its address
				// string.
				List l=jLEmails.getSelectedValuesList();			
				Iterator it=l.iterator();
				while(it.hasNext())
					selections.add(tm.get(it.next()));
				close();
			}});
		
		jB_Cancel.setVisible(true);
		jB_Cancel.setSize(90,25);
		jB_Cancel.setLocation(220,355);
		super.getContentPane().add(jB_Cancel);
		jB_Cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				close();
			}});		
				
		super.addWindowListener(new WindowAdapter(){ public void windowClosing(WindowEvent e){ close(); }});
		
		// The data must be loaded before the empty filter fills the model, and both must run
		// before setVisible(true), which blocks until close().
		loadData();
		setFilter("");
		
		super.setTitle("Email Address Finder");
		// With a null layout, the setSize and setLocation calls above place each component
		// absolutely.
		super.getContentPane().setLayout(null);
		super.setSize(430,430);
		super.setResizable(true);
		super.setLocationRelativeTo(parent);
		// Blocks here because the dialog is modal; control returns once close() hides it.
		super.setVisible(true);
	}
	
	public void ListClicked(MouseEvent e) {
		// Only double or further clicks accept; a single click just changes the selection.
		if (e.getClickCount()>1){ 
			List l=jLEmails.getSelectedValuesList();			
			Iterator it=l.iterator();
			while(it.hasNext())
				selections.add(tm.get(it.next()));
			close();
		}
	}
	
	private void loadData(){
		Data_Table_Row tr;String value;String ccvalue;String key;
		Iterator it=suppliers.table.values().iterator();
		while (it.hasNext()){
			tr=(Data_Table_Row)it.next();
			value=tr.getVal(11).toLowerCase();
			ccvalue=tr.getVal(12).toLowerCase();
			if (!ccvalue.equals(""))
				value+=", "+ccvalue;
			// The values at indexes 3 and 2 are not lowercased, which is why setFilter lowercases
			// each key before matching.
			key="Supplier - "+value+" - "+tr.getVal(3)+" - "+tr.getVal(2);
			tm.put(key, value);
		}
		it=customers.table.values().iterator();
		while (it.hasNext()){
			tr=(Data_Table_Row)it.next();
			value=tr.getVal(11).toLowerCase();
			ccvalue=tr.getVal(12).toLowerCase();
			if (!ccvalue.equals(""))
				value+=", "+ccvalue;
			key="Customer - "+value+" - "+tr.getVal(3)+" - "+tr.getVal(2);
			tm.put(key, value);
		}
		// Each "user" node in the shared user list data adds a User entry built from its email and
		// name sub-nodes.
		ArrayList list=user.networkdata.usersListData.findOccurancesOf("user",new ArrayList());
		ParseXML currUser;
		for (int i=0;i<list.size();i++){
			currUser=(ParseXML)list.get(i);
			value=currUser.getValueOfFirstSubNode("email").toLowerCase();
			key="User - "+value+" - "+currUser.getValueOfFirstSubNode("name");
			tm.put(key,value);
		}
	}
	
	private void setFilter(String filter){
		// Splitting on single spaces turns an empty filter into one empty word, and "a  b" into an
		// empty middle word; contains("") is always true, so an empty filter shows every entry.
		String filters[]=filter.trim().toLowerCase().split(" ");
		String next;
		model.clear();
		Iterator kit=tm.keySet().iterator();
		while (kit.hasNext()){
			boolean isOK=true;
			next=kit.next().toString();
			// every filter word must appear in the entry
			for (int i=0;i<filters.length;i++)
				if (!next.toLowerCase().contains(filters[i])){
					isOK=false;
					break;
				}
			if (isOK)
				model.addElement(next);
		}
	}
	public void close(){
		// Hiding the modal dialog releases the blocked setVisible(true) call in the constructor.
		setVisible(false);
		setModal(false);
	}
	/**
	 * Returns the chosen address strings, or an empty array if nothing was accepted.
	 */
	public static Object[] getEmailAddress(Dialog parent){
		EmailAddressFinder eaf=new EmailAddressFinder(parent);
		return eaf.selections.toArray();
	}
}
