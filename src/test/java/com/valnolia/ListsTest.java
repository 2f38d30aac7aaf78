package com.valnolia;

import static com.valnolia.P3TestApp.later;
import static com.valnolia.P3TestApp.lists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J10-J14, J63, J64: the record lists, their configuration, batch changes, the calendar, the archive search,
 * table maintenance and list printing, on jobs made through the program's own job code. */
public class ListsTest
{
	static String tag;
	static Job_Record_Data alpha, bravo, charlie;
	static long lastMade;

	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
		// The hex tail keeps the tag to at most six digits and differs between runs, so the name
		// filters pick only this run's jobs even when earlier runs left jobs in the same folder.
		tag = "LST" + Long.toHexString(System.currentTimeMillis() % 0xFFFFFF);
		// The three jobs are chosen so the tests can tell rules apart: due in 5, 12 and 20 days;
		// prices 95, 300 and 1250.50; only Bravo ordered; only Charlie inactive.
		alpha = newJob(tag + " Alpha", Util_JobStatus.PLANNING, 20, "95", true);
		bravo = newJob(tag + " Bravo", Util_JobStatus.ORDERED, 5, "1250.50", true);
		charlie = newJob(tag + " Charlie", Util_JobStatus.PLANNING, 12, "300", false);
	}

	// ****************************************************************************
	// ******************************** helpers ***********************************
	// ****************************************************************************

	/** A job made as Jobs > New Job makes it (new record, job file), then put into the jobs table as the Job Manager's save does. */
	static Job_Record_Data newJob(String name, Byte status, int dueInDays, String orderPrice, boolean active) throws Exception
	{
		Job_Record_Data job = makeJobFile(name, status, dueInDays, orderPrice, active);
		Data_TableJobs.get_Pointer().scanInJob(job);
		return job;
	}

	/** Only the job file (the jobs table is not told). */
	static Job_Record_Data makeJobFile(String name, Byte status, int dueInDays, String orderPrice, boolean active) throws Exception
	{
		// new job file names come from the clock in seconds: a second new job in the same second first tries (and locks,
		// which loads) the file just made, so, as a user does, make one job per second
		while (System.currentTimeMillis() / 1000 <= lastMade) Thread.sleep(50);
		// Taken after the wait, so the next job made in this run lands in a later second.
		lastMade = System.currentTimeMillis() / 1000;
		// A one-element array carries the job out of the lambda, since a local variable used there
		// must be effectively final.
		Job_Record_Data[] out = new Job_Record_Data[1];
		P3TestApp.onEdt(() -> {
			Job_Record_Data job = new Job_Record_Data("", Global.mainApplicationPanel);
			job.add_Component();
			// init_new_job gets the name with hyphens in place of spaces, while PRJDESC keeps the
			// spaced name that the name filters match.
			job.init_new_job(name.replace(' ', '-'));
			job.job_Record.setValue("PRJDESC", name);
			job.job_Record.setValue("JOBSTATUS", status);
			job.job_Record.setValue("JOBACT", Byte.valueOf(active ? (byte) 1 : (byte) 0));
			job.job_Record.setValue("ORDPRICE", orderPrice);
			Calendar due = Calendar.getInstance();
			due.add(Calendar.DAY_OF_MONTH, dueInDays);
			job.setDateValue("DUEDATE", due.getTime());
			job.createNewJobFileName();
			out[0] = job;
		});
		// A target name ending in ".PRJ" is taken as the sign that the job file was made.
		assertTrue(out[0].targetname.endsWith(".PRJ"), "job file made for " + name);
		return out[0];
	}

	static Job_Record_Data load(String fn)
	{
		Job_Record_Data job = new Job_Record_Data(fn, Global.mainApplicationPanel);
		assertTrue(job.load_Job_Record_From_File(fn), "job file loads: " + fn);
		return job;
	}

	static File jobFolder()
	{
		String jd = Data_User_Settings.get_Pointer().getJobDirectory();
		// An empty job-directory setting means job files and the table file sit in the test work
		// folder.
		return jd.isEmpty() ? P3TestApp.workDir : new File(jd);
	}



	/** Selects a tab of the main list as a click on it does; closes the start-up tip it may show. */
	static void selectTab(Component tab) throws Exception
	{
		// The selection runs later on the event thread, and a start-up tip may show and hold it
		// up. This thread closes tips every 100 ms until the selection is done or 20 seconds pass.
		AtomicBoolean done = later(() -> lists().setSelectedComponent(tab));
		long until = System.currentTimeMillis() + 20_000;
		while (!done.get() && System.currentTimeMillis() < until)
		{
			closeTips();
			Thread.sleep(100);
		}
		assertTrue(done.get(), "tab selected");
		// A tip may still appear after the selection completes.
		closeTips();
	}

	/** The showing window of this class that was not showing before the action that opens it. */
	static <T extends Window> T opened(Class<T> type, List<Window> before) throws Exception
	{
		// Windows already showing before the action are skipped, so an older window of the same
		// class is never returned.
		return P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && !before.contains(w)) return type.cast(w);
			return null;
		});
	}

	static List<Window> showing()
	{
		List<Window> out = new ArrayList<Window>();
		for (Window w : Window.getWindows())
			if (w.isShowing()) out.add(w);
		return out;
	}

	static void closeTips() throws Exception
	{
		for (Window w : Window.getWindows())
			if (w instanceof Start_Up_Tips_Dialog && w.isShowing()) P3TestApp.onEdt(w::dispose);
	}

	/** Shows only this test's jobs on a list: the text filter (field filter B) on the job name, with all or active records. */
	static void showOurJobs(List_Panel_Generic lpg, int activeIndex) throws Exception
	{
		P3TestApp.onEdt(() -> {
			// The defaults are loaded only once, and before the filters are set here.
			if (!lpg.defaultsLoaded) lpg.setDefaultSearch();
			// Index 0 shows active records only and 1 shows all records; with the three jobs that
			// gives 2 and 3 rows.
			lpg.jCBActive.setSelectedIndex(activeIndex);
			lpg.fieldFilterB.setFieldOpVal(Data_TableJobs.get_Pointer().getColumnInfo(Data_TableJobs.JOBNAME), 0, tag);
			lpg.reFilterAndSort();
		});
	}

	/** The job names of the list rows, top to bottom. */
	static List<String> names(List_Panel_Generic lpg) throws Exception
	{
		List<String> out = new ArrayList<String>();
		P3TestApp.onEdt(() -> {
			// The view column is looked up each time, because the configuration test removes and
			// restores columns and the user may reorder them.
			int col = viewColumnOf(lpg, Data_TableJobs.JOBNAME);
			for (int r = 0; r < lpg.jTMainList.getRowCount(); r++)
				out.add(lpg.jTMainList.getValueAt(r, col).toString());
		});
		return out;
	}

	static int viewColumnOf(List_Panel_Generic lpg, int tableColumn)
	{
		for (int c = 0; c < lpg.jTMainList.getColumnCount(); c++)
			if (lpg.mltm.columnIndicies[lpg.jTMainList.convertColumnIndexToModel(c)] == tableColumn) return c;
		// Thrown when the list has no such column, for instance while a configuration has removed
		// it.
		throw new AssertionError("column " + tableColumn + " not on " + lpg.listName);
	}

	/** A click on a column header, as the user sorts. */
	static void clickHeader(List_Panel_Generic lpg, int tableColumn) throws Exception
	{
		P3TestApp.onEdt(() -> {
			JTableHeader h = lpg.jTMainList.getTableHeader();
			Rectangle r = h.getHeaderRect(viewColumnOf(lpg, tableColumn));
			// Aimed at the centre of the header cell. The listeners are called directly on the
			// event thread, so the sort is done when onEdt returns.
			MouseEvent e = new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 1, false);
			for (java.awt.event.MouseListener ml : h.getMouseListeners()) ml.mouseClicked(e);
		});
	}

	static List<String> ours(List<Data_Table_Row> rows)
	{
		List<String> out = new ArrayList<String>();
		for (Data_Table_Row r : rows)
			if (r.getValue(Data_TableJobs.JOBNAME).startsWith(tag + " ")) out.add(r.getValue(Data_TableJobs.JOBNAME).substring(tag.length() + 1));
		return out;
	}

	/** Filters and sorts the jobs table with the given filters on top of "our jobs", as the lists do. */
	static List<String> results(Data_Table.ColumnInfo sortBy, boolean ascending, Runnable filters) throws Exception
	{
		List<String> out = new ArrayList<String>();
		Data_TableJobs dtj = Data_TableJobs.get_Pointer();
		P3TestApp.onEdt(() -> {
			// The jobs table is one shared instance, so filters and sort are cleared before and
			// after; otherwise they would leak into the lists and into later tests.
			dtj.clearFilters();
			dtj.clearSortation();
			// With operator 3 on a text column (begins-with), the name must start with the tag and
			// a space, which limits the results to this run's jobs.
			dtj.setStringFilter(dtj.getColumnInfo(Data_TableJobs.JOBNAME), 3, tag + " ");
			filters.run();
			// A null sortBy leaves the order unsorted, so it is only passed where at most one
			// result comes back.
			if (sortBy != null) dtj.setSortation(sortBy, ascending, 0);
			dtj.getResults();
			out.addAll(ours(Arrays.asList(dtj.resultArray)));
			dtj.clearFilters();
			dtj.clearSortation();
		});
		return out;
	}

	// ****************************************************************************
	// ********************************* tests ************************************
	// ****************************************************************************

	// J10: the Job List shows the real job rows; the text filter, Active/All and a header click (twice) filter and sort
	// them; the Job Orders list shows only the ordered job under its default "Awarded to Complete" status filter.
	@Test
	void jobListsFilterAndSortRealRows() throws Exception
	{
		List_Panel_RFQs rfq = lists().rfqList;
		selectTab(rfq);
		showOurJobs(rfq, 0);
		assertEquals(2, rfq.jTMainList.getRowCount(), "active jobs: " + names(rfq));
		showOurJobs(rfq, 1);
		assertEquals(3, rfq.jTMainList.getRowCount(), "all jobs: " + names(rfq));
		assertTrue(rfq.jLResults.getText().startsWith("Results: 3 of "), rfq.jLResults.getText());

		clickHeader(rfq, Data_TableJobs.JOBNAME);
		List<String> up = names(rfq);
		clickHeader(rfq, Data_TableJobs.JOBNAME);
		List<String> down = names(rfq);
		List<String> asc = Arrays.asList(tag + " Alpha", tag + " Bravo", tag + " Charlie");
		List<String> desc = Arrays.asList(tag + " Charlie", tag + " Bravo", tag + " Alpha");
		assertTrue(up.equals(asc) && down.equals(desc) || up.equals(desc) && down.equals(asc), up + " then " + down);

		// the selected row fills the summary with its job
		P3TestApp.onEdt(() -> rfq.jTMainList.setRowSelectionInterval(0, 0));
		P3TestApp.waitFor(() -> rfq.currentJob != null && rfq.currentJob.targetname.equals(rfq.mltm.getFileName(0)));

		List_Panel_Orders orders = lists().orderList;
		selectTab(orders);
		showOurJobs(orders, 1);
		assertEquals(Arrays.asList(tag + " Bravo"), names(orders));
		selectTab(lists().splashPanel);
	}

	// J10 rules: operators by column type (money compared as numbers, status in the enterprise's order, date ranges,
	// text begins-with), and the sort order of money, dates and status.
	@Test
	void filterOperatorsAndSortOrderFollowTheColumnType() throws Exception
	{
		Data_TableJobs dtj = Data_TableJobs.get_Pointer();
		Data_Table.ColumnInfo price = dtj.getColumnInfo(Data_TableJobs.ORDERAMT);
		Data_Table.ColumnInfo status = dtj.getColumnInfo(Data_TableJobs.JOBSTATUS);
		Data_Table.ColumnInfo due = dtj.getColumnInfo(Data_TableJobs.DELDUE);
		String awarded = Util_JobStatus.getStatus(Util_JobStatus.AWARDED);

		// Numeric comparison is what puts Alpha's "95" below 100; compared as text, "95" would
		// come after "100".
		assertEquals(Arrays.asList("Charlie", "Bravo"), results(price, true, () -> dtj.setStringFilter(price, 3, "100")), "price greater than 100");
		assertEquals(Arrays.asList("Alpha"), results(null, true, () -> dtj.setStringFilter(price, 2, "100")), "price less than 100");
		// As numbers the order is 95, 300, 1250.50; a text sort would give "1250.50", "300", "95",
		// which is the reverse.
		assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), results(price, true, () -> {}), "sorted by price");
		assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), results(price, false, () -> {}), "sorted by price, descending");
		assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), results(due, true, () -> {}), "sorted by delivery date");
		// Only the order of the first row is checked, since Alpha and Charlie share a status and
		// their order between them is not fixed.
		assertEquals("Bravo", results(status, false, () -> {}).get(0), "the ordered job sorts after the planned ones");
		// Bravo's Ordered status counts as at or after Awarded in the status order; the two
		// planned jobs fall before it.
		assertEquals(Arrays.asList("Bravo"), results(null, true, () -> dtj.setStringFilter(status, 6, awarded)), "status at or after Awarded");
		assertEquals(Arrays.asList("Alpha", "Charlie"), results(price, true, () -> dtj.setStringFilter(status, 2, awarded)), "status before Awarded");
		Calendar from = Calendar.getInstance();
		Calendar to = Calendar.getInstance();
		to.add(Calendar.DAY_OF_MONTH, 14);
		// The window runs from now to 14 days ahead, so it holds Bravo (5 days) and Charlie (12)
		// but not Alpha (20).
		assertEquals(Arrays.asList("Bravo", "Charlie"), results(due, true, () -> dtj.setDateFilter(true, from, to, due)), "delivery in the next 14 days");
		// The lower-case "al" still matches "Alpha", so begins-with ignores case.
		assertEquals(Arrays.asList("Alpha"), results(null, true, () -> dtj.setStringFilter(dtj.getColumnInfo(Data_TableJobs.JOBNAME), 3, tag + " al")), "name begins with");
		// Only Charlie was made with JOBACT 0.
		assertEquals(Arrays.asList("Charlie"), results(null, true, () -> dtj.setStringFilter(dtj.getColumnInfo("Active"), 0, Global.optsJobAI[0])), "inactive");
	}

	// J10/J20 rules: the jobs table file holds the scanned rows and reads back into the same rows; a deleted job's row
	// is dropped and stays dropped when the file is read again.
	@Test
	void tableFileIsWrittenReadBackAndDropsDeletedJobs() throws Exception
	{
		Data_TableJobs dtj = Data_TableJobs.get_Pointer();
		Job_Record_Data gone = newJob(tag + " Delta", Util_JobStatus.PLANNING, 3, "10", true);
		// Each row in the table file starts with the job file name followed by a tab.
		String tdt = new String(Files.readAllBytes(new File(jobFolder(), Data_TableJobs.TABLE_NAME + ".tdt").toPath()), "UTF-8");
		assertTrue(tdt.contains(alpha.targetname + "\t") && tdt.contains(gone.targetname + "\t"), "rows in the table file");

		dtj.scanInJob(gone, "DELETE", true);
		assertNull(dtj.getDataRow(gone.targetname), "deleted row dropped");

		// The rows are emptied first, so every row checked below can only have come from reading
		// the table file.
		dtj.removeAllRecords();
		assertTrue(dtj.updateTableFromServer(true, false, true), "table file read");
		Data_Table_Row a = dtj.getDataRow(alpha.targetname);
		assertNotNull(a, "row read back");
		assertEquals(tag + " Alpha", a.getValue(Data_TableJobs.JOBNAME));
		assertEquals(P3TestApp.EMAIL, a.getValue(Data_TableJobs.JOBOWNER));
		assertEquals("95", a.getValue(Data_TableJobs.ORDERAMT));
		assertNotNull(dtj.getDataRow(bravo.targetname));
		assertNull(dtj.getDataRow(gone.targetname), "deleted row stays dropped after reading the file");
	}

	// J11: Jobs > Configure Job List: removing a column and choosing "All Records" as the default, Save & Close, changes
	// the list and the user settings; Configure > Reset Default Configuration brings the defaults back.
	@Test
	void configureJobListColumnsAndDefaultSearch() throws Exception
	{
		List_Panel_RFQs rfq = lists().rfqList;
		int statsColumn = Data_TableJobs.BIDSTAT;
		// The test depends on the bid-status column being on the list at the start.
		assertTrue(Arrays.stream(rfq.mltm.columnIndicies).anyMatch(c -> c == statsColumn));
		List<Window> before = showing();
		// configureList does not return until the dialog closes, so it runs later and its flag
		// marks the return.
		AtomicBoolean done = later(rfq::configureList);
		List_Panel_Generic.Configuration_Dialog cd = opened(List_Panel_Generic.Configuration_Dialog.class, before);
		P3TestApp.onEdt(() -> {
			// Assumes the dialog's rows are in the same order as fltm.included.
			for (int r = 0; r < cd.mainPanel.jTList.getRowCount(); r++)
				if (((Data_Table.ColumnInfo) rfq.fltm.included.get(r)).getColumnIndex() == statsColumn) cd.mainPanel.jTList.setRowSelectionInterval(r, r);
			cd.mainPanel.jBRemove.doClick();
			// Index 1 is "All Records", which is checked as defaultActiveIndex 1 below.
			cd.mainPanel.jCBActive.setSelectedIndex(1);
		});
		P3TestApp.click(cd, "Save & Close", false);
		P3TestApp.waitFor(() -> done.get());
		assertFalse(Arrays.stream(rfq.mltm.columnIndicies).anyMatch(c -> c == statsColumn), "column removed from the list");
		// "RFQsList" is the key under which the Job List columns are saved in the user settings.
		assertFalse(Arrays.stream(Data_User_Settings.get_Pointer().getListColumnFields("RFQsList")).anyMatch(c -> c == statsColumn), "saved");
		assertEquals(1, rfq.defaultActiveIndex);
		P3TestApp.onEdt(rfq::setDefaultSearch);
		assertEquals(1, rfq.jCBActive.getSelectedIndex(), "Reset shows all records");

		AtomicBoolean again = later(rfq::configureList);
		// The first dialog has closed and is no longer showing, so only the newly opened one
		// matches.
		List_Panel_Generic.Configuration_Dialog cd2 = opened(List_Panel_Generic.Configuration_Dialog.class, before);
		P3TestApp.onEdt(() -> cd2.jmiReset.doClick());
		P3TestApp.click(cd2, "Save & Close", false);
		P3TestApp.waitFor(() -> again.get());
		assertTrue(Arrays.stream(rfq.mltm.columnIndicies).anyMatch(c -> c == statsColumn), "default columns back");
		assertEquals(0, rfq.defaultActiveIndex);
		// Puts the list back to its restored defaults for later tests.
		P3TestApp.onEdt(rfq::setDefaultSearch);
	}

	// J12: Jobs > Selected Jobs > Activate/Deactivate and Change Job Status on two selected rows change both job files,
	// and the list shows the change.
	@Test
	void batchChangeSelectedJobs() throws Exception
	{
		String batch = tag + " Batch";
		Job_Record_Data one = newJob(batch + "1", Util_JobStatus.PLANNING, 7, "50", true);
		Job_Record_Data two = newJob(batch + "2", Util_JobStatus.PLANNING, 8, "60", true);
		List_Panel_RFQs rfq = lists().rfqList;
		selectTab(rfq);
		P3TestApp.onEdt(() -> {
			if (!rfq.defaultsLoaded) rfq.setDefaultSearch();
			rfq.jCBActive.setSelectedIndex(1);
			rfq.fieldFilterB.setFieldOpVal(Data_TableJobs.get_Pointer().getColumnInfo(Data_TableJobs.JOBNAME), 0, batch);
			rfq.reFilterAndSort();
			rfq.jTMainList.setRowSelectionInterval(0, 1);
		});
		assertEquals(2, rfq.jTMainList.getRowCount());

		// Both selected jobs start active, so activateJobs deactivates them: JOBACT becomes 0 and
		// a history entry is added.
		P3TestApp.onEdt(() -> lists().activateJobs());
		assertEquals(0, load(one.targetname).getbyteValue("JOBACT"));
		assertEquals(0, load(two.targetname).getbyteValue("JOBACT"));
		assertTrue(load(one.targetname).getStringValue("HISTORY").contains("Job Deactivated"));

		String ordered = Util_JobStatus.getStatus(Util_JobStatus.ORDERED);
		P3TestApp.onEdt(() -> rfq.jTMainList.setRowSelectionInterval(0, 1));
		// The status change waits on a modal selector, so it runs later and this thread answers
		// the dialog.
		AtomicBoolean done = later(() -> lists().changeJobStatusForSelections());
		JDialog ask = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Job status selector".equalsIgnoreCase(((JDialog) w).getTitle())) return (JDialog) w;
			return null;
		});
		P3TestApp.onEdt(() -> P3TestApp.find(ask, JComboBox.class).get(0).setSelectedItem(ordered));
		P3TestApp.click(ask, "OK", false);
		P3TestApp.waitFor(() -> done.get());
		assertEquals(Util_JobStatus.ORDERED.byteValue(), load(one.targetname).getbyteValue("JOBSTATUS"));
		assertEquals(Util_JobStatus.ORDERED.byteValue(), load(two.targetname).getbyteValue("JOBSTATUS"));
		// The change must leave the job files unlocked.
		assertFalse(load(two.targetname).isLocked(), "unlocked after the change");

		List<String> shown = new ArrayList<String>();
		P3TestApp.onEdt(() -> {
			rfq.reFilterAndSort();
			int sc = viewColumnOf(rfq, Data_TableJobs.JOBSTATUS);
			int ac = viewColumnOf(rfq, Data_TableJobs.JOBACTIVE);
			for (int r = 0; r < rfq.jTMainList.getRowCount(); r++)
				shown.add(rfq.jTMainList.getValueAt(r, sc) + "/" + rfq.jTMainList.getValueAt(r, ac));
		});
		assertEquals(Arrays.asList(ordered + "/Inactive", ordered + "/Inactive"), shown, "the list shows the new status");
		selectTab(lists().splashPanel);
	}

	// J13: the Job Calendar tab places an active job on its delivery day; an inactive one only without "Active Jobs Only".
	@Test
	void calendarShowsJobsOnTheirDates() throws Exception
	{
		Job_Schedule_Panel cal = lists().jPCalendar;
		selectTab(cal);
		String[] found = new String[2];
		P3TestApp.onEdt(() -> {
			// Today shows the current month; if the day 5 days ahead falls in the next month, the
			// calendar steps forward one month.
			cal.jBToday.doClick();
			Calendar target = Calendar.getInstance();
			target.add(Calendar.DAY_OF_MONTH, 5);
			Calendar first = Calendar.getInstance();
			first.set(Calendar.DAY_OF_MONTH, 1);
			if (target.get(Calendar.MONTH) != first.get(Calendar.MONTH)) cal.jBNext.doClick();
			String day = new java.text.SimpleDateFormat("yyyyMMdd").format(target.getTime());
			Calendar cday = Calendar.getInstance();
			cday.add(Calendar.DAY_OF_MONTH, 12);
			String cDay = new java.text.SimpleDateFormat("yyyyMMdd").format(cday.getTime());
			StringBuilder b = new StringBuilder(), c = new StringBuilder();
			// Shows active jobs only; Charlie, the inactive job, must appear in no cell.
			cal.jCXActive.setSelected(true);
			cal.reFilterAndSort();
			for (int i = 0; i < Job_Schedule_Panel.CELLS; i++)
			{
				String d = cal.dayKeyFormat.format(cal.ctm.days[i].getTime());
				for (Job_Schedule_Panel.CalendarEntry e : cal.ctm.entries.get(i))
				{
					if (d.equals(day) && e.fileName.equals(bravo.targetname)) b.append(e.text);
					if (e.fileName.equals(charlie.targetname)) c.append("active-only:" + d);
				}
			}
			// The click switches "Active Jobs Only" off; the second click below switches it back
			// on, leaving the panel as it was found.
			cal.jCXActive.doClick(); // all jobs
			for (int i = 0; i < Job_Schedule_Panel.CELLS; i++)
			{
				boolean onDay = cal.dayKeyFormat.format(cal.ctm.days[i].getTime()).equals(cDay);
				// Marks that Charlie's day is on the grid, so the later check demands Charlie only
				// when the day is shown.
				if (onDay) c.append("shown;");
				for (Job_Schedule_Panel.CalendarEntry e : cal.ctm.entries.get(i))
					if (onDay && e.fileName.equals(charlie.targetname)) c.append("all:" + cDay);
			}
			cal.jCXActive.doClick();
			found[0] = b.toString();
			found[1] = c.toString();
		});
		assertTrue(found[0].startsWith("Delivery: ") && found[0].contains(tag + " Bravo"), found[0]);
		assertFalse(found[1].contains("active-only"), "inactive job hidden: " + found[1]);
		// Charlie is due in 12 days: that day may be off the shown six weeks
		assertTrue(!found[1].contains("shown;") || found[1].contains("all:"), "inactive job shown with all jobs: " + found[1]);
		selectTab(lists().splashPanel);
	}

	// J14: Jobs > Search Archive: the search finds the jobs by name; "Open Job" opens the selected one in the Job Manager.
	@Test
	void searchFindsAndOpensAJob() throws Exception
	{
		List<Window> before = showing();
		// The dialog blocks while open, so it is made later. The lower-case "bravo" still finds
		// Bravo.
		AtomicBoolean done = later(() -> new Search_Dialog(Global.mainFrameHome, Search_Dialog.JOB_SEARCH, tag + " bravo", Search_Dialog.COPY_ENTITY));
		Search_Dialog sd = opened(Search_Dialog.class, before);
		JTable results = P3TestApp.find(sd, JTable.class).get(0);
		P3TestApp.waitFor(() -> results.getRowCount() == 1);
		// Column 2 of the results holds the job name.
		assertEquals(tag + " Bravo", results.getValueAt(0, 2).toString());
		P3TestApp.click(sd, "Open Job", false);
		Job_Record_Master_Dialog jrmd = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Job_Record_Master_Dialog && w.isShowing() && ((Job_Record_Master_Dialog) w).job != null
						&& bravo.targetname.equals(((Job_Record_Master_Dialog) w).job.targetname)) return (Job_Record_Master_Dialog) w;
			return null;
		});
		P3TestApp.waitFor(() -> jrmd.dataloaded);
		// Gives prompts or tips shown after loading five rounds, 100 ms apart, to be answered.
		for (int i = 0; i < 5; i++)
		{
			P3TestApp.answerDialogs();
			closeTips();
			Thread.sleep(100);
		}
		P3TestApp.onEdt(() -> {
			// Opening the job locks its file; unlocking it keeps later tests able to load and
			// change Bravo.
			if (jrmd.job.isLocked()) jrmd.job.unlock();
			jrmd.dispose();
		});
		P3TestApp.onEdt(() -> sd.dispose());
		P3TestApp.waitFor(() -> done.get());
	}

	// J63: Reporting > Utilities > Update Database: a job file put into the job folder appears in the jobs table after
	// "Update Selected"; "Rebuild Selected" empties the tables and scans every job file again.
	@Test
	void maintenanceUpdateAndRebuildScanJobFiles() throws Exception
	{
		Thread.sleep(1100); // the file must be newer than the newest table row
		// Made without telling the jobs table, so only the update scan can add its row.
		Job_Record_Data echo = makeJobFile(tag + " Echo", Util_JobStatus.PLANNING, 9, "70", true);
		Data_TableJobs dtj = Data_TableJobs.get_Pointer();
		assertNull(dtj.getDataRow(echo.targetname));

		DataTable_Maintenance_Manager.showWindow(Global.mainFrameHome);
		DataTable_Maintenance_Manager dtmm = P3TestApp.waitForWindow(DataTable_Maintenance_Manager.class);
		P3TestApp.waitFor(() -> dtmm.jBUpdate.isEnabled());
		P3TestApp.click(dtmm, "Update Selected", true);
		// Waits for the worker to finish and the buttons to come back before reading the table.
		P3TestApp.waitFor(() -> dtmm.worker != null && dtmm.worker.isDone() && dtmm.jBUpdate.isEnabled());
		Data_Table_Row row = dtj.getDataRow(echo.targetname);
		assertNotNull(row, "new job file scanned in: " + dtmm.jTALog.getText());
		assertEquals(tag + " Echo", row.getValue(Data_TableJobs.JOBNAME));

		P3TestApp.click(dtmm, "Rebuild Selected", false);
		JDialog confirm = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Confirm Rebuild".equals(((JDialog) w).getTitle())) return (JDialog) w;
			return null;
		});
		P3TestApp.click(confirm, "Yes", false);
		// The rebuild flag tells this worker apart from the finished update worker, which would
		// already count as done.
		P3TestApp.waitFor(() -> dtmm.worker != null && dtmm.worker.rebuild && dtmm.worker.isDone() && dtmm.jBUpdate.isEnabled());
		assertTrue(dtmm.jTALog.getText().contains("emptied for rebuild"), dtmm.jTALog.getText());
		assertNotNull(dtj.getDataRow(echo.targetname), "rebuilt: " + dtmm.jTALog.getText());
		assertEquals(tag + " Bravo", dtj.getDataRow(bravo.targetname).getValue(Data_TableJobs.JOBNAME));
		String tdt = new String(Files.readAllBytes(new File(jobFolder(), Data_TableJobs.TABLE_NAME + ".tdt").toPath()), "UTF-8");
		assertTrue(tdt.contains(echo.targetname + "\t"), "rebuilt rows saved to the table file");
		P3TestApp.click(dtmm, "Close", true);
	}

	// J64: "Print List" / Reports > Jobs List: the report preview holds the rows of the list as shown.
	@Test
	void printListShowsTheListRows() throws Exception
	{
		List_Panel_RFQs rfq = lists().rfqList;
		selectTab(rfq);
		showOurJobs(rfq, 1);
		int rows = rfq.jTMainList.getRowCount();
		List<Window> before = showing();
		AtomicBoolean done = later(() -> rfq.printReport("Jobs List"));
		String html = preview(before, done);
		assertTrue(html.contains(tag + " Alpha") && html.contains(tag + " Bravo") && html.contains(tag + " Charlie"), html);
		assertEquals(rows, rfq.rowData.size());
		selectTab(lists().splashPanel);
	}

	// J64: Reports > Orders Expected Deliveries sets the Job Orders list to ordered jobs delivering in the next 30 days
	// and previews that list: an ordered job due in 5 days is on it, one due in 45 days and a planned one are not.
	@Test
	void expectedDeliveriesReportShowsTheNext30Days() throws Exception
	{
		// Ordered but due in 45 days, outside the 30-day window; Alpha stays out as a planned job.
		Job_Record_Data late = newJob(tag + " Foxtrot", Util_JobStatus.ORDERED, 45, "80", true);
		List<Window> before = showing();
		AtomicBoolean done = later(() -> Global.mainApplicationPanel.miJLPRpt.doClick());
		JDialog advice = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Record Selection Advisory".equals(((JDialog) w).getTitle())) return (JDialog) w;
			// Any start-up tip is closed while polling for the advisory.
			closeTipsQuietly();
			return null;
		});
		P3TestApp.click(advice, "OK", false);
		String html = preview(before, done);
		assertTrue(html.contains(tag + " Bravo"), "ordered job due in 5 days: " + html);
		assertFalse(html.contains(tag + " Foxtrot"), "due in 45 days: " + late.targetname);
		assertFalse(html.contains(tag + " Alpha"), "planned job");
		// The report changed the Job Orders filters; they are reset for later tests.
		P3TestApp.onEdt(() -> {
			lists().orderList.setDefaultSearch();
			lists().orderList.reFilterAndSort();
		});
		selectTab(lists().splashPanel);
	}

	/** The HTML of the report preview window once it has loaded its report; closes the window. */
	static String preview(List<Window> before, AtomicBoolean done) throws Exception
	{
		Print_Dialog pd = opened(Print_Dialog.class, before);
		try
		{
			// The report has loaded once the viewer shows the dialog's page.
			P3TestApp.waitFor(() -> pd.page != null && pd.docViewerPanel.docPage == pd.page);
			return pd.page.getXML();
		}
		finally
		{
			// The window is closed even when the wait fails, then the action that opened it must
			// return.
			P3TestApp.onEdt(pd::dispose);
			P3TestApp.waitFor(() -> done.get());
		}
	}

	/**
	 * Used inside a polling lambda; any exception is dropped and the next poll tries again.
	 */
	static void closeTipsQuietly()
	{
		try
		{
			closeTips();
		}
		catch (Exception e)
		{
		}
	}

	// J10: the Project List shows saved projects (Projects > New Project, Save & Close) from the projects table, filtered
	// by name and sorted by a header click; the projects table file reads back into the same rows.
	@Test
	void projectListShowsSavedProjects() throws Exception
	{
		String kilo = savedProject(tag + " Proj Kilo");
		String lima = savedProject(tag + " Proj Lima");
		List_Panel_Project pl = lists().projectsList;
		Data_TableProjects dtp = Data_TableProjects.get_Pointer();
		P3TestApp.onEdt(() -> {
			if (!pl.defaultsLoaded) pl.setDefaultSearch();
			pl.jCBActive.setSelectedIndex(1);
			pl.fieldFilterB.setFieldOpVal(dtp.getColumnInfo(Data_TableProjects.NAME), 0, tag + " Proj");
			pl.reFilterAndSort();
		});
		assertEquals(2, pl.jTMainList.getRowCount());
		List<String> up = new ArrayList<String>(), down = new ArrayList<String>();
		clickHeader(pl, Data_TableProjects.NAME);
		// The order is read as file names, since the list's name text is not needed to tell the
		// two apart.
		P3TestApp.onEdt(() -> { for (int r = 0; r < 2; r++) up.add(pl.mltm.getFileName(r)); });
		clickHeader(pl, Data_TableProjects.NAME);
		P3TestApp.onEdt(() -> { for (int r = 0; r < 2; r++) down.add(pl.mltm.getFileName(r)); });
		assertTrue(up.equals(Arrays.asList(kilo, lima)) && down.equals(Arrays.asList(lima, kilo))
				|| up.equals(Arrays.asList(lima, kilo)) && down.equals(Arrays.asList(kilo, lima)), up + " then " + down);
		Data_Table_Row row = dtp.getDataRow(kilo);
		assertEquals(P3TestApp.EMAIL, row.getValue(Data_TableProjects.OWNER));
		// The projects table stores "active" as "1".
		assertEquals("1", row.getValue(Data_TableProjects.ACTIVE));

		dtp.removeAllRecords();
		assertTrue(dtp.updateTableFromServer(true, false, true));
		assertEquals(tag + " Proj Lima", dtp.getDataRow(lima).getValue(Data_TableProjects.NAME));
		P3TestApp.onEdt(() -> pl.setDefaultSearch());
	}

	/** Projects > New Project, the name typed in, Save & Close; returns the project file name. */
	static String savedProject(String name) throws Exception
	{
		List<Window> before = showing();
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.miProjNew.doClick());
		Project_Manager_Dialog pm = opened(Project_Manager_Dialog.class, before);
		P3TestApp.waitFor(() -> pm.jtpMain.isVisible() && pm.jXBReports != null);
		P3TestApp.onEdt(() -> {}); // the window-opened loading has run
		P3TestApp.onEdt(() -> pm.jtfPrjName.setText(name));
		// The file name is read from the dialog's static project before Save & Close.
		String fn = Project_Manager_Dialog.project.getFileName();
		assertTrue(fn.startsWith("Project_"), fn);
		P3TestApp.click(pm, "Save & Close", false);
		P3TestApp.waitFor(() -> !pm.isShowing());
		closeTips();
		return fn;
	}

	// J10 rule: the awarded bid of a job is joined to the job row: the Job Orders list shows the winning supplier
	// (column "Winning Bid: Supplier: Company") read from the bids table.
	@Test
	void winningBidIsJoinedToTheJobRow() throws Exception
	{
		String supplier = tag + " Joinco Print";
		while (System.currentTimeMillis() / 1000 <= lastMade) Thread.sleep(50);
		lastMade = System.currentTimeMillis() / 1000;
		Job_Record_Data[] made = new Job_Record_Data[1];
		P3TestApp.onEdt(() -> {
			Job_Record_Data job = new Job_Record_Data("", Global.mainApplicationPanel);
			job.add_Component();
			job.init_new_job(tag + "-Golf");
			job.job_Record.setValue("PRJDESC", tag + " Golf");
			job.job_Record.setValue("JOBSTATUS", Util_JobStatus.AWARDED);
			Data_RFQ_Bid bid = new Data_RFQ_Bid(null, job);
			bid.setValue("BDNAME", supplier);
			bid.setValue("BDEMAIL", "sales@joinco.example");
			// Gives the bid an index not used in the job's bid list; it is set before the bid is
			// added.
			bid.setNewUniqueIndex(job.bidder_List);
			try
			{
				// setMatrix throws a checked exception, which the lambda cannot pass on, so it is
				// wrapped.
				bid.setMatrix(job.dataRFQMatrix);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			bid.setValue("BDAWARD", Byte.valueOf(Data_RFQ_Bid.WINNINGBID));
			job.bidder_List.add(bid);
			job.createNewJobFileName();
			Data_TableJobs.get_Pointer().scanInJob(job);
			made[0] = job;
		});
		Data_TableJobs dtj = Data_TableJobs.get_Pointer();
		Data_Table_Row row = dtj.getDataRow(made[0].targetname);
		assertNotNull(row);
		// WINBIDINX holds the key of the awarded bid's row in the bids table.
		assertFalse(row.getValue(Data_TableJobs.WINBIDINX).isEmpty(), "winning bid index on the job row");
		assertNotNull(Data_TableBids.get_Pointer().getDataRow(row.getValue(Data_TableJobs.WINBIDINX)), "bid row in the bids table");

		List_Panel_Orders orders = lists().orderList;
		selectTab(orders);
		showOurJobs(orders, 1);
		String[] shown = new String[1];
		P3TestApp.onEdt(() -> {
			// A missing row or column is reported as text instead of failing inside the event
			// thread, so the assertion message shows which one was missing.
			int r = orders.mltm.getRowFor(made[0].targetname);
			int col = -1;
			for (int c = 0; c < orders.jTMainList.getColumnCount(); c++)
				if (orders.jTMainList.getColumnName(c).equals("Winning Bid: Supplier: Company")) col = c;
			shown[0] = r < 0 || col < 0 ? "row " + r + ", column " + col : orders.jTMainList.getValueAt(r, col).toString();
		});
		assertEquals(supplier, shown[0]);
		selectTab(lists().splashPanel);
	}
}
