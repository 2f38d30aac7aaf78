/*
 * Shows one dialog for updating or rebuilding the job, project and rate card data tables and for
 * watching that work. showWindow creates or reuses the single instance on the event thread, and
 * refreshStatus counts each table's changed files on a background SwingWorker. startTasks hands
 * the ticked tables to a MaintenanceWorker. For each table it gets the file list from
 * setUpProcess, passes each entry to processRow, flushes accepted entries through sendUpdates and
 * finishes with tasksCompleteAction. The worker field is the shared state: while it runs,
 * refreshStatus and startTasks do nothing and closeWindow refuses to close.
 */
package com.valnolia;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Window that updates or rebuilds the data tables built from source files (jobs with
 * their bids and costs, projects, rate cards) and shows the progress: each changed
 * file is scanned into its table (processRow), the scanned records are saved in
 * batches (sendUpdates) and the table is told when it is done (tasksCompleteAction).
 */
public class DataTable_Maintenance_Manager extends JDialog {

	/**
	 * When runTable's queue holds at least this many accepted files, it calls sendUpdates; the
	 * last partial batch goes out after the loop.
	 */
	static final int BATCH_SIZE = 50;
	/**
	 * The one open dialog. showWindow reuses it, and closeWindow sets it back to null so that the
	 * next call builds a new one.
	 */
	private static DataTable_Maintenance_Manager current = null;

	/**
	 * The index of a table here is also its index in jCBTables and jLStatus. Both arrays are sized
	 * from this one, so adding a table adds a checkbox and a status row.
	 */
	Data_Table[] tables = {Data_TableJobs.get_Pointer(), Data_TableProjects.get_Pointer(), Data_TableRateCards.get_Pointer()};
	JCheckBox[] jCBTables = new JCheckBox[tables.length];
	JLabel[] jLStatus = new JLabel[tables.length];

	JMenuBar jmb = new JMenuBar();
	JButton jBUpdate = new JButton("Update Selected");
	JButton jBRebuild = new JButton("Rebuild Selected");
	JButton jBStop = new JButton("Stop");
	JButton jBClose = new JButton("Close");
	JLabel jLInfo = new JLabel("Data tables built from Job, Project and RateCard files:");
	JLabel jLProgress = new JLabel("");
	JProgressBar progressBar = new JProgressBar();
	JTextArea jTALog = new JTextArea();
	JScrollPane jSPLog = new JScrollPane();

	/**
	 * Null until the first start, then the running or last worker; its isDone result gates
	 * starting, refreshing and closing.
	 */
	MaintenanceWorker worker = null;

	private DataTable_Maintenance_Manager(Window parent) {
		super(parent, "Data Table Maintenance");
		// With no layout manager, every component in the content pane must carry its own bounds.
		getContentPane().setLayout(null);
		setJMenuBar(jmb);
		jmb.setBackground(Global.colorMenuBar);
		jmb.add(Box.createHorizontalGlue());
		Global.p3init(jBUpdate, jmb, true, Global.D12B);
		Global.p3init(jBRebuild, jmb, true, Global.D12B);
		Global.p3init(jBStop, jmb, false, Global.D12B);
		Global.p3init(jBClose, jmb, true, Global.D12B);

		Global.p3init(jLInfo, getContentPane(), true, Global.D12B, 480, 20, 10, 5);
		// Each table gets a checkbox (ticked by default) and a status label on one row. Rows start
		// at 30 and step by 25, giving 30, 55 and 80 for the three tables, above jLProgress at
		// 110.
		for (int i = 0; i < tables.length; i++) {
			jCBTables[i] = new JCheckBox(tables[i].tableLabel, true);
			jLStatus[i] = new JLabel("");
			Global.p3init(jCBTables[i], getContentPane(), true, Global.D11B, 170, 20, 10, 30 + i * 25);
			Global.p3init(jLStatus[i], getContentPane(), true, Global.D11P, 310, 20, 185, 30 + i * 25);
		}
		Global.p3init(jLProgress, getContentPane(), true, Global.D11B, 480, 20, 10, 110);
		Global.p3init(progressBar, getContentPane(), false, Global.D11P, 480, 20, 10, 135);
		Global.p3init(jSPLog, getContentPane(), true, Global.D11P, 480, 160, 10, 165);
		jSPLog.getViewport().add(jTALog);
		Global.initTextAreaSettings(jTALog, true, true, false, 8, Global.MARGINS2, null, Global.M11P);
		progressBar.setStringPainted(true);

		jBUpdate.setToolTipText("Scans the files changed since the newest record of each selected table.");
		jBRebuild.setToolTipText("Empties the selected tables and scans all of their files again.");
		jBUpdate.setMargin(Global.MARGINS1);
		jBRebuild.setMargin(Global.MARGINS1);
		jBStop.setMargin(Global.MARGINS1);
		jBClose.setMargin(Global.MARGINS1);

		jBUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startTasks(false);
			}
		});
		jBRebuild.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rebuild asks first because it empties the tables before scanning them again;
				// Update starts without asking.
				if (JOptionPane.showConfirmDialog(DataTable_Maintenance_Manager.this,
						"Rebuilding empties the selected data tables and scans\nall of their files again. This can take a while.\n\nRebuild now?",
						"Confirm Rebuild", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					startTasks(true);
				}
			}
		});
		jBStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stop only sets a flag. The worker checks it before each table and each file, so
				// the current file finishes and its queued records are still sent.
				if (worker != null) worker.stopRequested = true;
				jBStop.setEnabled(false);
			}
		});
		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		});
		// Closing from the title bar must go through closeWindow, which blocks closing while a
		// worker runs.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(510, 400);
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	/**
	 * Shows the maintenance window (only one at a time) over the given window.
	 */
	public static void showWindow(final Window parent) {
		// Swing must be used on the event dispatch thread. A call from another thread re-posts
		// itself there and returns at once.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showWindow(parent);
				}
			});
			return;
		}
		if (current == null) {
			current = new DataTable_Maintenance_Manager(parent != null ? parent : Global.mainFrameHome);
		}
		// Status is refreshed on every show, including when the existing dialog is reused.
		current.refreshStatus();
		current.setVisible(true);
		current.toFront();
	}

	private void closeWindow() {
		// A running worker still calls back into this dialog, so closing waits until it is done or
		// stopped.
		if (worker != null && !worker.isDone()) {
			JOptionPane.showMessageDialog(this, "Please wait for the running update to finish or stop it.",
					"Update Running", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		setVisible(false);
		dispose();
		current = null;
	}

	// record counts and number of changed files of each table
	void refreshStatus() {
		// Skipped while a worker runs, because calling setUpProcess at the same time can reset
		// per-run state; the project table, for one, replaces its buffer of unsent updates.
		if (worker != null && !worker.isDone()) return;
		for (int i = 0; i < tables.length; i++) {
			jLStatus[i].setText(tables[i].table.size() + " records - checking for changed files...");
		}
		new SwingWorker<int[], Void>() {
			@Override
			protected int[] doInBackground() {
				int[] changed = new int[tables.length];
				// Seconds since the epoch, the unit that setUpProcess takes for its time range.
				long now = Calendar.getInstance().getTimeInMillis() / 1000L;
				for (int i = 0; i < tables.length; i++) {
					// Starts one second past the last update so that files already taken in aren't
					// counted again; only the size of the list is used.
					changed[i] = tables[i].setUpProcess(tables[i].getLastUpdate() + 1, now).size();
				}
				return changed;
			}

			@Override
			protected void done() {
				try {
					int[] changed = get();
					for (int i = 0; i < tables.length; i++) {
						jLStatus[i].setText(tables[i].table.size() + " records, " + changed[i] + " changed file(s)");
					}
				} catch (Exception e) {
					for (int i = 0; i < tables.length; i++) jLStatus[i].setText(tables[i].table.size() + " records");
				}
			}
		}.execute();
	}

	private void startTasks(boolean rebuild) {
		// An empty selection returns before any button is disabled.
		if (worker != null && !worker.isDone()) return;
		ArrayList<Data_Table> selected = new ArrayList<>();
		for (int i = 0; i < tables.length; i++) {
			if (jCBTables[i].isSelected()) selected.add(tables[i]);
		}
		if (selected.isEmpty()) return;
		jBUpdate.setEnabled(false);
		jBRebuild.setEnabled(false);
		jBClose.setEnabled(false);
		jBStop.setVisible(true);
		jBStop.setEnabled(true);
		progressBar.setVisible(true);
		worker = new MaintenanceWorker(selected, rebuild);
		worker.execute();
	}

	// called by a table when its update is done (on the worker thread)
	void tableTaskComplete(final Data_Table dt, final int count, final int scanned) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jTALog.append(dt.tableLabel + ": " + count + " of " + scanned + " files scanned into the table. "
						+ dt.table.size() + " records.\n");
			}
		});
	}

	/**
	 * Lets the worker thread write to the log; the append itself runs on the event thread.
	 */
	private void log(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jTALog.append(text + "\n");
			}
		});
	}

	/**
	 * Scans the changed (update) or all (rebuild) files of the selected tables.
	 */
	class MaintenanceWorker extends SwingWorker<Void, Object[]> {
		final ArrayList<Data_Table> selected;
		final boolean rebuild;
		/**
		 * Written on the event thread by Stop and read by the worker thread; volatile makes that
		 * write visible across threads.
		 */
		volatile boolean stopRequested = false;

		MaintenanceWorker(ArrayList<Data_Table> selected, boolean rebuild) {
			this.selected = selected;
			this.rebuild = rebuild;
		}

		@Override
		protected Void doInBackground() {
			// A failure in one table is logged and the loop goes on with the next table.
			for (Data_Table dt : selected) {
				if (stopRequested) break;
				try {
					runTable(dt);
				} catch (Exception e) {
					log(dt.tableLabel + ": update failed: " + e);
				}
			}
			return null;
		}

		private void runTable(Data_Table dt) {
			long now = Calendar.getInstance().getTimeInMillis() / 1000L;
			long startAt = 0;
			// A rebuild empties the table (and, for jobs, the bid and cost tables too) and scans
			// from 0 so that every file is listed. An update starts one second after the table's
			// last update.
			if (rebuild) {
				resetTable(dt);
				if (dt instanceof Data_TableJobs) {
					resetTable(Data_TableBids.get_Pointer());
					resetTable(Data_TableCosts.get_Pointer());
				}
			} else {
				startAt = dt.getLastUpdate() + 1;
			}
			// Progress items are [text, value, maximum]; 0 of 1 shows an empty bar while files are
			// being listed.
			publish(new Object[] {dt.tableLabel + ": looking for files...", 0, 1});
			ArrayList<ArrayList> list = dt.setUpProcess(startAt, now);
			ArrayList<ArrayList> queue = new ArrayList<>();
			int scanned = 0, count = 0;
			for (ArrayList next : list) {
				if (stopRequested) break;
				scanned++;
				// The second argument of processRow is true only on an update of a file that
				// already has a record, letting the table skip files that haven't changed; on a
				// rebuild, every listed file is scanned.
				String fn = next.get(0).toString();
				try {
					// files without a record are always scanned
					if (dt.processRow(next, !rebuild && dt.getDataRow(fn) != null)) {
						count++;
						queue.add(next);
					}
				} catch (Exception e) {
					log(dt.tableLabel + ": " + fn + " not scanned: " + e);
				}
				// The project table's sendUpdates clears the queue, which starts the batch count
				// again.
				if (queue.size() >= BATCH_SIZE) dt.sendUpdates(queue);
				publish(new Object[] {dt.tableLabel + ": " + fn, scanned, list.size()});
			}
			// The remainder is sent even after a stop, so records already scanned aren't lost.
			dt.sendUpdates(queue);
			if (stopRequested) log(dt.tableLabel + ": stopped.");
			// Called even after a stop, with the counts reached so far.
			dt.tasksCompleteAction(DataTable_Maintenance_Manager.this, count, scanned);
		}

		// empties a table and its table file
		private void resetTable(Data_Table dt) {
			// The file is written right after emptying, so an interrupted rebuild leaves an empty
			// table on disk rather than the old contents.
			dt.removeAllRecords();
			dt.writefile();
			log(dt.tableLabel + ": emptied for rebuild.");
		}

		@Override
		protected void process(List<Object[]> chunks) {
			// Published items can arrive merged; only the latest matters. The maximum is at least
			// 1 so an empty file list still gives a valid bar.
			Object[] last = chunks.get(chunks.size() - 1);
			jLProgress.setText(last[0].toString());
			progressBar.setMaximum(Math.max(1, (Integer) last[2]));
			progressBar.setValue((Integer) last[1]);
		}

		@Override
		protected void done() {
			jLProgress.setText(stopRequested ? "Stopped." : "Done.");
			progressBar.setVisible(false);
			jBStop.setVisible(false);
			jBUpdate.setEnabled(true);
			jBRebuild.setEnabled(true);
			jBClose.setEnabled(true);
			// isDone is already true when done runs, so refreshStatus goes ahead here.
			refreshStatus();
			// The main display may show table data, so it is redrawn when one is present.
			if (Global.mainApplicationPanel != null && Global.mainApplicationPanel.lpc != null) {
				Global.mainApplicationPanel.lpc.refreshCurrentDisplay();
			}
		}
	}
}
