/*
 * Holds the single table of customer-supplier relationship rows, with six columns defined in the
 * constructor before the base class loads the file. Every lookup walks `table.values()` in order.
 * The ID, supplier and customer finders return the first match. The two
 * `getCSRelationRecordsTreeMap` overloads collect every match for one supplier or one customer.
 * New rows are built from a row string and kept only if `setIndexAndSave` succeeds, and a static
 * helper turns a stored type code into its label.
 */
package com.valnolia;

import java.util.Iterator;
import java.util.TreeMap;

public class Data_TableCSRelation extends Data_Table {
  /**
   * Column positions inside a relationship row, in the same order as the `initializeDataColumn`
   * calls in the constructor.
   */
  public static final int RELATIONID     = 0;
  public static final int LASTMOD       = 1;
  public static final int CUSTOMERID     = 2;
  public static final int SUPPLIERID     = 3;
  public static final int RELATIONSHIPTYPE  = 4;
  public static final int NOTES           = 5;

  /**
   * Relationship type codes; each one is also the index of its label in `TYPE_LABELS`.
   */
  public static final int REQUIRED        = 0;
  public static final int PREFERRED       = 1;
  public static final int AVAILABLE       = 2;
  public static final int EXCLUDED        = 3;

  public static final String [] TYPE_LABELS =
  {"Required", "Preferred", "Available", "Excluded"};

  boolean saveNewClient = true;

  /**
   * Eager singleton. The constructor is private, so callers reach the table only through
   * `get_Pointer`.
   */
  private final static Data_TableCSRelation TABLE_CSRELATION = new Data_TableCSRelation();
  protected static Data_TableCSRelation get_Pointer() { return TABLE_CSRELATION; }

  private Data_TableCSRelation() {
    fileString = "DT03_CSRelation";
    tableLabel = "Customer Supplier Relationships";
    fieldCount = 6;
    writeFieldCount = 6;
    super.initializeDataColumn(0, -1,  0, "RelationhipID", "Relationship ID",  0, false, false, false, false);
    super.initializeDataColumn(1, -1,  1, "LastMod",   "Last Modified",   0, false, false, false, false);
    super.initializeDataColumn(2, -1,  2, "CustomerID",   "Customer ID",  0, true, true, false, true);
    super.initializeDataColumn(3, -1,  3, "SupplierID",   "Supplier ID",  0, true, true, false, true);
    super.initializeDataColumn(4, -1,  4, "RelationshipType",  "Relationship Type",  3, false, false, false, false);
    super.initializeDataColumn(5, -1,  5, "Notes",    "Notes",    0, false, false, false, false);
    // `initialize` runs only after all six columns and the field counts are set.
    super.initialize(fileString);

  }

  /**
   * Writes the file while holding the lock, then passes the header row, split on newlines, through
   * `processUpdateRows` before saving and unlocking.
   */
  public void createTableFile() {
    lockFile();
    writefile();
    String raw = getHeaderRow();
    String[] rows = raw.split("\n");
    processUpdateRows(rows);
    saveAndUnlock();
  }

  public Data_Table_Row loadTDTintoDataTableRow(String tdtString) {
    Data_Row_CSRelation retval = new Data_Row_CSRelation(this, tdtString);
    return retval;
  }

  /**
   * Returns the first row whose relationship ID equals `id`, or null when no row matches; null
   * entries in the table are skipped.
   */
  public Data_Row_CSRelation getCSRelationByID(String id) {
    Data_Table_Row dtr = null;
    Iterator<Data_Table_Row> iter = table.values().iterator();
    while (iter.hasNext()) {
      dtr = iter.next();
      if (dtr != null) {
        if (dtr.getValue(RELATIONID).equals(id))
          return (Data_Row_CSRelation) dtr;
      }
    }
    return null;
  }

  /**
   * Only the first relationship found for the supplier is returned, even if several rows name it;
   * use `getCSRelationRecordsTreeMap` to get all of them.
   */
  public Data_Row_CSRelation getCSRelationBySupplier(String id) {
    Data_Table_Row dtr = null;
    Iterator<Data_Table_Row> iter = table.values().iterator();
    while (iter.hasNext()) {
      dtr = iter.next();
      if (dtr != null) {
        if (dtr.getValue(SUPPLIERID).equals(id))
          return (Data_Row_CSRelation) dtr;
      }
    }
    return null;
  }

  /**
   * Only the first relationship found for the customer is returned, even if several rows name it.
   */
  public Data_Row_CSRelation getCSRelationByCustomer(String id) {
    Data_Table_Row dtr = null;
    Iterator<Data_Table_Row> iter = table.values().iterator();
    while (iter.hasNext()) {
      dtr = iter.next();
      if (dtr != null) {
        if (dtr.getValue(CUSTOMERID).equals(id))
          return (Data_Row_CSRelation) dtr;
      }
    }
    return null;
  }

  /**
   * Matches on column 0 of the supplier row. Results are keyed and sorted by each relation's
   * `toString` text, so a later row with the same text replaces an earlier one.
   */
  public TreeMap<String, Data_Row_CSRelation> getCSRelationRecordsTreeMap(Data_Row_Supplier dr) {
    TreeMap<String, Data_Row_CSRelation> retval = new TreeMap<String, Data_Row_CSRelation>();
    Data_Row_CSRelation sr = null;
    Data_Table_Row dtr = null;
    Iterator<Data_Table_Row> iter = table.values().iterator();
    String suppID = dr.getVal(0);
    while (iter.hasNext() ) {
      dtr = iter.next();
      if (dtr != null) {
        sr = (Data_Row_CSRelation) dtr;
        if (sr.getVal(SUPPLIERID).equals(suppID))
          retval.put(sr.toString(), sr);
      }
    }
    return retval;
  }

  /**
   * Same as the supplier overload, but compares the `CUSTOMERID` column with column 0 of the
   * customer row.
   */
  public TreeMap<String, Data_Row_CSRelation> getCSRelationRecordsTreeMap(Data_Row_Customer dr) {
    TreeMap<String, Data_Row_CSRelation> retval = new TreeMap<String, Data_Row_CSRelation>();
    Data_Row_CSRelation sr = null;
    Data_Table_Row dtr = null;
    Iterator<Data_Table_Row> iter = table.values().iterator();
    String custID = dr.getVal(0);
    while (iter.hasNext() ) {
      dtr = iter.next();
      if (dtr != null) {
        sr = (Data_Row_CSRelation) dtr;
        if (sr.getVal(CUSTOMERID).equals(custID))
          retval.put(sr.toString(), sr);
      }
    }
    return retval;
  }

  /**
   * Returns the saved row, or null when `setIndexAndSave` reports failure.
   */
  public Data_Row_CSRelation createNewRecord(String newSA) {
    Data_Row_CSRelation newRepo = new Data_Row_CSRelation(this, newSA);
    if (newRepo.setIndexAndSave())
      return newRepo;
    return null;
  }

  /**
   * Only "0", "1" and "3" map to their own labels; any other string falls through to Available.
   * For example, "2" and "" both give "Available".
   */
  public static String getRelationshipTypeText(String typeStr) {
    if (typeStr.equals("0"))
        return TYPE_LABELS[REQUIRED];
    if (typeStr.equals("1"))
        return TYPE_LABELS[PREFERRED];
    if (typeStr.equals("3"))
        return TYPE_LABELS[EXCLUDED];
    return TYPE_LABELS[AVAILABLE];
  }
}
