/*
 * Builds an HTML report table from the result rows of a Data_Table, optionally grouped by one
 * column, with per-group and whole-report summary rows, and also purges old records from the
 * report tables. getReportNodes is the entry point: it copies its arguments into fields, resets
 * the static accumulator arrays, groups the rows, then narrows fields and columnInfos to the
 * columns that will be shown. For each group, addGroupTableRows calls getRow and getRowCell, which
 * render each cell and add its value into both the report and group totals, counts, maxima and
 * minima. getSummaryValue later reads those arrays. Group accumulators are cleared after every
 * group, report accumulators only when a report starts, and all of this state is static, so one
 * report is assembled at a time.
 */
package com.valnolia;

import java.awt.Color;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * A single eagerly created instance, print_Report_Module, is handed out by getPointer, and the
 * private constructor keeps others from being made.
 */
public class Print_Report_Module {
  /**
   * Shared user settings, read for the sponsorship flag and for the name and email printed in the
   * report header.
   */
  static Data_User_Settings user = Data_User_Settings.get_Pointer();
  /**
   * Dialog that parents the message boxes and whose progress widgets the purge drives; it is null
   * until assigned from outside this class.
   */
  static Print_Report_Module_Dialog prmd = null;
  public boolean sponsoredUserLimit;
  /**
   * nf and cf both use US formatting, and the constructor limits each to zero fraction digits.
   */
  static NumberFormat nf = NumberFormat.getInstance(Locale.US);
  static NumberFormat cf = NumberFormat.getInstance(Locale.US);
  /**
   * Shared table singletons; the constructor joins the jobs, bids and projects tables so lookups
   * through joinedTables work during grouping and cell rendering.
   */
  Data_TableItems itemsTable = Data_TableItems.get_Pointer();
  Data_TableSuppliers supplierTable = Data_TableSuppliers.get_Pointer();
  Data_TableCustomers customerTable = Data_TableCustomers.get_Pointer();
  Data_TableJobs jobsTable = Data_TableJobs.get_Pointer();
  Data_TableBids bidsTable = Data_TableBids.get_Pointer();
  Data_TableCosts costsTable = Data_TableCosts.get_Pointer();
  Data_TableProjects projectsTable = Data_TableProjects.get_Pointer();
  Data_TableRateCards rateCardsTable = Data_TableRateCards.get_Pointer();
  /**
   * Placeholder widgets that each getReportNodes call replaces with the caller's label and
   * progress bar.
   */
  private JLabel label = new JLabel();
  private JProgressBar progressBar = new JProgressBar();
  public Data_Table dataTable;
  /**
   * Starts as the report column list; once the shown columns are chosen it holds their column
   * indexes, parallel to columnInfos.
   */
  private int[] fields;
  private Data_Table.ColumnInfo[] columnInfos;
  /**
   * The group-by column, compared by identity with columnInfos entries; gbpos is its position in
   * columnInfos, or -1 when it is not among the shown columns.
   */
  private Data_Table.ColumnInfo gbfield;
  private int gbpos;
  /**
   * These flags are overwritten by every getReportNodes call and read by the row and header
   * builders.
   */
  public static boolean showDetails = false;
  public static boolean showProjCostDet = false;
  public static boolean outputTDT = false;
  /**
   * Running record count across all groups; it drives the progress bar, whose maximum is the total
   * row count.
   */
  private int currentRec = 0;
  private Color currentColor;
  /**
   * Accumulators indexed by position in columnInfos. The reset methods replace them with arrays
   * sized to the report's column count, so the initial size of 250 only holds until the first
   * report, and the max and min arrays stay null until then.
   */
  static double[] reportTotals = new double[250];
  static int[] reportCounts = new int[250];
  static double[] reportMaxs;
  static double[] reportMins;
  static double[] groupTotals = new double[250];
  static int[] groupCounts = new int[250];
  static double[] groupMaxs;
  static double[] groupMins;
  public static boolean useCurrencySymbol = true;

  /**
   * Column indexes into the Data_Project label and alignment arrays and into the project's table
   * model, in display order; the header, summary and detail builders all iterate this same array,
   * so their cells line up.
   */
  private int[] srCols = {0, 1, 2, 3, 8,24,25,4,5,6,7,10,11,12,13,14,15,16,17,18,19,20,21,22,23};

  public static final Print_Report_Module print_Report_Module = new Print_Report_Module();

  /**
   * Builds the join data once so grouping and cell lookups on joined columns can find related
   * rows.
   */
  private Print_Report_Module() {
    nf.setMaximumFractionDigits(0);
    cf.setMaximumFractionDigits(0);

    jobsTable.joinDataTables();
    bidsTable.joinDataTables();
    projectsTable.joinDataTables();

    sponsoredUserLimit = user.isSponsored();
  }

  protected static Print_Report_Module getPointer() {
    return print_Report_Module;
  }

  /**
   * All three rebuild actions open the same maintenance window, parented to the dialog.
   */
  public void rebuildJobsTable() {
    DataTable_Maintenance_Manager.showWindow(prmd);
  }

  public void rebuildRateCardsTable() {
    DataTable_Maintenance_Manager.showWindow(prmd);
  }

  public void rebuildProjectsTable() {
    DataTable_Maintenance_Manager.showWindow(prmd);
  }

  /**
   * Asks for a cutoff date and purges each table in turn, then reports how many records each table
   * dropped. Cancelling the date selector returns null, and then nothing is purged.
   */
  public void purgeDataTables() {
    Calendar start = Calendar.getInstance();
    // default: first day of the current month, three years back
    start.set(start.get(Calendar.YEAR)-3, start.get(Calendar.MONTH), 1, 0, 0, 0);
    // If run mid-month, the default is day 1 of the same month, three years earlier, at midnight.
    Calendar aTime = Control_DateSelector.showDateSelector(prmd, "Purge records older than:", "Purge Date Selector", start);
    if (aTime != null) {
      prmd.progressBar.setMaximum(100);
      prmd.progressBar.setValue(0);
      prmd.progressBar.setVisible(true);
      prmd.jLProgressBar.setVisible(true);
      prmd.jBStop.setVisible(true);
      // Repaints at once because the purges run inside this same call, so a normal repaint request
      // would not show until the method returns.
      prmd.progressBar.paintImmediately(0, 0, 300, 20);
      prmd.jLProgressBar.setText("Purging Jobs");
      prmd.jLProgressBar.paintImmediately(0, 0, 300, 20);
      // The cutoff is passed in whole seconds since the epoch; dividing the milliseconds by 1000
      // truncates the fraction.
      int jr = jobsTable.purgeOlderRecords(aTime.getTimeInMillis() / 1000);
      // The bar advances 20 after each of the five tables, reaching 100 after projects.
      prmd.progressBar.setValue(20);
      prmd.progressBar.paintImmediately(0, 0, 300, 20);
      prmd.jLProgressBar.setText("Purging Cost Records");
      prmd.jLProgressBar.paintImmediately(0, 0, 300, 20);
      int cr = costsTable.purgeOlderRecords(aTime.getTimeInMillis() / 1000);
      prmd.progressBar.setValue(40);
      prmd.progressBar.paintImmediately(0, 0, 300, 20);
      prmd.jLProgressBar.setText("Purging Bids");
      prmd.jLProgressBar.paintImmediately(0, 0, 300, 20);
      int br = bidsTable.purgeOlderRecords(aTime.getTimeInMillis() / 1000);
      prmd.progressBar.setValue(60);
      prmd.progressBar.paintImmediately(0, 0, 300, 20);
      prmd.jLProgressBar.setText("Purging RateCards");
      prmd.jLProgressBar.paintImmediately(0, 0, 300, 20);
      int rr = rateCardsTable.purgeOlderRecords(aTime.getTimeInMillis() / 1000);
      prmd.progressBar.setValue(80);
      prmd.progressBar.paintImmediately(0, 0, 300, 20);
      prmd.jLProgressBar.setText("Purging Projects");
      prmd.jLProgressBar.paintImmediately(0, 0, 300, 20);
      int pr = projectsTable.purgeOlderRecords(aTime.getTimeInMillis() / 1000);
      prmd.progressBar.setValue(100);
      prmd.progressBar.paintImmediately(0, 0, 300, 20);
      JOptionPane.showMessageDialog(prmd, "Database Purge Results:\n" +
                                          jr + " Job Records Purged\n" +
                                          cr + " Cost Records Purged\n" +
                                          br + " Bid Records Purged\n" +
                                          rr + " RateCard Records Purged\n" +
                                          pr + " Project Records Purged\n" +
                                          "Please note the underlying JOB and PROJECT data files \n" +
                                          "remain in your archive and these records can be added \n" +
                                          "back into the Reports Database using the Update or \n" +
                                          "Rebuild Database functions.", "Purge Results Confirmation", JOptionPane.INFORMATION_MESSAGE);
      // Hides and zeroes the progress widgets so the next operation starts from a blank bar.
      prmd.progressBar.setVisible(false);
      prmd.jLProgressBar.setVisible(false);
      prmd.jBStop.setVisible(false);
      prmd.jLProgressBar.setText("");
      prmd.progressBar.setValue(0);
    }
  }

  public void updateDataTables() {
    DataTable_Maintenance_Manager.showWindow(prmd);
  }

  /**
   * Convenience overload that runs the report without project cost details.
   */
  public ParseXML getReportNodes(JLabel inlabel, JProgressBar inprogressBar, Data_Table indataTable, boolean showDetails, Data_Table.ColumnInfo ingbfield, boolean outputTDT) {
    return getReportNodes(inlabel, inprogressBar, indataTable, showDetails, ingbfield, outputTDT, false);
  }

  /**
   * Stores every argument in fields that the helper builders read, so those helpers only give
   * correct output within this call. The table is returned even when the user cancels or an error
   * is caught.
   */
  public ParseXML getReportNodes(JLabel inlabel, JProgressBar inprogressBar, Data_Table indataTable, boolean showDet, Data_Table.ColumnInfo ingbfield, boolean outTDT, boolean showProjectCostDetails) {
    label = inlabel;
    progressBar = inprogressBar;
    dataTable = indataTable;
    showDetails = showDet;
    gbfield = ingbfield;
    outputTDT = outTDT;
    showProjCostDet = showProjectCostDetails;
    fields = dataTable.getReportColumnList();

    // Both accumulator sets are sized to the full report column list, which is at least as long as
    // the narrowed list built below.
    resetReportTotals(fields.length);
    resetGroupTotals(fields.length);

    P3HTML.resetColor();
    P3HTML.Table table = new P3HTML.Table();
    if (showProjCostDet) {
      table.setPadSpaceBorder(2, 0, 1);
    } else {
      table.setPadSpaceBorder(2, 1, 0);
    }
    table.setStyle(P3HTML.styleSans(10));
    TreeMap rows = dataTable.getResults();
    // Applies only when details are shown and there are more than 3,000 rows. Answer 0 is Yes; No
    // or closing the dialog returns a table with a single cancellation message.
    if (showDetails && (rows.size() > 3000) && (0 != JOptionPane.showConfirmDialog(progressBar, "The selected report has over 3,000 data records in it.\n" +
                                                                      "This can cause out of memory errors and other problems.\n" +
                                                                      "Do you want to continue to try to run the report?",
        "Large Record Count Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))) {
      table.addRow().addCell("Report Canceled due to large number of records");
      return table;
    }

    try {
      // TreeMaps keep groups in sorted key order; recordGrpLbs maps each key to the label shown
      // for its group.
      TreeMap recordGroups = new TreeMap();
      TreeMap recordGrpLbs = new TreeMap();
      if (gbfield != null) {
        if (gbfield.type == 9) {
          recordGroups = new TreeMap<String, ArrayList>(Util_JobStatus.getPointer()); // sorts the groups by job status
        }
        // Grouping walks resultArray, while the ungrouped branch uses the values of the results
        // map.
        Iterator it = java.util.Arrays.asList(dataTable.resultArray).iterator();
        while (it.hasNext()) {
          Data_Table_Row next = (Data_Table_Row) it.next();
          String key = dataTable.getValueString(next, gbfield);
          String lbl = dataTable.getValueString(next, gbfield);
          int dt = gbfield.type;
          // For types 3 and 9 the key becomes the raw stored value, read from the row or, for
          // joined columns, from the related row found through the join key, while the label stays
          // the formatted text. A missing related row gives the key "".
          if (dt == 3 || dt == 9) {
            if (gbfield.source == -1) {
              key = next.getValue(gbfield.index);
            } else {
              String joinkey = dataTable.getValueString(next, dataTable.joinKeyColumns[gbfield.source]);
              Data_Table_Row keyrow = dataTable.joinedTables[gbfield.source].getDataRow(joinkey);
              if (keyrow != null) {
                key = keyrow.getValue(gbfield.index);
              } else {
                key = "";
              }
            }
          }
          // dates are grouped by year and month
          if (dt == 4 || dt == 8) {
            // A key of at least six characters, such as yyyyMMddHHmmss, becomes yyyy-MM, and it is
            // also used as the label; shorter keys are left unchanged.
            if (key.length() >= 6) {
              key = key.substring(0, 4) + "-" + key.substring(4, 6);
              lbl = key;
            }
          }
          // The first row with a new key creates its list and fixes the group label; later rows
          // with the same key only add to the list.
          ArrayList groupRows = (ArrayList) recordGroups.get(key);
          if (groupRows == null) {
            groupRows = new ArrayList();
            recordGroups.put(key, groupRows);
            recordGrpLbs.put(key, lbl);
          }
          groupRows.add(next);
        }
      } else {
        recordGroups.put("No Grouping", new ArrayList(rows.values()));
      }
      progressBar.setIndeterminate(false);
      progressBar.setMaximum(rows.size());
      currentRec = 0;
      progressBar.setValue(currentRec);
      progressBar.setStringPainted(true);
      progressBar.setVisible(true);
      label.setText("Assembling Report...");
      label.paintImmediately(0, 0, 300, 20);
      if (recordGroups.size() > 0) {
        gbpos = -1;
        ArrayList temp = new ArrayList();
        // collect the columns shown in the report, in report column order
        for (int i = 0; i < fields.length; i++) {
          Data_Table.ColumnInfo ci = dataTable.getColumnInfo(fields[i]);
          // Without details, only columns that have a summary label are kept.
          if (showDetails || !ci.getSummaryLabel().equals("")) {
            temp.add(ci);
            if (gbfield != null && ci != null && gbfield == ci) {
              gbpos = temp.size() - 1;
            }
          }
        }
        // From here on, fields, columnInfos and the accumulator arrays all share the same
        // positions.
        columnInfos = new Data_Table.ColumnInfo[temp.size()];
        fields = new int[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
          columnInfos[i] = (Data_Table.ColumnInfo)temp.get(i);
          fields[i] = columnInfos[i].index;
        }

        // Project cost details apply only to the projects table, and they also need a Yes to a
        // prompt showing how many projects will be opened.
        if (dataTable != projectsTable) {
          showProjCostDet = false;
        }
        if (showProjCostDet) {
          int result = JOptionPane.showConfirmDialog(prmd, dataTable.resultTable.size() + " Projects will need to be opened to run this report. \n" +
                                                     "Are you sure you want to include the Project Cost details? \n", "Confirm Running Project Cost Details", JOptionPane.YES_NO_OPTION);
          showProjCostDet = result == 0;
        }
        // In summary mode the header and label rows appear once at the top, and each group then
        // adds only its values row.
        if (!showDetails) {
          table.addSubNode(getHeaderRow().setProperty("bgcolor", P3HTML.getNextColor()));
          table.addSubNode(getSummaryLabelsRow("Report Totals:").setProperty("bgcolor", P3HTML.getNextColor()));
        }
        Iterator rgksit = recordGroups.keySet().iterator();
        // Groups come out in key order; clearing the group accumulators after each one lets the
        // next group start from zero while the report totals keep growing.
        while (rgksit.hasNext()) {
          Object key = rgksit.next();
          ArrayList groupRecs = (ArrayList)(ArrayList)recordGroups.get(key);
          addGroupTableRows(groupRecs, recordGrpLbs.get(key), table);
          resetGroupTotals(fields.length);
        }
      }
      // Overall totals are added only when there are several groups, since a single group's
      // summary already covers every row.
      if (recordGroups.size() > 1) {
        table.addSubNode(getHeaderRow().setProperty("bgcolor", P3HTML.getNextColor()));
        table.addSubNode(getSummaryLabelsRow("REPORT TOTALS").setProperty("bgcolor", P3HTML.getNextColor()));
        table.addSubNode(getSummaryValuesRow(false, "REPORT TOTALS", rows.size()).setProperty("bgcolor", P3HTML.getNextColor()));
      }
    } catch (Error ome) {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(prmd, ome, "Error Running Report");
    } catch (Exception e) {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(prmd, e, "Exception Running Report");
    }
    // Restores the progress widgets on every path except the early cancel, which returns before
    // they were changed.
    progressBar.setVisible(false);
    progressBar.setValue(0);
    progressBar.setStringPainted(false);
    progressBar.paintImmediately(0, 0, 300, 20);
    label.setText("");
    label.paintImmediately(0, 0, 300, 20);
    return table;
  }

  /**
   * Builds the title block as XML. cols is the report's column count: a row with one label cell
   * gives its value cell a colspan of cols-1, and full-width rows span all cols.
   */
  public String getReportHeadderBlock(String title, int cols) {
    String out = prmd.getFilterSortGroupDescription();
    P3HTML.Table table = new  P3HTML.Table();
    table.setPadSpaceBorder(2, 0, 0);
    table.setStyle(P3HTML.styleSans(11));
    table.setProperty("width", "100%");
    table.addRow().addCell("<HR>").setProperty("colspan", "" + cols).alreadyHTMLEncoded = true;
    P3HTML.Row row = table.addRow();
    row.addCell(title).setAlign("CENTER").setProperty("colspan", "" + cols).setStyle(P3HTML.style(16, 1, "Dialog"));
    row = table.addRow();
    row.addCell("Run By:").setAlign("RIGHT").setProperty("width", "10%");
    row.addCell(user.user_Name + " (" + user.user_Email + ")").setAlign("LEFT").setProperty("width", "90%").setProperty("colspan", "" + (cols-1));
    row = table.addRow();
    row.addCell("Date:").setAlign("RIGHT");
    row.addCell(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date())).setAlign("LEFT").setProperty("colspan", "" + (cols-1));
    row = table.addRow();
    row.addCell("Record&nbsp;Source:").setAlign("RIGHT").alreadyHTMLEncoded = true;
    // Uses the dialog class's static dataTable label, not this module's dataTable.
    row.addCell(Print_Report_Module_Dialog.dataTable.tableLabel).setAlign("LEFT").setProperty("colspan", "" + (cols-1)).alreadyHTMLEncoded = true;
    row = table.addRow();
    row.addCell("&nbsp;").alreadyHTMLEncoded = true;
    row.addCell(out).setAlign("LEFT").setProperty("colspan", "" + (cols-1)).alreadyHTMLEncoded = true;
    table.addRow().addCell("<HR>").setProperty("colspan", "" + cols).alreadyHTMLEncoded = true;

    return table.getXML();
  }

  /**
   * Adds one group's detail rows, when shown, followed by its summary; an empty list adds nothing.
   * getRow runs for every row even in summary mode, because it is what fills the accumulators.
   */
  private void addGroupTableRows(ArrayList rows, Object inGroupLabel, P3HTML.Table table) {
    if (rows.size() > 0) {
      String groupLabel = "";
      if (inGroupLabel != null) {
        groupLabel = inGroupLabel.toString();
      }
      if (showDetails) { // put the header row before the records if details are shown
        table.addSubNode(getHeaderRow().setProperty("bgcolor", P3HTML.getNextColor()));
      }
      for (int i = 0; i < rows.size(); i++) {
        Data_Table_Row row = (Data_Table_Row) rows.get(i);
        P3HTML.Row tableRow = getRow(row);
        if (showDetails) {
          table.addSubNode(tableRow);
        }
        currentRec++;
        progressBar.setValue(currentRec);
        progressBar.paintImmediately(0, 0, 300, 20);
      }
      if (showDetails) {
        table.addSubNode(getSummaryLabelsRow(groupLabel).setProperty("bgcolor", P3HTML.getNextColor()));
      }
      // The values row is added in both modes, using the group accumulators and the group's row
      // count.
      table.addSubNode(getSummaryValuesRow(true, groupLabel, rows.size()).setProperty("bgcolor", P3HTML.getNextColor()));
      if (showDetails) {
        P3HTML.Row row = table.addRow();
        row.setProperty("bgcolor", "#FFFFFF");
        P3HTML.Cell cell = row.addCell("<HR>");
        // The rule's colspan is fields.length + 2, or + 1 when no group field is set; for example,
        // five fields with grouping span 7 columns.
        int extraSpace = 2;
        if (gbfield == null && gbpos == -1) {
          extraSpace = 1;
        }
        cell.setProperty("colspan", "" + (fields.length + extraSpace)).alreadyHTMLEncoded = true;
      }
    }
  }

  /**
   * Cell order matches getHeaderRow: with grouping, first the group column (an empty cell when
   * gbpos is -1), then a count of 1, then every other column skipping gbpos, so each column is
   * accumulated once per row.
   */
  private P3HTML.Row getRow(Data_Table_Row datarow) {
    P3HTML.Row row = new P3HTML.Row();
    row.setVAlign("top");
    if (showDetails) {
      row.setProperty("bgcolor", P3HTML.getNextColor());
    }
    if (gbfield != null) {
      row.addSubNode(getRowCell(datarow, gbpos));
      P3HTML.Cell cell = new P3HTML.Cell("" + 1);
      cell.setAlign("CENTER");
      row.addSubNode(cell);
    }
    for (int i = 0; i < fields.length; i++) {
      if (i != gbpos) {
        row.addSubNode(getRowCell(datarow, i));
      }
    }
    if (showProjCostDet) {
      // Replaces the row with a chain of project cost rows that each repeat this row's cell
      // values.
      row = getSpecialReportRows(row, datarow.index);
    }
    return row;
  }

  public void addSpecialReportHeaders(P3HTML.Row row) {
    String[] lblsH1 = Data_Project.lblsH1;
    String[] lblsH2 = Data_Project.lblsH2;
    for (int c=0; c<srCols.length; c++) {
      // Each header stacks its two label lines with a line break, so the cell is marked as already
      // encoded.
      String val = lblsH1[srCols[c]] + "<br />" + lblsH2[srCols[c]];
      row.addCell(val).setAlign(Data_Project.colalign[srCols[c]]).alreadyHTMLEncoded = true;
    }
  }

  /**
   * Blank cells keep the summary rows as wide as the project cost columns.
   */
  public void addSpecialReportSummaryLabels(P3HTML.Row row) {
    for (int c=0; c<srCols.length; c++) {
      row.addCell("&nbsp").alreadyHTMLEncoded = true;
    }

  }

  public void addSpecialReportSummaryValues(P3HTML.Row row) {
    for (int c=0; c<srCols.length; c++) {
      row.addCell("&nbsp").alreadyHTMLEncoded = true;
    }
  }

  /**
   * Opens the project file named by the row index, refreshes its table model, and builds one row
   * per model row: copies of the report row's cell values followed by the srCols values. Rows are
   * linked through getLastPeer().setNext, so the returned first row heads the whole chain.
   */
  public P3HTML.Row getSpecialReportRows(P3HTML.Row row, String filename){

    Data_Project project = new Data_Project(null, filename);
    project.readFile();
    project.otm.refresh(true);

    // keep the values of the report row's cells, they start every cost row
    int cc = row.getSubNodeCount("TD");
    String[] cvals = new String[cc];
    for (int c=0; c<cc; c++) cvals[c] = row.getNthSubNode("TD", c).dataValue;

    int rc = project.otm.getRowCount();
    P3HTML.Row[] rows = new P3HTML.Row[rc];
    for (int r=0; r<rc; r++) {
      // the last three rows are totals and shown bold
      rows[r] = new P3HTML.Row();
      rows[r].setProperty("bgcolor", P3HTML.color);
      // Rows before the last three use the normal weight.
      if (r < rc-3) rows[r].setStyle(P3HTML.style(10, 0, "sans"));
      else rows[r].setStyle(P3HTML.style(10, 1, "sans"));
      for (int c=0; c<cvals.length; c++) {
        rows[r].addCell(cvals[c]);
      }

      for (int c=0; c<srCols.length; c++) {
        rows[r].addCell(project.otm.getValueAt(r, srCols[c]).toString()).setAlign(Data_Project.colalign[srCols[c]]);
      }
      if (r > 0) {
        rows[0].getLastPeer().setNext(rows[r]);
      }
    }
    return rows[0];
  }

  /**
   * Renders column pos of a row and, as a side effect, adds its value into both report and group
   * accumulators. A pos of -1 gives an empty cell; any exception yields an "error" cell and prints
   * the column position.
   */
  private P3HTML.Cell getRowCell(Data_Table_Row datarow, int pos) {
    P3HTML.Cell cell;
    cell = new P3HTML.Cell("");
    if (pos == -1) {
      return cell;
    }
    try {
      Data_Table.ColumnInfo ci = columnInfos[pos];
      int dataType = ci.type;
      String val = dataTable.getValueString(datarow, ci);
      String text = "&nbsp;";
      cell.setAlign(Data_Table.DT_ALIGNMENT[ci.type]);

      // For types 0 and 6 the count includes only non-empty values.
      if (ci.type == 0 || ci.type == 6) {
        text = val;
        if (!text.equals("")) {
          reportCounts[pos]++;
          groupCounts[pos]++;
        }
        cell.alreadyHTMLEncoded = true;
      } else if ((ci.type == 8)||(ci.type == 4)) {
        // values are stored as yyyyMMddHHmmss
        if (val.length() != 14) {
          text = "-";
        } else {
          if (ci.type == 4) {
            // Type 4 shows only the date in its external form; type 8 shows yyyy-MM-dd HH:mm.
            // Values that are not 14 characters long are not counted.
            P3Date p3d = new P3Date(val.substring(0, 4) + "-" + val.substring(4, 6) + "-" + val.substring(6, 8), 2);
            text = p3d.getExternalDate();
            reportCounts[pos]++;
            groupCounts[pos]++;
          } else { // date and time
            text = val.substring(0, 4) + "-" + val.substring(4, 6) + "-" + val.substring(6, 8) + " " + val.substring(8, 10) + ":" + val.substring(10, 12);
            reportCounts[pos]++;
            groupCounts[pos]++;
          }
        }
      } else if ((ci.type == 10) || (ci.type == 2)|| (ci.type == 7)|| (ci.type == 1)) {
        try {
          // If parsing fails, nothing is accumulated and the cell shows "-".
          double amt = Double.parseDouble(val);
          reportTotals[pos] += amt;
          groupTotals[pos] += amt;
          // the first value of a column sets its max and min
          if (reportCounts[pos] == 0 || reportMaxs[pos] < amt) reportMaxs[pos] = amt;
          if (groupCounts[pos] == 0 || groupMaxs[pos] < amt) groupMaxs[pos] = amt;
          if (reportCounts[pos] == 0 || reportMins[pos] > amt) reportMins[pos] = amt;
          if (groupCounts[pos] == 0 || groupMins[pos] > amt) groupMins[pos] = amt;
          reportCounts[pos]++;
          groupCounts[pos]++;
          if (ci.type == 10) {
            text = Global.pctShortFormat.format(amt);
          }
          if (ci.type == 2) {
            text = Global.quantityFormat.format(amt);
          }
          if (ci.type == 7) {
            text = Global.moneyFormat.format(amt);
          }
          if (ci.type == 1) {
            // When enabled, type 1 amounts are prefixed with the row's own currency symbol.
            if (useCurrencySymbol) {
              text = dataTable.getCurrencySymbol(datarow) + " " + Global.moneyFormat.format(amt);
            } else {
              text = Global.moneyFormat.format(amt);
            }
          }
          cell.alreadyHTMLEncoded = true;
        } catch (Exception e) {
          text = "-";
        }
      } else if (dataType == 11) {
        // "1" shows Yes and any other non-empty value shows No. The total counts non-empty values
        // and the count counts those matching the summary label, so with 4 non-empty and 3
        // matching, summary type 8 gives 75%.
        if (!val.equals("")) {
          if (val.equals("1")) {
            text = "Yes";
          } else {
            text = "No";
          }
          reportTotals[pos]++;
          groupTotals[pos]++;
          if (text.equalsIgnoreCase(ci.summaryInfo.enumLabel)) {
            reportCounts[pos]++;
            groupCounts[pos]++;
          }
        } else {
          text = "-";
        }
      } else if (dataType == 5) {
        text = "-";
        try {
          // Under summary type 9 the total counts only values below 1, so with 2 of 8 below 1 the
          // summary shows 25%. Otherwise the values are summed for averaging. Parse failures leave
          // "-".
          double datediff = Double.parseDouble(P3Util.cleanNumberString(val));
          // -100000 marks a missing date difference
          if (datediff != -100000) {
            text = Data_Table.formatDateDiff(datediff, false);
            reportCounts[pos]++;
            groupCounts[pos]++;
            if (ci.getSummaryType() == 9) {
              if (datediff < 1) {
                reportTotals[pos] += 1;
                groupTotals[pos] += 1;
              }
            } else {
              reportTotals[pos] += datediff;
              groupTotals[pos] += datediff;
            }
          }
        } catch (Exception ne) {
        }
      } else if (ci.type == 3 || ci.type == 9) {
        try {
          // Summary type 2 sums the raw stored integer, from the row or from the joined row,
          // counting only values above zero so the average ignores the rest. Other summary types
          // count non-empty values into the total and label matches into the count.
          if (ci.summaryInfo.sumType == 2) {
            int inx = -1;
            if (ci.source == - 1) {
              inx = P3Util.stoi(datarow.getValue(ci.index));
            } else {
              String joinkey = datarow.getValue(dataTable.joinKeyColumns[ci.source]);
              Data_Table_Row relrow = dataTable.joinedTables[ci.source].getDataRow(joinkey);
              if (relrow != null) {
                inx = P3Util.stoi(relrow.getValue(ci.index));
              }
            }
            if (inx > 0) {
              reportCounts[pos]++;
              groupCounts[pos]++;
              reportTotals[pos] += inx;
              groupTotals[pos] += inx;
            }
          } else if (!val.equals("")) {
            reportTotals[pos]++;
            groupTotals[pos]++;
            if (ci.summaryInfo.enumLabel.equalsIgnoreCase(val)) {
              reportCounts[pos]++;
              groupCounts[pos]++;
            }
          }
        } catch (Exception ee) {}
        // The displayed text is the formatted value even when accumulation fails.
        text = val;
      }
      cell.dataValue = text;
    } catch(Exception ex) {
        cell.dataValue = "error";
        System.out.println("Exception column: " + pos);
    }
    return cell;
  }

  /**
   * Cell order must match getRow: the group column, Record Count, the remaining columns, then the
   * project cost headers.
   */
  private P3HTML.Row getHeaderRow() {
    P3HTML.Row row = new P3HTML.Row();
    row.setStyle(P3HTML.style(10, 1, "sans"));
    if (gbfield != null) {
      row.addSubNode(getHeaderCell(gbfield));
      P3HTML.Cell cell = new P3HTML.Cell("Record Count");
      cell.setAlign("RIGHT");
      row.addSubNode(cell);
    }
    for (int i = 0; i < fields.length; i++) {
      // The group column is skipped here because it has already been added first.
      if (columnInfos.length > i && columnInfos[i] != null && columnInfos[i] != gbfield) {
        row.addSubNode(getHeaderCell(columnInfos[i]));
      }
    }
    if (showProjCostDet) {
      addSpecialReportHeaders(row);
    }
    return row;
  }

  /**
   * The first cell reads All Groups Combined only for the overall totals row.
   */
  private P3HTML.Row getSummaryLabelsRow(String groupLabel) {
    P3HTML.Row row = new P3HTML.Row();
    row.setStyle(P3HTML.style(10, 1, "sans"));
    if (gbfield != null) {
      String lbl = "Group Name";
      if (groupLabel.equals("REPORT TOTALS")) {
        lbl = "All Groups Combined";
      }
      P3HTML.Cell cell = new P3HTML.Cell(lbl);
      cell.setAlign("LEFT");
      row.addSubNode(cell);
      P3HTML.Cell cell2 = new P3HTML.Cell("Count");
      cell2.setAlign("CENTER");
      row.addSubNode(cell2);
    }
    for (int i = 0; i < fields.length; i++) {
      if (i < columnInfos.length && columnInfos[i] != null && columnInfos[i] != gbfield) {
        row.addSubNode(getSummaryLabelCell(columnInfos[i]));
      }
    }
    if (showProjCostDet) {
      addSpecialReportSummaryLabels(row);
    }
    return row;
  }

  private P3HTML.Row getSummaryValuesRow(boolean isGroupSummary, String groupLabel, int recordCount) {
    P3HTML.Row row = new P3HTML.Row();
    if (gbfield != null) {
      // An empty group key is shown as <empty>.
      if (groupLabel.equals("")) {
        groupLabel = groupLabel + "<empty>";
      }
      String value = groupLabel;
      P3HTML.Cell cell = new P3HTML.Cell(value);
      cell.setAlign("LEFT");
      row.addSubNode(cell);
      P3HTML.Cell cell2 = new P3HTML.Cell(recordCount + "");
      cell2.setAlign("CENTER");
      row.addSubNode(cell2);
    }
    for (int i = 0; i < fields.length; i++) {
      if (i<columnInfos.length && columnInfos[i] != null && columnInfos[i] != gbfield) {
        row.addSubNode(getSummaryValueCell(isGroupSummary, i, recordCount));
      }
    }
    if (showProjCostDet) {
      addSpecialReportSummaryValues(row);
    }
    return row;
  }

  /**
   * A null column gives a blank cell; otherwise the summary text is marked as already encoded, so
   * values ending in % or " days" pass through unchanged.
   */
  private P3HTML.Cell getSummaryValueCell(boolean isGroupSummary, int pos, int recordCount) {
    P3HTML.Cell cell = new P3HTML.Cell("&nbsp;");
    if (columnInfos[pos] == null) {
      return cell;
    }
    cell.dataValue = getSummaryValue(isGroupSummary, pos, recordCount);
    cell.setAlign(columnInfos[pos].getAlignmentString()).alreadyHTMLEncoded = true;
    return cell;
  }

  /**
   * Reads the group or report accumulators for column pos and formats them by summary type; an
   * unknown type gives a blank.
   */
  private String getSummaryValue(boolean isGroupSummary, int pos, int recordCount) {
    double total = reportTotals[pos];
    int count = reportCounts[pos];
    double max = reportMaxs[pos];
    double min = reportMins[pos];
    if (isGroupSummary) {
      total = groupTotals[pos];
      count = groupCounts[pos];
      max = groupMaxs[pos];
      min = groupMins[pos];
    }
    int sType = columnInfos[pos].summaryInfo.sumType;
    if (sType == 0) {
      return "&nbsp;";
    }

    if (sType == 1) {
      return Global.moneyFormat.format(total);
    }

    // A type 10 column's average is scaled by 100; for example, a total of 0.9 over 3 values gives
    // 30 followed by %.
    if (sType == 2) { // average
      if (columnInfos[pos].type == 10) {
        return Global.moneyFormat.format((total*100.0) / (double)count)+"%";
      } else {
        return Global.moneyFormat.format(total / (double)count);
      }
    }

    // Summary types 3, 6 and 7 all show the count.
    if (sType == 3) {
      return Global.quantityFormat.format(count);
    }

    if (sType == 4) {
      return Global.moneyFormat.format(max);
    }

    if (sType == 5) {
      return Global.moneyFormat.format(min);
    }

    if (sType == 6) {
      return Global.quantityFormat.format(count);
    }

    if (sType == 7) {
      return Global.quantityFormat.format(count);
    }

    // Share of label matches among non-empty values, which fits the counting done for enum and
    // yes/no columns.
    if (sType == 8) {
      return Global.moneyFormat.format((double)(count*100.00) / total)+"%";
    }

    // Total over count as a percentage, for example the share of date differences below 1.
    if (sType == 9) {
      return Global.moneyFormat.format((double)(total*100.00) / (double)count)+"%";
    }

    if (sType == 10) {
      return Global.moneyFormat.format((total / (double)count)) + " days";
    }

    return "&nbsp;";
  }

  private P3HTML.Cell getSummaryLabelCell(Data_Table.ColumnInfo ci) {
    P3HTML.Cell cell = new P3HTML.Cell("");
    if (ci == null) { return cell; }
    cell.dataValue = ci.getSummaryLabel();
    cell.setAlign(ci.getAlignmentString()).alreadyHTMLEncoded = true;
    return cell;
  }

  private P3HTML.Cell getHeaderCell(Data_Table.ColumnInfo ci) {
    P3HTML.Cell cell = new P3HTML.Cell("");
    if (ci == null) { return cell; }
    cell.dataValue = ci.name;
    cell.setAlign(ci.getAlignmentString()).alreadyHTMLEncoded = true;
    return cell;
  }

  /**
   * Replaces each array with a fresh zeroed array of cols entries; it runs once per report, while
   * resetGroupTotals also runs after every group.
   */
  private void resetReportTotals(int cols) {
    reportTotals = new double[cols];
    reportCounts = new int[cols];
    reportMaxs = new double[cols];
    reportMins = new double[cols];
  }

  private void resetGroupTotals(int cols) {
    groupTotals = new double[cols];
    groupCounts = new int[cols];
    groupMaxs = new double[cols];
    groupMins = new double[cols];
  }
}
