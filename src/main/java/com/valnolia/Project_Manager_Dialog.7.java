package com.valnolia;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Project_Manager_Dialog extends JDialog {
    static Data_Project project = null;
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    ShipmentsPanel jPShipments = new ShipmentsPanel();
    JTabbedPane jTPNotes;
    JPanel jpGeneral = new JPanel(null);
    JPanel jPGenControls = new JPanel(new FlowLayout(FlowLayout.LEADING));

    JPanel jpJobs = new JPanel(null);
    JMenuBar jPJobsButtons = new JMenuBar();
    JPanel jpQB = new JPanel(null);

    // General Panel
    JLabel jLCustDetails = new JLabel("");
    JLabel jLCustAcct = new JLabel("");
    JButton jbSelectCust = new JButton("No Customer Selected");
    JTextField jtfPrjName = new JTextField();
    JLabel jlPropTxt = new JLabel("", SwingConstants.LEFT);
    JLabel jlInvTxt = new JLabel("", SwingConstants.LEFT);
    JComboBox jcbPrjStatus = new JComboBox(user.getPrjStatusList().toArray());
    JButton jBOwner = new JButton("Loading Project Please be Patient");
    JComboBox jcbSalesRep = new JComboBox(Data_Network.getListValuesAL(27).toArray());
    JButton jbSalesRep = new JButton("Add");
    JCheckBox jCBActive = new JCheckBox("");
    JLabel jlCurrency = new JLabel("Currency", SwingConstants.LEFT);
    Control_Special_Field jTFSpecial1 = new Control_Special_Field(21);
    Control_Special_Field jTFSpecial2 = new Control_Special_Field(22);
    Control_Special_Field jTFSpecial3 = new Control_Special_Field(23);
    Control_Special_Field jTFSpecial4 = new Control_Special_Field(24);
    JLabel jlNotes = new JLabel("Notes", SwingConstants.RIGHT);
    JScrollPane jspNotes = new JScrollPane();
    JTextArea jtaNotes = new JTextArea();

    // QuickBooks Panel
    boolean extflag = Accounting_Integration.allowExtAcctINVUpdates();
    JLabel jlExtJob = new JLabel();
    JComboBox jcbExtJob = new JComboBox();
    JButton jBReloadTI = new JButton();
    JButton jBExtSync = new JButton();
    JCheckBox jcb2BPrinted = new JCheckBox();
    JLabel jlExtInvStatus = new JLabel();
    JButton jBViewQBLog = new JButton();
    JScrollPane jspBrief = new JScrollPane();
    JTextArea jtaBrief = new JTextArea();
    JScrollPane jspHist = new JScrollPane();
    History_Table jTHist = new History_Table();

    // Jobs Panel
    JLabel jlabelJobs = new JLabel("Jobs Associated with this Project");

    JobsTableModel dtmJobs = new JobsTableModel();
    JTable jtJobs = new JTable(dtmJobs);
    JScrollPane jspJobs = new JScrollPane();
    JButton jbOpenJob = new JButton("Open Job"),
            jbNewJob = new JButton("New Job"),
            jbCopyJob = new JButton("Copy Job"),
            jbJobStatus = new JButton("Set Status All Jobs"),
            jbJobsAdd = new JButton("Add Existing Job"),
            jbJobsRemove = new JButton("Remove from Project");

    // Proposal Panel
    DefaultListModel dlmPropModel = new DefaultListModel();
    JCheckBox jcbShowPropURL = new JCheckBox("Show at Top");

    Util_Price_CellRend upcr;
    Util_Quantity_CellRend uqcr = new Util_Quantity_CellRend();
    DefaultTableCellRenderer right = new DefaultTableCellRenderer();
    DefaultTableCellRenderer cent = new DefaultTableCellRenderer();

    Job_Record_Data openJob = null;
    boolean readOnly = true, adjusting = false;
    private boolean specialFields = false;

    /**
     * Builds the general panel: project fields, customer, sales rep, owner and the notes tabs.
     *
     * @throws Exception
     */
    public void initGeneralPanel() throws Exception {

        P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
        plpConfig.labelWidth = 120;
        // panel init
        Global.p3init(jPGenControls, jpGeneral, true, null, 350, 480, 5, 5);
        Global.p3init(jTPNotes, jpGeneral, true, null, 390, 480, 360, 5);
        jpGeneral.setBackground(Global.colorSearch);
        jCBActive.setBackground(Global.colorSearch);
        jPGenControls.setBackground(Global.colorSearch);
        // Sales rep combo with its add button
        P3_JComp_With_JBtn jPSales = new P3_JComp_With_JBtn(jcbSalesRep, jbSalesRep);

        jbSalesRep.setVisible(user.isEnterpriseAdmin());
        // field init
        Global.p3init(jPGenControls, 340, 20, new P3_Labeled_Panel(plpConfig, jtfPrjName, "Project Name"));
        Global.p3init(jPGenControls, 340, 20, new P3_Labeled_Panel(plpConfig, jlPropTxt, "Proposal Number"));
        Global.p3init(jPGenControls, 340, 20, new P3_Labeled_Panel(plpConfig, jlInvTxt, "Invoice Number"));
        Global.p3init(jPGenControls, 290, 20, new P3_Labeled_Panel(plpConfig, jcbPrjStatus, "Project Status"));
        Global.p3init(jPGenControls, 340, 20, new P3_Labeled_Panel(plpConfig, jCBActive, "Active"));
        jPGenControls.add(Box.createRigidArea(new Dimension(340, 5)));
        Global.p3init(jPGenControls, 340, 35, new P3_Labeled_Panel(plpConfig, jbSelectCust, "Customer").setFonts(user.getFontBold(), user.getFontBold()));
        Global.p3init(jPGenControls, 340, 15, new P3_Labeled_Panel(plpConfig, jLCustDetails, "Email").setFonts(Global.D10P, Global.D10P));
        if (extflag) Global.p3init(jPGenControls, 340, 15, new P3_Labeled_Panel(plpConfig, jLCustAcct, user.getEnterpriseLabel(23)).setFonts(Global.D10P, Global.D10P));
        Global.p3init(jPGenControls, 340, 20, new P3_Labeled_Panel(plpConfig, jPSales, user.networkdata.getSalesRepListLabel()));
        jPGenControls.add(Box.createRigidArea(new Dimension(340, 5)));
        if (specialFields) {
            String label1 = user.networkdata.getCustomLabelValue(15);
            if (!label1.equals("NA") && !label1.equals("Special 1")) Global.p3init(jPGenControls, 290, 20, new P3_Labeled_Panel(plpConfig, jTFSpecial1, label1));
            String label2 = user.networkdata.getCustomLabelValue(16);
            if (!label2.equals("NA") && !label2.equals("Special 2")) Global.p3init(jPGenControls, 290, 20, new P3_Labeled_Panel(plpConfig, jTFSpecial2, label2));
            String label3 = user.networkdata.getCustomLabelValue(17);
            if (!label3.equals("NA") && !label3.equals("Special 3")) Global.p3init(jPGenControls, 290, 20, new P3_Labeled_Panel(plpConfig, jTFSpecial3, label3));
            String label4 = user.networkdata.getCustomLabelValue(18);
            if (!label4.equals("NA") && !label4.equals("Special 4")) Global.p3init(jPGenControls, 290, 20, new P3_Labeled_Panel(plpConfig, jTFSpecial4, label4));
            jPGenControls.add(Box.createRigidArea(new Dimension(340, 5)));
        }
        Global.p3init(jPGenControls, 340, 30, new P3_Labeled_Panel(plpConfig, jBOwner, "Owner"));
        Global.p3init(jPGenControls, 340, 20, new P3_Labeled_Panel(plpConfig, jlCurrency, "Currency").setFonts(Global.D10B, Global.D10B));
        jlCurrency.setForeground(plpConfig.fore);
        jTPNotes.add("Notes", jspNotes);
        jspNotes.getViewport().add(jtaNotes);
        jTPNotes.add("History", jspHist);
        jspHist.getViewport().add(jTHist);
        jTPNotes.add("P3Connect Brief", jspBrief);
        jspBrief.getViewport().add(jtaBrief);
        if (user.networkdata.hasFreightManager()) {
            jPShipments.setProject(project);
            jTPNotes.add("Shipments", jPShipments);
        }
        jspHist.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jspHist.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jspBrief.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jspBrief.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jtaBrief.setLineWrap(true);
        jtaBrief.setWrapStyleWord(true);
        jtaBrief.setEditable(false);
        jtaBrief.setBackground(Global.colorGeneralPanelBG);
        jtaBrief.setFont(user.getFontRegular());
        jtaBrief.setMargin(Global.MARGINS2);

        jspNotes.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jtaNotes.setLineWrap(true);
        jtaNotes.setWrapStyleWord(true);
        jtaNotes.setFont(user.getFontRegular());
        jtaNotes.setMargin(Global.MARGINS2);

        // label tweaks
        jlNotes.setForeground(Color.BLUE);
        jcbSalesRep.setEditable(true);
        jcbPrjStatus.setMaximumRowCount(20);

        // button tweaks
        jbSelectCust.setMargin(Global.MARGINS1);

        jbSalesRep.setMargin(Global.MARGINS1);
        // listener assignment
        jBOwner.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeOwner();
            }
        });
        jbSelectCust.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openClientSelector(null);
            }
        });
        jbSalesRep.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                user.networkdata.addToList(jcbSalesRep, 27);
            }
        });

        jCBActive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeBoxAction();
            }
        });
        jcbPrjStatus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object sel = jcbPrjStatus.getSelectedItem();
                if (sel == null) sel = "";
                if (!adjusting) {
                    project.setStatus(sel.toString(), true);
                    jTHist.loadHistory(project.budget_Header.getStringValue("HISTORY"));
                }
                setInvoiceEditingEnabled(!isInvoiceBlocked(false));
            }
        });
    }

    /**
     * Builds the external accounting panel.
     *
     * @throws Exception
     */
    public void initExtAcctPanel() throws Exception {
        /* Defaults */
        jlExtJob = new JLabel(Accounting_Integration.getTLA() + " Customer:Job", SwingConstants.RIGHT);
        jcbExtJob = new JComboBox();
        jBReloadTI = new JButton("");
        jBExtSync = new JButton("");

        /* Invoice Panel */
        jcb2BPrinted = new JCheckBox(Accounting_Integration.getTLA() + " To Be Printed Flag  ");
        jlExtInvStatus = new JLabel("", SwingConstants.CENTER);
        jBViewQBLog = new JButton("View " + Accounting_Integration.getTLA() + " Log");

        /* Layout */
        Global.p3init(jlExtJob, jpQB, true, Global.D10P, 180, 20, 5, 5);
        Global.p3init(jcbExtJob, jpQB, true, Global.D10P, 365, 20, 190, 5);
        Global.p3init(jcb2BPrinted, jpQB, true, Global.D10P, 180, 20, 190, 25);
        Global.p3init(jBReloadTI, jpQB, true, Global.D10P, 180, 20, 375, 25);
        Global.p3init(jlExtInvStatus, jpQB, true, Global.D11B, 180, 20, 5, 45);
        Global.p3init(jBExtSync, jpQB, true, Global.D11B, 180, 20, 190, 45);
        Global.p3init(jBViewQBLog, jpQB, true, Global.D10P, 180, 20, 375, 45);

        /* Cosmetics */
        jcb2BPrinted.setBackground(Global.colorQB);
        jpQB.setBackground(Global.colorQB);
        jpQB.setBorder(Global.BORDERS);
        jlExtInvStatus.setBorder(Global.BORDERS);
        jBViewQBLog.setMargin(Global.MARGINS2);
        jBReloadTI.setMargin(Global.MARGINS2);
        jBExtSync.setMargin(Global.MARGINS2);
        jcbExtJob.setEditable(false);
        jcbExtJob.setMaximumRowCount(25);
        if (!user.isUsingQBIntegration()) {
            jlExtJob.setVisible(false);
            jcbExtJob.setVisible(false);
            jBReloadTI.setVisible(false);
            jcb2BPrinted.setVisible(false);
            jBViewQBLog.setVisible(false);
        }
    }

    /**
     * Creates the GUI for the Job tab.
     *
     * @throws Exception
     */
    public void initJobsPanel() throws Exception {
        // Panel init
        jPJobsButtons.setBackground(Global.colorSearch);
        jpJobs.setVisible(true);
        jpJobs.setBackground(Global.colorSearch);
        Global.p3init(jlabelJobs, jpJobs, true, Global.D14B, 500, 30, 5, 5);
        Global.p3init(jPJobsButtons, jpJobs, true, null, 500, 40, 5, 40);
        Global.p3init(jspJobs, jpJobs, true, null, 500, 300, 5, 80);
        Global.p3init(jbNewJob, jPJobsButtons, true, Global.D12B);
        Global.p3init(jbOpenJob, jPJobsButtons, true, Global.D12B);
        Global.p3init(jbCopyJob, jPJobsButtons, true, Global.D12B);
        Global.p3init(jbJobStatus, jPJobsButtons, true, Global.D12B);
        jPJobsButtons.add(Box.createHorizontalGlue());
        Global.p3init(jbJobsAdd, jPJobsButtons, true, Global.D10B);
        Global.p3init(jbJobsRemove, jPJobsButtons, true, Global.D10B);

        jlabelJobs.setHorizontalAlignment(SwingConstants.LEFT);
        jlabelJobs.setForeground(Global.colorSearchText);
        jlabelJobs.setMaximumSize(new Dimension(500, 30));
        jlabelJobs.setPreferredSize(new Dimension(500, 30));
        jlabelJobs.setMinimumSize(new Dimension(500, 30));

        jspJobs.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jspJobs.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jspJobs.getViewport().add(jtJobs);
        jtJobs.setRowHeight(25);
        jtJobs.setFont(user.getFontRegular());
        jtJobs.setIntercellSpacing(new Dimension(1, 1));
        jtJobs.setShowVerticalLines(false);

        upcr = new Util_Price_CellRend(2, openJob);
        upcr.setHorizontalAlignment(SwingConstants.RIGHT);
        uqcr.setHorizontalAlignment(SwingConstants.RIGHT);
        right.setHorizontalAlignment(SwingConstants.RIGHT);
        cent.setHorizontalAlignment(SwingConstants.CENTER);

        TableColumnModel cm = jtJobs.getColumnModel();
        cm.getColumn(4).setCellRenderer(right);
        cm.getColumn(5).setCellRenderer(right);
        cm.getColumn(6).setCellRenderer(cent);
        cm.getColumn(7).setCellRenderer(cent);
        for (int c = 0; c < dtmJobs.colWidths.length; c++) {
            TableColumn tc = cm.getColumn(c);
            tc.setPreferredWidth(dtmJobs.colWidths[c]);
            tc.setWidth(dtmJobs.colWidths[c]);
        }
        ParseXML userEntRec = user.getMyEnterpriseRecord();
        jbCopyJob.setVisible(user.isEnterprise() && Data_Network.hasRight(userEntRec, "CanCopy"));

        jbJobsAdd.setToolTipText("Add a job to the list of jobs associated with this project.");
        jbJobsRemove.setToolTipText("Remove selected job from the list of jobs associated with this project.");
        jbOpenJob.setToolTipText("Opens the Job selected on the list.");
        jbNewJob.setToolTipText("Creates a new Job record and opens it up.");
        jbCopyJob.setToolTipText("Creates a copy of the Job selected on the list and opens it.");
        jbJobStatus.setToolTipText("Adjust the Job Status for all Jobs associated with this project.");

        jbJobStatus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setStatusAllJobs();
            }
        });
        jbJobsAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addJobAction();
            }
        });
        jbJobsRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeJobAction();
            }
        });
        jbOpenJob.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openJobAction();
            }
        });
        jbNewJob.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newJobAction();
            }
        });
        jbCopyJob.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyJobAction();
            }
        });
        jtJobs.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) openJobAction();
            }
        });
    }

    /**
     * Asks whether the proposal response page link is shown, for this proposal or as the default.
     */
    public void setShowPropURL() {
        int cval = project.budget_Header.getbyteValue("SHOWPROPURL");

        Object[] opts = {"No - This Proposal Only.",
                "Yes - This Proposal Only.",
                "No - For this and all new Proposals.",
                "Yes - For this and all new Proposals."};
        Object obj = JOptionPane.showInputDialog(rootPane, "Would you like a Response web page\nlink included with your proposal?", "Proposal Response Page URL",
                JOptionPane.WARNING_MESSAGE, null, opts, opts[cval]);
        if (obj == null) return; // dialog cancelled

        if (obj.equals(opts[0])) {
            project.budget_Header.setByteValue("SHOWPROPURL", (byte) 0);
            jcbShowPropURL.setSelected(false);
        } else if (obj.equals(opts[1])) {
            project.budget_Header.setByteValue("SHOWPROPURL", (byte) 1);
            jcbShowPropURL.setSelected(true);
        } else if (obj.equals(opts[2])) {
            project.budget_Header.setByteValue("SHOWPROPURL", (byte) 0);
            jcbShowPropURL.setSelected(false);
            user.setGeneralFlag(30, false);
        } else if (obj.equals(opts[3])) {
            project.budget_Header.setByteValue("SHOWPROPURL", (byte) 1);
            jcbShowPropURL.setSelected(true);
            user.setGeneralFlag(30, true);
        }
    }

    /**
     * Handles the active flag of a project: when it is cleared, offers to deactivate all Jobs
     * associated with the project.
     */
    public void activeBoxAction() {
        if (readOnly) return; //do nothing when not editing
        if (jCBActive.isSelected()) return;
        if (project.project_Job_List.isEmpty()) return; //quick bail

        int response = JOptionPane.showConfirmDialog(
                rootPane, "Would you like to deactivate the Job(s) associated with this project?",
                "Confirm Job Deactivation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (JOptionPane.YES_OPTION == response) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            saveScreenData();
            Job_Record_Data nj;
            Iterator jit = project.project_Job_List.values().iterator();
            while (jit.hasNext()) {
                nj = (Job_Record_Data) jit.next();
                try {
                    nj.setAndLogActive(false);
                    nj.save_Job_Record_File();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(rootPane, "Could not deactivate job: " + nj.toString() + "\nReason: " + e.getMessage());
                }
            }
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Loads the list of items that are listed as on Proposal.
     */
    private void loadPropItemList() {
        dlmPropModel.clear();
        Data_Project.PIItem_Record next;
        Iterator blit = project.projectItemList.iterator();
        while (blit.hasNext()) {
            next = (Data_Project.PIItem_Record) blit.next();
            if (next.isOnProposal()) dlmPropModel.addElement(next);
        }
    }

}
