package com.valnolia;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.Timer;

public class Project_Manager_Dialog extends JDialog
{

// ****************  Class Variables **********************************

    static Data_Project project = null;
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    
    Control_Browser_Panel  jXBProposal, jXBInvoice, jXBReports; 
    

    JPanel jpQB = new JPanel(null);
    JLabel jLCustDetails = new JLabel("");
    JLabel jLCustAcct = new JLabel("");
    JButton jbSelectCust = new JButton("No Customer Selected");
    boolean extflag = Accounting_Integration.allowExtAcctINVUpdates();
    JComboBox<Object> jcbExtJob = new JComboBox<Object>();

    JCheckBox jcbShowRCD = new JCheckBox("Revenue Cost Detail Report");

    JobsTableModel dtmJobs = new JobsTableModel();
    JTable jtJobs = new JTable(dtmJobs);
    JList<Data_Project.PIItem_Record> jlPropItems = new JList<Data_Project.PIItem_Record>(dlmPropModel);

    JLabel jLProProjName = new JLabel("");
    Control_TaxSelector jcbPropTax = new Control_TaxSelector();

    JLabel jLInvProjName = new JLabel("");
    DefaultListModel<Data_Project.PIItem_Record> dlmInvModel = new DefaultListModel<Data_Project.PIItem_Record>();
    Control_TaxSelector jcbInvTax = new Control_TaxSelector();


    Job_Record_Data openJob = null;
    boolean readOnly = true;
    
    String startingNotesValue = "";
    
    private Timer activityTimer;
    private AWTEventListener activityListener;

// ****************  Implementation Methods **********************************







    public void loadJobsList()
    {
        ArrayList recs = new ArrayList<ArrayList<Object>>();
        Job_Record_Data next;

        Iterator<Job_Record_Data> jlit = project.project_Job_List.values().iterator();
        while ( jlit.hasNext() )
        {
            next = jlit.next();
            ArrayList<Object> jobRec = new ArrayList<Object>();
            jobRec.add(next.job_Record.getStringValue("PRJREF"));
            jobRec.add(next.job_Record.getStringValue("PRJDESC"));
            if ( next.job_Record.getbyteValue("JOBACT")== 1 )
                jobRec.add(true);
            else
                jobRec.add(false);
            jobRec.add(Util_JobStatus.getStatus(new Byte(next.job_Record.getbyteValue("JOBSTATUS"))));
            try
            {
                long ld = Long.parseLong(next.dataRFQMatrix.getBidParam("LockUTC"));
                jobRec.add(user.getCompactDateTimeFormat().format(new Date(ld)));
            }
            catch(Exception e)
            {
                jobRec.add("");
            }
            jobRec.add(next.dataRFQMatrix.getFormattedBidsDueDate(user.getCompactDateTimeFormat()));
            jobRec.add(""+next.bidder_List.size());
            jobRec.add(""+next.getCountOfBidsReceived());
            // last column holds the job file name used to look the job up
            jobRec.add(next.targetname);
            recs.add(jobRec);
        }

        dtmJobs.recs = recs;
        dtmJobs.fireTableDataChanged();
    }


    public void loadInvItemList()
    {
        dlmInvModel.clear();
        Data_Project.PIItem_Record next;
        Iterator<Data_Project.PIItem_Record> blit = project.projectItemList.iterator();
        while ( blit.hasNext()  )
        {
            next = blit.next();
            dlmInvModel.addElement(next);
        }
    }

    public void setStatusAllJobs()
	{   
	    Object[] opts = Data_Network.getListValuesAL(0).toArray(); 
	    Object obj = JOptionPane.showInputDialog(this,  "Please select a Job Status.", 
	    		"Job Status Selector", 
	    		JOptionPane.QUESTION_MESSAGE, null,opts,null);	    			
	        
	    		if ( obj == null)
	    			return;
	    		
	    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    		Job_Record_Data nj;
	    		Iterator<Job_Record_Data> jit
	    		= project.project_Job_List.values().iterator();
	    		while ( jit.hasNext() )
	    	    {
	    			nj =jit.next();
	    			try {nj.setAndLogJobStatusChange(obj.toString() ); nj.save_Job_Record_File(); }
	    			catch (Exception e) 
	    			{
	    				JOptionPane.showMessageDialog(rootPane, "Could not set Job Status for: "+ nj.toString()+"\nReason: "+e.getMessage());
	    			}
	    		}
	    		loadJobsList();
	    		setCursor(Cursor.getDefaultCursor());
	}

    public void addJobAction()
    {
        if ( readOnly )
            return;

        saveScreenData();

        String ownerfilter = "";
        String ojfn = "";
        if ( openJob != null )
            ojfn = openJob.targetname;

        String retval =
        Util_Selector_Job.showJobSelector(
                this,
                ojfn,  
                true, true,
                project.getProjectName(),
                ownerfilter
                );
        if( ! retval.equals("") )
        {
            if ( project.project_Job_List.get(retval) == null )
                project.addJobToProject(retval);

            project.writeFile();
            loadJobsList();
        }
    }


    public void openJobAction()
    {
        int sel = jtJobs.getSelectedRow();

        if ( sel > -1 )
        {
            saveScreenData();
            String tn = dtmJobs.getValueAt(sel, dtmJobs.getColumnCount()).toString();
            Job_Record_Data cj = project.project_Job_List.get(tn);

            if (
                    project.openedFromJob != null &&
                    project.openedFromJob.targetname.equals(cj.targetname)
                    )
            {
                JOptionPane.showMessageDialog(this,
                        "The job you selected is already open.\n"+
                        "Close the project if you want to \n"
                        + "access that job.",
                        "Job Already Open Error",
                        JOptionPane.ERROR_MESSAGE
                );
            }
            else
            {
                Job_Record_Master_Dialog dialog = new Job_Record_Master_Dialog(this,cj,project);
                dialog.dispose();
                cj.lockAndLoad();
                project.writeFile();
                loadProjectData();
                activityTimer.restart();
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this, "You need to select a job on the list.", "No Job selected Error",  JOptionPane.ERROR_MESSAGE );
        }
    }


    public void newJobAction()
    {
        if ( readOnly )
            return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            saveScreenData();
            String str = JOptionPane.showInputDialog(this,"Please enter a name for the new Job.",project.budget_Header.getStringValue("JOBCAT"));
            if ( str == null || str.equals("") )
            {
                setCursor(Cursor.getDefaultCursor());
                return;
            }


            Job_Record_Data newJob = new Job_Record_Data("",this);
            newJob.add_Component();
            newJob.init_new_job(project.getNewJobNumber());
            Data_TableSuppliers.get_Pointer().add_Mandatory_Suppliers(newJob);
            String jfname = newJob.createNewJobFileName();

            if ( jfname.equals("") )
            {
                JOptionPane.showMessageDialog(this, "Could not create new Job File","Create Job Failure", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                newJob.job_Record.setValue("PRJDESC",str);

                project.addJobToProject(newJob);
                Job_Record_Master_Dialog dialog = new Job_Record_Master_Dialog(this, newJob, project);
                dialog.dispose();
                project.writeFile();
                loadProjectData();
            }
        }
        catch ( Exception e )
        {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception caught creating new job.");
        }
        setCursor(Cursor.getDefaultCursor());
    }


    public void copyJobAction()
    {
        if ( readOnly )
            return;

        int sel = jtJobs.getSelectedRow();
        if ( sel < 0 )
        {
            JOptionPane.showMessageDialog(this, "You need to select a job on the list.", "No Job selected Error",  JOptionPane.ERROR_MESSAGE );
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        saveScreenData();
        String tn = dtmJobs.getValueAt(sel, dtmJobs.getColumnCount()).toString();
        Job_Record_Data selectedJob = project.project_Job_List.get(tn);
        Job_Record_Copy_Dialog dialog =
                new Job_Record_Copy_Dialog(this, selectedJob, project.getNewJobNumber());

        Job_Record_Data newJob = dialog.newJob;
        dialog.dispose();


        if ( newJob != null )
        {
            project.addJobToProject(newJob);
            Data_TableJobs.get_Pointer().scanInJob(newJob);
            Job_Record_Master_Dialog jmdialog = new Job_Record_Master_Dialog(this, newJob, project);
            jmdialog.dispose();
        }

        project.writeFile();
        loadProjectData();
        setCursor(Cursor.getDefaultCursor());
    }

    public void removeJobAction()
    {
        if ( readOnly )
            return;

        int sel = jtJobs.getSelectedRow();
        if ( sel > -1 )
        {
            saveScreenData();
            String tn = dtmJobs.getValueAt(sel, dtmJobs.getColumnCount()).toString();
            project.removeJobFromProject(tn,this);
            project.writeFile();
            loadJobsList();
        }
        else
        {
            JOptionPane.showMessageDialog(this, "You need to select a job on the list.", "No Job selected Error",  JOptionPane.ERROR_MESSAGE );
        }
    }


    public void closeWindowAction( boolean readOnlyPrompt )
    {
        activityTimer.stop();
        getToolkit().removeAWTEventListener(activityListener);

        
        if ( !readOnly )
        {      
            saveScreenData();
            logNotesChangesToHistory();
            boolean saved = false;
            int count = 0;
            while (! saved)
            {
                count++;
                if ( project.writeFile() )
                {
                    saved = true;
                    Data_TableProjects.get_Pointer().scanProject(this, project);
                }
                else
                {
                    if (count % 3 == 0)
                    {
                        int resp =
                                JOptionPane.showConfirmDialog(
                                this,
                                "ERROR SAVING THE PROJECT FILE"
                                + "\nThere was an error saving the Project file."
                                + "\nWould you like to try saving it again?",
                                "File Save Errror",
                                JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE
                                );
                        if ( JOptionPane.NO_OPTION == resp )
                            break;
                    }
                }
            }
        }
        else
        {
            if ( readOnlyPrompt )
                JOptionPane.showMessageDialog(this,
                        "This Project was opened in READ ONLY mode.\nNo Changes will be saved.",
                        "READ ONLY Alert", JOptionPane.INFORMATION_MESSAGE);
        }
        
        if (! checkForCustomer() )
        	return;


        Dimension dim = getSize();
        user.setUserRecordValue("ProjectManagerHeight", dim.height + "");
        user.setUserRecordValue("ProjectManagerWidth", dim.width + "");
        user.setUserRecordValue("ProjectManagerProposalZoom", Control_Browser_Panel.getDocViewer(2).getZoomLevel());
        user.setUserRecordValue("ProjectManagerInvoiceZoom", Control_Browser_Panel.getDocViewer(3).getZoomLevel());

        project.unlockFile();

        setVisible(false);
        setModal(false);

        if ( jXBProposal != null )
            jXBProposal.showLoadingMessage("");
        if ( jXBInvoice != null )
            jXBInvoice.showLoadingMessage("");
        if ( jXBReports != null )
            jXBReports.showLoadingMessage("");

        fireWebHook();
        dispose();
    }  
    
    public void fireWebHook()
    {
    	String webHookURL = user.networkdata.enterpriseData.getStringValue("WebHookURL");
    	if (!webHookURL.isEmpty())
    	{
    		P3Json p3j = new P3Json();
    		p3j.put("project", project.getFileName());
    		APIRequest.postToEndpointInBackground(this, p3j.toJSONText(), webHookURL);
    	}
    }
    private boolean checkForCustomer()
    {

    	if (! user.networkdata.enterpriseData.getStringValue("MustSelectCustomer").equals("Y") )
    		return true;
    	
    	if ( project.getCustRecord() == null )
    	    {
    		JOptionPane.showMessageDialog(this,
    				"You must select a Customer before \n"
    				+ "you save and close this Project.", 
    				"Select Customer Warning", 
    				JOptionPane.WARNING_MESSAGE);
    		return false;
    	    }

    	return true;

    }
    
    private void logNotesChangesToHistory()
    {
        if (! user.networkdata.enterpriseData.getStringValue("LogChangesToNotes").equals("Y") )
        	return;
        
        String endingNotesValue = project.getStringValue("NOTES");
        
        if ( ! endingNotesValue.equals(startingNotesValue)  )
        {
        	project.logHistoryEntry("Notes Modified to: \n" + endingNotesValue + " \n");
        	startingNotesValue = endingNotesValue;
        }
    }

    private void openClientSelector( Dialog centeron )
    {      
        if( readOnly )
            return;

        saveScreenData();
        String currc = project.budget_Header.getStringValue("JOBDEPT");

        if ( centeron == null )
            centeron = this;
        Customer_List_Dialog dialog = new Customer_List_Dialog(centeron,project);
        dialog.dispose();      
        loadProjectData();
        
        if ( ! currc.equals(project.budget_Header.getStringValue("JOBDEPT")) &&
                user.isUsingQBIntegration() )
        {
			jpQB.setVisible(extflag);
			Accounting_Integration.rebuildExtJobList(this, project.budget_Header.getStringValue("JOBDEPTNUM"), jcbExtJob, "");
			setCustJobSelection();
            setSyncDataModified();
        }
    }
    
    public void setClientLabel()
    {
       
    	String st = "No Customer Selected";
    	String em = "";
    	String act = "";

    	Data_Row_Customer cust = project.getCustRecord();
    	if( cust != null )
    	{
    	    st = cust.toString();
    	    em = cust.getVal(11); 
    	    act = cust.getVal(19);
    	}
    	jLCustDetails.setText(em);
    	jLCustAcct.setText(act);
    	
        
	  jbSelectCust.setText(st);

    }

    private void setProposalText()
    {
    	validate();
        jLProProjName.setText(project.getProjectName());
        
        P3HTML.WebPageDocument propNodes = project.getPropHTMLNodes();
        
        if (propNodes != null && jXBProposal != null ){
            jXBProposal.docPage = propNodes;
            jXBProposal.docType = 1;
            jXBProposal.loadHTML( propNodes.getXML() );         
        }
    }

    private void setInvoiceText() 
    {
    	validate();
        jLInvProjName.setText(project.getProjectName());
        P3HTML.WebPageDocument invNodes = project.getInvHTMLNodes();

        if ( jXBInvoice != null && invNodes != null)
        {
            jXBInvoice.docPage = invNodes;
            jXBInvoice.docType = 4;
            jXBInvoice.loadHTML(invNodes.getXML());
        }
    }


    public void setSummaryReport()
    {
    	
    	validate();
    	P3HTML.WebPageDocument reportNodes = getReportContentPage(5);

        if ( jXBReports != null && reportNodes != null)
        {
        	jXBReports.landscapeMode = jcbShowRCD.isSelected();
            jXBReports.docPage = reportNodes;
            jXBReports.docType = 5;
            jXBReports.loadHTML(reportNodes.getXML());
        }
    	
    }


// ****************  Event Methods **********************************

    public void jbEditDefaultAction(String intag,String inlabel )
    {
        final String tag = intag;
        final String label = inlabel;

        String copy = user.getUserRecordValue(tag);
        if ( tag.equals("INVTC") )
            copy = user.getDefText(14);
        if ( tag.equals("PROPTC") )
            copy = user.getDefText(12);

        final Util_TextAreaDialog dialog = new Util_TextAreaDialog(this,false);
        dialog.setSize(600,400);
        dialog.setTitle("Edit "+label);
        dialog.setText(copy);

        dialog.jbSave.setVisible(true);
        dialog.jbSave.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						String copy = dialog.jta.getText();

		                if ( tag.equals("INVTC") )
		                	user.setDefText(14,copy);

		                if ( tag.equals("PROPTC") )
		                	user.setDefText(12,copy);
		                
		                if ( tag.equals("INVNOTES") )
		                	user.setDefText(13,copy);

		                if ( tag.equals("PROPNOTES") )
		                	user.setDefText(11,copy);

		                user.save_User_Settings_File();
		                dialog.setVisible(false);
		                dialog.dispose();
		              
					}});

        dialog.setLocationRelativeTo(this);
        dialog.setModal(true);
        dialog.setVisible(true);

    }
    
    private void adjustedProposalTaxRate()
    {
        String newPropTaxRate = jcbPropTax.getSelectedValue();
        project.budget_Header.setValue("PROPTAX",newPropTaxRate);
        project.budget_Header.setValue("PROPTAXID", jcbPropTax.getSelectedP3ID());
        project.recalculateTotals();
        setProposalText();
        if ( ! newPropTaxRate.equals(  user.getGeneralSetting("ProjectTaxRate")  ) )
            user.setGeneralSetting("ProjectTaxRate",newPropTaxRate);
    }
    
    private void adjustedInvoiceTaxRate()
    {
    	 if ( extflag )
         	setSyncDataModified();
    	
        String newInvTaxRate = jcbInvTax.getSelectedValue();
        project.budget_Header.setValue("INVTAX",newInvTaxRate);
        project.budget_Header.setValue("INVTAXID", jcbInvTax.getSelectedP3ID());
        project.recalculateTotals();
        setInvoiceText();
        if ( ! newInvTaxRate.equals( user.getGeneralSetting("ProjectTaxRate")) )
            user.setGeneralSetting("ProjectTaxRate",newInvTaxRate);
    }


    public void jbEditAction(String intag,String inlabel,boolean showBtn )
    {
        if ( readOnly )
            return;
        final String tag = intag;
        final String label = inlabel;

        String copy = project.budget_Header.getStringValue(tag);
        final Util_TextAreaDialog dialog = 
        		new Util_TextAreaDialog(this,false,true);
        
        dialog.jbExtra.setText("Insert Default "+label);
        dialog.jbExtra.setVisible(showBtn);

        dialog.jbExtra.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) 
            {    
                if ( tag.equals("PROPTC") )
                    dialog.jta.insert(user.getDefText(12), 0);
                else if (  tag.equals("BGTNOTES") )
                    dialog.jta.insert(user.getDefText(11), 0);
                else if (  tag.equals("INVTC") )
                    dialog.jta.insert(user.getDefText(14), 0);
                else if (  tag.equals("INVNOTES") )
                    dialog.jta.insert(user.getDefText(13), 0);
            }});

        dialog.setSize(600,400);
        dialog.setTitle("Edit "+label);
        
        dialog.setText(copy);

        dialog.jbSave.setVisible(true);
        dialog.jbSave.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        project.budget_Header.setValue(tag,dialog.jta.getText());
                        dialog.setVisible(false);
                        dialog.dispose();                     
                    }});

        dialog.setLocationRelativeTo(this);
        dialog.setModal(true);
        dialog.setVisible(true);

    }

    public void movePropItemDown()
    {
        int selinx = jlPropItems.getSelectedIndex();
        if(selinx == -1) 
            return;
        if(selinx == jlPropItems.getModel().getSize()-1) 
            return;
        Data_Project.PIItem_Record currentItem = jlPropItems.getSelectedValue();
        project.projectItemList.remove(currentItem);
        Data_Project.PIItem_Record nextItem = jlPropItems.getModel().getElementAt(selinx + 1);
        project.projectItemList.add(project.projectItemList.indexOf(nextItem)+1, currentItem);
        loadInvItemList();
        setInvoiceText();
        setProposalText();
        loadPropItemList();
        jlPropItems.setSelectedIndex(selinx + 1);
    }

    public void movePropItemUp()
    {
        int selinx = jlPropItems.getSelectedIndex();
        if(selinx <= 0) return;
        Data_Project.PIItem_Record currentItem = jlPropItems.getSelectedValue();
        project.projectItemList.remove(currentItem);
        Data_Project.PIItem_Record prevItem = jlPropItems.getModel().getElementAt(selinx - 1);
        project.projectItemList.add(project.projectItemList.indexOf(prevItem),currentItem);
        loadInvItemList();
        setInvoiceText();
        setProposalText();
        loadPropItemList();
        jlPropItems.setSelectedIndex(selinx - 1);
    }


 public void jbPropAddItemActionPerformed() 
    {
        saveScreenData();
        Data_Project.PIItem_Record newItem = project.getNewBudgetRecord();
        newItem.setInvoiceOnly((byte) 0);

        if ( project.getOptCount() < 1 )
        {
          if (openJob != null) 
          {
              SetProjectOptionsBasedOnJobQuantityCount(openJob, newItem);
          }
          else if ( project.project_Job_List.size() > 0 )
          {
              Job_Record_Data ajob
              = project.project_Job_List.get(project.project_Job_List.firstKey());
              
               SetProjectOptionsBasedOnJobQuantityCount(ajob, newItem);
          }
          else
          {
            project.setOptCount( 1 );
          }
        }
        
        Project_Proposal_Item_Dialog dialog
                = new Project_Proposal_Item_Dialog(this, true, project, newItem);
        dialog.dispose();
        project.projectItemList.add(newItem);
        project.recalculateTotals();
        project.writeFile();
        loadProjectData();
        jlPropItems.setSelectedIndex(project.projectItemList.size() - 1);
        if ( extflag )
        	setSyncDataModified();
    }

 public void SetProjectOptionsBasedOnJobQuantityCount(Job_Record_Data ajob, Data_Project.PIItem_Record item)
 {
   ArrayList<ParseXML> qv = ajob.job_Record.getQuantitiesArrayList();
   for ( int i = 0; i < qv.size(); i++ )
   {
     item.quantities.setValueAt(i + 1, qv.get(i).dataValue);
   }

   if (qv.size() > 1)
   {
     project.setOptCount( qv.size() );
   }
   else
   {
     project.setOptCount( 1 );
   }
 }

}
