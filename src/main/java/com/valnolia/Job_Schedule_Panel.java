/*
 * Shows the jobs of the jobs table as a six-week month grid, placed on the days of their bids,
 * art, proof and delivery dates. reFilterAndSort is the one rebuild path: it fills the 42 day
 * slots of the table model from the shown month, maps each day's yyyyMMdd key to its slot, then
 * walks the job rows. It drops rows that fail the active-only or viewing-restriction filters and
 * files one entry per ticked date type that lands in the grid. The renderer and the double-click
 * handler read the same model arrays through the index row * 7 + column. The date-type and
 * active-only choices are read from the user settings in the constructor and written back by
 * closeit.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * "Job Calendar" tab of the main list (List_Panel_Combined): a month calendar of the
 * jobs of the jobs table (Data_TableJobs) placed on their bids due, art, proof and
 * delivery dates. The user's viewing restrictions (SeeAllJobs / LimitViewField /
 * LimitViewValue) apply as on the job lists. Double-click a day to open one of its jobs.
 */
public class Job_Schedule_Panel extends JPanel {

	static final String[] DATE_LABELS = {"Bids", "Art", "Proof", "Delivery"};
	/**
	 * Six rows of seven always hold a whole month: at most six lead days plus 31 days of the month
	 * make 37, which is within 42.
	 */
	static final int CELLS = 42; // six weeks
	/**
	 * Kept parallel by index to DATE_LABELS and jCXDates; this order is also the order of the
	 * letters in the saved CalendarDates setting.
	 */
	static final int[] DATE_COLUMNS = {Data_TableJobs.BIDSDUE, Data_TableJobs.ARTDUE,
		Data_TableJobs.PROOFDUE, Data_TableJobs.DELDUE};

	MainApplicationPanel map;
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	Data_TableJobs dtj = Data_TableJobs.get_Pointer();

	/**
	 * Held on day 1 of the shown month, so adding or subtracting months never clamps to a shorter
	 * month's last day, as adding one month to the 31st would.
	 */
	Calendar month = Calendar.getInstance();
	/**
	 * Yields the same eight leading characters as the stored yyyyMMddHHmmss dates, so grid days
	 * and job dates compare as plain strings.
	 */
	SimpleDateFormat dayKeyFormat = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
	/**
	 * Null means no restriction: every row passes the restriction test in reFilterAndSort.
	 */
	Data_Table.ColumnInfo restrictColumn = null;
	String restrictValue = "";

	JPanel jPControls = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 2));
	JButton jBPrev = new JButton("\u25C4");
	JLabel jLMonth = new JLabel("", JLabel.CENTER);
	JButton jBNext = new JButton("\u25BA");
	JButton jBToday = new JButton("Today");
	JCheckBox[] jCXDates = new JCheckBox[DATE_LABELS.length];
	JCheckBox jCXActive = new JCheckBox("Active Jobs Only");
	JLabel jLRestriction = new JLabel("");

	CalendarTableModel ctm = new CalendarTableModel();
	JTable jTCalendar = new JTable(ctm);
	JScrollPane jSPCalendar = new JScrollPane();

	public Job_Schedule_Panel(MainApplicationPanel map) {
		super(null);
		this.map = map;
		month.set(Calendar.DAY_OF_MONTH, 1);

		setBackground(Global.colorSearch);
		jPControls.setBackground(Global.colorSearch);
		Global.p3init(jPControls, this, true, null, 780, 30, 5, 5);
		Global.p3init(jSPCalendar, this, true, null, 780, 300, 5, 40);
		jSPCalendar.getViewport().add(jTCalendar);
		// No scroll bars are needed because resizeComponents sizes the rows so that all six fit in
		// the pane's height.
		jSPCalendar.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		jSPCalendar.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		Global.p3init(jBPrev, jPControls, true, Global.D11B);
		Global.p3init(jLMonth, jPControls, true, Global.D14B);
		Global.p3init(jBNext, jPControls, true, Global.D11B);
		Global.p3init(jBToday, jPControls, true, Global.D11B);
		jLMonth.setPreferredSize(new Dimension(150, 22));
		jLMonth.setForeground(Global.colorSearchText);
		jBPrev.setMargin(Global.MARGINS1);
		jBNext.setMargin(Global.MARGINS1);
		jBToday.setMargin(Global.MARGINS1);

		String shown = user.getGeneralSetting("CalendarDates");
		for (int i = 0; i < DATE_LABELS.length; i++) {
			jCXDates[i] = new JCheckBox(DATE_LABELS[i]);
			// One letter per date type, in DATE_LABELS order. Only an 'N' unticks a type, and a
			// string that is too short or empty leaves the rest ticked; for example "YN" hides
			// only Art.
			jCXDates[i].setSelected(shown.length() <= i || shown.charAt(i) != 'N');
			addCheckBox(jCXDates[i]);
		}
		// Any stored value other than "N", including an empty one, ticks the box.
		jCXActive.setSelected(!user.getGeneralSetting("CalendarActiveOnly").equals("N"));
		addCheckBox(jCXActive);
		Global.p3init(jLRestriction, jPControls, true, Global.D10P);
		jLRestriction.setForeground(Global.colorSearchText);

		jTCalendar.setDefaultRenderer(Object.class, new DayCellRenderer());
		jTCalendar.setRowSelectionAllowed(false);
		jTCalendar.getTableHeader().setReorderingAllowed(false);
		jTCalendar.getTableHeader().setResizingAllowed(false);

		jBPrev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { month.add(Calendar.MONTH, -1); reFilterAndSort(); }
		});
		jBNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { month.add(Calendar.MONTH, 1); reFilterAndSort(); }
		});
		jBToday.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				month = Calendar.getInstance();
				month.set(Calendar.DAY_OF_MONTH, 1);
				reFilterAndSort();
			}
		});
		jTCalendar.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {
					// rowAtPoint and columnAtPoint return -1 for a point outside the cells, and
					// openJobOn ignores that case.
					openJobOn(jTCalendar.rowAtPoint(e.getPoint()), jTCalendar.columnAtPoint(e.getPoint()));
				}
			}
		});
		addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent i_e) {}
			public void componentShown(ComponentEvent i_e) {}
			public void componentMoved(ComponentEvent i_e) {}
			public void componentResized(ComponentEvent i_e) { resizeComponents(); }
		});

		try {
			setViewingRestrictions();
		} catch (Exception e) {
			// the jobs table is not ready yet; the restrictions are set again before the tab is used
		}
	}

	private void addCheckBox(JCheckBox cb) {
		Global.p3init(cb, jPControls, true, Global.D11P);
		cb.setBackground(Global.colorSearch);
		cb.setForeground(Global.colorSearchText);
		cb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { reFilterAndSort(); }
		});
	}

	public void resizeComponents() {
		Dimension d = getSize();
		jPControls.setSize(d.width - 10, 30);
		// The height left after the 30-pixel control row and the margins, never below 100.
		jSPCalendar.setSize(d.width - 10, Math.max(100, d.height - 45));
		int headerH = jTCalendar.getTableHeader().getPreferredSize().height;
		// The pane height minus the header and 4 pixels is split over six rows, with at least 30
		// each; for example a 300-pixel pane with a 20-pixel header gives (300 - 20 - 4) / 6 = 46.
		jTCalendar.setRowHeight(Math.max(30, (jSPCalendar.getHeight() - headerH - 4) / 6));
		revalidate();
	}

	/**
	 * Limits the calendar to the jobs the user may see, as the job lists do.
	 */
	public void setViewingRestrictions() {
		ParseXML rec = user.getMyEnterpriseRecord();
		restrictColumn = null;
		restrictValue = "";
		jLRestriction.setText("");
		// Without the SeeAllJobs right, the calendar shows only the rows whose chosen search
		// column equals the user's limit value.
		if (!Data_Network.hasRight(rec, "SeeAllJobs")) { // see only assigned jobs
			int type = P3Util.stringToInt(rec.getValueOfFirstSubNode("LimitViewField"));
			Data_Table.ColumnInfo[] cia = dtj.getPrimarySearchColumns();
			// An index outside the primary search columns falls back to column 0. For column 0 the
			// user's email is used instead of LimitViewValue.
			if (type >= cia.length || type < 0) {
				type = 0;  // email (user only as default)
			}
			restrictColumn = cia[type];
			restrictValue = (type == 0) ? user.user_Email : rec.getValueOfFirstSubNode("LimitViewValue");
			jLRestriction.setText("  Showing " + restrictColumn.name + ": " + restrictValue);
		}
		reFilterAndSort();
	}

	/**
	 * Places the jobs of the jobs table on the days of the shown month.
	 */
	public void reFilterAndSort() {
		jLMonth.setText(monthFormat.format(month.getTime()));
		Calendar day = (Calendar) month.clone();
		// Number of days between the start of the week and the 1st. With Sunday (1) as first
		// weekday and a month starting on Wednesday (4), (4 - 1 + 7) % 7 = 3. With Monday (2)
		// first and the 1st on a Sunday (1), the +7 keeps it positive: (1 - 2 + 7) % 7 = 6.
		int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
		day.add(Calendar.DAY_OF_MONTH, -lead);

		TreeMap<String, Integer> cellOfDay = new TreeMap<String, Integer>();
		for (int i = 0; i < CELLS; i++) {
			ctm.days[i] = (Calendar) day.clone();
			// The entry lists are reused between rebuilds, so each one is emptied here before jobs
			// are placed again.
			ctm.entries.get(i).clear();
			cellOfDay.put(dayKeyFormat.format(day.getTime()), i);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}

		ArrayList<Data_Table_Row> rows;
		// Any failure reading the jobs table leaves an empty grid instead of an error.
		try {
			rows = new ArrayList<Data_Table_Row>(dtj.table.values());
		} catch (Exception e) {
			rows = new ArrayList<Data_Table_Row>();
		}
		for (Data_Table_Row row : rows) {
			if (row == null) continue;
			if (jCXActive.isSelected() && !row.getValue(Data_TableJobs.JOBACTIVE).equals("1")) continue;
			// Compared trimmed and case-insensitively against the same column value the job lists
			// use.
			if (restrictColumn != null && !dtj.getValueString(row, restrictColumn).trim().equalsIgnoreCase(restrictValue.trim())) continue;
			for (int t = 0; t < DATE_COLUMNS.length; t++) {
				if (!jCXDates[t].isSelected()) continue;
				// A date outside the 42 days, or one getDayKey cannot read (an empty key), finds
				// no cell and is skipped. One job can therefore appear on several days, or several
				// times on one day.
				Integer cell = cellOfDay.get(getDayKey(row.getValue(DATE_COLUMNS[t])));
				if (cell != null) {
					ctm.entries.get(cell).add(new CalendarEntry(row, DATE_LABELS[t]));
				}
			}
		}
		ctm.fireTableDataChanged();
	}

	// table dates are stored as yyyyMMddHHmmss; older values are converted like Job_Record_Data does
	private String getDayKey(String value) {
		// Values shorter than eight characters give an empty key, which matches no cell. A
		// 14-character value is used as is; any other length is converted through P3Date first,
		// and a conversion failure also gives an empty key.
		if (value == null || value.length() < 8) return "";
		if (value.length() != 14) {
			try {
				value = new P3Date(value, 0).getCompactTimeformat();
			} catch (Exception e) {
				return "";
			}
		}
		return value.length() < 8 ? "" : value.substring(0, 8);
	}

	/**
	 * Opens the job of a day (asking which one when the day has several) in the Job Manager.
	 */
	private void openJobOn(int row, int col) {
		if (row < 0 || col < 0) return;
		// Turns the clicked grid position into the 0..41 slot index that the model and renderer
		// also use.
		ArrayList<CalendarEntry> list = ctm.entries.get(row * 7 + col);
		if (list.isEmpty()) return;
		CalendarEntry sel = list.get(0);
		if (list.size() > 1) {
			// The choices are shown by CalendarEntry.toString, and the first entry is preselected;
			// cancelling returns null.
			Object choice = JOptionPane.showInputDialog(this, "Select the job to open:", "Open Job",
					JOptionPane.QUESTION_MESSAGE, null, list.toArray(), list.get(0));
			if (choice == null) return;
			sel = (CalendarEntry) choice;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Job_Record_Data job = new Job_Record_Data(sel.fileName, this);
		job.load_Job_Record_From_File(sel.fileName);
		// Only a successfully loaded record opens the Job Manager. Afterwards the activity timer
		// is restarted and the grid is rebuilt from the jobs table.
		if (job.loadStatus) {
			Job_Record_Master_Dialog dialog = new Job_Record_Master_Dialog(Global.getParentFrame(this), job);
			dialog.dispose();
			Global.mainFrameHome.activityTimer.restart();
			reFilterAndSort();
		}
		// Restores the normal cursor whether or not the record loaded.
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Keeps the calendar choices in the user settings at shutdown.
	 */
	public void closeit() {
		// Builds one Y or N per date type in DATE_LABELS order, the form the constructor reads
		// back.
		String shown = "";
		for (JCheckBox cb : jCXDates) {
			shown += cb.isSelected() ? "Y" : "N";
		}
		user.setGeneralSetting("CalendarDates", shown);
		user.setGeneralSetting("CalendarActiveOnly", jCXActive.isSelected() ? "Y" : "N");
	}

	/**
	 * One job on one of its dates.
	 */
	class CalendarEntry {
		/**
		 * The key of the row in the jobs table and the file openJobOn loads.
		 */
		String fileName;
		String text;

		CalendarEntry(Data_Table_Row row, String dateLabel) {
			fileName = row.getValue(Data_TableJobs.JOBFILENAME);
			text = dateLabel + ": " + row.getValue(Data_TableJobs.JOBNUMBER) + " " + row.getValue(Data_TableJobs.JOBNAME);
		}

		public String toString() { return text; }
	}

	/**
	 * Six weeks of seven days starting on the week of the shown month's first day.
	 */
	class CalendarTableModel extends AbstractTableModel {
		/**
		 * Both arrays are filled by reFilterAndSort. Until its first run the days are null, which
		 * the renderer checks for.
		 */
		Calendar[] days = new Calendar[CELLS];
		ArrayList<ArrayList<CalendarEntry>> entries = new ArrayList<ArrayList<CalendarEntry>>();
		String[] dayNames = new String[7];

		CalendarTableModel() {
			for (int i = 0; i < CELLS; i++) {
				entries.add(new ArrayList<CalendarEntry>());
			}
			String[] shortDays = new DateFormatSymbols().getShortWeekdays();
			int first = Calendar.getInstance().getFirstDayOfWeek();
			for (int i = 0; i < 7; i++) {
				// getShortWeekdays is indexed 1..7 starting with Sunday, so the names are rotated
				// to start at the locale's first weekday. With Monday (2) as first weekday, i = 0
				// gives index 2 (Monday) and i = 6 gives (7 % 7) + 1 = 1 (Sunday).
				dayNames[i] = shortDays[(first - 1 + i) % 7 + 1];
			}
		}

		public int getRowCount() { return CELLS / 7; }
		public int getColumnCount() { return 7; }
		public String getColumnName(int col) { return dayNames[col]; }
		/**
		 * The renderer ignores this value and reads the slot from ctm directly by the same index.
		 */
		public Object getValueAt(int row, int col) { return entries.get(row * 7 + col); }
	}

	/**
	 * Day number over the day's jobs; other months' days greyed, today highlighted.
	 */
	class DayCellRenderer extends JTextArea implements TableCellRenderer {
		DayCellRenderer() {
			setLineWrap(false);
			setFont(Global.D10P);
			setMargin(Global.MARGINS0);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			int cell = row * 7 + column;
			Calendar day = ctm.days[cell];
			StringBuilder sb = new StringBuilder();
			StringBuilder tip = new StringBuilder("<html>");
			if (day != null) sb.append(day.get(Calendar.DAY_OF_MONTH));
			for (CalendarEntry next : ctm.entries.get(cell)) {
				sb.append("\n").append(next.text);
				tip.append(P3Util.encodeToHtmlText(next.text, true, true)).append("<br>");
			}
			setText(sb.toString());
			// A day with no jobs gets no tooltip. Otherwise the tooltip lists each job's text,
			// HTML-encoded, one per line.
			setToolTipText(ctm.entries.get(cell).isEmpty() ? null : tip.append("</html>").toString());

			// Within a 42-day span the month number alone tells the shown month from its
			// neighbours.
			boolean inMonth = day != null && day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			// Today is matched by day key, so the time of day does not matter.
			boolean today = day != null && dayKeyFormat.format(day.getTime()).equals(dayKeyFormat.format(new java.util.Date()));
			setBackground(today ? Global.colorSelected : (inMonth ? Color.white : Global.colorGreyf8f8f8));
			setForeground(inMonth ? Color.black : Color.gray);
			return this;
		}
	}
}
