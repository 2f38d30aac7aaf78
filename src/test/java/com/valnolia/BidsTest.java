package com.valnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * J24-J34: a job goes out for bids to a supplier made in the program's supplier list, the RFQ goes through the
 * comm-server stand-in, the supplier answers there, the price comes back with "Update Prices", the job is awarded,
 * ordered and the order sent. The steps build on each other, so they run in order on one job of this class.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class BidsTest
{
	/**
	 * The clock makes the company unique for each run, because newSupplier finds the supplier by
	 * e-mail address and company.
	 */
	static final String COMPANY = "Bids Test Printing " + System.currentTimeMillis();
	static final String SUPEMAIL = "quotes@bidsprinter.example";
	/**
	 * Only the clock's last five digits go into the job name, which the PDF text checks look for.
	 */
	static final String JOBNAME = "Spring Brochure " + (System.currentTimeMillis() % 100000);

	static Data_Row_Supplier supplier;
	static Job_Record_Master_Dialog master;
	static Job_Record_Data job;

	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
	}

	@AfterAll
	static void closeJob() throws Exception
	{
		// Save & Close may ask questions; each is answered "No", for about five seconds (50 tries,
		// 100 ms apart).
		if (master != null && master.isShowing()) P3TestApp.click(master, "   Save & Close   ", false);
		for (int i = 0; i < 50 && master != null && master.isShowing(); i++)
		{
			answer(null, "No", null);
			Thread.sleep(100);
		}
	}

	// J25, J29, J33: on a new job without suppliers the RFQ, the award and the order are refused with the reason,
	// and so is the RFQ to a supplier without an e-mail address; nothing is sent. That supplier is deleted again.
	@Test
	@Order(0)
	void jobWithoutSuppliersSendsNothing() throws Exception
	{
		File outbox = new File(P3TestApp.serverDir, "outbox");
		// The outbox is counted first, so any send would show up as a higher count.
		int sent = outbox.list().length;
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.lpc.createNewJob());
		Job_Record_Master_Dialog m = jobManager();
		// Kept so that the test can prove the refusals leave the status unchanged.
		Byte status = m.job.job_Record.getbyteValue("JOBSTATUS");
		SwingUtilities.invokeLater(() -> m.sendRFQ());
		reply("No Suppliers Selected", "OK", null);
		SwingUtilities.invokeLater(() -> m.awardJob(0));
		reply("No Suppliers Error", "OK", null);
		SwingUtilities.invokeLater(() -> m.sendOrder());
		reply("Not Awarded Yet.", "OK", null);

		// a supplier without an e-mail address cannot be sent the RFQ
		Data_Row_Supplier noMail = newSupplier("No Mail Press " + System.currentTimeMillis(), "");
		P3TestApp.onEdt(() -> {
			// The RFQ needs a quantity; a row is added only when the new job has none.
			if (m.jPRFQ.jTQuantities.getRowCount() == 0) m.job.dataRFQMatrix.qtm.addNewRowAt(-1);
			m.jPRFQ.jTQuantities.setValueAt("250", 0, 0);
		});
		pickSupplier(m, noMail);
		assertEquals(1, m.job.bidder_List.size());
		SwingUtilities.invokeLater(() -> m.sendRFQ());
		reply("Missing Email Address", "OK", null);

		// The empty EDT task runs after the queued events, so any window that the refused calls
		// opened would be showing by now.
		P3TestApp.onEdt(() -> {});
		assertTrue(showingWindow(Job_Print_Dialog.class) == null && showingWindow(Job_Award_Dialog.class) == null);
		assertEquals(status, m.job.job_Record.getbyteValue("JOBSTATUS"));
		assertEquals(sent, outbox.list().length, "nothing sent");
		P3TestApp.click(m, "   Save & Close   ", false);
		P3TestApp.waitFor(() -> !m.isShowing());

		// the supplier without address leaves the supplier list again (Supplier-Record > Delete)
		SwingUtilities.invokeLater(() -> new Supplier_List_Dialog(Global.mainFrameHome, true, false));
		Supplier_List_Dialog list = window(Supplier_List_Dialog.class);
		P3TestApp.onEdt(() -> {
			int row = list.supplierListTableModel.findRowFor(noMail);
			list.jTSuppliers.setRowSelectionInterval(row, row);
		});
		// The supplier is deleted here; j24 then checks that the supplier selection still opens
		// although this supplier was picked before.
		SwingUtilities.invokeLater(list::jButton_DeleteMouseClicked);
		reply("Confirm Delete", "Yes", null);
		P3TestApp.waitFor(() -> Data_TableSuppliers.get_Pointer().getSupplierRecordByID(noMail.getVal(0)) == null);
		P3TestApp.onEdt(() -> list.closeWindow());
	}

	// J24: a supplier made with the supplier list's "Add Supplier" is picked in the job's supplier selection
	// and becomes the job's bidder with the supplier's address. The selection opens although a supplier picked
	// in the previous selection has been deleted since (first test).
	@Test
	@Order(10)
	void j24PickSuppliersForTheJob() throws Exception
	{
		supplier = newSupplier(COMPANY, SUPEMAIL);

		// a new job with one quantity, then RFQ-Management > Select Suppliers
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.lpc.createNewJob());
		master = jobManager();
		job = master.job;
		P3TestApp.onEdt(() -> {
			master.jPGeneral.jTFJobName.setText(JOBNAME);
			if (master.jPRFQ.jTQuantities.getRowCount() == 0) job.dataRFQMatrix.qtm.addNewRowAt(-1);
			master.jPRFQ.jTQuantities.setValueAt("5000", 0, 0);
		});
		pickSupplier(master, supplier);

		assertEquals(1, job.bidder_List.size(), "one bidder");
		Data_RFQ_Bid bid = job.bidder_List.get(0);
		// The bidder carries the supplier's column 0 value and its e-mail address.
		assertEquals(supplier.getVal(0), bid.getStringValue("BDSUPINX"));
		assertEquals(SUPEMAIL, bid.getStringValue("BDEMAIL"));
	}

	// J25: RFQ-Management > Send RFQ: the preview's "Send Email" makes the PDF and sends it to the bidder; the
	// stand-in's outbox holds the message with that PDF and the RFQ is recorded for the supplier's answer.
	@Test
	@Order(20)
	void j25SendTheRFQ() throws Exception
	{
		SwingUtilities.invokeLater(() -> master.sendRFQ());
		Job_Print_Dialog pd = window(Job_Print_Dialog.class);
		Send_Email_Now_Dialog send = pressFor(pd, "Send Email", Send_Email_Now_Dialog.class);
		File pdf = new File(send.pdfPath);
		press(send, "Send");
		// The e-mail step is over once the send dialog is gone and the preview's e-mail button is
		// enabled again.
		P3TestApp.waitFor(() -> !send.isShowing() && pd.docViewerPanel.jBEmail.isEnabled());	// the e-mail step is over
		P3TestApp.onEdt(() -> pd.dispose());		// no status question: Data_User_Settings.getPromptDecision answers "Yes"

		File outbox = new File(P3TestApp.serverDir, "outbox");
		// The outbox folder for the RFQ mail is the last one in name order that ends in "-RFQ".
		File mail = P3TestApp.waitFor(() -> newest(outbox, "-RFQ"));
		String msg = new String(Files.readAllBytes(new File(mail, "message.txt").toPath()));
		assertTrue(msg.contains("To: " + SUPEMAIL), msg);
		File sentPdf = new File(mail, pdf.getName());
		assertTrue(sentPdf.isFile(), "PDF attached: " + Arrays.toString(mail.list()));
		// The byte-for-byte comparison shows that the PDF is attached unchanged.
		assertTrue(Arrays.equals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(sentPdf.toPath())), "attachment is the program's PDF");
		try (PDDocument doc = Loader.loadPDF(sentPdf))
		{
			String text = new PDFTextStripper().getText(doc);
			// The quantity entered as "5000" shows formatted as "5,000".
			assertTrue(text.contains("Request For Quote") && text.contains(JOBNAME) && text.contains("5,000"), text);
		}
		File rfqXml = new File(new File(new File(P3TestApp.serverDir, "rfqs"), rfqid()), "rfq.xml");
		assertTrue(rfqXml.isFile(), "RFQ recorded: " + rfqXml);
		String rfq = new String(Files.readAllBytes(rfqXml.toPath()));
		assertTrue(rfq.contains("<BidParms") && rfq.contains("5,000"), rfq);
		assertEquals(Util_JobStatus.BIDSREQUESTED, job.job_Record.getbyteValue("JOBSTATUS"));
		assertTrue(job.dataRFQMatrix.isLocked(), "RFQ locked once sent");
		assertTrue(!job.bidder_List.get(0).bidSentDateString().isEmpty(), "bid sent date");
	}

	// J26: Prices > Send Reminder goes to the bidder that has not answered, again with the RFQ attached.
	@Test
	@Order(30)
	void j26RemindTheBidder() throws Exception
	{
		File outbox = new File(P3TestApp.serverDir, "outbox");
		SwingUtilities.invokeLater(() -> master.sendReminder());
		Job_Print_Dialog pd = window(Job_Print_Dialog.class);
		Send_Email_Now_Dialog send = pressFor(pd, "Send Email", Send_Email_Now_Dialog.class);
		// The bidder that has not answered is selected without any click.
		assertTrue(send.bidSelected[0], "the silent bidder is picked");
		press(send, "Send");
		P3TestApp.waitFor(() -> !send.isShowing() && pd.docViewerPanel.jBEmail.isEnabled());
		P3TestApp.onEdt(() -> pd.dispose());

		File mail = P3TestApp.waitFor(() -> newest(outbox, "-Reminder"));
		String msg = new String(Files.readAllBytes(new File(mail, "message.txt").toPath()));
		assertTrue(msg.contains("To: " + SUPEMAIL) && msg.contains("REMINDER"), msg);
		assertTrue(msg.contains("Attachment: REMINDER_Request_For_Quote"), msg);
	}

	// J27: the supplier answers the RFQ on the comm server; Prices > Update Prices fetches the answer and it is
	// the bidder's price in the job. A second fetch finds nothing new.
	@Test
	@Order(40)
	void j27CollectTheSupplierPrice() throws Exception
	{
		File rfqXml = answerRFQ("1234.50");
		String out = updatePrices();
		assertTrue(out.contains("1 new price responses"), out);
		Data_RFQ_Bid bid = job.bidder_List.get(0);
		assertTrue(bid.bidReceived(), "bid received");
		assertEquals("1,234.50", bid.getPriceMatrix().getBidValueString(0, 0, 0));
		assertEquals("D", new String(Files.readAllBytes(new File(rfqXml.getParentFile(), "status").toPath())), "delivered");

		// A second fetch must not deliver the same answer again.
		out = updatePrices();
		assertTrue(out.contains("No new prices"), out);
		assertEquals("1,234.50", bid.getPriceMatrix().getBidValueString(0, 0, 0));
	}

	// J28 (with J27): the buyer corrects the price in the bid window; a later answer of the supplier fetched with
	// "Keep my changes" leaves the buyer's price, and the supplier's answer with "Ask me" -> "Discard" too.
	@Test
	@Order(50)
	void j28ManualBidPriceSurvivesLaterAnswers() throws Exception
	{
		SwingUtilities.invokeLater(() -> new Job_Record_Bid_Dialog(master, 0, job));
		Job_Record_Bid_Dialog bd = window(Job_Record_Bid_Dialog.class);
		P3TestApp.onEdt(() -> {
			Job_Record_Bid_Dialog.QPGridTableEditor grid = P3TestApp.find(bd, Job_Record_Bid_Dialog.QPGridTableEditor.class).get(0);
			// Editing the price grid by hand sets ManualModifications to "Y", which is checked
			// below.
			grid.table.setValueAt("1200", 0, 2);
		});
		press(bd, "Save & Close");
		P3TestApp.waitFor(() -> !bd.isShowing());
		Data_RFQ_Bid bid = job.bidder_List.get(0);
		assertEquals("1,200.00", bid.getPriceMatrix().getBidValueString(0, 0, 0));
		assertEquals("Y", bid.getPriceMatrix().getBidParam("ManualModifications"));

		answerRFQ("1300.00");
		// With "Keep my changes" the answer still counts as new, but the buyer's price stays.
		String out = updatePrices("Keep my changes", null);
		assertTrue(out.contains("1 new price responses"), out);
		assertEquals("1,200.00", bid.getPriceMatrix().getBidValueString(0, 0, 0));

		answerRFQ("1350.00");
		updatePrices("Ask me", "Discard");
		assertEquals("1,200.00", bid.getPriceMatrix().getBidValueString(0, 0, 0));
	}

	// J30: Prices > Get RateCard Prices on a job with bidders first warns that RFQ, spec and order data will be
	// replaced; "No" leaves the job as it is.
	@Test
	@Order(55)
	void j30RateCardPricesNeedConsent() throws Exception
	{
		SwingUtilities.invokeLater(() -> master.getRateCardPrices());
		reply("Data Loss Warning", "No", null);
		// Flushes the EDT, so a rate card window would be showing if one had opened.
		P3TestApp.onEdt(() -> {});
		assertTrue(showingWindow(RateCard_Ordering_Dialog.class) == null, "no rate card window");
		assertEquals(1, job.bidder_List.size());
		assertEquals("1,200.00", job.bidder_List.get(0).getPriceMatrix().getBidValueString(0, 0, 0));
	}

	// J29: Order > Award Job: the answered bid wins, the job is Awarded and the winner gets the award e-mail.
	@Test
	@Order(60)
	void j29AwardTheJob() throws Exception
	{
		File outbox = new File(P3TestApp.serverDir, "outbox");
		SwingUtilities.invokeLater(() -> master.awardJob(0));
		Job_Award_Dialog award = window(Job_Award_Dialog.class);
		press(award, "Award Job");
		Send_Email_Now_Dialog send = window(Send_Email_Now_Dialog.class);
		press(send, "Send");
		// The award window is disposed only after awardThisJob has finished, so the assertions
		// below see the final state.
		P3TestApp.waitFor(() -> !award.isDisplayable());		// awardThisJob has finished

		Data_RFQ_Bid bid = job.bidder_List.get(0);
		assertTrue(bid.isWinner(), "winning bid");
		assertEquals(bid, job.getWinningBidRecord());
		assertEquals(Util_JobStatus.AWARDED, job.job_Record.getbyteValue("JOBSTATUS"));
		File mail = P3TestApp.waitFor(() -> newest(outbox, "-Award"));
		String msg = new String(Files.readAllBytes(new File(mail, "message.txt").toPath()));
		assertTrue(msg.contains("To: " + SUPEMAIL) && msg.contains("Job Awarded"), msg);
	}

	// J32: Order > Manage Order: "Insert Supplier Prices" puts the winning price on an order line.
	@Test
	@Order(70)
	void j32OrderLineFromTheWinningBid() throws Exception
	{
		SwingUtilities.invokeLater(() -> master.openOrderWindow());
		Job_Record_Order_Dialog od = window(Job_Record_Order_Dialog.class);
		// The menu offers the buyer's corrected price of 1,200.00, not the supplier's answer; the
		// item is read once the menu has filled in.
		javax.swing.JMenuItem price = P3TestApp.waitFor(() -> menuItem(od.jmBids, "= 1,200.00"));
		P3TestApp.onEdt(price::doClick);
		press(od, "Save & Close");
		P3TestApp.waitFor(() -> !od.isShowing());

		assertEquals(1, job.order.getLineItems().size(), "one order line");
		assertEquals(1200.00, job.order.getCostTotal(), 0.001);
		// One line of 5000 units at a total cost of 1200.00.
		assertEquals(5000, job.order.getQuantityTotal(), 0.001);
	}

	// J31 (J33): Order Job tab: the order is refused before it is authorized; the PO number is entered and the
	// order authorized by the buyer.
	@Test
	@Order(80)
	void j31AuthorizeTheOrder() throws Exception
	{
		// the order cannot go out before it is authorized
		SwingUtilities.invokeLater(() -> master.sendOrder());
		reply("No Authorization Warning", "OK", null);

		Job_Panel_Order op = master.jPViewOrder;
		P3TestApp.onEdt(() -> {
			op.jTFPONumber.setText("PO-4711");
			// postActionEvent commits the PO number as pressing Enter would.
			op.jTFPONumber.postActionEvent();
		});
		// Run later, because the confirmation is modal and would block this thread.
		SwingUtilities.invokeLater(op.jBAuthorize::doClick);
		reply("Confirm Authorization", "Yes", null);
		P3TestApp.waitFor(() -> job.order.isAuthorized());
		assertEquals(P3TestApp.EMAIL, job.getStringValue("OrderAuthorizer"));
		assertEquals("PO-4711", job.getStringValue("ORDNUM"));
	}

	// J33: Order > Print/Email Order: the work order goes to the winner with its PDF; the job is Ordered.
	@Test
	@Order(90)
	void j33SendTheOrder() throws Exception
	{
		File outbox = new File(P3TestApp.serverDir, "outbox");
		SwingUtilities.invokeLater(() -> master.sendOrder());
		// The "Possible Omission" question may or may not come; either answering it or the preview
		// showing ends the wait.
		P3TestApp.waitFor(() -> answer("Possible Omission", "Yes", null) || showingWindow(Job_Print_Dialog.class) != null);
		Job_Print_Dialog pd = window(Job_Print_Dialog.class);
		Send_Email_Now_Dialog send = pressFor(pd, "Send Email", Send_Email_Now_Dialog.class);
		File pdf = new File(send.pdfPath);
		press(send, "Send");
		P3TestApp.waitFor(() -> !send.isShowing() && pd.docViewerPanel.jBEmail.isEnabled());
		P3TestApp.onEdt(() -> pd.dispose());

		File mail = P3TestApp.waitFor(() -> newest(outbox, "-Order"));
		String msg = new String(Files.readAllBytes(new File(mail, "message.txt").toPath()));
		assertTrue(msg.contains("To: " + SUPEMAIL), msg);
		File sentPdf = new File(mail, pdf.getName());
		assertTrue(sentPdf.isFile(), "PDF attached: " + Arrays.toString(mail.list()));
		assertTrue(Arrays.equals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(sentPdf.toPath())), "attachment is the program's PDF");
		try (PDDocument doc = Loader.loadPDF(sentPdf))
		{
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.contains("Work Order") && text.contains(JOBNAME) && text.contains("PO-4711") && text.contains("1,200.00"), text);
		}
		assertTrue(job.isOrdered(), "job ordered");
	}

	// J34: the supplier portal pages of the order (response, shipments, invoices) need a portal; a desktop user
	// without one finds them switched off on the ordered job.
	@Test
	@Order(100)
	void j34NoSupplierPortalOnTheDesktop() throws Exception
	{
		assertTrue(job.isOrdered());
		// The check below depends on a desktop user without a supplier portal.
		assertTrue(!Data_User_Settings.get_Pointer().hasSupplierPortal());
		assertTrue(!master.jmiOrdResp.isEnabled() && !master.jmiSupInv.isEnabled(), "portal menu items off");
	}

	/** The item of this menu or its sub-menus whose text ends so. */
	static javax.swing.JMenuItem menuItem(javax.swing.JMenu menu, String end)
	{
		// The search goes depth-first through sub-menus and returns the first match.
		for (java.awt.Component c : menu.getMenuComponents())
		{
			if (c instanceof javax.swing.JMenu)
			{
				javax.swing.JMenuItem found = menuItem((javax.swing.JMenu) c, end);
				if (found != null) return found;
			}
			else if (c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getText().endsWith(end)) return (javax.swing.JMenuItem) c;
		}
		return null;
	}

	static <T extends Window> T showingWindow(Class<T> type)
	{
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing()) return type.cast(w);
		return null;
	}

	/** The supplier's answer to the job's RFQ with this total, posted to the stand-in; returns the recorded RFQ. */
	static File answerRFQ(String total) throws Exception
	{
		File rfqXml = new File(new File(new File(P3TestApp.serverDir, "rfqs"), rfqid()), "rfq.xml");
		String rfq = new String(Files.readAllBytes(rfqXml.toPath()));
		// Cuts out the BidParms element (11 is the length of "</BidParms>") and fills its empty
		// Values with the total as the cell read back at (0, 0, 0).
		String bidparms = rfq.substring(rfq.indexOf("<BidParms"), rfq.indexOf("</BidParms>") + 11)
				.replaceAll("<Values\\s*/>", "<Values><v0q0f0>" + total + "</v0q0f0></Values>");
		String res = post("/rfq/answer", "rfqid=" + enc(rfqid()) + "&bidparms=" + enc(bidparms));
		assertTrue(res.startsWith("OK"), res);
		return rfqXml;
	}

	static String updatePrices() throws Exception
	{
		return updatePrices(null, null);
	}

	/**
	 * Prices > Update Prices on the job: "Get Prices" in the dialog, with this choice for hand-modified bids and
	 * this answer to the program's question about one (null: none expected); returns what the dialog reported.
	 */
	static String updatePrices(String manualChoice, String replaceOrDiscard) throws Exception
	{
		SwingUtilities.invokeLater(() -> master.fetchPrices());
		AdminPriceGet_Dialog apg = window(AdminPriceGet_Dialog.class);
		if (manualChoice != null) P3TestApp.click(apg, manualChoice, true);
		press(apg, "Get Prices");
		if (replaceOrDiscard != null) reply("Replace or Discard Response?", replaceOrDiscard, null);
		P3TestApp.waitFor(() -> apg.jTAOutput.getText().contains("Done."));
		String out = apg.jTAOutput.getText();
		press(apg, "Close");
		P3TestApp.waitFor(() -> !apg.isShowing());
		return out;
	}

	static String enc(String s)
	{
		return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** A plain form POST to the comm-server stand-in, as the supplier's side does. */
	static String post(String path, String form) throws Exception
	{
		// The base is everything in comUrl before "/p3script"; the cast requires an https URL.
		java.net.URL url = new java.net.URL(P3TestApp.comUrl.substring(0, P3TestApp.comUrl.indexOf("/p3script")) + path);
		javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) url.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
	}

	// ****************************************************************************

	/** The new job's Job Manager, once it has loaded the job into its tabs (when it opened). */
	static Job_Record_Master_Dialog jobManager() throws Exception
	{
		Job_Record_Master_Dialog m = window(Job_Record_Master_Dialog.class);
		P3TestApp.onEdt(() -> {});		// after the window-opened event, which loads the tabs
		return m;
	}

	/** A new supplier through Suppliers > New Supplier ("Add Supplier" in the supplier list). */
	static Data_Row_Supplier newSupplier(String company, String email) throws Exception
	{
		SwingUtilities.invokeLater(() -> new Supplier_List_Dialog(Global.mainFrameHome, true, true));
		Supplier_Record_Dialog rec = window(Supplier_Record_Dialog.class);
		P3TestApp.onEdt(() -> {
			rec.jTFCompany.setText(company);
			rec.jTFContact.setText("Sam Quote");
			rec.jTFEmail.setText(email);
			rec.jTFCity.setText("Springfield");
		});
		// Saving the record returns to the supplier list, which is closed once the supplier can be
		// found.
		P3TestApp.click(rec, " Save & Close ", false);
		Supplier_List_Dialog list = window(Supplier_List_Dialog.class);
		Data_Row_Supplier sup = P3TestApp.waitFor(() -> Data_TableSuppliers.get_Pointer().get_Supplier_Record(email, company));
		P3TestApp.onEdt(() -> list.closeWindow());
		P3TestApp.waitFor(() -> !list.isShowing());
		return sup;
	}

	/** RFQ-Management > Select Suppliers: ticks the supplier's "RFQ Selections" box and saves. */
	static void pickSupplier(Job_Record_Master_Dialog m, Data_Row_Supplier sup) throws Exception
	{
		SwingUtilities.invokeLater(() -> m.selectSuppliers());
		Supplier_List_Dialog pick = window(Supplier_List_Dialog.class);
		P3TestApp.onEdt(() -> {
			int row = pick.supplierListTableModel.findRowFor(sup);
			pick.jTSuppliers.setRowSelectionInterval(row, row);
			// The click handler is called directly with a single click on the selected row, which
			// ticks its RFQ Selections box.
			pick.supplier_TableMouseClicked(new MouseEvent(pick.jTSuppliers, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
		P3TestApp.click(pick, " Save & Close ", false);
		P3TestApp.waitFor(() -> !pick.isShowing());
	}

	/** The stand-in's id of the RFQ to the bidder: 8 characters of the job file name and the bid index. */
	static String rfqid()
	{
		// The job's targetname must have at least 8 characters, or substring throws.
		return job.targetname.substring(0, 8) + "-" + job.bidder_List.get(0).getBidIndex();
	}

	static File newest(File dir, String suffix)
	{
		String[] names = dir.list();
		if (names == null) return null;
		// Names are sorted and scanned from the end, so the last match in name order wins; only
		// folders that already hold message.txt count.
		Arrays.sort(names);
		for (int i = names.length - 1; i >= 0; i--)
			if (names[i].endsWith(suffix) && new File(new File(dir, names[i]), "message.txt").exists()) return new File(dir, names[i]);
		return null;
	}

	/** The showing window of this class; on time-out the failure names the windows that are showing instead. */
	static <T extends Window> T window(Class<T> type) throws Exception
	{
		try
		{
			return P3TestApp.waitForWindow(type);
		}
		catch (AssertionError e)
		{
			throw new AssertionError("no " + type.getSimpleName() + " showing; showing: " + showing());
		}
	}

	/** Clicks the button once it shows (a dialog fills itself in after it opens). */
	static void press(java.awt.Container c, String text) throws Exception
	{
		P3TestApp.waitFor(() -> P3TestApp.find(c, javax.swing.AbstractButton.class).stream().anyMatch(b -> text.equals(b.getText()) && b.isShowing() && b.isEnabled()));
		P3TestApp.click(c, text, false);
	}

	/**
	 * Clicks the button until the window it opens shows: the preview's buttons are switched off while the
	 * document (re)loads, and a click on a switched-off button does nothing.
	 */
	static <T extends Window> T pressFor(java.awt.Container c, String text, Class<T> type) throws Exception
	{
		// Up to six clicks, each followed by five seconds of polling; after that window() fails
		// with the list of showing windows.
		for (int i = 0; i < 6; i++)
		{
			press(c, text);
			for (int k = 0; k < 50; k++)
			{
				T w = showingWindow(type);
				if (w != null) return w;
				Thread.sleep(100);
			}
		}
		return window(type);
	}

	static String showing()
	{
		StringBuilder sb = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w.isShowing())
			{
				sb.append("\n  ").append(w.getClass().getSimpleName()).append(w instanceof JDialog ? " \"" + ((JDialog) w).getTitle() + "\"" : "");
				for (JOptionPane op : P3TestApp.find(w, JOptionPane.class))
					sb.append(": ").append(op.getMessage());
				if (w instanceof Exception_Dialog)
					for (javax.swing.text.JTextComponent t : P3TestApp.find(w, javax.swing.text.JTextComponent.class))
						sb.append("\n").append(t.getText());
			}
		return sb.toString();
	}

	/** Waits for a dialog with this title and answers it (see answer). */
	static void reply(String title, String button, String input) throws Exception
	{
		try
		{
			P3TestApp.waitFor(() -> answer(title, button, input));
		}
		catch (AssertionError e)
		{
			throw new AssertionError("no dialog \"" + title + "\"; showing: " + showing());
		}
	}

	/** Answers a showing dialog with this title (null: any option pane) with this button, after typing input if given; true when done. */
	static boolean answer(String title, String button, String input)
	{
		for (Window w : Window.getWindows())
		{
			// Only showing JDialogs are candidates.
			if (!(w instanceof JDialog) || !w.isShowing()) continue;
			JDialog d = (JDialog) w;
			if (title != null && !title.equals(d.getTitle())) continue;
			// Without a title, only dialogs that contain a JOptionPane match.
			if (title == null && P3TestApp.find(d, JOptionPane.class).isEmpty()) continue;
			try
			{
				if (input != null) P3TestApp.onEdt(() -> P3TestApp.find(d, JTextField.class).get(0).setText(input));
				P3TestApp.click(d, button, false);
				return true;
			}
			catch (Throwable e)
			{
				// When the dialog cannot be answered (for example, it has closed), false lets
				// waitFor try again.
				return false;
			}
		}
		return false;
	}
}
