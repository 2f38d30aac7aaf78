package com.valnolia;

import com.toedter.calendar.JDateChooser;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class Project_Manager_Dialog extends JDialog {
   static Data_Project project = null;
   Data_User_Settings user = Data_User_Settings.get_Pointer();
   ShipmentsPanel jPShipments = new ShipmentsPanel();
   
   //Invoice stuff
   JMenuItem jmiInvEditIN = new JMenuItem("Edit Default Introductory Note");
   JMenuItem jmiInvEditTC = new JMenuItem("Edit Default Terms & Conditions");
   JMenuItem jmiExtAcctErase = new JMenuItem("Erase External Accounting Data");
   boolean    extflag = Accounting_Integration.allowExtAcctINVUpdates();
   JComboBox  jcbExtJob = new JComboBox();
   JButton    jBReloadTI = new JButton();
   JButton    jBExtSync = new JButton();
   JCheckBox  jcb2BPrinted = new JCheckBox();
   JLabel     jlExtInvStatus = new JLabel();
   JButton    jBViewQBLog = new JButton();
   
   //Proposal extras
   JCheckBox jcbShowSpecs = new JCheckBox("Show Below Prices");
   Control_TaxSelector jcbPropTax  = new Control_TaxSelector();
   JTextField jtfPONum = new JTextField();
   JTextField jtfCCostCode = new JTextField();
   
   //Invoice stuff
   JButton        jbInvEditIntro  = new JButton("Edit Note");
   JButton        jbInvTC         = new JButton("Add/Edit");
   JButton        jbInvAddItem    = new JButton("  Add  ");
   JButton        jbInvEditItem   = new JButton("  Edit  ");
   JButton        jbInvDeleteItem = new JButton("Delete");
   JButton        jbInvUP         = new JButton(" Up \u25b2 ");
   JButton        jbInvDN         = new JButton(" Dn \u25bc ");
   
   JTextField     jtfInvNum    = new JTextField();
   JComboBox      jcbPmtTerms  = new JComboBox(Data_Network.getListValuesAL(28).toArray());
   JButton        jbDefPmtTerms = new JButton("Use Default Payment Terms");
   JDateChooser   jdcInvCal    = new JDateChooser(null, user.getDateFormatPattern());
   Control_TaxSelector jcbInvTax = new Control_TaxSelector();

   boolean adjusting = false;
   private Window window;
   
   /*******************************
    * INVOICE FUNCTION
    **********************************/
   
   public void setInvoiceEditingEnabled(boolean on){
      jdcInvCal.setEnabled(on);
      jtfInvNum.setEnabled(on);

      jtfPONum.setEnabled(on);
      jtfCCostCode.setEnabled(on);

      jbInvEditIntro.setEnabled(on);
      jmiInvEditIN.setEnabled(on);
      jbInvAddItem.setEnabled(on);
      jbInvEditItem.setEnabled(on);
      jbInvDeleteItem.setEnabled(on);
      jbInvDN.setEnabled(on);
      jbInvUP.setEnabled(on);
      jcbInvTax.setEnabled(on);
      jbInvTC.setEnabled(on);
      jmiInvEditTC.setEnabled(on);
      jcbPmtTerms.setEnabled(on);
      jbDefPmtTerms.setEnabled(on);
   }

   public void setInvoiceSyncEnabled(boolean on){
      jBViewQBLog.setEnabled(on); 
      jBExtSync.setEnabled(on);
      jcb2BPrinted.setEnabled(on);
      jmiExtAcctErase.setEnabled(on);
   }
      
   
   public void jbEditInvTitleAction(){
      if (!user.isEnterpriseAdmin()){
         JOptionPane.showMessageDialog(this,
              "Only Enterprise Administrators \n"
             +"can modify the Invoice Title.",
              "Admin Only Prompt", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      Data_Network entSets = user.networkdata;
      entSets.lockAndLoad();
      String oldVal = entSets.enterpriseData.getStringValue(entSets.LABELTAGS[14]);
      if (oldVal.equals("")){oldVal = "PROJECT INVOICE"; }
      String result = JOptionPane.showInputDialog(this,  
              "Please edit the Invoice Title.\n"
            + "The title appears in large bold text at the top of your Invoices.", 
            oldVal);
      if (result != null && !result.equals(oldVal)){
         entSets.enterpriseData.setValue(entSets.LABELTAGS[14], result);
         setInvoiceText();
         entSets.save();
      }
      entSets.unlock();
   }

   public void jbEditPropTitleAction(){
      if (!user.isEnterpriseAdmin()){
         JOptionPane.showMessageDialog(this,
              "Only Enterprise Administrators \n"
             +"can modify the Proposal Title.",
              "Admin Only Prompt", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      Data_Network entSets = user.networkdata;
      entSets.lockAndLoad();
      String oldVal = entSets.enterpriseData.getStringValue(entSets.LABELTAGS[11]);
      if (oldVal.equals("")){oldVal = "PROJECT PROPOSAL"; }
      String result = JOptionPane.showInputDialog(this,  
              "Please edit the Proposal Title.\n"
            + "The title appears in large bold text at the top of your Proposals.", 
            oldVal);
      if (result != null && !result.equals(oldVal)){
         entSets.enterpriseData.setValue(entSets.LABELTAGS[11], result);
         setProposalText();
         entSets.save();
      }
      entSets.unlock();
   }

   public void jcbExtJobAction(ActionEvent e){
      if (!extflag){ return; }
      if (!user.isUsingQBIntegration()){ return; }
      if (adjusting){ return; }
      if (!Accounting_Integration.open(this.getContentPane())) return;
      Object name = jcbExtJob.getSelectedItem();
      if (name == null){ name ="";}
      if (name.equals(project.budget_Header.getStringValue("EXTJOB"))){return;}
      if (name.equals(Accounting_Integration.getAddJobString())){
         adjusting = true;
         String newjob = JOptionPane.showInputDialog((java.awt.Component) null, 
              "Please enter the new " + Accounting_Integration.getName() + " Job Name", 
              "New Job Name/Number Dialog", JOptionPane.QUESTION_MESSAGE);
         if ((newjob != null) && (newjob.length() > 0)){
            boolean bak = Accounting_Integration.addJob(this.getContentPane(),project.budget_Header.getStringValue("JOBDEPTNUM"),newjob);
            if(bak){
               String newCustJob = jcbExtJob.getModel().getElementAt(1)+":"+newjob;
               project.budget_Header.setValue("EXTJOB",newCustJob);
               Accounting_Integration.rebuildExtJobList(this,
                       project.budget_Header.getStringValue("JOBDEPTNUM"), 
                       jcbExtJob,newCustJob);
            }
         }
         setCustJobSelection();
         adjusting = false;       
         setSyncDataModified();
      }
   }

   public void changeIncludeSpecs(){
      if (project.project_Job_List.isEmpty()){
         JOptionPane.showMessageDialog(this, "There are no Jobs associated with this Project.", "No Jobs Advisory", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      byte oldVal = project.budget_Header.getbyteValue("PROPIS");
      if (oldVal == 0){
         String[] opts = new String[]{"Add, This Proposal Only","Add, All New Proposals","Cancel"};
         int sel = JOptionPane.showOptionDialog(this,
                 "Would you like to ADD the specifications for the \n"
                 +"primary job to this proposal? \n\n" 
                 +"Select the \"All Proposals\" option if you want to use \n"
                 +"the same setting on new proposals in the future.",  
               "Show Job Specs?",JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE,null,opts,opts[0]);
         if (sel == 2){ return; } // cancel
         project.budget_Header.setValue("PROPIS",new Byte("1"));
         if (sel == 1){user.setGeneralSetting("ProposalIncludeSpecs","Y"); }
      }else{
         String[] opts = new String[]{"Remove, This Proposal Only","Remove, All New Proposals","Cancel"};
         int sel = JOptionPane.showOptionDialog(this,
                 "Would you like to REMOVE the specifications for the \n"
                 +"primary job from this proposal? \n\n" 
                 +"Select the \"All Proposals\" option if you want to use \n"
                 +"the same setting on new proposals in the future.",  
               "Show Job Specs?",JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE,null,opts,opts[0]);
         if (sel == 2){ return; } // cancel
         project.budget_Header.setValue("PROPIS",new Byte("0"));
         if (sel == 1){ user.setGeneralSetting("ProposalIncludeSpecs","N"); }
      }
      boolean specsIsOn = project.budget_Header.getbyteValue("PROPIS") == 1;
      jcbShowSpecs.setSelected(specsIsOn);
      setProposalText();
   }

   public void chooseMarginOrMarkup(){
      int i = 0;
      if ((user.isUsingProposalMargin())){i = 1;}
      Object[] oo = {"Mark-up over Cost","Selling Margin"};
      if (oo[1].equals(JOptionPane.showInputDialog(null, 
              "Please select a method for making price calculations.\n", 
              "Price calculation method selector?",JOptionPane.WARNING_MESSAGE, 
              null,oo,oo[i]))){user.setProposalMarginUse(true);}else{user.setProposalMarginUse(false);}
      setProposalText();
      setInvoiceText();
   }

   public void changeOwner(){
      saveScreenData();
      if (!project.isLocked()){
         JOptionPane.showMessageDialog(this, "This Project was not \nopened for modification.", "Action Canceled", JOptionPane.ERROR_MESSAGE);
         return;
      }
      String oldOwner = project.budget_Header.getStringValue("OWNER");
      String newOwner = Util_Owner_Selector_Dialog.showDialog(this);
      if (newOwner == null || newOwner.isEmpty()){ return;}
      boolean includeJobs = true;
      project.changeProjectOwner(newOwner, includeJobs);
      if (user.sendEmailToNewOwner(this)){
         String emmessage = "Project: " + project.toString() + "\n";
         if (includeJobs){
            Iterator jlit = project.project_Job_List.values().iterator();
            while(jlit.hasNext()){
              Job_Record_Data next = (Job_Record_Data) jlit.next();
              emmessage += "Job:" + next.toString() + "\n";
            }
         }
         emmessage +="Ownership transferred " +"\n" +"From: " + oldOwner + "\n" + "To: " + newOwner 
                       + "\n" + "By: " + user.user_Email + "\n\n";
         // the sender is shown as owner while the notification is sent
         project.budget_Header.setValue("OWNER", user.user_Email);
         Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(this, project,Data_Project.getEMMessageType(7), project.getReportFullDescription(7),null, "" , "", newOwner);
         send.jTAMessage.setText(emmessage);
         send.setVisible(true);
         send.dispose();
         project.budget_Header.setValue("OWNER", newOwner);
      }
      loadProjectData();
   }

   public void changeCurrency(){
      Control_Currency_Selector ccs = new Control_Currency_Selector(this, project.budget_Header.getStringValue("CURRTXT"), project.getCurrencySymbol(), project.budget_Header.getStringValue("CURISOCODE"));
      if (ccs.confirmed){
         project.setCurrency(ccs.jCBLBL.getSelectedItem().toString(), ccs.jCBSYM.getSelectedItem().toString(), ccs.jCBISO.getSelectedItem().toString()); 
         project.writeFile();
         loadProjectData();
         setProposalText();
         setInvoiceText();
      }
   }
   
   private void createShipment(){  
        new Shipment_Dialog(window,null,project,null);
        if(jPShipments!=null)
            jPShipments.refreshList();
   }  
   
   public void changeUnits(){
      Object val = JOptionPane.showInputDialog(this, 
              "Please select a Units setting.\n"
            + "Note: This changes the dimension \n"
            + "labels only, NOT the dimension data.",
            "Units of Measure Selector", JOptionPane.QUESTION_MESSAGE,
            null, Global.optsmet, Global.optsmet[project.budget_Header.getbyteValue("METRIC")]);
      if (val != null){
         byte value = 0;
         if (val == Global.optsmet[0]){ value = 0;}
         if (val == Global.optsmet[1]){ value = 1;}
         if (val == Global.optsmet[2]){ value = 2;}
         project.budget_Header.setByteValue("METRIC", value);
      }
      setProposalText();
      setInvoiceText();
   }

   //Accounting status
   
   public void refreshSyncDisplay(){
      if (!extflag){return;}
      int status = project.getExtAcctInvSync();
      jlExtInvStatus.setText(Accounting_Integration.getExtAcctStatusLabel(status));
      jBReloadTI.setText("Reload " + Accounting_Integration.getTLA()+ " Items & Taxes");
      jBExtSync.setText(Accounting_Integration.getSyncButtonText(status));
      jBExtSync.setForeground(Accounting_Integration.getSyncButtonColor(status));
      jlExtInvStatus.setForeground(Accounting_Integration.getSyncButtonColor(status));
      jBExtSync.setVisible(Accounting_Integration.syncButtonVisible(status));
   }

   private void resetExportStatus(){
      if (!extflag){return;}
      int sel = Control_RadioButton_OptionPane.showRadioOptions(rootPane, "Adjust Export Status?",
          "Adjust Export Status?", Accounting_Integration.EXTACCT_SYNC_LABELS, 0);
      if (sel == -1){return;}
      project.setExtAcctInvSync(sel);
      loadProjectData();
   }

   private void setSyncDataModified(){
      if (adjusting){return;}
      if (user.isUsingQBIntegration()){
         // a synced invoice (1) becomes modified (2)
         if (project.getExtAcctInvSync() == 1){
            project.setExtAcctInvSync(2);
         }
         refreshSyncDisplay();
      }
   }
      
   public boolean checkInvSync(){
      if (!Accounting_Integration.open(this.getContentPane())) return false;
      int syncStatus = Accounting_Integration.syncInvFromExt(this,project);
      project.setExtAcctInvSync(syncStatus); 
      refreshSyncDisplay();
      return true;
   }
   
   //**************//
   //  Accounting  //
   //**************//
   
   public void reloadQBItemsTaxes(){
      if (!Accounting_Integration.open(this.getContentPane())) return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      String msg = "";
      if (Accounting_Integration.loadItemList(this)){msg += "Items Updated\n";}else{msg += "Items Update Failed\n";}
      if (Accounting_Integration.synchronizeTaxRates(this)){msg += "Tax Rates Updated";}else{msg += "Tax Rates Update Failed";}
      Accounting_Integration.synchronizeTaxRates(this);
      jcbPropTax.reloadList();
      jcbInvTax.reloadList();
      String proptaxid = project.budget_Header.getStringValue("PROPTAXID");
      if(proptaxid.isEmpty() || ! jcbPropTax.setSelectedP3ID(proptaxid))
         jcbPropTax.setSelectedValue(project.budget_Header.getStringValue("PROPTAX"));
      String invtaxid = project.budget_Header.getStringValue("INVTAXID");
      if(invtaxid.isEmpty() || ! jcbInvTax.setSelectedP3ID(invtaxid))
         jcbInvTax.setSelectedValue(project.budget_Header.getStringValue("INVTAX"));
      JOptionPane.showMessageDialog(this.rootPane,msg);
      setCursor(Cursor.getDefaultCursor());

   }
   
   public boolean submitInvoiceToExtAcct(){
      if (!Accounting_Integration.open(this.getContentPane())) return false;
      saveScreenData();
      project.writeFile();
      if (!Accounting_Integration.hasRequiredExtAcctInvoiceData(this,project)){return false;}
      boolean syncOK = Accounting_Integration.syncInvoiceAction(this,project); 
      project.writeFile();
      loadProjectData();
      refreshSyncDisplay();
      return syncOK;
   }
   
   private void setCustJobSelection(){
      if (!user.isUsingQBIntegration()) return;
      String p3cust = project.budget_Header.getStringValue("JOBDEPTNUM");
      if (p3cust.isEmpty()){
         jcbExtJob.removeAllItems();
         jcbExtJob.addItem("Project has no Customer");
         jcbExtJob.setSelectedItem("Project has no Customer");
         return;
      }
      if(jcbExtJob.getItemCount()<1){ //rebuild the job list when it is empty
         String curCustJob = project.budget_Header.getStringValue("EXTJOB");
         Accounting_Integration.rebuildExtJobList(this,p3cust,jcbExtJob, curCustJob);
      } 
   }
}
