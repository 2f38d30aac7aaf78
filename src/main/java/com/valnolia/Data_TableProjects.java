/*
 * Keeps one row per project file, filled from the project itself, the customer table and the job
 * and cost tables. getProjectRow builds the row in steps: it copies header fields column by
 * column, then sets the company name, invoice totals, summed job order amounts, actual costs,
 * margins and proposal option figures, and scanProject adds the row and can post it. For
 * maintenance runs, setUpProcess lists the changed project files and starts a fresh projectUpdates
 * buffer. processRow then scans each file and appends its row text, and sendUpdates posts the
 * buffer and clears it and the queue, so setUpProcess must be called before processRow. The
 * display, sort and filter overrides turn the coded status, measurement and sync columns into
 * labels.
 */
package com.valnolia;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Data manager of the Project list: one record per project file (Project_*.xml),
 * built from the project's header values, its proposal totals and the job and
 * cost records of its jobs.
 */
public class Data_TableProjects extends Data_Table {

	/**
	 * Row text scanned since the last sendUpdates; it is created by setUpProcess and must exist
	 * before processRow appends to it.
	 */
	StringBuilder projectUpdates;

	public static final String TABLE_NAME = "DT03_Projects";
	/**
	 * Column indexes run from 0 to 47 with no gaps, matching the 48 fields. getProjectRow depends
	 * on this order: INVREVENUE through PROP1TOTAL (12 to 25) and INVMARPO onward (40 to 47) are
	 * calculated, and the rest from NAME on are copied from the project.
	 */
	public static final int FILENAME = 0;
	public static final int LASTMOD = 1;
	public static final int NAME = 2;
	public static final int CUSTCOMPANY = 3;
	public static final int CUSTINX = 4;
	public static final int STATUS = 5;
	public static final int OWNER = 6;
	public static final int PROPDATE = 7;
	public static final int PROPNUM = 8;
	public static final int INVNUM = 9;
	public static final int INVDATE = 10;
	public static final int INVPONUM = 11;
	public static final int INVREVENUE = 12;
	public static final int INVTOTAL = 13;
	public static final int INVTAX = 14;
	public static final int INVQUANTITY = 15;
	public static final int JOBPOCOST = 16;
	public static final int JOBPOQUANT = 17;
	public static final int JOBCOUNT = 18;
	public static final int ACTUALQUANT = 19;
	public static final int PROP1PRICE = 20;
	public static final int PROP1COST = 21;
	public static final int PROPAVECOST = 22;
	public static final int PROPAVEPRICE = 23;
	public static final int ACTUALCOST = 24;
	public static final int PROP1TOTAL = 25;
	public static final int SALESREP = 26;
	public static final int ACTIVE = 27;
	public static final int CURRSYMBOL = 28;
	public static final int METRIC = 29;
	public static final int SPECIAL1 = 30;
	public static final int SPECIAL2 = 31;
	public static final int SPECIAL3 = 32;
	public static final int SPECIAL4 = 33;
	public static final int CUSTCOSTCODE = 34;
	public static final int EXTACCTSYNC = 35;
	public static final int CREATEDDATE = 36;
	public static final int COMPDATE = 37;
	public static final int PMTTERMS = 38;
	public static final int CURRISO = 39;
	public static final int INVMARPO = 40;
	public static final int INVMARACT = 41;
	public static final int INVMARPOPCT = 42;
	public static final int INVMARACTPCT = 43;
	public static final int PROP1MAR = 44;
	public static final int PROPAVEMAR = 45;
	public static final int PROP1MARPCT = 46;
	public static final int PROPAVEMARPCT = 47;

	/**
	 * The only instance, created when the class loads; the constructor is private and get_Pointer
	 * returns this one.
	 */
	private static final Data_TableProjects PROJECTS_TABLE = new Data_TableProjects();

	protected static Data_TableProjects get_Pointer() {
		return PROJECTS_TABLE;
	}

	private Data_TableProjects() {
		super();
		fileString = TABLE_NAME;
		tableLabel = "Project Records";
		fieldCount = 48;
		writeFieldCount = 48;
		Data_Network entrec = USER.networkdata;

		initializeDataColumn(FILENAME, -1, FILENAME, "PROJECT_INDEX", "Project File Name", 0, false, false, false, false);
		initializeDataColumn(LASTMOD, -1, LASTMOD, "ldoc", "Last Modified", 0, false, false, false, false);
		initializeDataColumn(NAME, -1, NAME, "JOBCAT", "Project Name", 0, true, true, false, true);
		initializeDataColumn(CUSTCOMPANY, -1, CUSTCOMPANY, "JOBDEPT", "Customer: Company", 0, true, true, false, true);
		initializeDataColumn(CUSTINX, -1, CUSTINX, "JOBDEPTNUM", "Customer: Index", 0, false, false, false, false);
		initializeDataColumn(STATUS, -1, STATUS, "PRJSTATUS", "Project Status", 3, true, true, false, true);
		initializeDataColumn(OWNER, -1, OWNER, "OWNER", "Owner", 0, true, true, false, true);
		initializeDataColumn(PROPDATE, -1, PROPDATE, "PROPDATE", "Proposal Date", 4, true, true, true, false);
		initializeDataColumn(PROPNUM, -1, PROPNUM, "PROPNUM", "Proposal Number", 0, true, true, false, true);
		initializeDataColumn(INVNUM, -1, INVNUM, "INVNUM", "Invoice Number", 0, true, false, false, true);
		initializeDataColumn(INVDATE, -1, INVDATE, "INVDATE", "Invoice Date", 4, true, true, true, false);
		initializeDataColumn(INVPONUM, -1, INVPONUM, "INVPONUM", entrec.getCustomLabelValue(19), 0, true, false, false, true);
		initializeDataColumn(INVREVENUE, -1, INVREVENUE, "INVTOTALREV", "Invoice Amount", 1, true, false, false, true);
		initializeDataColumn(INVTOTAL, -1, INVTOTAL, "INVTOTREVANDTAX", "Invoice Total with Tax", 1, true, false, false, true);
		initializeDataColumn(INVTAX, -1, INVTAX, "INVTOTALTAX", "Invoice Tax", 1, true, false, false, true);
		initializeDataColumn(INVQUANTITY, -1, INVQUANTITY, "INVQUANTITY", "Invoice Quantity", 2, true, false, false, true);
		initializeDataColumn(JOBPOCOST, -1, JOBPOCOST, "JOB_PO_COST", "Jobs PO Cost", 1, true, false, false, true);
		initializeDataColumn(JOBPOQUANT, -1, JOBPOQUANT, "JOB_PO_QUANT", "Jobs PO Quantity", 2, true, false, false, true);
		initializeDataColumn(JOBCOUNT, -1, JOBCOUNT, "JOBCOUNT", "Number of Jobs", 2, true, false, false, true);
		initializeDataColumn(ACTUALQUANT, -1, ACTUALQUANT, "ACTUAL_QUANT", "Jobs Actual Quantity", 2, true, false, false, true);
		initializeDataColumn(PROP1PRICE, -1, PROP1PRICE, "PROP1PRICE", "Proposal Price (Option 1)", 1, true, false, false, true);
		initializeDataColumn(PROP1COST, -1, PROP1COST, "PROP1COST", "Proposal Cost (Option 1)", 1, true, false, false, true);
		initializeDataColumn(PROPAVECOST, -1, PROPAVECOST, "PROPAVECOST", "Proposal Average Cost", 1, true, false, false, true);
		initializeDataColumn(PROPAVEPRICE, -1, PROPAVEPRICE, "PROPAVEPRICE", "Proposal Average Price", 1, true, false, false, true);
		initializeDataColumn(ACTUALCOST, -1, ACTUALCOST, "ACTUAL_COST", "Jobs Actual Cost", 1, true, false, false, true);
		initializeDataColumn(PROP1TOTAL, -1, PROP1TOTAL, "PROP1TOTAL", "Proposal Total with Tax (Option 1)", 1, true, false, false, true);
		initializeDataColumn(SALESREP, -1, SALESREP, "SALESREP", entrec.getCustomLabelValue(1), 0, true, true, false, true);
		initializeDataColumn(ACTIVE, -1, ACTIVE, "ACTIVE", "Active", 11, true, true, false, true);
		initializeDataColumn(CURRSYMBOL, -1, CURRSYMBOL, "CURRSYM", "Currency Symbol", 0, false, false, false, false);
		initializeDataColumn(METRIC, -1, METRIC, "METRIC", "Measurement System", 3, true, true, false, true);
		initializeDataColumn(SPECIAL1, -1, SPECIAL1, "EXTSALESORDNUM", entrec.getCustomLabelValue(15), 0, true, false, false, true);
		initializeDataColumn(SPECIAL2, -1, SPECIAL2, "SPECIALFIELD2", entrec.getCustomLabelValue(16), 0, true, true, false, true);
		initializeDataColumn(SPECIAL3, -1, SPECIAL3, "SPECIALFIELD3", entrec.getCustomLabelValue(17), 0, true, true, false, true);
		initializeDataColumn(SPECIAL4, -1, SPECIAL4, "SPECIALFIELD4", entrec.getCustomLabelValue(18), 0, true, true, false, true);
		initializeDataColumn(CUSTCOSTCODE, -1, CUSTCOSTCODE, "CUSTACCTCODE", entrec.getCustomLabelValue(20), 0, true, true, false, true);
		initializeDataColumn(EXTACCTSYNC, -1, EXTACCTSYNC, "EXTINVSYNC", "External Accounting Sync", 3, true, true, false, true);
		initializeDataColumn(CREATEDDATE, -1, CREATEDDATE, "CREATEDDATE", "Created Date", 8, true, true, true, false);
		initializeDataColumn(COMPDATE, -1, COMPDATE, "COMPDATE", "Completion Date", 4, true, true, true, false);
		initializeDataColumn(PMTTERMS, -1, PMTTERMS, "INVPMTTERMS", "Payment Terms", 0, true, true, false, true);
		initializeDataColumn(CURRISO, -1, CURRISO, "CURRISO", "Currency Code", 0, false, false, false, false);
		initializeDataColumn(INVMARPO, -1, INVMARPO, "INVMARPOS", "Invoice Margin (PO Cost)", 1, true, false, false, true);
		initializeDataColumn(INVMARACT, -1, INVMARACT, "INVMARACT", "Invoice Margin (Actual Cost)", 1, true, false, false, true);
		initializeDataColumn(INVMARPOPCT, -1, INVMARPOPCT, "INVMARPOSPCT", "Invoice Margin % (PO Cost)", 10, true, false, false, true);
		initializeDataColumn(INVMARACTPCT, -1, INVMARACTPCT, "INVMARACTPCT", "Invoice Margin % (Actual Cost)", 10, true, false, false, true);
		initializeDataColumn(PROP1MAR, -1, PROP1MAR, "PROP1MAR", "Proposal Margin (Option 1)", 1, true, false, false, true);
		initializeDataColumn(PROPAVEMAR, -1, PROPAVEMAR, "PROPAVEMAR", "Proposal Average Margin", 1, true, false, false, true);
		initializeDataColumn(PROP1MARPCT, -1, PROP1MARPCT, "PROP1MARPCT", "Proposal Margin % (Option 1)", 10, true, false, false, true);
		initializeDataColumn(PROPAVEMARPCT, -1, PROPAVEMARPCT, "PROPAVEMARPCT", "Proposal Average Margin %", 10, true, false, false, true);

		initialize(TABLE_NAME);
	}

	@Override
	public String getDateFloor() {
		return USER.getDateFloor();
	}

	//------------------------------------------------------------------ scanning project files

	public void scanProject(Component c, Data_Project project) {
		// The current time in seconds becomes the record's last-modified value.
		long ldoc = Calendar.getInstance().getTimeInMillis() / 1000L;
		scanProject(c, project, Long.toString(ldoc), true);
	}

	/**
	 * Puts the project's record into the table.
	 * @param ldoc last-modified time (seconds) of the record, or DELETE to remove it
	 * @param post also save the record to the table file
	 */
	public void scanProject(Component c, Data_Project project, String ldoc, boolean post) {
		if (project == null) return;
		Data_Table_Row row = getProjectRow(project, ldoc);
		// The row is posted only when addRecord returns true and the caller asked for it.
		if (addRecord(row) && post) {
			postIncrementalUpdates(row.getMyTDTRow(), c != null);
		}
	}

	private void scanProject(ArrayList next) {
		// Entry 0 of a list item is the file name and entry 1 its last-modified time, which
		// becomes the record's LASTMOD. A file that can't be read gets no new record.
		Data_Project project = new Data_Project(null, next.get(0).toString());
		if (project.readFile()) {
			// Not posted here; processRow collects the row text for a batch instead.
			scanProject(null, project, next.get(1).toString(), false);
		}
	}

	Data_Table_Row getProjectRow(Data_Project project, String ldoc) {
		Data_Table_Row row = loadTDTintoDataTableRow("");
		row.setValue(FILENAME, project.getFileName());
		row.setValue(LASTMOD, ldoc);
		// A DELETE row carries only the file name and marker.
		if (ldoc.equals("DELETE")) return row;

		// values of the project header (the totals below are calculated here)
		for (int c = NAME; c < writeFieldCount; c++) {
			// For example, c = 20 (PROP1PRICE) lies in 12 to 25 and is calculated below, c = 26
			// (SALESREP) is copied, and c = 40 (INVMARPO) is calculated. CUSTCOMPANY and ACTIVE
			// are copied and then may be overwritten.
			boolean calculated = (c >= INVREVENUE && c <= PROP1TOTAL) || c >= INVMARPO;
			if (!calculated) row.setValue(c, project.getStringValue(getColumnInfo(c).field));
		}
		// the customer's company comes from the customer table when the project has its index
		Data_Row_Customer cust = Data_TableCustomers.get_Pointer().getCustomerRecordByID(row.getValue(CUSTINX));
		if (cust != null) row.setValue(CUSTCOMPANY, cust.getVal(Data_TableCustomers.COMPANY));
		// Only an ACTIVE value of "0" marks the project inactive; any other value, empty included,
		// gives "1".
		row.setValue(ACTIVE, project.budget_Header.getStringValue("ACTIVE").equals("0") ? "0" : "1");

		// invoice
		project.recalculateTotals();
		double revenue = project.getTotalRevenue();
		row.setValue(INVREVENUE, plainNumber(revenue));
		row.setValue(INVTAX, plainNumber(project.getTotalTaxDue()));
		row.setValue(INVTOTAL, plainNumber(project.getTotalRevWTax()));
		// INVQUANTITY falls in the calculated range, so the loop skipped it and it is set here as
		// a cleaned number.
		row.setValue(INVQUANTITY, P3Util.cleanNumberString(project.getStringValue("INVQUANTITY")));

		// jobs of the project: order amounts from the job table, costs from the cost table
		double poCost = 0, poQty = 0, actCost = 0, actQty = 0;
		int jobs = 0;
		Data_TableJobs dtj = Data_TableJobs.get_Pointer();
		Data_TableCosts dtjc = Data_TableCosts.get_Pointer();
		// Empty job names are skipped. Every other occurrence counts as a job even without a job
		// or cost record, and then adds nothing to the sums. These figures come from the job and
		// cost tables, so those tables should be current first; in the maintenance list, jobs come
		// before projects.
		for (ParseXML next : project.findOccurancesOf("JOBFN", new ArrayList<ParseXML>())) {
			String jfn = next.toString();
			if (jfn.isEmpty()) continue;
			jobs++;
			Data_Table_Row jobRow = dtj.getDataRow(jfn);
			if (jobRow != null) {
				poCost += P3Util.stringToDouble(jobRow.getValue(Data_TableJobs.ORDERAMT));
				poQty += P3Util.stringToDouble(jobRow.getValue(Data_TableJobs.ORDERQTY));
			}
			Data_Table_Row costRow = dtjc.getDataRow(jfn);
			if (costRow != null) {
				actCost += P3Util.stringToDouble(costRow.getValue(Data_TableCosts.COSTTOTAL));
				actQty += P3Util.stringToDouble(costRow.getValue(Data_TableCosts.QUANTTOTAL));
			}
		}
		row.setValue(JOBCOUNT, Integer.toString(jobs));
		row.setValue(JOBPOCOST, plainNumber(poCost));
		row.setValue(JOBPOQUANT, plainNumber(poQty));
		row.setValue(ACTUALCOST, plainNumber(actCost));
		row.setValue(ACTUALQUANT, plainNumber(actQty));
		// Margins stay blank when revenue is 0, so there is no division by zero. For example,
		// revenue 1000 with PO cost 600 gives a margin of 400 and a margin percentage of 1 -
		// 600/1000 = 0.4, a fraction rather than a percent.
		row.setValue(INVMARPO, revenue == 0 ? "" : plainNumber(revenue - poCost));
		row.setValue(INVMARACT, revenue == 0 ? "" : plainNumber(revenue - actCost));
		row.setValue(INVMARPOPCT, revenue == 0 ? "" : plainNumber(1 - poCost / revenue));
		row.setValue(INVMARACTPCT, revenue == 0 ? "" : plainNumber(1 - actCost / revenue));

		// proposal options
		int options = project.optCount;
		// Options are numbered from 1: option 1 gives the single-option figures, and 1 through
		// optCount give the averages. For example, two options priced 1000 and 1400 give an
		// average price of 1200. The percentage margins are blank when their price is 0.
		if (options > 0) {
			double price1 = project.totals[project.PROPGTOT].getValueAt(1);
			double cost1 = project.totals[project.PROPCOST].getValueAt(1);
			double priceSum = 0, costSum = 0;
			for (int o = 1; o <= options; o++) {
				priceSum += project.totals[project.PROPGTOT].getValueAt(o);
				costSum += project.totals[project.PROPCOST].getValueAt(o);
			}
			double avePrice = priceSum / options;
			double aveCost = costSum / options;
			row.setValue(PROP1PRICE, plainNumber(price1));
			row.setValue(PROP1COST, plainNumber(cost1));
			row.setValue(PROP1TOTAL, plainNumber(project.totals[project.PROPTOTANDTAX].getValueAt(1)));
			row.setValue(PROPAVEPRICE, plainNumber(avePrice));
			row.setValue(PROPAVECOST, plainNumber(aveCost));
			row.setValue(PROP1MAR, plainNumber(price1 - cost1));
			row.setValue(PROPAVEMAR, plainNumber(avePrice - aveCost));
			row.setValue(PROP1MARPCT, price1 == 0 ? "" : plainNumber(1 - cost1 / price1));
			row.setValue(PROPAVEMARPCT, avePrice == 0 ? "" : plainNumber(1 - aveCost / avePrice));
		} else {
			// Without options, every proposal column is left empty.
			int[] empty = {PROP1PRICE, PROP1COST, PROP1TOTAL, PROPAVEPRICE, PROPAVECOST, PROP1MAR, PROPAVEMAR, PROP1MARPCT, PROPAVEMARPCT};
			for (int c : empty) row.setValue(c, "");
		}
		return row;
	}

	// files Project_*.xml changed after startAt (seconds): [file name, last modified]
	public ArrayList getProjectUpdateList(long startAt) {
		return getProjectUpdateList(startAt, Calendar.getInstance().getTimeInMillis() / 1000L);
	}

	public ArrayList getProjectUpdateList(long startAt, long endAt) {
		Virtualfile directory = new Virtualfile(9, "directory");
		ArrayList list = directory.getFileListLastMod(Data_Project.FILEPREFIX, "xml", startAt, endAt);
		// A null listing becomes an empty list, so callers can always iterate it.
		return list == null ? new ArrayList() : list;
	}

	// records whose column equals the value (ignoring case)
	public ArrayList getMatchingProjects(String value, int column) {
		return getMatchingRecords(column, value);
	}

	@Override
	protected ArrayList<ArrayList> setUpProcess(long startAt, long endAt) {
		// A new buffer for each run drops any row text that a previous run didn't send.
		projectUpdates = new StringBuilder();
		return getProjectUpdateList(startAt, endAt);
	}

	@Override
	protected boolean processRow(ArrayList next, boolean updatesOnly) {
		String fn = next.get(0).toString();
		if (updatesOnly) {
			Data_Table_Row current = getDataRow(fn);
			// For example, a stored LASTMOD of 500 against a listed 500 skips the file; only a
			// newer file time, or a missing record, leads to a scan.
			if (current != null && P3Util.stringToLong(current.getVal(LASTMOD)) >= P3Util.stringToLong(next.get(1).toString())) return false;
		}
		scanProject(next);
		Data_Table_Row row = getDataRow(fn);
		// When the file could not be read, or no record exists after the scan, the entry is
		// neither counted nor queued.
		if (row == null) return false;
		projectUpdates.append(row.getMyTDTRow());
		return true;
	}

	@Override
	protected void sendUpdates(ArrayList<ArrayList> updateQueue) {
		// Posts all text appended since the last send, whatever the queue holds. Clearing the
		// queue lets the caller's size check start again from zero.
		postIncrementalUpdates(projectUpdates.toString());
		projectUpdates = new StringBuilder();
		updateQueue.clear();
	}

	//------------------------------------------------------------------ values

	@Override
	public String getValueString(Data_Table_Row datarow, ColumnInfo ci) {
		if (ci == null || datarow == null) return "";
		// Every column here is set up with -1, so these label lookups apply to them. A status key
		// that isn't in list 20 shows as its raw value.
		if (ci.source == -1) {
			String val = datarow.getValue(ci.index);
			try {
				if (ci.index == STATUS) {
					String label = Data_Network.getListTreeMap(20).get(val);
					return label == null ? val : label;
				}
				if (ci.index == METRIC) {
					return Global.optsmet[P3Util.stoi(val)];
				}
				if (ci.index == EXTACCTSYNC) {
					return Accounting_Integration.getExtAcctStatusLabel(P3Util.stoi(val));
				}
			} catch (Exception e) {
				return val;
			}
		}
		return super.getValueString(datarow, ci);
	}

	@Override
	public String getEnumSortValue(Data_Table_Row dataRow, ColumnInfo ci) {
		String val = dataRow.getValue(ci.index);
		// Status sorts by its position in list 20 rather than by label; measurement and sync sort
		// by their raw codes.
		if (ci.index == STATUS) return Data_Network.getPositionInListOfKey(20, val) + "";
		if (ci.index == METRIC || ci.index == EXTACCTSYNC) return val;
		return getValueString(dataRow, ci);
	}

	@Override
	public String getCurrencySymbol(Data_Table_Row datarow) {
		return getValueString(datarow, CURRSYMBOL);
	}

	@Override
	public List getFilterSelectionsList(ColumnInfo ci) {
		if (ci == null) return null;
		if (ci.source == -1) {
			// Each filter list uses the same labels that getValueString shows for the column.
			if (ci.index == STATUS) return Data_Network.getListValuesAL(20);
			if (ci.index == METRIC) return new ArrayList(Arrays.asList(Global.optsmet));
			if (ci.index == EXTACCTSYNC) return new ArrayList(Arrays.asList(Accounting_Integration.EXTACCT_SYNC_LABELS));
		}
		return super.getFilterSelectionsList(ci);
	}

	@Override
	public ColumnInfo getColumnInfo(String type) {
		// Maps named roles to columns; any other name gives null.
		if (type.equals("DefaultSearch")) return getColumnInfo(NAME);
		if (type.equals("Owner")) return getColumnInfo(OWNER);
		if (type.equals("Active")) return getColumnInfo(ACTIVE);
		if (type.equals("Status")) return getColumnInfo(STATUS);
		if (type.equals("SalesRep")) return getColumnInfo(SALESREP);
		return null;
	}

	@Override
	public ColumnInfo[] getPrimarySearchColumns() {
		return new ColumnInfo[] {getColumnInfo(OWNER), getColumnInfo(CUSTCOMPANY), getColumnInfo(SALESREP)};
	}
}
