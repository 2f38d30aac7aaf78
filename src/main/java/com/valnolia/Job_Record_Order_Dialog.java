/*
 * Runs a modal purchase-order editor for one job, opened from the job's master dialog, where the
 * user builds order lines from the winning bid, paper prices, rate cards or typed values. The
 * inner OrderItemsTableModel shows a working copy of the order's POItems XML (tableNodes) as data
 * rows, followed by an entry row and summary rows for totals, tax and a quantity override.
 * loadData clones the job's items into tableNodes and rebuilds the bid menu, and saveData writes
 * tableNodes and the tax choice back into the job. Actions that let another dialog change the job
 * call saveData before it and loadData after it, so neither side overwrites the other. The static
 * totals qt, pt, tpt and tax are filled by recalcTotals and read by getValueAt for the summary
 * rows.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class  Job_Record_Order_Dialog  extends JDialog  {

	/**
	 * Shared user settings; they supply fonts, the PORateMethod and default tax rate, rights
	 * checks and integration flags used throughout.
	 */
	static Data_User_Settings user = Data_User_Settings.get_Pointer();

	//	Accounting Integration
	int integrationMode = Accounting_Integration.getAccountingIntegrationType();
	/**
	 * Gates every accounting-integration feature here: the integration menu, the add-item button,
	 * loading the item list and, with wellcareOn off, the seventh table column.
	 */
	boolean extAcctPOisOn = Accounting_Integration.allowExtAcctPOUpdates();

	/**
	 * True only when the enterprise setting CostAllocator is exactly "Y"; it adds the Cost
	 * Allocator tab on open and hides the integration item column.
	 */
	boolean wellcareOn = Data_User_Settings.getEnterpriseString("CostAllocator").equals("Y");

	/**
	 * Working copy of the order's POItem nodes that the table edits; it starts empty and is
	 * replaced by a clone in loadData, so edits reach the job only through saveData.
	 */
	ParseXML tableNodes = new ParseXML("POItems");

	JMenuBar jmb = new JMenuBar();
    JMenu    jmWindow = new JMenu("Window");
    JMenu    jmIntegration = new JMenu(Accounting_Integration.getTLA() + "-Integration");
    JMenu    jmHelp = new JMenu("Help");
    JMenuItem jmiClose = new JMenuItem("Save & Close");
    JMenuItem jmiDTR = new JMenuItem("Set Default Tax Rate");
    JMenuItem jmiUnitRate = new JMenuItem("Set Default 'Unit Rate'");
    JMenuItem jmiWB = new JMenuItem("Winning Bid");
    JMenuItem jmiAddEAItem = new JMenuItem("Add " + Accounting_Integration.getTLA() + " Item");
    JMenuItem jmiReloadEATI = new JMenuItem("Refresh " + Accounting_Integration.getTLA() + " Tax and Item Data");
    JMenuItem jmiExtAcctClear = new JMenuItem("Clear " + Accounting_Integration.getTLA() + " Data");
    JMenuItem jmiHelp = new JMenuItem("Help");
    JMenuItem jmiStartUp = new JMenuItem("Start Up Tips");
    JMenuItem jmiEMS = new JMenuItem("Email P3Support");

    JButton    jBClose    = new JButton("Save & Close");

	JTabbedPane jTPOrder =  new JTabbedPane();

    JPanel     jPOrderInfo    =  new JPanel(null);
    JLabel     jlSupLabel     =  new JLabel("Selected Supplier", SwingConstants.RIGHT);
    JLabel     jlSupVal       =  new JLabel(" ", SwingConstants.LEFT);

    /**
     * Built during field initialisation, after tableNodes exists, because its constructor walks
     * tableNodes.
     */
    OrderItemsTableModel oitm = new OrderItemsTableModel(false);
   	JScrollPane    jSPItems   = new JScrollPane();
    JTable	     jTItems    = new JTable(oitm);
    JPanel         jPTop      = new JPanel(null);

   	JMenuBar       jmbBids   =  new JMenuBar();
   	JMenu          jmBids    =  new JMenu("           Insert Supplier Prices            ");
    JButton        jBViewBid    = new JButton("View Quote Details");

   	JMenuBar       jMBOrder   = new JMenuBar();

	JButton        jBCopy = new JButton("Copy Line");
    JButton        jBUp = new JButton("  Up  \u25B2 ");
    JButton        jBDn = new JButton(" Down \u25BC ");
	JButton        jBDelete = new JButton("Delete Line");

    JButton        jBAddRateCard   = new JButton("Add Ratecard Prices");

    JButton        jBPaper   = new JButton("Add Paper Prices");
    JButton        jBRecalc  = new JButton("Reset");
	JLabel         jLTax     = new JLabel("Tax Rate ", SwingConstants.RIGHT);
	Control_TaxSelector upcTax    = new Control_TaxSelector();

    /**
     * Renders the Description column as HTML and is also used by setRowHeight to measure how tall
     * each row must be.
     */
    uepcrOrder          uepcr   = new uepcrOrder(false);

    JButton        jBAddQBItem = new JButton("Add " + Accounting_Integration.getTLA() + " Item");
    uepcrOrder          uepcrQB = new uepcrOrder(true);
    JComboBox          jCBQBI   = new JComboBox();
    /**
     * Editor for the integration item column; addNewQBItem and reloadQBTaxesItems call
     * stopCellEditing on it before replacing the combo's list.
     */
    DefaultCellEditor   qbice    = new DefaultCellEditor(jCBQBI);

    /**
     * Stays null unless initWCGL builds it, so the tab listener checks for null before comparing
     * the selected tab with it.
     */
    WellcareCostAllocator		cap;
	Job_Record_Master_Dialog	jrmd;
    Job_Record_Data			job;
  	Data_RFQ_Bid				bidder_Subrecord;
	/**
	 * Passed unchanged to the bid dialog by viewWinningBidDetails; nothing in this class changes
	 * it from 0.
	 */
	int						winnerIndex     = 0;
	String[]                  prices          = {"","","","","",""};
    TreeMap                   jobsTM          = new TreeMap();
    boolean				    loadingData     = false;            //loading data indicator variable.
    boolean				    loadingCustJob  = false;            //loading customer and job indicator variable.
    /**
     * Pixel width given to the HTML table in uepcrOrder, so long descriptions wrap at this width
     * and rows grow taller.
     */
    int descWidth = 350;
	/**
	 * Read once from the order when the dialog is built; while true, editing buttons are disabled
	 * and the model refuses every edit except the integration item column.
	 */
	boolean authorized = false;

    /**
     * Values of the PORateMethod user setting; they match the positions of PO_UNIT_METHODS, which
     * is how the chosen menu entry is stored.
     */
    public static final    int        SYSTEM_LOGIC = 0;
    public static final    int        ALWAYS_UNIT = 1;
    public static final    int        ALWAYS_1000 = 2;
    public static final    int        ALWAYS_100 = 3;

    /**
     * Choices shown by the Unit Rate menu item; the index of the picked entry is saved as
     * PORateMethod and read back by recalcUP.
     */
    public static final    String[]   PO_UNIT_METHODS  = { "System Logic",
																"Per Unit",
																"Per 1000",
																"Per 100" };

    /**
     * Unit-rate texts stored in each line's UnitRate node and compared by equals in recalcUP and
     * recalcPrice, so changing a text would stop stored lines from matching; the last entry is
     * empty.
     */
    static String[]  perQty={"per unit","per thousand","per hundred",""};
	//	Alias for purchase order item price units.
	static final int PERUNIT = 0;
	static final int PER1000 = 1;
	static final int PER100  = 2;
	static final int PERNULL = 3;

    /**
     * Quantity total, price total, taxable price total and tax rate from the last recalcTotals;
     * they are static, so every instance of this dialog shares them.
     */
    public static double qt = 0;
    public static double pt = 0;
    public static double tpt = 0;
    public static double tax = 0;

    /**
     * Opens modal over the master dialog and reads the authorization state before building
     * components, because initComponents uses it to enable controls.
     */
    public Job_Record_Order_Dialog(Job_Record_Master_Dialog jrmd)  {
        super( jrmd, true );
        this.jrmd=jrmd;
        this.job = jrmd.job;
		authorized = this.job.order.isAuthorized();

        // Any exception during setup is shown in the log viewer instead of being thrown, so the
        // caller still gets a dialog object.
        try  {
        	super.setTitle( "Job Order: " + job.toString() );
            super.setMinimumSize(new Dimension(800,600));
            super.setResizable(true);

            initComponents();
        	// The size is copied from the master dialog after components exist, so the
        	// componentResized listener can lay them out.
        	super.setSize(jrmd.getSize());
        	super.setLocationRelativeTo(jrmd);

        	resizeComponents();
        }
          catch ( Exception e )  {
              Util_Text_Area_LogViewer_Dialog.showThrowableLog(jrmd,e,"Exception in Job Order window constructor.");
        }
    }

    /**
     * Builds menus, the order tab, the item table with its renderers and editors, and all
     * listeners; table data is not loaded here but in the windowOpened handler.
     */
    private void initComponents() throws Exception {
        Container cont=super.getContentPane();
        // Absolute positioning is used, so resizeComponents must set sizes by hand whenever the
        // window changes size.
        cont.setLayout(null);
        cont.setBackground(Color.WHITE);

		boolean hasRC = !job.getStringValue("RATECARDID").isEmpty();
        boolean usesRC = user.isRateCardUser();

		boolean paprOn = user.networkdata.hasPapersList();

        setJMenuBar(jmb);
       	jmb.setBackground(Global.colorMenuBar);
    	jmb.add(jmWindow);
		// The integration menu and its items are added only when external PO updates are allowed;
		// otherwise their listeners are attached but cannot be reached.
		if (extAcctPOisOn) {
			jmb.add(jmIntegration);
		}
		jmb.add(jmHelp);
		jmb.add(Box.createHorizontalGlue());
		Global.p3init(jBClose, jmb, true, null, 135, 25, 5, 5);

        jmWindow.add(jmiClose);
		jmWindow.add(jmiUnitRate);
		jmWindow.add(jmiDTR);
		jmWindow.add(jmiWB);
		jmHelp.add(jmiHelp);

		jmHelp.add(jmiStartUp);
		jmHelp.add(jmiEMS);
		if (extAcctPOisOn) {
			jmIntegration.add(jmiAddEAItem);
			jmIntegration.add(jmiReloadEATI);
			jmIntegration.add(jmiExtAcctClear);
		}

		Global.p3init(jTPOrder,  cont, true, null, 800, 500, 5, 5);
		jTPOrder.insertTab("Order Information", null, jPOrderInfo, "", 0);

		Global.p3init(jPTop, jPOrderInfo, true, null, 790, 60, 5, 5);
		Global.p3init(jMBOrder, jPOrderInfo, true, null, 790, 25, 5, 75);
        Global.p3init(jSPItems, jPOrderInfo, true, null, 790, 300, 5, 100);
        Global.p3init(jTItems, jSPItems.getViewport(), true, user.getFontRegular());

        Global.p3init(jmbBids, jPTop, true, Global.D14B, 200, 30, 0, 0);
		Global.p3init(jBViewBid, jPTop, true, Global.D12B, 200, 30, 205, 0);
		Global.p3init(jlSupLabel, jPTop, true, user.getFontBold(), 100, 25, 410, 0);
		Global.p3init(jlSupVal, jPTop, true, user.getFontRegular(), 700, 25, 515, 0);
		if (extAcctPOisOn) {
			Global.p3init(jBAddQBItem, jPTop, true, user.getFontBold(), 160, 25, 650, 5);
		}

		Global.p3init(jBCopy, jMBOrder, true, user.getFontBold());
		Global.p3init(jBDelete, jMBOrder, true, user.getFontBold());
		Global.p3init(jBUp, jMBOrder, true, user.getFontBold());
		Global.p3init(jBDn, jMBOrder, true, user.getFontBold());

		jMBOrder.add(Box.createHorizontalGlue());
		Global.p3init(jBAddRateCard, jMBOrder, usesRC, user.getFontBold());
		Global.p3init(jBPaper, jMBOrder, paprOn, user.getFontBold());

		jMBOrder.add(Box.createHorizontalGlue());

		Global.p3init(jLTax, jMBOrder, false, user.getFontBold());
        Global.p3init(upcTax, jMBOrder, false, user.getFontBold());

		// An authorized order cannot change its lines, so every control that edits lines or tax is
		// disabled here; the model applies the same lock to direct cell edits.
		jmBids.setEnabled(!authorized);

		jBCopy.setEnabled(!authorized);
		jBDelete.setEnabled(!authorized);
		jBUp.setEnabled(!authorized);
		jBDn.setEnabled(!authorized);
		jBAddRateCard.setEnabled(!authorized);
		jBPaper.setEnabled(!authorized);

		upcTax.setEnabled(!authorized);

        //  Fix the Tax Rate Combobox size
        upcTax.setMinimumSize(new Dimension(130,25));
        upcTax.setMaximumSize(new Dimension(130,25));
        upcTax.setPreferredSize(new Dimension(130,25));

        //  Set Colors
        upcTax.setBackground(Global.colorSearch);
        jMBOrder.setBackground(Global.colorSearch);
        jPOrderInfo.setBackground(Global.colorSearch);
        jPTop.setBackground(Global.colorSearch);

        jlSupLabel.setForeground(Global.colorSearchText);
        jlSupVal.setForeground(Global.colorSearchText);
        jBRecalc.setForeground(Global.colorSearchText);
        jLTax.setForeground(Global.colorSearchText);

		jmbBids.add(jmBids);
		jmbBids.setBorder(Global.border);
		jmBids.setFont(user.getFontBold());
        jmBids.setToolTipText("Click here to select a quantity and price from the winning bid.");
        jBClose.setToolTipText("Click to save changes and close this dialog.");
		jmiDTR.setToolTipText("Set the current tax rate as the default rate for future purchases.");
		jmiUnitRate.setToolTipText("Set the per unit rate to always 1000s, always single units or system decision.");
        jBViewBid.setToolTipText("Click to view bid details");
        jBPaper.setToolTipText("Add a Paper line item from the Papers List.");
        jBAddRateCard.setToolTipText("Create a new Order Line based on RateCard information.");
        jmiWB.setToolTipText("Click to view bid details");
        jBRecalc.setToolTipText("Reset Quantity total to the total for all items.");
        jBDelete.setToolTipText("Click delete selected line");

        Insets mar5 = new Insets(8,8,8,8);  //  standard margins for buttons.
        jBViewBid.setMargin(mar5);
        jBRecalc.setMargin(mar5);
        jBDelete.setMargin(mar5);

		jBCopy.setMargin(mar5);
		jBDelete.setMargin(mar5);
        jBDn.setMargin(mar5);
        jBUp.setMargin(mar5);
        jBAddRateCard.setMargin(mar5);
        jBPaper.setMargin(mar5);
        jBAddQBItem.setMargin(Global.MARGINS1);

        //	control Column sizes
      	int[][] prefMaxMin = {{90,90,70},{315,3000,70},{90,90,70},{120,120,70},{90,90,70},{40,40,40},{140,140,70}};
        jSPItems.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        TableColumnModel cmItems = jTItems.getColumnModel();

        // Iterates over the model's actual column count, so the table gets six or seven sized
        // columns depending on the integration flags.
        for (int i = 0; i < jTItems.getColumnCount();  i++) {
        	cmItems.getColumn(i).setPreferredWidth(prefMaxMin[i][0]);
        	cmItems.getColumn(i).setMaxWidth(prefMaxMin[i][1]);
        	cmItems.getColumn(i).setMinWidth(prefMaxMin[i][2]);
        }

        //  cell renderers for order item columns
        Job_Record_Order_Dialog.LabelRenderer lr = new Job_Record_Order_Dialog.LabelRenderer();
        Job_Record_Order_Dialog.CheckBoxRenderer cbr = new Job_Record_Order_Dialog.CheckBoxRenderer();

        // Column 1 uses the HTML renderer so multi-line descriptions wrap, and column 5 uses a
        // checkbox renderer for the Taxable flag.
        cmItems.getColumn(0).setCellRenderer(lr);
        cmItems.getColumn(1).setCellRenderer(uepcr);
        cmItems.getColumn(2).setCellRenderer(lr);
        cmItems.getColumn(3).setCellRenderer(lr);
        cmItems.getColumn(4).setCellRenderer(lr);
        cmItems.getColumn(5).setCellRenderer(cbr);

        //  define per quantity(unit/hundred/thousand) combo box
        JComboBox ecb = new JComboBox( perQty );
        ecb.setEditable(true);
        ecb.setFont(Global.D10P);
        cmItems.getColumn(3).setCellEditor(new DefaultCellEditor( ecb ) );

        // One shared number editor for Quantity, Unit Cost and Total Price; the description column
        // has none because it is edited through the HTML editor.
        TableCellEditor tce = new Util_NumberEditor(new Util_NumberField(0));
        //	===apply number editor to some columns
        cmItems.getColumn(0).setCellEditor(tce);
        cmItems.getColumn(2).setCellEditor(tce);
        cmItems.getColumn(4).setCellEditor(tce);

		// The item column gets its combo editor only in integration mode without the cost
		// allocator, the same condition under which getColumnCount exposes column 6.
		if (extAcctPOisOn  && !wellcareOn) {
	        jCBQBI.setEditable(false);
	        jCBQBI.setFont(Global.D10P);
	        jCBQBI.setMaximumRowCount(25);
	        cmItems.getColumn(6).setCellEditor(qbice);
	        cmItems.getColumn(6).setCellRenderer(lr);
	    }

        jmiStartUp.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				Start_Up_Tips_Dialog.showStartUpTip(jmb,12,true);
			}
        });

        jmiEMS.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Send_Email_Now_Dialog.sendSupportEmail(jBClose);
			}
        });

		// Lets the user pick the default unit-rate method; the current setting preselects the
		// matching entry.
		jmiUnitRate.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
				int sel = P3Util.stringToInt(user.getGeneralSetting("PORateMethod"));

				Object obj = JOptionPane.showInputDialog(jrmd,
										"Please choose a default\n 'Unit Rate' setting:",
										"Unit Rate Default Method",
										JOptionPane.QUESTION_MESSAGE,
										null,
										PO_UNIT_METHODS,
										PO_UNIT_METHODS[sel]);
				// showInputDialog returns the very array element chosen, so an identity match
				// finds its index; Cancel returns null, nothing matches and no setting is saved.
				for (int i = 0; i < PO_UNIT_METHODS.length; i++) {
					if (obj == PO_UNIT_METHODS[i]) {
						user.setGeneralSetting("PORateMethod", i+"");
						user.save_User_Settings_File();
						break;
					}
				}
			}
		});

		// Stores the selected rate in the user's POTaxRate, which loadData uses as a fallback when
		// a job has neither a tax ID nor a tax rate.
		jmiDTR.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
				user.POTaxRate = (upcTax.getSelectedValue());
				JOptionPane.showMessageDialog(jrmd, "Default Tax Rate set to: " + user.POTaxRate, "Default Tax Rate Set", JOptionPane.INFORMATION_MESSAGE);
			}
		});

		jBAddQBItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
	        	Job_Record_Order_Dialog.this.addNewQBItem();
			}
		});

		jmiReloadEATI.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
	        	Job_Record_Order_Dialog.this.reloadQBTaxesItems();
			}
		});

		jmiAddEAItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
	        	Job_Record_Order_Dialog.this.addNewQBItem();
			}
		});

		// Erases the job's external-accounting data only after a Yes; any other answer leaves it
		// untouched.
		jmiExtAcctClear.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
			    int reply = JOptionPane.showConfirmDialog(jrmd,
		            	  "Are you sure you want to delete the \n" + Accounting_Integration.getTLA() + " data from this Purchase order?",
		            	  "Confirm Data Deletion",
		            	  JOptionPane.YES_NO_OPTION,
		            	  JOptionPane.QUESTION_MESSAGE);
		       if (reply == JOptionPane.YES_OPTION) {
	        		job.eraseExtAcctData();
	        	}
			}
		});

		// Both the button and the Window menu item run the same save-and-close path.
		jBClose.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
	    		jButton_OKMouseClicked();
			}
		});

        jmiClose.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton_OKMouseClicked();
            }
        });

		// Picks the help page by integration mode; failures to open a browser are ignored.
		jmiHelp.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
				try {
					if (extAcctPOisOn) {
						BrowserLauncher.openURL(Global.helpURL + "orderjobacctsys.html");
					}
					else {
						BrowserLauncher.openURL(Global.helpURL + "orderjob.html");
					}
				}
				catch(Exception e1) {
				}
			}
		});

		this.addWindowListener( new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				Start_Up_Tips_Dialog.showStartUpTip(jmb,12);
			}
		});

		// A double-click on a description cell is the only way to change it, because
		// isCellEditable returns false for column 1.
		jTItems.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
           		if (e.getClickCount() > 1) {
           			if (authorized) {
           				JOptionPane.showMessageDialog(rootPane, "This Order has been Authorized, and may\nnot be modified unless it is Un-Authorized.", "Authorization Lock", JOptionPane.INFORMATION_MESSAGE);
           				return;
           			}

           			int col = jTItems.getSelectedColumn();
           			int row = jTItems.getSelectedRow();
           			// Only the description column of a selected row opens the editor; the model's
           			// editable flag decides whether editing is allowed or a lock notice is shown.
           			if ((col==1) && (row!=-1)) {
		                if (oitm.editable) {
		                    String input =jTItems.getValueAt(row,col).toString();
		                    String result = editDescription(input);
		                    // Writing back only on a real change avoids a needless model update,
		                    // row-height pass and new entry row when the row was the blank entry
		                    // row.
		                    if(!result.equals(input))   {
		                    	jTItems.setValueAt(result,row,col);
		                    }
		                }
		                else { //inform user of userlock on Job.
							JOptionPane.showMessageDialog( jTItems,
									"This order has been authorized and locked.\n" +
									"If you want to edit the order, you need to\n" +
									"unlock the authorization and then edit it.",
									"Order Locked Advisory",
									JOptionPane.INFORMATION_MESSAGE);
		                }
           			}
           		}
           	}
        });

        jBDelete.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteLine();
			}
		});

        jBUp.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveLineUp(false);
			}
		});

        jBDn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveLineUp(true);
			}
		});

        jBCopy.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyLine(jTItems.getSelectedRow());
			}
		});

        jBRecalc.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				oitm.recalcTotals(true);
			}
		});

        // A tax change is written straight into the job record as rate and ID, then totals and row
        // heights are recomputed so the tax rows appear or vanish.
        upcTax.jcbSel.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
	    		job.job_Record.setValue("POTaxRate",upcTax.getSelectedValue());
	    		job.job_Record.setValue("POTaxID",upcTax.getSelectedP3ID());
	    		oitm.recalcTotals(false);
				oitm.fireTableDataChanged();
				set_Row_Heights();
			}
        });

        // The bid dialog works on the job itself, so pending table edits are saved first and the
        // table is reloaded afterwards to pick up any change.
        jBViewBid.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
				saveData();
        		viewWinningBidDetails();
        		loadData();
			}
        });

        jBPaper.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
				createPaperLine();
			}
        });

        jBAddRateCard.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
				createOrderLineFromRC();
			}
        });

        jmiWB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
				saveData();
        		viewWinningBidDetails();
        		loadData();
			}
        });


		// Keeps the two tabs in step: returning to the order tab recomputes totals, and opening
		// the cost allocator first saves the lines so it sees the current cost total.
		jTPOrder.addChangeListener(new ChangeListener() {
			//	Called whenever the user changes the selected tab.
			public void stateChanged(ChangeEvent evt) {
				Component sel = jTPOrder.getSelectedComponent();
				if (sel == jPOrderInfo) {
		        	oitm.recalcTotals(false);
					oitm.fireTableDataChanged();
		       		set_Row_Heights();
				}
				else if (cap != null) {
					if (sel == cap) { // preload data
						saveData();
						cap.setOrderValue(job.order.getCostTotal());
						cap.table.refresh();
					}
				}
			}
		});

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}

			// Data is loaded here, not in the constructor, so users without the CanOrder right
			// have the dialog disposed before anything loads.
			public void windowOpened(WindowEvent e) {
				//  Make sure user is allowed to edit orders
				ParseXML userRec = user.getMyEnterpriseRecord();
				if (!Data_Network.hasRight(userRec,"CanOrder")) {
					Job_Record_Order_Dialog.this.setVisible(false);
					Job_Record_Order_Dialog.this.dispose();
					return;
				}
				if (wellcareOn) {
					initWCGL();
				}
				// Same condition as the item column; wellcare mode uses the cost allocator instead
				// of the item list.
				if (extAcctPOisOn  && !wellcareOn) {
					loadQBItems();
				}
				//  Populate components
				loadData();
				resizeComponents();
			}
		});

       // Only resize events matter; the other three callbacks are empty.
       super.addComponentListener(
       		new ComponentListener() {
           		public void componentHidden(ComponentEvent i_e) {}
           		public void componentShown(ComponentEvent i_e) {}
           		public void componentMoved(ComponentEvent i_e) {}

           		public void componentResized(ComponentEvent i_e) {
					resizeComponents();
           		}
           	}
       );
    }

    /**
     * Sizes the tab pane to the content pane less a 5-pixel margin each side, then fits the inner
     * parts to the tab panel; the table area is the panel height minus 105, leaving room for the
     * top strip and button bar.
     */
    private void resizeComponents()
    {
    	Dimension d=getContentPane().getSize();
    	jTPOrder.setSize(d.width-10,d.height-10);

		Dimension tp = jPOrderInfo.getSize();
		int tableW = tp.width-10;
		int tableH = tp.height-105;
		jPTop.setSize(tableW,70);
		jMBOrder.setSize(tableW,25);
        jSPItems.setSize(tableW,tableH);
		// Keeps the add-item button 160 pixels in from the right edge of the top strip, so it
		// stays right-aligned as the window widens.
		jBAddQBItem.setLocation(tableW-160,30);
     }

	/**
	 * Removes the selected data line after confirmation, recomputes totals and row heights, then
	 * selects the line above it.
	 */
	public void deleteLine()
	{
		int sel = jTItems.getSelectedRow();
		// Entry and summary rows lie at or past getDataRowCount, so they are rejected along with
		// no selection.
		if (sel == -1 || sel >= oitm.getDataRowCount()) {
			JOptionPane.showMessageDialog(jTItems, "You must select a \nline to delete first.", "No Row Selected", JOptionPane.WARNING_MESSAGE);
		} else {
		   	int reply = JOptionPane.showConfirmDialog(jTItems, "Are you sure you want to \ndelete the selected line?",
	                                "Confirm Deletion",
	                                JOptionPane.YES_NO_OPTION,
	                                JOptionPane.QUESTION_MESSAGE);
		    if (reply == JOptionPane.YES_OPTION) {
		   		tableNodes.remove(sel);
				oitm.recalcTotals(true);
				oitm.fireTableDataChanged();
				set_Row_Heights();
				// Deleting row 0 selects row 0 again, which is the next line or, when none is
				// left, the entry row.
				int newSel = Math.max(sel - 1, 0);
				jTItems.setRowSelectionInterval(newSel, newSel);
		    }
		}
	}

	/**
	 * With down true, the line below the selection is moved up instead, which swaps the same two
	 * lines; for example, row 2 selected going down moves node 3 to index 2, then selects row 3.
	 */
	public void moveLineUp(boolean down)
	{
		int line = jTItems.getSelectedRow();

		if (down) {
			line = line +1;
		}

		// With no selection the up case gets -1 and the down case 0, so both stop here, as does
		// moving the first line up.
		if (line <= 0) {
			return;	//	Can't move up any higher
		}

		if (line >= oitm.getDataRowCount()) {
			return;	//	Can't move past last data row.
		}

		ParseXML target = tableNodes.getNthSubNode(line);
		ParseXML.moveNodeUp(target);

		oitm.fireTableDataChanged();
		set_Row_Heights();  //  make sure lines are proper height.

		if (down) {
			jTItems.setRowSelectionInterval(line, line);
		} else {
			jTItems.setRowSelectionInterval(line - 1, line - 1);
		}
	}

	/**
	 * Inserts a deep copy of the line directly below it, recomputes totals and selects the copy;
	 * out-of-range rows, including summary rows, are ignored.
	 */
	private void copyLine(int line)
	{
		if (line < 0 || line >= oitm.getDataRowCount()) {
			return;
		}
		ParseXML target = tableNodes.getNthSubNode(line);
		ParseXML copy = target.getCloneOfMeAndChildren();
		target.getParent().insertSubNodeAt(copy, line + 1);
		oitm.recalcTotals(true);
		oitm.fireTableDataChanged();
		set_Row_Heights();
		jTItems.setRowSelectionInterval(line + 1, line + 1);
	}

	/**
	 * Lets the user pick a paper from the selected supplier's papers list and appends it as a
	 * non-taxable per-thousand line.
	 */
	public void createPaperLine()
	{
		Data_TablePapers dtp = Data_TablePapers.get_Pointer();

		Data_RFQ_Bid winbid = job.getWinningBidRecord();
		String supIndex = winbid.getStringValue("BDSUPINX");

		dtp.clearFilters();
		// Filters the papers table on the supplier index taken from the winning bid; column info
		// 21 is the column that holds that index.
		dtp.setStringFilter( dtp.getColumnInfo(21), 0, supIndex );
		dtp.getResults();

		// An empty result only warns; the papers list still opens afterwards.
		if (dtp.resultTable.isEmpty()) {
			JOptionPane.showMessageDialog(jrmd, "There are no Paper List records \nfor the Selected Supplier.", "No Papers Alert", JOptionPane.WARNING_MESSAGE);
		}

		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    try {
			Papers_List pl = new Papers_List(this, 1, supIndex, 0, "");
			if (pl.selectionMade) {
				// The new line is added to the job's own order, not to tableNodes, so current
				// table edits are saved first; otherwise loadData would replace them with the
				// older stored lines.
				saveData();
				Data_Job_Order_LineItem newLine = job.order.addNewOrderLine();
				newLine.setValue("Description", pl.selectedPaper.getPaperSpecText());
				newLine.setValue("UnitRate", "per thousand");
				// Unit price per thousand from the chosen total and count, for example a total of
				// 120 for 4000 units gives 1000 × 120 / 4000 = 30.
				newLine.setValue("UnitPrice", Global.cpuFormat.format(1000.0 * pl.totalAmount / pl.unitCount));
				newLine.setValue("Taxable", "N");
				newLine.setQuantity(pl.unitCount);
				newLine.setAmount(pl.totalAmount);
				job.save_Job_Record_File();
				// Re-clones the job's items into tableNodes so the new line becomes visible.
				loadData();
				oitm.recalcTotals(true);
				oitm.fireTableDataChanged();
				set_Row_Heights();
			}
	    } catch (Exception f) {
	      Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,f,"Exception Opening Papers List");
        }
		this.setCursor(Cursor.getDefaultCursor());
	}


	/**
	 * Lets the user pick a rate card for the winning supplier, then opens the rate-card ordering
	 * dialog, which edits the job directly.
	 */
	public void createOrderLineFromRC()
	{
		// Saved into the job and its file first so the rate-card dialog works on current lines;
		// loadData then picks up what it added.
		saveData();
		job.save_Job_Record_File();

		RateCard_Selector_Dialog rcsd = new RateCard_Selector_Dialog(this, job.getWinningBidRecord().getSupplierRecord(), job.job_Record.getStringValue("RATECARDID"));
		Data_RateCard rc = rcsd.rateCard;
		rcsd.dispose();

		if (rc != null) {
			RateCard_Ordering_Dialog rcod = new RateCard_Ordering_Dialog(this, job, rc);
			rcod.dispose();
			loadData();
			oitm.fireTableDataChanged();
			oitm.recalcTotals(true);
			set_Row_Heights();
		}
	}


	/**
	 * Opens a modal HTML editor seeded with the current description and returns its HTML after it
	 * closes; the caller compares it with the input to detect a change.
	 */
	public String editDescription(String inHTML)
    {
        Util_HTML_Editor_Dialog d = new Util_HTML_Editor_Dialog(this);
        d.setHTML(inHTML);

        d.setSize(400,300);
        d.setTitle("Order Item Description Editor");
        d.setModal(true);
        d.setVisible(true);

       	String s = d.getHTML();
       	d.dispose();

        return s;
	}

	/**
	 * Renders the row's description with the HTML renderer to measure its preferred height, and
	 * never lets a row fall below 20 pixels.
	 */
	public void setRowHeight(int row)
	{
		Object o = jTItems.getModel().getValueAt(row,1);

		uepcr.getTableCellRendererComponent(jTItems, o, false, false, row, 1);
        int ph=uepcr.getPreferredSize().height;
        if (ph < 20) {
        	ph = 20;
        }
        jTItems.setRowHeight(row, ph);

	}

	/**
	 * Runs over every model row, summary rows included, so it must be repeated after any change in
	 * row count or description text.
	 */
	public void set_Row_Heights() {
       	for (int i = 0; i < jTItems.getModel().getRowCount(); i++) {
    		setRowHeight(i);
        }
	}


	//	Cost Allocator routines
	public void initWCGL()
	{
		// Appends the Cost Allocator as the last tab; a failure is logged and leaves cap null,
		// which the tab listener tolerates.
		try {
			int index = jTPOrder.getTabCount();
			cap = new WellcareCostAllocator(job,jTPOrder,jmb);
			jTPOrder.insertTab("Cost Allocator", null, cap, "", index);
		} catch (Exception e) {
		    Util_Text_Area_LogViewer_Dialog.showThrowableLog(jrmd,e,"Initializing Cost Allocator");
		}
	}

	/**
	 * Opens the accounting connection, asks for a new item name and adds it; on success the item
	 * combo is reloaded so the item can be picked at once.
	 */
	public void addNewQBItem()
	{
		boolean stat = Accounting_Integration.open(getContentPane());
		if (stat == false) {
			return;
		}
		// Ends any edit in the item column before its combo list is replaced.
		qbice.stopCellEditing();
		String newItem = JOptionPane.showInputDialog(this, "Please enter the new " + Accounting_Integration.getName() +" item name:","New Item Dialog", JOptionPane.QUESTION_MESSAGE);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (newItem != null && newItem.length() > 0) {
			boolean reply = Accounting_Integration.jniExtPkg.addItem(this.getContentPane(), newItem);
			if (reply == true) {
				loadQBItems();
				JOptionPane.showMessageDialog(this, "Item Added Successfully.", "Item Added", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Refreshes both the item list and the tax rates; each step runs and reports on its own, so
	 * one failing does not skip the other.
	 */
	private void reloadQBTaxesItems()
	{
		if (Accounting_Integration.open(this.getContentPane()) == false) {
			return;
		}
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean reply;
		String msg ="";
		qbice.stopCellEditing();
		//	returns false if fails
		reply = Accounting_Integration.jniExtPkg.loadItemList(this);
		if (reply) {
			msg = msg + "Items Updated\n";
		} else {
			msg = msg + "Items Update Failed\n";
		}
		loadQBItems();

		//	returns false if fails
		reply = Accounting_Integration.synchronizeTaxRates(this);
		if (reply) {
			msg = msg + "Tax Rates Updated";
		} else {
			msg = msg + "Tax Rates Update Failed";
		}
		upcTax.reloadList();
		JOptionPane.showMessageDialog(this, msg);
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Fills the item-column combo from the accounting item list; it does nothing unless external
	 * PO updates are on.
	 */
	void loadQBItems()
	{
		if (extAcctPOisOn == false) {
			return;
		}
		if (jCBQBI == null) {
			return;
		}

		ArrayList alItems = Accounting_Integration.getItemsAL(this,false);
		jCBQBI.setModel(new DefaultComboBoxModel(alItems.toArray()));
		jBAddQBItem.setVisible(user.isUsingQBIntegration());
		jBAddQBItem.setToolTipText("Add a new " + Accounting_Integration.getName() + " Item record.");
	}


    /**
     * Rebuilds everything shown from the job: tax selection, the working copy of lines, totals,
     * the supplier label and the bid menu; it discards any unsaved edits in tableNodes.
     */
    private void loadData() {
        this.loadingData=true;

        bidder_Subrecord=job.getWinningBidRecord();

        String tid=job.getStringValue("POTaxID");

        // Selection falls back step by step: the stored tax ID, then the stored tax rate, then the
        // user's default rate.
        if (tid.isEmpty() || (upcTax.setSelectedP3ID(tid)==false)) {
        	String tr=job.getStringValue("POTaxRate");
        	if (tr.equals("")) {
        		tr=user.POTaxRate;
        	}
        	upcTax.setSelectedValue(tr);
        }

        //  insert table data into table model.
        ParseXML poitems = job.order.getPOItemsNode();
        if (poitems != null) {
        	tableNodes = poitems.getCloneOfMeAndChildren();
        }

        // Totals must be computed before the table repaints, because the summary rows read the
        // static totals.
        oitm.recalcTotals(false);
        oitm.fireTableDataChanged();
       	set_Row_Heights();

        String supplierInfo = bidder_Subrecord.getStringValue( "BDNAME" ) + " - " + bidder_Subrecord.getStringValue( "BDCONTACT" );

        String supEstNum = bidder_Subrecord.getPriceMatrix().getBidParam("ResponseEstNum");

		if (!supEstNum.equals("")) {
			supplierInfo += "     Estimate #: " + supEstNum;
		}
        jlSupVal.setText(supplierInfo);

        // The bid menu is rebuilt from scratch on each load, so repeated loads never duplicate
        // entries.
        jmBids.removeAll();
        try
        {
            int q;
            Data_RFQ_Matrix bidMatrix = bidder_Subrecord.getPriceMatrix();

            // Three menu shapes follow: assortment bids list items, then quantities, then price
            // fields; plain bids list quantities then fields; version bids list versions, then
            // quantities, then fields.
            if (bidMatrix.assortment) {  //  Assortment bid
            	for (int v=0; v < bidMatrix.itm.getRowCount(); v++) {
            		ParseXML masterItem = job.dataRFQMatrix.getNodes().getChildren().getFirstSubNode("Items").getNthSubNode("Item", v);
            		ParseXML item = bidMatrix.getNodes().getChildren().getFirstSubNode("Items").getNthSubNode("Item", v);
            		String itemLabel = "Item " + (v+1) + ": " + item.getValue1stSubNode("Name");
                    JMenu nextVMenu = new JMenu(itemLabel);
                    jmBids.add(nextVMenu);
                    ParseXML quantities = item.getFirstSubNode("Quantities");
                    ParseXML fields = item.getFirstSubNode("ResponseFields");
                    for (q=0; q < quantities.getSubNodeCount("Quantity"); q++) {
                            String qstr = quantities.getNthSubNode("Quantity", q).dataValue;
                            JMenu nextQMenu = new JMenu(qstr);
                            nextVMenu.add(nextQMenu);
                            int f;
                            int fieldCount = fields.getSubNodeCount("ResponseField");
                            // Each field's listener is also added to this item, so one click on
                            // Add All Elements inserts one line per field.
                            JMenuItem allFMenuItem = new JMenuItem("Add All Elements");
                            // Shown only with two or more fields, since with one it would
                            // duplicate that field's own entry.
                            if (fieldCount > 1) {
                                nextQMenu.add(allFMenuItem);
                            }
                            for (f=0; f < fieldCount; f++) {
                                    ParseXML rfnode = fields.getNthSubNode("ResponseField", f);
                                    String fieldLabel = rfnode.dataValue;
                                    String price = bidMatrix.getBidValueString(v, q, f);
                                    JMenuItem nextFMenuItem = new JMenuItem(fieldLabel + " = " + price);
                                    nextQMenu.add(nextFMenuItem);

                                    String itemDescription = itemLabel + "\n" + masterItem.getValueOfFirstSubNode("Description") + "\nQuantity: " + qstr + "\n" + fieldLabel + ": " + price;

                                    // Each listener captures its quantity, description, price and
                                    // field type, so the menu item inserts a line without going
                                    // back to the bid.
                                    BidMenuItemActionListener al = new BidMenuItemActionListener(qstr, itemDescription, price, rfnode.getNodeParm("Type"));
                                    nextFMenuItem.addActionListener(al);
                                    allFMenuItem.addActionListener(al);
                            }
                    }
            	}		//  end looping through assortment items
            }
            else {
                ParseXML quantities = bidMatrix.getNodes().getChildren().getFirstSubNode("Quantities");
                ParseXML fields = bidMatrix.getNodes().getChildren().getFirstSubNode("ResponseFields");

                // No version rows means a single-version bid, whose prices are read from version
                // 0.
                if (bidMatrix.vtm.getRowCount() == 0) {
                        for (q=0; q < quantities.getSubNodeCount("Quantity"); q++) {
                                String qstr = quantities.getNthSubNode("Quantity", q).dataValue;
                                JMenu nextQMenu = new JMenu(qstr);
                                jmBids.add(nextQMenu);
                                int f;
                                int fieldCount = fields.getSubNodeCount("ResponseField");
                                JMenuItem allFMenuItem = new JMenuItem("Add All Elements");
                                if (fieldCount > 1) {
                                    nextQMenu.add(allFMenuItem);
                                }
                                for (f=0; f < fieldCount; f++) {
                                        ParseXML rfnode = fields.getNthSubNode("ResponseField", f);
                                        String fieldLabel = rfnode.dataValue;
                                        String price = bidMatrix.getBidValueString(0, q, f);
                                        JMenuItem nextFMenuItem = new JMenuItem(fieldLabel + " = " + price);
                                        nextQMenu.add(nextFMenuItem);

                                        String itemDescription = job.toString() + "\nQuantity: " + qstr + "\n" + fieldLabel + ": " + price;

                                        BidMenuItemActionListener al = new BidMenuItemActionListener(qstr, itemDescription, price, rfnode.getNodeParm("Type"));
                                        nextFMenuItem.addActionListener(al);
                                        allFMenuItem.addActionListener(al);
                                }
                        }
                }
                else {
                    int v;
                    // One submenu per version, labelled with its number and the first column of
                    // the version table.
                    for (v=0; v < bidMatrix.vtm.getRowCount(); v++) {
                        String versionLabel = "Version " + (v+1) + ": " + bidMatrix.vtm.getValueAt(v,0).toString();
                        JMenu nextVMenu = new JMenu(versionLabel);
                        jmBids.add(nextVMenu);
                        for (q=0; q < quantities.getSubNodeCount("Quantity"); q++) {
                                String qstr = quantities.getNthSubNode("Quantity", q).dataValue;
                                JMenu nextQMenu = new JMenu(qstr);
                                nextVMenu.add(nextQMenu);
                                int f;
                                int fieldCount = fields.getSubNodeCount("ResponseField");
                                JMenuItem allFMenuItem = new JMenuItem("Add All Elements");
                                if (fieldCount > 1) {
                                    nextQMenu.add(allFMenuItem);
                                }
                                for (f=0; f < fieldCount; f++) {
                                        ParseXML rfnode = fields.getNthSubNode("ResponseField", f);
                                        String fieldLabel = rfnode.dataValue;
                                        String price = bidMatrix.getBidValueString(v, q, f);
                                        JMenuItem nextFMenuItem = new JMenuItem(fieldLabel + " = " + price);
                                        nextQMenu.add(nextFMenuItem);

                                        String itemDescription = versionLabel + "\nQuantity: " + qstr + "\nPrice:" + fieldLabel + ": " + price;

                                        BidMenuItemActionListener al = new BidMenuItemActionListener(qstr, itemDescription, price, rfnode.getNodeParm("Type"));
                                        nextFMenuItem.addActionListener(al);
                                        allFMenuItem.addActionListener(al);
                                }
                        }
                    }
                }
             }
        }
        catch (Exception e) {
        		// Any failure while reading the bid data leaves an empty bid menu rather than a
        		// partly built one.
        		jmBids.removeAll();
        }
        this.loadingData=false;
    }

    /**
     * Pushes the dialog's state into the job in memory: PO cost data on the master dialog,
     * savings, tax rate and ID, and the working lines; it writes no file itself.
     */
    public void saveData()   {
        jrmd.jPCostData.setPOData();  // displayed cost information from PO
        job.recalculateSavings();

        job.job_Record.setValue("POTaxRate", upcTax.getSelectedValue());
    	job.job_Record.setValue("POTaxID",upcTax.getSelectedP3ID());

        // Hands tableNodes to the order, so later edits before the next loadData go to the same
        // node.
        job.order.setPOItemsNode(tableNodes);

   }

    /**
     * Closing the window follows the cancel path, which saves only if the user asks to.
     */
    void thisWindowClosing(WindowEvent e)   {
                jButton_CancelMouseClicked();
    }

	public void viewWinningBidDetails() {
		Job_Record_Bid_Dialog dialog = new Job_Record_Bid_Dialog(jrmd, winnerIndex, job);
 		dialog.dispose();
	}

    /**
     * Saves and disposes; focus moves first so an open cell editor commits its value before
     * saveData reads tableNodes.
     */
    void jButton_OKMouseClicked() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	jBClose.requestFocus();	//	to stop any editing.

    	saveData();
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Closes without saving unless the job is locked, where the user may choose SAVE, the second
     * button, which maps to NO_OPTION and runs the save path.
     */
    public void jButton_CancelMouseClicked() {
        if (job.isLocked()) {
            String[] btns = {"OK", "SAVE"};
            int result = JOptionPane.showOptionDialog(this,
                                                      "Your changes will not be saved. \nClick OK to discard changes or SAVE to save them.",
                                                      "Changes Not Saved",
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.WARNING_MESSAGE,
                                                      null,
                                                      btns,
                                                      btns[1]);
            // Any other result, including closing the prompt, discards changes.
            if (result==JOptionPane.NO_OPTION) {
            	jButton_OKMouseClicked();
            }
            else {
		        this.setVisible(false);
		        this.dispose();
            }
        }
        else {
        this.setVisible(false);
        this.dispose();
        }
    }


    /**
     * Saves, then passes the license check, the missing-data checks and the authorization check
     * before opening the print dialog; any failed check stops without printing.
     */
    public void SendOrder(boolean formatPO) {
    	saveData();

		if (!user.jobReportLicenseCheck(this)) {
			return;
		}
		if (orderChecksOK(this, job) == false) {
			return;
		}

		if (checkOrderAuthorization(this, job, true) == false) {
			return;
		}

        // formatPO picks the second of the two report types passed to the print dialog.
        int reportType = 2100;

        if (formatPO) {
            reportType = 2101;
        }

        Job_Print_Dialog jpd=new Job_Print_Dialog(jrmd, job, reportType,-2);
        jpd.setLocationRelativeTo(this);
        jpd.setVisible(true);
        jpd.dispose();
    }


    /**
     * An order counts as authorized when OrderAuthorizer holds any text; the warning is shown only
     * when asked for.
     */
    public static boolean checkOrderAuthorization(Dialog d, Job_Record_Data job, boolean showWarning) {
		String authorizer = job.getStringValue("OrderAuthorizer");

		if (!authorizer.equals("")) {
			return true;
		} else if (showWarning) {
			JOptionPane.showMessageDialog(d, "This Order has not been Authorized.\n" +
											"You will need to Authorize the order\n" +
											"before it can be emailed.",
											"No Authorization Warning", JOptionPane.WARNING_MESSAGE);
		}

		return false;
	}


	/**
	 * Builds one message naming each missing field; only a missing PO number under the PORequired
	 * right blocks the order, while the others just ask the user to confirm.
	 */
	public static boolean orderChecksOK(Dialog d, Job_Record_Data job)
	{
		boolean canProceed = true;
		boolean showWarning = false;
        String message = "Warning, you have not specified the:\n";

        if (job.getStringValue("ORDNUM").equals("")) {
        	showWarning = true;
        	message += "- " + user.networkdata.getPOString() + " Number\n";

        	// Without the PORequired right, a missing PO number is only a warning.
        	if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "PORequired")) {
				canProceed = false;
			}
        }

        // Quantity and price are checked as exact stored text, ORDQUANT against "0" or empty and
        // ORDPRICE against "0.0" or empty.
        if (job.getStringValue("ORDQUANT").equals("0")  ||  job.getStringValue("ORDQUANT").equals("")) {
        	showWarning = true;
        	message += "- Quantity\n";
        }
        if (job.getStringValue("ORDPRICE").equals("0.0")  ||  job.getStringValue("ORDPRICE").equals("")) {
        	showWarning = true;
        	message += "- Price\n";
        }
       	if (job.getStringValue("DUEDATE").equals("")) {
        	showWarning = true;
        	message += "- Delivery Date\n";
        }

        if (showWarning) {
        	// When proceeding is allowed the user confirms; when blocked, the message is shown and
        	// canProceed stays false.
        	if (canProceed) {
	        	int reply = JOptionPane.showConfirmDialog(d, message + "\nAre you sure you want to proceed?",
                        "Possible Omission",
                       	JOptionPane.YES_NO_OPTION,
                       	JOptionPane.WARNING_MESSAGE);
		   		// Only a No answer returns false; any other reply falls through and returns true.
		   		if (reply == JOptionPane.NO_OPTION) {
		   			return false;
		   		}
		   	} else {
		   		JOptionPane.showMessageDialog(d, message + "\nThe order cannot be processed.", "Missing Data", JOptionPane.WARNING_MESSAGE);
		   	}
        }
        return canProceed;
	}


	/**
	 * Derives a line's UnitPrice from its Price and Quantity, choosing and storing a UnitRate
	 * first when the line has none; unreadable numbers count as 0.
	 */
	public static void recalcUP(ParseXML dataRow)
	{
		double q = 0;
		double p = 0;

		try {
			q = Double.parseDouble(P3Util.cleanNumberString(dataRow.getValue1stSubNode("Quantity")));
		} catch (Exception e) {
		}
		try {
			p = Double.parseDouble(P3Util.cleanNumberString(dataRow.getValue1stSubNode("Price")));
		} catch (Exception e) {
		}

		// With no quantity there is no unit price, so the field is cleared.
		if (q == 0) {
			dataRow.setFirstSubNode("UnitPrice","");
		} else {
			double rawRate = p / q;

			String unitRate=dataRow.getValue1stSubNode("UnitRate");
            int porMethod = P3Util.stringToInt(user.getGeneralSetting("PORateMethod"));

			// A stored UnitRate is kept; only an empty one is filled from the PORateMethod
			// setting, and unknown setting values fall to system logic.
			if (unitRate.equals("")) {
                if (porMethod == ALWAYS_1000) {
                    unitRate = perQty[PER1000];
                } else if (porMethod == ALWAYS_100) {
                    unitRate = perQty[PER100];
                } else if (porMethod == ALWAYS_UNIT) {
                    unitRate = perQty[PERUNIT];
                } else {      //  default(system logic) algorithm
                    // System logic uses per thousand for small unit prices or large quantities,
                    // for example price 250 for 5000 gives 0.05, under 0.1, so 50 per thousand;
                    // price 50 for 200 gives 0.25 per unit.
                    if (rawRate < 0.1 || q > 9999) {
                        unitRate = perQty[PER1000];
                    } else {
                        unitRate = perQty[0];
                    }
                }
                dataRow.setFirstSubNode("UnitRate", unitRate);
			}
			// Scales the raw per-item rate to the stored basis; a UnitRate matching no perQty text
			// leaves UnitPrice unchanged.
			if (unitRate.equals(perQty[PER1000])) {
				dataRow.setFirstSubNode("UnitPrice", Global.precisionFormat.format(rawRate * 1000.0));
			} else if (unitRate.equals(perQty[PER100])) {
				dataRow.setFirstSubNode("UnitPrice", Global.precisionFormat.format(rawRate * 100.0));
			} else if (unitRate.equals(perQty[PERUNIT])) {
				dataRow.setFirstSubNode("UnitPrice", Global.precisionFormat.format(rawRate));
			}

			// A nonzero price is reformatted as money; a zero price is left as typed.
			if (p != 0) {
				dataRow.setFirstSubNode("Price", Global.moneyFormat.format(p));
			}
		}
	}

/**
 * Presents tableNodes as data rows followed by summary rows, and routes every edit through
 * setColValue so unit price, price and totals stay consistent.
 */
class OrderItemsTableModel extends AbstractTableModel {
    String[] names = { "Quantity", "Description", "Unit Cost","Unit Rate","Total Price", "Tax", Accounting_Integration.getName() + " Item"};
	int columnCount = 6;
	boolean editable = true ;
	boolean qbversion = false;
    String currSym = "";

    /**
     * Recomputes each existing line's unit price from its stored price and quantity when the model
     * is built.
     */
    protected OrderItemsTableModel(boolean qb) {

//		recalculate unit price for each row.
		for (int i = 0; i < getDataRowCount(); i++) {
        	ParseXML dataRow = tableNodes.getNthSubNode("POItem", i);
			recalcUP(dataRow);
		}
    }

    public Class getColumnClass(int col)  {
       	if (col==5) {
            return Boolean.class;
        }
        return super.getColumnClass(col);
    }

    /**
     * Data rows are followed by an empty entry row, a Total row and a quantity-override row; when
     * anything is taxable, Tax, Total including Tax and one empty row follow. For example, 2 lines
     * give 5 rows, or 8 with tax.
     */
    public int getRowCount() {
    	int lineCount = getDataRowCount();
    	if (tpt > 0) {
			return lineCount+6;
    	}
    	return lineCount+3;
    }

    /**
     * Only POItem children count as lines, so every index into tableNodes here uses the
     * POItem-filtered lookup.
     */
    public int getDataRowCount() {
    	return tableNodes.getSubNodeCount("POItem");
    }

    /**
     * Seven columns only in integration mode without the cost allocator; names always holds all
     * seven headers.
     */
    public int getColumnCount() {
		if (extAcctPOisOn && !wellcareOn) {
			return 7;
		}
		return 6;
    }

    public String getColumnName(int col) {
        return this.names[col];
    }

	/**
	 * Rows below the data come from the static totals, so recalcTotals must run before a repaint
	 * for them to be current.
	 */
	public Object getValueAt(int row,int col)  {
		int lineCount = getDataRowCount();

		if ( row < lineCount) {
        	ParseXML dataRow = tableNodes.getNthSubNode("POItem", row);

    		if(col==0) {
	            return Global.quantityFormat.format(P3Util.stringToInt(dataRow.getValue1stSubNode("Quantity")));
            } else if (col == 1 ) {
                return dataRow.getValue1stSubNode("Description");
	       	} else if (col == 2 ) {
	            return currSym + Global.precisionFormat.format(P3Util.stringToDouble(dataRow.getValue1stSubNode("UnitPrice")));
	       	} else if (col == 3 ) {
	            return dataRow.getValue1stSubNode("UnitRate");
	      	} else if (col == 4 ) {
	            return currSym + Global.moneyFormat.format(P3Util.stringToDouble(dataRow.getValue1stSubNode("Price")));
	      	} else if (col == 5 ) {
				if (dataRow.getValue1stSubNode("Taxable").equals("Y")) {
	       			return Boolean.TRUE;
	       		}
				return Boolean.FALSE;
	      	} else if (col == 6 ) {
				// Reading an empty item cell stores the integration default item into the line, so
				// displaying the table can change the data.
				String extitemid = dataRow.getValue1stSubNode("QBItem");
				if (extitemid.isEmpty()) {
					extitemid = Accounting_Integration.getDefaultItem();
					dataRow.setFirstSubNode("QBItem", extitemid);
				}
	            return extitemid;
	       	}
	    }
	    // Row lineCount itself is the entry row and falls through to blanks.
	    if ( row == (lineCount + 1)) {

            if(col==0) {
            	return Global.quantityFormat.format(job.order.getQuantityTotal());
	       	} else if (col == 1 ) {
				return "Total";
	       	} else if (col == 3 ) {
				return "Total";
	       	} else if (col == 4 ) {
				return currSym + Global.moneyFormat.format(pt);
	       	}
	    }
	    if ( row == (lineCount + 2)) {
            if(col==0) {
            	// The override cell stays blank while the order quantity equals the sum of line
            	// quantities, and shows the order total once the two differ.
            	if (qt == job.order.getQuantityTotal()) {
	           		return "";
                }
                return Global.quantityFormat.format(job.order.getQuantityTotal());
	       	} else if (col == 1 ) {
				return "To override the Quantity Total enter a quantity to the left.";
	       	} else if (col == 3 ) {
				return "Taxable Amount";
	       	} else if (col == 4 ) {
				return currSym + Global.moneyFormat.format(tpt);
	       	}
	    }
	    // With tax 0.08 and taxable total 250, this row shows 8 percent and 20, and the next shows
	    // the full total plus 20.
	    if ( row == (lineCount + 3)) {
	    	if (col == 3) {
				return "Tax (" + Global.moneyFormat.format(tax*100.0) + "%)";
	       	} else if (col == 4) {
				return currSym + Global.moneyFormat.format(tpt * tax);
	       	}
	    }
	    if ( row == (lineCount + 4)) {
	    	if (col == 3) {
				return "Total including Tax";
	       	} else if (col == 4) {
				return currSym + Global.moneyFormat.format(pt + tpt * tax);
	       	}
	    }
	    if( col==5)  {
		    return Boolean.FALSE;
	    }
  		return "";
  	}

  	/**
  	 * Edits allowed: the quantity-override cell, and on data rows and the entry row every column
  	 * except Description, subject to the editable flag; authorization locks all but column 6.
  	 */
  	public boolean isCellEditable(int row,int col)  {
  		if (authorized && (col!=6)) {
  			return false;
  		}

      	// Checked before the summary-row rule below, which would otherwise refuse this cell.
      	if( col==0 && row==this.getDataRowCount()+2) {
         	return true;
        }
   		if(row>=this.getDataRowCount()+1)  {
        	return false;
        }
        if (this.qbversion && col != 6) {
            return false;
        }
        // Descriptions are edited only through the double-click HTML editor.
        if( col==1)  {
            return false;
        }
        return this.editable;
	}

    /**
     * Writing to the entry row appends a new POItem, which makes a new line.
     */
    public void setValueAt(Object val,int row,int col)  {  //  go through model to edit contents
  		if (authorized && (col!=6)) {
  			return;
  		}

    	ParseXML dataRow = null;

		// For summary rows dataRow stays null; only the quantity-override row can reach here
		// because of isCellEditable, and setColValue does not use dataRow for it.
		if (row <= getDataRowCount()) {
			while (getDataRowCount() <= row) {
				tableNodes.addSubNode(new ParseXML("POItem"));
			}

			dataRow = tableNodes.getNthSubNode("POItem", row);
		}

  		setColValue(val, row, col, dataRow);

        this.fireTableDataChanged();
		set_Row_Heights();  //  make sure lines are proper height.
  	}

    /**
     * Applies one cell edit to the line node and recomputes the dependent fields; null input is
     * treated as empty text.
     */
    public void setColValue(Object val,int row,int col, ParseXML dataRow) {
    	if (val == null) {
			val = "";
	    }

		if (col == 0) {
			// An edit in the override row replaces ORDQUANT directly; recalcTotals then keeps it
			// because qt no longer equals the order total.
			if (row == this.getDataRowCount()+2) {     //  Quantity Total set.
            	job.job_Record.setValue("ORDQUANT", Global.quantityFormat.format(P3Util.stringToDouble(val.toString())));
            } else {
				double oldP = 0;
				double oldQ = 0;
				try {
					oldP = Double.parseDouble(P3Util.cleanNumberString(dataRow.getValue1stSubNode("Price")));
				} catch (Exception e) {
				}
				try {
					oldQ = Double.parseDouble(P3Util.cleanNumberString(dataRow.getValue1stSubNode("Quantity")));
				} catch (Exception e) {
				}
				// Only a line with both price and quantity asks which figure to keep; otherwise
				// the price stays and the unit price is recomputed.
				if (oldP != 0 && oldQ != 0) {
					Object[] opts = {"Change Unit Rate","Change Total Cost"};
			        int result = JOptionPane.showOptionDialog(jPOrderInfo,
		                                "The change in quantity will change either the \n" +
		                                "total cost or unit cost. Which figure do you \n" +
		                                "want to change?",
		                                "Select Recalculation Method",
		                                JOptionPane.YES_NO_OPTION,
		                                JOptionPane.QUESTION_MESSAGE,
		                                null,
		                                opts,
		                                opts[1]);
					// Change Total Cost is the second button, so NO_OPTION scales the price to the
					// new quantity; for example 250 for 5000 changed to 8000 gives 400.
					if (result == JOptionPane.NO_OPTION) {
						double newQ = 0;
						try {
							newQ = Double.parseDouble(val.toString());
						} catch(Exception e) {
						}
						double newPrice = newQ * (oldP / oldQ);
						dataRow.setFirstSubNode("Price", Double.toString(newPrice));

		       		}
				}
				// After either choice recalcUP recomputes the unit price from the price now
				// stored.
				dataRow.setFirstSubNode("Quantity",val.toString());
				recalcUP(dataRow);
       		}
	       	recalcTotals(true);
		} else if (col == 1) {
			dataRow.setFirstSubNode("Description",val.toString());
		} else if (col == 2) {
			dataRow.setFirstSubNode("UnitPrice", val.toString());
			recalcPrice(dataRow, row);
			recalcTotals(false);
		} else if (col == 3) {
			dataRow.setFirstSubNode("UnitRate", val.toString());
			recalcUP(dataRow);
			recalcTotals(false);
		} else if (col == 4) {
			dataRow.setFirstSubNode("Price", val.toString());
			recalcUP(dataRow);
			recalcTotals(false);
		} else if (col == 5) {
		   	// Only a Boolean TRUE marks the line taxable; anything else sets N.
		   	if (val.getClass().equals(Boolean.class) && ((Boolean) val == true) ) {
				dataRow.setFirstSubNode("Taxable","Y");
		    } else {
				dataRow.setFirstSubNode("Taxable","N");
			}
	       	recalcTotals(false);
		} else if (col == 6) {
			String old = dataRow.getValue1stSubNode("QBItem");
			dataRow.setFirstSubNode("QBItem",val.toString());
		}
	}

  	/**
  	 * Computes Price from UnitPrice, Quantity and the line's UnitRate, for example 50 per thousand
  	 * for 5000 gives 250; an unmatched UnitRate leaves Price as it was.
  	 */
  	public void recalcPrice(ParseXML dataRow,int row) {
		double q = 0;
		double u = 0;
		try {
			q = Double.parseDouble(P3Util.cleanNumberString(dataRow.getValue1stSubNode("Quantity")));
		} catch (Exception e) {
		}
		try {
			u = Double.parseDouble(P3Util.cleanNumberString(dataRow.getValue1stSubNode("UnitPrice")));
		} catch (Exception e) {
		}

		String unitRate = dataRow.getValue1stSubNode("UnitRate");

		// The three bases divide by 1000, 1 and 100, the reverse of the scaling in recalcUP.
		if (unitRate.equals(perQty[PER1000])) {
			dataRow.setFirstSubNode("Price", Global.moneyFormat.format(u*q/1000.0));
		} else if (unitRate.equals(perQty[PERUNIT])) {
			dataRow.setFirstSubNode("Price", Global.moneyFormat.format(u*q));
		} else if (unitRate.equals(perQty[PER100])) {
			dataRow.setFirstSubNode("Price", Global.moneyFormat.format(u*q/100.0));
		}
		if (u != 0) {
			dataRow.setFirstSubNode("UnitPrice", Global.precisionFormat.format(u));
		}
 	}

 	/**
 	 * Sums quantity, price and taxable price over all lines into the static totals, and writes the
 	 * order price and, unless overridden, the order quantity into the job.
 	 */
 	public void recalcTotals(boolean updateQuantTotal) {
		// Taken before qt is reset: if the last line sum differs from the order's quantity total,
		// the user has typed an override that must survive.
		boolean overrideInPlace = (qt != job.order.getQuantityTotal());

		pt = 0;
		qt = 0;
		tpt = 0;	//	taxable price
		currSym = job.job_Record.getStringValue("CURSYMBOL") + " ";

		// Rate from the tax selector, for example 0.08, used by the tax rows.
		tax = upcTax.getSelectedRate();

		ParseXML dataRow;
		double q,p;

		int icnt = this.getDataRowCount();
		for (int i = 0; i < icnt; i++) {
        	dataRow = tableNodes.getNthSubNode("POItem", i);
			q = 0;
			try {
				q = Double.parseDouble(P3Util.cleanNumberString(dataRow.getValue1stSubNode("Quantity")));
			} catch (Exception e) {
			}
			qt += q;

			p = 0;
			try {
				p = Double.parseDouble(P3Util.cleanNumberString(dataRow.getValue1stSubNode("Price")));
			} catch (Exception e) {
			}
			pt += p;


			if  (dataRow.getValue1stSubNode("Taxable").equals("Y")) {
				tpt += p;
			}
		}
		// The tax label and selector show only when some line is taxable, which also matches the
		// extra summary rows in getRowCount.
		jLTax.setVisible(tpt > 0);
		upcTax.setVisible(tpt > 0);

		job.job_Record.setValue("ORDPRICE", Global.moneyFormat.format(pt));
//	If there is a quantity total override we need to keep it.
		if (!overrideInPlace) {
            // For example, lines of 5000 and 3000 with no override store 8000.
            job.job_Record.setValue("ORDQUANT", Global.quantityFormat.format(qt));
		}
  	}

}	// end of OrderItemsTableModel

    //  table cell renderer for control columns
    public class LabelRenderer extends JLabel implements TableCellRenderer {
    	public LabelRenderer() {
            super.setOpaque(true);
    		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    	}

        /**
         * Colours by row kind: data and entry rows white, summary rows panel colour, the override
         * cell its own colour, and the item column highlighted; number columns and summary labels
         * are right-aligned.
         */
        public Component getTableCellRendererComponent (JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
            this.setBackground(Color.WHITE);
            this.setForeground(Color.BLACK);
            if (column == 6) {
            	this.setBackground(Global.colorQB);
            }

			// Greater than, not greater or equal, so the entry row is drawn like a data row.
			boolean bottom = (row > oitm.getDataRowCount());

			if (bottom) {
                this.setBackground(Global.colorGeneralPanelBG);
                this.setForeground(Color.BLACK);
            }
            // The override quantity cell keeps its own colours when selected, instead of the
            // general selection colour.
            if (column == 0  && row == oitm.getDataRowCount()+2) {
                this.setBackground(Global.colorManualBid);
                if(isSelected)  {
                    this.setBackground(Global.colorManualBidSelected);
                }
            } else {
	            if(isSelected)  {
	                this.setBackground(Global.colorSelected);
	                if (column == 6  && !bottom) {
	            		this.setBackground(Global.colorQB.darker());
	                }
	                this.setForeground(Color.BLACK);
	            }
            }
            this.setHorizontalAlignment(SwingConstants.LEFT);
            if (column == 0 || column == 2 || column== 4) {
            	this.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            if (bottom && column == 3) {
            	this.setHorizontalAlignment(SwingConstants.RIGHT);
            }

            this.setText(value.toString());
            return this;
        }
    }

    //  table cell renderer for tax checkbox column
    public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer  {
	    JLabel empty = new JLabel();

	    public CheckBoxRenderer()
        {
            super();
            super.setHorizontalAlignment(JLabel.CENTER);
            empty.setOpaque(true);
        }

        /**
         * Summary rows show a plain label in place of a checkbox, so no tax box appears below the
         * lines.
         */
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
			// As in LabelRenderer, the entry row still gets a checkbox.
			boolean bottom = (row > oitm.getDataRowCount());
			if (bottom) {
            	empty.setBackground(Global.colorGeneralPanelBG);
            	if(isSelected) {
               		empty.setBackground(Global.colorSelected);
           		}
            	return empty;
            }
			this.setBackground(Color.WHITE);
            if(isSelected) {
               	this.setBackground(Global.colorSelected);
           	}
            this.setSelected( (value!=null && ((Boolean)value).booleanValue()) );
            return this;
        }
    }

    //  Bid menu item listener, provides single bid inserting functionality
    class BidMenuItemActionListener implements ActionListener
    {
        String qty = "";
        String desc = "";
        String price = "";
        String fieldType="";

        /**
         * Quantity and price are passed through cleanNumberString once here, so they can be stored
         * directly as node values.
         */
        BidMenuItemActionListener(String inqty, String indesc, String inprice, String infieldType)
        {
    		qty = P3Util.cleanNumberString(inqty);
            desc = indesc;
    		price = P3Util.cleanNumberString(inprice);
    		fieldType = infieldType;
        }

        /**
         * Builds a POItem from the captured bid value and inserts it above the selected row, or
         * appends it when nothing is selected.
         */
        public void actionPerformed(ActionEvent e)
        {
        	ParseXML newNode = new ParseXML("POItem");
           	newNode.setFirstSubNode("Quantity", qty);
    		newNode.setFirstSubNode("Description", desc);
            // Per-unit and per-thousand fields store a unit price and let recalcPrice compute
            // Price; any other field type stores the value as the line's Price.
            if (fieldType.equals("Cost per Unit")) {
            	newNode.setFirstSubNode("UnitRate", perQty[PERUNIT]);
            	newNode.setFirstSubNode("UnitPrice", price);
            } else if (fieldType.equals("Cost per 1000")) {
            	newNode.setFirstSubNode("UnitRate", perQty[PER1000]);
            	newNode.setFirstSubNode("UnitPrice", price);
            } else {
				newNode.setFirstSubNode("Price", price);
            }
    		int sel = jTItems.getSelectedRow();

	        // Appending makes sel the new line's index, so the selection lands on it.
	        if (sel == -1) {
	      		sel = oitm.getDataRowCount();
				tableNodes.addSubNode(newNode);
			} else {
				tableNodes.insertSubNodeAt(newNode, sel);
			}

			// A field of type Cost has its unit price derived from price and quantity; other field
			// types store the price alone.
			if (fieldType.equals("Cost per Unit") || fieldType.equals("Cost per 1000")) {
				oitm.recalcPrice(newNode , sel);
			} else if (fieldType.equals("Cost")) {
				recalcUP(newNode);
			}

			oitm.fireTableDataChanged();
			set_Row_Heights();
			oitm.recalcTotals(true);
			jTItems.setRowSelectionInterval(sel, sel);
        }
    }   //  end of Bid Menu Item Listener

/**
 * Draws a cell as a one-cell HTML table in an editor pane, so long descriptions wrap to descWidth
 * and report a taller preferred height.
 */
class uepcrOrder extends Util_EditorPaneCellRenderer
{
	Color bgcolor = Color.white;

	P3HTML.Table t = new P3HTML.Table();
	P3HTML.Row r = t.addRow();
   	P3HTML.Cell c = r.addCell("");

	public uepcrOrder(boolean qb)
	{
		c.setStyle(P3HTML.styleSans(12));
		if (qb == true) {
			bgcolor = Global.colorUnselected;
		}
	}

	/**
	 * The same Table, Row and Cell objects are reused for every cell, so width, style and text are
	 * reset on each call before the XML is produced.
	 */
	public Component getTableCellRendererComponent(JTable table,Object value,
														boolean isSelected,boolean hasFocus,
														int row,int column)
	{
		t.setProperty("width", descWidth + "");

		// Summary rows get the panel background and a different text style from data rows.
		boolean bottom = (row > oitm.getDataRowCount());

		setBackground(Color.WHITE);
		c.setStyle(P3HTML.styleSans(12));

		if (bottom) {
			setBackground(Global.colorGeneralPanelBG);
			c.setStyle(P3HTML.style(12,1,"sans"));
		}

		if(isSelected) {
			setBackground(Global.colorSelected);
		}
		c.setText(value.toString());

		setText(t.getXML());
		return this;
	}
}

/**
 * Sets the combo editor's text field to right alignment.
 */
class leftAlignedBasicComboBoxEditor extends BasicComboBoxEditor {
	public leftAlignedBasicComboBoxEditor() {
		editor.setHorizontalAlignment(SwingConstants.RIGHT);
	}
}


}
