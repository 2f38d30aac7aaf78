package com.valnolia;

import static com.valnolia.BidsTest.press;
import static com.valnolia.BidsTest.window;
import static com.valnolia.P3TestApp.later;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * J22, J34, J42, J72 (NetSuite), J74-J76, J78 on the web-launched program: a NetPlus user, whose P3 REST API calls go to the
 * stand-in (getAPIURL() is its https://127.0.0.1:<port>/api). What sits behind the licence check (the enterprise's
 * supplier portal, freight manager, file access levels, accounting integration) is set by the test itself.
 */
@Order(2)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class WebApiTest
{
	static Data_User_Settings user;
	static Data_Row_Supplier press;		// the supplier of the awarded jobs

	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
		user = Data_User_Settings.get_Pointer();
		assertEquals(P3TestApp.comUrl.replaceFirst("/p3script/.*", "/api"), user.getAPIURL(), "a NetPlus user on the stand-in");
	}

	/** A failed test must not leave its dialogs up for the next one. */
	@AfterEach
	void closeLeftovers() throws Exception
	{
		for (int i = 0; i < 5 && !BidsTest.showing().isEmpty(); i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) SwingUtilities.invokeLater(w::dispose);
			Thread.sleep(300);
		}
	}

	// ****************************************************************************
	// ******************************** helpers ***********************************
	// ****************************************************************************

	/** Waits for the message box with this title, presses the button and returns the message. */
	static String reply(String title, String button) throws Exception
	{
		JDialog d;
		try
		{
			d = P3TestApp.waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()) && !P3TestApp.find((JDialog) w, JOptionPane.class).isEmpty())
						return (JDialog) w;
				return null;
			});
		}
		catch (AssertionError e)
		{
			throw new AssertionError("no message \"" + title + "\"; showing: " + BidsTest.showing());
		}
		String msg = String.valueOf(P3TestApp.find(d, JOptionPane.class).get(0).getMessage());
		P3TestApp.click(d, button, false);
		P3TestApp.waitFor(() -> !d.isShowing());
		return msg;
	}

	/** Picks this file (or folder) in the file chooser the running action opened. */
	static void choose(File f) throws Exception
	{
		JFileChooser jfc = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (JFileChooser c : P3TestApp.find((JDialog) w, JFileChooser.class)) return c;
			return null;
		});
		P3TestApp.onEdt(() -> {
			jfc.setSelectedFile(f);
			jfc.approveSelection();
		});
	}

	/** Selects the first file of the FileBank list, as a click on it does. */
	static void select(Attachments_List_Panel files) throws Exception
	{
		// the list reloads in the background and drops the selection: select until the details stay
		for (int i = 0; i < 50; i++)
		{
			P3TestApp.onEdt(() -> {
				files.jTAttachments.clearSelection();
				files.jTAttachments.setRowSelectionInterval(0, 0);
			});
			Thread.sleep(300);
			if (files.jPDetails.record != null && files.jPDetails.jBRemove.isEnabled()) return;
		}
		throw new AssertionError("no file to select");
	}

	/** The text of the page the program's browser window shows once it holds this text; the window is closed. */
	static String page(String expected) throws Exception
	{
		Print_Dialog pd = window(Print_Dialog.class);
		JEditorPane pane = P3TestApp.waitFor(() -> P3TestApp.find(pd, JEditorPane.class).stream().findFirst().orElse(null));
		String text = P3TestApp.waitFor(() -> {
			try
			{
				String t = pane.getDocument().getText(0, pane.getDocument().getLength());
				return t.contains(expected) ? t : null;
			}
			catch (Exception e) { return null; }
		});
		P3TestApp.onEdt(pd::dispose);
		return text;
	}

	/** An awarded job of the test's supplier with one order line at 1,200.00 for 5,000; its Job Manager stays open. */
	static Job_Record_Master_Dialog awardedJob(String name) throws Exception
	{
		if (press == null) press = BidsTest.newSupplier("Web Press", "orders@webpress.example");
		Data_Row_Supplier sup = press;
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.lpc.createNewJob());
		Job_Record_Master_Dialog m = BidsTest.jobManager();
		P3TestApp.onEdt(() -> {
			m.jPGeneral.jTFJobName.setText(name);
			if (m.jPRFQ.jTQuantities.getRowCount() == 0) m.job.dataRFQMatrix.qtm.addNewRowAt(-1);
			m.jPRFQ.jTQuantities.setValueAt("5000", 0, 0);
		});
		BidsTest.pickSupplier(m, sup);
		SwingUtilities.invokeLater(() -> new Job_Record_Bid_Dialog(m, 0, m.job));
		Job_Record_Bid_Dialog bd = window(Job_Record_Bid_Dialog.class);
		later(() -> P3TestApp.find(bd, Job_Record_Bid_Dialog.QPGridTableEditor.class).get(0).table.setValueAt("1200", 0, 2));
		P3TestApp.waitFor(() -> BidsTest.answer(null, "Yes", null));	// a price typed in locks the RFQ grid
		press(bd, "Save & Close");
		P3TestApp.waitFor(() -> !bd.isShowing());
		SwingUtilities.invokeLater(() -> m.awardJob(0));
		Job_Award_Dialog award = window(Job_Award_Dialog.class);
		press(award, "Award Job");
		press(window(Send_Email_Now_Dialog.class), "Send");
		P3TestApp.waitFor(() -> !award.isDisplayable());
		SwingUtilities.invokeLater(() -> m.openOrderWindow());
		Job_Record_Order_Dialog od = window(Job_Record_Order_Dialog.class);
		javax.swing.JMenuItem price = P3TestApp.waitFor(() -> BidsTest.menuItem(od.jmBids, "= 1,200.00"));
		P3TestApp.onEdt(price::doClick);
		press(od, "Save & Close");
		P3TestApp.waitFor(() -> !od.isShowing());
		return m;
	}

	/** Order Job tab: the PO number entered and the order authorized. */
	static void authorize(Job_Record_Master_Dialog m, String po) throws Exception
	{
		Job_Panel_Order op = m.jPViewOrder;
		P3TestApp.onEdt(() -> {
			op.jTFPONumber.setText(po);
			op.jTFPONumber.postActionEvent();
		});
		SwingUtilities.invokeLater(op.jBAuthorize::doClick);
		reply("Confirm Authorization", "Yes");
		P3TestApp.waitFor(() -> m.job.order.isAuthorized());
	}

	static void saveAndClose(Job_Record_Master_Dialog m) throws Exception
	{
		P3TestApp.click(m, "   Save & Close   ", false);
		for (int i = 0; i < 50 && m.isShowing(); i++)
		{
			BidsTest.answer(null, "No", null);
			Thread.sleep(100);
		}
	}

	// ****************************************************************************
	// ********************************* tests ************************************
	// ****************************************************************************

	// J22: a file uploaded to the job's FileBank is listed, downloaded with the same bytes, commented, made exclusive
	// to an access list and removed; an empty file is refused by the server and not listed. The list is refilled on
	// the event thread only; an address cleared from the access list leaves the table at once.
	@Test
	@Order(1)
	void j22FileBankKeepsTheJobsFiles() throws Exception
	{
		user.networkdata.enterpriseData.setValue("FileManagerAccessLevels", "Y");
		Attachments_List_Panel.accessLevelsOn = true;	// the panel's copy of that enterprise setting
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = JobsTest.openJob(JobsTest.makeJob("J22 Web Artwork", ""), done);
		Attachments_List_Panel files = jrmd.jPFiles;
		P3TestApp.onEdt(() -> jrmd.jTPMain.setSelectedComponent(files));
		AtomicBoolean offEdt = new AtomicBoolean();
		files.atm.addTableModelListener(e -> offEdt.compareAndSet(false, !SwingUtilities.isEventDispatchThread()));

		File dir = new File(P3TestApp.workDir.getParentFile(), "j22-web");
		P3TestApp.clear(dir);
		File empty = new File(dir, "empty.txt");
		Files.write(empty.toPath(), new byte[0]);
		later(files::addAttachment);
		choose(empty);
		String refused = reply("Error uploading file: empty.txt", "OK");
		assertTrue(refused.contains("(422)") && refused.contains("empty"), refused);

		File art = new File(dir, "logo.bin");
		byte[] bytes = new byte[70000];
		new java.util.Random(22).nextBytes(bytes);
		Files.write(art.toPath(), bytes);
		later(files::addAttachment);
		choose(art);
		P3TestApp.waitFor(() -> files.jTAttachments.getRowCount() == 1);
		Attachment_Summary_Panel details = files.jPDetails;
		select(files);
		assertEquals("logo.bin", details.record.getValue(Attachment_Record.FILENAME));

		File saved = new File(dir, "saved");
		saved.mkdirs();
		Attachment_Record uploaded = details.record;
		later(details.jBDownload::doClick);
		choose(saved);
		reply("File Saved Confirmation", "No");
		assertArrayEquals(bytes, Files.readAllBytes(new File(saved, "logo.bin").toPath()), "downloaded bytes");
		// the download reloads the list: the file is selected again
		P3TestApp.waitFor(() -> files.sortedAttachments.length == 1 && files.sortedAttachments[0] != uploaded);
		select(files);

		later(details.jBComment::doClick);
		Util_TextAreaDialog comment = window(Util_TextAreaDialog.class);
		P3TestApp.onEdt(() -> comment.jta.setText("Final artwork\napproved"));
		P3TestApp.click(comment, "Save", false);
		P3TestApp.waitFor(() -> !comment.isShowing());

		later(details.jBAccess::doClick);
		Attachment_Access_List_Editor access = window(Attachment_Access_List_Editor.class);
		P3TestApp.onEdt(() -> {
			access.jRBAccessBtns[Attachment_Record.ACCESS_EXCLUSIVE].doClick();
			access.jSPMembers.addAddress("partner@printco.example");
			access.jSPMembers.addAddress("gone@printco.example");
			AtomicBoolean told = new AtomicBoolean();
			access.jSPMembers.eltm.addTableModelListener(e -> told.set(true));
			access.jSPMembers.jTList.setValueAt("", access.jSPMembers.getList().indexOf("gone@printco.example"), 0);
			assertTrue(told.get(), "the table is told of the cleared address");
		});
		P3TestApp.click(access, "Save", false);
		P3TestApp.waitFor(() -> !access.isShowing());

		// read back from the server: the list shows what was stored
		P3TestApp.onEdt(files::refreshData);
		P3TestApp.waitFor(() -> files.jTAttachments.getRowCount() == 1 && files.sortedAttachments[0] != details.record);
		Attachment_Record rec = files.sortedAttachments[0];
		assertEquals("Final artwork\napproved", rec.getValue(Attachment_Record.COMMENTS));
		assertTrue(rec.isAccessExclusive(), "exclusive access");
		assertTrue(rec.getAccessList().contains("partner@printco.example"), rec.getAccessList().toString());
		assertFalse(rec.getAccessList().contains("gone@printco.example"), rec.getAccessList().toString());
		assertEquals("1", rec.getValue(Attachment_Record.DL_COUNT));
		assertTrue(rec.getLogFromXML().contains("Downloaded by " + P3TestApp.WEB_EMAIL), rec.getLogFromXML());

		select(files);
		later(details.jBRemove::doClick);
		reply("Confirm Removal", "Yes");
		P3TestApp.waitFor(() -> files.jTAttachments.getRowCount() == 0);
		P3TestApp.onEdt(files::refreshData);
		Thread.sleep(1000);
		assertEquals(0, files.jTAttachments.getRowCount(), "removed on the server");
		assertFalse(offEdt.get(), "the list was refilled off the event thread");
		JobsTest.saveAndClose(jrmd, done[0]);
	}

	// J34: once the order is authorized it is posted to the supplier portal; the Order menu's Order Response,
	// Shipments and Supplier Invoice pages show the job's order from the stand-in, and the Order Info tab its status.
	@Test
	@Order(2)
	void j34PortalPagesShowThePostedOrder() throws Exception
	{
		Data_Record ent = user.networkdata.enterpriseData;
		ent.setValue("SupplierPortal", "Y");
		ent.setValue("SupplierInvoices", "Y");
		Job_Record_Master_Dialog m = awardedJob("J34 Web Order");
		String job = m.job.targetname;
		authorize(m, "PO-3434");
		SwingUtilities.invokeLater(() -> m.sendOrder());
		P3TestApp.waitFor(() -> BidsTest.answer("Possible Omission", "Yes", null) || BidsTest.showingWindow(Job_Print_Dialog.class) != null);
		Job_Print_Dialog pd = window(Job_Print_Dialog.class);
		press(BidsTest.pressFor(pd, "Send Email", Send_Email_Now_Dialog.class), "Send");
		P3TestApp.waitFor(() -> pd.docViewerPanel.jBEmail.isEnabled() && BidsTest.showingWindow(Send_Email_Now_Dialog.class) == null);
		P3TestApp.onEdt(pd::dispose);
		P3TestApp.waitFor(() -> m.job.isOrdered());
		P3TestApp.onEdt(m::adjustMenusForStatus);

		assertTrue(m.jmiOrdResp.isEnabled() && m.jmiShips.isEnabled() && m.jmiSupInv.isEnabled(), "portal pages offered");
		SwingUtilities.invokeLater(m.jmiOrdResp::doClick);
		String response = page("PO-3434");
		assertTrue(response.contains("Order Response: job " + job) && response.contains("Sent") && response.contains("Pending"), response);
		SwingUtilities.invokeLater(m.jmiShips::doClick);
		String ships = page("Shipments: job " + job);
		assertTrue(ships.contains("PO-3434") && ships.contains("No Shipments Posted"), ships);
		SwingUtilities.invokeLater(m.jmiSupInv::doClick);
		String invoices = page("Supplier Invoices: job " + job);
		assertTrue(invoices.contains("PO-3434") && invoices.contains("posted no invoices"), invoices);

		assertEquals("Sent", m.job.getOrderAcceptedInfo());
		assertEquals("No Shipments Posted", m.job.getOrderShipmentInfo());
		assertEquals("No Invoices Received", m.job.getOrderInvoiceInfo());
		saveAndClose(m);
	}

	// J42: with the enterprise's freight manager a project's shipment is rated from its packages (a package without
	// a weight is refused with the carrier's message), created with a tracking number, listed and cancelled.
	@Test
	@Order(3)
	void j42ProjectShipmentIsRatedCreatedListedAndCancelled() throws Exception
	{
		user.networkdata.enterpriseData.setValue("FreightManager", "Y");
		Project_Manager_Dialog pm = ProjectsTest.newProject("J42 Web Cartons");
		ShipmentsPanel ships = pm.jPShipments;
		P3TestApp.onEdt(() -> pm.jTPNotes.setSelectedComponent(ships));
		later(ships.jBCreate::doClick);
		reply("Message", "OK");		// "No Customer Selected": the ship-to is typed in
		Shipment_Dialog sd = window(Shipment_Dialog.class);
		P3TestApp.onEdt(() -> {
			if (sd.jTPackages.isEditing()) sd.jTPackages.getCellEditor().stopCellEditing();
			String[] to = {"Rita Receiver", "12 Harbour Road", "", "Portland", "OR", "97201", "US", "rita@receiver.example", "5035550100"};
			for (int i = 0; i < to.length; i++) sd.sttm.setValueAt(to[i], i, 1);
			sd.sttm.fireTableDataChanged();
		});
		P3TestApp.click(sd, "Get Estimate", false);
		String refused = reply("Message", "OK");
		assertTrue(refused.startsWith("Rate Request Rejected:") && refused.contains("weight is required"), refused);

		P3TestApp.onEdt(() -> {
			sd.ptm.setValueAt("12", 0, 1);
			sd.ptm.setValueAt("10", 0, 2);
			sd.ptm.setValueAt("8", 0, 3);
			sd.ptm.setValueAt("14", 0, 4);
			sd.ptm.fireTableDataChanged();
		});
		P3TestApp.click(sd, "Get Estimate", false);
		assertEquals("Rate List Updated", reply("Message", "OK"));
		Object ground = P3TestApp.waitFor(() -> {
			for (int i = 0; i < sd.jCBMethod.getItemCount(); i++)
				if (sd.jCBMethod.getItemAt(i).toString().startsWith("Fedex Ground (")) return sd.jCBMethod.getItemAt(i);
			return null;
		});
		P3TestApp.onEdt(() -> sd.jCBMethod.setSelectedItem(ground));
		assertEquals("18.70", sd.jTFCostValue.getText(), "11.00 + 0.55 for each of 14 lb");
		P3TestApp.click(sd, "Create Shipment", false);
		assertEquals("Shipment Successful.", reply("Message", "OK"));
		P3TestApp.waitFor(() -> ships.jTList.getRowCount() == 1);
		String tracking = ships.stm.getValueAt(0, ships.stm.shipmentColumn).toString();
		assertTrue(tracking.matches("\\d{12}"), tracking);
		assertEquals("18.70", ships.stm.getValueAt(0, ships.stm.costColumn));

		P3TestApp.onEdt(() -> ships.jTList.setRowSelectionInterval(0, 0));
		later(ships.jBCancel::doClick);
		assertEquals("Shipment Canceled", reply("Message", "OK"));
		P3TestApp.waitFor(() -> ships.jTList.getRowCount() == 0);
		ProjectsTest.saveAndClose(pm);
	}

	/** The enterprise's accounting integration, as the licensed enterprise's setting gives it (0: none). */
	static void integration(int mode) throws Exception
	{
		user.networkdata.enterpriseData.setValue("AccountingIntegration", mode == 0 ? "" : Integer.toString(mode));
		P3TestApp.onEdt(() -> Accounting_Integration.setMode(Global.mainApplicationPanel, Accounting_Integration.getAccountingIntegrationType()));
	}

	/** What the stand-in keeps for the signed-in enterprise under api/<custid>/. */
	static File stored(String path)
	{
		return new File(P3TestApp.serverDir, "api/" + Global.applet_custid + "/" + path);
	}

	// J74: with Sage Intacct the Order Job tab's accounting panel sends the authorized purchase order; the key that
	// Sage Intacct answers becomes the job's PO number and the PO is final.
	@Test
	@Order(4)
	void j74PurchaseOrderToSageIntacct() throws Exception
	{
		integration(Accounting_Integration.EXTACCT_SAGE_INTACCT);
		try
		{
			Job_Record_Master_Dialog m = awardedJob("J74 Web PO");
			Job_Record_Data job = m.job;
			Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
			Data_Row_Customer cust = dtc.createNewRecord("");
			cust.setVal(Data_TableCustomers.COMPANY, "J74 Retail");
			cust.setVal(19, "D-300");			// the accounting ids of the customer and supplier records
			dtc.addRecord(cust);
			job.getWinningBidRecord().getSupplierRecord().setVal(19, "V-2001");
			P3TestApp.onEdt(() -> m.jTPMain.setSelectedComponent(m.jPViewOrder));
			authorize(m, "PO-7474");
			P3TestApp.onEdt(() -> {
				job.setCustomer(cust, false);
				job.job_Record.setValue("Reprint", "NEW Print");
				job.job_Record.setValue("InventoryType", "P100");
				job.job_Record.setValue("SALESREP", "RA1 East");
				job.setDateValue("DUEDATE", new java.util.Date());
				job.order.getLineItems().get(0).setValue("QBItem", "PRNT Printing");
				m.jPViewOrder.jPIntegration.refreshSyncDisplay();	// as when the tab shows again: the order is authorized
			});
			assertTrue(m.jPViewOrder.jPIntegration.isShowing(), "accounting panel on the Order Job tab");
			later(m.jPViewOrder.jPIntegration.jBSync::doClick);
			String msg = reply("201 Success", "OK");
			assertTrue(msg.contains("PO-00001"), msg);
			assertEquals("PO-00001", job.getStringValue("ORDNUM"));
			assertEquals(Accounting_Integration.EXPORT_FINAL, job.getExtAcctPOSync());
			assertTrue(new String(Files.readAllBytes(stored("intacct/" + job.targetname + ".json").toPath())).contains("\"VendorId\":\"V-2001\""));
			saveAndClose(m);
		}
		finally
		{
			integration(0);
		}
	}

	// J75: with the Pressero integration the job's File > Update Pressero sends the job's order state to the
	// Pressero order the job came from; the stand-in records it.
	@Test
	@Order(5)
	void j75UpdateThePresseroOrder() throws Exception
	{
		integration(Accounting_Integration.EXTACCT_PRESSERO);
		try
		{
			String fn = JobsTest.makeJob("J75 Web Store Order", "");
			Job_Record_Data imported = JobsTest.load(fn);
			imported.job_Record.setValue("QBTxnID", "PRS-1001");	// the Pressero order id, as the web-store import sets it
			imported.save_Job_Record_File();
			AtomicBoolean[] done = new AtomicBoolean[1];
			Job_Record_Master_Dialog m = JobsTest.openJob(fn, done);
			later(m.jmiPressero::doClick);
			String msg = reply("Message", "OK");
			assertTrue(msg.startsWith("Pressero Order Updated") && msg.contains("J75 Web Store Order"), msg);
			String log = new String(Files.readAllBytes(stored("pressero/" + fn + ".log").toPath()));
			assertTrue(log.contains("Order Updated") && log.contains(P3TestApp.WEB_EMAIL), log);
			JDialog updater = P3TestApp.waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith("Pressero Order Updater")) return (JDialog) w;
				return null;
			});
			P3TestApp.click(updater, "Close", false);
			P3TestApp.waitFor(() -> !updater.isShowing());
			JobsTest.saveAndClose(m, done[0]);
		}
		finally
		{
			integration(0);
		}
	}

	// J76: with OfficeMax (Pronto) the project's Invoice menu offers the job cost allocation, and submitting the
	// invoice places the order in the stand-in's export queue: the project is then "In Export Queue".
	@Test
	@Order(6)
	void j76OfficeMaxOrderGoesToTheExportQueue() throws Exception
	{
		integration(Accounting_Integration.EXTACCT_OFFICEMAX);
		try
		{
			Project_Manager_Dialog pm = ProjectsTest.newProject("J76 Web Pronto");
			assertTrue(java.util.Arrays.asList(pm.jmInvoice.getMenuComponents()).contains(pm.jmiAllCost), "Allocate Job Costs offered");
			Data_Row_Customer cust = ProjectsTest.customer(pm.project, "J76 Retail", "ap@j76retail.example");
			cust.setVal(19, "C-7600");
			P3TestApp.onEdt(() -> pm.jdcInvCal.setDate(new java.util.Date()));
			later(pm::submitInvoiceToExtAcct);
			String msg = reply("Message", "OK");
			assertEquals("Order Placed in Export Queue", msg);
			assertEquals(Accounting_Integration.EXPORT_IN_QUEUE, pm.project.getExtAcctInvSync());
			assertTrue(stored("officemaxnz/" + pm.project.getFileName() + ".properties").isFile(), "queued on the stand-in");
			ProjectsTest.saveAndClose(pm);
		}
		finally
		{
			integration(0);
		}
	}

	// J72: with NetSuite the project's invoice goes out as a sales order; NetSuite's refusal (no customer on it) is
	// shown with its details and the invoice is marked in error.
	@Test
	@Order(7)
	void j72NetSuiteRefusalIsShown() throws Exception
	{
		integration(Accounting_Integration.EXTACCT_NETSUITE);
		try
		{
			Project_Manager_Dialog pm = ProjectsTest.newProject("J72 Web Sales Order");
			P3TestApp.onEdt(() -> pm.jdcInvCal.setDate(new java.util.Date()));
			later(pm::submitInvoiceToExtAcct);
			String msg = reply("400 Error", "OK");
			assertTrue(msg.contains("Details: Please enter value(s) for: Customer"), msg);
			assertEquals(Accounting_Integration.SYNC_ERR, pm.project.getExtAcctInvSync());
			ProjectsTest.saveAndClose(pm);
		}
		finally
		{
			integration(0);
		}
	}

	// J78: Change Password shows the server's rules, refuses a password that breaks them and changes it to one that
	// keeps them; the next sign-in needs the new password.
	@Test
	@Order(99)
	void j78ChangePasswordChangesTheSignIn() throws Exception
	{
		String old = Global.applet_password;
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.launchPasswordChangeer());
		PasswordChangeDialog pcd = P3TestApp.waitForWindow(PasswordChangeDialog.class);
		assertTrue(pcd.txtarea.getText().contains("At least 8 characters"), pcd.txtarea.getText());
		P3TestApp.onEdt(() -> {
			pcd.jPPassword1.setText("short7");
			pcd.jPPassword2.setText("short7");
		});
		P3TestApp.click(pcd, "Change Password", false);
		String refused = reply("Change Failed", "OK");
		assertTrue(refused.contains("fewer than 8 characters"), refused);
		assertEquals(old, Global.applet_password);

		P3TestApp.onEdt(() -> {
			pcd.jPPassword1.setText("webnew2026");
			pcd.jPPassword2.setText("webnew2026");
		});
		P3TestApp.click(pcd, "Change Password", false);
		assertTrue(reply("Password Update Successful", "OK").contains("success"));
		P3TestApp.waitFor(() -> !pcd.isShowing());
		assertEquals("webnew2026", user.user_Password);

		try
		{
			Global.applet_password = old;
			AtomicBoolean[] ok = new AtomicBoolean[1];
			AtomicBoolean done = later(() -> ok[0] = new AtomicBoolean(P3_Comm.authenticateOnCommServer(null)));
			assertTrue(reply("Login Failed", "OK").contains("wrong password"));
			P3TestApp.waitFor(() -> done.get());
			assertFalse(ok[0].get(), "the old password no longer signs in");
		}
		finally
		{
			Global.applet_password = "webnew2026";
		}
		assertTrue(P3_Comm.authenticateOnCommServer(null), "the new one does");
	}
}
