/*
 * Shows the item records held in dti in a JTable, lets the user search, filter, sort and edit
 * them, and runs list-wide jobs: print, export, import and rebuild. The inner ItemsTableModel
 * reads rows from dti's filtered resultTable. setFilter rebuilds dti's filters from the search
 * field and the Active Only box, updates the count label and refires the model. The Frame
 * constructor sets noJob and shows seven columns. The Dialog constructor adds an eighth Selection
 * column whose chosen record index is kept in selectedItemIndex, and can scroll to a preselected
 * index. Each constructor becomes modal only at its end, so it blocks until saveAndClose hides the
 * dialog.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class Item_List_Dialog extends javax.swing.JDialog{

	/**
	 * Shared item data behind the dialog; row counts, cell values, filters and sorting all go
	 * through it.
	 */
	Data_TableItems dti = Data_TableItems.get_Pointer();
	
 	JMenuBar jmb = new JMenuBar();
    JMenu jmList = new JMenu("List");
		JMenuItem jmiExport = new JMenuItem("Export List");
		JMenuItem jmiImport = new JMenuItem("Import List");
		JMenuItem jmiPrint = new JMenuItem("Print List");
		JMenuItem jmiConfig = new JMenuItem("Configure  List");
		JMenuItem jmiRebuild = new JMenuItem("Rebuild  List");
		JMenuItem jmiClose = new JMenuItem("Close & Save");
    JMenu jmRecords = new JMenu("Records");
	    JMenuItem jmiOpen = new JMenuItem("Open Record");
	    JMenuItem jmiNew = new JMenuItem("Insert New Record");
	    JMenuItem jmiCopy = new JMenuItem("Copy Record");
		JMenuItem jmiDelete = new JMenuItem("Delete Record");
    JMenu jmHelp = new JMenu("Help");
    	/**
    	 * These help labels are built when the fields are initialised, so the item name is read
    	 * once per dialog; loadItemsConfigurationSettings later renames the title and two menus
    	 * but not these items.
    	 */
    	JMenuItem jmiHOvw = new JMenuItem("About the " + dti.getGeneralItemName() + "  List" );
    	JMenuItem jmiHUse = new JMenuItem("Using the " + dti.getGeneralItemName() + "  List");
    	JMenuItem jmiHCon = new JMenuItem("Configuring the " + dti.getGeneralItemName() + "  List");
    	JMenuItem jmiEMS = new JMenuItem("Email P3Support");
    
    JLabel mainLabel = new JLabel();
    JButton jbClearSel = new JButton("Clear Selection");
    
    JButton jbNewItem = new JButton("New Record");
    JButton closeBtn = new JButton("Close");
    JButton jbCopy = new JButton("Copy Record");
	JLabel jlSearch = new JLabel("Search For: "	,SwingConstants.RIGHT);
	JLabel jLSearchResults = new JLabel("Search Results: ",SwingConstants.LEFT);
	JTextField jtfSearch = new JTextField();
	JCheckBox jcbActiveOnly = new JCheckBox("Active Only",true);
    /**
     * Built in initializeItemsTable and null until init runs, so nothing may touch it when a
     * constructor returns early.
     */
    JTable jtItems ;
    JScrollPane jspItems = new JScrollPane();
	ItemsTableModel itm;
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	Data_Network entSet = user.networkdata;

	/**
	 * True only for the Frame constructor; it decides the column count (7 or 8), column widths and
	 * the Clear Selection button's handling.
	 */
	boolean noJob = false;
	/**
	 * Holds field 0 (the index value) of the chosen record, or "" when nothing is chosen;
	 * getValueAt compares each row against it to draw column 7.
	 */
	String selectedItemIndex = "";
	
	public Item_List_Dialog (Frame parent){
		// Starts non-modal; modality is switched on just before setVisible, so that setVisible
		// call blocks until the dialog is hidden.
		super(parent,false);
		// If dti cannot refresh from the server, the dialog is disposed before init, so no table
		// or listeners are ever built.
		if (!dti.updateTableFromServer(false, false, false)){
			super.dispose();
			return;
		}
		// Must be set before init, which reads noJob to choose columns, widths and the Clear
		// Selection button's placement.
		noJob = true;
		init();
		super.setLocationRelativeTo (parent);
		super.setModal (true);
		super.setVisible (true);
    	Global.osxKludge();
	}

	public Item_List_Dialog (Dialog parent, String sel){
		super(parent,false);
		// Stored before init so the selection column first renders with this record marked.
		selectedItemIndex = sel;
		if (!dti.updateTableFromServer(false, false, false)){
			super.dispose();
			return;
		}
		init();
		// Scrolling happens after init, because init's final setFilter is what fills resultTable,
		// where findRowFor searches.
		if (!selectedItemIndex.equals(""))
			scrollToSelectedItem(sel);
		super.setLocationRelativeTo (parent);
		super.setModal (true);
		super.setVisible (true);
    	Global.osxKludge();
	}
    
    private void init(){
    	
    	setSize (810,610);
    	setResizable (false);
    	// Absolute layout: every component gets fixed numbers through Global.p3init, and the
    	// dialog cannot be resized to upset them.
    	getContentPane().setLayout (null);
    	
		setTitle(dti.getGeneralItemName() + " List Manager");

		setJMenuBar (jmb);
		jmb.setBackground(Global.colorMenuBar);
		jmb.add(jmList);
		jmList.add(jmiPrint);
		jmList.add(jmiExport);
		jmList.add(jmiImport);
		// Configure, Rebuild and Delete are added only for user role 0; their listeners are
		// attached below anyway, but a menu item that is never added cannot be clicked.
		if (user.getUserRole() == 0)
			jmList.add(jmiConfig);
		if (user.getUserRole() == 0)
			jmList.add(jmiRebuild);
		jmList.add(jmiClose);
		
		jmb.add(jmRecords);
		jmRecords.add (jmiOpen);
		jmRecords.add (jmiNew);
		jmRecords.add (jmiCopy);
		if (user.getUserRole() == 0)
			jmRecords.add (jmiDelete);
		jmb.add(jmHelp);
		jmHelp.add(jmiHOvw);
		jmHelp.add(jmiHUse);
		jmHelp.add(jmiHCon);
		jmHelp.add(jmiEMS);
		// Glue takes up the spare width, so anything added to the menu bar after it sits at the
		// right edge.
		jmb.add(Box.createHorizontalGlue());
		Global.p3init(closeBtn,jmb, true, null);
		
		
		jmiEMS.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
		    	Send_Email_Now_Dialog.sendSupportEmail(jmiEMS);
			}
		});
		
		
		jmiHOvw.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
		    	// Help pages are a page name appended to Global.helpURL; any failure opening the
		    	// browser is silently ignored.
		    	try { BrowserLauncher.openURL(Global.helpURL + "itemabout.html"); } catch (Exception e1) { }
			}
		});
		jmiHUse.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
		    	try { BrowserLauncher.openURL(Global.helpURL + "itemuse.html"); } catch (Exception e1) { }
			}
		});
		jmiHCon.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
		    	try { BrowserLauncher.openURL(Global.helpURL + "itemconfigure.html"); } catch (Exception e1) { }
			}
		});

		jmiClose.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				saveAndClose();
			} });

		jmiExport.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				runExport();
			} });

		jmiImport.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				runImport();
			} });

		jmiPrint.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				runReport();
			}
		} );
		jmiConfig.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Order matters: enterprise settings are locked and loaded before the
				// configuration dialog and saved and unlocked after it, then dti reloads them and
				// the headers and titles are refreshed from the result.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				entSet.lockAndLoad();
				Item_List_Configuration_Dialog d = new Item_List_Configuration_Dialog(Global.getParentDialog(jmiConfig));
				d.dispose();
				entSet.saveAndUnlock();
				dti.loadEnterpriseSettings();
				loadItemsConfigurationSettings();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}} );
		jmiRebuild.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				rebuildItemList();
			}} );
		jmiOpen.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The view row is used directly as dti's record row; the two match because the
				// table does its own sorting through dti, not through a JTable sorter.
				int selRow = jtItems.getSelectedRow();
				if (selRow > -1)
					openRecord(dti.getTableItemRecord(selRow));
			}	} );
		
		jmiNew.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				addRecord();
			} } );
		
		jmiCopy.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				copyRecord();
			} });
		
		jmiDelete.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				deleteRecord();
			} });

		// Has to run before jtItems is put in the scroll pane and before
		// loadItemsConfigurationSettings, both of which use jtItems.
		initializeItemsTable();
		jspItems.getViewport().add(jtItems);
		jspItems.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		Global.p3init(jspItems,getContentPane(), 	true,null,  785,470,5,70);
	
		Global.p3init( jbNewItem,   getContentPane(), 	true,null,  125,25,	5,5);	
		Global.p3init( jbCopy,   getContentPane(), 	true,null,  125,25,	130,5);
		Global.p3init( jLSearchResults,   getContentPane(), 	true, Global.D12B, 	290,20,10,45);
		Global.p3init( jlSearch,   getContentPane(), 			true, Global.D11B, 	90,20,300,45); 
		Global.p3init( jtfSearch,   getContentPane(),			true, Global.D11B, 	150,20,390,45); 
		Global.p3init( jcbActiveOnly,   getContentPane(),		true, Global.D11B, 	100,20,665,45); 
		Global.p3init( jbClearSel,   getContentPane(),			!noJob, Global.D11B, 	120,20,660,45); 

		// At x 665 the check box would overlap the Clear Selection button placed at 660, so with a
		// job it moves left to 550.
		if (!noJob)
			jcbActiveOnly.setLocation(550,45);
		
		jbCopy.setMargin( new Insets(1, 1, 1, 1) );
		jbNewItem.setMargin( new Insets(1, 1, 1, 1) );
		
		jlSearch.setText("Search  for: ");

		jcbActiveOnly.setHorizontalTextPosition(SwingConstants.LEFT);
		jcbActiveOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		jcbActiveOnly.setSelected(true);
		jcbActiveOnly.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
			
				setFilter();
			}} );
		
		jbNewItem.setMargin( new Insets(3, 3, 3, 3) );
		
		jbNewItem.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				addRecord(); }});

		jbCopy.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e){
				copyRecord(); }});

		closeBtn.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
				saveAndClose();
        	}
		});
		
		jbClearSel.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
			// Clearing the index and refiring the whole model redraws every Selection cell as
			// "Select".
			selectedItemIndex = "";
			itm.fireTableDataChanged();
        	}
		});
		
		// Re-filter the list whenever the search text changes
		jtfSearch.setDocument(new PlainDocument()
		{
			public void insertString(int offs, String text, AttributeSet a)
			throws BadLocationException
			{
				super.insertString(offs, text, a);
				setFilter();
			}

			public void remove( int offs, int len )
			throws BadLocationException
			{
				super.remove( offs, len );
				setFilter();
			}
		});
		
	  addWindowListener( new WindowAdapter() {
		public void windowOpened( WindowEvent e ){
			// Puts the cursor in the search box when the dialog first opens.
			jtfSearch.requestFocus();
		}
        public void windowClosing(WindowEvent e) {
    		// Commits any cell edit still in progress before the dialog is hidden.
    		stopEditingCell();
    		saveAndClose();
        }});	
			
		// Header labels come from enterprise settings, so this needs the table columns that
		// initializeItemsTable created.
		loadItemsConfigurationSettings();
			
		// Fields 7 and then 8, the sources of columns 4 and 5, are passed to setSortation before
		// the first setFilter fills the results.
		dti.setSortation(itm.columnSourceFields[4]);
		dti.setSortation(itm.columnSourceFields[5]);
		setFilter();

	}
	
	public void initializeItemsTable(){
		
        itm = new ItemsTableModel();
        jtItems = new JTable();
		jtItems.setModel(itm);
		// The frame-mode widths sum to 790 (4×80+130+300+40); in job mode column 5 shrinks to 200
		// and the 120-wide Selection column is added, for 810.
		jtItems.getColumnModel().getColumn( 0 ).setPreferredWidth(  80);
		jtItems.getColumnModel().getColumn( 1 ).setPreferredWidth(  80);
		jtItems.getColumnModel().getColumn( 2 ).setPreferredWidth(  80);
		jtItems.getColumnModel().getColumn( 3 ).setPreferredWidth(  80);
		jtItems.getColumnModel().getColumn( 4 ).setPreferredWidth( 130);
		jtItems.getColumnModel().getColumn( 5 ).setPreferredWidth( 300);
		jtItems.getColumnModel().getColumn( 6 ).setPreferredWidth(  40);
		// Column 6 holds the active flag as a Boolean and is drawn as a centred check box.
		jtItems.getColumnModel().getColumn( 6 ).setCellRenderer  (new BooleanCellRenderer());
		
        jtItems.setColumnSelectionAllowed(false);
        if (!noJob){
			jtItems.getColumnModel().getColumn( 5 ).setPreferredWidth( 200);
			jtItems.getColumnModel().getColumn( 7 ).setPreferredWidth( 120);
	        Util_Button_TableCellRenderer bcl = new Util_Button_TableCellRenderer();
			jtItems.getColumnModel().getColumn( 7 ).setCellRenderer(bcl);
        }
		// Tells JTable to stop an edit when the table loses focus instead of leaving the editor
		// open.
		jtItems.putClientProperty("terminateEditOnFocusLost",Boolean.TRUE);
						
		MouseListener HML = new MouseAdapter(){ 
			   public void mouseClicked(MouseEvent e){ 
				  // The click x is turned into a view column and then a model column. Only model
				  // columns 0–6 have a source field: for example, clicking the Selection header
				  // gives 7, which equals columnSourceFields.length, so no sort happens.
				  int selCol = jtItems.convertColumnIndexToModel(jtItems.getTableHeader().getColumnModel().getColumnIndexAtX(e.getX()));
		 	      if(e.getClickCount()>0 && selCol != -1 && selCol < itm.columnSourceFields.length){
		 	    	  dti.setSortation(itm.columnSourceFields[selCol]);
			          setFilter();
		 	      }}};
		jtItems.getTableHeader().addMouseListener(HML);
		
		MouseListener TML = new MouseAdapter(){ 
		   public void mouseClicked(MouseEvent e){ 
	 	      // Uses the table's selected row and column, which the click has just set, not the
	 	      // clicked point itself.
	 	      if(e.getClickCount()>0){
	 	    	  int selCol = jtItems.getSelectedColumn();
	 	    	  int selRow = jtItems.getSelectedRow();
	 	    	  if (selCol == 7){
	 	    		  String newSel = dti.getTableItemRecord(selRow).getValue(0);
	 	    		  // Clicking the current selection's button clears it, and only that row needs
	 	    		  // redrawing. Choosing a new record refires the whole model so the old
	 	    		  // selection's button also resets. That full refresh clears the row
	 	    		  // selection, so the row is selected again afterwards.
	 	    		  if (selectedItemIndex.equals(newSel)){
	 	    			  selectedItemIndex = "";
	 	    			  itm.fireTableRowsUpdated(selRow,selRow);
	 	    		  }else{
	 	    			  selectedItemIndex = newSel;
	 	    			  itm.fireTableDataChanged();
	 	    			  jtItems.setRowSelectionInterval(selRow,selRow);
	 	    		  } 
	 	    	  } else if(e.getClickCount()>1 && selRow > -1)
	 	    		  openRecord(dti.getTableItemRecord(selRow));
	 	      }}};
		jtItems.addMouseListener(TML);
	
	}
	
	public void loadItemsConfigurationSettings(){
		// Only the first four headers come from enterprise keys ItemsLabelPart0–3; the rest keep
		// the dti column names set in the model.
		jtItems.getColumnModel().getColumn( 0 ).setHeaderValue (entSet.enterpriseData.getStringValue("ItemsLabelPart0"));
		jtItems.getColumnModel().getColumn( 1 ).setHeaderValue (entSet.enterpriseData.getStringValue("ItemsLabelPart1"));
		jtItems.getColumnModel().getColumn( 2 ).setHeaderValue (entSet.enterpriseData.getStringValue("ItemsLabelPart2"));
		jtItems.getColumnModel().getColumn( 3 ).setHeaderValue (entSet.enterpriseData.getStringValue("ItemsLabelPart3"));
		String nn = dti.getGeneralItemName();
		mainLabel.setText(nn + " List Manager");
		setTitle(nn + " List Manager");
		jmRecords.setText(nn + " Records");
		jmList.setText(nn + " Manager");
	}
	
	private int scrollToSelectedItem(String itemIndex){
		// Looks the index up in the full table first; if it is unknown, -1 is returned without
		// touching the view.
		Data_Table_Row rowRec = dti.table.get(itemIndex);
		if (rowRec == null) return -1;
		return scrollToSelectedItem(rowRec);
	}
	
	private int scrollToSelectedItem(Data_Table_Row item){
		// The record may exist but be hidden by the current filter, in which case findRowFor gives
		// -1 and nothing is selected.
		int row = findRowFor(item);
		if (row < 0) return row;
		jtItems.setRowSelectionInterval(row, row);
		// Scrolls so the selected row sits about 15 rows below the top: for row 40 the view starts
		// at row 25, and any row under 15 scrolls to the top. The adjusted row is what gets
		// returned.
		if (row < 15)
			row = 0;
		else row -= 15;
		Rectangle rect = jtItems.getVisibleRect();
		// Assumes every row has the table's fixed row height when turning a row number into a
		// pixel offset.
		rect.y = row * jtItems.getRowHeight();
		jtItems.scrollRectToVisible(rect);
		return row;
	}
	
	public int findRowFor(Data_Table_Row item){
		// Linear search over resultTable in its iteration order, matching on field 0; the position
		// found is the table row, because the model reads rows in that same order.
		String target = item.getVal(0);
		int v = 0;
		for ( Data_Table_Row next: dti.resultTable.values()){
			if (next.getVal(0).equals(target))
				return v;
			v++;
		}
		return -1;
	}
	
	public void addRecord(){
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                		
		// A blank record gets field 2 set to "Y", so it counts as active and stays visible while
		// Active Only is checked.
		Data_Row_Item newRec =  dti.createNewRecord("");
		newRec.setValue(2, "Y");
		newRec = Item_Editor_Dialog.openItem(this, newRec , true);
		// A null return from the editor leaves the list untouched; otherwise the list is
		// refiltered and scrolled to the new record.
		if (newRec != null){
			// In job mode a newly added record also becomes the current selection.
			if (!noJob) selectedItemIndex = newRec.getValue(0);
			setFilter();
			scrollToSelectedItem(newRec);}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));    	
	}
	
	public void copyRecord(){
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    		
		int row = jtItems.getSelectedRow();
		if (row == -1){
			JOptionPane.showMessageDialog(this, 
					"No record selected: Please select a record\non the list, then use the Copy function",
					"No Secord Selected",
					JOptionPane.INFORMATION_MESSAGE);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;}
		Data_Row_Item oldRec = dti.getTableItemRecord(row);
		// The new record is seeded from the selected record's trimmed row text through
		// createNewRecord, so the editor opens prefilled with a copy.
		Data_Row_Item newRec = dti.createNewRecord(oldRec.getMyTDTRow().trim());
		newRec = Item_Editor_Dialog.openItem(this,newRec, true);
		if (newRec != null) {
			setFilter();
			scrollToSelectedItem(newRec);}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	private void openRecord(Data_Row_Item item){
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Opened with false, unlike add and copy, which pass true; the result decides whether the
		// list is refreshed.
		item = Item_Editor_Dialog.openItem(this, item, false);
		if (item != null) {
			setFilter();
			scrollToSelectedItem(item);
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));     	
	}

	private void deleteRecord(){
		if (JOptionPane.showConfirmDialog(this,
				"Caution, deleting records that are assigned to jobs can cause problems." +
				"\nIt is better to deactivate records rather than deleting them.\nWould " +
				"you still like to delete the item?",
				 "Delete Record Confirmation",
	        		 JOptionPane.YES_NO_OPTION,	JOptionPane.WARNING_MESSAGE)
	        		 == JOptionPane.YES_OPTION){
			// After deleting, the selection moves to the previous row: deleting row 3 selects row
			// 2, and deleting row 0 keeps row 0 if any rows remain after refiltering.
			int row = jtItems.getSelectedRow();
			dti.deleteTableItem(row);
			setFilter();
			if (row > 0) row--;
			if (row < itm.getRowCount()) 
				jtItems.setRowSelectionInterval(row,row);
		}
	}
	

	public void saveAndClose() {
		// Hiding the dialog ends the blocking setVisible call in the constructor. Nothing is
		// disposed or written here.
		setVisible (false);
		setModal (false);
	}
    
	public void stopEditingCell(){
    	try{
    		int column = jtItems.getEditingColumn();
    	    if ( column > -1 ){
    	        // Uses the column's own editor if it has one, otherwise the table's default for
    	        // the column class; any exception while stopping is ignored.
    	        TableCellEditor cellEditor = jtItems.getColumnModel().getColumn( column ).getCellEditor();
    	        if ( cellEditor == null )
    	            cellEditor = jtItems.getDefaultEditor( jtItems.getColumnClass( column ) );
    	        if ( cellEditor != null )
    	            cellEditor.stopCellEditing();
    	    }
    	}catch(Exception e){}
	}
	
  	public void setFilter() {
  		String lf = jtfSearch.getText();
  		// Filters are cleared and rebuilt on each call, so unchecking Active Only or emptying the
  		// search box removes that filter.
  		dti.clearFilters();
  		if (jcbActiveOnly.isSelected())
  			dti.setStringFilter(dti.getColumnInfo(2), 0, "Active");
  		if (lf.length() > 0 )
  			dti.setStringFilter(dti.getColumnInfo(8), 0, lf);
		// The label compares filtered and total counts, for example "Showing 12 of 340 total
		// records."
		jLSearchResults.setText("Showing " + dti.getResults().size() + " of " + dti.table.size() + " total records.");
       	itm.fireTableDataChanged();
  		}
    
    /**
     * View column i reads source field columnSourceFields[i] through dti. Column 6 instead turns
     * raw field 2 into a Boolean, and column 7 is computed from selectedItemIndex. There are eight
     * labels, but getColumnCount exposes only seven in frame mode.
     */
    public class ItemsTableModel extends AbstractTableModel{
    	
		/**
		 * Maps view columns to dti fields for display and for header-click sorting; the Selection
		 * column has no entry.
		 */
		int[] columnSourceFields = {3,4,5,6,7,8,2};
		String[] columnLabels = {
				dti.getColumnName(3),
				dti.getColumnName(4),
				dti.getColumnName(5),
				dti.getColumnName(6),
				dti.getColumnName(7),
				dti.getColumnName(8),
				dti.getColumnName(2),
				"Selection"
				};
		
		public ItemsTableModel() {
   			// Runs dti.getResults once before the table first asks for rows.
   			dti.getResults();
		}

		public int getRowCount(){
			return dti.resultTable.size();
		}

		public int getColumnCount(){
	   		if (noJob)
	   			return 7;
			else return 8;
		}

		public String getColumnName(int col){return columnLabels[col];}

		public Class getColumnClass(int col){ 
			if (col > 5) 
				return Boolean.class.getClass(); 
			else
				return String.class.getClass();
		}
		
		public Object getValueAt(int row, int col) {
        	if (col == 7){
        		// A row shows as selected only when its field 0 equals selectedItemIndex exactly;
        		// with "" stored, no row matches unless a record has an empty index.
        		if (dti.getTableItemRecord(row).getValue(0).equals(selectedItemIndex))
        			return Boolean.TRUE;
        		else
        			return Boolean.FALSE;}
        	else if (col == 6){
        		// Only a raw "Y" in field 2 counts as active; any other value, including an empty
        		// one, reads as false.
        		if (dti.getRawValueAt(row, 2).equals("Y"))
        			return Boolean.TRUE;
        		else
        			return Boolean.FALSE;}
        	return dti.getValueAt(row, columnSourceFields[col]);
        }
	}
    
    /**
     * One renderer instance paints every Selection cell, so each call must reset the text,
     * background and selected state rather than keep values from the row before.
     */
    public static class Util_Button_TableCellRenderer extends JButton implements TableCellRenderer{
    	boolean canBePressed = false; // drawn pressed while its selected cell's action runs
    	
    	public Util_Button_TableCellRenderer(){
    		super.setMargin(new Insets(2,2,2,2));
            super.setFont(Global.D11B);
            super.setText("Select");
    	}
    	
       public void setValue(Object value){
    	   this.setText( value.toString() );}
    	   
       public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
    		try{
    		   // A true value gives "Current Selection" on green, false gives "Select"; a value
    		   // that is not a Boolean falls to the catch branch and shows its own text.
    		   boolean iSelected = (Boolean) value;
    		   if (iSelected) {
    			   this.setText("Current Selection");
    			   this.setBackground(new Color(191,231,191));
    			   super.setSelected(true);
    		   }else {
    			   this.setText("Select");
    			   super.setBackground(Global.colorGeneralPanelBG);
    			   super.setSelected(false);}
    		}catch(Exception e){
 			   this.setText(value == null ? "Select" : value.toString());
			   super.setBackground(Global.colorGeneralPanelBG);
			   super.setSelected(false);
			   model.setArmed(isSelected && canBePressed);
			   model.setPressed(isSelected && canBePressed);}
    		   return this;}}
	
	/**
	    Is used to draw booleans.
	 */
	static class BooleanCellRenderer extends JCheckBox implements TableCellRenderer
	{
		public BooleanCellRenderer(){
			super.setHorizontalAlignment(SwingConstants.CENTER);
		}
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (table.isRowSelected(row))
				setBackground(table.getSelectionBackground());
			else
				setBackground(table.getBackground());
			setValue(value);
			return this;
		}

	public void setValue(Object val){
		// Casts to Boolean, which holds for column 6 because getValueAt always returns
		// Boolean.TRUE or Boolean.FALSE there.
		setSelected(((Boolean) val).booleanValue());
	}}
	
	
	public void runReport(){
	 	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try{
			// The report mirrors the table as shown: a title row spanning seven columns, a header
			// row in view order, then each currently filtered row. The Selection column is always
			// left out.
			P3HTML.Table table = new P3HTML.Table();
			table.setStyle(P3HTML.styleSans(9));
			table.setPadSpaceBorder(1,0,1).setProperty("BorderColor","#000000");
			
			P3HTML.Row row = table.addRow();
			row.addCell(dti.getGeneralItemName() + " List Report")
				.setAlign("Center")
				.setStyle(P3HTML.styleSans(12))
				.setProperty("colspan","7");
			
			row = table.addRow();
			for (int i = 0; i < 7; i++){
				row.addCell(jtItems.getColumnName(i));	}
			
			for (int r = 0; r < jtItems.getRowCount(); r++){
				row = table.addRow();
				for (int c = 0; c < 7; c++){					
					row.addCell(jtItems.getValueAt(r, c).toString());}}
			
			String[] formats = new String[]{"html","xls","pdf"};
			String[] prompts =  new String[]{"Web - html","Spreadsheet - xls","Portable Document Format - pdf"};
			String format = PrintHTML.formatSelectDialog(this,prompts,formats);
			// Cancelling the format choice returns here; the finally block still restores the
			// cursor.
			if (format == null)return;
			String reporttitle = "ItemsListReport";
			PrintHTML out = new PrintHTML();
			out.setOutputType(format);
			out.filename = reporttitle;
			out.setLandscapeOrientation(true);
			out.open(reporttitle);
			out.write("<CENTER>");
			out.write(table.getXMLNR("").toString());
			out.write("</CENTER>");
			// The browser is opened only when close reports success.
			if (out.close())
				out.displayInBrowser();			
			
		} catch (Exception e){
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Creating Items Report");
		} catch (Error e){
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e,  "Error Creating Items Report");
		} finally{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	public void runExport(){
	 	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String reporttitle = "ItemsListExport";
		// Export is delegated to dti with a base file name; the boolean flag is passed through
		// unchanged.
		dti.exportTableFile(this,reporttitle,true);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	} 
			
	public void runImport(){
		/*Policy Options
		 * 0 Replace Existing Record
		 * 1 Replace ALL Existing Records
		 * 2 Discard Duplicate Record
		 * 3 Discard ALL Duplicate Records
		 * 4 Add Duplicate as a new Record
		 * 5 Add ALL Duplicates as new Records*/
	 	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	 	// The list is locked before anything else; every later exit, including cancels and read
	 	// failures, unlocks it, and the normal path ends in saveAndUnlock.
	 	if (!dti.lockAndLoad()){
			JOptionPane.showMessageDialog(this, 
					"The list file could not be locked and\nloaded, Canceling Import function.",
					"Canceling Import",
					JOptionPane.ERROR_MESSAGE);
	 	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return;}
	 	
		try{
		int sel = JOptionPane.showConfirmDialog(this,
				"To use this Import function, a tab delimited text file must be supplied." +
				"\nThe formatting for the text file should match that of the file produced" +
				"\nby the Export List function for the Items List. The first row should contain" +
				"\nthe column labels, and will be discarded. Subsequent rows should contain" +
				"\nat least seven tab delimited data fields." + "\n\nWoulld you like to proceed?" +
				"\n",
		         "Import Items Advisory",
		         JOptionPane.OK_CANCEL_OPTION,
		         JOptionPane.QUESTION_MESSAGE);
		
		if (sel != JOptionPane.OK_OPTION){
			dti.unlockFile();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;}
		
		String[] rows;
		try {
			JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
			jfc.setSize(400, 300);
			int choice = jfc.showDialog(this,"Select"); 
			if (choice != JFileChooser.APPROVE_OPTION){
				dti.unlockFile();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;}
			File selected_File = jfc.getSelectedFile();
			String contents = Virtualfile.readLocalFileString(this, selected_File.getAbsolutePath());
			// Each line is one record, and the first line is treated as column labels, so the
			// count shown to the user is rows.length - 1.
			rows = contents.split("\n");
			
		} catch (Exception e){
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception Creating Items Report");
			dti.unlockFile();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		} catch (Error e){
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e,  "Error Creating Items Report");
			dti.unlockFile();

			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		
		sel = JOptionPane.showConfirmDialog(this,
				"The file was read successfully.\nRecords Detected: " + (rows.length -1) +  "\n\nWoulld you like to continue?" + "\n",
		         "Import Items Advisory",
		         JOptionPane.OK_CANCEL_OPTION,
		         JOptionPane.QUESTION_MESSAGE);
		
		if (sel != JOptionPane.OK_OPTION){
			dti.unlockFile();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;}
		
		int added				=	0;
		int updated				=	0;
		int numRejected			=	0;
		StringBuilder Rejects = new StringBuilder();


		Data_Row_Item ir;
		boolean duplicatesPolicyIsSet = false;
		String policy = "";
		for (int r = 1; r < rows.length; r++){
			// Each line is parsed into a record so its field 0 can be checked as an existing
			// index.
			ir = new Data_Row_Item(dti,rows[r]);
			String index = ir.getValue(0);
			long decodeNum = P3Util.decodeFromHex(index);
	        // An index that is not 8 characters, or that decodeFromHex returns negative for, is
	        // not treated as a key; the line becomes a fresh record through createNewRecord and
	        // counts as added.
	        if (index.length() != 8 || decodeNum < 0  ){
	        	ir = dti.createNewRecord(rows[r]);
				dti.addRecord(ir);
				added++;}
	        else if (dti.table.containsKey(index)){
				String[] opts = {"Replace Existing Record",
						"Replace ALL Existing Records",
						"Discard Duplicate Record",
						"Discard ALL Duplicate Records",
						"Add Duplicate as a new Record",
						"Add ALL Duplicates as new Records"};
				// The user is asked again at each duplicate until an "ALL" option is chosen;
				// closing the prompt counts as discarding that duplicate.
				if (!duplicatesPolicyIsSet){
					Object selRD = JOptionPane.showInputDialog(
							this,                
							"A duplicate record index has been detected.\nDuplicate Key: " + 
							index + "\nData Values: " +
							ir.getCompleteCode() + "\nHow would you like to handle duplicate records?" + "\n",
							"Import Duplicate Item Policy",
							JOptionPane.QUESTION_MESSAGE,
							null,
							opts,
							opts[0]);
					if (selRD != null) policy = selRD.toString();
					else policy = opts[2];
				
				}
				// For example, choosing "Discard Duplicate Record" rejects this line but asks
				// again at the next duplicate, while "Discard ALL Duplicate Records" rejects this
				// one and every later duplicate without asking.
				if (policy.equals(opts[1])||
					policy.equals(opts[3])||
					policy.equals(opts[5])) 
					duplicatesPolicyIsSet = true;
				if (policy.equals(opts[2]) || policy.equals(opts[3])){
					Rejects.append(rows[r] + "\n");
					numRejected++;
				}else if (policy.equals(opts[4]) || policy.equals(opts[5])){
					ir = dti.createNewRecord(rows[r]);
					dti.addRecord(ir);
					added++;}
				else {
					// The replace options add the parsed record under its existing key and count
					// it as updated.
					dti.addRecord(ir);
					updated++;}}
			else {// No existing record
				dti.addRecord(ir);
				added++;}}
		JOptionPane.showMessageDialog(this, 
				"Import Complete" +
				"\nRecords Added: " + added +
				"\nRecords Updated: " + updated + "\n",
		        "Import Completion Advisory",
		         JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,e,"Exception Importing Items");
        }catch(Error e){
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this,e,"Error Importing Items.");
        }
		// Runs even if the import loop threw, so the lock is released and whatever was added is
		// saved.
		dti.saveAndUnlock();
		setFilter();
	 	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	
	}
	
	public void rebuildItemList(){
		if (JOptionPane.showConfirmDialog(this, 
			"This function will rebuild the Items list \n"+
			"based on the item records in the jobs in \n" +
			"your job list. \n\n" +
			"Would you liken to proceed?",
	        "Confirm Item List Rebuild",
	         JOptionPane.YES_NO_OPTION
			 )!= JOptionPane.YES_OPTION)
			return;
		int added 			= 0;
		int duplicates  	= 0;
		int exceptions 		= 0;
		String log = "Items File Rebuild Log\n\n";
		Data_TableJobs dtj = Data_TableJobs.get_Pointer();
		Job_Record_Data job;
		// Each job in the jobs table is loaded by the file name in its field 0, and its ITEMDATA
		// node supplies the item index and fields.
		for(Data_Table_Row jobRec: dtj.table.values()){
			String filename = jobRec.getVal(0);
			try{
				job = new Job_Record_Data(filename, this);
				job.load_Job_Record_From_File(filename);
				ParseXML nextItem = job.job_Record.getParseXMLValue("ITEMDATA");
				// Only item indexes not already in the list are added; existing ones are counted
				// and logged with their ITEMFULLNUMBER value.
				if (!dti.table.containsKey(nextItem.dataValue)){
					Data_Row_Item rec = dti.createNewRecord("");
					rec.setValue(0, nextItem.dataValue);
					// Field 1 gets the current time in whole seconds, for example 1234567890123 ms
					// becomes 1234567890.
					rec.setValue(1,"" + Calendar.getInstance().getTimeInMillis()/1000);
					rec.setValue(2,"Y");
					rec.setValue(3,nextItem.getValue1stSubNode("ITEMGROUP1"));
					rec.setValue(4,nextItem.getValue1stSubNode("ITEMGROUP2"));
					rec.setValue(5,nextItem.getValue1stSubNode("ITEMGROUP3"));
					rec.setValue(6,nextItem.getValue1stSubNode("ITEMNUMBER"));
					rec.setValue(7,nextItem.getValue1stSubNode("ITEMDESCRIPTION"));
					dti.addRecord(rec);
					added++;
				} else {
					duplicates++;
					log += "Duplicate: " + nextItem.dataValue + " - " + nextItem.getValue1stSubNode("ITEMFULLNUMBER") + "\n";
				}
			} catch (Exception e) {
					exceptions++;
					log += "Exception: " + filename + "\n";
		    }
		}
		log += "\n";
		log += " Job Count: " + dtj.table.size() + "\n";
		log += "     Added: " + added + "\n";
		log += "Duplicates: " + duplicates + "\n";
		log += "Exceptions: " + exceptions + "\n";
		// Results are recomputed and dti's listeners notified before the log is shown.
		dti.getResults();
		dti.fireTableDataChanged();
		Util_Text_Area_LogViewer_Dialog.showLog(this,log,"Item List Rebuild Log");
	}
}
