/*
 * Holds job cost summary rows: 11 fixed columns followed by 20 cost category columns, Cost1 to
 * Cost20, for 31 in all. At construction, the cost columns take their labels from the cost
 * categories in the network configuration, and `xref` records which column each category feeds. A
 * configuration with no column IDs is first given IDs and saved back. `getCostRecord` reduces one
 * job's cost XML to a single row. It sums payments, quantities and costs per category, and gathers
 * the distinct invoice and payment dates and numbers. A failed header check adds an advice dialog
 * about configuration changes.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class Data_TableCosts extends Data_Table {
  public final static String TABLE_NAME = "DT03_Costs";
  public final static int INDEX     = 0;
  public final static int LASTDOC    = 1;
  public final static int CURSYM    = 2;
  public final static int JOBFILENAME = 0;
  public final static int JOBLASTMOD = 1;
  public final static int CUR_SYMBOL = 2;
  public final static int QUANTTOTAL = 3;
  public final static int INVDATE         = 4;
  public final static int INVNUMBER         = 5;
  public final static int PMTDATE         = 6;
  public final static int PMTNUMBER         = 7;
  public final static int COSTTOTAL = 8;
  public final static int PMTTOTAL = 9;
  public final static int UNCATCOSTS = 10;
  final int baseColCount = 11;
  ArrayList reportBuckets = new ArrayList();

  /**
   * Maps a category's `dataValue` to the column index of its Cost column. It is filled by
   * `labelCostColumnsWithEnterpriseConfig` and read in `getCostRecord` through each item's
   * COSTCATINX.
   */
  private final TreeMap<String, Integer> xref = new TreeMap<String, Integer>();

  private final static Data_TableCosts COSTS_TABLE = new Data_TableCosts();
  protected static Data_TableCosts get_Pointer() { return COSTS_TABLE; }

  private Data_TableCosts() {
    fileString = TABLE_NAME;
    tableLabel = "Job Cost Data Records";
    // 31 = 11 fixed columns (indexes 0 to 10) + 20 cost columns.
    fieldCount = 31;
    writeFieldCount = 31;
    super.initializeDataColumn(JOBFILENAME,  -1, 0, "JobFileName", "Job File Name",  0, false, false, false, false);
    super.initializeDataColumn(JOBLASTMOD, -1,  1, "JobLastChanged", "Job Last Changed", 0, false, false, false, false);
    super.initializeDataColumn(CUR_SYMBOL, -1,  2, "CurrencySymbol", "Currency Symbol",  0, false, false, false, false);
    super.initializeDataColumn(QUANTTOTAL,   -1,  3, "QuantityTotal",    "Quantity Total",2,  true, false, false, true);
    super.initializeDataColumn(INVDATE   ,   -1,  4, "InvoiceDate",    "Invoice Date",  0,  false, false, false, true);
    super.initializeDataColumn(INVNUMBER  ,   -1,  5, "InvoiceNumber",    "Invoice Number",0,  false, false, false, true);
    super.initializeDataColumn(PMTDATE   ,   -1,  6, "PaymentDate",    "Payment Date",  0,  false, false, false, true);
    super.initializeDataColumn(PMTNUMBER   ,   -1,  7, "PaymentNumber",    "Payment Number",0,  false, false, false, true);
    super.initializeDataColumn(COSTTOTAL,    -1,  8, "JobTotalCost",    "Job Total Cost",1,  true, false, false, true);
    super.initializeDataColumn(PMTTOTAL,    -1,  9, "Payments",    "Payments Total",1,  true, false, false, true);
    super.initializeDataColumn(UNCATCOSTS,   -1, 10, "UncategorizedCosts","Uncategorized Costs",1,  true, false, false, true);

    // i from 1 to 20 creates indexes 11 to 30, named Cost1 to Cost20, with the same type code, 1,
    // as the other money totals.
    for (int i = 1; i < 21; i++)
      super.initializeDataColumn(UNCATCOSTS + i,  -1, UNCATCOSTS + i, "Cost" + i, "Cost" + i,  1, true, false, false, true);
    labelCostColumnsWithEnterpriseConfig();

    super.initialize(TABLE_NAME);
  }

  public final void labelCostColumnsWithEnterpriseConfig() {
    ParseXML nextCat = null;
    ArrayList<ParseXML> costCats = USER.networkdata.costCategories.findOccurancesOf("costcategory", new ArrayList<ParseXML>());
    // Only the first category is tested. If its COLUMN_ID is empty, every category is renumbered
    // from scratch.
    if (!costCats.isEmpty() && costCats.get(0).getNodeParm("COLUMN_ID").isEmpty())
      costCats = convertLegacyCostConfig();
    String columnID = "";
    Data_Table.ColumnInfo ci = null;
    Iterator<ParseXML> iter = costCats.iterator();
    while (iter.hasNext()) {
      nextCat = iter.next();
      columnID = nextCat.getNodeParm("COLUMN_ID");
      // Categories whose ID does not start with "Cost", or that match no column, are ignored. For
      // a match, the column's name becomes the category's LABEL, and the category's `dataValue` is
      // mapped to that column's index.
      if (columnID.startsWith("Cost")) {
        ci = getColumnInfoByName(columnID);
        if (ci != null) {
          ci.name = nextCat.getNodeParm("LABEL");
          xref.put(nextCat.dataValue, ci.index);
        }
      }
    }
  }

  /**
   * Reloads the network data under its lock and numbers the categories Cost1, Cost2 and so on in
   * the order found. For example, three categories become Cost1 to Cost3. It then saves, unlocks
   * and returns the reloaded list.
   */
  private ArrayList<ParseXML> convertLegacyCostConfig() {
    USER.networkdata.lockAndLoad();
    ArrayList<ParseXML> costCats = USER.networkdata.costCategories.findOccurancesOf("costcategory", new ArrayList<ParseXML>());
    int count = 1;
    Iterator<ParseXML> iter = costCats.iterator();
    while (iter.hasNext())
      iter.next().setNodeParm("COLUMN_ID", "Cost" + count++);
    USER.networkdata.saveAndUnlock();
    return costCats;
  }

  public Data_Table_Row getCostRecord(
      String jfn, String ldoc, String cursym, ParseXML costData) {
    // Starts from an empty row string and fills every written column below.
    Data_Table_Row newCostRec = loadTDTintoDataTableRow("");
    newCostRec.setValue(JOBFILENAME, jfn);
    newCostRec.setValue(JOBLASTMOD, ldoc);
    newCostRec.setValue(CUR_SYMBOL, cursym);
    TreeMap invoiceDates = new TreeMap();
    TreeMap invoiceNumbers =  new TreeMap();
    TreeMap paymentDates = new TreeMap();
    TreeMap paymentNumbers = new TreeMap();
    // Sized to the full column list so that any column index, including a mapped bucket, can
    // accumulate.
    double[] costRecTots = new double[columnList.size()];
    ParseXML next = null;
    ArrayList<ParseXML> cis = costData.findOccurancesOf("P3COSTSHEETITEM", new ArrayList<ParseXML>());
    ArrayList<ParseXML> pis = costData.findOccurancesOf("PMTITEM", new ArrayList<ParseXML>());
    Iterator<ParseXML> iter1 = pis.iterator();
    // Each PMTITEM adds to the payment total. The TreeMaps serve as sorted sets of distinct,
    // non-empty dates and check numbers.
    while (iter1.hasNext()) {
      next = iter1.next();
      double pmt = P3Util.stringToDouble(next.getNodeParm("PMTVALUE"));
      costRecTots[PMTTOTAL] += pmt;
      String pmtdate = next.getNodeParm("PMTDATE");
      if (pmtdate.equals("") == false)
        paymentDates.put(pmtdate, pmtdate);
      String chknum = next.getNodeParm("CHKNUM");
      if (chknum.equals("") == false)
        paymentNumbers.put(chknum, chknum);
    }

    Object bucketObj = null;
    Iterator<ParseXML> iter = cis.iterator();
    while (iter.hasNext()) {
      next = iter.next();
      // An item whose COSTCATINX has no entry in `xref` is counted under Uncategorized Costs. For
      // example, COST "12.50" in a category mapped to index 13 adds 12.50 to both Cost3 and
      // `COSTTOTAL`.
      int bucketColumn = UNCATCOSTS;
      bucketObj = xref.get(next.getNodeParm("COSTCATINX"));
      if (bucketObj != null)
        bucketColumn = ((Integer) bucketObj).intValue();
      double cost = P3Util.stringToDouble(next.getNodeParm("COST"));
      costRecTots[bucketColumn] += cost;
      costRecTots[COSTTOTAL] += cost;
      // Quantity is parsed as an int but summed as a double, so 2 and 3 are stored as "5.0".
      int qty = P3Util.stringToInt(next.getNodeParm("QUANTITY"));
      costRecTots[QUANTTOTAL] += qty;
      String date = next.getNodeParm("DATE");
      if (date.equals("") == false)
        invoiceDates.put(date, date);
      String invnum = next.getNodeParm("INVNUM");
      if (invnum.equals("") == false)
        invoiceNumbers.put(invnum, invnum);
    }
    newCostRec.setValue(QUANTTOTAL, costRecTots[QUANTTOTAL] + "");
    newCostRec.setValue(INVDATE, P3Util.treeMapToCommaSepText(invoiceDates));
    newCostRec.setValue(INVNUMBER, P3Util.treeMapToCommaSepText(invoiceNumbers));
    newCostRec.setValue(PMTDATE, P3Util.treeMapToCommaSepText(paymentDates));
    newCostRec.setValue(PMTNUMBER, P3Util.treeMapToCommaSepText(paymentNumbers));
    // Writes indexes 8 to 30: the cost total, payments, uncategorized costs and all 20 category
    // columns, each as Java double text.
    for (int k = COSTTOTAL; k < writeFieldCount; ++k)
      newCostRec.setValue(k, costRecTots[k] + "");
    return newCostRec;
  }

  public String getDateFloor() { return USER.getDateFloor(); }

  /**
   * Returns an empty string for a null column or row instead of passing it to the base class.
   */
  public String getValueString(Data_Table_Row datarow, ColumnInfo ci) {
    if (ci == null)
      return "";
    if (datarow == null)
      return "";
    return super.getValueString(datarow, ci);
  }

  /**
   * The base result is returned unchanged; on failure, the dialog only adds advice.
   */
  public boolean checkTableHeaderRow(String headerRow) {
    boolean OK = super.checkTableHeaderRow(headerRow);
    if (!OK) {
      JOptionPane.showMessageDialog(Global.getParentDialog(null),
                                                "An error may have been caused by a change in \nthe Job Cost Tracking configuration.\nIf that is the case the, Jobs Table needs to be \nrebuilt to reflect the configuration changes. ",
                                                "Cost Table Loading Error Advice",
                                                JOptionPane.INFORMATION_MESSAGE);
    }
    return OK;
  }
}
