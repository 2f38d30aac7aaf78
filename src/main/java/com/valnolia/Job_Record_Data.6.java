package com.valnolia;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class Job_Record_Data implements RFQ_Container {

    static Data_User_Settings user = Data_User_Settings.get_Pointer();

    String targetname = "NoneSpecified";    // Target p3index filename
    boolean invalidTokens = false;          // Set true if read in field not matching expected value

    Job_Record job_Record = new Job_Record();   // The job record

    ArrayList<Component_Subrecord> component_List = new ArrayList<>();     // Contains the Components List

    Data_Project myProject = null;

    Data_RFQ_Matrix dataRFQMatrix = new Data_RFQ_Matrix();

    Virtualfile myVF;

    /********************************************************************************************************************************************
    * Table model presenting the component list, one column per record element
    ********************************************************************************************************************************************/
    protected class Component_Table_Model extends AbstractTableModel {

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

        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            if (col == 0) {
                return true;
            } else {
                return false;
            }
        }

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
        rec.setMatrix(convmatrix);                              // always need a valid matrix
        // load this with legacy data with a modified format
        convmatrix = rec.getPriceMatrix();
        convmatrix.assortment = false;                          // set regular matrix
        convmatrix.setCurrency(
                job_Record.getStringValue("RFQCURNCY"),
                job_Record.getStringValue("CURSYMBOL"),
                job_Record.getStringValue("CURISOCODE"));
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
        convmatrix.ftm.nodes.addSubNode(convmatrix.getDefaultResponseField()); // one basic field to this matrix

        // set a comment and the manual modifications flag with the original comment from supplier
        convmatrix.setBidParam("ManualModifications", "L"); // flag for edits and conversion
        convmatrix.setBidParam("ResponseComment", rec.getStringValue("SUPCMNT")
                + "\n\nBid Converted from Legacy Basic Price Format.");

        // the legacy price data
        if (!rec.getStringValue("BDBID0").equals("")) {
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
            Date rfqsent = msSQLdate2date("20" + rfqsnt, null);
            convmatrix.setBidParam("PostedUTC", "" + rfqsent.getTime());
            if (rfqrcv.equals("") || rfqrcv.equals("20" + rfqsnt)) {
                convmatrix.setBidParam("ResponseComment", convmatrix.getBidParam("ResponseComment")
                    + "\n\nBid was sent using Legacy Basic Price Format but not received when converted.");
            }
        }
        // a received date equal to the sent date with no prices and no no-bid flag counts as no response
        if (rfqrcv.equals("20" + rfqsnt) && rec.getStringValue("BDBID0").equals("") &&
                rec.getStringValue("BDBID1").equals("") && rec.getStringValue("BDBID2").equals("") &&
                rec.getStringValue("BDBID3").equals("") && rec.getbyteValue("BDNOBID") < 1) {
            rfqrcv = "";    // clear it again because there were no values or no-bid response
        }
        if (!rfqrcv.equals("")) {
            Date rfqrecv = msSQLdate2date(rfqrcv, TimeZone.getTimeZone("America/New_York"));
            convmatrix.setBidParam("ResponseReceivedUTC", "" + rfqrecv.getTime());
            // make a manual entry warning if there was no original sent data and existing response received
            // force the ManualEntryUTC to match the ResponseReceivedUTC for each entered price field
            if (convmatrix.getBidParam("PostedUTC").equals("")) { // no sent date, indicates a manual entry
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
        Calendar calBidsDue = Util_P3Dates.getCalendarFor(job_Record.getStringValue("NEEDQDATE"));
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
                convmatrix.setBidParam("ResponseReceivedUTC", calBidsDue.getTimeInMillis() + "");
                convmatrix.setBidParam("ManualModifications", "Y");
                convmatrix.setBidParam("ResponseComment", convmatrix.getBidParam("ResponseComment")
                        + "\n\n\"NoBid\" response from " + this.toString() + " was entered manually."); // indicate a direct manual entry
            }
        }
        // basic job/request parameters
        convmatrix.setBidParam("QSPEC", job_Record.getbyteValue("QSPEC") + "");
        convmatrix.setBidParam("RequestSealed", "N");
        convmatrix.setBidParam("RequestEstNum", "N");
        convmatrix.setBidParam("RequestValidUntil", "N");
        convmatrix.setBidParam("RequestTurnTime", "N");

        convmatrix.recalculateIPCValues();
        return true;    // legacy data converted
    }

    /********************************************************************************************************************************************
    * Sets the job category or project name.
    * If the jobs is associated with a Project, update the project name in the Project record to reflect the name change in the job record
    ********************************************************************************************************************************************/
    public boolean setProjectName(String newName, boolean updateProject) {
        if (newName.equals(job_Record.getStringValue("JOBCAT"))) {
            return true;
        }   // no actual change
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
        return targetname.substring(0, 8);
    }

    /********************************************************************************************************************************************
    * Generates a new job record file name
    * Increments the target name until it finds an entry not used, trying up to 100 names
    * returns the file name and extension, or an empty string if none was found
    ********************************************************************************************************************************************/
    public String createNewJobFileName() {

        job_Record.setValue("CREATOR", user.user_Email);     // set the new record to be owned by the creator
        Long number = new Date().getTime() / 1000;
        for (long i = 0;i < 100; i++)    {
            String jfname = Long.toHexString(number + i) + ".PRJ";
            // we want to make sure the generated file names are unique to the system, so we check for existence
            targetname = jfname;
            myVF = new Virtualfile(6, targetname);
            if (!lock()) {
                targetname = "";
            } else {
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
        return targetname;      // returns empty string
    }

    /********************************************************************************************************************************************
    * Returns the 5-character string signature token from the current location in the Virtualfile object.
    ********************************************************************************************************************************************/
    private String getSig(Virtualfile bis) {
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
        return load_Job_Record_From_File(inputTarget, source, null);
    }

}
