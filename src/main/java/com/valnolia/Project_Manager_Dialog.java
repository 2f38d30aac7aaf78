package com.valnolia;

import com.toedter.calendar.JDateChooser;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.util.ArrayList;
import java.util.TreeMap;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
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
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class Project_Manager_Dialog extends JDialog {

  private class JobsTableModel extends AbstractTableModel {
    ArrayList recs = new ArrayList();
    int colWidths[] = { 120, 160, 40, 110, 110, 110, 60, 60 };
    String cnames[] = { "Job Number", "Job Name", "Active", "Job Status", "Bids Sent", "Bids Due", "Bidders",
        "Bids Recd" };

    public Class getColumnClass(int col) {
      if (col == 2)
        return Boolean.class;
      else
        return String.class;
    }

    public int getRowCount() {
      return recs.size();
    }

    public int getColumnCount() {
      return cnames.length;
    }

    public Object getValueAt(int row, int col) {
      ArrayList rec = (ArrayList) recs.get(row);
      return rec.get(col);
    }

    public String getColumnName(int col) {
      return cnames[col];
    }
  }

  final String list[] = { " ", "1%", "2%", "3%", "4%", "5%", "6%", "7%", "8%", "9%", "10%", "15%", "25%" };
  Util_P3Dates p3dates = Util_P3Dates.getInstance();
  static Data_Project project = null;
  Util_Price_Field editor = new Util_Price_Field(0.0, 10);
  Data_User_Settings user = Data_User_Settings.get_Pointer();
  Font df = user.getFontRegular();
  Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
  boolean dataLoadedOK = false;
  Control_Browser_Panel jXBProposal, jXBInvoice, jXBReports;

  // globalized screen objects
  ShipmentsPanel jPShipments = new ShipmentsPanel();
  Attachments_List_Panel jPFiles = new Attachments_List_Panel();
  JMenuBar jmb = new JMenuBar();
  JMenu jmResale = new JMenu("Project", false);
  JMenuItem jmiOwner = new JMenuItem("Change Owner");
  JMenuItem jmiCurrency = new JMenuItem("Change Currency");
  JMenuItem jmiUnits = new JMenuItem("Change Units");
  JMenuItem jmiEMUpdate = new JMenuItem("Email Project Update");
  JMenuItem jmiPrintS = new JMenuItem("Print Summary");
  JMenuItem jmiCreateShipment = new JMenuItem("Create Shipment");
  JMenuItem jmiClose = new JMenuItem("Save & Close");
  JMenu jmProposal = new JMenu("Proposal", false);
  JMenuItem jmiAdd = new JMenuItem("Option Column: Add");
  JMenuItem jmiRemove = new JMenuItem("Option Column: Remove");
  JMenuItem jmiMM = new JMenuItem("Calculation Method: Mark-UP or Margin");
  JMenuItem jmiPropEditIN = new JMenuItem("Edit Default Introduction Note");
  JMenuItem jmiPropEditTC = new JMenuItem("Edit Default Terms & Conditions");
  JMenuItem jmiShowURLDef = new JMenuItem("Proposal Response URL On/Off");
  JMenuItem jmiPropTitle = new JMenuItem("Edit Proposal Title Text");
  JMenuItem jmiIncSpecs = new JMenuItem("Include Primary Job's Specs");
  JMenuItem jmiPrintP = new JMenuItem("Print Proposal");
  JMenuItem jmiEmailP = new JMenuItem("Email Proposal");
  JMenu jmInvoice = new JMenu("Invoice", false);
  JMenuItem jmiConvertProp = new JMenuItem("Convert Proposal to Order");
  JMenuItem jmiInvEditIN = new JMenuItem("Edit Default Introductory Note");
  JMenuItem jmiInvEditTC = new JMenuItem("Edit Default Terms & Conditions");
  JMenuItem jmiInvTitle = new JMenuItem("Edit Invoice Title Text");
  JMenuItem jmiPrintI = new JMenuItem("Print Invoice");
  JMenuItem jmiEmailI = new JMenuItem("Email Invoice");
  JMenuItem jmiExtAcctErase = new JMenuItem("Erase External Accounting Data");
  JMenuItem jmiAllCost = new JMenuItem("Allocate Job Costs");
  JMenu jmHelp = new JMenu("Help", false);
  JMenuItem jmiHelp = new JMenuItem("Web Page");
  JMenuItem jmiEPS = new JMenuItem("Email P3Support");
  JButton jButtonEmail = new JButton("   Email   ");
  JButton jButtonPrint = new JButton("View/Print");
  JButton jButtonOK = new JButton("Save & Close");

  // tab panels groups
  JTabbedPane jtpMain = new JTabbedPane();
  JTabbedPane jTPNotes;
  JPanel jpMain = new JPanel(null), jpGeneral = new JPanel(null),
      jPGenControls = new JPanel(new FlowLayout(FlowLayout.LEADING));
  JPanel jpJobs = new JPanel(null);
  JMenuBar jPJobsButtons = new JMenuBar();
  JPanel jpProposal = new JPanel(null), jPProControls = new JPanel(new FlowLayout(FlowLayout.LEADING));
  JMenuBar jmbPIList = new JMenuBar();
  JPanel jpOrder = new JPanel(null), jpInvoice = new JPanel(null),
      jPInvControls = new JPanel(new FlowLayout(FlowLayout.LEADING));
  JMenuBar jmbIIList = new JMenuBar();

  JPanel jPReports = new JPanel(null), jPRptControls = new JPanel(new FlowLayout(FlowLayout.LEADING)),
      jpHist = new JPanel(null), jpQB = new JPanel(null);
  JLabel jLCustDetails = new JLabel(""), jLCustAcct = new JLabel("");
  JButton jbSelectCust = new JButton("No Customer Selected");

  // GENERAL
  JTextField jtfPrjName = new JTextField();
  JLabel jlPropTxt = new JLabel("", SwingConstants.LEFT), jlInvTxt = new JLabel("", SwingConstants.LEFT);
  JLabel jlPrjStatus = new JLabel("Status", SwingConstants.RIGHT);
  JComboBox jcbPrjStatus = new JComboBox(user.getPrjStatusList().toArray());
  JButton jBOwner = new JButton("Loading Project Please be Patient");
  JLabel jlSalesRep = new JLabel(user.networkdata.getSalesRepListLabel(), SwingConstants.RIGHT);
  JComboBox jcbSalesRep = new JComboBox(Data_Network.getListValuesAL(27).toArray());
  JButton jbSalesRep = new JButton("Add");
  JCheckBox jCBActive = new JCheckBox("");
  JLabel jlActive = new JLabel("Active", SwingConstants.RIGHT);
  JLabel jlCurrency = new JLabel("Currency", SwingConstants.LEFT);
  Control_Special_Field jTFSpecial1 = new Control_Special_Field(21);
  Control_Special_Field jTFSpecial2 = new Control_Special_Field(22);
  Control_Special_Field jTFSpecial3 = new Control_Special_Field(23);
  Control_Special_Field jTFSpecial4 = new Control_Special_Field(24);
  JLabel jlNotes = new JLabel("Notes", SwingConstants.RIGHT);
  JScrollPane jspNotes = new JScrollPane();
  JTextArea jtaNotes = new JTextArea();

  // quickbooks
  boolean extflag = Accounting_Integration.allowExtAcctINVUpdates();
  TreeMap jobsTM = new TreeMap();
  JLabel jlExtJob = new JLabel(), jlExtInvStatus = new JLabel();
  JComboBox jcbExtJob = new JComboBox();
  JButton jBReloadTI = new JButton(), jBExtSync = new JButton(), jBViewQBLog = new JButton();
  JCheckBox jcb2BPrinted = new JCheckBox();

  // REPORTS
  JScrollPane jspBrief = new JScrollPane();
  JTextArea jtaBrief = new JTextArea();

  // History
  JScrollPane jspHist = new JScrollPane();
  History_Table jTHist = new History_Table();

  // PROPOSAL
  JLabel jlPropSummary = new JLabel("Proposal Summary"), jlabelJobs = new JLabel("Jobs Associated with this Project");
  JCheckBox jcbShowSummary = new JCheckBox("Proposal Summary Report"),
      jCBPropDetails = new JCheckBox("Include Proposal Costs"),
      jcbShowPL = new JCheckBox("Proposal Profit Report"), jcbShowRCD = new JCheckBox("Revenue Cost Detail Report"),
      jcbShowJobBids = new JCheckBox("Job Bidding Report"), jcbIncludeSpec = new JCheckBox("Include Job Specs"),
      jcbShowHistory = new JCheckBox("Show Project History");
  String[] cpxOptions = { "Cost Only", "Add Cost per Unit line", "Add Cost per 1000 line" };
  JComboBox jcbShowCPX = new JComboBox(cpxOptions);

  // JOBS
  JobsTableModel dtmJobs = new JobsTableModel();
  JTable jtJobs = new JTable(dtmJobs);
  JScrollPane jspJobs = new JScrollPane();
  JButton jbOpenJob = new JButton("Open Job"), jbNewJob = new JButton("New Job"),
      jbCopyJob = new JButton("Copy Job"), jbJobStatus = new JButton("Set Status All Jobs"),
      jbJobsAdd = new JButton("Add Existing Job"), jbJobsRemove = new JButton("Remove from Project");

  // PROPOSAL - Proposal Items
  JScrollPane jspPropItems = new JScrollPane(), jspPropPreview = new JScrollPane();
  DefaultListModel dlmPropModel = new DefaultListModel();
  JList jlPropItems = new JList(dlmPropModel);
  JButton jbPropEditIntro = new JButton("Add/Edit"), jbPropTC = new JButton("Add/Edit"),
      jbPropAddItem = new JButton("  Add  "), jbPropEditItem = new JButton("  Edit  "),
      jbPropCopyItem = new JButton("  Copy  "), jbPropDeleteItem = new JButton("Delete"),
      jbPropUP = new JButton(" Up \u25b2 "), jbPropDN = new JButton(" Dn \u25bc ");
  JTextField jtfPropNum = new JTextField();
  JCheckBox jcbIncludeTotals = new JCheckBox("Show Below Items"), jcbShowPropURL = new JCheckBox("Show at Top"),
      jcbShowSpecs = new JCheckBox("Show Below Prices");
  JLabel jlPropItemsList = new JLabel("Items Manager"), jlPropNum = new JLabel("Proposal #", SwingConstants.RIGHT),
      jlPropDate = new JLabel("Date Issued", SwingConstants.RIGHT), jLProProjName = new JLabel("");
  JDateChooser jdcPropCal = new JDateChooser(null, user.getDateFormatPattern());
  Control_TaxSelector jcbPropTax = new Control_TaxSelector();

  // ORDER
  JScrollPane jspOrder = new JScrollPane();
  JTable jtOrder = new JTable();
  JTextArea jtaAuthInfo = new JTextArea();
  JScrollPane jspAuthInfo = new JScrollPane();
  JTabbedPane jtpCmtHistNts;
  JLabel jlAuthBy = new JLabel("Cust. Authorizor: none"), jlAuthPO = new JLabel("Purchase Order: none"),
      jlAuthCC = new JLabel("Cust. Cost Code: none"), jlAuthType = new JLabel("Authorization Type: none");
  JButton jbManageOrder = new JButton("Manage Sales Order"), jbPackSlip = new JButton("View/Print Packing Slip"),
      jbEmailUp = new JButton("Email Production Update"), jbPrintAck = new JButton("View/Print Order Confirmation");
  JLabel jlOrder = new JLabel("Customer Revenue (double-click to modify)"),
      jlCost = new JLabel("Project Cost Information"), jLFootnote = new JLabel("");
  Color revColor = new Color(204, 221, 204), costColor = new Color(204, 204, 221);

  DefaultTableCellRenderer hcr = new DefaultTableCellRenderer() {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int col) {
      if (col == 0 || col == 4)
        setHorizontalAlignment(SwingConstants.LEFT);
      else if (col == 3 || col == 9)
        setHorizontalAlignment(SwingConstants.CENTER);
      else
        setHorizontalAlignment(SwingConstants.RIGHT);
      if (col <= 3)
        setBackground(revColor);
      else
        setBackground(costColor);

      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      ((JLabel) c).setBorder(Global.BORDERS);
      return c;
    }
  };

  DefaultTableCellRenderer rcr = new DefaultTableCellRenderer() {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int col) {
      if (col == 0 || col == 4)
        setHorizontalAlignment(SwingConstants.LEFT);
      else if (col == 3 || col == 9)
        setHorizontalAlignment(SwingConstants.CENTER);
      else
        setHorizontalAlignment(SwingConstants.RIGHT);

      if (row < (project.otm.getRowCount() - 3))
        setBackground((Color) project.otm.colors.get(row));
      else if (col <= 3)
        setBackground(revColor);
      else
        setBackground(costColor);

      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    }
  };

  Util_Button_TableCellRenderer bcr = new Util_Button_TableCellRenderer() {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
      if (row < (project.otm.getRowCount() - 3) && !value.equals("") && !value.equals("None")) {
        if (value.equals("View Order") || value.equals("None") || value.equals("External Job")
            || value.equals("View RFQ")) {
          setForeground(Color.BLACK);
        } else {
          setForeground(Color.RED);
        }
        setText(value.toString());
        model.setArmed(isSelected && canBePressed);
        model.setPressed(isSelected && canBePressed);
        return this;
      } else
        return rcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
  };

  // INVOICE
  JLabel jLInvProjName = new JLabel(""), jlPONum = new JLabel(user.networkdata.getCustomLabelValue(19)),
      jlCCostCode = new JLabel(user.networkdata.getCustomLabelValue(20));
  JTextField jtfPONum = new JTextField(), jtfCCostCode = new JTextField();
  JScrollPane jspInvItems = new JScrollPane();
  DefaultListModel dlmInvModel = new DefaultListModel();
  JList jlInvItems = new JList(dlmInvModel);
  JButton jbInvEditIntro = new JButton("Edit Note"), jbInvTC = new JButton("Add/Edit"),
      jbInvAddItem = new JButton("  Add  "), jbInvEditItem = new JButton("  Edit  "),
      jbInvDeleteItem = new JButton("Delete"), jbInvUP = new JButton(" Up \u25b2 "), jbInvDN = new JButton(" Dn \u25bc ");
  JTextField jtfInvNum = new JTextField();
  JComboBox jcbPmtTerms = new JComboBox(Data_Network.getListValuesAL(28).toArray());
  JButton jbDefPmtTerms = new JButton("Use Default Payment Terms");
  JLabel jlInvItemsList = new JLabel("Items Manager");
  JDateChooser jdcInvCal = new JDateChooser(null, user.getDateFormatPattern());
  Control_TaxSelector jcbInvTax = new Control_TaxSelector();

  Util_Price_CellRend upcr;
  Util_Quantity_CellRend uqcr = new Util_Quantity_CellRend();
  DefaultTableCellRenderer right = new DefaultTableCellRenderer();
  DefaultTableCellRenderer cent = new DefaultTableCellRenderer();

  Job_Record_Data openJob = null;
  boolean readOnly = true;
  String currencySymbol = "$";
  Print_Report_Module prm = Print_Report_Module.getPointer();

  boolean adjusting = false;
  String startingNotesValue = "";

  // constant values
  final static int TAB_GENERAL = 0;
  final static int TAB_JOBS = 1;
  final static int TAB_PROPOSAL = 2;
  final static int TAB_ORDER = 3;
  final static int TAB_INVOICE = 4;
  final static int TAB_SUMMARY = 5;
  final static int TAB_FILES = 6;

  private Window window;
  private int selectedTab = TAB_GENERAL;
  private boolean specialFields = false;
  private Timer activityTimer;
  private AWTEventListener activityListener;

  /* 
  * the class constructor for standard case
  * @param-parParent the Frame window
  * @param-inproject object reference to current data object
  * @param-selected tab index
  */
  public Project_Manager_Dialog(Frame parParent, Data_Project inproject, int selectedTab) {
    super(parParent, false);
    this.window = parParent;
    if (inproject == null)
      return;
    project = inproject;

    if (!checkProjectLockStatus())
      return;

    // drop through means construct the object
    commonConstructor(selectedTab, parParent);
    super.setModal(true);
    super.setVisible(true);
  }

  /* 
  * the class constructor that runs a workflow on the first proposal item
  * @param-parParent the Dialog window
  * @param-inproject object reference to current data object
  * @param-selected tab index
  * @param- workflow name
  */
  public Project_Manager_Dialog(Dialog parParent, Data_Project inproject, int selectedTab, String workflow) {
    super(parParent, false);
    this.window = parParent;
    if (inproject == null)
      return;
    project = inproject;

    if (!checkProjectLockStatus())
      return;

    // drop through means construct the object
    commonConstructor(selectedTab, parParent);
    loadProjectData();

    // select the client
    openClientSelector(parParent);
    // run the workflow on the first proposal item

    Data_Project.PIItem_Record currentItem = null;
    currentItem = (Data_Project.PIItem_Record) jlPropItems.getModel().getElementAt(0);
    Project_Proposal_Item_Dialog dialog = new Project_Proposal_Item_Dialog(parParent, true, project, currentItem,
        workflow);
    dialog.dispose();
    project.recalculateTotals();
    loadPropItemList();
    jlPropItems.setSelectedIndex(0);
    jlPropItems.setFont(user.getFontRegular());
    if (extflag) {
      this.setSyncDataModified();
    }
    super.setModal(true);
    super.setVisible(true);

  }

  /* 
  * the class constructor used with Job Constructor
  * @param-parParent the Dialog window
  * @param-inproject-the current project
  * @param-parOpenJob reference to the pending job
  */
  public Project_Manager_Dialog(Dialog parParent, boolean modality, Data_Project inproject, int selectedTab,
      Job_Record_Data parOpenJob) {
    super(parParent, false);
    this.window = parParent;
    if (inproject == null)
      return;
    project = inproject;
    openJob = parOpenJob; // openJob can be null - do not check

    if (!checkProjectLockStatus())
      return;

    // make sure the open job belongs to the project
    try {
      if (openJob == null)
        openJob = project.project_Job_List.get(project.project_Job_List.firstKey());
      if (!project.project_Job_List.containsKey(openJob.targetname)) {
        project.project_Job_List.put(openJob.targetname, openJob);
      }
      editor.setjob(openJob);
    } catch (Exception e) {
      // problem accessing pending job
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(parParent, e,
          "Exception in Project Manager launched from Job Constructor.");
    }

    // drop through means construct the object
    commonConstructor(selectedTab, parParent);
    super.setModal(true);
    super.setVisible(true);
  }

  private boolean checkProjectLockStatus() {
    // determine project lock status
    this.readOnly = false;
    String message = "";
    // temporary project is always read only
    if (project.getFileName().equals("TemporaryProject")) {
      this.readOnly = true;
      message = "This Project is in READ ONLY mode.\n\n";
    }
    // inactive project
    if (!this.readOnly && !project.isActive()) {
      this.readOnly = true;
      message = "This Project is Inactive. It will be opened\nin READ ONLY mode.\n\n"
          + "You can reactivate the Project using the\nProject Summary panel on the Project List.\n\n";
    }

    // lock the project unless already locked
    if (!this.readOnly &&
        !project.isLocked()) {
      // get lockandload approval
      if (!project.lockAndLoadFile(openJob)) {
        message = "This Project Locked In-Use by another User.\nIt will be opened in READ ONLY mode.\n\n";
        this.readOnly = true;
      }
    }

    // drop through means possible message
    if (this.readOnly) {
      Object[] choices = { "Proceed", "Close" };
      if (JOptionPane.showOptionDialog(this, message + "Would you like to proceed or close the Project?",
          "READ ONLY Alert", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]) == 1) {
        return false;
      }
    }
    return true;
  }

}
