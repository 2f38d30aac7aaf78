package com.valnolia;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JOptionPane;

public class Job_Record_Data implements RFQ_Container {
    public static final int JOBNUMBERMAXLENGTH = 25;
    public static final int JOBNAMEMAXLENGTH = 50;
    public static final String[] COVERAGE_TYPES = {"Light Coverage", "Medium Coverage", "Heavy Coverage"};
    public static final String RFQ_PLANNED = "RFQ Not sent yet";
    public static final String RFQ_SEALED = "Wait Sealed Bids";
    public static final String RFQ_OPEN = "Wait for Quotes";
    public static final String RFQ_CLOSED = "RFQ Closed";
    public static final String DATE_ANTICIPATED = "Anticipated";
    public static final String DATE_ACTUAL = "Final";
    public static final int SPEC_DETAIL = 0;
    public static final int SPEC_FLEXI = 1;
    public static final int SPEC_KIT_ONLY = 2;
    public static final int SPEC_DET_KIT = 3;
    public static final int SPEC_MULTI = 4;
    public static final String[] SPEC_TYPE_LABELS = {"Detailed Spec", "Flexi Spec", "Detailed Spec Kitting Only",
            "Detailed Spec with Kitting", "Multi-Item Spec"};
    public static final String LABEL_SPEC_GENERAL = "General Instructions";
    public static final String LABEL_SPEC_PREPRESS = "Pre-Press & Proofs";
    public static final String LABEL_SPEC_BINDERY = "Bindery Instructions";
    public static final String LABEL_SPEC_COLLATE = "Collation & Insertion";
    public static final String LABEL_SPEC_SHIPMAIL = "Shipping & Mailing";
    public static final int RPT_SUP_SELECTION = 0;
    public static final int RPT_FONT = 1;
    public static final int RPT_PO_TYPE = 2;
    public static final int RPT_PO_APPROVAL = 3;
    public static final int RPT_PO_ITEMINFO = 4;
    public static final int RPT_INC_NOTES = 5;
    public static final int RPT_INC_ORDER = 6;
    public static final int RPT_INC_PERF = 7;
    public static final int RPT_INC_SAVE = 8;
    public static final int RPT_INC_COST = 9;
    public static final int RPT_INC_STATS = 10;
    public static final int RPT_INC_SPECS = 11;
    public static final int RPT_BID_LATE_EXC = 12;
    public static final int RPT_BID_EMPTY_EXC = 13;
    public static final int RPT_BID_RESP_CPX = 14;
    public static final int RPT_SUP_INFO_OPT = 15;
    public static final int RPT_BID_RESP_INFO = 16;
    public static final int RPT_BID_RESP_NOTES = 17;
    public static final int RPT_RESP_FIELD = 18;
    public static final int RPT_VERSION_ITEM = 19;
    public static final int RPT_JT_CUST_DETAILS = 20;
    public static final int RPT_JT_GROSS_MARGIN = 21;
    public static final int RPT_JT_SHOW_LOGO = 22;
    public static final int RPT_JT_SHOW_ORDONLY = 25;
    public static final int RPT_EXPORT_DOC = 23;
    public static final int RPT_BID_COUNTER = 24;
    public static final int JRT_RFQALL = 2001;
    public static final int JRT_RFQSINGLE = 2002;
    public static final int JRT_REMINDER = 2003;
    public static final int JRT_AWARDED = 2004;
    public static final int JRT_DECLINED = 2005;
    public static final int JRT_CANCELRFQ = 2006;
    public static final int JRT_WORKORDER = 2100;
    public static final int JRT_PURCHORDER = 2101;
    public static final int JRT_CANCELORD = 2102;
    public static final int JRT_BIDREPORT = 2201;
    public static final int JRT_BIDCOMPARISON = 2202;
    public static final int JRT_JOBTICKET = 2203;
    public static final int JRT_COSTREPORT = 2204;
    public static final int JRT_SHIPPING = 2205;
    public static final int JRT_OWNERCHANGE = 2301;
    static final int[] MSG_TYPES = {2001, 2002, 2003, 2004, 2005, 2006, 2100, 2101, 2102, 2201, 2202, 2203, 2204, 2205,
            2301};

    static Data_User_Settings user = Data_User_Settings.get_Pointer();

    Data_Job_Order order = new Data_Job_Order(this);
    String targetname = "NoneSpecified";
    Component centeron = null;
    boolean xmlfirst = true;
    ParseXML parseJob;
    ParseXML parseDtl;
    ParseXML jobxmlparms = null;
    boolean prjisxml = false;
    boolean loadStatus= false;
    boolean invalidTokens = false;

    static final String JOBTAG = "P3Job";
    ParseXML jobRecordNode = new ParseXML(JOBTAG);

    Job_Record job_Record = new Job_Record();
    ArrayList<Component_Subrecord> component_List = new ArrayList<>();
    private Attachments_Container attachmentsContainer;

    ParseXML kitRecord = null;
    KitItem rootKitItem = null;

    ArrayList<Data_RFQ_Bid> bidder_List = new ArrayList<>();
    Bidder_Table_Model bidder_Table_Model = new Bidder_Table_Model(bidder_List);
    
    Data_Project myProject = null;
    Data_Record projectData = null;
    
    Data_RFQ_Matrix dataRFQMatrix = new Data_RFQ_Matrix();
    
    double ordPrice = 0;
    double ordQuantity = 0;
    String sb1 = "";
    String sb2 = "";   
    
    double budget = 0;
    double finalcost = 0;
    double savingsAve = 0;
    double savingsLow = 0;
    double savingsHigh = 0;
    double savingsPri = 0;
    double savingsStart = 0;
    double savingsAmt = 0;
    double savingsPct = 0;
    double savingsQty = 0;
    
    Job_Record_CostModel jrcm = new Job_Record_CostModel();

    ArrayList<P3Json> orderPortalRecord = null;
    ArrayList<P3Json> orderVersionRecords = null;
    ArrayList<P3Json> orderShipmentRecords = null;
    ArrayList<P3Json> orderInvoiceRecords = null;
           
    Virtualfile myVF;
    
    boolean isReadOnly = false;
    
    protected Job_Record_Data( String fn, 
                            Component co
                            ){
        centeron = co;
        targetname = fn;
        if ( targetname.length() > 5 )
            myVF = new Virtualfile(6, targetname);
    }
    
    public boolean fileExists(){
        return myVF.exists(false) != -1;
    }
    
    public boolean lockAndLoad(){
        if ( !lock(true) )
            return false;
        if ( load_Job_Record_From_File( targetname ) ) 
            return true;
        unlock();
        return false;
    }
    
    public boolean saveAndUnlock(){
        save_Job_Record_File();
        unlock();
        return true;
    }
    
    public boolean lock(){
        return lock( true );
    }
    public boolean lock( boolean verbose ){
        if ( isReadOnly )
            return false;
        if ( !loadStatus )
            load_Job_Record_From_File(targetname);
        if ( getOwnerRights() == 2 ){
            if ( verbose )
                JOptionPane.showMessageDialog(centeron, "You do not have rights to modify this Job: \n" + this.toString() + " - " + targetname
                                                + "\n\nThe Job will be opened on a READ ONLY Basis." , "Read Only Advisory", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        try {
            return myVF.lock(centeron);
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(centeron), e, "Exception Locking Job File");
        }
        return false;
    }

    public boolean unlock(){
        int tries = 0;
        // a failed unlock is retried by the outer loop
        while(tries++ <= 3){
            try {
                if ( !myVF.unlock() )
                    continue;
                return true;
            } catch (Exception e) {
                if ( tries == 3 ) {
                    Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception Unlocking File");
                    return false;
                }
            }
        }
        return false;
    }
    
    public boolean isLocked() {
        if ( myVF == null)
            return false;
        else
            return myVF.isLocked();
    }
        
/**
 * returns Attachments_Container with 0 or more Job_Record_Attachments
 * @return Attachments_Container
 */
    public Attachments_Container getAttachmentsContainer(){
        if ( attachmentsContainer == null )
            attachmentsContainer = new Attachments_Container( this );
        return attachmentsContainer;
    }

    @Override
    public ArrayList<Attachments_Container> getAttachmentsContainers() {
        ArrayList<Attachments_Container> retval = new ArrayList<>();
        retval.add( getAttachmentsContainer() );
        if ( hasProject() )
            retval.add( getProject().getAttachmentsContainer() );
        return retval;
    }
    
    public ArrayList<Attachments_Container> getRateCardAttachmentsContainers( java.awt.Component c ) {
        ArrayList<Attachments_Container> retval = new ArrayList<>();
        try {
            String rcfn = getStringValue("RATECARDID");
            if ( !rcfn.isEmpty() ){
                Data_RateCard rc = new Data_RateCard( rcfn );
                rc.readFile();
                for ( Attachments_Container next : rc.getAttachmentsContainers() ) {
                    next.loadData(c);
                    retval.add( next );
                }
            }
        } catch (Exception x){}
        return retval;
    }

    public String getJobFileName() {
        return targetname;
    }
        
    public String getProjectFN() {
        if ( projectData == null )
            return "";
        return projectData.getStringValue("PROJECTFILE");
    }

    public boolean setProjectFN( String pfn ) {
        if ( !isLocked() )
            return false;
        if ( projectData == null )
            projectData = new Data_Record("BUDSPTR");
        projectData.setValue("PROJECTFILE", pfn);
        return true;
    }
    
        public boolean hasProject(){
            return myProject != null;
        }

        public Data_Project getProject() {
            return myProject;
        }

    public boolean hasIPC(){
        if ( dataRFQMatrix.isMultiItem() )
            return false;
        return !job_Record.getStringValue( "IMPLQNT" ).isEmpty();
    }
    
    public boolean hasSupsAndQtys( Component c ){
        if ( bidder_List.size() <= 0 ){
            JOptionPane.showMessageDialog(c, "You need to select some suppliers for\nthis job before you can use that function."
                                                 ,"No Suppliers Selected", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if ( dataRFQMatrix.assortment ) 
            if ( dataRFQMatrix.getVICount() == 0){
                JOptionPane.showMessageDialog(c, "There are no Items specified."
                                                ,"Empty Quantities Warning", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        boolean qsOK = hasQtys();
        if ( !qsOK ){
            String msg = "There are no quantities specified.";
            if ( dataRFQMatrix.assortment )
                msg = "There is an item with no quantities specified.";
            JOptionPane.showMessageDialog(c, msg + "\nYou must have at least 1 quantity to proceed."
                                            ,"Empty Quantities Warning", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        for ( int i = 0; i < bidder_List.size(); i++){
            Data_RFQ_Bid nextBid = bidder_List.get(i);
            if ( nextBid.getStringValue("BDEMAIL").isEmpty() ){
                JOptionPane.showMessageDialog(c, "This supplier has no email address: \n"
                                + nextBid.getStringValue("BDNAME") + " - " 
                                + nextBid.getStringValue("BDCONTACT") 
                                + "\nInstructions: \n"                 
                                +"1) Remove the supplier from this Job.\n2) Add an email address to the supplier's record. \n3) Add the supplier back to this Job."
                                ,"Missing Email Address", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }
    
    public boolean hasQtys() {        
        boolean qsOK = true;
        if ( dataRFQMatrix.assortment ){
            for ( int i = 0; i < dataRFQMatrix.getVICount(); i++ ){ 
                if ( dataRFQMatrix.getQCount(i) < 1 )
                    qsOK = false;
                else 
                    for (int q = 0; q < dataRFQMatrix.getQCount(i); q++)
                        if ( dataRFQMatrix.getQuantity(i, q) < 1 )
                            qsOK = false;
            }
        } else 
            if ( dataRFQMatrix.getQCount(0) < 1 )
                qsOK = false;
            else 
                for (int q = 0; q < dataRFQMatrix.getQCount(0); q++)
                    if ( dataRFQMatrix.getQuantity(0, q) < 1 )
                        qsOK = false;
        return qsOK;
    }
    
    public boolean isActive() {
        return job_Record.getbyteValue("JOBACT") == 1;
    }
    
    public boolean isMetric() {
        return Global.isMetric(job_Record.getbyteValue("METRIC"));
    }

    public String getLengthUnitLabel() {
        return Global.getLengthUnitLabel( job_Record.getbyteValue("METRIC") );
    }
    
    public String getWeightUnitLabel() {
        return Global.getWeightUnitLabel( job_Record.getbyteValue("METRIC") );
    }
    
    public int getExtAcctPOSync(){
        return job_Record.getintValue("EXTACCTSYNC");
    }
    
    public void setExtAcctPOSync( int status ){
        job_Record.setValue("EXTACCTSYNC", status);
    }
    
    public void eraseExtAcctData(){
        job_Record.setValue("QBTxnID", "");
        job_Record.setValue("QBEdSeq", "");
        setExtAcctPOSync( 0 );
    }
    
    public void lockBidMatrix(){
        if ( !dataRFQMatrix.isLocked() ) {
            String lockUTC = Calendar.getInstance().getTimeInMillis() + "";
            for ( int i = 0; i < bidder_List.size(); i++){
                Data_RFQ_Bid nextbsr = bidder_List.get(i);
                try {
                    if ( !nextbsr.getPriceMatrix().isLocked() ) {
                        nextbsr.setMatrix( dataRFQMatrix );
                        nextbsr.getPriceMatrix().lockMatrix(lockUTC);
                    }
                } catch (Exception e) {
                }
            }
            dataRFQMatrix.lockMatrix(lockUTC);
        }
    }

    public boolean hasCollation(){
        ParseXML kitData = job_Record.getParseXMLValue("KITDATA");
        ArrayList<ParseXML> al = kitData.findOccurancesOf("KIType", new ArrayList<ParseXML>());
        return !al.isEmpty();
    }
    
    public void setSpecType( String type ){
        int st = 0;
        if ( type.toLowerCase().contains("flexi") )
            st = Job_Record_Data.SPEC_FLEXI;
        if ( type.toLowerCase().contains("multi") )
            st = Job_Record_Data.SPEC_MULTI;
        job_Record.setValue("QSPEC", (byte)st);
        dataRFQMatrix.setBidParam( "QSPEC", st+"");
        dataRFQMatrix.assortment = st == Job_Record_Data.SPEC_MULTI;
    }
    public String getSpecType(){    
        byte b = getbyteValue("QSPEC");
        if ( b == Job_Record_Data.SPEC_MULTI )
            b = Job_Record_Data.SPEC_KIT_ONLY;
        return Global.optsSpecTypes[b];
    }
    
    public void setAndLogActive( boolean newval ) throws Exception{
        if ( isReadOnly )
            throw new Exception("Job is set to Read-Only.");
        if ( !isLocked() )
            throw new Exception("Job is not Locked for editing.");
        boolean isActive = job_Record.getbyteValue("JOBACT") > 0;
        if ( newval == isActive )
            return;
        if ( newval ) {
            job_Record.setValue("JOBACT", new Byte("1"));
            logHistoryEntry( "Job Reactivated \n");
        } else {
            job_Record.setValue("JOBACT", new Byte("0"));
            logHistoryEntry( "Job Deactivated \n");           
        }        
    }

    public void setAndLogJobStatusChange(String jsstr) throws Exception {
        Byte jsb = Util_JobStatus.getValue(jsstr);
        if ( jsb < 0 )
            throw new Exception("Supplied Job Status level does not exist.");
        setAndLogJobStatusChange(jsb);
    }

    public void setAndLogJobStatusChange(Byte jsb) throws Exception {
        if ( isReadOnly )
            throw new Exception("Job is set to Read-Only.");
        if ( !isLocked() )
            throw new Exception("Job is not Locked for editing.");
        Byte oldjsb = job_Record.getbyteValue("JOBSTATUS");
        if ( jsb.equals(oldjsb) )
            return;
        job_Record.setValue("JOBSTATUS", jsb);
        
        String logtext = "Job Status set to: " + Util_JobStatus.getStatus(jsb) + "\n";
        
        if ( oldjsb.equals(Util_JobStatus.AWARDED)
                && Util_JobStatus.compare(jsb, Util_JobStatus.AWARDED) > 0
                    && Util_JobStatus.compare(jsb, Util_JobStatus.COMPLETE) < 0 ) {
            recordProdSchedule(Global.mainApplicationPanel);
        }

        if ( jsb.equals(Util_JobStatus.COMPLETE)) {
// Then we need to set a completion date.
            if ( job_Record.getStringValue("COMPDATE").isEmpty() ){
                String compDate = user.dateFormat(Util_P3Dates.get_Todays_Text());
                job_Record.setValue("COMPDATE", user.dateEuro2US(compDate));
                logtext += "Completion Date Set to: " + compDate + "\n";
            }
        }
        logHistoryEntry( logtext );        
    }
    
    public boolean updateStatusPrompt(Component c, Byte newLevel, int promptEvent, String message, String title){
        byte currentLevel = getbyteValue("JOBSTATUS");
        if ( Util_JobStatus.compare(currentLevel, newLevel) < 0 ){
            if ( user.promptUserForDecision(c, promptEvent, message, title) )
            try {
                setAndLogJobStatusChange( newLevel );
                return true;
            } catch (Exception jse) {
                JOptionPane.showMessageDialog(c, "Cannot modify Job Status\nReason: " + jse.getMessage());
            }
        }
        return false;
    }

    public boolean logHistoryEntry(String event) {
        if ( isReadOnly )
            return false;
        String logtext = user.getCurrentDateTimeString() + " - " + event;
        if ( !logtext.endsWith("\n"))
                logtext += "\n";
        logtext += "By: " + user.user_Email + "\n\n";
        job_Record.setValue("HISTORY", logtext + job_Record.getStringValue("HISTORY") );
        return true;
    }
    
    public void setActiveStatus( Component c,boolean activeOn ) {
        setActiveStatus( c, activeOn, true );
    }
    
    public void setActiveStatus( Component c,boolean activeOn, boolean showCompletePrompt ) {
        String logtext;

        if ( activeOn ) {
            job_Record.setValue("JOBACT", new Byte("1"));
            logtext = "Job Reactivated: \n";
        } else {
            job_Record.setValue("JOBACT", new Byte("0"));
            logtext = "Job Deactivated: \n";

            if ( job_Record.getStringValue("COMPDATE").equals("")
                    && !activeOn ) {       
                        Object compDate = (Object) user.dateFormat(Util_P3Dates.get_Todays_Text());    
                        if ( showCompletePrompt )
                            compDate = JOptionPane.showInputDialog(c
                                , "No completion date is set for this job. If you would \n"
                                + "like to set one, adjust and confirm the completion \n"
                                + "date below and select OK. \n"
                                + "Or, select Cancel to skip setting the completion date.\n"
                                , "Set Completion Date", JOptionPane.QUESTION_MESSAGE
                                , null, null, compDate );
                if ( compDate == null || compDate.equals("") ) {
                } else {
                    String cd = user.dateEuro2US(compDate.toString());
                    job_Record.setValue("COMPDATE", cd);
                    logtext += "Completion Date Set to: " + compDate + "\n";
                }
            }
        }
        logHistoryEntry( logtext );
    }
    
    public Data_Row_Customer getCustomer( ) {
        String p3id = job_Record.getStringValue("JOBDEPTNUM");
        return Data_TableCustomers.get_Pointer().getCustomerRecordByID( p3id );
    }
    
}
