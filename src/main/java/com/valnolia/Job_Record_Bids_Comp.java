/*
 * Shows a dialog that compares suppliers' bids on one job. It has one tab per item when the job is
 * an assortment, and otherwise one tab per version. Each tab holds a sortable table and two
 * charts. The table has one row per bidder plus an "Average Bid" row and a savings row. The
 * constructor builds supLabels through loadMatricies before any tab is created, because each
 * BidComparisonTable sizes itself from that array. Edits to the implied-quantity field are written
 * into the job record, and fireDataChanged then refreshes every tab. Award, details and reminder
 * actions map the selected view row back to a bidder_List index through the current tab's
 * sortkeys.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class Job_Record_Bids_Comp
    extends JDialog
{
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	/**
	 * Holds this dialog until the first windowOpened event clears it, so the start-up tip is shown
	 * only on the first opening.
	 */
	JDialog activation_this = null;
	
	JMenuBar jmb = new JMenuBar();
	JMenu jmWindow = new JMenu("Window");
	JMenu jmJob = new JMenu("Job");
	JMenu jmBid = new JMenu("Bid");
	JMenu jmPrint = new JMenu("Reports");
	JMenu jmHelp = new JMenu("Help");

	JMenuItem jmiOK = new JMenuItem("Close");
	
	JMenuItem jmiAward = new JMenuItem("Award Job");
	JMenuItem jmiRemind = new JMenuItem("Send Reminder");
	JMenuItem jmiUpdate = new JMenuItem("Update Prices");
	JMenuItem jmiDetails = new JMenuItem("View Details");
	
	JMenuItem jmiBidRpt = new JMenuItem("Job Details/Bid Report");
	JMenuItem jmiCompRpt = new JMenuItem("Bid Comparison Report");
	
	JMenuItem jmiStartUp = new JMenuItem("Start Up Tips");
	JMenuItem jmiEMS = new JMenuItem("Email P3Support");
	JMenuItem jmiHelp = new JMenuItem("Help");

    JButton   jBReport      = new JButton("Bid Report");
    JButton   jBAward     = new JButton(" Award Job ");	
    JButton   jBRemind     = new JButton("Send Reminder");	
    JButton   jBUpdate     = new JButton("Update Prices");	
    JButton   jBClose      = new JButton("   Close   ");	
	JLabel    jLSealed     = new JLabel("", SwingConstants.LEFT);
	
	JLabel jLImpPrice = new JLabel("Implied Price Calculator (enter quantity)", SwingConstants.RIGHT);
	Util_Quantity_Field jTFImpliedQty  = new Util_Quantity_Field(0, 12);
	JTabbedPane jTPGrids = new JTabbedPane();
	
	/**
	 * Holds one label per bidder, followed by the two summary labels; its length is the row count
	 * of every comparison table.
	 */
	String[] supLabels = new String[0];
	Job_Record_Master_Dialog parent;
	Job_Record_Data job;	
	int baseFont = 10;

    //////////////////////////////////////////////////
	// CONSTRUCTOR (HOUSEKEEPING) ////////////////////
    //////////////////////////////////////////////////

	public Job_Record_Bids_Comp(Job_Record_Master_Dialog input_Parent, boolean modality, Job_Record_Data input_Job)
	{
		// The superclass call must come first; the modality flag decides whether opening this
		// dialog blocks its parent.
		super(input_Parent, modality);
		parent = input_Parent;
		activation_this = this;
		job = input_Job;
		super.setJMenuBar(jmb);
		jmb.setBackground(Global.colorMenuBar);
		jmb.add(jmWindow);
		jmb.add(jmJob);
		jmb.add(jmBid);
		jmb.add(jmPrint);
		jmb.add(jmHelp);
		// Glue in a JMenuBar takes up the spare width, so the components added after it are pushed
		// toward the right end of the bar.
		jmb.add(Box.createHorizontalGlue());
		Global.p3init(jBReport,   jmb, true, null,       135, 25, 5, 5);	
		Global.p3init(jBAward,    jmb, true, null,       135, 25, 5, 5);	
		Global.p3init(jBRemind,   jmb, true, null,       135, 25, 5, 5);	
		Global.p3init(jBUpdate,   jmb, true, null,       135, 25, 5, 5);	
		Global.p3init(jBClose,	  jmb, true, null,       135, 25, 5, 5);	

		jmWindow.add(jmiOK);
		
		jmBid.add(jmiDetails);		
		jmJob.add(jmiAward);
		jmJob.add(jmiRemind);
		jmJob.add(jmiUpdate);
		
		jmPrint.add(jmiBidRpt);
		jmPrint.add(jmiCompRpt);
		jmHelp.add(jmiHelp);
		jmHelp.add(jmiStartUp);
		jmHelp.add(jmiEMS);
		
		jmiStartUp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Start_Up_Tips_Dialog.showStartUpTip(jmb, 5, true);
			} 
		});
		jmiEMS.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Send_Email_Now_Dialog.sendSupportEmail(jBClose);
			} 
		});
		
		jmiCompRpt.setToolTipText("Print bid comparison report");
		jmiDetails.setToolTipText("View bid details");
		jBRemind.setToolTipText("Send reminder to selected supplier");
		jBUpdate.setToolTipText("Get on-line price updates for this job");
		jBAward.setToolTipText("Award job to selected supplier");
		jBClose.setToolTipText("Close screen save changes");
		
		Global.p3init(jLSealed,       super.getContentPane(), true, Global.D11B, 400, 20,   5, 5);
		Global.p3init(jLImpPrice,     super.getContentPane(), true, Global.D11B, 300, 20, 415, 5);
		Global.p3init(jTFImpliedQty,  super.getContentPane(), true, Global.D11B,  70, 20, 720, 5);
		Global.p3init(jTPGrids,       super.getContentPane(), true, Global.D12B, 785, 490, 5, 25);
		
		jLImpPrice.setForeground(new Color(187,0,0));
		
		super.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowOpened(WindowEvent e)
				{
					// A null field means the tip was already shown for this dialog, so later
					// openings return at once.
					if(null == activation_this) return;
					Start_Up_Tips_Dialog.showStartUpTip(jmb, 5);
					activation_this = null;
				}
				
				@Override
				public void windowClosing(WindowEvent e)
				{
					thisWindowClosing();
				}
			});

	
		jmiOK.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButton_OKMouseClicked();
				}
			});
		
		jBClose.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButton_OKMouseClicked();
				}
			});
		
		jmiHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Any failure to open the browser is caught and dropped, so no error reaches the
				// user.
				try {BrowserLauncher.openURL(Global.helpURL+"comparebids.html");}
				catch(Exception e1){}
			}
		});

		jBAward.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButton_AwardMouseClicked();
				}
			});
		
		jmiAward.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButton_AwardMouseClicked();
				}
			});
		
		jmiDetails.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButton_DetailsMouseClicked();
				}
			});
		
		jBReport.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					runBiddingReport();
				}
			});
		
		jmiBidRpt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runBiddingReport();
			}
		});
		
		jmiCompRpt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runBidComparisonReportAction();
			}
		});
		
		jmiRemind.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				sendRFQReminder();
			}
		});
		
		jBRemind.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				sendRFQReminder();
			}
		});
		
		jmiUpdate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updatePricesAction();
			}
		});
		
		jBUpdate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updatePricesAction();
			}
		});
		
		// The field is seeded before the tabs are built and before its document listener is
		// attached, so this setValue does not write back to the record or refresh tabs that do not
		// yet exist.
		jTFImpliedQty.setValue(job.job_Record.getStringValue("IMPLQNT"));
		super.setTitle("Compare Bids for Job: " + job.toString());
		// This must run before the tabs are created: BidComparisonTable sizes its slope and
		// intercept arrays from supLabels.length, which is 0 until this call.
		loadMatricies();
		if (job.dataRFQMatrix.assortment)  // if assortment 
		{			
			// for each item create a panel with a comparison table and charts
			for (int i = 0; i < job.dataRFQMatrix.itm.getRowCount(); i++)
			{
				// The loop index doubles as the item index for the panel. For example, a first
				// item named "Brochure" gets the tab "Item 1: Brochure", and names are cut to 25
				// characters.
				jTPGrids.insertTab("Item " + (i + 1) + ": " + P3Util.trimToMax(job.dataRFQMatrix.itm.getRowAt(i).getValue1stSubNode("Name"), 25), null, new GridComparisonPanel(i), "", i);				
			}
		}
		else
		{	// if not assortment use vtm index 
			// With no versions, a single tab is still built at index 0, so there is always at
			// least one GridComparisonPanel for the other methods to cast.
			if(job.dataRFQMatrix.vtm.getRowCount() == 0)
			{
				jTPGrids.insertTab("Bid Information", null, new GridComparisonPanel(0), "", 0);
			}
			else
			{
				for (int i = 0; i < job.dataRFQMatrix.vtm.getRowCount(); i++)
				{
					jTPGrids.insertTab("Version " + (i + 1) + ": " + P3Util.trimToMax(job.dataRFQMatrix.vtm.getValueAt(i, 0).toString(), 25), null, new GridComparisonPanel(i), "", i);				
				}				
			}
		}
		P3Util.setTabbedPaneComponentBorders(jTPGrids, Global.BORDERS);

		jLSealed.setText(job.dataRFQMatrix.getBidsDueString());
		
		// Each insert, removal or attribute change writes the whole text back and refreshes every
		// tab. Typing "500" one key at a time therefore causes three refreshes.
		jTFImpliedQty.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				jTextField_Implied_QtyChangedUpdate();
			}
			
			public void insertUpdate(DocumentEvent e)
			{
				jTextField_Implied_QtyChangedUpdate();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				jTextField_Implied_QtyChangedUpdate();
			}
		});
		
		// Switches the quantity field to its editing form while focused and back to its display
		// form when focus leaves.
		jTFImpliedQty.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				jTFImpliedQty.setToEdit();
			}
			@Override
			public void focusLost(FocusEvent e)
			{
				jTFImpliedQty.setToDisplay();
			}
		});

		// Rights are applied after the buttons are placed; this call only changes the visibility
		// of the reminder and award buttons.
		adjustForEnterpriseRights();
		// With a null layout, every component keeps the absolute bounds given to it earlier. The
		// dialog therefore gets a fixed size and cannot be resized.
		super.getContentPane().setLayout(null);
		super.setSize(810, 590);
		super.setResizable(false);
		super.setLocationRelativeTo(parent);
		Point p = super.getLocation();
		// Centres the dialog on the parent, then moves it 10 pixels down.
		super.setLocation(p.x + 0, p.y + 10);
	}

	/**
	 * Rebuilds the row labels from bidder_List. With two bidders, index 0 and 1 are the bidders, 2
	 * is "Average Bid" and 3 is the savings label. A bid whose BDAWARD byte is 1 gets the "WINNER
	 * - " prefix. The existing tables read supLabels directly, so only their label text and row
	 * count follow this rebuild.
	 */
	private void loadMatricies()
	{
		int supCount = job.bidder_List.size();
		supLabels = new String[supCount + 2];
		supLabels[supCount] = "Average Bid";
		supLabels[supCount+1] = "Saving Opportunity (Average - Lowest Bid)";
		for(int i = 0 ; i < supCount ; i++)
		{
			Data_RFQ_Bid rec = job.bidder_List.get(i);
			String slbl = "";
			if (rec.getbyteValue("BDAWARD") == 1) slbl = "WINNER - ";
			slbl += rec.getStringValue("BDNAME") + " - " + rec.getStringValue("BDEMAIL");
			supLabels[i] = slbl;
		}		
	}
	
	/**
	 * "SendRFQs" controls the reminder button and "CanAward" the award button, both read from the
	 * current user's enterprise record.
	 */
	private void adjustForEnterpriseRights()
	{
		ParseXML userRec = user.getMyEnterpriseRecord();
		boolean vis = Data_Network.hasRight(userRec, "SendRFQs");
		jBRemind.setVisible(vis);
		vis = Data_Network.hasRight(userRec, "CanAward");
		jBAward.setVisible(vis);
	}
	
    //////////////////////////////////////////////////////////////////
	// WINDOW CONTROL METHODS
    //////////////////////////////////////////////////////////////////
    
	void thisWindowClosing()
	{
		setVisible(false);
		dispose();
	}
    
	public void jButton_OKMouseClicked()
	{
		thisWindowClosing();
	}

	public void jButton_AwardMouseClicked()
	{
		// Passes -1 when no bidder row is selected. Afterwards it notifies the job's bidder table
		// model so any view on it repaints.
		Job_Award_Dialog.awardThisJob(this, job, getSelectedSupplierIndex());
		job.bidder_Table_Model.fireTableDataChanged();
	}
	
	/**
	 * Turns the selection in the visible tab into a bidder_List index. It returns -1 when there is
	 * no tab, no selected row, or the selected view row is one of the two summary rows. With three
	 * bidders, for example, view rows 3 and 4 give -1.
	 */
	public int getSelectedSupplierIndex()
	{
		Component c = jTPGrids.getSelectedComponent();
		if(c == null) return -1;
		GridComparisonPanel gcp = (GridComparisonPanel)c;
		int sel = gcp.jTCompTable.getSelectedRow();
		if(sel != -1 && sel < job.bidder_List.size())
		{
			// The view row is looked up in sortkeys because the table shows rows in sorted order.
			// If view row 0 holds the bidder stored at index 2, this returns 2.
			int realrow = (Integer)gcp.table.sortkeys.get(sel); 
			return realrow ;
		}
		return -1;
	}
	
	/**
	 * Opens the bid dialog for the selected bidder, then releases it. It then recalculates the IPC
	 * values of every bidder's matrix, reloads the implied quantity from the record and refreshes
	 * all tabs so edited bids show up.
	 */
	public void jButton_DetailsMouseClicked()
	{
		int sel = getSelectedSupplierIndex();
		if(sel != -1 && sel < job.bidder_List.size())
		{
			Job_Record_Bid_Dialog dialog = new Job_Record_Bid_Dialog(parent, sel, job);
			dialog.dispose();
			Data_RFQ_Matrix nextMatrix;

			for(int bm = 0 ; bm < job.bidder_List.size() ; bm++)
			{
				nextMatrix = job.getBidderMatrix(bm);
				if(nextMatrix != null) nextMatrix.recalculateIPCValues();
			}
			jTFImpliedQty.setValue(job.job_Record.getStringValue("IMPLQNT"));
			fireDataChanged();
		}
		else{javax.swing.JOptionPane.showMessageDialog(this
		    		,"You need to select a bidder before you can view it."
		    		,"No Bidder Selected"
		    		,javax.swing.JOptionPane.ERROR_MESSAGE);}
	}

	/**
	 * Only double clicks open the details; single clicks just select a row.
	 */
	public void clickedBidTableAction(MouseEvent e)
	{
		if(e.getClickCount() > 1) jButton_DetailsMouseClicked();
	}

	public void runBidComparisonReportAction()
	{
		// Runs the print dialog for this job and releases it once setVisible returns. Like the
		// bidding report, it passes -2 where the reminder passes a bidder index.
		Job_Print_Dialog jpd = new Job_Print_Dialog(parent, job, 2202, -2);
		jpd.setLocationRelativeTo(this);
		jpd.setVisible(true);
		jpd.dispose();		
	}
	
	public void runBiddingReport()
	{
		Job_Print_Dialog jpd = new Job_Print_Dialog(parent, job, 2201, -2);
		jpd.setLocationRelativeTo(this);
		jpd.setVisible(true);
		jpd.dispose();		
	}
	
	/**
	 * Used to give a read-only view: the reminder button moves into the first button slot, and the
	 * award, update and details actions are hidden.
	 */
	public void turnOffEditingActions()
	{
		jBRemind.setLocation(new Point(5, 5));
		jmiDetails.setVisible(false);
		jBAward.setVisible(false);
		jBUpdate.setVisible(false);
	}

	public void sendRFQReminder()
	{
		// Sends -1 when no bidder row is selected; the print dialog gets the index as it is.
		int sel = getSelectedSupplierIndex(); 
		Job_Print_Dialog jpd = new Job_Print_Dialog(parent, job, 2003, sel);
		jpd.setLocationRelativeTo(this);
		jpd.setVisible(true);
		jpd.dispose();	
		fireDataChanged();
	}
	
	/**
	 * Checks permission in this order: users without a "Y" network licence, then the job's creator
	 * (email compared ignoring case), then users whose role is 0. Anyone else gets an error
	 * message and returns before any refresh. After the price dialog, labels are rebuilt and all
	 * tabs are refreshed.
	 */
	public void updatePricesAction()
	{
		if (user.network_License.compareTo("Y") != 0)
		{
			new AdminPriceGet_Dialog(this, job);
		}
		else if (user.user_Email.equalsIgnoreCase(job.job_Record.getStringValue("CREATOR")))		//if the creator of job then allow get prices
		{	
			new AdminPriceGet_Dialog(this, job);
		}
		else if (user.getUserRole() == 0)
		{	
			new AdminPriceGet_Dialog(this, job);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "You are not the owner of this job." +
					"Only the owner  \nor an Administrator can perform this function.\n", "You Are Not The Owner", JOptionPane.ERROR_MESSAGE);
			return;
		}
		loadMatricies();
		GridComparisonPanel componentAt;
		for (int tp = 0; tp < jTPGrids.getTabCount(); tp++)
		{
			componentAt = (GridComparisonPanel)jTPGrids.getComponentAt(tp);
		}
		// Writes the current implied quantity back to the job record, which also refreshes every
		// tab once before the final refresh.
		jTextField_Implied_QtyChangedUpdate();
		fireDataChanged();
	}

	/**
	 * Repaints every tab's table and both charts. The last column's header text depends on the
	 * implied quantity, and fireTableDataChanged does not rebuild the column model. The new "IPC:
	 * ..." name is therefore copied into the column's header value by hand.
	 */
	public void fireDataChanged()
	{
		for(int i = 0 ; i < jTPGrids.getTabCount() ; i++)
		{
			GridComparisonPanel gcp = (GridComparisonPanel)jTPGrids.getComponentAt(i);
			TableColumnModel tcm = gcp.jTCompTable.getColumnModel();
			String str = gcp.table.getColumnName( tcm.getColumnCount() - 1);
			tcm.getColumn(tcm.getColumnCount() - 1).setHeaderValue(str);
			gcp.table.fireTableDataChanged();
			gcp.jTCompTable.repaint();
			gcp.chart1.fireDataChanged();
			gcp.chart1.repaint();
			gcp.chart2.fireDataChanged();
			gcp.chart2.repaint();
		}
		
	}

	public void jTextField_Implied_QtyChangedUpdate()
	{
		job.job_Record.setValue("IMPLQNT", jTFImpliedQty.getText());
		fireDataChanged();
	}	
	
	/**
	 * One tab of the dialog. A response-field selector and a cost-display selector drive a shared
	 * table model, a cell renderer and two charts, all built for one item or version index.
	 */
	public class GridComparisonPanel extends JPanel
	{
		JScrollPane jSPCompTable = new JScrollPane();
        JTable jTCompTable = new JTable();
        ChartComp chart1 = null;
        ChartComp chart2 = null;
        BidComparisonTable table = null; 
        JLabel    jLRespField    = new JLabel("Comparing responses for", SwingConstants.RIGHT);        
        JComboBox jCBResponseField    = new JComboBox();
        String[] sATableDispOpt = {"Total Cost", "Cost per Unit", "Cost per 1000"};
        JComboBox jCBTableDispOpt    = new JComboBox(sATableDispOpt);
        JLabel    jLTableDispOpt    = new JLabel("Display Cost in table as ", SwingConstants.RIGHT);        
        int currentSortColumn = 0;
    	DataCellRenderer dataCellRenderer;
    	/**
    	 * Column 0 holds Color objects, so this renderer paints each cell's background with its
    	 * value and shows no text.
    	 */
    	DefaultTableCellRenderer colorRenderer = new DefaultTableCellRenderer()
        {
			@Override
			public void setValue(Object color)
			{
				setBackground((Color)color);
			}
        };
		
        //////////////////////////////////////////////////
//	    CONSTRUCTOR (HOUSEKEEPING) ////////////////////
        //////////////////////////////////////////////////
		
		private GridComparisonPanel(int index)
		{
			// Null layout, so child bounds come from the p3init calls below; the true argument
			// turns on double buffering.
			super(null, true);
			// Starts with field 0; the field is set again from the response combo further down and
			// in refreshDisplay.
			dataCellRenderer = new DataCellRenderer(index, 0);
			table = new BidComparisonTable(index);
			jTCompTable.setModel(table);
			jTCompTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					clickedBidTableAction(e);
				}
			});
			
			chart1 = new ChartComp(0, "Cost vs Quantity", job, index, 0);
			chart2 = new ChartComp(1, "Cost per Unit vs Quantity", job, index, 0);
			
			Global.p3init(jLRespField,    this, true, Global.D11P, 150, 20,   5,  5);
			Global.p3init(jCBResponseField, this, true, Global.D11B, 300, 20, 160,  5);
			Global.p3init(jLTableDispOpt, this, true, Global.D11P, 190, 20, 465,  5);
			Global.p3init(jCBTableDispOpt, this, true, Global.D11B, 120, 20, 660,  5);
			Global.p3init(jSPCompTable,   this, true, Global.D10P, 780,150,   0, 30);
			Global.p3init(chart1,   this, true, Global.D10P, 388, 280,   0, 182);
			Global.p3init(chart2,   this, true, Global.D10P, 388, 280, 391, 182);

			jSPCompTable.setFont(Global.D12B);
			jSPCompTable.setVerticalScrollBarPolicy  (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			jSPCompTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jSPCompTable.getViewport().add(jTCompTable);
			jTCompTable.setFont(Global.D10P);
            // The combo items are the ResponseField nodes of this table's fields, so its indices
            // match the field numbers used by the table, renderer and charts.
            jCBResponseField.setModel(new DefaultComboBoxModel(
            		table.fields.findOccurancesOf("ResponseField", new ArrayList<ParseXML>()).toArray()));
            jCBResponseField.setEditable(false);
            // There must be at least one ResponseField: selecting index 0 of an empty combo model
            // throws IllegalArgumentException.
            jCBResponseField.setSelectedIndex(table.selectedResponseField);
            jCBResponseField.addActionListener(new ActionListener()
            	{
					public void actionPerformed(ActionEvent e)
					{
						refreshDisplay();
					}
            	});
            
    		jCBTableDispOpt.addActionListener(new ActionListener() 
    		{  
    			public void actionPerformed(ActionEvent e) 
    			{
    				// The option's position becomes the table's cost conversion: 0 for total cost,
    				// 1 for cost per unit and 2 for cost per 1000, following sATableDispOpt.
    				table.convertCostTo = jCBTableDispOpt.getSelectedIndex(); 	
    				table.fireTableDataChanged();
    			} 
    		});
    		
    		jCBTableDispOpt.addActionListener(new ActionListener() 
    		{
    			public void actionPerformed(ActionEvent e) 
    			{
    				table.fireTableDataChanged();
    			} 
    		});
    		
            // A single click on a header re-sorts by that column's model index, and only when it
            // differs from the last sorted column. The sort is ascending by string key.
            jTCompTable.getTableHeader().addMouseListener(new MouseAdapter()
            	{
					public void mouseClicked(MouseEvent e)
					{
						TableColumnModel columnModel = jTCompTable.getColumnModel();
						int viewColumn = columnModel.getColumnIndexAtX(e.getX());
						int column = jTCompTable.convertColumnIndexToModel(viewColumn);
						if(e.getClickCount() == 1 && column != -1 && column != currentSortColumn)
						{
							table.setSort(column);
							table.fireTableDataChanged();
							currentSortColumn = column;
						}
					}
            	});
			
            
			jTCompTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			dataCellRenderer.setField(jCBResponseField.getSelectedIndex());
			TableColumnModel tcm = jTCompTable.getColumnModel();
			int tcc = jTCompTable.getColumnCount();
			// Gives the supplier column whatever width the fixed columns leave. With a 780-pixel
			// pane and three quantities (tcc = 7), this is 780 - 10 - 120 - 80 - 180 - 25 = 365.
			int supwidth = jSPCompTable.getWidth() - 10 - 120 - 80 - 60*(tcc - 4) - 25;
			// Sets widths by role: color swatch, supplier, response, then one column per quantity,
			// with the IPC column last.
			for(int i = 0 ; i < table.getColumnCount() ; i++)
			{
				if (i == 0)
				{
					tcm.getColumn(i).setPreferredWidth(10);
					tcm.getColumn(i).setCellRenderer(colorRenderer);
				}
				else if (i == 1)
				{
					tcm.getColumn(i).setPreferredWidth(supwidth);
					tcm.getColumn(i).setCellRenderer(dataCellRenderer);
				}
				else if(i == 2)
				{
					tcm.getColumn(i).setPreferredWidth(120);
					tcm.getColumn(i).setCellRenderer(dataCellRenderer);					
				}
				else if(i == tcc - 1)
				{
					tcm.getColumn(i).setPreferredWidth(80);
					tcm.getColumn(i).setCellRenderer(dataCellRenderer);					
				}
				else
				{
					tcm.getColumn(i).setPreferredWidth(60);
					tcm.getColumn(i).setCellRenderer(dataCellRenderer);					
				}
			}
			// Runs once at the end so the table, renderer and charts all start on the combo's
			// current field.
			refreshDisplay();
		}
		
		/**
		 * Applies the chosen response field to the table, renderer and charts. If the node's
		 * "Type" cannot be read, type stays empty. The charts and cost-display controls are shown
		 * only for the three cost types. For a cost field, the display combo is set to that
		 * field's own cost form, which its listeners copy into convertCostTo.
		 */
		private void refreshDisplay()
		{
			int sel = jCBResponseField.getSelectedIndex();
			table.setField(sel);
			dataCellRenderer.setField(sel);
			table.fireTableDataChanged();			
			String type = "";
			try{type = ((ParseXML) jCBResponseField.getSelectedItem()).getNodeParm("Type");} 
			catch (Exception e){}
			boolean vis =  (type.equals("Cost")
 						 || type.equals("Cost per Unit")
 						 || type.equals("Cost per 1000")); 
			chart1.setVisible(vis);
			chart2.setVisible(vis);
			chart1.setFieldIndex(sel);
			chart2.setFieldIndex(sel);
			jCBTableDispOpt.setVisible(vis);
			jLTableDispOpt.setVisible(vis);
			if(vis)
			{
				if(type.equals("Cost"))           jCBTableDispOpt.setSelectedIndex(0);
				if(type.equals("Cost per Unit"))  jCBTableDispOpt.setSelectedIndex(1);
				if(type.equals("Cost per 1000"))  jCBTableDispOpt.setSelectedIndex(2);
			}
		}
		
		/**
		 * Right-aligns numeric fields and left-aligns the rest. Bidder cells holding manually
		 * entered values get a tooltip and a highlight color.
		 */
		private class DataCellRenderer extends DefaultTableCellRenderer
		{
			int fieldIndex = 0;
			int versionIndex = 0;
			
			public DataCellRenderer(int v, int f)
			{
				versionIndex = v;
				setField(f);
			}
			
			private void setField(int f)
			{
				fieldIndex = f; 
				if(job.dataRFQMatrix.isNumericField(versionIndex, f)) setHorizontalAlignment(RIGHT);
				else setHorizontalAlignment(LEFT);				
			}

			@Override
			public Component getTableCellRendererComponent(JTable intable, Object value, boolean isSelected, boolean hasFocus, int row, int col)
			{
				// One renderer instance paints every cell, so the background and tooltip are reset
				// on each call. Otherwise a manual-entry highlight would carry over to the next
				// cell.
				setBackground(Color.white);
				setToolTipText(null);
				Component c = super.getTableCellRendererComponent(intable, value, isSelected, hasFocus, row, col);
				int realrow = (Integer)table.getRealRow(row); 
				// The last two model rows are the average and savings rows, which always get the
				// unselected color.
				if(realrow < table.getRowCount() - 2)
				{
					// Supplier, response and IPC columns never carry manual-entry marks; returning
					// here keeps the white background set above.
					if(col <= 2 || col >= table.getColumnCount() - 1) return c;
					Data_RFQ_Matrix nextMatrix = job.getBidderMatrix(realrow);
					String mei = "";
					// Column 3 is quantity 0, so col - 3 gives the quantity index; an empty result
					// means the value was not entered by hand.
					if(nextMatrix != null) mei = nextMatrix.getManualEntryInfo(versionIndex, col - 3, fieldIndex);
					if(! mei.equals("") )
					{
						setToolTipText(mei);
						if(isSelected) setBackground(Global.colorManualBidSelected);
						else           setBackground(Global.colorManualBid);
					}
				}
				else
				{
					setBackground(Global.colorUnselected);
				}
				return c;
			}
		}
	}

    /**
     * Table model for one tab. Column 0 is a color swatch, 1 the supplier, 2 the response status,
     * 3 onward one per quantity, and the last the IPC column. Rows are the bidders followed by the
     * average and savings rows, shown in the order held in sortkeys.
     */
    public class BidComparisonTable extends AbstractTableModel
    {
		int index = 0;
		int selectedResponseField = 0;
    	int colCount = 0;
    	int fieldCount = 0;
    	double[][] slopes;
    	double[][] intercepts;
    	ParseXML quantities = new ParseXML("Quantities");
    	ParseXML fields = new ParseXML("ResponseFields");
    	ArrayList sortkeys = null;
    	int convertCostTo = -1;
    	
		public BidComparisonTable(int inindex)
		{
			index = inindex;			
			// Quantities and response fields come from the matrix's top level first. For an
			// assortment, they are replaced by those of the index-th Item.
			quantities.setChildren(job.dataRFQMatrix.getNodes().getChildren().getFirstSubNode("Quantities").getChildren()); 
			fields.setChildren(job.dataRFQMatrix.getNodes().getChildren().getFirstSubNode("ResponseFields").getChildren()); 
			if(job.dataRFQMatrix.assortment)			
			{
				ParseXML item = job.dataRFQMatrix.getNodes().getChildren().getFirstSubNode("Items").getNthSubNode("Item", index);
				quantities.setChildren(item.getFirstSubNode("Quantities").getChildren()); 
				fields.setChildren(item.getFirstSubNode("ResponseFields").getChildren()); 
			}
			// The four extra columns are swatch, supplier, response and IPC; two quantities give
			// six columns.
			colCount = quantities.getSubNodeCount("Quantity") + 4;
			fieldCount = fields.getSubNodeCount("ResponseField");
			// Both arrays are indexed by field and then by bidder. Values are read from each
			// bidder's ipcValues under keys such as "v1f2slope" for index 1 and field 2. A missing
			// value or bidder matrix leaves 0, and the two summary columns are never filled.
			slopes = new double[fieldCount][supLabels.length];
			intercepts = new double[fieldCount][supLabels.length];
			for(int f = 0 ; f < fieldCount ; f++)
			{
				for(int s = 0 ; s < supLabels.length - 2; s++)
				{
					Data_RFQ_Matrix nextMatrix = job.getBidderMatrix(s);
					if(nextMatrix != null)
					{
						Object obj;
						obj = nextMatrix.ipcValues.get("v" + index + "f" + f + "slope");
						if(obj != null) slopes[f][s] = (Double)obj;
						else            slopes[f][s] = 0D;
						obj = nextMatrix.ipcValues.get("v" + index + "f" + f + "intercept");
						if(obj != null) intercepts[f][s] = (Double)obj;
						else            intercepts[f][s] = 0D;
					}										
				}
			}
		}
		
		public void setField(int field)
		{
			selectedResponseField = field;
		}
		
		@Override
		public String getColumnName(int col)
		{
			if(col == 0) return "";
			if(col == 1) return "Supplier";
			if(col == 2) return "Response";
			if(col == getColumnCount() - 1)
			{
				// With a quantity of 0 or less, the header is just "IPC: ".
				int ipcq = jTFImpliedQty.getValue();
				String str = "IPC: ";
				if(ipcq > 0) str = "IPC: " + Global.quantityFormat.format(ipcq);
				return str;
			}
			// Headers of the quantity columns are the Quantity node values, with column 3 mapped
			// to the first node.
			return quantities.getNthSubNode("Quantity", col - 3).dataValue; 
		}
		
		/**
		 * Builds a string key per bidder and lets TreeMap order them ascending by string
		 * comparison. Appending the bidder index keeps tied keys distinct: two bidders both keyed
		 * "ABC" become "ABC0" and "ABC1". Columns 0 and 1 sort by label, column 2 by response
		 * status, and the others by each matrix's sort key for the current field and implied
		 * quantity.
		 */
		public void setSort(int col)
		{
			Data_RFQ_Matrix nextMatrix;
			TreeMap tm = new TreeMap();
			if(col < 0 || col >= getColumnCount()) return;
			for(int i = 0 ; i < supLabels.length - 2 ; i++) // minus 2 due to avg and sav lines
			{
				String key = "";
				if(col == 0)      key += supLabels[i];
				else if(col == 1) key += supLabels[i];
				else if(col == 2)
				{
					Data_RFQ_Bid nextBid = job.bidder_List.get(i);
					if(nextBid != null) key += nextBid.getResponseStatus();					
				}
				else 
				{
					nextMatrix = job.getBidderMatrix(i);
					if(nextMatrix != null) key += nextMatrix.getBidSortKey(index, col - 3, selectedResponseField, jTFImpliedQty.getText());
				}
				key += i;
				tm.put(key, i);
			}
			// The summary rows get fixed high keys, so they follow bidder keys that compare lower,
			// with Average ("A") before savings ("B").
			tm.put("zzzzzzzzzzzzzzzA", supLabels.length - 2);
			tm.put("zzzzzzzzzzzzzzzB", supLabels.length - 1);
			// The map's values, in key order, become the list that maps each view row to its model
			// row.
			sortkeys = new ArrayList(tm.values());
		}
		
		@Override
		public Object getValueAt(int row, int col)
		{
			return getValueAt(row, col, selectedResponseField);
		}
		
		public Object getValueAt(int row, int col, int field)
		{
			// Until a header click sorts the table, it is sorted on first access by column 3, the
			// first quantity.
			if(sortkeys == null) setSort(3);
			int realrow = getRealRow(row);
			if(col == 0)
			{
				if(realrow >= getRowCount() - 2) return Global.colorUnselected;
				int rowRemainder = realrow;
				while(rowRemainder>8) rowRemainder -= 9;
				return Global.supplier_colors[rowRemainder];
			}
			if(col == 1) return supLabels[realrow];
			if(col == 2)
			{
				if(realrow >= supLabels.length - 2) return "";
				Data_RFQ_Bid nextBid = job.bidder_List.get(realrow);
				if(nextBid != null) return nextBid.getResponseStatus();
				return "";
			}
	
			// The summary rows are computed by the job for this tab's index, the quantity, the
			// field and the cost conversion, using the implied quantity text.
			if(realrow == supLabels.length - 2) return job.getAverageBid(index, col-3, field, convertCostTo, jTFImpliedQty.getText());
			if(realrow == supLabels.length - 1) return job.getSavingsAmt(index, col-3, field, convertCostTo, jTFImpliedQty.getText());

			Data_RFQ_Matrix nextMatrix = job.getBidderMatrix(realrow);
			// Bidder cells are formatted by that bidder's matrix; a bidder without a matrix shows
			// an empty cell.
			if(nextMatrix != null) return nextMatrix.getBidValueString(index, col - 3, field, true, convertCostTo, jTFImpliedQty.getText());
			return "";
		}
		
		/**
		 * Depends on sortkeys having been built, which getValueAt or setSort ensures.
		 */
		public int getRealRow(int row)
		{
			return (Integer)sortkeys.get(row);
		}
		
		/**
		 * Returns an empty string for the swatch, supplier and response columns, for the IPC
		 * column and for the last view row; otherwise it asks the bidder's matrix.
		 */
		public String getManualEntry(int row, int col, int field)
		{
			if(col < 3) return "";
			if(col == getColumnCount() - 1) return "";
			if(row == getRowCount() - 1) return "";
			int realrow = getRealRow(row);
			Data_RFQ_Matrix nextMatrix = job.getBidderMatrix(realrow);
			if(nextMatrix != null) return nextMatrix.getManualEntryInfo(index, col - 3, field);
			return "";
		}
		
		@Override
		public int getRowCount()
		{
			// Reads supLabels each time, so a loadMatricies call changes the row count without
			// rebuilding the table.
			return supLabels.length;
		}
		
		@Override
		public int getColumnCount()
		{
			return colCount;
		}
    }
}
