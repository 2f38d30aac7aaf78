package com.valnolia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

// Debug and testing dialog.
public class GeneralTest_Dialog extends JDialog {
    JButton jButton_Cancel = new JButton("Close");
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    JTabbedPane jTabbedPane_main = new JTabbedPane();
    JacksTestPanel jackspanel;
    QBPanel qbPanel;
    FileListPanel fileListManager;
    CommTestPanel commTestPanel;
    FixJobItemsPanel fixJobItemsPanel;
    APICallTestPanel aPICallTestPanel;
    EmailTestPanel2 emailTestPanel2;
    MiscPanel miscPanel;
    Virtualfile vfl = null;
    boolean showcommonly = false;

    /**
     * Creates the modal dialog without showing it; when commonly is true the QuickBooks tab is left out.
     */
    public GeneralTest_Dialog(Frame parent, boolean commonly) {
        super(parent, true);
        showcommonly = commonly;
        initComponents();
        super.setResizable(false);
        super.setLocationRelativeTo(parent);
    }

    /**
     * Creates the dialog and shows it modally.
     */
    public GeneralTest_Dialog(java.awt.Frame parent) {
        super(parent, false);
        initComponents();
        super.setResizable(false);
        super.setLocationRelativeTo(parent);
        super.setModal(true);
        super.setVisible(true);
    }

    private void initComponents() {
        getContentPane().setLayout(null);
        setTitle("Debug and Testing Dialog");
        this.setSize(750, 600);
        // CREATE CLOSE BUTTON
        jButton_Cancel.setLocation(650, 0);
        jButton_Cancel.setSize(90, 25);
        jButton_Cancel.setVisible(true);
        getContentPane().add(jButton_Cancel);
        //CREATE TABBEDPANE 
        jTabbedPane_main.setLocation(5, 30);
        jTabbedPane_main.setSize(735, 535);
        jTabbedPane_main.setVisible(true);
        getContentPane().add(jTabbedPane_main);
        if (Accounting_Integration.isExtAcctEnabled() && !showcommonly) {
            this.qbPanel = new QBPanel();
            jTabbedPane_main.add(qbPanel);
            jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "QuickBooks");
        }
        if (user.isP3User()) {
            this.fileListManager = new FileListPanel();
            jTabbedPane_main.add(fileListManager);
            jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "File List");
        }
        commTestPanel = new CommTestPanel();
        jTabbedPane_main.add(commTestPanel);
        jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "Comm Request XML");
        fixJobItemsPanel = new FixJobItemsPanel();
        jTabbedPane_main.add(fixJobItemsPanel);
        jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "Job Fixer");
        if (user.isP3User()) {
            aPICallTestPanel = new APICallTestPanel();
            jTabbedPane_main.add(aPICallTestPanel);
            jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "API Comm Test");
            emailTestPanel2 = new EmailTestPanel2();
            jTabbedPane_main.add(emailTestPanel2);
            jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "Email Test");
            miscPanel = new MiscPanel();
            jTabbedPane_main.add(miscPanel);
            jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "Miscellaneous");
        }
        P3Util.setTabbedPaneComponentBorders(jTabbedPane_main, Global.BORDERS);
        // ADD LISTENERS
        jButton_Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton_CancelMouseClicked();
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing();
            }
        });
    }

    /**
     * Used when dialog is closed with the X on the window. Hides and disposes the dialog.
     */
    void thisWindowClosing() {
        this.setVisible(false);
        this.dispose();
    }

    public void jButton_CancelMouseClicked() {
        this.setVisible(false);
        this.dispose();
    }

    public class DBTestPanel extends JPanel {

        JLabel jlTitle = new JLabel("Database Test", SwingConstants.LEFT);
        JButton jbTest = new JButton("Load Table");
        JButton jbGetJob = new JButton("Import Job");
        String[] tables = {"RFQ", "RFQ_Components", "RFQ_SupplierQuote", "Client", "Client_Contact", "Supplier", "Supplier_Contact", "List", "User"};
        JComboBox jcbTableSelector = new JComboBox(tables);
        JTable jtDataTable = new JTable();
        JScrollPane jspDataTable = new JScrollPane();
        TreeMap campaigns = new TreeMap();
        TreeMap list = new TreeMap();
        TreeMap suppliersTable = new TreeMap();
        ArrayList suppliersColNames = new ArrayList();
        TreeMap supplierConsTable = new TreeMap();
        ArrayList supplierConsColNames = new ArrayList();
        TreeMap clientsTable = new TreeMap();
        ArrayList clientsColNames = new ArrayList();
        TreeMap clientConsTable = new TreeMap();
        ArrayList clientConsColNames = new ArrayList();
        TreeMap usersTable = new TreeMap();
        ArrayList usersColNames = new ArrayList();
        String wq1 = "";
        int winQuantityIndex = 0;
        double winMargin = 0D;
        Data_TableItems dti = Data_TableItems.get_Pointer();

        public DBTestPanel() {
            super(null);
            super.setBorder(Global.BORDERS);
            super.setSize(700, 500);
            Global.p3init(jbGetJob, this, true, Global.D11B, 100, 20, 560, 5);
            Global.p3init(jbTest, this, true, Global.D11B, 100, 20, 450, 5);
            Global.p3init(jcbTableSelector, this, true, Global.D10B, 150, 20, 300, 5);
            Global.p3init(jlTitle, this, true, Global.D12B, 300, 20, 5, 5);
            Global.p3init(jspDataTable, this, true, null, 720, 455, 5, 50);
            jspDataTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            jspDataTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            jbTest.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jbTestMouseClicked(jcbTableSelector.getSelectedItem().toString());
                }
            });
            jbGetJob.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jbGetJobMouseClicked();
                }
            });
        }

        public void jbGetJobMouseClicked() {
            dti.lockAndLoad();
            loadCampaigns();
            loadList();
            loadTable("User", usersColNames, usersTable, 0);
            loadTable("Client", clientsColNames, clientsTable, 0);
            loadTable("Supplier", suppliersColNames, suppliersTable, 0);
            loadTable("Client_Contact", clientConsColNames, clientConsTable, 0);
            loadTable("Supplier_Contact", supplierConsColNames, supplierConsTable, 1);
            Global.p3eVersion = "4.0J0805-21 Alpha";
            String query = "SELECT ID FROM RFQ WHERE ID > 7749 ";
            Statement stmt = null;
            try {
                stmt = Database_Connector.getConnection().createStatement();
                ResultSet result = stmt.executeQuery(query);
                if (result != null) {
                    ArrayList selectJobs = new ArrayList();
                    while (result.next()) {
                        String jid = result.getString("ID");
                        if (jid != null) {
                            selectJobs.add(jid);
                        }
                    }
                    for (int i = 0; i < selectJobs.size(); i++) {
                        convertJob(selectJobs.get(i).toString());
                    }
                }
            } catch (SQLException e) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: selectJobs.");
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ex) {
                    }
                }
            }
            String jobID = "GO";
            while (jobID != null && !"".equals(jobID)) {
                jobID = JOptionPane.showInputDialog(jbGetJob, "Please enter the job \nindex of the job you want.", "enter Job Index", JOptionPane.QUESTION_MESSAGE);
                if (jobID != null && !"".equals(jobID)) {
                    convertJob(jobID);
                }
            }
            dti.saveAndUnlock();
            Global.p3eVersion = ReleaseVersionVars.getCurrentRelease();
        }

        public void convertJob(String jobID) {
            String jobFileName = padOut(jobID, 8, "0") + ".PRJ";
            Job_Record_Data jrd = new Job_Record_Data(jobFileName, this);
            if (loadHeader(jrd, jobID)) {
                loadComponents(jrd, jobID);
                loadBids(jrd, jobID);
                jrd.save_Job_Record_File();
                System.out.println("Job updated from database, JobID: " + jobID);
            } else {
                System.out.println("Job Header not found, JobID: " + jobID);
            }
        }

        public boolean loadHeader(Job_Record_Data jrd, String jobID) {
            System.out.println("Start loadHeader");
            boolean retval = false;
            String query = "SELECT * FROM RFQ WHERE ID = ?";
            String query2 = "SELECT Delivery, Required_delivery_Date, Unit_Of_Measure, Winning_Quote_1, GP1, GP2, GP3, GP4, GP5, GP6, InternalSpecialNotes, Salesforce_Status FROM RFQ WHERE ID = " + jobID;
            PreparedStatement stmt = null;
            try {
                stmt = Database_Connector.getConnection().prepareStatement(query);
                stmt.setString(1, jobID);
                ResultSet result = stmt.executeQuery();
                if (result != null && result.next()) {
                    String jobNumber = padOut(jobID, 8, "0");
                    int ver = result.getInt("ID_Version");
                    if (ver > 0) {
                        jobNumber += " - " + ver;
                    }
                    jrd.job_Record.setValue("PRJREF", jobNumber.substring(1));
                    jrd.job_Record.setValue("PRJDESC", getStringFrom(result, "Description"));
                    jrd.job_Record.setValue("METRIC", new Byte("2"));
                    jrd.job_Record.setValue("RFQCURNCY", "Australian Dollars");
                    jrd.job_Record.setValue("CURSYMBOL", "$");
                    jrd.job_Record.setValue("QUANT1", result.getInt("Qty1") + "");
                    jrd.job_Record.setValue("QUANT2", result.getInt("Qty2") + "");
                    jrd.job_Record.setValue("QUANT3", result.getInt("Qty3") + "");
                    jrd.job_Record.setValue("QUANT4", result.getInt("Qty4") + "");
                    jrd.job_Record.setValue("QUANT5", result.getInt("Qty5") + "");
                    jrd.job_Record.setValue("QUANT6", result.getInt("Qty6") + "");
                    Object clientID = result.getObject("Client_ID");
                    if (clientID != null) {
                        ArrayList custRec = (ArrayList) clientsTable.get(clientID);
                        if (custRec != null) {
                            jrd.job_Record.setValue("JOBDEPT", custRec.get(2));
                        }
                    }
                    Object campID = result.getObject("Campaign_ID");
                    if (campID != null) {
                        jrd.job_Record.setValue("JOBCAT", campaigns.get(campID));
                    }
                    Object ownerID = result.getObject("Account_Manager");
                    if (ownerID != null) {
                        ArrayList userRec = (ArrayList) usersTable.get(ownerID);
                        if (userRec != null) {
                            jrd.job_Record.setValue("CREATOR", userRec.get(5));
                        }
                    }
                    jrd.job_Record.setValue("SENTVEN", new Byte("1"));
                    jrd.job_Record.setValue("XNEEDQDATE", new Byte("1"));
                    jrd.job_Record.setValue("XTOPRNDATE", new Byte("1"));
                    jrd.job_Record.setValue("XPROOFDATE", new Byte("1"));
                    jrd.job_Record.setValue("XDUEDATE", new Byte("1"));
                    jrd.job_Record.setValue("NEEDQDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Date_Quote_Required")));
                    jrd.job_Record.setValue("TOPRNDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Artwork_Available")));
                    jrd.job_Record.setValue("PROOFDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Planned_Proof_OK")));
                    jrd.job_Record.setValue("DUEDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Date_Required")));
                    jrd.job_Record.setValue("RTOPRNDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Artwork_Received")));
                    jrd.job_Record.setValue("RDUEDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Date_In")));
                    // Insert remaining data into a Job Note
                    String jobNote = "";
                    Object contact = result.getObject("Contact");
                    if (contact != null) {
                        ArrayList rec = (ArrayList) clientConsTable.get(contact);
                        if (rec != null) {
                            jobNote += "Customer Contact: " + rec.get(2) + " (" + rec.get(7) + ")\n";
                        }
                    }
                    String holder = getStringFrom(result, "Customer_Order_No");
                    if (!holder.equals("")) {
                        jobNote += "Customer Order No: " + holder + "\n";
                    }
                    holder = getStringFrom(result, "Customer_Code");
                    if (!holder.equals("")) {
                        jobNote += "Customer Code: " + holder + "\n";
                    }
                    holder = getStringFrom(result, "Cost_Centre");
                    if (!holder.equals("")) {
                        jobNote += "Cost Centre: " + holder + "\n";
                    }
                    holder = getStringFrom(result, "Previous_CE_Quote_No");
                    if (!holder.equals("")) {
                        jobNote += "Old CE Quote No: " + holder + "\n";
                    }
                    holder = getStringFrom(result, "StorePlates_Months");
                    if (!holder.equals("")) {
                        jobNote += "Store Plates: " + holder + " months\n";
                    }
                    if (result.getBoolean("Customer_Owned")) {
                        jobNote += "Customer Owned: Y\n";
                    }
                    if (result.getBoolean("CEA_Owned")) {
                        jobNote += "CEA Owned: Y\n";
                    }
                    if (result.getBoolean("Print_And_Deliver")) {
                        jobNote += "Print and Deliver: Y\n";
                    }
                    if (result.getBoolean("New_Job")) {
                        jobNote += "New Job: Y\n";
                    }
                    if (result.getBoolean("Repeat_Job")) {
                        jobNote += "Repeat Job: Y\n";
                    }
                    if (result.getBoolean("Changes")) {
                        jobNote += "Changes: Y\n";
                    }
                    if (result.getBoolean("Use_Template")) {
                        jobNote += "Use Template: Y\n";
                    }
                    Object js = result.getObject("Job_Style");
                    if (js != null) {
                        jobNote += "Job Style: " + list.get(js) + "\n";
                    }
                    Object jt = result.getObject("Job_Type");
                    if (jt != null) {
                        jobNote += "Job Type: " + list.get(jt) + "\n";
                    }
                    // Set the Job Open JOBACT and Status JOBSTATUS values based on Job_Status
                    int jobStatus = result.getInt("Job_Status");
                    String act = "0";
                    String stat = "0";
                    if (jobStatus == 0) {
                        act = "0";
                        stat = "0";
                    } else if (jobStatus == 50) {
                        act = "0";
                        stat = "0";
                    } else if (jobStatus == 51) {
                        act = "0";
                        stat = "7";
                    } else if (jobStatus == 52) {
                        act = "0";
                        stat = "3";
                    } else if (jobStatus == 53) {
                        act = "0";
                        stat = "3";
                    } else if (jobStatus == 54) {
                        act = "0";
                        stat = "3";
                    } else if (jobStatus == 55) {
                        act = "0";
                        stat = "3";
                    } else if (jobStatus == 56) {
                        act = "0";
                        stat = "6";
                    } else if (jobStatus == 414) {
                        act = "0";
                        stat = "4";
                    } else if (jobStatus == 415) {
                        act = "0";
                        stat = "4";
                    } else if (jobStatus == 416) {
                        act = "0";
                        stat = "3";
                    } else if (jobStatus == 420) {
                        act = "0";
                        stat = "3";
                    } else if (jobStatus == 424) {
                        act = "0";
                        stat = "3";
                    }
                    jrd.job_Record.setValue("JOBACT", new Byte(act));
                    jrd.job_Record.setValue("JOBSTATUS", new Byte(stat));
                    
                    if (jobStatus != 0) {
                        jobNote += "CE Job Status: " + list.get(jobStatus) + "\n";
                    }
                    jrd.job_Record.setValue("JOBNOTE", getStringFrom(result, "Special_Instructions"));
                    jrd.job_Record.setValue("BINDNOTE", getStringFrom(result, "Final_Finishing"));
                    jrd.job_Record.setValue("DIGMEDIA", getStringFrom(result, "Artwork"));
                    String shipNote = getStringFrom(result, "Packing");
                    String ordQty = getStringFrom(result, "Quantity_Ordered");
                    jrd.job_Record.setValue("ORDQUANT", ordQty);
                    winQuantityIndex = 0;
                    if (!ordQty.equals("")) {
                        for (int i = 1; i < 7; i++) {
                            if (jrd.job_Record.getStringValue("QUANT" + i).equals(ordQty)) {
                                winQuantityIndex = i;
                            }
                        }
                    }
                    jrd.job_Record.setValue("ORDNUM", getStringFrom(result, "CEA_PNK_No"));
                    String ceacode = getStringFrom(result, "CE_Product_Code");
                    if (!ceacode.equals("")) {
                        Data_Row_Item item = dti.getItemRecord(ceacode);
                        if (item != null) {
                            jrd.job_Record.setValue("ITEMDATA", item.getValue(0));
                        } else {
                            item = dti.createNewRecord("");
                            item.setValue(2, "Y");
                            item.setValue(7, ceacode);
                            jrd.job_Record.setValue("ITEMDATA", item);
                        }
                    }
                    // Part 2 of the JOB record
                    stmt = Database_Connector.getConnection().prepareStatement(query);
                    stmt.setString(1, jobID);
                    result = stmt.executeQuery();
                    if (result != null && result.next()) {
                        jrd.job_Record.setValue("RDUEDATE",
                                Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Required_delivery_Date")));
                        wq1 = getStringFrom(result, "Winning_Quote_1");
                        String dtxt = getStringFrom(result, "Delivery");
                        if (dtxt != null) {
                            shipNote += dtxt + "\n";
                        }
                        String uom = getStringFrom(result, "Unit_Of_Measure");
                        if (uom != null) {
                            jobNote += "Unit of Measure: " + uom + "\n";
                        }
                        String isn = getStringFrom(result, "InternalSpecialNotes");
                        if (isn != null) {
                            jobNote += isn + "\n";
                        }
                        Object sfs = result.getObject("Salesforce_Status");
                        if (sfs != null) {
                            jobNote += "Salesforce Status: " + list.get(sfs) + "\n";
                        }
                        if (winQuantityIndex != 0) {
                            winMargin = result.getDouble("GP" + winQuantityIndex);
                        }
                        jrd.job_Record.setValue("SHIPNOTE", shipNote);
                        jrd.job_Record.setValue("MYNOTE", jobNote);
                        retval = true;
                    }
                }
            } catch (SQLException e) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: job header.");
            } finally {
                // Release the resources
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return retval;
        }

        public String getStringFrom(ResultSet rs, String tag) {
            String retval = "";
            try {
                retval = rs.getString(tag);
            } catch (SQLException ex) {
            }
            if (retval == null) {
                retval = "";
            }
            return retval;
        }
    }
}
