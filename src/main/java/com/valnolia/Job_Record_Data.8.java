package com.valnolia;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JOptionPane;

public class Job_Record_Data implements RFQ_Container {

    String targetname = "NoneSpecified";//the name of the owning job if this is a budget

    ParseXML parseDtl;

    //cached parsed XMLPARMS nodes
    ParseXML jobxmlparms = null;

    ParseXML jobRecordNode = new ParseXML("P3Job");

    Job_Record job_Record = new Job_Record();//the underlying storage container for the record

    ArrayList<Component_Subrecord> component_List = new ArrayList<>();//COMPPTR

    ParseXML kitRecord = null;//kit data

    KitItem rootKitItem = null;

    ArrayList<Data_RFQ_Bid> bidder_List = new ArrayList<>();//BIDSPTR
    Data_Record projectData = null;//PIBDOC

    Data_RFQ_Matrix dataRFQMatrix = new Data_RFQ_Matrix();

    //cached savings field info for recalc reasons only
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

    //result fields for savings
    double savingsAmt = 0;
    double savingsPct = 0;
    double savingsQty = 0;

    Job_Record_CostModel jrcm = new Job_Record_CostModel();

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
        component_List.remove(compnum);
    }//this seems to be low level but it provides a consistent interface
    //for the jobAudit panel

    protected void init_new_job(){
        init_new_job("");
    }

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

    protected int getOwnerRights(){
        if(!user.isEnterprise())return 0;//standalone
        if (user.user_Email.equalsIgnoreCase(job_Record.getStringValue("CREATOR")))return 0;//creator so allow owner

        if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "EditAnyJob"))return 1;//can edit any job

        return 2;//native job
    }

    public String dollar2currency(String s){
        String sout = s;
        if (s.length() > 1){
            if (s.charAt(0) == '$'){
                sout = job_Record.CURSYMBOL.Data0 + s.substring(1);
            }
        }
        return sout;
    }

    public String job2xml(){
        StringBuilder xml = new StringBuilder();
        xml.append("<XML ").append("p3eVersion").append("=\"").append(Global.p3eVersion).append("\">\n");
        int count;

        //extract job data from jobRecord
        for (count = 0; count < job_Record.Element_List.size(); count++){
            Record_Element current_Element = job_Record.Element_List.get(count);
            xml.append(elt2xml(current_Element));
        }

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
        job_Record.setValue("RPROOFDATE" , job_Record.getStringValue("PROOFDATE") );
        job_Record.setValue("RDUEDATE" , job_Record.getStringValue("DUEDATE") );
    }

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

    public static String suprfqsnt(Data_RFQ_Bid bsub){
        try{
            Data_RFQ_Matrix drm = bsub.getPriceMatrix();
            if (drm.bqd <= 1e6)return "";
            return Global.simpleMySQLDateTimeFormat.format(new Date(drm.bqd));
        }catch(Exception e){
        }
        return "";
    }

    public static String suprspdtm(Data_RFQ_Bid bsub){
        try{
            Data_RFQ_Matrix drm = bsub.getPriceMatrix();
            if (drm.brd <= 1e6)return "";
            return Global.simpleMySQLDateTimeFormat.format(new Date(drm.brd));
        }catch(Exception e){
        }
        return "";
    }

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
        return job_Record.getStringValue("PRJREF") + " - " + job_Record.getStringValue("PRJDESC");
    }

    public void recalculateSavings(){
        //set savings base values here

        //convert all data item here
        budget = getDouble(job_Record.getStringValue("PBUDGET"));
        finalcost = getDouble(job_Record.getStringValue("FINALPRICE"));
        ordPrice = getDouble(job_Record.getStringValue("ORDPRICE"));
        ordQuantity = getDouble(job_Record.getStringValue("ORDQUANT"));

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

            int qInx = dataRFQMatrix.getIndexForQuantity(0, ordQuantity);
            savingsAve = getAverageBidValue(0, qInx, 0, true, -1, Global.quantityFormat.format(ordQuantity));
        }

        sb1 = job_Record.getStringValue("SAVEBASE1");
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

        if (sb2.equals(Job_Notes_Panel.labels[5])){
            savingsPri = ordPrice;
        }else if (sb2.equals(Job_Notes_Panel.labels[6])){
            savingsPri = jrcm.costTotal;
        }else{
            savingsPri = finalcost;
        }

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
        String s = job_Record.getItemCode();
        Data_Row_Item ir = Data_TableItems.get_Pointer().getItemRecord(s);
        if (ir != null){
            return ir.getVisibleCode();
        }
        return "";
    }

    public Data_RFQ_Matrix getBidderMatrix(final int bidderindex){
        try{
            return bidder_List.get(bidderindex).getPriceMatrix();
        }catch(Exception e){
        }
        return null;
    }

    static Data_User_Settings user = Data_User_Settings.get_Pointer();

}
