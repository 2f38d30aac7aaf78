package com.valnolia;

import com.toedter.calendar.JDateChooser;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/*
	Project Management
*/
public class Project_Manager_Dialog extends JDialog {
    
    static Data_Project project = null;
    Data_User_Settings user = Data_User_Settings.get_Pointer();
                
    Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
        
    //Custom Panels on main JTabbedPane
    Attachments_List_Panel jPFiles = new Attachments_List_Panel();
        
    JComboBox jcbPrjStatus = new JComboBox<>(user.getPrjStatusList().toArray());
    JCheckBox jcbShowSummary = new JCheckBox("Proposal Summary Report");
    JCheckBox jCBPropDetails = new JCheckBox("Include Proposal Costs");
    
    JCheckBox jcbShowPL = new JCheckBox("Proposal Profit Report");
    JCheckBox jcbShowRCD = new JCheckBox("Revenue Cost Detail Report");
    JCheckBox jcbShowJobBids = new JCheckBox("Job Bidding Report");
    JCheckBox jcbIncludeSpec = new JCheckBox("Include Job Specs");
    JCheckBox jcbShowHistory = new JCheckBox("Show Project History");    
    JComboBox jcbShowCPX = new JComboBox<>(cpxOptions);
        
    JDateChooser jdcPropCal = new JDateChooser(null, user.getDateFormatPattern());
    
    JTable jtOrder = new JTable();
    Job_Record_Data openJob = null;
    boolean readOnly = true;

    
    private P3HTML.WebPageDocument getReportContentPage(int docType) {

		// report options, passed by position to the project
		boolean[] reportVars = new boolean[9];
		reportVars[0] = jcbShowSummary.isSelected();
		reportVars[1] = jCBPropDetails.isSelected();
		reportVars[2] = jcbShowPL.isSelected();
		reportVars[3] = jcbShowRCD.isSelected();
		reportVars[4] = jcbShowHistory.isSelected();
		reportVars[5] = jcbShowJobBids.isSelected();
		reportVars[6] = jcbIncludeSpec.isSelected();
		reportVars[7] = ( (jcbShowCPX.getSelectedIndex() == 1) ? true : false);
		reportVars[8] = ( (jcbShowCPX.getSelectedIndex() == 2) ? true : false);
		
		P3HTML.WebPageDocument result = project.getReportContentPage(docType, reportVars);
		
		return result;
	}
	
    private String getSuggestedStatus(int docType) {
        if (docType == 1) {
            return "Proposal Sent";            
        } else if (docType == 2) {
            return "Proposal Accepted";            
        } else if (docType == 4) {
            return "Invoice Sent";            
        } else {
            return "";
        }
    }
    
	private void emailReport(int dt, Control_Browser_Panel docViewerPanel) {
        
        if (readOnly)
        {
            JOptionPane.showMessageDialog(this,
            "Emailing Project documents is not allowed\n" +
            "while the Project is in READ ONLY mode.",
            "READ ONLY Alert",
            JOptionPane.INFORMATION_MESSAGE
            );
            return;
        }
        
		if (user.jobReportLicenseCheck(this)) {
			saveScreenData();
			project.writeFile();

			if (dt == 1) {
				promptForEmptyProposalDate();
				if (project.getCustRecord() == null) {
					JOptionPane.showMessageDialog(this, "You must select a Customer before\nthe Proposal can be sent.", "No Customer Selected", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
			
			if (dt == 4) {
				if (!hasRequiredInvoiceData()) {
					return;		// validation check failed
				}
            }
            
            project.writeFile();

			if (docViewerPanel != null)
			{
				docViewerPanel.makePDF(false, false, true, project, dt, getReportContentPage(dt), "");

System.out.println("Project Manager Dialog: emailReport 3865: DocViewer != null");
				
			} else {

System.out.println("Project Manager Dialog: emailReport 3869: DocViewer == null");

				Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(
					this, 
					project, 
					Data_Project.getEMMessageType(dt),
					project.getReportFullDescription(dt),
					null,
					"",
					project.getDocTypeLabel(dt), 
					"");
                
                if (dt == 8) {
                    Attachment_Record ar = jPFiles.getSelectedAttachmentRecord();
                    if (ar != null) {
                        send.listModel_FileList.add(ar);
                    }
                }

				send.setVisible(true);
				send.dispose();

			}

		}
	}
    
    /**
     * Saves the open Job, advances the Project Status to the one suggested
     * for the document type when it is further along, and reloads the Project data.
     * 
     */
    public void postEmailProcess(int dt) {
		if (openJob != null) {
			openJob.save_Job_Record_File();
		}

		/* For supported doc types, set suggested new status */
		String suggestedStatus = getSuggestedStatus(dt);
		if (!suggestedStatus.isEmpty()) {
        // then  Doctype is Proposal Sent or Accepted, or Invoice Sent
			int ssPos = Data_Network.getPositionInListOfLabel(20, suggestedStatus);
			int csPos = Data_Network.getPositionInListOfLabel(20, project.getStatusString());
			if (csPos < ssPos) {
				//Select Status automatically
				Object[] opts = user.getPrjStatusList().toArray();
				Object newStatus = opts[ssPos];
				project.setStatus(newStatus.toString(), true);
				jcbPrjStatus.setSelectedItem(newStatus);
			}
		}
		loadProjectData();
	}
    
    private void showReportPreview(final int docType) {
        
        saveScreenData();
        project.writeFile();
        
        int dt = docType;
        
        Print_Dialog pd = new Print_Dialog(this, 0) 
        {
            @Override
            public void refreshReport() 
            {   
                docViewerPanel.landscapeMode = Project_Manager_Dialog.this.jcbShowRCD.isSelected();
                docViewerPanel.setDocumentName(Project_Manager_Dialog.project.getReportFullDescription(dt));
                docViewerPanel.dataFile = Project_Manager_Dialog.project;
                docViewerPanel.docType = dt;
                docViewerPanel.docPage = Project_Manager_Dialog.this.getReportContentPage(dt);
                docViewerPanel.loadHTML(docViewerPanel.docPage.getXML());
            }

            @Override
            public void saveOptions() 
            {
                     JOptionPane.showMessageDialog(this, "To Be Implemented");
            }

            @Override
            public void sendEmail() 
            {
                 if (Project_Manager_Dialog.this.readOnly)
                {
                    JOptionPane.showMessageDialog(this.docViewerPanel,
                    "Emailing Project documents is not allowed\n" +
                    "while the Project is in READ ONLY mode.",
                    "READ ONLY Alert",
                    JOptionPane.INFORMATION_MESSAGE
                    );
                    return;
                }
                
                Project_Manager_Dialog.this.emailReport(dt, this.docViewerPanel);
                Project_Manager_Dialog.project.writeFile();
            }
            
            @Override
            public void closeWindow() 
            {   
                super.closeWindow();

                Project_Manager_Dialog.this.newTabSelectedAction();
                
                Project_Manager_Dialog.this.postEmailProcess(dt);
            }

             @Override
            protected void openedWindow() 
            {
                super.openedWindow();
                docViewerPanel.dataFile = Project_Manager_Dialog.project;
                this.leftBox.setVisible(false);
                refreshReport();  
                
            }
        
        };
        
        pd.leftBox.setVisible(false);
        
        java.awt.Dimension minSize = new java.awt.Dimension(575, 500);
        pd.setMinimumSize(minSize);
        pd.setSize(this.getSize());
        pd.setLocationRelativeTo(this);
        pd.setVisible(true);
        
    } 
    
    
    public boolean hasRequiredInvoiceData() {
        // Checked here:
        // Customer selected
        // CUSTACCTCODE not empty if "Invoice Cost-Code Required" has been set
        // INVPONUM not empty if the Customer PO is required
        // INVPMTTERMS not empty if "Payment Terms Required" has been set
        // Invoice Number and Date
        // CUSTITEMCODE not empty on invoiced lines if "Line Item Code Required" has been set
        
        boolean liCodeRequired = false;
        boolean retval = true;
        String problems = "";
        
        // ------ Check Required Header Fields --------------------------------------------------------------------------------
        
        Data_Row_Customer customer = dtc.getCustomerRecordByID(project.budget_Header.getStringValue("JOBDEPTNUM"));
        if (customer == null) {
            retval = false;
            problems += " - No Customer Selected.\n";
        } else {
            liCodeRequired = customer.isLineItemCodeRequired();
            
            if (customer.isCostCodeRequired() && project.budget_Header.getStringValue("CUSTACCTCODE").isEmpty()) {
                retval = false;
                String caclabel = user.getEnterpriseLabel(20);
                problems += " - Invoice " + caclabel + " is empty.\n";
            }

            if (customer.isCustPORequired() && project.budget_Header.getStringValue("INVPONUM").isEmpty()) {
                retval = false;
                String caclabel = user.getEnterpriseLabel(19);
                problems += " - Invoice " + caclabel + " is empty.\n";
            }
                
        }

        if (user.mustHavePmtTerms() && project.budget_Header.getStringValue("INVPMTTERMS").isEmpty()) {
            retval = false;
            problems += " - Payment Terms are not set.\n";
        }
        
        if (project.budget_Header.getStringValue("INVNUM").isEmpty()) {
            retval = false;
            problems += " - Invoice Number is not set.\n";
        }
        
        if (project.budget_Header.getStringValue("INVDATE").isEmpty()) {
            retval = false;
            problems += " - Invoice Date is not set.\n";
        }
        
        // ------ Check Required Item/Line Fields --------------------------------------------------------------------------------
            
        for (int i=0; i<project.projectItemList.size(); i++) {
        // loop thru every Project Item (Invoice Line Item)
            
            Data_Project.PIItem_Record br = project.projectItemList.get(i);
            
            if (br.isOnInv() && liCodeRequired && br.getStringValue("CUSTITEMCODE").isEmpty()) {
                retval = false;
                String licclabel = user.getEnterpriseLabel(21);
                problems += " - Invoice Line " + (i + 1) + ": " + licclabel + " is not set.\n";
            }
            
        }
        
        
        if (!retval) {

            JOptionPane.showMessageDialog(this, 
                "There is some data missing from the Invoice:\n\n" +
                problems + 
                "\nPlease correct the problem(s) and then \n" +
                "resubmit the invoice to " + Accounting_Integration.getName() + ".",
                "Invoice Submission Problems", JOptionPane.INFORMATION_MESSAGE
            );

        }
        
        
        this.setCursor(java.awt.Cursor.getDefaultCursor());
        
        return retval;
    }
    
    public void promptForEmptyProposalDate() {
        if (jdcPropCal.getDate() == null) {
			// Offer today's date as default
			P3Date today = new P3Date(Util_P3Dates.get_Todays_Text(), 0);
			String newDate = JOptionPane.showInputDialog(this, 
					"There is no Proposal Date assigned.\nWould you like to select one now?",
					today.getExternalDate());
			
			if (newDate != null) {
				try 
				{
                    Date d = user.getDateFormat().parse(newDate);
                    jdcPropCal.setDate(d);
				} catch (Exception e) {
				}
				saveScreenData();
			}
        }
    }
    
    public int getOptCount() {
		return project.budget_Header.getintValue("optCount");
	}
    
	public class pctComboEditor extends Util_Percent_Field implements ComboBoxEditor {
		
		public pctComboEditor() {
			super(10.0, 0);
			super.setToDisplay();			
		}
		
		public Component getEditorComponent() {
			return this;
		}
	
		public Object getItem() {
			this.setToDisplay();
			return this.getText();
		}
	
		public void setItem(Object anObject) {
			this.setText(anObject.toString());
		}
		
	}
    
    private class JobsTableModel extends AbstractTableModel {

		ArrayList recs = new ArrayList();
		int[] colWidths = new int[]  {120, 160, 40, 110, 110, 110, 60, 60};
		String[] cnames = new String[] {"Job Number", "Job Name", "Active", "Job Status", "Bids Sent", "Bids Due", "Bidders", "Bids Recd"};

		public Class getColumnClass(int col) {
			if (col == 2) {
				return Boolean.class;
			} else {
				return String.class;			
			}
		}

		public int getRowCount() {
			return recs.size();
		}

		public int getColumnCount() {
			return cnames.length;
		}

		public Object getValueAt(int row, int col) {
			ArrayList rec = (ArrayList) recs.get(row);
			return rec.get(col);
		}

		public String getColumnName(int col) {
			return cnames[col];
		}

	}
    
    public void openJobFromOT() {

		if (readOnly) 
		{
			return;
		}
		
		this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		int sel = jtOrder.getSelectedRow();
		if (sel > -1) {
			Job_Record_Data cj = null;
			Object obj = project.otm.calclines.get(sel);
			if (obj == null) 
			{
				this.setCursor(java.awt.Cursor.getDefaultCursor());
				return;
			}
			
			Project_Proposal_Calc_Line calcline = (Project_Proposal_Calc_Line) obj;

			Object obj2 = project.otm.items.get(sel);
			if (obj2 == null)
			{
				this.setCursor(java.awt.Cursor.getDefaultCursor());
				return;
			}
			
			Data_Project.PIItem_Record item = (Data_Project.PIItem_Record) obj2;
			
			// Item has already been ordered.
			String jfn = calcline.getNodeParm("SRCJOB");
			
			if (jfn.length() > 0 && !jfn.equals("None")) {
				cj = project.project_Job_List.get(jfn);
				if (cj == null) {
					cj = new Job_Record_Data(jfn, this);
					if (!cj.fileExists()) {
						if (0 == JOptionPane.showConfirmDialog(rootPane, "The Job used in this Proposal Line no longer exists.\n\nWould you like to remove the reference to the Missing Job?\n", "Removing link to Missing Job", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)) {
							calcline.setNodeParm("SRCJOB", "");
						}
						this.setCursor(java.awt.Cursor.getDefaultCursor());
						return;
					}
					if (0 != JOptionPane.showConfirmDialog(rootPane, "Would you like to Copy of the Unrelated Job, \nAdd it to this Project and then Order it?", "Copy Unrelated Job?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
						this.setCursor(java.awt.Cursor.getDefaultCursor());
						return;
					}
					
                    Job_Record_Data oldJob = cj;
					
					try 
					{
						oldJob.load_Job_Record_From_File(oldJob.targetname);
						cj = Job_Record_Copy_Dialog.copyJobRecord(this, oldJob, project.getNewJobNumber(), false, false, false, true, true, true);
						if (!cj.lock()) {
							throw new Exception("Could not lock new Job.");
						}
						cj.save_Job_Record_File();
						Data_TableJobs.get_Pointer().scanInJob(cj);
						cj.unlock();
						cj.load_Job_Record_From_File(cj.targetname);
						
						project.addJobToProject(cj);
						calcline.setNodeParm("SRCJOB", cj.targetname);
					} catch (Exception e) {
						new Exception_Dialog(this, e, "Copy Project: Copying Job: " + oldJob.toString() + " - " + oldJob.targetname);
						this.setCursor(java.awt.Cursor.getDefaultCursor());
						return;
					}
				}
				
				// Do Bid selection stuff.
				if (cj.getWinningBidRecord() == null) {
                    double selQuant = item.getInvQty();
                    int selOption = item.getSelectedOption();
					
                    if (selQuant > 0 && selOption >= 0) {
                        double supCost = calcline.getValueAt(selOption);
						ArrayList matchingBidders = cj.findMatchingBids(selQuant, supCost);
						if (matchingBidders.size() > 0) {
							Object winner = JOptionPane.showInputDialog(this, "The cost for this Proposal Item was based on the\n" +
									"RFQ Response from the supplier(s) listed below:\n" +
									" * Quantity: " + Global.quantityFormat.format(selQuant) + "\n * RFQ Cost: " + Global.moneyFormat.format(supCost) + "\n" +
									"Click OK to Award the Job to the selected supplier and\nadd the Quantity and Price above to the Job Order?\n",
									"Job Award & Order Option",
									JOptionPane.QUESTION_MESSAGE,
									null,
									matchingBidders.toArray(),
									null);

							if (winner != null) {
								cj.awardJobToBidder(this, (Data_RFQ_Bid) winner);
								try 
								{
									cj.setAndLogJobStatusChange(Util_JobStatus.AWARDED);										
								} catch(Exception e) 
								{									
								}
								cj.addPOLineItem(selQuant, supCost);
							}
						} else {
							JOptionPane.showMessageDialog(this, 
								"There is no Supplier Quote that matches the Quantity & Cost \n" +
                                "used to create this Proposal item. So, the Job cannot be \n" +
                                "awarded or ordered automatically.\n\n" + 
                                "You should review the RFQ Responses and Proposal to determine \n" +
                                "the best Supplier to award the Job to. \n", 
								"No Matching Bid",
								JOptionPane.INFORMATION_MESSAGE
								);
						}
					}
				}
			} else {
				
				if (item.getStringValue("INVQTY").equals("0") || item.getStringValue("INVQTY").equals("")) {
					this.setCursor(java.awt.Cursor.getDefaultCursor());
					return;
				}
				
				String type = calcline.getNodeParm("calctype");
				if (type.equals("ratecard")) {
					cj = makeRateCardOrder(item, calcline);
				}
				if (type.equals("paper")) {
					cj = makePaperOrder(item, calcline);
				}
				if (type.equals("fixed") || type.equals("unit")) {
					cj = makeOrder(item, calcline);
				}
			}
			if (cj != null) {
				Job_Record_Master_Dialog dialog= new Job_Record_Master_Dialog(this,cj, project);
				dialog.dispose();
				loadProjectData();
			}
		}
		this.setCursor(java.awt.Cursor.getDefaultCursor());
	}
    
	private Job_Record_Data makeOrder(Data_Project.PIItem_Record item, Project_Proposal_Calc_Line calcline) {
		ArrayList<Job_Record_Data> openOrders = new ArrayList<Job_Record_Data>();
		ArrayList <String> options = new ArrayList<String> ();
		
		options.add("Create a new Job-Order for this Item.");
		if (project.project_Job_List.size() > 0) {
			for (Job_Record_Data next : project.project_Job_List.values()) {
				Data_RFQ_Bid winner = next.getWinningBidRecord();
				if (winner != null) {
					openOrders.add(next);
					options.add("Add Item: to the " + winner.toString() + " Job-Order.");
				}
			}
		}
		options.add("Skip item: Remind me to Order this it later.");
		options.add("Skip item: No order will ever be needed.");
		
		String[] opts = options.toArray(new String[options.size()]);
		
		int opt = Control_RadioButton_OptionPane.showRadioOptions(this.rootPane, "Please select an option ordering this Item.", "Action Selector", opts, -1);
		
		if (opt != -1) {
			if (opt == opts.length - 2) {
				calcline.setNodeParm("SRCJOB", "");
			} else if (opt == opts.length - 1) {
				calcline.setNodeParm("SRCJOB", "None");
			} else if (opt == 0) {
				Project_ItemCostLine_Order_Dialog dialog = new Project_ItemCostLine_Order_Dialog(this, project, item, calcline);
				Job_Record_Data newJob = dialog.newJob;
				dialog.dispose();
				if (newJob != null) {
					calcline.setNodeParm("SRCJOB", newJob.targetname);
					project.addJobToProject(newJob);
				}
				return newJob;
			} else if (opt > 0 && opt <= openOrders.size()) {
				// existing order tried to be selected
				Job_Record_Data target = openOrders.get(opt - 1);
				int selOption = item.getintValue("SELPROPOP");
				double quant = item.getInvQty();
				double price = calcline.getCostAt(selOption, quant);
				
				if (target.order.isAuthorized()) {
					target.order.unlockAuthorization("Order Authorization Removed while inserting Project costs: \n");
				}

				String description = calcline.getNodeParm("label") + "\n" + item.getStringValue("ITEMNAME");
				
				Data_Job_Order_LineItem doli = target.order.addNewOrderLine();
				doli.setValue("Quantity", Global.quantityFormat.format(quant));
				doli.setValue("Price", Global.quantityFormat.format(price));
				doli.setValue("UnitPrice", Global.precisionFormat.format(price / quant));
				doli.setValue("Description", description);
				doli.setValue("UnitRate", "per unit");
				doli.setValue("Taxable", "N");

				target.save_Job_Record_File();
				return target;
			}
			
		}
		return null;
	}
    
	private Job_Record_Data makePaperOrder(Data_Project.PIItem_Record item, Project_Proposal_Calc_Line calcline) {
		Project_ItemCostLine_Order_Dialog dialog = new Project_ItemCostLine_Order_Dialog(this, project, item, calcline);
		Job_Record_Data newJob = dialog.newJob;
		dialog.dispose();
		if (newJob != null) {
			calcline.setNodeParm("SRCJOB", newJob.targetname);
			project.addJobToProject(newJob);
		}
		return newJob;
	}
    
    private Job_Record_Data makeRateCardOrder(Data_Project.PIItem_Record item, Project_Proposal_Calc_Line calcline) {
		ArrayList<Job_Record_Data> openOrders = new ArrayList<Job_Record_Data>();
		ArrayList <String> options = new ArrayList<String> ();
		
		options.add("Create a new Job-Order for this Item.");
		if (project.project_Job_List.size() > 0) {
			for (Job_Record_Data next : project.project_Job_List.values()) {
				Data_RFQ_Bid winner = next.getWinningBidRecord();
				if (winner != null) {
					openOrders.add(next);
					options.add("Add Item: to the " + winner.toString() + " Job-Order.");
				}
			}
		}
		options.add("Skip item: Remind me to Order this it later.");
		options.add("Skip item: No order will ever be needed.");
		
		String[] opts = options.toArray(new String[options.size()]);
		
		Control_RadioButton_OptionPane.showRadioOptions(this.rootPane, "Please select an option ordering this Item.", "Action Selector", opts, -1);
		
		String rcfn = calcline.getNodeParm("SRCRC");
		Data_RateCard rateCard = new Data_RateCard(rcfn);
		rateCard.readFile();

		int selVersi = 0;
		try {
			selVersi = Integer.parseInt(calcline.getNodeParm("rcversion"));
		} catch (Exception e) {}
		
		int selField = 0;
		try {
			selField = Integer.parseInt(calcline.getNodeParm("rcfield"));
		} catch (Exception e) {}

		int quant = 0;
		try {
			quant = Integer.parseInt(item.getStringValue("INVQTY"));
		} catch (Exception e) {}

		int selQuant = 0;
		for (int q = 0; q < rateCard.getRFQTemplate().getQCount(selVersi); q++) {
			if (rateCard.getRFQTemplate().getQuantity(selVersi, q) == quant) {
				selQuant = q;
			}				
		}
		
		int selOption = 0;
		try {
			selOption = Integer.parseInt(item.getStringValue("SELPROPOP"));
		} catch (Exception e) {}
		
		double cost = calcline.getValueAt(selOption);
		
		int selSup = 0;
		int timesfound = 0;

		for (int b = 0; b < rateCard.bidder_List.size(); b++) {
			if (rateCard.getBidValue(b, selQuant, selVersi, selField, -1) == cost) {
				timesfound++;
				selSup = b;
			}
		}
		
		if (timesfound > 1) {
			JOptionPane.showMessageDialog(this, timesfound + " suppliers were found with the selected cost. \n" +
					"You may want to adjust the supplier selection.",
					"Multiple Supplier Advisory", JOptionPane.INFORMATION_MESSAGE);
		}
		if (timesfound < 1) {
			JOptionPane.showMessageDialog(this, "No suppliers were found with the selected cost. \n" +
					"You will need to adjust the supplier selection.",
					"Supplier Selection Advisory", JOptionPane.INFORMATION_MESSAGE);
		}
	
		RateCard_Ordering_Dialog rcod = new RateCard_Ordering_Dialog(this, rateCard, selSup, selQuant, selVersi, selField);
		Job_Record_Data newJob = rcod.job;
		rcod.dispose();
		
		if (newJob != null) {
			calcline.setNodeParm("SRCJOB", newJob.targetname);
			project.addJobToProject(newJob);
		}
		return newJob;
	}
    
}
