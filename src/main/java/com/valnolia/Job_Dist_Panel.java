/*
 * Edits the distribution part of a job: an ordered list of shipment ("Bulk") and mailing ("Mail")
 * records, kept as DistRec nodes under a DistList node inside the job record's DISTDATA value.
 * loadJob binds the static tree, table model and totals to a job. Selecting a table row copies
 * that record into the editor widgets through loadSelectedItem, and each edit listener writes the
 * widgets back with saveSelectedItem, which also refreshes totals, row heights and the edited row.
 * The isLoading flag stops listeners that fire during a load from writing a half-filled form back.
 * The job, tree, table, model and counters are static, so loadJob must run before anything reads
 * the model, and saveDistList stores the tree back into the job; static helpers also render the
 * list as HTML rows and plain text.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class
Job_Dist_Panel
        extends JPanel {

    /**
     * Sentinel entries placed in the supplier and customer combos; choosing one opens the record
     * editor for a new record instead of filling the destination fields.
     */
    final String ADDNEWSUP = "<Add New Supplier>";
    final String ADDNEWCUST = "<Add New Customer>";

    /**
     * Shared instances from get_Pointer, so every panel reads the same user settings and customer,
     * supplier and item tables.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Data_TableItems dti = Data_TableItems.get_Pointer();
    Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
    Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();

    JLabel jLComments = new JLabel("Overall Instructions");

    JPanel jPPreview = new JPanel(null, true);
    JButton jBAdd = new JButton("Add Shipment or Mailing");
    JButton jBAdd2 = new JButton("Add Shipment or Mailing");
    JButton jBPaste = new JButton("Paste");
    JButton jBCopy = new JButton("Copy");
    JButton jBDel = new JButton("Delete");
    JButton jBUp = new JButton("Up");
    JButton jBDn = new JButton("Down");
    /**
     * Static, like jTDist, so the static loadJob and updateTotals can reach them without an
     * instance; every panel shares this one totals pane and one table.
     */
    static JEditorPane jEPTotals = new JEditorPane();
    JScrollPane jSPDist = new JScrollPane();
    static JTable jTDist = new JTable();

    JPanel jPDRecord = new JPanel(null, true);
    JLabel jLDRDetails = new JLabel("Click the Add button to create a shipment.");
    JLabel jLShipType = new JLabel("Shipment Type", JLabel.RIGHT);

    JPanel jPDRMail = new JPanel(null, true);
    JLabel jLPostRate = new JLabel("Postal Rate", JLabel.RIGHT);
    /**
     * Each option combo is filled from a numbered network list, and its Add button appends to that
     * same list number, so 15 here pairs with jBAddPostRate.
     */
    JComboBox jCBPostRate = new JComboBox(Data_Network.getListValuesAL(15).toArray());
    JButton jBAddPostRate = new JButton("Add");
    JLabel jLPostSort = new JLabel("Pre-Sorting", JLabel.RIGHT);
    JComboBox jCBPostSort = new JComboBox(Data_Network.getListValuesAL(16).toArray());
    JButton jBAddPostSort = new JButton("Add");
    JLabel jLPostVeri = new JLabel("Verification", JLabel.RIGHT);
    JComboBox jCBPostVeri = new JComboBox(Data_Network.getListValuesAL(17).toArray());
    JButton jBAddPostVeri = new JButton("Add");
    JLabel jLAddressing = new JLabel("Addressing", JLabel.RIGHT);
    JComboBox jCBAddr = new JComboBox(Data_Network.getListValuesAL(19).toArray());
    JButton jBAddAddr = new JButton("Add");
    JLabel jLListPro = new JLabel("List Processing", JLabel.RIGHT);
    JComboBox jCBListPro = new JComboBox(Data_Network.getListValuesAL(18).toArray());
    JButton jBAddListPro = new JButton("Add");
    JLabel jLPostCalc = new JLabel("Estimated Postage Cost/Piece", JLabel.RIGHT);
    /**
     * Per-piece postage cost; initComponents gives it four fraction digits, and the total label
     * shows the record's quantity times this value.
     */
    Util_Price_Field uPFPostCPU = new Util_Price_Field(0.0, 12);
    JLabel jLPostTotal = new JLabel("Estimated Postage Cost Total", JLabel.RIGHT);
    JLabel jLPostTVal = new JLabel("Value", JLabel.RIGHT);

    JPanel jPDRDest = new JPanel(null, true);
    JTabbedPane jTPBulk = new JTabbedPane();

    JPanel jPDRPack = new JPanel(null, true);

    JLabel jLQuantity = new JLabel("Quantity", JLabel.RIGHT);
    /**
     * Preset quantity choices. loadQuantityAndUnitsLists inserts order line quantities starting at
     * index 6, so they land after "25" and before "Overs"; the combo is editable, so typed text is
     * kept as well.
     */
    static final String[] QUANTS = {
            "",
            "See RFQ Quantities",
            "1",
            "5",
            "10",
            "25",
            "Overs",
            "Extra Materials",
            "Remainder"
    };
    JComboBox jCBQuantity = new JComboBox(QUANTS);

    /**
     * Default unit names. loadQuantityAndUnitsLists rebuilds the units combo from this array and
     * then inserts kit items after its first entry.
     */
    static final String[] UNITS = {
            "Pieces",
            "Units",
            "Kits",
            "Samples",
            "Overs",
            "Books",
            "Booklets"
    };
    JComboBox jCBQtyUnits = new JComboBox(UNITS);

    JLabel jLCarrier = new JLabel("Carrier/Method", JLabel.RIGHT);
    JComboBox jCBCarrier = new JComboBox(Data_Network.getListValuesAL(14).toArray());
    JButton jBAddCarrier = new JButton("Add");

    JLabel jLAutofill = new JLabel("Destination Selector");
    JRadioButton jRBSupplier = new JRadioButton("Suppliers");
    JRadioButton jRBCustomer = new JRadioButton("Customers");
    JRadioButton jRBCSNone = new JRadioButton("none");
    ButtonGroup bGCS = new ButtonGroup();
    JPanel jPBG = new JPanel(null, true);
    /**
     * AutoCompletion wraps its own combo, reached through the comboBox field. The customer and
     * supplier combos occupy the same spot, and adjustRBCS shows at most one of them.
     */
    AutoCompletion jCBSupplier = new AutoCompletion(new JComboBox());
    JButton jBSupplier = new JButton("Add/Edit");
    AutoCompletion jCBCustomer = new AutoCompletion(new JComboBox());
    JButton jBCustomer = new JButton("Add/Edit");
    JLabel jLCompany = new JLabel("Company", JLabel.RIGHT);
    JTextField jTFCompany = new JTextField();
    JLabel jLContact = new JLabel("Contact/Phone", JLabel.RIGHT);
    JTextField jTFContact = new JTextField();
    JLabel jLPhone = new JLabel("Phone", JLabel.RIGHT);
    JTextField jTFPhone = new JTextField();
    JLabel jLAddress1 = new JLabel("Address", JLabel.RIGHT);
    JTextField jTFAddress1 = new JTextField();
    JLabel jLAddress2 = new JLabel(" ", JLabel.RIGHT);
    JTextField jTFAddress2 = new JTextField();
    JLabel jLCity = new JLabel("City");
    JTextField jTFCity = new JTextField();
    JLabel jLState = new JLabel("State/Prov.");
    JTextField jTFState = new JTextField();
    JLabel jLPost = new JLabel("Post Code");
    JTextField jTFPost = new JTextField();
    JLabel jLCountry = new JLabel("Country");
    JTextField jTFCountry = new JTextField();

    JLabel jLPack = new JLabel("Pack", JLabel.RIGHT);
    JComboBox jCBPack = new JComboBox(Data_Network.getListValuesAL(13).toArray());
    JButton jBAddPack = new JButton("Add");
    JLabel jLCtns = new JLabel("Mark Containers", JLabel.RIGHT);
    JCheckBox jCBCtnPO = new JCheckBox("Purchase Order Number");
    JCheckBox jCBCtnCount = new JCheckBox("Carton / Pallet Count");
    JCheckBox jCBCtnJob = new JCheckBox("Job Name & Number");
    JCheckBox jCBCtnSample = new JCheckBox("Tape Sample to Box");
    JCheckBox jCBCtnDept = new JCheckBox("Department Name");

    JLabel jLDRComment = new JLabel("Notes", JLabel.RIGHT);
    JScrollPane jSPDRComment = new JScrollPane();
    Util_Clean_Text jTADRComment = new Util_Clean_Text();
    JButton jBInsertSN = new JButton("Insert");
    JButton jBEditSN = new JButton("Edit");

    // members saved to file
    static Job_Record_Data job;
    /**
     * distInfo is the node saveDistList stores as DISTDATA; distList is its DistList child, whose
     * DistRec children are the table rows in order.
     */
    static ParseXML distInfo;
    static ParseXML distList;

    // utility members
    static DistTableModel dtm;
    /**
     * One renderer instance draws every cell, and adjustRowHeights also uses it to measure rows.
     */
    static P3TableCellRenderer p3tcr = new P3TableCellRenderer();
    /**
     * The DistRec node shown in the editor, or null when no row is selected; saveSelectedItem
     * writes straight into this node.
     */
    ParseXML selectedItem = null;
    /**
     * Set while loadSelectedItem fills the widgets. The setters fire listeners that call
     * saveSelectedItem, and that call returns early while this flag is set.
     */
    boolean isLoading = false;
    /**
     * Pixel widths of the quantity and instructions columns. They serve as the columns' preferred
     * widths and as the widths of the HTML tables drawn in those columns, so the content matches
     * its column.
     */
    static int[] colwidth = {110, 205};

    /**
     * Results of recalculateTotals: the summed quantity, the counts of Bulk and Mail records, and
     * whether every record had a nonzero quantity. getTotalsRows reads these without recomputing
     * them, so a recalculateTotals call must come first.
     */
    static int total = 0;
    static int cntB = 0;
    static int cntM = 0;
    static boolean showtotal = true;

    // Construction -----------------------------------------
    public
    Job_Dist_Panel() {
        // A failure during construction is shown in a log dialog instead of being thrown, so the
        // panel is still created, possibly only partly built.
        try {
            initComponents();
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception in Distribution Panel Constructor.");
        }
    } // END Constructor

    private
    void initComponents()
            throws Exception {
        // Absolute layout: Global.p3init places every child at fixed coordinates in its parent.
        setSize(795, 515);
        setLayout(null);

        Global.p3init(jBAdd, this, true, Global.D12B, 360, 30, 5, 5);

        Global.p3init(jEPTotals, this, true, Global.D11B, 360, 45, 5, 35);

        Global.p3init(jPPreview, this, true, null, 360, 325, 5, 80);
        Global.p3init(jBCopy, jPPreview, true, Global.D10P, 75, 20, 0, 305);
        Global.p3init(jBPaste, jPPreview, true, Global.D10P, 75, 20, 75, 305);
        Global.p3init(jBDel, jPPreview, true, Global.D10P, 70, 20, 150, 305);
        Global.p3init(jBUp, jPPreview, true, Global.D10P, 70, 20, 220, 305);
        Global.p3init(jBDn, jPPreview, true, Global.D10P, 70, 20, 290, 305);
        Global.p3init(jSPDist, jPPreview, true, null, 360, 305, 0, 0);

        Insets margin = new Insets(1, 1, 1, 1);
        jBAdd.setMargin(margin);
        jBCopy.setMargin(margin);
        jBPaste.setMargin(margin);
        jBDel.setMargin(margin);
        jBUp.setMargin(margin);
        jBDn.setMargin(margin);
        jBCustomer.setMargin(margin);
        jBSupplier.setMargin(margin);

        jEPTotals.setMargin(new Insets(4, 6, 4, 6));
        jEPTotals.setBackground(new Color(238, 238, 238));
        // HTML content lets updateTotals set a styled table as the pane's text; editing is turned
        // off because the pane only displays totals.
        jEPTotals.setContentType("text/html");
        jEPTotals.setBorder(Global.border);
        jEPTotals.setEditable(false);

        jSPDist.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jSPDist.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jSPDist.getViewport().add(jTDist);
        jSPDist.getViewport().setBackground(Color.WHITE);

        jTADRComment.setLineWrap(true);
        jTADRComment.setWrapStyleWord(true);

        uPFPostCPU.setFractionDigits(4);
        // Passes the static job to the price field at construction time, so it gets whichever job
        // loadJob last set.
        uPFPostCPU.setjob(job);

        jPDRecord.setBackground(Global.colorSelected);
        jPDRMail.setBackground(Global.colorSelected);
        jPDRDest.setBackground(Global.colorSelected);
        jPDRPack.setBackground(Global.colorSelected);
        jPBG.setBackground(Global.colorSelected);
        jRBCustomer.setBackground(Global.colorSelected);
        jRBSupplier.setBackground(Global.colorSelected);
        jCBCtnSample.setBackground(Global.colorSelected);
        jCBCtnPO.setBackground(Global.colorSelected);
        jCBCtnJob.setBackground(Global.colorSelected);
        jCBCtnDept.setBackground(Global.colorSelected);
        jCBCtnCount.setBackground(Global.colorSelected);
        jTPBulk.setBackground(Global.colorSelected);

        // Right-aligns the quantity choices, matching the right-aligned quantity cell in the
        // table.
        BasicComboBoxRenderer renderer = new BasicComboBoxRenderer();
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        jCBQuantity.setRenderer(renderer);

        Global.p3init(jPDRecord, this, true, null, 395, 400, 370, 5);
        Global.p3init(jLDRDetails, jPDRecord, true, Global.D12B, 300, 20, 5, 5);

        Global.p3init(jLQuantity, jPDRecord, true, Global.D10B, 90, 20, 5, 30);
        Global.p3init(jCBQuantity, jPDRecord, true, Global.D11B, 150, 20, 100, 30);
        Global.p3init(jCBQtyUnits, jPDRecord, true, Global.D11B, 140, 20, 250, 30);

        Global.p3init(jLDRComment, jPDRecord, true, Global.D10B, 85, 20, 5, 280);
        Global.p3init(jSPDRComment, jPDRecord, true, Global.D10P, 295, 80, 95, 280);
        Global.p3init(jTADRComment, jSPDRComment.getViewport(), true, Global.D10P, 295, 80, 95, 280);
        Global.p3init(jBInsertSN, jPDRecord, true, Global.D10B, 85, 20, 5, 305);
        Global.p3init(jBEditSN, jPDRecord, true, Global.D10B, 85, 20, 5, 330);
        Global.p3init(jBAdd2, jPDRecord, true, Global.D12B, 385, 30, 5, 365);

        // The mail panel and the bulk tab pane, added further down, share the same area of
        // jPDRecord; loadSelectedItem shows whichever one matches the record type.
        Global.p3init(jPDRMail, jPDRecord, false, null, 390, 220, 5, 55);

        Global.p3init(jLPostRate, jPDRMail, true, Global.D10B, 90, 20, 0, 5);
        Global.p3init(jCBPostRate, jPDRMail, true, Global.D10P, 230, 20, 95, 5);
        Global.p3init(jBAddPostRate, jPDRMail, true, Global.D10B, 60, 20, 325, 5);

        Global.p3init(jLPostCalc, jPDRMail, true, Global.D10B, 180, 20, 0, 30);
        Global.p3init(uPFPostCPU, jPDRMail, true, Global.D10P, 80, 20, 185, 30);
        Global.p3init(jLPostTotal, jPDRMail, true, Global.D10B, 180, 20, 0, 55);
        Global.p3init(jLPostTVal, jPDRMail, true, Global.D10P, 80, 20, 185, 55);

        Global.p3init(jLPostSort, jPDRMail, true, Global.D10B, 90, 20, 0, 80);
        Global.p3init(jCBPostSort, jPDRMail, true, Global.D10P, 230, 20, 95, 80);
        Global.p3init(jBAddPostSort, jPDRMail, true, Global.D10B, 60, 20, 325, 80);

        Global.p3init(jLPostVeri, jPDRMail, true, Global.D10B, 90, 20, 0, 105);
        Global.p3init(jCBPostVeri, jPDRMail, true, Global.D10P, 230, 20, 95, 105);
        Global.p3init(jBAddPostVeri, jPDRMail, true, Global.D10B, 60, 20, 325, 105);

        Global.p3init(jLAddressing, jPDRMail, true, Global.D10B, 90, 20, 0, 130);
        Global.p3init(jCBAddr, jPDRMail, true, Global.D10P, 230, 20, 95, 130);
        Global.p3init(jBAddAddr, jPDRMail, true, Global.D10B, 60, 20, 325, 130);

        Global.p3init(jLListPro, jPDRMail, true, Global.D10B, 90, 20, 0, 155);
        Global.p3init(jCBListPro, jPDRMail, true, Global.D10P, 230, 20, 95, 155);
        Global.p3init(jBAddListPro, jPDRMail, true, Global.D10B, 60, 20, 325, 155);

        jTPBulk.add(jPDRDest, "Destination/Carrier", 0);
        jTPBulk.add(jPDRPack, "Packing", 1);
        P3Util.setTabbedPaneComponentBorders(jTPBulk, Global.BORDERS);
        Global.p3init(jTPBulk, jPDRecord, true, null, 385, 220, 5, 55);

        Global.p3init(jLCarrier, jPDRDest, true, Global.D10B, 85, 20, 0, 5);
        Global.p3init(jCBCarrier, jPDRDest, true, Global.D11B, 230, 20, 90, 5);
        Global.p3init(jBAddCarrier, jPDRDest, true, Global.D10B, 60, 20, 320, 5);

        Global.p3init(jLAutofill, jPDRDest, true, Global.D10B, 180, 15, 5, 30);
        Global.p3init(jPBG, jPDRDest, true, Global.D9P, 85, 30, 5, 45);
        Global.p3init(jRBCustomer, jPBG, true, Global.D9P, 85, 15, 0, 0);
        Global.p3init(jRBSupplier, jPBG, true, Global.D9P, 85, 15, 0, 15);
        // The none button belongs to the group so that loadSelectedBulkItem can deselect both
        // contact radios by selecting it.
        Global.p3init(jRBCSNone, jPBG, false, Global.D9P, 85, 15, 0, 35);
        Global.p3init(jCBCustomer.comboBox, jPDRDest, false, Global.D10P, 230, 20, 90, 45);
        Global.p3init(jBCustomer, jPDRDest, false, Global.D10B, 60, 20, 320, 45);
        Global.p3init(jCBSupplier.comboBox, jPDRDest, false, Global.D10P, 230, 20, 90, 45);
        Global.p3init(jBSupplier, jPDRDest, false, Global.D10B, 60, 20, 320, 45);
        Global.p3init(jLCompany, jPDRDest, true, Global.D10B, 85, 20, 0, 75);
        Global.p3init(jTFCompany, jPDRDest, true, Global.D10P, 290, 20, 90, 75);
        Global.p3init(jLContact, jPDRDest, true, Global.D10B, 85, 20, 0, 95);
        Global.p3init(jTFContact, jPDRDest, true, Global.D10P, 190, 20, 90, 95);
        Global.p3init(jTFPhone, jPDRDest, true, Global.D10P, 100, 20, 280, 95);
        Global.p3init(jLAddress1, jPDRDest, true, Global.D10B, 85, 20, 0, 115);
        Global.p3init(jTFAddress1, jPDRDest, true, Global.D10P, 290, 20, 90, 115);
        Global.p3init(jLAddress2, jPDRDest, true, Global.D10B, 85, 20, 0, 135);
        Global.p3init(jTFAddress2, jPDRDest, true, Global.D10P, 290, 20, 90, 135);
        Global.p3init(jLCity, jPDRDest, true, Global.D10B, 115, 15, 90, 155);
        Global.p3init(jTFCity, jPDRDest, true, Global.D10P, 115, 20, 90, 170);
        Global.p3init(jLState, jPDRDest, true, Global.D10B, 75, 15, 205, 155);
        Global.p3init(jTFState, jPDRDest, true, Global.D10P, 75, 20, 205, 170);
        Global.p3init(jLPost, jPDRDest, true, Global.D10B, 55, 15, 280, 155);
        Global.p3init(jTFPost, jPDRDest, true, Global.D10P, 55, 20, 280, 170);
        Global.p3init(jLCountry, jPDRDest, true, Global.D10B, 45, 15, 335, 155);
        Global.p3init(jTFCountry, jPDRDest, true, Global.D10P, 45, 20, 335, 170);

        Global.p3init(jLPack, jPDRPack, true, Global.D10B, 85, 20, 0, 30);
        Global.p3init(jCBPack, jPDRPack, true, Global.D11B, 230, 20, 90, 30);
        Global.p3init(jBAddPack, jPDRPack, true, Global.D10B, 60, 20, 320, 30);
        Global.p3init(jLCtns, jPDRPack, true, Global.D10B, 85, 20, 0, 70);
        Global.p3init(jCBCtnPO, jPDRPack, true, Global.D10P, 150, 20, 90, 70);
        Global.p3init(jCBCtnCount, jPDRPack, true, Global.D10P, 150, 20, 90, 90);
        Global.p3init(jCBCtnJob, jPDRPack, true, Global.D10P, 150, 20, 90, 110);
        Global.p3init(jCBCtnSample, jPDRPack, true, Global.D10P, 150, 20, 90, 130);
        Global.p3init(jCBCtnDept, jPDRPack, true, Global.D10P, 150, 20, 90, 150);

        //Set Component properties
        jBEditSN.setToolTipText("Edit Saved Shipment Comment");
        jBInsertSN.setToolTipText("Insert Saved Shipment Comment");
        jBCustomer.setToolTipText("Edits the selected Customer or \nAdds a Customer to your Customer List");
        jBSupplier.setToolTipText("Edits the selected Supplier or \nAdds a Supplier to your Supplier List");
        jBAddPack.setToolTipText("Add Packing text to your Enterprise Packing Options List");
        jBAddCarrier.setToolTipText("Add Carrier text to your Enterprise Carrier Options List");
        jBAddAddr.setToolTipText("Add Addressing text to your Enterprise Addressing Options List");
        jBAddListPro.setToolTipText("Add List Processing text to your Enterprise List Processing Options List");
        jBAddPostRate.setToolTipText("Add Postal Rate text to your Enterprise Postal Rate Options List");
        jBAddPostSort.setToolTipText("Add Postal Sorting text to your Enterprise Postal Sorting Options List");
        jBAddPostVeri.setToolTipText("Add Postal Verification text to your Enterprise Postal Verification Options List");
        // Editable combos accept values that are not in their lists. saveSelectedItem stores
        // getSelectedItem().toString(), so typed text is saved too.
        jCBQuantity.setEditable(true);
        jCBQtyUnits.setEditable(true);
        jCBCarrier.setEditable(true);
        jCBPostRate.setEditable(true);
        jCBPostSort.setEditable(true);
        jCBPostVeri.setEditable(true);
        jCBAddr.setEditable(true);
        jCBListPro.setEditable(true);
        jCBPack.setEditable(true);
        jCBCustomer.comboBox.setMaximumRowCount(15);
        jCBSupplier.comboBox.setMaximumRowCount(15);
        jCBQtyUnits.setMaximumRowCount(15);
        jCBQuantity.setMaximumRowCount(15);


        // Fills the contact combos once at construction; AddEditCustomer and AddEditSupplier
        // reload them after each edit.
        loadSupplierCB();
        loadCustomerCB();
        jPDRecord.setBorder(Global.border);

        jLPostTVal.setBorder(Global.border);
        bGCS.add(jRBCustomer);
        bGCS.add(jRBSupplier);
        bGCS.add(jRBCSNone);

        jSPDRComment.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jSPDRComment.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        //Add Listeners
        jTDist.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            // Drives the editor from the table selection. Adjusting events are skipped, so a drag
            // loads only the final row. Row -1 (for example after a fireTableDataChanged clears
            // the selection) hides the editor.
            public void valueChanged(ListSelectionEvent e) {
                try {
                    if (!e.getValueIsAdjusting()) {
                        int row = jTDist.getSelectedRow();
                        if (row == -1) {
                            selectedItem = null;
                            loadSelectedItem();
                        } else {
                            // The model maps row n to the nth DistRec, so the table index picks
                            // the same node. A node equal to the current selectedItem is not
                            // reloaded, which keeps the widgets untouched when the same record is
                            // reselected, as after a move.
                            ParseXML sel = distList.getNthSubNode("DistRec", row);
                            if (!sel.equals(selectedItem)) {
                                selectedItem = sel;
                                loadSelectedItem();
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });

        // A quantity change alters the postage, so after saving, the postage total label is
        // recomputed from the stored record.
        jCBQuantity.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
                jLPostTVal.setText(getPostageTotal(selectedItem));
            }
        });

        // The price field switches between an edit form and a display form as focus comes and
        // goes. On leaving it, the value is saved and the postage total is refreshed.
        uPFPostCPU.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                uPFPostCPU.setToEdit();
            }

            public void focusLost(FocusEvent e) {
                uPFPostCPU.setToDisplay();
                saveSelectedItem();
                jLPostTVal.setText(getPostageTotal(selectedItem));
            }
        });

        // Choosing or typing in any option combo, or ticking a carton checkbox, saves at once;
        // while isLoading is set these calls do nothing.
        jCBPostRate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBPostSort.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBPostVeri.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBAddr.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBListPro.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBCarrier.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        // setQty runs first, so a kit build quantity it fills in is included in the save.
        jCBQtyUnits.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setQty();
                saveSelectedItem();
            }
        });
        jCBQuantity.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBPack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });

        jCBCtnCount.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBCtnDept.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBCtnJob.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBCtnPO.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        jCBCtnSample.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveSelectedItem();
            }
        });
        // The radios only switch which contact combo is visible; ContactType is written at the
        // next saveSelectedItem.
        jRBSupplier.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                adjustRBCS();
            }
        });
        jRBCustomer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                adjustRBCS();
            }
        });
        jBSupplier.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AddEditSupplier();
            }
        });
        jBCustomer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AddEditCustomer();
            }
        });
        // The Add button above the table and the one at the foot of the editor do the same thing.
        jBAdd.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                addItem();
            }
        });
        jBAdd2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                addItem();
            }
        });
        jBPaste.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                pasteItem();
            }
        });
        jBCopy.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                copyItem();
            }
        });
        jBDel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                deleteItem();
            }
        });
        jBUp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveUp();
            }
        });
        jBDn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveDown();
            }
        });
        // Each Add button passes its combo and the same list number that filled that combo at
        // construction.
        jBAddPack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                user.networkdata.addToList(jCBPack, 13);
            }
        });
        jBAddCarrier.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                user.networkdata.addToList(jCBCarrier, 14);
            }
        });
        jBAddPostRate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                user.networkdata.addToList(jCBPostRate, 15);
            }
        });
        jBAddPostSort.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                user.networkdata.addToList(jCBPostSort, 16);
            }
        });
        jBAddPostVeri.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                user.networkdata.addToList(jCBPostVeri, 17);
            }
        });
        jBAddListPro.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                user.networkdata.addToList(jCBListPro, 18);
            }
        });
        jBAddAddr.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                user.networkdata.addToList(jCBAddr, 19);
            }
        });
        // Picking a customer or supplier copies its contact details into the destination fields
        // and saves. This also fires when loadSelectedBulkItem sets the selection.
        jCBCustomer.comboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setCust();
            }
        });
        jCBSupplier.comboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setSupp();
            }
        });
        jBEditSN.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                editSN();
            }
        });
        jBInsertSN.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                insertSN();
            }
        });

        // Text fields save only when focus leaves them, not on each keystroke.
        jTADRComment.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });
        jTFCompany.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });
        jTFContact.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });
        jTFPhone.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });
        jTFAddress1.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });
        jTFAddress2.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });
        jTFCity.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });
        jTFState.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });
        jTFPost.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });
        jTFCountry.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                saveSelectedItem();
            }
        });

    } // END initComponents

    /**
     * Binds the static state to a job. A null job is ignored, and the previously loaded job stays
     * in place.
     */
    public static
    void loadJob(Job_Record_Data inJob) {
        if (inJob == null) {
            return;
        }
        job = inJob;
        distInfo = job.job_Record.getParseXMLValue("DISTDATA");
        // A job without distribution data gets a fresh DistInfo. The DistList child is created and
        // attached here, so rows added later sit inside the tree that saveDistList stores.
        if (distInfo == null) {
            distInfo = new ParseXML("DistInfo");
        }
        distList = distInfo.getFirstSubNode("DistList");
        if (distList == null) {
            distList = new ParseXML("DistList");
            distInfo.addSubNode(distList);
        }

        // A new model per job. It reads distList live, so row changes only need table events, not
        // a reload.
        dtm = new DistTableModel();
        jTDist.setModel(dtm);
        jTDist.setDefaultRenderer(Object.class, p3tcr);
        jTDist.getColumnModel().getColumn(0).setPreferredWidth(colwidth[0]);
        jTDist.getColumnModel().getColumn(1).setPreferredWidth(colwidth[1]);
        // Selecting the first row fires the selection listener, which loads that record into the
        // editor.
        if (jTDist.getRowCount() > 0) {
            jTDist.setRowSelectionInterval(0, 0);
        }
        updateTotals();
    } // END loadJob

    public
    void loadSelectedItem() {
        // Copies selectedItem into the widgets with isLoading set, so the setters' listeners do
        // not save. With no selection, the record-specific widgets are hidden, the flag is cleared
        // and nothing else is changed.
        isLoading = true;
        if (selectedItem == null) {
            jPDRecord.setVisible(false);
            jTPBulk.setVisible(false);
            jPDRMail.setVisible(false);
            jLQuantity.setVisible(false);
            jCBQuantity.setVisible(false);
            jCBQtyUnits.setVisible(false);
            jLDRComment.setVisible(false);
            jSPDRComment.setVisible(false);
            jBEditSN.setVisible(false);
            jBInsertSN.setVisible(false);
            isLoading = false;
            return;
        } else {
            jPDRecord.setVisible(true);
            jLQuantity.setVisible(true);
            jCBQuantity.setVisible(true);
            jCBQtyUnits.setVisible(true);
            jLDRComment.setVisible(true);
            jSPDRComment.setVisible(true);
            jBEditSN.setVisible(true);
            jBInsertSN.setVisible(true);
            String type = selectedItem.getValue1stSubNode("Type");
            // Type chooses the editor: Bulk shows the destination and packing tabs, Mail shows the
            // postal panel, and any other value hides both while still showing quantity, units and
            // notes.
            if (type.equals("Bulk")) {
                jLDRDetails.setText("Shipment Details Editor");
                jTPBulk.setVisible(true);
                jPDRMail.setVisible(false);
            } else if (type.equals("Mail")) {
                jLDRDetails.setText("Mailing Details Editor");
                jTPBulk.setVisible(false);
                jPDRMail.setVisible(true);
            } else {
                jLDRDetails.setText("");
                jTPBulk.setVisible(false);
                jPDRMail.setVisible(false);

            }
        }

        // Both loaders run whatever the type, so hidden widgets hold this record's values rather
        // than the previous record's.
        loadSelectedBulkItem();
        loadSelectedMailItem();

        jCBQuantity.setSelectedItem(selectedItem.getValue1stSubNode("Quantity"));
        jCBQtyUnits.setSelectedItem(selectedItem.getValue1stSubNode("QtyUnits"));
        jTADRComment.setText(selectedItem.getValue1stSubNode("Comment"));

        isLoading = false;
    } // END loadSelectedItem

    public
    void loadSelectedBulkItem() {

        //Destination Tab
        String contacttype = selectedItem.getValue1stSubNode("ContactType");
        // Setting a contact combo fires its action listener, which runs setCust or setSupp and
        // copies the directory record's details into the text fields. The setText calls below then
        // overwrite those with this record's stored values, so edits saved in the record take
        // precedence.
        if (contacttype.equals("Customer")) {
            jRBCustomer.setSelected(true);
            String contactID = selectedItem.getValue1stSubNode("ContactIndex");
            Data_Row_Customer cust = dtc.getCustomerRecordByID(contactID);
            jCBCustomer.comboBox.setSelectedItem(cust);
            jCBSupplier.comboBox.setSelectedItem(null);
        } else if (contacttype.equals("Supplier")) {
            jRBSupplier.setSelected(true);
            String contactID = selectedItem.getValue1stSubNode("ContactIndex");
            Data_Row_Supplier sup = Data_TableSuppliers.get_Pointer().getSupplierRecordByID(contactID);
            jCBSupplier.comboBox.setSelectedItem(sup);
            jCBCustomer.comboBox.setSelectedItem(null);
        } else {
            // With no stored contact type, the hidden none button is selected, which deselects
            // both contact radios.
            jRBCSNone.setSelected(true);
        }
        // Programmatic setSelected on a radio fires no action event, so the combo visibility is
        // adjusted here explicitly.
        adjustRBCS();
        jCBCarrier.setSelectedItem(selectedItem.getValue1stSubNode("Carrier"));
        jTFCompany.setText(selectedItem.getValue1stSubNode("Company"));
        jTFContact.setText(selectedItem.getValue1stSubNode("Contact"));
        jTFPhone.setText(selectedItem.getValue1stSubNode("Phone"));
        jTFAddress1.setText(selectedItem.getValue1stSubNode("Address1"));
        jTFAddress2.setText(selectedItem.getValue1stSubNode("Address2"));
        jTFCity.setText(selectedItem.getValue1stSubNode("City"));
        jTFState.setText(selectedItem.getValue1stSubNode("State"));
        jTFPost.setText(selectedItem.getValue1stSubNode("Post"));
        jTFCountry.setText(selectedItem.getValue1stSubNode("Country"));
        jCBPack.setSelectedItem(selectedItem.getValue1stSubNode("Pack"));
        // Carton options are stored as "Y" or "N"; any value other than "Y" leaves the box
        // unticked.
        jCBCtnCount.setSelected(selectedItem.getValue1stSubNode("CtnCount").equals("Y"));
        jCBCtnPO.setSelected(selectedItem.getValue1stSubNode("CtnPO").equals("Y"));
        jCBCtnJob.setSelected(selectedItem.getValue1stSubNode("CtnJob").equals("Y"));
        jCBCtnSample.setSelected(selectedItem.getValue1stSubNode("CtnSample").equals("Y"));
        jCBCtnDept.setSelected(selectedItem.getValue1stSubNode("CtnDept").equals("Y"));

    } // ENDloadSelectedBulkItem

    public
    void loadSelectedMailItem() {
        // These combos are editable, so the stored text is selected even when it is not one of the
        // list's entries.
        jCBPostRate.setSelectedItem(selectedItem.getValue1stSubNode("PostRate"));
        jCBPostSort.setSelectedItem(selectedItem.getValue1stSubNode("PostSort"));
        jCBPostVeri.setSelectedItem(selectedItem.getValue1stSubNode("PostVeri"));
        jCBAddr.setSelectedItem(selectedItem.getValue1stSubNode("Addressing"));
        jCBListPro.setSelectedItem(selectedItem.getValue1stSubNode("ListPro"));

        uPFPostCPU.setValue(selectedItem.getValue1stSubNode("PostCPU"));
        // The total is computed from the stored record, not the field, so it shows what was last
        // saved.
        jLPostTVal.setText(getPostageTotal(selectedItem));
    } // END loadSelected Mail Item

    /**
     * Copies a supplier's contact details into the destination fields and saves them. The blank
     * entry does nothing. The add-new entry opens the editor first and continues with the record
     * it returns, or stops if it returns null.
     */
    public
    void setSupp() {
        Object obj = jCBSupplier.comboBox.getSelectedItem();
        if (obj == null) {
            return;
        }
        if (obj.equals("")) {
            return;
        }
        if (obj.equals(ADDNEWSUP)) {
            obj = AddEditSupplier();
        }
        if (obj == null) {
            return;
        }
        Data_Row_Supplier rec = (Data_Row_Supplier) obj;

        // Columns of the supplier row copied in: 2 company, 3 contact, 13 phone, 5 and 6 address
        // lines, 7 city, 8 state, 9 post code, 10 country.
        jTFCompany.setText(rec.getVal(2));
        jTFContact.setText(rec.getVal(3));
        jTFPhone.setText(rec.getVal(13));
        jTFAddress1.setText(rec.getVal(5));
        jTFAddress2.setText(rec.getVal(6));
        jTFCity.setText(rec.getVal(7));
        jTFState.setText(rec.getVal(8));
        jTFPost.setText(rec.getVal(9));
        jTFCountry.setText(rec.getVal(10));
        saveSelectedItem();
    } // END setSupp

    /**
     * Same flow as setSupp, for the customer combo, with the same column numbers on the customer
     * row.
     */
    public
    void setCust() {
        Object obj = jCBCustomer.comboBox.getSelectedItem();
        if (obj == null) {
            return;
        }
        if (obj.equals("")) {
            return;
        }
        if (obj.equals(ADDNEWCUST)) {
            obj = AddEditCustomer();
        }
        if (obj == null) {
            return;
        }
        Data_Row_Customer rec = (Data_Row_Customer) obj;

        jTFCompany.setText(rec.getVal(2));
        jTFContact.setText(rec.getVal(3));
        jTFPhone.setText(rec.getVal(13));
        jTFAddress1.setText(rec.getVal(5));
        jTFAddress2.setText(rec.getVal(6));
        jTFCity.setText(rec.getVal(7));
        jTFState.setText(rec.getVal(8));
        jTFPost.setText(rec.getVal(9));
        jTFCountry.setText(rec.getVal(10));
        saveSelectedItem();

    } // END setCust

    /**
     * Edits the stored shipping note kept in the user's default text slot 16, which insertSN
     * copies into a record's notes. The dialog is modal, so setVisible blocks until it is hidden,
     * and only the Save handler added here writes the text back.
     */
    public
    void editSN() {
        Util_TextAreaDialog dialog = new Util_TextAreaDialog(Global.getParentDialog(this), false);
        dialog.jta.setEditable(true);
        dialog.setTitle("Stored Shipping and Packing Note Editor");
        dialog.setText(user.getDefText(16));
        dialog.setSize(500, 400);
        dialog.jbClose.setText("Cancel");
        dialog.jbSave.setVisible(true);
        dialog.jbSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                user.setDefText(16, dialog.jta.getText());
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        dialog.setModal(true);
        dialog.setVisible(true);
        // This dispose runs once the modal call returns, so it also covers closing without Save;
        // the Save handler has already disposed in the other case.
        dialog.dispose();
    } // END editSN

    public
    void insertSN() {

        // Replaces the whole notes text rather than inserting at the caret, and shows a hint when
        // no note is stored. The record picks up the text at the next saveSelectedItem.
        if (user.getDefText(16).equals("")) {
            jTADRComment.setText("You need to create a Stock Shipping Note before you can add it. Click the edit button to create/edit one.");
        } else {
            jTADRComment.setText(user.getDefText(16));
        }
    } // END  insertSN

    /******************************************************************************
     * Sets jEPTotals Text
     ******************************************************************************/
    public static
    void updateTotals() {
        // Recalculates first because getTotalsRows reads the counters without refreshing them. The
        // first body row is the total quantity, which getTotalsRows may return as null when
        // suppressed; the second is the shipment and mailing counts.
        recalculateTotals();

        P3HTML.Table block = new P3HTML.Table();
        block.addBodyRow(getTotalsRows());
        block.addBodyRow(JobSpecString.getLineRow("", getCountsText()));

        block.setProperty("class", "job-specifications");
        P3HTML.applyStyles(block);

        jEPTotals.setText(block.toString());
    } // END updateTotals

    private static
    void recalculateTotals() {

        // Reset so that repeated calls do not accumulate across runs.
        total = 0;
        cntB = 0;
        cntM = 0;
        showtotal = true;

        // Walks every DistRec in table order. Example: two Bulk records with quantities 500 and
        // 250 give total 750, cntB 2 and showtotal true. A further Mail record whose quantity
        // reads as 0 leaves the total at 750, makes cntM 1 and sets showtotal to false.
        for (int i = 0; i < dtm.getRowCount(); i++) {
            ParseXML row = distList.getNthSubNode("DistRec", i);

            // Quantity is free text (the presets include "Overs" and "Remainder"), so it is
            // cleaned before parsing. A value that reads as 0 marks the total as incomplete.
            int val = P3Util.stringToInt(P3Util.cleanNumberString(row.getValue1stSubNode("Quantity")));
            if (val == 0) {
                showtotal = false;
            }
            total += val;
            String type = row.getValue1stSubNode("Type");
            // A record of any other type still adds to the total but to neither count.
            if (type.equals("Mail")) {
                cntM++;
            }
            if (type.equals("Bulk")) {
                cntB++;
            }
        }
    } // END  recalculateTotals

    public static
    String getCountsText() {
        // Recalculates itself, so it can be called on its own. Examples: 2 Bulk and 1 Mail give
        // "Shipments: 2 - Mailings: 1"; 3 Mail only give "Mailings: 3"; no records give an empty
        // string.
        recalculateTotals();
        String retval = "";
        if (cntB + cntM > 0) {
            if (cntB > 0) {
                retval += "Shipments: " + cntB;
            }
            if (cntM > 0) {
                if (!retval.isEmpty()) {
                    retval += " - ";
                }
                retval += "Mailings: " + cntM;
            }
        }
        return retval;
    } // END  getCountsText

    /**
     * Uses the counters as left by the last recalculateTotals call; every caller in this class
     * recalculates first.
     */
    public static
    P3HTML.Row getTotalsRows() {
        // Suppress row entirely if showtotal flag is false --
        if (!showtotal) {
            return null;
        }
        // or if the total quantity is zero
        if (total == 0) {
            return null;
        }
        // or if the suppress total flag is set in the user enterprise settings
        String suppressTot = Data_User_Settings.getEnterpriseString("SuppressShipTotals");
        if (suppressTot.equalsIgnoreCase("Y")) {
            return null;
        } else {
            // Example: a total of 750 produces a sub-heading row holding 750 formatted by
            // Global.quantityFormat, with the label "Total quantity to ship".
            return JobSpecString.getSubHeadingRow(Global.quantityFormat.format(total), "Total quantity to ship");
        }
    }

    /**
     * Postage for one record is its quantity times its per-piece cost, both read from the record
     * rather than the widgets. Example: quantity 1000 at 0.2450 gives 245.0, formatted with
     * Global.moneyFormat; a quantity that reads as 0 gives zero.
     */
    public static
    String getPostageTotal(ParseXML rec) {
        int quantity = P3Util.stringToInt(P3Util.cleanNumberString(rec.getValue1stSubNode("Quantity")));
        double rate = P3Util.stringToDouble(P3Util.cleanNumberString(rec.getValue1stSubNode("PostCPU")));
        String retval = Global.moneyFormat.format(quantity * rate);
        return retval;
    } // END  getPostageTotal

    /**
     * Copies the editor widgets into selectedItem, and does nothing with no selection or while a
     * record is loading. Quantity, units and notes are always written. Postal fields are written
     * only for Mail records, and destination, packing and contact fields only for Bulk records.
     */
    public
    void saveSelectedItem() {
        if (selectedItem == null) {
            return;
        }
        if (isLoading) {
            return;
        }
        selectedItem.setFirstSubNode("Quantity", jCBQuantity.getSelectedItem().toString());
        selectedItem.setFirstSubNode("QtyUnits", jCBQtyUnits.getSelectedItem().toString());
        selectedItem.setFirstSubNode("Comment", jTADRComment.getText());
        if (selectedItem.getValue1stSubNode("Type").equals("Mail")) {
            selectedItem.setFirstSubNode("PostRate", jCBPostRate.getSelectedItem().toString());
            selectedItem.setFirstSubNode("PostSort", jCBPostSort.getSelectedItem().toString());
            selectedItem.setFirstSubNode("Addressing", jCBAddr.getSelectedItem().toString());
            selectedItem.setFirstSubNode("ListPro", jCBListPro.getSelectedItem().toString());
            selectedItem.setFirstSubNode("PostVeri", jCBPostVeri.getSelectedItem().toString());
            // Stored as the field's numeric value turned into text; getPostageTotal and
            // getInstructionsText parse it back.
            selectedItem.setFirstSubNode("PostCPU", uPFPostCPU.getValue() + "");
        }

        if (selectedItem.getValue1stSubNode("Type").equals("Bulk")) {
            selectedItem.setFirstSubNode("Carrier", jCBCarrier.getSelectedItem().toString());
            selectedItem.setFirstSubNode("Company", jTFCompany.getText());
            selectedItem.setFirstSubNode("Contact", jTFContact.getText());
            selectedItem.setFirstSubNode("Phone", jTFPhone.getText());
            selectedItem.setFirstSubNode("Address1", jTFAddress1.getText());
            selectedItem.setFirstSubNode("Address2", jTFAddress2.getText());
            selectedItem.setFirstSubNode("City", jTFCity.getText());
            selectedItem.setFirstSubNode("State", jTFState.getText());
            selectedItem.setFirstSubNode("Post", jTFPost.getText());
            selectedItem.setFirstSubNode("Country", jTFCountry.getText());
            selectedItem.setFirstSubNode("Pack", jCBPack.getSelectedItem().toString());
            // Each carton box becomes "Y" or "N", the values that loadSelectedBulkItem and
            // getInstructionsText test for.
            if (jCBCtnPO.isSelected()) {
                selectedItem.setFirstSubNode("CtnPO", "Y");
            } else {
                selectedItem.setFirstSubNode("CtnPO", "N");
            }
            if (jCBCtnJob.isSelected()) {
                selectedItem.setFirstSubNode("CtnJob", "Y");
            } else {
                selectedItem.setFirstSubNode("CtnJob", "N");
            }
            if (jCBCtnCount.isSelected()) {
                selectedItem.setFirstSubNode("CtnCount", "Y");
            } else {
                selectedItem.setFirstSubNode("CtnCount", "N");
            }
            if (jCBCtnSample.isSelected()) {
                selectedItem.setFirstSubNode("CtnSample", "Y");
            } else {
                selectedItem.setFirstSubNode("CtnSample", "N");
            }
            if (jCBCtnDept.isSelected()) {
                selectedItem.setFirstSubNode("CtnDept", "Y");
            } else {
                selectedItem.setFirstSubNode("CtnDept", "N");
            }
            // The contact link stores the directory row's column 0 as ContactIndex, which
            // loadSelectedBulkItem looks up again by ID. A null or blank selection clears the
            // index, and a string entry such as the add-new sentinel leaves the previous index as
            // it was. With the none button selected, neither branch runs, and ContactType and
            // ContactIndex keep their stored values.
            if (jRBCustomer.isSelected()) {
                selectedItem.setFirstSubNode("ContactType", "Customer");

                Object obj = jCBCustomer.comboBox.getSelectedItem();
                if (obj == null) {
                    selectedItem.setFirstSubNode("ContactIndex", "");
                } else if (obj.equals("")) {
                    selectedItem.setFirstSubNode("ContactIndex", "");
                } else if (Data_Row_Customer.class.isInstance(obj)) {
                    try {
                        String id = ((Data_Row_Customer) obj).getVal(0);
                        selectedItem.setFirstSubNode("ContactIndex", id);
                    } catch (Exception e) {
                    }
                }
            } else if (jRBSupplier.isSelected()) {
                selectedItem.setFirstSubNode("ContactType", "Supplier");

                Object obj = jCBSupplier.comboBox.getSelectedItem();
                if (obj == null) {
                    selectedItem.setFirstSubNode("ContactIndex", "");
                } else if (obj.equals("")) {
                    selectedItem.setFirstSubNode("ContactIndex", "");
                } else if (Data_Row_Supplier.class.isInstance(obj)) {
                    try {
                        String id = ((Data_Row_Supplier) obj).getVal(0);
                        selectedItem.setFirstSubNode("ContactIndex", id);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Refreshes the totals pane and the row heights, since the instructions text may now span
        // more lines, then the edited row. fireTableRowsUpdated keeps the table selection, unlike
        // the fireTableDataChanged used by the list edits.
        updateTotals();
        adjustRowHeights();
        int sel = jTDist.getSelectedRow();
        dtm.fireTableRowsUpdated(sel, sel);
    } // END saveSelectedItem

    /**
     * Flushes the form first, so a field that still has focus is captured, then stores the whole
     * DistInfo tree in the job as DISTDATA.
     */
    public
    void saveDistList() {
        saveSelectedItem();
        job.job_Record.setValue("DISTDATA", distInfo);
    } // END saveDistList

    /**
     * Shows the combo and Add/Edit button for whichever contact radio is selected and hides the
     * other pair; when none is selected, both pairs are hidden.
     */
    public
    void adjustRBCS() {
        jCBCustomer.comboBox.setVisible(jRBCustomer.isSelected());
        jBCustomer.setVisible(jRBCustomer.isSelected());
        jCBSupplier.comboBox.setVisible(jRBSupplier.isSelected());
        jBSupplier.setVisible(jRBSupplier.isSelected());
    } // END adjustRBCS

    public
    void loadSupplierCB() {
        // Refreshes the supplier table, adds the blank and add-new entries to the map, and builds
        // the combo from the map's values in key order. The new model replaces the old one, so
        // callers reselect afterwards.
        dts.runBackgroundTableUpdate();

        TreeMap map = dts.getSupplierRecordsTreeMap();
        map.put("", "");
        map.put(ADDNEWSUP, ADDNEWSUP);
        jCBSupplier.comboBox.setModel(new DefaultComboBoxModel(map.values().toArray()));
    } // END loadSupplierCB

    public
    void loadCustomerCB() {
        // Same as loadSupplierCB, for customers.
        dtc.runBackgroundTableUpdate();
        TreeMap map = dtc.getCustomerRecordsTreeMap();
        map.put("", "");
        map.put(ADDNEWCUST, ADDNEWCUST);

        jCBCustomer.comboBox.setModel(new DefaultComboBoxModel(map.values().toArray()));

    } // END loadCustomerCB

    public
    void loadQuantityAndUnitsLists() {
        // Builds job-specific choices. Units start from UNITS, and kit items whose KIType equals
        // KitItem.types[1] are inserted from index 1, right after "Pieces", in child order.
        jCBQtyUnits.setModel(new DefaultComboBoxModel(UNITS));
        int count = 1;
        if (job.rootKitItem != null) {
            Enumeration versionList = job.rootKitItem.children();
            while (versionList.hasMoreElements()) {
                KitItem ki = (KitItem) versionList.nextElement();
                if (ki.getValue1stSubNode("KIType").equals(KitItem.types[1])) {
                    // The KitItem object itself goes into the combo, so setQty can recognise it
                    // and read its build quantity.
                    jCBQtyUnits.insertItemAt(ki, count);
                    count++;
                }
            }
        }
        ArrayList<Data_Job_Order_LineItem> orderitems = job.order.getLineItems();
        for (int i = 0; i < orderitems.size(); i++) {
            Data_Job_Order_LineItem next = orderitems.get(i);
            // Order line quantities are formatted with Global.quantityFormat and inserted from
            // index 6. Example: two line items land at indexes 6 and 7, pushing "Overs" to 8.
            jCBQuantity.insertItemAt(Global.quantityFormat.format(next.getQuantity()), i + 6);
        }
    }

    public
    int getQuantity() {
        // Parses the quantity combo's text after cleaning; setQty treats a result of 0 or less as
        // not yet set.
        return P3Util.stringToInt(P3Util.cleanNumberString(jCBQuantity.getSelectedItem().toString()));

    } // END getQuantity

    public
    void setQty() {
        // Fills the quantity from a kit's build quantity when a kit item is chosen as the unit.
        // The exact class test passes over strings and any subclass, and a positive quantity is
        // never overwritten.
        Object obj = jCBQtyUnits.getSelectedItem();
        if (obj == null) {
            return;
        }
        if (obj.getClass() != KitItem.class) {
            return;
        }
        if (getQuantity() > 0) {
            return;
        }
        KitItem ki = (KitItem) obj;
        jCBQuantity.setSelectedItem(ki.getValue1stSubNode("KIBuildQty"));
    } // END setQty

    public
    ParseXML addItem() {
        // Asks whether to add a shipment (Bulk) or a mailing (Mail). An empty record is inserted
        // after the selected row, or appended when nothing is selected, and is then selected and
        // scrolled into view. Returns the new node, or null when the dialog is closed.
        int row = jTDist.getSelectedRow();
        ParseXML newDR = new ParseXML("DistRec");

        String[] opts = {"Shipment", "Mailing"};
        int resp = JOptionPane.showOptionDialog(this,
                "Would you like to add a Shipment or Mailing?",
                "Add Shipment Dialog",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                opts,
                opts[0]);
        // -1 is the closed-dialog result; the option buttons return 0 for Shipment and 1 for
        // Mailing.
        if (resp == -1) {
            return null;
        }
        if (resp == 0) {
            newDR.setFirstSubNode("Type", "Bulk");
        }
        if (resp == 1) {
            newDR.setFirstSubNode("Type", "Mail");
        }

        if (row == -1) {
            // Both calls fire fireTableDataChanged, which clears the selection (selectedItem
            // becomes null) until the row is selected again below.
            dtm.addRow(newDR);
        } else {
            dtm.insertRow(newDR, row + 1);
        }
        updateTotals();
        adjustRowHeights();

        // Example: with 4 rows and none selected, the new row is index 4; with row 1 selected, it
        // is inserted at 2 and selected there.
        if (row == -1) {
            row = dtm.getRowCount() - 1;
        } else {
            row++;
        }
        // Selecting the row fires the selection listener, which loads the new record into the
        // editor.
        jTDist.setRowSelectionInterval(row, row);
        Rectangle rect = jTDist.getCellRect(row, 0, true);
        jTDist.scrollRectToVisible(rect);
        return newDR;
    } // END addItem

    public
    void pasteItem() {
        // Inserts a clone of the clipboard node after the selected row. Anything on the clipboard
        // that is not exactly of class ParseXML is ignored.
        Object example = Global.clipboard;
        if (example == null) {
            return;
        }
        if (!example.getClass().equals(ParseXML.class)) {
            return;
        }
        ParseXML newDR = ((ParseXML) example).getCloneOfMeAndChildren();
        int row = jTDist.getSelectedRow();
        // With no selection, row is -1, so the clone goes to index 0 and that row is selected.
        dtm.insertRow(newDR, row + 1);
        updateTotals();
        adjustRowHeights();
        jTDist.setRowSelectionInterval(row + 1, row + 1);
    } // END pasteItem

    public
    void copyItem() {
        int row = jTDist.getSelectedRow();
        if (row == -1) {
            return;
        }
        ParseXML target = distList.getNthSubNode("DistRec", row);
        // The next link is cleared so that the clipboard node carries no link to the row after it.
        ParseXML copy = target.getCloneOfMeAndChildren();
        copy.setNext(null);
        Global.clipboard = copy;
    } // END copyItem

    public
    void deleteItem() {
        // Asks for confirmation, and any answer other than Yes cancels. After removal, the row
        // above is selected, or row 0 when the first row was deleted. Example: deleting row 2 of 4
        // selects row 1; deleting the only row leaves nothing selected and the editor hidden.
        int row = jTDist.getSelectedRow();
        if (row == -1) {
            return;
        }
        if (0 != JOptionPane.showConfirmDialog(this,
                "Are you sure you want to\nDELETE that Shipment?",
                "Confirm Deletion",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE)) {
            return;
        }
        dtm.removeRow(row);
        updateTotals();
        adjustRowHeights();
        if (jTDist.getRowCount() > 0) {
            int newSel = Math.max(row - 1, 0);
            jTDist.setRowSelectionInterval(newSel, newSel);
        }

    } // END deleteItem

    public
    void moveUp() {
        // Moves the selected record up one place in distList. moveNodeUp reports whether a move
        // happened, and only then are the two affected rows refreshed and the selection moved with
        // the record. The selected node is unchanged, so the listener does not reload the editor.
        int row = jTDist.getSelectedRow();
        if (row == -1) {
            return;
        }
        if (ParseXML.moveNodeUp(distList.getNthSubNode("DistRec", row))) {
            adjustRowHeights();
            dtm.fireTableRowsUpdated(row - 1, row);
            jTDist.setRowSelectionInterval(row - 1, row - 1);
        }
    } // END moveUp

    public
    void moveDown() {
        // Mirror of moveUp, refreshing the selected row and the one below it.
        int row = jTDist.getSelectedRow();
        if (row == -1) {
            return;
        }
        if (ParseXML.moveNodeDown(distList.getNthSubNode("DistRec", row))) {
            adjustRowHeights();
            dtm.fireTableRowsUpdated(row, row + 1);
            jTDist.setRowSelectionInterval(row + 1, row + 1);
        }
    } // END moveDown

    public static
    String getQuantityText(ParseXML inrow) {
        // A positive number is reformatted with Global.quantityFormat; any other quantity is
        // returned exactly as stored.
        String rawStr = inrow.getValue1stSubNode("Quantity");
        int num = P3Util.stringToInt(P3Util.cleanNumberString(rawStr));
        if (num > 0) {
            return Global.quantityFormat.format(num);
        }
        return rawStr;
    }

    public static
    String getQuantityHTML(ParseXML inrow) {
        if (inrow == null) {
            return "";
        }
        String retval = getQuantityText(inrow);
        int width = 80;

        // Wraps the quantity in a right-aligned one-cell HTML table as wide as the quantity
        // column, for the table's HTML renderer.
        P3HTML.Table block = new P3HTML.Table();
        block.setPadSpaceBorder(1, 0, 0);
        block.setStyle(P3HTML.styleSans(10));
        block.setProperty("width", colwidth[0] + "");

        P3HTML.Row row = block.addRow();
        P3HTML.Cell cell = row.addCell("").setAlign("RIGHT");
        cell.dataValue = retval;

        return block.getXML();
    }

    public static
    String getInstructionsText(ParseXML inrow) {
        // Builds the multi-line instructions for one record. For Mail: units, rate, a postage
        // estimate (only when the per-piece cost parses above zero), sorting, verification,
        // addressing and list processing. For Bulk: units, carrier, packing, carton marks and
        // ship-to address. The note follows for any type, and empty fields are left out.
        String retval = "";
        String temp;
        String line;

        // Mail item settings
        temp = inrow.getValue1stSubNode("Type");
        if (temp.equals("Mail")) {
            temp = inrow.getValue1stSubNode("QtyUnits");
            if (!temp.equals("")) {
                retval += temp + "\n";
            }
            retval += "Mailing ";
            temp = inrow.getValue1stSubNode("PostRate");
            if (!temp.equals("")) {
                retval += " - Postal Rate:" + temp;
            }
            retval += "\n";
            temp = inrow.getValue1stSubNode("PostCPU");
            if (!temp.equals("")) {
                // An unparsable cost stays 0, which skips both postage lines.
                double cpu = 0;
                try {
                    cpu = Double.parseDouble(temp);
                } catch (NumberFormatException e) {
                }
                if (cpu > 0) {
                    retval += " - Estimated Postage Cost/Piece:" + Global.moneyFormat.format(cpu) + "\n";
                    retval += " - Estimated Postage Cost Total:" + getPostageTotal(inrow) + "\n";
                }
            }
            temp = inrow.getValue1stSubNode("PostSort");
            if (!temp.equals("")) {
                retval += "Pre-Sorting:" + temp + "\n";
            }
            temp = inrow.getValue1stSubNode("PostVeri");
            if (!temp.equals("")) {
                retval += "Verification:" + temp + "\n";
            }
            temp = inrow.getValue1stSubNode("Addressing");
            if (!temp.equals("")) {
                retval += "Addressing:" + temp + "\n";
            }
            temp = inrow.getValue1stSubNode("ListPro");
            if (!temp.equals("")) {
                retval += "List Processing:" + temp + "\n";
            }
        }

        // Bulk item settings
        if (temp.equals("Bulk")) {
            // Reached for Bulk records: when the record is not Mail, temp still holds its Type at
            // this point.
            temp = inrow.getValue1stSubNode("QtyUnits");
            if (!temp.equals("")) {
                retval += temp + "\n";
            }
            temp = inrow.getValue1stSubNode("Carrier");
            if (!temp.equals("")) {
                retval += "Ship via: " + temp + "\n";
            }
            temp = inrow.getValue1stSubNode("Pack");
            if (!temp.equals("")) {
                retval += " - Pack " + temp + "\n";
            }
            // Carton marks are joined into one comma-separated line. Example: CtnPO and CtnCount
            // set give " - Mark Containers With: Purchase Order Number, Carton Count".
            line = "";
            if (inrow.getValue1stSubNode("CtnPO").equals("Y")) {
                line += "Purchase Order Number";
            }
            if (inrow.getValue1stSubNode("CtnJob").equals("Y")) {
                if (!line.equals("")) {
                    line += ", ";
                }
                line += "Job Name & Number";
            }
            if (inrow.getValue1stSubNode("CtnCount").equals("Y")) {
                if (!line.equals("")) {
                    line += ", ";
                }
                line += "Carton Count";
            }
            if (inrow.getValue1stSubNode("CtnDept").equals("Y")) {
                if (!line.equals("")) {
                    line += ", ";
                }
                line += "Department";
            }
            if (inrow.getValue1stSubNode("CtnSample").equals("Y")) {
                if (!line.equals("")) {
                    line += ", ";
                }
                line += "Tape Sample to Container";
            }
            if (!line.equals("")) {
                retval += " - Mark Containers With: " + line + "\n";
            }

            // Ship-to lines are the company; contact and phone joined by " - "; both address
            // lines; then city, state, post code and country on one line. Example: city Lyon, no
            // state, post 69001, country France give "Lyon 69001 France". The "Ship To:" header
            // appears only when at least one line exists.
            String ststr = "";
            temp = inrow.getValue1stSubNode("Company");
            if (!temp.equals("")) {
                ststr += temp + "\n";
            }
            temp = inrow.getValue1stSubNode("Contact");
            line = temp;
            temp = inrow.getValue1stSubNode("Phone");
            if (!temp.equals("")) {
                if (!line.equals("")) {
                    line += " - ";
                }
                line += temp;
            }
            if (!line.equals("")) {
                ststr += line + "\n";
            }
            temp = inrow.getValue1stSubNode("Address1");
            if (!temp.equals("")) {
                ststr += temp + "\n";
            }
            temp = inrow.getValue1stSubNode("Address2");
            if (!temp.equals("")) {
                ststr += temp + "\n";
            }
            temp = inrow.getValue1stSubNode("City");
            line = temp;
            temp = inrow.getValue1stSubNode("State");
            if (!temp.equals("")) {
                if (!line.equals("")) {
                    line += ", ";
                }
                line += temp;
            }
            temp = inrow.getValue1stSubNode("Post");
            if (!temp.equals("")) {
                if (!line.equals("")) {
                    line += " ";
                }
                line += temp;
            }
            temp = inrow.getValue1stSubNode("Country");
            if (!temp.equals("")) {
                if (!line.equals("")) {
                    line += " ";
                }
                line += temp;
            }
            if (!line.equals("")) {
                ststr += line + "\n";
            }

            if (!ststr.equals("")) {
                retval += "Ship To:\n" + ststr;
            }
        }
        temp = inrow.getValue1stSubNode("Comment");
        if (!temp.equals("")) {
            retval += "Note: " + (ParseXML.replace(temp, "\n", "\n"));
        }
        return retval;
    } // END getInstructionsText

    public static
    String getInstructionsHTML(ParseXML inrow) {
        if (inrow == null) {
            return "";
        }
        // The same text, wrapped in a one-cell table as wide as the instructions column; both the
        // cell renderer and adjustRowHeights work from this HTML.
        String retval = getInstructionsText(inrow);

        P3HTML.Table block = new P3HTML.Table();
        block.setPadSpaceBorder(1, 0, 0);
        block.setStyle(P3HTML.styleSans(10));
        block.setProperty("width", colwidth[1] + "");

        P3HTML.Row row = block.addRow();
        P3HTML.Cell cell = row.addCell("");
        cell.dataValue = retval;

        return block.getXML();
    } // END getInstructionsHTML

    public static
    P3HTML.Row getHTMLRows() {
        // Produces one note row per record, holding its quantity text and instructions, for a
        // larger job specification table. Returns null when there are no records. Otherwise the
        // cast takes the first child of the temporary table's body, and unparentMe detaches it
        // before it is returned.
        recalculateTotals();
        P3HTML.Table table = new P3HTML.Table();
        if (dtm.getRowCount() == 0) {
            return null;
        }
        if (dtm.getRowCount() > 0) {
            ParseXML next;
            for (int i = 0; i < dtm.getRowCount(); i++) {
                next = distList.getNthSubNode("DistRec", i);
                table.addBodyRow(JobSpecString.getNoteRow(getQuantityText(next), getInstructionsText(next)));
            }
        }
        P3HTML.Row retval = (P3HTML.Row) table.tbody.getChildren();
        if (retval != null){
            retval.unparentMe();
        }
        return retval;
    } // END getHTMLRows

    public
    String getPlainText() {
        // Plain-text form of the list: the total row when it is shown, then a "Quantity:" line and
        // the instructions for each record. The final replacements turn <br /> into line breaks
        // and drop any <B> tags in the text.
        recalculateTotals();

        StringBuilder strbuf = new StringBuilder();
        ParseXML next;
        if (dtm.getRowCount() > 0) {
            P3HTML.Row totalsRow = getTotalsRows();
            if (totalsRow != null) {
                strbuf.append(totalsRow.getPlainText("")).append("\n\n");
            }
            for (int i = 0; i < dtm.getRowCount(); i++) {
                next = distList.getNthSubNode("DistRec", i);
                strbuf.append("Quantity: ").append((getQuantityText(next))).append("\n");
                strbuf.append((getInstructionsText(next)));
                strbuf.append("\n");
            }
        }
        String temp = strbuf.toString();
        temp = ParseXML.replace(temp, "<br />", "\n");
        temp = ParseXML.replace(temp, "<B>", "");
        temp = ParseXML.replace(temp, "</B>", "");
        return temp;
    } // END getPlainText

    public
    void adjustRowHeights() {
        // Sizes each row to the rendered height of its instructions HTML, the column that holds
        // multi-line text. The add, paste, delete, move and save paths call this after changing
        // rows, because a row's text or position affects its height.
        Component rc;
        for (int row = 0; row < dtm.getRowCount(); row++) {
            // The shared renderer is given the row's HTML, and the preferred height it reports for
            // that text becomes the row height.
            rc = p3tcr.getTableCellRendererComponent(jTDist, dtm.getValueAt(row, 1), false, false, row, 1);
            jTDist.setRowHeight(row, rc.getPreferredSize().height);
        }

    } // END adjustRowHeights

    public
    Data_Row_Customer AddEditCustomer() {

        // Opens the customer editor on the selected customer, or on a newly created record when
        // the add-new entry is chosen, and returns that record. Without customer edit rights an
        // error is shown and null is returned; a blank selection returns null without opening
        // anything.
        if (!user.canEditCustomers()) {
            JOptionPane.showMessageDialog(this, "Sorry, you are not authorized to\nadd or edit customer records.", "Restriced Rights Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        dtc.runBackgroundTableUpdate();
        Data_Row_Customer cust = null;

        Object obj = jCBCustomer.comboBox.getSelectedItem();
        if (ADDNEWCUST.equals(obj)) {
            cust = dtc.createNewRecord("");
        }
        if (Data_Row_Customer.class.isInstance(obj)) {
            cust = (Data_Row_Customer) obj;
        }
        if (cust != null) {
            // The record is locked across construction of the dialog. Afterwards the combo is
            // rebuilt so that a new or renamed customer appears, and the dialog's customer is
            // reselected, which fires the combo's action listener and so setCust.
            cust.lock();
            Customer_Record_Dialog dialog = new Customer_Record_Dialog(Global.getParentDialog(this), cust, false);
            cust.unlock();
            loadCustomerCB();
            jCBCustomer.comboBox.setSelectedItem(dialog.customer);
            dialog.dispose();
        }
        return cust;
    } // END AddEditCustomer

    public
    Data_Row_Supplier AddEditSupplier() {
        if (!user.canEditSuppliers()) {
            JOptionPane.showMessageDialog(this, "Sorry, you are not authorized to\nadd or edit supplier records.", "Restriced Rights Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // A limit of 0 means no limit. This check comes before the selection is examined, so at
        // the limit it also blocks editing an existing supplier. Example: a limit of 50 with 50
        // suppliers in the table refuses both adding and editing.
        if ((user.maxsuppliers != 0) && (dts.table.size() >= user.maxsuppliers)) {
            JOptionPane.showMessageDialog(this, "Sorry. You can not have more than " + user.maxsuppliers + " suppliers.", "Supplier Add Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        Data_Row_Supplier sup = null;

        Object obj = jCBSupplier.comboBox.getSelectedItem();

        if (ADDNEWSUP.equals(obj)) {
            sup = dts.createNewRecord("");
        }
        if (Data_Row_Supplier.class.isInstance(obj)) {
            sup = (Data_Row_Supplier) obj;
        }
        if (sup != null) {
            sup.lock();
            Supplier_Record_Dialog dialog = new Supplier_Record_Dialog(Global.getParentDialog(this), sup);
            sup.unlock();
            loadSupplierCB();
            // Here the record passed to the dialog is reselected, whereas the customer path reads
            // the record back from the dialog.
            jCBSupplier.comboBox.setSelectedItem(sup);
            dialog.dispose();
        }
        return sup;
    } // END AddEditSupplier

    public
    void panelSelectedAction() {
        // Runs when the panel is shown: an empty list prompts to add the first record; otherwise
        // the first row is selected, which loads it.
        int rowCount = jTDist.getRowCount();
        if (rowCount == 0) {
            addItem();
        } else {
            jTDist.setRowSelectionInterval(0, 0);
        }
    }


    // INNER CLASS

    static
    class DistTableModel
            extends AbstractTableModel {
        /**
         * Keeps no rows of its own: each call reads distList, so row n is always the nth DistRec.
         * Column 0 shows the quantity HTML and column 1 the instructions HTML.
         */
        String[] colnames = {"Quantity", "Instructions"};

        @Override
        public
        int getColumnCount() {
            return colnames.length;
        }

        @Override
        public
        int getRowCount() {
            return distList.getSubNodeCount("DistRec");
        }

        @Override
        public
        Object getValueAt(int row, int col) {
            ParseXML rowN = distList.getNthSubNode("DistRec", row);
            return getColValue(rowN, col);
        }

        public
        String getColumnName(int col) {
            return colnames[col];
        }

        // Convenience method
        public
        Object getColValue(ParseXML rowN, int col) {
            if (rowN == null) {
                return null;
            }
            if (col == 0) {
                return getQuantityHTML(rowN);
            } else if (col == 1) {
                return getInstructionsHTML(rowN);
            }
            return null;
        }

        // ParseXML list manipulations
        public
        void addRow(ParseXML newRow) {
            // Each list change fires fireTableDataChanged, which also clears the table selection,
            // so callers reselect afterwards.
            distList.addSubNode(newRow);
            fireTableDataChanged();
        }

        public
        void insertRow(ParseXML newRow, int row) {
            // Positions count DistRec rows. A position of 0 or less puts the row first, a position
            // at or past the end appends it, and any other position links it in after the row
            // before it. Example: with rows A, B, C and position 1, the predecessor is A, giving
            // A, new, B, C.
            if (row <= 0) {
                newRow.setNext(distList.getChildren());
                distList.setChildren(newRow);
                fireTableDataChanged();
            } else if (row >= distList.getSubNodeCount("DistRec")) {
                distList.addSubNode(newRow);
                fireTableDataChanged();
            } else {
                ParseXML predecessor = distList.getNthSubNode("DistRec", row - 1);
                newRow.setNext(predecessor.getNext());
                predecessor.setNext(newRow);
                fireTableDataChanged();
            }
        }

        public
        void removeRow(int row) {
            // An index of -1 (no selection) or one past the end is ignored.
            if (row == -1) {
                return;
            }
            if (row >= distList.getSubNodeCount("DistRec")) {
                return;
            }
            distList.removeNode(distList.getNthSubNode("DistRec", row));
            fireTableDataChanged();
        }
    } // END DistTableModel

    public static
    class P3TableCellRenderer
            extends JEditorPane
            implements TableCellRenderer {

        /**
         * An HTML editor pane used as the cell renderer: the cell value, already an HTML table,
         * becomes its text each time a cell is drawn.
         */
        protected
        P3TableCellRenderer() {
            setContentType("text/html");
            super.setVisible(true);
        }

        @Override
        public
        Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setText(value.toString());
            // Selected rows use Global.colorSelected, the same colour as the editor panels, which
            // marks the row being edited.
            if (isSelected) {
                setBackground(Global.colorSelected);
            } else {
                setBackground(Global.colorUnselected);
            }
            return this;
        }

        /**
         * As in Swing's default renderers, validation and repaint requests are dropped, because
         * the pane is only stamped into table cells and is never shown in place.
         */
        @Override
        public
        void validate() {
        }

        @Override
        public
        void revalidate() {
        }

        @Override
        public
        void repaint(long tm, int x, int y, int width, int height) {
        }

        @Override
        public
        void repaint(Rectangle r) {
        }
    } // END P3TableCellRenderer
} // END Job Distribution class
