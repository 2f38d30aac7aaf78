/*
 * Shows a list of projects from the shared project table, lets the user narrow it by project name,
 * customer and owner text, and lets the user sort it by clicking a column header. The user then
 * attaches a job to the chosen project or asks for a new project instead. selectProject stores the
 * job and the dialog instance in static fields, then shows the dialog modal, so the call waits
 * until a handler hides it. Every filter change and every header click clears and reapplies the
 * filters on the Data_TableProjects object, then refreshes the table model. The table's rows are
 * read straight from that object's current results.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class Project_Selector_Dialog extends JDialog {
	/**
	 * Set to true only when addJobToProject reports success. Because the field is static, the
	 * value outlives each dialog instance.
	 */
	private static boolean selectionMade = false;
	/**
	 * The job passed to selectProject, which makeSelection later adds to the chosen project.
	 */
	private static Job_Record_Data job;

	JScrollPane jspList = new JScrollPane();
	JTable jtList = new JTable();
	JTextField jtfPNFilter = new JTextField(),
		jtfCNFilter = new JTextField(),
		jtfONFilter = new JTextField();
	JCheckBox jcbActiveOnly = new JCheckBox("Active Only");

	JLabel jlInstrux = new JLabel("Double Click to select a Project from the list below."),
		jlPNSearch = new JLabel("Project Name Search"),
		jlCNSearch = new JLabel("Customer Search"),
		jlONSearch = new JLabel("Owner Search");

	JButton jbSelect = new JButton("Join Selected Project"),
		jbCancel = new JButton("Cancel"),
		jbNewProj = new JButton("Create New Project");

	/**
	 * Reset to false by selectProject and set to true by the Create New Project button. Its value
	 * is what selectProject returns.
	 */
	static boolean makeNewProject = false;

	/**
	 * The table model and the header handler both read and change the filters and the sort order
	 * on this object.
	 */
	Data_TableProjects dtp = Data_TableProjects.get_Pointer();
	ProjectListTableModel pltm = new ProjectListTableModel();

	/**
	 * Holds the instance built by the most recent selectProject call. The button handlers close
	 * the dialog through this field rather than through this.
	 */
	private static Project_Selector_Dialog me = null;

	private Project_Selector_Dialog(Component parent, String pn, String cust, boolean activeOnly) {
		// The dialog starts non-modal; selectProject makes it modal just before showing it.
		super(Global.getParentDialog(parent), false);
		// With a null layout, p3init places every component by hand. Its trailing numbers line up
		// as width, height, x and y: the three search labels are 170, 170 and 160 wide at x 5, 175
		// and 345, so each one starts where the previous one ends.
		getContentPane().setLayout(null);

		setTitle("Project Selector");

		setSize(600, 380);

		jtList.setModel(pltm);

		jtList.setColumnSelectionAllowed(false);

		jspList.getViewport().add(jtList);
		jspList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jspList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		Global.p3init(jlPNSearch, getContentPane(), true, Global.D11P, 170, 20, 5, 0);
		Global.p3init(jlCNSearch, getContentPane(), true, Global.D11P, 170, 20, 175, 0);
		Global.p3init(jlONSearch, getContentPane(), true, Global.D11P, 160, 20, 345, 0);

		Global.p3init(jtfPNFilter, getContentPane(), true, Global.D11P, 170, 20, 5, 20);
		Global.p3init(jtfCNFilter, getContentPane(), true, Global.D11P, 170, 20, 175, 20);
		Global.p3init(jtfONFilter, getContentPane(), true, Global.D11P, 160, 20, 345, 20);

		Global.p3init(jcbActiveOnly, getContentPane(), true, Global.D11P, 85, 20, 505, 20);

		Global.p3init(jlInstrux, getContentPane(), true, Global.D11B, 575, 15, 5, 45);

		Global.p3init(jspList, getContentPane(), true, Global.D11P, 575, 245, 5, 60);

		Global.p3init(jbNewProj, getContentPane(), true, Global.D12B, 160, 25, 5, 310);
		Global.p3init(jbSelect, getContentPane(), true, Global.D12B, 305, 25, 170, 310);
		Global.p3init(jbCancel, getContentPane(), true, Global.D12B, 100, 25, 480, 310);

		// Widths of 170, 170, 160 and 55 add up to 555, which fits inside the 575-wide scroll
		// pane. No horizontal scrollbar is needed.
		TableColumnModel tcm = jtList.getColumnModel();
		tcm.getColumn(0).setPreferredWidth(170);
		tcm.getColumn(1).setPreferredWidth(170);
		tcm.getColumn(2).setPreferredWidth(160);
		tcm.getColumn(3).setPreferredWidth(55);

		jtfPNFilter.setText(pn);
		jtfCNFilter.setText(cust);
		jcbActiveOnly.setSelected(activeOnly);
		// The checkbox shows the caller's choice but is disabled, so the user cannot change the
		// active-only filter.
		jcbActiveOnly.setEnabled(false);

		// Filters once up front so the list already reflects the name and customer passed in
		// before any key is typed.
		filterchanged();

		// The handler uses keyReleased because the field's text already includes the typed
		// character by then, so the filter sees the new text.
		jtfPNFilter.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) { }
			public void keyPressed(KeyEvent e) { }
			public void keyReleased(KeyEvent e) {
				filterchanged();
			}
		});
		jtfCNFilter.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) { }
			public void keyPressed(KeyEvent e) { }
			public void keyReleased(KeyEvent e) {
				filterchanged();
			}
		});
		jtfONFilter.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) { }
			public void keyPressed(KeyEvent e) { }
			public void keyReleased(KeyEvent e) {
				filterchanged();
			}
		});

		jcbActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterchanged();
			}
		});

		jtList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click picks the row under the pointer; a single click only moves the
				// row selection.
				if (e.getClickCount() > 1) makeSelection();
			}
		});

		jbSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				makeSelection();
			}
		});

		jbCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes without setting makeNewProject, so selectProject returns false.
				me.setVisible(false);
				me.setModal(false);
				me.dispose();
			}
		});

		jbNewProj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is set before the dialog is hidden, so selectProject reads true once
				// setVisible returns.
				makeNewProject = true;
				me.setVisible(false);
				me.setModal(false);
				me.dispose();
			}
		});

		jtList.getTableHeader().addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
    			// A click always has a count of at least one, so every single click on a header
    			// re-sorts the list.
    			if (e.getClickCount() > 0) {
     				TableColumnModel colModel = jtList.getColumnModel();
      				// Converts the x position to a view column and then to a model column, so the
      				// mapping stays right if columns are dragged into a new order. The result is
      				// -1 when the click lands past the last column.
      				int columnModelIndex = jtList.convertColumnIndexToModel(colModel.getColumnIndexAtX(e.getX()));
      				if(columnModelIndex != -1) {
      					// Maps the model column to a data field number. For example, clicking
      					// Customer (model column 1) sorts on field 3.
      					int column = pltm.fields[columnModelIndex];
      					dtp.setSortation(column);
      					pltm.reFilterAndSort();
      				}
    			}
    		}
		});
	}

	/**
	 * Centres the dialog on the parent and then shifts it 25 pixels right and 103 down. Showing a
	 * modal dialog blocks until a button or a double click hides it, so the return happens only
	 * after the dialog closes. The result is true only when Create New Project was pressed.
	 */
	public static boolean selectProject(Component parent, String pn, String cust, boolean activeOnly, Job_Record_Data inJob) {
		makeNewProject = false;
		job = inJob;
		me = new Project_Selector_Dialog(parent, pn, cust, activeOnly);
		me.setLocationRelativeTo(parent);
		Point p = me.getLocation();
		me.setLocation(p.x + 25, p.y + 103);
		me.jtfPNFilter.requestFocus();
		me.setModal(true);
		me.setVisible(true);

		return makeNewProject;
	}

	private void makeSelection() {
		// The selected view row is used directly as a row index into dtp. This works because the
		// table has no row sorter and its rows come straight from dtp.
		int selRow = jtList.getSelectedRow();
		// With no row selected, nothing happens and the dialog stays open.
		if (selRow < 0) return;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Field 0 of the selected row, not any displayed column, names the project to load.
		String pfn = dtp.getValueAt(selRow, 0).toString();
		Data_Project dp = new Data_Project(null, pfn);
		dp.readFile();
		// The project is changed, saved and rescanned only when the lock is obtained. If locking
		// fails, nothing is written, but the dialog still closes.
		if (dp.lockFile(this)) {
			if (dp.addJobToProject(job)) selectionMade = true;
			dp.openedFromJob = job;
			dp.saveAndUnlockFile();
			// Rescans the saved project so its row in the shared table reflects the change.
			dtp.scanProject(this, dp);
		}
		setCursor(Cursor.getDefaultCursor());
		me.setVisible(false);
		me.setModal(false);
		me.dispose();
	}

	private void filterchanged() {
		pltm.reFilterAndSort();
	}

	class ProjectListTableModel extends AbstractTableModel {
		String[] colNames = {"Project Name", "Customer", "Owner", "Active"};
		/**
		 * Data field numbers for the four columns, in column order. getValueAt, setFilters and the
		 * header handler all index into this array.
		 */
		int[] fields = {2, 3, 6, 27};

		public ProjectListTableModel() {
			dtp.setSortation(fields[2]); // Project Owner
			dtp.setSortation(fields[0]); // Project Title (sorted last, so it takes precedence)
		}

		/**
		 * Clearing first stops filters from earlier keystrokes from piling up. getResults then
		 * rebuilds the rows, and the change event makes the JTable re-read the row count and
		 * cells.
		 */
		public void reFilterAndSort() {
			dtp.clearFilters();
			setFilters();
			dtp.getResults();
			this.fireTableDataChanged();
		}

		public int getColumnCount() {
			return fields.length;
		}

		public int getRowCount() {
			return dtp.getRowCount();
		}

    	public Object getValueAt(int row, int col) {
			Object retval = dtp.getValueAt(row, fields[col]);
			// The Active column turns "Yes" into Boolean.TRUE and anything else into FALSE.
			// getColumnClass then reports Boolean, and the JTable draws a checkbox.
			if (col==3) {
				if (retval.equals("Yes")) retval = Boolean.TRUE;
				else retval = Boolean.FALSE;
			}
			return retval;
		}

		public String getColumnName(int col) { return colNames[col]; }

		public Class getColumnClass(int c) {
			// The column class is taken from the value in row 0.
			return getValueAt(0, c).getClass();
		}

		private void setFilters() {
			String pn = jtfPNFilter.getText();
			// An empty box adds no filter; each non-empty box adds a string filter on its column's
			// field.
			if (pn.length() > 0) dtp.setStringFilter(dtp.getColumnInfo(fields[0]), 0, pn);
			String cn = jtfCNFilter.getText();
			if (cn.length() > 0) dtp.setStringFilter(dtp.getColumnInfo(fields[1]), 0, cn);
			String on = jtfONFilter.getText();
			if (on.length() > 0) dtp.setStringFilter(dtp.getColumnInfo(fields[2]), 0, on);

			boolean ao = jcbActiveOnly.isSelected();
			// When Active Only is ticked, only rows whose Active field equals "Yes" are kept.
			if (ao) dtp.setStringFilter(dtp.getColumnInfo(fields[3]), 0, "Yes");

		}
	}

}
