package com.valnolia;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class Job_Record_Data implements RFQ_Container
{
    static Data_User_Settings             user = Data_User_Settings.get_Pointer();
    Job_Record job_Record = new Job_Record();
    ArrayList<Data_RFQ_Bid> bidder_List  = new ArrayList<>();
    
    Data_RFQ_Matrix       dataRFQMatrix = new Data_RFQ_Matrix();
    
    double                savingsLow    = 0;
    double                savingsHigh   = 0;

    public String getSavingsAmt(int grp, int selcol, int rowid, int convertCostToSeller, String packed)
    {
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
        double ave = getAverageBidValue(grp, selcol, rowid, false, convertCostToSeller, pointString); 
        if (ave == 0) return "";
        if (convertCostToSeller == 1) return Global.cpuFormat.format(ave);
        return dataRFQMatrix.getNumberFormat(grp, rowid).format(ave);
    }

    public double getAverageBidValue(int grp, int selcol, int rowid, boolean setSavings, int convertCostToSeller, String packed)
    {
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
        job_Record.setValue("RFQCURNCY",desc);
        job_Record.setValue("CURSYMBOL",sym);
        job_Record.setValue("CURISOCODE", iso);
        dataRFQMatrix.setCurrency(desc, sym,iso);
        return true;
    }
    
    public String getCurrencyString()
    {
        return job_Record.getStringValue("CURSYMBOL") + " " +  job_Record.getStringValue("RFQCURNCY") + " ("+ job_Record.getStringValue("CURISOCODE")+")" ;
    }

    public boolean isOkToSendMessage(java.awt.Window w)
    {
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
        boolean addedLines = false;
        if (!user.hasSupplierInvoices()) return addedLines;     // they have not enabled this option
        if (!this.isOrdered()) return addedLines;               // it is not ordered
        if (!this.isActive()) return addedLines;                // it is not active

        try
        {
            ParseXML costData  = job_Record.getParseXMLValue("COSTDATA");
            ParseXML costSheet = costData.findFirst("P3COSTSHEET");
            ArrayList<ParseXML> currentLines = costSheet.findOccurancesOf("P3COSTSHEETITEM", new ArrayList<>());
            ArrayList<P3Json> oirs = getOrderInvoiceRecords();
            for (P3Json next : oirs)
            {
                if (next.get("status").equals("Accepted"))
                {
                    ParseXML nextXML = ParseXML.parseString(next.get("line_item_data").toString());
                    ArrayList<ParseXML> costSheetItems = nextXML.findOccurancesOf("P3COSTSHEETITEM", new ArrayList<>());
                    for (int i = 0; i < costSheetItems.size(); i++)
                    {
                        ParseXML nextCSI = costSheetItems.get(i);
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
       String [] attributes = {"COSTCATEGORY","COLUMNID","COST","QUANTITY","DESCRIPTION","INVNUM","DATE","URL"};
       if (newLine.dataValue.equals(nextLine.dataValue)) return true;
       for (String nextatt : attributes)
       {
          if (!newLine.getNodeParm(nextatt).equals(
               nextLine.getNodeParm(nextatt))) return false;
       }
       return true;
    }
}
