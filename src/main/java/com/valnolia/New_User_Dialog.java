/*
 * Shows the first-run form that collects an email address, a password, optional contact details
 * and display preferences, and then registers with a server. The constructor builds a
 * fixed-position layout and fills in the email and password from the shared user settings object.
 * The buttons call the validation and registration handlers. On Continue, the license checkbox,
 * email and password are checked in turn, the field values are copied into the settings object,
 * and a license-update request is sent while its progress is logged to the scrolling text area.
 * The returned user info and the license type then decide which settings are loaded or saved
 * before the dialog closes; Cancel ends the whole process.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class New_User_Dialog extends JDialog {
	JToolBar jToolBar_Top = new JToolBar();
	JLabel jLwelcome = new JLabel( "Welcome");
	JButton jButton_Cancel = new JButton( "Cancel");
	JButton jButton_Help = new JButton( "Help");
	JButton jButton_Continue = new JButton( "Continue");
	JButton jButtonEmailPW = new JButton( "Email Me My Password");
	JButton jButton_showLic = new JButton( "View License Agreement");
	
	/**
	 * The Continue handler refuses to proceed until this box is ticked.
	 */
	JCheckBox jCheckBoxAgree = new JCheckBox( "I agree to the terms of the Orbit Labs license agreement");
	
	JLabel jLEmailadr = new JLabel( "Email Address ",SwingConstants.RIGHT);
	JTextField email_Field = new JTextField();
	JLabel jLMsg2Sup = new JLabel( "(Used for messages to suppliers)");
	
	JLabel jLPsw = new JLabel( "Password ",SwingConstants.RIGHT);
	JTextField password_Field = new JTextField();
	JLabel jLabel2 = new JLabel( "(Must be at least 6 characters)");

	JLabel jLname = new JLabel( "Name ",SwingConstants.RIGHT);
	JTextField jTname = new JTextField();
	JLabel jLoptname = new JLabel( "Optional");
	JLabel jLcompany = new JLabel( "Company ",SwingConstants.RIGHT);
	JTextField jTcompany = new JTextField();
	JLabel jLoptcompany = new JLabel( "Optional");
	
	
	JLabel jLaddr1 = new JLabel( "Address ",SwingConstants.RIGHT);
	JTextField jTaddr1 = new JTextField();
	JLabel jLoptaddr1 = new JLabel( "Optional");
	
	JLabel jLaddr2 = new JLabel( " ",SwingConstants.RIGHT);
	JTextField jTaddr2 = new JTextField();
	JLabel jLoptaddr2 = new JLabel( "Optional");

	JLabel jLcity = new JLabel( "City ",SwingConstants.RIGHT);
	JTextField jTcity = new JTextField();
	JLabel jLoptcity = new JLabel( "Optional");

	JLabel jLstate = new JLabel( "State/Provence ",SwingConstants.RIGHT);
	JTextField jTstate = new JTextField();
	JLabel jLoptstate = new JLabel( "Optional");

	JLabel jLzip = new JLabel( "Zip/Postal code ",SwingConstants.RIGHT);
	JTextField jTzip = new JTextField();
	JLabel jLoptzip = new JLabel( "Optional");

	JLabel jLcountry = new JLabel( "Country ",SwingConstants.RIGHT);
	JTextField jTcountry = new JTextField();
	JLabel jLoptcountry = new JLabel( "Optional");

	JLabel jLphone = new JLabel( "Telephone ",SwingConstants.RIGHT);
	JTextField jTphone = new JTextField();
	JLabel jLoptphone = new JLabel( "Optional");

	JLabel jLfax = new JLabel( "Fax ",SwingConstants.RIGHT);
	JTextField jTfax = new JTextField();
	JLabel jLoptfax = new JLabel( "Optional");

	JScrollPane txtscrlpane = new JScrollPane();
	/**
	 * Editable text area used as the progress log: it starts with the permissions status, and the
	 * server request later writes its messages here.
	 */
	Util_Clean_Text txtarea = new Util_Clean_Text();
	
	/**
	 * Geometry for the null layout: labels are lwidth wide at x = xpos, fields start at
	 * xpos+lwidth+5 = 110, and hints sit at xpos+lwidth+fwidth+10 = 275; rows are lheight tall and
	 * 25 pixels apart from y = 85.
	 */
	int dialogwidth = 732;
	int dialogheight = 640;
	int xpos =5;
	int lwidth = 100;
	int lheight = 20;
	int fwidth = 160;
	/**
	 * Width of the strip repainted while log lines are appended, 100+160+150 = 410 pixels, with
	 * commtxtheight as its height.
	 */
	int commtxtwidth = (lwidth + fwidth + 150);
	int commtxtheight = 20;

	JTextArea jTextArea1 = new JTextArea();

	/**
	 * saveData reads the measurement and date choices by index, so the order of these Global
	 * arrays decides which flags get stored.
	 */
	JComboBox jtf_metric= new JComboBox(Global.optsmet);
	JComboBox jtf_dimord= new JComboBox(Global.optsord);
	JLabel jl_metric=new JLabel("Measurements",SwingConstants.RIGHT);
	
	JComboBox jtf_dateFmt= new JComboBox(Global.optsDatefmt);
	JLabel jl_dateFmt=new JLabel("Date Format",SwingConstants.RIGHT);

	JComboBox jtf_Currency= new JComboBox(Global.optsCur);
	JLabel jl_Currency=new JLabel("RFQ Currency",SwingConstants.RIGHT);

	JComboBox jtf_CurrencySym= new JComboBox(Global.optsCursym);
	JLabel jl_CurrencySym=new JLabel("Currency Symbol",SwingConstants.RIGHT);

	/**
	 * Shared settings object; the validators and saveData write into it directly, and registration
	 * later saves it to file.
	 */
	Data_User_Settings user=Data_User_Settings.get_Pointer();
	/**
	 * Points at the dialog itself so that anonymous listeners, where this means the listener, can
	 * pass the dialog as an owner.
	 */
	New_User_Dialog us=null;

	
	public New_User_Dialog(JFrame parent, boolean modality) {
	
			super(parent, modality);
			// Set before initComponents so that the license button's listener already has a usable
			// owner.
			us=this;
			try {
			initComponents();
			// The instructions are read-only, and removing focus keeps keyboard tabbing on the
			// input fields.
			jTextArea1.setFocusable(false);
			jTextArea1.setText("NEW USERS:\r\n"+
							"\tWelcome to the "+Global.mainAppName+" system. To get started, please enter your email address and a password of your choosing. " +
							"Your email address is required because the "+Global.mainAppName+" system has integrated email functions to automate communications with " +
							"your suppliers and customers. \r\n" +
							"\tAfter entering the information requested on this dialog and reviewing the license agreement, click the continue button. " +
							"The "+Global.mainAppName+" system will then attempt to register you for a free trial license or " +
							"install a full license if one was pre-purchased for you.\r\n\r\n" +
							"CURRENT CUSTOMERS:\r\n" +
							"\tIf you have an existing user account with Orbit Labs and are transfering it, make sure you enter your existing password so " +
							"we can sync up your license information. If you do not know your password use the button below to have it emailed to you.\r\n");
			super.setResizable(false);
			super.setLocationRelativeTo(parent);		// Center on main window
			} catch (Exception NullPointer ){}}

	/**
	 * Adds each component to the content pane at explicit coordinates, fills in the stored
	 * credentials, shows the permissions status in the log, and attaches the listeners.
	 */
	private void initComponents() throws Exception {
			jLwelcome.setSize(235, 20);
			jLwelcome.setLocation(15, 15);
			jLwelcome.setVisible(true);
			jLwelcome.setFont(new Font("Dialog",Font.BOLD, 20));
			getContentPane().add(jLwelcome);
			
			jButton_Cancel.setVisible(true);
			jButton_Cancel.setSize(100, 25);
			jButton_Cancel.setLocation(620, 5);
			getContentPane().add(jButton_Cancel);

			jButton_Help.setVisible(true);
			jButton_Help.setSize(100, 25);
			jButton_Help.setLocation(520, 5);
			getContentPane().add(jButton_Help);

			jtf_metric.setToolTipText("Dimension units");
			jtf_metric.setEditable(false);			
			jtf_dateFmt.setToolTipText("Date Format");
			jtf_dateFmt.setEditable(false);			
			jtf_Currency.setToolTipText("Currency for your job prices");
			// The two currency combos are editable, so their selected item can be typed text
			// rather than a list entry; saveData casts either one to String.
			jtf_Currency.setEditable(true);			
			jtf_CurrencySym.setToolTipText("Currency symbol for reports etc.");
			jtf_CurrencySym.setEditable(true);			

			jTextArea1.setWrapStyleWord(true);
			jTextArea1.setLineWrap(true);
			jTextArea1.setTabSize(2);
			jTextArea1.setEditable(false);
			jTextArea1.setRequestFocusEnabled(false);
			jTextArea1.setOpaque(false);
			
			jButton_showLic.setSelected(false);

			// Filling these from the stored settings lets a returning user only confirm or correct
			// them.
			email_Field.setText(user.user_Email);
			password_Field.setText(user.user_Password);
			
			// The Optional markers are drawn in red.
			jLoptname.setForeground(Color.RED);			
			jLoptcompany.setForeground(Color.RED);			
			jLoptaddr1.setForeground(Color.RED);			
			jLoptaddr2.setForeground(Color.RED);			
			jLoptcity.setForeground(Color.RED);			
			jLoptstate.setForeground(Color.RED);			
			jLoptzip.setForeground(Color.RED);			
			jLoptcountry.setForeground(Color.RED);			
			jLoptphone.setForeground(Color.RED);			
			jLoptfax.setForeground(Color.RED);			

			// Each row is a right-aligned label, its input field, then a small hint placed after
			// the field.
			Global.p3init(jLEmailadr, getContentPane(),true,null, lwidth, lheight, xpos, 85);
			Global.p3init(email_Field, getContentPane(),true,null, fwidth, lheight, xpos+lwidth+5, 85);
			Global.p3init(jLMsg2Sup, getContentPane(),true,Global.D10P, 150, lheight, xpos+lwidth+fwidth+10, 85);

			Global.p3init(jLPsw, getContentPane(),true,null, lwidth, lheight, xpos, 110);
			Global.p3init(password_Field, getContentPane(),true,null, fwidth, lheight, xpos+lwidth+5, 110);
			Global.p3init(jLabel2, getContentPane(),true,Global.D10P, 150, lheight, xpos+lwidth+fwidth+10, 110);

			Global.p3init(jLname, getContentPane(),true,null, lwidth, lheight, xpos, 135);
			Global.p3init(jTname, getContentPane(),true,null, fwidth, lheight, xpos+lwidth+5, 135);
			Global.p3init(jLoptname, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+fwidth+10, 135);
			
			Global.p3init(jLcompany, getContentPane(),true,null, lwidth, lheight, xpos, 160);
			Global.p3init(jTcompany, getContentPane(),true,null, fwidth, lheight, xpos+lwidth+5, 160);
			Global.p3init(jLoptcompany, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+fwidth+10, 160);

			Global.p3init(jLaddr1, getContentPane(),true,null, lwidth, lheight, xpos, 185);
			Global.p3init(jTaddr1, getContentPane(),true,null, fwidth, lheight, xpos+lwidth+5, 185);
			Global.p3init(jLoptaddr1, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+fwidth+10, 185);

			Global.p3init(jLaddr2, getContentPane(),true,null, lwidth, lheight, xpos, 210);
			Global.p3init(jTaddr2, getContentPane(),true,null, fwidth, lheight, xpos+lwidth+5, 210);
			Global.p3init(jLoptaddr2, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+fwidth+10, 210);

			Global.p3init(jLcity, getContentPane(),true,null, lwidth, lheight, xpos, 235);
			// Short fields move their hint left: city is (160*3)/4 = 120 wide with its hint at
			// 5+100+120+10 = 235, state is 160/3 = 53 wide with its hint at 168, and zip is 80
			// wide with its hint at 195.
			Global.p3init(jTcity, getContentPane(),true,null, (fwidth*3)/4, lheight, xpos+lwidth+5, 235);
			Global.p3init(jLoptcity, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+((fwidth*3)/4)+10, 235);

			Global.p3init(jLstate, getContentPane(),true,null, lwidth, lheight, xpos, 260);
			Global.p3init(jTstate, getContentPane(),true,null, fwidth/3, lheight, xpos+lwidth+5, 260);
			Global.p3init(jLoptstate, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+fwidth/3+10, 260);

			Global.p3init(jLzip, getContentPane(),true,null, lwidth, lheight, xpos, 285);
			Global.p3init(jTzip, getContentPane(),true,null, fwidth/2, lheight, xpos+lwidth+5, 285);
			Global.p3init(jLoptzip, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+fwidth/2+10, 285);

			Global.p3init(jLcountry, getContentPane(),true,null, lwidth, lheight, xpos, 310);
			Global.p3init(jTcountry, getContentPane(),true,null, fwidth, lheight, xpos+lwidth+5, 310);
			Global.p3init(jLoptcountry, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+fwidth+10, 310);

			Global.p3init(jLphone, getContentPane(),true,null, lwidth, lheight, xpos, 335);
			Global.p3init(jTphone, getContentPane(),true,null, fwidth, lheight, xpos+lwidth+5, 335);
			Global.p3init(jLoptphone, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+fwidth+10, 335);

			Global.p3init(jLfax, getContentPane(),true,null, lwidth, lheight, xpos, 360);
			Global.p3init(jTfax, getContentPane(),true,null, fwidth, lheight, xpos+lwidth+5, 360);
			Global.p3init(jLoptfax, getContentPane(),true,Global.D9P, 150, lheight, xpos+lwidth+fwidth+10, 360);


			Global.p3init(jl_metric, getContentPane(),true,null, lwidth, lheight, xpos, 385);
			Global.p3init(jtf_metric, getContentPane(),true,Global.D10P, fwidth, lheight, xpos+lwidth+5, 385);

			Global.p3init(jl_dateFmt, getContentPane(),true,null, lwidth, lheight, xpos, 410);
			Global.p3init(jtf_dateFmt, getContentPane(),true,Global.D10P, fwidth, lheight, xpos+lwidth+5, 410);

			Global.p3init(jl_Currency, getContentPane(),true,null, lwidth, lheight, xpos, 435);
			Global.p3init(jtf_Currency, getContentPane(),true,Global.D10P, fwidth, lheight, xpos+lwidth+5, 435);
			
			Global.p3init(jl_CurrencySym, getContentPane(),true,null, lwidth, lheight, xpos, 460);
			Global.p3init(jtf_CurrencySym, getContentPane(),true,Global.D10P, fwidth, lheight, xpos+lwidth+5, 460);
			
			Global.p3init(jButton_showLic, getContentPane(),true,Global.D10P, fwidth, 20, xpos+lwidth+5, 485);

			Global.p3init(jCheckBoxAgree, getContentPane(),true,Global.D10P, fwidth+200, 15, xpos+lwidth-50, 510);

			Global.p3init(jButton_Continue, getContentPane(),true,Global.D16B, fwidth, 30, xpos+lwidth+5, 540);

			// The right-hand column is at x = 440 and 270 wide: instructions from y = 85, the
			// password email button at 425 and the log pane at 485.
			Global.p3init(jTextArea1, getContentPane(),true,null, 270, 340, 440, 85);
			
			Global.p3init(jButtonEmailPW, getContentPane(),true,Global.D10P, 270, 20, 440, 425);

			// The log area sits in the scroll pane's viewport, so the pane supplies the vertical
			// scrollbar. The pane is made visible below only when the permissions status has text,
			// and again when Continue starts registration.
			Global.p3init(txtarea, txtscrlpane.getViewport(), true, Global.D12P, 270, 95, 440, 485);
			Global.p3init(txtscrlpane, getContentPane(), false, null, 270, 95, 440, 485);
			
			txtarea.setWrapStyleWord(true);
			txtarea.setTabSize(2);
			txtarea.setMargin(Global.MARGINS2);
			txtarea.setLineWrap(true);
			txtarea.setEditable(true);
			txtarea.setOpaque(true);
			txtarea.setBackground(Color.WHITE);

			txtscrlpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			txtscrlpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			txtscrlpane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

			// A new permissions object is stored globally each time the dialog is built; the same
			// object is rechecked at the end of registration.
			Global.permissions = new Virtualfile();
			String perms= Global.permissions.getPermsStatus();
			// An empty status leaves the log pane as it is; any other text makes it visible at
			// once.
			if ( !perms.equals("") ) {
					txtscrlpane.setVisible(true);
			}
			txtarea.setText(perms);
		
			setLocation(0,0);
			// With no layout manager, the sizes and locations given to each component are its
			// final geometry, so a new component needs explicit coordinates.
			getContentPane().setLayout(null);
			setTitle(" ");
			setSize(new Dimension(dialogwidth ,dialogheight));

			// Validates and stores the email first, then asks the server to send the password.
			jButtonEmailPW.addActionListener( new ActionListener() {public void actionPerformed(ActionEvent e) { validateSaveEmail(); P3_Comm.request_Reset_PW(jButtonEmailPW); }});
			jButton_showLic.addActionListener( new ActionListener() {public void actionPerformed(ActionEvent e) 
																	{ License_Dialog dialog = new License_Dialog(us,true);
																	  dialog.setModal(true);
																	  dialog.setVisible(true);
																	
																	}});
			jButton_Continue.addActionListener( new ActionListener() {public void actionPerformed(ActionEvent e) { jButton_OKMouseClicked(); }} );
			jButton_Cancel.addActionListener( new ActionListener() {public void actionPerformed(ActionEvent e) { jButton_CancelMouseClicked(); }} );
			this.addWindowListener(new WindowAdapter() {public void windowClosing(WindowEvent e)  { thisWindowClosing(e); }} );
			// Opens the help page in a browser; any failure to launch is ignored.
			jButton_Help.addActionListener( new ActionListener() {public void actionPerformed(ActionEvent e) { try {BrowserLauncher.openURL(Global.helpURL+"newuser.html");} catch  (Exception ex) {}}});
			
	}

	/**
	 * Closing from the window frame only hides and disposes the dialog, unlike Cancel, which also
	 * exits.
	 */
	void thisWindowClosing(WindowEvent e) {
			setVisible(false);
			dispose();
	}

	public void jButton_CancelMouseClicked() {
			setVisible(false);
			dispose();
			// Ends the application with status 0.
			System.exit(0);
	}

	public boolean validateSaveEmail() {
			String cand=email_Field.getText();
			int posat=cand.indexOf("@");
			if (cand.equals("New Email") || cand.equals("") || cand.length()<7 || posat<1 || (cand.length()-posat)<4) {
					JOptionPane.showMessageDialog(this, "The email address you entered doesn't appear to be valid.\n"+
									"Please check the format and try again.",
																"Invalid Email Format",
																JOptionPane.ERROR_MESSAGE);
					return false;
			}
			user.user_Email=cand;
			return true;
	}

	public boolean validateSavePW() {
			String PW=password_Field.getText();
			// A length of 5 or less is rejected, so abcde fails and abcdef passes; the text is
			// stored as typed, without trimming.
			if (PW.length()<=5) {
					JOptionPane.showMessageDialog( this,"Your password needs to be at least 6 characters.",
																"Password Too Short",
																JOptionPane.ERROR_MESSAGE);
					return	false;
			}
			user.user_Password=PW;
			return true;			
	}

	/**
	 * Copies the optional contact fields and preferences into the settings object without any
	 * checks; empty fields store empty strings.
	 */
	public void saveData(){
	  user.user_Name = jTname.getText();
	  user.user_Company = jTcompany.getText();
	  user.user_Address1 = jTaddr1.getText();
	  user.user_Address2 = jTaddr2.getText();
	  user.user_City = jTcity.getText();
	  user.user_State = jTstate.getText();
	  user.user_Zip =jTzip.getText();
	  user.user_Country = jTcountry.getText();
	  user.user_Phone = jTphone.getText();
	  user.user_Fax = jTfax.getText();
	  user.currency     = (String) jtf_CurrencySym.getSelectedItem();
	  user.currencydsc  = (String) jtf_Currency.getSelectedItem();
	  // Index 0 maps to N, 1 to Y and 2 to M; any other index, such as -1 when nothing is
	  // selected, keeps the previous flag.
	  int metinx=jtf_metric.getSelectedIndex();
	  if ( metinx==0)  user.metricflag="N";
	  if ( metinx==1)  user.metricflag="Y";
	  if ( metinx==2)  user.metricflag="M";   
	  // Only character 6 of generalflags changes, so that string must hold at least 7 characters
	  // for the indexing to work; date format index 0 gives N and any other index gives Y.
	  char[] ta=user.generalflags.toCharArray();
	  if (  jtf_dateFmt.getSelectedIndex() ==0) ta[6]='N'; else ta[6]='Y';
	  user.generalflags = new String(ta);
	  
	}

// Validates the entries, registers with the server and saves the user settings
public void jButton_OKMouseClicked() {

			// The checks run in order, and each failure returns with the dialog still open:
			// license agreement, then email, then password. Only after all three pass are the
			// remaining fields saved.
			if ( !jCheckBoxAgree.isSelected()) {
	        JOptionPane.showMessageDialog( this,"You must check the box indicating your acceptance of the\n"+
																						 "Orbit Labs License terms. If you wish to review the\n"+
																						 "license you can click on the \"Show License\" button.",
																						 "License Error",
																						 JOptionPane.ERROR_MESSAGE);//0
					return;
			}

			if (!validateSaveEmail()) return;
			if (!validateSavePW()) return;
			saveData();

			// This handler runs on the event thread, so paintImmediately forces the log pane to
			// draw before the blocking request rather than after the handler returns.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			txtscrlpane.setVisible(true);
			txtscrlpane.paintImmediately(txtscrlpane.getBounds());

			// Builds a LicenseUpdate request from the user block and sends its progress messages
			// to the log area.
			ServerRequest svrrqst = new ServerRequest();
			ParseXML rqstpacket = svrrqst.getUserBlock();
			svrrqst.setRequestTypeAndContent("LicenseUpdate",rqstpacket);
			svrrqst.setRequestMsgArea(txtarea);
			txtscrlpane.paintImmediately(txtscrlpane.getBounds());

			String outstat;
			String rtncode;
			// A failed connection gives code X plus the request's last error text. A successful
			// one closes the connection and reads the server's own result string and code.
			if ( !svrrqst.doRequest()) {
					outstat = "There was a problem connecting to the Orbit Labs Server from your computer.\n" +
										"1) Make sure your computer has an established Internet connection.\n"+
										"2) If you are connected, your local network may be protected by a\n"+ 
										"   Proxy server. If so, you will need to enter your proxy server information\n"+
										"   in My Settings before connecting to the Orbit Labs Server.\n"+
										svrrqst.lastErrorText;
					rtncode="X";
			} else	{					 svrrqst.closeURL();
					outstat=svrrqst.getRequestResultString();
					rtncode=svrrqst.getRequestResultCode();
			}
			txtarea.append("Result Text: "+outstat+"\n");
			txtarea.append("Result Code: "+rtncode+"\n");
			// Any code other than C counts as a problem. Yes (0) restores the cursor and returns,
			// so the user can correct the fields and press Continue again. No hides and disposes
			// the dialog, and execution carries on with the license update below.
			if (!rtncode.equals("C")) {
					int resp=JOptionPane.showConfirmDialog( this,"There seems to have been a problem communicating\n" +
						"with the Orbit Labs Server. Click the \"Yes\" button\n"+
						"below if you want to correct the problem and try again.\n"+
						"Or click \"No\" to continue without registering. ",
						"Registration Error",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
					Global.osxKludge();
					if (resp==0) {
							setCursor(Cursor.getDefaultCursor());
							return;
					}
					setVisible(false);
					dispose();
			}
			// Applies the server result to the license, then copies any returned UserInfo over
			// both the settings and the form fields, replacing what was typed.
			svrrqst.updateLicense();
			user.finalizeLicenseVars();
			ParseXML rsltNode = svrrqst.xmlresult.findFirst("UserInfo");
			if (rsltNode!=null) {
					user.user_Name = rsltNode.getNodeParm("name");
					user.user_Company = rsltNode.getNodeParm("company");
					user.user_Address1 = rsltNode.getNodeParm("address1");
					user.user_Address2 = rsltNode.getNodeParm("address2");
					user.user_City = rsltNode.getNodeParm("city");
					user.user_State = rsltNode.getNodeParm("state");
					user.user_Zip = rsltNode.getNodeParm("zip");
					user.user_Country = rsltNode.getNodeParm("country");
					user.user_Phone = rsltNode.getNodeParm("phone");
					user.user_Fax = rsltNode.getNodeParm("fax");
					jTname.setText(user.user_Name);
					jTcompany.setText(user.user_Company);
					jTaddr1.setText(user.user_Address1);
					jTaddr2.setText(user.user_Address2);
					jTcity.setText(user.user_City);
					jTstate.setText(user.user_State);
					jTzip.setText(user.user_Zip);
					jTcountry.setText(user.user_Country);
					jTphone.setText(user.user_Phone);
					jTfax.setText(user.user_Fax);
			}
			// For a remote data license, a saved settings record for index 0 is loaded if it
			// exists, otherwise the current settings are saved as a new one. The network data is
			// then loaded and the user is checked against it.
			if (user.isRemoteDataUser()) {
					txtarea.append("Found NetPlus License\n");
					txtscrlpane.paintImmediately(0, 0, commtxtwidth, commtxtheight);
					if (user.doesExist(0)) {
							txtarea.append("Getting saved user settings\n");
							txtarea.paintImmediately(0, 0, commtxtwidth, commtxtheight);
							txtscrlpane.paintImmediately(0, 0, commtxtwidth, commtxtheight);
							user.loadFromFile();
					} else {
							txtarea.append("Creating new user settings\n");
							txtscrlpane.paintImmediately(0, 0, commtxtwidth, commtxtheight);
							user.save_User_Settings_File();
					}

					txtarea.append("Loading user settings\n");
					txtscrlpane.paintImmediately(0, 0, commtxtwidth, commtxtheight);
					user.networkdata.load();
					user.networkdata.checkIfUserExist();
			} else if (user.isEnterprise()) {
					// connected stays -1 if the user declines, so declining and a nonzero result
					// from choosing a folder both set Global.restrict and show the safe mode
					// warning.
					int connected=-1;
					if (0==JOptionPane.showConfirmDialog( this,"You have an Enterprise license. In order to share data with other\n"+
														Global.mainAppName+" Enterprise users in your Organization, you will need to\n"+
														"identify a folder where your shared data is or will be stored.\n\n"+
														"Would you like to designate an Enterprise Data File Folder now? ",
														"Enterprise Data File Folder Advisory",
														JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE) ){
						connected= user.setEnterpriseDataPath(this);
					}
					if (connected!=0) {
							Global.restrict=true;
							JOptionPane.showMessageDialog( this,"Because you have not designated an Enterprise Data File Folder,\n"+
															  "the "+Global.mainAppName+" system has been placed in safe mode. \n"+
															  "Once you designate an Enterprise Data File Folder through the \n"+
															  "MySettings Dialog, the"+Global.mainAppName+" system will operate normally.",
															  "Safe Mode Advisory",
															  JOptionPane.WARNING_MESSAGE);
					}
					user.save_User_Settings_File();
			}
			// Remote data users are saved and their network data reloaded a second time, after any
			// settings loaded from file above.
			if (user.isRemoteDataUser()){
							user.save_User_Settings_File();
							user.networkdata.load();
			}
			// The distribution fields are cleared and the web links reset to fixed values before
			// the final save.
			user.distdatetime="";
			user.distSplash="";

			user.webLink1="www.vendor-site.example";
			user.webLinkLabel1="Images/p3software.jpg";
			user.webLink2="";
			user.webLinkLabel2="";
			user.webLink3="";
			user.webLinkLabel3="";
			user.webLink4="";
			user.webLinkLabel4="";

			// Final save; the permissions are then rechecked on the object created in
			// initComponents, and their status is appended to the log.
			user.save_User_Settings_File();
			Global.permissions.checkPerms();
					
			txtarea.append("\n"+Global.permissions.getPermsStatus());

			// Reports the license string, then restores the cursor and closes the dialog.
			JOptionPane.showMessageDialog( this, "Registration complete.\n\nLicense Information:\n"
																							+user.getLicenseString()+"\n",
																							"Reistration Successful",
																							JOptionPane.INFORMATION_MESSAGE);  // 1
			setCursor(Cursor.getDefaultCursor());
			setVisible(false);
			dispose();
	}
}
