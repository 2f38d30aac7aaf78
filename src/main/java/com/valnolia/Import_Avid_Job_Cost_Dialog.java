/*
 * Loads a CSV export of supplier invoice lines, matches each line against the shared job,
 * winning-bid, supplier and cost tables, and lets the user approve lines before writing them into
 * jobs as cost line items. The constructor builds the table, loads the GL-code-to-cost-code map,
 * then shows the dialog modally. "Select File" rebuilds the row list, and each ImportTableRow does
 * its own matching when it is built. "Import" injects the approved rows and keeps only the
 * rejected or failed ones on screen. The list aLRows is shared by the table model, both renderers
 * and the mouse listener, so it must be replaced or cleared only alongside a fireTableDataChanged
 * call.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")

public class Import_Avid_Job_Cost_Dialog extends P3Dialog {
	static final int MINW = 700;
    static final int MINH = 500;
    
    static Data_TableJobs jobsTable  =  Data_TableJobs.get_Pointer();  //Initializing the main program's tables...
    static Data_TableCosts costsTable  =  Data_TableCosts.get_Pointer();
    static Data_TableBids bidsTable  =  Data_TableBids.get_Pointer();
    static Data_TableSuppliers supsTable  =  Data_TableSuppliers.get_Pointer();
    
    static Data_User_Settings user = Data_User_Settings.get_Pointer();
	
	/**
	 * Zero-based field indexes into one parsed CSV line.
	 */
	static final int POSITION_INV_NUM = 0;
	static final int POSITION_INV_DATE = 1;
	static final int POSITION_SAP_SUPP = 4;
	static final int POSITION_INV_TOT = 5;
	static final int POSITION_JOB_NUM = 8;
	static final int POSITION_INV_URL = 11;
	static final int POSITION_GL_CODE = 13;
	static final int POSITION_LINE_DESC = 14;
	static final int POSITION_LINE_AMT = 15;
	static final int POSITION_SAP_CUST = 16;
	
	static final String[] COLUMN_NAMES = {"Import","Match Status","Sup Inv #","Sup Inv Date","Sup SAP ID","P3 Job #","P3 Job Name","Invoice URL",
		"Line GL Code","P3 Cost ID","Line Description","Inv Total","Line Amount","P3 Current Cost"};
	static final int[] COLUMN_WIDTHS = {30, 120, 50,  50, 50, 30, 50, 70, 50, 30,  50, 50, 50};
	/**
	 * Maps each display column to its CSV field index, with -1 for columns computed from matching.
	 * For example, display column 5 (P3 Job #) shows field 8 and column 12 (Line Amount) shows
	 * field 15.
	 */
	static final int[] COLUMN_POSITIONS = {-1, -1, 0,  1, 4,  8, -1, 11, 13, -1, 14, 5, 15, -1};
	static final int COLUMN_IMPORT = 0;
	static final int COLUMN_MATCH_STATUS = 1;
	static final int COLUMN_SUP_ID = 4;
	static final int COLUMN_JOB_NAME = 6;
	static final int COLUMN_INV_URL  = 7;
	static final int COLUMN_COST_CODE = 9;
	static final int COLUMN_CURRENT_COST = 13;
	
	/**
	 * Static, so the map loaded by the newest dialog replaces the one loaded by any earlier
	 * dialog.
	 */
	static ArrayList<ParseXML> GLCodeMaps = new ArrayList<ParseXML>();
	
	JButton jBSelectFile = new JButton("Select File to Import");
	JButton jBImportData = new JButton("Import Data Into Jobs");
	JScrollPane jSPReview = new JScrollPane();
	
	ImportTableModel iTM = new ImportTableModel();
	JTable jTReview = new JTable(iTM);
	CheckSelectionRenderer csr = new CheckSelectionRenderer();
	TextCellRenderer tcr = new TextCellRenderer();
	
	/**
	 * One entry per displayed row, in display order; table row indexes are used directly as
	 * indexes into this list.
	 */
	ArrayList<ImportTableRow> aLRows  =  new ArrayList<ImportTableRow>();
	
    public Import_Avid_Job_Cost_Dialog(Window w){
        super(w);
        dialogName = "Avid Job Cost Import Dialog";
        Global.p3init(jBSelectFile, contentPane, true, Global.D11B, 180, 25, 5, 5);
        Global.p3init(jSPReview, contentPane, true, Global.D11B, 720, 400, 5, 35);
        Global.p3init(jBImportData, contentPane, true, Global.D11B, 180, 25, 5, 435);
        jBSelectFile.setMargin(Global.MARGINS0);
        jBImportData.setMargin(Global.MARGINS0);
        
        jSPReview.getViewport().add(jTReview);
        jTReview.setColumnSelectionAllowed(true);
        jTReview.getColumnModel().getColumn(COLUMN_IMPORT).setCellRenderer(csr);
        jTReview.getColumnModel().getColumn(COLUMN_MATCH_STATUS).setCellRenderer(tcr);
        jTReview.getColumnModel().getColumn(COLUMN_COST_CODE).setCellRenderer(tcr);
        // Columns 4, 13, 11 and 12 are Sup SAP ID, P3 Current Cost, Inv Total and Line Amount,
        // which TextCellRenderer can highlight.
        jTReview.getColumnModel().getColumn(4).setCellRenderer(tcr);
        jTReview.getColumnModel().getColumn(13).setCellRenderer(tcr);
        jTReview.getColumnModel().getColumn(11).setCellRenderer(tcr);
        jTReview.getColumnModel().getColumn(12).setCellRenderer(tcr);
        
        // COLUMN_WIDTHS has one entry fewer than COLUMN_NAMES, so the loop sizes columns 0 to 12
        // and leaves the last column at its default width.
        for (int i=0; i<COLUMN_WIDTHS.length; i++)	jTReview.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
        
        jTReview.addMouseListener(new MouseAdapter() {public void mouseClicked(MouseEvent e) {
        	// Uses the table selection rather than the click point, so the click has already
        	// updated the selected row and column.
        	int sel = jTReview.getSelectedRow();
        	if(sel == -1)
        		return;
        	
            if(jTReview.getSelectedColumn() == COLUMN_INV_URL && e.getClickCount() > 1) 	openURL(sel);
            
            // Any click on the Import column flips approval. setApproval keeps rows without a job
            // record unapproved, so they cannot be flipped on.
            if(jTReview.getSelectedColumn() == COLUMN_IMPORT && e.getClickCount() > 0) {
            	ImportTableRow itr = aLRows.get(sel);
            	itr.setApproval(!itr.getApproval());
            	iTM.fireTableRowsUpdated(sel, sel);
            }
        }});
        
        jBSelectFile.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
        	loadImportData();
        }});
        jBImportData.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){ importData(); }});
        
        super.addComponentListener(new ComponentListener(){
            public void componentHidden(ComponentEvent i_e){}
            public void componentShown(ComponentEvent i_e){}
            public void componentMoved(ComponentEvent i_e){}
            public void componentResized(ComponentEvent i_e){ resize(); }
        });
        
        // The map must be loaded before any file is read, because the row constructors look up GL
        // codes in it.
        loadGLCodeMap();
        
        super.setTitle(dialogName);
        super.setResizable(true);
        super.setSize(w.getSize());
        super.setLocationRelativeTo(w);
        super.setModal(true);
        // On a modal dialog this call blocks until the dialog closes, so all setup has to come
        // before it.
        super.setVisible(true);
    }
	
    /**
     * Enforces the 700x500 minimum by resizing the dialog back up. It then lets the scroll pane
     * fill the content pane, less a 5 px side margin and room for the button, and keeps the import
     * button 30 px above the bottom edge.
     */
    private void resize(){
        int widthC = getWidth();
        int heightC = getHeight();
        if(widthC < MINW) widthC = MINW;
        if(heightC < MINH) heightC = MINH;
        setSize(widthC,heightC);
    
        Dimension d = getContentPane().getSize();
        jSPReview.setSize(d.width - 10, d.height - 70);
        jBImportData.setLocation(5, d.height - 30);
    }
	
	private void loadGLCodeMap(){
		GLCodeMaps.clear();
		ParseXML ACIXML = user.networkdata.enterpriseData.getFirstSubNode("AvidCostImport");
		// Rebuilds the list from every GLCodeMap node under AvidCostImport in the enterprise data.
		GLCodeMaps = ACIXML.findOccurancesOf("GLCodeMap", GLCodeMaps);
	}
	
    private void openURL(int sel){
    	String url = aLRows.get(sel).getRowValue(COLUMN_INV_URL).toString();
    	
        try { BrowserLauncher.openURL(url); }
        catch( Exception eio){ System.out.println("Error accessing URL: " + url); }
    }
	
    public void loadData(){}
    public void saveData(){}
	
	private void loadImportData() {
		// Clears the rows first, so that cancelling the chooser or a read error leaves an empty
		// table.
		aLRows.clear();
		iTM.fireTableDataChanged();
		//Get the file from the user
		JFileChooser jfc = new JFileChooser("");
		jfc.setSize(600,500);
		jfc.setDialogTitle("Select File To Import");
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setCurrentDirectory(new File(user.defaultAttachDirectory));
		
		int choice = jfc.showDialog(this, "Load File");
		if(choice != JFileChooser.APPROVE_OPTION) return;
		String contents = "";
		try{
			File folder = jfc.getSelectedFile().getParentFile();
			// Remembers the chosen folder so the next chooser opens there.
			user.defaultAttachDirectory = folder.getPath();
			Virtualfile source = new Virtualfile(10, jfc.getSelectedFile().getName());
			source.setLocalFolder(folder);  //if not using the java File Chooser folder, set the folder before calling readString
			contents = source.readString();
		}catch(Exception e){
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Upload Exception");
			return;
		}
		
		String[] rows = contents.split("\n");
		for(String row : rows) {
			ArrayList<String> fields = P3Util.splitCSVLine(row, ',', true, true);
			// A line needs at least 16 fields so that index 15 (line amount) exists. A blank line
			// or a 15-field line is dropped silently.
			if(fields == null || fields.size() <= POSITION_LINE_AMT) continue;  //skip blank or short lines
			// Each row's constructor runs the job, supplier and cost matching right away, so
			// loading a large file runs a jobs-table query per line.
			aLRows.add(new ImportTableRow(fields));
		}
		iTM.fireTableDataChanged();
	}
	
	private void importData(){
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int success = 0;
		ArrayList<ImportTableRow> rejectList = new ArrayList<ImportTableRow>();
		// Unapproved rows are kept without being touched. Approved rows are kept only if injection
		// fails, so a second Import retries only those.
		for(ImportTableRow next : aLRows) {
			if(!next.getApproval()){
				rejectList.add(next);
				continue;
			}
			boolean injected = next.injectCostDataIntoJob();
			if(injected)
				success++;
			else
				rejectList.add(next);
		}
		
		aLRows = rejectList;
		iTM.fireTableDataChanged();
		// The message dialog is modal, so the wait cursor stays on until the user dismisses it.
		JOptionPane.showMessageDialog(jTReview, success + " cost records imported.");
		this.setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Uses a prefix match, and the first map in document order wins. A map whose text is "51000"
	 * matches GL code "5100" as well as "51000". Returns an empty string when nothing matches.
	 */
	public String getCostCode(String glCode){
    	for(ParseXML next:GLCodeMaps){
    		if(next.dataValue.startsWith(glCode))
    			return next.getNodeParm("ID");
    	}
    	return "";
	}
	
	/**
	 * Uses the same prefix match as getCostCode. An empty result is what ImportTableRow treats as
	 * an unmapped GL code.
	 */
	public String getCostCodeLabel(String glCode){
    	for(ParseXML next:GLCodeMaps){
    		if(next.dataValue.startsWith(glCode))
    			return next.getNodeParm("Label");
    	}
    	return "";
	}
	
	private class ImportTableModel extends AbstractTableModel {
		public ImportTableModel(){}
		public int getColumnCount(){ return COLUMN_NAMES.length; }
		/**
		 * Reads aLRows live, so any change to the list must be followed by a fire call or the view
		 * goes stale.
		 */
		public int getRowCount(){ return aLRows.size(); }
		public String getColumnName(int col){ return COLUMN_NAMES[col]; }
		public Object getValueAt(int row, int col){
			return aLRows.get(row).getRowValue(col);
		}
		/**
		 * Only the Import column is reported editable. setValueAt is not overridden, so the actual
		 * toggle comes from the mouse listener.
		 */
		public boolean isCellEditable(int row, int col) {
			return(col == COLUMN_IMPORT);
		}
		/**
		 * Takes each column's class from the first row's value: Boolean for Import, String for the
		 * rest.
		 */
		public Class getColumnClass(int col) { return getValueAt(0, col).getClass(); }
	}
	
	private class ImportTableRow {
		ArrayList<String> dataRow;
		
		Data_Table_Row jobTableRecord, costTableRecord, bidTableRecord, supTableRecord;
		String winBidIndex = "", winSupId = "", supExtID = "";
		
		private boolean approved = false;
		private boolean supplierMatched = false;
		private boolean glcodeMatched = false;
		private double currentAmt = 0;
		/**
		 * Column info for jobs-table column 2, which the constructor filters on using the CSV job
		 * number.
		 */
		Data_Table.ColumnInfo jobNumCI = jobsTable.getColumnInfo(2);
		
		public ImportTableRow(ArrayList<String> row){
			dataRow = row;
			
			glcodeMatched = !getCostCodeLabel(dataRow.get(POSITION_GL_CODE)).isEmpty();  //Does this GL Code have a mapped Cost Code?
			
			// Changes the filters and results of the shared jobs table, which is a program-wide
			// singleton.
			jobsTable.clearFilters();
			jobsTable.setStringFilter(jobNumCI, 0, dataRow.get(POSITION_JOB_NUM));
			jobsTable.getResults();    //searches through filters, refreshes resultArray
			
			// Stops at the first job record whose winning bid's supplier external ID equals the
			// CSV supplier ID. With no such record, jobTableRecord ends on the last result, and
			// supplierMatched stays false.
			for(Data_Table_Row nextJobRec : jobsTable.resultArray){
				jobTableRecord = nextJobRec; //We want to look for the cost amount for the last entry... Update this every loop
				//first, is there a posted bid job? And is the Supplier ID correct?
				winBidIndex = jobsTable.getValueString(jobTableRecord, 40); //winning bid index
				bidTableRecord  =  bidsTable.table.get(winBidIndex);
				if(bidTableRecord != null){
					winSupId = bidTableRecord.getVal(8);
					supTableRecord  =  supsTable.table.get(winSupId);
					if(supTableRecord != null){
				     	supExtID = supTableRecord.getVal(19);
				     	if(dataRow.get(POSITION_SAP_SUPP).equals(supExtID)){ supplierMatched = true; break; } //see if this is the first record with the same supp ID...
					}
				}
			}
			// jobTableRecord stays null only when the job-number filter returned nothing.
			if(jobTableRecord != null){
				costTableRecord  =  costsTable.table.get(jobTableRecord.getVal(0));
				if(costTableRecord != null)
					currentAmt = P3Util.stringToDouble(costTableRecord.getVal(8));
				//Now that we have the current Job Table Row and Cost Table Row, check and look at everything to determine if we should approve or not.
				if(currentAmt == 0 && supplierMatched && glcodeMatched)
					approved = true;
			}
				
		}
		
		public boolean getApproval(){ return approved; }
		public void setApproval(boolean approve){ approved = approve && jobTableRecord != null; }
		
		/**
		 * Checks issues in the same order the renderers color them. For example, a row with cost
		 * 120 and a wrong supplier reads "Existing Job Cost, Supplier ID Mismatch".
		 */
		private String getStatus(){
			if(jobTableRecord == null) return "No Job Found";  //If there is no job record, we don't need to check anything else -- they can never match...
			String issues = "";
			if(currentAmt != 0) issues +=  "Existing Job Cost, ";
			if(!supplierMatched) issues +=  "Supplier ID Mismatch, ";
			if(!glcodeMatched) issues +=  "GL Code Mismatch, ";
			if(issues.isEmpty()) return "OK";
			return issues.substring(0, issues.length() - 2);  //drop the trailing comma
		}
		
		/**
		 * Computed columns return a single space when there is no job record. The two money
		 * columns are parsed and reformatted, and every other column is copied from its mapped CSV
		 * field.
		 */
		public Object getRowValue(int col){
			if(col == COLUMN_IMPORT) return approved;
			if(col == COLUMN_JOB_NAME){
				if(jobTableRecord == null) return " ";
				return jobTableRecord.getVal(3);
			}
			if(col == COLUMN_COST_CODE){
				if(jobTableRecord == null) return " ";
				return getCostCodeLabel(dataRow.get(POSITION_GL_CODE));
			}
			if(col == COLUMN_CURRENT_COST){
				if(jobTableRecord == null) return " ";
				return Global.moneyFormat.format(currentAmt);
			}
			if(col == COLUMN_MATCH_STATUS) return getStatus();
			
			if(col == 12 || col == 11){
				return Global.moneyFormat.format(P3Util.stringToDouble(dataRow.get(COLUMN_POSITIONS[col])));
			}
			
			if(COLUMN_POSITIONS[col]>-1) return dataRow.get(COLUMN_POSITIONS[col]);
			return "";
		}
		
		/**
		 * Only approved rows reach this method, and approval requires a job record, so
		 * jobTableRecord is set here.
		 */
		public boolean injectCostDataIntoJob(){
			try{
				Job_Record_Data job = new Job_Record_Data(jobTableRecord.getVal(0), jSPReview);
				// A job that cannot be locked is reported as a failure, so the row stays in the
				// list for a later retry.
				if(!job.lockAndLoad()) return false;
				job.jrcm.addCostLineItem(dataRow.get(POSITION_INV_NUM), dataRow.get(POSITION_INV_DATE), 
						getCostCode(dataRow.get(POSITION_GL_CODE)), getCostCodeLabel(dataRow.get(POSITION_GL_CODE)), 
						dataRow.get(POSITION_LINE_AMT), "0", dataRow.get(POSITION_INV_URL));
				job.saveAndUnlock();
				// Refreshes the shared jobs table from the saved job so that it reflects the new
				// cost.
				jobsTable.scanInJob(job);
				return true;
			}catch(Exception e){
				new Exception_Dialog(Global.getParentWindow(jTReview), e, "Importing Job Cost Data");
				return false;
			}
		}
		
	}
	
	public class CheckSelectionRenderer extends JCheckBox implements TableCellRenderer{
	    public CheckSelectionRenderer(){super.setOpaque(true); super.setHorizontalAlignment(CENTER);}
	    public Component getTableCellRendererComponent(
	            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
	        // Non-Boolean values are drawn with whatever state the component was left in from the
	        // last cell.
	        if(!Boolean.class.isInstance(value)) return this;
	        setSelected((Boolean) value);
	        

	        ImportTableRow itr = aLRows.get(row);
			// Red means no job was found, yellow means any matching issue, and green means the row
			// would show "OK". The order matches getStatus.
			if(itr.jobTableRecord == null)
				setBackground(Color.red);
			else if(itr.currentAmt != 0)
				setBackground(Color.yellow);
			else if(!itr.supplierMatched)
				setBackground(Color.yellow);
			else if(!itr.glcodeMatched)
				setBackground(Color.yellow);
			else
				setBackground(Color.green);
			
			if(isSelected){
		        Color c = getBackground();
		        setBackground(c.darker());
			}
	        
	        return this;
	    }
	}
	
	public class TextCellRenderer extends JLabel implements TableCellRenderer {
	    public TextCellRenderer() { super.setOpaque(true); super.setFont(Global.D11P); super.setHorizontalAlignment(RIGHT);}
	    public Component getTableCellRendererComponent(
	            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	        setText(value.toString());
	        ImportTableRow itr = aLRows.get(row);
			
	        // Highlights only the cell behind each issue: cost code for a GL mismatch, supplier ID
	        // for a supplier mismatch, and current cost and invoice total for an existing cost. No
	        // issue cell is highlighted for rows without a job.
	        if((column == COLUMN_COST_CODE) && itr.jobTableRecord != null && !itr.glcodeMatched){
				setBackground(Color.yellow);
			}else if(column == COLUMN_SUP_ID && itr.jobTableRecord != null && !itr.supplierMatched){
				setBackground(Color.yellow);
			}else if(column == COLUMN_CURRENT_COST && itr.jobTableRecord != null && itr.currentAmt != 0){
				setBackground(Color.yellow);
			}else if(column == 11 && itr.jobTableRecord != null && itr.currentAmt != 0){
				setBackground(Color.yellow);
			}else if(column == COLUMN_MATCH_STATUS){
				if(itr.jobTableRecord == null) setBackground(Color.red);
				else if(itr.currentAmt != 0) setBackground(Color.yellow);
				else if(!itr.supplierMatched) setBackground(Color.yellow);
				else if(!itr.glcodeMatched) setBackground(Color.yellow);
				else setBackground(Color.green);
			}else
				setBackground(Color.white);
			
		 	// Darkens whichever background was picked, so selected rows keep their color meaning.
		 	if(isSelected){
			       Color c = getBackground();
			       setBackground(c.darker());
			}
		 	// Alignment is reset on every call because one label instance draws every column it is
		 	// attached to.
		 	if(column == COLUMN_MATCH_STATUS)
		 		super.setHorizontalAlignment(LEFT);
		 	else
		 		super.setHorizontalAlignment(RIGHT);
			
	        return this;
	    }
	}
}
