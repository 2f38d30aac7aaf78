package com.valnolia;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class Job_Record_Data implements RFQ_Container {
   
   static Data_User_Settings user = Data_User_Settings.get_Pointer();
   Data_Job_Order order = new Data_Job_Order(this);
   
   Virtualfile myVF;
   
   String targetname = "NoneSpecified";
   /** Keep a backreference to parent component. */
   Component centeron = null;
   boolean xmlfirst = true;
   ParseXML parseJob;
   ParseXML parseDtl;
   boolean prjisxml = false;
   boolean loadStatus = false;
   
   ParseXML jobRecordNode = new ParseXML("P3Job");
   
   Job_Record job_Record = new Job_Record();
   
   ParseXML kitRecord = null;
   KitItem rootKitItem = null;
   
   ArrayList<Data_RFQ_Bid> bidder_List = new ArrayList<>();
   
   Data_Project myProject = null;
   Data_Record projectData = null;
   
   /** Holds all the Bid Pricing Information */
   Data_RFQ_Matrix dataRFQMatrix = new Data_RFQ_Matrix();
   
   /** Holds the cost model information for this job, if any. */
   Job_Record_CostModel jrcm = new Job_Record_CostModel();
   
   protected boolean load_Job_Record_From_File(String inputTarget, int source, Data_Project openProject) {
      System.out.println("Loading Job From File: " + targetname + " " + this.toString());
      boolean saveAfter = false;
      Virtualfile bis = this.myVF;
      if (!this.targetname.equals(inputTarget)) {
         bis = new Virtualfile(6, inputTarget);
      }
      
      if (openProject != null)
         this.myProject = openProject;
      
      // Open the file either locally or from the Server.
      bis.forceLocal(false);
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
         char gunka[] = new char[8];
         if (!token.equals("SQ01") && !token.equals("P301")) {
            // ----------------------------------------------------
            // process with new XML format.
            // get all the text into a string, then parse it out.
            // ----------------------------------------------------
            this.prjisxml = true;
            StringBuilder xmlbuf = new StringBuilder();
            if (token.equals("<XML")) {
               xmlbuf.append("<XML ");
            } else if (token.equals("<xml")) {
               xmlbuf.append("<xml>");
            } else {
               System.out.println("PROBLEM WITH INITIAL TOKEN");
            }
            while (bis.read(gunka, 0, 1) == 1) {
               xmlbuf.append(gunka[0]);
            }
            this.parseJob = new ParseXML();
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
            this.parseDtl = this.parseDtl.getChildren();
            this.xmlfirst = true;
         } else {
            // --------------------------------------------------
            // Process with original P3 Expeditor Format.
            // now read the 6 character project file header.
            // --------------------------------------------------
            if (bis.read(gunka, 0, 6) != 6) {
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
            job_Record.setValue("CREATOR", this.user.user_Email);
         }
         
         // 
         // Now - check the INVNOTES and BGTNOTES, which need
         // to be converted into a project.
         if (!job_Record.INVNOTES.Data0.equals("") || !job_Record.BGTNOTES.Data0.equals("")) {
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
         if (!job_Record.getStringValue("PRJREF").isEmpty() && !job_Record.getStringValue("PRJDESC").isEmpty()) {
            saveAfter = true;
         }
      }
      // get the kit items
      
      this.kitRecord = job_Record.getParseXMLValue("KITDATA");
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
      this.jrcm.loadJob(this);
      ParseXML pm = job_Record.getParseXMLValue("PRICEMATRIX");
      boolean convertFromLegacy = false;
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
         job_Record.setValue("PRICEMATRIX", dataRFQMatrix.getNodes());
         dataRFQMatrix.setCurrency(job_Record.getStringValue("RFQCURNCY"), job_Record.getStringValue("CURSYMBOL"), job_Record.getStringValue("CURISOCODE"));
         //
         // set the due date and the other information in as well
         //
         if (!job_Record.getStringValue("NEEDQDATE").equals("")) {
            Calendar calBidsDue = Util_P3Dates.getCalendarFor(job_Record.getStringValue("NEEDQDATE"));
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
            dataRFQMatrix.loadXML(pm);
         } catch(Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(centeron), e, "Exception loading bid matrix into job");
         }
      }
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
}
