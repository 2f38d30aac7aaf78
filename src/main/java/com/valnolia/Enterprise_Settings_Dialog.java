/*
 * Builds and runs a modal dialog that edits enterprise-wide settings held in the Data_Network
 * object reached through the Data_User_Settings singleton. The constructor lays out five tabs with
 * fixed pixel positions. loadData then takes the settings lock, reads the data and copies the
 * stored values into the controls; if that fails, every tab except Files & Locks is disabled. Save
 * & Close, the menu item and the window close box copy the controls back through
 * saveDataFromDialog, then save and unlock, while Cancel unlocks and reloads. The inner table
 * models read and write entSets directly, so user moves and deletions, label renames and message
 * edits change the shared data at once.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.Box;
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
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * Construction blocks: the constructor shows the dialog modally and returns once it is hidden,
 * which the code here does in actionWindowClosing.
 */
public class Enterprise_Settings_Dialog extends javax.swing.JDialog {
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * Every load, save, lock and table-model call goes through this one reference, taken when the
     * dialog is built. Its enterpriseData and usersListData are edited in place rather than
     * copied.
     */
    Data_Network entSets = user.networkdata;
    JMenuBar jmb = new JMenuBar();
    JMenu jmWindow = new JMenu("Enterprise");
    JMenuItem jmiNDT = new JMenuItem("Transfer Data Files");
    JMenuItem jmiSStats = new JMenuItem("Update Supplier Statistics");
    JMenuItem jmiClose = new JMenuItem("Save & Close");
    JMenu jmConfigEnt = new JMenu("Configure", false);
    JMenuItem jmiJC = new JMenuItem("Job Costing Settings");
    JMenuItem jmiAJN = new JMenuItem("Automatic Numbering");
    JMenuItem jmiLogo = new JMenuItem("Logo Branding");
    JMenuItem jmiTaxRates = new JMenuItem("Tax Rates");

    JMenu jmHelp = new JMenu("Help");
    JMenuItem jmiESH = new JMenuItem("Enterprise Settings Help");
    JMenuItem jmiSST = new JMenuItem("Show Start Up Tip");
    JMenuItem jmiEMS = new JMenuItem("Email P3Support");

    JButton jBOK = new JButton("Save & Close");
    JButton jBCancel = new JButton("Cancel");

    JTabbedPane jTPmain = new JTabbedPane();
    /**
     * Tab panels use a null layout, so a child shows only where explicit bounds place it.
     */
    JPanel jPmain = new JPanel(null, false);
    JPanel jpLandLMgr = new JPanel(null, true);
    JPanel jpLogos = new JPanel(null, true);
    JPanel jpEnterprise = new JPanel(null, true);
    JPanel jpUserListBtns = new JPanel(null, true);
    JPanel jpLocks = new JPanel(null, true);
    JPanel jpLockListBtns = new JPanel(null, true);
    JPanel jPMessages = new JPanel(null, true);

    JPanel jPRFQDefs = new JPanel(null, true);
    JLabel jLRFQDefs = new JLabel("New Job Default Settings");
    JButton jBCostBO = new JButton("Select");
    JLabel jLCostBO = new JLabel("Default Cost Break-Out");
    JTextField jTFCostBO = new JTextField();
    JButton jBAutoNum = new JButton("Adjust Automatic Numbering");

    JPanel jPJobOptions = new JPanel(null, true);
    JLabel jLJobOptions = new JLabel("Job Options");
    JCheckBox jCBCustOnPO = new JCheckBox("Orders Include: Customer Accounting Code");
    /**
     * These captions are read once, when the fields initialize. Renaming a label on the Lists &
     * Labels tab does not change the checkbox texts below while this dialog stays open.
     */
    String JT1Label = user.getEnterpriseLabel(5);
    String JT2Label = user.getEnterpriseLabel(6);
    String SRLabel = user.getEnterpriseLabel(1);
    String itemLabel = Data_TableItems.get_Pointer().getGeneralItemName();
    JCheckBox jCBJTinSpec = new JCheckBox("Specifications Include: " + JT1Label);
    JCheckBox jCBITinSpec = new JCheckBox("Specifications Include: " + JT2Label);
    JCheckBox jCBAMinSpec = new JCheckBox("Specifications Include: " + SRLabel);
    JCheckBox jCBSSTot = new JCheckBox("Shipping: Show Totals On/Off");
    JCheckBox jCBItemList = new JCheckBox("Show Selector For: " + itemLabel);
    JCheckBox jCBPrintType = new JCheckBox("Show Selector For: " + JT1Label);
    JCheckBox jCBInvType = new JCheckBox("Show Selector For: " + JT2Label);
    JCheckBox jCBAccountMgr = new JCheckBox("Show Selector For: " + SRLabel);

    JPanel jPCSBR = new JPanel(null, true);
    JLabel jLCSBR = new JLabel("Customer/Supplier Sourcing Business Rules");
    JCheckBox jCBCSBR = new JCheckBox("Enable Customer/Supplier Business Rules");
    JCheckBox jCBOverrideRept = new JCheckBox("Enable reporting on rule overrides.");
    /**
     * The caption takes custom label index 5 through getCustomLabelValue, the same lookup
     * LabelManagerTM uses for its Current Name column.
     */
    JCheckBox jCBPTCatFiltering = new JCheckBox("Pre-filter Suppliers where category = " + user.networkdata.getCustomLabelValue(5));
    JCheckBox jCBPTLocFiltering = new JCheckBox("Pre-filter Suppliers by customer location.");

    JPanel jPProjectDefs = new JPanel(null, true);
    JLabel jLProjectDefs = new JLabel("New Project Default Settings");
    JLabel jLTerms = new JLabel("Payment Terms ", JLabel.LEFT);
    JComboBox jCBTerms = new JComboBox();
    JLabel jLMarkup = new JLabel("Mark-Up/Margin Rate", JLabel.LEFT);
    Util_Percent_Field jPFMarkup = new Util_Percent_Field(0.0, 12);
    JButton jBPricingHelp = new JButton("?");
    JLabel jLTaxStatus = new JLabel("Tax Rate", JLabel.LEFT);
    Control_TaxSelector cTSTaxStatus = new Control_TaxSelector();
    JCheckBox jCXAutoTax = new JCheckBox("New Project Items Taxable");

    JCheckBox jCBPmtTerms = new JCheckBox("Project Invoices: Require Payment Terms");
    JCheckBox jCBCustOnInv = new JCheckBox("Project Invoices: Show Customer Accounting Code");
    JLabel jLNumPolicy = new JLabel("Policy for numbering New Jobs within Projects");
    /**
     * The selected index, not the text, is stored as ProjectNewJobNumPolicy. The order of these
     * entries is therefore part of the saved format: inserting or reordering entries changes what
     * an existing stored number selects.
     */
    final String[] saNumPolicy = {
        "Use Proposal Number with a suffix for New Jobs",
        "Use Proposal Number as is for New Jobs",
        "Generate new Job Numbers for New Jobs"
    };
    JComboBox jCBNumPolicy = new JComboBox(saNumPolicy);

    JPanel jPListSettings = new JPanel(null, true);
    JLabel jLListDatePolicy = new JLabel("Data Table Floor Date Policy");
    /**
     * The index is stored as ListDataFloorDatePolicy. There are nine entries, so a stored value
     * must be 0 to 8 or setSelectedIndex in loadData throws.
     */
    final String[] saListDatePolicy = {
        "Show All",
        "Last Calendar Year",
        "Last 2 Calendar Years",
        "Last 2 Calendar Quarters",
        "Last 4 Calendar Quarters",
        "Last 6 Calendar Quarters",
        "Last 8 Calendar Quarters",
        "Last 10 Calendar Quarters",
        "Last 12 Calendar Quarters"
    };
    JComboBox jCBListDatePolicy = new JComboBox(saListDatePolicy);

    JLabel jLCachePolicy = new JLabel("Data Table Caching Policy");
    /**
     * The index is stored as DataCachingPolicy and must be 0 to 2 for loadData's setSelectedIndex
     * to accept it.
     */
    final String[] saCachePolicy = {
        "No Caching Allowed",
        "Jobs & Projects Only",
        "Cache All Data Tables"
    };
    JComboBox jCBCachePolicy = new JComboBox(saCachePolicy);
    JCheckBox jCXOwnerSync = new JCheckBox("Synchronize Project & Job Ownership");

    JPanel jPRateCards = new JPanel(null, true);
    JLabel jLRateCards = new JLabel("RateCard Settings");
    JLabel jLImpliedCPU = new JLabel("Policy for calculating cost for non-standard quantities");
    /**
     * The index is stored as RateCardImpliedCPUMethod, so the order of these three policies must
     * stay fixed once data has been saved.
     */
    final String[] saImpliedCPU = {
        "Use cost/unit of next lower quantity",
        "Use Implied Price calculation for two closest quantities",
        "Use cost/unit of next lower quantity up to maximum cost at next quantity"
    };
    JComboBox jCBImpliedCPU = new JComboBox(saImpliedCPU);

    JLabel jLabel_NetUsers = new JLabel("Enterprise User List");
    JButton jbPrintNetList = new JButton("Print User List");
    JButton jButton_NetAdd = new JButton("Add");
    JButton jButton_NetEdit = new JButton("Edit");
    JButton jButton_NetDel = new JButton("Delete");
    JButton jButton_NetUp = new JButton("Up");
    JButton jButton_NetDn = new JButton("Down");
    JScrollPane jspUserList = new JScrollPane();
    /**
     * This model holds no rows of its own. It reads the user nodes of entSets.usersListData on
     * every call, so jtUserList always mirrors that XML.
     */
    EnterpriseUserTM eutm = new EnterpriseUserTM();
    JTable jtUserList = new JTable(eutm);

    JButton jBRefresh = new JButton("Refresh");
    JButton jBUnlock = new JButton("Unlock");
    JLabel jLabel_NetLocks = new JLabel("Current \"File-In-Use\" locks.");
    /**
     * The table's model is attached in initLocksTab; its column widths can only be set after that.
     */
    JTable jtLockList = new JTable();
    JScrollPane jspLockList = new JScrollPane();
    LockListTM lockListTM = new LockListTM();

    JScrollPane jSPLockInst = new JScrollPane();
    JTextArea jTALockInst = new JTextArea();
    MessageTableModel tMMessages = new MessageTableModel();
    JTable jTMessages = new JTable(tMMessages);
    JScrollPane jSPMessages = new JScrollPane();
    JButton jBMessEdit = new JButton("Edit Message");
    JButton jBMessDefault = new JButton("Revert to P3 Default");

    /**
     * ListManagerTM fetches the list ids once, in its constructor, when this field initializes.
     */
    ListManagerTM listMTM = new ListManagerTM();
    JTable jtLists = new JTable(listMTM);
    JScrollPane jspLists = new JScrollPane();
    JLabel jlLists = new JLabel("Customized Option Lists");

    /**
     * The set of label rows is fixed when this model is built, from hasSpecialFields and the
     * external accounting flag as they stand at that moment.
     */
    LabelManagerTM labelMTM = new LabelManagerTM();
    JTable jtLabels = new JTable(labelMTM);
    JScrollPane jspLabels = new JScrollPane();
    JLabel jlLabels = new JLabel("Customized Field Labels");

    /**
     * Creates new form Enterprise_Settings_Dialog
     */
    public Enterprise_Settings_Dialog() {
        // The dialog is created non-modal and made modal just before it is shown. All setup must
        // run before setVisible(true), because on a modal dialog that call blocks the constructor
        // until the dialog is hidden.
        super(Global.getAppFrame(), false);
        super.getContentPane().setLayout(null);
        super.getContentPane().setBackground(Color.WHITE);
        initializeComponents();

        // The panels use null layouts with hard-coded bounds, so the window gets a fixed size and
        // resizing is turned off to keep the tabbed pane at its laid-out size.
        super.setSize(762, 555);
        super.setResizable(false);
        super.setLocationRelativeTo(Global.getAppFrame());
        super.setModal(true);
        // Blocks until actionWindowClosing hides the dialog; by the time the constructor returns,
        // the dialog has already been disposed.
        super.setVisible(true);
    }

    /**
     * Builds the menus and tabs, wires the listeners, and loads the data last so that its failure
     * path can disable tabs that already exist. The whole body sits in one try, so any exception
     * during setup is shown in the log viewer. The constructor then still goes on to size and show
     * the dialog.
     */
    private void initializeComponents() {
        try {
            setJMenuBar(jmb);
            jmb.setBackground(Global.colorMenuBar);

            jmb.add(jmWindow);
            jmWindow.add(jmiNDT);
            jmWindow.add(jmiClose);

            jmb.add(jmConfigEnt);
            jmConfigEnt.add(jmiJC);
            jmConfigEnt.add(jmiAJN);
            jmConfigEnt.add(jmiLogo);
            jmConfigEnt.add(jmiTaxRates);
            jmb.add(jmHelp);
            jmHelp.add(jmiESH);
            jmHelp.add(jmiSST);
            jmHelp.add(jmiEMS);

            // The glue takes up the free width, which pushes Cancel and Save & Close to the right
            // end of the menu bar.
            jmb.add(Box.createHorizontalGlue());

            jmb.add(jBCancel);
            jmb.add(jBOK);

            Global.p3init(jTPmain, this.getContentPane(), true, Global.D12B, 735, 470, 5, 10);

            initGeneralTab();
            initLandLTab();
            initMessageTab();
            initEntsTab();
            initLocksTab();

            // Runs after the tabs are built, so the admin check is the last thing to set the
            // visibility of the user-list buttons.
            adjustForEnterpriseRights();

            jPmain.setVisible(true);
            jpLandLMgr.setVisible(true);
            jpLogos.setVisible(true);
            jpEnterprise.setVisible(true);
            jpLocks.setVisible(true);

            // The order of these addTab calls fixes tab indices 0 to 4. The load-failure handler
            // below disables and selects tabs by those numbers, so reordering the tabs means
            // updating it too.
            jTPmain.addTab("Users Rights", jpEnterprise);
            jTPmain.addTab("Jobs & Projects", jPmain);
            jTPmain.addTab("Lists & Labels", jpLandLMgr);
            jTPmain.addTab("Messages & Terms", jPMessages);
            jTPmain.addTab("Files & Locks", jpLocks);

            P3Util.setTabbedPaneComponentBorders(jTPmain, Global.BORDERS);

            jTPmain.setSelectedIndex(0);

            jmiSStats.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    JOptionPane.showMessageDialog(rootPane, "To be Implemented");
                }
            });

            jmiTaxRates.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionOpenTaxRates();
                }
            });

            jmiLogo.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionCustomizeLogos();
                }
            });

            jmiNDT.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    actionTransferData(e);
                }
            });

            jmiAJN.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    actionJobNumberSettings();
                }
            });

            jmiClose.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    actionWindowClosing(true);
                }
            });

            jmiESH.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        // Any exception from opening the help page in the browser is swallowed and
                        // the dialog is left as it was.
                        BrowserLauncher.openURL(Global.helpURL + "mysettingsenterprise.html");
                    } catch (Exception f) {
                        ;
                    }
                }
            });

            jmiSST.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    Start_Up_Tips_Dialog.showStartUpTip(jmb, 16, true);
                }
            });

            jmiEMS.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    Send_Email_Now_Dialog.sendSupportEmail(jBOK);
                }
            });

            jBCancel.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    actionWindowClosing(false);
                }
            });

            jBOK.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    actionWindowClosing(true);
                }
            });

            jmiJC.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The configuration dialog is disposed as soon as its constructor returns. The
                    // list editors and the job-numbering action below use the same
                    // construct-then-dispose pattern.
                    JDialog dialog = new Job_Record_Cost_Config(jTPmain);
                    dialog.dispose();
                }
            });

            addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowOpened(java.awt.event.WindowEvent e) {
                    // On first display the enterprise group info is fetched, then the start-up tip
                    // is offered.
                    entSets.getEnterpriseGroupInfo();
                    Start_Up_Tips_Dialog.showStartUpTip(jmb, 16);
                }

                // Closing from the title bar saves, exactly like Save & Close, not like Cancel.
                public void windowClosing(java.awt.event.WindowEvent e) {
                    actionWindowClosing(true);
                }
            });

            boolean result;

            try {
                // A false result is turned into an exception so that a failed lockAndLoad and an
                // exception thrown inside loadData take the same path. An out-of-range stored
                // combo index is one such exception.
                result = loadData();
                if (!result) {
                    throw new Exception("False Load Result");
                }
            } catch (Exception e) {
                // Tabs 0 to 3 (users, jobs and projects, lists and labels, messages) are disabled
                // and Files & Locks is selected. This lets the user still view and clear stale
                // locks when the settings could not be loaded.
                jTPmain.setEnabledAt(0, false);
                jTPmain.setEnabledAt(1, false);
                jTPmain.setEnabledAt(2, false);
                jTPmain.setEnabledAt(3, false);
                jTPmain.setSelectedIndex(4);
            }

        } catch (Exception f) {
            // Any exception escaping setup is shown with its stack in the log viewer, parented to
            // the dialog that holds the tabbed pane.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(jTPmain), f, "Exception Opening Enterprise Settings Dialog");
        }
    }

    /**
     * Lays out the Jobs & Projects tab as six bordered group panels in two columns on jPmain, each
     * holding its heading and controls. It then wires the auto-numbering, mark-up help and cost
     * break-out buttons.
     */
    private void initGeneralTab() {

        jBCostBO.setMargin(Global.MARGINS1);
        jBPricingHelp.setMargin(Global.MARGINS0);

        jPCSBR.setBorder(Global.border);
        jPRFQDefs.setBorder(Global.border);
        jPProjectDefs.setBorder(Global.border);
        jPListSettings.setBorder(Global.border);
        jPJobOptions.setBorder(Global.border);
        jPRateCards.setBorder(Global.border);

        jCBItemList.setToolTipText(itemLabel + " selector shows on the Job Master Window.");
        jCBAccountMgr.setToolTipText(SRLabel + " selector shows on the Job Master Window.");
        jCBPrintType.setToolTipText(JT1Label + " selector shows on the Job Master Window.");
        jCBInvType.setToolTipText(JT2Label + " selector shows on the Job Master Window.");
        jCBSSTot.setToolTipText("Shipments totaling suppressed on Flexi-Spec and Detailed-Spec.");
        jCBCustOnPO.setToolTipText("Customer Accounting Code shows on Job Orders if present.");
        jCBJTinSpec.setToolTipText(JT1Label + " shows in the Job Specifications.");
        jCBITinSpec.setToolTipText(JT2Label + " shows in the Job Specifications.");
        jCBAMinSpec.setToolTipText(SRLabel + " shows in the Job Specifications.");

        jCBCustOnInv.setToolTipText("Customer Accounting Code shows on Project Invoices if present.");
        jCBPmtTerms.setToolTipText("User must set Payment Terms before sending the invoice.");

        jCBPTCatFiltering.setToolTipText("Filters by category when selecting Suppliers.");
        jCBPTLocFiltering.setToolTipText("Filters by Customer Location when selecting Suppliers.");

        // The payment-term choices are copied from option list 28 into a new model once, here. The
        // combo is editable, so a term not in that list can be typed, and saveDataFromDialog
        // stores whatever text is in it.
        jCBTerms.setModel(new javax.swing.DefaultComboBoxModel(Data_Network.getListValuesAL(28).toArray()));
        jCBTerms.setEditable(true);
        jCBTerms.setMaximumRowCount(20);

        // The field is read-only; only loadData and the Select button's handler change its text.
        jTFCostBO.setEditable(false);
        jTFCostBO.setBorder(Global.border);

        Global.p3init(jPRFQDefs, jPmain, true, Global.D11B, 350, 80, 5, 10);
        Global.p3init(jPJobOptions, jPmain, true, Global.D11B, 350, 215, 5, 95);
        Global.p3init(jPCSBR, jPmain, true, Global.D11B, 350, 115, 5, 315);

        Global.p3init(jPListSettings, jPmain, true, Global.D11B, 350, 55, 360, 10);
        Global.p3init(jPProjectDefs, jPmain, true, Global.D11B, 350, 260, 360, 70);
        Global.p3init(jPRateCards, jPmain, true, Global.D11B, 350, 65, 360, 335);

        Global.p3init(jLRFQDefs, jPRFQDefs, true, Global.D12B, 340, 20, 5, 5);
        Global.p3init(jLCostBO, jPRFQDefs, true, Global.D11P, 160, 20, 5, 30);
        Global.p3init(jTFCostBO, jPRFQDefs, true, Global.D11B, 125, 20, 170, 30);
        Global.p3init(jBCostBO, jPRFQDefs, true, Global.D10P, 50, 20, 295, 30);
        Global.p3init(jBAutoNum, jPRFQDefs, true, Global.D11B, 340, 20, 5, 55);

        Global.p3init(jLJobOptions, jPJobOptions, true, Global.D12B, 340, 20, 5, 5);
        Global.p3init(jCBItemList, jPJobOptions, true, Global.D11P, 340, 20, 5, 30);
        Global.p3init(jCBPrintType, jPJobOptions, true, Global.D11P, 340, 20, 5, 50);
        Global.p3init(jCBInvType, jPJobOptions, true, Global.D11P, 340, 20, 5, 70);

        Global.p3init(jCBAccountMgr, jPJobOptions, true, Global.D11P, 340, 20, 5, 90);
        Global.p3init(jCBSSTot, jPJobOptions, true, Global.D11P, 340, 20, 5, 110);
        Global.p3init(jCBCustOnPO, jPJobOptions, true, Global.D11P, 340, 20, 5, 130);

        Global.p3init(jCBJTinSpec, jPJobOptions, true, Global.D11P, 340, 20, 5, 150);
        Global.p3init(jCBITinSpec, jPJobOptions, true, Global.D11P, 340, 20, 5, 170);
        Global.p3init(jCBAMinSpec, jPJobOptions, true, Global.D11P, 340, 20, 5, 190);

        Global.p3init(jLCSBR, jPCSBR, true, Global.D12B, 340, 20, 5, 5);
        Global.p3init(jCBCSBR, jPCSBR, true, Global.D11P, 340, 20, 5, 30);
        Global.p3init(jCBOverrideRept, jPCSBR, true, Global.D11P, 300, 20, 40, 50);
        Global.p3init(jCBPTCatFiltering, jPCSBR, true, Global.D11P, 300, 20, 40, 70);
        Global.p3init(jCBPTLocFiltering, jPCSBR, true, Global.D11P, 300, 20, 40, 90);

        Global.p3init(jLListDatePolicy, jPListSettings, true, Global.D11P, 140, 20, 5, 5);
        Global.p3init(jCBListDatePolicy, jPListSettings, true, Global.D11P, 195, 20, 150, 5);
        Global.p3init(jLCachePolicy, jPListSettings, true, Global.D11P, 140, 20, 5, 30);
        Global.p3init(jCBCachePolicy, jPListSettings, true, Global.D11P, 195, 20, 150, 30);

        Global.p3init(jLProjectDefs, jPProjectDefs, true, Global.D12B, 340, 20, 5, 5);

        Global.p3init(jLMarkup, jPProjectDefs, true, Global.D11P, 135, 15, 5, 30);
        Global.p3init(jPFMarkup, jPProjectDefs, true, Global.D10B, 50, 20, 5, 45);
        Global.p3init(jBPricingHelp, jPProjectDefs, true, Global.D11P, 20, 20, 60, 45);

        Global.p3init(jLTaxStatus, jPProjectDefs, true, Global.D11P, 340, 15, 5, 75);
        Global.p3init(cTSTaxStatus, jPProjectDefs, true, Global.D10B, 130, 20, 5, 90);
        Global.p3init(jCXAutoTax, jPProjectDefs, true, Global.D11P, 205, 15, 140, 90);

        Global.p3init(jLNumPolicy, jPProjectDefs, true, Global.D11P, 340, 15, 5, 120);
        Global.p3init(jCBNumPolicy, jPProjectDefs, true, Global.D11P, 340, 20, 5, 135);
        Global.p3init(jLTerms, jPProjectDefs, true, Global.D11P, 340, 15, 5, 160);
        Global.p3init(jCBTerms, jPProjectDefs, true, Global.D10B, 340, 20, 5, 175);
        Global.p3init(jCBPmtTerms, jPProjectDefs, true, Global.D11P, 340, 15, 5, 200);
        Global.p3init(jCBCustOnInv, jPProjectDefs, true, Global.D11P, 340, 15, 5, 220);
        Global.p3init(jCXOwnerSync, jPProjectDefs, true, Global.D11P, 340, 15, 5, 240);

        Global.p3init(jLRateCards, jPRateCards, true, Global.D12B, 340, 20, 5, 5);
        Global.p3init(jLImpliedCPU, jPRateCards, true, Global.D11P, 340, 15, 5, 25);
        Global.p3init(jCBImpliedCPU, jPRateCards, true, Global.D11P, 340, 20, 5, 40);

        // Ten visible rows let all nine date policies show without a scrollbar.
        jCBListDatePolicy.setMaximumRowCount(10);

        // This button and the Automatic Numbering menu item both open the same job-numbering
        // dialog.
        jBAutoNum.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionJobNumberSettings();
            }
        });

        jBPricingHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                JOptionPane.showMessageDialog(jBPricingHelp,
                        "The percentage displayed here will be applied\n"
                        + "to all new Proposal Items. Unless a User or \n"
                        + "Customer specific percentage has been set.",
                        "Mark-Up/Margin Information",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });

        jBCostBO.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Re-reads the saved cost grids file on each press and offers every CostGrid
                // entry, with an empty string inserted first as the no-default choice. For
                // example, grids A and B give the options '', A and B; if DefaultCostBreakOut is
                // B, the loop preselects B.
                XMLFile savedCostGridsFile = new XMLFile(null, "SavedCostGrids.xml");
                savedCostGridsFile.readFile();
                ArrayList grids = savedCostGridsFile.findOccurancesOf("CostGrid", new ArrayList());
                grids.add(0, "");
                Object[] opts = grids.toArray();
                String currVal = entSets.enterpriseData.getStringValue("DefaultCostBreakOut");
                Object cval = null;
                // The loop keeps scanning after a match, so with duplicate names the last equal
                // entry is preselected. With no match, cval stays null.
                for (int op = 0; op < opts.length; op++) {
                    if (opts[op].toString().equals(currVal)) {
                        cval = opts[op];
                    }
                }
                Object newDCB = JOptionPane.showInputDialog(Global.getParentDialog(jTPmain),
                        "Select the saved RFQ Cost Breakout structure to\n"
                        + "be used for all new jobs for your organization.",
                        "Select Default Cost BreakOut",
                        JOptionPane.WARNING_MESSAGE,
                        null, opts, cval);
                // showInputDialog returns null on cancel, which leaves the setting and the field
                // unchanged. A choice is written to enterpriseData right away, before Save &
                // Close. Picking the empty entry stores an empty string, which shows as blank here
                // but as None after the next loadData.
                if (newDCB != null) {
                    entSets.enterpriseData.setValue("DefaultCostBreakOut", newDCB.toString());
                    jTFCostBO.setText(newDCB.toString());
                }
            }
        });
    }

    /**
     * Lays out the option-list and label tables side by side, and makes a double-click on a row
     * open the editor for that list or label.
     */
    private void initLandLTab() throws Exception {

        Global.p3init(jlLists, jpLandLMgr, true, Global.D12B, 290, 20, 5, 10);
        Global.p3init(jlLabels, jpLandLMgr, true, Global.D12B, 420, 20, 300, 10);
        Global.p3init(jspLists, jpLandLMgr, true, Global.D12B, 290, 410, 5, 30);
        Global.p3init(jspLabels, jpLandLMgr, true, Global.D12B, 420, 410, 300, 30);

        jspLabels.getViewport().add(jtLabels, null);
        jspLists.getViewport().add(jtLists, null);

        jspLabels.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jspLabels.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        jspLists.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jspLists.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        jtLists.setToolTipText("Double-click a list to open and edit it.");
        jspLists.setToolTipText("Double-click a list to open and edit it.");
        jtLabels.setToolTipText("Double-click a label to open and edit it.");
        jspLabels.setToolTipText("Double-click a label to open and edit it.");
        jtLists.setRowHeight(18);
        jtLabels.setRowHeight(18);

        // The labels table has exactly two model columns, so indices 0 and 1 here match
        // LabelManagerTM.getColumnCount.
        jtLabels.getColumnModel().getColumn(0).setPreferredWidth(250);
        jtLabels.getColumnModel().getColumn(1).setPreferredWidth(150);

        jtLists.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // The first click only selects the row. The edit starts on the second click of a
                // double-click, when getSelectedRow already points at that row.
                if (e.getClickCount() < 2) {
                    return;
                }

                editList();
            }
        });

        jtLabels.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() < 2) {
                    return;
                }

                editSelectedLabel();
                // After a label edit the option-list table is refreshed too, so its descriptions
                // are read again from entSets.
                listMTM.fireTableDataChanged();
            }
        });
    }

    /**
     * Opens the editor for the selected option list. jtLists has no sorter, so the view row
     * indexes listMTM.list directly. Id 30 opens the supplier category manager and every other id
     * opens the generic list editor. In both branches entSets.save() runs once the editor's
     * constructor has returned, so list changes are written at that point rather than at Save &
     * Close.
     */
    private void editList() {

        int selRow = jtLists.getSelectedRow();
        if (selRow == -1) {
            return;
        }

        if (listMTM.list[selRow].intValue() == 30) { //supplier category
            Supplier_Category_Manager scm = new Supplier_Category_Manager(this);
            entSets.save();
            scm.dispose();
        } else {
            Enterprise_List_Editor_Dialog eled = new Enterprise_List_Editor_Dialog(this, listMTM.list[selRow]);
            entSets.save();
            eled.dispose();
        }

    }

    /**
     * Asks for a new name for the selected label row, prefilled with its current value, and passes
     * the text to LabelManagerTM.setValueAt. That method stores the text and renames the matching
     * job and project table columns. Cancel returns null and changes nothing; an empty entry is
     * stored as an empty string.
     */
    public void editSelectedLabel() {

        int selRow = jtLabels.getSelectedRow();
        if (selRow == -1) {
            return;
        }

        String labelName = labelMTM.getValueAt(selRow, 0).toString();
        String existingVal = labelMTM.getValueAt(selRow, 1).toString();

        String newval = JOptionPane.showInputDialog(Global.getParentDialog(jTPmain), "Please edit the value for the " + labelName + " field.\n(To reset to default system value leave field blank.)", existingVal);
        if (newval == null) {
            return;
        }

        labelMTM.setValueAt(newval, selRow, 1);
        labelMTM.fireTableDataChanged();

        // Row 0 is label index 0 in all four column sets. After that row is edited, the title is
        // rebuilt from the netname value.
        if (selRow == 0) {
            setTitle("Enterprise Settings: " + entSets.enterpriseData.getStringValue("netname"));
        }
    }

    /**
     * Places the message table and its two buttons. A double-click or Edit Message opens the
     * editor for the selected message; the revert button resets it to its default.
     */
    private void initMessageTab() {

        Global.p3init(jSPMessages, jPMessages, true, null, 720, 400, 5, 10);
        Global.p3init(jBMessEdit, jPMessages, true, null, 200, 25, 115, 415);
        Global.p3init(jBMessDefault, jPMessages, true, null, 200, 25, 415, 415);

        jSPMessages.getViewport().add(jTMessages, null);

        jTMessages.getColumnModel().getColumn(0).setPreferredWidth(250);
        jTMessages.getColumnModel().getColumn(1).setPreferredWidth(470);
        jTMessages.setRowHeight(18);

        jTMessages.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() > 1) {
                    editMessage();
                }
            }
        });

        jBMessEdit.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                editMessage();
            }
        });

        jBMessDefault.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                resetMessage();
            }
        });

    }

    /**
     * Edits the selected message in a text-area dialog. The table row is mapped through
     * user.messageIDMap to a message id, which indexes DEF_MSG_LABELS for the title and
     * Data_Network.enterpriseMessageTags for the stored text. Only the dialog's Save button writes
     * the text back, through setEnterpriseDefText; closing the dialog any other way leaves the
     * message unchanged.
     */
    private void editMessage() {

        int row = jTMessages.getSelectedRow();
        if (row == -1) {
            return;
        }

        // messid is final so the save listener below can capture it.
        final int messid = user.messageIDMap[row];

        final Util_TextAreaDialog utad = new Util_TextAreaDialog();
        utad.setSize(600, 400);
        utad.setTitle("Edit Entereprise Message: " + Data_User_Settings.DEF_MSG_LABELS[messid]);
        utad.setText(user.networkdata.enterpriseData.getStringValue(Data_Network.enterpriseMessageTags[messid]));
        utad.jbSave.setVisible(true);
        utad.jbSave.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String newMess = utad.jta.getText();
                user.setEnterpriseDefText(messid, newMess);
                utad.setVisible(false);
                utad.dispose();
                tMMessages.fireTableDataChanged();
            }
        });
        utad.setLocationRelativeTo(this);
        // Made modal last, so setVisible blocks here until the save listener or the user closes
        // the editor.
        utad.setModal(true);
        utad.setVisible(true);
    }

    /**
     * Replaces the selected message with its default from DEF_DEF_MSGS, found through the same
     * row-to-id map as editMessage. It asks for no confirmation and only reports afterwards.
     */
    private void resetMessage() {
        int row = jTMessages.getSelectedRow();
        if (row == -1) {
            return;
        }

        int messid = user.messageIDMap[row];

        String newMess = Data_User_Settings.DEF_DEF_MSGS[messid];
        user.setEnterpriseDefText(messid, newMess);

        tMMessages.fireTableDataChanged();
        JOptionPane.showMessageDialog(this, "Message Reset.");

    }

    /**
     * Lays out the lock list beside a read-only explanation, attaches LockListTM, and makes a
     * header click re-sort by that column. The list is filled once at the end. After that, the
     * code here refreshes it only on Refresh, on a header click, or when an unlock batch
     * completes.
     */
    private void initLocksTab() throws Exception {
        jspLockList.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jtLockList.setIntercellSpacing(new Dimension(0, 0));
        jtLockList.setShowVerticalLines(false);
        jtLockList.setShowHorizontalLines(false);

        jpLockListBtns.setLayout(null);

        jBRefresh.setToolTipText("Click to refresh the lock list.");
        jBUnlock.setToolTipText("Click to remove selected lock(s).");
        jtLockList.setToolTipText("Double-Click to view lock details.");

        Global.p3init(jLabel_NetLocks, jpLocks, true, null, 350, 20, 5, 10);
        Global.p3init(jspLockList, jpLocks, true, null, 350, 390, 5, 30);
        Global.p3init(jpLockListBtns, jpLocks, true, null, 350, 20, 5, 420);
        Global.p3init(jBRefresh, jpLockListBtns, true, null, 125, 20, 50, 0);
        Global.p3init(jBUnlock, jpLockListBtns, true, null, 125, 20, 175, 0);
        Global.p3init(jTALockInst, jpLocks, true, null, 350, 390, 360, 30);

        jTALockInst.setText("File In-Use Information: \n\nFile In-Use Locks are an important data protection "
                + "feature. They signal that a file is in use by someone. This prevents other users from "
                + "modifying the data while the lock owner is editing the data. \n\n"
                + "The most common type of lock is the \"User lock\" which is created when a user starts "
                + "up the " + Global.mainAppName + " system. This prevents other users modifying "
                + "the user's settings information while they are using the" + Global.mainAppName
                + " system. It also prevents a user from running two concurrent " + Global.mainAppName + " sessions. \n\n"
                + "From Time to time (for a variety of reasons) a file may be left in a locked "
                + "state. The Current Locks list to the left and Unlock button provide a way to "
                + "release the files so they can be used once again.\n\nYou can click on the list "
                + "to find out who has the file locked and you can see how long the file has been "
                + "locked. If you can verify the file is nolonger in use, you can safely remove "
                + "the lock. \n");

        jTALockInst.setWrapStyleWord(true);
        jTALockInst.setEditable(false);
        jTALockInst.setMargin(new Insets(3, 3, 3, 3));
        jTALockInst.setFont(Global.D12B);
        jTALockInst.setLineWrap(true);
        jTALockInst.setOpaque(false);

        jspLockList.getViewport().add(jtLockList, null);

        jBRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                lockListTM.freshen();
            }
        });

        jBUnlock.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionUnlockSelection();
            }
        });

        // The model must be set before the column widths below, because getColumn reads the
        // columns created from it.
        jtLockList.setModel(lockListTM);
        jtLockList.getColumnModel().getColumn(0).setPreferredWidth(75);
        jtLockList.getColumnModel().getColumn(1).setPreferredWidth(130);
        jtLockList.setFont(Global.D12P);
        // Multiple-interval selection lets Unlock clear several locks in one pass.
        jtLockList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        jtLockList.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent e) {
                // Any click count qualifies. The clicked x position is converted to a model
                // column, so sorting still follows the right column after the user drags columns
                // into another order.
                if (e.getClickCount() > 0) {
                    int col = jtLockList.convertColumnIndexToModel(jtLockList.getColumnModel().getColumnIndexAtX(e.getX()));
                    if (col != -1) {
                        lockListTM.sortColumn = col;
                        lockListTM.freshen();
                    }
                }
            }
        });

        lockListTM.freshen();
    }

    /**
     * Lays out the user table and its button row, and wires the add, edit, delete, move and print
     * actions. Widths are set for columns 0 to 4, so Data_Network.userListColLabels needs at least
     * five entries. The lock list's double-click listener is also registered here; jtLockList
     * already exists from field initialization even though its model is set later.
     */
    private void initEntsTab() throws Exception {
        jspUserList.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        jtUserList.setShowVerticalLines(true);
        jtUserList.setShowHorizontalLines(true);
        jpUserListBtns.setLayout(null);

        jButton_NetAdd.setToolTipText("Click to add a new user");
        jButton_NetEdit.setToolTipText("Click to edit selected user");
        jButton_NetDel.setToolTipText("Click to delete selected user");
        jButton_NetUp.setToolTipText("Click to move the selected row UP the list");
        jButton_NetDn.setToolTipText("Click to move the selected row DOWN the list");
        jbPrintNetList.setToolTipText("Click to print a list of the enterprise users.");

        jtUserList.getColumnModel().getColumn(0).setPreferredWidth(200);
        jtUserList.getColumnModel().getColumn(1).setPreferredWidth(200);
        jtUserList.getColumnModel().getColumn(2).setPreferredWidth(70);
        jtUserList.getColumnModel().getColumn(3).setPreferredWidth(70);
        jtUserList.getColumnModel().getColumn(4).setPreferredWidth(70);

        Global.p3init(jLabel_NetUsers, jpEnterprise, true, null, 620, 20, 5, 10);
        Global.p3init(jbPrintNetList, jpEnterprise, false, Global.D10P, 100, 15, 625, 15);
        Global.p3init(jspUserList, jpEnterprise, true, null, 720, 390, 5, 30);

        Global.p3init(jpUserListBtns, jpEnterprise, true, null, 400, 20, 165, 420);
        Global.p3init(jButton_NetAdd, jpUserListBtns, false, null, 80, 20, 0, 0);
        Global.p3init(jButton_NetEdit, jpUserListBtns, false, null, 80, 20, 80, 0);
        Global.p3init(jButton_NetDel, jpUserListBtns, false, null, 80, 20, 160, 0);
        Global.p3init(jButton_NetUp, jpUserListBtns, false, null, 80, 20, 240, 0);
        Global.p3init(jButton_NetDn, jpUserListBtns, false, null, 80, 20, 320, 0);

        jspUserList.getViewport().add(jtUserList, null);
        jtUserList.setFont(Global.D11P);
        jtUserList.setRowHeight(18);

        // Single selection matches the handlers below, which act on getSelectedRow alone.
        jtUserList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JTableHeader col = jtUserList.getTableHeader();

        col.setToolTipText(
                "RL = Role, SP = Suppler, CL = Client, TM = Template, DL = Delete, ME = Manual Entry, JN = Job Numbering");

        jbPrintNetList.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                jbPrintNetListMouseClicked();
            }
        });
        jButton_NetAdd.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_NetAddMouseClicked();
            }
        });
        jButton_NetEdit.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                editEnterpriseUser();
            }
        });
        jButton_NetDn.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                eutm.moveRowDown(jtUserList.getSelectedRow());
            }
        });
        jButton_NetUp.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                // getSelectedRow gives -1 when nothing is selected; the row < 1 check in moveRowUp
                // ignores that case as well as the first row.
                eutm.moveRowUp(jtUserList.getSelectedRow());
            }
        });
        jButton_NetDel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_NetDelMouseClicked();
            }
        });

        jtLockList.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() > 1) {
                    showLockInfo();
                }
            }
        });
        jtUserList.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() > 1) {
                    editEnterpriseUser();
                }
            }
        });
    }

    /**
     * Takes the lock and reads the settings, then fills the controls from entSets.enterpriseData.
     * The lockAndLoad result is returned only after the controls are filled, so they are populated
     * even when it is false. The int policies go straight into setSelectedIndex; a stored value
     * outside a combo's range makes Swing throw IllegalArgumentException, which the caller treats
     * like a failed load.
     */
    private boolean loadData() {

        //get lock and read data
        boolean isLockedNLoaded = entSets.lockAndLoad();

        //display data
        setTitle("Enterprise Settings: " + entSets.enterpriseData.getStringValue("netname"));
        String dcbo = entSets.enterpriseData.getStringValue("DefaultCostBreakOut");
        // An empty default is shown as None. That text is display only, because saveDataFromDialog
        // never reads jTFCostBO.
        if (dcbo.isEmpty()) {
            dcbo = "None";
        }
        jTFCostBO.setText(dcbo);

        jCBImpliedCPU.setSelectedIndex(entSets.enterpriseData.getintValue("RateCardImpliedCPUMethod"));
        jCBNumPolicy.setSelectedIndex(entSets.enterpriseData.getintValue("ProjectNewJobNumPolicy"));

        jCBListDatePolicy.setSelectedIndex(entSets.enterpriseData.getintValue("ListDataFloorDatePolicy"));
        jCBCachePolicy.setSelectedIndex(entSets.enterpriseData.getintValue("DataCachingPolicy"));

        // On an editable combo, setSelectedItem shows the stored terms even when they are not in
        // the option list.
        jCBTerms.setSelectedItem(entSets.enterpriseData.getStringValue("ProjectDefPmtTerms"));
        jPFMarkup.setText(entSets.enterpriseData.getStringValue("ProjectDefMarkUp"));
        cTSTaxStatus.setSelectedValue(entSets.enterpriseData.getStringValue("ProjectDefTax"));

        // Y/N checkboxes are read in two ways. equals("Y") leaves the box clear when the key is
        // missing or holds anything else, while the !equals("N") form below ticks it in those
        // cases.
        jCBJTinSpec.setSelected(entSets.enterpriseData.getStringValue("PrintTypeInSpecs").equals("Y"));
        jCBITinSpec.setSelected(entSets.enterpriseData.getStringValue("InventoryTypeInSpecs").equals("Y"));
        jCBAMinSpec.setSelected(entSets.enterpriseData.getStringValue("AcctMgrInSpecs").equals("Y"));

        jCBCustOnPO.setSelected(entSets.enterpriseData.getStringValue("CustAcctCodeOnOrders").equals("Y"));
        jCBCustOnInv.setSelected(entSets.enterpriseData.getStringValue("CustAcctCodeOnInvoices").equals("Y"));
        jCBPmtTerms.setSelected(entSets.enterpriseData.getStringValue("PaymentTermsRequired").equals("Y"));

        // The checkbox means show totals, the inverse of SuppressShipTotals. A stored Y clears the
        // box; N or a missing value ticks it.
        jCBSSTot.setSelected(!entSets.enterpriseData.getStringValue("SuppressShipTotals").equals("Y"));

        jCXOwnerSync.setSelected(!entSets.enterpriseData.getStringValue("SyncProjectJobOwner").equals("N"));

        jCXAutoTax.setSelected(entSets.enterpriseData.getStringValue("SetNewItemsTaxable").equals("Y"));

        // The four selector checkboxes default to ticked; only an explicit N clears them.
        jCBItemList.setSelected(!entSets.enterpriseData.getStringValue("ShowItemSelector").equals("N"));
        jCBPrintType.setSelected(!entSets.enterpriseData.getStringValue("ShowPrintTypeSelector").equals("N"));
        jCBInvType.setSelected(!entSets.enterpriseData.getStringValue("ShowInvtTypeSelector").equals("N"));
        jCBAccountMgr.setSelected(!entSets.enterpriseData.getStringValue("ShowAcctMgrSelector").equals("N"));

        jCBCSBR.setSelected(entSets.enterpriseData.getStringValue("CSBRSystemOnOff").equals("Y"));
        jCBOverrideRept.setSelected(entSets.enterpriseData.getStringValue("CSBRReportOnOff").equals("Y"));

        jCBPTCatFiltering.setSelected(entSets.enterpriseData.getStringValue("CSBRCatFilterOnOff").equals("Y"));
        jCBPTLocFiltering.setSelected(entSets.enterpriseData.getStringValue("CSBRLocFilterOnOff").equals("Y"));

        return isLockedNLoaded;
    }

        /**
         * Copies every control back into enterpriseData in the encodings loadData reads. It then
         * saves, unlocks and reloads the enterprise job status list. Nothing is written when the
         * lock is not held, for example after a failed load.
         */
        private void saveDataFromDialog() {

        //save data from dialog
        if (entSets.isLocked()) {
            // When the editable terms combo was typed into, getSelectedItem returns the typed
            // text, so free-form terms are stored as entered.
            entSets.enterpriseData.setValue("ProjectDefPmtTerms", jCBTerms.getSelectedItem());
            entSets.enterpriseData.setValue("ProjectDefMarkUp", jPFMarkup.getText());
            entSets.enterpriseData.setValue("ProjectDefTax", cTSTaxStatus.getSelectedValue());

            // Selected indices are stored as ints, matching the setSelectedIndex calls in
            // loadData.
            entSets.enterpriseData.setIntValue("RateCardImpliedCPUMethod", jCBImpliedCPU.getSelectedIndex());
            entSets.enterpriseData.setIntValue("ProjectNewJobNumPolicy", jCBNumPolicy.getSelectedIndex());

            entSets.enterpriseData.setIntValue("ListDataFloorDatePolicy", jCBListDatePolicy.getSelectedIndex());
            entSets.enterpriseData.setIntValue("DataCachingPolicy", jCBCachePolicy.getSelectedIndex());

            // Inverted on save to match loadData: a ticked Show Totals box stores N.
            entSets.enterpriseData.setValue("SuppressShipTotals", boolToYN(!jCBSSTot.isSelected()));
            entSets.enterpriseData.setValue("CustAcctCodeOnOrders", boolToYN(jCBCustOnPO.isSelected()));

            entSets.enterpriseData.setValue("PrintTypeInSpecs", boolToYN(jCBJTinSpec.isSelected()));
            entSets.enterpriseData.setValue("InventoryTypeInSpecs", boolToYN(jCBITinSpec.isSelected()));
            entSets.enterpriseData.setValue("AcctMgrInSpecs", boolToYN(jCBAMinSpec.isSelected()));

            entSets.enterpriseData.setValue("ShowItemSelector", boolToYN(jCBItemList.isSelected()));
            entSets.enterpriseData.setValue("ShowPrintTypeSelector", boolToYN(jCBPrintType.isSelected()));
            entSets.enterpriseData.setValue("ShowInvtTypeSelector", boolToYN(jCBInvType.isSelected()));
            entSets.enterpriseData.setValue("ShowAcctMgrSelector", boolToYN(jCBAccountMgr.isSelected()));

            entSets.enterpriseData.setValue("CustAcctCodeOnInvoices", boolToYN(jCBCustOnInv.isSelected()));
            entSets.enterpriseData.setValue("PaymentTermsRequired", boolToYN(jCBPmtTerms.isSelected()));

            entSets.enterpriseData.setValue("SyncProjectJobOwner", boolToYN(jCXOwnerSync.isSelected()));
            entSets.enterpriseData.setValue("SetNewItemsTaxable", boolToYN(jCXAutoTax.isSelected()));

            entSets.enterpriseData.setValue("CSBRSystemOnOff", boolToYN(jCBCSBR.isSelected()));
            entSets.enterpriseData.setValue("CSBRReportOnOff", boolToYN(jCBOverrideRept.isSelected()));

            entSets.enterpriseData.setValue("CSBRCatFilterOnOff", boolToYN(jCBPTCatFiltering.isSelected()));
            entSets.enterpriseData.setValue("CSBRLocFilterOnOff", boolToYN(jCBPTLocFiltering.isSelected()));

            entSets.saveAndUnlock();
            //reload the enterprise job status list
            Util_JobStatus.loadEnterpriseJobStatusList();
        }
    }

    /**
     * The Y/N letters come from Global.booleanToYN, and loadData's equals("Y") and equals("N")
     * checks depend on them.
     */
    private String boolToYN(boolean inVal) {
        return Global.booleanToYN(inVal);
    }

    /**
     * Constructing TaxRates_List with this dialog as owner is the whole action; the object is not
     * kept.
     */
    private void actionOpenTaxRates() {
        new TaxRates_List(this);
    }

    /**
     * When Global.restrict is set, the restricted-mode dialog is shown instead of the file
     * transfer dialog. selectEnterpriseFolderAction below is one place that sets the flag.
     */
    public void actionTransferData(ActionEvent e) {

        if (Global.restrict) {
            RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(this, 3);
            dialog.setModal(true);
            dialog.setVisible(true);
        } else {
            File_Xfer_Dialog dialog = new File_Xfer_Dialog(this);
            dialog.setModal(true);
            dialog.setVisible(true);
            dialog.dispose();
        }

    }

    /**
     * An empty manage_logo_url makes the menu item do nothing. Otherwise the page opens in the
     * application's browser window, sized to the main frame.
     */
    public void actionCustomizeLogos() {
        String url = user.networkdata.enterpriseData.getStringValue("manage_logo_url");
        if (url.isEmpty()) {
            return;
        }

        Global.openP3Browser(this, url, true, "Configure Logo", Global.mainFrameHome.getSize());
    }

    public void actionJobNumberSettings() {
        JobNumberSettingsDialog jnsd = new JobNumberSettingsDialog(this);
        jnsd.dispose();
    }

    /**
     * Shows the print, add, edit, delete, up and down buttons on the Users Rights tab when
     * isEnterpriseAdmin is true, and hides them otherwise. It runs again after a folder selection
     * switches to restricted mode.
     */
    public void adjustForEnterpriseRights() {

        if (user.isEnterpriseAdmin()) {
            jbPrintNetList.setVisible(true);
            jButton_NetAdd.setVisible(true);
            jButton_NetEdit.setVisible(true);
            jButton_NetDel.setVisible(true);
            jButton_NetUp.setVisible(true);
            jButton_NetDn.setVisible(true);
        } else {
            jbPrintNetList.setVisible(false);
            jButton_NetAdd.setVisible(false);
            jButton_NetEdit.setVisible(false);
            jButton_NetDel.setVisible(false);
            jButton_NetUp.setVisible(false);
            jButton_NetDn.setVisible(false);
        }
    }

    /**
     * When setEnterpriseDataPath returns 0, the restricted-mode dialog is shown and
     * Global.restrict is set, so later transfers show that dialog instead. The button visibility
     * is then recomputed.
     */
    public void selectEnterpriseFolderAction() {
        if (user.setEnterpriseDataPath(this) == 0) {
            RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(Global.getParentDialog(jTPmain), 0);
            dialog.setModal(true);
            dialog.setVisible(true);
            Global.restrict = true;
            adjustForEnterpriseRights();
        }
    }

    /**
     * Asks for HTML or spreadsheet output, then writes the XML of the user list nodes into a
     * PrintHTML named EnterpriseUserList. Cancelling the format choice returns null and prints
     * nothing; the result opens in the browser only if close reports success.
     */
    public void jbPrintNetListMouseClicked() {
        PrintHTML out = new PrintHTML();
        String[] formats = {"html", "xls",};
        String[] prompts = {"Web - html", "Spreadsheet - xls",};
        String format = PrintHTML.formatSelectDialog(this, prompts, formats);
        if (format == null) {
            return;
        }

        out.setOutputType(format);
        out.filename = "EnterpriseUserList";
        out.open("");

        out.write(entSets.getListHTMLNodes().getXML());

        if (out.close()) {
            out.displayInBrowser();
        }

    }

    /**
     * After a Yes confirmation, opens the rights dialog with index -1 for a new user, then tells
     * the table its last row was inserted. YES_OPTION is 0, so any other answer, including closing
     * the prompt, returns early.
     */
    public void jButton_NetAddMouseClicked() {
        int j = JOptionPane.showConfirmDialog(this,
                "Caution: Adding a user here will NOT create a new " + Global.mainAppName + " subscription\n"
                + "account. Contact P3Software if you wish to Add a new subscriber account.\n\n Do you want to proceed anyway?",
                "Confirm Adding User", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (j != 0) {
            return;
        }

        Enterprise_UserRights_Dialog dialog = new Enterprise_UserRights_Dialog(Global.getParentDialog(jTPmain), true, -1);
        dialog.setModal(true);
        dialog.setVisible(true);
        // The row count is read after the modal dialog closes, so if the dialog appended a user
        // node, the notification covers that new last row.
        eutm.fireTableRowsInserted(jtUserList.getRowCount() - 1, jtUserList.getRowCount() - 1);
    }

    /**
     * Opens the rights dialog for the selected user and repaints that row once the modal dialog
     * closes. The view row doubles as the index of the nth user node, which holds because
     * jtUserList has no sorter.
     */
    public void editEnterpriseUser() {

        int sel = jtUserList.getSelectedRow();

        if (sel < 0) {
            JOptionPane.showMessageDialog(this, "You must first select a user to edit.", "User Selection Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String uemail = jtUserList.getValueAt(sel, 0).toString();
        if (!uemail.equalsIgnoreCase(jtUserList.getValueAt(sel, 0).toString())) {
            JOptionPane.showMessageDialog(this, "The user record you are trying to edit " + uemail + " : " + jtUserList.getValueAt(sel, 0).toString() + "\n"
                    + "may have changed since your user list was last refreshed.\n"
                    + "Please check the selection and click Edit User again.",
                    "User Record Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Enterprise_UserRights_Dialog dialog = new Enterprise_UserRights_Dialog(Global.getParentDialog(jTPmain), true, sel);
        dialog.setModal(true);
        dialog.setVisible(true);
        eutm.fireTableRowsUpdated(sel, sel);

    }

    /**
     * Removes the selected user from entSets.usersListData after three checks: a row must be
     * selected, the last remaining user cannot be removed, and the warning must be answered Yes.
     * The removal changes only the in-memory user nodes until the dialog closes.
     */
    public void jButton_NetDelMouseClicked() {

        int sel = jtUserList.getSelectedRow();

        if (sel < 0) {
            JOptionPane.showMessageDialog(this, "You must first select a user to delete.", "User Selection Error", JOptionPane.ERROR_MESSAGE);
            return;
        } else if (jtUserList.getRowCount() == 1) {
            JOptionPane.showMessageDialog(this, "You cannot delete the last Enterprise User.", "Only One User", JOptionPane.ERROR_MESSAGE);
            return;
        }

        int j = JOptionPane.showConfirmDialog(this,
                "Caution: Deleting a user here will NOT delete the " + Global.mainAppName + " subscription.\n"
                + "Contact P3Software if you wish to remove or cancel a subscriber account.\n\n Do you want to proceed anyway?",
                "Confirm Deleting User", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (j != 0) {
            return;
        }

        String uemail = jtUserList.getValueAt(sel, 0).toString();
        if (!uemail.equals(jtUserList.getValueAt(sel, 0).toString())) {
            JOptionPane.showMessageDialog(this, "The user record you are trying to delete must\n"
                    + "have changed since your user list was last refreshed.\n"
                    + "Please try again.",
                    "User Record Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        entSets.usersListData.getNthSubNode("user", sel);
        eutm.deleteRow(sel);

    }

    /**
     * Shows who created the double-clicked lock and how long it has been held. A NetLock is
     * rebuilt from the listed name plus a .xxx suffix and marked locked before getLockInfo fills
     * in its email and age.
     */
    public void showLockInfo() {
        int sr = jtLockList.getSelectedRow();

        String lname = (String) lockListTM.getValueAt(sr, 0);

        NetLock nl = new NetLock(lname + ".xxx");
        nl.isLocked = true;
        nl.getLockInfo();
        JOptionPane.showMessageDialog(this,
                "Lock Details:\n"
                + "   Lock Name: " + lname + "\n"
                + "   Created by: " + nl.email + "\n"
                + "   Time in use: " + nl.getLockAge(), "Lock Details", JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Clears the selected locks through Util_ProgressDialog, whose processRow hands each row to
     * clearLock. The list is refreshed in tasksCompleteAction rather than per row, so the row
     * numbers clearLock reads from lockListTM still match the table while it runs. With no
     * selection it reports that and stops.
     */
    public void actionUnlockSelection() {

        int SR[] = jtLockList.getSelectedRows();
        if (SR.length == 0) {
            JOptionPane.showMessageDialog(this, "No lock has been selected.", "No Selection", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Util_ProgressDialog upd = new Util_ProgressDialog(this, SR, 10) {
            public void processRow(int row) {
                clearLock(row);
            }

            public void tasksCompleteAction() {
                lockListTM.freshen();
            }
        };

        upd.title = "File Lock Removal Monitor";
        upd.labelRunning = "Removing " + SR.length + " file locks";
        upd.labelComplete = "File lock removal complete";
        upd.startProcessing();

    }

    /**
     * Unlocks one listed lock. The name is read by row from lockListTM, and a NetLock is rebuilt
     * and marked locked as in showLockInfo. unlock returns a code; any non-zero code shows the
     * lock's details in an error message, and clearLock then returns normally.
     */
    private void clearLock(int r) {
        String lname = (String) lockListTM.getValueAt(r, 0);

        System.out.println("Removing Lock: " + lname);
        NetLock nl = new NetLock(lname + ".xxx");
        nl.isLocked = true;
        nl.getLockInfo();
        int err = nl.unlock();

        if (err != 0) {
            JOptionPane.showMessageDialog(this,
                    "Unable to delete the lock:\n"
                    + "   Lock Name: " + lname + "\n"
                    + "   Created by: " + nl.email + "\n"
                    + "   Time in use: " + nl.getLockAge(), "Lock Remove Error", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    /**
     * Ends the dialog. With save true, the controls are copied back and the settings saved and
     * unlocked; with false, nothing from the controls is copied. Hiding the dialog releases the
     * setVisible call blocked in the constructor, and dispose frees the window.
     */
    private void actionWindowClosing(boolean save) {
        if (save) {
            saveDataFromDialog();
            entSets.saveAndUnlock();
        } else {
            entSets.unlock();	// Cancel: nothing is written, the saved settings are read back
            entSets.load();
        }
        setVisible(false);
        this.setModal(false);
        dispose();
    }

    /**
     * Read-only table of locks. lock_List holds one ArrayList per lock, indexed by column: 0 is
     * the lock name and 1 the created date, as the column names say. showLockInfo and clearLock
     * rely on column 0 being the name.
     */
    protected class LockListTM extends javax.swing.table.AbstractTableModel {

        ArrayList lock_List = new ArrayList();
        ArrayList columnNames = new ArrayList();
        /**
         * Model column used as the primary sort key in freshen; header clicks change it, and it
         * starts at 0.
         */
        int sortColumn = 0;

        LockListTM() {
            columnNames.add("Lock Name");
            columnNames.add("Created Date");
        }

        public int getColumnCount() {
            return columnNames.size();
        }

        public int getRowCount() {
            if (lock_List == null) {
                return 0;
            } else {
                return lock_List.size();
            }
        }

        public String getColumnName(int col) {
            return (String) columnNames.get(col);
        }

        public Object getValueAt(int row, int col) {
            ArrayList lock = (ArrayList) lock_List.get(row);
            return lock.get(col);
        }

        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public void setValueAt(Object value, int row, int col) {
        }

        /**
         * Rebuilds the rows from entSets.getLockList, sorted through a TreeMap keyed by the sort
         * column's text followed by the lock name. For example, with sortColumn 1, a lock named A
         * created at X gets the key XA, so rows order by created text and ties break by name.
         * Order is by string comparison, and rows with equal keys keep only the last one put. A
         * null list leaves the table empty.
         */
        public void freshen() {

            lock_List.clear();

            ArrayList list = entSets.getLockList();

            if (list != null) {
                TreeMap ltm = new TreeMap();

                Iterator lit = list.iterator();
                while (lit.hasNext()) {
                    ArrayList next = (ArrayList) lit.next();
                    String sorter = "" + next.get(sortColumn) + next.get(0);
                    ltm.put(sorter, next);
                }

                lock_List.addAll(ltm.values());
            }

            // Fired after every rebuild, the empty case included, so the table repaints to the
            // current list.
            this.fireTableDataChanged();
        }
    }

    /**
     * Table view over the user nodes of entSets.usersListData: row n is the nth user node, and
     * each column reads the subnode named in Data_Network.userListColumnTags. No copy is held, so
     * moves and deletes change the XML directly and are shown by firing the matching events.
     */
    public class EnterpriseUserTM extends javax.swing.table.AbstractTableModel {

        /**
         * Swaps the user at row with the one above through ParseXML.moveNodeUp, repaints both rows
         * and moves the selection with it. For row 3, the node becomes index 2, rows 2 and 3 are
         * repainted and row 2 is selected. Row 0 and -1 (no selection) return early.
         */
        public void moveRowUp(int row) {
            if (row < 1) {
                return;
            }

            if (!entSets.usersListData.hasChildren()) {
                return;
            }
            //get the user and move their data row up one row
            ParseXML target = entSets.usersListData.getNthSubNode("user", row);
            ParseXML.moveNodeUp(target);

            eutm.fireTableRowsUpdated(row - 1, row);
            //then select the target row
            jtUserList.setRowSelectionInterval(row - 1, row - 1);
        }

        /**
         * Mirror of moveRowUp. For row 1 of 4, the node moves to index 2 and row 2 is selected;
         * the last row returns early because nothing lies below it.
         */
        public void moveRowDown(int row) {
            if (row >= getRowCount() - 1) {
                return;
            }

            if (!entSets.usersListData.hasChildren()) {
                return;
            }

            //get the user and move their data row down one row
            ParseXML target = entSets.usersListData.getNthSubNode("user", row);
            ParseXML.moveNodeDown(target);

            eutm.fireTableRowsUpdated(row, row + 1);
            //then select the target row
            jtUserList.setRowSelectionInterval(row + 1, row + 1);
        }

        /**
         * Removes the nth user node, fires the deletion and selects the row above the deleted one.
         * Row 0 is bumped to 1 first so the selection lands on the new first row: deleting row 0
         * of 3 selects 0, and deleting row 2 of 3 selects 1.
         */
        public void deleteRow(int row) {
            if (!entSets.usersListData.hasChildren()) {
                return;
            }

            ParseXML target = entSets.usersListData.getNthSubNode("user", row);
            entSets.usersListData.removeNode(target);
            eutm.fireTableRowsDeleted(row, row);
            //then select the previous row, or the first row when the first was deleted
            if (row == 0) {
                row = 1;
            }
            jtUserList.setRowSelectionInterval(row - 1, row - 1);
        }

        /**
         * Appends a blank record from make_Blank_Record as the last user node and selects it. last
         * is read before the add, so it equals the new row's index: with 4 users, the new one is
         * row 4.
         */
        public void insertRow(int row) {

            int last = getRowCount();
            ParseXML newRecord = entSets.make_Blank_Record();
            entSets.usersListData.addSubNode(newRecord);
            eutm.fireTableRowsInserted(last, last);
            jtUserList.setRowSelectionInterval(last, last);

        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public String getColumnName(int col) {
            return Data_Network.userListColLabels[col];
        }

        public int getRowCount() {
            return entSets.usersListData.getSubNodeCount("user");
        }

        public int getColumnCount() {
            return Data_Network.userListColLabels.length;
        }

        /**
         * Reads the subnode for the column's tag from the nth user node and turns four stored role
         * codes into display words; for example, netadm shows as Can Modify. Any other value is
         * returned as stored, and a missing node gives an empty string.
         */
        public Object getValueAt(int row, int col) {
            ParseXML line = entSets.usersListData.getNthSubNode("user", row);
            if (line == null) {
                return "";
            }

            String retval = line.getValueOfFirstSubNode(Data_Network.userListColumnTags[col]);
            if (retval.equals("netusr")) {
                retval = "Read Only";
            }
            if (retval.equals("netadm")) {
                retval = "Can Modify";
            }
            if (retval.equals("user")) {
                retval = "User";
            }
            if (retval.equals("admin")) {
                retval = "Administrator";
            }
            return retval;
        }

        public void setValueAt(Object value, int row, int col) {
            ParseXML line = entSets.usersListData.getNthSubNode("user", row);
            if (line == null) {
                return;
            }

            line.setFirstSubNode(Data_Network.userListColumnTags[col], value.toString());
        }
    }

    /**
     * Single-column table of option lists. list holds the ids from getArrayOfListIds, and each row
     * shows the description entSets gives for its id. editList uses the same array to find the id
     * of the selected row.
     */
    class ListManagerTM extends javax.swing.table.AbstractTableModel {

        Integer[] list;

        public ListManagerTM() {
            list = user.networkdata.getArrayOfListIds();
        }

        public String getColumnName(int col) {
            return "Option List Name/Description";
        }

        public int getRowCount() {
            return list.length;
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int row, int col) {
            int rr = list[row];
            return entSets.getCustomListDescription(rr);
        }
    }

    /**
     * Two-column table of field labels: column 0 is the read-only description and column 1 the
     * current value, both looked up by label index. Rows map to label indices through list, which
     * is one of four fixed sets.
     */
    class LabelManagerTM extends javax.swing.table.AbstractTableModel {

        /**
         * basicColumns holds 14 label indices. withSpecialColumns adds 7 to 10 and 15 to 18 (22 in
         * all), withExtAcctColumns adds 3 and 23 (16), and allColumns is every index from 0 to 23
         * (24). All four start with 0, which editSelectedLabel relies on for its title update.
         */
        final int[] basicColumns = {0, 1, 2, 4, 5, 6, 11, 12, 13, 14, 19, 20, 21, 22};
        final int[] withSpecialColumns = {0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
        final int[] withExtAcctColumns = {0, 1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 19, 20, 21, 22, 23};
        final int[] allColumns = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
        int[] list;

        public LabelManagerTM() {

            boolean specialFields = user.networkdata.hasSpecialFields();
            boolean extacct = Accounting_Integration.isExtAcctEnabled();

            // Both flags give all 24 labels; special fields alone give 22, external accounting
            // alone 16, and neither gives 14.
            if (specialFields && extacct) {
                list = allColumns;
            } else if (specialFields) {
                list = withSpecialColumns;
            } else if (extacct) {
                list = withExtAcctColumns;
            } else {
                list = basicColumns;
            }
        }

        public String getColumnName(int col) {
            if (col == 0) {
                return "Field Type: Original Name";
            }
            if (col == 1) {
                return "Current Name";
            }
            return "";
        }

        public int getRowCount() {
            return list.length;
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int row, int col) {
            int rr = list[row];

            if (col == 0) {
                return entSets.getCustomLabelDescription(rr);
            }
            if (col == 1) {
                return entSets.getCustomLabelValue(rr);
            }
            return "";
        }

        /**
         * Stores a new value for a label under LABELTAGS of the row's label index, then renames
         * the table columns that show that label. Column 0 is ignored, and a null value is stored
         * as an empty string.
         */
        public void setValueAt(Object val, int row, int col) {
            int rr = list[row];

            if (col == 0) {
                return;
            }

            if (val == null) {
                val = "";
            }

            entSets.enterpriseData.setValue(entSets.LABELTAGS[rr], val.toString());

            //update field names if needed
            if (rr == 1) {
                updateCustomJobTableLabel(val, 52);
            }

            if (rr == 2) {
                updateCustomJobTableLabel(val, 11);
            }

            if (rr == 3) {
                updateCustomJobTableLabel(val, 12);
            }

            if (rr == 8) {
                updateCustomJobTableLabel(val, 10);
            }

            //update project field names if needed
            if (rr == 8) {
                updateCustomProjectTableLabel(val, 26);
            }
        }

        /**
         * Changes the name in the shared column info of the jobs data table, then fires a
         * structure change on the RFQ and order list models so their headers are rebuilt with the
         * new name. Global.mainApplicationPanel and those lists must already exist.
         */
        private void updateCustomJobTableLabel(Object val, int field) {
            Data_Table.ColumnInfo colinfo = Data_TableJobs.get_Pointer().getColumnInfo(field);
            colinfo.name = val.toString();
            Global.mainApplicationPanel.lpc.rfqList.mltm.fireTableStructureChanged();
            Global.mainApplicationPanel.lpc.orderList.mltm.fireTableStructureChanged();
        }

        /**
         * Does the same for the projects data table, firing the structure change on the projects
         * list only.
         */
        private void updateCustomProjectTableLabel(Object val, int field) {
            Data_Table.ColumnInfo colinfo = Data_TableProjects.get_Pointer().getColumnInfo(field);
            colinfo.name = val.toString();
            Global.mainApplicationPanel.lpc.projectsList.mltm.fireTableStructureChanged();
        }

    }


}
