/*
 * Form for the network connection record of a supplier or customer. loadNetAddress finds the
 * record attached to the parent, or creates one and links it. It then copies columns 4, 5, 7 and 8
 * into the four text fields. getDataFromDialog writes edited values back into that record and
 * raises recordChanged. loadNetAddress must run first, since netaddress stays null until then.
 */
package com.valnolia;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class NetAddressEditorPanel extends JPanel {
	
	JLabel jlConnectL = new JLabel("Connection Name",JTextField.RIGHT);
	JLabel jlURLL = new JLabel("URL",JTextField.RIGHT);
	JLabel jlUsernameL = new JLabel("Username",JTextField.RIGHT);
	JLabel jlPasswL = new JLabel("Password",JTextField.RIGHT);
	
	JTextField jtfConnect = new JTextField();	
	JTextField jtfURL= new JTextField();
	JTextField jtfUsername = new JTextField();
	JTextField jtfPassword = new JPasswordField();

	JButton jbSave = new JButton("Create Record");
	JButton jbCancel = new JButton("Cancel");

	Boolean saveNewAddress = false;
	boolean saved = false;
	boolean recordChanged = false;
	/**
	 * Set by loadNetAddress and used by getDataFromDialog.
	 */
	Data_Row_NetAddress netaddress = null;
	
	public NetAddressEditorPanel() {
		saveNewAddress = true;
		super.setLayout(null);
		Global.p3init(this.jlConnectL,this,true,Global.D11B,150,20,5,10);
		Global.p3init(this.jtfConnect,this,true,Global.D12P,150,20,160,10);
		Global.p3init(this.jlURLL,this,true,Global.D11B,150,20,5,40);
		Global.p3init(this.jtfURL,this,true,Global.D12P,150,20,160,40);
		Global.p3init(this.jlUsernameL,this,true,Global.D11B,150,20,5,70);
		Global.p3init(this.jtfUsername,this,true,Global.D12P,150,20,160,70);
		Global.p3init(this.jlPasswL,this,true,Global.D11B,150,20,5,100);
		Global.p3init(this.jtfPassword,this,true,Global.D12P,150,20,160,100);
	}
	

	// column 0 of the parent record is its id; parent type 0 marks a supplier
	public void loadNetAddress(Data_Row_Supplier supplier) {
		Data_TableNetAddress nettable = Data_TableNetAddress.get_Pointer();
		// Looks the record up by parent id and parent type; if none exists, the new record is
		// linked by writing the id into column 2 and the type into column 3.
		netaddress = nettable.getNetAddressRecordByParent(supplier.getVal(0),0);
		if (netaddress==null) {			 
			netaddress = nettable.createNewRecord("");
			netaddress.setVal(2, supplier.getVal(0));
			netaddress.setVal(3, Integer.toString(0));
		}
		jtfConnect.setText(netaddress.getVal(4));
		jtfURL.setText(netaddress.getVal(5));
		jtfUsername.setText(netaddress.getVal(7));
		jtfPassword.setText(netaddress.getVal(8));			
	}
	
	// parent type 1 marks a customer
	public void loadNetAddress(Data_Row_Customer customer) {
		Data_TableNetAddress nettable = Data_TableNetAddress.get_Pointer();
		// Same lookup and linking as for a supplier, with parent type 1.
		netaddress = nettable.getNetAddressRecordByParent(customer.getVal(0),1);
		if (netaddress==null) {			 
			netaddress = nettable.createNewRecord("");
			netaddress.setVal(2, customer.getVal(0));
			netaddress.setVal(3, Integer.toString(1));
		}
		jtfConnect.setText(netaddress.getVal(4));
		jtfURL.setText(netaddress.getVal(5));
		jtfUsername.setText(netaddress.getVal(7));
		jtfPassword.setText(netaddress.getVal(8));			
	}
	
	/**
	 * Checks each field on its own, so every changed value is copied; recordChanged is only ever
	 * set here, never cleared, so it stays true across later calls.
	 */
	public void getDataFromDialog() {
		if(recordChangedValue(jtfConnect.getText(),4))
			recordChanged = true;
		if(recordChangedValue(jtfURL.getText(),5))
			recordChanged = true;
		if(recordChangedValue(jtfUsername.getText(),7))
			recordChanged = true;
		if(recordChangedValue(jtfPassword.getText(),8))
			recordChanged = true;
	}
	
	/**
	 * Compares the field's text with the stored string and overwrites the column only on a
	 * difference; for example, a stored "abc" against a field holding "abc " counts as a change.
	 */
	private boolean recordChangedValue(Object newVal, int position) {
		if (netaddress.getVal(position).equals(newVal))
			return false;
		else {
			netaddress.setVal(position, newVal.toString());
			return true;
		}
	}
	


}
