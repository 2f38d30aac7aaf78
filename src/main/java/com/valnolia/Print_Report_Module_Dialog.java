/*
 * Runs the modal reporting window. Fifteen built-in report definitions and any user-saved ones are
 * listed by group. Choosing one loads its data table, filters, sort keys, grouping and column set
 * into the Swing controls, and those controls drive the shared Data_Table's filtering and sorting.
 * Selection flows from ReportSettings.menuAction through reportTypeChanged and loadReportSettings
 * into refreshPreview, which asks Print_Report_Module for the HTML that fills the preview;
 * runReport later writes that same HTML out as HTML, XLS or PDF. User reports and ten custom job
 * columns are persisted in a versioned XML file, and version 2 files are converted to version 3
 * indices when loaded.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class Print_Report_Module_Dialog extends JDialog
{	
	/**
	 * User settings singleton, read for the sponsored-license check, the data floor date shown
	 * with the data source and the date-time format in getAdvisoryText.
	 */
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	Util_P3Dates p3dates = Util_P3Dates.getInstance();
	
    /**
     * Shared report module that builds the report header and node tree in refreshPreview; its
     * useCurrencySymbol flag is set by configureCurrSymAction.
     */
    Print_Report_Module prm = Print_Report_Module.getPointer();
    /**
     * Option arrays rebuilt by setDataTable from the current table, so the combo box indexes
     * stored in a ReportSettings always refer to the option order of that report's table.
     */
    Object[] sortOptions, groupOptions, dateOptions, supplierFieldOptions;

    /**
     * Table singletons. The job, bid and project tables are the three a report can run against
     * (TABLE values 0, 1 and 2); the rest are reloaded or compressed by the utility menu items.
     */
    Data_TableJobs dtj = Data_TableJobs.get_Pointer();
    Data_TableBids dtb = Data_TableBids.get_Pointer();
    Data_TableCosts dtjc = Data_TableCosts.get_Pointer();
    Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
    Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();
    Data_TableItems dti = Data_TableItems.get_Pointer();
    Data_TableRateCards dtr = Data_TableRateCards.get_Pointer();
	Data_TableProjects dtp = Data_TableProjects.get_Pointer();
    Data_TableTaxRates dtt = Data_TableTaxRates.get_Pointer();

    /**
     * Each value is the first column index of one joined table inside the host table's combined
     * column space, read from joinStartIndex at the slot the host reports for that joined table.
     * settingsColumns adds offsets to these, so BT_JTStart+3 means column 3 of the job table as
     * seen from the bid table. These fields are declared before settingsColumns so they are
     * already set when its initializer runs.
     */
    int BT_JTStart = dtb.joinStartIndex[dtb.getJoinedTableIndex(dtj)];
    int BT_STStart = dtb.joinStartIndex[dtb.getJoinedTableIndex(dts)];
    int JT_ITStart = dtj.joinStartIndex[dtj.getJoinedTableIndex(dti)];
    int JT_JCTStart = dtj.joinStartIndex[dtj.getJoinedTableIndex(dtjc)];
    int JT_BTStart = dtj.joinStartIndex[dtj.getJoinedTableIndex(dtb)];
    int JT_CTStart = dtj.joinStartIndex[dtj.getJoinedTableIndex(dtc)];
    int JT_RCTStart = dtj.joinStartIndex[dtj.getJoinedTableIndex(dtr)];
        
	// Standard report parameters, indexed by the ReportSettings int parameter constants:
	// TABLE, DETAILS, GROUPING, SORTF1-3, SORTA1-3, DATEF1, DATEO1, DATEF2, DATEO2, CATF1, CATO1, CATF2, CATO2, CATF3, CATO3, STANDARD
	static final int[][] settingsInts =
	{
	{0,0, 0,13,1,0, 0,1,0, 0,0,0,0, 14,0,0,0,0,0, 1},
	{0,0,21, 1,0,0, 1,0,0, 8,14,0,0, 0,0,0,0,0,0, 1},
	{0,1, 5, 1,0,0, 1,0,0, 10,14,0,0, 0,0,0,0,0,0, 1},
	{0,0, 0, 1,0,0, 1,0,0, 10,14,0,0, 0,0,0,0,0,0, 1},
	{0,1,31, 1,0,0, 1,0,0, 10,14,0,0, 0,0,0,0,0,0, 1},
	
	{1,0,12,23,0,0, 0,0,0, 3,13,0,0, 0,0,0,0,0,0, 1},
	{1,1,10,23,0,0, 0,0,0, 3,14,0,0, 0,0,0,0,0,0, 1},
	{1,0, 0,23,0,0, 0,0,0, 3,13,0,0, 0,0,0,0,0,0, 1},
	{1,1, 2, 0,0,0, 0,0,0, 3,13,0,0, 0,0,0,0,0,0, 1},
	{0,1,44, 1,0,0, 0,0,0, 4,13,0,0, 0,0,0,0,0,0, 1},

	{2,0, 5, 5,0,0, 0,0,0, 1,14,0,0, 0,0,0,0,0,0, 1},
	{2,0, 0, 5,0,0, 0,0,0, 1,13,0,0, 0,0,0,0,0,0, 1},
	{2,1, 3, 5,0,0, 0,0,0, 3,14,0,0, 0,0,0,0,0,0, 1},
	
	{2,1, 7, 7,0,0, 1,0,0, 2,14,0,0, 0,0,0,0,0,0, 1},
	{2,1, 7, 8,0,0, 1,0,0, 2,14,0,0, 0,0,0,0,0,0, 1},
	};
	
	// Standard report strings: NAME, GROUP, CATV1, CATV2, CATV3, then begin/end dates for the two date filters
    static final String[][] settingsStrings =
	{
	{"P3 Work in Process",				"Production",		 "Active",	"",	"",	"",	"",	"",	""},
	{"P3 Purchase Volume by Month",		"Production",		 "",		"",	"",	"",	"",	"",	""},
	{"P3 Savings Summary by Owner",		"Production",		 "",		"",	"",	"",	"",	"",	""},
	{"P3 Cost Tracking Report",			"Production",		 "",		"",	"",	"",	"",	"",	""},
	{"P3 Summary by Quality Rating",		"Production",		 "",		"",	"",	"",	"",	"",	""},

	{"P3 Basic Info by Job",				"Bidding",			 "",		"",	"",	"",	"",	"",	""},
	{"P3 Summary by Month",				"Bidding",			 "",		"",	"",	"",	"",	"",	""},
	{"P3 Full Detail",					"Bidding",			 "",		"",	"",	"",	"",	"",	""},
	{"P3 Bidding Report Card",			"Suppliers",		 "",		"",	"",	"",	"",	"",	""},
	{"P3 Orders Report Card",			"Suppliers",		 "",		"",	"",	"",	"",	"",	""},

	{"P3 Sent by Month",					"Project Proposals", "",		"",	"",	"",	"",	"",	""},
	{"P3 Pending Proposals",				"Project Proposals", "",		"",	"",	"",	"",	"",	""},
	{"P3 Summary by Status",				"Project Proposals", "",		"",	"",	"",	"",	"",	""},
	
	{"P3 Receivables Aging",				"Project Invoices",	 "",		"",	"",	"",	"",	"",	""},
	{"P3 Profits by Month",				"Project Invoices",	 "",		"",	"",	"",	"",	"",	""},
	};

	/**
	 * Column lists for the standard reports, one row per report in the same order as settingsInts
	 * and settingsStrings. The field is not static because several rows add the instance join
	 * offsets above. initialzeReportSelectorMenu assigns each row by reference to a ReportSettings
	 * object.
	 */
	final int[][] settingsColumns=
	{
	{   2,    3,  4,    6,    9,    17,   18,   52,   34,   29,   50,   51,},
	{   34,  2,  3,    4,    6,    9,    17,   18,   50,   51},
	{   2,	 3,  71,   34,   50,   51,   63,   64,   65,   66},
	{   34,  3,  2,    9,    17,   JT_BTStart+6,  50,   51,   JT_JCTStart+3,  JT_JCTStart+8},
	{   3,   2,  68,   69,   70,   58,   50,   51,   34},

	{   BT_JTStart+3,BT_JTStart+2,22,   6,    9,    10,   14,   15,   16,   17,   BT_JTStart+50,BT_JTStart+51},
	{   BT_JTStart+3,BT_JTStart+2,6,    9,    10,   28,   14,   15,   16,   17},
	{   BT_JTStart+3,BT_JTStart+2,6,    9,    10,   11,   BT_JTStart+46,14,   23,   BT_JTStart+47,15,   24},
	{   BT_JTStart+3,BT_JTStart+2,6,    9,    10,   11,   27,   28,   BT_JTStart+46,14,   23},
	{   3,   2,  68,   69,   70,  58,   34,   50,   51,   65},

	{   8,	7,	 2,		3,	  5,	6,    20, 	21,		45,   47,	15,		9, 	12},
	{   8,	7,	 2,		3,	  5,	6,    20, 	21,	    45,   47,   15},
	{   8,   7,  2,    3,    5,    6,    21,   47,   9,    10,   12},
	{   2,   9,  3,    5,    6,  	 10,   12,   13},
	{   2,   9,  3,    5,    6,  10,   12,   13,	 16,	17, 	41,		43},
	};
	
	/**
	 * Summary-line setting for each column of the matching settingsColumns row; each row has
	 * exactly as many entries as its column row. getXMLNodes reads this array by column position,
	 * and initialzeReportSelectorMenu sizes the enum-id array from this row's length.
	 */
	final int[][] settingsColTots =
	{
	{   6,    0,   0,   0,    0,    0,    0,    6,    6,    0,   1,    1,	},
	{   6,   0,  0,    0,    0,    0,    0,    0,    1,    1	},
	{   6,   0,  0,	    0,    1,    1,    0,    0,    1,   0,},
	{   0,   0,  6,    0,    0,   0,    1,   1,    1,    1},
	{   0,   6,  9,    9,    9,   2,   1,    1,    0},
	
	{   0,   6,  0,    0,	  0,   0,    2,    2,    2,   2,   0,    0,},
	{   0,   6,  0,    0,    0,   2,    2,    2,    2,   2,},
	{   0,   6,  0,    0,    0,    0,    0,    0,    2,   0,   0,    2,},
	{   0,   6,  0,    0,    0,    0,    2,    0,    0,   0,   2,},
	{   0,   6,  9,    9,    9,    2,    0,    1,    1,   1 },

	{  	6, 0, 0, 0, 0, 0, 1,1, 1, 2,0, 0,1,},
	{  	6, 0, 0, 0, 0, 0, 1,1, 1, 2,0},
	{  	6, 0, 0, 0, 0, 0, 1,2, 0, 0,1},
	{  	6, 0, 0, 0, 0, 0, 1,1},
	{  	6, 0, 0, 0, 0, 0, 1,1, 1, 1,1,    2	},
	};
	
	/**
	 * Main menu bar. Menus are created here and filled in the constructor; the Utilities menu is
	 * held in the field named jmJobs.
	 */
	JMenuBar jmb=new JMenuBar();
	JMenu jmGeneral=new JMenu("Window"), 
	jmView=new JMenu("View"),
	jmReports=new JMenu("Reports"),
	jmJobs=new JMenu("Utilities"),
	jmHelp=new JMenu("Help");
	JMenuItem
	jmiRawData = new JMenuItem("Show Raw Data Tab"),
	jmiCFConfig=new JMenuItem("Configure Custom Job Fields"),
	jmiOK=new JMenuItem("Close Reports Window"),
	jmiHTML=new JMenuItem("Report As HTML page"),
	jmiXLS=new JMenuItem("Report As XLS Spreadsheet"),
	jmiPDF=new JMenuItem("Report As Adobe PDF"),
	jmiSaveReport=new JMenuItem("Save Current Report Settings"),
	jmiDeleteReport=new JMenuItem("Delete Selected Report"),
	jmiCurrSym=new JMenuItem("Currency Symbol Options"),
	jmiSpecialProjRep=new JMenuItem("Add Project Details"),
	jmiDBRefresh=new JMenuItem("Update Database"),
	jmiDBPurge=new JMenuItem("Purge Old Data"),
    jmiDBReload=new JMenuItem("Reload Data From Files"),
	jmiDBInfo=new JMenuItem("View Database Info"),
	jmiCacheClear=new JMenuItem("Clear Local DB Cache"),
	jmiDBCompress=new JMenuItem("Compress Data Tables"),
	jmiHelp=new JMenuItem("Help");
	
	/**
	 * These buttons are placed in the menu bar after a horizontal glue, so they sit at its right
	 * end.
	 */
	JButton jButton_Close=new JButton("Close"), jBMax=new JButton("Max"), jBMin=new JButton("Min"), jBReload=new JButton("Reload Data");
	
	JMenuBar jmbRS=new JMenuBar();
	JMenu jmRS=new JMenu("        Report Selector        ");
	JLabel jLCurrentRpt=new JLabel("Current Report: ", JTextField.RIGHT);
	/**
	 * Tabs are added in a fixed order that the code relies on: 0 is the report list, 1 the
	 * preview, 2 record selection and 3 columns. The raw data tab, when shown, is inserted at
	 * index 4.
	 */
	final JTabbedPane jTPReports=new JTabbedPane();
	JPanel jPReportList=new JPanel(null), jPRecSelection=new JPanel(null), jPRawData  = new JPanel(null), jPPreview=new JPanel(null), jPRptColSelection=new JPanel(null),
	jPFilters=new JPanel(null), jPSortBy=new JPanel(null), jPGroupBy=new JPanel(null), jPDetailsCheck=new JPanel(null), jPReportSel=new JPanel(null), jPDataSource=new JPanel(null);

	JTable
	jTRawResults = new JTable();
	JScrollPane jSPRawResults = new JScrollPane();
	JEditorPane jEPPreview=new JEditorPane("text/html", "");
	JScrollPane jSPPreview=new JScrollPane();
	/**
	 * Backs the report list table. It is refilled from every group menu by loadList each time a
	 * report is added or removed.
	 */
	RptListTableModel tmRptList=new RptListTableModel();
	JTable jTRptList = new JTable(tmRptList);
	JScrollPane jSPRptList = new JScrollPane();
	JLabel jLRptList=new JLabel("Reports List (double-click to load and run a report)");
	JEditorPane jEPGenInst=new JEditorPane();
	
	JLabel jLFilters=new JLabel("Record Selection/Filtering (Select date and category fields to base record selection on.)"),
	jLDF1 = new JLabel("1st Date", JTextField.RIGHT), jLDF2 = new JLabel("2nd Date", JTextField.RIGHT);

	/**
	 * Two independent date filters. refreshFilter applies both after the category filters, and
	 * their begin/end dates are stored in strparams slots 5 through 8.
	 */
	Control_DateFilter filterD1 = new Control_DateFilter();
	Control_DateFilter filterD2 = new Control_DateFilter();
	
	/**
	 * These filters take whatever the static dataTable holds when the dialog's fields are built;
	 * setDataTable later rebinds them to the report's table.
	 */
	BasicFilterControl
	filterC1=new BasicFilterControl("1st Category", dataTable),
	filterC2=new BasicFilterControl("2nd Category", dataTable),
	filterC3=new BasicFilterControl("3rd Category", dataTable);
	JTextField jTFSelectedRecords=new JTextField();
	
	JLabel jLSort=new JLabel("Record Sorting (Select fields to base sorting on.)");
	JComboBox<?>
	jCBSortF1=new JComboBox<Object>(),
	jCBSortF2=new JComboBox<Object>(),
	jCBSortF3=new JComboBox<Object>();
	JCheckBox
	jCBSortA1=new JCheckBox("Descending Order"),
	jCBSortA2=new JCheckBox("Descending Order"),
	jCBSortA3=new JCheckBox("Descending Order");
	
	JLabel jLGroupBy=new JLabel("Record Grouping (Records will be grouped and sub-totaled by the selected field.)");
	JComboBox<?> jCBGroupBy=new JComboBox<Object>();
	
	JLabel jLDetailsCheck=new JLabel("Record Details or Summary Only");
	JCheckBox jCBShowDetails=new JCheckBox("Show Record Detail (Summary totals only when unchecked)");
	JEditorPane jEPInstructions=new JEditorPane();
	JLabel
	jLDSLabel=new JLabel("Data Source (for the Selected Report)"), jLDataSource=new JLabel(""),
	jLRpttyp=new JLabel("Report to be selected", JTextField.LEFT);
	JProgressBar progressBar=new JProgressBar();
	JLabel jLProgressBar=new JLabel("");
	JButton jBStop=new JButton("Cancel");
	
	JScrollPane jSPReportFieldsNot=new JScrollPane(), jSPReportFields=new JScrollPane();
	JTable jTReportFieldsNot=new JTable(), jTReportFields=new JTable();
	JButton jBAdd=new JButton("Add To Report >>>"), jBRem=new JButton("<<< Remove");
	JButton jBUp=new JButton("Move Up"), jBDn=new JButton("Move Down");
	//*****************************Globals**************************************************************
	
	Calendar now=Calendar.getInstance(Global.locale);
	int currentWeek=now.get(Calendar.WEEK_OF_YEAR);
	int currentMonth=now.get(Calendar.MONTH);
	int currentYear=now.get(Calendar.YEAR);
	/**
	 * Quarter 1 to 4, derived in the constructor from the zero-based month.
	 */
	int currentQuarter=1;
	/**
	 * Set true when the window opens and false when it closes; runReport(int) exports nothing
	 * while it is false.
	 */
	boolean allowupdates=false;
	/**
	 * While false, refreshFilter returns immediately. setDataTable and loadReportSettings turn it
	 * off during bulk control changes so each combo event does not re-filter, then restore it and
	 * filter once. It first becomes true at the end of startUpAction.
	 */
	boolean filteringOn = false;
	int modifiedJobs=0, modifiedRateCards=0, modifiedProjects=0;
	String current_report_text="";
	JDialog ourdialog=null;
	TreeMap groups=new TreeMap();
	/**
	 * Both column list models start on the jobs table and are rebound by setDataTable. The add,
	 * remove and move buttons edit the lists through jtmInc.table, which is the same table both
	 * models point at.
	 */
	ReportsFieldsNotIncludedTableModel jtmNot = new ReportsFieldsNotIncludedTableModel(dtj);
	ReportsFieldsIncludedTableModel jtmInc = new ReportsFieldsIncludedTableModel(dtj);
	/**
	 * Static, so it is shared by every instance of the dialog; the constructor resets it to null.
	 */
	static Data_Table dataTable = null;
	/**
	 * The ReportSettings whose settings are loaded in the controls. When it is null, the customize
	 * panels are hidden and export does nothing.
	 */
	ReportSettings currentReportSelection = null;
	/**
	 * Full HTML of the last built report. The preview may show a truncated copy, but exports
	 * always write this complete text.
	 */
	String currentReportContent="";
	/**
	 * Maps each group name to the JMenu holding its ReportSettings items. Being a TreeMap, it
	 * yields groups in name order for both the selector menu and the report list.
	 */
	TreeMap reportSettingsGroups = new TreeMap();
	TreeMap reportSettingsAllReports = new TreeMap();
	/**
	 * Saved user reports. The V3 file is read and written; the V2 file is only read, once, to
	 * migrate older settings into V3 when V3 is empty.
	 */
	XMLFile
	savedReportSettingsFileV2=new XMLFile(null, "SavedReportSettingsV2.xml"),
	savedReportSettingsFileV3=new XMLFile(null, "SavedReportSettingsV3.xml");
	Frame myParent = null;
	/**
	 * Start time in milliseconds, used by loadReportSettings to print its elapsed time.
	 */
	long start;
	/**
	 * Builds and lays out every control, wires the listeners and then shows the dialog. Because
	 * the dialog is made modal before setVisible(true), this constructor does not return until the
	 * dialog is closed.
	 */
	public Print_Report_Module_Dialog (java.awt.Frame parent)
    {
        super(parent, false);		
		myParent = parent;
		try
		{
			// Registers this instance with the module's static field before any other setup.
			Print_Report_Module.prmd=this;
			if (ourdialog==null)
			{
				ourdialog=this;
			}
			// Null layouts are used throughout, so every component gets an explicit size and
			// position, and setlocations resizes the main panes by hand.
			super.getContentPane().setLayout(null);
			super.getContentPane().setBackground(Color.WHITE);
			// Clearing the static table makes the first setDataTable call differ from the current
			// table, so its same-table early return cannot skip the first load.
			dataTable = null;

	 	    // Calendar months are zero-based. For example, month 7 passes the >2 and >5 tests but
	 	    // not >8, giving quarter 3.
	 	    if (currentMonth>2){ currentQuarter=2;}
			if (currentMonth>5){ currentQuarter=3;}
			if (currentMonth>8){ currentQuarter=4;	}
			
		// Main body setup
			super.setJMenuBar(jmb);
			jmb.setBackground(Global.colorMenuBar);
			jmb.add(jmGeneral);
			jmb.add(jmView);
			jmb.add(jmReports);
			jmb.add(jmJobs);
			jmb.add(jmHelp);
			jmGeneral.add(jmiCFConfig);
            jmGeneral.add(jmiRawData);
			jmGeneral.add(jmiOK);
			jmView.add(jmiHTML);
			jmView.add(jmiXLS);
			jmView.add(jmiPDF);
			jmJobs.add(jmiDBInfo);
			jmJobs.add(jmiDBRefresh);
			jmJobs.add(jmiDBPurge);
			jmJobs.add(jmiCacheClear);
			jmJobs.add(jmiDBReload);
			jmJobs.add(jmiDBCompress);
			jmReports.add(jmiSaveReport);
			jmReports.add(jmiDeleteReport);
			jmReports.add(jmiCurrSym);
			// The project-details menu item is added only when the enterprise network name
			// contains one particular text; setDataTable enables it only while the projects table
			// is active.
			if(Data_User_Settings.getEnterpriseString("netname").contains("Examplecorp"))
			{
				jmReports.add(jmiSpecialProjRep);
			}
			jmHelp.add(jmiHelp);
			jmb.add(Box.createHorizontalGlue());
			Global.p3init(jBMin, jmb, true, Global.D10B, 90,20,0,0);
			Global.p3init(jBMax, jmb, true, Global.D10B, 90,20,0,0);
			Global.p3init(jBReload, jmb, true, Global.D12B, 90,20,0,0);

			Global.p3init(jButton_Close, jmb, true, Global.D12B, 90,20,0,0);
			// Export format codes passed to runReport: 0 is HTML, 1 is XLS and 2 is PDF.
			jmiHTML.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){runReport(0);}});
			jmiXLS.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){runReport(1);}});
			jmiPDF.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){runReport(2);}});
			
			jmiCFConfig.addActionListener
			(
				new ActionListener()
				{public void actionPerformed(ActionEvent e)
					{
						// Filters are re-applied after the custom job column definitions are
						// rewritten, because category filters may be set on those columns.
						openCustomJobFieldConfiguration();
						refreshFilter();
					}
				}
			);

            jmiRawData.addActionListener
			(
				new ActionListener()
				{public void actionPerformed(ActionEvent e)
                    {
                        // Four tabs means the raw data tab is absent. Answering No removes it only
                        // when more than four tabs exist, and Yes inserts it at index 4 only when
                        // fewer than five exist, so repeated answers never duplicate or
                        // over-remove it.
                        int result = JOptionPane.showConfirmDialog(jTPReports, "Show the raw data tab?", "Raw Data Tab Visible?",JOptionPane.YES_NO_OPTION);
                        if(jTPReports.getTabCount() > 4 && result == JOptionPane.NO_OPTION) { jTPReports.remove(jPRawData); }
                        if(jTPReports.getTabCount() < 5 && result == JOptionPane.YES_OPTION) { jTPReports.insertTab("Raw Data Preview", null, jPRawData, "", 4); }
                    }
				}
			);
			
			jmiDBRefresh.setToolTipText("Rescans selected table rows from source files.");
			// Each of these utility actions runs synchronously on the event thread, with a wait
			// cursor shown around the call.
			jmiDBRefresh.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));prm.updateDataTables();setCursor(Cursor.getDefaultCursor());}});
			jmiDBPurge.setToolTipText("Removes older data rows from the data table.");
			jmiDBPurge.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));prm.purgeDataTables();setCursor(Cursor.getDefaultCursor());}});
			jmiCacheClear.setToolTipText("Deletes local data table cache files.");
			jmiCacheClear.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){clearCacheFiles();}});
			jmiDBCompress.setToolTipText("Compresses Data Table Files.");
			jmiDBCompress.addActionListener
			( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Compresses all nine table singletons one after another before the cursor
						// is restored.
						dtj.compressTable();
						dtb.compressTable();
						dtjc.compressTable();
						dtp.compressTable();
						dtr.compressTable();
						dts.compressTable();
						dtc.compressTable();
						dti.compressTable();
						dtt.compressTable();
						setCursor(Cursor.getDefaultCursor());
					}
				}
			);
			jmiDBInfo.setToolTipText("Displays Database Summary Statistics.");
			jmiDBInfo.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
			{
				JOptionPane.showMessageDialog(jTPReports, getAdvisoryText(), "Database Summary Information", JOptionPane.INFORMATION_MESSAGE);
			}});
			jmiCurrSym.setToolTipText("Turns Currency Symbol Display On/Off.");
			jmiCurrSym.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){configureCurrSymAction();}});
			
			jmiSpecialProjRep.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Checks the module's own current table, not this dialog's dataTable, and
						// rebuilds the preview with the special project flag set to true.
						if(prm.dataTable == prm.projectsTable)
						{
							refreshPreview(true);
						}
					}
				}
			);

			jmiDeleteReport.setToolTipText("Deleted the currently selected report configuration.");
			jmiDeleteReport.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){deleteReportSettingsAction();}});
			jmiSaveReport.setToolTipText("Saves the current report configuration as a new report or replacement.");
			jmiSaveReport.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){saveReportSettingsAction();}});
			jBMax.setToolTipText("Expands dialog dimensions.");
			jBMax.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Fills the screen width and leaves 50 pixels of height below the dialog.
						Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
						Dialog thedialog = Global.getParentDialog(jBMax);
						thedialog.setSize(dim.width, dim.height - 50);
						thedialog.setLocation(0, 0);
					}
				}
			);
			jBMin.setToolTipText("Expands dialog dimensions.");
			jBMin.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						Dialog thedialog = Global.getParentDialog(jBMin);
						// Restores 800 by 600, the same minimum that setlocations enforces,
						// centered on the parent frame.
						thedialog.setSize(800, 600);
						thedialog.setLocationRelativeTo(myParent);
					}
				}
			);
			jButton_Close.setToolTipText("Closes reports dialog.");
			jButton_Close.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Disposes directly without clearing allowupdates, unlike the menu path
						// through thisWindowClosing.
						dispose();
					}
				}
			);
			jBReload.setToolTipText("Reloads Data with most recent updates.");
			jBReload.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						reloadData();
					}
				}
			);
			jmiHelp.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						 try
						 {
							 // Opens the reporting help page in a browser; any launch failure is
							 // ignored.
							 BrowserLauncher.openURL(Global.helpURL+"reporting.html");
						 }
						 catch (Exception ex){}
					}
				}
			);
						// The Close menu item goes through thisWindowClosing, which also turns off
						// allowupdates.
						jmiOK.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){thisWindowClosing();}});

			jmiDBReload.setToolTipText("Clears tables then reloads clean data from files.");
			jmiDBReload.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						reloadAction();
						setCursor(Cursor.getDefaultCursor());
					}
				}
			);
			
			jPReportSel.setOpaque(false);
			Global.p3init(jPReportSel, super.getContentPane(), true, Global.D10P, 882,40,5,5);
			Global.p3init(jLCurrentRpt, jPReportSel, true, Global.D12B, 150, 25, 5, 5);
			Global.p3init(jmRS, jmbRS, true, Global.D12B, 150, 25, 5, 5);
			Global.p3init(jLRpttyp, jPReportSel, true, Global.D14B, 500, 25, 160, 5);
			Global.p3init(progressBar, jPReportSel, false, Global.D10P, 220, 18, 550, 15);
			Global.p3init(jLProgressBar, jPReportSel, false, Global.D11B, 220, 15, 550, 0);
			Global.p3init(jBStop, jPReportSel, false, Global.D11B, 100, 20, 775, 15);
			jLRpttyp.setForeground(Global.colorP3Red);
			// Builds the standard and saved report menus and fills the report list before the
			// record-selection panels are laid out.
			initialzeReportSelectorMenu();
			
			Global.p3init(jPDataSource, jPRecSelection, false, Global.D10P, 550,50,5,5);
			Global.p3init(jLDSLabel, jPDataSource, true, Global.D11B, 540,20,5,5);
			Global.p3init(jLDataSource, jPDataSource, true, Global.D12B, 490,15,50,30);
			jPDataSource.setBorder(Global.border);

			Global.p3init(jPFilters, jPRecSelection, false, Global.D11B, 550,195,5,60);
			Global.p3init(jLFilters, jPFilters, true, Global.D11B, 540,20,5,0);
			
			Global.p3init(jLDF1, jPFilters, true, Global.D10P, 50,20,0,30);
			Global.p3init(jLDF2, jPFilters, true, Global.D10P, 50,20,0,55);
			Global.p3init(filterD1, jPFilters, true, Global.D10P, 480,20,55,30);
			Global.p3init(filterD2, jPFilters, true, Global.D10P, 480,20,55,55);

			Global.p3init(filterC1, jPFilters, true, Global.D10P, 540,20,5,90);
			Global.p3init(filterC2, jPFilters, true, Global.D10P, 540,20,5,115);
			Global.p3init(filterC3, jPFilters, true, Global.D10P, 540,20,5,140);
			Global.p3init(jTFSelectedRecords, jPFilters, true, Global.D11B, 540,20,5,170);
			jTFSelectedRecords.setEditable(false);
			jPFilters.setBorder(Global.border);
			
			// Every date or category filter change re-runs refreshFilter, which does nothing until
			// filteringOn is true.
			filterD1.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){ refreshFilter();}});
			filterD2.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){ refreshFilter();}});
			
			filterC1.addPropertyChangeListener("FilterSelectionChange", new PropertyChangeListener()
				{public void propertyChange(PropertyChangeEvent e){ refreshFilter();}});
			filterC2.addPropertyChangeListener("FilterSelectionChange", new PropertyChangeListener()
				{public void propertyChange(PropertyChangeEvent e){ refreshFilter();}});
			filterC3.addPropertyChangeListener("FilterSelectionChange", new PropertyChangeListener()
				{public void propertyChange(PropertyChangeEvent e){ refreshFilter();}});
			
			Global.p3init(jPSortBy, jPRecSelection, false, Global.D10P, 550,80,5,260);
			Global.p3init(jLSort, jPSortBy, true, Global.D11B, 540,20,5,5);
			Global.p3init(jCBSortF1, jPSortBy, true, Global.D10P, 170,20,25,30);
			Global.p3init(jCBSortA1, jPSortBy, true, Global.D10P, 170,20,25,55);
			Global.p3init(jCBSortF2, jPSortBy, true, Global.D10P, 170,20,200,30);
			Global.p3init(jCBSortA2, jPSortBy, true, Global.D10P, 170,20,200,55);
			Global.p3init(jCBSortF3, jPSortBy, true, Global.D10P, 170,20,375,30);
			Global.p3init(jCBSortA3, jPSortBy, true, Global.D10P, 170,20,375,55);
			jPSortBy.setBorder(Global.border);
			
			jCBSortF1.setMaximumRowCount(14);			
			jCBSortF2.setMaximumRowCount(14);
			jCBSortF3.setMaximumRowCount(14);
			// Sort field combos react only to SELECTED events, so the DESELECTED event for the old
			// item does not trigger a second re-sort. The descending checkboxes re-sort on any
			// state change.
			jCBSortF1.addItemListener(new ItemListener(){public void itemStateChanged(ItemEvent e){if(e.getStateChange() == ItemEvent.SELECTED){setSortation();}}});
			jCBSortF2.addItemListener(new ItemListener(){public void itemStateChanged(ItemEvent e){if(e.getStateChange() == ItemEvent.SELECTED){setSortation();}}});
			jCBSortF3.addItemListener(new ItemListener(){public void itemStateChanged(ItemEvent e){if(e.getStateChange() == ItemEvent.SELECTED){setSortation();}}});
			jCBSortA1.addItemListener(new ItemListener(){public void itemStateChanged(ItemEvent e){setSortation();}});
			jCBSortA2.addItemListener(new ItemListener(){public void itemStateChanged(ItemEvent e){setSortation();}});
			jCBSortA3.addItemListener(new ItemListener(){public void itemStateChanged(ItemEvent e){setSortation();}});

			Global.p3init(jPGroupBy, jPRecSelection ,false, Global.D10P, 550,55,5,345);
			Global.p3init(jLGroupBy, jPGroupBy, true, Global.D11B, 540,20,5,5);
			Global.p3init(jCBGroupBy, jPGroupBy, true, Global.D10P, 170,20,25,30);
			jPGroupBy.setBorder(Global.border);
			
			Global.p3init(jPDetailsCheck, jPRecSelection, false, Global.D10P, 550,55,5,405);
			Global.p3init(jLDetailsCheck, jPDetailsCheck, true, Global.D11B, 540,20,5,5);
			Global.p3init(jCBShowDetails, jPDetailsCheck, true, Global.D10B, 400,20,25,30);
			jPDetailsCheck.setBorder(Global.border);
			jCBShowDetails.setForeground(Color.RED);
			
			Global.p3init(jEPInstructions, jPRecSelection, false, Global.D10P, 210,460,560,5);
			jEPInstructions.setContentType("text/html");
			jEPInstructions.setOpaque(false);
			jEPInstructions.setEditable(false);
			jEPInstructions.setMargin(new Insets(0,0,0,0));
			jEPInstructions.setText
			(
				"<Body style='font-size:9pt; font-family:Arial, Helvetica, sans-serif'>"+
				"<b>DATA SOURCE:</b> The Data Source indicates the type of records used for the particular report. The filtering, sorting and grouping controls adjust "+
				"for the data fields available from the various record sources.  "+
				"<BR><BR>"+
				"<b>FILTER RECORDS:</b> The Date and Category filters allow you to select a narrower set of records for your reports. "+
				"Typically, you'll want to select a date type to narrow the selection first, then use a category filter (or grouping) "+
				"to get data on a specific category of data.<BR><BR>"+
				"<b>SORTING RECORDS:</b> The sorting fields allow you to sort the records you have selected by specific data elements. "+
				"Number data sorts numerically. Text data sorts alphabetically. And, fields with enumerated values (e.g. Job Status) will sort in "+
				"their display order. Also note the sort direction can be reversed by selecting the \"Descending\" check box.<BR><BR>"+
				"<b>GROUPING RECORDS:</b> If selected, the data grouping option will split the selected records into sub-groups and provide "+
				"sub-totals for each group. Please note: when a date field is selected" +
				"for grouping the data records will be grouped by month.<BR><BR>"+
				"<b>SHOW DETAILS:</b> This is a small but powerful option when unchecked only the group totals and grand totals are shown, "+
				"which can make a very clear and concise report.<BR><BR>"+
				
				"<b>REPORT DATA COLUMNS:</b> The actual data columns that will appear in your report are displayed on the next tab-pane.<BR><BR>"+
				"</Body>"
			);

			Global.p3init(jSPReportFieldsNot,jPRptColSelection,true,Global.D11B,260,450,5,5);
			Global.p3init(jTReportFieldsNot,jSPReportFieldsNot.getViewport(),true,Global.D11B,260,450,5,5);
			Global.p3init(jSPReportFields,jPRptColSelection,true,Global.D11B,360,430,405,5);
			Global.p3init(jTReportFields,jSPReportFields.getViewport(),true,Global.D11B,360,430,405,5);
			Global.p3init(jBAdd,jPRptColSelection,true,Global.D11B,130,20,270,100);
			Global.p3init(jBRem,jPRptColSelection,true,Global.D11B,130,20,270,125);
			Global.p3init(jBUp,jPRptColSelection,true,Global.D11B,180,20,405,435);
			Global.p3init(jBDn,jPRptColSelection,true,Global.D11B,180,20,585,435);
			jBRem.setMargin(new Insets(1,1,1,1));
			jBAdd.setMargin(new Insets(1,1,1,1));
			jTReportFieldsNot.setModel(jtmNot);
			jTReportFields.setModel(jtmInc);
			// A double-click on an included column opens the summary-type chooser for that row.
			jTReportFields.addMouseListener
			(
				new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{
						if(e.getClickCount() > 1){changeColumnOptions();}
					}
				}
			);
			jBAdd.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						Object obj;
						// Moves the selected unused column to the end of the included list. The
						// selection in the source table is then moved back one row when it sits at
						// or past the new second-to-last row. For example, with 5 rows and row 4
						// selected, 4 rows remain and row 3 is selected. The new last included row
						// is also selected.
						int sel = jTReportFieldsNot.getSelectedRow();
						if(sel>=0)
						{
							obj = jtmInc.table.reportColumnsNotIncluded.get(sel);
							jtmInc.table.reportColumnsNotIncluded.remove(obj);
							jtmInc.table.reportColumnsIncluded.add(obj);
							((AbstractTableModel)jTRawResults.getModel()).fireTableDataChanged();
							jtmNot.fireTableDataChanged();
							jtmInc.fireTableDataChanged();
							if (sel>=jTReportFieldsNot.getRowCount()-1)
							{ sel--;}
							jTReportFieldsNot.setRowSelectionInterval(sel,sel);
							jTReportFields.setRowSelectionInterval(jTReportFields.getRowCount()-1,jTReportFields.getRowCount()-1);
						}
					}
				}
			);
			
			jBRem.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						Object obj;
						// Mirror of the add action: the selected included column is appended to
						// the unused list, and the selections are adjusted the same way.
						int sel = jTReportFields.getSelectedRow();
						if(sel >= 0)
						{
							obj = jtmInc.table.reportColumnsIncluded.get(sel);
							jtmInc.table.reportColumnsIncluded.remove(obj);
							jtmInc.table.reportColumnsNotIncluded.add(obj);
							((AbstractTableModel)jTRawResults.getModel()).fireTableDataChanged();
							jtmNot.fireTableDataChanged();
							jtmInc.fireTableDataChanged();							
							if (sel>=jTReportFields.getRowCount()-1)
							{ sel--;}
							jTReportFields.setRowSelectionInterval(sel,sel);
							jTReportFieldsNot.setRowSelectionInterval(jTReportFieldsNot.getRowCount()-1,jTReportFieldsNot.getRowCount()-1);
						}
					}
				}
			);
			
			jBUp.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						Object obj;
						int sel=jTReportFields.getSelectedRow();
						// Row 0 cannot move up, so the action needs an index of at least 1. The
						// column is removed and reinserted one place earlier, and the selection
						// follows it.
						if(sel >= 1)
						{
							obj=jtmInc.table.reportColumnsIncluded.get(sel);
							jtmInc.table.reportColumnsIncluded.remove(obj);
							jtmInc.table.reportColumnsIncluded.add(sel-1,obj);
							((AbstractTableModel)jTRawResults.getModel()).fireTableDataChanged();
							jtmInc.fireTableDataChanged();							
							jTReportFields.setRowSelectionInterval(sel-1,sel-1);
						}
					}
				}
			);
			
			jBDn.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						Object obj;
						int sel = jTReportFields.getSelectedRow();
						// The last row cannot move down, so the index must be between 0 and
						// rowCount-2. The column is reinserted one place later.
						if ((sel >= 0) && (sel < jTReportFields.getRowCount() - 1))
						{
							obj=jtmInc.table.reportColumnsIncluded.get(sel);
							jtmInc.table.reportColumnsIncluded.remove(obj);
							jtmInc.table.reportColumnsIncluded.add(sel+1,obj);
							((AbstractTableModel)jTRawResults.getModel()).fireTableDataChanged();
							jtmInc.fireTableDataChanged();							
							jTReportFields.setRowSelectionInterval(sel+1,sel+1);
						}
					}
				}
			);
			// The preview scroll pane is resized by setlocations to the content size minus fixed
			// margins.
			Global.p3init(jEPPreview, jSPPreview.getViewport(), true, Global.D12P, 774, 460, 0, 0);
			Global.p3init(jSPPreview,jPPreview, true, Global.D12P, 774, 460, 0, 0);
			jSPPreview.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jSPPreview.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			
			Global.p3init(jLRptList, jPReportList, true, Global.D14B, 772,20,5,5);
			Global.p3init(jTRptList, jSPRptList.getViewport(), true, Global.D12B, 375,425,5,30);
			Global.p3init(jSPRptList,jPReportList, true, Global.D12B, 375,425,5,30);
			Global.p3init(jEPGenInst, jPReportList, true, Global.D10P, 375,425,385,30);
			jTRptList.getColumnModel().getColumn(0).setPreferredWidth(125);
			jTRptList.getColumnModel().getColumn(0).setMaxWidth(125);
			jEPGenInst.setContentType("text/html");
			jEPGenInst.setOpaque(false);
			jEPGenInst.setEditable(false);
			jEPGenInst.setMargin(new Insets(0,0,0,0));
			jEPGenInst.setText
			(
				"<Body style='font-size:10pt; font-family:Arial, Helvetica, sans-serif'>"+
				"<B>SELECTING REPORTS:</B><BR />"+
				"Locate the report you wish to run on the list to the left of this panel. To run the report double-click on it.The report results will be immediately displayed in the Report Preview tab pane. "+
				"<BR /><BR />"+
				"<B>EXPORTING TO SPREADSHEET:</B><BR />To view the report displayed in the Report Preview tab as a spreadsheet, go to the View menu and select the "+
				"\"Report as xls spreadsheet\" item."+
				"<BR /><BR />"+

				"<B>CUSTOMIZING REPORTS:</B><BR />The selected report can be customized and saved as a custom report. Make any adjustments using the Customize tab panes. You can adjust the data columns displayed and the summary totals for the columns through the \"Customize Report Columns\" tab."+
				"You can use the \"Customize Report Record Selection\" tab to search for specific records and group and sort the selected records. "+
				
				"<BR /><BR />"+

				"<B>SAVING CUSTOMIZED REPORTS:</B><BR />Use the Reports menu, \"Save Current Report Settings\" menu item to name and save your customized report settings."+
				" Your new customized report will then appear on the reports list."+

				"<BR /><BR />"+

				"<B>REMOVING CUSTOMIZED REPORTS:</B><BR />The currently selected report can be removed permanently from the list using the "+
				"\"Delete Selected Report\" item on the Report menu. "+

				"<BR /><BR /></Body>"
			);
			
			for(int i = 0; i < tmRptList.colWidths.length; i++) jTRptList.getColumnModel().getColumn(i).setPreferredWidth(tmRptList.colWidths[i]);
			jTRptList.addMouseListener
			(
				new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{
						// A double-click on a report row runs it through runReport(), which clicks
						// that report's menu item.
						if(e.getClickCount() > 1) runReport();
					}
				}
			);
			jSPRptList.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jSPRptList.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			
			Global.p3init(jTRawResults, jSPRawResults.getViewport(), true, Global.D10P, 774, 460, 0, 0);
			Global.p3init(jSPRawResults,jPRawData, true, Global.D10P, 774, 460, 0, 0);
            // The raw data panel starts hidden and is not added as a tab; the Window menu item
            // inserts it on request.
            jPRawData.setVisible(false);
            jSPRawResults.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jSPRawResults.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			// Details start checked; loadReportSettings then sets the box from each report's
			// DETAILS value, where 0 means checked.
			jCBShowDetails.setSelected(true);
			jCBGroupBy.setEditable(false);
			jCBGroupBy.setMaximumRowCount(11);
			
			super.addWindowListener
			(  
                new WindowAdapter()
                {
                    // Opening the window runs startUpAction, which enables exporting and
                    // filtering; closing goes through thisWindowClosing.
                    public void windowOpened(WindowEvent e){startUpAction();}
					public void windowClosing(WindowEvent e){thisWindowClosing();}
				}
			);
			super.addComponentListener
			(new ComponentListener() 
				{
					public void componentHidden(ComponentEvent i_e) { }
					public void componentShown(ComponentEvent i_e) { }
					public void componentMoved(ComponentEvent i_e) { }
					// Every resize re-applies the minimum size and repositions the panes.
					public void componentResized(ComponentEvent i_e) { 
						setlocations();}
				}
			);
	
			jTPReports.add("Reports List",jPReportList);
			jTPReports.add("Report Preview",jPPreview);
			jTPReports.add("Customize Report Record Selection",jPRecSelection);
			jTPReports.add("Customize Report Columns",jPRptColSelection);
			Global.p3init(jTPReports, super.getContentPane(),true,Global.D12B,775,490,5,43);
			jTPReports.addChangeListener(new ChangeListener()
			{ 
				public void stateChanged(ChangeEvent e)
				{
					// Selecting the preview tab clears the old text, builds the report again from
					// the current controls, and then asks the runtime to reclaim memory.
					if(jTPReports.getSelectedIndex() == 1)
					{
						jEPPreview.setText("Report cleared, waiting for new report to compile...");
						refreshPreview();
						clearMemory();
					}
				}
			});
		}
		catch (Exception e)
		{
			// Any setup exception is shown in a log dialog, and construction continues so the
			// dialog still appears.
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(jTPReports), e, "Exception initializing Reporting dialog.");
		}

	    P3Util.setTabbedPaneComponentBorders(jTPReports, Global.BORDERS);

        // reportTypeChanged runs with no selection here, so the customize panels start hidden and
        // the preview shows the select-a-report prompt.
        super.setSize(Global.mainFrameHome.getSize());
        super.setTitle(Global.mainAppName + " Reporting System");		
		reportTypeChanged();
        super.setResizable(true);
        super.setLocationRelativeTo(parent);
        super.setModal(true);
        super.setVisible(true);
    }

	/**
	 * Runs the report selected in the list. With no row selected it only restores the cursor.
	 * Otherwise doClick fires the item's action listener, so the report goes through the same
	 * menuAction path as a menu pick.
	 */
	public void runReport()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		int sel = jTRptList.getSelectedRow();
		if(sel == -1) //no report selected
		{
			setCursor(Cursor.getDefaultCursor());
			return;
		}
		ReportSettings rs = (ReportSettings)tmRptList.reportList.get(sel);
		rs.doClick();

		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Asks all nine tables for a background update without clearing them first, unlike
	 * reloadAction, then confirms. Any exception goes to the log dialog, and the cursor is
	 * restored in both cases.
	 */
	public void reloadData()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			Data_TableJobs.get_Pointer().runBackgroundTableUpdate();
			Data_TableBids.get_Pointer().runBackgroundTableUpdate();
			Data_TableCosts.get_Pointer().runBackgroundTableUpdate();
			Data_TableProjects.get_Pointer().runBackgroundTableUpdate();
			Data_TableRateCards.get_Pointer().runBackgroundTableUpdate();
			Data_TableCustomers.get_Pointer().runBackgroundTableUpdate();
			Data_TableSuppliers.get_Pointer().runBackgroundTableUpdate();
			Data_TableItems.get_Pointer().runBackgroundTableUpdate();
			Data_TableTaxRates.get_Pointer().runBackgroundTableUpdate();

			JOptionPane.showMessageDialog(Global.mainApplicationPanel, "All Data Tables Reloaded");
		}
		catch (Exception ex)
		{
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Data Loading Exception");
		}

		setCursor(Cursor.getDefaultCursor());
	}
	
    /**
     * Runs when the window opens. It writes a progress log of table ages and record counts into
     * the preview, repainting immediately after each step, because the work runs on the event
     * thread and normal repaints would wait. It also enables exporting and filtering.
     */
    public void startUpAction()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		long noww = Calendar.getInstance().getTimeInMillis()/1000, ldocj, ldocr, ldocp;
    	allowupdates=true;
		paintAll(this.getGraphics());
		String message="Loading Job data...<BR>";
		jEPPreview.setText(message);
		jEPPreview.paintImmediately(0,0,500,400);
		
		ldocj=dtj.getLastUpdate();
		// Ages are in hours from second-based timestamps. For example, a last change 5400 seconds
		// ago gives 5400/3600 = 1.5 hours.
		message+="Last Job Changed: " + Global.moneyFormat.format((double)(noww-ldocj)/3600) + " hours ago.<BR>";
		jEPPreview.setText(message);
		jEPPreview.paintImmediately(0,0,500,400);
		
		message+="Job Record Count: " + dtj.table.size() + "<BR>";
		message+="Bid Record Count: " + dtb.table.size() + "<BR>";
		
		message+="<BR>Loading RateCard data...<BR>";
		jEPPreview.setText(message);
		jEPPreview.paintImmediately(0,0,500,400);
		
		ldocr=dtr.getLastUpdate();
		message+="Last RateCard Changed: " + Global.moneyFormat.format((double)(noww-ldocr)/3600) + " hours ago.<BR>";
		jEPPreview.setText(message);
		jEPPreview.paintImmediately(0,0,500,400);
		
		message+="RateCard Record Count: " + dtr.table.size() + "<BR>";

		message+="<BR>Loading Project data...<BR>";
		jEPPreview.setText(message);
		jEPPreview.paintImmediately(0,0,500,400);
		
		ldocp=dtp.getLastUpdate();
		message+="Last Project Changed: " + Global.moneyFormat.format((double)(noww-ldocp)/3600) + " hours ago.<BR>";
		jEPPreview.setText(message);
		jEPPreview.paintImmediately(0,0,500,400);
		message+="Project Record Count: " + dtp.table.size() + "<BR>";
		
		// From here on, filter changes take effect; before this, refreshFilter returned without
		// doing anything.
		filteringOn = true;
		jEPPreview.setText(message);
		setCursor(Cursor.getDefaultCursor());
	}

    public void refreshPreview(){ refreshPreview(false);}
    
	/**
	 * Builds the report HTML for the current selection and shows it. The flag is passed through to
	 * getReportNodes and is true only from the project-details menu item. A null selection or an
	 * empty name shows the prompt instead.
	 */
	public void refreshPreview(boolean specPrjRpt)
	{
		Object obj=currentReportSelection;
		if(obj == null)
		{
			currentReportContent = "Select a report to view using the report selector above.";
			jEPPreview.setText(currentReportContent);
			return; 
		}
		String rptTitle=obj.toString();
		if(rptTitle.equals(""))
		{
			currentReportContent = "Select a report to view using the report selector above.";
			jEPPreview.setText(currentReportContent);
		}
		else
		{
			try
			{
				jLProgressBar.setText("Building Report...");
				jLProgressBar.setVisible(true);
				jBStop.setVisible(true);
				jLProgressBar.paintImmediately(0,0,300,20);
				
				clearMemory();

				StringBuilder sb = new StringBuilder();

				sb.append("<center>");
				// The report header is built from the upper-cased report name and the number of
				// included columns.
				sb.append(prm.getReportHeadderBlock(rptTitle.toUpperCase(), jTReportFields.getRowCount()));

				Data_Table.ColumnInfo gbfield = null;
				// Group index 0 means no grouping, so null is passed in that case.
				if (jCBGroupBy.getSelectedIndex() != 0)
				{
					gbfield = (Data_Table.ColumnInfo) jCBGroupBy.getSelectedItem();
				}
				// The module builds the node tree from the shared table's current filtered and
				// sorted results. It reports progress through the label and bar and uses the
				// details checkbox and the grouping column.
				sb.append(prm.getReportNodes(jLProgressBar, progressBar, dataTable, jCBShowDetails.isSelected(), gbfield,false,specPrjRpt).getXML());
				sb.append("</center>");

				jLProgressBar.setText("Loading preview panel...");
				jLProgressBar.paintImmediately(0,0,300,20);

				currentReportContent = sb.toString();
				// Only the first 700000 characters are shown, after a notice, for larger reports;
				// currentReportContent keeps the full text for export.
				if (currentReportContent.length() < 700000)
				{
					jEPPreview.setText(currentReportContent);
				}
				else
				{
					jEPPreview.setText("REPORT PREVIEW TRUNCATED DUE TO EXCESSIVE SIZE.<br>" +
							"Use the \"View/Report as HTML page\" to see the full report.<br><br>"
							+ currentReportContent.substring(0, 700000));
				}
				// Scrolls the preview back to the top after the text is replaced.
				jEPPreview.setCaretPosition(0);

				jLProgressBar.setText("");
				jLProgressBar.setVisible(false);
				jBStop.setVisible(false);
				jLProgressBar.paintImmediately(0,0,300,20);
			}
			catch (Error ome)
			{
				// Errors such as running out of memory are reported with free and maximum heap
				// figures, separately from ordinary exceptions.
				String message = "Error Running Report: " + rptTitle + "\n";
				message += ome.getMessage() + "\n";
				message += ome.getCause() + "\n";
				long maxmem = Runtime.getRuntime().maxMemory();
				long freemem = Runtime.getRuntime().freeMemory();
				message += "Free memory: " + Global.quantityFormat.format(freemem) + " bytes" + "\n";
				message += "Max memory: " + Global.quantityFormat.format(maxmem) + " bytes" + "\n";
				message += "Try running the report with fewer records selected.\n" +
				"Or, to run the report \"as is\", you may need to \n" +
				"run the " + Global.mainAppName + " system with additional \n" +
				"memory allocated. \n\n" +
				"Please contact Examplesoft support for instructions \n" +
				"on allocating additional memory for the " + Global.mainAppName + " system.\n";

				// If showing the log with the throwable itself fails with another Error, the
				// message is shown again without it.
				try {Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ome, message);}
				catch (Error err) {Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, null, message);}
			}
			catch(Exception e)
			{
				String msg = "Exception thrown running report: \n" + e.getMessage() + "\nReport Running terminated.";
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, msg);
			}
		}
	}

	/**
	 * Lets the user pick a summary calculation for the included column in the selected row. The
	 * option list comes from the column type's summary list, and the current setting is
	 * preselected.
	 */
	public void changeColumnOptions()
	{
		int selRow = jTReportFields.getSelectedRow();
		Data_Table.ColumnInfo ci = (Data_Table.ColumnInfo)jtmInc.table.reportColumnsIncluded.get(selRow);
		Object currentSel=null,selOpt;
		ArrayList optAL = new ArrayList();
		SummaryCalcInfo opt;
		// Each entry is a summary type code; a type can be expanded into one option per filter
		// value below.
		int[] stos = Data_Table.SUMMARY_TYPE_LISTS[ci.type];
		for(int st=0;st<stos.length;st++)
		{
			// Summary types 7 and 8 on column types 3, 9 and 11 get one option per selectable value
			if (
					(stos[st] != 7
					&& stos[st] != 8)
				||
					(ci.type != 3
					&& ci.type != 9
					&& ci.type != 11)
				)
			{
				opt=new SummaryCalcInfo(stos[st]);
				optAL.add(opt);
				if(stos[st] == ci.summaryInfo.sumType){currentSel=opt;}
			}
			else
			{
				// One option is made for each selectable value, carrying the value text and its
				// position. The current option matches when both the type and the stored enum
				// position agree.
				List vlist = dataTable.getFilterSelectionsList(ci);
				for(int v=0;v<vlist.size();v++)
				{
					opt=new SummaryCalcInfo(stos[st],vlist.get(v).toString(),v);
					optAL.add(opt);
					if(ci.summaryInfo.sumType == stos[st] && ci.summaryInfo.enumVal == v){currentSel=opt;}
				}
			}
		}
		
		// If no built option equals the current setting, currentSel stays null and no option is
		// preselected.
		selOpt = JOptionPane.showInputDialog
		(
			rootPane,
			"Please select a summary option for the \"" + ci.name + "\" column.",
			"Summary Type Selector",
			JOptionPane.QUESTION_MESSAGE,
			null,
			optAL.toArray(),
			currentSel
		);
		// On cancel the column keeps its old summary setting.
		if(selOpt == null){return;} //cancel
		
		ci.summaryInfo = (SummaryCalcInfo)selOpt;

		jtmInc.fireTableRowsUpdated(selRow, selRow);
	}
	
	/**
	 * Creates the fifteen standard reports from the static tables, with STANDARD=1 in each
	 * settingsInts row. It then loads saved reports from V3, or migrates V2 into a new V3 file
	 * when V3 has none, and finally attaches every group menu to the report selector.
	 */
	private void initialzeReportSelectorMenu()
	{
		for(int i=0;i<15;i++)
		{
			ReportSettings next = new ReportSettings();
			// The parameter and column arrays are assigned by reference, so each standard report
			// shares its arrays with the table rows.
			next.strparams = settingsStrings[i];
			next.intparams = settingsInts[i];
			next.selectedColumns = settingsColumns[i];
			next.selectedColTots = settingsColTots[i];
			// Standard reports carry no enum ids, so every slot is set to -1.
			next.selectedColEIDs = new int[settingsColTots[i].length];
			for (int c=0;c<next.selectedColEIDs.length;c++)
			{
				next.selectedColEIDs[c] = -1;
			}
			next.labelAndListen();
			addToReportMenus(next);
		}
		savedReportSettingsFileV3.readFile();
		if(savedReportSettingsFileV3.hasChildren())
		{
			loadReportSettingsVersion3(savedReportSettingsFileV3.getChildren());
		}
		else
		{
			savedReportSettingsFileV2.readFile();
			if(savedReportSettingsFileV2.hasChildren())
			{
				// V2 entries are converted to V3 indices as they load, then written to the V3 file
				// so later starts skip this step.
				loadReportSettingsVersion2(savedReportSettingsFileV2);
				savedReportSettingsFileV3.setChildren(getReportSettingsListXML());
				savedReportSettingsFileV3.lockFile(this);
				savedReportSettingsFileV3.saveAndUnlock();
			}
		}
		// The group menus present at this point are attached to the selector menu in TreeMap name
		// order.
		Iterator rsgit = reportSettingsGroups.values().iterator();
		while (rsgit.hasNext())
		{
			try
			{
				JMenu nextMenu = (JMenu) rsgit.next();
				jmRS.add(nextMenu);
			}
			catch (Exception ex) {}
		}
	}
	
	/**
	 * Puts a report into its group's menu, creating the menu the first time that group name
	 * appears. A custom report whose name matches an existing custom report in the same group
	 * replaces it in place; otherwise the report is appended. The list table is then rebuilt.
	 */
	public void addToReportMenus(ReportSettings report)
	{
		String groupName = report.strparams[ReportSettings.GROUP];
		Object obj = reportSettingsGroups.get(groupName);
		if(obj == null)
		{
			JMenu newMenu = new JMenu(groupName);
			reportSettingsGroups.put(groupName,newMenu);
			obj = newMenu;
		}
		JMenu list = (JMenu)obj;
		boolean saved=false;
		for (int i = 0; i < list.getMenuComponentCount(); i++)
		{
			Component nextMenuComp = list.getMenuComponent(i);
			if (nextMenuComp.getClass().equals(ReportSettings.class))
			{
				ReportSettings nextrs = (ReportSettings) nextMenuComp;
				// Standard reports are never replaced, so saving a custom report under a standard
				// report's name appends a second entry.
				if (nextrs.intparams[ReportSettings.STANDARD] != 1)
				{
					if (nextrs.strparams[ReportSettings.NAME].equals(report.strparams[ReportSettings.NAME]))
					{
						list.remove(i);
						list.insert(report,i);
						saved=true;
						break;
					}
				}
			}
		}
		if(!saved){list.add(report);}
		tmRptList.loadList();
	}	
	
	/**
	 * Option index 1 is Do Not Display. Closing the dialog returns -1, which leaves the currency
	 * symbol turned on.
	 */
	public void configureCurrSymAction()
	{
		String[] optns={"Display", "Do Not Display"};
		int result = JOptionPane.showOptionDialog(this,
				"Please select the Currency Symbol \nDisplay preference you would like.",
				"Currency Symbol Option Selector",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null, optns, optns[0]);
		Print_Report_Module.useCurrencySymbol = (result != 1);
	}
	
	/**
	 * Saves the current controls as a named custom report. A custom report's name is offered as
	 * the default so it can be replaced in place; standard reports start with an empty name, and
	 * an empty name is rejected.
	 */
	public void saveReportSettingsAction()
	{
		//confirm name
		Object obj = currentReportSelection;
		if (obj == null) return;
		String oldName = "";
		if (obj.getClass().equals(ReportSettings.class))
		{
			if (((ReportSettings) obj).intparams[ReportSettings.STANDARD] != 1)
			{
				oldName = ((ReportSettings) obj).strparams[ReportSettings.NAME];
			}
		}
		String msg = "Please specify a name for your saved report.";
		if (!oldName.equals(""))
		{
			msg = "Please specify a name for your saved report, or leave\n" +
					"it as is to replace the current saved report.";
		}
		String newName = JOptionPane.showInputDialog(this, msg, oldName);
		if(newName == null) return; //cancel
		   
		if(!newName.equals(""))
		{
			try
			{
				// If the file cannot be locked, nothing is saved. The stored reports are re-read
				// into the menus before writing, so the rewritten file keeps them.
				if(!savedReportSettingsFileV3.lockAndLoad()) return;
				loadReportSettingsVersion3(savedReportSettingsFileV3.getChildren());
				ReportSettings newrs = saveReportSettings();
				newrs.strparams[ReportSettings.NAME]=newName;
				// The new report inherits the group of the report it was built from.
				newrs.strparams[ReportSettings.GROUP]=currentReportSelection.strparams[ReportSettings.GROUP]+"";
				newrs.labelAndListen();
				addToReportMenus(newrs);
				currentReportSelection = newrs;
				jLRpttyp.setText(newrs.getTitle());
				// The new report becomes the selection and is reloaded into the controls, then the
				// full custom report list is written back.
				reportTypeChanged();
				savedReportSettingsFileV3.setChildren(getReportSettingsListXML());
				
				if(!savedReportSettingsFileV3.saveAndUnlock())return;
				JOptionPane.showMessageDialog(this, "Your Report Settings were saved.\n" + "Report Group: " + newrs.strparams[ReportSettings.GROUP] + "\n" + "Report Name: " + newrs.strparams[ReportSettings.NAME],"Confirm Report Settings Saved",JOptionPane.INFORMATION_MESSAGE);
				currentReportSelection = newrs;
			}
			catch(Exception e)
			{
				// On any exception the file lock is released before the log is shown.
				savedReportSettingsFileV3.unlockFile();
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Saving Report Settings.");
			}
		}
		else{JOptionPane.showMessageDialog(this, "Sorry, but you must name your \nreport before saving it.","Empty Report Name Error",JOptionPane.INFORMATION_MESSAGE);}
	}
	
	/**
	 * Runs the custom job field dialog while the settings file is locked, then writes the report
	 * list and custom column definitions back and reloads them. Tab 0 is selected first.
	 */
	public void openCustomJobFieldConfiguration()
	{
		try
		{
			if(savedReportSettingsFileV3.lockAndLoad())
			{
				loadReportSettingsVersion3(savedReportSettingsFileV3.getChildren());
				jTPReports.setSelectedIndex(0);
				Print_Report_Custom_Field_Config prcfc = new Print_Report_Custom_Field_Config(this);
				prcfc.dispose();
				
				savedReportSettingsFileV3.setChildren(getReportSettingsListXML());
				
				if(savedReportSettingsFileV3.saveAndUnlock())
				{
					JOptionPane.showMessageDialog(this, "Your Report Settings changes were saved.\n","Confirm Report Settings Saved",JOptionPane.INFORMATION_MESSAGE);					
				}
				loadReportSettingsVersion3(savedReportSettingsFileV3.getChildren());
			}
		}
		catch(Exception e)
		{
			savedReportSettingsFileV3.unlockFile();
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Saving Report Settings.");
		}
	}

	/**
	 * Empties the job, cost, bid, project and rate card tables and starts a background update of
	 * each. An exception or Error stops here and is logged; otherwise success is confirmed.
	 */
	public void reloadAction()
	{
		try
		{
			Data_TableJobs.get_Pointer().removeAllRecords();
			Data_TableCosts.get_Pointer().removeAllRecords();
			Data_TableBids.get_Pointer().removeAllRecords();
			Data_TableProjects.get_Pointer().removeAllRecords();
			Data_TableRateCards.get_Pointer().removeAllRecords();
			Data_TableJobs.get_Pointer().runBackgroundTableUpdate();
			Data_TableBids.get_Pointer().runBackgroundTableUpdate();
			Data_TableCosts.get_Pointer().runBackgroundTableUpdate();
			Data_TableProjects.get_Pointer().runBackgroundTableUpdate();
			Data_TableRateCards.get_Pointer().runBackgroundTableUpdate();
		}
		catch(Exception ex)
		{
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Data Loading Exception");
			return;
		}
		catch(Error er)
		{
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, er, "Data Loading Error");
			return;
		}
		JOptionPane.showMessageDialog(this, "Data files reloaded successfully.","Confirm Data Files Reloaded",JOptionPane.INFORMATION_MESSAGE);					
	}

	/**
	 * Deletes the current custom report from the menus and the settings file. Standard reports are
	 * refused. After a successful save the selection is cleared and the panels are hidden.
	 */
	public void deleteReportSettingsAction()
	{
		Object obj = currentReportSelection;
		if (obj != null && obj.getClass().equals(ReportSettings.class))
		{
			ReportSettings rs = (ReportSettings)obj;
			if(rs.intparams[ReportSettings.STANDARD] == 1)
			{
				JOptionPane.showMessageDialog(this, "Sorry, the " + Global.mainAppName + " system standard \nreports cannot be deleted.","Cannot Delete Default Reports",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			String oldName = rs.strparams[ReportSettings.NAME];
			String msg = "Are you sure you want to permanently \ndelete this report?\n" + oldName + "\n";
			// YES_OPTION is 0, so only a Yes answer proceeds.
			if(0 == JOptionPane.showConfirmDialog(this, msg, "Confirm Report Deletion", JOptionPane.YES_NO_OPTION))
			{
				try
				{
					if(savedReportSettingsFileV3.lockAndLoad())
					{
						loadReportSettingsVersion3(savedReportSettingsFileV3.getChildren());
						// When no matching custom report is found, the lock is released and
						// nothing is written.
						if(!removeFromReportsListings(rs))
						{
							JOptionPane.showMessageDialog(this, "Sorry the " + Global.mainAppName + " system encountered a \nproblem deleting the selected report.", "Could Not Delete Report",JOptionPane.ERROR_MESSAGE);
							savedReportSettingsFileV3.unlockFile();
							return;
						}
						savedReportSettingsFileV3.setChildren(getReportSettingsListXML());
						if(savedReportSettingsFileV3.saveAndUnlock())
						{
							JOptionPane.showMessageDialog(this, "Report deleted.\n" + "Report Name: " + oldName,"Confirm Report Settings Deleted",JOptionPane.INFORMATION_MESSAGE);
							currentReportSelection = null;
							jLRpttyp.setText("No Report Selected");
							reportTypeChanged();
						}
					}
				}
				catch(Exception e)
				{
					savedReportSettingsFileV3.unlockFile();
					Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Saving Report Settings.");
				}
			}
		}
	}

	/**
	 * Finds a custom report by group and name and removes it from its group menu. It returns false
	 * when the group is missing or no custom entry has that name; standard entries are never
	 * matched.
	 */
	public boolean removeFromReportsListings(ReportSettings report)
	{
		String groupKey = report.strparams[ReportSettings.GROUP];
		Object obj = reportSettingsGroups.get(groupKey);
		if(obj == null || obj.getClass() != JMenu.class) return false;
		JMenu list = (JMenu)obj;
		for (int i = 0; i < list.getMenuComponentCount(); i++)
		{
			Component c = list.getMenuComponent(i);
			if (c.getClass() == ReportSettings.class)
			{
				ReportSettings nextrs = (ReportSettings) c;
				if(nextrs.intparams[ReportSettings.STANDARD] != 1)
				{
					if(nextrs.strparams[ReportSettings.NAME].equals(report.strparams[ReportSettings.NAME]))
					{
						list.remove(c);
						reportSettingsGroups.put(groupKey, list);
						tmRptList.loadList();
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Switches every table-dependent control to a new table. Filtering is disabled while combo
	 * models and filters are reset, so their events do not filter repeatedly; it is then restored
	 * and filtering runs once. Passing the current table returns immediately and leaves the
	 * controls as they are.
	 */
	public void setDataTable(Data_Table newTable)
	{
		if(dataTable == newTable) return;
		boolean initialFilteringState = filteringOn;
		filteringOn = false;
        dataTable = newTable;
        jLDataSource.setText(dataTable.tableLabel + " - Records Since: "+user.getFormattedDataFloorDate());
        jmiSpecialProjRep.setEnabled(dataTable == prm.projectsTable);
		filterC1.setTable(dataTable);
		filterC2.setTable(dataTable);
		filterC3.setTable(dataTable);
		dateOptions = dataTable.getDateOptions().toArray();
		filterD1.setTable(dataTable);
		filterD2.setTable(dataTable);
		// Both date selectors and all sort and group combos go back to index 0, meaning no field,
		// before any report-specific indexes are applied.
		filterD1.jCBDateSelector.setSelectedIndex(0);
		filterD2.jCBDateSelector.setSelectedIndex(0);
		sortOptions = dataTable.getSortOptions().toArray();
		jCBSortF1.setModel(new DefaultComboBoxModel(sortOptions));
		jCBSortF2.setModel(new DefaultComboBoxModel(sortOptions));
		jCBSortF3.setModel(new DefaultComboBoxModel(sortOptions));
		jCBSortF1.setSelectedIndex(0);
		jCBSortF2.setSelectedIndex(0);
		jCBSortF3.setSelectedIndex(0);
		groupOptions = dataTable.getGroupOptions().toArray();
		jCBGroupBy.setModel(new DefaultComboBoxModel(groupOptions));
		jCBGroupBy.setSelectedIndex(0);
		jtmInc.setDataTable(dataTable);
		jtmNot.setDataTable(dataTable);
		
		filteringOn = initialFilteringState;
		refreshFilter();
	}
	
	public void clearCacheFiles()
	{
		Data_Table.clearCaches(this);
	}
	
	/**
	 * Builds the text for the database info dialog. Stored timestamps are in seconds and are
	 * multiplied by 1000 for Calendar. Pending update counts come from update lists starting one
	 * second after each table's newest change.
	 */
	public String getAdvisoryText()
	{
		Calendar c = Calendar.getInstance();
		Calendar o = Calendar.getInstance();
		c.setTimeInMillis(dtj.getLastUpdate()*1000);
		o.setTimeInMillis(dtj.getOldestUpdate()*1000);
		String lastUpdate = "Newest: "+user.getDateTimeFormat().format(c.getTime());
		String oldestUpdate = "Oldest: "+user.getDateTimeFormat().format(o.getTime());
		c.setTimeInMillis(dtr.getLastUpdate()*1000);
		o.setTimeInMillis(dtr.getOldestUpdate()*1000);
		String lastUpdateRC = "Newest: "+user.getDateTimeFormat().format(c.getTime());
		String oldestUpdateRC = "Oldest: "+user.getDateTimeFormat().format(o.getTime());
		c.setTimeInMillis(dtp.getLastUpdate()*1000);
		o.setTimeInMillis(dtp.getOldestUpdate()*1000);
		String lastUpdatePrj = "Newest: "+user.getDateTimeFormat().format(c.getTime());
		String oldestUpdatePrj = "Oldest: "+user.getDateTimeFormat().format(o.getTime());
		modifiedJobs = dtj.getJobUpdateList(dtj.getLastUpdate() + 1).size();
		modifiedRateCards = dtr.getRateCardUpdateList(dtr.getLastUpdate() + 1).size();
		modifiedProjects = dtp.getProjectUpdateList(dtp.getLastUpdate() + 1).size();
		return
			"Reports Database Update Information\n" +
		    "Job Record Count: " + dtj.table.size() + "\n" +
		    "Bid Record Count: " + dtb.table.size() + "\n" +
		    lastUpdate + "\n" +
		    oldestUpdate + "\n" +
			modifiedJobs + " new Job updates available.\n\n" +
			"RateCard Record Count: " + dtr.table.size() + "\n" +
		    lastUpdateRC + "\n" +
		    oldestUpdateRC + "\n" +
			modifiedRateCards + " new RateCard updates available.\n\n" +
			"Project Record Count: " + dtp.table.size() + "\n" +
		    lastUpdatePrj + "\n" +
		    oldestUpdatePrj + "\n" +
			modifiedProjects + " new Project updates available.\n";
	}
	
	/**
	 * Applies the current selection to the controls, or hides the customize panels when there is
	 * none. With a report selected it shows the preview: directly when tab 1 is already open,
	 * otherwise by switching to tab 1, whose change listener builds it.
	 */
	private void reportTypeChanged()
	{
		Object sel = currentReportSelection;
		if (sel != null && sel.getClass().equals(ReportSettings.class))
		{
			loadReportSettings((ReportSettings) sel);
			jPDataSource.setVisible(true);
			jPFilters.setVisible(true);
			jPGroupBy.setVisible(true);
			jPSortBy.setVisible(true);
			jPDetailsCheck.setVisible(true);
			jEPInstructions.setVisible(true);
			jSPReportFields.setVisible(true);
			jSPReportFieldsNot.setVisible(true);
			jBDn.setVisible(true);
			jBUp.setVisible(true);
			jBAdd.setVisible(true);
			jBRem.setVisible(true);
			if (jTPReports.getSelectedIndex() == 1)
			{
				refreshPreview();
			}
			else
			{
				jTPReports.setSelectedIndex(1);
			}
		}
		else
		{
			jPDataSource.setVisible(false);
			jPFilters.setVisible(false);
			jPGroupBy.setVisible(false);
			jPSortBy.setVisible(false);
			jPDetailsCheck.setVisible(false);
			jEPInstructions.setVisible(false);
			jSPReportFields.setVisible(false);
			jSPReportFieldsNot.setVisible(false);
			jBDn.setVisible(false);
			jBUp.setVisible(false);
			jBAdd.setVisible(false);
			jBRem.setVisible(false);
			refreshPreview();
		}
	}
	
	/**
	 * Keeps the window at least 800 by 600 and resizes the panes to the content area. Calling
	 * setSize here fires another resize event, which then finds the size within limits. The report
	 * list width is capped: a 1000-pixel content width gives a 575-pixel list with the help text
	 * at x 585, while 1500 is capped at 1200, giving 775 and 785.
	 */
	void setlocations() 
	{
		int width = getWidth();
		int height = getHeight();
		if (width < 800) width = 800;
		if (height < 600) height = 600;
		setSize(width,height);
		Dimension d = getContentPane().getSize();
		jTPReports.setSize(d.width-10,d.height-45);
		jSPPreview.setSize(d.width-14,d.height-73);
        jSPRawResults.setSize(d.width-14,d.height-73);
		int sep=d.width; if(sep>1200)sep=1200;
		
		jSPRptList.setSize(sep-425,425);
		jEPGenInst.setLocation(sep-415,5);
	}

	/**
	 * Rebuilds up to three sort levels, 0 to 2, from the combos. Index 0 means that level is
	 * unused, and the ascending flag is the inverse of the descending checkbox.
	 */
	public void setSortation()
	{
		dataTable.clearSortation();
		if (jCBSortF1.getSelectedIndex()>0) { dataTable.setSortation(((Data_Table.ColumnInfo) jCBSortF1.getSelectedItem()), !jCBSortA1.isSelected(),0); }
		if (jCBSortF2.getSelectedIndex()>0) { dataTable.setSortation(((Data_Table.ColumnInfo) jCBSortF2.getSelectedItem()), !jCBSortA2.isSelected(),1); }
		if (jCBSortF3.getSelectedIndex()>0) { dataTable.setSortation(((Data_Table.ColumnInfo) jCBSortF3.getSelectedItem()), !jCBSortA3.isSelected(),2); }
	}

	/**
	 * Clears and re-applies all filters to the shared table: up to three category filters with a
	 * field chosen, then both date filters. It then rebuilds the raw data model and shows the
	 * counts, for example 120 records selected out of 900.
	 */
	public void refreshFilter() 
	{
		if(!filteringOn || dataTable == null) return;
		dataTable.clearFilters();
		if (filterC1.jCBFilterField.getSelectedIndex() > 0)
		{
			dataTable.setStringFilter((Data_Table.ColumnInfo) filterC1.jCBFilterField.getSelectedItem(), filterC1.jCBFilterOpera.getSelectedIndex(), filterC1.jCBFilterValue.getSelectedItem().toString());
		}
		if (filterC2.jCBFilterField.getSelectedIndex() > 0)
		{
			dataTable.setStringFilter((Data_Table.ColumnInfo) filterC2.jCBFilterField.getSelectedItem(), filterC2.jCBFilterOpera.getSelectedIndex() ,filterC2.jCBFilterValue.getSelectedItem().toString());
		}
		if (filterC3.jCBFilterField.getSelectedIndex() > 0)
		{
			dataTable.setStringFilter((Data_Table.ColumnInfo) filterC3.jCBFilterField.getSelectedItem(), filterC3.jCBFilterOpera.getSelectedIndex(), filterC3.jCBFilterValue.getSelectedItem().toString());
		}

		filterD1.setFilter();
		filterD2.setFilter();

		jTRawResults.setModel(new ResultsTableModel(dataTable));

		jTFSelectedRecords.setText("Selection Results: " + dataTable.resultTable.size() + " records selected out of: " + dataTable.table.size() + " total records.");
	}	
	
	/**
	 * Describes the active filters, sorts and grouping as HTML lines. A sort or group line is
	 * added when the selected item is not equal to the empty string, and "None" is returned when
	 * nothing was appended.
	 */
	public String getFilterSortGroupDescription()
	{
		StringBuilder retval = new StringBuilder();
		String direction;
		retval.append(filterC1.getDescription());
		retval.append(filterC2.getDescription());
		retval.append(filterC3.getDescription());
		retval.append(filterD1.getDescription());
		retval.append(filterD2.getDescription());
		
		if(!jCBSortF1.getSelectedItem().equals(""))
		{
			direction = "Descending";
			if(!jCBSortA1.isSelected()) {direction = "Ascending";}
			retval.append("Sorted By: " + jCBSortF1.getSelectedItem() + " " + direction + "<BR>");
		}
		if(!jCBSortF2.getSelectedItem().equals(""))
		{
			direction = "Descending";
			if(!jCBSortA2.isSelected()) {direction = "Ascending";}
			retval.append("Sorted By: " + jCBSortF2.getSelectedItem() + " " + direction + "<BR>");
		}
		if(!jCBSortF3.getSelectedItem().equals(""))
		{
			direction = "Descending";
			if(!jCBSortA3.isSelected()){direction = "Ascending";}
			retval.append("Sorted By: " + jCBSortF3.getSelectedItem() + " " + direction + "<BR>");
		}
		if(!jCBGroupBy.getSelectedItem().equals(""))
		{
			retval.append("Grouped By: " + jCBGroupBy.getSelectedItem() + "<BR>");
		}
		
		String ret = retval.toString();
		if (ret.equals("") ) { ret = "None"; }
		return ret;
	}	
	
    /**
     * Turns off exporting before hiding and disposing the window.
     */
    void thisWindowClosing()
    {
    	allowupdates=false;
    	setVisible(false);
    	dispose();
    }
 
	//######THIS IS WHERE WE RUN THE REPORTS##########################################
	public void runReport(int fmt)
	{
		// Exports nothing before the window has opened or after it has closed.
		if(!allowupdates) return;
		// Sponsored users are offered an upgrade. Yes opens the purchase page and stops here; No
		// falls through and the report is exported.
		if(user.isSponsored())
		{
			jLProgressBar.setVisible(false);
			jBStop.setVisible(false);
			progressBar.setVisible(false);
			int resp=JOptionPane.showConfirmDialog(null,"The Reports system is limited to 5 jobs \n" +
					"for users with the \"Sponsored Basic\" license.\n\n" +
					"Would you like to upgrade to the\n" +
					"full featured \"Professional\" license?","Basic License Limitation Advisory",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);
			if(resp == JOptionPane.YES_OPTION)
			{
				try
				{
					BrowserLauncher.openURL("http://www.vendor.example/BuyLicense.php");
				}
				catch (Exception ex2){}
				return;
			}
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		runReport2(fmt);
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Writes the already built report HTML in the chosen format and opens it in the browser. It
	 * does not rebuild the report; it writes currentReportContent as last produced by
	 * refreshPreview. The preview tab is selected first.
	 */
	public void runReport2(int fmt)
	{
		Object sel = currentReportSelection;
		if(sel == null) return;
		if (!sel.getClass().equals(ReportSettings.class)) return;
		String rptTitle=((ReportSettings)sel).getTitle();
		jTPReports.setSelectedIndex(1);
		
		try
		{
			PrintHTML out = new PrintHTML();
			out.filename="report";
			if(fmt == 0){ out.setOutputType("html"); }
			else if(fmt == 1){ out.setOutputType("xls"); }
			else if(fmt == 2){ out.setOutputType("pdf");  out.setLandscapeOrientation(true);}
			int viewWidth = jSPPreview.getViewport().getSize().width;
			// The output width is at least 1050 pixels. For example, an 800-pixel viewport gives
			// 1050 and a 1300-pixel one gives 1300.
			out.HTMLWidth = viewWidth < 1050? 1050: viewWidth;
			
			if(out.open(rptTitle))
			{
				out.write(currentReportContent);
				if(out.close())
				{
					out.displayInBrowser();
				}
			}
		}
		catch (Error ome)
		{
			String message = "Error Running Report: " + rptTitle+"\n";
			message += ome.getMessage() + "\n";
			message += ome.getCause() + "\n";
			long maxmem = Runtime.getRuntime().maxMemory();
			long freemem = Runtime.getRuntime().freeMemory();
			message += "Free memory: " + Global.quantityFormat.format(freemem) + "\n";
			message += "Max memory: " + Global.quantityFormat.format(maxmem) + "\n";
			message += "Try running the report with fewer records selected.\n" +
			"Or, to run the report \"as is\", you may need to \n" +
			"run the "+Global.mainAppName+" system with additional\n" +
			"memory allocated. \n\n" +
			"Please contact Examplesoft support for instructions on\n" +
			"allocating additional memory for the "+Global.mainAppName+" system.\n";
			JOptionPane.showMessageDialog(progressBar, message, "Error Running Report", JOptionPane.ERROR_MESSAGE);
		}
		catch(Exception e)
		{
		    String msg = "Exception thrown running report: \n" +e.getMessage()+"\nReport Running terminated.";
			JOptionPane.showMessageDialog(progressBar, msg, "Report Running exception", JOptionPane.ERROR_MESSAGE);
		}		
	}

	/**
	 * Prints heap figures and runs up to five rounds of finalization and garbage collection. It
	 * stops early once free memory exceeds half of the maximum; for example, with a 1000 maximum,
	 * 600 free stops the loop because 1000 < 1200. It returns the final free-memory line.
	 */
	public static String clearMemory()
	{
		long maxmem = Runtime.getRuntime().maxMemory();
		System.out.println("Maximum Memory = " + Global.quantityFormat.format(maxmem) + " bytes ");
		long freemem = Runtime.getRuntime().freeMemory();
		System.out.println("Free Memory(0) = " + Global.quantityFormat.format(freemem) + " bytes " + Global.pctShortFormat.format((double)freemem/maxmem) + " of total");
		for(int i = 1; i < 6; i++)
		{
			Runtime.getRuntime().runFinalization();
			Runtime.getRuntime().gc();
			freemem = Runtime.getRuntime().freeMemory();
			System.out.println("Free Memory(" + i + ") = " + Global.quantityFormat.format(freemem) + " bytes " + Global.pctShortFormat.format((double)freemem/maxmem) + " of total");
			if(maxmem < freemem * 2L) break;
		}
		return "Free Memory = " + Global.quantityFormat.format(freemem) + " bytes " + Global.pctShortFormat.format((double)freemem/maxmem) + " of total";
	}
	
	/**
	 * Table model for the raw data tab. Rows are a snapshot of the table's results taken at
	 * construction, so refreshFilter builds a new model after every filter change. Columns follow
	 * the table's included report columns.
	 */
	public class ResultsTableModel extends AbstractTableModel implements TableModel
	{
		ArrayList records = new ArrayList();
		Data_Table dataTable=dtj;
		public ResultsTableModel(Data_Table indata)
		{
			dataTable=indata;
			records = new ArrayList(dataTable.getResults().values());

		}
		public int getRowCount(){ return records.size(); }

		public int getColumnCount(){ return dataTable.reportColumnsIncluded.size(); }

		/**
		 * A null column entry shows an empty header and empty cells rather than failing.
		 */
		public String getColumnName(int col) { Data_Table.ColumnInfo ci=(Data_Table.ColumnInfo)dataTable.reportColumnsIncluded.get(col); if(ci==null){return "";} return ci.name; }

		public Object getValueAt(int row, int col)
		{
			Data_Table_Row rec = ((Data_Table_Row)(records.get(row)));
			Data_Table.ColumnInfo ci=(Data_Table.ColumnInfo)dataTable.reportColumnsIncluded.get(col);
			if(ci == null) return "";
			return dataTable.getValueString(rec,ci.getColumnIndex());
		}
	}	

		/**
		 * Two-column view of the included report columns: the column name and its summary label. A
		 * null entry shows the text "null value".
		 */
		public class ReportsFieldsIncludedTableModel extends AbstractTableModel
		{
			Data_Table table=new Data_Table();
			String[] colnames={"Columns Included in Report","Summary Line Function"};
			public ReportsFieldsIncludedTableModel(Data_Table intable) {table=intable;}
			public String getColumnName(int col){return colnames[col];}
			public int getRowCount(){return table.reportColumnsIncluded.size();}
			public int getColumnCount(){return colnames.length;}
			
			public Object getValueAt(int row, int col)
			{
				Data_Table.ColumnInfo ci=(Data_Table.ColumnInfo)table.reportColumnsIncluded.get(row);
				if(ci==null){return "null value";}
				if(col==0){return ci.name;}
				if(col==1){return ci.getSummaryLabel();}
				return "";
			}
			
			public void setDataTable(Data_Table intable){table=intable;fireTableDataChanged();}
		}
		
		/**
		 * One-column view of the columns not in the report. It reads the same table object as the
		 * included model once both are rebound.
		 */
		public class ReportsFieldsNotIncludedTableModel extends AbstractTableModel
		{
			Data_Table table=new Data_Table();
			String[] colnames={"Columns Not Included in Report"};
			public ReportsFieldsNotIncludedTableModel(Data_Table intable){table=intable;}
			public String getColumnName(int col){return colnames[col];}
			public int getRowCount(){return table.reportColumnsNotIncluded.size();}
			public int getColumnCount(){return 1;}
			public Object getValueAt(int row, int col)
			{
				Object obj=table.reportColumnsNotIncluded.get(row);
				if(obj == null) return "null value";
				return ((Data_Table.ColumnInfo) obj).name;
			}
			public void setDataTable(Data_Table intable){table=intable;fireTableDataChanged();}		
		}

		/**
		 * Applies a saved report to the controls. The report's table gets its column set and
		 * becomes the data source. Then details, grouping, sort fields and directions, both date
		 * filters and the three category filters are set from the parameter slots. Filtering is
		 * off throughout and runs once at the end, even after an exception.
		 */
		public void loadReportSettings(ReportSettings rpt)
		{
			boolean initialFilteringState = filteringOn;
			filteringOn = false;
			try
			{
		    	start = Calendar.getInstance().getTimeInMillis();
				jLRpttyp.setText(rpt.getTitle());
				// TABLE values 0, 1 and 2 select the job, bid and project tables; any other value
				// leaves the data source unchanged.
				if(rpt.intparams[ReportSettings.TABLE] == 0) 
				{
					dtj.setReportColumns(rpt);
					setDataTable(dtj);
				}
				else if(rpt.intparams[ReportSettings.TABLE] == 1) 
				{
					dtb.setReportColumns(rpt);
					setDataTable(dtb);
				}
				else if (rpt.intparams[ReportSettings.TABLE] == 2)
				{
					dtp.setReportColumns(rpt);
					setDataTable(dtp);
				}
				jtmInc.fireTableDataChanged();
				jtmNot.fireTableDataChanged();
				// A DETAILS value of 0 means details are shown; saveReportSettings stores 1 when
				// the box is unchecked.
				jCBShowDetails.setSelected(rpt.intparams[ReportSettings.DETAILS] == 0);
				jCBGroupBy.setSelectedIndex(rpt.intparams[ReportSettings.GROUPING]);
				jCBSortF1.setSelectedIndex(rpt.intparams[ReportSettings.SORTF1]);
				jCBSortF2.setSelectedIndex(rpt.intparams[ReportSettings.SORTF2]);
				jCBSortF3.setSelectedIndex(rpt.intparams[ReportSettings.SORTF3]);
				jCBSortA1.setSelected(rpt.intparams[ReportSettings.SORTA1] != 0);
				jCBSortA2.setSelected(rpt.intparams[ReportSettings.SORTA2] != 0);
				jCBSortA3.setSelected(rpt.intparams[ReportSettings.SORTA3] != 0);
				filterD1.jCBDateSelector.setSelectedIndex(rpt.intparams[ReportSettings.DATEF1]);
				filterD1.jCBRangeSelector.setSelectedIndex(rpt.intparams[ReportSettings.DATEO1]);
				// Saved begin and end dates are applied only when the range index is 15. Each is
				// parsed from its own strparams slot, and a date that fails to parse keeps the
				// control's previous value.
				if(rpt.intparams[ReportSettings.DATEO1] == 15)
				{
					try
					{
						Date d = Global.simpleDateFormat14.parse(rpt.strparams[5]);
						filterD1.beginDate.setDate(d);
					}
					catch(Exception e){}
					try
					{
						Date d = Global.simpleDateFormat14.parse(rpt.strparams[6]);
						filterD1.endDate.setDate(d);
					}
					catch(Exception e){}
				}
				filterD1.adjustDateType();
				filterD2.jCBDateSelector.setSelectedIndex(rpt.intparams[ReportSettings.DATEF2]);
				filterD2.jCBRangeSelector.setSelectedIndex(rpt.intparams[ReportSettings.DATEO2]);
				if(rpt.intparams[ReportSettings.DATEO2] == 15)
				{
					try
					{
						Date d = Global.simpleDateFormat14.parse(rpt.strparams[7]);
						filterD2.beginDate.setDate(d);
					}
					catch(Exception e){}
					try
					{
						Date d = Global.simpleDateFormat14.parse(rpt.strparams[8]);
						filterD2.endDate.setDate(d);
					}
					catch(Exception e){}
				}
				filterD2.adjustDateType();
				// All three field indexes and their fieldSelectionChanged calls run before any
				// operator or value is set.
				filterC1.jCBFilterField.setSelectedIndex(rpt.intparams[ReportSettings.CATF1]);
				filterC2.jCBFilterField.setSelectedIndex(rpt.intparams[ReportSettings.CATF2]);
				filterC3.jCBFilterField.setSelectedIndex(rpt.intparams[ReportSettings.CATF3]);
				filterC1.fieldSelectionChanged();
				filterC2.fieldSelectionChanged();
				filterC3.fieldSelectionChanged();
				// Operators are set only for filters whose field index is not 0.
				if(rpt.intparams[ReportSettings.CATF1] != 0)
				{
					filterC1.jCBFilterOpera.setSelectedIndex(rpt.intparams[ReportSettings.CATO1]);
				}
				if(rpt.intparams[ReportSettings.CATF2] != 0)
				{
					filterC2.jCBFilterOpera.setSelectedIndex(rpt.intparams[ReportSettings.CATO2]);
				}
				if(rpt.intparams[ReportSettings.CATF3] != 0)
				{
					filterC3.jCBFilterOpera.setSelectedIndex(rpt.intparams[ReportSettings.CATO3]);
				}
				// Category values are restored by matching the saved text.
				filterC1.jCBFilterValue.setSelectedItem(rpt.strparams[ReportSettings.CATV1]);
				filterC2.jCBFilterValue.setSelectedItem(rpt.strparams[ReportSettings.CATV2]);
				filterC3.jCBFilterValue.setSelectedItem(rpt.strparams[ReportSettings.CATV3]);
		    	System.out.println("Step END: "+(Calendar.getInstance().getTimeInMillis() - start));
			}
			catch (Exception ex)
			{
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, ex, "Exception thrown loading report settings");
			}
			filteringOn = initialFilteringState;
			refreshFilter();
		}
		
		/**
		 * Builds the XML written to the V3 file. Every ReportSettings in every group menu is
		 * collected, but only custom ones are written, followed by the custom job columns node.
		 * Standard reports are therefore never stored and are rebuilt from the static tables at
		 * each start.
		 */
		public ParseXML getReportSettingsListXML()
		{
			ParseXML output = new ParseXML("REPORTSETTINGSLIST");
			ArrayList reportsAll = new ArrayList();
			
			Iterator rsgit = reportSettingsGroups.values().iterator();
			while (rsgit.hasNext())
			{
				Object obj = rsgit.next();
				if(obj == null || !obj.getClass().equals(JMenu.class)) continue;
				Component[] ca = ((JMenu)obj).getMenuComponents();
				reportsAll.addAll(Arrays.asList(ca));
			}
			
			Iterator rait = reportsAll.iterator();
			while(rait.hasNext())
			{
				Object obj = rait.next();
				if(obj == null || !obj.getClass().equals(ReportSettings.class)) continue;
				ReportSettings next = (ReportSettings)obj;
				if(next.intparams[ReportSettings.STANDARD] != 1)
				output.addSubNode(next.getXMLNodes());
			}
			output.addSubNode(getCustomColJobsNode());
			return output;		
		}
		
		/**
		 * Captures the ten custom job columns, at job column indexes 72 to 81: the test field
		 * index, operator, value field index, test value and label of each. A missing test or
		 * value field is stored as -1.
		 */
		public ParseXML getCustomColJobsNode()
		{
			int[] ccTestCols = new int[10];
			int[] ccTestOprs = new int[10];
			int[] ccValuCols = new int[10];
			String[] ccTestValues = new String[10];
			String[] names = new String[10];
			Data_Table.ColumnInfo colinfo;
			for(int i = 0;i < 10;i++)
			{
				colinfo = dtj.getColumnInfo(72 + i);
				names[i] = colinfo.name;
				ccTestOprs[i] = colinfo.ccTESTOPERATOR;
				ccTestValues[i] = colinfo.ccTESTVALUE;
				
				if(colinfo.ccVALUFIELD != null)
				{
					ccValuCols[i] = colinfo.ccVALUFIELD.getColumnIndex();
				}
				else
				{
					ccValuCols[i] = -1;
				}
				
				if(colinfo.ccTESTFIELD != null)
				{
					ccTestCols[i] = colinfo.ccTESTFIELD.getColumnIndex();
				}
				else
				{
					ccTestCols[i] = -1;
				}
			}
			
			ParseXML output = new ParseXML("CUSTOMCOLUMNSJOBS");

			output.addSubNode(getXMLForIntArray(ccTestCols, "TESTFIELDS"));
			output.addSubNode(getXMLForIntArray(ccTestOprs, "TESTOPERATORS"));
			output.addSubNode(getXMLForIntArray(ccValuCols, "VALUFIELDS"));
			output.addSubNode(getXMLForStrArray(ccTestValues, "TESTVALUES"));
			output.addSubNode(getXMLForStrArray(names, "FIELDLABELS"));
			
			return output;
		}
		
		/**
		 * Joins the values with a tab after each one; for example, {3, -1} becomes "3\t-1\t".
		 */
		public ParseXML getXMLForIntArray(int[] inArray, String tag)
		{
			ParseXML next = new ParseXML(tag);
			
			for (int i = 0; i < inArray.length; i++)
			{
				next.dataValue += inArray[i] + "\t";
			}
			return next;
		}

		public ParseXML getXMLForStrArray(String[] inArray, String tag)
		{
			ParseXML next = new ParseXML(tag);
			
			for (int i = 0; i < inArray.length; i++)
			{
				next.dataValue += inArray[i] + "\t";
			}
			return next;
		}
		
		/**
		 * Adds each REPORTSETTINGS entry found in the V3 file to the menus, then applies the
		 * stored custom job columns and rebuilds the list. The node argument is only checked for
		 * null and children; the entries are searched in savedReportSettingsFileV3 itself. Because
		 * custom reports are replaced by name, reloading does not duplicate them.
		 */
		public void loadReportSettingsVersion3(ParseXML node)
		{
			if (node == null) return;
			if (!node.hasChildren()) return;

			Iterator srit = savedReportSettingsFileV3.findOccurancesOf("REPORTSETTINGS", new ArrayList<ParseXML>()).iterator();
			ReportSettings next;
			while (srit.hasNext())
			{
				next = new ReportSettings();
					next.loadXMLNodes((ParseXML) srit.next());
					addToReportMenus(next);
			}
			ParseXML customColumnsJobs = savedReportSettingsFileV3.findFirst("CUSTOMCOLUMNSJOBS");
			loadCustomColumns(customColumnsJobs, false);

			tmRptList.loadList();
		}
		
		/**
		 * Loads V2 entries through loadXMLNodesV2, which converts their indexes, and converts the
		 * custom column field indexes as well. The entries are searched in
		 * savedReportSettingsFileV2.
		 */
		public void loadReportSettingsVersion2(ParseXML node)
		{
			if (node == null) return;
			if (!node.hasChildren()) return;
			
			Iterator srit = savedReportSettingsFileV2.findOccurancesOf("REPORTSETTINGS", new ArrayList<ParseXML>()).iterator();
			ReportSettings next;
			while (srit.hasNext())
			{
				next = new ReportSettings();
				next.loadXMLNodesV2((ParseXML)srit.next());
				addToReportMenus(next);
			}
			
			ParseXML customColumnsJobs = savedReportSettingsFileV2.findFirst("CUSTOMCOLUMNSJOBS");
			loadCustomColumns(customColumnsJobs, true);
			
			tmRptList.loadList();
		}
		
		/**
		 * Restores the ten custom job columns from the stored arrays, which always have ten slots.
		 * When a value field is set, the column takes that field's type; otherwise the type is set
		 * to 11. With convert2to3, the stored V2 field indexes first pass through
		 * convertSelectedColumn for the jobs table.
		 */
		private void loadCustomColumns(ParseXML customColumnsJobs, boolean convert2to3)
		{
			if(customColumnsJobs != null)
			{
				int[] customColTestFields = getIntArray(customColumnsJobs, "TESTFIELDS");
				int[] customColTestOperators = getIntArray(customColumnsJobs, "TESTOPERATORS");
				int[] customColValuFields = getIntArray(customColumnsJobs, "VALUFIELDS");
				String[] customColTestValues = getStringArray(customColumnsJobs, "TESTVALUES");
				String[] names = getStringArray(customColumnsJobs, "FIELDLABELS");
				Data_Table.ColumnInfo colinfo;
				int valf, testf;
				for(int i = 0;i < 10;i++)
				{
					colinfo = dtj.getColumnInfo(72 + i);
					colinfo.name = names[i];
					colinfo.ccTESTOPERATOR = customColTestOperators[i];
					colinfo.ccTESTVALUE = customColTestValues[i];

					if(customColValuFields[i] > -1)
					{
						valf = customColValuFields[i];
						if (convert2to3)
						{
							valf = convertSelectedColumn(0, valf);
						}
						colinfo.ccVALUFIELD = dtj.getColumnInfo(valf);
						if(colinfo.ccVALUFIELD!=null) colinfo.type = colinfo.ccVALUFIELD.type;
					}
					else
					{
						colinfo.type = 11;
					}
					if(customColTestFields[i] > -1)
					{
						testf = customColTestFields[i];
						if (convert2to3)
						{
							testf = convertSelectedColumn(0, testf);
						}
						colinfo.ccTESTFIELD = dtj.getColumnInfo(testf);
					}
				}
			}
		}
		
		// Converts version 2 saved field indices to their version 3 equivalents.
		public void convertParams2to3(int[] intparams, int[] selectedColumns)
		{
			// Parameter slot 0 holds the table type, which selects the mapping arrays. Grouping,
			// the three sort fields, both date fields, the three category fields and every
			// selected column are remapped; details, directions, operators and date ranges keep
			// their values.
			int tabletype = intparams[0];
			//	TABLE = 0; - same
			//	DETAILS = 1; - same
			intparams[ReportSettings.GROUPING] = convertSelectedGrouping(tabletype, intparams[ReportSettings.GROUPING]);
			intparams[ReportSettings.SORTF1] = convertSelectedSort(tabletype, intparams[ReportSettings.SORTF1]);
			intparams[ReportSettings.SORTF2] = convertSelectedSort(tabletype, intparams[ReportSettings.SORTF2]);
			intparams[ReportSettings.SORTF3] = convertSelectedSort(tabletype, intparams[ReportSettings.SORTF3]);
			//SORTA1 = 6, SORTA2 = 7, SORTA3 = 8; - same
			intparams[ReportSettings.DATEF1] = convertSelectedDate(tabletype, intparams[ReportSettings.DATEF1]);
			//DATEO1, - same
			
			intparams[ReportSettings.DATEF2] = convertSelectedDate(tabletype, intparams[ReportSettings.DATEF2]);
			//DATEO2, - same
			intparams[ReportSettings.CATF1] = convertSelectedCat(tabletype, intparams[ReportSettings.CATF1]);
			//CATO1, - same
			intparams[ReportSettings.CATF2] = convertSelectedCat(tabletype, intparams[ReportSettings.CATF2]);
			//CATO2, - same
			intparams[ReportSettings.CATF3] = convertSelectedCat(tabletype, intparams[ReportSettings.CATF3]);
			//CATO3 - same
			
			for(int i = 0;i < selectedColumns.length;i++)
			{
				selectedColumns[i] = convertSelectedColumn(tabletype, selectedColumns[i]);
			}
		}
		
		/**
		 * Maps a V2 grouping index to V3 by table lookup for jobs and bids. Project indexes are
		 * unchanged and unknown tables give 0. An index beyond the array throws, because this
		 * method has no catch.
		 */
		public int convertSelectedGrouping(int table, int val)
		{
			// Table ID, Prev Value, New Value
			int[] jobs2to3g = {0, 1, 2, 3, 4, 7, 8, 31, 13, 14, 5, 17, 18, 19, 20, 21, 22, 23, 24, 25, 27, 21, 33, 34, 35, 42, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55};
			int[] bids2to3g = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 18, 19, 42, 24, 25, 16, 28, 29, 30, 31, 32, 33, 34, 35, 36, 38, 43, 44, 45, 46, 47, 48};
			if(table == 0) return jobs2to3g[val];
			else if(table == 1) return bids2to3g[val];
			else if(table == 2) return val;
			return 0;
		}
		
		/**
		 * Jobs sort indexes come in three ranges. The first alen = 39 map through jobs2to3a. The
		 * next numcostcols, one per cost table column, are shifted by delta = 93 - 39 = 54, so 40
		 * becomes 94. Anything above maps through jobs2to3b; with 10 cost columns, 50 becomes
		 * jobs2to3b[1] = 53. Bid and project indexes use their own single arrays.
		 */
		public int convertSelectedSort(int table, int val)
		{
			// Table ID, Prev Value, New Value
			int[] jobs2to3a = {0, 1, 2, 3, 4, 7, 8, 35, 13, 14, 5, 17, 18, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 34, 36, 37, 38, 39, 40, 41, 42, 43, 51, 46, 47, 48, 49, 50, 51};
			int[] jobs2to3b = {52, 53, 54, 55, 45, 57, 58, 59, 60, 64, 65, 66, 67, 68, 69, 73, 74, 75};
			int[] bids2to3s = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 13, 14, 15, 16, 17, 18, 22, 23, 24, 25, 26, 29, 30, 57, 35, 36, 27, 39, 40, 41, 42, 43, 44, 45, 46, 47, 50, 51, 52, 56, 58, 59, 60, 61, 62, 63, 64, 65, 67, 68};
			int[] pros2to3s = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 20, 21, 22, 23, 24, 25, 26, 27};
			int numcostcols = dtjc.getColumnCount();
			int alen = jobs2to3a.length;
			int delta = 93 - alen;
			if(table == 0 && val < alen)
			{
				return jobs2to3a[val];
			}
			else if(table == 0 && val >= alen && val < alen + numcostcols)
			{
				return val + delta;
			}
			else if(table == 0 && val >= alen + numcostcols)
			{
				return jobs2to3b[val - alen - numcostcols];
			}
			else if(table == 1)
			{
				return bids2to3s[val];
			}
			else if(table == 2)
			{
				return pros2to3s[val];
			}
			return 0;
		}
		
		/**
		 * Only jobs date indexes change; bid and project indexes pass through unchanged.
		 */
		public int convertSelectedDate(int table, int val)
		{
			// Table ID, Prev Value, New Value
			int[] jobs2to3s = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15};
			if(table == 0) return jobs2to3s[val];
			else if(table == 1) return val;
			else if(table == 2) return val;
			return 0;
		}
		
		/**
		 * Same three-range scheme as the sort conversion, with alen = 43 and delta = 82 - 43 = 39.
		 * So with cost columns present, 43 becomes 82, and values past the cost columns index into
		 * jobs2to3b.
		 */
		public int convertSelectedCat(int table, int val)
		{
			// Table ID, Prev Value, New Value
			int[] jobs2to3a = {0, 1, 2, 3, 4, 7, 8, 39, 40, 13, 14, 5, 19, 20, 21, 22, 0, 26, 30, 23, 24, 34, 35, 36, 38, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 59, 54, 55, 56, 57, 58, 59};
			int[] jobs2to3b = {60, 61, 62, 63, 64, 65, 66, 67, 68, 69};
			int[] bids2to3s = {0 , 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15, 16, 47, 48, 21, 22, 13, 27, 28, 29, 30, 0, 34, 38, 31, 32, 42, 43, 44, 46, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 61, 62};
			int[] pros2to3s = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 15, 16};
			int numcostcols = dtjc.getColumnCount();
			int alen = jobs2to3a.length;
			int delta = 82 - alen;
			if(table == 0 && val < alen)
			{
				return jobs2to3a[val];
			}
			else if(table == 0 && val >= alen && val < alen + numcostcols)
			{
				return val + delta;
			}
			else if(table == 0 && val >= alen + numcostcols)
			{
				return jobs2to3b[val - alen - numcostcols];
			}
			else if(table == 1)
			{
				return bids2to3s[val];
			}
			else if(table == 2)
			{
				return pros2to3s[val];
			}
			return 0;
		}

		/**
		 * Same three-range scheme for report columns, with alen = 68 and delta = 165 - 68 = 97.
		 * Here an index outside an array, including -1 on the jobs table, is caught and returns
		 * -1.
		 */
		public int convertSelectedColumn(int table, int val)
		{
			// Table ID, Prev Value, New Value
			int[] jobs2to3a = {0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 58, 59, 17, 18, 9, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 0, 42, 46, 38, 39, 40, 50, 51, 52, 57, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 90, 85, 86, 87, 88, 89, 90};
			int[] jobs2to3b = {91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 109, 110, 111, 112, 113, 114, 118, 119, 122, 123, 124, 125, 126, 127, 128, 129, 130, 133, 134, 135, 131, 132, 136, 137, 120};
			int[] bids2to3s = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 18, 19, 20, 21, 22, 23, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 40, 41, 87, 88, 46, 47, 38, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 0, 71, 75, 66, 67, 69, 79, 80, 81, 86, 87, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 113, 114, 115, 116, 117, 118, 119, 120, 121, 124, 125, 126, 122, 123, 127, 128, 111};
			int[] pros2to3s = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 40, 41, 42, 43, 44, 45, 46, 47};
			int numcostcols = dtjc.getColumnCount();
			int alen = jobs2to3a.length;
			int delta = 165 - alen;
			try
			{
			if(table == 0 && val < alen)
			{
				return jobs2to3a[val];
			}
			else if(table == 0 && val >= alen && val < alen + numcostcols)
			{
				return val + delta;
			}
			else if(table == 0 && val >= alen + numcostcols)
			{
				return jobs2to3b[val - alen - numcostcols];
			}
			else if(table == 1)
			{
				return bids2to3s[val];
			}
			else if(table == 2)
			{
				return pros2to3s[val];
			}
		}
		catch (Exception ex)
		{
			return -1;
		}
			return 0;
		}
		
		/**
		 * Always returns ten ints. A missing node or tag gives all zeros, and missing or
		 * unparsable tokens become 0; for example, "4\tx" gives 4, 0, 0 and so on.
		 */
		public int[] getIntArray(ParseXML node, String tag)
		{
			int[] retval = new int[10];
			if (node == null) return retval;
			ParseXML vn = node.findFirst(tag);
			if (vn == null) return retval;
			String[] colstrs = vn.dataValue.split("\t");
			for (int i = 0; i < retval.length; i++)
			{
				if (i < colstrs.length)
					try
					{
						retval[i] = Integer.parseInt(colstrs[i]);
					}
					catch (Exception e)
					{
						retval[i] = 0;
					}
				else
				{
					retval[i] = 0;
				}
			}
			return retval;
		}

		/**
		 * Always returns ten slots. A missing node or tag leaves all ten null, while a present tag
		 * with fewer tokens pads the rest with empty strings.
		 */
		public String[] getStringArray(ParseXML node, String tag)
		{
			String[] retval = new String[10];
			if (node == null) return retval;
			ParseXML vn = node.findFirst(tag);
			if (vn == null) return retval;

            String[] colstrs = vn.dataValue.split("\t");
			for (int i = 0; i < retval.length; i++)
			{
				if (i < colstrs.length)
				{
					retval[i] = colstrs[i];
				}
				else
				{
					retval[i] = "";
				}
			}
			return retval;
		}
		
		/**
		 * Captures the current controls into a new ReportSettings, the reverse of
		 * loadReportSettings. The table slot comes from the active table, the column arrays come
		 * from the table's included columns, and the combo indexes and date strings are stored as
		 * shown. NAME and GROUP are left for the caller, and STANDARD stays 0, so the result is
		 * always a custom report.
		 */
		public ReportSettings saveReportSettings()
		{
			ReportSettings rpt = new ReportSettings();
			if(dataTable == dtj){ rpt.intparams[ReportSettings.TABLE] =0; }
			else if(dataTable == dtb){ rpt.intparams[ReportSettings.TABLE] =1; }
			else if(dataTable == dtp){ rpt.intparams[ReportSettings.TABLE] = 2; }
			int rc = dataTable.reportColumnsIncluded.size();
			rpt.selectedColumns = new int[rc];
			rpt.selectedColTots = new int[rc];
			rpt.selectedColEIDs = new int[rc];
			
			rpt.selectedColumns=dataTable.getIncludedColumns();
			rpt.selectedColTots=dataTable.getIncludedColTots();
			rpt.selectedColEIDs=dataTable.getIncludedColEIDs();

		    // Details, sort direction and the other flags are written only when set, relying on
		    // the zero defaults of a new intparams array.
		    if (!jCBShowDetails.isSelected()) rpt.intparams[ReportSettings.DETAILS] = 1;
		    rpt.intparams[ReportSettings.GROUPING] = jCBGroupBy.getSelectedIndex();
			rpt.intparams[ReportSettings.SORTF1] = jCBSortF1.getSelectedIndex();
			rpt.intparams[ReportSettings.SORTF2] = jCBSortF2.getSelectedIndex();
			rpt.intparams[ReportSettings.SORTF3] = jCBSortF3.getSelectedIndex();
			if (jCBSortA1.isSelected()) { rpt.intparams[ReportSettings.SORTA1] = 1; }
			if (jCBSortA2.isSelected()) { rpt.intparams[ReportSettings.SORTA2] = 1; }
			if (jCBSortA3.isSelected()) { rpt.intparams[ReportSettings.SORTA3] = 1; }
			rpt.intparams[ReportSettings.DATEF1] = filterD1.jCBDateSelector.getSelectedIndex();
			rpt.intparams[ReportSettings.DATEO1] = filterD1.jCBRangeSelector.getSelectedIndex();
			rpt.intparams[ReportSettings.DATEF2] = filterD2.jCBDateSelector.getSelectedIndex();
			rpt.intparams[ReportSettings.DATEO2] = filterD2.jCBRangeSelector.getSelectedIndex();
			rpt.intparams[ReportSettings.CATF1] = filterC1.jCBFilterField.getSelectedIndex();
			rpt.intparams[ReportSettings.CATO1] = filterC1.jCBFilterOpera.getSelectedIndex();
			rpt.intparams[ReportSettings.CATF2] = filterC2.jCBFilterField.getSelectedIndex();
			rpt.intparams[ReportSettings.CATO2] = filterC2.jCBFilterOpera.getSelectedIndex();
			rpt.intparams[ReportSettings.CATF3] = filterC3.jCBFilterField.getSelectedIndex();
			rpt.intparams[ReportSettings.CATO3] = filterC3.jCBFilterOpera.getSelectedIndex();
			rpt.strparams[ReportSettings.CATV1] = filterC1.jCBFilterValue.getSelectedItem() + "";
			rpt.strparams[ReportSettings.CATV2] = filterC2.jCBFilterValue.getSelectedItem() + "";
			rpt.strparams[ReportSettings.CATV3] = filterC3.jCBFilterValue.getSelectedItem() + "";
			rpt.strparams[5] = filterD1.getBeginDate();
			rpt.strparams[6] = filterD1.getEndDate();
			rpt.strparams[7] = filterD2.getBeginDate();
			rpt.strparams[8] = filterD2.getEndDate();
			return rpt;
		}
		
		//***********************************************************************
		//**************************************************Report Settings Class
		//***********************************************************************

		public class ReportSettings extends JMenuItem
		{
			/**
			 * A report definition held as a menu item, so it can sit directly in its group menu
			 * and be listed by the report table. intparams has twenty slots indexed by the
			 * constants below. strparams has nine: name, group, three category values, and then
			 * the begin and end dates for the two date filters in slots 5 to 8. The three column
			 * arrays run in parallel.
			 */
			int[] 
			selectedColumns=new int[0],
			selectedColTots=new int[0],
			selectedColEIDs=new int[0],
			intparams={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
			String[] strparams={"","","","","","","","",""};
			
			// Indexes into intparams
			static final int TABLE=0, DETAILS=1, GROUPING=2;
			static final int SORTF1=3, SORTF2=4, SORTF3=5, SORTA1=6, SORTA2=7, SORTA3=8;
			static final int DATEF1=9, DATEO1=10, DATEF2=11, DATEO2=12;
			static final int CATF1=13, CATO1=14, CATF2=15, CATO2=16, CATF3=17, CATO3=18;
			static final int STANDARD=19;
			
			// Indexes into strparams
			static final int NAME=0, GROUP=1;
			static final int CATV1=2, CATV2=3, CATV3=4;
			/**
			 * Element names used in the saved XML; each value list is stored as tab-separated text
			 * in the element's data.
			 */
			static final String REPORTSETTINGS="REPORTSETTINGS", INTPARAMS="INTPARAMS", STRPARAMS="STRPARAMS", COLPARAMS="COLPARAMS", COLTOTALS="COLTOTALS", COLENUMIDS="COLENUMIDS";
			
			ReportSettings()
			{
				
			}
	
			/**
			 * Returns the bare name, which refreshPreview uses as the report title.
			 */
			public String toString()
			{
				return strparams[NAME];
			}
			
			/**
			 * Combines group and name, for example "Production: P3 Work in Process".
			 */
			public String getTitle()
			{
				return strparams[GROUP]+": "+strparams[NAME];
			}
			
			/**
			 * Writes each array as tab-terminated text. The totals and enum-id arrays are read at
			 * the same positions as selectedColumns, so they must be at least as long.
			 */
			public ParseXML getXMLNodes()
			{
				ParseXML set = new ParseXML(REPORTSETTINGS), ints=new ParseXML(INTPARAMS), strs=new ParseXML(STRPARAMS), cols=new ParseXML(COLPARAMS), coltots=new ParseXML(COLTOTALS), coleids=new ParseXML(COLENUMIDS);
				set.addSubNode(ints);
				set.addSubNode(strs);
				set.addSubNode(cols);
				set.addSubNode(coltots);
				set.addSubNode(coleids);
				
				for(int i=0;i<intparams.length;i++){ ints.dataValue+=intparams[i]+"\t"; }
				
				for(int i=0;i<strparams.length;i++){ strs.dataValue+=strparams[i]+"\t"; }

				for(int i=0;i<selectedColumns.length;i++)
				{
					cols.dataValue+=selectedColumns[i]+"\t";
					coltots.dataValue+=selectedColTots[i]+"\t";
					coleids.dataValue+=selectedColEIDs[i]+"\t";
				}
				return set;
			}
			
			/**
			 * Reads a V3 entry. Each int token goes into the slot at its position, and a bad token
			 * leaves 0. The column arrays are resized to the stored column count and default to
			 * -1, then filled from the totals and enum ids when present. Finally the menu item is
			 * labelled.
			 */
			public void loadXMLNodes(ParseXML input)
			{
				ParseXML ints=input.findFirst(INTPARAMS), cols=input.findFirst(COLPARAMS), coltots=input.findFirst(COLTOTALS), coleids=input.findFirst(COLENUMIDS), strs=input.findFirst(STRPARAMS);
				if(ints != null)
				{
					// split drops trailing empty strings, so "1\t2\t" yields two tokens and later
					// slots keep their previous values.
					String[] intstrs = ints.dataValue.split("\t");
					for(int i=0;i<intstrs.length;i++)
					{
						intparams[i]=0;
						try{ intparams[i]=Integer.parseInt(intstrs[i]);}
						catch(Exception e){}
					}
				}
				
				if(cols != null)
				{
					String[] columnstrs = cols.dataValue.split("\t");
					selectedColumns=new int[columnstrs.length];
					selectedColTots=new int[columnstrs.length];
					selectedColEIDs=new int[columnstrs.length];
					for(int i=0;i<columnstrs.length;i++)
					{
						selectedColumns[i]=-1;
						selectedColTots[i]=-1;
						selectedColEIDs[i]=-1;
						try{ selectedColumns[i]=Integer.parseInt(columnstrs[i]);}
						catch(Exception e){}
					}
					if(coltots != null)
					{
						String[] coltotstrs=coltots.dataValue.split("\t");
						for(int i=0;i<coltotstrs.length;i++)
						{
							try{ selectedColTots[i]=Integer.parseInt(coltotstrs[i]);}
							catch(Exception e){selectedColTots[i]=-1;}
						}
					}
					if(coleids != null && !coleids.dataValue.isEmpty())
					{
						String[] coleidstrs = coleids.dataValue.split("\t");
						for (int i = 0; i < coleidstrs.length; i++)
						{
							try
							{
								selectedColEIDs[i] = Integer.parseInt(coleidstrs[i]);
							}
							catch (Exception e)
							{
								selectedColEIDs[i] = -1;
							}
						}
					}
				}

				if(strs != null)
				{
					String[] strstrs = strs.dataValue.split("\t");
					// Trailing empty fields are dropped by split; for example, "Name\tGroup\t\t"
					// fills only slots 0 and 1, and the rest keep their earlier contents.
					System.arraycopy(strstrs, 0, strparams, 0, strstrs.length);
				}

				labelAndListen();
			}

			/**
			 * Reads a V2 entry. V2 stores no enum ids, so every enum id is -1 and every total
			 * defaults to 0. Indexes are converted to V3 before the item is labelled.
			 */
			public void loadXMLNodesV2(ParseXML input)
			{
			    ParseXML ints = input.findFirst(INTPARAMS), cols = input.findFirst(COLPARAMS), coltots = input.findFirst(COLTOTALS), strs = input.findFirst(STRPARAMS);
				if(ints != null)
				{
					String[] intstrs = ints.dataValue.split("\t");
					for(int i = 0; i < intstrs.length;i++)
					{
						intparams[i] = 0;
						try
						{
							intparams[i] = Integer.parseInt(intstrs[i]);
						}
						catch (Exception e){}
					}
				}

				if(cols != null)
				{
					String[] colstrs = cols.dataValue.split("\t");
					selectedColumns = new int[colstrs.length];
					selectedColTots = new int[colstrs.length];
					selectedColEIDs = new int[colstrs.length];
					for(int i = 0;i < colstrs.length;i++)
					{
						selectedColumns[i] = 0;
						selectedColTots[i] = 0;
						selectedColEIDs[i] = -1;
						try
						{
							selectedColumns[i] = Integer.parseInt(colstrs[i]);
						}
						catch (Exception ex){}
					}
				}
				
				if(strs != null)
				{
					String[] strstrs = strs.dataValue.split("\t");
					System.arraycopy(strstrs, 0, strparams, 0, strstrs.length);
				}
				
				convertParams2to3(intparams, selectedColumns);

				labelAndListen();
			}
			
			/**
			 * Sets the menu text to the report name and adds the listener that makes picking the
			 * item, or calling doClick on it, select this report.
			 */
			public void labelAndListen()
			{
				setText(strparams[NAME]);
				addActionListener
				(
					new ActionListener()
					{
						public void actionPerformed(ActionEvent e){ menuAction(); }
					}
				);
			}

			/**
			 * Makes this report the current selection and loads it into the controls, which leads
			 * to the preview being built.
			 */
			public void menuAction()
			{
				currentReportSelection = this;
				reportTypeChanged();
			}
		}
		
		class RptListTableModel extends AbstractTableModel
		{
			/**
			 * Lists every report item from every group menu in group name order. Column 0 shows
			 * the group and column 1 the name.
			 */
			String[] colNames = {"Report Group", "Report Name"};
			int[] colWidths = {150, 200};
			ArrayList reportList = new ArrayList();
			
			public RptListTableModel() {}
			
			/**
			 * Clears the list and adds every component of each group menu. A failed cast skips
			 * that group, and listeners are notified once at the end.
			 */
			public void loadList()
			{
				reportList.clear();
				Iterator rsgit = reportSettingsGroups.values().iterator();
				while(rsgit.hasNext())
				{
					try
					{
						JMenu nextMenu = (JMenu) rsgit.next();
						reportList.addAll(Arrays.asList(nextMenu.getMenuComponents()));
					}
					catch (Exception e){}
				}
				fireTableDataChanged();
			}
			
			public int getRowCount(){return reportList.size();}
			public int getColumnCount(){return colNames.length;}
			public String getColumnName(int col){return colNames[col];}
			/**
			 * Each row is cast to ReportSettings; the group is read from strparams slot 1 and the
			 * name from slot 0.
			 */
			public Object getValueAt(int row, int col)
			{
				ReportSettings rs = (ReportSettings)reportList.get(row);
				if(col == 0) return rs.strparams[1];
				if(col == 1) return rs.strparams[0];
				if(col == 2) return rs.strparams[1];
				return "";
			}
		}
}
