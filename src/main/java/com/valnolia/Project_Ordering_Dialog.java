/*
 * Shows a modal dialog where a project's proposal items get their order quantity, rate type, rate,
 * price and taxable flag, plus the customer authorization fields kept in the project's budget
 * header. The table model reads and writes the project's item records directly, so table edits
 * change the in-memory project at once. Save & Close and Print Order Confirmation both go through
 * saveAndLogChanges, which copies the form fields into the header, logs what differs and writes
 * the project file. Cancel rereads the project from disk, dropping in-memory edits made since the
 * last save.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class Project_Ordering_Dialog extends JDialog {
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	JMenuBar jMB = new JMenuBar();
	JButton jBCancel = new JButton("Cancel");
	JButton jBOK = new JButton("Save & Close");
	JButton jBPrintAck = new JButton("  Print Order Confirmation  ");
	JScrollPane jspPropItems = new JScrollPane();
	JLabel jLInst = new JLabel("Select the Order Quantity for each item you wish to order.");
	OrderingTableModel otm;
	JComboBox rjcb = new JComboBox();
	JComboBox ejcb = new JComboBox(Data_Project.RATELABELS);
	/**
	 * One renderer instance serves both combo-box columns, Quantity and Price per.
	 */
	Util_ComboBox_CellRend ucbr = new Util_ComboBox_CellRend(rjcb);
	DefaultTableCellRenderer rcr = new DefaultTableCellRenderer();
	JTable jtPropItems = new JTable();
	Data_Project project;
	JLabel jlAuth = new JLabel("Cust. Authorizer", SwingConstants.RIGHT);
	JLabel jlAuthType = new JLabel("Authorization Type", SwingConstants.RIGHT);
	JLabel jlCPO = new JLabel(user.networkdata.getCustomLabelValue(19), SwingConstants.RIGHT);
	JLabel jlAcctCode = new JLabel(user.networkdata.getCustomLabelValue(20), SwingConstants.RIGHT);
	String [] authTypes = {"", "Email", "Paper", "Fax", "Verbal", "Website"};
	JComboBox jcbAuthType = new JComboBox(authTypes);
	JComboBox jcbAuth = new JComboBox();
	JTextField jtfCPO = new JTextField();
	JTextField jtfAcctCode = new JTextField();
	JScrollPane jspComment = new JScrollPane();
	JTextArea jtaComment = new JTextArea();
	/**
	 * Total revenue captured when the dialog opens; saveAndLogChanges compares against it to
	 * detect whether table edits changed the order total.
	 */
	double startingRev = 0;

	public Project_Ordering_Dialog(Dialog parent, Data_Project inproject) {
		super(parent, false);
		super.setJMenuBar(jMB);
		jMB.setBackground(Global.colorMenuBar);
		jMB.add(jBPrintAck);
		jMB.add(Box.createHorizontalGlue());		
		jMB.add(jBCancel);
		jMB.add(jBOK);
		// With a null layout every component must be given explicit bounds, which the p3init calls
		// below do.
		super.getContentPane().setLayout(null);
		super.setTitle("Project Ordering Window");

		project = inproject;

		otm = new OrderingTableModel();
		jtPropItems.setModel(otm);
		otm.fireTableDataChanged();

		rcr.setHorizontalAlignment(SwingConstants.RIGHT);
		TableColumnModel tcm = jtPropItems.getColumnModel();
		for (int c=0; c<otm.colWidths.length; c++) {
			// Columns 3 and 4, Rate and Price, hold formatted numbers and are right-aligned.
			if (c==3 || c==4) {
				tcm.getColumn(c).setCellRenderer(rcr);
			}
			tcm.getColumn(c).setWidth(otm.colWidths[c]);
			tcm.getColumn(c).setPreferredWidth(otm.colWidths[c]);
		}

		ejcb.setEditable(true);
		ejcb.setFont(Global.D11P);
		rjcb.setEditable(true);
		rjcb.setFont(Global.D11P);
		tcm.getColumn(1).setCellRenderer(ucbr);
		// Quantity uses the model's editor, which rebuilds its choice list for the row being
		// edited.
		tcm.getColumn(1).setCellEditor(otm.quantCR);
		tcm.getColumn(2).setCellRenderer(ucbr);
		tcm.getColumn(2).setCellEditor(new DefaultCellEditor(ejcb));

		Container cp = super.getContentPane();
		Global.p3init(jLInst, cp, true, Global.D12B, 760,20,5,15);
		Global.p3init(jspPropItems, cp, true, Global.D11P, 760,255,5,35);
		
		Global.p3init(jspComment, cp, true, Global.D11P, 380,140,380,300);

		Global.p3init(jcbAuth, cp, true, Global.D11B, 265,20,110,300);
		Global.p3init(jlAuth, cp, true, Global.D11P, 100,20,5,300);
		Global.p3init(jcbAuthType, cp, true, Global.D11B, 265,20,110,325);
		Global.p3init(jlAuthType, cp, true, Global.D11P, 100,20,5,325);
		Global.p3init(jtfCPO, cp, true, Global.D11B, 150,20,110,350);
		Global.p3init(jlCPO, cp, true, Global.D11P, 100,20,5,350);
		Global.p3init(jtfAcctCode, cp, true, Global.D11B, 150,20,110,375);
		Global.p3init(jlAcctCode, cp, true, Global.D11P, 100,20,5,375);
		
		jBPrintAck.setMargin(new Insets(1,1,1,1));
		
		// The authorizer list always starts with a blank entry, then adds one entry built from the
		// customer record when the header's JOBDEPTNUM finds one.
		String custid = project.budget_Header.getStringValue("JOBDEPTNUM");
		Data_Row_Customer cust = Data_TableCustomers.get_Pointer().getCustomerRecordByID(custid);
		ArrayList v = new ArrayList();
		v.add("");
		if (cust != null) {
			v.add(cust.getVal(3) + " - " + cust.getVal(11));
		}
		jcbAuth.setModel(new DefaultComboBoxModel(v.toArray()));
	
		jcbAuthType.setEditable(true);
		jcbAuth.setEditable(true);
		jtaComment.setMargin(new Insets(2,2,2,2));
		jtaComment.setLineWrap(true);
		jtaComment.setWrapStyleWord(true);
		jtaComment.setFont(Global.D11P);
		jspComment.getViewport().add(jtaComment);
		jspComment.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jspComment.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jspPropItems.getViewport().add(jtPropItems);
		jspPropItems.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jspPropItems.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		jBCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancelAction();
			}
		});
		jBPrintAck.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				showOrderConfirm();
			}
		});
		jBOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				okAction();
			}
		});

		//Init values
		startingRev = project.getTotalRevenue();

		jtfAcctCode.setText(project.budget_Header.getStringValue("CUSTACCTCODE"));
		jtfCPO.setText(project.budget_Header.getStringValue("INVPONUM"));
		// Both combos are editable, so a stored value not in the list still shows as typed text.
		jcbAuth.setSelectedItem(project.budget_Header.getStringValue("CUSTAUTH"));
		jcbAuthType.setSelectedItem(project.budget_Header.getStringValue("CUSTAUTHTYPE"));
		jtaComment.setText(project.budget_Header.getStringValue("CUSTAUTHCMT"));
		jtaComment.setCaretPosition(0);
		
		super.setSize(780,500);
		super.setResizable(false);
		super.setLocationRelativeTo(parent);
		// Modal is set before setVisible, so setVisible blocks and the constructor does not return
		// until the dialog is hidden.
		super.setModal(true);
		super.setVisible(true);
	}

	/**
	 * Hiding the dialog releases the constructor's blocking setVisible call; the dialog is not
	 * disposed here.
	 */
	public void okAction() {
		saveAndLogChanges();
		setVisible(false);
		setModal(false);
	}
	
	/**
	 * Each form field is compared with its header value and, only when different, written back and
	 * described in one log line. For example, changing only the PO from empty to "123" yields the
	 * heading plus one line. Revenue is compared after recalculateTotals against startingRev,
	 * which is not updated here, so once the total differs from the opening value every later save
	 * logs it again. Nothing is logged or written when nothing differs.
	 */
	public void saveAndLogChanges() {		
		Data_User_Settings.get_Pointer();
		boolean orderModified  = false;
		String histLog = "Customer Order Authorization Adjusted \n";

		if (!jtfAcctCode.getText().equals(project.budget_Header.getStringValue("CUSTACCTCODE"))) {
			orderModified = true;
			histLog += "Customer Accounting Code set to: " + jtfAcctCode.getText() + "\n";
			project.budget_Header.setValue("CUSTACCTCODE", jtfAcctCode.getText());
		}
		if (!jtfCPO.getText().equals(project.budget_Header.getStringValue("INVPONUM"))) {
			orderModified = true;
			histLog += "Customer Purchase Order set to: " + jtfCPO.getText() + "\n";
			project.budget_Header.setValue("INVPONUM", jtfCPO.getText());
		}
		if (!jcbAuth.getSelectedItem().toString().equals(project.budget_Header.getStringValue("CUSTAUTH"))) {
			histLog += "Customer Authorizor set to: " + jcbAuth.getSelectedItem() + "\n";
			orderModified = true;
			project.budget_Header.setValue("CUSTAUTH", jcbAuth.getSelectedItem());
		}
		if (!jcbAuthType.getSelectedItem().toString().equals(project.budget_Header.getStringValue("CUSTAUTHTYPE"))) {
			histLog += "Customer Authorization Type set to: " + jcbAuthType.getSelectedItem() + "\n";
			orderModified = true;
			project.budget_Header.setValue("CUSTAUTHTYPE", jcbAuthType.getSelectedItem());
		}
		if (!jtaComment.getText().equals(project.budget_Header.getStringValue("CUSTAUTHCMT"))) {
			histLog += "Customer Authorization Comment set to: \n" + jtaComment.getText() + "\n";
			orderModified = true;
			project.budget_Header.setValue("CUSTAUTHCMT", jtaComment.getText());
		}
		project.recalculateTotals();
		if (startingRev != project.getTotalRevenue()) {
			histLog += "Order Total Ammount set to: " + project.getTotalB4TaxFormatted(project.getCurrencySymbol()) + "\n";
			orderModified = true;
		}		
		
		if (orderModified) {
			project.logHistoryEntry(histLog);
			project.writeFile();
		}
	}
	
	/**
	 * Saves first so the confirmation reflects the current form; the save has already happened
	 * even if the format dialog is then cancelled.
	 */
	public void showOrderConfirm() {
		String fn = "report";

		//create ParseXML report
		saveAndLogChanges();
		String sr = project.getAckHTMLNodes().getXML();
		PrintHTML out = new PrintHTML();
		String [] formats = {"html", "doc", "pdf"};
		String [] prompts = {"Web - html","Word Document - doc", "Portable Document Format - pdf"};
		String filetype = PrintHTML.formatSelectDialog(this, prompts, formats);
		// A null result means no format was chosen, so no report is produced.
		if (filetype == null) {
			return;
		}
		out.setOutputType(filetype);
		out.filename = fn;
		out.open("");
		out.write(sr);
		// The report is opened in the browser only when close reports success.
		if (out.close()) {
			out.displayInBrowser();
		};
	}
	
	public void cancelAction() {
		// Reloading from disk discards table and header edits still in memory, but anything
		// already written by an earlier print-triggered save stays.
		project.readFile();  //toss all those horrid changes
		setVisible(false);
		dispose();
	}

	//=========================================================

	private class OrderingTableModel extends AbstractTableModel {
		String [] colNames = {"Proposal Item","Quantity","Price per","Rate","Price","Taxable"};
		int [] colWidths = {310,75,110,75,75,60};
		JComboBox jcbCE = new JComboBox();

		/**
		 * Editable combo for the Quantity column: choice "0" first, then one entry per project
		 * option taken from the row item's option quantities, with "Option" plus the option number
		 * standing in for an empty quantity. With two options where option 2 is empty, the choices
		 * are "0", option 1's quantity, "Option2".
		 */
		DefaultCellEditor quantCR = new DefaultCellEditor(jcbCE) {
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				Data_Project.PIItem_Record item = project.projectItemList.get(row);
				jcbCE.removeAllItems();
				jcbCE.addItem("0");
				for (int op=1; op<=project.getOptCount(); op++) {
					String str = item.quantities.getStringValueAt(op);
					if (str.isEmpty()) {
						str = "Option" + op;
					}
					jcbCE.addItem(str);
				}
				Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
				return c;
			}
		};

		public OrderingTableModel() {
			jcbCE.setEditable(true);
			jcbCE.setFont(Global.D11P);
			// Row height is set on the dialog's table here because the model is built before the
			// table is laid out.
			jtPropItems.setRowHeight(20);
		}

		public int getRowCount() {
			return project.projectItemList.size();
		}
		public int getColumnCount() {
			return colNames.length;
		}
		public String getColumnName(int col) {
			return colNames[col];
		}
		public boolean isCellEditable(int row, int col) {
			// Only the item name column is read-only.
			return col==0?false:true;
		}
		public Class getColumnClass(int col) {
			// Returning Boolean for Taxable makes JTable render and edit it as a checkbox.
			if (col==5) { return Boolean.class; }
			return String.class;
		}
		public Object getValueAt(int row, int col) {
			Data_Project.PIItem_Record item = project.projectItemList.get(row);
			if (col == 0) return item.getStringValue("ITEMNAME");
			if (col == 1) {
				// An empty stored quantity is replaced with "0" in the item itself before it is
				// read and formatted.
				if (item.getStringValue("INVQTY").equals("")) {
					item.setInvQty("0");
				}			
				double qty = item.getInvQty();
				return Global.quantityFormat.format(qty);
			}
			if (col == 2) return item.getStringValue("INVRATETYPE");
			if (col == 3) return Global.cpuFormat.format(item.getInvCPU());
			if (col == 4) return Global.moneyFormat.format(item.getInvPrice());
			if (col == 5) return item.getInvTaxable();
			return "";
		}

		/**
		 * Column 5 expects a Boolean; any exception, such as a ClassCastException from another
		 * type, ends the method without firing a change. A successful edit refreshes the whole
		 * table rather than one cell.
		 */
		public void setValueAt(Object val, int row, int col) {
			try {
				Data_Project.PIItem_Record item = project.projectItemList.get(row);
				if (col == 0)  return;
				if (col == 1) { item.setInvQty(val.toString()); }
				if (col == 2) { item.setValue("INVRATETYPE",val.toString()); }
				if (col == 3) { item.setInvCPU(val.toString()); }
				if (col == 4) { item.setInvPrice(val.toString()); }
				if (col == 5) { item.setInvTaxable(((Boolean)val).booleanValue()); }
				fireTableDataChanged();
			} catch (Exception e) {
				return;
			}
		}
	}
}
