/*
 * Opens a modal dialog whose ten-row table edits the custom column definitions of the jobs data
 * table held by Print_Report_Module, with rows 0 to 9 mapping to column indices 72 to 81.
 * SettingsTableModel reads each row's label, test field, operator, test value and result field
 * from the matching ColumnInfo and writes edits straight back to it. The two field columns edit
 * through combo boxes that list an empty entry followed by every jobs table column, and the
 * operator column uses Global.operatorsList. The constructor shows the dialog itself, and because
 * the dialog is modal it does not return until the dialog is closed.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class Print_Report_Custom_Field_Config extends JDialog {

	/*
	 * GUI Components
	 */

	JMenuBar jmb = new JMenuBar();
	JMenu jmWindow = new JMenu("Window");
	JMenu jmHelp = new JMenu("Help");
	JMenuItem jmiClose = new JMenuItem("Close");

	JMenuItem jmiHelp = new JMenuItem("Help");

	JButton jBClose = new JButton("Close");
	/*
	 * All Table Components & Input Fields
	 */

	JTable jTSettings = new JTable();
	JScrollPane jSPSettings = new JScrollPane();

	/*
	 * Global Data from Other Tables
	 */
	
	Print_Report_Module prm = Print_Report_Module.getPointer();
	
	/*
	 * Class Constructor
	 */

	public Print_Report_Custom_Field_Config(Dialog parent) {
		// Created non-modal here; modality is set just before the dialog is shown.
		super(parent,false);
		/*
		 * Add Menu Items
		 */

		super.setJMenuBar(jmb);
		jmb.setBackground(Global.colorMenuBar);
		jmb.add(jmWindow);
		jmb.add(jmHelp);
		
		jmWindow.add(jmiClose);
		
		jmHelp.add(jmiHelp);
		
		jmb.add(Box.createHorizontalGlue());
		Global.p3init(jBClose,jmb,true,Global.D12B,90,20,0,0);
		
		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CloseWindow();
			}
		});

		// Add Close Menu Action Listener
		jmiClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CloseWindow();
			}
		}); // end ActionListener

		/*
		 * Add Settings Table & Input Fields
		 */
		Global.p3init(jTSettings,jSPSettings.getViewport(),true,Global.D11B,675,250,5,5);
		
		Global.p3init(jSPSettings,getContentPane(),true,Global.D11B,675,250,5,5);
		
		jTSettings.setModel(new SettingsTableModel());
		
		jSPSettings.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		jSPSettings.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		TableColumnModel tcm = jTSettings.getColumnModel();
		// Index 0 holds the empty string so the user can clear a field; the other entries are
		// ColumnInfo objects, which setValueAt casts back.
		ArrayList expandedFieldList = new ArrayList();
		expandedFieldList.add("");
		for(int i=0; i<prm.jobsTable.columnList.size(); i++)
			expandedFieldList.add(prm.jobsTable.getColumnInfo(i));
		
		JComboBox testFieldPicker = new JComboBox(expandedFieldList.toArray());
		// Column indices follow colNames: 1 is Test Field, 2 is Test Operator and 4 is Result
		// Field, while Label and Test Value keep the default text editor.
		tcm.getColumn(1).setCellEditor(new DefaultCellEditor(testFieldPicker));
	
		JComboBox valueFieldPicker = new JComboBox(expandedFieldList.toArray());
		tcm.getColumn(4).setCellEditor(new DefaultCellEditor(valueFieldPicker));
		
		JComboBox fieldOperatorPicker = new JComboBox(Global.operatorsList);
		tcm.getColumn(2).setCellEditor(new DefaultCellEditor(fieldOperatorPicker));

		/*
		 * Set Additional Window Attributes
		 */
		setTitle("Jobs Data Custom Column Configuration");

		// Use absolute positioning
		getContentPane().setLayout(null);

		// Set Window Size
		setSize(700, 400);

		// Set Window Location
		setLocationRelativeTo(parent);
		
		// The setVisible(true) call below blocks until CloseWindow hides the dialog, so all setup
		// has to be finished before this point.
		setModal(true);
		// show window
		setVisible(true);

	}
	
	/*
	 * Close this dialog window
	 */
	public void CloseWindow() {
		// set dialog no longer visible
		setVisible(false);
		setModal(false);
		// dispose dialog
		dispose();

	}
	class SettingsTableModel extends AbstractTableModel
	{
		String[] colNames = {"Label","Test Field","Test Operator","Test Value","Result Field"};

		public SettingsTableModel() {
			
		}
		public int getRowCount() {
			// Fixed at ten rows, so the table always covers column indices 72 through 81, whatever
			// else the jobs table holds.
			return 10;
		}

		public String getColumnName(int col) {
			return colNames[col];
		}
		public int getColumnCount() {
			return 5;
		}

		// Custom columns are stored starting at column index 72
		public Object getValueAt(int row,int col) {
			// For example, row 3 reads column index 75.
			Data_Table.ColumnInfo ci = prm.jobsTable.getColumnInfo(row+72);
			// Column 2 turns the stored operator index into its text from Global.operatorsList;
			// the field columns return their ColumnInfo objects, or null, as stored.
			if(col == 0)
				return ci.name;
			else if(col == 1)
				return ci.ccTESTFIELD;
			else if(col == 2)
				return Global.operatorsList[ci.ccTESTOPERATOR];
			else if(col == 3)
				return ci.ccTESTVALUE;
			else if(col == 4)
				return ci.ccVALUFIELD;
			return "";
		}// end getValueAt

		public boolean isCellEditable(int row,int col)
		{
			// Every cell can be edited, including Label.
			return true;
		}

		public void setValueAt(Object val,int row, int col) {
			// Any exception, such as a value in a field column that is not a ColumnInfo, drops the
			// edit without notice.
			try
			{
				Data_Table.ColumnInfo ci = prm.jobsTable.getColumnInfo(row+72);
				if(col == 0)
					ci.name = val.toString();
				else if(col == 3)
					ci.ccTESTVALUE = val.toString();
				else if(col == 1)
				{
					// The == test works on identity: the empty combo entry and this comparison
					// both use the literal "", which Java interns to the same String object, so
					// picking it sets the field to null.
					if(val=="")
						ci.ccTESTFIELD = null;
					else
						ci.ccTESTFIELD = (Data_Table.ColumnInfo)val;
				}
				else if(col == 2)
				{
					// Maps the chosen text back to its index in operatorsList; if no entry
					// matches, the stored operator is left unchanged.
					for(int i=0; i<Global.operatorsList.length; i++)
					{
						if(Global.operatorsList[i].equals(val))
						{
							ci.ccTESTOPERATOR = i;
							break;
						}
					}
				}
				else if(col == 4)
				{
					// This is the same handling as Test Field: the empty entry clears the result
					// field.
					if(val=="")
						ci.ccVALUFIELD = null;
					else
						ci.ccVALUFIELD = (Data_Table.ColumnInfo)val;
				}
			}
			catch(Exception e)
			{
				;
			}
			
			return;
		}// end setValueAt
	}// end SettingsTableModel Class

}
