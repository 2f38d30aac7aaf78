/*
 * Modal editor for one rate card record, built on a Swing dialog with General, Configure, Compare,
 * Orders and, when a file manager is present, FileBank tabs. Opening locks and reads the record;
 * if another holder has the lock, the editor opens read-only. The record is the single store
 * behind the widgets: saveDataFromDialog copies widget values into it and loadData copies them
 * back. Most actions save first, run a sub-dialog, then reload, so edits in other fields survive
 * the refresh. The Compare tab lays bids out on a grid whose two axes are chosen through four
 * selector combos and ComparisonTableModel.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class RateCard_Manager_Dialog extends JDialog  {

  /**
   * Sentinel items appended to each Compare selector when it has more than one entry. Choosing
   * this text in a combo spreads that dimension across the grid columns; it is compared by value
   * throughout.
   */
  private static final String xaxisStr = "Grid Columns (see below)";
  /**
   * Counterpart of xaxisStr that places a dimension on the grid rows. Because both sentinels are
   * appended with the column one first, the row sentinel is always the last item and the column
   * sentinel the one before it.
   */
  private static final String yaxisStr = "Grid Rows (see below)";

  Data_User_Settings user=Data_User_Settings.get_Pointer();

  JMenuBar jmb=new JMenuBar();
  JMenu jmRateCard=new JMenu("RateCard");
  JMenuItem jmiOwner=new JMenuItem("Change Owner");
  JMenuItem jmiCurr=new JMenuItem("Change Currency");
  JMenuItem jmiUnits=new JMenuItem("Change Units of Measure");
  JMenuItem jmiExport=new JMenuItem("Export RateCard Data");
  JMenuItem jmiImport=new JMenuItem("Import RateCard Data");
  JMenuItem jmiClose=new JMenuItem("Save & Close");

  JMenu jmAction=new JMenu("Action");
  JMenuItem jmiSendRFQ=new JMenuItem("Send RFQ");
  JMenuItem jmiFetch=new JMenuItem("Collect Prices");
  JMenuItem jmiNewOrder=new JMenuItem("Create New Order");

  JMenu jmPrint=new JMenu("Print");
  JMenuItem jmiRCS=new JMenuItem("RateCard Sheet");
  JMenuItem jmiOH=new JMenuItem("Order History");

  JMenu jmHelp=new JMenu("Help");
  JMenuItem jmiRCM=new JMenuItem("RateCard Manager");
  JMenuItem jmiSST=new JMenuItem("Show Start Up Tip");
  JMenuItem jmiEMS=new JMenuItem("Email P3Support");

  JButton jBClose=new JButton("Save & Close");
  JButton jBSendRFQ=new JButton("  Send RFQ  ");
  JButton jBGetPrices=new JButton("Update Prices");
  JButton jBNewOrder=new JButton("Create Job Order");
  JButton jBNewProp=new JButton("Create Proposal");
  JLabel jLOwner=new JLabel("Owner: ",SwingConstants.RIGHT);
  JLabel jLReadOnly=new JLabel("READ ONLY",SwingConstants.CENTER);

  JTabbedPane jTPMain=new JTabbedPane();

  JPanel jPGeneral=new JPanel(null,true);
  JPanel jPConfig=new JPanel(null,true);
  JPanel jPCompare=new JPanel(null,true);
  Attachments_List_Panel jPFiles=new Attachments_List_Panel();

  JLabel jLName=new JLabel("Name",SwingConstants.RIGHT);
  JLabel jLType=new JLabel("Type",SwingConstants.RIGHT);
  JLabel jLCategory=new JLabel("Category",SwingConstants.RIGHT);
  JLabel jLStatus=new JLabel("Status",SwingConstants.RIGHT);
  JLabel jLActive=new JLabel("Active",SwingConstants.RIGHT);
  JLabel jLFrom=new JLabel("Valid From",SwingConstants.RIGHT);
  JLabel jLUntil=new JLabel("Valid Until",SwingConstants.RIGHT);
  JLabel jLSettings=new JLabel("Settings: ",SwingConstants.LEFT);
  JLabel jLCurr=new JLabel(" ",SwingConstants.LEFT);
  JLabel jLUnits=new JLabel(" ",SwingConstants.LEFT);
  /**
   * Fixed choices for the Type combo; the leading empty string lets a record with no type show a
   * blank selection.
   */
  Object[] arrayTypes = {"","P3-RFQ Based","External File Based"};
  Object[] arrayCats = Data_Network.getListValuesAL(26).toArray();
  Object[] arrayStats = Data_Network.getListValuesAL(25).toArray();
  JTextField jTFName=new JTextField();
  JComboBox jCBType=new JComboBox<>(arrayTypes);
  JComboBox jCBCategory=new JComboBox<>(arrayCats);
  JComboBox jCBStatus=new JComboBox<>(arrayStats);
  JCheckBox jCBActive=new JCheckBox("");
  DateControl dCFrom=new DateControl();
  DateControl dCUntil=new DateControl();
  JTabbedPane jTPNH=new JTabbedPane();
  JScrollPane jSPNotes=new JScrollPane();
  JScrollPane jSPHistory=new JScrollPane();
  JTextArea jTANotes=new JTextArea();
  History_Table jTHist=new History_Table();
  JLabel jLSpecs=new JLabel("Specifications (Double-Click below to edit.)",SwingConstants.LEFT);
  JScrollPane jSPSpecs=new JScrollPane();
  
  /** Option Array for Job Spec Types */
	Object[] types = {"Detailed-Spec Print Only","Flexi-Spec (free form text)","Detailed-Spec Collation/Insertion Only ","Detailed-Spec Print + Collation/Insertion"};
  JComboBox jcbSpecType = new JComboBox<>(types);
  JLabel jLJobSpecs = new JLabel("Job Spec Type");
  JPanel jPDetailSpec=new JPanel(null,true);
  JTextArea jSSpecTable = new JTextArea();
  JButton jBCompAdd = new JButton("Add Press/Paper/Ink Section");
  JButton jBCompRemove = new JButton("Remove Section");

  JLabel jLRFQ=new JLabel("RFQ Configuration Settings",SwingConstants.LEFT);
  JLabel jLQuantities=new JLabel("Quantities",SwingConstants.LEFT);
  JLabel jLBreakOuts=new JLabel("Cost Break-Outs",SwingConstants.LEFT);
  JLabel jLVersions=new JLabel("Versions",SwingConstants.LEFT);
  JLabel jLSuppliers=new JLabel("Suppliers",SwingConstants.LEFT);

  JLabel jLBidsDue=new JLabel("Bids Due Date ",SwingConstants.RIGHT);
  JLabel jLRFQStatus = new JLabel("RFQ Status ",SwingConstants.RIGHT);
  JLabel jLRFQStruct = new JLabel("RFQ Structure ",SwingConstants.RIGHT);
  JLabel jLRFQStatusVal = new JLabel("Not Sent ",SwingConstants.LEFT);
  JLabel jLRFQStructVal = new JLabel("Modifiable ",SwingConstants.LEFT);
  JCheckBox jCBEstimateNumber = new JCheckBox("Request Supplier Estimate Number along with prices responses");
  JCheckBox jCBProductionTime = new JCheckBox("Request Production Time Needed along with price responses.");
  JCheckBox jCBSealed = new JCheckBox("Use Sealed Bidding - Keeps bids sealed until the Due Date/Time");
  DateTimeControl dTCBidsDue = new DateTimeControl();
  JButton jBRFQUnlock = new JButton("Unlock RFQ");

  JButton jBSelectSups=new JButton("Select");
  JButton jBEditCB=new JButton("Edit");

  JScrollPane jSPQuantities=new JScrollPane();
  JScrollPane jSPBreakOuts=new JScrollPane();
  JScrollPane jSPVersions=new JScrollPane();
  JScrollPane jSPSuppliers=new JScrollPane();

  JPanel jPQuantities=new JPanel(null,true);
  JPanel jPVersions=new JPanel(null,true);
  JPanel jPBreakOuts=new JPanel(null,true);
  JPanel jPSuppliers=new JPanel(null,true);
  JPanel jPOptions=new JPanel(null,true);

  /**
   * Quantity row count for the RFQ template: starts at 4 and is bounded to 1..30 in steps of 1;
   * its change listener resizes the quantity table model.
   */
  SpinnerNumberModel snmQuantities=new SpinnerNumberModel(4,1,30,1);
  JSpinner jSQuantities=new JSpinner(snmQuantities);

  /**
   * Version row count, bounded to 1..30 like the quantity spinner and starting at 1.
   */
  SpinnerNumberModel snmVersions=new SpinnerNumberModel(1,1,30,1);
  JSpinner jSVersions=new JSpinner(snmVersions);

  JTable jTQuantities=new JTable();
  JTable jTVersions=new JTable();
  JTable jTBreakOuts=new JTable();
  JTable jTSuppliers=new JTable();
  
	/**
	 * Renderer and number editor for the quantity column; unf is the editor's text field, watched
	 * for focus changes further down to finish edits and refresh the quantity selector.
	 */
	Util_Quantity_CellRend uqcr=new Util_Quantity_CellRend();
	Util_NumberField unf = new Util_NumberField(0);
	Util_NumberEditor une = new Util_NumberEditor(unf);
	/**
	 * Plain text editor for version names; jtf's focus listener mirrors the quantity editor's
	 * handling.
	 */
	JTextField jtf = new JTextField();
	DefaultCellEditor dce = new DefaultCellEditor(jtf);

  JLabel jLComparison=new JLabel("RateCard Comparison and Analysis",SwingConstants.LEFT);
  JLabel jLQuantSel=new JLabel("Quantity ",SwingConstants.RIGHT);
  JLabel jLVersSel=new JLabel("Version ",SwingConstants.RIGHT);
  JLabel jLCBSel=new JLabel("Cost Break-Out ",SwingConstants.RIGHT);
  JLabel jLSupSel=new JLabel("Supplier ",SwingConstants.RIGHT);

  JComboBox jCBQtySel=new JComboBox<>();
  JComboBox jCBVerSel=new JComboBox<>();
  JComboBox jCBCBFSel=new JComboBox<>();
  JComboBox jCBSupSel=new JComboBox<>();

  JScrollPane jSPCompGrid=new JScrollPane();
  
  /**
   * Header renderer for the comparison grid that adds the shared border to every header cell.
   */
  DefaultTableCellRenderer tcrHead = new DefaultTableCellRenderer() {
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus,
			int row, int column) {
			Component c = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			((JLabel)c).setBorder(Global.border);
			return c;
		}
  };

  /**
   * Renderer for the first (label) column of the comparison grid; when the cell has focus, the
   * look-and-feel focus border is left in place instead of the shared border. Its alignment is
   * switched by setYAxis.
   */
  DefaultTableCellRenderer tcrCol0 = new DefaultTableCellRenderer() {
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus,
			int row, int column) {
			Component c = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			if (!hasFocus) ((JLabel)c).setBorder(Global.border);
			return c;
		}
  };
  
  JTable jTCompGrid=new JTable();

  JButton jBPrintGrid=new JButton("Print Rates as Displayed");
  JButton jBEditOnOff=new JButton("Enable Bid Editing");
  JButton jBViewBid=new JButton("View Bid Details");
  JLabel jLButtonGroup=new JLabel("Price Display Options",SwingConstants.LEFT);
  JPanel jPRadios=new JPanel(null,true);
  ButtonGroup BGDisplay=new ButtonGroup();
  String[] rbStrs={"Quoted Format (see Break-Out)","Total Cost","Cost per Unit","Cost per 1000"};
  JRadioButton jRBNatural=new JRadioButton(rbStrs[0]);
  JRadioButton jRBTotal=new JRadioButton(rbStrs[1]);
  JRadioButton jRBCPU=new JRadioButton(rbStrs[2]);
  JRadioButton jRBCPM=new JRadioButton(rbStrs[3]);

  /**
   * Record being edited; stays null if the constructor receives null, in which case no UI is
   * built.
   */
  Data_RateCard rateCard=null;
  /**
   * False only after the record has been locked and read successfully; gates the final save in
   * thisWindowClosing and the save in sendRFQ.
   */
  boolean readOnly=true;

  /**
   * Model behind the Compare grid; created in commonConstructor before any listener that refreshes
   * it is attached.
   */
  ComparisonTableModel ctm;
  /**
   * True from a new row selection in the quantity table until its editor field regains focus;
   * while true, a focus loss does not stop the edit.
   */
  private boolean switchingQuants=false;
  /**
   * Same role as switchingQuants for the version table and its text editor.
   */
  private boolean switchingVersions=false;
  
  Data_TableJobs dtj = Data_TableJobs.get_Pointer();
  /**
   * Filter column of the shared jobs table used to limit the Orders tab to this card's orders.
   */
  Data_Table.ColumnInfo filterci = dtj.getColumnInfo(41);
  List_Panel_Orders lPOrderList;

  /**
   * Does nothing beyond the JDialog setup when inRateCard is null; otherwise all building and
   * showing happens in commonConstructor, so the constructor returns only after the modal dialog
   * is closed.
   */
  public RateCard_Manager_Dialog(Window parParent, Data_RateCard inRateCard, int selectedTab)
  {
		super(parParent);
		if (inRateCard != null)
		{
			rateCard = inRateCard;
			commonConstructor(selectedTab, parParent);
		}
  }

  /**
   * Builds and shows the whole editor. Order matters: the user-rights check comes first, then the
   * lock and read, then widget layout and listeners, and finally setModal and setVisible, which
   * blocks until the dialog closes. Data is not copied into the widgets here; the windowOpened
   * handler calls loadData. Any exception raised while building is shown in a log viewer instead
   * of propagating.
   */
  private void commonConstructor(int selectedTab, Component parParent)
  {

	// Users without the rate card feature get a message and no dialog; the dialog object stays
	// unbuilt and invisible.
	if ( !Data_User_Settings.get_Pointer().isRateCardUser() )
	{
		JOptionPane.showMessageDialog(parParent,
			"Sorry, the RateCard sub-system is not available for \n"+
			"your account. Please see your system administrator to \n"+
			"enable the RateCard sub-system for your account.",
			"RateCards Disabled", JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	try
	{
		// A successful lock means this session may write. If the read after locking fails, the
		// lock is released and the dialog disposed before any widget is built. A failed lock
		// leaves the record unread here and opens the editor read-only.
		if (rateCard.lockFile(this))
		{
			if (!rateCard.readFile())
			{
				rateCard.unlockFile();
				dispose();
				return;
			}
			readOnly=false;
		}
		else
		{	
			readOnly=true;
		}
		
		setTitle("RateCard Manager");
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.white);
		setSize(812,610);
		// Orders list whose applyFilters first sets a string filter on the jobs table to this
		// card's file name and then runs the normal filtering, so only orders made from this rate
		// card appear.
		lPOrderList = new List_Panel_Orders(this)
		{
			public void applyFilters() {
				RateCard_Manager_Dialog.this.dtj.setStringFilter(RateCard_Manager_Dialog.this.filterci,0,RateCard_Manager_Dialog.this.rateCard.getFileName());
				super.applyFilters();}
		};
		// Preset the Orders tab's active and status filter combos to fixed positions before the
		// tab is first shown.
		lPOrderList.jCBActive.setSelectedIndex(1);
		lPOrderList.statusFilter.jCBFilterValue.setSelectedIndex(0);
		
		
		ctm=new ComparisonTableModel();

		super.setJMenuBar(jmb);
		jmb.setBackground(Global.colorMenuBar);
		jmb.add(jmRateCard);
		jmRateCard.add(jmiOwner);
		jmRateCard.add(jmiCurr);
		jmRateCard.add(jmiUnits);
		jmRateCard.add(jmiExport);
		jmRateCard.add(jmiImport);
		jmRateCard.add(jmiClose);

		jmb.add(jmAction);
		jmAction.add(jmiSendRFQ);
		jmAction.add(jmiFetch);
		jmAction.add(jmiNewOrder);

		jmb.add(jmPrint);
		jmPrint.add(jmiRCS);
		jmPrint.add(jmiOH);

		jmb.add(jmHelp);
		jmHelp.add(jmiRCM);
		jmHelp.add(jmiSST);
		jmHelp.add(jmiEMS);

		jmb.add(Box.createHorizontalGlue());
		jmb.add(jBSendRFQ);
		jmb.add(jBGetPrices);
		jmb.add(jBNewProp);
		jmb.add(jBNewOrder);
		jmb.add(jBClose);
		
		Insets ins=new Insets(2,2,2,2);
		jBSendRFQ.setMargin(ins);
		jBGetPrices.setMargin(ins);
		jBNewProp.setMargin(ins);
		jBNewOrder.setMargin(ins);
		jBClose.setMargin(ins);

		jLReadOnly.setForeground(Color.red);
		
		lPOrderList.setVisible(true);
		lPOrderList.setSize(780,505);
		jPFiles.setVisible(true);
		// The FileBank tab and its rate card binding exist only when the network data reports a
		// file manager.
		if ( user.networkdata.hasFileManager() )
			jPFiles.setRateCard(rateCard);
		
		jTPMain.insertTab("General",null,jPGeneral,"General Information",0);
		jTPMain.insertTab("Configure",null,jPConfig,"Configure Card Structure and RFQ Settings",1);
		jTPMain.insertTab("Compare",null,jPCompare,"Compare and View Prices from Suppliers",2);
		jTPMain.insertTab("Orders",null,lPOrderList,"Orders created from this RateCard",3);
		if (user.networkdata.hasFileManager())
			jTPMain.insertTab("FileBank",null,jPFiles,"File Attachments for this RateCard",4);
		P3Util.setTabbedPaneComponentBorders(jTPMain, Global.BORDERS);

		// Each tab switch shows a wait cursor while newTabSelected does its per-tab refresh, which
		// can involve re-filtering the orders list.
		jTPMain.getModel().addChangeListener(new ChangeListener() {
		   public void stateChanged(ChangeEvent e) {
		       setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		       newTabSelected();
		       setCursor(Cursor.getDefaultCursor());
		   }
		});
	    Global.p3init(jTPMain,getContentPane(),true,null,785,535,5,5);
	    Global.p3init(jLOwner,getContentPane(),true,Global.D11P,250,20,535,5);
	    // Unlike the neighbouring calls, this passes readOnly where the others pass true.
	    Global.p3init(jLReadOnly, getContentPane(), readOnly, Global.D12B, 100, 20, 435, 5);

		// Selecting the initial tab fires the change listener above, so newTabSelected runs for
		// that tab before the window is shown.
		jTPMain.setSelectedIndex(selectedTab);

		jmiOwner.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(ActionEvent e) {changeOwner();}});
		jmiCurr.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(ActionEvent e) {changeCurrency();}});
		jmiUnits.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(ActionEvent e) {changeUnits();}});
		jmiExport.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e){exportData();}});
		jmiImport.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e){importData();}});
		jmiSendRFQ.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {sendRFQ();}});
		jmiFetch.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {collectPrices();}});
		jmiRCS.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e){printGrid();}});
		jmiOH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				lPOrderList.printReport(jmiOH.getText());
				}
			});

		jmiRCM.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e)
		  {
		  // Help opens a page under the configured help URL in the browser; launch failures are
		  // swallowed.
		  try{BrowserLauncher.openURL(Global.helpURL+"jobmast.html");}
		  catch(Exception e1){}
		  }});

		jmiEMS.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(ActionEvent e) {jmiEMS_Clicked();}});

		jBNewProp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			createNewProp();
		}});
		
		jBNewOrder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			createNewOrder();
		}});
		
		jBSendRFQ.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(ActionEvent e) {sendRFQ();}});
		jBGetPrices.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(ActionEvent e) {collectPrices();}});
		jmiNewOrder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewOrder();
			}
		});
		jBClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			thisWindowClosing();
			}});
		jmiClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			thisWindowClosing();
			}});
		// Toggling Active writes the flag and a history line straight to the record. Saving the
		// dialog first keeps pending edits in other fields, because loadData then overwrites every
		// widget from the record.
		jCBActive.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (jCBActive.isSelected())
				{
					rateCard.setbyteValue("ACTIVE",(byte)1);
					rateCard.addHistoryEntry("RateCard Reactivated.");
				}
				else
				{
					rateCard.setbyteValue("ACTIVE",(byte)0);
					rateCard.addHistoryEntry("RateCard Deactivated.");
				}
				saveDataFromDialog();
				loadData();
			}});

		Global.p3init(jLName,jPGeneral,true,Global.D11B,90,20,5,25);
		Global.p3init(jLType,jPGeneral,true,Global.D11B,90,20,5,50);
		Global.p3init(jLCategory,jPGeneral,true,Global.D11B,90,20,5,75);
		Global.p3init(jLStatus,jPGeneral,true,Global.D11B,90,20,5,100);
		Global.p3init(jLActive,jPGeneral,true,Global.D11B,90,20,5,125);
		Global.p3init(jLFrom,jPGeneral,true,Global.D11B,90,20,5,150);
		Global.p3init(jLUntil,jPGeneral,true,Global.D11B,90,20,5,175);

		Global.p3init(jTFName,jPGeneral,true,Global.D11B,200,20,100,25);
		Global.p3init(jCBType,jPGeneral,true,Global.D11B,200,20,100,50);
		Global.p3init(jCBCategory,jPGeneral,true,Global.D11B,200,20,100,75);
		Global.p3init(jCBStatus,jPGeneral,true,Global.D11B,200,20,100,100);
		Global.p3init(jCBActive,jPGeneral,true,Global.D11B,20,20,100,125);
		Global.p3init(dCFrom,jPGeneral,true,Global.D11B,100,20,100,150);
		Global.p3init(dCUntil,jPGeneral,true,Global.D11B,100,20,100,175);
		Global.p3init(jLSettings,jPGeneral,true,Global.D11P,145,20,240,125);
		Global.p3init(jLCurr,jPGeneral,true,Global.D11P,145,20,240,150);
		Global.p3init(jLUnits,jPGeneral,true,Global.D11P,145,20,240,175);
	
		Global.p3init(jTPNH,jPGeneral,true,null,385,305,5,200);
		jTPNH.insertTab("Notes",null,jSPNotes,"RateCard Notes",0);
		jTPNH.insertTab("History",null,jSPHistory,"RateCard History",1);
		jTPNH.setSelectedIndex(0);
		P3Util.setTabbedPaneComponentBorders(jTPNH, Global.BORDERS);
		
		jSPNotes.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSPNotes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPHistory.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSPHistory.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	
		jSPNotes.getViewport().add(jTANotes);
		jSPHistory.getViewport().add(jTHist);
		
		jTANotes.setWrapStyleWord(true);
		jTANotes.setLineWrap(true);
		jTANotes.setFont(Global.D11P);
		jTANotes.setMargin(new Insets(2,2,2,2));
				
    jLSpecs.setForeground(Global.colorP3Red);		
		jSPSpecs.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSPSpecs.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		Global.p3init(jLSpecs, jPGeneral, true, Global.D11B, 385, 20, 395,5);
		Global.p3init(jSPSpecs,jPGeneral,true,null,385, 480, 395, 25);
		Global.p3init(jSSpecTable, jSPSpecs.getViewport(), true, Global.D10P, 380, 400, 0, 0);
		jSSpecTable.setBackground(Global.colorGeneralPanelBG);
		jSSpecTable.setMargin(new Insets(4,4,4,4));
		jSSpecTable.setToolTipText("Double-click to edit a component");
		jSSpecTable.setEditable(false);
		jBCompAdd.setToolTipText("Add a new Paper/Ink component to the job");
		jBCompRemove.setToolTipText("Remove the selected Paper/Ink component");
		jBCompAdd.setMargin(new Insets(1,1,1,1));
		jBCompRemove.setMargin(new Insets(1,1,1,1));

		// A double click opens the free-form spec editor on the BSPEC node. If the record has no
		// such node, an empty BSPEC value is set first so one exists to be edited; the text area
		// is refreshed from the record after the editor returns.
		jSSpecTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if ( e.getClickCount() > 1 ){
					ParseXML dataNode = rateCard.getChildren().getFirstSubNode("BSPEC");
					if (dataNode == null) {
						rateCard.setValue("BSPEC","");
						dataNode = rateCard.getChildren().getFirstSubNode("BSPEC");	
					}
					new Job_Spec_Flexi_Dialog(jSSpecTable,dataNode);
					jSSpecTable.setText(rateCard.getStringValue("BSPEC"));
				}
			}
		});
		// The window title carries the card name, so it is rebuilt whenever the name field loses
		// focus.
		jTFName.addFocusListener(new FocusAdapter() {
		   public void focusLost(FocusEvent e)
		   {
		      // Refresh the title with the edited name
 		      setTitle();
		   }
		});
		
		jPQuantities.setBorder(Global.border);
		jPVersions.setBorder(Global.border);
		jPBreakOuts.setBorder(Global.border);
		jPSuppliers.setBorder(Global.border);
		jPOptions.setBorder(Global.border);
		
		jBSelectSups.setMargin(new Insets(1,1,1,1));
		jBEditCB.setMargin(new Insets(1,1,1,1));
		
		Global.p3init(jLRFQ,jPConfig,true,Global.D14B,385,20,5,5);
		Global.p3init(jLBidsDue, jPConfig, true, Global.D11B, 100, 20, 5, 30);
		Global.p3init(dTCBidsDue, jPConfig, true, Global.D11B, 200, 20, 105, 30);
		Global.p3init(jLRFQStatus, jPConfig, true, Global.D11B, 100, 20, 5, 50);
		Global.p3init(jLRFQStatusVal, jPConfig, true, Global.D11P, 195, 20, 110, 50);
		Global.p3init(jLRFQStruct, jPConfig, true, Global.D11B, 100, 20, 5, 70);
		Global.p3init(jLRFQStructVal, jPConfig, true, Global.D11P, 75, 20, 110, 70);
		Global.p3init(jBRFQUnlock, jPConfig, true, Global.D11B, 120, 20, 190, 70);
		
		Global.p3init(jPOptions, jPConfig, true, Global.D11B, 385, 70, 395, 25);
		Global.p3init(jCBEstimateNumber, jPOptions, true, Global.D10P, 375, 20, 5, 5);
		Global.p3init(jCBProductionTime, jPOptions, true, Global.D10P, 375, 20, 5, 25);
		Global.p3init(jCBSealed, jPOptions, true, Global.D10P, 375, 20, 5, 45);
		Global.p3init(jPQuantities,jPConfig,true,Global.D11B,190,405,5,100);
		Global.p3init(jPVersions,jPConfig,true,Global.D11B,190,405,200,100);
		Global.p3init(jPBreakOuts,jPConfig,true,Global.D11B,385,170,395,100);
		Global.p3init(jPSuppliers,jPConfig,true,Global.D11B,385,230,395,275);

		Global.p3init(jLQuantities,jPQuantities,true,Global.D11B,120,20,5,0);
		Global.p3init(jSQuantities,jPQuantities,true,Global.D11B,65,20,125,0);
		Global.p3init(jSPQuantities,jPQuantities,true,Global.D11B,190,385,0,20);

		Global.p3init(jLVersions,jPVersions,true,Global.D11B,120,20,5,0);
		Global.p3init(jSVersions,jPVersions,true,Global.D11B,65,20,125,0);
		Global.p3init(jSPVersions,jPVersions,true,Global.D11B,190,385,0,20);

		Global.p3init(jLBreakOuts,jPBreakOuts,true,Global.D11B,200,20,5,0);
		Global.p3init(jBEditCB,jPBreakOuts,true,Global.D11B,85,20,300,0);
		Global.p3init(jSPBreakOuts,jPBreakOuts,true,Global.D11B,385,150,0,20);
		
		Global.p3init(jLSuppliers,jPSuppliers,true,Global.D11B,200,20,5,0);
		Global.p3init(jBSelectSups,jPSuppliers,true,Global.D11B,85,20,300,0);
		Global.p3init(jSPSuppliers,jPSuppliers,true,Global.D11B,385,210,0,20);
		
		jSPQuantities.getViewport().add(jTQuantities);
		jSPVersions.getViewport().add(jTVersions);
		jSPBreakOuts.getViewport().add(jTBreakOuts);
		jSPSuppliers.getViewport().add(jTSuppliers);
		
		jSPQuantities.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPQuantities.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSPVersions.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPVersions.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSPSuppliers.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPSuppliers.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSPBreakOuts.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPBreakOuts.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		jTQuantities.setTableHeader(null);
		// The quantity, version and break-out tables edit the RFQ template's own table models
		// directly, so their edits need no explicit save step.
		jTQuantities.setModel(rateCard.getRFQTemplate().qtm);
		jTQuantities.getColumnModel().getColumn(0).setCellRenderer(uqcr);
		jTQuantities.getColumnModel().getColumn(0).setCellEditor(une);
		// Selecting a row starts editing it at once and moves focus into the editor field; the
		// flag is set so that the focus loss caused by the switch does not stop the new edit.
		jTQuantities.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				jTQuantities.editCellAt(jTQuantities.getSelectedRow(),0);
				unf.setCaretPosition(0);
				unf.requestFocus();
				switchingQuants = true;
			}
		});
		// One click on a quantity cell is enough to start editing.
		une.setClickCountToStart(1);
		// While the editor field has focus, the table cannot take focus. When focus leaves, the
		// edit is committed unless a row switch is in progress, and the quantity selector on the
		// Compare tab is rebuilt so it shows the edited values.
		unf.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent fe) {
				switchingQuants = false;
				jTQuantities.setFocusable(false);
			}
			
			public void focusLost(FocusEvent fe) {
				if (!switchingQuants) une.stopCellEditing();
				jTQuantities.setFocusable(true);
				loadQuantitySelector();
			}
		});
		// Spinner changes resize the quantity table model; exceptions from the resize are ignored,
		// leaving the model unchanged.
		jSQuantities.addChangeListener(new ChangeListener() {
		  public void stateChanged(ChangeEvent e){
		    try {rateCard.getRFQTemplate().qtm.setNumRows(snmQuantities.getNumber().intValue());} catch (Exception e1){}
		  }
		});

		jTVersions.setTableHeader(null);
		jTVersions.setModel(rateCard.getRFQTemplate().vtm);
		jTVersions.getColumnModel().getColumn(0).setCellEditor(dce);
		dce.setClickCountToStart(1);
		// Version-editor focus handling, mirroring the quantity editor: commit on real focus loss,
		// then rebuild the version selector.
		jtf.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent fe) {
				switchingVersions = false;
				jTVersions.setFocusable(false);
			}
			
			public void focusLost(FocusEvent fe) {
				if (!switchingVersions) dce.stopCellEditing();
				jTVersions.setFocusable(true);
				loadVersionSelector();
			}
		});
		// Row selection starts editing the version name immediately, like the quantity table.
		jTVersions.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				jTVersions.editCellAt(jTVersions.getSelectedRow(),0);
				jtf.setCaretPosition(0);
				jtf.requestFocus();
				switchingVersions = true;
			}
		});
		jSVersions.addChangeListener(new ChangeListener() {
		  public void stateChanged(ChangeEvent e){
		    try {rateCard.getRFQTemplate().vtm.setNumRows(snmVersions.getNumber().intValue());} catch (Exception e1){}
		  }
		});

		jTBreakOuts.setModel(rateCard.getRFQTemplate().ftm);

		// Double-clicking the break-out table opens the same editor as the Edit button;
		// openCostbreakoutsDialog itself refuses when the template is locked.
		jTBreakOuts.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			  if (e.getClickCount() > 1)
			  {
			  	openCostbreakoutsDialog();
			  }
			}
			});
		jBEditCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  openCostbreakoutsDialog();
			}});
		
		jTSuppliers.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			  if (e.getClickCount() > 1)
			  {
			  	openSupplierSelector();
			  }
			}
			});
		jTSuppliers.setModel(rateCard.bidder_Table_Model);
		jTSuppliers.getColumnModel().getColumn(0).setPreferredWidth(250);
		jTSuppliers.getColumnModel().getColumn(0).setWidth(250);
		jTSuppliers.getColumnModel().getColumn(1).setPreferredWidth(50);
		jTSuppliers.getColumnModel().getColumn(1).setWidth(50);
		// Header clicks sort the suppliers: clicking a new column sorts by it, and clicking the
		// column already sorted clears sorting with -1. The view index under the mouse is
		// converted to a model index so that reordered columns still sort the right field. The
		// click-count test is met by every click event.
		jTSuppliers.getTableHeader().addMouseListener(new MouseAdapter() {
		 public void mouseClicked(MouseEvent e) {
		    int columnIndex = jTSuppliers.getColumnModel().getColumnIndexAtX(e.getX());
		    int column = jTSuppliers.convertColumnIndexToModel(columnIndex);
			if (e.getClickCount() > 0)
			{
				if (column != rateCard.bidder_Table_Model.currentSortColumn)
				{
					rateCard.bidder_Table_Model.setSort(column);
					rateCard.bidder_Table_Model.fireTableDataChanged();
				}
				else
				{
					rateCard.bidder_Table_Model.setSort(-1);
					rateCard.bidder_Table_Model.fireTableDataChanged();
				}

			}
		 }
		});
				
		jBSelectSups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				openSupplierSelector();
				}
			});

		// Sealed bidding goes through sealedBidClickAction, which may force the box back on.
		jCBSealed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				sealedBidClickAction();
				}
			});
		
		// The two request options are written to the template's bid parameters as soon as they are
		// clicked, not at save time.
		jCBEstimateNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rateCard.getRFQTemplate().setBidParam("RequestEstNum",jCBEstimateNumber.isSelected());
				}
			});

		jCBProductionTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rateCard.getRFQTemplate().setBidParam("RequestTurnTime",jCBProductionTime.isSelected());
				}
			});

		// Unlocking needs a Yes (option 0). The dialog is saved before the unlock and reloaded
		// after it, so the structure widgets reflect the unlocked state.
		jBRFQUnlock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (0 == JOptionPane.showConfirmDialog(jBRFQUnlock, 
					"Caution: Changing the RFQ structure after the RFQ has been\n"+
					"sent can confuse suppliers and invalidate some prices that\n"+
					"have already been submitted.\n\n"+
					"Are you sure you want to proceed?", 
					"Confirm RFQ Unlocking", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))
				{
					saveDataFromDialog();
					rateCard.unlockBidMatrix();
					loadData();
				}
				}
			});

		Global.p3init(jLComparison,jPCompare,true,Global.D14B,385,20,5,5);
		Global.p3init(jBEditOnOff,jPCompare,true,Global.D12B,185,20,380,35);
		Global.p3init(jBPrintGrid,jPCompare,true,Global.D12B,185,20,380,85);
		Global.p3init(jBViewBid,jPCompare,true,Global.D12B,185,20,380,110);
		Global.p3init(jLQuantSel,jPCompare,true,Global.D11B,100,20,5,35);
		Global.p3init(jLVersSel,jPCompare,true,Global.D11B,100,20,5,60);
		Global.p3init(jLCBSel,jPCompare,true,Global.D11B,100,20,5,85);
		Global.p3init(jLSupSel,jPCompare,true,Global.D11B,100,20,5,110);
		Global.p3init(jCBQtySel,jPCompare,true,Global.D11B,270,20,105,35);
		Global.p3init(jCBVerSel,jPCompare,true,Global.D11B,270,20,105,60);
		Global.p3init(jCBCBFSel,jPCompare,true,Global.D11B,270,20,105,85);
		Global.p3init(jCBSupSel,jPCompare,true,Global.D11B,270,20,105,110);
		Global.p3init(jPRadios,jPCompare,true,Global.D12B,210,105,570,30);
		Global.p3init(jLButtonGroup,jPRadios,true,Global.D11B,200,20,5,0);
		Global.p3init(jRBNatural,jPRadios,true,Global.D11B,200,20,5,20);
		Global.p3init(jRBTotal,jPRadios,true,Global.D11B,200,20,5,40);
		Global.p3init(jRBCPU,jPRadios,true,Global.D11B,200,20,5,60);
		Global.p3init(jRBCPM,jPRadios,true,Global.D11B,200,20,5,80);
		Global.p3init(jSPCompGrid,jPCompare,true,Global.D12B,775,365,5,140);
		// The grid uses the Compare model created earlier; its columns and renderers are rebuilt
		// on each refresh.
		Global.p3init(jTCompGrid,jSPCompGrid.getViewport(),true,Global.D11B);
		
		jCBQtySel.setMaximumRowCount(22);
		jCBVerSel.setMaximumRowCount(22);
		jCBCBFSel.setMaximumRowCount(12);
		jCBSupSel.setMaximumRowCount(22);

		jSPCompGrid.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jSPCompGrid.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jTCompGrid.setModel(ctm);
		
		tcrCol0.setBackground(Global.colorGeneralPanelBG2);
		tcrCol0.setFont(Global.D11B);
		tcrHead.setHorizontalAlignment(SwingConstants.CENTER);
		tcrHead.setBackground(Global.colorGeneralPanelBG2);
		tcrHead.setFont(Global.D11B);
		jTCompGrid.getTableHeader().setDefaultRenderer(tcrHead);
		// Auto-resize is off so the 270-pixel label column and the value columns keep their widths
		// and the scroll pane scrolls sideways when there are many columns.
		jTCompGrid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTCompGrid.setRowSelectionAllowed(false);
		jTCompGrid.setColumnSelectionAllowed(false);
		jTCompGrid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		jPRadios.setBorder(Global.border);
		BGDisplay.add(jRBNatural);
		BGDisplay.add(jRBTotal);
		BGDisplay.add(jRBCPU);
		BGDisplay.add(jRBCPM);

		// fmt selects the price display passed to getBidString: -1 quoted format, 0 total, 1 per
		// unit, 2 per thousand. The same value plus one indexes rbStrs for the printed report, so
		// fmt 2 prints "Cost per 1000".
		jRBNatural.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ctm.fmt = -1;
				ctm.fireTableDataChanged();
			}
		});
		// Any derived display turns bid editing off, because setValueAt stores typed text as the
		// raw bid value and so only matches what is shown in the quoted format.
		jRBTotal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ctm.fmt = 0;
				ctm.fireTableDataChanged();
				setBidEditing(false);
			}
		});
		jRBCPU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ctm.fmt = 1;
				ctm.fireTableDataChanged();
				setBidEditing(false);
			}
		});
		jRBCPM.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ctm.fmt = 2;
				ctm.fireTableDataChanged();
				setBidEditing(false);
			}
		});

		// Each selector routes its change through setComboBoxSelection, which may reassign a grid
		// axis and then refreshes the model.
		jCBQtySel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setComboBoxSelection(jCBQtySel);
			}
		});
		
		jCBVerSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setComboBoxSelection(jCBVerSel);
			}
		});
		
		jCBCBFSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setComboBoxSelection(jCBCBFSel);
			}
		});
		
		jCBSupSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setComboBoxSelection(jCBSupSel);
			}
		});
		jBEditOnOff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBidEditing(!ctm.isEditable());
			}
		});
		jBViewBid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openBidDetails();
			}
		});
		jBPrintGrid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printGrid();
			}
		});
	
		adjustForEnterpriseRights();
		
		// loadData runs when the window opens rather than during building, so every widget gets
		// its value from the record before the user sees it.
		addWindowListener(new WindowAdapter() {
		  public void windowClosing(WindowEvent we){
			thisWindowClosing();
		  }
		  public void windowOpened(WindowEvent we){
		  	loadData();
		  }
		});
		
		// Tooltips stay up for 16 seconds; this changes the shared ToolTipManager for the whole
		// application.
		int dismissDelay = 16000;
		ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);

		setResizable(false);
		setLocationRelativeTo(parParent);
		// Because the dialog is modal, setVisible(true) blocks until it is closed.
		setModal(true);
		setVisible(true);
	}
	catch(Exception e)
	{
		Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception opening RateCard Manager");
	}	
  }

	/**
	 * Exports every bid's values as tab-delimited rows into a file named from the card and the
	 * current time, written into a folder the user picks. The user can then open the file through
	 * the browser launcher.
	 */
	public void exportData(){
		String exportFileName = "";

		String timestamp=Global.simpleMySQLDateTimeFormat.format(new Date());
		// Spaces become underscores and colons hyphens so the timestamp can be used in a file name
		// on systems that reject colons.
		timestamp = timestamp.replaceAll(" ", "_").replaceAll(":","-");

		exportFileName = "RateCard_RFQ_Data_"+rateCard.toString()+"_" + timestamp+".xls";

		// Falls back to the user's home folder when the configured export path does not exist.
		File defaultFolder = new File(user.getDefaultExportPath());
		if (!defaultFolder.exists())
		{
			defaultFolder = new File(System.getProperty("user.home"));
		}

		JFileChooser jfc = new JFileChooser("");
		jfc.setSize(400,500);
		jfc.setDialogTitle("Select Folder for Export File");
		jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jfc.setSelectedFile(defaultFolder);
		int choice = jfc.showDialog(this,"Select Destination Folder");
		if ( choice != JFileChooser.APPROVE_OPTION )
		{
			return;
		}

		// The chosen entry is used as the parent folder of the export file, even when a file
		// rather than a folder was picked.
		File outFolder = jfc.getSelectedFile();
		File outFile = new File(outFolder,exportFileName);

		StringBuilder sb=new StringBuilder();
		ArrayList<String[]> data = rateCard.getValueRowsForAllBids();
		for (String[] next : data)
		{
			sb.append(Data_Table.makeTabDelimitedRow(next));
		}

		PrintWriter writer = null;
		// The file is written as UTF-8. A write failure is shown in the log viewer and ends the
		// export before the open prompt; the finally block closes the writer again, which has no
		// further effect after a normal close.
		try {
			writer = new PrintWriter(outFile,"UTF-8");
			writer.write(sb.toString());
			writer.close();

		} catch (IOException ex) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Writing CSV File");
			return;
		}
		finally
		{
			try {
				if (writer != null) writer.close();
			} catch (Exception e) {
			}
		}

		String htmlflnam = "file://"+outFile.getAbsolutePath();

		if ( 0 == JOptionPane.showConfirmDialog(this,
				"File Saved: "+outFile.getName()+"\n"+
				"Location: "+outFolder.getPath()+"\n\n"+
				"Would you like to open the file?",
				"Export Confirmation",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) )
		{
			try {
				BrowserLauncher.openURL(htmlflnam);
			} catch (Exception e) {
			}
		}
	}

	// Lets the user pick a file and passes its contents to the RateCard import.
	public void importData(){

		JFileChooser jfc = new JFileChooser("");
		jfc.setSize(400,500);
		jfc.setDialogTitle("Select File To Import");
		jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jfc.setSelectedFile(new File(System.getProperty("user.home")+System.getProperty("file.separator")));
		int choice = jfc.showDialog(this,"Import Selected File");
		if ( choice != JFileChooser.APPROVE_OPTION )
		{
			return;
		}

		try {
			// Reads the chosen file as a whole string through a Virtualfile rooted at the file's
			// parent folder. Read or import failures, including those thrown inside
			// processRFQImportData, are reported in an exception dialog rather than propagated.
			Virtualfile source = new Virtualfile(10,jfc.getSelectedFile().getName());
			source.setLocalFolder(jfc.getSelectedFile().getParentFile());
			String contents = source.readString();

			rateCard.processRFQImportData(this,contents);

		} catch (Exception e) {
			new Exception_Dialog(this,e,"Import RateCard Prices Exception");
		}
	}

  /**
   * Opens the bid detail dialog for the supplier selected on the Compare tab. Users without the
   * ViewBids right get nothing, with no message. The save/open/reload order keeps dialog edits and
   * picks up changes made in the bid dialog.
   */
  public void openBidDetails()
  {
	  if(!Data_Network.hasRight(user.getMyEnterpriseRecord(),"ViewBids"))
		  return;

    int sel = getSelectedBidder();
    if (sel<0) {
    	JOptionPane.showMessageDialog(this,
    		"No Supplier selected. Please highlight\n"+
    		"or select a supplier and then try again.",
         "No Supplier Selected",JOptionPane.ERROR_MESSAGE);
    	return;
    }
    saveDataFromDialog();
    new Job_Record_Bid_Dialog(this,sel,rateCard);
    loadData();
  }

	/**
	 * Turns manual bid editing in the comparison grid on or off. Only turning it on checks the
	 * modify-bids right. Enabling also switches the display back to the quoted format, because
	 * edits are stored exactly as typed. The button text always shows the action the next click
	 * will perform.
	 */
	public void setBidEditing(boolean newState)
	{
		if (newState && !user.canModifyBids() )
		{
			JOptionPane.showMessageDialog(jBEditOnOff,
				"You do not have rights to Edit\n"+
				"RFQ Response Information.",
				"Cannot Modify Advisory",JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (newState)
		{
			jRBNatural.setSelected(true);
			ctm.fmt = -1;
			ctm.fireTableDataChanged();
			jBEditOnOff.setText("Disable Bid Editing");
		}
		else
		{
			jBEditOnOff.setText("Enable Bid Editing");
		}
		ctm.setEditable(newState);
	}

  /**
   * Called whenever a Compare selector changes. Picking an axis sentinel makes this combo that
   * axis; picking a concrete item releases any axis the combo held, so the grid collapses to one
   * row or two columns on that side. The model is refreshed in every case.
   */
  public void setComboBoxSelection(JComboBox jcb)
  {
      if (jcb.getSelectedItem().equals(yaxisStr))
      {
          ctm.setYAxis(jcb);
      }
      else if (jcb.getSelectedItem().equals(xaxisStr))
      {
          ctm.setXAxis(jcb);
      }
      else
      {
          if (jcb==ctm.jCBX) ctm.jCBX=null;
          if (jcb==ctm.jCBY) ctm.jCBY=null;
      }
      ctm.refresh();
  }
  
  /**
   * Supplier selection edits jTSuppliers through the selector dialog. The dialog is saved before
   * and reloaded after, and the table model fires a change so the supplier list and the supplier
   * combo match the new set.
   */
  public void openSupplierSelector()
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    saveDataFromDialog();
    try
    {
        Supplier_List_Dialog dialog = new Supplier_List_Dialog(this,jTSuppliers);
        dialog.dispose();
    }
	catch(Exception e)
    {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception opening Supplier Selector");
    }

    loadData();
    rateCard.bidder_Table_Model.fireTableDataChanged();
    setCursor(Cursor.getDefaultCursor());
}

  /**
   * The template's locked flag blocks break-out editing entirely. After the editor closes, the
   * break-out table is redrawn and the break-out combo on the Compare tab rebuilt from the edited
   * list.
   */
  public void openCostbreakoutsDialog()
  {
	  if (rateCard.getRFQTemplate().isLocked()) return;
	  setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	  saveDataFromDialog();
	  Data_RFQ_Matrix drm = rateCard.getRFQTemplate();
	  Cost_Breakout_List_Editor dialog = new Cost_Breakout_List_Editor(this,drm,drm.ftm.nodes);
	  dialog.dispose();
	  drm.ftm.fireTableDataChanged();
	  loadCBFieldSelector();
	  setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Opening Compare clears the NEWBIDS value; opening Orders re-filters and re-sorts the list,
   * which runs the overridden applyFilters; opening FileBank reloads its files.
   */
  public void newTabSelected()
  {
  	Component sel = jTPMain.getSelectedComponent();
  	if (sel.equals(jPCompare))
  		rateCard.setValue("NEWBIDS","");
  	if (sel.equals(lPOrderList))
  		lPOrderList.reFilterAndSort();
    if ( sel.equals(jPFiles) )
      jPFiles.refreshData();
  }

  /**
   * Returns the quantity index to use for actions on the Compare grid. With more than one item,
   * the last item (row sentinel) maps to the grid's selected row and the one before it (column
   * sentinel) to the selected column minus the label column. Example: 3 quantities give 5 items;
   * choosing index 4 returns the selected row, and choosing index 3 with column 2 selected returns
   * 1. With a single item, the index is returned as is; -1 means nothing is selected.
   */
  public int getSelectedQuantity()
  {
    int qic = jCBQtySel.getItemCount();
    int quant = jCBQtySel.getSelectedIndex();
    if (qic > 1)
    {
      if ( quant == qic -1)
        quant = jTCompGrid.getSelectedRow();
      if ( quant == qic -2)
        quant = jTCompGrid.getSelectedColumn()-1;
    }
    return quant;
  }

  /**
   * Same mapping as getSelectedQuantity, for the supplier combo; a negative result makes
   * openBidDetails refuse.
   */
  public int getSelectedBidder()
  {
    int bic = jCBSupSel.getItemCount();
    int bidder = jCBSupSel.getSelectedIndex();
    if (bic > 1)
    {
      if ( bidder == bic -1)
        bidder = jTCompGrid.getSelectedRow();
      if ( bidder == bic -2)
        bidder = jTCompGrid.getSelectedColumn()-1;
    }
    return bidder;
  }

  /**
   * Version index by the same rule as getSelectedQuantity.
   */
  public int getSelectedVersion()
  {
    int vic = jCBVerSel.getItemCount();
    int versi = jCBVerSel.getSelectedIndex();
    if (vic > 1)
    {
      if ( versi == vic -1)
        versi = jTCompGrid.getSelectedRow();
      if ( versi == vic -2)
        versi = jTCompGrid.getSelectedColumn()-1;
    }
    return versi;
  }

  /**
   * Cost break-out index by the same rule as getSelectedQuantity.
   */
  public int getSelectedField()
  {
    int cbf = jCBCBFSel.getItemCount();
    int field = jCBCBFSel.getSelectedIndex();
    if (cbf > 1)
    {
      if ( field == cbf -1)
        field = jTCompGrid.getSelectedRow();
      if ( field == cbf -2)
        field = jTCompGrid.getSelectedColumn()-1;
    }
    return field;
  }

	/**
	 * Creates a new project named by the user with one item that uses this rate card as its cost
	 * source, then opens it in the project manager. A cancelled or empty name skips everything
	 * except the final reload. A project read failure shows an error and returns early, without
	 * the reload.
	 */
	public void createNewProp()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		saveDataFromDialog();
		String newname = JOptionPane.showInputDialog(this,
			"What would you like to name the new Proposal/Project?",
			"New Project Name",JOptionPane.QUESTION_MESSAGE);
		if ( newname != null && !newname.isEmpty() )
		{
			Data_Project ndp=new Data_Project(null,"");
			if( !ndp.readFile(null)){
				JOptionPane.showMessageDialog(this, "New project file could not be Read.", "Error - Reading Project", JOptionPane.ERROR_MESSAGE);
				setCursor(Cursor.getDefaultCursor());
				return;
			}
			ndp.lockAndLoadFile(null);

			ndp.setProjectName(newname);
			ndp.setOptCount(1);
			ndp.budget_Header.setValue("OWNER",Global.mainApplicationPanel.user.user_Email);
			ndp.budget_Header.setValue("ACTIVE", new Byte("1"));
			ndp.logHistoryEntry("Project Created from Ratecard: "+rateCard.toString()+"\n");

			Data_Project.PIItem_Record newItem = ndp.getNewBudgetRecord();
			newItem.setInvoiceOnly((byte)0);

			newItem.setValue("ITEMNAME",rateCard.getRateCardName()+"\n");
			ndp.projectItemList.add(newItem);

			// The calculator line points back to this card through its file name so the project
			// can look its prices up later.
			Project_Proposal_Calc_Line newNode=new Project_Proposal_Calc_Line(3,"CALCLINE","Select RateCard Costs");
			newNode.setNodeParm("calctype","ratecard");
			newNode.setNodeParm("SRCRC",rateCard.getFileName());
			newNode.setNodeParm("label","RateCard: "+rateCard.toString());
			newItem.calcLines.add(newNode);
			newItem.getChildren().findFirst("CALCULATOR").addSubNode(newNode);

			int qsel=getSelectedQuantity();
			int vsel=getSelectedVersion();
			int fsel=getSelectedField();
			int bsel=getSelectedBidder();

			// Quantity, item name, version and value are filled only when all four Compare
			// selections resolve to real indices; otherwise the line keeps only its link to the
			// card.
			if(    vsel>-1
				&& qsel>-1
				&& fsel>-1
				&& bsel>-1
			){
				// The quantity comes from the template's first quantity set, and the value is the
				// selected bidder's price for that quantity, version and break-out field.
				double quant=rateCard.getRFQTemplate().getQuantity(0,qsel);
				double value=rateCard.getBidValue(bsel,qsel,vsel,fsel,-1);

				newItem.quantities.setValueAt(1,quant);
				newItem.setValue("ITEMNAME",rateCard.getRateCardName()+" - "+rateCard.getRFQTemplate().vtm.getValueAt(vsel,0));
				newNode.setNodeParm("rcversion",vsel+"");
				newNode.setNodeParm("V1",value);
			}

			newItem.dtmCalculator.fireTableDataChanged();
			newItem.dtmTotals.fireTableDataChanged();

			// The project is saved and unlocked, then rescanned into the project table before the
			// project manager opens it.
			ndp.saveAndUnlockFile();
			Data_TableProjects.get_Pointer().scanProject(this,ndp);
			Project_Manager_Dialog dialog = new Project_Manager_Dialog(this,ndp,2,"RC");
			dialog.dispose();

			rateCard.addHistoryEntry("RateCard used to create Proposal: "+newname);
		}
		loadData();

		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Hands the current supplier, quantity and version selections to the ordering dialog. If that
	 * dialog produced a job, the job is locked and loaded and opened in the job editor, and the
	 * card's history records it. Exceptions are shown in the log viewer, and the cursor is reset
	 * either way.
	 */
	public void createNewOrder()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			saveDataFromDialog();
			RateCard_Ordering_Dialog rcod = new RateCard_Ordering_Dialog(this,rateCard,getSelectedBidder(),getSelectedQuantity(),getSelectedVersion());
			
			if (rcod.job != null)
			{
				rcod.job.lockAndLoad();
				Job_Record_Master_Dialog dialog= new Job_Record_Master_Dialog(this, rcod.job);
				dialog.dispose();
				rateCard.addHistoryEntry("New Job Order Created: "+rcod.job.toString());
			}
			
			rcod.dispose();
			loadData();
		}
		catch(Exception e)
		{
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Opening RateCard Ordering Window");
		}
		setCursor(Cursor.getDefaultCursor());
	}

	public void jmiEMS_Clicked() {Send_Email_Now_Dialog.sendSupportEmail(this);}

	/**
	 * Title follows the name field's current text, not the stored name.
	 */
	public void setTitle()
	{
		setTitle("RateCard Manager - "+jTFName.getText());
	}

	public void setOwner()
	{
		jLOwner.setText("Owner: "+rateCard.getStringValue("OWNER"));
	}

  /**
   * Currency changes are written to disk at once, unlike most edits that wait for closing;
   * cancelling the selector leaves the record untouched.
   */
  public void changeCurrency()
  {
    saveDataFromDialog();
    Control_Currency_Selector ccs = new Control_Currency_Selector(this,
      rateCard.getStringValue("RFQCURNCY"),
      rateCard.getStringValue("CURSYMBOL"),
      rateCard.getStringValue("CURISOCODE"));
    if (!ccs.confirmed) return;
    rateCard.setCurrency(ccs.jCBLBL.getSelectedItem().toString(),
      ccs.jCBSYM.getSelectedItem().toString(),ccs.jCBISO.getSelectedItem().toString());
    rateCard.writeFile();
    loadData();
  }

  /**
   * Offers the three unit labels with the record's METRIC value as index for the preselection,
   * then maps the choice back to 0, 1 or 2 and writes the file immediately. Example: choosing the
   * second label stores 1. Cancelling, or a value matching none of the labels, returns without
   * change.
   */
  public void changeUnits()
  {
		saveDataFromDialog();
		Object val=JOptionPane.showInputDialog(this,
			"Please select a Units setting.\nNote: This changes the dimension \nlabels only, NOT the dimension data.",
			"Units of Measure Selector",JOptionPane.QUESTION_MESSAGE,null,Global.optsmet,Global.optsmet[((int)rateCard.getbyteValue("METRIC"))] );
		if (val == null) return;
		byte value;
		if (val.equals(Global.optsmet[0])) value = 0;
		else if (val.equals(Global.optsmet[1])) value = 1;
		else if (val.equals(Global.optsmet[2])) value = 2;
			else return;
		rateCard.setValue("METRIC",value);

		rateCard.writeFile();
		loadData();
  }

	/**
	 * Ownership changes need the record lock; a read-only editor shows an error instead.
	 */
	public void changeOwner() {
		saveDataFromDialog();
		if ( !rateCard.isLocked() ){
			JOptionPane.showMessageDialog(this, "This RateCard was not \n"+
												  "opened for modification.",
				                                "Action Canceled", JOptionPane.ERROR_MESSAGE);
			return;
		}

		String oldOwner = rateCard.getStringValue("OWNER");
		String newOwner = Util_Owner_Selector_Dialog.showDialog(this);
		if ( newOwner == null || newOwner.isEmpty() ) return;

		rateCard.changeProjectOwner(newOwner);

		// Optionally notify the new owner by email about the transfer.
		if ( user.sendEmailToNewOwner(this) ){
			rateCard.setValue("OWNER",user.user_Email);

			String label = Job_Record_Data.getDocTypeLabel(2301);
			Send_Email_Now_Dialog send=new Send_Email_Now_Dialog(this,rateCard,11,label+": "+rateCard.toString(),null,"","",newOwner);

			String emmessage="RateCard: "+rateCard.toString()+"\n"
							+"Ownership transferred: \n"
							+"From: "+oldOwner+"\n"
							+"To: "+newOwner+"\n"
							+"By: "+user.user_Email+"\n\n";
			send.jTAMessage.setText(emmessage);
			send.setVisible(true);
			send.dispose();
			rateCard.setValue("OWNER",newOwner);
		}
		loadData();
	}

  /**
   * Closing an editable card first stops both cell editors so in-progress quantity or version
   * edits reach the models, then saves the widgets. The write is retried until it succeeds or the
   * user answers No (option 1). On success, the card table is rescanned. The lock is released
   * whether or not the write succeeded. A read-only card is closed without saving.
   */
  public void thisWindowClosing() {
	if (!readOnly) {
	    une.stopCellEditing();
	    dce.stopCellEditing();
		saveDataFromDialog();
		boolean saved=false;
		while (!saved) {
			if (rateCard.writeFile()) {
				saved=true;
				Data_TableRateCards.get_Pointer().scanRateCard(rateCard);
			}
			else
			{
				if (1 == JOptionPane.showConfirmDialog(this,
					"ERROR SAVING THE RATE CARD FILE\n"+
					"There was an error saving the RateCard\n"+
					"file. Would you like to try saving it again?",
					"File Save Errror",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE))
				{
					break;
				}
			}
		}
		rateCard.unlockFile();
	}
    setVisible(false);
    dispose();
  }

  /**
   * Copies every General and Configure widget into the record, then the Compare selector texts
   * from the grid model. Each combo must have a selected item, which the selector builders
   * guarantee by always adding at least one entry. The bids-due time is stored as UTC milliseconds
   * along with the zone offset and display name.
   */
  public void saveDataFromDialog()
  {
		rateCard.setValue("NAME",jTFName.getText());
		rateCard.setValue("TYPE",jCBType.getSelectedItem().toString());
		rateCard.setValue("CATEGORY",jCBCategory.getSelectedItem().toString());
		rateCard.setStatus(jCBStatus.getSelectedItem().toString());
    rateCard.setbyteValue("ACTIVE",(byte)Global.booleanTo10(jCBActive.isSelected()));
		rateCard.setValue("VALIDFROM",dCFrom.getyyyymmddhhmmssString());
		rateCard.setValue("VALIDUNTIL",dCUntil.getyyyymmddhhmmssString());
		rateCard.setValue("NOTES",jTANotes.getText());
		rateCard.getRFQTemplate().setBidParam("BidsDueUTCStamp",dTCBidsDue.getTimeInMillis());
		rateCard.getRFQTemplate().setBidParam("BidsDueUTCOffset",dTCBidsDue.getTZUTCOffset());
		rateCard.getRFQTemplate().setBidParam("BidsDueZoneDisp",dTCBidsDue.getTZDisplayName());

		rateCard.setValue("BCSELQTY",ctm.qty);
		rateCard.setValue("BCSELVER",ctm.ver);
		rateCard.setValue("BCSELCBF",ctm.cbf);
		rateCard.setValue("BCSELSUP",ctm.sup);	
  }
  
	/**
	 * When the enterprise setting for sealed bids equals the third option, sealing is stored as
	 * "Y" and the box is forced back on with a notice. Otherwise the box state is stored as
	 * clicked.
	 */
	public void sealedBidClickAction() {
		if (user.getMyEnterpriseRecord().getValue1stSubNode("ReqSealedBids")
				.equals(Enterprise_UserRights_Dialog.optsSealedBids[2])) {
			rateCard.getRFQTemplate().setBidParam("RequestSealed", "Y");
			jCBSealed.setSelected(true);
			JOptionPane.showMessageDialog(jCBSealed, "This RateCard is required to have sealed bidding."
							+"\nThe Sealed Bidding check box cannot be turned off.",
					"Must Be Sealed Advisory", JOptionPane.INFORMATION_MESSAGE);
		} else {
			rateCard.getRFQTemplate().setBidParam("RequestSealed", jCBSealed.isSelected());
		}
	}
  
  /**
   * After an email of doc type 2001 or 2002, the suggested status is the second default status;
   * after 2006 it is the sixth. The prompt appears only when the suggested status sits later in
   * the status list than the current one. Example: current position 2 and suggested position 1
   * gives no prompt. Declining leaves the status unchanged; the dialog reloads in every case.
   */
  public void postEmailProcess(int docType){
	int curStat = Data_Network.getPositionInListOfLabel(25, rateCard.getStatus());
	String suggestedStatus = "";
	if (docType == 2001){
		suggestedStatus = Data_Network.defaultRateCardStatii[1];
	} if (docType == 2002){
		suggestedStatus = Data_Network.defaultRateCardStatii[1];
	} if (docType == 2006){
		suggestedStatus = Data_Network.defaultRateCardStatii[5];
	}
	int sugStat = Data_Network.getPositionInListOfLabel(25, suggestedStatus);
	
	if (sugStat > curStat){
		if ( JOptionPane.showConfirmDialog(this,
				"Would you like to update the \n"+
				"Ratecard Status to: "+suggestedStatus+"?",
				"Status Update Reminder",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == 0 ){
			rateCard.setValue("STATUS", suggestedStatus);
		}
	}
	loadData();
  }

	/**
	 * Refreshes every widget from the record. The four Compare selectors are rebuilt before their
	 * saved selections are restored, because restoring picks items from the new lists; a saved
	 * text missing from a list leaves the combo's current choice in place.
	 */
	public void loadData()
	{
		setTitle();
		setOwner();

		jTFName.setText(rateCard.getStringValue("NAME"));
		jCBType.setSelectedItem(rateCard.getStringValue("TYPE"));
		jCBCategory.setSelectedItem(rateCard.getStringValue("CATEGORY"));
		jCBStatus.setSelectedItem(rateCard.getStatus());
		jCBActive.setSelected(rateCard.getbyteValue("ACTIVE")==1);
		dCFrom.setyyyymmddhhmmssString(rateCard.getStringValue("VALIDFROM"));
		dCUntil.setyyyymmddhhmmssString(rateCard.getStringValue("VALIDUNTIL"));
		jLCurr.setText(rateCard.getCurrencyString());
		jLUnits.setText(Global.optsmet[rateCard.getbyteValue("METRIC")]);
		jTHist.loadHistory(rateCard.getStringValue("HISTORY"));
		jTANotes.setText(rateCard.getStringValue("NOTES"));
		jSSpecTable.setText(rateCard.getStringValue("BSPEC"));
		jCBSealed.setSelected(rateCard.getRFQTemplate().getBidParam("RequestSealed").equals("Y"));
		jCBEstimateNumber.setSelected(rateCard.getRFQTemplate().getBidParam("RequestEstNum").equals("Y"));
		jCBProductionTime.setSelected(rateCard.getRFQTemplate().getBidParam("RequestTurnTime").equals("Y"));
		dTCBidsDue.setTimeInMillis(rateCard.getRFQTemplate().getBidParam("BidsDueUTCStamp"));

		loadQuantitySelector();
		loadCBFieldSelector();
		loadSupplierSelector();
		loadVersionSelector();
		
		// An empty stored quantity selection defaults to the column axis, and versions default to
		// rows, so a new card shows quantities across and versions down.
		String sqty = rateCard.getStringValue("BCSELQTY");
		if (sqty.equals("")) sqty = xaxisStr;
		if (sqty.equals("xaxisStr")) ctm.setXAxis(jCBQtySel);
		if (sqty.equals("yaxisStr")) ctm.setYAxis(jCBQtySel);
		jCBQtySel.setSelectedItem(sqty);

		String sver = rateCard.getStringValue("BCSELVER");
		if (sver.equals("")) sver = yaxisStr;
		if (sver.equals("xaxisStr")) ctm.setXAxis(jCBVerSel);
		if (sver.equals("yaxisStr")) ctm.setYAxis(jCBVerSel);
		jCBVerSel.setSelectedItem(sver);
		
		String scbf = rateCard.getStringValue("BCSELCBF");
		if (scbf.equals("")) jCBCBFSel.setSelectedIndex(0);
		if (scbf.equals("xaxisStr")) ctm.setXAxis(jCBCBFSel);
		if (scbf.equals("yaxisStr")) ctm.setYAxis(jCBCBFSel);
		jCBCBFSel.setSelectedItem(scbf);

		String ssup = rateCard.getStringValue("BCSELSUP");
		if (ssup.equals("")) jCBSupSel.setSelectedIndex(0);
		if (ssup.equals("xaxisStr")) ctm.setXAxis(jCBSupSel);
		if (ssup.equals("yaxisStr")) ctm.setYAxis(jCBSupSel);
		jCBSupSel.setSelectedItem(ssup);
		
		jRBNatural.setSelected(true);

		boolean locked = rateCard.getRFQTemplate().isLocked();
		// A template stamp above 100000 counts as sent; the status line then shows the first-sent
		// time in the user's compact format.
		long sentstamp = rateCard.getRFQTemplate().bqd;
		boolean sent = sentstamp > 100000;
		String statTxt = "RFQ Not Sent";
		if ( sent ) {
			statTxt = "RFQ First Sent On "+user.getCompactDateTimeFormat().format(new Date(sentstamp));
			if ( jCBSealed.isSelected() ) statTxt += " - Sealed Until Bids Due Date";
		}
		jLRFQStatusVal.setText(statTxt);
		String struTxt = "Modifiable";
		if ( locked ) struTxt = "Locked";
		jLRFQStructVal.setText(struTxt);
		
		// A locked structure shows the Unlock button and disables the break-out editor, both
		// spinners and quantity and version editing.
		jBRFQUnlock.setVisible(locked);
		jBEditCB.setEnabled(!locked);

		// Setting the spinners fires their change listeners, which set the row counts to the
		// values just read.
		jSVersions.setValue(rateCard.getRFQTemplate().getVICount());
		jSQuantities.setValue(rateCard.getRFQTemplate().getQCount(0));
		jSVersions.setEnabled(!locked);
		jSQuantities.setEnabled(!locked);
		
		rateCard.getRFQTemplate().qtm.setEditable(!locked);
		rateCard.getRFQTemplate().vtm.setEditable(!locked);
		
		// Once an RFQ has been sent with sealed bidding, the sealed option and the bids-due time
		// can no longer be changed.
		jCBSealed.setEnabled(!sent || !jCBSealed.isSelected());
		dTCBidsDue.setEnabled(!sent || !jCBSealed.isSelected());
		
		ctm.refresh();
	}

	/**
	 * Lists each quantity as text. With more than one row, the column and row sentinels are
	 * appended; with none, a placeholder keeps the combo non-empty. Example: quantities 500 and
	 * 1000 give four items, the last two being the axis sentinels. With exactly one row there are
	 * no sentinels, so quantity cannot become an axis.
	 */
	public void loadQuantitySelector() {
		TableModel qtmp = rateCard.getRFQTemplate().qtm;
		ArrayList q = new ArrayList();
		for (int i = 0;i < qtmp.getRowCount();i ++)
			q.add(qtmp.getValueAt(i, 0).toString());
		if (qtmp.getRowCount() > 1) {
			q.add(xaxisStr);
			q.add(yaxisStr);
		}
		if (qtmp.getRowCount() == 0) {
			q.add("No Quantities Selected");
		}
		jCBQtySel.setModel(new DefaultComboBoxModel(q.toArray()));
	}

	/**
	 * Builds the break-out selector with the same sentinel and placeholder rules as
	 * loadQuantitySelector.
	 */
	public void loadCBFieldSelector() {
		TableModel ftmp = rateCard.getRFQTemplate().ftm;
		ArrayList f = new ArrayList();
		for (int i = 0; i < ftmp.getRowCount();i ++)
			f.add(ftmp.getValueAt(i, 0).toString());
		if (ftmp.getRowCount() > 1) {
			f.add(xaxisStr);
			f.add(yaxisStr);
		}
		if (ftmp.getRowCount() == 0) {
			f.add("No Cost Break-Outs Selected");
		}
		jCBCBFSel.setModel(new DefaultComboBoxModel(f.toArray()));
	}
	
	/**
	 * Builds the version selector with the same sentinel and placeholder rules.
	 */
	public void loadVersionSelector() {
		TableModel vtmp = rateCard.getRFQTemplate().vtm;
		ArrayList v = new ArrayList();
		for (int i = 0;i < vtmp.getRowCount();i ++)
			v.add(vtmp.getValueAt(i, 0).toString());
		if (vtmp.getRowCount() > 1) {
			v.add(xaxisStr);
			v.add(yaxisStr);
		}
		if (vtmp.getRowCount() == 0) {
			v.add("No Versions Specified");
		}
		jCBVerSel.setModel(new DefaultComboBoxModel(v.toArray()));
	}

	/**
	 * Builds the supplier selector from the supplier table's first column, with the same sentinel
	 * and placeholder rules.
	 */
	public void loadSupplierSelector() {
		TableModel stmp = rateCard.bidder_Table_Model;
		ArrayList s = new ArrayList();
		for (int i = 0;i < stmp.getRowCount();i ++)
			s.add(stmp.getValueAt(i, 0).toString());
		if (stmp.getRowCount() > 1) {
			s.add(xaxisStr);
			s.add(yaxisStr);
		}
		if (stmp.getRowCount() == 0) {
			s.add("No Suppliers Selected");
		}
		jCBSupSel.setModel(new DefaultComboBoxModel(s.toArray()));
	}

	/**
	 * Hides the edit-toggle button from users who may not modify bids.
	 */
	public void adjustForEnterpriseRights(){
		jBEditOnOff.setVisible(user.canModifyBids());
	}

	/**
	 * Writes the report from getReportContents in the format the user picks; a null choice
	 * cancels. The output is shown only when closing succeeds, and exceptions are reported in a
	 * message dialog.
	 */
	public void printGrid()
	{
		String currentReportContent = getReportContents();
		String rptTitle = "RateCardReport";
		int fmt = 2;
		PrintHTML out = new PrintHTML();
		try
		{
			String filetype = PrintHTML.formatSelectDialog(this);
			if (filetype == null) return;
			out.filename = "report";
			out.setOutputType(filetype);
			if (out.open(rptTitle))
			{
				out.write(currentReportContent);
				if (out.close()) out.displayInBrowser();
			}
		}
		catch(Exception e)
		{
			String msg = "Exception thrown running report: \n"+e.getMessage()+"\nReport Running terminated.";
			JOptionPane.showMessageDialog(this,msg,"Report Running exception",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Renders the Compare grid as it is displayed into an HTML table. A title row comes first,
	 * then one row per selector and the display mode, a blank spacer, the column headers, and one
	 * row per grid row. Cells that span the table use the grid's column count, so the header block
	 * lines up with the price columns.
	 */
	public String getReportContents()
	{
		P3HTML.Table mainTable = new P3HTML.Table();
		mainTable.setPadSpaceBorder(3,0,1);
		mainTable.setStyle(P3HTML.styleSans(11));
		mainTable.setProperty("bordercolor","#666666");
		String ss = P3HTML.style(11,1,"sans");
		int colcnt = ctm.getColumnCount();

		P3HTML.Row row = mainTable.addRow();
		row.setStyle(P3HTML.style(14,1,"sans"));
		row.addCell("Rate Card Price Grid: "+rateCard.toString()).setAlign("LEFT").setProperty("colspan",""+colcnt).setProperty("bgcolor","#DDDDDD");

		row = mainTable.addRow();
		row.addCell("Quantity ").setAlign("RIGHT");
		row.addCell(jCBQtySel.getSelectedItem().toString()).setAlign("LEFT").setStyle(ss).setProperty("colspan",""+(colcnt-1));

		row = mainTable.addRow();
		row.addCell("Version ").setAlign("RIGHT");
		row.addCell(jCBVerSel.getSelectedItem().toString()).setAlign("LEFT").setStyle(ss).setProperty("colspan",""+(colcnt-1));

		row = mainTable.addRow();
		row.addCell("Cost Break-Out ").setAlign("RIGHT");
		row.addCell(jCBCBFSel.getSelectedItem().toString()).setAlign("LEFT").setStyle(ss).setProperty("colspan",""+(colcnt-1));

		row = mainTable.addRow();
		row.addCell("Supplier ").setAlign("RIGHT");
		row.addCell(jCBSupSel.getSelectedItem().toString()).setAlign("LEFT").setStyle(ss).setProperty("colspan",""+(colcnt-1));

		row = mainTable.addRow();
		row.addCell("Prices Displayed in ").setAlign("RIGHT");
		row.addCell(rbStrs[ctm.fmt+1]).setAlign("LEFT").setStyle(ss).setProperty("colspan",""+(colcnt-1));

		row = mainTable.addRow();
		// The spacer cell holds a non-breaking space entity, so it is flagged as already encoded
		// to keep it from being escaped.
		row.addCell("&nbsp;").setProperty("colspan",""+colcnt).alreadyHTMLEncoded = true;

		row = mainTable.addRow();
		row.setStyle(ss);
		for (int i = 0; i < colcnt; i++)
		{
			row.addCell(ctm.getColumnName(i)).setAlign("CENTER").setProperty("bgcolor","#DDDDDD");
		}

		for (int r = 0; r < ctm.getRowCount(); r++)
		{
			row = mainTable.addRow();
			// Row labels are right-aligned when quantities form the rows, matching the grid's
			// label column alignment set in setYAxis.
			if (ctm.jCBY == jCBQtySel)
			{
				row.addCell(ctm.getValueAt(r,0).toString()).setAlign("RIGHT").setStyle(ss).setProperty("bgcolor","#DDDDDD");
			}
			else
			{
				row.addCell(ctm.getValueAt(r,0).toString()).setAlign("LEFT").setStyle(ss).setProperty("bgcolor","#DDDDDD");
			}
			for (int c = 1; c < colcnt; c++)
			{
				row.addCell(ctm.getValueAt(r,c).toString()).setAlign("RIGHT");
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<center>");
		sb.append(mainTable.getXML());
		sb.append("</center>");
		return sb.toString();
	}

	/**
	 * Checks that at least one supplier and one quantity exist and, under a network licence, that
	 * the current user owns the card. Each failure shows its own message and returns false.
	 */
	public boolean isOKToSend()
	{
		if (rateCard.bidder_Table_Model.getRowCount() == 0)
		{
			JOptionPane.showMessageDialog(this,
				"You need to select some suppliers \n"+
				"to send the RFQ to.",
				"No Suppliers",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (rateCard.getRFQTemplate().qtm.getRowCount() == 0)
		{
			JOptionPane.showMessageDialog(this,
				"You need to select some \n"+
				"quantities for the RFQ.",
				"No Quantities",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (user.network_License.equals("Y") && !user.user_Email.equalsIgnoreCase(rateCard.getStringValue("OWNER")))
		{
			JOptionPane.showMessageDialog(this,
				"You are not the owner of this RateCard.\n"+
				"Only the job owner can send an RFQ.\n",
				"Not Owner",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Price collection is open to everyone without a network licence. With one, it is limited to
	 * the card owner (compared case-insensitively) or a user whose role is 0.
	 */
	public void collectPrices()
	{
		if (user.network_License.compareTo("Y") != 0)
		{
			new AdminPriceGet_Dialog(this,rateCard);
		}
		else if (user.user_Email.equalsIgnoreCase(rateCard.getStringValue("OWNER")))
		{
			new AdminPriceGet_Dialog(this,rateCard);
		}
		else
		{
			if (user.getUserRole() != 0)
			{
				JOptionPane.showMessageDialog(this,
					"You are not the owner of this job.Only the owner  \n"+
					"or an Admin can perform this function.\n",
					"You Are Not The Owner",JOptionPane.ERROR_MESSAGE);
				return;
			}
			new AdminPriceGet_Dialog(this,rateCard);
		}
	}

	/**
	 * An editable card is saved and written to disk before the RFQ document dialog opens, so that
	 * dialog works from the stored record. The dialog is reloaded afterwards to show any status or
	 * lock changes.
	 */
	void sendRFQ()
	{
		if (!readOnly)
		{
			saveDataFromDialog();
			rateCard.writeFile();
		}
		Job_Print_Dialog pd = new Job_Print_Dialog(this,rateCard,2001,-1);
		pd.setLocationRelativeTo(this);
		pd.setVisible(true);
		loadData();
	}
	
	/**
	 * Table model for the Compare grid. jCBY and jCBX name the selectors used as row and column
	 * axes; every other dimension takes its combo's current index. Column 0 holds the row labels.
	 * With no row axis there is one row, and with no column axis there are two columns.
	 */
	class ComparisonTableModel extends AbstractTableModel {
		/**
		 * Indices of the cell last passed to getValueAt or setValueAt. valrenderer reads them,
		 * which works because JTable fetches a cell's value just before asking its renderer to
		 * paint it.
		 */
		int quant=0;
		int versi=0;
		int field=0;
		int bidder=0;
		/**
		 * Display mode passed to getBidString and used to index rbStrs as fmt+1.
		 */
		int fmt=-1;
		/**
		 * Selected texts of the four selectors, captured by refresh; saveDataFromDialog stores
		 * them and getValueAt compares them against the axis sentinels.
		 */
		String qty="";
		String ver="";
		String cbf="";
		String sup="";
		JComboBox jCBX=null;
		JComboBox jCBY=null;
		boolean editable=false;
		DefaultTableCellRenderer valrenderer=new DefaultTableCellRenderer(){
			public Component getTableCellRendererComponent(JTable table, Object value,
							boolean isSelected, boolean hasFocus,
							int row, int column) {
				return rateCard.getBidRendererComponent(quant,versi,field,bidder,table,value,isSelected,hasFocus,row,column);
			}
     	};
		public ComparisonTableModel()
		{
		}

		/**
		 * Makes jCBNew the column axis. If it was the row axis, that role is cleared. A different
		 * combo that held the column axis is reset to its first item, which fires its listener and
		 * makes it a fixed selection. The try covers the case where no column axis was set yet.
		 */
		public void setXAxis(JComboBox jCBNew)
		{
			if (jCBY == jCBNew) jCBY = null;
			try{if (jCBX != jCBNew) jCBX.setSelectedIndex(0);}catch(Exception e){}
			jCBX = jCBNew;
		}

		/**
		 * Row-axis counterpart of setXAxis. It also right-aligns the label column when quantities
		 * are the rows and left-aligns it otherwise.
		 */
		public void setYAxis(JComboBox jCBNew)
		{
			if (jCBX == jCBNew) jCBX = null;
			try {if (jCBY != jCBNew) jCBY.setSelectedIndex(0); jCBY = jCBNew;} catch(Exception e){}
			
			if (jCBY == jCBQtySel)
			{
				tcrCol0.setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else
			{
				tcrCol0.setHorizontalAlignment(SwingConstants.LEFT);
			}
			
		}

		/**
		 * Re-reads all four selectors, records their texts and takes any sentinel choice as an
		 * axis, then fires a structure change. That event rebuilds the grid's columns and drops
		 * their renderers, so the label renderer with its 270-pixel width and the bid renderer are
		 * reapplied before the data change is fired.
		 */
		public void refresh()
		{
			qty = jCBQtySel.getSelectedItem().toString();

			if (yaxisStr.equals(qty)) jCBY = jCBQtySel;
			if (xaxisStr.equals(qty)) jCBX = jCBQtySel;

			ver = jCBVerSel.getSelectedItem().toString();
			if (yaxisStr.equals(ver)) jCBY = jCBVerSel;
			if (xaxisStr.equals(ver)) jCBX = jCBVerSel;

			cbf = jCBCBFSel.getSelectedItem().toString();
			if (yaxisStr.equals(cbf)) jCBY = jCBCBFSel;
			if (xaxisStr.equals(cbf)) jCBX = jCBCBFSel;

			sup = jCBSupSel.getSelectedItem().toString();
			if (yaxisStr.equals(sup)) jCBY = jCBSupSel;
			if (xaxisStr.equals(sup)) jCBX = jCBSupSel;

			fireTableStructureChanged();

			TableColumnModel tcm = jTCompGrid.getColumnModel();
			TableColumn tc = tcm.getColumn(0);
			tc.setCellRenderer(tcrCol0);
			tc.setPreferredWidth(270);
			tc.setWidth(270);
			for (int i=1; i < tcm.getColumnCount(); i++)
			{
				tc=tcm.getColumn(i);
				tc.setCellRenderer(valrenderer);
			}
			
			fireTableDataChanged();
			
		}
		/**
		 * Column 0 shows the row-axis item, or "Price" when there is no row axis. For other cells,
		 * a dimension on the row axis takes the row number, one on the column axis takes the
		 * column minus one, and any other takes its combo's index. Example: quantities across and
		 * versions down, cell (1,3) reads quantity 2 and version 1.
		 */
		public Object getValueAt(int row, int col)
		{
			if (col == 0)
			{
				if (jCBY == null) return "Price";
				return jCBY.getItemAt(row);
			}
			if (yaxisStr.equals(qty))
			{
				quant = row;
			}
			else if (xaxisStr.equals(qty))
			{
				quant = col -1;
			}
			else
			{
				quant = jCBQtySel.getSelectedIndex();
			}
			if (yaxisStr.equals(ver))
			{
				versi = row;
			}
			else if (xaxisStr.equals(ver))
			{
				versi = col -1;
			}
			else
			{
				versi = jCBVerSel.getSelectedIndex();
			}
			
			if (yaxisStr.equals(cbf))
			{
				field = row;
			}
			else if (xaxisStr.equals(cbf))
			{
				field = col -1;
			}
			else
			{
				field = jCBCBFSel.getSelectedIndex();
			}
			
			if (yaxisStr.equals(sup))
			{
				bidder = row;
			}
			else if (xaxisStr.equals(sup))
			{
				bidder = col -1;
			}
			else
			{
				bidder = jCBSupSel.getSelectedIndex();
			}
			return rateCard.getBidString(bidder,quant,versi,field,false,fmt);
		}

		/**
		 * The label column is titled after the row-axis dimension. Price columns are titled with
		 * the column-axis item at col-1, or "Price" when there is no column axis.
		 */
		public String getColumnName(int col)
		{
			if (col == 0)
			{
				if (jCBY == null) return " ";
				if (jCBY.equals(jCBQtySel)) return "Quantity";
				if (jCBY.equals(jCBVerSel)) return "Specification Version";
				if (jCBY.equals(jCBCBFSel)) return "Cost Break-Outs Field";
				if (jCBY.equals(jCBSupSel)) return "Supplier (Company - Contact Email Address)";
				return "";
			}
			if (jCBX == null) return "Price"; 
			return jCBX.getItemAt(col -1).toString();
		}
		
		/**
		 * The two sentinels are removed from the axis combo's count. Example: 3 suppliers give 5
		 * items and 3 rows.
		 */
		public int getRowCount()
		{
			if (jCBY == null) return 1;
			return jCBY.getItemCount() - 2;
		}
		
		/**
		 * Count minus the two sentinels, plus the label column. Example: 4 quantities give 6
		 * items, so 5 columns.
		 */
		public int getColumnCount()
		{
			if (jCBX==null) return 2;
			return jCBX.getItemCount() - 1;
		}
		
		/**
		 * Label cells are never editable; price cells are editable only while editing is switched
		 * on.
		 */
		public boolean isCellEditable(int row, int col)
		{
			if (col == 0) return false;
			return editable;
		}
		
		public boolean isEditable()
		{
			return editable;
		}
		
		public void setEditable(boolean newval)
		{
			editable = newval;
		}

		/**
		 * Stores a typed price into the selected bid's price matrix. Indices are resolved exactly
		 * as in getValueAt. Typing a value equal to the stored one changes nothing. A bid with no
		 * Values node ignores the edit.
		 */
		public void setValueAt(Object aValue, int row, int col) {
			if (col == 0) return;
			if (yaxisStr.equals(qty))
			{
				quant = row;
			}
			else if (xaxisStr.equals(qty))
			{
				quant = col -1;
			}
			else
			{
				quant = jCBQtySel.getSelectedIndex();
			}
			if (yaxisStr.equals(ver))
			{
				versi = row;
			}
			else if (xaxisStr.equals(ver))
			{
				versi = col -1;
			}
			else
			{
				versi = jCBVerSel.getSelectedIndex();
			}
			if (yaxisStr.equals(cbf))
			{
				field = row;
			}
			else if (xaxisStr.equals(cbf))
			{
				field = col -1;
			}
			else
			{
				field = jCBCBFSel.getSelectedIndex();
			}
			if (yaxisStr.equals(sup))
			{
				bidder = row;
			}
			else if (xaxisStr.equals(sup))
			{
				bidder = col -1;
			}
			else
			{
				bidder = jCBSupSel.getSelectedIndex();
			}
			// Cell key in the bid's price matrix: version, quantity, field
			String cellname = "v"+versi+"q"+quant+"f"+field;
			Data_RFQ_Bid bidrec = rateCard.getBid(bidder);
			Data_RFQ_Matrix matrix = bidrec.getPriceMatrix();
			ParseXML values = matrix.getNodes().getChildren().getFirstSubNode("Values");
			if (values == null) return;
			if (!values.getValue1stSubNode(cellname).equals(aValue.toString()))
			{
				// The first manual entry into an unlocked matrix needs confirmation (option 0) and
				// locks the bid structure. The matrix and Values node are read again after
				// locking, so the write goes to the nodes as they stand after the lock.
				if (!matrix.isLocked())
				{
					if (0 != JOptionPane.showConfirmDialog(jSPCompGrid, 
						"Entering a price manually will cause the\n"+
						"RFQ Response Grid structure to be\n"+
						"locked with the current quantity, \n"+
						"cost break-out and version settings.\n\n"+
						"Are you sure you want to proceed?", 
						"Confirm RFQ Locking", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
					{
						return;
					}
					rateCard.lockBidMatrix();
					matrix = bidrec.getPriceMatrix();
					values = matrix.getNodes().getChildren().getFirstSubNode("Values");
				}

				// Each manual entry is stamped with the current time in milliseconds, and the
				// matrix is flagged as manually modified.
				Date d = Calendar.getInstance().getTime();
				values.setFirstSubNode(cellname,aValue.toString());
				values.getFirstSubNode(cellname).setNodeParm("ManualEntryUTC",d.getTime()+"");
				matrix.setBidParam("ManualModifications",true);
				// With no response time recorded yet, this entry counts as the supplier's
				// response: both the UTC time and the formatted date are set, and the dialog saves
				// and reloads to show them.
				if (matrix.getBidParam("ResponseReceivedUTC").equals(""))
				{
					matrix.setBidParam("ResponseReceivedUTC",""+d.getTime());
					bidrec.setValue("BDSUPRSP", Global.simpleDateFormat14.format(d));
					saveDataFromDialog();
					loadData();
				}
				matrix.recalculateIPCValues();
				
			}
		}
	}
}
