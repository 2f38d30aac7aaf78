/*
 * Keeps a rate card as an XML node tree inherited from the file base class, with typed getters and
 * setters that read or create named child nodes. Two in-memory views are rebuilt from that tree on
 * each read: the list of bids and a lazily created RFQ price-matrix template. readFile,
 * lockAndLoad and lockAndLoadFile must run before the bid list and template reflect saved data,
 * since each rebuilds them and then normalizes status and currency. Bids are priced through their
 * own matrices, and a unit cost at any quantity is derived from the two bracketing price points by
 * one of three selectable methods. The class also builds RFQ HTML reports, emails them, imports
 * tab-separated bid values and seeds a job from this card's bids.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * The Data_RateCard holds all of the information for a RateCard.
 */
public class Data_RateCard extends XMLFile implements RFQ_Container {

    /**
     * Shared settings of the signed-in user, supplying owner email, currency defaults, date
     * formats and enterprise rights to many methods here.
     */
    public static Data_User_Settings user = Data_User_Settings.get_Pointer();

    // Report document types
    public final static int NONE = 2000;
    /**
     * Document type codes; getReportContentPage builds the RFQ page for RFQALL and RFQSINGLE.
     */
    public final static int RFQALL = 2001;
    public final static int RFQSINGLE = 2002;
    public final static int RCREPORT = 2008;


    /**
     * Values of the enterprise setting RateCardImpliedCPUMethod read by getUnitCost;
     * getImpliedRate treats any value other than these first two like CPU_METHOD_LOWER_RATE.
     */
    static final int CPU_METHOD_STRICT_LOWER = 0;
    static final int CPU_METHOD_IMPLIED_PRICE = 1;
    static final int CPU_METHOD_LOWER_RATE = 2;

    public static final String VERSION = "1.0";
    /**
     * getP3Index also skips this many characters of the file name before taking the index.
     */
    public static final String FILEPREFIX = "RateCard";
    public static final String ROOTNODETAG = "RATECARD";
    public static final String BIDDERLISTTAG = "BIDDERLIST";
    public static final String RFQTEMPLATETAG = "RFQTEMPLATE";

    /**
     * Set to true at the end of every read or lock-and-load call, whether or not that call
     * succeeded.
     */
    boolean loadStatus = false;

    /**
     * Starts null and is created on first use by getRFQTemplate, so most code should go through
     * that getter.
     */
    private Data_RFQ_Matrix RFQTemplate;
    /**
     * Mirrors the BEGINBID nodes under the BIDDERLIST node; addBidderRecord, removeBidderRecord
     * and loadBidderVectorFromXML keep the two in step.
     */
    public ArrayList<Data_RFQ_Bid> bidder_List = new ArrayList<>();

    public Bidder_Table_Model bidder_Table_Model = new Bidder_Table_Model(bidder_List);
    
    /**
     * Created lazily by getAttachmentsContainer and reused after that.
     */
    private Attachments_Container attachmentsContainer;

    // Constructor for creating a new empty file
    public Data_RateCard(String fileName) {
        // Passes no XML, so the other constructor assigns a generated file name if this one is
        // blank and builds an empty root.
        this(null,fileName);
    }

    /**
     * Constructor with XMLFile comprising a new RateCard
     *@param inNodes
     *@param fileName
     */
    public Data_RateCard(ParseXML inNodes, String fileName){
        super(inNodes,fileName);

        // A blank name gets a freshly generated one starting with the RateCard prefix, which
        // getP3Index later slices.
        if(getFileName().equals("")) {
            setFileName(getANewFileName(FILEPREFIX, "xml"));
        }
        setChildren(inNodes);
        // With no incoming tree, a new RATECARD root carrying the version attribute is used, so
        // every getter has a node to search.
        if(!hasChildren()){
            setChildren(new ParseXML(ROOTNODETAG));
            getChildren().setNodeParm("version", VERSION);
        }
    }

    /**
     * @param w
     * @return boolean of whether the RateCard can send a message
     */
    public boolean isOkToSendMessage(Window w){
        String msg = "";
        // Checks run in this order and only the first failing one is reported; isLocked false
        // means the file was opened read-only. The owner comparison ignores case.
        if(!isActive()){
            msg = "The RateCard is not Active.\nYou must reactivate it to \nsend Email Messages.";
        }else if(!isLocked()){
            msg = "The RateCard is set for READ ONLY access.\nYou must have full " +
                  "Read & Write access to the\nRateCard in order to send email " +
                  "messages about it.\n";
        }else if(!getStringValue("OWNER").equalsIgnoreCase(user.user_Email)){
            msg = "You are not the owner of this RateCard. Only the\n" +
                  "Owner can send email messages for a RateCard.\n";
        }else{
            return true;
        }
        JOptionPane.showMessageDialog(w,msg,"Error Advice",JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Email Document from RateCard
     *@param w
     *@param docType
     *@param docViewer
     *@param content
     *@param recipient
     * @return boolean of whether email was sent
     */
    public boolean emailReport(Window w, int docType, Control_Browser_Panel docViewer,
                              P3HTML.WebPageDocument content, String recipient){

        boolean wasSent;
        // if the docviewer is present, the document has been shown and we
        //      just want to make a pdf maybe with an a link included.
        if(docViewer != null){
            // The viewer builds the PDF and records in emailSent whether the message went out.
            docViewer.makePDF(false,false,true,this,docType,content,recipient);
            wasSent = docViewer.emailSent;
        }else{
            // Without a viewer a send dialog is shown; setVisible returns once it closes, and
            // actioncanceled then tells whether the user sent.
            Send_Email_Now_Dialog send =
                    new Send_Email_Now_Dialog(
                            w,
                            this,
                            Job_Record_Data.getEMMessageType(docType),
                            getReportFullDescription(docType),
                            content,
                            "",
                            Job_Record_Data.getDocTypeLabel(docType),
                            recipient
                    );
            send.setVisible(true);
            wasSent = !send.actioncanceled;
            send.dispose();
        }

        // maybe update the status of the Job.
        Byte suggestedStatus = Job_Record_Data.getSuggestedStatus(docType);
        // The status update below needs all three: a sent message, a suggested status ranking
        // above the current one by Util_JobStatus.compare, and Yes (option 0) in the prompt.
        Byte currentStatus = getbyteValue("JOBSTATUS");

        if( wasSent &&
            Util_JobStatus.compare(suggestedStatus,currentStatus)>0 &&
            0==JOptionPane.showConfirmDialog(
                w,
                "Would you like to update the \nJob Status to: "+
                    Util_JobStatus.getStatus(suggestedStatus)+"?",
                "Status Update Reminder",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE
            )
        ) setValue("JOBSTATUS",suggestedStatus);

        return wasSent;
    }

    /**
     * Get Full Description of report type
     *@param docType
     * @return description of report type and rateCard summary
     */
    public String getReportFullDescription(int docType){
        // Gives the type label, ": ", then the card's NAME value, since toString returns NAME.
        return Job_Record_Data.getDocTypeLabel(docType) + ": "
             + this.toString();
    }

    /**
     * @return Array List of Supplier IDs
     */
    public ArrayList getBidderSupplierIDs() {
        // Bids without a supplier record are skipped, so the result can be shorter than the bid
        // list; each entry is column 0 of the supplier row.
        ArrayList supplierIDs = new ArrayList();
        for (Data_RFQ_Bid nextbsr : bidder_List) {
            Data_Row_Supplier sup = nextbsr.getSupplierRecord();
            if (sup != null) {
                supplierIDs.add(sup.getVal(0));
            }
        }
        return supplierIDs;
    }

    TreeMap getBidsbySupplier() {
        // Keyed by each bid's BDSUPINX text in sorted order; if two bids share a supplier index,
        // the later one in the list replaces the earlier.
        TreeMap bidders = new TreeMap();
        for (Data_RFQ_Bid nextbsr : bidder_List) {
            bidders.put(nextbsr.getStringValue("BDSUPINX"), nextbsr);
        }
        return bidders;
    }

    /**
     * @return number of bids received
     */
    public int getCountOfBidsReceived() {
        int bidsIn = 0;
        // Counts bids whose bidReceived reports true; an empty list gives 0.
        for (int count = 0; count < bidder_List.size(); count++) {

            Data_RFQ_Bid nextBS = bidder_List.get(count);
            if (nextBS.bidReceived()) {
                ++bidsIn;
            }
        }
        return bidsIn;
    }

    public void setStatus(String label) {
        // Maps a display label to its key through keyed list 25; an unknown label leaves STATUS
        // unchanged.
        Object key = Data_Network.getListTreeMapValuesKeyed(25).get(label);
        if (key == null) return;
        setValue("STATUS", key.toString());
    }

    /**
     * @return  attachment container
     */
    public Attachments_Container getAttachmentsContainer() {
        // Built once, so getAttachmentsContainers always returns a one-element list holding this
        // same instance.
        if(attachmentsContainer == null) {
            attachmentsContainer = new Attachments_Container(this);            
        }
        return attachmentsContainer;
    }
    
    /**
     * @return attachment container array
     */
    public ArrayList<Attachments_Container> getAttachmentsContainers() {
        ArrayList<Attachments_Container> retval = new ArrayList<>();
        retval.add(getAttachmentsContainer());
        return retval;
    }

    /**
     * @return status string
     */
    public String getStatus() {
        String str = getStringValue("STATUS");
        // Values longer than two characters are returned as they are; shorter ones are treated as
        // keys into list 25, and any lookup failure, such as a missing key, yields the empty
        // label.
        if (str.length() > 2) {
            return str;
        }
        String label = "";
        try {
            label = Data_Network.getListTreeMap(25).get(str).toString();
        } catch (Exception e) {
        }
        return label;
    }

     /**
     * @return boolean indicating of the Data_RateCardIs is active
     */
    public boolean isActive(){
        // True only when ACTIVE holds exactly 1; a missing or non-numeric ACTIVE reads as 0.
        return getbyteValue("ACTIVE")==1;
    }

    /**
     * @param sr
     * @return boolean of whether a bid from the supplier exists
     */
    public boolean hasSupplier(Data_Row_Supplier sr) {
        // Compares column 0 of the given supplier row with that of each bid's supplier; bids with
        // no supplier record never match, and sr must not be null.
        String match = sr.getVal(0);
        for (int count = 0; count < bidder_List.size(); count++) {
            Data_RFQ_Bid nextBS = bidder_List.get(count);
            if (nextBS.getSupplierRecord() != null && match.equals(nextBS.getSupplierRecord().getVal(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param sr
     * @return bid from the supplier
     */
    public Data_RFQ_Bid getBidFrom(Data_Row_Supplier sr) {
        // Returns the first matching bid in list order, or null when none matches.
        String match = sr.getVal(0);
        for (int count = 0; count < bidder_List.size(); count++) {
            Data_RFQ_Bid nextBS = bidder_List.get(count);
            if (nextBS.getSupplierRecord() != null && match.equals(nextBS.getSupplierRecord().getVal(0))) {
                return nextBS;
            }
        }
        return null;
    }

    /**
     * @param newOwner
     * @return boolean of whether project owner was changed
     */
    public boolean changeProjectOwner(String newOwner) {
        String oldOwner = (String) getStringValue("OWNER");
        // The change is recorded in HISTORY and the file is written at once; the result is true
        // whatever the write does.
        setValue("OWNER", newOwner);
        addHistoryEntry("RateCard Ownership Transfered\n"
                + "From: " + oldOwner + "\n"
                + "To: " + newOwner + "\n");

        writeFile();
        return true;
    }

    /**
     * @param actionTaken
     */
    public void addHistoryEntry(String actionTaken) {
        // New entries are prepended, so HISTORY reads newest first; each carries the acting user's
        // email and the current time in the user's format.
        setValue(  "HISTORY",
                actionTaken + "\n" +
                "By: " + user.user_Email + "\n" +
                "On: " + user.getDateTimeFormat().format(new Date()) + "\n" +
                "\n" + getStringValue("HISTORY")
        );
    }

    /**
     * Sets owner, active flag, unit system and currency from the user settings; setCurrency also
     * creates the RFQ template if none exists yet.
     */
    public void initializeWithDefaultValues(){
        setValue("OWNER",user.user_Email);
        setValue("ACTIVE",new Byte("1"));
        setValue("METRIC",user.getMetricbyte());
        setCurrency(user.currencydsc,user.currency,user.curisocode);
    }

    /**
     * @param desc
     * @param sym
     * @param iso
     * @return boolean of whether currency was set
     */
    public boolean setCurrency(String desc, String sym, String iso){
        // The values are written to this card and then copied into the template so the two stay
        // alike; always returns true.
        setValue("RFQCURNCY",desc);
        setValue("CURSYMBOL",sym);
        setValue("CURISOCODE",iso);
        getRFQTemplate().setCurrency(desc, sym, iso);

        return true;
    }

    /**
     * @return currency description and symbol
     */
    public String getCurrencyString(){
        // For example symbol "$", description "US Dollar" and code "USD" give "$ US Dollar (USD)".
        return getStringValue("CURSYMBOL")+" "+
               getStringValue("RFQCURNCY")+" ("+
               getStringValue("CURISOCODE")+")";
    }

    private void checkCurrencyISOCode(){
        String curString =  getStringValue("RFQCURNCY");
        // The code looked up from the description wins only if it has three characters; otherwise
        // a non-empty stored CURISOCODE is used even if setCurrencyISO then rejects it, and only
        // when both are empty does the user's default apply.
        if(!curString.isEmpty()){
            String isocode = Global.getCurrencyISOCodeFor(curString);
            if(isocode.length()==3){
                setCurrencyISO(isocode);
                return;
            }
        }
        String isoString = getStringValue("CURISOCODE");
        if(!isoString.isEmpty()){
            setCurrencyISO(isoString);
            return;
        }
        setCurrencyISO(user.curisocode);
    }

    /**
     * @param isoCode
     */
    public void setCurrencyISO(String isoCode){
        // Any code not exactly three characters long is ignored and nothing changes.
        if(isoCode.length()!=3) return;
        setValue("CURISOCODE",isoCode);
        // optsCurISO, optsCur and optsCurSymMap are parallel arrays matched by index; a code
        // absent from optsCurISO updates CURISOCODE only, leaving description, symbol and template
        // as they were.
        for(int i=0;i<Global.optsCurISO.length;i++){
            if(Global.optsCurISO[i].equals(isoCode)){
                setValue("RFQCURNCY",Global.optsCur[i]);
                setValue("CURSYMBOL",Global.optsCurSymMap[i]);
                getRFQTemplate().setCurrency(Global.optsCur[i],Global.optsCurSymMap[i],isoCode);
                return;
            }
        }
    }

    /**
     * @return data RFQ matrix template
     */
    public Data_RFQ_Matrix getRFQTemplate() {
        // The new template starts from user defaults and its node tree is stored under
        // RFQTEMPLATE, so it is saved with the file.
        if(RFQTemplate==null){
            RFQTemplate = new Data_RFQ_Matrix();
            RFQTemplate.initializeWithUserDefaults();
            setValue("RFQTEMPLATE",RFQTemplate.getNodes());
        }
        return RFQTemplate;
    }
    /**
     * Adds a bidder record to the RateCard
     *@param newBid
     * @return boolean of whether bidder record was added
     */
    public boolean addBidderRecord(Data_RFQ_Bid newBid) {
        // A bid whose index already exists in the list is rejected before anything changes.
        if(!newBid.checkBidIndexForUniqueness(newBid.getBidIndex(),bidder_List)) return false;

        // The bid's nodes go into the XML tree and the object into the list, so the saved file and
        // the in-memory list match.
        ParseXML listNode=getBidderListXMLRoot();
        listNode.addSubNode(newBid.getDataNodes());

        bidder_List.add(newBid);

        return true;
    }

    /**
     * Removes a bidder record from the RateCard
     *@param bidRec
     * @return boolean of whether bidder record was removed
     */
    public boolean removeBidderRecord(Data_RFQ_Bid bidRec){
        ParseXML listNode=getBidderListXMLRoot();
        // Removes from both the tree and the list; returns true even if the bid was in neither.
        listNode.removeNode(bidRec.getDataNodes());

        bidder_List.remove( bidRec);

        return true;
    }

     /**
     * @return specs as text for RateCard
     */
    public String getSpecsText() {
        return getStringValue("BSPEC");
    }

    /**
     * @param field
     * @return string value from data node
     */
    public String getStringValue(String field){
        // A missing field is read from a throwaway node that is not added to the tree, so reading
        // never changes the document.
        ParseXML datanode = getChildren().getFirstSubNode(field);
        if(datanode==null) datanode= new ParseXML(field);
        return datanode.dataValue;
    }

     /**
     * @param field
     * @return byte value from data node, 0 if it is not a number
     */
    public byte getbyteValue(String field){
        ParseXML datanode = getChildren().getFirstSubNode(field);
        if(datanode==null) datanode= new ParseXML(field);
        // The type attribute is read and discarded; the result comes only from parsing the text.
        datanode.getNodeParm("type");
        try{
            // Empty, non-numeric or out-of-range text, such as "300", falls through to 0.
            return Byte.parseByte(datanode.dataValue);
        }catch(Exception e){
        }
        return 0;
    }

    /**
     * @param field
     * @return int value from data node, 0 if it is not a number
     */
    public int getintValue(String field){
        ParseXML datanode = getChildren().getFirstSubNode(field);
        if(datanode==null) datanode= new ParseXML(field);
        datanode.getNodeParm("type");
        try{
            // Missing or unparsable text gives 0, so a stored 0 cannot be told apart from a
            // missing value.
            return Integer.parseInt(datanode.dataValue);
        }catch(Exception e){
        }
        return 0;
    }

    /**
     * @param field
     * @return node
     */
    public ParseXML getXMLValue(String field){
        ParseXML datanode = getChildren().getFirstSubNode(field);
        // Unlike getStringValue, a missing field node is created and attached here before its
        // children are returned.
        if(datanode==null){
            datanode= new ParseXML(field);
            getChildren().addSubNode(datanode);
        }
        return datanode.getChildren();
    }

    /**
     * @param field
     * @param value
     * @return boolean of whether value was set
     */
    public boolean setValue(String field, Object value){
        // Creates the field node on first write; later writes reuse the first node with that name.
        ParseXML datanode = getChildren().getFirstSubNode(field);
        if(datanode==null){
            datanode= new ParseXML(field);
            getChildren().addSubNode(datanode);
        }
        // Null clears the text.
        if(value == null) value = "";
        if(String.class.isInstance(value)){
            datanode.dataValue = value.toString();
        }else if(ParseXML.class.isInstance(value)){
            // A node value replaces the field's children and clears its text, which is how the
            // template tree is stored under RFQTEMPLATE.
            datanode.dataValue = "";
            datanode.setChildren((ParseXML)value);
        }else if(Byte.class.isInstance(value)){
            datanode.dataValue = ((Byte)value).toString();
        }else if(Integer.class.isInstance(value)){
            datanode.dataValue = ((Integer)value).toString();
        }else{
            // try converting to a string.
            datanode.dataValue = value.toString();
        }
        return true;
    }

    public boolean setbyteValue(String field, byte value) {
        // Same create-on-first-write rule as setValue, for a primitive byte.
        ParseXML datanode = getChildren().getFirstSubNode(field);
        if(datanode==null) {
            datanode = new ParseXML(field);
            getChildren().addSubNode(datanode);
        }
        datanode.dataValue = Byte.toString(value);
        return true;
    }

     public boolean setintValue(String field, int value) {
        // Same create-on-first-write rule as setValue, for a primitive int.
        ParseXML datanode = getChildren().getFirstSubNode(field);
        if(datanode==null) {
            datanode = new ParseXML(field);
            getChildren().addSubNode(datanode);
        }
        datanode.dataValue = Integer.toString(value);
        return true;
    }

    /**
     * Report titles and descriptions use this, so the NAME field is what users see there.
     */
    public String toString() {
        return getStringValue("NAME");
    }

    /**
     * @return rate card name
     */
    public String getRateCardName() {
        return getStringValue("NAME");
    }

    /**
     * @param centeron
     * @return boolean of whether file was locked
     */
    public boolean lockFile(Component centeron){
        boolean result;
        // Outside enterprise mode the lock always goes to the superclass; in enterprise mode only
        // the owner (exact, case-sensitive match) or a holder of the EditAnyJob right gets there,
        // and anyone else gets a read-only warning and false.
        if(!user.isEnterprise()) {
            result = super.lockFile(centeron);
        } else {
            if(user.user_Email.equals(getStringValue("OWNER"))) {
                result = super.lockFile(centeron);
            } else if(Data_Network.hasRight(user.getMyEnterpriseRecord(), "EditAnyJob")) {
                result = super.lockFile(centeron);
            } else {
                System.out.println("User is not the RateCard owner or able to EditAnyJob");
                String message  = "You are not the Owner of this RateCard and\n" +
                  "do not have rights to edit this RateCard.\n" +
                  "The RateCard will be set to READ ONLY.";
                JOptionPane.showMessageDialog(Global.getParentDialog(null), message,"Read Only Advisory", JOptionPane.WARNING_MESSAGE);
                result = false;
            }
        }
        return result;
    }
    public boolean lockAndLoadFile(){
        boolean result;
        // Same owner and EditAnyJob gate as lockFile, applied before the file is loaded.
        if(!user.isEnterprise()) {
            result = super.lockAndLoad();
        } else {
            if(user.user_Email.equals(getStringValue("OWNER"))) {
                result = super.lockAndLoad();
            } else if(Data_Network.hasRight(user.getMyEnterpriseRecord(), "EditAnyJob")) {
                result = super.lockAndLoad();
            } else {
                System.out.println("User is not the RateCard owner or able to EditAnyJob");
                String message  = "You are not the Owner of this RateCard and\n" +
                  "do not have rights to edit this RateCard.\n" +
                  "The RateCard will be set to READ ONLY.";
                JOptionPane.showMessageDialog(Global.getParentDialog(null), message,"Read Only Advisory", JOptionPane.WARNING_MESSAGE);
                result = false;
            }
        }
        // After a successful load the bid list and template are rebuilt from the new tree; a
        // STATUS longer than two characters is taken as a label and turned back into its key, then
        // the currency fields are reconciled.
        if(result){
            loadBidderVectorFromXML();
            this.loadRFQTemplateFromXML();
            if( this.getStringValue("STATUS").length()>2 ){
                setStatus(getStringValue("STATUS"));
            }
            checkCurrencyISOCode();
        }
        loadStatus = true;
        return result;
    }
    public boolean lockAndLoad() {
        // Same post-load steps as lockAndLoadFile, without the ownership gate.
        boolean retval = super.lockAndLoad();
        if(retval){
            loadBidderVectorFromXML();
            this.loadRFQTemplateFromXML();
            if( this.getStringValue("STATUS").length()>2 ){
                setStatus(getStringValue("STATUS"));
            }
            checkCurrencyISOCode();
        }
        loadStatus = true;
        return retval;
    }

    public boolean readFile(){
        // Plain read path with the same rebuilding steps; locking is left to the superclass.
        boolean retval = super.readFile();
        if(retval){
            loadBidderVectorFromXML();
            this.loadRFQTemplateFromXML();
            if( this.getStringValue("STATUS").length()>2 ){
                setStatus(getStringValue("STATUS"));
            }
            checkCurrencyISOCode();
        }
        loadStatus = true;
        return retval;
    }

    private void loadRFQTemplateFromXML(){
        // getXMLValue creates RFQTEMPLATE if absent, so rtNodes is that node's child tree.
        ParseXML rtNodes = getXMLValue(RFQTEMPLATETAG);
        try{
            if(rtNodes!=null) getRFQTemplate().loadXML(rtNodes);
        }catch(Exception e){
            // The reset offer appears only when the file is editable; a read-only card keeps
            // whatever the template holds after the failure.
            if(isLocked()){
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(Global.mainApplicationPanel),e,"Exception Loading RFQTemplate.");
                if(0==JOptionPane.showConfirmDialog(
                            Global.getParentDialog(Global.mainApplicationPanel),
                            "Would you like reset to the default Template?",
                            "Reset Option",JOptionPane.YES_NO_OPTION)
                ) {
                    // Clearing the field makes getRFQTemplate build a default template and store
                    // it under RFQTEMPLATE in place of the one that failed.
                    RFQTemplate = null;
                    getRFQTemplate();
                }
            }
        }
    }

    private ParseXML getBidderListXMLRoot(){
        // Creates the BIDDERLIST node on first use, so callers can add to it without checking.
        ParseXML listNode=getChildren().getFirstSubNode(BIDDERLISTTAG);
        if(listNode==null){
            listNode = new ParseXML(BIDDERLISTTAG);
            getChildren().addSubNode(listNode);
        }
        return listNode;
    }

    public String getP3Index() {
        int prefixSize = FILEPREFIX.length();
        // Takes the 8 characters after the prefix, e.g. "RateCard12345678.xml" gives "12345678"; a
        // name shorter than the prefix plus 8 throws StringIndexOutOfBoundsException.
        String retval = getFileName().substring(prefixSize,prefixSize+8);
        return retval;
    }

    private void loadBidderVectorFromXML(){
        // Cleared first so repeated loads do not duplicate bids.
        bidder_List.clear();
        ParseXML listNode = getBidderListXMLRoot();
        ArrayList nodes = listNode.getChildrenAL("BEGINBID");
        Iterator nit = nodes.iterator();
        while(nit.hasNext()){
            ParseXML nextin = (ParseXML)nit.next();
            // Any returned child not named BEGINBID is dropped from the tree rather than loaded.
            if(nextin.nodeName.equals("BEGINBID")){
                Data_RFQ_Bid nb = new Data_RFQ_Bid(nextin, this);
                bidder_List.add(nb);
            }else{
                listNode.removeNode(nextin);
            }
        }
    }

    /**
     * @return  record of the winning bid
     */
    public Data_RFQ_Bid getWinningBidRecord(){
        return null;
    }

    /**
     * @param d
     * @throws Exception
     */
    public void setAllRFQSentDate(Date d) throws Exception{
        // Sent dates are set in list order; an exception from one bid stops the loop and
        // propagates, leaving later bids unchanged.
        for(int i=0;i<bidder_List.size();i++){
            ((Data_RFQ_Bid)(bidder_List.get(i))).setBidSentDate(d,true);
        }
    }

    public void unlockBidMatrix(){
        // Uses the field directly, so the template must already exist.
        RFQTemplate.unlockMatrix();
    }

    public void lockBidMatrix(){
        // Skipped when the template is already locked, so existing lock stamps are kept.
        if(!getRFQTemplate().isLocked()){
            // One millisecond timestamp is shared by every bid and the template; checkRFQStructure
            // compares these LockUTC values to spot bids locked against an older template.
            String lockUTC = Calendar.getInstance().getTimeInMillis()+"";
            for(int i=0;i<bidder_List.size();i++){
                Data_RFQ_Bid nextbsr = bidder_List.get(i);
                nextbsr.lockBid(lockUTC,RFQTemplate);
            }
            RFQTemplate.lockMatrix(lockUTC);
        }
    }

    public Data_RFQ_Bid getBid(int bidder){
        // Positions outside 0 to size-1 give null rather than throwing.
        if( bidder >= 0 && bidder < bidder_List.size() ) {
            return bidder_List.get(bidder);
        }
        return null;
    }

    public Data_RFQ_Bid getBidByID(String bidID) {
        for(Data_RFQ_Bid nextBid : bidder_List){
            // Linear search returning the first bid whose index equals bidID, or null.
            if(nextBid.getBidIndex().equals(bidID)) return nextBid;
        }
        return null;
    }

    //  Gets bid string given the location in the RateCard table.
    public Object getBidString(int bidder, int quant, int versi, int field,boolean checkCompatability, int fmt){
        Data_RFQ_Bid bid = getBid(bidder);
        // Out-of-range positions show the text "No Supplier" instead of a value.
        if(bid==null) return "No Supplier";
        Data_RFQ_Matrix bidGrid = bid.getPriceMatrix();
        return bidGrid.getBidValueString(versi, quant, field,checkCompatability,fmt,"");
    }

    public double getBidValue(int bidder, int quant, int versi, int field,int convertCostTo){
        Data_RFQ_Bid bid = getBid(bidder);
        // Out-of-range positions give 0.
        if(bid==null) return 0;
        Data_RFQ_Matrix bidGrid = bid.getPriceMatrix();
        return bidGrid.getBidValue( versi, quant, field,convertCostTo );
    }

    public double getUnitCost(int bidder,int versi,int quant,int field,double targetQ){
        Data_RFQ_Bid bid = getBid(bidder);
        return getUnitCost( bid,versi,quant,field,targetQ );
    }
    public double getUnitCost(Data_RFQ_Bid bid,int versi,int quant,int field,double targetQ){
        if(bid==null) return 0;
        Data_RFQ_Matrix bidGrid = bid.getPriceMatrix();

        // A real quantity row (anything but -1) returns that row's value with conversion mode 1;
        // -1 asks for a price at targetQ instead.
        if(quant!=-1){
            return bidGrid.getBidValue( versi, quant, field,1 );
        }
        int numQuants = bidGrid.getQCount(versi);
        // With fewer than two quantities there is nothing to interpolate, so row 0 is used.
        if(numQuants <2){
            return bidGrid.getBidValue( versi, 0, field,1 );
        }
        Data_RFQ_Matrix.PricePoint[] points = getClosestPricePoints(bidGrid,versi,field,targetQ);

        if(points==null) return 0.00;

        // The interpolation method is an enterprise-wide setting; see the CPU_METHOD constants.
        int method = user.networkdata.enterpriseData.getintValue("RateCardImpliedCPUMethod");

        return getImpliedRate(points,targetQ,method);

    }


    private Data_RFQ_Matrix.PricePoint[] getClosestPricePoints(Data_RFQ_Matrix bidGrid, int versi, int field,double targetQ){
        TreeSet<Data_RFQ_Matrix.PricePoint> pps = bidGrid.getPricePoints(versi, field);
        // The bracketing below treats this array as sorted by ascending quantity.
        Data_RFQ_Matrix.PricePoint[] pricePoints = pps.toArray( new Data_RFQ_Matrix.PricePoint[pps.size()] );
        if(pricePoints.length == 0) return null;

        Data_RFQ_Matrix.PricePoint[] points = new Data_RFQ_Matrix.PricePoint[2];

        // set the closest to the extremes.
        points[0] = pricePoints[0];
        // Start from the two extremes; a single price point fills both slots with the same point,
        // which getImpliedRate answers with that point's own rate.
        points[1] = pricePoints[pricePoints.length-1];
        // only one price point
        if(pricePoints.length == 1) {
            return points;
        }
        // low case
        if(targetQ < pricePoints[0].quantity){
            // Below the range the two lowest points bracket; quantities 100, 200 and 500 with
            // target 50 give 100 and 200.
            points[1] = pricePoints[1];
            return points;
        }
        // high case
        if(targetQ > pricePoints[pricePoints.length-1].quantity){
            // Above the range the two highest are used; target 600 gives 200 and 500.
            points[0] = pricePoints[pricePoints.length-2];
            return points;
        }
        // else find a close pp which is higher than the target, and
        //  set it to high, and it's predecessor as low.
        for(Data_RFQ_Matrix.PricePoint currentPP: pricePoints){
            // Otherwise stop at the first point not below the target: target 300 sets the low slot
            // to 100, then 200, and the high slot to 500; an exact hit at 200 gives 100 and 200.
            if(!(currentPP.quantity < targetQ )){
                points[1] = currentPP;
                break;
            }
            points[0] = currentPP;
        }
        return points;
    }

    private double getImpliedRate(Data_RFQ_Matrix.PricePoint[] pps, double targetQ, int method){
        // Equal quantities or an exact hit on either point return that point's price per unit
        // directly.
        if(pps[0].quantity==pps[1].quantity) return pps[0].price / pps[0].quantity;
        if(targetQ == pps[0].quantity) return pps[0].price / pps[0].quantity;
        if(targetQ == pps[1].quantity) return pps[1].price / pps[1].quantity;

        if(method==CPU_METHOD_IMPLIED_PRICE){
            // return the cost per unit (from the implied Total Price)
            double rate =  ((pps[0].price - pps[1].price)/ (pps[0].quantity - pps[1].quantity));
            // Fits a straight line through both totals: (100, 50.00) and (200, 80.00) give rate
            // 0.30 and intercept 20, so target 150 yields 0.30 + 20/150 ≈ 0.433, a total of 65
            // spread over 150 units.
            double intercept = pps[0].price - (rate * pps[0].quantity);
            return rate+(intercept/targetQ);
        }else if(method==CPU_METHOD_STRICT_LOWER){
            // always use the lower quantity
            if(targetQ > pps[1].quantity){
                return pps[1].price / pps[1].quantity;
            }
            return pps[0].price / pps[0].quantity;
        }
        // CPU_METHOD_LOWER_RATE: rate of the lower point, capped at the
        //    total price of the higher point.
        if(targetQ > pps[1].quantity){
            // Beyond the high point its own rate applies.
            return pps[1].price / pps[1].quantity;
        }
        // Low point's rate, but never a total above the high point's price: target 150 gives
        // 75.00, under 80.00, so 0.50; target 180 gives 90.00, capped to 80/180 ≈ 0.444.
        double targetT = targetQ * (pps[0].price / pps[0].quantity);
        if(targetT < pps[1].price) return targetT / targetQ;
        return pps[1].price / targetQ;
    }

    public String getAverageBid(int v,int q, int f, int convertCostTo, String ipq){
        double val = getAverageBidValue(v,q,f,convertCostTo,ipq);
        // A zero average shows as blank; mode 1 values use the cost-per-unit format, others the
        // template's format for that version and field.
        if(val==0) return "";
        if(convertCostTo == 1) {
            return Global.cpuFormat.format(val);
        }
        return RFQTemplate.getNumberFormat(v,f).format(val);
    }

    public double getAverageBidValue(int v,int q, int f, int convertCostTo, String ipq){
        // Non-numeric fields average to 0.
        if(!RFQTemplate.isNumericField(v,f)) return 0;
        int count = 0;
        double total = 0;
        double highest = 0;
        double lowest = 0;
        for(int s=0;s<bidder_List.size();s++){
            Data_RFQ_Bid nextBid = getBid(s);
            Data_RFQ_Matrix nextMatrix = nextBid.getPriceMatrix();
            double nextVal = 0;
            if(nextMatrix!=null){
                try{
                    // A bid whose matrix is missing or throws counts as 0.
                    nextVal = nextMatrix.getBidValue(v,q,f,convertCostTo,ipq);
                }catch(Exception e){}
            }
            if(nextVal>highest) highest = nextVal;
            // Zero values add nothing and are left out of the count, so bids of 10, 0 and 20
            // average 15, not 10.
            if(nextVal!=0){
                ++count;
                if(lowest==0 || nextVal < lowest) lowest = nextVal;
            }
            total += nextVal;
        }
        // With no non-zero bids the result is 0 rather than a division by zero.
        if(count == 0) return 0;
        return total/count;
    }

    public String getLowestBidderID(int v,int q, int f, String ipq){
        // Non-numeric fields have no lowest bidder.
        if(!RFQTemplate.isNumericField(v,f)) return "";
        double lowest = 0;
        String lowestBidderID = "";
        for(int s=0;s<bidder_List.size();s++){
            Data_RFQ_Bid nextBid = getBid(s);
            Data_RFQ_Matrix nextMatrix = nextBid.getPriceMatrix();
            double nextVal = 0;
            if(nextMatrix!=null){
                try{
                    // Conversion mode 0 is fixed here, while the average takes its mode from the
                    // caller.
                    nextVal = nextMatrix.getBidValue(v,q,f,0,ipq);
                }catch(Exception e){}
            }
            if(nextVal !=0){
                // Zero values are skipped and the first of equal lowest values keeps the slot;
                // with no non-zero bids the result is "".
                if(lowest==0 || nextVal < lowest) {
                    lowest = nextVal;
                    lowestBidderID = nextBid.getBidIndex();
                }
            }
        }
        return lowestBidderID;
    }

    public Component getBidRendererComponent(int quant, int versi, int field,int bidder,
                    JTable table, Object value,
                    boolean isSelected, boolean hasFocus,
                    int row, int column){


        Data_RFQ_Bid bid = getBid(bidder);
        // Without a bid the template's renderer for the cell is used unchanged.
        if(bid==null)  return RFQTemplate.getCellRenderer(quant,versi,field);

        Data_RFQ_Matrix.BidTableRenderer dtcr = (Data_RFQ_Matrix.BidTableRenderer)
                bid.getPriceMatrix().getCellRenderer(quant,versi,field);

        String compatability = checkRFQStructure(quant,versi,field,bid);
        // A mismatch with the current template turns the cell text red and puts the description in
        // its tooltip.
        if(compatability.length()>0){
            dtcr.setForeground(Color.red);
            dtcr.setTTTMessage(compatability);
        }

        Component c = dtcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        return c;
    }

    // Describes where a locked bid no longer matches the current RFQ template; empty if it matches.
    private String checkRFQStructure(int quant, int versi, int field, Data_RFQ_Bid bid){
        String output = "";
        Data_RFQ_Matrix bidGrid = bid.getPriceMatrix();
        // Unlocked bids, and bids locked with the template's own stamp, count as matching.
        if(!bidGrid.isLocked()) return output;
        if(RFQTemplate.getBidParam("LockUTC").equals(bidGrid.getBidParam("LockUTC"))) return output;

        // Checks run quantity, cost break-out field, then version or item, reporting only the
        // first mismatch; versions are compared for non-assortment templates and item spec text
        // for assortment ones.
        if(!RFQTemplate.qtm.getValueAt(quant,0).equals(
                        bidGrid.qtm.getValueAt(quant,0))
                ){
            output = " The Current RFQ Quantity (\""+RFQTemplate.qtm.getValueAt(quant,0)+"\") "+
                     "does not match the Response Quantity (\""+
                        bidGrid.qtm.getValueAt(quant,0)+"\").";
        }else if(!RFQTemplate.ftm.getValueAt(field,0).equals(
                            bidGrid.ftm.getValueAt(field,0))
                ){
            output = " The Current RFQ Cost Break-Out (\""+RFQTemplate.ftm.getValueAt(field,0)+"\") "+
                     "does not match the Response Cost Break-Out (\""+
                        bidGrid.ftm.getValueAt(field,0)+"\").";
        }else if(!RFQTemplate.assortment && !RFQTemplate.vtm.getValueAt(versi,0).equals(
                        bidGrid.vtm.getValueAt(versi,0))
                ){
            output = " The Current RFQ Version (\""+RFQTemplate.vtm.getValueAt(versi,0)+"\") "+
                     "does not match the Response Version (\""+
                        bidGrid.vtm.getValueAt(versi,0)+"\").";
        }else if(RFQTemplate.assortment && !RFQTemplate.itm.getSpecTextAt(versi).
                                            equals(
                                                bidGrid.itm.getSpecTextAt(versi))
                ){
            output = " The Current RFQ Item (\""+RFQTemplate.itm.getSpecTextAt(versi)+"\") "+
                     "does not match the Response Item (\""+
                        bidGrid.itm.getSpecTextAt(versi)+"\").";
        }

        return output;
    }

    public P3HTML.WebPageDocument getReportContentPage(int docType, int[] settings) {
        P3HTML.WebPageDocument content;

        // RFQALL, RFQSINGLE and code 2003 all build the same RFQ page; codes not listed get a page
        // carrying an invalid-type message.
        if(docType == RFQALL) content = generateRFQHTML(settings,true);
        else if(docType == RFQSINGLE) content = generateRFQHTML(settings,true);
        else if(docType == 2003) content = generateRFQHTML(settings,true);
        else if(docType == 2004) content = null;
        else if(docType == 2005) content = null;
        else if(docType == 2006) content = null;
        else if(docType == 2100) content = null;

        else if(docType == 2101) content = null;
        else if(docType == 2102) content = null;
        else if(docType == 2201) content = null;
        else if(docType == 2202) content = null;
        else if(docType == 2203) content = null;
        else if(docType == 2204) content = null;

        else if(docType == 2205) content = null;
        else if(docType == 2301) content = null;
        else {
            content = new P3HTML.WebPageDocument("Job Report: " + this.toString());
            content.addContent(new P3HTML.HTMLObject("Invalid Document Type Selected"));
        }

        return content;
    }

    public P3HTML.WebPageDocument generateRFQHTML(int[] settings, boolean includeHeader) {
        String title = "Request For Quote";
        Data_Row_Supplier supplier = null;
        // settings[0] is a 1-based bid position; 0 or less leaves no supplier in the header, and a
        // value past the list size throws.
        if(settings[0] >0) {
            Data_RFQ_Bid bidder_Subrecord = (Data_RFQ_Bid)bidder_List.get(settings[0]-1);
            supplier = bidder_Subrecord.getSupplierRecord();
        }
        P3HTML.WebPageDocument page = new P3HTML.WebPageDocument(title + ": " + this.toString());
        page.addContent(P3HTML.getBanner(title));
        page.addContent(JobSpecString.getDocumentHeader(this.getRFQInfoBlock(), supplier, "Requested By"));
        page.addContent(JobSpecString.getRFQResponseBlock(this.getRFQTemplate()));
        page.addContent(this.getSpecsTable());
        return page;
    }

    private String getRFQInfoBlock() {
        String retval = "";
        retval += "<h5>Ratecard Name</h5>";
        // Plain HTML text: the PRJDESC value, then the template's bids-due date in the user's
        // date-time format.
        retval += "<h6>" + getStringValue("PRJDESC") + "</h6>";
        retval += "Bids&nbsp;Due: <B>"+this.getRFQTemplate().getFormattedBidsDueDate(user.getDateTimeFormat())+"</B><br />";
        return retval;
    }

    public P3HTML.Table getSpecsTable() {
        P3HTML.Table table = new P3HTML.Table();
        table.setProperty("class","job-specifications");
        
        table.addBodyRow(JobSpecString.getSubHeadingRow("Ratecard RFQ: ", this.toString()));
        table.addBodyRow(JobSpecString.getSubHeadingRow("RateCard Valid Ordering Period: ", ""));
            table.addBodyRow(JobSpecString.getLineRow("Begins: ", user.dateFormat(this.getStringValue("VALIDFROM"))));
            table.addBodyRow(JobSpecString.getLineRow("Ends: ", user.dateFormat(this.getStringValue("VALIDUNTIL"))));
        table.addBodyRow(JobSpecString.getSubHeadingRow("RateCard Response Information: ", ""));
        // The Quotes Due row appears only when XNEEDQDATE reads as 0, which includes a missing or
        // non-numeric value; the template field is used directly here, so it must already exist.
        if(getbyteValue("XNEEDQDATE")==0){
            String sealedTxt = RFQTemplate.getFormattedBidsDueDate(user.getDateTimeFormat());
            if(RFQTemplate.isOn("RequestSealed")){
                sealedTxt += " (Quotes sealed until due date/time)";
            }
            table.addBodyRow(JobSpecString.getLineRow("Quotes Due: ", sealedTxt));
        }
        table.addBodyRow(JobSpecString.getNoteRow("Specifications", this.getSpecsText()));
        table.addBottomRoundCorners();
        return table;
    }

    public boolean initializeJobWithMyInfo(Job_Record_Data job,int versi,double qty,int winner){
        try{
            // Sets two fixed byte flags on the job, then prepends one history message to both the
            // job and this card.
            job.job_Record.setValue("XNEEDQDATE",new Byte("1"));
            job.job_Record.setValue("JOBSTATUS",new Byte("2"));

            String message =
                    "Data Inserted from Ratecard: " + this.getRateCardName() + "\n" +
                    "By: " + user.user_Email + "\n" +
                    "On: " + user.getCurrentDateTimeString() + "\n" +
                    "\n";
            job.job_Record.setValue("HISTORY",message+job.job_Record.getStringValue("HISTORY"));
            setValue(  "HISTORY",message+this.getStringValue("HISTORY"));
            job.job_Record.setValue("RATECARDID",this.getFileName());
            job.job_Record.setValue("BSPEC","See Order4 Line Items");
            job.job_Record.setValue("QSPEC",new Byte("1"));

            String[] reqtags = {
                "RequestEstNum",
                "RequestValidUntil",
                "RequestTurnTime",
                "CurrencySym",
                "Currency",
                "SEALED",
                "BidsDueUTCOffset",
                "BidsDueZoneDisp"
            };
            // Copies each listed request parameter from this card's template into the job's
            // matrix; the bids-due stamp is then cleared and bdd zeroed.
            for(int t=0;t<reqtags.length;t++){
                job.dataRFQMatrix.setBidParam(reqtags[t],this.getRFQTemplate().getBidParam(reqtags[t]));
            }
            job.dataRFQMatrix.setBidParam("BidsDueUTCStamp","");
            job.dataRFQMatrix.bdd = 0;

            // The job gets one version row, copied from row versi of the template.
            job.dataRFQMatrix.vtm.setNumRows(1);
            job.dataRFQMatrix.vtm.setValueAt(this.getRFQTemplate().vtm.getValueAt(versi,0),0,0);

            // The job's two quantity rows are the price points bracketing qty in field 0; template
            // quantities 100, 200 and 500 with qty 300 give rows 200 and 500.
            Data_RFQ_Matrix.PricePoint[] pps = getClosestPricePoints(this.RFQTemplate, versi, 0, qty);
            job.dataRFQMatrix.qtm.setNumRows(2);
            job.dataRFQMatrix.qtm.setValueAt(pps[0].quantity,0,0);
            job.dataRFQMatrix.qtm.setValueAt(pps[1].quantity,1,0);

            // A clone of the template's field rows is attached, so the job's fields do not share
            // nodes with this card.
            ParseXML fnodes = this.getRFQTemplate().ftm.nodes.getCloneOfMeAndChildren();
            job.dataRFQMatrix.ftm.nodes.setChildren(fnodes.getChildren());

            // Locked with a fresh timestamp and stored under PRICEMATRIX before any bids are
            // built, so each new bid takes the locked structure.
            job.dataRFQMatrix.lockMatrix( Calendar.getInstance().getTimeInMillis()+"" );

            job.job_Record.setValue("PRICEMATRIX",job.dataRFQMatrix.getNodes());

            for(int b=0;b<bidder_List.size();b++){
                Data_RFQ_Bid rcbid = bidder_List.get(b);
                // One new job bid per rate-card bid, in list order; failing to get a unique index
                // aborts with false.
                Data_RFQ_Bid newBid = new Data_RFQ_Bid(null,this);

                try{ newBid.setMatrix(job.dataRFQMatrix); }catch(Exception e){}
                String index = newBid.setNewUniqueIndex(job.bidder_List);
                if(index==null){
                    JOptionPane.showMessageDialog(Global.mainApplicationPanel,"Could not create a new bid record.","Bid Creation Error",JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                job.bidder_List.add(newBid);
                // Only the bid at position winner gets award value 1 and a history entry; all
                // others get 2, and a winner outside the list marks none.
                if(b == winner){
                    newBid.setbyteValue("BDAWARD",(byte)1);
                    job.logHistoryEntry(
                            "Job Awarded To: " + newBid.toString() + "\n");
                }else{
                    newBid.setbyteValue("BDAWARD",(byte)2);
                }

                String supinx = rcbid.getStringValue("BDSUPINX");
                // The supplier is looked up again by BDSUPINX in the shared supplier table.
                Data_Row_Supplier sup = Data_TableSuppliers.get_Pointer().getSupplierRecordByID(supinx);
                newBid.setSupplier(sup);

                try{ newBid.setMatrix(job.dataRFQMatrix); }catch(Exception e){}

                Data_RFQ_Matrix newBidGrid = newBid.getPriceMatrix();
                // For each field, the rate-card bid's values at the two bracketing quantities,
                // found by their q values, are copied into the job bid's first and second quantity
                // positions.
                for(int f=0;f<newBidGrid.ftm.getRowCount();f++){
                    String valA = rcbid.getPriceMatrix().getBidString(versi,pps[0].q,f);
                    newBidGrid.setBidString(valA,0,0,f);
                    String valB = rcbid.getPriceMatrix().getBidString(versi,pps[1].q,f);
                    newBidGrid.setBidString(valB,0,1,f);
                }
                newBid.getPriceMatrix().setBidParam("ResponseComment",
                        "Prices copied from RateCard: " + this.toString()
                );

                String[] rsptags = {
                    "ResponseTurnTime",
                    "ResponseValidUntil",
                    "ResponseEstNum"
                };
                for(int t=0;t<rsptags.length;t++){
                    newBid.getPriceMatrix().setBidParam(rsptags[t],rcbid.getPriceMatrix().getBidParam(rsptags[t]));
                }
            }
            return true;
        }catch(Exception e){
            // Any exception aborts, is shown in a log dialog and gives false.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception caught creating new job");
            return false;
        }
    }

    public ArrayList<String[]> getValueRowsForAllBids() {
        ArrayList<String[]> retval = new ArrayList<>();
        // Rows from each bid are appended in bid list order.
        for(Data_RFQ_Bid nextRFQ : this.bidder_List){
            retval.addAll(nextRFQ.getBidValueRows());
        }
        return retval;
    }

    public void processRFQImportData(Component c, String contents){
        // each line needs at least 7 columns; index 0, 1 and 6 are used here.

        int invalidNumElements = 0;
        int invalidBidID = 0;
        int invalidValueID = 0;
        int successes = 0;

        // Lines are split on newline only, and each line on tabs with limit -1 so trailing empty
        // columns still count toward the seven required.
        String[] lines=contents.split("\n");
        for(String nextLine : lines){
            String[] record=nextLine.split("\t",-1);
            // A line with five tabs has six columns and counts as invalid format.
            if(record.length < 7){
                ++invalidNumElements;
            }else{
                Data_RFQ_Bid bidRec = this.getBidByID(record[0]);
                if(bidRec == null){
                    ++invalidBidID;
                }else{
                    // Columns 1 and 6 go to the matched bid's matrix; a false result counts as an
                    // invalid value ID.
                    boolean b = bidRec.getPriceMatrix().processImportData(record[1],record[6]);
                    if(b){
                        ++successes;
                    }else{
                        ++invalidValueID;
                    }
                }
            }

        }

        // One summary dialog for the whole import; rejected lines are the sum of the three failure
        // counts.
        JOptionPane.showMessageDialog(
                c,
                "Data Import Results\n"+
                "Lines Imported: "+successes+"\n"+
                "Lines Rejected: "+(invalidNumElements+invalidBidID+invalidValueID)+"\n"+
                "Invalid Format: "+invalidNumElements+"\n"+
                "Invalid Bid ID: "+invalidBidID+"\n"+
                "Invalid Value ID: "+invalidValueID+"\n",
                "Data Import Results",
                JOptionPane.INFORMATION_MESSAGE);
    }

}
