/*
 * Holds the customer table as one shared instance, declaring its 39 columns and answering lookups,
 * display values and imports against the inherited row map. Lookups scan every row and return the
 * first match. getValueString builds the combined name column and defaults the active flag.
 * Imports run on a SwingWorker: each chosen item first gets an id if it lacks one, then is merged
 * into an existing row or a new one and posted. OpenNewClient shows a small modal form and turns
 * its four fields into a new record.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/*
 * Represents a set of customer records with appropriate fields and methods
 * 
 */

public class Data_TableCustomers extends Data_Table {

    /**
     * Column indexes used with getValue and setVal; each equals the first argument of the matching
     * initializeDataColumn call in the constructor, so both must change together.
     */
    public static final int CUSTINDEX=0;
    public static final int LASTMOD=1;
    public static final int COMPANY=2;
    public static final int CONTACT=3;
    public static final int TITLE=4;
    public static final int ADR1=5;
    public static final int ADR2=6;
    public static final int CITY=7;
    public static final int STATE=8;
    public static final int POST=9;
    public static final int COUNTRY=10;
    public static final int EMAIL=11;
    public static final int CCEMAIL=12;
    public static final int PHONE=13;
    public static final int CELL=14;
    public static final int FAX=15;
    public static final int TAXID=16;
    public static final int CATEGORY=17;
    public static final int NOTES=18;
    public static final int ACCTCODE=19;
    public static final int HTMLEMAIL=20;
    public static final int ACTIVE=21;
    public static final int SALESREP=22;
    public static final int DEFMARKUP=23;
    public static final int MINSUPS4RFQ=24;
    public static final int MINBIDS2ORD=25;
    public static final int MUSTSEAL=26;
    public static final int USEALLSUPS=27;
    public static final int RFQRULES=28;
    public static final int DEFSUPSTAT=29;
    public static final int PMTTERMS=30;
    public static final int TAXRATE=31;
    public static final int REQ_CUST_PO=32;
    public static final int REQ_CUST_CODE=33;
    public static final int REQ_CUST_LICODE=34;
    public static final int EXPSLOT4=35;
    public static final int EXPSLOT5=36;
    public static final int EXPSLOT6=37;
    public static final int SHORTNAME=38;
    /**
     * Written by the quick-create dialog's buttons and read by OpenNewClient after the modal
     * dialog returns, so it carries the user's choice out of the listeners.
     */
    boolean saveNewClient=true;

    //Static utility method to imitate an instance
    private static final Data_TableCustomers data_TableCustomers=new Data_TableCustomers();
    /**
     * Returns the single instance built when the class loads; the constructor is private, so every
     * caller shares one table.
     */
    protected static Data_TableCustomers get_Pointer(){return data_TableCustomers;}

    /**
     * Runs during class initialization, so Data_User_Settings.get_Pointer().networkdata must
     * already be usable when this class is first touched, or the static field cannot be built.
     */
    private Data_TableCustomers()
    {
	// fieldCount matches the 39 columns, 0 through 38, set up below; writeFieldCount is one fewer.
	fileString="DT03_Customers";
	tableLabel="Customer Records";
	fieldCount=39;
	writeFieldCount=38;

        //fetch custom values that can be overridden to represent different things
        Data_Network entrec=Data_User_Settings.get_Pointer().networkdata;



        // Four columns take their display labels from configurable values, so their captions can
        // differ between installations while their column names stay fixed.
        String salesRep=entrec.getCustomLabelValue(1);
        String acctCode=entrec.getCustomLabelValue(23);
        String pmtTerms=entrec.getCustomLabelValue(2);
        String category=entrec.getCustomLabelValue(22);

        initializeDataColumn(0, -1, 0, "CustIndex", "Customer Index", 0, false, false, false, false);
        initializeDataColumn(1, -1, 1, "LastMod", "Last Modified", 0, false, false, false, false);
        initializeDataColumn(2, -1, 2, "Company", "Company", 0, true, true, false, true);
        initializeDataColumn(3, -1, 3, "Contact", "Contact", 0, true, false, false, true);
        initializeDataColumn(4, -1, 4, "Title", "Title", 0, false, false, false, false);
        initializeDataColumn(5, -1, 5, "Address1", "Address 1", 0, false, false, false, false);
        initializeDataColumn(6, -1, 6, "Address2", "Address 2", 0, false, false, false, false);
        initializeDataColumn(7, -1, 7, "City", "City", 0, false, false, false, false);
        initializeDataColumn(8, -1, 8, "State", "State/Prov.", 0, true, true, false, true);
        initializeDataColumn(9, -1, 9, "PostCode", "Post Code", 0, false, false, false, false);
        initializeDataColumn(10, -1, 10, "Country", "Country", 0, false, false, false, false);
        initializeDataColumn(11, -1, 11, "Email", "Email", 0, true, true, false, true);
        initializeDataColumn(12, -1, 12, "CCEmail", "CC Email", 0, false, false, false, false);
        initializeDataColumn(13, -1, 13, "Phone", "Phone", 0, false, false, false, false);
        initializeDataColumn(14, -1, 14, "Cell", "Cell", 0, false, false, false, false);
        initializeDataColumn(15, -1, 15, "Fax", "Fax", 0, false, false, false, false);
        initializeDataColumn(16, -1, 16, "TaxID", "Tax ID", 0, false, false, false, false);
        initializeDataColumn(17, -1, 17, "Category", category, 0, true, true, false, true);
        initializeDataColumn(18, -1, 18, "Notes", "Notes", 0, false, false, false, true);
        initializeDataColumn(19, -1, 19, "AcctCode", acctCode, 0, true, false, false, true);
        initializeDataColumn(20, -1, 20, "HTMLEmail", "HTMLEMAIL", 0, false, false, false, false);
        initializeDataColumn(21, -1, 21, "Active", "Active", 11, true, true, false, true);
        initializeDataColumn(22, -1, 22, "SalesRep", salesRep, 0, true, true, false, true);
        initializeDataColumn(23, -1, 23, "DefMarkUp", "Default Mark-Up", 7, false, false, false, false);
        initializeDataColumn(24, -1, 24, "MinSups4RFQ", "Minimum Suppliers", 2, false, false, false, false);
        initializeDataColumn(25, -1, 25, "MinBids2Ord", "Minimum Bids", 2, false, false, false, false);
        initializeDataColumn(26, -1, 26, "MustSealBids", "Use Sealed Bidding", 11, false, false, false, false);
        initializeDataColumn(27, -1, 27, "UseAllSuppliers", "Use All Suppliers", 11, false, false, false, false);
        initializeDataColumn(28, -1, 28, "RFQRules", "RFQ Rules", 0, false, false, false, false);
        initializeDataColumn(29, -1, 29, "DefaultSupStatus", "Default Sup Status", 3, false, false, false, false);
        initializeDataColumn(30, -1, 30, "PMTTerms", pmtTerms, 0, true, false, false, true);
        initializeDataColumn(31, -1, 31, "TaxRate", "Tax Rate", 0, false, false, false, false);
        initializeDataColumn(32, -1, 32, "ReqCustPO", "Require Cust PO", 11, false, false, false, false);
        initializeDataColumn(33, -1, 33, "ReqCustCC", "Require Cust CC", 11, false, false, false, false);
        initializeDataColumn(34, -1, 34, "ReqCustLICC", "Require Cust LICC", 11, false, false, false, false);
        initializeDataColumn(35, -1, 35, "", "Expansion Slot 4", 0, false, false, false, false);
        initializeDataColumn(36, -1, 36, "", "Expansion Slot 5", 0, false, false, false, false);
        initializeDataColumn(37, -1, 37, "", "Expansion Slot 6", 0, false, false, false, false);
        initializeDataColumn(38, -1, 38, "ShortName", "Company-contact-email", 0, false, false, false, false);

	// Column definitions must all exist before initialize runs, since it is given the file name
	// only after every column has been set up.
	initialize(fileString);
    }

    /**
     * Locks the file before writing and unlocks it last. Between those, the full table is written,
     * then the header row is split on newlines and each line is passed to processUpdateRows.
     */
    @Override
    public void createTableFile(){
	//lock file
	lockFile();
	writefile();	//this sends header and all rows

        String displayString=getHeaderRow();

	//now process and write to file the Update array    
        String[] dispLines;
	dispLines=displayString.split("\n");
	processUpdateRows(dispLines);
		
	saveAndUnlock();

    }

    @Override
    public Data_Table_Row loadTDTintoDataTableRow(String row){
        return new Data_Row_Customer(this, row);
    }


    /**
     * Returns an empty string when the column or row is null. Only columns whose source is -1 get
     * the two special cases below; everything else is formatted by the parent class.
     */
    @Override
    public String getValueString(Data_Table_Row datarow, ColumnInfo ci){
        if (ci==null) return "";
        if (datarow==null) return "";

        String rval;
        if (ci.source==-1) {
            try {
                // The combined name column is computed, not read: company, contact and email are
                // joined with ", ", for example Acme, Pat and an address giving "Acme, Pat,
                // address".
                if (ci.index==38){
                    String[] part={datarow.getValue(COMPANY), datarow.getValue(CONTACT), datarow.getValue(EMAIL)};
                    return P3Util.concatWithDelimiter(part,", ",true);
                }
                // An Active value of "0" stays "0", while an empty or whitespace-only value is
                // shown as "1".
                if(ci.index==21){ // "active": decode html-escaped values, empty means active
                    String aval=P3Util.decodeFromHtmlText(datarow.getValue(ACTIVE)).trim();
                    if (!aval.isEmpty()) return aval ;
                    else return "1";
                }
            } catch (Exception e) {
                return "";
            }
        }
        rval=super.getValueString(datarow, ci);

        return rval;
    }

    /**
     * Gives the customer's email, followed by ", " and the CC email when that field is not empty;
     * an unknown id yields an empty string.
     */
    public String getProjectCustomerEmails(String CustIndex){
	String custemail="";

        Data_Row_Customer custrec=getCustomerRecordByID(CustIndex);
        if(custrec!=null){
	    custemail=custrec.getVal(Data_TableCustomers.EMAIL);
	    if(!custrec.getVal(Data_TableCustomers.CCEMAIL).equals(""))
		custemail=custemail+", "+custrec.getVal(Data_TableCustomers.CCEMAIL);
	}
	return custemail;
    }

    /**
     * Scans every row and returns the first whose CustIndex equals the id exactly; an empty id
     * returns null at once, and the argument must not be null because isEmpty is called on it.
     */
    public Data_Row_Customer getCustomerRecordByID(String TDTid){
        if (TDTid.isEmpty()) return null;

        Collection<Data_Table_Row> c=table.values();
        for (Data_Table_Row next:c){
            if (next!=null){
                if (next.getValue(CUSTINDEX).equals(TDTid))return (Data_Row_Customer)next;
            }
        }
        return null;
    }

    /**
     * Same scan as the id lookup but on the account code column; used by the importer when no id
     * match is found.
     */
    public Data_Row_Customer getCustomerRecordByEAC(String Acode){
        if (Acode.isEmpty()) return null;

        Collection<Data_Table_Row> c=table.values();
        for (Data_Table_Row next:c){
            if (next!=null){
                if (next.getValue(ACCTCODE).equals(Acode))return (Data_Row_Customer)next;
            }
        }
        return null;
    }

    /**
     * Matches the company name exactly and case-sensitively. All matches are collected so the
     * count can be reported, but only the first in the table's iteration order is returned.
     */
    public Data_Row_Customer getCustomerByName(Component jfc, String name){

        if (name.isEmpty()) return null;
        ArrayList<Data_Table_Row> lcomp=new ArrayList<>();
        Collection<Data_Table_Row> c=table.values();
        for (Data_Table_Row next:c){
            if (next!=null){
                if (next.getValue(COMPANY).equals(name)){
                    lcomp.add(next);
                }
            }
        }
        if (lcomp.isEmpty()) return null;
        if (lcomp.size()==1) return (Data_Row_Customer)lcomp.get(0);

        // multiple matches: the first one is used
        System.out.println("Multiple COMPANY matches found: "+lcomp.size());
        return (Data_Row_Customer)lcomp.get(0);
    }

    /**
     * Unlike the company lookup, the email comparison ignores case, so two addresses differing
     * only in letter case count as the same match.
     */
    public Data_Row_Customer getCustomerByEmail(Component jfc, String email){

        if (email.isEmpty()) return null;
        ArrayList<Data_Table_Row> lemail=new ArrayList<>();
        Collection<Data_Table_Row> c=table.values();
        for (Data_Table_Row next:c){
            if (next!=null){
                if (next.getValue(EMAIL).equalsIgnoreCase(email)){
                    lemail.add(next);
                }
            }
        }
        if (lemail.isEmpty()) return null;
        if (lemail.size()==1) return (Data_Row_Customer)lemail.get(0);

        // multiple matches: the first one is used
        System.out.println("Multiple EMAIL matches found: "+lemail.size());
        return (Data_Row_Customer)lemail.get(0);
    }


    /**
     * The label compared is company, " - ", then contact, so a caller must pass exactly that form,
     * for example "Acme - Pat".
     */
    public Data_Row_Customer getCustomerByLabel(Component jfc, String label){

        if (label.isEmpty()) return null;
        ArrayList<Data_Table_Row> lcomp=new ArrayList<>();
        Collection<Data_Table_Row> c=table.values();
        for (Data_Table_Row next:c){
            if (next!=null){
                String nlabel=next.getValue(COMPANY)+" - "+next.getValue(CONTACT);
                if (nlabel.equals(label)){
                    lcomp.add(next);
                }
            }
        }
        if (lcomp.isEmpty()) return null;
        if (lcomp.size()==1) return (Data_Row_Customer)lcomp.get(0);

        // multiple matches: the first one is used
        System.out.println("Multiple COMPANY - Contact matches found: "+lcomp.size());
        return (Data_Row_Customer)lcomp.get(0);
    }


    /**
     * Keys each customer by its toString text and sorts on it; two rows with the same text share
     * one key, and the one visited later replaces the earlier.
     */
    public TreeMap<String,Data_Row_Customer> getCustomerRecordsTreeMap(){
        TreeMap<String,Data_Row_Customer> retval= new TreeMap<>();
        Collection<Data_Table_Row> c=table.values();
        for (Data_Table_Row next:c){
            if (next!=null){
                Data_Row_Customer cr=(Data_Row_Customer)next;
                retval.put(cr.toString(), cr);
            }
        }
        return retval;
    }


    /**
     * getResults is called first so resultArray reflects the current results before the row is
     * indexed; a null entry returns null.
     */
    public Data_Row_Customer getCustRecFromResults(int row){
	Data_Row_Customer retval=null;
        getResults();
        Data_Table_Row custsel=resultArray[row];
        if (custsel==null) return null;

        retval=(Data_Row_Customer)custsel;

	return retval;
    }

    /**
     * Returns null when initializeTableIndex rejects the new row, so callers must check the result
     * before using it.
     */
    public Data_Row_Customer createNewRecord(String newSA){

        Data_Row_Customer newCust=new Data_Row_Customer(this, newSA);
        if (initializeTableIndex(newCust)){
            return newCust;
        } else {
            return null;
        }
    }


    /**
     * With nothing chosen, the user is told and no worker is started, which also keeps the
     * worker's progress division from seeing a zero count.
     */
    public void importRecords(final Customer_List_Dialog cld, ArrayList<ImpListItem> chosen, final boolean updateAcctCode){

        if (chosen.isEmpty()){
            JOptionPane.showMessageDialog(cld, "No Records Selected For Import");
            return ;
        }

        final String ptext=" of "+chosen.size()+" records processed";
        // The monitor's 0 to 100 range matches the percentage the worker passes to setProgress.
        final ProgressMonitor pm=new ProgressMonitor(cld, "Processing Records", "", 0, 100);
        pm.setProgress(0);

        final RecordImporter ri=new RecordImporter(chosen, pm, cld, updateAcctCode);

        // The listener runs on every property change from the worker, updating the bar and the
        // note, for example "4 of 10 records processed", and cancelling the worker once the user
        // presses Cancel.
        ri.getPropertyChangeSupport().addPropertyChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent pce) {
                    pm.setProgress(ri.getProgress());
                    pm.setNote(ri.impresults.size()+ptext);
                    if (pm.isCanceled()) {
                        ri.cancel(true);
                        pm.close();
                    }
                }
            });
        ri.execute();
    }

    class RecordImporter extends SwingWorker<ArrayList<Boolean>, Boolean> {
        /**
         * Seeded with the current time in seconds and incremented for each candidate tried, so ids
         * given within one import run do not repeat.
         */
        long idGenerator=Global.getNowInSecs();
        ArrayList<Boolean> impresults=new ArrayList<>();
        ArrayList importCandidates;
        ProgressMonitor pm;
        Customer_List_Dialog cld;
        boolean updateAcctCode;

        public RecordImporter(ArrayList importCandidates, ProgressMonitor pm, Customer_List_Dialog cld, boolean updateAcctCode) {
            this.importCandidates=importCandidates;
            this.pm=pm;
            this.cld=cld;
            this.updateAcctCode=updateAcctCode;
        }

        /**
         * Counts only true results, so records that failed or were skipped are left out of the
         * total; the customer list is then refiltered and re-sorted to show imported rows.
         */
        @Override
        public void done(){
            String message="Import Complete.\n";
            if(isCancelled()) message="Import Canceled.\n";

            int successes=0;
            for(boolean next:impresults){
                if(next) successes++;
            }
            message+="Records Imported: "+successes;
            JOptionPane.showMessageDialog(Global.mainApplicationPanel, message, "Import Results", JOptionPane.INFORMATION_MESSAGE);
            cld.CustomersTM.reFilterAndSort();
        }

        @Override
        public ArrayList<Boolean> doInBackground() {
            boolean result;

            int i;
            int max=importCandidates.size();
            for (i=0;i<max;i++){
                ImpListItem impli=(ImpListItem)importCandidates.get(i);
                result=checkRecordId(impli);

                if(result){ // if no ID, we can't proceed
                    result=importCandidate(impli, updateAcctCode);
                }

                publish(new Boolean[]{result});
                setProgress((i + 1) * 100 / max);
                impresults.add(result);
                // After Cancel the loop stops following the current item, and progress jumps to
                // 100 so the monitor finishes.
                if(pm.isCanceled()){
                    setProgress(100);
                    break;
                }
            }
            return impresults;
        }

        /**
         * Slot 20 of the imported values holds the record id. When it is empty, up to 100000
         * successive generator values are tried as hex strings, for example 1000 becomes "3e8" and
         * then "3e9", and the first not already a table key is stored back.
         */
        private boolean checkRecordId(ImpListItem impli){
            String val=impli.values[20]; // id from file is carried in slot 20

            if(val==null || val.isEmpty()){ // assign new unique id
                int tries=0;
                while(tries++ <100000){
                    String newID=Long.toHexString(idGenerator++);
                    if (!table.containsKey(newID)){
                        impli.values[20]=newID;
                        return true;
                    }
                }
                return false;
            }
            else return true;
        }

    }

    /**
     * Items not marked for import return false. Otherwise the target row is found by id, then by
     * account code if allowed and non-empty, else a new row is made carrying that id in column 0.
     */
    public boolean importCandidate(ImpListItem impli, boolean updateAcctCode){
        if(!impli.imprt) return false;
        try{
            String existingP3ID=impli.values[20];
            Data_Row_Customer newRec=getCustomerRecordByID(existingP3ID);
            if(newRec==null && updateAcctCode && !impli.values[19].isEmpty()){ //no id match, check code
                newRec=getCustomerRecordByEAC(impli.values[19]);
            }
            if(newRec==null){ // not acctcode match either
                newRec=new Data_Row_Customer(this, "");
                if (!existingP3ID.isEmpty()) newRec.setVal(0, existingP3ID);
            }
            newRec.setVal(1,Global.getNowInSecs()+"");
            // Columns 0 and 1 are set above, so copying starts at 2; index 20 is skipped because
            // in the import array it holds the id, leaving the row's own column 20 unchanged.
            for(int j=2; j<impli.values.length; j++){
                if (j!=20) newRec.setVal(j, impli.values[j]);
            }

            int tries=0;
            // Posting is tried up to three times; the row is added to the table only after a post
            // succeeds, and three failures return false.
            while(tries++ <3){
                if(postIncrementalUpdates(newRec.getMyTDTRow(), true)){
                    addRecord(newRec);
                    return true;
                }
            }
        } catch(Exception e){
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Exception Importing Customer Record");
        }
        return false;
    }





    /**
     * Gives each distinct category value once, in sorted order, with the key and value being the
     * same string.
     */
    public TreeMap getCategoriesTreeMap(){

        TreeMap categories=new TreeMap();
        Collection<Data_Table_Row> c=table.values();
        for (Data_Table_Row next:c){
            String s=next.getValue(CATEGORY);
            categories.put(s, s);
        }
        return categories;
    }



    /**
     * Shows a modal form prefilled with the given company and returns a new record built from its
     * fields, or null if the user cancels or closes the window.
     */
    public Data_Row_Customer OpenNewClient(JDialog parent, String value) {
       //create mini-parent
        saveNewClient=false;
        String _clientFieldLabel="Customer";
        final JDialog nid=new JDialog(parent,"Quick "+_clientFieldLabel+" Creator Dialog", true);
        // With no layout manager, each label and field is placed by the p3init calls below, whose
        // numeric arguments step by 30 from one row to the next.
        nid.getContentPane().setLayout(null);
            JMenuBar jmb=new JMenuBar();
            JLabel jlComp=new JLabel("Customer Company", JLabel.RIGHT);
            JLabel jlName=new JLabel("Contact Full Name", JLabel.RIGHT);
            JLabel jlEmail=new JLabel("Email Address", JLabel.RIGHT);
            JLabel jlPhone=new JLabel("Phone Number", JLabel.RIGHT);
            JTextField jtfName=new JTextField();
            JTextField jtfEmail=new JTextField();
            JTextField jtfPhone=new JTextField();
            JTextField jtfComp=new JTextField();
            JButton jbSave=new JButton("Create Record");
            JButton jbCancel=new JButton("Cancel");
            nid.setJMenuBar(jmb);
            jmb.setBackground(Global.colorMenuBar);
            jmb.add(Box.createHorizontalGlue());
            Global.p3init(jbCancel,jmb,true,Global.D12B);
            Global.p3init(jbSave,jmb,true,Global.D12B);
	    Global.p3init(jlComp,nid.getContentPane(),true,Global.D11B,150,20,5,10);
	    Global.p3init(jtfComp,nid.getContentPane(),true,Global.D12P,150,20,160,10);
	    Global.p3init(jlName,nid.getContentPane(),true,Global.D11B,150,20,5,40);
	    Global.p3init(jtfName,nid.getContentPane(),true,Global.D12P,150,20,160,40);
	    Global.p3init(jlEmail,nid.getContentPane(),true,Global.D11B,150,20,5,70);
	    Global.p3init(jtfEmail,nid.getContentPane(),true,Global.D12P,150,20,160,70);
            Global.p3init(jlPhone,nid.getContentPane(),true,Global.D11B,150,20,5,100);
	    Global.p3init(jtfPhone,nid.getContentPane(),true,Global.D12P,150,20,160,100);

        //listeners
        jtfComp.setText(value);
        // Hiding the dialog ends the blocking setVisible call below, letting OpenNewClient read
        // the flag set here.
        jbSave.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    saveNewClient=true;
                    nid.setVisible(false);
                    nid.setModal(false);
                }
            });

        jbCancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                saveNewClient=false;
                nid.setVisible(false);
                nid.setModal(false);
            }});




        nid.setLocation(200, 200);
        nid.setSize(350, 200);
	// Because the dialog is modal, this call blocks until a button hides it, so the flag is only
	// read after the user's choice.
	nid.setVisible(true);
	nid.setModal(true);
	if (!saveNewClient){ return null;
	}
	else {
	    // The new record gets its id from createNewRecord, then the four typed values are written
	    // into it; the dialog is disposed only on this path.
	    Data_Row_Customer newCust=createNewRecord("");
	    newCust.setValue(COMPANY,jtfComp.getText());
	    newCust.setValue(EMAIL,jtfEmail.getText());
	    newCust.setValue(CONTACT,jtfName.getText());
	    newCust.setValue(PHONE,jtfPhone.getText());
	    nid.dispose();

	    return newCust;
	}

    }

    /**
     * Sorting uses the same text that is displayed, so the computed name column and the defaulted
     * Active column sort the way they appear.
     */
    @Override
    public String getEnumSortValue(Data_Table_Row dataRow, ColumnInfo ci) {
        return getValueString(dataRow,ci);
    }

    
}
