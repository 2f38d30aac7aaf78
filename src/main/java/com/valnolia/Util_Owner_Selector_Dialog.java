/*
 * Lets the user pick a new job owner from the network user list, optionally also choosing a job
 * status, and returns that owner's email. The components, the name-to-email map and the OK flag
 * are static, so every dialog built by showDialog shares them, and each construction puts every
 * user into the map again. showDialog builds the dialog, resets the search field and the flag, and
 * blocks in a modal setVisible until okAction hides it. Only after that is the selection read.
 * Typing in the search field refilters the list with a case-insensitive substring match.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class Util_Owner_Selector_Dialog
	extends JDialog
{
	/**
	 * Maps the display text "name - email" to the email; the blank entry lets the user choose no
	 * owner.
	 */
	static TreeMap list = new TreeMap();
	static Data_User_Settings user = Data_User_Settings.get_Pointer();
	static boolean oktochange = false;
	static JLabel jLInstrux = new JLabel("Please select a new Owner from the list below.");
	static JScrollPane jSPList = new JScrollPane();
	static JLabel jLSearch = new JLabel("Search Owners", JLabel.TRAILING);
	static JTextField jTFSearch = new JTextField();
	static JButton jBOK = new JButton("Save Changes");
	static DefaultListModel dlm = new DefaultListModel();
	static JList jLOwners;
	static JLabel jLStatus = new JLabel("Change Job Status to:", JLabel.TRAILING);
	static JComboBox jCBStatus = new JComboBox();

	private static Util_Owner_Selector_Dialog me = null;
	
	private Util_Owner_Selector_Dialog(Dialog parent){
		super(parent, false);
		jLOwners = new JList(dlm);
		Container cp = super.getContentPane();
		cp.setLayout(null);

		ArrayList userList = user.networkdata.usersListData.findOccurancesOf("user", new ArrayList<ParseXML>());
		ParseXML urec;
		for (int i=0; i < userList.size(); i++){
			urec = (ParseXML)userList.get(i);
			// Users with the same name and email collapse into one entry, because the display text
			// is the map key.
			list.put(urec.getValueOfFirstSubNode("name") + " - " + urec.getValueOfFirstSubNode("email"), urec.getValueOfFirstSubNode("email"));
		}
		list.put("", "");
		refilterList();
		
		jSPList.getViewport().add(jLOwners);
		jSPList.setFont(Global.D11P);
		
		Global.p3init(jLInstrux, cp, true, Global.D12B, 400, 25, 10, 10);
		
		Global.p3init(jLSearch, cp, true, Global.D11P, 100, 20, 10, 40);
		Global.p3init(jTFSearch, cp, true, Global.D11B, 150, 20, 115, 40);
		Global.p3init(jSPList, cp, true, Global.D11P, 410, 310, 10, 65);
		// The status label and combo box start hidden and are shown only in mode 1.
		Global.p3init(jLStatus, cp, false, Global.D11P, 120, 20, 10, 380);
		Global.p3init(jCBStatus, cp, false, Global.D12B, 160, 20, 135, 380);
		Global.p3init(jBOK, cp, true, Global.D12B, 120, 20, 300, 380);
		
		jTFSearch.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent ke){
				refilterList();
			}
		});
		
		jLOwners.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me){
				if (me.getClickCount() > 1){
					okAction();
				}
			}
		});
		
		jBOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				okAction();
			}
		});
		
		super.setSize(445, 445);
		super.setResizable(false);
		super.setTitle("New Owner Selector");
		super.setLocationRelativeTo(parent);
	}
	
	/**
	 * Rebuilds the visible model from the map in key order; an empty search matches every entry,
	 * including the blank one.
	 */
	private static void refilterList(){
		String searchString = jTFSearch.getText().trim().toLowerCase();
		dlm.clear();
		Object next;
		for (Iterator it = list.keySet().iterator(); it.hasNext();){
			if (((next = it.next()).toString()).toLowerCase().contains(searchString))
				dlm.addElement(next);
		}
	}

	// curval is only used in mode 1, where it preselects the job status.
	public static String showDialog(Component parent) { return showDialog( parent, 0, null);}
	/**
	 * Returns null if the dialog was closed without OK, or if nothing or the blank entry is
	 * selected; otherwise it returns the email behind the chosen entry.
	 */
	public static String showDialog(Component parent, int mode, Object curval){
		me = new Util_Owner_Selector_Dialog(Global.getParentDialog(parent));
		if (mode == 1) allowJobStatusSelection(curval);
		oktochange = false;
		jTFSearch.setText("");
		refilterList();
		me.setModal(true);
		me.setVisible(true);
		if (!oktochange) return null;
		Object sel = jLOwners.getSelectedValue();
		if (sel == null || sel.equals("")) return null;
		return list.get(sel).toString();
	}
	
	private static void allowJobStatusSelection(Object curval){
		jCBStatus.setVisible(true);
		jLStatus.setVisible(true);
		// Status choices come from network list 0, and curval becomes the selection only if it
		// equals one of them.
		jCBStatus.setModel(new DefaultComboBoxModel( Data_Network.getListValuesAL(0).toArray() ));
		jCBStatus.setSelectedItem(curval);
	}
	
	/**
	 * The flag must be set before hiding, because hiding releases the modal wait in showDialog,
	 * which reads the flag right away.
	 */
	private void okAction(){
		oktochange = true;
		me.setVisible(false);
		me.setModal(false);
	}
}
