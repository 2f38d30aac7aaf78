package com.valnolia;

import com.toedter.calendar.JDateChooser;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Project_Manager_Dialog extends JDialog
{
   static Data_Project project = null;

   Data_User_Settings user = Data_User_Settings.get_Pointer();

   boolean dataLoadedOK = false;
   JTextField jtfPrjName = new JTextField();
   JLabel jlPropTxt = new JLabel("", 2);
   JLabel jlInvTxt = new JLabel("", 2);
   JComboBox jcbPrjStatus = new JComboBox<>(user.getPrjStatusList().toArray());
   JButton jBOwner = new JButton("Loading Project Please be Patient");
   JComboBox jcbSalesRep = new JComboBox<>(Data_Network.getListValuesAL(27).toArray());
   JCheckBox jCBActive = new JCheckBox("");
   JLabel jlCurrency = new JLabel("Currency", 2);
   Control_Special_Field jTFSpecial1 = new Control_Special_Field(21);
   Control_Special_Field jTFSpecial2 = new Control_Special_Field(22);
   Control_Special_Field jTFSpecial3 = new Control_Special_Field(23);
   Control_Special_Field jTFSpecial4 = new Control_Special_Field(24);
   JTextArea jtaNotes = new JTextArea();
   boolean extflag = Accounting_Integration.allowExtAcctINVUpdates();
   JComboBox jcbExtJob = new JComboBox<>();
   JCheckBox jcb2BPrinted = new JCheckBox();
   JTextArea jtaBrief = new JTextArea();
   History_Table jTHist = new History_Table();
   JList jlPropItems = new JList<>(dlmPropModel);
   JButton jbPropEditIntro = new JButton("Add/Edit");
   JTextField jtfPropNum = new JTextField();
   JCheckBox jcbIncludeTotals = new JCheckBox("Show Below Items");
   JCheckBox jcbShowPropURL = new JCheckBox("Show at Top");
   JCheckBox jcbShowSpecs = new JCheckBox("Show Below Prices");
   JLabel jLProProjName = new JLabel("");
   JDateChooser jdcPropCal = new JDateChooser(null, user.getDateFormatPattern());
   Control_TaxSelector jcbPropTax = new Control_TaxSelector();
   JTextArea jtaAuthInfo = new JTextArea();
   JLabel jlAuthBy = new JLabel("Cust. Authorizor: none");
   JLabel jlAuthPO = new JLabel("Purchase Order: none");
   JLabel jlAuthCC = new JLabel("Cust. Cost Code: none");
   JLabel jlAuthType = new JLabel("Authorization Type: none");
   JLabel jLFootnote = new JLabel("");
   JLabel jLInvProjName = new JLabel("");
   JTextField jtfPONum = new JTextField();
   JTextField jtfCCostCode = new JTextField();
   JList jlInvItems = new JList<>(dlmInvModel);
   JButton jbInvEditIntro = new JButton("Edit Note");
   JTextField jtfInvNum = new JTextField();
   JComboBox jcbPmtTerms = new JComboBox<>(Data_Network.getListValuesAL(28).toArray());
   JDateChooser jdcInvCal = new JDateChooser(null, user.getDateFormatPattern());
   Control_TaxSelector jcbInvTax = new Control_TaxSelector();

   boolean readOnly = true;
   String currencySymbol = "$";
   boolean adjusting = false;
   private boolean specialFields = false;


   /**
    * Deletes the selected Item from both the Proposal and the Invoice.
    * User is prompted to confirm delete.
    */
   public void jbPropDeleteItemActionPerformed()
   {
      saveScreenData();
      int selinx =  jlPropItems.getSelectedIndex();
      if (selinx != -1 )
      {
         if ( JOptionPane.showConfirmDialog(Project_Manager_Dialog.this,
                                              "Are you sure you want to remove this item \n"+
                                              "from both the Proposal and Invoice? \n" ,
                                              "Confirm Delete",
                                              JOptionPane.YES_NO_OPTION  )   == JOptionPane.NO_OPTION)
         {
            return; // Don't delete
         }
         Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlPropItems.getSelectedValue();
         project.projectItemList.remove(currentItem);
         project.recalculateTotals();
         project.writeFile();
         loadProjectData();
         if (selinx >0)
         {
            selinx--;
         }
         jlPropItems.setSelectedIndex(selinx);
      }
      if (extflag)
      {
         setSyncDataModified();
      }
   }


   public void editPropItem()
   {
      if (readOnly)
      {
         return;
      }
      saveScreenData();
      int selinx =  jlPropItems.getSelectedIndex();
      if (selinx != -1)
      {
         Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlPropItems.getSelectedValue();
         Project_Proposal_Item_Dialog dialog = new Project_Proposal_Item_Dialog(this, true, project, currentItem);
         dialog.dispose();
         project.recalculateTotals();
         project.writeFile();
         loadProjectData();
         jlPropItems.setSelectedIndex(selinx);
      }
      if (extflag)
      {
         setSyncDataModified();
      }
   }


   public void jbPropEditItemActionPerformed()
   {
      editPropItem();
   }


   public void jbPropCopyItemActionPerformed()
   {
      if (readOnly)
      {
         return;
      }
      int selinx =  jlPropItems.getSelectedIndex();
      if (selinx == -1 )
      {
         JOptionPane.showMessageDialog(Project_Manager_Dialog.this, "No Item Selected");
         return; //nothing selected
      }
      saveScreenData();
      Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlPropItems.getSelectedValue();
      project.duplicate(currentItem);
      project.recalculateTotals();
      project.writeFile();
      loadProjectData();
      jlPropItems.setSelectedIndex(jlPropItems.getVisibleRowCount()-1);
      if (extflag)
      {
         setSyncDataModified();
      }
      JOptionPane.showMessageDialog(Project_Manager_Dialog.this, "Item Copied");
   }


   public void jTable_ProposalMouseClicked(MouseEvent e)
   {
      if ( e.getClickCount() > 1)
      {
         editPropItem();
      }
   }



   public void moveInvItemDown()
   {
      int selinx =  jlInvItems.getSelectedIndex();
      if (selinx == -1 )
      {
         return; //nothing selected
      }
      if (selinx == jlInvItems.getModel().getSize() - 1)
      {
         return;
      }
      Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlInvItems.getSelectedValue();
      project.projectItemList.remove(currentItem);
      Data_Project.PIItem_Record nextItem = (Data_Project.PIItem_Record) jlInvItems.getModel().getElementAt(selinx+1);
      project.projectItemList.add(project.projectItemList.indexOf(nextItem)+1, currentItem);
      loadInvItemList();
      setInvoiceText(); // keep the folks in sync.
      setProposalText();
      loadPropItemList();
      jlInvItems.setSelectedIndex(selinx+1);
   }


   public void moveInvItemUp()
   {
      int selinx =  jlInvItems.getSelectedIndex();
      if (selinx <= 0)
      {
         return; // first item or nothing selected
      }
      Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlInvItems.getSelectedValue();
      project.projectItemList.remove(currentItem);
      Data_Project.PIItem_Record prevItem = (Data_Project.PIItem_Record) jlInvItems.getModel().getElementAt(selinx-1);
      project.projectItemList.add(project.projectItemList.indexOf(prevItem), currentItem);
      loadInvItemList();
      setInvoiceText();  // keep the folks in sync.
      setProposalText();
      loadPropItemList();
      jlInvItems.setSelectedIndex(selinx-1);
   }


   public void jbInvAddItemActionPerformed()
   {
     saveScreenData();
     double startPrice = project.getTotalRevWTax();
     Data_Project.PIItem_Record newItem = project.getNewBudgetRecord();
     newItem.setInvoiceOnly((byte)1);
     Project_Invoice_Item_Dialog dialog = new Project_Invoice_Item_Dialog(this, project, newItem );
     dialog.dispose();
     project.projectItemList.add(newItem);
     project.recalculateTotals();
     double endPrice = project.getTotalRevWTax();
     if (startPrice != endPrice)
     {
        project.logHistoryEntry("Invoice Item Added: Invoice total adjusted to: "+Global.moneyFormat.format(endPrice)+ "\n");
     }
     project.writeFile();
     loadProjectData();
     jlInvItems.setSelectedIndex(jlInvItems.getModel().getSize()-1);
     if (extflag)
     {
        setSyncDataModified();
     }
  }


   public void jbInvDeleteItemActionPerformed()
   {
      saveScreenData();
      double startPrice, endPrice;
      int selinx =  jlInvItems.getSelectedIndex();
      if (selinx != -1 )
      {
         int ret = JOptionPane.showConfirmDialog(Project_Manager_Dialog.this,
                                                 "Are you sure you want to delete this item"+"\n"+
                                                 "from both the Proposal and Invoice?"+"\n",
                                                 "Confirm Deletion",
                                                 JOptionPane.YES_NO_OPTION  );
         if (ret == 1   ) // clicked 'No'
         {
            return; // Don't delete
         }
         startPrice = project.getTotalRevWTax();
         Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlInvItems.getSelectedValue();
         project.projectItemList.remove(currentItem);
         project.recalculateTotals();
         endPrice = project.getTotalRevWTax();
         if (startPrice != endPrice)
         {
           project.logHistoryEntry("Invoice Item Deleted."+ " Invoice total adjusted to: "+ Global.moneyFormat.format(endPrice)+"\n");
         }
         project.writeFile();
         loadProjectData();
         if (selinx >0)
         {
            selinx--;
         }
         jlInvItems.setSelectedIndex(selinx);
      }
      if (extflag)
      {
        setSyncDataModified();
      }
  }


   public void editInvItem()
   { if(readOnly)
     {
        return;
     }
     if(isInvoiceBlocked(true))
     {
        return; // you can't modify it
     }
     saveScreenData();
     double startPrice, endPrice;
     int selinx =  jlInvItems.getSelectedIndex();
     if (selinx != -1 )
     {
        startPrice = project.getTotalRevWTax();
        Data_Project.PIItem_Record currentItem = (Data_Project.PIItem_Record) jlInvItems.getSelectedValue();
        Project_Invoice_Item_Dialog dialog = new Project_Invoice_Item_Dialog(this, project, currentItem );
        dialog.dispose();
        project.recalculateTotals();
        endPrice = project.getTotalRevWTax();
        if (startPrice != endPrice)
        {
           project.logHistoryEntry("Invoice Item Edited: Invoice total adjusted to: "+ Global.moneyFormat.format(endPrice)+"\n");
        }
        project.writeFile();
        loadProjectData();
        jlInvItems.setSelectedIndex(selinx);
     }
     if (extflag)
     {
        setSyncDataModified();
     }
  }


   public void jbInvEditItemActionPerformed()
   {
     editInvItem();
  }


   public void jTable_InvoiceMouseClicked(MouseEvent e)
   {
      if (e.getClickCount() > 1)
      {
        editInvItem();
      }
   }

//************************************************************************



    private void loadProjectData()
    {
        adjusting = true;
        String roStr = "";
        if (readOnly)
        {
           roStr = " (READ ONLY - Changes will not be saved.)";
        }
        setTitle("Project Manager - "+project.getProjectName()+ roStr);

        jBOwner.setText( project.budget_Header.getStringValue("OWNER"));
        currencySymbol = project.getCurrencySymbol();
        jlCurrency.setText(project.getCurrencyString());
        jcbPrjStatus.setSelectedItem(project.getStatusString());
        jCBActive.setSelected( project.budget_Header.getbyteValue("ACTIVE") == 1 );

        jcbSalesRep.setSelectedItem(project.budget_Header.getStringValue("SALESREP"));

        jtaNotes.setText( project.budget_Header.getStringValue("NOTES"));
        jtaNotes.setCaretPosition(0);
        jTHist.loadHistory( project.budget_Header.getStringValue("HISTORY") );

        String brief = project.budget_Header.getStringValue("BRIEF");
        if (brief.isEmpty())
        {
           brief = "This Project does not have a P3Connect Customer Brief. \n\n" +
              "For information on receiving Customer Project Briefs on-line through P3Connect visit the P3Software website.";
        }
        jtaBrief.setText(brief);

        // UPDATE SPECIAL FIELDS
        if (specialFields)
        {
           if (extflag && Accounting_Integration.getAccountingIntegrationType() == 8) // continuum 
           {
              Accounting_Integration.setContinuumProfitCenterForCustomer(project); // make sure we got the current one.
           }
           jTFSpecial1.setText( project.budget_Header.getStringValue("EXTSALESORDNUM"));
           jTFSpecial2.setText( project.budget_Header.getStringValue("SPECIALFIELD2"));
           jTFSpecial3.setText( project.budget_Header.getStringValue("SPECIALFIELD3"));
           jTFSpecial4.setText( project.budget_Header.getStringValue("SPECIALFIELD4"));
        }

        //AUTHORIZATION SCREEN INFO
        jlAuthBy.setText("Cust. Authorizor: "+project.budget_Header.getStringValue("CUSTAUTH"));
        jlAuthPO.setText(user.networkdata.getCustomLabelValue(19)+": "+ project.budget_Header.getStringValue("INVPONUM") );
        jlAuthCC.setText(user.networkdata.getCustomLabelValue(20)+": "+ project.budget_Header.getStringValue("CUSTACCTCODE") );
        jlAuthType.setText("Authorization Type: "+project.budget_Header.getStringValue("CUSTAUTHTYPE"));
        jtaAuthInfo.setText(project.budget_Header.getStringValue("CUSTAUTHCMT"));
        jtaAuthInfo.setCaretPosition(0);

        //---------  Project Setup  --------
        // SETS DEFAULTS FOR PROPOSAL DIALOG

        boolean urlIsOn = project.budget_Header.getbyteValue("SHOWPROPURL") == 1;
        jcbShowPropURL.setSelected(urlIsOn);

        boolean specsIsOn = project.budget_Header.getbyteValue("PROPIS") == 1;
        jcbShowSpecs.setSelected(specsIsOn);

        boolean totalsIsOn = project.budget_Header.getbyteValue("INCTOTALP") == 0;
        jcbIncludeTotals.setSelected(totalsIsOn);
        jcbPropTax.setVisible(totalsIsOn);

        jlPropTxt.setText(project.budget_Header.getStringValue("PROPNUM"));
        jtfPropNum.setText(project.budget_Header.getStringValue("PROPNUM"));

        jdcPropCal.setDate(project.budget_Header.getDateValue("PROPDATE"));
        String proptaxid = project.budget_Header.getStringValue("PROPTAXID");
        if(proptaxid.isEmpty() || ! jcbPropTax.setSelectedP3ID(proptaxid))
        {
           jcbPropTax.setSelectedValue(project.budget_Header.getStringValue("PROPTAX"));
        }

        //----------  INVOICE SETUP  ------
        // SETS DEFAULTS FOR INVOICE DIALOG
        jlInvTxt.setText(project.budget_Header.getStringValue("INVNUM"));
        jtfInvNum.setText( project.budget_Header.getStringValue("INVNUM"));
        jdcInvCal.setDate(project.budget_Header.getDateValue("INVDATE"));
        String invtaxid = project.budget_Header.getStringValue("INVTAXID");
        if(invtaxid.isEmpty() || ! jcbInvTax.setSelectedP3ID(invtaxid))
        {
           jcbInvTax.setSelectedValue(project.budget_Header.getStringValue("INVTAX"));
        }

        //---------  CLIENT INFO -----------
        jtfCCostCode.setText(project.budget_Header.getStringValue("CUSTACCTCODE"));
        jtfPONum.setText(project.budget_Header.getStringValue("INVPONUM"));
        jcbPmtTerms.setSelectedItem(project.budget_Header.getStringValue("INVPMTTERMS"));
        setClientLabel();
        if (extflag)
        {
           setCustJobSelection();
           jcb2BPrinted.setSelected(project.budget_Header.getbyteValue("INV2BPRT") == 1);
           refreshSyncDisplay();
        }

        if ( project.budget_Header.getStringValue("INVNOTES").equals(""))
        {
           jbInvEditIntro.setText("Add Note");
        }
        else
        {
           jbInvEditIntro.setText("Edit Note");
        }
        if (project.budget_Header.getStringValue("BGTNOTES").equals(""))
        {
           jbPropEditIntro.setText("Add Note");
        }
        else
        {
           jbPropEditIntro.setText("Edit Note");
        }
        // take the department from the first job that has one
        if (project.budget_Header.getStringValue("JOBDEPTNUM").equals(""))
        {
           Iterator jlit = project.project_Job_List.values().iterator();
           while (jlit.hasNext())
           {
              Job_Record_Data next = (Job_Record_Data)jlit.next();
              String custid = next.job_Record.getStringValue("JOBDEPTNUM");
              if (! custid.equals(""))
              {
                 project.budget_Header.setValue("JOBDEPTNUM", custid );
                 project.budget_Header.setValue("JOBDEPT", next.job_Record.getStringValue("JOBDEPT") );
                 break;
              }
           }
        }
        // take the category from the first job that has one
        if ( project.budget_Header.getStringValue("JOBCAT").equals(""))
        {
           Iterator jlit = project.project_Job_List.values().iterator();
           while (jlit.hasNext())
           {
              Job_Record_Data next = (Job_Record_Data)jlit.next();
              String custid = next.job_Record.getStringValue("JOBCAT");
              if (! custid.equals(""))
              {
                 project.budget_Header.setValue("JOBCAT", custid);
                 break;
              }
           }
        }


        jtfPrjName.setText(project.getProjectName());
        jLProProjName.setText(project.getProjectName());
        jLInvProjName.setText(project.getProjectName());
        setClientLabel();


        project.recalculateTotals();
        project.updateJobsFromProject();
        loadJobsList();
        loadPropItemList();
        jlPropItems.setSelectedIndex(0);
        loadInvItemList();
        jlInvItems.setSelectedIndex(0);

        // FOR OTM
        project.otm.refresh();
        jLFootnote.setText(project.otm.footnote);
        setInvoiceEditingEnabled(! isInvoiceBlocked(false));

        setInvoiceSyncEnabled(user.allowExtAcctINVUpdates() || project.getExtAcctInvSync() != 5);

        dataLoadedOK = true;
        adjusting = false;
    }


   //****************************************************************************
   // SAVES THE DATA FROM THE SCREEN

   public void saveScreenData()
   {
      if (readOnly)
      {
         return;
      }
      if (! dataLoadedOK) return;
      try
      {

//---------  GENERAL TAB  -----------
   if ( jCBActive.isSelected() )
   {
      project.budget_Header.setValue( "ACTIVE", new Byte("1"));
   }
   else
   {
      project.budget_Header.setValue( "ACTIVE", new Byte("0"));
   }

   // save Special Fields:
      if (specialFields)
      {
         project.budget_Header.setValue("EXTSALESORDNUM", jTFSpecial1.getText() );
         project.budget_Header.setValue("SPECIALFIELD2",  jTFSpecial2.getText() );
         project.budget_Header.setValue("SPECIALFIELD3",  jTFSpecial3.getText() );
         project.budget_Header.setValue("SPECIALFIELD4",  jTFSpecial4.getText() );
      }

   project.budget_Header.setValue("NOTES", jtaNotes.getText());

   Object obj = jcbSalesRep.getSelectedItem();
   if (obj == null)
   {
      project.budget_Header.setValue( "SALESREP", "");
   }
   else
   {
      project.budget_Header.setValue( "SALESREP", obj.toString());
   }

   if ( jcbIncludeTotals.isSelected() )
   {
      project.budget_Header.setValue( "INCTOTALP", new Byte("0"));
   } else
   {
      project.budget_Header.setValue( "INCTOTALP", new Byte("1"));
   }

   if ( jcbShowPropURL.isSelected() )
   {
      project.budget_Header.setValue( "SHOWPROPURL", new Byte("1"));
   } else
   {
      project.budget_Header.setValue( "SHOWPROPURL", new Byte("0"));
   }

   if ( jcbShowSpecs.isSelected() )
   {
      project.budget_Header.setValue( "PROPIS", new Byte("1"));
   } else
   {
      project.budget_Header.setValue( "PROPIS", new Byte("0"));
   }

   project.budget_Header.setValue( "PROPNUM", jtfPropNum.getText() );
   project.budget_Header.setDateValue( "PROPDATE", jdcPropCal.getDate() );
   project.budget_Header.setValue( "PROPTAX", jcbPropTax.getSelectedValue() );
   project.budget_Header.setValue( "PROPTAXID", jcbPropTax.getSelectedP3ID() );

   //-------- INVOICE TAB -------------

   project.budget_Header.setValue( "INVNUM", jtfInvNum.getText() );
   project.budget_Header.setValue( "CUSTACCTCODE", jtfCCostCode.getText() );
   project.budget_Header.setValue( "INVPONUM", jtfPONum.getText() );
   project.budget_Header.setDateValue( "INVDATE", jdcInvCal.getDate() );
   project.budget_Header.setValue( "INVTAX", jcbInvTax.getSelectedValue() );
   project.budget_Header.setValue( "INVTAXID", jcbInvTax.getSelectedP3ID() );

   project.budget_Header.setValue( "INVPMTTERMS", jcbPmtTerms.getSelectedItem() );
   if (extflag)
   {
     if ( jcb2BPrinted.isSelected() )
     {
        project.budget_Header.setValue("INV2BPRT", new Byte("1"));
     }
     else
     {
        project.budget_Header.setValue("INV2BPRT", new Byte("0"));
     }
     Object sel = jcbExtJob.getSelectedItem();
     if (sel != null && jcbExtJob.getItemCount() > 1)
     {
        project.budget_Header.setValue( "EXTJOB", sel.toString());
     }
   }

   Object sel = jcbPrjStatus.getSelectedItem();
   if (sel == null)
   {
      sel = "";
   }
   project.setStatus(sel.toString(), true);

   project.setProjectName(jtfPrjName.getText());
   project.updateJobsFromProject();

}catch(Exception e)
{
   Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception trying to save data from dialog");
}

}



//***********************************************************************************************
// Printing and reporting stuff.
//***********************************************************************************************

 /* Returns the XML of the report content page for the given document type,
  * or an empty string if there is no such page.
  */
   private String getReportContent(int docType)
   {
      P3HTML.WebPageDocument doc = getReportContentPage(docType);
      if (doc == null)
      {
         return "";
      }
      return doc.getXML();
   }


}
