/*
 * Builds a modal debug and testing dialog whose tab pane holds a set of inner tool panels, which
 * work on shared program state: job, project, customer and item tables, the shared folder, server
 * request records and the external accounting link. Which tabs appear depends on the accounting
 * integration flag, the commonly flag and whether the shared user settings mark a P3 user; the
 * comm request and job fixer tabs are always built. The inner panels reach outer fields directly:
 * they share the user settings object, and the email panel writes its status messages into the
 * comm panel after a successful send. Building the miscellaneous panel locks the job number data,
 * so both close paths release that lock before disposing the dialog. Long imports run on a
 * separate thread started from the job fixer panel, while most other actions run directly in their
 * event handlers.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultCaret;

// Debug and testing dialog.
/*
 * Test dialog. The nested panels here handle downloading a file from the shared folder,
 * generating test vendors and customers through the accounting link, and miscellaneous
 * job-number, command and lock utilities.
 */
@SuppressWarnings("serial")
public class GeneralTest_Dialog extends JDialog {
    /**
     * Close button in the top right corner; its handler does the same unlock, hide and dispose as
     * the window close box.
     */
    JButton jButton_Cancel = new JButton("Close");
    /**
     * Shared user settings object used by the inner panels: it answers the P3 user check, supplies
     * the projects directory, comm URL and lock name, and owns the job number lock taken by the
     * miscellaneous panel.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    JTabbedPane jTabbedPane_main = new JTabbedPane();
    JacksTestPanel jackspanel;
    /**
     * Built only when accounting integration is on and showcommonly is false; otherwise it stays
     * null.
     */
    QBPanel qbPanel;
    /**
     * Built only for P3 users, like the API, email and miscellaneous panels.
     */
    FileListPanel fileListManager;
    /**
     * Always built; EmailTestPanel2 calls into it after each successful send, so it must exist
     * before any email is sent.
     */
    CommTestPanel commTestPanel;
    FixJobItemsPanel fixJobItemsPanel;
    APICallTestPanel aPICallTestPanel;
    EmailTestPanel2 emailTestPanel2;
    /**
     * Non-null only after MiscPanel's constructor has run, which locked the job number data; both
     * close paths test it to decide whether to unlock.
     */
    MiscPanel miscPanel;
    Virtualfile vfl = null;
    /**
     * Set only by the two-argument constructor before initComponents runs; true keeps the
     * accounting tab out even when integration is enabled.
     */
    boolean showcommonly = false;

    /**
     * Creates the modal dialog without showing it; when commonly is true the QuickBooks tab is left out.
     */
    public GeneralTest_Dialog(Frame parent, boolean commonly) {
        // Modal from the start but not shown: the caller must call setVisible, which then blocks
        // until the dialog closes.
        super(parent, true);
        // Stored before initComponents because the accounting tab check reads it.
        showcommonly = commonly;
        initComponents();
        // Every child is placed at fixed coordinates on a null layout, so resizing would only
        // expose empty space or clip the tabs.
        super.setResizable(false);
        super.setLocationRelativeTo(parent);
    }

    /**
     * Creates the dialog and shows it modally.
     */
    public GeneralTest_Dialog(java.awt.Frame parent) {
        // Created non-modal here and switched to modal just before showing, so this constructor
        // does not return until the dialog is closed.
        super(parent, false);
        initComponents();
        super.setResizable(false);
        super.setLocationRelativeTo(parent);
        super.setModal(true);
        // Blocks the calling thread because the dialog is modal by now; code after the constructor
        // call runs only once the dialog has closed.
        super.setVisible(true);
    }

    private void initComponents() {
        // Null layout: the close button and the tab pane are placed by explicit location and size,
        // and the 750 by 600 window fits both, with the tabs starting below the 25-pixel button
        // row.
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
        // The accounting tab needs the external link enabled and the commonly flag off; if either
        // condition fails, qbPanel stays null.
        if (Accounting_Integration.isExtAcctEnabled() && !showcommonly) {
            this.qbPanel = new QBPanel();
            jTabbedPane_main.add(qbPanel);
            // Tabs are appended, so getTabCount() minus one is the index of the tab just added;
            // the same pattern titles each later tab.
            jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "QuickBooks");
        }
        if (user.isP3User()) {
            this.fileListManager = new FileListPanel();
            jTabbedPane_main.add(fileListManager);
            jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "File List");
        }
        // The comm request and job fixer tabs are created for every user; the email panel depends
        // on commTestPanel being non-null.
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
            // MiscPanel's constructor locks the job number data, which ties this panel's existence
            // to the unlock on close.
            miscPanel = new MiscPanel();
            jTabbedPane_main.add(miscPanel);
            jTabbedPane_main.setTitleAt(jTabbedPane_main.getTabCount() - 1, "Miscellaneous");
        }
        // Run after all tabs are added so that every tab component receives the border, whichever
        // subset was built.
        P3Util.setTabbedPaneComponentBorders(jTabbedPane_main, Global.BORDERS);
        // ADD LISTENERS
        jButton_Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton_CancelMouseClicked();
            }
        });
        // Routes the window close box through the same cleanup as the Close button, so that exit
        // also releases the job number lock.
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
        // A non-null miscPanel means its constructor took the job number lock; without this unlock
        // the lock would stay held after the dialog is gone.
        if (miscPanel != null) user.unlockJobNumberFile();
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Close button handler; repeats the window closing steps so both exits leave the job number
     * data unlocked.
     */
    public void jButton_CancelMouseClicked() {
        if (miscPanel != null) user.unlockJobNumberFile();  // the Miscellaneous tab holds the job number data lock
        this.setVisible(false);
        this.dispose();
    }

  /**
   * DBTest Dialog Area
   * A series of functions to explore getting data from the P3DataExpeditor
   * database, etc
   */
    public class DBTestPanel extends JPanel {

        JLabel jlTitle = new JLabel("Database Test", SwingConstants.LEFT);
        JButton jbTest = new JButton("Load Table");
        JButton jbGetJob = new JButton("Import Job");
        /**
         * Table names offered in the combo box; the chosen one is pasted straight into the SQL
         * built by jbTestMouseClicked, so each must be a real table with an ID column.
         */
        String[] tables = {"RFQ", "RFQ_Components", "RFQ_SupplierQuote", "Client", "Client_Contact", "Supplier", "Supplier_Contact", "List", "User"};
        JComboBox jcbTableSelector = new JComboBox(tables);
        JTable jtDataTable = new JTable();
        JScrollPane jspDataTable = new JScrollPane();
        /**
         * Campaign ID to campaign name, filled by loadCampaigns and read by loadHeader for the
         * JOBCAT value.
         */
        TreeMap campaigns = new TreeMap();
        /**
         * List table ID to its Data text; loadHeader uses it to turn style, type and status IDs
         * into readable note lines.
         */
        TreeMap list = new TreeMap();
        /**
         * Supplier rows keyed by their first column, filled by loadTable and read by loadBids for
         * the bidder name and address.
         */
        TreeMap suppliersTable = new TreeMap();
        ArrayList suppliersColNames = new ArrayList();
        /**
         * Supplier contact rows keyed by their second column, which loadBids looks up by supplier
         * ID; a later row with the same key replaces an earlier one, so one contact per key
         * remains.
         */
        TreeMap supplierConsTable = new TreeMap();
        ArrayList supplierConsColNames = new ArrayList();
        /**
         * Client rows keyed by their first column; loadHeader reads the department from them.
         */
        TreeMap clientsTable = new TreeMap();
        ArrayList clientsColNames = new ArrayList();
        /**
         * Client contact rows keyed by their first column; loadHeader builds the customer contact
         * note line from them.
         */
        TreeMap clientConsTable = new TreeMap();
        ArrayList clientConsColNames = new ArrayList();
        /**
         * User rows keyed by their first column; loadHeader takes the creator name from them
         * through the Account_Manager value.
         */
        TreeMap usersTable = new TreeMap();
        ArrayList usersColNames = new ArrayList();
        /**
         * Winning quote ID of the job being converted; loadHeader sets it and loadBids compares it
         * with each bid ID, so loadHeader must run first for each job.
         */
        String wq1 = "";
        /**
         * Position 1 to 6 of the quantity equal to the ordered quantity, or 0 when none matches;
         * it picks both the GP column and the bid total that becomes the order price.
         */
        int winQuantityIndex = 0;
        /**
         * Gross profit percentage read from the GP column chosen by winQuantityIndex, used by
         * loadBids to work out the sell price.
         */
        double winMargin = 0D;
        /**
         * Item table shared with the rest of the program; jbGetJobMouseClicked holds its lock
         * while jobs are converted, so new item records can be added and then saved.
         */
        Data_TableItems dti = Data_TableItems.get_Pointer();

        /**
         * Places the title, table selector, the two buttons and the result table on a null layout.
         */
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
                    // Loads the table whose name is currently shown in the combo box.
                    jbTestMouseClicked(jcbTableSelector.getSelectedItem().toString());
                }
            });
            jbGetJob.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jbGetJobMouseClicked();
                }
            });
        }

        /**
         * Converts database RFQ rows into job files. It first locks the item table and loads every
         * lookup map, because loadHeader and loadBids read them for each job. It then converts a
         * fixed range of IDs, and finally any IDs the user types in.
         */
        public void jbGetJobMouseClicked() {
            dti.lockAndLoad();
            loadCampaigns();
            loadList();
            loadTable("User", usersColNames, usersTable, 0);
            loadTable("Client", clientsColNames, clientsTable, 0);
            loadTable("Supplier", suppliersColNames, suppliersTable, 0);
            loadTable("Client_Contact", clientConsColNames, clientConsTable, 0);
            loadTable("Supplier_Contact", supplierConsColNames, supplierConsTable, 1);
            // The release string is replaced while the conversion runs and restored from
            // ReleaseVersionVars once everything is saved.
            Global.p3eVersion = "4.0J0805-21 Alpha";
            // Selects every RFQ whose ID is above the fixed threshold; each one found is converted
            // in turn.
            String query = "SELECT ID FROM RFQ WHERE ID > 7749 ";
            Statement stmt = null;
            try {
                stmt = Database_Connector.getConnection().createStatement();
                ResultSet result = stmt.executeQuery(query);
                if (result != null) {
                    // All IDs are read into a list before any conversion starts, so the result set
                    // is finished before convertJob issues its own queries.
                    ArrayList selectJobs = new ArrayList();
                    while (result.next()) {
                        String jid = result.getString("ID");
                        // Null IDs are dropped, so convertJob never receives a null job ID.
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
            // Seeded with a non-empty value so the prompt loop runs at least once; it ends when
            // the user cancels (null) or submits an empty entry.
            String jobID = "GO";
            while (jobID != null && !"".equals(jobID)) {
                jobID = JOptionPane.showInputDialog(jbGetJob, "Please enter the job \nindex of the job you want.", "enter Job Index", JOptionPane.QUESTION_MESSAGE);
                if (jobID != null && !"".equals(jobID)) {
                    convertJob(jobID);
                }
            }
            // Saving the item table here writes any item records that loadHeader created for
            // product codes not yet in the table.
            dti.saveAndUnlock();
            Global.p3eVersion = ReleaseVersionVars.getCurrentRelease();
        }

        /**
         * Builds the job file name from the ID, so ID 7750 becomes 00007750.PRJ. Components and
         * bids are loaded, and the file saved, only when the header row was found.
         */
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

        /**
         * Fills the job header from the RFQ row. Returns true only when both header reads find a
         * row, and leaves wq1, winQuantityIndex and winMargin set for the loadBids call that
         * follows.
         */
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
                    // The reference is padded to eight digits, gets the version appended when it
                    // is above zero, and loses its first character when stored: for ID 7750 at
                    // version 2, the text 00007750 - 2 is stored as 0007750 - 2.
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
                    // getInt returns 0 for a NULL column, so missing quantities are stored as the
                    // text 0 rather than left empty.
                    jrd.job_Record.setValue("QUANT1", result.getInt("Qty1") + "");
                    jrd.job_Record.setValue("QUANT2", result.getInt("Qty2") + "");
                    jrd.job_Record.setValue("QUANT3", result.getInt("Qty3") + "");
                    jrd.job_Record.setValue("QUANT4", result.getInt("Qty4") + "");
                    jrd.job_Record.setValue("QUANT5", result.getInt("Qty5") + "");
                    jrd.job_Record.setValue("QUANT6", result.getInt("Qty6") + "");
                    // Keys come from getObject, just as loadTable keys its maps, so the lookup
                    // works only when both give the same Java type for the ID.
                    Object clientID = result.getObject("Client_ID");
                    if (clientID != null) {
                        ArrayList custRec = (ArrayList) clientsTable.get(clientID);
                        if (custRec != null) {
                            // The department is the third column of the client row.
                            jrd.job_Record.setValue("JOBDEPT", custRec.get(2));
                        }
                    }
                    Object campID = result.getObject("Campaign_ID");
                    if (campID != null) {
                        // An ID not present in campaigns stores null here.
                        jrd.job_Record.setValue("JOBCAT", campaigns.get(campID));
                    }
                    Object ownerID = result.getObject("Account_Manager");
                    if (ownerID != null) {
                        ArrayList userRec = (ArrayList) usersTable.get(ownerID);
                        if (userRec != null) {
                            // The creator is the sixth column of the matching user row.
                            jrd.job_Record.setValue("CREATOR", userRec.get(5));
                        }
                    }
                    jrd.job_Record.setValue("SENTVEN", new Byte("1"));
                    jrd.job_Record.setValue("XNEEDQDATE", new Byte("1"));
                    jrd.job_Record.setValue("XTOPRNDATE", new Byte("1"));
                    jrd.job_Record.setValue("XPROOFDATE", new Byte("1"));
                    jrd.job_Record.setValue("XDUEDATE", new Byte("1"));
                    // Each date column is converted from an SQL timestamp to the program's short
                    // date form; the X flags set above are all 1.
                    jrd.job_Record.setValue("NEEDQDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Date_Quote_Required")));
                    jrd.job_Record.setValue("TOPRNDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Artwork_Available")));
                    jrd.job_Record.setValue("PROOFDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Planned_Proof_OK")));
                    jrd.job_Record.setValue("DUEDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Date_Required")));
                    jrd.job_Record.setValue("RTOPRNDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Artwork_Received")));
                    jrd.job_Record.setValue("RDUEDATE", Util_P3Dates.convert_SQLTIMESTAMP_To_Short(result.getTimestamp("Date_In")));
                    // Insert remaining data into a Job Note
                    String jobNote = "";
                    // The contact line uses the third column of the client contact row followed by
                    // its eighth column in brackets.
                    Object contact = result.getObject("Contact");
                    if (contact != null) {
                        ArrayList rec = (ArrayList) clientConsTable.get(contact);
                        if (rec != null) {
                            jobNote += "Customer Contact: " + rec.get(2) + " (" + rec.get(7) + ")\n";
                        }
                    }
                    String holder = getStringFrom(result, "Customer_Order_No");
                    // getStringFrom turns NULL into an empty string, so each of these text fields
                    // adds a note line only when it has content.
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
                    // getBoolean returns false for NULL, so only flags that are set produce a note
                    // line.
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
                        // Style and type IDs are looked up in the List map; an ID missing from it
                        // prints the word null in the note.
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
                    
                    // Status 0 is left out of the note; any other code is shown through the List
                    // map lookup.
                    if (jobStatus != 0) {
                        jobNote += "CE Job Status: " + list.get(jobStatus) + "\n";
                    }
                    // JOBNOTE receives only the special instructions; the note text collected
                    // above goes to MYNOTE at the end.
                    jrd.job_Record.setValue("JOBNOTE", getStringFrom(result, "Special_Instructions"));
                    jrd.job_Record.setValue("BINDNOTE", getStringFrom(result, "Final_Finishing"));
                    jrd.job_Record.setValue("DIGMEDIA", getStringFrom(result, "Artwork"));
                    // The ship note starts with the packing text; the delivery text is added after
                    // the second read.
                    String shipNote = getStringFrom(result, "Packing");
                    String ordQty = getStringFrom(result, "Quantity_Ordered");
                    jrd.job_Record.setValue("ORDQUANT", ordQty);
                    // Reset for every job so an earlier job's value is not reused. The ordered
                    // quantity must match the stored quantity text exactly, and when several match
                    // the last one wins: with QUANT1 500, QUANT2 1000 and an ordered quantity of
                    // 1000, the index becomes 2.
                    winQuantityIndex = 0;
                    if (!ordQty.equals("")) {
                        for (int i = 1; i < 7; i++) {
                            if (jrd.job_Record.getStringValue("QUANT" + i).equals(ordQty)) {
                                winQuantityIndex = i;
                            }
                        }
                    }
                    jrd.job_Record.setValue("ORDNUM", getStringFrom(result, "CEA_PNK_No"));
                    // A known product code stores the item's first field. An unknown code creates
                    // a new item record, sets its third field to Y and its eighth field to the
                    // code, and stores the record object itself.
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
                        // The GP column is chosen by the quantity position, so index 2 reads GP2;
                        // with no matching quantity, winMargin is not read here.
                        if (winQuantityIndex != 0) {
                            winMargin = result.getDouble("GP" + winQuantityIndex);
                        }
                        // The notes are stored, and true returned, only once both reads have
                        // succeeded.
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

        /**
         * Never returns null: a NULL column, or an SQLException such as a column name missing from
         * the result, yields an empty string, so callers can call equals directly.
         */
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
    /**
     * Adds one component subrecord per RFQ_Components row of the job, in the order the rows
     * arrive, mapping the varnish, coating, stock, foil and emboss columns to component fields.
     */
    public void loadComponents(Job_Record_Data jrd, String jobID) {
      System.out.println("Start loadComponents");
      String query = "SELECT * FROM RFQ_Components WHERE RFQ_ID = ?";
      Connection con;
      PreparedStatement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.prepareStatement(query);
        st.setString(1, jobID);
        ResultSet rs = st.executeQuery();
        Job_Record_Data.Component_Subrecord csr = null;
        while (rs.next()) {
          csr = jrd.new Component_Subrecord();
          // The row ID is left-padded with zeros to eight characters, so 37 becomes 00000037.
          csr.setValue("SEQNUM", padOut(getStringFrom(rs, "ID"), 8, "0"));
          csr.setValue("CMPDESC", getStringFrom(rs, "Component"));
          // A sides count of 1 sets the fields ending in 1 and a count of 2 those ending in 2; any
          // other count sets none, and gloss and satin may both be set.
          int sidesOv = rs.getInt("E_MachineVarnish_Sides");
          if (sidesOv == 1) {
            if (rs.getBoolean("E_MachineVarnish_Gloss")) csr.setValue("OVRGLS1", new Byte("1"));
            if (rs.getBoolean("E_MachineVarnish_Satin")) csr.setValue("OVRDUL1", new Byte("1"));
          }
          if (sidesOv == 2) {
            if (rs.getBoolean("E_MachineVarnish_Gloss")) csr.setValue("OVRGLS2", new Byte("1"));
            if (rs.getBoolean("E_MachineVarnish_Satin")) csr.setValue("OVRDUL2", new Byte("1"));
          }
          int sidesSp = rs.getInt("E_SpotMachineVarnish_Sides");
          if (sidesSp == 1) {
            if (rs.getBoolean("E_SpotMachineVarnish_Gloss")) csr.setValue("SPOTGLS1", new Byte("1"));
            if (rs.getBoolean("E_SpotMachineVarnish_Satin")) csr.setValue("SPOTDUL1", new Byte("1"));
          }
          if (sidesSp == 2) {
            if (rs.getBoolean("E_SpotMachineVarnish_Gloss")) csr.setValue("SPOTGLS2", new Byte("1"));
            if (rs.getBoolean("E_SpotMachineVarnish_Satin")) csr.setValue("SPOTDUL2", new Byte("1"));
          }

          // Each extra line is put in front, so the note reads Number of Leaves, then Printing,
          // then the special instructions.
          String inkpnote = getStringFrom(rs, "SpecialInstructions");
          String printing = getStringFrom(rs, "Printing");
          if (!printing.equals("")) inkpnote = "Printing: " + printing + "\n" + inkpnote;
          int nl = rs.getInt("NumberOfLeaves");
          if (nl > 0) inkpnote = "Number of Leaves: " + nl + "\n" + inkpnote;
          csr.setValue("INKPNOTE", inkpnote);

          // The three coating groups are checked in turn, and each one with sides overwrites
          // process, so when more than one is present the Spot UV text wins; hasCoat records that
          // any was present.
          boolean hasCoat = false;
          String process = "";

          int sidesCG = rs.getInt("E_Celloglazed_Sides");
          boolean glossCG = rs.getBoolean("E_Celloglazed_Gloss");
          boolean mattCG = rs.getBoolean("E_Celloglazed_Matt");
          if (sidesCG > 0) {
            hasCoat = true;
            // Gloss and matt are appended independently, so both set on two sides gives Cello
            // Glazed 2-Sides Gloss Matt.
            if (sidesCG == 1) {process = "Cello Glazed 1-Side";} else {process = "Cello Glazed 2-Sides";}
            if (glossCG) process += " Gloss";
            if (mattCG) process += " Matt";
          }

          int sidesUV = rs.getInt("E_UVVarnish_Sides");
          boolean glossUV = rs.getBoolean("E_UVVarnish_Gloss");
          boolean mattUV = rs.getBoolean("E_UVVarnish_Satin");
          if (sidesUV > 0) {
            hasCoat = true;
            if (sidesUV == 1) {process = "UV Varnish 1-Side";} else {process = "UV Varnish 2-Sides";}
            if (glossUV) process += " Gloss";
            if (mattUV) process += " Satin";
          }

          int sidesSUV = rs.getInt("E_SpotUVVarnish_Sides");
          boolean glossSUV = rs.getBoolean("E_SpotUVVarnish_Gloss");
          boolean mattSUV = rs.getBoolean("E_SpotUVVarnish_Satin");
          if (sidesSUV > 0) {
            hasCoat = true;
            if (sidesSUV == 1) {process = "Spot UV Varnish 1-Side";} else {process = "Spot UV Varnish 2-Sides";}
            if (glossSUV) process += " Gloss";
            if (mattSUV) process += " Satin";
          }
          if (hasCoat) {
            csr.setValue("COATLAM", new Byte("1"));
            csr.setValue("PROCESS", process);
          }

          csr.setValue("STNUMPGS", getStringFrom(rs, "NumberOfPages"));
          csr.setValue("STKFLTSIZE", getStringFrom(rs, "SizeFlat_Height"));
          csr.setValue("STKFLTSIZE2", getStringFrom(rs, "SizeFlat_Width"));
          csr.setValue("STKFINSIZE", getStringFrom(rs, "FinishedSize_Height"));
          csr.setValue("STKFINSIZE2", getStringFrom(rs, "FinishedSize_Width"));
          csr.setValue("PAPERNAME", getStringFrom(rs, "StockName"));
          // Weight type 1 appends gsm and type 2 appends um; other values leave PAPERWEIGHT unset.
          int wtype = rs.getInt("GSM_UM_INCH");
          if (wtype == 1) csr.setValue("PAPERWEIGHT", getStringFrom(rs, "StockGSM") + " gsm");
          if (wtype == 2) csr.setValue("PAPERWEIGHT", getStringFrom(rs, "StockGSM") + " um");
          csr.setValue("PAPERTXTCOV", new Byte("2"));

          // Only exactly one foiled side sets the foil flag, with a fixed colour; the emboss flag
          // follows the same one-side rule.
          if (rs.getInt("E_Foiled_Sides") == 1) {
            csr.setValue("FOILSTMP", new Byte("1"));
            csr.setValue("FOILCOLOR", "Gold - Gloss");
          }
          if (rs.getInt("E_Embossed_Sides") == 1) {
            csr.setValue("EMBDEB", new Byte("1"));
          }

          csr.setValue("FINNOTE", getStringFrom(rs, "FinishingComments"));

          // The subrecord is added only after all its fields are set; an SQLException stops the
          // loop and keeps the components added so far.
          jrd.component_List.add(csr);
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }

    }

    /**
     * Adds one bid per RFQ_SupplierQuote row of the job, using the wq1, winQuantityIndex and
     * winMargin values left by loadHeader for the award flag and the winning price.
     */
    public void loadBids(Job_Record_Data jrd, String jobID) {
      System.out.println("Start loadBids");
      String query = "SELECT * FROM RFQ_SupplierQuote WHERE RFQ_ID = ?";
      Connection con;
      PreparedStatement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.prepareStatement(query);
        st.setString(1, jobID);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
          Data_RFQ_Bid bsr = new Data_RFQ_Bid(null, jrd);
          // A failure to attach the job's matrix is ignored, and the bid is still filled.
          try {bsr.setMatrix(jrd.dataRFQMatrix);} catch (Exception ignored) {}
          String bid = getStringFrom(rs, "ID");
          bsr.setValue("BDINX", padOut(bid, 8, "0"));
          boolean isWinner = false;
          // Award flag: 0 when the job has no winning quote, 1 for the bid whose ID equals it, 2
          // for every other bid.
          if (wq1.equals("")) {
            bsr.setValue("BDAWARD", new Byte("0"));
          } else if (wq1.equals(bid)) {
            bsr.setValue("BDAWARD", new Byte("1"));
            isWinner = true;
          } else {
            bsr.setValue("BDAWARD", new Byte("2"));
          }
          Object supID = rs.getObject("Supplier_ID");
          // Supplier fields come from the supplier row keyed by this ID: positions 2 to 7 give the
          // name and address and position 1 the supplier number. The contact fields come from the
          // contact map, looked up by the same ID.
          if (supID != null) {
            ArrayList supRec = (ArrayList) suppliersTable.get(supID);
            if (supRec != null) {
              bsr.setValue("BDNAME", supRec.get(2));
              bsr.setValue("BDADDR1", supRec.get(3));
              bsr.setValue("BDADDR2", supRec.get(4));
              bsr.setValue("BDCITY", supRec.get(5));
              bsr.setValue("BDSTATE", supRec.get(6));
              bsr.setValue("BDZIP", supRec.get(7));
              bsr.setValue("BDCOUNTRY", "Australia");
              bsr.setValue("BDSUPNUM", supRec.get(1));
            }
            ArrayList supConRec = (ArrayList) supplierConsTable.get(supID);
            if (supConRec != null) {
              bsr.setValue("BDCONTACT", supConRec.get(2));
              bsr.setValue("BDPHONE", supConRec.get(4));
              bsr.setValue("BDFAX", supConRec.get(5));
              bsr.setValue("BDEMAIL", supConRec.get(7));
            }
          }

          // For each quantity position 1 to 6, the four cost columns are summed and stored in
          // BDBID0 to BDBID5; a total of zero leaves that bid field unset.
          for (int j = 1; j < 7; j++) {
            double d = rs.getDouble("Print_Finishing_Qty" + j);
            d += rs.getDouble("Pre_Press_Qty" + j);
            d += rs.getDouble("Knife_Dies_Qty" + j);
            d += rs.getDouble("Special_Qty" + j);
            if (d > 0) {
              bsr.setValue("BDBID" + (j - 1), Global.moneyFormat.format(d));
              // Only the winning bid at the ordered quantity position sets the order price and the
              // sell price note.
              if (j == winQuantityIndex && isWinner) {
                jrd.job_Record.setValue("ORDPRICE", Global.moneyFormat.format(d));
                // The sell price carries the margin on the sell side: a cost of 800 at 20 percent
                // gives 800 times 100 divided by 80, which is 1000.
                double winPrice = d * (100.0 / (100.0 - winMargin));
                String jobNote = jrd.job_Record.getStringValue("MYNOTE");
                // The price and margin lines go in front of the MYNOTE text written by loadHeader.
                jrd.job_Record.setValue("MYNOTE", "Sell Price: " + Global.moneyFormat.format(winPrice) + "\n" + "Gross Profit: " + Global.moneyFormat.format(winMargin) + "% \n" + jobNote);
              }
            }
          }
          String cmt = getStringFrom(rs, "Comments");
          String sq = getStringFrom(rs, "Supplier_QuoteNo");
          String wd = getStringFrom(rs, "WorkingDays");
          // Lines are put in front, so the comment reads Working Days, then the supplier quote
          // number, then the supplier's comments.
          if (!sq.equals("")) cmt = "Supplier Quote #: " + sq + "\n" + cmt;
          if (!wd.equals("")) cmt = "Working Days: " + wd + "\n" + cmt;
          bsr.setValue("SUPCMNT", cmt);
          jrd.bidder_List.add(bsr);
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }
    }

    /**
     * Maps each campaign ID to its name; entries are replaced on reload, but the map is never
     * cleared.
     */
    public void loadCampaigns() {
      System.out.println("Start loadCampaigns");
      String query = "SELECT * FROM Campaigns";
      Connection con;
      Statement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.createStatement();
        ResultSet rs = st.executeQuery(query);
        while (rs.next()) {
          campaigns.put(rs.getObject("ID"), getStringFrom(rs, "Campaign_Name"));
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }
    }

    /**
     * Maps each List row ID to its Data text for the status and type lookups in loadHeader.
     */
    public void loadList() {
      System.out.println("Start loading List");
      String query = "SELECT * FROM List";
      Connection con;
      Statement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.createStatement();
        ResultSet rs = st.executeQuery(query);
        while (rs.next()) {
          list.put(rs.getObject("ID"), getStringFrom(rs, "Data"));
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }
    }

    /**
     * Shows the rows with ID below 1000 from the chosen table in a new JTable, ordered by the
     * first column through the TreeMap.
     */
    public void jbTestMouseClicked(String tableName) {
      String query = "SELECT * FROM " + tableName + " WHERE ID < 1000 ";
      Connection conn;
      Statement stmt = null;
      try {
        conn = Database_Connector.getConnection();
        stmt = conn.createStatement();
        ResultSet resultSet = stmt.executeQuery(query);
        if (resultSet != null) {
          ResultSetMetaData rsmd = resultSet.getMetaData();
          ArrayList names = new ArrayList<>();
          readIntoColumnArrayList(rsmd, names);
          TreeMap table = new TreeMap<>();
          readIntoTreeMap(resultSet, table, 0);
          Object[] tva = table.values().toArray();
          // Each map value is already the row's Object array, so each row slot simply takes that
          // array.
          Object[][] tbl = new Object[tva.length][rsmd.getColumnCount()];
          for (int i = 0; i < tva.length; i++) {
            tbl[i] = (Object[]) tva[i];
          }
          // A new table replaces the old one in the viewport on every load; with auto resize off,
          // wide tables scroll instead of shrinking their columns.
          jtDataTable = new JTable(tbl, names.toArray());
          jtDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          jspDataTable.getViewport().add(jtDataTable);
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception loading table in jbTestMouseClicked");
      } finally {
        if (stmt != null) {
          try {
            stmt.close();
          } catch (Exception ignored) {
          }
        }
      }
    }

    /**
     * General purpose table loader: queries the whole table and holds it in memory,
     * so the table should be small enough to fit there.
     *
     * @param tableName the name of the table to query
     * @param colNames  cleared and filled with the table's column names
     * @param table     cleared and filled with the table's rows (Object[]), keyed by the value in column keyCol
     * @param keyCol    index of the column used as key
     */
    public void loadTable(String tableName, ArrayList colNames, TreeMap table, int keyCol) {
      // Reads the whole table in one query; colNames and table are cleared first, so a reload does
      // not mix old and new rows.
      System.out.println("loadTable (" + tableName + ",...)");
      String query = "SELECT * FROM " + tableName + " ";
      Connection con;
      Statement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.createStatement();
        ResultSet rs = st.executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();
        colNames.clear();
        colNames = readIntoColumnArrayList(rsmd, colNames);
        table.clear();
        table = readIntoTreeMap(rs, table, keyCol);
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: supplier, client & campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }
    }

    /**
     * Grab the column names (at most 50) from the result set metadata and add
     * them to an arraylist.
     *
     * @param rsmd a valid resultset metadata from executeQuery();
     * @param ar   the arraylist we read the column names into.
     * @return the same list, ar, with the column names added.
     * @throws SQLException
     */
    public ArrayList readIntoColumnArrayList(ResultSetMetaData rsmd, ArrayList ar) throws SQLException {
      // The column count is capped at 50, so wider tables list only their first 50 column names.
      int colcnt = rsmd.getColumnCount();
      if (colcnt > 50) colcnt = 50; // safety valve

      for (int i = 0; i < colcnt; i++) {
        // JDBC columns are numbered from 1, hence the i + 1.
        ar.add(rsmd.getColumnName(i + 1));
        String s = rsmd.getColumnName(i + 1) + " - " + rsmd.getColumnClassName(i + 1) + " - " + rsmd.getColumnTypeName(i + 1);
      }
      return ar;
    }

    /**
     * Take a valid result set and add its rows into a treemap.  This function
     * does not discriminate between types of data and reads each row as an
     * array of objects.  The first row of the result set is skipped, as are
     * rows whose key column is null.
     *
     * @param rs     a valid resultset to read data from.
     * @param table  a treemap to read the data into
     * @param keyCol index of the column whose value is used as key
     * @return the same treemap, populated with rows of data read from the resultset
     * @throws SQLException
     */
    public TreeMap readIntoTreeMap(ResultSet rs, TreeMap table, int keyCol) throws SQLException {
      // Each row is copied column by column into a new array. A later row with the same key
      // replaces an earlier one, and the keys must be mutually comparable for the TreeMap.
      int colcnt = rs.getMetaData().getColumnCount();
      rs.next();
      while (rs.next()) {
        Object[] row = new Object[colcnt];
        for (int i = 0; i < colcnt; i++) {
          row[i] = rs.getObject(i + 1);
        }
        Object key = row[keyCol];
        if (key != null) {
          table.put(key, row);
        }
      }
      return table;
    }

    /**
     * Pads on the left to exactly size characters, or cuts longer input to its first size
     * characters: padOut("42", 8, "0") gives 00000042, and a nine-digit input keeps its first
     * eight digits.
     */
    public String padOut(String input, int size, String filler) {
      if (input.length() >= size) return input.substring(0, size);
      while (input.length() < size) {
        input = filler + input;
      }
      return input;
    }
    }
  /**
   * Job Item Panel Area
    * A panel of repair and transfer tools for job and project records.
   */

  public class FixJobItemsPanel extends JPanel {
    JLabel jlTitle = new JLabel("Job Item Fixer", JLabel.LEFT);
    /**
     * Progress bar for the imports and the account rep update; each run sets its maximum to the
     * number of rows, files or jobs it will process.
     */
    JProgressBar jPBMonitor = new JProgressBar();
    JButton jbTest = new JButton("Clean Item Data From Jobs");
    JButton jbMvPN2SR = new JButton("Move Project Names to Sales Rep Field");
    JButton jbSetAcctRep = new JButton("Set Account Rep for all Projects.");
    JButton jbImpLocalJobs = new JButton("Import Local Jobs");
    JButton jbImpLocalProjects = new JButton("Import Local Projects");
    JButton jbImpLocalCustomers = new JButton("Import Local Customers");
    JButton jbImpLocalItems = new JButton("Import Local Items");
    JButton jbMoveFileList = new JButton("Move File List");
    JScrollPane jspOutput = new JScrollPane();
    JTextArea jtaOutput = new JTextArea();
    /**
     * Job and project index tables shared with the rest of the program; the imports add to them
     * and write each one once at the end.
     */
    Data_TableJobs dtj = Data_TableJobs.get_Pointer();
    Data_TableProjects dtp = Data_TableProjects.get_Pointer();
    /**
     * Cap on jobs changed by MvPN2SR, read by fixJob; it is 0 when the entered text is not a
     * number.
     */
    int maxint = 0;
    /**
     * Visible height of the output pane, captured by MvPN2SR for refreshTextArea's scroll
     * position.
     */
    int jspheight;
    /**
     * Scroll target reused by refreshTextArea; only its y value changes.
     */
    Rectangle rect = new Rectangle(0,0,700,375);
    /**
     * Per-run log of duplicates, deletions and renames; it is replaced at the start of each
     * ProcessRunner run and printed after it.
     */
    StringBuilder errorLog = new StringBuilder();
    /**
     * Folder the imports read from; it starts at the user's projects directory and is replaced by
     * the folder picked in setLocalDataFolder.
     */
    File transferSource = user.projects_Directory;
    /**
     * some variables to track the number of job items with new items, errors, etc...
     */
    int[] counters = new int[7];
    /**
     * Indices into counters and labels. The transfer methods return one of the first six, and
     * TOTAL counts every row or file processed, including those that threw.
     */
    int ADDED = 0;
    int RENUMBERED = 1;
    int UPDATED = 2;
    int DUPLICATE = 3;
    int DELETED = 4;
    int OTHER = 5;
    int TOTAL = 6;
    /**
     * Printed in index order next to the counters, so their order must match the index values
     * above.
     */
    final String[] labels = {
        "Added Normal:      ",
        "Added W/New Index: ",
        "Updated Records:   ",
        "Duplicate Records: ",
        "Deleted Records:   ",
        "Exception Records: ",
        "Total Processed:   "
    };
        public FixJobItemsPanel()
        {
            super(null);
            super.setBorder(Global.BORDERS);
            super.setSize(700, 500);

            Global.p3init(jlTitle,          this, true,  Global.D12B, 300,  20, 5, 5);
            Global.p3init(jbTest,           this, true,  Global.D12B, 300,  20, 5, 35);
            Global.p3init(jbMvPN2SR,        this, true,  Global.D12B, 300,  20, 5, 60);
            Global.p3init(jbSetAcctRep,     this, true,  Global.D12B, 300,  20, 5, 85);
            Global.p3init(jPBMonitor,       this, true,  Global.D12B, 360,  25, 310, 5);
            Global.p3init(jbImpLocalJobs,   this, true,  Global.D12B, 360,  20, 310, 35);
            Global.p3init(jbImpLocalProjects, this, true,  Global.D12B, 360, 20, 310, 60);
            Global.p3init(jbImpLocalCustomers, this, true, Global.D12B, 180, 20, 310, 85);
            // The items import button is created hidden, so importLocalItems is reached only if
            // the button is made visible.
            Global.p3init(jbImpLocalItems,  this, false, Global.D12B, 180,  20, 490, 85);
            Global.p3init(jbMoveFileList,   this, true,  Global.D12B, 180,  20, 490, 85);


            Global.p3init(jspOutput,        this, true,  Global.M10P, 700, 375, 5, 110);
            Global.p3init(jtaOutput, jspOutput.getViewport(), true, Global.M10P, 700, 375, 5, 110);

            jPBMonitor.setBorder(Global.border);
            jspOutput.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            jspOutput.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

            // Lines are not wrapped, so long records scroll horizontally. ALWAYS_UPDATE moves the
            // caret, and with it the view, to appended text even when the text is appended from
            // another thread.
            jtaOutput.setLineWrap(false);
            ((DefaultCaret)jtaOutput.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

            jbImpLocalJobs.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            // start returns at once, so the wait cursor is shown only briefly; the
                            // import itself runs on the ProcessRunner thread.
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            ProcessRunner cl = new ProcessRunner();
                            // The function name must match one of the names tested in
                            // ProcessRunner.run; an unknown name runs no task but still asks for a
                            // folder and prints an empty summary.
                            cl.setFunction("Jobs");
                            cl.start();
                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener

            jbImpLocalProjects.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            ProcessRunner cl = new ProcessRunner();
                            cl.setFunction("Projects");
                            cl.start();
                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener

            jbImpLocalItems.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            ProcessRunner cl = new ProcessRunner();
                            cl.setFunction("Items");
                            cl.start();
                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener


            jbImpLocalCustomers.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            ProcessRunner cl = new ProcessRunner();
                            cl.setFunction("Customers");
                            cl.start();
                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener

            jbSetAcctRep.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            FixJobItemsPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                            ProcessRunner cl = new ProcessRunner();
                            cl.setFunction("AccountRep");
                            cl.start();

                            FixJobItemsPanel.this.setCursor(Cursor.getDefaultCursor());
                        }//actionPerformed
                    }); //actionListener

            jbTest.addActionListener(new ActionListener()
                    {

                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // fixJobItems runs directly on the event thread, and its whole log
                            // replaces the output text when it returns.
                            jtaOutput.setText(fixJobItems());
                        }//actionPerformed
                    }); //actionListener

            jbMvPN2SR.addActionListener(new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            // MvPN2SR also runs on the event thread, which is why it forces
                            // repaints through refreshTextArea.
                            MvPN2SR();
                        }//actionPerformed
                    }); //actionListener

        }//constructor FixJobItemsPanel

        /** Runs the selected import in the background and prints the summary counters when done. */
        private class ProcessRunner extends Thread
        {
            /**
             * Set through setFunction before start; run compares it with fixed names.
             */
            String function = "";

            public void setFunction(String functionName)
            {
                function = functionName;
            }//setFunction

            @Override
            public void run()
            {
                // The folder is asked for first; cancelling, or choosing a folder that does not
                // exist, ends the run before any counter is reset.
                if (!setLocalDataFolder() ) return;

                // Fresh log and counters for each run, so the summary covers only this run.
                errorLog = new StringBuilder(); 
                counters = new int[7];


                // Each name selects one task, and at most one of these branches can match.
                if (function.equals("AccountRep"))
                {
                    setAllAccountReps();
                }//if
                if (function.equals("Customers"))
                {
                    importLocalCustomers();
                }//if
                if (function.equals("Items"))
                {
                    importLocalItems();
                }//if
                if (function.equals("Jobs"))
                {
                    importLocalJobs();
                }//if

                if (function.equals("Projects"))
                {
                    importLocalProjects();
                }//if

                jtaOutput.append("\nException Log:\n");
                jtaOutput.append(errorLog.toString() + "\n\n");
                // Prints each label followed by its count, right-aligned in ten characters.
                for (int i = 0; i < 7; ++i)
                {
                    jtaOutput.append(labels[i]);
                    jtaOutput.append(leftFill(Global.quantityFormat.format(counters[i]), ' ', 10));
                    jtaOutput.append("\n");
                }//for i

            }//run

        }//class ProcessRunner

        /**
         * Left-pads text to length with the filler; text already that long is returned unchanged.
         * For example, 1,234 padded to ten characters gets five leading spaces.
         */
        private String leftFill(String object, char filler, int length)
        {
            int size = object.length();
            if (size >= length) return object;
            StringBuilder retval = new StringBuilder();
            for (int i = 0; i < length - size; ++i)
                retval.append(filler);
            retval.append(object);

            return retval.toString();
        }//leftFill

        /**
         * Reads the customer table file from the source folder and asks for confirmation with the
         * row count. It then transfers each row and writes the customer table once at the end.
         */
        public void importLocalCustomers()
        {
            Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();

            jtaOutput.append("=======================================\nGetting Customers List");

            String sep = System.getProperty("file.separator");
            String fn = transferSource.getPath();
            // The separator is added only when the folder path does not already end with one.
            if (!fn.endsWith(sep)) fn += sep;
            fn += (dtc.fileString + ".tdt");

            String rawStr = Virtualfile.readLocalFileString(this, fn);
            // One record per line; an empty file still gives one empty row, so the count shown is
            // at least 1.
            String[] rows = rawStr.split("\n");
            // showConfirmDialog returns 0 only for Yes; No, or closing the prompt, ends the
            // import.
            if (0 != JOptionPane.showConfirmDialog(this, "" + rows.length + " Customers Found \nWould you like to proceed?", "Results", JOptionPane.YES_NO_OPTION))
                 return;

            jPBMonitor.setBorder(Global.border);
            jPBMonitor.setValue(0);
            jPBMonitor.setMaximum(rows.length);
            jPBMonitor.setStringPainted(true);

            String tail = " of " + rows.length;
            jtaOutput.append("Customers to be uploaded: " + rows.length + "\n");
            jtaOutput.repaint();

            int result;
            for(String next : rows)
            {
                try
                {
                    // A row that cannot be parsed or transferred is counted under OTHER and shown,
                    // and the loop moves on to the next row.
                    Data_Row_Customer newRec = new Data_Row_Customer(dtc, next);
                    result = TransferCustomerRecord(newRec);
                    ++counters[result];
                    if (result == ADDED)
                        jtaOutput.append("" + counters[ADDED] +  ")" + " Transferred Customer: " + newRec.getValue(0) + "\n");
                }//try
                catch (Exception e)
                {
                    ++counters[OTHER];
                    jtaOutput.append("EXCEPTION Transferring Customer: " + e.getMessage() + "\n");
                    Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Transferring Customer");
                }//catch
                // TOTAL grows for every row, failed or not, so the progress bar reaches its
                // maximum; the bar text reads like 12 of 40.
                ++counters[TOTAL];
                jPBMonitor.setValue(counters[TOTAL]);
                jPBMonitor.setString("" + counters[TOTAL] + tail);
            }//for
            // The table file is written once after all rows; incremental updates were already
            // posted per record.
            dtc.writefile();
        }//importLocalCustomers

        /**
         * Decides how one imported customer row is taken in, and returns its counter index:
         * DELETED, ADDED, DUPLICATE, UPDATED, RENUMBERED or OTHER.
         */
        private int TransferCustomerRecord(Data_Row_Customer newRec)
        {
            Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
            String index = newRec.getValue(0);
            // A row whose second field contains "delete", in any letter case, is never added.
            if (newRec.getValue(1).toLowerCase().contains("delete"))
            {
                errorLog.append("Previously DELETED Customer Record: ").append(index).append("\n");
                return DELETED;
            }//if

            // A new index is added and posted at once; only an index already in the table goes on
            // to the comparison.
            if (!dtc.table.containsKey(index))
            {
                dtc.addRecord(newRec);
                dtc.postIncrementalUpdates(newRec.getMyTDTRow());
                return ADDED;
            }//if
            errorLog.append("Duplicate Customer Index found: ").append(index);
            Data_Row_Customer oldRec = (Data_Row_Customer)dtc.table.get(index);
            boolean identical = true;
            // Fields from index 2 up to writeFieldCount minus one are compared; the index and the
            // second field are not. Both records are printed once for each field that differs.
            for (int i = 2; i < dtc.writeFieldCount; ++i)
            {
                if (!newRec.getValue(i).equals(oldRec.getValue(i)))
                {
                    jtaOutput.append("Existing Record: " + oldRec.getMyTDTRow().replaceAll("\t", ", "));
                    jtaOutput.append("Imported Record: " + newRec.getMyTDTRow().replaceAll("\t", ", "));
                    identical = false;
                }//if
            }//for i

            // Identical rows are skipped without asking; any difference brings up the three-way
            // choice.
            if (identical)
            {
                errorLog.append(" Skipped identical record, all fields equal existing record.\n");
                return DUPLICATE;
            }//if
            else
            {

                String[] opts = {"Replace the Existing Record", "Renumber the New Record", "Skip the New Record"};
                Object sel = JOptionPane.showInputDialog(
                                              GeneralTest_Dialog.this.rootPane,
                                              "Duplicate Index Found, but Records are not identical.\n What would you like to do?",
                                              "Duplicate Record Options", JOptionPane.QUESTION_MESSAGE,
                                              null, opts, opts[0]);

                if (sel.equals(opts[0]))
                {
                    dtc.table.put(index, newRec);
                    dtc.postIncrementalUpdates(newRec + "\n");
                    errorLog.append(" Existing record updated: ").append(index).append("\n");
                    return UPDATED;
                }//if
                else if (sel.equals(opts[1]))
                {
                    // new index is the hex form of the current time in seconds, stepped until unused
                    long ts = Calendar.getInstance().getTimeInMillis()/1000;
                    // Tries at most 100 indexes, ts, ts + 1 up to ts + 99, and takes the first one
                    // not in the table; if all are taken, the row is counted as OTHER.
                    for(int tries = 0; tries < 100; ++tries)
                    {
                        String trythis = Long.toHexString(ts + tries);
                        if (!dtc.table.containsKey(trythis))
                        {
                            newRec.setValue(0, trythis);
                            dtc.addRecord(newRec);
                            dtc.postIncrementalUpdates(newRec.getMyTDTRow());
                            errorLog.append(" New Index Created: ");
                            errorLog.append(newRec.getMyTDTRow().replaceAll("\t", ", "));
                            errorLog.append("\n");
                            return RENUMBERED;
                        }//if
                    }//for
                    errorLog.append(" Could not create new Customer Index.\n");
                    return OTHER;
                }//else if
                else
                {
                    errorLog.append(" Record Skipped By Choice: ").append(index).append("\n");
                    return OTHER;
                } //else
            }//else
        }//TransferCustomerRecord

        /**
         * Same flow as importLocalCustomers, for the item table file: confirm, transfer each row,
         * count the results, and write the table once.
         */
        public void importLocalItems()
        {
            Data_TableItems dti = Data_TableItems.get_Pointer();

            jtaOutput.append("=======================================\nGetting Items List");

            HashMap<String, String[]> recs = new HashMap<String, String[]>();

            String sep = System.getProperty("file.separator");
            String fn = transferSource.getPath();
            if (!fn.endsWith(sep)) fn += sep;
            fn += (dti.fileString + ".tdt");

            String rawStr = Virtualfile.readLocalFileString(this, fn);
            String[] rows = rawStr.split("\n");
            if (0 != JOptionPane.showConfirmDialog(this, "" + rows.length + " Items Found \nWould you like to proceed?", "Results", JOptionPane.YES_NO_OPTION))
                return;


            jPBMonitor.setValue(0);
            jPBMonitor.setMaximum(rows.length);
            jPBMonitor.setStringPainted(true);

            String tail = " of " + rows.length;
            jtaOutput.append("Items to be uploaded: " + rows.length + "\n");
            jtaOutput.repaint();

            int result;
            for(String next : rows)
            {
                try
                {
                    Data_Row_Item newRec = new Data_Row_Item(dti, next);
                    result = TransferItemRecord(newRec);
                    ++counters[result];
                    if (result == ADDED)
                        jtaOutput.append("" + counters[ADDED] + ")" + " Transferred Item: " + newRec.getValue(0) + "\n");
                }//try
                catch (Exception e)
                {
                    ++counters[OTHER];
                    jtaOutput.append("EXCEPTION Transferring Item: " + e.getMessage() + "\n");
                    Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Transferring Item");
                }//catch
                ++counters[TOTAL];
                jPBMonitor.setValue(counters[TOTAL]);
                jPBMonitor.setString("" + counters[TOTAL] + tail);
            }//for
            dti.writefile();
        }//importLocalItems

        /**
         * Item version of TransferCustomerRecord, with the same delete, add, compare and choice
         * steps; differing records are shown by their complete codes.
         */
        private int TransferItemRecord(Data_Row_Item newRec)
        {
            Data_TableItems dti = Data_TableItems.get_Pointer();
            String index = newRec.getValue(0);
            if (newRec.getValue(1).toLowerCase().contains("delete"))
            {
                errorLog.append("Previously DELETED Item Record: ").append(index).append("\n");
                return DELETED;
            }//if

            if (!dti.table.containsKey(index))
            {
                dti.addRecord(newRec);
                dti.postIncrementalUpdates(newRec.getMyTDTRow());
                return ADDED;
            }//if
            errorLog.append("Duplicate Item Index found: ").append(index);
            Data_Row_Item oldRec = (Data_Row_Item)dti.table.get(index);
            boolean identical = true;
            for (int i = 2; i < dti.writeFieldCount; ++i)
            {
                if (!newRec.getValue(i).equals(oldRec.getValue(i)))
                {
                    jtaOutput.append("Existing Record: " + oldRec.getCompleteCode() + "\n");
                    jtaOutput.append("Imported Record: " + newRec.getCompleteCode() + "\n");
                    identical = false;
                }//if
            }//for i

            if (identical)
            {
                errorLog.append(" Skipped identical record, all fields equal existing record.\n");
                return DUPLICATE;
            }//if
            else
            {

                String[] opts = {"Replace the Existing Record", "Renumber the New Record", "Skip the New Record"};
                Object sel = JOptionPane.showInputDialog(
                                              GeneralTest_Dialog.this.rootPane,
                                              "Duplicate Index Found, but Records are not identical.\n What would you like to do?",
                                              "Duplicate Record Options", JOptionPane.QUESTION_MESSAGE,
                                              null, opts, opts[0]);

                if (sel.equals(opts[0]))
                {
                    dti.table.put(index, newRec);
                    dti.postIncrementalUpdates(newRec.getMyTDTRow());
                    errorLog.append(" Existing record overwritten: ").append(index).append("\n");
                    return UPDATED;
                }//if
                else if (sel.equals(opts[1]))
                {
                    long ts = Calendar.getInstance().getTimeInMillis()/1000;
                    // Item indexes step by 1000 seconds per try, so the candidates are ts, ts +
                    // 1000, up to ts + 99000.
                    for(int tries = 0; tries < 100; ++tries)
                    {
                        String trythis = Long.toHexString(ts + tries*1000);
                        if (!dti.table.containsKey(trythis))
                        {
                            newRec.setValue(0, trythis);
                            dti.addRecord(newRec);
                            dti.postIncrementalUpdates(newRec.getMyTDTRow());
                            errorLog.append(" New Index Created: ");
                            errorLog.append(newRec.getMyTDTRow().replaceAll("\t", ", "));
                            errorLog.append("\n");
                            return RENUMBERED;
                        }//if
                    }//for
                    errorLog.append(" Could not create new Item Index.\n");
                    return OTHER;
                }//else if
                else
                {
                    errorLog.append(" Record Skipped: ").append(index).append("\n");
                    return OTHER;
                } //else
            }//else
        }//TransferItemRecord

/**
 * Transfers every project file in the source folder into storage and the project index, then
 * writes the index once.
 */
public void importLocalProjects()
{
    jtaOutput.append("=======================================\n");
    jtaOutput.append("Getting Projects List\n");

    File[] list = transferSource.listFiles(new FilenameFilter()
    {
        @Override
        public boolean accept(File dir, String name)
        {
            // Matches names of exactly 20 characters starting with Project_: the 8-character
            // prefix, 8 more characters and a 4-character extension such as .xml.
            return (name.length() == 20) && name.startsWith("Project_");
        }//accept
    });//filter

    if (0 != JOptionPane.showConfirmDialog(this, "" + list.length + " Projects Found \nWould you like to proceed?", "Results", JOptionPane.YES_NO_OPTION))
        return;

    jPBMonitor.setMaximum(list.length);
    jPBMonitor.setStringPainted(true);

    String tail = " of " + list.length;
    jtaOutput.append("Projects to be uploaded: " + list.length + "\n");
    jtaOutput.repaint();

    int result;
    for(File next : list)
    {
        try
        {
            // The returned counter index is counted like the customer and item results; exceptions
            // are counted under OTHER and logged.
            result = TransferProjectFile(next.getName());
            ++counters[result];
            if (result == ADDED)
                jtaOutput.append("" + counters[0] + ") Transferred Project: " + next.getName() + "\n");
        }//try
        catch (Exception e)
        {
            ++counters[OTHER];
            errorLog.append("EXCEPTION Transferring Project: ").append(e.getMessage()).append("\n");
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Transferring Project");
        }//catch
        ++counters[TOTAL];
        jPBMonitor.setValue(counters[TOTAL]);
        jPBMonitor.setString("" + counters[TOTAL] + tail);
    }//for
    dtp.writefile();
}//importLocalProjects

        /**
         * Returns the chosen file, or null when the user cancels; the chooser opens in the
         * program's working directory.
         */
        private File selectAFile()
        {
            JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jfc.setSize(500, 500);
            jfc.setDialogTitle("File Selector");
            int choice = jfc.showDialog(this, "Select File");
            if (choice != JFileChooser.APPROVE_OPTION)
                return null;
            else
                return jfc.getSelectedFile();
        }//selectAFile

        private File selectAFolder()
        {
            JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            jfc.setSize(500, 500);
            jfc.setDialogTitle("Folder Selector");
            int choice = jfc.showDialog(this, "Select Folder");
            if (choice != JFileChooser.APPROVE_OPTION)
                return null;
            else
                return jfc.getSelectedFile();
        }//selectAFolder

        /**
         * Moves the files named in a list file, one name per line, from a chosen source folder to
         * a chosen destination; cancelling any of the three choices or the final prompt stops
         * before anything is moved.
         */
        public void moveFiles()
        {
            jtaOutput.setText("");
            jtaOutput.append("=======================================\n");
            jtaOutput.append("Get File List\n");

            File listFile = selectAFile();
            if (listFile == null) return;
            String rawStr = Virtualfile.readLocalFileString(this, listFile.getAbsolutePath());
            String[] files = rawStr.split("\n");

            jtaOutput.append("File List Length:" + files.length + "\n");
            jtaOutput.repaint();

            File source = selectAFolder();
            if (source == null) return;
            jtaOutput.append("Source Folder:" + source.getAbsolutePath() + "\n");
            jtaOutput.repaint();

            File destination = selectAFolder();
            if (destination == null) return;
            jtaOutput.append("Destination Folder:" + destination.getAbsolutePath() + "\n");
            jtaOutput.repaint();

            // The confirm dialog offers Yes, No and Cancel; only Yes, value 0, goes on.
            if (0 != JOptionPane.showConfirmDialog(GeneralTest_Dialog.this.rootPane, "Would you like to proceed"))
                return;

            int result = 0;
            int errors = 0;
            for(String next : files)
            {
                try
                {
                    // Names are trimmed, which also drops the carriage return left by splitting a
                    // CRLF list on line feeds.
                    File srcf = new File(source, next.trim());
                    jtaOutput.append(srcf.getAbsolutePath());
                    File dest = new File(destination, next.trim());
                    // renameTo reports failure by returning false rather than throwing, so failed
                    // renames and thrown exceptions are both counted as errors.
                    if (srcf.renameTo(dest))
                    {
                        jtaOutput.append(" OK\n");
                        ++result;
                    }
                    else
                    {
                        jtaOutput.append(" Failed to rename.\n");
                        ++errors;
                    }//else
                }//try
                catch (Exception e)
                {
                    jtaOutput.append(" Exception Thrown.\n");
                    ++errors;
                }//catch
            }//for
            jtaOutput.append("Count of Files Moved: " + result + "\n");
            jtaOutput.append("Count of File Errors: " + errors + "\n");
        }//moveFiles
      /**
       * Copies one project file from the source folder to storage type 9 and scans it into the
       * project index. A name already in the index is resolved through checkDuplicateData, and a
       * renumbered project also gets its jobs pointed at the new file name.
       */
      private int TransferProjectFile(String pfn) throws Exception {
         String message = "";
         String newFN = "";
         boolean renumbered = false;
         int retval = ADDED;
         Data_Project prj = new Data_Project(null, pfn);
         Virtualfile vf = new Virtualfile(10, pfn);
         vf.setLocalFolder(transferSource);
         // The content is read while the Virtualfile still points at the source folder.
         String content = vf.readString();
         if (dtp.table.containsKey(pfn)) {
            errorLog.append("Duplicate Project file name found: ");
            Data_Table_Row rec = dtp.table.get(pfn);
            // The existing row's third and fifth values must both appear in the new content for
            // the file to count as identical.
            int[] compareElements = {2, 4};
            int action = checkDuplicateData(rec, compareElements, content);
            if (action == -1) {
               errorLog.append("Identical Project Skipped: ").append(pfn).append("\n");
               return DUPLICATE;
            }
            // Choice 0 replaces, writing the file again under the same name; choice 1 renumbers;
            // any other choice skips the file.
            if (action == 0) {
               errorLog.append(" Record Overwritten with new data: ").append(pfn).append("\n");
               retval = UPDATED;
            } else {
               if (action != 1) {
                  errorLog.append(" Project Skipped: ").append(pfn).append("\n");
                  return OTHER;
               }
               // An empty name means no free project name was found, and the file is not copied.
               newFN = Data_Project.getANewFileName("Project_", "xml");
               if (newFN.isEmpty()) {
                  errorLog.append("Could not create new Project file name for: ").append(pfn).append("\n");
                  return OTHER;
               }
               vf.filename = newFN;
               message = "Name adjusted From: " + pfn + " To: " + newFN + "\n";
               errorLog.append(message);
               renumbered = true;
               // The project object is rebuilt for the new name, so readFile below loads the file
               // just written.
               prj = new Data_Project(null, newFN);
               retval = RENUMBERED;
            }
         }
         // Clears the source folder and switches to type 9, the type this dialog uses for the
         // shared folder, so the write goes to storage rather than back to the source.
         vf.setLocalFolder(null);
         vf.filetype = 9;
         vf.writeString(content);
         // Loaded from storage after the write, so the index scan below sees the stored content.
         prj.readFile();
         if (renumbered) {
            prj.lockAndLoad();
            prj.logHistoryEntry(message);
            // Every job object in the project's list is locked, given the new project file name
            // and saved; entries of other types are passed over.
            if (prj.project_Job_List.size() > 0) {
               for (Object obj : prj.project_Job_List.values()) {
                  if (obj != null && Job_Record_Data.class.isInstance(obj)) {
                     Job_Record_Data nextJob = (Job_Record_Data) obj;
                     nextJob.lock();
                     nextJob.setProjectFN(newFN);
                     nextJob.saveAndUnlock();
                  }
               }
            }
            // A failed project save is only logged; the index scan still runs.
            if (!prj.saveAndUnlockFile()) {
               errorLog.append("   Could not write Project file: ").append(pfn).append("\n");
            }
         }
         dtp.scanProject(this, prj);
         return retval;
      }

      /**
       * Transfers each job file in the source folder, with the same confirm, count and progress
       * steps as the project import, and writes the job index once at the end.
       */
      public void importLocalJobs() {
         jtaOutput.append("=======================================\n");
         jtaOutput.append("Getting Job List\n");
         File[] list = transferSource.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
               // Exactly 12 characters ending in .PRJ, the eight-character name plus extension
               // that convertJob also produces.
               return name.length() == 12 && name.endsWith(".PRJ");
            }
         });
         if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, list.length + " Jobs Found \nWould you like to proceed?",
                 "Results", JOptionPane.YES_NO_OPTION)) {
            return;
         }
         jPBMonitor.setValue(0);
         jPBMonitor.setMaximum(list.length);
         jPBMonitor.setStringPainted(true);
         String tail = " of " + list.length;
         jtaOutput.append("Jobs to be uploaded: " + list.length + "\n");
         jtaOutput.repaint();
         for (File next : list) {
            try {
               int result = TransferJobFile(next.getName());
               counters[result]++;
               if (result == ADDED) {
                  jtaOutput.append(counters[ADDED] + ") Transferred Job: " + next.getName() + "\n");
               }
            } catch (Exception e) {
               counters[OTHER]++;
               errorLog.append("EXCEPTION Transferring Job: ").append(e.getMessage()).append("\n");
               Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e,
                       "Transferring Job");
            }
            counters[TOTAL]++;
            jPBMonitor.setValue(counters[TOTAL]);
            jPBMonitor.setString(counters[TOTAL] + tail);
         }
         dtj.writefile();
      }

      /**
       * Copies one job file to storage and scans it into the job index. A renumbered job also has
       * its project copied if needed, and its entry in that project rebuilt.
       */
      private int TransferJobFile(String jfn) throws Exception {
         String message = "";
         boolean renumbered = false;
         int retval = ADDED;
         Job_Record_Data job = new Job_Record_Data(jfn, this);
         Virtualfile vf = new Virtualfile(10, jfn);
         vf.setLocalFolder(transferSource);
         String content = vf.readString();
         if (dtj.table.containsKey(jfn)) {
            errorLog.append("Duplicate Job file name found: ");
            Data_Table_Row rec = dtj.table.get(jfn);
            // For jobs, the third and fourth index values are checked against the new content.
            int[] compareElements = {2, 3};
            int action = checkDuplicateData(rec, compareElements, content);
            if (action == -1) {
               errorLog.append("Identical Job Skipped: ").append(jfn).append("\n");
               return DUPLICATE;
            }
            if (action == 0) {
               errorLog.append("Record Overwritten with new data: ").append(jfn).append("\n");
               retval = UPDATED;
            } else {
               if (action != 1) {
                  errorLog.append(" Job Skipped: ").append(jfn).append("\n");
                  return OTHER;
               }
               String newFN = job.createNewJobFileName();
               if (newFN.isEmpty()) {
                  errorLog.append("Could not create new Job file name: ").append(jfn).append("\n");
                  return OTHER;
               }
               vf.filename = newFN;
               message = "Name adjusted From: " + jfn + " To: " + newFN + "\n";
               errorLog.append(message);
               renumbered = true;
               // From here on jfn holds the new name, which the file load and the project update
               // use.
               jfn = newFN;
               retval = RENUMBERED;
            }
         }
         vf.setLocalFolder(null);
         vf.filetype = 9;
         vf.writeString(content);
         // Reloaded from the written file, so the job object holds the stored content under its
         // final name.
         job.load_Job_Record_From_File(jfn, 0);
         if (renumbered) {
            job.lockAndLoad();
            job.logHistoryEntry(message);
            if (job.hasProject()) {
               // The project file name is kept in the JOBCAT field; the project is transferred
               // first, so it exists in storage before it is updated.
               String pfn = job.job_Record.getStringValue("JOBCAT");
               if (TransferProjectFile(pfn) != ADDED) {
                  errorLog.append("   Transferred related Project: ").append(pfn).append("\n");
               }
               Data_Project prj = new Data_Project(null, pfn);
               // The project is locked and loaded, the job entry removed by name and added again
               // from the loaded job, and the project saved and unlocked.
               prj.lockAndLoad();
               prj.removeJobFromProject(jfn, this);
               prj.addJobToProject(job);
               prj.saveAndUnlock();
               errorLog.append("   Updated related Project: ").append(pfn).append("\n");
            }
            job.saveAndUnlock();
         }
         // Every path that writes the file ends here, updating the job index row from the loaded
         // job.
         dtj.scanInJob(job);
         return retval;
      }

      /**
       * Compare an existing record with new file content.
       *
       * @return -1 if the records look identical, otherwise the index of the
       * option the user picked (0 replace, 1 renumber, 2 skip)
       */
      private int checkDuplicateData(Data_Table_Row rec, int[] compareElements, String content) {
         // Each checked value is XML-encoded before the search, since the file content is XML
         // text. An empty value is not checked, so a row whose checked values are all empty counts
         // as identical.
         boolean identical = true;
         String message = "Duplicate Index Found, but Records are not identical.\n What would you like to do?\n\n";
         for (int element : compareElements) {
            String ele = rec.getValue(element);
            if (!ele.isEmpty() && !content.contains(ParseXML.encodeToXMLSafeString(ele))) {
               identical = false;
               message = message + "Check value: '" + ele + "' not found in Project data\n";
            }
         }
         if (identical) {
            return -1;
         }
         message = message + "Existing Record: " + rec.getMyTDTRow().replaceAll("\t", ", ") + "\n";
         message = message + "New File Content\n:" + content + "\n\n";
         String[] opts = {"Replace the Existing Record", "Renumber the New Record", "Skip the New Record"};
         // The choice list sits in the text dialog's button area, and its index is read after the
         // modal dialog closes; since the first option is preselected, pressing Select without a
         // change means replace.
         JComboBox jCBChoice = new JComboBox<>(opts);
         Util_TextAreaDialog utad = new Util_TextAreaDialog(Global.getParentDialog(this), false);
         utad.setSize(800, 600);
         Global.p3init(jCBChoice, utad.jPBtns, true, Global.D12B, 200, 30, 5, 5);
         utad.jbClose.setText("Select");
         utad.setTitle("Duplicate Record Options");
         utad.setLocationRelativeTo(jtaOutput);
         utad.jta.setText(message);
         utad.jta.setCaretPosition(0);
         // Modal, so setVisible blocks until the Select button closes the dialog.
         utad.setModal(true);
         utad.setVisible(true);
         return jCBChoice.getSelectedIndex();
      }

      /**
       * Asks for the source folder, starting at the current one; only an approved folder that
       * exists replaces transferSource, and later runs start from it.
       */
      public boolean setLocalDataFolder() {
         JFileChooser jfc = new JFileChooser();
         jfc.setCurrentDirectory(transferSource);
         jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         if (JFileChooser.APPROVE_OPTION != jfc.showOpenDialog(this)) {
            jtaOutput.append("No Folder selected.\n");
            return false;
         }
         File targetFolder = jfc.getSelectedFile();
         if (!targetFolder.exists()) {
            jtaOutput.append("Selected Folder does not exist.\n");
            return false;
         }
         transferSource = targetFolder;
         return true;
      }

      /**
       * Sets one sales rep name on every job in the index whose eleventh column differs from it,
       * locking, saving and rescanning each changed job; an empty or cancelled choice changes
       * nothing.
       */
      public void setAllAccountReps() {
         String[] opts = {"", "Jordan Sample ACME"};
         Object repname = JOptionPane.showInputDialog(this, "Sales Rep Name", "Sales Rep Input", JOptionPane.QUESTION_MESSAGE, null, opts,
                 opts[1]);
         jPBMonitor.setValue(0);
         jPBMonitor.setMaximum(dtj.table.size());
         jPBMonitor.setStringPainted(true);
         String tail = " of " + dtj.table.size();
         if (repname != null && !repname.toString().isEmpty()) {
            int counter = 0;
            for (Data_Table_Row next : dtj.table.values()) {
               // Jobs that already carry this name are skipped, so the counter and the progress
               // bar count only changed jobs.
               if (!next.getVal(10).equals(repname)) {
                  Job_Record_Data job = new Job_Record_Data(next.getVal(0), this);
                  job.lockAndLoad();
                  job.setSalesRep(repname.toString(), true);
                  job.saveAndUnlock();
                  dtj.scanInJob(job);
                  jtaOutput.append(counter + ") Fixed " + next.getVal(0) + " -  JOB: " + next.getVal(2) + " - "
                          + next.getVal(3) + "\n");
                  counter++;
                  jPBMonitor.setValue(counter);
                  jPBMonitor.setString(counter + tail);
                  // Forces the bar to paint at once, so progress shows while the loop runs.
                  jPBMonitor.paintImmediately(0, 0, 300, 25);
               }
            }
         }
      }

      /**
       * Move the project name into the sales rep field for jobs without a
       * sales rep, up to a user entered maximum.
       */
      public void MvPN2SR() {
         // Reset first, so text that is not a number leaves the cap at 0, and every candidate is
         // then listed as not updated.
         maxint = 0;
         String maxtext = JOptionPane.showInputDialog(this, "Please enter a maximum \nnumber of records to process.",
                 "10");
         try {
            maxint = Integer.parseInt(maxtext);
         } catch (Exception e) {}
         int count = 0;
         int refcnt = 0;
         jspheight = jspOutput.getVisibleRect().height;
         for (Data_Table_Row next : dtj.table.values()) {
            String result;
            // Only jobs with an empty sales rep column and a non-empty project name column are
            // candidates; the others are listed as skipped.
            if (!next.getVal(10).isEmpty()) {
               result = "Skipped has  a Sales Rep: " + next.getVal(10);
            } else if (next.getVal(6).isEmpty()) {
               result = "Skipped  no Project Name: " + next.getVal(6);
            } else {
               // Forces a repaint right after each candidate row; skipped rows trigger one after
               // about every 101 rows.
               refcnt = 101;
               // count numbers the candidates, and fixJob changes only those numbered below
               // maxint.
               result = fixJob(next, count++);
            }
            jtaOutput.append(next.getVal(0) + " - " + result + " JOB: " + next.getVal(2) + " - " + next.getVal(3)
                    + "\n");
            if (refcnt > 100) {
               refreshTextArea();
               refcnt = 0;
            }
            refcnt++;
         }
         // Candidates beyond the cap are reported as not done: with a cap of 10 and 25 candidates,
         // the summary gives 10 and 15.
         int fixed = maxint;
         if (count < maxint) {
            fixed = count;
         }
         jtaOutput.append("\n  Number Of Jobs Fixed: " + fixed + "\nNumber Of Jobs Unfixed: " + (count - fixed)
                 + "\n");
      }

      /**
       * Scrolls so the bottom of the text is in view and paints straight away through the
       * component's graphics, because the calling loop holds the event thread and normal repaints
       * would wait.
       */
      private void refreshTextArea() {
         rect.y = jtaOutput.getSize().height - jspheight + 30;
         jtaOutput.scrollRectToVisible(rect);
         jtaOutput.update(jtaOutput.getGraphics());
      }

      /**
       * Below the cap, a job that can be locked and loaded gets the project name as its sales rep,
       * and an empty JOBCAT when the eighth column is empty; it is then saved and rescanned. Every
       * other case returns the "not yet" text.
       */
      private String fixJob(Data_Table_Row next, int count) {
         if (count < maxint) {
            String fn = next.getVal(0);
            Job_Record_Data job = new Job_Record_Data(fn, this);
            if (job.lockAndLoad()) {
               job.setSalesRep(next.getVal(6), false);
               if (next.getVal(7).isEmpty()) {
                  job.job_Record.setValue("JOBCAT", "");
               }
               job.saveAndUnlock();
               dtj.scanInJob(job);
               return "**** UPDATED SALESREP TO: '" + next.getVal(6) + "' ";
            }
         }
         return "****   Job not fixed yet: '" + next.getVal(6) + "' ";
      }

      /**
       * Lists the job files, runs fixJobItem on each, and returns a log with one line per file; a
       * missing list, or a failure to get it, ends the run early with a short log.
       */
      public String fixJobItems() {
         StringBuilder reindexlog = new StringBuilder();
         reindexlog.append("Starting Repair Process\r\n");
         String[] projects_List;
         try {
            // A Virtualfile of type 5 with the PRJ pattern supplies the job file names;
            // forceLocal(false) is set before listing.
            Virtualfile vf = new Virtualfile(5, "PRJ", 1);
            vf.forceLocal(false);
            projects_List = vf.getFileNames();
            reindexlog.append("Got Files From: ").append(vf.getMyLocalDirectory()).append("\r\n");
            if (projects_List == null) {
               reindexlog.append("No Jobs found to Repair\r\n");
               return reindexlog.toString();
            }
         } catch (Exception ex) {
            reindexlog.append("Exception collecting job list.\r\n");
            return reindexlog.toString();
         }
         reindexlog.append("List of jobs acquired:").append(projects_List.length).append(" jobs\r\n");
         // Shown once before the loop; since this runs on the event thread, the per-file lines
         // appear only when the full log is returned.
         jtaOutput.setText(reindexlog.toString());
         System.out.println(reindexlog.toString());
         for (int count = 0; count < projects_List.length; count++) {
            String fn = projects_List[count];
            String result = fixJobItem(fn);
            reindexlog.append(count).append(" - ").append(result).append("\n");
            System.out.println(count + " - " + result);
         }
         reindexlog.append("Job Scanning Complete.\r\n");
         return reindexlog.toString();
      }

      /**
       * Drop any item records following the first one in a job file and save
       * the file if it changed.
       */
      public String fixJobItem(String fn) {
         // Reads the job file from storage type 9; a read failure is shown in a log dialog and
         // reported in the returned line.
         Virtualfile vf = new Virtualfile(9, fn);
         String text;
         try {
            text = vf.readString();
         } catch (IOException ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), ex,
                    "IOException reading file");
            return fn + " - IOException reading file";
         } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), ex,
                    "Exception reading file");
            return fn + " - Exception reading file";
         }
         ParseXML nodes = new ParseXML();
         nodes.parseprep(text);
         // A file that does not parse, has no P3ITEMRECORD node, or has nothing chained after that
         // node is left untouched.
         if (!nodes.parse()) {
            return fn + " - Parsing Failed";
         }
         ParseXML ID = nodes.findFirst("P3ITEMRECORD");
         if (ID == null) {
            return fn + " - No Item Record Found ";
         }
         if (!ID.hasNext()) {
            return fn + " - File OK ";
         }
         // Clearing the next link removes every node chained after the first item record before
         // the XML is rebuilt and written.
         ID.setNext(null);
         try {
            // writeString reports failure by returning false, so both outcomes close the file and
            // return their own message.
            if (vf.writeString(nodes.getXML())) {
               vf.close();
               return fn + " file repaired and saved.";
            }
            vf.close();
            return fn + " file repaired, but could not be saved.";
         } catch (IOException ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), ex,
                    "IOException reading file");
            return fn + " - IOException writing file";
         } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), ex,
                    "Exception reading file");
            return fn + " - Exception writing file";
         }
      }
    }//class FixJobItemsPanel
   /**
    * A panel to move a file list from one location to another.
 * File list panel: listing, sorting, filtering, viewing and editing files,
 * moving files to another folder, and uploading a file.
    */
   public class FileListPanel extends JPanel {
      // GUI item declarations
      JLabel jLPlan = new JLabel("File List Manager Panel");
      JLabel jLSearch = new JLabel("File Name Contains", SwingConstants.RIGHT);
      /**
       * The typed text is matched as a case-sensitive substring of the file name when Enter is
       * pressed.
       */
      JTextField jTFSearch = new JTextField();
      /**
       * The date filter is compared as text with the Created column, so it must be typed in that
       * column's format to compare by date.
       */
      JTextField jTFDate = new JTextField();
      /**
       * Toggles the date filter between created before and created after.
       */
      JToggleButton jTBPrePost = new JToggleButton("Created Before ->");
      JLabel jLFileCount = new JLabel("", SwingConstants.LEFT);
      JLabel jLFileFolder = new JLabel("", SwingConstants.LEFT);
      JButton jBMoveFiles = new JButton("Move Selected Files");
      JButton jBCancel = new JButton("Cancel");
      JButton jBFileList = new JButton("Load File List");
      JButton jbEditFile = new JButton("Edit File");
      /**
       * These two names are compared as literals in changeFileSource and listfiles, so those texts
       * must stay equal to them.
       */
      final String ADDFOLDER = "Select A Folder";
      final String NPFOLDER = "NetPlus Folder";
      /**
       * The blank first entry is the initial selection, so nothing is listed until a source is
       * chosen.
       */
      String[] locations = {"", NPFOLDER, ADDFOLDER};
      JComboBox jCBSource = new JComboBox(locations);
      JProgressBar jPBProgress = new JProgressBar(SwingConstants.HORIZONTAL);
      JTable thefilelist;
      JScrollPane jSPList = new JScrollPane();
      JScrollPane txtscrlpane = new JScrollPane();
      JTextArea txtarea = new JTextArea();
      /**
       * Name of the file opened by double-click, read by editXMLFile and by the save in editfile.
       */
      String editingfilename = "";

      // Class-specific data
      class ListItem implements Comparable {
         /**
          * List mode uses the name, extension, type and created date; hex view mode uses the
          * offset, characters and hex text in the first three slots.
          */
         String[] vals = {"", "", "", "", ""};
         byte[] filecontent = new byte[0];
         /**
          * File size in bytes, set by getAfile and used by formatFileContent as the number of
          * bytes to show.
          */
         long fsize = 0;

         /**
          * Compares by the sort columns in precedence order; the first difference decides, and it
          * is negated when that column's ascds flag is true. Equal sort values fall back to the
          * file name, so two items with the same name count as equal and the TreeSet keeps only
          * one.
          */
         @Override
         public int compareTo(Object other) {
            if (ListItem.class.isInstance(other)) {
               ListItem oli = (ListItem) other;
               for (int i = 0; i < sorts.length; i++) {
                  int col = sorts[i];
                  int comp = vals[col].compareTo(oli.vals[col]);
                  if (comp != 0) {
                     if (ascds[i]) {
                        return comp * -1;
                     } else {
                        return comp;
                     }
                  }
               }
               return vals[0].compareTo(oli.vals[0]);
            }
            // Objects of other types are ordered by the difference of their hash codes.
            return hashCode() - other.hashCode();
         }
      }
      /**
       * Rebuilt on each refresh from the rows that pass the filter, in compareTo order.
       */
      TreeSet<ListItem> fileListSorter = new TreeSet();
      /**
       * Every file from the last listing, before filtering.
       */
      ArrayList<ListItem> fileListRows = new ArrayList();
      /**
       * Hex dump lines of the file opened for viewing.
       */
      ArrayList<ListItem> fileDataRows = new ArrayList();
      boolean listflag = false;

      /**
       * The table model for the file list table
       */
      FileListTableModel thefilelistTM = new FileListTableModel();

      /**
       * True once editfile has switched to the text view; the next editfile call then saves.
       */
      boolean editing = false;
      /**
       * Text of the opened file, set by getAfile and shown when editing starts.
       */
      String filetext = "";

      /**
       * The table row double-clicked last; getAfile uses it to pick the item for the dump, so it
       * must be set first.
       */
      private int selectedRow = -1;
      int[] sorts = {0, 1, 2}; // fields to sort by in order of precedence
      /**
       * One flag per entry in sorts; true reverses that column's natural text order.
       */
      boolean[] ascds = {true, true, true};
      DefaultTableCellRenderer tCRCentered = new DefaultTableCellRenderer();
      DefaultTableCellRenderer tCRRight = new DefaultTableCellRenderer();
      /**
       * Folder of the current listing, which FileMover moves from; set by listfiles and
       * changeFileSource.
       */
      File sourceDir;
      /**
       * Move target chosen in moveFilesAction.
       */
      File destinationDir;
      /**
       * The current mover; the Cancel button calls it, and that button is shown only while a move
       * runs.
       */
      FileMover fm;

      /**
       * Build the GUI, using the p3 GUI "init" methods.
       */
      public FileListPanel() {
         super(null);
         super.setBorder(Global.BORDERS);
         super.setSize(700, 500);

         Global.p3init(jCBSource, this, true, Global.D11P, 300, 20, 5, 5);
         Global.p3init(jBFileList, this, true, Global.D11B, 120, 20, 310, 5);

         Global.p3init(jLSearch, this, true, Global.D11P, 120, 20, 5, 30);
         Global.p3init(jTFSearch, this, true, Global.D12B, 80, 20, 130, 30);
         Global.p3init(jTBPrePost, this, true, Global.D11P, 120, 20, 215, 30);
         Global.p3init(jTFDate, this, true, Global.D12B, 80, 20, 335, 30);
         Global.p3init(jLFileCount, this, true, Global.D11B, 300, 20, 420, 30);

         Global.p3init(jBMoveFiles, this, true, Global.D11B, 200, 20, 5, 60);
         // The progress bar and Cancel button start hidden and are shown by moveFilesAction.
         Global.p3init(jPBProgress, this, false, Global.D12B, 300, 20, 210, 60);
         Global.p3init(jBCancel, this, false, Global.D12B, 100, 20, 515, 60);

         Global.p3init(jSPList, this, true, null, 720, 415, 5, 85);

         jBMoveFiles.setMargin(Global.MARGINS0);
         jBFileList.setMargin(Global.MARGINS0);
         jTBPrePost.setMargin(Global.MARGINS0);

         thefilelist = new JTable();
         thefilelist.setModel(thefilelistTM);
         thefilelist.setFont(Global.M11P);
         thefilelist.setIntercellSpacing(new Dimension(0, 0));
         thefilelist.setVisible(true);
         thefilelist.setShowVerticalLines(false);
         thefilelist.setShowHorizontalLines(true);

         tCRCentered.setHorizontalAlignment(SwingConstants.CENTER);
         tCRRight.setHorizontalAlignment(SwingConstants.RIGHT);

         jSPList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
         jSPList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

         jSPList.getViewport().add(thefilelist);

         // Action listeners
         
         jBMoveFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               moveFilesAction();
            }
         });

         jBFileList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               listfiles();
            }
         });

         jTBPrePost.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
               jTBPrePostClicked();
            }
         });

         jTFDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               // Pressing Enter in the date field reapplies the filters.
               thefilelistTM.refresh();
            }
         });

         jTFSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               thefilelistTM.refresh();
            }
         });

         jCBSource.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               // Choosing a source re-lists the files from it; a chosen folder is added to the
               // combo box first.
               changeFileSource();
               listfiles();
            }
         });

         jBCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // cancel(true) also interrupts the worker; the loop checks isCancelled before each
                // file, so a move already under way finishes.
                fm.cancel(true);
            }
         });

         thefilelist.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
               if (e.getClickCount() > 0) {
                  // The header column under the click becomes the primary sort, or flips its
                  // direction if it already is the primary sort.
                  int col = thefilelist.getColumnModel().getColumnIndexAtX(e.getX());
                  if (col != -1) {
                     setSort(col);
                     thefilelistTM.refresh();
                  }
               }
            }
         });

         thefilelist.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
               // Only a double-click opens the file; XML files open in the editor, and other files
               // switch the table to the hex view.
               if (e.getClickCount() > 1) {
                  selectedRow = thefilelist.getSelectedRow();
                  if (selectedRow < 0) {
                     return;
                  }
                  // The model's items array holds the rows in display order, so the selected row
                  // indexes it directly.
                  if (!getAfile(thefilelistTM.items[selectedRow])) {
                     return;
                  }
                  // editing started successfully
                  settable(1);
                  thefilelistTM.refresh();
               }
            }
         });

         // Starts in list mode with the file list column layout.
         settable(0);
      }
/***************** Utilities *****************/    

    private void changeFileSource(){ 
        // Picking the folder entry opens a chooser; an approved folder is inserted before that
        // entry and selected, so earlier folders stay in the list.
        if(jCBSource.getSelectedItem().equals("Select A Folder")){
            JFileChooser jfc = new JFileChooser("");
            jfc.setSize(400,300);
            jfc.setDialogTitle("Select Local Folder");
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY );
            int choice= jfc.showDialog(jSPList,"Select Source Folder");
            if(choice==JFileChooser.APPROVE_OPTION){
                int curIndex=jCBSource.getSelectedIndex();
                sourceDir=jfc.getSelectedFile();
                String newPath=sourceDir.getAbsolutePath();
                jCBSource.insertItemAt(newPath,curIndex);
                jCBSource.setSelectedItem(newPath);
            }
        }
        // Lists whatever source is selected after the choice.
        listfiles();
    }
        
    /**
     * Moves the file rows currently shown from sourceDir to destinationDir on a background thread,
     * reporting percent progress and then a summary.
     */
    class FileMover extends SwingWorker<String, Void> {
        /**
         * Counted when the mover is created, from the filtered rows, and used for the percentage
         * and the unprocessed count.
         */
        int max=thefilelistTM.items.length;
        int successes=0;
        int fails=0;
        StringBuilder sb =new StringBuilder();
        public FileMover(){}
        @Override
        public void done() {
            Toolkit.getDefaultToolkit().beep();
            sb.append("Results ").append("\n");
            sb.append("Moved: ").append(successes).append("\n");
            sb.append("Failed: ").append(fails).append("\n");
            if(isCancelled()){
                sb.append("File Moving Canceled. ").append("\n");
                // Unprocessed is what remains after moved and failed: 20 rows with 8 moved and 1
                // failed leaves 11.
                sb.append("Unprocessed: ").append((max-fails-successes)).append("\n");
            } else {
                sb.append("All Files Moved. ").append("\n");
            }
            Util_Text_Area_LogViewer_Dialog.showLog(Global.getParentDialog(jSPList),sb.toString(), "File Move Results");
        }
        @Override
        public String doInBackground() {
            String nextName="";
            // Iterates the filtered, sorted items, so only the rows shown are moved.
            for (ListItem li : thefilelistTM.items){
                if(isCancelled()){break;}
                try {
                    nextName=li.vals[0];
                    File next=new File(sourceDir,nextName);
                    // renameTo returns false on failure rather than throwing, and that counts as a
                    // failed move.
                    if(next.renameTo(new File(destinationDir,nextName))){
                        successes++;
                    } else {
                        fails++;
                        sb.append("Move Failed: ").append(nextName).append("\n");
                    }
                } catch(Exception e){
                    fails++;
                    sb.append("Move Exception: ").append(nextName).append("\n");
                    sb.append("Exception: ").append(e.getMessage()).append("\n");
                }
                // Percentage of rows handled, so 3 of 8 gives 37; with no rows the loop never
                // runs, so max is never divided by zero.
                int nv=(((successes+fails)*100)/max);
                //notify listeners
                setProgress(nv);
            }
            return sb.toString();
        }
    }
    
    /**
     * Asks for the destination folder, prepares the progress bar for percent values, and starts a
     * new FileMover.
     */
    private void moveFilesAction(){
        JFileChooser jFC = new JFileChooser();
        jFC.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        jFC.setSize(500, 500);
        jFC.setDialogTitle("Move To Folder Selector");
        int choice = jFC.showDialog(this, "Select Destination Folder");
        if( choice != JFileChooser.APPROVE_OPTION){return;}
        destinationDir = jFC.getSelectedFile();
        jPBProgress.setMaximum(100);
        jPBProgress.setMinimum(0);
        jPBProgress.setValue(0);
        jPBProgress.setStringPainted(true);
        jBCancel.setVisible(true);
        jPBProgress.setVisible(true);
        fm=new FileMover();
        // SwingWorker delivers these events on the event thread; progress drives the bar, and the
        // DONE state re-lists the source and hides the controls.
        fm.addPropertyChangeListener(new PropertyChangeListener(){
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                if(pce.getPropertyName().equals("progress")){
                    int nv=(Integer)pce.getNewValue();
                    jPBProgress.setValue(nv);
                }
                if("state".equals(pce.getPropertyName())
                        && pce.getNewValue().equals(SwingWorker.StateValue.DONE)){
                    listfiles();
                    jPBProgress.setVisible(false);
                    jBCancel.setVisible(false);
                }
            }
        });
        fm.execute();
    }

    /**
     * Updates the toggle text and reapplies the filters; selected means created after.
     */
    private void jTBPrePostClicked(){        
        if(jTBPrePost.isSelected()){
            jTBPrePost.setText("Created After ->");
        } else {
            jTBPrePost.setText("Created Before ->");
        }
        thefilelistTM.refresh();
    }

    /**
     * Pushes a new column to the front, shifts the others down and drops the last: with sorts
     * 0,1,2, a click on column 2 gives 2,0,1 and a first flag of true. Clicking the current first
     * column only flips its flag.
     */
    private void setSort(int col){
        if( sorts[0]!=col){
            sorts[2]=sorts[1];
            sorts[1]=sorts[0];
            sorts[0]=col;
            ascds[2]=ascds[1];
            ascds[1]=ascds[0];
            ascds[0]=true;
        } else {
            ascds[0]=!ascds[0];
        }
    }
    
    /**
     * Switches the table model to list mode (0) or hex view mode (1), sets that mode's column
     * widths and alignment, and then signals a structure change.
     */
    private void settable(int styp){
        if(styp==0){
            thefilelistTM.setTableType(styp);
            TableColumn col = thefilelist.getColumnModel().getColumn(0);
            col.setPreferredWidth(75);
            col.setCellRenderer(tCRRight);
            col= thefilelist.getColumnModel().getColumn(1);
            col.setPreferredWidth(100);
            col.setCellRenderer(tCRCentered);
            col = thefilelist.getColumnModel().getColumn(2);
            col.setWidth(300);
            col.setPreferredWidth(300);
            col.setCellRenderer(tCRCentered);
        }
        if(styp==1){
            thefilelistTM.setTableType(styp);
            thefilelist.getColumnModel().getColumn(0).setWidth(50);
            thefilelist.getColumnModel().getColumn(0).setPreferredWidth(50);
            thefilelist.getColumnModel().getColumn(0).setCellRenderer(tCRRight);
            thefilelist.getColumnModel().getColumn(1).setWidth(200);
            thefilelist.getColumnModel().getColumn(1).setPreferredWidth(200);
            thefilelist.getColumnModel().getColumn(2).setWidth(200);
            thefilelist.getColumnModel().getColumn(2).setPreferredWidth(200);
        }
        thefilelistTM.fireTableStructureChanged();
    }
    
    /**
     * Lists the selected source: storage type 12 for the named folder entry, otherwise the combo
     * text as a path. It derives the extension, type and creation date from each name.
     */
    protected void listfiles(){
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
        String path = jCBSource.getSelectedItem().toString();
        String[] fn;
        if (path.equals("NetPlus Folder")){
            try{
                // Type 12 lists the named folder, and its local directory becomes the move source.
                Virtualfile vf=new Virtualfile(12,"",1);
                fn=vf.getFileNames();
                sourceDir=vf.getMyLocalDirectory();
            }catch(Exception e){
                new Exception_Dialog(Global.getParentWindow(this),e,"Loading NP file List");
                return;
            }
        } else {
            File selFolder=new File(path);
            sourceDir=selFolder;
            fn=selFolder.list();
        }
        try {
            fileListRows.clear();
            for(int j=0;j<fn.length;j++){
                String st=fn[j];
                // Names shorter than four characters are not listed.
                if(st.length()>=4){
                    ListItem jli = new ListItem();
                    fileListRows.add(jli);
                    jli.vals[0]=st;
                    int dotpos = st.lastIndexOf(".");
                    // The extension is the text after the last dot; names without a dot keep an
                    // empty extension.
                    if(dotpos>-1) jli.vals[1]=st.substring(dotpos+1);
                    jli.vals[2] = "Unknown";
                    // Extensions are matched case-sensitively, so a name ending in .prj stays
                    // Unknown.
                    if(jli.vals[1].equals("PRJ")){
                        jli.vals[2] = "Job";
                        // For job and deleted job files, the first eight characters are kept for
                        // the date conversion below.
                        jli.vals[3] = st.substring(0,8);
                    } else if(jli.vals[1].equals("xml")){
                        if(st.startsWith("Project")){
                            jli.vals[2] = "Project";
                        // Project_ and RateCard are both eight characters long, so characters 8 to
                        // 15 follow the prefix.
                        jli.vals[3] = st.substring(8,16);
                        } else if(st.startsWith("RateCard")){
                            jli.vals[2] = "RateCard";
                            jli.vals[3] = st.substring(8,16);
                        } else if(st.equals("network.xml")){
                            jli.vals[2] = "Enterprise Settings";
                        }
                    } else if(jli.vals[1].equals("ARC")){
                        jli.vals[2] = "Deleted Job";
                        jli.vals[3] = st.substring(0,8);
                    } else if(jli.vals[1].equals("inx")){
                        jli.vals[2] = "Job List";
                    } else if(jli.vals[1].equals("ajn")){
                        jli.vals[2] = "Auto Job Number";
                    } else if(jli.vals[1].equals("LOK")){
                        jli.vals[2] = "Lock";
                    } else if(jli.vals[1].equals("tpl")){
                        jli.vals[2] = "Flexi Template";
                    } else if(jli.vals[1].equals("tdt")){
                        jli.vals[2] = "Data Table";
                    } else if(jli.vals[1].equals("DEL")){
                        jli.vals[2] = "Deleted Project";
                    } else if(st.equals("Clients.p3x")){
                        jli.vals[2] = "Client DB (legacy)";
                    } else if(st.equals("Suppliers")){
                        jli.vals[2] = "Supplier DB (legacy)";
                    }
                    try{
                        if(!jli.vals[3].isEmpty()){
                            // The eight characters are read as a base-16 count of seconds, turned
                            // into milliseconds for the Date and formatted; text that is not hex
                            // leaves the created date blank.
                            jli.vals[3]=Global.simpleMySQLDateTimeFormat.format(new Date(Long.parseLong(jli.vals[3], 16)*1000));
                        }
                    }catch(Exception e){
                        System.out.println("Parse Error:"+jli.vals[3]);
                        jli.vals[3]="";
                    }                        
                }
            }
        } catch(Exception ex){
            new Exception_Dialog(Global.getParentWindow(this),ex,"Listing Files");
        }
        // Back to list mode, then the filter and sort are applied to the new rows.
        settable(0);
        thefilelistTM.refresh();
        thefilelistTM.fireTableDataChanged();
        setCursor(Cursor.getDefaultCursor());
    }
    
/***************** TableModels, Table Classes, etc. *******************/
    protected class FileListTableModel extends AbstractTableModel{
        /**
         * 0 shows the filtered file list and 1 the hex view; refresh rebuilds items for the
         * current mode.
         */
        int mode=0;
        String [] fileListColumns= {"File Name","Extension","Type","Created"};
        String [] fileDataColumns= {"Offset","Character","Hex Content"};
        String [] columnNames=fileListColumns;
        /**
         * Rows shown by the table, rebuilt by refresh; empty until the first listing.
         */
        ListItem [] items=new ListItem[0];
        String srchLine="";
        String dateLine="";
        FileListTableModel() {
        }
        /**
         * In list mode the filters are read from the fields, and the passing rows are sorted
         * through the TreeSet; in hex view mode the dump lines are shown unfiltered.
         */
        void refresh(){
            if(mode==0){
                fileListSorter.clear();
                dateLine=jTFDate.getText();
                srchLine=jTFSearch.getText();
                for (ListItem next:fileListRows){
                    if(passesFilter(next)) fileListSorter.add(next);
                }
                items=fileListSorter.toArray(new ListItem[fileListSorter.size()]);
                jLFileCount.setText((items.length)+" files selected out of "+fileListRows.size()+" total files");
            }
            if(mode==1){
                items=fileDataRows.toArray(new ListItem[fileDataRows.size()]);
                jLFileCount.setText((items.length)+" Lines selected of "+fileDataRows.size()+" total lines");
            }
            fireTableDataChanged();
        }
        /**
         * The name must contain the search text. With a date entered, a file counts as older when
         * the typed date sorts after its created text, and the toggle inverts that. Blank created
         * dates sort first, so those files pass the before filter.
         */
        boolean passesFilter(ListItem candidate){
            if(!candidate.vals[0].contains(srchLine)) return false;
            if(!dateLine.isEmpty()){
                boolean isOlder= (dateLine.compareTo(candidate.vals[3])>0);
                if(jTBPrePost.isSelected()){
                    isOlder=!isOlder;
                }
                return isOlder;
            }
            return true;
        }
        /**
         * Changing the mode swaps the column names and tells the table to rebuild its columns.
         */
        void setTableType(int mode){
            this.mode=mode;
            if (mode==0) columnNames=fileListColumns;
            if (mode==1) columnNames=fileDataColumns;
            fireTableStructureChanged();
        }
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }
        @Override
        public int getRowCount() {
            return items.length;
        }
        @Override
        public String getColumnName(int col) {
            return (columnNames[col]);
        }
        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }    
        @Override
        public Object getValueAt(int row, int col) {
            // Returns one of the row's vals, so the column count must stay within the five slots.
            return items[row].vals[col];
        }
    }
    
    /********************  File Functions *********************/
    
    void editfile(){
        // The first call shows the file text for editing and turns the button into Save; the next
        // call asks for confirmation and writes the text area to storage type 9 under the same
        // name.
        if (editing){
            String[] btns= {"Yes","No"};
            int resp =JOptionPane.showOptionDialog(this,
                "Are you sure you want to save: "+editingfilename,
                    "Save Edited File",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    btns,btns[1]);
                // Yes is the first button, index 0, which equals OK_OPTION, so only Yes goes on to
                // save.
                if (resp!=JOptionPane.OK_OPTION) return;
                Virtualfile sf = new Virtualfile(9,editingfilename);
                try {
                    filetext = txtarea.getText();
                    if(!sf.writeString(filetext)){
                        JOptionPane.showMessageDialog(this,
                                "Writestring failed saving "+editingfilename,
                                "Save Error",
                                JOptionPane.ERROR_MESSAGE);            
                        return;
                    } //end if write string
                } catch(IOException ioe){
                    JOptionPane.showMessageDialog(this,
                            "IO Exception Error saving "+editingfilename+"\n"+ioe.getMessage(),
                            "Save Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                } catch(Exception e){
                        JOptionPane.showMessageDialog(this,
                                "Exception Error saving "+editingfilename+"\n"+e.getMessage(),
                                "Save Error",
                                JOptionPane.ERROR_MESSAGE);                    
                        return;                        
                } //end catches
        } else {
            txtarea.setText(filetext);
            jbEditFile.setText("Save");
            jSPList.setVisible(false);
            txtscrlpane.setVisible(true);
            editing=true;                    
        } //end if else
    }
    
    /**
     * Builds hex dump rows of 16 bytes each; a row shows its offset as four hex digits, the
     * printable characters, and each byte as two hex digits.
     */
    void formatFileContent(ListItem rli){
        //take the data in rli and put formatted lines in 
        //fileDataRows if the file size is 0 return
        fileDataRows.clear();
        if (rli.fsize==0) return;
        ListItem rlc=null;
        //format the line
        //determine if a new line is needed,
        //if so, create the ListItem
        //if not, keep the same one
        //perform the necessary formatting
        //add it to fileDataRows
        int ftyp=0;
        // project.inx gets extra marks: a leading row, and a new row every 225 bytes.
        if(rli.vals[0].equals("project.inx")) ftyp=1;
        int k=0;
        settable(1);
        int j=16;
        int t=0;
        if(ftyp==1){
            //Prepend the First Line.
            rlc=new ListItem();
            fileDataRows.add(rlc);
            // Starting j at 15 puts the first byte on the prepended row, so the next byte starts
            // the first normal row, at offset 0001.
            t=-1;
            j=15;
            rlc.vals[0]="0000 | 0000";
        }
        for(int i=0;i<rli.fsize;i++){
            if(j>=16){
                j=0;
                rlc=new ListItem();
                fileDataRows.add(rlc);
                String hex=Integer.toHexString(i);
                while (hex.length()<4){
                    hex="0"+hex;
                }
                rlc.vals[0]=hex;
                if(ftyp==1&&i==0){
                    if(i==1) t=0;
                    hex=Integer.toHexString(t);
                    while (hex.length()<4){
                        hex="0"+hex;
                    }
                    rlc.vals[0]=rlc.vals[0]+" - "+hex;
                }
            } //end if needed to do a new line.
            // In project.inx a new row starts whenever 225 bytes have been counted; with the first
            // byte on the leading row, that first happens at offset 00e2, marked with a star and a
            // count of 0000.
            if(ftyp ==1&&t>=225){
                t=0;
                j=0;
                rlc=new ListItem();
                fileDataRows.add(rlc);
                String hex=Integer.toHexString(i);
                while (hex.length()<4){
                    hex="0"+hex;
                }
                rlc.vals[0]=hex;
                hex=Integer.toHexString(t);
                while (hex.length()<4){
                    hex="0"+hex;
                }
                rlc.vals[0]=rlc.vals[0]+" * "+hex;
            }
            byte h=rli.filecontent[i];
            // Integer.toHexString sign-extends negative bytes, so only the last two digits are
            // kept: byte -1 gives ffffffff and shows ff, while 10 gives a and shows 0a.
            String hs=Integer.toHexString(h);
            if(hs.length()>2){
                hs=hs.substring(hs.length()-2);
            }
            if(hs.length()==1){
                hs="0"+hs;
            }
            rlc.vals[2]=rlc.vals[2]+hs+" ";
            //shows non-printable characters (below 32 or negative) as '.'
            if(h<32){
                h=46;
            } //end if
            if(h<0){
                h=46;
            }
            rlc.vals[1]=rlc.vals[1]+""+((char)h)+" ";
            j++;
            t++;
        } //end for
    } //end Format File Contents;
    
    /**
     * Opens an XML file from storage type 9 when the named folder entry is selected, and from type
     * 10 otherwise. The XMLEditor works on the parsed tree, and the file is written back only when
     * the editor reports saved changes. Returns false only when the file is missing or unreadable.
     */
    private boolean editXMLFile(String filename){
        int filetype=10;
        if(jCBSource.getSelectedIndex()==1) filetype=9;
        Virtualfile vf=new Virtualfile(filetype, editingfilename);
        if(vf.exists()<0) return false;
        String rawContent="";
        try {
            rawContent=vf.readString();
        } catch(Exception e){
            new Exception_Dialog(Global.getParentWindow(jSPList),e,"Saving Edited XML");
            return false;
        }
        ParseXML content=new ParseXML();
        content.parseprep(rawContent);
        content.parse();
        XMLEditor xmleditor=new com.valnolia.XMLEditor(getRootPane(),content);
        if(xmleditor.saveChanges){
            try{
                vf.writeString(xmleditor.content.getXML());                
            } catch(Exception e){
                new Exception_Dialog(Global.getParentWindow(jSPList),e,"Saving Edited XML");
            }
        }
        thefilelistTM.refresh();
        setCursor(Cursor.getDefaultCursor());                        
        return true;
    }
    
    /**
     * Reads any other file whole from storage type 5 into the row, formats the hex dump and
     * switches to the hex view; returns false when the file cannot be found or read.
     */
    private boolean getAfile(ListItem rli){
        //XML files open in the XML editor; other files are read in and shown as offset/character/hex lines.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
        editingfilename=rli.vals[0];
        String ext=editingfilename.toLowerCase();
        if (ext.endsWith(".xml")){
            return this.editXMLFile(editingfilename);
        }
        settable(1);
        Virtualfile vf=new Virtualfile(5,editingfilename);
        try {
            // exists gives the size; a negative value ends the read with false.
            rli.fsize=vf.exists();
            if(rli.fsize<0){
                return false;
            } else {
                jbEditFile.setVisible(true);
                // An empty file gets a one-byte buffer and size 1, so the dump has one row.
                if(rli.fsize==0){
                    filetext=" ";
                    rli.fsize=1;
                    rli.filecontent = new byte[1];
                } else {
                    if(!vf.open("r")){
                        JOptionPane.showMessageDialog(this,
                                "Open error for file: " + rli.vals[0],
                                "Open Error",
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    } //end if open
                    rli.filecontent = new byte[(int)rli.fsize];
                    // The size becomes the count actually read, so the dump covers only the bytes
                    // read.
                    rli.fsize = vf.read(rli.filecontent, 0, (int)rli.fsize);
                    // The bytes are decoded with the platform's default character set.
                    filetext = new String(rli.filecontent);
                } //end if else size is 0. 
            }
                      
        } catch(Exception e){
            JOptionPane.showMessageDialog(this,
                    "Exception reading file: " + rli.vals[0],
                    "Exception",
                    JOptionPane.ERROR_MESSAGE);
            System.out.println(e);
            return false;
        }

        // The dump uses the double-clicked row, which is the same item passed in as rli.
        formatFileContent(thefilelistTM.items[selectedRow]);
        settable(1);
        thefilelistTM.refresh();
        setCursor(Cursor.getDefaultCursor());
        return true;
    }
    
    /**
     * Copies a local file of up to 10,000,000 bytes into storage type 9 under the same name,
     * reading it whole into memory first.
     */
    void uploadFileButtonClicked(){
        JFileChooser jfc = new JFileChooser( System.getProperty("user.dir"));
        jfc.setSize(400,300);
        jfc.setSelectedFile(new File( System.getProperty("user.dir")+"/"));
        int choice=jfc.showDialog(this,"Select");
        if (choice != JFileChooser.APPROVE_OPTION){
            setCursor(Cursor.getDefaultCursor());
            return;
        }
        //Turn the Chosen File into a Virtual File       
        File selected_File=jfc.getSelectedFile();
        String fileName=selected_File.getName();
        if(fileName.equals("")) return;
          
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
        //Transfer the file to virtualfile
        int fsize=(int)(selected_File.length());
        // Files above this size go to the chunked branch instead of being read whole.
        if(fsize<=10000000){
            try{
                byte[] contents = new byte[fsize];
                FileInputStream fis=new FileInputStream(selected_File);
                BufferedInputStream bis=new BufferedInputStream(fis);
                bis.read(contents,0,fsize);
                bis.close();
                // The bytes are written through a P3File of type 9; a false return or an exception
                // shows a message and stops.
                P3File vfTo=new P3File(9,fileName);
                try{
                    if(!vfTo.writeFile(contents)){
                        JOptionPane.showMessageDialog(this,
                            "The file was read in but could not be written out\nto your SHAREDFOLDER.",
                            "File writing error",JOptionPane.ERROR_MESSAGE);
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }
                } catch(Exception ex){
                    JOptionPane.showMessageDialog(this,
                            "The file was read in but had an exception being written out.",
                            "File Eriting Exception",
                            JOptionPane.ERROR_MESSAGE);
                    setCursor(Cursor.getDefaultCursor());
                    return;
                }
            } catch(FileNotFoundException fnfe){
                JOptionPane.showMessageDialog(this,
                        "File not found.",
                        "File Error",
                        JOptionPane.ERROR_MESSAGE);
                System.out.println(fnfe);
            } catch(IOException ioe){
                JOptionPane.showMessageDialog(this,
                        "I/O Error reading File.",
                        "File Error",
                        JOptionPane.ERROR_MESSAGE);
                System.out.println(ioe);
            }
        } else { //handles files larger than 10 million bytes.
            int chunkSize=100000;
            jPBProgress.setVisible(true);
            jPBProgress.setString("PC->Server");
            byte[] chunk=new byte[chunkSize];
            try{
                new FileInputStream(selected_File);
            } catch(Exception e){
                new Exception_Dialog(Global.getParentWindow(this),e,"Uploading File");
            }
           
        }
        setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(this,
            "The file " + fileName + " was successfully uploaded to the SHAREDFOLDER.",
            "File Upload Complete",
            JOptionPane.ERROR_MESSAGE);
    } //end upload file
        /**
         * Copies a file from storage type 9 to a local file the user chooses, in chunks of 100,000
         * bytes, moving the progress bar as the bytes arrive.
         */
        void saveFileButtonClicked() {
            // The storage file name is taken from jLSearch's text.
            String fileToGetAndSave = jLSearch.getText();
            if (fileToGetAndSave.equals("")) {
                JOptionPane.showMessageDialog(this, "No file selected!", "Download a File", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            @SuppressWarnings("SpellCheckingInspection") JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));

            jfc.setSize(400, 300);

            jfc.setSelectedFile(new File(System.getProperty("user.dir") + "/"));

            int choice = jfc.showSaveDialog(this);

            if (choice != JFileChooser.APPROVE_OPTION) {
                setCursor(Cursor.getDefaultCursor());
                return;
            }

            File selected_File = jfc.getSelectedFile(); // returns the chosen file or directory
            String fileName = selected_File.getName();

            if (fileName.equals("")) {
                setCursor(Cursor.getDefaultCursor());
                return;
            }

            // 9 selects the shared folder
            Virtualfile p3fFileToGetAndSave = new Virtualfile(9, fileToGetAndSave);
            // exists gives the size, used as the progress bar maximum.
            long rmtFileSize = p3fFileToGetAndSave.exists();

            System.out.println("Retrieving " + fileToGetAndSave + " length: " + rmtFileSize + '\n');

            jPBProgress.setVisible(true);
            jPBProgress.setString("Server->PC");
            jPBProgress.setMinimum(0);
            jPBProgress.setMaximum((int) rmtFileSize);
            jPBProgress.setValue(0);
            FileOutputStream out = null;
            int cursz;
            try {
                try {
                    if (!p3fFileToGetAndSave.open("r")) {
                        JOptionPane.showMessageDialog(this, "Unable to open: " + fileToGetAndSave
                                        + " from the SHAREDFOLDER\n",
                                "Download a File", JOptionPane.INFORMATION_MESSAGE);
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }
                    out = new FileOutputStream(selected_File.getAbsolutePath());
                    int chunkSize = 100000;
                    byte fileContent[] = new byte[chunkSize];

                    {
                        cursz = 0;

                        int insiz;

                        // Reads until read returns 0 or less, writing exactly the count read each
                        // time, so the last partial chunk is copied without padding.
                        while ((insiz = p3fFileToGetAndSave.read(fileContent, 0, chunkSize)) > 0) {

                            out.write(fileContent, 0, insiz);
                            cursz += insiz;
                            jPBProgress.setValue(cursz);
                            // Forces the bar to paint during the loop.
                            jPBProgress.paintImmediately(0, 0, 800, 100);
                        }
                    }
                } finally {

                    // The output is closed even when a read or write fails.
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (FileNotFoundException fnfe) {
                JOptionPane.showMessageDialog(this, "File not found.\n" + fnfe.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
                System.out.println(fnfe);
                setCursor(Cursor.getDefaultCursor());
                return;
            } catch (IOException ioe) {
                JOptionPane.showMessageDialog(this, "I/O Error reading File.\n" + ioe.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
                System.out.println(ioe);
                setCursor(Cursor.getDefaultCursor());
                return;
            }

            setCursor(Cursor.getDefaultCursor());
            JOptionPane.showMessageDialog(this, "The file " + fileName + " was successfully saved on your computer."
                    , "File Save Complete", JOptionPane.ERROR_MESSAGE);

        }

        //---------------------------------------------------------------------------------
        class LineExtractora {
            /**
             * The text being split, and the index of the next character to read.
             */
            private String instring;
            int strptr;


            LineExtractora(String text) {
                instring = text;

                strptr = 0;
            }

            /*
             * Returns the next line of the text, without carriage returns,
             * or an empty string once the text is used up.
             */
            public String getnext() {
                int lng = instring.length();

                if (strptr >= lng) {
                    return "";
                }

                String rtn = "";

                while (true) {
                    if (strptr >= lng) {
                        break;
                    }

                    char c = instring.charAt(strptr);

                    ++strptr;

                    // Carriage returns are dropped and a line feed ends the line, so "a\r\nb"
                    // gives a, then b, then an empty string; an empty line also yields an empty
                    // string, just like the end of the text.
                    if (c == '\r') {
                        continue;
                    }
                    if (c == '\n') {
                        break;
                    }

                    rtn = rtn + c;
                }

                return rtn;
            }

        }
   }
    //---------------------------------------------------------------------------------------------------------
    // QB panel

    public class QBPanel extends JPanel {

        JButton crSupButt = new JButton("Create Test Vendors");
        JButton crCltButt = new JButton("Create Test Customers");
        JLabel jlabel_start = new JLabel("Start", SwingConstants.RIGHT);
        JTextField jTFstart = new JTextField();
        JLabel jlabel_number = new JLabel("Number", SwingConstants.RIGHT);
        JTextField jTFnumber = new JTextField();
        JLabel jlabel_counter = new JLabel("", SwingConstants.LEFT);
        JButton qbqryButt = new JButton("Send request to QuickBooks");
        JTextArea jTextArea1 = new JTextArea();
        JScrollPane jScrollPane1 = new JScrollPane();
        JTextArea jTextArea2 = new JTextArea();
        JScrollPane jScrollPane2 = new JScrollPane();
        /**
         * List panel for the accounting link, placed under the request and response areas.
         */
        ExtAcctListPanel lstpanel = new ExtAcctListPanel();

        public QBPanel() {
            super.setBorder(Global.BORDERS);
            super.setLayout(null);
            super.setSize(730, 500);

            Global.p3init(crCltButt, this, true, Global.D11B, 180, 20, 20, 20);
            Global.p3init(crSupButt, this, true, Global.D11B, 160, 20, 205, 20);
            Global.p3init(jlabel_start, this, true, Global.D12B, 50, 20, 370, 20);
            Global.p3init(jTFstart, this, true, Global.D11B, 50, 20, 420, 20);
            Global.p3init(jlabel_number, this, true, Global.D12B, 70, 20, 470, 20);
            Global.p3init(jTFnumber, this, true, Global.D11B, 75, 20, 540, 20);
            Global.p3init(jlabel_counter, this, true, Global.D12B, 85, 20, 615, 20);

            Global.p3init(qbqryButt, this, true, Global.D11B, 250, 20, 20, 60);
            Global.p3init(jScrollPane1, this, true, Global.D11B, 350, 150, 20, 85);
            Global.p3init(jScrollPane2, this, true, Global.D11B, 350, 150, 375, 85);

            Global.p3init(lstpanel, this, true, Global.D11B, 705, 250, 20, 250);

            // The start number and the count both default to 1, so one record is created unless
            // they are changed.
            jTFstart.setText("1");
            jTFnumber.setText("1");

            jTFstart.setToolTipText("Starting Vendor number");
            jTFnumber.setToolTipText("Number of Vendors to generate");

            jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
            jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

            qbqryButt.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    jTextArea2.setText("Opening QuickBooks");
                    jTextArea2.paintImmediately(0, 0, 350, 150);

                    // The accounting link must open before any request; on failure the response
                    // area shows the error and nothing is sent.
                    boolean stat = Accounting_Integration.open(getContentPane());
                    if (!stat) {
                        jTextArea2.setText("Open Error: " + stat);
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }

                    jTextArea2.setText("Good Open");
                    jTextArea2.paintImmediately(0, 0, 350, 150);

                    // Sends the request text as typed and shows the reply text in the right-hand
                    // area.
                    jTextArea2.setText(
                            Accounting_Integration.jniExtPkg.doQBXMLQuery(jTextArea1.getText())
                    );

                    setCursor(Cursor.getDefaultCursor());
                }
            });

            // The default request asks for items and for at most three active customers with names
            // from A to Z; it can be edited before sending.
            jTextArea1.setText("<?xml version=\"1.0\" ?>\n" +
                    "<?qbxml version=\"4.0\"?>\n" +
                    "<QBXML>\n" +
                    "  <QBXMLMsgsRq onError=\"continueOnError\">\n" +
                    "\t <ItemQueryRq requestID = \"0\" />\n" +
                    "\t <CustomerQueryRq requestID = \"1\">\n" +
                    "\t\t<MaxReturned>3</MaxReturned>\n" +
                    "\t\t<ActiveStatus>ActiveOnly</ActiveStatus>\n" +
                    "\t\t<NameRangeFilter>\n" +
                    "\t\t  <FromName>A</FromName>\n" +
                    "\t\t  <ToName>Z</ToName>\n" +
                    "\t\t</NameRangeFilter>\n" +
                    "\t </CustomerQueryRq>\n" +
                    "  </QBXMLMsgsRq>\n" +
                    "</QBXML>\n" +
                    "");

            jTextArea1.setWrapStyleWord(true);
            jTextArea1.setTabSize(2);
            jTextArea1.setLineWrap(true);
            jTextArea1.setVisible(true);
            jTextArea1.setEditable(true);
            jTextArea1.setOpaque(false);
            jTextArea1.setForeground(new Color(0, 0, 0));
            jTextArea1.setBackground(new Color(255, 255, 255));
            jTextArea1.setFont(Global.D12B);
            jScrollPane1.getViewport().add(jTextArea1);

            jTextArea2.setText("");

            jTextArea2.setWrapStyleWord(true);
            jTextArea2.setTabSize(2);
            jTextArea2.setLineWrap(true);
            jTextArea2.setVisible(true);
            jTextArea2.setEditable(true);
            jTextArea2.setOpaque(false);
            jTextArea2.setForeground(new Color(0, 0, 0));
            jTextArea2.setBackground(new Color(255, 255, 255));
            jTextArea2.setFont(Global.D12B);
            jScrollPane2.getViewport().add(jTextArea2);

            crCltButt.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // The start and count come from the fields; each pass adds one record whose
                    // name, contact, street, cell and email contain the current number, then
                    // increments it.
                    int startnum = P3Util.stringToInt(jTFstart.getText());

                    int num2generate = P3Util.stringToInt(jTFnumber.getText());

                    boolean stat = Accounting_Integration.open(getContentPane());
                    if (!stat) {
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }

                    boolean ret = false;

                    int i;

                    // A count of 0 or below adds nothing, but the comm log is still shown.
                    for (i = 0; i < num2generate; ++i) {

                        ret = Accounting_Integration.jniExtPkg.addClient(getContentPane(),
                                "Test Clientname " + startnum,
                                "clientcontact " + startnum,
                                "title",
                                "987654321 Maple, Ste " + startnum,
                                "adr2",
                                "Anytown",
                                "MA",
                                "01760",
                                "USA",
                                "555-010-0100",
                                "cell " + startnum,
                                "fax",
                                "tester" + startnum + "@testmail.example",
                                "",
                                "04-1234567",
                                "Auto generated test supplier",
                                "Cat1");

                        jlabel_counter.setText("Added " + startnum);
                        // Painted at once because the loop holds the event thread.
                        jlabel_counter.paintImmediately(0, 0, 440, 35);

                        ++startnum;

                    }

                    // Shows the accounting link's communication log once all records are added.
                    Accounting_Integration.showCommLog(getContentPane());

                    setCursor(Cursor.getDefaultCursor());
                }
            });

            // Same as the customer loop, but adds supplier records.
            crSupButt.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    int startnum = P3Util.stringToInt(jTFstart.getText());

                    int num2generate = P3Util.stringToInt(jTFnumber.getText());

                    boolean stat = Accounting_Integration.open(getContentPane());
                    if (!stat) {
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }

                    boolean ret = false;

                    int i;

                    for (i = 0; i < num2generate; ++i) {

                        ret = Accounting_Integration.jniExtPkg.addSupplier(getContentPane(),
                                "Test supname " + startnum,
                                "supcontact " + startnum,
                                "title",
                                "123 Maple, Ste " + startnum,
                                "adr2",
                                "Anytown",
                                "MA",
                                "01760",
                                "USA",
                                "555-010-0100",
                                "cell " + startnum,
                                "fax",
                                "tester" + startnum + "@testmail.example",
                                "",
                                "04-1234567",
                                "Auto generated test supplier",
                                "Cat1");

                        jlabel_counter.setText("Added " + startnum);
                        jlabel_counter.paintImmediately(0, 0, 440, 35);

                        ++startnum;

                    }

                    Accounting_Integration.showCommLog(getContentPane());

                    setCursor(Cursor.getDefaultCursor());
                }
            });

        }

    } // class QBPanel

    @SuppressWarnings("SpellCheckingInspection")
    public class MiscPanel extends JPanel {

        JLabel jLabel_title = new JLabel();
        JTextArea jTextArea1 = new JTextArea();
        JScrollPane jScrollPane1 = new JScrollPane();
        JTextField jTF1 = new JTextField();
        JTextField jTFrfqid = new JTextField();
        JTextField jTFrfqst = new JTextField();
        JButton butt1 = new JButton("Show Job Number");
        JButton butset = new JButton("Store Job Number");

        JTextField jTFjobnumi = new JTextField();
        JTextField jTFjobnumo = new JTextField();

        JButton butgetlockinfo = new JButton("Get Lock Info");
        JTextField jTFlockname = new JTextField();


        JButton butt2 = new JButton("Execute command");
        JButton buttrfqreset = new JButton("Reset RFQ Status");

        public MiscPanel() {
            super(null);
            super.setBorder(Global.BORDERS);
            super.setSize(700, 500);

            jTextArea1.setText("No text yet");
            jTextArea1.setWrapStyleWord(true);
            jTextArea1.setTabSize(2);
            jTextArea1.setLineWrap(true);
            jTextArea1.setVisible(true);
            jTextArea1.setEditable(false);
            jTextArea1.setRequestFocusEnabled(false);
            jTextArea1.setOpaque(false);
            jTextArea1.setForeground(new Color(0, 0, 0));
            jTextArea1.setFont(Global.D12B);
            jScrollPane1.getViewport().add(jTextArea1);
            jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

            butt2.setToolTipText("Execute command in jTF1");
            jTF1.setToolTipText("jTF1");

            jTFrfqid.setToolTipText("Id of RFQ to reset");
            jTFrfqst.setToolTipText("RFQ status - must be O R F");

            jTFjobnumi.setToolTipText("Job number to set");
            jTFjobnumo.setToolTipText("Job number read");

            jTFlockname.setToolTipText("Lock name to get info about");
            // Preset lock name for the lock info button.
            jTFlockname.setText("4558cfe6.LOK");


            Global.p3init(jScrollPane1, this, true, Global.D12B, 300, 150, 20, 20);
            Global.p3init(butt2, this, true, Global.D12B, 190, 30, 340, 20);
            Global.p3init(jTF1, this, true, Global.D12B, 100, 25, 535, 20);
            Global.p3init(buttrfqreset, this, true, Global.D12B, 190, 30, 340, 50);
            Global.p3init(jTFrfqid, this, true, Global.D12B, 50, 25, 535, 50);
            Global.p3init(jTFrfqst, this, true, Global.D12B, 50, 25, 550, 50);

            // Locks and loads the job number data when the panel is built; the outer dialog
            // releases it on close.
            user.lockAndLoadJobNumerData();

            // Shows the index, maximum and lead values just loaded.
            jTextArea1.append("\nIndex: " + user.autoJobNumIndex + " max: " + user.autoJobNumMax + " lead: " + user.autoJobNumLead);

            Global.p3init(butt1, this, true, Global.D12B, 190, 30, 340, 80);
            Global.p3init(jTFjobnumi, this, true, Global.D12B, 50, 25, 535, 80);

            Global.p3init(butset, this, true, Global.D12B, 190, 30, 340, 110);
            Global.p3init(jTFjobnumo, this, true, Global.D12B, 50, 25, 535, 110);

            Global.p3init(butgetlockinfo, this, true, Global.D12B, 190, 30, 340, 140);
            Global.p3init(jTFlockname, this, true, Global.D12B, 150, 25, 535, 140);

            butt2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Runtime.exec splits the text at white space into a program and its
                    // arguments; only a failure to start is reported.
                    String cmd = jTF1.getText();

                    try {
                        Runtime rt = Runtime.getRuntime();

                        rt.exec(cmd);

                    } catch (IOException io) {
                        JOptionPane.showMessageDialog(null, "There was an error executing:\n" + cmd, "P3Update Startup Error", JOptionPane.WARNING_MESSAGE);
                    }
                }
            });

            buttrfqreset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String idbuf = jTFrfqid.getText();
                    String stbuf = jTFrfqst.getText();

                    // Only the exact single letters O, R and F are accepted; anything else, lower
                    // case included, is rejected before the call.
                    if (!stbuf.equals("O") && !stbuf.equals("R") && !stbuf.equals("F")) {
                        jTextArea1.setText("Invalid RFQ Status specified!");
                    }
                    else {
                        jTextArea1.setText(Fetch_Prices.resetRFQstatus(idbuf, stbuf));
                    }
                }
            });

            butt1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // Calls getJobNumerAndIncrement and then shows the three job number values.
                    user.getJobNumerAndIncrement();

                    jTextArea1.append("\nIndex: " + user.autoJobNumIndex + " max: " + user.autoJobNumMax + " lead: " + user.autoJobNumLead);
                }
            });


            butset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // Stores the text of jTFjobnumo with the fixed values 10 and Y through
                    // SaveAndUnlockJobNumerData, then locks and loads again, so the panel still
                    // holds the lock that the close handler releases.
                    user.SaveAndUnlockJobNumerData(jTFjobnumo.getText(), "10", "Y");

                    user.lockAndLoadJobNumerData();

                    jTextArea1.append("\nIndex: " + user.autoJobNumIndex + " max: " + user.autoJobNumMax + " lead: " + user.autoJobNumLead);
                }
            });


            butgetlockinfo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    String lockname = jTFlockname.getText();

                    // Empty names, and names shorter than four characters, are refused before a
                    // NetLock is built.
                    if (lockname.equals("")) {
                        jTextArea1.append("\nLock name must not be blank/n");
                        return;
                    }
                    else if (lockname.length() < 4) {
                        jTextArea1.append("\nLock name must be greater than 4 characters./n");
                        return;
                    }

                    NetLock thelock = new NetLock(lockname);

                    String rslt = thelock.getLockInfo();

                    // Shows the lock info text and the email held by the lock.
                    jTextArea1.append("\nLock info for: " + lockname + "\nresult: " + rslt +
                            "\nEmail: " + thelock.email + "\n");

                }
            });


        }

    } // class MiscPanel
  // communication test panel
  public class CommTestPanel extends JPanel
  {

    JLabel jlabel_plan   = new JLabel("",JLabel.LEFT);
    JLabel jlabel_title  = new JLabel("Last Comm Request",JLabel.LEFT);
    JLabel jlabel_status = new JLabel("",JLabel.LEFT);
    JButton BrowseOut = new JButton("Sent Packet");
    JButton BrowseIn = new JButton("Rcvd Packet");

    JTextArea jTextAreaREQ = new JTextArea();                                        // text area for scrlpaneREQ
    JScrollPane xmlREQscrlpane = new JScrollPane();
    JTextArea jTextAreaRSP = new JTextArea();
    JScrollPane xmlRSPscrlpane = new JScrollPane();

    public CommTestPanel()  // start of CommTestPanel
    {
      super(null);

      this.setBorder(Global.BORDERS);
      this.setSize(700, 500);

      // The layout runs down the panel: y grows after each row, giving the header, the two
      // buttons, the request area, the status line and the response area.
      int x = 5;
      int y = 5;
      int yinc = 20;

      Global.p3init(jlabel_plan, this, true, Global.D12B, 340, yinc,
                    x, y);
      Global.p3init(jlabel_title, this, true, Global.D12B, 120, yinc,
                    350, y);
      y = y + 20;

      Global.p3init(BrowseOut,   this, true, Global.D12B, 150, yinc,
                    20, y);
      Global.p3init(BrowseIn,   this, true, Global.D12B, 150, yinc,
                    175, y);
      y = y + 30;

      Global.p3init(xmlREQscrlpane, this, true, Global.D12B, 675, 215,
                    20, y);
      y = y + 220;

      Global.p3init(jlabel_status, this, true, Global.D12B, 660, yinc,
                    20, y);
      y = y + 25;

      Global.p3init(xmlRSPscrlpane, this, true, Global.D12B, 675, 185,
                    20, y);

      jTextAreaREQ.setWrapStyleWord(true);
      jTextAreaREQ.setTabSize(2);
      jTextAreaREQ.setLineWrap(true);
      jTextAreaREQ.setVisible(true);
      jTextAreaREQ.setEditable(true);
      jTextAreaREQ.setForeground(new Color(187, 0,   0));
      jTextAreaREQ.setFont(Global.D12B);

      xmlREQscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlREQscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      xmlREQscrlpane.getViewport().add( jTextAreaREQ );

      jTextAreaRSP.setWrapStyleWord(true);
      jTextAreaRSP.setTabSize(2);
      jTextAreaRSP.setLineWrap(true);
      jTextAreaRSP.setVisible(true);
      jTextAreaRSP.setEditable(true);
      jTextAreaRSP.setForeground(new Color(187, 0,   0));
      jTextAreaRSP.setFont(Global.D12B);

      xmlRSPscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.getViewport().add( jTextAreaRSP );

      BrowseOut.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Writes the last request node and packet as an XML debug file and opens it in the
          // browser; when there is no request yet, a placeholder document is written.
          PrintHTML out =  new PrintHTML();
                 out.filename = "debug";
                 out.setOutputType("xml");
                 out.open();
          if (Global.serverRequest == null) {
            out.write("<xml><title>No Comm object</title></xml>");
          }
          else {
            out.write(
                  Global.serverRequest.requestNode  +
                  Global.serverRequest.requestPacket);
          }
                 out.close("dummy");
                 out.displayInBrowser();
        }});

        BrowseIn.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            // Same as the sent packet button, but for the raw response.
            PrintHTML out =  new PrintHTML();
                   out.filename = "debug";
                   out.setOutputType("xml");
                   out.open();
            if (Global.serverRequest == null) {
              out.write("<xml><title>No Comm object</title></xml>");
            }
            else {
              out.write(Global.serverRequest.requestRawResponse);
            }
                   out.close("dummy");
                   out.displayInBrowser();
          }});

      // Fills the areas once, from the request present when the panel is built; later sends update
      // them only through filltxtareaMsginMid.
      filltxtarea();
    }    // end of CommTestPanel

    /**
     * Shows the comm URL, the last error text, the request node and packet, and the raw response
     * of the global server request, or placeholders when there is none.
     */
    private void filltxtarea() {

        if (Global.serverRequest == null) {
          jlabel_plan.setText("");
          jTextAreaREQ.setText("No Comm object");
          jTextAreaRSP.setText("No Comm object");
        }
        else {
          jlabel_plan.setText("Comm URL: " + user.getComURL());
          jlabel_status.setText("" + Global.serverRequest.lastErrorText);
          jTextAreaREQ.setText(Global.serverRequest.requestNode +
                               Global.serverRequest.requestPacket);
          jTextAreaRSP.setText(
                               Global.serverRequest.requestRawResponse);
        }
    }

    // Like filltxtarea, with the given status messages appended to the request text.
    void filltxtareaMsginMid(String msgInMid) {

      if (Global.serverRequest == null) {
        jlabel_plan.setText("");
        jTextAreaREQ.setText("No Comm object");
        jTextAreaRSP.setText("No Comm object");
      }
      else {
        jlabel_plan.setText(
          "Comm URL: " + user.getComURL());
        jlabel_status.setText(
          ""           + Global.serverRequest.lastErrorText);
        // The status messages follow a divider line after the request packet.
        jTextAreaREQ.setText(
                             Global.serverRequest.requestNode +
                             Global.serverRequest.requestPacket +
                                    " --------------------  Status Messages  ----------------------\n"+
                                    msgInMid);
        jTextAreaRSP.setText(
                             Global.serverRequest.requestRawResponse);
      }
    }

  }

  /*********************************\
   APICallTestPanel
   \*********************************/
  public class APICallTestPanel extends JPanel {
    JLabel  jLTitle   = new JLabel("API Testing Gizmo", JLabel.LEFT);
    JLabel  jLURL     = new JLabel("", JLabel.LEFT)   ;
    JLabel  jLMessage = new JLabel("", JLabel.LEFT)   ;
    JButton jBMessage = new JButton("Set Message")  ;
    JButton jBURL     = new JButton("Set URL")      ;
    JButton jBSubmit  = new JButton("Submit Request");

    JTextArea  jTextAreaREQ = new JTextArea();                                        // text area for scrlpaneREQ
    JScrollPane xmlREQscrlpane = new JScrollPane()            ;
    /**
     * Response area; its scroll pane is created hidden.
     */
    Util_Clean_Text    jTextAreaRSP      = new Util_Clean_Text();
    JScrollPane xmlRSPscrlpane = new JScrollPane()            ;
    /**
     * URL and message for the request; both stay null until set through their buttons.
     */
    String      requestURL;
    String      requestData;

    public APICallTestPanel()
    {
      super(null);

      this.setBorder(Global.BORDERS);
      this.setSize(700, 500);

      final int yinc = 20;

      Global.p3init(jLTitle    , this, true, Global.D12B, 125, yinc,  5,   5);

      Global.p3init(jLMessage  , this, true, Global.D12B, 400, yinc, 175, 25);
      Global.p3init(jLURL      , this, true, Global.D12B, 400, yinc, 175, 50);
      Global.p3init(jBMessage  , this, true, Global.D12B, 150, yinc,  20, 25);
      Global.p3init(jBURL      , this, true, Global.D12B, 150, yinc,  20, 50);
      Global.p3init(jBSubmit   , this, true, Global.D12B, 150, yinc,  20, 75);
      Global.p3init(xmlREQscrlpane, this, true,  Global.D12B, 710, 400,  5, 105);
      Global.p3init(xmlRSPscrlpane, this, false, Global.D12B, 710, 185,  5, 300);

      xmlREQscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlREQscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

      xmlRSPscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

      xmlREQscrlpane.getViewport().add( jTextAreaREQ );
      xmlRSPscrlpane.getViewport().add( jTextAreaRSP );

      jTextAreaREQ.setVisible(true);
      jTextAreaREQ.setWrapStyleWord(true);
      jTextAreaREQ.setTabSize(2);
      jTextAreaREQ.setLineWrap(true);
      jTextAreaREQ.setEditable(true);
      jTextAreaREQ.setFont(Global.D12B);

      jTextAreaRSP.setVisible(true);
      jTextAreaRSP.setWrapStyleWord(true);
      jTextAreaRSP.setTabSize(2);
      jTextAreaRSP.setLineWrap(true);
      jTextAreaRSP.setEditable(true);
      jTextAreaRSP.setFont(Global.D12B);

      jBURL.addActionListener(new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent e){ setURL(); }});

      jBMessage.addActionListener(new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent e){ setData(); }});

      jBSubmit.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Sends the chosen URL and message, passing the request area to the APIRequest as well.
          APIRequest apir = new APIRequest(requestURL,requestData,jTextAreaREQ);
          apir.sendRequest();
        }});
    }

    /**
     * Prompts with the first preset URL; cancelling keeps the previous URL, and a chosen one is
     * shown and added to the request area.
     */
    private void setURL(){

    // use showInputDialog
    String [] urls = new String[] {"https://test.vendor.example/api/awrc/order/update/58235a4e.PRJ",
                                   "",""};

    Object obj = JOptionPane.showInputDialog(jBURL, "Set the target URL.___________________________________________",urls[0]);

    if (obj == null) {
      return;
    }

    jLURL.setText(obj.toString());
    requestURL =  obj.toString();
    jTextAreaREQ.append(requestURL+"\n");
    }

    /**
     * The message is reset to Hello World! before the prompt, so cancelling leaves that text
     * rather than an earlier message.
     */
    private void setData(){

      // use showInputDialog
      requestData = "Hello World!";

      Object obj = JOptionPane.showInputDialog(jBMessage, "Set the message.", requestData);

      if (obj == null) {
        return;
      }

      jLMessage.setText(obj.toString());
      requestData =  obj.toString();
      jTextAreaREQ.append(requestData+"\n");
      }
  }

  /*********************************\
   EmailTestPanel2
   \*********************************/
  public class EmailTestPanel2 extends JPanel {
    /**
     * One email object kept for the panel's life, so images and attachments added by the buttons
     * stay on it for the next send.
     */
    SendEmail emailobject= new SendEmail();

    JLabel jlabel_plan   = new JLabel("New General Email Test", JLabel.LEFT);
    JLabel jlabel_title  = new JLabel("jlabel_plan label", JLabel.LEFT);
    JLabel jlabel_status = new JLabel("jlabel_status label", JLabel.LEFT);
    JButton SendEmail     = new JButton("Send Email");
    JButton SendEmailpopup = new JButton("Send Email with Popup");

    JButton AddImage4HTML    = new JButton("Add Image for HTML");
    JLabel jlimagename  = new JLabel( "name", JLabel.RIGHT);
    JTextField jtfimagename  = new JTextField();
    JLabel jlimagetype  = new JLabel( "type", JLabel.RIGHT);
    JTextField jtfimagetype  = new JTextField();

    JButton AddAttachment    = new JButton("Add Attachment");
    JLabel jlattachname  = new JLabel( "Name", JLabel.RIGHT);
    JTextField jtfattachname  = new JTextField();

    JLabel jlto    = new JLabel( "TO", JLabel.RIGHT);
    JTextField jtfto  = new JTextField();
    JLabel jlcc    = new JLabel( "CC", JLabel.RIGHT);
    JTextField jtfcc  = new JTextField();

    JLabel jlsubject    = new JLabel( "Subject", JLabel.RIGHT);
    JTextField jtfsubject  = new JTextField();

    JCheckBox    jcbRtnRcpt = new JCheckBox("Request Return Receipt");

    /**
     * Envelope choices by index; sendrequest maps them to N, T, B and Y.
     */
    String[]      optsenv           = {
	"None", "Top Only", "Bottom Only", "Both",};
    JComboBox<String> jcbenvelope     = new JComboBox<>(optsenv);

    JLabel      jlhtml = new JLabel("HTML Body", JLabel.RIGHT);
    JButton jbaddimg        = new JButton("Add IMG text");
    JTextArea     jtahtml   = new JTextArea();
    JScrollPane jsphtml = new JScrollPane();
    JTextArea     jtatext   = new JTextArea();
    JScrollPane jsptext = new JScrollPane();

    Util_Clean_Text jTextAreaRSP      = new Util_Clean_Text();
    JScrollPane xmlRSPscrlpane = new JScrollPane();
    /**
     * Width and height used for immediate repaints of the response area.
     */
    int scrlpaneX                           = 675;
    int scrlpaneY                           = 85;
    String mainrqst = "";

    public EmailTestPanel2()
    {
      super(null);

      this.setBorder(Global.BORDERS);
      this.setSize(700, 500);

      jtfcc.setForeground(new Color(170, 0,0));
      jtfto.setForeground(new Color(170, 0,0));
      jtfsubject.setForeground(new Color(170, 0,0));
      jtfimagename.setForeground(new Color(170, 0,0));
      jtfimagetype.setForeground(new Color(170, 0,0));

      jtahtml.setForeground(new Color(187, 0,0));
      jTextAreaRSP.setForeground(new Color(187, 0,0));

      jtfattachname.setForeground(new Color(170, 0,0));

      // Preset subject, recipient and image type.
      jtfsubject.setText("Test Email ");
      jtfto.setText("tester@mail.example");
      jtfimagetype.setText("image/jpeg");

      int x = 5;
      int y = 5;
      int yinc = 20;

      Global.p3init(jlabel_title, this, true, Global.D12B, 125, yinc, x, y );
      Global.p3init(jlabel_plan, this, true, Global.D12B, 120, yinc, 135, y );
      Global.p3init(jlabel_status, this, true, Global.D12B, 400, yinc, 260, y );
      y += 20;

      Global.p3init(SendEmail, this, true, Global.D12B, 200, yinc, 500, y );
      y += 25;
      Global.p3init(SendEmailpopup, this, true, Global.D12B, 200, yinc, 500, y );
      y = 40;

      Global.p3init(jlto, this, true, Global.D12B, 75, 20, 20, y);
      Global.p3init(jtfto, this, true, Global.D12B, 200, 20,  100, y );
      y += 25;
      Global.p3init(jlcc, this, true, Global.D12B, 75, 20, 20, y);
      Global.p3init(jtfcc, this, true, Global.D12B, 200, 20, 100, y );
      y += 25;

      Global.p3init(jlsubject, this, true, Global.D12B, 75, 20, 20, y);
      Global.p3init(jtfsubject, this, true, Global.D12B, 200, 20,  100,  y );
      y += 25;
      Global.p3init(AddImage4HTML, this, true, Global.D12B, 150, 20, 20, y );
      int z = 175;
      Global.p3init(jlimagename, this, true, Global.D12B, 50, 20, z, y);
      Global.p3init(jtfimagename, this, true, Global.D12B, 100, 20, z+55,  y );
      z = z + 160;
      Global.p3init(jlimagetype, this, true, Global.D12B, 50, 20, z, y);
      Global.p3init(jtfimagetype, this, true, Global.D12B, 100, 20, z+55,  y );
      y = y + 25;

      Global.p3init(AddAttachment, this, true, Global.D12B, 150, 20, 20, y );
      z = 175;
      Global.p3init(jlattachname, this, true, Global.D12B, 50, 20, z, y);
      Global.p3init(jtfattachname, this, true, Global.D12B, 150, 20, z+55,  y );
      y = y + 25;

      Global.p3init(jcbenvelope,       this, true,  Global.D12B,125, 20, 20, y);
      Global.p3init(jcbRtnRcpt,   this, true,  Global.D12B,200, 20, 150, y);
      y = y + 25;
      Global.p3init(jlhtml, this, true, Global.D12B, 70, 20, 20, y);
      Global.p3init(jbaddimg, this, true, Global.D12B, 150, 20, 95, y );
      y = y + 25;
      Global.p3init(jsphtml, this, true, Global.D12B, 675, 100,  20, y );
      y = y + 115;
      Global.p3init(jlabel_status, this, true, Global.D12B, 675, 60, 20, y );
      y = y + 70;
      Global.p3init(xmlRSPscrlpane, this, true, Global.D12B, 675, 85, 20, y );

      //--------------
      // HTML Text
      //--------------
      jtahtml.setWrapStyleWord(true);
      jtahtml.setTabSize(2);
      jtahtml.setLineWrap(true);
      jtahtml.setVisible(true);
      jtahtml.setEditable(true);
      jtahtml.setFont(Global.D12B);
      jtahtml.setText("<B>Email HTML text goes here</B>");

      jsphtml.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      jsphtml.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      jsphtml.getViewport().add(jtahtml);

      //--------------
      // Plain Text
      //--------------
      jtatext.setWrapStyleWord(true);
      jtatext.setTabSize(2);
      jtatext.setLineWrap(true);
      jtatext.setVisible(true);
      jtatext.setEditable(true);
      jtatext.setForeground(new Color(187, 0,0));
      jtatext.setFont(Global.D12B);
      // The plain text part is taken from this area's text, preset here.
      jtatext.setText("Email text goes here");

      jsptext.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      jsptext.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      jsptext.getViewport().add(jtatext);

      jTextAreaRSP.setWrapStyleWord(true);
      jTextAreaRSP.setTabSize(2);
      jTextAreaRSP.setLineWrap(true);
      jTextAreaRSP.setVisible(true);
      jTextAreaRSP.setEditable(true);
      jTextAreaRSP.setFont(Global.D12B);

      xmlRSPscrlpane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      xmlRSPscrlpane.getViewport().add(jTextAreaRSP);

      SendEmail.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) { sendrequest(false); }});

      SendEmailpopup.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) { sendrequest(true); }});

      jbaddimg.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Adds an IMG tag whose source is the name in the image name field, the same name given
          // when the image is added.
          jtahtml.append(
              "<br />\n<IMG SRC=\""+jtfimagename.getText()+"\">\n");
        }});

      AddImage4HTML.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          JFileChooser jfc = new JFileChooser();
          jfc.setDialogTitle("Choose File to Add as an Image");
          jfc.setDialogType(JFileChooser.OPEN_DIALOG);
          jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
          // Starts in a folder named My Documents, resolved against the working directory.
          jfc.setCurrentDirectory(new File("My Documents"));
          jfc.setApproveButtonText("Add Image File");
          int choice = jfc.showDialog(null, "Add File");
          if (choice == JFileChooser.APPROVE_OPTION) {
            jfc.getCurrentDirectory().getPath();
            jfc.getSelectedFile().length();
            String fpath = jfc.getSelectedFile().getPath();

            // The image is registered under the typed name and content type, and the result is
            // reported in a message.
            if (emailobject.addHTMLImage(jtfimagename.getText(),jtfimagetype.getText(),fpath)) {
                JOptionPane.showMessageDialog(
                    null, "Image successfully added", "Successful",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(
                    null, "Attempt to add image failed",
                    "Add Failed", JOptionPane.INFORMATION_MESSAGE);
            }
          }
        }});

      AddAttachment.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          JFileChooser jfc = new JFileChooser();
          jfc.setDialogTitle("Choose File to Attach");
          jfc.setDialogType(JFileChooser.OPEN_DIALOG);
          jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
          jfc.setCurrentDirectory(new File("My Documents"));
          jfc.setApproveButtonText("Attach File");
          int choice = jfc.showDialog(null, "Attach File");
          if (choice == JFileChooser.APPROVE_OPTION) {
            jfc.getCurrentDirectory().getPath();
            jfc.getSelectedFile().length();
            String fpath = jfc.getSelectedFile().getPath();

            // The attachment is registered under the typed name, and the result is reported in a
            // message.
            if (emailobject.addAttachment(jtfattachname.getText(),fpath)) {
                JOptionPane.showMessageDialog(
                    null, "Attachment successfully added", "Successful",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(
                    null, "Attempt to add attachment failed",
                    "Add Failed", JOptionPane.INFORMATION_MESSAGE);
            }
          }
        }});
    }

    /**
    * Sends the test email built from the panel fields.
    *
    * @param popup send through the popup dialog when true
    */
    void sendrequest(boolean popup) {
      String msg;

      emailobject.setTo(jtfto.getText());
      emailobject.setCc(jtfcc.getText());
      emailobject.setSubject(jtfsubject.getText());
      emailobject.setHTMLcontent(jtahtml.getText());
      emailobject.setTextContent(jtatext.getText());

      // Maps the combo index to the envelope code: 0 gives N, 1 T, 2 B and 3 Y.
      switch (jcbenvelope.getSelectedIndex()) {
      case 0:
        emailobject.setEnvelope("N");
        break;
      case 1:
        emailobject.setEnvelope("T");
        break;
      case 2:
        emailobject.setEnvelope("B");
        break;
      case 3:
        emailobject.setEnvelope("Y");
        break;
      }

      if (jcbRtnRcpt.isSelected()) {
        emailobject.setReturnReceipt( true);
      }
      else {
        emailobject.setReturnReceipt( false);
      }

      jTextAreaRSP.setText("");
      // The email object writes its request messages into the response area, cleared just before.
      emailobject.setRequestMsgArea(jTextAreaRSP);

      boolean rslt = false;
      // Popup mode sends through sendWithPopup with a fixed title; otherwise doRequest is called
      // directly.
      if (popup) {
        rslt = emailobject.sendWithPopup("This is a POPUP title");
      }
      else {
        rslt = emailobject.doRequest();
      }

      // On failure the error text is shown in the area and in a connection help message, and the
      // method returns before the comm panel and the attachments are touched.
      if (!rslt) {
        jTextAreaRSP.append(emailobject.lastErrorText);
        jTextAreaRSP.paintImmediately(0, 0, scrlpaneX, scrlpaneY);
        msg =   "There was a problem connecting to the P3Software Server from your computer.\n" +
                "1) Make sure your computer has an established Internet connection.\n"+
                "2) If you are connected, your local network may be protected by a\n"+
                "   Proxy server. If so, you will need to enter your proxy server information\n"+
                "   in My Settings before connecting to the P3Software Server.\r\n"+
                emailobject.lastErrorText;
        JOptionPane.showMessageDialog(this,
                                        msg,
                                        "Problem Establishing Server Connection",
                                        JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      String rtntxt = emailobject.getRequestResultString();

      jTextAreaRSP.append(rtntxt);
      jTextAreaRSP.paintImmediately(0, 0, scrlpaneX, scrlpaneY);
      // The comm panel is refreshed, with the email object's error text placed after the request
      // packet.
      commTestPanel.filltxtareaMsginMid(emailobject.errortext);
      // These calls run only after a successful send, with empty arguments on the same email
      // object.
      emailobject.addAttachment("", "");
      emailobject.addHTMLImage("", "", "");
    }
  }
  public class JacksTestPanel extends JPanel
  {
    JLabel      jlabel_title = new JLabel("Datatable Test");
    JButton     testInit     = new JButton();
    JButton     testReadFirst= new JButton();
    JButton     testReadNext = new JButton();
    JButton     testPurge    = new JButton();
    JButton     testWrite    = new JButton();
    JTextField  jTFcol1      = new JTextField();
    JTextField  jTFcol2      = new JTextField();
    JTextField  jTFcol3      = new JTextField();
    JTextField  jTFcol4      = new JTextField();
    JButton       testLockInfo      = new JButton();
    JTextField    jTFLockName       = new JTextField();
    JTextArea jTextAreaRSP         = new JTextArea();
    JScrollPane jvsRSPscrlpane     = new JScrollPane();
    /**
     * Data table file in storage type 9 that every button of this panel acts on.
     */
    Virtualfile dtbl = null;
    /**
     * Update token from the last read, shown after each read.
     */
    String dtoken    = "";
    /**
     * Running log shown in the response area; each button appends to it and redisplays the whole
     * text.
     */
    String dsp = "";
      
    public JacksTestPanel()
    {
      super(null);
      super.setBorder( Global.BORDERS );
      super.setSize(700, 500);
      dtbl = new Virtualfile(9, "gunka");
      
        //Data Table Init
      Global.p3init(jlabel_title, this, true,  Global.D12P, 690, 20,  5,  5);
      jlabel_title.setHorizontalAlignment(jlabel_title.CENTER);
      Global.p3init(testInit, this, true,  Global.D10B, 100, 25,  5,  30);
      testInit.setText("Initialize");
      testInit.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp = "Initializing\n";
          jTextAreaRSP.setText(dsp);
          // A result of -1 is reported as a missing file; any other value deletes the file before
          // a fresh one is started.
          long exist = dtbl.exists();
          if(exist == -1)
            dsp += "Does not exist\n";
          else
          {
            dsp += "File exists - Deleting\n";
            jTextAreaRSP.setText(dsp);
            boolean excpt = false;
            try
            {
              dtbl.deleteFile(); 
            }catch(Exception ee)
            {
              dsp += "Delete exception: " + ee.getMessage() + "\n";
              excpt = true;
            }
            if ( ! excpt)
            dsp += "Delete successful\n";
          }//end if the file did not exist
          jTextAreaRSP.setText(dsp);
          dsp += "Now Appending Record\n";
          jTextAreaRSP.setText(dsp);
          DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
          Date date = new Date();
          // Writes a header row and one row keyed by the current date and time, with fields
          // separated by tabs.
          String dtm = "TheKey\tFName\tLName\n"+
                       dateFormat.format(date)+"\tTom\tJones\n";
          dsp += "Appending: "+dtm;
          boolean rslt = false;
          // An exception leaves rslt false, so the stored error text is shown.
          try{rslt = dtbl.saveTableRecord(dtm);}catch(Exception e1){}
          dsp += "Status: ";
          if( ! rslt)
            dsp += "Error: "+dtbl.lastExceptionErrorText;
          else
            dsp += "Good return";
          dsp += "\n";
          jTextAreaRSP.setText(dsp);
        }//end on button click
      });//end addAction for button
      
        //Data Table Read First
      Global.p3init(testReadFirst, this, true,  Global.D10B, 100, 25,  115, 30);
      testReadFirst.setText("Get First");
      testReadFirst.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nGet First\n";
          jTextAreaRSP.setText(dsp);
          dtoken = "";
          String rslt = "";
          try
          {
            // The token is reset first, so getRecordUpdates reads from the start; a null result
            // means an error, and the token is left empty.
            dtbl.resetTableToken();
            rslt = dtbl.getRecordUpdates();
          }catch(Exception e1){}
          if (rslt == null)
          {
            rslt = dtbl.lastExceptionErrorText;
          }
          else
          {
            dtoken = dtbl.getRecordUpdateToken();
          }//end if not return updated records
          dsp += "Token:"+dtoken+":\n";
          dsp += "First read:\n---------------------------\n";
          dsp += rslt+"---------------------------\n";
          jTextAreaRSP.setText(dsp);
        }//end do read first
      });//end addAction for button
      
        //Data Table Read Next
      Global.p3init(testReadNext, this, true,  Global.D10B, 100, 25, 225, 30);
      testReadNext.setText("Get Updates");
      testReadNext.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nGet Updates\n";
          jTextAreaRSP.setText(dsp);
          String rslt = "";
          // Reads from the current token onward; a null result shows the error and keeps the old
          // token.
          try{rslt = dtbl.getRecordUpdates();}catch(Exception e1){}
          if (rslt == null)
          {
            rslt = dtbl.lastExceptionErrorText;
          }
          else
          {
            dtoken = dtbl.getRecordUpdateToken();
          }//end if not return updated records
          String lastRead = "Complete";
          // Reports whether the read stopped before the end of the table.
          if (dtbl.wasDatatableReadPartial()) lastRead = "Partial";
          dsp += "New Token:"+dtoken+":\nLast read was "+lastRead+"\n";
          dsp += "Update read data\n---------------------------\n";
          dsp += rslt+"---------------------------\n";
          jTextAreaRSP.setText(dsp);
        }//end do read updates
      });//end addAction for button
      
        //Data Table Purge
      Global.p3init(testPurge, this, true,  Global.D10B, 100, 25, 335, 30);
      testPurge.setText("Purge");
      testPurge.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nPurging\n";
          jTextAreaRSP.setText(dsp);
          String rslt;
          try
          {
            // The purge result is reported as success, failure or the exception message.
            if(dtbl.purgeTable())
              rslt = "Purge completed successfully";
            else
              rslt = "Purge was not successful";
          }catch(Exception ex){rslt = ex.getMessage();}
          
          dsp +=rslt+"\n";
          jTextAreaRSP.setText(dsp);
        }//end do purge
      });//end addAction for button
      
        //Data Table Write New text
      int vertOff = 60;
      Global.p3init(testWrite, this, true,  Global.D10B, 150, 20, 460, vertOff);
      testWrite.setText("Append Record");
      testWrite.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nAppend Record\n";
          jTextAreaRSP.setText(dsp);
          // Joins the four fields with tabs and ends the row with a line feed, the same layout as
          // the initial record.
          String dtm = jTFcol1.getText()+"\t"+
                       jTFcol2.getText()+"\t"+
                       jTFcol3.getText()+"\t"+
                       jTFcol4.getText()+"\n";
          dsp += "Appending: "+dtm;
          
          boolean rslt = false;
          String errtxt = "";
          try{rslt = dtbl.saveTableRecord(dtm);}
          catch(Exception ex)
          {
            rslt = false;
            errtxt = ex.getMessage();
          }//end if there was an exception
          
          dsp += "Status: ";
          if( ! rslt)
            dsp += "Error: "+errtxt;
          else
            dsp += "Good return";
          dsp += "\n";
          jTextAreaRSP.setText(dsp);
        }//end do append record
      });//end addAction for button
      
      
      //     record columns
      Global.p3init(jTFcol1, this, true,  Global.D10P, 100, 20, 5, vertOff);
      jTFcol1.setText("index");
      Date datex = new Date();
      Global.p3init(jTFcol2, this, true,  Global.D10P, 100, 20, 120, vertOff);
      // The second column defaults to the current time in milliseconds.
      jTFcol2.setText(""+datex.getTime());
      Global.p3init(jTFcol3, this, true,  Global.D10P, 100, 20, 235, vertOff);
      jTFcol3.setText("Tom");
      Global.p3init(jTFcol4, this, true,  Global.D10P, 100, 20, 350, vertOff);
      jTFcol4.setText("Jones");
      
        //Test a Lock
      vertOff += 30;
      Global.p3init(jTFLockName, this, true,  Global.D10P, 150, 20, 5, vertOff);
      // Defaults to the user's own lock name.
      jTFLockName.setText(user.getUserLockName());
      Global.p3init(testLockInfo, this, true,  Global.D10B, 150, 20, 165, vertOff);
      testLockInfo.setText("Test Lock");
      testLockInfo.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dsp+="\nGetting Lock Info\n";
          jTextAreaRSP.setText(dsp);
          String lockname = jTFLockName.getText();
          // Same name checks as the miscellaneous panel's lock button.
          if (lockname.equals(""))
          {
            dsp+="\nLock name must not be blank\n";
            jTextAreaRSP.setText(dsp);
            return;
          }
          if (lockname.length() < 4)
          {
            dsp += "\nLock name must be greater than 4 characters.\n";
            jTextAreaRSP.setText(dsp);
            return;
          }
          NetLock thelock = new NetLock(lockname);
          String rslt = thelock.getLockInfo();
          dsp += "\nLock info for: "  +lockname;
          dsp += "\nresult: "  +rslt;
          dsp += "\nEmail: "+thelock.email+"\n";
          jTextAreaRSP.setText(dsp);
        }//end get info
      });//end addAction for button
      
        //Response JTextArea
      vertOff += 30;
      
      jTextAreaRSP.setWrapStyleWord(true);
      jTextAreaRSP.setTabSize(2);
      jTextAreaRSP.setLineWrap(true);
      jTextAreaRSP.setVisible(true);
      jTextAreaRSP.setEditable(true);
      jTextAreaRSP.setForeground(new Color(187, 0, 0));
      jTextAreaRSP.setFont(Global.D12B);
      
      
      Global.p3init(jvsRSPscrlpane,     this, true,  Global.D12P, 690, 300,  5, vertOff);
      jvsRSPscrlpane.setVerticalScrollBarPolicy(jvsRSPscrlpane.VERTICAL_SCROLLBAR_ALWAYS);
      jvsRSPscrlpane.setVisible(true);
      jvsRSPscrlpane.setHorizontalScrollBarPolicy(jvsRSPscrlpane.HORIZONTAL_SCROLLBAR_ALWAYS );
      jvsRSPscrlpane.getViewport().add(jTextAreaRSP);
      super.add(jvsRSPscrlpane);
    }//end constructor
  }//end child panel class
}
