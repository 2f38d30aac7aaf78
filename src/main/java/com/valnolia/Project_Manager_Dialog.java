/*
 * Modal Swing dialog for editing one project, with a tab each for general fields, the jobs tied to
 * the project, proposal items, the sales order table, invoice items, reports and attached files.
 * Each constructor stores the project in a static field and settles read-only mode and the file
 * lock in checkProjectLockStatus. It then builds every panel in commonConstructor and shows the
 * dialog modally. On the standard path, data reaches the widgets when the window opens, through
 * windowOpenedAction and loadProjectData. Edits return to the project's budget header either at
 * once from listeners or in bulk through saveScreenData, which runs before most actions and on
 * each tab change; the adjusting flag keeps listeners quiet while widgets are filled in by code.
 * Closing saves with retries, stores the window size and zoom, unlocks the project and posts an
 * optional webhook.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;
import com.valnolia.Item_List_Dialog.Util_Button_TableCellRenderer;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/*
	Project Management
*/
public class Project_Manager_Dialog extends JDialog {

  /**
   * Read-only table model for the Jobs tab. Each row is an ArrayList built by loadJobsList. Only
   * the first eight elements are columns, so the ninth, the job's file name, stays hidden yet can
   * still be read through getValueAt.
   */
  private class JobsTableModel extends AbstractTableModel {
    /**
     * Replaced as a whole by loadJobsList rather than changed in place, and followed by
     * fireTableDataChanged so the table re-reads every row.
     */
    ArrayList recs = new ArrayList();
    /**
     * Pixel widths applied one per column in initJobsPanel. That loop runs over this array's
     * length, so it must not be longer than cnames.
     */
    int colWidths[] = { 120, 160, 40, 110, 110, 110, 60, 60 };
    /**
     * Its length, 8, is what getColumnCount returns. Index 8 of each row, the job file name,
     * therefore falls outside the visible columns.
     */
    String cnames[] = { "Job Number", "Job Name", "Active", "Job Status", "Bids Sent", "Bids Due", "Bidders",
        "Bids Recd" };

    /**
     * Column 2 reports Boolean so JTable draws the Active flag as a check box; loadJobsList stores
     * a Boolean there to match.
     */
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

    /**
     * Rows are positional lists and col indexes them directly. A col of 8, beyond the visible
     * columns, returns the hidden job file name that the job buttons use to find the job.
     */
    public Object getValueAt(int row, int col) {
      ArrayList rec = (ArrayList) recs.get(row);
      return rec.get(col);
    }

    public String getColumnName(int col) {
      return cnames[col];
    }
  }

  final String list[] = { " ", "1%", "2%", "3%", "4%", "5%", "6%", "7%", "8%", "9%", "10%", "15%", "25%" };
  /**
   * Date helper singleton fetched once for the dialog's lifetime.
   */
  Util_P3Dates p3dates = Util_P3Dates.getInstance();
  /**
   * Static, so the renderers and the print dialog's anonymous subclass reach it through the class.
   * Each constructor overwrites it, so a dialog constructed later replaces the project seen by all
   * of them.
   */
  static Data_Project project = null;
  /**
   * Price field that the job-constructor constructor binds to the open job through setjob.
   */
  Util_Price_Field editor = new Util_Price_Field(0.0, 10);
  /**
   * Shared user settings object; fonts, rights, saved window size and default texts all come from
   * here.
   */
  Data_User_Settings user = Data_User_Settings.get_Pointer();
  Font df = user.getFontRegular();
  /**
   * Customer table singleton; hasRequiredInvoiceData looks customers up in it by the project's
   * JOBDEPTNUM.
   */
  Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
  /**
   * Stays false until loadProjectData has finished once. saveScreenData refuses to copy widgets
   * into the project before then, so widgets that are still empty cannot overwrite stored values.
   */
  boolean dataLoadedOK = false;
  /**
   * Document viewers for the proposal, invoice and reports. They are created in
   * windowOpenedAction, so they are null before the window opens, and setProposalText,
   * setInvoiceText and setSummaryReport check for that.
   */
  Control_Browser_Panel jXBProposal, jXBInvoice, jXBReports;

  // globalized screen objects
  ShipmentsPanel jPShipments = new ShipmentsPanel();
  /**
   * File attachment panel. It is given the project and added as the FileBank tab only when the
   * network has a file manager; emailReport reads its selected attachment for document type 8.
   */
  Attachments_List_Panel jPFiles = new Attachments_List_Panel();
  /**
   * Menu bar of the dialog. Besides the menus it carries the View/Print, Email and Save & Close
   * buttons, which horizontal glue pushes to the right.
   */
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
  /**
   * This item always gets a listener, but commonConstructor places it in the Invoice menu only
   * when external accounting updates are allowed.
   */
  JMenuItem jmiExtAcctErase = new JMenuItem("Erase External Accounting Data");
  /**
   * Added to the Invoice menu only for one specific accounting integration type; it opens the
   * project cost allocator.
   */
  JMenuItem jmiAllCost = new JMenuItem("Allocate Job Costs");
  JMenu jmHelp = new JMenu("Help", false);
  JMenuItem jmiHelp = new JMenuItem("Web Page");
  JMenuItem jmiEPS = new JMenuItem("Email P3Support");
  JButton jButtonEmail = new JButton("   Email   ");
  JButton jButtonPrint = new JButton("View/Print");
  JButton jButtonOK = new JButton("Save & Close");

  // tab panels groups
  JTabbedPane jtpMain = new JTabbedPane();
  /**
   * Created in commonConstructor rather than here, so that the TabbedPane.selected UI default set
   * just before construction applies to it.
   */
  JTabbedPane jTPNotes;
  /**
   * Null-layout panels are placed by absolute coordinates through Global.p3init and resized by
   * hand in reSize, because they do not lay out their children themselves.
   */
  JPanel jpMain = new JPanel(null), jpGeneral = new JPanel(null),
      jPGenControls = new JPanel(new FlowLayout(FlowLayout.LEADING));
  JPanel jpJobs = new JPanel(null);
  /**
   * A menu bar used as a horizontal button strip for the Jobs tab; glue splits the job buttons
   * from the add and remove buttons.
   */
  JMenuBar jPJobsButtons = new JMenuBar();
  JPanel jpProposal = new JPanel(null), jPProControls = new JPanel(new FlowLayout(FlowLayout.LEADING));
  /**
   * Button strip above the proposal item list, built the same way as the job buttons.
   */
  JMenuBar jmbPIList = new JMenuBar();
  JPanel jpOrder = new JPanel(null), jpInvoice = new JPanel(null),
      jPInvControls = new JPanel(new FlowLayout(FlowLayout.LEADING));
  JMenuBar jmbIIList = new JMenuBar();

  /**
   * Reports panel plus its controls column; jpQB is the external accounting strip that
   * windowOpenedAction places under the invoice viewer.
   */
  JPanel jPReports = new JPanel(null), jPRptControls = new JPanel(new FlowLayout(FlowLayout.LEADING)),
      jpHist = new JPanel(null), jpQB = new JPanel(null);
  /**
   * Filled by setClientLabel from the selected customer's row. The account label is only placed on
   * the panel when extflag is set.
   */
  JLabel jLCustDetails = new JLabel(""), jLCustAcct = new JLabel("");
  /**
   * setClientLabel replaces this text with the customer's name; clicking it opens the customer
   * selector.
   */
  JButton jbSelectCust = new JButton("No Customer Selected");

  // GENERAL
  JTextField jtfPrjName = new JTextField();
  /**
   * Read-only mirrors of the proposal and invoice numbers on the General tab, refreshed in
   * loadProjectData.
   */
  JLabel jlPropTxt = new JLabel("", SwingConstants.LEFT), jlInvTxt = new JLabel("", SwingConstants.LEFT);
  JLabel jlPrjStatus = new JLabel("Status", SwingConstants.RIGHT);
  /**
   * Items come from the user's project status list. manageOrder and postEmailProcess index this
   * list with positions looked up in network list 20, so the two lists must be in the same order.
   */
  JComboBox jcbPrjStatus = new JComboBox(user.getPrjStatusList().toArray());
  /**
   * Placeholder text until loadProjectData puts the project's OWNER value here; clicking it runs
   * changeOwner.
   */
  JButton jBOwner = new JButton("Loading Project Please be Patient");
  JLabel jlSalesRep = new JLabel(user.networkdata.getSalesRepListLabel(), SwingConstants.RIGHT);
  /**
   * Sales rep choices come from network list 27. The combo is made editable in initGeneralPanel,
   * and jbSalesRep adds the typed value to that list.
   */
  JComboBox jcbSalesRep = new JComboBox(Data_Network.getListValuesAL(27).toArray());
  JButton jbSalesRep = new JButton("Add");
  JCheckBox jCBActive = new JCheckBox("");
  JLabel jlActive = new JLabel("Active", SwingConstants.RIGHT);
  JLabel jlCurrency = new JLabel("Currency", SwingConstants.LEFT);
  /**
   * Four custom-labelled text fields. saveScreenData stores the first as EXTSALESORDNUM and the
   * others as SPECIALFIELD2 to SPECIALFIELD4, but only when the network has special fields.
   */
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
  /**
   * Placeholder instances. When extflag is set, initExtAcctPanel replaces these fields with
   * labelled ones, so listeners must be added afterwards, as initializeQBControls does from
   * windowOpenedAction.
   */
  JLabel jlExtJob = new JLabel(), jlExtInvStatus = new JLabel();
  JComboBox jcbExtJob = new JComboBox();
  JButton jBReloadTI = new JButton(), jBExtSync = new JButton(), jBViewQBLog = new JButton();
  JCheckBox jcb2BPrinted = new JCheckBox();

  // REPORTS
  JScrollPane jspBrief = new JScrollPane();
  /**
   * Read-only briefing text; loadProjectData substitutes a fixed notice when the project's BRIEF
   * value is empty.
   */
  JTextArea jtaBrief = new JTextArea();

  // History
  JScrollPane jspHist = new JScrollPane();
  /**
   * History table, reloaded from the project's HISTORY string in loadProjectData and whenever the
   * status combo changes the status.
   */
  History_Table jTHist = new History_Table();

  // PROPOSAL
  JLabel jlPropSummary = new JLabel("Proposal Summary"), jlabelJobs = new JLabel("Jobs Associated with this Project");
  /**
   * Options for the Reports tab. getReportContentPage passes their states to the project by
   * position, so their meaning there depends on that order and not on these names.
   */
  JCheckBox jcbShowSummary = new JCheckBox("Proposal Summary Report"),
      jCBPropDetails = new JCheckBox("Include Proposal Costs"),
      jcbShowPL = new JCheckBox("Proposal Profit Report"), jcbShowRCD = new JCheckBox("Revenue Cost Detail Report"),
      jcbShowJobBids = new JCheckBox("Job Bidding Report"), jcbIncludeSpec = new JCheckBox("Include Job Specs"),
      jcbShowHistory = new JCheckBox("Show Project History");
  /**
   * Index 1 and index 2 of this combo set report flags 7 and 8 in getReportContentPage; index 0
   * sets neither.
   */
  String[] cpxOptions = { "Cost Only", "Add Cost per Unit line", "Add Cost per 1000 line" };
  JComboBox jcbShowCPX = new JComboBox(cpxOptions);

  // JOBS
  JobsTableModel dtmJobs = new JobsTableModel();
  /**
   * Shows dtmJobs; openJobAction, copyJobAction and removeJobAction read the hidden file name of
   * its selected row.
   */
  JTable jtJobs = new JTable(dtmJobs);
  JScrollPane jspJobs = new JScrollPane();
  JButton jbOpenJob = new JButton("Open Job"), jbNewJob = new JButton("New Job"),
      jbCopyJob = new JButton("Copy Job"), jbJobStatus = new JButton("Set Status All Jobs"),
      jbJobsAdd = new JButton("Add Existing Job"), jbJobsRemove = new JButton("Remove from Project");

  // PROPOSAL - Proposal Items
  JScrollPane jspPropItems = new JScrollPane(), jspPropPreview = new JScrollPane();
  /**
   * Holds only the items flagged for the proposal, so its indexes can differ from projectItemList
   * indexes. The proposal move methods translate between them through indexOf.
   */
  DefaultListModel dlmPropModel = new DefaultListModel();
    JList<Data_Project.PIItem_Record> jlPropItems = new JList<Data_Project.PIItem_Record>(dlmPropModel);
  JButton jbPropEditIntro = new JButton("Add/Edit"), jbPropTC = new JButton("Add/Edit"),
      jbPropAddItem = new JButton("  Add  "), jbPropEditItem = new JButton("  Edit  "),
      jbPropCopyItem = new JButton("  Copy  "), jbPropDeleteItem = new JButton("Delete"),
      jbPropUP = new JButton(" Up \u25b2 "), jbPropDN = new JButton(" Dn \u25bc ");
  /**
   * Proposal number; stored into PROPNUM on Enter, on focus loss and in saveScreenData.
   */
  JTextField jtfPropNum = new JTextField();
  JCheckBox jcbIncludeTotals = new JCheckBox("Show Below Items"), jcbShowPropURL = new JCheckBox("Show at Top"),
      jcbShowSpecs = new JCheckBox("Show Below Prices");
  JLabel jlPropItemsList = new JLabel("Items Manager"), jlPropNum = new JLabel("Proposal #", SwingConstants.RIGHT),
      jlPropDate = new JLabel("Date Issued", SwingConstants.RIGHT), jLProProjName = new JLabel("");
  /**
   * Starts with no date. loadProjectData sets it from PROPDATE, and promptForEmptyProposalDate
   * treats a null date as no proposal date.
   */
  JDateChooser jdcPropCal = new JDateChooser(null, user.getDateFormatPattern());
  /**
   * Tax selector whose inner jcbSel combo drives adjustedProposalTaxRate. It is only visible while
   * proposal totals are shown.
   */
  Control_TaxSelector jcbPropTax = new Control_TaxSelector();

  // ORDER
  JScrollPane jspOrder = new JScrollPane();
  /**
   * Its model becomes project.otm in initOrderPanel; columns 0 to 8 use rcr and column 9 uses the
   * button renderer bcr.
   */
  JTable jtOrder = new JTable();
  JTextArea jtaAuthInfo = new JTextArea();
  JScrollPane jspAuthInfo = new JScrollPane();
  /**
   * Created in commonConstructor under the same UI default as jTPNotes. It shares the History and
   * Notes scroll panes with the General tab by moving them between the two panes.
   */
  JTabbedPane jtpCmtHistNts;
  JLabel jlAuthBy = new JLabel("Cust. Authorizor: none"), jlAuthPO = new JLabel("Purchase Order: none"),
      jlAuthCC = new JLabel("Cust. Cost Code: none"), jlAuthType = new JLabel("Authorization Type: none");
  JButton jbManageOrder = new JButton("Manage Sales Order"), jbPackSlip = new JButton("View/Print Packing Slip"),
      jbEmailUp = new JButton("Email Production Update"), jbPrintAck = new JButton("View/Print Order Confirmation");
  JLabel jlOrder = new JLabel("Customer Revenue (double-click to modify)"),
      jlCost = new JLabel("Project Cost Information"), jLFootnote = new JLabel("");
  /**
   * Green-grey tint for the revenue columns 0 to 3 and blue-grey tint for the cost columns, used
   * by the header labels and both renderers.
   */
  Color revColor = new Color(204, 221, 204), costColor = new Color(204, 204, 221);

  /**
   * Header renderer for the order table. Columns 0 to 3 take the revenue tint and later columns
   * the cost tint; text is left-aligned in columns 0 and 4, centered in 3 and 9, and right-aligned
   * elsewhere.
   */
  DefaultTableCellRenderer hcr = new DefaultTableCellRenderer() {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int col) {
      // The same renderer instance draws every header cell, and alignment persists between calls,
      // so each branch must set it explicitly.
      if (col == 0 || col == 4)
        setHorizontalAlignment(SwingConstants.LEFT);
      else if (col == 3 || col == 9)
        setHorizontalAlignment(SwingConstants.CENTER);
      else
        setHorizontalAlignment(SwingConstants.RIGHT);
      // Setting the background on a DefaultTableCellRenderer records it as the unselected
      // background, which the super call below then applies.
      if (col <= 3)
        setBackground(revColor);
      else
        setBackground(costColor);

      // The border is set after super, because super resets the border according to focus on every
      // call.
      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      ((JLabel) c).setBorder(Global.BORDERS);
      return c;
    }
  };

  /**
   * Body renderer for order columns 0 to 8. Rows before the last three take a per-row color from
   * otm.colors; the last three rows get the revenue or cost tint by column. With 7 rows, rows 0 to
   * 3 use the list and rows 4 to 6 the tints.
   */
  DefaultTableCellRenderer rcr = new DefaultTableCellRenderer() {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int col) {
      if (col == 0 || col == 4)
        setHorizontalAlignment(SwingConstants.LEFT);
      else if (col == 3 || col == 9)
        setHorizontalAlignment(SwingConstants.CENTER);
      else
        setHorizontalAlignment(SwingConstants.RIGHT);

      // otm.colors must have an entry for every row below rowCount minus 3, or the get throws.
      if (row < (project.otm.getRowCount() - 3))
        setBackground((Color) project.otm.colors.get(row));
      else if (col <= 3)
        setBackground(revColor);
      else
        setBackground(costColor);

      // Background is set before this call so that super applies it as the unselected background;
      // when the cell is selected, super uses the selection color instead.
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    }
  };

  /**
   * Renderer for order column 9. On rows before the last three, a cell whose value is neither
   * empty nor "None" is drawn as a button; any other cell falls through to rcr's plain look.
   */
  Util_Button_TableCellRenderer bcr = new Util_Button_TableCellRenderer() {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
      // Same row limit as rcr, so the last three rows never show a button.
      if (row < (project.otm.getRowCount() - 3) && !value.equals("") && !value.equals("None")) {
        // These action labels are drawn black; any other value, such as an item still waiting for
        // an order, is drawn red.
        if (value.equals("View Order") || value.equals("None") || value.equals("External Job")
            || value.equals("View RFQ")) {
          setForeground(Color.BLACK);
        } else {
          setForeground(Color.RED);
        }
        setText(value.toString());
        // Drawn armed and pressed only while canBePressed is true. The order table's click handler
        // sets it around openJobFromOT, so the selected button appears pressed while the job work
        // runs.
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
  /**
   * Customer PO and cost code fields. They are stored on Enter, on focus loss and in
   * saveScreenData, and with external accounting their focus loss can also mark the invoice
   * modified.
   */
  JTextField jtfPONum = new JTextField(), jtfCCostCode = new JTextField();
  JScrollPane jspInvItems = new JScrollPane();
  DefaultListModel dlmInvModel = new DefaultListModel();
  /**
   * Lists every project item, unlike the proposal list, so its indexes match projectItemList and
   * the invoice move methods work on adjacent entries.
   */
  JList jlInvItems = new JList(dlmInvModel);
  JButton jbInvEditIntro = new JButton("Edit Note"), jbInvTC = new JButton("Add/Edit"),
      jbInvAddItem = new JButton("  Add  "), jbInvEditItem = new JButton("  Edit  "),
      jbInvDeleteItem = new JButton("Delete"), jbInvUP = new JButton(" Up \u25b2 "), jbInvDN = new JButton(" Dn \u25bc ");
  JTextField jtfInvNum = new JTextField();
  /**
   * Payment terms come from network list 28. initInvoicePanel makes the combo editable, so terms
   * outside the list can be typed.
   */
  JComboBox jcbPmtTerms = new JComboBox(Data_Network.getListValuesAL(28).toArray());
  /**
   * Visible only while the chosen terms differ from the project's default terms; pressing it
   * selects the default.
   */
  JButton jbDefPmtTerms = new JButton("Use Default Payment Terms");
  JLabel jlInvItemsList = new JLabel("Items Manager");
  JDateChooser jdcInvCal = new JDateChooser(null, user.getDateFormatPattern());
  Control_TaxSelector jcbInvTax = new Control_TaxSelector();

  /**
   * Created in initJobsPanel with openJob, which may be null at that point.
   */
  Util_Price_CellRend upcr;
  Util_Quantity_CellRend uqcr = new Util_Quantity_CellRend();
  DefaultTableCellRenderer right = new DefaultTableCellRenderer();
  DefaultTableCellRenderer cent = new DefaultTableCellRenderer();

  /**
   * Job the dialog was opened with, or the project's first job on the job-constructor path;
   * otherwise null. It is passed to lockAndLoadFile, seeds proposal option counts and is saved in
   * postEmailProcess.
   */
  Job_Record_Data openJob = null;
  /**
   * Starts true and is set false at the start of checkProjectLockStatus, so it stays true only
   * when a constructor returned early on a null project.
   */
  boolean readOnly = true;
  String currencySymbol = "$";
  Print_Report_Module prm = Print_Report_Module.getPointer();

  /**
   * Set while loadProjectData or the add-external-job flow changes widgets by code, so the status
   * combo listener, jcbExtJobAction and setSyncDataModified do not treat those changes as user
   * edits.
   */
  boolean adjusting = false;
  /**
   * Notes text at construction; logNotesChangesToHistory compares against it on close and then
   * moves it forward.
   */
  String startingNotesValue = "";

  // constant values
  final static int TAB_GENERAL = 0;
  final static int TAB_JOBS = 1;
  final static int TAB_PROPOSAL = 2;
  final static int TAB_ORDER = 3;
  final static int TAB_INVOICE = 4;
  final static int TAB_SUMMARY = 5;
  final static int TAB_FILES = 6;

  /**
   * Parent window, used to center the dialog and as owner of the shipment dialog.
   */
  private Window window;
  /**
   * TAB_ position, not a tab index, that windowOpenedAction selects when the window opens.
   */
  private int selectedTab = TAB_GENERAL;
  private boolean specialFields = false;
  /**
   * One-shot inactivity timer. When it fires, the dialog closes through closeWindowAction(false),
   * which saves if editable and skips the read-only notice.
   */
  private Timer activityTimer;
  /**
   * Kept so closeWindowAction can remove it from the Toolkit; a listener added to the Toolkit
   * otherwise keeps receiving events after the dialog is gone.
   */
  private AWTEventListener activityListener;

  /* 
  * the class constructor for standard case
  * @param-parParent the Frame window
  * @param-inproject object reference to current data object
  * @param-selected tab index
  */
  public Project_Manager_Dialog(Frame parParent, Data_Project inproject, int selectedTab) {
    // Created non-modal so that construction, including the lock prompt, finishes before showing.
    // Modality is switched on just before setVisible, which then blocks this constructor until the
    // dialog closes.
    super(parParent, false);
    this.window = parParent;
    // A null project leaves a dialog that is constructed but never built or shown.
    if (inproject == null)
      return;
    project = inproject;

    // Returning here, when the user picks Close on the read-only prompt, leaves an empty, unshown
    // dialog for the caller.
    if (!checkProjectLockStatus())
      return;

    // drop through means construct the object
    commonConstructor(selectedTab, parParent);
    // setVisible on a modal dialog blocks until it closes. Data is loaded by windowOpenedAction
    // while it is showing, and the constructor returns only after closeWindowAction has disposed
    // it.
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
    // Same start as the standard constructor; the parent here is a Dialog, and a named workflow
    // runs on the first proposal item.
    super(parParent, false);
    this.window = parParent;
    if (inproject == null)
      return;
    project = inproject;

    if (!checkProjectLockStatus())
      return;

    // drop through means construct the object
    commonConstructor(selectedTab, parParent);
    // Data is loaded now, before the window opens, because the first proposal item must already be
    // in jlPropItems for the workflow below. windowOpenedAction loads it again later.
    loadProjectData();

    // select the client
    openClientSelector(parParent);
    // run the workflow on the first proposal item

    Data_Project.PIItem_Record currentItem = null;
    // Requires at least one proposal item in the list model, since index 0 is read
    // unconditionally.
    currentItem = (Data_Project.PIItem_Record) jlPropItems.getModel().getElementAt(0);
    // The item dialog is modal and blocks until finished. It is disposed afterwards, and totals
    // and the proposal list are refreshed because the workflow can change the item.
    Project_Proposal_Item_Dialog dialog = new Project_Proposal_Item_Dialog(parParent, true, project, currentItem,
        workflow);
    dialog.dispose();
    project.recalculateTotals();
    loadPropItemList();
    jlPropItems.setSelectedIndex(0);
    jlPropItems.setFont(user.getFontRegular());
    // A workflow edit counts as an invoice change for external accounting.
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
    // Entry point from the job editor. It ensures the job being edited belongs to the project
    // before the panels are built.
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
      // With no job given, the project's first job by key stands in. On an empty job map firstKey
      // throws, and the catch below reports it in the log viewer.
      if (openJob == null)
        openJob = project.project_Job_List.get(project.project_Job_List.firstKey());
      // Adds the job under its file name if the project does not list it yet, so later lookups by
      // targetname find it.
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

  /**
   * Decides readOnly and, for an editable project, takes the file lock. Returns false only when
   * the user picks Close on the read-only prompt. The checks run in order (temporary project, then
   * inactive project, then a lock held elsewhere), so the first reason found supplies the message.
   */
  private boolean checkProjectLockStatus() {
    // determine project lock status
    this.readOnly = false;
    // Accumulates the reason shown ahead of the question when the project ends up read-only.
    String message = "";
    // temporary project is always read only
    if (project.getFileName().equals("TemporaryProject")) {
      // A project whose file name is "TemporaryProject" is never editable, whatever its lock
      // state.
      this.readOnly = true;
      message = "This Project is in READ ONLY mode.\n\n";
    }
    // inactive project
    if (!this.readOnly && !project.isActive()) {
      // An inactive project is opened read-only but can still be viewed; the message tells how to
      // reactivate it.
      this.readOnly = true;
      message = "This Project is Inactive. It will be opened\nin READ ONLY mode.\n\n"
          + "You can reactivate the Project using the\nProject Summary panel on the Project List.\n\n";
    }

    // lock the project unless already locked
    if (!this.readOnly &&
        !project.isLocked()) {
      // get lockandload approval
      if (!project.lockAndLoadFile(openJob)) {
        // Reached when lockAndLoadFile refuses the lock. A project already reported as locked
        // skips the request and stays editable.
        message = "This Project Locked In-Use by another User.\nIt will be opened in READ ONLY mode.\n\n";
        this.readOnly = true;
      }
    }

    // drop through means possible message
    if (this.readOnly) {
      // The prompt appears only in read-only mode; an editable project returns true without
      // asking.
      Object[] choices = { "Proceed", "Close" };
      // Option 1 is Close. Pressing Escape or closing the prompt returns -1, which counts as
      // Proceed.
      if (JOptionPane.showOptionDialog(this, message + "Would you like to proceed or close the Project?",
          "READ ONLY Alert", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]) == 1) {
        return false;
      }
    }
    return true;
  }

    //=========================================================================================================
    //
    // Common Constructor
    //
    //=========================================================================================================
    private void commonConstructor(int selectedTab, Component parParent) {
        // The TabbedPane.selected default is changed only around creating these two panes, so they
        // get the selected color, and panes created later get colorSearch.
        UIManager.put("TabbedPane.selected", Global.colorSelected);
        jTPNotes = new JTabbedPane();
        jtpCmtHistNts = new JTabbedPane();
        UIManager.put("TabbedPane.selected", Global.colorSearch);
        jTPNotes.setForeground(Color.BLACK);
        jtpCmtHistNts.setForeground(Color.BLACK);
        // Baseline for logNotesChangesToHistory, read before any widget can change the notes.
        startingNotesValue = project.budget_Header.getStringValue("NOTES");

        this.selectedTab = selectedTab;
        // Decides whether the four special fields are laid out, loaded and saved at all.
        specialFields = user.networkdata.hasSpecialFields();

        // One catch covers the whole build, while each panel init below has its own try, so a
        // failure in one panel still lets the other tabs be built.
        try {
            // Build frame
            this.setJMenuBar(jmb);
            jmb.setBackground(Global.colorMenuBar);
            jmb.add(jmResale);

            jmResale.add(jmiOwner);
            jmiOwner.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    changeOwner();
                }
            });

            jmResale.add(jmiCurrency);
            jmiCurrency.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    changeCurrency();
                }
            });

            jmResale.add(jmiUnits);
            jmiUnits.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    changeUnits();
                }
            });

            jmResale.add(jmiEMUpdate);
            jmiEMUpdate.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    emailReport(6, null);
                }
            });

            if (user.networkdata.hasFreightManager()) {
                jmResale.add(jmiCreateShipment);
                jmiCreateShipment.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        createShipment();
                    }
                });
            }

            jmResale.add(jmiPrintS);
            jmiPrintS.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showReportPreview(5);
                }
            });

            jmResale.add(jmiClose);
            jmiClose.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeWindowAction(true);
                }
            });

            //==================
            // Proposal
            //==================
            jmb.add(jmProposal);
            jmProposal.add(jmiAdd);
            jmiAdd.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Adds one option column to the proposal and redraws it.
                    int cols = project.getOptCount();
                    project.setOptCount(cols + 1);
                    setProposalText();
                }
            });

            jmProposal.add(jmiRemove);
            jmiRemove.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int cols = project.getOptCount();
                    // At least one option column is kept; with a single column this does nothing.
                    if (cols > 1) {
                        project.setOptCount(cols - 1);
                        setProposalText();
                    }
                }
            });

            jmProposal.add(jmiMM);
            jmiMM.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    chooseMarginOrMarkup();
                }
            });

            jmProposal.add(jmiIncSpecs);
            jmiIncSpecs.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    changeIncludeSpecs();
                }
            });

            jmProposal.add(jmiPropEditIN);
            jmiPropEditIN.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditDefaultAction("PROPNOTES", "Default Proposal Introductory Note");
                }
            });

            jmProposal.add(jmiPropEditTC);
            jmiPropEditTC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditDefaultAction("PROPTC", "Default Proposal Terms & Conditions");
                }
            });

            jmProposal.add(jmiShowURLDef);
            jmiShowURLDef.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setShowPropURL();
                }
            });

            jmProposal.add(jmiPropTitle);
            jmiPropTitle.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditPropTitleAction();
                }
            });

            jmProposal.add(jmiPrintP);
            jmiPrintP.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showReportPreview(1);
                }
            });

            jmProposal.add(jmiEmailP);
            jmiEmailP.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Emailing uses the shared proposal viewer from Control_Browser_Panel, not
                    // this dialog's jXBProposal.
                    emailReport(1, Control_Browser_Panel.getDocViewer(2));
                }
            });

            //==================
            // Invoice
            //==================
            jmb.add(jmInvoice);

            jmInvoice.add(jmiConvertProp);
            jmiConvertProp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Converting the proposal means running the order manager, which can also move
                    // the status forward.
                    manageOrder();
                }
            });

            jmInvoice.add(jmiInvEditIN);
            jmiInvEditIN.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditDefaultAction("INVNOTES", "Default Invoice Introductory Note");
                }
            });

            jmInvoice.add(jmiInvEditTC);
            jmiInvEditTC.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditDefaultAction("INVTC", "Default Invoice Terms & Conditions");
                }
            });

            jmInvoice.add(jmiInvTitle);
            jmiInvTitle.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jbEditInvTitleAction();
                }
            });

            jmInvoice.add(jmiPrintI);
            jmiPrintI.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showReportPreview(4);
                }
            });
            jmInvoice.add(jmiEmailI);
            jmiEmailI.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    emailReport(4, Control_Browser_Panel.getDocViewer(3));
                }
            });
            // The listener below is attached regardless; without extflag the item is simply never
            // reachable from the menu.
            if (extflag) {
                jmInvoice.add(jmiExtAcctErase);
            }
            jmiExtAcctErase.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    eraseExtAcctData();
                }
            });
            // This allocation entry exists only for one integration type and opens a dialog tied
            // to the main tab pane.
            if (Accounting_Integration.getAccountingIntegrationType() == Accounting_Integration.EXTACCT_OFFICEMAX) {
                jmInvoice.add(jmiAllCost);
                jmiAllCost.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ProjectCostAllocationDialog.showAllocator(jtpMain, project);
                    }
                });
            }

            //==================
            // Help
            //==================
            jmb.add(jmHelp);
            jmHelp.add(jmiHelp);
            jmiHelp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Failures opening the browser are ignored.
                    try {
                        BrowserLauncher.openURL(Global.helpURL + "project.html");
                    } catch (Exception e1) {
                    }
                }
            });
            jmHelp.add(jmiEPS);
            jmiEPS.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The support email dialog is anchored on the Save & Close button.
                    Send_Email_Now_Dialog.sendSupportEmail(jButtonOK);
                }
            });

            //==================
            // Push Buttons
            //==================
            jmb.add(Box.createHorizontalGlue());  // this is to force the buttons to the right side
            jmb.add(jButtonPrint);
            jmb.add(jButtonEmail);
            jmb.add(jButtonOK);

            // Sizes here have no lasting effect inside a menu bar, which lays its children out by
            // their preferred sizes.
            jButtonOK.setVisible(true);
            jButtonOK.setSize(100, 20);
            jButtonOK.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeWindowAction(true);
                }
            });

            jButtonPrint.setVisible(true);
            jButtonPrint.setSize(100, 20);
            jButtonPrint.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Tab positions 2, 3, 4 and 5 map to document types 1, 2, 4 and 5; every other
                    // tab prints the summary, type 5. On the Order tab, for example, sel is 3, so
                    // document type 2 is previewed.
                    int sel = getSelectedTabId();
                    if (sel == 2) {
                        showReportPreview(1);
                    } else if (sel == 3) {
                        showReportPreview(2);
                    } else if (sel == 4) {
                        showReportPreview(4);
                    } else if (sel == 5) {
                        showReportPreview(5);
                    } else {
                        showReportPreview(5);
                    }
                }
            });

            jButtonEmail.setVisible(true);
            jButtonEmail.setSize(100, 20);
            jButtonEmail.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    emailButtonAction();
                }
            });

            //==================
            // Main JPanel
            //==================
            try {
                // Panels are built in this order; initOrderPanel reads project.otm, so the project
                // must already be set, which every constructor does first.
                initGeneralPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing General Panel.");
            }
            try {
                initSummaryPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Summary Panel.");
            }
            try {
                initProposalPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Proposal Panel.");
            }
            try {
                initOrderPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Order Panel.");
            }
            try {
                initInvoicePanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Invoice Panel.");
            }
            try {
                initJobsPanel();
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing Jobs Panel.");
            }
            try {
                // External accounting widgets are only created when extflag, read once at
                // construction, allows external invoice updates.
                if (extflag) {
                    initExtAcctPanel();
                }
            } catch (Exception ex) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception Initializing ExtAcct Panel.");
            }

            //================================
            // Tabs
            //================================
            getContentPane().add(jpMain);
            jpMain.setBackground(Color.white);
            jpMain.setVisible(true);
            // jtpMain is positioned here but sized only in reSize, once the content pane has a
            // size.
            jpMain.add(jtpMain);
            jtpMain.setLocation(5, 5);

            // The file panel is bound to the project before being inserted as a tab, so
            // refreshData has a project to read.
            if (user.networkdata.hasFileManager()) {
                jPFiles.setProject(project);
            }

            // Tabs are inserted at fixed indexes 0 to 6. adjustForEnterpriseRights may later
            // remove Reports and Jobs, which shifts the indexes, so code identifies tabs through
            // getSelectedTabId instead.
            jtpMain.insertTab("General", null, jpGeneral, "General Project Information", 0);
            jtpMain.insertTab("Jobs/RFQs", null, jpJobs, "List of jobs associated with project", 1);
            jtpMain.insertTab("Proposal", null, jpProposal, "The Proposal Builder Panel", 2);
            jtpMain.insertTab("Order", null, jpOrder, "The Order Information Panel", 3);
            jtpMain.insertTab("Invoice", null, jpInvoice, "The Invoice Builder Panel", 4);
            jtpMain.insertTab("Reports", null, jPReports, "Summary Panel for the Project", 5);
            if (user.networkdata.hasFileManager()) {
                jtpMain.insertTab("FileBank", null, jPFiles, "Files attached to this Project", 6);
            }

            // Every tab switch first writes the widgets back to the project and then refreshes the
            // newly shown tab, so each tab draws from current data.
            jtpMain.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent evt) {
                    saveScreenData();
                    newTabSelectedAction();
                }
            });

            // Rights are applied after the tabs exist, because they can remove the Reports and
            // Jobs tabs.
            adjustForEnterpriseRights();
            // The window close button does nothing by itself; windowClosing routes it through
            // closeWindowAction, which can refuse to close when a customer is required.
            setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closeWindowAction(true);
                }

                @Override
                public void windowOpened(WindowEvent e) {
                    // The worker only schedules a one-millisecond, non-repeating Swing timer.
                    // Timer actions run on the event thread, so windowOpenedAction runs there
                    // after the opened event has been handled.
                    new SwingWorker<Boolean, Void>() {
                        @Override
                        public Boolean doInBackground() {
                            Timer timer = new Timer(1, new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent ae) {
                                    windowOpenedAction();
                                }
                            });
                            timer.setRepeats(false);
                            timer.setCoalesce(true);
                            timer.start();
                            return true;
                        }
                    }.execute();
                }
            });

            // Defaults until windowOpenedAction applies the size saved at the last close.
            int w = 800;  // Defaults
            int h = 600;  // Defaults
            this.setMinimumSize(new Dimension(w, h));
            this.setSize(w, h);
            this.setLocationRelativeTo(window);
            // Runs after the whole build, so every widget it disables already exists.
            adjustForReadOnly();

            // closes the window after a period without activity
            activityTimer = new Timer(user.getTimeoutPeriod("INACTIVE_PROJECT"), new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeWindowAction(false);
                }
            });
            // Non-repeating: one idle period is enough to close the dialog.
            activityTimer.setRepeats(false);
            activityTimer.start();

            // A global listener sees every focus, key and mouse event in the application and
            // filters them to this kind of dialog.
            activityListener = new AWTEventListener() {
                @Override
                public void eventDispatched(AWTEvent event) {
                    Object source = event.getSource();
                    if (source instanceof Component) {
                        Component comp = (Component) source;
                        // Only events from components inside any Project_Manager_Dialog count;
                        // activity in other windows does not keep this one open.
                        if (Project_Manager_Dialog.class.isInstance(Global.getParentDialog(comp))) {
                            // Focus moving to another known component stops the timer. A null
                            // opposite component, meaning no known other side, leaves it running.
                            if (event.getID() == 1005) { // focus lost
                                if (((FocusEvent) event).getOppositeComponent() != null) {
                                    activityTimer.stop();
                                }
                            } else if (event.getID() != 1004) { // focus gained
                                // Key and mouse events restart the full timeout; a focus-gained
                                // event changes nothing.
                                activityTimer.restart();
                            }
                        }
                    }
                }
            };
            // The listener stays registered until closeWindowAction removes it.
            getToolkit().addAWTEventListener(activityListener,
                    AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception in Project Manager Common Constructor.");
        }

    }

    /**
     * On the Proposal, Invoice and FileBank tabs the tab decides what is sent; on any other tab
     * the user is asked. Button index 0 (Proposal) equals YES_OPTION and index 1 (Invoice) equals
     * NO_OPTION. Closing the prompt returns -1, leaves sel unchanged and sends nothing.
     */
    private void emailButtonAction() {
        int sel = getSelectedTabId();
        if (sel != 2 && sel != 4 && sel != 6) {  // on other tabs, ask whether to email the Proposal or Invoice
            Object[] opns = {"Proposal", "Invoice"};
            int resp = JOptionPane.showOptionDialog(jButtonEmail,
                    "Do you want to email the Proposal or Invoice?",
                    "Email Type Selector",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    opns,
                    opns[0]);
            if (resp == JOptionPane.YES_OPTION) {
                sel = 2;
            }
            if (resp == JOptionPane.NO_OPTION) {
                sel = 4;
            }
        }
        // Tab 2 sends document type 1 through the proposal viewer, tab 4 type 4 through the
        // invoice viewer, and tab 6 type 8 as a plain email with the selected attachment.
        if (sel == 2) {
            emailReport(1, Control_Browser_Panel.getDocViewer(2));
        } else if (sel == 4) {
            emailReport(4, Control_Browser_Panel.getDocViewer(3));
        } else if (sel == 6) {
            emailReport(8, null);
        }
    }

    /**
     * The order must match the TAB_ constants. jPFiles is listed even when it is not a tab; in
     * that case it simply never matches the selected component.
     */
    private Component[] getTabPanels() {
        return new Component[] { jpGeneral, jpJobs, jpProposal, jpOrder, jpInvoice, jPReports, jPFiles };
    }

    /**
     * Maps the selected panel back to its TAB_ position by identity, so removed or absent tabs do
     * not shift the numbering. Returns -1 if no panel matches.
     */
    private int getSelectedTabId() {
        Component[] panels = getTabPanels();
        Component selComp = jtpMain.getSelectedComponent();
        for (int i = 0; i < panels.length; i++) {
            if (panels[i] == selComp)
                return i;
        }
        return -1;
    }

    /**
     * Refreshes only the tab just shown; the Order and General tabs also pull the shared History
     * and Notes panes over to themselves.
     */
    private void newTabSelectedAction() {
        int sel = getSelectedTabId();
        if (sel == 4) {
            setInvoiceText();
        } else if (sel == 0) {
            refreshGeneralTab();
        } else if (sel == 2) {
            setProposalText();
        } else if (sel == 3) {
            refreshOrderTab();
        } else if (sel == 1) {
            loadJobsList();
        } else if (sel == 5) {
            setSummaryReport();
        } else if (sel == 6) {
            jPFiles.refreshData();
        }
    }

    //---------------------------------------------------------------------
    //
    //  private Control_Browser_Panel getDocViewer(int mode, int report)
    //
    //---------------------------------------------------------------------
    private Control_Browser_Panel getDocViewer(int mode, int report) {
        // Takes the shared viewer for the given mode and labels it with the description of the
        // given report type. windowOpenedAction pairs modes 2, 3 and 4 with report types 1, 4 and
        // 5.
        Control_Browser_Panel viewer = Control_Browser_Panel.getDocViewer(mode);
        viewer.setDocumentName(project.getReportFullDescription(report));
        viewer.dataFile = project;
        return viewer;
    }
    /**
     * Runs once on the event thread after the window opens. It loads data, creates and places the
     * viewers, restores the saved size and selects the starting tab.
     */
    private void windowOpenedAction() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The resize listener is added only now because reSize sizes the viewers, which are
            // created a few lines below in this same event.
            super.addComponentListener(new ComponentListener() {
                public void componentHidden(ComponentEvent i_e) {
                }

                public void componentShown(ComponentEvent i_e) {
                }

                public void componentMoved(ComponentEvent i_e) {
                }

                public void componentResized(ComponentEvent i_e) {
                    reSize();
                }
            });

            // This first load runs before the viewers exist.
            loadProjectData();
            jXBProposal = getDocViewer(2, 1);
            jXBInvoice = getDocViewer(3, 4);
            jXBReports = getDocViewer(4, 5);
            // Only the proposal and invoice viewers get a back reference to this dialog; the
            // reports viewer does not.
            jXBProposal.projectManager = this;
            jXBInvoice.projectManager = this;

            loadProjectData();
            // With external accounting, the invoice viewer is 420 pixels tall instead of 495, and
            // the 70-pixel accounting strip sits under it at y 430.
            if (extflag) {
                Global.p3init(jXBInvoice, jpInvoice, true, null, 480, 420, 290, 5);
                Global.p3init(jpQB, jpInvoice, true, null, 480, 70, 290, 430);
                // Listeners for the accounting widgets are added here, after initExtAcctPanel has
                // replaced the placeholder instances.
                initializeQBControls();
            } else {
                Global.p3init(jXBInvoice, jpInvoice, true, null, 480, 495, 290, 5);
            }

            Global.p3init(jXBProposal, jpProposal, true, null, 480, 495, 290, 5);
            Global.p3init(jXBReports, jPReports, true, null, 480, 495, 290, 5);
            // Size saved at the last close. The minimum size set in commonConstructor and the 800
            // by 600 floor in reSize keep the result usable even when no size was saved.
            int uw = P3Util.stringToInt(user.getUserRecordValue("ProjectManagerWidth"));
            int uh = P3Util.stringToInt(user.getUserRecordValue("ProjectManagerHeight"));
            setSize(new Dimension(uw, uh));
            setLocationRelativeTo(window);
            jtpMain.setVisible(true);
            // Maps the starting TAB_ position to its current tab index. If that panel was removed
            // or never added, indexOfComponent gives -1 and Math.max falls back to the first tab.
            // Selecting a different tab fires the change listener, which saves and refreshes it.
            jtpMain.setSelectedIndex(Math.max(0, jtpMain.indexOfComponent(getTabPanels()[selectedTab])));

            setSummaryReport();
            reSize();
        } catch (Exception e) {
            new Exception_Dialog(this, e, "Project Manager: Opened Window Action");
            setVisible(false);
            project.unlockFile();
            dispose();
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Keeps the dialog at least 800 by 600, then lays out each null-layout tab by hand from its
     * current size.
     */
    public void reSize() {
        Dimension d = this.getSize();
        if (d.width < 800)
            d.width = 800;
        if (d.height < 600)
            d.height = 600;
        super.setSize(d);
        // Setting the preferred size too keeps a later pack or layout from shrinking the dialog
        // below the size just chosen.
        super.setPreferredSize(d);

        // JTabbedPane
        Dimension jpmSize = jpMain.getSize();
        // The tab pane fills the main panel less a 5-pixel margin on each side.
        Dimension mtpSize = new Dimension(jpmSize.width - 10, jpmSize.height - 10);
        jtpMain.setSize(mtpSize);
        // validate lays out jtpMain so that the tab panels have current sizes before they are read
        // below.
        this.validate();

        // General Tab
        int leftPanelWidth = 350;
        // The General tab keeps a fixed 350-pixel control column at left; the notes tabs take the
        // rest. A 780-pixel-wide panel gives notes 780 - 15 - 350 = 415 pixels.
        Dimension genSize = jpGeneral.getSize();
        // Notes Panel
        Dimension ntpSize = new Dimension(genSize.width - 15 - leftPanelWidth, genSize.height - 10);
        jTPNotes.setSize(ntpSize);
        // Control Panel
        Dimension gcpSize = new Dimension(leftPanelWidth, genSize.height - 10);
        jPGenControls.setSize(gcpSize);

        // Jobs Tab
        Dimension jpjSize = jpJobs.getSize();
        // The job table fills the width less 10 and the height less 85, leaving room for the title
        // at y 5 and the button strip at y 40, since the table itself starts at y 80.
        jspJobs.setSize(new Dimension(jpjSize.width - 10, jpjSize.height - 85));
        jPJobsButtons.setSize(new Dimension(jpjSize.width - 10, 40));

        // Proposal Tab
        int pcpW = 280;
        // Proposal controls keep 280 pixels at left; the viewer starts at x 290 and takes the
        // remaining width less 15.
        Dimension jppSize = jpProposal.getSize();
        // Document Viewer
        jXBProposal.setSize(jppSize.width - 15 - pcpW, jppSize.height - 10);
        jXBProposal.setLocation(pcpW + 10, 5);
        // Proposal Controls
        jPProControls.setSize(pcpW, jppSize.height - 10);

        // Order Tab
        Dimension jpoSize = jpOrder.getSize();
        // The comments, history and notes pane keeps its 195-pixel height and grows in width; the
        // order table takes the height below it less 250.
        jtpCmtHistNts.setSize(jpoSize.width - 390, 195);
        jspOrder.setSize(jpoSize.width - 10, jpoSize.height - 250);
        jLFootnote.setLocation(5, jpoSize.height - 25);
        // Width of the revenue header label: 40 plus four times the current width of column 1.
        // With column 1 at 80 pixels this gives 360, and the cost label then starts at x 365.
        int orderColWidth = 40;// rough calculations based upon how the columns look.
        for (int i = 0; i < 4; i++)
            orderColWidth += jtOrder.getColumnModel().getColumn(1).getWidth();
        jlOrder.setSize(orderColWidth, 20);
        jlCost.setSize(jpoSize.width - orderColWidth - 10, 20);
        jlCost.setLocation(orderColWidth + 5, 205);

        // Invoice Tab
        int icpW = 280;
        // The invoice tab uses the same 280-pixel control column as the proposal tab.
        Dimension jpiSize = jpInvoice.getSize();
        // Invoice controls
        jPInvControls.setSize(icpW, jpiSize.height - 10);

        jXBInvoice.setSize(jpiSize.width - 15 - icpW, jpiSize.height - 10);
        jXBInvoice.setLocation(icpW + 10, 5);
        // With external accounting, the viewer height is cut by a further 75 pixels and the
        // accounting strip takes the bottom 70. On a 600-pixel-high panel the viewer is 515 high
        // and the strip starts at y 525.
        if (extflag) {
            // （当有External Accounting时才执行）
            jXBInvoice.setSize(jpiSize.width - 15 - icpW, jpiSize.height - 85);
            // Invoice external accounting controls
            jpQB.setSize(jpiSize.width - 15 - icpW, 70);
            jpQB.setLocation(icpW + 10, jpiSize.height - 75);
        }

        // Reports Tab
        int rcpW = 280;
        // The reports tab mirrors the proposal layout with a 280-pixel options column.
        Dimension jprSize = jPReports.getSize();
        // Document Viewer
        jXBReports.setSize(jprSize.width - 15 - rcpW, jprSize.height - 10);
        jXBReports.setLocation(rcpW + 10, 5);
        jPRptControls.setSize(rcpW, jprSize.height - 10);
    }

    public void refreshOrderTab() {
        // Refreshes the order table model and footnote, then moves the shared History and Notes
        // scroll panes into this tab's pane. A Swing component has one parent, so adding them here
        // takes them off the General tab, and refreshGeneralTab takes them back.
        project.otm.refresh();
        jLFootnote.setText(project.otm.footnote);
        // history and notes need to be assigned to tabs.
        jtpCmtHistNts.add("History", jspHist);
        jtpCmtHistNts.add("Notes", jspNotes);
    }

    public void refreshGeneralTab() {
        // Re-adds the shared panes that refreshOrderTab moved away; Notes and History are added
        // again in the General tab's own order.
        jTPNotes.add("Notes", jspNotes);
        jTPNotes.add("History", jspHist);
        jTPNotes.add("P3Connect Briefing", jspBrief);
        P3Util.setTabbedPaneComponentBorders(jTPNotes, Global.BORDERS);
    }

    /**
     * Returns true for any positive blocking code from the project and can explain it. Code 2
     * means the invoice went to the customer, 3 means it was exported, and any other positive code
     * is shown as missing rights.
     */
    public boolean isInvoiceBlocked(boolean showMessage) {
        int blocked = project.isInvoiceEditingBlocked();
        if (blocked > 0) {// blocking with non-zero value.
            String msg = "You do not have rights to edit Orders and Invoices.";
            if (blocked == 2)
                msg = "The Project Invoice has been sent to the customer. \n" +
                        "The order/Invoice should not be modified. \n" +
                        "If you really need to make a change, set the status \n" +
                        "back to \"Writing Invoice\" to unblock editing.";
            if (blocked == 3)
                msg = "The Project Invoice has been Exported to the \n" +
                        "External Accounting system. The Order/Invoice \n" +
                        "can no longer be modified.";
            if (showMessage)
                JOptionPane.showMessageDialog(this, msg, "Invoice Editing Blocked", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Runs the ordering dialog, reloads, then moves the status forward to "Proposal Accepted" if
     * the current selection sits earlier in the list. With the current status at position 1 and
     * "Proposal Accepted" found at 3, opts[3] becomes the status. If the label is missing from
     * network list 20, position 2 is used instead.
     */
    public void manageOrder() {
        if (readOnly)
            return;
        // Saves the widgets first so the ordering dialog works on current values; a blocked
        // invoice stops here after saving.
        saveScreenData();
        if (isInvoiceBlocked(true))
            return;
        // The ordering dialog is modal; once it returns it is disposed and the project is reloaded
        // to show its changes.
        Project_Ordering_Dialog dialog = new Project_Ordering_Dialog(this, project);
        dialog.dispose();
        loadProjectData();
        setInvoiceText();
        Object[] opts = user.getPrjStatusList().toArray();
        int isps = Data_Network.getPositionInListOfLabel(20, "Proposal Accepted");
        if (isps < 0) // no proposal accepted status
            isps = 2; // fall back to a fixed position
        if (jcbPrjStatus.getSelectedIndex() < isps) {
            Object newStatus = opts[isps];
            project.setStatus(newStatus.toString(), true);
            jcbPrjStatus.setSelectedItem(newStatus);
        }
    }

    public void eraseExtAcctData() {
        // 0 is YES_OPTION; any other answer, including closing the prompt, leaves the data alone.
        if (0 == JOptionPane.showConfirmDialog(this,
                "Are you sure you want to remove all External\n" +
                        "Accounting information from this Project?",
                "Confirm Removal",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE)) {
            // Screen edits are saved first so that writing the file keeps them alongside the
            // erase.
            this.saveScreenData();
            project.eraseExtAcctData();
            project.writeFile();
            JOptionPane.showMessageDialog(this,
                    "External Accounting information removed.",
                    "Confirm Removal",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // 外部账户部份
    public void initializeQBControls() {
        // Called once from windowOpenedAction after initExtAcctPanel has replaced the
        // placeholders, so these listeners land on the widgets actually shown.
        jpQB.setVisible(extflag); // to not show when not in use.
        jBViewQBLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Accounting_Integration.showCommLog(jBViewQBLog);
            }
        });

        jBReloadTI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reloadQBItemsTaxes();
            }
        });

        jBExtSync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The wait cursor covers the synchronous sync call, and the default cursor returns
                // once it finishes.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                submitInvoiceToExtAcct();
                setCursor(Cursor.getDefaultCursor());
            }
        });

        // Only enterprise admins get the double-click on the status label that resets the export
        // status by hand.
        if (user.isEnterpriseAdmin()) {
            jlExtInvStatus.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if (e.getClickCount() > 1) {
                        resetExportStatus();
                    }
                    setCursor(Cursor.getDefaultCursor());
                }
            });
        }

        // Changes to the external job combo, including the ones made while the list is rebuilt, go
        // through jcbExtJobAction, whose adjusting check ignores the rebuild.
        jcbExtJob.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                jcbExtJobAction(e);
                setCursor(Cursor.getDefaultCursor());
            }
        });
        // The invoice is marked modified only when the box differs from the stored INV2BPRT flag;
        // the stored flag itself changes only in saveScreenData.
        jcb2BPrinted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean projState =
                        project.budget_Header.getbyteValue("INV2BPRT") == 1;
                if (jcb2BPrinted.isSelected() != projState)
                    setSyncDataModified();
            }
        });
        // Marks the invoice modified when the number typed differs from the stored INVNUM.
        jtfInvNum.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!jtfInvNum.getText().equals(
                        project.budget_Header.getStringValue("INVNUM")))
                    setSyncDataModified();
            }
        });
        // Same comparison for the customer PO against INVPONUM.
        jtfPONum.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!jtfPONum.getText().equals(
                        project.budget_Header.getStringValue("INVPONUM")))
                    setSyncDataModified();
            }
        });
        // Any date change marks the invoice modified. The setDate in loadProjectData also fires
        // this, but adjusting is true then, so setSyncDataModified ignores it.
        jdcInvCal.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("date"))
                    setSyncDataModified();
            }
        });
    }

    // 禁用界面所有按钮（只读模式）
    private void adjustForReadOnly() {
        // Runs once at the end of commonConstructor and only in read-only mode. It disables menu
        // items and buttons and makes text fields non-editable.
        if (readOnly == false)
            return;

        // Edit Menu
        jmiOwner.setEnabled(false);
        jmiCurrency.setEnabled(false);
        jmiUnits.setEnabled(false);
        jmiEMUpdate.setEnabled(false);
        jmiAdd.setEnabled(false);
        jmiRemove.setEnabled(false);
        jmiMM.setEnabled(false);
        jmiPropEditIN.setEnabled(false);
        jmiPropTitle.setEnabled(false);
        jmiIncSpecs.setEnabled(false);
        jmiEmailP.setEnabled(false);
        jmiConvertProp.setEnabled(false);
        jmiInvTitle.setEnabled(false);
        jmiEmailI.setEnabled(false);
        jmiExtAcctErase.setEnabled(false);

        // Global controls on screen.
        jButtonEmail.setEnabled(false);
        jbSelectCust.setEnabled(false);
        jcbPrjStatus.setEnabled(false);
        jcbSalesRep.setEnabled(false);
        jbSalesRep.setEnabled(false);
        jCBActive.setEnabled(false);

        jtfPrjName.setEditable(false);
        jtaNotes.setEditable(false);
        jtaBrief.setEditable(false);

        // Job Tab
        jbNewJob.setEnabled(false);
        jbCopyJob.setEnabled(false);
        jbJobStatus.setEnabled(false);
        jbJobsAdd.setEnabled(false);
        jbJobsRemove.setEnabled(false);

        jbPropEditIntro.setEnabled(false);
        jbPropTC.setEnabled(false);
        jbPropAddItem.setEnabled(false);
        jbPropDeleteItem.setEnabled(false);
        jbPropUP.setEnabled(false);
        jbPropDN.setEnabled(false);
        jbPropCopyItem.setEnabled(false);
        jbPropEditItem.setEnabled(false);

        jcbIncludeTotals.setEnabled(false);
        jcbShowPropURL.setEnabled(false);
        jcbShowSpecs.setEnabled(false);
        jdcPropCal.setEnabled(false);
        jcbPropTax.setEnabled(false);
        jtfPropNum.setEditable(false);

        // Ordering and Invoice controls.
        jbManageOrder.setEnabled(false);
        jbEmailUp.setEnabled(false);
        jbInvEditIntro.setEnabled(false);
        jbInvTC.setEnabled(false);
        jbInvAddItem.setEnabled(false);
        jbInvDeleteItem.setEnabled(false);
        jbInvUP.setEnabled(false);
        jbInvDN.setEnabled(false);
        jbInvEditItem.setEnabled(false);
        jcbPmtTerms.setEnabled(false);
        jdcInvCal.setEnabled(false);
        jcbInvTax.setEnabled(false);
        jtfPONum.setEditable(false);
        jtfCCostCode.setEditable(false);
        jtfInvNum.setEditable(false);

        // QB Controls
        jcbExtJob.setEnabled(false);
        jBExtSync.setEnabled(false);
        jcb2BPrinted.setEnabled(false);
    }

    // 禁用配置中相应功能
    private void adjustForEnterpriseRights() {
        // License types above 2 see the sales rep list. Adding to that list also needs an
        // enterprise admin in an enterprise on such a license.
        int licenseType = user.getLicenseType();
        boolean vis = licenseType > 2;
        jlSalesRep.setVisible(vis);
        jcbSalesRep.setVisible(vis);
        vis = user.isEnterpriseAdmin() && user.isEnterprise() &&
                licenseType > 2;
        jbSalesRep.setVisible(vis);
        if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "UseMarkUp")) {// enterprise is using Markup and not
                                                                               // Margin
        }
        // Without the ModMUMethod right, the markup-or-margin menu item stays disabled.
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ModMUMethod"))
            jmiMM.setEnabled(false);

        // Without ResaleSend, the print and email buttons are hidden and the print, email and
        // shipment menu items disabled.
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ResaleSend")) {
            jButtonPrint.setVisible(false);
            jButtonEmail.setVisible(false);
            jmiPrintI.setEnabled(false);
            jmiPrintP.setEnabled(false);
            jmiCreateShipment.setEnabled(false);
            jmiPrintS.setEnabled(false);

            jmiEmailI.setEnabled(false);
            jmiEmailP.setEnabled(false);
        }
        // Without ResaleEdit, project fields, proposal and invoice editing and job membership are
        // all locked.
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ResaleEdit")) {
            jcbPrjStatus.setEnabled(false);// 项目状态的改变依赖于“Order/Invoice Management”按钮
            jtfPrjName.setEnabled(false);
            jbSelectCust.setEnabled(false);
            jmiOwner.setEnabled(false);
            jmiCurrency.setEnabled(false);
            jmiUnits.setEnabled(false);

            jmiPrintS.setEnabled(false);
            jmiCreateShipment.setEnabled(false);// 创建出货或运送单
            setProposalEditingEnabled(false);// 禁用“Proposal”编辑
            setInvoiceEditingEnabled(false);// 禁用“Invoice/Order”编辑
            setInvoiceSyncEnabled(false);// 禁用“外部账务状态/同步”
            jbJobsAdd.setEnabled(false);// remove the ability to add or remove jobs from projects
            jbJobsRemove.setEnabled(false);

            // The Reports and Jobs panels are removed from the tab pane; getSelectedTabId then
            // finds no tab for them, and windowOpenedAction falls back to the first tab if one of
            // them was requested.
            jtpMain.remove(jPReports);// 移除“Reports”tab
            jtpMain.remove(jpJobs);// 移除“Jobs”tab
        }
    }

    /**
     * Single switch for every proposal editing control, used by the rights check; the Terms &
     * Conditions button and menu item are included.
     */
    public void setProposalEditingEnabled(boolean on) {
        // Edit Menu
        jmiMM.setEnabled(on);// Calculation Method
        jmiRemove.setEnabled(on);// 删除报价单中某一可选列
        jmiAdd.setEnabled(on);// 增加报价单中某一可选列
        jmiEMUpdate.setEnabled(on);// Email Project Update
        // 报价日期/项目控制
        jdcPropCal.setEnabled(on);// 输入项目报价日期
        jbPropEditIntro.setEnabled(on);// Add/Edit（输入/编辑报价单的说明）
        jtfPropNum.setEnabled(on);// 输入项目报价单号码
        // 报价单项目控制
        jmiPropEditIN.setEnabled(on);// 编辑项目报价单的默认说明（同Add/Edit）
        jbPropAddItem.setEnabled(on);// 添加报价单项目
        jbPropEditItem.setEnabled(on);// 编辑报价单项目
        jbPropCopyItem.setEnabled(on);// 拷贝现有的项目做为一个新的报价项
        jbPropDeleteItem.setEnabled(on);// 删除报价项目
        jbPropDN.setEnabled(on);// 下降报价单项
        jbPropUP.setEnabled(on);// 提升报价单项
        // 报价单控制
        jcbIncludeTotals.setEnabled(on);// 包含合计
        jcbPropTax.setEnabled(on);// 税率选择
        jcbShowPropURL.setEnabled(on);// 显示网址
        jcbShowSpecs.setEnabled(on);// 添加/删除项目主要工作的规格
        jmiIncSpecs.setEnabled(on);// Include Primary Job's Specs
        // 条款和条件
        jbPropTC.setEnabled(on);// 编辑条款和条件
        jmiPropEditTC.setEnabled(on);
    }
   /*******************************
    * INVOICE FUNCTION
    **********************************/
   
   public void setInvoiceEditingEnabled(boolean on){
      // loadProjectData and the status combo call this with the inverse of isInvoiceBlocked, so
      // editability is worked out again on each load and status change.
      jdcInvCal.setEnabled(on);
      jtfInvNum.setEnabled(on);

      jtfPONum.setEnabled(on);
      jtfCCostCode.setEnabled(on);

      jbInvEditIntro.setEnabled(on);
      jmiInvEditIN.setEnabled(on);
      jbInvAddItem.setEnabled(on);
      jbInvEditItem.setEnabled(on);
      jbInvDeleteItem.setEnabled(on);
      jbInvDN.setEnabled(on);
      jbInvUP.setEnabled(on);
      jcbInvTax.setEnabled(on);
      jbInvTC.setEnabled(on);
      jmiInvEditTC.setEnabled(on);
      jcbPmtTerms.setEnabled(on);
      jbDefPmtTerms.setEnabled(on);
   }

   public void setInvoiceSyncEnabled(boolean on){
      // Switches the external accounting log, sync, to-be-printed and erase controls together;
      // loadProjectData enables them when external updates are allowed or the sync status is not
      // 5.
      jBViewQBLog.setEnabled(on); 
      jBExtSync.setEnabled(on);
      jcb2BPrinted.setEnabled(on);
      jmiExtAcctErase.setEnabled(on);
   }
      
   
   /**
    * Only enterprise admins may change the title, which is stored in enterprise data under label
    * tag 14. The settings are locked before reading and unlocked on every path after the lock.
    */
   public void jbEditInvTitleAction(){
      if (!user.isEnterpriseAdmin()){
         JOptionPane.showMessageDialog(this,
              "Only Enterprise Administrators \n"
             +"can modify the Invoice Title.",
              "Admin Only Prompt", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      Data_Network entSets = user.networkdata;
      entSets.lockAndLoad();
      String oldVal = entSets.enterpriseData.getStringValue(entSets.LABELTAGS[14]);
      // An empty stored title shows "PROJECT INVOICE" as the starting text; accepting that
      // unchanged stores nothing.
      if (oldVal.equals("")){oldVal = "PROJECT INVOICE"; }
      String result = JOptionPane.showInputDialog(this,  
              "Please edit the Invoice Title.\n"
            + "The title appears in large bold text at the top of your Invoices.", 
            oldVal);
      // Cancel returns null, so only a confirmed and different text is saved; the invoice is
      // redrawn with it before the settings are written.
      if (result != null && !result.equals(oldVal)){
         entSets.enterpriseData.setValue(entSets.LABELTAGS[14], result);
         setInvoiceText();
         entSets.save();
      }
      entSets.unlock();
   }

   /**
    * Same flow as jbEditInvTitleAction for the proposal title, stored under label tag 11 with
    * "PROJECT PROPOSAL" as the starting text.
    */
   public void jbEditPropTitleAction(){
      if (!user.isEnterpriseAdmin()){
         JOptionPane.showMessageDialog(this,
              "Only Enterprise Administrators \n"
             +"can modify the Proposal Title.",
              "Admin Only Prompt", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      Data_Network entSets = user.networkdata;
      entSets.lockAndLoad();
      String oldVal = entSets.enterpriseData.getStringValue(entSets.LABELTAGS[11]);
      if (oldVal.equals("")){oldVal = "PROJECT PROPOSAL"; }
      String result = JOptionPane.showInputDialog(this,  
              "Please edit the Proposal Title.\n"
            + "The title appears in large bold text at the top of your Proposals.", 
            oldVal);
      if (result != null && !result.equals(oldVal)){
         entSets.enterpriseData.setValue(entSets.LABELTAGS[11], result);
         setProposalText();
         entSets.save();
      }
      entSets.unlock();
   }

   /**
    * Reacts only when external accounting is on, the integration is in use, no code-driven change
    * is in progress and the accounting connection opens.
    */
   public void jcbExtJobAction(ActionEvent e){
      if (!extflag){ return; }
      if (!user.isUsingQBIntegration()){ return; }
      if (adjusting){ return; }
      if (!Accounting_Integration.open(this.getContentPane())) return;
      Object name = jcbExtJob.getSelectedItem();
      if (name == null){ name ="";}
      // Choosing the job already stored does nothing. Only the add-job entry triggers work here;
      // other choices are stored later by saveScreenData.
      if (name.equals(project.budget_Header.getStringValue("EXTJOB"))){return;}
      if (name.equals(Accounting_Integration.getAddJobString())){
         // adjusting stays true while the combo is rebuilt, so the action events from that rebuild
         // return at the guard above instead of entering this method again.
         adjusting = true;
         String newjob = JOptionPane.showInputDialog((java.awt.Component) null, 
              "Please enter the new " + Accounting_Integration.getName() + " Job Name", 
              "New Job Name/Number Dialog", JOptionPane.QUESTION_MESSAGE);
         if ((newjob != null) && (newjob.length() > 0)){
            boolean bak = Accounting_Integration.addJob(this.getContentPane(),project.budget_Header.getStringValue("JOBDEPTNUM"),newjob);
            if(bak){
               // The full name is the combo's second entry, a colon and the new job name: entry
               // "CustA" and job "Job7" give "CustA:Job7".
               String newCustJob = jcbExtJob.getModel().getElementAt(1)+":"+newjob;
               project.budget_Header.setValue("EXTJOB",newCustJob);
               Accounting_Integration.rebuildExtJobList(this,
                       project.budget_Header.getStringValue("JOBDEPTNUM"), 
                       jcbExtJob,newCustJob);
            }
         }
         // After adding, or on cancel, the combo is checked against the project's customer,
         // adjusting is cleared and the invoice is marked modified.
         setCustJobSelection();
         adjusting = false;       
         setSyncDataModified();
      }
   }

   /**
    * Toggles whether the primary job's specs follow the proposal prices. Option 1 also stores the
    * choice as the setting for new proposals, and option 2 cancels. Closing the prompt returns -1,
    * which acts like option 0, this proposal only.
    */
   public void changeIncludeSpecs(){
      if (project.project_Job_List.isEmpty()){
         JOptionPane.showMessageDialog(this, "There are no Jobs associated with this Project.", "No Jobs Advisory", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      // The stored byte decides which question is asked: 0 offers to add the specs, anything else
      // offers to remove them.
      byte oldVal = project.budget_Header.getbyteValue("PROPIS");
      if (oldVal == 0){
         String[] opts = new String[]{"Add, This Proposal Only","Add, All New Proposals","Cancel"};
         int sel = JOptionPane.showOptionDialog(this,
                 "Would you like to ADD the specifications for the \n"
                 +"primary job to this proposal? \n\n" 
                 +"Select the \"All Proposals\" option if you want to use \n"
                 +"the same setting on new proposals in the future.",  
               "Show Job Specs?",JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE,null,opts,opts[0]);
         if (sel == 2){ return; } // cancel
         project.budget_Header.setValue("PROPIS",new Byte("1"));
         if (sel == 1){user.setGeneralSetting("ProposalIncludeSpecs","Y"); }
      }else{
         String[] opts = new String[]{"Remove, This Proposal Only","Remove, All New Proposals","Cancel"};
         int sel = JOptionPane.showOptionDialog(this,
                 "Would you like to REMOVE the specifications for the \n"
                 +"primary job from this proposal? \n\n" 
                 +"Select the \"All Proposals\" option if you want to use \n"
                 +"the same setting on new proposals in the future.",  
               "Show Job Specs?",JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE,null,opts,opts[0]);
         if (sel == 2){ return; } // cancel
         project.budget_Header.setValue("PROPIS",new Byte("0"));
         if (sel == 1){ user.setGeneralSetting("ProposalIncludeSpecs","N"); }
      }
      // The checkbox is synced from the stored flag so the screen matches what saveScreenData will
      // write back.
      boolean specsIsOn = project.budget_Header.getbyteValue("PROPIS") == 1;
      jcbShowSpecs.setSelected(specsIsOn);
      setProposalText();
   }

   /**
    * Preselects the current method: index 1 when the user is on selling margin. The choice is a
    * user-level setting, so both documents are redrawn.
    */
   public void chooseMarginOrMarkup(){
      int i = 0;
      if ((user.isUsingProposalMargin())){i = 1;}
      Object[] oo = {"Mark-up over Cost","Selling Margin"};
      Object choice = JOptionPane.showInputDialog(null, 
              "Please select a method for making price calculations.\n", 
              "Price calculation method selector?",JOptionPane.WARNING_MESSAGE, 
              null,oo,oo[i]);
      // A null choice means the selector was cancelled and nothing changes.
      if (choice == null){return;}
      if (oo[1].equals(choice)){user.setProposalMarginUse(true);}else{user.setProposalMarginUse(false);}
      setProposalText();
      setInvoiceText();
   }

   /**
    * Reassigns the project, and with includeJobs its jobs, to another owner. It requires a project
    * opened with its lock and aborts on a null or empty selection.
    */
   public void changeOwner(){
      // Screen edits are saved first so the reload at the end does not drop them.
      saveScreenData();
      if (!project.isLocked()){
         JOptionPane.showMessageDialog(this, "This Project was not \nopened for modification.", "Action Canceled", JOptionPane.ERROR_MESSAGE);
         return;
      }
      String oldOwner = project.budget_Header.getStringValue("OWNER");
      String newOwner = Util_Owner_Selector_Dialog.showDialog(this);
      if (newOwner == null || newOwner.isEmpty()){ return;}
      // Always true here, so the jobs always move with the project and are listed in the
      // notification.
      boolean includeJobs = true;
      project.changeProjectOwner(newOwner, includeJobs);
      if (user.sendEmailToNewOwner(this)){
         String emmessage = "Project: " + project.toString() + "\n";
         if (includeJobs){
            Iterator jlit = project.project_Job_List.values().iterator();
            while(jlit.hasNext()){
              Job_Record_Data next = (Job_Record_Data) jlit.next();
              emmessage += "Job:" + next.toString() + "\n";
            }
         }
         emmessage +="Ownership transferred " +"\n" +"From: " + oldOwner + "\n" + "To: " + newOwner 
                       + "\n" + "By: " + user.user_Email + "\n\n";
         // the sender is shown as owner while the notification is sent
         project.budget_Header.setValue("OWNER", user.user_Email);
         // The notification uses the message type and description for report type 7; the prepared
         // text then replaces the dialog's default message.
         Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(this, project,Data_Project.getEMMessageType(7), project.getReportFullDescription(7),null, "" , "", newOwner);
         send.jTAMessage.setText(emmessage);
         send.setVisible(true);
         send.dispose();
         // Once the email dialog closes, the owner field is set to the new owner again.
         project.budget_Header.setValue("OWNER", newOwner);
      }
      loadProjectData();
   }

   public void changeCurrency(){
      // The selector opens with the project's current label, symbol and ISO code and reports
      // whether the user confirmed.
      Control_Currency_Selector ccs = new Control_Currency_Selector(this, project.budget_Header.getStringValue("CURRTXT"), project.getCurrencySymbol(), project.budget_Header.getStringValue("CURISOCODE"));
      if (ccs.confirmed){
         // The new currency is written to file at once, then both documents are redrawn with it.
         project.setCurrency(ccs.jCBLBL.getSelectedItem().toString(), ccs.jCBSYM.getSelectedItem().toString(), ccs.jCBISO.getSelectedItem().toString()); 
         project.writeFile();
         loadProjectData();
         setProposalText();
         setInvoiceText();
      }
   }
   
   private void createShipment(){  
        // The shipment dialog is owned by the parent window; the shipments list is refreshed once
        // it returns.
        new Shipment_Dialog(window,null,project,null);
        if(jPShipments!=null)
            jPShipments.refreshList();
   }  
   
   /**
    * The stored METRIC byte indexes Global.optsmet for the preselection, so it must be 0 to 2. The
    * choice is matched back by identity to 0, 1 or 2, and only the dimension labels change.
    */
   public void changeUnits(){
      Object val = JOptionPane.showInputDialog(this, 
              "Please select a Units setting.\n"
            + "Note: This changes the dimension \n"
            + "labels only, NOT the dimension data.",
            "Units of Measure Selector", JOptionPane.QUESTION_MESSAGE,
            null, Global.optsmet, Global.optsmet[project.budget_Header.getbyteValue("METRIC")]);
      if (val != null){
         byte value = 0;
         if (val == Global.optsmet[0]){ value = 0;}
         if (val == Global.optsmet[1]){ value = 1;}
         if (val == Global.optsmet[2]){ value = 2;}
         project.budget_Header.setByteValue("METRIC", value);
      }
      setProposalText();
      setInvoiceText();
   }

   //Accounting status
   
   public void refreshSyncDisplay(){
      // Label text, button text, colors and button visibility all follow from the single sync
      // status code.
      if (!extflag){return;}
      int status = project.getExtAcctInvSync();
      jlExtInvStatus.setText(Accounting_Integration.getExtAcctStatusLabel(status));
      jBReloadTI.setText("Reload " + Accounting_Integration.getTLA()+ " Items & Taxes");
      jBExtSync.setText(Accounting_Integration.getSyncButtonText(status));
      jBExtSync.setForeground(Accounting_Integration.getSyncButtonColor(status));
      jlExtInvStatus.setForeground(Accounting_Integration.getSyncButtonColor(status));
      jBExtSync.setVisible(Accounting_Integration.syncButtonVisible(status));
   }

   /**
    * Lets an admin set the sync status to any label's index; -1 means cancelled. The reload then
    * refreshes the display.
    */
   private void resetExportStatus(){
      if (!extflag){return;}
      int sel = Control_RadioButton_OptionPane.showRadioOptions(rootPane, "Adjust Export Status?",
          "Adjust Export Status?", Accounting_Integration.EXTACCT_SYNC_LABELS, 0);
      if (sel == -1){return;}
      project.setExtAcctInvSync(sel);
      loadProjectData();
   }

   /**
    * Does nothing while adjusting, so widget changes made by code during loading never mark the
    * invoice modified. Statuses other than 1 are left as they are, but the display is still
    * refreshed.
    */
   private void setSyncDataModified(){
      if (adjusting){return;}
      if (user.isUsingQBIntegration()){
         // a synced invoice (1) becomes modified (2)
         if (project.getExtAcctInvSync() == 1){
            project.setExtAcctInvSync(2);
         }
         refreshSyncDisplay();
      }
   }
      
   /**
    * Returns false only when the accounting connection cannot be opened; otherwise the status read
    * from the external system is stored and shown.
    */
   public boolean checkInvSync(){
      if (!Accounting_Integration.open(this.getContentPane())) return false;
      int syncStatus = Accounting_Integration.syncInvFromExt(this,project);
      project.setExtAcctInvSync(syncStatus); 
      refreshSyncDisplay();
      return true;
   }
   
   //**************//
   //  Accounting  //
   //**************//
   
   public void reloadQBItemsTaxes(){
      // Reloads items and tax rates from the accounting system and builds one message from both
      // results.
      if (!Accounting_Integration.open(this.getContentPane())) return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      String msg = "";
      if (Accounting_Integration.loadItemList(this)){msg += "Items Updated\n";}else{msg += "Items Update Failed\n";}
      if (Accounting_Integration.synchronizeTaxRates(this)){msg += "Tax Rates Updated";}else{msg += "Tax Rates Update Failed";}
      Accounting_Integration.synchronizeTaxRates(this);
      // Both tax lists are reloaded, then the stored tax is reselected, because the old selection
      // may not survive the reload.
      jcbPropTax.reloadList();
      jcbInvTax.reloadList();
      String proptaxid = project.budget_Header.getStringValue("PROPTAXID");
      // The stored tax id is preferred; if it is empty or not in the reloaded list, the stored
      // rate text is selected instead.
      if(proptaxid.isEmpty() || ! jcbPropTax.setSelectedP3ID(proptaxid))
         jcbPropTax.setSelectedValue(project.budget_Header.getStringValue("PROPTAX"));
      String invtaxid = project.budget_Header.getStringValue("INVTAXID");
      if(invtaxid.isEmpty() || ! jcbInvTax.setSelectedP3ID(invtaxid))
         jcbInvTax.setSelectedValue(project.budget_Header.getStringValue("INVTAX"));
      JOptionPane.showMessageDialog(this.rootPane,msg);
      setCursor(Cursor.getDefaultCursor());

   }
   
   /**
    * Saves and writes before validation, so the external system and the file agree. The file is
    * written again after the sync, which can change project fields; returns the sync result, or
    * false when validation or the connection fails.
    */
   public boolean submitInvoiceToExtAcct(){
      if (!Accounting_Integration.open(this.getContentPane())) return false;
      saveScreenData();
      project.writeFile();
      if (!Accounting_Integration.hasRequiredExtAcctInvoiceData(this,project)){return false;}
      boolean syncOK = Accounting_Integration.syncInvoiceAction(this,project); 
      project.writeFile();
      loadProjectData();
      refreshSyncDisplay();
      return syncOK;
   }
   
   /**
    * With no customer, the combo holds a single placeholder entry. Otherwise the job list is
    * rebuilt from the accounting system only while it is empty. saveScreenData stores EXTJOB only
    * when there is more than one entry, so the placeholder is never saved.
    */
   private void setCustJobSelection(){
      if (!user.isUsingQBIntegration()) return;
      String p3cust = project.budget_Header.getStringValue("JOBDEPTNUM");
      if (p3cust.isEmpty()){
         jcbExtJob.removeAllItems();
         jcbExtJob.addItem("Project has no Customer");
         jcbExtJob.setSelectedItem("Project has no Customer");
         return;
      }
      if(jcbExtJob.getItemCount()<1){ //rebuild the job list when it is empty
         String curCustJob = project.budget_Header.getStringValue("EXTJOB");
         Accounting_Integration.rebuildExtJobList(this,p3cust,jcbExtJob, curCustJob);
      } 
   }
   /**
    * Builds the Reports tab controls. Summary and profit start on and the rest off, and every
    * change redraws the report. Profit, revenue-cost detail and job bidding are hidden and cleared
    * without the ViewBids right. Job specs and the cost display combo appear only while Job
    * Bidding is ticked.
    */
   public void initSummaryPanel()
   throws Exception {
      jPReports.setVisible(true);
      Global.p3init(jPRptControls, jPReports, true, null, 280, 200, 5, 5);
      P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
      plpConfig.labelWidth = 20;
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, new JLabel("Project Report Options"), "").setFonts(null, Global.D16B));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowSummary, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jCBPropDetails, "").setLabelWidth(40));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowPL, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowRCD, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowHistory, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowJobBids, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbIncludeSpec, "").setLabelWidth(40));
      final P3_Labeled_Panel plpCPX = new P3_Labeled_Panel(plpConfig, jcbShowCPX, "Cost Display").setLabelWidth(120);
      Global.p3init(jPRptControls, 270, 20, plpCPX);
      jPReports.setBackground(Global.colorSearch);
      jPRptControls.setBackground(Global.colorSearch);
      jcbShowSummary.setBackground(Global.colorSearch);
      jCBPropDetails.setBackground(Global.colorSearch);
      jcbShowPL.setBackground(Global.colorSearch);
      jcbShowRCD.setBackground(Global.colorSearch);
      jcbShowHistory.setBackground(Global.colorSearch);
      jcbShowJobBids.setBackground(Global.colorSearch);
      jcbIncludeSpec.setBackground(Global.colorSearch);
      jcbShowSummary.setForeground(Global.colorSearchText);
      jCBPropDetails.setForeground(Global.colorSearchText);
      jcbShowPL.setForeground(Global.colorSearchText);
      jcbShowRCD.setForeground(Global.colorSearchText);
      jcbShowHistory.setForeground(Global.colorSearchText);
      jcbShowJobBids.setForeground(Global.colorSearchText);
      jcbIncludeSpec.setForeground(Global.colorSearchText);
      jcbIncludeSpec.setVisible(false);
      plpCPX.setVisible(false);
      jcbShowSummary.setSelected(true);
      jcbShowSummary.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
        	// The cost details option is shown only while the summary section itself is included.
        	jCBPropDetails.setVisible(jcbShowSummary.isSelected());
            setSummaryReport();
         }
      });
      jCBPropDetails.setSelected(false);
      jCBPropDetails.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      jcbShowPL.setSelected(true);
      jcbShowPL.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      // Cleared as well as hidden, so a report built without the right never includes this
      // section.
      if (!Data_Network.hasRight(user.getMyEnterpriseRecord(),
       "ViewBids")) {
          jcbShowPL.setVisible(false);
          jcbShowPL.setSelected(false);
      }
      jcbShowRCD.setSelected(false);
      jcbShowRCD.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      if (!Data_Network.hasRight(user.getMyEnterpriseRecord(),
       "ViewBids")) {
          jcbShowRCD.setVisible(false);
          jcbShowRCD.setSelected(false);
      }
      jcbShowHistory.setSelected(false);
      jcbShowHistory.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      jcbShowJobBids.setSelected(false);
      jcbShowJobBids.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Spec and cost display choices only matter to the bidding report, so they show and
            // hide with it.
            jcbIncludeSpec.setVisible(jcbShowJobBids.isSelected());
            plpCPX.setVisible(jcbShowJobBids.isSelected());
            setSummaryReport();
         }
      });
      if (!Data_Network.hasRight(user.getMyEnterpriseRecord(),
       "ViewBids")) {
          jcbShowJobBids.setVisible(false);
          jcbShowJobBids.setSelected(false);
      }
      jcbIncludeSpec.setSelected(false);
      jcbIncludeSpec.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      // Index 0 leaves both cost-line flags off in getReportContentPage.
      jcbShowCPX.setSelectedIndex(0);
      jcbShowCPX.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
   }
   /**
    * Builds the Proposal tab: a 280-pixel controls column with a fixed 270 by 200 item list panel,
    * plus listeners that write each change into the budget header at once and redraw the proposal.
    */
   public void initProposalPanel()
   throws Exception {
      jpProposal.setVisible(true);
      JPanel jPPIList = new JPanel(null);
      jPPIList.setVisible(true);
      jPPIList.setSize(new Dimension(270, 200));
      jPPIList.setMinimumSize(new Dimension(270, 200));
      jPPIList.setMaximumSize(new Dimension(270, 200));
      jPPIList.setPreferredSize(new Dimension(270, 200));
      // The list panel stacks its title, button strip and 150-pixel scroll list at fixed offsets
      // 0, 25 and 50.
      Global.p3init(jlPropItemsList, jPPIList, true, Global.D16B, 270, 25, 0, 0);
      Global.p3init(jmbPIList, jPPIList, true, user.getFontBold(), 270, 25, 0, 25);
      Global.p3init(jbPropAddItem, jmbPIList, true, Global.D11P);
      Global.p3init(jbPropEditItem, jmbPIList, true, Global.D11P);
      Global.p3init(jbPropCopyItem, jmbPIList, true, Global.D11P);
      Global.p3init(jbPropDeleteItem, jmbPIList, true, Global.D11P);
      jmbPIList.add(Box.createHorizontalGlue());
      Global.p3init(jbPropUP, jmbPIList, true, Global.D11P);
      Global.p3init(jbPropDN, jmbPIList, true, Global.D11P);
      Global.p3init(jspPropItems, jPPIList, true, user.getFontBold(), 270, 150, 0, 50);
      Global.p3init(jPProControls, jpProposal, true, null, 280, 200, 5, 5);
      P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
      plpConfig.labelWidth = 120;
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowPropURL, "Response Link"));
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jLProProjName, "Project Name"));
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jtfPropNum, "Proposal Number"));
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jdcPropCal, "Proposal Date"));
      Global.p3init(jPProControls, 270, 30, new P3_Labeled_Panel(plpConfig, jbPropEditIntro, "Introduction"));
      Global.p3init(jPProControls, 270, 200, jPPIList);
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbIncludeTotals, "Totals & Tax"));
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbPropTax, "Tax Rate"));
      jPProControls.add(Box.createRigidArea(new Dimension(270, 5)));
      Global.p3init(jPProControls, 270, 30, new P3_Labeled_Panel(plpConfig, jcbShowSpecs, "Primary Job Specs"));
      Global.p3init(jPProControls, 270, 30, new P3_Labeled_Panel(plpConfig, jbPropTC, "Terms & Conditions"));
      jbPropEditIntro.setFont(Global.D12B);
      jbPropTC.setFont(Global.D12B);
      jspPropItems.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      jspPropItems.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      jspPropItems.getViewport().add(jlPropItems);
      jlPropItemsList.setBackground(Global.colorSearch);
      jpProposal.setBackground(Global.colorSearch);
      jPProControls.setBackground(Global.colorSearch);
      jcbIncludeTotals.setBackground(Global.colorSearch);
      jcbPropTax.setBackground(Global.colorSearch);
      jcbShowPropURL.setBackground(Global.colorSearch);
      jcbShowSpecs.setBackground(Global.colorSearch);
      jPPIList.setBackground(Global.colorSearch);
      jlPropDate.setForeground(Global.colorSearchText);
      jlPropNum.setForeground(Global.colorSearchText);
      jlPropItemsList.setForeground(Global.colorSearchText);
      jcbIncludeTotals.setForeground(Global.colorSearchText);
      jcbPropTax.setForeground(Global.colorSearchText);
      jcbShowPropURL.setForeground(Global.colorSearchText);
      jcbShowSpecs.setForeground(Global.colorSearchText);
      jbPropAddItem.setToolTipText("Add a new Item to the proposal.");
      jbPropEditItem.setToolTipText("Edit the selected proposal item.");
      jbPropCopyItem.setToolTipText("Copy the selected proposal item.");
      jbPropDeleteItem.setToolTipText("Delete the selected proposal item.");
      jbPropUP.setToolTipText("Move the selected item UP one position on the list.");
      jbPropDN.setToolTipText("Move the selected item DOWN one position on the list.");
      jcbShowSpecs.setToolTipText("The Job Specs will appear below the Proposal Line Items list.");
      jcbShowPropURL.setToolTipText("NOTE: The URL is activated when the proposal is emailed.");
      // The number is stored on Enter and on focus loss, so leaving the field by either way
      // updates the document.
      jtfPropNum.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            project.budget_Header.setValue("PROPNUM", jtfPropNum.getText());
            setProposalText();
         }
      });
      jtfPropNum.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            project.budget_Header.setValue("PROPNUM", jtfPropNum.getText());
            setProposalText();
         }
      });
      jdcPropCal.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            // Only the "date" property counts; JDateChooser fires other property changes as well.
            if (evt.getPropertyName().equals("date")) {
               project.budget_Header.setDateValue("PROPDATE", jdcPropCal.getDate());
               setProposalText();
            }
         }
      });
      jbPropEditIntro.setMargin(Global.MARGINS2);
      jbPropEditIntro.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Edits the project's BGTNOTES; the button text then reports whether a note exists.
            jbEditAction("BGTNOTES", "Proposal Introduction", true);
            if (project.budget_Header.getStringValue("BGTNOTES").equals(""))
               jbPropEditIntro.setText("Add Note");
            else
               jbPropEditIntro.setText("Edit Note");
            jbPropEditIntro.repaint();
            setProposalText();
         }
      });
      jlPropItemsList.setHorizontalAlignment(SwingConstants.CENTER);
      jbPropDN.setMargin(Global.MARGINS1);
      jbPropUP.setMargin(Global.MARGINS1);
      jbPropAddItem.setMargin(Global.MARGINS1);
      jbPropEditItem.setMargin(Global.MARGINS1);
      jbPropCopyItem.setMargin(Global.MARGINS1);
      jbPropDeleteItem.setMargin(Global.MARGINS1);
      jbPropAddItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbPropAddItemActionPerformed();
         }
      });
      jbPropEditItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbPropEditItemActionPerformed();
         }
      });
      jbPropCopyItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbPropCopyItemActionPerformed();
         }
      });
      jbPropDeleteItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbPropDeleteItemActionPerformed();
         }
      });
      jbPropDN.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            movePropItemDown();
         }
      });
      jbPropUP.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            movePropItemUp();
         }
      });
      jlPropItems.setFixedCellHeight(25);
      // A double-click on a proposal item opens it for editing, which does nothing in read-only
      // mode.
      jlPropItems.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() > 1)
               editPropItem();
         }
      });
      jcbShowSpecs.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Ticked stores PROPIS 1 and unticked stores 0, the same flag changeIncludeSpecs
            // toggles.
            boolean urlIsOn = jcbShowSpecs.isSelected();
            if (urlIsOn)
               project.budget_Header.setValue("PROPIS", new Byte("1"));
            else
               project.budget_Header.setValue("PROPIS", new Byte("0"));
            setProposalText();
         }
      });
      jcbShowPropURL.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean urlIsOn = jcbShowPropURL.isSelected();
            if (urlIsOn)
               project.budget_Header.setValue("SHOWPROPURL", new Byte("1"));
            else
               project.budget_Header.setValue("SHOWPROPURL", new Byte("0"));
            setProposalText();
         }
      });
      // INCTOTALP is inverted: ticked, meaning show totals, stores 0 and unticked stores 1. The
      // tax selector is shown only while totals are, and totals are recalculated before redrawing.
      jcbIncludeTotals.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean totalsIsOn = jcbIncludeTotals.isSelected();
            if (totalsIsOn)
               project.budget_Header.setValue("INCTOTALP", new Byte("0"));
            else
               project.budget_Header.setValue("INCTOTALP", new Byte("1"));
            jcbPropTax.setVisible(totalsIsOn);
            project.recalculateTotals();
            setProposalText();
         }
      });
      // The listener sits on the selector's inner combo, so any tax choice updates PROPTAX and
      // PROPTAXID and recalculates.
      jcbPropTax.jcbSel.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e) {
              adjustedProposalTaxRate();
          }
      });
      jbPropTC.setMargin(Global.MARGINS2);
      jbPropTC.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Edits the project's own PROPTC text, not the user default that jbEditDefaultAction
            // changes.
            jbEditAction("PROPTC", "Proposal Terms & Conditions", true);
            setProposalText();
         }
      });
   }
  /**
   * Lays out the sales order panel and wires its listeners.
   */
  public void initOrderPanel(){
    
    // Builds the Order tab with absolute coordinates: order buttons and authorization labels at
    // left, the comments pane at right, and the order table below y 225.
    jpOrder.setBackground(Global.colorSearch);
    jlAuthBy.setForeground(Global.colorSearchText);
    jlAuthType.setForeground(Global.colorSearchText);
    jlAuthPO.setForeground(Global.colorSearchText);
    jlAuthCC.setForeground(Global.colorSearchText);
    jLFootnote.setForeground(Global.colorSearchText);    

    Font stdFont = user.getFontRegular();
    
    Global.p3init(jbManageOrder, jpOrder, true, Global.D12B, 350, 25, 5, 5);
      
    Global.p3init(jlAuthBy, jpOrder, true, stdFont, 350, 20, 5, 35);
    Global.p3init(jlAuthType, jpOrder, true, stdFont, 350, 20, 5, 55);
    Global.p3init(jlAuthPO, jpOrder, true, stdFont, 250, 20, 5, 75);
    Global.p3init(jlAuthCC, jpOrder, true, stdFont, 250, 20, 5, 95);
        
    Global.p3init(jbEmailUp, jpOrder, true, Global.D11B, 250, 25, 50, 125);
    Global.p3init(jbPrintAck, jpOrder, true, Global.D11B, 250, 25, 50, 150);
    Global.p3init(jbPackSlip, jpOrder, true, Global.D11B, 250, 25, 50, 175);
    
    Global.p3init(jtpCmtHistNts, jpOrder, true, Global.D10B, 380, 193, 385, 5);
    Global.p3init(jspAuthInfo, jpOrder, true, Global.D11B, 380, 168, 385, 35);
    
    Global.p3init(jlOrder, jpOrder, true, Global.D11B, 260, 20, 5, 205);
    Global.p3init(jlCost, jpOrder, true, Global.D11B, 500, 20, 265, 205);
    Global.p3init(jspOrder, jpOrder, true, Global.D10P, 760, 250, 5, 225);

    Global.p3init(jLFootnote, jpOrder, true, Global.D10P, 300, 20, 470, 480);
    
    // Order comments are this pane's first tab; refreshOrderTab adds History and Notes beside it
    // when the tab is shown.
    jtpCmtHistNts.add("Order Comments",jspAuthInfo);
    jspAuthInfo.getViewport().add(jtaAuthInfo);

    jtaAuthInfo.setMargin(Global.MARGINS2);
    // Authorization comments are shown only; they come from CUSTAUTHCMT in loadProjectData.
    jtaAuthInfo.setEditable(false);
    jtaAuthInfo.setFont(stdFont);
    jtaAuthInfo.setBackground(Global.colorGeneralPanelBG);
    jtaAuthInfo.setWrapStyleWord(true);
    jtaAuthInfo.setLineWrap(true);

    jspAuthInfo.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    jspAuthInfo.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    jlOrder.setOpaque(true);
    jlOrder.setBackground(revColor);
    jlOrder.setBorder(Global.BORDERS);
    jlOrder.setHorizontalAlignment(SwingConstants.CENTER);

    jlCost.setBackground(costColor);
    jlCost.setOpaque(true);
    jlCost.setBorder(Global.BORDERS);
    jlCost.setHorizontalAlignment(SwingConstants.CENTER);

    jtOrder.setFont(stdFont);
    jtOrder.setRowHeight(25);
    // Row selection is turned off, so clicks select single cells and the click handler reads both
    // row and column.
    jtOrder.setRowSelectionAllowed(false);
    // The table uses the project's own order model, so project.otm must exist before this runs.
    jtOrder.setModel(project.otm);
    jtOrder.getTableHeader().setReorderingAllowed(false);
    // Fixed column order and widths keep the header label widths computed in reSize in line with
    // the columns.
    jtOrder.getTableHeader().setResizingAllowed(false);
    jtOrder.getTableHeader().setDefaultRenderer(hcr);
    jtOrder.getTableHeader().setFont(Global.D12B);
    TableColumnModel cm = jtOrder.getColumnModel();
    TableColumn tc;
    
    // Assumes the model has at least ten columns: columns 0 to 8 use rcr and column 9 the button
    // renderer.
    for (int c=0;c<10;c++){
        tc = cm.getColumn(c);
        tc.setPreferredWidth(project.otm.colWidths[c]);
        tc.setWidth(project.otm.colWidths[c]);
        
        if (c<9) tc.setCellRenderer(rcr);
        else    tc.setCellRenderer(bcr); // last column uses the button renderer
    }

    jspOrder.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    jspOrder.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jspOrder.getViewport().add(jtOrder);
    
    // A double-click on the revenue header label opens the order manager.
    jlOrder.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
        if (e.getClickCount()<2) return;
        manageOrder(); } });
    jtOrder.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
        // Clicks on the last rows are ignored: a selected row greater than rowCount minus 3
        // returns, so with 10 rows, rows 8 and 9 do nothing.
        if (jtOrder.getSelectedRow()>project.otm.getRowCount()-3) return;
        // In revenue columns 0 to 3, a double-click opens the order manager.
        if (jtOrder.getSelectedColumn()<4){
            if (e.getClickCount()<2) return;
            manageOrder(); }
        // In column 9, a cell showing "None" needs a double-click, while any other value acts on a
        // single click.
        if (jtOrder.getSelectedColumn()==9){
            if (project.otm.getValueAt(jtOrder.getSelectedRow(),9).equals("None")
                && e.getClickCount()<2) return;
            // canBePressed is on only while openJobFromOT runs, so bcr draws the pressed state
            // during that time. The table model and footnote are then refreshed to show the new
            // job link.
            bcr.canBePressed = true;
            openJobFromOT();
            bcr.canBePressed = false; 
            project.otm.refresh();
            jLFootnote.setText(project.otm.footnote);
        }
    } });
    
    jbManageOrder.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ manageOrder(); } });
    // Document type 3 is the packing slip and type 2 the order confirmation; the production update
    // is emailed as type 6 with no viewer.
    jbPackSlip.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ showReportPreview(3); }});
    jbPrintAck.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ showReportPreview(2); }});
    jbEmailUp.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ emailReport(6,null); }});
  }
  
  //
  // INVOICE PANEL
  //  

  /**
   * Lays out the invoice panel and wires its listeners.
   */
  public void initInvoicePanel() throws Exception{
    // Builds the Invoice tab like the proposal one. The controls column starts 1000 pixels tall
    // and reSize then fits it to the tab.
    jpInvoice.setVisible(true);

    JPanel jPIIList = new JPanel(null);
    jPIIList.setVisible(true);
    jPIIList.setSize(new Dimension(270, 200));
    jPIIList.setMinimumSize(new Dimension(270, 200));
    jPIIList.setMaximumSize(new Dimension(270, 200));
    jPIIList.setPreferredSize(new Dimension(270, 200));

    Global.p3init(jlInvItemsList, jPIIList, true, Global.D16B, 270, 25, 0, 0);
    Global.p3init(jmbIIList, jPIIList, true, user.getFontBold(), 270, 25, 0, 25);
    Global.p3init(jbInvAddItem, jmbIIList, true, Global.D11P);
    Global.p3init(jbInvEditItem, jmbIIList, true, Global.D11P);
    Global.p3init(jbInvDeleteItem, jmbIIList, true, Global.D11P);
    jmbIIList.add(Box.createHorizontalGlue());
    Global.p3init(jbInvUP, jmbIIList, true, Global.D11P);
    Global.p3init(jbInvDN, jmbIIList, true, Global.D11P);
    Global.p3init(jspInvItems, jPIIList, true, user.getFontBold(), 270, 150, 0, 50);

    Global.p3init(jPInvControls, jpInvoice, true, null, 280, 1000, 5, 5);

    P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
    plpConfig.labelWidth = 120;

    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jLInvProjName, "Project Name"));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jtfInvNum, "Invoice Number"));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jdcInvCal, "Invoice Date"));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jtfPONum, user.networkdata.getCustomLabelValue(19)));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jtfCCostCode, user.networkdata.getCustomLabelValue(20)));
    Global.p3init(jPInvControls, 270, 30, new P3_Labeled_Panel(plpConfig, jbInvEditIntro, "Introduction"));
    Global.p3init(jPInvControls, 270, 200, jPIIList);
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbInvTax, "Tax Rate"));
    jPInvControls.add(Box.createRigidArea(new Dimension(270, 5)));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbPmtTerms, "Payment Terms"));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jbDefPmtTerms, ""));
    Global.p3init(jPInvControls, 270, 30, new P3_Labeled_Panel(plpConfig, jbInvTC, "Terms & Conditions"));

    jbInvTC.setFont(user.getFontBold());
    jbInvEditIntro.setFont(user.getFontBold());
    jbDefPmtTerms.setFont(Global.D10P);

    jspInvItems.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    jspInvItems.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jspInvItems.getViewport().add(jlInvItems);
    jspInvItems.getViewport().setBackground(Color.darkGray);
    jlInvItems.setFixedCellHeight(25);

    jlInvItemsList.setVisible(true);
    jlInvItemsList.setHorizontalAlignment(SwingConstants.CENTER);

    jPInvControls.setBackground(Global.colorSearch);
    jpInvoice.setBackground(Global.colorSearch);
    jlInvItemsList.setBackground(Global.colorSearch);
    jPIIList.setBackground(Global.colorSearch);
    jlPONum.setForeground(Global.colorSearchText);
    jlCCostCode.setForeground(Global.colorSearchText);
    jlInvItemsList.setForeground(Global.colorSearchText);

    jbInvTC.setMargin(Global.MARGINS2);
    jbDefPmtTerms.setMargin(Global.MARGINS2);
    // Editable, so payment terms outside network list 28 can be typed in.
    jcbPmtTerms.setEditable(true);

    jlPONum.setToolTipText(jlPONum.getText());
    jtfPONum.setToolTipText(jlPONum.getText());
    jlCCostCode.setToolTipText(jlCCostCode.getText());
    jtfCCostCode.setToolTipText(jlCCostCode.getText());
    jbInvAddItem.setToolTipText("Add a new Item to the invoice.");
    jbInvEditItem.setToolTipText("Edit the selected invoice item.");
    jbInvDeleteItem.setToolTipText("Delete the selected invoice item.");
    jbInvUP.setToolTipText("Move the selected item UP one position on the list.");
    jbInvDN.setToolTipText("Move the selected item DOWN one position on the list.");

    jbInvDN.setMargin(Global.MARGINS1);
    jbInvUP.setMargin(Global.MARGINS1);
    jbInvAddItem.setMargin(Global.MARGINS1);
    jbInvEditItem.setMargin(Global.MARGINS1);
    jbInvDeleteItem.setMargin(Global.MARGINS1);
    jbInvEditIntro.setMargin(Global.MARGINS2);

    jdcInvCal.addPropertyChangeListener(new PropertyChangeListener(){ public void propertyChange(PropertyChangeEvent evt){
        if (evt.getPropertyName().equals("date")){
            // Stores only on the "date" property of JDateChooser, then redraws the invoice.
            project.budget_Header.setDateValue("INVDATE", jdcInvCal.getDate());
            setInvoiceText();
        }
    }});

    // header fields are stored on enter and on focus loss
    jtfInvNum.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        project.budget_Header.setValue("INVNUM", jtfInvNum.getText());
        setInvoiceText(); }});
    jtfInvNum.addFocusListener(new FocusAdapter(){ public void focusLost(FocusEvent e){
        project.budget_Header.setValue("INVNUM", jtfInvNum.getText());
        setInvoiceText(); }});
    jtfCCostCode.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        project.budget_Header.setValue("CUSTACCTCODE", jtfCCostCode.getText());
        setInvoiceText(); }});
    jtfCCostCode.addFocusListener(new FocusAdapter(){ public void focusLost(FocusEvent e){
        project.budget_Header.setValue("CUSTACCTCODE", jtfCCostCode.getText());
        setInvoiceText(); }});
    jtfPONum.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        project.budget_Header.setValue("INVPONUM", jtfPONum.getText());
        setInvoiceText(); }});
    jtfPONum.addFocusListener(new FocusAdapter(){ public void focusLost(FocusEvent e){
        project.budget_Header.setValue("INVPONUM", jtfPONum.getText());
        setInvoiceText(); }});

    jbInvEditIntro.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        // Edits INVNOTES, then updates the button text to say whether a note exists.
        jbEditAction("INVNOTES", "Invoice Introduction", true);
        if (project.budget_Header.getStringValue("INVNOTES").equals("")) jbInvEditIntro.setText("Add Note");
        else jbInvEditIntro.setText("Edit Note");
        setInvoiceText();
    }});

    jbInvAddItem.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ jbInvAddItemActionPerformed(); }});
    jbInvEditItem.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ jbInvEditItemActionPerformed(); }});
    jbInvDeleteItem.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ jbInvDeleteItemActionPerformed(); }});
    jbInvDN.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ moveInvItemDown(); }});
    jbInvUP.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ moveInvItemUp(); }});

    jlInvItems.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
        if (e.getClickCount()>1) editInvItem(); } });

    jcbInvTax.jcbSel.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ adjustedInvoiceTaxRate(); }});

    jbInvTC.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        // Edits the project's INVTC text.
        jbEditAction("INVTC", "Proposal Terms & Conditions", true);
        setInvoiceText(); }});

    // Only SELECTED events count, so the deselect half of each change is ignored. The
    // default-terms button shows only while the chosen terms differ from the project's default.
    jcbPmtTerms.addItemListener(new ItemListener(){ public void itemStateChanged(ItemEvent e){
        if (e.getStateChange()!=ItemEvent.SELECTED) return;
        String terms = jcbPmtTerms.getSelectedItem().toString();
        project.budget_Header.setValue("INVPMTTERMS", terms);
        jbDefPmtTerms.setVisible(!project.getDefaultPaymentTerms().equals(terms));
        setInvoiceText();
    }});

    // Selecting the default fires the item listener above, which stores it and hides this button.
    jbDefPmtTerms.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        jcbPmtTerms.setSelectedItem(project.getDefaultPaymentTerms());
        setInvoiceText(); }});
  }
    /**
     * Builds the general panel: project fields, customer, sales rep, owner and the notes tabs.
     *
     * @throws Exception
     */
    public void initGeneralPanel() throws Exception {

        // Builds the General tab: a 350-pixel column of labelled fields at left and the notes tabs
        // at right, 360 pixels in.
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

        // Visible for enterprise admins here, but adjustForEnterpriseRights runs later and decides
        // the final visibility.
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
        // The customer account line is added only with external accounting, under the enterprise
        // label 23.
        if (extflag) Global.p3init(jPGenControls, 340, 15, new P3_Labeled_Panel(plpConfig, jLCustAcct, user.getEnterpriseLabel(23)).setFonts(Global.D10P, Global.D10P));
        Global.p3init(jPGenControls, 340, 20, new P3_Labeled_Panel(plpConfig, jPSales, user.networkdata.getSalesRepListLabel()));
        jPGenControls.add(Box.createRigidArea(new Dimension(340, 5)));
        // Each special field is laid out only when its custom label is neither "NA" nor its
        // default "Special N" name.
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
        // The Notes and History scroll panes are shared with the Order tab and move between the
        // two panes as the tabs are shown.
        jTPNotes.add("Notes", jspNotes);
        jspNotes.getViewport().add(jtaNotes);
        jTPNotes.add("History", jspHist);
        jspHist.getViewport().add(jTHist);
        jTPNotes.add("P3Connect Brief", jspBrief);
        jspBrief.getViewport().add(jtaBrief);
        // With the freight manager, shipments get their own notes tab bound to this project.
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
        // Editable, so a rep not in the list can be typed; saveScreenData stores whatever text is
        // selected.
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
                // null asks openClientSelector to center the customer list on this dialog.
                openClientSelector(null);
            }
        });
        jbSalesRep.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adds the typed rep to network list 27 through the combo.
                user.networkdata.addToList(jcbSalesRep, 27);
            }
        });

        jCBActive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeBoxAction();
            }
        });
        // A selection made by code in loadProjectData is skipped through adjusting. Invoice
        // editability is re-evaluated either way, because blocking depends on the status.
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
        // Replaces the placeholder field instances with labelled ones; everything before
        // windowOpenedAction referring to the old instances is discarded with them.
        jcbExtJob = new JComboBox();
        jBReloadTI = new JButton("");
        jBExtSync = new JButton("");

        /* Invoice Panel */
        jcb2BPrinted = new JCheckBox(Accounting_Integration.getTLA() + " To Be Printed Flag  ");
        jlExtInvStatus = new JLabel("", SwingConstants.CENTER);
        jBViewQBLog = new JButton("View " + Accounting_Integration.getTLA() + " Log");

        /* Layout */
        Global.p3init(jlExtJob, jpQB, true, Global.D10P, 180, 20, 5, 5);
        // A fixed 555 by 70 layout: three rows at y 5, 25 and 45 inside the strip.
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
        // When the integration is not in use, only the status label and the sync button remain
        // visible.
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
        // Builds the Jobs tab: a title, a button strip and the job table at fixed positions, with
        // per-column renderers.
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

        // The price renderer is bound to openJob, which may be null.
        upcr = new Util_Price_CellRend(2, openJob);
        upcr.setHorizontalAlignment(SwingConstants.RIGHT);
        uqcr.setHorizontalAlignment(SwingConstants.RIGHT);
        right.setHorizontalAlignment(SwingConstants.RIGHT);
        cent.setHorizontalAlignment(SwingConstants.CENTER);

        TableColumnModel cm = jtJobs.getColumnModel();
        // Dates in columns 4 and 5 are right-aligned, counts in 6 and 7 centered.
        cm.getColumn(4).setCellRenderer(right);
        cm.getColumn(5).setCellRenderer(right);
        cm.getColumn(6).setCellRenderer(cent);
        cm.getColumn(7).setCellRenderer(cent);
        // Column widths come from the model so the table and its data stay in step.
        for (int c = 0; c < dtmJobs.colWidths.length; c++) {
            TableColumn tc = cm.getColumn(c);
            tc.setPreferredWidth(dtmJobs.colWidths[c]);
            tc.setWidth(dtmJobs.colWidths[c]);
        }
        ParseXML userEntRec = user.getMyEnterpriseRecord();
        // Copying needs an enterprise and the CanCopy right.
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
        // The stored SHOWPROPURL, 0 or 1, preselects option 0 or 1. Options 2 and 3 store the same
        // values and also set user flag 30 for new proposals; cancel returns null.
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
        // Acts only in editable mode, only when the box is being cleared and only when the project
        // has jobs; reactivating the project leaves jobs alone.
        if (readOnly) return; //do nothing when not editing
        if (jCBActive.isSelected()) return;
        if (project.project_Job_List.isEmpty()) return; //quick bail

        int response = JOptionPane.showConfirmDialog(
                rootPane, "Would you like to deactivate the Job(s) associated with this project?",
                "Confirm Job Deactivation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (JOptionPane.YES_OPTION == response) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Screen edits are saved first, which also stores the new inactive flag on the
            // project.
            saveScreenData();
            Job_Record_Data nj;
            Iterator jit = project.project_Job_List.values().iterator();
            // Each job is deactivated and saved on its own; a failure is reported for that job and
            // the loop goes on with the rest.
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
        // Rebuilt from scratch each time, keeping projectItemList order but skipping items not on
        // the proposal.
        dlmPropModel.clear();
        Data_Project.PIItem_Record next;
        Iterator blit = project.projectItemList.iterator();
        while (blit.hasNext()) {
            next = (Data_Project.PIItem_Record) blit.next();
            if (next.isOnProposal()) dlmPropModel.addElement(next);
        }
    }
// ****************  Implementation Methods **********************************







    public void loadJobsList()
    {
        // Builds one nine-element row per job in the job map's iteration order: reference,
        // description, active flag, status text, bids-sent time, bids-due date, bidder count, bids
        // received and finally the hidden file name.
        ArrayList recs = new ArrayList<ArrayList<Object>>();
        Job_Record_Data next;

        Iterator<Job_Record_Data> jlit = project.project_Job_List.values().iterator();
        while ( jlit.hasNext() )
        {
            next = jlit.next();
            ArrayList<Object> jobRec = new ArrayList<Object>();
            jobRec.add(next.job_Record.getStringValue("PRJREF"));
            jobRec.add(next.job_Record.getStringValue("PRJDESC"));
            if ( next.job_Record.getbyteValue("JOBACT")== 1 )
                jobRec.add(true);
            else
                jobRec.add(false);
            // The stored status byte is turned into its display text.
            jobRec.add(Util_JobStatus.getStatus(new Byte(next.job_Record.getbyteValue("JOBSTATUS"))));
            try
            {
                // LockUTC is read as epoch milliseconds; a missing or non-numeric value lands in
                // the catch and leaves the Bids Sent cell blank.
                long ld = Long.parseLong(next.dataRFQMatrix.getBidParam("LockUTC"));
                jobRec.add(user.getCompactDateTimeFormat().format(new Date(ld)));
            }
            catch(Exception e)
            {
                jobRec.add("");
            }
            jobRec.add(next.dataRFQMatrix.getFormattedBidsDueDate(user.getCompactDateTimeFormat()));
            // Counts are stored as strings to match the String column class of the model.
            jobRec.add(""+next.bidder_List.size());
            jobRec.add(""+next.getCountOfBidsReceived());
            // last column holds the job file name used to look the job up
            jobRec.add(next.targetname);
            recs.add(jobRec);
        }

        dtmJobs.recs = recs;
        dtmJobs.fireTableDataChanged();
    }


    public void loadInvItemList()
    {
        // Lists every project item in projectItemList order, so invoice list indexes equal list
        // positions.
        dlmInvModel.clear();
        Data_Project.PIItem_Record next;
        Iterator<Data_Project.PIItem_Record> blit = project.projectItemList.iterator();
        while ( blit.hasNext()  )
        {
            next = blit.next();
            dlmInvModel.addElement(next);
        }
    }

    /**
     * Applies one status from network list 0 to every job in the project, saving each. A failed
     * job is reported and the rest still change; cancel returns before anything happens.
     */
    public void setStatusAllJobs()
	{   
	    Object[] opts = Data_Network.getListValuesAL(0).toArray(); 
	    Object obj = JOptionPane.showInputDialog(this,  "Please select a Job Status.", 
	    		"Job Status Selector", 
	    		JOptionPane.QUESTION_MESSAGE, null,opts,null);	    			
	        
	    		if ( obj == null)
	    			return;
	    		
	    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    		Job_Record_Data nj;
	    		Iterator<Job_Record_Data> jit
	    		= project.project_Job_List.values().iterator();
	    		while ( jit.hasNext() )
	    	    {
	    			nj =jit.next();
	    			try {nj.setAndLogJobStatusChange(obj.toString() ); nj.save_Job_Record_File(); }
	    			catch (Exception e) 
	    			{
	    				JOptionPane.showMessageDialog(rootPane, "Could not set Job Status for: "+ nj.toString()+"\nReason: "+e.getMessage());
	    			}
	    		}
	    		loadJobsList();
	    		setCursor(Cursor.getDefaultCursor());
	}

    /**
     * The job selector returns a job file name, or an empty string when cancelled. A job already
     * in the project is not added twice, but the file is written either way.
     */
    public void addJobAction()
    {
        if ( readOnly )
            return;

        saveScreenData();

        String ownerfilter = "";
        // The open job's file name is handed to the selector, which receives an empty string when
        // there is none.
        String ojfn = "";
        if ( openJob != null )
            ojfn = openJob.targetname;

        String retval =
        Util_Selector_Job.showJobSelector(
                this,
                ojfn,  
                true, true,
                project.getProjectName(),
                ownerfilter
                );
        if( ! retval.equals("") )
        {
            if ( project.project_Job_List.get(retval) == null )
                project.addJobToProject(retval);

            project.writeFile();
            loadJobsList();
        }
    }


    /**
     * Opens the selected job in the job editor, except the job the project itself was opened from,
     * which the user is told is already open.
     */
    public void openJobAction()
    {
        int sel = jtJobs.getSelectedRow();

        if ( sel > -1 )
        {
            saveScreenData();
            // getColumnCount() returns 8, which is the index of the hidden file name in the row,
            // so this reads the job's key into project_Job_List.
            String tn = dtmJobs.getValueAt(sel, dtmJobs.getColumnCount()).toString();
            Job_Record_Data cj = project.project_Job_List.get(tn);

            if (
                    project.openedFromJob != null &&
                    project.openedFromJob.targetname.equals(cj.targetname)
                    )
            {
                JOptionPane.showMessageDialog(this,
                        "The job you selected is already open.\n"+
                        "Close the project if you want to \n"
                        + "access that job.",
                        "Job Already Open Error",
                        JOptionPane.ERROR_MESSAGE
                );
            }
            else
            {
                // The job editor is modal. Afterwards the job is locked and reloaded, the project
                // written and reloaded, and the idle timer restarted, since events inside the job
                // editor do not count as activity here.
                Job_Record_Master_Dialog dialog = new Job_Record_Master_Dialog(this,cj,project);
                dialog.dispose();
                cj.lockAndLoad();
                project.writeFile();
                loadProjectData();
                activityTimer.restart();
            }
        }
        else
        {
            // No row selected leaves everything unchanged.
            JOptionPane.showMessageDialog(this, "You need to select a job on the list.", "No Job selected Error",  JOptionPane.ERROR_MESSAGE );
        }
    }


    /**
     * Creates a job named by the user, with the project's JOBCAT as suggested name, adds it to the
     * project and opens it. Cancel or an empty name stops without changes.
     */
    public void newJobAction()
    {
        if ( readOnly )
            return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            saveScreenData();
            String str = JOptionPane.showInputDialog(this,"Please enter a name for the new Job.",project.budget_Header.getStringValue("JOBCAT"));
            if ( str == null || str.equals("") )
            {
                setCursor(Cursor.getDefaultCursor());
                return;
            }


            // Order matters: a component is added, then the job is initialized with the project's
            // next job number, mandatory suppliers are attached, and only then a file name is
            // created.
            Job_Record_Data newJob = new Job_Record_Data("",this);
            newJob.add_Component();
            newJob.init_new_job(project.getNewJobNumber());
            Data_TableSuppliers.get_Pointer().add_Mandatory_Suppliers(newJob);
            String jfname = newJob.createNewJobFileName();

            // An empty file name means the job file could not be created, and the job is not
            // added.
            if ( jfname.equals("") )
            {
                JOptionPane.showMessageDialog(this, "Could not create new Job File","Create Job Failure", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                newJob.job_Record.setValue("PRJDESC",str);

                project.addJobToProject(newJob);
                Job_Record_Master_Dialog dialog = new Job_Record_Master_Dialog(this, newJob, project);
                dialog.dispose();
                project.writeFile();
                loadProjectData();
            }
        }
        catch ( Exception e )
        {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception caught creating new job.");
        }
        setCursor(Cursor.getDefaultCursor());
    }


    /**
     * Copies the selected job through the copy dialog. A null result means no copy was made, yet
     * the project is still written and reloaded.
     */
    public void copyJobAction()
    {
        if ( readOnly )
            return;

        int sel = jtJobs.getSelectedRow();
        if ( sel < 0 )
        {
            JOptionPane.showMessageDialog(this, "You need to select a job on the list.", "No Job selected Error",  JOptionPane.ERROR_MESSAGE );
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        saveScreenData();
        // Reads the hidden file name from index 8 of the row, as openJobAction does.
        String tn = dtmJobs.getValueAt(sel, dtmJobs.getColumnCount()).toString();
        Job_Record_Data selectedJob = project.project_Job_List.get(tn);
        Job_Record_Copy_Dialog dialog =
                new Job_Record_Copy_Dialog(this, selectedJob, project.getNewJobNumber());

        Job_Record_Data newJob = dialog.newJob;
        dialog.dispose();


        if ( newJob != null )
        {
            // The copy joins the project and the jobs table before being opened for editing.
            project.addJobToProject(newJob);
            Data_TableJobs.get_Pointer().scanInJob(newJob);
            Job_Record_Master_Dialog jmdialog = new Job_Record_Master_Dialog(this, newJob, project);
            jmdialog.dispose();
        }

        project.writeFile();
        loadProjectData();
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Removes the selected job from the project, not from disk, passing this dialog to
     * removeJobFromProject, and writes the project.
     */
    public void removeJobAction()
    {
        if ( readOnly )
            return;

        int sel = jtJobs.getSelectedRow();
        if ( sel > -1 )
        {
            saveScreenData();
            String tn = dtmJobs.getValueAt(sel, dtmJobs.getColumnCount()).toString();
            project.removeJobFromProject(tn,this);
            project.writeFile();
            loadJobsList();
        }
        else
        {
            JOptionPane.showMessageDialog(this, "You need to select a job on the list.", "No Job selected Error",  JOptionPane.ERROR_MESSAGE );
        }
    }


    /**
     * Stops the idle timer and removes the global listener first, so a timeout cannot fire again
     * while save prompts are showing.
     */
    public void closeWindowAction( boolean readOnlyPrompt )
    {
        activityTimer.stop();
        getToolkit().removeAWTEventListener(activityListener);

        
        if ( !readOnly )
        {      
            saveScreenData();
            // Notes changes are logged to history before the write so the entry is saved with the
            // file.
            logNotesChangesToHistory();
            boolean saved = false;
            int count = 0;
            // Retries writeFile without limit. Every third failure asks the user, and only No
            // stops trying: failures 1 and 2 retry at once and failure 3 prompts.
            while (! saved)
            {
                count++;
                if ( project.writeFile() )
                {
                    saved = true;
                    // After a successful write the project list table is updated from the saved
                    // project.
                    Data_TableProjects.get_Pointer().scanProject(this, project);
                }
                else
                {
                    if (count % 3 == 0)
                    {
                        int resp =
                                JOptionPane.showConfirmDialog(
                                this,
                                "ERROR SAVING THE PROJECT FILE"
                                + "\nThere was an error saving the Project file."
                                + "\nWould you like to try saving it again?",
                                "File Save Errror",
                                JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE
                                );
                        if ( JOptionPane.NO_OPTION == resp )
                            break;
                    }
                }
            }
        }
        else
        {
            // readOnlyPrompt is false for the idle timeout, so a timed-out read-only dialog closes
            // without the notice.
            if ( readOnlyPrompt )
                JOptionPane.showMessageDialog(this,
                        "This Project was opened in READ ONLY mode.\nNo Changes will be saved.",
                        "READ ONLY Alert", JOptionPane.INFORMATION_MESSAGE);
        }
        
        // Closing stops here when a customer is required but missing, leaving the dialog open; the
        // file has already been written above.
        if (! checkForCustomer() )
        	return;


        Dimension dim = getSize();
        // Size and zoom levels are saved for the next opening, which windowOpenedAction reads
        // back.
        user.setUserRecordValue("ProjectManagerHeight", dim.height + "");
        user.setUserRecordValue("ProjectManagerWidth", dim.width + "");
        user.setUserRecordValue("ProjectManagerProposalZoom", Control_Browser_Panel.getDocViewer(2).getZoomLevel());
        user.setUserRecordValue("ProjectManagerInvoiceZoom", Control_Browser_Panel.getDocViewer(3).getZoomLevel());

        // The lock is released before hiding, so other users can open the project right away.
        project.unlockFile();

        setVisible(false);
        setModal(false);

        // The shared viewers are cleared so the next document shown in them starts empty.
        if ( jXBProposal != null )
            jXBProposal.showLoadingMessage("");
        if ( jXBInvoice != null )
            jXBInvoice.showLoadingMessage("");
        if ( jXBReports != null )
            jXBReports.showLoadingMessage("");

        // The webhook is posted before dispose, while the project and settings are still
        // reachable.
        fireWebHook();
        dispose();
    }  
    
    public void fireWebHook()
    {
    	// Posts the project's file name as JSON field "project" in the background, but only when
    	// the enterprise has a webhook URL set.
    	String webHookURL = user.networkdata.enterpriseData.getStringValue("WebHookURL");
    	if (!webHookURL.isEmpty())
    	{
    		P3Json p3j = new P3Json();
    		p3j.put("project", project.getFileName());
    		APIRequest.postToEndpointInBackground(this, p3j.toJSONText(), webHookURL);
    	}
    }
    /**
     * Returns false only when the enterprise flag MustSelectCustomer is "Y" and the project has no
     * customer record; it warns the user in that case.
     */
    private boolean checkForCustomer()
    {

    	if (! user.networkdata.enterpriseData.getStringValue("MustSelectCustomer").equals("Y") )
    		return true;
    	
    	if ( project.getCustRecord() == null )
    	    {
    		JOptionPane.showMessageDialog(this,
    				"You must select a Customer before \n"
    				+ "you save and close this Project.", 
    				"Select Customer Warning", 
    				JOptionPane.WARNING_MESSAGE);
    		return false;
    	    }

    	return true;

    }
    
    /**
     * Only runs when the enterprise flag LogChangesToNotes is "Y". It logs the full new notes once
     * per change and moves the baseline, so closing again without edits logs nothing.
     */
    private void logNotesChangesToHistory()
    {
        if (! user.networkdata.enterpriseData.getStringValue("LogChangesToNotes").equals("Y") )
        	return;
        
        String endingNotesValue = project.getStringValue("NOTES");
        
        if ( ! endingNotesValue.equals(startingNotesValue)  )
        {
        	project.logHistoryEntry("Notes Modified to: \n" + endingNotesValue + " \n");
        	startingNotesValue = endingNotesValue;
        }
    }

    /**
     * Opens the customer list for an editable project, centered on centeron, or on this dialog
     * when it is null. Screen edits are saved first and the project reloaded afterwards.
     */
    private void openClientSelector( Dialog centeron )
    {      
        if( readOnly )
            return;

        saveScreenData();
        // Customer name before the change, to detect whether the selector changed it.
        String currc = project.budget_Header.getStringValue("JOBDEPT");

        if ( centeron == null )
            centeron = this;
        Customer_List_Dialog dialog = new Customer_List_Dialog(centeron,project);
        dialog.dispose();      
        loadProjectData();
        
        // On a real customer change with the integration in use, the external job list is rebuilt
        // for the new customer with no preselection, and the invoice is marked modified.
        if ( ! currc.equals(project.budget_Header.getStringValue("JOBDEPT")) &&
                user.isUsingQBIntegration() )
        {
			jpQB.setVisible(extflag);
			Accounting_Integration.rebuildExtJobList(this, project.budget_Header.getStringValue("JOBDEPTNUM"), jcbExtJob, "");
			setCustJobSelection();
            setSyncDataModified();
        }
    }
    
    /**
     * Shows the project's customer name on the button, and the customer row's values 11 and 19 as
     * email and account; with no customer, the button reads "No Customer Selected" and both labels
     * are cleared.
     */
    public void setClientLabel()
    {
       
    	String st = "No Customer Selected";
    	String em = "";
    	String act = "";

    	Data_Row_Customer cust = project.getCustRecord();
    	if( cust != null )
    	{
    	    st = cust.toString();
    	    em = cust.getVal(11); 
    	    act = cust.getVal(19);
    	}
    	jLCustDetails.setText(em);
    	jLCustAcct.setText(act);
    	
        
	  jbSelectCust.setText(st);

    }

    /**
     * Redraws the proposal in its viewer from the project's current HTML. Before
     * windowOpenedAction creates the viewer, only the project name label is updated.
     */
    private void setProposalText()
    {
    	validate();
        jLProProjName.setText(project.getProjectName());
        
        P3HTML.WebPageDocument propNodes = project.getPropHTMLNodes();
        
        if (propNodes != null && jXBProposal != null ){
            jXBProposal.docPage = propNodes;
            // docType 1 marks the viewer's page as a proposal for later PDF and email work.
            jXBProposal.docType = 1;
            jXBProposal.loadHTML( propNodes.getXML() );         
        }
    }

    /**
     * Same as setProposalText for the invoice, with docType 4.
     */
    private void setInvoiceText() 
    {
    	validate();
        jLInvProjName.setText(project.getProjectName());
        P3HTML.WebPageDocument invNodes = project.getInvHTMLNodes();

        if ( jXBInvoice != null && invNodes != null)
        {
            jXBInvoice.docPage = invNodes;
            jXBInvoice.docType = 4;
            jXBInvoice.loadHTML(invNodes.getXML());
        }
    }


    /**
     * Rebuilds the report from the current report options; landscape is used while the
     * revenue-cost detail report is ticked.
     */
    public void setSummaryReport()
    {
    	
    	validate();
    	P3HTML.WebPageDocument reportNodes = getReportContentPage(5);

        if ( jXBReports != null && reportNodes != null)
        {
        	jXBReports.landscapeMode = jcbShowRCD.isSelected();
            jXBReports.docPage = reportNodes;
            jXBReports.docType = 5;
            jXBReports.loadHTML(reportNodes.getXML());
        }
    	
    }


// ****************  Event Methods **********************************

    public void jbEditDefaultAction(String intag,String inlabel )
    {
        // Edits user-level default texts, not the project's own. Initial text comes from the user
        // record under the tag, except INVTC and PROPTC, which read default texts 14 and 12.
        // Saving writes INVTC, PROPTC, INVNOTES and PROPNOTES to default texts 14, 12, 13 and 11
        // and saves the settings file.
        final String tag = intag;
        final String label = inlabel;

        String copy = user.getUserRecordValue(tag);
        if ( tag.equals("INVTC") )
            copy = user.getDefText(14);
        if ( tag.equals("PROPTC") )
            copy = user.getDefText(12);

        // Created non-modal and made modal just before showing, so the save listener is attached
        // before the dialog blocks.
        final Util_TextAreaDialog dialog = new Util_TextAreaDialog(this,false);
        dialog.setSize(600,400);
        dialog.setTitle("Edit "+label);
        dialog.setText(copy);

        dialog.jbSave.setVisible(true);
        dialog.jbSave.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						// Closing the dialog without Save discards the edit, since only this
						// listener stores the text.
						String copy = dialog.jta.getText();

		                if ( tag.equals("INVTC") )
		                	user.setDefText(14,copy);

		                if ( tag.equals("PROPTC") )
		                	user.setDefText(12,copy);
		                
		                if ( tag.equals("INVNOTES") )
		                	user.setDefText(13,copy);

		                if ( tag.equals("PROPNOTES") )
		                	user.setDefText(11,copy);

		                user.save_User_Settings_File();
		                dialog.setVisible(false);
		                dialog.dispose();
		              
					}});

        dialog.setLocationRelativeTo(this);
        dialog.setModal(true);
        dialog.setVisible(true);

    }
    
    /**
     * Stores the chosen rate text and its id on the project, recalculates and redraws. The rate
     * also becomes the user's remembered project tax rate when it differs from it.
     */
    private void adjustedProposalTaxRate()
    {
        String newPropTaxRate = jcbPropTax.getSelectedValue();
        project.budget_Header.setValue("PROPTAX",newPropTaxRate);
        project.budget_Header.setValue("PROPTAXID", jcbPropTax.getSelectedP3ID());
        project.recalculateTotals();
        setProposalText();
        if ( ! newPropTaxRate.equals(  user.getGeneralSetting("ProjectTaxRate")  ) )
            user.setGeneralSetting("ProjectTaxRate",newPropTaxRate);
    }
    
    /**
     * Same as the proposal version for the invoice; the invoice is marked modified first for
     * external accounting.
     */
    private void adjustedInvoiceTaxRate()
    {
    	 if ( extflag )
         	setSyncDataModified();
    	
        String newInvTaxRate = jcbInvTax.getSelectedValue();
        project.budget_Header.setValue("INVTAX",newInvTaxRate);
        project.budget_Header.setValue("INVTAXID", jcbInvTax.getSelectedP3ID());
        project.recalculateTotals();
        setInvoiceText();
        if ( ! newInvTaxRate.equals( user.getGeneralSetting("ProjectTaxRate")) )
            user.setGeneralSetting("ProjectTaxRate",newInvTaxRate);
    }


    /**
     * Edits one text field of the project header in a modal text dialog; does nothing in read-only
     * mode. Callers redraw after it returns.
     */
    public void jbEditAction(String intag,String inlabel,boolean showBtn )
    {
        if ( readOnly )
            return;
        final String tag = intag;
        final String label = inlabel;

        String copy = project.budget_Header.getStringValue(tag);
        final Util_TextAreaDialog dialog = 
        		new Util_TextAreaDialog(this,false,true);
        
        dialog.jbExtra.setText("Insert Default "+label);
        dialog.jbExtra.setVisible(showBtn);

        // The extra button inserts the matching default text at the start of the current text, so
        // existing text is kept below it.
        dialog.jbExtra.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) 
            {    
                if ( tag.equals("PROPTC") )
                    dialog.jta.insert(user.getDefText(12), 0);
                else if (  tag.equals("BGTNOTES") )
                    dialog.jta.insert(user.getDefText(11), 0);
                else if (  tag.equals("INVTC") )
                    dialog.jta.insert(user.getDefText(14), 0);
                else if (  tag.equals("INVNOTES") )
                    dialog.jta.insert(user.getDefText(13), 0);
            }});

        dialog.setSize(600,400);
        dialog.setTitle("Edit "+label);
        
        dialog.setText(copy);

        dialog.jbSave.setVisible(true);
        dialog.jbSave.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Only Save stores the text; closing the dialog another way leaves the
                        // header value as it was.
                        project.budget_Header.setValue(tag,dialog.jta.getText());
                        dialog.setVisible(false);
                        dialog.dispose();                     
                    }});

        dialog.setLocationRelativeTo(this);
        dialog.setModal(true);
        dialog.setVisible(true);

    }

    /**
     * The proposal list shows only proposal items, so its neighbour may be several places away in
     * projectItemList. The item is removed and reinserted right after that neighbour. With [A,X,B]
     * where X is invoice-only, the list shows [A,B]; moving A down gives [X,B], then inserting
     * after B gives [X,B,A].
     */
    public void movePropItemDown()
    {
        int selinx = jlPropItems.getSelectedIndex();
        if(selinx == -1) 
            return;
        if(selinx == jlPropItems.getModel().getSize()-1) 
            return;
        Data_Project.PIItem_Record currentItem = jlPropItems.getSelectedValue();
        // The item is removed before the neighbour's position is looked up, so indexOf already
        // reflects the shortened list.
        project.projectItemList.remove(currentItem);
        Data_Project.PIItem_Record nextItem = jlPropItems.getModel().getElementAt(selinx + 1);
        project.projectItemList.add(project.projectItemList.indexOf(nextItem)+1, currentItem);
        // Both lists and both documents are rebuilt because they share projectItemList; the moved
        // item is then reselected in its new place.
        loadInvItemList();
        setInvoiceText();
        setProposalText();
        loadPropItemList();
        jlPropItems.setSelectedIndex(selinx + 1);
    }

    /**
     * Mirror of movePropItemDown. With [A,X,B] shown as [A,B], moving B up removes it giving
     * [A,X], then inserts it at A's index 0, giving [B,A,X].
     */
    public void movePropItemUp()
    {
        int selinx = jlPropItems.getSelectedIndex();
        if(selinx <= 0) return;
        Data_Project.PIItem_Record currentItem = jlPropItems.getSelectedValue();
        project.projectItemList.remove(currentItem);
        Data_Project.PIItem_Record prevItem = jlPropItems.getModel().getElementAt(selinx - 1);
        project.projectItemList.add(project.projectItemList.indexOf(prevItem),currentItem);
        loadInvItemList();
        setInvoiceText();
        setProposalText();
        loadPropItemList();
        jlPropItems.setSelectedIndex(selinx - 1);
    }


 /**
  * Creates a proposal item, and the invoice-only flag 0 puts it on the proposal. When the project
  * has no option columns yet, their count and quantities are seeded from the open job, else from
  * the first job, else set to 1.
  */
 public void jbPropAddItemActionPerformed() 
    {
        saveScreenData();
        Data_Project.PIItem_Record newItem = project.getNewBudgetRecord();
        newItem.setInvoiceOnly((byte) 0);

        if ( project.getOptCount() < 1 )
        {
          if (openJob != null) 
          {
              SetProjectOptionsBasedOnJobQuantityCount(openJob, newItem);
          }
          else if ( project.project_Job_List.size() > 0 )
          {
              Job_Record_Data ajob
              = project.project_Job_List.get(project.project_Job_List.firstKey());
              
               SetProjectOptionsBasedOnJobQuantityCount(ajob, newItem);
          }
          else
          {
            project.setOptCount( 1 );
          }
        }
        
        Project_Proposal_Item_Dialog dialog
                = new Project_Proposal_Item_Dialog(this, true, project, newItem);
        dialog.dispose();
        // The item is appended after the modal editor returns, then totals are recalculated and
        // the file written.
        project.projectItemList.add(newItem);
        project.recalculateTotals();
        project.writeFile();
        loadProjectData();
        jlPropItems.setSelectedIndex(project.projectItemList.size() - 1);
        if ( extflag )
        	setSyncDataModified();
    }

 /**
  * Copies each job quantity into the item's option slots starting at 1, then sets the option count
  * to the number of quantities, with a minimum of 1. Quantities 500, 1000 and 2500 fill slots 1 to
  * 3 and give 3 options; a job with no quantities gives 1.
  */
 public void SetProjectOptionsBasedOnJobQuantityCount(Job_Record_Data ajob, Data_Project.PIItem_Record item)
 {
   ArrayList<ParseXML> qv = ajob.job_Record.getQuantitiesArrayList();
   for ( int i = 0; i < qv.size(); i++ )
   {
     item.quantities.setValueAt(i + 1, qv.get(i).dataValue);
   }

   if (qv.size() > 1)
   {
     project.setOptCount( qv.size() );
   }
   else
   {
     project.setOptCount( 1 );
   }
 }
   /**
    * Deletes the selected Item from both the Proposal and the Invoice.
    * User is prompted to confirm delete.
    */
   public void jbPropDeleteItemActionPerformed()
   {
      // Deletes the selected item from the shared item list after confirmation, which removes it
      // from both documents, then selects the previous item, or index 0 after deleting the first.
      saveScreenData();
      int selinx =  jlPropItems.getSelectedIndex();
      if (selinx != -1 )
      {
         if ( JOptionPane.showConfirmDialog(Project_Manager_Dialog.this,
                                              "Are you sure you want to remove this item \n"+
                                              "from both the Proposal and Invoice? \n" ,
                                              "Confirm Delete",
                                              JOptionPane.YES_NO_OPTION  )   != JOptionPane.YES_OPTION)
         {
            return; // Don't delete
         }
         Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlPropItems.getSelectedValue();
         project.projectItemList.remove(currentItem);
         project.recalculateTotals();
         project.writeFile();
         loadProjectData();
         if (selinx >0)
         {
            selinx--;
         }
         jlPropItems.setSelectedIndex(selinx);
      }
      if (extflag)
      {
         setSyncDataModified();
      }
   }


   /**
    * Opens the selected proposal item in its modal editor, then recalculates, writes, reloads and
    * reselects the same index. Does nothing in read-only mode.
    */
   public void editPropItem()
   {
      if (readOnly)
      {
         return;
      }
      saveScreenData();
      int selinx =  jlPropItems.getSelectedIndex();
      if (selinx != -1)
      {
         Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlPropItems.getSelectedValue();
         Project_Proposal_Item_Dialog dialog = new Project_Proposal_Item_Dialog(this, true, project, currentItem);
         dialog.dispose();
         project.recalculateTotals();
         project.writeFile();
         loadProjectData();
         jlPropItems.setSelectedIndex(selinx);
      }
      if (extflag)
      {
         setSyncDataModified();
      }
   }


   public void jbPropEditItemActionPerformed()
   {
      editPropItem();
   }


   /**
    * Duplicates the selected item through the project, writes, reloads and reports the copy. With
    * no selection it only shows a message.
    */
   public void jbPropCopyItemActionPerformed()
   {
      if (readOnly)
      {
         return;
      }
      int selinx =  jlPropItems.getSelectedIndex();
      if (selinx == -1 )
      {
         JOptionPane.showMessageDialog(Project_Manager_Dialog.this, "No Item Selected");
         return; //nothing selected
      }
      saveScreenData();
      Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlPropItems.getSelectedValue();
      project.duplicate(currentItem);
      project.recalculateTotals();
      project.writeFile();
      loadProjectData();
      jlPropItems.setSelectedIndex(jlPropItems.getVisibleRowCount()-1);
      if (extflag)
      {
         setSyncDataModified();
      }
      JOptionPane.showMessageDialog(Project_Manager_Dialog.this, "Item Copied");
   }


   /**
    * A double-click edits the selected proposal item.
    */
   public void jTable_ProposalMouseClicked(MouseEvent e)
   {
      if ( e.getClickCount() > 1)
      {
         editPropItem();
      }
   }



   /**
    * The invoice list mirrors projectItemList, so the neighbour is the next entry. With [A,B,C],
    * moving A down removes it giving [B,C] and inserts it after B, giving [B,A,C].
    */
   public void moveInvItemDown()
   {
      int selinx =  jlInvItems.getSelectedIndex();
      if (selinx == -1 )
      {
         return; //nothing selected
      }
      if (selinx == jlInvItems.getModel().getSize() - 1)
      {
         return;
      }
      Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlInvItems.getSelectedValue();
      project.projectItemList.remove(currentItem);
      Data_Project.PIItem_Record nextItem = (Data_Project.PIItem_Record) jlInvItems.getModel().getElementAt(selinx+1);
      project.projectItemList.add(project.projectItemList.indexOf(nextItem)+1, currentItem);
      loadInvItemList();
      setInvoiceText(); // keep the folks in sync.
      setProposalText();
      loadPropItemList();
      jlInvItems.setSelectedIndex(selinx+1);
   }


   /**
    * Mirror of moveInvItemDown; index 0 or no selection returns early.
    */
   public void moveInvItemUp()
   {
      int selinx =  jlInvItems.getSelectedIndex();
      if (selinx <= 0)
      {
         return; // first item or nothing selected
      }
      Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlInvItems.getSelectedValue();
      project.projectItemList.remove(currentItem);
      Data_Project.PIItem_Record prevItem = (Data_Project.PIItem_Record) jlInvItems.getModel().getElementAt(selinx-1);
      project.projectItemList.add(project.projectItemList.indexOf(prevItem), currentItem);
      loadInvItemList();
      setInvoiceText();  // keep the folks in sync.
      setProposalText();
      loadPropItemList();
      jlInvItems.setSelectedIndex(selinx-1);
   }


   /**
    * Creates an invoice-only item, flag 1, edits it in the modal invoice item dialog and appends
    * it. A history entry is logged only when the total with tax changed.
    */
   public void jbInvAddItemActionPerformed()
   {
     saveScreenData();
     double startPrice = project.getTotalRevWTax();
     Data_Project.PIItem_Record newItem = project.getNewBudgetRecord();
     newItem.setInvoiceOnly((byte)1);
     Project_Invoice_Item_Dialog dialog = new Project_Invoice_Item_Dialog(this, project, newItem );
     dialog.dispose();
     project.projectItemList.add(newItem);
     project.recalculateTotals();
     // Comparing totals before and after keeps items that add no revenue out of the history.
     double endPrice = project.getTotalRevWTax();
     if (startPrice != endPrice)
     {
        project.logHistoryEntry("Invoice Item Added: Invoice total adjusted to: "+Global.moneyFormat.format(endPrice)+ "\n");
     }
     project.writeFile();
     loadProjectData();
     // The new item is last in the invoice list, since that list mirrors projectItemList.
     jlInvItems.setSelectedIndex(jlInvItems.getModel().getSize()-1);
     if (extflag)
     {
        setSyncDataModified();
     }
  }


   /**
    * Deletes the selected item from both documents after confirmation. A history entry records the
    * new total when it changed, and the previous item is then selected.
    */
   public void jbInvDeleteItemActionPerformed()
   {
      saveScreenData();
      double startPrice, endPrice;
      int selinx =  jlInvItems.getSelectedIndex();
      if (selinx != -1 )
      {
         int ret = JOptionPane.showConfirmDialog(Project_Manager_Dialog.this,
                                                 "Are you sure you want to delete this item"+"\n"+
                                                 "from both the Proposal and Invoice?"+"\n",
                                                 "Confirm Deletion",
                                                 JOptionPane.YES_NO_OPTION  );
         if (ret != JOptionPane.YES_OPTION) // clicked 'No' or closed
         {
            return; // Don't delete
         }
         startPrice = project.getTotalRevWTax();
         Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlInvItems.getSelectedValue();
         project.projectItemList.remove(currentItem);
         project.recalculateTotals();
         endPrice = project.getTotalRevWTax();
         if (startPrice != endPrice)
         {
           project.logHistoryEntry("Invoice Item Deleted."+ " Invoice total adjusted to: "+ Global.moneyFormat.format(endPrice)+"\n");
         }
         project.writeFile();
         loadProjectData();
         if (selinx >0)
         {
            selinx--;
         }
         jlInvItems.setSelectedIndex(selinx);
      }
      if (extflag)
      {
        setSyncDataModified();
      }
  }


   /**
    * Edits the selected invoice item. Read-only mode or a blocked invoice stops first, the latter
    * with an explanation; a history entry records the new total only when it changed.
    */
   public void editInvItem()
   { if(readOnly)
     {
        return;
     }
     if(isInvoiceBlocked(true))
     {
        return; // you can't modify it
     }
     saveScreenData();
     double startPrice, endPrice;
     int selinx =  jlInvItems.getSelectedIndex();
     if (selinx != -1 )
     {
        startPrice = project.getTotalRevWTax();
        Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlInvItems.getSelectedValue();
        Project_Invoice_Item_Dialog dialog = new Project_Invoice_Item_Dialog(this, project, currentItem );
        dialog.dispose();
        project.recalculateTotals();
        endPrice = project.getTotalRevWTax();
        if (startPrice != endPrice)
        {
           project.logHistoryEntry("Invoice Item Edited: Invoice total adjusted to: "+ Global.moneyFormat.format(endPrice)+"\n");
        }
        project.writeFile();
        loadProjectData();
        jlInvItems.setSelectedIndex(selinx);
     }
     if (extflag)
     {
        setSyncDataModified();
     }
  }


   public void jbInvEditItemActionPerformed()
   {
     editInvItem();
  }


   /**
    * A double-click edits the selected invoice item.
    */
   public void jTable_InvoiceMouseClicked(MouseEvent e)
   {
      if (e.getClickCount() > 1)
      {
        editInvItem();
      }
   }

//************************************************************************



    private void loadProjectData()
    {
        // Fills every widget from the project. adjusting stays true throughout, so listeners on
        // the status combo, dates and external accounting ignore these changes made by code;
        // dataLoadedOK is set at the end.
        adjusting = true;
        String roStr = "";
        if (readOnly)
        {
           roStr = " (READ ONLY - Changes will not be saved.)";
        }
        // The title shows the read-only suffix so the user can see edits will not be kept.
        setTitle("Project Manager - "+project.getProjectName()+ roStr);

        jBOwner.setText( project.budget_Header.getStringValue("OWNER"));
        currencySymbol = project.getCurrencySymbol();
        jlCurrency.setText(project.getCurrencyString());
        jcbPrjStatus.setSelectedItem(project.getStatusString());
        jCBActive.setSelected( project.budget_Header.getbyteValue("ACTIVE") == 1 );

        jcbSalesRep.setSelectedItem(project.budget_Header.getStringValue("SALESREP"));

        jtaNotes.setText( project.budget_Header.getStringValue("NOTES"));
        jtaNotes.setCaretPosition(0);
        jTHist.loadHistory( project.budget_Header.getStringValue("HISTORY") );

        String brief = project.budget_Header.getStringValue("BRIEF");
        if (brief.isEmpty())
        {
           brief = "This Project does not have a P3Connect Customer Brief. \n\n" +
              "For information on receiving Customer Project Briefs on-line through P3Connect visit the P3Software website.";
        }
        jtaBrief.setText(brief);

        // UPDATE SPECIAL FIELDS
        if (specialFields)
        {
           // For one accounting integration, the profit center is refreshed from the customer
           // before the special fields are shown.
           if (extflag && Accounting_Integration.getAccountingIntegrationType() == Accounting_Integration.EXTACCT_CONTINUUM)
           {
              Accounting_Integration.setContinuumProfitCenterForCustomer(project); // make sure we got the current one.
           }
           jTFSpecial1.setText( project.budget_Header.getStringValue("EXTSALESORDNUM"));
           jTFSpecial2.setText( project.budget_Header.getStringValue("SPECIALFIELD2"));
           jTFSpecial3.setText( project.budget_Header.getStringValue("SPECIALFIELD3"));
           jTFSpecial4.setText( project.budget_Header.getStringValue("SPECIALFIELD4"));
        }

        //AUTHORIZATION SCREEN INFO
        jlAuthBy.setText("Cust. Authorizor: "+project.budget_Header.getStringValue("CUSTAUTH"));
        jlAuthPO.setText(user.networkdata.getCustomLabelValue(19)+": "+ project.budget_Header.getStringValue("INVPONUM") );
        jlAuthCC.setText(user.networkdata.getCustomLabelValue(20)+": "+ project.budget_Header.getStringValue("CUSTACCTCODE") );
        jlAuthType.setText("Authorization Type: "+project.budget_Header.getStringValue("CUSTAUTHTYPE"));
        jtaAuthInfo.setText(project.budget_Header.getStringValue("CUSTAUTHCMT"));
        jtaAuthInfo.setCaretPosition(0);

        //---------  Project Setup  --------
        // SETS DEFAULTS FOR PROPOSAL DIALOG

        boolean urlIsOn = project.budget_Header.getbyteValue("SHOWPROPURL") == 1;
        // Proposal flags are bytes with 1 meaning on, except INCTOTALP below, where 0 means totals
        // are shown.
        jcbShowPropURL.setSelected(urlIsOn);

        boolean specsIsOn = project.budget_Header.getbyteValue("PROPIS") == 1;
        jcbShowSpecs.setSelected(specsIsOn);

        // The tax selector is shown only when totals are, matching the listener in
        // initProposalPanel.
        boolean totalsIsOn = project.budget_Header.getbyteValue("INCTOTALP") == 0;
        jcbIncludeTotals.setSelected(totalsIsOn);
        jcbPropTax.setVisible(totalsIsOn);

        jlPropTxt.setText(project.budget_Header.getStringValue("PROPNUM"));
        jtfPropNum.setText(project.budget_Header.getStringValue("PROPNUM"));

        jdcPropCal.setDate(project.budget_Header.getDateValue("PROPDATE"));
        String proptaxid = project.budget_Header.getStringValue("PROPTAXID");
        // The stored tax id is preferred; if it is empty or not in the list, the rate text selects
        // the entry instead.
        if(proptaxid.isEmpty() || ! jcbPropTax.setSelectedP3ID(proptaxid))
        {
           jcbPropTax.setSelectedValue(project.budget_Header.getStringValue("PROPTAX"));
        }

        //----------  INVOICE SETUP  ------
        // SETS DEFAULTS FOR INVOICE DIALOG
        jlInvTxt.setText(project.budget_Header.getStringValue("INVNUM"));
        // Invoice fields are filled the same way as proposal ones, with the tax selected by id and
        // then by value.
        jtfInvNum.setText( project.budget_Header.getStringValue("INVNUM"));
        jdcInvCal.setDate(project.budget_Header.getDateValue("INVDATE"));
        String invtaxid = project.budget_Header.getStringValue("INVTAXID");
        if(invtaxid.isEmpty() || ! jcbInvTax.setSelectedP3ID(invtaxid))
        {
           jcbInvTax.setSelectedValue(project.budget_Header.getStringValue("INVTAX"));
        }

        //---------  CLIENT INFO -----------
        jtfCCostCode.setText(project.budget_Header.getStringValue("CUSTACCTCODE"));
        // Payment terms are selected by text; since the combo is editable, terms outside the list
        // still show.
        jtfPONum.setText(project.budget_Header.getStringValue("INVPONUM"));
        jcbPmtTerms.setSelectedItem(project.budget_Header.getStringValue("INVPMTTERMS"));
        setClientLabel();
        // External accounting widgets exist only with extflag, so they are only refreshed then.
        if (extflag)
        {
           setCustJobSelection();
           jcb2BPrinted.setSelected(project.budget_Header.getbyteValue("INV2BPRT") == 1);
           refreshSyncDisplay();
        }

        if ( project.budget_Header.getStringValue("INVNOTES").equals(""))
        {
           jbInvEditIntro.setText("Add Note");
        }
        else
        {
           jbInvEditIntro.setText("Edit Note");
        }
        if (project.budget_Header.getStringValue("BGTNOTES").equals(""))
        {
           jbPropEditIntro.setText("Add Note");
        }
        else
        {
           jbPropEditIntro.setText("Edit Note");
        }
        // take the department from the first job that has one
        if (project.budget_Header.getStringValue("JOBDEPTNUM").equals(""))
        {
           // A project without a customer number takes both number and name from the first job in
           // iteration order that has one.
           Iterator jlit = project.project_Job_List.values().iterator();
           while (jlit.hasNext())
           {
              Job_Record_Data next = (Job_Record_Data)jlit.next();
              String custid = next.job_Record.getStringValue("JOBDEPTNUM");
              if (! custid.equals(""))
              {
                 project.budget_Header.setValue("JOBDEPTNUM", custid );
                 project.budget_Header.setValue("JOBDEPT", next.job_Record.getStringValue("JOBDEPT") );
                 break;
              }
           }
        }
        // take the category from the first job that has one
        if ( project.budget_Header.getStringValue("JOBCAT").equals(""))
        {
           // A missing category is taken the same way from the first job that has one.
           Iterator jlit = project.project_Job_List.values().iterator();
           while (jlit.hasNext())
           {
              Job_Record_Data next = (Job_Record_Data)jlit.next();
              String custid = next.job_Record.getStringValue("JOBCAT");
              if (! custid.equals(""))
              {
                 project.budget_Header.setValue("JOBCAT", custid);
                 break;
              }
           }
        }


        jtfPrjName.setText(project.getProjectName());
        jLProProjName.setText(project.getProjectName());
        jLInvProjName.setText(project.getProjectName());
        setClientLabel();


        // Totals are recalculated and project values pushed to the jobs before the lists are
        // rebuilt from them.
        project.recalculateTotals();
        project.updateJobsFromProject();
        loadJobsList();
        loadPropItemList();
        // Selecting index 0 does nothing when a list is empty.
        jlPropItems.setSelectedIndex(0);
        loadInvItemList();
        jlInvItems.setSelectedIndex(0);

        // FOR OTM
        project.otm.refresh();
        // The order table and footnote are refreshed here too, so the Order tab is current even
        // before it is shown.
        jLFootnote.setText(project.otm.footnote);
        // Invoice editing follows the blocking rule on every load, so a status that blocks the
        // invoice takes effect without reopening.
        setInvoiceEditingEnabled(! isInvoiceBlocked(false));

        setInvoiceSyncEnabled(user.allowExtAcctINVUpdates() || project.getExtAcctInvSync() != 5);

        // From here on saveScreenData may copy the widgets back into the project.
        dataLoadedOK = true;
        adjusting = false;
    }


   //****************************************************************************
   // SAVES THE DATA FROM THE SCREEN

   public void saveScreenData()
   {
      // Copies every editable widget back into the project header. It does nothing in read-only
      // mode or before the first load; it runs before most actions and on every tab change.
      if (readOnly)
      {
         return;
      }
      if (! dataLoadedOK) return;
      try
      {

//---------  GENERAL TAB  -----------
   if ( jCBActive.isSelected() )
   {
      // Flags are stored as Byte objects, 1 for on and 0 for off.
      project.budget_Header.setValue( "ACTIVE", new Byte("1"));
   }
   else
   {
      project.budget_Header.setValue( "ACTIVE", new Byte("0"));
   }

   // save Special Fields:
      if (specialFields)
      {
         // The special fields are saved only when the network has them, in the same mapping
         // loadProjectData reads.
         project.budget_Header.setValue("EXTSALESORDNUM", jTFSpecial1.getText() );
         project.budget_Header.setValue("SPECIALFIELD2",  jTFSpecial2.getText() );
         project.budget_Header.setValue("SPECIALFIELD3",  jTFSpecial3.getText() );
         project.budget_Header.setValue("SPECIALFIELD4",  jTFSpecial4.getText() );
      }

   project.budget_Header.setValue("NOTES", jtaNotes.getText());

   Object obj = jcbSalesRep.getSelectedItem();
   if (obj == null)
   {
      project.budget_Header.setValue( "SALESREP", "");
   }
   else
   {
      project.budget_Header.setValue( "SALESREP", obj.toString());
   }

   // Inverted as elsewhere: ticked stores INCTOTALP 0.
   if ( jcbIncludeTotals.isSelected() )
   {
      project.budget_Header.setValue( "INCTOTALP", new Byte("0"));
   } else
   {
      project.budget_Header.setValue( "INCTOTALP", new Byte("1"));
   }

   if ( jcbShowPropURL.isSelected() )
   {
      project.budget_Header.setValue( "SHOWPROPURL", new Byte("1"));
   } else
   {
      project.budget_Header.setValue( "SHOWPROPURL", new Byte("0"));
   }

   if ( jcbShowSpecs.isSelected() )
   {
      project.budget_Header.setValue( "PROPIS", new Byte("1"));
   } else
   {
      project.budget_Header.setValue( "PROPIS", new Byte("0"));
   }

   // Proposal number, date and tax are stored both as rate text and id, matching how
   // loadProjectData reselects them.
   project.budget_Header.setValue( "PROPNUM", jtfPropNum.getText() );
   project.budget_Header.setDateValue( "PROPDATE", jdcPropCal.getDate() );
   project.budget_Header.setValue( "PROPTAX", jcbPropTax.getSelectedValue() );
   project.budget_Header.setValue( "PROPTAXID", jcbPropTax.getSelectedP3ID() );

   //-------- INVOICE TAB -------------

   project.budget_Header.setValue( "INVNUM", jtfInvNum.getText() );
   // Invoice fields are saved the same way; payment terms are stored as the selected item, which
   // may be typed text.
   project.budget_Header.setValue( "CUSTACCTCODE", jtfCCostCode.getText() );
   project.budget_Header.setValue( "INVPONUM", jtfPONum.getText() );
   project.budget_Header.setDateValue( "INVDATE", jdcInvCal.getDate() );
   project.budget_Header.setValue( "INVTAX", jcbInvTax.getSelectedValue() );
   project.budget_Header.setValue( "INVTAXID", jcbInvTax.getSelectedP3ID() );

   project.budget_Header.setValue( "INVPMTTERMS", jcbPmtTerms.getSelectedItem() );
   if (extflag)
   {
     if ( jcb2BPrinted.isSelected() )
     {
        project.budget_Header.setValue("INV2BPRT", new Byte("1"));
     }
     else
     {
        project.budget_Header.setValue("INV2BPRT", new Byte("0"));
     }
     Object sel = jcbExtJob.getSelectedItem();
     // EXTJOB is stored only when the combo has more than one entry, so the single "Project has no
     // Customer" placeholder is never saved over a real job.
     if (sel != null && jcbExtJob.getItemCount() > 1)
     {
        project.budget_Header.setValue( "EXTJOB", sel.toString());
     }
   }

   Object sel = jcbPrjStatus.getSelectedItem();
   if (sel == null)
   {
      sel = "";
   }
   // The status is written back on every save from the combo's current text, empty when nothing is
   // selected.
   project.setStatus(sel.toString(), true);

   project.setProjectName(jtfPrjName.getText());
   // The name is set before updating jobs so the jobs receive the new name.
   project.updateJobsFromProject();

}catch(Exception e)
{
   Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception trying to save data from dialog");
}

}



//***********************************************************************************************
// Printing and reporting stuff.
//***********************************************************************************************

 /* Returns the XML of the report content page for the given document type,
  * or an empty string if there is no such page.
  */
   private String getReportContent(int docType)
   {
      // Returns the report page's XML for the document type, or an empty string when the project
      // returns no page.
      P3HTML.WebPageDocument doc = getReportContentPage(docType);
      if (doc == null)
      {
         return "";
      }
      return doc.getXML();
   }
    /**
     * Passes the Reports tab options to the project by position: 0 summary, 1 proposal costs, 2
     * profit, 3 revenue-cost detail, 4 history, 5 job bids, 6 job specs, 7 and 8 the cost display
     * lines. Cost display index 2 sets flag 8 only.
     */
    private P3HTML.WebPageDocument getReportContentPage(int docType) {

		// report options, passed by position to the project
		boolean[] reportVars = new boolean[9];
		reportVars[0] = jcbShowSummary.isSelected();
		reportVars[1] = jCBPropDetails.isSelected();
		reportVars[2] = jcbShowPL.isSelected();
		reportVars[3] = jcbShowRCD.isSelected();
		reportVars[4] = jcbShowHistory.isSelected();
		reportVars[5] = jcbShowJobBids.isSelected();
		reportVars[6] = jcbIncludeSpec.isSelected();
		reportVars[7] = ( (jcbShowCPX.getSelectedIndex() == 1) ? true : false);
		reportVars[8] = ( (jcbShowCPX.getSelectedIndex() == 2) ? true : false);
		
		P3HTML.WebPageDocument result = project.getReportContentPage(docType, reportVars);
		
		return result;
	}
	
    /**
     * Status that a sent or accepted document suggests: type 1 proposal sent, type 2 proposal
     * accepted, type 4 invoice sent. Other types return an empty string and change nothing.
     */
    private String getSuggestedStatus(int docType) {
        if (docType == 1) {
            return "Proposal Sent";            
        } else if (docType == 2) {
            return "Proposal Accepted";            
        } else if (docType == 4) {
            return "Invoice Sent";            
        } else {
            return "";
        }
    }
    
	/**
	 * Sends a project document of type dt. It is refused in read-only mode and needs the report
	 * license. The project is saved and written first; a proposal needs a date prompt and a
	 * customer, an invoice must pass hasRequiredInvoiceData. A viewer builds and mails a PDF;
	 * without one, a plain email dialog opens.
	 */
	private void emailReport(int dt, Control_Browser_Panel docViewerPanel) {
        
        if (readOnly)
        {
            JOptionPane.showMessageDialog(this,
            "Emailing Project documents is not allowed\n" +
            "while the Project is in READ ONLY mode.",
            "READ ONLY Alert",
            JOptionPane.INFORMATION_MESSAGE
            );
            return;
        }
        
		if (user.jobReportLicenseCheck(this)) {
			saveScreenData();
			project.writeFile();

			if (dt == 1) {
				// The date prompt comes before the customer check, so a date picked there is saved
				// even if sending then stops.
				promptForEmptyProposalDate();
				if (project.getCustRecord() == null) {
					JOptionPane.showMessageDialog(this, "You must select a Customer before\nthe Proposal can be sent.", "No Customer Selected", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
			
			if (dt == 4) {
				if (!hasRequiredInvoiceData()) {
					return;		// validation check failed
				}
            }
            
            // Written again so that changes made by the checks above, such as a newly chosen
            // proposal date, are in the file before sending.
            project.writeFile();

			if (docViewerPanel != null)
			{
				// The PDF is made from a freshly built content page, not from whatever the viewer
				// currently shows.
				docViewerPanel.makePDF(false, false, true, project, dt, getReportContentPage(dt), "");

System.out.println("Project Manager Dialog: emailReport 3865: DocViewer != null");
				
			} else {

System.out.println("Project Manager Dialog: emailReport 3869: DocViewer == null");

				Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(
					this, 
					project, 
					Data_Project.getEMMessageType(dt),
					project.getReportFullDescription(dt),
					null,
					"",
					project.getDocTypeLabel(dt), 
					"");
                
                // For type 8 the attachment selected in the FileBank is added to the email's file
                // list, when there is one.
                if (dt == 8) {
                    Attachment_Record ar = jPFiles.getSelectedAttachmentRecord();
                    if (ar != null) {
                        send.listModel_FileList.add(ar);
                    }
                }

				send.setVisible(true);
				send.dispose();

			}

		}
	}
    
    /**
     * Saves the open Job, advances the Project Status to the one suggested
     * for the document type when it is further along, and reloads the Project data.
     * 
     */
    public void postEmailProcess(int dt) {
		// Saves the open job, then moves the project status forward to the one suggested for dt,
		// never backward, and reloads. With the suggested status at position 5 and the current one
		// at 3, position 5 is chosen; a current status at 6 stays.
		if (openJob != null) {
			openJob.save_Job_Record_File();
		}

		/* For supported doc types, set suggested new status */
		String suggestedStatus = getSuggestedStatus(dt);
		if (!suggestedStatus.isEmpty()) {
        // then  Doctype is Proposal Sent or Accepted, or Invoice Sent
			int ssPos = Data_Network.getPositionInListOfLabel(20, suggestedStatus);
			int csPos = Data_Network.getPositionInListOfLabel(20, project.getStatusString());
			if (csPos < ssPos) {
				//Select Status automatically
				Object[] opts = user.getPrjStatusList().toArray();
				// The user's status list is indexed with a position from network list 20, so both
				// lists must match in order.
				Object newStatus = opts[ssPos];
				project.setStatus(newStatus.toString(), true);
				jcbPrjStatus.setSelectedItem(newStatus);
			}
		}
		loadProjectData();
	}
    
    /**
     * Opens a print preview for one document type. The project is saved and written first; the
     * anonymous Print_Dialog subclass rebuilds the page on refresh, sends through emailReport and,
     * on close, refreshes the current tab and runs postEmailProcess for the same type.
     */
    private void showReportPreview(final int docType) {
        
        saveScreenData();
        project.writeFile();
        
        // Copied to a local so the anonymous subclass below can capture it.
        int dt = docType;
        
        Print_Dialog pd = new Print_Dialog(this, 0) 
        {
            @Override
            public void refreshReport() 
            {   
                // Each refresh reads the report options again, so toggling them on the Reports tab
                // is reflected the next time the preview refreshes.
                docViewerPanel.landscapeMode = Project_Manager_Dialog.this.jcbShowRCD.isSelected();
                docViewerPanel.setDocumentName(Project_Manager_Dialog.project.getReportFullDescription(dt));
                docViewerPanel.dataFile = Project_Manager_Dialog.project;
                docViewerPanel.docType = dt;
                docViewerPanel.docPage = Project_Manager_Dialog.this.getReportContentPage(dt);
                docViewerPanel.loadHTML(docViewerPanel.docPage.getXML());
            }

            @Override
            public void saveOptions() 
            {
                     // Saving options only shows a placeholder message.
                     JOptionPane.showMessageDialog(this, "To Be Implemented");
            }

            @Override
            public void sendEmail() 
            {
                 // Checked again here because the preview can stay open independently of the
                 // read-only notice in emailReport.
                 if (Project_Manager_Dialog.this.readOnly)
                {
                    JOptionPane.showMessageDialog(this.docViewerPanel,
                    "Emailing Project documents is not allowed\n" +
                    "while the Project is in READ ONLY mode.",
                    "READ ONLY Alert",
                    JOptionPane.INFORMATION_MESSAGE
                    );
                    return;
                }
                
                Project_Manager_Dialog.this.emailReport(dt, this.docViewerPanel);
                Project_Manager_Dialog.project.writeFile();
            }
            
            @Override
            public void closeWindow() 
            {   
                super.closeWindow();

                // Closing the preview redraws the current tab and then applies the suggested
                // status for this document type, whether or not anything was emailed.
                Project_Manager_Dialog.this.newTabSelectedAction();
                
                Project_Manager_Dialog.this.postEmailProcess(dt);
            }

             @Override
            protected void openedWindow() 
            {
                super.openedWindow();
                docViewerPanel.dataFile = Project_Manager_Dialog.project;
                // The options box is hidden before showing and again once the window opens, and
                // the page is loaded at that point.
                this.leftBox.setVisible(false);
                refreshReport();  
                
            }
        
        };
        
        pd.leftBox.setVisible(false);
        
        // The preview takes this dialog's size but never less than 575 by 500.
        java.awt.Dimension minSize = new java.awt.Dimension(575, 500);
        pd.setMinimumSize(minSize);
        pd.setSize(this.getSize());
        pd.setLocationRelativeTo(this);
        pd.setVisible(true);
        
    } 
    
    
    /**
     * Checks that the invoice can be sent or submitted. It collects every problem first and shows
     * them in one message; returns true only when none were found. The customer is looked up by
     * JOBDEPTNUM, and its flags decide which codes are required.
     */
    public boolean hasRequiredInvoiceData() {
        // Checked here:
        // Customer selected
        // CUSTACCTCODE not empty if "Invoice Cost-Code Required" has been set
        // INVPONUM not empty if the Customer PO is required
        // INVPMTTERMS not empty if "Payment Terms Required" has been set
        // Invoice Number and Date
        // CUSTITEMCODE not empty on invoiced lines if "Line Item Code Required" has been set
        
        boolean liCodeRequired = false;
        boolean retval = true;
        String problems = "";
        
        // ------ Check Required Header Fields --------------------------------------------------------------------------------
        
        Data_Row_Customer customer = dtc.getCustomerRecordByID(project.budget_Header.getStringValue("JOBDEPTNUM"));
        if (customer == null) {
            retval = false;
            problems += " - No Customer Selected.\n";
        } else {
            // The line item code rule is read from the customer, so with no customer no line codes
            // are checked.
            liCodeRequired = customer.isLineItemCodeRequired();
            
            if (customer.isCostCodeRequired() && project.budget_Header.getStringValue("CUSTACCTCODE").isEmpty()) {
                retval = false;
                // The message uses the enterprise's own labels 20, 19 and 21 for cost code, PO and
                // line code.
                String caclabel = user.getEnterpriseLabel(20);
                problems += " - Invoice " + caclabel + " is empty.\n";
            }

            if (customer.isCustPORequired() && project.budget_Header.getStringValue("INVPONUM").isEmpty()) {
                retval = false;
                String caclabel = user.getEnterpriseLabel(19);
                problems += " - Invoice " + caclabel + " is empty.\n";
            }
                
        }

        if (user.mustHavePmtTerms() && project.budget_Header.getStringValue("INVPMTTERMS").isEmpty()) {
            retval = false;
            problems += " - Payment Terms are not set.\n";
        }
        
        if (project.budget_Header.getStringValue("INVNUM").isEmpty()) {
            retval = false;
            problems += " - Invoice Number is not set.\n";
        }
        
        // INVDATE is tested as text, so any stored date counts as set.
        if (project.budget_Header.getStringValue("INVDATE").isEmpty()) {
            retval = false;
            problems += " - Invoice Date is not set.\n";
        }
        
        // ------ Check Required Item/Line Fields --------------------------------------------------------------------------------
            
        for (int i=0; i<project.projectItemList.size(); i++) {
        // loop thru every Project Item (Invoice Line Item)
            
            Data_Project.PIItem_Record br = project.projectItemList.get(i);
            
            if (br.isOnInv() && liCodeRequired && br.getStringValue("CUSTITEMCODE").isEmpty()) {
                retval = false;
                String licclabel = user.getEnterpriseLabel(21);
                problems += " - Invoice Line " + (i + 1) + ": " + licclabel + " is not set.\n";
            }
            
        }
        
        
        if (!retval) {

            JOptionPane.showMessageDialog(this, 
                "There is some data missing from the Invoice:\n\n" +
                problems + 
                "\nPlease correct the problem(s) and then \n" +
                "resubmit the invoice to " + Accounting_Integration.getName() + ".",
                "Invoice Submission Problems", JOptionPane.INFORMATION_MESSAGE
            );

        }
        
        
        // Resets the cursor, since callers may have set the wait cursor before validating.
        this.setCursor(java.awt.Cursor.getDefaultCursor());
        
        return retval;
    }
    
    /**
     * When the proposal has no date, offers today's date as editable text. The answer is parsed
     * with the user's date format; unparsable text is ignored silently, and the screen is saved in
     * both cases. Cancel leaves the date empty.
     */
    public void promptForEmptyProposalDate() {
        if (jdcPropCal.getDate() == null) {
			// Offer today's date as default
			P3Date today = new P3Date(Util_P3Dates.get_Todays_Text(), 0);
			String newDate = JOptionPane.showInputDialog(this, 
					"There is no Proposal Date assigned.\nWould you like to select one now?",
					today.getExternalDate());
			
			if (newDate != null) {
				try 
				{
                    Date d = user.getDateFormat().parse(newDate);
                    jdcPropCal.setDate(d);
				} catch (Exception e) {
				}
				saveScreenData();
			}
        }
    }
    
    /**
     * Reads the option column count straight from the header field optCount.
     */
    public int getOptCount() {
		return project.budget_Header.getintValue("optCount");
	}
    
	/**
	 * Percent field that can serve as a combo box editor: it is its own editor component, and its
	 * displayed text is the item.
	 */
	public class pctComboEditor extends Util_Percent_Field implements ComboBoxEditor {
		
		public pctComboEditor() {
			super(10.0, 0);
			super.setToDisplay();			
		}
		
		public Component getEditorComponent() {
			return this;
		}
	
		public Object getItem() {
			// The value is switched to display form before reading, so the combo receives
			// formatted text.
			this.setToDisplay();
			return this.getText();
		}
	
		public void setItem(Object anObject) {
			this.setText(anObject.toString());
		}
		
	}
    /**
     * Handles a click in the order table's job column. A line already linked to a job in the
     * project is opened, possibly after awarding its bid. A line linked to a job outside the
     * project can be copied in. An unlinked line with a quantity is ordered by its calculation
     * type, and any resulting job is then edited.
     */
    public void openJobFromOT() {

		if (readOnly) 
		{
			return;
		}
		
		this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		int sel = jtOrder.getSelectedRow();
		if (sel > -1) {
			Job_Record_Data cj = null;
			// calclines and items are row-aligned with the order table, so the selected row
			// indexes both; a null entry means the row has nothing to order.
			Object obj = project.otm.calclines.get(sel);
			if (obj == null) 
			{
				this.setCursor(java.awt.Cursor.getDefaultCursor());
				return;
			}
			
			Project_Proposal_Calc_Line calcline = (Project_Proposal_Calc_Line) obj;

			Object obj2 = project.otm.items.get(sel);
			if (obj2 == null)
			{
				this.setCursor(java.awt.Cursor.getDefaultCursor());
				return;
			}
			
			Data_Project.PIItem_Record item = (Data_Project.PIItem_Record) obj2;
			
			// Item has already been ordered.
			String jfn = calcline.getNodeParm("SRCJOB");
			
			// A link other than empty or "None" points at a job. makeOrder stores "None" for items
			// never needing an order and an empty value for ones to order later, and both go to
			// the ordering branch below.
			if (jfn.length() > 0 && !jfn.equals("None")) {
				cj = project.project_Job_List.get(jfn);
				// A job not in the project is unrelated; if its file is gone, the user may clear
				// the link, and either way nothing more happens.
				if (cj == null) {
					cj = new Job_Record_Data(jfn, this);
					if (!cj.fileExists()) {
						if (0 == JOptionPane.showConfirmDialog(rootPane, "The Job used in this Proposal Line no longer exists.\n\nWould you like to remove the reference to the Missing Job?\n", "Removing link to Missing Job", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)) {
							calcline.setNodeParm("SRCJOB", "");
						}
						this.setCursor(java.awt.Cursor.getDefaultCursor());
						return;
					}
					// 0 is YES_OPTION; any other answer leaves the unrelated job alone.
					if (0 != JOptionPane.showConfirmDialog(rootPane, "Would you like to Copy of the Unrelated Job, \nAdd it to this Project and then Order it?", "Copy Unrelated Job?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
						this.setCursor(java.awt.Cursor.getDefaultCursor());
						return;
					}
					
                    Job_Record_Data oldJob = cj;
					
					try 
					{
						oldJob.load_Job_Record_From_File(oldJob.targetname);
						cj = Job_Record_Copy_Dialog.copyJobRecord(this, oldJob, project.getNewJobNumber(), false, false, false, true, true, true);
						// The copy is locked while it is saved and scanned into the jobs table,
						// then unlocked and reloaded from disk before joining the project. The
						// line is relinked to the copy; any failure is shown and ends the action.
						if (!cj.lock()) {
							throw new Exception("Could not lock new Job.");
						}
						cj.save_Job_Record_File();
						Data_TableJobs.get_Pointer().scanInJob(cj);
						cj.unlock();
						cj.load_Job_Record_From_File(cj.targetname);
						
						project.addJobToProject(cj);
						calcline.setNodeParm("SRCJOB", cj.targetname);
					} catch (Exception e) {
						new Exception_Dialog(this, e, "Copy Project: Copying Job: " + oldJob.toString() + " - " + oldJob.targetname);
						this.setCursor(java.awt.Cursor.getDefaultCursor());
						return;
					}
				}
				
				// Do Bid selection stuff.
				if (cj.getWinningBidRecord() == null) {
                    double selQuant = item.getInvQty();
                    int selOption = item.getSelectedOption();
					
                    if (selQuant > 0 && selOption >= 0) {
                        double supCost = calcline.getValueAt(selOption);
						ArrayList matchingBidders = cj.findMatchingBids(selQuant, supCost);
						if (matchingBidders.size() > 0) {
							Object winner = JOptionPane.showInputDialog(this, "The cost for this Proposal Item was based on the\n" +
									"RFQ Response from the supplier(s) listed below:\n" +
									" * Quantity: " + Global.quantityFormat.format(selQuant) + "\n * RFQ Cost: " + Global.moneyFormat.format(supCost) + "\n" +
									"Click OK to Award the Job to the selected supplier and\nadd the Quantity and Price above to the Job Order?\n",
									"Job Award & Order Option",
									JOptionPane.QUESTION_MESSAGE,
									null,
									matchingBidders.toArray(),
									null);

							if (winner != null) {
								// An accepted bidder is awarded and the job marked awarded,
								// ignoring a failed status change; the quantity and cost are then
								// added as a PO line.
								cj.awardJobToBidder(this, (Data_RFQ_Bid) winner);
								try 
								{
									cj.setAndLogJobStatusChange(Util_JobStatus.AWARDED);										
								} catch(Exception e) 
								{									
								}
								cj.addPOLineItem(selQuant, supCost);
							}
						} else {
							JOptionPane.showMessageDialog(this, 
								"There is no Supplier Quote that matches the Quantity & Cost \n" +
                                "used to create this Proposal item. So, the Job cannot be \n" +
                                "awarded or ordered automatically.\n\n" + 
                                "You should review the RFQ Responses and Proposal to determine \n" +
                                "the best Supplier to award the Job to. \n", 
								"No Matching Bid",
								JOptionPane.INFORMATION_MESSAGE
								);
						}
					}
				}
			} else {
				
				// With no job linked, an item whose INVQTY is "0" or empty has nothing to order.
				if (item.getStringValue("INVQTY").equals("0") || item.getStringValue("INVQTY").equals("")) {
					this.setCursor(java.awt.Cursor.getDefaultCursor());
					return;
				}
				
				// The calculation type chooses the ordering flow: rate card, paper, or fixed and
				// unit pricing. Any other type leaves cj null and opens nothing.
				String type = calcline.getNodeParm("calctype");
				if (type.equals("ratecard")) {
					cj = makeRateCardOrder(item, calcline);
				}
				if (type.equals("paper")) {
					cj = makePaperOrder(item, calcline);
				}
				if (type.equals("fixed") || type.equals("unit")) {
					cj = makeOrder(item, calcline);
				}
			}
			// Only a job produced or found above is opened in the modal job editor, after which
			// the project is reloaded.
			if (cj != null) {
				Job_Record_Master_Dialog dialog= new Job_Record_Master_Dialog(this,cj, project);
				dialog.dispose();
				loadProjectData();
			}
		}
		this.setCursor(java.awt.Cursor.getDefaultCursor());
	}
    
	/**
	 * Offers the ordering choices for one item: option 0 is a new job order, then one entry per
	 * project job with a winning bid, then "remind later" and "never". With two awarded jobs there
	 * are 5 options: 1 and 2 add to those jobs, 3 stores an empty link and 4 stores "None".
	 */
	private Job_Record_Data makeOrder(Data_Project.PIItem_Record item, Project_Proposal_Calc_Line calcline) {
		ArrayList<Job_Record_Data> openOrders = new ArrayList<Job_Record_Data>();
		ArrayList <String> options = new ArrayList<String> ();
		
		options.add("Create a new Job-Order for this Item.");
		if (project.project_Job_List.size() > 0) {
			for (Job_Record_Data next : project.project_Job_List.values()) {
				Data_RFQ_Bid winner = next.getWinningBidRecord();
				if (winner != null) {
					openOrders.add(next);
					options.add("Add Item: to the " + winner.toString() + " Job-Order.");
				}
			}
		}
		options.add("Skip item: Remind me to Order this it later.");
		options.add("Skip item: No order will ever be needed.");
		
		String[] opts = options.toArray(new String[options.size()]);
		
		int opt = Control_RadioButton_OptionPane.showRadioOptions(this.rootPane, "Please select an option ordering this Item.", "Action Selector", opts, -1);
		
		// -1 means the chooser was cancelled and null is returned.
		if (opt != -1) {
			if (opt == opts.length - 2) {
				calcline.setNodeParm("SRCJOB", "");
			} else if (opt == opts.length - 1) {
				calcline.setNodeParm("SRCJOB", "None");
			} else if (opt == 0) {
				// The new job dialog returns null when nothing was created; otherwise the line is
				// linked to the new job and the job added to the project.
				Project_ItemCostLine_Order_Dialog dialog = new Project_ItemCostLine_Order_Dialog(this, project, item, calcline);
				Job_Record_Data newJob = dialog.newJob;
				dialog.dispose();
				if (newJob != null) {
					calcline.setNodeParm("SRCJOB", newJob.targetname);
					project.addJobToProject(newJob);
				}
				return newJob;
			} else if (opt > 0 && opt <= openOrders.size()) {
				// existing order tried to be selected
				Job_Record_Data target = openOrders.get(opt - 1);
				// The price is the line's cost for the item's selected option at the invoice
				// quantity.
				int selOption = item.getintValue("SELPROPOP");
				double quant = item.getInvQty();
				double price = calcline.getCostAt(selOption, quant);
				
				// An authorized order is unlocked first, with a note, so that a line can be added
				// to it.
				if (target.order.isAuthorized()) {
					target.order.unlockAuthorization("Order Authorization Removed while inserting Project costs: \n");
				}

				String description = calcline.getNodeParm("label") + "\n" + item.getStringValue("ITEMNAME");
				
				Data_Job_Order_LineItem doli = target.order.addNewOrderLine();
				doli.setValue("Quantity", Global.quantityFormat.format(quant));
				doli.setValue("Price", Global.quantityFormat.format(price));
				// Unit price is the price divided by the quantity: a price of 250 for 1000 units
				// gives 0.25 in precision format.
				doli.setValue("UnitPrice", Global.precisionFormat.format(price / quant));
				doli.setValue("Description", description);
				doli.setValue("UnitRate", "per unit");
				doli.setValue("Taxable", "N");

				// The existing job is saved with the new line and returned to be opened, while the
				// calculation line's link is left unchanged.
				target.save_Job_Record_File();
				return target;
			}
			
		}
		return null;
	}
    
	/**
	 * Paper items always get a new job through the cost line order dialog. A null job means
	 * nothing was created; otherwise the line is linked to it and it joins the project.
	 */
	private Job_Record_Data makePaperOrder(Data_Project.PIItem_Record item, Project_Proposal_Calc_Line calcline) {
		Project_ItemCostLine_Order_Dialog dialog = new Project_ItemCostLine_Order_Dialog(this, project, item, calcline);
		Job_Record_Data newJob = dialog.newJob;
		dialog.dispose();
		if (newJob != null) {
			calcline.setNodeParm("SRCJOB", newJob.targetname);
			project.addJobToProject(newJob);
		}
		return newJob;
	}
    
    /**
     * Offers the same choices as makeOrder. The two skip options store an empty link or "None";
     * any other choice continues with rate card ordering. That ordering matches the card's
     * quantity and a supplier to the line's cost and preselects them in the rate card ordering
     * dialog.
     */
    private Job_Record_Data makeRateCardOrder(Data_Project.PIItem_Record item, Project_Proposal_Calc_Line calcline) {
		ArrayList<Job_Record_Data> openOrders = new ArrayList<Job_Record_Data>();
		ArrayList <String> options = new ArrayList<String> ();
		
		options.add("Create a new Job-Order for this Item.");
		if (project.project_Job_List.size() > 0) {
			for (Job_Record_Data next : project.project_Job_List.values()) {
				Data_RFQ_Bid winner = next.getWinningBidRecord();
				if (winner != null) {
					openOrders.add(next);
					options.add("Add Item: to the " + winner.toString() + " Job-Order.");
				}
			}
		}
		options.add("Skip item: Remind me to Order this it later.");
		options.add("Skip item: No order will ever be needed.");
		
		String[] opts = options.toArray(new String[options.size()]);
		
		int opt = Control_RadioButton_OptionPane.showRadioOptions(this.rootPane, "Please select an option ordering this Item.", "Action Selector", opts, -1);
		if (opt == -1) {
			return null;
		}
		if (opt == opts.length - 2) {
			calcline.setNodeParm("SRCJOB", "");
			return null;
		}
		if (opt == opts.length - 1) {
			calcline.setNodeParm("SRCJOB", "None");
			return null;
		}
		
		// The rate card file comes from the line's SRCRC parameter and is read from disk.
		String rcfn = calcline.getNodeParm("SRCRC");
		Data_RateCard rateCard = new Data_RateCard(rcfn);
		rateCard.readFile();

		// Version, field, quantity and option default to 0 when their stored text is missing or
		// not an integer.
		int selVersi = 0;
		try {
			selVersi = Integer.parseInt(calcline.getNodeParm("rcversion"));
		} catch (Exception e) {}
		
		int selField = 0;
		try {
			selField = Integer.parseInt(calcline.getNodeParm("rcfield"));
		} catch (Exception e) {}

		int quant = 0;
		try {
			quant = Integer.parseInt(item.getStringValue("INVQTY"));
		} catch (Exception e) {}

		int selQuant = 0;
		// Picks the card quantity slot equal to the item's INVQTY; with several matches the last
		// wins, and with none slot 0 stays. Quantities 500, 1000 and 2500 with INVQTY 1000 give
		// slot 1.
		for (int q = 0; q < rateCard.getRFQTemplate().getQCount(selVersi); q++) {
			if (rateCard.getRFQTemplate().getQuantity(selVersi, q) == quant) {
				selQuant = q;
			}				
		}
		
		int selOption = 0;
		try {
			selOption = Integer.parseInt(item.getStringValue("SELPROPOP"));
		} catch (Exception e) {}
		
		// The cost for the selected option is what the bids are matched against.
		double cost = calcline.getValueAt(selOption);
		
		int selSup = 0;
		int timesfound = 0;

		// Bids must equal the cost exactly; the last matching supplier is preselected and the
		// match count drives the advisories below.
		for (int b = 0; b < rateCard.bidder_List.size(); b++) {
			if (rateCard.getBidValue(b, selQuant, selVersi, selField, -1) == cost) {
				timesfound++;
				selSup = b;
			}
		}
		
		// Several matches only warn; the preselected supplier is the last match and can be changed
		// in the ordering dialog.
		if (timesfound > 1) {
			JOptionPane.showMessageDialog(this, timesfound + " suppliers were found with the selected cost. \n" +
					"You may want to adjust the supplier selection.",
					"Multiple Supplier Advisory", JOptionPane.INFORMATION_MESSAGE);
		}
		// With no match, supplier 0 is preselected and the user is told to choose.
		if (timesfound < 1) {
			JOptionPane.showMessageDialog(this, "No suppliers were found with the selected cost. \n" +
					"You will need to adjust the supplier selection.",
					"Supplier Selection Advisory", JOptionPane.INFORMATION_MESSAGE);
		}
	
		// The ordering dialog opens with supplier, quantity slot, version and field chosen above
		// and returns null when nothing was ordered.
		RateCard_Ordering_Dialog rcod = new RateCard_Ordering_Dialog(this, rateCard, selSup, selQuant, selVersi, selField);
		Job_Record_Data newJob = rcod.job;
		rcod.dispose();
		
		// A created job is linked to the line and added to the project before being returned for
		// editing.
		if (newJob != null) {
			calcline.setNodeParm("SRCJOB", newJob.targetname);
			project.addJobToProject(newJob);
		}
		return newJob;
	}
}
