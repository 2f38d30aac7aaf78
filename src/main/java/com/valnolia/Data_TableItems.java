/*
 * Holds item records keyed by item index, each with an active flag, four code parts, a description
 * and a visible code derived from selected parts rather than stored. Enterprise settings decide
 * which parts make up the visible code and may rename the list and the part columns.
 * loadEnterpriseSettings copies the flags into the static visParts array and rebuilds the static
 * visibleCodes cache from every row. addRecord keeps that cache current, and getValueString
 * answers the visible-code column from it. createTableFile builds a fresh table file from a legacy
 * item list, whose labels and flags are first copied into enterprise settings.
 */
package com.valnolia;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeMap;

@SuppressWarnings("serial")
public class Data_TableItems extends Data_Table{
    /**
     * Column positions within a row; the part columns run consecutively from ITEMPART0, which
     * getVisCode and getCompCode rely on when they add an offset of 0 to 4.
     */
    public static final int ITEMINDEX = 0;
    public static final int LASTMOD = 1;
    public static final int ITEMACT = 2;
    public static final int ITEMPART0 = 3;
    public static final int ITEMPART1 = 4;
    public static final int ITEMPART2 = 5;
    public static final int ITEMPART3 = 6;
    public static final int ITEMDESC = 7;
    public static final int ITEMVIS = 8;
    
    /**
     * Network data taken from USER when the table is built; getLegacyFileRecordUpdates locks,
     * changes and saves its enterprise data.
     */
    Data_Network entSet = USER.networkdata;
    
    /**
     * One flag per position i, selecting column ITEMPART0 + i, so positions 0 to 3 pick the four
     * parts and position 4 picks ITEMDESC; shared by every instance.
     */
    public static boolean[] visParts = new boolean[5];

    public String listLabel = "Item";
    private static String delimiter = "-";
    /**
     * Item index mapped to its visible code, static and shared; it must be rebuilt with
     * updateVisibleCodes whenever visParts changes, or cached codes no longer match getVisCode.
     */
    private static TreeMap visibleCodes = new TreeMap();

    /**
     * Shared instance handed out by get_Pointer.
     */
    private static Data_TableItems data_TableItems = new Data_TableItems();

    protected static Data_TableItems get_Pointer()
    {
        return data_TableItems;
    }

    /**Constructor**/
    public Data_TableItems()
    {
        fileString = "DT03_Items";
        // Nine columns are defined, but rows built for writing hold only the first eight, since
        // ITEMVIS is computed from the other columns.
        fieldCount = 9;
        writeFieldCount = 8;
        
        initializeDataColumn(ITEMINDEX, -1, 0, "ItemIndex", "Item Index", 0, false, false, false, false);
        initializeDataColumn(LASTMOD, -1, 1, "LastMod", "Last Modified", 0, false, false, false, false);
        initializeDataColumn(ITEMACT, -1, 2, "Active", "Active", 11, true, true, false, true);
        initializeDataColumn(ITEMPART0, -1, 3, "ItemPart1", "Division", 0, true, true, false, true);
        initializeDataColumn(ITEMPART1, -1, 4, "ItemPart2", "Cost Center", 0, true, true, false, true);
        initializeDataColumn(ITEMPART2, -1, 5, "ItemPart3", "SKU", 0, true, true, false, true);
        initializeDataColumn(ITEMPART3, -1, 6, "ItemPart4", "Version", 0, true, true, false, true);
        initializeDataColumn(ITEMDESC, -1, 7, "Description", "Description", 0, true, true, false, true);
        initializeDataColumn(ITEMVIS, -1, 8, "VisibleCode", "Visible Code", 0, true, true, false, true);
        
        // Built from the default label before settings load, so a custom ItemsListName changes
        // listLabel but not tableLabel.
        tableLabel = listLabel + " Records";

        super.initialize(fileString);
        
        // Runs after super.initialize, so updateVisibleCodes sees whatever rows the table holds at
        // that point.
        loadEnterpriseSettings(true);
    }
    public void loadEnterpriseSettings() {loadEnterpriseSettings(true);}
    
    private void loadEnterpriseSettings(boolean privateLoader) {
        
        char[] flags = Data_User_Settings.getEnterpriseString("ItemsVisibleNameFlags").toCharArray();
        
        // With fewer than five flags the default "NNNNY" applies, so only the description forms
        // the visible code; characters past the fifth are ignored. For "YNYNN", parts 0 and 2 are
        // selected.
        if (flags.length < 5) {flags = "NNNNY".toCharArray();}
        
        for (int i = 0; i < 5; i++){
            visParts[i] = flags[i] == 'Y';
        }
        updateVisibleCodes();
        
        String listName = Data_User_Settings.getEnterpriseString("ItemsListName");
        
        // An empty setting keeps the current label, "Item" by default.
        if (listName.length() > 0) {listLabel = listName;}
        
        String partLabel0 = Data_User_Settings.getEnterpriseString("ItemsLabelPart0");
        String partLabel1 = Data_User_Settings.getEnterpriseString("ItemsLabelPart1");
        String partLabel2 = Data_User_Settings.getEnterpriseString("ItemsLabelPart2");
        String partLabel3 = Data_User_Settings.getEnterpriseString("ItemsLabelPart3");
        
        // Each empty part label keeps the column name given in the constructor.
        if (partLabel0.length() > 0) {
            getColumnInfo(ITEMPART0).name = partLabel0;
        }
        if (partLabel1.length() > 0) {
            getColumnInfo(ITEMPART1).name = partLabel1;
        }
        if (partLabel2.length() > 0) {
            getColumnInfo(ITEMPART2).name = partLabel2;
        }
        if (partLabel3.length() > 0) {
            getColumnInfo(ITEMPART3).name = partLabel3;
        }
    }
    
    @Override
    public Data_Table_Row loadTDTintoDataTableRow(String tdtString){
        return new Data_Row_Item(this, tdtString);
    }
    
    /**
     * Clears the cache and refills it from every row in table, skipping null and non-item rows,
     * using the current visParts.
     */
    public void updateVisibleCodes() {
        
        visibleCodes.clear();
        for (Data_Table_Row rec : table.values()) {
            if (rec != null && Data_Row_Item.class.isInstance(rec)) {
                Data_Row_Item row = (Data_Row_Item) rec;
                        visibleCodes.put(row.getValue(Data_TableItems.ITEMINDEX), getVisCode(row));
            }
        }
    }
    
    @Override
    public boolean addRecord(Data_Table_Row rec){
        // Null rows and rows that are not Data_Row_Item are refused before reaching the base
        // class; accepted rows get their visible code cached under their item index.
        if (rec == null) {
            return false;
        }
        if (!Data_Row_Item.class.isInstance(rec)){
            return false;
        }
        boolean retval = super.addRecord(rec);
        visibleCodes.put(rec.getValue(Data_TableItems.ITEMINDEX), 
                getVisCode((Data_Row_Item)rec));
        return retval;
    }
    @Override
    public String getValueString(Data_Table_Row datarow, ColumnInfo ci){
       // The visible-code column is read from the cache, not the row, so the row must already have
       // an entry there from addRecord or updateVisibleCodes.
       if (ci.index == Data_TableItems.ITEMVIS){
           String s = visibleCodes.get(datarow.getValue(ITEMINDEX)).toString();
           return s;
       }
       else {
           return super.getValueString(datarow, ci);
       }
    }
    
    public String getGeneralItemName() {return listLabel;}
    
    /** Get TableItem record
     * 
     * @param    row      row number in ResultSet array (from getResults)
     * @return   Data_Row_Item
     */
    public Data_Row_Item getTableItemRecord(int row){
        // row must lie within resultArray; an empty slot yields null rather than a cast.
        Data_Table_Row rec = resultArray[row];
        if (rec == null) {
           return null;
        }
        return (Data_Row_Item)rec;
    }
    
    /** Delete TableItem record 
     * 
     * @param    row      row number in ResultSet array (from getResults)
     * @return   true if item existed and was deleted, false if not
     */
    public boolean deleteTableItem(int row){
    	Data_Table_Row rec = resultArray[row];
    	if (rec == null) {
    		return false;
    	}
    	// Deletion goes through the base table by item index, not by result position.
    	String key = rec.getValue(Data_TableItems.ITEMINDEX);
    	deleteRecord(key);
	   return true;
    }
    
    /** 
     * Extract the record for the specified item code
     *    
     *    @return     null if shorthand does not exist
     *                Data_Row_Item for this shorthand
     */
    public Data_Row_Item findRecordByVisibleCode(String selection){
        // Recomputes each code with the current visParts instead of reading the cache, and returns
        // the first row in table order that matches, so duplicate codes resolve to that one. Every
        // row is cast, so the table must hold only item rows.
        for (Data_Table_Row rec : table.values()) {
            Data_Row_Item ir = (Data_Row_Item)rec;
            if (getVisCode(ir).equals(selection)){
                return ir;
            }
        }
        return null;
    }
    
    /**getItemRecord - find Item by Index
     * 
     * @param key - item index
     *                      
     * @return null if no item record matches key
     *         or Data_Row_Item
     */
    public Data_Row_Item getItemRecord(String key){
        Data_Table_Row rec = table.get(key);
        if (rec == null){
            return null;
        }
        return (Data_Row_Item)rec;
    }
    
    public Data_Row_Item createNewRecord(String newSA) {
        
        Data_Row_Item newItem = new Data_Row_Item(this, newSA);
        // The new row is returned only when initializeTableIndex reports success; otherwise null.
        if(initializeTableIndex(newItem)){
            return newItem;
        };
        return null;
    }
    
    @Override
    public void createTableFile(){
        // The file is locked and written, then the header plus converted legacy rows go through
        // processUpdateRows as newline-separated lines before saving and unlocking.
        lockFile();
        writefile();
        String raw = getHeaderRow();
        
        raw += getLegacyFileRecordUpdates();
        
        String[] rows = raw.split("\n");
        processUpdateRows(rows);
        saveAndUnlock();
    }
    
    public String getLegacyFileRecordUpdates() {
        Data_Item_List itemList = Data_Item_List.get_Pointer();
        // Enterprise data is locked while the legacy list's name, part labels and visible-name
        // flags are copied in, then saved. loadEnterpriseSettings runs afterwards so visParts and
        // the column names follow the imported values.
        entSet.lockAndLoad();
        itemList.read_In_Item_List_File();
        entSet.enterpriseData.setValue("ItemsListName", itemList.getListName());
        entSet.enterpriseData.setValue("ItemsLabelPart0", itemList.itemColumnLabels[0]);
        entSet.enterpriseData.setValue("ItemsLabelPart1", itemList.itemColumnLabels[1]);
        entSet.enterpriseData.setValue("ItemsLabelPart2", itemList.itemColumnLabels[2]);
        entSet.enterpriseData.setValue("ItemsLabelPart3", itemList.itemColumnLabels[3]);
        entSet.enterpriseData.setValue("ItemsVisibleNameFlags", itemList.itemlist.
                getNodeParm(itemList.fntag));
        entSet.saveAndUnlock();
        loadEnterpriseSettings();
        
        
        StringBuilder retval = new StringBuilder();
        Iterator iterator = itemList.unfiltereditems.values().iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next == null) {
                continue;
            }
            ParseXML item = (ParseXML) next;
            // Each legacy item becomes one record of writeFieldCount (8) fields, with no
            // visible-code field.
            String[] newRec = new String[writeFieldCount];

            newRec[0] = item.dataValue;
            // Seconds since the epoch: 1234567890123 ms becomes "1234567890".
            newRec[1] = "" + Calendar.getInstance().getTimeInMillis()/1000;
            // Legacy tag slots map to columns: slot 6 to the active flag, slots 0 to 3 to the four
            // parts, slot 5 to the description.
            newRec[2] = item.getNodeParm(itemList.itemColumnTags[6].toString());
            newRec[3] = item.getNodeParm(itemList.itemColumnTags[0].toString());
            newRec[4] = item.getNodeParm(itemList.itemColumnTags[1].toString());
            newRec[5] = item.getNodeParm(itemList.itemColumnTags[2].toString());
            newRec[6] = item.getNodeParm(itemList.itemColumnTags[3].toString());
            newRec[7] = item.getNodeParm(itemList.itemColumnTags[5].toString());
            
            for(int c = 0; c < newRec.length; c++){
                // Tabs, newlines and carriage returns are stripped inside each field so they
                // cannot break the tab-separated, one-line-per-record format; "A\tB" becomes "AB".
                retval.append(newRec[c].replaceAll("\t|\n|\r", ""));
                if (c < newRec.length - 1) {
                    retval.append("\t");
                }
                else{
                    retval.append("\n"); // end of record 
                }
            }
        }
        return retval.toString();
    }

    /**
     * Joins the selected columns with "-", placing the delimiter only between selected ones. With
     * flags N,Y,Y,N,N and parts "10", "200", "ABC", "2", the result is "200-ABC"; with no flags
     * set it is "".
     */
    public static String getVisCode(Data_Row_Item data) {
        
        StringBuilder sb = new StringBuilder();
        boolean adddelimiters = false;
        for (int i = 0; i < 5; i++) {
            if (visParts[i]) {
                if (adddelimiters) sb.append(delimiter);
                sb.append(data.getValue(ITEMPART0 + i));
                adddelimiters = true;
            }
        }
        return sb.toString();
    }
    
    /**
     * Joins all five columns from ITEMPART0 regardless of visParts, description included, e.g.
     * "10-200-ABC-2-Widget".
     */
    public static String getCompCode(Data_Row_Item data) {
        
        StringBuilder sb = new StringBuilder();
        boolean adddelimiters = false;
        for (int i = 0; i < 5; i++) {
                if (adddelimiters) sb.append(delimiter);
                sb.append(data.getValue(ITEMPART0 + i));
                adddelimiters = true;
        }
        return sb.toString();
    }
    
}
