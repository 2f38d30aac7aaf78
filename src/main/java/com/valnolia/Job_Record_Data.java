/*
 * Keeps one print job in memory, with typed job fields, press components, supplier bids with their
 * price matrices, kit data and a project link, and reads and writes it as a job file through a
 * Virtualfile. load_Job_Record_From_File reads either the XML layout that job2xml writes or the
 * null-terminated token layout, walking tokens with getToken and getElement, and then converts
 * legacy fields into newer structures. Changes belong between lock (or lockAndLoad) and
 * save_Job_Record_File followed by unlock. Reads go through getStringValue: typed Record_Elements
 * first, then the free-form jobRecordNode, then the order, then values derived from bids, the
 * matrix and order-portal records.
 */
package com.valnolia;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * Implements RFQ_Container for one job. An instance is tied to the file name in targetname and
 * keeps every loaded part of that job in its own fields. The inner classes Job_Record,
 * Component_Subrecord and Component_Table_Model read and change those fields through the enclosing
 * instance.
 */
public class Job_Record_Data implements RFQ_Container {
    public static final int JOBNUMBERMAXLENGTH = 25;
    public static final int JOBNAMEMAXLENGTH = 50;
    /**
     * Labels for the COVRG1 and COVRG2 bytes of a component. getInksText reads indices 0 to 2 and
     * adds no coverage text for any other value.
     */
    public static final String[] COVERAGE_TYPES = {"Light Coverage", "Medium Coverage", "Heavy Coverage"};
    /**
     * Labels returned by getBidStatusText. The choice depends on the bids-due toggle, the lock
     * state of the master matrix and the sealed-bid request.
     */
    public static final String RFQ_PLANNED = "RFQ Not sent yet";
    public static final String RFQ_SEALED = "Wait Sealed Bids";
    public static final String RFQ_OPEN = "Wait for Quotes";
    public static final String RFQ_CLOSED = "RFQ Closed";
    /**
     * Labels returned by getDeadlineLabel for the art, proof and delivery dates, which the
     * LABEL_*_DATE tokens show.
     */
    public static final String DATE_ANTICIPATED = "Anticipated";
    public static final String DATE_ACTUAL = "Final";
    /**
     * Values stored in the QSPEC byte; they index SPEC_TYPE_LABELS for the STRING_SPECTYPE token.
     * setSpecType writes only DETAIL, FLEXI or MULTI. getSpecDataArrayList treats FLEXI (1) and
     * MULTI (4) specially and sends every other value down the per-component path.
     */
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
    /**
     * Document and message type codes. getReportContentPage, getDocTypeLabel, getEMMessageType,
     * getSuggestedStatus, getPromptType and emailReport compare against the literal numbers, not
     * these names, so a code changed here must be changed in those methods too.
     */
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
    /**
     * Holds the same fifteen codes as the JRT_ constants, in ascending order, without their names.
     */
    static final int[] MSG_TYPES = {2001, 2002, 2003, 2004, 2005, 2006, 2100, 2101, 2102, 2201, 2202, 2203, 2204, 2205,
            2301};

    /**
     * Static settings object shared by every job instance and taken once when the class is
     * initialised. It supplies the current user's email, date formats, defaults for new jobs,
     * enterprise rights and the API base URL.
     */
    static Data_User_Settings user = Data_User_Settings.get_Pointer();

    /**
     * Order data of this job. It is created with this instance and rebound through order.setJob at
     * the end of loading. getStringValue asks it for tokens that neither the typed fields nor
     * jobRecordNode answer.
     */
    Data_Job_Order order = new Data_Job_Order(this);
    /**
     * Job file name. It names the Virtualfile and keys both the order-portal API requests and the
     * file-creation-date lookup. createNewJobFileName replaces it while it searches for a free
     * name.
     */
    String targetname = "NoneSpecified";
    /**
     * Parent component for dialogs raised while locking, saving and loading.
     */
    Component centeron = null;
    /**
     * While true, getToken returns the current parseDtl node without advancing, so the first
     * top-level element of an XML file is not skipped. Loading sets it to true just before the
     * token loop.
     */
    boolean xmlfirst = true;
    /**
     * parseJob is the root of the parsed XML file. parseDtl is the cursor that getToken moves over
     * the top-level elements. The loaders for bids, components and project data read the element
     * under the cursor as the body of the current token.
     */
    ParseXML parseJob;
    ParseXML parseDtl;
    /**
     * Sibling list that getparm parses from XMLPARMS and keeps for later calls; null until the
     * first successful parse.
     */
    ParseXML jobxmlparms = null;
    /**
     * True for an XML job file, false for the null-terminated token layout. getToken, getElement
     * and the section loaders branch on it.
     */
    boolean prjisxml = false;
    /**
     * Set to true by a completed load and by createNewJobFileName. While it is false, lock reads
     * the job file first, so ownership is checked against the stored CREATOR.
     */
    boolean loadStatus= false;
    /**
     * Set when the signature or a legacy string cannot be read.
     */
    boolean invalidTokens = false;

    static final String JOBTAG = "P3Job";
    /**
     * Holds every value whose token has no Record_Element, for example KITDATA, DISTDATA,
     * ITEMCODE, CURISOCODE, SAVEBASE1 and NEEDQDATE. job2xml writes it as one element named by
     * JOBTAG. Loading moves that element's children back here when it meets the P3Job token.
     */
    ParseXML jobRecordNode = new ParseXML(JOBTAG);

    /**
     * Typed job fields, looked up by token through the record's Element_List.
     */
    Job_Record job_Record = new Job_Record();
    /**
     * Press components in report and table order; job2xml writes them in this order inside
     * COMPPTR.
     */
    ArrayList<Component_Subrecord> component_List = new ArrayList<>();
    /**
     * Created on first use by getAttachmentsContainer.
     */
    private Attachments_Container attachmentsContainer;

    /**
     * KITDATA node of the job and the tree behind rootKitItem. save_Job_Record_File writes it back
     * into KITDATA before serialising.
     */
    ParseXML kitRecord = null;
    KitItem rootKitItem = null;

    /**
     * One Data_RFQ_Bid per supplier on the job, each with its own price matrix. The averages,
     * counts and award methods loop over this list, and bidder_Table_Model is built on this same
     * list reference.
     */
    ArrayList<Data_RFQ_Bid> bidder_List = new ArrayList<>();
    Bidder_Table_Model bidder_Table_Model = new Bidder_Table_Model(bidder_List);
    
    /**
     * myProject is the project object handed in by the caller through loading. projectData is the
     * BUDSPTR record, either a PROJECTFILE link or embedded proposal data, which job2xml appends
     * to the file.
     */
    Data_Project myProject = null;
    Data_Record projectData = null;
    
    /**
     * Master RFQ matrix holding quantities, items, response fields and bid parameters.
     * save_Job_Record_File stores its nodes in PRICEMATRIX, and lockBidMatrix hands it to each
     * unlocked bid.
     */
    Data_RFQ_Matrix dataRFQMatrix = new Data_RFQ_Matrix();
    
    /**
     * Order price and quantity, parsed from ORDPRICE and ORDQUANT by recalculateSavings.
     */
    double ordPrice = 0;
    double ordQuantity = 0;
    /**
     * Savings base labels read from SAVEBASE1 and SAVEBASE2 by recalculateSavings, after numeric
     * codes are replaced by Job_Notes_Panel labels.
     */
    String sb1 = "";
    String sb2 = "";   
    
    /**
     * Results of recalculateSavings. savingsHigh and savingsLow are written by getAverageBidValue
     * when its setSavings argument is true. getStringValue formats savingsAmt, savingsQty,
     * savingsPri and savingsStart only while savingsAmt is non-zero.
     */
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
    
    /**
     * Cost model loaded at the end of reading the job. Its costTotal and qtyTotal feed ACTUALCOST,
     * ACTUALQUANTITY and one of the savings price bases.
     */
    Job_Record_CostModel jrcm = new Job_Record_CostModel();

    /**
     * Order-portal records fetched over the API on first request and then kept for the life of
     * this object. Changes made on the server afterwards are not seen until a new instance fetches
     * them.
     */
    ArrayList<P3Json> orderPortalRecord = null;
    ArrayList<P3Json> orderVersionRecords = null;
    ArrayList<P3Json> orderShipmentRecords = null;
    ArrayList<P3Json> orderInvoiceRecords = null;
           
    /**
     * File handle for targetname; locking, unlocking, the existence check and saving go through
     * it.
     */
    Virtualfile myVF;
    
    /**
     * While true, lock, saving, history logging and the status setters refuse to change the job.
     */
    boolean isReadOnly = false;
    
    /**
     * Binds the instance to a file name and a dialog parent without reading anything. Callers load
     * through lockAndLoad, lock or a load_Job_Record_From_File overload.
     */
    protected Job_Record_Data( String fn, 
                            Component co
                            ){
        centeron = co;
        targetname = fn;
        // Names of five characters or fewer leave myVF null, which isLocked reports as unlocked.
        // createNewJobFileName assigns a file object of its own.
        if ( targetname.length() > 5 )
            myVF = new Virtualfile(6, targetname);
    }
    
    /**
     * Virtualfile.exists(false) returns -1 for a missing file; any other value counts as present.
     */
    public boolean fileExists(){
        return myVF.exists(false) != -1;
    }
    
    /**
     * Locks first, so no other user can change the file between the read and a later save. If the
     * read fails, the lock is released again and false is returned. lock itself reads the file
     * when nothing has been loaded yet.
     */
    public boolean lockAndLoad(){
        if ( !lock(true) )
            return false;
        if ( load_Job_Record_From_File( targetname ) ) 
            return true;
        unlock();
        return false;
    }
    
    /**
     * Unlocks even when the write failed, so the returned flag is the only sign of a lost save.
     */
    public boolean saveAndUnlock(){
        boolean saved = save_Job_Record_File();
        unlock();
        return saved;
    }
    
    /**
     * Same as lock(true): a refused ownership check is explained to the user in a dialog.
     */
    public boolean lock(){
        return lock( true );
    }
    /**
     * Returns false without touching the file for a read-only job or for a user with owner rights
     * 2. Otherwise it returns the Virtualfile lock result. An exception from the lock is shown in
     * a log dialog and also gives false.
     */
    public boolean lock( boolean verbose ){
        if ( isReadOnly )
            return false;
        // The owner check reads CREATOR, so an unloaded job is read first; the load result is not
        // consulted here.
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

    /**
     * Releases the file lock and tries again when Virtualfile.unlock returns false or throws. The
     * loop runs with tries at 1, 2, 3 and 4. An exception raised while tries is 3 is shown and
     * ends the method with false; after the fourth failed attempt, false is returned without a
     * message.
     */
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
    
    /**
     * A job without a file object counts as unlocked. Saving, setProjectFN, the status setters and
     * isOkToSendMessage rely on this test.
     */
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
        // Builds one container per job instance on first use, with this job as its owner.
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
    
    /**
     * Reads the rate card named by RATECARDID and loads each of its attachment containers with c
     * as dialog parent. Any exception is swallowed, so a missing or unreadable rate card gives an
     * empty list, or the containers gathered before the failure.
     */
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
        
    /**
     * Empty when no BUDSPTR record was loaded or created; otherwise the PROJECTFILE value of that
     * record.
     */
    public String getProjectFN() {
        if ( projectData == null )
            return "";
        return projectData.getStringValue("PROJECTFILE");
    }

    /**
     * Returns false unless the job is locked, and creates the BUDSPTR record on first use. The
     * link reaches disk only with the next save.
     */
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

    /**
     * An implied quantity counts only for single-item matrices; a multi-item matrix gives false
     * regardless of IMPLQNT.
     */
    public boolean hasIPC(){
        if ( dataRFQMatrix.isMultiItem() )
            return false;
        return !job_Record.getStringValue( "IMPLQNT" ).isEmpty();
    }
    
    /**
     * Runs its checks in order and stops at the first failure with a warning dialog. It needs at
     * least one bidder, at least one item for a multi-item matrix, quantities that pass hasQtys,
     * and an email address on every bidder.
     */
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
    
    /**
     * For a multi-item matrix, every item must have at least one quantity and each quantity must
     * be at least 1; a single-item matrix checks item 0 the same way. An item with quantities 500
     * and 0 gives false, as does an item with no quantities.
     */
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
    
    /**
     * Only the byte value 1 counts as active here, while setAndLogActive reads any value above
     * zero as active.
     */
    public boolean isActive() {
        return job_Record.getbyteValue("JOBACT") == 1;
    }
    
    /**
     * The METRIC byte holds the unit style; Global maps it to the metric flag and to the length
     * and weight labels.
     */
    public boolean isMetric() {
        return Global.isMetric(job_Record.getbyteValue("METRIC"));
    }

    public String getLengthUnitLabel() {
        return Global.getLengthUnitLabel( job_Record.getbyteValue("METRIC") );
    }
    
    public String getWeightUnitLabel() {
        return Global.getWeightUnitLabel( job_Record.getbyteValue("METRIC") );
    }
    
    /**
     * EXTACCTSYNC has no typed element, so it is kept in jobRecordNode and parsed by
     * Job_Record.getintValue.
     */
    public int getExtAcctPOSync(){
        return job_Record.getintValue("EXTACCTSYNC");
    }
    
    public void setExtAcctPOSync( int status ){
        job_Record.setValue("EXTACCTSYNC", status);
    }
    
    /**
     * Clears both stored external transaction values together with the sync status, so the job
     * reads as not yet synchronised.
     */
    public void eraseExtAcctData(){
        job_Record.setValue("QBTxnID", "");
        job_Record.setValue("QBEdSeq", "");
        setExtAcctPOSync( 0 );
    }
    
    /**
     * Freezes the master matrix and every unlocked bid matrix under one timestamp taken from the
     * current clock in milliseconds. Each such bid first receives the master matrix through
     * setMatrix, so it holds the requested quantities and fields as they stand at locking time. A
     * bid that throws is skipped. Nothing happens when the master matrix is already locked.
     */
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

    /**
     * True when the KITDATA tree contains at least one KIType node anywhere below it.
     */
    public boolean hasCollation(){
        ParseXML kitData = job_Record.getParseXMLValue("KITDATA");
        ArrayList<ParseXML> al = kitData.findOccurancesOf("KIType", new ArrayList<ParseXML>());
        return !al.isEmpty();
    }
    
    /**
     * Maps free text to a spec type. Text containing "multi" gives SPEC_MULTI even when it also
     * contains "flexi"; text with "flexi" alone gives SPEC_FLEXI; anything else gives SPEC_DETAIL.
     * The value goes to the QSPEC byte and to the matrix's QSPEC parameter, and the matrix becomes
     * an assortment exactly for SPEC_MULTI.
     */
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
    /**
     * SPEC_MULTI is reported through the SPEC_KIT_ONLY index into Global.optsSpecTypes; other
     * QSPEC bytes index that array directly.
     */
    public String getSpecType(){    
        byte b = getbyteValue("QSPEC");
        if ( b == Job_Record_Data.SPEC_MULTI )
            b = Job_Record_Data.SPEC_KIT_ONLY;
        return Global.optsSpecTypes[b];
    }
    
    /**
     * Throws for a read-only or unlocked job. A value equal to the current state changes and logs
     * nothing. Otherwise JOBACT becomes 1 or 0 and a history entry is written.
     */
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

    /**
     * Translates a status name with Util_JobStatus.getValue; a negative code means the name is
     * unknown.
     */
    public void setAndLogJobStatusChange(String jsstr) throws Exception {
        Byte jsb = Util_JobStatus.getValue(jsstr);
        if ( jsb < 0 )
            throw new Exception("Supplied Job Status level does not exist.");
        setAndLogJobStatusChange(jsb);
    }

    /**
     * Throws for a read-only or unlocked job and returns silently when the status is unchanged.
     * Otherwise it stores the status, may record the schedule, may set a completion date, and logs
     * one history entry that covers all of these changes.
     */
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
        
        // Leaving AWARDED for a status strictly between AWARDED and COMPLETE copies the current
        // art, proof and delivery dates into their recorded R fields through recordProdSchedule.
        if ( oldjsb.equals(Util_JobStatus.AWARDED)
                && Util_JobStatus.compare(jsb, Util_JobStatus.AWARDED) > 0
                    && Util_JobStatus.compare(jsb, Util_JobStatus.COMPLETE) < 0 ) {
            recordProdSchedule(Global.mainApplicationPanel);
        }

        if ( jsb.equals(Util_JobStatus.COMPLETE)) {
// Then we need to set a completion date.
            if ( job_Record.getStringValue("COMPDATE").isEmpty() ){
                // Today's date is stored after conversion by dateEuro2US, while the log shows the
                // user-formatted text. An existing COMPDATE is left unchanged.
                String compDate = user.dateFormat(Util_P3Dates.get_Todays_Text());
                job_Record.setValue("COMPDATE", user.dateEuro2US(compDate));
                logtext += "Completion Date Set to: " + compDate + "\n";
            }
        }
        logHistoryEntry( logtext );        
    }
    
    /**
     * Only raises the status. When the current level compares lower than newLevel and the user
     * confirms the prompt, the change is applied and logged, and true is returned. A change
     * refused for a read-only or unlocked job is reported in a dialog and gives false, as do a
     * declined prompt and a level that is not higher.
     */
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

    /**
     * Prepends the entry, so HISTORY reads newest first. Each entry is the user's current
     * date-time, " - ", the event text ending in a newline, a "By:" line with the user's email,
     * and a blank line. getCreator relies on this layout.
     */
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
    
    /**
     * Sets JOBACT and logs without checking the lock or read-only state. Deactivating a job
     * without a completion date offers today's date: it is editable in a dialog when
     * showCompletePrompt is true and taken as is otherwise. Cancel or an empty entry leaves
     * COMPDATE empty.
     */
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
                    // The entered text is converted by dateEuro2US before it is stored, while the
                    // log keeps the text as entered.
                    String cd = user.dateEuro2US(compDate.toString());
                    job_Record.setValue("COMPDATE", cd);
                    logtext += "Completion Date Set to: " + compDate + "\n";
                }
            }
        }
        logHistoryEntry( logtext );
    }
    
    /**
     * Looks the customer up in the customer table by the id stored in JOBDEPTNUM.
     */
    public Data_Row_Customer getCustomer( ) {
        String p3id = job_Record.getStringValue("JOBDEPTNUM");
        return Data_TableCustomers.get_Pointer().getCustomerRecordByID( p3id );
    }
    
  /**
   * Returns true at once when cust has the id already stored in JOBDEPTNUM. With updateProject and
   * a project present, the change goes to the project, which is locked, read, changed, written and
   * unlocked when not already locked; the job's own customer fields are not written in that
   * branch, and a project that cannot be locked gives false. Otherwise a null cust clears the
   * customer fields, and a customer copies its columns in, keeping the old SALESREP when the
   * customer has none.
   */
  public boolean setCustomer(Data_Row_Customer cust, boolean updateProject) {                       
    if ((cust != null) && (cust.getVal(0).equals(job_Record.getStringValue("JOBDEPTNUM")))) return true;

    if (updateProject && (myProject != null)) {
      if (myProject.isLocked())myProject.setCustomer(cust);
      else { // lock, update and release the linked project
        if (!myProject.lockFile(null)) {
          JOptionPane.showMessageDialog(null, "The customer cannot be modified at this time.\n" + "The project associated with this job \ncould not be locked for modification. \n", "Project Sync Alert", JOptionPane.INFORMATION_MESSAGE);
          return false;
        }
        myProject.readFile(this);
        myProject.setCustomer(cust);
        myProject.writeFile();
        myProject.unlockFile();
      }
      return true;
    }
    else {
      if (cust == null) {
        job_Record.setValue("JOBDEPTNUM","");
        job_Record.setValue("JOBDEPT","");
        job_Record.setValue("CUSTACCTCD","");
        job_Record.setValue("CUSTCCEMAIL","");
        job_Record.setValue("CUSTEMAIL","");
        job_Record.setValue("CUSTTEXT","");
        job_Record.setValue("SALESREP","");
      } else {
        job_Record.setValue("JOBDEPTNUM",cust.getVal(0));
        job_Record.setValue("JOBDEPT",cust.getVal(2));
        job_Record.setValue("CUSTACCTCD",cust.getVal(19));
        job_Record.setValue("CUSTCCEMAIL",cust.getVal(12));
        job_Record.setValue("CUSTEMAIL",cust.getVal(11));
        job_Record.setValue("CUSTTEXT",cust.getCustAdressBlock());

        String newSalesRep = cust.getVal(22);
        if (!newSalesRep.isEmpty()) job_Record.setValue("SALESREP",newSalesRep);
      }
      return true;
    }
  }

  /**
   * An unchanged sales rep returns true at once. With updateProject and a project, the project
   * gets the value first: it is locked, read, written and unlocked when needed, then rescanned in
   * the projects table. A failed project lock returns false before the job changes; in every other
   * case the job's SALESREP is set.
   */
  public boolean setSalesRep(String salesRep, boolean updateProject) {
    if (salesRep.equals(job_Record.getStringValue("SALESREP"))) return true;

    if (updateProject && (myProject != null)) {
      if (myProject.isLocked())myProject.setSalesRep(salesRep);
      else { // lock, update and release the linked project
        if (!myProject.lockFile(null)) {
          String srl = user.networkdata.getCustomLabelValue(1);
          JOptionPane.showMessageDialog(null, "The " + srl + " cannot be modified at this time.\n" + "The project associated with this job \ncould not be locked for modification. \n", "Project Sync Alert", JOptionPane.INFORMATION_MESSAGE);
          return false;
        }
        myProject.readFile(this);
        myProject.setSalesRep(salesRep);
        myProject.writeFile();
        myProject.unlockFile();
        // Rescans the project row so the projects table shows the new sales rep.
        Data_TableProjects.get_Pointer().scanProject(centeron, myProject);
      }
    }

    job_Record.setValue("SALESREP",salesRep);

    return true;
  }

  /**
   * Builds seven-column rows for the spec report. A flexi spec (QSPEC 1) gives one row with BSPEC
   * in column 6. A multi-item spec (QSPEC 4) gives one row per matrix item, with its spec text in
   * column 6. Any other value gives one row per component from getSpecReportValues, and only the
   * first of those rows carries the job spec text.
   */
  public ArrayList<String[]> getSpecDataArrayList() {
    ArrayList<String[]> retval = new ArrayList<>();
    byte specType = job_Record.getbyteValue("QSPEC");
    if (specType == 1) {
      String[] row = new String[7];
      row[6] = job_Record.getStringValue("BSPEC");
      retval.add(row);

    } else if (specType == 4) {
      for (int i = 0; i < dataRFQMatrix.itm.getRowCount(); i++) {
        String[] row = new String[7];
        row[6] = dataRFQMatrix.itm.getSpecTextAt(i);
        retval.add(row);
      }
    } else {
      boolean firstRow = true;
      for (Component_Subrecord next: component_List) {
        retval.add(next.getSpecReportValues(firstRow));
        firstRow = false;
      }
    }
    return retval;
  }

  /**
   * METRIC 0 and 3 give " in", 1 and 4 give " cm", 2 and 5 give " mm"; other values fall back to "
   * in". Values 3 to 5 also swap the dimension order, which getFlopDimensions reports.
   */
  public String getUnitsLabel() {
    String units;
    boolean switchdims = false;
    units = " in";
    if (job_Record.getbyteValue("METRIC") == 1) units = " cm";
    if (job_Record.getbyteValue("METRIC") == 2) units = " mm";
    if (job_Record.getbyteValue("METRIC") == 3) {
      units = " in";
      switchdims = true;
    }
    if (job_Record.getbyteValue("METRIC") == 4) {
      units = " cm";
      switchdims = true;
    }
    if (job_Record.getbyteValue("METRIC") == 5) {
      units = " mm";
      switchdims = true;
    }
    return units;
  }

  /**
   * True for METRIC above 2, which makes getDimensions print the second dimension first.
   */
  public boolean getFlopDimensions() {
    return (job_Record.getbyteValue("METRIC") > 2);
  }

  public String get_Spec_Text() {
    return JobSpecString.get_Spec_Text(this);
  }

  /**
   * Resolves a token in a fixed order: NEEDQDATE from the master matrix, then a typed element,
   * then a non-empty jobRecordNode value, then a non-empty order value, then the derived tokens
   * below. An unknown token gives an empty string. Job_Record.getStringValue comes back here, so a
   * typed read of a token such as QUANT1 also reaches these fallbacks.
   */
  public String getStringValue(String token) {
    if (token.equals("NEEDQDATE")) return dataRFQMatrix.getBidsDueDateString();

    Record_Element recElement = job_Record.get_Record_Element(token);
    if (recElement != null) {
      // Type 3 elements (COMPPTR) return their XML text. Type 10 elements are not turned into text
      // here, and the search goes on to the later sources.
      if (recElement.DataType == 0) return recElement.Data0;
      if (recElement.DataType == 1) return recElement.Data1+"";
      if (recElement.DataType == 2) return recElement.Data2+"";
      if (recElement.DataType == 3) return recElement.Data3.getXML();
    }

    ParseXML target = jobRecordNode.getFirstSubNode(token);
    if (target != null) {
      if (!target.dataValue.isEmpty()) return target.dataValue;
    }
    
    // An empty order value is treated as absent, so the derived tokens below can still answer.
    String val = order.getStringValue(token);
    if (!val.isEmpty()) return val;

    // QUANT1 to QUANT4 read the first four quantities of item 0 in the master matrix when no
    // stored value exists.
    if (token.equals("QUANT1")) return dataRFQMatrix.getQuantityText(0,0);
    if (token.equals("QUANT2")) return dataRFQMatrix.getQuantityText(0,1);
    if (token.equals("QUANT3")) return dataRFQMatrix.getQuantityText(0,2);
    if (token.equals("QUANT4")) return dataRFQMatrix.getQuantityText(0,3);

    if (token.equals("JOB_INDEX")) return getJobFileName();
    if (token.equals("JOBITEMINX")) return job_Record.getItemCode();
    if (token.equals("PROJECTFILE")) return getProjectFN();
    if (token.equals("SPECCOMPS")) return component_List.size()+"";
    if (token.equals("NUMBIDDERS")) return bidder_List.size()+"";
    if (token.equals("NUMBIDS")) return getCountOfBidsReceived()+"";
    // CREATEDDATE is the file's creation date in Global's fourteen-character format.
    if (token.equals("CREATEDDATE")) return Global.simpleDateFormat14.format(P3Util.getFileCreationDate(targetname));

    if (token.equals("ACTUALCOST")) return Global.noCommaFormat.format(jrcm.costTotal);
    if (token.equals("ACTUALQUANTITY")) return jrcm.qtyTotal+"";

    // Average bids over all bidders for quantity columns 0 to 3 of group 0, row 0; bidders without
    // a value are left out of the average.
    if (token.equals("AVEBID1")) return Global.noCommaFormat.format(getAverageBidValue(0,0,0,false,0,""));
    if (token.equals("AVEBID2")) return Global.noCommaFormat.format(getAverageBidValue(0,1,0,false,0,""));
    if (token.equals("AVEBID3")) return Global.noCommaFormat.format(getAverageBidValue(0,2,0,false,0,""));
    if (token.equals("AVEBID4")) return Global.noCommaFormat.format(getAverageBidValue(0,3,0,false,0,""));
    // AVEBIDIQ asks for the column whose index equals the quantity count of item 0, and passes the
    // IMPLQNT text as the packed argument.
    if (token.equals("AVEBIDIQ")) return Global.noCommaFormat.format(getAverageBidValue(0,dataRFQMatrix.getQCount(0),0,false,0,getStringValue("IMPLQNT")));

    // These four savings values are returned only while savingsAmt is non-zero; otherwise the
    // tokens fall through to the empty result.
    if (token.equals("savingsAmt") && savingsAmt!=0) return Global.noCommaFormat.format(savingsAmt);
    if (token.equals("savingsQty") && savingsAmt!=0) return Global.noCommaFormat.format(savingsQty);
    if (token.equals("savingsPri") && savingsAmt!=0) return Global.noCommaFormat.format(savingsPri);
    if (token.equals("savingsStart") && savingsAmt!=0) return Global.noCommaFormat.format(savingsStart);

    // The LABEL_ tokens combine the X-prefixed toggle bytes with the dates. The bids-due label
    // reads closed when XNEEDQDATE is non-zero; a deadline label reads anticipated when its toggle
    // is 0 or its date is missing.
    if (token.equals("LABEL_RFQ_DATE")) return getBidStatusText(getbyteValue("XNEEDQDATE")!=0, dataRFQMatrix.getBidsDueDateString().isEmpty());
    if (token.equals("LABEL_ART_DATE")) return getDeadlineLabel(getbyteValue("XTOPRNDATE")==0, getDateValue("TOPRNDATE"));
    if (token.equals("LABEL_PRF_DATE")) return getDeadlineLabel(getbyteValue("XPROOFDATE")==0, getDateValue("PROOFDATE"));
    if (token.equals("LABEL_DEL_DATE")) return getDeadlineLabel(getbyteValue("XDUEDATE")==0, getDateValue("DUEDATE"));

    // These tokens index label arrays with the stored byte, so the byte must be a valid index into
    // the array it selects from.
    if (token.equals("STRING_ACTIVE")) return Global.ACTIVE_LABELS[getbyteValue("JOBACT")];
    if (token.equals("STRING_STATUS")) return Util_JobStatus.getStatus(getbyteValue("JOBSTATUS"));
    if (token.equals("STRING_SPECTYPE")) return SPEC_TYPE_LABELS[getbyteValue("QSPEC")];
    if (token.equals("STRING_METRIC")) return Global.optsmet[getbyteValue("METRIC")];
    if (token.startsWith("STRING_RATING")) return getRatingString(token);
    if (token.startsWith("STRING_CREATOR")) return getCreator();

    return "";
  }

  /**
   * Lets the inner Job_Record class, whose own getStringValue hides this method, reach the outer
   * lookup.
   */
  private String getStrValue(String token) {
    return getStringValue(token);
  }

  public byte getbyteValue(String token) {
    return job_Record.getbyteValue(token);
  }

  public void setByteValue(String token, Byte b) {
    job_Record.setValue(token, b);
  }

  /**
   * Date reads go through Job_Record.getDateValue, which also handles NEEDQDATE and the
   * portal-derived tokens.
   */
  public Date getDateValue(String token) {
    return job_Record.getDateValue(token);
  }

  public void setDateValue(String token, Date d) {
    job_Record.setDateValue(token, d);
  }

  public ArrayList<P3Json> getOrderPortalRecord() {
    // Fetches the job's order record from the order endpoint of the user's API URL on the first
    // call and reuses that list afterwards. The three methods below work the same way for
    // versions, shipments and invoices.
    if (orderPortalRecord == null) orderPortalRecord = APIRequest.getJSONFromP3API(user.getAPIURL()+ "/job/order/" + targetname);
    return orderPortalRecord;
  }

  public ArrayList<P3Json> getOrderVersionRecords() {
    if (orderVersionRecords == null) orderVersionRecords = APIRequest.getJSONFromP3API(user.getAPIURL() + "/job/order_versions/" + targetname);
    return orderVersionRecords;
  }

  public ArrayList<P3Json> getOrderShipmentRecords() {
    if (orderShipmentRecords == null) orderShipmentRecords = APIRequest.getJSONFromP3API(user.getAPIURL() + "/job/order_shipments/" + targetname);
    return orderShipmentRecords;
  }

  public ArrayList<P3Json> getOrderInvoiceRecords() {
    if (orderInvoiceRecords == null) orderInvoiceRecords = APIRequest.getJSONFromP3API(user.getAPIURL() + "/job/order_invoices/" + targetname);
    return orderInvoiceRecords;
  }

  /**
   * Reports the first portal record's order_status. For "Accepted", it appends the accepting email
   * and response time of each version whose status is "Accepted", so several accepted versions
   * repeat the " by: ... on: ..." part.
   */
  public String getOrderAcceptedInfo() {
    ArrayList<P3Json> list = getOrderPortalRecord();
    if (list.isEmpty()) return "Order not sent.";
    String retVal = list.get(0).get("order_status").toString();
    if (!retVal.equals("Accepted")) return retVal;

    ArrayList<P3Json> vlist = getOrderVersionRecords();
    for (P3Json next : vlist) {
      if (next.get("version_status").equals("Accepted")) {
        retVal = retVal + " by: " + next.get("accepted_by_email");
        retVal = retVal + " on: " + next.get("response_received"); 
      }
    }

    return retVal;
  }

  /**
   * Returns the shipment status alone for "No Shipments Posted". Any other status gets the
   * shipment count appended: " 1 Shipment" for one, " N Shipments" otherwise, including " 0
   * Shipments".
   */
  public String getOrderShipmentInfo() {
    ArrayList<P3Json> list = getOrderPortalRecord();
    if (list.isEmpty()) return "Order not sent.";
    String retVal = list.get(0).get("shipment_status").toString();
    if (retVal.equals("No Shipments Posted")) return retVal;

    ArrayList<P3Json> slist = getOrderShipmentRecords();
    if (slist.size() == 1) return retVal + " 1 Shipment";
    return retVal + " " + slist.size() + " Shipments";
  }

  /**
   * Maps the portal invoice status to a sentence. For "Complete" it counts invoices whose status
   * is "Accepted", so two accepted and one rejected invoice give "Complete, 2 Invoice(s)
   * accepted". An unknown status gives an empty string.
   */
  public String getOrderInvoiceInfo() {
    ArrayList<P3Json> list = getOrderPortalRecord();
    if (list.isEmpty()) return "Order not sent.";
    String retVal = list.get(0).get("invoice_status").toString();

    if (retVal.equals("Open")) return "No Invoices Received";
    if (retVal.equals("Pending")) return "Waiting for Approval";
    if (retVal.equals("Rejected")) return "Rejected, waiting for revised Invoice";
    if (retVal.equals("Accepted")) return "Accepted, waiting for additional Invoices";
    if (retVal.equals("Complete")) {
      ArrayList<P3Json> ilist = getOrderInvoiceRecords();
      int count = 0;
      for (P3Json next : ilist) {
        if (next.get("status").equals("Accepted")) count++;
      }
      return "Complete, " + count + " Invoice(s) accepted";
    }

    return "";
  }

  /**
   * The text after the thirteen characters of "STRING_RATING" picks the byte field:
   * "STRING_RATING" reads SUPRATE and "STRING_RATING2" reads SUPRATE2. The byte indexes
   * Data_Network list 31; a negative or too-large value gives an empty string.
   */
  public String getRatingString(String token) {
    if (!token.startsWith("STRING_RATING")) return "";
    String suffix = token.substring(13);
    ArrayList al = Data_Network.getListValuesAL(31);
    byte b = job_Record.getbyteValue("SUPRATE"+suffix);
    if ((b >= 0) && (b < al.size())) return al.get(b).toString();
    return "";
  }

  // the creator is read from the last creation entry in the job history
  public String getCreator() {
    String history = job_Record.getStringValue("HISTORY");
    // logHistoryEntry prepends entries, so HISTORY is newest first and lastIndexOf finds the
    // oldest "Job Created" entry. The result is everything after that entry's "By: ", which is the
    // creator's email followed by the entry's two trailing newlines.
    int lastPos = history.lastIndexOf("Job Created");
    if (lastPos > -1) {
      String entry = history.substring(lastPos);
      int byPos = entry.lastIndexOf("By: ");
      if (byPos > -1) return entry.substring(byPos+4);
    }
    // Without a creation entry, the oldest copy entry is used the same way. A history that holds
    // only "Created on:" maps to a fixed label, and anything else maps to "Other".
    lastPos = history.lastIndexOf("Job created using Copy command:");
    if (lastPos > -1) {
      String entry = history.substring(lastPos);
      int byPos = entry.lastIndexOf("By: ");
      if (byPos > -1) return entry.substring(byPos+4);
    }
    lastPos = history.lastIndexOf("Created on:");
    if (lastPos > -1) return "P3Connect";
    return "Other";
  }
  /**
   * One typed field. DataType 0 keeps text in Data0, 1 an int in Data1, 2 a byte in Data2 and 10
   * an XML tree in Data3. Types 3, 5 and 7 mark the component, bid and project sections, and 97 to
   * 99 mark record boundaries. Loading dispatches on these codes, and elt2xml writes none of the
   * marker types.
   */
  public class Record_Element {
    int DataType = -1;
    String Token = "";
    String Variable_Name = "";
    String Display_Label = "";

    String Data0 = "";
    int Data1 = 0;
    byte Data2 = 0;
    ParseXML Data3 = new ParseXML();

    public Record_Element() {
    }

    public Record_Element(int dataType, String token, String variable_Name, String display_Label) {
      this();
      DataType = dataType;
      Token = token;
      // Data3 is named after the token, so an XML value keeps the token as its element name.
      Data3.nodeName = token;
      Variable_Name = variable_Name;
      Display_Label = display_Label;
    }

    /**
     * Type 1 and 2 values come back boxed as Integer and Byte; types other than 0, 1, 2 and 10
     * give an empty string.
     */
    public Object getValue() {
      if (DataType == 0) return Data0;
      if (DataType == 1) return Data1;
      if (DataType == 2) return Data2;
      if (DataType == 10) return Data3;
      return "";
    }

    /**
     * Converts the value to the element's type and returns whether it was stored. Number types
     * parse text, so "12" stores 12 in an int element and (byte) 12 in a byte element; null stores
     * 0 and returns false. For type 10, null or an empty string clears Data3 and returns false, a
     * string is kept only if it parses, and any other object is cast to ParseXML.
     */
    public boolean setValue(Object value) {
      if (DataType == 0) {
        try {
          // After this branch Data0 holds empty text rather than null.
          if (value == null) value = "";
          Data0 = value.toString();
          return true;
        } catch (Exception e) {
          System.out.println("Error caught setting String value: " + Token);
          return false;
        }
      }
      if (DataType == 1) {
        try {
          if (value == null) {
            Data1 = 0;
            return false;
          }
          // The test is an exact class match: an Integer is stored directly, and other values such
          // as Long or String go through their text.
          if (value.getClass() == Integer.class) {
            Data1 = (Integer) value;
            return true;
          }
          Data1 = P3Util.stringToInt(value.toString());
          return true;
        } catch (Exception e) {
          System.out.println("Error caught setting Integer value: " + Token);
        }
      }
      if (DataType == 2) {
        try {
          if (value == null) {
            Data2 = 0;
            return false;
          }
          if (value.getClass() == Byte.class) {
            Data2 = (Byte) value;
            return true;
          }
          // The cast keeps the low eight bits, so the text "300" stores 44.
          Data2 = (byte) P3Util.stringToInt(value.toString());
          return true;
        } catch (Exception e) {
          System.out.println("Error caught setting Byte value: " + Token);
        }
      }
      if (DataType == 10) {
        if (value == null) Data3 = null;
        else if (value.equals("")) Data3 = null;
        else if (value.getClass().equals(String.class)) {
          try {
            ParseXML val = new ParseXML();
            val.parseprep((String)value);
            // A failed parse leaves the previous Data3 in place.
            if (!val.parse()) return false;
            Data3 = val;
            return true;
          } catch (Exception e) {
            System.out.println("Error caught setting XML value using string: \nToken:" + Token + "\nString:" + value + "\n");
            return false;
          }
        }
        else {
          try {
            Data3 = (ParseXML) value;
            return true;
          } catch (Exception e) {
            System.out.println("Error caught setting XML value using (ParseXML)Object: \nToken:" + Token + "\nObject:" + value + "\n" );
            return false;
          }
        }
      }
      return false;
    }
  }
 /**
  * Fixed set of typed job fields, each a Record_Element reached by token through Element_List;
  * setValue files tokens outside that list in jobRecordNode. Its date, portal-date, project-value,
  * item-code and customer helpers work on the enclosing job's matrix, project and API records.
  */
 protected class Job_Record {
 Record_Element  PRJREF = new Record_Element (0,"PRJREF","job_Number","Reference Number");
 Record_Element  CREATOR = new Record_Element (0,"CREATOR","Job Creator","email address of person who created job");
 Record_Element SENTVEN = new Record_Element (2,"SENTVEN","sentven","sentven");
 Record_Element  PRJDESC = new Record_Element (0,"PRJDESC","job_Name","Job Description");
 Record_Element  JOBCAT = new Record_Element (0,"JOBCAT","project","Job Category");
 Record_Element  JOBDEPT = new Record_Element (0,"JOBDEPT","department","Client/Department");
 Record_Element  JOBDEPTNUM = new Record_Element (0,"JOBDEPTNUM","department number","Client/Department number");
 Record_Element  RFQCURNCY = new Record_Element (0,"RFQCURNCY","rfqcurncy","RFQ Currency");
 Record_Element  CURSYMBOL = new Record_Element (0,"CURSYMBOL","cursymbol","Currency symbol");
 /**
  * Byte flags prefixed with X pair with the date fields. XNEEDQDATE closes the bid toggle when
  * non-zero; XTOPRNDATE, XPROOFDATE and XDUEDATE make their deadline labels final when non-zero
  * and the date is set.
  */
 Record_Element  XNEEDQDATE = new Record_Element (2,"XNEEDQDATE","bids_Due_On","On");
 Record_Element  TOPRNDATE = new Record_Element (0,"TOPRNDATE","job_To_Printer","To Printer");
 Record_Element  XTOPRNDATE = new Record_Element (2,"XTOPRNDATE","job_To_Printer_On","On");
 Record_Element  PROOFDATE = new Record_Element (0,"PROOFDATE","proofs_Due","Proof Due");
 Record_Element  XPROOFDATE = new Record_Element (2,"XPROOFDATE","proofs_Due_On","On");
 Record_Element  DUEDATE = new Record_Element (0,"DUEDATE","delivery_Due","Delivery Date");
 Record_Element  XDUEDATE = new Record_Element (2,"XDUEDATE","delivery_Due_On","On");
 /**
  * Recorded copies of the three schedule dates, filled by recordProdSchedule; getDateVar compares
  * the current dates with them.
  */
 Record_Element  RTOPRNDATE = new Record_Element (0,"RTOPRNDATE","rjob_To_Printer","Recorded To Printer");
 Record_Element  RPROOFDATE = new Record_Element (0,"RPROOFDATE","rproofs_Due","Recorded Proof Due");
 Record_Element  RDUEDATE = new Record_Element (0,"RDUEDATE","rdelivery_Due","Recorded Delivery Date");
 Record_Element  IMPLQNT = new Record_Element (0,"IMPLQNT","implquant","Implied Quantity");
 Record_Element  OVERPCT = new Record_Element (0,"OVERPCT","over","Overs");
 Record_Element  UNDERPCT = new Record_Element (0,"UNDERPCT","under","Unders");
 Record_Element  PRICEMATRIX = new Record_Element (10,"PRICEMATRIX","PriceMatrix","PriceMatrix");
 Record_Element  BUDGET = new Record_Element (0,"BUDGET","budget","Budget");
 Record_Element  COSTDATA = new Record_Element (10,"COSTDATA","costdata","Cost Data");
 Record_Element  ITEMDATA = new Record_Element (10,"ITEMDATA","itemdata","Item Data");
 Record_Element  PBUDGET = new Record_Element (0,"PBUDGET","pbudget","Proposed budget");
 Record_Element  FINALPRICE = new Record_Element (0,"FINALPRICE","finalprice","Actual final price");
 Record_Element  SUPRATE = new Record_Element (2,"SUPRATE","suprate","suprate");
 Record_Element  SUPNOTE = new Record_Element (0,"SUPNOTE","supnote","supnote");
 Record_Element  JOBACT = new Record_Element (2,"JOBACT","active","Active");
 Record_Element  JOBSTATUS = new Record_Element (2,"JOBSTATUS","status","Job Status");
 Record_Element  JOBTYP = new Record_Element (0,"JOBTYP","jobtype","Job Type");
 Record_Element  UPOBLNG = new Record_Element (2,"UPOBLNG","upoblong","Upright Oblong");
 Record_Element  JOBNOTE = new Record_Element (0,"JOBNOTE","jobcomment","Job Comments");
 Record_Element  XMLPARMS = new Record_Element (0,"XMLPARMS","xmlparms","XML parms");
 Record_Element  BINDTYP = new Record_Element (0,"BINDTYP","bindingtype","bindingtype");
 Record_Element  FOLDTYP = new Record_Element (2,"FOLDTYP","foldtype","foldtype");
 Record_Element  FOLDTXT = new Record_Element (0,"FOLDTXT","foldtypetxt","foldtypetxt");
 /**
  * Lookups use the token string, not the Java field name. This element answers to "CVRFLD",
  * SHIPPLYPK to "SHIPPLTPK", DIGCOMP to "DIGPGCOMP" and CLRSEP to "4CLRSEP".
  */
 Record_Element  CVRFOLD = new Record_Element (2,"CVRFLD","coverfold","coverfold");
 Record_Element  CVRFLDTXT = new Record_Element (0,"CVRFLDTXT","coverfoldtxt","coverfoldtxt");
 Record_Element  BINDINS = new Record_Element (2,"BINDINS","bindinserts","bindinserts");
 Record_Element  NBINDINS = new Record_Element (0,"NBINDINS","numbindins","numbindins");
 Record_Element  DRILL = new Record_Element (2,"DRILL","drillholes","drillholes");
 Record_Element  WAFSEAL = new Record_Element (2,"WAFSEAL","waferseal","waferseal");
 Record_Element  WAFCLR = new Record_Element (0,"WAFCLR","wafercolor","wafercolor");
 Record_Element  WAFPERF = new Record_Element (2,"WAFPERF","Waferperf","waferperf");
 Record_Element  SHRNK = new Record_Element (2,"SHRNK","shrinkwrap","shrinkwrap");
 Record_Element  SHRTXT = new Record_Element (0,"SHRTXT","shrinktext","shrinktext");
 Record_Element  SPECIAL = new Record_Element (2,"SPECIAL","specialsvc","specialsvc");
 Record_Element  BINDNOTE = new Record_Element (0,"BINDNOTE","binnotes","binnotes");
 Record_Element  SCREEN = new Record_Element (0,"SCREEN","linescreen","linescreen");
 Record_Element  CLRSEP = new Record_Element (0,"4CLRSEP","fourcolorsep","fourcolorsep");
 Record_Element  BWHALF = new Record_Element (0,"BWHALF","bwhalftone","bwhalftone");
 Record_Element  BWDUO = new Record_Element (0,"BWDUO","bwduotone","bwduotone");
 Record_Element  BWLINE = new Record_Element (0,"BWLINE","bwlineart","bwlineart");
 Record_Element  ARTWORK = new Record_Element (2,"ARTWORK","artwork","artwork");
 Record_Element  DIGOS = new Record_Element (0,"DIGOS","digos","digos");
 Record_Element  DIGMEDIA = new Record_Element (0,"DIGMEDIA","digftm","digftm");
 Record_Element  DIGPPTASK = new Record_Element (0,"DIGPPTASK","digpptask","digpptask");
 Record_Element  DIGCOMP  = new Record_Element (0,"DIGPGCOMP","digpgcom","digpgcom");
 Record_Element  PROFCNTR = new Record_Element (2,"PROFCNTR","contcolor","contcolor");
 Record_Element  PROFLASER = new Record_Element (2,"PROFLASER","colorlaser","colorlaser");
 Record_Element  PROFREAD = new Record_Element (2,"PROFREAD","readerproof","readerproof");
 Record_Element  PROFSOFT = new Record_Element (2,"PROFSOFT","softproof","softproof");
 Record_Element  PPNOTE = new Record_Element (0,"PPNOTE","ppnotes","ppnotes");
 Record_Element SHIPLOC  = new Record_Element (0,"SHIPLOC","shiploc","shiploc");
 Record_Element SHIPCARTPK = new Record_Element (2,"SHIPCARTPK","cartonpack","cartonpack");
 Record_Element SHIPCARTDESC  = new Record_Element (0,"SHIPCARTDESC","cartondesc","cartondesc");
 Record_Element SHIPPLYPK= new Record_Element (2,"SHIPPLTPK","pallettepack","pallettepack");
 Record_Element SHIPPLTDESC  = new Record_Element (0,"SHIPPLTDESC","pallettedesc","pallettedesc");
 Record_Element SHIPMPO  = new Record_Element (2,"SHIPMPO","markpo","markpo");
 Record_Element SHIPCPC  = new Record_Element (2,"SHIPCPC","markcpcount","markcpcount");
 Record_Element SHIPJOBNM  = new Record_Element (2,"SHIPJOBNM","markjobnmnu","markjobnmnu");
 Record_Element SHIPTAPE  = new Record_Element (2,"SHIPTAPE","tapesample","tapesample");
 Record_Element SHIPDPT  = new Record_Element (2,"SHIPDPT","departmentname","departmentname");
 Record_Element SHIPNOTE  = new Record_Element (0,"SHIPNOTE","shipnotes","shipnotes");
 Record_Element ORDNUM  = new Record_Element (0,"ORDNUM","ordernum","ordernum"); 
 Record_Element ACCTSYSPO = new Record_Element (0,"ACCTSYSPO","acctsyspo","acctsyspo"); 
 Record_Element ACCTSYSITEM = new Record_Element (0,"ACCTSYSITEM","acctsysitem","acctsysitem"); 
 Record_Element ORDBILNO  = new Record_Element (0,"ORDBILNO","billingno","billingno"); 
 Record_Element ORDCOMPNY  = new Record_Element (0,"ORDCOMPNY","company","company"); 
 Record_Element ORDATTN  = new Record_Element (0,"ORDATTN","attn","attn"); 
 Record_Element ORDADDR1  = new Record_Element (0,"ORDADDR1","address","address"); 
 Record_Element ORDADDR2  = new Record_Element (0,"ORDADDR2","address2","address2"); 
 Record_Element ORDCITY  = new Record_Element (0,"ORDCITY","city","city"); 
 Record_Element ORDSTATE  = new Record_Element (0,"ORDSTATE","state","state");  
 Record_Element ORDZIP  = new Record_Element (0,"ORDZIP","zip","zip");  
 Record_Element ORDSHPVIA  = new Record_Element (0,"ORDSHPVIA","shipvia","shipvia");   
 Record_Element ORDQUANT  = new Record_Element (0,"ORDQUANT","ordquant","ordquant"); 
 Record_Element ORDPRICE  = new Record_Element (0,"ORDPRICE","ordprice","ordprice"); 
 Record_Element ORDJOB2PTR  = new Record_Element (0,"ORDJOB2PTR","ordjob2ptr","ordjob2ptr"); 
 Record_Element ORDDUEDT  = new Record_Element (0,"ORDDUEDT","ordjobduedt","ordjobduedt"); 
 Record_Element ORDNOTES  = new Record_Element (0,"ORDNOTES","ordernotes","ordernotes"); 
 Record_Element ORDDATA  = new Record_Element (10,"ORDDATA","order xml","order xml"); 
 Record_Element  QSPEC = new Record_Element (2,"QSPEC","qpec flag","Quick Quote");
 Record_Element  BSPEC = new Record_Element (0,"BSPEC","quick_Spec","Quick Spec Text");
 Record_Element METRIC = new Record_Element (2,"METRIC","metric units","metric units");
 Record_Element QTYDEL = new Record_Element (0,"QTYDEL","Quantity Delivered","Quantity Delivered");
 Record_Element BGTNOTES = new Record_Element (0,"BGTNOTES","Proposal Notes","Proposal Notes");
 Record_Element INVNOTES = new Record_Element (0,"INVNOTES","Invoice Notes","Invoice Notes");
 Record_Element QUOTELOCK = new Record_Element (2,"QUOTELOCK","Quote Lock","Quote Lock");
 Record_Element INVLOCK = new Record_Element (2,"INVLOCK","Invoice Lock","Invoice Lock");
 Record_Element INVCPU = new Record_Element (0,"INVCPU","Inv Cost Per Unit","Inv Cost Per Unit");
 Record_Element PROPIS = new Record_Element (2,"PROPIS","Proposal Include Spec","Proposal Include Spec");

 /**
  * Section markers. The load loop hands COMPPTR to get_Component_Subrecord_List, BIDSPTR to
  * loadBidRecords and BUDSPTR to loadProjectData, and END or VERYEND stop the loop. elt2xml writes
  * nothing for these markers; job2xml writes the sections itself.
  */
 Record_Element COMPPTR = new Record_Element (3,"COMPPTR","first","first");
 Record_Element BIDSPTR = new Record_Element (5,"BIDSPTR","0","0");
 Record_Element BUDSPTR = new Record_Element (7,"BUDSPTR","0","0");
 Record_Element END = new Record_Element (98,"END","0","0");
 Record_Element VERYEND = new Record_Element (99,"VERYEND","0","0");

 Record_Element CUSTEMAIL = new Record_Element (0,"CUSTEMAIL","Customer Email Address","Customer Email Address");
 Record_Element CUSTACCTCD = new Record_Element (0,"CUSTACCTCD","Customer Account Code","Customer Account Code");
 Record_Element CUSTCCEMAIL = new Record_Element (0,"CUSTCCEMAIL","Customer CC Email Address","Customer CC Email Address");
 Record_Element CUSTTEXT = new Record_Element (0,"CUSTTEXT","Text of Selected Customer","Text for Selected Customer");

 Record_Element INVNUM = new Record_Element (0,"INVNUM","Invoice Number","Invoice Number");
 Record_Element INVPONUM = new Record_Element (0,"INVPONUM","Invoice PO Number","Invoice PO Number");
 Record_Element INVDATE = new Record_Element (0,"INVDATE","Invoice Date","Invoice Date");
 Record_Element INVTAX = new Record_Element (0,"INVTAX","Invoice Tax Rate","Invoice Tax Rate");

 Record_Element PROPNUM = new Record_Element (0,"PROPNUM","Proposal Number","Proposal Number");
 Record_Element PROPDATE = new Record_Element (0,"PROPDATE","Proposal Date","Proposal Date");
 Record_Element PROPTAX = new Record_Element (0,"PROPTAX","Proposal Tax Rate","Proposal Tax Rate");

 Record_Element FLAGQUOTE = new Record_Element (2,"FLAGQUOTE","Include Quote in Invoice","Include Quote in Invoice");
 Record_Element INCTOTALP = new Record_Element (2,"INCTOTALP","Include Total in Proposal","Include Total in Proposal");

 /**
  * The order of this list is both the order in which job2xml writes the fields and the order in
  * which get_Record_Element searches them.
  */
 ArrayList <Record_Element> Element_List = new ArrayList<>();
 Job_Record() {
 Element_List.add(PRJREF);
 Element_List.add(CREATOR);
 Element_List.add(SENTVEN);
 Element_List.add(PRJDESC);
 Element_List.add(JOBCAT);
 Element_List.add(JOBDEPT);
 Element_List.add(JOBDEPTNUM);
 Element_List.add(RFQCURNCY);
 Element_List.add(CURSYMBOL);
 Element_List.add(XNEEDQDATE);
 Element_List.add(TOPRNDATE);
 Element_List.add(XTOPRNDATE);
 Element_List.add(PROOFDATE);
 Element_List.add(XPROOFDATE);
 Element_List.add(DUEDATE);
 Element_List.add(XDUEDATE);
 Element_List.add(RTOPRNDATE);
 Element_List.add(RPROOFDATE);
 Element_List.add(RDUEDATE);
 Element_List.add(SUPRATE);
 Element_List.add(SUPNOTE);
 Element_List.add(IMPLQNT);
 Element_List.add(OVERPCT);
 Element_List.add(UNDERPCT);
 Element_List.add(PRICEMATRIX);
 Element_List.add(BUDGET);
 Element_List.add(COSTDATA);
 Element_List.add(PBUDGET);
 Element_List.add(FINALPRICE);
 Element_List.add(JOBACT);
 Element_List.add(JOBSTATUS);
 Element_List.add(JOBTYP);
 Element_List.add(UPOBLNG);
 Element_List.add(JOBNOTE);
 Element_List.add(XMLPARMS);
 Element_List.add(BINDTYP);
 Element_List.add(FOLDTYP);
 Element_List.add(FOLDTXT);
 Element_List.add(CVRFOLD);
 Element_List.add(CVRFLDTXT);
 Element_List.add(BINDINS);
 Element_List.add(NBINDINS);
 Element_List.add(DRILL);
 Element_List.add(WAFSEAL);
 Element_List.add(WAFCLR);
 Element_List.add(WAFPERF);
 Element_List.add(SHRNK);
 Element_List.add(SHRTXT);
 Element_List.add(SPECIAL);
 Element_List.add(BINDNOTE);
 Element_List.add(SCREEN);
 Element_List.add(CLRSEP);
 Element_List.add(BWHALF);
 Element_List.add(BWDUO);
 Element_List.add(BWLINE);
 Element_List.add(ARTWORK);
 Element_List.add(DIGOS);
 Element_List.add(DIGMEDIA);
 Element_List.add(DIGPPTASK);
 Element_List.add(DIGCOMP);
 Element_List.add(PROFCNTR);
 Element_List.add(PROFLASER);
 Element_List.add(PROFREAD);
 Element_List.add(PROFSOFT);
 Element_List.add(PPNOTE);
 Element_List.add(SHIPLOC);
 Element_List.add(SHIPCARTPK);
 Element_List.add(SHIPCARTDESC);
 Element_List.add(SHIPPLYPK);
 Element_List.add(SHIPPLTDESC);
 Element_List.add(SHIPMPO);
 Element_List.add(SHIPCPC);
 Element_List.add(SHIPJOBNM);
 Element_List.add(SHIPTAPE);
 Element_List.add(SHIPDPT);
 Element_List.add(SHIPNOTE);
 Element_List.add(ORDNUM);
 Element_List.add(ACCTSYSPO);
 Element_List.add(ACCTSYSITEM);
 Element_List.add(ORDBILNO);
 Element_List.add(ORDCOMPNY);
 Element_List.add(ORDATTN);
 Element_List.add(ORDADDR1);
 Element_List.add(ORDADDR2);
 Element_List.add(ORDCITY);
 Element_List.add(ORDSTATE);
 Element_List.add(ORDZIP);
 Element_List.add(ORDSHPVIA);
 Element_List.add(ORDQUANT);
 Element_List.add(ORDPRICE);
 Element_List.add(ORDJOB2PTR);
 Element_List.add(ORDDUEDT);
 Element_List.add(ORDNOTES);
 Element_List.add(ORDDATA);
 Element_List.add(QSPEC);
 Element_List.add(BSPEC);
 Element_List.add(METRIC);
 Element_List.add(QTYDEL);
 Element_List.add(BGTNOTES);
 Element_List.add(INVNOTES);
 Element_List.add(QUOTELOCK);
 Element_List.add(INVLOCK);
 Element_List.add(INVCPU);
 Element_List.add(PROPIS);

 Element_List.add(CUSTEMAIL);
 Element_List.add(CUSTACCTCD);
 Element_List.add(CUSTCCEMAIL);
 Element_List.add(CUSTTEXT);

 Element_List.add(INVNUM);
 Element_List.add(INVPONUM);
 Element_List.add(INVDATE);
 Element_List.add(INVTAX);

 Element_List.add(PROPNUM);
 Element_List.add(PROPDATE);
 Element_List.add(PROPTAX);

 Element_List.add(FLAGQUOTE);
 Element_List.add(INCTOTALP);

 Element_List.add(COMPPTR);
 Element_List.add(BIDSPTR);
 Element_List.add(BUDSPTR);
 Element_List.add(END);
 Element_List.add(VERYEND); 
 }

// Returns the element whose token matches, or null if none does.
private Record_Element get_Record_Element(String token)  {
    // Linear search by token, run on every typed read and write; the first matching element wins.
    for (int count=0; count < Element_List.size(); count++) {
    if ( (Element_List.get(count)).Token.equals(token) )
        return(Element_List.get(count));
    }
    return (null);
    }
		/**
		 * Stores the date as fourteen-character text, or as empty text for null. For NEEDQDATE,
		 * the master matrix also receives the UTC stamp in milliseconds, the zone offset at that
		 * instant and the zone's short daylight-time name, and bdd is updated. A null clears all
		 * four.
		 */
		public void setDateValue(String token,Date val){
			if (val==null){setValue(token, "");}
			else {setValue(token, Global.simpleDateFormat14.format(val));}
			if (token.equals( "NEEDQDATE" )){
				if (val==null){
					dataRFQMatrix.setBidParam("BidsDueUTCStamp", "");
					dataRFQMatrix.setBidParam("BidsDueUTCOffset", "");
					dataRFQMatrix.setBidParam("BidsDueZoneDisp", "");
					dataRFQMatrix.bdd = 0L;
				}
				else {
					Calendar bdc= Calendar.getInstance();
					bdc.setTime(val);
					dataRFQMatrix.setBidParam("BidsDueUTCStamp", bdc.getTimeInMillis()+"");
					dataRFQMatrix.setBidParam("BidsDueUTCOffset", bdc.getTimeZone().getOffset(bdc.getTimeInMillis())+"");
					dataRFQMatrix.setBidParam("BidsDueZoneDisp", bdc.getTimeZone().getDisplayName(true, 0));
					dataRFQMatrix.bdd = bdc.getTimeInMillis();
				}
			}
		}
		
		public java.util.Date getDateValue(String token){
			if (token.equals("NEEDQDATE")){//return date and time from rfq matrix param
				// NEEDQDATE is read from the matrix stamp, not from stored text. Stamps of 100000
				// ms or less count as unset and give null.
				long l = P3Util.stringToLong(dataRFQMatrix.getBidParam("BidsDueUTCStamp"));
				if (l>100000L){return new Date(l);}
				else {return null;}
			}
			// A stored empty value falls back by token. CreatedDate uses the file creation date,
			// RFQSENT the matrix lock date, the four portal tokens getPortalDate, and OrderDate
			// the OrderDate child of ORDDATA. Other tokens give null.
			String s = getStringValue(token);
			// empty values fall back to derived sources
			if (s.equals(""))
				if (token.equals("CreatedDate")
				){
					return P3Util.getFileCreationDate(targetname);
				}
				else if (token.equals("RFQSENT")){
					return dataRFQMatrix.getRFQLockedDate();
				}
				else if (token.equals("ORDACCEPT")){
					return getPortalDate(token);
				}
				else if (token.equals("SHIPFIRST")){
					return getPortalDate(token);
				}
				else if (token.equals("SHIPLAST")){
					return getPortalDate(token);
				}
				else if (token.equals("INVRECEIPT")){
					return getPortalDate(token);
				}
				else if (token.equals("OrderDate")){
					ParseXML orderdata = job_Record.getParseXMLValue("ORDDATA");
					if (null == orderdata) return null;
					s = orderdata.getValueOfFirstSubNode("OrderDate");
					if (s.equals("")) return null;
				}
				else {
					return null;
				}
			// Text that is not fourteen characters long is normalised through P3Date first; text
			// that still fails to parse gives null.
			if (s.length()!=14){
				P3Date p3dt = new P3Date(s,0);
				s = p3dt.getCompactTimeformat();
			}
			try {
				Date dt = Global.simpleDateFormat14.parse(s);
				return dt;
			}
			catch (Exception e){
				return null;
			}
		}

		/**
		 * Derives dates from the order-portal records, parsed as "yyyy-MM-dd HH:mm:ss" in the
		 * default time zone. ORDACCEPT is the response time of the first accepted version that
		 * parses; SHIPFIRST is the earliest and SHIPLAST the latest shipment update; INVRECEIPT is
		 * the latest post time of an invoice that is not rejected. Unparseable entries are
		 * skipped, and null means nothing usable was found.
		 */
		public java.util.Date getPortalDate(String token){
			if (token.equals("ORDACCEPT")){
				ArrayList<P3Json> ovrs = Job_Record_Data.this.getOrderVersionRecords();
				if (ovrs==null) return null;
				if (ovrs.isEmpty()) return null;
				for (P3Json next : ovrs){
					if (next.get("version_status").toString().equals("Accepted")){
						String strDate = next.get("response_received").toString();
						try{
							return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
						}
						catch (Exception e){
							
						}
						
					}
				}
			}
			if (token.equals("SHIPFIRST")){
				ArrayList<P3Json> osrs = Job_Record_Data.this.getOrderShipmentRecords();
				if (osrs==null) return null;
				if (osrs.isEmpty()) return null;
				// Long.MAX_VALUE is the start value for the minimum search; if it survives, no
				// shipment date parsed.
				Date retVal = new Date(Long.MAX_VALUE);

				for (P3Json next : osrs){
					String strDate = next.get("updated_at").toString();
					try{
						Date nextDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
						if (nextDate.getTime() < retVal.getTime()){
							retVal = nextDate;
						}
					}
					catch (Exception e){
						
					}
				}
				if (retVal.getTime()<Long.MAX_VALUE){
					return retVal;
				}

			}
			if (token.equals("SHIPLAST")){
				ArrayList<P3Json> osrs = Job_Record_Data.this.getOrderShipmentRecords();
				if (osrs==null) return null;
				if (osrs.isEmpty()) return null;
				// Zero is the start value for the maximum search, so a result still at the epoch
				// counts as nothing found.
				Date retVal = new Date(0);

				for (P3Json next : osrs){
					String strDate = next.get("updated_at").toString();
					try{
						Date nextDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
						if (nextDate.getTime() > retVal.getTime()){
							retVal = nextDate;
						}
					}
					catch (Exception e){
						
					}
				}
				if (retVal.getTime()>0){
					return retVal;
				}
			}
			if (token.equals("INVRECEIPT")){
				ArrayList<P3Json> oirs = Job_Record_Data.this.getOrderInvoiceRecords();
				if (oirs==null) return null;
				if (oirs.isEmpty()) return null;
				Date retVal = new Date(0);

				for (P3Json next : oirs){
					if (!next.get("status").toString().equals("Rejected")){
						String strDate = next.get("posted_timestamp").toString();
						try{
							Date nextDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
							if (nextDate.getTime() > retVal.getTime()){
								retVal = nextDate;
							}
						}
						catch (Exception e){
							
						}
					}
				}
				if (retVal.getTime()>0){
					return retVal;
				}
			}


			
			return null;
		}
			
		
		/**
		 * Delegates to the outer lookup, so a typed read also sees jobRecordNode, order and
		 * derived values.
		 */
		public String getStringValue(String token){
			return getStrValue(token);
			
		
		}
		
		/**
		 * Checks the typed element first and returns its Data1 whatever the element's type.
		 * Otherwise it parses the jobRecordNode value as an int, giving 0 for unparseable text or
		 * an unknown token.
		 */
		public int getintValue(String token){
			Record_Element recElement = get_Record_Element(token);
			if (recElement!=null){
				return recElement.Data1;
			}
			ParseXML target = jobRecordNode.getFirstSubNode( token );
			if (target!=null){
				int val=0;
				try {val=Integer.parseInt(target.dataValue);} catch (Exception e){}
				return val;
			}
			return 0;
		}
		
		/**
		 * Same search as getintValue but returns Data2. A byte stored in jobRecordNode, such as
		 * SUPRATE2, is parsed from its text.
		 */
		public byte getbyteValue(String token){
			Record_Element recElement = get_Record_Element(token);
			if (recElement!=null){
				return recElement.Data2;
			}
			ParseXML target = jobRecordNode.getFirstSubNode( token );
			if (target!=null){
				byte val=0;
				try {val=Byte.parseByte(target.dataValue);} catch (Exception e){}
				return val;
			}
			return 0;
		}
		
		/**
		 * For a typed element, a Data3 with a node name is returned as is, and a Data3 with an
		 * empty name gives null. Only a null Data3 falls back to parsing Data0, which gives null
		 * on parse failure. For other tokens, the children of the jobRecordNode entry are
		 * returned, which is where setValue puts a ParseXML value.
		 */
		public ParseXML getParseXMLValue(String token){
			Record_Element recElement = get_Record_Element(token);
			if (recElement!=null){
				ParseXML out = recElement.Data3;
				if (out!=null){
					if (! (out.nodeName.equals("") ) ){
						return out;
					}
					else return null;
				}
				String str = get_Record_Element(token).Data0;
				out = new ParseXML();
				out.parseprep(str);
				if (out.parse()) return out;
				else return null;
			}
			ParseXML target = jobRecordNode.getFirstSubNode( token );
			if (target !=null) return target.getChildren();
			else 
				return null;
		}
		
		/**
		 * The job value wins when set. An empty job value reads the project's budget header, so
		 * job fields act as overrides of project fields.
		 */
		public String getProjectValue(String token){
			String jobVal = job_Record.getStringValue(token);
			if (!hasProject()) return jobVal;
			if (!jobVal.isEmpty()) return jobVal;
			return getProject().budget_Header.getStringValue(token);
		}
		
		/**
		 * Writes the value into the linked project and clears the job's override, so later reads
		 * fall back to the project. When the project already holds the value, only the override is
		 * cleared. A locked project is written directly; an unlocked one is locked, loaded, saved
		 * and unlocked; if it cannot be locked, the value stays in the job instead. Without a
		 * project the job holds the value. Exceptions give false.
		 */
		public boolean setProjectValue(String token, String value){
			if (hasProject()){
				Data_Project dp = getProject();
				String projectVal=dp.budget_Header.getStringValue(token);
				if (projectVal.equals(value)){
					job_Record.setValue(token, "");
					return true;
				}
				try {
					if (dp.isLocked()){
						dp.budget_Header.setValue(token, value);
						dp.writeFile();
						job_Record.setValue(token, "");
						return true;
					}
					else {
						if (dp.lockAndLoad()){
							dp.budget_Header.setValue(token, value);
							dp.saveAndUnlock();
							job_Record.setValue(token, "");
							return true;
						}
						else {
							job_Record.setValue(token, value);
							return true;
						}
					}
				}
				catch (Exception e){
					return false;
				}
			}
			else {
				job_Record.setValue(token, value);
				return true;
			}
		}
		
		/**
		 * Returns false for null. A typed element converts and stores the value itself. The four
		 * order tokens are written into the ORDDATA tree, and the method returns false even after
		 * storing them. Any other token is stored in jobRecordNode with a type attribute of b, i,
		 * x or s chosen by its Java class, and the node is created when missing. Exceptions are
		 * shown in a dialog and give false.
		 */
		public boolean setValue(String token, Object value){
			try{
				if(value ==null) return false;
				Record_Element curr = get_Record_Element( token );
				if (curr !=null){
					return curr.setValue( value );
				}
				// these fields live inside the order data node
				if (
					(token.equals( "OrderAuthName" ))||
					(token.equals( "OrderAuthorizer" ))||
					(token.equals( "POTaxID" ))||
					(token.equals( "POTaxRate" ))
				){
					ParseXML orderdata = getParseXMLValue( "ORDDATA" );
					orderdata.setFirstSubNode( token, value.toString() );
					return false;
				}
				ParseXML target = jobRecordNode.getFirstSubNode( token );
				if (target==null){
					jobRecordNode.setFirstSubNode( token, "" );
					target = jobRecordNode.getFirstSubNode( token );
				}
				if (Byte.class.isInstance( value )){
					target.setNodeParm( "type", "b" );
					target.dataValue =  ((Byte)value).toString();
				}
				else if (Integer.class.isInstance( value )){
					target.setNodeParm( "type", "i" );
					target.dataValue = ((Integer)value).toString();
				}
				else if (ParseXML.class.isInstance( value )){
					target.setNodeParm( "type", "x" );
					target.setChildren( (ParseXML) value);
				}
				else {
					target.setNodeParm( "type", "s" );
					jobRecordNode.setFirstSubNode( token, value.toString() );
				}
				
				return true;
			}
			catch (Exception e){
				new Exception_Dialog(Global.getAppFrame(), e, "Job_Record_Data: Saving Job Data");
				return false;
			}
		}
		
		/**
		 * An empty code also clears ITEMDATA when it holds a tree, so getItemCode does not fall
		 * back to old item data.
		 */
		public boolean setItemCode(String itemIndex){
			setValue("ITEMCODE", itemIndex);
			if (itemIndex.isEmpty()){
				if (getParseXMLValue("ITEMDATA")!=null){
					setValue("ITEMDATA", itemIndex);
					
				}
			}
			return true;
		}
		
		/**
		 * Reads ITEMCODE first; when it is empty, uses the text value of the ITEMDATA tree.
		 */
		public String getItemCode(){
			String retval=getStringValue("ITEMCODE");
			if (retval.isEmpty()){
				ParseXML pxml = getParseXMLValue("ITEMDATA");
				if (pxml!=null) retval = pxml.dataValue;
			}
			return retval;
		}
		
		public Data_Row_Item getItemRecord(){
			String code = getItemCode();
			return Data_TableItems.get_Pointer().getItemRecord(code);
		}
		/**
		 * For an id found in the customer table, copies the name, both emails, the account code,
		 * and column 2 again as customer text; an unknown id returns false. Unlike the outer
		 * setCustomer, it leaves SALESREP and any project alone.
		 */
		public boolean setCustomer(String custID){
			Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
			Data_Row_Customer customer = dtc.getCustomerRecordByID(custID);
			if (customer!=null){
				setValue("JOBDEPTNUM", custID);
				setValue("JOBDEPT", customer.getVal(2));
				setValue("CUSTEMAIL", customer.getVal(11));
				setValue("CUSTCCEMAIL", customer.getVal(12));
				setValue("CUSTTEXT", customer.getVal(2));
				setValue("CUSTACCTCD", customer.getVal(19));
				return true;
			}
			else return false;
			}
		/**
		 * Returns the quantity nodes of item 0 in the master matrix.
		 */
		public ArrayList<ParseXML> getQuantitiesArrayList(){
			return Job_Record_Data.this.dataRFQMatrix.getQuantityNodes(0);
		}
	}
	/**
	 * Returns the live list, so changes the caller makes to it change the job.
	 */
	public ArrayList<Component_Subrecord> getComponentsList(){
		return  component_List;
	}
	/**
	 * One press section of the job: typed ink, size, paper, bleed, die-cut and finishing fields,
	 * plus builders that turn them into spec text, a report row, and dimension, bleed and ink
	 * strings.
	 */
	protected class Component_Subrecord
		{

		Record_Element CMPDESC = new Record_Element(0, "CMPDESC", "desc", "desc" );
		Record_Element JOBTYPE = new Record_Element(0, "JOBTYPE", "jobtype", "jobtype" );
		Record_Element CMPNOTE = new Record_Element(0, "CMPNOTE", "cmpcomment", "cmpcomment" );
		Record_Element PRESSCHK = new Record_Element(2, "PRESSCHK", "presscheck", "presscheck" );
		Record_Element INKTYPE = new Record_Element(2, "INKTYPE", "inktype", "inktype" );
		Record_Element NUMINK1 = new Record_Element(2, "NUMINK1", "numink1", "numink1" );
		Record_Element NUMINK2 = new Record_Element(2, "NUMINK2", "numink2", "numink2" );
		Record_Element BLACKONLY1 = new Record_Element(2, "BLACKONLY1", "blackonly1", "blackonly1" );
		Record_Element BLACKONLY2 = new Record_Element(2, "BLACKONLY2", "blackonly2", "blackonly2" );
		Record_Element FOURCLR1 = new Record_Element(2, "FOURCLR1", "fourclr1", "fourclr1" );
		Record_Element FOURCLR2 = new Record_Element(2, "FOURCLR2", "fourclr2", "fourclr2" );
		Record_Element SPOTCLR1 = new Record_Element(2, "SPOTCLR1", "spotclr1", "spotclr1" );
		Record_Element SPOTCLR2 = new Record_Element(2, "SPOTCLR2", "spotclr2", "spotclr2" );
		Record_Element SPOTGLS1 = new Record_Element(2, "SPOTGLS1", "spotgloss1", "spotgloss1" );
		Record_Element SPOTGLS2 = new Record_Element(2, "SPOTGLS2", "spotgloss2", "spotgloss2" );
		Record_Element SPOTDUL1 = new Record_Element(2, "SPOTDUL1", "spotdull1", "spotdull1" );
		Record_Element SPOTDUL2 = new Record_Element(2, "SPOTDUL2", "spotdull2", "spotdull2" );
		Record_Element OVRGLS1 = new Record_Element(2, "OVRGLS1", "ovrgloss1", "ovrgloss1" );
		Record_Element OVRGLS2 = new Record_Element(2, "OVRGLS2", "ovrgloss2", "ovrgloss2" );
		Record_Element OVRDUL1 = new Record_Element(2, "OVRDUL1", "ovrdull1", "ovrdull1" );
		Record_Element OVRDUL2 = new Record_Element(2, "OVRDUL2", "ovrdull2", "ovrdull2" );
		Record_Element COVRG1 = new Record_Element(2, "COVRG1", "coverage1", "coverage1" );
		Record_Element COVRG2 = new Record_Element(2, "COVRG2", "coverage2", "coverage2" );
		Record_Element INKPNOTE = new Record_Element(0, "INKPNOTE", "inkpnote", "inkpnote" );
		Record_Element STNUMPGS = new Record_Element(0, "STNUMPGS", "numpages", "numpages" );
		Record_Element STKFLTSIZE = new Record_Element(0, "STKFLTSIZE", "flatsize", "flatsize" );
		Record_Element STKFLTSIZE2 = new Record_Element(0, "STKFLTSIZE2", "flatsize2", "flatsize2" );
		Record_Element STKFINSIZE = new Record_Element(0, "STKFINSIZE", "finishsize", "finishsize" );
		Record_Element STKFINSIZE2 = new Record_Element(0, "STKFINSIZE2", "finishsize2", "finishsize2" );
		Record_Element EDGESBLEED = new Record_Element(2, "EDGESBLEED", "edgesbleed", "edgesbleed" );
		Record_Element HEAD = new Record_Element(2, "HEAD", "head", "head" );
		Record_Element FOOT = new Record_Element(2, "FOOT", "foot", "foot" );
		Record_Element FACE = new Record_Element(2, "FACE", "face", "face" );
		Record_Element SPINETAIL = new Record_Element(2, "SPINETAIL", "spinetail", "edgesbleed" );
		Record_Element PAPERTYPE = new Record_Element(2, "PAPERTYPE", "papertype", "papertype" );
		Record_Element PAPERNAME = new Record_Element(0, "PAPERNAME", "papername", "papername" );
		Record_Element PAPERWEIGHT = new Record_Element(0, "PAPERWEIGHT", "paperweight", "paperweight" );
		Record_Element PAPERTXTCOV = new Record_Element(2, "PAPERTXTCOV", "papertxtcov", "papertxtcov" );
		Record_Element PAPERFINISH = new Record_Element(0, "PAPERFINISH", "paperfinish", "paperfinish" );
		Record_Element PAPERCOLOR = new Record_Element(0, "PAPERCOLOR", "papercolor", "papercolor" );

		Record_Element DIEPKTFLDR = new Record_Element(2, "DIEPKTFLDR", "diepktfldr", "diepktfldr" );
		Record_Element DIELFTFRTPKT = new Record_Element(2, "DIELFTFRTPKT", "dielftfrtpkt", "dielftfrtpkt" );
		Record_Element DIERITRERPKT = new Record_Element(2, "DIERITRERPKT", "dieritrerpkt", "dieritrerpkt" );
		Record_Element POCKHGTRR = new Record_Element(0, "POCKHGTRR", "pockhgtrr", "pockhgtrr" );
		Record_Element POCKHGTLF = new Record_Element(0, "POCKHGTLF", "pockhgtlf", "pockhgtlf" );
		Record_Element GLUEDPOCRR = new Record_Element(2, "GLUEDPOCRR", "gluedpocrr", "gluedpocrr" );
		Record_Element GLUEDPOCLF = new Record_Element(2, "GLUEDPOCLF", "gluedpoclf", "gluedpoclf" );
		Record_Element BUSCRDSLTRR = new Record_Element(2, "BUSCRDSLTRR", "buscrdsltrr", "buscrdsltrr" );
		Record_Element BUSCRDSLTLF = new Record_Element(2, "BUSCRDSLTLF", "buscrdsltlf", "buscrdsltlf" );
		Record_Element BOXPOKLF = new Record_Element(2, "BOXPOKLF", "boxpoklf", "boxpoklf" );
		Record_Element BOXPOKFF = new Record_Element(2, "BOXPOKFF", "boxpokff", "boxpokff" );
		Record_Element BOXTHKRR = new Record_Element(0, "BOXTHKRR", "boxthkrr", "boxthkrr" );
		Record_Element BOXTHKLF = new Record_Element(0, "BOXTHKLF", "boxthklf", "boxthklf" );

		Record_Element PADDING = new Record_Element(2, "PADDING", "padding", "padding" );
		Record_Element SHTPERPAD = new Record_Element(0, "SHTPERPAD", "shtperpad", "shtperpad" );
		Record_Element CHIPBRD = new Record_Element(2, "CHIPBRD", "chipboard", "chipboard" );

		Record_Element SCOREPERF = new Record_Element(2, "SCOREPERF", "scoreperf", "scoreperf" );
		Record_Element PERFTYP = new Record_Element(0, "PERFTYP", "perftype", "perftype" );
		Record_Element SCORE = new Record_Element(2, "SCORE", "score", "score" );

		Record_Element OTHRDIECT = new Record_Element(2, "OTHRDIECT", "otherdiecut", "otherdiecut" );
		Record_Element INDEXTAB = new Record_Element(2, "INDEXTAB", "indextab", "indextab" );
		Record_Element ROUNDCNR = new Record_Element(2, "ROUNDCNR", "roundcnr", "roundcnr" );
		Record_Element SEQNUM = new Record_Element(2, "SEQNUM", "seqnumbering", "seqnumbering" );
		Record_Element COATLAM = new Record_Element(2, "COATLAM", "coatinglam", "coatinglam" );

		Record_Element PROCESS = new Record_Element(0, "PROCESS", "processdl", "processdl" );
		Record_Element FOILSTMP = new Record_Element(2, "FOILSTMP", "foilstamp", "foilstamp" );
		Record_Element IMGAREA = new Record_Element(0, "IMGAREA", "imgarea", "imgarea" );
		Record_Element EMBDEB = new Record_Element(2, "EMBDEB", "embdeboss", "embdeboss" );
		Record_Element EDIMGAREA = new Record_Element(0, "EDIMGAREA", "edimgarea", "edimgarea" );
		Record_Element FOILCOLOR = new Record_Element(0, "FOILCOLOR", "foilcolor", "foilcolor" );
		Record_Element FINNOTE = new Record_Element(0, "FINNOTE", "finnotes", "finnotes" );

		//record structure markers
		Record_Element BEGINRECORD = new Record_Element( 97, "BEGINCOMP", "0", "0" );
		Record_Element ENDRECORD = new Record_Element( 98, "END", "0", "0" );
		Record_Element VERYEND = new Record_Element( 99, "VERYEND", "0", "0" );
		/**
		 * Type 4 marker with token COMPPTREND; get_Component_Subrecord_List stops on that token in
		 * token-layout files.
		 */
		Record_Element ENDLIST = new Record_Element( 4, "COMPPTREND", "0", "0" );

		/**
		 * The order of this list is the column order of Component_Table_Model and the element
		 * order job2xml writes inside BEGINCOMP. copy_Component pairs elements by their position
		 * in it.
		 */
		ArrayList<Record_Element> Element_List = new ArrayList<>();

		//constructor method adds all of the objects above to a list so that we can iterate over it.
		Component_Subrecord()
			{
			Element_List.add( CMPDESC ); Element_List.add( JOBTYPE ); Element_List.add( CMPNOTE ); Element_List.add( PRESSCHK );
			Element_List.add( INKTYPE ); Element_List.add( NUMINK1 ); Element_List.add( NUMINK2 ); Element_List.add( BLACKONLY1 );
			Element_List.add( BLACKONLY2 ); Element_List.add( FOURCLR1 ); Element_List.add( FOURCLR2 ); Element_List.add( SPOTCLR1 );
			Element_List.add( SPOTCLR2 ); Element_List.add( SPOTGLS1 ); Element_List.add( SPOTGLS2 ); Element_List.add( SPOTDUL1 );
			Element_List.add( SPOTDUL2 ); Element_List.add( OVRGLS1 ); Element_List.add( OVRGLS2 ); Element_List.add( OVRDUL1 );
			Element_List.add( OVRDUL2 ); Element_List.add( COVRG1 ); Element_List.add( COVRG2 ); Element_List.add( INKPNOTE );
			Element_List.add( STNUMPGS); Element_List.add( STKFLTSIZE ); Element_List.add( STKFLTSIZE2 );
			Element_List.add( STKFINSIZE ); Element_List.add( STKFINSIZE2 );
			Element_List.add( EDGESBLEED ); Element_List.add( HEAD ); Element_List.add( FOOT );
			Element_List.add( FACE ); Element_List.add( SPINETAIL ); Element_List.add(PAPERTYPE );
			Element_List.add( PAPERNAME ); Element_List.add( PAPERWEIGHT ); Element_List.add( PAPERTXTCOV );
			Element_List.add( PAPERFINISH ); Element_List.add( PAPERCOLOR );

			Element_List.add(DIEPKTFLDR  ); Element_List.add(DIELFTFRTPKT ); Element_List.add(DIERITRERPKT );
			Element_List.add(POCKHGTRR ); Element_List.add(POCKHGTLF ); Element_List.add(GLUEDPOCRR );
			Element_List.add(GLUEDPOCLF ); Element_List.add(BUSCRDSLTRR ); Element_List.add(BUSCRDSLTLF );
			Element_List.add(BOXPOKLF ); Element_List.add(BOXPOKFF ); Element_List.add(BOXTHKRR );
			Element_List.add(BOXTHKLF);

			Element_List.add(PADDING ); Element_List.add(SHTPERPAD ); Element_List.add(CHIPBRD );

			Element_List.add(SCOREPERF ); Element_List.add(PERFTYP ); Element_List.add(SCORE );
			Element_List.add(OTHRDIECT ); Element_List.add(INDEXTAB ); Element_List.add(ROUNDCNR );
			Element_List.add(SEQNUM ); Element_List.add(COATLAM );

			Element_List.add(PROCESS ); Element_List.add(FOILSTMP ); Element_List.add(IMGAREA );
			Element_List.add(EMBDEB ); Element_List.add(EDIMGAREA ); Element_List.add(FOILCOLOR );
			Element_List.add(FINNOTE );

			Element_List.add( BEGINRECORD ); Element_List.add( ENDRECORD ); Element_List.add( VERYEND );
			Element_List.add( ENDLIST );

			}// end of Component_Subrecord() constructor method

		//returns a descriptive string for the section
		public String toString()
			{
			// A section with STNUMPGS "16" and CMPDESC "Cover" gives "Press Section: 16 Page
			// Cover"; without a page count, the word Page is left out.
			String retval = "";
			retval += getStringValue("STNUMPGS").trim();
			if ( !retval.isEmpty() )
				retval += " Page ";
			retval += getStringValue("CMPDESC").trim();
			return "Press Section: " + retval;
			}

		//utility method locates a record element by token string
		private Record_Element get_Record_Element( String Token)
			{
			// Linear search by token; returns null for a token this section does not have.
			for ( int count = 0; count < this.Element_List.size() ; count++ )
				{
				if ( this.Element_List.get(count).Token.equals(Token) )
					{
					return this.Element_List.get(count);
					}
				}

			return null;
			}//end of get_Record_Element()


		public String getStringValue(String Token)
			{
			Record_Element recElement = get_Record_Element(Token);
			// Returns Data0 of the element, or empty text for an unknown token; number-typed
			// elements return their Data0 text, not their number.
			return recElement == null ? "" : recElement.Data0;
			}

		public int getintValue(String Token)
			{
			Record_Element recElement = get_Record_Element(Token);
			return recElement == null ? 0 : recElement.Data1;
			}

		public byte getbyteValue(String Token)
			{
			Record_Element recElement = get_Record_Element(Token);
			return recElement == null ? 0 : recElement.Data2;
			}

		// parses the element's string data when no parsed value is stored
		public ParseXML getParseXMLValue(String Token)
			{
			// A null Data3, or one with an empty node name, is replaced by a parse of Data0. The
			// parse result is not checked, so a failed parse still returns the new node.
			ParseXML out = get_Record_Element(Token).Data3;
			if (out == null || out.nodeName.equals(""))
				{
				String str = get_Record_Element(Token).Data0;
				out = new ParseXML();
				out.parseprep(str);
				out.parse();
				}
			return out;
			}

		// Returns the element's value; for the special tokens it returns a string joined from existing data.
		public Object getValue(String Token)
			{
			// Typed elements return their value, STRING_ tokens are composed from several fields,
			// and anything else gives empty text.
			Record_Element curr = this.get_Record_Element(Token);
			if ( curr != null )
				return curr.getValue();

			if ( Token.equals("STRING_PAPER") )
				return this.getPaperSpec();

			if ( Token.equals("STRING_FLT_SIZE") )
				return this.getDimensions( getStringValue( "STKFLTSIZE" ), getStringValue( "STKFLTSIZE2" ) );

			if ( Token.equals("STRING_FIN_SIZE") )
				return this.getDimensions( getStringValue( "STKFINSIZE" ), getStringValue( "STKFINSIZE2" ) );

			if ( Token.equals( "STRING_BLEED" ) )
				return this.getBleedsText();

			if ( Token.equals( "STRING_INK_COUNTS" ) )
				return this.getInkCounts();

			if ( Token.equals( "STRING_INK_DETAILS" ) )
				return this.getInkDetails();

			if ( Token.equals( "STRING_POCKETFOLDER" ) )
				return this.getDieCutPktFolderText();

			return "";
			}//end of getValue()


		/**
		 * Refuses null with false. Otherwise the value goes through Record_Element.setValue of the
		 * matching element, so the token must be one that this section has.
		 */
		public boolean setValue(String Token, Object value)
			{
			if ( value == null )
				return false;
			Record_Element curr  = this.get_Record_Element(Token);
			return curr.setValue(value);
			}// end of setValue


		/**
		 * Builds a row for getSpecDataArrayList: page count, flat size, finished size, paper, ink
		 * details and ink counts in columns 0 to 5. Column 6 holds the whole job spec text only in
		 * the first row and stays null otherwise.
		 */
		private String[] getSpecReportValues(boolean firstRow)
			{
			String retval[] = new String[7];

			retval[0] = getStringValue("STNUMPGS");
			retval[1] = this.getDimensions( getStringValue( "STKFLTSIZE" ), getStringValue( "STKFLTSIZE2" ) );
			retval[2] = this.getDimensions( getStringValue( "STKFINSIZE" ), getStringValue( "STKFINSIZE2" ) );
			retval[3] = this.getPaperSpec();
			retval[4] = this.getInkDetails();
			retval[5] = this.getInkCounts();
			if ( firstRow)
				retval[6] = Job_Record_Data.this.get_Spec_Text();

			return retval;
			}//end of getSpecReportValues()


		public String getPaperSpec() //builds the paper spec text
			{
			// PAPERNAME "Gloss", PAPERWEIGHT "80 lb", an empty finish and PAPERCOLOR "White" give
			// "Gloss 80 lb, White"; empty parts drop out together with their separator.
			String output = getStringValue( "PAPERNAME" );
			output = appendWithSeparator( output, this.getStringValue( "PAPERWEIGHT" ), " " );
			output = appendWithSeparator( output, this.getStringValue( "PAPERFINISH" ), ", " );
			output = appendWithSeparator( output, this.getStringValue( "PAPERCOLOR" ), ", " );

			return output;
			}//end of getPaperSpec()


		public String getDimensions( String dim1, String dim2 ) //builds a size string
			{
			// Empty text, or both dimensions "0", give empty text. Dimensions "6" and "9" give " 6
			// X 9  in" for METRIC 0 and " 9 X 6  in" for METRIC 3, because the unit label brings
			// its own leading space.
			if ( (dim1 + dim2).equals("") || ( dim1.equals("0") && dim2.equals("0")) )
				return "";

			if ( Job_Record_Data.this.getFlopDimensions() ) //is the user using a flop dimension style mode?
				return " " + dim2 + " X " + dim1 + " " + getUnitsLabel();

			return " " + dim1 + " X " + dim2 + " " + getUnitsLabel();
			}//end of getDimensions()


		public String getBleedsText() //builds the bleeds info
			{
			String txt = "Edges ";
			ArrayList<String> bleeds = new ArrayList<>();

			if ( this.getbyteValue( "HEAD" ) == 1 )
				bleeds.add("Head");
			if ( this.getbyteValue( "FOOT" ) == 1 )
				bleeds.add("Foot");
			if ( this.getbyteValue( "FACE" ) == 1 )
				bleeds.add("Face");
			if ( this.getbyteValue( "SPINETAIL" ) == 1 )
				bleeds.add("Spine");

			// Sides are gathered in Head, Foot, Face, Spine order.
			int numsides = bleeds.size();

			// With EDGESBLEED 1: no sides gives "do not bleed", four sides give "bleed on all
			// sides", and one to three sides are listed by name, so Head and Face give "Edges
			// bleed at: Head, Face". Any EDGESBLEED other than 1 gives "Edges do not bleed".
			if ( this.getbyteValue( "EDGESBLEED" ) != 1 )
				txt += "do not bleed";
			else
				if ( numsides == 0 )
					txt += "do not bleed";
				else
					if ( numsides == 4)
						txt += "bleed on all sides";
					else
						{
						txt += "bleed at: " + bleeds.get(0);
						if ( numsides > 1 )
							txt += ", " + bleeds.get(1);
						if ( numsides > 2 )
							txt += ", " + bleeds.get(2);
						}

			return txt;
			}//end of getBleedsText()


		public String getInksText( int side ) //builds the ink details of one side
			{
			String text = "";
			// The byte fields are found by appending the side number to the token stem, so side
			// must be 1 or 2. SPOTCLR1 2, FOURCLR1 1 and COVRG1 2 give "2-Spot Colors + 4-Color
			// Process, Heavy Coverage".
			byte numSpots = this.getbyteValue( "SPOTCLR" + side ) ;
			if ( numSpots > 0 )
				text = numSpots + "-Spot Color";

			if ( numSpots > 1 )
				text += "s";

			if ( this.getbyteValue( "FOURCLR" + side ) == 1 )
				text = this.appendWithSeparator(text, "4-Color Process", " + ");

			if ( this.getbyteValue( "BLACKONLY" + side ) == 1 )
				text = this.appendWithSeparator(text, "Black", " + ");

			if ( this.getbyteValue( "SPOTGLS" + side ) == 1 )
				text = this.appendWithSeparator(text, "Spot Gloss Varnish", " + ");

			if ( this.getbyteValue( "SPOTDUL" + side ) == 1 )
				text = this.appendWithSeparator(text, "Spot Dull Varnish", " + ");

			if ( this.getbyteValue( "OVRGLS" + side ) == 1 )
				text = this.appendWithSeparator(text, "Overall Gloss Varnish", " + ");

			if ( this.getbyteValue( "OVRDUL" + side ) == 1 )
				text = this.appendWithSeparator(text, "Overall Dull Varnish", " + ");

			byte b =  this.getbyteValue( "COVRG" + side ) ;
			String coverage = "";
			if ( b > -1 && b < 3 )
				coverage = COVERAGE_TYPES[b];

			// Coverage is appended only after some ink text, so a side with coverage set but no
			// inks gives empty text.
			if ( ! text.equals("") )
				text = this.appendWithSeparator( text, coverage, ", " );

			return text;
			}// end of getInksText()


		/**
		 * Joins the two trimmed parts with the separator, or returns the non-empty part trimmed
		 * when the other is blank.
		 */
		private String appendWithSeparator( String parta, String partb, String separator )
			{
			if (parta.trim().isEmpty())
				return partb.trim();

			if (partb.trim().isEmpty())
				return parta.trim();

			return parta.trim() + separator + partb.trim();
			}// end of appendWithSeparator()


		private String getInkCounts() //builds the ink count text
			{
			byte nis1 = this.getbyteValue("NUMINK1");
			byte nis2 = this.getbyteValue("NUMINK2");
			byte inkType = this.getbyteValue("INKTYPE");
			// Gives nothing when both counts are 0. INKTYPE 0 repeats the side 1 count on both
			// sides, 1 prints " n over 0", and 2 uses both counts, so NUMINK1 4 and NUMINK2 1 give
			// " 4 over 1". Other INKTYPE values give empty text.
			if ( ( nis1 + nis2 ) > 0)
				{
				if ( inkType == 0 )
					return " " + nis1 + " over " + nis1;
				else if ( inkType == 1 )
					return " " + nis1 + " over 0";
				else if ( inkType == 2 )
					return " " + nis1 + " over " + nis2;
				}

			return "";
			}//end of getInkCounts()


		private String getInkDetails()
			{
			byte inktype = this.getbyteValue("INKTYPE") ;

			// INKTYPE 0 and 1 describe side 1 only; values of 2 and above describe both sides.
			if (inktype < 2)
				return getInksText(1);
			else // inks on both sides
				return "Side 1:" + this.getInksText(1) + " / Side 2:" + this.getInksText(2);
			}// end of getInkDetails()


		/**
		 * Empty unless DIEPKTFLDR is 1. Then each pocket flagged on the left (LF) or right (RR)
		 * adds a heading line and its details.
		 */
		public String getDieCutPktFolderText()
			{
			String h2 = "";

			if (this.getbyteValue("DIEPKTFLDR") == 1)
				{
				if ( this.getbyteValue("DIELFTFRTPKT") == 1)
					{
					h2 += "Pocket on left-side/inside front cover\n";
					h2 += this.getPktFolderText("LF");
					}

				if ( this.getbyteValue("DIERITRERPKT") == 1)
					{
					h2 += "Pocket on right-side/inside back cover\n";
					h2 += this.getPktFolderText("RR");
					}
				}//end of mainIf

			 return h2;
			}// end of getDieCutPktFolderText()


		public String getPktFolderText(String fb)
			{
			String h2 = "";

			// fb is appended to the token stems, so it must be "LF" or "RR". Without a pocket
			// height nothing is added; otherwise the height, glued or unglued, business-card slits
			// and box-pocket thickness follow, one line each.
			String pktHeight = this.getStringValue("POCKHGT" + fb);
			if ( ! pktHeight.isEmpty())
				{
				h2 += " - " + pktHeight + " " + getUnitsLabel() + " deep";
				if ( this.getbyteValue("GLUEDPOC" + fb) == 1)
					h2 += " glued pocket\n";
				else
					h2 += " unglued pocket\n";

				if (this.getbyteValue("BUSCRDSLT" + fb) == 1)
					{
					h2 += " - with business card slits\n";
					}

				if ( this.getbyteValue("BOXPOK" + fb) == 1 )
					h2 += " - box pocket " + this.getStringValue("BOXTHK" + fb) + getUnitsLabel() + " thick\n";

				if ( fb.equals("RR") && this.getbyteValue("BOXPOKFF") == 1 )
					h2 += " - box pocket " + this.getStringValue("BOXTHK" + fb) + getUnitsLabel() + " thick\n";
				}// end of main If

			return h2;
			}// end of getPktFolderText()


		}
    /********************************************************************************************************************************************
    * Table model presenting the component list, one column per record element
    ********************************************************************************************************************************************/
    protected class Component_Table_Model extends AbstractTableModel {

        /**
         * Header texts are taken from a fresh Component_Subrecord, so the columns follow its
         * Element_List order, markers included.
         */
        ArrayList columnNames = new ArrayList<>(); // container for the column header names

        Component_Table_Model() {
            super();
            Component_Subrecord dummy = new Component_Subrecord();
            for (int count = 0; count < dummy.Element_List.size(); count++) {
                columnNames.add(dummy.Element_List.get(count).Display_Label);
            }
        }

        public int getColumnCount() {
            return columnNames.size();
        }

        public int getRowCount() {
            return component_List.size();
        }

        public String getColumnName(int col) {
            return (String) columnNames.get(col);
        }

        // provides the specific data to display in each cell
        public Object getValueAt(int row, int col) {

            // Cells of element types other than 0, 1 and 2 get a plain Object.
            Object data_Value = new Object();       // the data to return
            Component_Subrecord current_Component;
            Record_Element current_Record_Element;

            current_Component = component_List.get(row);
            current_Record_Element = current_Component.Element_List.get(col);
            switch (current_Record_Element.DataType) {
                case 0:     // string element
                    data_Value = current_Record_Element.Data0;
                    break;
                case 1:     // integer element
                    data_Value = current_Record_Element.Data1;
                    break;
                case 2:     // byte element
                    data_Value = current_Record_Element.Data2;
                    break;
            }
            return data_Value;
        }

        /**
         * The class is taken from row 0, so the table needs at least one component when this is
         * called.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        /**
         * Only column 0 is editable; in Element_List order that column is CMPDESC.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Writes the raw field by type, with a cast matching it (String, Integer or Byte), and
         * fires a cell update so views repaint.
         */
        public void setValueAt(Object value, int row, int col) {
            Component_Subrecord current_Component;
            Record_Element current_Record_Element;

            current_Component = component_List.get(row);
            current_Record_Element = current_Component.Element_List.get(col);
            switch (current_Record_Element.DataType) {
                case 0:     // string element
                    current_Record_Element.Data0 = (String) value;
                    break;
                case 1:     // integer element
                    current_Record_Element.Data1 = (Integer) value;
                    break;
                case 2:     // byte element
                    current_Record_Element.Data2 = (Byte) value;
                    break;
            }
            this.fireTableCellUpdated(row, col);
        }
    }

    /********************************************************************************************************************************************
    * Checks for any legacy data to convert to the RFQ_Matrix format
    * returns true if "converted data" was found
    ********************************************************************************************************************************************/
    public boolean checkBidForLegacyDataConversion(Data_RFQ_Bid rec) throws Exception {
        // A bid with no sent date, no response, no first price and no no-bid flag has no legacy
        // data to convert. It receives the master matrix and the method returns false.
        if (rec.getStringValue("BDRFQSENT").equals("") &&
            rec.getStringValue("BDSUPRSP").equals("") &&
            rec.getStringValue("BDBID0").equals("") &&
            rec.getbyteValue("BDNOBID") == 0) {
            System.out.println("Check for LEGACY BID CONVERSION: false A no legacy response received");
            rec.setMatrix(dataRFQMatrix);   // always need a valid matrix
            return false;
        }
        System.out.println("*********** Converting Bid Matrix from Legacy Data for Bidder: " + this.toString());
        // build the basic bid matrix from the legacy data fields
        Data_RFQ_Matrix convmatrix = new Data_RFQ_Matrix();
        // A fresh matrix is attached first and then read back through getPriceMatrix; the code
        // below edits the returned matrix.
        rec.setMatrix(convmatrix);                              // always need a valid matrix
        // load this with legacy data with a modified format
        convmatrix = rec.getPriceMatrix();
        // The converted matrix is single-item and takes the job's currency description, symbol and
        // ISO code.
        convmatrix.assortment = false;                          // set regular matrix
        convmatrix.setCurrency(
                job_Record.getStringValue("RFQCURNCY"),
                job_Record.getStringValue("CURSYMBOL"),
                job_Record.getStringValue("CURISOCODE"));
        // Legacy QUANT1 to QUANT4 fill quantity rows 0 to 3 of column 0.
        if (!job_Record.getStringValue("QUANT1").equals("")) {  // set quantities
            convmatrix.qtm.setValueAt(job_Record.getStringValue("QUANT1"), 0, 0);
        }
        if (!job_Record.getStringValue("QUANT2").equals("")) {
            convmatrix.qtm.setValueAt(job_Record.getStringValue("QUANT2"), 1, 0);
        }
        if (!job_Record.getStringValue("QUANT3").equals("")) {
            convmatrix.qtm.setValueAt(job_Record.getStringValue("QUANT3"), 2, 0);
        }
        if (!job_Record.getStringValue("QUANT4").equals("")) {
            convmatrix.qtm.setValueAt(job_Record.getStringValue("QUANT4"), 3, 0);
        }
        // One default response field is added so the prices below have a field to belong to.
        convmatrix.ftm.nodes.addSubNode(convmatrix.getDefaultResponseField()); // one basic field to this matrix

        // set a comment and the manual modifications flag with the original comment from supplier
        convmatrix.setBidParam("ManualModifications", "L"); // flag for edits and conversion
        convmatrix.setBidParam("ResponseComment", rec.getStringValue("SUPCMNT")
                + "\n\nBid Converted from Legacy Basic Price Format.");

        // the legacy price data
        if (!rec.getStringValue("BDBID0").equals("")) {
            // Prices BDBID0 to BDBID3 are stored under the keys v0q0f0 to v0q3f0, one per quantity
            // row set above.
            convmatrix.bidValues.setFirstSubNode("v0q0f0", rec.getStringValue("BDBID0"));
        }
        if (!rec.getStringValue("BDBID1").equals("")) {
            convmatrix.bidValues.setFirstSubNode("v0q1f0", rec.getStringValue("BDBID1"));
        }
        if (!rec.getStringValue("BDBID2").equals("")) {
            convmatrix.bidValues.setFirstSubNode("v0q2f0", rec.getStringValue("BDBID2"));
        }
        if (!rec.getStringValue("BDBID3").equals("")) {
            convmatrix.bidValues.setFirstSubNode("v0q3f0", rec.getStringValue("BDBID3"));
        }
        // general Response received entry
        String rfqsnt = rec.getStringValue("BDRFQSENT");
        String rfqrcv = rec.getStringValue("BDSUPRSP");
        // setup the posted time of the request
        if (!rfqsnt.equals("")) {
            // The legacy sent date has a two-digit year, so "20" is prefixed to make the
            // fourteen-digit text that msSQLdate2date reads; it is read in the default time zone.
            Date rfqsent = msSQLdate2date("20" + rfqsnt, null);
            convmatrix.setBidParam("PostedUTC", "" + rfqsent.getTime());
            // A response date that is missing, or equal to the prefixed sent date, counts as no
            // answer, and the comment text records that.
            if (rfqrcv.equals("") || rfqrcv.equals("20" + rfqsnt)) {
                convmatrix.setBidParam("ResponseComment", convmatrix.getBidParam("ResponseComment")
                    + "\n\nBid was sent using Legacy Basic Price Format but not received when converted.");
            }
        }
        // a received date equal to the sent date with no prices and no no-bid flag counts as no response
        if (rfqrcv.equals("20" + rfqsnt) && rec.getStringValue("BDBID0").equals("") &&
                rec.getStringValue("BDBID1").equals("") && rec.getStringValue("BDBID2").equals("") &&
                rec.getStringValue("BDBID3").equals("") && rec.getbyteValue("BDNOBID") < 1) {
            // Clearing rfqrcv also keeps ResponseReceivedUTC unset in the step below.
            rfqrcv = "";    // clear it again because there were no values or no-bid response
        }
        if (!rfqrcv.equals("")) {
            // Received dates are read in the America/New_York zone, unlike the sent date.
            Date rfqrecv = msSQLdate2date(rfqrcv, TimeZone.getTimeZone("America/New_York"));
            convmatrix.setBidParam("ResponseReceivedUTC", "" + rfqrecv.getTime());
            // make a manual entry warning if there was no original sent data and existing response received
            // force the ManualEntryUTC to match the ResponseReceivedUTC for each entered price field
            if (convmatrix.getBidParam("PostedUTC").equals("")) { // no sent date, indicates a manual entry
                // With no sent date, the prices count as entered by hand. Each present price gets
                // a ManualEntryUTC attribute equal to the received time, and the bid is flagged as
                // manually modified.
                if (!rec.getStringValue("BDBID0").equals("")) {
                    convmatrix.bidValues.getFirstSubNode("v0q0f0").setNodeParm("ManualEntryUTC", "" + rfqrecv.getTime());
                }
                if (!rec.getStringValue("BDBID1").equals(""))  {
                    convmatrix.bidValues.getFirstSubNode("v0q1f0").setNodeParm("ManualEntryUTC", "" + rfqrecv.getTime());
                }
                if (!rec.getStringValue("BDBID2").equals("")) {
                    convmatrix.bidValues.getFirstSubNode("v0q2f0").setNodeParm("ManualEntryUTC", "" + rfqrecv.getTime());
                }
                if (!rec.getStringValue("BDBID3").equals("")) {
                    convmatrix.bidValues.getFirstSubNode("v0q3f0").setNodeParm("ManualEntryUTC", "" + rfqrecv.getTime());
                }
                convmatrix.setBidParam("ManualModifications", "Y");
                convmatrix.setBidParam("ResponseComment", convmatrix.getBidParam("ResponseComment")
                        + "\n\nBid from " + this.toString() + " was entered manually."); // indicate a direct manual entry
            }
        }
        // set the bids due time from the NEEDQDATE on the card, rolled forward by 11 hours and 59 minutes
        Calendar calBidsDue = Util_P3Dates.getCalendarFor(jobRecordNode.getValue1stSubNode("NEEDQDATE"));
        // roll changes only the field named and does not carry into larger fields, so a due date
        // at midnight becomes 11:59 on the same day.
        calBidsDue.roll(Calendar.HOUR_OF_DAY, 11);
        calBidsDue.roll(Calendar.MINUTE, 59);
        convmatrix.setBidParam("BidsDueUTCStamp", "" + calBidsDue.getTimeInMillis());
        convmatrix.setBidParam("BidsDueUTCOffset", "" + calBidsDue.getTimeZone().getOffset(calBidsDue.getTimeInMillis()));
        convmatrix.setBidParam("BidsDueZoneDisp", calBidsDue.getTimeZone().getDisplayName(true, TimeZone.SHORT));
        // noBid response set if flagged
        if (rec.getbyteValue("BDNOBID") > 0) {
            convmatrix.setBidParam("ResponseNoBid", "declined"); // always labeled declined
            // if only a noBid response, set the received time to the BidsDueUTC if there was no other received information
            if (rfqrcv.equals("") || rfqrcv.equals("20" + rfqsnt)) {
                // A no-bid without a real response date is dated at the bids-due time and flagged
                // as a manual entry.
                convmatrix.setBidParam("ResponseReceivedUTC", calBidsDue.getTimeInMillis() + "");
                convmatrix.setBidParam("ManualModifications", "Y");
                convmatrix.setBidParam("ResponseComment", convmatrix.getBidParam("ResponseComment")
                        + "\n\n\"NoBid\" response from " + this.toString() + " was entered manually."); // indicate a direct manual entry
            }
        }
        // basic job/request parameters
        convmatrix.setBidParam("QSPEC", job_Record.getbyteValue("QSPEC") + "");
        // Sealed bids, estimate numbers, validity dates and turn times are switched off for
        // converted bids.
        convmatrix.setBidParam("RequestSealed", "N");
        convmatrix.setBidParam("RequestEstNum", "N");
        convmatrix.setBidParam("RequestValidUntil", "N");
        convmatrix.setBidParam("RequestTurnTime", "N");

        // IPC values are recalculated last, once quantities and prices are in place.
        convmatrix.recalculateIPCValues();
        return true;    // legacy data converted
    }

    /********************************************************************************************************************************************
    * Sets the job category or project name.
    * If the jobs is associated with a Project, update the project name in the Project record to reflect the name change in the job record
    ********************************************************************************************************************************************/
    public boolean setProjectName(String newName, boolean updateProject) {
        // An unchanged name returns true without touching the project.
        if (newName.equals(job_Record.getStringValue("JOBCAT"))) {
            return true;
        }   // no actual change
        // With a project and updateProject, the project name is changed and the projects table
        // rescanned. An unlocked project is locked and loaded first, then saved and unlocked
        // afterwards.
        if (myProject != null && updateProject) {                   // if we are associated with a project, and the caller allows an update to the project
            // attempt to load the project target file
            if (myProject.isLocked()) {                             // if the file is already locked
                myProject.setProjectName(newName);                  // the project code handles exceptions
                Data_TableProjects.get_Pointer().scanProject(null, myProject);      // receipt update of change to table
            } else {
                myProject.lockAndLoadFile(this);                    // lockAndLoad handles exceptions.
                myProject.setProjectName(newName);
                Data_TableProjects.get_Pointer().scanProject(null, myProject);      // receipt update of change to table
                myProject.saveAndUnlockFile();                      // save and unlock handles exceptions.
            }
        }
        // The job's JOBCAT is set whether or not a project was updated.
        if (!newName.equals(job_Record.getStringValue("JOBCAT")))   // only change the job name if it is not already the right name
        {
            job_Record.setValue("JOBCAT", newName);
        }
        return true;
    }

    /********************************************************************************************************************************************
    * Sets the job CREATOR or project owner and makes necessary changes
    * If the jobs is associated with a Project, update the project owner in the Project record to reflect the owner change in the job record
    ********************************************************************************************************************************************/
    public boolean changeJobOwner(String newOwner, boolean updateProject) {
        // Ownership moves through the project when there is a project, updateProject is true and
        // the enterprise SyncProjectJobOwner setting is not "N"; the project saves itself, and a
        // failure returns false with the job unchanged. That branch does not set the job's CREATOR
        // here, but it logs the transfer and saves the job. Otherwise the job's CREATOR is set,
        // logged, saved and rescanned into the jobs table.
        String oldOwner = job_Record.getStringValue("CREATOR");
        String entProjectSync = Data_User_Settings.getEnterpriseString("SyncProjectJobOwner");
        if (myProject != null && updateProject && !entProjectSync.equals("N")) { // if we are associated with a project, and the caller allows an ownership update of the project
            // if enforcement of jobs within a project to be owned by the same user is enabled, then update the owner
            // attempt to load the project target file
            boolean success = false;
            if (myProject.isLocked()) {                             // if the file is already locked
                success = myProject.changeProjectOwner(newOwner, true); // the project code handles exceptions, and SAVES changes to target file
            } else {
                if (myProject.lockAndLoadFile(this)) {                    // lockAndLoad handles exceptions.
                    success = myProject.changeProjectOwner(newOwner, true); // the project code handles exceptions, and SAVES changes to target file
                    myProject.unlockFile();                          // unlock handles exceptions.
                }
            }
            if (!success) {
                return false;
            }
            // if it was a success, it was changed in the project record, and the project file was saved with the update
            String logtext = "Job ownership transferred: \n";
            logtext += "From: " + oldOwner + "\n";
            logtext += "To: " + newOwner + "\n";
            logHistoryEntry(logtext);
            save_Job_Record_File();
            return true;
        }
        job_Record.setValue("CREATOR", newOwner);   // if the job is not associated with a project, or changes to the project aren't enforced, just change the job owner
        String logtext = "Job ownership transferred: \n";
        logtext += "From: " + oldOwner + "\n";
        logtext += "To: " + newOwner + "\n";
        logHistoryEntry(logtext);
        save_Job_Record_File();
        Data_TableJobs.get_Pointer().scanInJob(this);       // update the change in the corresponding TableJobs row
        return true;
    }

    /********************************************************************************************************************************************
    * Returns the job record targetname without an extension
    ********************************************************************************************************************************************/
    public String getP3Index() {
        // Returns the first eight characters of the file name. For names made by
        // createNewJobFileName with eight hexadecimal digits, that is the part before ".PRJ".
        return targetname.substring(0, 8);
    }

    /********************************************************************************************************************************************
    * Generates a new job record file name
    * Increments the target name until it finds an entry not used, trying up to 100 names
    * returns the file name and extension, or an empty string if none was found
    ********************************************************************************************************************************************/
    public String createNewJobFileName() {

        job_Record.setValue("CREATOR", user.user_Email);     // set the new record to be owned by the creator
        loadStatus = true;      // the new record is in memory: lock() must not read a taken file name's job into it
        // Candidate names are the current time in seconds plus 0 to 99, written in hexadecimal
        // with a ".PRJ" extension.
        Long number = new Date().getTime() / 1000;
        for (long i = 0;i < 100; i++)    {
            String jfname = Long.toHexString(number + i) + ".PRJ";
            // we want to make sure the generated file names are unique to the system, so we check for existence
            targetname = jfname;
            myVF = new Virtualfile(6, targetname);
            // CREATOR was just set to the current user, so the owner check inside lock passes; a
            // name that cannot be locked is skipped.
            if (!lock()) {
                targetname = "";
            } else {
                // A locked name whose file already exists is released and skipped. A free name is
                // written at once with the basic record, so the name is taken before the lock is
                // released.
                long eflg = myVF.exists();
                if (eflg == -1L) {    // file does not exist yet
                    // Create the new Job File (write basic job record to it)
                    save_Job_Record_File();
                    unlock();
                    return jfname;
                }
                unlock();
                targetname = "";
            }
        }
        // targetname is empty here because every one of the hundred names failed.
        return targetname;      // returns empty string
    }

    /********************************************************************************************************************************************
    * Returns the 5-character string signature token from the current location in the Virtualfile object.
    ********************************************************************************************************************************************/
    private String getSig(Virtualfile bis) {
        // Reads the five signature characters into a seven-character buffer. Fewer than five
        // characters, or an I/O error, show a dialog, set invalidTokens and return "TERM".
        char[] nextByte = new char[7];
        StringBuilder token = new StringBuilder();
        int readCount;
        try {
            readCount = bis.read(nextByte, 0, 5); // read in the first 5 bytes
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(null, "(1)Error reading signature of Job file", null, JOptionPane.ERROR_MESSAGE);
            System.out.println(ioe);
            invalidTokens = true;   // Prevent this job from further processing
            return "TERM";
        }
        if (readCount != 5) {
            JOptionPane.showMessageDialog(null, "(2)Error reading signature of Job file", null, JOptionPane.ERROR_MESSAGE);
            invalidTokens = true;   // Prevent this job from further processing
            return "TERM";
        }
        token.append(nextByte[0]);
        token.append(nextByte[1]);
        token.append(nextByte[2]);
        token.append(nextByte[3]);
        token.append(nextByte[4]);
        return token.toString();
    }


    /********************************************************************************************************************************************
    * Receives a File object inputTarget and calls the method that loads the file contents into *this*
    ********************************************************************************************************************************************/
    protected void load_Job_Record_From_File(File inputTarget) {
        // The File overloads set targetname to the file's name before loading and do not return
        // the load result.
        this.targetname = inputTarget.getName();
        this.load_Job_Record_From_File(this.targetname, 0);
    }

    /********************************************************************************************************************************************
    * Receives a File object inputTarget and calls the method that loads the file contents into *this*
    ********************************************************************************************************************************************/
    protected void load_Job_Record_From_File(File inputTarget, int source) {
        this.targetname = inputTarget.getName();
        this.load_Job_Record_From_File(this.targetname, source);
    }

    /********************************************************************************************************************************************
    * Receives a String inputTarget and calls the method that loads the file contents into *this*
    ********************************************************************************************************************************************/
    protected boolean load_Job_Record_From_File(String inputTarget) {
        return this.load_Job_Record_From_File(inputTarget, 0);
    }

    /********************************************************************************************************************************************
    * Receives a String inputTarget and calls the method that loads the file contents into *this*, without an open project
    ********************************************************************************************************************************************/
    protected boolean load_Job_Record_From_File(String inputTarget, int source) {
        // Loads without handing in an open project.
        return load_Job_Record_From_File(inputTarget, source, null);
    }
   /**
    * Reads a job file into this object and returns loadStatus. After the file is read and closed,
    * it converts shipping fields into DISTDATA, sets up the kit tree, loads the cost model, builds
    * or loads the master matrix, settles the currency code, rebinds the order, recalculates
    * savings, and saves if a conversion asked for it.
    */
   protected boolean load_Job_Record_From_File(String inputTarget, int source, Data_Project openProject) {
      System.out.println("Loading Job From File: " + targetname + " " + this.toString());
      boolean saveAfter = false;
      Virtualfile bis = this.myVF;
      // Reads through myVF when the name is the job's own, and through a new file object for any
      // other name; targetname itself is not changed here.
      if (!this.targetname.equals(inputTarget)) {
         bis = new Virtualfile(6, inputTarget);
      }
      
      // An open project passed in replaces myProject before the sections are read.
      if (openProject != null)
         this.myProject = openProject;
      
      // Open the file either locally or from the Server.
      bis.forceLocal(false);
      // Sources 1, 2 and 3 set a different file type and force a local read; source 0 keeps the
      // file object's type and allows the server.
      if (source == 1) {
         bis.filetype = 12;
         bis.forceLocal(true);
      }
      if (source == 2) {
         bis.filetype = 9;
         bis.forceLocal(true);
      }
      if (source == 3) {
         bis.filetype = 10;
         bis.forceLocal(true);
      }
      
      try {
         if (!bis.open("r")) {
            // oh no, something went wrong
            System.out.println("open didnt work");
            return false;
         }
      } catch(Exception e) {
         // tell the user something went wrong with the open
         System.out.println("open had an exception: " + e.getMessage() + "\nCause: " + e.toString());
         return false;
      }
      
      try {
         String token = getSig(bis);
         // now check to see if it is an old or a new format file
         token = token.substring(0, 4);
         if (!token.equals("SQ01") && !token.equals("P301") && !token.equals("<xml") && !token.equals("<XML") && !token.equals("<?xm")) {
            JOptionPane.showMessageDialog(null, "" + targetname + ": Job created by a later version of the " + Global.mainAppName + " system.\nToken: " + token + "\nYou must update your copy of the " + Global.mainAppName + " system to open this job.", "Newer Job File Version", javax.swing.JOptionPane.ERROR_MESSAGE);
            this.loadStatus = false;
            try {
               bis.close();
            } catch (Exception e) {
            }
            ;
            return false;
         }
         // -------------------------------------------------
         // check the token to determine which format to use
         // -------------------------------------------------
         char readBuf[] = new char[8];
         if (!token.equals("SQ01") && !token.equals("P301")) {
            // ----------------------------------------------------
            // process with new XML format.
            // get all the text into a string, then parse it out.
            // ----------------------------------------------------
            this.prjisxml = true;
            StringBuilder xmlbuf = new StringBuilder();
            // getSig has already consumed five characters, so the known opening is written back
            // before the rest of the file is appended one character at a time.
            if (token.equals("<XML")) {
               xmlbuf.append("<XML ");
            } else if (token.equals("<xml")) {
               xmlbuf.append("<xml>");
            } else {
               System.out.println("PROBLEM WITH INITIAL TOKEN");
            }
            while (bis.read(readBuf, 0, 1) == 1) {
               xmlbuf.append(readBuf[0]);
            }
            this.parseJob = new ParseXML();
            // A parseprep failure means no parser is available; a parse failure means bad XML.
            // Each failure shows a dialog, closes the file and returns false with loadStatus
            // false.
            if (!parseJob.parseprep(xmlbuf.toString())) {
               // let the user know that XML is not available.
               String msg = "The XML Parser is unavailable. \nFile " + targetname + " could not be loaded.";
               new Exception_Dialog(Global.getParentWindow(Global.mainApplicationPanel), new Exception(msg), "Parser Unavailable");
               this.loadStatus = false;
               try {
                  bis.close();
               } catch (Exception e) {
               }
               ;
               return false;
            }
            // let me know if someone puts up garbage and calls it XML.
            if (!parseJob.parse()) {
               // if the parse failed, then we need to give up
               String msg = "XML Parsing error.\nFile " + targetname + " could not be parsed.\nFile contents:\n" + xmlbuf.toString() + "\n";
               new Exception_Dialog(Global.getParentWindow(Global.mainApplicationPanel), new Exception(msg), "XML Parsing Error");
               this.loadStatus = false;
               try {
                  bis.close();
               } catch (Exception e) {
               }
               ;
               return false;
            }
            this.parseDtl = this.parseJob;
            // reject files written by a newer release
            String ver = this.parseDtl.getNodeParm("p3eVersion");
            // The version attribute is read from the root element that job2xml writes.
            if (Global.isNewerVersion(ver)) {
               System.out.println("System Version Info: " + Global.p3eVersion);
               System.out.println("  File Version Info: " + ver);

               JOptionPane.showMessageDialog(null, "The Job: " + targetname + " was created by a later version of the " + Global.mainAppName + " system.\nJob File was created using release: " + ver + "\nYou must update your copy of the " + Global.mainAppName + " system to open this job.", "Newer Job File Version", javax.swing.JOptionPane.ERROR_MESSAGE);
               this.loadStatus = false;
               try {
                  bis.close();
               } catch (Exception e) {
               }
               ;
               return false;
            }
            // The cursor moves to the first top-level element, and xmlfirst makes the first
            // getToken call return it.
            this.parseDtl = this.parseDtl.getChildren();
            this.xmlfirst = true;
         } else {
            // --------------------------------------------------
            // Process with original P3 Expeditor Format.
            // now read the 6 character project file header.
            // --------------------------------------------------
            if (bis.read(readBuf, 0, 6) != 6) {
               JOptionPane.showMessageDialog(null, "File " + targetname + " is not a valid job file.", "Invalid Job", javax.swing.JOptionPane.ERROR_MESSAGE);
               this.loadStatus = false;
               try {
                  bis.close();
               } catch (Exception e) {
               }
               ;
               return false;
            }
            this.prjisxml = false;
         }
         // ok, ready to start reading by readToken
         boolean ok_To_Read = true;
         // Each token names a field or section. Its value is read by getElement or by a section
         // loader, and the loop ends at TERM, END or VERYEND.
         while (true) {
            // read the next token
            token = getToken(bis);
            // look for the TERM condition to end
            if (token.equals("TERM")) {
               break;
            }

            // --------------------------------------------
            // check against known exceptions
            // --------------------------------------------
            if (token.equals("P3Job")) {
               // The P3Job element holds the free-form values. Its children are detached from the
               // parse tree and become jobRecordNode's children.
               ParseXML jobRecNodes = this.parseDtl.getChildren();
               if (jobRecNodes != null)
                  jobRecNodes.unparentMe();
               this.jobRecordNode.setChildren(jobRecNodes);
               continue;
            }

            // --------------------------------------------
            // check it against the list of component strings
            // --------------------------------------------
            Record_Element current_Element = job_Record.get_Record_Element(token);
            // Tokens without a typed element are stored through Job_Record.setValue, which files
            // them in jobRecordNode.
            if (current_Element == null) {
               // if it is not found, then it must be a component record.
               Object obj = getElement(bis);
               job_Record.setValue(token, obj);
               continue;
            }
            // otherwise, switch on the datatype
            switch (current_Element.DataType) {
               case 0:
                  // regular data, just read and set it in.
                  current_Element.setValue(getElement(bis));
                  break;
               case 1:
                  // regular data, just read in and set in.
                  current_Element.setValue(getElement(bis));
                  break;
               case 2:
                  // the element here is a byte
                  current_Element.setValue(getElement(bis));
                  break;
               case 3:
                  get_Component_Subrecord_List(bis);
                  break;
               case 5:
                  // load the bid records
                  loadBidRecords(bis);
                  break;
               case 7:
                  // load the project data
                  loadProjectData(bis, source, myProject);
                  break;
               case 10:
                  // this data type is a ParseXML structure
                  // load it in as an Object.
                  Object obj = getElement(bis);
                  current_Element.setValue(obj);
                  break;
               case 98:
                  ok_To_Read = false;
                  break;
               case 99:
                  ok_To_Read = false;
                  break;
               default:
                  System.out.println("Unexpected data type: " + current_Element.Token);
            }
            if (!ok_To_Read) {
               break;
            }
         }
         //
         // strip the junk characters out of the order quantity and price
         //
         job_Record.setValue("ORDQUANT", P3Util.cleanNumberString(job_Record.getStringValue("ORDQUANT")));
         // next the same for price
         job_Record.setValue("ORDPRICE", P3Util.cleanNumberString(job_Record.getStringValue("ORDPRICE")));
         // see if the creator is empty in the file...
         if (job_Record.getStringValue("CREATOR").equals("")) {
            // A job with no stored CREATOR is taken as owned by the current user, which also makes
            // getOwnerRights return 0 for that user.
            job_Record.setValue("CREATOR", this.user.user_Email);
         }
         
         // 
         // Now - check the INVNOTES and BGTNOTES, which need
         // to be converted into a project.
         if (!job_Record.INVNOTES.Data0.equals("") || !job_Record.BGTNOTES.Data0.equals("")) {
            // Proposal and invoice fields move out of the job into a new project file. When that
            // file can be locked and written, the job keeps only a PROJECTFILE link; otherwise the
            // whole BUDSPTR record stays embedded in projectData. convertProposalHeaderToXML has
            // already cleared the moved fields in the job.
            Data_Record budgetHeader = this.convertProposalHeaderToXML();
            if (budgetHeader != null) {
               Data_Record budsptr = new Data_Record("BUDSPTR");
               budsptr.addSubNode(budgetHeader);
               Data_Project project = new Data_Project(budsptr, "");
               // pass a reference to the job in as well
               project.loadProjectXML(budsptr, this);
               if (project.lockFile(null)) {
                  System.out.println("Writing project file after converting legacy data: " + project.getFileName());
                  if (project.writeFile()) {
                     projectData = new Data_Record("BUDSPTR");
                     projectData.setValue("PROJECTFILE", project.getFileName());
                  } else {
                     projectData = budsptr;
                  }
                  project.unlockFile();
               } else {
                  projectData = budsptr;
               }
            }
         }
         
         // Set once the file is fully read, before the conversions below. A FileNotFoundException
         // or IOException raised while reading returns false instead.
         this.loadStatus = true;
         try {
            // now close the file
            bis.close();
         } catch (Exception e) {
         }
         ;
      } catch(FileNotFoundException fnfe) {
         JOptionPane.showMessageDialog(null, "The job " + inputTarget + " was not found. It may have\nbeen deleted by another user.\n", "Job Not Found", javax.swing.JOptionPane.ERROR_MESSAGE);
         ;
         System.out.println(fnfe);
         // we return false here, because we didnt actually load ANYTHING
         return false;
      } catch(IOException ioe) {
         JOptionPane.showMessageDialog(null, "I/O Error reading File: " + targetname + ".", null, javax.swing.JOptionPane.ERROR_MESSAGE);
         System.out.println(ioe);
         // we did not actually load anything in
         return false;
      }
      
      // build the distribution list from the legacy shipping fields
      ParseXML distData = job_Record.getParseXMLValue("DISTDATA");
      // Shipping fields are turned into a distribution list only for a locked job without
      // DISTDATA; a job with DISTDATA in any form is left alone.
      boolean convert = this.isLocked();
      if (distData != null) {
         convert = false;
         
         if (distData.hasChildren()) {
            ParseXML distList = distData.getChildren();
            if (distList.getSubNodeCount() > 0) {
               convert = false;
            }
         }
      }
      if (convert) {
         ParseXML distInfo = new ParseXML("DistInfo");
         ParseXML distList = new ParseXML("DistList");
         distInfo.addSubNode(distList);
         //
         // Now, check the "cartons" flag and the "pallets" flag.
         // Create new Distributionlist records for those.
         // 
         if (job_Record.getbyteValue("SHIPCARTPK") == 1 || !job_Record.getStringValue("SHIPCARTDESC").equals("")) {
            ParseXML distRec = new ParseXML("DistRec");
            distList.addSubNode(distRec);
            
            distRec.setFirstSubNode("Type", "Bulk");
            distRec.setFirstSubNode("Pack", "in Cartons");
            distRec.setFirstSubNode("QtyUnits", job_Record.getStringValue("SHIPCARTDESC"));
            distRec.setFirstSubNode("Company", job_Record.getStringValue("SHIPLOC"));
            distRec.setFirstSubNode("Comment", job_Record.getStringValue("SHIPNOTE"));
            
            if (job_Record.getbyteValue("SHIPMPO") == 1) {
               distRec.setFirstSubNode("CtnPO", "Y");
            }
            if (job_Record.getbyteValue("SHIPCPC") == 1) {
               distRec.setFirstSubNode("CtnPO", "Y");
            }
            if (job_Record.getbyteValue("SHIPJOBNM") == 1) {
               distRec.setFirstSubNode("CtnJob", "Y");
            }
            if (job_Record.getbyteValue("SHIPTAPE") == 1) {
               distRec.setFirstSubNode("CtnSample", "Y");
            }
            if (job_Record.getbyteValue("SHIPDPT") == 1) {
               distRec.setFirstSubNode("CtnDept", "Y");
            }
         }
         
         if (job_Record.getbyteValue("SHIPPLTPK") == 1 || !job_Record.getStringValue("SHIPPLTDESC").equals("")) {
            ParseXML distRec = new ParseXML("DistRec");
            distList.addSubNode(distRec);
            
            distRec.setFirstSubNode("Type", "Bulk");
            distRec.setFirstSubNode("Pack", "on Pallets");
            distRec.setFirstSubNode("QtyUnits", job_Record.getStringValue("SHIPPLTDESC"));
            distRec.setFirstSubNode("Company", job_Record.getStringValue("SHIPLOC"));
            distRec.setFirstSubNode("Comment", job_Record.getStringValue("SHIPNOTE"));
            
            if (job_Record.getbyteValue("SHIPMPO") == 1) {
               distRec.setFirstSubNode("CtnPO", "Y");
            }
            if (job_Record.getbyteValue("SHIPCPC") == 1) {
               distRec.setFirstSubNode("CtnPO", "Y");
            }
            if (job_Record.getbyteValue("SHIPJOBNM") == 1) {
               distRec.setFirstSubNode("CtnJob", "Y");
            }
            if (job_Record.getbyteValue("SHIPTAPE") == 1) {
               distRec.setFirstSubNode("CtnSample", "Y");
            }
            if (job_Record.getbyteValue("SHIPDPT") == 1) {
               distRec.setFirstSubNode("CtnDept", "Y");
            }
         }
         // Without cartons or pallets, one bulk record is added only if at least one shipping
         // value is present.
         if (!distList.hasChildren()) {
            ParseXML distRec = new ParseXML("DistRec");
            distRec.setFirstSubNode("Type", "Bulk");
            boolean add = false;
            if (!job_Record.getStringValue("SHIPLOC").equals("")) {
               distRec.setFirstSubNode("Company", job_Record.getStringValue("SHIPLOC"));
               add = true;
            }
            if (!job_Record.getStringValue("SHIPNOTE").equals("")) {
               distRec.setFirstSubNode("Comment", job_Record.getStringValue("SHIPNOTE"));
               add = true;
            }
            if (job_Record.getbyteValue("SHIPMPO") == 1) {
               distRec.setFirstSubNode("CtnPO", "Y");
               add = true;
            }
            if (job_Record.getbyteValue("SHIPCPC") == 1) {
               distRec.setFirstSubNode("CtnPO", "Y");
               add = true;
            }
            if (job_Record.getbyteValue("SHIPJOBNM") == 1) {
               distRec.setFirstSubNode("CtnJob", "Y");
               add = true;
            }
            if (job_Record.getbyteValue("SHIPTAPE") == 1) {
               distRec.setFirstSubNode("CtnSample", "Y");
               add = true;
            }
            if (job_Record.getbyteValue("SHIPDPT") == 1) {
               distRec.setFirstSubNode("CtnDept", "Y");
               add = true;
            }
            if (add) {
               distList.addSubNode(distRec);
            }
         }
         if (distList.hasChildren()) {
            job_Record.setValue("DISTDATA", distInfo);
         }
         // A converted job with both a reference and a description is saved at the end of loading.
         if (!job_Record.getStringValue("PRJREF").isEmpty() && !job_Record.getStringValue("PRJDESC").isEmpty()) {
            saveAfter = true;
         }
      }
      // get the kit items
      
      this.kitRecord = job_Record.getParseXMLValue("KITDATA");
      // A job without KITDATA gets an empty KitRecord. If a KitItem cannot be built from the tree,
      // a fresh KitItem is used and its node becomes kitRecord.
      if (kitRecord == null) {
         kitRecord = new ParseXML("KitRecord");
         job_Record.setValue("KITDATA", kitRecord);
      }
      try {
         this.rootKitItem = new KitItem(kitRecord);
      } catch(Exception e) {
         this.rootKitItem = new KitItem();
         this.kitRecord = this.rootKitItem.dataNode;
      }
      // The cost model reads the job after the typed fields, components and bids are in place.
      this.jrcm.loadJob(this);
      ParseXML pm = job_Record.getParseXMLValue("PRICEMATRIX");
      boolean convertFromLegacy = false;
      // The master matrix is rebuilt from legacy fields when PRICEMATRIX is missing or empty, or
      // when its first child's version attribute is not "3.0".
      if (pm == null) {
         convertFromLegacy = true;
      } else if (!pm.hasChildren()) {
         convertFromLegacy = true;
      } else if (!pm.getChildren().getNodeParm("version").equals("3.0")) {
         convertFromLegacy = true;
      }
      if (convertFromLegacy) {
         System.out.println("*********** Converting Job Master Bid Matrix from Legacy Data");
         dataRFQMatrix = new Data_RFQ_Matrix();
         // The new matrix is stored in PRICEMATRIX at once, then filled from the legacy due date,
         // QUANT1 to QUANT4 and default request settings.
         job_Record.setValue("PRICEMATRIX", dataRFQMatrix.getNodes());
         dataRFQMatrix.setCurrency(job_Record.getStringValue("RFQCURNCY"), job_Record.getStringValue("CURSYMBOL"), job_Record.getStringValue("CURISOCODE"));
         //
         // set the due date and the other information in as well
         //
         String legacyDueDate = jobRecordNode.getValue1stSubNode("NEEDQDATE");
         if (!legacyDueDate.equals("")) {
            Calendar calBidsDue = Util_P3Dates.getCalendarFor(legacyDueDate);
            calBidsDue.roll(Calendar.HOUR_OF_DAY, 11);
            calBidsDue.roll(Calendar.MINUTE, 59);
            dataRFQMatrix.setBidParam("BidsDueUTCStamp", calBidsDue.getTimeInMillis() + "");
            dataRFQMatrix.setBidParam("BidsDueUTCOffset", calBidsDue.getTimeZone().getOffset(calBidsDue.getTimeInMillis()) + "");
            dataRFQMatrix.setBidParam("BidsDueZoneDisp", calBidsDue.getTimeZone().getDisplayName(true, TimeZone.SHORT));
         }
         //
         // add in the quantity list if one is there
         //
         if (!job_Record.getStringValue("QUANT1").equals("")) {
            dataRFQMatrix.qtm.setValueAt(job_Record.getStringValue("QUANT1"), 0, 0);
         }
         if (!job_Record.getStringValue("QUANT2").equals("")) {
            dataRFQMatrix.qtm.setValueAt(job_Record.getStringValue("QUANT2"), 1, 0);
         }
         if (!job_Record.getStringValue("QUANT3").equals("")) {
            dataRFQMatrix.qtm.setValueAt(job_Record.getStringValue("QUANT3"), 2, 0);
         }
         if (!job_Record.getStringValue("QUANT4").equals("")) {
            dataRFQMatrix.qtm.setValueAt(job_Record.getStringValue("QUANT4"), 3, 0);
         }
         dataRFQMatrix.setBidParam("RequestSealed", "N");
         dataRFQMatrix.setBidParam("RequestEstNum", "N");
         dataRFQMatrix.setBidParam("RequestValidUntil", "N");
         dataRFQMatrix.setBidParam("RequestTurnTime", "N");
         
         // generate a valid field
         dataRFQMatrix.ftm.nodes.addSubNode(dataRFQMatrix.getDefaultResponseField());
         //
         // we now have to go through the bids and set the information appropriate to this cost structure.
         //
         for (int i = 0; i < bidder_List.size(); i++) {
            Data_RFQ_Bid bs = bidder_List.get(i);
            try {
               this.checkBidForLegacyDataConversion(bs);
            } catch(Exception e) {
               Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(centeron), e, "Legacy Bid Conversion Exception");
            }
         }
         if (!job_Record.getStringValue("PRJREF").isEmpty() && !job_Record.getStringValue("PRJDESC").isEmpty()) {
            saveAfter = true;
         }
      } else {
         try {
            // A current matrix is loaded as is; a failure is shown in a log dialog and loading
            // continues.
            dataRFQMatrix.loadXML(pm);
         } catch(Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(centeron), e, "Exception loading bid matrix into job");
         }
      }
      // After any completed read, the currency is settled, the order rebound and savings
      // recalculated. A save follows when a conversion asked for one, and under an enterprise
      // setup it writes only if the job is locked.
      this.checkCurrencyISOCode();
      this.order.setJob(this);
      this.recalculateSavings();
      if (saveAfter) {
         this.save_Job_Record_File();
      }
      System.out.println("Done loading job: " + targetname + " - " + this.toString());
      return loadStatus;
   }
   
   /**
    * This routine fetches the supplier ids from the list of bids.
    * 
    * @return the supplier ids of the bidders that have a supplier record
    */
   public ArrayList getBidderSupplierIDs() {
      // Collects column 0 of each bid's supplier record; bids without a supplier record are
      // skipped.
      ArrayList supplierIDs = new ArrayList();
      Iterator biditer = this.bidder_List.iterator();
      Data_RFQ_Bid nextbsr;
      Data_Row_Supplier sup;
      while (biditer.hasNext()) {
         nextbsr = (Data_RFQ_Bid) biditer.next();
         sup = nextbsr.getSupplierRecord();
         if (sup != null) {
            supplierIDs.add(sup.getVal(0));
         }
      }
      return supplierIDs;
   }
   
   /**
    * Load up a tree map of the bidders
    * according to the supplier identifier.
    * @return the bids keyed by supplier identifier
    */
   TreeMap getBidsbySupplier() {
      // Keyed by BDSUPINX; when two bids share a key, the later bid is kept.
      TreeMap bidders = new TreeMap();
      Iterator biditer = this.bidder_List.iterator();
      Data_RFQ_Bid nextbsr;
      while (biditer.hasNext()) {
         nextbsr = (Data_RFQ_Bid) biditer.next();
         bidders.put(nextbsr.getStringValue("BDSUPINX"), nextbsr);
      }
      return bidders;
   }
   
   /**
    * Loads in the BidSubrecords from the file.
    */
   protected void loadBidRecords(Virtualfile bis) {
      // clear the ReQuest List
      this.bidder_List.clear();
      // if we are loading XML files, load them from the XML structure.
      if (this.prjisxml) {
         // In XML mode the cursor must stand on BIDSPTR, and each child of it becomes one bid
         // built on that node.
         if (!this.parseDtl.nodeName.equals("BIDSPTR")) {
            return;
         }
         // if there are no entries, then return
         if (!this.parseDtl.hasChildren()) {
            return;
         }
         Data_RFQ_Bid rec;
         ArrayList recs = this.parseDtl.getChildren().getListOfPeers(new ArrayList());
         ParseXML nodes;
         for (int i = 0; i < recs.size(); i++) {
            nodes = (ParseXML) recs.get(i);
            rec = new Data_RFQ_Bid(nodes, this);
            this.bidder_List.add(rec);
         }
      } else {
         boolean ok_To_Read = true;
         // A placeholder record collects any values that appear before the first BEGINBID; it
         // joins the list only if an END or VERYEND follows.
         Data_RFQ_Bid rec = new Data_RFQ_Bid(new ParseXML("BEGINBID"), this);
         while (ok_To_Read) {
            String token = getToken(bis);
            
            // if this is the start of a bid record
            if (token.equals("BEGINBID")) {
               // set the record up
               rec = new Data_RFQ_Bid(new ParseXML("BEGINBID"), this);
               
               continue;
               // if this is the end of the token array
            } else if (token.equals("TERM") || token.equals("BIDSPTREND")) {
               return;
               // if it is the end of a bid record
            } else if (token.equals("END") || token.equals("VERYEND")) {
               // flag the bid as received if it has a price or a no-bid
               if (!rec.getStringValue("BDBID0").equals("") || rec.getbyteValue("BDNOBID") != 0) {
                  rec.setValue("BIDRECD", new Byte("1"));
               } else {
                  rec.setValue("BIDRECD", new Byte("0"));
               }
               // Prices are cleaned of non-numeric characters before the record joins the list.
               rec.setValue("BDBID0", P3Util.cleanNumberString(rec.getStringValue("BDBID0")));
               rec.setValue("BDBID1", P3Util.cleanNumberString(rec.getStringValue("BDBID1")));
               rec.setValue("BDBID2", P3Util.cleanNumberString(rec.getStringValue("BDBID2")));
               rec.setValue("BDBID3", P3Util.cleanNumberString(rec.getStringValue("BDBID3")));
               // add the bid record into the array
               this.bidder_List.add(rec);
               continue;
            }
            // otherwise it is data, so get and assign it
            Object o = getElement(bis);
            rec.setValue(token, o);
         }
      }
   }
    /**
     * Moves a component up one place. For a move down, the index is raised by one so the next
     * component moves up, which has the same effect: for A, B, C, moveComponent(0, false) gives B,
     * A, C. Index -1, a target at or past the end, and a move up of index 0 return false.
     */
    public boolean moveComponent(int target , boolean up){
        if (target== - 1)return false;

        //adjust target to match jobaudit up/down indexes
        if (!up){
            target = target + 1;
        }
        if (target >= component_List.size())return false;
        if (target < 1)return false;//cannot raise above 0

        //get the component and re-insert it one index above previous;
        Component_Subrecord rec = component_List.remove(target);
        component_List.add(target - 1 , rec);
        return true;
    }

    protected void delete_Component(int compnum){
        // Removes by index; an index out of range throws IndexOutOfBoundsException from the list.
        component_List.remove(compnum);
    }//this seems to be low level but it provides a consistent interface
    //for the jobAudit panel

    protected void init_new_job(){
        init_new_job("");
    }

    /**
     * Fills a new job with defaults: the given number or a new one from the user settings,
     * JOBDEPTNUM "-1", and the current user as creator. It then sets the job active, takes overs,
     * unders, units and spec type from the user defaults, writes the "Job Created" history entry
     * that getCreator looks for, and creates an empty kit and a master matrix built from user
     * defaults.
     */
    protected void init_new_job(String presetNumber){
        String newNum = presetNumber;
        if (newNum.equals("")){
            newNum = user.getNewJobNumber(Global.mainApplicationPanel);
        }

        job_Record.setValue("PRJREF" , newNum );
        job_Record.setValue("PRJDESC" , "");
        job_Record.setValue("JOBDEPT" , "");
        job_Record.setValue("JOBDEPTNUM" , "-1");
        job_Record.setValue("JOBCAT" , "");

        job_Record.setValue("TOPRNDATE" , "" );
        job_Record.setValue("PROOFDATE" , "" );
        job_Record.setValue("DUEDATE" , "" );

        job_Record.setValue("CREATOR" , user.user_Email );
        job_Record.setValue("JOBACT" , new Byte("1") );
        job_Record.setValue("OVERPCT" , user.def_Overs );
        job_Record.setValue("UNDERPCT" , user.def_Unders );
        job_Record.setValue("METRIC" , user.getMetricbyte() );
        job_Record.setValue("QSPEC" , user.qspecdefault );
        job_Record.setValue("BSPEC", "");
        job_Record.setValue("ARTWORK" , new Byte("3") );

        //record a history entry for this new job
        logHistoryEntry("Job Created \n");

        kitRecord = new ParseXML("KitRecord");
        job_Record.setValue("KITDATA" , kitRecord );

        // A KitItem failure is ignored, leaving rootKitItem as it was.
        try{
            rootKitItem = new KitItem(kitRecord);
        }catch(Exception e){
        }

        dataRFQMatrix = new Data_RFQ_Matrix();
        dataRFQMatrix.initializeWithUserDefaults();
        job_Record.setValue("PRICEMATRIX" , dataRFQMatrix.getNodes() );

        //init the currency
        setCurrency(user.currencydsc, user.currency, user.curisocode);

    }

    /**
     * Returns 0 for a standalone install or for the job's creator (email compared ignoring case),
     * 1 for an enterprise user with the EditAnyJob right, and 2 otherwise. lock refuses only 2,
     * and isOkToSendMessage accepts only 0.
     */
    protected int getOwnerRights(){
        if(!user.isEnterprise())return 0;//standalone
        if (user.user_Email.equalsIgnoreCase(job_Record.getStringValue("CREATOR")))return 0;//creator so allow owner

        if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "EditAnyJob"))return 1;//can edit any job

        return 2;//native job
    }

    /**
     * Replaces a leading "$" with the job's currency symbol, so "$12.50" with symbol "€" gives
     * "€12.50". Text of one character, such as "$" alone, is returned unchanged.
     */
    public String dollar2currency(String s){
        String sout = s;
        if (s.length() > 1){
            if (s.charAt(0) == '$'){
                sout = job_Record.CURSYMBOL.Data0 + s.substring(1);
            }
        }
        return sout;
    }

    /**
     * Writes the XML job file: a root tagged with p3eVersion, the typed fields, the free-form
     * P3Job element, BIDSPTR with each bid's nodes, COMPPTR with one BEGINCOMP per component, and
     * the project record. The loader reads these top-level elements back as tokens, and empty
     * sections are left out.
     */
    public String job2xml(){
        StringBuilder xml = new StringBuilder();
        xml.append("<XML ").append("p3eVersion").append("=\"").append(Global.p3eVersion).append("\">\n");
        int count;

        //extract job data from jobRecord
        for (count = 0; count < job_Record.Element_List.size(); count++){
            Record_Element current_Element = job_Record.Element_List.get(count);
            xml.append(elt2xml(current_Element));
        }

        // jobRecordNode is named by JOBTAG, so it comes out as the P3Job element that loading
        // recognises.
        xml.append(jobRecordNode.getXML());

        if (bidder_List.size() > 0){
            xml.append("<BIDSPTR>\n");
            for (count = 0; count < bidder_List.size(); count++){
                Data_RFQ_Bid current_Subrecord = bidder_List.get(count);
                xml.append(current_Subrecord.getDataNodes().getXMLThisNodeAndChildrenOnly()).append(" \n ");
            }
            xml.append("</BIDSPTR>\n");
        }

        if (component_List.size() > 0){
            xml.append("<COMPPTR>\n");
            for (count = 0; count < component_List.size(); count++){
                Component_Subrecord current_Subrecord = component_List.get(count);
                xml.append("<BEGINCOMP>\n");
                for (int count1 = 0; count1 < current_Subrecord.Element_List.size(); count1++){
                    Record_Element current_Element1 = current_Subrecord.Element_List.get(count1);
                    xml.append(elt2xml(current_Element1));
                }
                xml.append("</BEGINCOMP>\n");
            }
            xml.append("</COMPPTR>\n");
        }

        if (projectData != null){
            xml.append(projectData.getXML());
        }

        xml.append("</XML>\n");

        return xml.toString();
    }

    /**
     * 4CLRSEP is written as CLRSEP because XML element names cannot begin with a digit; getToken
     * turns it back. Empty text, zero numbers and null trees are not written, so they load as
     * their defaults. Values go into a value attribute with a type letter, and type 10 trees
     * become cloned children.
     */
    public String elt2xml(Record_Element current_Element){
        String token = current_Element.Token;
        //check for special case token 4CLRSEP use CLRSEP instead
        if (token.equals("4CLRSEP"))token = "CLRSEP";
        int data_Type = current_Element.DataType;

        ParseXML out = new ParseXML(token);

        //extract data from this element, and append it to results
        switch (data_Type){

            case 0://string data
                //add only non-null fields to converted string for XML
                if (current_Element.Data0 != null && !current_Element.Data0.equals("")){
                    out.setNodeParm("type" , "s");
                    out.setNodeParm("value" , current_Element.Data0);

                    return out.getXML();
                }

                break;

            case 1://integer data
                //add only non-zero fields to converted string for XML
                if (current_Element.Data1 != 0){
                    out.setNodeParm("type" , "i");
                    out.setNodeParm("value" , Integer.toString(current_Element.Data1));

                    return out.getXML();
                }

                break;

            case 2://byte data
                //add only non-zero fields to converted string for XML
                if (current_Element.Data2 != 0){
                    out.setNodeParm("type" , "b");
                    out.setNodeParm("value" , Byte.toString(current_Element.Data2));

                    return out.getXML();
                }

                break;

            case 10://xml data
                //add only non-null fields to converted string for XML
                if (current_Element.Data3 != null){
                    out.setNodeParm("type" , "x");
                    out.setChildren(current_Element.Data3.getCloneOfMeAndChildren());
                    return out.getXML();
                }

                break;

            default:
        }

        return "";
    }

    public String makxmldatastr(String in){
        return ParseXML.encodeToXMLSafeString(in);
    }

    public void recordProdSchedule(Component comp){
        /*
           RTOPRNDATE
           RPROOFDATE
           RDUEDATE
           */
        job_Record.setValue("RTOPRNDATE" , job_Record.getStringValue("TOPRNDATE") );
        // Copies the current art, proof and delivery dates into RTOPRNDATE, RPROOFDATE and
        // RDUEDATE, which getDateVar later compares against.
        job_Record.setValue("RPROOFDATE" , job_Record.getStringValue("PROOFDATE") );
        job_Record.setValue("RDUEDATE" , job_Record.getStringValue("DUEDATE") );
    }

    /**
     * Reads fourteen-digit yyyyMMddHHmmss text; the month is reduced by one because Calendar
     * months start at 0. A null tz keeps the default zone. Text too short to cut gives the current
     * time instead of failing.
     */
    public Date msSQLdate2date(String indate , TimeZone tz){
        try{
            int yr = P3Util.stringToInt(indate.substring(0 , 4));
            int mo = P3Util.stringToInt(indate.substring(4 , 6));
            int dy = P3Util.stringToInt(indate.substring(6 , 8));
            int hr = P3Util.stringToInt(indate.substring(8 , 10));
            int mn = P3Util.stringToInt(indate.substring(10 , 12));
            int sc = P3Util.stringToInt(indate.substring(12 , 14));

            Calendar cal = Calendar.getInstance();

            //zap the entire calendar to reset it
            cal.clear();

            if (tz != null){
                //set time zone
                cal.setTimeZone(tz);
            }

            cal.set(yr, mo - 1, dy, hr, mn, sc);
            Date dt = cal.getTime();
            return dt;
        }catch (Exception e){
            //bad date string
        }
        //fall back to the current date
        return new Date();
    }

    /**
     * Formats the bid matrix's bqd as a database date-time. Values of one million milliseconds or
     * less count as unset and give empty text, as does a failure to reach the matrix.
     */
    public static String suprfqsnt(Data_RFQ_Bid bsub){
        try{
            Data_RFQ_Matrix drm = bsub.getPriceMatrix();
            if (drm.bqd <= 1e6)return "";
            return Global.simpleMySQLDateTimeFormat.format(new Date(drm.bqd));
        }catch(Exception e){
        }
        return "";
    }

    /**
     * Same as suprfqsnt, but for the matrix's brd value.
     */
    public static String suprspdtm(Data_RFQ_Bid bsub){
        try{
            Data_RFQ_Matrix drm = bsub.getPriceMatrix();
            if (drm.brd <= 1e6)return "";
            return Global.simpleMySQLDateTimeFormat.format(new Date(drm.brd));
        }catch(Exception e){
        }
        return "";
    }

    /**
     * Minutes from bqd to brd with integer division, so 5,400,000 ms gives 90. Returns -1 when
     * either value is unset or the matrix cannot be read.
     */
    public static long suprspminutes(Data_RFQ_Bid bsub){
        long diff = -1;
        try{
            Data_RFQ_Matrix drm = bsub.getPriceMatrix();
            if ((drm.brd > 1e6) && (drm.bqd > 1e6)){
                diff = (long)(drm.brd - drm.bqd);
                diff = diff / (long)(60 * 1000);
            }
        }catch(Exception e){}
        return diff;
    }

    /**
     * Whole days from brd to bdd plus one, with integer division: a response 36 hours (129,600,000
     * ms) before the due time gives 1 + 1 = 2. Returns -5000 when a value is missing.
     */
    public static long supearlylate(Data_RFQ_Bid bsub){
        long diff = -5000;
        try{
            Data_RFQ_Matrix drm = bsub.getPriceMatrix();
            if ((drm.brd > 1e6) && (drm.bdd > 1e6)){
                diff = (long)(drm.bdd - drm.brd);
                //translate to days 24*60*60*1000 = one day and bump it out so delivery day is same day supplier responds
                diff = diff / (24 * 60 * 60 * 1000) + 1;
            }
        }catch(Exception e){}
        return diff;
    }

    /**
     * Hours from bqd to brd as a fraction, formatted with Global.moneyFormat; 5,400,000 ms is 1.5
     * hours.
     */
    public static String suprsptime(Data_RFQ_Bid bsub){
        String result = "";
        try{
            Data_RFQ_Matrix drm = bsub.getPriceMatrix();
            if ((drm.brd > 1e6) && (drm.bqd > 1e6)){
                double hours = (double)(drm.brd - drm.bqd);
                hours = hours / (double)(60 * 60 * 1000);

                result = Global.moneyFormat.format(hours) + " hours";
            }
        }catch(Exception e){
        }
        return result;
    }

    /**
     * Days by which a current date lies after its recorded copy, for "Art", "Prf" or "Del", as a
     * fraction; a date 36 hours after its record gives 1.5. Returns -100000 when a date is missing
     * or fld is none of the three.
     */
    public double getDateVar(String fld){
        Date plan = null;
        Date actual = null;

        if (fld.equals("Art")){
            actual = job_Record.getDateValue("TOPRNDATE");
            plan = job_Record.getDateValue("RTOPRNDATE");
        }

        if (fld.equals("Prf")){
            actual = job_Record.getDateValue("PROOFDATE");
            plan = job_Record.getDateValue("RPROOFDATE");
        }

        if (fld.equals("Del")){
            actual = job_Record.getDateValue("DUEDATE");
            plan = job_Record.getDateValue("RDUEDATE");
        }

        if (actual == null)return -100000;
        if (plan == null){
            return -100000;
        }

        double retval = 0;
        double msInADay = 1000 * 60 * 60 * 24;
        long dif = actual.getTime() - plan.getTime();
        retval = retval + ((double)dif / msInADay);

        return retval;
    }

    /**
     * Reads one of the six schedule texts as month, day and year separated by "/" or "-",
     * collecting digits per part, and returns whole days since the epoch at midnight in GMT-5.
     * Texts shorter than five characters give 0. The month is shifted to zero base and clamped to
     * 0 to 11, and the day is clamped to 1 to 31.
     */
    public long cvtplanactdays(int dateflg){
        int i = 0;
        String in = "";
        int yr = 0;
        int mo = 0;
        int day = 0;

        if (dateflg == 0) in = job_Record.RTOPRNDATE.Data0;
        if (dateflg == 1) in = job_Record.TOPRNDATE.Data0;
        if (dateflg == 2) in = job_Record.RPROOFDATE.Data0;
        if (dateflg == 3) in = job_Record.PROOFDATE.Data0;
        if (dateflg == 4) in = job_Record.RDUEDATE.Data0;
        if (dateflg == 5) in = job_Record.DUEDATE.Data0;

        int len = in.length();
        if (len < 5)return 0;

        int flg = 0;
        char c = 0;

        while (i < len){
            c = in.charAt(i);
            if (c == '/'){
                i++;
                flg++;
                continue;
            }

            if (c == '-'){
                i++;
                flg++;
                continue;
            }

            switch (flg){
                case 0:
                    if (c >= '0' && c <= '9')mo = mo * 10 + (c - '0');
                    break;
                case 1:
                    if (c >= '0' && c <= '9')day = day * 10 + (c - '0');
                    break;
                case 2:
                    if (c >= '0' && c <= '9')yr = yr * 10 + (c - '0');
                    break;
            }

            i++;
        }

        //do sanity checks here

        if (mo > 0)mo--;//it is 0 indexed

        if (mo > 11)mo = 11;
        if (day < 1)day = 1;
        if (day > 31)day = 31;

        if (yr < 0)yr = 0;
        // A year above 60 first loses 2000, and then every year gains 2000, so a four-digit 2031
        // and a two-digit 31 both become 2031.
        if (yr > 60)yr = yr - 2000;
        yr = yr + 2000;//wrap for e99/y2k and such

        TimeZone tz = TimeZone.getTimeZone("GMT-5:00");
        Calendar cal = Calendar.getInstance(tz , Locale.US);

        //zap the calendar to reset it
        cal.clear();
        cal.set(yr, mo, day, 0, 0, 0);

        //build the date from the parts
        Date dt1 = cal.getTime();

        //convert to days since epoc
        return dt1.getTime() / (1000L * 60L * 60L * 24L);

    }

    /**
     * Returns the text of the XMLPARMS child named parmname, or empty text. A negative recid or
     * recindex shows an error dialog and returns empty text.
     */
    public String getparm(int recid , int recindex , String parmname){
        if (recid < 0){
            JOptionPane.showMessageDialog(null, "recid or recindex invalid", "Job_Record_Data.getparm", JOptionPane.ERROR_MESSAGE);
            return "";
        }
        if (recindex < 0){
            JOptionPane.showMessageDialog(null, "recid or recindex invalid", "Job_Record_Data.getparm", JOptionPane.ERROR_MESSAGE);
            return "";
        }

        ParseXML parseDtl;
        if (jobxmlparms == null){
            if (job_Record.XMLPARMS.Data0.equals(""))return "";//no data

            jobxmlparms = new ParseXML();
            // The stored text may hold several sibling elements, so it is wrapped in one <x> root
            // to parse, and the root's children are kept. The cache is not refreshed when XMLPARMS
            // changes later.
            jobxmlparms.parseprep("<x>" + job_Record.XMLPARMS.Data0 + "</x>");
            if (!jobxmlparms.parse()){
                jobxmlparms = null;
                return "";
            }

            jobxmlparms = jobxmlparms.getChildren();
        }

        //found the parms, scan for the specific parm
        parseDtl = jobxmlparms;
        while (parseDtl != null){
            if (parseDtl.nodeName.equals(parmname))return parseDtl.dataValue;
            parseDtl = parseDtl.getNext();
        }

        return "";
    }

    /**
     * Writes a sibling chain back as element text, encoding each value through makxmldatastr.
     */
    private String parms2xml(ParseXML tree){
        ParseXML in  = tree;
        String xmlout = "";
        while (in != null){
            xmlout = xmlout + "<" + in.nodeName + ">" + makxmldatastr(in.dataValue) + "</" + in.nodeName + ">";
            in = in.getNext();
        }
        return xmlout;
    }

    /*
      This is the vehicle to move necessary budget rec co a PIIS item

      BGTNOTES
      INVNOTES
      INVCPU
      INVNUM
      INVPONUM
      INVDATE
      INVTAX
      PROPNUM
      PROPDATE
      PROPTAX
      QUOTELOCK
      INVLOCK
      PROPIS
      FLAGQUOTE
      */
    public Data_Record convertProposalHeaderToXML(){
        // Moves proposal and invoice fields into a PIBDOC record: each non-empty text or non-zero
        // byte is copied and then cleared in the job. Returns null when none had a value;
        // otherwise PRIMARYJOB names this job's file.
        Data_Record bh = new Data_Record("PIBDOC");

        //convert fields one at a time extracting them out of job rec co and into the budget header all xml node
        convertElementData0ToXML(job_Record.QTYDEL , "QTYDEL" , bh);

        convertElementData0ToXML(job_Record.BGTNOTES , "BGTNOTES" , bh);
        convertElementData0ToXML(job_Record.INVNOTES , "INVNOTES" , bh);
        convertElementData0ToXML(job_Record.INVCPU , "INVCPU" , bh);
        convertElementData0ToXML(job_Record.INVNUM , "INVNUM" , bh);
        convertElementData0ToXML(job_Record.INVPONUM , "INVPONUM" , bh);
        convertElementData0ToXML(job_Record.INVDATE , "INVDATE" , bh);
        convertElementData0ToXML(job_Record.INVTAX , "INVTAX" , bh);
        convertElementData0ToXML(job_Record.PROPNUM , "PROPNUM" , bh);
        convertElementData0ToXML(job_Record.PROPDATE , "PROPDATE" , bh);
        convertElementData0ToXML(job_Record.PROPTAX , "PROPTAX" , bh);
        convertElementData2ToXML(job_Record.QUOTELOCK , "QUOTELOCK" , bh);
        convertElementData2ToXML(job_Record.INVLOCK , "INVLOCK" , bh);
        convertElementData2ToXML(job_Record.PROPIS , "PROPIS" , bh);
        convertElementData2ToXML(job_Record.FLAGQUOTE , "FLAGQUOTE" , bh);
        convertElementData2ToXML(job_Record.INCTOTALP , "INCTOTALP" , bh);

        //if no data set, dont return it
        if (!bh.hasChildren())return null;

        //all parts converted and extracted, tag this with a master job reference
        bh.setValue("PRIMARYJOB" , targetname);
        return bh;
    }

    /**
     * Copies non-empty text into the record and empties the job field, so the value exists in one
     * place only.
     */
    public void convertElementData0ToXML(Record_Element element , String tag, Data_Record rec){
        try{
            String val = element.Data0;
            if (!val.equals("")){
                rec.setValue(tag, val);
                element.Data0 = "";
            }
        }catch(Exception e){
            System.out.println("Error caught converting budget header type 0 element: " + tag);
        }
    }

    /**
     * Copies a non-zero byte into the record and resets the job field to 0, keeping the element in
     * the job.
     */
    public void convertElementData2ToXML(Record_Element element , String tag, Data_Record rec){
        try{
            byte val = element.Data2;//0 is default, nothing
            if (val != 0){
                rec.setValue(tag, val);
                element.Data2 = 0;//clear but not remove it
            }
        }catch(Exception e){
            System.out.println("Error caught converting budget header type 2 element: " + tag);
        }
    }

    @Override
    public String toString(){
        // PRJREF and PRJDESC joined by " - "; used in dialogs, report titles and order line
        // descriptions.
        return job_Record.getStringValue("PRJREF") + " - " + job_Record.getStringValue("PRJDESC");
    }

    public void recalculateSavings(){
        //set savings base values here

        //convert all data item here
        budget = getDouble(job_Record.getStringValue("PBUDGET"));
        finalcost = getDouble(job_Record.getStringValue("FINALPRICE"));
        ordPrice = getDouble(job_Record.getStringValue("ORDPRICE"));
        ordQuantity = getDouble(job_Record.getStringValue("ORDQUANT"));

        // An order counts only when both price and quantity are above zero; otherwise the average,
        // high and low bases stay 0.
        boolean ordered = (ordPrice > 0 && ordQuantity > 0);

        savingsAmt = 0;
        savingsPct = 0;
        savingsAve = 0;
        savingsLow = 0;
        savingsHigh = 0;
        savingsPri = 0;
        savingsQty = 0;

        if (ordered){
            savingsQty = ordQuantity;
            savingsPri = ordPrice;

            // The average at the ordered quantity also sets savingsHigh and savingsLow. With bids
            // of 1000, 1200 and none, the average is 1100, the high 1200 and the low 1000.
            int qInx = dataRFQMatrix.getIndexForQuantity(0, ordQuantity);
            savingsAve = getAverageBidValue(0, qInx, 0, true, -1, Global.quantityFormat.format(ordQuantity));
        }

        sb1 = job_Record.getStringValue("SAVEBASE1");
        // An empty base defaults to label 2, and old codes "1" to "3" become labels 1 to 3; the
        // label is written back into the job.
        if (sb1.equals("")){
            sb1 = Job_Notes_Panel.labels[2];
            job_Record.setValue("SAVEBASE1", sb1);
        }

        //convert old numeric base codes to their labels
        if (sb1.equals("1")){
            sb1 = Job_Notes_Panel.labels[1];
            job_Record.setValue("SAVEBASE1", sb1);
        }

        if (sb1.equals("2")){
            sb1 = Job_Notes_Panel.labels[2];
            job_Record.setValue("SAVEBASE1", sb1);
        }

        if (sb1.equals("3")){
            sb1 = Job_Notes_Panel.labels[3];
            job_Record.setValue("SAVEBASE1", sb1);
        }

        // Label 1 starts from the budget, label 2 from the average bid, label 3 from the highest
        // bid, and anything else from the budget.
        if (sb1.equals(Job_Notes_Panel.labels[1])){
            savingsStart = budget;
        }else if (sb1.equals(Job_Notes_Panel.labels[2])){
            savingsStart = savingsAve;
        }else if (sb1.equals(Job_Notes_Panel.labels[3])){
            savingsStart = savingsHigh;
        }else{
            savingsStart = budget;
        }

        sb2 = job_Record.getStringValue("SAVEBASE2");
        // An empty price base defaults to label 5; old codes "4" and "5" become label 5, and "6"
        // becomes label 6.
        if (sb2.equals("")){
            sb2 = Job_Notes_Panel.labels[5];
            job_Record.setValue("SAVEBASE2", sb2);
        }

        //convert old numeric base codes to their labels
        if (sb2.equals("4")){
            sb2 = Job_Notes_Panel.labels[5];
            job_Record.setValue("SAVEBASE2", sb2);
        }

        if (sb2.equals("5")){
            sb2 = Job_Notes_Panel.labels[5];
            job_Record.setValue("SAVEBASE2", sb2);
        }

        if (sb2.equals("6")){
            sb2 = Job_Notes_Panel.labels[6];
            job_Record.setValue("SAVEBASE2", sb2);
        }

        // Label 5 compares against the order price, label 6 against the cost model total, and
        // anything else against FINALPRICE.
        if (sb2.equals(Job_Notes_Panel.labels[5])){
            savingsPri = ordPrice;
        }else if (sb2.equals(Job_Notes_Panel.labels[6])){
            savingsPri = jrcm.costTotal;
        }else{
            savingsPri = finalcost;
        }

        // Savings are start minus price when both are above zero, so an average of 1100 and an
        // order price of 950 give 150; otherwise savings are 0.
        if (savingsStart > 0){
            if (savingsPri > 0){
                savingsAmt = savingsStart - savingsPri;
            }else{
                savingsAmt = 0;
            }
        }else{
            savingsAmt = 0;
        }

    }

    public String getItemVisibleCode(){
        // Returns the visible code of the item record named by the job's item code, or empty text
        // when no item matches.
        String s = job_Record.getItemCode();
        Data_Row_Item ir = Data_TableItems.get_Pointer().getItemRecord(s);
        if (ir != null){
            return ir.getVisibleCode();
        }
        return "";
    }

    public Data_RFQ_Matrix getBidderMatrix(final int bidderindex){
        try{
            // Returns null when the index is out of range or the bid's matrix cannot be reached.
            return bidder_List.get(bidderindex).getPriceMatrix();
        }catch(Exception e){
        }
        return null;
    }
    public String getSavingsAmt(int grp, int selcol, int rowid, int convertCostToSeller, String packed)
    {
        // Average of the non-zero bids minus the lowest non-zero bid, so bids of 1000, 1200 and 0
        // give 1100 - 1000 = 100. Returns empty text for a non-numeric field or when no bid has a
        // value. convertCostToSeller 1 formats as cost per unit; other values use the matrix
        // field's format.
        if (!dataRFQMatrix.isNumericField(grp, rowid)) return "";
        
        int    count    = 0;
        double total    = 0;
        double lowest   = 0;
        for (int s = 0; s < bidder_List.size(); s++)
        {
            Data_RFQ_Matrix nextMatrix = this.getBidderMatrix(s);
            double nextVal = 0;
            if (nextMatrix != null) try
            {
                nextVal = nextMatrix.getBidValue(grp, selcol, rowid, convertCostToSeller, packed);
            }
            catch (Exception e) {}
            if (nextVal != 0)
            {
                count++;
                if (lowest == 0 || nextVal < lowest) lowest = nextVal;
            }
            
            total = total + nextVal;
        }
        if (count == 0) return "";
        if (convertCostToSeller == 1)
        {
            total /= count;
            total -= lowest;
            return Global.cpuFormat.format(total);
        }
        total /= count;
        total -= lowest;
        return dataRFQMatrix.getNumberFormat(grp, rowid).format(total);
    }

    public String getAverageBid(int grp, int selcol, int rowid, int convertCostToSeller,  String pointString)
    {
        // Formats getAverageBidValue without touching the savings fields; an average of 0 becomes
        // empty text.
        double ave = getAverageBidValue(grp, selcol, rowid, false, convertCostToSeller, pointString); 
        if (ave == 0) return "";
        if (convertCostToSeller == 1) return Global.cpuFormat.format(ave);
        return dataRFQMatrix.getNumberFormat(grp, rowid).format(ave);
    }

    public double getAverageBidValue(int grp, int selcol, int rowid, boolean setSavings, int convertCostToSeller, String packed)
    {
        // Sums every bidder's value and divides by the count of non-zero values, so missing bids
        // neither add to nor dilute the average: 1000, 1200 and 0 give 1100. Failed reads count as
        // 0. With setSavings, the highest and lowest non-zero values are stored in savingsHigh and
        // savingsLow, even when the result is 0.
        if (!dataRFQMatrix.isNumericField(grp, rowid)) return 0;
        int    count    = 0;
        double total    = 0;
        double highest  = 0;
        double lowest   = 0;
        for (int s = 0; s < bidder_List.size(); s++)
        {
            Data_RFQ_Matrix nextMatrix = this.getBidderMatrix(s);
            double nextVal = 0;
            if (nextMatrix != null) try
            {
                nextVal = nextMatrix.getBidValue(grp, selcol, rowid, convertCostToSeller, packed);
            }
            catch (Exception e) {}
            if (nextVal > highest) highest = nextVal;
            if (nextVal != 0)
            {
                count++;
                if (lowest == 0 || nextVal < lowest) lowest = nextVal;
            }
            total = total + nextVal;
        }
        if (setSavings)
        {
            savingsHigh = highest;
            savingsLow  = lowest;
        }
        if (count == 0) return 0;
        return (total / count);
    }

    public double getHighestBidValue(int grp, int selcol, int rowid, int convertCostToSeller)
    {
        // Highest value over all bids, or 0 for a non-numeric field or when no bid has a value; it
        // uses the getBidValue form without a packed argument.
        if (!dataRFQMatrix.isNumericField(grp, rowid)) return 0;
        double highest  = 0;
        for (int s = 0; s < bidder_List.size(); s++)
        {
            Data_RFQ_Matrix nextMatrix = this.getBidderMatrix(s);
            double nextVal = 0;
            if (nextMatrix != null) try
            {
                nextVal = nextMatrix.getBidValue(grp, selcol, rowid, convertCostToSeller);
            }
            catch (Exception e) {}
            if (nextVal > highest) highest = nextVal;
        }
        return highest;
    }

    public double getLowestBidValue(int grp, int selcol, int rowid, int convertCostToSeller)
    {
        // Lowest non-zero value over all bids; 0 when no bid has a value.
        if (!dataRFQMatrix.isNumericField(grp, rowid)) return 0;
        double lowest  = 0;
        for (int s = 0; s < bidder_List.size(); s++)
        {
            Data_RFQ_Matrix nextMatrix = this.getBidderMatrix(s);
            double nextVal = 0;
            if (nextMatrix != null) try
            {
                nextVal = nextMatrix.getBidValue(grp, selcol, rowid, convertCostToSeller);
            }
            catch (Exception e) {}
            if (nextVal != 0)
            {
                if (lowest == 0 || nextVal < lowest) lowest = nextVal;
            }
        }
        return lowest;
    }

    private void checkCurrencyISOCode()
    {
        // check it using the currency string first
        String curString = getStringValue("RFQCURNCY");
        if (!curString.isEmpty())
        {
            String isocode = Global.getCurrencyISOCodeFor(curString);
            if (isocode.length() == 3)
            {
                setCurrencyISO(isocode);
                return;
            }
        }
        String isoString = getStringValue("CURISOCODE");
        // look for data in the isocode field
        if (!isoString.isEmpty())
        {
            setCurrencyISO(isoString);
            return;
        }
        setCurrencyISO(user.curisocode);
    }
    
    public void setCurrencyISO(String isoCode)
    {
        // Ignores codes that are not three characters long. The code is stored, and when it
        // appears in Global.optsCurISO, the matching description and symbol are stored and passed
        // to the master matrix. An unknown three-letter code changes only CURISOCODE.
        if (isoCode.length() != 3) return;
        job_Record.setValue("CURISOCODE", isoCode);
        
        for (int i = 0; i < Global.optsCurISO.length; i++)
        {
            if (Global.optsCurISO[i].equals(isoCode))
            {
                job_Record.setValue("RFQCURNCY", Global.optsCur[i]);
                job_Record.setValue("CURSYMBOL", Global.optsCurSymMap[i]);
                dataRFQMatrix.setCurrency(Global.optsCur[i], Global.optsCurSymMap[i], isoCode);
                return;
            }
        }

    }
    
    public boolean setCurrency(String desc, String sym, String iso)
    {
        // Stores all three parts in the job and in the master matrix without checking them.
        job_Record.setValue("RFQCURNCY",desc);
        job_Record.setValue("CURSYMBOL",sym);
        job_Record.setValue("CURISOCODE", iso);
        dataRFQMatrix.setCurrency(desc, sym,iso);
        return true;
    }
    
    public String getCurrencyString()
    {
        // Joins symbol, description and ISO code, for example "$ US Dollar (USD)".
        return job_Record.getStringValue("CURSYMBOL") + " " +  job_Record.getStringValue("RFQCURNCY") + " ("+ job_Record.getStringValue("CURISOCODE")+")" ;
    }

    public boolean isOkToSendMessage(java.awt.Window w)
    {
        // Messages may be sent only for an active, locked job owned by the user (owner rights 0);
        // the first failing check is explained in an error dialog.
        String msg = "";
        if (!isActive()) 
           msg = "The Job is not Active.\nYou must reactivate it to \nsend Email Messages.";
        else if (!isLocked()) 
           msg = 
           "The Job is set for READ ONLY access.\nYou must have full Read & Write access to the\nJob in order to send email messages about it.\n";
        else if (this.getOwnerRights() == 0) return true;
        else msg = "You are not the owner of this job. Only the\nOwner can send email messages for a Job.\n";
        
        JOptionPane.showMessageDialog(w,msg, "Error Advice", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    public String getReportFullDescription(int msgtype)
    {
        // Purchase-order and cancel-order documents (2101, 2102) with an ORDNUM are titled by that
        // number and PRJDESC; all others are titled by toString.
        String label = getDocTypeLabel(msgtype);
        if (msgtype == 2101 || msgtype == 2102)
        {
            String ordnum = getStringValue("ORDNUM");
            if (!ordnum.isEmpty()) return label + ": " + ordnum +" - "+getStringValue("PRJDESC");
        }
        return label+": "+this.toString();
    }

    public void sendCancelJobEmail(java.awt.Window w, boolean wasOrdered)
    {
        // Sends the RFQ cancellation for a job that was not ordered. Otherwise it sends the order
        // cancellation and then warns with the winning supplier's name, contact and phone.
        if (!wasOrdered) 
             this.emailReport(w, 2006, null, null, "");//RFQ Cancellation Notice
        else {this.emailReport(w, 2102, null, null, "");//PO Cancellation Notice
              Data_RFQ_Bid wb = this.getWinningBidRecord();
              JOptionPane.showMessageDialog(w,
              "CAUTION: You should call your Supplier\n"+
              "about Canceling this live Order.\n"+
              wb.getStringValue("BDNAME")+"\n"+
              wb.getStringValue("BDCONTACT")+"\n"+
              wb.getStringValue("BDPHONE")+"\n" 
              , "Order Cancellation Warning",JOptionPane.WARNING_MESSAGE);
        }
    }

    public boolean emailReport(java.awt.Window w, int doc_type, Control_Browser_Panel docViewer, P3HTML.WebPageDocument content, String suppliersemail)
    {
        // With a document viewer, the PDF is made and sent there, after RFQ and reminder documents
        // (2001 to 2003) pass checkRFQBusinessRules; an empty supplier address means sending to
        // all bidders, and the result is the viewer's emailSent flag. Without a viewer, a send
        // dialog is shown, and the result is true unless its actioncanceled flag is set once
        // setVisible returns.
        boolean retval;
        if (docViewer != null) 
        {
            if ((doc_type == 2001
            ||   doc_type == 2002
            ||   doc_type == 2003))
               if (!checkRFQBusinessRules(suppliersemail.isEmpty())) return false;
            docViewer.makePDF(false, false, true, this, doc_type, content, suppliersemail);
            retval = docViewer.emailSent;
        }
        else 
        { 
            Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(w, this, getEMMessageType(doc_type), getReportFullDescription(doc_type), content, "", 
                                         getDocTypeLabel(doc_type), suppliersemail);
            send.setVisible(true);
            retval = !send.actioncanceled;
            send.dispose();
        }
        return retval;
     }

    /**
     * Checks the customer's bidding rules (sealed bids, minimum number of suppliers) before an RFQ is sent.
     * @param sendtoall true when the RFQ goes to all bidders
     * @return true when sending may go on
     */
    boolean checkRFQBusinessRules(boolean sendtoall)
    { 
        // Customer rules apply only when the user has them on and the job's customer exists.
        // Column 26 "1" without sealed bids adds exception 2. When the minimum in column 24
        // exceeds the RFQs already sent, exception 0 is added when sending to all with fewer
        // bidders than the minimum, or when sending singly with a minimum above 1. A minimum of 3,
        // with 1 sent and 2 bidders, sending to all, gives exception 0. Found exceptions go to
        // ExplainExceptionDialog, whose answer is returned.
        ArrayList eList = new ArrayList();
        if (user.isOnCSBRules())
        {
            String custInx = job_Record.getStringValue("JOBDEPTNUM");
            Data_Row_Customer cr = Data_TableCustomers.get_Pointer().getCustomerRecordByID(custInx);
            if (cr != null)
            {
              if (cr.getVal(26).equals("1")
                  && !dataRFQMatrix.getBidParam("RequestSealed").equals("Y"))
                 eList.add(Integer.valueOf(2));
              int minsupps = 0;
              try{ minsupps = Integer.parseInt(cr.getVal(24));}
              catch (Exception e){}
              if (minsupps > 0) 
              {
                 int RFQsSent = getCountOfRFQsSent();
                 if (RFQsSent < minsupps) 
                 if (sendtoall && this.bidder_List.size() < minsupps)
                    eList.add(Integer.valueOf(0));
                 else if (minsupps > 1 && !sendtoall)
                    eList.add(Integer.valueOf(0));
              }
              if (!eList.isEmpty()) return ExplainExceptionDialog.showExplainException(Global.getParentDialog(Global.mainApplicationPanel), eList, this);
           }
        }
        return true;
    }

    public static Byte getSuggestedStatus(int doc_style)
    {
             // Status suggested after sending a document: RFQs give BIDSREQUESTED, the award gives
             // AWARDED, work and purchase orders give ORDERED, the two cancellations give
             // CANCELED, and other types give -1.
             if (doc_style == 2001) return Util_JobStatus.BIDSREQUESTED;
        else if (doc_style == 2002) return Util_JobStatus.BIDSREQUESTED;
        else if (doc_style == 2006) return Util_JobStatus.CANCELED;
        else if (doc_style == 2004) return Util_JobStatus.AWARDED;
        else if (doc_style == 2100) return Util_JobStatus.ORDERED;
        else if (doc_style == 2101) return Util_JobStatus.ORDERED;
        else if (doc_style == 2102) return Util_JobStatus.CANCELED;
        return (byte)-1;
    }

   public static int getPromptType(int doc_type)
    {
            // Maps RFQs to 3, work and purchase orders to 4 and cancellations to 5; other types
            // give -1.
            if (doc_type == 2001) return 3;
       else if (doc_type == 2002) return 3;
       else if (doc_type == 2006) return 5;
       else if (doc_type == 2100) return 4;
       else if (doc_type == 2101) return 4;
       else if (doc_type == 2102) return 5;
       return -1;
    }

    public P3HTML.WebPageDocument getReportContentPage(int doc_type, int[] jobReportSettings)
    {
        P3HTML.WebPageDocument content;
        // Builds the page for each document type through JobSpecString. The award, decline,
        // cancellation and transfer types return null, and an unknown type gives a page saying
        // that the type is invalid.
        if (doc_type == 2001) content = JobSpecString.generateRFQHTML(this, jobReportSettings, true);
        else if (doc_type == 2002) content = JobSpecString.generateRFQHTML(this, jobReportSettings, true);
        else if (doc_type == 2003) content = JobSpecString.generateRFQHTML(this, jobReportSettings, true);
        else if (doc_type == 2004) content = null;//Job Awarded
        else if (doc_type == 2005) content = null;//Quote Declined
        else if (doc_type == 2006) content = null;//RFQ Cancellation Notice
        else if (doc_type == 2100) content = JobSpecString.getJobWOReport(this, jobReportSettings);
        else if (doc_type == 2101) content = JobSpecString.getJobPOReport(this, jobReportSettings);
        else if (doc_type == 2102) content = null;//PO Cancellation Notice
        else if (doc_type == 2201) content = JobSpecString.getBiddingReport(this, jobReportSettings);
        else if (doc_type == 2202) content = JobSpecString.getBidCompReport(this, jobReportSettings);
        else if (doc_type == 2203) content = JobSpecString.getJobTickReport(this, jobReportSettings);
        else if (doc_type == 2204) content = JobSpecString.getCostingReport(this, jobReportSettings);
        else if (doc_type == 2205) content = JobSpecString.getShippingReport(this, jobReportSettings);
        else if (doc_type == 2301) content = null;//Job Transferred
        else
        {
           content = new P3HTML.WebPageDocument("Job Report: "+this.toString());
           content.addContent(new P3HTML.HTMLObject("Invalid Document Type Selected"));
        }
        return content;
    }

    static public String getDocTypeLabel(int msgtype)
    {
          String content;
          // Title of each document type. The purchase-order titles come from enterprise label 4,
          // and unknown types give empty text.
          if (msgtype == 2001) content = "Request For Quote";
          else if (msgtype == 2002) content = "Request For Quote";
          else if (msgtype == 2003) content = "REMINDER Request For Quote";
          else if (msgtype == 2004) content = "Job Awarded";
          else if (msgtype == 2005) content = "Quote Declined";
          else if (msgtype == 2006) content = "CANCEL Request For Quote";
          else if (msgtype == 2100) content = "Work Order";
          else if (msgtype == 2101) content = user.getEnterpriseLabel(4);
          else if (msgtype == 2102) content = "CANCEL "+user.getEnterpriseLabel(4).toUpperCase();
          else if (msgtype == 2201) content = "Bid Report";
          else if (msgtype == 2202) content = "Bid Comparison";
          else if (msgtype == 2203) content = "Job Ticket";
          else if (msgtype == 2204) content = "Job Cost";
          else if (msgtype == 2205) content = "Shipping Info";
          else if (msgtype == 2301) content = "Job Transferred";
          else content = "";
          return content;
    }
    static public int getEMMessageType(int doc_type)
    {
          // Message type for Send_Email_Now_Dialog. RFQ, reminder, award, decline and RFQ cancel
          // map to 1 to 6, work and purchase orders both map to 7, order cancel to 8, transfer to
          // 11, and reports and unknown types to 0.
          if (doc_type == 2001) return 1;
          else if (doc_type == 2002) return 2;
          else if (doc_type == 2003) return 3;
          else if (doc_type == 2004) return 4;
          else if (doc_type == 2005) return 5;
          else if (doc_type == 2006) return 6;
          else if (doc_type == 2100) return 7;
          else if (doc_type == 2101) return 7;
          else if (doc_type == 2102) return 8;
          else if (doc_type == 2201) return 0;
          else if (doc_type == 2202) return 0;
          else if (doc_type == 2203) return 0;
          else if (doc_type == 2204) return 0;
          else if (doc_type == 2301) return 11;
          else return 0;
    }

    public boolean checkForNewSupplierPortalData()
    {
        // Imports cost lines from accepted supplier-portal invoices into the job's cost sheet and
        // returns whether any line was added. It runs only when supplier invoices are enabled and
        // the job is ordered and active; an exception is printed and ends the import with the
        // lines added so far.
        boolean addedLines = false;
        if (!user.hasSupplierInvoices()) return addedLines;     // they have not enabled this option
        if (!this.isOrdered()) return addedLines;               // it is not ordered
        if (!this.isActive()) return addedLines;                // it is not active

        try
        {
            // The cost sheet is taken from COSTDATA, and its existing lines are gathered once
            // before the import.
            ParseXML costData  = job_Record.getParseXMLValue("COSTDATA");
            ParseXML costSheet = costData.findFirst("P3COSTSHEET");
            ArrayList<ParseXML> currentLines = costSheet.findOccurancesOf("P3COSTSHEETITEM", new ArrayList<>());
            ArrayList<P3Json> oirs = getOrderInvoiceRecords();
            for (P3Json next : oirs)
            {
                if (next.get("status").equals("Accepted"))
                {
                    // Each accepted invoice carries its cost lines as XML text in line_item_data.
                    ParseXML nextXML = ParseXML.parseString(next.get("line_item_data").toString());
                    ArrayList<ParseXML> costSheetItems = nextXML.findOccurancesOf("P3COSTSHEETITEM", new ArrayList<>());
                    for (int i = 0; i < costSheetItems.size(); i++)
                    {
                        ParseXML nextCSI = costSheetItems.get(i);
                        // A line without an id gets the current time in seconds plus its position,
                        // in hexadecimal, so lines of one invoice get distinct ids.
                        if (nextCSI.dataValue.isEmpty()) nextCSI.dataValue = Long.toHexString(Global.getNowInSecs() + i);
                        boolean alreadyPresent = false;
                        // is this line item already present?
                        for (ParseXML nextLine : currentLines)
                        {
                            if (theseAreTheSame(nextCSI, nextLine)) {alreadyPresent = true;break;}
                        }
                        if (!alreadyPresent)
                        {
                            ParseXML clone = nextCSI.getCloneOfMeAndChildren();
                            if (clone.getNodeParm("CPU").isEmpty())
                            {
                                // A missing unit cost is COST divided by QUANTITY: 250 over 1000
                                // gives 0.25, formatted with Global.cpuFormat.
                                double cpu = P3Util.stringToDouble(clone.getNodeParm("COST"))/P3Util.stringToInt(clone.getNodeParm("QUANTITY"));
                                clone.setNodeParm("CPU", Global.cpuFormat.format(cpu));
                            }
                            clone.setNodeParm("DESCRIPTION", "From Supplier Portal: "+clone.getNodeParm("DESCRIPTION"));
                            costSheet.addSubNode(clone);
                            addedLines = true;
                        }
                    }
                }

            }
            if (addedLines)
            {
                Byte currentStatus = job_Record.getbyteValue("JOBSTATUS");
                // Adding lines raises the status to INVOICE_RECEIVED when it is lower, without a
                // history entry; the job is not saved here.
                if (Util_JobStatus.compare(currentStatus, Util_JobStatus.INVOICE_RECEIVED) < 0)
                {
                    // advance the status to invoice received
                    job_Record.setValue("JOBSTATUS", Util_JobStatus.INVOICE_RECEIVED);
                }
           }
        }
        catch (Exception e) { e.printStackTrace(); }
        return addedLines;
    }
    
    private boolean theseAreTheSame(ParseXML newLine, ParseXML nextLine)
    {
       // Two lines are the same when their ids match, or when their category, column, cost,
       // quantity, description, invoice number, date and URL attributes all match; a difference in
       // any of these makes them distinct.
       String [] attributes = {"COSTCATEGORY","COLUMNID","COST","QUANTITY","DESCRIPTION","INVNUM","DATE","URL"};
       if (newLine.dataValue.equals(nextLine.dataValue)) return true;
       for (String nextatt : attributes)
       {
          if (!newLine.getNodeParm(nextatt).equals(
               nextLine.getNodeParm(nextatt))) return false;
       }
       return true;
    }

    /********************************************************************************************************************************************
    * Writes the job to its .PRJ file in the XML form of job2xml(), which load_Job_Record_From_File reads back.
    * Only a job that this user has locked is written (without an enterprise licence locks are not kept, see NetLock);
    * verbose reports a failed write to the user, as the plain form does. Returns true when the file was written.
    ********************************************************************************************************************************************/
    public boolean save_Job_Record_File() {
        return save_Job_Record_File(true);
    }

    public boolean save_Job_Record_File(boolean verbose) {
        if (isReadOnly || (user.isEnterprise() && !isLocked())) {
            System.out.println("Job not saved, it is not locked for editing: " + targetname + " - " + this.toString());
            return false;
        }
        // The matrix and kit are held outside Element_List while the job is open, so they are
        // copied into PRICEMATRIX and KITDATA before job2xml serialises the record.
        job_Record.setValue("PRICEMATRIX", dataRFQMatrix.getNodes());
        if (kitRecord != null)
            job_Record.setValue("KITDATA", kitRecord);
        try {
            // A false from writeString is turned into an IOException, so it is reported through
            // the same path as a thrown error.
            if (!myVF.writeString(job2xml()))
                throw new IOException("The job file could not be written: " + targetname);
            return true;
        } catch (Exception e) {
            System.out.println("Exception saving job: " + targetname + " " + e);
            if (verbose)
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(centeron), e, "Exception Saving Job File");
        }
        return false;
    }

    /********************************************************************************************************************************************
    * Returns the next token of the job file being loaded: the name of the next top level node of an XML file,
    * or the next null-terminated string of a legacy file. Returns "TERM" at the end of the file.
    ********************************************************************************************************************************************/
    String getToken(Virtualfile bis) {
        if (prjisxml) {
            // The first call after loading starts returns the element the cursor already stands
            // on; later calls step to the next sibling.
            if (xmlfirst)
                xmlfirst = false;
            else if (parseDtl != null)
                parseDtl = parseDtl.getNext();
            if (parseDtl == null)
                return "TERM";
            if (parseDtl.nodeName.equals("CLRSEP"))     // elt2xml writes the token 4CLRSEP as CLRSEP
                return "4CLRSEP";
            return parseDtl.nodeName;
        }
        // In the token layout, an empty string, from an immediate NUL or the end of the file, ends
        // reading as TERM.
        String token = readLegacyString(bis);
        return token.isEmpty() ? "TERM" : token;
    }

    /********************************************************************************************************************************************
    * Returns the data that follows the current token: a String, or the ParseXML content of an XML element of type "x".
    ********************************************************************************************************************************************/
    Object getElement(Virtualfile bis) {
        // For XML, the value comes from the element under the cursor, or is empty text once the
        // cursor is past the last element.
        if (prjisxml)
            return parseDtl == null ? "" : getNodeElement(parseDtl);
        return readLegacyString(bis);
    }

    // the value of an element as elt2xml writes it: type="x" holds the data as child node, the others as value="..."
    private Object getNodeElement(ParseXML node) {
        // Type x elements give their child tree, or empty text when they have none; other elements
        // give the value attribute, then the element text.
        if (node.getNodeParm("type").equals("x"))
            return node.hasChildren() ? node.getChildren() : "";
        if (!node.getNodeParm("value").isEmpty())
            return node.getNodeParm("value");
        return node.dataValue;
    }

    // reads a null-terminated string of a legacy job file
    private String readLegacyString(Virtualfile bis) {
        // Reads characters up to a NUL or the end of the file; an I/O error ends the string early
        // and sets invalidTokens.
        char[] nextChar = new char[1];
        StringBuilder sb = new StringBuilder();
        try {
            while (bis.read(nextChar, 0, 1) == 1 && nextChar[0] != 0x00)
                sb.append(nextChar[0]);
        } catch (IOException ioe) {
            System.out.println("Error reading job file: " + targetname + " " + ioe);
            invalidTokens = true;
        }
        return sb.toString();
    }

    /********************************************************************************************************************************************
    * Loads the press components (COMPPTR): the BEGINCOMP nodes of an XML file, or the BEGINCOMP ... END runs of a legacy file.
    ********************************************************************************************************************************************/
    protected void get_Component_Subrecord_List(Virtualfile bis) {
        // Replaces the component list before reading.
        component_List.clear();
        if (prjisxml) {
            // In XML, the children of COMPPTR are read. Only BEGINCOMP children become components,
            // and only their elements with a known token are set.
            for (ParseXML comp = parseDtl.getChildren(); comp != null; comp = comp.getNext()) {
                if (!comp.nodeName.equals("BEGINCOMP"))
                    continue;
                Component_Subrecord rec = new Component_Subrecord();
                for (ParseXML elt = comp.getChildren(); elt != null; elt = elt.getNext())
                    if (rec.get_Record_Element(elt.nodeName) != null)
                        rec.setValue(elt.nodeName, getNodeElement(elt));
                component_List.add(rec);
            }
            return;
        }
        // In the token layout, values are kept only between BEGINCOMP and END or VERYEND; tokens
        // outside a record are read and dropped. TERM or COMPPTREND ends the section.
        Component_Subrecord rec = null;
        while (true) {
            String token = getToken(bis);
            if (token.equals("TERM") || token.equals("COMPPTREND"))
                return;
            if (token.equals("BEGINCOMP")) {
                rec = new Component_Subrecord();
            } else if (token.equals("END") || token.equals("VERYEND")) {
                if (rec != null)
                    component_List.add(rec);
                rec = null;
            } else {
                Object o = getElement(bis);
                if (rec != null && rec.get_Record_Element(token) != null)
                    rec.setValue(token, o);
            }
        }
    }

    /********************************************************************************************************************************************
    * Loads the project link of the job (BUDSPTR, holding PROJECTFILE) and takes the open project, if any.
    * A project is not read from here: whoever opens the job with its project passes it in (see Job_Record_Master_Dialog).
    ********************************************************************************************************************************************/
    protected void loadProjectData(Virtualfile bis, int source, Data_Project openProject) {
        if (prjisxml) {
            // In XML, the whole BUDSPTR element is cloned into the project record; in the token
            // layout, token and value pairs are read until TERM or BUDSPTREND.
            projectData = new Data_Record(parseDtl.getCloneOfMeAndChildren());
        } else {
            projectData = new Data_Record("BUDSPTR");
            while (true) {
                String token = getToken(bis);
                if (token.equals("TERM") || token.equals("BUDSPTREND"))
                    break;
                projectData.setValue(token, getElement(bis));
            }
        }
        if (openProject != null)
            myProject = openProject;
    }

    /********************************************************************************************************************************************
    * Bids, award and order
    ********************************************************************************************************************************************/
    public Data_RFQ_Bid getWinningBidRecord() {
        // Returns the first bid flagged as winner, or null when no bid is.
        for (Data_RFQ_Bid next : bidder_List)
            if (next.isWinner())
                return next;
        return null;
    }

    public boolean isOrdered() {
        // Util_JobStatus decides which statuses count as ordered.
        return Util_JobStatus.isOrdered(job_Record.getbyteValue("JOBSTATUS"));
    }

    public int getCountOfBidsReceived() {
        // Counts bids that report a received response.
        int count = 0;
        for (Data_RFQ_Bid next : bidder_List)
            if (next.bidReceived())
                count++;
        return count;
    }

    public int getCountOfRFQsSent() {
        // Counts bids with a non-empty BDRFQSENT; checkRFQBusinessRules compares this count with
        // the customer's minimum.
        int count = 0;
        for (Data_RFQ_Bid next : bidder_List)
            if (!next.getStringValue("BDRFQSENT").isEmpty())
                count++;
        return count;
    }

    /**
     * Awards the job: the winner's bid becomes the winning bid, every other bid a declined one.
     * A job that is not locked is locked, changed, saved and unlocked again.
     */
    public boolean awardJobToBidder(Component c, Data_RFQ_Bid winner) {
        // The winner is found by position before locking, because lock may read the job from its
        // file and replace the bid objects; the position is checked again afterwards.
        int winnerIndex = bidder_List.indexOf(winner);
        if (winnerIndex < 0)
            return false;
        boolean wasLocked = isLocked();
        if (!wasLocked && !lock(true))
            return false;
        if (winnerIndex >= bidder_List.size()) {
            if (!wasLocked)
                unlock();
            return false;
        }
        winner = bidder_List.get(winnerIndex);      // the same bid, also when lock() has just read the job from its file
        // Every bid is flagged, the winner as WINNINGBID and the others as LOSINGBID, then one
        // history entry is written; a job locked by this method is saved and unlocked.
        for (Data_RFQ_Bid next : bidder_List)
            next.setbyteValue("BDAWARD", next == winner ? Data_RFQ_Bid.WINNINGBID : Data_RFQ_Bid.LOSINGBID);
        logHistoryEntry("Job Awarded To: " + winner.toString() + "\n");
        if (!wasLocked)
            saveAndUnlock();
        return true;
    }

    // the bids holding a price equal to cost for the quantity
    public ArrayList<Data_RFQ_Bid> findMatchingBids(double quantity, double cost) {
        // Collects bids whose matrix holds a price equal to cost at the given quantity; bids
        // without a matrix are skipped.
        ArrayList<Data_RFQ_Bid> retval = new ArrayList<>();
        for (Data_RFQ_Bid next : bidder_List)
            if (next.getPriceMatrix() != null && next.getPriceMatrix().hasMatchingBid(quantity, cost))
                retval.add(next);
        return retval;
    }

    /**
     * Adds an order line for the quantity and total cost and sets the order totals.
     * A job that is not locked is locked, changed, saved and unlocked again.
     */
    public void addPOLineItem(double quantity, double cost) {
        // A job not yet locked is locked here, and the method returns without changes if that
        // fails.
        boolean wasLocked = isLocked();
        if (!wasLocked && !lock(true))
            return;
        Data_Job_Order_LineItem line = order.addNewOrderLine();
        line.setValue("Description", toString());
        line.setValue("Taxable", "N");
        // The quantity is cut to an int, so 1500.7 becomes 1500; Job_Record_Order_Dialog.recalcUP
        // then recalculates the unit price from quantity and amount.
        line.setQuantity((int) quantity);
        line.setAmount(cost);
        Job_Record_Order_Dialog.recalcUP(line.nodes);
        job_Record.setValue("ORDQUANT", "");
        // ORDQUANT and ORDPRICE are set from the order totals over all lines, not only the new
        // one.
        job_Record.setValue("ORDQUANT", Global.quantityFormat.format(order.getQuantityTotal()));
        job_Record.setValue("ORDPRICE", Global.moneyFormat.format(order.getCostTotal()));
        logHistoryEntry("Order Line Added: \nQuantity: " + Global.quantityFormat.format(quantity)
                + "\nPrice: " + Global.moneyFormat.format(cost) + "\n");
        if (!wasLocked)
            saveAndUnlock();
    }

    /********************************************************************************************************************************************
    * Labels of the schedule toggles
    * closed: the bids-due toggle is off; noDueDate: no bids-due date is set
    ********************************************************************************************************************************************/
    public String getBidStatusText(boolean closed, boolean noDueDate) {
        // The checks run in order. A closed toggle wins; next, an unlocked master matrix means the
        // RFQ is not sent; next, a set due date in the future with RequestSealed on means bids are
        // sealed; otherwise quotes are awaited.
        if (closed)
            return RFQ_CLOSED;
        if (!dataRFQMatrix.isLocked())
            return RFQ_PLANNED;
        if (!noDueDate && dataRFQMatrix.isOn("RequestSealed") && dataRFQMatrix.bdd > Calendar.getInstance().getTimeInMillis())
            return RFQ_SEALED;
        return RFQ_OPEN;
    }

    // anticipated: the date toggle is on (X... flag 0); a date that is not set cannot be final
    public String getDeadlineLabel(boolean anticipated, Date date) {
        if (anticipated || date == null)
            return DATE_ANTICIPATED;
        return DATE_ACTUAL;
    }

    public static double getDouble(String s) {
        // Converts text to a double through P3Util.stringToDouble.
        return P3Util.stringToDouble(s);
    }

    /********************************************************************************************************************************************
    * Press components
    ********************************************************************************************************************************************/
    public void add_Component() {
        // Appends an empty component.
        component_List.add(new Component_Subrecord());
    }

    // appends a copy of the component at compnum
    public void copy_Component(int compnum) {
        // Out-of-range indices do nothing.
        if (compnum < 0 || compnum >= component_List.size())
            return;
        Component_Subrecord source = component_List.get(compnum);
        Component_Subrecord copy = new Component_Subrecord();
        // Both element lists come from the same constructor, so their elements pair by position.
        // Text, int and byte values are assigned directly, and XML trees go through
        // getCloneOfMeAndChildren.
        for (int i = 0; i < source.Element_List.size(); i++) {
            Record_Element from = source.Element_List.get(i);
            Record_Element to = copy.Element_List.get(i);
            to.Data0 = from.Data0;
            to.Data1 = from.Data1;
            to.Data2 = from.Data2;
            to.Data3 = from.Data3 == null ? null : from.Data3.getCloneOfMeAndChildren();
        }
        component_List.add(copy);
    }
}
