package com.valnolia;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class Job_Record_Data implements RFQ_Container {
  public final static String[] SPEC_TYPE_LABELS = {"Detailed Spec", "Flexi Spec", "Detailed Spec Kitting Only", "Detailed Spec with Kitting", "Multi-Item Spec"};

  static Data_User_Settings user = Data_User_Settings.get_Pointer();

  Data_Job_Order order = new Data_Job_Order(this);

  String targetname = "NoneSpecified"; 

  Component centeron = null;

  ParseXML jobRecordNode = new ParseXML("P3Job");
  Job_Record job_Record = new Job_Record();

  ArrayList<Component_Subrecord> component_List = new ArrayList<>();
  ArrayList<Data_RFQ_Bid> bidder_List = new ArrayList<>();  

  Data_Project myProject = null;

  Data_RFQ_Matrix dataRFQMatrix = new Data_RFQ_Matrix();

  double savingsPri = 0;
  double savingsStart = 0;
  double savingsAmt = 0;
  double savingsQty = 0;

  Job_Record_CostModel jrcm = new Job_Record_CostModel();

  ArrayList<P3Json> orderPortalRecord = null;
  ArrayList<P3Json> orderVersionRecords = null;
  ArrayList<P3Json> orderShipmentRecords = null;
  ArrayList<P3Json> orderInvoiceRecords = null;


  public boolean setCustomer(Data_Row_Customer cust, boolean updateProject) {                       
    if ((cust != null) && (cust.getVal(0).equals(job_Record.getStringValue("JOBDEPTNUM")))) return true;

    if (updateProject && (myProject != null)) {
      if (myProject.isLocked())myProject.setCustomer(cust);
      else { // lock, update and release the linked project
        if (!myProject.lockFile(null)) {
          JOptionPane.showMessageDialog(null, "The customer cannot be modified at this time.\n" + "The project associated with this job \ncould not be locked for modification. \n", "Project Sync Alert", 1);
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

  public boolean setSalesRep(String salesRep, boolean updateProject) {
    if (salesRep.equals(job_Record.getStringValue("SALESREP"))) return true;

    if (updateProject && (myProject != null)) {
      if (myProject.isLocked())myProject.setSalesRep(salesRep);
      else { // lock, update and release the linked project
        if (!myProject.lockFile(null)) {
          String srl = user.networkdata.getCustomLabelValue(1);
          JOptionPane.showMessageDialog(null, "The " + srl + " cannot be modified at this time.\n" + "The project associated with this job \ncould not be locked for modification. \n", "Project Sync Alert", 1);
          return false;
        }
        myProject.readFile(this);
        myProject.setSalesRep(salesRep);
        myProject.writeFile();
        myProject.unlockFile();
        Data_TableProjects.get_Pointer().scanProject(centeron, myProject);
      }
    }

    job_Record.setValue("SALESREP",salesRep);

    return true;
  }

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

  public boolean getFlopDimensions() {
    return (job_Record.getbyteValue("METRIC") > 2);
  }

  public String get_Spec_Text() {
    return JobSpecString.get_Spec_Text(this);
  }

  public String getStringValue(String token) {
    if (token.equals("NEEDQDATE")) return dataRFQMatrix.getBidsDueDateString();

    Record_Element recElement = job_Record.get_Record_Element(token);
    if (recElement != null) {
      if (recElement.DataType == 0) return recElement.Data0;
      if (recElement.DataType == 1) return recElement.Data1+"";
      if (recElement.DataType == 2) return recElement.Data2+"";
      if (recElement.DataType == 3) return recElement.Data3.getXML();
    }

    ParseXML target = jobRecordNode.getFirstSubNode(token);
    if (target != null) {
      if (!target.dataValue.isEmpty()) return target.dataValue;
    }
    
    String val = order.getStringValue(token);
    if (!val.isEmpty()) return val;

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
    if (token.equals("CREATEDDATE")) return Global.simpleDateFormat14.format(P3Util.getFileCreationDate(targetname));

    if (token.equals("ACTUALCOST")) return Global.noCommaFormat.format(jrcm.costTotal);
    if (token.equals("ACTUALQUANTITY")) return jrcm.qtyTotal+"";

    if (token.equals("AVEBID1")) return Global.noCommaFormat.format(getAverageBidValue(0,0,0,false,0,""));
    if (token.equals("AVEBID2")) return Global.noCommaFormat.format(getAverageBidValue(0,1,0,false,0,""));
    if (token.equals("AVEBID3")) return Global.noCommaFormat.format(getAverageBidValue(0,2,0,false,0,""));
    if (token.equals("AVEBID4")) return Global.noCommaFormat.format(getAverageBidValue(0,3,0,false,0,""));
    if (token.equals("AVEBIDIQ")) return Global.noCommaFormat.format(getAverageBidValue(0,dataRFQMatrix.getQCount(0),0,false,0,getStringValue("IMPLQNT")));

    if (token.equals("savingsAmt") && savingsAmt!=0) return Global.noCommaFormat.format(savingsAmt);
    if (token.equals("savingsQty") && savingsAmt!=0) return Global.noCommaFormat.format(savingsQty);
    if (token.equals("savingsPri") && savingsAmt!=0) return Global.noCommaFormat.format(savingsPri);
    if (token.equals("savingsStart") && savingsAmt!=0) return Global.noCommaFormat.format(savingsStart);

    if (token.equals("LABEL_RFQ_DATE")) return getBidStatusText(getbyteValue("XNEEDQDATE")!=0, dataRFQMatrix.getBidsDueDateString().isEmpty());
    if (token.equals("LABEL_ART_DATE")) return getDeadlineLabel(getbyteValue("XTOPRNDATE")==0, getDateValue("TOPRNDATE"));
    if (token.equals("LABEL_PRF_DATE")) return getDeadlineLabel(getbyteValue("XPROOFDATE")==0, getDateValue("PROOFDATE"));
    if (token.equals("LABEL_DEL_DATE")) return getDeadlineLabel(getbyteValue("XDUEDATE")==0, getDateValue("DUEDATE"));

    if (token.equals("STRING_ACTIVE")) return Global.ACTIVE_LABELS[getbyteValue("JOBACT")];
    if (token.equals("STRING_STATUS")) return Util_JobStatus.getStatus(getbyteValue("JOBSTATUS"));
    if (token.equals("STRING_SPECTYPE")) return SPEC_TYPE_LABELS[getbyteValue("QSPEC")];
    if (token.equals("STRING_METRIC")) return Global.optsmet[getbyteValue("METRIC")];
    if (token.startsWith("STRING_RATING")) return getRatingString(token);
    if (token.startsWith("STRING_CREATOR")) return getCreator();

    return "";
  }

  private String getStrValue(String token) {
    return getStringValue(token);
  }

  public byte getbyteValue(String token) {
    return job_Record.getbyteValue(token);
  }

  public void setByteValue(String token, Byte b) {
    job_Record.setValue(token, b);
  }

  public Date getDateValue(String token) {
    return job_Record.getDateValue(token);
  }

  public void setDateValue(String token, Date d) {
    job_Record.setDateValue(token, d);
  }

  public ArrayList<P3Json> getOrderPortalRecord() {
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

  public String getOrderShipmentInfo() {
    ArrayList<P3Json> list = getOrderPortalRecord();
    if (list.isEmpty()) return "Order not sent.";
    String retVal = list.get(0).get("shipment_status").toString();
    if (retVal.equals("No Shipments Posted")) return retVal;

    ArrayList<P3Json> slist = getOrderShipmentRecords();
    if (slist.size() == 1) return retVal + " 1 Shipment";
    return retVal + " " + slist.size() + " Shipments";
  }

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
    int lastPos = history.lastIndexOf("Job Created");
    if (lastPos > -1) {
      String entry = history.substring(lastPos);
      int byPos = entry.lastIndexOf("By: ");
      if (byPos > -1) return entry.substring(byPos+4);
    }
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
      Data3.nodeName = token;
      Variable_Name = variable_Name;
      Display_Label = display_Label;
    }

    public Object getValue() {
      if (DataType == 0) return Data0;
      if (DataType == 1) return Data1;
      if (DataType == 2) return Data2;
      if (DataType == 10) return Data3;
      return "";
    }

    public boolean setValue(Object value) {
      if (DataType == 0) {
        try {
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

  protected class Job_Record {

    Record_Element PRJREF = new Record_Element(0, "PRJREF", "job_Number", "Reference Number");
    Record_Element CREATOR = new Record_Element(0, "CREATOR", "Job Creator", "email address of person who created job");
    Record_Element SENTVEN = new Record_Element(2, "SENTVEN", "sentven", "sentven");
    Record_Element PRJDESC = new Record_Element(0, "PRJDESC", "job_Name", "Job Description");
    Record_Element JOBCAT = new Record_Element(0, "JOBCAT", "project", "Job Category");
    Record_Element JOBDEPT = new Record_Element(0, "JOBDEPT", "department", "Client/Department");
    Record_Element JOBDEPTNUM = new Record_Element(0, "JOBDEPTNUM", "department number", "Client/Department number");
    Record_Element RFQCURNCY = new Record_Element(0, "RFQCURNCY", "rfqcurncy", "RFQ Currency");
    Record_Element CURSYMBOL = new Record_Element(0, "CURSYMBOL", "cursymbol", "Currency symbol");

    Record_Element XNEEDQDATE = new Record_Element(2,"XNEEDQDATE","bids_Due_On","On");
    Record_Element TOPRNDATE = new Record_Element(0,"TOPRNDATE","job_To_Printer","To Printer");
    Record_Element XTOPRNDATE = new Record_Element(2,"XTOPRNDATE","job_To_Printer_On","On");
    Record_Element PROOFDATE = new Record_Element(0,"PROOFDATE","proofs_Due","Proof Due");
    Record_Element XPROOFDATE = new Record_Element(2,"XPROOFDATE","proofs_Due_On","On");
    Record_Element DUEDATE = new Record_Element(0,"DUEDATE","delivery_Due","Delivery Date");
    Record_Element XDUEDATE = new Record_Element(2,"XDUEDATE","delivery_Due_On","On");
    Record_Element RTOPRNDATE = new Record_Element(0,"RTOPRNDATE","rjob_To_Printer","Recorded To Printer");
    Record_Element RPROOFDATE = new Record_Element(0,"RPROOFDATE","rproofs_Due","Recorded Proof Due");
    Record_Element RDUEDATE = new Record_Element(0,"RDUEDATE","rdelivery_Due","Recorded Delivery Date");

    Record_Element IMPLQNT = new Record_Element(0,"IMPLQNT","implquant","Implied Quantity");
  }
}
