/*
 * Keeps network connection records, each tied to a parent record whose kind, supplier, customer or
 * user, is stored as a numeric code in PARENTTYPE. A single instance, reached through get_Pointer,
 * is built by the private constructor, which defines eleven columns and then initializes the
 * table. Lookups scan every row by the record's own index, by parent index and type, or by
 * connection name. When several rows share a name, a Swing dialog asks the user to pick one.
 * createTableFile produces a file holding only the header row.
 */
package com.valnolia;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
    public class Data_TableNetAddress extends Data_Table
    {
//     index value in rows
    public static final int DOCREPINDEX     = 0;
    public static final int LASTMOD         = 1;
    public static final int PARENT          = 2;
    public static final int PARENTTYPE      = 3;
    public static final int CONNECTIONNAME  = 4;
    public static final int URL             = 5;
    public static final int CONNECTIONTYPE  = 6;
    public static final int USERNAME        = 7;
    public static final int PASSWORD        = 8;
    public static final int DIRECTORY       = 9;
    public static final int NOTES           = 10;

//        CODES
    public static final int SUPPLIER    = 0;
    public static final int CUSTOMER    = 1;
    public static final int USER        = 2;
    public static final String[] TYPE_LABELS = {
                "Supplier",     
                "Customer",
                "User"
                };
    
        boolean saveNewClient = true;
        
        
        /**
         * Only instance; the constructor is private, so callers go through get_Pointer.
         */
        private static final Data_TableNetAddress NETADDRESS_TABLE = new Data_TableNetAddress();

        protected static Data_TableNetAddress get_Pointer()
        {
            return NETADDRESS_TABLE;
        }

        /**Constructor**/
        private Data_TableNetAddress()
        {
            fileString = "DT03_NetAddress";
            tableLabel = "NetAddress Records";
            
            fieldCount = 11;
            writeFieldCount = 11;
            
            initializeDataColumn(DOCREPINDEX, -1, 0, "NetAddressIndex", 
                    "NetAddressository Index", 0, false, false, false, false);
            initializeDataColumn(LASTMOD, -1, 1, "LastMod", 
                    "Last Modified", 0, false, false, false, false);
            initializeDataColumn(PARENT, -1, 2, "Parent", 
                    "Parent", 0, true, true, false, true);
            initializeDataColumn(PARENTTYPE, -1, 3, "ParentType", 
                    "ParentType", 3, false, false, false, true);
            initializeDataColumn(CONNECTIONNAME, -1, 4, "ConnectionName", 
                    "Connection Name", 0, false, false, false, false);
            initializeDataColumn(URL, -1, 5, "URL", 
                    "URL", 0, false, false, false, false);
            initializeDataColumn(CONNECTIONTYPE, -1, 6, "ConnectionType", 
                    "Connection TYpe", 0, false, false, false, false);
            initializeDataColumn(USERNAME, -1, 7, "UserName", 
                    "User Name", 0, false, false, false, false);
            initializeDataColumn(PASSWORD, -1, 8, "Password", 
                    "Password", 0, true, true, false, true);
            initializeDataColumn(DIRECTORY, -1, 9, "Directory", 
                    "Directory", 0, false, false, false, false);
            initializeDataColumn(NOTES, -1, 10, "Notes", 
                    "Notes", 0, false, false, false, false);

            super.initialize(fileString);
        }
        
        @Override
        public Data_Table_Row loadTDTintoDataTableRow(String tdtString){
            return new Data_Row_NetAddress(this, tdtString);
        }
        
        
        @Override
        public void createTableFile(){
            // Lock, write, then feed just the header row through processUpdateRows before saving
            // and unlocking; no records are imported.
            lockFile();
            writefile();
            String raw = getHeaderRow();
            String[] rows = raw.split("\n");
            processUpdateRows(rows);
            saveAndUnlock();
        }
        
        /**
         * getNetAddressRecordByID - finds a network address record by its own index
         * 
         * @param   id - index of the network address record
         * @return  the matching record or null
         */
        public Data_Row_NetAddress getNetAddressRecordByID(String id){
            
            // Linear scan over every row comparing DOCREPINDEX with id; the first match in table
            // order is returned.
            for (Data_Table_Row rec : table.values()){
                if (rec.getValue(DOCREPINDEX).equals(id)){
                    return (Data_Row_NetAddress)rec;
                }
            }
            return null;
        }
        
        public Data_Row_NetAddress getNetAddressRecordByParent(String id, int type){
            
            // id - vendor, customer, or user index of the parent record
            for (Data_Table_Row rec : table.values()){
                // Both the parent index and the parent kind must match, with the kind compared as
                // its decimal string, so type 2 matches "2". The first such row wins.
                if (rec.getValue(PARENT).equals(id) && 
                        rec.getValue(PARENTTYPE).equals(Integer.toString(type))){
                    return (Data_Row_NetAddress)rec;
                }
            }
            return null;
        }
        public Data_Row_NetAddress getNetAddressByName(Component parent, String name) {
            // An empty name matches nothing. One match is returned directly; several open a modal
            // choice with the first preselected, and cancelling returns null.
            if (name.isEmpty()){
                return null;
            }
            
            ArrayList<Data_Table_Row>list = new ArrayList<Data_Table_Row>();
            
            for (Data_Table_Row rec : table.values()) {
                if (rec.getValue(CONNECTIONNAME).equals(name)){
                    list.add(rec);
                }
            }
            if (list.isEmpty()){
                return null;
            }
            if (list.size() == 1){
                return (Data_Row_NetAddress)list.get(0);
            }
            else{
                // Matches are copied into an array because showInputDialog takes its choices as an
                // array; each entry is shown by its toString.
                Data_Row_NetAddress[]repos = new Data_Row_NetAddress[list.size()];
                for (int i=0; i < list.size(); i++){
                    repos[i] = (Data_Row_NetAddress)list.get(i);
                }
                Object selected = JOptionPane.showInputDialog(parent, 
                        "Several Document Repositories match the name in\n"
                        + "your record. Please select one from\n"
                        + "the list below:",
                        "Repository Selector",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        repos,
                        repos[0]);
                if (selected == null){
                    return null;
                }
                return (Data_Row_NetAddress)selected;
            } 
        }

        
        
        /**
         * getNetAddressRecFromResults - refreshes the results and returns
         * the record at the given row
         * @param    row
         * @return   the network address record or null if not found
         */
        public Data_Row_NetAddress getNetAddressRecFromResults(int row){
        	// getResults is called first so that row indexes freshly built results; row must lie
        	// within resultArray.
        	getResults();
        	Data_Table_Row rec = resultArray[row];
                if(rec == null){
                    return null;
                }
        	return (Data_Row_NetAddress)rec;
        }
        
        public Data_Row_NetAddress createNewRecord(String newSA){
            
            Data_Row_NetAddress newRepo = new Data_Row_NetAddress(this, newSA);
            // The new row is returned only when initializeTableIndex reports success; otherwise
            // null.
            if(initializeTableIndex(newRepo)){
                return newRepo;
            };
            return null;
        }

    }
