package com.valnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * J68, J69, J71-J74 on the web-launched NetPlus program, behind the licence check: the user is unregistered, so each
 * test first sets what the licence (or the server-side setting AccountingIntegration) would set: the integration mode
 * QuickBooks Online (the export mode for J68) and the enterprise's AvidCostImport setting (J69). QuickBooks Online is
 * the company the comm-server stand-in keeps for the enterprise; the tests build on each other in their order (the
 * QuickBooks customer and vendor of J73 are those of the invoice and the purchase order).
 */
@Order(20)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class WebQuickBooksTest
{
	static final String TAG = Long.toString(System.currentTimeMillis() % 100000);
	static Data_Row_Customer client;		// J73: the P3 customer and supplier that have QuickBooks ids
	static Data_Row_Supplier press;
	static Job_Record_Data job;				// J74: the ordered job

	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
		assertFalse(Data_User_Settings.get_Pointer().hasExtAcctLicense(), "unregistered: no accounting licence");
		assertTrue(Data_User_Settings.get_Pointer().isRemoteDataUser(), "a NetPlus user");
	}

	@AfterEach
	void closeLeftovers() throws Exception
	{
		P3TestApp.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != Global.mainFrameHome) w.dispose();
		});
	}

	// ****************************************************************************
	// ******************************* helpers ************************************
	// ****************************************************************************

	/** What the licence would do: the enterprise's integration mode (read before the user's own setting). */
	static void setMode(int mode) throws Exception
	{
		Data_User_Settings.get_Pointer().networkdata.enterpriseData.setValue("AccountingIntegration", Integer.toString(mode));
		P3TestApp.later(() -> Accounting_Integration.setMode(Global.mainApplicationPanel, mode));
	}

	/** My Settings > Configure > Accounting Integration (the item a licensed user is offered). */
	static ExtAcctParm_Dialog configure() throws Exception
	{
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.actionUserSettings());
		User_Settings_Dialog us = BidsTest.window(User_Settings_Dialog.class);
		SwingUtilities.invokeLater(us.miCQB::doClick);
		return BidsTest.window(ExtAcctParm_Dialog.class);
	}

	/** "Authorize P3 with QBO" in the open configuration window. */
	static void authorize(ExtAcctParm_Dialog ap) throws Exception
	{
		SwingUtilities.invokeLater(ap.jBQBOOauthTrigger::doClick);
		P3TestApp.waitFor(() -> ap.jLQBOOauthStatusTXT.getText().startsWith("Connected"));
	}

	/** Answers the showing message whose text contains this with the button (typing input first if given); its text. */
	static String reply(String contains, String button, String input) throws Exception
	{
		String[] text = new String[1];
		try
		{
			P3TestApp.waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						for (JOptionPane p : P3TestApp.find((JDialog) w, JOptionPane.class))
							if (String.valueOf(p.getMessage()).contains(contains))
							{
								text[0] = String.valueOf(p.getMessage());
								try
								{
									if (input != null) P3TestApp.onEdt(() -> P3TestApp.find(w, JTextField.class).get(0).setText(input));
									P3TestApp.click((JDialog) w, button, false);
								}
								catch (Exception e)
								{
									return null;
								}
								return true;
							}
				return null;
			});
		}
		catch (AssertionError e)
		{
			throw new AssertionError("no message \"" + contains + "\"; showing: " + BidsTest.showing());
		}
		return text[0];
	}

	/** A raw qbXML request through the debug window's QuickBooks tab (Home: double-click the version label); its answer. */
	static String qbxml(String request) throws Exception
	{
		SwingUtilities.invokeLater(() -> new GeneralTest_Dialog(Global.mainFrameHome));
		GeneralTest_Dialog debug = BidsTest.window(GeneralTest_Dialog.class);
		P3TestApp.onEdt(() -> debug.qbPanel.jTextArea1.setText("<?xml version=\"1.0\" ?><?qbxml version=\"13.0\"?><QBXML>"
				+ "<QBXMLMsgsRq onError=\"stopOnError\">" + request + "</QBXMLMsgsRq></QBXML>"));
		P3TestApp.onEdt(debug.qbPanel.qbqryButt::doClick);
		String answer = debug.qbPanel.jTextArea2.getText();
		P3TestApp.onEdt(() -> debug.dispose());
		assertTrue(answer.contains("statusCode=\"0\""), answer);
		return answer;
	}

	/** The chooser that shows: selects the file and approves it. */
	static void choose(File f) throws Exception
	{
		JFileChooser jfc = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !P3TestApp.find((JDialog) w, JFileChooser.class).isEmpty())
					return P3TestApp.find((JDialog) w, JFileChooser.class).get(0);
			return null;
		});
		P3TestApp.onEdt(() -> {
			jfc.setSelectedFile(f);
			jfc.approveSelection();
		});
	}

	/** The stand-in's QuickBooks Online company of the enterprise. */
	static File company()
	{
		File[] all = new File(P3TestApp.serverDir, "qbo").listFiles(File::isDirectory);
		assertTrue(all != null && all.length == 1, "one QuickBooks company in the stand-in's store");
		return all[0];
	}

	/** The <kind>Ret records the company holds. */
	static List<Element> records(String kind) throws Exception
	{
		List<Element> out = new ArrayList<Element>();
		File f = new File(company(), "ledger.xml");
		if (!f.exists()) return out;
		NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName(kind + "Ret");
		for (int i = 0; i < nl.getLength(); i++) out.add((Element) nl.item(i));
		return out;
	}

	static String text(Element e, String tag)
	{
		NodeList nl = e.getElementsByTagName(tag);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
	}

	/** The record of this kind whose child tag has this value, null when there is none. */
	static Element record(String kind, String tag, String value) throws Exception
	{
		for (Element e : records(kind))
			if (text(e, tag).equals(value)) return e;
		return null;
	}

	// ****************************************************************************
	// ********************************* tests ************************************
	// ****************************************************************************

	// J71: with QuickBooks Online chosen the program is not yet authorized: the tax sync fails with "not connected".
	// "Authorize P3 with QBO" connects (and "Disconnect" disconnects); a sales tax item set up in the company (here
	// through the debug window's QuickBooks request) becomes a P3 tax rate, and the items the company holds are
	// offered for the default item.
	@Test
	@Order(1)
	void j71ConfigureAccountingConnectsSyncsTaxesAndSetsTheDefaultItem() throws Exception
	{
		setMode(Accounting_Integration.EXTACCT_QBONLINE);
		reply("QuickBooks Online is not connected", "OK", null);
		ExtAcctParm_Dialog ap = configure();
		P3TestApp.waitFor(() -> ap.jLQBOOauthStatusTXT.getText().startsWith("Disconnected"));
		SwingUtilities.invokeLater(ap.jmiTaxSync::doClick);
		reply("QuickBooks Online is not connected", "OK", null);
		reply("Tax Rate Synchronization Failed.", "OK", null);

		authorize(ap);
		assertTrue(new File(company(), "connected").exists(), "authorized on the stand-in");
		SwingUtilities.invokeLater(ap.jBQBOOauthDisconnect::doClick);
		P3TestApp.waitFor(() -> ap.jLQBOOauthStatusTXT.getText().startsWith("Disconnected"));
		assertFalse(new File(company(), "connected").exists(), "disconnected on the stand-in");
		assertFalse(Accounting_Integration.isExtAcctEnabled());
		authorize(ap);
		assertTrue(Accounting_Integration.isExtAcctEnabled());

		// the company's sales tax, set up in QuickBooks (here with a raw request of the program's debug window)
		qbxml("<ItemSalesTaxAddRq><ItemSalesTaxAdd><Name>QBO GST " + TAG + "</Name><ItemDesc>Goods and Services Tax</ItemDesc>"
				+ "<TaxRate>15</TaxRate></ItemSalesTaxAdd></ItemSalesTaxAddRq>");
		String taxId = text(record("ItemSalesTax", "Name", "QBO GST " + TAG), "ListID");

		SwingUtilities.invokeLater(ap.jmiTaxSync::doClick);
		assertTrue(reply("Tax Rate Synchronization successful.", "OK", null).contains("Tax Record Count:"));
		Data_Table_Row rate = Data_TableTaxRates.get_Pointer().getRecordByEAC(taxId);
		assertTrue(rate != null, "tax rate of the sales tax item");
		assertEquals(0.15, P3Util.stringToDouble(rate.getVal(Data_TableTaxRates.VALUE)), 0.0001);

		SwingUtilities.invokeLater(ap.jmiItemDef::doClick);
		JDialog pick = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Accounting Item Selector".equals(((JDialog) w).getTitle())) return (JDialog) w;
			return null;
		});
		javax.swing.JComboBox<?> items = P3TestApp.find(pick, javax.swing.JComboBox.class).get(0);
		List<Object> offered = new ArrayList<Object>();
		for (int i = 0; i < items.getItemCount(); i++) offered.add(items.getItemAt(i));
		assertTrue(offered.contains("Hours") && offered.contains("Services"), "the company's items: " + offered);
		P3TestApp.onEdt(() -> items.setSelectedItem("Services"));
		P3TestApp.click(pick, "OK", false);
		P3TestApp.waitFor(() -> ap.jLItemDefault.getText().endsWith(": Services"));
		assertEquals("Services", Accounting_Integration.getDefaultItem());
		P3TestApp.click(ap, " Save ", false);
	}

	// J73: a customer not linked to QuickBooks has no QuickBooks information; "Look Up QB Id" adds the customer to
	// QuickBooks and keeps its id; the supplier's "Look Up QB Id" finds the QuickBooks vendor of its e-mail address
	// and keeps its id.
	@Test
	@Order(2)
	void j73CustomerAndSupplierAreAddedOrMatchedAndKeepTheirIds() throws Exception
	{
		String email = "qbo" + TAG + "@client.example";
		client = Data_TableCustomers.get_Pointer().createNewRecord("");
		client.setVal(Data_TableCustomers.COMPANY, "QBO Client " + TAG);
		client.setVal(Data_TableCustomers.EMAIL, email);
		client.saveRecordToFile();
		Data_TableCustomers.get_Pointer().addRecord(client);
		Customer_List_Dialog cl = open(() -> Global.mainApplicationPanel.openCustomerList(false), Customer_List_Dialog.class);
		RecordsTest.selectCustomer(cl, client);
		Customer_Record_Dialog cr = open(cl::jButtonEdit_CustomerActionPerformed, Customer_Record_Dialog.class);
		SwingUtilities.invokeLater(cr.jmiQBView::doClick);
		reply("This Customer is not Synchronized", "OK", null);
		SwingUtilities.invokeLater(cr.jBGetCustNum::doClick);
		CustomerAcctCodeSelector sel = BidsTest.window(CustomerAcctCodeSelector.class);
		P3TestApp.waitFor(() -> "No QB Customer Selected".equals(sel.jComboBox_Item.getItemAt(0)));
		P3TestApp.click(sel, "Add", false);
		reply("Added New Client to QuickBooks Online", "OK", null);
		P3TestApp.waitFor(() -> !cr.jTFCustNum.getText().isEmpty());
		String listId = cr.jTFCustNum.getText();
		assertEquals("QBO Client " + TAG, text(record("Customer", "ListID", listId), "Name"));
		P3TestApp.click(cr, "Save & Close", false);
		client = P3TestApp.waitFor(() -> kept(Data_TableCustomers.get_Pointer(), client, listId));		// the QuickBooks id is kept
		closeLists();

		// the vendor is already in the QuickBooks books (set up there): the supplier is matched to it by its e-mail address
		String supEmail = "press" + TAG + "@press.example";
		qbxml("<VendorAddRq><VendorAdd><Name>Press Vendor " + TAG + "</Name><CompanyName>Press Vendor " + TAG + "</CompanyName>"
				+ "<Email>" + supEmail + "</Email></VendorAdd></VendorAddRq>");
		String vendorId = text(record("Vendor", "Email", supEmail), "ListID");
		press = Data_TableSuppliers.get_Pointer().createNewRecord("");
		press.setVal(Data_TableSuppliers.COMPANY, "QBO Press " + TAG);
		press.setVal(Data_TableSuppliers.CONTACT, "Sam Quote");
		press.setVal(Data_TableSuppliers.EMAIL, supEmail);
		press.setVal(25, "1");	// active, as the record window's Active box sets it
		press.saveRecordToFile();
		Data_TableSuppliers.get_Pointer().addRecord(press);
		Supplier_List_Dialog sl = open(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(false), Supplier_List_Dialog.class);
		RecordsTest.select(sl, press);
		Supplier_Record_Dialog sr = open(sl::edit_Current_Supplier, Supplier_Record_Dialog.class);
		SwingUtilities.invokeLater(sr.jBgetSupnum::doClick);
		AcctCodeSelector vs = BidsTest.window(AcctCodeSelector.class);
		P3TestApp.waitFor(() -> String.valueOf(vs.jComboBox_Item.getSelectedItem()).startsWith("Press Vendor " + TAG));
		P3TestApp.click(vs, "Select", false);
		P3TestApp.waitFor(() -> vendorId.equals(sr.jTFSupnum.getText()));
		P3TestApp.click(sr, " Save & Close ", false);
		press = P3TestApp.waitFor(() -> kept(Data_TableSuppliers.get_Pointer(), press, vendorId));		// the QuickBooks id is kept
		closeLists();
	}

	/** The table's row of this record once it holds the QuickBooks id (a background table update may replace the row). */
	@SuppressWarnings("unchecked")
	static <T extends Data_Table_Row> T kept(Data_Table table, T rec, String id)
	{
		Data_Table_Row row = table.getDataRow(rec.getVal(0));
		return row != null && id.equals(row.getVal(19)) ? (T) row : null;
	}

	/**
	 * Waits for the background table updates that a list window starts when it opens: on the web-launched program
	 * a record saved while one still reads the same table over the NetPlus service breaks both requests.
	 */
	static void tablesSettled() throws Exception
	{
		P3TestApp.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Data Table Update")));
	}

	/** Opens a window through the action; returns it once its window-opened handlers and the list's table updates are done. */
	static <T extends Window> T open(Runnable action, Class<T> type) throws Exception
	{
		SwingUtilities.invokeLater(action);
		T w = RecordsTest.win(type);
		tablesSettled();
		return w;
	}

	/** Closes the customer or supplier list that shows again after its record window closed. */
	static void closeLists() throws Exception
	{
		P3TestApp.waitFor(() -> BidsTest.showingWindow(Customer_List_Dialog.class) != null || BidsTest.showingWindow(Supplier_List_Dialog.class) != null);
		tablesSettled();
		P3TestApp.onEdt(() -> {});
		for (Window w : Window.getWindows())
		{
			if (w instanceof Customer_List_Dialog && w.isShowing()) P3TestApp.click((Customer_List_Dialog) w, "    Close    ", true);
			if (w instanceof Supplier_List_Dialog && w.isShowing()) P3TestApp.onEdt(((Supplier_List_Dialog) w)::closeWindow);
		}
	}

	// J72: a project invoice whose customer has no QuickBooks id is refused with the reason; for the QuickBooks
	// customer the invoice line gets a new QuickBooks item ("<Add QB Item>"), the invoice is sent and the company
	// holds it; reading it back finds it in sync.
	@Test
	@Order(3)
	void j72ProjectInvoiceIsSentAndReadBack() throws Exception
	{
		Project_Manager_Dialog pm = ProjectsTest.newProject("QBO Invoice " + TAG);
		Data_Project p = pm.project;
		ProjectsTest.customer(p, "QBO Walk-in " + TAG, "walkin" + TAG + "@client.example");
		P3TestApp.onEdt(() -> {
			pm.jtpMain.setSelectedIndex(4);
			pm.jdcInvCal.setDate(new Date());
		});
		SwingUtilities.invokeLater(pm.jbInvAddItem::doClick);
		Project_Invoice_Item_Dialog id = BidsTest.window(Project_Invoice_Item_Dialog.class);
		P3TestApp.onEdt(() -> {
			id.jtaDesc.setText("Brochures " + TAG);
			id.Quantity.setText("500");
			id.Price.setText("640.00");
		});
		SwingUtilities.invokeLater(() -> id.jCBExtAcctItem.setSelectedItem(Accounting_Integration.ADD_ITEM_STRING));
		reply("Please enter a new QuickBooks Online", "OK", "Printing " + TAG);
		P3TestApp.waitFor(() -> ((javax.swing.DefaultComboBoxModel<?>) id.jCBExtAcctItem.getModel()).getIndexOf("Printing " + TAG) >= 0);
		P3TestApp.onEdt(() -> id.jCBExtAcctItem.setSelectedItem("Printing " + TAG));
		P3TestApp.click(id, "Save & Close", false);
		P3TestApp.waitFor(() -> !id.isShowing());
		assertTrue(record("ItemService", "Name", "Printing " + TAG) != null, "item added to the company");

		SwingUtilities.invokeLater(pm.jBExtSync::doClick);
		assertTrue(reply("There is some data missing from the Invoice", "OK", null).contains("is empty"));
		assertEquals(0, records("Invoice").size(), "nothing sent");

		P3TestApp.onEdt(() -> p.setCustomer(client));
		SwingUtilities.invokeLater(pm.jBExtSync::doClick);
		reply("Created invoice in QuickBooks Online", "OK", null);
		P3TestApp.waitFor(() -> p.getExtAcctInvSync() == Accounting_Integration.SYNC_YES);
		Element inv = record("Invoice", "TxnID", p.getExtAcctInvID());
		assertTrue(inv != null, "the company holds the invoice");
		assertEquals(client.getVal(19), text((Element) inv.getElementsByTagName("CustomerRef").item(0), "ListID"));
		Element line = (Element) inv.getElementsByTagName("InvoiceLineRet").item(0);
		assertEquals("Printing " + TAG, text(line, "FullName"));
		assertEquals("640.00", text(line, "Amount"));

		P3TestApp.onEdt(() -> p.setExtAcctInvSync(Accounting_Integration.SYNC_NONE));
		P3TestApp.onEdt(pm::checkInvSync);
		assertEquals(Accounting_Integration.SYNC_YES, p.getExtAcctInvSync(), "read back in sync");
		assertEquals("In Sync With QB", pm.jlExtInvStatus.getText());
		ProjectsTest.saveAndClose(pm);
	}

	// J74: a job for the QuickBooks customer, awarded to the QuickBooks vendor and authorized: the order tab's
	// accounting panel adds a Customer:Job and sends the purchase order, which the company holds. While P3's
	// authorization has lapsed the order is refused with "not connected" and nothing is sent.
	@Test
	@Order(4)
	void j74OrderPanelPicksTheCustomerJobAndSendsThePurchaseOrder() throws Exception
	{
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.lpc.createNewJob());
		Job_Record_Master_Dialog m = BidsTest.jobManager();
		job = m.job;
		P3TestApp.onEdt(() -> {
			m.jPGeneral.jTFJobName.setText("QBO Job " + TAG);
			m.jTPMain.setSelectedComponent(m.jPRFQ);		// on to the RFQ tab: the General tab is saved
			if (m.jPRFQ.jTQuantities.getRowCount() == 0) job.dataRFQMatrix.qtm.addNewRowAt(-1);
			m.jPRFQ.jTQuantities.setValueAt("2000", 0, 0);
			job.setCustomer(client, false);
		});
		Job_Dialog_RFQ_Schedule sched = JobsTest.open(() -> m.jPRFQ.jBSchedule.doClick(), Job_Dialog_RFQ_Schedule.class);
		P3TestApp.onEdt(() -> sched.jdcDeliveryDue.setDate(new Date(System.currentTimeMillis() + 14L * 86400000L)));
		JobsTest.saveClose(sched);
		BidsTest.pickSupplier(m, press);
		SwingUtilities.invokeLater(() -> new Job_Record_Bid_Dialog(m, 0, job));
		Job_Record_Bid_Dialog bd = BidsTest.window(Job_Record_Bid_Dialog.class);
		P3TestApp.later(() -> P3TestApp.find(bd, Job_Record_Bid_Dialog.QPGridTableEditor.class).get(0).table.setValueAt("900", 0, 2));
		P3TestApp.waitFor(() -> BidsTest.answer(null, "Yes", null));	// a price typed in locks the RFQ grid
		BidsTest.press(bd, "Save & Close");
		P3TestApp.waitFor(() -> !bd.isShowing());
		SwingUtilities.invokeLater(() -> m.awardJob(0));
		BidsTest.press(BidsTest.window(Job_Award_Dialog.class), "Award Job");
		BidsTest.press(BidsTest.window(Send_Email_Now_Dialog.class), "Send");
		P3TestApp.waitFor(() -> job.getWinningBidRecord() != null);
		SwingUtilities.invokeLater(() -> m.openOrderWindow());
		Job_Record_Order_Dialog od = BidsTest.window(Job_Record_Order_Dialog.class);
		P3TestApp.onEdt(P3TestApp.waitFor(() -> BidsTest.menuItem(od.jmBids, "= 900.00"))::doClick);
		BidsTest.press(od, "Save & Close");
		P3TestApp.waitFor(() -> !od.isShowing());
		Job_Panel_Order op = m.jPViewOrder;
		P3TestApp.onEdt(() -> m.jTPMain.setSelectedComponent(op));
		P3TestApp.onEdt(() -> {
			op.jTFPONumber.setText("QBO-" + TAG);
			op.jTFPONumber.postActionEvent();
		});
		SwingUtilities.invokeLater(op.jBAuthorize::doClick);
		BidsTest.reply("Confirm Authorization", "Yes", null);
		P3TestApp.waitFor(() -> job.order.isAuthorized());

		Job_Panel_Integration acct = op.jPIntegration;
		P3TestApp.waitFor(() -> acct.isShowing() && acct.jCBExtJob.getItemCount() > 2);
		assertEquals(client.getVal(19), text(record("Customer", "FullName", String.valueOf(acct.jCBExtJob.getItemAt(1))), "ListID"));
		SwingUtilities.invokeLater(() -> acct.jCBExtJob.setSelectedItem(Accounting_Integration.getAddJobString()));
		reply("Please enter the new QuickBooks Online Job Name", "OK", "Brochure Run " + TAG);
		String custJob = "QBO Client " + TAG + ":Brochure Run " + TAG;
		P3TestApp.waitFor(() -> custJob.equals(acct.jCBExtJob.getSelectedItem()));
		assertEquals(client.getVal(19), text((Element) record("Customer", "FullName", custJob).getElementsByTagName("ParentRef").item(0), "ListID"));

		// the authorization lapses at Intuit: the order is refused
		assertTrue(new File(company(), "connected").delete());
		SwingUtilities.invokeLater(acct.jBSync::doClick);
		reply("QuickBooks Online is not connected", "OK", null);
		reply("There were some unexpected results", "OK", null);
		assertEquals(Accounting_Integration.SYNC_ERR, job.getExtAcctPOSync());
		assertEquals(0, records("PurchaseOrder").size(), "nothing sent");

		ExtAcctParm_Dialog ap = configure();
		authorize(ap);
		P3TestApp.click(ap, " Save ", false);
		P3TestApp.onEdt(() -> BidsTest.showingWindow(User_Settings_Dialog.class).dispose());
		SwingUtilities.invokeLater(acct.jBSync::doClick);
		reply("Created PO #QBO-" + TAG, "OK", null);
		P3TestApp.waitFor(() -> job.getExtAcctPOSync() == Accounting_Integration.SYNC_YES);
		Element po = record("PurchaseOrder", "TxnID", job.getStringValue("ACCTSYSPO"));
		assertTrue(po != null, "the company holds the purchase order");
		assertEquals(press.getVal(19), text((Element) po.getElementsByTagName("VendorRef").item(0), "ListID"));
		assertEquals("QBO-" + TAG, text(po, "RefNumber"));
		Element line = (Element) po.getElementsByTagName("PurchaseOrderLineRet").item(0);
		assertEquals(custJob, text((Element) line.getElementsByTagName("CustomerRef").item(0), "FullName"));
		assertEquals("900.00", text(line, "Amount"));
		assertEquals("Services", text((Element) line.getElementsByTagName("ItemRef").item(0), "FullName"), "the default item");
		P3TestApp.waitFor(() -> "In Sync With QB".equals(acct.jLSyncStatus.getText()));
		P3TestApp.click(m, "   Save & Close   ", false);
		P3TestApp.waitFor(() -> !m.isShowing());
	}

	// J68: in the P3 Export mode the export kinds are chosen in Configure Accounting (those not chosen stay off); Global > Export
	// then writes the purchase-order, specification and project-jobs files of the program's own records.
	@Test
	@Order(5)
	void j68ExportDataWritesThePurchaseOrderSpecAndProjectJobFiles() throws Exception
	{
		setMode(Accounting_Integration.EXTACCT_EXPORT);
		ExtAcctParm_Dialog ap = configure();
		P3TestApp.waitFor(() -> ap.jCBExportOnP.isShowing());
		P3TestApp.onEdt(() -> {
			ap.jCBExportOnP.setSelected(true);
			ap.jCBExportOnS.setSelected(true);
			ap.jCBExportOnJ.setSelected(true);
			ap.jCBExportOnD.setSelected(false);
			ap.jCBExportOnI.setSelected(false);
		});
		P3TestApp.click(ap, " Save ", false);
		P3TestApp.waitFor(() -> !ap.isShowing());
		assertTrue(Accounting_Integration.isExtAcctPOOn() && Accounting_Integration.isExtAcctSpecOn() && Accounting_Integration.isExtAcctProJobOn());
		assertFalse(Accounting_Integration.isExtAcctShipOn() || Accounting_Integration.isExtAcctInvOn(), "the kinds not chosen stay off");
		closeLeftovers();

		File out = new File(P3TestApp.workDir, "exports-" + TAG);
		out.mkdirs();
		MainApplicationPanel main = Global.mainApplicationPanel;
		assertTrue(export(main.miExpPO, out).contains("QBO-" + TAG), "the purchase order");
		assertTrue(export(main.miExpSpec, out).contains("QBO Job " + TAG), "the job's specifications");
		assertTrue(export(main.miExpProJob, out).contains("QBO Invoice " + TAG), "the project");

		// while the records load (here: as the second one is reached), Get Records again is passed over, and Cancel
		// stops the loading, says how many were loaded and leaves nothing to export
		JobsTest.makeJob("J68 Second " + TAG, "");
		SwingUtilities.invokeLater(main.miExpSpec::doClick);
		Export_Manager_Dialog em = BidsTest.window(Export_Manager_Dialog.class);
		P3TestApp.onEdt(() -> em.jCBFormats.setSelectedIndex(1));
		javax.swing.JButton[] press = {em.jBLoadData};
		em.jPBProgress.addChangeListener(e -> {
			if (Thread.currentThread() == em.recordLoader && em.jPBProgress.getValue() == 1)
				try
				{
					SwingUtilities.invokeAndWait(press[0]::doClick);
				}
				catch (Exception x)
				{
					throw new RuntimeException(x);
				}
		});
		SwingUtilities.invokeLater(em.jBLoadData::doClick);
		reply("records selected for export", "Yes", null);
		P3TestApp.waitFor(() -> em.loaded && !((Thread) em.recordLoader).isAlive());
		assertTrue(em.recordList.length > 1, "jobs to export: " + em.recordList.length);
		press[0] = em.jBCancel;
		SwingUtilities.invokeLater(em.jBLoadData::doClick);
		reply("records selected for export", "Yes", null);
		assertTrue(reply("Record loading canceled", "OK", null).contains("Records Loaded: 2"));
		P3TestApp.waitFor(() -> !((Thread) em.recordLoader).isAlive());
		assertFalse(em.loaded, "nothing to export");
		P3TestApp.click(em, "Close", false);
		P3TestApp.waitFor(() -> !em.isShowing());
	}

	/** Global > Export > (item): the P3 CSV template, Get Records (all), Export To File into the folder; the file's text. */
	static String export(javax.swing.JMenuItem item, File folder) throws Exception
	{
		int before = folder.list().length;
		SwingUtilities.invokeLater(item::doClick);
		Export_Manager_Dialog em = BidsTest.window(Export_Manager_Dialog.class);
		P3TestApp.onEdt(() -> em.jCBFormats.setSelectedIndex(1));
		SwingUtilities.invokeLater(em.jBLoadData::doClick);
		reply("records selected for export", "Yes", null);
		P3TestApp.waitFor(() -> em.loaded && em.jBExport.isShowing());
		SwingUtilities.invokeLater(em.jBExport::doClick);
		choose(folder);
		reply("File Saved: ", "No", null);
		File[] files = P3TestApp.waitFor(() -> folder.listFiles().length > before ? folder.listFiles() : null);
		java.util.Arrays.sort(files, java.util.Comparator.comparing(File::lastModified));
		P3TestApp.click(em, "Close", false);
		P3TestApp.waitFor(() -> !em.isShowing());
		return new String(Files.readAllBytes(files[files.length - 1].toPath()), StandardCharsets.UTF_8);
	}

	// J69: with the enterprise's AvidCostImport setting, Global > Import Avid Data reads the cost file: the line of
	// the ordered job (its supplier's accounting id, a mapped GL code) is imported into the job's costs; the line of
	// an unknown job is not and stays in the list.
	@Test
	@Order(6)
	void j69AvidImportAddsTheCostLineToTheMatchingJob() throws Exception
	{
		Data_Network net = Data_User_Settings.get_Pointer().networkdata;
		assertFalse(net.hasAvidCostImport(), "behind the enterprise setting");
		net.enterpriseData.addSubNode(ParseXML.parseString("<AvidCostImport><GLCodeMap ID=\"PRT\" Label=\"Printing\">6100 Printing</GLCodeMap></AvidCostImport>"));
		File csv = new File(P3TestApp.workDir, "avid-" + TAG + ".csv");
		Files.write(csv.toPath(), (avidLine("INV-" + TAG, job.getStringValue("PRJREF"), "412.50") + "\n"
				+ avidLine("INV-X" + TAG, "NOJOB-" + TAG, "99.00")).getBytes(StandardCharsets.UTF_8));

		SwingUtilities.invokeLater(Global.mainApplicationPanel.miAvidImport::doClick);
		Import_Avid_Job_Cost_Dialog d = BidsTest.window(Import_Avid_Job_Cost_Dialog.class);
		SwingUtilities.invokeLater(d.jBSelectFile::doClick);
		choose(csv);
		P3TestApp.waitFor(() -> d.jTReview.getRowCount() == 2);
		assertEquals("OK", d.jTReview.getValueAt(0, 1));
		assertEquals("No Job Found", d.jTReview.getValueAt(1, 1));
		SwingUtilities.invokeLater(d.jBImportData::doClick);
		reply("1 cost records imported.", "OK", null);
		P3TestApp.waitFor(() -> d.jTReview.getRowCount() == 1);
		assertEquals("No Job Found", d.jTReview.getValueAt(0, 1), "the unknown job's line stays");
		Data_Table_Row costs = Data_TableCosts.get_Pointer().table.get(job.targetname);
		assertEquals(412.50, P3Util.stringToDouble(costs.getVal(8)), 0.001);
		Job_Record_Data saved = JobsTest.load(job.targetname);
		assertTrue(saved.jrcm.costSheet.getXML().contains("INV-" + TAG), "cost line in the job file");
	}

	/** One line of Avid's cost file: invoice, date, supplier's accounting id, total, job number, invoice URL, GL code, text, amount. */
	static String avidLine(String invoice, String jobNumber, String amount)
	{
		return String.join(",", invoice, "2026-01-15", "", "", press.getVal(19), amount, "", "", jobNumber, "", "",
				"https://avid.example/inv/" + invoice, "", "6100", "Printing " + invoice, amount, "AVID");
	}
}
