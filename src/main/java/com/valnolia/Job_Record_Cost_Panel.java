/*
 * Shows a job's purchase-order summary, its supplier invoice cost lines and its supplier payments
 * in three absolutely positioned sub-panels. Edits go through the job's cost model (job.jrcm).
 * Each handler changes that model, fires the matching table event and then recalculates totals.
 * loadJob must run before any button or table click, because every handler dereferences job. When
 * supplier payment export is enabled, the add and delete payment buttons are hidden and one
 * authorize/remove button takes over, driven by the job's export sync status.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Panel placed inside a job record view; it holds no data of its own beyond the loaded job and the
 * display currency symbol.
 */
public class Job_Record_Cost_Panel extends JPanel {
  
  JPanel costPanel = new JPanel();
  JLabel title = new JLabel();
  JTable costTable = new JTable();
  JScrollPane costScrollPane = new JScrollPane ();
  JButton configBtn = new JButton("Configure"); 
  JButton deleteBtn = new JButton("Delete Line"); 
  JButton newInvBtn = new JButton("New Invoice"); 
  JButton insertBtn = new JButton("Insert Line"); 

  JLabel poInfo = new JLabel();
  JPanel poInfoPanel = new JPanel();
  JLabel poInfotitle = new JLabel();

  JPanel pmtPanel = new JPanel();
  JLabel pmttitle = new JLabel("Payments");
  JTable pmtTable = new JTable();
  JScrollPane pmtScrollPane = new JScrollPane ();
  JButton deletePmtBtn = new JButton("Delete Payment"); 
  JButton newInvPmtBtn = new JButton("New Payment"); 
  JButton jBAuthPayment = new JButton("Authorize Payment"); 
  JLabel jLExportStatus = new JLabel(""); 
  
  /**
   * Fonts are read from Global once, when the panel is constructed.
   */
  Font D16B = Global.D16B;
  Font D14B = Global.D14B;
  Font D10P = Global.D10P;
  
  Data_User_Settings user = Data_User_Settings.get_Pointer();
  /**
   * Defaults to "$" until loadJob replaces it with the job's CURSYMBOL. The renderers read this
   * field each time they paint, so a later change shows on the next repaint.
   */
  String currencySymbol = "$";
  /**
   * The three renderers are built in the constructor but attached to columns only in loadJob,
   * because columns exist only after a model is set.
   */
  DefaultTableCellRenderer CRQTY = null;
  DefaultTableCellRenderer CRMoney = null;
  DefaultTableCellRenderer CRCPU = null;
  /**
   * Stays null until loadJob; every button and mouse handler dereferences it.
   */
  Job_Record_Data job = null;
  
  /**Constructor*/
  public Job_Record_Cost_Panel() {
    // A null layout manager, so each child is positioned by its own setLocation/setSize calls; the
    // second argument turns on double buffering.
    super(null, true);
    
    poInfoPanel.setLocation(5, 5);
    poInfoPanel.setSize(770,60);
    poInfoPanel.setVisible(true);
    poInfoPanel.setBorder(Global.border);
    poInfoPanel.setLayout(null);
    
    poInfotitle.setLocation(5, 5);
    poInfotitle.setFont(D14B);
    poInfotitle.setText("Purchase Order Info ");
    poInfotitle.setSize(200, 20);
    // The heading is hidden; poInfo sits at the same spot and carries the PO details itself.
    poInfotitle.setVisible(false);
    poInfoPanel.add(poInfotitle);

    poInfo.setLocation(5,2);
    poInfo.setFont(new Font("Dialog", Font.PLAIN, 20));
    poInfo.setSize(550, 56);
    poInfo.setVerticalAlignment(SwingConstants.TOP);
    poInfo.setVisible(true);
    poInfoPanel.add(poInfo);
    
    costPanel.setLocation(5,70);
    costPanel.setSize(770,240);
    costPanel.setVisible(true);
    costPanel.setBorder(Global.border);
    costPanel.setLayout(null);
    
    title.setLocation(10,10);
    title.setFont(D14B);
    title.setText("Invoices from Suppliers");
    title.setSize(200, 20);
    title.setVisible(true);
    costPanel.add(title);
    
    Global.p3init(newInvBtn, costPanel, true, Global.D11B, 120, 25, 395, 5);
    newInvBtn.setToolTipText("Insets a set of new lines for an invoice document");
    newInvBtn.addActionListener(new ActionListener() 
    {public void actionPerformed(ActionEvent e) 
      {
      // A null answer means the user cancelled, and no invoice is added.
      String invNumber = JOptionPane.showInputDialog(newInvBtn,
          "What is the invoice number?",
          "Invoice Number Request",
          JOptionPane.QUESTION_MESSAGE);
      if (invNumber == null) {return;}
      
      // The default answer is today's date in the user's date format; the returned date is passed
      // on as typed.
      String invDate = (String)JOptionPane.showInputDialog(newInvBtn,
          "What is the invoice date?",
          "Invoice Date Request",
          JOptionPane.QUESTION_MESSAGE,null,null, user.dateFormat(Util_P3Dates.get_Todays_Text()));
      
      // With no selection sel is -1, so the selection ends on row 0; otherwise it moves one row
      // past the old selection, e.g. sel 3 selects row 4.
      int sel = costTable.getSelectedRow();
      job.jrcm.insertNewInvoice(sel, invNumber, invDate);
      costTable.setRowSelectionInterval(sel+1,sel+1);
      }
    });
    
    Global.p3init(insertBtn, costPanel, true, Global.D11B, 120, 25, 520, 5);
    insertBtn.setToolTipText("Insets a new line in the table above the selected line");
    insertBtn.addActionListener(new ActionListener() 
    {public void actionPerformed(ActionEvent e) 
      {
      // The category objects are offered as dialog choices, with the first one preselected; the
      // chosen object is cast back to ParseXML for insertion.
      Object[] list = job.jrcm.getActiveCategories();
      Object catSel = JOptionPane.showInputDialog(insertBtn, 
          "Please select a cost category?", "Cost Category Request", JOptionPane.QUESTION_MESSAGE,null,list, list[0]);
      if (catSel == null) {return;}
      int sel = costTable.getSelectedRow();
      if (sel == -1) {sel = 0;}  // insert at top if nothing is selected.
      job.jrcm.insertNewLine(sel,(ParseXML)catSel);
      // The new line takes index sel, so reselecting sel highlights the inserted line.
      costTable.setRowSelectionInterval(sel,sel);
      }
    });
    
    Global.p3init(deleteBtn, costPanel, true, Global.D11B, 120, 25, 645, 5);
    deleteBtn.setToolTipText("Deletes the selected line from the table");
    deleteBtn.addActionListener(new ActionListener() 
    {public void actionPerformed(ActionEvent e) 
      {
      // 0 is YES_OPTION; the question is asked before the selection is checked.
      if(0 == JOptionPane.showConfirmDialog(deleteBtn 
        ,"Are you sure you want to delete this cost item?"
        ,"Confirm Item Deletion"
        ,JOptionPane.YES_NO_OPTION))
      {int sel = costTable.getSelectedRow();
      if (sel < 0) {return;}  // nothing selected.
      if (sel >= job.jrcm.invoiceLines.size()) { return;}  // this row is a total row.
      ParseXML item = (ParseXML)job.jrcm.invoiceLines.get(sel);
      job.jrcm.costSheet.removeNode(item);
      // The list is rebuilt from the cost sheet after the node is removed, so list indices again
      // match table rows.
      job.jrcm.invoiceLines = job.jrcm.costSheet.findOccurancesOf("P3COSTSHEETITEM", new ArrayList<ParseXML>());
      job.jrcm.fireTableRowsDeleted(sel, sel);
      job.jrcm.recalculateTotals();
      // Selection moves to the row above, e.g. deleting row 3 selects row 2; deleting row 0
      // selects whatever row is now first.
      if (sel == 0) {costTable.setRowSelectionInterval(0,0);} else {costTable.setRowSelectionInterval(sel-1,sel-1);}
      }
      }
    });
    
    // Created hidden, so configuration is reachable only if something makes this button visible.
    Global.p3init(configBtn, costPanel, false, Global.D11B, 115, 25, 275, 5);
    configBtn.setToolTipText("Deletes the selected line from the table");
    configBtn.addActionListener(new ActionListener() 
    {public void actionPerformed(ActionEvent e) 
      {
      JDialog dialog = new Job_Record_Cost_Config(configBtn);
      // The dialog is disposed as soon as its constructor returns.
      dialog.dispose();
      }
    });
    
    Global.p3init(costScrollPane, costPanel, true, Global.D11B, 770, 200, 0, 40);
    costScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    costScrollPane.getViewport().add(costTable);
    
    // Zero spacing and no vertical lines give the cost table a continuous, row-striped look.
    costTable.setIntercellSpacing(new Dimension(0, 0));
    costTable.setVisible(true);
    costTable.setShowVerticalLines(false);
    costTable.setFont(Global.D10P);
    costTable.setRowHeight(20);
    // Column 7 exists only when loadJob switches on the file-manager column; clicks in any other
    // column are ignored here.
    costTable.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (costTable.getSelectedColumn() != 7) {return;}
          clickedDocButton(costTable.getSelectedRow());
        }
    });

    // Each renderer overrides only setValue, so Swing's default selection colours and borders
    // still apply while the text is formatted.
    CRMoney = new DefaultTableCellRenderer() {
      @Override
      public void setValue(Object value) 
      {setText(moneyString(value, currencySymbol));}
    };
    
    CRQTY = new DefaultTableCellRenderer() {
      @Override
      public void setValue(Object value) 
      {setText(qtyString(value));}
    };

    CRCPU = new DefaultTableCellRenderer() {
      @Override
      public void setValue(Object value) 
      {setText(cpuString(value, currencySymbol));}
    };
    
    CRQTY.setHorizontalAlignment(SwingConstants.RIGHT);
    CRMoney.setHorizontalAlignment(SwingConstants.RIGHT);
    CRCPU.setHorizontalAlignment(SwingConstants.RIGHT);

    pmtPanel.setLocation(5,315);
    pmtPanel.setSize(770,150);
    pmtPanel.setVisible(true);
    pmtPanel.setBorder(Global.border);
    pmtPanel.setLayout(null);

    Global.p3init(pmttitle, pmtPanel, true, Global.D14B, 200, 25, 10, 5);
    
    Global.p3init(newInvPmtBtn, pmtPanel, true, Global.D11B, 120, 25, 520, 5);
    newInvPmtBtn.setToolTipText("Insets a set of new lines for an invoice document");
    newInvPmtBtn.addActionListener(new ActionListener() 
    {public void actionPerformed(ActionEvent e) 
      {
      // A new payment line goes at the selected row, or at the top when nothing is selected.
      int sel = pmtTable.getSelectedRow();
      if (sel == -1) {sel = 0;}
      job.jrcm.insertNewPmtLine(sel);
      pmtTable.setRowSelectionInterval(sel,sel);
      }
    });
    
    Global.p3init(deletePmtBtn, pmtPanel, true, Global.D11B, 120, 25, 645, 5);
    deletePmtBtn.setToolTipText("Deletes the selected line from the table");
    deletePmtBtn.addActionListener(new ActionListener() 
    {public void actionPerformed(ActionEvent e) 
      {int sel = pmtTable.getSelectedRow();
      if (sel < 0) {return;}  // nothing selected.
      if (sel >= job.jrcm.pmtLines.size()) { return;}  // this row is a total row.
      removePayment(sel);
      }
    });
    
    pmtScrollPane.setLocation(0,40);
    pmtScrollPane.setSize(770,110);
    pmtScrollPane.setVisible(true);
    pmtScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    pmtScrollPane.getViewport().add(pmtTable);
    pmtPanel.add(pmtScrollPane);

    pmtTable.setIntercellSpacing(new Dimension(0, 0));
    pmtTable.setVisible(true);
    pmtTable.setShowVerticalLines(false);
    pmtTable.setFont(D10P);
    pmtTable.setRowHeight(20);
    // In export mode, payments are authorized through a dialog instead of being typed into the
    // table.
    if (user.networkdata.hasSupplierPaymentExport()) {
      deletePmtBtn.setVisible(false);
      newInvPmtBtn.setVisible(false);
      jBAuthPayment.setVisible(true);
      Global.p3init(jLExportStatus, pmtPanel, true, Global.D11B, 300, 25, 265, 5);
      Global.p3init(jBAuthPayment, pmtPanel, true, Global.D11B, 200, 25, 565, 5);
      jBAuthPayment.addActionListener(new ActionListener() 
      {public void actionPerformed(ActionEvent e) 
        {
        // Status 4 is the one state in which the button reads "Remove Payment", so a click then
        // removes the payment; any other status opens the authorize dialog for a new payment (-1).
        if (job.getExtAcctPOSync() == 4 )
          {removePayment();}
        else
          {addOrEditPayment(-1);}
        }});
      pmtTable.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent me){
          // A double-click in columns 0 to 3 opens that payment for editing. The last two rows are
          // excluded, so with 5 rows only rows 0 to 2 qualify.
          if (me.getClickCount()>1 
                  && pmtTable.getSelectedColumn() < 4
                  && pmtTable.getSelectedRow() < pmtTable.getRowCount() - 2)
            { addOrEditPayment(pmtTable.getSelectedRow()); }
          }});
    }

    // The sub-panels have fixed bounds and do not overlap, so the order in which they are added
    // does not change what is shown.
    super.add( costPanel );
    super.add( poInfoPanel );
    super.add( pmtPanel );
  }

  /**
   * The dialog is built with the job and the row (-1 for a new payment). Once its constructor
   * returns, totals are recalculated and the whole payment table is refreshed, because the dialog
   * may have changed any line.
   */
  private void addOrEditPayment( int selectedRow) {
    new Job_Sup_Payment_Auth_Dialog(Global.getParentWindow(this),job, selectedRow);
    job.jrcm.PM.recalculateTotals();
    job.jrcm.getPmtTableModel().fireTableDataChanged();
    setButtonLabel();
  }
        
  /**
   * Removes only the first payment line, resets the export sync status to 0, logs the change and
   * saves the job before refreshing the display.
   */
  private void removePayment(){
     removePayment(0);
     job.setExtAcctPOSync(0);
     job.logHistoryEntry("Supplier Payment Removed.\n");
     job.save_Job_Record_File();
     job.jrcm.PM.recalculateTotals();
     job.jrcm.getPmtTableModel().fireTableDataChanged();
     setButtonLabel();
  }
  /**
   * Status below 4 offers authorization, exactly 4 offers removal, and above 4 hides the button.
   * The status also indexes EXTACCT_SYNC_LABELS, so it must lie within that array.
   */
  private void setButtonLabel(){
    int exportStatus = job.getExtAcctPOSync();
    if (exportStatus < 4 
            ) {jBAuthPayment.setText("Authorize Payment");}
    if (exportStatus == 4 
            ) {jBAuthPayment.setText("Remove Payment");}
    if (exportStatus > 4 
            ) {jBAuthPayment.setVisible(false);}
    jLExportStatus.setText("Export Status: " + Accounting_Integration.EXTACCT_SYNC_LABELS[exportStatus]);
  }
  
  /**
   * Unlike invoice deletion, the line is dropped from both the cost sheet and the cached pmtLines
   * list directly, so the two stay aligned without a rebuild. Selection then moves to the previous
   * row, or stays on row 0.
   */
  private void removePayment(int sel) {
    ParseXML item = (ParseXML)job.jrcm.pmtLines.get(sel);
    job.jrcm.costSheet.removeNode(item);
    job.jrcm.pmtLines.remove(sel);
    job.jrcm.PM.fireTableRowsDeleted(sel, sel);
    job.jrcm.PM.recalculateTotals();
    if (sel == 0) {pmtTable.setRowSelectionInterval(0,0);} else {pmtTable.setRowSelectionInterval(sel-1,sel-1);}
  }
    
    
  /**Cost Panel Sets the Currency Symbol*/
  public void setCurrencySymbol(String in)
  {
  // Takes effect on the next repaint of the money and cost-per-unit columns.
  currencySymbol = in;
  }

  /**Cost Panel load the Job*/
  public void loadJob(Job_Record_Data jrd)
  {
  // Must be set first, because every later step and every handler reads job.
  job = jrd;
  if (job.checkForNewSupplierPortalData()) {System.out.println("Job Status Updated to: " + job.job_Record.getbyteValue("JOBSTATUS"));}

  // Set before setPOData, which formats the order price with currencySymbol.
  setCurrencySymbol(job.job_Record.getStringValue("CURSYMBOL"));

  setPOData();
  // The model loads the job before it is attached to the table, so the table's first column build
  // sees the loaded data.
  job.jrcm.loadJob(job);
  costTable.setModel(job.jrcm);
  if (user.networkdata.hasFileManager()) {
    // Eight columns expose column 7, the document URL. The structure-changed event rebuilds the
    // table's columns, so the widths and renderers below must be applied after it.
    job.jrcm.costColumnCount = 8;
    job.jrcm.fireTableStructureChanged();
    costTable.getColumnModel().getColumn(6).setPreferredWidth(180);
    costTable.getColumnModel().getColumn(7).setPreferredWidth(75);
    costTable.getColumnModel().getColumn(7).setCellRenderer(new URL_Button_Renderer());
  } else {
    costTable.getColumnModel().getColumn(6).setPreferredWidth(230);
  }
  // setModel and fireTableStructureChanged both recreate the column model, so these widths are
  // reapplied on each load.
  costTable.getColumnModel().getColumn(0).setPreferredWidth(25);
  costTable.getColumnModel().getColumn(1).setPreferredWidth(30);
  costTable.getColumnModel().getColumn(2).setPreferredWidth(70);
  costTable.getColumnModel().getColumn(3).setPreferredWidth(40);
  costTable.getColumnModel().getColumn(4).setPreferredWidth(40);
  costTable.getColumnModel().getColumn(5).setPreferredWidth(40);
  
  costTable.getColumnModel().getColumn(4).setCellRenderer(CRQTY);
  costTable.getColumnModel().getColumn(3).setCellRenderer(CRMoney);
  costTable.getColumnModel().getColumn(5).setCellRenderer(CRCPU);
  
  // Category cells are edited through a combo of the model's cost categories; amount, quantity and
  // cost-per-unit cells are edited through numeric fields.
  costTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(job.jrcm.costCategoriesList.toArray())));  // categories ComboBox
  costTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new Util_NumberField(0)));
  costTable.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new Util_NumberField(0)));
  costTable.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(new Util_NumberField(0)));
  
  JTableHeader header = costTable.getTableHeader();
  header.setFont(Global.D11B);

  // The payment table gets its model only here, so its column widths, renderer and editor are also
  // set up here.
  pmtTable.setModel(job.jrcm.getPmtTableModel());
  pmtTable.getColumnModel().getColumn(0).setPreferredWidth(75);
  pmtTable.getColumnModel().getColumn(1).setPreferredWidth(30);
  pmtTable.getColumnModel().getColumn(2).setPreferredWidth(110);
  pmtTable.getColumnModel().getColumn(3).setPreferredWidth(40);   // Amount
  pmtTable.getColumnModel().getColumn(4).setPreferredWidth(360);
  pmtTable.getColumnModel().getColumn(3).setCellRenderer(CRMoney);
  pmtTable.getColumnModel().getColumn(3).setCellEditor(new Util_NumberEditor(new Util_NumberField(0)));
  JTableHeader pmtheader = pmtTable.getTableHeader();
  pmtheader.setFont(Global.D11B);
  if (user.networkdata.hasSupplierPaymentExport()) {
    setButtonLabel();
    // In export mode the button label is refreshed, and the payment model gets the network's
    // check-number label.
    job.jrcm.PM.checkNumLabel = user.networkdata.getCheckNumberLabel();
  }
  }
  
  /**Cost Panel load PO Data*/
  public void setPOData()
  {
  String supinfo = "";
  Data_RFQ_Bid next;
  for (Iterator en = job.bidder_List.iterator(); en.hasNext();)
    {next = (Data_RFQ_Bid)en.next();
    if (next.getbyteValue("BDAWARD") == 1)
      {supinfo = next.getStringValue("BDNAME") + " - " 
          + next.getStringValue("BDCONTACT") + " - " 
          + next.getStringValue("BDEMAIL"); 
      break;}
    }
  // When no bidder has BDAWARD of 1, supinfo is still empty here and gets a notice instead.
  if (supinfo.equals("")) {supinfo = "This job has not been awarded to a supplier.";}
  
  Double pri = new Double(0.0);
  Integer qty = 0;
  String cpu = "";

  String price = "";
  try
    {pri = new Double(job.job_Record.getStringValue("ORDPRICE"));
    price = moneyString(pri, currencySymbol);
    } catch (NumberFormatException e) {/*do nothing*/}
  
  String quantity = "";
  try
    {qty = new Integer (job.job_Record.getStringValue("ORDQUANT"));
    quantity = qtyString(qty);
    } 
  catch (NumberFormatException e) {/*do nothing*/}
  // Cost per unit is shown only for a positive quantity, e.g. price 250.0 and quantity 1000 give
  // 0.25. If the price failed to parse, pri stays 0 and cpuString returns an empty string.
  if (qty > 0.0) 
    {cpu = cpuString(pri / qty, currencySymbol);}

  String overs = "";
  try
    {overs = qtyString(new Integer (job.job_Record.getStringValue("OVERPCT")));
    } catch (NumberFormatException e) {/*do nothing*/}

  String unders = "";
  try
    {unders = qtyString(new Integer (job.job_Record.getStringValue("UNDERPCT")));
    } catch (NumberFormatException e) {/*do nothing*/}

  // JLabel renders text that starts with <HTML> as HTML, which lets the summary lay out as a small
  // table.
  poInfo.setText("<HTML><BODY Style='font-family: Arial, Helvetica, sans-serif; font-size: 9px; color: #000000;' >Supplier: " + supinfo
      + "<TABLE><TR><TD align='right' width='160'>PO Number<br />&nbsp;" + job.job_Record.getStringValue("ORDNUM") + "</TD>"
      + "<TD align='right' width='100'>Order Price<br />&nbsp;" + price + "</TD>" 
      + "<TD align='right' width='70'>Quantity<br />&nbsp;" + quantity + "</TD>"
      + "<TD align='right' width='70'>Cost/Unit<br />&nbsp;" + cpu + "</TD>"
      + "<TD align='right' width='50'>Overs<br />&nbsp;" + overs + " %</TD>"
      + "<TD align='right' width='50'>Unders<br />&nbsp;" + unders + " %</TD><TR></TABLE></BODY></HTML>"
      );
  }

  /**
   * Builds the job heading block for a printed report: job, customer, project, item and status
   * rows, then the PO rows.
   */
  public P3HTML.Table getReportHeader() {
    NumberFormat moneyFormat = Global.moneyFormat;
    NumberFormat quantityFormat = Global.quantityFormat;
    String curSymbol = P3Util.convertUnicodeCharsToHTML(job.job_Record.getStringValue("CURSYMBOL"));

    P3HTML.Table mainTable = new P3HTML.Table().setPadSpaceBorder(2, 0, 0);
    mainTable.addSubNode(JobSpecString.getHeadingRow("Job: " + job.toString(),""));
    mainTable.addSubNode(JobSpecString.getLineRow("Customer:"            ,job.job_Record.getStringValue("JOBDEPT")));
    mainTable.addSubNode(JobSpecString.getLineRow("Project:"               ,job.job_Record.getStringValue("JOBCAT")));
    mainTable.addSubNode(JobSpecString.getItemRow(job));
    mainTable.addSubNode(JobSpecString.getLineRow("Job Status:"         ,Util_JobStatus.getStatus(job.job_Record.getbyteValue("JOBSTATUS"))));
    // The concatenation is empty only when price, quantity and number are all empty strings, and
    // then the PO section is left out.
    if ((job.job_Record.getStringValue("ORDPRICE")
          + job.job_Record.getStringValue("ORDQUANT")
          + job.job_Record.getStringValue("ORDNUM")
    ).equals("")) {
      // don't reference any po items if  they are all empty. 
    } else {
      mainTable.addSubNode(JobSpecString.getSubHeadingRow(user.networkdata.getPOString() + " Information",""));
      mainTable.addSubNode(JobSpecString.getLineRow("Number:" ,job.job_Record.getStringValue("ORDNUM")));
      mainTable.addSubNode(JobSpecString.getLineRow("Price:" ,getNum(job.job_Record.getStringValue("ORDPRICE"),curSymbol,moneyFormat)));
      mainTable.addSubNode(JobSpecString.getLineRow("Quantity:" ,getNum(job.job_Record.getStringValue("ORDQUANT"),"",quantityFormat)));
      mainTable.addSubNode(JobSpecString.getOverUnderRow(job));
    }
    return mainTable;
  }
  
  /**
   * Formats a numeric string with a prefix, e.g. "1500" with prefix "$" gives "$" followed by the
   * formatted 1500. Empty or unparsable input gives an empty string.
   */
  public static String getNum(String input, String prefix, NumberFormat inf){
    if (input.equals("")) {return "";}
    String value;
    try {
          float number = (new Float(input)).floatValue();
          value = prefix + inf.format(number);
    } catch (Exception e) {
          value = "";
    }
    return value;
  }
  
  /**
   * Copies the cost table into an HTML report table. Column names form the header, the last row
   * becomes the footer (the totals row) and all others become body rows. Only columns 0 to 6 are
   * written.
   */
  public static P3HTML.HTMLObject getCostTableHTML(JTable table, String currencySym) {
    P3HTML.HTMLObject retval = JobSpecString.getHeadingText("Invoice(s) From Supplier");
    P3HTML.Table mainTable = new P3HTML.Table();
    mainTable.setProperty("class", "p3doc-report-table");
    mainTable.setProperty("width", "100%");
    retval.setNext(mainTable);
    P3HTML.Row row = mainTable.addHeadRow(null);
    for (int i=0; i < table.getColumnCount(); i++){
      row.addCell((String)table.getColumnName(i));
      }
    for (int j=0; j < table.getRowCount(); j++){
      if (j < table.getRowCount()-1) {
        row = mainTable.addBodyRow(null);
      } else {
        row = mainTable.addFootRow(null);
      }
      row.addCell((String)table.getValueAt(j, 0).toString());
      row.addCell((String)table.getValueAt(j, 1).toString());
      row.addCell((String)table.getValueAt(j, 2).toString());
      // Money and cost-per-unit cells are written without a currency prefix.
      row.addCell(moneyString(table.getValueAt(j, 3),""));          // amount
      row.addCell(qtyString(table.getValueAt(j, 4)));         // quantity
      row.addCell(cpuString(table.getValueAt(j, 5),""));            // cpu
      row.addCell((String)table.getValueAt(j, 6).toString());
      }

    return retval;
  }
  
  /**
   * Same row layout as the cost export, but it writes payment columns 0 to 4 under a payments
   * heading.
   */
  public static P3HTML.HTMLObject getPmtTableHTML(JTable table, String currencySym) {
    P3HTML.HTMLObject retval = JobSpecString.getHeadingText("Payment(s) To Supplier");
    P3HTML.Table mainTable = new P3HTML.Table();
    mainTable.setProperty("class", "proposal-body");
    mainTable.setProperty("width", "100%");
    retval.setNext(mainTable);
    P3HTML.Row row = mainTable.addHeadRow(null);
    for (int i=0; i < table.getColumnCount(); i++){
      row.addCell((String)table.getColumnName(i));
      }
    for (int j=0; j < table.getRowCount(); j++){
      if (j < table.getRowCount()-1) {
        row = mainTable.addBodyRow(null);
      } else {
        row = mainTable.addFootRow(null);
      }
      row.addCell((String)table.getValueAt(j, 0).toString());
      row.addCell((String)table.getValueAt(j, 1).toString());
      row.addCell((String)table.getValueAt(j, 2).toString());
      row.addCell(moneyString(table.getValueAt(j, 3),""));          // amount
      row.addCell((String)table.getValueAt(j, 4).toString());
      }

    return retval;
  }
  
  /**
   * Integer values are used as they are, and anything else is parsed from its text. Zero,
   * including unparsable text that yields zero, shows as an empty string, so blank quantities stay
   * blank.
   */
  private static String qtyString(Object value) {
    if (value == null) {return "";}
    int intval = 0;
    if (value.getClass().equals(Integer.class))
      {intval = (Integer)value;} 
    else 
      {intval  = P3Util.stringToInt(value.toString());}
    if (intval != 0) {return Global.quantityFormat.format(intval);}
    return "";
    }
  
  /**
   * Only Double values skip parsing; any other type is parsed from its text. Zero shows as an
   * empty string instead of a zero amount.
   */
  private static String moneyString(Object value, String currencySym) {
    if (value == null) {return "";}
    double douval = 0.0;
    if (value.getClass().equals(Double.class))
      {douval = (Double)value;} 
    else 
      {douval  = P3Util.stringToDouble(value.toString());}
    if (douval != 0.0) {return currencySym + Global.moneyFormat.format(douval);}
    return "";
    }
  
  /**
   * Same as moneyString except that it uses cpuFormat, which keeps cost-per-unit values on their
   * own number format.
   */
  private static String cpuString(Object value, String currencySym) {
    if (value == null) {return "";}
    double douval = 0.0;
    if (value.getClass().equals(Double.class))
      {douval = (Double)value;} 
    else 
      {douval  = P3Util.stringToDouble(value.toString());}
    if (douval != 0.0) {return currencySym + Global.cpuFormat.format(douval);}
    return "";
    }
  
  
  /**
   * One button instance paints every cell in the document column. Text and font are therefore set
   * on every call, or a cell would keep the previous cell's look.
   */
  class URL_Button_Renderer extends JButton implements TableCellRenderer {
    public URL_Button_Renderer() {
      super.setFont(Global.D10P);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // The last row is the totals row, so it gets a blank label instead of a button.
      if (row == table.getRowCount() - 1) {
        return jLBlank;
      }
      // An empty URL shows "Add" in plain type, and any stored URL shows "View" in bold.
      if (value.toString().isEmpty()) {
        setText("Add");
        setFont(Global.D10P);
      } else {
        setText("View");
        setFont(Global.D10B);
      }
      return this;
    }
    
    JLabel jLBlank = new JLabel() ;
  }

  /**
   * With a stored URL, the file is fetched and opened; otherwise the user picks an attachment,
   * whose value is stored as the row's URL and the row is repainted.
   */
  private void clickedDocButton(int selectedRow) {
    if (selectedRow == -1) {return;}
    String url = job.jrcm.getValueAt(selectedRow, 7).toString();
    if (!url.isEmpty()) {
      // The check ignores case, so a URL already ending in "/Download" is not changed; any other
      // URL gets "/download" appended.
      if (!url.toLowerCase().endsWith("/download")) {
        url = url + "/download";
      }
      Attachment_Record.getFileFromURLAndOpen(this, url);
    } else {
      Attachment_Record ar = job.getAttachmentsContainer().selectAttachAFile(this, job.getAttachmentsContainers());
      // A null result means no file was chosen, and the row is left unchanged.
      if (ar != null) {
        job.jrcm.getRow(selectedRow).setNodeParm("URL" ,ar.getCompValue(19));
        job.jrcm.fireTableRowsUpdated(selectedRow, selectedRow);
      }
    }
  }
  
}
