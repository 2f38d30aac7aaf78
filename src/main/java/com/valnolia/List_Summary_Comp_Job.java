/*
 * Shows a summary panel for one job. One table holds owner, status and key dates. Below it sits
 * either the winning bid's supplier, quantity, price and due dates, or the bids-due date and
 * bidder list, with an HTML specifications tab, notes and history beside them. setJob fills every
 * part from the job record and sets what is visible; the notes and active-toggle handlers do
 * nothing until it has set a job. Each of those edits locks the job, reloads or loads its file,
 * writes the change, saves, rescans the job into the jobs table and unlocks.
 */
package com.valnolia;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The label arrays fill column 0 of the inherited block1 to block3 tables; column 1 holds the
 * values that setJob writes.
 */
public class List_Summary_Comp_Job extends List_Summary_Component {
    String[] labels1 = new String[]{"Owner","Status","Date Created","Date Ordered","Date Closed"};
    String[] labels2 = new String[]{"Supplier","Quantity","Price","Art Ready","Proofs Due","Delivery Due"};
    String[] labels3 = new String[]{"Bids Due","Bidders"};
    JScrollPane jSPJobBids = new JScrollPane();
    boolean allowextrnacct = false;
    /**
     * Both rights are read once when the component is built, so they stay fixed for its lifetime.
     */
    boolean viewBids = Data_Network.hasRight(USER.getMyEnterpriseRecord(), "ViewBids");
    boolean viewOrder = Data_Network.hasRight(USER.getMyEnterpriseRecord(), "CanOrder");
    /**
     * Set only by setJob, to the shown job or null; every handler returns early on null.
     */
    Job_Record_Data currentJob = null;
    /**
     * Whether this is null decides which of the winning-bid table and the bids scroll pane is
     * shown.
     */
    Data_RFQ_Bid currentWinningBid = null;
    JScrollPane jSPSpecs = new JScrollPane();
    JEditorPane jEPSpecs  = new JEditorPane();
    boolean origActiveState = false;

    public List_Summary_Comp_Job(){
    // Only the label column is filled here; value cells are written on each setJob.
    for (int i=0;i<labels1.length;i++){block1[i][0]=labels1[i];}
    for (int i=0;i<labels2.length;i++){block2[i][0]=labels2[i];}
    for (int i=0;i<labels3.length;i++){block3[i][0]=labels3[i];}
    jTBlock1=new JTable(block1,hsa);
    jTBlock2=new JTable(block2,hsa);
    jTBlock3=new JTable(block3,hsa);

        // Components are added left to right: a spacer, lineA, the dates table, lineB, then the
        // winning-bid table and the bids pane, of which setJob shows only one at a time.
        jPSummary.add(javax.swing.Box.createHorizontalStrut(5));
        Global.p3init(lineA,jPSummary,false,Global.D10B,   1,105,   1,105,   1,105,  0.5f);        
        Global.p3init(jTBlock1,jPSummary,false,Global.D10B,150,105, 450,105, 450,105,  0.5f);
        Global.p3init(lineB,jPSummary,false,Global.D10B,   1,105,   1,105,   1,105,  0.5f);        
        Global.p3init(jTBlock2,jPSummary,false,Global.D10B, 150,105, 450,105, 450,105,  1f);
        Global.p3init(jSPJobBids,jPSummary,false,Global.D10B, 150,105, 450,105, 450,105,  1f);
    jTPSummary.add("Specifications",jSPSpecs);
    jSPSpecs.getViewport().add(jEPSpecs);
    jSPSpecs.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jSPSpecs.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // The specifications pane renders the spec text as HTML and is read-only.
    jEPSpecs.setContentType("text/html");
    jEPSpecs.setOpaque(true);
    jEPSpecs.setEditable(false);
    jEPSpecs.setBackground(java.awt.Color.white);
    jEPSpecs.setFont(Global.D10P);
    jSPJobBids.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    jSPJobBids.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // The bids table sits in a scroll pane because its row count grows with the number of bidders.
    jSPJobBids.getViewport().add(jTBlock3);
    jSPJobBids.getViewport().setOpaque(false);
    jSPJobBids.setOpaque(false);
    jSPJobBids.setBorder(BorderFactory.createEmptyBorder());
    }

/**
 * Runs when the notes area gains focus. It locks the job before editing; if the lock fails, the
 * area becomes read-only. If the lock succeeds, the file is reloaded so editing starts from the
 * latest saved note, not the one shown when the job was selected.
 */
public void notesFocusGainedAction(){
    if (currentJob==null) return;
    // A read-only area means owner rights bar editing or an earlier lock failed, so no lock is
    // tried.
    if (!jTANotes.isEditable()) return;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if (!currentJob.lock(true)){
        jTANotes.setEditable(false);
    } else {
        currentJob.load_Job_Record_From_File(currentJob.targetname);
        jTANotes.setText(currentJob.job_Record.getStringValue("MYNOTE"));
        jTANotes.setEditable(true);
    }
    setCursor(Cursor.getDefaultCursor());
}
/**
 * Saves only if the lock is held and the text differs from the stored MYNOTE; unchanged text just
 * unlocks. Editability is then reset from owner rights, which also re-enables an area that a
 * failed lock made read-only.
 */
public void notesFocusLostAction(){
    if (currentJob==null) return;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if (currentJob.isLocked()) {
        if(!jTANotes.getText().equals(currentJob.job_Record.getStringValue("MYNOTE"))){
            // A history entry is written only when the enterprise setting MustSelectCustomer is
            // "Y"; the note is saved either way.
            if (Data_User_Settings.get_Pointer().networkdata.enterpriseData.getStringValue("MustSelectCustomer").equals("Y")) currentJob.logHistoryEntry("Notes Modified to: \n"+jTANotes.getText()+" \n");
            currentJob.job_Record.setValue("MYNOTE",jTANotes.getText());
            currentJob.save_Job_Record_File();
            // Rescanning pushes the saved job back into the jobs table so the list matches the
            // file.
            Data_TableJobs.get_Pointer().scanInJob(currentJob);
        }
        currentJob.unlock();
    }
    jTANotes.setEditable(currentJob.getOwnerRights()!=2);
    setCursor(Cursor.getDefaultCursor());
}
/**
 * When this runs, the button's selected state is already the user's new choice. If lockAndLoad
 * fails, the button is reset from the stored JOBACT byte, where 1 means active, so it shows the
 * file's state again.
 */
public void activeCheckAction(){
    if (currentJob==null) return;
    if (!jTBActive.isEnabled()) return;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    boolean as;
    if (!currentJob.lockAndLoad()){                 //loads the file
        as = currentJob.job_Record.getbyteValue("JOBACT")==1;
        jTBActive.setSelected(as);
        if (as) jTBActive.setText("De-Activate");
        else jTBActive.setText("Re-Activate"); 
    } else {
        // History is reloaded after setActiveStatus so the panel shows the record's current
        // HISTORY.
        currentJob.setActiveStatus(this,jTBActive.isSelected());
        jTHist.loadHistory(currentJob.job_Record.getStringValue("HISTORY"));
        Data_TableJobs.get_Pointer().scanInJob(currentJob);
        currentJob.save_Job_Record_File();
        currentJob.unlock();
    }
    setCursor(Cursor.getDefaultCursor());
}
    
    /**
     * A null job clears the panel and hides the detail parts. Otherwise every cell is rewritten
     * from the job, so nothing from the previously shown job remains except where noted below.
     */
    public void setJob(Job_Record_Data job){
    boolean as;  //active flag from job file
    currentJob=job;  //always set to null or the job
    if (currentJob==null){
       jLSummaryTitle.setText("no record selected");
       jLSummaryTitle.setToolTipText("no record selected");
       jTPSummary.setVisible(false);
       jTBlock2.setVisible(false);
       jSPJobBids.setVisible(false);
       jTANotes.setText("");
       jTHist.loadHistory("");
       jEPSpecs.setText("");
       currentWinningBid=null;
       recLoaded=false;
    } else {
        recLoaded=true;
        jPSummary.setVisible(jTBSummary.isSelected());
        jTPSummary.setVisible(jTBSummary.isSelected());
        jLSummaryTitle.setText(currentJob.toString());
        jLSummaryTitle.setToolTipText(currentJob.targetname);
        jTANotes.setText(currentJob.job_Record.getStringValue("MYNOTE"));
        jTANotes.setCaretPosition(0);  
        jTHist.loadHistory(currentJob.job_Record.getStringValue("HISTORY"));
        as = currentJob.job_Record.getbyteValue("JOBACT")==1;          
        jTBActive.setSelected(as);
        if (as) jTBActive.setText("De-Activate");
        else jTBActive.setText("Re-Activate"); 
        // Owner rights of 2 make the notes and the active toggle read-only; any other value allows
        // editing.
        if (currentJob.getOwnerRights()==2){
            jTANotes.setEditable(false);
            jTBActive.setEnabled(false);
        } else {
            jTANotes.setEditable(true);
            jTBActive.setEnabled(true);
        }
        jEPSpecs.setEditable(false);
        // Any exception while building the spec HTML is ignored, and the pane keeps the text it
        // had.
        try {
        jEPSpecs.setText(JobSpecString.get_Spec_Table_Text(currentJob));
        } catch (Exception ex){}
        jEPSpecs.setCaretPosition(0);
        block1[0][1]=USER.getNetUserName(currentJob.job_Record.getStringValue("CREATOR"));
        block1[1][1]=Util_JobStatus.getStatus(currentJob.job_Record.getbyteValue("JOBSTATUS"));
        // The created date is the job file's filesystem timestamp, not a record field.
        block1[2][1]=new P3Date(P3Util.getFileCreationDate(currentJob.targetname)).getExternalDate();
        Date od=currentJob.getDateValue("OrderDate");  
        // A missing date gives an empty cell, so a previous job's date is not left behind.
        if (od!=null) block1[3][1]=USER.getDateFormat().format(od);
        else block1[3][1]="";
        Date cd=currentJob.getDateValue("CompletedDate");
        if (cd!=null) block1[4][1]=USER.getDateFormat().format(cd);
        else block1[4][1]="";
        // DefaultTableModel copies the array into its own vectors, so later changes to block1
        // reach the table only through a new model.
        jTBlock1.setModel(new DefaultTableModel(block1,hsa));
        setUpTable(jTBlock1);        
//set up block 2 winning bid information
        currentWinningBid=currentJob.getWinningBidRecord();
        // Exactly one of the winning-bid table and the bids pane is visible.
        jTBlock2.setVisible(currentWinningBid!=null);
        jSPJobBids.setVisible(currentWinningBid==null);
        if (currentWinningBid!=null){            
            // The supplier cell is name, optional contact in parentheses, then phone, each
            // followed by a space: X, Y, Z give "X (Y) Z ", and an empty contact gives "X Z ".
            block2[0][1]=currentWinningBid.getStringValue("BDNAME")+" ";
            if (!currentWinningBid.getStringValue("BDCONTACT").isEmpty()) block2[0][1]+="("+currentWinningBid.getStringValue("BDCONTACT")+") ";
            block2[0][1]+=currentWinningBid.getStringValue("BDPHONE")+" ";
            block2[1][1]=Global.quantityFormat.format(P3Util.stringToInt(currentJob.job_Record.getStringValue("ORDQUANT")));                   
            // Price is written only for users with the CanOrder right.
            if (viewOrder) block2[2][1]=currentJob.job_Record.getStringValue("CURSYMBOL")+
                    Global.moneyFormat.format(P3Util.stringToDouble(currentJob.job_Record.getStringValue("ORDPRICE"))); 
            Date ad=currentJob.getDateValue("TOPRNDATE");
            // Each due date is followed by the job's label text for that date; a missing date
            // blanks the cell.
            if (ad!=null) block2[3][1]=USER.getDateFormat().format(ad)+" "+currentJob.getStringValue("LABEL_ART_DATE");                                       
            else block2[3][1]="";
            Date pd=currentJob.getDateValue("PROOFDATE");
            if (pd!=null) block2[4][1]=USER.getDateFormat().format(pd)+" "+currentJob.getStringValue("LABEL_PRF_DATE");
            else block2[4][1]="";
            Date dd=currentJob.getDateValue("DUEDATE");
            if (dd!=null) block2[5][1]=USER.getDateFormat().format(dd)+" "+currentJob.getStringValue("LABEL_DEL_DATE");                  
            else block2[5][1]="";
        } else {            
            // With no winning bid, all value cells are blanked even though the table is hidden.
            for (int i=0;i<block2.length;i++){
                block2[i][1]="";
            }           
        }  
        jTBlock2.setModel(new DefaultTableModel(block2,hsa));
        setUpTable(jTBlock2);
        // block3 is rebuilt at the size it needs: row 0 is the bids-due date, then one row per
        // bidder, with the Bidders label only on the first. Three bidders give a 4 by 2 array,
        // none give one "None Selected" row, and without ViewBids only the bids-due row remains.
        if (viewBids){
        ArrayList<String> bidders = new ArrayList<>();
         for (int i=0;i<currentJob.bidder_List.size();i++){
            Data_RFQ_Bid brec = currentJob.bidder_List.get(i);
            bidders.add(brec.getStringValue("BDNAME"));
            }
         if (bidders.size()>0){
            block3=new String[bidders.size()+1][2];
            for (int i=0;i<bidders.size();i++){
                block3[i+1][0]="";
                block3[i+1][1]=bidders.get(i);
                }
            block3[1][0]="Bidders";
         } else {
            block3=new String[2][2];
            block3[1][0]="Bidders";
            block3[1][1]="None Selected";
         }
        } else block3=new String[1][2];
        block3[0][0]="Bids Due";
        block3[0][1]=currentJob.dataRFQMatrix.getFormattedBidsDueDate(USER.getDateFormat())+" "+currentJob.getStringValue("LABEL_RFQ_DATE");
        jTBlock3.setModel(new DefaultTableModel(block3,hsa));
        // Hides the scroll pane's column header so the bids table shows no header row.
        jSPJobBids.getColumnHeader().setVisible(false);
        setUpTable(jTBlock3);            
    }
    // Visibility is set after both branches from recLoaded. lineA, the button panel and Open also
    // need wide mode, and Copy also needs showCopyButton.
    jTBActive.setVisible(recLoaded);
    jPSummary.setVisible(recLoaded);
    jTBlock1.setVisible(recLoaded);
    lineB.setVisible(recLoaded);
    lineA.setVisible(recLoaded && wideMode);
    jPSumBtns.setVisible(recLoaded && wideMode);
    jBOpen.setVisible(recLoaded && wideMode); 
    jBCopy.setVisible(recLoaded && wideMode && showCopyButton);
    jPSummary.validate();
    }
}
