/*
 * Shows a job's specification as a single-column table of HTML summaries, one row per job section,
 * and opens the matching editing dialog when a row is double-clicked. The job's QSPEC value
 * decides which sections appear and in what order. The table model rebuilds its row list and every
 * row label whenever its fireTableDataChanged runs. setRowValue renders one label through
 * JobSpecString and P3HTML, and setRowHeight then sizes that row to the renderer's preferred
 * height. A selection listener keeps selectedRow current, and editComponent uses it to choose the
 * dialog and to refresh the rows that were affected.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class Job_Struct_Spec_Table extends javax.swing.JPanel{
	/**
	 * Starts as null and must be assigned from outside before the user double-clicks, because the
	 * click handler and editComponent call methods on it.
	 */
	public Job_Record_Master_Dialog themaster = null;
    
    public javax.swing.JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
    public javax.swing.JTable jTable1 = new javax.swing.JTable();
    public Struct_Spec_Table_Model sstm;
    /**
     * Renders every cell; setRowHeight also uses it off-screen to measure each row's HTML height.
     */
    public Util_EditorPaneCellRenderer uepcr = new Util_EditorPaneCellRenderer();
    public Job_Record_Data job;
    /*
     * Value of the job's QSPEC field; selects which component rows are shown.
     */
    public int specType = 0;
    /**
     * Index into the model's rowList, kept by the selection listener; it is -1 while nothing is
     * selected.
     */
    public int selectedRow = -1;
	
    public Job_Struct_Spec_Table(Job_Record_Data job) {
    	// Passing a null layout manager means children are placed by hand, so the scroll pane gets
    	// an explicit location and size below.
    	super(null,true);
    	specType = job.job_Record.getbyteValue("QSPEC");
    	jTable1.setDefaultRenderer(Object.class,uepcr);
        // Builds the model and all row labels before the scroll pane and listeners exist.
        setJob(job);
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable1.setShowHorizontalLines(true);
        jTable1.getTableHeader();
        jScrollPane1.setSize(new Dimension(380,405));
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setLocation(new Point(0,0));
        jScrollPane1.setVisible(true);
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jTable1.setVisible(true);
        jTable1.setToolTipText("Double-Click on text to access editing screen.");
        jScrollPane1.getViewport().add(jTable1);
        super.add(jScrollPane1);
        super.setSize(380, 405);
        
        ListSelectionModel rowSM = jTable1.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;

                ListSelectionModel lsm =
                    (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                    //no rows are selected
                	selectedRow = -1;
                } else {
                    selectedRow = lsm.getMinSelectionIndex();
                    
                }
            }
        });
        // Set after the listener is registered so that the listener runs and selectedRow starts at
        // 0, the price matrix row, instead of -1.
        rowSM.setSelectionInterval(0,0);
        
		jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
				jTable1MouseClicked(e);
			}
		});
    }
    
    public void setJob(Job_Record_Data job){
        // Must be assigned before the model is built, since the model constructor reads
        // job.component_List through this outer field.
        this.job = job;
        // sstm must point at the new model before fireTableDataChanged runs, because
        // reConfigureRows and setRowValue reach rowList through sstm rather than through this.
        sstm = new Struct_Spec_Table_Model();
        jTable1.setModel(sstm);
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        sstm.fireTableDataChanged();
        set_Row_Heights();
    }
    
	/**
	 * One logical table row: cType picks the section and its dialog; record_Number is the index
	 * into job.component_List for type 4 rows and -1 for all other types.
	 */
	protected class Component_Row{
		String cLabel="";
		int cType = 0;
		int row_Height = 20;
		int record_Number = -1;
		protected Component_Row(){
			super();
		}
		protected Component_Row(int cType, int row_Height){
			this();
			this.cType = cType;
			this.row_Height = row_Height;
		}
		protected Component_Row(int cType, int row_Height, int record_Number){
			this();
			this.cType = cType;
			this.row_Height = row_Height;
			this.record_Number = record_Number;
		}
		
		protected void setLabel(String cLabel){
			this.cLabel = cLabel;
		}
		protected void setType(int cType) {
			this.cType = cType;
		}
		protected int getType() {
			return cType;
		}
		protected String getLabel(){
			return cLabel;
		}
		protected int getRecord_Number() {
			return record_Number;
		}
	}
	
	/**
	 * With the null layout, the scroll pane does not follow the panel's size on its own, so it is
	 * resized here to match.
	 */
	public void setSize(int x, int y){
		super.setSize(x,y);
		jScrollPane1.setSize(x,y);
	}
	
	protected class Struct_Spec_Table_Model extends javax.swing.table.AbstractTableModel{
		ArrayList columnNames = new ArrayList();
		ArrayList rowList = new ArrayList();
		/**
		 * One type 4 row per component, created only when the model is constructed; a change in
		 * the component count is picked up only when setJob builds a new model.
		 */
		ArrayList ppiRows = new ArrayList();
		Component_Row crFlexiSpec;
		Component_Row crPriceMatrix;
		Component_Row crGeneral;
		Component_Row crPrePress;
		Component_Row crBindery;
		Component_Row crKitting;
		Component_Row crShipping;
		
		Struct_Spec_Table_Model(){
			super();
			columnNames.add("Job Components (Double-Click on text below to edit)");
			// row types: 1 general, 2 prepress, 4 press/paper/ink component, 7 bindery,
			// 8 shipping, 9 kitting, 10 price matrix, 11 flexi spec
			crFlexiSpec = new Component_Row(11,40);
			crPriceMatrix = new Component_Row(10,40);
			crGeneral = new Component_Row(1,40);
			crPrePress = new Component_Row(2,40);
			crBindery = new Component_Row(7,50);
			crKitting = new Component_Row(9,50);
			crShipping = new Component_Row(8,50);
			for (int i = 0; i < job.component_List.size(); i++){
				ppiRows.add(new Component_Row(4,60,i));
			}
		}
		
		public void fireTableDataChanged(){
			reConfigureRows();
	        super.fireTableDataChanged();
		}
		
		/**
		 * QSPEC 0 gives price matrix, general, prepress, one row per component, bindery, shipping;
		 * with two components that is 7 rows. QSPEC 1 gives price matrix, flexi spec, shipping; 2
		 * gives price matrix, general, kitting, shipping; 3 is layout 0 with kitting added before
		 * shipping. Any other value leaves rowList unchanged, so it stays empty on a fresh model.
		 */
		public void reConfigureRows(){
			specType = job.job_Record.getbyteValue("QSPEC");
			Iterator ppiRowsIT;
			if (specType == 0){
				rowList.clear();
				rowList.add(crPriceMatrix);
				rowList.add(crGeneral);
				rowList.add(crPrePress);
				ppiRowsIT = ppiRows.iterator();
				while (ppiRowsIT.hasNext()){
					rowList.add(ppiRowsIT.next());
				}
				rowList.add(crBindery);
				rowList.add(crShipping);
			} else if (specType == 1){
				rowList.clear();
				rowList.add(crPriceMatrix);
				rowList.add(crFlexiSpec);
				rowList.add(crShipping);
			} else if (specType == 2){
				rowList.clear();
				rowList.add(crPriceMatrix);
				rowList.add(crGeneral);
				rowList.add(crKitting);
				rowList.add(crShipping);
			} else if (specType == 3){
				rowList.clear();
				rowList.add(crPriceMatrix);
				rowList.add(crGeneral);
				rowList.add(crPrePress);
				ppiRowsIT = ppiRows.iterator();
				while (ppiRowsIT.hasNext()){
					rowList.add(ppiRowsIT.next());
				}
				rowList.add(crBindery);
				rowList.add(crKitting);
				rowList.add(crShipping);
			}
			// Regenerates every label's HTML and height after the layout is chosen.
			for (int i = 0; i < sstm.rowList.size(); i++){
				setRowValue(i);
			}
		}
		ArrayList get_ColumnNames(){
			return columnNames;
		}
        public int getColumnCount() { return columnNames.size(); }
        public int getRowCount() { return rowList.size(); }
        public String getColumnName(int col) {return (String) columnNames.get(col); }
        public Object getValueAt(int row, int col) {
            return ((Component_Row)rowList.get(row)).getLabel();
        }
        public Class getColumnClass(int c) {
            // Every label is a String, so the class is taken from row 0.
            return getValueAt(0, c).getClass();
        }
        public boolean isCellEditable(int row, int col) {
           // Note that the data/cell address is constant,
           // no matter where the cell appears onscreen.
           if (col >0){ return false;}
           else{
        		   return false;
           }
        }
        /**
         * Indexes beyond rowList are ignored; the value must be a String because it becomes the
         * row's label.
         */
        public void setValueAt(Object value, int row, int col) {
        
        	if (col == 0 && row < rowList.size()) { 
        		((Component_Row)rowList.get(row)).cLabel = (String)value;
        		fireTableCellUpdated(row,col);
        	}
        }
    }
	
	/**
	 * Alternative HTML renderer that shows the value as HTML and switches the background between
	 * Global.colorSelected and white depending on selection.
	 */
	public class P3EditorPaneCellRenderer extends JEditorPane implements TableCellRenderer {
	    protected P3EditorPaneCellRenderer() {
	    	this.setContentType("text/html");
	    	this.setVisible(true);
	    	this.setSize(new java.awt.Dimension(350,350));
	    	}
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    			
	    			
	    			setText(value.toString());
	    			if (isSelected) {
	    				this.setBackground(Global.colorSelected);
	    			} else {
	    				this.setBackground(Color.WHITE);
	    			}
	    				

	    		return this;
	    	}
	    // validation and repainting are no-ops for this renderer
	    public void validate() {}
	    public void revalidate() {}
	    public void repaint(long tm, int x, int y, int width, int height) {}
	    public void repaint(Rectangle r) { }
	}
    
	/**
	 * Builds the HTML for one row according to its type and stores it as that row's label. Any
	 * exception leaves table null, so the row gets an empty label and the stored height is still
	 * recomputed.
	 */
	public void setRowValue(int row){
		String text = "";
		P3HTML.Table table = null;
		try{
		Component_Row cr = (Component_Row)sstm.rowList.get(row);
		switch(cr.getType()){
			case 11:{
				table = JobSpecString.wrapWithSpecTable(JobSpecString.getFlexiSectionRows(job));
				break;
			}
			case 1:{
				
				table = JobSpecString.wrapWithSpecTable(JobSpecString.getGeneralInstructionsRows(job,true));
				
				break;
			}

			case 2:{
				
				table = JobSpecString.wrapWithSpecTable(JobSpecString.getPrepressRows(job,true));
				
				
				
				break;
			}
			case 4:{
				
			    table = JobSpecString.wrapWithSpecTable(JobSpecString.getComponentRows(job, cr.getRecord_Number(),true));

			    
				break;
			}

			case 7:{
				
				table = JobSpecString.wrapWithSpecTable(JobSpecString.getBinderyRows(job,true));
				
				break;
			}

			case 9:{
				
				table = JobSpecString.wrapWithSpecTable(JobSpecString.getKittingRows(job,true));
				
				
				break;
			}

			case 8:{
				
				table = JobSpecString.getShippingTable(job,true);  
				
				
				break;
			}

			// If the job status is AWARDED or later and the user's enterprise has the ViewBids
			// right, the cell shows order details, any order notes and item totals; otherwise it
			// shows the RFQ versions table.
			case 10:{
				Byte status = (Byte)job.job_Record.getbyteValue("JOBSTATUS");
				P3HTML.Row ordrow = new P3HTML.Row();
				P3HTML.Cell cell = ordrow.addCell("");
				
				if (Util_JobStatus.compare(status, Util_JobStatus.AWARDED) >= 0
						&& Data_Network.hasRight(((Data_User_Settings.get_Pointer().getMyEnterpriseRecord())),"ViewBids")){
					
					cell.addSubNode(JobSpecString.getHeadingText("Order Details"));
					String instrux = job.job_Record.getStringValue("ORDNOTES");
					if (!instrux.isEmpty()){
						cell.addSubNode(new P3HTML.HTMLObject("p","Order Instructions: "));
						cell.addSubNode(new P3HTML.HTMLObject("p",job.job_Record.getStringValue("ORDNOTES")));
					}
					cell.addSubNode(JobSpecString.getOrderItemsAndTotalsTable(job));
				} else {
					cell.addSubNode(job.dataRFQMatrix.getVersionsP3HTMLTable());
				}
				
				table = JobSpecString.wrapWithSpecTable(ordrow);
				
				break;
			}
		}
		}catch (Exception e){System.out.println("Exception Thrown rendering Spec Table.");}
		
		if (table != null){
			P3HTML.applyStyles(table);
			// Fixes the HTML width so the renderer's preferred height, measured in setRowHeight,
			// reflects text wrapped at that width.
			table.setProperty("width", "356"); 
			text = table.toString();
		}
		sstm.setValueAt(text,row,0);
		setRowHeight(row);
	}
	
	/**
	 * Row height comes from laying out the label in the shared renderer rather than from
	 * Component_Row.row_Height; the result is raised to at least 10 pixels.
	 */
	public void setRowHeight(int row){
		Component_Row cr = (Component_Row)sstm.rowList.get(row);
		uepcr.getTableCellRendererComponent(jTable1,cr.getLabel(),false,false, row,0);
		int ph = uepcr.getPreferredSize().height;
		
		if (ph < 10){ph = 10;}
		jTable1.setRowHeight(row,ph);
	}
	public void set_Row_Heights(){
		for (int i = 0; i<(sstm.getRowCount()); i++){
			setRowHeight(i);
		}
	}
	
	public void jTable1MouseClicked(java.awt.event.MouseEvent e){
		if (e.getClickCount()>1){
			// Saves the master dialog's current data before a sub-dialog opens on the same job.
			themaster.save_Data_From_Dialog(false);
			editComponent();
		}
	}

	public void editComponent(){
		// In read-only mode only the advisory is shown and no row is refreshed.
		if (themaster.isReadOnly){
			javax.swing.JOptionPane.showMessageDialog(this,
					"This job is set to Read Only.\n You cannot edit the specs.",
					"Read Only Advisory",
					javax.swing.JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Component_Row cr = (Component_Row)((Component_Row)sstm.rowList.get(selectedRow));
		set_Row_Heights();
		
		// Each dialog is parented to the root pane's parent cast to java.awt.Dialog, so this panel
		// has to sit inside a Dialog; a failure while opening is shown in the log viewer, not
		// thrown.
		switch(cr.getType()){
			case 1:{
				try{
					Job_Gen_Inst_Dialog jgid =
						new Job_Gen_Inst_Dialog((java.awt.Dialog) getRootPane().getParent(),true,job,selectedRow);
				}catch (Exception f){
					Util_Text_Area_LogViewer_Dialog.showThrowableLog(themaster,f,"Exception Opening General Info Dialog");
				}
				break;
			}

			case 2:{
				try{
					Job_Prepress_Dialog jprepress =
						new Job_Prepress_Dialog((java.awt.Dialog) getRootPane().getParent(),true,job,selectedRow);
				}catch (Exception f){
					Util_Text_Area_LogViewer_Dialog.showThrowableLog(themaster,f,"Exception Opening Prepress Dialog");
				}

				break;
			}
			case 4:{
				
				try{
					Job_Press_Comp_Dialog jppid =
						new Job_Press_Comp_Dialog((java.awt.Dialog) getRootPane().getParent(),true,job,selectedRow,cr.getRecord_Number());
					jppid.setModal(true);
					jppid.setVisible(true);
				} catch (Exception f){
					Util_Text_Area_LogViewer_Dialog.showThrowableLog(themaster,f,"Exception Opening Press-Paper-Ink Dialog");
				}
		
				break;
			}
			case 7:{
				try{
					Job_Bindery_Dialog jre =
						new Job_Bindery_Dialog((java.awt.Dialog) getRootPane().getParent(),true,job,selectedRow);
				}catch (Exception f){
					Util_Text_Area_LogViewer_Dialog.showThrowableLog(themaster,f,"Exception Opening Bindery Dialog");
				}

				break;
			}
			case 8:{
				
				
				try{
					Job_Kitting_Dialog jkd = new Job_Kitting_Dialog((java.awt.Dialog) getRootPane().getParent(),true,job,selectedRow);
					// Kitting and shipping share one dialog; tab 1 is preselected, and for QSPEC 0
					// or 1, which have no kitting row, tab 0 is removed and the title changed.
					jkd.jTPKM.setSelectedIndex(1);
					if (job.job_Record.getbyteValue("QSPEC") < 2){
						jkd.setTitle("Shipping & Mailing - " + job.toString());
						jkd.jTPKM.remove(0);
					}
				jkd.setModal(true);
				jkd.setVisible(true);
				} catch(Exception f){
					Util_Text_Area_LogViewer_Dialog.showThrowableLog(themaster,f,"Exception Opening Shipping Dialog");
				}
				// Refreshes the row above shipping: in layouts 2 and 3 that is kitting, which this
				// same dialog can change.
				setRowValue(selectedRow-1);
				break;
			}

			case 9:{
				
				try{
					Job_Kitting_Dialog jkd = new Job_Kitting_Dialog((java.awt.Dialog) getRootPane().getParent(),true,job,selectedRow);
				jkd.setModal(true);
				jkd.setVisible(true);
				} catch(Exception f){
					Util_Text_Area_LogViewer_Dialog.showThrowableLog(themaster,f,"Exception Opening Kitting Dialog");
				}
				// Kitting is always followed directly by shipping, so the shipping row is
				// refreshed too.
				setRowValue(selectedRow+1);
				break;
			}
			case 10:{
				Byte stat = (Byte)job.job_Record.getbyteValue("JOBSTATUS");
				if (Util_JobStatus.compare(new Byte(stat), new Byte("2"))>= 0
						&& Data_Network.hasRight(((Data_User_Settings.get_Pointer().getMyEnterpriseRecord())),"ViewBids")){
					themaster.openOrderWindow();
					// The price matrix is row 0 in every layout, so the final refresh re-renders
					// that row.
					selectedRow = 0;
					break;
				}
					
				javax.swing.JOptionPane.showMessageDialog(Global.getParentDialog(this),
						"The RFQ Response Grid is shown here for display only.\n" +
						"\n" +
						"To edit the RFQ Response Grid structure use the Quantity\n" +
						"selector and/or Advanced Pricing menu features.\n" + 
						"\n" +
						"To view supplier responses use the Compare Bids button.\n",
						"RFQ Response Grid Info",
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
				break;
			}
			case 11:{
				// The flexi spec is stored as XML text in BSPEC, parsed into a node for the dialog
				// and written back from the node's dataValue afterwards.
				ParseXML dataNode = new ParseXML("dummynode",job.job_Record.getStringValue("BSPEC"));
				Job_Spec_Flexi_Dialog flexiDialog = new Job_Spec_Flexi_Dialog(this,dataNode);
				job.job_Record.setValue("BSPEC",flexiDialog.dataNode.dataValue);
				// Flexi sits at row 1 only in layout 1, so this refreshes the price matrix at row
				// 0.
				setRowValue(selectedRow-1);
				break;

			}
		} // end switch statement
		// Always re-renders the edited row (or row 0 after the order window) so that the edits
		// appear.
		setRowValue(selectedRow);

	}
	/**
	 * Returns job.component_List's index for the selected press/paper/ink row, or -1 when no row
	 * is selected or another type is selected.
	 */
	public int getPPIComponentNumber(){
		if (selectedRow < 0){
			return -1;
		}
		int output = -1;
		Component_Row cr = (Component_Row)((Component_Row)sstm.rowList.get(selectedRow));
		if (cr.cType == 4){
			
			output = cr.getRecord_Number();
		}
		return output;
	}
	
}
