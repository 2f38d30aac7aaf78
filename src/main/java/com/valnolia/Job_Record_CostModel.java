/*
 * Presents a job's cost sheet as two linked Swing table models: invoice line items with a trailing
 * totals row, and an inner payment model with trailing total and net-payable rows. Both models
 * read and write nodes of one shared ParseXML tree, costSheet, and keep separate lists
 * (invoiceLines, pmtLines) rebuilt from that tree after each insert or load. loadJob pulls the
 * job's COSTDATA into the tree, and cell edits derive cost or cost-per-unit values. Each invoice
 * recalculation then refreshes the invoice totals row and the payment model's net payable, which
 * is computed from those totals. The job must be set through loadJob before any recalculation that
 * changes the quantity total after the first, and before insertNewInvoice.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

public class Job_Record_CostModel extends AbstractTableModel {
    /**
     * Sums from the latest recalculateTotals pass; both are reset to zero at the start of every
     * pass.
     */
    int qtyTotal = 0;
    double costTotal = 0f;

    //<editor-fold defaultstate="collapsed" desc=" DEFINE: CostColumnTags, CostColumnLabels, CCEditability, costColumnCount">
    public String[] CostColumnTags= {"DATE","INVNUM",
        "COSTCATEGORY","COST","QUANTITY","CPU","DESCRIPTION","URL"};
    /**
     * The tag, label and editability arrays are parallel: index i of each describes the same
     * column.
     */
    public String[] CostColumnLabels  = {"Date","Inv #","Cost Category",
        "Costs","Quantity","Cost/Unit","Notes","Document"};
    /**
     * Y means always editable and N never. M means editable only when the line's cost category has
     * HASQTY set to Y, as decided in CostItem.isEditable.
     */
    public String[] CCEditability = {"Y","Y","Y","Y","M","M","Y","N"};
    /**
     * Only the first seven tags become table columns, so the eighth tag, URL, is stored on lines
     * but not shown.
     */
    public int costColumnCount = 7;
    //</editor-fold>
    static final String SHEET_NODE_NAME = "P3COSTSHEET";
    /**
     * Child node names used to pick invoice items and payment items out of the shared costSheet
     * tree.
     */
    static final String COST_NODE_NAME = "P3COSTSHEETITEM";
    static final String PMT_NODE_NAME = "PMTITEM";
    
    /**
     * Shared settings object supplying cost categories, date formatting and the supplier payment
     * export options.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    public ArrayList<ParseXML> costCategoriesList = new ArrayList<ParseXML>();
    
    Util_P3Dates p3dates = Util_P3Dates.getInstance();
    
    /* TREE STRUCTURE:
     *      costSheet has a direct reference to sub-nodes:
     *          invoiceLines = costSheet.findOccurancesOf("P3COSTSHEETITEM");
     *          pmtLines = costSheet.findOccurancesOf("PMTITEM");
     * 
    */
    public ParseXML costSheet = new ParseXML();
    /**
     * Mirror of the cost item nodes under costSheet, in tree order; its order is the table row
     * order, and it must be rebuilt after every change to the tree.
     */
    public ArrayList<ParseXML> invoiceLines = new ArrayList<ParseXML>();
    /**
     * Serves both as the totals row shown after the last invoice row and as the holder of the
     * getQty, getCost, getCPU and isEditable helpers applied to any line.
     */
    public CostItem invoiceTotalsLine = new CostItem("Total");
    
    public ArrayList<ParseXML> pmtLines = new ArrayList<ParseXML>();
    /**
     * Extra rows shown after the payment lines: the sum of payments, then the invoice cost total
     * minus that sum.
     */
    public ParseXML pmtTotalsLine = new ParseXML();
    public ParseXML netPayableLine = new ParseXML();
    
    public Job_Record_PaymentModel PM = null;
    public Job_Record_Data job = null;
    /**
     * -1 means no baseline yet; the first recalculateTotals pass stores the current quantity total
     * here.
     */
    public int currentQtyTotal = -1;

    public Job_Record_CostModel(){
        costSheet.nodeName = SHEET_NODE_NAME;

        // The cost category nodes found in the network data become the category list used for
        // editability, auto-included lines and the active list.
        costCategoriesList = user.networkdata.costCategories.findOccurancesOf("CostCategory",costCategoriesList);
        // The totals row starts with blank text and zero amounts; recalculateTotals overwrites
        // QUANTITY, COST and CPU.
        invoiceTotalsLine.setNodeParm("INVNUM","");
        invoiceTotalsLine.setNodeParm("COSTCATEGORY","Totals");
        invoiceTotalsLine.setNodeParm("DESCRIPTION","");
        invoiceTotalsLine.setNodeParm("QUANTITY",0);
        invoiceTotalsLine.setNodeParm("COST",new Double(0));
        invoiceTotalsLine.setNodeParm("CPU", new Double(0.00));
        invoiceTotalsLine.setNodeParm("DELIVEREDTO","");
        invoiceTotalsLine.setNodeParm("DATE","");
        // PM is created last; its constructor fills pmtTotalsLine and netPayableLine, which are
        // fields of this outer object.
        PM = new Job_Record_PaymentModel();
    }
    
    /**
     * Collects each line's DATE into a TreeSet, which drops duplicates and sorts as text, then
     * joins the non-empty values with commas; lines dated "B", "A", "A" and "" give "A,B".
     */
    public String getInvoiceDates(){
        String retval = "";
        
        TreeSet<String> ts = new TreeSet();
        java.util.Iterator it = this.invoiceLines.iterator();
        while (it.hasNext()){
        	ParseXML line = (ParseXML)it.next();
            ts.add(line.getNodeParm("DATE"));
        }
        
        it = ts.iterator();
        while (it.hasNext()){
            String val = (String)it.next();
            if (!val.isEmpty()){
                if (!retval.isEmpty()) retval += ",";
                retval += val;
            }
        } 
        return retval;        
    }
    /**
     * Same scheme for INVNUM; numbers "102", "101", "102" give "101,102", and because sorting is
     * textual, "9" sorts after "10".
     */
    public String getInvoiceNumbers(){
        String retval = "";
        
        TreeSet<String> ts = new TreeSet();
        java.util.Iterator it = this.invoiceLines.iterator();
        while (it.hasNext()){
            ParseXML line = (ParseXML)it.next();
            ts.add(line.getNodeParm("INVNUM"));
        }
        
        it = ts.iterator();
        while (it.hasNext()){
            String val = (String)it.next();
            if (!val.isEmpty()){
                if (!retval.isEmpty()) retval += ",";
                retval += val;
            }
        } 
        return retval;        
    }
    /**
     * Keeps only categories whose ACTIVE parameter is exactly "Y", in list order.
     */
    public Object[] getActiveCategories(){
    	ArrayList activelist = new ArrayList();
        for (int i=0;i<costCategoriesList.size();i++){
        	ParseXML config = (ParseXML)costCategoriesList.get(i);
            if (config.getNodeParm("ACTIVE").equals("Y")) activelist.add(config);
        }
        return activelist.toArray();
    }
    /**
     * The new item gets a fresh unique index and is appended at the end of the tree, so it becomes
     * the last row before the totals row; CPU is left unset here.
     */
    public boolean addCostLineItem(String invNum, String invDate, String costID, String costLabel, String amount, String quantity, String url) {
        CostItem newItem = getNewCostItem();
        newItem.setNodeParm("COSTCATINX",costID);
        newItem.setNodeParm("COSTCATEGORY",costLabel);
        newItem.setNodeParm("DATE",invDate);
        newItem.setNodeParm("INVNUM",invNum);
        newItem.setNodeParm("COST",amount);
        newItem.setNodeParm("QUANTITY", quantity);
        newItem.setNodeParm("URL", url);
        costSheet.addSubNode(newItem);
        // Rebuilding the mirror list is what makes the appended node visible to the table.
        invoiceLines = costSheet.findOccurancesOf(COST_NODE_NAME,new ArrayList<ParseXML>());
        fireTableDataChanged();
        recalculateTotals();
        return true;
    }
    /**
     * Starts from the current epoch seconds in hex and counts up until no invoice line uses that
     * value as its index, giving up after 2000 tries. For example, 1700000000 gives "6553f100",
     * and if that is taken, "6553f101" is tried next.
     */
    public String getNewInvoiceLineIndex(){
        String retval = "";
        boolean unique = false;
        int count = 0;
        
        long newNum = new java.util.Date().getTime()/1000;
        while (!unique && count!=2000){
            // start from the current time in seconds and count up until the hex value is unused
            retval = Long.toHexString(newNum);
            unique = checkUniqueValue(retval, invoiceLines);
            count++;
            newNum = newNum+1L;
        }
        return retval;
    }
    /**
     * Compares the candidate against the dataValue of each node in the list; any match makes it
     * non-unique.
     */
    private boolean checkUniqueValue(String val, ArrayList vectorOfXMLNodes){
    	Iterator iter = vectorOfXMLNodes.iterator();
        while (iter.hasNext()){
            String nextItemVal = ((ParseXML)iter.next()).dataValue;
            if (nextItemVal.equals(val)) return false;
        }
        return true;
    }
    public CostItem getNewCostItem(){
        CostItem newItem = new CostItem(getNewInvoiceLineIndex());
        return newItem;
    }
    /**
     * Serialises the whole sheet, so payment items stored under the same node are included.
     */
    public String getXMLtag(){
        String out = costSheet.getXML();
        return out;
    }

    /**
     * The job record is kept because recalculateTotals and insertNewInvoice later read order
     * quantity, price and tolerance values from it.
     */
    public boolean loadJob(Job_Record_Data jobrec){
        this.job = jobrec;
        ParseXML data = job.job_Record.getParseXMLValue("COSTDATA");
        return loadXMLtag(data);
    }
    
    public boolean loadXMLtag(ParseXML raw){
        boolean result = false;
        try {
            // Fill up the raw xml blob with its pieces
            ArrayList<ParseXML> listOfCostSheets = raw.findOccurancesOf(SHEET_NODE_NAME,new ArrayList<ParseXML>());
            // When no sheet node is found, the current costSheet is kept, initially the empty one
            // from construction, and its lists are rebuilt from it.
            if (listOfCostSheets.size()>0)
                costSheet = (ParseXML) listOfCostSheets.get(0);
           
            invoiceLines = costSheet.findOccurancesOf(COST_NODE_NAME,new ArrayList<ParseXML>());
            pmtLines = costSheet.findOccurancesOf(PMT_NODE_NAME,new ArrayList<ParseXML>());
            
        } catch (Exception e){
            result = false;
        }
        // Invoice totals are recalculated before the payment model, because the net payable row is
        // derived from the invoice cost total.
        recalculateTotals();
        fireTableDataChanged(); //Notifies all listeners that the table's data has changed.
        PM.recalculateTotals();
        PM.fireTableDataChanged();
        return result;
    }
    //Methods required by the TableModel interface
    @Override
    public int getRowCount() {
        // One extra row holds the totals.
        return this.invoiceLines.size()+1;
    }
    
    @Override
    public int getColumnCount() {
        return costColumnCount;
    }
    
    @Override
    public String getColumnName(int col) {
        return CostColumnLabels[col];
    }
    
    public ParseXML getRow(int row){
        // Any row at or past the number of invoice lines maps to the totals row.
        if (row < invoiceLines.size()) return (ParseXML) invoiceLines.get(row);
        else return this.invoiceTotalsLine;
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        ParseXML selectedLine = getRow(row);
        String tag = this.CostColumnTags[col];
        String str = (String) selectedLine.getNodeParm(tag);
        return str;
    }
    
    @Override
    public Class getColumnClass(int col) {
        // Every column is reported as text.
        return "".getClass();
    }
    
    // Don't need to implement this method unless your table's
    // editable.
    @Override
    public boolean isCellEditable(int row, int col) {
        //Note that the data/cell address is constant,
        //no matter where the cell appears onscreen.
        if (row==invoiceLines.size()) return false;
        // The totals row was already excluded, so editability is judged only for real invoice
        // lines.
        ParseXML selectedLine = getRow(row);
        return this.invoiceTotalsLine.isEditable(col, selectedLine);
    }
    
    // Don't need to implement this method unless your table's
    // data can change.
    @Override
    public void setValueAt(Object value, int row, int col) {
        // Writes to the totals row are ignored, since recalculateTotals owns its values.
        if (row==invoiceLines.size()) return;
        
        // Double and Integer inputs are formatted to text before storage, so line values are kept
        // as strings.
        if (value.getClass().equals((new Double(0f)).getClass())) value = Global.precisionFormat.format(value);
        if (value.getClass().equals((new Integer(0)).getClass())) value = Global.quantityFormat.format(value);
        
        ParseXML line = getRow(row);
        line.setNodeParm(this.CostColumnTags[col], value);
        boolean recal = false;
        // A new quantity or cost re-derives cost per unit as cost divided by quantity; cost 150
        // and quantity 60 give 2.5, while quantity 0 gives 0.
        if (this.CostColumnTags[col].equals("QUANTITY")){
            double result = 0f;
            if (invoiceTotalsLine.getQty(line)>0)
                result = invoiceTotalsLine.getCost(line) /(double) invoiceTotalsLine.getQty(line);
            line.setNodeParm("CPU",Global.precisionFormat.format(result));
            recal = true;
        }
        if (this.CostColumnTags[col].equals("COST")){
            double result = 0f;
            if (invoiceTotalsLine.getQty(line)>0)
                result = invoiceTotalsLine.getCost(line) /(double) invoiceTotalsLine.getQty(line);
            line.setNodeParm("CPU",Global.precisionFormat.format(result));
            recal = true;
        }
        // A new cost per unit re-derives cost as CPU times quantity; CPU 2.5 and quantity 40 give
        // 100, while quantity 0 gives 0.
        if (this.CostColumnTags[col].equals("CPU")){
            double result = 0f;
            if (invoiceTotalsLine.getQty(line)>0)
                result = invoiceTotalsLine.getCPU(line) * invoiceTotalsLine.getQty(line);
            line.setNodeParm("COST",Global.precisionFormat.format(result));
            recal = true;
        }
        // The edited row is refreshed first; recalculateTotals then refreshes the totals row and
        // the payment summary rows.
        fireTableRowsUpdated(row,row);
        if (recal) recalculateTotals();
    }
    /**
     * Sums quantity and cost over all invoice lines; lines of 100 at 300 and 50 at 100 give
     * quantity 150, cost 400 and a totals CPU of 400/150, about 2.67, before formatting. A zero
     * quantity total leaves CPU blank.
     */
    public void recalculateTotals(){
        /* Recalicuate the totals based on itemized details */
        qtyTotal = 0;
        costTotal = 0f;
        for (Iterator iter = invoiceLines.iterator();iter.hasNext();){
            ParseXML next = (ParseXML)iter.next();
            qtyTotal += this.invoiceTotalsLine.getQty(next);
            costTotal += this.invoiceTotalsLine.getCost(next);
        }
        /* update INVOICE MODEL TOTAL ROW */
        invoiceTotalsLine.setNodeParm("QUANTITY", Global.quantityFormat.format(qtyTotal));
        invoiceTotalsLine.setNodeParm("COST", Global.moneyFormat.format(costTotal));
        if (qtyTotal>0)
            invoiceTotalsLine.setNodeParm("CPU", Global.cpuFormat.format(costTotal/qtyTotal));
        else invoiceTotalsLine.setNodeParm("CPU", "");
        // The totals row always sits at the index equal to the number of invoice lines.
        int sel = invoiceLines.size();
        fireTableRowsUpdated(sel,sel);
        
        /* Update PAYMENT MODEL: grandtotal row */
        PM.recalculateTotals();
        
        /* compare new totals with order amounts */
        if ((qtyTotal!=currentQtyTotal)&& (currentQtyTotal!=-1)){
            double qty = 0d;
            double opct = 0d;
            double upct = 0d;
            qty = P3Util.stringToDouble(job.job_Record.getStringValue("ORDQUANT"));
            opct = P3Util.stringToDouble(job.job_Record.getStringValue("OVERPCT"));
            upct = P3Util.stringToDouble(job.job_Record.getStringValue("UNDERPCT"));
            double allowedMax = qty * (1+opct/100);
            double allowedMin = qty * (1-upct/100);
            
            if ((this.qtyTotal>allowedMax)&&allowedMax!=0) {}
            if ((this.qtyTotal<allowedMin)&&allowedMin!=0) {}
            // Moving the baseline means the next comparison happens only when the total changes
            // again.
            currentQtyTotal = qtyTotal;
            
        }
        if (currentQtyTotal==-1) currentQtyTotal = qtyTotal;
        
    }
    
    /**
     * A negative selection inserts at the top. The category's toString gives the label and its
     * dataValue gives the index, and today's date is added by default.
     */
    public void insertNewLine(int sel, ParseXML catSel){
    	if (sel<=-1) sel = 0;
        CostItem newItem = getNewCostItem();
        newItem.setNodeParm("COSTCATEGORY",catSel.toString()); // add the Cost Category Label to the invoice line item
        newItem.setNodeParm("COSTCATINX",catSel.dataValue); // add the Cost Category index to the invoice line item
        newItem.setNodeParm("DATE",user.dateFormat(Util_P3Dates.get_Todays_Text())); // add current date to the invoice line item by default.
        insertLineItem(sel, newItem);
    }
    /**
     * Finds the sel-th cost item, looks up its position among all child nodes of the sheet and
     * inserts there, so the new item lands before it even when payment nodes are interleaved.
     */
    public void insertLineItem(int sel, ParseXML newItem){
        ParseXML insertBeforeNode = costSheet.getNthSubNode(COST_NODE_NAME,sel);
        int insertPosition = costSheet.getIndex(insertBeforeNode);
        costSheet.insertSubNodeAt(newItem,insertPosition);
        
        // update the mirror images of the subnodes...
        invoiceLines = costSheet.findOccurancesOf(COST_NODE_NAME,new ArrayList<ParseXML>());
        
        fireTableDataChanged();
    }

    /**
     * Adds one line per AUTOINCLUDE category at consecutive positions from sel, where a negative
     * sel means the end. For example, with categories A (auto-include, HASQTY), B (auto-include)
     * and C (neither) and an empty sheet, A goes to row 0 carrying the order price and quantity,
     * and B goes to row 1.
     */
    public void insertNewInvoice(int sel, String invNumber, String invDate){
        boolean podataadded = false;
        // Order price and quantity are copied only when the sheet had no lines before, and then
        // only onto the first HASQTY category.
        if (this.invoiceLines.size()>0) podataadded=true;
        if (sel<=-1) sel = this.invoiceLines.size();
        int count =0;
        for (int i=0;i<costCategoriesList.size();i++){
        	ParseXML config = (ParseXML)costCategoriesList.get(i);
            if (config.getNodeParm("AUTOINCLUDE").equals("Y")){
                CostItem newItem = getNewCostItem();
                newItem.setNodeParm("COSTCATINX", config.dataValue); // add the Cost Category index to the invoice line item
                newItem.setNodeParm("COSTCATEGORY",config.getNodeParm("LABEL")); // add the Cost Category Label to the invoice line item
                newItem.setNodeParm("DATE", invDate);
                newItem.setNodeParm("INVNUM",invNumber);
                if (config.getNodeParm("HASQTY").equals("Y")&&!podataadded){
                    newItem.setNodeParm("COST",job.job_Record.getStringValue("ORDPRICE"));
                    newItem.setNodeParm("QUANTITY",job.job_Record.getStringValue("ORDQUANT"));
                    // CPU is set only for a non-zero quantity; the new item's own helpers read
                    // back the values just stored.
                    if (newItem.getQty(newItem)!=0)
                        newItem.setNodeParm("CPU",Global.precisionFormat.format(newItem.getCost(newItem)/newItem.getQty(newItem)));
                    podataadded = true;
                }
                insertLineItem(sel+count,newItem);
                
                count++;
            }
        }
        
        // insertLineItem does not recalculate, so totals are refreshed once after all lines are
        // in.
        recalculateTotals();
    }

    //<editor-fold defaultstate="collapsed" desc="CostItem ENCLOSING CLASS">
    public class CostItem extends ParseXML{
        
        /**
         * The index becomes the node's dataValue, which checkUniqueValue compares against; the
         * node name matches COST_NODE_NAME so the item is found as an invoice line.
         */
        public CostItem(String indexvalue){
            this.nodeName="P3COSTSHEETITEM";
            this.dataValue = indexvalue;
        }
        /**
         * A missing parameter counts as zero in getQty, getCost and getCPU; otherwise the stored
         * text is parsed.
         */
        public int getQty(ParseXML n){
            String val = n.getNodeParm("QUANTITY");
            if (val==null) return 0;
            else return P3Util.stringToInt(val);
        }
        public double getCost(ParseXML n){
        	String val = n.getNodeParm("COST");
        	if (val==null) return 0f;
        	else return P3Util.stringToDouble(val);

        }
        public double getCPU(ParseXML n){
        	String val = n.getNodeParm("CPU");
        	if (val==null) return 0f;
        	else return P3Util.stringToDouble(val);
        }
        
        /**
         * For M columns the line's COSTCATINX is matched against each category's dataValue; an
         * unmatched category, or any other flag value, yields false.
         */
        public boolean isEditable(int col, ParseXML n){
            if (CCEditability[col].equals("Y")) return true;
            if (CCEditability[col].equals("N")) return false;
            if (CCEditability[col].equals("M")){
                String costcat = n.getNodeParm("COSTCATINX");
                if (!costCategoriesList.isEmpty())
                    for (int i=0;i<costCategoriesList.size();i++){
                    	ParseXML rowconfig = (ParseXML)costCategoriesList.get(i);
                        if (rowconfig.dataValue.equals(costcat))
                            return rowconfig.getNodeParm("HASQTY").equals("Y");
                    }
            }
            return false;
        }
    }
    //</editor-fold>
    
    public class Job_Record_PaymentModel extends AbstractTableModel{
        /**
         * Replaced by the network's configured label when supplier payment export is enabled.
         */
        String checkNumLabel = "Check Number";
        private boolean exportMode = false;
        /**
         * Payment tag and label arrays are parallel by column index.
         */
        public String[] pmtColumnTags= {"PMTDATE","PMTINVNUM", "CHKNUM", "PMTVALUE","PMTNOTE"};
        public String[] pmtColumnLabels  = {"Date","Inv #", "Check Number", "Value","Notes"};
        
        /**
         * This runs inside the outer constructor, so it writes directly to the outer summary rows.
         */
        public Job_Record_PaymentModel(){
            costSheet.nodeName = SHEET_NODE_NAME;

            /* also set default node names
             * since the node names are the same as the column tags, as long
             * as no import or parsing occurs, the names should be set correctly in the nodes... 
             */
            pmtTotalsLine.setNodeParm("PMTDATE","");
            pmtTotalsLine.setNodeParm("CHKNUM","Total");
            pmtTotalsLine.setNodeParm("PMTINVNUM","");
            pmtTotalsLine.setNodeParm("PMTNOTE","");
            pmtTotalsLine.setNodeParm("PMTVALUE", new Double(0));
            pmtTotalsLine.setNodeParm("PAYEE","");
            
            netPayableLine.setNodeParm("PMTDATE","");
            netPayableLine.setNodeParm("CHKNUM","Net Payable");
            netPayableLine.setNodeParm("PMTINVNUM","");
            netPayableLine.setNodeParm("PMTNOTE","");
            netPayableLine.setNodeParm("PMTVALUE", new Double(0));
            netPayableLine.setNodeParm("PAYEE","");
            
            // export mode makes some fields non-editable...
            exportMode = user.networkdata.hasSupplierPaymentExport();
            // In export mode the check number column takes the configured label.
            if (exportMode){
                checkNumLabel = user.networkdata.getCheckNumberLabel();
                this.pmtColumnLabels[2] = checkNumLabel;
            }
        }
        /**
         * Same time-based hex scheme as invoice indexes, but checked against payment lines and
         * limited to 1000 tries.
         */
        public String getNewPmtLineIndex(){
            String retval = "";
            boolean unique = false;
            int count = 0;
            
            long newNum = new java.util.Date().getTime()/1000;
            while (!unique && count!=1000){
                // start from the current time in seconds and count up until the hex value is unused
                retval = Long.toHexString(newNum);
                unique = checkUniqueValue(retval, pmtLines);
                count++;
                newNum = newNum+1L;
            }
            return retval;
        }
        /**
         * Returns a bare payment node; the caller supplies its index and values, as
         * insertNewPmtLine does.
         */
        public ParseXML getNewPmtItem(){
            ParseXML retval = new ParseXML();
            retval.nodeName = PMT_NODE_NAME;
            return retval;
        }
        //<editor-fold defaultstate="collapsed" desc="Extended Methods">
        @Override
        public int getRowCount() {
            // need to add 2: total line, and payable remaining line
            return pmtLines.size()+2;
        }
        
        @Override
        public int getColumnCount() {
            return pmtColumnTags.length;
        }
        
        /**
         * Rows map to payment lines first, then the total at index size and net payable at size+1;
         * anything beyond gives null.
         */
        public Object getRow(int row){
            Object retval = null;
            if (row < pmtLines.size())
                retval =  pmtLines.get(row);
            else if (row == pmtLines.size())
                retval =  pmtTotalsLine;
            else if (row == pmtLines.size()+1)
                retval =  netPayableLine;
            return retval;
        }
        
        @Override
        public Object getValueAt(int row, int col) {
            ParseXML selectedLine = (ParseXML) getRow(row);
            String tag = this.pmtColumnTags[col];
            String str = (String) selectedLine.getNodeParm(tag);
            // Missing values show as empty and PMTVALUE is returned as a number. PMTDATE is blank
            // on the two summary rows and "None" when unset; a value above 31122000 is formatted
            // as a millisecond timestamp, and smaller values are shown as stored.
            if (str==null) str = "";
            if (tag.equals("PMTVALUE")) return P3Util.stringToDouble(str);
            if (tag.equals("PMTDATE")){
                if (row>= getRowCount()-2) return "";
                else {
                    if (str.isEmpty()) return "None";
                    else {
                        long ts = P3Util.stringToLong(str);
                        if (ts>31122000) return user.getDateTimeFormat().format(new java.util.Date(ts));
                        else return str;
                    }
                }
            }
            return str;
        }
        @Override
        public String getColumnName(int col) {
            return this.pmtColumnLabels[col];
        }
        
        @Override
        public Class getColumnClass(int col) {
            try{
                Object tag = this.pmtColumnTags[col];
                if (tag.equals("PMTVALUE")){
                    // Any lookup failure falls back to reporting the column as text.
                    Class retval = Class.forName("Double");
                    return retval;
                }
                return "".getClass();
                
            }catch (ClassNotFoundException ex){
                return "".getClass();
            }
        }
        
        @Override
        public boolean isCellEditable(int row, int col) {
            //Note that the data/cell address is constant,
            //no matter where the cell appears onscreen.
            if (exportMode&&col<4) return false;
            return (row < pmtLines.size());
        }
        
        // Don't need to implement this method unless your table's
        // data can change.
        @Override
        public void setValueAt(Object value, int row, int col) {
            int linecnt =  pmtLines.size();
            if (row==linecnt) return;
            ParseXML line = (ParseXML) getRow(row);
            
            
            if (value.getClass().equals((new Double(0f)).getClass())) value = Global.precisionFormat.format(value);
            if (value.getClass().equals((new Integer(0)).getClass())) value = Global.quantityFormat.format(value);
            
            // Values are stored as text, after any Double or Integer has been formatted.
            line.setNodeParm(this.pmtColumnTags[col], value.toString());
            boolean recal = false;
            // Only a change to the payment value affects the total and net payable rows.
            if (this.pmtColumnTags[col].equals("PMTVALUE")) recal = true;
            fireTableRowsUpdated(row,row);
            
            // the payment value feeds the totals and net payable rows, so recalculate
            if (recal) recalculateTotals();
        }
        //</editor-fold>
        public void recalculateTotals(){
            /* Recalicuate the totals based on itemized details */
            double pmtTotal = 0f;
            for (Iterator iter =  pmtLines.iterator();iter.hasNext();){
                ParseXML next = (ParseXML)iter.next();
                String pv = next.getNodeParm("PMTVALUE");
                if (pv!=null) pmtTotal += P3Util.stringToDouble(pv);
            }
            pmtTotalsLine.setNodeParm("PMTVALUE",Global.precisionFormat.format(pmtTotal));
            netPayableLine.setNodeParm("PMTVALUE",Global.precisionFormat.format(invoiceTotalsLine.getCost( invoiceTotalsLine) -  pmtTotal));
            int sel = pmtLines.size();
            // Refreshes both summary rows, from the total row through the last row.
            fireTableRowsUpdated(sel,this.getRowCount()-1);
        }
        /**
         * Position lookup works as in the invoice insert, and the overridden fireTableDataChanged
         * rebuilds pmtLines afterwards.
         */
        public void insertLineItem(int sel, ParseXML newItem){
            ParseXML insertBeforeNode = costSheet.getNthSubNode(PMT_NODE_NAME,sel);
            int insertPosition = costSheet.getIndex(insertBeforeNode);
            costSheet.insertSubNodeAt(newItem,insertPosition);

            // update the subnodes to match the tree structure...
            fireTableDataChanged();
        }
        
        @Override
        public void fireTableDataChanged() {
            pmtLines = costSheet.findOccurancesOf(PMT_NODE_NAME,new ArrayList<ParseXML>());
            super.fireTableDataChanged();
        }

        
    }

    public Job_Record_PaymentModel getPmtTableModel(){
        return PM;
    }
    /**
     * A negative selection inserts at the top. The new payment gets today's date and a unique
     * index, and has no PMTVALUE, so it counts as zero until one is entered.
     */
    public void insertNewPmtLine(int sel){
        if (sel<=-1) sel = 0;
        ParseXML ni = PM.getNewPmtItem();
        ni.setNodeParm("PMTDATE",user.dateFormat(Util_P3Dates.get_Todays_Text()));
        ni.dataValue = PM.getNewPmtLineIndex();
        PM.insertLineItem(sel, ni);
    }
    
}
