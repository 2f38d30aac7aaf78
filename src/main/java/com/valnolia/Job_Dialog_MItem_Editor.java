package com.valnolia;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 *  This is the dialog for the multi-item editor.  With this dialog, users
 *  can edit additional parameters on each item in a multi-item list.<P>
 *  
 *  Each item can be given its own name, and description may be pulled in
 *  from the manageable template list.  Quantities are manageable here, and 
 *  a unique list of response fields can also be made for each item.<P>
 *
 *  When the additional parameters on an item are altered, they are stored
 *  in the loaded XML job document.<p>
 */
public class Job_Dialog_MItem_Editor extends JDialog {

	Job_Record_Data job;

	JMenuBar jmb = new JMenuBar();
	JMenu jmWindow	  = new JMenu("Window");
	JMenu jmTemplates = new JMenu("Flexi-Specs");
	JMenu jmHelp	  = new JMenu("Help");
	JMenuItem jmiClose	 = new JMenuItem("Save & Close");
	JMenuItem jmiAddQuant = new JMenuItem("Add Quantity");
	JMenuItem jmiSaveAs	 = new JMenuItem("Save As Template");
	JMenuItem jmiLoad	 = new JMenuItem("Insert Template");
	JMenuItem jmiManage	 = new JMenuItem("Manage Templates");

	JButton jBClose = new JButton("Save & Close");

	// Quantities Table:
	QuantitiesTableModel qtm = new QuantitiesTableModel();

	int selectedRow;
	ParseXML rowrec = new ParseXML("Item");
	XMLFile savedCostGridsFile = new XMLFile(null, "SavedCostGrids.xml");

	JScrollPane jSPEditor  = new JScrollPane();
	JPanel jPEditor    = new JPanel(null, true);
	JTextArea jTAEditor = new JTextArea();

	JPanel jPDescription = new JPanel(null, true);

	JLabel jLName		  = new JLabel("Item Name", SwingConstants.LEFT);
	JTextField jTFName	  = new JTextField();

	JLabel jLDescription = new JLabel("Item Description", SwingConstants.LEFT);
	JLabel jLMatrix	  = new JLabel("Item Quantities and Response Fields", SwingConstants.LEFT);

	JPanel jPFields		= new JPanel(null, true);
	JCheckBox jCBCostBreakout = new JCheckBox("Request Cost Breakouts");
	JButton  jBCostBreakout = new JButton("Cost Breakouts: 1");

	JPanel jPQuantities		= new JPanel(null, true);
	JTable  jTQuantities  = new JTable();
	Util_NumberField unf  = new Util_NumberField(0);
	Util_NumberEditor une = new Util_NumberEditor(unf);

	JScrollPane jSPQuantities = new JScrollPane();

	JButton jBAddNew  = new JButton("+"); // add row
	JButton jBRemove  = new JButton("-"); // remove row
	JLabel  jLQuantities = new JLabel	  ("Quantities", SwingConstants.RIGHT);
	JButton jBGetTemplate = new JButton("Get Template");
	JButton jBSaveAs = new JButton("Save As Template");
	JButton jBManage = new JButton("Manage Templates");


	/**
	 *  This is the constructor-generator for the Multi-Item Editor dialog.
	 *  It displays a menu and widgets to view and edit an item element
	 *  from the 'Items' list in this job when launched.<P>
	 *  
	 *  It also manages the changes made to the item's name, description,
	 *  quantities and cost breakout fields.<P>
	 */
	public Job_Dialog_MItem_Editor(Component centeron, int selectedRow, Job_Record_Data job) {
		// The dialog is built non-modal and switched to modal just before it is shown.
		super( Global.getParentDialog( centeron ), "Item Editor", false );
		this.selectedRow = selectedRow;
		this.job = job;

		// get the selected item from the multi-item parse
		ParseXML inrowrec = job.dataRFQMatrix.itm.getRowAt( selectedRow );
		// If the job has no item at this row the constructor stops here, before any widgets or
		// listeners exist and before setVisible, so no dialog is ever shown.
		if ( inrowrec == null ) return;
		this.rowrec = inrowrec;



		// menu bar
		super.setJMenuBar( this.jmb );
		this.jmb.setBackground( Global.colorMenuBar );
		this.jmb.add( this.jmWindow );
		this.jmb.add( this.jmTemplates );
		this.jmb.add( this.jmHelp	  );
		this.jmb.add( Box.createHorizontalGlue() );
		// The close button sits in the menu bar after the horizontal glue, which pushes it to the
		// right end.
		Global.p3init( this.jBClose, this.jmb, true, null, 135, 25, 655, 35 );
		this.jmWindow.add( this.jmiClose	  );
		this.jmWindow.add( this.jmiAddQuant );
		this.jmTemplates.add( this.jmiSaveAs  );
		this.jmTemplates.add( this.jmiLoad	  );
		this.jmTemplates.add( this.jmiManage  );
		this.jmiManage.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) { jBManageMouseClicked(); } } );
		this.jmiLoad.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) { jBGetTemplateMouseClicked(); } } );
		this.jmiSaveAs.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) { jBSaveAsMouseClicked(); } } );
		this.jBClose.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) { saveAndClose(); } } );
		this.jmiClose.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) { saveAndClose(); } } );
		this.jmiAddQuant.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) { addAQuantity(); } } );

		this.jBAddNew.setMargin( Global.MARGINS0 );
		this.jBRemove.setMargin( Global.MARGINS0 );
		this.jBAddNew.setToolTipText( "Add Quantity to list after selected line." );
		this.jBRemove.setToolTipText( "Remove selected or last Quantity." );
		this.jBAddNew.addActionListener( new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
			try {
				// At most 20 quantity rows can be added here.
				if ( jTQuantities.getRowCount() >= 20 ) return;
				// get the current selected row first
				int sel = jTQuantities.getSelectedRow();
				// if no row is selected, then select the last row
				if ( sel == -1 ) sel = jTQuantities.getRowCount() - 1;
				// add the row after the selected row
				qtm.addNewRowAt( sel );
				// select new row
				int count = qtm.getRowCount();
				// The new row sits just after the selected one. Example: with 3 rows and nothing
				// selected, sel becomes 2, the row is inserted at index 3, and index 3 is then
				// selected.
				if ( ++sel >= count ) sel = count - 1;
				jTQuantities.setRowSelectionInterval( sel, sel );
				jTQuantities.scrollRectToVisible(jTQuantities.getCellRect( sel, 0, true ));
			} catch ( Exception e2 ) { } }
		});
		this.jBRemove.addActionListener( new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
			try {
				// At least one quantity row always remains.
				if ( jTQuantities.getRowCount() < 2 ) return;
				int sel = jTQuantities.getSelectedRow();
				// Commit any open edit before removing, so the editor does not write into a row
				// that has been removed or shifted.
				une.stopCellEditing();
				qtm.removeRowAt( sel );
				int count = qtm.getRowCount();
				// After the last row is removed, the selection moves to the new last row.
				if ( sel >= count ) sel = count - 1;
				jTQuantities.setRowSelectionInterval( sel, sel );
				jTQuantities.scrollRectToVisible(jTQuantities.getCellRect( sel, 0, true ));
			} catch ( Exception e2 ) { } }
		});
		this.jBGetTemplate.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { jBGetTemplateMouseClicked(); } } );
		this.jBSaveAs.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { jBSaveAsMouseClicked(); } } );
		this.jBManage.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { jBManageMouseClicked(); } } );

		final JMenuItem jmiHelp	= new JMenuItem("Help");
		final JMenuItem jmiStartUp = new JMenuItem("Start Up Tips");
		final JMenuItem jmiEMS	   = new JMenuItem("Email P3Support");
		this.jmHelp.add( jmiHelp );
		this.jmHelp.add( jmiStartUp );
		this.jmHelp.add( jmiEMS );
		jmiHelp.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				try { BrowserLauncher.openURL( Global.helpURL + "multiitemeditor.html" ); }
				catch ( Exception ex ) { } } } );
		jmiStartUp.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { Start_Up_Tips_Dialog.showStartUpTip( jmb, 10, true ); } } );
		jmiEMS.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { Send_Email_Now_Dialog.sendSupportEmail( jBClose ); } } );

		super.addWindowListener( new WindowAdapter() {
			public void windowOpened( WindowEvent e )  { Start_Up_Tips_Dialog.showStartUpTip( jmb, 10 ); }
			public void windowClosing( WindowEvent e ) {
				// Closing from the window frame stores name and description as well, so that route
				// saves like the Save & Close button.
				rowrec.setFirstSubNode( "Name",        jTFName.getText() );
				rowrec.setFirstSubNode( "Description", jTAEditor.getText() );
				saveAndClose();
			};
		});

		// custom response fields: the check box toggles the breakout button
		this.jCBCostBreakout.addActionListener( new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
			jBCostBreakout.setVisible( jCBCostBreakout.isSelected() );
		}});
		this.jBCostBreakout.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { openBreakoutFieldEditor(); } });



		// description panel and editor
		this.jTAEditor.setMargin( new Insets( 2, 2, 2, 2 ) );
		this.jTAEditor.setWrapStyleWord( true );
		this.jTAEditor.setLineWrap( true );

		this.jSPEditor.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
		this.jSPEditor.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

		super.getContentPane().setLayout( null );
		Global.p3init( this.jPDescription, super.getContentPane(), true, Global.D10B, 385, 270, 5, 5 );
		Global.p3init( this.jLName, this.jPDescription, true, Global.D11B, 380, 20, 0, 0 );
		Global.p3init( this.jTFName, this.jPDescription, true, Global.D11B, 380, 20, 0, 20 );
		Global.p3init( this.jLDescription, this.jPDescription, true, Global.D11B, 380, 20, 0, 45 );

		Global.p3init( this.jSPEditor, this.jPEditor, true, null, 380, 185, 0, 0 );
		Global.p3init( this.jTAEditor, this.jSPEditor.getViewport(), true, Global.D11P, 380, 185, 0, 0 );
		Global.p3init( this.jPEditor, this.jPDescription, true, null, 380, 185, 0, 65 );
		Global.p3init( this.jBGetTemplate, this.jPDescription, true, Global.D10B, 130, 20, 0,	250 );
		Global.p3init( this.jBSaveAs, this.jPDescription, false, Global.D10B, 120, 20, 130, 250 );
		Global.p3init( this.jBManage, this.jPDescription, false, Global.D10B, 130, 20, 250, 250 );

		// quantities panel and editor
		Global.p3init( this.jLMatrix, super.getContentPane(), true, Global.D11B, 270, 20, 5, 280 );

		Global.p3init( this.jPQuantities, super.getContentPane(), true, Global.D10B, 105, 120,   5, 300 );
		Global.p3init( this.jLQuantities, this.jPQuantities, true, Global.D10B, 62, 20, 0, 0 );
		Global.p3init( this.jBAddNew, this.jPQuantities, true, Global.D12B, 20, 20, 65, 0 );
		Global.p3init( this.jBRemove, this.jPQuantities, true, Global.D12B, 20, 20, 85, 0 );
		Global.p3init( this.jSPQuantities, this.jPQuantities, true, Global.D10B, 105, 100, 0, 20 );
		Global.p3init( this.jTQuantities, this.jSPQuantities.getViewport(), true, Global.D12B, 105, 100, 0, 20 );

		// default custom response fields
		Global.p3init( this.jPFields, super.getContentPane(), true, Global.D10B, 270, 120, 115, 300 );
		Global.p3init( this.jCBCostBreakout, this.jPFields, true, Global.D11B, 260, 20, 5, 5 );
		Global.p3init( this.jBCostBreakout,	 this.jPFields, true, 	   Global.D11B, 200, 20, 5, 30 );



		// User Settings - Template Update Permissions:
		this.jBGetTemplate.setMargin( Global.MARGINS1 );
		this.jBSaveAs.setMargin( Global.MARGINS1 );
		this.jBManage.setMargin( Global.MARGINS1 );
		// The template save and manage buttons are shown only to users allowed to update
		// templates.
		if ( Data_User_Settings.get_Pointer().getUserTmplUpd() ) {
			this.jBSaveAs.setVisible( true );
			this.jBManage.setVisible( true );
		}
		this.jBCostBreakout.setMargin( new Insets( 1, 1, 1, 1 ) );
		this.jPQuantities.setBorder( Global.border );
		this.jSPQuantities.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		this.jSPQuantities.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
		// The table has no header; the "Quantities" label beside the +/- buttons names the column.
		this.jTQuantities.setTableHeader( null );
		this.jTQuantities.setModel( this.qtm );
		this.jTQuantities.getColumnModel().getColumn( 0 ).setCellRenderer( new Util_Quantity_CellRend() );
		this.jTQuantities.getColumnModel().getColumn( 0 ).setCellEditor( this.une );
		this.unf.addFocusListener( new FocusAdapter() {
			public void focusGained( FocusEvent fe ) { }
			public void focusLost( FocusEvent fe ) {
				// Losing focus commits the edit. The selection is cleared unless focus moved into
				// the table, so clicking a row later fires the selection listener again and
				// reopens the editor.
				une.stopCellEditing();
				if ( ! ( jTQuantities.equals( fe.getOppositeComponent() ) ) ) jTQuantities.clearSelection();
		} } );
		this.jTQuantities.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
		public void valueChanged( ListSelectionEvent e ) {
			try {
				// Skip intermediate events while a selection drag is still changing.
				if ( e.getValueIsAdjusting() ) return;
				int sel = jTQuantities.getSelectedRow();
				// When the selection is cleared, commit any pending edit. Otherwise editing starts
				// on the selected cell with the caret at the start.
				if ( sel == -1 ) une.stopCellEditing();
				jTQuantities.editCellAt( sel, 0 );
				unf.requestFocus();
				unf.setCaretPosition( 0 );
			} catch ( Exception e2 ) { } }
		});
		this.jTQuantities.addFocusListener( new FocusAdapter() {
			public void focusGained( FocusEvent fe ) {
				int sel = jTQuantities.getSelectedRow();
				// Focus arriving with no selection starts editing on the first row, if one exists.
				if ( sel == -1 ) sel = 0;
				if ( sel < jTQuantities.getRowCount() ) {
					jTQuantities.editCellAt( sel, 0 );
					unf.requestFocus();
					unf.setCaretPosition( 0 );
				}
			}
			public void focusLost( FocusEvent fe ) { }
		});

		// initialize data values
		this.jPFields.setBorder( Global.border );
		this.jTFName.setText( this.rowrec.getValue1stSubNode( "Name" ) );
		this.jTAEditor.setText( this.rowrec.getValue1stSubNode( "Description" ) );

		// The table model edits the job's own Quantities node, so table edits land straight in the
		// job XML. If the item has no Quantities node, the model's empty node is attached to the
		// item instead.
		ParseXML qd = this.rowrec.getFirstSubNode( "Quantities" );
		if ( qd == null ) {
			this.rowrec.addSubNode( qtm.nodes );
			qd = qtm.nodes;
		} else qtm.nodes = qd;
		qtm.fireTableDataChanged();

		ParseXML fd = this.rowrec.getFirstSubNode( "ResponseFields" );
		// Make sure ResponseFields exists, so openBreakoutFieldEditor and its count label never
		// look up a missing node.
		if ( fd == null ) { fd = new ParseXML( "ResponseFields" ); this.rowrec.addSubNode( fd ); }
		int fdc = fd.getSubNodeCount( "ResponseField" );
		this.jBCostBreakout.setText( "Cost Breakouts: " + fdc );
		// The check box starts checked only when the item already has at least one ResponseField.
		this.jCBCostBreakout.setSelected( fdc > 0 );

		// if the matrix is locked, turn off the quantity and breakout editor elements
		if ( this.job.dataRFQMatrix.isLocked() ) {
			this.jTQuantities.setEnabled( false );
			this.jBAddNew.setEnabled( false );
			this.jBRemove.setEnabled( false );
			this.jBCostBreakout.setEnabled( false );
			this.jCBCostBreakout.setEnabled( false );
		}



		// display editor
		super.setSize( 400, 490 );
		super.setLocationRelativeTo( centeron );
		Point p = super.getLocation();
		// Shift the centered dialog 10 pixels right and 15 up.
		super.setLocation( p.x + 10, p.y - 15 );
		super.setResizable( false );
		// The dialog is made modal only now, after every listener and value is in place.
		// setVisible(true) then blocks this constructor until the dialog closes, so the caller
		// continues only after the item has been saved.
		super.setModal( true );
		super.setVisible( true );
	} // end of the item editor constructor


	/**
	 *  Launch the breakout field editor for the item line.
	 */
	public void openBreakoutFieldEditor() {
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		Cost_Breakout_List_Editor dialog = new Cost_Breakout_List_Editor( this, this.job.dataRFQMatrix, this.rowrec.getFirstSubNode( "ResponseFields" ) );
		dialog.dispose();

		// The count is read again from the item's ResponseFields node after the breakout editor
		// call returns.
		this.jBCostBreakout.setText( "Cost Breakouts: " + this.rowrec.getFirstSubNode( "ResponseFields" ).getSubNodeCount( "ResponseField" ) );
		setCursor(Cursor.getDefaultCursor());
	}



	/**
	 *  Table Model class for the quantities (matrix) sets.
	 *  The model handles the data display, and revises the 
	 *  XML parse tree as new rows are added or altered.<P>
	 *
	 *  Note: This class is instanced above, doesn't do 
	 *  anything on its own, it needs external control.
	 */
	private class QuantitiesTableModel extends AbstractTableModel {

		ParseXML nodes = new ParseXML( "Quantities" );
		public String[] names = { "Quantities" };
		public String rowtag = "Quantity";

		public QuantitiesTableModel() { }
		public int getRowCount() { return this.nodes.getSubNodeCount( this.rowtag ); }
		public Class getColumnClass( int col ) { return String.class; }
		public int getColumnCount() { return 1; }
		public boolean isCellEditable( int row, int col ) { return true; }

		public void addNewRowAt( int row ) {
			// The row is inserted after the given index, so row -1 inserts at the front.
			this.nodes.insertSubNodeAt( new ParseXML( this.rowtag ), row + 1 );
			this.fireTableDataChanged();
		}

		public void removeRowAt( int row ) {
			int count = this.nodes.getSubNodeCount();
			// An out-of-range index, including -1 when no row is selected, removes the last node
			// instead.
			if ( row < 0 || row >= count ) row = count - 1;
			this.nodes.remove( row );
			this.fireTableDataChanged();
		}

		public String getColumnName( int col ) {
			if ( col < this.names.length ) return this.names[ col ];
			else return "";
		}

		public Object getValueAt( int row, int col ) {
			ParseXML rowrec = this.getRowAt( row );
			return rowrec.dataValue;
		}

		public void setValueAt( Object obj, int row, int col ) {
			ParseXML rowrec = this.getRowAt( row );
			String txt = "";
			// Input that cannot be parsed as a number is stored as an empty string.
			try { // try to get the value as a formatted quantity
				txt = Global.quantityFormat.format( Double.parseDouble(
					Util_Quantity_CellRend.cleanNumberString( obj.toString() ) ) );
			} catch ( Exception e ) { }
			rowrec.dataValue = txt;
		}

		public void setNumRows( int newNum ) {
			// clear the defined children of the node
			if ( newNum > 0 ) getRowAt( newNum - 1 ).setNext( null );
			if ( newNum == 0 ) nodes.setChildren( null );
			this.fireTableDataChanged();
		}

		/**
		 * Rows past the end are created on demand, filling every gap back to the last existing
		 * row. Example: asking for row 2 when only row 0 exists creates rows 1 and 2, so callers
		 * never get null.
		 */
		public ParseXML getRowAt( int row ) {
			ParseXML rowrec = this.nodes.getNthSubNode( this.rowtag, row );
			if ( rowrec == null ) {
				rowrec = new ParseXML( this.rowtag );
				if ( row == 0 ) this.nodes.setChildren( rowrec );
				else getRowAt( row - 1 ).setNext( rowrec );
			}
			return rowrec;
		}
	} // end of the matrix data class



	/**
	 *  Normal exit of the Dialog.  This method saves most parameter
	 *  settings to the object, then makes the dialog non-visible
	 *  and non-modal.<P>
	 *
	 *  Note: No return information comes back from here.  Changes
	 *  affect the source <CODE>Job</CODE> directly, not through
	 *  this dialog.
	 */
	public void saveAndClose() {
		// Commit the quantity being typed before closing, or the last value entered would be lost.
		this.une.stopCellEditing();
		this.rowrec.setFirstSubNode( "Name",        this.jTFName.getText()       );
		this.rowrec.setFirstSubNode( "Description", this.jTAEditor.getText() );
		super.setVisible( false );
		super.setModal( false );
		super.dispose();
	}

	public void addAQuantity() {

		// check File->Edit status of this job first:
		if (this.job.isReadOnly) return;
		if (!this.job.dataRFQMatrix.isMultiItem()) return;

		// Prompt for a new quantity:
		String resp = JOptionPane.showInputDialog(this.getContentPane(),
			"Please enter a Quantity to \nadd to your Quote Request.", 
			"Add RFQ Quantity", JOptionPane.QUESTION_MESSAGE);

		if (resp == null)
			return; // user cancels

		// Validate the quantity number:
		int newQ = P3Util.stringToInt(resp);
		// Zero, negative and unparseable entries are rejected silently.
		if (newQ <= 0) return; // failed parse to valid number

		// Preformat internal history message:
		String hist = "Item " + this.selectedRow + ": New Quantity added: " + Global.quantityFormat.format(newQ) + "\n";

		try {
			// The quantity goes first to the job matrix and then to each bidder's price matrix. An
			// exception skips the rest, including the history entry and the table refresh, and
			// matrices already updated keep the new quantity.
			this.job.dataRFQMatrix.addQuantity(this, newQ, this.selectedRow);

			// for each bidder, add the quantity:
			for (int i = 0; i < this.job.bidder_List.size(); i++) {
				this.job.bidder_List.get(i).getPriceMatrix().addQuantity(this, newQ, this.selectedRow);
			}

			// Add History entry, and refresh GUI:
			this.job.logHistoryEntry(hist);
			// The table reads the Quantities node directly, so a refresh is enough to show the new
			// row.
			qtm.fireTableDataChanged();
		} catch (Exception e ) { }

	}






	// ============== JMENU BAR Process Methods ==============


	public void jBGetTemplateMouseClicked() {

        Template_Manager_Dialog dialog = new Template_Manager_Dialog(this, 0,"");

		// fill in the template information
		this.jTAEditor.insert( dialog.templateText, this.jTAEditor.getCaretPosition() );
        dialog.dispose();
	}

	public void jBSaveAsMouseClicked() {

		// The same permission is checked again here because the menu items stay enabled for every
		// user.
		if ( ! Data_User_Settings.get_Pointer().getUserTmplUpd() ) return;

		// The shared template lock is held for as long as the template dialog is open and released
		// after it returns. If another user holds it, their lock info is shown and nothing opens.
		NetLock tmpllock = new NetLock("template.xyz");
		if (!tmpllock.lock()) {
			JOptionPane.showMessageDialog(this,
				"Unable to lock the templates.\n" +
				"They are in-use by another\n" +
				"template administrator:\n" + tmpllock.getLockInfo(),
				"Templates In Use", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// when the "ok" button is clicked, we return here.
        Template_Manager_Dialog dialog = new Template_Manager_Dialog(this, 2, this.jTAEditor.getText());
        dialog.dispose();

		// release the templates lock
		tmpllock.unlock();
	}

	public void jBManageMouseClicked() {

		if ( ! Data_User_Settings.get_Pointer().getUserTmplUpd() ) return;

		// Same shared lock as Save As, so only one template administrator at a time can change
		// templates.
		NetLock tmpllock = new NetLock("template.xyz");
		if (!tmpllock.lock()) {
			JOptionPane.showMessageDialog(this,
				"Unable to lock the templates.\n" +
				"They are in-use by another\n" +
				"template administrator:\n" + tmpllock.getLockInfo(),
				"Templates In Use", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// when the "ok" button is clicked, we return here.
        Template_Manager_Dialog dialog = new Template_Manager_Dialog(this, 1,"");
        dialog.dispose();

		// release the templates lock
		tmpllock.unlock();
	}
	
}
