/*
 * Modal Swing editor for one supplier record. The constructor builds the tabs, copies the record's
 * numbered fields into the controls, and loads its customer relationships and net address. It then
 * blocks in setVisible until a save or cancel path hides the dialog. Saving runs
 * getDataFromDialog, which writes each control back through recordChangedValue, and then saves the
 * supplier and its net address. Categories appear as a checklist that updateCatSelector builds
 * from the shared list plus the supplier's own names, and the relationship table and its model
 * share customer_list, which every relationship change reloads through loadCSRelationTable.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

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
import javax.swing.table.JTableHeader;

/** Script to display and get input for updating and inserting New Suppliers into
 *  the supplier database.
*/

public class Supplier_Record_Dialog extends JDialog {

    /**
     * Shared settings instance; read for the integration switch, the relationship-rules switch and
     * network data such as the file manager and category list.
     */
    static Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * The record under edit; setEditOnOff and loadSupplier dereference it immediately, and every
     * load, save, category and relation step reads or writes it directly.
     */
    Data_Row_Supplier supplier = null;
    Data_TableCSRelation dtcsr = Data_TableCSRelation.get_Pointer();
    Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();

    /**
     * Set true only by jButton_OKmouseclicked; because the constructor blocks until the dialog is
     * hidden, a caller can read this afterwards to learn whether the record was saved.
     */
    boolean saved = false;
    /**
     * Set by getDataFromDialog only when a contact, tax or supplier-number field differs from the
     * stored value; web, equipment, notes, terms and categories are written without touching it.
     */
    boolean recordChanged = false;
    /**
     * Re-entry guard for updateCatSelector, so a nested call made during a rebuild returns at once
     * instead of clearing the list while it is being filled.
     */
    boolean changingCats = false;

    /**
     * Copied from Accounting_Integration.isExtAcctEnabled before initComponents runs; combined
     * with the user's integration setting it decides whether the sync menu items and the lookup
     * button are offered.
     */
    boolean extflag = false;
    String extData = "";
    String extcode = "";
    boolean updateExt = false;
    boolean updateFromExt = false;
    boolean askSynch = true;

    JButton jBClose = new JButton(" Save & Close ");
    JButton jBCancel = new JButton(" Cancel ");

    // Menus and menu items
    JMenuBar jmb = new JMenuBar();
    JMenu jmRecord = new JMenu("Record", false);
    JMenu jmHelp = new JMenu("Help", false);
    JMenuItem jmiSave = new JMenuItem("Save & Close");
    JMenuItem jmiCancel = new JMenuItem("Cancel Changes");
    JMenuItem jmiHelp = new JMenuItem("Supplier Editor");
    JMenuItem jmiQBSync = new JMenuItem("Synchronize with QB");
    JMenuItem jmiQBView = new JMenuItem("View QB Information");

    // Tabbed pane
    JTabbedPane jTP_SR = new JTabbedPane();

    // Tab 0: Supplier Main Info;
    JPanel Supplier_mainTab = new JPanel(null, false);
    // Tab 1: Categories
    JPanel jPCategories_tab = new JPanel(null, false);
    // Net address editor
    NetAddressEditorPanel naTab = new NetAddressEditorPanel();

    // General Info Tab - Contact Information Panel
    JPanel jPContact_info = new JPanel();
    JPanel jPBusiness_info = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // Tab 2: Optional File Attachments
    Attachments_List_Panel jPFiles = new Attachments_List_Panel();

    JLabel jLContactInfo = new JLabel("Contact Information");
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
    JCheckBox jChBActive =
        new JCheckBox("Uncheck to remove from Active list.");

    // General Info Tab - Business Information panel

    JLabel jLBusInfo = new JLabel("Business Information");
    /**
     * Made editable in initComponents; its list holds the terms values already used by suppliers,
     * and text typed into it becomes the selected item that getDataFromDialog stores in field 22.
     */
    JComboBox jCB_PmtTerms = new JComboBox();
    JTextField jTFTax_ID = new JTextField();
    JTextField jTFSupnum = new JTextField();
    JComboBox jComboBox_Category = new JComboBox();
    JCheckBox jCBAlwaysAdd = new JCheckBox("Always add to new jobs.");
    JPanel jPNotes = new JPanel(null, false);
    JTextArea jTANotes = new JTextArea();
    JScrollPane jSPNotes = new JScrollPane();

    JTextField jTFWeb = new JTextField();
    JButton jBGoWeb = new JButton("Go");
    JTextField jTFEquip = new JTextField();
    JButton jBGoEquip = new JButton("Go");
    JButton jBgetSupnum = new JButton("Look Up QB Id");

    // Category Tab
    JPanel jPCategory = new JPanel(null, false);
    /**
     * Checklist model for the categories tab; its rows are rebuilt by updateCatSelector and read
     * back by getIncludedCategories.
     */
    CategoryTableModel categoryTableModel = new CategoryTableModel();
    JTable jTCategory = new JTable(categoryTableModel);
    JScrollPane jSPCategory = new JScrollPane();
    JButton jBAddCat = new JButton("Add Category");
    JButton jBEditCat = new JButton("Edit Category");

    /**
     * Colours category-name cells by origin to match the two legend labels: shared-list rows use
     * Global.colorQB and supplier-only rows use Global.colorMenuBar.
     */
    DefaultTableCellRenderer dtcr =
        new DefaultTableCellRenderer() {

        @Override
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int col) {
            Component c =
                super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, col);
            if (categoryTableModel.isEnterprise(row))
                c.setBackground(Global.colorQB);
            else
                c.setBackground(Global.colorMenuBar);
            // Darkening the origin colour, rather than using the table's selection colour, keeps
            // the shared or supplier-only colour recognisable on the selected row.
            if (isSelected) {
                c.setBackground(c.getBackground().darker());
            }
            return c;
        }
        };

    JLabel jLKeyCanEdit =
        new javax.swing.JLabel("Standard Enterprise Categories",
            SwingConstants.CENTER);
    JLabel jLKeyNonEdit =
        new javax.swing.JLabel("This Supplier Only Categories",
            SwingConstants.CENTER);


    // Customer Supplier Relationship Tab
    JPanel jPCustRelation = new JPanel(null, false);
    JLabel jLCustRelation =
        new JLabel("Customer Relationships", SwingConstants.LEFT);
    JScrollPane jSPCustRelation = new JScrollPane();
    /**
     * Cell editor for the relation column; the label picked here reaches
     * CustPrefTabModel.setValueAt, which converts it back to its index in TYPE_LABELS.
     */
    JComboBox jCBTypeEdit =
        new JComboBox(Data_TableCSRelation.TYPE_LABELS);

    JButton jBAddCustPref = new JButton("Add Relationship");
    JButton jBRemCustPref = new JButton("Remove Relationship");

    /**
     * Shared by reference with CustomerTableModel; loadCSRelationTable clears and refills it in
     * place, so the table shows new rows once fireTableDataChanged is called.
     */
    ArrayList customer_list = new ArrayList();
    CustPrefTabModel CustomerTableModel =
    new CustPrefTabModel(customer_list);

    JTable jTCustTable = new JTable(CustomerTableModel);

    /** Constructor */
    public Supplier_Record_Dialog(Dialog parent, Data_Row_Supplier insupplier) {
    // Built non-modal and switched to modal just before showing, so the whole setup runs before
    // anything blocks.
    super(parent, false);
    supplier = insupplier;
    try {
        super.getContentPane().setLayout(null);
        extflag = Accounting_Integration.isExtAcctEnabled();
        // initComponents must come first: it fills the payment-terms list that loadSupplier
        // selects from and lays out the controls that loadSupplier writes into.
        initComponents();
        loadSupplier(supplier);

        // Load Relationship Table
        loadCSRelationTable();
        // The list was refilled without model events, so the table is told to reread all rows.
        CustomerTableModel.fireTableDataChanged();

        naTab.loadNetAddress(supplier);

        String insuptitle = insupplier.toString();
        // A record whose text form is " - " is titled as a new record.
        if (insuptitle.equals(" - ")) insuptitle = "New Record";

        super.setTitle("Supplier Record Editor: "+insuptitle);

        super.setSize(805, 580);
        super.setResizable(false);
        super.setLocationRelativeTo(parent);
        super.setModal(true);
        // Because the dialog is modal, this call blocks until a save or cancel path hides it, so
        // the constructor returns only after editing ends.
        super.setVisible(true);
    } catch (Exception e) {
        // Any failure while building or loading is shown in a log viewer over the parent instead
        // of propagating, and the dialog is not displayed.
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, e,
                        "Exception Opening Supplier Details Dialog");
    }
    }

    private void initComponents() throws Exception {
    // Runs before the other setup so the read-only state taken from character 3 of the flags field
    // is applied to the controls.
    setEditOnOff();

    // Set up and configure the menubar
    setJMenuBar(jmb);
    jmb.setBackground(Global.colorMenuBar);
    jmb.add(jmRecord);

    // The sync and view items are added only when external accounting is enabled and the user has
    // integration switched on; otherwise the Record menu holds just cancel and save.
    if (extflag && user.isUsingQBIntegration()) {
        jmRecord.add(jmiQBSync);
        jmRecord.add(jmiQBView);
    }

    jmRecord.add(jmiCancel);
    jmRecord.add(jmiSave);
    jmb.add(jmHelp);
    jmHelp.add(jmiHelp);
    // Put a glue in the menu bar and place the OK and Cancel on the
    // menu bar.
    jmb.add(Box.createHorizontalGlue());
    // The glue pushes these two buttons to the right-hand end of the menu bar.
    jmb.add(jBCancel);
    jmb.add(jBClose);

    // Make the menu bar buttons visible.
    jBClose.setVisible(true);
    jBCancel.setVisible(true);

    P3_JComp_With_JBtn jPWeb = new P3_JComp_With_JBtn(jTFWeb, jBGoWeb);
    P3_JComp_With_JBtn jPEquip = new P3_JComp_With_JBtn(jTFEquip, jBGoEquip);

    /* Set up P3_Labeled_Panels with a label width of 160 */
    P3_Labeled_Panel.Configuration plpConfig =
        P3_Labeled_Panel.getDefaultConfiguration();
    // Contact and business rows share a 160-pixel label column; the notes row uses a separate
    // configuration with a 50-pixel label.
    plpConfig.labelWidth = 160;

    /* Set up the Contact Data Panel */

    Global.p3init(jPContact_info, Supplier_mainTab, true, null, 380, 460, 5, 5);
    Global.p3init(jLContactInfo, jPContact_info, true, Global.D16B, 300, 25,
                  10, 5);

    // Add a wee blanking space then...
    jPContact_info.add(Box.createRigidArea(new Dimension(360, 5)));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCompany,
                  "Company/Organization"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFContact,
                  "Contact Name"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFTitle,
                  "Title"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFEmail,
                  "Email Address"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCCEmail,
                  "CC Email Address"));

    // Add another wee blanking space then..
    jPContact_info.add(Box.createRigidArea(new Dimension(360, 5)));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFAddress1,
                  "Address"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFAddress2,
                  ""));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCity,
                  "City"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFState,
                  "State"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFZip,
                  "Post Code"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCountry,
                  "Country"));

    // Add another wee blanking space then..
    jPContact_info.add(Box.createRigidArea(new Dimension(360, 5)));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFPhone,
                  "Phone"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFCell,
                  "Mobile"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jTFFax,
                  "Fax"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jPWeb,
                  "Web Site URL"));
    Global.p3init(jPContact_info, 375, 20, new P3_Labeled_Panel(plpConfig, jPEquip,
                  "Equipment List URL"));

    /* Set up the Business Data Panel */
    Global.p3init(jPBusiness_info, Supplier_mainTab, true, null, 380, 460, 395, 5);
    Global.p3init(jLBusInfo, jPBusiness_info, true, Global.D16B, 300, 25, 10, 5);

    // Add a wee blanking space then...
    jPBusiness_info.add(Box.createRigidArea(new Dimension(360, 5)));
    Global.p3init(jPBusiness_info, 375, 20, new P3_Labeled_Panel(plpConfig, jCB_PmtTerms,
                  "Payment Terms"));
    Global.p3init(jPBusiness_info, 300, 20, new P3_Labeled_Panel(plpConfig, jTFTax_ID,
                  "Tax Id"));
    Global.p3init(jPBusiness_info, 300, 20, new P3_Labeled_Panel(plpConfig, jTFSupnum,
                  "Supplier Number"));
    // The lookup button sits in its own row with an empty label so it lines up under the
    // supplier-number field.
    Global.p3init(jPBusiness_info, 300, 30, new P3_Labeled_Panel(plpConfig, jBgetSupnum,
                  ""));
    Global.p3init(jPBusiness_info, 375, 20, new P3_Labeled_Panel(plpConfig, jChBActive,
                  "Active"));
    Global.p3init(jPBusiness_info, 375, 20, new P3_Labeled_Panel(plpConfig, jCBAlwaysAdd,
                  "Automatic Add"));
    // Notes Text
    P3_Labeled_Panel.Configuration bipConfig=P3_Labeled_Panel.getDefaultConfiguration();
    bipConfig.labelWidth=50;
    jPBusiness_info.add(Box.createRigidArea(new Dimension(360, 5)));
    Global.p3init(jPBusiness_info, 375, 250, new P3_Labeled_Panel(bipConfig, jSPNotes,
                  "Notes"));
    // The notes text area lives in the viewport of jSPNotes, which is the component placed in the
    // labelled row.
    jSPNotes.getViewport().add(jTANotes);

    jChBActive.setFont(Global.D11P);
    jCBAlwaysAdd.setFont(Global.D11P);

    // Set where QB button is visible and where it isn't
    jBgetSupnum.setForeground(Color.red);
    // With integration on, the supplier number can be changed only through the lookup button that
    // calls getSupNum; otherwise it is typed directly and the button is hidden.
    if (extflag && user.isUsingQBIntegration()) {
        jTFSupnum.setEditable(false);
        jBgetSupnum.setVisible(true);
    } else {
        jTFSupnum.setEditable(true);
        jBgetSupnum.setVisible(false);
    }

    // Main Tab colors
    jLContactInfo.setForeground(Global.colorSearchText);
    jLBusInfo.setForeground(Global.colorSearchText);
    jChBActive.setForeground(Global.colorSearchText);
    jCBAlwaysAdd.setForeground(Global.colorSearchText);
    jChBActive.setBackground(Global.colorSearch);
    jCBAlwaysAdd.setBackground(Global.colorSearch);
    jPContact_info.setBackground(Global.colorSearch);
    jPBusiness_info.setBackground(Global.colorSearch);

    /*
     * Category Tab
     * */
    Global.p3init(jPCategory, jPCategories_tab, true, null, 380, 460, 5, 5);
    Global.p3init(jSPCategory, jPCategory, true, null, 380, 380, 0, 0);
    Global.p3init(jBAddCat, jPCategory, true, null, 120, 30, 5, 390);
    Global.p3init(jBEditCat, jPCategory, true, null, 120, 30, 5, 425);
    Global.p3init(jLKeyCanEdit, jPCategory, true, Global.D11P, 240, 30, 135, 390);
    Global.p3init(jLKeyNonEdit, jPCategory, true, Global.D11P, 240, 30, 135, 425);

    // Put the table into the scroll pane
    jSPCategory.getViewport().add(jTCategory);

    // Configure the Panel Colors
    jPCategory.setBackground(Global.colorSearch);
    jPCategory.setForeground(Global.colorSearchText);
    jLKeyCanEdit.setBackground(Global.colorQB);
    jLKeyCanEdit.setOpaque(true);
    jLKeyCanEdit.setToolTipText("Always available for all Suppliers on the shared category list.");
    jLKeyCanEdit.setBorder(Global.BORDERS);
    jLKeyNonEdit.setBackground(Global.colorMenuBar);
    jLKeyNonEdit.setOpaque(true);
    jLKeyNonEdit.setToolTipText("Supplier specific attributes NOT on the shared category list.");
    jLKeyNonEdit.setBorder(Global.BORDERS);

    // Set up the table headings
    JTableHeader header =
        new JTableHeader(jTCategory.getColumnModel()) {

        // Overrides only the header height, fixing it at 30 pixels while keeping the default
        // width.
        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.height = 30;
            return d;
        }
        };
    header.setFont(Global.D12B);
    jTCategory.setTableHeader(header);

    // Adjust the area width to match the data
    jTCategory.getColumnModel().getColumn(0).setPreferredWidth(20);
    jTCategory.getColumnModel().getColumn(1).setPreferredWidth(350);
    jTCategory.getColumnModel().getColumn(1).setCellRenderer(dtcr);
    // Fills the checklist from the record and the shared list before the dialog is first shown.
    updateCatSelector();

    /*
     * End of Category Panel.
     * */
    // miniButton Tuner
    jBGoEquip.setMargin(Global.MARGINS1);
    jBGoWeb.setMargin(Global.MARGINS1);

    // Combo Box Tuner
    jCB_PmtTerms.setAutoscrolls(true);
    jCB_PmtTerms.setEditable(true);
    jCB_PmtTerms.setMaximumRowCount(20);
    // Fills the terms list here, before loadSupplier selects the record's current terms.
    populatePmtTermsList();

    jBClose.setToolTipText("Save Changes & Exit");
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
    jTFCell.setToolTipText("Contact Mobile Number");
    jCB_PmtTerms.setToolTipText("Select an existing value or enter a new one.");
    jTFTax_ID.setToolTipText("TaxID of Supplier");
    jCBAlwaysAdd.setToolTipText("Always add this supplier to new jobs.");
    jTFSupnum.setToolTipText("Enter the supplier's record number from your accounting system");
    jTFWeb.setToolTipText("Supplier's web site address");
    jBGoWeb.setToolTipText("Open Supplier web site");
    jTFEquip.setToolTipText("Equipment web site address");
    jBGoEquip.setToolTipText("Open Equipment web site");
    jTANotes.setToolTipText("Supplier Notes");

    jTANotes.setWrapStyleWord(true);
    jTANotes.setLineWrap(true);
    jTANotes.setTabSize(5);
    jTANotes.setMargin(Global.MARGINS2);

    jSPCategory.setVerticalScrollBarPolicy(ScrollPaneConstants.
                                           VERTICAL_SCROLLBAR_ALWAYS);
    jSPCategory.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jSPNotes.setVerticalScrollBarPolicy(ScrollPaneConstants.
                                           VERTICAL_SCROLLBAR_ALWAYS);
    jSPNotes.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // If on CSB rules, turn on the customer relationships Panel
    if (user.isOnCSBRules()) {
        jPCustRelation.setBackground(Global.colorSearch);
        jPCustRelation.setForeground(Global.colorSearchText);
        jLCustRelation.setForeground(Global.colorSearchText);
        jSPCustRelation.setBackground(Color.WHITE);

        // When this setting is off, the relationship panel is never added to the categories tab,
        // although the add and remove listeners below are still attached.
        Global.p3init(jPCustRelation, jPCategories_tab, true, null, 385, 460, 390, 5);
        Global.p3init(jLCustRelation, jPCustRelation, true, null, 180, 20, 5, 5);
        Global.p3init(jSPCustRelation, jPCustRelation, true, null, 385, 395, 0, 30);
        Global.p3init(jBAddCustPref, jPCustRelation, true, null, 190, 25, 0, 430);
        Global.p3init(jBRemCustPref, jPCustRelation, true, null, 190, 25, 195, 430);
        Global.p3init(jTCustTable, jSPCustRelation.getViewport(), true, null, 328, 300, 0, 0);

        // Set up the relationship table scroll bars and header renderer
        jSPCustRelation.setVerticalScrollBarPolicy(ScrollPaneConstants.
                                               VERTICAL_SCROLLBAR_ALWAYS);
        jSPCustRelation.setHorizontalScrollBarPolicy(ScrollPaneConstants.
                                                 HORIZONTAL_SCROLLBAR_NEVER);
        // The header's default renderer is a DefaultTableCellRenderer, so it can be cast to
        // left-align the relationship column titles.
        DefaultTableCellRenderer prefrenderer =
            (DefaultTableCellRenderer) jTCustTable.getTableHeader().
            getDefaultRenderer();
        prefrenderer.setHorizontalAlignment(SwingConstants.LEFT);

        // Adjust the area and width to match the data
        jTCustTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        jTCustTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        // The relation column is edited through the TYPE_LABELS combo box; the customer column is
        // not editable.
        jTCustTable.getColumnModel().getColumn(1).setCellEditor(new
            DefaultCellEditor(jCBTypeEdit));
        jBAddCustPref.setMargin(Global.MARGINS1);
        jBRemCustPref.setMargin(Global.MARGINS1);
    }
    // Put tabs on the tabbed pane
    Supplier_mainTab.setVisible(true);
    Global.p3init(jTP_SR, getContentPane(), true, null, 780, 500, 5, 5);
    getContentPane().setBackground(Color.WHITE);

    // Tab colors
    Supplier_mainTab.setBackground(Global.colorSearch);
    jPCategories_tab.setBackground(Global.colorSearch);

    jTP_SR.insertTab("General Info", null, Supplier_mainTab,
                     "Top level data and specifications", 0);
    jTP_SR.insertTab("Categories", null, jPCategories_tab, "Categories", 1);
    // The FileBank tab is inserted only when network data reports a file manager; it is the third
    // tab when present.
    if (user.networkdata.hasFileManager())
        jTP_SR.insertTab("FileBank", null, jPFiles, "Files attached to this Supplier", 2);

    // Set the First tab in Focus
    jTP_SR.setSelectedIndex(0);

    // On leaving the field, its text is replaced by the output of
    // Send_Email_Now_Dialog.cleanUpEmails, with the root pane passed to that call.
    jTFEmail.addFocusListener(new FocusAdapter() {

        @Override
        public void focusLost(FocusEvent e) {
            String text = jTFEmail.getText();
            jTFEmail.setText(Send_Email_Now_Dialog.cleanUpEmails(text,
                getRootPane()));
        }
    });

    // Same clean-up for the CC field, whose tooltip allows several comma-separated addresses.
    jTFCCEmail.addFocusListener(new FocusAdapter() {

        @Override
        public void focusLost(FocusEvent e) {
            String text = jTFCCEmail.getText();
            jTFCCEmail.setText(Send_Email_Now_Dialog.cleanUpEmails(text,
                getRootPane()));
        }
    });

    // Closing the window from its frame takes the save path, not the cancel path, so edits are
    // written to file.
    addWindowListener(new WindowAdapter() {

        @Override
        public void windowClosing(WindowEvent e) {
            jButton_OKmouseclicked();

        }
    });

    // The menu item and the lookup button both run getSupNum.
    jmiQBSync.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
            getSupNum();
        }
    });

    jBgetSupnum.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
            getSupNum();
        }
    });

    jBGoWeb.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        String web = jTFWeb.getText();
        // An empty field does nothing; any other text goes through openWebPage, which may add a
        // scheme.
        if (web.equals("")) return;
        openWebPage(web);
        }
    });

    jBGoEquip.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        String web = jTFEquip.getText();
        if (web.equals("")) return;
        openWebPage(web);
        }
    });

    // Action code for accessing help page
    jmiHelp.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        try {
            // The help page is Global.helpURL with the page name appended; launch failures are
            // ignored.
            BrowserLauncher.openURL(Global.helpURL+"supplieredit.html");
        } catch(Exception ignore) {}
        }
    });

    //************************  ADDITIONAL ACTIONS  ************************

    // Action for the "Close" button.
    jBClose.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        jButton_OKmouseclicked();
        }
    });

    jmiSave.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        jButton_OKmouseclicked();
        }
    });

    // Actions for the "Cancel" button or menu click.
    jBCancel.addActionListener(new java.awt.event.ActionListener() {

        // The Cancel button hides and disposes the dialog without saving, so saved stays false.
        public void actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
        }
    });

    jmiCancel.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent me) {
        // The Cancel Changes menu item hides the dialog through jButton_Cancelmouseclicked without
        // disposing it.
        jButton_Cancelmouseclicked();
        }
    });

    // Action for the "View QB Information" button or menu click.
    jmiQBView.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        showExtAcctData();
        }
    });

    // Category tab actions

    jBAddCat.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        // The category buttons only delegate; both methods refresh the checklist themselves.
        addCategory();
        }
    });

    jBEditCat.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        editCategory();
        }
    });


    // Actions for the "Add" and "Remove" relationship buttons.
    jBAddCustPref.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        jBAddCustMouseClicked(e);
        }
    });

    jBRemCustPref.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
        jButton_DeleteMouseClicked();
        }
    });

    }

    private void openWebPage(String web) {
        String weburl = web;
        if (web.length() < 7)
        weburl = "http://" + web;
        else if (!web.toLowerCase().startsWith("http://")
                 && !web.toLowerCase().startsWith("https://"))
        weburl = "http://" + web;
        try {
        BrowserLauncher.openURL(weburl);
      } catch (Exception ignore) {
        }
      }


    /**
     * Asks for one or more category names, comma-separated per the prompt, and hands the trimmed
     * text to Data_TableSuppliers.AddCategory for this supplier; a cancelled or blank entry
     * changes nothing.
     */
    public void addCategory() {

    String newitem =
        JOptionPane.showInputDialog(getContentPane(),
         "Please enter the new Category Name(s) to add to this\nSupplier record. (Use commas to separate Category Names.)",
         "New Category Dialog", JOptionPane.QUESTION_MESSAGE);

    String sel = newitem;
    if (sel == null)
        return;
    sel = sel.trim();
    if (sel.isEmpty())
        return;
    // The ticks made so far are written into field 17 first, so they are on the record before
    // updateCatSelector rebuilds every row from supplier.getCategories(). The return value is
    // ignored, so recordChanged is not set.
    recordChangedValue(categoryTableModel.getIncludedCategories(),17);
    Data_TableSuppliers.get_Pointer().AddCategory(sel,supplier);
    updateCatSelector();
    categoryTableModel.fireTableDataChanged();
    }

    /**
     * Renames the selected category. It shows an error if no row is selected, and it stops without
     * renaming on cancel, on unchanged text or on empty text.
     */
    public void editCategory() {
    int cat_row = jTCategory.getSelectedRow();
    if (cat_row == -1) {
        JOptionPane.showMessageDialog(getContentPane(),
                                      "Please select a category to edit",
                                      "No Category Selected",
                                      JOptionPane.ERROR_MESSAGE);
        return;
    }
    // The current ticks are stored before the prompt, so they are on the record even if the user
    // then cancels.
    recordChangedValue(categoryTableModel.getIncludedCategories(),17);

    String origCat = (String)jTCategory.getValueAt(cat_row,1);
    // The origin is read before the rename, because the rebuild that follows changes which rows
    // exist.
    boolean isEnterpriseCat = categoryTableModel.isEnterprise(cat_row);
    String newCat = JOptionPane.showInputDialog(getContentPane(),"Please modify the Category. \n",origCat);
    if (newCat==null) return;
    if (newCat.equals(origCat)) return;
    if (newCat.equals("")) return;

    // updateCategory is bracketed by unlock and lock on the record, and it receives this dialog as
    // its first argument.
    supplier.unlock();
    Data_TableSuppliers.get_Pointer().updateCategory(this,origCat,newCat);
    supplier.lock();
    // A shared-list category is also renamed in network list 30, the same list that
    // updateCatSelector reads.
    if (isEnterpriseCat)
        user.networkdata.setItemLabel(30,origCat,newCat);
    updateCatSelector();
    categoryTableModel.fireTableDataChanged();
    }

    /**
     * Rebuilds the checklist in two passes: first every non-null entry of shared list 30, ticked
     * when the supplier has it; then each supplier category not on that list, always ticked and
     * marked supplier-only. For example, shared [A, B] with supplier {B, C} gives A unticked, B
     * ticked and C ticked and coloured as supplier-only.
     */
    public void updateCatSelector() {
        if (changingCats) return;
        changingCats = true;
        categoryTableModel.category_list.clear();
        TreeSet<String> suppliersCats = supplier.getCategories();
        ArrayList catsAL = Data_Network.getListValuesAL(30);
        for (Object nxt : catsAL) {
            if (nxt != null) {
                // Entries are compared by their text form, since the shared list holds untyped
                // objects.
                Boolean selected = suppliersCats.contains(nxt.toString());
                categoryTableModel.category_list.add(new CategoryPreference(selected,nxt.toString(),true));
            }
        }
        for (String next : suppliersCats) {
            if (!catsAL.contains(next)) {
                categoryTableModel.category_list.add(new CategoryPreference(true,next,false));
            }
        }
        changingCats = false;
    }

    public void showExtAcctData() {
        // Field 19 holds the accounting-system code that jTFSupnum shows; when it is empty, there
        // is nothing to look up.
        String code = supplier.getVal(19);
        if (code.equals("")) {
        JOptionPane.showMessageDialog(this,
            "This Supplier is not Synchronized with a record in the accounting system. "+
                      "\nSo, we cannot display information from the accounting system.",
            "Supplier Not Synchronized Message",
            JOptionPane.INFORMATION_MESSAGE);
        } else {
        // If the integration cannot be opened, the method returns without a message.
        boolean stat = Accounting_Integration.open(getContentPane());
        if (!stat) return;
        boolean reply = Accounting_Integration.jniExtPkg.getSupplier(
            getContentPane(), code);
        Util_TextAreaDialog dialog = new Util_TextAreaDialog(this,false);
        dialog.jta.setEditable(false);
        // The text viewer is shown only when the lookup succeeded; its content comes from the
        // vendor data that JniExtPkg exposes after getSupplier.
        if (reply) {
            ParseXML sup = JniExtPkg.vendor;
            dialog.setTitle("QuickBooks Information Viewer");
            dialog.setText(sup.getChildren().getPlainText(""));
            dialog.setModal(true);
            dialog.setVisible(true);
        }
        }
    }

    /**
     * Lets the user pick this supplier's accounting-system code. A wait cursor is shown during the
     * work, and every exit path restores the default cursor.
     */
    public void getSupNum() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean stat = Accounting_Integration.open(getContentPane());
        if (!stat) {
        JOptionPane.showMessageDialog(this,
                                      "Accounting Integration "+
                                      "\nfunctions are disabled.",
                                      "Integration Disabled",
                                      JOptionPane.
                                      INFORMATION_MESSAGE);
        setCursor(Cursor.getDefaultCursor());
        return;
        }
        // The current edits are copied onto the record first, so the selector dialog receives the
        // supplier with what is on screen.
        getDataFromDialog();

        AcctCodeSelector dialog = new AcctCodeSelector(this,true,supplier);
        dialog.setModal(true);
        dialog.setVisible(true);

        // An empty selection leaves the number untouched; a chosen code only fills the text field
        // and reaches field 19 when the dialog is saved.
        if (!dialog.Itemselection.equals("")) {
        jTFSupnum.setText(dialog.Itemselection);
        }
        setCursor(Cursor.getDefaultCursor());
    }


    void populatePmtTermsList() {
        // Distinct field-22 values across all suppliers, as a TreeSet.
        TreeSet ts =
        Data_TableSuppliers.get_Pointer().getColumnValueList(22);
        // An empty entry is added so a blank choice exists; because the set is sorted, it comes
        // first, before values such as "Net 30".
        ts.add("");
        jCB_PmtTerms.setModel(new DefaultComboBoxModel(ts.toArray()));
    }

    void thisWindowClosing(WindowEvent e) {
        // Clearing modality and hiding ends the blocking setVisible in the constructor.
        setModal(false);
        setVisible(false);
    }

    void jButton_Cancelmouseclicked() {
        setModal(false);
        setVisible(false);
    }

    /**
     * Save path: the controls are copied into the record and the supplier is saved, then the
     * net-address tab copies its fields and saves its own record, then the flags are reset and
     * saved is set. Hiding last releases the constructor's blocking setVisible.
     */
    void jButton_OKmouseclicked() {
        getDataFromDialog();
        // Save the supplier record
        supplier.saveRecordToFile();
        // save the linked net address info
        naTab.getDataFromDialog();
        naTab.netaddress.saveRecordToFile();
        updateExt = false;
        updateFromExt = false;
        saved = true;
        setModal(false);
        setVisible(false);
    }

    /**
     * Offers the customers that have no relationship with this supplier yet and creates one for
     * the chosen customer.
     */
    void jBAddCustMouseClicked(ActionEvent e) {
    // Pull up a dialog with a list of eligible customers.  In order to be
    // eligible, the Customer must not currently be in the Preference table.
    dtc.runBackgroundTableUpdate();
    // All customers, keyed by their text form; related customers are removed by that same key
    // below.
    TreeMap map = dtc.getCustomerRecordsTreeMap();
    // Iterate through the customer list to get each relation ID
    Iterator cit = customer_list.iterator();
    while (cit.hasNext()) {
        CustomerPreference nxtCust = (CustomerPreference) cit.next();
        String RelationID = nxtCust.RelationID;
        // Field 2 of each relation holds the customer id; relations whose customer is no longer
        // found are skipped.
        Data_Row_Customer incCust = dtc.getCustomerRecordByID(
            dtcsr.getCSRelationByID(RelationID).getVal(2));
        if (incCust == null) continue;
        String IncludedCustomer = incCust.toString();
        if (map.containsKey(IncludedCustomer))
        map.remove(IncludedCustomer);
    }
    // Using a dialog so as not to display value which we don't want, put the
    // values up on the dialog and let user make selection.
    Object[] customers = map.values().toArray();
    // When every customer is already related, the method returns without a message.
    if (customers.length == 0) return;
    Data_Row_Customer selected = (Data_Row_Customer)
                                 JOptionPane.showInputDialog(this,
    "Choose one", "Choose Customer", JOptionPane.INFORMATION_MESSAGE, null,
        customers, customers[0]);
    if (selected != null) {
        // New relation: field 2 gets the customer id, field 3 the supplier id, and field 4 the
        // type index 1, the same index scheme CustPrefTabModel.setValueAt uses for TYPE_LABELS.
        Data_Row_CSRelation csrecord = dtcsr.createNewRecord("");
        csrecord.setVal(2, selected.getVal(0));
        csrecord.setVal(3, supplier.getVal(0));
        csrecord.setVal(4, Integer.toString(1));
        dtcsr.addRecord(csrecord);
        csrecord.saveRecordToFile();
        // After saving, the relation table is refreshed before this supplier's list is reloaded,
        // so the new row is included.
        dtcsr.runBackgroundTableUpdate();
        loadCSRelationTable();
        CustomerTableModel.fireTableDataChanged();
    }
    }

    public void jButton_DeleteMouseClicked() {
        try {
            // The selected row is used directly as an index into customer_list; no sorter is set
            // on this table here, so view and list rows line up.
            int selectedRow = jTCustTable.getSelectedRow();
            if (selectedRow == -1) {
            JOptionPane.showMessageDialog(this,
                "You need to select a Customer Relationship before you delete it.",
            "No Customer selected", JOptionPane.ERROR_MESSAGE);
            return;
            }
            CustomerPreference pref = (CustomerPreference)
                                      customer_list.get(selectedRow);
            if (JOptionPane.showConfirmDialog(this,
             "Are you sure you want to delete that Customer Relationship?",
             "Confirm Delete", JOptionPane.YES_NO_OPTION) ==
              JOptionPane.YES_OPTION) {
            // The relation is deleted by its id only after a Yes answer; the table refresh and
            // reload then drop it from the list.
            dtcsr.deleteRecord(pref.RelationID);
            dtcsr.runBackgroundTableUpdate();
            loadCSRelationTable();
            CustomerTableModel.fireTableDataChanged();
            }
        } catch (Exception f) {
            // Any failure in the delete path is shown in a log viewer instead of propagating.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,f,
                "Exception Deleting Supplier");
        }
    }

    /* Preferentially, this will be called after the dialog interfaces
     * complete setup
     */

    private void loadSupplier(Data_Row_Supplier supplier) {
        // Copies the record into the controls; the attachment panel receives the supplier first.
        jPFiles.setSupplier(supplier);

    String flags = supplier.getVal(23);
    // Character 0 of the flags field is the always-add marker; only 'Y' ticks the box, and a null
    // or empty field leaves it unticked.
    jCBAlwaysAdd.setSelected(flags != null && flags.length() > 0 && flags.charAt(0) == 'Y');

    jTFCompany.setText(supplier.getVal(2));
    jTFContact.setText(supplier.getVal(3));
    jTFTitle.setText(supplier.getVal(4));
    jTFEmail.setText(supplier.getVal(11));
    jTFCCEmail.setText(supplier.getVal(12));
    jTFAddress1.setText(supplier.getVal(5));
    jTFAddress2.setText(supplier.getVal(6));
    jTFCity.setText(supplier.getVal(7));
    jTFState.setText(supplier.getVal(8));
    jTFZip.setText(supplier.getVal(9));
    jTFCountry.setText(supplier.getVal(10));
    jTFPhone.setText(supplier.getVal(13));
    jTFFax.setText(supplier.getVal(15));
    jTFCell.setText(supplier.getVal(14));

    jTFWeb.setText(supplier.getVal(21));
    jTFEquip.setText(supplier.getVal(26));
    jTANotes.setText(supplier.getVal(18));
    jTFTax_ID.setText(supplier.getVal(16));
    jTFSupnum.setText(supplier.getVal(19));
    // Selects the stored terms; since the box is editable, a value missing from the list is still
    // shown.
    jCB_PmtTerms.setSelectedItem(supplier.getVal(22));

    // Whitespace is stripped from field 25; only "0" clears Active, so empty or any other text
    // shows the supplier as active.
    String value = supplier.getVal(25).replaceAll(
        "\\s+", "");
    if (value.equals("0"))
        jChBActive.setSelected(false);
    else
        jChBActive.setSelected(true);
    }

    /* This method gets the data from the main part of the dialog */
    public void getDataFromDialog() {
    /* Caution: This method will call "equals" on the strings, if the object is non-null.
     * Non-null objects are suppose to implement "equals()"
     */

    /* The first character of the flags field holds the "always add" flag;
     * an empty field is padded to four spaces.
     */

    String alladd = "N";
    // Character 0 of the flags is replaced and the rest is kept. For example, "NYYN" with the box
    // ticked becomes "YYYN", and an empty field becomes "Y" followed by three spaces.
    if (jCBAlwaysAdd.isSelected())
        alladd = "Y";
    String flags = supplier.getVal(23);
    if (flags == null || flags.length() == 0 ) flags = "    ";
    String allhld = alladd+flags.substring(1);
    supplier.setVal(23,allhld);

    // On Panel One
    if (recordChangedValue(jTFCompany.getText(),2)) recordChanged = true;
    if (recordChangedValue(jTFContact.getText(),3)) recordChanged = true;
    if (recordChangedValue(jTFTitle.getText(),4)) recordChanged = true;
    if (recordChangedValue(jTFEmail.getText(),11)) recordChanged = true;
    if (recordChangedValue(jTFCCEmail.getText(),12)) recordChanged = true;
    if (recordChangedValue(jTFAddress1.getText(),5)) recordChanged = true;
    if (recordChangedValue(jTFAddress2.getText(),6)) recordChanged = true;
    if (recordChangedValue(jTFCity.getText(),7)) recordChanged = true;
    if (recordChangedValue(jTFState.getText(),8)) recordChanged = true;
    if (recordChangedValue(jTFZip.getText(),9)) recordChanged = true;
    if (recordChangedValue(jTFCountry.getText(),10)) recordChanged = true;
    if (recordChangedValue(jTFPhone.getText(),13)) recordChanged = true;
    if (recordChangedValue(jTFFax.getText(),15)) recordChanged = true;
    if (recordChangedValue(jTFCell.getText(),14)) recordChanged = true;
    if (recordChangedValue(jTFTax_ID.getText(),16)) recordChanged = true;
    if (recordChangedValue(jTFSupnum.getText(),19)) recordChanged = true;

    // These fields are written back when changed, but they do not set recordChanged.
    recordChangedValue(jTFWeb.getText(),21);
    recordChangedValue(jTFEquip.getText(),26);
    recordChangedValue(jTANotes.getText(),18);

    // The selected terms item may be text typed into the editable box; it is stored through
    // toString.
    recordChangedValue(jCB_PmtTerms.getSelectedItem(),22);
    // The ticked categories are joined by getIncludedCategories and stored in field 17.
    recordChangedValue(categoryTableModel.getIncludedCategories(), 17);

    String active;
    if (jChBActive.isSelected())
        active = "1";
    else
        active = "0";

    // Field 25 is written as "1" or "0" only when the raw stored value differs.
    if (!supplier.getVal(25).equals(active)) {
        supplier.setVal(25,active);
    }
    }

    /**
     * Compares the stored string with the new value through equals; on a difference it stores
     * newVal.toString() and returns true. For example, a stored "Acme" and field text "Acme" give
     * false and write nothing.
     */
    private boolean recordChangedValue(Object newVal, int position) {
    if (supplier.getVal(position).equals(newVal)) return false;
    supplier.setVal(position,newVal.toString());
    return true;
    }

    /* Caution: This only works as expected if the supplier is not null.
    * On entry, this should be true. We don't check here.
    */
    void setEditOnOff() {
    // Needs a flags field of at least four characters; when character 3 is 'N', the contact,
    // business and notes controls become read-only. The web, equipment and supplier-number fields
    // are not locked here.
    String flags = supplier.getVal(23);
    if (flags == null || flags.length()<=3) return;
    if (flags.charAt(3) == 'N') {
        jCBAlwaysAdd.setEnabled(false);
        jTFCompany.setEditable(false);
        jTFContact.setEditable(false);
        jTFTitle.setEditable(false);
        jTFAddress1.setEditable(false);
        jTFAddress2.setEditable(false);
        jTFCity.setEditable(false);
        jTFState.setEditable(false);
        jTFZip.setEditable(false);
        jTFCountry.setEditable(false);
        jTFPhone.setEditable(false);
        jTFFax.setEditable(false);
        jTFCell.setEditable(false);
        jTFTax_ID.setEditable(false);
        jTFEmail.setEditable(false);
        jTFCCEmail.setEditable(false);
        jTANotes.setEditable(false);
        jComboBox_Category.setEditable(false);
        jComboBox_Category.setEnabled(false);
        jCB_PmtTerms.setEnabled(false);
    }
    }

    /**
    * Loads the list of customer relationships for this supplier.
    */
    private void loadCSRelationTable() {
    // Refills the shared list from this supplier's relations; each row keeps the relation id and
    // the type label from getRelationshipTypeText.
    customer_list.clear();
    Data_TableCSRelation csrelations = Data_TableCSRelation.get_Pointer();
    TreeMap myrelations = csrelations.getCSRelationRecordsTreeMap(supplier);
    Iterator itrel = myrelations.values().iterator();
    while (itrel.hasNext()) {
        Data_Row_CSRelation nxt = (Data_Row_CSRelation) itrel.next();
        if (nxt != null) {
        String id = nxt.getVal(0);
        String label = nxt.getRelationshipTypeText();
        customer_list.add(new CustomerPreference(id,label));
        }
    }
    }

    class CategoryPreference {
    /**
     * included is the tick state; enterprise is true for rows from shared list 30 and false for
     * supplier-only names, and it drives the cell colour and the rename of the shared list.
     */
    boolean enterprise = true;
    boolean included;
    String category;

    CategoryPreference(Boolean include, String catName, boolean ent) {
        included = include;
        category = catName;
        enterprise = ent;
    }
    }

//*************************** Category Table
class CategoryTableModel extends AbstractTableModel {

    private final String[] columnNames =
        new String[]{
        " ",
        "Supplier Category Selections"};

    /**
     * Public so updateCatSelector can clear and refill it directly; the model is not notified
     * until fireTableDataChanged is called.
     */
    public ArrayList<CategoryPreference> category_list = new ArrayList<>();

    public CategoryTableModel() {
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        return getRealValueAt(row, col);
    }

    /**
     * The column type is taken from row 0, so column 0 reports Boolean and is drawn as a tick box.
     */
    @Override
    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }

    public boolean isEnterprise(int row) {
        return category_list.get(row).enterprise;
    }

    /**
     * Joins the ticked names with ", " in row order. For example, A ticked, B unticked and C
     * ticked give "A, C"; no ticks give an empty string.
     */
    public String getIncludedCategories() {
        String includeCats = "";
        boolean first = true;
        for (Iterator itcats = category_list.iterator(); itcats.hasNext(); ) {

            CategoryPreference nxtCat = (CategoryPreference) itcats.next();
            if (nxtCat.included && nxtCat.category != null) {
                if (first) {
                    first = false;
                    includeCats = nxtCat.category;
                } else
                    includeCats = includeCats + ", "+nxtCat.category;
            }
        }
        return includeCats;
    }

    public int getRowCount() {
        if (category_list == null) {
            return 0;
        } else {
            return category_list.size();
        }
    }

    private Object getRealValueAt(int row, int col) {
        CategoryPreference pref = (CategoryPreference) category_list.get(row);
        if (col == 0) {
            return pref.included;
        } else {
            return pref.category;
        }
    }

    /**
     * Only the tick column is editable; names change through editCategory.
     */
    public boolean isCellEditable(int row, int col) {
        return ((col == 0) ? true : false);
    }

    public void setValueAt(Object value, int row, int col) {
        CategoryPreference prefdata =
            (CategoryPreference) category_list.get(row);
        if (col == 0) {
            // A tick change stays in the row until getDataFromDialog or a category action copies
            // the joined names into field 17.
            prefdata.included = (Boolean) value;
        } else {
            prefdata.category = (String) value;
        }
        fireTableCellUpdated(row, col);
    }
    }

    //TableModel for Customer Preferences Table

    class CustomerPreference {
    /**
     * RelationID is the relation record's id; PreferenceType is the displayed label for the
     * relation type.
     */
    public String RelationID;
    public String PreferenceType;

    public CustomerPreference(String ID, String type) {
    RelationID=ID;
    PreferenceType = type;
    }
    }

    /**
     * Two-column model over the dialog's customer_list: the customer name, resolved live, and the
     * relation type label.
     */
    class CustPrefTabModel extends AbstractTableModel {

    private final String[] columnNames =
        new String[]{
             "Customer",
             "Relation"};
    private final ArrayList customer_list;

    public CustPrefTabModel(ArrayList inSup) {
        // The list is kept by reference, not copied, so the dialog's reloads change what this
        // model shows.
        customer_list = inSup;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        return getRealValueAt(row, col);
    }

    @Override
    public Class getColumnClass(int c) {
        // The column type is taken from row 0; both columns return strings.
        return getValueAt(0, c).getClass();
    }

    public int getRowCount() {
        if (customer_list == null) {
        return 0;
        } else {
        return customer_list.size();
        }
    }

    private Object getRealValueAt(int row, int col) {
        CustomerPreference pref = (CustomerPreference) customer_list.get(row);
        if (col == 0) {
        // The customer name is looked up on every read from the relation's field 2; an empty
        // string is shown when that customer is not found.
        Data_Row_CSRelation csr = dtcsr.getCSRelationByID(pref.RelationID);
        Data_Row_Customer supplier = dtc.getCustomerRecordByID(csr.getVal(2));
        if (supplier == null)
            return "";
        else
            return supplier.toString();
        } else {
        if (pref.PreferenceType == null)
            return "";
        else
            return pref.PreferenceType;
        }
    }

    /**
     * Only the relation column is editable, through the TYPE_LABELS combo box.
     */
    public boolean isCellEditable(int row, int col) {
        if (col==0)
        return false;
        else
        return true;
    }

    /**
     * A change to the type finds the label's index in TYPE_LABELS and stores it in the relation's
     * field 4. If the label matches none, the index ends equal to the array length.
     */
    public void setValueAt(Object value, int row, int col) {
        CustomerPreference pref = (CustomerPreference) customer_list.get(row);
        if (col == 0) {
        pref.RelationID = (String)value;
        } else {
        pref.PreferenceType = (String)value;
        try {
            int i = 0;
            while (i < Data_TableCSRelation.TYPE_LABELS.length) {
                if (pref.PreferenceType.equals(Data_TableCSRelation.TYPE_LABELS[i]))
                    break;
                i++;
            }
            Data_Row_CSRelation csrel = dtcsr.getCSRelationByID(pref.RelationID);
            csrel.setVal(4,Integer.toString(i));
            // The relation is saved at once, not on dialog save, so a type change persists even if
            // the dialog is cancelled.
            csrel.saveRecordToFile();
            dtcsr.runBackgroundTableUpdate();
            // The list is rebuilt from the refreshed relations, so the row shows the label derived
            // from the stored index.
            loadCSRelationTable();
            CustomerTableModel.fireTableDataChanged();
        } catch (Exception f) {
            // A failure while updating is shown in a log viewer over the dialog that holds the
            // table.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(jTCustTable),f,"Exception updating Customer-supplier relation");
        }
        }
        fireTableCellUpdated(row, col);
    }
    }

}//end class Supplier_Record_Dialog
