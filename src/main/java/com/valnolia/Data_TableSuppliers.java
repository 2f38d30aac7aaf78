/*
 * Holds the project's single table of supplier records and layers supplier-specific behaviour over
 * the generic Data_Table machinery. Rows are parsed from TDT strings into Data_Row_Supplier
 * objects, and several display columns are computed in getValueString from other fields or from
 * this table's state rather than read from the file. That state is a selection map keyed by
 * supplier record index, and a relation map loaded per customer from the shared customer/supplier
 * relation table by SetCustomerID, which must run before relation values mean anything. Category
 * edits and record imports write back through postIncrementalUpdates. Imports run on a SwingWorker
 * that reports percentage progress to a ProgressMonitor and can be cancelled from it.
 */
package com.valnolia;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/**
 * The Data_TableSuppliers is a project-level data object.
 * It extends the Data_Table class to provide the specific implementation for details
 * of the Suppliers table.
 * The project contains a single Suppliers table at a project level.
 */
public class Data_TableSuppliers extends Data_Table
{
    // Static constants for each column.
    // This list must match the values and order encoded in initializeDataColumn() calls in the constructor.
    public static final int SUPINDEX = 0;
    public static final int LASTMOD = 1;
    public static final int COMPANY = 2;
    public static final int CONTACT = 3;
    public static final int TITLE = 4;
    public static final int ADR1 = 5;
    public static final int ADR2 = 6;
    public static final int CITY = 7;
    public static final int STATE = 8;
    public static final int POST = 9;
    public static final int COUNTRY = 10;
    public static final int EMAIL = 11;
    public static final int CCEMAIL = 12;
    public static final int PHONE = 13;
    public static final int CELL = 14;
    public static final int FAX = 15;
    public static final int TAXID = 16;
    public static final int CATEGORY = 17;
    public static final int NOTES = 18;
    public static final int ACCTCODE = 19;
    public static final int P3NETID = 20;
    public static final int WEBSITE = 21;
    public static final int PMTTERMS = 22;
    public static final int FLAGS = 23;
    public static final int HTMLEMAIL = 24;
    public static final int ACTIVE = 25;
    public static final int EQUIPMENT = 26;
    public static final int EXPSLOT1 = 27;
    public static final int EXPSLOT2 = 28;
    public static final int EXPSLOT3 = 29;
    public static final int EXPSLOT4 = 30;
    public static final int EXPSLOT5 = 31;
    public static final int EXPSLOT6 = 32;
    public static final int RELATION = 33;
    /**
     * RELATION, SELECTED, SHORTNAME and LOCATION, together with ACTIVE, are the columns whose
     * values getValueString builds itself instead of passing them to the parent.
     */
    public static final int SELECTED = 34;
    public static final int SHORTNAME = 35;
    public static final int LOCATION = 36;

    // One static, globally shared and accessible instance of this class.
    // This uses the Singleton Pattern to make static access to this object clean and easy to implement.
    private static final Data_TableSuppliers TABLE_SUPPLIERS = new Data_TableSuppliers();

    // Deals with selection of supplier records from the table.
    public HashMap selectionMap = new HashMap();

    // Customer whose supplier relations are currently loaded.
    private Data_Row_Customer Customer = null;
    
    /**
     * Relation code reported for any supplier that has no entry in relations. It is reset to "2"
     * when no customer is set and otherwise copied from the customer's field 29; getValueAt later
     * turns the code into a label through TYPE_LABELS.
     */
    private String defaultRelation = "2";
    /**
     * Maps a supplier record index (column 3 of a relation row) to its relation code (column 4).
     * Only SetCustomerID fills it, and a code of "0" marks a supplier that
     * addAndSelectRequiredSuppliers will select.
     */
    private final HashMap relations = new HashMap();

    /**
     * Returns the one instance created eagerly when the class loads, so every caller shares the
     * same rows, filters, results and selections.
     */
    protected static Data_TableSuppliers get_Pointer()
    {
        return TABLE_SUPPLIERS;
    }

    /**
     * The private constructor enforces the single instance. Columns are registered in the same
     * order as the index constants. fieldCount of 37 matches constants 0 to 36, and
     * writeFieldCount of 33 equals the number of columns before RELATION (indexes 0 to 32).
     */
    private Data_TableSuppliers()
    {
        // Initialize the data table.
        super();
        fileString = "DT03_Suppliers";
        tableLabel = "Supplier Records";
        fieldCount = 37;
        writeFieldCount = 33;
        super.initializeDataColumn(SUPINDEX, -1, SUPINDEX, "RecIndex", "Record Index", 0, false, false, false, false);
        super.initializeDataColumn(LASTMOD, -1, LASTMOD, "LASTMOD", "Last Modified", 0, false, false, false, false);
        super.initializeDataColumn(COMPANY, -1, COMPANY, "Company", "Company", 0, true, true, false, true);
        super.initializeDataColumn(CONTACT, -1, CONTACT, "Contact", "Contact", 0, true, false, false, true);
        super.initializeDataColumn(TITLE, -1, TITLE, "Title", "Title", 0, false, false, false, false);
        super.initializeDataColumn(ADR1, -1, ADR1, "Address1", "Address 1", 0, false, false, false, false);
        super.initializeDataColumn(ADR2, -1, ADR2, "Address2", "Address 2", 0, false, false, false, false);
        super.initializeDataColumn(CITY, -1, CITY, "City", "City", 0, false, false, false, false);
        super.initializeDataColumn(STATE, -1, STATE, "State", "State/Prov.", 0, true, true, false, true);
        super.initializeDataColumn(POST, -1, POST, "PostCode", "Post Code", 0, false, false, false, false);
        super.initializeDataColumn(COUNTRY, -1, COUNTRY, "Country", "Country", 0, true, false, false, true);
        super.initializeDataColumn(EMAIL, -1, EMAIL, "Email", "Email", 0, true, true, false, true);
        super.initializeDataColumn(CCEMAIL, -1, CCEMAIL, "CCEmail", "CC Email", 0, false, false, false, false);
        super.initializeDataColumn(PHONE, -1, PHONE, "Phone", "Phone", 0, true, false, false, true);
        super.initializeDataColumn(CELL, -1, CELL, "Cell", "Cell", 0, false, false, false, false);
        super.initializeDataColumn(FAX, -1, FAX, "Fax", "Fax", 0, false, false, false, false);
        super.initializeDataColumn(TAXID, -1, TAXID, "TaxID", "Tax ID", 0, false, false, false, false);
        super.initializeDataColumn(CATEGORY, -1, CATEGORY, "Category", "Category", 0, true, false, false, true);
        super.initializeDataColumn(NOTES, -1, NOTES, "Notes", "Notes", 0, false, false, false, true);
        super.initializeDataColumn(ACCTCODE, -1, ACCTCODE, "AcctCode", "Accounting Code", 0, true, false, false, true);
        super.initializeDataColumn(P3NETID, -1, P3NETID, "P3NETID", "P3 Network ID", 0, false, false, false, false);
        super.initializeDataColumn(WEBSITE, -1, WEBSITE, "Website", "Web Site", 0, false, false, false, false);
        super.initializeDataColumn(PMTTERMS, -1, PMTTERMS, "PmtTerms", "Payment Terms", 0, true, false, false, true);
        super.initializeDataColumn(FLAGS, -1, FLAGS, "FLAGS", "FLAGS", 0, false, false, false, false);
        super.initializeDataColumn(HTMLEMAIL, -1, HTMLEMAIL, "HTMLEMAIL", "Use HTML Email", 11, false, false, false, false);
        super.initializeDataColumn(ACTIVE, -1, ACTIVE, "ACTIVE", "Supplier Active", 11, true, false, false, false);
        super.initializeDataColumn(EQUIPMENT, -1, EQUIPMENT, "Equipment", "Equipment", 0, false, false, false, false);
        super.initializeDataColumn(EXPSLOT1, -1, EXPSLOT1, "", "Expansion Slot 1", 0, false, false, false, false);
        super.initializeDataColumn(EXPSLOT2, -1, EXPSLOT2, "", "Expansion Slot 2", 0, false, false, false, false);
        super.initializeDataColumn(EXPSLOT3, -1, EXPSLOT3, "", "Expansion Slot 3", 0, false, false, false, false);
        super.initializeDataColumn(EXPSLOT4, -1, EXPSLOT4, "", "Expansion Slot 4", 0, false, false, false, false);
        super.initializeDataColumn(EXPSLOT5, -1, EXPSLOT5, "", "Expansion Slot 5", 0, false, false, false, false);
        super.initializeDataColumn(EXPSLOT6, -1, EXPSLOT6, "", "Expansion Slot 6", 0, false, false, false, false);
        super.initializeDataColumn(RELATION, -1, RELATION, "Relation", "Customer Relation", 0, true, false, false, false);
        super.initializeDataColumn(SELECTED, -1, SELECTED, "Selected", "Selected", 11, true, false, false, false);
        super.initializeDataColumn(SHORTNAME, -1, SHORTNAME, "ShortName", "Company-contact-email", 0, true, false, false, false);
        super.initializeDataColumn(LOCATION, -1, LOCATION, "Location", "Location", 0, true, false, false, true);

        // Initialize the data table.
        super.initialize(fileString);
    }
    
    /**
     * Locks the file and writes it, then splits the header text on newlines and feeds each line
     * through processUpdateRows. saveAndUnlock must come last to persist the result and release
     * the lock taken at the start.
     */
    @Override
    public void createTableFile() 
    {
        // Open file to be written to.
        lockFile();
        writefile();
        
        String raw = getHeaderRow();
        String[] rows = raw.split("\n");
        processUpdateRows(rows);
        saveAndUnlock();    
    } // end createTableFile() 
    
    @Override
    public Data_Table_Row loadTDTintoDataTableRow(String tdtString)
    {
        // Every row loaded from a TDT string becomes a Data_Row_Supplier, and that is what makes
        // the Data_Row_Supplier casts elsewhere in this class hold.
        return  new Data_Row_Supplier(this, tdtString);
    }    
    
    // ------------------------------ RELATION stuff ---------------------------------
    
    public void SetCustomerID(Data_Row_Customer customer)
    {
        // Clearing first keeps one customer's relations from carrying over to the next. With a
        // null customer the map stays empty and every supplier reports the default "2".
        relations.clear();
        Customer = customer;
        if (Customer == null)
        {
            defaultRelation = "2";
            return;
        }
        
        defaultRelation = Customer.getVal(29);
        
        // The relation table is a shared singleton, so its filters are cleared before filtering
        // column 2 on the customer's field 0. This call also replaces whatever results that table
        // held before.
        Data_TableCSRelation dtcsr = Data_TableCSRelation.get_Pointer();
        dtcsr.clearFilters();
        dtcsr.setStringFilter(dtcsr.getColumnInfo(2),
                0, 
                Customer.getValue(0));
        
        dtcsr.getResults();
        for(Data_Table_Row next : dtcsr.resultArray)
        {
            // When several relation rows name the same supplier, the last one read wins because
            // put overwrites.
            relations.put(next.getVal(3), next.getVal(4));
        }
    }
    
    /**
     * For every relation code "0" whose supplier still exists in the table, marks the supplier
     * selected and inserts it into resultTable. It then rebuilds resultArray so the grid shows
     * those rows. resultTable is added to, not cleared, so rows already in the current results
     * stay.
     */
    public void addAndSelectRequiredSuppliers()
    {
        Iterator<String> kit  = relations.keySet().iterator();
        while(kit.hasNext())
        {
            String recinx = kit.next().toString();
            if (relations.get(recinx).equals("0") && table.containsKey(recinx))
            {
                selectionMap.put(recinx, recinx);
                Data_Table_Row rec = table.get(recinx);
                SortKey key = new SortKey(rec);
                resultTable.put(key, rec);
            }
        }
        resultArray = resultTable.values().toArray(new Data_Table_Row[0]);
    }
    
    public Data_Row_Customer getCustomer()
    {
        return Customer;
    }        
    
    /**
     * Edits to the SELECTED column change only selectionMap, never the row's stored data, and
     * non-Boolean values are ignored. The row argument indexes resultArray, so it must be within
     * the current results.
     */
    @Override
    public void setValueAt(Object val, int row, int col)
    {
        if (col == SELECTED)
        {
            if (Boolean.class.isInstance(val))
            {
                Data_Table_Row datarow = resultArray[row];
                if (datarow == null) return;
                
                // Field 0 is the record index, and it serves as both key and value in
                // selectionMap.
                String nextIndex = datarow.getVal(0);
                if ((Boolean)val)
                {
                    if (!selectionMap.containsKey(nextIndex)) 
                    {
                        selectionMap.put(nextIndex, nextIndex);
                    }
                }
                else
                {
                    if (selectionMap.containsKey(nextIndex))
                    {
                        selectionMap.remove(nextIndex);
                    } 
                }                    
            }
            // Returning here keeps SELECTED edits from ever reaching the parent's setValueAt.
            return;
        }
        
        super.setValueAt(val, row, col);
    }
    
    /**
     * This checks to see if the field being processed is a computed column
     * (one not read directly from the data file).  If so, the value is built here.
     * Otherwise, control is passed up to the getValueString() method of the parent.
     * @param datarow The row to be displayed.
     * @param ci The column being displayed.
     * @return The string to be displayed.
     */
    @Override
    public String getValueString(Data_Table_Row datarow, ColumnInfo ci)
    {
        if (ci == null) return "";
        if (datarow == null) return "";
        
        // Only columns flagged with source -1 are candidates for computing. Any of them not
        // matched below falls through to the parent.
        if (ci.source == -1)
        {
            int field = ci.index;
            try
            {
                if (field == SHORTNAME)
                {
                    // The parts go in company, contact, email order, joined by ", " through
                    // P3Util.concatWithDelimiter with its flag set to true.
                    String[] values  = new String[]{datarow.getValue(COMPANY), datarow.getValue(CONTACT), datarow.getValue(EMAIL)};
                    return P3Util.concatWithDelimiter(values, ", ", true);
                }
                
                if (field == LOCATION)
                {
                    // The parts run from largest place to smallest: country, then state, then
                    // city.
                    String[] values  = new String[]{datarow.getValue(COUNTRY), datarow.getValue(STATE), datarow.getValue(CITY)};
                    return P3Util.concatWithDelimiter(values, ", ", true);
                }
                
                if (field == RELATION)
                {
                    // Suppliers named in the loaded relations show their own code, and all others
                    // show defaultRelation.
                    if (relations.containsKey(datarow.getValue(SUPINDEX)))
                    {
                        return relations.get(datarow.getValue(SUPINDEX)).toString();
                    }
                    return defaultRelation;
                }
                
                if (field == SELECTED)
                {
                    // Yields "1" or "0" depending only on whether the record index is in
                    // selectionMap, not on anything stored in the row.
                    if (selectionMap.containsKey(datarow.getValue(SUPINDEX)))
                    {
                        return "1";
                    }
                    return "0";
                }
                
                if (field == ACTIVE)
                {
                    // The stored value is HTML-decoded and trimmed, and an empty or blank result
                    // counts as active ("1").
                    String s =  P3Util.decodeFromHtmlText(datarow.getValue(field)).trim();
                    if (!s.isEmpty()) return s;
                    return "1";
                }
            }
            catch(Exception e)
            {
                // Any exception while computing a column shows "-" instead of propagating to the
                // table display.
                return "-";
            }
            
        }
        return super.getValueString(datarow, ci);
    } //getValueString()    
    
    public Data_Row_Supplier getSupplierRecordByID(String id)
    {
        // An empty id returns null without scanning, and a null id throws from isEmpty. The search
        // compares each row's SUPINDEX value, not the map key, and returns the first match in
        // table iteration order.
        if (id.isEmpty()) return null;

        for (Data_Table_Row next : table.values())
        {
            if (next == null) continue;
            if (next.getValue(SUPINDEX).equals(id))
            {
                return (Data_Row_Supplier)next;
            }
        }
        return null;
    }

    public Data_Row_Supplier getSupplierRecordByEAC(String eac)
    {
        // Same scan pattern as the ID lookup, but matching the accounting code. An empty code
        // returns null at once, so blank codes never match each other.
        if (eac.isEmpty()) return null;
        
        for (Data_Table_Row next : table.values())
        {
            if (next == null) continue;
            if (next.getValue(ACCTCODE).equals(eac))
            {
                return (Data_Row_Supplier)next;
            }
        }
        return null;
    }
    
    // Returns record from the supplier table by email address and company, or null if not found.
    public Data_Row_Supplier get_Supplier_Record(String email, String company)
    {
        for (Data_Table_Row next : table.values())
        {
            if (next == null) continue;
            // Email is matched without regard to case and company must match exactly. The first
            // row meeting both is returned.
            if (next.getValue(EMAIL).equalsIgnoreCase(email))
            {
                if (next.getValue(COMPANY).equals(company))
                {
                    return (Data_Row_Supplier)next;
                }
            }
        }
        return null;
    }
    
    // This checks the Flags field of Supplier Records to see if any have the mandatory flag set.
    // If so, it adds that Supplier Record to the specified RFQ.
    public void add_Mandatory_Suppliers(Job_Record_Data job)
    {
        for (Data_Table_Row next : table.values())
        {
            if (next == null) continue;
            Data_Row_Supplier rec = (Data_Row_Supplier)next;
            // Checking for empty before charAt(0) avoids an index exception on rows with no flags.
            if (rec.getValue(FLAGS).isEmpty())
            {
                continue; // No flags == no mandatory.
            }
            if (rec.getValue(FLAGS).charAt(0) != 'Y')
            {
                continue; // Not mandatory.
            }
            try
            {
                // Associate record with the RFQ as a Bidder.
                Data_RFQ_Bid new_Bidder = new Data_RFQ_Bid(null, job);
                new_Bidder.setSupplier(rec); // Link the supplier record.
                
                // Initialize the index of the record.
                new_Bidder.setNewUniqueIndex(job.bidder_List);

                // Initialize the matrix from the job.
                new_Bidder.setMatrix(job.dataRFQMatrix);
                
                // Set delivery allowed based on the supplier's third flag.
                if (rec.getValue(FLAGS).charAt(2) == 'N')
                {
                    // The third flag character (index 2) set to 'N' disallows delivery, and any
                    // other character allows it. A FLAGS value shorter than three characters
                    // throws here, so that supplier is logged and skipped.
                    new_Bidder.setValue("BDDELALW", "N");
                }
                else
                {
                    new_Bidder.setValue("BDDELALW", "Y");
                }
                
                // Finish adding record to list.
                job.bidder_List.add(new_Bidder);
            }
            catch (Exception e)
            {
                // Failures are logged per supplier, and the loop goes on to the next record.
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception caught creating new job.");
            }
        }
    }
    
    // This searches all Supplier Records to create the complete categories list.
    public TreeMap getCategoriesTreeMap()
    {
        // Categories are keyed by their lowercase form followed by the original, so ordering
        // ignores case while different spellings stay apart: "Steel" gets key "steelSteel" and
        // "steel" gets "steelsteel".
        TreeMap supplierCategories = new TreeMap();
               
        for(String next: table.keySet())
        {
            // Each table key is resolved through getSupplierRecordByID, which scans every row.
            // Cost therefore grows with the square of the row count, and each key must equal some
            // row's SUPINDEX value.
            Data_Row_Supplier sr = getSupplierRecordByID(next);
            TreeSet<String> cats = sr.getCategories();
            for (String cat : cats)
            {
                supplierCategories.put(cat.toLowerCase() + cat, cat);
            }
        }
        return supplierCategories;
    }
        
    public void AddCategory(String category, Data_Row_Supplier insupplier)
    {
        // Wraps the single category in a set so the row's bulk addCategories method can be reused.
        TreeSet<String> newValues = new TreeSet();
        newValues.add(category);
        insupplier.addCategories(newValues);
    }

    public void clearSelections()
    {
        // Clears only selections. Relations and results are left unchanged.
        selectionMap.clear();
    }
    
    /**
     * Runs the parent's filter first, then, when asked, adds every selected row still present in
     * the table that the filter left out. resultArray is rebuilt from resultTable so the grid
     * includes these rows, while the map returned is the one from super.getResults.
     */
    public TreeMap getResults(boolean includeSelections)
    {
        TreeMap results = super.getResults(); 
        if (!includeSelections) return results;

        for(Object next: selectionMap.values())
        {
            Data_Table_Row nextRow = table.get(next.toString());
            // containsValue scans all results for each selection, and a selected index with no row
            // in the table is skipped.
            if (nextRow != null && !resultTable.containsValue(nextRow))   // a selected supplier may have been deleted since
            {
                SortKey key = new SortKey(nextRow);
                resultTable.put(key, nextRow);
            }
        }
        resultArray = resultTable.values().toArray(new Data_Table_Row[0]);
        return results;
    }    
    
    public TreeMap getSupplierRecordsTreeMap()
    {
        // Keyed by each row's toString, so two suppliers with the same text keep only the last one
        // iterated.
        TreeMap retval = new TreeMap();
        for(Data_Table_Row next: table.values())
        {
            if (next == null) continue;
            Data_Row_Supplier sr = (Data_Row_Supplier)next;
            retval.put(sr.toString(), sr);
        }
        return retval;
    }
    
    public Data_Row_Supplier getSupRecFromResults(int row)
    {
        // The row index must lie within the current resultArray, or an index exception is thrown.
        Data_Table_Row obj = resultArray[row];
        if (obj == null) return null;
        return (Data_Row_Supplier)obj;
    }    

    
    // Pulls specified categories from all Supplier Records.
    public void removeCategories(Window parent, TreeSet<String> targets)
    {
        // Rows whose category lists change have their TDT strings gathered into one batch, which
        // is posted once before the summary dialog appears.
        int count = 0;
        String msg;
        StringBuilder updates = new StringBuilder();
        for(String next : table.keySet())
        {
            Data_Row_Supplier sr = getSupplierRecordByID(next);
            if (sr.removeCategories(targets))
            {
                updates.append(sr.getMyTDTRow());
                ++count;
            }
        }
        // For example, 120 rows with 7 changed produce "120 Supplier Records Checked." followed by
        // "7 Supplier Category Lists Updated with Removals.".
        msg = table.size() + " Supplier Records Checked.\n\n" + count + " Supplier Category Lists Updated with Removals.\n\n";
        // Posted even when nothing changed, in which case the batch is an empty string.
        postIncrementalUpdates(updates.toString());
        JOptionPane.showMessageDialog(parent, msg, "Category Modification Results", JOptionPane.INFORMATION_MESSAGE);
    }    
    
    // This replaces a category in Supplier Records that need updating by replacing all in the targets list.
    public void updateCategory(Window parent, TreeSet<String> targets, String newName)
    {
        // Works like removeCategories, but each row replaces every name in targets with newName
        // and reports its change through the returned boolean.
        int count = 0;
        String msg;
        StringBuilder updates = new StringBuilder();
        for(String next : table.keySet())
        {
            Data_Row_Supplier sr = getSupplierRecordByID(next);
            if (sr.replaceCategories(targets, newName))
            {
                updates.append(sr.getMyTDTRow());
                ++count;
            }
        }
        msg = table.size() + " Supplier Records Checked.\n\n" + count + " Supplier Category Lists Updated with Changes.\n\n";
        postIncrementalUpdates(updates.toString());
        JOptionPane.showMessageDialog(parent, msg, "Category Modification Results", JOptionPane.INFORMATION_MESSAGE);
    }
 
    // This replaces a category in the target Supplier Records by replacing all instances of the name in the list.
    public void updateCategory(Window parent, String oldName, String newName)
    {
        // Nothing happens when the trimmed new name equals the old one. The old name itself is not
        // trimmed before comparing.
        if (oldName.equals(newName.trim())) return;
        TreeSet<String> targets = new TreeSet();
        targets.add(oldName);
        updateCategory(parent, targets, newName.trim());
    }    
    
    /**
     * Creates a new Supplier Record with an initialized table index.
     * Returns null if the index could not be initialized.
     */
    public Data_Row_Supplier createNewRecord(String newSA)
    {
        Data_Row_Supplier newSup = new Data_Row_Supplier(this, newSA);
        // The default "NYYY" starts with 'N', so add_Mandatory_Suppliers skips the record, and its
        // third character 'Y' allows delivery.
        if (newSup.getVal(FLAGS) == null)
        {
            newSup.setVal(FLAGS, "NYYY"); // 4 flags with default values.
        }
        // The record is returned only if the table index could be initialized, and null otherwise.
        if (initializeTableIndex(newSup))
        {
            return newSup;
        }
        return null;
    } //createNewRecord()

    public void importRecords(final Supplier_List_Dialog sld, final ArrayList<ImpListItem> selectedILItems, final boolean updateAcctCode)
    {
        // An empty selection shows a message and starts no worker.
        if (selectedILItems.isEmpty())
        {
            JOptionPane.showMessageDialog(sld, "No Records Selected For Import");
            return;
        }
        // The note reads like "12 of 40 records processed", with the first number taken from how
        // many results the worker has recorded so far.
        final String ptext = " of " + selectedILItems.size() + " records processed";
        // The monitor's range of 0 to 100 matches the percentage values the worker passes to
        // setProgress.
        final ProgressMonitor pm = new ProgressMonitor(sld, "Processing Records", "", 0, 100);
        pm.setProgress(0);        
        final RecordImporter ri = new RecordImporter(selectedILItems, pm, sld, updateAcctCode);
        // SwingWorker delivers property changes on the event thread, so the monitor can be updated
        // here. Cancelling the monitor cancels the worker with interruption and closes the dialog.
        ri.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() 
        {
            @Override
            public void propertyChange(PropertyChangeEvent pce) 
            {
                pm.setProgress(ri.getProgress());
                pm.setNote(ri.impresults.size() + ptext);
                if (pm.isCanceled())
                {
                    ri.cancel(true);
                    pm.close();
                }
            }
        });
        // Starts the background import and returns at once, and done() reports the outcome later.
        ri.execute();
    }
    
    // SwingWorker class to process potentially large list of records for importing.
    class RecordImporter extends SwingWorker<ArrayList<Boolean>, Boolean>
    {
        /**
         * Seeds generated IDs with the current time in seconds, and each attempt advances the
         * counter by one.
         */
        long idGenerator = Global.getNowInSecs();
        /**
         * Holds one boolean per processed item in input order. done() counts the true values, and
         * the progress listener reads its size.
         */
        ArrayList<Boolean> impresults = new ArrayList();
        ArrayList importCandidates;
        Supplier_List_Dialog sld;
        ProgressMonitor pm;
        boolean updateAcctCode;

        public RecordImporter(ArrayList importCandidates, 
                ProgressMonitor pm,
                Supplier_List_Dialog sld,
                boolean updateAcctCode)
        {
            this.importCandidates = importCandidates;
            this.pm = pm;
            this.sld = sld;
            this.updateAcctCode = updateAcctCode;
        }
        
        @Override
        public void done()
        {
            // done() runs on the event thread after the worker finishes or is cancelled. It counts
            // successes, shows the summary, and refreshes the dialog's table so imported rows
            // appear.
            String message = "Import Complete.\n";
            if (isCancelled())
            {
                message = "Import Canceled.\n";
            }
            int successes = 0;
            for(boolean next : impresults)
            {
                if (next) ++successes;
            }
            message += "Records Imported: " + successes;
            JOptionPane.showMessageDialog(Global.mainApplicationPanel, message, "Import Results", JOptionPane.INFORMATION_MESSAGE);
            sld.supplierListTableModel.reFilterAndSort();
        }
        
        @Override
        public ArrayList<Boolean> doInBackground()
        {
            final int max = importCandidates.size();
            for(int i = 0; i < max; ++i)
            {
                ImpListItem impli = (ImpListItem)importCandidates.get(i);
                // Items that fail to get an ID are recorded as failures and are not imported.
                boolean result = checkRecordId(impli);
                if (result)
                {
                    result = importCandidate(impli, updateAcctCode);
                }
                publish(result);
                // Integer percentage of items handled: with 40 items, the tenth gives (10 * 100) /
                // 40 = 25.
                setProgress(((i+1) * 100)/max);
                impresults.add(result);
                // Cancellation is checked after each item is recorded, so the item in progress is
                // always finished before the loop stops.
                if (pm.isCanceled())
                {
                    setProgress(100);
                    break;
                }
            }
            return impresults;
        }
        
        private boolean checkRecordId(ImpListItem impli)
        {
            // Item values use the same column indexes as the table, so P3NETID addresses the same
            // slot.
            String val = impli.values[P3NETID];
            if (val != null && !val.isEmpty())
            {
                return true; // Already has an ID
            }
            // Need an ID, so let's make one and check for it being unique..
            int tries = 0;
            do
            {
                // Candidate IDs are the counter in hexadecimal, so a value of 255 gives "ff". Up
                // to 100000 successive values are tried before giving up.
                String newID = Long.toHexString(idGenerator++);
                if (!table.containsKey(newID))
                {
                    impli.values[P3NETID] = newID;
                    return true; // Successfully set unique ID in the item.
                }
                ++tries;
            }
            while (tries < 100000);
            return false; // Error, couldn't set ID.
        }
    }
    
    // This is called by RecordImporter for each list item.
    // The P3NetID in the list item is used to look up an existing record; if none is
    // found (and updateAcctCode is set), the accounting code is tried instead.
    // Items without a P3NetID are given a unique one by RecordImporter before this is called.
    public boolean importCandidate(ImpListItem impli, boolean updateAcctCode)
    {
        // Items not flagged for import return false before any lookup.
        if (!impli.imprt) return false;
        try
        {
            // First, check if the record is already in our table.  If so, it needs to replace the
            // existing record.  Otherwise, it is added as a new record.
            String existingP3ID = impli.values[P3NETID]; // see if an ID was sent in.

            // The item's P3NETID value is matched against each row's SUPINDEX, so an imported ID
            // refers to a record index.
            Data_Row_Supplier newRec = getSupplierRecordByID(existingP3ID);
            // Falls back to the accounting code only when that option is on and the item has a
            // non-empty code.
            if (newRec == null && updateAcctCode && !impli.values[ACCTCODE].isEmpty())
            {
                // No matching P3ID supplier record, so try locating by accountnig code.
                newRec = getSupplierRecordByEAC(impli.values[ACCTCODE]);
            }
            if (newRec == null)
            {
                // Still can't find existing record... must create a new one.
                newRec = new Data_Row_Supplier(this, "");
                // A new record takes the incoming ID as its record index when one was given.
                if (!existingP3ID.isEmpty())
                {
                    newRec.setVal(SUPINDEX, existingP3ID);
                }
            }

            // Fill the new supplier record with the info from the list item.
            newRec.setVal(LASTMOD, Global.getNowInSecs() + "");
            // Copies every column from COMPANY up to the length of the item's values, so SUPINDEX
            // and LASTMOD are never overwritten from the item and P3NETID is skipped.
            for(int j = COMPANY; j < impli.values.length; ++j)
            {
                if (j == P3NETID) // Keep existing ID.
                {
                    continue;
                }
                newRec.setVal(j, impli.values[j]);
            }
            if (newRec.getVal(FLAGS).isEmpty()) 
            {
                // Gives the record the same four default flags that createNewRecord uses.
                newRec.setVal(FLAGS, "NYYY"); // 4 flags with default values.
            }
            for (int tries = 0; tries < 3; ++tries)
            {
                // Posting is tried up to three times, and the record joins the in-memory table
                // only after a post succeeds. If all three fail, the method returns false.
                if (postIncrementalUpdates(newRec.getMyTDTRow(), true))
                {
                    addRecord(newRec);
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception is logged and the item counts as not imported.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Exception Importing Supplier Record");
        }
        return false;
    }
    
    @Override
    public Object getValueAt(int row, int col)
    {
        // Values are first taken from the parent and then turned into display objects for two
        // columns.
        Object obj = super.getValueAt(row, col);
        
        if (col == RELATION)
        {
            String s = obj.toString();
            // An empty code shows "Available", a numeric code indexes TYPE_LABELS, and a
            // non-numeric or out-of-range code shows "ERROR".
            if (s.isEmpty()) return "Available";
            try
            {
                return Data_TableCSRelation.TYPE_LABELS[Integer.parseInt(s)];
            }
            catch (Exception e)
            {
                return "ERROR";
            }
        }
        
        if (col == SELECTED)
        {
            // The checkbox is ticked only when the value's text is exactly "Yes", and any other
            // text shows as unticked.
            if (obj.toString().equals("Yes")) return Boolean.TRUE;
            return Boolean.FALSE;
        }
        
        return obj;
    }
        
    @Override
    public List getFilterSelectionsList(Data_Table.ColumnInfo ci)
    {
        if (ci == null) return null;
        
        if (ci.source == -1)
        {                
            int field = ci.index;
            // Starts empty so only columns given options below are answered here, and all others
            // go to the parent.
            String[] opts = new String[]{};

            if (field == RELATION)
            {
                // Relation filters offer the same labels that getValueAt displays.
                opts = Data_TableCSRelation.TYPE_LABELS;
            }   
            if (opts.length > 0)
            {
                ArrayList retval = new ArrayList();
                retval.addAll(Arrays.asList(opts));
                return retval;
            }
        }
        return super.getFilterSelectionsList(ci);
    } 
    
    @Override
    public String getEnumSortValue(Data_Table_Row dataRow, ColumnInfo ci)
    {
        // Enumerated columns sort by their display string, so computed columns sort by what
        // getValueString produces.
        return getValueString(dataRow, ci);
    }
} //class Data_TableSuppliers
