/*
 * Shows the customer records held by a Data_TableCustomers object in a filtered, sortable table.
 * From it the user can search, add, copy, edit, delete, import, export and print records, or pick
 * one to assign to a Job or Project. Each constructor records which of three call types it serves,
 * builds the interface through commonconstrutor and initComponents, then makes the dialog modal
 * and shows it, so the constructor returns only once the dialog is closed. Every search control
 * funnels into the inner table model's reFilterAndSort, which rebuilds dtc's filters and result
 * set before the JTable repaints. Table row indexes are passed straight to
 * dtc.getCustRecFromResults, and in Job or Project mode a successful assignment closes the dialog.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/*Customer_List_Dialog is used for managing the Customer list and for the user selecting
 * a Customer when they are editing a Job or a Project.
 * This starts with a list of all their Customers listed in a
 * filtered, sorted JTable. They can
 * 1. filter the list
 * 2. add a Customer entirely
 * 3. cancel out
 * Double Clicking on any row will select a Customer to assign to the Job or Project.
 * After making a successful Customer selection this will close itself.
 * Via the main menu it also can
 * 4. Print the list
 * 5. Import records
 * 6. Export the list
 * 7. Get the Import Template file*/
public class Customer_List_Dialog extends JDialog {

    /*0 = frame call
    1 = call to choose a Customer for a Job
    2 = call to choose a Customer for a Project*/
    int			consttype 				= 0;
    public static final int			FRAMECALL 				= 0;
    public static final int			JOBDIALOGCALL 			= 1;
    public static final int			PROJECTDIALOGCALL 		= 2;

    /*file access objects */
    Job_Record_Data 						job;
    Data_Project 							project;



    /*We start by getting the instance pointers for three main data objects, DTC, Data_User_Settings and User Enterprise*/
    Data_TableCustomers					dtc 								= Data_TableCustomers.get_Pointer();
    Data_User_Settings						user								= Data_User_Settings.get_Pointer();
    ParseXML								userRec 							= user.getMyEnterpriseRecord();

    /*from this we read a few basics, but most importantly if this user is restricted and what Customers they can access*/
    boolean									restricted							= userRec.getValueOfFirstSubNode("SeeAllJobs").equals("no");
    /**
     * Read only when restricted is true: "1" limits the list to one customer through column 2, "2"
     * limits it by the sales rep column 22 and "3" by column 17; the same codes drive both the
     * jLRestrict label text and setFilters.
     */
    String									limittype							= userRec.getValueOfFirstSubNode("LimitViewField");
    String									limitvalue							= userRec.getValueOfFirstSubNode("LimitViewValue");
    /*OK and Add Customer button*/
    JButton 								jBOK								= new JButton("    Close    ");
    JButton									jBAdd								= new JButton("Add Customer");
    /*the main menu*/
    JMenuBar								jmb									= new JMenuBar();
    JMenu									jmList								= new JMenu("Customer-List");
    	JMenuItem								jmiImport							= new JMenuItem("Import Customer Data");
    	JMenuItem								jmiGetTemp							= new JMenuItem("Get Import Template");
    	JMenuItem								jmiExport							= new JMenuItem("Export Customer Data");
    	JMenuItem								jmiPrint							= new JMenuItem("Print List");
    	JMenuItem								jmiClose							= new JMenuItem("Close List");
    JMenu									jmRecord							= new JMenu("Customer-Record");
    	JMenuItem								jmiAdd								= new JMenuItem("Add New Customer");
    	JMenuItem								jmiEdit 							= new JMenuItem("Edit Customer");
    	JMenuItem								jmiCopy								= new JMenuItem("Copy Customer");
    	JMenuItem								jmiDelete							= new JMenuItem("Delete Customer");
    JMenu									jmHelp								= new JMenu("Help");
    	JMenuItem								jmiCLH 								= new JMenuItem("Managing your customer list");
    	JMenuItem								jmiCJH 								= new JMenuItem("Selecting a customer for a job");
    	JMenuItem								jmiSST								= new JMenuItem("Show Start Up Tip");
    	JMenuItem								jmiEMS								= new JMenuItem("Email P3Support");

    /*the main display panes, and their components*/
    JPanel 									MainListPanel						= new JPanel(null,true);
   	JPanel									jPCustSelect						= new JPanel(null,true);
   	JTextField								jTFSelectedCust						= new JTextField();
   	JLabel									jLClient							= new JLabel("Current Customer Selection", JLabel.RIGHT);
   	JButton									jBClearCust							= new JButton("Clear Selection");
    JPanel 									jPSearch			          		= new JPanel(null,true);
    JLabel									jLSearch							= new JLabel("Search", JLabel.LEFT);
    JLabel									jLRestrict							= new JLabel("Full Customer List", JLabel.LEFT);
    JLabel									jLCoFilter							= new JLabel("Company-Contact-Email", JLabel.LEFT);
    JLabel									jLCategoryFilter					= new JLabel("Category", JLabel.LEFT);
    JLabel									jLfieldfilter 						= new JLabel("Advanced Search", JLabel.RIGHT);
    JTextField								jTFCoFilter			          		= new JTextField();
    JComboBox       						jCBCategoryFilter			  		= new JComboBox();
    JButton 								jBActiveOnly						= new JButton("Active Only");
    JButton									jBToggleSearch						= new JButton("+");
    JButton     							jBClear								= new JButton("Clear");
    Control_FieldFilter						jCFfieldfilter;
    JLabel									jLXofY								= new JLabel("Showing ", JLabel.RIGHT);
    JPanel 									jPBottom							= new JPanel(null,true);
    JTabbedPane								jTPCustInfo;
    JButton 								jBEdit								= new JButton("Edit Customer");
    JButton 		                   		jBEmail								= new JButton("Email Customer");
    JButton 								jBCopyContact						= new JButton("Copy\tContact");
    JButton 								jBCopyInfo							= new JButton("Copy\tBusiness Info");
	JPanel									jPCustInfo 							= new JPanel(null,false);
    JLabel									jLContact							= new JLabel("Contact Info", JLabel.LEFT);
    JLabel									jLInfo								= new JLabel("Business Info", JLabel.LEFT);
    JScrollPane								jSPContact							= new JScrollPane();
    JTextArea								jTAContact							= new JTextArea();
    JScrollPane								jSPInfo				            	= new JScrollPane();
    JTextArea								jTAInfo								= new JTextArea();
    String									infoprompt							= "Select a Customer above for more information.";

    /*Our big work Customer List objects*/
    JTable									jTCustomersList;          			/*jTCustomersList -  big table listing all Customers*/
	JScrollPane								jSPCustomersList					= new JScrollPane();
    /**
     * Inner model that reads its rows from dtc's current result set, so it holds no row data
     * itself and must be refreshed through reFilterAndSort whenever dtc's filters or records
     * change.
     */
    clntlist_Table_Model 					CustomersTM							= new clntlist_Table_Model();

   /*the currently selected Customer*/
   Data_Row_Customer 			            selCustomer 						= null;

   /*if there is an external accounting system on use*/
   boolean									extflag								= false;

   /*true when an add record event should be fired on opening*/
   boolean 								 	newCustF							= false;
   /*If this is opened for a Job or a Project the selection panel is drawn showing what Customer is already assigned.*/
   boolean									searchExpanded = false;
   /**
    * When true, resizeComponents gives the top selection panel 30 pixels of height; when false the
    * panel is sized to zero height and the search panel moves up to take its place.
    */
   boolean									showSelection = false;
   /**
    * Starts true, so the list first opens with the active-only filter applied in setFilters; the
    * jBActiveOnly button flips it.
    */
   boolean									activeOnly = true;
   /**
    * Frame call used for plain list management; when newCustomer is true the windowOpened handler
    * clicks the Add button, so the dialog opens straight into a new-record editor.
    */
   public Customer_List_Dialog(Frame parParent, boolean newCustomer) {
		// Built non-modal so the whole interface can be set up first; setModal(true) is applied
		// just before setVisible, and a modal setVisible(true) blocks this constructor until the
		// dialog is closed.
		super(parParent, false);/*Non Modal*/
		consttype = FRAMECALL;
		showSelection = false;
		newCustF = newCustomer;									/*true on opening, an add record event is fired.*/
		commonconstrutor();
		super.setLocationRelativeTo(parParent);
		super.setModal(true);
		super.setVisible(true);
   }

  	/**
  	 * Job call: the job is kept so windowOpened can load its current customer and a double click
  	 * can assign a new one through setCustomerForJob.
  	 */
  	public Customer_List_Dialog(Dialog parParent, Job_Record_Data input_Job) {
		super(parParent, false);/*Non Modal*/
   		consttype = JOBDIALOGCALL;
		showSelection = true;
		job = input_Job;
		commonconstrutor();
		super.setLocationRelativeTo(parParent);
		super.setModal(true);
		super.setVisible(true);
  	}

  	/**
  	 * Project call: works like the Job constructor but routes loading and assignment through
  	 * loadProjectData and setCustomerForProject.
  	 */
  	public Customer_List_Dialog(Dialog parParent, Data_Project inputProject) {
		super(parParent, false);/*Non Modal*/
   		consttype = PROJECTDIALOGCALL;
		showSelection = true;
		project = inputProject;
		commonconstrutor();
		super.setLocationRelativeTo(parParent);
		super.setModal(true);
		super.setVisible(true);
  	}

	/**
	 * Shared setup for all three constructors: decides whether external accounting colouring
	 * applies, labels any access restriction, builds the advanced field filter, creates the
	 * components and sizes the dialog to its parent.
	 */
	private void commonconstrutor() {
		extflag = Accounting_Integration.isExtAcctEnabled();
		// One integration type is excluded, so with it active rows are never coloured red and
		// isExtAcctSynchronized always reports true.
		if (Accounting_Integration.getAccountingIntegrationType() == Accounting_Integration.EXTACCT_PRESSERO){extflag = false;}

		getContentPane().setLayout(null);
		/*is there a restriction on which Customers this user can see*/
		setTitle("Customer Manager");
		// The label only describes the restriction; the rows are actually limited in setFilters,
		// which reads the same limittype and limitvalue.
		if (restricted){
			if (limittype.equals("1")) {jLRestrict.setText("List for Customer: " + limitvalue);}
			if (limittype.equals("2")) {jLRestrict.setText("List for " + user.networkdata.getSalesRepListLabel()+ ": " +limitvalue);}
			if (limittype.equals("3")) {jLRestrict.setText("List for " + user.networkdata.getCustomLabelValue(22)+ ": " +limitvalue);}
		}

		/*set up the advanced search field filter*/
		RootPaneContainer rpc;
		// The field filter needs a root pane container, which is the applet when running as one
		// and the main frame otherwise.
		if (Global.isApplet) {rpc = Global.ourapplet;} else {rpc = Global.mainFrameHome;}
		jCFfieldfilter = new Control_FieldFilter(dtc, rpc);
		jCFfieldfilter.setTable(dtc,true);
		jCFfieldfilter.setEnabled(true);
		// Resets the field filter to its first field and operator with an empty value, so no
		// advanced condition applies until the user sets one.
		jCFfieldfilter.setFieldOpVal(0,0,"");
		jCFfieldfilter.setValueFieldWidth(125);

		/*Show the Customers available as of the last data base fetch*/
		dtc.runBackgroundTableUpdate();

		// Runs before initComponents has filled the category combo, so the show-all selection
		// finds no item yet; the combo gets its entries and selection later from refill_catfilter.
		clearSearchCtrls();
		/*Initialize interface Components*/
		initComponents();
		setResizable(true);
		// Starts at the parent's size; resizeComponents then clamps this to between 800x600 and
		// 1300x900 and lays the panels out for it.
		setSize(getParent().getSize());
		resizeComponents();
	}

	/**
	 * Builds the menus, lays out every panel, creates the customer JTable and attaches all
	 * listeners. It ends by setting dtc's sort to the first model column, so the first
	 * reFilterAndSort in windowOpened shows the list in that order.
	 */
	protected void initComponents() {
		setJMenuBar(jmb);
		jmb.setBackground(Global.colorMenuBar);
		/*present the Customer list table*/
		dtc.runBackgroundTableUpdate();

		/*construct a menu bar*/
			jmb.add(jmList);
			// Users who cannot edit customers get no import, template or export items and no
			// Customer-Record menu at all; the Add and Edit buttons are hidden for them as well.
			if (user.canEditCustomers()) {jmList.add(jmiImport);jmList.add(jmiGetTemp);jmList.add(jmiExport);}
			jmList.add(jmiPrint);
			jmList.add(jmiClose);
			if (user.canEditCustomers()) {
				jmb.add(jmRecord);
				jmRecord.add(jmiAdd);
				jmRecord.add(jmiEdit);
				jmRecord.add(jmiCopy);
				jmRecord.add(jmiDelete);

			}
			jmb.add(jmHelp);
			jmHelp.add(jmiCJH);
			jmHelp.add(jmiSST);
			jmHelp.add(jmiEMS);
			// The glue takes up the spare menu bar width, pushing the Add and Close buttons to the
			// right-hand end.
			jmb.add(Box.createHorizontalGlue());
			jmb.add(jBAdd);
				jBAdd.setFont(Global.D12B);
				jBAdd.setVisible(user.canEditCustomers());
			jmb.add(jBOK);
				jBOK.setFont(Global.D12B);
				jBOK.setVisible(true);

		jBAdd.setToolTipText("Add a new customer to the list");
		jBEdit.setToolTipText("Edit the selected customer record");
		jBEdit.setVisible(user.canEditCustomers());


		/*set up display panels*/
		/*set up our tabbed pane, eliminates everything except the details tab*/
		UIManager.put("TabbedPane.selected", Global.colorSelected);
		// The selected-tab colour is placed in UIManager just while this tabbed pane is created,
		// then the key is set to the search colour for any tabbed pane created afterwards.
		jTPCustInfo = new JTabbedPane();
		UIManager.put("TabbedPane.selected", Global.colorSearch);
		jTPCustInfo.setForeground(Color.BLACK );


		/*here is our panel and component layout*/
			Global.p3init(jPCustSelect,getContentPane(), true, Global.D12B,785,  30,   5,  5);
			Global.p3init(jPSearch,getContentPane(),	 true, Global.D11B,785,  55,   5, 40);
			Global.p3init(MainListPanel,getContentPane(), true, Global.D12B, 785,  265,   5, 100);
			Global.p3init(jPBottom,getContentPane(), true, null,785, 195,   5, 365);
				Global.p3init(jLClient,jPCustSelect, true, Global.D12B,200,20,  5,  5);
				Global.p3init(jTFSelectedCust,jPCustSelect, true, Global.D14B,445,24,  210,  3);
				Global.p3init(jBClearCust,jPCustSelect, true, Global.D9P,120,20,  660,  5);
				Global.p3init(jBToggleSearch,jPSearch,	 true, Global.D14B, 20,20,   5,  5);
				Global.p3init(jLSearch,jPSearch,			 true, Global.D12B,100,20,  30,  5);
				Global.p3init(jLXofY,jPSearch,			 true, Global.D10B,200,20,  580,  5);
				Global.p3init(jLRestrict,jPSearch,		 true, Global.D9P, 260,20,    5, 30);
				Global.p3init(jLCoFilter,jPSearch,		 true, Global.D9P, 165,15, 270, 15);
				Global.p3init(jTFCoFilter,jPSearch,		 true, Global.D10P, 165,20, 270, 30);
				Global.p3init(jLCategoryFilter,jPSearch,  true, Global.D9P, 70,15, 440, 15);
				Global.p3init(jCBCategoryFilter,jPSearch, 			    true, Global.D10P, 190,20, 440, 30);
				Global.p3init(jBClear,jPSearch,			 true, Global.D9B,  60,20, 635, 30);
				Global.p3init(jBActiveOnly,jPSearch,	 true, Global.D9B,  80,20, 700, 30);
				Global.p3init(jLfieldfilter,jPSearch,	 true, Global.D9P, 115,20, 150, 55);
				Global.p3init(jCFfieldfilter,jPSearch,	 true, Global.D10P, 360,20, 270, 55);
				Global.p3init(jSPCustomersList,MainListPanel, true, Global.D11B, 785,  265,  5,   5);
			Global.p3init(jTPCustInfo,jPBottom, true, user.getFontBold(), 775,  210,  5,   5);
			// Only the single details tab is inserted, so the tabbed pane serves as a framed
			// holder for the contact and business text areas.
			jTPCustInfo.insertTab("Customer Details", null, jPCustInfo, "Customer Details for highlighted listing above", 0);
				Global.p3init(jLContact,jPCustInfo,  	 true, Global.D11P, 100,25, 5, 5);
				Global.p3init(jBCopyContact,jPCustInfo,	 true, Global.D9P,  100,20, 205, 5);
				Global.p3init(jLInfo,jPCustInfo,    	 true, Global.D11P, 100,25, 310, 5);
				Global.p3init(jBCopyInfo,jPCustInfo,	 true, Global.D9P,  100,20, 510, 5);
				Global.p3init(jSPContact,jPCustInfo,  	 true, Global.D11P, 300, 130, 5, 25);
				Global.p3init(jSPInfo,jPCustInfo,  	 true, Global.D11P, 300, 130, 310, 25);
				Global.p3init(jBEdit,jPCustInfo,   		false, Global.D12B,150,25,620,5);
				Global.p3init(jBEmail,jPCustInfo,  	    false, Global.D11P, 150,20,620,35);


		/*Background Colors*/
		getContentPane().setBackground(Color.WHITE);
		jPSearch.setBackground(Global.colorSearch);
		MainListPanel.setBackground(Global.colorSearch);
		jPBottom.setBackground(Global.colorSearch);
		jPCustInfo.setBackground(Global.colorSelected);

		/*Fore Colors*/
		jLSearch.setForeground(Global.colorSearchText);
		jLXofY.setForeground(Global.colorSearchText);
		jLRestrict.setForeground(Global.colorSearchText);
		jLCoFilter.setForeground(Global.colorSearchText);
		jLCategoryFilter.setForeground(Global.colorSearchText);
		jLfieldfilter.setForeground(Global.colorSearchText);
	/*Layout details. Color, Border, Editable, Etc*/
		 jPCustSelect.setBackground(Color.WHITE);
		 jTFSelectedCust.setBackground(Color.WHITE);
		 jTFSelectedCust.setForeground(new Color(187,0,0));
		 jTFSelectedCust.setEditable(false);
		 jTFSelectedCust.setHorizontalAlignment(JTextField.LEFT);
		 jLRestrict.setBorder(Global.border);
		 jSPContact.getViewport().add( jTAContact );
		 jSPContact.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		 jSPContact.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		 jSPInfo.getViewport().add( jTAInfo );
		 jSPInfo.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		 jSPInfo.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	 	/*Customer List*/
	 	jTCustomersList = new JTable()
	 		{
		 		@Override
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
		 			Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
		 			if (!extflag) {return c;}
		 			/*with external accounting on, unsynchronized rows are shown in red*/
		 			boolean issyn = CustomersTM.isExtAcctSynchronized(rowIndex);
		 			// Black has to be set explicitly for synchronized rows because renderer
		 			// components are reused, and a red left by an earlier row would otherwise
		 			// carry over.
		 			if (issyn){c.setForeground(Color.black);} else {c.setForeground(Color.red);}
		 			return c;
		 		}
	 		}; //end override create new JTable object

		 jTCustomersList.setIntercellSpacing(new Dimension(1,1));
		 jTCustomersList.setRowHeight(25);
		 jTCustomersList.setModel(CustomersTM);
		 jTCustomersList.setVisible(true);
		 jTCustomersList.setShowVerticalLines(false);
		 jSPCustomersList.getViewport().add( jTCustomersList );
		 jSPCustomersList.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		 jSPCustomersList.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	 	// Preferred widths come from the model's columnWidths array; a width of exactly 25 also
	 	// caps the column at 25, though none of the current widths is 25.
	 	TableColumnModel tcm = jTCustomersList.getColumnModel();
			for (int i = 0; i < CustomersTM.getColumnCount();i++) {
				int width = CustomersTM.columnWidths[i];
				tcm.getColumn(i).setPreferredWidth(width);
				if (width == 25){tcm.getColumn(i).setMaxWidth(25);}
			}
	 	jBToggleSearch.setMargin(Global.MARGINS1);	/*get the button ready for action*/
	 	jBClear.setMargin(Global.MARGINS1);
	 	jBActiveOnly.setMargin(Global.MARGINS1);
	 	jBCopyContact.setMargin(Global.MARGINS1);
	 	jBCopyInfo.setMargin(Global.MARGINS1);

		jBClear.setToolTipText("Clears all customer search fields");
		jTFCoFilter.setToolTipText("Search by company name");
		jCBCategoryFilter.setToolTipText("Search by company category");
		jPCustSelect.setToolTipText("To select a customer double-click on the listing."); /*tooltip*/
		jCBCategoryFilter.setMaximumRowCount (20);
		jCBCategoryFilter.setAutoscrolls(true);
		jCBCategoryFilter.setEditable (false);
		refill_catfilter("Show All Categories");
		/*fill in category combo*/

	 	/*select mode stuff*/
	 	Insets ins = new Insets(2,3,2,3);
		Global.initTextAreaSettings(jTAContact, true, true, false, 4, ins, Global.colorGreyf8f8f8, user.getFontRegular());
		Global.initTextAreaSettings(jTAInfo, true, true, false, 4, ins, Global.colorGreyf8f8f8, user.getFontRegular());
		jTAContact.setText("No Customer Selected");
		jTAInfo.setText("No Customer Selected");

		/*Listeners*/
		/*header column mouse listener*/
		jTCustomersList.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 0) {
					// getColumnIndexAtX returns -1 for a click past the last column, and
					// converting -1 keeps it at -1, so the check below skips sorting for such
					// clicks.
					int viewColumn = jTCustomersList.getColumnModel().getColumnIndexAtX(e.getX());
					int column = jTCustomersList.convertColumnIndexToModel(viewColumn);
					if (column != -1){
						// Sorting is done by dtc on the data column behind the clicked header, and
						// the refresh then redraws the rows in that order, since the JTable has no
						// sorter of its own.
						dtc.setSortation(CustomersTM.fields[column]);
						CustomersTM.reFilterAndSort();
					}
				}
			}
		});
		jmiSST.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Start_Up_Tips_Dialog.showStartUpTip(jmb, 13, true);
			}
		});

		jmiEMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Send_Email_Now_Dialog.sendSupportEmail(jBOK);
			}
		});

		jBToggleSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jToggleSearchClicked();
			}
		});

 		jBClearCust.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent e) {
  				clearCustomer();
  			}
  		});

	   	 jCBCategoryFilter.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Skips events fired while the combo has no selection, such as when
					// refill_catfilter empties it, so the list is not refiltered against an empty
					// category.
					if(jCBCategoryFilter.getSelectedItem() == null){return;}
					CustomersTM.reFilterAndSort();
					jTAContact.setText(infoprompt);
				}
		 });
		 jCFfieldfilter.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CustomersTM.reFilterAndSort();
				}
		 });

	 	jBActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button caption shows the current mode, so after a click it reads "Showing
				// All" when inactive customers are included and "Active Only" when they are
				// filtered out.
				activeOnly = !activeOnly;
				if (activeOnly){jBActiveOnly.setText("Active Only"); } else {jBActiveOnly.setText("Showing All");}
				CustomersTM.reFilterAndSort();
			}
		});

		jTFCoFilter.addKeyListener(new KeyListener(){
			 public void keyTyped(KeyEvent e) {}
			 public void keyPressed(KeyEvent e) {}
			 // Refilters on every key release, so the list narrows as each character is typed or
			 // deleted.
			 public void keyReleased(KeyEvent e) {filterchanged();}
		});

 		jmiPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){jButton_Print_Activated();}
		});

		jmiCJH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				try{ BrowserLauncher.openURL(Global.helpURL + "billing-clients.html");}catch(Exception ex){;}
			}
 		});

	 	jBClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearSearchCtrls();
			}
		});
	 	/*Buttons and Menu Actions*/
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOKActionPerformed();
			}
		 });

		 jmiClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOKActionPerformed();
			}
		 });
		 jBAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonAdd_CustomerActionPerformed();
			}
		 });
		 jmiAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonAdd_CustomerActionPerformed();
			}
		 });
		 jBEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendEmail();
			}
		 });
		 jBEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonEdit_CustomerActionPerformed();
			}
		 });
		 jmiEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonEdit_CustomerActionPerformed();
			}
		 });
		 jmiCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CopyRecordClicked();
			}
		 });
		 jmiImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton_ImportActionPerformed();
			}
		 });
		 jmiExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen option's index picks the extension; closing the chooser returns -1,
				// which the check below treats as a cancel.
				Object[] opts = {".txt",".xls"};
				int sel = JOptionPane.showOptionDialog(null,
					"What extension would you like to use for \nthe tab-delimited-text Export file?\n"
					+ ".txt extension for text editors or\n"
					+ ".xls extension for spreadsheets.","Extension Selector",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, opts, opts[0]);
				if (sel < 0) {return;}
				dtc.exportTableFile(getContentPane(),"CustomersExport" + opts[sel],true);
			}
		 });

		 jmiGetTemp.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
				 Object[] opts = {".txt",".xls"};
					int sel = JOptionPane.showOptionDialog(null,
						"What extension would you like to use for \nthe tab-delimited-text Template file?\n"
						+ ".txt extension for text editors or\n"
						+ ".xls extension for spreadsheets.","Extension Selector",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, opts, opts[0]);
				if (sel < 0) {return;}
			 	// Uses the same export routine as the data export but with a different file name
			 	// and false as the last argument instead of true.
			 	dtc.exportTableFile(getContentPane(),"P3CustomerImportTemplate" + opts[sel], false);
			 }
		 });

		 jmiDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteCustomer();
			}
		 });

 		jBCopyContact.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
				 // The caret position is saved and restored around selectAll and copy, so the
				 // clipboard receives the whole text without leaving the area fully selected or
				 // moving the user's place.
				 int pos = jTAContact.getCaretPosition();
				 jTAContact.selectAll();
				 jTAContact.copy();
				 jTAContact.setCaretPosition(pos);
				 JOptionPane.showMessageDialog(jBCopyContact,"The client text has been copied \nto your computer's Clipboard.\n\n", "Copy Confirmation", JOptionPane.INFORMATION_MESSAGE);
		 	}
 		});

 		jBCopyInfo.addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent e) {
 				int pos = jTAInfo.getCaretPosition();
 				jTAInfo.selectAll();
 				jTAInfo.copy();
 				jTAInfo.setCaretPosition(pos);
 				JOptionPane.showMessageDialog(jBCopyContact, "The client text has been copied"
 						+ " \nto your computer's Clipboard.\n\n", "Copy Confirmation", JOptionPane.INFORMATION_MESSAGE);
 			}
 		});

		/*Listen for the dialog opening and fire a click on the record add button if this is a Record Add event*/
		addWindowListener(new WindowAdapter() {
			// Runs once when the dialog first appears: fills the list, then either opens the add
			// editor, loads the job's or project's current customer, or does neither for a plain
			// frame call.
			public void windowOpened(WindowEvent e) {
				CustomersTM.reFilterAndSort();
				if (newCustF) {jBAdd.doClick();}
				else if(job != null) {loadJobData();}
				else if(project != null) {loadProjectData();}
				/*Display our tip*/
				Start_Up_Tips_Dialog.showStartUpTip(jmb, 13);
				jTFCoFilter.requestFocus();
			}
			// Closing through the window frame goes through the same path as the Close button, so
			// the dialog is hidden, made non-modal and disposed.
			public void windowClosing(WindowEvent e) {jButtonOKActionPerformed(); return;}
		});

		/*mouseListener	to handle double clicks*/
		jTCustomersList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				 // The row is taken from the table's selection rather than the click point; a
				 // double click assigns the customer in Job or Project mode, or opens the editor
				 // in frame mode for users allowed to edit.
				 int selrow = jTCustomersList.getSelectedRow();
				 if (selrow < 0) {return;}
				 if (e.getClickCount() > 1){
					 Data_Row_Customer newCust = dtc.getCustRecFromResults(selrow);
					 if (consttype == Customer_List_Dialog.PROJECTDIALOGCALL) {setCustomerForProject(newCust);}
					 if (consttype == Customer_List_Dialog.JOBDIALOGCALL) {setCustomerForJob(newCust);}
					 if (consttype == Customer_List_Dialog.FRAMECALL)	{
						 if (user.canEditCustomers()){jButtonEdit_CustomerActionPerformed();}
					 }
				 }
		 }});

		ListSelectionModel rowSM = jTCustomersList.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent e) {
		        // Adjusting events during a drag and empty selections are ignored, so clearing the
		        // selection leaves the last customer's details on screen.
		        if (e.getValueIsAdjusting()) {return;}
		        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		        if (lsm.isSelectionEmpty()) {return;}
		        int selectedRow = jTCustomersList.getSelectedRow();
		        Data_Row_Customer cust = null;
		        if(selectedRow >= 0) {cust = dtc.getCustRecFromResults(selectedRow);}
		        refreshCustomerSummary(cust);
		    }
		});

		addComponentListener(new ComponentListener(){
		    public void componentHidden(ComponentEvent i_e) {}
		    public void componentShown(ComponentEvent i_e) {}
		    public void componentMoved(ComponentEvent i_e) {}
		    // Every resize of the dialog, including the clamping setSize inside resizeComponents
		    // itself, lays the panels out again.
		    public void componentResized(ComponentEvent i_e) {resizeComponents();}
		});
		// Any earlier sort is cleared first, so the default is the first column's field alone.
		dtc.clearSortation();
		dtc.setSortation(CustomersTM.fields[0]);
	}

	/**
	 * Mails the selected customer; nothing happens when no row is selected or the row yields no
	 * record.
	 */
	public void sendEmail() {
		int row = jTCustomersList.getSelectedRow();
		if (row == -1){return;}
		Data_Row_Customer cust = dtc.getCustRecFromResults(row);
		if (cust == null){return;}
		// Recipients are record values 11 and 12 joined by a comma and a line break, handed to the
		// send dialog as one string.
		String recipients = cust.getVal(11) + ", \n" + cust.getVal(12);
		String subject = "";
		Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(this, cust, 0,
					subject, null, "", "Send Message to Customer", recipients);
 		send.setVisible(true);
 		// The send dialog is disposed as soon as setVisible returns.
 		send.dispose();
	}

	/**
	 * Fills the two details areas and shows or hides the Edit and Email buttons; a null customer
	 * resets both areas to the no-selection text and hides both buttons.
	 */
	public void refreshCustomerSummary(Data_Row_Customer cust) {
		if (cust == null) {
			 jTAContact.setText("No Customer Selected");
			 jTAInfo.setText("No Customer Selected");
			 jBEdit.setVisible(false);
			 jBEmail.setVisible(false);
		} else {
			jBEdit.setVisible(user.canEditCustomers());
			jBEmail.setVisible(true);
			String custxt = cust.getCustContactBlock();
			jTAContact.setText(custxt);
			// Moving the caret near the start scrolls the area back to the top after setText; the
			// length check keeps the position inside the text, since a caret position past the end
			// is rejected.
			if (custxt.length() > 2){jTAContact.setCaretPosition(1);}
			String infotxt = cust.getCustExtendedBlock();
			jTAInfo.setText(infotxt);
			if (infotxt.length() > 2){jTAInfo.setCaretPosition(1);}
		}
	}

	/**
	 * Clamps the dialog to 800-1300 pixels wide and 600-900 high, then stacks the selection,
	 * search, list and details panels inside the content pane.
	 */
	public void resizeComponents(){
		Dimension	d = this.getSize();
		boolean adjust = false;
		if (d.width < 800){d.width = 800;adjust = true;}
		if (d.height < 600){d.height = 600;adjust = true;}
		if (d.width > 1300){d.width = 1300;adjust = true;}
		if (d.height > 900){d.height = 900;adjust = true;}
		if (adjust){setSize(d);}

		Dimension cps = getContentPane().getSize();

		int selectH = 0;
		if(showSelection){selectH = 30;}

		int searchH = 55;
		if(searchExpanded){searchH = 80;}

		int detailsH = jTPCustInfo.getSize().height;
		// The list takes whatever height remains. Example: a 560-pixel content pane with no
		// selection panel, the 55-pixel search panel and 210 pixels of details gives 560 - 55 - 0
		// - 210 - 20 = 275 pixels.
		int mph = cps.height - searchH - selectH - detailsH - 20;
			jPCustSelect.setSize(cps.width - 10, selectH);
			jPSearch.setSize(cps.width - 10, searchH);
			jPBottom.setSize(cps.width - 10, detailsH+10);
				jTPCustInfo.setSize(cps.width - 20, detailsH);
			MainListPanel.setSize(cps.width - 10, mph);
				jSPCustomersList.setSize(cps.width - 20, mph - 10);

			// The search panel sits below the selection panel, the list below both, and the
			// details panel is pinned 15 pixels above the bottom edge, so only the list's height
			// changes when the window grows.
			jPSearch.setLocation(5,10+ selectH);
			MainListPanel.setLocation(5,10+ selectH + searchH);
			jPBottom.setLocation(5, cps.height - detailsH - 15);
	}

	/**
	 * Expanding the search panel raises it from 55 to 80 pixels, which exposes the advanced field
	 * filter row laid out at y 55 and shortens the list by 25 pixels.
	 */
	void jToggleSearchClicked(){
		searchExpanded = !searchExpanded;
		if (searchExpanded) {jBToggleSearch.setText("-");} else {jBToggleSearch.setText("+");}
		resizeComponents();
	}

	/**
	 * Removes the assigned customer in Job or Project mode; in frame mode it does nothing, because
	 * neither setter applies.
	 */
	public void clearCustomer() {
		if (consttype == JOBDIALOGCALL) {setCustomerForJob(null);}
		if (consttype == PROJECTDIALOGCALL) {setCustomerForProject(null);}
	}

	/**
	 * Duplicates the selected customer as a new record and opens the editor on it. Afterwards the
	 * list is refreshed and the copy is selected, provided it passes the current filters.
	 */
	public void CopyRecordClicked(){
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		/*Make sure we have a Customer record selected*/
		int rowsel = jTCustomersList.getSelectedRow();
		if (rowsel < 0){
			JOptionPane.showMessageDialog(this, "You need to select a client before you edit it.", "No Client Selected", JOptionPane.ERROR_MESSAGE);
			setCursor(Cursor.getDefaultCursor());
			return;
		}
		dtc.runBackgroundTableUpdate();
		/*Lookup the selected Customer and copy it*/
		Data_Row_Customer cust = (Data_Row_Customer)dtc.getCustRecFromResults(rowsel);
		// The selected record's row text, trimmed, seeds the new record, so every copied value
		// starts equal to the original's.
		Data_Row_Customer newCust = dtc.createNewRecord(cust.getMyTDTRow().trim());
		if (newCust != null){
			// Value 2 gets a " (COPY)" suffix so the duplicate can be told apart from the original
			// in the list.
			newCust.setValue(2, newCust.getValue(2) + " (COPY)");
			newCust.lock();
			Customer_Record_Dialog dialog = new Customer_Record_Dialog(this, newCust, false);
			newCust.unlock();
			refill_catfilter("Show All Categories");
			jTCustomersList.requestFocus();
			CustomersTM.reFilterAndSort();
			/*dispose off the dialog*/
			dialog.dispose();

			// findRowFor returns -1 when the copy is filtered out of the current results, in which
			// case the selection is left unchanged.
			int selrow = CustomersTM.findRowFor(newCust);
			if (selrow >= 0){
				jTCustomersList.setRowSelectionInterval(selrow, selrow);
				adjustScrollingAsNecessary(selrow);
			}
		}
			setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Hiding before dropping modality lets any blocked constructor call return; dispose then
	 * releases the dialog's native resources.
	 */
	public void jButtonOKActionPerformed() {
		setVisible(false);
		setModal(false);
		dispose();
	}

	void jButton_Print_Activated() {
		new Print_ClientSupplier_Report(this,0,null);
	}

	/**
	 * Creates a blank record, opens the editor in add mode and adds the record to dtc only when
	 * the editor reports it saved. The new customer is then shown, selected and, in Job or Project
	 * mode, assigned.
	 */
	public void jButtonAdd_CustomerActionPerformed() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dtc.runBackgroundTableUpdate();
		Data_Row_Customer newCust = dtc.createNewRecord("");
		if (newCust == null) {return;}
		newCust.lock();
		Customer_Record_Dialog dialog = new Customer_Record_Dialog(this, newCust, false, true);
		newCust.unlock();
		setCursor(Cursor.getDefaultCursor());
		// A cancelled editor leaves dtc unchanged; the record is taken from dialog.customer
		// afterwards because the editor may hand back its own instance.
		if (dialog.saved == false ) {return;}
		newCust = dialog.customer;
		dtc.addRecord(newCust);				/*In this case add the record as well*/

		CustomersTM.reFilterAndSort();
		dialog.dispose();

		jTFSelectedCust.setText(newCust.toString());
		// In Job or Project mode a successful assignment closes this dialog, so the selection
		// steps below then run on a dialog that is already hidden.
		if (consttype == JOBDIALOGCALL) {setCustomerForJob(newCust);}
		if (consttype == PROJECTDIALOGCALL) {setCustomerForProject(newCust);}
		int selRow = CustomersTM.findRowFor(newCust);
		if (selRow >= 0){
			jTCustomersList.setRowSelectionInterval(selRow, selRow);
			adjustScrollingAsNecessary(selRow);
			refreshCustomerSummary(newCust);
		}
	}

	/**
	 * Scrolls the table so the given row is visible, assuming every row has the same height.
	 */
	public void adjustScrollingAsNecessary(int selRow){
		/*keep the cursor on the screen if possible*/
		Rectangle rect = jTCustomersList.getVisibleRect();
		int yloc = jTCustomersList.getRowHeight() * selRow;
		if (yloc < rect.y) {rect.y = yloc;}
		// Example: with 25-pixel rows, row 40 sits at y 1000; if the visible rect is y 0 and 250
		// high, it moves to y 875, putting the row near the middle. A row above the view is
		// instead aligned to the top.
		if (yloc > rect.y + rect.height) {rect.y = yloc - (rect.height/2);}
		jTCustomersList.scrollRectToVisible(rect);
	}

	/**
	 * Opens the editor on the selected customer, then refreshes the list because the edit may
	 * change which rows pass the filters or how they sort, and reselects the same record if it is
	 * still listed.
	 */
	public void jButtonEdit_CustomerActionPerformed() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	/*Make sure we have a Customer record selected*/
		int rowsel = jTCustomersList.getSelectedRow();
		if (rowsel < 0){
			JOptionPane.showMessageDialog(this, "You need to select a client before you edit it.", "No Client Selected", JOptionPane.ERROR_MESSAGE);
			setCursor(Cursor.getDefaultCursor());
			return;
		}
	/*Lookup the selected Customer and edit it*/
		Data_Row_Customer cust = (Data_Row_Customer)dtc.getCustRecFromResults(rowsel);
		cust.lock();
		Customer_Record_Dialog dialog = new Customer_Record_Dialog(this, cust, false);
		cust.unlock();
	 /*refresh the data in the list anyway, as rows of data could have changed via the preceding dialogue.*/
		CustomersTM.reFilterAndSort();
		/*dispose off the dialog*/
		dialog.dispose();

		int selrow = CustomersTM.findRowFor(cust);
		if (selrow >= 0){
			jTCustomersList.setRowSelectionInterval(selrow, selrow);
			adjustScrollingAsNecessary(selrow);
			refreshCustomerSummary(cust);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Deletes the selected customers one at a time, each after its own confirmation, then
	 * refreshes and selects the row just above the first selected one.
	 */
	public void deleteCustomer() {
		int selRows[] = jTCustomersList.getSelectedRows();
	/*Make sure we have a Customer record selected*/
		if (selRows.length < 1){
			JOptionPane.showMessageDialog(this, "You need to select a client before you can delete it.",
					"No Client Selected", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int selRow = selRows[0];
		// Records are collected before any deletion, because each delete can shift the result
		// indexes the remaining selected rows refer to.
		Data_Row_Customer[] selectedRecs = new Data_Row_Customer[selRows.length];
		for (int i = 0; i < selRows.length; i++) {selectedRecs[i] = dtc.getCustRecFromResults(selRows[i]);}

		/*make sure they really want to delete the records*/
		Data_Row_Customer cust;
		for(int i = 0; i < selectedRecs.length;i++){
			cust = selectedRecs[i];
			// Any answer other than Yes, including closing the prompt, skips that customer and
			// moves on to the next.
			if (JOptionPane.showConfirmDialog(this,
					"Are you sure you want to delete this customer?\n\n"
					+ "Customer "+(i+1)+" of "+selectedRecs.length+" selected Customers.\n"
					+ "   " + cust.getVal(2)+ "\n"
					+ "   "+cust.getVal(3)+"\n"
					+ "   "+cust.getVal(11)+"\n", "Confirm Deletion",JOptionPane.YES_NO_OPTION) != 0) {continue;}

			String deletedID = cust.getVal(0);
			dtc.deleteRecord(deletedID);

			// If the deleted customer is the one assigned to the Job or Project, the assignment is
			// cleared as well; a successful clear closes this dialog.
			if (selCustomer != null) {
				if (deletedID.equals(selCustomer.getVal(0))) {
					if (consttype == JOBDIALOGCALL) {setCustomerForJob(null);}
					if (consttype == PROJECTDIALOGCALL) {setCustomerForProject(null);}
				}
			}
		}
	/*refresh the data in the list anyway, as rows of data could have changed via the preceding dialogue.*/
		dtc.runBackgroundTableUpdate();
		CustomersTM.reFilterAndSort();
		// Example: deleting rows 5 and 6 selects row 4 after the refresh; row 0 stays 0, and an
		// empty list leaves nothing selected because 0 is not below a row count of 0.
		if (selRow > 0) {selRow--;}
		if (selRow < jTCustomersList.getRowCount()) {jTCustomersList.setRowSelectionInterval(selRow, selRow);}
 	}

	/**
	 * Shows the import dialog modally and imports its chosen items only when the user confirmed;
	 * any exception from the import is shown in the log viewer instead of being thrown.
	 */
	public void jButton_ImportActionPerformed() {
		/*Display the import dialog*/
		dtc.runBackgroundTableUpdate();
		try{
			Import_Dialog dialog = new Import_Dialog(this,false, false);
			// doimport is cleared before showing, so closing the import dialog without confirming
			// leaves it false and nothing is imported.
			dialog.doimport = false;

			/*and show modal*/
			dialog.setModal(true);
			dialog.setVisible(true);
			if (dialog.doimport) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				dtc.importRecords(this, dialog.selectedItems, dialog.jCBAcctCodeUpdate.isSelected());
				setCursor(Cursor.getDefaultCursor());
			}
			CustomersTM.reFilterAndSort();
		}
		catch(Exception f){Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,f,"Exception Importing Customers");}
	}

	/**
	 * Same flow as editing the selected customer, except that the editor is opened with true as
	 * its third argument.
	 */
	public void jButton_SyncActionPerformed() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		/*Make sure we have a Customer record selected*/
			int rowsel = jTCustomersList.getSelectedRow();
			if (rowsel < 0){
				JOptionPane.showMessageDialog(this, "You need to select a client before you sync it.",
						"No Client Selected", JOptionPane.ERROR_MESSAGE);
				setCursor(Cursor.getDefaultCursor());
				return;
			}

		/*Lookup the selected Customer and sync it*/
			Data_Row_Customer cust = (Data_Row_Customer)dtc.getCustRecFromResults(rowsel);
			dtc.runBackgroundTableUpdate();
			cust.lock();
			Customer_Record_Dialog dialog = new Customer_Record_Dialog(this, cust, true);
			cust.unlock();
		 /*refresh the data in the list anyway, as rows of data could have changed via the preceding dialogue.*/
			CustomersTM.reFilterAndSort();
			/*dispose off the dialog*/
			dialog.dispose();
			int selrow = CustomersTM.findRowFor(cust);
			if (selrow >= 0){
				jTCustomersList.setRowSelectionInterval(selrow, selrow);
				adjustScrollingAsNecessary(selrow);
			}
			setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Called after every key release in the company search field.
	 */
	protected void filterchanged(){
		CustomersTM.reFilterAndSort();
	}

	/**
	 * Resets the text search, category and advanced field filter, then refreshes, so after it only
	 * the restriction and active-only filters apply.
	 */
	void clearSearchCtrls(){
		jTFCoFilter.setText("");
		jCBCategoryFilter.setSelectedItem("Show All Categories");
		jCFfieldfilter.setFieldOpVal(0, 0, "");
		CustomersTM.reFilterAndSort();
	}

    /**
     * Assigns newCust (or null to clear) to the project. It works only while the project is
     * locked, keeps the previous customer if the change fails, and closes the dialog after a
     * successful change.
     */
    private void setCustomerForProject(Data_Row_Customer newCust) {
		if (consttype != PROJECTDIALOGCALL) {return;}

		if (project == null) {return;}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean newSelectionMade = false;
		// The old customer is kept so every failure path can restore selCustomer, keeping it equal
		// to what the project really holds.
		Data_Row_Customer oldCust = selCustomer;
		selCustomer = newCust;
		// The project must already be locked for changes by the caller; this method never locks it
		// itself.
		if (project.isLocked()) {
			if (project.setCustomer(selCustomer)) {
				if (selCustomer == null) {
					jTFSelectedCust.setText("");
					JOptionPane.showMessageDialog(this,"Customer Removed from\nProject: "+ project.toString(),
							"Customer removed confirmation", JOptionPane.INFORMATION_MESSAGE);

				} else {
					jTFSelectedCust.setText(selCustomer.toString());
					JOptionPane.showMessageDialog(this,"New Customer selected\nCustomer: "
						+ selCustomer.toString() + "\nProject: "+ project.toString() ,"New Customer Assigned Confirmation", JOptionPane.INFORMATION_MESSAGE);
				}
				newSelectionMade = true;
			} else {
				JOptionPane.showMessageDialog(this,"The customer could not be changed.\n"
						+"The old selection will be retained.\n","Customer Change Failed", JOptionPane.ERROR_MESSAGE);
				selCustomer = oldCust;
			}
		} else {
			JOptionPane.showMessageDialog(this,"The customer cannot be modified at this time.\n"
				+"The project is not locked for modification. \n","Project Sync Alert", JOptionPane.INFORMATION_MESSAGE);
			selCustomer = oldCust;
		}
		// Rewrites the selection field from the final selCustomer, so after a failure it again
		// shows the retained customer.
		if (selCustomer == null) {	jTFSelectedCust.setText("No customer selected.");
		} else {jTFSelectedCust.setText( selCustomer.toString());}
		setCursor(Cursor.getDefaultCursor());
		// The dialog closes only after a successful change, leaving it open after a failure so the
		// user can try again.
		if (newSelectionMade) {jButtonOKActionPerformed();}
    }

	/**
	 * The Job version of setCustomerForProject: same lock check, rollback and close-on-success,
	 * passing true to the job's setCustomer and leaving the field blank when no customer is
	 * assigned.
	 */
	private void setCustomerForJob(Data_Row_Customer newCustomer) {
		if (consttype != JOBDIALOGCALL) {return;}
		if (job == null) {return;}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean newSelectionMade = false;
			Data_Row_Customer oldCust = selCustomer;
		selCustomer = newCustomer;
		if (job.isLocked()) {
			if (job.setCustomer(selCustomer, true)) {
				if (selCustomer == null) {
					jTFSelectedCust.setText("");
					JOptionPane.showMessageDialog(this,"Customer Removed from\nJob: "+ job.toString(),"Customer removed confirmation", JOptionPane.INFORMATION_MESSAGE);

				} else {
					jTFSelectedCust.setText(selCustomer.toString());
					JOptionPane.showMessageDialog(this,"New Customer selected\nCustomer: " + selCustomer.toString() + "\nJob: "+ job.toString() ,"New Customer Assigned Confirmation", JOptionPane.INFORMATION_MESSAGE);
				}
				newSelectionMade = true;
			} else {
				JOptionPane.showMessageDialog(this,"The customer could not be changed.\n"
						+"The old selection will be retained.\n","Customer Change Failed", JOptionPane.ERROR_MESSAGE);
				selCustomer = oldCust;
			}
		} else {
			JOptionPane.showMessageDialog(this,"The customer cannot be modified at this time.\n"
				+"The Job is not locked for modification. \n","Job Locked Alert", JOptionPane.ERROR_MESSAGE);
			selCustomer = oldCust;
		}
		// Refreshes the selection field from the final selCustomer, so a rolled-back change shows
		// the customer the job still holds.
		if (selCustomer == null) {	jTFSelectedCust.setText("");
		} else {jTFSelectedCust.setText( selCustomer.toString());}
		setCursor(Cursor.getDefaultCursor());
		if (newSelectionMade) {jButtonOKActionPerformed();}
	}

	/*If called for a Project, show the Customer currently assigned to it.*/
    public void loadProjectData(){
    	// Shows the project's current customer, found by the ID stored under JOBDEPTNUM in its
    	// budget header; an unknown ID leaves nothing selected.
    	if (consttype != PROJECTDIALOGCALL) {return;}
    	if (project == null) {return;}
    	// The stored value is used as a customer ID in the lookup below.
    	String supindex = project.budget_Header.getStringValue("JOBDEPTNUM");
		selCustomer = dtc.getCustomerRecordByID(supindex);
        if (selCustomer != null) {
    	    refreshCustomerSummary(selCustomer);
            /*paint in the job number and set the text color*/
            jTFSelectedCust.setText(selCustomer.toString());
            int	selrow = CustomersTM.findRowFor(selCustomer);
            if (selrow >= 0) {
            	jTCustomersList.setRowSelectionInterval(selrow, selrow);
    			adjustScrollingAsNecessary(selrow);
            }
        }
	}

	/**
	 * Finds the job's current customer by trying the stored ID first, then the customer email,
	 * then the customer name, and shows and selects the first match.
	 */
	public void loadJobData() {
		if (consttype != JOBDIALOGCALL) {return;}
    	if (job != null) {
    		// The JOBDEPTNUM value is treated as the customer's ID, the same key findRowFor
    		// matches on.
    		String supindex = job.job_Record.getStringValue("JOBDEPTNUM");
        /*try to grab the Customer from the Supp number*/
        	selCustomer = dtc.getCustomerRecordByID(supindex);
        /*if this didn't work, see if the Customer can be found from the email*/
                if (selCustomer == null) {
                    /*can I find this new Customer from the Email*/
                    String em = job.job_Record.getStringValue("CUSTEMAIL");
                    // An empty email skips the email lookup entirely and falls through to the name
                    // lookup.
                    if (em.length() > 0) {
                 		selCustomer = dtc.getCustomerByEmail(this,em);
              			// A customer found by email has its ID written back into the job record,
              			// so the ID lookup can succeed the next time the job is loaded.
              			if (selCustomer != null) {job.job_Record.setValue("JOBDEPTNUM" ,selCustomer.getVal(0));}
                    }
                }
        /*ok, did finding it by email work, if no lets find the Customer by name instead*/
            if (selCustomer == null) {
            	// Last fallback: the JOBDEPT value is looked up as a customer name, and a match
            	// writes its ID back into the job in the same way.
            	selCustomer = dtc.getCustomerByName(this,job.job_Record.getStringValue("JOBDEPT"));
				if (selCustomer != null) {job.job_Record.setValue("JOBDEPTNUM" ,selCustomer.getVal(0));}
        	}
            /*did we find a Customer yet, if yes show it*/

            if (selCustomer != null) {
             	// The selection field is filled even when the customer is filtered out of the
             	// list, in which case findRowFor gives -1 and no row is selected.
             	jTFSelectedCust.setText(selCustomer.toString());
            	int	selrow = CustomersTM.findRowFor(selCustomer);
            	if (selrow >= 0) {
            		jTCustomersList.setRowSelectionInterval(selrow, selrow);
        			adjustScrollingAsNecessary(selrow);
            	}
            	refreshCustomerSummary(selCustomer);
             }
    	}
	}

	/**
	 * Rebuilds the category combo from dtc's categories, adding the show-all entry and selItem,
	 * then selects selItem; null is treated as show all.
	 */
	public void refill_catfilter(String selItem){
		if (jCBCategoryFilter.getItemCount()!= 0) {jCBCategoryFilter.removeAllItems();}
		TreeMap tm = dtc.getCategoriesTreeMap();
		if(selItem == null){selItem = "Show All Categories";}
		// A category not among dtc's current ones is still added, so a caller can preselect it.
		if (selItem.equals("Show All Categories") == false){tm.put(selItem, selItem);}
		// The show-all entry is stored under a single-space key, which sorts ahead of any key
		// starting with a letter or digit, so it normally heads the list.
		tm.put(" ", "Show All Categories");

		// Values are added in TreeMap key order, giving an alphabetical category list.
		Iterator it = tm.values().iterator();
		while(it.hasNext()){
			Object item = it.next();
			jCBCategoryFilter.addItem(item);
		}
		// Items added to the empty combo have already fired the category listener, which refilters
		// on whatever became selected; this final selection can refilter once more.
		jCBCategoryFilter.setSelectedItem(selItem);
	}

	// Customer List Table Model
	protected class clntlist_Table_Model extends AbstractTableModel {
		/**
		 * The two middle headings come from dtc's column info for columns 22 and 17, the same
		 * columns used by the sales rep and custom restrictions and the category filter.
		 */
		String [] columnNames = {"Company-Contact-Email", "Phone",dtc.getColumnInfo(22).name, dtc.getColumnInfo(17).name,"Active"};
		/**
		 * Maps each table column to a dtc data column, and is used for reading values, for sorting
		 * on header clicks and for spotting the boolean Active column 21.
		 */
		int fields[] = {38, 13, 22, 17, 21};
		int [] columnWidths = {400,100,100,100, 60};

		/**
		 * Central refresh: clears dtc's filters, applies the current restriction and search
		 * controls, rebuilds the results, then updates the count label and repaints the table.
		 */
		public void reFilterAndSort(){
			dtc.clearFilters();
			setFilters();
			// The results must be rebuilt before getRowCount or getValueAt are used, since both
			// read dtc's current result set.
			dtc.getResults();
			// Example: a 500-record table where 120 rows pass the filters shows "Showing 120 of
			// 500 records".
			jLXofY.setText("Showing " + getRowCount()+" of "+dtc.table.size() +" records");
			fireTableDataChanged();
		}

	 	/**
	 	 * Linear scan that returns the position of the record with the same value 0 (its ID) in
	 	 * resultTable's iteration order, or -1 when it is not in the filtered results.
	 	 */
	 	public int findRowFor(Data_Row_Customer newCust){
	 		String target = newCust.getVal(0);
	 		int count = 0;
	 		Iterator it = dtc.resultTable.values().iterator();
	 		while(it.hasNext()){
	 			Data_Table_Row next = (Data_Table_Row)it.next();
	 			// Records are matched by ID rather than by object, so a reloaded or edited copy of
	 			// the same customer is still found.
	 			if(next.getVal(0).equals(target)){return count;}
	 			count++;
	 		}
	 	    return -1;
		}

	 	/**
	 	 * Filters are added on top of one another, so a row is listed only if it passes the
	 	 * restriction, active-only, text, category and field filter conditions together.
	 	 */
	 	private void setFilters(){
	 		if(restricted){
	 			if (limittype.equals("1")) {dtc.setStringFilter(dtc.getColumnInfo(2),0,limitvalue);}
				if (limittype.equals("2")) {dtc.setStringFilter(dtc.getColumnInfo(22),0,limitvalue);}
				if (limittype.equals("3")) {dtc.setStringFilter(dtc.getColumnInfo(17),0,limitvalue);}
	 		}
	 		// Column 21 is filtered against "Yes" with its own match mode 2, unlike the other
	 		// string filters, which use mode 0.
	 		if (activeOnly){dtc.setStringFilter(dtc.getColumnInfo(21),2,"Yes");}

	 		String co = jTFCoFilter.getText();
	 		if(co.length() > 0){ dtc.setStringFilter(dtc.getColumnInfo(38),0,co);}

	 		Object obj = jCBCategoryFilter.getSelectedItem();
	 		if (obj != null){
	 			// The show-all entry is the only category choice that adds no filter.
	 			if(!obj.equals("Show All Categories")) {dtc.setStringFilter(dtc.getColumnInfo(17),0, obj.toString());}
	 		}
	 		// The advanced field filter applies its own condition to the table, on top of the
	 		// filters set above.
	 		jCFfieldfilter.setFilter();
	 	}

		/**
		 * A row counts as synchronized when its column 19 value is non-null and non-empty; without
		 * external accounting every row counts, so none is drawn red.
		 */
		public boolean isExtAcctSynchronized(int row){
			if(!extflag){return true;}
			Object obj = dtc.getValueAt(row,19);
			return (obj != null && obj.toString().length() > 0);
		}
		public int getColumnCount() {return columnNames.length; }
		public int getRowCount() { return dtc.getRowCount();}
		public String getColumnName(int col) { return columnNames[col]; }
		/**
		 * Declaring the Active column as Boolean makes the JTable draw it as a check box instead
		 * of text.
		 */
		public Class getColumnClass(int col) {if (fields[col] == 21) {return Boolean.class;} return String.class;}
		public Object getValueAt(int row, int col) {
			// The Active column reads isActive from the record object itself; every other column
			// reads the mapped dtc column value for that result row.
			if (fields[col] == 21) {return ((Data_Row_Customer)dtc.resultArray[row]).isActive();}
			return dtc.getValueAt(row, fields[col]);
		}
	}

}
