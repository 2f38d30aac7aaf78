/*
 * Table model that shows a job's order in three columns: a label, its value, and a Details marker
 * where more information exists once the order has gone to the supplier. Nine fixed rows come
 * first. A Created from Ratecard row and a Copied from Job row are appended when the job carries
 * those ids. Fixed rows are answered by row index, appended rows by their label text.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

class TMOrderInfo extends AbstractTableModel {
    Job_Record_Data job;
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Data_TableRateCards dtrc = Data_TableRateCards.get_Pointer();
    Data_TableJobs dtj = Data_TableJobs.get_Pointer();
    /**
     * Field initializers run in declaration order, so user must already be assigned above before
     * this array asks it for the purchase order label.
     */
    String[] rowLabels = {"Winning Supplier", user.networkdata.getPOString(), "Order Date", "Order Quantity",
            "Order Price", "Authorized", "Order Accepted",
            "Shipments Posted","Supplier Invoices"};
    String rateCardName = "";
    String jobNumName = "";
    ArrayList<String> rowLbls = new ArrayList<>();
    
    public TMOrderInfo(Job_Record_Data job) {
      this.job = job;
      for(String next:rowLabels){
        rowLbls.add(next);
      }
      String rcID = job.getStringValue("RATECARDID");
      if(! rcID.isEmpty()){
        rowLbls.add("Created from Ratecard");
        Data_Table_Row row = dtrc.getDataRow(rcID);
        if(row != null){
          rateCardName = row.getVal(Data_TableRateCards.NAME);
        }
      }
      
      // When both ids are set, the ratecard row is index 9 and the job row index 10; with only a
      // copied-from id, the job row is index 9.
      String jobID = job.getStringValue("COPIED_FROM_ID");
      if(! jobID.isEmpty()){
        rowLbls.add("Copied from Job"); 
        Data_Table_Row row = dtj.getDataRow(jobID);
        if(row != null){
          // Shows columns 2 and 3 of the job's row joined by " - "; the value stays empty when no
          // row is found.
          jobNumName = dtj.table.get(jobID).getVal(2) + " - " + dtj.table.get(jobID).getVal(3);
        }
      }
      
    }

    // returns the number of columns in the data model
    public int getColumnCount() {
      return 3;
    }
    
    // returns the number of rows in the data model
    public int getRowCount() {
      return rowLbls.size();
    }
    
    // returns the value at this cell
    public Object getValueAt(int row, int col) {
      if (col == 0) return rowLbls.get(row) + ": ";
      if (col == 1) {
        // Appended rows are matched by label because their index depends on which ids the job has.
        if(rowLbls.get(row).equals("Created from Ratecard"))
          return rateCardName;
        if(rowLbls.get(row).equals("Copied from Job"))
          return jobNumName;
        if(row == 0) {  // winner's name.
          Data_RFQ_Bid wbr = job.getWinningBidRecord();
          if (wbr != null) {
            return wbr.toString();
          } else {
            return "None Selected";
          }
        }
        if(row == 1) {  // PO num
          return job.getStringValue("ORDNUM");
        }
        if(row == 2) {  // order date
          Date od = job.getDateValue("OrderDate");
          if (od == null) {
            return "";
          } else {
            return Global.simpleMySQLDateFormat.format(od);
          }
        }
        if(row == 3){  // order quantity
          // Quantity and price are parsed from their stored strings and reformatted, and the price
          // is prefixed with the job's currency symbol.
          return Global.quantityFormat.format(P3Util.stringToInt(job.getStringValue("ORDQUANT")));
        }
        if(row == 4){  // order price
          return job.getStringValue("CURSYMBOL") + Global.moneyFormat.format(P3Util.stringToDouble(job.getStringValue("ORDPRICE")));
        }
        if(row == 5){   // is order authorized.
          if (job.order.isAuthorized())
            return job.getStringValue("OrderAuthName") + " - " + job.getStringValue("OrderAuthorizer");
          else
            return "not authorized";
        }
        if(row == 6){  // did vendor accept order?
          return job.getOrderAcceptedInfo();
        }
        if(row == 7){  // shipment info.
          return job.getOrderShipmentInfo();
        }
        if(row == 8){  // invoice info
          return job.getOrderInvoiceInfo();
        }
      }
      if (col == 2){  // will contain the word Details if there is extra info available.
        // Until ORDERSENTDT is set, every row has an empty Details cell; after that, row 6 always
        // shows Details, and rows 7 and 8 show it only when the first portal record's order_status
        // is Accepted.
        if (job.getDateValue("ORDERSENTDT") == null) return "";  // Not Yet Sent to Supplier
        if(row == 6){  // Accepted
          return "Details";
        }
        ArrayList<P3Json> portalInfo = job.getOrderPortalRecord();
        if(portalInfo != null && ! portalInfo.isEmpty()) {
          if (row == 7 && portalInfo.get(0).get("order_status").equals("Accepted"))
            return "Details";
          if (row == 8 && portalInfo.get(0).get("order_status").equals("Accepted"))
            return "Details";
        }
      }
      return "";
    }
  }  // End of Table Model
