/*
 * A modal picker for rate cards that are active and available for orders, sorted by name. After
 * the dialog returns, the caller reads the chosen card from the rateCard field. Each constructor
 * first checks the user's RateCard setting. If the setting is off, the constructor only shows a
 * message and returns, leaving rateCard null and the dialog unshown. Otherwise initialize lays out
 * the dialog, preselects the row matching lastRCID and shows it modal, so the constructor blocks
 * until Select, Cancel or a double click hides it. View Specs opens a separate modal text window
 * and leaves the selection unchanged.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

public class RateCard_Selector_Dialog extends JDialog {
	/**
	 * The table model's constructor resets this table's filters and sort order.
	 */
	Data_TableRateCards dtrc = Data_TableRateCards.get_Pointer();

	JButton jBCancel = new JButton("Cancel"),
		jBSelect = new JButton("Select"),
		jBViewSpecs = new JButton("View Specs");
	JScrollPane jSPRCList = new JScrollPane();
	JLabel jLInst = new JLabel("Select a RateCard from the list and click Select.");

	/**
	 * Field initializers run before the constructor body, so the filters are applied and the
	 * results loaded even when the user check then fails.
	 */
	RCSelection_TableModel rcstm = new RCSelection_TableModel();
	JTable jTRCList = new JTable(rcstm);

	/**
	 * Null until selectAction loads a card, and set back to null by cancelAction.
	 */
	Data_RateCard rateCard;
	/**
	 * File name of the card to preselect. Only the three-argument constructor sets it.
	 */
	String lastRCID = "";
	/**
	 * May be null, in which case selectAction skips the supplier check.
	 */
	Data_Row_Supplier preferedSupplier = null;

	public RateCard_Selector_Dialog(Dialog parent, Data_Row_Supplier sr) {
		// The dialog starts non-modal; initialize makes it modal just before showing it, which
		// makes the constructor block.
		super(parent, false);
		preferedSupplier = sr;
		if (!Data_User_Settings.get_Pointer().isRateCardUser()) {
			JOptionPane.showMessageDialog(parent,
				"Sorry, the RateCard sub-system is not available for \n" +
				"your account. Please see your system administrator to \n" +
				"enable the RateCard sub-system for your account.",
				"RateCards Disabled",
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		initialize(parent);
	}

	/**
	 * Same as the two-argument constructor, but also records ratecardID so that card's row is
	 * highlighted.
	 */
	public RateCard_Selector_Dialog(Dialog parent, Data_Row_Supplier sr, String ratecardID) {
		super(parent, false);
		preferedSupplier = sr;
		lastRCID = ratecardID;
		if (!Data_User_Settings.get_Pointer().isRateCardUser()) {
			JOptionPane.showMessageDialog(parent,
				"Sorry, the RateCard sub-system is not available for \n" +
				"your account. Please see your system administrator to \n" +
				"enable the RateCard sub-system for your account.",
				"RateCards Disabled",
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		initialize(parent);
	}

	private void initialize(Dialog parent) {

		getContentPane().setLayout(null);
		this.setTitle("RateCard Selector");

		Global.p3init(jLInst, getContentPane(), true, Global.D10P, 280, 20, 5, 10);

		Global.p3init(jSPRCList, getContentPane(), true, Global.D10P, 280, 280, 5, 30);
		Global.p3init(jBCancel, getContentPane(), true, Global.D12B, 90, 25, 5, 320);
		Global.p3init(jBViewSpecs, getContentPane(), true, Global.D12B, 90, 25, 100, 320);
		Global.p3init(jBSelect, getContentPane(), true, Global.D12B, 90, 25, 195, 320);

		jSPRCList.getViewport().add(jTRCList);
		jSPRCList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jSPRCList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jBViewSpecs.setMargin(new Insets(1,1,1,1));

		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelAction();
			}
		});

		jBViewSpecs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSpecs();
			}
		});

		jBSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAction();
			}
		});

		jTRCList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) selectAction();
			}
		});

// Highlight the ratecard that has been used for this order

		Collection<Data_Table_Row> vals = dtrc.getResults().values();
		// Index i is used directly as the table row. This relies on the iteration order of these
		// values matching dtrc's row order.
		Data_Table_Row[] va = vals.toArray(new Data_Table_Row[vals.size()]);
		for (int i = 0; i < va.length; i++) {
			if (va[i].getVal(Data_TableRateCards.FILENAME).equals(lastRCID)) {
				jTRCList.getSelectionModel().setSelectionInterval(i,i);
				Rectangle rect = jTRCList.getVisibleRect();
				// The top of row i is i times the row height; with 16-pixel rows, row 12 starts at
				// y 192. The visible width and height are kept, so that row scrolls into view.
				rect.y = i * jTRCList.getRowHeight();
				jTRCList.scrollRectToVisible(rect);
				// Only the first row whose file name matches is selected.
				break;
			}
		}

		setSize(305, 400);
		setLocationRelativeTo(parent);
		setModal(true);
		// Blocks here until a handler hides the dialog.
		setVisible(true);
	}

	public void selectAction() {
		int sel = jTRCList.getSelectedRow();
		// Pressing Select with no row selected acts like Cancel: rateCard is cleared and the
		// dialog is disposed.
		if (sel==-1) { cancelAction(); return; }
		String fn = dtrc.getValueAt(sel, Data_TableRateCards.FILENAME).toString();
		rateCard=new Data_RateCard(fn);
		rateCard.readFile();
		if (preferedSupplier!=null) {
			// The supplier mismatch only triggers a warning; the card stays selected.
			if (!rateCard.hasSupplier(preferedSupplier)) {
				JOptionPane.showMessageDialog(rootPane, "The RateCard you selected does not contain \n" +
					"pricing from your selected supplier.", "Preferred Supplier Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
		// Hiding the dialog ends the modal wait in initialize and returns control to whoever built
		// the dialog, with rateCard still set.
		setVisible(false);
		setModal(false);
	}

	public void viewSpecs() {
		int sel = jTRCList.getSelectedRow();
		if (sel==-1) return;
		String fn = dtrc.getValueAt(sel, Data_TableRateCards.FILENAME).toString();
		// Read a separate RateCard object straight from its file
		Data_RateCard rc=new Data_RateCard(fn);
		rc.readFile();
		// The specs window gets the dialog that contains the button as its parent.
		Util_TextAreaDialog utad=new Util_TextAreaDialog(Global.getParentDialog(jBViewSpecs), false);
		utad.setTitle("Specs for: " + rc.toString());
		utad.jta.setBackground(Global.colorGeneralPanelBG);
		utad.setText(rc.getSpecsText());
		utad.setSize(400, 300);
		utad.setLocationRelativeTo(jBViewSpecs);
		utad.setModal(true);
		utad.setVisible(true);
		rc=null;
	}

	public void cancelAction() {
		// Clears rateCard so the caller sees null after a cancel, even if a card was loaded
		// earlier.
		rateCard = null;
		setVisible(false);
		dispose();
	}

	private class RCSelection_TableModel extends AbstractTableModel {

		public RCSelection_TableModel() {
			// Initial filters: active RateCards available for orders, sorted by name.
			dtrc.clearFilters();
			dtrc.setStringFilter(dtrc.getColumnInfo(Data_TableRateCards.ACTIVE), 0, "Active");
			dtrc.setStringFilter(dtrc.getColumnInfo(Data_TableRateCards.STATUS), 0, "Available for Orders");
			Data_Table.ColumnInfo sci = dtrc.getColumnInfo(Data_TableRateCards.NAME);
			dtrc.setSortation(sci, true, 0);
			// The results are built once here, before the table is first drawn.
			dtrc.getResults();
		}

		public int getRowCount() {
			return dtrc.getRowCount();
		}
		public int getColumnCount() { return 1; }
		public String getColumnName(int col) {
			return "RateCard Name";
		}
		/**
		 * The table has a single column, so col is ignored and every cell shows the NAME field.
		 */
		public Object getValueAt(int row, int col) {
			return dtrc.getValueAt(row, Data_TableRateCards.NAME);
		}
	}

}
