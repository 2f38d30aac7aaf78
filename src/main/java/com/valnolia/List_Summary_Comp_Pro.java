/*
 * Shows a summary panel for one project. One table holds owner, status and the linked customer's
 * details; another holds the created, proposal and invoice dates and the invoice amount. Notes,
 * history and an active toggle complete the panel. setProject fills the tables and sets what is
 * visible; the notes and toggle handlers return early until a project is set. Each edit locks the
 * project file, reads it, writes the change and unlocks, then rescans the project into the
 * projects table.
 */
package com.valnolia;

import java.awt.Cursor;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class List_Summary_Comp_Pro extends List_Summary_Component{   
    Data_Project currentProject = null;
    /**
     * Looked up again on each setProject; null when the project has no customer.
     */
    Data_Row_Customer currentCustomer=null;
    String[] labels1 = new String[]{"Owner","Status","Customer","Email","Contact","Phone"};
    /**
     * The last two labels are empty, and setProject writes no value for those rows.
     */
    String[] labels2 = new String[]{"Created Date","Proposal Date","Invoice Date","Invoice Amount","",""};
    
   public  List_Summary_Comp_Pro(){ 
   for (int i=0;i<labels1.length;i++){block1[i][0]=labels1[i];}
   for (int i=0;i<labels2.length;i++){block2[i][0]=labels2[i];}
    jTBlock1=new JTable(block1,hsa);
    jTBlock2=new JTable(block2,hsa);
    jPSummary.add(javax.swing.Box.createHorizontalStrut(5));
    Global.p3init(lineA,jPSummary,false,Global.D10B,   1,105,   1,105,   1,105,  0.5f);        
    Global.p3init(jTBlock1,jPSummary,false,Global.D10B,150,105, 450,105, 450,105,  0.5f);
    Global.p3init(lineB,jPSummary,false,Global.D10B,   1,105,   1,105,   1,105,  0.5f);        
    Global.p3init(jTBlock2,jPSummary,false,Global.D10B, 150,105, 450,105, 450,105,  1f);
    }  
    
/**
 * Locks and rereads the project file before editing so notes start from the saved text; a failed
 * lock makes the area read-only.
 */
public void notesFocusGainedAction(){
    if (currentProject==null) return;
    if (!jTANotes.isEditable()) return;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if (!currentProject.lockFile(this)){
        jTANotes.setEditable(false);
    } else {
        currentProject.readFile();
        jTANotes.setText(currentProject.budget_Header.getStringValue("NOTES"));
        jTANotes.setEditable(true);
    }
    setCursor(Cursor.getDefaultCursor());
}

/**
 * Only the history entry depends on MustSelectCustomer; setting NOTES, writing the file and
 * rescanning run for any changed text, whatever the indentation suggests. Unlike the job panel,
 * editing is re-enabled after every focus loss.
 */
public void notesFocusLostAction(){
    if (currentProject==null) return;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if (currentProject.isLocked()){
        if(!jTANotes.getText().equals(currentProject.budget_Header.getStringValue("NOTES"))){
            if (Data_User_Settings.get_Pointer().networkdata.enterpriseData.getStringValue("MustSelectCustomer").equals("Y")) 
               currentProject.logHistoryEntry("Notes Modified to: \n"+jTANotes.getText()+" \n");
               currentProject.budget_Header.setValue("NOTES",jTANotes.getText());
               currentProject.writeFile();
               Data_TableProjects.get_Pointer().scanProject(this, currentProject);
        }
        currentProject.unlockFile();
    }
    jTANotes.setEditable(true);
    setCursor(Cursor.getDefaultCursor());
}
 
/**
 * The file is read before locking, and if readFile returns false nothing further is done. If the
 * lock fails, the toggle is reset from the stored ACTIVE byte, 1 meaning active. Otherwise the new
 * state is applied, history reloaded, and saveAndUnlock writes and releases the file before the
 * projects table is rescanned.
 */
public void activeCheckAction(){
    boolean as;
    if (currentProject==null) return;
    if (!jTBActive.isEnabled()) return;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if (currentProject.readFile()){
    if (!currentProject.lockFile(this)){
        as = currentProject.budget_Header.getbyteValue("ACTIVE")==1;
        jTBActive.setSelected(as);
        if (as) jTBActive.setText("De-Activate");
        else jTBActive.setText("Re-Activate");              
    } else {
        currentProject.setActiveStatus(this,jTBActive.isSelected());
        jTHist.loadHistory(currentProject.budget_Header.getStringValue("HISTORY"));
        currentProject.saveAndUnlock();
        Data_TableProjects.get_Pointer().scanProject(this, currentProject);
    }}
    setCursor(Cursor.getDefaultCursor());
}

/**
 * A null project clears the notes, history, title and customer and hides the tables; otherwise
 * both tables are refilled from the project's budget header and customer.
 */
public void setProject(Data_Project project){
    currentProject=project;
    boolean as;
    if (currentProject==null){   
        currentCustomer=null;
        jTANotes.setText("");
        jTHist.loadHistory("");
        jLSummaryTitle.setText("no record selected");
        jLSummaryTitle.setToolTipText("no record selected");
        jTPSummary.setVisible(false);
        jTBlock1.setVisible(false);
        jTBlock2.setVisible(false);
        recLoaded=false;
    } else {   
        recLoaded=true;
        currentCustomer=currentProject.getCustRecord();
        jTPSummary.setVisible(jTBSummary.isSelected());
        jLSummaryTitle.setText(currentProject.getProjectName());
        jTHist.loadHistory(currentProject.budget_Header.getStringValue("HISTORY"));
        jTANotes.setText(currentProject.budget_Header.getStringValue("NOTES"));
        jTANotes.setCaretPosition(0);
        jTBActive.setVisible(true);
        as = currentProject.budget_Header.getbyteValue("ACTIVE")==1;          
        jTBActive.setSelected(as);
        if (as) jTBActive.setText("De-Activate");
        else jTBActive.setText("Re-Activate");   
        block1[0][1]=USER.getNetUserName(currentProject.budget_Header.getStringValue("OWNER"));
        block1[1][1]=currentProject.getStatusString();
        // Rows 2 to 5 come from the customer record by column position, and are blanked when there
        // is no customer so a previous project's details do not remain.
        if (currentCustomer!=null){        
            block1[2][1]=currentCustomer.getVal(2);
            block1[3][1]=currentCustomer.getVal(11);
            block1[4][1]=currentCustomer.getVal(3);
            block1[5][1]=currentCustomer.getVal(13);
        } else {
            for (int i=2;i<=5;i++) block1[i][1]="";
        }
        // The created date is the project file's filesystem timestamp, not a header field.
        block2[0][1]=USER.getDateFormat().format(P3Util.getFileCreationDate(currentProject.getFileName()));
        Date od=currentProject.budget_Header.getDateValue("PRODATE"); 
        if (od!=null) block2[1][1]=USER.getDateFormat().format(od);
        else block2[1][1]="";
        Date cd=currentProject.budget_Header.getDateValue("INVDATE"); 
        if (cd!=null) block2[2][1]=USER.getDateFormat().format(cd);
        else block2[2][1]="";
        block2[3][1]=currentProject.budget_Header.getStringValue("CURSYMBOL")+
                Global.moneyFormat.format(P3Util.stringToDouble(currentProject.budget_Header.getStringValue("INVTOTALREV")));
        // New models are needed because DefaultTableModel copies the arrays when built.
        jTBlock1.setModel(new DefaultTableModel(block1,hsa));
        jTBlock2.setModel(new DefaultTableModel(block2,hsa));
        setUpTable(jTBlock1);
        setUpTable(jTBlock2);
    }  
    // As in the job panel, lineA, the buttons and Open also need wide mode, and Copy also needs
    // showCopyButton.
    jTBActive.setVisible(recLoaded);
    jPSummary.setVisible(recLoaded);
    jTBlock1.setVisible(recLoaded);
    lineB.setVisible(recLoaded);
    jTBlock2.setVisible(recLoaded);
    lineA.setVisible(recLoaded && wideMode);
    jPSumBtns.setVisible(recLoaded && wideMode);
    jBOpen.setVisible(recLoaded && wideMode);
    jBCopy.setVisible(recLoaded && wideMode && showCopyButton);
    jPSummary.validate();
    } 

}
