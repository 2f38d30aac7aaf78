/*
 * A modal Swing dialog that copies application data files from a chosen source location to a
 * chosen destination. Picking a source in the From combo runs loadFromData, which lists that
 * folder, counts the names by pattern into shared fields, and relabels and preselects the
 * checkboxes. Run Data Transfer then calls one xfer method per category in a fixed order. Each
 * rescans the same listFromFiles array and calls movefile, which reads the bytes from the From
 * selection and passes them to writeContents for the To selection. Overwrite choices are kept in
 * doNotOverwrite and duplicates, which each category resets.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class File_Xfer_Dialog extends JDialog {

	/**
	 * Settings singleton that decides which built-in locations are offered and supplies the code
	 * base URL for the backup download.
	 */
	Data_User_Settings user = Data_User_Settings.get_Pointer();
  JMenuBar jmb= new JMenuBar();
  JMenu jmGen= new JMenu("Utilities");
  JMenuItem jmiBUPKG= new JMenuItem("Get Back-Up Application Files");
  JButton jButton_Close = new JButton("Close");
	JButton jButton_Go= new JButton("Run Data Transfer");
  JComboBox jcbFromLoc= new JComboBox(); 
  JComboBox jcbToLoc= new JComboBox(); 
  JLabel jLTFrom = new JLabel("Transfer From: ", SwingConstants.RIGHT);
  JLabel jLTTo = new JLabel("Transfer To: ", SwingConstants.RIGHT);
  JCheckBox jcbjobs = new JCheckBox("Transfer Jobs");
  JCheckBox jcbratecards = new JCheckBox("Transfer Jobs");
  JCheckBox jcbclients = new JCheckBox("Transfer Clients");
  JCheckBox jcbsupplier = new JCheckBox("Transfer Suppliers");
  JCheckBox jcbautojobnum = new JCheckBox("Transfer Auto Job Number Settings");
  JCheckBox jcbnetwork = new JCheckBox("Transfer Enterprise Settings");
  JCheckBox jcbusers = new JCheckBox("Transfer User Settings");
  JCheckBox jcbtemplates = new JCheckBox("Transfer Templates");
  JCheckBox jcbProjects = new JCheckBox("Transfer Project Files");
  JCheckBox jcbitems = new JCheckBox("Transfer Items");
  JProgressBar progressBar= new JProgressBar();
  JTextArea jtaOut= new JTextArea();
  JScrollPane jspOut= new JScrollPane();
  
  /**
   * Names found in the From location by the last loadFromData call; every xfer method rescans this
   * array instead of listing the folder again.
   */
  String[] listFromFiles = null;
  String[] listFromJobs = null;
  String[] listFromTpls = null;
  String[] listFromMaps = null;
  String[] listToFiles = null;
  String[] listToJobs = null;
  String[] listToTpls = null;
  String[] listToMaps = null;
  
  /**
   * Set only by the scan in loadFromData. The xfer methods for single files check them so that
   * they do not try to copy a file the scan did not see.
   */
  boolean flagFromAJN = false;
  boolean flagFromEnt = false;
  boolean flagFromItems = false;
  boolean flagFromSup = false;
  boolean flagFromCust = false;
  boolean flagToAJN = false;
  boolean flagToEnt = false;
  boolean flagToItems = false;
  boolean flagToSup = false;
  boolean flagToCust = false;
  
  /**
   * Per-category counts from the scan; they also serve as the progress bar maximum for the
   * matching xfer method.
   */
  int numFromProjects = 0;
  int numFromJobs = 0;
  int numFromRateCards = 0;
  int numFromTpls = 0;
  int numFromUsers = 0;
  int numToJobs = 0;
  int numToTpls = 0;
  int numFromCusts = 0;
  ArrayList listFromCusts = null;
  int numFromSups = 0;
  ArrayList listFromSups = null;
  int numToCusts = 0;
  ArrayList listToCusts = null;
  int numToSups = 0;
  ArrayList listToSups = null;
  /**
   * Each table's fileString plus ".tdt" is the file name that the scan looks for and that
   * xferClients and xferSuppliers copy.
   */
  Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
  Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();

  /**
   * outputstrLeft keeps the last scan summary; loadFromData shows it above a separator line
   * followed by outputstrRight.
   */
  String outputstrLeft = "";
  String outputstrRight = "";
  /**
   * Running text of the output area; updatedsp appends to it, and loadFromData clears it whenever
   * a new source is chosen.
   */
  String outdsp = "";
  int selFrom = 0;
  int selTo = 0;
  /**
   * Keep "Not Available" when the user lacks the matching setting; runTransfer and movefile reject
   * a combo entry with exactly this text.
   */
  String loc1 = "Not Available";
  String loc2 = "Not Available";
  String loc3 = "Not Available";

  /**
   * Sentinel kept as the last combo entry. A chosen folder is inserted at the sentinel's index,
   * which pushes the sentinel down, so added folders sit at index 4 and up while indexes 1 to 3
   * stay the built-in locations.
   */
  final static String ADDFOLDER = "<Select A Local Folder>";
  
  /**
   * Absolute layout values: checkbox row k sits at y = yoff + yheight*k, e.g. row 9 at 50 + 270 =
   * 320; the To row uses k = 10 (350) and the Go row k = 11 (380), inside a 572 x 500 window.
   */
  int xoff = 100;
  int yoff = 50;
  int ycbsize = 30;
  int yheight = 30;
	int xsize = 572;
	int ysize = 500;

  /**
   * doNotOverwrite is 0 before the user has been asked, 1 after "skip" and 2 after "overwrite";
   * duplicates counts the existing target files met in the current category.
   */
  int doNotOverwrite = 0;
  int duplicates = 0;
      
 
  /**
   * Modal to the owning frame; initComponents must run before sizing and centring, because it sets
   * the window size.
   */
  public File_Xfer_Dialog(JFrame parent){
	    super(parent, true);
	    this.initComponents();
	    this.setResizable(false);
	    this.setLocationRelativeTo(parent);
	}

	/**
	 * Same setup for a dialog owner; the wait cursor covers the time initComponents takes, which
	 * includes reading the user settings for the location labels.
	 */
	public File_Xfer_Dialog(Dialog parent){
		super(parent,true);
		super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.initComponents();
		super.setCursor(Cursor.getDefaultCursor());
		super.setResizable(false);
		super.setLocationRelativeTo(parent);
	}

	/**
	 * Builds the menu bar, places every component at fixed coordinates, fills both location combos
	 * with identical entries and wires the listeners. Identical combo order matters because
	 * movefile and writeContents turn the selected index into a source through getVF.
	 */
	private void initComponents(){
		this.setJMenuBar(jmb);
  	jmb.setBackground(Global.colorMenuBar);
		jmb.add(jmGen);
		jmGen.add(jmiBUPKG);
		jmb.add(Box.createHorizontalGlue());
	  jmb.add(jButton_Close);
		jButton_Close.setVisible(true);

		progressBar.setMinimum(0);
		progressBar.setMaximum(3);
		progressBar.setValue(1);
		// Every box starts checked; the first successful scan in loadFromData resets them to what
		// the source actually holds.
		jcbjobs.setSelected(true);
		jcbratecards.setSelected(true);
		jcbProjects.setSelected(true);
		jcbsupplier.setSelected(true);
		jcbclients.setSelected(true);
		jcbtemplates.setSelected(true);
		jcbautojobnum.setSelected(true);
		jcbnetwork.setSelected(true);
		jcbusers.setSelected(true);
		jcbitems.setSelected(true);
		jcbjobs.setToolTipText("Check to copy Job Files");
		jcbratecards.setToolTipText("Check to copy RateCard Files");
		jcbProjects.setToolTipText("Check to copy Project Files");
		jcbsupplier.setToolTipText("Check to copy Supplier Records");
		jcbclients.setToolTipText("Check to copy Customer Records");
		jcbtemplates.setToolTipText("Check to copy Template Files");
		jcbautojobnum.setToolTipText("Check to copy Auto-Numbering File");
		jcbnetwork.setToolTipText("Check to copy Enterprise Settings");
		jcbusers.setToolTipText("Check to copy User Settings Files");
		jcbitems.setToolTipText("Check to copy Items File");
				
		// Initialize and Place each component on screen
		Global.p3init(jLTFrom,getContentPane(), true, Global.D12B,	
      xoff-5, 25, 5, yoff-30);
		Global.p3init(jcbFromLoc,getContentPane(), true, Global.D10P,	
				xsize-xoff-15, 25, xoff, yoff-30);
				
		Global.p3init(jcbjobs,getContentPane(), true, Global.D10P,	
				250, ycbsize, xoff, yoff+yheight*0);
		Global.p3init(jcbratecards,getContentPane(), true, Global.D10P,	
				250, ycbsize, xoff, yoff+yheight*1);
		Global.p3init(jcbProjects,getContentPane(), true, Global.D10P,	
			250, ycbsize, xoff, yoff+yheight*2);
		Global.p3init(jcbsupplier,getContentPane(), true, Global.D10P,	
				250, ycbsize, xoff, yoff+yheight*3);
		Global.p3init(jcbclients,getContentPane(), true, Global.D10P,	
				250, ycbsize, xoff, yoff+yheight*4);
		Global.p3init(jcbtemplates,getContentPane(), true, Global.D10P,	
				250, ycbsize, xoff, yoff+yheight*5);
		Global.p3init(jcbautojobnum,getContentPane(), true, Global.D10P,	
				250, ycbsize, xoff, yoff+yheight*6);
		Global.p3init(jcbusers,getContentPane(), true, Global.D10P,	
				250, ycbsize, xoff, yoff+yheight*7);
		Global.p3init(jcbnetwork,getContentPane(), true, Global.D10P,	
				250, ycbsize, xoff, yoff+yheight*8);
		Global.p3init(jcbitems,getContentPane(), true, Global.D10P,	
				250, ycbsize, xoff, yoff+yheight*9);
		
		// The output pane sits right of the checkboxes: width 572 - 100 - 265 = 207, height 30*9 -
		// 5 = 265, x = 100 + 250 = 350.
		Global.p3init(jspOut,getContentPane(),true,
				null,
				xsize-xoff-265,yheight*9-5,xoff+250,yoff);
		Global.p3init(jtaOut,jspOut.getViewport(),true,
				Global.D10P,
				xsize-xoff-265,yheight*9-5,xoff+250,yoff);

		Global.p3init(jLTTo,getContentPane(), true, Global.D12B,	
        xoff-5, 25, 5, yoff+yheight*10);
		Global.p3init(jcbToLoc,getContentPane(), true, Global.D10P,	
				xsize-xoff-15, 25, xoff, yoff+yheight*10);

		Global.p3init(jButton_Go, getContentPane(), true, null,	
	      200, 30, xoff, yoff+yheight*11);
		Global.p3init(progressBar, getContentPane(), false, Global.D10P, 
						xsize-xoff-220, 30, xoff+205, yoff+yheight*11);

		// loc2 and loc3 take real labels only when the user's settings enable that location;
		// otherwise they stay "Not Available".
		loc1 = Global.mainAppName + " Installation Folder - " + System.getProperty("user.dir");
		if (user.isEnterprise()) loc2 = "Enterprise Data File Folder - " + user.getJobDirectory();
		if (user.isRemoteDataUser()) loc3 = "NetPlus Folder - " + Data_User_Settings.getEnterpriseString("netname");

		jcbFromLoc.setToolTipText("Select a location to transfer from");
		jcbFromLoc.setEditable(false);
		// The blank first entry stands for "nothing chosen"; runTransfer refuses it.
		jcbFromLoc.addItem("");
		jcbFromLoc.addItem(loc1); 
		jcbFromLoc.addItem(loc2);
		jcbFromLoc.addItem(loc3);
		jcbFromLoc.addItem(ADDFOLDER);
		
		jcbToLoc.setToolTipText("Select a location to transfer data to");
		jcbToLoc.setEditable(false);
		jcbToLoc.addItem("");
		jcbToLoc.addItem(loc1); 
		jcbToLoc.addItem(loc2);
		jcbToLoc.addItem(loc3);
		jcbToLoc.addItem(ADDFOLDER);
		
		jtaOut.setWrapStyleWord(true);
    jtaOut.setTabSize(2);
    jtaOut.setLineWrap(true);
    jtaOut.setEditable(false);
    jtaOut.setRequestFocusEnabled(false);
    jtaOut.setOpaque(false);
    jtaOut.setText("");
		jspOut.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jspOut.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		
		//form
		this.setLocation(0,0);
		// A null layout is what makes the p3init coordinates above absolute pixel positions.
		this.getContentPane().setLayout(null);
		this.setTitle("File Transfer Manager");
		this.setSize(xsize,ysize);

		//Listener for Closing
		jButton_Close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				thisWindowClosing();
			}
		});
		
		//listener For getBackUpAccessPackage
  	jmiBUPKG.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getBackUpAccessPackage();
			}
		});
		
		//Listener for From Folder selection
  	jcbFromLoc.addActionListener(new ActionListener() {
  		// Each From selection rescans the source, so the checkbox labels and counts always
  		// describe the current From entry.
  		public void actionPerformed(ActionEvent e) {
  			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  			loadFromData();
  			setCursor(Cursor.getDefaultCursor());
  		}
  	});
  	
		//Listener for To Folder selection
  	jcbToLoc.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  			// If the chooser is cancelled, the sentinel stays selected; writeContents then returns
  			// false for every file, so nothing is written.
  			if (jcbToLoc.getSelectedItem().equals(ADDFOLDER)) {
  				JFileChooser jfc = new JFileChooser("");
  				jfc.setSize(400,300);
  				jfc.setDialogTitle("Select Local Folder");
  				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  				int choice = jfc.showDialog(jcbToLoc, "Select Folder");
  				if (choice == JFileChooser.APPROVE_OPTION) {
	  				int curIndex = jcbToLoc.getSelectedIndex();
	  				String newPath = jfc.getSelectedFile().getAbsolutePath();
	  				jcbToLoc.insertItemAt(newPath, curIndex);
	  				jcbToLoc.setSelectedItem(newPath);
	  				updatedsp("Folder Selected: "	+ newPath + "\n\n",false);
  				}
  			}
  			setCursor(Cursor.getDefaultCursor());
  		}
  	});

		//Listener For GO
		jButton_Go.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runTransfer();
			}
		});

		//Listener for Close
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing();}
		});
	}
  
	//Press GO button
	public void runTransfer() {
		// A blank or "Not Available" entry stops the run before any confirmation. A still-selected
		// sentinel passes this check, but movefile and writeContents return false for it.
		if(jcbFromLoc.getSelectedItem().equals("") 
			|| jcbFromLoc.getSelectedItem().equals("Not Available")) {
			JOptionPane.showMessageDialog(this,
					"Error - No From Location Selected\n" 
					+ "Please select a location to transfer the data from.",
					"Error - No From Location Selected", JOptionPane.ERROR_MESSAGE);
			return;
		}
		selFrom = jcbFromLoc.getSelectedIndex();

		if(jcbToLoc.getSelectedItem().equals("") 
			|| jcbToLoc.getSelectedItem().equals("Not Available")) {
			JOptionPane.showMessageDialog(this,
					"Error - No To Location Selected\n" 
					+ "Please select a location to transfer the data to.",
					"Error - No To Location Selected", JOptionPane.ERROR_MESSAGE);
			return;
		}
		selTo = jcbToLoc.getSelectedIndex();

		if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
				"This will transfer the items specifed\n" 
				+ "From: " + jcbFromLoc.getSelectedItem() + "\n" 
				+ "     To: " + jcbToLoc.getSelectedItem() 
				+ "\n\n Do you want to proceed with the transfer?",
				"Transfer Data Confirmation", 
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {

			// Categories always run in this order. Each resets the overwrite decision at its
			// start, so a "yes" to the overwrite prompt covers only the category in which it was
			// given.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			xferSuppliers();
			xferClients();
			xferTemplates();
			xferAutoJobNumbering();
			xfernetwork();
			xferusers();
			xferItems();
			xferProjects();
			xferJobs();
			xferRateCards();
			updatedsp("ALL SELECTED TRANSFERS RUN\n\n",false);
			setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(this,
					"Transfer Complete", "Transfer Complete", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Unchecks every box so a following Run does nothing, since each xfer method returns early on
	 * an unchecked box; it also puts the labels back to their default text. Called when the source
	 * chooser is cancelled, the folder cannot be read or the listing is null.
	 */
	public void clearFromFolderData() {
		jcbjobs.setSelected(false);
		jcbratecards.setSelected(false);
		jcbProjects.setSelected(false);
		jcbsupplier.setSelected(false);
		jcbclients.setSelected(false);
		jcbtemplates.setSelected(false);
		jcbautojobnum.setSelected(false);
		jcbnetwork.setSelected(false);
		jcbusers.setSelected(false);
		jcbitems.setSelected(false);
		jcbjobs.setText("Transfer Jobs");
		jcbratecards.setText("Transfer Jobs");
		jcbclients.setText("Transfer Clients");
		jcbsupplier.setText("Transfer Suppliers");
		jcbautojobnum.setText("Transfer Auto Job Number Settings");
		jcbnetwork.setText("Transfer Enterprise Settings");
		jcbusers.setText("Transfer User Settings Files");
		jcbtemplates.setText("Transfer Templates");
		jcbProjects.setText("Transfer Project Files");
		jcbitems.setText("Transfer Items");
	}
	
	@SuppressWarnings("unchecked")
	public void loadFromData() {
		// Clears the output so it shows only messages from this selection.
		outdsp = "";
		if (jcbFromLoc.getSelectedItem().equals(ADDFOLDER)) {
				JFileChooser jfc = new JFileChooser("");
				jfc.setSize(400,300);
				jfc.setDialogTitle("Select Local Folder");
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int choice = jfc.showDialog(this, "Select Folder");
				if (choice != JFileChooser.APPROVE_OPTION) {
					clearFromFolderData();
					updatedsp("New Folder Selection Canceled.\n\n",false);
					return;
				}
				// Inserting at the sentinel's index keeps the sentinel last and gives the new
				// folder an index of 4 or more, so the branch below treats it as a local folder.
				int curIndex = jcbFromLoc.getSelectedIndex();
				String newPath = jfc.getSelectedFile().getAbsolutePath();
				jcbFromLoc.insertItemAt(newPath, curIndex);
				jcbFromLoc.setSelectedItem(newPath);
				updatedsp("Folder Selected: "	+ newPath + "\n\n",false);
		}
		int selIndex = jcbFromLoc.getSelectedIndex();
		// Indexes below 4 are listed through getVF with an empty name and an empty mask. The blank
		// entry at index 0 gets null from getVF, so it fails here and ends in the catch branch.
		// Higher indexes use File.list, which returns null when the path is not a readable
		// directory.
		if (selIndex < 4) {
			try {
				Virtualfile fromfolder = getVF(selIndex, "", true);
				fromfolder.filenamemask = "";
				listFromFiles = fromfolder.getFileNames();
			} catch (Exception e) {
				clearFromFolderData();
				updatedsp("Error Accessing Folder\n",false);
				return;
			}
		} else {
			File fromLocalFolder = new File(jcbFromLoc.getSelectedItem().toString());
			listFromFiles=fromLocalFolder.list();
		}
		if (listFromFiles == null) {
			setCursor(Cursor.getDefaultCursor());
			clearFromFolderData();
			updatedsp("Selected Folder is empty.\n",false);
			return;
		}
		// Counts and flags are reset before the scan so that results from an earlier source do not
		// carry over.
		numFromProjects = 0;
		numFromJobs = 0;
		numFromRateCards = 0;
		numFromTpls = 0;
		numFromUsers = 0;
		flagFromAJN = false;
		flagFromEnt = false;
		flagFromItems = false;
		flagFromCust = false;
		flagFromSup = false;
		for (int i = 0; i < listFromFiles.length; i++) {
			System.out.println("From File "+ i +": "+listFromFiles[i]);
			String fnam = listFromFiles[i];
			// The first matching test wins, so order matters: "items.xml" sets flagFromItems
			// before the general ".xml" branch, "Project_7.xml" counts as a project and
			// "RateCard_A.xml" as a rate card, while any other ".xml" is ignored. Names shorter
			// than 4 characters are skipped, and ".PRJ" matches only in upper case.
			if (fnam.length() >= 4) {
				if (fnam.endsWith(".tpl")) {
					numFromTpls++;
				} else if (fnam.endsWith(".user")) {
					numFromUsers++;
				} else if (fnam.endsWith(".PRJ")) {
					numFromJobs++;
				} else if (fnam.equals("jobnumber.ajn")) {
					flagFromAJN = true;
				} else if (fnam.equals("items.xml")) {
					flagFromItems = true;
				} else if (fnam.equals("network.xml") || fnam.equals("enterprise.xml")) {
					flagFromEnt = true;
				} else if (fnam.endsWith(".xml")) {
					if (fnam.startsWith("Project_")) {
						numFromProjects++;
					} else if (fnam.startsWith("RateCard")) {
						numFromRateCards++;
					}
				} else if (fnam.equals(dtc.fileString + ".tdt")) {
					flagFromCust = true;
				} else if(fnam.equals(dts.fileString + ".tdt")) {
					flagFromSup = true;
				}
			}
		}
		// Builds the summary and relabels each box. Jobs, rate cards, projects, templates, users,
		// the job-number file and items are also checked or unchecked to match what was found;
		// customers, suppliers and enterprise settings keep whatever check state they had.
		String outstr = "";
		if(flagFromCust) {
			outstr += "Customers File found \n";
			jcbclients.setText("Transfer Customers ");
		} else {
			outstr += "No Customers found\n";
			jcbclients.setText("No Customers found");
		}
		if(flagFromSup) {
			outstr += "Suppliers File Found \n";
			jcbsupplier.setText("Transfer Suppliers ");
		} else {
			outstr += "No Suppliers found\n";
			jcbsupplier.setText("No Suppliers found");
		}
		if (numFromJobs != 0) {
			outstr += "Number of Jobs: " + numFromJobs + "\n";
			jcbjobs.setText("Transfer " + numFromJobs + " Job Files");
			jcbjobs.setSelected(true);
		} else {
			outstr += "No Jobs found\n";
			jcbjobs.setText("No jobs found");
			jcbjobs.setSelected(false);
		}
		if (numFromRateCards != 0) {
			outstr += "Number of RateCards: " + numFromRateCards + "\n";
			jcbratecards.setText("Transfer " + numFromRateCards + " RateCard Files");
			jcbratecards.setSelected(true);
		} else {
			outstr += "No RateCards found\n";
			jcbratecards.setText("No RateCards found");
			jcbratecards.setSelected(false);
		}
		if (numFromProjects != 0) {
			outstr += "Number of Customer Project files: " + numFromProjects + "\n";
			jcbProjects.setText("Transfer " + numFromProjects + " Customer Project Files");
			jcbProjects.setSelected(true);
		} else {
			outstr += "No Customer Project Files found\n";
			jcbProjects.setText("No Customer Project Files found");
			jcbProjects.setSelected(false);
		}
		if (numFromTpls != 0) {
			outstr += "Number of Templates: " + numFromTpls + "\n";		
			jcbtemplates.setText("Transfer " + numFromTpls + " Templates ");
			jcbtemplates.setSelected(true);
		} else {
			outstr += "No Templates found\n";
			jcbtemplates.setText("No Templates found");
			jcbtemplates.setSelected(false);
		}
		if (flagFromEnt) {
			outstr += "Enterprise Settings found\n";
			jcbnetwork.setText("Transfer Enterprise Settings File");
		} else {
			outstr += "No Enterprise Settings found\n";
			jcbnetwork.setText("No Enterprise Settings File found");
		}
		if (numFromUsers != 0) {
			outstr += "Number of User files: " + numFromUsers + "\n";		
			jcbusers.setText("Transfer " + numFromUsers + " User Files ");
			jcbusers.setSelected(true);
		} else {
			outstr += "No User Files found\n";
			jcbusers.setText("No User Files found");
			jcbusers.setSelected(false);
		}
		if (flagFromAJN) {
			outstr += "Auto Job Numbering File found\n";
			jcbautojobnum.setText("Transfer Auto Job Numbering File");
		} else {
			outstr += "No Auto Job Numbering File found\n";
			jcbautojobnum.setText("No Auto Job Numbering File found");
		}
		jcbautojobnum.setSelected(flagFromAJN);
		if (flagFromItems) {
			outstr += "Items File found\n";
			jcbitems.setText("Transfer Items File");
		} else {
			outstr += "No Items File found\n";
			jcbitems.setText("No Items File found");
		}
		jcbitems.setSelected(flagFromItems);
		
		outputstrLeft = outstr;
		// The display is rebuilt from scratch on each scan: the summary, a separator line, then
		// outputstrRight.
		updatedsp(outputstrLeft + "\n==============================\n" + outputstrRight + "\n", false);
	}

  /**
   * Appends to the running text only when advanced is false, which every call in this class
   * passes.
   */
  void updatedsp(String in, boolean advanced) {
  	if (!advanced) { 
  		outdsp += in;
  		jtaOut.setText(outdsp);
  	}
  }
    
  /**
   * The label turns red while the copy runs. paintImmediately is needed because this runs inside a
   * button handler on the event thread, where ordinary repaints would wait until the whole
   * transfer had finished.
   */
  public void xferJobs(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	if(!jcbjobs.isSelected()) return;
  	jcbjobs.setForeground(Color.RED);
  	jcbjobs.paintImmediately(0, 0, 200, 30);
  	progressBar.setMaximum(numFromJobs);
		progressBar.setValue(0);
    progressBar.setVisible(true);
  	progressBar.paintImmediately(0, 0, 300, 30);
  	progressBar.setStringPainted(true);
  	int copied = 0;
  	int point = 0;
  	// Uses the list from the last From scan, not a fresh listing, so files added since then are
  	// not seen.
  	int lngth = listFromFiles.length;
  	for(int i=0; i<lngth; i++){
  		String fnam = listFromFiles[i];
  		if (fnam.length() >= 5) {
  			// The extension is the last four characters, e.g. "1001.PRJ" gives ".PRJ".
  			String ext = fnam.substring(fnam.length()-4);
  			if(ext.equals(".PRJ")){
  				if(movefile(fnam)) copied++;
  				// The bar value is taken before the increment and the text after it, so the first
  				// job sets the value to 0 and shows "1 of N".
  				progressBar.setValue(point++);
  				progressBar.setString("" + point + " of " + numFromJobs);
  			    progressBar.getParent().paintAll( progressBar.getParent().getGraphics());
  			}
  		}
  	}
	  // The job-related table files are copied after the per-job files, and their results do not
	  // count toward copied.
	  movefile(Data_TableJobs.get_Pointer().fileString + ".tdt");
	  movefile(Data_TableBids.get_Pointer().fileString + ".tdt");
	  movefile(Data_TableCosts.get_Pointer().fileString + ".tdt");
	  movefile(Data_TableTaxRates.get_Pointer().fileString + ".tdt");
		// "skipped" only when the user declined to overwrite (1); when no prompt came up (0) or
		// the user agreed (2), the message says "overwritten".
		String action = "overwritten";
		if (doNotOverwrite == 1) action  = "skipped";
  	updatedsp("Transfered " + copied + " Job file(s).\n"
  			+ duplicates + " existing file(s) " + action + ".\n", false);
  	progressBar.setVisible(false);
  	progressBar.setValue(0);
  	progressBar.setStringPainted(false);
  	jcbjobs.setForeground(Color.BLACK);
		jcbjobs.paintImmediately(0, 0, 200, 30);
  }
  
  public void xferRateCards(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	if(!jcbratecards.isSelected()) return;
  	jcbratecards.setForeground(Color.RED);
  	jcbratecards.paintImmediately(0, 0, 200, 30);
  	progressBar.setMaximum(numFromRateCards);
		progressBar.setValue(0);
    progressBar.setVisible(true);
  	progressBar.paintImmediately(0, 0, 300, 30);
  	progressBar.setStringPainted(true);
  	int copied = 0;
  	int point = 0;
  	int lngth = listFromFiles.length;
  	for(int i=0; i<lngth; i++){
  		String fnam = listFromFiles[i];
  		if (fnam.length() >= 5) {
	  		String ext = fnam.substring(fnam.length()-4);
	  		// Rate cards are ".xml" names starting with "RateCard", the same test the scan used
	  		// for numFromRateCards.
	  		if(ext.equals(".xml") && fnam.startsWith("RateCard")) {
	  			if(movefile(fnam)) copied++;
	  			progressBar.setValue(point++);
	  			progressBar.setString("" + point + " of " + numFromRateCards);
  			    progressBar.paintImmediately(0, 0, 300, 30);
	  		}
  		}
  	}
	  // The rate card table file is copied after the individual cards and is not counted.
	  movefile(Data_TableRateCards.get_Pointer().fileString + ".tdt");
		String action = "overwritten";
		if (doNotOverwrite == 1) action  = "skipped";
  	updatedsp("Transfered " + copied + " RateCard file(s).\n"
  			+ duplicates + " existing file(s) " + action + ".\n", false);
  	progressBar.setVisible(false);
  	progressBar.setValue(0);
  	progressBar.setStringPainted(false);
  	jcbratecards.setForeground(Color.BLACK);
		jcbratecards.paintImmediately(0, 0, 200, 30);
  }
  
  public void xferClients(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	if(!jcbclients.isSelected()) return;
  	// A single table file, so no progress bar is shown; the outcome of movefile is not reported,
  	// only that the step ran.
  	movefile(dtc.fileString + ".tdt");
		updatedsp("Customer Transfer Operation Complete\n\n",false);
		jcbclients.setForeground(Color.BLACK);
		jcbclients.paintImmediately(0, 0, 200, 30);
  }
  
  public void xferSuppliers(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	if(!jcbsupplier.isSelected()) return;
  	movefile(dts.fileString + ".tdt");
		updatedsp("Supplier Transfer Operation Complete\n\n",false);
	  jcbsupplier.setForeground(Color.BLACK);
	  jcbsupplier.paintImmediately(0, 0, 200, 30);
  }
  
	public void xferTemplates() {
		doNotOverwrite = 0;
		duplicates = 0;
		if (!jcbtemplates.isSelected())
			return;
		jcbtemplates.setForeground(Color.RED);
		jcbtemplates.paintImmediately(0, 0, 200, 30);
		// Templates are matched by extension alone; unlike jobs, no "n of N" text is painted on
		// the bar.
		progressBar.setMaximum(numFromTpls);
		progressBar.setValue(0);
		progressBar.setVisible(true);
		progressBar.paintImmediately(0, 0, 300, 30);
		int copied = 0;
		int point = 0;
		int lngth = listFromFiles.length;
		for (int i = 0; i < lngth; i++) {
			String fnam = listFromFiles[i];
			if (fnam.length() >= 5) {
				String ext = fnam.substring(fnam.length() - 4);
				if (ext.equals(".tpl")) {
					if (movefile(fnam))
						copied++;
					progressBar.setValue(point++);
					progressBar.paintImmediately(0, 0, 300, 30);
				}
			}
		}
		String action = "overwritten";
		if (doNotOverwrite == 1) action  = "skipped";
		updatedsp("Transfered " + copied + " Template file(s).\n"
  			+ duplicates + " existing file(s) " + action + ".\n", false);
		progressBar.setVisible(false);
		progressBar.setValue(0);
		jcbtemplates.setForeground(Color.BLACK);
		jcbtemplates.paintImmediately(0, 0, 200, 30);
	}
  
  public void xferAutoJobNumbering(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	if(!jcbautojobnum.isSelected()) return;
  	jcbautojobnum.setForeground(Color.RED);
  	jcbautojobnum.paintImmediately(0, 0, 200, 30);
  	// Skips the copy when the scan saw no job-number file, so no failure message appears for a
  	// file that is absent.
  	if(flagFromAJN){
		  if(movefile("jobnumber.ajn"))
		  	updatedsp("Transfered jobnumber.ajn file complete.\n", false);
		  else
			  updatedsp("jobnumber.ajn file transfer failed.\n", false);
  	}
  	jcbautojobnum.setForeground(Color.BLACK);
  	jcbautojobnum.paintImmediately(0, 0, 200, 30);
  }
  
  public void xfernetwork(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	if(!jcbnetwork.isSelected()) return;
  	jcbnetwork.setForeground(Color.RED);
  	jcbnetwork.paintImmediately(0, 0, 200, 30);
  	// Copies only the file named enterprise.xml.
  	if(flagFromEnt){
		  if(movefile("enterprise.xml"))
		  	updatedsp("enterprise.xml file transfer complete.\n", false);
		  else
		  	updatedsp("enterprise.xml file transfer failed.\n", false);
  	}
  	jcbnetwork.setForeground(Color.BLACK);
  	jcbnetwork.paintImmediately(0, 0, 200, 30);
  }
  
  public void xferusers(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	if(!jcbusers.isSelected()) return;
  	jcbusers.setForeground(Color.RED);
  	jcbusers.paintImmediately(0, 0, 200, 30);
  	progressBar.setMaximum(numFromUsers);
		progressBar.setValue(0);
    progressBar.setVisible(true);
  	progressBar.paintImmediately(0, 0, 300, 30);
  	int point = 0;
  	int copied = 0;
  	int lngth = listFromFiles.length;
  	for(int i=0; i<lngth; i++){
  		String fnam = listFromFiles[i];
  		// Requires both the "setting" prefix and the ".user" ending; the scan counted every
  		// ".user" name, so the bar maximum can exceed the number of files copied here.
  		if (fnam.length() >= 5 && fnam.endsWith(".user") && fnam.startsWith("setting")
  			){
  			if(movefile(fnam)) copied++;
  			progressBar.setValue(point++);
  			progressBar.paintImmediately(0, 0, 300, 30);
  		}
  	}
		String action = "overwritten";
		if (doNotOverwrite == 1) action  = "skipped";
  	updatedsp("Transfered " + copied + " User Settings files.\n"
  			+ duplicates + " existing file(s) " + action + ".\n", false);
  	progressBar.setVisible(false);
  	progressBar.setValue(0);
  	jcbusers.setForeground(Color.BLACK);
  	jcbusers.paintImmediately(0, 0, 200, 30);
  }
  
  public void xferProjects(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	if(!jcbProjects.isSelected()) return;
  	jcbProjects.setForeground(Color.RED);
  	jcbProjects.paintImmediately(0, 0, 200, 30);
  	progressBar.setMaximum(numFromProjects);
		progressBar.setValue(0);
    progressBar.setVisible(true);
  	progressBar.paintImmediately(0, 0, 300, 30);
  	int point = 0;
  	int copied = 0;
  	int lngth = listFromFiles.length;
  	for(int i=0; i<lngth; i++){
  		String fnam = listFromFiles[i];
  		if (fnam.length() >= 5) {
  			String ext = fnam.substring(fnam.length()-4);
  			if(ext.equals(".xml") && fnam.startsWith("Project_")){
  				if(movefile(fnam)) copied++;
  				progressBar.setValue(point++);
  				progressBar.paintImmediately(0, 0, 300, 30);
  			}
  		}
  	}
	  // The project table file is copied after the per-project files and is not counted.
	  movefile(Data_TableProjects.get_Pointer().fileString + ".tdt");
		String action = "overwritten";
		if (doNotOverwrite == 1) action  = "skipped";
  	updatedsp("Transfered " + copied + " Customer Project files.\n"
  			+ duplicates + " existing file(s) " + action + ".\n", false);
  	progressBar.setVisible(false);
  	progressBar.setValue(0);
  	jcbProjects.setForeground(Color.BLACK);
  	jcbProjects.paintImmediately(0, 0, 200, 30);
  }
  
  public void xferItems(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	if(!jcbitems.isSelected()) return;
  	jcbitems.setForeground(Color.RED);
  	jcbitems.paintImmediately(0, 0, 200, 30);
  	// As with the job-number file, the copy is attempted only when the scan found items.xml.
  	if(flagFromItems){
		  if(movefile("items.xml")) updatedsp("Transfered items.xml file complete.\n", false);
		  else updatedsp("items.xml file transfer failed.\n", false);
  	}
  	jcbitems.setForeground(Color.BLACK);
  	jcbitems.paintImmediately(0, 0, 200, 30);
  }
  
  /**
   * Reads the whole source file into memory and hands it to writeContents. Returns false when the
   * source is the sentinel, blank or "Not Available", when the file is empty, or when any
   * exception is thrown, so a single failure never stops the loop that called it.
   */
  private boolean movefile(String thefile){
  	try {
  		
  		int fromIndex = jcbFromLoc.getSelectedIndex();
  		Object fromItem = jcbFromLoc.getSelectedItem();
  		if(fromItem.equals(ADDFOLDER)) return false;
  		byte[] contents;
	  	// Indexes 1 to 3 are read through getVF as a source; an added folder is read directly from
	  	// the path shown in the combo.
	  	if (fromIndex < 4) {
	  		Virtualfile vfFrom = null;
		  	if (fromItem.equals("") || fromItem.equals("Not Available")) {
		  		// Do nothing, leave vfFrom null.
		  	} else {
	  			vfFrom = getVF(fromIndex, thefile, true);				
		  	}
	  		if (vfFrom==null) return false;
	  		contents = vfFrom.readAllBytes();
	  	} else {
	  		File target = new File(
					fromItem.toString() + System.getProperty("file.separator") + thefile);
		    FileInputStream fis = new FileInputStream(target);
		    BufferedInputStream bis = new BufferedInputStream(fis);
		    int fsize = (int) target.length();
		    contents = new byte[fsize];
		    bis.read(contents, 0, fsize);
	  		bis.close();
	  		fis.close();
	  	}
	  	// A zero-byte source is treated as a failure, so empty files are never copied.
	  	if (contents.length<1) {
	  		return false;
	  	}
	  	return writeContents(thefile, contents);
  	} catch (Exception ex) {
  		return false;
  	}
  }
  
  /**
   * Writes to the To selection, matching how movefile reads. Exceptions are not caught here:
   * movefile turns them into false, and getBackUpAccessPackage logs them.
   */
  public boolean writeContents(String thefile, byte[] contents) throws Exception {
	  	int toIndex = jcbToLoc.getSelectedIndex();
  		Object toItem = jcbToLoc.getSelectedItem();
  		if(toItem.equals(ADDFOLDER)) return false;
	  	if (toIndex < 4) {
	  		Virtualfile vfTo = null;
	  		if (jcbToLoc.getSelectedItem().equals("") 
  				|| jcbToLoc.getSelectedItem().equals("Not Available")) {
	  			// Do nothing, leave vfTo null.
	  		} else {
	  			vfTo = getVF(jcbToLoc.getSelectedIndex(), thefile,false);
	  		}
	  		if(vfTo==null) {
	  			return false;
	  		}
	  		// A value of -1 from exists is taken to mean the target is absent; any other value
	  		// goes through the overwrite prompt first.
	  		if (vfTo.exists() >-1 && !okToOverwrite(thefile)) return false;
	  		boolean success = vfTo.write2File(contents);
	  		return success;
	  	} else {
	  		// Local folders are written with plain streams; an existing file is replaced only
	  		// after okToOverwrite agrees.
	  		File totarget = new File(toItem + System.getProperty("file.separator") + thefile);
	  		if (totarget.exists() && !okToOverwrite(thefile)) return false;
	  		FileOutputStream fos = new FileOutputStream(totarget);
	  		BufferedOutputStream bos = new BufferedOutputStream(fos);
	  		bos.write(contents,0,contents.length);
	  		bos.flush();
	  		bos.close();
	  		return true;
	  	}
  }
  
  /**
   * Counts every existing target, but asks only the first time in each category; the answer is
   * stored in doNotOverwrite and reused. Example: three existing job files, answered No once,
   * leave duplicates at 3 and doNotOverwrite at 1, so the summary reads "3 existing file(s)
   * skipped."
   */
  public boolean okToOverwrite(String thefile){
  	String existsMessage = "The file " + thefile + " already exists in your target directory.\n\n"
  		+ "Would you like to overwrite the existing file and \n"
  		+ "ANY other duplicate files of this type that are found?";
  	duplicates++;
  	if(doNotOverwrite == 0) {
  		if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
						existsMessage, "Existing File Decision", JOptionPane.YES_NO_OPTION
					)){
  			doNotOverwrite = 2;
  		} else {
  			doNotOverwrite = 1;
  		}
  	}
  	if(doNotOverwrite == 1) {
  		return false;
  	} else {
  		return true;
  	}
  }
  
  /**
   * Maps combo index 1 to a local Virtualfile of type 12, index 2 to a local one of type 9, and
   * index 3 to type 9 without forcing local. Any other index returns null, which movefile and
   * writeContents treat as failure.
   */
  private Virtualfile getVF(int fileSource, String thefile, boolean isFromFolder)
  {
  	if (fileSource == 1) {
  		Virtualfile vf = new Virtualfile(12,thefile);
  		vf.forceLocal(true);
  		return vf;
  	} else if (fileSource == 2) {
  		Virtualfile vf = new Virtualfile(9,thefile);
  		vf.forceLocal(true);
  		return vf;
  	} else if (fileSource == 3) {
  		Virtualfile vf = new Virtualfile(9,thefile);
  		vf.forceLocal(false);
  		return vf;
  	} else if (fileSource == -1) {
  		return null;
  	}
  	return null;
	}

	/**
	 * Used by both the Close button and the window close box, so both release the dialog the same
	 * way.
	 */
	void thisWindowClosing(){
		setVisible(false);
		dispose();
	}
	
	/**
	 * Downloads two named files and writes them to the To location through writeContents, so the
	 * overwrite prompt applies and a blank To entry or the sentinel refuses the write. The first
	 * exception stops the loop and is shown in a log dialog.
	 */
	public void getBackUpAccessPackage(){
  	doNotOverwrite = 0;
  	duplicates = 0;
  	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
  		String[] fileNames = new String[]{"valnolia.jar","AutoBackupRun.bat"};
  		String codebaseURL = user.getCodeBaseURL();
  		// The base URL is the code base URL minus its last 15 characters; a shorter string makes
  		// substring throw, which lands in the catch block below.
  		String baseURL = codebaseURL.substring(0, codebaseURL.length()-15);
  		for (int i=0; i<fileNames.length; i++) {
  			String thefile = fileNames[i];
    			Web_Connector wc = new Web_Connector(baseURL + thefile, "", "GET");

			BufferedInputStream bis = wc.getBufferedInputStream();
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    int b;
		    // Reads one byte at a time until -1 and keeps the whole file in memory before writing
		    // it.
		    while ( (b = bis.read()) != -1) {
		      out.write(b);
		    }
		    boolean written = writeContents(thefile, out.toByteArray());
		    bis.close();
		    out.close();
    			if (written) JOptionPane.showMessageDialog(rootPane, "Transferred: " + thefile);
  		}
		} catch (Exception e) {
  		Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, 
  				e, "Error Transferring File");
		}
  	setCursor(Cursor.getDefaultCursor());
	}

}
