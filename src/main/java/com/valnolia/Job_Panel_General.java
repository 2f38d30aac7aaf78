/*
 * Builds the job dialog's general tab: a hand-positioned form of job fields on the left and a
 * tabbed pane of job sub-panels on the right, both inside a null layout. loadData copies values
 * from the job record into the widgets and sub-panels, and saveData writes the widget values back
 * into job.job_Record and asks the sub-panels to save. Most buttons hand their work to the owning
 * Job_Record_Master_Dialog. A status change runs saveData and then setJobStatus, which refreshes
 * the dialog and calls adjustForJobStatus to decide whether the bidders panel or the order panel
 * gets its own tab. The tab listener saves the tab being left before it loads the newly selected
 * one.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Job_Panel_General extends JPanel {
	
	// Get POINTERS to Singleton
	// ************************************************************************
	
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	/**
	 * Both singletons are fetched once per panel: user supplies the rights checks and enterprise
	 * switches, and dti supplies item records and the item label used on buttons and rows.
	 */
	Data_TableItems dti = Data_TableItems.get_Pointer();
	
	// ************************************************************************
	// Variable Definitions
	// ************************************************************************
	
	
	Job_Record_Data job;
	/**
	 * The constructor takes job from jrmd.job, so this panel and the dialog read and write the
	 * same record object.
	 */
	Job_Record_Master_Dialog jrmd;
	
	JPanel jPGeneralInfo = new JPanel( new FlowLayout(FlowLayout.LEADING));
	JTabbedPane jTPGeneral = new JTabbedPane();
	
	JTextField jTFJobNumber = new JTextField();
	JTextField jTFJobName = new JTextField();

	JButton jbItemSelect = new JButton("Select " + dti.getGeneralItemName());
	JButton jbCustSelect = new JButton("Select Customer");
	JButton jbProjSelect = new JButton("Select Project/Proposal");

	
	/**
	 * Each combo is filled once, at construction, from Data_Network list values; its matching Add
	 * button appends through user.networkdata.addToList with the same list number (27, 1, 2).
	 */
	JComboBox			jCBSalesRep = new JComboBox(Data_Network.getListValuesAL(27).toArray());
	JComboBox			jCBType1 	= new JComboBox(Data_Network.getListValuesAL(1).toArray());	
	JComboBox			jCBType2 	= new JComboBox(Data_Network.getListValuesAL(2).toArray());
	JComboBox			jCBStatus	= new JComboBox(Data_Network.getListValuesAL(0).toArray()); 
	/**
	 * The checkbox text is switched between "Active" and "Inactive" by both loadData and its own
	 * listener.
	 */
	JCheckBox			jCBActive   = new JCheckBox("Active");
	
	Control_Special_Field 	  cSFSpecial1 = new Control_Special_Field(5);
	Control_Special_Field 	  cSFSpecial2 = new Control_Special_Field(6);
	Control_Special_Field 	  cSFSpecial3 = new Control_Special_Field(7);
	Control_Special_Field 	  cSFSpecial4 = new Control_Special_Field(8);

	
	/**
	 * The placeholder text stays until loadData replaces it with the job's CREATOR value.
	 */
	JButton jBOwner    = new JButton("Loading Project Please be Patient");
	JLabel jLCustDetails = new JLabel("");
	JLabel jLCustAcct = new JLabel("");
	JLabel jlCurrency = new JLabel("Currency", SwingConstants.LEFT);

	
	JButton				jBEditJobNum	    = new JButton("Edit");	
	JButton				jBCustAdd			= new JButton("New");
	JButton				jbItemNew			= new JButton("New");
	JButton				jBProjNew			= new JButton("New");
	JButton				jBSalesRep			= new JButton("Add"); 
	JButton				jBType1				= new JButton("Add");
	JButton				jBType2				= new JButton("Add");

	
	Job_Panel_Notes jPNotes ;
	Job_Panel_Bidders jPBidders;
	Job_Panel_OrderInfo jPOrderInfo;
	Job_Panel_Schedule jPSchedule;
	Job_Panel_Savings jPSavings;
	Job_Panel_History jPHistory;
	
	/**
	 * Remembers which tab was showing so the change listener can save that tab's data before the
	 * next tab is loaded.
	 */
	private Component currentGeneralTab = null;

	/**
	 * Set while the close-out dialog is open so setJobStatus cannot be re-entered during
	 * completion or cancellation.
	 */
	boolean isCompleting =  false;
	
	// ************************************************************************
	// Combined Component/Button Panels
	// ************************************************************************

	
	P3_JComp_With_JBtn jPSales		= new P3_JComp_With_JBtn(jCBSalesRep, jBSalesRep);
	/**
	 * Each P3_JComp_With_JBtn joins a field and its button into one component, so a single
	 * P3_Labeled_Panel row can hold the pair.
	 */
	P3_JComp_With_JBtn jPType1		= new P3_JComp_With_JBtn(jCBType1, jBType1);
	P3_JComp_With_JBtn jPType2		= new P3_JComp_With_JBtn(jCBType2,jBType2);


	P3_JComp_With_JBtn jPItems       = new P3_JComp_With_JBtn(jbItemSelect,jbItemNew);	
	P3_JComp_With_JBtn jPJobNum		= new P3_JComp_With_JBtn(jTFJobNumber, jBEditJobNum);
	P3_JComp_With_JBtn jPProj        = new P3_JComp_With_JBtn(jbProjSelect,jBProjNew);
	P3_JComp_With_JBtn jPCust        = new P3_JComp_With_JBtn(jbCustSelect,jBCustAdd);

	

	int labelWidth  = 100;
	int cpWidth  = 270;
	int cpW		 = 280;
	
	// Minimum Width & Height
	// ************************************************************************

	int minW 	  = 700;
	int minH 	  = 500;

	// ************************************************************************
	// Constructor
	// ************************************************************************

	public Job_Panel_General(Job_Record_Master_Dialog jrmd) {
		// The null layout means every child needs explicit bounds; p3init sets the first ones and
		// resizeComponents keeps them in step with the panel size.
		super(null);
		this.jrmd = jrmd;
		this.job = jrmd.job;
		// The sub-panels are built before the try block, so an exception from their constructors
		// reaches the caller instead of Exception_Dialog.
		jPNotes = new Job_Panel_Notes(jrmd);
		jPBidders = new Job_Panel_Bidders(jrmd);
		jPOrderInfo = new Job_Panel_OrderInfo(jrmd);
		jPSchedule = new Job_Panel_Schedule(jrmd);
		jPSavings = new Job_Panel_Savings(jrmd);
		jPHistory = new Job_Panel_History(jrmd);
		try {
			
			// The UI default in force when the pane is constructed is the selected-tab colour this
			// pane's look and feel picks up. The key is then set to colorSearch for tabbed panes
			// created afterwards.
			UIManager.put("TabbedPane.selected", Global.colorSelected);
			jTPGeneral   = new JTabbedPane();
			UIManager.put("TabbedPane.selected", Global.colorSearch);
			jTPGeneral.setForeground(Color.black);
			
			// The form sits at x 5 and the tabs at x 390, both 380 by 470, until the first resize
			// recomputes the sizes.
			Global.p3init(jPGeneralInfo,this, true,null, 380,470,  5,  5);
			Global.p3init(jTPGeneral,   this, true,null, 380,470,390,  5);
			
			P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
			// All rows share this one configuration, so every label column is 135 wide.
			plpConfig.labelWidth = 135;
			
			this.setBackground(Global.colorSearch);
			jPGeneralInfo.setBackground(Global.colorSearch);
			
			jPSales.setBackground(Global.colorSearch);
			jPType1.setBackground(Global.colorSearch);
			jPType2.setBackground(Global.colorSearch);
			jPItems.setBackground(Global.colorSearch);
			jPJobNum.setBackground(Global.colorSearch);
			jPProj.setBackground(Global.colorSearch);
			
			jCBActive.setBackground(Global.colorSearch);
			jCBActive.setForeground(Color.white);
			
			// The list Add buttons are shown only to enterprise admins; the selector blocks below
			// narrow this further per list.
			jBSalesRep.setVisible(user.isEnterpriseAdmin());
			jBType1.setVisible(user.isEnterpriseAdmin());
			jBType2.setVisible(user.isEnterpriseAdmin());
			
			jbItemNew.setVisible(true);
			// The Edit button appears only when numbers are generated automatically and the user
			// may override them; compare the editability rule set on jTFJobNumber further down.
			jBEditJobNum.setVisible(user.isAutoNumberingOn() && user.isAutoNumAdmin());
			jBCustAdd.setVisible(true);
			jBProjNew.setVisible(true);
			
			jPGeneralInfo.add(Box.createRigidArea(new Dimension(340, 5)));
			Global.p3init(jPGeneralInfo,370, 25,new P3_Labeled_Panel(plpConfig, jCBStatus, "Job Status").setFonts(Global.D14B, Global.D14B));
			Global.p3init(jPGeneralInfo,370,	20, new P3_Labeled_Panel(plpConfig, jPJobNum,"Job Number"));
			Global.p3init(jPGeneralInfo,370,	25, new P3_Labeled_Panel(plpConfig, jTFJobName,"Job Name") );
			Global.p3init(jPGeneralInfo,370,	30, new P3_Labeled_Panel(plpConfig, jPCust,"Customer").setFonts(user.getFontBold(), user.getFontBold()));
			Global.p3init(jPGeneralInfo, 340, 15, new P3_Labeled_Panel(plpConfig, jLCustDetails, "Email").setFonts(Global.D10P, Global.D10P));
			// The account row is added only when the dialog's extflag is set. The same label is
			// still filled by loadCustomer either way.
			if (jrmd.extflag) {
				Global.p3init(jPGeneralInfo, 340, 15, new P3_Labeled_Panel(plpConfig, jLCustAcct, user.getEnterpriseLabel(23)).setFonts(Global.D10P, Global.D10P));
			}
			jPGeneralInfo.add(Box.createRigidArea(new Dimension(340, 5)));	
			
			// Any enterprise value other than "N", including an unset one, shows the selector.
			if ( ! Data_User_Settings.getEnterpriseString("ShowAcctMgrSelector").equals("N")) {
				Global.p3init(jPGeneralInfo,370,20, new P3_Labeled_Panel(plpConfig, jPSales, user.networkdata.getSalesRepListLabel()));
				jBSalesRep.setVisible(user.isEnterpriseAdmin());
			}
			Global.p3init(jPGeneralInfo,370,	30, new P3_Labeled_Panel(plpConfig, jPProj,"Project").setFonts( Global.D14B, Global.D14B));
			
			jPGeneralInfo.add(Box.createRigidArea(new Dimension(340, 5)));	
			if ( ! Data_User_Settings.getEnterpriseString("ShowItemSelector").equals("N")) {
				Global.p3init(jPGeneralInfo, 370, 20, new P3_Labeled_Panel(plpConfig, jPItems, dti.getGeneralItemName()));
			}
			if ( ! Data_User_Settings.getEnterpriseString("ShowPrintTypeSelector").equals("N")) {
				Global.p3init(jPGeneralInfo, 370, 20, new P3_Labeled_Panel(plpConfig, jPType1, user.networkdata.getJobType1ListLabel()));
				// When the list is limited ("Y"), the Add button stays hidden, matching the combo
				// being made non-editable below.
				jBType1.setVisible(user.isEnterpriseAdmin() && ! Data_User_Settings.getEnterpriseString("PrintTypeLimitList").equals("Y"));
			} 
			if ( ! Data_User_Settings.getEnterpriseString("ShowInvtTypeSelector").equals("N")) {
				Global.p3init(jPGeneralInfo, 370, 20, new P3_Labeled_Panel(plpConfig, jPType2, user.networkdata.getJobType2ListLabel()));
				jBType2.setVisible(user.isEnterpriseAdmin() && ! Data_User_Settings.getEnterpriseString("InventoryTypeLimitList").equals("Y"));
			} 
						
			jPGeneralInfo.add(Box.createRigidArea(new Dimension(340, 5)));
			if (user.networkdata.hasSpecialFields()) {
				String label1 = user.networkdata.getCustomLabelValue(7);
				String label2 = user.networkdata.getCustomLabelValue(8);
				String label3 = user.networkdata.getCustomLabelValue(9);
				String label4 = user.networkdata.getCustomLabelValue(10);

				// A label of "NA" or its default "Special n" text leaves that row out. loadData
				// and saveData still handle all four fields.
				if (  !label1.equals("NA") && !label1.equals("Special 1")) {
					Global.p3init(jPGeneralInfo, 320,20, new P3_Labeled_Panel(plpConfig, cSFSpecial1, label1));
				}
				if (  !label2.equals("NA") && !label2.equals("Special 2")) {
					Global.p3init(jPGeneralInfo, 320,20, new P3_Labeled_Panel(plpConfig, cSFSpecial2, label2));
				}
				if (  !label3.equals("NA") && !label3.equals("Special 3")) {
					Global.p3init(jPGeneralInfo, 320,20, new P3_Labeled_Panel(plpConfig, cSFSpecial3, label3));
				}
				if (  !label4.equals("NA") && !label4.equals("Special 4")) {
					Global.p3init(jPGeneralInfo, 320,20, new P3_Labeled_Panel(plpConfig, cSFSpecial4, label4));				
				}
					
				jPGeneralInfo.add(Box.createRigidArea(new Dimension(340, 5)));
			}
			
			Global.p3init(jPGeneralInfo,  370, 25, new P3_Labeled_Panel(plpConfig, jBOwner, "Job/Project Owner"));			
			Global.p3init(jPGeneralInfo, 340, 15, new P3_Labeled_Panel(plpConfig, jlCurrency, "Currency").setFonts(Global.D10B, Global.D10B));
			Global.p3init(jPGeneralInfo,  370, 20, new P3_Labeled_Panel(plpConfig, jCBActive, "Active/Inactive"));
			
			jlCurrency.setForeground(plpConfig.fore);

			// Without auto numbering the job number is typed freely; with it, only jBEditJobNum
			// can unlock the field.
			jTFJobNumber.setEditable(! user.isAutoNumberingOn());
			jTFJobNumber.setDocument(new LimitedStyledDocument(25));	
			jTFJobName.setDocument(new LimitedStyledDocument(50));	
			
			jbProjSelect.setFont(user.getFontBold());
			jbCustSelect.setFont(user.getFontBold());
			jbProjSelect.setMargin(Global.MARGINS1);
			jbCustSelect.setMargin(Global.MARGINS1);
			jbItemSelect.setMargin(Global.MARGINS1);
			jBEditJobNum.setMargin(Global.MARGINS1);
			jBCustAdd.setMargin(Global.MARGINS1);
			jbItemNew.setMargin(Global.MARGINS1);
			jBProjNew.setMargin(Global.MARGINS1);			
			jBSalesRep.setMargin(Global.MARGINS1);			
			jBType1.setMargin(Global.MARGINS1);			
			jBType2.setMargin(Global.MARGINS1);			
			
			// A limited list makes the combo non-editable, which is why loadData must add a stored
			// value that the list lacks.
			jCBType1.setEditable(! Data_User_Settings.getEnterpriseString("PrintTypeLimitList").equals("Y"));	
			jCBType1.setAutoscrolls(true);
			jCBType1.setMaximumRowCount(20);
			
			jCBType2.setEditable(! Data_User_Settings.getEnterpriseString("InventoryTypeLimitList").equals("Y"));	
			jCBType2.setAutoscrolls(true);
			jCBType2.setMaximumRowCount(20);
			
			// The sales rep combo is always editable, so any typed name is kept and passed to
			// job.setSalesRep.
			jCBSalesRep.setEditable(true);
			jCBSalesRep.setAutoscrolls(true);
			jCBSalesRep.setMaximumRowCount(20);
						
			jCBStatus.setAutoscrolls(true);
			jCBStatus.setMaximumRowCount(20);
			
			
			// Bidders is not added here. adjustForJobStatus later inserts either the bidders or
			// the order panel at index 1 and places the other inside jPNotes.
			jTPGeneral.add("Notes",jPNotes);
			jTPGeneral.add("Order",jPOrderInfo);
			jTPGeneral.add("Schedule",jPSchedule);
			jTPGeneral.add("Savings",jPSavings);
			jTPGeneral.add("History",jPHistory);

			jPNotes.setBackground(Global.colorSelected);
			jPOrderInfo.setBackground(Global.colorSelected);
			jPSchedule.setBackground(Global.colorSelected);
			jPSavings.setBackground(Global.colorSelected);
			jPHistory.setBackground(Global.colorSelected);
			
			// Listens on the model, so it runs for every selection change, including those caused
			// by inserting or removing tabs.
			jTPGeneral.getModel().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// save the tab being left, then load the newly selected tab
					if (currentGeneralTab instanceof Job_Panel_Notes) {
						jPNotes.saveData();
					}
					if (currentGeneralTab instanceof Job_Panel_OrderInfo) {
						jPOrderInfo.saveData();
					}
					if (currentGeneralTab instanceof Job_Panel_Bidders) {
						jPBidders.saveData();
					}
					if (currentGeneralTab instanceof Job_Panel_Schedule) {
						jPSchedule.saveData();
					}
					if (currentGeneralTab instanceof Job_Panel_Savings) {
						jPSavings.saveJobData();
					}
					
					// The current tab is updated only after saving, so the save step always
					// targets the panel being left.
					currentGeneralTab = jTPGeneral.getSelectedComponent();
					
					if (currentGeneralTab instanceof Job_Panel_Notes) {
						jPNotes.loadData();
					}
					if (currentGeneralTab instanceof Job_Panel_OrderInfo) {
						jPOrderInfo.loadData();
					}
					if (currentGeneralTab instanceof Job_Panel_Bidders) {
						jPBidders.loadData();
					}
					if (currentGeneralTab instanceof Job_Panel_Schedule) {
						jPSchedule.loadData();
					}
					if (currentGeneralTab instanceof Job_Panel_Savings) {
						jPSavings.loadData();
					}
					if (currentGeneralTab instanceof Job_Panel_History) {
						jPHistory.loadData();
					}
					
				}
			});
			// The tabs were added before this listener existed, so the initial selection fired no
			// event; Notes is index 0 and is recorded by hand.
			currentGeneralTab = jPNotes;
			
		// ***********************************************************************************************
		// Assign Actions to GUI Elements
		// ***********************************************************************************************				
			
			jBCustAdd.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {jrmd.customerAddAction();} });
			jbCustSelect.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) { jrmd.OpenCustManager(); }});
			jbItemSelect.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) { jrmd.launchItemListManager(); }});
			jbItemNew.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) { editItem(); }});
			jbProjSelect.addActionListener(new ActionListener() {  public void actionPerformed(ActionEvent e) {jrmd.jbProjSelectAction(0);}});
			jBProjNew.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				// The wait cursor covers the dialog call. The name passed is the PRJDESC stored in
				// the record, not the current text of jTFJobName.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				jrmd.jbProjNewAction(job.getStringValue("PRJDESC"));		
				setCursor(Cursor.getDefaultCursor());
			}});

			jCBActive.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				// Only reactivation is blocked in read-only mode; unchecking still reaches
				// setActiveStatus.
				if (jrmd.isReadOnly && jCBActive.isSelected()) {
					JOptionPane.showMessageDialog(jCBActive, "This job is set to Read Only and cannot be reactivated from here.\n" +
							"To reactivate it, return to the job list, highlight the job record,\n" +
							"and then check the Active box in the Job Summary Panel at the bottom\n" +
							"of the job list.", "Job Reactivation Advisory", JOptionPane.INFORMATION_MESSAGE);
					jCBActive.setSelected(false);
					return;
				}
				// Calling setSelected in code fires no action event, so only user clicks reach
				// this point, not loadData.
				job.setActiveStatus(jCBActive, jCBActive.isSelected());
				if (jCBActive.isSelected()) {
					jCBActive.setText("Active");
				}
				else {
					jCBActive.setText("Inactive");
				}
				
			} } ); 
			jBType1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {user.networkdata.addToList(jCBType1, 1);} });
			// With the enterprise switch "Y", every selection is also copied into the ORDDATA XML
			// under the "Reprint" node, and likewise for the second type below.
			if (Data_User_Settings.getEnterpriseString("PrintTypeInSpecs").equals("Y")) {
				jCBType1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ParseXML orderdata = job.job_Record.getParseXMLValue("ORDDATA");
						orderdata.setFirstSubNode("Reprint", jCBType1.getSelectedItem().toString());
					} 
				});
			}
			if (Data_User_Settings.getEnterpriseString("InventoryTypeInSpecs").equals("Y")) {
				jCBType2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ParseXML orderdata = job.job_Record.getParseXMLValue("ORDDATA");
						orderdata.setFirstSubNode("InventoryType", jCBType2.getSelectedItem().toString());
					} 
				});
			}
			jBType2.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {user.networkdata.addToList(jCBType2, 2);} });
			jBSalesRep.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {user.networkdata.addToList(jCBSalesRep, 27);} });
			// This writes the sales rep immediately, and it also runs when loadData selects the
			// stored value, because setSelectedItem fires action events.
			jCBSalesRep.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {job.setSalesRep(jCBSalesRep.getSelectedItem().toString(), true);} });
			// This is a one-way unlock: the field stays editable and the button stays hidden for
			// the life of the panel.
			jBEditJobNum.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {jTFJobNumber.setEditable(true);jBEditJobNum.setVisible(false);}});
			jBOwner.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {jrmd.changeJobOwner();} });
			
			jCBStatus.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
				// ignore selection changes while read only or before the job data is loaded
				if (jrmd.isReadOnly) {
					return;
				}
				
				if ( ! jrmd.dataloaded) {
					return;
				}
				
				jCBStatus.hidePopup();
				// The displayed text is converted back to its status byte, which is auto-unboxed
				// when passed to setJobStatus.
				Byte newStatus = Util_JobStatus.getValue(jCBStatus.getSelectedItem().toString());
				// Saving first puts the typed edits into the record before setJobStatus calls
				// jrmd.load_Data_Into_Dialog.
				saveData();
				setJobStatus(newStatus); 
				} 
			});
			
			addComponentListener(new ComponentListener() { public void componentHidden(ComponentEvent i_e) {}
				public void componentShown(ComponentEvent i_e) {}
				public void componentMoved(ComponentEvent i_e) {}
				// Only resizing matters; the other callbacks are required by the interface and do
				// nothing.
				public void componentResized(ComponentEvent i_e) { resizeComponents(); }
		    });
			
			super.setBackground(Global.colorSearch);
			super.setVisible(true);

		} catch (Exception e) { new Exception_Dialog(Global.getParentWindow(jrmd), e, "RFQ Panel Constructor"); }
	}

	public void resizeComponents() {
		// For example, at 1000 by 600 the form becomes 380 by 590 and the tabs 605 by 590, ending
		// at x 995 and leaving 5-pixel margins like the top one.
		Dimension gpSize = this.getSize();
		jPGeneralInfo.setSize(380, gpSize.height-10);
		jTPGeneral.setSize(gpSize.width-395, gpSize.height-10);
	} 
		
	/**
	 * Passing false takes the bidders panel off whichever parent holds it and drops the History
	 * tab. Passing true changes nothing, so the removal is not undone here.
	 */
	public void setBiddersComponentVisible(boolean visible) {
		if ( ! visible) {
			if (jPBidders.getParent() != null) jPBidders.getParent().remove(jPBidders);
			jTPGeneral.remove(jPHistory);
		}
	}

	/**
	 * Same pattern for the order panel, also dropping the Savings and History tabs.
	 */
	public void setOrderComponentsVisible(boolean visible) {
		if ( ! visible) {
			if (jPOrderInfo.getParent() != null) jPOrderInfo.getParent().remove(jPOrderInfo);
			jTPGeneral.remove(jPSavings);
			jTPGeneral.remove(jPHistory);
		}
	}
	
	public void loadData() {
			// Project, customer and item are loaded first; each load sets its button text and the
			// visibility of its New button.
			loadProject();
			loadCustomer();
			loadItem();
			
		    // For a non-editable combo, setSelectedItem ignores a value missing from the list. So
		    // if the record holds "X" and the list lacks it, the check fails, "X" is appended and
		    // then selected.
		    String value = job.getStringValue("Reprint");
		    jCBType1.setSelectedItem(value);
		    if ( ! value.equals(jCBType1.getSelectedItem())) {
		    	jCBType1.addItem(value);
		    	jCBType1.setSelectedItem(value);
		    }
		    value = job.getStringValue("InventoryType");
		    jCBType2.setSelectedItem(value);
		    if ( ! value.equals(jCBType2.getSelectedItem())) {
		    	jCBType2.addItem(value);
		    	jCBType2.setSelectedItem(value);
		    }
		    
		    // Editable, so any stored name becomes the selection even if it is absent from the
		    // list.
		    jCBSalesRep.setSelectedItem(job.getStringValue("SALESREP"));
			
		    jlCurrency.setText(job.getCurrencyString());
		    jBOwner.setText(job.getStringValue("CREATOR"));
			jTFJobNumber.setText(job.getStringValue("PRJREF"));
			jTFJobName.setText(job.getStringValue("PRJDESC"));
			cSFSpecial1.setText(job.getStringValue("EXTPORQ1"));
			cSFSpecial2.setText(job.getStringValue("EXTPORQ2"));
			cSFSpecial3.setText(job.getStringValue("EXTPO1"));
			cSFSpecial4.setText(job.getStringValue("EXTPO2"));
			
				
			// Only a JOBACT byte of 1 counts as active; any other value shows "Inactive".
			boolean active = job.getbyteValue("JOBACT") == 1;
			jCBActive.setSelected(active);
			if (active) {
				jCBActive.setText("Active");
			}
			else {
				jCBActive.setText("Inactive");
			}
			
			// This selection fires the status listener, which returns early unless jrmd.dataloaded
			// is already set.
			jCBStatus.setSelectedItem(Util_JobStatus.getStatus(job.getbyteValue("JOBSTATUS")));
				
			// Every sub-panel is loaded, including bidders, even while it sits inside jPNotes
			// rather than in its own tab.
			jPNotes.loadData();
			jPOrderInfo.loadData();
			jPBidders.loadData();
			jPSchedule.loadData();
			jPSavings.loadData();
			jPHistory.loadData();
			// Run last so the tab placement matches the JOBSTATUS just loaded.
			adjustForJobStatus();

	}
	
	public void adjustForJobStatus() {	
		// The index, not the panel, is kept, so after the swap the same position may show a
		// different panel.
		int sel = jTPGeneral.getSelectedIndex();
		
		// A Swing component has one parent, so placing a panel inside jPNotes takes it out of the
		// tab row. insertTab moves a panel that is already a tab rather than duplicating it, so
		// repeated calls leave one tab at index 1.
		if (Util_JobStatus.isAwarded(job.getbyteValue("JOBSTATUS"))) {
			Global.p3init(jPOrderInfo, jPNotes,true, null);
			jPOrderInfo.setLocation(0, 180);
			// jPNotes.currentPanel is pointed at whichever panel was just embedded, so it always
			// matches the panel inside jPNotes.
			jPNotes.currentPanel = jPOrderInfo;
			jTPGeneral.insertTab("RFQ Suppliers",  null, jPBidders,    "",  1);
			jPBidders.resizeComponents();
			jPOrderInfo.resizeComponents();
		}
		else {
			jPNotes.currentPanel = jPBidders;
			Global.p3init(jPBidders, jPNotes,true, null);
			jPBidders.setLocation(0, 180);
			jTPGeneral.insertTab("Order Info",  null, jPOrderInfo,    "",  1);
			jPBidders.resizeComponents();
			jPOrderInfo.resizeComponents();
		}
		
		jTPGeneral.setSelectedIndex(sel);
	}

	/**
	 * Each combo must have a selection, because getSelectedItem().toString() is called on it. The
	 * bidders and history panels are not saved here.
	 */
	public void saveData() {
		job.job_Record.setValue("PRJREF", jTFJobNumber.getText());
		job.job_Record.setValue("PRJDESC", jTFJobName.getText());
		job.job_Record.setValue("SALESREP", jCBSalesRep.getSelectedItem().toString());
		job.job_Record.setValue("Reprint", jCBType1.getSelectedItem().toString());
		job.job_Record.setValue("InventoryType", jCBType2.getSelectedItem().toString());					
		job.job_Record.setValue("EXTPORQ1", cSFSpecial1.getText());
		job.job_Record.setValue("EXTPORQ2", cSFSpecial2.getText());
		job.job_Record.setValue("EXTPO1", cSFSpecial3.getText());
		job.job_Record.setValue("EXTPO2", cSFSpecial4.getText());
		// P3Util.byteVal turns the checkbox state into the JOBACT byte that loadData tests against
		// 1.
		job.job_Record.setValue("JOBACT", P3Util.byteVal(jCBActive.isSelected()));				
		jPNotes.saveData();
		jPOrderInfo.saveData();
		jPSchedule.saveData();
		jPSavings.saveJobData();
	}

	/**
	 * Read-only jobs and calls made during close-out return without any change or refresh.
	 */
	public void setJobStatus(byte newStatus) {
		if (jrmd.isReadOnly) {
			return;
		}
		if (isCompleting) {
			return;
		}

		
		// Ordinary statuses are set and logged directly; on failure the message is shown and the
		// refresh steps below are skipped.
		if (newStatus!=Util_JobStatus.COMPLETE && newStatus != Util_JobStatus.CANCELED) {
			try {
				job.setAndLogJobStatusChange(newStatus);
			}
			catch(Exception jse) {
				JOptionPane.showMessageDialog(jrmd, "Cannot modify Job Status\nReason: " + jse.getMessage());
				return;
			}
		}
		else {
			// Complete and canceled go through Job_CloseOut_Dialog instead. The flag is set around
			// it so that re-entry during the dialog returns at once.
			isCompleting = true;
			Job_CloseOut_Dialog jcod = new Job_CloseOut_Dialog(jrmd, newStatus);
			jcod.dispose();
			isCompleting = false;
		}
		
		// Reloads the dialog, then menus, tab layout and rights, so that every part reflects the
		// new status.
		jrmd.load_Data_Into_Dialog();
		jrmd.adjustMenusForStatus();
		adjustForJobStatus();
		jrmd.adjustForEnterpriseRights();

	}
	
	public void editItem() {
		
		// Read-only jobs get an advisory naming the item label and make no change.
		if (jrmd.isReadOnly) {
			String itmLbl = Data_TableItems.get_Pointer().getGeneralItemName();
			JOptionPane.showMessageDialog(this, "The job is open on a read only basis,\n" +
					"so you cannot modify the " + itmLbl + " code.", "Read Only Advisory", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			String code = job.job_Record.getItemCode();
			
			Data_Row_Item rec = dti.getItemRecord(code);
			
			// With no record for the job's code, a new one is created, seeded from the job name,
			// and opened in the editor. Only a non-null result is linked to the job, by its value
			// 0, and shown.
			if (rec == null) {	
				rec = dti.createNewRecord("");
				rec.setValue(2, "Y");
				rec.setValue(7,jTFJobName.getText() ); 
		
				rec = Item_Editor_Dialog.openItem(jrmd, rec, true);
				if (rec != null) {
					job.job_Record.setItemCode(rec.getValue(0));
					loadItem();
				}
			}
			else {
				// When a record already exists, the list manager is opened instead of an editor.
				jrmd.launchItemListManager();
			}
		} catch (Exception e) { Util_Text_Area_LogViewer_Dialog.showThrowableLog(jrmd, e, "Exception Editing Item"); }	
		
		// Exceptions inside the try are caught and logged above, so the cursor is restored on both
		// paths.
		setCursor(Cursor.getDefaultCursor());

	}
	
	
	
	public void loadItem() {
		
		String itemCode = job.job_Record.getItemCode();
		Data_Row_Item rec = dti.getItemRecord(itemCode);
		if (rec != null) {
			jbItemSelect.setText(rec.getVisibleCode());
			jbItemSelect.setHorizontalAlignment(SwingConstants.LEFT);
			jbItemNew.setVisible(false);
		}
		else {
			// A code with no record shows, for example, "*** AB12 (missing record)" and keeps New
			// visible so a record can be created.
			if (itemCode.length() > 0) {
				jbItemSelect.setText("*** " + itemCode + " (missing record)");
				jbItemSelect.setHorizontalAlignment(SwingConstants.CENTER);
				jbItemNew.setVisible(true);
			}
			else {
				jbItemSelect.setText("Select " + dti.getGeneralItemName());
				jbItemSelect.setHorizontalAlignment(SwingConstants.CENTER);
				jbItemNew.setVisible(true);			
			}	
		}
		
		
	}
	
	public void loadCustomer() {			
				
		String custInx= job.getStringValue("JOBDEPTNUM");
		// The customer is looked up through the dialog's customer table by the JOBDEPTNUM id; on a
		// hit its values fill the account label and the one shown as "Email".
		Data_Row_Customer cr = jrmd.dtc.getCustomerRecordByID(custInx);
		
		if (cr != null) {
			jbCustSelect.setText(cr.toString());
			jBCustAdd.setVisible(false);
			jLCustAcct.setText(cr.getVal(19));
			jLCustDetails.setText(cr.getVal(11));
			
		}
		else {
			// Without a record, the stored JOBDEPT name or the default prompt is shown, and New
			// stays visible.
			String coname = job.getStringValue("JOBDEPT");
			
			if (coname.length()>0) {
				jbCustSelect.setText(coname);
				jBCustAdd.setVisible(true);
			}
			else {
				jbCustSelect.setText("Select Customer");
				jBCustAdd.setVisible(true);
			}
		}
	}
	
	public void loadProject() {	
		
		// A linked project, or a stored JOBCAT name, counts as having a project: add and select
		// are disabled and view and remove are enabled.
		if (job.hasProject()) {
			jbProjSelect.setText(job.myProject.toString());
			jbProjSelect.setHorizontalAlignment(SwingConstants.LEFT);
			jBProjNew.setVisible(false);
			jrmd.jmiAddProj.setEnabled(false);
			jrmd.jmiSelProj.setEnabled(false);
			jrmd.jmiVProj.setEnabled(true);
			jrmd.jmiVInv.setEnabled(true);
			jrmd.jmiVProp.setEnabled(true);
			jrmd.jmiRemove.setEnabled(true);
		}
		else {	
			String coname = job.getStringValue("JOBCAT");
			if (coname.length() > 0) {
				jbProjSelect.setText(coname);
				jbProjSelect.setHorizontalAlignment(SwingConstants.LEFT);
				jBProjNew.setVisible(false);
				jrmd.jmiAddProj.setEnabled(false);
				jrmd.jmiSelProj.setEnabled(false);
				jrmd.jmiVProj.setEnabled(true);
				jrmd.jmiVInv.setEnabled(true);
				jrmd.jmiVProp.setEnabled(true);
				jrmd.jmiRemove.setEnabled(true);
				
			}
			else {
				// With neither, the prompt is centred and the menu items are flipped to their
				// opposite states.
				jbProjSelect.setText("Select Project/Proposal");
				jbProjSelect.setHorizontalAlignment(SwingConstants.CENTER);
				jBProjNew.setVisible(true);
				jrmd.jmiAddProj.setEnabled(true);
				jrmd.jmiSelProj.setEnabled(true);
				jrmd.jmiVProj.setEnabled(false);
				jrmd.jmiVInv.setEnabled(false);
				jrmd.jmiVProp.setEnabled(false);
				jrmd.jmiRemove.setEnabled(false);
			}	
		}

	}

	
}
