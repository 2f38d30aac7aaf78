/*
 * Builds a null-layout panel for the job taken from the master dialog, holding a heading, a
 * scrolled table of rating rows and an instruction line. The table model is a RatingTableModel
 * built from that job. Column 1 of the table is edited and rendered through combo boxes filled
 * from ratingValues, and column 2 is edited through a text field. The table height tblh is
 * computed once from the row count and then drives both the reported sizes and resizeComponents.
 * loadData hides all three components when the job has no winning bid.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.TreeMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

public class Job_Panel_Rating extends JPanel {

	Job_Record_Data job;
	Job_Record_Master_Dialog jrmd;
	RatingTableModel rtm;
	JTable jTRatings;
	Data_User_Settings user = Data_User_Settings.get_Pointer(); 
	int rowh = 20;
	/**
	 * Placeholder height for one row plus 23 px; initialize recomputes it from the model's row
	 * count, e.g. 5 rows gives 23+20*5 = 123.
	 */
	int tblh = 23+rowh;

	JScrollPane jSPRatings = new JScrollPane();

	JLabel jLJobsSelect = new JLabel("Performance Rating"); 

	TreeMap ratingCategories = Data_Network.getListTreeMap(32);
	TreeMap ratingValues = Data_Network.getListTreeMap(31);

	//Rating Comboboxes
	JLabel jLInstrux = new JLabel("Select a rating level and add comments where appropriate");
	/**
	 * Two separate combo boxes are built from the same values, one for the cell editor and one for
	 * the renderer, so each of them holds its own component.
	 */
	JComboBox jCBRatings = new JComboBox(ratingValues.values().toArray());
	JComboBox jCBRates = new JComboBox(ratingValues.values().toArray());
	DefaultCellEditor dCERatings = new DefaultCellEditor(jCBRatings);
	Util_ComboBox_CellRend uCBCRRatings = new Util_ComboBox_CellRend(jCBRates);

	JTextField jTFNotes = new JTextField();
	DefaultCellEditor dCENotes = new DefaultCellEditor(jTFNotes); 

  public Job_Panel_Rating(Job_Record_Master_Dialog jrmd) {

	super(null);
	this.jrmd = jrmd; job = jrmd.job;
    initialize();
  }

  // Basic Layout
  private void initialize() {  
    try {
    	
    	rtm = new RatingTableModel(job);
		jTRatings = new JTable(rtm);
   		// The row count is read after this notification, so tblh matches the rows the model
   		// reports.
   		rtm.fireTableDataChanged();
		tblh = 23+rowh*rtm.getRowCount(); 
		jTRatings.setRowHeight(rowh);
		
    	// Set Font & Color Defaults
    	
    	jCBRatings.setFont(user.getFontRegular());
    	jCBRates.setFont(user.getFontRegular()); 

    	// Configure Components    	

	    Global.p3init(jLJobsSelect, this, true, Global.D14B, 380, 25, 0, 0);
		// Starting bounds only; resizeComponents later sets the width from the panel and places
		// the table at y=25.
		Global.p3init(jSPRatings, this, true, Global.D12P, 380, tblh, 0, 20);
	    Global.p3init(jLInstrux, this, true, Global.D9P, 380, 20, 0, 220);
	    
	    // Configure TABLE Specifics
	    
	    jTRatings.setRowSelectionAllowed(false);
	    
	    TableColumnModel tcm = jTRatings.getColumnModel();
	    tcm.getColumn(1).setCellEditor(dCERatings);
	    tcm.getColumn(1).setCellRenderer(uCBCRRatings);
	    
	    tcm.getColumn(0).setPreferredWidth(100);
	    tcm.getColumn(1).setPreferredWidth(150); 
	    tcm.getColumn(0).setMaxWidth(200);
	    tcm.getColumn(1).setMaxWidth(250);
	    
  	    tcm.getColumn(2).setCellEditor(dCENotes);
	    // Ending the edit on focus loss commits typed notes when the user clicks elsewhere instead
	    // of leaving the edit open.
	    jTFNotes.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent e) { dCENotes.stopCellEditing();   } });

	    jSPRatings.getViewport().add(jTRatings);

	    // Only resize events matter here; every resize re-stacks the three components to the new
	    // width.
	    super.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent i_e) {    }
			public void componentShown(ComponentEvent i_e) {    }
			public void componentMoved(ComponentEvent i_e) {    }			
			public void componentResized(ComponentEvent i_e) {
				resizeComponents();				
			}
	    });
		
	    super.setVisible(true);
		
		resizeComponents();
		loadData();

    }  catch (Exception e) {  new Exception_Dialog(Global.getParentWindow(this), e, "RFQ Panel Constructor"); }
  }
  
  // Features' colors determined by parent
  public void setColors(Color fg, Color bg) {

	  setBackground(bg);
	  jLJobsSelect.setForeground(fg);
	  jLInstrux.setForeground(fg);

  }  
  
  /**
   * All three sizes share the height tblh+40, so a layout manager can vary only the width (240 to
   * 2200, preferring 500).
   */
  public Dimension getPreferredSize() { return new Dimension(500, tblh + 40); }
  public Dimension getMinimumSize() { return new Dimension(240, tblh + 40); }
  public Dimension getMaximumSize() { return new Dimension(2200, tblh + 40); }
  
  private void resizeComponents() {

	  Dimension gpSize = getSize();
	  // Keeps the width the parent assigned but forces the height to 45+tblh, whatever height was
	  // given.
	  super.setSize(gpSize.width, 45+tblh);
	  
	  jLJobsSelect.setSize(gpSize.width, 25);
	  jSPRatings.setSize(gpSize.width, tblh);
	  jLInstrux.setSize(gpSize.width, 20); 
	  
	  // Stacks the components top to bottom: heading from 0 to 25, table from 25 to 25+tblh,
	  // instructions directly below the table.
	  jLJobsSelect.setLocation(0, 0);
	  jSPRatings.setLocation(0, 25);
	  jLInstrux.setLocation(0, 25+tblh);
	  
  }
  
  public void loadData() {
	  // Hide the rating components if no winning bid exists
	  if(job.getWinningBidRecord() == null) {
		  jLJobsSelect.setVisible(false);
		  jSPRatings.setVisible(false);
		  jLInstrux.setVisible(false);
	  }
	  return;
  }
  /**
   * Makes no changes; any edits stay in the table model.
   */
  public void saveData() {
  }
}
