/*
 * Drives the running desktop program through its Swing dialogs to check that rate cards,
 * suppliers, customers, items, papers and tax rates are created, copied, edited, exported,
 * imported and deleted, and that each change reaches its table or record file in the work folder.
 * A test posts a UI action with invokeLater, waits for the dialog it opens with win or confirm,
 * fills fields on the event thread and presses buttons, then compares in-memory table rows with
 * file text. Small helpers share this flow: answer dismisses message boxes, chooseFile drives file
 * choosers, and closeStrays in the finally blocks disposes dialogs left up so later tests start
 * from a known state. The program is started once for the class and its tables and settings are
 * shared, so tests use distinct record names and put back the enterprise settings and limits they
 * change.
 */
package com.valnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J47-J61: rate cards, suppliers, customers, items, papers and tax rates through the running program. */
public class RecordsTest
{
	/**
	 * Runs once before any test; every test then shares the same program, windows, tables and work
	 * folder, so none may assume an empty table.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
	}

	static String read(File f) throws Exception
	{
		// Reads the whole file as UTF-8; the tests search this text for names and for
		// id-plus-DELETE lines.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** RateCards > New RateCard, give it a name, Save & Close; returns the saved file name. */
	static String newRateCard(String name) throws Exception
	{
		// createNewRateCard is posted with invokeLater so this thread stays free to wait for the
		// dialog it opens; the file name is taken from the dialog's card before the save, and the
		// name is typed on the event thread.
		List_Panel_Combined lpc = Global.mainApplicationPanel.lpc;
		SwingUtilities.invokeLater(() -> lpc.createNewRateCard());
		RateCard_Manager_Dialog d = win(RateCard_Manager_Dialog.class);
		String fn = d.rateCard.getFileName();
		P3TestApp.onEdt(() -> d.jTFName.setText(name));
		P3TestApp.click(d, "Save & Close", true);
		// Waiting until the dialog is hidden lets the save finish before the caller reads the
		// file.
		P3TestApp.waitFor(() -> !d.isShowing());
		return fn;
	}

	static boolean fileHas(File f, String text)
	{
		// Any read failure, such as the file not existing yet, counts as not found, so this can be
		// polled inside waitFor without throwing.
		try
		{
			return read(f).contains(text);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	static int rowOf(String fn) throws Exception
	{
		List_Panel_RateCards list = Global.mainApplicationPanel.lpc.rcList;
		// A one-element array carries the row out of the lambda, which may only capture
		// effectively final locals.
		int[] row = new int[1];
		P3TestApp.onEdt(() -> {
			// Re-filtering and sorting first makes a card saved moments ago part of the model; a
			// card not listed gives -1, which j52 asserts after deletion.
			list.mltm.reFilterAndSort();
			row[0] = list.mltm.getRowFor(fn);
		});
		return row[0];
	}

	// J47: a new rate card is saved with its name in the job folder and listed on the Rate Cards tab;
	// opened again it shows the saved name and the file is locked while it is open.
	@Test
	void j47NewRateCardIsSavedAndListed() throws Exception
	{
		// The returned name must start with RateCard and, resolved against the work folder, must
		// exist and contain the typed name.
		String fn = newRateCard("Records Card 47");
		File f = new File(P3TestApp.workDir, fn);
		assertTrue(fn.startsWith("RateCard") && f.exists(), "rate card file " + f);
		assertTrue(read(f).contains("Records Card 47"), "name saved");
		int row = rowOf(fn);
		assertTrue(row >= 0, "listed on the Rate Cards tab");

		List_Panel_RateCards list = Global.mainApplicationPanel.lpc.rcList;
		// The row is selected before openRecord so that card is the one opened.
		P3TestApp.onEdt(() -> list.jTMainList.setRowSelectionInterval(row, row));
		SwingUtilities.invokeLater(() -> list.openRecord());
		RateCard_Manager_Dialog d = win(RateCard_Manager_Dialog.class);
		try
		{
			// The name field is filled after the dialog shows, so it is polled rather than read
			// once.
			P3TestApp.waitFor(() -> "Records Card 47".equals(d.jTFName.getText()));
			assertFalse(d.readOnly, "opened for editing");
			assertTrue(d.rateCard.isLocked(), "locked while open");
			P3TestApp.onEdt(() -> d.jTANotes.setText("notes 47"));

			// RateCard > Change Units of Measure: the choice is written to the file at once
			SwingUtilities.invokeLater(() -> d.jmiUnits.doClick());
			// Change Units of Measure raises a message box titled Units of Measure Selector; its
			// first combo box gets the entry at index 2 of Global.optsmet, and the file must then
			// hold METRIC as 2, the same index.
			javax.swing.JDialog u = P3TestApp.waitFor(() -> confirm("Units of Measure Selector"));
			P3TestApp.onEdt(() -> P3TestApp.find(u, javax.swing.JComboBox.class).get(0).setSelectedItem(Global.optsmet[2]));
			P3TestApp.click(u, "OK", false);
			P3TestApp.waitFor(() -> !u.isShowing());
			// The empty event-thread task lets events queued by the OK press run before a fresh
			// Data_RateCard reads the file, which must already show the units without the dialog
			// being saved.
			P3TestApp.onEdt(() -> {});
			Data_RateCard saved = new Data_RateCard(fn);
			assertTrue(saved.readFile());
			assertEquals(2, saved.getbyteValue("METRIC"), "units saved");
		}
		finally
		{
			// Leftover dialogs are closed and the card saved even after a failed assertion, so it
			// is not left open for later tests.
			closeStrays(d);
			if (d.isShowing()) P3TestApp.click(d, "Save & Close", true);
		}
		// The notes typed above reach the file only through Save & Close, which the finally block
		// has just run.
		assertTrue(read(f).contains("notes 47"), "edit saved");
	}

	// J51: RateCards > Copy RateCard (summary selection) makes a new rate card file with the copy's name; both are listed.
	@Test
	void j51CopyRateCard() throws Exception
	{
		String fn = newRateCard("Records Card 51");
		int row = rowOf(fn);
		List_Panel_Combined lpc = Global.mainApplicationPanel.lpc;
		P3TestApp.onEdt(() -> {
			// The Rate Cards tab is selected along with the row, and the test waits until
			// List_Panel_RateCards.currentRateCard names this card before asking for the copy.
			lpc.setSelectedComponent(lpc.rcList);
			lpc.rcList.jTMainList.setRowSelectionInterval(row, row);
		});
		P3TestApp.waitFor(() -> List_Panel_RateCards.currentRateCard != null && fn.equals(List_Panel_RateCards.currentRateCard.getFileName()));
		SwingUtilities.invokeLater(() -> lpc.copyRateCard());
		Copy_RateCard_Dialog c = win(Copy_RateCard_Dialog.class);
		P3TestApp.onEdt(() -> c.jtfNewName.setText("Records Copy 51"));
		// Make Copy opens a RateCard_Manager_Dialog on the new card; its file name must differ
		// from the source and both must stay listed.
		P3TestApp.click(c, "Make Copy", false);
		RateCard_Manager_Dialog d = win(RateCard_Manager_Dialog.class);
		String copy = d.rateCard.getFileName();
		P3TestApp.waitFor(() -> "Records Copy 51".equals(d.jTFName.getText()));
		P3TestApp.click(d, "Save & Close", true);
		assertFalse(copy.equals(fn), "a new file");
		assertTrue(read(new File(P3TestApp.workDir, copy)).contains("Records Copy 51"));
		assertTrue(rowOf(copy) >= 0, "copy listed");
		assertTrue(rowOf(fn) >= 0, "source still listed");
	}

	// J52: RateCards > Delete RateCard asks, renames the file to .DEL and drops it from the list; "No" keeps it.
	@Test
	void j52DeleteRateCard() throws Exception
	{
		String fn = newRateCard("Records Card 52");
		File f = new File(P3TestApp.workDir, fn);
		List_Panel_Combined lpc = Global.mainApplicationPanel.lpc;
		// The same steps run twice: No first, which must keep the file, then Yes; the row is
		// looked up again on each pass.
		for (String answer : new String[] {"No", "Yes"})
		{
			int row = rowOf(fn);
			assertTrue(row >= 0);
			P3TestApp.onEdt(() -> {
				lpc.setSelectedComponent(lpc.rcList);
				lpc.rcList.jTMainList.setRowSelectionInterval(row, row);
			});
			SwingUtilities.invokeLater(() -> lpc.deleteRateCard());
			javax.swing.JDialog q = P3TestApp.waitFor(() -> confirm("Confirm RateCard Deletion"));
			P3TestApp.click(q, answer, false);
			P3TestApp.waitFor(() -> !q.isShowing());
			P3TestApp.onEdt(() -> {});
			if (answer.equals("No")) assertTrue(f.exists(), "kept after No");
		}
		// The deleted file is the old name without its last four characters plus .DEL, so a name
		// ending in .abc ends in .DEL instead.
		File del = new File(P3TestApp.workDir, fn.substring(0, fn.length() - 4) + ".DEL");
		// The rename may trail the closed message box, so the test waits for the .DEL file before
		// checking the old one is gone.
		P3TestApp.waitFor(() -> del.exists());
		assertFalse(f.exists(), "renamed away");
		assertEquals(-1, rowOf(fn), "gone from the list");
	}

	// J53: Suppliers > New Supplier saves the record to the supplier table; Copy Supplier saves a "(COPY)";
	// Delete Supplier asks and removes it from the table file.
	@Test
	void j53SupplierAddCopyDelete() throws Exception
	{
		File tdt = new File(P3TestApp.workDir, "DT03_Suppliers.tdt");
		// With true this opens a new supplier record first; after its Save & Close the supplier
		// list dialog appears.
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(true));
		Supplier_Record_Dialog r = win(Supplier_Record_Dialog.class);
		P3TestApp.onEdt(() -> {
			r.jTFCompany.setText("Records Supply 53");
			r.jTFEmail.setText("sup53@example.test");
		});
		// Button captions are given exactly as the dialogs show them, spaces included.
		P3TestApp.click(r, " Save & Close ", false);
		Supplier_List_Dialog l = win(Supplier_List_Dialog.class);
		try
		{
			Data_Row_Supplier sup = P3TestApp.waitFor(() -> supplier("Records Supply 53"));
			assertEquals("sup53@example.test", sup.getVal(Data_TableSuppliers.EMAIL));
			// The table file is written after the in-memory record appears, so the file check
			// polls too.
			P3TestApp.waitFor(() -> fileHas(tdt, "Records Supply 53"));
			assertTrue(read(tdt).contains("Records Supply 53"), "saved to the supplier table file");

			select(l, sup);
			// Copy prefills the company with (COPY) appended; the saved copy must get an id in
			// value 0 of its own.
			SwingUtilities.invokeLater(() -> l.CopyRecordClicked());
			Supplier_Record_Dialog c = win(Supplier_Record_Dialog.class);
			P3TestApp.waitFor(() -> "Records Supply 53 (COPY)".equals(c.jTFCompany.getText()));
			P3TestApp.click(c, " Save & Close ", false);
			Data_Row_Supplier copy = P3TestApp.waitFor(() -> supplier("Records Supply 53 (COPY)"));
			assertFalse(copy.getVal(0).equals(sup.getVal(0)), "a record of its own");
			assertTrue(P3TestApp.waitFor(() -> fileHas(tdt, "Records Supply 53 (COPY)")));

			select(l, copy);
			SwingUtilities.invokeLater(() -> l.jButton_DeleteMouseClicked());
			answer("Confirm Delete", "Yes");
			P3TestApp.waitFor(() -> supplier("Records Supply 53 (COPY)") == null);
			// Deletion is checked as a line holding the copy's id, a tab and DELETE in the table
			// file, not by the name vanishing from it.
			assertTrue(read(tdt).contains(copy.getVal(0) + "\tDELETE"), "deletion written");
			assertNotNull(supplier("Records Supply 53"), "the original stays");

			// Edit Supplier Category answered OK with the name as it was keeps the category
			String category = Data_Network.getListValuesAL(30).get(0);
			SwingUtilities.invokeLater(() -> l.actionEditCategory());
			answer("Category Selector", "OK");
			answer("Input", "OK");
			assertEquals(0, Data_User_Settings.get_Pointer().networkdata.load());
			assertTrue(Data_Network.getListValuesAL(30).contains(category), category + " still listed");
		}
		finally
		{
			// Leftover dialogs are closed before the list is, so a failed step does not block
			// later tests.
			closeStrays(l);
			if (l.isShowing()) P3TestApp.click(l, "    Close    ", true);
		}
	}

	static Data_Row_Supplier supplier(String company)
	{
		// Linear search of the in-memory supplier table by company; the first match is returned,
		// and null lets a waitFor keep polling.
		for (Data_Table_Row row : Data_TableSuppliers.get_Pointer().getRecords())
			if (company.equals(row.getVal(Data_TableSuppliers.COMPANY))) return (Data_Row_Supplier) row;
		return null;
	}

	static void select(Supplier_List_Dialog l, Data_Row_Supplier sup) throws Exception
	{
		// Re-filtering, lookup, listing check and selection run in one event-thread task, so the
		// row index cannot change before it is selected.
		P3TestApp.onEdt(() -> {
			l.supplierListTableModel.reFilterAndSort();
			int row = l.supplierListTableModel.findRowFor(sup);
			assertTrue(row >= 0, "listed: " + sup);
			l.jTSuppliers.setRowSelectionInterval(row, row);
		});
	}

	/** Picks this file in the file chooser that is up and approves it. */
	static void chooseFile(File f) throws Exception
	{
		// Every showing dialog is searched for a JFileChooser by component type, whatever its
		// title; null until one is up keeps the wait going.
		javax.swing.JFileChooser fc = P3TestApp.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof javax.swing.JDialog)
					for (javax.swing.JFileChooser c : P3TestApp.find((javax.swing.JDialog) w, javax.swing.JFileChooser.class))
						return c;
			return null;
		});
		P3TestApp.onEdt(() -> {
			// Setting the file and then approving selects it without typing into the chooser's
			// fields.
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	// J54: Supplier-List > Export Supplier Data writes a tab-delimited file with the header and every supplier;
	// Get Import Template writes the header only.
	@Test
	void j54SupplierExportAndTemplate() throws Exception
	{
		// The new supplier makes sure at least this one row is exported.
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(true));
		Supplier_Record_Dialog r = win(Supplier_Record_Dialog.class);
		P3TestApp.onEdt(() -> r.jTFCompany.setText("Records Supply 54"));
		P3TestApp.click(r, " Save & Close ", false);
		Supplier_List_Dialog l = win(Supplier_List_Dialog.class);
		File out = new File(P3TestApp.workDir, "records-suppliers.txt");
		File tmpl = new File(P3TestApp.workDir, "records-template.xls");
		try
		{
			P3TestApp.waitFor(() -> supplier("Records Supply 54"));
			SwingUtilities.invokeLater(() -> l.jmiExport.doClick());
			// Each export asks for an extension, then a file, then confirms with Export Complete;
			// the answers follow that order.
			answer("Extension Selector", ".txt");
			chooseFile(out);
			answer("Export Complete", "OK");
			String text = read(out);
			// With N suppliers in the table the file must have N + 1 lines, the header plus one
			// per supplier; split drops trailing empty strings, so a final newline adds no line.
			String[] lines = text.split("\n");
			assertTrue(lines[0].contains("\t"), "header row");
			assertTrue(text.contains("Records Supply 54"), "the supplier is exported");
			assertEquals(Data_TableSuppliers.get_Pointer().getRecords().size() + 1, lines.length, "one line per supplier");

			SwingUtilities.invokeLater(() -> l.jmiGetTemp.doClick());
			answer("Extension Selector", ".xls");
			chooseFile(tmpl);
			answer("Export Complete", "OK");
			// The template's only line must equal the export's header line.
			assertEquals(lines[0], read(tmpl).split("\n")[0]);
			assertEquals(1, read(tmpl).split("\n").length, "template: header only");
		}
		finally
		{
			closeStrays(l);
			if (l.isShowing()) P3TestApp.click(l, "    Close    ", true);
		}
	}

	// J56: Customers > New Customer saves the record; the list edit dialog shows it; Delete Customer removes it.
	@Test
	void j56CustomerAddEditDelete() throws Exception
	{
		File tdt = new File(P3TestApp.workDir, "DT03_Customers.tdt");
		// With true this opens a new customer record first, then the customer list after Save &
		// Close.
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.openCustomerList(true));
		Customer_Record_Dialog r = win(Customer_Record_Dialog.class);
		P3TestApp.onEdt(() -> {
			r.jTFCompany.setText("Records Client 56");
			r.jTFEmail.setText("client56@example.test");
		});
		P3TestApp.click(r, "Save & Close", false);
		Customer_List_Dialog l = win(Customer_List_Dialog.class);
		try
		{
			Data_Row_Customer cust = P3TestApp.waitFor(() -> customer("Records Client 56"));
			assertEquals("client56@example.test", cust.getVal(Data_TableCustomers.EMAIL));
			P3TestApp.waitFor(() -> fileHas(tdt, "Records Client 56"));
			assertTrue(read(tdt).contains("Records Client 56"), "saved to the customer table file");

			selectCustomer(l, cust);
			// Editing goes through the list's edit action on the selected row; the renamed company
			// must show up both in the table and in its file.
			SwingUtilities.invokeLater(() -> l.jButtonEdit_CustomerActionPerformed());
			Customer_Record_Dialog e = win(Customer_Record_Dialog.class);
			P3TestApp.waitFor(() -> "Records Client 56".equals(e.jTFCompany.getText()));
			P3TestApp.onEdt(() -> e.jTFCompany.setText("Records Client 56b"));
			P3TestApp.click(e, "Save & Close", false);
			P3TestApp.waitFor(() -> customer("Records Client 56b"));
			assertTrue(P3TestApp.waitFor(() -> fileHas(tdt, "Records Client 56b")), "edit saved");

			// a supplier relationship added in the record and made "Required" is saved with that type
			Data_Row_Supplier sup = Data_TableSuppliers.get_Pointer().createNewRecord("");
			sup.setVal(Data_TableSuppliers.COMPANY, "Records Supply 56");
			selectCustomer(l, customer("Records Client 56b"));
			SwingUtilities.invokeLater(() -> l.jButtonEdit_CustomerActionPerformed());
			Customer_Record_Dialog rel = win(Customer_Record_Dialog.class);
			SwingUtilities.invokeLater(() -> rel.jBAddSuppPref.doClick());
			answer("Choose Supplier", "OK");
			P3TestApp.waitFor(() -> rel.jTTargSup.getRowCount() == 1);
			// Column 1 of the first relationship row takes the label for REQUIRED.
			P3TestApp.onEdt(() -> rel.jTTargSup.setValueAt(Data_TableCSRelation.TYPE_LABELS[Data_TableCSRelation.REQUIRED], 0, 1));
			P3TestApp.click(rel, "Save & Close", false);
			Data_Table_Row relation = P3TestApp.waitFor(() -> {
				for (Data_Table_Row row : Data_TableCSRelation.get_Pointer().getRecords())
					if (cust.getVal(0).equals(row.getVal(Data_TableCSRelation.CUSTOMERID))) return row;
				return null;
			});
			File csr = new File(P3TestApp.workDir, "DT03_CSRelation.tdt");
			// The relation line must hold customer id, supplier id and the REQUIRED constant,
			// tab-separated in that order.
			assertTrue(P3TestApp.waitFor(() -> fileHas(csr, cust.getVal(0) + "\t" + relation.getVal(Data_TableCSRelation.SUPPLIERID) + "\t"
					+ Data_TableCSRelation.REQUIRED)), "type saved");

			selectCustomer(l, customer("Records Client 56b"));
			SwingUtilities.invokeLater(() -> l.deleteCustomer());
			answer("Confirm Deletion", "Yes");
			P3TestApp.waitFor(() -> customer("Records Client 56b") == null);
			// Deletion is written as the customer id, a tab and DELETE.
			assertTrue(read(tdt).contains(cust.getVal(0) + "\tDELETE"), "deletion written");
		}
		finally
		{
			closeStrays(l);
			if (l.isShowing()) P3TestApp.click(l, "    Close    ", true);
		}
	}

	// J57: Customer-List > Export Customer Data writes every customer below a header row.
	@Test
	void j57CustomerExport() throws Exception
	{
		// The new customer makes sure at least this one row is exported.
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.openCustomerList(true));
		Customer_Record_Dialog r = win(Customer_Record_Dialog.class);
		P3TestApp.onEdt(() -> r.jTFCompany.setText("Records Client 57"));
		P3TestApp.click(r, "Save & Close", false);
		Customer_List_Dialog l = win(Customer_List_Dialog.class);
		File out = new File(P3TestApp.workDir, "records-customers.xls");
		try
		{
			P3TestApp.waitFor(() -> customer("Records Client 57"));
			SwingUtilities.invokeLater(() -> l.jmiExport.doClick());
			answer("Extension Selector", ".xls");
			chooseFile(out);
			answer("Export Complete", "OK");
			String text = read(out);
			assertTrue(text.contains("Records Client 57"));
			// As for suppliers, N customers give N + 1 lines, the header plus one per customer.
			assertEquals(Data_TableCustomers.get_Pointer().getRecords().size() + 1, text.split("\n").length);
		}
		finally
		{
			closeStrays(l);
			if (l.isShowing()) P3TestApp.click(l, "    Close    ", true);
		}
	}

	static Data_Row_Customer customer(String company)
	{
		// Linear search of the customer table by company; null when none matches.
		for (Data_Table_Row row : Data_TableCustomers.get_Pointer().getRecords())
			if (company.equals(row.getVal(Data_TableCustomers.COMPANY))) return (Data_Row_Customer) row;
		return null;
	}

	static void selectCustomer(Customer_List_Dialog l, Data_Row_Customer cust) throws Exception
	{
		// Filter, lookup and selection share one event-thread task so the row cannot shift in
		// between.
		P3TestApp.onEdt(() -> {
			l.CustomersTM.reFilterAndSort();
			int row = l.CustomersTM.findRowFor(cust);
			assertTrue(row >= 0, "listed: " + cust);
			l.jTCustomersList.setRowSelectionInterval(row, row);
		});
	}

	// J55: "Supplier Network" on the supplier list opens the P3 browser on the supplier network page of the
	// enterprise portal's domain; with no portal address set the user is told so (no crash).
	@Test
	void j55SupplierNetwork() throws Exception
	{
		// The portal address is kept here and put back in finally, since enterpriseData is shared
		// with every other test.
		Data_Record ent = Data_User_Settings.get_Pointer().networkdata.enterpriseData;
		String before = ent.getStringValue("portal_url");
		// With false only the supplier list opens, no new record.
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(false));
		Supplier_List_Dialog l = win(Supplier_List_Dialog.class);
		try
		{
			// With an empty address, Supplier Network must show a P3Browser message saying there
			// is no web address instead of opening a browser.
			ent.setValue("portal_url", "");
			P3TestApp.click(l, "Supplier Network", false);
			javax.swing.JDialog msg = P3TestApp.waitFor(() -> confirm("P3Browser"));
			assertTrue(P3TestApp.find(msg, JOptionPane.class).get(0).getMessage().toString().contains("No web address"));
			P3TestApp.click(msg, "OK", false);
			P3TestApp.waitFor(() -> !msg.isShowing());

			// The expected page is on the portal's domain without its first host label, at the
			// supplier profile list path with a query.
			ent.setValue("portal_url", "https://acme.p3portal.test/portal/home");
			P3TestApp.click(l, "Supplier Network", false);
			Print_Dialog b = win(Print_Dialog.class);
			// Yields null until the viewer panel exists and its address field is filled.
			String url = P3TestApp.waitFor(() -> b.docViewerPanel == null || b.docViewerPanel.jTFURL.getText().isEmpty() ? null : b.docViewerPanel.jTFURL.getText());
			assertTrue(url.startsWith("https://p3portal.test/portal/supplier/profile/list?"), url);
			P3TestApp.onEdt(() -> b.dispose());
		}
		finally
		{
			ent.setValue("portal_url", before);
			closeStrays(l);
			if (l.isShowing()) P3TestApp.click(l, "    Close    ", true);
		}
	}

	/** Disposes any dialog still up other than keep (after a failure), naming it on the output. */
	static void closeStrays(java.awt.Window keep) throws Exception
	{
		// Each leftover title is printed so the output shows which dialog was left behind, then
		// the dialog is disposed on the event thread.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w != keep && w.isShowing() && w instanceof javax.swing.JDialog)
			{
				System.out.println("[RecordsTest] closing stray dialog " + ((javax.swing.JDialog) w).getTitle());
				P3TestApp.onEdt(() -> w.dispose());
			}
	}

	// J58: Items > Item List, "New Record" saves the item to the item table; Delete Record asks and removes it.
	@Test
	void j58ItemListAddDelete() throws Exception
	{
		// Items are checked in DT03_Items.tdt of the work folder.
		File tdt = new File(P3TestApp.workDir, "DT03_Items.tdt");
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.launchItemListManager());
		Item_List_Dialog l = win(Item_List_Dialog.class);
		try
		{
			P3TestApp.click(l, "New Record", false);
			Item_Editor_Dialog e = win(Item_Editor_Dialog.class);
			P3TestApp.onEdt(() -> {
				e.jtfDesc.setText("Records Item 58");
				// jcbG1 takes Div58, later read back as column 3 of the item row; column 2 must be
				// Y for a new item.
				e.jcbG1.setSelectedItem("Div58");
			});
			P3TestApp.click(e, "Save & Close", false);
			Data_Table_Row item = P3TestApp.waitFor(() -> item("Records Item 58"));
			assertEquals("Div58", item.getValue(3));
			assertEquals("Y", item.getValue(2), "new items are active");
			assertTrue(P3TestApp.waitFor(() -> fileHas(tdt, "Records Item 58")), "saved to the item table file");

			P3TestApp.onEdt(() -> {
				// setFilter refreshes the table, then rows are matched by identity with the
				// record, since the view order is not known.
				l.setFilter();
				for (int r = 0; r < l.jtItems.getRowCount(); r++)
					if (l.dti.getTableItemRecord(r) == item) l.jtItems.setRowSelectionInterval(r, r);
			});
			SwingUtilities.invokeLater(() -> l.jmiDelete.doClick());
			answer("Delete Record Confirmation", "Yes");
			P3TestApp.waitFor(() -> item("Records Item 58") == null);
			// Deletion is written as the item id in column 0, a tab and DELETE.
			assertTrue(read(tdt).contains(item.getValue(0) + "\tDELETE"), "deletion written");
		}
		finally
		{
			closeStrays(l);
			if (l.isShowing()) P3TestApp.click(l, "Close", true);
		}
	}

	static Data_Table_Row item(String desc)
	{
		// Matches the description in column 7 of the item rows; null when none matches.
		for (Data_Table_Row row : Data_TableItems.get_Pointer().getRecords())
			if (desc.equals(row.getValue(7))) return row;
		return null;
	}

	// J61: Tax Rate Manager > Add Tax Rate saves a rate (acronym cut to 3 letters, rate kept numeric) and lists it;
	// Cancel in the editor saves nothing; Delete Tax Rate removes it.
	@Test
	void j61TaxRates() throws Exception
	{
		File tdt = new File(P3TestApp.workDir, "DT03_TaxRates.tdt");
		// The tax rate list is built directly with the main frame as owner, on the event thread.
		SwingUtilities.invokeLater(() -> new TaxRates_List(Global.mainFrameHome));
		TaxRates_List l = win(TaxRates_List.class);
		try
		{
			SwingUtilities.invokeLater(() -> l.jmiAdd.doClick());
			TaxRate_Editor_Dialog e = win(TaxRate_Editor_Dialog.class);
			P3TestApp.onEdt(() -> {
				// The fields filter their input: RT61 must end as RT6 and 0.0x75 as 0.075, the
				// acronym cut to three characters and the non-numeric character dropped.
				e.jTFAcronym.setText("RT61");
				e.jTFDescription.setText("Records Tax 61");
				e.jTFValue.setText("0.0x75");
			});
			assertEquals("RT6", e.jTFAcronym.getText());
			assertEquals("0.075", e.jTFValue.getText());
			P3TestApp.click(e, "Save & Close", false);
			Data_Table_Row rate = P3TestApp.waitFor(() -> taxRate("Records Tax 61"));
			// The stored value is the filtered text, 0.075.
			assertEquals("0.075", rate.getValue(Data_TableTaxRates.VALUE));
			assertTrue(P3TestApp.waitFor(() -> fileHas(tdt, "Records Tax 61")), "saved to the tax rate table file");
			P3TestApp.onEdt(() -> l.reFilterAndSort());
			assertTrue(tableHas(l.jTMainTable, "Records Tax 61"), "listed");

			SwingUtilities.invokeLater(() -> l.jmiAdd.doClick());
			TaxRate_Editor_Dialog c = win(TaxRate_Editor_Dialog.class);
			P3TestApp.onEdt(() -> c.jTFDescription.setText("Records Tax 61 cancelled"));
			// Cancel must close the editor without adding a row with the cancelled description.
			P3TestApp.click(c, "Cancel", false);
			P3TestApp.waitFor(() -> !c.isShowing());
			// Queued events are flushed before checking that nothing was added.
			P3TestApp.onEdt(() -> {});
			assertEquals(null, taxRate("Records Tax 61 cancelled"));

			P3TestApp.onEdt(() -> {
				// The row is found by its first column; the test then waits until selectedObject
				// is this exact row before Delete.
				l.reFilterAndSort();
				for (int r = 0; r < l.jTMainTable.getRowCount(); r++)
					if ("Records Tax 61".equals(String.valueOf(l.jTMainTable.getValueAt(r, 0)))) l.jTMainTable.setRowSelectionInterval(r, r);
			});
			P3TestApp.waitFor(() -> l.selectedObject == rate);
			SwingUtilities.invokeLater(() -> l.jmiDelete.doClick());
			P3TestApp.waitFor(() -> taxRate("Records Tax 61") == null);
			// Deletion is written as the rate's id, a tab and DELETE.
			assertTrue(read(tdt).contains(rate.getValue(0) + "\tDELETE"), "deletion written");
		}
		finally
		{
			closeStrays(l);
			if (l.isShowing()) P3TestApp.click(l, "Close", true);
		}
	}

	static Data_Table_Row taxRate(String desc)
	{
		// Matches the DESCRIPTION column; null when none matches.
		for (Data_Table_Row row : Data_TableTaxRates.get_Pointer().getRecords())
			if (desc.equals(row.getValue(Data_TableTaxRates.DESCRIPTION))) return row;
		return null;
	}

	static boolean tableHas(javax.swing.JTable t, String text)
	{
		// Compares every cell's String.valueOf text, so a null cell reads as null and never
		// matches a name.
		for (int r = 0; r < t.getRowCount(); r++)
			for (int c = 0; c < t.getColumnCount(); c++)
				if (text.equals(String.valueOf(t.getValueAt(r, c)))) return true;
		return false;
	}

	// J48: the rate card's supplier "Select" makes the supplier a bidder; "Send RFQ" e-mails the RFQ PDF through the
	// comm server; the supplier answers there and "Update Prices" brings the price into the rate card.
	@Test
	void j48RateCardRfqAndPrices() throws Exception
	{
		String email = "ratesup48@example.test";
		// The helper leaves the card dialog open with one bidder and the quantity 2500.
		RateCard_Manager_Dialog d = cardWithBidder("Records Card 48", "Records Rates 48", email);
		try
		{
			Data_RateCard rc = d.rateCard;
			// The outbox and rfqs folders live under serverDir; the rfqs names present before
			// sending are kept so the new RFQ folder can be told apart.
			File outbox = new File(P3TestApp.serverDir, "outbox");
			File rfqs = new File(P3TestApp.serverDir, "rfqs");
			// list() gives null when the folder does not exist yet, taken as empty.
			String[] rfqsBefore = rfqs.list() == null ? new String[0] : rfqs.list();
			// Send RFQ opens the print dialog, whose Send Email opens the send dialog holding the
			// PDF path.
			SwingUtilities.invokeLater(() -> d.jBSendRFQ.doClick());
			Job_Print_Dialog pd = win(Job_Print_Dialog.class);
			press(pd, "Send Email");
			Send_Email_Now_Dialog send = win(Send_Email_Now_Dialog.class);
			File pdf = new File(send.pdfPath);
			press(send, "Send");
			P3TestApp.waitFor(() -> !send.isShowing());
			// Yes to the status reminder must move the card to the second default status,
			// defaultRateCardStatii[1].
			answer("Status Update Reminder", "Yes");
			P3TestApp.waitFor(() -> Data_Network.defaultRateCardStatii[1].equals(rc.getStatus()));
			P3TestApp.onEdt(() -> pd.dispose());

			// The newest outbox folder ending in -RFQ is taken only when its message is addressed
			// to this supplier, so mail from other tests is not picked up.
			File mail = P3TestApp.waitFor(() -> newest(outbox, "-RFQ") != null && msgTo(newest(outbox, "-RFQ"), email) ? newest(outbox, "-RFQ") : null);
			// The PDF named by the send dialog must be inside that mail folder, and the bid gets a
			// sent date.
			assertTrue(new File(mail, pdf.getName()).isFile(), "RFQ PDF attached: " + java.util.Arrays.toString(mail.list()));
			assertFalse(rc.getBid(0).bidSentDateString().isEmpty(), "bid sent date");
			java.util.List<String> before = java.util.Arrays.asList(rfqsBefore);
			File rfqDir = P3TestApp.waitFor(() -> {
				for (File f : rfqs.listFiles()) if (!before.contains(f.getName())) return f;
				return null;
			});
			String rfq = read(new File(rfqDir, "rfq.xml"));
			// The quantity 2500 appears in the RFQ XML with a thousands separator.
			assertTrue(rfq.contains("2,500"), rfq);

			// Cuts out the whole BidParms element, from its opening tag to the end of its closing
			// tag whose 11 characters are added to the index, then fills an empty Values element
			// with 987.65 under v0q0f0 as the supplier's answer.
			String bidparms = rfq.substring(rfq.indexOf("<BidParms"), rfq.indexOf("</BidParms>") + 11)
					.replaceAll("<Values\\s*/>", "<Values><v0q0f0>987.65</v0q0f0></Values>");
			// The answer is posted as the supplier's side would, naming the RFQ by its folder
			// name; the reply must start with OK.
			assertTrue(post("/rfq/answer", "rfqid=" + enc(rfqDir.getName()) + "&bidparms=" + enc(bidparms)).startsWith("OK"));
			SwingUtilities.invokeLater(() -> d.jBGetPrices.doClick());
			AdminPriceGet_Dialog apg = win(AdminPriceGet_Dialog.class);
			press(apg, "Get Prices");
			// Get Prices writes progress to jTAOutput and ends with Done.; the output must then
			// report one new response and the first bid cell must hold 987.65.
			P3TestApp.waitFor(() -> apg.jTAOutput.getText().contains("Done."));
			String out = apg.jTAOutput.getText();
			press(apg, "Close");
			P3TestApp.waitFor(() -> !apg.isShowing());
			assertTrue(out.contains("1 new price responses"), out);
			assertTrue(rc.getBid(0).bidReceived(), "bid received");
			assertEquals("987.65", rc.getBid(0).getPriceMatrix().getBidValueString(0, 0, 0));
		}
		finally
		{
			closeStrays(d);
			if (d.isShowing()) P3TestApp.click(d, "Save & Close", true);
		}
	}

	// J48: prices typed by hand into an unlocked rate card's Compare grid ("Enable Bid Editing", the RFQ grid locked
	// on the first price) are all in the bid after Save & Close, the first one too.
	@Test
	void j48PricesTypedIntoTheCompareGridAreKept() throws Exception
	{
		// The extra quantity 5000 gives two quantities, so the grid has a first column plus one
		// price column each, three in all.
		RateCard_Manager_Dialog d = cardWithBidder("Records Card 48 Typed", "Records Rates 48 Typed", "ratesup48t@example.test", "5000");
		String fn = d.rateCard.getFileName();
		try
		{
			P3TestApp.onEdt(() -> d.jTPMain.setSelectedComponent(d.jPCompare));
			press(d, "Enable Bid Editing");
			P3TestApp.waitFor(() -> d.ctm.isEditable());
			assertEquals(3, d.jTCompGrid.getColumnCount(), "a price column for each quantity");
			// The first price goes through invokeLater because it raises the Confirm RFQ Locking
			// box; once that is answered, the second price is set directly on the event thread.
			SwingUtilities.invokeLater(() -> d.jTCompGrid.setValueAt("180.00", 0, 1));
			answer("Confirm RFQ Locking", "Yes");
			P3TestApp.onEdt(() -> d.jTCompGrid.setValueAt("540.00", 0, 2));
			assertTrue(d.rateCard.getRFQTemplate().isLocked(), "RFQ grid locked");
			P3TestApp.click(d, "Save & Close", true);
			P3TestApp.waitFor(() -> !d.isShowing());
		}
		finally
		{
			closeStrays(d);
			if (d.isShowing()) P3TestApp.click(d, "Save & Close", true);
		}
		// The card is read back from its file after the dialog closed, so both prices must have
		// been saved; the middle index 0 or 1 picks the quantity.
		Data_RateCard saved = new Data_RateCard(fn);
		assertTrue(saved.readFile());
		assertEquals("180.00", saved.getBid(0).getPriceMatrix().getBidValueString(0, 0, 0));
		assertEquals("540.00", saved.getBid(0).getPriceMatrix().getBidValueString(0, 1, 0));
	}

	/** A supplier of its own, and a new rate card (left open) with the quantity 2500 (and these more) and that supplier
	 * picked as bidder with "Select". */
	static RateCard_Manager_Dialog cardWithBidder(String card, String company, String email, String... more) throws Exception
	{
		// The supplier is made through the dialog flow, and the list that follows is closed before
		// the rate card is created.
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(true));
		Supplier_Record_Dialog r = win(Supplier_Record_Dialog.class);
		P3TestApp.onEdt(() -> {
			r.jTFCompany.setText(company);
			r.jTFEmail.setText(email);
		});
		P3TestApp.click(r, " Save & Close ", false);
		Supplier_List_Dialog l = win(Supplier_List_Dialog.class);
		Data_Row_Supplier sup = P3TestApp.waitFor(() -> supplier(company));
		P3TestApp.onEdt(() -> l.closeWindow());

		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.lpc.createNewRateCard());
		RateCard_Manager_Dialog d = win(RateCard_Manager_Dialog.class);
		Data_RateCard rc = d.rateCard;
		P3TestApp.onEdt(() -> {
			d.jTFName.setText(card);
			// A quantity row is added only when the template has none, 2500 goes in row 0 and each
			// extra quantity in the rows after it; a version row named Standard is ensured the
			// same way.
			if (rc.getRFQTemplate().qtm.getRowCount() == 0) rc.getRFQTemplate().qtm.addNewRowAt(-1);
			d.jTQuantities.setValueAt("2500", 0, 0);
			for (int i = 0; i < more.length; i++)
			{
				rc.getRFQTemplate().qtm.addNewRowAt(i);
				d.jTQuantities.setValueAt(more[i], i + 1, 0);
			}
			if (rc.getRFQTemplate().vtm.getRowCount() == 0) rc.getRFQTemplate().vtm.setNumRows(1);
			d.jTVersions.setValueAt("Standard", 0, 0);
		});
		// The selector lists suppliers; the row is selected and one synthetic click at (5, 5) on
		// the table goes to supplier_TableMouseClicked before Save & Close.
		SwingUtilities.invokeLater(() -> d.openSupplierSelector());
		Supplier_List_Dialog pick = win(Supplier_List_Dialog.class);
		P3TestApp.onEdt(() -> {
			int row = pick.supplierListTableModel.findRowFor(sup);
			pick.jTSuppliers.setRowSelectionInterval(row, row);
			pick.supplier_TableMouseClicked(new java.awt.event.MouseEvent(pick.jTSuppliers, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
		P3TestApp.click(pick, " Save & Close ", false);
		P3TestApp.waitFor(() -> !pick.isShowing());
		// The bidder list must end with exactly one entry, carrying the supplier's e-mail.
		P3TestApp.waitFor(() -> rc.bidder_List.size() == 1);
		assertEquals(email, rc.getBid(0).getStringValue("BDEMAIL"));
		return d;
	}

	// J49: "Create Job Order" on a rate card makes a new job for the rate card's supplier with the card's lines
	// as order items; the job is saved, listed, and the rate card notes the order in its history.
	@Test
	void j49OrderFromRateCard() throws Exception
	{
		RateCard_Manager_Dialog d = cardWithBidder("Records Card 49", "Records Rates 49", "ratesup49@example.test");
		Job_Record_Data job;
		try
		{
			Data_RateCard rc = d.rateCard;
			P3TestApp.onEdt(() -> d.jTPMain.setSelectedComponent(d.jPCompare));	// 45.00 for the 2500, typed into the Compare grid
			press(d, "Enable Bid Editing");
			P3TestApp.waitFor(() -> d.ctm.isEditable());
			SwingUtilities.invokeLater(() -> d.jTCompGrid.setValueAt("45.00", 0, 1));
			answer("Confirm RFQ Locking", "Yes");
			// Ordering comes after the lock, so the test waits until the RFQ template reports
			// locked.
			P3TestApp.waitFor(() -> rc.getRFQTemplate().isLocked());
			SwingUtilities.invokeLater(() -> d.jBNewOrder.doClick());
			RateCard_Ordering_Dialog o = win(RateCard_Ordering_Dialog.class);
			P3TestApp.onEdt(() -> o.jCBshowcpm.doClick());	// the unit price shown per 1000: 18.00
			// Select All then Create Job-Order opens the Job Manager on a new job.
			press(o, "Select All");
			press(o, "Create Job-Order");
			Job_Record_Master_Dialog m = win(Job_Record_Master_Dialog.class);
			job = m.job;
			// Five passes of answerDialogs, 100 ms apart, clear prompts that may come up as the
			// Job Manager fills in.
			for (int i = 0; i < 5; i++)
			{
				P3TestApp.answerDialogs();
				Thread.sleep(100);
			}
			P3TestApp.click(m, "   Save & Close   ", false);
			P3TestApp.waitFor(() -> !m.isShowing());
			// Once the job is saved, the rate card's HISTORY must gain a New Job Order Created
			// entry.
			P3TestApp.waitFor(() -> rc.getStringValue("HISTORY").contains("New Job Order Created"));
			assertTrue(job.job_Record.getStringValue("PRJDESC").startsWith("Records Card 49"), job.job_Record.getStringValue("PRJDESC"));
			assertEquals(1, job.bidder_List.size(), "the rate card's supplier");
			assertEquals("ratesup49@example.test", job.bidder_List.get(0).getStringValue("BDEMAIL"));
			String xml = read(new File(P3TestApp.workDir, job.targetname));
			assertTrue(xml.contains(rc.getFileName()), "order lines point at the rate card");
			assertTrue(xml.contains("2500") || xml.contains("2,500"), "the card's quantity is ordered");
			// 45.00 was typed for 2500 units, which is 45.00 / 2.5 = 18.00 per 1000; 2.5 × 18.00
			// gives back the order price 45.00.
			assertEquals(45.0, P3Util.stringToDouble(job.job_Record.getStringValue("ORDPRICE")), 0.001, "2500 at 18.00 per 1000");
			List_Panel_Combined lpc = Global.mainApplicationPanel.lpc;
			boolean[] listed = new boolean[1];
			// The new job may be listed as an RFQ or as an order, so both lists are refreshed and
			// searched.
			P3TestApp.onEdt(() -> {
				lpc.rfqList.mltm.reFilterAndSort();
				lpc.orderList.mltm.reFilterAndSort();
				listed[0] = lpc.rfqList.mltm.getRowFor(job.targetname) >= 0 || lpc.orderList.mltm.getRowFor(job.targetname) >= 0;
			});
			assertTrue(listed[0], "listed");
		}
		finally
		{
			closeStrays(d);
			if (d.isShowing()) P3TestApp.click(d, "Save & Close", true);
		}
	}

	// J50: RateCard > Export RateCard Data writes one row per bid value (bid id, value id, ..., price); the same
	// rows, priced, come back with Import RateCard Data; rows with an unknown bid are rejected.
	@Test
	void j50ExportImportRateCardData() throws Exception
	{
		RateCard_Manager_Dialog d = cardWithBidder("Records Card 50", "Records Rates 50", "ratesup50@example.test");
		try
		{
			Data_RateCard rc = d.rateCard;
			File folder = new File(P3TestApp.workDir, "records-export50");
			folder.mkdirs();
			// The chooser gets the folder and the confirmation is answered No; the data file is
			// then found by its name prefix and .xls suffix.
			SwingUtilities.invokeLater(() -> d.jmiExport.doClick());
			chooseFile(folder);
			answer("Export Confirmation", "No");
			File xls = P3TestApp.waitFor(() -> {
				File[] fs = folder.listFiles((dir, n) -> n.startsWith("RateCard_RFQ_Data_Records Card 50_") && n.endsWith(".xls"));
				return fs != null && fs.length == 1 ? fs[0] : null;
			});
			String[] rows = read(xls).split("\n");
			assertEquals(1, rows.length, java.util.Arrays.toString(rows));
			// Limit -1 keeps trailing empty cells. One bidder, one quantity and one version give a
			// single row whose first cell is the bid index and second the value id.
			String[] cells = rows[0].split("\t", -1);
			String bidId = rc.getBid(0).getBidIndex();
			assertEquals(bidId, cells[0]);
			assertEquals("v0q0f0", cells[1]);

			File in = new File(folder, "import.txt");
			// Two import lines of seven tab-separated cells: the first uses the real bid index
			// with 555.25 in the last cell, the second the unknown bid id nobid.
			Files.write(in.toPath(), (bidId + "\tv0q0f0\ts\tv\t2500\tf\t555.25\n" + "nobid\tv0q0f0\ts\tv\t2500\tf\t1.00\n").getBytes(StandardCharsets.UTF_8));
			SwingUtilities.invokeLater(() -> d.jmiImport.doClick());
			chooseFile(in);
			javax.swing.JDialog res = P3TestApp.waitFor(() -> confirm("Data Import Results"));
			String msg = P3TestApp.find(res, JOptionPane.class).get(0).getMessage().toString();
			answer("Data Import Results", "OK");
			// The results must count one imported line and one invalid bid id, and the first bid
			// cell must now hold 555.25.
			assertTrue(msg.contains("Lines Imported: 1") && msg.contains("Invalid Bid ID: 1"), msg);
			assertEquals("555.25", rc.getBid(0).getPriceMatrix().getBidValueString(0, 0, 0));
		}
		finally
		{
			closeStrays(d);
			if (d.isShowing()) P3TestApp.click(d, "Save & Close", true);
		}
	}

	static boolean msgTo(File mail, String email)
	{
		// A mail folder matches when its message.txt holds a To: header for this address.
		return fileHas(new File(mail, "message.txt"), "To: " + email);
	}

	/** Clicks the button once it shows and is enabled (a dialog fills itself in after it opens). */
	static void press(java.awt.Container c, String text) throws Exception
	{
		// Polls until a button with this exact text is both showing and enabled, then clicks it.
		P3TestApp.waitFor(() -> P3TestApp.find(c, javax.swing.AbstractButton.class).stream().anyMatch(b -> text.equals(b.getText()) && b.isShowing() && b.isEnabled()));
		P3TestApp.click(c, text, false);
	}

	static String enc(String s)
	{
		// URL-encodes as UTF-8 for the form body.
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** A plain form POST to the comm-server stand-in, as the supplier's side does. */
	static String post(String path, String form) throws Exception
	{
		// The base is everything in comUrl before /p3script, with the given path appended.
		java.net.URL url = new java.net.URL(P3TestApp.comUrl.substring(0, P3TestApp.comUrl.indexOf("/p3script")) + path);
		// The cast requires the address to be https.
		javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) url.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// Reading the input stream completes the request and returns the whole reply as UTF-8.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The newest outbox message whose folder name ends so. */
	static File newest(File dir, String suffix)
	{
		// null when the folder does not exist.
		String[] names = dir.list();
		if (names == null) return null;
		// Names are sorted ascending and scanned from the end, so the last matching name in that
		// order wins; a folder without message.txt is skipped.
		java.util.Arrays.sort(names);
		for (int i = names.length - 1; i >= 0; i--)
			if (names[i].endsWith(suffix) && new File(new File(dir, names[i]), "message.txt").exists()) return new File(dir, names[i]);
		return null;
	}

	/** A supplier of the "paper" category, made with the supplier record's "Add Category". */
	static Data_Row_Supplier paperSupplier(String company) throws Exception
	{
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(true));
		Supplier_Record_Dialog r = win(Supplier_Record_Dialog.class);
		P3TestApp.onEdt(() -> r.jTFCompany.setText(company));
		// addCategory raises New Category Dialog; its first text field gets paper.
		SwingUtilities.invokeLater(() -> r.addCategory());
		javax.swing.JDialog in = P3TestApp.waitFor(() -> confirm("New Category Dialog"));
		P3TestApp.onEdt(() -> P3TestApp.find(in, javax.swing.JTextField.class).get(0).setText("paper"));
		P3TestApp.click(in, "OK", false);
		P3TestApp.waitFor(() -> !in.isShowing());
		P3TestApp.click(r, " Save & Close ", false);
		Supplier_List_Dialog l = win(Supplier_List_Dialog.class);
		Data_Row_Supplier sup = P3TestApp.waitFor(() -> supplier(company));
		P3TestApp.onEdt(() -> l.closeWindow());
		// Column 17 of the saved supplier row must then include paper.
		assertTrue(sup.getVal(17).contains("paper"), "paper category: " + sup.getVal(17));
		return sup;
	}

	/** A line of the paper supplier's price file: id, size, brand, stock type, unit of measure, basis weight and type, first rate. */
	static String paperLine(String id, String size, String stock, String rate)
	{
		// 38 blank cells joined by commas give 37 commas; cells 1 to 6, 10 and 28 are filled, so
		// cell 0 stays empty and the rate sits in cell 10.
		String[] c = new String[38];
		java.util.Arrays.fill(c, "");
		c[1] = id;
		c[2] = size;
		c[3] = "Records Brand";
		c[4] = stock;
		c[5] = "1000";
		c[6] = "80";
		c[28] = "1";
		c[10] = rate;
		return String.join(",", c);
	}

	/** Papers List > Utilities > Import of this file for this supplier; returns the results message. */
	static String importPapers(Papers_List pl, Data_Row_Supplier sup, File csv) throws Exception
	{
		// The supplier is picked in the first combo box of Supplier Selector, confirmed with Yes,
		// the file chosen, and the results message read before it is dismissed.
		SwingUtilities.invokeLater(() -> pl.jmiImport.doClick());
		javax.swing.JDialog sel = P3TestApp.waitFor(() -> confirm("Supplier Selector"));
		P3TestApp.onEdt(() -> P3TestApp.find(sel, javax.swing.JComboBox.class).get(0).setSelectedItem(sup));
		P3TestApp.click(sel, "OK", false);
		answer("Confirm Supplier", "Yes");
		chooseFile(csv);
		javax.swing.JDialog res = P3TestApp.waitFor(() -> confirm("Paper Import Results"));
		String msg = P3TestApp.find(res, JOptionPane.class).get(0).getMessage().toString();
		answer("Paper Import Results", "OK");
		return msg;
	}

	static Data_Row_Paper paper(String id)
	{
		// Matches the paper id in column 22; null when none matches.
		for (Data_Table_Row row : Data_TablePapers.get_Pointer().getRecords())
			if (id.equals(row.getVal(22))) return (Data_Row_Paper) row;
		return null;
	}

	// J59: Papers > Papers List > Utilities > Import reads a paper supplier's price file: sheet stock is added for
	// that supplier, other stock types are skipped; importing again updates the existing paper (saved).
	@Test
	void j59ImportPaperPriceList() throws Exception
	{
		// The PapersList enterprise value is kept, set to Y for the test and put back in finally.
		String feature = Data_User_Settings.getEnterpriseString("PapersList");
		Data_User_Settings.get_Pointer().networkdata.enterpriseData.setValue("PapersList", "Y");	// an enterprise with the paper list
		Data_Row_Supplier sup = paperSupplier("Records Paper 59");
		File csv = new File(P3TestApp.workDir, "records-papers59.csv");
		// Two lines after a header: P59-001 is stock type S at 40.00, P59-002 type R at 9.00; only
		// the S line may be added.
		Files.write(csv.toPath(), ("header\n" + paperLine("P59-001", "12x18", "S", "40.00") + "\n" + paperLine("P59-002", "30", "R", "9.00")).getBytes(StandardCharsets.UTF_8));
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.launchPapersList());
		Papers_List pl = win(Papers_List.class);
		try
		{
			String msg = importPapers(pl, sup, csv);
			assertTrue(msg.contains("Added:1") && msg.contains("Skipped:1"), msg);
			Data_Row_Paper p = paper("P59-001");
			assertNotNull(p, "imported");
			// Column 21 holds the supplier id and column 20 the supplier name.
			assertEquals(sup.getVal(0), p.getVal(21), "the paper's supplier");
			assertEquals("Records Paper 59", p.getVal(20));
			assertEquals(null, paper("P59-002"), "roll stock skipped");
			File tdt = new File(P3TestApp.workDir, "DT03_Papers.tdt");
			assertTrue(fileHas(tdt, "P59-001"), "saved to the paper table file");

			// The file is rewritten with the same id at 45.50, so the second import must update,
			// not add.
			Files.write(csv.toPath(), ("header\n" + paperLine("P59-001", "12x18", "S", "45.50")).getBytes(StandardCharsets.UTF_8));
			msg = importPapers(pl, sup, csv);
			assertTrue(msg.contains("Added:0") && msg.contains("Updated:1"), msg);
			// getPriceFor(1000) must return the new rate.
			assertEquals(45.50, paper("P59-001").getPriceFor(1000), 0.001);
			assertTrue(P3TestApp.waitFor(() -> fileHas(tdt, "45.50")), "the new price is saved");
		}
		finally
		{
			closeStrays(pl);
			if (pl.isShowing()) P3TestApp.click(pl, "Close", true);
			Data_User_Settings.get_Pointer().networkdata.enterpriseData.setValue("PapersList", feature);
		}
	}

	// J60: Papers > Order Paper: the picked paper and sheet count become a new job ordered from the paper's supplier
	// at the list price; the job opens in the Job Manager.
	@Test
	void j60OrderPaper() throws Exception
	{
		// The PapersList value is kept and set back at the end of the test.
		String feature = Data_User_Settings.getEnterpriseString("PapersList");
		Data_User_Settings.get_Pointer().networkdata.enterpriseData.setValue("PapersList", "Y");	// an enterprise with the paper list
		Data_Row_Supplier sup = paperSupplier("Records Paper 60");
		File csv = new File(P3TestApp.workDir, "records-papers60.csv");
		Files.write(csv.toPath(), ("header\n" + paperLine("P60-001", "12x18", "S", "40.00")).getBytes(StandardCharsets.UTF_8));
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.launchPapersList());
		Papers_List pl = win(Papers_List.class);
		// The import runs through the same list dialog, which is closed before Order Paper opens
		// its own.
		importPapers(pl, sup, csv);
		P3TestApp.click(pl, "Close", true);
		Data_Row_Paper p = P3TestApp.waitFor(() -> paper("P60-001"));

		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.orderPaper());
		Papers_List ol = win(Papers_List.class);
		// The list fills after it opens, so the test waits until the imported paper is among the
		// rows.
		P3TestApp.waitFor(() -> {
			for (int r = 0; r < ol.jTPaperPrices.getRowCount(); r++)
				if (ol.dtPapers.getPaperRecord(r) == p) return true;
			return false;
		});
		P3TestApp.onEdt(() -> {
			for (int r = 0; r < ol.jTPaperPrices.getRowCount(); r++)
				if (ol.dtPapers.getPaperRecord(r) == p) ol.jTPaperPrices.setRowSelectionInterval(r, r);
			// 5000 sheets at 40.00 per 1000: recalculatePrice is called after typing, and the
			// order price must come to 5 × 40.00 = 200.00.
			ol.jTFSheetCount.setText("5000");
			ol.recalculatePrice();
		});
		assertEquals(p, ol.selectedPaper);
		P3TestApp.click(ol, "Order", false);
		Job_Record_Master_Dialog m = win(Job_Record_Master_Dialog.class);
		Job_Record_Data job = m.job;
		// Same five passes as in j49 for prompts while the Job Manager opens.
		for (int i = 0; i < 5; i++)
		{
			P3TestApp.answerDialogs();
			Thread.sleep(100);
		}
		P3TestApp.click(m, "   Save & Close   ", false);
		P3TestApp.waitFor(() -> !m.isShowing());
		assertEquals(1, job.bidder_List.size());
		// The single bidder's BDSUPINX must be the paper supplier's id.
		assertEquals(sup.getVal(0), job.bidder_List.get(0).getStringValue("BDSUPINX"), "ordered from the paper's supplier");
		assertEquals("5000", job.job_Record.getStringValue("ORDQUANT"));
		assertEquals(200.0, P3Util.stringToDouble(job.job_Record.getStringValue("ORDPRICE")), 0.001, "40.00 per 1000 sheets");
		assertTrue(read(new File(P3TestApp.workDir, job.targetname)).contains("Paper Order"), "job saved");
		Data_User_Settings.get_Pointer().networkdata.enterpriseData.setValue("PapersList", feature);
	}

	// J53: the licence's supplier cap (maxsuppliers): once reached, New Supplier is refused and nothing is added.
	@Test
	void j53SupplierCapRefusesNewSupplier() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(true));
		Supplier_Record_Dialog r = win(Supplier_Record_Dialog.class);
		P3TestApp.onEdt(() -> r.jTFCompany.setText("Records Cap 53"));
		P3TestApp.click(r, " Save & Close ", false);
		Supplier_List_Dialog l0 = win(Supplier_List_Dialog.class);
		P3TestApp.waitFor(() -> supplier("Records Cap 53"));
		P3TestApp.onEdt(() -> l0.closeWindow());

		// The cap is set to the current table size, so one more supplier would exceed it; the old
		// cap is put back in finally.
		int before = user.maxsuppliers;
		int count = Data_TableSuppliers.get_Pointer().table.size();
		user.maxsuppliers = count;
		try
		{
			SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(true));
			javax.swing.JDialog err = P3TestApp.waitFor(() -> confirm("Supplier Add Error"));
			// The refusal names the cap: the message must contain more than N suppliers, N being
			// the table size.
			assertTrue(P3TestApp.find(err, JOptionPane.class).get(0).getMessage().toString().contains("more than " + count + " suppliers"));
			answer("Supplier Add Error", "OK");
			Supplier_List_Dialog l = win(Supplier_List_Dialog.class);
			// After OK the supplier list opens but no record dialog may be showing, and the table
			// size must stay the same.
			for (java.awt.Window w : java.awt.Window.getWindows())
				assertFalse(w instanceof Supplier_Record_Dialog && w.isShowing(), "no record dialog");
			P3TestApp.onEdt(() -> l.closeWindow());
			assertEquals(count, Data_TableSuppliers.get_Pointer().table.size(), "nothing added");
		}
		finally
		{
			user.maxsuppliers = before;
		}
	}

	// J56: a customer's business rule "Minimum Suppliers to Send RFQ" (with the enterprise's business rules on)
	// stops an RFQ of that customer's job that goes to fewer suppliers; Cancel sends nothing.
	@Test
	void j56CustomerMinimumSuppliersRule() throws Exception
	{
		Data_Record ent = Data_User_Settings.get_Pointer().networkdata.enterpriseData;
		// The business-rules switch is kept, turned on for this test and put back in finally.
		String rules = ent.getStringValue("CSBRSystemOnOff");
		ent.setValue("CSBRSystemOnOff", "Y");
		Job_Record_Master_Dialog master = null;
		try
		{
			SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.openCustomerList(true));
			Customer_Record_Dialog r = win(Customer_Record_Dialog.class);
			P3TestApp.onEdt(() -> {
				r.jTFCompany.setText("Records Rules 56");
				// Minimum suppliers 2, which must be saved as MINSUPS4RFQ.
				r.uQFMinSuppliers.setValue("2");
			});
			P3TestApp.click(r, "Save & Close", false);
			Customer_List_Dialog cl = win(Customer_List_Dialog.class);
			Data_Row_Customer cust = P3TestApp.waitFor(() -> customer("Records Rules 56"));
			assertEquals("2", cust.getVal(Data_TableCustomers.MINSUPS4RFQ));
			P3TestApp.click(cl, "    Close    ", true);

			SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(true));
			Supplier_Record_Dialog sr = win(Supplier_Record_Dialog.class);
			P3TestApp.onEdt(() -> {
				sr.jTFCompany.setText("Records Rules Supplier 56");
				sr.jTFEmail.setText("rules56@example.test");
			});
			P3TestApp.click(sr, " Save & Close ", false);
			Supplier_List_Dialog sl = win(Supplier_List_Dialog.class);
			Data_Row_Supplier sup = P3TestApp.waitFor(() -> supplier("Records Rules Supplier 56"));
			P3TestApp.onEdt(() -> sl.closeWindow());

			SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.lpc.createNewJob());
			Job_Record_Master_Dialog m = win(Job_Record_Master_Dialog.class);
			master = m;
			for (int i = 0; i < 5; i++)
			{
				P3TestApp.answerDialogs();
				Thread.sleep(100);
			}
			Job_Record_Data job = m.job;
			P3TestApp.onEdt(() -> {
				job.job_Record.setValue("JOBDEPTNUM", cust.getVal(0));	// the job's customer
				// A quantity row is added only when none exists, then 1000 is set in it.
				if (m.jPRFQ.jTQuantities.getRowCount() == 0) job.dataRFQMatrix.qtm.addNewRowAt(-1);
				m.jPRFQ.jTQuantities.setValueAt("1000", 0, 0);
			});
			// One supplier is picked the same way as in cardWithBidder, leaving a single bidder
			// against a minimum of two.
			SwingUtilities.invokeLater(() -> m.selectSuppliers());
			Supplier_List_Dialog pick = win(Supplier_List_Dialog.class);
			P3TestApp.onEdt(() -> {
				int row = pick.supplierListTableModel.findRowFor(sup);
				pick.jTSuppliers.setRowSelectionInterval(row, row);
				pick.supplier_TableMouseClicked(new java.awt.event.MouseEvent(pick.jTSuppliers, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			});
			P3TestApp.click(pick, " Save & Close ", false);
			P3TestApp.waitFor(() -> !pick.isShowing());
			assertEquals(1, job.bidder_List.size());

			File outbox = new File(P3TestApp.serverDir, "outbox");
			// Outbox entries are counted before sending; 0 when the folder does not exist yet.
			int before = outbox.list() == null ? 0 : outbox.list().length;
			SwingUtilities.invokeLater(() -> m.sendRFQ());
			Job_Print_Dialog pd = win(Job_Print_Dialog.class);
			press(pd, "Send Email");
			// Send Email must raise an ExplainExceptionDialog whose text mentions supplier; Cancel
			// answers it.
			ExplainExceptionDialog ex = win(ExplainExceptionDialog.class);
			assertTrue(ex.jTAException.getText().toLowerCase().contains("supplier"), ex.jTAException.getText());
			P3TestApp.click(ex, "Cancel", false);
			P3TestApp.waitFor(() -> !ex.isShowing());
			// A short pause gives a Send_Email_Now_Dialog time to appear, if one would, before
			// asserting none is showing.
			Thread.sleep(500);
			for (java.awt.Window w : java.awt.Window.getWindows())
				assertFalse(w instanceof Send_Email_Now_Dialog && w.isShowing(), "no e-mail to send");
			P3TestApp.onEdt(() -> pd.dispose());
			assertEquals(before, outbox.list() == null ? 0 : outbox.list().length, "nothing sent");
			assertTrue(job.bidder_List.get(0).bidSentDateString().isEmpty(), "no RFQ sent date");
		}
		finally
		{
			ent.setValue("CSBRSystemOnOff", rules);
			// The job dialog is closed only if it was opened; master is reassigned above, so it is
			// copied into a final local for the lambda.
			if (master != null)
			{
				closeStrays(master);
				if (master.isShowing()) P3TestApp.click(master, "   Save & Close   ", false);
				Job_Record_Master_Dialog m = master;
				P3TestApp.waitFor(() -> !m.isShowing());
			}
		}
	}

	/** waitForWindow that tells which other windows were up when it timed out. */
	static <T extends java.awt.Window> T win(Class<T> type) throws Exception
	{
		try
		{
			// On success two empty event-thread tasks follow, as the comment below says.
			T w = P3TestApp.waitForWindow(type);
			// let the window-opened handlers (which fill many dialogs in) run before the test types into it
			P3TestApp.onEdt(() -> {});
			P3TestApp.onEdt(() -> {});
			return w;
		}
		catch (AssertionError e)
		{
			// On timeout the error lists each showing dialog's title, its option-pane messages and
			// text-area text cut to 600 characters, and disposes each so the next tests are not
			// blocked.
			StringBuilder sb = new StringBuilder("no " + type.getSimpleName() + "; showing:");
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof javax.swing.JDialog)
				{
					sb.append(" [").append(((javax.swing.JDialog) w).getTitle());
					for (JOptionPane o : P3TestApp.find((javax.swing.JDialog) w, JOptionPane.class)) sb.append(": ").append(o.getMessage());
					for (javax.swing.JTextArea t : P3TestApp.find((javax.swing.JDialog) w, javax.swing.JTextArea.class))
						sb.append(": ").append(t.getText().length() > 600 ? t.getText().substring(0, 600) : t.getText());
					sb.append("]");
					P3TestApp.onEdt(() -> w.dispose());
				}
			throw new AssertionError(sb.toString());
		}
	}

	/** Presses the button of the message box with this title once it is up, and waits until it has gone. */
	static void answer(String title, String button) throws Exception
	{
		// Waits for the box, clicks the named button and waits for it to close, so the next step
		// does not race it.
		javax.swing.JDialog q = P3TestApp.waitFor(() -> confirm(title));
		P3TestApp.click(q, button, false);
		P3TestApp.waitFor(() -> !q.isShowing());
	}

	static javax.swing.JDialog confirm(String title)
	{
		// Only a showing dialog with exactly this title that contains a JOptionPane counts; null
		// means none is up yet.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof javax.swing.JDialog && w.isShowing() && title.equals(((javax.swing.JDialog) w).getTitle())
					&& P3TestApp.find((javax.swing.JDialog) w, JOptionPane.class).size() > 0)
				return (javax.swing.JDialog) w;
		return null;
	}
}
