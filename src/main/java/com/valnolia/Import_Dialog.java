/*
 * Each time the window opens or Reload is pressed, loadList reads the package records through
 * JniExtPkg, and makeItem turns each top-level record into a row-shaped value array. existsInP3
 * flags records already in P3, and that flag sets the item's initial check state. The inner table
 * model reads the shared items list by index, so every replacement or bulk change of items is
 * followed by fireTableDataChanged. Import and Cancel only hide the dialog, so doimport,
 * selectedItems and jCBAcctCodeUpdate can still be read once it is hidden.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

//*********************************************************************************
//
//                              Import_Dialog
//
//  Lists the customers (or vendors) of the external accounting package (read
//  through JniExtPkg) for import into the P3 customer (or supplier) table.  Each
//  record becomes an ImpListItem whose values are laid out like a row of the
//  P3 table (accounting code = the package's ListID); records already in P3 (same
//  accounting code or company) are marked and not checked.  On Import the
//  checked items are in selectedItems and doimport is true.
//
//*********************************************************************************
@SuppressWarnings("serial")
public class Import_Dialog extends JDialog
{
	/**
	 * Only importAction sets this true; close (Cancel button or window close box) resets it to
	 * false.
	 */
	public boolean doimport = false;
	/**
	 * Starts checked; this class never reads it, it only carries the choice to whoever reads the
	 * dialog's fields.
	 */
	public JCheckBox jCBAcctCodeUpdate = new JCheckBox("Update P3 records that have the same accounting code");
	/**
	 * Not cleared by close, so after a cancel it may still hold an earlier selection; doimport
	 * tells the outcome.
	 */
	public ArrayList<ImpListItem> selectedItems = new ArrayList<>();

	boolean suppliers;
	/**
	 * Replaced wholesale by loadList; the table model and the count label both read it directly.
	 */
	ArrayList<ImpListItem> items = new ArrayList<>();

	JLabel jLTitle = new JLabel();
	ImportTableModel itm = new ImportTableModel();
	JTable jTList = new JTable(itm);
	JScrollPane jSPList = new JScrollPane(jTList);
	JLabel jLCount = new JLabel(" ");
	JButton jBAll = new JButton("Select All");
	JButton jBNone = new JButton("Select None");
	JButton jBReload = new JButton("Reload");
	JButton jBImport = new JButton("Import");
	JButton jBCancel = new JButton("Cancel");

	/** suppliers: import vendors into the supplier table, otherwise customers into the customer table */
	public Import_Dialog(JDialog owner, boolean modal, boolean suppliers)
	{
		super(owner, modal);
		this.suppliers = suppliers;
		String what = suppliers ? "Suppliers" : "Customers";
		setTitle("Import " + what + " from " + Accounting_Integration.getName());
		Container cp = getContentPane();
		// Null layout, so every component is placed only by the explicit size and position numbers
		// passed to Global.p3init.
		cp.setLayout(null);
		cp.setBackground(Global.colorQB);
		jLTitle.setText("Check the " + (suppliers ? "vendors" : "customers") + " to import into the " + Global.mainAppName + " " + what.toLowerCase() + ":");
		Global.p3init(jLTitle, cp, true, Global.D12B, 640, 25, 10, 5);
		Global.p3init(jSPList, cp, true, Global.D11P, 650, 330, 10, 35);
		jTList.setFont(Global.D11P);
		jTList.setRowHeight(18);
		// Columns 0 (Import) and 5 (In P3) are the Boolean checkbox columns of ImportTableModel,
		// hence the narrow caps.
		jTList.getColumnModel().getColumn(0).setMaxWidth(50);
		jTList.getColumnModel().getColumn(5).setMaxWidth(70);
		Global.p3init(jLCount, cp, true, Global.D11P, 300, 20, 10, 370);
		Global.p3init(jBAll, cp, true, Global.D11B, 100, 25, 340, 370);
		Global.p3init(jBNone, cp, true, Global.D11B, 100, 25, 450, 370);
		Global.p3init(jBReload, cp, true, Global.D11B, 100, 25, 560, 370);
		jCBAcctCodeUpdate.setOpaque(false);
		jCBAcctCodeUpdate.setSelected(true);
		Global.p3init(jCBAcctCodeUpdate, cp, true, Global.D11B, 430, 20, 10, 405);
		Global.p3init(jBCancel, cp, true, Global.D12B, 100, 30, 450, 435);
		Global.p3init(jBImport, cp, true, Global.D12B, 100, 30, 560, 435);

		jBAll.addActionListener(e -> selectAll(true));
		jBNone.addActionListener(e -> selectAll(false));
		jBReload.addActionListener(e -> loadList());
		jBImport.addActionListener(e -> importAction());
		jBCancel.addActionListener(e -> close());
		// Loading on windowOpened puts the wait cursor and any "nothing found" message over a
		// visible dialog; windowClosing goes through close so the close box acts as Cancel.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}

			public void windowOpened(WindowEvent e)
			{
				loadList();
			}
		});
		setSize(680, 510);
		setResizable(false);
		setLocationRelativeTo(owner);
	}

	private void close()
	{
		doimport = false;
		setVisible(false);
	}

	/**
	 * Also checks duplicates already in P3, unlike the initial per-item default set in makeItem.
	 */
	private void selectAll(boolean sel)
	{
		for (ImpListItem next : items) next.imprt = sel;
		itm.fireTableDataChanged();
		updateCount();
	}

	private void importAction()
	{
		// A checkbox edit still open in the cell editor is only written to imprt by setValueAt
		// when editing stops, so the last click would otherwise be lost.
		if (jTList.isEditing()) jTList.getCellEditor().stopCellEditing();
		// Fresh list each time, so items selected on an earlier Import do not carry over.
		selectedItems = new ArrayList<>();
		for (ImpListItem next : items) if (next.imprt) selectedItems.add(next);
		doimport = true;
		setVisible(false);
	}

	private void updateCount()
	{
		int n = 0;
		for (ImpListItem next : items) if (next.imprt) n++;
		// For example, 12 items with 3 checked gives "12 records, 3 checked".
		jLCount.setText(items.size() + " records, " + n + " checked");
	}

	/** Reads the list from the accounting package into ImpListItems. */
	void loadList()
	{
		// Clearing and refreshing first means a failed open leaves an empty table, not stale rows
		// from the previous load.
		items = new ArrayList<>();
		itm.fireTableDataChanged();
		// If the package cannot be opened, return before the wait cursor is set and without the
		// empty-list message.
		if (!Accounting_Integration.open(getContentPane())) return;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Fields requested per record; the address and tax tags depend on the mode and must match
		// what makeItem reads.
		String[] tags = {"ListID", "Name", "FullName", "CompanyName", "Sublevel", "IsActive", "JobTitle", "Contact",
				suppliers ? "VendorAddress" : "BillAddress", "Phone", "AltPhone", "Fax", "Email", "Cc",
				suppliers ? "VendorTaxIdent" : "ResaleNumber", "Notes"};
		JniExtPkg jni = Accounting_Integration.jniExtPkg;
		ArrayList<ParseXML> list;
		if (suppliers)
		{
			// The static list is reset before the load call fills it, so the reference taken on
			// the next line holds only this load.
			JniExtPkg.vendorsList = new ArrayList<>();
			jni.loadSupplierData(getContentPane(), tags, "");
			list = JniExtPkg.vendorsList;
		}
		else
		{
			JniExtPkg.customersList = new ArrayList<>();
			jni.loadCustomerData(getContentPane(), tags, "");
			list = JniExtPkg.customersList;
		}
		for (ParseXML next : list)
			if (next.getValue1stSubNode("Sublevel").isEmpty() || next.getValue1stSubNode("Sublevel").equals("0"))	// no Customer:Jobs
				items.add(makeItem(next));
		setCursor(Cursor.getDefaultCursor());
		itm.fireTableDataChanged();
		updateCount();
		// The package's last error, when non-empty, is appended after a line break to explain the
		// empty result.
		if (items.isEmpty())
			JOptionPane.showMessageDialog(this, "No " + (suppliers ? "vendors" : "customers") + " were found in " + Accounting_Integration.getName()
					+ (jni.getLastError().isEmpty() ? "." : ":\n" + jni.getLastError()), "Nothing to Import", JOptionPane.INFORMATION_MESSAGE);
	}

	// one package record as a row of the P3 table
	private ImpListItem makeItem(ParseXML rec)
	{
		// All slots start as "" so columns this method does not set are empty strings, never null;
		// the indices used are Data_TableCustomers constants in both modes.
		String[] v = new String[suppliers ? Data_TableSuppliers.LOCATION + 1 : Data_TableCustomers.SHORTNAME + 1];
		java.util.Arrays.fill(v, "");
		String company = rec.getValue1stSubNode("CompanyName");
		// A record with no CompanyName uses its Name as the company, both for the row and for the
		// duplicate check.
		if (company.isEmpty()) company = rec.getValue1stSubNode("Name");
		v[Data_TableCustomers.COMPANY] = company;
		v[Data_TableCustomers.CONTACT] = rec.getValue1stSubNode("Contact");
		v[Data_TableCustomers.TITLE] = rec.getValue1stSubNode("JobTitle");
		ParseXML addr = rec.getFirstSubNode(suppliers ? "VendorAddress" : "BillAddress");
		if (addr != null)
		{
			ArrayList<String> lines = new ArrayList<>();
			for (String tag : new String[]{"Addr1", "Addr2", "Addr3", "Addr4"})
			{
				String line = addr.getValue1stSubNode(tag);
				// Skips blank lines and lines equal, ignoring case, to the company or contact.
				// With company "Acme", Addr1 "ACME", Addr2 "12 Main St", Addr3 "Suite 4" and Addr4
				// "Floor 2", ADR1 becomes "12 Main St" and ADR2 "Suite 4, Floor 2".
				if (!line.isEmpty() && !line.equalsIgnoreCase(company) && !line.equalsIgnoreCase(v[Data_TableCustomers.CONTACT])) lines.add(line);
			}
			if (lines.size() > 0) v[Data_TableCustomers.ADR1] = lines.get(0);
			if (lines.size() > 1) v[Data_TableCustomers.ADR2] = String.join(", ", lines.subList(1, lines.size()));
			v[Data_TableCustomers.CITY] = addr.getValue1stSubNode("City");
			v[Data_TableCustomers.STATE] = addr.getValue1stSubNode("State");
			v[Data_TableCustomers.POST] = addr.getValue1stSubNode("PostalCode");
			v[Data_TableCustomers.COUNTRY] = addr.getValue1stSubNode("Country");
		}
		// Both email fields are lower-cased before they are stored.
		v[Data_TableCustomers.EMAIL] = rec.getValue1stSubNode("Email").toLowerCase();
		v[Data_TableCustomers.CCEMAIL] = rec.getValue1stSubNode("Cc").toLowerCase();
		v[Data_TableCustomers.PHONE] = rec.getValue1stSubNode("Phone");
		v[Data_TableCustomers.CELL] = rec.getValue1stSubNode("AltPhone");
		v[Data_TableCustomers.FAX] = rec.getValue1stSubNode("Fax");
		v[Data_TableCustomers.TAXID] = rec.getValue1stSubNode(suppliers ? "VendorTaxIdent" : "ResaleNumber");
		v[Data_TableCustomers.NOTES] = rec.getValue1stSubNode("Notes");
		v[Data_TableCustomers.ACCTCODE] = rec.getValue1stSubNode("ListID");	// same column (19) in both tables; slot 20 is left for the P3 id

		ImpListItem item = new ImpListItem(v);
		// Duplicates start unchecked, but the user can still check them in column 0.
		item.dup = existsInP3(v[Data_TableCustomers.ACCTCODE], company);
		item.imprt = !item.dup;
		return item;
	}

	/**
	 * Tries the accounting-code lookup first when the code is non-empty, then scans every P3 row
	 * for a case-insensitive company match; an empty company therefore matches any P3 row whose
	 * company is empty.
	 */
	private boolean existsInP3(String acctCode, String company)
	{
		if (suppliers)
		{
			Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();
			if (!acctCode.isEmpty() && dts.getSupplierRecordByEAC(acctCode) != null) return true;
			for (Data_Table_Row next : dts.table.values())
				if (next.getVal(Data_TableSuppliers.COMPANY).equalsIgnoreCase(company)) return true;
			return false;
		}
		Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
		if (!acctCode.isEmpty() && dtc.getCustomerRecordByEAC(acctCode) != null) return true;
		for (Data_Table_Row next : dtc.table.values())
			if (next.getVal(Data_TableCustomers.COMPANY).equalsIgnoreCase(company)) return true;
		return false;
	}

	/**
	 * Inner class reading the dialog's items list, so row indices are positions in that list.
	 */
	class ImportTableModel extends AbstractTableModel
	{
		final String[] cols = {"Import", "Company", "Contact", "Email", "Code", "In P3"};

		public int getRowCount() { return items.size(); }
		public int getColumnCount() { return cols.length; }
		public String getColumnName(int col) { return cols[col]; }
		/**
		 * Boolean class for columns 0 and 5 makes JTable draw them as checkboxes; only column 0 is
		 * editable.
		 */
		public Class<?> getColumnClass(int col) { return (col == 0 || col == 5) ? Boolean.class : String.class; }
		public boolean isCellEditable(int row, int col) { return col == 0; }

		public Object getValueAt(int row, int col)
		{
			ImpListItem it = items.get(row);
			switch (col)
			{
				case 0: return it.imprt;
				case 1: return it.values[Data_TableCustomers.COMPANY];
				case 2: return it.values[Data_TableCustomers.CONTACT];
				case 3: return it.values[Data_TableCustomers.EMAIL];
				case 4: return it.values[Data_TableCustomers.ACCTCODE];
				// Column 5, the "In P3" duplicate flag.
				default: return it.dup;
			}
		}

		public void setValueAt(Object val, int row, int col)
		{
			if (col != 0) return;
			// Any value other than Boolean.TRUE, including null, unchecks the item; the count
			// label is refreshed after each toggle.
			items.get(row).imprt = Boolean.TRUE.equals(val);
			updateCount();
		}
	}
}
