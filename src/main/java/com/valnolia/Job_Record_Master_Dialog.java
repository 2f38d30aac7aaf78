/*
 * Edits one job record in a tabbed dialog whose constructors block until it closes. initComponents
 * builds the menus and panels, settles read-only versus editable through the job's lock, and shows
 * itself modally; once hidden, it releases any lock it took and disposes. Every panel shares the
 * Job_Record_Data in job: save_Data_From_Dialog copies panel edits into that model, and
 * load_Data_Into_Dialog refreshes every panel and reapplies menu state and enterprise rights. Most
 * actions save, open a child dialog or report, then reload. An inactivity timer, restarted by
 * input inside job master dialogs, runs the same save-and-close path as OK.
 */
package com.valnolia;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Job_Record_Master_Dialog extends JDialog {
    
    /**
     * Tab positions passed to insertTab, so each inserted panel's index equals its constant;
     * TAB_GENERAL is also the tab selected at startup.
     */
    static final int TAB_GENERAL = 0;
    static final int TAB_RFQVIEW = 1;
    static final int TAB_COMPARE = 2;
    static final int TAB_ORDERPO = 3;
    static final int TAB_COSTING = 4;
    static final int TAB_ATTACHS = 5;
    static final int TAB_HISTORY = 6;
    /**
     * Passed to setMinimumSize. Window.setSize enlarges any size below the minimum, so a stored
     * width and height that parse to 0 open the dialog at 810 by 610 instead of collapsing it.
     */
    static final int MINW = 810, MINH = 610; //smallest allowed height/width
    
    final String ADDRECORDSTR = "Create New Record";

    /**
     * Shared settings object supplying the stored window size, the inactivity timeout, the
     * enterprise rights record and the enterprise flags read throughout the dialog.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    boolean extflag = user.isExtAcctPOOn();
    Data_TableItems dti = Data_TableItems.get_Pointer();
    Data_TableProjects dtp = Data_TableProjects.get_Pointer();
    Data_TableJobs dtj = Data_TableJobs.get_Pointer();
    Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
    
    /**
     * The job record every panel reads and writes. Each constructor sets it before initComponents,
     * which uses it at once for the title and the notes baseline.
     */
    Job_Record_Data job = null;
    JDialog startTipParentDialog = null;
    String calplansave = "";
    
    javax.swing.JMenuBar jmb = new javax.swing.JMenuBar();
    
    javax.swing.JMenu jmFile = new JMenu("Job");
    javax.swing.JMenu jmRFQMgmt = new JMenu("RFQ-Management");
    javax.swing.JMenu jmPrices = new JMenu("Prices");
    javax.swing.JMenu jmOrder = new JMenu("Order");
    javax.swing.JMenu jmResale = new JMenu("Project/Proposal");
    javax.swing.JMenu jmPrint = new JMenu("Print");
    javax.swing.JMenu jmHelp = new JMenu("Help");
    
    //main menu "File"
    javax.swing.JMenuItem jmiOK = new JMenuItem("Save and Close");
    javax.swing.JMenuItem jmiCancel = new JMenuItem("Cancel Editing & Close");
    javax.swing.JMenuItem jmiOwn = new JMenuItem("Change Owner");
    javax.swing.JMenuItem jmiCurr = new JMenuItem("Change Currency");
    javax.swing.JMenuItem jmiUnits = new JMenuItem("Change Units of Measure");
    javax.swing.JMenuItem jmiCancelJob = new JMenuItem("Cancel Job");
    javax.swing.JMenuItem jmiPressero = new JMenuItem("Update Pressero");
    //main menu "RFQ Mgmt"
    javax.swing.JMenuItem jmiSups = new JMenuItem("Select Suppliers");
    javax.swing.JMenuItem jmiSpecCk = new JMenuItem("Run Spec Check");
    javax.swing.JMenuItem jmiRFQVersions = new JMenuItem("Manage Versions");
    javax.swing.JMenuItem jmiRFQCBS = new JMenuItem("Manage Cost Breakouts");
    javax.swing.JMenuItem jmiRFQUnlock = new JMenuItem("Unlock RFQ");
    javax.swing.JMenuItem jmiRFQUnlkReset = new JMenuItem("Unlock RFQ & Reset All Quotes");
    javax.swing.JMenuItem jmiRFQAddQty = new JMenuItem("Add a Quantity");
    javax.swing.JMenuItem jmiRFQAddVer = new JMenuItem("Add a Version");
    javax.swing.JMenuItem jmiRFQAddCBO = new JMenuItem("Add a Cost Breakout");
    javax.swing.JMenuItem jmiEmRFQ = new JMenuItem("Send RFQ");
    //main menu "Prices"
    javax.swing.JMenuItem jmiFetch = new JMenuItem("Update Prices");
    javax.swing.JMenuItem jmiRC = new JMenuItem("Get RateCard Prices");
    javax.swing.JMenuItem jmiEmRem = new JMenuItem("Send Reminder");
    //main menu "Order"
    javax.swing.JMenuItem jmiAward = new JMenuItem("Award Job");
    javax.swing.JMenuItem jmiOrder = new JMenuItem("Manage Order");
    javax.swing.JMenuItem jmiEmOrd = new JMenuItem("Print/Email Order");
    javax.swing.JMenuItem jmiCancelOrd = new JMenuItem("Cancel Order");
    javax.swing.JMenuItem jmiEmSupplier = new JMenuItem("Email Supplier");
    javax.swing.JMenuItem jmiOrdResp = new JMenuItem("View Order Response");
    javax.swing.JMenuItem jmiShips = new JMenuItem("View Shipments");
    javax.swing.JMenuItem jmiSupInv = new JMenuItem("View Supplier Invoice");
    //main menu "Resale"
    javax.swing.JMenuItem jmiAddProj = new JMenuItem("Add/Create Project");
    javax.swing.JMenuItem jmiSelProj = new JMenuItem("Select/Join Project");
    javax.swing.JMenuItem jmiVProj = new JMenuItem("View Project");
    javax.swing.JMenuItem jmiVProp = new JMenuItem("View Proposal");
    javax.swing.JMenuItem jmiVInv = new JMenuItem("View Invoice");
    javax.swing.JMenuItem jmiRemove = new JMenuItem("Remove Job From Project");
    //main menu "Print"
    javax.swing.JMenuItem jmiJobDetails = new JMenuItem("Job Details/Bid Report");
    javax.swing.JMenuItem jmiBidComp = new JMenuItem("Bid Comparison Report");
    javax.swing.JMenuItem jmiPRFQ = new JMenuItem("Request For Quote");
    javax.swing.JMenuItem jmiPJO = new JMenuItem("Work Order");
    /**
     * The purchase-order print item takes its label from the network data when the field is
     * initialized, so its text follows that setting rather than a fixed string.
     */
    javax.swing.JMenuItem jmiPPO = new JMenuItem(user.networkdata.getPOString());
    javax.swing.JMenuItem jmiCostRpt = new JMenuItem("Cost Report");
    javax.swing.JMenuItem jmiShipping = new JMenuItem("Shipping Report");
    javax.swing.JMenuItem jmiPJT = new JMenuItem("Job Ticket");
    //main menu "Help"
    javax.swing.JMenuItem jmiHelp = new JMenuItem("Job Master");
    javax.swing.JMenuItem jmiHWF = new JMenuItem("Job Work Flow");
    javax.swing.JMenuItem jmiHSS = new JMenuItem("Selecting Suppliers");
    javax.swing.JMenuItem jmiHSpecs = new JMenuItem("Job Specifications");
    javax.swing.JMenuItem jmiStartUp = new JMenuItem("Start Up Tips");
    javax.swing.JMenuItem jmiEMS = new JMenuItem("Email P3Support");
    
    //menu row.
    javax.swing.JButton jbOK = new JButton("   Save & Close   ");
    /**
     * Sits in the menu bar row beside the save button. It sets the job status to complete through
     * the general panel, and initComponents hides it in read-only mode.
     */
    javax.swing.JButton jBComplete = new JButton("Complete Job");
    //conent pane
    javax.swing.JPanel jPMain = new JPanel(null);
    /**
     * Shown in red over the tab area only when the job opened read-only; initComponents hides it
     * otherwise.
     */
    javax.swing.JLabel jLabel_ReadOnly = new JLabel("Read Only (Changes Ignored)");
    //panels on tabbed panel
    javax.swing.JTabbedPane jTPMain = new JTabbedPane();
    Job_Panel_General jPGeneral;
    Job_Panel_RFQ jPRFQ;
    Job_Panel_Compare_Bids jPCompBids;
    Job_Panel_Order jPViewOrder;
    Job_Panel_Cost_Data jPCostData;
    /**
     * Unlike the other five panels, the attachments panel takes no dialog reference and is created
     * with the field. It is given the job later in initComponents.
     */
    Attachments_List_Panel jPFiles = new Attachments_List_Panel();
    /**
     * Holds the tab that was showing before the latest switch, so the change listener can save
     * that tab's panel before loading the new one. It is first set after the initial full load in
     * windowOpenedAction.
     */
    private Component currentMainTab = null; //to avoid double load/saves
    
    ParseXML parsedItemInfo = null;
    
    int RFQsupplierselection = -1;
    boolean suptableok = false;
    /**
     * False while load_Data_Into_Dialog is refreshing the panels, and true once menus and rights
     * have been reapplied.
     */
    boolean dataloaded = false;
    
    /**
     * Lets anonymous listeners pass the dialog itself, because a bare this inside them names the
     * listener object.
     */
    JDialog thisDialog = null;
    /**
     * Decided once in initComponents from the job's active flag, its token check and the lock
     * result. When true, saves are skipped and most editing actions return early.
     */
    boolean isReadOnly = false;
    
    /**
     * openAProject and openProjectDialog refuse to open a project window while this is set, and
     * postEmailProcess writes this project's file after an email.
     */
    Data_Project projectOpenedFrom = null; //if set cannot launch Project win.
    
    /**
     * Notes text captured at startup. logNotesChangesToHistory compares against it and moves it
     * forward after logging, so a single change is logged only once.
     */
    String startingNotesValue = "";
    
    /**
     * Single-shot countdown whose expiry runs jButton_OKMouseClicked; its delay comes from the
     * user's INACTIVE_JOB timeout setting.
     */
    private Timer activityTimer;
    /**
     * Toolkit-wide listener that restarts or stops activityTimer. Because it is registered for the
     * whole application, initComponents removes it on both exit paths so it does not outlive the
     * dialog.
     */
    private AWTEventListener activityListener;

    /** Creates a new instance of dialog */
    public Job_Record_Master_Dialog(Dialog parent, Job_Record_Data injob, Data_Project inproject) {
        // The super call is modeless, but initComponents later switches to modal and blocks in
        // setVisible, so this constructor returns only after the dialog has closed. Any exception
        // from setup is shown in an exception dialog owned by the parent instead of propagating.
        super(parent, false); //modeless lets you click on other dialogs using it.
        job = injob;
        // Only this constructor records the project the job was opened from; the other two leave
        // it null, which allows the project window to be launched.
        projectOpenedFrom = inproject;
        try {
            initComponents();
        } catch (Exception e) {
            new Exception_Dialog(parent, e, "Exception in Job Master primary constructor");
        }
    }

    /** Creates a new instance of dialog */
    public Job_Record_Master_Dialog(Dialog parent, Job_Record_Data injob) {
        // Same setup as the project-aware constructor, with projectOpenedFrom left null.
        super(parent, false); //modeless lets you click on other dialogs using it.
        job = injob;
        try {
            initComponents();
        } catch (Exception e) {
            new Exception_Dialog(parent, e, "Exception in Job Master primary constructor");
        }
    }

    /** Creates a new instance of dialog */
    public Job_Record_Master_Dialog(Frame parent, Job_Record_Data injob) {
        // Frame-owned variant with the same blocking behavior as the Dialog-owned constructors;
        // projectOpenedFrom stays null.
        super(parent, false); //modeless lets you click on other dialogs using it.
        job = injob;
        try {
            initComponents();
        } catch (Exception e) {
            new Exception_Dialog(parent, e, "Exception in Job Master primary constructor");
        }
    }

    /**
     * Builds the whole dialog, decides its editing mode, and then runs it to completion. After
     * wiring menus, panels and listeners, it settles read-only versus editable, installs the
     * inactivity timer, and either shows the dialog modally or disposes it at once. Order matters:
     * the size is applied before the panels are built, the lock is taken before the job is
     * reloaded from file, and cleanup runs only after the blocking setVisible returns.
     */
    private void initComponents () throws Exception {
        System.out.println("*** Start Initializing Job_Master_Dialog()");
        thisDialog = this;

        super.setTitle("Job Manager: " + job.toString());
        startTipParentDialog = this;
        // Baseline for notes change logging, read before any panel can edit the notes.
        startingNotesValue = job.getStringValue("MYNOTE");

        //set states
        boolean doOpen = true;
        boolean remembertounlock = false; //only set true _if_ we lock it!
        jPMain.setBackground(Color.white);
        jPMain.setVisible(true);
        setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);

        //set up menu
        jmb.add(jmFile);
        jmb.add(jmRFQMgmt);
        jmb.add(jmPrices);
        jmb.add(jmOrder);
        jmb.add(jmResale);
        jmb.add(jmPrint);
        jmb.add(jmHelp);
        jmb.add(Box.createHorizontalGlue());
        
        // The complete button and then the save button are placed after the horizontal glue, which
        // pushes both to the right end of the menu bar with a 10 pixel gap between them.
        Global.p3init(jBComplete, jmb, true, null);
        jmb.add(Box.createHorizontalStrut(10));
        
        Global.p3init(jbOK, jmb, true, null);
        jmFile.add(jmiOwn);
        jmFile.add(jmiCurr);
        jmFile.add(jmiUnits);
        jmFile.add(jmiCancelJob);
        jmFile.add(jmiCancel);
        jmFile.add(jmiOK);
        
        //Pressero integration
        if (Accounting_Integration.getAccountingIntegrationType() == Accounting_Integration.EXTACCT_PRESSERO) {
            // The update item and its extra listener are added only for this integration type;
            // other jobs get neither.
            jmFile.add(jmiPressero);
            jmiPressero.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ExtAcct_Pressero.showPresseroUpdater(thisDialog);
                }
            });
            // Separate from the main window listener: when the window opens it hands this job to
            // the integration, and once the dialog is disposed windowClosed sends the pending
            // update.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    ExtAcct_Pressero.setJob(job);
                }
                @Override
                public void windowClosed(WindowEvent e) {
                    ExtAcct_Pressero.sendPresseroUpdate(null, true);
                }
            });
        }
        
        jmRFQMgmt.add(jmiSups);
        jmRFQMgmt.add(jmiSpecCk);
        jmRFQMgmt.add(jmiRFQVersions);
        jmRFQMgmt.add(jmiRFQCBS);
        jmRFQMgmt.add(jmiRFQAddQty);
        jmRFQMgmt.add(jmiRFQAddVer);
        jmRFQMgmt.add(jmiRFQAddCBO);
        jmRFQMgmt.add(jmiEmRFQ);
        jmRFQMgmt.add(jmiRFQUnlkReset);
        jmPrices.add(jmiFetch);
        jmPrices.add(jmiEmRem);
        jmPrices.add(jmiRC);
        jmOrder.add(jmiAward);
        jmOrder.add(jmiOrder);
        jmOrder.add(jmiEmOrd);
        jmOrder.add(jmiCancelOrd);
        jmOrder.add(jmiEmSupplier);
        jmOrder.add(jmiOrdResp);
        jmOrder.add(jmiShips);
        jmOrder.add(jmiSupInv);
        jmResale.add(jmiSelProj);
        jmResale.add(jmiAddProj);
        jmResale.add(jmiVProj);
        jmResale.add(jmiVProp);
        jmResale.add(jmiVInv);
        jmResale.add(jmiRemove);
        jmPrint.add(jmiJobDetails);
        jmPrint.add(jmiBidComp);
        jmPrint.add(jmiPRFQ);
        jmPrint.add(jmiPJO);
        jmPrint.add(jmiPPO);
        jmPrint.add(jmiCostRpt);
        jmPrint.add(jmiShipping);
        jmPrint.add(jmiPJT);
        jmHelp.add(jmiHelp);
        jmHelp.add(jmiHWF);
        jmHelp.add(jmiHSS);
        jmHelp.add(jmiHSpecs);
        jmHelp.add(jmiStartUp);
        jmHelp.add(jmiEMS);

        jbOK.setMargin(Global.MARGINS1);
        jbOK.setToolTipText("Save Changes and Close Record");

        getContentPane().add(jPMain);
        // The label and the tab pane use absolute positions in the null-layout main panel. The tab
        // pane starts at 785 by 495, and resizeComponents later sizes it from the content pane.
        Global.p3init(jLabel_ReadOnly, jPMain, true, Global.D12B, 250, 15, 600, 5);
      Global.p3init(jTPMain, jPMain, true, null, 785, 495, 5, 5);

        jLabel_ReadOnly.setForeground(Color.red);

        setResizable(true);
        setMinimumSize(new Dimension(MINW, MINH));

        // Window size comes from the user's record. A value that parses to 0 is raised to the 810
        // by 610 minimum by Window.setSize.
        int storedH = 0 + P3Util.stringToInt(user.getUserRecordValue("JobManagerHeight"));
        int storedW = 0 + P3Util.stringToInt(user.getUserRecordValue("JobManagerWidth"));
        setSize(storedW, storedH);
        // This first call runs before the dialog is shown, so the content pane may not have its
        // final size yet. windowOpenedAction resizes again and then on every componentResized
        // event.
        resizeComponents();

        // Each panel receives this dialog so it can reach the shared job and call back into its
        // actions. All panels must exist before the tabs are inserted and before any load.
        jPGeneral = new Job_Panel_General(this);
        jPRFQ = new Job_Panel_RFQ(this);
        jPCompBids = new Job_Panel_Compare_Bids(this);
        jPViewOrder = new Job_Panel_Order(this);
        jPCostData = new Job_Panel_Cost_Data(this);

        jPCompBids.setVisible(true);
        jPCostData.setVisible(true);
        jPFiles.setVisible(true);
        jPFiles.setJob(job);

        // Tabs are inserted in index order so each TAB_ constant matches its panel's position at
        // startup.
        jTPMain.insertTab("Job Master    ",null,jPGeneral,"Top level data and specifications",TAB_GENERAL);
        jTPMain.insertTab("Build RFQ     ",null,jPRFQ,"RFQ Preview and Editing panel",TAB_RFQVIEW);
        jTPMain.insertTab("Compare Quotes",null,jPCompBids,"Supplier Quote Comparison panel",TAB_COMPARE);
        jTPMain.insertTab("Order Job     ",null,jPViewOrder, "Order Preview and Editing panel",TAB_ORDERPO);
        jTPMain.insertTab("Track Costs   ",null,jPCostData, "Job Cost Information",TAB_COSTING);
        jTPMain.insertTab("FileBank",null,jPFiles, "File Bank",TAB_ATTACHS);
        jTPMain.setSelectedIndex(TAB_GENERAL);

        jmiStartUp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Start_Up_Tips_Dialog.showStartUpTip(jmb, 3, true);
            }
        });

        // The save button and the Save and Close menu item both route to the same handler.
        jbOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButton_OKMouseClicked();
            }
        });

        jmiCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButton_CancelMouseClicked();
            }
        });
        
        // The status change is delegated to the general panel, which owns the status control.
        jBComplete.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent ae) {
                jPGeneral.setJobStatus(Util_JobStatus.COMPLETE);
            }
        });
        

        jmiOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButton_OKMouseClicked();
            }
        });

        // Help items open pages under Global.helpURL. A failure to launch the browser is ignored,
        // so the dialog carries on.
        jmiHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserLauncher.openURL(Global.helpURL + "jobmast.html");
                } catch (Exception ex) {}
            }
        });
        jmiHWF.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserLauncher.openURL(Global.helpURL + "jobwf.html");
                } catch (Exception ex) {}
            }
        });
        jmiHSS.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserLauncher.openURL(Global.helpURL + "jobmast-suppliers.html");
                } catch (Exception ex) {}
            }
        });
        jmiHSpecs.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserLauncher.openURL(Global.helpURL + "jobmast-specs.html");
                } catch (Exception ex) {}
            }
        });
        jmiEMS.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Send_Email_Now_Dialog.sendSupportEmail(jmiEMS);
            }
        });

        jmiEmOrd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendOrder();
            }
        });
        jmiEmSupplier.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Emailing the supplier needs an ordered job. Otherwise a warning is shown and
                // nothing is sent, even though adjustMenusForStatus normally disables this item
                // for unordered jobs.
                if (!job.isOrdered()) {
                    JOptionPane.showMessageDialog(jmiEmSupplier, 
                            "This Job has not been ordered.", 
                            "Not Ordered Alert", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                Send_Email_Now_Dialog.sendEMtoSupplier(jmiEmSupplier, job);
            }
        });
        jmiCancelOrd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The wait cursor is shown only for the duration of the status change call.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                jPGeneral.setJobStatus(Util_JobStatus.CANCELED);
                setCursor(Cursor.getDefaultCursor());
            }
        });
        jmiShips.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewShipments();
            }
        });
        jmiSupInv.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewSupInv();
            }
        });
        jmiOrdResp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewOrderResponse();
            }
        });
        // The order window opens only after checkOrderParams has saved panel data and either found
        // nothing missing or had the user accept the gaps.
        jmiOrder.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (checkOrderParams()) {
                    openOrderWindow();
                } //end if params ok
            }
        });
        jmiAward.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the selected row of the general panel's bidders table. JTable returns -1
                // when no row is selected, and that value reaches awardJob unchanged.
                awardJob(jPGeneral.jPBidders.jTSuppliers.getSelectedRow());
            }
        });
        jmiEmRem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendReminder();
            }
        });
        jmiFetch.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fetchPrices();
            }
        });
        jmiSups.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectSuppliers();
            }
        });
        jmiRC.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                getRateCardPrices();
            }
        });
        jmiEmRFQ.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendRFQ();
            }
        });
        jmiSpecCk.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButton_SpecCheckMouseClicked();
            }
        });
        jmiAddProj.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                jbProjNewAction(job.getStringValue("PRJDESC"));
                setCursor(Cursor.getDefaultCursor());
            }
        });
        jmiSelProj.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jbProjSelectAction(2);
            }
        });
        jmiVProp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jbProjSelectAction(2);
            }
        });
        jmiVProj.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jbProjSelectAction(0);
            }
        });
        jmiVInv.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButton_InvoiceMouseClicked(e);
            }
        });
        jmiRemove.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeJobFromProject(e);
            }
        });

        jmiRFQVersions.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openVersionsDialog();
            }
        });

        jmiRFQCBS.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openCostbreakoutsDialog();
            }
        });
        
        jmiRFQAddQty.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                addRFQQuantity();
                setCursor(Cursor.getDefaultCursor());
            }
        });
        jmiRFQAddVer.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                addRFQVersion();
                setCursor(Cursor.getDefaultCursor());
            }
        });
        
        jmiCancelJob.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jPGeneral.setJobStatus(Util_JobStatus.CANCELED);
            }
        });
        
        jmiRFQAddCBO.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                addRFQCBO();
                setCursor(Cursor.getDefaultCursor());
            }
        });

        jmiRFQUnlkReset.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // showConfirmDialog returns 0 for Yes, so only an explicit Yes proceeds. No,
                // Cancel or closing the prompt leave the RFQ untouched.
                if (0 == JOptionPane.showConfirmDialog(jTPMain,
                        "Are you sure you want to unlock the RFQ\nand clear all the existing Quotes?")) {
                    // Panel edits go into the model first so the reload after the reset does not
                    // discard them. Then the matrix is unlocked, its posted time cleared and the
                    // history logged.
                    save_Data_From_Dialog(true);
                    job.dataRFQMatrix.unlockMatrix();
                    job.dataRFQMatrix.setBidParam("PostedUTC", "");
                    job.logHistoryEntry("RFQ Unlocked & All Quotes Cleared: \n");
                    // Every bid is reset against the unlocked matrix. A failure on one bid is
                    // swallowed, so the remaining bids are still reset.
                    for (int i = 0; i < job.bidder_List.size(); i++) {
                        Data_RFQ_Bid bid = job.bidder_List.get(i);
                        try {
                            bid.resetBid(job.dataRFQMatrix);
                        } catch (Exception e2) {
                            //do nothing
                        }
                    }
                    
                    load_Data_Into_Dialog(); //force refresh
                }
            }
        });
        jmiRFQUnlock.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A plain unlock keeps the existing quotes, unlike the reset item, but still
                // clears PostedUTC and logs the change.
                if (0 == JOptionPane.showConfirmDialog(jTPMain,
                        "Changing the RFQ Quantities, Versions or Cost-Breakouts can\n" +
                        "invalidate responses previously posted by your suppliers.\n" +
                        "Are you sure you want to unlock the RFQ?")) {
                    save_Data_From_Dialog(true);
                    job.dataRFQMatrix.unlockMatrix();
                    job.dataRFQMatrix.setBidParam("PostedUTC", "");
                    job.logHistoryEntry("RFQ Unlocked: \n");
                    load_Data_Into_Dialog(); //force refresh
                }
            }
        });
        
        jmiOwn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeJobOwner();
            }
        });

        jmiCurr.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeCurrency();
            }
        });
        jmiUnits.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeUnits();
            }
        });


        jmiPRFQ.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendRFQ();
            }
        });
        jmiPJO.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runWorkOrderReport();
            }
        });
        jmiPPO.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runPOReport();
            }
        });
        jmiShipping.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Report items pass fixed numeric report types to showReportPreview with supplier
                // 0; the print dialog interprets the code.
                showReportPreview(2205, 0);
            }
        });
        jmiPJT.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showReportPreview(2203, 0);
            }
        });
        jmiJobDetails.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printBidReport();
            }
        });
        jmiBidComp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printBidCompReport();
            }
        });
        jmiCostRpt.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showReportPreview(2204, 0);
            }
        });

        //alterative, independent window closing action (observer)
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, the window close box only runs thisWindowClosing. The dialog
        // therefore stays open whenever the save path refuses to close, for example when required
        // values are missing.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                windowOpenedAction();
            }
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });
    
        // A JOBACT value of 0 forces read-only without touching the lock. Choice index 1 is Close,
        // so only that button cancels opening; Proceed or closing the prompt opens the job
        // read-only.
        if (job.getbyteValue("JOBACT") == 0) {
            //check if job is in the archived status; if yes open
            //dialog and ask if they want to check data only. If so
            //disable all actions. Otherwise, close the dialog.
            doOpen = true;
            isReadOnly = true;
            Object []choices = {"Proceed","Close"};
            if (JOptionPane.showOptionDialog(this, 
                    "This Job is inactive and will open in READ ONLY mode.\n\n"+
                    "If you need to modify the Job data, reactivate the Job \n"+
                    "using the Job Summary panel on the Job List. \n"+
                    "Then you can open it for modification.\n\n"+
                    "Would you like to proceed or close the Job?",
                    "Inactive Job: Read Only Advisory",
                    JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,
                    choices, choices[0]) == 1) {
                //nope!
                doOpen = false;
            }
        } else if (job.invalidTokens) {
            // Index 0 opens normally, 1 opens read-only and 2 does not open. Any other result,
            // such as closing the prompt, leaves the job editable.
            String[] btns = { "Open Normally", "Open Read Only", "Don't Open" };
            int result = JOptionPane.showOptionDialog(
                this, 
                "Some unsupported job data was found.\n"+
                "This can be caused by opening a job created\n"+
                "with an earlier version of the system and contains\n" +
                "data that is no longer supported or the job was\n" +
                "created by a newer version of the system that supports\n" +
                "job data not supported by this version.",
                "Job Warning",
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.WARNING_MESSAGE,
                null, btns, btns[1]
            );
            if (result == 1) {
                isReadOnly = true;
                doOpen = true;
            }
            if (result == 2) {
                isReadOnly = true;
                doOpen = false;
            }
            // On the editable path the lock is taken here, as in the normal path. If it cannot be
            // taken, the job drops to read-only.
            if (!isReadOnly && !job.isLocked()) {
                if (job.lock()) {
                    remembertounlock = true;  //we locked it, so unlock it on close
                    job.load_Job_Record_From_File(job.targetname);
                } else {
                    //locked by someone else, so...
                    isReadOnly = true;
                }
            }
        } else if (job.isLocked()) {
            //already locked
            isReadOnly = false;
        } else if (job.lock()) {
            //actually locked by this user, proceed.
            isReadOnly = false;
            remembertounlock = true;  //we locked it, so unlock it on close
            // The record is reread from file only after the lock is held, so the editable copy
            // reflects the file under lock. When the job was already locked on entry, no lock is
            // taken, it stays editable and it is not unlocked on close.
            job.load_Job_Record_From_File(job.targetname);
        }
        else {
            //locked by someone else, so...
            isReadOnly = true;
        }

        // Read-only mode changes the title, shows the red label and hides the complete button. The
        // save button stays visible, but its handler only hides the dialog.
        if (isReadOnly) {
            setTitle("Job Master - Read Only (Changes will not be saved)");
            jLabel_ReadOnly.setVisible(true);
            jBComplete.setVisible(false);
        } else {
            jLabel_ReadOnly.setVisible(false);
        }
        System.out.println("*** Done Initializing Job_Master_Dialog()");
        
        //save and close the job after a period of inactivity
        activityTimer = new Timer(user.getTimeoutPeriod("INACTIVE_JOB"), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButton_OKMouseClicked();
            }
        });
        // Fires once per countdown. Each restart begins a full delay again, so the job saves and
        // closes only after a whole period with no counted input.
        activityTimer.setRepeats(false);
        activityTimer.start();
        activityListener =  new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                // Sees every mouse, key and focus event in the application, but acts only for
                // components whose parent dialog is a job master dialog. The class check matches
                // any instance, not just this one.
                Object source = event.getSource();
                if (source instanceof Component) {
                    Component comp = (Component) source;
                    if (Job_Record_Master_Dialog.class.isInstance(Global.getParentDialog(comp))) {
                        // Focus moving to another component stops the countdown. A focus loss with
                        // no opposite component, and any focus gain, are ignored. All other
                        // counted events, namely mouse and key input, restart it.
                        if (event.getID() == FocusEvent.FOCUS_LOST) {
                            if (((FocusEvent) event).getOppositeComponent() != null) {
                                activityTimer.stop();
                            }
                        } else if (event.getID() != FocusEvent.FOCUS_GAINED) {
                            activityTimer.restart();
                        }
                    }
                }
            }
        };
        // The mask limits delivery to mouse, key and focus events. Mouse motion is excluded, so
        // moving the pointer alone does not count as activity.
        getToolkit().addAWTEventListener(
            activityListener, 
            // mouse, key and focus events
            (AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK) 
        );

        if (doOpen) {
            revalidate();
            setLocationRelativeTo(getParent());
            // Switching to modal just before showing makes setVisible block here until a close
            // handler hides the dialog; only then does the cleanup below run.
            setModal(true);
            this.setVisible(true);

            // The lock is released only if this dialog took it. The timer and the global listener
            // are then removed before dispose so neither outlives the window.
            if (remembertounlock) {
                job.unlock();
            }
            activityTimer.stop();
            getToolkit().removeAWTEventListener(activityListener);
            this.dispose();
        }
        else {
            // A declined opening skips showing but still stops the timer and removes the listener
            // installed above.
            activityTimer.stop();
            getToolkit().removeAWTEventListener(activityListener);
            this.dispose();
        }
    }

    /**
     * Keeps the tab pane 10 pixels smaller than the content pane in each direction, matching its 5
     * pixel left and top offset. For example, a content pane of 800 by 560 gives a tab pane of 790
     * by 550.
     */
    private void resizeComponents() {
        Dimension cpSize = getContentPane().getSize();

        //scale the tabbed panel between header and button
        jTPMain.setSize(cpSize.width-10,
                cpSize.height - 10);
        jTPMain.revalidate();
    }
    //adds a new quantity to the job, and updates all quotes, saves the 
    // job and reloads the gui.

    public void addRFQQuantity() {
        // Adds one quantity to the RFQ matrix and to every bid's price matrix at the same item
        // index, so the request and all quotes keep the same shape, then writes and reloads.
        // Read-only jobs return before any prompt or save.
        int newQ;
        if (isReadOnly) return; //won't do nothing. no, not anything!
        // Panel edits are copied to the model before the prompt so the reload at the end does not
        // drop them.
        save_Data_From_Dialog(true);
        String resp = JOptionPane.showInputDialog(getContentPane(),
                "Please enter a Quantity to \nadd to your Quote Request.",
                "Add RFQ Quantity", JOptionPane.QUESTION_MESSAGE);
        if (resp == null) {
            return;
        } 
        newQ = P3Util.stringToInt(resp);
        // A cancelled prompt has already returned on null. An entry that parses to zero or less is
        // ignored, while an entry of 500 continues with newQ set to 500.
        if (newQ <= 0) return; //ignore bad or 0 responses.
        String hist = "New Quantity added: " + Global.quantityFormat.format(newQ)+"\n";
        //hand hold multi item users
        int vi = 0; //default VI selection
        // Multi-item RFQs need an item index: a single item uses 0, and several items prompt with
        // their labels. Choosing the third label sets the index to 2, and the history line then
        // starts with 'Item 2: '.
        if (job.dataRFQMatrix.isMultiItem()) {
           int vicount = job.dataRFQMatrix.getVICount(); 
           if (vicount == 0) {
               //should not happen.
               return;
           }
           if (vicount == 1) {
               vi = 0;
           } else {
               Object[]opts = new Object[vicount];
               for (int i = 0; i < vicount; i++) {
                   opts[i] = job.dataRFQMatrix.getVILabel(i);
               }
               Object respB = JOptionPane.showInputDialog(null, 
                       "Which RFQ Item would you like\nto add the Quantity to?", 
                       "Select RFQ Item", JOptionPane.QUESTION_MESSAGE, 
                       null, opts, vi);
               if (respB == null) {
                   return;
               }
               // The index is found by matching the chosen label, so if labels repeat, the last
               // matching position wins.
               for (int i = 0; i < vicount; i++) {
                   if (opts[i].equals(respB)) {
                       vi = i;
                   }
               }
           }
           hist = "Item "+vi+": "+hist;
        }
        // The matrix updates and the history entry share one try. If one of them throws, the
        // remaining steps inside are skipped, but the file is still written and the dialog
        // reloaded below.
        try {
            //update parent rfq...
            job.dataRFQMatrix.addQuantity(this,newQ,vi);

            //then loop thru quotes and update them!
            for (int i = 0; i < job.bidder_List.size(); i++) {
                Data_RFQ_Bid bs = job.bidder_List.get(i);
                bs.getPriceMatrix().addQuantity(this,newQ,vi);
            }
            job.logHistoryEntry(hist);
            job.dataRFQMatrix.qtm.fireTableDataChanged();  //this should set it.
        }
        catch (Exception e) {
            //should not happen with the presets
        }
        job.save_Job_Record_File();
        load_Data_Into_Dialog();
    }

    //adds a new version to the job, and updates all quotes, saves the 
    // job and reloads the gui.

    public void addRFQVersion() {
        // Read-only jobs return silently, and versions are refused for multi-item RFQs before
        // anything is saved.
        if (isReadOnly) return; //won't do nothing. no, not anything!
        if (job.dataRFQMatrix.isMultiItem()) {
            JOptionPane.showMessageDialog(this,  "This Job is using Multi-Item Spec.\nYou cannot add Versions.",
                    "Error: Multi-Item Spec in use", JOptionPane.ERROR_MESSAGE);
            return;
        }
        save_Data_From_Dialog(true);
        String resp = JOptionPane.showInputDialog(getContentPane(),
                "Please enter a description of the \nnew Version you want to add to \nyour Quote Request.",
                "Add RFQ Version", JOptionPane.QUESTION_MESSAGE);
        // A null from cancelling, or an empty string, changes nothing and skips both the write and
        // the reload.
        if ((resp != null) && !resp.isEmpty()) {
            try {
                // When the matrix has no version rows yet, 'Original Specification' is added first
                // to the RFQ and to each bid, so existing data keeps a version of its own. With 0
                // rows and the input 'Blue cover', the result is two rows: the original, then
                // 'Blue cover'.
                boolean noVersions = job.dataRFQMatrix.vtm.getRowCount() == 0;
                //update parent rfq...(add original if needed)
                if (noVersions) {
                    job.dataRFQMatrix.addVersion(this,"Original Specification");
                }
                job.dataRFQMatrix.addVersion(this,resp);

                //then loop thru quotes and update them!
                for (int i = 0; i < job.bidder_List.size(); i++) {
                    Data_RFQ_Bid bs = job.bidder_List.get(i);
                    if (noVersions)
                        bs.getPriceMatrix().addVersion(this,"Original Specification");
                    bs.getPriceMatrix().addVersion(this,resp);
                }
                job.logHistoryEntry("New Version Added: "+ resp +"\n");
            }
            catch (Exception e) {
                // should not happen with the presets
            }
            job.save_Job_Record_File();
            load_Data_Into_Dialog();
        }//end if response, and it's not empty
    }


//adds a new cost breakout (CBO) line to the job, and updates all quotes, saves the 
    // job and reloads the gui.

    public void addRFQCBO() {
        // Mirrors addRFQVersion without the original-row step. Each new breakout is appended to
        // the RFQ and then to every bid's price matrix so their columns stay aligned.
        if (isReadOnly) return; //won't do nothing. no, not anything!
        if (job.dataRFQMatrix.isMultiItem()) {
            JOptionPane.showMessageDialog(this,  "This Job is using Multi-Item Spec.\nYou cannot add Cost Breakouts.",
                    "Error: Multi-Item Spec in use", JOptionPane.ERROR_MESSAGE);
            return;
        }
        save_Data_From_Dialog(true);
        String resp = JOptionPane.showInputDialog(getContentPane(),
                "Please enter a description of the \nCost Breakout line you want to \n" +
                "add to your Quote Request.",
                "Add Cost Breakout", JOptionPane.QUESTION_MESSAGE);
        if ((resp != null) && !resp.isEmpty()) {
            try {
                //update parent rfq...
                job.dataRFQMatrix.addCostBreakout(this,resp);

                //then loop thru quotes and update them!
                for (int i = 0; i < job.bidder_List.size(); i++) {
                    Data_RFQ_Bid bs = job.bidder_List.get(i);
                    bs.getPriceMatrix().addCostBreakout(this,resp);
                }
                job.logHistoryEntry("New Cost Breakout Added: "+ resp +"\n");
            }
            catch (Exception e) {
                //should not happen with the presets
            }
            job.save_Job_Record_File();
            load_Data_Into_Dialog();
        }//end if response, and it's not empty
    }//end of method: addRFQCBO
    
    /**
     * Returns true when ordering may go ahead. It first copies the panels into the model without a
     * read-only advisory, then refuses outright if the order is not authorized. Missing dates,
     * department or shipping data only produce a warning that the user can override.
     */
    public boolean checkOrderParams() {
        String msg = "";
        save_Data_From_Dialog(false);
        if (!job.order.isAuthorized()) {
            JOptionPane.showMessageDialog(rootPane, 
                    "This order is not Authorized. Please\n"
                    + "authorize the order and try again.", 
                    "Order Not Authorized", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        final String[] fields = { "TOPRNDATE", "PROOFDATE",
            "DUEDATE", "JOBDEPT" };
        final String[] fielddes = { "Art/Files Date", "Proof Date",
            "Delivery Date", "Customer", "Shipping Instructions" };
        boolean missinginfo = false;
        // Each empty field adds the label at the same index. For example, an empty PROOFDATE and
        // DUEDATE add ' - Proof Date' and ' - Delivery Date'.
        for (int i = 0; i < fields.length; i++) {
            String val = job.getStringValue(fields[i]);
            if (val.length() == 0) {
                msg += " - " + fielddes[i] + "\n";
                missinginfo = true;
            }
        }
        ParseXML valx = (ParseXML) job.job_Record.getParseXMLValue("DISTDATA");
        // Shipping data counts as missing when DISTDATA is absent or has no child elements.
        if ((valx == null) || !valx.hasChildren()) {
             msg += " - Shipping Info\n";
             missinginfo = true;
        }
        if (!missinginfo) {
            return true;
        }
        final int resp = JOptionPane.showConfirmDialog(this, "The following information is missing: \n" + msg +
                "\nWould you like to proceed anyway", "Spec Check", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Only an explicit Yes returns true. No, or closing the prompt, returns false and the
        // order window stays closed.
        return resp == JOptionPane.YES_OPTION;
    }

    /**
     * Stores the assortment flag on the RFQ matrix and disables the version and cost breakout
     * managers while it is on. adjustMenusForStatus applies the same rule, together with the lock,
     * on every reload.
     */
    public void setRFQGridAssortment(boolean assortmentOn) {
        job.dataRFQMatrix.assortment = assortmentOn;
        //disable the RFQ_Version and RFQ Cost Breakout menu items
        jmiRFQVersions.setEnabled(!assortmentOn);
        jmiRFQCBS.setEnabled(!assortmentOn);
    }
    
    //show the cost breakouts dialog to edit cost breakouts.

    public void openCostbreakoutsDialog() {
        // Saves the panels with the advisory and creates the editor on the RFQ matrix and its
        // breakout nodes. The editor is disposed once construction returns, and all panels are
        // reloaded from the model; the wait cursor covers the whole sequence.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        save_Data_From_Dialog(true);
        Cost_Breakout_List_Editor dialog = new Cost_Breakout_List_Editor(this, job.dataRFQMatrix, job.dataRFQMatrix.ftm.nodes);
        dialog.dispose();
        load_Data_Into_Dialog();
        setCursor(Cursor.getDefaultCursor());
    }

    //show the versions dialog to add versions.

    public void openVersionsDialog() {
        // Same save, edit, dispose and reload sequence as the cost breakout editor, with the
        // version editor given the whole job.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        save_Data_From_Dialog(true);
        Job_Version_List_Editor dialog = new Job_Version_List_Editor(this, job);
        dialog.dispose();
        load_Data_Into_Dialog();
        setCursor(Cursor.getDefaultCursor());
    }

    protected void launchItemListManager() {
        // Read-only jobs get an advisory that names the item label from the items table, and
        // nothing changes.
        if (isReadOnly) {
            String itmLbl = Data_TableItems.get_Pointer().getGeneralItemName();
            JOptionPane.showMessageDialog(this,
                    "The job is open on a read only basis,\nso you cannot modify the " + itmLbl + " code.",
                    "Read Only Advisory", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            String itemCode = job.job_Record.getItemCode();
            Item_List_Dialog dialog = new Item_List_Dialog(this, itemCode);
            // The code chosen in the list dialog replaces the job's item code, and the general
            // panel reloads its item display. Any exception is shown in the log viewer, and the
            // cursor is reset either way.
            String newItemCode = dialog.selectedItemIndex;
            dialog.dispose();
            job.job_Record.setItemCode(newItemCode);
            jPGeneral.loadItem();
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,
                    e, "Exception Opening/Closing Items List");
        }
        setCursor(Cursor.getDefaultCursor());
    }//end of method: launchItemListManager

    public void customerAddAction() {
        // Users who may edit customers get a new-customer dialog unless JOBDEPTNUM is exactly 8
        // characters long. In that case, or without the right, the customer manager opens instead.
        if (user.canEditCustomers()
                && job.getStringValue("JOBDEPTNUM").length() != 8) {
            //pop the add customer dialog
            String name = jPGeneral.jbCustSelect.getText();
            // The button's placeholder text is not used as a name, so the new-customer dialog then
            // starts empty.
            if (name.equals("Select Customer")) {
                name = "";
            }
            Data_Row_Customer nc = dtc.OpenNewClient(this, name);
            // A null result means no customer was created. Otherwise the customer is added to the
            // table, written to its file, attached to the job and shown on the general panel.
            if (nc != null) {
                dtc.addRecord(nc);
                nc.saveRecordToFile();
                job.setCustomer(nc,true);
                jPGeneral.loadCustomer();
            }
            //end of created customer section.
        }
        else {
            OpenCustManager();
        }
    }

    protected void OpenCustManager() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Panels are saved first so the customer list sees current job data, and the job
            // panels are reloaded before the list dialog is disposed.
            save_Data_From_Dialog(true);
            Customer_List_Dialog dialog = new Customer_List_Dialog(this,job);
            load_Data_Into_Dialog();
            dialog.dispose();
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Opening/Closing Customer List");
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Gates the report in order: license, order authorization, award, then orderChecksOK. The
     * first two return without a message from this method, while the award check explains itself.
     */
    public void runWorkOrderReport() {
        if (!user.jobReportLicenseCheck(null)) {
                return;
        }
        if (!Job_Record_Order_Dialog.checkOrderAuthorization(this, job, true)) {
            return;
        }
        if (!isAwarded()) {
            JOptionPane.showMessageDialog(this,
                    "You need to Award the job to a bidder before you can create an Order",
                    "Not Awarded Yet.", JOptionPane.ERROR_MESSAGE);
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (Job_Record_Order_Dialog.orderChecksOK(this, job))
            {
                showReportPreview(2100, 0);
            }
            setCursor(Cursor.getDefaultCursor());
     
        }//end if item is awarded
    }

    /**
     * Same gates as runWorkOrderReport, ending with a different report type.
     */
    public void runPOReport() {
        if (!user.jobReportLicenseCheck(null)) {
            return;
        }
        if (!Job_Record_Order_Dialog.checkOrderAuthorization(this, job, true)) {
            return;
        }
        if (!isAwarded()) {
            JOptionPane.showMessageDialog(this,
                    "You need to Award the job to a bidder before you can create an Order",
                    "Not Awarded Yet.", JOptionPane.ERROR_MESSAGE);
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (Job_Record_Order_Dialog.orderChecksOK(this, job)) {
                showReportPreview(2101, 0);
            }
            setCursor(Cursor.getDefaultCursor());
        }//end if item is awarded
    }

    /**
     * Awarding is refused without the CanAward enterprise right. The refusal message lists the
     * enterprise administrators, each on its own line.
     */
    public void awardJob(int selection) {
        //show warning if not user's right.

        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "CanAward")) {
            JOptionPane.showMessageDialog(this,
                    "You are not Authorized to Award Jobs. \n" +
                    "Please see one of your P3Source system \n" +
                    "administrators: \n" +
                    user.networkdata.getEnterpriseAdminNamesList(",\n"),
                    "Not Authorized",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The job file is written before awarding so the award dialog works from current data.
        // Afterwards the dialog reloads, and the bidder table model is told its rows changed.
        save_Data_From_Dialog(false);
        job.save_Job_Record_File();
        Job_Award_Dialog.awardThisJob(this, job, selection);

        //reload the data in case the status has changed
        load_Data_Into_Dialog();

        job.bidder_Table_Model.fireTableDataChanged();
    }//end method: awardJob
    
    /**
     * Editable jobs save the panels and write the file so the report reflects current edits;
     * read-only jobs print what was loaded. After the print dialog's setVisible returns, all
     * panels reload in both modes.
     */
    public void showReportPreview(int reportType, int selectedSupplier) {
        if (!isReadOnly) {
            save_Data_From_Dialog(false);
            job.save_Job_Record_File();
        } 
        Job_Print_Dialog pd = new Job_Print_Dialog(this, job, reportType, selectedSupplier);
        pd.setLocationRelativeTo(this);
        pd.setVisible(true);
        load_Data_Into_Dialog(); //even for read only state.

    }

    public void sendReminder() {
        // Passes supplier -1, the same value sendRFQ uses, instead of the 0 the single-report
        // items pass.
        showReportPreview(2003,-1);
    }

    public void fetchPrices() {
        // Who may fetch prices: anyone without a network license; on a network, the job's creator,
        // matched by email ignoring case; otherwise only a user whose role is 0. The first two
        // paths also recalculate savings, and every path that opens the price dialog refreshes the
        // compare panel.
        if (user.network_License.compareTo("Y") != 0) { //if not on network
            new AdminPriceGet_Dialog(this, job);
            job.recalculateSavings();
        } else {
            if (user.user_Email.equalsIgnoreCase(job.getStringValue("CREATOR"))) {
                new AdminPriceGet_Dialog(this, job);
                job.recalculateSavings();
            } else {
                if (user.getUserRole() != 0) {
                    JOptionPane.showMessageDialog(this,
                            "You are not the owner of this job." +
                            "Only the owner  \n" +
                            "or an Administrator can perform this function.\n",
                            "You Are Not The Owner", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                new AdminPriceGet_Dialog(this, job);
            }
        }//end if User_Licence = "Y"
        jPCompBids.loadJobData();
    }//end of method: fetchPrices.

    /**
     * The job must be awarded first; then order authorization and order checks must both pass
     * before the order report is shown under the wait cursor.
     */
    public void sendOrder() {
        if (isAwarded()) {
            if (!Job_Record_Order_Dialog.checkOrderAuthorization(this, job, true)) {
                return;
            }
            if (!Job_Record_Order_Dialog.orderChecksOK(this, job)) {
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showReportPreview(2100, 0);
            setCursor(Cursor.getDefaultCursor());
        } else {
            JOptionPane.showMessageDialog(this,
                "You need to Award the job to a bidder before you can create an Order",
                "Not Awarded Yet.",
                JOptionPane.ERROR_MESSAGE);
        }//end if item is awarded
    }
    
    public void viewSupInv() {
        // The invoice link is built for the current user and made a string by the empty
        // concatenation. The internal browser opens over the main frame at that frame's size.
        Global.openP3Browser(Global.mainFrameHome, job.order.getSubmitInvoiceLink(user)+"", true, "P3Browser", Global.mainFrameHome.getSize());
        jPCostData.loadData(); //invoice data may have been updated with what was on the server.
    }
    
    public void viewShipments() {
        // Same browser call, with '/list' appended to the shipment link.
        Global.openP3Browser(Global.mainFrameHome, job.order.getPostShipmentsLink(user)+"/list", true, "P3Browser", Global.mainFrameHome.getSize());
    }
    
    public void viewOrderResponse() {
        Global.openP3Browser(Global.mainFrameHome, job.order.getOrderResponseLink(user)+"", true, "P3Browser", Global.mainFrameHome.getSize());
    }

    protected void printBidCompReport() {
        // Panels are copied into the model here, and showReportPreview copies them again and
        // writes the file when the job is editable; the dialog reloads after the report in either
        // mode.
        if (!isReadOnly) {
            save_Data_From_Dialog(false);
        }
        showReportPreview(2202, 0);
        load_Data_Into_Dialog();
    }

    protected void printBidReport() {
        if (!isReadOnly) {
            save_Data_From_Dialog(false);
        }
        showReportPreview(2201, 0);
        // After the bid report, the user may move the job to Reviewing Prices. The panels reload
        // only if updateStatusPrompt returns true.
        if (job.updateStatusPrompt(this, Util_JobStatus.REVIEWINGPRICES, 0, "Would you like to change job status to 'Reviewing Prices'?", "Update Status Prompt")) {
            //user changed status, reload the page.
            load_Data_Into_Dialog();
        }
    }

    /**
     * Runs after a document is emailed. It writes the project this job was opened from, asks
     * whether to move to the status suggested for the document type when getPromptType gives 0 or
     * more, and then reloads.
     */
    public void postEmailProcess(int docType) {
        if (projectOpenedFrom != null) {
            //save the project this job was opened from
            projectOpenedFrom.writeFile();
        }

        int promptType = Job_Record_Data.getPromptType(docType);
        if (promptType > -1) {
            //prompt to see if we should update the status
            byte suggestedStatus = Job_Record_Data.getSuggestedStatus(docType);
            job.updateStatusPrompt(this, suggestedStatus, promptType, "Would you like to update the \nJob Status to: "
                                            + Util_JobStatus.getStatus(suggestedStatus) + "?",
                                            "Update Job Status?");
        }
        load_Data_Into_Dialog();
    }

    protected void load_Data_Into_Dialog() {
        // Reloads every panel from the shared model, then reapplies status-based menu states and
        // enterprise rights. Savings are recalculated only after dataloaded is true, and the
        // compare panel is told its data changed last so it shows the new figures.
        dataloaded = false;
        jPGeneral.loadData();
        jPRFQ.loadData();
        jPCompBids.loadJobData();
        jPViewOrder.loadData();
        jPCostData.loadData();

        adjustMenusForStatus();
        adjustForEnterpriseRights();
        dataloaded = true;
        job.recalculateSavings();
        jPCompBids.fireDataChanged();
   }

    /** @return true when the RFQ is locked. */
    public boolean checkRFQLock() {
        // Callers treat a true result as a reason to abandon structural RFQ edits; the user is
        // told to copy the job instead.
        if (job.dataRFQMatrix.isLocked()) {
            JOptionPane.showMessageDialog(this,
                    "A quote request has already been sent for this job.\n\n"
                    +"The structure of the response cannot be modified after\n"
                    +"a quote request has been sent. To revise the RFQ, use\n"
                    +"the copy job function to copy this job and modify the\n"
                    +"new job.",
                    "RFQ Already Sent",
                    JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }
    /**
     *  Changes which menu commands are enabled based on the status of the 
     *  current job.
     */
    public void adjustMenusForStatus() {
        // Order-stage items are first disabled and then re-enabled from current state, so nothing
        // stays enabled from an earlier status. Example: with the RFQ locked, no winning bid, the
        // order unauthorized and the job not ordered, only reminder, fetch and award are enabled.
        jmiEmRem.setEnabled(false);
        jmiFetch.setEnabled(false);
        jmiAward.setEnabled(false);
        jmiEmOrd.setEnabled(false);
        jmiCancelOrd.setEnabled(false);
        jmiEmSupplier.setEnabled(false);
        jmiOrdResp.setEnabled(false);
        jmiShips.setEnabled(false);
        jmiSupInv.setEnabled(false);
        jmiOrder.setEnabled(false);

        // The version and breakout managers need both an unlocked RFQ and assortment off.
        boolean rfqlocked = job.dataRFQMatrix.isLocked();
        //disable certain menu items based on locking status.
        jmiRFQVersions.setEnabled(!rfqlocked && !job.dataRFQMatrix.assortment);
        jmiRFQCBS.setEnabled(!rfqlocked && !job.dataRFQMatrix.assortment);

        jmiEmRem.setEnabled(rfqlocked);
        jmiFetch.setEnabled(rfqlocked);
        jmiAward.setEnabled(rfqlocked);
        // Manage Order needs a winning bid, emailing the order needs authorization, and cancelling
        // or emailing the supplier need an ordered job.
        jmiOrder.setEnabled(job.getWinningBidRecord() != null);
        jmiEmOrd.setEnabled(job.order.isAuthorized());
        jmiCancelOrd.setEnabled(job.isOrdered());
        jmiEmSupplier.setEnabled(job.isOrdered());
        // Order response and shipments stay disabled unless the supplier portal is available, and
        // invoices unless supplier invoices are; the ordered state alone is not enough.
        if (user.hasSupplierPortal()) {
            jmiOrdResp.setEnabled(job.isOrdered());
            jmiShips.setEnabled(job.isOrdered());
        }
        if (user.hasSupplierInvoices()) {
            jmiSupInv.setEnabled(job.isOrdered());
        }
    }
    
    /** 
     * checks the rights option for certain enterprise enabled features and 
     * hides the feature or displays it appropriately. (we don't want disabled
     * options in most cases, since other things can re-enable them, we just don't
     * display the component at all unless the right is granted.)
     * 
     * PRESUMES that the menu options exist for menu items that don't 
     * have XML perm-levels.
     */
    public void adjustForEnterpriseRights() {
        //rights checking for enterprise users
        ParseXML userRec = user.getMyEnterpriseRecord();
        // Runs on every reload and only removes or disables components, never restores them, so
        // anything removed stays gone for the life of the dialog.
        boolean vis;//can view
        // right to select suppliers
        vis = Data_Network.hasRight(userRec, "SelectSups");
        jPRFQ.jBSelectSups.setEnabled(vis);
        if (!vis) {
            // The parent check lets later reloads skip a panel that is already detached, since
            // getParent returns null after the first removal.
            if (jPGeneral.jPBidders.getParent() != null) {
                jPGeneral.jPBidders.getParent().remove(jPGeneral.jPBidders);
            }
            jmRFQMgmt.remove(jmiSups);
            jmHelp.remove(jmiHSS);
        }
        // right to send RFQs
        vis = Data_Network.hasRight(userRec, "SendRFQs");
        // Without SendRFQs, the send and add-quantity controls are disabled, and the send,
        // reminder, fetch and RFQ print items are removed.
        jPRFQ.jBSendRFQ.setEnabled(vis);
        jmiRFQAddQty.setEnabled(vis);
        if (!vis) {
            jmRFQMgmt.remove(jmiEmRFQ);
            jmPrices.remove(jmiEmRem);
            jmPrices.remove(jmiFetch);
            jmPrint.remove(jmiPRFQ);
        }
        // can view pricing
        vis = Data_Network.hasRight(userRec, "ViewBids");
        jPGeneral.setBiddersComponentVisible(vis);
        jPRFQ.setComponentsVisible(vis);
        jPCompBids.setComponentsVisible(vis);
        if (!vis) {
            // Fetch is removed under both SendRFQs and ViewBids. Without ViewBids, the whole
            // Prices menu leaves the menu bar along with both bid reports.
            jmPrices.remove(jmiFetch);
            jmPrint.remove(jmiJobDetails);
            jmPrint.remove(jmiBidComp);
            jmb.remove(jmPrices);
        }
        // enterprise manager right for unlocking and resetting quotes
        vis = Data_Network.hasRight(userRec, "manent");
        // Unlock-and-reset stays in the menu but is enabled only with the manent right.
        jmiRFQUnlkReset.setEnabled(vis);
        // right to award
        vis = Data_Network.hasRight(userRec, "CanAward");
        if (!vis) {
            jmOrder.remove(jmiAward);
            jPViewOrder.jBAward.setEnabled(false);
            jPViewOrder.jCBAward.setEnabled(false); //kludge; doesn't do anything, should not see it. (review if problems show up this way.)
        }
        // right to order
        vis = Data_Network.hasRight(userRec, "CanOrder");
        // CanOrder governs the order components on three panels. Without it, the whole Order menu
        // and both order print items are removed.
        jPViewOrder.setComponentsVisible(vis);
        jPCostData.setComponentsVisible(vis);
        jPGeneral.setOrderComponentsVisible(vis);
        if (!vis) {
            jmOrder.remove(jmiEmOrd);
            jmOrder.remove(jmiCancelOrd);
            jmOrder.remove(jmiEmSupplier);
            jmOrder.remove(jmiOrdResp);
            jmOrder.remove(jmiShips);
            jmOrder.remove(jmiSupInv);
            jmOrder.remove(jmiOrder);
            jmPrint.remove(jmiPJO);
            jmPrint.remove(jmiPPO);
            jmb.remove(jmOrder);
        }
        // Project/Proposal
        vis = Data_Network.hasRight(userRec, "ResaleView");
        // Without ResaleView, the project menu and the general panel's project section are
        // removed.
        if (!vis) {
            jmb.remove(jmResale);
            jPGeneral.jPGeneralInfo.remove(jPGeneral.jPProj);
        }
        // costing
        vis = Data_Network.hasRight(userRec, "Costing");
        if (!vis) {
            // Without Costing, the cost tab itself is removed. The FileBank tab then moves from
            // index 5 to 4, so the TAB_ constants no longer match positions after it.
            jTPMain.remove(jPCostData);
            jmPrint.remove(jmiCostRpt);
        }
    }
    
    /*
     * Stores the data from the GUI panels into the job data model
     * so that it can be saved.
     */
    protected void save_Data_From_Dialog(boolean showReadOnlyAdv) {
        // Copies panel state into the model only; callers write the job file through
        // save_Job_Record_File. Read-only jobs return, with an optional advisory. Otherwise the
        // general, RFQ and order panels save in that order, the cost sheet is stored under
        // COSTDATA, and NEWBIDS is cleared.
        System.out.println("Job_Record_Master_Dialog.save_Data_From_Dialog()");
        if (isReadOnly) {
            if (showReadOnlyAdv) {
                JOptionPane.showMessageDialog(this,
                        "This job was opened on a READ ONLY basis.\n" +
                        "No changes will be saved.\n",
                        "Read Only Advisory",
                        JOptionPane.INFORMATION_MESSAGE);
            }
            return;
        };
        jPGeneral.saveData();
        jPRFQ.saveData(); 
        jPViewOrder.saveData();
        job.job_Record.setValue("COSTDATA", job.jrcm.costSheet);
        job.job_Record.setValue("NEWBIDS", "");
    }

    /**
     * Runs when the dialog first opens. It sizes the tabs, keeps them sized on every resize,
     * performs the first full load and then starts tracking tab changes.
     */
    private void windowOpenedAction() {
        //resize components whenever the window changes size
        resizeComponents();
        super.addComponentListener(new ComponentListener() {
            @Override
            public void componentHidden(ComponentEvent i_e) {}
            @Override
            public void componentShown(ComponentEvent i_e) {}
            @Override
            public void componentMoved(ComponentEvent i_e) {}
            @Override
            public void componentResized(ComponentEvent i_e) {
                resizeComponents();
            }
        });
        
        load_Data_Into_Dialog();
        //detect when users go between tabs on the top so we can review any unsaved data
        //we have to do it here because the old technique aka transferFocus results in
        //a thread race condition where the new component loads the panel before the old
        //panel's focus listener is event is fired.
        currentMainTab = jTPMain.getSelectedComponent();
        // On a tab switch, the panel being left is saved if it is one of the three that save, and
        // the panel now shown is reloaded. Going from Build RFQ to Compare Quotes, for example,
        // runs jPRFQ.saveData and then jPCompBids.loadJobData.
        jTPMain.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (currentMainTab instanceof Job_Panel_General) {
                    jPGeneral.saveData();                            }
                if (currentMainTab instanceof Job_Panel_RFQ) {
                    jPRFQ.saveData();
                }
                if (currentMainTab instanceof Job_Panel_Order) {
                    jPViewOrder.saveData();
                }
                currentMainTab = jTPMain.getSelectedComponent();
                if (currentMainTab instanceof Job_Panel_General) {
                    jPGeneral.loadData();                            }
                if (currentMainTab instanceof Job_Panel_RFQ) {
                    jPRFQ.loadData();
                }
                if (currentMainTab instanceof Job_Panel_Order) {
                    jPViewOrder.loadData();
                }
                if (currentMainTab instanceof Job_Panel_Compare_Bids) {
                    jPCompBids.loadJobData();
                }
                if (currentMainTab instanceof Job_Panel_Cost_Data) {
                    jPCostData.loadData();
                }
                if (currentMainTab instanceof Attachments_List_Panel) {
                    jPFiles.refreshData();
                }
            }
        });
        // The startup tip is shown after the first load, with the same tip number as the Help menu
        // item, which also passes true.
        checkForNewQuotes();
        Start_Up_Tips_Dialog.showStartUpTip(jmb, 3);
    }

    void thisWindowClosing(WindowEvent e) {
        // Clears the RFQ viewer's loading message if that viewer exists, then runs the normal
        // save-and-close path, so closing the window saves just as the OK button does.
        if (jPRFQ.jXBRFQ != null) {
            jPRFQ.jXBRFQ.showLoadingMessage("");
        }
        jButton_OKMouseClicked();
    }

    //utility function: returns true if all the bids have been
    //received; false if there are none.

    public boolean allBidsIn() {
        // True only when at least one bid exists and every bid reports received; an empty list
        // gives false.
        if (job.bidder_List.isEmpty()) return false; //none at all

        for (int i=0; i < job.bidder_List.size(); i++) {
            Data_RFQ_Bid bs = job.bidder_List.get(i);
            if (!bs.bidReceived()) {
                //nope, still waiting for some bid...
                return false;
            }
        }//end of ensuring that all were found.
        return true; //they're all in!
    }

    public boolean isAwarded() {
        // True as soon as any bid has BDAWARD equal to 1; an empty bid list gives false.
        for (int i=0; i < job.bidder_List.size(); i++) {
            Data_RFQ_Bid bs = job.bidder_List.get(i);
            if (bs.getbyteValue("BDAWARD") == 1) {
                return true;
            }
        }
        return false;
    }
    
    /**
    Cleanup and visibility control over job dialog
   */
    public void jButton_CancelMouseClicked() {
        // Closes without saving panel edits. A job created less than 30 minutes ago is first
        // offered for deletion. Example: created 20 minutes ago, the cutoff lies 10 minutes before
        // creation, before() is true and the prompt appears; created 45 minutes ago, there is no
        // prompt.
        Date cd = job.getDateValue("CREATEDDATE");
        Calendar nowMinusThirty = Calendar.getInstance();
        nowMinusThirty.add(Calendar.MINUTE, -30);
        int deleteResponse = JOptionPane.NO_OPTION;
        //prompt if job created within the last 30 minutes.
        if (nowMinusThirty.getTime().before(cd)) {
            deleteResponse = JOptionPane.showConfirmDialog(jPGeneral,
                    "Looks like you are cancelling \n"+
                    "out of a Job you just created. \n\n"+
                    "Do you want to DELETE it?",
                    "Deletion Prompt", JOptionPane.YES_NO_OPTION);
        }
        if (deleteResponse == JOptionPane.YES_OPTION) {
            //implement by renaming to archive
            String fn = job.targetname;
            try {
                Virtualfile jf = new Virtualfile(9, fn);
                // Deletion renames the file, replacing its last four characters with '.ARC', so
                // 'abc.xyz' becomes 'abc.ARC'. The job list is updated only when the rename
                // succeeds.
                if (jf.renameFile(fn.substring(0, fn.length()-4) + ".ARC")) {
                    System.out.println("Renamed .PRJ To .ARC: " + fn);
                    Data_TableJobs.get_Pointer().scanInJob(job, "DELETE", true);
                }
            } catch (Exception e) {
                // If renaming throws, the failure is logged to history, the job is rewritten, and
                // it is rescanned with the current time in seconds since the epoch.
                job.logHistoryEntry("Job Deletion Attempt Failed: \n");
                //resave to clear the record marked for deletion
                long ldoc = Calendar.getInstance().getTimeInMillis()/1000;
                job.save_Job_Record_File();
                Data_TableJobs.get_Pointer().scanInJob(job, ""+ldoc, true);
            }
        }
        setVisible(false); //actually cancel without saving.
        dispose();         //got rid of 'em
    }//end method: jButton_CancelMouseClicked

    /**
       Cleanup and visibility control over job_Dialog
     */
    public void jButton_OKMouseClicked() {
        // Read-only jobs just hide, which lets the blocking setVisible in initComponents return.
        // Editable jobs save the panels, log notes, write the file and rescan before the
        // required-value check, so a refused close leaves the job saved on disk while the dialog
        // stays open.
        if (isReadOnly) {
            setVisible(false);
        } else {
            save_Data_From_Dialog(true); //show adv. if read only, then don't write it.
            logNotesChangesToHistory();
            job.save_Job_Record_File();
            Data_TableJobs.get_Pointer().scanInJob(job); // the job list shows the saved job
            if (!checkForRequiredValues()) {
                return;
            }
            
            //save the size of the window when it's closed.
            Dimension dim = getSize();
            // The window size and both document viewer zoom levels are stored only on a successful
            // close. The size feeds the next opening through JobManagerHeight and JobManagerWidth.
            user.setUserRecordValue("JobManagerHeight", ""+dim.height);
            user.setUserRecordValue("JobManagerWidth", ""+dim.width);
            user.setUserRecordValue("JobManagerRFQZoom", Control_Browser_Panel.getDocViewer(5).getZoomLevel());
            user.setUserRecordValue("JobManagerOrderZoom", Control_Browser_Panel.getDocViewer(6).getZoomLevel());
            
      // The webhook fires before hiding; after hiding, setModal(false) restores the modeless
      // state.
      fireWebHook();
      setVisible(false);
            setModal(false);
        }
        
    }//end method: jButton_OKMouseClicked

    public void fireWebHook() {
        // Does nothing when the enterprise has no WebHookURL. Otherwise it posts a JSON object
        // whose job member holds the job file name, in the background so closing is not held up.
        String webHookURL = user.networkdata.enterpriseData.getStringValue("WebHookURL");
        if (!webHookURL.isEmpty()) {
            P3Json p3j = new P3Json();
            p3j.put("job", job.getJobFileName());
            APIRequest.postToEndpointInBackground(this, p3j.toJSONText(), webHookURL);
        }
    }
    
    private boolean checkForRequiredValues() {
        // Each enterprise flag set to Y makes one value mandatory. Example: with a customer
        // required but none set, and a print type required but Reprint empty, the message starts
        // 'You are missing 2 required value(s):' and lists both, and false keeps the dialog open.
        ArrayList missingValues = new ArrayList();
        if (user.networkdata.enterpriseData.getStringValue("MustSelectCustomer").equals("Y") && job.getCustomer() == null) {
            missingValues.add(" - Customer");
        }
        if (user.networkdata.enterpriseData.getStringValue("PrintTypeRequired").equals("Y") && job.getStringValue("Reprint").isEmpty()) {
            missingValues.add(" - " + user.networkdata.getJobType1ListLabel());
        }
        if (user.networkdata.enterpriseData.getStringValue("InventoryTypeRequired").equals("Y") && job.getStringValue("InventoryType").isEmpty()) {
            missingValues.add(" - " + user.networkdata.getJobType2ListLabel());
        }
        if (missingValues.size() > 0) {
            StringBuilder msg = new StringBuilder();
            msg.append("You are missing ").append(missingValues.size()).append(" required value(s): \n");
            missingValues.forEach(e -> { msg.append(e).append("\n"); });
            msg.append("You must select these values before \nyou can close the Job.");
            JOptionPane.showMessageDialog(this, msg.toString(), "Required Values Warning", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    private void logNotesChangesToHistory() {
        // Logs only when the enterprise LogChangesToNotes flag is Y. The whole new text is
        // recorded and the baseline is moved forward, so another save without edits logs nothing.
        if (!user.networkdata.enterpriseData.getStringValue("LogChangesToNotes").equals("Y")) {
            return;
        }
        String endingNotesValue = job.getStringValue("MYNOTE");
        if (!endingNotesValue.equals(startingNotesValue)) {
            job.logHistoryEntry("Notes Modified to: \n" + endingNotesValue + " \n");
            startingNotesValue = endingNotesValue;
        }
    }
    
    public void selectSuppliers() {
        try {
            // Saves with the advisory, runs the supplier selection dialog for this job, then
            // reloads so new bidders appear; exceptions go to the log viewer.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            save_Data_From_Dialog(true);
            new Supplier_List_Dialog(this, true, job);
            load_Data_Into_Dialog();
            setCursor(Cursor.getDefaultCursor());
        } catch (Exception f) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,
                    f, "Exception opening/closing Add Suppliers Dialog");
        }
    }


    public void getRateCardPrices() {
        // The warning appears only when the job already has bidders, and any answer but Yes (0)
        // cancels. With no bidders it goes straight to the rate card dialog, after which the
        // panels reload.
        if (job.bidder_List.size()>0)
        if (0 != JOptionPane.showConfirmDialog(this,
                "This function will erase, modify and/or replace\n" +
                "all RFQ, Spec and Order information in this job.\n\n"+
                "Are you sure you want to proceed?",
                "Data Loss Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))
            return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        try { 
            save_Data_From_Dialog(true);
            RateCard_Ordering_Dialog rcod = new RateCard_Ordering_Dialog(this, job);
            rcod.dispose();
            load_Data_Into_Dialog();
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,
                    e, "Exception opening RateCard Ordering window.");
        }
        setCursor(Cursor.getDefaultCursor());
    }
    /**
       Brings up the bid comparison window
    */
    public void open_Compare_Dialog() {
        //requires suppliers and quantities.
        if (!job.hasSupsAndQtys(this)) return;
        // Reached only when the job has suppliers and quantities. It saves without the advisory,
        // shows the comparison modally, then recalculates savings before reloading.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        save_Data_From_Dialog(false);
        Job_Record_Bids_Comp dialog = new Job_Record_Bids_Comp(this,true,job);
        dialog.setModal(true);
        dialog.setVisible(true);
        job.recalculateSavings();
        load_Data_Into_Dialog();
        setCursor(Cursor.getDefaultCursor());
    }//end of method: open_Compare_Dialog
    
    /**
       Brings up the spec check window
    */
    public void jButton_SpecCheckMouseClicked() {
        // Panels are saved without the advisory so the spec viewer shows current edits. The viewer
        // is modal, so this returns when it closes, and nothing is reloaded.
        save_Data_From_Dialog(false);
        Job_Record_Spec_Viewer dialog =
                new Job_Record_Spec_Viewer(this, job, true);
        dialog.setModal(true);
        dialog.setVisible(true);
    }//end of method: jButton_SpecCheckMouseClicked

    /**
       Brings up the order screen window
    */
    public void openOrderWindow() {
        // Requires an award. The order dialog gets this dialog and reads the shared job, and the
        // panels reload after it closes.
        if (isAwarded()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            save_Data_From_Dialog(false);
            Job_Record_Order_Dialog dialog =
                new Job_Record_Order_Dialog(this);
            dialog.setModal(true);
            dialog.setVisible(true);
            load_Data_Into_Dialog();
            setCursor(Cursor.getDefaultCursor());
        } else {
            JOptionPane.showMessageDialog(this,
                "You need to Award the job to a bidder before you can create an Order",
                "Not Awarded Yet.",
                JOptionPane.ERROR_MESSAGE);
        }//end if item is awarded
    }//end of method: openOrderWindow

    private void changeUnits() {
        // Jobs tied to a project must change units from the project, so nothing is prompted here.
        if (job.projectData != null) {
            JOptionPane.showMessageDialog(jTPMain,
                    "This Job is associated with a project. \n\n"
                    + "To change Measurment Units on this Job and \n"
                    + "the Project: open the Project and change \n"
                    + "the Project Measurement Units there.\n",
                    "Warning - Job Associated with a Project",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        //prompt for units and save ...
        byte value;
        // The selector preselects the entry at the job's current METRIC value, and the choice maps
        // back to index 0, 1 or 2, so picking the second entry stores 1. Only the record value
        // changes; the file is written on a later save.
        Object val = JOptionPane.showInputDialog(jTPMain,
                "Please select a Units setting.\n"
                + "Note: This changes the dimension \n"
                + "labels only, NOT the dimension data.",
                "Units of Measure Selector",
                JOptionPane.QUESTION_MESSAGE, null,
                Global.optsmet, Global.optsmet[job.getbyteValue("METRIC")]);
        if (val == null) {
            return;
        }
        if (val.equals(Global.optsmet[0])) {
            value = 0;
        } else if (val.equals(Global.optsmet[1])) {
            value = 1;
        } else if (val.equals(Global.optsmet[2])) {
            value = 2;
        } else {
            return; //no know value
        }
        job.job_Record.setValue("METRIC", value);
    }

    private void changeCurrency() {
        // Saves first. Once the RFQ is locked, answering No (1) to the warning cancels the change.
        save_Data_From_Dialog(true); //if RO state warns they won't get saved.
        //if RFQ sent, confirm before changing the currency.
        if (job.dataRFQMatrix.isLocked()) {
            if (JOptionPane.showConfirmDialog(jTPMain,
                "The RFQs for this job have already been sent to some suppliers.\n" +
                "Changing the currency now could be confusing and invalidate\n" +
                "some of their responses.\n\n" +
                "Are you sure you want to proceed?",
                "RFQ Already Sent Warning",
                JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) == 1) {
                //nope, don't do it.
                return;
            }
        }

        Control_Currency_Selector ccs = new Control_Currency_Selector(this,
                job.getStringValue("RFQCURNCY"),
                job.getStringValue("CURSYMBOL"),
                job.getStringValue("CURISOCODE"));
        // Only a confirmed selector applies its three selected values; the file is written at once
        // and the panels reload to show the new currency.
        if (ccs.confirmed) {
            job.setCurrency(ccs.jCBLBL.getSelectedItem().toString(),
                    ccs.jCBSYM.getSelectedItem().toString(),
                    ccs.jCBISO.getSelectedItem().toString());
            //saving into the file so it updates currency info.
            job.save_Job_Record_File();
            load_Data_Into_Dialog();
        }
    }

    /**
       Open the owner selector dialog.
     */
    public void changeJobOwner() {
        /**
         * 1) save data.
         * 2) display owner selector w. status update option
         * 3) if status was modified, save the new status.
         * 4a) if requested, display send email dialog
         *     to the new owner.
         * 4b) reload the dialog.
         */
        //1)
        save_Data_From_Dialog(true);
        
        //2) display owner selector w. status update option
        String oldOwner = job.getStringValue("CREATOR");
        // A null or empty result from the selector ends the change, and a failed changeJobOwner on
        // the job also stops before the status step and the email.
        String newOwner = Util_Owner_Selector_Dialog.showDialog(this,
                1,
                jPGeneral.jCBStatus.getSelectedItem());
        if (newOwner == null || newOwner.isEmpty()) {
            return;
        };
        boolean changeProject = true;
        boolean success
                = job.changeJobOwner(newOwner, changeProject);
        if (!success) {
            return;
        }

        //3) if status was modified, save the new status
        try {
            // The status chosen in the selector's status box is applied and logged. Any exception
            // is ignored, so the ownership change stands.
            job.setAndLogJobStatusChange(Util_Owner_Selector_Dialog.jCBStatus.getSelectedItem().toString());
        } catch (Exception e) {}

        //4a) if requested, display send email dialog
        //     to the new owner.
        if (user.sendEmailToNewOwner(this)) {
            String emmessage = "" + job.toString() + "\n";
            emmessage += "Ownership transferred \nFrom: " + oldOwner + "\nTo: " + newOwner + "\nBy: " + user.user_Email + "\n\n";
            //send the email as the current user, then set the new owner.
            job.job_Record.setValue("CREATOR", user.user_Email);
            // The email dialog blocks in setVisible until it is done, is then disposed, and
            // CREATOR receives the new owner. The message body lists the old owner, the new owner
            // and the acting user.
            Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(this, job,
                    Job_Record_Data.getEMMessageType(2301),
                    job.getReportFullDescription(2301),
                    null,
                    "",
                    "",
                    newOwner);
            send.jTAMessage.setText(emmessage);
            send.setVisible(true); //then hang until done.
            send.dispose();
            job.job_Record.setValue("CREATOR", newOwner);
        }
        //4b) reload the dialog.
        load_Data_Into_Dialog();
    }//end of method: changeJobOwner


    /**
       Open the send RFQ window
     */
    public void sendRFQ() {
        // Read-only jobs return silently. Otherwise the panels are saved, checkRFQParams must
        // pass, and the RFQ report goes out with supplier -1; the dialog reloads even when a check
        // fails.
        if (isReadOnly) return;
        save_Data_From_Dialog(false);
        if (checkRFQParams()) {
            showReportPreview(2001, -1);
        }
        load_Data_Into_Dialog();
    }//end of method: sendRFQ

    void removeJobFromProject(ActionEvent e) {
        // Needs an editable job linked to a project; the panels are saved with the advisory first.
        if (isReadOnly) return;
        if (job.projectData == null) {
            System.out.println("No project association");
            return;
        }
        save_Data_From_Dialog(true);
        String pfn = job.projectData.getStringValue("PROJECTFILE");
      //open the project, don't read the data fully
        Data_Project ndp = new Data_Project(null,pfn);
        // If the lock is refused, nothing changes. The second read refreshes the project's data
        // once the lock is held.
        ndp.readFile(job); //the project's owner decides the lock
        if (!ndp.lockFile(this)) {
            return;
        }
        ndp.readFile(job); //reads data so we can find the sep job inv and
                           //update it in sync with the budget data 
                           //(which currently is all just copied in)

        ndp.removeJobFromProject(job.targetname,this);
        // The project is written and unlocked before the job's project references are cleared, so
        // the job shows no project after the reload.
        ndp.writeFile();
        ndp.unlockFile();
        job.myProject = null;
        job.projectData = null;
        load_Data_Into_Dialog(); //refresh for removed proj info.
        System.out.println("Job removed from project");
    }
    /**
       Opens the job's project on the given tab, or lets the user
       select or create one if the job has no project.
     */
    public void jbProjSelectAction(int selTab) {
      // Without a project, an empty JOBCAT goes straight to selection. Otherwise the user picks:
      // index 1 joins an existing project, 2 creates one named from JOBCAT, and 0 or closing the
      // prompt changes nothing.
      if (!job.hasProject()) {
          String lbl = job.getStringValue("JOBCAT");
          if (lbl.isEmpty()) {  //has_Project is calc'ed, and valid
              selectAProject();
          } else {
              Object [] opts = {"Leave As Is",
                                "Join Existing Project",
                                "Create New Project"};
              int result = JOptionPane.showOptionDialog(this,
                      "There is no Project record associated with this job,\n"+
                      "but a Project description was previously recorded.\n"+
                      "Options: \n"+
                      "   You can create a new Project called: " + lbl + ",\n"+
                      "   You can join this job to an existing project,\n"+
                      "   You can leave the description as is.\n",
                      "Legacy Project Label Handler",
                      JOptionPane.YES_NO_OPTION,
                      JOptionPane.QUESTION_MESSAGE,
                      null,
                      opts, opts[0]);
              if (result == 1) {
                  selectAProject();
              } //end if they wanted to select one.
              if (result == 2) {
                  //bring up the new project sub-window.
                  jbProjNewAction(lbl);
              }
          }
      } else {
          openAProject(selTab);
          // The inactivity countdown starts over once the project window returns.
          activityTimer.restart();
      }
    }

    public void selectAProject() {
        // The job is saved and written first so the selector works from the file, and the project
        // list is filtered by the JOBDEPT customer. A true result continues into jbProjNewAction
        // with the PRJDESC value.
        if (isReadOnly) {
            JOptionPane.showMessageDialog(this,
                    "The job is open on a read only basis,\nso you cannot attach it to a project.",
                    "Read Only Advisory", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // save data to disk with project id
        save_Data_From_Dialog(true);
        job.save_Job_Record_File();
        String custStr = job.getStringValue("JOBDEPT");
        boolean result = Project_Selector_Dialog.selectProject(this, "", custStr, true, job);
        if (result) {
            //trigger the new action to fill in the new dialog.
            jbProjNewAction(job.getStringValue("PRJDESC"));
        }
        load_Data_Into_Dialog();
        setCursor(Cursor.getDefaultCursor());
    }

    public void openAProject(int selTab) {
        // Refused when the job was opened from a project, because that project's window is already
        // open.
        if (projectOpenedFrom != null) {
            JOptionPane.showMessageDialog(this,
                    "The Project Manager is already open.\nClose this job to access the Project.",
                    "Project Already Open Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // save data to disk with project id
        save_Data_From_Dialog(false);

        // An existing project object is reused, and one is built only when project XML exists
        // without it. An empty PROJECTFILE means legacy data, loaded into a temporary project from
        // the job's XML; otherwise the named file is read.
        Data_Project ndp = job.myProject;
        if ((job.projectData != null) && (job.myProject == null)) {
            String pfn = job.projectData.getStringValue("PROJECTFILE");
            if (isReadOnly) {  // never lock, read only no daemon
                if (pfn.equals("")) {
                    //openin legacy project data
                    ndp = new Data_Project(null,"TemporaryProject");
                    ndp.loadProjectXML(job.projectData,job);
                    ndp.setReadOnly(isReadOnly);
                    } else {
                    ndp = new Data_Project(null, pfn);
                    ndp.setReadOnly(isReadOnly);
                    ndp.readFile(job);
                }
            //open the project data.
            } else if (pfn.equals("")) {
                ndp = new Data_Project(null,"TemporaryProject");
                // In editable mode, a failed legacy load or file read shows an error, resets the
                // cursor and returns before any dialog opens.
                if (!ndp.loadProjectXML(job.projectData, job)) {
                    JOptionPane.showMessageDialog(this,
                            "Legacy Project data could not be loaded."
                            ,"Error - Reading Project File", JOptionPane.ERROR_MESSAGE);
                    setCursor(Cursor.getDefaultCursor());
                    return;
                }
            } else {
                ndp = new Data_Project(null,pfn);
                if (!ndp.readFile(job)) {
                    JOptionPane.showMessageDialog(this,
                            "Project file could not be read in"
                            ,"Error - Reading Project File", JOptionPane.ERROR_MESSAGE);
                    setCursor(Cursor.getDefaultCursor());
                    return;
                }
            }// end if legacy or not.
        } //end if project data exists but the project object is null, creating it.

        job.save_Job_Record_File(); //makes sure it syncs nicely.
        // After the project window closes, the user may move the job to Reviewing Prices, and the
        // panels reload in case the status changed.
        openProjectDialog(ndp, selTab);
        job.updateStatusPrompt(this, Util_JobStatus.REVIEWINGPRICES, 1, 
                "Would you like to adjust the \nJob Status to Reviewing Prices?", 
                "Confirm Status Adjustment");

        //reload the data in case the status has changed
        load_Data_Into_Dialog();
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Public entry that repeats the opened-from-project guard, but only after saving and writing
     * the job. The project dialog is created with this job and the selected tab, then disposed,
     * and the panels reload.
     */
    public void openProjectDialog(Data_Project ndp, int selTab) {
        save_Data_From_Dialog(false);
        job.save_Job_Record_File();
        if (projectOpenedFrom != null) {
            JOptionPane.showMessageDialog(this,
                    "The Project Manager is already open.\nClose this job to access the Project.",
                    "Project Already Open Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Project_Manager_Dialog dialog = new Project_Manager_Dialog(this, true, ndp, selTab, job);
        //this now becomes a modal dialog!
        dialog.dispose();//reload any changes for the type
        load_Data_Into_Dialog();
    }

    /**
    Name: jbProjNewAction
  */
    public boolean jbProjNewAction(String defName) {
        // Creates a project named by the user, defaulting to defName, attaches the job and returns
        // true once the flow finishes. Read-only mode, a cancel, an empty name or declining a
        // duplicate name each return false.
        if (isReadOnly) {
            JOptionPane.showMessageDialog(this,
                    "This Job is open on a read only basis,\nso you cannot create a new Project.",
                    "Read Only Advisory", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        save_Data_From_Dialog(true); //warn that they are read only if they are.
        String newName = JOptionPane.showInputDialog(this, "Please enter a name for the new Project.", defName);
        if ((newName == null) || newName.equals("")) {
            return false;
        }
        //tell them if there are already existing projects with this name
        ArrayList matches = dtp.getMatchingProjects(newName, 2);
        if (!matches.isEmpty()) {
            //ask if ok to continue
            if (0 != JOptionPane.showConfirmDialog(this,
                    "There are already " + matches.size() + 
                    " Project(s) with that name.\nDo you want to create another project with a duplicate name?",
                    "Existing Project Name Advisory",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE)) {
            return false;
            }
        }
        Data_Project ndp = new Data_Project(null, "");
        ndp.budget_Header.setValue("OWNER", user.user_Email);
        // Setup happens only when the new project file can be locked. With auto numbering, the
        // job's PRJREF becomes both the proposal and invoice number, and the customer, department
        // and sales rep are copied from the job.
        if (ndp.lockFile(this)) {
            if (user.isAutoNumberingOn()) {
                String newProjNum = job.getStringValue("PRJREF");
                ndp.budget_Header.setValue("PROPNUM", newProjNum);
                ndp.budget_Header.setValue("INVNUM", newProjNum);
            }
            ndp.budget_Header.setValue("ACTIVE", new Byte("1"));
            ndp.budget_Header.setValue("JOBCAT", newName);
            ndp.budget_Header.setValue("JOBDEPTNUM", job.getStringValue("JOBDEPTNUM"));
            ndp.budget_Header.setValue("JOBDEPT", job.getStringValue("JOBDEPT"));
            ndp.budget_Header.setValue("SALESREP", job.getStringValue("SALESREP"));
            ndp.setStatus(new Byte("0"), false);
            ndp.logHistoryEntry("New Project Created from Job: " + job.toString() + "\n");
            // The job is added before the project is read back. A failed read returns false;
            // otherwise the file is saved and unlocked and the project is added to the projects
            // table.
            ndp.addJobToProject(job);
            if (!ndp.readFile(job)) {
                JOptionPane.showMessageDialog(this,
                        "New project file could not be Read."
                        ,"Error - Reading Project", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            //ensures it's written onto disk.
            ndp.saveAndUnlockFile();
            //add the new project to the projects table.
            Data_TableProjects.get_Pointer().scanProject(this,ndp);
        }//end if file created.
        //refresh the job dialog.
        load_Data_Into_Dialog();
        // Yes opens the new project on tab 0 through openAProject.
        if (JOptionPane.showConfirmDialog(this,
                "Would you like to open the new Project?","",JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION) {
            //open the new project on its first tab.
            openAProject(0);
        }
        return true;
    }//end of method: jbProjNewAction

    void jButton_InvoiceMouseClicked(ActionEvent e) {
        // Opens the project at tab 4 through the same path the project and proposal items use.
        jbProjSelectAction(4);
    }

    public boolean checkRFQParams() {
        // Checks run in this order and stop at the first failure: report license, RFQ sending
        // permission, suppliers and quantities, then ownership, where only an owner rights value
        // of 0 may send.
        if (!user.jobReportLicenseCheck(this)) {
            return false;
        }
        if (!user.checkRFQSending(this)) {
            return false;
        } //license does not permit
        if (!job.hasSupsAndQtys(this)) {
            return false;
        }
        if (job.getOwnerRights() != 0) {
            JOptionPane.showMessageDialog(this,
                    "You are not the owner of this job.\n"
                    +"Only the job owner can send an RFQ.\n", "Not Owner",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private void checkForNewQuotes() {
        if (job.isOrdered()) {
            //if the job's already ordered; don't show this
            return;
        }
        boolean doCheck = false;
        for (Data_RFQ_Bid next : job.bidder_List) {
            if (!next.bidSentDateString().isEmpty() && !next.bidReceived()) {
                doCheck = true;
            }
        }
    }

}//end class: Job_Record_Master_Dialog
