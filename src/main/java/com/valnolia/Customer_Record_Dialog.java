/*
 * Provides a Swing dialog for editing one customer row. Construction copies the row's numbered
 * fields into form controls, lays the controls out across tabs, and then blocks as a modal window
 * until it is hidden. Save & Close, and closing the window, copy every control back into the same
 * row object and write it to file. Cancel discards the form edits, and for a new record it also
 * deletes the row from the customer table. Customer-supplier relations are kept in a separate
 * shared table and are listed through a table model that reads supplier_list. Adding, removing or
 * retyping a relation writes that relation record at once, apart from the customer save. When
 * external accounting is enabled, its actions first flush the form into the row, then look up or
 * show the linked accounting record.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Holds a single customer row in customer; each load and save reads or writes that object in
 * place, and the supplier table reads the shared supplier_list that loadCSRelationTable rebuilds.
 */
public class Customer_Record_Dialog extends JDialog {

    int selRow = -1;
    int row = -1;
    /**
     * Set to true only by jButton_OKmouseclicked, after the record has been written to file; it
     * stays false when the dialog is cancelled.
     */
    boolean saved = false;//designates saving data
    /**
     * Read once in commonconstructor before initComponents runs, because initComponents uses it to
     * decide whether to add the sync and view menu items and whether the customer number field is
     * read-only.
     */
    boolean extflag = false;
    /**
     * Only the four-argument constructor sets this; it picks the "New Customer Record" title and
     * makes Cancel delete the row.
     */
    boolean newRecord = false;

    /**
     * Holds the selector that getClntNum created most recently; showExtAcctData passes it to
     * getCustomer, so it is still null if no lookup has run in this dialog.
     */
    CustomerAcctCodeSelector dialog = null;
    /**
     * The data tables are shared instances taken from get_Pointer, so rows written here are seen
     * by every other user of the same table.
     */
    Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
    /**
     * Assigned by loadCustomer; load_Client_Record reads from this same object and
     * saveDataFromDialog writes back into it.
     */
    Data_Row_Customer customer = null;

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();
    Data_TableCSRelation dtcsr = Data_TableCSRelation.get_Pointer();

    //main panel
    JTabbedPane jTPMain = new JTabbedPane();
    Attachments_List_Panel jPFiles = new Attachments_List_Panel();
    NetAddressEditorPanel naTab = new NetAddressEditorPanel();
    JButton jBOK = new JButton("Save & Close");
    JButton jBCancel = new JButton("Cancel");

    //menu
    JMenuBar jmb = new JMenuBar();
    JMenu jmRecord = new JMenu("Record", false);
    JMenu jmHelp = new JMenu("Help", false);

    JMenuItem jmiSave = new JMenuItem("Save & Close");
    JMenuItem jmiCancel = new JMenuItem("Cancel Changes");
    JMenuItem jmiHelp = new JMenuItem("Customer Editor");
    JMenuItem jmiQBSync = new JMenuItem("Synchronize with QB");
    JMenuItem jmiQBView = new JMenuItem("View QB Information");

    //main customer record tab
    JPanel jPMainCustomer = new JPanel(null, false);

    //contact info
    JPanel jPContactInfo = new JPanel();
    JLabel jLContactInfo = new JLabel("Contact Information", JLabel.CENTER);
    JTextField jTFCompany = new JTextField();
    JTextField jTFContact = new JTextField();
    JTextField jTFTitle = new JTextField();
    JTextField jTFEmail = new JTextField();
    JTextField jTFCCEmail = new JTextField();
    JTextField jTFAddress1 = new JTextField();
    JTextField jTFAddress2 = new JTextField();
    JTextField jTFCity = new JTextField();
    JTextField jTFState = new JTextField();
    JTextField jTFZip = new JTextField();
    JTextField jTFCountry = new JTextField();
    JTextField jTFPhone = new JTextField();
    JTextField jTFFax = new JTextField();
    JTextField jTFCell = new JTextField();
    JCheckBox jCKBActive = new JCheckBox("Uuncheck to remove from Active list.");

    //business info
    JPanel jPBusinessInfo = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JLabel jLBusinessInfo = new JLabel("Business Information", JLabel.CENTER);
    /**
     * Filled from network list 27 when the dialog is built; the Add button next to it passes the
     * same list id to addToList.
     */
    JComboBox jCBSalesRep = new JComboBox(Data_Network.getListValuesAL(27).toArray());

    JButton jBSalesRep = new JButton("Add");
    /**
     * Its choices are the values of the customer table's category map; it is editable, so the user
     * can type a category that is not in the list.
     */
    JComboBox jCBCategory = new JComboBox(dtc.getCategoriesTreeMap().values().toArray());
    /**
     * Starts empty. initComponents fills it from list 28, and refillPaymentTerms replaces that
     * model again when the record loads.
     */
    JComboBox jCBTerms = new JComboBox();
    JTextField jTFCustNum = new JTextField();
    JCheckBox jCKPORequired = new JCheckBox(user.getEnterpriseLabel(19));
    JCheckBox jCKCCRequired = new JCheckBox(user.getEnterpriseLabel(20));
    JCheckBox jCKLICCRequired = new JCheckBox(user.getEnterpriseLabel(21));
    JButton jBGetCustNum = new JButton("Look Up QB Id");
    Control_TaxSelector cTSTaxStatus = new Control_TaxSelector();
    JTextField jTFTaxID = new JTextField();
    JButton jBAddTaxStatus = new JButton("Edit");
    Util_Percent_Field jPFMarkup = new Util_Percent_Field(0.0, 12);
    JButton jBPricingHelp = new JButton("?");

    JTextArea jTANotes = new JTextArea();
    JScrollPane jSPNotes = new JScrollPane();

    //accounting info tab
    JPanel jPAcctInfo = new JPanel(null, false);

    JLabel jLAcctSynch = new JLabel("Accounting Synch", SwingConstants.LEFT);

    //customer supplier rules tab
    JPanel jPCustSupRules = new JPanel(null, false);
    JPanel jPCustSuppLeft = new JPanel(null, false);

    JLabel jLRFQrequirements = new JLabel("RFQ Requirements", SwingConstants.LEFT);
    JLabel jLMinSuppliers = new JLabel("Minimum Suppliers to Send RFQ", SwingConstants.RIGHT);
    JLabel jLMinBids = new JLabel("Minimum Bids to Order Job", SwingConstants.RIGHT);
    JLabel jLSpecialRFQ = new JLabel("Special RFQ Requirements", SwingConstants.LEFT);

    JLabel jLSupplierPref = new JLabel("Supplier Relationships", SwingConstants.LEFT);
    JLabel jLGenStatus = new JLabel("Default Type", SwingConstants.RIGHT);
    JCheckBox jChBSealedBidding = new JCheckBox("Must Use Sealed Bidding");
    JCheckBox jChBAllSuppliers = new JCheckBox("Automatically select ALL suppliers in category");
    Util_Quantity_Field uQFMinSuppliers = new Util_Quantity_Field(0, 12, 5, false);
    Util_Quantity_Field uQFMinBids = new Util_Quantity_Field(0, 12, 5, false);
    JTextArea jTASpecialRFQ = new JTextArea();
    JScrollPane jSPSpecialRFQ = new JScrollPane();

    JPanel jPCustSuppRight = new JPanel(null, false);
    JButton jBAddSuppPref = new JButton("Add Relationship");
    JButton jBRemSuppPref = new JButton("Remove Relationship");
    /**
     * Its items are TYPE_LABELS in order, and the selected index is saved as customer field 29, so
     * the order of the labels decides the stored numbers.
     */
    JComboBox jCBGenStatus = new JComboBox(Data_TableCSRelation.TYPE_LABELS);

    JScrollPane jSPTargSup = new JScrollPane();
    /**
     * Serves as the cell editor for the relationship-type column; SuppPrefTabModel.setValueAt maps
     * the label it returns back to an index.
     */
    JComboBox jCBTypeEdit = new JComboBox(Data_TableCSRelation.TYPE_LABELS);
    /**
     * The table model holds this same list object, not a copy. loadCSRelationTable clears and
     * refills it in place, and the table shows the change only after fireTableDataChanged.
     */
    ArrayList supplier_list = new ArrayList();
    SuppPrefTabModel SupplierTableModel = new SuppPrefTabModel(supplier_list);

    JTable jTTargSup = new JTable(SupplierTableModel);

    /**
     * When true, windowOpened starts an accounting lookup as soon as the dialog appears.
     */
    boolean sync2acct = false;

    /**
     * Sets newRecord before the shared setup runs, so the title and the later Cancel handler both
     * see it; the dialog is created non-modal and becomes modal only at the end of setup.
     */
    public Customer_Record_Dialog(Dialog parent, Data_Row_Customer custRec, boolean sync2acct, boolean newrecord) {
        super(parent, false);

        newRecord = newrecord;
        commonconstructor(parent, custRec, sync2acct);
    }

    /**
     * Leaves newRecord false, so the title shows the record's text and Cancel never deletes the
     * row.
     */
    public Customer_Record_Dialog(Dialog parent, Data_Row_Customer custRec, boolean sync2acct) {
        super(parent, false);
        commonconstructor(parent, custRec, sync2acct);
    }

    /**
     * Because the dialog is made modal and then shown at the end, this method, and so the
     * constructor, returns only after the dialog is hidden; a caller can then read saved. If
     * component setup throws, the exception is shown in the log viewer, and loading the record and
     * showing the dialog still go ahead.
     */
    private void commonconstructor(Dialog parent, Data_Row_Customer custRec, boolean sync2acct) {
        try {
            //Save state
            this.sync2acct = sync2acct;

            //check states
            extflag = Accounting_Integration.isExtAcctEnabled();

            // If custRec is null, no title is set.
            if (custRec != null) {
                if (newRecord) {
                    setTitle("New Customer Record");
                } else {
                    setTitle(custRec.toString());
                }
            }

            // The dialog size is set before resizeComponents runs, because that method reads the
            // current size, clamps it, and then sizes the inner panels from the content pane.
            initComponents();
            setSize(800, 600);
            resizeComponents();

            setLocationRelativeTo(parent);

        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, e, "Exception Initializing Customer Record Dialog");
        }
        // loadCustomer must run before loadCSRelationTable, because that method reads customer to
        // find its relations and to reselect the payment terms. The category is not set during
        // loading; it is set here, after both.
        loadCustomer(custRec);
        loadCSRelationTable();
        SupplierTableModel.fireTableDataChanged();
        jCBCategory.setSelectedItem(customer.getVal(17));

        // setVisible blocks here, because the dialog is modal, until a handler hides the dialog.
        setModal(true);
        setVisible(true);
    }

    private void initComponents() throws Exception {

        // The content pane uses no layout manager, so every component gets its explicit size and
        // position through Global.p3init.
        getContentPane().setLayout(null);

        //Menu Bar Assembly & Properties
        super.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.add(jmRecord);
        if (extflag) {
            jmRecord.add(jmiQBSync);
        }
        if (extflag) {
            jmRecord.add(jmiQBView);
        }
        jmRecord.add(jmiCancel);
        jmRecord.add(jmiSave);
        jmb.add(jmHelp);
        jmHelp.add(jmiHelp);

        jBOK.setVisible(true);
        // The glue fills the spare width of the menu bar, which pushes the Cancel and Save buttons
        // to its right end.
        jmb.add(Box.createHorizontalGlue());
        jmb.add(jBCancel);
        jmb.add(jBOK);

        //Content Pane Assembly & Properties
        jBOK.setToolTipText("Save Changes & Exit");

        jTFCompany.setToolTipText("Company Name");
        jTFContact.setToolTipText("Contact Name");
        jTFTitle.setToolTipText("Contact Title");
        jTFEmail.setToolTipText("Contact Email Address");
        jTFCCEmail.setToolTipText("Contact CC Email Address(s) - separate with commas");
        jTFAddress1.setToolTipText("Contact Address Line 1");
        jTFAddress2.setToolTipText("Contact Address Line 2");
        jTFCity.setToolTipText("Contact Address City");
        jTFState.setToolTipText("Contact Address State/Prov.");
        jTFZip.setToolTipText("Address Postal Code");
        jTFCountry.setToolTipText("Address Country");
        jTFPhone.setToolTipText("Contact Phone Number");
        jTFCell.setToolTipText("Contact Cell Number");
        jTFFax.setToolTipText("Contact Fax Number");
        jTFCustNum.setToolTipText("External Accounting system Customer ID");
        jCKPORequired.setToolTipText(user.getEnterpriseLabel(19) + " required before sending Invoice.");
        jCKCCRequired.setToolTipText(user.getEnterpriseLabel(20) + " required before sending Invoice.");
        jCKLICCRequired.setToolTipText(user.getEnterpriseLabel(21) + " required before sending Invoice.");
        jTANotes.setToolTipText("Client Notes");
        jCBCategory.setToolTipText("Select or type in a category of your choice");
        jChBAllSuppliers.setToolTipText("Use all suppliers in category when creating RFQs");

        //The basic Options
        getContentPane().setBackground(Color.WHITE);
        jPMainCustomer.setBackground(Global.colorSearch);
        //for CSB Rules
        jPCustSupRules.setBackground(Global.colorSearch);//rules mode
        //end CSB Rules

        jPContactInfo.setBackground(Global.colorSearch);
        jPBusinessInfo.setBackground(Global.colorSearch);
        jPAcctInfo.setBackground(Global.colorSearch);

        jPCustSuppLeft.setBackground(Global.colorSearch);
        jPCustSuppRight.setBackground(Global.colorSearch);

        jLContactInfo.setForeground(Color.WHITE);
        jLBusinessInfo.setForeground(Color.WHITE);

        jCKBActive.setBackground(Global.colorSearch);
        jCKBActive.setForeground(Color.WHITE);

        jCKCCRequired.setBackground(Global.colorSearch);
        jCKCCRequired.setForeground(Color.WHITE);

        jCKLICCRequired.setBackground(Global.colorSearch);
        jCKLICCRequired.setForeground(Color.WHITE);

        jCKPORequired.setBackground(Global.colorSearch);
        jCKPORequired.setForeground(Color.WHITE);

        //Main Form tabs
        Global.p3init(jTPMain, this.getContentPane(), true, null, 785, 495, 5, 5);

        //format panels
        P3_Labeled_Panel.Configuration bipConfig = P3_Labeled_Panel.getDefaultConfiguration();
        bipConfig.labelWidth = 50;
        P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
        plpConfig.labelWidth = 160;

        //contact info panel
        Global.p3init(jPContactInfo, jPMainCustomer, true, null, 380, 460, 5, 5);
        Global.p3init(jPBusinessInfo, jPMainCustomer, true, null, 380, 460, 390, 5);
        Global.p3init(jPContactInfo, jLContactInfo, Global.D16B, 375, 25, 375, 25, 375, 25, .5f);

        jPContactInfo.add(Box.createRigidArea(new Dimension(360, 5)));

        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCompany, "Company/Organization"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFContact, "Contact Name"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFTitle, "Title"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFEmail, "Email Address"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCCEmail, "CC Email Address"));

        jPContactInfo.add(Box.createRigidArea(new Dimension(360, 5)));

        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFAddress1, "Address"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFAddress2, ""));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCity, "City"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFState, "State"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFZip, "Post Code"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCountry, "Country"));

        jPContactInfo.add(Box.createRigidArea(new Dimension(360, 5)));

        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFPhone, "Phone"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCell, "Mobile"));
        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jTFFax, "Fax"));

        jPContactInfo.add(Box.createRigidArea(new Dimension(360, 5)));

        Global.p3init(jPContactInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jCKBActive, "Active"));

        jCKBActive.setFont(Global.D11P);

        // Puts the sales-rep combo and its Add button together in one component so they fill a
        // single labelled row.
        P3_JComp_With_JBtn jPSalesRep = new P3_JComp_With_JBtn(jCBSalesRep, jBSalesRep);

        //business info panel
        Global.p3init(jPBusinessInfo, jLBusinessInfo, Global.D16B, 375, 25, 375, 25, 375, 25, .5f);

        jPBusinessInfo.add(Box.createRigidArea(new Dimension(360, 5)));

        Global.p3init(jPBusinessInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jPSalesRep, user.getEnterpriseLabel(1)));
        Global.p3init(jPBusinessInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jCBCategory, user.getEnterpriseLabel(22)));
        Global.p3init(jPBusinessInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jCBTerms, user.getEnterpriseLabel(2)));
        Global.p3init(jPBusinessInfo, 225, 20, new P3_Labeled_Panel(plpConfig, jPFMarkup, "Default Margin/Mark-Up"));
        Global.p3init(jPBusinessInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jCKPORequired, "Invoice Requires "));
        Global.p3init(jPBusinessInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jCKCCRequired, "Invoice Requires "));
        Global.p3init(jPBusinessInfo, 375, 20, new P3_Labeled_Panel(plpConfig, jCKLICCRequired, "Invoice Lines Require "));

        jPBusinessInfo.add(Box.createRigidArea(new Dimension(360, 5)));

        Global.p3init(jPBusinessInfo, 300, 20, new P3_Labeled_Panel(plpConfig, jTFTaxID, "Tax Id"));
        Global.p3init(jPBusinessInfo, 300, 20, new P3_Labeled_Panel(plpConfig, jTFCustNum, user.getEnterpriseLabel(23)));

        Global.p3init(jPBusinessInfo, 300, 25, new P3_Labeled_Panel(plpConfig, jBGetCustNum, ""));

        jPBusinessInfo.add(Box.createRigidArea(new Dimension(360, 5)));

        Global.p3init(jPBusinessInfo, 375, 165, new P3_Labeled_Panel(bipConfig, jSPNotes, "Notes"));
        jSPNotes.getViewport().add(jTANotes);

        //dependencies
        jPFMarkup.setMaximumSize(new Dimension(50, 20));

        jBSalesRep.setMargin(Global.MARGINS1);

        //main panels cust supp rules
        Global.p3init(jPCustSuppLeft, jPCustSupRules, true, null, 380, 460, 5, 5);
        Global.p3init(jPCustSuppRight, jPCustSupRules, true, null, 380, 460, 395, 5);

        //rfq requirements
        Global.p3init(jLRFQrequirements, jPCustSuppLeft, true, Global.D16B, 250, 20, 5, 5);
        Global.p3init(jLMinSuppliers, jPCustSuppLeft, true, Global.D11P, 200, 20, 10, 30);
        Global.p3init(uQFMinSuppliers, jPCustSuppLeft, true, null, 50, 20, 215, 30);
        Global.p3init(jLMinBids, jPCustSuppLeft, true, Global.D11P, 200, 20, 10, 55);
        Global.p3init(uQFMinBids, jPCustSuppLeft, true, null, 50, 20, 215, 55);
        Global.p3init(jChBSealedBidding, jPCustSuppLeft, true, Global.D11P, 300, 20, 10, 80);
        Global.p3init(jChBAllSuppliers, jPCustSuppLeft, true, Global.D11P, 300, 20, 10, 105);
        Global.p3init(jLSpecialRFQ, jPCustSuppLeft, true, null, 200, 20, 5, 225);
        Global.p3init(jSPSpecialRFQ, jPCustSuppLeft, true, null, 380, 210, 0, 250);
        Global.p3init(jTASpecialRFQ, jSPSpecialRFQ.getViewport(), true, Global.M12P);

        //supplier preferences
        Global.p3init(jLSupplierPref, jPCustSuppRight, true, Global.D16B, 250, 20, 0, 5);
        Global.p3init(jLGenStatus, jPCustSuppRight, true, Global.D11P, 105, 20, 165, 30);
        Global.p3init(jCBGenStatus, jPCustSuppRight, true, null, 100, 20, 275, 30);
        Global.p3init(jSPTargSup, jPCustSuppRight, true, null, 375, 370, 0, 60);
        Global.p3init(jBAddSuppPref, jPCustSuppRight, true, null, 185, 25, 0, 435);
        Global.p3init(jBRemSuppPref, jPCustSuppRight, true, null, 185, 25, 190, 435);

        jSPTargSup.getViewport().add(jTTargSup);

        //Main Form General Details
        jLRFQrequirements.setForeground(Color.WHITE);
        jLMinSuppliers.setForeground(Color.WHITE);
        jLMinBids.setForeground(Color.WHITE);
        jLSpecialRFQ.setForeground(Color.WHITE);
        jLSupplierPref.setForeground(Color.WHITE);
        jLGenStatus.setForeground(Color.WHITE);
        jChBSealedBidding.setForeground(Color.WHITE);
        jChBAllSuppliers.setForeground(Color.WHITE);

        jChBSealedBidding.setBackground(Global.colorSearch);
        jChBAllSuppliers.setBackground(Global.colorSearch);

        jTANotes.setWrapStyleWord(true);
        jTANotes.setLineWrap(true);
        jTANotes.setTabSize(5);
        jTANotes.setMargin(Global.MARGINS2);
        jTANotes.setEditable(true);

        jTFCustNum.setEditable(true);
        jCKPORequired.setEnabled(true);
        jCKCCRequired.setEnabled(true);
        jCKLICCRequired.setEnabled(true);

        // Because these combos are editable, a typed value becomes the selected item, and
        // saveDataFromDialog stores it as a string even when it is not in the list.
        jCBTerms.setEditable(true);
        jCBSalesRep.setEditable(true);
        jCBCategory.setEditable(true);

        jCBSalesRep.setAutoscrolls(true);
        jCBTerms.setAutoscrolls(true);
        jCBCategory.setAutoscrolls(true);
        jCBCategory.setMaximumRowCount(20);
        jCBTerms.setMaximumRowCount(20);
        jCBSalesRep.setMaximumRowCount(20);

        jBGetCustNum.setForeground(Color.red);

        //QuickBooks Related stuff
        if (extflag && user.isUsingQBIntegration()) {
            jTFCustNum.setEditable(false);
            jBGetCustNum.setVisible(true);
        } else {
            jTFCustNum.setEditable(true);
            jBGetCustNum.setVisible(false);
        }

        //Main Form CSB Rules
        jPMainCustomer.setVisible(true);

        jTASpecialRFQ.setToolTipText("Free Text RFQ Requirements");
        jTASpecialRFQ.setWrapStyleWord(true);
        jTASpecialRFQ.setLineWrap(true);
        jTASpecialRFQ.setTabSize(5);
        jTASpecialRFQ.setMargin(Global.MARGINS2);
        jTASpecialRFQ.setEditable(true);

        //General use JScrollPane Properties
        jSPNotes.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jSPNotes.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        //CSB Rules JScrollPane Properties
        jSPSpecialRFQ.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jSPSpecialRFQ.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jSPTargSup.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jSPTargSup.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        //Content Fill
        jCBTerms.setModel(new DefaultComboBoxModel(Data_Network.getListValuesAL(28).toArray()));

        //Header Rendering
        DefaultTableCellRenderer renderer =
                (DefaultTableCellRenderer) jTTargSup.getTableHeader().getDefaultRenderer();
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        //Adjust Cell Rendering
        TableColumn typeColumn = jTTargSup.getColumnModel().getColumn(1);
        typeColumn.setCellEditor(new DefaultCellEditor(jCBTypeEdit));

        jBPricingHelp.setMargin(Global.MARGINS1);
        jBGetCustNum.setMargin(Global.MARGINS1);
        jBAddSuppPref.setMargin(Global.MARGINS1);
        jBRemSuppPref.setMargin(Global.MARGINS1);

        // General Info always sits at index 0. The supplier-rules tab goes in at index 1 only when
        // isOnCSBRules is true, and the file tab is appended last, so it ends up at index 1 or 2.
        jTPMain.insertTab("General Info", null, jPMainCustomer, "Top level data and specifications", 0);
        if (user.isOnCSBRules()) {
            jTPMain.insertTab("Suppliers &RFQs", null, jPCustSupRules, "Associated Suppliers and RFQs", 1);
        }
        if (user.networkdata.hasFileManager()) {
            jTPMain.insertTab("FileBank", null, jPFiles, "Files attached to this Customer", jTPMain.getTabCount());
        }
        jTPMain.setSelectedIndex(0);

        jBAddSuppPref.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jBAddSuppMouseClicked(e);
            }
        });

        jBRemSuppPref.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButton_DeleteMouseClicked();
            }
        });

        // When focus leaves the field, its text is replaced by the result of cleanUpEmails; the
        // root pane is passed so that function can show dialogs over this window.
        jTFEmail.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String text = jTFEmail.getText();
                jTFEmail.setText(Send_Email_Now_Dialog.cleanUpEmails(text, getRootPane()));
            }
        });

        jTFCCEmail.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String text = jTFCCEmail.getText();
                jTFCCEmail.setText(Send_Email_Now_Dialog.cleanUpEmails(text, getRootPane()));
            }
        });

        // Uses list id 27, the same list that first filled the combo, so a value added here goes
        // to that list.
        jBSalesRep.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                user.networkdata.addToList(jCBSalesRep, 27);
            }
        });

        jBPricingHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                displayPricingHelp();
            }
        });

        jmiHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserLauncher.openURL(Global.helpURL + "clientedit.html");
                } catch (Exception e2) {
                }
            }
        });
        // The button and the Save menu item run the same handler, and so do the Cancel button and
        // the Cancel menu item.
        jBOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButton_OKmouseclicked();
            }
        });

        jBCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jBCancelClicked(e);
            }
        });
        jmiSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButton_OKmouseclicked();
            }
        });

        jmiCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jBCancelClicked(e);
            }
        });
        // The lookup button and the sync menu item both run getClntNum.
        jBGetCustNum.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getClntNum();
            }
        });

        jmiQBSync.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getClntNum();
            }
        });
        jmiQBView.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showExtAcctData();
            }
        });

        //Form listeners
        this.addComponentListener(new ComponentListener() {
            @Override
            public void componentHidden(ComponentEvent i_e) {
            }

            @Override
            public void componentShown(ComponentEvent i_e) {
            }

            @Override
            public void componentMoved(ComponentEvent i_e) {
            }

            @Override
            public void componentResized(ComponentEvent i_e) {
                resizeComponents();
            }
        });
        // Closing the window with its title-bar control runs the same save-and-hide path as Save &
        // Close, so closing the window saves the record.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                jButton_OKmouseclicked();
                
            }

            @Override
            public void windowOpened(WindowEvent e) {
                // Runs only when the dialog was opened with sync2acct and integration is still
                // enabled at that moment.
                if(sync2acct){
                    if(Accounting_Integration.isExtAcctEnabled())getClntNum();
                }
            }
        });

    }// end initComponents

    /**
     * Keeps the window between 800x600 and 1300x900 and then sizes the panels from the content
     * pane. Example: a requested 1500x500 becomes 1300x600; the tab pane is then the content width
     * minus 10 and the content height minus 10, and the two info panels stay 380 wide and are the
     * content height minus 50 tall.
     */
    private void resizeComponents() {
        Dimension d = this.getSize();
        if (d.width < 800) {
            d.width = 800;
        }
        if (d.height < 600) {
            d.height = 600;
        }
        //set Max
        if (d.width > 1300) {
            d.width = 1300;
        }
        if (d.height > 900) {
            d.height = 900;
        }
        // set the Size
        super.setSize(d);
        Dimension cps = this.getContentPane().getSize();

        jTPMain.setSize(cps.width - 10, cps.height - 10);
        jPContactInfo.setSize(380, cps.height - 50);
        jPBusinessInfo.setSize(380, cps.height - 50);
    }

    /**
     * Needs a linked accounting code in customer field 19; with no code, the user gets a message
     * and nothing else happens. If opening the integration fails, the method returns without a
     * message. It shows the text of the child elements of the parsed customer in a read-only modal
     * viewer, but only when getCustomer reports success.
     */
    public void showExtAcctData() {

        String code = customer.getVal(19);
        if (code.equals("")) {
            JOptionPane.showMessageDialog(this
                    , "This Customer is not Synchronized with a record in the accounting system.\n"
                    + "So, we cannot display information from the accounting system."
                    , "Customer Not Synchronized Message", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        
        boolean stat = Accounting_Integration.open(this.getContentPane());
        if(!stat)return;
        boolean reply = Accounting_Integration.jniExtPkg.getCustomer(dialog,code);
        Util_TextAreaDialog viewerdialog = new Util_TextAreaDialog(this, false);
        viewerdialog.jta.setEditable(false);
        if (reply) {
            ParseXML sup = JniExtPkg.customer;
            viewerdialog.setTitle("QuickBooks Information Viewer");
            viewerdialog.setText(sup.getChildren().getPlainText(""));
            viewerdialog.setModal(true);
            viewerdialog.setVisible(true);
        }

    }

    /**
     * Shows the wait cursor and resets it on both exit paths. The form is saved into customer
     * before the selector opens, so the selector sees the current edits. A non-empty selection is
     * copied only into the text field; it reaches the record on the next save. An empty selection
     * leaves the field unchanged.
     */
    void getClntNum() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean stat = Accounting_Integration.open(this.getContentPane());
        if (!stat) {
            JOptionPane.showMessageDialog(this, "Accounting Integration \nfunctions are disabled."
                    , "Integration Disabled", JOptionPane.INFORMATION_MESSAGE);
            setCursor(Cursor.getDefaultCursor());
            return;
        }
        saveDataFromDialog();

        dialog = new CustomerAcctCodeSelector(this, customer);
        dialog.setModal(true);
        dialog.setVisible(true);
        if (!dialog.clientselection.equals("")) {
            jTFCustNum.setText(dialog.clientselection);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    void thisWindowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * For a new record, the row is deleted by its id in field 0 and the table is refreshed.
     * Otherwise the form edits are simply dropped. Relation changes already written from the
     * supplier tab are not undone here.
     */
    void jBCancelClicked(ActionEvent e) {
        if (newRecord) {
            dtc.deleteRecord(customer.getVal(0));
            dtc.runBackgroundTableUpdate();
        }
        setVisible(false);
        dispose();
    }

    /**
     * Hiding the modal dialog lets the blocked call in commonconstructor return. The dialog is not
     * disposed here.
     */
    void jButton_OKmouseclicked() {

        //Loads all data from the dialog to the object attached to this dialog, then saves it to file.
        saveDataFromDialog();
        this.customer.saveRecordToFile();
        saved = true;
        this.setVisible(false);
        this.setModal(false);

    }

    /**
     * Offers every supplier that has no relation with this customer yet, except those whose field
     * 25 starts with "0". Choosing one creates a relation record right away, with the customer id
     * in field 2, the supplier id in field 3 and type "1". The record is saved, and then the list
     * is reloaded.
     */
    void jBAddSuppMouseClicked(ActionEvent e) {
        dts.runBackgroundTableUpdate();
        TreeMap map = dts.getSupplierRecordsTreeMap();
        // Removals go to the clone while the loop walks the original map; removing from the map
        // being iterated would make the iterator throw ConcurrentModificationException.
        TreeMap trimmap = (TreeMap) map.clone();
        Iterator mit = map.values().iterator();
        while (mit.hasNext()) {
            Data_Row_Supplier supplier = (Data_Row_Supplier) mit.next();
            if (supplier.getVal(25).startsWith("0")) {
                trimmap.remove(supplier.toString());
            }
        }
        map = trimmap;//refills scrubbed list
        // Both maps are keyed by the supplier's toString text, so suppliers already related are
        // dropped by that text. A relation whose supplier can no longer be found is skipped.
        Iterator sit = supplier_list.iterator();
        while (sit.hasNext()) {
            String RelationID = ((SupplierPreference) sit.next()).RelationID;
            // remove existing relations from map list
            Data_Row_Supplier includedRecord = dts.getSupplierRecordByID(dtcsr.getCSRelationByID(RelationID).getVal(3));
            if (includedRecord == null) {
                continue;
            }
            String IncludedSupplier = includedRecord.toString();
            if (map.containsKey(IncludedSupplier)) {
                map.remove(IncludedSupplier);
            }
        }
        // If no suppliers are left, the choice dialog opens with an empty list and no initial
        // value, and cancelling returns null, so nothing is created.
        Object suppliers[] = map.values().toArray();
        Data_Row_Supplier selected
                = (Data_Row_Supplier) JOptionPane.showInputDialog(this,
                        "Choose one",
                        "Choose Supplier",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        suppliers,
                        suppliers.length > 0 ? suppliers[0] : null);

        // csrecord
        if (selected != null) {

            Data_Row_CSRelation csrecord = dtcsr.createNewRecord("");
            csrecord.setVal(2, customer.getVal(0));
            csrecord.setVal(3, selected.getVal(0));
            csrecord.setVal(4, Integer.toString(1));
            dtcsr.addRecord(csrecord);
            csrecord.saveRecordToFile();
            dtcsr.runBackgroundTableUpdate();
            loadCSRelationTable();
            SupplierTableModel.fireTableDataChanged();

        }

    }

    /**
     * Uses the selected view row directly as the index into supplier_list, which matches while the
     * table keeps the list order. After the user confirms, the relation record is deleted from the
     * shared table, and the list and the table are rebuilt.
     */
    public void jButton_DeleteMouseClicked() {
        try {
            int selectedRow = jTTargSup.getSelectedRow();
            if (selectedRow == -1) {
                JOptionPane.showMessageDialog(this,
                        "You need to select a supplier before you delete it.",
                        "No Supplier selected",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            SupplierPreference pref = (SupplierPreference) supplier_list.get(selectedRow);
            if (JOptionPane.showConfirmDialog(this,
                    "Are you sure you want to delete that supplier?",
                    "Confirm Delete",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                dtcsr.deleteRecord(pref.RelationID);
                dtcsr.runBackgroundTableUpdate();
                loadCSRelationTable();
                SupplierTableModel.fireTableDataChanged();
            }

        } catch (Exception f) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,f,"Exception Deleting Supplier");
        }
    }

    /**
     * Copies the record into the controls, field by field; saveDataFromDialog writes the same
     * field numbers back. The file panel gets the customer first, so attachments follow the
     * record.
     */
    protected void load_Client_Record() {
        //tab one
        jPFiles.setCustomer(customer);
        jTFCompany.setText(customer.getVal(2));
        jTFContact.setText(customer.getVal(3));
        jTFTitle.setText(customer.getVal(4));
        jTFAddress1.setText(customer.getVal(5));
        jTFAddress2.setText(customer.getVal(6));
        jTFCity.setText(customer.getVal(7));
        jTFState.setText(customer.getVal(8));
        jTFZip.setText(customer.getVal(9));
        jTFCountry.setText(customer.getVal(10));
        jTFPhone.setText(customer.getVal(13));
        jTFFax.setText(customer.getVal(15));
        jTFCell.setText(customer.getVal(14));
        jTFTaxID.setText(customer.getVal(16));
        jTFCustNum.setText(customer.getVal(19));
        jTFEmail.setText(customer.getVal(11));
        jTFCCEmail.setText(customer.getVal(12));
        jTANotes.setText(customer.getVal(18));

        //CSB Rules
        jCBSalesRep.setSelectedItem(customer.getVal(22));
        uQFMinBids.setValue(customer.getVal(25));
        uQFMinSuppliers.setValue(customer.getVal(24));
        jPFMarkup.setValue(customer.getVal(23));
        jTASpecialRFQ.setText(customer.getVal(28));
        cTSTaxStatus.setSelectedValue(customer.getVal(31));
        jCBSalesRep.setSelectedItem(customer.getVal(22));

        jCKPORequired.setSelected(Global.YNToBoolean(customer.getVal(32)));
        jCKCCRequired.setSelected(Global.YNToBoolean(customer.getVal(33)));
        jCKLICCRequired.setSelected(Global.YNToBoolean(customer.getVal(34)));
        // Any value other than "0", including an empty one, shows as active. The save writes back
        // "1" or "0".
        jCKBActive.setSelected(!customer.getVal(21).equals("0"));

        // Fields 26 and 27 are checked only when they hold exactly "1".
        jChBAllSuppliers.setSelected(customer.getVal(27).equals("1"));

        jChBSealedBidding.setSelected(customer.getVal(26).equals("1"));

        // Field 29 holds the default relation type as an index into the combo. Example: an empty
        // field or "abc" gives index 2, and "0" gives index 0.
        int defSupEnum = 2;//default type
        String defSupString = customer.getVal(29);
        if (!defSupString.isEmpty()) {//send type if applicable
            try {
                defSupEnum = Integer.parseInt(defSupString);
            } catch (Exception f) {
                //do nothing just use the default type
            }
        }
        jCBGenStatus.setSelectedIndex(defSupEnum);

        // Replacing the terms model resets its selection to the first entry; loadCSRelationTable
        // puts the customer's terms back afterwards.
        refillPaymentTerms();
    }

    private void loadCustomer(Data_Row_Customer custRec){
        customer = custRec;
        load_Client_Record();       
    }
    
    /**
     * Writes every control back into the same customer object and stamps it with setLastMod. It
     * does not write to file; jButton_OKmouseclicked does that, while getClntNum calls this only
     * so the selector sees the current values.
     */
    public Data_Row_Customer saveDataFromDialog() {
        //tab one
        customer.setVal(2, jTFCompany.getText());
        customer.setVal(3, jTFContact.getText());
        customer.setVal(4, jTFTitle.getText());
        customer.setVal(5, jTFAddress1.getText());
        customer.setVal(6, jTFAddress2.getText());
        customer.setVal(7, jTFCity.getText());
        customer.setVal(8, jTFState.getText());
        customer.setVal(9, jTFZip.getText());
        customer.setVal(10, jTFCountry.getText());
        customer.setVal(13, jTFPhone.getText());
        customer.setVal(15, jTFFax.getText());
        customer.setVal(14, jTFCell.getText());
        customer.setVal(16, jTFTaxID.getText());
        customer.setVal(19, jTFCustNum.getText());
        customer.setVal(11, jTFEmail.getText());
        customer.setVal(12, jTFCCEmail.getText());
        customer.setVal(18, jTANotes.getText());
        //CSB Rules
        customer.setVal(25, uQFMinBids.getText());
        customer.setVal(24, uQFMinSuppliers.getText());
        customer.setVal(23, jPFMarkup.getText());
        customer.setVal(28, jTASpecialRFQ.getText());
        customer.setVal(31, cTSTaxStatus.getSelectedValue());
        // The string concatenation stores the typed or selected item as text, whether or not it is
        // one of the list entries.
        customer.setVal(30, jCBTerms.getSelectedItem() + "");
        customer.setVal(22, jCBSalesRep.getSelectedItem() + "");
        customer.setVal(17, jCBCategory.getSelectedItem() + "");
        // Stores the selected index rather than the label, so load_Client_Record can select it
        // again by index.
        customer.setVal(29, Integer.toString(jCBGenStatus.getSelectedIndex()));

        if (jCKBActive.isSelected()) {
            customer.setVal(21, "1");
        } else {
            customer.setVal(21, "0");
        }

        if (jChBSealedBidding.isSelected()) {
            customer.setVal(26, "1");
        } else {
            customer.setVal(26, "0");
        }

        if (jChBAllSuppliers.isSelected()) {
            customer.setVal(27, "1");
        } else {
            customer.setVal(27, "0");
        }

        customer.setVal(32, Global.booleanToYN(jCKPORequired.isSelected()));
        customer.setVal(33, Global.booleanToYN(jCKCCRequired.isSelected()));
        customer.setVal(34, Global.booleanToYN(jCKLICCRequired.isSelected()));

        customer.setLastMod();
        return customer;
    }

    /**
     * Rebuilds supplier_list from the relation table for this customer. Each entry keeps only the
     * relation id and the type label, so the supplier name is looked up again whenever a row is
     * drawn. Callers fire fireTableDataChanged afterwards.
     */
    public void loadCSRelationTable() {

        //get clients supplier preference
        supplier_list.clear();
        Data_TableCSRelation csrelations = Data_TableCSRelation.get_Pointer();
        TreeMap myrelations = csrelations.getCSRelationRecordsTreeMap(customer);
        Iterator itrel = myrelations.values().iterator();
        while (itrel.hasNext()) {
            Data_Row_CSRelation nxt = (Data_Row_CSRelation) itrel.next();
            if (nxt != null) {
                // The type in field 4 becomes an index into TYPE_LABELS. A value below 0, or one
                // at or beyond the array length, falls back to index 2.
                int relType = P3Util.stringToInt(nxt.getVal(4));
                if ((relType < 0) || (relType >= Data_TableCSRelation.TYPE_LABELS.length)) {
                    relType = 2;
                }
                String id = nxt.getVal(0);
                supplier_list.add(new SupplierPreference(id, Data_TableCSRelation.TYPE_LABELS[relType]));
            }
        }
        //reselect the customer's Terms
        jCBTerms.setSelectedItem(customer.getVal(30));

    }

    /**
     * A new DefaultComboBoxModel built from an array selects its first element, so any earlier
     * choice is lost until the customer's terms are selected again.
     */
    public void refillPaymentTerms() {
        jCBTerms.setModel(new DefaultComboBoxModel(Data_Network.getListValuesAL(28).toArray()));
    }

    public void displayPricingHelp() {

        JOptionPane.showMessageDialog(this, "The percentage displayed here will be applied to\n"
                + "all new Proposal items created for this customer.\n", "Default Markup/Margin", JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Pairs a relation record id with the type label shown in the table. The supplier column is
     * not stored here; it is looked up from the id.
     */
    class SupplierPreference {

        public String RelationID;
        public String PreferenceType;

        public SupplierPreference(String ID, String type) {
            this.RelationID = ID;
            this.PreferenceType = type;
        }

    }

    /**
     * Shows supplier_list as two columns. Only the type column can be edited, and an edit writes
     * straight through to the relation record.
     */
    class SuppPrefTabModel extends AbstractTableModel {

        private final String[] columnNames = {"Supplier Company", "Relationship Type"};
        private final ArrayList supplier_list;

        public SuppPrefTabModel(ArrayList inSup) {
            this.supplier_list = inSup;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public Object getValueAt(int row, int col) {
            return getRealValueAt(row, col);
        }

        @Override
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        @Override
        public int getRowCount() {
            if (supplier_list == null) {
                return 0;
            }
            return supplier_list.size();
        }

        /**
         * For column 0, it goes from the relation id to the relation row, then from that row's
         * field 3 to the supplier row, and returns "" when the supplier no longer exists. Any
         * other column returns the stored label, or "" when the label is null.
         */
        private Object getRealValueAt(int row, int col) {
            SupplierPreference pref = (SupplierPreference) supplier_list.get(row);

            if (col == 0) {
                Data_Row_CSRelation csr = dtcsr.getCSRelationByID(pref.RelationID);
                Data_Row_Supplier supplier = dts.getSupplierRecordByID(csr.getVal(3));
                if (supplier == null) {
                    return "";
                }
                return supplier.toString();
            }
            if (pref.PreferenceType == null) {
                return "";
            }
            return pref.PreferenceType;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == 0) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * A type edit finds the label's position in TYPE_LABELS, stores it in field 4 of the
         * relation and saves that record right away. Example: choosing the label at position 1
         * stores "1". The list is then rebuilt, which replaces the SupplierPreference objects, so
         * pref no longer belongs to the list.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            SupplierPreference pref = (SupplierPreference) supplier_list.get(row);
            if (col == 0) {
                // Can't happen yet
                pref.RelationID = (String) value;
            } else {// col == 1 TYPE
                pref.PreferenceType = (String) value;

                //lookup value
                int i = 0;
                try {
                    for (i = 0; i < Data_TableCSRelation.TYPE_LABELS.length; i++) {
                        if (pref.PreferenceType.equals(Data_TableCSRelation.TYPE_LABELS[i])) {
                            break;
                        }
                    }
                    Data_Row_CSRelation csrecord = dtcsr.getCSRelationByID(pref.RelationID);
                    csrecord.setVal(4, Integer.toString(i));
                    csrecord.saveRecordToFile();
                    dtcsr.runBackgroundTableUpdate();
                    loadCSRelationTable();
                    SupplierTableModel.fireTableDataChanged();

                } catch (Exception f) {
                    Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(jTTargSup),f,"Exception updating Customer-supplier relation");
                }
            }
            // Because we are an AbstractTableModel, we have to tell somebody when and where
            // Things change with our data
            fireTableCellUpdated(row, col);
        }
    }
}
