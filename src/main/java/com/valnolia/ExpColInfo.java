/*
 * Holds one export column definition: a source code, a field tag, an output column name, an output
 * format and optional header and document tags. These are loaded by position from a list or a
 * comma-separated line, and written back the same way for config files. Each get...Value method
 * picks a record according to dataSource and reads the field named by the tag. It then passes the
 * text through P3XMLExporter.format with outFormat. The job variants differ mainly in the type
 * they accept as the line record and in which source codes they handle. The three table singletons
 * are shared by every instance and turn a tag into a column index.
 */
package com.valnolia;

import java.util.ArrayList;

class ExpColInfo {

    /*
    This object is used for export configuration Items for export functions.
    These objects can be displayed in a combo box or exported and loaded as config
    files.
    */

    //Expeditor Tables
    public static Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
    /**
     * These singletons sit beside dtc. All three are fetched once when the class loads and are
     * shared by all instances. The I, JC and C branches use them to turn a field tag into a column
     * index through getColumnInfoByName.
     */
    public static Data_TableItems dti = Data_TableItems.get_Pointer();
    public static Data_TableCosts dtjc = Data_TableCosts.get_Pointer();

    //parameters
    String dataSource = "";
    /**
     * Each parameter defaults to the empty string and keeps that value when the config line has
     * fewer fields. lineValTag names the field read for line rows. headValTag replaces it for
     * header rows in the project methods. outputName is also what toString shows.
     */
    String lineValTag = "";
    String outputName = "";
    String outFormat = "";  
    String headValTag = "";
    String docValTag = "";
    
    boolean isMultiLevel = false;
    /*
        dataSource:
        H = Header Record (Job or Project)
        B = Native QB RFQ/Bid Table
        I = Items Table
        JC = Job Costs Table
        C = Customers Table
        L = Line Item Record
        S = Spec String
        D = Shipping String
        K = Constant
       
    */   
      
    public ExpColInfo (ArrayList<String> settings) {
        // Settings are read by position, so the list order must match getCSVRow: source, line tag,
        // output name, format, header tag, document tag.
        loadColumnConfigText(settings);
    }
    
    public ExpColInfo (String cct) {       
        // A line such as "C, Name , Customer" becomes dataSource "C", lineValTag "Name" and
        // outputName "Customer" after trimming. The format and both extra tags stay empty.
        ArrayList<String> settings = ExportConfiguration.splitCSVLine(cct, ',', true, true);
        loadColumnConfigText(settings);  
    }

    public Object getDataSource() {
        return null;
    }

    public Object getSelectedField() {
        return null;
    }    
    
    public String getJobSpecValue (Job_Record_Data job, Object line, Data_RFQ_Bid winbid, Data_Row_Item item, Data_Row_Customer cust, Data_Table_Row costRec) {
        //H = Job Record
        //B = Native QB RFQ/Bid
        //L = Job Line Item Specific
        //I = Items
        //C = Customers 
        //JC = Costs 
        //S = Spec String Table
        //D = Shipping String Table
        
        String retval= "";
        // The first branch whose code matches and whose record argument is non-null wins. A
        // matching code with a null record, or an unknown code, leaves retval as "", which is
        // still passed to format.
        try {   
            //Job
            if (dataSource.equals("H") && job != null) {
                retval = job.job_Record.getStringValue(lineValTag);
            //Bid
            } else if (dataSource.equals("B") && winbid != null) {
                retval = winbid.getStringValue(lineValTag);
            //Item Table
            } else if (dataSource.equals("I") && item != null) {
                // The I, JC and C branches look up the tag's column index in the shared table and
                // read the row's value at that index.
                retval = item.getVal(dti.getColumnInfoByName(lineValTag).index);
            //Job Costs Table
            } else if (dataSource.equals("JC") && costRec != null) {
                retval = costRec.getVal(dtjc.getColumnInfoByName(lineValTag).index);
            //Customer Table  
            } else if (dataSource.equals("C") && cust != null) {
                retval = cust.getVal(dtc.getColumnInfoByName(lineValTag).index);
            //Spec String
            } else if (dataSource.equals("S") && job != null) {
                // The S and D branches ignore lineValTag and build their text from the whole job.
                retval = JobSpecString.get_Spec_Text(job);
            //Shipping String
            } else if (dataSource.equals("D") && job != null) {
                retval = JobSpecString.get_Shipping_Text(job);
            //Job Item/Component
            } else if (dataSource.equals("L") && line != null) {
                // line is typed Object, so either an XML node or a component subrecord is
                // accepted. Any other type leaves retval empty.
                if (ParseXML.class.isInstance(line)) {
                    retval = ((ParseXML)line).getValue1stSubNode(lineValTag);
                } else if (Job_Record_Data.Component_Subrecord.class.isInstance(line)) {
                    retval = ((Job_Record_Data.Component_Subrecord)line).getValue(lineValTag).toString(); 
                }
            } 

        } catch (Exception x) {
            // Any exception thrown while reading becomes the returned cell text as its message,
            // and that text skips format.
            return x.getMessage();
        }
        
        return P3XMLExporter.format(outFormat, retval);
    }

    
    /**
     * Uses the same dispatch as getJobSpecValue, except that the L branch accepts only a ParseXML
     * node.
     */
    public String getJobShipValue (Job_Record_Data job, ParseXML line, Data_RFQ_Bid winbid, Data_Row_Item item, Data_Row_Customer cust, Data_Table_Row costRec) {
        //H = Job Record
        //B = Native QB RFQ/Bid
        //L = Job Line Item Specific
        //I = Items
        //C = Customers 
        //JC = Costs 
        //S = Spec String Table
        //D = Shipping String Table
        
        String retval= "";
        
        try {   
            //Job
            if (dataSource.equals("H") && job != null) {
                retval = job.job_Record.getStringValue(lineValTag);
            //Bid
            } else if (dataSource.equals("B") && winbid != null) {
                retval = winbid.getStringValue(lineValTag);
            //Item Table
            } else if (dataSource.equals("I") && item != null) {
                retval = item.getVal(dti.getColumnInfoByName(lineValTag).index);
            //Job Costs Table
            } else if (dataSource.equals("JC") && costRec != null) {
                retval = costRec.getVal(dtjc.getColumnInfoByName(lineValTag).index);
            //Customer Table  
            } else if (dataSource.equals("C") && cust != null) {
                retval = cust.getVal(dtc.getColumnInfoByName(lineValTag).index);
            //Spec String
            } else if (dataSource.equals("S") && job != null) {
                retval = JobSpecString.get_Spec_Text(job);
            //Shipping String
            } else if (dataSource.equals("D") && job != null) {
                retval = JobSpecString.get_Shipping_Text(job);
            //Job Item/Component
            } else if (dataSource.equals("L") && line != null) {
                retval = line.getValue1stSubNode(lineValTag);
            } 

        } catch (Exception x) {
            return x.getMessage();
        }
        
        return P3XMLExporter.format(outFormat, retval);
    }

    /**
     * This PO-line variant has no S or D branches, so those codes yield the formatted empty string
     * here.
     */
    public String getJobPOLineValue (Job_Record_Data job, Data_Job_Order_LineItem line, Data_RFQ_Bid winbid, Data_Row_Item item, Data_Row_Customer cust, Data_Table_Row costRec) {
        //H = Job Record
        //B = Native QB RFQ/Bid
        //L = Line Item Specific
        //I = Items
        //C = Customers 
        //JC = Costs 
        
        String retval= "";
        
        try {   
            //Job
            if (dataSource.equals("H") && job != null) {
                retval = job.job_Record.getStringValue(lineValTag);
            //Bid
            } else if (dataSource.equals("B") && winbid != null) {
                retval = winbid.getStringValue(lineValTag);
            //Item Table
            } else if (dataSource.equals("I") && item != null) {
                retval = item.getVal(dti.getColumnInfoByName(lineValTag).index);
            //Job Costs Table
            } else if (dataSource.equals("JC") && costRec != null) {
                retval = costRec.getVal(dtjc.getColumnInfoByName(lineValTag).index);
            //Customer Table  
            } else if (dataSource.equals("C") && cust != null) {
                retval = cust.getVal(dtc.getColumnInfoByName(lineValTag).index);
            //PO Line
            } else if (dataSource.equals("L") && line != null) {
                retval = line.getValue(lineValTag);
            } 

        } catch (Exception x) {
            return x.getMessage();
        }
        
        return P3XMLExporter.format(outFormat, retval);
    }
    
    
    /**
     * For a header row the header tag is used in place of the line tag in every branch below.
     */
    public String getProjectValue (Data_Project proj, Data_Project.PIItem_Record line, Data_Row_Customer cust, boolean isHeaderRow) {
        String tag = lineValTag;
        if (isHeaderRow) {
            tag = headValTag;
        }
        
        String retval= "";
        try {   
            
            // A blank tag returns "" unformatted before any source is checked, so even a constant
            // is skipped. With "K,USA,Country" on a line row, tag is "USA" and the result is
            // format(outFormat, "USA").
            if (tag.trim().isEmpty()) {
                return "";
            //Constant
            } else if (dataSource.equals("K")) {
                retval = tag;    
            //Project
            } else if (dataSource.equals("H") && proj != null) {
                retval = proj.getStringValue(tag);
            //Customer Table  
            } else if (dataSource.equals("C") && cust != null) {
                retval = cust.getVal(dtc.getColumnInfoByName(tag).index);
            //Project Item
            } else if (dataSource.equals("L") && line != null) {
                retval = line.getStringValue(tag);
            } 

        } catch (Exception x) {
            return x.getMessage();
        }
        
        return P3XMLExporter.format(outFormat, retval);
    }    
    
    
    public String getProjectJobValue (Data_Project proj, Data_Row_Customer cust, Job_Record_Data job, Data_RFQ_Bid winbid, Data_Row_Item item, Data_Table_Row costRec, boolean isHeaderRow) {
        String tag = lineValTag;
        if (isHeaderRow) {
            tag = headValTag;
        }        
        
        String retval= "";
        try {   
            
            //Special handling for Specs
            if (dataSource.equals("S") && job != null) {
                retval = JobSpecString.get_Spec_Text(job);
            //Special handling for Shipping
            } else if (dataSource.equals("D") && job != null) {
                retval = JobSpecString.get_Shipping_Text(job);
                
            } else if (tag.trim().isEmpty()) {
                return "";
            //Constant
            } else if (dataSource.equals("K")) {
                retval = tag;    
            //Project
            } else if (dataSource.equals("H") && proj != null) {
                retval = proj.getStringValue(tag);
            //Bid
            } else if (dataSource.equals("B") && winbid != null) {
                retval = winbid.getStringValue(lineValTag);
            //Item Table
            } else if (dataSource.equals("I") && item != null) {
                retval = item.getVal(dti.getColumnInfoByName(lineValTag).index);
            //Job Costs Table
            } else if (dataSource.equals("JC") && costRec != null) {
                retval = costRec.getVal(dtjc.getColumnInfoByName(lineValTag).index);
            //Customer Table  
            } else if (dataSource.equals("C") && cust != null) {
                retval = cust.getVal(dtc.getColumnInfoByName(tag).index);
            //Job 
            } else if (dataSource.equals("L") && job != null) {
                // Here L reads the tag from the job's own record, not from a line object.
                retval = job.job_Record.getStringValue(tag);
                
            } 

        } catch (Exception x) {
            return x.getMessage();
        }
        
        return P3XMLExporter.format(outFormat, retval);
    }    
    
    
    /**
     * Each present position is trimmed. Positions past the list's end keep their defaults, and
     * entries after the sixth are ignored.
     */
    private void loadColumnConfigText (ArrayList<String> settings) {

        if (settings.size() > 0) {
            dataSource = settings.get(0).trim();
        }
        if (settings.size() > 1) {
            lineValTag = settings.get(1).trim();
        }
        if (settings.size() > 2) {
            outputName = settings.get(2).trim();
        }
        if (settings.size() > 3) {
            outFormat = settings.get(3).trim();
        }
        if (settings.size() > 4) {
            headValTag = settings.get(4).trim();
        }
        if (settings.size() > 5) {
            docValTag = settings.get(5).trim();
        }        
                
    }
    
    public String getCSVRow(boolean separateHeaderRow){
        //output in CSV (comma separated) format for use in config files
        ArrayList<String> vals = new ArrayList<>();    
        vals.add(dataSource);
        vals.add(lineValTag);
        vals.add(outputName);
        vals.add(outFormat);
        // Without separate header rows this gives the same four fields as getColumnConfigText.
        // Reloading such a line leaves headValTag and docValTag empty.
        if (separateHeaderRow){
            vals.add(headValTag);
            vals.add(docValTag);            
        }
        
        return ExportConfiguration.makeCSVLine(vals, true, true);
    }    
    
    
    public String getColumnConfigText() {
        
        ArrayList<String> settings = new ArrayList<>();
        
        settings.add(dataSource);
        settings.add(lineValTag);
        settings.add(outputName);
        settings.add(outFormat);
        
        return ExportConfiguration.makeCSVLine(settings, true, true);        
    }
    
    public String toString(){
        // Lists and combo boxes that render items through toString show the output column name.
        return outputName;
    }
    
}
