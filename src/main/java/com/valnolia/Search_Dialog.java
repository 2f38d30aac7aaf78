/*
 * A modal Swing dialog that searches jobs, projects or rate cards for typed terms, shows up to 200
 * matching rows, and then either returns the selected IDs to the caller or opens the selected
 * record in its manager dialog. Each search type has its own SearchTableModel, built at
 * construction from the in-memory data table merged with an archive index that is loaded once per
 * JVM from a server file into static maps. Typing, the Reset button and the type radio buttons all
 * call refreshSearch, which filters only the current model. The constructor blocks in
 * setVisible(true) until selectAndClose or closing the window hides the dialog; the caller then
 * reads selectedFileIDs.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class Search_Dialog extends JDialog {

	/**
	 * Mode values for the constructor; COPY_ENTITY switches the button labels to btnTextEntities
	 * and makes the select button's label depend on the CanCopy right.
	 */
	public static final int COPY_FILES		= 0;
	public static final int COPY_ENTITY		= 1;

	/**
	 * These values double as indexes into adviceText, cols, fileNames, tables, searchMaps and the
	 * button text arrays, so their order must match those arrays.
	 */
	public static final int JOB_SEARCH		= 0;
	public static final int PROJECT_SEARCH	= 1;
	public static final int RATECARD_SEARCH	= 2;

	private static final Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
	private static final Data_TableJobs 	 dtj = Data_TableJobs.get_Pointer();
	private static final Data_TableProjects  dtp = Data_TableProjects.get_Pointer();
	private static final Data_TableRateCards dtr = Data_TableRateCards.get_Pointer();
	private static final Data_User_Settings user = Data_User_Settings.get_Pointer();

	private static final String[] adviceText = {"Search includes: Customer, Job Number, Job Name, Order Number",
		"Search includes: Customer, Proposal Number, Project Name, Invoice Number",
		"Search includes: Name, Status, Category" };

	//min size of the search dialog
	public static final int MIN_H = 250;		
	/**
	 * reSize never lets the window shrink below these dimensions.
	 */
	public static final int MIN_W = 510;

	//maximum number of records to return for a search.
	public static final int maxRecs = 200;

	//column indexes searched and displayed per search type
	public static final int[] colWidths	= {270, 90, 300, 90};
	/**
	 * For jobs and projects the value in the first listed column is used as a key into the
	 * customer table, and the customer's text is shown in its place.
	 */
	public static final int[] jobCols	= {5, 2, 3, 52};		//searchtype==JOB_SEARCH
	public static final int[] prjCols	= {4, 8, 2, 10};		//searchtype==PROJECT_SEARCH
	/**
	 * Only three columns, so setSearchType sets widths only for the first three entries of
	 * colWidths when rate cards are shown.
	 */
	public static final int[] rcdCols	= {Data_TableRateCards.NAME,
		Data_TableRateCards.STATUS, Data_TableRateCards.CATEGORY}; //searchtype==RATECARD_SEARCH

	/**
	 * Every dispatch method (getCurrentModel, refreshSearch, openSelection) branches on this
	 * field, so it must always hold one of the three search type constants.
	 */
	public int	searchType	= JOB_SEARCH;

	//graphic display objects
	private final JPanel		jPMain			= new JPanel(null);
	private final JRadioButton	jRBProjects		= new JRadioButton("Projects");
	private final JRadioButton	jRBJobs			= new JRadioButton("Jobs");
	private final JRadioButton	jRBRateCards	= new JRadioButton("RateCards");
	private final ButtonGroup	bgType			= new ButtonGroup();
	private final JLabel		jLType			= new JLabel("Search Type:", SwingConstants.RIGHT);
	private final JLabel		jLTerm			= new JLabel("Search For:", SwingConstants.RIGHT);
	private final JLabel		jLAdvice		= new JLabel(adviceText[JOB_SEARCH], SwingConstants.LEFT);
	private final JTextField	jTFTerm			= new JTextField();
	private final JButton		jBReset			= new JButton("Reset");
	private final JButton		jBClose			= new JButton("Select Job");
	private final JButton		jBCopy			= new JButton("Copy Selection");
	private final JButton		jBOpen			= new JButton("Open Selection");
	private final JLabel		jLMaxRecords	= new JLabel("The search results show up to a maximum of "+
		maxRecs+" records.", SwingConstants.LEFT);
	private final JScrollPane	jSPResults		= new JScrollPane();
	private final JTable		jTResults		= new JTable();

	/**
	 * Each model builds its search strings in its constructor, so creating the dialog loads all
	 * three archive indexes and walks all three data tables, even for types the user cannot
	 * select.
	 */
	private final SearchTableModel jobsModel		= new SearchTableModel(JOB_SEARCH);
	private final SearchTableModel projectsModel	= new SearchTableModel(PROJECT_SEARCH);
	private final SearchTableModel ratecardsModel	= new SearchTableModel(RATECARD_SEARCH);

	/**
	 * These maps are static, so an index loaded by one dialog is reused by later dialogs for the
	 * rest of the JVM's life.
	 */
	private static final HashMap<String, String> jobArchiveIndex = new HashMap<String, String>();
	private static final HashMap<String, String> prjArchiveIndex = new HashMap<String, String>();
	private static final HashMap<String, String> rcdArchiveIndex = new HashMap<String, String>();

	private static final int[][] cols = {jobCols, prjCols, rcdCols };

	private static final String[] fileNames = {
		"searchIndexJobs.csv", 
		"searchIndexProjects.csv", 
		"searchIndexRateCards.csv"};

	private static final Data_Table[] tables = {dtj, dtp, dtr};
	/**
	 * This is a raw HashMap array because Java cannot create arrays of a generic type; every entry
	 * maps a file ID to a tab-separated record.
	 */
	private static final HashMap[] searchMaps = {jobArchiveIndex, prjArchiveIndex, rcdArchiveIndex };

	/**
	 * Entries 0 to 2 are the select button labels for each search type and entries 3 to 5 the open
	 * button labels, read as btnText[type] and btnText[3 + type].
	 */
	String[] btnTextFile	=	{ 
			"Copy files from the selected Job", 
			"Copy files from the selected Project",
			"Copy files from the selected RateCard",
			"Open Job",
			"Open Project",
			"Open RateCard",
	};

	String[] btnTextEntities = { 
			"Copy the selected Job", 
			"Copy the selected Project", 
			"Copy the selected RateCard", 
			"Open Job", 
			"Open Project",
			"Open RateCard",
	};

	//the button text based on the mode
	String[] btnText = btnTextFile;

	//this is the result of this dialog -> Array of selected IDs
	public String[] selectedFileIDs;

	//counts the search refreshes
	int refreshCounter	= 0;

	//COPY_FILES or COPY_ENTITY
	int my_mode = 0;
	private Window my_parent;
	private String my_initialTerm;

	//constructor
	public Search_Dialog(Window parent, int type, String initialTerm, int mode) {
		super(parent);
		my_mode = mode;
		my_parent = parent;
		my_initialTerm = initialTerm;

		if (my_mode == COPY_ENTITY) {
			this.btnText = btnTextEntities;
		}

		// The type is applied once before the dialog is shown so the title, labels and model are
		// in place; windowOpened applies it again.
		initializeUI(super.getContentPane());
		setSearchType(type);

		//window listener runs the initial search and sets the dialog size
		super.addWindowListener(new WindowAdapter(){
			public void windowClosed(WindowEvent e) {}		//do not terminate the program here, this is a dialog

			public void windowOpened(WindowEvent e) {
				// The initial term is set before the first search so the first results are already
				// filtered by it.
				setSearchType(searchType);

				jTFTerm.setText(my_initialTerm);
				refreshSearch();

				// Setting the size fires componentResized, which runs reSize to place the results
				// pane and bottom buttons for the new size.
				setSize(750,500);
				setLocationRelativeTo(my_parent);

			}//window Opened
		});

		//declare resize/repaint tasks
		super.addComponentListener(new ComponentListener() {
			public void  componentHidden(ComponentEvent e){ }
			public void  componentShown(ComponentEvent e) { }
			public void  componentMoved(ComponentEvent e) { }	
			public void  componentResized(ComponentEvent e) { reSize(); }
		});  //end Component Listener attached to Frame


		super.setResizable(true);
		super.setTitle("Job Search Dialog");
		// The dialog must be modal before it becomes visible, so setVisible(true) blocks here
		// until the dialog is hidden. Closing it with the window button hides a JDialog by
		// default, leaving selectedFileIDs null.
		super.setModal(true);
		super.setVisible(true);
	}

	//-------------------------------------------------------------------------------
	//initialize user interface
	private void initializeUI(Container cp) {

		//main panel
		cp.add(jPMain);
		// jPMain has a null layout, so every control below is placed by absolute coordinates, and
		// reSize repositions the ones that must follow the window size.
		jPMain.setVisible(true);
		jPMain.setBorder(BorderFactory.createLineBorder(Global.colorSearch,2));
		jPMain.setBackground(Color.WHITE);
		jRBJobs.setBackground(Color.WHITE);
		jRBProjects.setBackground(Color.WHITE);
		jRBRateCards.setBackground(Color.WHITE);
		jBReset.setMargin(Global.MARGINS1);
		jBClose.setMargin(Global.MARGINS1);
		jBCopy.setMargin(Global.MARGINS1);
		jBOpen.setMargin(Global.MARGINS1);

		//layout controls
		Global.p3init(jLType, jPMain, true, Global.D12B, 100, 20, 5, 5);
		Global.p3init(jRBJobs, jPMain, true, Global.D12B, 100, 20, 110, 5);
		// Unlike the other controls, the Projects and RateCards radios take the user's
		// project-list and rate-card settings as the third argument instead of true.
		Global.p3init(jRBProjects, jPMain,user.isProjectListUser(), Global.D12B, 100, 20, 215, 5);
		Global.p3init(jRBRateCards, jPMain,user.isRateCardUser(), Global.D12B, 100, 20, 320, 5);

		Global.p3init(jLTerm, jPMain, true, Global.D12B, 100, 20, 5, 30);
		Global.p3init(jTFTerm, jPMain, true, Global.D12P, 200, 20, 110, 30);
		Global.p3init(jBReset, jPMain, true, Global.D10B, 100, 20, 315, 30);

		Global.p3init(jLAdvice, jPMain, true, Global.D10P, 400, 20, 110, 50);
		Global.p3init(jSPResults, jPMain, true, Global.D10P, 550, 400, 5, 75);

		Global.p3init(jBClose, jPMain, true, Global.D12B, 250, 25, 100, 475);
		Global.p3init(jBOpen, jPMain, true, Global.D12B, 250, 25, 410, 475);
		Global.p3init(jLMaxRecords, jPMain, true, Global.D10P, 550, 12, 5, 475);
		jSPResults.getViewport().add(jTResults);

		//group the search type radio buttons
		bgType.add(jRBJobs);
		bgType.add(jRBProjects);
		bgType.add(jRBRateCards);

		//declare & initialize control event listener subfunctions

		jTFTerm.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			// Every released key re-runs the full search, including keys such as arrows that do
			// not change the text.
			public void keyReleased(KeyEvent e) { refreshSearch(); }
		});


		jTResults.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A single click only selects a row; a double click selects and closes when the
				// user has the CanCopy right, otherwise it opens the record.
				if (e.getClickCount() > 1) {
					//double click: select with copy rights, otherwise open the selection
					if (user.hasEnterpriseUserRight("CanCopy")) {
						selectAndClose();
					} else {
						openSelection();
					}
				}
			}
		});

		//handle responses
		jBReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				// With empty text the term list is [""], and every string contains "", so the
				// search lists all records up to maxRecs.
				jTFTerm.setText("");
				refreshSearch(); 
			} 
		});


		jBOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openSelection();
			} 
		});

		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAndClose();
			} 
		});


		jRBJobs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The search type changes only when the radio ends up selected, but the search is
				// refreshed either way.
				if (jRBJobs.isSelected()) {
					setSearchType(Search_Dialog.JOB_SEARCH);
				}
				refreshSearch();
			}
		});

		jRBProjects.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (jRBProjects.isSelected()) {
					setSearchType(Search_Dialog.PROJECT_SEARCH);
				}
				refreshSearch();
			}
		});

		jRBRateCards.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (jRBRateCards.isSelected()) {
					setSearchType(Search_Dialog.RATECARD_SEARCH);
				}
				refreshSearch();
			}
		});

	} //initializeUI

	//-------------------------------------------------------------------------------
	//load the archive index for the given type from the server file
	public static void getSearchIndexFromServer(int type){

		//done before for the current jvm
		//assume that it will not change for the remainder of the jvm execution
		if (!searchMaps[type].isEmpty()){		
			// A non-empty map means the index was already loaded. A missing or empty file leaves
			// the map empty, so the load is attempted again the next time a model is built.
			return;
		}

		try {
			P3File jf = new P3File(9, fileNames[type]);
			// A result of -1 means the index file is absent; the archive map stays empty and only
			// live table records are searchable.
			if (jf.exists()== -1) { 
				return;
			}

			// Each line is one record with tab-separated fields; field 0 is the file ID used as
			// the map key.
			String[] rows = jf.readString().split("\n");

			for (String row : rows) {
				StringBuilder rec	= new StringBuilder();
				String[] vals		= row.split("\t");

				// Lines with fewer than two fields, such as blank lines, are skipped.
				if (vals.length < 2) { continue; }

				vals = Search_Dialog.removeEnclosures(vals, row);

				//the search record: fields 4-6 joined, then fields 1-3, keyed by field 0
				String[] values = new String[7];
				// Rows are padded to seven fields, so "A\tB\tC" becomes [A, B, C, "", "", "", ""]
				// and the indexes below never go out of bounds.
				for (int i=0; i<7; i++) {
					if (i<vals.length) {
						values[i] = vals[i];
					} else {
						values[i] ="";
					}
				}

				String[] val3 = {values[4],values[5],values[6]};

				// The record matches the model's four display columns: fields 4 to 6 joined with
				// ", " fill the first column, and fields 1, 2 and 3 follow, each ending in a tab.
				// A repeated ID in the file overwrites the earlier row.
				rec.append(P3Util.concatWithDelimiter(val3, ", ", true));	
				rec.append("\t").append(values[1]);
				rec.append("\t").append(values[2]);
				rec.append("\t").append(values[3]).append("\t");

				searchMaps[type].put(values[0], rec.toString());
			}

		} catch (Exception e) {
			// If an exception stops the loop partway, the rows read so far stay in the map, and
			// because it is no longer empty they are not reloaded.
			new Exception_Dialog(Global.mainFrameHome,e, "Get Search Index from Server");
		}
	} //instantiate

	/** 
	 * remove a string enclosure 
	 */
	private static String[] removeEnclosures(String[] vals, String row) {
		// The array is changed in place and returned. "\"abc\"" becomes "abc", and "\"x\"" becomes
		// "x". A lone quote or "\"\"" is shorter than three characters, so it becomes "" and the
		// row is logged.
		for (int i=0; i< vals.length; i++ ) {
			if (vals[i].startsWith("\"") && vals[i].endsWith("\"")) {
				if (vals[i].length() < 3) {
					System.out.println("Short String Enclosure: '"+vals[i]+"'");
					System.out.println("Raw Row: '"+row+"'");
					vals[i] ="";
				} else {
					vals[i] = vals[i].substring(1, vals[i].length()-1);
				} 
			}
		} 
		return vals;
	}
	//-------------------------------------------------------------------------------
	private void selectAndClose() { 

		// The table uses single selection, so this holds zero or one row; with no selection the
		// result is an empty array, not null.
		int[] rows = jTResults.getSelectedRows();
		selectedFileIDs = new String[rows.length];

		for (int i=0; i<rows.length; i++){
			selectedFileIDs[i] = getCurrentModel().getFileIDFor(rows[i]);
		}

		//without "CanCopy" rights nothing is returned
		if (!Data_User_Settings.get_Pointer().hasEnterpriseUserRight("CanCopy")) {
			selectedFileIDs = null;
		}

		// Hiding the modal dialog lets the blocked setVisible(true) call in the constructor return
		// to the caller.
		this.setVisible(false);
		this.setModal(false);
	}

	//-------------------------------------------------------------------------------
	//opens a dialog for the selected record depending on the type of search
	private void openSelection() { 

		int row = jTResults.getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected.
		if (row < 0) {
			JOptionPane.showMessageDialog(this.rootPane,"No Job or Project selected.");
			return;
		}

		// The view row is used directly as an index into the model's arrays. This holds only
		// because the table has no row sorter.
		String selectedEntity = getCurrentModel().getFileIDFor(row);
		System.out.println(jBOpen.getText()+" file: "+selectedEntity);

		// Each branch loads the record from its file and opens the manager only if loading
		// succeeded; otherwise it returns without a message.
		if (searchType == Search_Dialog.PROJECT_SEARCH) {

			Data_Project project = new Data_Project(null, selectedEntity);
			project.readFile();
			if (!project.loadStatus) { return; }
			new Project_Manager_Dialog(Global.getParentFrame(this), project, 0);
		}

		if (searchType == Search_Dialog.JOB_SEARCH) {
			Job_Record_Data job = new Job_Record_Data(selectedEntity,this);
			job.load_Job_Record_From_File(selectedEntity);
			if (!job.loadStatus) { 
				return; 
			}
			new Job_Record_Master_Dialog(Global.getParentFrame(this), job);

		}

		if (searchType == Search_Dialog.RATECARD_SEARCH) {

			Data_RateCard rcd = new Data_RateCard(selectedEntity);
			rcd.readFile();

			if (!rcd.loadStatus) { return; }
			new RateCard_Manager_Dialog(Global.getParentWindow(this),rcd, 0);
		}			

	}


	//return the current model based on the type
	private SearchTableModel getCurrentModel(){

		if (searchType == Search_Dialog.JOB_SEARCH) {
			return jobsModel;
		}

		if (searchType == Search_Dialog.PROJECT_SEARCH) {
			return projectsModel;
		}

		if (searchType == Search_Dialog.RATECARD_SEARCH) {
			return ratecardsModel;
		}

		// Reached only if searchType is not one of the three constants.
		return null;
	}

	//-------------------------------------------------------------------------------
	private void refreshSearch(){
		//counts the number of search refreshes that have occurred. 
		refreshCounter++;

		// Only the current model is refreshed; the others keep their old results until their radio
		// button switches to them and refreshes them.
		if (searchType == JOB_SEARCH) {
			jobsModel.refreshSearch();
			return;
		}

		if (searchType == PROJECT_SEARCH) {
			projectsModel.refreshSearch();
			return;
		}

		if (searchType == RATECARD_SEARCH) {
			ratecardsModel.refreshSearch();
			return;
		}
	} 

	//-------------------------------------------------------------------------------
	private void setSearchType(int type) {
		searchType = type;
		// In COPY_FILES mode the select button keeps its normal label regardless of rights, though
		// selectAndClose still returns null without CanCopy.
		boolean canCopy = true;

		//in COPY_ENTITY mode the copy right determines the button text
		if (my_mode == COPY_ENTITY) {
			canCopy = Data_User_Settings.get_Pointer().hasEnterpriseUserRight("CanCopy");
		}

		if (type == PROJECT_SEARCH) {

			jTResults.setModel(projectsModel);
			jTResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// A structure change makes the JTable rebuild its columns from the model, so column
			// widths must be set after this call or the new columns would use default widths.
			projectsModel.fireTableStructureChanged();

			jLAdvice.setText(adviceText[type]);
			jRBProjects.setSelected(true);
			setTitle("Project Search Dialog");

			jBClose.setText(btnText[PROJECT_SEARCH]);
			if (!canCopy) {
				jBClose.setText("Close Window");
			}

			// The open button label sits three entries after the select label for the same type.
			jBOpen.setText(btnText[3 + PROJECT_SEARCH]);
			for (int i=0; i<prjCols.length; i++) {
				jTResults.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
			}

			return;
		}

		if (type == JOB_SEARCH) {

			jTResults.setModel(jobsModel);
			jTResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
			jobsModel.fireTableStructureChanged();

			jLAdvice.setText(adviceText[type]);
			jRBJobs.setSelected(true);
			setTitle("Job Search Dialog");

			jBClose.setText(btnText[JOB_SEARCH]);
			if (!canCopy) {
				jBClose.setText("Close Window");
			}
			jBOpen.setText(btnText[3 + JOB_SEARCH]);
			for (int i=0; i<jobCols.length; i++) {
				jTResults.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
			}

			return;
		}

		// Rate cards always show "Close Window" on the select button, in either mode.
		if (type == RATECARD_SEARCH) {

			jTResults.setModel(ratecardsModel);
			jTResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			ratecardsModel.fireTableStructureChanged();

			jLAdvice.setText(adviceText[type]);
			jRBRateCards.setSelected(true);
			setTitle("RateCard Search Dialog");

			//rate cards are not copied from here
			jBClose.setText("Close Window");
			jBOpen.setText(btnText[3 + RATECARD_SEARCH]);

			for (int i=0; i<rcdCols.length; i++) {
				jTResults.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
			}
		}

	} 

	//-------------------------------------------------------------------------------
	//enforce the minimum size and reposition the components
	private void reSize() {

		// For example, dragging the window to 400×200 resets it to 510×250.
		int ww=getWidth(), wh=getHeight();

		if (ww < MIN_W) { ww = MIN_W; }
		if (wh < MIN_H) { wh = MIN_H; }

		super.setSize(ww, wh);

		Container cp = this.getContentPane();

		// The results pane fills the content width minus 10 and its height minus 125. For a
		// 734×462 content pane it becomes 724×337, and the two buttons sit at x=112 and x=372,
		// y=432.
		jSPResults.setSize(cp.getWidth()-10, cp.getHeight() - 125);
		jLMaxRecords.setLocation(5,cp.getHeight()-50);
		jBClose.setLocation(cp.getWidth() / 2 - 255, cp.getHeight() - 30);
		jBOpen.setLocation(cp.getWidth() / 2 + 5, cp.getHeight() - 30);

	} // resize

	//-------------------------------------------------------------------------------
	class SearchTableModel extends AbstractTableModel {

		Data_Table 	    	sourceTable;
		/**
		 * The first entry is the customer-key column for jobs and projects, or the displayed name
		 * for rate cards.
		 */
		int[]				searchColumns;		//the columns used from that table (Jobs: 5,2,3,52; Project:4,8,2,10)
		/**
		 * Maps each file ID to a tab-separated record; the same string is matched against the
		 * terms and split into the displayed cells.
		 */
		HashMap<String,String>	searchStrings	= new HashMap<String, String>(); //the map that has a search string and the ID
		/**
		 * A TreeMap, so results are listed in file-ID order, not by how well they match.
		 */
		TreeMap<String, String> resultTable		= new TreeMap<String, String>(); //the map that has the search result, subset of searchStrings
		/**
		 * fileIDs and resultRecs are parallel arrays: row i's record and its ID share index i.
		 */
		String[] 				fileIDs;
		String[]				resultRecs;			//the records returned by the search

		//-------------------------------------------------------------------------------
		public SearchTableModel(int tableType){ 

			sourceTable = tables[tableType];
			searchColumns = cols[tableType];

			//load the index map from the server
			getSearchIndexFromServer(tableType);
			// Archive entries are copied first, so a live table record with the same key replaces
			// its archive entry below.
			searchStrings.putAll(searchMaps[tableType]);

			//collects the important parts of a search record into a concatenated String
			//that's the actual string that the search goes through
			//Customer;Order;Name;jobNum
			for (String key : sourceTable.table.keySet()) {
				Data_Table_Row next = sourceTable.table.get(key);

				StringBuilder extract = new StringBuilder();

				//ratecards feature does not use customers so do not reference customer table.
				if (tableType != RATECARD_SEARCH) {
					// If no customer row matches the key, the cell reads "no customer".
					Data_Table_Row custRow = dtc.table.get(next.getVal(searchColumns[0]));
					if (custRow != null) {
						extract.append(
								dtc.getValueString(custRow, 38).trim()).
								append("\t");
					} else {
						extract.append("no customer\t");
					}
				} else {
					extract.append(sourceTable.getValueString(next, searchColumns[0]).trim()).append("\t");
				}

				// Every value ends with a tab, so each record has exactly one field per search
				// column.
				for (int i=1; i<searchColumns.length; i++) {
					extract.append(sourceTable.getValueString(next, searchColumns[i]).trim()).append("\t");
				}

				searchStrings.put(key, extract.toString());
			}

		} 

		//-------------------------------------------------------------------------------
		@Override
		public String getColumnName(int col)  { 

			// The first column of jobs and projects holds the customer text rather than the source
			// column, so its header is fixed.
			if(col == 0 && searchType != RATECARD_SEARCH) {
				return "Customer";
			} else {
				return  sourceTable.getColumnInfo(searchColumns[col]).name;
			}

		}

		//-------------------------------------------------------------------------------
		@Override
		public int getColumnCount() {return searchColumns.length;}

		//-------------------------------------------------------------------------------
		@Override
		public int getRowCount() {
			if (resultRecs == null) return 0;
			else return resultRecs.length; 
		}

		//-------------------------------------------------------------------------------
		@Override
		public Object getValueAt(int row, int col) {
			String rec = resultRecs[row];
			// String.split drops trailing empty fields, so "Acme\t123\t\t\t" gives two parts and
			// columns 2 and 3 fall to the "" branch.
			String[] sa = rec.split("\t");
			if (col < sa.length) return sa[col];
			else { return ""; }
		}


		//END overhead, START business logic
		//-------------------------------------------------------------------------------
		public String getFileIDFor(int row) {
			// Indexes outside the current results give "" rather than an ID.
			if (row>=0 && row < fileIDs.length) {
				return fileIDs[row];
			}
			return "";
		}//return the displayed Job or Project at the specified line position

		//-------------------------------------------------------------------------------
		//repeating part of the data refresh job, runs when model is refreshed 
		public void refreshSearch() {
			resultTable.clear();

			//start search process
			String[] terms = jTFTerm.getText().trim().toLowerCase().split(" ");
			if (terms.length == 0) {
				fireTableDataChanged();
				return;
			}

			// searchStrings is a HashMap, so its iteration order is unspecified; when more than
			// maxRecs records match, which ones are kept does not follow key order.
			for(String key : searchStrings.keySet()) {
				String next = searchStrings.get(key);

				if (!accept(next.toLowerCase(), terms)) {continue;}
				resultTable.put(key, next);

				if(resultTable.size() >= maxRecs) { break; }
			} //repeating part of search

			// A TreeMap's values and keySet iterate in the same key order, which keeps the two
			// arrays parallel.
			resultRecs = resultTable.values().toArray(new String[resultTable.size()]);
			fileIDs = resultTable.keySet().toArray(new String[resultTable.size()]);
			fireTableDataChanged();
			if (resultRecs.length > 0) {
				// Selecting the first row lets Open or Select act on it without a click.
				jTResults.setRowSelectionInterval(0, 0);
			}

		}

		//-------------------------------------------------------------------------------
		public boolean accept(String target, String[] terms){

			// Every term must appear somewhere in the record. For "acme corp\t1001\tpump job\t",
			// terms [acme, pump] match, while [acme, zzz] do not.
			for (String term : terms) {
				if (!target.contains(term)) {
					return false;
				}
			}

			return true;
		}

	} //SearchTableModel

} // class Search_Dialog
