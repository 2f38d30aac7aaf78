/*
 * Shows a modal dialog for picking supplier bid prices from a job's RFQ data and copying them into
 * one calculation line of a proposal item. When the window opens, setJob reads the source job name
 * from the line's "SRCJOB" parameter, asking the user for one if it is empty. loadJob then finds
 * that job record in the project list or loads it from file, and fills the version/item and field
 * combos. loadBids builds a read-only bids table with a quantities row, one row per bidder and an
 * averages row. The upper selection table stores nothing itself: SelTableModel reads and writes
 * quantities on the item and prices on the line, so every change lands directly in the item's
 * calculator.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class Project_RFQCost_Selector_Dialog extends JDialog {

  /**
   * Background for the selection table's value cells; U_COLOR marks label cells and every cell of
   * the bids table.
   */
  static final Color E_COLOR = java.awt.Color.WHITE;
  static final Color U_COLOR = Global.colorGeneralPanelBG2;

  //gui controls
  JMenuBar jmb = new JMenuBar();
  JMenu jmEditor = new JMenu("Selector",false);
  JMenuItem jmiPrint = new JMenuItem("Print");
  JMenuItem jmiNJ = new JMenuItem("Change Job Selection");
  JMenuItem jmiClose = new JMenuItem("Close & Save");
  JButton jButtonOK = new JButton("Close");
  JMenu jmHelp = new JMenu("Help",false);
  JMenuItem jmiHelp = new JMenuItem("Web Page");

  JButton jBAddOpt = new JButton("Add Option");
  JButton jBDelOpt = new JButton("Remove Option");

  JButton jBLoadLow = new JButton("Load Lowest Bids");
  JButton jBClear = new JButton("Clear Selections");

  JLabel jlJobBids = new JLabel("Bids from Job: ");
  JLabel jlSelect = new JLabel("Costs Selected for Proposal");

  JLabel jLVI = new JLabel("RFQ Version");
  JLabel jLField = new JLabel("RFQ Break-Outs");
  JComboBox jCBVI = new JComboBox();
  JComboBox jCBField = new JComboBox();
  JTextArea jtaInstrux = new JTextArea();

  JScrollPane jspSelect = new JScrollPane();
  JScrollPane jspBids = new JScrollPane();

  //source data
  String bidSourceFileName = "";
  /**
   * Job whose RFQ data fills the bids table; null when no job is chosen or its file failed to
   * load, and the bid actions return early or fall back in that case.
   */
  Job_Record_Data bidSourceJRD = null;
  Job_Record_Data job;
  /**
   * Parallel to bidderNames and indexed by position in bidder_List; rebuilt by loadJob, and an
   * entry stays null when that bidder's getPriceMatrix throws.
   */
  Data_RFQ_Matrix[] bidMatricies;
  String[] bidderNames;

  //data objects
  Data_Project project;
  Data_Project.PIItem_Record item;
  Project_Manager_Dialog projectDialog; //for adding jobs to project if necessary
  Project_Proposal_Item_Dialog itemDialog;
  /**
   * Calc line being edited; besides its per-option prices it carries the "SRCJOB", "label",
   * "rcversion" and "rcfield" node parameters this dialog reads and writes.
   */
  Project_Proposal_Calc_Line quoteline;
  int calcrow = 0;

  //table models
  SelTableModel dtmSel;
  BidsTableModel dtmBids;

  //table cell renderers and editors
  DefaultTableCellRenderer CRLabels;
  DefaultTableCellRenderer CRQTY;
  DefaultTableCellRenderer CRMoney;
  DefaultTableCellRenderer CRCPU;
  TableCellEditor tce;

  //tables
  JTable jtSelect;
  JTable jtBids;

  public Project_RFQCost_Selector_Dialog(Project_Proposal_Item_Dialog par, boolean mode, Project_Proposal_Calc_Line qline, int row) {
    super(par, false);
    project = par.project;
    job = par.job;
    item = par.item;
    projectDialog = (Project_Manager_Dialog)par.parent;
    itemDialog = par;

    CRLabels = par.CRLabels;
    CRQTY = par.CRQTY;
    CRMoney = par.CRMoney;
    CRCPU = par.CRCPU;
    tce = par.tce;

    dtmSel = new SelTableModel();
    dtmBids = new BidsTableModel();

    // Column 0 holds row labels, row 0 quantities and row 2 cost per unit with its own format;
    // rows 1 and 3 use the money renderer.
    jtSelect = new JTable(dtmSel) {
      public TableCellRenderer getCellRenderer(int row, int col) {
        if (col == 0) {
          CRLabels.setBackground(U_COLOR);
          return CRLabels;
        }else if (row == 0) {
          CRQTY.setBackground(E_COLOR);
          return CRQTY;
        }else if (row == 2) {
          CRCPU.setBackground(E_COLOR);
          return CRCPU;
        }else {
          CRMoney.setBackground(E_COLOR);
          return CRMoney;
        }
      }
      // Every cell gets the parent's editor; which cells may actually be edited is decided by the
      // model's isCellEditable.
      public TableCellEditor getCellEditor(int row, int col) {
        return tce;
      }
    };

    // Same renderers as the selection table, but all painted with U_COLOR because this table is
    // read-only.
    jtBids = new JTable(dtmBids) {
      public TableCellRenderer getCellRenderer(int row, int col) {
        if (col == 0) {
          CRLabels.setBackground(U_COLOR);
          return CRLabels;
        }else if (row == 0)  {
          CRQTY.setBackground(U_COLOR);
          return CRQTY;
        }else {
          CRMoney.setBackground(U_COLOR);
          return CRMoney;
        }
      }
      public TableCellEditor getCellEditor(int row, int col) {
        return tce;
      }
    };

    quoteline = qline;
    calcrow = row;

    Container cp = super.getContentPane();
    // Absolute positioning: components are placed by Global.p3init, and only the two scroll panes
    // are resized later by reSize.
    cp.setLayout(null);
    cp.setBackground(E_COLOR);

    super.setJMenuBar(jmb);
    jmb.setBackground(Global.colorMenuBar);
    jmb.add(jmEditor);
    jmEditor.add(jmiPrint);
    jmEditor.add(jmiNJ);
    // The chosen name is stored on the line even when empty; loadJob then shows "No Job Selected"
    // and clears bidSourceJRD.
    jmiNJ.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bidSourceFileName = selectNewJob(quoteline.getNodeParm("SRCJOB"));
        quoteline.setNodeParm("SRCJOB",bidSourceFileName);
        loadJob();
      }
    });

    jmEditor.add(jmiClose);
    jmiClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonOKActionPerformed();
      }
    });

    jmb.add(jmHelp);
    jmHelp.add(jmiHelp);
    jmiHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A failure to open the help page is silently ignored.
        try {BrowserLauncher.openURL(Global.helpURL + "billing.html");}  catch(Exception e1) {}
      }
    });

    // Glue pushes the Close button to the right end of the menu bar.
    jmb.add(Box.createHorizontalGlue());
    jmb.add(jButtonOK);
    jButtonOK.setVisible(true);
    jButtonOK.setSize(100,25);
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonOKActionPerformed();
      }
    });

    Global.p3init(jlSelect, cp, true, Global.D14B, 510, 20, 5, 5);
    Global.p3init(jBAddOpt, cp, true, Global.D10B, 100, 20, 520, 5);
    Global.p3init(jBDelOpt, cp, true, Global.D10B, 100, 20, 620, 5);

    Global.p3init(jBLoadLow, cp, true, Global.D11B, 180, 20, 5, 35);
    Global.p3init(jBClear, cp, true, Global.D11B, 180, 20, 5, 60);


    Global.p3init(jspSelect, cp, true, Global.D10P, 530, 87, 190, 35);
    Global.p3init(jlJobBids, cp, true, Global.D14B, 610, 20, 5, 150);
    Global.p3init(jspBids, cp, true, Global.D10P, 530, 220, 190, 175);

    // Whether these version/field label and combo pairs show is set later by loadJob, depending on
    // how many entries each combo holds.
    Global.p3init(jLVI, cp, false, Global.D12B, 180, 20, 5, 175);
    Global.p3init(jCBVI, cp, false, Global.D10P, 180, 20, 5, 195);

    Global.p3init(jLField, cp, false, Global.D12B, 180, 20, 5, 220);
    Global.p3init(jCBField, cp, false, Global.D10P, 180, 20, 5, 240);
    Global.p3init(jtaInstrux, cp, true, Global.D10P, 180, 80, 5, 275);

    jBAddOpt.setMargin(new Insets(1,1,1,1));
    jBDelOpt.setMargin(new Insets(1,1,1,1));

    jtaInstrux.setWrapStyleWord(true);
    jtaInstrux.setLineWrap(true);
    jtaInstrux.setOpaque(false);
    jtaInstrux.setText("Double-click the price/quantity you want to insert.\n\nDouble-click the Supplier's name to insert the whole row.\n\n");

    // The selection table always has four rows, so it never needs scroll bars.
    jspSelect.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jspSelect.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    jspSelect.getViewport().add(jtSelect);
    jtSelect.setFont(Global.D12B);
    jtSelect.setVisible(true);
    jtSelect.setRowSelectionAllowed(false);

    jspBids.setBorder(Global.border);
    jspBids.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jspBids.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    jspBids.getViewport().add(jtBids);
    jtBids.setFont(Global.D11P);
    jtBids.setVisible(true);
    // A double-click acts on whatever cell the click just selected.
    jtBids.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount()>1) quoteTableClickAction();
      }
    });

    jBLoadLow.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        loadLowestBids();
      }
    });

    jBClear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clearBids();
      }
    });

    // The option count lives on the project; SelTableModel.getColumnCount reads it, so a
    // structure-changed event makes the table re-query its columns.
    jBAddOpt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int cols = project.getOptCount();
        project.setOptCount(cols + 1);
        dtmSel.fireTableStructureChanged();
      }
    });

    jBDelOpt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int cols = project.getOptCount();
        // At least one option column is always kept.
        if (cols < 2) return;
        project.setOptCount(cols - 1);
        dtmSel.fireTableStructureChanged();
      }
    });

    // The listener must be registered before setVisible, because the modal setVisible call blocks
    // the constructor until the dialog is closed; all job loading therefore runs from
    // windowOpened.
    super.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
      }
      public void windowOpened(WindowEvent e) {
        windowOpenedAction();
      }
    });
    super.setTitle("Job Quote Selector");
    super.setSize(745,457);
    super.setLocationRelativeTo(par);
    super.setModal(true);
    super.setVisible(true);
  }

  /**
   * Order matters: setJob fills both tables first, then sizing is applied, and only then can
   * checkQuantities compare the selection quantities with the bid quantities.
   */
  private void windowOpenedAction() {
    setJob(quoteline);
    super.addComponentListener(new ComponentListener() {
      public void componentHidden(ComponentEvent i_e)
      {}
      public void componentShown(ComponentEvent i_e)
      {}
      public void componentMoved(ComponentEvent i_e)
      {}
      public void componentResized(ComponentEvent i_e) {
        reSize();
      }
    });

    reSize();
    checkQuantities();
  }

  /**
   * Enforces a minimum of 800x520 and stretches both panes to the window width less 210. The
   * initial 745x457 is grown on the first call. A window dragged to 900x600 gets a bids pane 690
   * wide and 350 high.
   */
  private void reSize() {
    Dimension d = this.getSize();
    if (d.width < 800) d.width = 800;
    if (d.height < 520) d.height = 520;
    super.setSize(d.width, d.height);

    jspSelect.setSize(d.width - 210, 85 + 19);
    jspBids.setSize(d.width - 210, d.height - 250);

    super.validate();
  }

  /**
   * Empties rows 0 to 2 of every option column through SelTableModel.setValueAt, so item
   * quantities and line prices change too. The row 2 write passes through the unit-cost
   * conversion, where an empty value parses as 0.
   */
  public void clearBids() {
    for (int c = 1; c < dtmSel.getColumnCount(); c++) {
      dtmSel.setValueAt("",0,c);
      dtmSel.setValueAt("",1,c);
      dtmSel.setValueAt("",2,c);
    }
    dtmSel.fireTableDataChanged();
  }



  /**
   * For each option column i, copies the master matrix's quantity at index i-1 when it is
   * positive. It then scans every bidder's matrix for the smallest positive value at the selected
   * version and field. For bids of 0, 120.5 and 98 the line gets 98. The price is written straight
   * to quoteline, skipping SelTableModel's unit-cost conversion.
   */
  public void loadLowestBids() {
    if (bidSourceJRD == null) return;

    int fisel = jCBField.getSelectedIndex();
    int visel = jCBVI.getSelectedIndex();

    for (int i = 1; i < project.optCount + 1; i++) {
      int quant = bidSourceJRD.dataRFQMatrix.getQuantity(visel, i - 1);

      if(quant > 0) {
        dtmSel.setValueAt(quant,0,i);
      }

      double lowBid = 0;
      for (int j = 0; j < bidSourceJRD.bidder_List.size(); j++) {
        try {
          Data_RFQ_Bid bid = bidSourceJRD.bidder_List.get(j);
          Data_RFQ_Matrix nextMatrix = bid.getPriceMatrix();
          double v = nextMatrix.getBidValue(visel, i - 1, fisel, 0);

          if (v > 0) {
            // A lowBid of 0 means no positive bid has been seen yet.
            if (lowBid == 0) lowBid = v;
            else if (v < lowBid) lowBid = v;
          }
        }catch(Exception e) {}
      }
      if (lowBid > 0) quoteline.setValueAt(i,lowBid);
    }

    dtmSel.fireTableDataChanged();
  }

  /**
   * Offers the project's jobs plus two sentinel strings, with the parent's job preselected. It
   * returns the chosen job's targetname, the name picked in the full job selector, or "" when the
   * user cancels or picks "later".
   */
  public String selectNewJob(String currentJob) {
    String output = "";
    String ownerfilter = "";

      Iterator pjlit = project.project_Job_List.values().iterator();
      ArrayList list = new ArrayList();
      int oj = 0;
      int cnt =0;

      while(pjlit.hasNext()) {
        Object next = pjlit.next();
        list.add(next);
        // oj stays 0 when the parent's job is not in the project list, so the first entry is
        // preselected.
        if(next.equals(job)) oj = cnt;
        cnt++;
      }
      String fullList = "Select a job from the full job list.";
      String noJob = "Select a job later";

      list.add(fullList);
      list.add(noJob);
      Object[] opts = list.toArray();
      Object sel = JOptionPane.showInputDialog(this,
        "Please select the job you want to use\nor one of the other options below.","Job Selector",
        JOptionPane.WARNING_MESSAGE, null, opts, opts[oj]);

      // Cancelling the prompt is treated the same as choosing to select a job later.
      if(sel == null || sel.equals(noJob)) return "";
      if(sel.equals(fullList)) {
        output = Util_Selector_Job.showJobSelector(this,currentJob,true,true,project.getProjectName(),ownerfilter);

        // The association offer appears only for a non-empty pick that is not already in the
        // project; on yes, the manager dialog's job list is reloaded.
        if( !output.equals("") && project.project_Job_List.get(output) == null) {
          int response = JOptionPane.showConfirmDialog(this,
              "Would you like to associate the selected job with this project for cost tracking?\n",
              "Add Job To Project Confirmation",
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

          if(response == JOptionPane.YES_OPTION) {
             project.addJobToProject(output);
             projectDialog.loadJobsList();
          }
        }

        return output;
      }else {
        // Any other choice is one of the project's job records added above.
        return ((Job_Record_Data)sel).targetname;
      }
  }

  /**
   * Copies the double-clicked bid cell into the selection table. Row 0 targets quantities. Other
   * rows use the matrix cost type for the selected version and field: -1 maps to row 1, otherwise
   * costType+1 indexes rowNames. A cost type of 1 gives row 2, "Cost per Unit", which setValueAt
   * turns into a total.
   */
  public void quoteTableClickAction() {
    int r = jtBids.getSelectedRow();
    int c = jtBids.getSelectedColumn();
    int insertRow = 0;
    if (r != 0) {
      int costType = bidSourceJRD.dataRFQMatrix.getCostType(jCBVI.getSelectedIndex(), jCBField.getSelectedIndex());
      if (costType == -1) insertRow = 1;
      else insertRow = costType + 1;
    }
    if (c > 0) {
      Object[] choices;
      int cols;
      int i;
      Object resp;
      int dest = c;
      // The quantity is read even for price clicks because it is shown in the quantity prompt.
      String qty = dtmBids.getValueAt(0, c).toString();
      Object cst = dtmBids.getValueAt(r, c);
      //number of columns in calc table
      cols = item.dtmCalculator.getColumnCount();
      if (r == 0) {
        if (cols > 1) { //if no options, dest = c
          // Clamps the default choice; choices[0] stays null, so only entries 1 to cols-1 are real
          // options.
          if (dest >= cols) dest = cols - 1;
          choices = new Object[cols];
          for (i = 1; i < cols; i++) choices[i] = "Option " + i;
          resp = JOptionPane.showInputDialog(jtBids, "Select an Option column to set to:\nQuantity = " + qty + "", "Option Selector",
            JOptionPane.QUESTION_MESSAGE, null, choices, choices[dest]);
          if (resp == null) return;
          for (i = 1; i < cols; i++) {
            // Compares by identity, which works because the dialog returns one of the same String
            // objects from choices.
            if (resp == choices[i]) dest = i;
          }
        }
        dtmSel.setValueAt(qty, 0, dest);
      }else {
        if (cols > 1) {
          choices = new Object[cols];
          for (i = 1; i < cols; i++) choices[i] = "Option " + i;
          // With cols above 1 the clamp keeps c at 1 or more, so the c == 0 branch below still
          // cannot run for this click.
          if (c >= cols) c = cols - 1;
          String respx = (String)JOptionPane.showInputDialog(jtBids, "Select an Option column to set to: \n" + dtmSel.rowNames[insertRow] + " = " + cst,
            "Option Selector", JOptionPane.QUESTION_MESSAGE, null, choices, choices[c]);
          if (respx == null) return;
          // The substring after the 7-character "Option " prefix is the column number, so "Option
          // 3" gives 3; if parsing fails, dest keeps the clicked column.
          try{dest = Integer.parseInt(respx.substring(7));} catch(NumberFormatException e){}
        }
        dtmSel.setValueAt(cst, insertRow, dest);
      }
    }

    // A click on a bidder or label cell copies the whole row across options, limited by both
    // tables. With 4 calculator columns and 6 bid columns, options 1 to 3 are filled.
    if (c == 0) {
      int max = item.dtmCalculator.getColumnCount();
      if (dtmBids.getColumnCount() < max) max = dtmBids.getColumnCount();
      for (int i = 1; i < max; i++) {
        String qty = dtmBids.getValueAt(0, i).toString();
        Object cst = dtmBids.getValueAt(r, i);
        if (r == 0) dtmSel.setValueAt(qty, 0, i);
        else dtmSel.setValueAt(cst, insertRow, i);
      }
    }
    dtmSel.fireTableDataChanged();
  }


  /**
   * Compares the string form of each quantity in the columns both tables share. On the first
   * mismatch it asks the user, then copies the bid quantities across and blanks any option columns
   * beyond the bids table.
   */
  public void checkQuantities() {
    int response;
    boolean fail = false;
    for (int c = 1; c < dtmSel.getColumnCount() && c < dtmBids.getColumnCount(); c++) {
      if (!dtmSel.getValueAt(0, c).toString().equals(dtmBids.getValueAt(0, c).toString())) {
        fail = true;
        break;
      }
    }
    if (fail) {
      response = JOptionPane.showConfirmDialog(this,
        "Some of the Quantities on the selection table\ndo not match those on the bids. \n\nWould you like to insert the quantities from the\nbids table into the selection table?",
        "Quantity Mismatch Warning",
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (response == JOptionPane.YES_OPTION) {
        for (int c = 1; c < dtmSel.getColumnCount(); c++) {
          if (c < dtmBids.getColumnCount()) dtmSel.setValueAt(dtmBids.getValueAt(0, c), 0, c);
          else dtmSel.setValueAt("", 0, c);
        }
        dtmSel.fireTableDataChanged();
      }
    }
  }

  /**
   * Same check without a prompt; it also blanks row 1 totals, so prices from a previously selected
   * item do not remain against the new quantities.
   */
  public void checkItemQuantities() {
    boolean fail = false;
    for (int c = 1; c < dtmSel.getColumnCount() && c < dtmBids.getColumnCount(); c++) {
      if (!dtmSel.getValueAt(0, c).toString().equals(dtmBids.getValueAt(0, c).toString())) {
        fail = true;
        break;
      }
    }
    if (fail) {
      for (int c = 1; c < dtmSel.getColumnCount(); c++) {
        if (c < dtmBids.getColumnCount()) {
          dtmSel.setValueAt(dtmBids.getValueAt(0, c), 0, c);
          dtmSel.setValueAt("", 1, c);
        }else {
          dtmSel.setValueAt("", 0, c);
          dtmSel.setValueAt("", 1, c);
        }
      }
      dtmSel.fireTableDataChanged();
    }
  }

  /**
   * Acts only while the item description is empty. It offers the job's "PRJDESC" text, followed by
   * the version or item number and name when that combo is visible. Any exception, such as with no
   * job loaded, leaves the description unchanged.
   */
  public void checkDescription() {
    if (itemDialog.jTADescription.getText().equals("")) {
      try {
        String text = bidSourceJRD.job_Record.getStringValue("PRJDESC");
        if (jCBVI.isVisible()) {
          if (bidSourceJRD.dataRFQMatrix.assortment) text += "\n - Item ";
          else text += "\n - Version ";
          text += (jCBVI.getSelectedIndex()+1) + ": " + jCBVI.getSelectedItem();
        }
        int response = JOptionPane.showConfirmDialog(this,
          "Would you like to set the Proposal\nItem Description to read:\n\n" + text,
          "Set Item Description?",
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (response == JOptionPane.YES_OPTION) itemDialog.jTADescription.setText(text);
      }catch(Exception e) {}
    }
  }

  /**
   * Shared close path for the menu item, the Close button and the window's close box.
   */
  public void jButtonOKActionPerformed() {
    setVisible(false);
    dispose();
  }

  /**
   * The job name saved on the line wins; the prompt appears only when it is empty.
   */
  public void setJob(Project_Proposal_Calc_Line line) {
    bidSourceFileName = line.getNodeParm("SRCJOB");
    if(bidSourceFileName.equals("")) {
      bidSourceFileName = selectNewJob("");
      line.setNodeParm("SRCJOB",bidSourceFileName);
    }
    loadJob();
  }

  /**
   * Looks up the record in the project's job list first and reads it from file only when it is
   * absent. A failed load shows "No Job Selected" and leaves bidSourceJRD as the unloaded record.
   */
  public void loadJob() {
    if(bidSourceFileName.equals("")) {
      bidSourceJRD = null;
      jlJobBids.setText("Supplier Quotes from Job: " + "No Job Selected");
      quoteline.setNodeParm("label","JOB QUOTE: " + "No Job Selected");
      return;
    }

    bidSourceJRD = null;
    bidSourceJRD = project.project_Job_List.get(bidSourceFileName);
    if(bidSourceJRD == null) {
      bidSourceJRD = new Job_Record_Data(bidSourceFileName, this);
      if(!bidSourceJRD.load_Job_Record_From_File(bidSourceFileName)) {
        jlJobBids.setText("Supplier Quotes from Job: " + "No Job Selected");
        quoteline.setNodeParm("label","JOB QUOTE: " + "No Job Selected");
        return;
      }
    }

    // Without an RFQ matrix it returns before the label, bidder arrays or bids table are
    // refreshed.
    if (bidSourceJRD.dataRFQMatrix == null) //no RFQ matrix
      return;

    else if (bidSourceJRD.dataRFQMatrix.assortment) {
      jLVI.setText("Item");
      // Assortment jobs list items by their "Name" nodes, and each item carries its own
      // "ResponseField" children.
      ArrayList i = bidSourceJRD.dataRFQMatrix.itm.nodes.findOccurancesOf("Name", new ArrayList());
      jCBVI.setModel(new DefaultComboBoxModel(i.toArray()));
      jCBVI.setVisible(i.size() > 1);
      jLVI.setVisible(i.size() > 1);
      int selVI = 0;
      // Restores the saved index; a parse failure or an index past the list falls back to 0.
      try{selVI = Integer.parseInt(quoteline.getNodeParm("rcversion"));} catch (Exception e) {}
      if (selVI >= jCBVI.getItemCount()) selVI = 0;
      jCBVI.setSelectedIndex(selVI);
      // The selection is restored before the listener is added, so restoring it does not trigger
      // loadBids early.
      jCBVI.addItemListener(new ItemListener(){
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            int sel = jCBVI.getSelectedIndex();
            ParseXML item = bidSourceJRD.dataRFQMatrix.itm.getRowAt(sel);
            // The field list is rebuilt for the newly chosen item before bids are reloaded and
            // quantities realigned.
            ArrayList f = item.getChildren().findOccurancesOf("ResponseField", new ArrayList());
            jCBField.setModel(new DefaultComboBoxModel(f.toArray()));
            jCBField.setVisible(f.size() > 1);
            jLField.setVisible(f.size() > 1);
            loadBids();
            checkItemQuantities();
          }
        }
      });

      // The starting field list is built from the fields of item 0.
      ParseXML itemXML = bidSourceJRD.dataRFQMatrix.itm.getRowAt(0);
      ArrayList f = itemXML.getChildren().findOccurancesOf("ResponseField", new ArrayList());
      jCBField.setModel(new DefaultComboBoxModel(f.toArray()));
      jCBField.setVisible(f.size() > 1);
      jLField.setVisible(f.size() > 1);
      int selF = 0;
      try{selF = Integer.parseInt(quoteline.getNodeParm("rcfield"));} catch (Exception e) {}
      if (selF >= jCBField.getItemCount()) selF = 0;
      jCBField.setSelectedIndex(selF);
      jCBField.addItemListener(new ItemListener(){
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) loadBids();
        }
      });

    } else { //version selection...
      jLVI.setText("Version");
      ArrayList v = bidSourceJRD.dataRFQMatrix.vtm.nodes.findOccurancesOf("Version", new ArrayList());
      // Placeholder entries keep each combo at one entry or more, so index 0 is always selectable.
      if(v.isEmpty()) v.add("Base Job");
      jCBVI.setModel(new DefaultComboBoxModel(v.toArray()));
      jCBVI.setVisible(v.size() > 1);
      jLVI.setVisible(v.size() > 1);
      int selVI = 0;
      try{selVI = Integer.parseInt(quoteline.getNodeParm("rcversion"));} catch (Exception e) {}
      if (selVI >= jCBVI.getItemCount()) selVI = 0;
      jCBVI.setSelectedIndex(selVI);
      jCBVI.addItemListener(new ItemListener(){
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) loadBids();
        }
      });

      ArrayList f = bidSourceJRD.dataRFQMatrix.ftm.nodes.findOccurancesOf("ResponseField", new ArrayList());
      if(f.isEmpty()) f.add("Total Cost");
      jCBField.setModel(new DefaultComboBoxModel(f.toArray()));
      jCBField.setVisible( f.size() > 1);
      jLField.setVisible( f.size() > 1);
      int selF = 0;
      try{selF = Integer.parseInt(quoteline.getNodeParm("rcfield"));} catch (Exception e) {}
      if (selF >= jCBField.getItemCount()) selF = 0;
      jCBField.setSelectedIndex(selF);
      jCBField.addItemListener(new ItemListener(){
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) loadBids();
        }
      });

    }
    jlJobBids.setText("Supplier Quotes from Job: " + bidSourceJRD.toString());
    quoteline.setNodeParm("label","JOB QUOTE: " + bidSourceJRD.toString());
    // Arrays are rebuilt to match the current bidder list.
    int numBidders = bidSourceJRD.bidder_List.size();
    bidMatricies = new Data_RFQ_Matrix[numBidders];
    bidderNames = new String[numBidders];

    for (int i = 0; i < numBidders; i++) { //load each bidder's name and price matrix
      Data_RFQ_Bid nextBSR = bidSourceJRD.bidder_List.get(i);
      bidderNames[i] = nextBSR.toString();
      try{bidMatricies[i] = nextBSR.getPriceMatrix();} catch(Exception e1) {}
    }
    loadBids();
  }



  /**
   * Persists the selected indexes on the line, then builds a fresh model and swaps it into jtBids.
   * Column count is the number of quantity nodes for the version plus the label column. Each
   * bidder's row holds getBidValueString for each quantity index, and a final row holds
   * getAverageBid.
   */
  public void loadBids() {
    dtmBids = new BidsTableModel();
    int selVI = jCBVI.getSelectedIndex();
    int selField = jCBField.getSelectedIndex();
    quoteline.setNodeParm("rcversion", selVI + "");
    quoteline.setNodeParm("rcfield", selField + "");
    if (bidSourceJRD != null) {
      Data_RFQ_Matrix masterJobMatrix = bidSourceJRD.dataRFQMatrix;
      ArrayList bidquants = masterJobMatrix.getQuantityNodes(selVI);
      bidquants.add(0, "Quantities");
      dtmBids.setColumnCount(bidquants.size());
      dtmBids.addRow(bidquants.toArray());

      ArrayList colNames = new ArrayList();
      colNames.add("");
      for (int i = 1; i < dtmBids.getColumnCount(); i++) colNames.add("Option " + i);
      dtmBids.setColumnIdentifiers(colNames.toArray());
      for (int i = 0; i < bidMatricies.length; i++) {
        ArrayList rowData = new ArrayList();
        rowData.add(bidderNames[i]);
        for (int q = 0; q < dtmBids.getColumnCount() - 1; q++) {
          rowData.add(bidMatricies[i].getBidValueString(selVI, q, selField, false, -1, ""));
        }
        dtmBids.addRow(rowData.toArray());
      }

      ArrayList rowData = new ArrayList();
      rowData.add("Averages");
      for (int q = 0; q < dtmBids.getColumnCount() - 1; q++) {
        rowData.add(bidSourceJRD.getAverageBid(selVI, q, selField, -1, ""));
      }
      dtmBids.addRow(rowData.toArray());

    } else {
      ArrayList names = new ArrayList();
      names.add("No Job Loaded");
      dtmBids = new BidsTableModel();
      dtmBids.setColumnIdentifiers(names.toArray());
      dtmBids.setColumnCount(1);
      dtmBids.setRowCount(0);
    }

    jtBids.setModel(dtmBids);
    dtmBids.fireTableDataChanged();
  }

  /**
   * Maps k from 1 to 4 onto the bidder values "BDBID0" to "BDBID3"; any other k gives an empty
   * string.
   */
  public String getBid(int k, Data_RFQ_Bid bidder) {
    String output = "";
    switch (k) {
      case 1: {
        output = bidder.getStringValue("BDBID0");
        break;
      }
      case 2: {
        output = bidder.getStringValue("BDBID1");
        break;}
      case 3: {
        output = bidder.getStringValue("BDBID2");
        break;}
      case 4: {
        output = bidder.getStringValue("BDBID3");
        break;}
    }
    return output;
  }

  // INNER CLASSES

  private class SelTableModel extends DefaultTableModel {
    /**
     * Field initializers run only after DefaultTableModel's constructor, so any getColumnCount
     * call made from that constructor sees false and returns 0 instead of touching project.
     */
    boolean initialized = false;
    private String[] rowNames = new String[]{"Quantities", "Total Cost", "Cost per Unit", "Cost per 1000"};

    public SelTableModel() {
      initialized = true; //have to make sure not created till enclosing class is initialized...
    }

    public boolean isCellEditable(int row, int col) {
      if (col == 0) return false;
      else return true;
    }

    /**
     * Row 0 writes to the item's quantities. Other rows end up as the line's total price: row 1 is
     * stored as given, row 2 is treated as a unit cost and stored as uc*q, and row 3 as a cost per
     * thousand stored as uc*q/1000. With q = 5000, entering 12 in row 3 stores 60. Non-numeric
     * input counts as 0.
     */
    public void setValueAt(Object value, int row, int col) {
      if(row == 0) {
        item.quantities.setValueAt(col, value.toString());
        item.dtmCalculator.fireTableCellUpdated(0,col);
      }else {
        Object val = value;
        if(row != 1) {
          double uc = 0;
          double q = item.quantities.getValueAt(col);
          try{uc = Double.parseDouble(value.toString());} catch(Exception e) {}

          if(row == 2) val = Global.moneyFormat.format(uc * q);
          if(row == 3) val = Global.moneyFormat.format((uc * q)/1000);
        }
        quoteline.setValueAt(col,val.toString());
        item.dtmCalculator.fireTableDataChanged();
        dtmSel.fireTableDataChanged();
      }
    }

    /**
     * Rows 2 and 3 are derived from the total p and quantity q: with p = 60 and q = 5000, cost per
     * unit is 0.012 and cost per thousand is 12. A q of 0 or less gives "" to avoid dividing by
     * zero.
     */
    public Object getValueAt(int row, int col) {
      if (col == 0) {
        return rowNames[row];
      }else if(row == 0) {
        return item.quantities.getStringValueAt(col);
      }else if(row == 1) {
        return quoteline.getStringValueAt(col);
      }else {  //row is cpu or cpm
        double q = item.quantities.getValueAt(col);
        if(q <= 0) return "";

        double p = quoteline.getValueAt(col);

        if(row == 2) return Global.cpuFormat.format(p/q);
        if(row == 3) return Global.moneyFormat.format((p * 1000)/q);
      }
      return "";
    }

    public int getRowCount() {
      return 4;
    }

    public int getColumnCount() {
      if (initialized) return project.getOptCount() + 1;
      else return 0;
    }

    public String getColumnName(int col) {
      if (col == 0) return "Selected Quotes";
      else return "Option " + col;
    }
  }

  /**
   * Read-only model; values are taken by double-click instead of editing.
   */
  private class BidsTableModel extends DefaultTableModel {
    public boolean isCellEditable(int row, int col) {
      return false;
    }
  }

  /**
   * Closing the window takes the same path as the Close button.
   */
  void thisWindowClosing(WindowEvent e) {jButtonOKActionPerformed();}
}
