/*
 * A panel shows one job's schedule in a table under a caption, and a static helper renders the
 * same schedule as an HTML table. setjob builds a ScheduleTableModel for a job, installs it and
 * assigns renderers and editors to columns 1 to 4. refreshTable notifies the table only once a
 * model exists. The overridden setSize keeps the scroll pane 25 pixels shorter than the panel,
 * leaving room for the caption.
 */
package com.valnolia;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PerformancePanel extends JPanel
{

  JTable                jTSchedules       = new JTable ();
  JScrollPane           jSPSchedules      = new JScrollPane();
  JLabel                jLSch             = new JLabel("Job Schedule");
  Data_User_Settings           user              = Data_User_Settings.get_Pointer();
  ScheduleTableModel    stm;
  DefaultTableCellRenderer rcr            = new DefaultTableCellRenderer();
  Date_Cell_Editor      dCEditor = new Date_Cell_Editor();
  Toggle_Cell_Editor    tCE               = new Toggle_Cell_Editor();
  
  public PerformancePanel()
  {
    // Null layout with double buffering; children are placed by the p3init calls and resized by
    // the setSize override.
    super(null, true);
    Global.p3init(jLSch,                  this, true, Global.D12B, 140, 20, 5, 5);
    Global.p3init(jSPSchedules,           this, true, user.getFontRegular(), 380, 160, 0, 25);
    Global.p3init(jTSchedules,            jSPSchedules.getViewport(), true, user.getFontRegular(), 380, 160, 0, 25);
    rcr.setHorizontalAlignment(SwingConstants.RIGHT );
    
    // With both scroll bars off, the table shows only the rows that fit the scroll pane's height
    // at 20 pixels per row.
    jSPSchedules.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jSPSchedules.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    
    jTSchedules.setBackground(Global.colorUnselected);
    jTSchedules.setRowHeight(20);
    
    this.setSize(380, 185);
  }

  /**
   * Example: the constructor's setSize(380, 185) makes the scroll pane 380 by 160, leaving the top
   * 25 pixels for the caption.
   */
  public void setSize(int x, int y)
  {
    super.setSize(x, y);
    jSPSchedules.setSize(x, y - 25);
  }
  
  public void refreshTable()
  {
		// stm stays null until setjob runs, so a refresh before any job is loaded does nothing.
		if (stm != null)
			stm.fireTableDataChanged();
  }
  
  protected void setjob(Job_Record_Data jobin)
  {
  	// Replaces any earlier model. The model needs at least five columns, because columns 1 to 4
  	// are addressed directly: all four are right-aligned, column 1 uses the toggle editor, and
  	// columns 2 and 3 share the date editor.
  	stm = new ScheduleTableModel(jobin);
  	this.jTSchedules.setModel(stm);
  	this.jTSchedules.getColumnModel().getColumn(1).setCellRenderer(rcr);
  	this.jTSchedules.getColumnModel().getColumn(2).setCellRenderer(rcr);
  	this.jTSchedules.getColumnModel().getColumn(3).setCellRenderer(rcr);
  	this.jTSchedules.getColumnModel().getColumn(4).setCellRenderer(rcr);
  	this.jTSchedules.getColumnModel().getColumn(1).setCellEditor(tCE);
  	this.jTSchedules.getColumnModel().getColumn(2).setCellEditor(dCEditor);
  	this.jTSchedules.getColumnModel().getColumn(3).setCellEditor(dCEditor);
  	stm.fireTableStructureChanged();
    
  }
  
  protected static P3HTML.Table getHTMLTable(Job_Record_Data job)
  {
  	// A fresh model is built for the job, independent of any panel. Its column names fill one head
  	// row, and each model row becomes one body row with every value converted by toString.
  	ScheduleTableModel stmm = new ScheduleTableModel(job);
  	
  	int cc = stmm.getColumnCount();
  	int rc = stmm.getRowCount();
  	
  	P3HTML.Table mainTable = new P3HTML.Table();
		mainTable.setProperty("class", "p3doc-report-table");  	
		mainTable.setProperty("width", "100%");
  	P3HTML.Row brow, hrow = mainTable.addHeadRow(null);
  	for	(int c = 0; c< cc; c++)
  		hrow.addCell(stmm.getColumnName(c));
  	
  	for (int r = 0; r < rc; r++)
  	{
  		brow = mainTable.addBodyRow(null);
  		for	(int c = 0; c< cc; c++)
  		brow.addCell(stmm.getValueAt(r,c).toString());
  	}
 
  	return mainTable;
  }
}
