package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Base of the cached data tables (jobs, bids, costs, customers, suppliers, items,
 * papers, rate cards, tax rates, customer/supplier relations, net addresses, projects).
 *
 * A table holds its records (Data_Table_Row, one tab-delimited "TDT" line each) keyed
 * by the record index in <code>table</code>, describes its columns (own columns first,
 * then the columns of joined tables), and is the TableModel of the record lists: the
 * rows of <code>resultArray</code> are the records that pass the filters, in the order
 * of the sortation.
 *
 * The table file (fileString + ".tdt") lives in the shared enterprise folder reached
 * through Virtualfile (local folder or NetPlus store). Its first line is a header
 * (creation time stamp yyyyMMddHHmmss, then the number of saved columns); every later
 * line is a record. Changes are appended to the file as new record lines; a record
 * whose last-modified column holds "DELETE" removes the record.
 */
public class Data_Table extends AbstractTableModel {

	//------------------------------------------------------------------ constants

	// alignment of each column type 0-11 (also the cell alignment of reports)
	public static final String[] DT_ALIGNMENT = {
		"LEFT",		// 0 text
		"RIGHT",	// 1 money with the record's currency symbol
		"RIGHT",	// 2 quantity
		"LEFT",		// 3 enumerated list value
		"CENTER",	// 4 date (stored yyyyMMddHHmmss)
		"CENTER",	// 5 on-time (days early/late)
		"LEFT",		// 6 text
		"RIGHT",	// 7 money / decimal number
		"CENTER",	// 8 date and time (stored yyyyMMddHHmmss)
		"LEFT",		// 9 job status
		"RIGHT",	// 10 percent (stored as a fraction)
		"CENTER"	// 11 yes/no
	};

	/**
	 * Indexed by summary type, in step with SUMMARY_TYPE_DESCRIPTIONS. Types 3, 6 and 7 are all
	 * "Count" and differ only by description.
	 */
	public static final String[] SUMMARY_TYPE_NAMES = {
		"None", "Total", "Average", "Count", "Maximum", "Minimum",
		"Count", "Count", "Percent", "On Time", "Average"
	};

	public static final String[] SUMMARY_TYPE_DESCRIPTIONS = {
		"", "Sum", "Mean", "All Values", "Largest", "Smallest",
		"Non-Blank", "Matching", "Percent", "Percent", "Days"
	};

	// summary types offered for each column type 0-11
	public static final int[][] SUMMARY_TYPE_LISTS = {
		{0, 6},					// 0 text
		{0, 1, 2, 3, 4, 5},		// 1 money
		{0, 1, 2, 3, 4, 5},		// 2 quantity
		{0, 2, 7, 8},			// 3 enumerated
		{0, 6},					// 4 date
		{0, 9, 10},				// 5 on-time
		{0, 6},					// 6 text
		{0, 1, 2, 3, 4, 5},		// 7 money / number
		{0, 6},					// 8 date and time
		{0, 7, 8},				// 9 job status
		{0, 2, 4, 5},			// 10 percent
		{0, 7, 8}				// 11 yes/no
	};

	// cell renderers by column type (type 11 renders a check box)
	public static final TableCellRenderer[] RENDERERS = makeRenderers();

	// marks a missing date difference
	static final double NO_DATE_DIFF = -100000;

	// operator lists: the index of the selected operator is the comparator of a filter.
	// text filters
	static final Object[] BASIC_OPERATORS = {"contains", "does not contain", "is not", "begins with", "ends with", "is", "<is empty>"};
	// ordered values: list values, statuses, on-time, numbers
	static final Object[] STATUS_OPERATORS = {"is", "is not", "is before", "is after", "contains", "is at or before", "is at or after"};
	/**
	 * Same order as STATUS_OPERATORS, so orderedResult serves both.
	 */
	static final Object[] NUMERIC_OPERATORS = {"equals", "does not equal", "less than", "greater than", "contains", "at most", "at least"};
	static final Object[] BOOLEAN_OPERATORS = {"is", "is not"};
	static final Object[] ACTIVE_OPERATORS = {"is"};

	static final String CACHE_EXTENSION = ".p3c";

	public static Calendar startOfDay = Calendar.getInstance();
	public static Calendar endOfDay = Calendar.getInstance();

	// every initialized table, for loading progress and the local caches
	static final ArrayList<Data_Table> allTables = new ArrayList<>();
	private static ExecutorService loader = null;
	private static Timer progressTimer = null;

	public static final Data_User_Settings USER = Data_User_Settings.get_Pointer();

	static {
		refreshTodaysDate();
	}

	//------------------------------------------------------------------ table data

	String fileString = "";
	String tableName = "";
	String tableLabel = "";
	int fieldCount = 0;			// number of columns of a record (saved and calculated)
	int writeFieldCount = 0;	// number of columns saved in the table file
	Virtualfile dataFile = null;

	TreeMap<String, Data_Table_Row> table = new TreeMap<>();
	TreeMap<Integer, ColumnInfo> columnList = new TreeMap<>();

	TreeMap<SortKey, Data_Table_Row> resultTable = new TreeMap<>();
	Data_Table_Row[] resultArray = new Data_Table_Row[0];

	ArrayList<RecordFilter> filters = new ArrayList<>();
	ColumnInfo[] sortColumns = new ColumnInfo[3];
	boolean[] sortDirections = {true, true, true};	// true = ascending

	Object[] basicFilterOperators = BASIC_OPERATORS;
	Object[] statusOperators = STATUS_OPERATORS;
	Object[] activeOperators = ACTIVE_OPERATORS;

	Data_Table[] joinedTables = null;
	int[] joinKeyColumns = null;
	String[] joinLabelPrefix = null;
	int[] joinStartIndex = null;

	ArrayList reportColumnsIncluded = new ArrayList();
	ArrayList reportColumnsNotIncluded = new ArrayList();

	private volatile boolean loaded = false;
	private boolean fileLocked = false;
	private final ReentrantLock updateLock = new ReentrantLock();

	public Data_Table() {
		super();
	}

	//------------------------------------------------------------------ set-up

	/**
	 * Describes one column of this table.
	 * @param column key of the column in columnList
	 * @param joinSource -1 for an own column, else the index of the joined table
	 * @param fieldIndex position of the value in the record (of the joined table)
	 * @param tag field tag (name of the value in the source file)
	 * @param label column label
	 * @param type column type 0-11
	 * @param sortable offered as a sort field
	 * @param groupable offered as a group field
	 * @param dateField offered as a date filter field
	 * @param filterable offered as a filter field
	 */
	public void initializeDataColumn(int column, int joinSource, int fieldIndex, String tag, String label, int type,
			boolean sortable, boolean groupable, boolean dateField, boolean filterable) {
		ColumnInfo ci = new ColumnInfo(fieldIndex, joinSource, tag, label, type, sortable, groupable, dateField, filterable);
		ci.columnIndex = column;
		columnList.put(column, ci);
	}

	/**
	 * Connects the table to its table file and queues the loading of its records.
	 */
	public void initialize(String fileString) {
		this.fileString = fileString;
		tableName = fileString;
		dataFile = new Virtualfile(Virtualfile.SHAREDFOLDER, fileString + ".tdt");
		synchronized (allTables) {
			if (!allTables.contains(this)) allTables.add(this);
		}
		queueLoad(this);
	}

	// loads the records: first the local cache (if any), then the table file
	public void loadTable() {
		try {
			// The cache is read first. It sets the update token, so the following file read
			// continues from there instead of reading the whole file.
			loadLocalCache();
			updateTableFromServer(false, false, true);
		} finally {
			// Set even when loading fails, so the progress display can finish.
			loaded = true;
		}
	}

	private static synchronized void queueLoad(final Data_Table dt) {
		Runnable task = new Runnable() {
			public void run() {
				dt.loadTable();
			}
		};
		boolean multi = false;
		try {
			multi = USER.getGeneralFlagBoolean(Data_User_Settings.MULTI_THREAD);
		} catch (Exception e) {
		}
		// With the multi-thread flag, each table loads on its own thread. Otherwise one shared
		// single-thread executor loads the tables one at a time in the order they were queued.
		// Both use daemon threads, which do not keep the JVM running.
		if (multi) {
			Thread t = new Thread(task, "Data Table Loader " + dt.fileString);
			t.setDaemon(true);
			t.start();
			return;
		}
		// The method is synchronized, so only one executor is ever created.
		if (loader == null) {
			loader = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "Data Table Loader");
				t.setDaemon(true);
				return t;
			});
		}
		loader.execute(task);
	}

	public boolean isLoadedFromFile() {
		return loaded;
	}

	public boolean okToFilter() {
		return loaded;
	}

	public boolean isUpdateRunning() {
		return updateLock.isLocked();
	}

	/**
	 * Appends the columns of the joined tables (joinedTables, joinKeyColumns and
	 * joinLabelPrefix are set by the subclass) after the own columns.
	 */
	public void joinDataTables() {
		if (joinedTables == null) return;
		if (joinStartIndex == null || joinStartIndex.length != joinedTables.length) joinStartIndex = new int[joinedTables.length];
		// Drops columns joined by an earlier call, so joining again does not duplicate them.
		columnList.keySet().removeIf(k -> k >= fieldCount);
		int next = fieldCount;
		for (int t = 0; t < joinedTables.length; t++) {
			Data_Table jt = joinedTables[t];
			// Joined columns follow the own columns, one block per table in joinedTables order.
			// For example, with fieldCount 10 and joined tables of 5 and 3 columns, the first
			// block is 10-14 and the second 15-17. A null table takes no columns and shares its
			// start with the next table.
			joinStartIndex[t] = next;
			if (jt == null) continue;
			String prefix = (joinLabelPrefix != null && t < joinLabelPrefix.length) ? joinLabelPrefix[t] : "";
			for (int c = 0; c < jt.fieldCount; c++) {
				ColumnInfo jci = jt.getColumnInfo(c);
				if (jci == null) continue;
				// For a joined column, index is the column in the joined table and source is the
				// table's position. getValueString resolves it through joinKeyColumns.
				initializeDataColumn(next + c, t, c, jci.field, prefix + jci.name, jci.type,
						jci.sortable, jci.groupable, jci.dateField, jci.filterable);
			}
			next += jt.fieldCount;
		}
	}

	public int getJoinedTableIndex(Data_Table dt) {
		if (joinedTables == null) return -1;
		for (int i = 0; i < joinedTables.length; i++) {
			if (joinedTables[i] == dt) return i;
		}
		return -1;
	}

	// the oldest date (yyyyMMddHHmmss) of the records kept in memory; "" keeps all
	public String getDateFloor() {
		return "";
	}

	private long getDateFloorSeconds() {
		String floor = getDateFloor();
		// A floor of 0 means no records are dropped by date.
		if (floor == null || floor.isEmpty()) return 0;
		Date d = parseDate(floor);
		return d == null ? 0 : d.getTime() / 1000L;
	}

	//------------------------------------------------------------------ columns

	public ColumnInfo getColumnInfo(int column) {
		return columnList.get(column);
	}

	// named search roles ("DefaultSearch", "Owner", "Active", "Status", "SalesRep", "CustSalesRep") are defined by the list tables
	public ColumnInfo getColumnInfo(String type) {
		return null;
	}

	// finds a column by its field tag (own columns first), else by its label
	public ColumnInfo getColumnInfoByName(String name) {
		if (name == null) return null;
		ColumnInfo joined = null;
		for (ColumnInfo ci : columnList.values()) {
			// An own column with the tag wins. Otherwise the first joined one in column order
			// wins, and if no tag matches, the label is compared ignoring case.
			if (ci.field.equals(name)) {
				if (ci.source == -1) return ci;
				if (joined == null) joined = ci;
			}
		}
		if (joined != null) return joined;
		for (ColumnInfo ci : columnList.values()) {
			if (ci.name.equalsIgnoreCase(name)) return ci;
		}
		return null;
	}

	public String getColLabelString(int column) {
		ColumnInfo ci = getColumnInfo(column);
		return ci == null ? "" : ci.name;
	}

	public ColumnInfo[] getPrimarySearchColumns() {
		ArrayList<ColumnInfo> list = new ArrayList<>();
		for (ColumnInfo ci : columnList.values()) {
			if (ci.source == -1 && ci.filterable) list.add(ci);
		}
		return list.toArray(new ColumnInfo[0]);
	}

	public List getFilterOptions() {
		ArrayList list = new ArrayList();
		list.add("");
		for (ColumnInfo ci : columnList.values()) {
			if (ci.filterable) list.add(ci);
		}
		return list;
	}

	public ArrayList getSortOptions() {
		ArrayList list = new ArrayList();
		list.add("");
		for (ColumnInfo ci : columnList.values()) {
			if (ci.sortable) list.add(ci);
		}
		return list;
	}

	public ArrayList getGroupOptions() {
		ArrayList list = new ArrayList();
		list.add("");
		for (ColumnInfo ci : columnList.values()) {
			if (ci.groupable) list.add(ci);
		}
		return list;
	}

	public ArrayList getDateOptions() {
		ArrayList list = new ArrayList();
		list.add("");
		for (ColumnInfo ci : columnList.values()) {
			if (ci.dateField) list.add(ci);
		}
		return list;
	}

	//------------------------------------------------------------------ TableModel

	@Override
	public int getRowCount() {
		return resultArray.length;
	}

	@Override
	public int getColumnCount() {
		return columnList.size();
	}

	@Override
	public String getColumnName(int column) {
		ColumnInfo ci = getColumnInfo(column);
		return ci == null ? "" : ci.name;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// A row index beyond the current results gives "".
		if (row < 0 || row >= resultArray.length) return "";
		return getFormattedValue(resultArray[row], column);
	}

	// the unformatted value (as getValueString) of a result row
	public String getRawValueAt(int row, int column) {
		if (row < 0 || row >= resultArray.length) return "";
		return getValueString(resultArray[row], getColumnInfo(column));
	}

	//------------------------------------------------------------------ values

	/**
	 * The value of a column of a record as stored (dates yyyyMMddHHmmss, numbers plain);
	 * joined columns are read from the joined table's record.
	 */
	public String getValueString(Data_Table_Row datarow, ColumnInfo ci) {
		if (ci == null || datarow == null) return "";
		if (ci.source == -1) {
			if (ci.index < 0) return "";
			return datarow.getValue(ci.index);
		}
		if (joinedTables == null || joinKeyColumns == null || ci.source >= joinedTables.length
				|| ci.source >= joinKeyColumns.length || joinedTables[ci.source] == null) return "";
		Data_Table jt = joinedTables[ci.source];
		// The value of the join key column in this record is the index of the joined record. The
		// joined table's own getValueString is used, so its joins are followed too.
		Data_Table_Row relrow = jt.getDataRow(datarow.getValue(joinKeyColumns[ci.source]));
		if (relrow == null) return "";
		return jt.getValueString(relrow, jt.getColumnInfo(ci.index));
	}

	public String getValueString(Data_Table_Row datarow, int column) {
		return getValueString(datarow, getColumnInfo(column));
	}

	// the value of a column formatted for display according to the column type
	public String getFormattedValue(Data_Table_Row datarow, ColumnInfo ci) {
		if (ci == null || datarow == null) return "";
		String val = getValueString(datarow, ci);
		switch (ci.type) {
			case 1:
			case 7: {
				if (val.trim().isEmpty()) return "";
				double amt = parseNumber(val);
				if (Double.isNaN(amt)) return val;
				String money = Global.moneyFormat.format(amt);
				if (ci.type == 7) return money;
				String sym = getCurrencySymbol(datarow);
				return sym.isEmpty() ? money : sym + " " + money;
			}
			case 2: {
				if (val.trim().isEmpty()) return "";
				double qty = parseNumber(val);
				return Double.isNaN(qty) ? val : Global.quantityFormat.format(qty);
			}
			case 10: {
				if (val.trim().isEmpty()) return "";
				double pct = parseNumber(val);
				return Double.isNaN(pct) ? val : Global.pctShortFormat.format(pct);
			}
			case 4: {
				Date d = parseDate(val);
				return d == null ? "" : USER.getDateFormat().format(d);
			}
			case 8: {
				Date d = parseDate(val);
				return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
			}
			case 5: {
				double diff = parseNumber(val);
				return Double.isNaN(diff) ? "" : formatDateDiff(diff, false);
			}
			case 11:
				return isTrue(val) ? "Yes" : "No";
			default:
				return val.trim();
		}
	}

	public String getFormattedValue(Data_Table_Row datarow, int column) {
		return getFormattedValue(datarow, getColumnInfo(column));
	}

	public String getCurrencySymbol(Data_Table_Row datarow) {
		return "";
	}

	// the value used to sort a record by a column
	public String getSortableValue(Data_Table_Row dataRow, ColumnInfo ci) {
		if (ci == null || dataRow == null) return "";
		switch (ci.type) {
			case 3:
				return getEnumSortValue(dataRow, ci);
			case 9:
				return Util_JobStatus.getSortValue(getValueString(dataRow, ci));
			case 11:
				return isTrue(getValueString(dataRow, ci)) ? "1" : "0";
			case 4:
			case 8: {
				Date d = parseDate(getValueString(dataRow, ci));
				// Date and date-time values are re-formatted to 14 digits, so yyyyMMdd and second
				// values sort together with full time stamps.
				return d == null ? "" : new SimpleDateFormat("yyyyMMddHHmmss").format(d);
			}
			case 1:
			case 2:
			case 5:
			case 7:
			case 10:
				return P3Util.cleanNumberString(getValueString(dataRow, ci));
			default:
				return getValueString(dataRow, ci).trim().toLowerCase();
		}
	}

	public String getEnumSortValue(Data_Table_Row dataRow, ColumnInfo ci) {
		return getValueString(dataRow, ci);
	}

	// style of a report cell of the column
	public String getHTMLCellStyle(ColumnInfo ci, String value) {
		if (ci == null) return "";
		String align = ci.getAlignmentString().toLowerCase();
		String style = "text-align:" + align + "; ";
		if (ci.type == 4 || ci.type == 8) style += "white-space:nowrap; ";
		return style;
	}

	// days from date2 to date1 (both yyyyMMddHHmmss); NO_DATE_DIFF if either is missing
	public double getDateDifference(String date1, String date2) {
		Date d1 = parseDate(date1);
		Date d2 = parseDate(date2);
		if (d1 == null || d2 == null) return NO_DATE_DIFF;
		// Fractional days; 36 hours gives 1.5. A positive value means date1 is later.
		return (d1.getTime() - d2.getTime()) / (1000.0 * 60 * 60 * 24);
	}

	// hours from time1 to time2; throws if either time is missing
	public double getTimeDifference(String time1, String time2) {
		Date t1 = parseDate(time1);
		Date t2 = parseDate(time2);
		if (t1 == null || t2 == null) throw new IllegalArgumentException("Missing time: '" + time1 + "' / '" + time2 + "'");
		// The order is the reverse of getDateDifference: a positive value means time2 is later.
		return (t2.getTime() - t1.getTime()) / (1000.0 * 60 * 60);
	}

	// distinct non-empty values of a column over all records
	public TreeSet getColumnValueList(int column) {
		return getColumnValueList(column, false);
	}

	// distinct non-empty values of a column over the filtered results or all records
	public TreeSet getColumnValueList(int column, boolean filtered) {
		return getColumnValueList(column, filtered, null);
	}

	public TreeSet getColumnValueList(int column, boolean filtered, Comparator comp) {
		TreeSet set = comp == null ? new TreeSet() : new TreeSet(comp);
		ColumnInfo ci = getColumnInfo(column);
		if (ci == null) return set;
		Collection<Data_Table_Row> rows;
		if (filtered) {
			// The current results, which are as old as the last getResults.
			rows = java.util.Arrays.asList(resultArray);
		} else {
			// Copied under the lock, so the loop runs without holding it.
			synchronized (table) {
				rows = new ArrayList<>(table.values());
			}
		}
		for (Data_Table_Row row : rows) {
			String v = getValueString(row, ci).trim();
			if (!v.isEmpty()) set.add(v);
		}
		return set;
	}

	// values offered when filtering by the column
	public List getFilterSelectionsList(ColumnInfo ci) {
		if (ci == null) return null;
		ArrayList list = new ArrayList();
		if (ci.type == 11) {
			list.add("No");
			list.add("Yes");
			return list;
		}
		list.addAll(getColumnValueList(ci.getColumnIndex()));
		return list;
	}

	// operators offered when filtering by the column
	public Object[] getFilterOperationsVector(ColumnInfo ci) {
		if (ci == null) return basicFilterOperators;
		switch (ci.type) {
			case 3:
			case 5:
			case 9:
				return statusOperators;
			case 1:
			case 2:
			case 7:
			case 10:
				return NUMERIC_OPERATORS;
			case 11:
				return BOOLEAN_OPERATORS;
			default:
				return basicFilterOperators;
		}
	}

	//------------------------------------------------------------------ records

	public Data_Table_Row loadTDTintoDataTableRow(String tdtString) {
		return new Data_Table_Row(this, tdtString);
	}

	public Data_Table_Row getDataRow(String index) {
		if (index == null) return null;
		synchronized (table) {
			return table.get(index);
		}
	}

	public Collection<Data_Table_Row> getRecords() {
		synchronized (table) {
			return new ArrayList<>(table.values());
		}
	}

	public ArrayList<Data_Table_Row> getMatchingRecords(int column, String value) {
		ArrayList<Data_Table_Row> list = new ArrayList<>();
		ColumnInfo ci = getColumnInfo(column);
		if (ci == null || value == null) return list;
		for (Data_Table_Row row : getRecords()) {
			if (getValueString(row, ci).trim().equalsIgnoreCase(value.trim())) list.add(row);
		}
		return list;
	}

	/**
	 * Puts a record into the table (a record whose last-modified column holds DELETE
	 * removes it). Returns true if the table changed.
	 */
	public boolean addRecord(Data_Table_Row rec) {
		if (rec == null || rec.index == null || rec.index.isEmpty()) return false;
		synchronized (table) {
			Data_Table_Row old = table.get(rec.index);
			// The delete mark is checked before equality. A DELETE for an index not in the table
			// returns false.
			if (isDeleteMark(rec.getValue(Data_Table_Row.LDOC_COL))) {
				return table.remove(rec.index) != null;
			}
			// If an equal record is already held, that object is kept and the call counts as no
			// change.
			if (old != null && old != rec && old.equals(rec)) return false;
			table.put(rec.index, rec);
			return true;
		}
	}

	private static boolean isDeleteMark(String lastmod) {
		return lastmod.equalsIgnoreCase("DELETE") || lastmod.equalsIgnoreCase("DELETED");
	}

	// gives a new record a unique index, puts it into the table and saves it
	public boolean initializeTableIndex(Data_Table_Row row) {
		if (row == null) return false;
		long id = Global.getNowInSecs();
		String newIndex;
		synchronized (table) {
			do {
				// The new index is the current time in seconds, in hex, raised by one until it is
				// free. For example, 1700000000 gives "6553f100", and "6553f101" if that is taken.
				newIndex = Long.toHexString(id++);
			} while (table.containsKey(newIndex));
			row.setValue(Data_Table_Row.INDEX_COL, newIndex);
			row.setLastMod();
			// The record enters the table before it is saved, so a concurrent call cannot choose
			// the same index. If the save fails, both the record and its index are removed again.
			table.put(newIndex, row);
		}
		// postIncrementalUpdates also applies the line through processUpdateRows, which meets the
		// record already put here.
		if (postIncrementalUpdates(row.getMyTDTRow(), true)) return true;
		synchronized (table) {
			table.remove(newIndex);
		}
		row.setValue(Data_Table_Row.INDEX_COL, "");
		return false;
	}

	// marks the record deleted in the table file and removes it
	public void deleteRecord(String index) {
		if (index == null || index.isEmpty()) return;
		postIncrementalUpdates(index + "\tDELETE\n", true);
		synchronized (table) {
			table.remove(index);
		}
	}

	// clears the records in memory; the next update reads the whole table file
	public void removeAllRecords() {
		synchronized (table) {
			table.clear();
			resultTable = new TreeMap<>();
			resultArray = new Data_Table_Row[0];
		}
		// With the token reset, the next update reads the whole table file.
		if (dataFile != null) dataFile.resetTableToken();
	}

	// removes the records last changed before olderThan (seconds) from the table file; returns their count
	public int purgeOlderRecords(long olderThan) {
		StringBuilder deletes = new StringBuilder();
		int count = 0;
		for (Data_Table_Row row : getRecords()) {
			long lastmod = P3Util.stringToLong(row.getValue(Data_Table_Row.LDOC_COL));
			if (lastmod < olderThan) {
				deletes.append(row.index).append("\tDELETE\n");
				count++;
			}
		}
		// The file is compressed only after the DELETE lines were saved.
		if (count > 0 && postIncrementalUpdates(deletes.toString(), true)) compressTable();
		return count;
	}

	// newest last-modified time (seconds) of the records
	public long getLastUpdate() {
		long newest = 0;
		for (Data_Table_Row row : getRecords()) {
			long lm = P3Util.stringToLong(row.getValue(Data_Table_Row.LDOC_COL));
			if (lm > newest) newest = lm;
		}
		return newest;
	}

	// oldest last-modified time (seconds) of the records
	public long getOldestUpdate() {
		long oldest = 0;
		for (Data_Table_Row row : getRecords()) {
			long lm = P3Util.stringToLong(row.getValue(Data_Table_Row.LDOC_COL));
			// Zero or unparsed times are skipped. With no records the result is 0.
			if (lm > 0 && (oldest == 0 || lm < oldest)) oldest = lm;
		}
		return oldest;
	}

	//------------------------------------------------------------------ table file

	// the first line of the table file: creation time stamp and number of saved columns
	public String getHeaderRow() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + " " + writeFieldCount + "\n";
	}

	// true if the header line of the table file fits this table
	public boolean checkTableHeaderRow(String headerRow) {
		if (headerRow == null) return false;
		String[] parts = headerRow.trim().split(" ");
		// The first field must be 14 digits. The column count is optional, but when present it
		// must equal writeFieldCount.
		if (!parts[0].matches("\\d{14}")) return false;
		if (parts.length > 1 && P3Util.stringToInt(parts[1]) != writeFieldCount) {
			System.out.println("Table " + tableName + ": header '" + headerRow.trim() + "' does not fit " + writeFieldCount + " saved columns.");
			return false;
		}
		return true;
	}

	// header line and all records
	private String getTableFileString() {
		StringBuilder sb = new StringBuilder(getHeaderRow());
		for (Data_Table_Row row : getRecords()) {
			sb.append(row.getMyTDTRow());
		}
		return sb.toString();
	}

	// creates the table file when there is none
	public void createTableFile() {
		writefile();
	}

	// writes the header line and all records to the table file
	public void writefile() {
		if (dataFile == null) return;
		try {
			if (!dataFile.writeString(getTableFileString())) {
				System.out.println("Data table file not written: " + dataFile.filename);
			}
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception writing data table file: " + fileString);
		}
	}

	// removes superseded and deleted record lines from the table file
	public void compressTable() {
		if (dataFile == null) return;
		if (!dataFile.purgeTable()) {
			System.out.println("Data table file not compressed: " + dataFile.filename);
		}
	}

	public void lockFile() {
		if (dataFile == null) return;
		try {
			fileLocked = dataFile.lock(Global.mainApplicationPanel);
		} catch (Exception e) {
			fileLocked = false;
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception locking data table file: " + fileString);
		}
	}

	public void unlockFile() {
		if (dataFile == null) return;
		try {
			dataFile.unlock();
		} catch (Exception e) {
			System.out.println("Data table file not unlocked: " + fileString + " " + e.getMessage());
		}
		fileLocked = false;
	}

	// locks the table file and reads all of its records
	public boolean lockAndLoad() {
		if (dataFile == null) return false;
		updateLock.lock();
		try {
			String content = dataFile.lockAndLoad();
			fileLocked = true;
			// Applied as a complete read, so records missing from the file are removed.
			applyRows(content.split("\n"), true);
			return true;
		} catch (Exception e) {
			System.out.println("Data table lockAndLoad failed: " + fileString + " " + e.getMessage());
			return false;
		} finally {
			updateLock.unlock();
		}
	}

	// writes all records to the table file and unlocks it
	public void saveAndUnlock() {
		if (dataFile == null) return;
		// The lock is taken if it is not already held. If it is still not held, the changes stay
		// only in memory.
		if (!fileLocked) lockFile();
		if (!fileLocked) {
			JOptionPane.showMessageDialog(Global.mainApplicationPanel, "The " + tableLabel + " file is in use by another user.\nThe changes were not saved to the file.",
					"Data Table Locked", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			dataFile.saveAndUnlock(getTableFileString());
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception saving data table file: " + fileString);
		}
		// Cleared even when saving threw.
		fileLocked = false;
	}

	/**
	 * Reads the records changed since the last read from the table file (all of them on
	 * the first read, after a reset or when the file was rewritten).
	 * @param reload read the whole table file
	 * @param background skip the update if one is already running
	 * @param quiet do not show errors to the user
	 * @return true if the table file was read
	 */
	public boolean updateTableFromServer(boolean reload, boolean background, boolean quiet) {
		if (dataFile == null) return false;
		if (background) {
			if (!updateLock.tryLock()) return false;
		} else {
			updateLock.lock();
		}
		String[] rows;
		boolean all;
		try {
			long exists = dataFile.exists(true);
			// -1 leads to creating an empty table file with just the header. Any other negative
			// value is an unreachable file.
			if (exists == -1) {
				System.out.println("Creating data table file: " + fileString);
				createTableFile();
				return true;
			}
			if (exists < 0) throw new Exception("The data table file " + fileString + " could not be reached.\n" + dataFile.lastExceptionErrorText);
			if (reload) dataFile.resetTableToken();
			rows = dataFile.getUpdateRows();
			// Only a complete read may prune records that are held in memory but absent from the
			// file.
			all = !dataFile.wasDatatableReadPartial();
		} catch (Exception e) {
			if (quiet) {
				System.out.println("Data table update failed: " + fileString + " " + e);
			} else {
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception reading data table: " + tableLabel);
			}
			return false;
		} finally {
			updateLock.unlock();
		}
		// once the lists show the records, they read them on the event thread: change them there
		if (isLoadedFromFile() && !SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(() -> applyRows(rows, all));
			} catch (Exception e) {
				System.out.println("Data table update failed: " + fileString + " " + e);
				return false;
			}
		} else {
			applyRows(rows, all);
		}
		return true;
	}

	// applies the record lines (header lines and empty lines are skipped)
	public void processUpdateRows(String[] rows) {
		applyRows(rows, false);
	}

	/**
	 * Applies record lines; for a complete table file (all) a header line is checked and
	 * the records not in the file are removed afterwards.
	 */
	private void applyRows(String[] rows, boolean all) {
		if (rows == null) return;
		// Indexes seen in a complete read. Records in memory that were not seen, such as stale
		// ones from the local cache, are removed at the end.
		HashSet<String> seen = all ? new HashSet<>() : null;
		long floor = getDateFloorSeconds();
		for (int i = 0; i < rows.length; i++) {
			String line = rows[i];
			// Strips the carriage return so files with CRLF line ends parse the same way.
			if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
			if (line.trim().isEmpty()) continue;
			// A line without a tab is not a record. It is checked as a header only when it is the
			// first line of a complete read.
			if (line.indexOf('\t') < 0) {
				if (all && i == 0 && !line.trim().isEmpty()) checkTableHeaderRow(line);
				continue;
			}
			Data_Table_Row row = loadTDTintoDataTableRow(line);
			if (row == null || row.index.isEmpty()) continue;
			String lastmod = row.getValue(Data_Table_Row.LDOC_COL);
			// When a date floor is set, records last changed before it are dropped from memory and
			// from the seen set. DELETE lines bypass this test so they still remove their records.
			if (floor > 0 && !isDeleteMark(lastmod) && P3Util.stringToLong(lastmod) < floor) {
				synchronized (table) {
					table.remove(row.index);
				}
				if (seen != null) seen.remove(row.index);
				continue;
			}
			addRecord(row);
			if (seen != null) {
				// The file is appended to, so a later line for the same index wins: a DELETE after
				// a record line takes the index out of the seen set again.
				if (isDeleteMark(lastmod)) seen.remove(row.index);
				else seen.add(row.index);
			}
		}
		if (seen != null) {
			synchronized (table) {
				table.keySet().retainAll(seen);
			}
		}
	}

	public boolean postIncrementalUpdates(String updates) {
		return postIncrementalUpdates(updates, false);
	}

	/**
	 * Appends record lines to the table file and applies them to the table.
	 * @param updates record lines, each ending with a new line
	 * @param notifyUser show an error to the user if the lines could not be saved
	 * @return true if saved
	 */
	public boolean postIncrementalUpdates(String updates, boolean notifyUser) {
		// Empty or blank updates count as saved without touching the file.
		if (updates == null || updates.trim().isEmpty()) return true;
		if (dataFile == null) return false;
		// Packets are capped at half of Virtualfile.maxOutputPktSize and lines are never split.
		// For example, with a limit of 1000, lines of 600 and 500 characters go as two packets.
		int limit = Virtualfile.maxOutputPktSize / 2;
		try {
			StringBuilder packet = new StringBuilder();
			for (String line : updates.split("\n")) {
				if (line.trim().isEmpty()) continue;
				// The packet.length() > 0 test sends a single line longer than the limit on its
				// own instead of an empty packet first.
				if (packet.length() > 0 && packet.length() + line.length() + 1 > limit) {
					dataFile.saveTableRecord(packet.toString());
					packet.setLength(0);
				}
				packet.append(line).append('\n');
			}
			if (packet.length() > 0) dataFile.saveTableRecord(packet.toString());
		} catch (Exception e) {
			if (notifyUser) {
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception saving to data table: " + tableLabel);
			} else {
				System.out.println("Data table updates not saved: " + fileString + " " + e);
			}
			return false;
		}
		// The lines are applied to memory only after every packet was saved. When any save throws,
		// none of them is applied.
		processUpdateRows(updates.split("\n"));
		return true;
	}

	// reads the table file again in a background thread, then postUpdateAction()
	public void runBackgroundTableUpdate() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				updateTableFromServer(false, false, true);
				// Runs even when the update failed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						postUpdateAction();
					}
				});
			}
		}, "Data Table Update " + fileString);
		t.setDaemon(true);
		t.start();
	}

	// runs on the event thread after the records were updated
	public void postUpdateAction() {
		fireTableDataChanged();
	}

	//------------------------------------------------------------------ rebuild from source files

	// list of the source files changed between startAt and endAt (seconds): [file name, last modified]
	protected ArrayList<ArrayList> setUpProcess(long startAt, long endAt) {
		return new ArrayList<>();
	}

	// scans one source file into the table; false if it was skipped
	protected boolean processRow(ArrayList next, boolean updatesOnly) {
		return false;
	}

	// saves the records scanned so far and empties the queue
	protected void sendUpdates(ArrayList<ArrayList> updateQueue) {
		updateQueue.clear();
	}

	// called when a rebuild or update of the table from its source files is done
	protected void tasksCompleteAction(DataTable_Maintenance_Manager dttm, int count, int scanned) {
		if (dttm != null) dttm.tableTaskComplete(this, count, scanned);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				postUpdateAction();
			}
		});
	}

	//------------------------------------------------------------------ filters

	public void clearFilters() {
		filters.clear();
	}

	public void setStringFilter(ColumnInfo ci, int comparator, String value) {
		if (ci == null || value == null) return;
		switch (ci.type) {
			case 9:
				filters.add(new JobStatusRecordFilter(ci, comparator, value));
				break;
			case 5:
				filters.add(new OnTimeRecordFilter(ci, comparator, value));
				break;
			case 1:
			case 2:
			case 7:
			case 10:
				filters.add(new DoubleRecordFilter(ci, comparator, value));
				break;
			case 3: {
				// list labels: "is" / "is not" / "contains" on the shown value
				int textOp = comparator == 1 ? 2 : (comparator == 4 ? 0 : 5);
				filters.add(new StringRecordFilter(ci, textOp, value));
				break;
			}
			default:
				filters.add(new StringRecordFilter(ci, comparator, value));
		}
	}

	// a record passes if any column matches any of the values
	public void setOrArrayFilter(ColumnInfo[] cols, int comparator, String[] vals) {
		if (cols == null || vals == null) return;
		int start = filters.size();
		for (ColumnInfo ci : cols) {
			if (ci == null) continue;
			for (String v : vals) {
				if (v == null || v.trim().isEmpty()) continue;
				setStringFilter(ci, comparator, v.trim());
			}
		}
		// Nothing was added, for example when every value was blank, so no Or filter is made. An
		// empty one would reject every record.
		if (filters.size() == start) return;
		List<RecordFilter> added = filters.subList(start, filters.size());
		// The added filters are copied before the subList view is cleared, because clearing the
		// view removes them from filters.
		OrRecordFilter or = new OrRecordFilter(new ArrayList<>(added));
		added.clear();
		filters.add(or);
	}

	/**
	 * Keeps the records whose date column lies from the first day to the last day;
	 * with neither day given, the records with an empty date.
	 * @param replace remove the date filters already set on the column
	 */
	public void setDateFilter(boolean replace, Calendar from, Calendar to, ColumnInfo ci) {
		if (ci == null) return;
		// Only date filters on this same ColumnInfo object are replaced.
		if (replace) filters.removeIf(f -> f instanceof DateRecordFilter && f.ci == ci);
		filters.add(new DateRecordFilter(ci, from, to));
	}

	private boolean passesFilters(Data_Table_Row row) {
		for (RecordFilter f : filters) {
			if (!f.passes(row)) return false;
		}
		return true;
	}

	//------------------------------------------------------------------ sortation and results

	// sorts by the column first; a second call on the first sort column reverses its direction
	public void setSortation(int column) {
		ColumnInfo ci = getColumnInfo(column);
		if (ci == null) return;
		// Clicking the first sort column again only flips its direction. The other levels stay as
		// they are.
		if (sortColumns[0] == ci) {
			sortDirections[0] = !sortDirections[0];
			return;
		}
		ArrayList<ColumnInfo> cols = new ArrayList<>();
		ArrayList<Boolean> dirs = new ArrayList<>();
		cols.add(ci);
		dirs.add(Boolean.TRUE);
		// Earlier sort columns move down one level and the last one drops off. For example, with
		// A, B, C, choosing C gives C, A, B with C ascending.
		for (int i = 0; i < sortColumns.length; i++) {
			if (sortColumns[i] != null && sortColumns[i] != ci) {
				cols.add(sortColumns[i]);
				dirs.add(sortDirections[i]);
			}
		}
		for (int i = 0; i < sortColumns.length; i++) {
			sortColumns[i] = i < cols.size() ? cols.get(i) : null;
			sortDirections[i] = i < dirs.size() ? dirs.get(i) : true;
		}
	}

	public void setSortation(ColumnInfo ci, boolean ascending, int level) {
		if (level < 0 || level >= sortColumns.length) return;
		sortColumns[level] = ci;
		sortDirections[level] = ascending;
	}

	public void clearSortation() {
		for (int i = 0; i < sortColumns.length; i++) {
			sortColumns[i] = null;
			sortDirections[i] = true;
		}
	}

	// filters and sorts the records into resultTable and resultArray
	public TreeMap getResults() {
		TreeMap<SortKey, Data_Table_Row> results = new TreeMap<>();
		for (Data_Table_Row row : getRecords()) {
			if (passesFilters(row)) results.put(new SortKey(row), row);
		}
		resultTable = results;
		resultArray = results.values().toArray(new Data_Table_Row[0]);
		return resultTable;
	}

	/**
	 * Sort key of a record: its sortable values for the table's sort columns, then its index.
	 */
	static class SortKey implements Comparable<SortKey> {
		final String[] values;
		final boolean[] ascending;
		final String index;

		SortKey(Data_Table_Row row) {
			Data_Table dt = row.myData_Table;
			// The sort columns and directions are copied when the key is made. A later
			// setSortation has no effect on existing keys until getResults builds new ones.
			int n = dt == null ? 0 : dt.sortColumns.length;
			values = new String[n];
			ascending = new boolean[n];
			for (int i = 0; i < n; i++) {
				ColumnInfo ci = dt.sortColumns[i];
				values[i] = ci == null ? null : dt.getSortableValue(row, ci);
				ascending[i] = dt.sortDirections[i];
			}
			index = row.index;
		}

		public int compareTo(SortKey other) {
			int n = Math.min(values.length, other.values.length);
			for (int i = 0; i < n; i++) {
				// A level whose column is unset on either key is skipped, so an empty slot in
				// sortColumns adds no ordering.
				if (values[i] == null || other.values[i] == null) continue;
				int c = compareValues(values[i], other.values[i]);
				if (c != 0) return ascending[i] ? c : -c;
			}
			// The index breaks every tie, which keeps two keys of different records from ever
			// being equal. Without it, TreeMap.put in getResults would replace the first record
			// with equal sort values by the second, and records would vanish from the results.
			return index.compareTo(other.index);
		}
	}

	// numbers compare by value, other values alphabetically
	static int compareValues(String a, String b) {
		// Two numbers compare by value, so "9" sorts before "10". An empty value is not a number
		// and sorts alphabetically, before any text.
		double da = parseNumber(a);
		double db = parseNumber(b);
		if (!Double.isNaN(da) && !Double.isNaN(db)) return Double.compare(da, db);
		return a.compareToIgnoreCase(b);
	}

	//------------------------------------------------------------------ report columns

	public void setReportColumns(Print_Report_Module_Dialog.ReportSettings rpt) {
		ArrayList included = new ArrayList();
		int[] cols = rpt.selectedColumns;
		for (int i = 0; i < cols.length; i++) {
			ColumnInfo ci = getColumnInfo(cols[i]);
			// A column chosen twice is kept once, at its first position.
			if (ci == null || included.contains(ci)) continue;
			// Shorter total and choice arrays default to no summary (0) and no list value (-1).
			int sumType = i < rpt.selectedColTots.length ? rpt.selectedColTots[i] : 0;
			int enumVal = i < rpt.selectedColEIDs.length ? rpt.selectedColEIDs[i] : -1;
			String enumLabel = "";
			if (enumVal >= 0) {
				List vlist = getFilterSelectionsList(ci);
				// enumVal indexes the filter selection list. When it is out of range, the label
				// stays "".
				if (vlist != null && enumVal < vlist.size()) enumLabel = vlist.get(enumVal).toString();
			}
			// The summary is stored on the shared ColumnInfo, so it stays until the next
			// setReportColumns.
			ci.summaryInfo = new SummaryCalcInfo(sumType, enumLabel, enumVal);
			included.add(ci);
		}
		ArrayList notIncluded = new ArrayList();
		for (ColumnInfo ci : columnList.values()) {
			if (!included.contains(ci)) notIncluded.add(ci);
		}
		reportColumnsIncluded = included;
		reportColumnsNotIncluded = notIncluded;
	}

	public int[] getIncludedColumns() {
		int[] cols = new int[reportColumnsIncluded.size()];
		for (int i = 0; i < cols.length; i++) cols[i] = ((ColumnInfo) reportColumnsIncluded.get(i)).getColumnIndex();
		return cols;
	}

	public int[] getIncludedColTots() {
		int[] tots = new int[reportColumnsIncluded.size()];
		for (int i = 0; i < tots.length; i++) tots[i] = ((ColumnInfo) reportColumnsIncluded.get(i)).getSummaryType();
		return tots;
	}

	public int[] getIncludedColEIDs() {
		int[] eids = new int[reportColumnsIncluded.size()];
		for (int i = 0; i < eids.length; i++) eids[i] = ((ColumnInfo) reportColumnsIncluded.get(i)).summaryInfo.enumVal;
		return eids;
	}

	public int[] getReportColumnList() {
		return getIncludedColumns();
	}

	//------------------------------------------------------------------ export

	/**
	 * Writes the saved columns as a tab-delimited text file: a line of column labels,
	 * then (withRecords) one line per record.
	 */
	public void exportTableFile(Container parent, String fileName, boolean withRecords) {
		// ".txt" is added only when the name has no dot.
		String name = fileName.contains(".") ? fileName : fileName + ".txt";
		JFileChooser jfc = new JFileChooser(Global.recentDirectory);
		jfc.setDialogTitle("Export " + tableLabel);
		jfc.setSelectedFile(new File(jfc.getCurrentDirectory(), name));
		if (jfc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return;
		File target = jfc.getSelectedFile();
		Global.recentDirectory = target.getParentFile();
		// Only the saved columns are exported. The first line holds their labels.
		String[] labels = new String[writeFieldCount];
		for (int c = 0; c < writeFieldCount; c++) labels[c] = getColLabelString(c);
		StringBuilder sb = new StringBuilder(makeTabDelimitedRow(labels));
		int count = 0;
		if (withRecords) {
			for (Data_Table_Row row : getRecords()) {
				String[] vals = new String[writeFieldCount];
				for (int c = 0; c < writeFieldCount; c++) vals[c] = row.getValue(c);
				sb.append(makeTabDelimitedRow(vals));
				count++;
			}
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.UTF_8)) {
			w.write(sb.toString());
			w.flush();	// the file is complete before the user is told so
			JOptionPane.showMessageDialog(parent, (withRecords ? count + " records exported to:\n" : "Template written to:\n") + target.getPath(),
					"Export Complete", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(parent), e, "Exception exporting " + tableLabel);
		}
	}

	//------------------------------------------------------------------ local cache

	private File getLocalCacheFile(File folder) {
		return new File(folder, fileString + CACHE_EXTENSION);
	}

	private static boolean isCachingOn() {
		try {
			// Caching needs a remote path, a non-zero caching policy and the save-local-cache
			// flag.
			return !USER.getRemotePath().isEmpty()
					&& USER.getCachingPolicy() != 0
					&& USER.getGeneralFlagBoolean(Data_User_Settings.SAVELOCALCACHE);
		} catch (Exception e) {
			return false;
		}
	}

	// reads the records saved at the end of the last session (first line: the update token)
	private void loadLocalCache() {
		if (!isCachingOn()) return;
		try {
			String path = USER.getCacheFolderPath();
			if (path.isEmpty()) return;
			File f = getLocalCacheFile(new File(path));
			if (!f.exists()) return;
			String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			int nl = content.indexOf('\n');
			// A cache without a line end holds no token and is ignored.
			if (nl < 0) return;
			String token = content.substring(0, nl).trim();
			// Cached rows never prune, so all is false.
			applyRows(content.substring(nl + 1).split("\n"), false);
			// The token is set only after the cached rows were applied. If reading or applying
			// throws, no token is set and the next read takes the whole file.
			dataFile.setRecordUpdateToken(token);
		} catch (Exception e) {
			System.out.println("Local cache not read: " + fileString + " " + e);
		}
	}

	private void saveLocalCache(File folder) {
		// Tables that have not finished loading are not cached, so a partial table never
		// overwrites a complete cache.
		if (dataFile == null || !loaded) return;
		StringBuilder sb = new StringBuilder(dataFile.getRecordUpdateToken()).append('\n');
		for (Data_Table_Row row : getRecords()) sb.append(row.getMyTDTRow());
		try {
			Files.write(getLocalCacheFile(folder).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.out.println("Local cache not saved: " + fileString + " " + e);
		}
	}

	// deletes the local cache files of the data tables
	public static void clearCaches(Container parent) {
		int count = 0;
		String path = USER.getCacheFolderPath();
		File folder = path.isEmpty() ? null : new File(path);
		if (folder != null && folder.isDirectory()) {
			// Only files ending in .p3c are deleted.
			File[] files = folder.listFiles((dir, name) -> name.endsWith(CACHE_EXTENSION));
			if (files != null) {
				for (File f : files) {
					if (f.delete()) count++;
				}
			}
		}
		JOptionPane.showMessageDialog(parent, count + " local data table cache file(s) deleted.", "Local Data Cache", JOptionPane.INFORMATION_MESSAGE);
	}

	// saves the local caches (when caching is on) and ends the application
	public static void saveDataTablestoLocalCacheAndTerminate() {
		if (isCachingOn()) {
			File folder = USER.getLocalCacheFolder();
			if (folder != null) {
				ArrayList<Data_Table> tables;
				synchronized (allTables) {
					tables = new ArrayList<>(allTables);
				}
				for (Data_Table dt : tables) dt.saveLocalCache(folder);
			}
		}
		if (Global.mainApplicationPanel != null) {
			Global.mainApplicationPanel.terminate();
		} else {
			System.exit(0);
		}
	}

	//------------------------------------------------------------------ loading progress and reloads

	/**
	 * Shows the loading of the tables on the main panel's progress display and, when all
	 * tables are loaded, replaces it with the list panels.
	 */
	public static void updateProgress() {
		// Only one progress timer runs at a time.
		if (progressTimer != null) progressTimer.stop();
		// Polls every 500 ms on the event thread, which makes touching the panel's components
		// allowed. With no tables registered, done equals 0 equals the size, and the list panels
		// are shown on the first tick.
		progressTimer = new Timer(500, e -> {
			MainApplicationPanel map = Global.mainApplicationPanel;
			if (map == null) return;
			ArrayList<Data_Table> tables;
			synchronized (allTables) {
				tables = new ArrayList<>(allTables);
			}
			int done = 0;
			StringBuilder sb = new StringBuilder();
			for (Data_Table dt : tables) {
				String label = dt.tableLabel.isEmpty() ? dt.tableName : dt.tableLabel;
				if (dt.isLoadedFromFile()) {
					done++;
					sb.append(label).append(": ").append(dt.table.size()).append(" records loaded\n");
				} else {
					sb.append(label).append(": loading...\n");
				}
			}
			map.jPBProgress.setMaximum(tables.size());
			map.jPBProgress.setValue(done);
			map.jTAProgress.setText(sb.toString());
			if (done < tables.size()) return;
			((Timer) e.getSource()).stop();
			map.jLProgress.setVisible(false);
			map.jPBProgress.setVisible(false);
			map.jSPProgress.setVisible(false);
			if (map.lpc != null) {
				map.lpc.setVisible(true);
				map.lpc.refreshDataFloorDate();
				map.lpc.refreshCurrentDisplay();
			}
			map.repaint();
		});
		progressTimer.setInitialDelay(100);
		progressTimer.start();
	}

	// reloads the jobs, bids, costs and projects (after a change of the records-since date)
	public static void reloadJobsAndProjects(final List_Panel_Generic panel) {
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				Data_Table[] tables = {Data_TableJobs.get_Pointer(), Data_TableBids.get_Pointer(),
					Data_TableCosts.get_Pointer(), Data_TableProjects.get_Pointer()};
				for (Data_Table dt : tables) {
					// removeAllRecords resets the update token, and reload then reads the whole
					// file under the current date floor.
					dt.removeAllRecords();
					dt.updateTableFromServer(true, false, true);
				}
				return null;
			}

			@Override
			protected void done() {
				if (Global.mainApplicationPanel != null && Global.mainApplicationPanel.lpc != null) {
					Global.mainApplicationPanel.lpc.refreshDataFloorDate();
				}
				if (panel != null) panel.reFilterAndSort();
			}
		}.execute();
	}

	public static void refreshTodaysDate() {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		// Adding a calendar day, then stepping back one millisecond, gives the last millisecond of
		// today.
		end.add(Calendar.DAY_OF_MONTH, 1);
		end.add(Calendar.MILLISECOND, -1);
		// New objects are assigned instead of the old ones being changed. A reader holding the old
		// Calendar keeps the old day.
		startOfDay = start;
		endOfDay = end;
	}

	//------------------------------------------------------------------ static helpers

	/**
	 * Text of a difference in days between an actual and a planned date,
	 * e.g. "2 Days Late", "On Time", "1 Day Early"; "" if a date is missing.
	 * @param brief only the signed number of days ("+2", "0", "-1")
	 */
	public static String formatDateDiff(double days, boolean brief) {
		// NO_DATE_DIFF or less means a date is missing. Positive days are late. Math.round rounds
		// halves up, so 1.5 gives "2 Days Late", -0.5 gives "On Time", and -1.5 gives "1 Day
		// Early".
		if (days <= NO_DATE_DIFF) return "";
		long d = Math.round(days);
		if (brief) return d > 0 ? "+" + d : Long.toString(d);
		if (d == 0) return "On Time";
		long abs = Math.abs(d);
		return abs + (abs == 1 ? " Day" : " Days") + (d < 0 ? " Early" : " Late");
	}

	// joins the values with tabs (line breaks inside values are removed); ends with a new line
	public static String makeTabDelimitedRow(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append('\t');
			if (values[i] != null) sb.append(values[i].replaceAll("[\r\n]", ""));
		}
		return sb.append('\n').toString();
	}

	// yes/no values: 1, Y, Yes, True, Active
	static boolean isTrue(String val) {
		if (val == null) return false;
		String v = val.trim().toLowerCase();
		// "t" is accepted too. Anything else, including null, is false.
		return v.equals("1") || v.equals("y") || v.equals("yes") || v.equals("true") || v.equals("t") || v.equals("active");
	}

	// a number written plainly or with thousands commas, a leading currency sign or a trailing %; else NaN
	static double parseNumber(String val) {
		if (val == null) return Double.NaN;
		// Commas are removed anywhere, so "1,234.5" gives 1234.5. Leading currency signs and
		// spaces are stripped repeatedly.
		String v = val.trim().replace(",", "");
		while (!v.isEmpty() && "$\u20AC\u00A3\u00A5 ".indexOf(v.charAt(0)) >= 0) v = v.substring(1);
		if (v.endsWith("%")) v = v.substring(0, v.length() - 1).trim();
		if (v.isEmpty()) return Double.NaN;
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			// A sign is allowed only as the first character after stripping, so "$-5" gives -5 but
			// "-$5" gives NaN. Exponents, "NaN" and "Infinity" are rejected although parseDouble
			// would accept them. A trailing "%" is dropped without scaling, so "12%" gives 12.
			if (!Character.isDigit(c) && c != '.' && !((c == '-' || c == '+') && i == 0)) return Double.NaN;
		}
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			// Any remaining malformed text, such as "." or "1.2.3", yields NaN.
			return Double.NaN;
		}
	}

	// dates stored as yyyyMMddHHmmss, yyyyMMdd or seconds since 1970
	static Date parseDate(String val) {
		if (val == null) return null;
		String v = val.trim();
		// Only digit strings are read. 14 digits are a full time stamp and 8 a date. Up to 11
		// digits other than 8 are seconds, and 12-13 or more than 14 digits give null.
		// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
		// instead of failing.
		if (v.isEmpty() || !v.matches("\\d+")) return null;
		try {
			if (v.length() == 14) return new SimpleDateFormat("yyyyMMddHHmmss").parse(v);
			if (v.length() == 8) return new SimpleDateFormat("yyyyMMdd").parse(v);
			if (v.length() <= 11) return new Date(Long.parseLong(v) * 1000L);
		} catch (Exception e) {
		}
		return null;
	}

	// plain text of a number for the table files
	static String plainNumber(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) return "";
		// Rounds half up to 4 decimals and never uses an exponent. 2.50 gives "2.5", 1e20 gives
		// "100000000000000000000", and anything under 0.00005 gives "0".
		return new BigDecimal(d).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static TableCellRenderer[] makeRenderers() {
		// Indexed by column type. Type 11 gets the check box, and the others are aligned as in
		// DT_ALIGNMENT.
		TableCellRenderer[] r = new TableCellRenderer[DT_ALIGNMENT.length];
		for (int t = 0; t < r.length; t++) {
			if (t == 11) {
				r[t] = new BooleanRenderer();
				continue;
			}
			DefaultTableCellRenderer d = new DefaultTableCellRenderer();
			String a = DT_ALIGNMENT[t];
			d.setHorizontalAlignment(a.equals("RIGHT") ? SwingConstants.RIGHT : a.equals("CENTER") ? SwingConstants.CENTER : SwingConstants.LEFT);
			r[t] = d;
		}
		return r;
	}

	// check box cell for yes/no columns
	static class BooleanRenderer extends JCheckBox implements TableCellRenderer {
		BooleanRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// getValueAt gives "Yes"/"No" text, so strings are read through isTrue as well as
			// Boolean values.
			setSelected(Boolean.TRUE.equals(value) || (value instanceof String && isTrue((String) value)));
			Color bg = isSelected ? t.getSelectionBackground() : t.getBackground();
			setBackground(bg);
			return this;
		}
	}

	//------------------------------------------------------------------ column description

	public class ColumnInfo {
		int index;				// position of the value in the record of the source table
		int source;				// -1 own column, else index of the joined table
		int columnIndex;		// key of the column in columnList
		String field;			// field tag
		String name;			// label
		int type;				// 0-11
		boolean sortable, groupable, dateField, filterable;
		SummaryCalcInfo summaryInfo = new SummaryCalcInfo(0);
		// custom report column: value of ccVALUFIELD (or 1/0) where ccTESTFIELD passes the test
		ColumnInfo ccTESTFIELD = null;
		int ccTESTOPERATOR = 0;
		String ccTESTVALUE = "";
		ColumnInfo ccVALUFIELD = null;

		public ColumnInfo(int index, int source, String field, String name, int type,
				boolean sortable, boolean groupable, boolean dateField, boolean filterable) {
			this.index = index;
			this.source = source;
			// The default is the record position. initializeDataColumn then sets the columnList
			// key, which differs from index for joined columns.
			this.columnIndex = index;
			this.field = field == null ? "" : field;
			this.name = name == null ? "" : name;
			this.type = type;
			this.sortable = sortable;
			this.groupable = groupable;
			this.dateField = dateField;
			this.filterable = filterable;
		}

		public int getColumnIndex() {
			return columnIndex;
		}

		public String getAlignmentString() {
			return (type >= 0 && type < DT_ALIGNMENT.length) ? DT_ALIGNMENT[type] : "LEFT";
		}

		public int getSummaryType() {
			return summaryInfo == null ? 0 : summaryInfo.sumType;
		}

		public String getSummaryLabel() {
			if (summaryInfo == null || summaryInfo.sumType == 0) return "";
			return summaryInfo.toString();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	//------------------------------------------------------------------ record filters

	/**
	 * A condition on one column. The comparator is the index of the operator in the
	 * operator list offered for the column (getFilterOperationsVector).
	 */
	abstract class RecordFilter {
		ColumnInfo ci;
		int comparator;
		String value;

		RecordFilter(ColumnInfo ci, int comparator, String value) {
			this.ci = ci;
			this.comparator = comparator;
			this.value = value == null ? "" : value;
		}

		abstract boolean passes(Data_Table_Row row);

		// comparison result c (row value against filter value) under the ordered operators
		boolean orderedResult(int c, boolean contains) {
			// The comparator indexes both STATUS_OPERATORS and NUMERIC_OPERATORS: 0 is/equals, 1
			// not, 2 before/less, 3 after/greater, 4 contains, 5 at most, 6 at least. Any index
			// outside 1-6 is treated as 0.
			switch (comparator) {
				case 1: return c != 0;
				case 2: return c < 0;
				case 3: return c > 0;
				case 4: return contains;
				case 5: return c <= 0;
				case 6: return c >= 0;
				default: return c == 0;
			}
		}
	}

	// text operators (contains, does not contain, is not, begins with, ends with, is, is empty); yes/no columns: is / is not
	class StringRecordFilter extends RecordFilter {
		final String lower;

		StringRecordFilter(ColumnInfo ci, int comparator, String value) {
			super(ci, comparator, value);
			lower = this.value.trim().toLowerCase();
		}

		boolean passes(Data_Table_Row row) {
			String v = getValueString(row, ci).trim();
			if (ci.type == 11) {
				// Yes/no columns compare truth values. Index 1 ("is not" in BOOLEAN_OPERATORS)
				// negates the match.
				boolean match = isTrue(v) == isTrue(value);
				return comparator == 1 ? !match : match;
			}
			String lv = v.toLowerCase();
			switch (comparator) {
				case 1: return !lv.contains(lower);
				case 2: return !lv.equals(lower);
				case 3: return lv.startsWith(lower);
				case 4: return lv.endsWith(lower);
				case 5: return lv.equals(lower);
				case 6: return lv.isEmpty();
				default: return lv.contains(lower);
			}
		}
	}

	// numbers; a value may start with its own operator (<, <=, >, >=, =, <>)
	class DoubleRecordFilter extends RecordFilter {
		double target;

		DoubleRecordFilter(ColumnInfo ci, int comparator, String value) {
			super(ci, comparator, value);
			String v = this.value.trim();
			// Two-character operators are tested first, so "<=5" becomes comparator 5 with target
			// 5 rather than "<" with "=5". For example, "<> 0" gives comparator 1 and target 0. An
			// operator typed in the value overrides the chosen comparator.
			String[][] ops = {{"<=", "5"}, {">=", "6"}, {"<>", "1"}, {"!=", "1"}, {"<", "2"}, {">", "3"}, {"=", "0"}};
			for (String[] op : ops) {
				if (v.startsWith(op[0])) {
					this.comparator = Integer.parseInt(op[1]);
					v = v.substring(op[0].length()).trim();
					break;
				}
			}
			target = parseNumber(v);
		}

		boolean passes(Data_Table_Row row) {
			// A value that does not parse as a number lets no record pass, and neither does a
			// record whose column is not a number.
			if (Double.isNaN(target)) return false;
			String s = getValueString(row, ci);
			double d = parseNumber(s);
			if (Double.isNaN(d)) return false;
			return orderedResult(Double.compare(d, target), s.contains(value.trim()));
		}
	}

	// list values by their position in the list; value is the position of the chosen label
	class EnumeratedListRecordFilter extends RecordFilter {
		final int position;
		List labels = null;

		EnumeratedListRecordFilter(ColumnInfo ci, int comparator, String value) {
			super(ci, comparator, value);
			position = P3Util.stringToInt(this.value);
		}

		boolean passes(Data_Table_Row row) {
			if (value.trim().isEmpty()) return false;
			String v = ci.type == 3 ? getEnumSortValue(row, ci) : getValueString(row, ci);
			double p = parseNumber(v);
			int rowPosition;
			// A numeric value is taken as the list position. Otherwise the label's position in the
			// sorted value list is used, and that list is fetched on first use.
			if (!Double.isNaN(p)) {
				rowPosition = (int) p;
			} else {
				if (labels == null) labels = getFilterSelectionsList(ci);
				rowPosition = labels == null ? -1 : labels.indexOf(getValueString(row, ci));
			}
			// A row whose position is unknown passes only under "is not".
			if (rowPosition < 0) return comparator == 1;
			return orderedResult(Integer.compare(rowPosition, position), rowPosition == position);
		}
	}

	// job statuses in the enterprise's status order; value is a status label
	class JobStatusRecordFilter extends RecordFilter {
		final Byte key;

		JobStatusRecordFilter(ColumnInfo ci, int comparator, String value) {
			super(ci, comparator, value);
			// An unknown status label leaves key null, and the filter then matches only on label
			// text, negated for "is not".
			key = Util_JobStatus.labelsByKey.containsValue(this.value) ? Util_JobStatus.getValue(this.value) : null;
		}

		boolean passes(Data_Table_Row row) {
			String raw = ci.source == -1 ? row.getValue(ci.index) : getValueString(row, ci);
			String label = Util_JobStatus.getStatus(P3Util.stringToByte(raw));
			boolean contains = label.toLowerCase().contains(value.trim().toLowerCase());
			if (key == null) return comparator == 1 ? !contains : contains;
			return orderedResult(Util_JobStatus.compare(P3Util.stringToByte(raw), key), contains);
		}
	}

	// early (0) / on time (1) / late (2) of a date difference column; value is an early/on time/late label
	class OnTimeRecordFilter extends RecordFilter {
		final int category;

		OnTimeRecordFilter(ColumnInfo ci, int comparator, String value) {
			super(ci, comparator, value);
			String v = this.value.toLowerCase();
			// "early" is tested before "late", and any other label means on time.
			category = v.contains("early") ? 0 : (v.contains("late") ? 2 : 1);
		}

		boolean passes(Data_Table_Row row) {
			double diff = parseNumber(getValueString(row, ci));
			if (Double.isNaN(diff) || diff <= NO_DATE_DIFF) return false;
			long days = Math.round(diff);
			// Rounding matches formatDateDiff, so a row shown as "On Time" is in category 1. The
			// categories are ordered so that "is before" means earlier.
			int rowCategory = days < 0 ? 0 : (days == 0 ? 1 : 2);
			return orderedResult(Integer.compare(rowCategory, category), rowCategory == category);
		}
	}

	// date range (days included); no range: empty dates
	class DateRecordFilter extends RecordFilter {
		final long from, to;

		DateRecordFilter(ColumnInfo ci, Calendar fromDay, Calendar toDay) {
			super(ci, 0, "");
			from = fromDay == null ? Long.MIN_VALUE : dayStart(fromDay);
			// The to day covers through its last millisecond, 00:00:00.000 to 23:59:59.999. A
			// missing bound leaves that side open.
			to = toDay == null ? Long.MAX_VALUE : dayStart(toDay) + 24L * 60 * 60 * 1000 - 1;
		}

		private long dayStart(Calendar c) {
			Calendar d = (Calendar) c.clone();
			d.set(Calendar.HOUR_OF_DAY, 0);
			d.set(Calendar.MINUTE, 0);
			d.set(Calendar.SECOND, 0);
			d.set(Calendar.MILLISECOND, 0);
			return d.getTimeInMillis();
		}

		boolean passes(Data_Table_Row row) {
			Date d = parseDate(getValueString(row, ci));
			// With neither bound, only records with an empty or unreadable date pass. With at
			// least one bound, such records fail.
			if (from == Long.MIN_VALUE && to == Long.MAX_VALUE) return d == null;
			if (d == null) return false;
			return d.getTime() >= from && d.getTime() <= to;
		}
	}

	// passes if any of its filters passes
	class OrRecordFilter extends RecordFilter {
		final ArrayList<RecordFilter> parts;

		OrRecordFilter(ArrayList<RecordFilter> parts) {
			super(null, 0, "");
			this.parts = parts;
		}

		boolean passes(Data_Table_Row row) {
			for (RecordFilter f : parts) {
				if (f.passes(row)) return true;
			}
			return false;
		}
	}
}
