/*
 * Shows a print preview for either a job record or a rate card, with a left panel of report
 * options chosen by a numeric report type. When the window opens, initialize lays out the controls
 * for that type and fills them from saved user settings and from the record. It then attaches
 * listeners that call refreshReport, and the first preview is drawn. refreshReport copies edited
 * fields back into the record and packs every control into an int array through getRptSettings. It
 * then asks the record for an HTML page and loads that page into the shared document viewer. The
 * last page is kept for sendEmail, Save Options writes the chosen options to numbered user setting
 * slots, and closing a job ticket saves the job file.
 */
package com.valnolia;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Handles selection and display of job reports and letters.
 */

class Job_Print_Dialog extends Print_Dialog {

    /**
     * Report type code from the caller. It decides which controls initialize places, which saved
     * setting slots are read and written, and which record fields are copied back. The codes
     * handled here are 2001 to 2003, 2101, 2201, 2202, 2203 and 2205; any other value hides the
     * options panel.
     */
    int rptType = 0;
    /**
     * Shared user settings object. It supplies the network labels used by several controls and
     * holds the numbered saved report setting slots.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * Each constructor sets only one of ratecard and job and leaves the other null, and most
     * methods branch on which one is present.
     */
    Data_RateCard ratecard = null;
    Job_Record_Data job = null;
    /**
     * Set by loadBidVersionBreakoutInfo from the job's matrix or the rate card's template. The
     * type 2202 layout reads it only after that call.
     */
    Data_RFQ_Matrix matrix;
    /**
     * Control whether the field and version selectors are placed. loadBidVersionBreakoutInfo sets
     * them in its non-assortment branch, and initialize checks them right after that call.
     */
    boolean fVis = false, vVis = false;
    Window w;
    /**
     * Last page built by refreshReport. sendEmail passes this same page on, so the email matches
     * the preview. If a rebuild throws, the earlier page stays here.
     */
    P3HTML.WebPageDocument content = null;

    /**
     * getRptSettings passes the parsed text of the selected size, so "10" gives 10. Saved settings
     * store the list index instead, which is 2 for "10".
     */
    String[] fontSizes = {"8", "9", "10", "11", "12"};
    JComboBox jCBFontSize = new JComboBox<>(fontSizes);
    JLabel jLFontSize = new JLabel("Font Size: ");

    JLabel jLOptions = new JLabel("Report Options");
    JButton jBSave = new JButton("Save Options");

    JLabel jLSupplierSel = new JLabel("Supplier", SwingConstants.LEFT);
    JComboBox jCBSupplierSel = new JComboBox<>();
    /**
     * The list order matters: the selected index (0 plain, 1 with T&C, 2 T&C only) goes into
     * settings[2] and into saved slot 25.
     */
    String[] reportTypes = {"Plain " + user.networkdata.getPOString(), user.networkdata.getPOString()
            + " with T&C", "Terms & Conditions Only"};
    JComboBox jCBPORptType = new JComboBox<>(reportTypes);
    JLabel jLPOReportType = new JLabel("Report Type", SwingConstants.LEFT);
    JCheckBox jCXPOApproval = new JCheckBox("Show Approval Details", true);
    JCheckBox jCXPOItemInfo = new JCheckBox("Show " + Data_TableItems.get_Pointer().getGeneralItemName()
            + " Details", true);

    /**
     * Cost display choices for type 2201. Type 2202 swaps in a combo built from CPXOPTIONS, and
     * for both types the selected index goes into settings[14].
     */
    String[] cpxOptions = {"Cost Only", "Add Cost per Unit line", "Add Cost per 1000 line"};
    JComboBox jCBCPX = new JComboBox<>(cpxOptions);
    JLabel jLCPX = new JLabel("Cost Display Option", SwingConstants.LEFT);

    final static String[] CPXOPTIONS = {"Total Cost", "Cost per Unit", "Cost per 1000"};
    /**
     * Empty until loadBidVersionBreakoutInfo gives it a model with an "All" entry first.
     * getRptSettings subtracts one from the index, so that entry becomes -1.
     */
    JComboBox jCBField = new JComboBox<>();
    JLabel jLField = new JLabel("Field", SwingConstants.LEFT);
    JComboBox jCBVI = new JComboBox<>();
    JLabel jLVI = new JLabel("Version", SwingConstants.LEFT);

    /**
     * Quantity for the implied price line, placed only for type 2202 when the matrix is not
     * multi-item. It is loaded from and saved to the record's IMPLQNT value.
     */
    Util_Quantity_Field jtfImpPrice = new Util_Quantity_Field(0, 10);
    JLabel jlImpPrice = new JLabel("Implied Price Calculator Quantity", SwingConstants.LEFT);

    /**
     * For type 2202, initialize removes the third entry, so only the first two detail levels can
     * be chosen there.
     */
    JComboBox jCBSupInfoVis = new JComboBox<>(Data_User_Settings.SUPDETAILLEVELS);
    JLabel jLSupVis = new JLabel("Supplier Info", SwingConstants.LEFT);

    JCheckBox jCXRespDetails = new JCheckBox("Include Response Details");
    JCheckBox jCXSupCmts = new JCheckBox("Include Response Comments");
    JCheckBox jCXExcLates = new JCheckBox("Exclude Late Bids");
    JCheckBox jCXExcEmpties = new JCheckBox("Exclude Empty Responses");

    JButton jBExcel = new JButton("Spreadsheet");
    JButton jBSendEmail = new JButton("Send Email");

    JCheckBox jCXNotesHist = new JCheckBox("Include Notes & History");
    JCheckBox jCXOrderInfo = new JCheckBox("Include Order Info");
    JCheckBox jCXCostInfo = new JCheckBox("Include Cost Info");
    JCheckBox jCXPerformance = new JCheckBox("Include Performance Info");
    JCheckBox jCXSavings = new JCheckBox("Include Savings Information");
    JCheckBox jCXBidStats = new JCheckBox("Include Bid Statistics");
    JCheckBox jCXJobSpecs = new JCheckBox("Include Job Specs");

    JCheckBox jcbCI = new JCheckBox("Show Customer Details");
    JCheckBox jcbGM = new JCheckBox("Show Gross Margin");
    JCheckBox jcbSL = new JCheckBox("Show Logo");
    JCheckBox jcbSOIO = new JCheckBox("Show Ordered Items Only");
    JTextField jtfCustPO = new JTextField();
    Util_Price_Field jtfPrice = new Util_Price_Field(0.0, 10);
    Util_Quantity_Field jtfpkgCount = new Util_Quantity_Field(0, 10);
    JTextField jtfProjSpecial1 = new JTextField();
    JTextField jtfPO = new JTextField();

    /**
     * Fed from network lists 2 and 1 for the job ticket (type 2203). There they are made editable,
     * and the shown item is saved back as text.
     */
    JComboBox jcbInvType = new JComboBox<>(Data_Network.getListValuesAL(
            2).toArray());
    JComboBox jcbJobType = new JComboBox<>(Data_Network.getListValuesAL(
            1).toArray());

    JTextField jTFJobSpecial1 = new JTextField();
    JTextField jTFJobSpecial2 = new JTextField();
    JTextField jTFJobSpecial3 = new JTextField();
    JTextField jTFJobSpecial4 = new JTextField();

    JLabel jlPrice = new JLabel("Project: Selling Price", SwingConstants.LEFT);
    JLabel jlpkgCount = new JLabel("Pieces per Inventory Unit (UOM)", SwingConstants.LEFT);
    JLabel jlCustPO = new JLabel("Project: Customer PO Number", SwingConstants.LEFT);
    JLabel jLProjSpecial1 = new JLabel(user.networkdata.getCustomLabelValue(15), SwingConstants.LEFT);
    JLabel jlPO = new JLabel("Job: " + user.networkdata.getPOString() + " to Supplier",
            SwingConstants.LEFT);
    JLabel jlInvType = new JLabel(user.networkdata.getJobType2ListLabel(), SwingConstants.LEFT);
    JLabel jlJobType = new JLabel(user.networkdata.getJobType1ListLabel(), SwingConstants.LEFT);

    JLabel jLJobSpecial1 = new JLabel(user.networkdata.getCustomLabelValue(7),
            SwingConstants.LEFT);
    JLabel jLJobSpecial2 = new JLabel(user.networkdata.getCustomLabelValue(8),
            SwingConstants.LEFT);
    JLabel jLJobSpecial3 = new JLabel(user.networkdata.getCustomLabelValue(9),
            SwingConstants.LEFT);
    JLabel jLJobSpecial4 = new JLabel(user.networkdata.getCustomLabelValue(10),
            SwingConstants.LEFT);

    /**
     * Starting supplier position from the caller. adjustSupplierSelection turns it into a combo
     * index once the supplier list exists.
     */
    private int supplierIndex = -1;
    Job_Record_Master_Dialog jobManager = null;

    RateCard_Manager_Dialog rcManager = null;

    /**
     * Rate card entry point. The owner is kept both as a plain window and as rcManager, which
     * initialize hands to the document viewer. No controls are built until the window opens.
     */
    public Job_Print_Dialog(RateCard_Manager_Dialog w, Data_RateCard ratecard, int reportType,
                            int supplierIndex) {
        super(w, 0);
        this.w = w;
        this.rcManager = w;
        this.ratecard = ratecard;
        this.rptType = reportType;
        this.supplierIndex = supplierIndex;
    }

    /**
     * Job counterpart of the rate card constructor. jobManager is passed to the viewer in
     * initialize.
     */
    public Job_Print_Dialog(Job_Record_Master_Dialog w, Job_Record_Data job, int reportType,
                            int supplierIndex) {
        super(w, 0);
        this.w = w;
        this.jobManager = w;
        this.job = job;
        this.rptType = reportType;
        this.supplierIndex = supplierIndex;
    }

    /**
     * Runs from openedWindow before the first refreshReport. The viewer's fields are set first,
     * and a rate card replaces the job as the data file. If getSupplierOptions returns null, the
     * method returns before any control is placed or any listener is attached.
     */
    private void initialize(int supplierIndex) {

        docViewerPanel.docType = this.rptType;
        docViewerPanel.dataFile = job;
        docViewerPanel.jobManager = this.jobManager;

        if (ratecard != null) {
            docViewerPanel.dataFile = ratecard;
            docViewerPanel.rcManager = rcManager;
        }

        Object[] opts = getSupplierOptions(this.rptType);
        if (opts == null) {
            return;
        }
        // The supplier combo is rebuilt here from the computed options, so every listener for it
        // must be attached later in this method.
        jCBSupplierSel = new JComboBox<>(opts);

        leftBox.setVisible(true);

        // Base size of the dialog. A job ticket with special fields raises the minimum height to
        // 700 further down.
        super.setMinimumSize(new Dimension(800, 600));
        super.setSize(new Dimension(800, 600));

        Global.p3init(jLOptions, leftBox, false, Global.D12B, 200, 20, 200, 20, 200, 20, 0.0f);
        leftBox.add(Box.createVerticalStrut(10));
        Box fontBox = Box.createHorizontalBox();
        Global.p3init(jLFontSize, fontBox, true, Global.D11P);
        Global.p3init(jCBFontSize, fontBox, true, Global.D11B);
        fontBox.add(Box.createHorizontalGlue());
        // Default font size before saved settings. loadUserSettingsData may replace it for types
        // 2101, 2201 and 2202.
        jCBFontSize.setSelectedItem("10");

        // Both export buttons start hidden. Type 2202 shows the spreadsheet button and type 2203
        // shows the Word button.
        docViewerPanel.jBSpreadsheet.setVisible(false);
        docViewerPanel.jBWord.setVisible(false);

        // email reports
        if (this.rptType == 2001 || this.rptType == 2002
                || this.rptType == 2003) {

            // Selecting before the listener below is attached keeps this step from starting a
            // refresh. For 2002 the index is shifted past "All Suppliers", and an out-of-range
            // index falls back to 0.
            jCBSupplierSel.setSelectedIndex(adjustSupplierSelection(supplierIndex, this.rptType));
            Global.p3init(jLSupplierSel, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCBSupplierSel, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);

            leftBox.add(Box.createVerticalStrut(20));
            Global.p3init(jBSendEmail, leftBox, true, Global.D11B, 200, 25, 200, 25, 200, 25, 0.0f);

            // Together with addListeners further down, this combo gets two action listeners and an
            // item listener, so one user pick rebuilds the report several times.
            jCBSupplierSel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    refreshReport();
                }
            });

            if (this.rptType == 2003) {
                jLSupplierSel.setText("Select non-responding Supplier");
            }

        } else if (this.rptType == 2205) {
            // Type 2205 offers no options, so the panel is hidden.
            leftBox.setVisible(false);

        } else if (this.rptType == 2101) {
            Global.p3init(jLPOReportType, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCBPORptType, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            // For type 2101 the font size is labelled as applying only to the terms and conditions
            // text.
            jLFontSize.setText("T&C Font Size: ");
            jCBFontSize.setToolTipText("Sets the Terms and Conditions text font size.");
            leftBox.add(Box.createVerticalStrut(5));

            Global.p3init(fontBox, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            leftBox.add(Box.createVerticalStrut(5));
            Global.p3init(jCXPOApproval, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXPOItemInfo, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            leftBox.add(Box.createVerticalStrut(10));
            addSaveSettingsButton();
            // Saved choices are applied while no listeners are attached, so setting them starts no
            // refresh; openedWindow then renders once with them.
            loadUserSettingsData();

        } else if (this.rptType == 2201) {

            // adjustSupplierSelection returns 0 for type 2201, so this report always opens on "All
            // Suppliers".
            jCBSupplierSel.setSelectedIndex(adjustSupplierSelection(supplierIndex, this.rptType));
            // Must run before the vVis check below, because it sets vVis and fills the version or
            // item combo.
            loadBidVersionBreakoutInfo();

            Global.p3init(fontBox, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            leftBox.add(Box.createVerticalStrut(5));
            Global.p3init(jCXNotesHist, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXOrderInfo, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXPerformance, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXSavings, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXSavings, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXCostInfo, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);

            if (vVis) {
                leftBox.add(Box.createVerticalStrut(5));
                Global.p3init(jLVI, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
                Global.p3init(jCBVI, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            }
            leftBox.add(Box.createVerticalStrut(5));
            Global.p3init(jLSupplierSel, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCBSupplierSel, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);

            leftBox.add(Box.createVerticalStrut(5));
            Global.p3init(jLSupVis, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCBSupInfoVis, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            leftBox.add(Box.createVerticalStrut(5));
            Global.p3init(jLCPX, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCBCPX, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            leftBox.add(Box.createVerticalStrut(5));

            Global.p3init(jCXExcLates, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXExcEmpties, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);

            Global.p3init(jCXRespDetails, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXSupCmts, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);

            leftBox.add(Box.createVerticalStrut(5));

            Global.p3init(jCXBidStats, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXJobSpecs, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            leftBox.add(Box.createVerticalStrut(10));
            addSaveSettingsButton();
            loadUserSettingsData();

        } else if (rptType == 2202) {

            // Also sets matrix, which the single-item check at the end of this branch reads.
            loadBidVersionBreakoutInfo();

            // Any earlier spreadsheet handlers are removed first, so a click runs only
            // openSpreadsheet.
            ActionListener[] al = docViewerPanel.jBSpreadsheet.getActionListeners();
            for (ActionListener next : al) {
                docViewerPanel.jBSpreadsheet.removeActionListener(next);
            }
            docViewerPanel.jBSpreadsheet.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    openSpreadsheet();
                }
            });
            docViewerPanel.jBSpreadsheet.setVisible(true);

            leftBox.add(Box.createVerticalStrut(5));
            Global.p3init(fontBox, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);

            if (vVis) {
                leftBox.add(Box.createVerticalStrut(5));
                Global.p3init(jLVI, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
                Global.p3init(jCBVI, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            }

            if (fVis) {
                leftBox.add(Box.createVerticalStrut(5));
                Global.p3init(jLField, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
                Global.p3init(jCBField, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            }

            // Replaces the combo made by the field initializer with the three CPXOPTIONS entries.
            // addListeners runs later, so the listeners land on this new combo.
            jCBCPX = new JComboBox<>(CPXOPTIONS);
            leftBox.add(Box.createVerticalStrut(5));
            Global.p3init(jLCPX, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCBCPX, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);

            jCBSupInfoVis.removeItemAt(2);
            leftBox.add(Box.createVerticalStrut(5));
            Global.p3init(jLSupVis, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCBSupInfoVis, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);

            leftBox.add(Box.createVerticalStrut(5));
            Global.p3init(jCXExcLates, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jCXExcEmpties, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);

            Global.p3init(jCXJobSpecs, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            leftBox.add(Box.createVerticalStrut(15));
            addSaveSettingsButton();
            loadUserSettingsData();

            // Offered only for single-item matrices, the same condition under which loadJobData
            // fills the quantity.
            if (!matrix.isMultiItem()) {
                leftBox.add(Box.createVerticalStrut(25));
                Global.p3init(jlImpPrice, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
                Global.p3init(jtfImpPrice, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);
            }

        } else if (rptType == 2203) {
            // Editable so the user can type a value that is not in the network list.
            // saveDataFromDialog stores whatever item the combo then holds.
            jcbJobType.setEditable(true);
            jcbInvType.setEditable(true);

            Global.p3init(fontBox, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jcbSL, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jcbCI, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jcbGM, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            // Cleared by default. It is placed and preselected only for an ordered multi-item job,
            // so for other jobs settings[25] stays 0.
            jcbSOIO.setSelected(false);
            if (job.dataRFQMatrix.isMultiItem() && job.isOrdered()) {
                jcbSOIO.setSelected(true);
                Global.p3init(jcbSOIO, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            }

            leftBox.add(Box.createVerticalStrut(10));

            Global.p3init(jlCustPO, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jtfCustPO, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);
            Global.p3init(jlpkgCount, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jtfpkgCount, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);
            Global.p3init(jlPrice, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jtfPrice, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);

            // Special fields appear only when the network defines them. The same check guards
            // loading and saving their values.
            if (user.networkdata.hasSpecialFields()) {
                Global.p3init(jLProjSpecial1, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
                Global.p3init(jtfProjSpecial1, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);
            }

            leftBox.add(Box.createVerticalStrut(10));

            Global.p3init(jlPO, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jtfPO, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);
            Global.p3init(jlJobType, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jcbJobType, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jlInvType, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
            Global.p3init(jcbInvType, leftBox, true, Global.D11B, 200, 20, 200, 20, 200, 20, 0.0f);

            if (user.networkdata.hasSpecialFields()) {
                Global.p3init(jLJobSpecial1, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
                Global.p3init(jTFJobSpecial1, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);
                Global.p3init(jLJobSpecial2, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
                Global.p3init(jTFJobSpecial2, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);
                Global.p3init(jLJobSpecial3, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
                Global.p3init(jTFJobSpecial3, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);
                Global.p3init(jLJobSpecial4, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
                Global.p3init(jTFJobSpecial4, leftBox, true, Global.D11B, 100, 20, 100, 20, 100, 20, 0.0f);
                super.setMinimumSize(new Dimension(800, 700));
            }

            docViewerPanel.jBWord.setVisible(true);
            // Earlier handlers are removed, so the Word button runs only openAsWordDoc.
            ActionListener[] al = docViewerPanel.jBWord.getActionListeners();
            for (ActionListener next : al) {
                docViewerPanel.jBWord.removeActionListener(next);
            }
            docViewerPanel.jBWord.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    openAsWordDoc();
                }
            });
        } else {
            leftBox.setVisible(false);
        }

        // Record values are loaded after the layout and before the listeners, so filling the
        // fields starts no refresh.
        loadJobData();
        // Listeners are attached to every control, including ones not placed for this report type.
        // Controls that are not placed keep their defaults, and getRptSettings still reads them.
        jBSendEmail.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                sendEmail();
            }
        });
        jBSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                saveOptions();
            }
        });
        jCXPOApproval.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jCXPOItemInfo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });

        jCXNotesHist.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jCXOrderInfo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jCXPerformance.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jCXSavings.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jCXCostInfo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jCXExcLates.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jCXExcEmpties.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });

        jCXRespDetails.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jCXSupCmts.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });

        jCXBidStats.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jCXJobSpecs.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });

        jcbCI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });

        jcbGM.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });

        jcbSL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });

        jcbSOIO.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });

        // Text fields refresh on focus loss. refreshReport first copies their text into the record
        // through saveDataFromDialog, so the preview shows the edit.
        jtfPrice.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });
        jtfImpPrice.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });
        jtfpkgCount.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });

        jtfCustPO.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });

        jtfPO.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });

        jtfProjSpecial1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });

        jTFJobSpecial1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });
        jTFJobSpecial2.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });
        jTFJobSpecial3.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });
        jTFJobSpecial4.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                refreshReport();
            }
        });

        // Each combo gets both an action and an item listener; the item listener ignores deselect
        // events.
        addListeners(jCBFontSize);
        addListeners(jCBSupplierSel);
        addListeners(jCBPORptType);
        addListeners(jCBVI);
        addListeners(jCBField);
        addListeners(jCBSupInfoVis);
        addListeners(jCBCPX);
        addListeners(jcbJobType);
        addListeners(jcbInvType);

        super.addFileFolderInfo();
    }

    /**
     * Fills editable fields from the record. For type 2202 the implied quantity comes from the job
     * or the rate card, but only when its matrix is not multi-item. The steps after the null job
     * check apply only to job tickets (type 2203), where the customer details, gross margin and
     * logo boxes start checked.
     */
    private void loadJobData() {

        if (this.rptType == 2202) {
            if (job != null) {
                if (!job.dataRFQMatrix.isMultiItem()) {
                    jtfImpPrice.setText(job.job_Record.getStringValue("IMPLQNT"));
                }
            }
            if (ratecard != null) {
                if (!ratecard.getRFQTemplate().isMultiItem()) {
                    jtfImpPrice.setText(ratecard.getStringValue("IMPLQNT"));
                }
            }
        }

        if (job == null) {
            return;
        }

        if (this.rptType == 2203) {
            jtfPO.setText(job.job_Record.getStringValue("ORDNUM"));
            this.jtfCustPO.setText(job.job_Record.getProjectValue("INVPONUM"));
            this.jtfProjSpecial1.setText(job.job_Record.getProjectValue("EXTSALESORDNUM"));
            this.jtfPrice.setText(job.job_Record.getStringValue("SellPrice"));
            this.jtfpkgCount.setText(job.job_Record.getStringValue("UnitOfMeasure"));
            this.jcbInvType.setSelectedItem(job.job_Record.getStringValue("InventoryType"));
            this.jcbJobType.setSelectedItem(job.job_Record.getStringValue("Reprint"));
            if (user.networkdata.hasSpecialFields()) {
                this.jTFJobSpecial1.setText(job.job_Record.getStringValue("EXTPORQ1"));
                this.jTFJobSpecial2.setText(job.job_Record.getStringValue("EXTPORQ2"));
                this.jTFJobSpecial3.setText(job.job_Record.getStringValue("EXTPO1"));
                this.jTFJobSpecial4.setText(job.job_Record.getStringValue("EXTPO2"));
            }
            this.jcbCI.setSelected(true);
            this.jcbGM.setSelected(true);
            this.jcbSL.setSelected(true);
        }
    }

    /**
     * Hides the dialog rather than disposing it. A job ticket with a job writes its record file,
     * which keeps the edits refreshReport copied into the record. The viewer's loading message is
     * then set to an empty string.
     */
    @Override
    public void closeWindow() {
        // only Job Record Manager ever saves data
        if (job != null && this.rptType == 2203) {
            job.save_Job_Record_File();
        }

        setVisible(false);
        if (docViewerPanel != null) {
            docViewerPanel.showLoadingMessage("");
        }
    }

    /**
     * Copies the dialog's editable values into the rate card or job record.
     */
    private void saveDataFromDialog() {
        // A rate card stores only the implied quantity, and only for type 2202. The return keeps a
        // rate card out of the job branch.
        if (ratecard != null) {
            if (this.rptType == 2202) {
                ratecard.setValue("IMPLQNT", jtfImpPrice.getText());
            }
            return;
        }

        if (job != null) {
            if (this.rptType == 2202) {
                job.job_Record.setValue("IMPLQNT", jtfImpPrice.getText());
            } else if (this.rptType == 2203) {
                job.job_Record.setValue("ORDNUM", jtfPO.getText());
                job.job_Record.setProjectValue("INVPONUM", jtfCustPO.getText());
                job.job_Record.setProjectValue("EXTSALESORDNUM", jtfProjSpecial1.getText());
                job.job_Record.setValue("SellPrice", jtfPrice.getText());
                job.job_Record.setValue("UnitOfMeasure", jtfpkgCount.getText());
                job.job_Record.setValue("InventoryType", jcbInvType.getSelectedItem().toString());
                job.job_Record.setValue("Reprint", jcbJobType.getSelectedItem().toString());
                if (user.networkdata.hasSpecialFields()) {
                    job.job_Record.setValue("EXTPORQ1", jTFJobSpecial1.getText());
                    job.job_Record.setValue("EXTPORQ2", jTFJobSpecial2.getText());
                    job.job_Record.setValue("EXTPO1", jTFJobSpecial3.getText());
                    job.job_Record.setValue("EXTPO2", jTFJobSpecial4.getText());
                }
            }
        }
    }

    /**
     * Adds the Save Options button at the current end of the panel, below the options already
     * placed.
     */
    public void addSaveSettingsButton() {
        Global.p3init(jBSave, leftBox, true, Global.D11P, 200, 20, 200, 20, 200, 20, 0.0f);
    }

    /**
     * The file name joins Job_Ticket_, the job name with spaces removed and made network safe, and
     * the current time in seconds times 1000 formatted by simpleDateFormat14, ending in .doc. The
     * page is rebuilt with settings[23] set to 1 for this export alone, its CSS is embedded, and
     * the markup is written to a Virtualfile. That file is opened with the desktop's default
     * application, and errors open an Exception_Dialog.
     */
    private void openAsWordDoc() {
        String documentName = "Job_Ticket_"
                + P3Util.make_net_safe_text(job.toString().replaceAll(" ", ""))
                + Global.simpleDateFormat14.format(Long.valueOf(Global.getNowInSecs() * 1000L)) + ".doc";

        try {
            Virtualfile vf = new Virtualfile(10, documentName);
            int[] rptSettings = getRptSettings();
            rptSettings[23] = 1;
            P3HTML.WebPageDocument page = job.getReportContentPage(this.rptType, rptSettings);
            page.includeCSS();
            vf.writeString(page.getXML());
            Desktop.getDesktop().open(vf.getLocalFile());
        } catch (Exception e) {
            new Exception_Dialog(this, e, "Job_Print_Dialog opening CSV file.");
        }
    }

    /**
     * Returns at once for a rate card. Each row of the bid comparison data for the current
     * settings becomes one CSV line, appended in order. The text is written to a timestamped .csv
     * Virtualfile and opened with the desktop's default application.
     */
    private void openSpreadsheet() {
        if (job == null) {
            return;
        }
        ArrayList<String[]> dataRows = JobSpecString.getBidComparisonData(job, getRptSettings());
        StringBuilder sb = new StringBuilder();
        for (String[] next : dataRows) {
            sb.append(ExportConfiguration.makeCSVLine(new ArrayList<String>(Arrays.asList(next)), true,
                    true));
        }

        String documentName = "Bid_Comparison_Report_"
                + P3Util.make_net_safe_text(job.toString().replaceAll(" ", ""))
                + Global.simpleDateFormat14.format(Long.valueOf(Global.getNowInSecs() * 1000L)) + ".csv";
        try {
            Virtualfile vf = new Virtualfile(10, documentName);
            vf.writeString(sb.toString());
            Desktop.getDesktop().open(vf.getLocalFile());
        } catch (Exception e) {
            new Exception_Dialog(this, e, "Job_Print_Dialog opening CSV file.");
        }
    }

    /**
     * A user pick in a JComboBox fires both item and action events, so each pick reaches
     * refreshReport through both listeners. Only SELECTED item events refresh, which keeps the
     * deselect of the old item from adding another rebuild.
     */
    private void addListeners(JComboBox jcb) {
        jcb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        jcb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    refreshReport();
                }
            }
        });
    }

    /**
     * Uses the job's matrix, else the rate card's template, and returns leaving matrix as it was
     * if neither exists. Assortment matrices list item names in the version combo and give the
     * field combo only "All Fields", hidden. Other matrices list versions and response fields.
     * Example: three versions give vVis true and a four-entry combo, since "All Versions" is
     * inserted after counting.
     */
    private void loadBidVersionBreakoutInfo() {
        if (job != null) {
            matrix = job.dataRFQMatrix;
        } else if (ratecard != null) {
            matrix = ratecard.getRFQTemplate();
        } else {
            return;
        }

        if (matrix.assortment) {
            jLVI.setText("Item");
            ArrayList il = matrix.itm.nodes.findOccurancesOf("Name",
                    new ArrayList<ParseXML>());
            il.add(0, "All Items");
            jCBVI.setModel(new DefaultComboBoxModel<>(il.toArray()));

            ArrayList fl = new ArrayList();
            fl.add(0, "All Fields");
            jCBField.setModel(new DefaultComboBoxModel<>(fl.toArray()));
            jCBField.setVisible(false);
        } else {
            ArrayList vl = matrix.vtm.nodes.findOccurancesOf("Version",
                    new ArrayList<ParseXML>());
            // Counted before the "All Versions" entry is inserted, so a single version leaves the
            // selector unplaced.
            vVis = (vl.size() > 1);
            vl.add(0, "All Versions");
            jCBVI.setModel(new DefaultComboBoxModel<>(vl.toArray()));

            ArrayList fl = matrix.ftm.nodes.findOccurancesOf(
                    "ResponseField", new ArrayList<ParseXML>());
            fVis = (fl.size() > 1);
            fl.add(0, "All Fields");
            jCBField.setModel(new DefaultComboBoxModel<>(fl.toArray()));
        }
    }

    /**
     * Controls are built only when the window opens, and the first preview is then drawn once with
     * every setting in place.
     */
    @Override
    protected void openedWindow() {
        super.openedWindow();
        initialize(supplierIndex);
        refreshReport();
    }

    /**
     * Maps the caller's index to a combo position. Type 2201 gets 0, and type 2002 adds one
     * because its combo starts with "All Suppliers". Any result below 0 or past the last entry
     * becomes 0. Example: type 2002 with index 2 and five entries gives 3, while index 4 gives 5,
     * which is out of range and becomes 0.
     */
    private int adjustSupplierSelection(int supplierIndex, int reportType) {
        int retval = supplierIndex;

        if (reportType == 2201) {
            retval = 0;
        } else if (reportType == 2002) {
            retval++; // skip the All Suppliers option
        }

        if (retval < 0) {
            retval = 0;
        }
        if (retval >= jCBSupplierSel.getItemCount()) {
            retval = 0;
        }

        return retval;
    }

    /**
     * Builds the supplier entries. The list starts with "All Suppliers" except for type 2003, then
     * "Do Not Show Bid Information" for 2201, then the bidders. For 2003 only bids with no
     * response received are added. Example: type 2201 with bidders A and B gives All Suppliers, Do
     * Not Show Bid Information, A, B.
     */
    private Object[] getSupplierOptions(int reportType) {
        ArrayList al = new ArrayList();
        ArrayList blist;

        if (reportType != 2003) {
            al.add("All Suppliers");
        }
        if (reportType == 2201) {
            al.add("Do Not Show Bid Information");
        }

        if (job != null) {
            blist = job.bidder_List;
        } else if (ratecard != null) {
            blist = ratecard.bidder_List;
        } else {
            // With neither a job nor a rate card, only the leading text entries are returned.
            return al.toArray();
        }

        for (int i = 0; i < blist.size(); i++) {
            if (reportType != 2003) {
                al.add(blist.get(i));
            } else {
                Data_RFQ_Bid bidRec = (Data_RFQ_Bid) blist.get(i);
                if (!bidRec.bidReceived()) {
                    al.add(bidRec);
                }
            }
        }

        // Only type 2003 can reach an empty list here, because every other type added "All
        // Suppliers" first. The message is shown, and null makes initialize stop.
        if (al.size() < 1) {
            String msg = "No Suppliers Found";
            if (reportType == 2003) {
                msg = "All Suppliers have Responded.";
            }
            JOptionPane.showMessageDialog(docViewerPanel, msg, "Empty List Advisory",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return al.toArray();
    }

    /**
     * Dialog edits are copied into the record first, because the page is built from the record.
     * The record then builds a page for the current settings, and its description names the
     * document. The supplier index is set as text as the viewer's recipient. A null page shows a
     * placeholder line, and an exception opens an error dialog and puts an error text in the
     * viewer.
     */
    @Override
    public void refreshReport() {
        saveDataFromDialog();

        String selectedSupplierIndex = getRptSettings()[0] + "";
        try {
            if (ratecard != null) {
                content = ratecard.getReportContentPage(this.rptType, getRptSettings());
                docViewerPanel.setDocumentName(ratecard.getReportFullDescription(this.rptType));
                docViewerPanel.recipient = selectedSupplierIndex;
                docViewerPanel.docPage = content;
            }

            if (job != null) {
                content = job.getReportContentPage(this.rptType, getRptSettings());
                docViewerPanel.setDocumentName(job.getReportFullDescription(this.rptType));
                docViewerPanel.recipient = selectedSupplierIndex;
                docViewerPanel.docPage = content;
            }

            if (content != null) {
                docViewerPanel.loadHTML(content.getXML());
            } else {
                docViewerPanel.loadHTML("No Report to Display.");
            }

        } catch (Exception e) {
            new Exception_Dialog(this, e, "Exception Loading Document");
            docViewerPanel.loadHTML("Exception Loading Document");
        }
    }

    /**
     * Reads numbered saved slots into the controls for types 2201, 2202 and 2101. A Y value checks
     * a box, and the combo slots hold list indexes. Other types keep their defaults.
     */
    private void loadUserSettingsData() {

        if (rptType == 2201) {
            jCXNotesHist.setSelected(user.getSavedReportSetting(7).equals("Y"));
            jCXOrderInfo.setSelected(user.getSavedReportSetting(8).equals("Y"));
            jCXPerformance.setSelected(user.getSavedReportSetting(4).equals("Y"));
            jCXSavings.setSelected(user.getSavedReportSetting(9).equals("Y"));
            jCXCostInfo.setSelected(user.getSavedReportSetting(10).equals("Y"));
            jCXExcLates.setSelected(user.getSavedReportSetting(11).equals("Y"));
            jCXExcEmpties.setSelected(user.getSavedReportSetting(12).equals("Y"));
            jCXRespDetails.setSelected(user.getSavedReportSetting(13).equals("Y"));
            jCXSupCmts.setSelected(user.getSavedReportSetting(14).equals("Y"));
            jCXBidStats.setSelected(user.getSavedReportSetting(5).equals("Y"));
            jCXJobSpecs.setSelected(user.getSavedReportSetting(2).equals("Y"));
            jCBFontSize.setSelectedIndex(P3Util.stringToInt(user.getSavedReportSetting(15)));
            jCBCPX.setSelectedIndex(P3Util.stringToInt(user.getSavedReportSetting(16)));
            jCBSupInfoVis.setSelectedIndex(P3Util.stringToInt(user.getSavedReportSetting(17)));
        } else if (rptType == 2202) {
            jCBCPX.setSelectedIndex(P3Util.stringToInt(user.getSavedReportSetting(27)));
            jCBSupInfoVis.setSelectedIndex(P3Util.stringToInt(user.getSavedReportSetting(21)));
            jCBFontSize.setSelectedIndex(P3Util.stringToInt(user.getSavedReportSetting(20)));
            jCXExcLates.setSelected(user.getSavedReportSetting(18).equals("Y"));
            jCXExcEmpties.setSelected(user.getSavedReportSetting(19).equals("Y"));
            jCXJobSpecs.setSelected(user.getSavedReportSetting(26).equals("Y"));
        } else if (rptType == 2101) {
            jCXPOItemInfo.setSelected(user.getSavedReportSetting(24).equals("Y"));
            jCXPOApproval.setSelected(user.getSavedReportSetting(23).equals("Y"));
            jCBFontSize.setSelectedIndex(P3Util.stringToInt(user.getSavedReportSetting(22)));

            // A stored Y is read as index 1, the entry with T&C; any other value is parsed as the
            // index.
            String val = user.getSavedReportSetting(25);
            if (val.equals("Y")) {
                val = "1";
            }
            jCBPORptType.setSelectedIndex(P3Util.stringToInt(val));
        }
    }

    /**
     * Writes the same slots that loadUserSettingsData reads, as Y/N flags or list indexes. Other
     * report types store nothing but still see the confirmation.
     */
    @Override
    public void saveOptions() {

        if (rptType == 2201) {
            user.setSavedReportSetting(7, Global.booleanToYN(jCXNotesHist.isSelected()));
            user.setSavedReportSetting(8, Global.booleanToYN(jCXOrderInfo.isSelected()));
            user.setSavedReportSetting(4, Global.booleanToYN(jCXPerformance.isSelected()));
            user.setSavedReportSetting(9, Global.booleanToYN(jCXSavings.isSelected()));
            user.setSavedReportSetting(10, Global.booleanToYN(jCXCostInfo.isSelected()));
            user.setSavedReportSetting(11, Global.booleanToYN(jCXExcLates.isSelected()));
            user.setSavedReportSetting(12, Global.booleanToYN(jCXExcEmpties.isSelected()));
            user.setSavedReportSetting(13, Global.booleanToYN(jCXRespDetails.isSelected()));
            user.setSavedReportSetting(14, Global.booleanToYN(jCXSupCmts.isSelected()));
            user.setSavedReportSetting(5, Global.booleanToYN(jCXBidStats.isSelected()));
            user.setSavedReportSetting(2, Global.booleanToYN(jCXJobSpecs.isSelected()));
            user.setSavedReportSetting(15, jCBFontSize.getSelectedIndex() + "");
            user.setSavedReportSetting(16, jCBCPX.getSelectedIndex() + "");
            user.setSavedReportSetting(17, jCBSupInfoVis.getSelectedIndex() + "");
        } else if (rptType == 2202) {
            user.setSavedReportSetting(27, jCBCPX.getSelectedIndex() + "");
            user.setSavedReportSetting(21, jCBSupInfoVis.getSelectedIndex() + "");
            user.setSavedReportSetting(20, jCBFontSize.getSelectedIndex() + "");
            user.setSavedReportSetting(18, Global.booleanToYN(jCXExcLates.isSelected()));
            user.setSavedReportSetting(19, Global.booleanToYN(jCXExcEmpties.isSelected()));
            user.setSavedReportSetting(26, Global.booleanToYN(jCXJobSpecs.isSelected()));
        } else if (rptType == 2101) {
            user.setSavedReportSetting(24, Global.booleanToYN(jCXPOItemInfo.isSelected()));
            user.setSavedReportSetting(23, Global.booleanToYN(jCXPOApproval.isSelected()));
            user.setSavedReportSetting(22, jCBFontSize.getSelectedIndex() + "");
            user.setSavedReportSetting(25, jCBPORptType.getSelectedIndex() + "");
        }

        JOptionPane.showMessageDialog(this, "Options Saved");
    }

    @Override
    public void sendEmail() {
        // Hands the email to the job or rate card, passing the last rendered page and the supplier
        // index as text. The sent report therefore matches the preview.
        String selectedSupplierIndex = getRptSettings()[0] + "";
        boolean canceled = true;
        if (job != null) {
            canceled = job.emailReport(this, this.rptType, docViewerPanel, content,
                    selectedSupplierIndex);
        }
        if (ratecard != null) {
            canceled = ratecard.emailReport(this, this.rptType, docViewerPanel, content,
                    selectedSupplierIndex);
        }
    }

    /**
     * Packs every control into a 30-slot array that the record's report builders read. Slots 23,
     * 24 and 26 to 29 stay 0 here; openAsWordDoc sets 23 afterwards.
     */
    private int[] getRptSettings() {
        int[] settings = new int[30];

        settings[1] = P3Util.stringToInt(jCBFontSize.getSelectedItem()
                .toString());

        // PO
        settings[2] = jCBPORptType.getSelectedIndex();

        // supplier selection: bidder list index, or -2 / -1 for the leading non-supplier options
        settings[0] = jCBSupplierSel.getSelectedIndex();
        // Example for type 2201 with bidders A and B: combo index 0 gives -2, index 1 gives -1,
        // and B at index 3 maps through lastIndexOf to bidder position 1. For 2001 and 2002, "All
        // Suppliers" at index 0 gives -2.
        if (this.rptType == 2201 || this.rptType == 2001
                || this.rptType == 2003 || this.rptType == 2002) {
            Object obj = jCBSupplierSel.getSelectedItem();

            if (Data_RFQ_Bid.class.isInstance(obj)) {
                if (ratecard != null) {
                    settings[0] = ratecard.bidder_List
                            .lastIndexOf(obj);
                } else if (job != null) {
                    settings[0] = job.bidder_List
                            .lastIndexOf(obj);
                } else {
                    settings[0] = -2;
                }
            } else {
                settings[0] -= 2;
            }
        } else {
            // Report types without a supplier choice get -2.
            settings[0] = -2;
        }

        settings[15] = jCBSupInfoVis.getSelectedIndex();
        // Subtracting one turns the leading "All" entry into -1 and the first real field or
        // version into 0.
        settings[18] = jCBField.getSelectedIndex() - 1;
        settings[19] = jCBVI.getSelectedIndex() - 1;
        // Index into whichever cost list the combo holds, 0 to 2 for either list.
        settings[14] = jCBCPX.getSelectedIndex();

        // Checkbox states are stored as Global.booleanTo10 flags in fixed slots 3 to 13, 16 and
        // 17.
        settings[3] = Global
                .booleanTo10(jCXPOApproval.isSelected());
        settings[4] = Global.booleanTo10(jCXPOItemInfo.isSelected());

        settings[5] = Global.booleanTo10(jCXNotesHist
                .isSelected());
        settings[6] = Global.booleanTo10(jCXOrderInfo
                .isSelected());
        settings[7] = Global.booleanTo10(jCXPerformance
                .isSelected());
        settings[8] = Global.booleanTo10(jCXSavings.isSelected());
        settings[9] = Global
                .booleanTo10(jCXCostInfo.isSelected());
        settings[10] = Global.booleanTo10(jCXBidStats
                .isSelected());
        settings[11] = Global.booleanTo10(jCXJobSpecs
                .isSelected());

        settings[12] = Global.booleanTo10(jCXExcLates
                .isSelected());
        settings[13] = Global.booleanTo10(jCXExcEmpties
                .isSelected());
        settings[16] = Global
                .booleanTo10(jCXRespDetails.isSelected());
        settings[17] = Global
                .booleanTo10(jCXSupCmts.isSelected());

        // Job ticket flags for customer details, gross margin, logo and ordered items only go into
        // slots 20 to 22 and 25.
        settings[21] = Global.booleanTo10(jcbGM.isSelected());
        settings[20] = Global.booleanTo10(jcbCI
                .isSelected());
        settings[22] = Global.booleanTo10(jcbSL.isSelected());
        settings[25] = Global
                .booleanTo10(jcbSOIO.isSelected());
        settings[24] = 0;

        return settings;
    }
}
