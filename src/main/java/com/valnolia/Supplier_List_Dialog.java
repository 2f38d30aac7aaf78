/*
 * Shows the shared supplier table in a Swing dialog with search, category and advanced filters, a
 * details tab for the selected supplier, and menus for importing, exporting, printing, adding,
 * copying, editing and deleting suppliers. Each constructor sets the mode, calls initComponents to
 * build menus, table, panels and listeners, then shows the dialog modally, so the constructor
 * returns only after the window closes. Filter changes run SupplierListTableModel.reFilterAndSort,
 * which clears and reapplies filters on the shared Data_TableSuppliers instance and rebuilds its
 * result rows; the table then reads those rows by result index. In selection mode, for a job or a
 * rate card, loadBidders marks existing bidders in the Selected field (34), the user toggles that
 * field, and closeWindow calls reconcileSupplierToBidderList to add and remove bid records before
 * the dialog may close.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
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
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

//////////////////////////////////////////////////////
// Supplier_List_Dialog
//
//    Main table displays with filters and utilities to show and access the supplier list.
//    In selection mode a supplier/customer list can be edited per job.
//    When available the Customer details are also shown.
//////////////////////////////////////////////////////

public class Supplier_List_Dialog extends javax.swing.JDialog {
    
    JDialog activation_this = null;
    /**
     * Supplier table obtained through get_Pointer. This dialog sets its filters, sort keys,
     * customer, result rows and Selected values, and the table model reads rows from it by result
     * index, so every method here works on this one object's current state.
     */
    Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();
    /**
     * Current user's settings, consulted for edit permission, the supplier count limit, fonts, the
     * customer-supplier rule switches and the user's category list.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * Customer of the job being edited. Only the job constructor sets it, and it stays null there
     * when the lookup yields null. When non-null it adds the field 33 filter in setFilters and
     * enables the customer checks in BizRulesFilterLoad and reconcileSupplierToBidderList.
     */
    Data_Row_Customer customer = null;
    SupplierListTableModel supplierListTableModel;
    /**
     * Job or rate card whose bidder list is edited. Each selection constructor sets at most one of
     * them and maintenance mode sets neither, which is how closeWindow, loadBidders,
     * reconcileSupplierToBidderList and removeBidder tell the modes apart.
     */
    Job_Record_Data job;
    Data_RateCard rateCard = null;
    /**
     * Placeholder put in the supplier contact area before any row is selected and again by the
     * filter listeners after a refilter.
     */
    String infoprompt = "Select a supplier on the left for more information.";
  
    // Menu related items
    JMenuBar jmb = new JMenuBar();
    JMenu jmList = new JMenu("Supplier-List");
    JMenuItem jmiImport = new JMenuItem("Import Supplier Data");
    JMenuItem jmiGetTemp = new JMenuItem("Get Import Template");
    JMenuItem jmiExport = new JMenuItem("Export Supplier Data");
    JMenuItem jmiPrint = new JMenuItem("Print List");
    JMenuItem jmiClose = new JMenuItem("Close List");
    JMenu jmRecord = new JMenu("Supplier-Record");
    JMenuItem jmiAdd = new JMenuItem("Add New Supplier");
    JMenuItem jmiEdit = new JMenuItem("Edit Supplier");
    JMenuItem jmiCopy = new JMenuItem("Copy Supplier");
    JMenuItem jmiDelete = new JMenuItem("Delete Supplier");
    JMenuItem jmiEditCat = new JMenuItem("Edit Supplier Category");
    JMenuItem jmiDelCat = new JMenuItem("Delete Supplier Category");
    JMenu jmHelp = new JMenu("Help");
    JMenuItem jmiSLH = new JMenuItem("Managing your supplier list");
    JMenuItem jmiASH = new JMenuItem("Selecting suppliers for a job");
    JMenuItem jmiSST = new JMenuItem("Show List Start Up Tip");
    JMenuItem jmiSSST = new JMenuItem("Show Selection Start Up Tip");
    JMenuItem jmiEMS = new JMenuItem("Email P3Support");
 
    // Top Line
    JButton jBClose = new JButton("    Close    ");
    JButton jBCancel = new JButton("   Cancel   ");
    JButton jBAdd = new JButton("  Add Supplier  ");
    JButton jBP3SNSummary = new JButton("");
    JButton jBP3SNInvite = new JButton("Invite to Network");
    JButton jBP3SN = new JButton("Supplier Network");
    /**
     * Icons read from the application jar. iP3SN serves the network button, the invite button and
     * the P3SN column value in the table; iP3SNSummary goes on the profile button.
     */
    Icon iP3SN = new ImageIcon(P3Util.getJarImage("Images/P3Button25.png", jBP3SN));
    Icon iP3SNSummary = new ImageIcon(P3Util.getJarImage("Images/P3SupplierNetworkLogo50.png", jBP3SN));

    // Main List Panel
    JPanel MainListPanel = new JPanel( null, false);
    
    // Search Panel
    JPanel SearchPanel = new JPanel( null, false);
    /**
     * Like the other panels here, built with a null layout manager and no double buffering, so
     * each child needs an explicit size and position.
     */
    JPanel InfoPanel = new JPanel( null, false);
    JButton jBToggleSearch = new JButton("+");
    JLabel jLSearch = new JLabel("Search",JLabel.LEFT);
    JLabel jLOutput = new JLabel("");
    JLabel jLCoFilter = new JLabel("Search Company-Contact-Email-Location",JLabel.LEFT);
    JTextField jTFCoFilter = new JTextField();
    JLabel jLCategory = new JLabel("Category",JLabel.LEFT);
    /**
     * Two category lists. The second is only visible while the advanced search row is expanded.
     * setFilters adds one category filter for each list that is not on Show All Categories.
     */
    JComboBox jCBCatFilter = new JComboBox();
    JComboBox jCBCatFilter2 = new JComboBox();
    JButton jBSelectAll = new JButton("Select All");
    JButton jBDeselectAll = new JButton("Deselect All");
    JButton jBClear = new JButton("Clear");
    JButton jBActiveOnly = new JButton("Active Only");
    JLabel jLfieldfilter = new JLabel("Advanced Search",JLabel.RIGHT);
    /**
     * Advanced field/operator/value filter bound to dts. It is created in initComponents and
     * applied last in setFilters through its own setFilter call.
     */
    Control_FieldFilter jCFfieldfilter;
    JLabel jLXofY = new JLabel("Showing",JLabel.RIGHT);
    
    // Info Tabs
    JTabbedPane InfoTabs;
    JLabel jLSupContact = new JLabel("Contact Info", JLabel.LEFT );
    JScrollPane jSPSupContact = new JScrollPane();
    JTextArea jTASupContact = new JTextArea();
    JLabel jLSupBizInfo = new JLabel("Business Info", JLabel.LEFT );
    JScrollPane jSPSupBizInfo = new JScrollPane();
    JTextArea jTASupBizInfo = new JTextArea();
    JButton jBEMail = new JButton("Email Supplier");
    JButton jBEdit = new JButton("Edit Supplier");
    JButton jBWebsite = new JButton("Go To Website");
    JButton jBEquipment = new JButton("Go To Equipment");
    JButton jBCopySupContact = new JButton("Copy Contact");
    JButton jBCopySupBizInfo = new JButton("Copy Business Info");
    
    // Customer Panel
    JPanel CustomerPanel = new JPanel( null, false);
    JLabel jLContact = new JLabel("Contact Info",JLabel.LEFT);
    JLabel jLInfo = new JLabel("Business Info", JLabel.LEFT );
    JScrollPane jSPContact = new JScrollPane();
    JTextArea jTAContact = new JTextArea();
    JScrollPane jSPInfo = new JScrollPane();
    JTextArea jTAInfo = new JTextArea();
    JButton jBCopyCustContact = new JButton("Copy\tContact");
    JButton jBCopyCustBizInfo = new JButton("Copy\tBusiness Info");
    
    // Basic Table
    JScrollPane jSPSuppliers = new javax.swing.JScrollPane();
    JTable jTSuppliers = new javax.swing.JTable();
    
    // Selection Table (Bidder Table)
    JTable jTBidders = new javax.swing.JTable();
    JCheckBox jChBActiveEdit = new JCheckBox();
    JCheckBox jChBSelectEdit = new JCheckBox();
    
    // information caches
    String netid = "", website = "", equipment = "";
    
    // status flags
    boolean isRatecard = false;
    /**
     * True when external accounting is enabled, except for the one integration type compared
     * against in initComponents. It switches on the red/black row colouring and is read by
     * isExtAcctSynchronized.
     */
    boolean extflag = false;
    /**
     * searchExpanded picks the table's top offset in resizeComponents. activeOnly starts true, so
     * only active suppliers are listed until the Active Only button toggles it; in selection mode
     * that button is disabled and the flag stays true.
     */
    boolean searchExpanded = false, activeOnly = true;
    /**
     * Set by both selection constructors before initComponents. Passed to dts.getResults on every
     * refilter and used to pick the start-up tip.
     */
    private boolean isSelectionMode = false;
    /**
     * preloadcat receives the category read from the job's order data in BizRulesFilterLoad. Both
     * values feed the required-supplier checks in reconcileSupplierToBidderList, and an empty
     * value turns the matching check off.
     */
    String preloadcat = "", preloadloc = "";

    //////////////////////////////////////////////////////
    // Supplier_List_Dialog(f) constructor
    //     for maintenance of the supplier/bidder list.
    //////////////////////////////////////////////////////
 	
    public Supplier_List_Dialog( java.awt.Frame parent, boolean modal, boolean newsup ) {
        // Created non-modal and switched to modal just before setVisible(true). For a modal dialog
        // that call blocks, so this constructor returns only after the window has been closed.
        super( parent, false );
        super.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // No customer is passed to the shared table here, unlike the job constructor, which passes
        // the job's customer.
        dts.SetCustomerID(null);
        
        try{
            initComponents(false);
            super.setLocationRelativeTo( parent );

            // With newsup the add-supplier flow runs after the table and listeners exist but
            // before the window is shown, so the new record can be selected once it has been
            // added.
            if ( newsup )
                addNewSupplier();
            
            super.setModal( true );
            super.setVisible( true );
        }
        catch ( Exception e ){
            // An exception thrown while building or first showing the dialog is shown in a log
            // viewer instead of reaching the caller.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Opening Supplier List");
        }
    }
    
    //////////////////////////////////////////////////////
    // Supplier_List_Dialog(f,j) constructor
    //     for supplier selection for a job/RFQ or Customer.
    //////////////////////////////////////////////////////
 	
    public Supplier_List_Dialog( java.awt.Dialog parent, boolean modal, Job_Record_Data injob ) {
        // Job selection constructor. job and isSelectionMode are set before initComponents,
        // because loadBidders reads the job's bidder list and reFilterAndSort passes the mode to
        // getResults.
        super( parent, false );
        job = injob;
        isSelectionMode = true;

        try {
            // The job's JOBDEPTNUM value is used as the customer id. If the lookup yields null,
            // the customer tab is titled 'Customer Details: None'.
            String customerid = job.job_Record.getStringValue("JOBDEPTNUM");
            customer = Data_TableCustomers.get_Pointer().getCustomerRecordByID(customerid);
            // The customer goes to the shared table before the first filter run, so setFilters and
            // the rule checks see it from the start.
            dts.SetCustomerID(customer);
            initComponents(true);
            // loadBidders needs the table model created by initComponents, since it ends by
            // refiltering through it.
            loadBidders();
            super.setLocationRelativeTo( parent );
            
            if ( customer != null ){
                // Index 1 is the Customer Info tab that initComponents inserts in selection mode.
                // It is retitled with the customer's value 2, filled with the contact and extended
                // text blocks, and selected so customer details show first.
                InfoTabs.setTitleAt( 1, "Customer Details: " + customer.getVal(2));
                String custContact =  customer.getCustContactBlock();
                jTAContact.setText( custContact );
                // The caret is moved only when the text is longer than two characters, which keeps
                // position 1 inside the document.
                if ( custContact.length() > 2 )
                    jTAContact.setCaretPosition(1);
                
                String bizInfo = customer.getCustExtendedBlock();
                jTAInfo.setText( bizInfo );
                if ( bizInfo.length() > 2 )
                    jTAInfo.setCaretPosition(1);
                
                InfoTabs.setSelectedIndex( 1 );
            } else {
                InfoTabs.setTitleAt( 1, "Customer Details: None");
            }

            super.setModal( true );
            super.setVisible( true );
        } catch ( Exception e ){
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Opening Supplier List");
        }
    }
    
    //////////////////////////////////////////////////////
    // Supplier_List_Dialog(c,j) constructor
    //     supplier selection for rate card.
    //////////////////////////////////////////////////////
 	
    public Supplier_List_Dialog( java.awt.Dialog parent, JTable injTableBidders ) {
        super( parent, false );
        isSelectionMode = true;
        isRatecard = true;
        // The parent must be a RateCard_Manager_Dialog. The cast runs before the try block, so any
        // other parent throws ClassCastException to the caller.
        rateCard = ((RateCard_Manager_Dialog)parent).rateCard;
        dts.SetCustomerID(null);
        
        try{
            initComponents(true);
            // Marks the rate card's current bidders as selected. The customer-rule pass inside
            // loadBidders returns at once here because job is null.
            loadBidders();
            super.setLocationRelativeTo( parent );
            
            super.setModal( true );
            super.setVisible( true );
        }
        catch ( Exception e ){
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Opening Suppliers List");
        }
    }
    
    //////////////////////////////////////////////////////
    // initComponents(SelectionMode)
    //     common initialization routine building the screen.
    //////////////////////////////////////////////////////

    private void initComponents(boolean SelectionMode) throws Exception{

        // External accounting switches on the sync colouring in the table, except for the
        // integration type tested next, which leaves it off.
        extflag = Accounting_Integration.isExtAcctEnabled();
        if ( Accounting_Integration.getAccountingIntegrationType() == Accounting_Integration.EXTACCT_PRESSERO )
        	extflag = false;
        
        // Starts the shared table's background refresh before the list is built. doimport and the
        // delete path call it again after changing records.
        dts.runBackgroundTableUpdate();
        
        // Set up the Menu Bar -----------------------
        
        super.setJMenuBar( jmb );
        jmb.setBackground( Global.colorMenuBar );
        jmb.add( jmList );
        // Import, template and export entries, the whole Supplier-Record menu, and the network and
        // Add buttons are offered only to users who can edit suppliers. Print, close and the help
        // entries are added for everyone.
        if ( user.canEditSuppliers() ){
            jmList.add( jmiImport );
            jmList.add( jmiGetTemp );
            jmList.add( jmiExport );
        }
        jmList.add( jmiPrint );
        jmList.add( jmiClose );
        
        if ( user.canEditSuppliers() ) {
            jmb.add( jmRecord );
            jmRecord.add( jmiAdd );
            jmRecord.add( jmiEdit );
            jmRecord.add( jmiCopy );
            jmRecord.add( jmiDelete );
            jmRecord.add( jmiEditCat );
            jmRecord.add( jmiDelCat );
        }

        jmb.add( jmHelp );
        jmHelp.add(jmiSLH);
        jmHelp.add(jmiASH);
        jmHelp.add(jmiSST);
        jmHelp.add(jmiSSST);
        jmHelp.add(jmiEMS);
        jmb.add(Box.createHorizontalGlue());

        // Build the middle menu items.
        
        jmb.add( jBP3SN );
        jBP3SN.setVisible(user.canEditSuppliers());
        jBP3SN.setForeground(Global.darkBlue);
        jBP3SN.setIcon(iP3SN);
        jBP3SN.setMargin(Global.MARGINS0);
        jBP3SN.setMinimumSize(new Dimension(150,25));
        jBP3SN.setPreferredSize(new Dimension(150,25));
        jmb.add( jBAdd );
        jBAdd.setVisible(user.canEditSuppliers());
        jmb.add( jBCancel );
        jmb.add( jBClose );

        // A tab pane takes its selected-tab colour from UIManager when its UI is installed. The
        // key is set to colorSelected just while InfoTabs is created, then set to colorSearch for
        // tab panes created afterwards.
        UIManager.put("TabbedPane.selected", Global.colorSelected ); 
        InfoTabs = new JTabbedPane();
        UIManager.put("TabbedPane.selected", Global.colorSearch ); 
        InfoTabs.setForeground(Color.BLACK);

        // Build the table from supplier table model.
 
        supplierListTableModel = new SupplierListTableModel(SelectionMode);
        // Anonymous JTable subclass that colours each cell's text by sync state. No row sorter is
        // installed and sorting happens inside dts, so the view row index equals the index into
        // dts's result rows.
        jTSuppliers = new JTable( supplierListTableModel ) {
        	// Based on View color names for suppliers that are not synced
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                // Without external accounting the renderer's own colours are kept.
                if ( ! extflag )
                   return c;
                // Value 19 of the supplier at this result row decides the colour: any text gives
                // black, an empty value gives red.
                Data_Row_Supplier sup = (Data_Row_Supplier)dts.getSupRecFromResults(rowIndex);
                boolean issyn = sup.getVal(19).length() > 0;
                if ( issyn )
                    c.setForeground(Color.black);
                else 
                    c.setForeground(Color.red);
                return c;
            }
        };

        // For Supplier selection mode, use a different cell renderer for the first column
        // for the check box. And disable the active only button.
        
        if ( SelectionMode ) {
            // In selection mode column 0 holds the Selected field, so it gets a check box that
            // reads 'Selected' on a light green background when set. The Active Only button is
            // disabled, leaving activeOnly at true.
            CheckSelectionRenderer bcl = new CheckSelectionRenderer( "Selected", "", new Color(204, 238, 204) );
            bcl.setFont( Global.D12B );
            bcl.setHorizontalAlignment(JLabel.LEFT);
            jTSuppliers.getColumnModel().getColumn(0).setCellRenderer( bcl);
            jBActiveOnly.setEnabled(false);
        }
        jTSuppliers.setIntercellSpacing(new Dimension(1, 1));
        jTSuppliers.setRowHeight(25);
        jTSuppliers.setShowVerticalLines(false);
        jTSuppliers.setFont(user.getFontRegular());
        
        // Set the column width
 
        TableColumnModel tcm = jTSuppliers.getColumnModel();
        // Preferred widths come from the width array for the current mode. The columns for fields
        // 34, 20, 33 and 25 also get that width as their maximum, so resizing the window widens
        // only the text columns.
        for (int i=0; i<supplierListTableModel.getColumnCount(); ++i) {
            int width = supplierListTableModel.columnWidths[i];
            tcm.getColumn(i).setPreferredWidth(width);
            if ( supplierListTableModel.fields[i] == 34 || 
                 supplierListTableModel.fields[i] == 20 ||
                 supplierListTableModel.fields[i] == 33 ||  
                 supplierListTableModel.fields[i] == 25 ) {
                tcm.getColumn(i).setMaxWidth(width);
            }
        }
        
        // Set the behaviour of the search drop list
        jCBCatFilter2.setMaximumRowCount(20);
        jCBCatFilter2.setAutoscrolls(true);
        // Both category lists are editable so a category search word can be typed; key releases in
        // the first list's editor refilter through the listener added below.
        jCBCatFilter2.setEditable(true);
        jCBCatFilter.setMaximumRowCount(20);
        jCBCatFilter.setAutoscrolls(true);
        jCBCatFilter.setEditable(true);

        // set up other little features for texts and callouts.
        
        Insets ins = new Insets(2,3,2,3);
        Global.initTextAreaSettings( jTASupContact, true, true, false, 4, ins, Global.colorGreyf8f8f8, Global.D11P );
        Global.initTextAreaSettings( jTASupBizInfo, true, true, false, 4, ins, Global.colorGreyf8f8f8, Global.D11P );
        Global.initTextAreaSettings( jTAContact, true, true, false, 4, ins, Global.colorGreyf8f8f8, Global.D11P );
        Global.initTextAreaSettings( jTAInfo, true, true, false, 4, ins, Global.colorGreyf8f8f8, Global.D11P );
        jTASupContact.setText(infoprompt);
        jTASupBizInfo.setText(infoprompt);
        jTAContact.setText("No Customer Selected");
        jTAInfo.setText("No Customer Selected");
        jBP3SN.setToolTipText("P3Supplier Network: Add and Update Suppliers");
        jBAdd.setToolTipText("Add New Supplier Record");
        jBEdit.setToolTipText("Edit selected supplier record");
        jTFCoFilter.setToolTipText("Enter text to search by company contact or location");
        jCBCatFilter.setToolTipText("Select a category or type a category search word.");
        jBWebsite.setToolTipText("View Supplier's Web Site");
        jBEquipment.setToolTipText("View Supplier's Equipment List");
        
        // Force the text buttons to the correct size.
        
        Insets ins1 = new Insets(1,1,1,1);
        jBToggleSearch.setMargin(ins1);
        jBSelectAll.setMargin(ins1);
        jBDeselectAll.setMargin(ins1);
        jBClear.setMargin(ins1);
        jBActiveOnly.setMargin(ins1);
        jBCopySupBizInfo.setMargin(ins1);
        jBCopySupContact.setMargin(ins1);
        jBCopyCustContact.setMargin(ins1);
        jBCopyCustBizInfo.setMargin(ins1);

        // set up colors for search buttons
        
        SearchPanel.setBackground( Global.colorSearch );
        jLSearch.setForeground(Global.colorSearchText);
        jLXofY.setForeground(Global.colorSearchText);
        jLCategory.setForeground(Global.colorSearchText);
        jLCoFilter.setForeground(Global.colorSearchText);
        jLfieldfilter.setForeground(Global.colorSearchText);
        InfoPanel.setBackground( Global.colorSelected );
        
        // Set up field filter
        
        RootPaneContainer rpc;
        // The field filter needs a root pane container: the applet when running as an applet, the
        // main frame otherwise.
        if ( Global.isApplet ) 
            rpc = Global.ourapplet;
        else
            rpc = Global.mainFrameHome;
        // The filter control is bound to dts and set to field 0, operator 0 and an empty value,
        // the same state clearFilters puts it back to.
        jCFfieldfilter = new Control_FieldFilter(dts, rpc);
        jCFfieldfilter.setTable(dts, true);
        jCFfieldfilter.setEnabled(true);
        jCFfieldfilter.setFieldOpVal(0,0,"");
        jCFfieldfilter.setValueFieldWidth(125);
        
        // layout the panels
        
        getContentPane().setBackground(java.awt.Color.WHITE);
        Font tableFont = user.getFontRegular();
        // Components are placed at fixed sizes and positions inside null-layout parents. The
        // search panel, the supplier scroll pane and the info tabs are later resized and moved by
        // resizeComponents to follow the window size.
        Global.p3init(SearchPanel, getContentPane(), true, Global.D11B, 785, 560, 5, 5);
        Global.p3init(jBToggleSearch, SearchPanel, true, Global.D14B, 20, 20, 5, 5);
        Global.p3init(jLSearch, SearchPanel, true, Global.D12B, 70, 20, 30, 5);
        Global.p3init(jLXofY, SearchPanel, true, Global.D10B, 200, 20, 580, 5);
        Global.p3init(jBActiveOnly, SearchPanel, true, Global.D9B, 80, 20, 700, 30);
        Global.p3init(jBClear, SearchPanel, true, Global.D9B, 60, 20, 635, 30);
        Global.p3init(jLCoFilter, SearchPanel, true, Global.D9P, 295, 15, 155, 15);
        Global.p3init(jTFCoFilter, SearchPanel, true, Global.D10P, 295, 20, 155, 30);
        Global.p3init(jLCategory, SearchPanel, true, Global.D9P, 125, 15, 455, 15);
        Global.p3init(jCBCatFilter, SearchPanel, true, Global.D10P, 175, 20, 455, 30);
        Global.p3init(jCBCatFilter2, SearchPanel, false, Global.D10P, 175, 20, 455, 55);
        Global.p3init(jLfieldfilter, SearchPanel, false, Global.D9P, 145, 20, 5, 55);
        Global.p3init(jCFfieldfilter, SearchPanel, false, Global.D10P, 295, 20, 155, 55);
        // The table sits in the scroll pane's viewport rather than directly on the panel, which
        // gives it a column header and scroll bars.
        Global.p3init(InfoTabs, SearchPanel, true, null, 785, 195, 5, 345 );
        Global.p3init(jSPSuppliers, SearchPanel, true, Global.D11P, 775, 280, 5, 60 );
        Global.p3init(jTSuppliers, jSPSuppliers.getViewport(), true, tableFont, 785, 280, 5, 60 );
        
        // The supplier details tab is index 0. In selection mode the customer tab is inserted at
        // index 1 and selected instead.
        InfoTabs.insertTab( "Supplier Details", null, InfoPanel, "Supplier Summary", 0 );
        InfoTabs.setSelectedIndex( 0 );
        Global.p3init( jLSupContact, InfoPanel, true, Global.D11P, 100, 25, 5, 5 );
        Global.p3init( jBCopySupContact, InfoPanel, true, Global.D9P, 100, 20, 205, 5 );
        Global.p3init( jSPSupContact, InfoPanel, true, Global.D11P, 300, 135, 5, 25 );
        Global.p3init( jLSupBizInfo, InfoPanel, true, Global.D11P, 100, 25, 310, 5 );
        Global.p3init( jBCopySupBizInfo, InfoPanel, true, Global.D9P, 100, 20, 510, 5 );
        Global.p3init( jSPSupBizInfo, InfoPanel, true, Global.D11P, 300, 135, 310, 25 );
        Global.p3init( jBEdit, InfoPanel, false, Global.D12B, 155, 25, 615, 5 );
        Global.p3init( jBEMail, InfoPanel, false, Global.D11P, 155, 20, 615, 35 );
        Global.p3init( jBWebsite, InfoPanel, false, Global.D11P, 155, 20, 615, 60 );
        Global.p3init( jBEquipment, InfoPanel, false, Global.D11P, 155, 20, 615, 85 );
        // The profile and invite buttons share one position. refreshSupplierInfo shows at most one
        // of them, depending on the supplier's isP3SN flag, and only to users who can edit
        // suppliers.
        Global.p3init( jBP3SNSummary, InfoPanel, false, Global.D11P, 155, 50, 615, 110 );
        Global.p3init( jBP3SNInvite, InfoPanel, false, Global.D12B, 155, 50, 615, 110);
        jBP3SNSummary.setIcon(iP3SNSummary);
        jBP3SNSummary.setMargin(Global.MARGINS0);
        jBP3SNInvite.setMargin(Global.MARGINS0);
        jBP3SNInvite.setIcon(iP3SN);
        jBP3SNInvite.setForeground(Global.colorSearch);
        
        jSPSupContact.getViewport().add( jTASupContact );
        jSPSupBizInfo.getViewport().add( jTASupBizInfo );
        jTASupContact.setFont( tableFont );
        jTASupBizInfo.setFont( tableFont );

        // If we are in the selection mode, also show the customer panel tab
        
        jBCancel.setVisible(SelectionMode);
        // Selection mode turns Close into Save & Close and makes the window's close box do nothing
        // by default. windowClosing therefore goes through closeWindow and its bidder
        // reconciliation, while Cancel leaves without saving.
        if ( SelectionMode ) {
            jBClose.setText(" Save & Close ");
            setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            
            InfoTabs.insertTab( "Customer Info", null, CustomerPanel, "Customer Inrormation", 1 );
            InfoTabs.setSelectedIndex( 1 );
            
            Global.p3init(jBSelectAll, SearchPanel, true, Global.D9P, 70, 20, 5, 30);
            Global.p3init(jBDeselectAll, SearchPanel, true, Global.D9P, 70, 20, 80, 30);
            
            Global.p3init( jLContact, CustomerPanel, true, Global.D11P, 100, 25, 5, 5 );
            Global.p3init( jSPContact, CustomerPanel, true, Global.D11P, 300, 135, 5, 25 );
            Global.p3init( jLInfo, CustomerPanel, true, Global.D11P, 100, 25, 310, 5 );
            Global.p3init( jSPInfo, CustomerPanel, true, Global.D11P, 300, 135, 310, 25 );
            Global.p3init( jBCopyCustContact, CustomerPanel, true, Global.D9P, 100, 20, 205, 5 );
            Global.p3init( jBCopyCustBizInfo, CustomerPanel, true, Global.D9P, 100, 20, 510, 5 );
            
            CustomerPanel.setBackground( Global.colorSelected );
            CustomerPanel.setBorder( null );
            jTAInfo.setFont( tableFont );
            jTAContact.setFont( tableFont );
            jSPInfo.getViewport().add( jTAInfo );
            jSPContact.getViewport().add( jTAContact );

            // This action listeners only exist for selection mode.
            
            jBSelectAll.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    selectAll(true);
                }				
            });

            jBDeselectAll.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    selectAll(false);
                }				
            });
        }
        
        P3Util.setTabbedPaneComponentBorders( InfoTabs, null);
        
        // set up all the action and key listeners.

        jTSuppliers.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // A header click sorts by that column's field. The x position gives the view
                // column, which is converted to the model column and mapped through fields. A
                // click beyond the last column gives -1, which the conversion passes through and
                // the check rejects.
                if ( e.getClickCount() > 0 ){
                    int viewColumn = jTSuppliers.getColumnModel().getColumnIndexAtX(e.getX());
                    viewColumn = jTSuppliers.convertColumnIndexToModel(viewColumn);
                    if ( viewColumn == -1 )
                        return;
                    dts.setSortation( supplierListTableModel.fields[viewColumn] );
                    supplierListTableModel.reFilterAndSort();
                }
            }
        });

		// These two Help entries reopen the same tips, 2 and 14, that showStartUpTip picks between
		// by mode, with an extra true argument.
		jmiSST .addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent e) {
				Start_Up_Tips_Dialog.showStartUpTip(jmb, 2, true );
		    }				
		});
		
		jmiSSST .addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent e) {
				Start_Up_Tips_Dialog.showStartUpTip(jmb, 14, true );
		    }				
		});

		jmiEMS .addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent e) {
		    	Send_Email_Now_Dialog.sendSupportEmail(jBClose);
		    }				
		});
		
        // Cancel hides and disposes without calling closeWindow, so no bids are added to or
        // removed from the job or rate card.
        jBCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setVisible(false);
                dispose();
            }				
        });

        jTSuppliers.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                supplier_TableMouseClicked(e);
            }
        });
        
        jCBCatFilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // A null selection, as when the list has just been emptied, is skipped. Otherwise
                // the list is refiltered and the detail text is reset, since the selected row may
                // now hold a different supplier.
                if (jCBCatFilter.getSelectedItem() == null )
                    return;
                supplierListTableModel.reFilterAndSort();
                jTASupContact.setText(infoprompt);
                jTASupBizInfo.setText("");
            }				
        });

        jCBCatFilter2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (jCBCatFilter2.getSelectedItem() == null )
                    return;
                supplierListTableModel.reFilterAndSort();
                jTASupContact.setText(infoprompt);
                jTASupBizInfo.setText("");
            }				
        });

        jBClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	clearFilters();
            }
        });

        // Flips between listing only active suppliers and listing all, with the button text
        // showing the current state. setFilters reads activeOnly on every refilter.
        jBActiveOnly.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                activeOnly = !activeOnly;
                if (activeOnly)
                	jBActiveOnly.setText("Active Only");
                else
                	jBActiveOnly.setText("Showing All");
                supplierListTableModel.reFilterAndSort();
            }
        });

        super.addWindowListener( new WindowAdapter() {
            // Refilters once the window opens so the list reflects everything set up in the
            // constructor, then shows the start-up tip for the mode.
            public void windowOpened(WindowEvent e ) {
                supplierListTableModel.reFilterAndSort();
                showStartUpTip();
            }
            // Both modes close through closeWindow. With DO_NOTHING_ON_CLOSE in selection mode,
            // the window stays open when reconciliation fails or a prompt is cancelled.
            public void windowClosing(WindowEvent e ) {
            	closeWindow();
            }
        });
        
        super.addComponentListener(new ComponentListener() { 
            public void componentHidden(ComponentEvent i_e) {}
            public void componentShown(ComponentEvent i_e) {}
            public void componentMoved(ComponentEvent i_e) {}

            // When resized keep the contents the reasonable sizes.
            
           public void componentResized(ComponentEvent i_e) {
                // Any resize reclamps the window and relays the search panel, table and tabs.
                resizeComponents();
           }				
        });
        
        jBToggleSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jToggleSearchClicked();
            }				
        });

        // Action events from the advanced filter control trigger a refilter.
        jCFfieldfilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                supplierListTableModel.reFilterAndSort();
            }				
        });

        jTFCoFilter.addKeyListener(new java.awt.event.KeyListener() {
            public void keyTyped(java.awt.event.KeyEvent e) { }
            public void keyPressed(java.awt.event.KeyEvent e) { }
            // Refilters on every key release in the search field, so the list narrows as the user
            // types. The supplier and customer detail areas are reset at the same time.
            public void keyReleased(java.awt.event.KeyEvent e) {
                if (jTFCoFilter.getText() == null )
                    return;
                supplierListTableModel.reFilterAndSort();
                jTASupContact.setText(infoprompt);
                jTASupBizInfo.setText("");
                jTAContact.setText("");
                jTAInfo.setText("");
            }				
        });
        
        // Key releases in the first category list's editor also trigger a refilter and reset the
        // detail areas.
        jCBCatFilter.getEditor().getEditorComponent().addKeyListener(new java.awt.event.KeyListener() {
            public void keyTyped(java.awt.event.KeyEvent e) { }
            public void keyPressed(java.awt.event.KeyEvent e) { }
            public void keyReleased(java.awt.event.KeyEvent e) {
                if (jCBCatFilter.getEditor().getItem() == null )
                    return;
                supplierListTableModel.reFilterAndSort();
                jTASupContact.setText(infoprompt);
                jTASupBizInfo.setText("");
                jTAContact.setText("");
                jTAInfo.setText("");            }				
        });

        jmiPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_Print_Activated();
            }				
        });

        jmiExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Export asks for .txt or .xls. Closing the chooser returns -1 and cancels;
                // otherwise the chosen extension is appended to the base name, e.g. index 1 gives
                // SuppliersExport.xls.
                Object[] opts = {".txt", ".xls"};
                int sel = JOptionPane.showOptionDialog(getContentPane(),
                        "The file can be written to these file extensions:\n\n" +
                            "      .txt extension for text editors\nor\n" +
                            "      .xls extension for spreadsheets.\n\n" +
                            "Which extension would you like?", "Extension Selector",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, opts, opts[0]);
                if ( sel < 0 )
                    return;
                dts.exportTableFile(getContentPane(), "SuppliersExport" + opts[sel], true );
            }				
        });

        jmiGetTemp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                Object[] opts = {".txt", ".xls"};
                int sel = JOptionPane.showOptionDialog(getContentPane(),
                        "The file can be written to these file extensions:\n\n" +
                            "      .txt extension for text editors\nor\n" +
                            "      .xls extension for spreadsheets.\n\n" +
                            "Which extension would you like?", "Extension Selector",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, opts, opts[0]);
                if ( sel < 0 )
                    return;
                // Same extension choice as export, but writes P3SupplierImportTemplate with the
                // last argument false instead of true.
                dts.exportTableFile(getContentPane(), "P3SupplierImportTemplate" + opts[sel], false );
            }				
        });

        jmiImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // After an import the detail areas are reset, because the refilter inside doimport
                // can change which supplier sits at the selected row.
                jButton_ImportMouseClicked();
                jTASupContact.setText(infoprompt);
                jTASupBizInfo.setText("");
                jTAContact.setText("");
                jTAInfo.setText("");
            }				
        });

        // The Close List entry, Close and Save & Close all go through closeWindow, which
        // reconciles bidders first in selection mode.
        jmiClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	closeWindow();
            }				
        });

        jBClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	closeWindow();
            }				
        });
        
        jmiAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	addNewSupplier();
            }				
        });
        
        jBP3SNSummary.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	viewP3SNProfile();
            }				
        });
        
        jBP3SNInvite.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	inviteSupplierToP3SN();
            }				
        });
         
        jBP3SN.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	openP3SN();
            }				
        });
        
        jBAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	addNewSupplier();
            }				
        });
        
        jmiEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	edit_Current_Supplier();
            }				
        });
        
        jmiCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	CopyRecordClicked();
            }
        });
        
        jBEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	edit_Current_Supplier();
            }				
        });
        
        jmiDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	jButton_DeleteMouseClicked();
            }				
        });
        
        jmiEditCat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	actionEditCategory();
            }				
        });
         
        jmiDelCat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	actionDeleteCategory();
            }				
        });
        
        jmiSLH.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                 try { BrowserLauncher.openURL(Global.helpURL+"supplier.html"); } catch (Exception exception) {;}
            }				
        });

        jmiASH.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                 try { BrowserLauncher.openURL(Global.helpURL+"suppliersel.html"); } catch (Exception exception) {;}
            }				
        });
        
        jBWebsite.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    String launch = website;
                    if ( ! website.startsWith("http") )
                        launch = "http://" + website;
                    BrowserLauncher.openURL(launch);
                }
                catch (Exception ex) {;}
            }				
        });
        

        jBEquipment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    String launch = equipment;
                    if ( ! equipment.startsWith("http") )
                         launch = "http://" + equipment;
                    BrowserLauncher.openURL( launch );
                }
                catch (Exception ex) {;}
            }				
        });
                
        jBEMail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	sendEmail();
            }				
        });
        
        jBCopySupContact.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	// Each copy button saves the caret position, selects the whole text area, copies
            	// it to the system clipboard and restores the caret so the view does not jump,
            	// then confirms with a message.
            	int pos = jTASupContact.getCaretPosition();
                jTASupContact.selectAll();
                jTASupContact.copy();
                jTASupContact.setCaretPosition(pos);
                
                // Tell the user
                JOptionPane.showMessageDialog(jBCopySupContact,
                		"The Supplier Contact information has been \n" +
                        "copied to your computer's Clipboard.\n\n",
                        "Copy Confirmation",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        
        jBCopySupBizInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	int pos = jTASupBizInfo.getCaretPosition();
                jTASupBizInfo.selectAll();
                jTASupBizInfo.copy();
                jTASupBizInfo.setCaretPosition(pos);
                
                // Tell the user
                JOptionPane.showMessageDialog(jBCopySupBizInfo,
                		"The Supplier Business information has been \n" +
                        "copied to your computer's Clipboard.\n\n",
                        "Copy Confirmation",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        
        jBCopyCustContact.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	int pos = jTAContact.getCaretPosition();
                jTAContact.selectAll();
                jTAContact.copy();
                jTAContact.setCaretPosition(pos);
                
                // Tell the user
                JOptionPane.showMessageDialog(jBCopyCustContact,
                		"The Customer Contact information has been \n" +
                        "copied to your computer's Clipboard.\n\n",
                        "Copy Confirmation",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        
        jBCopyCustBizInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	int pos = jTAInfo.getCaretPosition();
                jTAInfo.selectAll();
                jTAInfo.copy();
                jTAInfo.setCaretPosition(pos);
                
                // Tell the user
                JOptionPane.showMessageDialog(jBCopyCustBizInfo,
                		"The Customer Business information has been \n" +
                        "copied to your computer's Clipboard.\n\n",
                        "Copy Confirmation",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        
        // Set up the Table line selections updating the right information panel
        // on selection.
        
        ListSelectionModel rowSM = jTSuppliers.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;
                // The details tab follows the selection. Events still adjusting are skipped, and
                // an empty selection passes null, which hides the action buttons and shows 'No
                // Supplier Selected'.
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                Data_Row_Supplier sup = null;
                if ( ! lsm.isSelectionEmpty()) {
                	int selectedRow = jTSuppliers.getSelectedRow();
                	if ( selectedRow >= 0 )
                        sup = dts.getSupRecFromResults( selectedRow );
                } 
                refreshSupplierInfo( sup );
            }
        });
        
        // Fills both category lists before the first refilter, so each starts on Show All
        // Categories.
        rebuildCategoryList();
        
        dts.clearSortation();
        // Sort keys are set after clearSortation: the name field alone in maintenance mode; in
        // selection mode name, then status, then the Selected field.
        if ( SelectionMode ) {
        	dts.setSortation(35); // Name
        	dts.setSortation(33); // Status
        	dts.setSortation(34); // Selected
        	dts.setSortation(34); // Selected
        }
        else
        	dts.setSortation(35); // Name

        // The content pane uses absolute layout, and the dialog starts at its parent's size; the
        // resize listener then clamps it to between 800x600 and 1300x900.
        getContentPane().setLayout( null );
        setTitle("Suppliers List");
        setSize(getParent().getSize());
        setResizable(true);
    }
    
    // show the start up tip appropriate to the window.
    
    private void showStartUpTip() {
    	// Tip 14 goes with selection mode and tip 2 with maintenance mode, matching the two
    	// start-up tip entries in the Help menu.
    	if ( isSelectionMode )
    	    Start_Up_Tips_Dialog.showStartUpTip( jmb, 14 );
    	else
    		Start_Up_Tips_Dialog.showStartUpTip( jmb, 2 );
    }
  
    ////////////////////////////////////////////////////////////////
    // Send Email Window Functionality and related routines.
    ////////////////////////////////////////////////////////////////
    public void sendEmail() {
        // Works on the first selected row; with no selection nothing happens.
        int row = jTSuppliers.getSelectedRow();
        if ( row == -1) return;
        
        // Figure out the key pieces of information
 
        Data_Row_Supplier  sup = (Data_Row_Supplier)dts.getSupRecFromResults( row );
        if ( sup == null ) return;

        // Values 11 and 12 of the supplier are joined as the recipient text, separated by a comma
        // and a line break. The subject starts empty.
        String recipients = sup.getVal(11) + ", \n" + sup.getVal(12);
        String subject = "";
        // The send dialog is shown and then disposed once setVisible returns.
        Send_Email_Now_Dialog send = new Send_Email_Now_Dialog( this, sup, 0, subject, null, "", "Send Message to Supplier", recipients );
        send.setVisible(true);
        send.dispose();
    }    
    
    ///////////////////////////////////////////////////
    //   Select and Deselect right column action.
    ///////////////////////////////////////////////////
    
    void selectAll(boolean select) {
        // Sets the Selected field on each row of the current results only, so suppliers hidden by
        // the filters keep their state. The whole table is then redrawn without a refilter.
        int rowcount = dts.resultTable.size();
        for ( int row=0; row < rowcount; row++ ) {
            if ( select )
            	dts.setValueAt(Boolean.TRUE, row, 34);
            else
            	dts.setValueAt(Boolean.FALSE, row, 34);
        }
        supplierListTableModel.fireTableDataChanged();
    }

    void selectByCategory(String cat) {
        // Selects each listed row whose field 17 contains cat as a substring and clears Selected
        // on every other listed row; rows outside the results are left alone.
        int rowcount = dts.resultTable.size();
        for ( int row=0; row < rowcount; row++ ) {
            if ( ( (String)dts.getValueAt(row, 17) ).contains(cat))
            	dts.setValueAt( Boolean.TRUE, row, 34 );
            else
            	dts.setValueAt( Boolean.FALSE, row, 34 );
        }
        supplierListTableModel.fireTableDataChanged();
    }
    
    
    //////////////////////////////////////////////////////
    // loadBidders()
    //     Load up the suppler selections from existing bidders.
    //////////////////////////////////////////////////////
    
    private void loadBidders(){
        // Clears every selection in dts first, so only current bidders end up marked.
        dts.clearSelections();
        Iterator it = null;
        if ( job != null )
            it = job.bidder_List.iterator();
        // When both are set the rate card's bidders are used. With neither there is nothing to
        // mark, and the method returns before the rule pass and refilter.
        if ( rateCard != null )
        	it = rateCard.bidder_List.iterator();
        if ( it == null )
        	return;

        while ( it.hasNext() ){
            Data_RFQ_Bid nextbsr = (Data_RFQ_Bid)it.next();
            // Each bid's supplier record gets its Selected field (34) set to "1"; bids without a
            // supplier record are skipped.
            Data_Row_Supplier bidsupplier = (Data_Row_Supplier)nextbsr.getSupplierRecord();
            if ( bidsupplier != null )
                bidsupplier.setVal(34, "1" );
        }
        
        // Apply the customer-supplier business rules selections.

        BizRulesFilterLoad();
        // Refilters so the table shows the new selections and any category chosen by the rules.
        supplierListTableModel.reFilterAndSort();
    }
    
    //////////////////////////////////////////////////////
    // bizRulesFilterLoad()
    //     Implements the filter load and selection for CSB business rules.
    //////////////////////////////////////////////////////
    
    public void BizRulesFilterLoad() {
    	
    	// Customer-supplier rules apply only to job selection with the user's CSB rules switched
    	// on; rate card and maintenance dialogs return here.
    	if ( job == null )
    	    return;
    	if ( ! user.isOnCSBRules() )
    	    return;
    	
    	if ( user.isOnCSBRCatFilter() ) {
    		// Reprint extraction and filter
            ParseXML orderdata = job.job_Record.getParseXMLValue("ORDDATA");
        	// With the category rule on, the first Reprint sub-node of the job's ORDDATA value
        	// becomes preloadcat and, when non-empty, is chosen in the first category list, so the
        	// results narrow to that category.
        	preloadcat = orderdata.getValueOfFirstSubNode("Reprint");
            if ( ! preloadcat.isEmpty() )
                jCBCatFilter.setSelectedItem(preloadcat); 
    	}
    	
    	supplierListTableModel.reFilterAndSort();
    	
    	if ( customer != null ) {
        	// When the customer's value 27 is "1" and a category was preloaded, each supplier in
        	// the category-filtered results is marked selected.
        	if ( ! preloadcat.isEmpty() && customer.getVal(27).equals("1") )
        	{
                int rowcount = dts.resultTable.size();
                for ( int row=0; row < rowcount; row++ )
                	dts.setValueAt(Boolean.TRUE, row, 34);
        	}
        	
            // Then dts.addAndSelectRequiredSuppliers runs and the table is redrawn without another
            // refilter.
            dts.addAndSelectRequiredSuppliers();
            supplierListTableModel.fireTableDataChanged();
    	}
    }
 
    
    
    //////////////////////////////////////////////////////
    // resizeComponents()
    //     Routine assures requires components are always reasonably sized.
    //////////////////////////////////////////////////////

    private void resizeComponents(){
        // Clamps the window to 800 to 1300 pixels wide and 600 to 900 high before laying out; e.g.
        // 1400x500 becomes 1300x600. The clamped size is applied before the content pane size is
        // read.
        Dimension d = getSize();
        
        if ( d.width < 800 )
            d.width = 800;
        if ( d.height < 600 )
            d.height = 600;
        if ( d.width > 1300 )
            d.width = 1300;
        if ( d.height > 900 )
            d.height = 900;
        
        super.setSize( d );
        Dimension cpD = getContentPane().getSize();
        
        // Size everything as needed.
        
        int spH = 55;
        // The table's top is 55 pixels down with only the basic search row and 80 with the
        // advanced row; its height is the content height less 215 and that offset, e.g. height 560
        // with the advanced row gives 560-215-80 = 265.
        if ( searchExpanded )
            spH = 80;
        SearchPanel.setSize(cpD.width - 10, cpD.height - 10);
        jSPSuppliers.setSize(cpD.width-20, cpD.height-215-spH );
        InfoTabs.setSize(cpD.width-20, 195);
        
        jSPSuppliers.setLocation(5, spH);
        // The info tabs keep a fixed height of 195 and sit 15 pixels above the content bottom,
        // e.g. 560-195-15 = 350.
        InfoTabs.setLocation(5, cpD.height-195-15);
    }
    
    //////////////////////////////////////////////////////
    // jToggleSearch()
    //     Toggles the advantage search panel and searched view.
    //     Nearly every component gets rearranged as a result of the widening
    //     and shrinking the view.
    //////////////////////////////////////////////////////

    void jToggleSearchClicked(){
        int delta = 25;
        
        // Flips the advanced row: the second category list, the field filter label and the filter
        // control show or hide together, and resizeComponents moves the table down or up by 25
        // pixels (80 versus 55) to match.
        searchExpanded = !searchExpanded;
        if ( searchExpanded ) {
            jBToggleSearch.setText("-");            
        } else {
            jBToggleSearch.setText("+");
        }
        jCBCatFilter2.setVisible( searchExpanded );
        jLfieldfilter.setVisible( searchExpanded );
        jCFfieldfilter.setVisible( searchExpanded );

        resizeComponents();
    }
    
    ////////////////////////////////////////////////////////////////
    // Print Window Functionality and related routines.
    ////////////////////////////////////////////////////////////////
    
    // Print button activated
    
    void jButton_Print_Activated() {
        
        // Opens the supplier print report with this dialog as owner.
        new Print_ClientSupplier_Report( this, 1, null  ); 
    }
    
    //////////////////////////////////////////////////
    // Routine handles when copy button clicked
    //     Opens up the supplier record dialog.
    //////////////////////////////////////////////////
    
    public void CopyRecordClicked() {
    	// Get it all ready before we open up the window
    	
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
        	// Copying needs a selected row and room under the supplier limit, where a limit of 0
        	// means no limit. These early exits restore the default cursor before returning.
        	int selectedRow = jTSuppliers.getSelectedRow();
        	if ( selectedRow == -1 ) {
        		JOptionPane.showMessageDialog(this, "You need to select a supplier before you can copy it.",	"No Supplier selected", JOptionPane.ERROR_MESSAGE);
        		setCursor(Cursor.getDefaultCursor());
        		return;
        	}
        	
        	if ( user.maxsuppliers != 0 && dts.table.size() >= user.maxsuppliers ){
        		JOptionPane.showMessageDialog(this, "Sorry. You can not have more than "+user.maxsuppliers+" suppliers.", "Supplier Add Error", JOptionPane.ERROR_MESSAGE);
        		setCursor(Cursor.getDefaultCursor());
        		return;
        	}

            Data_Row_Supplier sup = (Data_Row_Supplier)dts.getSupRecFromResults( selectedRow );
            // The copy is created from the selected supplier's trimmed row text, then ' (COPY)' is
            // appended to its value 2 so it can be told apart in the list.
            Data_Row_Supplier newSup = (Data_Row_Supplier)dts.createNewRecord( sup.getMyTDTRow().trim() );
            if ( newSup == null ){
            	JOptionPane.showMessageDialog(this, "The record copying process failed.\nTry again or contact P3Software Support.", "Copy Record Failed", JOptionPane.ERROR_MESSAGE);
                return;
            }
            newSup.setValue( 2, newSup.getValue( 2 ) + " (COPY)" );
            
            // The copy is locked while its record dialog is constructed and unlocked right after.
            newSup.lock();

            Supplier_Record_Dialog dialog = new Supplier_Record_Dialog( this, newSup );
            newSup.unlock();
            dialog.dispose();
            // Categories are rebuilt in case the edit added one, the list is refiltered, and the
            // copy is selected and scrolled into view if it appears in the results.
            rebuildCategoryList();
            supplierListTableModel.reFilterAndSort();
            int selrow = supplierListTableModel.findRowFor(newSup);
            if ( selrow  >= 0 ) {
                jTSuppliers.setRowSelectionInterval(selrow, selrow);
            	adjustScrollingAsNecessary(selrow);
            }
        }
        catch ( Exception f ){
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, f, "Exception Copying Supplier");
        }
        setCursor(Cursor.getDefaultCursor());
    }
    
    ///////////////////////////////////////////////////////////
    // actionEditCategory()
    //     Not very good category Editing. Come back in and clean up 
    //     if time permits.
    ///////////////////////////////////////////////////////////
    
    public void actionEditCategory() {
    	// Offers the entries of the user's list 30 for renaming. Cancelling either the choice or
    	// the new-name prompt returns without any change.
    	ArrayList catsAL = Data_Network.getListValuesAL(30);
    	Object[] opts = catsAL.toArray();
        Object result = JOptionPane.showInputDialog(this, "Please select a category to edit.", "Category Selector", JOptionPane.WARNING_MESSAGE,
                                           null, opts, opts[0]);
        if ( result == null ) return;
        String oldName = result.toString();
        String newName = JOptionPane.showInputDialog(this, "Please edit category as desired.", result.toString());
        if ( newName == null ) return;
        
        // update the category.
        dts.updateCategory(this, oldName, newName);
        // After dts.updateCategory gets the old and new names, the entry is renamed in the user's
        // list 30 and both category lists are rebuilt.
        user.networkdata.setItemLabel(30, oldName, newName);
        rebuildCategoryList();
    }
    
    
    ///////////////////////////////////////////////////////////////
    // actionDeleteCategory()
    //      Not very good category Editing. Come back in and clean up 
    //      if time permits here and in the edit case.
    ///////////////////////////////////////////////////////////////
    
    public void actionDeleteCategory() {
    	ArrayList catsAL = Data_Network.getListValuesAL(30);
    	Object[] opts = catsAL.toArray();
        Object result = JOptionPane.showInputDialog(this, "Please select a category to Delete.", "Category Selector", JOptionPane.WARNING_MESSAGE,
                                           null, opts, opts[0]);
         
        // We need to go through all of the suppliers and blank out occurrences of the category
        if ( result == null )
        	return;   	
        // Deleting is a rename to an empty name in dts, followed by removing the entry from the
        // user's list 30 and rebuilding the category lists.
        String oldName = result.toString();

        // update the category.
        dts.updateCategory(this, oldName, "");
        user.networkdata.removeItemFromList(30, oldName);
        rebuildCategoryList();
    }
    
    //////////////////////////////////////////////////////
    // closeWindow()
    //     Possibly disconnecting all bidders as it closes the window..
    //////////////////////////////////////////////////////

    public void closeWindow() {
    	// We need to verify that on save all selected suppliers are also bidders.
        
        if ( job != null || rateCard != null ) {
        	// Reset then remember to select all selected.
        	dts.clearFilters();
        	// In selection mode the shared table is first reset to a single filter on field 34
        	// against "1" and its results reloaded before reconciling.
        	dts.setStringFilter(dts.getColumnInfo(34), 0, "1");
        	dts.getResults();
        	supplierListTableModel.fireTableDataChanged();
        	
        	boolean success = reconcileSupplierToBidderList();
        	// When reconciliation fails or a prompt is declined, the normal filters are put back
        	// and the dialog stays open.
        	if ( ! success ) {
        		supplierListTableModel.reFilterAndSort();
        		return;
        	}
        }
        // Maintenance mode, or a successful reconcile, hides and disposes the dialog.
        setVisible(false);
        dispose();
    }
    
    //////////////////////////////////////////////////////
    // jButton_ImportMouseClicked() 
    //     Routine to import data to the list of suppliers.
    //////////////////////////////////////////////////////

    public void jButton_ImportMouseClicked() {
        doimport( false );
    }
    
    public void doimport( boolean supordb ) {
    	
        // Refuses to start an import once the supplier count has reached a non-zero limit; this
        // check runs once, before the import dialog opens.
        if ( dts.table.size() >= user.maxsuppliers && user.maxsuppliers != 0 ){
        	JOptionPane.showMessageDialog(this, "Sorry. You can not have more than "+user.maxsuppliers+" suppliers.", "Supplier Add Error", JOptionPane.ERROR_MESSAGE);
        	return;
        }
        
        dts.runBackgroundTableUpdate();
    
       	try {
       		Import_Dialog dialog = new Import_Dialog( this, false,true );
       		// doimport is cleared before the dialog is shown, so a dialog closed without
       		// confirming leaves it false and nothing is imported.
       		dialog.doimport = false;
       		dialog.setModal( true );
       		dialog.setVisible( true );
                        
       		if ( dialog.doimport ) {
       			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	        // The selected items and the account-code checkbox state are handed to
    	        // dts.importRecords under a wait cursor.
    	        dts.importRecords( this, dialog.selectedItems, dialog.jCBAcctCodeUpdate.isSelected() );	        
     		    setCursor(Cursor.getDefaultCursor());
       		}
       		// Categories are rebuilt and the list refiltered whether or not anything was imported.
       		rebuildCategoryList();
   	        supplierListTableModel.reFilterAndSort();
    	}
    	catch ( Exception f ){
    		Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, f, "Exception Importing Suppliers");
    	}
    }
    
    private String getP3SupplierNetworkLink(Data_User_Settings user, String endpoint)
    {
    	String link = Data_User_Settings.getEnterpriseString("portal_url");
    	// Builds a network address from the portal_url enterprise setting: text after the last
    	// slash is cut off, then everything up to and including the first dot, and the rest gets
    	// the endpoint appended and the https scheme in front. A value with no dot, or whose last
    	// slash comes before its first dot, gives an empty string.
    	if ( link.indexOf('.') < 0 || link.lastIndexOf('/') < link.indexOf('.') )
    		return "";	// no portal set: openP3Browser tells the user
    	link = link.substring(0, link.lastIndexOf('/'));
    	link = link.substring(link.indexOf(".") + 1);
    	link += endpoint;
    	link = "https://" + link;
    	return link;
    }
    
    private void openP3SN()
    {
    	// Only Supplier Admins can edit supplier related stuff.
    	if(!user.canEditSuppliers()) {
    		JOptionPane.showMessageDialog(jTSuppliers, "Sorry, only Supplier Administrators can \naccess the P3Supplier Network.", "Supplier Administrators Only", JOptionPane.INFORMATION_MESSAGE);
       		return;
        }
    	
    	// The start time is taken in whole seconds before the browser is opened.
    	long startTime = java.util.Calendar.getInstance().getTimeInMillis() / 1000;
    	
    	// Selected rows are remembered so the first can be reselected after the refresh.
    	int[] selections = jTSuppliers.getSelectedRows();
    	
        Global.openP3Browser(Global.mainFrameHome, this.getP3SupplierNetworkLink(user, "/supplier/profile/list?newSups=newSups&sortCol=lu&sortDir=d"), true, "P3Browser", Global.mainFrameHome.getSize());
        
        // Afterwards the supplier table is refreshed from the server.
        dts.updateTableFromServer(true, false, true);
        
        if(job != null)
        {
	        for(String key: dts.table.keySet())
	        {
	        	Data_Row_Supplier next = (Data_Row_Supplier)dts.table.get(key);
	        	long time = P3Util.stringToLong(next.getVal(1));
	        	// For a job, each supplier whose value 1, read as a number, is later than the
	        	// start time has its value 0 id added to dts.selectionMap unless already there, so
	        	// it comes out preselected.
	        	if(startTime < time)
	        	{
	        		// preselect any P3SN suppliers that are newly synchronized.
	        		String p3id = next.getVal(0);
	        		if(!dts.selectionMap.containsKey(p3id))
	        			dts.selectionMap.put(p3id, p3id);
	        	}
	        }
        }
        supplierListTableModel.reFilterAndSort();
        
        // The old row index is reselected after the refilter, so it can now point at a different
        // supplier.
        if(selections.length > 0)
            jTSuppliers.setRowSelectionInterval(selections[0], selections[0]);
    }
    
    private void viewP3SNProfile()
    {
    	// With a row selected, opens that supplier's profile page using its value 11, then
    	// refreshes from the server and refilters whether or not a row was selected.
    	int selectedRow = jTSuppliers.getSelectedRow();
    	if(selectedRow >= 0)
    	{
    		Data_Row_Supplier sup = dts.getSupRecFromResults(selectedRow);
    		
    		 Global.openP3Browser(Global.mainFrameHome, this.getP3SupplierNetworkLink(user, "/supplier/profile/p3view/" + sup.getVal(11)), true, "P3Browser", Global.mainFrameHome.getSize());	
    	}

        dts.updateTableFromServer(true, false, true);
      
        supplierListTableModel.reFilterAndSort();

    	jTSuppliers.setRowSelectionInterval(selectedRow, selectedRow);
    }
    
    private void inviteSupplierToP3SN()
    {
    	int selectedRow = jTSuppliers.getSelectedRow();
    	if(selectedRow >= 0)
    	{
    		Data_Row_Supplier sup = dts.getSupRecFromResults(selectedRow);
    		
    		 // Opens the invite page built from the selected supplier's value 11, then refreshes
    		 // and refilters as the profile view does.
    		 Global.openP3Browser(Global.mainFrameHome, this.getP3SupplierNetworkLink(user, "/supplier/profile/p3invite/" + sup.getVal(11)), true, "P3Browser", Global.mainFrameHome.getSize());	
    	}
    	
        dts.updateTableFromServer(true, false, true);
      
        supplierListTableModel.reFilterAndSort();
    	
    	jTSuppliers.setRowSelectionInterval(selectedRow, selectedRow);
    }
    
    //////////////////////////////////////////////////////
    // addNewSupplier()
    //     Routine called to add a new supplier to the list in the database.
    //////////////////////////////////////////////////////

    private void addNewSupplier(){
        // Same non-zero supplier limit check as copy and import.
        if ( dts.table.size() >= user.maxsuppliers && user.maxsuppliers != 0 ){
            JOptionPane.showMessageDialog(this, "Sorry. You can not have more than "+user.maxsuppliers+" suppliers.", "Supplier Add Error", JOptionPane.ERROR_MESSAGE);
        	return;
        }
		try {
			// A blank record is created from an empty row string and locked while the record
			// dialog is constructed around it.
			Data_Row_Supplier newSup = (Data_Row_Supplier)dts.createNewRecord( "" );
			newSup.lock();
	     
	        Supplier_Record_Dialog dialog = new Supplier_Record_Dialog( this, newSup  );         
	        newSup.unlock();
	        // Only a saved dialog leads to dts.addRecord; otherwise the new record is dropped.
	        boolean saveit = dialog.saved;
	        dialog.dispose();

	        if ( ! saveit )
	        	return;
	        
	        // Add the supplier record to the table and save it.
	          
	        dts.addRecord(newSup);
	        // After adding, categories are rebuilt and the list refiltered. The new supplier is
	        // selected, scrolled into view and shown in the details tab only if the current
	        // filters include it.
	        rebuildCategoryList();
	        supplierListTableModel.reFilterAndSort();
            int selrow = supplierListTableModel.findRowFor(newSup);
            if ( selrow  >= 0 ) {
                jTSuppliers.setRowSelectionInterval(selrow, selrow);
            	adjustScrollingAsNecessary(selrow);
            	refreshSupplierInfo( newSup );
            }
		}
		catch ( Exception f ) {
		    Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, f, "Exception Adding Supplier");
		}
	
		setCursor(Cursor.getDefaultCursor());
    }
    
    //////////////////////////////////////////////////////
    // supplier_TableMouseClicked(e)
    //     Intercept mouse events. The ol double click to bring up info window. 
    //     Selection mode clicking toggles row selection.
    //////////////////////////////////////////////////////

    public void supplier_TableMouseClicked( MouseEvent e ){
        // The clicked column is found from the click position and mapped to the model column; -1,
        // a click past the last column, is ignored. The row used is the table's selected row.
        int col = jTSuppliers.convertColumnIndexToModel(jTSuppliers.getColumnModel().getColumnIndexAtX(e.getX()));
        if ( col == -1 )
            return;
        int row = jTSuppliers.getSelectedRow();
        // A click in the Selected column toggles it. An inactive supplier can be unselected but
        // not newly selected, which shows a warning instead.
        if ( supplierListTableModel.fields[col] == 34 ) {
            Boolean cu = (Boolean)supplierListTableModel.getValueAt( row, col );
            
            if ( ! ((Data_Row_Supplier) dts.resultArray[row]).isActive() && ! cu ) {
                JOptionPane.showMessageDialog(rootPane, "Inactive Suppliers may not be selected for RFQs.", "Supplier Inactive",
                                                        JOptionPane.WARNING_MESSAGE );
                return;
            }
            supplierListTableModel.setValueAt(!cu, row, col );
            supplierListTableModel.fireTableCellUpdated(row, col);
        }
        else if (e.getClickCount() > 1 && user.canEditSuppliers()){
            // Elsewhere in the row, a double click opens the editor for users who can edit
            // suppliers, and the table is redrawn afterwards.
            edit_Current_Supplier();
            supplierListTableModel.fireTableDataChanged();
        }
    }

    /////////////////////////////////////////////////////////////////
    // edit_Current_Supplier()
    //     Handles opening up the supplier editing dialog.
    //     Checks for changes and triggure database updates as necessary.
    /////////////////////////////////////////////////////////////////

    public void edit_Current_Supplier(){
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Editing needs a selected row. The supplier is locked only while its record dialog is
            // constructed.
            int row = jTSuppliers.getSelectedRow();
            if ( row == -1 ) {
                JOptionPane.showMessageDialog(this, "You need to select a supplier before you edit it.", "No Supplier selected", JOptionPane.ERROR_MESSAGE);
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            
            Data_Row_Supplier supplier = (Data_Row_Supplier)dts.getSupRecFromResults( row );
            if ( supplier == null )
            	return;
            supplier.lock();
            Supplier_Record_Dialog dialog = new Supplier_Record_Dialog( this, supplier  );
            supplier.unlock();
            // When the dialog reports a change, open jobs using this supplier may be updated and
            // the categories rebuilt.
            if ( dialog.recordChanged ) {
                checkForSupplierUpdates(supplier);
                rebuildCategoryList();
            }
            supplierListTableModel.reFilterAndSort();
            dialog.dispose();
            // The list is refiltered before reselecting by id, since the edit can move the
            // supplier to another row or out of the results.
            int selrow = supplierListTableModel.findRowFor(supplier);
            if ( selrow  >= 0 ) {
                jTSuppliers.setRowSelectionInterval(selrow, selrow);
            	adjustScrollingAsNecessary(selrow);
                refreshSupplierInfo( supplier );
            }
        }
        catch ( Exception f ){
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, f, "Supplier Editing Exception");
	    }
        setCursor(Cursor.getDefaultCursor());
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // refreshSupplierInfo(sup)
    //     Updates left hand information and buttons from target supplier.
    ///////////////////////////////////////////////////////////////////////////
    
    public void refreshSupplierInfo( Data_Row_Supplier sup  ) {
        // With no supplier every action button is hidden and both text areas read 'No Supplier
        // Selected'.
        if ( sup == null ) {
        	jBWebsite.setVisible(false);
            jBEquipment.setVisible(false);
            jBP3SNSummary.setVisible(false);
            jBP3SNInvite.setVisible(false);
            jBEMail.setVisible(false);
        	jBEdit.setVisible(false);
            jTASupContact.setText("No Supplier Selected");
            jTASupBizInfo.setText("No Supplier Selected");
        }
        else {
    	    String suptxt = sup.get_Supplier_Record_txt();
        	jTASupContact.setText( suptxt );
        	if ( suptxt.length() > 2 )
        	    jTASupContact.setCaretPosition(1);
        	String biztxt = sup.get_Supplier_Business_info();
        	jTASupBizInfo.setText( biztxt );
        	if ( biztxt.length() > 2 )
        	    jTASupBizInfo.setCaretPosition(1);
            // Edit and the progress label follow the edit permission and email is always offered.
            // The website and equipment buttons show only when values 21 and 26 are non-empty;
            // those values are cached for the button listeners.
            jBEdit.setVisible( user.canEditSuppliers() );
            jLOutput.setVisible(user.canEditSuppliers() );
            jBEMail.setVisible(true);

        	// remember the website information if it exists.
        	
        	website = sup.getVal(21);
            if ( website.equals("") )
                jBWebsite.setVisible(false);
            else
                jBWebsite.setVisible(true);
             
            equipment = sup.getVal(26);
            if ( equipment.equals("") )
                jBEquipment.setVisible(false);
            else
                jBEquipment.setVisible(true);
            
            // At most one of invite and profile is shown: invite for a supplier whose isP3SN is
            // false, profile when it is true, both only for users who can edit suppliers.
            jBP3SNInvite.setVisible(!sup.isP3SN() && user.canEditSuppliers());
            jBP3SNSummary.setVisible(sup.isP3SN() && user.canEditSuppliers());
            
            // Switches back to the supplier tab, so in selection mode a row click leaves the
            // customer tab.
            if(InfoTabs.getSelectedIndex() != 0)
            	InfoTabs.setSelectedIndex(0);
        }
    }
    
    /**
     * Finds bids naming this supplier whose status column equals Global.optsJobAI[1], and, if the
     * user agrees, reloads each of those jobs, copies the edited supplier into its matching bids
     * and saves it, then reports counts and offers the log.
     */
    public void checkForSupplierUpdates( Data_Row_Supplier supplier){
    	// Check if there are any Active Jobs with this supplier selected as a bidder
    	// If so then ask if we should update their Supplier information. If yes loop through
    	// and update.
        
        // Get list of Active Bid Files with this suppIdx. If no files then we're done.
        
        Data_TableBids dtb = Data_TableBids.get_Pointer();
        dtb.clearFilters();
        // Filters the bid table on column 8 against the supplier's value 0 id.
        dtb.setStringFilter(dtb.getColumnInfo(8), 0, supplier.getVal(0));
        
        ArrayList fileNames = new ArrayList();
        Collection recs = dtb.getResults().values();
        
        // The status column index is 18 past the bid table's field count. Rows are read by result
        // index from 0 up to the number of results, and the file name comes from column 2.
        int actPos = 18 + dtb.fieldCount;
        for ( int i=0; i<recs.size(); i++ ) {
            if ( dtb.getValueAt(i, actPos).equals(Global.optsJobAI[1]) )
                fileNames.add( dtb.getValueAt(i,2) );
        }
        
        if ( fileNames.isEmpty() )
            return;
        
        int n = JOptionPane.showConfirmDialog(this,   //parent
                "Would you like to update the " + fileNames.size() + " Active Jobs \n" +
                "that have the supplier you just edited assigned to them?\n",
                "Update Active Jobs",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);  //type of dialog
        // 0 is the Yes answer of the confirm dialog.
        if ( 0 == n ) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            int count = 0, activeCount = 0, errorCount = 0;
            String log = "";
            String supIndex = supplier.getVal(0);
            Iterator jlit = fileNames.iterator();
            while ( jlit.hasNext() ){
                Object next = jlit.next();
                String fn = next.toString();
                String jobNameNum = fn;
                
                try {
                    activeCount++;
                    jLOutput.setText("Checking Job " + activeCount + " of " + fileNames.size());
                    // Progress is painted at once because the loop holds the event thread, which
                    // would otherwise not repaint the label until the loop ends.
                    jLOutput.paintImmediately(0, 0, 350, 25);
                    // Each job is loaded under a lock and unlocked after its bids are checked. An
                    // exception counts as an error, is added to the log, and the loop moves to the
                    // next job.
                    Job_Record_Data nextJob = new Job_Record_Data(fn, this);
                    nextJob.lockAndLoad();
                    jobNameNum = nextJob.toString();
                    
                    boolean noMatch = true;
                    for ( int b=0; b<nextJob.bidder_List.size(); b++ ){
                        Data_RFQ_Bid nextBid = (Data_RFQ_Bid)nextJob.bidder_List.get(b);
                        // Every bid whose BDSUPINX equals the supplier id is updated and the job
                        // file saved right after, so a job with two matching bids is saved and
                        // counted twice.
                        if ( nextBid.getStringValue("BDSUPINX").equals(supIndex) ){
                            nextBid.setSupplier(supplier);
                            nextJob.save_Job_Record_File();
                            noMatch = false;
                            log += "Updated job: " + jobNameNum + " - Bid: " + b + "\n";
                            count++;
                        }
                    }
                    nextJob.unlock();
                    // A job picked by the bid table but holding no matching bid counts as an
                    // error.
                    if ( noMatch ) {
                        log += "No matching bids in job: " + jobNameNum + " - SupInx: " + supIndex + "\n";
                        errorCount++;
                    }
                } catch (Exception e){
                    log += e.toString() + " Error updating job: " + jobNameNum + "\n";
                    errorCount++;
                }
            }
            jLOutput.setText("");
            jLOutput.paintImmediately(0, 0, 350, 25);
            setCursor(Cursor.getDefaultCursor());
            
            n = JOptionPane.showConfirmDialog(this, //parent
                    "Update Results:\n" +
                            activeCount + " Active Jobs found\n" +
                            count + " Updates made.\n" +
                            errorCount + " Errors making updates.\n\n" +
                            "Would you like to view the update log?",
                            "Update Results",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE);
            if ( 0 == n ) {
                Util_Text_Area_LogViewer_Dialog.showLog(this, log, "Supplier Update Log");}
        }
    }
    
    //////////////////////////////////////////////////////
    // jButton_DeleteMouseClicked() 
    //     Deleting a supplier record.
    //////////////////////////////////////////////////////


    public void jButton_DeleteMouseClicked() {
        try {
            int selectedRow = jTSuppliers.getSelectedRow();
            if ( selectedRow == -1 ) {
                JOptionPane.showMessageDialog(this, "You need to select a supplier before you delete it.",
                                                    "No Supplier selected", JOptionPane.ERROR_MESSAGE);
                return;
            }
            Data_Row_Supplier sup = (Data_Row_Supplier)dts.getSupRecFromResults( selectedRow );
            // Value 23 is read as a flag string: with at least two characters and 'N' as the
            // second, deletion is refused.
            String flags = sup.getVal(23);
            if ( flags != null && flags.length() > 1 ) {
            	if ( flags.charAt(1) == 'N' ) {
                JOptionPane.showMessageDialog(this, "Sorry. You cannot delete this suppler.", "Suppler Delete Error", JOptionPane.ERROR_MESSAGE);
                return;
            	}
            }
            if ( JOptionPane.showConfirmDialog(this, "Are you sure you want to delete that supplier?", "Confirm Delete",
                                                       JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
                // Deletes by the supplier's value 0 id, refreshes, refilters, then selects the row
                // above the deleted one, e.g. row 5 becomes 4 while row 0 stays 0. No row is
                // selected when the shorter list no longer reaches that index.
                dts.deleteRecord( sup.getVal(0) );
                dts.runBackgroundTableUpdate();
                supplierListTableModel.reFilterAndSort();
                if ( selectedRow > 0 ) 
                	selectedRow--;
                if ( selectedRow < jTSuppliers.getRowCount() )
	                jTSuppliers.setRowSelectionInterval(selectedRow, selectedRow);
            }
        }
        catch ( Exception f ){
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, f, "Exception Deleting Supplier");
        }
    }
    
    //////////////////////////////////////////////////////
    // reconcileSupplierToBidderList() 
    //    Add or delete bidders as necessary when the list of suppliers
    //    is editied.
    //////////////////////////////////////////////////////

    public boolean reconcileSupplierToBidderList(){
        // selectedSuppliers collects the ids kept selected, addNewBidders the selected ids without
        // a bid yet, removeBidders the bid supplier ids no longer selected, and eList the rule
        // numbers to explain, sorted and without duplicates as TreeMap keys.
        ArrayList selectedSuppliers = new ArrayList();
        ArrayList removeBidders = new ArrayList();
        ArrayList addNewBidders = new ArrayList();
        TreeMap eList = new TreeMap();
        
        // If bidders are removed get permission.
         
        ArrayList bidderSuppliers = null;
        if ( job != null )
            bidderSuppliers = job.getBidderSupplierIDs();
        if ( rateCard != null )
            bidderSuppliers = rateCard.getBidderSupplierIDs();
        // With neither job nor rate card there is nothing to reconcile and false is returned.
        if ( bidderSuppliers == null )
            return false;
        
        try {
            boolean useAllInCat = false;
            // Category and location requirements apply only when the customer's value 27 is "1"
            // and the matching preload value is non-empty.
            if ( customer != null && customer.getVal(27).equals("1") && ! preloadcat.isEmpty() ) {
                useAllInCat = true;
            }
            boolean useAllInLoc = false;
            if ( customer != null && customer.getVal(27).equals("1") && ! preloadloc.isEmpty() ) {
                useAllInLoc = true;
            }

            boolean useBizRules = user.isOnCSBRules();
            
            // Walks every supplier in the table, not just the filtered results, so selections
            // hidden by filters still count.
            Iterator it = dts.table.values().iterator();
            while ( it.hasNext()  ) {
                Object next = it.next();
                if ( next != null ) {
                	Data_Row_Supplier supRec = (Data_Row_Supplier)next;
                    String relInt = supRec.getVal(33);   // Relationship 
                    String selected = supRec.getVal(34);
                    String supID = supRec.getVal(0);

                    // this is the selected case.
                    
                    if ( selected.equals("1") ) {
                        boolean putOnSelectedList = true;
                        if ( useBizRules ) {
                            // Under the rules, a selected supplier whose relationship value is "3"
                            // is treated as excluded: Yes drops it from the selection, No keeps it
                            // and records rule 5 for the explanation dialog.
                            if ( relInt.equals("3") ) {  // Supplier was excluded.
                                int n = JOptionPane.showConfirmDialog(rootPane, "Supplier: " + supRec.toString() + " is an Excluded Supplier for\n"+
                                        "Customer: " + customer.toString() + "\n" +
                                        "Should we remove them from this Job?", 
                                        "Remove Excluded Supplier",
                                        JOptionPane.YES_NO_OPTION);
                                if ( n == 0 ) {
                                    putOnSelectedList = false;
                                } else { 
                                    eList.put( 5, 5 ); // Customer-Supplier Blind Rules #5
                                }
                            }
                        }
                        
                        // Is it already a bidder? If not create the record/populate
                        if ( putOnSelectedList ) {
                        	selectedSuppliers.add(supID);
                        	// Kept suppliers join the selected list, and those with no bid yet are
                        	// queued for adding.
                        	if ( ! bidderSuppliers.contains( supID ) ) {
                        	    addNewBidders.add(supID);
                        	}
                        }
                    }
                    else { // this is the not selected case.

                        if ( useBizRules ) {  
                            // For an unselected supplier, relationship "0" records rule 4. A
                            // supplier whose value 17 contains preloadcat, ignoring case, records
                            // rule 3, unless a location preload is set and its value 8 does not
                            // contain it.
                            if ( relInt.equals("0") ) { 
                                eList.put( 4, 4 ); // Customer-Supplier Blind Rules #4
                            }
                            // Select from this list if in cat and preload is Yes
                            boolean isRequired = false;
                            if ( useAllInCat ) {
                                if ( supRec.getVal(17).toLowerCase().contains( preloadcat.toLowerCase()) ) {
                                    isRequired = true;
                                     if ( useAllInLoc ) {
                                         if ( ! supRec.getVal(8).toLowerCase().contains( preloadloc.toLowerCase()) ) {
                                             isRequired = false;
                                         }
                                    }
                                     
                                }
                            }
                            if ( isRequired ) {
                                eList.put( 3, 3 ); // Customer-Supplier Blind Rules #3
                            }
                        }
                    }
                }
            }
            boolean retval = true;
            // Recorded rules go to ExplainExceptionDialog together with the job; a false answer
            // there aborts the reconcile before any bid changes.
            if ( ! eList.isEmpty() ) { // Explain Exception Dialog
                retval = ExplainExceptionDialog.showExplainException(this, new ArrayList( eList.keySet() ), job );
            }
            if ( retval == false ) 
                return false;
            
            // Removing bidders when they will no longer be required.
            // Add new bidders supplier selected list needs to be distinct with all bidders.
            
            Iterator it2 = null;
            if ( job != null )
                it2 = job.bidder_List.iterator();
            if ( rateCard != null )
                it2 = rateCard.bidder_List.iterator();
            
            while ( it2 != null && it2.hasNext() ){
                Data_RFQ_Bid nextbsr = (Data_RFQ_Bid)it2.next();
                String bidsupplierID = nextbsr.getStringValue( "BDSUPINX" );
                // Each existing bid whose supplier is not in the selected list is queued for
                // removal.
                if ( ! selectedSuppliers.contains( bidsupplierID ) ) {
                    removeBidders.add(bidsupplierID);
                }
            }
            // A confirmation is asked only when removals are pending and also states the
            // additions, e.g. 2 adds and 1 removal show 'Add 2 new suppliers' and 'Remove 1
            // suppliers'. Additions alone go ahead without a prompt.
            if ( ! removeBidders.isEmpty() ){
                StringBuilder constring = new StringBuilder( "Are you Sure you want to:\n");
                if ( ! addNewBidders.isEmpty() )
                    constring.append("Add ").append(addNewBidders.size()).append(" new suppliers\n");
                if ( ! removeBidders.isEmpty() )
                    constring.append("Remove ").append(removeBidders.size()).append(" suppliers\n");
                if ( JOptionPane.showConfirmDialog(this, constring, "Update bidders", JOptionPane.OK_CANCEL_OPTION)
                                            != JOptionPane.OK_OPTION )
                    return false;
            }
            
            // Removals run before additions.
            Iterator rmit = removeBidders.iterator();
            while ( rmit.hasNext() ) {
                String supid = (String)rmit.next();
                removeBidder(supid);
            }
            
            Iterator addit = addNewBidders.iterator();
            while ( addit.hasNext() ) {
                String supid = (String)addit.next();                
                addBidder(supid);
            }
        }
        catch ( Exception f ){
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, f, "Exception Reconciling Selected to Existing Suppliers");
        	return false;
        }
        return true;
    }

    /**
     * Creates one bid for the supplier. For a rate card it gets a unique index against the rate
     * card's bidder table, the rate card's RFQ template as matrix, and is added through
     * addBidderRecord; for a job it uses the job's bidder list and RFQ matrix and is appended
     * directly. A null index shows an error and adds nothing.
     */
    void addBidder( String supplierID ) {
        Data_Row_Supplier sup = dts.getSupplierRecordByID( supplierID );
        try{
        	if (this.isRatecard)
        	{
        		Data_RFQ_Bid newBid = new Data_RFQ_Bid(null, this.rateCard);
                String index = newBid.setNewUniqueIndex(this.rateCard.bidder_Table_Model.bidder_List);
                if (index != null) {
                    newBid.setSupplier(sup);
                    newBid.setMatrix(this.rateCard.getRFQTemplate());
                    this.rateCard.addBidderRecord(newBid);
                } else
                	JOptionPane.showMessageDialog(this, "Could not create a new bid record.", "Bid Creation Error", JOptionPane.ERROR_MESSAGE);
        	}
        	else
        	{
                Data_RFQ_Bid newBid = new Data_RFQ_Bid(null, this.job);
                String index = newBid.setNewUniqueIndex(this.job.bidder_List);
                if (index != null) {
                    newBid.setSupplier(sup);
                    newBid.setMatrix(this.job.dataRFQMatrix);
                    this.job.bidder_List.add(newBid);
                } else
                	JOptionPane.showMessageDialog(this, "Could not create a new bid record.", "Bid Creation Error", JOptionPane.ERROR_MESSAGE);
        	}
        }
        catch ( Exception ex ){
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Adding Suppliers");
        }
    }
    
    public void removeBidder( String supplierID ) {
    	try
    	{
    		TreeMap bidders = null;
    		// Looks the bid up in the job's map of bids by supplier, or the rate card's when one
    		// is set. A supplier without a bid is skipped, and a bid that is not removable stays
    		// and triggers a message.
    		if(this.job != null)
    			bidders = this.job.getBidsbySupplier();
    		
    		if(this.rateCard != null)
    			bidders = this.rateCard.getBidsbySupplier();
    		
    		if(bidders == null)
    			return;
    		
    		if(!bidders.containsKey(supplierID))
    			return;
    				
    		Data_RFQ_Bid bidderrec = (Data_RFQ_Bid)bidders.get(supplierID);
    		
    		if(bidderrec.isRemovable())
    		{
    			if(isRatecard)
    				this.rateCard.removeBidderRecord(bidderrec);
    			else
    				this.job.bidder_List.remove(bidderrec);
    		}
    		else
    			JOptionPane.showMessageDialog(this, "Supplier "+bidderrec.toString()+"\ncannot be removed.", "Cannot Remove Supplier", JOptionPane.ERROR_MESSAGE);
        }
        catch ( Exception f ){
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, f, "Exception Removing Suppliers");
        }
    }
 
    ////////////////////////////////////////////
    // rebuildCategorylist
    // 
    //    rebuilds the category list for this user
    //    Removes redundancy and adds in the list
    //    values. Having multiple users at a time
    //    and importing may have introduced new
    //    categories during the running of the 
    //    application.
    //
    ////////////////////////////////////////////
    
    public void rebuildCategoryList() {
        // remember the Selected items if any.
        String selItem = "";
        // Both current selections are remembered as text before the lists are emptied and
        // refilled.
        if ( jCBCatFilter.getSelectedItem() != null )
            selItem = jCBCatFilter.getSelectedItem().toString();
        String selItem2 = "";
        if ( jCBCatFilter2.getSelectedItem() != null )
            selItem2 = jCBCatFilter2.getSelectedItem().toString();

        if ( jCBCatFilter.getItemCount() != 0 )
            jCBCatFilter.removeAllItems();
        if ( jCBCatFilter2.getItemCount() != 0 )
            jCBCatFilter2.removeAllItems();
        
    	// The new list is the user's list 30 plus any category from the supplier table not already
    	// in it, with 'Show All Categories' placed first.
    	ArrayList catsAL = Data_Network.getListValuesAL(30);
    	TreeMap tmcats = Data_TableSuppliers.get_Pointer().getCategoriesTreeMap();
    	for ( Object next: tmcats.values() ) {
    		if ( ! catsAL.contains( next ) )
    			catsAL.add( next );
    	}
    	catsAL.add(0, "Show All Categories");
    	
        // make sure still the item exists.
        if ( ! catsAL.contains(selItem) )
        	catsAL.add( selItem );
        // A previous selection missing from the new list is appended so it can be selected again;
        // an empty previous selection falls back to Show All Categories.
        if ( ! catsAL.contains(selItem2) )
        	catsAL.add( selItem2 );
        
        if ( selItem == null || selItem.isEmpty() )
            selItem = "Show All Categories";
        if ( selItem2 == null || selItem2.isEmpty() )
            selItem2 = "Show All Categories";

        // Both lists get the same items in the same order.
        for (Object item: catsAL ) {
            jCBCatFilter.addItem(item);
            jCBCatFilter2.addItem(item);
        }
        
        jCBCatFilter.setSelectedItem( selItem );
        jCBCatFilter2.setSelectedItem( selItem2 );
    }
    
    ///////////////////////////////////////////////////
    // adjustScrollingAsNecessary(int)
    //     Ensures the device is acceptable scrolled to generally display the 
    //     indicated row in a table.
    ///////////////////////////////////////////////////
    
    public void adjustScrollingAsNecessary( int selRow ){
        // Estimates the row's top as row height times row index, e.g. 25 x 20 = 500. Above the
        // visible area it scrolls to that top; past the bottom it centres the row, e.g. a visible
        // rect at y 0 with height 280 moves to 500-140 = 360.
        Rectangle rect = jTSuppliers.getVisibleRect();
        int yloc = jTSuppliers.getRowHeight() * selRow;
        if ( yloc < rect.y ) { // if y is lesser then we scroll 
            rect.y = yloc;
        }
        if ( yloc > rect.y + rect.height ) { // if above end of window, move it to center on object row
            rect.y = yloc - rect.height/2;
        }
        jTSuppliers.scrollRectToVisible( rect );
    }
    
    ///////////////////////////////////////////////////////
    // clearFilters()
    //     Clear all the filters and update the display.
    ///////////////////////////////////////////////////////
    
    public void clearFilters(){
        // Resets the search text, both category lists and the advanced filter, then refilters once
        // more so the table reflects all of them together.
        jTFCoFilter.setText("");
        jCBCatFilter.setSelectedItem("Show All Categories");
        jCBCatFilter2.setSelectedItem("Show All Categories");
        jCFfieldfilter.setFieldOpVal(0,0,"");
        supplierListTableModel.reFilterAndSort();
    }

    ///////////////////////////////////////////////////////////////////////////
    // SupplierListTableModel subclass
    //     translation and filter logic between the screen/table view and the 
    //     underlying map based data structures.
    ///////////////////////////////////////////////////////////////////////////
    
    protected class SupplierListTableModel extends AbstractTableModel {

        /**
         * Selection-mode columns; names, field numbers and widths line up by position, and fields
         * maps each model column to a dts field index.
         */
        String[] smcolumnNames = {"RFQ Selections", "P3SN", "Company-Contact-Email", "Location", "Category", "Status"};         
        private int[] smfields = { 34, 20, 35,     36,          17,         33};
        private int[] smcolumnWidths     = { 100,    40,    350,            100,           300,     70};
        
        /**
         * Maintenance-mode columns. The constructor swaps in the selection-mode arrays when
         * needed, before the JTable is created from this model.
         */
        String[] columnNames = {"P3SN", "Company-Contact-Email", "Location", "Category", "Active"};         
        int[] fields = { 20, 35,     36,          17,         25};  
        private int[] columnWidths     = { 40,    350,            100,           300,     60};
        
        /**
         * Fields searched by the company text: field 35, field 36 and field 11.
         */
        Data_Table.ColumnInfo[] searchFeilds = {
        		dts.getColumnInfo(35),
        		dts.getColumnInfo(36),
        		dts.getColumnInfo(11)};

        protected SupplierListTableModel( boolean sm ) {
            if ( sm ) {
                fields = smfields;
                columnNames = smcolumnNames;
                columnWidths = smcolumnWidths;
                super.fireTableStructureChanged();
            }
        }
        
        /**
         * Counts through the result rows in iteration order to find the one whose value 0 equals
         * the supplier's id; -1 when the current filters exclude it.
         */
        public int findRowFor( Data_Row_Supplier newSup ) {
        	String target = newSup.getVal(0);
        	int v = 0;
        	Iterator it = dts.resultTable.values().iterator();
        	while ( it.hasNext() ) {
        		Data_Table_Row next = (Data_Table_Row)it.next();
        		if ( next.getVal(0).equals(target ) )
        			return v;
        		v++;
        	}
        	return -1;
        }
        
        /**
         * Single refresh path: clear every filter on dts, reapply the current ones from the
         * controls, rebuild the results for the mode, update the count label and redraw the table.
         */
        public void reFilterAndSort() {
            dts.clearFilters();
            setFilters();
            dts.getResults(isSelectionMode);
            // e.g. 'Showing 12 of 340 records', where 340 counts every supplier in the table, not
            // just those passing the filters.
            jLXofY.setText("Showing " + getRowCount() + " of " + dts.table.size() + " records");
            fireTableDataChanged();
        }

        // Apply all the possible filters search to the actual data set.
        
        private void setFilters(){
 
            // Inactive filter
            if ( activeOnly )
               	dts.setStringFilter(dts.getColumnInfo(25), 2, "Yes"); // is active

            // With a customer set, field 33 is filtered with operator 2 against "3", the same way
            // the active filter above uses operator 2 on field 25.
            if ( customer != null )
            	dts.setStringFilter(dts.getColumnInfo(33), 2, "3");   // Excluded field 33.
            
            String co = jTFCoFilter.getText();
            if ( co.length() > 0 ) {
                // The search text is split on spaces and each word becomes one alternative of an
                // OR filter over the three search fields, so two words give two terms.
                dts.setOrArrayFilter(searchFeilds, 0, co.split(" ") );
            }
            
            // Each category list adds its own filter on field 17 unless it shows Show All
            // Categories.
            Object obj1 = jCBCatFilter.getSelectedItem();
            if ( obj1 != null && ! obj1.equals("Show All Categories")  )
                dts.setStringFilter(dts.getColumnInfo(17), 0, obj1.toString() );
            
            Object obj2 = jCBCatFilter2.getSelectedItem();
            if ( obj2 != null && ! obj2.equals("Show All Categories")  )
                dts.setStringFilter(dts.getColumnInfo(17), 0, obj2.toString());
            
            // Advanced Field Filter
            
            jCFfieldfilter.setFilter();
        }
        
        //////////////////////////////////////////////////////
        // isSynchronized(row)
        //    Check the synchronized field
        //////////////////////////////////////////////////////

        public boolean isExtAcctSynchronized( int row ) {
            // Returns true when external accounting is off or field 19 of the row holds an empty
            // string, and false otherwise, including when the value is null.
            if ( ! extflag )
               return true;
            Object obj = dts.getValueAt(row, 19);
            if ( obj != null && obj.toString().isEmpty() )
               return true;
            return false;
        }
        
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override       
        public int getRowCount() {
            // Rows are the size of dts's current results, so every row index in this model is a
            // result index.
            return dts.resultTable.size();
        }

        @Override
        public boolean isCellEditable( int row, int col ) {
            // Only the field 33 column, present in selection mode, is editable in the cell; the
            // Selected column is toggled by supplier_TableMouseClicked instead.
            return fields[col] == 33;
        }
        
        @Override
        public String getColumnName( int col ) {
            return columnNames[col];
        }
        
        @Override
        public void setValueAt( Object value, int row, int col ) {
            // Writes go straight to dts at the column's field index.
            dts.setValueAt( value, row, fields[col] );
        }
        
        public Boolean isP3SN( int row ) {
        	return ((Data_Row_Supplier)dts.resultArray[row]).isP3SN();
        }
        
        @Override
        public Object getValueAt( int row, int col ) {
        	// The Active column reads isActive from the supplier object, the P3SN column gives the
        	// icon or null, and other columns read the dts value for the field.
        	if ( fields[col] == 25 ) {
	        	return ((Data_Row_Supplier)dts.resultArray[row]).isActive();
	        } else if(fields[col] == 20)
	        {
	        	if(isP3SN(row))
	        		return iP3SN;
	        	return null;
	        }
        	
        	return dts.getValueAt( row, fields[col] );
        }
        
        @Override       
        public Class getColumnClass( int col ){
            // Boolean columns get JTable's default check box renderer unless replaced, as column 0
            // is in selection mode; the field 20 column is declared as Icon.
            if ( fields[col] == 25 || fields[col] == 34 )
                return Boolean.class;
            else if(fields[col] == 20)
            	return Icon.class; 
            else
                return String.class;
        }
    }
    
	//////////////////////////////////////////////////////////////////
	// CheckSelectionRenderer
	//
	//     Table Class for displayed checked state boolean for active
	//     In this case a special color is given for when it is checked
	//     On/Selected.
	//////////////////////////////////////////////////////////////////
	
	public class CheckSelectionRenderer extends JCheckBox implements TableCellRenderer {
		/**
		 * Background used for checked cells; when null, checked cells fall back to the table's
		 * selection colour or white.
		 */
		Color specialOnColor = null;
		String onText = "";
		String offText = "";
	
		public CheckSelectionRenderer(String onTextIn, String offTextIn, Color specialOnColorIn ) {
			onText = onTextIn;
			offText = offTextIn;
	        if ( specialOnColorIn != null )
	        	specialOnColor = specialOnColorIn;
	        // Opaque so the background colour chosen for each cell is actually painted.
	        super.setOpaque(true);
	    }
	
	    public Component getTableCellRendererComponent(JTable table, Object value,
	                                                   boolean isSelected, boolean hasFocus,
	                                                   int row, int column)
	    {
	        // The value must be a non-null Boolean.
	        boolean isActive = ((Boolean)value).booleanValue();
	        if ( isActive ) {
	     	    setText( onText );
	        	setSelected(true);
	            // Checked cells use the special colour, darkened when the row is selected;
	            // unchecked cells use the selection colour or white like ordinary cells.
	            if ( specialOnColor != null ) {
	                if (isSelected)
	                	setBackground(specialOnColor.darker());
	                else
	                	setBackground(specialOnColor);        	
	            } else {
		        	if ( isSelected )
		                setBackground(table.getSelectionBackground());
		        	else  
		                setBackground(java.awt.Color.WHITE);
		        }
	        } else {
	     	    setText( offText );
	        	setSelected(false);
	        	if ( isSelected )
	                setBackground(table.getSelectionBackground());
	        	else  
	                setBackground(java.awt.Color.WHITE);
	        }
	        return this;
	    }
	}
    
}
