/*
 * Loads either the accounting item list or the customer list from the external accounting package
 * into a read-only table. The constructor places the controls on a null layout and wires the Load
 * button to loadList(). loadList() clears the table, opens the accounting link, fills the rows for
 * the chosen list and reports the row count. A resize listener keeps the table's scroll pane
 * filling the panel.
 */
package com.valnolia;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Test panel of the accounting link (GeneralTest_Dialog, QB tab): loads the item list or the
 * customer list from the external accounting package and shows it in a table.
 */
@SuppressWarnings("serial")
public class ExtAcctListPanel extends JPanel {
	static final String[] LISTS = {"Accounting Items", "Customers"};
	/**
	 * These serve both as the table's column headers and as the sub-node tags read from each
	 * customer, so a row's values line up with the headers.
	 */
	static final String[] CUSTOMER_TAGS = {"ListID", "CompanyName", "Sublevel", "Email", "Contact"};

	JComboBox<String> jCBList = new JComboBox<String>(LISTS);
	JButton jBLoad = new JButton("Load List");
	JLabel jLCount = new JLabel("", SwingConstants.LEFT);
	DefaultTableModel listModel = new DefaultTableModel() {
		public boolean isCellEditable(int row, int col) { return false; }
	};
	JTable jTList = new JTable(listModel);
	JScrollPane jSPList = new JScrollPane();

	public ExtAcctListPanel() {
		super(null, false);
		Global.p3init(jCBList, this, true, Global.D11B, 180, 20, 5, 5);
		Global.p3init(jBLoad, this, true, Global.D11B, 120, 20, 190, 5);
		Global.p3init(jLCount, this, true, Global.D11P, 250, 20, 315, 5);
		Global.p3init(jSPList, this, true, Global.D11P, 695, 215, 5, 30);
		jSPList.getViewport().add(jTList);
		jTList.setFont(Global.D11P);
		jTList.setRowHeight(18);

		jBLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadList();
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// With a 5 px side margin and a 30 px top offset, a 710 x 250 panel gives a 700 x
				// 215 scroll pane.
				jSPList.setSize(getWidth() - 10, getHeight() - 35);
				jSPList.validate();
			}
		});
	}

	/**
	 * reads the chosen list from the accounting package into the table
	 */
	void loadList() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// Clearing the rows first means a failed open or a missing link leaves an empty table
			// rather than the old list.
			listModel.setRowCount(0);
			jLCount.setText("Connecting to " + Accounting_Integration.getName());
			// The load runs on the event thread, so the label is painted at once or the message
			// would not show until the load ends.
			jLCount.paintImmediately(0, 0, jLCount.getWidth(), jLCount.getHeight());
			if (!Accounting_Integration.open(this)) {
				jLCount.setText("Could not open " + Accounting_Integration.getName());
				return;
			}
			if (jCBList.getSelectedIndex() == 0) {
				listModel.setColumnIdentifiers(new Object[] {"Item"});
				Accounting_Integration.loadItemList(this);
				ArrayList items = Accounting_Integration.getItemsAL(this, false);
				if (items != null)
					for (Object next : items) listModel.addRow(new Object[] {next});
			} else {
				listModel.setColumnIdentifiers(CUSTOMER_TAGS);
				// The customer headers are already set, so this early return leaves empty customer
				// columns beside the message.
				if (!Data_User_Settings.get_Pointer().isUsingQBIntegration()) {
					jLCount.setText("Customer list needs the QuickBooks link");
					return;
				}
				// The customers are collected in the static JniExtPkg.customersList, which the
				// loop below reads.
				Accounting_Integration.jniExtPkg.loadCustomerData(this, CUSTOMER_TAGS, "");
				for (Object next : JniExtPkg.customersList) {
					ParseXML cn = (ParseXML) next;
					Object[] row = new Object[CUSTOMER_TAGS.length];
					for (int i = 0; i < CUSTOMER_TAGS.length; i++)
						row[i] = cn.getValueOfFirstSubNode(CUSTOMER_TAGS[i]);
					listModel.addRow(row);
				}
			}
			// For example, 12 customer rows show as "12 Customers".
			jLCount.setText(listModel.getRowCount() + " " + jCBList.getSelectedItem());
		}
		finally {
			// This runs on the early returns too, so the wait cursor is always reset.
			setCursor(Cursor.getDefaultCursor());
		}
	}
}
