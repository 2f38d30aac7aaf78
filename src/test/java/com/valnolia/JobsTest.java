package com.valnolia;

import static com.valnolia.P3TestApp.later;
import static com.valnolia.P3TestApp.lists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J15-J23: jobs made, edited, specified, copied, closed out, costed and deleted through the Job Manager and the job
 * list; the job file round trip; the FileBank in desktop mode. J12: owners of selected jobs changed. J30: a rate card's
 * prices brought into a job's order.
 */
public class JobsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
	}

	/** A failed test must not leave its dialogs up for the next one. */
	@AfterEach
	void closeLeftovers() throws Exception
	{
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof javax.swing.JDialog && w.isShowing())
			{
				System.out.println("[JobsTest] left open: " + w.getClass().getSimpleName() + " " + ((javax.swing.JDialog) w).getTitle());
				for (javax.swing.JOptionPane op : P3TestApp.find((javax.swing.JDialog) w, javax.swing.JOptionPane.class))
					System.out.println("[JobsTest]   message: " + op.getMessage());
			}
		for (int i = 0; i < 5; i++)
		{
			List<java.awt.Window> open = new ArrayList<>();
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing()) open.add(w);
			if (open.isEmpty()) return;
			for (java.awt.Window w : open)
				SwingUtilities.invokeLater(() -> w.dispose());
			Thread.sleep(300);
		}
	}

	// ****************************************************************************
	// ******************************** helpers ***********************************
	// ****************************************************************************



	/** Jobs > New Job: the Job Manager of the new job, once it has loaded its panels. */
	static Job_Record_Master_Dialog newJob(AtomicBoolean[] done) throws Exception
	{
		done[0] = later(() -> lists().createNewJob());
		Job_Record_Master_Dialog jrmd = P3TestApp.waitForWindow(Job_Record_Master_Dialog.class);
		P3TestApp.waitFor(() -> jrmd.dataloaded);
		settle();
		return jrmd;
	}

	/** Opens a job file in the Job Manager as the job list does. */
	static Job_Record_Master_Dialog openJob(String fn, AtomicBoolean[] done) throws Exception
	{
		done[0] = later(() -> {
			Job_Record_Data job = new Job_Record_Data(fn, Global.mainApplicationPanel);
			job.load_Job_Record_From_File(fn);
			new Job_Record_Master_Dialog(Global.mainFrameHome, job);
		});
		Job_Record_Master_Dialog jrmd = P3TestApp.waitForWindow(Job_Record_Master_Dialog.class);
		P3TestApp.waitFor(() -> jrmd.dataloaded);
		settle();
		return jrmd;
	}

	/** Lets the start-up tips and pending events pass. */
	static void settle() throws Exception
	{
		for (int i = 0; i < 5; i++)
		{
			P3TestApp.answerDialogs();
			Thread.sleep(100);
		}
		P3TestApp.onEdt(() -> {});
	}

	/** Save & Close of the Job Manager; waits until the dialog has closed and unlocked the job. */
	static void saveAndClose(Job_Record_Master_Dialog jrmd, AtomicBoolean done) throws Exception
	{
		P3TestApp.click(jrmd, "   Save & Close   ", false);
		P3TestApp.waitFor(() -> done.get());
	}

	/** Types the answer into the input box (JOptionPane.showInputDialog) that the running action opened and presses OK. */
	static void answerInput(String text) throws Exception
	{
		javax.swing.JDialog d = P3TestApp.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing() && !P3TestApp.find((javax.swing.JDialog) w, javax.swing.JOptionPane.class).isEmpty()
						&& !P3TestApp.find((javax.swing.JDialog) w, javax.swing.JTextField.class).isEmpty()) return (javax.swing.JDialog) w;
			return null;
		});
		P3TestApp.onEdt(() -> P3TestApp.find(d, javax.swing.JTextField.class).get(0).setText(text));
		P3TestApp.click(d, "OK", false);
		P3TestApp.waitFor(() -> !d.isShowing());
	}

	/** Picks the option of the choice box (JOptionPane.showInputDialog with options) the running action opened, presses OK. */
	static void answerChoice(String option) throws Exception
	{
		javax.swing.JDialog d = P3TestApp.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing() && !P3TestApp.find((javax.swing.JDialog) w, javax.swing.JOptionPane.class).isEmpty()
						&& !P3TestApp.find((javax.swing.JDialog) w, javax.swing.JComboBox.class).isEmpty()) return (javax.swing.JDialog) w;
			return null;
		});
		P3TestApp.onEdt(() -> {
			javax.swing.JComboBox<?> box = P3TestApp.find(d, javax.swing.JComboBox.class).get(0);
			for (int i = 0; i < box.getItemCount(); i++)
				if (String.valueOf(box.getItemAt(i)).equals(option)) box.setSelectedIndex(i);
		});
		P3TestApp.click(d, "OK", false);
		P3TestApp.waitFor(() -> !d.isShowing());
	}

	/** Presses a button of the message box the running action opened; returns the message text. */
	static String answerMessage(String button) throws Exception
	{
		javax.swing.JDialog d = P3TestApp.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing() && !P3TestApp.find((javax.swing.JDialog) w, javax.swing.JOptionPane.class).isEmpty()) return (javax.swing.JDialog) w;
			return null;
		});
		String msg = String.valueOf(P3TestApp.find(d, javax.swing.JOptionPane.class).get(0).getMessage());
		P3TestApp.click(d, button, false);
		P3TestApp.waitFor(() -> !d.isShowing());
		return msg;
	}

	/** Opens a modal P3Dialog through an action and waits for it. */
	static <T extends java.awt.Window> T open(Runnable action, Class<T> type) throws Exception
	{
		later(action);
		T w = P3TestApp.waitForWindow(type);
		// let the window-opened event (P3Dialog.loadData) pass before the test types into the dialog
		Thread.sleep(300);
		P3TestApp.onEdt(() -> {});
		P3TestApp.onEdt(() -> {});
		return w;
	}

	/** Save & Close of a P3Dialog. */
	static void saveClose(P3Dialog d) throws Exception
	{
		P3TestApp.click(d, "Save & Close", false);
		P3TestApp.waitFor(() -> !d.isShowing());
		P3TestApp.onEdt(() -> d.dispose());
	}

	static boolean refilter()
	{
		try
		{
			P3TestApp.onEdt(() -> lists().rfqList.mltm.reFilterAndSort());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return false;
	}

	/** Shows the Job List with the job's row selected, as the user picks a job before a list command. */
	static void selectOnJobList(String fn) throws Exception
	{
		P3TestApp.onEdt(() -> lists().setSelectedComponent(lists().rfqList));
		P3TestApp.waitFor(() -> lists().rfqList.mltm.getRowFor(fn) != -1 || refilter());
		P3TestApp.onEdt(() -> {
			int row = lists().rfqList.mltm.getRowFor(fn);
			lists().rfqList.jTMainList.setRowSelectionInterval(row, row);
		});
		P3TestApp.waitFor(() -> lists().rfqList.currentJob != null && fn.equals(lists().rfqList.currentJob.targetname));
	}

	/** A new job made as Jobs > New Job makes it, saved with this name and notes; returns its file name. */
	static String makeJob(String name, String notes) throws Exception
	{
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = newJob(done);
		P3TestApp.onEdt(() -> {
			jrmd.jPGeneral.jTFJobName.setText(name);
			jrmd.jPGeneral.jPNotes.jTANotes.setText(notes);
		});
		String fn = jrmd.job.targetname;
		saveAndClose(jrmd, done[0]);
		return fn;
	}

	static Job_Record_Data load(String fn)
	{
		Job_Record_Data job = new Job_Record_Data(fn, Global.mainApplicationPanel);
		assertTrue(job.load_Job_Record_From_File(fn), "job file loads: " + fn);
		return job;
	}

	static File jobFile(String fn) throws Exception
	{
		File dir = P3TestApp.workDir;
		String jd = Data_User_Settings.get_Pointer().getJobDirectory();
		if (!jd.isEmpty()) dir = new File(jd);
		return new File(dir, fn);
	}

	// ****************************************************************************
	// ********************************* tests ************************************
	// ****************************************************************************

	// J15, J16: Jobs > New Job writes the job file at once; the name and notes typed in the Job Manager (Job Master tab,
	// Notes sub-tab Job_Panel_Notes; Order Info sub-tab Job_Panel_OrderInfo) are kept after Save & Close, and the job is
	// on the Job List; once awarded, the Order Job tab's schedule and report options are kept.
	@Test
	void newJobIsCreatedEditedAndSaved() throws Exception
	{
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = newJob(done);
		String fn = jrmd.job.targetname;
		assertTrue(fn.endsWith(".PRJ"), fn);
		assertTrue(jobFile(fn).isFile(), "new job file " + jobFile(fn));
		assertFalse(jrmd.isReadOnly);
		assertTrue(jrmd.job.isLocked(), "the open job is locked");
		P3TestApp.onEdt(() -> {
			jrmd.jPGeneral.jTPGeneral.setSelectedComponent(jrmd.jPGeneral.jPNotes);
			jrmd.jPGeneral.jTFJobName.setText("J15 Spring Brochure");
			jrmd.jPGeneral.jPNotes.jTANotes.setText("Rush: call the buyer before printing");
			jrmd.jPGeneral.jTPGeneral.setSelectedComponent(jrmd.jPGeneral.jPOrderInfo);
		});
		assertTrue(jrmd.jPGeneral.jPOrderInfo.isShowing(), "Order Info sub-tab (Job_Panel_OrderInfo) before the award");
		assertTrue(jrmd.jPGeneral.jPOrderInfo.jTOrderInfo.getRowCount() > 0, "order information rows");
		saveAndClose(jrmd, done[0]);

		Job_Record_Data saved = load(fn);
		assertEquals("J15 Spring Brochure", saved.getStringValue("PRJDESC"));
		assertEquals("Rush: call the buyer before printing", saved.getStringValue("MYNOTE"));
		assertEquals(P3TestApp.EMAIL, saved.getStringValue("CREATOR"));
		assertEquals(1, saved.getbyteValue("JOBACT"));
		assertFalse(jrmd.job.isLocked(), "unlocked after closing");
		P3TestApp.waitFor(() -> lists().rfqList.mltm.getRowFor(fn) != -1 || refilter());
		int row = lists().rfqList.mltm.getRowFor(fn);
		assertEquals(fn, lists().rfqList.mltm.getFileName(row));

		// once awarded, the Order Job tab sets the order schedule (Job_Dialog_RFQ_Schedule for the order) and the
		// report options (Job_Dialog_Order_Options)
		Job_Record_Data award = load(fn);
		assertTrue(award.lock());
		Data_RFQ_Bid bid = new Data_RFQ_Bid(null, award);
		bid.setValue("BDNAME", "J16 Press");
		bid.setNewUniqueIndex(award.bidder_List);
		bid.setMatrix(award.dataRFQMatrix);
		award.bidder_List.add(bid);
		assertTrue(award.awardJobToBidder(Global.mainApplicationPanel, bid));
		award.saveAndUnlock();
		Job_Record_Master_Dialog ord = openJob(fn, done);
		assertNotNull(ord.job.getWinningBidRecord());
		assertEquals(ord.extflag, ord.jPViewOrder.jPIntegration.getParent() != null, "accounting panel (Job_Panel_Integration) only with PO export on");
		P3TestApp.onEdt(() -> ord.jTPMain.setSelectedIndex(Job_Record_Master_Dialog.TAB_ORDERPO));
		Calendar art = Calendar.getInstance();
		art.add(Calendar.DAY_OF_MONTH, 5);
		Job_Dialog_RFQ_Schedule sched = open(() -> ord.jPViewOrder.jBSchedule.doClick(), Job_Dialog_RFQ_Schedule.class);
		assertFalse(sched.rfq);
		assertFalse(sched.cDTSBidsDue.isShowing(), "no bids due date on an order schedule");
		P3TestApp.onEdt(() -> {
			sched.jTBAD.setSelected(true);
			sched.jdcArtDue.setDate(art.getTime());
		});
		saveClose(sched);
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		boolean approval = user.getReportSettingsAsBool(Data_User_Settings.BPO_AUTHINFO);
		int font = user.getReportSettingsFont(Data_User_Settings.BPO_FONTSIZE);
		Job_Dialog_Order_Options oo = open(() -> ord.jPViewOrder.jBOptions.doClick(), Job_Dialog_Order_Options.class);
		assertEquals(approval, oo.jCXApproval.isSelected());
		P3TestApp.onEdt(() -> {
			oo.jCBFontSize.setSelectedItem("11");
			oo.jCXApproval.setSelected(!approval);
		});
		saveClose(oo);
		assertEquals(11, user.getReportSettingsFont(Data_User_Settings.BPO_FONTSIZE));
		assertEquals(!approval, user.getReportSettingsAsBool(Data_User_Settings.BPO_AUTHINFO));
		user.setReportSettingsBool(Data_User_Settings.BPO_AUTHINFO, approval); // as other tests expect it
		user.setReportSettingsFont(Data_User_Settings.BPO_FONTSIZE, font + "");
		saveAndClose(ord, done[0]);
		assertEquals(Global.simpleMySQLDateFormat.format(art.getTime()), Global.simpleMySQLDateFormat.format(load(fn).getDateValue("TOPRNDATE")));
	}

	// J16: a job file that cannot be written (a folder stands in its place) is reported to the user, and
	// saveAndUnlock says it was not saved
	@Test
	void jobFileThatCannotBeWrittenIsReported() throws Exception
	{
		String fn = makeJob("J16 Unwritable", "");
		Job_Record_Data job = load(fn);
		assertTrue(job.lock());
		File f = jobFile(fn), kept = new File(f.getPath() + ".kept");
		assertTrue(f.renameTo(kept) && f.mkdir());
		try
		{
			boolean[] saved = {true};
			AtomicBoolean done = later(() -> saved[0] = job.saveAndUnlock());
			Exception_Dialog ed = P3TestApp.waitForWindow(Exception_Dialog.class);
			P3TestApp.onEdt(ed::dispose);
			P3TestApp.waitFor(done::get);
			assertFalse(saved[0], "not saved");
		}
		finally
		{
			f.delete();
			kept.renameTo(f);
		}
	}

	// J16: the customer's "New" on the General tab (Quick Customer Creator, Create Record) makes a customer that the
	// job names; read again from the customer table file, it keeps its company, contact and e-mail.
	@Test
	void customerMadeFromTheJobIsSaved() throws Exception
	{
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = newJob(done);
		String fn = jrmd.job.targetname;
		assertTrue(jrmd.jPGeneral.jBCustAdd.isShowing(), "the customer's New button beside Select Customer");
		// closed with its close box, the Quick Customer Creator makes no customer
		AtomicBoolean abandoned = later(() -> jrmd.jPGeneral.jBCustAdd.doClick());
		javax.swing.JDialog closed = SettingsTest.dialog("Quick Customer Creator Dialog");
		P3TestApp.onEdt(() -> {
			P3TestApp.find(closed, javax.swing.JTextField.class).get(0).setText("Closed Ales");
			closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING));
		});
		P3TestApp.waitFor(() -> abandoned.get());
		for (Data_Table_Row row : Data_TableCustomers.get_Pointer().getRecords())
			assertFalse("Closed Ales".equals(row.getVal(Data_TableCustomers.COMPANY)), "no customer from a closed creator");
		later(() -> jrmd.jPGeneral.jBCustAdd.doClick());
		javax.swing.JDialog quick = SettingsTest.dialog("Quick Customer Creator Dialog");
		P3TestApp.onEdt(() -> {
			List<javax.swing.JTextField> fields = P3TestApp.find(quick, javax.swing.JTextField.class);	// company, contact, e-mail, phone
			fields.get(0).setText("Harbour Ales");
			fields.get(1).setText("Nell Harbour");
			fields.get(2).setText("orders@harbourales.example");
		});
		P3TestApp.click(quick, "Create Record", false);
		P3TestApp.waitFor(() -> "Harbour Ales - Nell Harbour".equals(jrmd.jPGeneral.jbCustSelect.getText()));
		String index = jrmd.job.getStringValue("JOBDEPTNUM");
		saveAndClose(jrmd, done[0]);

		Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
		assertTrue(dtc.updateTableFromServer(true, false, true), "customer table read again from its file");
		Data_Row_Customer cust = dtc.getCustomerRecordByID(index);
		assertNotNull(cust, "customer " + index);
		assertEquals("Harbour Ales", cust.getVal(Data_TableCustomers.COMPANY));
		assertEquals("Nell Harbour", cust.getVal(Data_TableCustomers.CONTACT));
		assertEquals("orders@harbourales.example", cust.getVal(Data_TableCustomers.EMAIL));
		Job_Record_Master_Dialog again = openJob(fn, done);
		assertEquals("Harbour Ales - Nell Harbour", again.jPGeneral.jbCustSelect.getText());
		saveAndClose(again, done[0]);
	}

	// Rule: a job saved (save_Job_Record_File) and loaded again (load_Job_Record_From_File) keeps its specs
	// (job tokens and press components), bidders with their bids, order lines and kitting tree (KitItem).
	@Test
	void jobFileRoundTripsSpecsBidsOrderAndKitting() throws Exception
	{
		Job_Record_Data created = new Job_Record_Data("", Global.mainApplicationPanel);
		String[] fn = new String[1];
		P3TestApp.onEdt(() -> {
			created.add_Component();
			created.init_new_job();
			fn[0] = created.createNewJobFileName();
		});
		assertTrue(fn[0].endsWith(".PRJ"));
		Job_Record_Data job = new Job_Record_Data(fn[0], Global.mainApplicationPanel);
		assertTrue(job.lockAndLoad());
		job.job_Record.setValue("PRJDESC", "Round Trip Catalog");
		job.job_Record.setValue("JOBNOTE", "Catalog & price list, <64> pages");
		job.job_Record.setValue("BINDNOTE", "Saddle stitch, 2 wires");
		job.job_Record.setValue("FOLDTYP", (byte) 1);
		job.component_List.get(0).setValue("PAPERCOLOR", "Bright White");
		job.add_Component();
		job.component_List.get(1).setValue("PAPERCOLOR", "Kraft");

		Data_RFQ_Bid bid = new Data_RFQ_Bid(null, job);
		bid.setValue("BDNAME", "Round Trip Printing");
		bid.setValue("BDEMAIL", "quotes@roundtrip.example");
		bid.setNewUniqueIndex(job.bidder_List);
		bid.setMatrix(job.dataRFQMatrix);
		job.bidder_List.add(bid);
		int total = bid.getPriceMatrix().getTotalCostFieldIndex();
		assertTrue(total >= 0, "the default RFQ has a total cost line");
		bid.getPriceMatrix().setBidString("1234.50", 0, 0, total);

		job.addPOLineItem(5000, 1234.5);

		KitItem version = new KitItem();
		version.setKIProperty("KIType", "Version");
		version.setKIProperty("KIName", "Spring kit");
		job.rootKitItem.insert(version, 0);
		KitItem card = new KitItem();
		card.setKIProperty("KIType", "Insert");
		card.setKIProperty("KIName", "Reply card");
		version.insert(card, 0);
		job.saveAndUnlock();

		Job_Record_Data back = load(fn[0]);
		assertFalse(back.invalidTokens, "no unsupported data");
		assertEquals("Round Trip Catalog", back.getStringValue("PRJDESC"));
		assertEquals("Catalog & price list, <64> pages", back.getStringValue("JOBNOTE"));
		assertEquals("Saddle stitch, 2 wires", back.getStringValue("BINDNOTE"));
		assertEquals(1, back.job_Record.getbyteValue("FOLDTYP"));
		assertEquals(2, back.component_List.size());
		assertEquals("Bright White", back.component_List.get(0).getStringValue("PAPERCOLOR"));
		assertEquals("Kraft", back.component_List.get(1).getStringValue("PAPERCOLOR"));

		assertEquals(1, back.bidder_List.size());
		Data_RFQ_Bid bidBack = back.bidder_List.get(0);
		assertEquals("Round Trip Printing", bidBack.getStringValue("BDNAME"));
		assertEquals("quotes@roundtrip.example", bidBack.getStringValue("BDEMAIL"));
		assertEquals(bid.getStringValue("BDINDEX"), bidBack.getStringValue("BDINDEX"));
		assertEquals("1234.50", bidBack.getPriceMatrix().getBidString(0, 0, total));
		assertEquals(job.dataRFQMatrix.getQuantityNodes(0).size(), back.dataRFQMatrix.getQuantityNodes(0).size());

		assertEquals(1, back.order.getLineItems().size());
		assertEquals(5000, back.order.getLineItems().get(0).getQuantity(), 0.001);
		assertEquals(1234.5, back.order.getCostTotal(), 0.001);
		assertEquals(5000, back.order.getQuantityTotal(), 0.001);

		assertEquals(1, back.rootKitItem.getChildCount());
		KitItem v = (KitItem) back.rootKitItem.getChildAt(0);
		assertEquals("Spring kit", v.getKIProperty("KIName"));
		assertEquals("Version", v.getKIProperty("KIType"));
		assertEquals(1, v.getChildCount());
		assertEquals("Reply card", ((KitItem) v.getChildAt(0)).getKIProperty("KIName"));

		// and once more: a loaded job saved again stays the same
		assertTrue(back.lock());
		back.saveAndUnlock();
		Job_Record_Data again = load(fn[0]);
		assertEquals(2, again.component_List.size());
		assertEquals(1, again.bidder_List.size());
		assertEquals("1234.50", again.bidder_List.get(0).getPriceMatrix().getBidString(0, 0, total));
		assertEquals(1, again.order.getLineItems().size());
		assertEquals("Reply card", ((KitItem) again.rootKitItem.getChildAt(0).getChildAt(0)).getKIProperty("KIName"));
	}

	// J17: the Build RFQ tab's spec list opens the General Instructions (Job_Gen_Inst_Dialog) and Bindery
	// (Job_Bindery_Dialog) editors, "RFQ Options" (Job_Dialog_RFQ_Options) and "Set Schedule" (Job_Dialog_RFQ_Schedule);
	// RFQ-Management > Run Spec Check shows the specs (Job_Record_Spec_Viewer); Add/Copy/Up/Delete change the press
	// components. What they edit is in the saved job.
	@Test
	void specificationsAreWrittenThroughTheSpecEditors() throws Exception
	{
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = newJob(done);
		String fn = jrmd.job.targetname;
		P3TestApp.onEdt(() -> {
			jrmd.jPGeneral.jTFJobName.setText("J17 Annual Report");
			jrmd.jTPMain.setSelectedIndex(Job_Record_Master_Dialog.TAB_RFQVIEW);
		});
		Job_Panel_RFQ rfq = jrmd.jPRFQ;

		P3TestApp.onEdt(() -> rfq.jTSpecItems.setRowSelectionInterval(0, 0));
		assertEquals("General Instructions", rfq.jTSpecItems.getValueAt(0, 0));
		Job_Gen_Inst_Dialog gen = open(() -> rfq.jBEdit.doClick(), Job_Gen_Inst_Dialog.class);
		P3TestApp.onEdt(() -> gen.jTAInstrux.setText("48 pages plus cover, ships to two sites"));
		saveClose(gen);

		int bindRow = rfq.jTSpecItems.getRowCount() - 1;
		assertEquals("Bindery Instructions", rfq.jTSpecItems.getValueAt(bindRow, 0));
		P3TestApp.onEdt(() -> rfq.jTSpecItems.setRowSelectionInterval(bindRow, bindRow));
		Job_Bindery_Dialog bind = open(() -> rfq.jBEdit.doClick(), Job_Bindery_Dialog.class);
		P3TestApp.onEdt(() -> {
			bind.jRBBound.doClick();
			bind.jCBBindType.setSelectedItem("Perfect Bound");
			bind.jCXShrink.doClick();
			bind.jCBShrink.setSelectedItem("In packs of 50");
			bind.jTANotes.setText("Square back, score the cover");
		});
		saveClose(bind);

		// the press components of the list: Add, Copy, Up and Delete act on the component of the selected row
		P3TestApp.onEdt(() -> jrmd.job.component_List.get(0).setValue("PAPERCOLOR", "White"));
		P3TestApp.onEdt(() -> rfq.jTSpecItems.setRowSelectionInterval(2, 2));
		P3TestApp.onEdt(() -> rfq.jBCopy.doClick());
		assertEquals(2, jrmd.job.component_List.size());
		assertEquals("White", jrmd.job.component_List.get(1).getStringValue("PAPERCOLOR"));
		P3TestApp.onEdt(() -> jrmd.job.component_List.get(1).setValue("PAPERCOLOR", "Blue"));
		P3TestApp.onEdt(() -> rfq.jTSpecItems.setRowSelectionInterval(3, 3));
		P3TestApp.onEdt(() -> rfq.jBUp.doClick());
		assertEquals("Blue", jrmd.job.component_List.get(0).getStringValue("PAPERCOLOR"));
		assertEquals(2, rfq.jTSpecItems.getSelectedRow(), "the selection follows the moved component");
		P3TestApp.onEdt(() -> rfq.jBAdd.doClick());
		assertEquals(3, jrmd.job.component_List.size());
		assertEquals("Bindery Instructions", rfq.jTSpecItems.getValueAt(rfq.jTSpecItems.getRowCount() - 1, 0));
		P3TestApp.onEdt(() -> rfq.jTSpecItems.setRowSelectionInterval(4, 4));
		P3TestApp.onEdt(() -> rfq.jBDelete.doClick());
		P3TestApp.onEdt(() -> rfq.jTSpecItems.setRowSelectionInterval(3, 3));
		P3TestApp.onEdt(() -> rfq.jBDelete.doClick());
		assertEquals(1, jrmd.job.component_List.size());

		Job_Dialog_RFQ_Options opts = open(() -> rfq.jBRFQOpts.doClick(), Job_Dialog_RFQ_Options.class);
		P3TestApp.onEdt(() -> opts.jCBEstimateNumber.setSelected(true));
		saveClose(opts);

		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 21);
		Job_Dialog_RFQ_Schedule sched = open(() -> rfq.jBSchedule.doClick(), Job_Dialog_RFQ_Schedule.class);
		P3TestApp.onEdt(() -> {
			sched.jTBDD.setSelected(true);
			sched.jdcDeliveryDue.setDate(due.getTime());
		});
		saveClose(sched);

		Job_Record_Spec_Viewer viewer = open(() -> jrmd.jmiSpecCk.doClick(), Job_Record_Spec_Viewer.class);
		assertTrue(viewer.isModal());
		String shown = viewer.jPSpecs.jEPSpecs.getDocument().getText(0, viewer.jPSpecs.jEPSpecs.getDocument().getLength());
		assertTrue(shown.contains("48 pages plus cover"), shown);
		assertTrue(shown.contains("Square back, score the cover"), shown);
		P3TestApp.click(viewer, "Close", false);
		P3TestApp.waitFor(() -> !viewer.isShowing());
		P3TestApp.onEdt(() -> viewer.dispose());

		saveAndClose(jrmd, done[0]);
		Job_Record_Data saved = load(fn);
		assertEquals("48 pages plus cover, ships to two sites", saved.getStringValue("JOBNOTE"));
		assertEquals(0, saved.job_Record.getbyteValue("FOLDTYP"), "bound");
		assertEquals("Perfect Bound", saved.getStringValue("BINDTYP"));
		assertEquals(1, saved.job_Record.getbyteValue("SHRNK"));
		assertEquals("In packs of 50", saved.getStringValue("SHRTXT"));
		assertEquals("Square back, score the cover", saved.getStringValue("BINDNOTE"));
		assertTrue(saved.dataRFQMatrix.isOn("RequestEstNum"), "RFQ option kept");
		Date dueBack = saved.getDateValue("DUEDATE");
		assertNotNull(dueBack, "delivery date kept");
		assertEquals(Global.simpleMySQLDateFormat.format(due.getTime()), Global.simpleMySQLDateFormat.format(dueBack));
		assertEquals(0, saved.getbyteValue("XDUEDATE"), "delivery date shown on the RFQ");
		assertEquals(1, saved.component_List.size());
		assertEquals("Blue", saved.component_List.get(0).getStringValue("PAPERCOLOR"));
	}

	// J18: RFQ-Management > Add a Quantity / Add a Version / Add a Cost Breakout change the RFQ and every bid's
	// matrix and are saved with the job; a sent RFQ is locked until Unlock & Reset; a Multi-Item spec refuses versions;
	// a cost breakout list saved in Manage Cost Breakouts is loaded into another job.
	@Test
	void quantitiesVersionsAndCostBreakoutsAreAdded() throws Exception
	{
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = newJob(done);
		String fn = jrmd.job.targetname;
		Job_Record_Data job = jrmd.job;
		Data_RFQ_Bid bid = new Data_RFQ_Bid(null, job);
		bid.setValue("BDNAME", "Matrix Printing");
		bid.setNewUniqueIndex(job.bidder_List);
		bid.setMatrix(job.dataRFQMatrix);
		job.bidder_List.add(bid);
		int quantities = job.dataRFQMatrix.getQuantityNodes(0).size();
		int fields = job.dataRFQMatrix.ftm.getRowCount();

		later(() -> jrmd.jmiRFQAddQty.doClick());
		answerInput("7500");
		P3TestApp.waitFor(() -> job.dataRFQMatrix.getQuantityNodes(0).size() == quantities + 1);
		assertEquals(7500, job.dataRFQMatrix.getQuantity(0, quantities));
		assertEquals(quantities + 1, bid.getPriceMatrix().getQuantityNodes(0).size(), "the bid got the quantity too");

		later(() -> jrmd.jmiRFQAddVer.doClick());
		answerInput("Spanish text");
		P3TestApp.waitFor(() -> job.dataRFQMatrix.vtm.getRowCount() == 2);
		assertEquals(2, bid.getPriceMatrix().vtm.getRowCount());

		later(() -> jrmd.jmiRFQAddCBO.doClick());
		answerInput("Freight");
		P3TestApp.waitFor(() -> job.dataRFQMatrix.ftm.getRowCount() == fields + 1);
		assertEquals(fields + 1, bid.getPriceMatrix().ftm.getRowCount());

		// Manage Cost Breakouts: "Save Current List" keeps the breakout list for other jobs (SavedCostGrids.xml)
		Cost_Breakout_List_Editor cbo = open(() -> jrmd.jmiRFQCBS.doClick(), Cost_Breakout_List_Editor.class);
		later(() -> cbo.jmiSaveAs.doClick());
		answerInput("J18 Grid");
		assertTrue(answerMessage("OK").contains("J18 Grid"));
		P3TestApp.click(cbo, "Save & Close", false);
		P3TestApp.waitFor(() -> !cbo.isShowing());
		saveAndClose(jrmd, done[0]);

		Job_Record_Data saved = load(fn);
		assertEquals(quantities + 1, saved.dataRFQMatrix.getQuantityNodes(0).size());
		assertEquals(7500, saved.dataRFQMatrix.getQuantity(0, quantities));
		assertEquals(2, saved.dataRFQMatrix.vtm.getRowCount());
		assertEquals("Spanish text", saved.dataRFQMatrix.vtm.getRowAt(1).dataValue);
		assertEquals(fields + 1, saved.dataRFQMatrix.ftm.getRowCount());
		assertTrue(saved.dataRFQMatrix.ftm.getRowAt(fields).getNodeParm("Label").equals("Freight"));
		assertEquals(1, saved.bidder_List.size());
		assertEquals(quantities + 1, saved.bidder_List.get(0).getPriceMatrix().getQuantityNodes(0).size());
		assertEquals(2, saved.bidder_List.get(0).getPriceMatrix().vtm.getRowCount());

		// once the RFQ is sent its structure is locked; Unlock RFQ & Reset All Quotes opens it again and clears the quotes
		Job_Record_Master_Dialog multi = openJob(fn, done);
		P3TestApp.onEdt(() -> {
			multi.job.bidder_List.get(0).getPriceMatrix().setBidString("990.00", 0, 0, 0);
			multi.job.lockBidMatrix();
			multi.jTPMain.setSelectedIndex(Job_Record_Master_Dialog.TAB_RFQVIEW);
		});
		assertTrue(multi.job.dataRFQMatrix.isLocked());
		later(() -> multi.jPRFQ.jBVersions.doClick());
		assertTrue(answerMessage("OK").contains("RFQ Locked"));
		assertEquals(2, multi.job.dataRFQMatrix.vtm.getRowCount());
		later(() -> multi.jmiRFQUnlkReset.doClick());
		answerMessage("Yes");
		P3TestApp.waitFor(() -> !multi.job.dataRFQMatrix.isLocked());
		assertEquals("", multi.job.bidder_List.get(0).getPriceMatrix().getBidString(0, 0, 0), "quotes cleared");

		// a Multi-Item spec cannot take versions
		P3TestApp.onEdt(() -> multi.job.setSpecType("Multi-Item"));
		assertTrue(multi.job.dataRFQMatrix.isMultiItem());
		later(() -> multi.jmiRFQAddVer.doClick());
		assertTrue(answerMessage("OK").contains("Multi-Item"));
		assertEquals(2, multi.job.dataRFQMatrix.vtm.getRowCount());
		later(() -> multi.jButton_CancelMouseClicked());
		assertTrue(answerMessage("No").contains("DELETE"), "cancelling a job just created offers deletion");
		P3TestApp.waitFor(() -> done[0].get());
		assertFalse(load(fn).dataRFQMatrix.isMultiItem(), "cancel does not save");

		// another job takes the saved list with "Get A Saved List"
		Job_Record_Master_Dialog other = newJob(done);
		Cost_Breakout_List_Editor get = open(() -> other.jmiRFQCBS.doClick(), Cost_Breakout_List_Editor.class);
		later(() -> get.jBGetGrid.doClick());
		answerChoice("J18 Grid");
		P3TestApp.click(get, "Save & Close", false);
		P3TestApp.waitFor(() -> !get.isShowing());
		assertEquals(fields + 1, other.job.dataRFQMatrix.ftm.getRowCount());
		assertEquals("Freight", other.job.dataRFQMatrix.ftm.getRowAt(fields).getNodeParm("Label"));
		String otherFn = other.job.targetname;
		saveAndClose(other, done[0]);
		assertEquals("Freight", load(otherFn).dataRFQMatrix.ftm.getRowAt(fields).getNodeParm("Label"));
	}

	// J19: Jobs > Copy Job on the selected job makes a new job file "[Copy ] name" with the specs and (if included)
	// the notes, suppliers and their prices, opens it in the Job Manager, and leaves the original as it was.
	@Test
	void copyJobMakesAnIndependentCopy() throws Exception
	{
		String fn = makeJob("J19 Letterhead", "Two color, PMS 286");
		SwingUtilities.invokeLater(() -> new Supplier_List_Dialog(Global.mainFrameHome, true, true));
		Supplier_Record_Dialog rec = P3TestApp.waitForWindow(Supplier_Record_Dialog.class);
		Thread.sleep(300);
		P3TestApp.onEdt(() -> {
			rec.jTFCompany.setText("J19 Copy Press");
			rec.jTFEmail.setText("quotes@j19press.example");
		});
		P3TestApp.click(rec, " Save & Close ", false);
		Supplier_List_Dialog sups = P3TestApp.waitForWindow(Supplier_List_Dialog.class);
		Data_Row_Supplier sup = P3TestApp.waitFor(() -> Data_TableSuppliers.get_Pointer().get_Supplier_Record("quotes@j19press.example", "J19 Copy Press"));
		P3TestApp.onEdt(() -> sups.closeWindow());

		Job_Record_Data orig = load(fn);
		assertTrue(orig.lock());
		orig.job_Record.setValue("BINDNOTE", "Pad in 100s");
		Data_RFQ_Bid bid = new Data_RFQ_Bid(null, orig);
		bid.setSupplier(sup);
		bid.setNewUniqueIndex(orig.bidder_List);
		bid.setMatrix(orig.dataRFQMatrix);
		bid.getPriceMatrix().setBidString("410.00", 0, 0, 0);
		orig.bidder_List.add(bid);
		orig.saveAndUnlock();
		selectOnJobList(fn);

		AtomicBoolean done = later(() -> lists().copyJob());
		Job_Record_Copy_Dialog copy = P3TestApp.waitForWindow(Job_Record_Copy_Dialog.class);
		P3TestApp.onEdt(() -> {
			copy.jCBNotes.setSelected(true);
			copy.jCBSuppliers.doClick();
			copy.jCBPrices.setSelected(true);
		});
		P3TestApp.click(copy, "Make Copy", false);
		Job_Record_Master_Dialog jrmd = P3TestApp.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof Job_Record_Master_Dialog && w.isShowing() && !((Job_Record_Master_Dialog) w).job.targetname.equals(fn)) return (Job_Record_Master_Dialog) w;
			return null;
		});
		P3TestApp.waitFor(() -> jrmd.dataloaded);
		String copyFn = jrmd.job.targetname;
		assertFalse(copyFn.equals(fn));
		P3TestApp.click(jrmd, "   Save & Close   ", false);
		P3TestApp.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing() && !P3TestApp.find((javax.swing.JDialog) w, javax.swing.JOptionPane.class).isEmpty())
					try
					{
						P3TestApp.click((javax.swing.JDialog) w, "OK", false); // "New Job Not on List", if the list filter hides it
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
			return done.get();
		});

		Job_Record_Data c = load(copyFn);
		assertEquals("[Copy ] J19 Letterhead", c.getStringValue("PRJDESC"));
		assertEquals("Two color, PMS 286", c.getStringValue("MYNOTE"));
		assertEquals("Pad in 100s", c.getStringValue("BINDNOTE"));
		assertEquals(P3TestApp.EMAIL, c.getStringValue("CREATOR"));
		assertTrue(c.getStringValue("HISTORY").contains("Copy"), c.getStringValue("HISTORY"));
		assertEquals(1, c.bidder_List.size(), "supplier included");
		Data_RFQ_Bid cb = c.bidder_List.get(0);
		assertEquals(sup.getValue(0), cb.getStringValue("BDSUPINX"));
		assertEquals("410.00", cb.getPriceMatrix().getBidString(0, 0, 0), "price included");
		assertTrue(c.dataRFQMatrix.isLocked(), "copied prices: the RFQ counts as sent");
		Job_Record_Data o = load(fn);
		assertEquals("J19 Letterhead", o.getStringValue("PRJDESC"));
		assertTrue(jobFile(fn).isFile());
	}

	// J20: Jobs > Delete Job, confirmed, renames the selected job's file to .ARC and takes it off the job list;
	// answered No, nothing changes. Cancel on a job just created deletes it the same way.
	@Test
	void deleteJobArchivesTheFileAndRemovesTheRow() throws Exception
	{
		String fn = makeJob("J20 Old Flyer", "");
		selectOnJobList(fn);

		AtomicBoolean kept = later(() -> lists().deleteJob());
		assertTrue(answerMessage("No").contains("delete"));
		P3TestApp.waitFor(() -> kept.get());
		assertTrue(jobFile(fn).isFile(), "not deleted when the user says No");

		selectOnJobList(fn);
		AtomicBoolean done = later(() -> lists().deleteJob());
		answerMessage("Yes");
		P3TestApp.waitFor(() -> done.get());
		assertFalse(jobFile(fn).exists(), ".PRJ gone");
		File arc = jobFile(fn.replace(".PRJ", ".ARC"));
		assertTrue(arc.isFile(), ".ARC kept");
		assertTrue(new String(Files.readAllBytes(arc.toPath()), "UTF-8").contains("Job Deleted"), "deletion logged in the job history");
		P3TestApp.onEdt(() -> lists().rfqList.mltm.reFilterAndSort());
		assertEquals(-1, lists().rfqList.mltm.getRowFor(fn), "off the job list");

		// Cancel Editing & Close on a job just created offers to delete it
		AtomicBoolean[] made = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = newJob(made);
		String fresh = jrmd.job.targetname;
		later(() -> jrmd.jmiCancel.doClick());
		assertTrue(answerMessage("Yes").contains("DELETE"));
		P3TestApp.waitFor(() -> made[0].get());
		assertFalse(jobFile(fresh).exists());
		assertTrue(jobFile(fresh.replace(".PRJ", ".ARC")).isFile());
	}

	// J21: "Complete Job" in the Job Manager opens the close-out (Job_CloseOut_Dialog): the status becomes Complete with
	// its completion date, the job is set inactive, and that is saved; Job > Cancel Job of a job with a sent RFQ offers the
	// RFQ cancellation notice; an inactive job then opens read only.
	@Test
	void completeJobClosesItOut() throws Exception
	{
		String fn = makeJob("J21 Postcards", "");
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = openJob(fn, done);
		Job_CloseOut_Dialog co = open(() -> jrmd.jBComplete.doClick(), Job_CloseOut_Dialog.class);
		assertFalse(co.jCXNotice.isVisible(), "no notice to send for a job without RFQ or order");
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, -2);
		P3TestApp.onEdt(() -> {
			co.jDCCompDate.setDate(when.getTime());
			co.jCXDeactivate.setSelected(true);
		});
		P3TestApp.click(co, "Complete Job", false);
		P3TestApp.waitFor(() -> !co.isShowing());
		P3TestApp.waitFor(() -> Util_JobStatus.COMPLETE.equals(jrmd.job.getbyteValue("JOBSTATUS")));
		settle();
		assertEquals(Util_JobStatus.getStatus(Util_JobStatus.COMPLETE), jrmd.jPGeneral.jCBStatus.getSelectedItem());
		assertFalse(jrmd.jPGeneral.jCBActive.isSelected(), "deactivated");
		saveAndClose(jrmd, done[0]);

		Job_Record_Data saved = load(fn);
		assertEquals(Util_JobStatus.COMPLETE, saved.getbyteValue("JOBSTATUS"));
		assertEquals(0, saved.getbyteValue("JOBACT"));
		assertNotNull(saved.getDateValue("COMPDATE"));
		assertEquals(Global.simpleMySQLDateFormat.format(when.getTime()), Global.simpleMySQLDateFormat.format(saved.getDateValue("COMPDATE")));
		assertTrue(saved.getStringValue("HISTORY").contains("Deactivated"), saved.getStringValue("HISTORY"));

		// Job > Cancel Job on a job whose RFQ was sent offers the RFQ cancellation notice; without it and kept active
		String sentFn = makeJob("J21 Mailer", "");
		Job_Record_Data sent = load(sentFn);
		assertTrue(sent.lock());
		sent.lockBidMatrix();
		sent.saveAndUnlock();
		Job_Record_Master_Dialog cj = openJob(sentFn, done);
		Job_CloseOut_Dialog cc = open(() -> cj.jmiCancelJob.doClick(), Job_CloseOut_Dialog.class);
		assertTrue(cc.jCXNotice.isVisible());
		assertTrue(cc.jCXNotice.getText().contains("RFQ Cancellation"), cc.jCXNotice.getText());
		assertTrue(cc.jCXNotice.isSelected());
		P3TestApp.onEdt(() -> {
			cc.jCXNotice.setSelected(false);
			cc.jCXDeactivate.setSelected(false);
		});
		P3TestApp.click(cc, "Cancel Job", false);
		P3TestApp.waitFor(() -> Util_JobStatus.CANCELED.equals(cj.job.getbyteValue("JOBSTATUS")));
		settle();
		saveAndClose(cj, done[0]);
		Job_Record_Data canceled = load(sentFn);
		assertEquals(Util_JobStatus.CANCELED, canceled.getbyteValue("JOBSTATUS"));
		assertEquals(1, canceled.getbyteValue("JOBACT"), "still active");

		// an inactive job opens read only ("Proceed"), and nothing is saved from it
		AtomicBoolean ro = later(() -> new Job_Record_Master_Dialog(Global.mainFrameHome, load(fn)));
		answerMessage("Proceed");
		Job_Record_Master_Dialog view = P3TestApp.waitForWindow(Job_Record_Master_Dialog.class);
		assertTrue(view.isReadOnly);
		P3TestApp.click(view, "   Save & Close   ", false);
		P3TestApp.waitFor(() -> ro.get());
	}

	// J23: Track Costs tab: New Invoice adds the invoice with the auto-included cost category lines, New Payment a
	// payment line; both are saved with the job (COSTDATA). Configure opens the cost categories (Job_Record_Cost_Config).
	@Test
	void invoicesAndPaymentsAreTrackedOnTheJob() throws Exception
	{
		String fn = makeJob("J23 Catalog Costs", "");
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = openJob(fn, done);
		Job_Panel_Cost_Data costs = jrmd.jPCostData;
		P3TestApp.onEdt(() -> jrmd.jTPMain.setSelectedComponent(costs));
		int lines = jrmd.job.jrcm.invoiceLines.size();

		later(() -> costs.jBAddInvoice.doClick());
		answerInput("INV-2317");
		answerMessage("OK"); // the invoice date, today's date offered
		P3TestApp.waitFor(() -> jrmd.job.jrcm.invoiceLines.size() > lines);
		ParseXML line = jrmd.job.jrcm.invoiceLines.get(lines);
		assertEquals("INV-2317", line.getNodeParm("INVNUM"));
		ParseXML auto = null;
		for (ParseXML cat : Data_User_Settings.get_Pointer().networkdata.costCategories.findOccurancesOf("costcategory", new ArrayList<ParseXML>()))
			if (auto == null && cat.getNodeParm("AUTOINCLUDE").equals("Y")) auto = cat;
		if (auto != null) assertEquals(auto.getNodeParm("LABEL"), line.getNodeParm("COSTCATEGORY"), "the auto-included category");
		int invoiceLines = jrmd.job.jrcm.invoiceLines.size();

		int pmts = jrmd.job.jrcm.pmtLines.size();
		assertTrue(costs.jBAddPayment.isShowing() && costs.jBDeletePmt.isShowing() && costs.jSPPayments.isShowing(), "the payments part is shown");
		P3TestApp.onEdt(() -> costs.jBAddPayment.doClick());
		P3TestApp.onEdt(() -> costs.jBAddPayment.doClick());
		assertEquals(pmts + 2, jrmd.job.jrcm.pmtLines.size());
		P3TestApp.onEdt(() -> costs.jBDeletePmt.doClick());
		assertEquals(pmts + 1, jrmd.job.jrcm.pmtLines.size());
		assertEquals(pmts + 3, costs.pmtTable.getRowCount(), "payment lines, total and net payable");

		Job_Record_Cost_Config config = open(() -> costs.jBConfig.doClick(), Job_Record_Cost_Config.class);
		ArrayList<ParseXML> cats = Data_User_Settings.get_Pointer().networkdata.costCategories.findOccurancesOf("costcategory", new ArrayList<ParseXML>());
		assertEquals(cats.size(), config.cctm.getRowCount(), "the enterprise cost categories");
		assertEquals(cats.get(0).getNodeParm("LABEL"), config.cctm.getValueAt(0, 0));
		P3TestApp.click(config, "Save & Close", false);
		P3TestApp.waitFor(() -> !config.isShowing());
		saveAndClose(jrmd, done[0]);

		Job_Record_Data saved = load(fn);
		assertEquals(invoiceLines, saved.jrcm.invoiceLines.size());
		assertEquals("INV-2317", saved.jrcm.invoiceLines.get(lines).getNodeParm("INVNUM"));
		assertEquals(pmts + 1, saved.jrcm.pmtLines.size());
	}

	// J23: with the enterprise's supplier-payment export on, an awarded job's Track Costs tab offers "Authorize Payment"
	// instead of New/Delete Payment. The Payment Authorization (Job_Sup_Payment_Auth_Dialog) pays the winning bidder by
	// its Supplier Number and refuses a payment without a check number; the authorized payment is listed and saved.
	@Test
	void supplierPaymentIsAuthorizedForTheWinningBidder() throws Exception
	{
		Data_Record ent = Data_User_Settings.get_Pointer().networkdata.enterpriseData;
		String old = ent.getStringValue("SupplierPaymentExport");
		String stamp = Long.toHexString(System.currentTimeMillis());
		Data_Row_Supplier[] sups = {BidsTest.newSupplier("J23 Press A " + stamp, "a" + stamp + "@j23press.example"),
			BidsTest.newSupplier("J23 Press B " + stamp, "b" + stamp + "@j23press.example")};
		String fn = makeJob("J23 Paid Catalog " + stamp, "");
		Job_Record_Data award = load(fn);
		assertTrue(award.lock());
		for (int i = 0; i < sups.length; i++)
		{
			sups[i].setVal(19, "S-" + (i + 1));	// the Supplier Number
			sups[i].saveRecordToFile();
			Data_RFQ_Bid bid = new Data_RFQ_Bid(null, award);
			bid.setSupplier(sups[i]);
			bid.setNewUniqueIndex(award.bidder_List);
			bid.setMatrix(award.dataRFQMatrix);
			award.bidder_List.add(bid);
		}
		assertTrue(award.awardJobToBidder(Global.mainApplicationPanel, award.bidder_List.get(1)));
		award.saveAndUnlock();
		ent.setValue("SupplierPaymentExport", "Y");
		try
		{
			AtomicBoolean[] done = new AtomicBoolean[1];
			Job_Record_Master_Dialog jrmd = openJob(fn, done);
			Job_Panel_Cost_Data costs = jrmd.jPCostData;
			P3TestApp.onEdt(() -> jrmd.jTPMain.setSelectedComponent(costs));
			assertTrue(costs.jBAuthPayment.isShowing(), "Authorize Payment shown");
			assertFalse(costs.jBAddPayment.isVisible() || costs.jBDeletePmt.isVisible(), "no New/Delete Payment");
			Job_Sup_Payment_Auth_Dialog auth = open(() -> costs.jBAuthPayment.doClick(), Job_Sup_Payment_Auth_Dialog.class);
			assertEquals(sups[1].toString(), auth.jLSupNameV.getText());
			assertEquals("S-2", auth.jLSupIDV.getText());
			P3TestApp.onEdt(() -> {
				auth.jTFSupInvNum.setText("INV-2388");
				auth.jTFSupInvDate.setText("12/01/2026");
			});
			P3TestApp.click(auth, "Authorize Payment", false);
			assertTrue(answerMessage("OK").contains("No Check Number is specified."));
			assertTrue(auth.isShowing() && jrmd.job.jrcm.pmtLines.isEmpty(), "refused without a check number");
			P3TestApp.onEdt(() -> auth.jTFCheckNum.setText("10442"));
			P3TestApp.click(auth, "Authorize Payment", false);
			P3TestApp.waitFor(() -> !auth.isShowing());
			P3TestApp.waitFor(() -> costs.pmtTable.getRowCount() == 3);
			assertEquals("10442", costs.pmtTable.getValueAt(0, 2));
			assertEquals("INV-2388", costs.pmtTable.getValueAt(0, 1));
			saveAndClose(jrmd, done[0]);
			Job_Record_Data saved = load(fn);
			assertEquals(1, saved.jrcm.pmtLines.size());
			assertEquals(sups[1].toString(), saved.jrcm.pmtLines.get(0).getNodeParm("PMTSUPNAME"));
			assertEquals(4, saved.getExtAcctPOSync(), "payment authorized for export");
		}
		finally
		{
			ent.setValue("SupplierPaymentExport", old);
		}
	}

	// J22: in desktop mode (no P3 file server) the FileBank tab of a job opens with an empty list, and Upload/Add of a
	// file tells the user the upload failed instead of listing a file that is not stored anywhere.
	@Test
	void fileBankUploadWithoutServerIsReported() throws Exception
	{
		String fn = makeJob("J22 Artwork", "");
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = openJob(fn, done);
		Attachments_List_Panel files = jrmd.jPFiles;
		P3TestApp.onEdt(() -> jrmd.jTPMain.setSelectedComponent(files));
		assertEquals("FileBank", jrmd.jTPMain.getTitleAt(jrmd.jTPMain.getSelectedIndex()));
		Thread.sleep(500);
		assertEquals(0, files.jTAttachments.getRowCount());

		File art = new File(P3TestApp.workDir.getParentFile(), "j22-logo.txt");
		Files.write(art.toPath(), "logo".getBytes("UTF-8"));
		later(() -> files.jBAddAttachment.doClick());
		javax.swing.JFileChooser chooser = P3TestApp.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing())
					for (javax.swing.JFileChooser c : P3TestApp.find((javax.swing.JDialog) w, javax.swing.JFileChooser.class)) return c;
			return null;
		});
		P3TestApp.onEdt(() -> {
			chooser.setSelectedFile(art);
			chooser.approveSelection();
		});
		String msg = answerMessage("OK");
		assertTrue(msg.contains("FileBank needs a connection"), msg);
		assertEquals(0, files.attachmentsContainers.get(0).attachmentsList.size(), "nothing listed as stored");
		saveAndClose(jrmd, done[0]);
	}

	// J15 rule: a new job's file name skips names already taken (jobs made in the same seconds by someone else) and
	// the new job carries none of the data of the job whose name it skipped.
	@Test
	void newJobSkipsTakenFileNamesWithoutTakingTheirData() throws Exception
	{
		String other = makeJob("J15 Someone Else's Job", "Not for the new job");
		long now = System.currentTimeMillis() / 1000;
		List<File> taken = new ArrayList<>();
		for (long i = 0; i < 3; i++)
		{
			File f = jobFile(Long.toHexString(now + i) + ".PRJ");
			if (f.exists()) continue;
			Files.copy(jobFile(other).toPath(), f.toPath());
			taken.add(f);
		}

		Job_Record_Data fresh = new Job_Record_Data("", Global.mainApplicationPanel);
		String[] fn = new String[1];
		P3TestApp.onEdt(() -> {
			fresh.add_Component();
			fresh.init_new_job();
			fn[0] = fresh.createNewJobFileName();
		});
		assertTrue(Long.parseLong(fn[0].replace(".PRJ", ""), 16) > now + 2, "a free name: " + fn[0]);
		Job_Record_Data saved = load(fn[0]);
		assertEquals("", saved.getStringValue("PRJDESC"));
		assertEquals("", saved.getStringValue("MYNOTE"));
		assertEquals(0, saved.bidder_List.size());
		assertEquals("J15 Someone Else's Job", load(other).getStringValue("PRJDESC"), "the other job is untouched");
		for (File f : taken) f.delete();
	}

	// J17: spec text templates (Template_Manager_Dialog) from the Flexi-Spec editor of the Build RFQ tab: "Save As
	// Template" stores the spec text under a name, "Get Template" in another job inserts it into that job's spec, and
	// "Manage Templates" > Delete takes it off the pick list.
	@Test
	void flexiSpecTextIsSavedAsTemplateAndReused() throws Exception
	{
		String tpl = "J17 Brochure " + Long.toHexString(System.currentTimeMillis());
		String spec = "16 pages + cover, 8.5 x 11\n4/4 on 100# gloss text, saddle stitched";
		AtomicBoolean[] done = new AtomicBoolean[1];

		Job_Record_Master_Dialog a = openJob(makeJob("J17 Brochure A", ""), done);
		P3TestApp.onEdt(() -> {
			a.jTPMain.setSelectedIndex(Job_Record_Master_Dialog.TAB_RFQVIEW);
			a.jPRFQ.jcbSpecType.setSelectedItem("Flexi Spec");
		});
		Job_Spec_Flexi_Dialog fa = open(() -> a.jPRFQ.jBFlexi.doClick(), Job_Spec_Flexi_Dialog.class);
		settle();
		P3TestApp.onEdt(() -> fa.jTAEditor.setText(spec));
		Template_Manager_Dialog save = open(() -> fa.jBSaveAs.doClick(), Template_Manager_Dialog.class);
		assertEquals(spec, save.jTAText.getText(), "the spec text offered for saving");
		P3TestApp.onEdt(() -> save.jTFName.setText(tpl));
		P3TestApp.click(save, "Save", false);
		P3TestApp.waitFor(() -> !save.isDisplayable());
		P3TestApp.click(fa, "Save & Close", false);
		P3TestApp.waitFor(() -> !fa.isShowing());
		saveAndClose(a, done[0]);

		// another job picks the template: its text goes into that job's Flexi spec
		String fnB = makeJob("J17 Brochure B", "");
		Job_Record_Master_Dialog b = openJob(fnB, done);
		P3TestApp.onEdt(() -> {
			b.jTPMain.setSelectedIndex(Job_Record_Master_Dialog.TAB_RFQVIEW);
			b.jPRFQ.jcbSpecType.setSelectedItem("Flexi Spec");
		});
		Job_Spec_Flexi_Dialog fb = open(() -> b.jPRFQ.jBFlexi.doClick(), Job_Spec_Flexi_Dialog.class);
		settle();
		Template_Manager_Dialog pick = open(() -> fb.jBGetTemplate.doClick(), Template_Manager_Dialog.class);
		assertTrue(pick.listModel.contains(tpl), "saved template on the pick list");
		P3TestApp.onEdt(() -> pick.jLTemplates.setSelectedValue(tpl, true));
		assertEquals(spec, pick.jTAText.getText());
		P3TestApp.click(pick, "Insert", false);
		P3TestApp.waitFor(() -> !pick.isDisplayable());
		assertEquals(spec, fb.jTAEditor.getText());

		// Manage Templates > Delete removes it; it is no longer offered
		Template_Manager_Dialog manage = open(() -> fb.jBManage.doClick(), Template_Manager_Dialog.class);
		P3TestApp.onEdt(() -> manage.jLTemplates.setSelectedValue(tpl, true));
		later(() -> manage.jBDelete.doClick());
		assertTrue(answerMessage("Yes").contains(tpl));
		P3TestApp.waitFor(() -> !manage.listModel.contains(tpl));
		P3TestApp.click(manage, "Close", false);
		P3TestApp.waitFor(() -> !manage.isDisplayable());
		Template_Manager_Dialog again = open(() -> fb.jBGetTemplate.doClick(), Template_Manager_Dialog.class);
		assertFalse(again.listModel.contains(tpl), "deleted template off the pick list");
		P3TestApp.click(again, "Cancel", false);
		P3TestApp.waitFor(() -> !again.isDisplayable());
		assertEquals(spec, fb.jTAEditor.getText(), "nothing inserted on Cancel");
		P3TestApp.click(fb, "Save & Close", false);
		P3TestApp.waitFor(() -> !fb.isShowing());
		saveAndClose(b, done[0]);

		Job_Record_Data saved = load(fnB);
		assertEquals(Job_Record_Data.SPEC_FLEXI, saved.getbyteValue("QSPEC"));
		assertEquals(spec, saved.getStringValue("BSPEC"));
	}

	/** Send RFQ from the open RateCard Manager, the supplier answers these values (v0q0f0 ...) on the comm server, and
	 * Update Prices collects them (as in J48). */
	static void collectRateCardPrices(RateCard_Manager_Dialog d, String values) throws Exception
	{
		File rfqs = new File(P3TestApp.serverDir, "rfqs");
		List<String> before = rfqs.list() == null ? new ArrayList<>() : Arrays.asList(rfqs.list());
		later(() -> d.jBSendRFQ.doClick());
		Job_Print_Dialog pd = RecordsTest.win(Job_Print_Dialog.class);
		RecordsTest.press(pd, "Send Email");
		Send_Email_Now_Dialog send = RecordsTest.win(Send_Email_Now_Dialog.class);
		RecordsTest.press(send, "Send");
		P3TestApp.waitFor(() -> !send.isShowing());
		RecordsTest.answer("Status Update Reminder", "Yes");
		P3TestApp.waitFor(() -> Data_Network.defaultRateCardStatii[1].equals(d.rateCard.getStatus()));
		P3TestApp.onEdt(() -> pd.dispose());
		File rfqDir = P3TestApp.waitFor(() -> {
			File[] all = rfqs.listFiles();
			if (all != null) for (File f : all) if (!before.contains(f.getName())) return f;
			return null;
		});
		String rfq = RecordsTest.read(new File(rfqDir, "rfq.xml"));
		String bidparms = rfq.substring(rfq.indexOf("<BidParms"), rfq.indexOf("</BidParms>") + 11)
				.replaceAll("<Values\\s*/>", "<Values>" + values + "</Values>");
		assertTrue(RecordsTest.post("/rfq/answer", "rfqid=" + RecordsTest.enc(rfqDir.getName()) + "&bidparms=" + RecordsTest.enc(bidparms)).startsWith("OK"));
		later(() -> d.jBGetPrices.doClick());
		AdminPriceGet_Dialog apg = RecordsTest.win(AdminPriceGet_Dialog.class);
		RecordsTest.press(apg, "Get Prices");
		P3TestApp.waitFor(() -> apg.jTAOutput.getText().contains("Done."));
		RecordsTest.press(apg, "Close");
		P3TestApp.waitFor(() -> !apg.isShowing());
		assertTrue(d.rateCard.getBid(0).bidReceived(), "price collected");
	}

	/** The rate card names the RateCard Selector lists. */
	static List<Object> selectorRows(RateCard_Selector_Dialog sel) throws Exception
	{
		List<Object> rows = new ArrayList<>();
		P3TestApp.onEdt(() -> {
			for (int r = 0; r < sel.jTRCList.getRowCount(); r++) rows.add(sel.jTRCList.getValueAt(r, 0));
		});
		return rows;
	}

	// J30: a rate card whose prices were collected is given the status "Available for Orders" in the RateCard Manager;
	// Prices > Get RateCard Prices in a job lists it in the RateCard Selector, and the price of the line selected in the
	// RateCard Job-Order Creator lands in the job's order (and the card's supplier with its price in the job's bids).
	@Test
	void rateCardPricesGoIntoTheJobOrder() throws Exception
	{
		String stamp = Long.toHexString(System.currentTimeMillis());
		String cardName = "J30 Card " + stamp;
		String email = "rates30-" + stamp + "@example.test";
		RateCard_Manager_Dialog d = RecordsTest.cardWithBidder(cardName, "J30 Rates " + stamp, email);
		String card = d.rateCard.getFileName();
		P3TestApp.onEdt(() -> {	// a second cost break-out line, as Cost_Breakout_List_Editor adds it
			Data_RFQ_Matrix t = d.rateCard.getRFQTemplate();
			ParseXML ship = t.ftm.getRowAt(0).getCloneOfMeAndChildren();
			ship.setNodeParm("Label", "Shipping");
			ship.dataValue = Cost_Breakout_List_Editor.rebuildVisibleFieldLabel(ship, t.getBidParam("CurrencySym"));
			t.ftm.nodes.addSubNode(ship);
			t.ftm.fireTableDataChanged();
		});
		collectRateCardPrices(d, "<v0q0f0>987.65</v0q0f0><v0q0f1>45.00</v0q0f1>");
		List<Object> statii = new ArrayList<>();
		P3TestApp.onEdt(() -> {
			for (int i = 0; i < d.jCBStatus.getItemCount(); i++) statii.add(d.jCBStatus.getItemAt(i));
			d.jCBStatus.setSelectedItem("Available for Orders");
		});
		assertTrue(statii.contains("Available for Orders"), "status offered: " + statii);
		assertEquals("Available for Orders", d.jCBStatus.getSelectedItem());
		P3TestApp.click(d, "Save & Close", true);
		P3TestApp.waitFor(() -> !d.isShowing());
		Data_RateCard saved = new Data_RateCard(card);
		assertTrue(saved.readFile());
		assertEquals("Available for Orders", saved.getStatus());
		assertEquals("987.65", saved.getBid(0).getPriceMatrix().getBidValueString(0, 0, 0));
		assertEquals("45.00", saved.getBid(0).getPriceMatrix().getBidValueString(0, 0, 1));

		String fn = makeJob("J30 Price List " + stamp, "");
		AtomicBoolean[] done = new AtomicBoolean[1];
		Job_Record_Master_Dialog jrmd = openJob(fn, done);
		AtomicBoolean got = later(() -> jrmd.jmiRC.doClick());
		RateCard_Ordering_Dialog o = RecordsTest.win(RateCard_Ordering_Dialog.class);
		// the selector opens with the window; closed without a card, Select All and Remove All have nothing to do
		RateCard_Selector_Dialog first = RecordsTest.win(RateCard_Selector_Dialog.class);
		assertTrue(selectorRows(first).contains(cardName), "the card is listed: " + selectorRows(first));
		RecordsTest.press(first, "Cancel");
		P3TestApp.waitFor(() -> !first.isShowing());
		P3TestApp.onEdt(() -> {
			o.jBSelectAll.doClick();
			o.jBRemoveAll.doClick();
		});
		assertTrue(o.rateCard == null);
		later(() -> o.jBChangeRC.doClick());
		RateCard_Selector_Dialog sel = RecordsTest.win(RateCard_Selector_Dialog.class);
		List<Object> listed = selectorRows(sel);
		assertTrue(listed.contains(cardName), "the card is listed: " + listed);
		P3TestApp.onEdt(() -> sel.jTRCList.setRowSelectionInterval(listed.indexOf(cardName), listed.indexOf(cardName)));
		RecordsTest.press(sel, "Select");
		P3TestApp.waitFor(() -> o.rateCard != null && card.equals(o.rateCard.getFileName()) && o.otm != null);
		P3TestApp.onEdt(() -> {});
		P3TestApp.onEdt(() -> {});
		// one row per cost break-out line; only the Shipping line is selected
		List<String> rows = new ArrayList<>();
		P3TestApp.onEdt(() -> {
			for (int r = 0; r < o.otm.getRowCount(); r++)
				rows.add(o.otm.getValueAt(r, 1) + "|" + o.otm.getValueAt(r, 2) + "|" + o.otm.getValueAt(r, 4) + "|" + o.otm.getValueAt(r, 6));
			o.jBRemoveAll.doClick();
			o.otm.setValueAt(Boolean.TRUE, 1, 0);
		});
		assertEquals(2, rows.size(), rows.toString());
		assertTrue(rows.get(0).startsWith("2500|Total") && rows.get(0).endsWith("|987.65"), rows.get(0));
		assertTrue(rows.get(1).startsWith("2500|Shipping") && rows.get(1).endsWith("|45.00"), rows.get(1));
		assertTrue(rows.get(1).contains("J30 Rates " + stamp), rows.get(1));
		RecordsTest.press(o, "Add Selected Lines to Job-Order");
		P3TestApp.waitFor(() -> got.get());
		settle();

		List<Data_Job_Order_LineItem> items = jrmd.job.order.getLineItems();
		assertEquals(1, items.size(), "the selected line only");
		assertEquals(45.00, jrmd.job.order.getCostTotal(), 0.001);
		assertEquals(2500, jrmd.job.order.getQuantityTotal(), 0.001);
		saveAndClose(jrmd, done[0]);

		Job_Record_Data job = load(fn);
		assertEquals(1, job.order.getLineItems().size());
		assertEquals(45.00, job.order.getCostTotal(), 0.001);
		Data_Job_Order_LineItem line = job.order.getLineItems().get(0);
		assertEquals(2500, line.getQuantity(), 0.001);
		assertEquals(45.00, line.getAmount(), 0.001);
		assertTrue(line.getValue("Description").contains("Shipping"), line.getValue("Description"));
		assertEquals("1", line.getValue("RCC"), "the rate card's cost break-out line");
		assertEquals(card, job.getStringValue("RATECARDID"));
		assertEquals(1, job.bidder_List.size(), "the card's supplier");
		assertEquals(email, job.bidder_List.get(0).getStringValue("BDEMAIL"));
		assertTrue(job.bidder_List.get(0).isWinner());
		assertFalse(job.isLocked(), "unlocked after closing");
	}

	/** Shows the Job List with these jobs' rows selected. */
	static void selectOnJobList(String... fns) throws Exception
	{
		for (String fn : fns) selectOnJobList(fn);
		P3TestApp.onEdt(() -> {
			javax.swing.JTable t = lists().rfqList.jTMainList;
			t.clearSelection();
			for (String fn : fns)
			{
				int row = lists().rfqList.mltm.getRowFor(fn);
				t.addRowSelectionInterval(row, row);
			}
		});
		assertEquals(fns.length, lists().rfqList.jTMainList.getSelectedRowCount());
	}

	/** Clicks the menu item as the user does, on the event thread; returns what it threw in the holder. */
	static AtomicBoolean clickCatching(javax.swing.JMenuItem item, AtomicReference<Throwable> thrown)
	{
		return later(() -> {
			try
			{
				item.doClick();
			}
			catch (Throwable t)
			{
				thrown.set(t);
			}
		});
	}

	/** Picks the enterprise user with this e-mail in the open New Owner Selector, or closes it without a choice (null). */
	static void answerOwnerSelector(String email) throws Exception
	{
		Util_Owner_Selector_Dialog os = RecordsTest.win(Util_Owner_Selector_Dialog.class);
		if (email == null)
		{
			P3TestApp.onEdt(() -> os.dispatchEvent(new java.awt.event.WindowEvent(os, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		}
		else
		{
			P3TestApp.onEdt(() -> {
				for (int i = 0; i < Util_Owner_Selector_Dialog.dlm.size(); i++)
					if (email.equals(Util_Owner_Selector_Dialog.list.get(Util_Owner_Selector_Dialog.dlm.get(i))))
						Util_Owner_Selector_Dialog.jLOwners.setSelectedIndex(i);
			});
			assertTrue(Util_Owner_Selector_Dialog.jLOwners.getSelectedIndex() >= 0, "owner offered: " + email);
			P3TestApp.click(os, "Save Changes", false);
		}
		P3TestApp.waitFor(() -> !os.isShowing());
	}

	// J12: Jobs > Selected Jobs > Change Job Owner(s) on two selected rows: closing the New Owner Selector without a
	// choice changes nothing and raises nothing; with an owner picked both jobs get it, with the transfer in their history.
	@Test
	void changeJobOwnersOfSelectedJobs() throws Exception
	{
		String one = makeJob("J12 Owner One", ""), two = makeJob("J12 Owner Two", "");
		byte[] oneBefore = Files.readAllBytes(jobFile(one).toPath()), twoBefore = Files.readAllBytes(jobFile(two).toPath());
		AtomicReference<Throwable> thrown = new AtomicReference<>();

		selectOnJobList(one, two);
		AtomicBoolean closed = clickCatching(Global.mainApplicationPanel.miReassignJobs, thrown);
		answerOwnerSelector(null);
		P3TestApp.waitFor(() -> closed.get());
		assertEquals(null, thrown.get(), "nothing raised");
		assertTrue(Arrays.equals(oneBefore, Files.readAllBytes(jobFile(one).toPath())), "first job unchanged");
		assertTrue(Arrays.equals(twoBefore, Files.readAllBytes(jobFile(two).toPath())), "second job unchanged");
		assertFalse(load(one).isLocked() || load(two).isLocked(), "no job left locked");

		selectOnJobList(one, two);
		AtomicBoolean changed = clickCatching(Global.mainApplicationPanel.miReassignJobs, thrown);
		answerOwnerSelector(P3TestApp.EMAIL);
		P3TestApp.waitFor(() -> changed.get());
		assertEquals(null, thrown.get(), "nothing raised");
		for (String fn : new String[] {one, two})
		{
			Job_Record_Data job = load(fn);
			assertEquals(P3TestApp.EMAIL, job.getStringValue("CREATOR"));
			assertTrue(job.getStringValue("HISTORY").contains("Job ownership transferred"), job.getStringValue("HISTORY"));
			assertFalse(job.isLocked(), "unlocked after the change");
		}
	}
}
