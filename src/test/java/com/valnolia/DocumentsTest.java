/*
 * UI tests that drive the running application's Swing dialogs and then check what they produced:
 * report files in the temp folder, PDFs read back with PDFBox, messages the comm server writes
 * under the outbox folder, and menu items shown or hidden by the licence. Actions that open
 * windows are queued with invokeLater so the test thread stays free, and direct component changes
 * run through P3TestApp.onEdt. Every wait polls through P3TestApp.waitFor, whose conditions here
 * return null or false until the awaited state appears. The application is started once, so all
 * tests share its user, data and outbox. Before a send, each mail test counts the outbox folders
 * and then waits for a higher count.
 */
package com.valnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J62, J65-J75: reports, job documents (preview, PDF, print), e-mail, data transfer, accounting gates. */
public class DocumentsTest
{
	/**
	 * Runs once for the class, so every test shares one running application with its main window,
	 * user settings and data files; jobs, suppliers and outbox messages made by earlier tests stay
	 * in place.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
	}

	@AfterEach
	void closeLeftovers() throws Exception
	{
		// Disposes every showing window except the main frame, so a dialog left open by a failing
		// test cannot be found by a later test's window lookup.
		P3TestApp.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != Global.mainFrameHome) w.dispose();
		});
	}

	// ****************************************************************************
	// ******************************* helpers ************************************
	// ****************************************************************************

	static String pdfText(File f) throws Exception
	{
		// The try-with-resources block closes the loaded document even when text extraction
		// throws; the stripper returns the text of all pages as one string.
		try (PDDocument doc = Loader.loadPDF(f))
		{
			return new PDFTextStripper().getText(doc);
		}
	}

	/** The showing option pane dialog whose message contains this text. */
	static JDialog waitForMessage(String text) throws Exception
	{
		// On each poll this scans every window and returns the first showing dialog whose option
		// pane message contains the text; returning null makes the wait poll again. String.valueOf
		// turns a null message into "null" rather than throwing.
		return P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (JOptionPane p : P3TestApp.find((JDialog) w, JOptionPane.class))
						if (String.valueOf(p.getMessage()).contains(text)) return (JDialog) w;
			return null;
		});
	}

	static JDialog waitForChooser() throws Exception
	{
		// Matches the first showing dialog, in Window.getWindows order, that holds any
		// JFileChooser.
		return P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && P3TestApp.find((JDialog) w, JFileChooser.class).size() > 0) return (JDialog) w;
			return null;
		});
	}

	/** Closes the start-up tip a window may show when it opens. */
	static void closeTips() throws Exception
	{
		// The pause gives a tip that opens after its window time to appear; only tips already
		// showing after the pause are disposed.
		Thread.sleep(1000);
		P3TestApp.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Start_Up_Tips_Dialog && w.isShowing()) w.dispose();
		});
	}

	static File[] outboxMessages()
	{
		// Each outgoing message is one subfolder of the outbox. listFiles gives null when the
		// outbox does not exist yet, which is treated as zero messages. Sorting by name lets
		// newMessage take the last entry as the newest, which relies on folder names sorting in
		// the order they are written.
		File[] dirs = new File(P3TestApp.serverDir, "outbox").listFiles(File::isDirectory);
		if (dirs == null) return new File[0];
		Arrays.sort(dirs, Comparator.comparing(File::getName));
		return dirs;
	}

	/** The text of the newest message once the comm server has written more than "before" messages. */
	static String newMessage(int before) throws Exception
	{
		// With before = 3, this keeps polling until a fourth folder exists and its message.txt is
		// non-empty, then returns that file.
		File msg = P3TestApp.waitFor(() -> {
			File[] all = outboxMessages();
			if (all.length <= before) return null;
			File f = new File(all[all.length - 1], "message.txt");
			return f.exists() && f.length() > 0 ? f : null;
		});
		// A non-empty file need not be fully written yet, so the read waits briefly.
		Thread.sleep(200);
		return read(msg);
	}

	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** A new job through Jobs > New Job; its Job Manager stays open. */
	static Job_Record_Master_Dialog newJob() throws Exception
	{
		// Queued without waiting, so a dialog opened by the action cannot hold up the test thread;
		// the window is then looked up by class.
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.lpc.createNewJob());
		Job_Record_Master_Dialog jm = P3TestApp.waitForWindow(Job_Record_Master_Dialog.class);
		P3TestApp.waitFor(() -> jm.dataloaded);		// loaded when the window has opened
		// The Job Manager may show a start-up tip, which would otherwise sit over it.
		closeTips();
		return jm;
	}

	// ****************************************************************************
	// ********************************* tests ************************************
	// ****************************************************************************

	// J62: Reports > Reporting System, pick a report, View > Report As Adobe PDF / HTML page
	@Test
	void reportingSystemWritesThePdfAndHtmlReport() throws Exception
	{
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_ReportsMouseClicked());
		Print_Report_Module_Dialog d = P3TestApp.waitForWindow(Print_Report_Module_Dialog.class);
		// Selecting a row before the list is filled would fail, so this waits for rows and for
		// allowupdates to be true.
		P3TestApp.waitFor(() -> d.allowupdates && d.tmRptList.getRowCount() > 0);
		P3TestApp.onEdt(() -> {
			// Selecting and running the report in one event-thread task means the current
			// selection and content belong to the same run.
			d.jTRptList.setRowSelectionInterval(0, 0);
			d.runReport();
		});
		// The report's content is expected to contain the report name in upper case.
		String title = d.currentReportSelection.toString().toUpperCase();
		assertTrue(d.currentReportContent.contains(title), d.currentReportContent);

		File temp = new File(Data_User_Settings.get_Pointer().getLocalTempDir());
		File pdf = new File(temp, "report.pdf"), html = new File(temp, "report.html");
		// Deleting both files first means a non-zero length below proves this run wrote them.
		pdf.delete();
		html.delete();
		// runReport(2) writes report.pdf and runReport(0) writes report.html, as the file checks
		// after each call show.
		SwingUtilities.invokeLater(() -> d.runReport(2));
		P3TestApp.waitFor(() -> pdf.length() > 0);
		// A non-zero length only shows that writing has begun, so a short pause comes before
		// parsing.
		Thread.sleep(500);
		String text = pdfText(pdf);
		assertTrue(text.contains(title), "report title in the PDF: " + text);
		assertTrue(text.contains(P3TestApp.EMAIL), "run by the user: " + text);
		SwingUtilities.invokeLater(() -> d.runReport(0));
		P3TestApp.waitFor(() -> html.length() > 0);
		Thread.sleep(500);
		assertTrue(read(html).contains(title), "report title in the HTML file");
		P3TestApp.onEdt(() -> d.dispose());
	}

	// J65: Job > Print > Job Ticket, PDF > Save PDF into a chosen folder; the PDF carries the document's text
	@Test
	void jobTicketPreviewSavesARealPdf() throws Exception
	{
		Job_Record_Master_Dialog jm = newJob();
		String jobNumber = jm.jPGeneral.jTFJobNumber.getText();
		// Opens the job ticket preview of the new job without waiting, because the print dialog is
		// awaited separately.
		SwingUtilities.invokeLater(() -> jm.showReportPreview(2203, -1));
		Job_Print_Dialog pd = P3TestApp.waitForWindow(Job_Print_Dialog.class);
		// docViewerPanel can still be null while the print dialog builds itself; the wait returns
		// the panel once it is set.
		Control_Browser_Panel cbp = P3TestApp.waitFor(() -> pd.docViewerPanel);
		// The document counts as loaded once the browser shows a data: URL and the PDF button is
		// enabled.
		P3TestApp.waitFor(() -> cbp.jTFURL.getText().startsWith("data:") && cbp.jBPDF.isEnabled());

		File folder = new File(P3TestApp.workDir, "savedpdf");
		// The folder must hold no files here, so the one-PDF check below counts only this save.
		folder.mkdirs();
		// cancelling the folder choice saves nothing and leaves the preview usable
		SwingUtilities.invokeLater(() -> cbp.jMISavePDF.doClick());
		JFileChooser cancelled = P3TestApp.find(waitForChooser(), JFileChooser.class).get(0);
		P3TestApp.onEdt(() -> cancelled.cancelSelection());
		// After the cancel, the preview counts as usable again only when the PDF, Print and Email
		// buttons are all re-enabled.
		P3TestApp.waitFor(() -> cbp.jBPDF.isEnabled() && cbp.jBPrint.isEnabled() && cbp.jBEmail.isEnabled());
		assertEquals(0, folder.list().length);

		SwingUtilities.invokeLater(() -> cbp.jMISavePDF.doClick());
		JFileChooser jfc = P3TestApp.find(waitForChooser(), JFileChooser.class).get(0);
		P3TestApp.onEdt(() -> {
			// The folder itself is selected and approved, so the PDF lands inside it under a name
			// the program picks.
			jfc.setSelectedFile(folder);
			jfc.approveSelection();
		});
		JDialog open = waitForMessage("PDF File Saved to");
		// The saved-file message is answered No before the folder is checked.
		P3TestApp.click(open, "No", false);
		// Waits until exactly one PDF is in the folder and returns that listing.
		File[] pdfs = P3TestApp.waitFor(() -> {
			File[] l = folder.listFiles((dir, n) -> n.endsWith(".pdf"));
			return l != null && l.length == 1 ? l : null;
		});
		String text = pdfText(pdfs[0]);
		assertTrue(text.contains(jobNumber), "job number in the PDF: " + text);

		// Window > Print: there is no printer here; the printer dialog offers none and nothing is printed
		SwingUtilities.invokeLater(() -> pd.jmiPrint.doClick());
		Control_Browser_Panel.Printer_Settings_Dialog ps = P3TestApp.waitForWindow(Control_Browser_Panel.Printer_Settings_Dialog.class);
		// This machine has no printer installed, so the printer choice list is expected to be
		// empty.
		assertEquals(0, ps.jCBPrinters.getItemCount(), "no printers offered");
		P3TestApp.click(ps, "Print", false);
		// Printing with no printer must close the settings dialog and give the preview back its
		// buttons.
		P3TestApp.waitFor(() -> !ps.isShowing() && cbp.jBPDF.isEnabled() && cbp.jBPrint.isEnabled());
		// Any showing error window fails the test.
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing() && w instanceof Exception_Dialog, "no error window");
		P3TestApp.onEdt(() -> pd.dispose());
		P3TestApp.onEdt(() -> jm.dispose());
	}

	// J67: Help > Email Support: the message goes to support through the comm server, with the user's details
	@Test
	void supportEmailReachesTheOutbox() throws Exception
	{
		// Counted before sending so newMessage waits for a folder beyond the existing ones.
		int before = outboxMessages().length;
		SwingUtilities.invokeLater(() -> Send_Email_Now_Dialog.sendSupportEmail(Global.mainApplicationPanel));
		Send_Email_Now_Dialog send = P3TestApp.waitForWindow(Send_Email_Now_Dialog.class);
		P3TestApp.click(send, "Send", false);
		String msg = newMessage(before);
		assertTrue(msg.contains("To: " + Send_Email_Now_Dialog.SUPPORT_EMAIL), msg);
		assertTrue(msg.contains("Support Request from " + P3TestApp.EMAIL), msg);
		assertTrue(msg.contains("Java VM Version"), msg);
		// The send dialog closes itself after a successful send.
		P3TestApp.waitFor(() -> !send.isShowing());
	}

	// J68, J69, J71: an unregistered user has no external-accounting licence: no Export menu, no Accounting
	// Integration item in My Settings; the Avid import needs the enterprise feature
	@Test
	void accountingMenusFollowTheLicence() throws Exception
	{
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		// The test user holds no external-accounting licence, so the checks below expect every
		// accounting item to be absent.
		assertFalse(user.hasExtAcctLicense());
		assertFalse(Global.mainApplicationPanel.miExp.isVisible(), "Export menu hidden");
		assertFalse(user.networkdata.hasAvidCostImport(), "no Avid configuration in this enterprise");
		assertFalse(Global.mainApplicationPanel.miAvidImport.isVisible(), "Import Avid Data hidden");
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.actionUserSettings());
		User_Settings_Dialog us = P3TestApp.waitForWindow(User_Settings_Dialog.class);
		assertNotNull(us.jmConfigure);
		boolean offered = false;
		// miCQB may exist as a field, so the check is whether it was added to the Configure menu.
		for (java.awt.Component c : us.jmConfigure.getMenuComponents())
			if (c == us.miCQB) offered = true;
		assertFalse(offered, "Accounting Integration not offered");
		P3TestApp.onEdt(() -> us.dispose());

		// J72-J75: without the licence the bridge is off, so a job offers no Pressero update and no PO sync panel
		assertEquals(0, Accounting_Integration.getAccountingIntegrationType());
		assertFalse(Accounting_Integration.isExtAcctEnabled());
		assertFalse(Accounting_Integration.allowExtAcctPOUpdates());
		Job_Record_Master_Dialog jm = newJob();
		for (java.awt.Component c : jm.jmFile.getMenuComponents())
			assertFalse(c == jm.jmiPressero, "no Update Pressero item");
		// The order tab's panel may not exist at all, or may exist without being added to any
		// container; either passes.
		assertTrue(jm.jPViewOrder == null || jm.jPViewOrder.jPIntegration.getParent() == null, "no accounting panel on the order tab");
		P3TestApp.onEdt(() -> jm.dispose());

		// J72, J76: a project's Invoice menu has neither the accounting erase item nor the OfficeMax cost allocator
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.lpc.createNewProject());
		Project_Manager_Dialog pm = P3TestApp.waitForWindow(Project_Manager_Dialog.class);
		closeTips();
		for (java.awt.Component c : pm.jmInvoice.getMenuComponents())
			assertFalse(c == pm.jmiAllCost || c == pm.jmiExtAcctErase, "no accounting items in the Invoice menu");
		P3TestApp.onEdt(() -> pm.dispose());
	}

	// J66: Suppliers list > Email Supplier: a general message to the supplier's address through the comm server
	@Test
	void emailSupplierFromTheSupplierList() throws Exception
	{
		Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();
		// The supplier is built in code as the record dialog would build it, so the list has a
		// known address to mail.
		Data_Row_Supplier sup = dts.createNewRecord("");
		sup.setVal(Data_TableSuppliers.COMPANY, "Docs Mail Printers");
		sup.setVal(Data_TableSuppliers.CONTACT, "Mia Mail");
		sup.setVal(Data_TableSuppliers.EMAIL, "mia@docsmail.example");
		sup.setVal(25, "1");	// active, as the record dialog's Active box sets it
		sup.saveRecordToFile();	// as Supplier_Record_Dialog saves it
		// Saved to file and then added to the table, so the list dialog finds it in memory.
		dts.addRecord(sup);
		// Counted after the supplier is set up and before any mail dialog opens.
		int before = outboxMessages().length;
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_SuppliersMouseClicked(false));
		Supplier_List_Dialog sl = P3TestApp.waitForWindow(Supplier_List_Dialog.class);
		closeTips();
		P3TestApp.onEdt(() -> {
			// findRowFor gives a negative row when the supplier is missing; the selection is then
			// skipped and the next assertion fails with its message.
			int r = sl.supplierListTableModel.findRowFor(sup);
			if (r >= 0) sl.jTSuppliers.setRowSelectionInterval(r, r);
		});
		assertTrue(sl.jTSuppliers.getSelectedRow() >= 0, "new supplier listed");
		SwingUtilities.invokeLater(() -> sl.jBEMail.doClick());
		Send_Email_Now_Dialog send = P3TestApp.waitForWindow(Send_Email_Now_Dialog.class);
		assertTrue(send.jTFTo.getText().contains("mia@docsmail.example"), send.jTFTo.getText());
		// a mistyped address is refused before anything is sent
		String good = send.jTFTo.getText();
		// An address without an @ is used to check that validation refuses it.
		P3TestApp.onEdt(() -> send.jTFTo.setText("mia at docsmail"));
		P3TestApp.click(send, "Send", false);
		P3TestApp.click(waitForMessage("These e-mail addresses are not valid"), "OK", false);
		assertTrue(send.isShowing());
		// The refused send must leave the outbox count unchanged.
		assertEquals(before, outboxMessages().length);
		P3TestApp.onEdt(() -> {
			// The valid address is restored and a subject set, so the second send goes through.
			send.jTFTo.setText(good);
			send.jTFSubject.setText("Docs supplier question");
		});
		P3TestApp.click(send, "Send", false);
		String msg = newMessage(before);
		assertTrue(msg.contains("Type: GeneralEmail"), msg);
		assertTrue(msg.contains("To: mia@docsmail.example"), msg);
		assertTrue(msg.contains("Subject: Docs supplier question"), msg);
		P3TestApp.waitFor(() -> !send.isShowing());
		P3TestApp.onEdt(() -> sl.dispose());

		// the Job Manager's Order > Email Supplier is only for an ordered job
		Job_Record_Master_Dialog jm = newJob();
		// A freshly created job has no order, so the item is expected to be disabled.
		assertFalse(jm.jmiEmSupplier.isEnabled(), "Email Supplier before the job is ordered");
		P3TestApp.onEdt(() -> jm.dispose());
	}

	// J67: an error window's "Email Report": the trouble report with the error's details goes to the help desk
	@Test
	void errorWindowEmailsTheTroubleReport() throws Exception
	{
		int before = outboxMessages().length;
		SwingUtilities.invokeLater(() -> new Exception_Dialog(Global.mainFrameHome, new IllegalStateException("docs test trouble"), "Docs Test"));
		Exception_Dialog ed = P3TestApp.waitForWindow(Exception_Dialog.class);
		P3TestApp.onEdt(() -> {
			// These three choices set the trouble size, frequency and response wording that the
			// subject and body assertions below check.
			ed.jCBHowBig.setSelectedIndex(1);
			ed.jCBHowOften.setSelectedIndex(1);
			ed.jCBResponse.setSelectedIndex(2);
		});
		P3TestApp.click(ed, "Email Report", false);
		Send_Email_Now_Dialog send = P3TestApp.waitForWindow(Send_Email_Now_Dialog.class);
		P3TestApp.click(send, "Send", false);
		String msg = newMessage(before);
		assertTrue(msg.contains("Subject: Minor Trouble Report from:" + P3TestApp.EMAIL), msg);
		assertTrue(msg.contains("docs test trouble"), msg);
		assertTrue(msg.contains("Please respond by email."), msg);
		P3TestApp.waitFor(() -> !send.isShowing());
		P3TestApp.onEdt(() -> ed.dispose());
	}

	// J70: Enterprise Settings > Enterprise > Transfer Data Files: from the program's folder into a chosen folder
	@Test
	void transferDataFilesToAChosenFolder() throws Exception
	{
		// The single test user is expected to be the enterprise administrator, which enables
		// Enterprise Settings.
		assertTrue(Data_User_Settings.get_Pointer().isEnterpriseAdmin(), "the single user administers his own data");
		assertTrue(Global.mainApplicationPanel.miESets.isEnabled(), "Enterprise Settings offered");
		// A job is created and closed first, so there is a job for the .PRJ check on the copied
		// files.
		Job_Record_Master_Dialog jm = newJob();
		P3TestApp.onEdt(() -> jm.dispose());
		// The destination is outside the work folder and is cleared, so its listing afterwards
		// holds only what this transfer copied.
		File dest = new File(P3TestApp.workDir.getParentFile(), "xfer-dest");
		P3TestApp.clear(dest);

		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.actionEnterpriseSettings());
		Enterprise_Settings_Dialog es = P3TestApp.waitForWindow(Enterprise_Settings_Dialog.class);
		closeTips();
		SwingUtilities.invokeLater(() -> es.jmiNDT.doClick());
		File_Xfer_Dialog fx = P3TestApp.waitForWindow(File_Xfer_Dialog.class);
		P3TestApp.onEdt(() -> fx.jcbFromLoc.setSelectedIndex(1));	// the program's folder
		// Choosing ADDFOLDER opens a folder chooser; it is queued so the chooser cannot block the
		// test thread.
		SwingUtilities.invokeLater(() -> fx.jcbToLoc.setSelectedItem(File_Xfer_Dialog.ADDFOLDER));
		JFileChooser jfc = P3TestApp.find(waitForChooser(), JFileChooser.class).get(0);
		P3TestApp.onEdt(() -> {
			jfc.setSelectedFile(dest);
			jfc.approveSelection();
		});
		// The transfer may start only after the combo box shows the chosen folder's absolute path.
		P3TestApp.waitFor(() -> dest.getAbsolutePath().equals(fx.jcbToLoc.getSelectedItem()));
		SwingUtilities.invokeLater(() -> fx.jButton_Go.doClick());
		// The transfer asks for confirmation and then reports completion, each in its own message
		// dialog.
		P3TestApp.click(waitForMessage("Do you want to proceed with the transfer?"), "Yes", false);
		P3TestApp.click(waitForMessage("Transfer Complete"), "OK", false);
		String[] copied = dest.list();
		assertTrue(Arrays.stream(copied).anyMatch(n -> n.endsWith(".PRJ")), "job files copied: " + Arrays.toString(copied));
		assertTrue(Arrays.asList(copied).contains("DT03_Suppliers.tdt"), "suppliers copied: " + Arrays.toString(copied));
		P3TestApp.onEdt(() -> fx.dispose());
		P3TestApp.onEdt(() -> es.dispose());
	}

	// J65: the preview's "Send Email": the document goes out as a PDF attachment carrying the document's text
	@Test
	void jobTicketEmailCarriesThePdf() throws Exception
	{
		Job_Record_Master_Dialog jm = newJob();
		String jobNumber = jm.jPGeneral.jTFJobNumber.getText();
		SwingUtilities.invokeLater(() -> jm.showReportPreview(2203, -1));
		Job_Print_Dialog pd = P3TestApp.waitForWindow(Job_Print_Dialog.class);
		Control_Browser_Panel cbp = P3TestApp.waitFor(() -> pd.docViewerPanel);
		// The email button is only used once the document has loaded, as in the save test.
		P3TestApp.waitFor(() -> cbp.jTFURL.getText().startsWith("data:") && cbp.jBPDF.isEnabled());
		int before = outboxMessages().length;
		SwingUtilities.invokeLater(() -> cbp.jBEmail.doClick());
		Send_Email_Now_Dialog send = P3TestApp.waitForWindow(Send_Email_Now_Dialog.class);
		// The email dialog opens with the PDF already in its attachment list.
		assertEquals(1, send.attachModel.getSize(), "the PDF is attached");
		P3TestApp.onEdt(() -> send.jTFTo.setText("shop@docsmail.example"));
		P3TestApp.click(send, "Send", false);
		String msg = newMessage(before);
		File[] all = outboxMessages();
		// The newest folder is the message just sent, since newMessage waited for it.
		File dir = all[all.length - 1];
		assertTrue(msg.contains("To: shop@docsmail.example"), msg);
		// Attachments are stored as files in the message's folder, next to message.txt.
		File[] pdfs = dir.listFiles((d, n) -> n.endsWith(".pdf"));
		assertEquals(1, pdfs.length, msg);
		assertTrue(pdfText(pdfs[0]).contains(jobNumber), "job number in the attached PDF");
		P3TestApp.waitFor(() -> !send.isShowing());
		P3TestApp.onEdt(() -> pd.dispose());
		P3TestApp.onEdt(() -> jm.dispose());
	}

	// J62: Reports > Save Current Report Settings keeps a named report in the job folder; Delete removes it again
	@Test
	void savedReportSettingsArePersistedAndDeleted() throws Exception
	{
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.jButton_ReportsMouseClicked());
		Print_Report_Module_Dialog d = P3TestApp.waitForWindow(Print_Report_Module_Dialog.class);
		P3TestApp.waitFor(() -> d.allowupdates && d.tmRptList.getRowCount() > 0);
		// The row count before saving, so the saved report shows up as exactly one extra row.
		int reports = d.tmRptList.getRowCount();
		P3TestApp.onEdt(() -> {
			d.jTRptList.setRowSelectionInterval(0, 0);
			// A report is run first so that there are current settings to save.
			d.runReport();
		});
		SwingUtilities.invokeLater(() -> d.jmiSaveReport.doClick());
		JDialog ask = waitForMessage("Please specify a name for your saved report");
		P3TestApp.onEdt(() -> {
			// The name prompt is an option pane with a text field; the first text field found
			// takes the name.
			javax.swing.JTextField f = P3TestApp.find(ask, javax.swing.JTextField.class).get(0);
			f.setText("Docs Saved Report");
		});
		P3TestApp.click(ask, "OK", false);
		P3TestApp.click(waitForMessage("Your Report Settings were saved."), "OK", false);
		// The saved settings file sits in the work folder and must contain the report's name.
		File saved = new File(P3TestApp.workDir, "SavedReportSettingsV3.xml");
		assertTrue(read(saved).contains("Docs Saved Report"), "saved in " + saved);
		P3TestApp.waitFor(() -> d.tmRptList.getRowCount() == reports + 1);

		SwingUtilities.invokeLater(() -> d.jmiDeleteReport.doClick());
		// The confirmation text spans lines, so the match includes its line breaks.
		P3TestApp.click(waitForMessage("permanently \ndelete this report?\nDocs Saved Report"), "Yes", false);
		P3TestApp.click(waitForMessage("Report deleted."), "OK", false);
		// Waits until the settings file no longer contains the name.
		P3TestApp.waitFor(() -> !read0(saved).contains("Docs Saved Report"));
		assertEquals(reports, d.tmRptList.getRowCount());
		P3TestApp.onEdt(() -> d.dispose());
	}

	/**
	 * Gives an empty string for any read failure instead of throwing, so the wait condition above
	 * needs no exception handling.
	 */
	static String read0(File f)
	{
		try
		{
			return read(f);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	// J65: Print > Work Order / Purchase Order of a job not yet ordered: refused with the reason, no preview opens
	@Test
	void orderDocumentsNeedAnAuthorizedOrder() throws Exception
	{
		Job_Record_Master_Dialog jm = newJob();
		// Both the work order and purchase order items go through the same refusal check.
		for (javax.swing.JMenuItem mi : new javax.swing.JMenuItem[] {jm.jmiPJO, jm.jmiPPO})
		{
			SwingUtilities.invokeLater(mi::doClick);
			P3TestApp.click(waitForMessage("This Order has not been Authorized."), "OK", false);
			// Waits until no option pane dialog is showing, so the check below runs after the
			// refusal has closed.
			P3TestApp.waitFor(() -> !modalMessageShowing());
			// A showing print dialog would mean a preview opened despite the refusal.
			for (Window w : Window.getWindows())
				assertFalse(w instanceof Job_Print_Dialog && w.isShowing(), "no preview for " + mi.getText());
		}
		P3TestApp.onEdt(() -> jm.dispose());
	}

	static boolean modalMessageShowing()
	{
		// True when any showing dialog holds an option pane, whether or not that dialog is modal.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && P3TestApp.find((JDialog) w, JOptionPane.class).size() > 0) return true;
		return false;
	}
}
