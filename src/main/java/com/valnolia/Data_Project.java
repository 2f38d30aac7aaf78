/*
 * Keeps one project as an XML file: a header record of named fields, an ordered list of line items
 * with per-option quantities, costs, markups and prices, and a map of related job records keyed by
 * job file name. Reading parses the file, rebuilds the header and items from the PIBDOC and
 * BEGINBUDGET nodes, and loads the jobs named by JOBFN nodes; getXML turns the same objects back
 * into nodes before a write. recalculateTotals sums the items into the per-option totals array and
 * the invoice totals in the header, which the HTML builders for proposals, invoices, packing
 * slips, order confirmations and reports then read. Locking the project also locks and loads its
 * jobs, and header edits such as customer, name, owner and sales rep reach those jobs through
 * updateJobsFromProject while the project is locked. Three Swing table models expose the item
 * calculators, item totals and a revenue-versus-cost view.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * File handling, locking, the parse tree and the node search helpers come from XMLFile; the fields
 * below are the working copy that getXML writes back into that tree.
 */
public class Data_Project extends XMLFile {

	static final String OPTIONSTR = "Option";
	static final String FILEPREFIX = "Project_";
	static final String PRICESTR = "Price";
	static final TreeMap pwMap = Global.getPaperWeightMap();
	/**
	 * Rate type labels stored in an item's INVRATETYPE. Index 0 is a blank type that disables
	 * per-unit pricing, 1 marks a price taken from a proposal option, 6 scales rates per thousand,
	 * and 7 keeps the item off the invoice.
	 */
	static final String[] RATELABELS = {" ", "Proposal", "hour", "day", "each", "unit", "thousand", "do not include"};
	/**
	 * Shared user and enterprise settings; they supply defaults such as tax rate, terms text and
	 * markup, and the current user's email used for ownership checks.
	 */
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	Data_Network entSets = user.networkdata;
	/**
	 * Tax rate table used to resolve the INVTAXID and PROPTAXID references in the header into rate
	 * items.
	 */
	Data_TableTaxRates dttr = Data_TableTaxRates.get_Pointer();
	/**
	 * Set true only when loadProjectDataFromXML has finished.
	 */
	boolean loadStatus = false;
	/**
	 * Holds every project-level field (numbers, dates, customer, tax, terms, history, job list).
	 * loadProjectDataFromXML and loadProjectXML replace this object, so a reference to the old
	 * record taken before a read no longer reaches the project.
	 */
	Data_Record budget_Header = new Data_Record("PIBDOC");
	/**
	 * Items in file order; getXML writes them back in this order, and reports number items by
	 * their position here starting at 1.
	 */
	ArrayList<PIItem_Record> projectItemList = new ArrayList<PIItem_Record>();
	private Attachments_Container attachmentsContainer;
	/**
	 * Job that opened this project, if any; the caller owns its lock, so the lazy loader and
	 * unlockRelatedJobs leave it alone.
	 */
	Job_Record_Data openedFromJob = null;
	/**
	 * Related jobs keyed by job file name. As a TreeMap its keys iterate in sorted order, which
	 * fixes the order of the saved JOBFN list and makes firstKey the job used for the
	 * specifications block. Only get is overridden: a lookup by key loads a job whose loadStatus
	 * is false, while iterating values or keySet returns jobs as stored without loading them.
	 */
	TreeMap<String, Job_Record_Data> project_Job_List = new TreeMap<String, Job_Record_Data>() {

		@Override
		public Job_Record_Data get(Object key) {
			// Missing keys return null before any loading is tried, so callers such as
			// removeJobFromProject can treat null as "not in this project".
			Job_Record_Data job = super.get(key);
			if (job == null) {
				return null;
			}
			// Compared with equals, so the job that opened the project is not reloaded from disk
			// here even if it reports not loaded.
			if (!job.equals(openedFromJob)) {
				if (!job.loadStatus) {
					loadJobRecord(job);
				}
			}
			return job;
		}
	};
	/**
	 * Number of price options. Option values live at indexes 1 through optCount of each calculator
	 * line, while index 0 is the label column; setOptCount keeps it at least 1 and mirrors it into
	 * the header field optCount.
	 */
	int optCount = 0;
	/**
	 * True when at least one proposal item is taxable; set by recalculateTotals and also by
	 * getPropSummaryHTMLNodes, and read by getTotalsGrid to decide whether tax rows are shown.
	 */
	boolean hasPropTax = false;
	int invSyncStatus = 0;
	/**
	 * Quantities taken from a legacy job by loadProjectXML; every imported item is given this
	 * line's attributes value.
	 */
	Project_Proposal_Calc_Line legacyJobQuantities = new Project_Proposal_Calc_Line(0, "CALCQUANTS", "Quantity");
	/**
	 * Per-option totals filled by recalculateTotals and indexed by the six constants below;
	 * PROPGTOT is taxed plus untaxed price and PROPTOTANDTAX adds the tax to that.
	 */
	Project_Proposal_Calc_Line[] totals = new Project_Proposal_Calc_Line[6];
	final int PROPTAXED = 0;
	final int PROPNOTAX = 1;
	final int PROPCOST = 2;
	final int PROPGTOT = 3;
	final int PROPTAX = 4;
	final int PROPTOTANDTAX = 5;
	static NumberFormat quantityFormat = Global.quantityFormat;
	static NumberFormat pctFormat = Global.pctFormat;
	static NumberFormat plainFormat = Global.plainFormat;
	static NumberFormat moneyFormat = Global.moneyFormat;
	static NumberFormat precisionFormat = Global.precisionFormat;

	/**
	 * Display widths used when building HTML reports.
	 */
	int tw = 620;	//table width
	/**
	 * cw is the width of one option column and cw + 35 the width of the label column; both pass
	 * through scale before use.
	 */
	int cw = 75;	//cell width
	int bw = 624;
	int bh = 96;
	int lw = 110;
	/**
	 * Percentage applied by scale(); the value 101 makes scale return "100%" instead of a pixel
	 * width.
	 */
	int scale = 100;
	/**
	 * Alternating report row colors, reset by loadReportBackgroundColors from the BACKGROUND
	 * header field.
	 */
	String colorA = "#eeeeee";
	String colorB = "#dddddd";
	String color = colorA;
	/**
	 * Held as a fraction, so an enterprise MinimumMU of "15" becomes 0.15; the totals model raises
	 * entered markups and back-solved prices below it.
	 */
	double minmu = 0;	//minimum mark up allowed.
	/**
	 * Invoice sums from the last recalculateTotals: invtotal excludes tax lines, invtaxlinestot
	 * holds only tax lines, and invtaxabletot holds every taxable invoice amount whether or not it
	 * is a tax line.
	 */
	double invtotal = 0;
	double invtaxabletot = 0;
	double invtaxlinestot = 0;
	/**
	 * Revenue-versus-cost model; refresh must run before its rows are read, as
	 * getRevCostDetailHTMLNodes does.
	 */
	public OrderTableModel otm = new OrderTableModel();
	/**
	 * colalign, lblsH1 and lblsH2 are parallel arrays of 26 entries, one per position of an
	 * OrderTableModel row: 10 visible columns followed by 16 report-only columns filled by
	 * refresh(true). Header cells stack the lblsH1 and lblsH2 entries with a line break.
	 */
	static String[] colalign = {"left", "right", "right", "center",
		"left", "right", "right", "right", "right", "right", "left", "left", "center", "center", "center", "center", "left", "left", "left",
		"center", "left", "right",
		"center", "left", "right", "right"};
	static String[] lblsH1 = {"Invoice", "Invoice", "Invoice", "Invoice",
		"Proposal", "Proposal",
		"Job", "Job", "Job&nbsp;Cost", "",
		"Job", "Job", "Job", "Job", "Job", "Job", "Job", "Job", "Job", "Job&nbsp;Cost", "Job&nbsp;Cost", "Job&nbsp;Cost", "Job&nbsp;Cost", "Job&nbsp;Cost",
		"Project", "Project"
	};
	static String[] lblsH2 = {"Line&nbsp;Item&nbsp;Description", "Quantity", "Sell&nbsp;Price", "Taxable",
		"Cost&nbsp;Line&nbsp;Description", "Cost",
		"PO&nbsp;Quantity", "PO&nbsp;Amount", "Actual&nbsp;Cost", "",
		"Number", "Name", "Status", "Active",
		"Order&nbsp;Date", "Delivery&nbsp;Date", "PO&nbsp;Number",
		"Winning&nbsp;Supplier", "Supplier&nbsp;Number",
		"Inv&nbsp;Date", "Inv&nbsp;Number", "Pmt&nbsp;Total", "Pmt&nbsp;Date", "Pmt&nbsp;Number",
		"Gross&nbsp;Margin", "Margin%"};
	/**
	 * Row positions printed by the revenue/cost detail report, in print order; 10, 12, 15 and 17
	 * select report-only positions labelled job number, job status, delivery date and winning
	 * supplier.
	 */
	static int[] costReptCols = {0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 15, 17};
	String tempResponseKey = "";
	/**
	 * Document types accepted by getReportContentPage, getEMMessageType, getDocTypeLabel and
	 * getReportFullDescription.
	 */
	static final int RPT_PROPOSAL = 1;
	static final int RPT_ORDER = 2;
	static final int RPT_PACKSLIP = 3;
	static final int RPT_INVOICE = 4;
	static final int RPT_REPORT = 5;
	static final int RPT_UPDATE = 6;
	static final int RPT_OWNERCHANGE = 7;
	static final int RPT_FILE = 8;
	/**
	 * Indexes into the reportVars flag array of getReportContentPage; they overlap the document
	 * type values numerically but are a separate scale.
	 */
	static final int RPT_SUMMARY = 0;
	static final int RPT_SUMDET = 1;
	static final int RPT_PANDL = 2;
	static final int RPT_REVCOST = 3;
	static final int RPT_HISTORY = 4;
	static final int RPT_BIDS = 5;
	static final int RPT_BIDS_SPECS = 6;
	static final int RPT_BIDS_CPU = 7;
	static final int RPT_BIDS_CPM = 8;
	/**
	 * Values of an item's INVONLY byte: 0 appears on proposal and invoice, 1 on the invoice only,
	 * and 2 is an invoice-only freight line.
	 */
	static final byte INVOICE_AND_PROPOSAL = 0;
	static final byte INVOICE_ONLY = 1;
	static final byte INVOICE_ONLY_FREIGHT = 2;

	/**
	 * Creates a project record and sets default values for fields that are
	 * blank.
	 *
	 * @param inNodes
	 * @param fileName
	 */
	public Data_Project(ParseXML inNodes, String fileName) {
		// The superclass takes the parsed nodes and file name; a blank name is replaced by a new
		// name built from FILEPREFIX and the xml extension, so each project object has a file name
		// before any save.
		super(inNodes, fileName);
		if (super.getFileName().equals("")) {
			super.setFileName(getANewFileName(FILEPREFIX, "xml"));
		}

		// The totals lines are created here so report builders find non-null entries before the
		// first recalculateTotals.
		totals[PROPTAXED] = new Project_Proposal_Calc_Line();
		totals[PROPNOTAX] = new Project_Proposal_Calc_Line();
		totals[PROPCOST] = new Project_Proposal_Calc_Line();
		totals[PROPGTOT] = new Project_Proposal_Calc_Line();
		totals[PROPTAX] = new Project_Proposal_Calc_Line();
		totals[PROPTOTANDTAX] = new Project_Proposal_Calc_Line();

		// Hands the parsed nodes to the file tree. budget_Header is still the fresh PIBDOC record
		// from its field initializer, so the defaults below fill a new project and are replaced
		// when loadProjectDataFromXML later builds the header from the file.
		super.setChildren(inNodes);
		// Percent string from the enterprise record; "15" gives minmu 0.15, and a blank value
		// leaves minmu at 0 so no minimum applies.
		String minimumMU = user.getMyEnterpriseRecord().getValueOfFirstSubNode("MinimumMU");
		if (!minimumMU.equals("")) {
			minmu = convertPctString2DecimalDouble(minimumMU);
		}
		setIncludeSpecs(user.getGeneralSetting("ProposalIncludeSpecs"));

		// Blank tax, link and terms fields take the user's defaults; PROPTC and INVTC are
		// defaulted again after a file read because the header object is replaced there.
		if (budget_Header.getStringValue("PROPTAX").equals("")) {
			budget_Header.setValue("PROPTAX", user.getDefaultTaxRate());
		}
		if (budget_Header.getStringValue("INVTAX").equals("")) {
			budget_Header.setValue("INVTAX", user.getDefaultTaxRate());
		}
		if (budget_Header.getStringValue("SHOWPROPURL").equals("")) {
			// General flag 30, defaulting to true, decides whether the proposal shows the order
			// link built by getPropHTMLNodes.
			budget_Header.setByteValue("SHOWPROPURL", Data_User_Settings.boolTobyte(user.getGeneralFlagBoolean(30, true)));
		}
		if (budget_Header.getStringValue("PROPTC").equals("")) {
			budget_Header.setValue("PROPTC", user.getDefText(12));
		}
		if (budget_Header.getStringValue("INVTC").equals("")) {
			budget_Header.setValue("INVTC", user.getDefText(14));
		}
		// New project objects start active; a loaded file's ACTIVE value is used instead because
		// the header is rebuilt on load.
		budget_Header.setValue("ACTIVE", new Byte("1"));
	}

	/**
	 * A stored header value wins; the computed tokens below are reached only when the header holds
	 * nothing under that name, and unknown tokens return "".
	 */
	public String getStringValue(String token) {
		String val = budget_Header.getStringValue(token);
		if (!val.isEmpty()) {
			return val;
		}
		if (token.equals("CREATEDDATE")) {
			return getCreatedDateString();
		}

		if (token.equals("PROJECT_INDEX")) {
			return getFileName();
		}
		if (token.equals("STRING_ACTIVE")) {
			return Global.ACTIVE_LABELS[budget_Header.getintValue("ACTIVE")];
		}
		if (token.equals("STRING_STATUS")) {
			return (String) Data_Network.getListTreeMap(20).get(budget_Header.getStringValue("PRJSTATUS"));
		}
		if (token.equals("STRING_EXT_SYNC")) {
			return Accounting_Integration.EXTACCT_SYNC_LABELS[getExtAcctInvSync()];
		}

		if (token.equals("INVQUANTITY")) {
			return Global.quantityFormat.format(getInvoiceTotalQty());
		}
		if (token.equals("JOB_PO_COST")) {
			return Global.moneyFormat.format(getJobsPOCost());
		}
		if (token.equals("ACTUAL_COST")) {
			return Global.moneyFormat.format(getJobsActualCost());
		}
		if (token.equals("JOB_PO_QUANT")) {
			return Global.quantityFormat.format(getJobsPOQty());
		}
		if (token.equals("ACTUAL_QUANT")) {
			return Global.quantityFormat.format(getJobsActualQty());
		}

		if (token.equals("INVTOTREVANDTAX")) {
			return Global.moneyFormat.format(getTotalRevWTax());
		}

		// Margin tokens compare invoice revenue from the header, set by recalculateTotals, with
		// job costs. The percentage forms are fractions formatted as money: revenue 1000 and PO
		// cost 750 give 1 - 0.75 = 0.25, shown as "0.25".
		if (token.equals("INVMARPOS")) {
			return Global.moneyFormat.format(getTotalRevenue() - getJobsPOCost());
		}
		if (token.equals("INVMARACT")) {
			return Global.moneyFormat.format(getTotalRevenue() - getJobsActualCost());
		}
		if (token.equals("INVMARPOSPCT")) {
			return Global.moneyFormat.format(1 - (getJobsPOCost() / getTotalRevenue()));
		}
		if (token.equals("INVMARACTPCT")) {
			return Global.moneyFormat.format(1 - (getJobsActualCost() / getTotalRevenue()));
		}

		// Proposal tokens read the totals array, so they reflect the last recalculateTotals; PROP1
		// uses option 1 and PROPAVE averages options 1 through optCount.
		if (token.equals("PROP1MAR")) {
			return Global.moneyFormat.format(getPropRev(1) - getPropCost(1));
		}
		if (token.equals("PROP1MARPCT")) {
			return Global.moneyFormat.format(1 - (getPropCost(1) / getPropRev(1)));
		}
		if (token.equals("PROPAVEMAR")) {
			return Global.moneyFormat.format(getAveragePropRev() - getAveragePropCost());
		}
		if (token.equals("PROPAVEMARPCT")) {
			return Global.moneyFormat.format(1 - (getAveragePropCost() / getAveragePropRev()));
		}

		return "";
	}

	/**
	 * Sums the option costs and divides by optCount: costs 100 and 300 across two options give
	 * 200.
	 */
	private double getAveragePropCost() {
		double total = 0;
		for (int i = 1; i < optCount + 1; i++) {
			total = total + getPropCost(i);
		}
		return total / optCount;
	}

	private double getAveragePropRev() {
		double total = 0;
		for (int i = 1; i < optCount + 1; i++) {
			total = total + getPropRev(i);
		}
		return total / optCount;
	}

	private double getPropCost(int n) {
		return totals[PROPCOST].getValueAt(n);
	}

	private double getPropRev(int n) {
		return totals[PROPGTOT].getValueAt(n);
	}

	/**
	 * Counts invoice quantity only for items whose rate type is not "do not include".
	 */
	private double getInvoiceTotalQty() {
		double total = 0;
		for (PIItem_Record nextItem : projectItemList) {
			if (nextItem.isOnInv()) {
				total = total + nextItem.getInvQty();
			}
		}
		return total;
	}

	/**
	 * Iterates values directly, so jobs are not lazy-loaded here; costTotal is read as each job
	 * currently holds it.
	 */
	private double getJobsActualCost() {
		double total = 0;
		for (Job_Record_Data nextJob : project_Job_List.values()) {
			total = total + nextJob.jrcm.costTotal;
		}
		return total;
	}

	/**
	 * ORDPRICE is kept as text on each job record and converted per job with stringToDouble.
	 */
	private double getJobsPOCost() {
		double total = 0;
		for (Job_Record_Data nextJob : project_Job_List.values()) {
			total = total + P3Util.stringToDouble(nextJob.job_Record.getStringValue("ORDPRICE"));
		}
		return total;
	}

	private double getJobsActualQty() {
		double total = 0;
		for (Job_Record_Data nextJob : project_Job_List.values()) {
			total = total + nextJob.jrcm.qtyTotal;
		}
		return total;
	}

	private double getJobsPOQty() {
		double total = 0;
		for (Job_Record_Data nextJob : project_Job_List.values()) {
			total = total + P3Util.stringToDouble(nextJob.job_Record.getStringValue("ORDQUANT"));
		}
		return total;
	}

	private String getPaymentTerms() {
		return budget_Header.getStringValue("INVPMTTERMS");
	}

	/**
	 * Customer column 30 comes first, then the enterprise ProjectDefPmtTerms setting when the
	 * customer has none or no customer is set.
	 */
	public String getDefaultPaymentTerms() {
		String retval = "";
		Data_Row_Customer cust = getCustRecord();
		if (cust != null) {
			retval = cust.getVal(30);
		}
		if (!retval.isEmpty()) {
			return retval;
		}
		retval = Data_User_Settings.getEnterpriseString("ProjectDefPmtTerms");
		return retval;
	}

	/**
	 * The user's default markup stands unless the customer's column 23 parses to a nonzero number,
	 * which then replaces it.
	 */
	private String getDefaultMarkup() {
		String retval = user.getDefaultMarkup();
		Data_Row_Customer cust = getCustRecord();
		if (cust != null) {
			String cval = cust.getVal(23);
			if (P3Util.stringToDouble(cval) != 0) {
				retval = cval;
			}
		}
		return retval;
	}

	public String getCurrencySymbol() {
		return budget_Header.getStringValue("CURRSYM");
	}

	/**
	 * Joins symbol, text and ISO code in that order, for example "$ Dollar (USD)".
	 */
	public String getCurrencyString() {
		return budget_Header.getStringValue("CURRSYM")
			+ " " + budget_Header.getStringValue("CURRTXT")
			+ " (" + budget_Header.getStringValue("CURRISO") + ")";
	}

	public void setCurrencySymbol(String sym) {
		budget_Header.setValue("CURRSYM", sym);
	}

	public void setCurrency(String label, String symbol, String isocode) {
		budget_Header.setValue("CURRTXT", label);
		budget_Header.setValue("CURRSYM", symbol);
		budget_Header.setValue("CURRISO", isocode);
	}

	/**
	 * Sets ISO code, text and symbol from the best source available: a 3-letter code derived from
	 * the currency text first, then the stored CURRISO, then the user's code when none is stored.
	 * Called at the end of loadProjectDataFromXML.
	 */
	private void checkCurrencyISOCode() {
		String curString = getStringValue("CURRTXT");
		if (!curString.isEmpty()) {
			String isocode = Global.getCurrencyISOCodeFor(curString);
			if (isocode.length() == 3) {
				setCurrencyISO(isocode);
				return;
			}
		}
		String isoString = getStringValue("CURRISO");
		if (isoString.isEmpty()) {
			setCurrencyISO(user.curisocode);
		} else {
			setCurrencyISO(isoString);
		}
	}

	/**
	 * Codes that are not exactly 3 characters are ignored. The ISO field is set even when the code
	 * is not in Global.optsCurISO; text and symbol change only when a match is found at the same
	 * index of the parallel Global arrays.
	 */
	public void setCurrencyISO(String isoCode) {
		if (isoCode.length() != 3) {
			return;
		}
		budget_Header.setValue("CURRISO", isoCode);
		for (int i = 0; i < Global.optsCurISO.length; i++) {
			if (Global.optsCurISO[i].equals(isoCode)) {
				budget_Header.setValue("CURRTXT", Global.optsCur[i]);
				budget_Header.setValue("CURRSYM", Global.optsCurSymMap[i]);
				return;
			}
		}
	}

	/**
	 *
	 * @param job job to load from its file
	 * @return true if the job was loaded
	 */
	public boolean loadJobRecord(Job_Record_Data job) {
		// Returns false on any exception after showing it in the log viewer, so callers can skip a
		// job whose file cannot be read.
		boolean result = false;
		try {
			// While the project is locked, each job loaded through it is locked too, so edits
			// pushed by updateJobsFromProject can be saved; unlockRelatedJobs releases them.
			if (isLocked() && !job.isLocked()) {
				job.lock();
			}
			result = job.load_Job_Record_From_File(job.targetname, 0, this);
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Exception caught loading Job file: " + job.targetname);
		}
		return result;
	}

	/**
	 * Rebuilds the node tree from the working objects before the superclass serialises it: the
	 * header becomes the first child and each item is appended after it.
	 */
	@Override
	public String getXML() {
		setChildren(budget_Header);
		// next links are cleared before each record is added so a link left from an earlier getXML
		// does not carry extra siblings into the rebuilt chain.
		budget_Header.setNext(null);
		Iterator<PIItem_Record> blit = projectItemList.iterator();
		Data_Record bl = null;
		while (blit.hasNext()) {
			bl = blit.next();
			bl.setNext(null);
			this.addSubNode(bl);
		}
		return super.getXML();
	}

	/**
	 * Unlocks even when the write fails; the return value reports only the write.
	 */
	public boolean saveAndUnlockFile() {
		boolean retval = writeFile();
		unlockFile();
		return retval;
	}

	/**
	 * Unlocking the project also releases its jobs.
	 */
	@Override
	public boolean unlockFile() {
		boolean retval = super.unlockFile();
		unlockRelatedJobs();
		return retval;
	}

	/**
	 * A failing unlock sets the result to false but the loop continues, so one bad job does not
	 * keep the others locked; openedFromJob is skipped because its lock belongs to the caller.
	 */
	public boolean unlockRelatedJobs() {
		boolean retval = true;
		Iterator<Job_Record_Data> jit = project_Job_List.values().iterator();
		while (jit.hasNext()) {
			try {
				Job_Record_Data nextJob = jit.next();
				if (!nextJob.equals(openedFromJob)) {
					nextJob.unlock();
				}
			} catch (Exception e) {
				retval = false;
			}
		}
		return retval;
	}

	/**
	 * Outside enterprise mode the superclass lock is used with no rights check. In enterprise mode
	 * the user needs the ResaleEdit right and must either own the project (email compared without
	 * case) or hold EditAnyJob; otherwise a warning is shown and false returned without trying the
	 * lock.
	 */
	@Override
	public boolean lockFile(Component c) {
		if (!user.isEnterprise()) {
			return super.lockFile(c);
		}

		// User has Project editing rights?
		if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "ResaleEdit")) {
			// User owns Project?				or		has edit any job rights?
			if (user.user_Email.equalsIgnoreCase(budget_Header.getStringValue("OWNER"))
				|| Data_Network.hasRight(user.getMyEnterpriseRecord(), "EditAnyJob")) {

				// Jobs are loaded only after the project lock succeeds, so loadJobRecord locks
				// each job as it loads it.
				boolean retval = super.lockFile(c);
				if (retval) {
					loadRelatedJobs(c);
				}
				return retval;
				// User is not Project owner and doesn't have edit any job rights
			} else {
				System.out.println("User is not the Project owner or able to EditAnyJob: \nUser: " + user.user_Email + "\nOwner: " + budget_Header.getStringValue(
					"OWNER"));

				String message = "You are not the Project Owner and do\n"
					+ "not have rights to edit this project.\n"
					+ "The Project will be set to READ ONLY.";
				JOptionPane.showMessageDialog(Global.getParentDialog(null), message, "Read Only Advisory", JOptionPane.WARNING_MESSAGE);

				return false;
			}	// end non-owner section
			// User does not have Project edit rights
		} else {
			System.out.println("User does not have rights to edit Projects");

			String message = "You do not have Project editing rights.\n"
				+ "The Project will be set to READ ONLY.";
			JOptionPane.showMessageDialog(Global.getParentDialog(null), message, "Read Only Advisory", JOptionPane.WARNING_MESSAGE);

			return false;
		}

	}
	/**
	 * Re-entry guard for loadRelatedJobs: loadJobFromFile raises it once per file and
	 * loadRelatedJobs resets it to 0 at the end, so a call made while files are still loading
	 * returns false at once. For three JOBFN entries it goes 1, 2, 3, then back to 0.
	 */
	private int counter = 0;

	public boolean loadRelatedJobs(Component c) {
		boolean retval = true;
		if (counter != 0) {
			return false;
		}
		// go through jobs attached to project and load them.
		if (openedFromJob != null) {
			// Registering openedFromJob first makes the lookups below find it already present
			// instead of reading its file again.
			project_Job_List.put(openedFromJob.targetname, openedFromJob);
		}
		// Reads the JOBFN nodes of the parsed file tree, which saveProjectJobList filled under
		// JOBLIST; nodes changed since the last read are not seen until the file is read again.
		ArrayList fns = findOccurancesOf("JOBFN", new ArrayList<ParseXML>());
		Iterator fnsit = fns.iterator();
		while (fnsit.hasNext()) {
			String fn = fnsit.next().toString();
			// A blank file name is dropped from the map rather than loaded.
			if (fn.equals("")) {
				project_Job_List.remove("");
			} else {
				loadJobFromFile(fn, c);
			}

		}
		// After the loop JOBLIST is rewritten from the map keys, so jobs dropped by
		// loadJobFromFile disappear from the saved list.
		counter = 0;
		saveProjectJobList();
		return retval;
	}

	/**
	 * Reuses a job already in the map (the overridden get may load it), locking it if the project
	 * is locked; otherwise creates and loads a new job object. The job stays in the map only if it
	 * has projectData after loading; errors are shown in a dialog and the file is skipped.
	 */
	private void loadJobFromFile(String fn, Component c) {
		try {
			Object obj = project_Job_List.get(fn);
			Job_Record_Data nextJob = null;
			if ((obj != null) && (Job_Record_Data.class.isInstance(obj))) {
				nextJob = (Job_Record_Data) obj;
				if (isLocked() && !nextJob.isLocked()) {
					nextJob.lock();
				}
			} else {
				nextJob = new Job_Record_Data(fn, c);
				loadJobRecord(nextJob);
			}
			if (nextJob.projectData != null) {
				project_Job_List.put(fn, nextJob);
			} else {
				project_Job_List.remove(fn);
			}
		} catch (Exception e) {
			new Exception_Dialog(Global.getParentWindow(c), e, "Related Job Loading Exception");
		}
		// Counted even when loading failed, keeping the guard raised until loadRelatedJobs
		// finishes.
		counter++;
	}

	/**
	 * Lock first, then read; a failed read releases the lock it took, while a failed lock returns
	 * false without reading.
	 */
	public boolean lockAndLoadFile(Job_Record_Data openJob) {
		if (lockFile(Global.mainApplicationPanel)) {
			if (readFile(openJob)) {
				return true;
			}
			unlockFile();
		}
		return false;
	}

	@Override
	public boolean readFile() {
		return readFile(null);
	}

	/**
	 * The superclass parses the file; the project objects are built only when parsing succeeds.
	 */
	public boolean readFile(Job_Record_Data openJob) {
		System.out.println("Reading project: " + getFileName() + " - " + toString());
		boolean retval = false;
		if (super.readFile()) {
			retval = loadProjectDataFromXML(openJob);
		}
		return retval;
	}

	/**
	 * A non-null openJob becomes openedFromJob so it is neither reloaded nor unlocked by this
	 * project. Header, items and jobs are then rebuilt from the parse tree and missing fields get
	 * defaults.
	 */
	public boolean loadProjectDataFromXML(Job_Record_Data openJob) {
		if (openJob != null) {
			openedFromJob = openJob;
		}
		ParseXML bhrec = findFirst("PIBDOC");	//gets the budget header if it exists.
		if (bhrec == null) {
			bhrec = new ParseXML("PIBDOC");
		} // prevents null pointer exception after loading an invalid file.
		budget_Header = new Data_Record(bhrec);
		// Read directly from the header, bypassing the minimum of 1 that setOptCount applies.
		optCount = budget_Header.getintValue("optCount");

		// These terms defaults are applied again because the header was just replaced by the
		// file's record.
		if (budget_Header.getStringValue("PROPTC").equals("")) {
			budget_Header.setValue("PROPTC", user.getDefText(12));
		}
		if (budget_Header.getStringValue("INVTC").equals("")) {
			budget_Header.setValue("INVTC", user.getDefText(14));
		}
		//default to user settings if still 0 metric.
		if (budget_Header.getbyteValue("METRIC") == 0) {
			budget_Header.setByteValue("METRIC", user.getMetricbyte());
		}
		// Blank currency text takes the user's currency; checkCurrencyISOCode later aligns code,
		// text and symbol.
		if (budget_Header.getStringValue("CURRTXT").equals("")) {
			setCurrency(user.currencydsc, user.currency, user.curisocode);
		}

		// Projects with no owner become owned by the current user, which lockFile and
		// isOkToSendMessage then check against.
		if (budget_Header.getStringValue("OWNER").equals("")) {
			budget_Header.setValue("OWNER", user.user_Email);
		}

		// The list is cleared first so reading the same file twice does not duplicate items; each
		// BEGINBUDGET node becomes an item tied to this project.
		ArrayList brl = findOccurancesOf("BEGINBUDGET", new ArrayList<ParseXML>());
		projectItemList.clear();
		Data_Record nextBR = null;
		PIItem_Record br = null;
		Iterator brit = brl.iterator();
		while (brit.hasNext()) {
			nextBR = new Data_Record((ParseXML) brit.next());
			br = new PIItem_Record(nextBR, this);
			projectItemList.add(br);
		}
		// Jobs are loaded only when the map is empty, so a re-read keeps the jobs already in
		// memory.
		if (project_Job_List.isEmpty()) {
			loadRelatedJobs(Global.mainApplicationPanel);

		}
		// A file with no ACTIVE value derives it from its jobs: 0 with no jobs, otherwise 1 when
		// at least one job is active. Lookups go through the overridden get, so jobs not yet
		// loaded are loaded here; jobs that throw are skipped.
		if (budget_Header.getStringValue("ACTIVE").equals("")) {
			if (project_Job_List.isEmpty()) {
				budget_Header.setByteValue("ACTIVE", (byte) 0);
			} else {
				boolean hasActiveJobs = false;
				Iterator pjlkit = project_Job_List.keySet().iterator();
				while (pjlkit.hasNext()) {
					try {
						Object obj = project_Job_List.get(pjlkit.next().toString());
						if (obj != null) {
							if (((Job_Record_Data) obj).isActive()) {
								hasActiveJobs = true;
							}
						}
					} catch (Exception e) {
					}
				}
				byte act = 0;
				if (hasActiveJobs) {
					act = 1;
				}
				budget_Header.setByteValue("ACTIVE", act);
			}
		}

		// Colors and currency are set after the header is in place because both read header
		// fields.
		loadReportBackgroundColors();
		checkCurrencyISOCode();

		System.out.println("Done Reading project: " + getFileName() + " - " + toString());

		loadStatus = true;
		return true;
	}

	@Override
	public boolean writeFile() {
		// The missing-markup check runs after the write, so any node it re-attaches is saved only
		// by a later write.
		System.out.println("Writing project: " + getFileName() + " - " + toString());
		boolean written = super.writeFile();
		checkForMissingMargin(Global.getAppFrame());
		return written;
	}

	/**
	 * For each proposal item whose CALCULATOR node has no MARKUPS child, adds a message line with
	 * its 1-based position and re-attaches any line in the item's calcLines named MARKUPS. If
	 * anything was found, an exception dialog reports it with the project name, proposal number
	 * and file name. Items without a CALCULATOR node are not checked.
	 */
	public void checkForMissingMargin(Component c) {
		String missingMU = "";
		for (int i = 1; i <= projectItemList.size(); i++) {
			PIItem_Record next = projectItemList.get(i - 1);
			if (next.isOnProposal()) {
				ParseXML calc = next.getNthSubNode("CALCULATOR", 0);
				if (calc != null) {
					if (calc.getNthSubNode("MARKUPS", 0) == null) {
						missingMU = missingMU + "Item " + i + " Markup%: " + next.toString() + "\n";

						for (Project_Proposal_Calc_Line ppcl : next.calcLines) {
							if (ppcl.nodeName.equals("MARKUPS")) {
								calc.addSubNode(ppcl);
								missingMU += "Repair attempted \n";
							}
						}

					}
				}
			}
		}
		if (missingMU.length() > 0) {
			String msg = "Alert: Some of your Items have no Mark Up values.\n"
				+ missingMU
				+ "\nProject: " + toString()
				+ " - " + budget_Header.getStringValue("PROPNUM")
				+ "\nFile: " + this.getFileName() + "\n";
			// The context line tells whether the check was started from the main frame (a file
			// write) or from another component (item editing).
			if (c.equals(Global.mainFrameHome)) {
				msg += "Context: writing XML file.\n";
			} else {
				msg += "Context: editing PPItem.\n";
			}
			Exception_Dialog ed = new Exception_Dialog(Global.getParentWindow(c), new Exception(msg), "Missing Markups Exception");

		}

	}

	/**
	 * Loads legacy project data that was stored inside a job.
	 *
	 * @param budsptr a ParseXML document header
	 * @param job an existing job from which to extract quantities
	 */
	public boolean loadProjectXML(ParseXML budsptr, Job_Record_Data job) {
		// Imports project data stored inside a job: the header comes from the PIBDOC node of the
		// supplied tree, currency, metric, name and customer fields come from the job record, and
		// each BEGINBUDGET node becomes an item. Returns false, after a log dialog, if any of this
		// throws.
		System.out.println("Start loading legacy Project data from job: " + job.targetname + ", to project file: " + this.getFileName());
		openedFromJob = job;

		try {
			budget_Header = new Data_Record(budsptr.findFirst("PIBDOC"));
			setCurrency(job.job_Record.getStringValue("CURSYMBOL"), job.job_Record.getStringValue("RFQCURNCY"), "");
			budget_Header.setByteValue("METRIC", job.job_Record.getbyteValue("METRIC"));
			budget_Header.setValue("JOBCAT", job.job_Record.getStringValue("JOBCAT"));
			budget_Header.setValue("JOBDEPTNUM", job.job_Record.getStringValue("JOBDEPTNUM"));
			budget_Header.setValue("JOBDEPT", job.job_Record.getStringValue("JOBDEPT"));
			// The job's quantities fill options 1 to n in order and set the option count, so three
			// job quantities give three options.
			ArrayList qv = job.job_Record.getQuantitiesArrayList();
			for (int i = 0; i < qv.size(); i++) {
				legacyJobQuantities.setValueAt(i + 1, qv.get(i).toString());
			}
			setOptCount(qv.size());

			ArrayList brl = budsptr.findOccurancesOf("BEGINBUDGET", new ArrayList<ParseXML>());
			Data_Record nextBR = null;
			PIItem_Record br = null;
			Iterator brit = brl.iterator();
			while (brit.hasNext()) {
				nextBR = new Data_Record((ParseXML) brit.next());
				br = new PIItem_Record(nextBR, this);
				br.setValue("QBITEM", "Printing Services");
				// Every imported item receives the same attributes value, so all items start with
				// the job's quantities.
				br.quantities.attributes = legacyJobQuantities.attributes;
				projectItemList.add(br);
			}

			// The source job is added under its file name so it appears in the JOBLIST written
			// below.
			project_Job_List.put(job.targetname, job);
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Exception caught loading project XML");
			return false;
		}
		// Totals are computed before scanning so prices exist even when no further jobs are found.
		recalculateTotals();

		// add jobs referred to by quote calculator lines
		ArrayList allCalcLines = new ArrayList();
		// Collects every CALCLINE under each item; lines of calctype quote name the job they were
		// priced from in SRCJOB.
		for (int i = 0; i < projectItemList.size(); i++) {
			Data_Record pi = projectItemList.get(i);
			pi.getChildren().findOccurancesOf("CALCLINE", allCalcLines);
		}
		for (int i = 0; i < allCalcLines.size(); i++) {
			Project_Proposal_Calc_Line cl = (Project_Proposal_Calc_Line) allCalcLines.get(i);
			if (cl.getNodeParm("calctype").equals("quote")) {
				String jobFileName = cl.getNodeParm("SRCJOB");
				// Only named jobs not already in the project are loaded; a job whose file cannot
				// be loaded is reported and skipped rather than failing the import.
				if ((!project_Job_List.containsKey(jobFileName)) && (!jobFileName.equals(""))) {
					System.out.println("   Found job in CalcLines, not in Project, adding job: " + jobFileName);
					Job_Record_Data nextJob = new Job_Record_Data(jobFileName, null);
					if (loadJobRecord(nextJob)) {
						project_Job_List.put(jobFileName, nextJob);
					} else {
						JOptionPane.showMessageDialog(null, "Job: " + jobFileName
							+ " was refered to in the proposal cost calculation\n"
							+ "associated with the job you are loading. It has been skipped. You may\n"
							+ "want to edit the proposal if the job has been deleted.", "Problem loading jobe for cost calculation", JOptionPane.INFORMATION_MESSAGE);

					}
				}
			}
		}
		// Writes the job map into JOBLIST so the next read of this project reloads the same jobs.
		saveProjectJobList();
		System.out.println("Done loading legacy (pre-July-2008) Project data from job: " + job.targetname + ", to project file: " + this.getFileName());
		return true;
	}

	/**
	 * pulls name from jobcat
	 *
	 * @return budget_Header.getStringValue("JOBCAT")
	 */
	public String getProjectName() {
		return budget_Header.getStringValue("JOBCAT");
	}

	public void setProjectName(String name) {
		budget_Header.setValue("JOBCAT", name);
		// Renaming also pushes the new name to the jobs, which happens only while the project is
		// locked.
		updateJobsFromProject();
	}

	/**
	 *
	 * @param val include specs value
	 */
	public void setIncludeSpecs(String val) {
		// Only "Y" turns specifications on; any other value, blank included, stores 0.
		Byte nb = 0;
		if (val.equals("Y")) {
			nb = 1;
		}
		budget_Header.setValue("PROPIS", nb);
	}

	/**
	 *
	 * @param val include totals
	 */
	public void setIncludeTaxNTotals(String val) {
		Byte nb = 0;
		if (val.equals("Y")) {
			nb = 1;
		}
		budget_Header.setValue("INCTOTALP", nb);
	}

	public String getExtAcctInvID() {
		// The accounting record ID is read from EXTINVREC, falling back to the TxnID field.
		String TxnID = budget_Header.getStringValue("EXTINVREC");
		if (TxnID.isEmpty()) {
			TxnID = budget_Header.getStringValue("TxnID");
		}
		if (TxnID.isEmpty()) {
			TxnID = "";
		}
		return TxnID;
	}

	public String getCreatedDateString() {
		return Global.simpleDateFormat14.format(P3Util.getFileCreationDate(getFileName()));
	}

	public void setExtAcctInvID(String id) {
		budget_Header.setValue("EXTINVREC", id);
	}

	public int getExtAcctInvSync() {
		return budget_Header.getintValue("EXTINVSYNC");
	}

	public void setExtAcctInvSync(int status) {
		budget_Header.setValue("EXTINVSYNC", status);
	}

	/**
	 * Checks to see if invoice editing is blocked based on network rights,
	 * project status and external accounting sync status.
	 *
	 * @return 0 if not restricted
	 * @return 1 if user does not have edit rights
	 * @return 2 if current status exceeds invoice permissions
	 * @return 3 if external accounting system already has record of invoice
	 */
	public int isInvoiceEditingBlocked() {
		// check to see if user has editing rights
		if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ResaleEdit")) {
			return 1;
		}
		// Status positions come from list 20; any status at or after "Invoice Sent" in that list
		// blocks editing. The checks run in the documented order, so a user without rights gets 1
		// even when the status would also block.
		int iss = Data_Network.getPositionInListOfLabel(20, "Invoice Sent");
		int cstat = Data_Network.getPositionInListOfLabel(20, getStatusString());
		if (cstat >= iss) {
			return 2;
		}
		// Sync status 5 blocks only when the user is not allowed to update invoices in external
		// accounting.
		if (!user.allowExtAcctINVUpdates()) {
			if (getExtAcctInvSync() == 5) {
				return 3;
			}
		}
		return 0;
	}

	/**
	 * @return null if no assigned tax rate, and a Data_Row_TaxRate item if one
	 * has been set.
	 */
	public Data_Row_TaxRate getInvoiceTaxRateItem() {
		// A blank INVTAXID means no rate item; getInvTaxRate then falls back to the INVTAX text.
		String invtaxid = budget_Header.getStringValue("INVTAXID");
		if (!invtaxid.isEmpty()) {
			return dttr.getTaxRateItemByP3ID(invtaxid);
		}
		return null;
	}

	/**
	 * @return null if no assigned tax rate, and a Data_Row_TaxRate item if one
	 * has been set.
	 */
	public Data_Row_TaxRate getProposalTaxRateItem() {
		String invtaxid = budget_Header.getStringValue("PROPTAXID");
		if (!invtaxid.isEmpty()) {
			return dttr.getTaxRateItemByP3ID(invtaxid);
		}
		return null;
	}

	public double getInvTaxRate() {
		// A selected rate item overrides the INVTAX text; otherwise the text is turned into a rate
		// by Data_Row_TaxRate.getRate.
		Data_Row_TaxRate tri = getInvoiceTaxRateItem();
		if (tri != null) {
			return tri.getRate();
		}
		return Data_Row_TaxRate.getRate(budget_Header.getStringValue("INVTAX"));
	}

	public double getPropTaxRate() {
		Data_Row_TaxRate tri = getProposalTaxRateItem();
		if (tri != null) {
			return tri.getRate();
		}
		return Data_Row_TaxRate.getRate(budget_Header.getStringValue("PROPTAX"));
	}

	public boolean isActive() {
		return (budget_Header.getbyteValue("ACTIVE") == 1);
	}

	/**
	 * Deactivation asks for a completion date when none is set; reactivation leaves dates alone.
	 * Both log a history entry, which is stored only while the project is locked.
	 */
	public void setActiveStatus(Component c, boolean activeOn) {
		String logtext = "";
		if (activeOn) {
			budget_Header.setValue("ACTIVE", new Byte("1"));
			logtext = "Project Reactivated: \n";
		} else {
			budget_Header.setValue("ACTIVE", new Byte("0"));
			logtext = "Project Deactivated: \n";
			if (budget_Header.getStringValue("COMPDATE").equals("")) {
				if (!activeOn) {
					Object compDate = JOptionPane.showInputDialog(c,
						"There is no completion date set for this Project.\n"
						+ "Please confirm the completion date.\n"
						+ "Or, adjust it where necessary.",
						"Confirm Completion Date", JOptionPane.QUESTION_MESSAGE,
						null, null, user.dateFormat(Util_P3Dates.get_Todays_Text()));
					// Cancelling the input dialog returns null, and an empty reply is also
					// ignored, leaving COMPDATE blank; a reply is converted with dateEuro2US
					// before it is stored.
					if ((compDate != null) && (!compDate.equals(""))) {
						String cd = user.dateEuro2US(compDate.toString());
						budget_Header.setValue("COMPDATE", cd);
						logtext = logtext + "Completion Date Set to: " + compDate + "\n";
					}
				}
			}
		}
		logHistoryEntry(logtext);
	}

	/**
	 * Returns one line per job that blocks completing the project, or "" when none does. A job
	 * counts as done only if it is canceled or complete, has a completion date and is no longer
	 * active. Jobs are taken from values, so none are loaded here.
	 */
	public String checkForJobsCompletion() {
		String problems = "";
		Iterator<Job_Record_Data> jrdit = project_Job_List.values().iterator();
		Job_Record_Data next = null;
		while (jrdit.hasNext()) {
			next = jrdit.next();
			Byte status = next.getbyteValue("JOBSTATUS");
			// Objects.equals handles a null status byte without throwing.
			if (Objects.equals(Util_JobStatus.CANCELED, status) || Objects.equals(Util_JobStatus.COMPLETE, status)) {
				if (next.getDateValue("COMPDATE") == null) {
					problems += " - Job has empty Completed Date: " + next.toString() + "\n";
				} else if (next.isActive()) {
					problems += " - Job is still Active: " + next.toString() + "\n";
				}
			} else {
				problems += " - Job not Complete or Canceled: " + next.toString() + "\n";
			}
		}
		return problems;
	}

	/**
	 * Sets project customer and updates jobs
	 *
	 * @param customer source customer item. May be null to clear fields in sync
	 * with customer
	 */
	public boolean setCustomer(Data_Row_Customer customer) {
		boolean retval = true;
		// A null customer clears the customer and sales rep fields and resets both tax rates to
		// the user's default.
		if (customer == null) {
			budget_Header.setValue("JOBDEPTNUM", "");
			budget_Header.setValue("JOBDEPT", "");
			budget_Header.setValue("SALESREP", "");
			String rate = user.getDefaultTaxRate();
			budget_Header.setValue("PROPTAX", rate);
			budget_Header.setValue("INVTAX", rate);
		} else {
			budget_Header.setValue("JOBDEPTNUM", customer.getVal(0));
			budget_Header.setValue("JOBDEPT", customer.getVal(2));
			// Sales rep (column 22) and tax rate (column 31) are copied only when the customer has
			// them, so blanks keep the project's current values.
			String newRep = customer.getVal(22);
			if (!newRep.isEmpty()) {
				budget_Header.setValue("SALESREP", newRep);
			}
			String rate = customer.getVal(31);
			if (!rate.isEmpty()) {
				budget_Header.setValue("PROPTAX", rate);
				budget_Header.setValue("INVTAX", rate);
			}

		}
		// Customer changes reach the jobs only while the project is locked; the method returns
		// true in every case.
		updateJobsFromProject();
		return retval;
	}

	public boolean setSalesRep(String salesRep) {
		boolean retval = true;
		budget_Header.setValue("SALESREP", salesRep);
		updateJobsFromProject();
		return retval;
	}

	public boolean changeProjectOwner(String newOwner, boolean updateJobs) {
		// History is logged before writing, so the transfer entry is saved with the new owner;
		// logHistoryEntry records nothing unless the project is locked, but the write and table
		// rescan still run.
		String oldOwner = budget_Header.getStringValue("OWNER");
		budget_Header.setValue("OWNER", newOwner);
		String logtext = "Project Transferred: \n";
		logtext = logtext + "From: " + oldOwner + "\n";
		logtext = logtext + "To: " + newOwner + "\n";
		logHistoryEntry(logtext);
		this.writeFile();
		//we have to update the project list
		Data_TableProjects.get_Pointer().scanProject(null, this);
		// Jobs change owner only when asked and, inside updateJobsFromProject, only while the
		// project is locked and the enterprise SyncProjectJobOwner setting is not "N".
		if (updateJobs) {
			updateJobsFromProject();
		}
		return true;
	}

	public String getStatusString() {
		return user.networkdata.getPrjStatusLabel(this.getStatusByte());
	}

	public byte getStatusByte() {
		return budget_Header.getbyteValue("PRJSTATUS");
	}

	public void setStatus(String newStatusString, boolean logit) {
		// The label is mapped to its status key through the network data before the byte version
		// does the work.
		Byte b = user.networkdata.getPrjStatusKey(newStatusString);
		setStatus(b, logit);
	}

	public void setStatus(Byte newStatus, boolean logit) {
		// With the enterprise CHECK_PROJ_JOBS_COMPLETE setting at "Y", moving to status key 9 is
		// refused while checkForJobsCompletion reports problems; the dialog lists them and the
		// status is left unchanged.
		if (Data_User_Settings.getEnterpriseString("CHECK_PROJ_JOBS_COMPLETE").equalsIgnoreCase("Y")) {
			if (newStatus.intValue() == 9) {
				String problems = checkForJobsCompletion();
				if (!problems.isEmpty()) {
					JOptionPane.showMessageDialog(Global.mainFrameHome,
						"Some of the Jobs in this Project are not complete.\n\n" + problems + "\nPlease complete the Jobs before completing the project.", "Jobs Not Complete", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
		Byte oldStatus = budget_Header.getbyteValue("PRJSTATUS");
		budget_Header.setByteValue("PRJSTATUS", newStatus);
		// A history entry is written only when asked and the status actually changes.
		if (logit) {
			if (!oldStatus.equals(newStatus)) {
				String event = "Status changed to: '"
					+ user.networkdata.getPrjStatusLabel(newStatus)
					+ "' from: '"
					+ user.networkdata.getPrjStatusLabel(oldStatus)
					+ "'\n";
				logHistoryEntry(event);
			}
		}
	}

	/**
	 * Adds a string to the History Ends each entry with a line separator.
	 *
	 * @param event
	 */
	public boolean logHistoryEntry(String event) {
		// Entries are recorded only while the project is locked; the return value says whether one
		// was added.
		if (!isLocked()) {
			return false;
		}
		String logtext = user.getCurrentDateTimeString() + " - ";
		logtext = logtext + event;
		logtext = logtext + "By: " + user.user_Email + "\n\n";
		// New entries go in front, so HISTORY reads newest first; each is "date time - event"
		// followed by "By: email" and a blank line.
		budget_Header.setValue("HISTORY", logtext + budget_Header.getStringValue("HISTORY"));
		return true;
	}

	/// project and job connection and removal
	public boolean addJobToProject(String sourceFileName) {
		// The job is loaded from its file before the object version checks and links it.
		Job_Record_Data jrd = new Job_Record_Data(sourceFileName, null);
		jrd.load_Job_Record_From_File(sourceFileName);
		return addJobToProject(jrd);
	}

	/**
	 * Builds a job number for a new job in this project according to the
	 * enterprise job numbering policy.
	 *
	 * @return the proposal (or invoice) number, with the job count appended
	 * when the policy is 0, or blank when the policy is 2
	 */
	public String getNewJobNumber() {
		// Policy 2 gives a blank number. Any other policy uses PROPNUM, or INVNUM when that is
		// blank; policy 0 also appends "-" and one more than the current job count, so PROPNUM
		// "P100" with two jobs gives "P100-3". A project with neither number gets "".
		String newJobNum = "";
		int policy = user.networkdata.enterpriseData.getintValue("ProjectNewJobNumPolicy");
		if (policy != 2) {
			newJobNum = budget_Header.getStringValue("PROPNUM");
			if (newJobNum.equals("")) {
				newJobNum = budget_Header.getStringValue("INVNUM");
			}
			if (policy == 0) {
				if (!newJobNum.equals("")) {
					newJobNum = newJobNum + "-" + (project_Job_List.size() + 1);
				}
			}
		}
		return newJobNum;
	}

	/**
	 *
	 * @param jrd object representing Job to add. This object must be completely
	 * loaded prior to calling this method.
	 * @return
	 */
	public boolean addJobToProject(Job_Record_Data jrd) {
		// Refuses with a dialog when the project is not locked or the job is already in the map. A
		// job not already locked is loaded here, which also locks it because the project is
		// locked.
		boolean retval = false;
		if (!this.isLocked()) {
			JOptionPane.showMessageDialog(null, "This Project is not locked for modification.\n"
				+ "So the selected file cannot be added to it.", "Project Not Locked Error.", JOptionPane.ERROR_MESSAGE);
		} else if (project_Job_List.containsKey(jrd.targetname)) {
			JOptionPane.showMessageDialog(null, "The selected job is already part of the project.", "Job Already in Project Error", JOptionPane.ERROR_MESSAGE);
		} else {
			boolean preLocked = false;
			if (jrd.isLocked()) {
				preLocked = true;
			} else {
				loadJobRecord(jrd);
			}
			try {
				// A job may join only if it has no project or already names this one. Joining
				// copies name, customer and sales rep from the header, saves the job, adds it to
				// the map, rewrites JOBLIST and writes the project; the job stays locked along
				// with the project.
				if (jrd.getProjectFN().equals("") || jrd.getProjectFN().equals(this.getFileName())) {
					jrd.setProjectFN(this.getFileName());
					jrd.myProject = this;
					jrd.job_Record.setValue("JOBCAT", budget_Header.getStringValue("JOBCAT"));
					jrd.job_Record.setValue("JOBDEPTNUM", budget_Header.getStringValue("JOBDEPTNUM"));
					jrd.job_Record.setValue("JOBDEPT", budget_Header.getStringValue("JOBDEPT"));
					jrd.job_Record.setValue("SALESREP", budget_Header.getStringValue("SALESREP"));
					jrd.save_Job_Record_File();
					retval = true;
					project_Job_List.put(jrd.targetname, jrd);
					saveProjectJobList();
					this.writeFile();
				} else {
					JOptionPane.showMessageDialog(null, "The Job you selected: " + jrd.toString()
						+ " \nis currently attached to another Project and \ncannot be added to this Project."
						+ "\n\nYou will need to remove the job from the other \nProject prior to adding it to this one.",
						"Error: Job is already in a project.", JOptionPane.ERROR_MESSAGE);
					// A refused or failed add unlocks the job only when this method locked it.
					if (!preLocked) {
						jrd.unlock();
					}
				}
			} catch (Exception e) {
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Exception Adding Job to Project");
				if (!preLocked) {
					jrd.unlock();
				}
			}
		}
		return retval;
	}

	/**
	 *
	 * @param sourceFileName
	 * @return
	 */
	public boolean removeJobFromProject(String sourceFileName, Component c) {
		// Returns false when the job is not in the project. Otherwise the job must already be
		// locked or lockable before anything changes; the project is written without the job
		// first, then the job's project fields are cleared and saved.
		boolean retval = false;
		Job_Record_Data jrd = project_Job_List.get(sourceFileName);
		if (jrd == null) {
			return retval;
		}
		if (jrd.isLocked() || jrd.lockAndLoad()) {
			try {
				project_Job_List.remove(sourceFileName);
				saveProjectJobList();
				this.writeFile();
				jrd.job_Record.setValue("JOBCAT", "");
				jrd.setProjectFN("");
				jrd.myProject = null;
				jrd.save_Job_Record_File();
				retval = true;
			} catch (Exception e) {
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Exception Removing Job from Project");
			}
		} else {
			JOptionPane.showMessageDialog(c.getParent(),
				"Cannot remove the Job from project, because\n"
				+ "it cannot be locked for modification.",
				"Job Locking Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Reached after both success and exceptions, so the job lock is released either way; the
		// early return on a locking failure skips it.
		jrd.unlock();
		return retval;
	}

	/**
	 * Replaces the JOBLIST children with one JOBFN node per map key, in sorted key order. The
	 * nodes are built under a temporary holder so an existing JOBLIST node keeps its place in the
	 * header and only its children change.
	 */
	public void saveProjectJobList() {
		ParseXML rec = null;
		ParseXML jobfn = null;
		ParseXML holder = new ParseXML("holder");
		Iterator<String> jlit = project_Job_List.keySet().iterator();
		while (jlit.hasNext()) {
			jobfn = new ParseXML("JOBFN");
			jobfn.dataValue = jlit.next().toString();
			holder.addSubNode(jobfn);
		}
		rec = budget_Header.getFirstSubNode("JOBLIST");
		if (rec == null) {
			budget_Header.setValue("JOBLIST", holder.getChildren());
		} else {
			rec.setChildren(holder.getChildren());
		}
	}

	/**
	 * Stores "Y" or "N" and refreshes the colors at once.
	 */
	public void setReportBackgroundColor(boolean isOn) {
		if (isOn) {
			budget_Header.setValue("BACKGROUND", "Y");
		} else {
			budget_Header.setValue("BACKGROUND", "N");
		}
		loadReportBackgroundColors();
	}

	/**
	 * Loads background colors for reports from the budget header setting.
	 * Should only be called after data has been loaded into the budget header.
	 */
	private void loadReportBackgroundColors() {
		// Only "N" gives white rows; blank or any other value keeps the two grey shades.
		if (budget_Header.getStringValue("BACKGROUND").equals("N")) {
			colorA = "#ffffff";
			colorB = "#ffffff";
		} else {
			colorA = "#eeeeee";
			colorB = "#dddddd";
		}
	}

	/*
	 * Scales a width by the scale percentage.
	 *
	 * @param in
	 * @return
	 */
	public String scale(int in) {
		// Integer arithmetic: cw 75 at scale 80 gives 75 * 80 / 100 = 60, and at 100 the width is
		// unchanged. Scale 101 is the special case that yields a full-width value.
		if (scale == 101) {
			return "100%";
		}
		return ((in * scale / 100)) + "";
	}

	/**
	 *
	 * @param newCount
	 */
	public void setOptCount(int newCount) {
		// Values below 1 become 1, so a count set here always leaves at least one option column.
		if (newCount < 1) {
			newCount = 1;
		}
		this.optCount = newCount;
		budget_Header.setIntValue("optCount", optCount);
	}

	/**
	 *
	 * @return
	 */
	public int getOptCount() {
		return optCount;
	}

	/**
	 *
	 * @return
	 */
	public PIItem_Record getNewBudgetRecord() {
		// A new item with its own CALCULATOR node. The user's ProposalCPUChoice picks the
		// unit-price row: "M" and "12" give 12, "U" and "24" give 24, "14" and "22" give
		// themselves, and anything else gives 0, which hides the row.
		PIItem_Record retval = new PIItem_Record(null, this);
		String pcpuc = user.getGeneralSetting("ProposalCPUChoice");
		int cpu = 0;
		if (pcpuc.equals("M")) {
			cpu = 12;
		}
		if (pcpuc.equals("U")) {
			cpu = 24;
		}
		if (pcpuc.equals("12")) {
			cpu = 12;
		}
		if (pcpuc.equals("14")) {
			cpu = 14;
		}
		if (pcpuc.equals("22")) {
			cpu = 22;
		}
		if (pcpuc.equals("24")) {
			cpu = 24;
		}
		retval.setIntValue("DISPCPU", cpu);

		// The default is stored as markup. Under margin mode it is read as a margin and converted:
		// 20 becomes 0.2 / (1 - 0.2) = 0.25, stored as "25".
		String defpct = P3Util.cleanNumberString(getDefaultMarkup());
		if (user.isUsingProposalMargin()) {
			defpct = convertMargin2MarkUp(defpct);
		}
		// Writes the markup into indexes 0 through optCount, label column included.
		for (int i = 0; i < getOptCount() + 1; i++) {
			retval.markups.setValueAt(i, defpct);
		}
		// enterprise setting decides whether new items default to taxable
		boolean taxable = (Data_User_Settings.getEnterpriseString("SetNewItemsTaxable").equals("Y"));
		retval.setInvTaxable(taxable);
		retval.setPropTaxable(taxable);

		return retval;
	}

	/**
	 * Copies customer, name, owner, sales rep and project file name from the header into each job
	 * that differs, then saves and rescans changed jobs. Runs only while the project is locked; a
	 * job that cannot be locked is skipped.
	 */
	public void updateJobsFromProject() {
		if (!isLocked()) {
			return;
		}
		Iterator jit = project_Job_List.values().iterator();
		while (jit.hasNext()) {
			try {
				boolean saveit = false;
				Job_Record_Data nextJob = (Job_Record_Data) jit.next();
				if (nextJob.isLocked() || nextJob.lockAndLoad()) {
					// Each field is compared first so only jobs with a real difference are saved;
					// the job setters are called with false as their second argument.
					String custIndex = budget_Header.getStringValue("JOBDEPTNUM");
					if (!(custIndex.equals(nextJob.job_Record.getStringValue("JOBDEPTNUM")))) {
						saveit = true;
						nextJob.setCustomer(Data_TableCustomers.get_Pointer().getCustomerRecordByID(custIndex), false);
					}
					if (!(nextJob.job_Record.getStringValue("JOBCAT").equals(budget_Header.getStringValue("JOBCAT")))) {
						saveit = true;
						nextJob.setProjectName(budget_Header.getStringValue("JOBCAT"), false);
					}
					// Owner sync is skipped when the enterprise SyncProjectJobOwner setting is
					// "N"; the sales rep compare ignores case.
					if (!(nextJob.job_Record.getStringValue("CREATOR").equals(budget_Header.getStringValue("OWNER")))
						&& !(Data_User_Settings.getEnterpriseString("SyncProjectJobOwner").equals("N"))) {
						saveit = true;
						nextJob.changeJobOwner(budget_Header.getStringValue("OWNER"), false);
					}
					if (!(nextJob.job_Record.getStringValue("SALESREP").equalsIgnoreCase(budget_Header.getStringValue("SALESREP")))) {
						saveit = true;
						nextJob.setSalesRep(budget_Header.getStringValue("SALESREP"), false);
					}
					// A job without projectData is removed through the iterator, which keeps the
					// loop valid, and JOBLIST is rewritten at once.
					if (nextJob.projectData == null) {
						jit.remove();
						saveProjectJobList();
						saveit = true;
					} else {
						if (!(nextJob.projectData.getStringValue("PROJECTFILE").equals(this.getFileName()))) {
							saveit = true;
							nextJob.setProjectFN(this.getFileName());
						}
					}
					if (saveit) {
						nextJob.save_Job_Record_File();
						Data_TableJobs.get_Pointer().scanInJob(nextJob);
					}
				}

			} catch (Exception e) {
				// An exception on one job is logged and the loop moves on to the next.
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Exception Updating Job from Project");
			}
		}
	}

	/**
	 * Returns the page for a document type; update and file types return null. For RPT_REPORT the
	 * reportVars flags, indexed by the RPT_SUMMARY to RPT_BIDS_CPM constants, choose which
	 * sections are appended, in a fixed order.
	 */
	public P3HTML.WebPageDocument getReportContentPage(int docType, boolean[] reportVars) {
		P3HTML.WebPageDocument content;
		if (docType == RPT_PROPOSAL) {
			content = getPropHTMLNodes();
		} else if (docType == RPT_ORDER) {
			content = getAckHTMLNodes();
		} else if (docType == RPT_PACKSLIP) {
			content = getSlipHTMLNodes();
		} else if (docType == RPT_UPDATE) {
			content = null;
		} else if (docType == RPT_FILE) {
			content = null;
		} else if (docType == RPT_INVOICE) {
			content = getInvHTMLNodes();
		} else if (docType == RPT_REPORT) {
			content = new P3HTML.WebPageDocument("Project Report: " + toString());
			// 0=summary, 1=summary details, 2=P&L, 3=Rev/Cost Details, 4=History, 5=Bids
			int cpx = 0;
			// cpx picks the bid cost column: 0 none, 1 per unit, 2 per thousand; when both flags
			// are set, per thousand wins because it is checked last.
			if (reportVars[RPT_BIDS_CPU]) {
				cpx = 1;
			}
			if (reportVars[RPT_BIDS_CPM]) {
				cpx = 2;
			}

			if (reportVars[RPT_SUMMARY]) {
				content.addContent(getPropSummaryHTMLNodes(reportVars[RPT_SUMDET]));
			}
			if (reportVars[RPT_PANDL]) {
				content.addContent(getProjectProfitReport());
			}
			if (reportVars[RPT_REVCOST]) {
				content.addContent(getRevCostDetailHTMLNodes());
				// The revenue/cost table is wide, so its page switches to the wide layout.
				content.setToWidePage(true);
			}
			if (reportVars[RPT_HISTORY]) {
				content.addContent(getHistoryHTMLNodes());
			}
			if (reportVars[RPT_BIDS]) {
				content.addContent(getProjectJobBidsReport(reportVars[RPT_BIDS_SPECS], cpx));
			}
		} else {
			// Unknown types produce a page with a placeholder line rather than null.
			content = new P3HTML.WebPageDocument("Project Report: " + toString());
			content.addContent(new P3HTML.HTMLObject("No Document Type Selected"));
		}
		return content;
	}

	/**
	 * Converts a document type into a message type
	 *
	 * @param docType
	 * @return type, -1 if the document type is unknown.
	 */
	public static int getEMMessageType(int docType) {
		if (docType == RPT_PROPOSAL) {
			return 9;
		}
		if (docType == RPT_ORDER) {
			return 12;
		}
		if (docType == RPT_PACKSLIP) {
			return 10;
		}
		if (docType == RPT_UPDATE) {
			return 10;
		}
		if (docType == RPT_FILE) {
			return 0;
		}
		if (docType == RPT_INVOICE) {
			return 10;
		}
		if (docType == RPT_OWNERCHANGE) {
			return 11;
		}
		if (docType == RPT_REPORT) {
			return 0;
		}
		return -1;
	}

	public String getDocTypeLabel(int docType) {
		// Proposal, order, packing slip and invoice use enterprise labels 11 to 14; the other
		// known types use fixed words.
		if (docType == RPT_PROPOSAL) {
			return user.getEnterpriseLabel(11);
		} else if (docType == RPT_ORDER) {
			return user.getEnterpriseLabel(12);
		} else if (docType == RPT_PACKSLIP) {
			return user.getEnterpriseLabel(13);
		} else if (docType == RPT_INVOICE) {
			return user.getEnterpriseLabel(14);
		} else if (docType == RPT_REPORT) {
			return "Report";
		} else if (docType == RPT_UPDATE) {
			return "Update";
		} else if (docType == RPT_FILE) {
			return "File";
		} else if (docType == RPT_OWNERCHANGE) {
			return "Project Transferred";
		} else {
			return "";
		}
	}

	/**
	 * Gets human readable descriptions for reports. Used in page title and
	 * banner text.
	 *
	 * @param docType numeric report type.
	 * @return string label for title and banner text for report.
	 */
	public String getReportFullDescription(int docType) {
		// Builds "Project <label>: <number> - <name>". A proposal with PROPNUM "P100" named
		// "Brochures" under label "Proposal" gives "Project Proposal: P100 - Brochures"; invoices
		// use INVNUM instead.
		String reportLabel = getDocTypeLabel(docType);
		String num = "No Number";
		if ((docType == RPT_PROPOSAL)
			|| (docType == RPT_UPDATE)
			|| (docType == RPT_FILE)
			|| (docType == RPT_PACKSLIP)
			|| (docType == RPT_REPORT)
			|| (docType == RPT_OWNERCHANGE)
			|| (docType == RPT_ORDER)) {
			num = budget_Header.getStringValue("PROPNUM") + " - ";
		}
		if (docType == RPT_INVOICE) {
			num = budget_Header.getStringValue("INVNUM") + " - ";
		}
		return "Project " + reportLabel + ": " + num + toString();
	}

	public void recalculateTotals() {
		// New lines replace the old totals, so values from options beyond the current optCount do
		// not survive.
		totals[PROPTAXED] = new Project_Proposal_Calc_Line();
		totals[PROPNOTAX] = new Project_Proposal_Calc_Line();
		totals[PROPCOST] = new Project_Proposal_Calc_Line();
		totals[PROPGTOT] = new Project_Proposal_Calc_Line();
		totals[PROPTAX] = new Project_Proposal_Calc_Line();
		totals[PROPTOTANDTAX] = new Project_Proposal_Calc_Line();
		hasPropTax = false;
		invtotal = 0;
		invtaxabletot = 0;
		invtaxlinestot = 0;
		for (int i = 0; i < projectItemList.size(); i++) {
			PIItem_Record br = projectItemList.get(i);
			// Proposal items add cost and price for options 1 to optCount; the price goes to the
			// taxed or untaxed line by the item's TAXP flag.
			if (br.isOnProposal()) {
				boolean itemTaxed = br.getPropTaxable();
				for (int j = 1; j < optCount + 1; j++) {
					totals[PROPCOST].addToValueAt(j, br.costtotals.getValueAt(j));
					double price = br.prices.getValueAt(j);
					if (itemTaxed) {
						totals[PROPTAXED].addToValueAt(j, price);
						hasPropTax = true;
					} else {
						totals[PROPNOTAX].addToValueAt(j, price);
					}
				}
			}
			// Invoice lines whose EXTITEMID contains "Tax" count as tax lines, the rest as
			// revenue. The taxable flag is tested separately, so a taxable tax line is counted in
			// both invtaxlinestot and invtaxabletot.
			if (br.isOnInv()) {
				double amt = br.getInvPrice();
				if (br.isTaxLine()) {
					invtaxlinestot = invtaxlinestot + amt;
				} else {
					invtotal = invtotal + amt;
				}
				if (br.getInvTaxable()) {
					invtaxabletot = invtaxabletot + amt;
				}
			}

		}
		// update the totals
		double proptaxed = 0;
		double propnotax = 0;
		double tax = 0;
		// Per option: tax = taxed * proposal rate, grand total = taxed + untaxed, and the total
		// with tax adds the tax. Taxed 1000 and untaxed 200 at rate 0.08 give tax 80, grand total
		// 1200, and 1280 with tax.
		for (int j = 1; j < optCount + 1; j++) {
			proptaxed = totals[PROPTAXED].getValueAt(j);
			propnotax = totals[PROPNOTAX].getValueAt(j);
			tax = proptaxed * getPropTaxRate();
			totals[PROPTAX].setValueAt(j, tax);
			totals[PROPGTOT].setValueAt(j, proptaxed + propnotax);
			totals[PROPTOTANDTAX].setValueAt(j, proptaxed + propnotax + tax);
		}
		// Invoice totals are stored as text in the header so getStringValue tokens and the saved
		// file can read them. With 1200 of revenue, one 50 tax line and 1000 taxable at 0.08,
		// INVTOTALTAX is 50 + 80 = 130.
		budget_Header.setValue("INVTOTALREV", invtotal + "");
		budget_Header.setValue("INVTOTALTAX", invtaxlinestot + (invtaxabletot * getInvTaxRate()) + "");
	}

	public double getTotalRevenue() {
		double amt = 0;
		try {
			// Blank or unparseable values give 0.
			amt = Double.parseDouble(budget_Header.getStringValue("INVTOTALREV"));
		} catch (Exception e) {
		}
		return amt;
	}

	public double getTotalTaxDue() {
		double amt = 0;
		try {
			amt = Double.parseDouble(budget_Header.getStringValue("INVTOTALTAX"));
		} catch (Exception e) {
		}
		return amt;
	}

	public double getTotalRevWTax() {
		double out = (getTotalRevenue() + getTotalTaxDue());
		return out;
	}

	public String getTotalB4TaxFormatted(String currencySymbol) {
		double val = getTotalRevenue();
		return currencySymbol + moneyFormat.format(val);
	}

	public String getTotalTaxFormatted(String currencySymbol) {
		double val = getTotalTaxDue();
		return currencySymbol + moneyFormat.format(val);
	}

	public String getTotalWTaxFormatted(String currencySymbol) {
		double val = getTotalRevenue() + getTotalTaxDue();
		return currencySymbol + moneyFormat.format(val);
	}

	public Data_Row_Customer getCustRecord() {
		// Customer lookup by the JOBDEPTNUM key; callers test the result for null before use.
		String projectCustKey = budget_Header.getStringValue("JOBDEPTNUM");
		Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
		return dtc.getCustomerRecordByID(projectCustKey);
	}

	public String getCustAddress() {
		Data_Row_Customer client = getCustRecord();
		// "&nbsp;" keeps the address cell from collapsing when no customer is found.
		String custaddress = "&nbsp;";
		if (client != null) {
			custaddress = Util_HTML.composeAddress(client.getVal(3), client.getVal(4), client.getVal(2), client.getVal(5), client.getVal(6),
				client.getVal(7), client.getVal(8), client.getVal(9), client.getVal(10), "", "", "");
		}
		return custaddress;
	}

	public P3HTML.HTMLObject getInvInfoBlock() {
		// Returns an h6 heading with the project name followed by a span sibling of preformatted
		// "label: <b>value</b><br />" lines. Labels come from custom labels 14, 19 and 20, and a
		// field with an empty value adds no line.
		P3HTML.HTMLObject block = new P3HTML.HTMLObject("h6", budget_Header.getStringValue("JOBCAT"));

		P3HTML.HTMLObject invInfo = new P3HTML.HTMLObject("span", "");
		invInfo.alreadyHTMLEncoded = true;
		block.getLastPeer().setNext(invInfo);
		String content = budget_Header.getStringValue("INVNUM");
		String label = user.networkdata.getCustomLabelValue(14);
		label = label + "&nbsp;Number";
		if (content.length() > 0) {
			invInfo.dataValue = invInfo.dataValue + label + ": <b>" + content + "</b><br />";
		}
		content = user.dateFormat(budget_Header.getStringValue("INVDATE"));
		label = user.networkdata.getCustomLabelValue(14);
		label = label + "&nbsp;Date";
		if (content.length() > 0) {
			invInfo.dataValue = invInfo.dataValue + label + ": <b>" + content + "</b><br />";
		}
		content = budget_Header.getStringValue("INVPONUM");
		label = user.networkdata.getCustomLabelValue(19);
		if (content.length() > 0) {
			invInfo.dataValue = invInfo.dataValue + label + ": <b>" + content + "</b><br />";
		}
		label = user.networkdata.getCustomLabelValue(20);
		content = budget_Header.getStringValue("CUSTACCTCODE");
		if (content.length() > 0) {
			invInfo.dataValue = invInfo.dataValue + label + ": <b>" + content + "</b><br />";
		}
		// add Customer Account Code
		if (Data_User_Settings.getEnterpriseString("CustAcctCodeOnInvoices").equals("Y")) {
			// With CustAcctCodeOnInvoices at "Y", the customer's column 19 is added under custom
			// label 23.
			Data_Row_Customer cust = this.getCustRecord();
			if (cust != null) {
				content = cust.getVal(19);
				label = user.networkdata.getCustomLabelValue(23);
				if (content.length() > 0) {
					invInfo.dataValue = invInfo.dataValue + label + ": <b>" + content + "</b><br />";
				}
			}
		}
		return block;
	}

	/**
	 * Same layout as the invoice block, with the given title before "Number" and the proposal
	 * date.
	 */
	private P3HTML.HTMLObject getPropInfoBlock(String title) {
		P3HTML.HTMLObject block = new P3HTML.HTMLObject("h6", budget_Header.getStringValue("JOBCAT"));

		P3HTML.HTMLObject propInfo = new P3HTML.HTMLObject("span", "");
		propInfo.alreadyHTMLEncoded = true;
		block.getLastPeer().setNext(propInfo);
		String content = budget_Header.getStringValue("PROPNUM");
		String label = title + "&nbsp;Number";
		if (content.length() > 0) {
			propInfo.dataValue = propInfo.dataValue + label + ": <b>" + content + "</b><br />";
		}
		content = user.dateFormat(budget_Header.getStringValue("PROPDATE"));
		label = "Date";
		if (content.length() > 0) {
			propInfo.dataValue = propInfo.dataValue + label + ": <b>" + content + "</b><br />";
		}

		return block;
	}

	/**
	 * Uses today's date rather than a stored one, with fixed labels for the PO number and account
	 * code.
	 */
	private P3HTML.HTMLObject getAckInfoBlock() {
		P3HTML.HTMLObject block = new P3HTML.HTMLObject("h6", budget_Header.getStringValue("JOBCAT"));

		P3HTML.HTMLObject info = new P3HTML.HTMLObject("span", "");
		info.alreadyHTMLEncoded = true;
		block.getLastPeer().setNext(info);
		String content = budget_Header.getStringValue("PROPNUM");
		String label = user.getEnterpriseLabel(11) + "&nbsp;Number";
		if (content.length() > 0) {
			info.dataValue = info.dataValue + label + ": <b>" + content + "</b><br />";
		}
		content = user.getCurrentDateString();
		label = "Date";
		if (content.length() > 0) {
			info.dataValue = info.dataValue + label + ": <b>" + content + "</b><br />";
		}
		content = budget_Header.getStringValue("INVPONUM");
		label = "Customer&nbsp;PO&nbsp;Number";
		if (content.length() > 0) {
			info.dataValue = info.dataValue + label + ": <b>" + content + "</b><br />";
		}
		content = budget_Header.getStringValue("CUSTACCTCODE");
		label = "Customer&nbsp;Account&nbsp;Code";
		if (content.length() > 0) {
			info.dataValue = info.dataValue + label + ": <b>" + content + "</b><br />";
		}
		// add Customer Account Code
		if (Data_User_Settings.getEnterpriseString("CustAcctCodeOnInvoices").equals("Y")) {
			Data_Row_Customer cust = this.getCustRecord();
			if (cust != null) {
				content = cust.getVal(19);
				label = user.networkdata.getCustomLabelValue(23);
				if (content.length() > 0) {
					info.dataValue = info.dataValue + label + ": <b>" + content + "</b><br />";
				}
			}
		}
		return block;
	}

	public P3HTML.HTMLObject getDocumentHeader(String type, String title) {
		// A plain div stands in when the type matches none of the four names; packing slips reuse
		// the invoice block.
		P3HTML.HTMLObject docInfo = new P3HTML.HTMLObject("div");
		if (type.equals("Proposal")) {
			docInfo = getPropInfoBlock(title);
		} else if (type.equals("Acknowledgment")) {
			docInfo = getAckInfoBlock();
		} else if (type.equals("Invoice")) {
			docInfo = getInvInfoBlock();
		} else if (type.equals("PackingSlip")) {
			docInfo = getInvInfoBlock();
		}
		return P3HTML.getDocHeader("Prepared By", user.getMyAddress(), "Prepared For", getCustAddress(), title, docInfo.getXML());
	}

	public P3HTML.HTMLObject getDocumentTerms(String type) {
		// Terms & Conditions
		String terms = "";
		// Returns null when both payment terms and the type's terms text are blank; otherwise a
		// table with one row for each that is present. Only "Invoice" and "Proposal" bring terms
		// text.
		String pmtterms = this.getPaymentTerms();
		String termsTC = "";
		if (type.equals("Invoice")) {
			termsTC += budget_Header.getStringValue("INVTC");
		} else if (type.equals("Proposal")) {
			termsTC += budget_Header.getStringValue("PROPTC");
		}
		if (!(termsTC.trim().isEmpty() && pmtterms.trim().isEmpty())) {
			P3HTML.Table tncblock = new P3HTML.Table();
			tncblock.setCSSClass("p3doc-report-table");
			P3HTML.Row row = new P3HTML.Row();
			row.addCell("Terms & Conditions");
			tncblock.thead.addSubNode(row);

			if (!pmtterms.trim().isEmpty()) {
				row = new P3HTML.Row();
				P3HTML.Cell c = row.addCell(user.getEnterpriseLabel(2) + ": <b>"
					+ P3Util.encodeToHtmlText(pmtterms, true, false) + "</b><br />");
				c.alreadyHTMLEncoded = true;
				tncblock.tbody.addRow(row);
			}
			if (!termsTC.trim().isEmpty()) {
				row = new P3HTML.Row();
				P3HTML.Cell c = row.addCell(P3Util.encodeToHtmlText(termsTC, true, true));
				c.alreadyHTMLEncoded = true;
				tncblock.tbody.addRow(row);
			}
			return tncblock;
		}
		return null;
	}

	public P3HTML.WebPageDocument getInvHTMLNodes() {
		// Enterprise label 14 names the invoice, with a fixed fallback when blank; INVNOTES, when
		// present, goes before the item table.
		String bannerText = user.getEnterpriseLabel(14);
		if (bannerText.equals("")) {
			bannerText = "PROJECT INVOICE";
		}
		P3HTML.WebPageDocument pageHTML = new P3HTML.WebPageDocument(bannerText + ": " + toString());
		pageHTML.addContent(P3HTML.getBanner(bannerText));
		pageHTML.addContent(getDocumentHeader("Invoice", bannerText));

		String introText = budget_Header.getStringValue("INVNOTES");
		if (!introText.isEmpty()) {
			pageHTML.addContent(new P3HTML.HTMLObject("div", introText).setProperty("class", "document-intro"));
		}

		pageHTML.addContent(getInvItemsHTML(true));

		// Terms & Conditions
		pageHTML.addContent(getDocumentTerms("Invoice"));
		return pageHTML;
	}

	public P3HTML.WebPageDocument getSlipHTMLNodes() {
		String title = user.getEnterpriseLabel(13);
		if (title.equals("")) {
			title = "Packing Slip";
		}
		P3HTML.WebPageDocument pageHTML = new P3HTML.WebPageDocument(title + ": " + toString());
		pageHTML.addContent(P3HTML.getBanner(title));

		pageHTML.addContent(getDocumentHeader("PackingSlip", title));

		// Packing slips list items and quantities without prices and end with a signature block.
		pageHTML.addContent(getInvItemsHTML(false));

		pageHTML.addContent(getSignatureLine());
		return pageHTML;
	}

	private P3HTML.HTMLObject getSignatureLine() {
		// Two header cells at 75% and 25%, then one body cell spanning both with blank lines and a
		// rule to sign on.
		P3HTML.Table sigblock = new P3HTML.Table();
		P3HTML.THead sigblockTH = new P3HTML.THead();
		P3HTML.TBody sigblockTB = new P3HTML.TBody();
		sigblock.addSubNode(sigblockTH);
		sigblock.addSubNode(sigblockTB);

		P3HTML.Row row = new P3HTML.Row();
		row.addCell("Received By").setProperty("width", "75%");
		row.addCell("Date").setProperty("width", "25%");
		sigblockTH.addSubNode(row);

		row = new P3HTML.Row();
		P3HTML.Cell c = (P3HTML.Cell) row.addCell("<br /><br /><br /><hr />").setProperty("colspan", "2");
		c.alreadyHTMLEncoded = true;
		sigblockTB.addSubNode(row);
		return sigblock;
	}

	public P3HTML.WebPageDocument getAckHTMLNodes() {
		// Order confirmations show priced items followed by the specifications block when PROPIS
		// is set.
		String title = user.getEnterpriseLabel(12);
		if (title.equals("")) {
			title = "Order Confirmation";
		}
		P3HTML.WebPageDocument pageHTML = new P3HTML.WebPageDocument(title + ": " + toString());
		pageHTML.addContent(P3HTML.getBanner(title));
		pageHTML.addContent(getDocumentHeader("Acknowledgment", title));

		pageHTML.addContent(getInvItemsHTML(true));

		pageHTML.addContent(getSpecsBlock());
		return pageHTML;
	}

	public P3HTML.HTMLObject getInvItemsHTML(boolean showPrices) {
		// Lists the items that are on the invoice, with tax flag, rate and amount only when prices
		// are shown; the footer then shows tax detail and the total due.
		String currencySymbol = P3Util.convertUnicodeCharsToHTML(getCurrencySymbol());
		P3HTML.Table items = new P3HTML.Table();
		items.setProperty("class", "invoice-body");

		// creates main Header
		P3HTML.Row row = new P3HTML.Row();
		row.setProperty("class", "invoice-line");
		row.addCell("Item Description");
		row.addCell("Quantity");
		if (showPrices) {
			// adds price information
			row.addCell("Tax");
			row.addCell("Rate");
			row.addCell("Amount");
		}
		items.addHeadRow(row);

		for (int i = 0; i < projectItemList.size(); i++) {
			PIItem_Record br = projectItemList.get(i);
			if (br.isOnInv()) {
				row = new P3HTML.Row();
				row.setProperty("class", "invoice-line");
				P3HTML.Cell c = row.addCell("").setHTMLText(P3Util.encodeToHtmlText(br.getStringValue("ITEMNAME"), true, true));
				c.alreadyHTMLEncoded = true;
				c = row.addCell("").setHTMLText(br.getInvQtyFormatted());
				c.alreadyHTMLEncoded = true;
				if (showPrices) {
					c = row.addCell("").setHTMLText(br.getInvTaxableText());
					c.alreadyHTMLEncoded = true;
					c = row.addCell("").setHTMLText(br.getInvRateFormatted(currencySymbol));
					c.alreadyHTMLEncoded = true;
					c = row.addCell("").setHTMLText(br.getInvPriceFormatted(currencySymbol));
					c.alreadyHTMLEncoded = true;
				}
				items.addBodyRow(row);
			}
		}

		// Adds footer with total details if showing prices
		if (showPrices) {
			// Totals are recomputed first so the footer matches the rows just listed.
			this.recalculateTotals();
			// Tax lines get their own subtotal rows. Label cells span 4 columns so each amount
			// lines up under the Amount column.
			if (invtaxlinestot > 0) {
				row = items.addFootRow(null);
				row.setProperty("class", "invoice-line");
				row.addCell("Total without Taxes").setProperty("colspan", "4");
				P3HTML.Cell c = row.addCell(currencySymbol + moneyFormat.format(invtotal));
				c.alreadyHTMLEncoded = true;
				row = items.addFootRow(null);
				row.setProperty("class", "invoice-line");
				row.addCell("Tax from line item(s)").setProperty("colspan", "4");
				c = row.addCell(currencySymbol + moneyFormat.format(invtaxlinestot));
				c.alreadyHTMLEncoded = true;
			}
			if (invtaxabletot > 0) {
				Data_Row_TaxRate tri = getInvoiceTaxRateItem();
				// With a split rate item the taxable total is taxed in two rows at rates A and B;
				// with a single rate item one row is shown; with no rate item selected no tax row
				// is added.
				if ((tri != null) && (tri.isSplitRate())) {
					// split the tax total into separate lines for rate A & B
					row = items.addFootRow(null);
					row.setProperty("class", "invoice-line");
					row.addCell("Tax " + tri.getLabelA()).setProperty("colspan", "4");
					P3HTML.Cell c = row.addCell(currencySymbol + moneyFormat.format(invtaxabletot * tri.getRateA()) + "");
					c.alreadyHTMLEncoded = true;
					row = items.addFootRow(null);
					row.setProperty("class", "invoice-line");
					row.addCell("Tax " + tri.getLabelB()).setProperty("colspan", "4");
					c = row.addCell(currencySymbol + moneyFormat.format(invtaxabletot * tri.getRateB()) + "");
					c.alreadyHTMLEncoded = true;
				} else {
					if (tri != null) {
						row = items.addFootRow(null);
						row.setProperty("class", "invoice-line");
						row.addCell("Tax " + tri.getLabel()).setProperty("colspan", "4");
						P3HTML.Cell c = row.addCell(currencySymbol + moneyFormat.format(invtaxabletot * tri.getRate()));
						c.alreadyHTMLEncoded = true;
					}
				}
			}
			// adds total line
			row = items.addFootRow(null);
			// The total due is revenue plus tax from the header values just stored by
			// recalculateTotals.
			row.setProperty("class", "invoice-line");
			row.addCell("").setHTMLText("<B>Total Due</B>").setProperty("colspan", "4");
			row.addCell("").setHTMLText("<B>" + getTotalWTaxFormatted(currencySymbol) + "</B>");
		}

		return items;
	}

	public P3HTML.WebPageDocument getPropHTMLNodes() {
		// Builds the proposal page in order: optional order link, banner, header block, BGTNOTES
		// intro, item table, specifications and terms.
		String bannerText = user.getEnterpriseLabel(11);
		if (bannerText.equals("")) {
			bannerText = "PROJECT PROPOSAL";
		}
		P3HTML.WebPageDocument pageHTML = new P3HTML.WebPageDocument(bannerText + ": " + toString());

		// create URL Link item if preference set.
		if (budget_Header.getbyteValue("SHOWPROPURL") == 1) {
			// The link table is added only when SHOWPROPURL is 1. getResponseURL may create and
			// store a response key in the header, so building this page can change the project.
			String accentColor = user.networkdata.getAccentColor();
			String accentColorText = user.networkdata.getAccentColorText();
			P3HTML.Table linkTable = new P3HTML.Table();
			linkTable.setStyle("width:100%; height: 40px; ");
			P3HTML.Row linkRow = linkTable.addBodyRow(null);
			P3HTML.Cell linkCell = linkRow.addCell("");
			linkCell.setStyle("width:30%");
			linkCell = linkRow.addCell("");
			linkCell.setStyle("width:40%;");
			linkCell.setStyle("font-size: large;");
			linkCell.setStyle("font-weight: bolder;");
			linkCell.setStyle("text-align:center;");
			linkCell.setStyle("border-radius: 20px;");
			linkCell.setStyle("background:" + accentColor + ";");
			linkCell = linkRow.addCell("");
			linkCell.setStyle("width:30%");
			P3HTML.HTMLObject linkA = new P3HTML.HTMLObject("A", "Place Order Here");
			linkA.setProperty("href", getResponseURL());
			linkA.setStyle("color:" + accentColorText + ";");
			linkCell.addSubNode(linkA);

			pageHTML.addContent(linkTable);
		}

		pageHTML.addContent(P3HTML.getBanner(bannerText));
		pageHTML.addContent(getDocumentHeader("Proposal", bannerText));

		String introText = budget_Header.getStringValue("BGTNOTES");
		if (!introText.isEmpty()) {
			pageHTML.addContent(new P3HTML.HTMLObject("div", introText).setProperty("class", "document-intro"));
		}

		pageHTML.addContent(getPropItemsHTML(bannerText));

		// Include specs if set
		pageHTML.addContent(getSpecsBlock());
		// terms & conditions go here.
		pageHTML.addContent(getDocumentTerms("Proposal"));
		return pageHTML;
	}

	private P3HTML.HTMLObject getSpecsBlock() {
		// Shown only when PROPIS is 1 and there is at least one job; the first job in sorted key
		// order supplies the specifications, and its shipping table follows as a sibling node.
		if ((budget_Header.getbyteValue("PROPIS") == 1) && (!project_Job_List.isEmpty())) {
			Job_Record_Data job = project_Job_List.get(project_Job_List.firstKey());

			P3HTML.Table specblock = new P3HTML.Table();
			specblock.setProperty("width", "100%");
			specblock.setProperty("class", "job-specifications");
			specblock.addHeadRow(null).addCell("Specifications").setProperty("colspan", "3");
			specblock.addBodyRow(JobSpecString.getSpecRows(job));

			specblock.setNext(JobSpecString.getShippingTable(job, false));
			return specblock;
		}
		return null;
	}

	public void eraseExtAcctData() {
		// Clears the links to the external accounting record on the header and on every item, and
		// resets sync status to "0".
		budget_Header.setValue("EXTJOB", "");
		budget_Header.setValue("EXTINVREC", "");
		budget_Header.setValue("EXTINVVER", "");
		budget_Header.setValue("EXTINVSYNC", "0");
		PIItem_Record nextLine;
		for (int i = 0; i < projectItemList.size(); i++) {
			nextLine = projectItemList.get(i);
			nextLine.setValue("EXTINVLINE", "");
		}
	}

	public String getLinkURL() {
		// Without a customer a message string is returned instead of a link.
		if (budget_Header.getStringValue("JOBDEPTNUM").equals("")) {
			return "No Customer Selected";
		}
		// A hosted base address is used, its test variant when the user's remote path names the
		// test host, and an enterprise CustomDomain overrides both.
		String urlstr = "https://proposals.example";
		if (user.getRemotePath().toLowerCase().contains("test.proposals.example")) {
			urlstr = "https://test.proposals.example";
		}
		String customDomain = user.networkdata.enterpriseData.getValue1stSubNode("CustomDomain");
		if (!customDomain.equals("")) {
			urlstr = customDomain;
		}

		String respScript = "/p3script/p3proposal.php";
		String custIndex = budget_Header.getStringValue("JOBDEPTNUM"); //the ID of the tied customer.
		// The hash covers customer index, file name and a salt derived from the file name, so the
		// same customer and project always give the same link.
		String shibolet = custIndex + getFileName() + generateSalt();
		String hash = generateProposalHash(shibolet);

		// The id parameter is the user's customer id joined directly with the customer index.
		return urlstr + respScript + "?id=" + user.custid + custIndex + "&hash=" + hash;
	}

	/**
	 * Builds the order response URL for this project.
	 *
	 * @return the url from enterprise settings, with a unique key added for
	 * this project
	 */
	public String getResponseURL() {
		// The URL is the enterprise response_url followed by the key and "/order". The key is
		// created once and stored with MustValidateResponseKey set, so later calls give the same
		// URL; the change is saved with the next write.
		String response_url = Data_User_Settings.getEnterpriseString("response_url");
		String response_key = budget_Header.getStringValue("ResponseKey");
		if (response_key.isEmpty()) {
			response_key = getRandomHexString(12);
			budget_Header.setValue("ResponseKey", response_key);
			budget_Header.setValue("MustValidateResponseKey", "Y");
		}
		response_url += response_key + "/order";
		return response_url;
	}

	public String getRandomHexString(int numchars) {
		// Appends hex strings of random ints until there are enough characters, then cuts to
		// length. Each int gives 1 to 8 hex digits, so 12 characters usually takes two ints, for
		// example 8 + 8 = 16 trimmed to 12.
		SecureRandom r = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		while (sb.length() < numchars) {
			sb.append(Integer.toHexString(r.nextInt()));
		}

		return sb.toString().substring(0, numchars);
	}

	public String generateSalt() {
		// The first 24 hex characters of the file name's digest, so the salt depends only on the
		// file name.
		String encodedSalt = generateProposalHash(this.getFileName());
		return encodedSalt.substring(0, 24);
	}

	public String generateProposalHash(String shibolet) {

		StringBuilder sb = new StringBuilder();

		try {
			// SHA-512 gives 64 bytes, written as 128 lowercase hex characters; getBytes uses the
			// platform default charset. If digesting throws, the error is logged and whatever has
			// been built, possibly "", is returned.
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			md.update(shibolet.getBytes());

			byte byteData[] = md.digest();

			//convert the bytes to hex format
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
				// keeping the zero padding: byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
		} catch (Exception io) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), io, "generateSHA256(): Exception");
		}
		return sb.toString();
	}

	public P3HTML.HTMLObject getPropItemsHTML(String bannerText) {
		// options are transposed into rows if more than 4
		boolean transposeGrids = optCount > 4;
		// More than four options flips each price grid so the options run down the rows.
		P3HTML.Table items = new P3HTML.Table();
		items.setProperty("class", "proposal-body");
		P3HTML.Row row = new P3HTML.Row();
		items.addHeadRow(row);
		row.addCell("Item Description").setProperty("colspan", "2");
		row.addCell("Price Information");
		for (int i = 0; i < projectItemList.size(); i++) {
			PIItem_Record br = projectItemList.get(i);
			if (br.isOnProposal()) {
				row = new P3HTML.Row();
				row.setProperty("class", "proposal-line");
				String srcurl = br.getStringValue("ImageURL");
				// With a valid image URL the row gets an image cell requesting a 200-pixel width
				// plus a name cell; otherwise the name cell spans both columns.
				if (P3Util.isValidURL(srcurl)) {
					P3HTML.HTMLObject img = new P3HTML.HTMLObject("img");
					img.setProperty("src", srcurl + "?width=200");
					row.addCell("").addSubNode(img);
					P3HTML.Cell c = row.addCell("").setHTMLText(P3Util.encodeToHtmlText(br.getStringValue("ITEMNAME"), true, true));
					c.alreadyHTMLEncoded = true;
				} else {
					P3HTML.Cell c = row.addCell("").setHTMLText(P3Util.encodeToHtmlText(br.getStringValue("ITEMNAME"), true, true));
					c.setProperty("colspan", "2");
					c.alreadyHTMLEncoded = true;
				}
				row.addCell("").setChildren(br.getPriceGrid(transposeGrids));
				items.addBodyRow(row);
			}
		}

		// Adds footer only if not including totals
		if (budget_Header.getbyteValue("INCTOTALP") == 0) {
			// Totals are recomputed before the summary footer so it matches the rows above.
			recalculateTotals();
			row = new P3HTML.Row();
			items.addFootRow(row);
			row.addCell(bannerText + " Summary").setProperty("colspan", "2");
			row.addCell("").setChildren(getTaxNTotalsGrid(transposeGrids));
		}

		return items;
	}

	private P3HTML.HTMLObject getItemImage(PIItem_Record item) {
		// Returns an img node asking for a 150-pixel width, or null when the URL is not valid.
		String srcurl = item.getStringValue("ImageURL");
		if (!P3Util.isValidURL(srcurl)) {
			return null;
		}
		P3HTML.HTMLObject retval = new P3HTML.HTMLObject("img");
		srcurl += "?width=150";
		retval.setProperty("src", srcurl);
		return retval;
	}

	private boolean checkItemQuantitiesAllTheSame() {
		// Empty or single-item lists count as the same. The first item's quantities are the
		// reference even if it is invoice-only, later items are compared only when on the
		// proposal, and any exact mismatch ends the check.
		if (projectItemList.size() < 2) {
			return true;
		}
		double[] qtys = new double[optCount + 1];
		PIItem_Record rec1 = projectItemList.get(0);
		for (int c = 1; c < optCount + 1; c++) {	// fill in quantities from the first row.
			qtys[c] = rec1.quantities.getValueAt(c);
		}
		for (int i = 1; i < projectItemList.size(); i++) {
			PIItem_Record br = projectItemList.get(i);
			if (br.isOnProposal()) {
				for (int c = 1; c < (optCount + 1); c++) {
					if (qtys[c] != br.quantities.getValueAt(c)) { // compares to first item quantities, if different - exit.
						return false;
					}
				}
			}
		}
		return true;
	}

	public P3HTML.Row getOptionsRow() {
		// The first cell is the label column; each option cell reads "Option n", right-aligned.
		P3HTML.Row row = new P3HTML.Row();
		row.addCell("").setProperty("width", scale(cw + 35));
		for (int i = 1; i < optCount + 1; i++) {
			row.addCell("").setHTMLText(OPTIONSTR + "&nbsp;" + i).setAlign("RIGHT").setProperty("width", scale(cw));
		}
		return row;
	}

	/**
	 * Builds the tax and totals grid shown at the bottom of a proposal.
	 *
	 * @return the grid, or null if there are no items
	 */
	public P3HTML.Table getTaxNTotalsGrid(boolean transposeGrid) {
		// cellValues[i][k] holds option i (0 is the label column) for row kind k: 0 quantity, 1
		// untaxed, 2 taxable, 3 tax A, 4 tax B, 5 total, 6 unit price. The rows are then laid out
		// either normally or transposed. Returns null when there are no items.
		if (projectItemList.isEmpty()) {
			return null;
		}
		String currencySymbol = P3Util.convertUnicodeCharsToHTML(getCurrencySymbol());
		boolean hasTaxes = false;
		boolean hasNonTaxItems = false;
		String taxLblA = "";
		String taxLblB = "";
		boolean isSplitTax = false;
		double splitRatioA = 1.0;
		// Tax is split between two rates by ratio A, rate A over the full rate. With rate 0.13 and
		// rate A 0.05 the ratio is about 0.385, so 130 of tax shows as 50 and 80. Without a rate
		// item the ratio stays 1 and the B row is hidden.
		Data_Row_TaxRate tri = getProposalTaxRateItem();
		if (tri != null) {
			isSplitTax = tri.isSplitRate();
			splitRatioA = tri.getRateA() / tri.getRate();
			taxLblA = tri.getLabelA();
			taxLblB = tri.getLabelB();
		}
		boolean allItemsHaveSameQtys = checkItemQuantitiesAllTheSame();

		PIItem_Record rec1 = projectItemList.get(0);
		// The first item's DISPCPU decides the unit-price row, which is shown only when all
		// proposal items share the same quantities.
		int displayPPU = rec1.getintValue("DISPCPU");
		NumberFormat ppumFormat = rec1.getUnitCostFormat(displayPPU);
		boolean showPPUM = ((displayPPU > 0) && allItemsHaveSameQtys);

		String[][] cellValues = new String[optCount + 1][7];

		// column headers
		if (allItemsHaveSameQtys) {
			cellValues[0][0] = "Quantities";
		} else {
			if (transposeGrid) {
				cellValues[0][0] = "";
			} else {
				cellValues[0][0] = "";
			}
		}
		cellValues[0][1] = "Untaxed&nbsp;Amount";
		cellValues[0][2] = "Taxable&nbsp;Amount";
		cellValues[0][3] = "Tax&nbsp;" + taxLblA;
		cellValues[0][4] = "Tax&nbsp;" + taxLblB;
		cellValues[0][5] = "<b>Total&nbsp;Price</b>";
		if (showPPUM) {
			cellValues[0][6] = rec1.dtmTotals.getValueAt(6, 0).toString();
		}

		// values for quantities and pricing
		for (int i = 1; i < (optCount + 1); i++) {
			//qty
			if (allItemsHaveSameQtys) {
				cellValues[i][0] = quantityFormat.format(rec1.quantities.getValueAt(i));
			} else {
				if (transposeGrid) {
					cellValues[i][0] = "";
				} else {
					cellValues[i][0] = "";
				}
			}
			// hasNonTaxItems and hasTaxes, gathered over all options, decide which rows appear:
			// the untaxed row needs both, the taxable and tax rows need hasTaxes.
			if (totals[PROPNOTAX].getValueAt(i) > 0) {
				hasNonTaxItems = true;
			}
			//non-taxable
			cellValues[i][1] = currencySymbol + moneyFormat.format(totals[PROPNOTAX].getValueAt(i));
			//taxable
			cellValues[i][2] = currencySymbol + moneyFormat.format(totals[PROPTAXED].getValueAt(i));
			//Item Tax Total
			cellValues[i][3] = currencySymbol + moneyFormat.format(totals[PROPTAX].getValueAt(i) * splitRatioA);
			cellValues[i][4] = currencySymbol + moneyFormat.format(totals[PROPTAX].getValueAt(i) * (1 - splitRatioA));

			//proposal Total w/ tax
			cellValues[i][5] = "<b>" + currencySymbol + moneyFormat.format(totals[PROPTOTANDTAX].getValueAt(i)) + "</b>";
			if (showPPUM) {
				// Unit price of the total with tax, scaled by 1000 for per-thousand codes: a total
				// of 1130 on 5000 units with DISPCPU 12 gives 0.226 * 1000 = 226.
				double ppum = totals[PROPTOTANDTAX].getValueAt(i) / rec1.quantities.getValueAt(i);
				if (rec1.isPerThousand(displayPPU)) {
					ppum = ppum * 1000;
				}
				cellValues[i][6] = currencySymbol + ppumFormat.format(ppum);
			}
			if (totals[PROPTAX].getValueAt(i) > 0) {
				hasTaxes = true;
			}
		}

		// build the table
		P3HTML.Table grid = new P3HTML.Table();
		grid.setProperty("class", "line-details");
		// Normal layout: one row per row kind, one cell per option.
		if (!transposeGrid) { // normal orientation
			P3HTML.Row row = grid.addRow();
			for (int c = 0; c < (optCount + 1); c++) {
				row.addCell("").setHTMLText(cellValues[c][0]);
			}
			if (hasTaxes) {
				if (hasNonTaxItems) {
					row = grid.addRow();
					for (int c = 0; c < (optCount + 1); c++) {
						row.addCell("").setHTMLText(cellValues[c][1]);
					}
				}
				row = grid.addRow();
				for (int c = 0; c < (optCount + 1); c++) {
					row.addCell("").setHTMLText(cellValues[c][2]);
				}
				row = grid.addRow();
				for (int c = 0; c < (optCount + 1); c++) {
					row.addCell("").setHTMLText(cellValues[c][3]);
				}
				if (isSplitTax) {
					row = grid.addRow();
					for (int c = 0; c < (optCount + 1); c++) {
						row.addCell("").setHTMLText(cellValues[c][4]);
					}
				}
			}
			row = grid.addRow();
			for (int c = 0; c < (optCount + 1); c++) {
				row.addCell("").setHTMLText(cellValues[c][5]);

			}
			if (showPPUM) {
				row = grid.addRow();
				for (int c = 0; c < (optCount + 1); c++) {
					row.addCell("").setHTMLText(cellValues[c][6]);
				}
			}
		} else {// transpose the row/column orientation of the table
			// Transposed layout: one row per option, one cell per row kind, with the same kinds
			// shown as in the normal layout.
			for (int r = 0; r < (optCount + 1); r++) {
				P3HTML.Row row = grid.addRow();
				row.addCell("").setHTMLText(cellValues[r][0]);
				if (hasTaxes) {
					if (hasNonTaxItems) {
						row.addCell("").setHTMLText(cellValues[r][1]);
					}
					row.addCell("").setHTMLText(cellValues[r][2]);
					row.addCell("").setHTMLText(cellValues[r][3]);
					if (isSplitTax) {
						row.addCell("").setHTMLText(cellValues[r][4]);
					}
				}
				row.addCell("").setHTMLText(cellValues[r][5]);
				if (showPPUM) {
					row.addCell("").setHTMLText(cellValues[r][6]);
				}
			}
		}
		return grid;
	}

	/**
	 * Builds a grid of proposal totals per option.
	 *
	 * @return the totals grid
	 */
	public ParseXML getTotalsGrid() {
		// Reads the totals array without recomputing, so recalculateTotals must have run first.
		// Tax rows depend on hasPropTax, and the untaxed row appears only when some option has a
		// nonzero untaxed amount.
		String currencySymbol = P3Util.convertUnicodeCharsToHTML(getCurrencySymbol());
		P3HTML.Table grid = new P3HTML.Table();
		grid.setPadSpaceBorder(2, 0, 0).setStyle(P3HTML.styleSans(10));

		grid.setChildren(getOptionsRow());
		if (hasPropTax) {
			double untaxedtot = 0;
			for (int i = 1; i < optCount + 1; i++) {
				untaxedtot += totals[PROPNOTAX].getValueAt(i);
			}
			if (untaxedtot != 0) {
				P3HTML.Row row = grid.addRow();
				row.addCell("").setHTMLText("<B>Untaxed&nbsp;Amount</B>");
				for (int i = 1; i < optCount + 1; i++) {
					row.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(totals[PROPNOTAX].getValueAt(i)) + "</B>").setAlign("RIGHT");
				}
			}
			P3HTML.Row row = grid.addRow();
			row.addCell("").setHTMLText("Taxable&nbsp;Amount");
			for (int i = 1; i < optCount + 1; i++) {
				row.addCell(currencySymbol + moneyFormat.format(totals[PROPTAXED].getValueAt(i))).setAlign("RIGHT").alreadyHTMLEncoded = true;
			}
			Data_Row_TaxRate tri = getProposalTaxRateItem();
			if ((tri != null) && (tri.isSplitRate())) {
				// Split rates scale each option's tax by rate A and rate B over the full rate;
				// otherwise one tax row is labelled with the PROPTAX text.
				double splitRatioA = tri.getRateA() / tri.getRate();
				row = grid.addRow();
				row.addCell("").setHTMLText("Tax&nbsp;" + tri.getLabelA());
				for (int i = 1; i < optCount + 1; i++) {
					row.addCell(currencySymbol + moneyFormat.format(totals[PROPTAX].getValueAt(i) * splitRatioA)).setAlign("RIGHT").alreadyHTMLEncoded = true;
				}
				double splitRatioB = tri.getRateB() / tri.getRate();
				row = grid.addRow();
				row.addCell("").setHTMLText("Tax&nbsp;" + tri.getLabelB());
				for (int i = 1; i < optCount + 1; i++) {
					row.addCell(currencySymbol + moneyFormat.format(totals[PROPTAX].getValueAt(i) * splitRatioB)).setAlign("RIGHT").alreadyHTMLEncoded = true;
				}
			} else {
				row = grid.addRow();
				row.addCell("").setHTMLText("Tax&nbsp;" + budget_Header.getStringValue("PROPTAX"));
				for (int i = 1; i < optCount + 1; i++) {
					row.addCell(currencySymbol + moneyFormat.format(totals[PROPTAX].getValueAt(i))).setAlign("RIGHT").alreadyHTMLEncoded = true;
				}
			}
		}
		P3HTML.Row row = grid.addRow();
		row.addCell("").setHTMLText("<B>Total&nbsp;Price</B>");
		for (int i = 1; i < optCount + 1; i++) {
			row.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(totals[PROPTOTANDTAX].getValueAt(i)) + "</B>").setAlign("RIGHT");
		}
		return grid;
	}

	/**
	 * Builds the proposal summary report section.
	 *
	 * @return
	 */
	public P3HTML.HTMLObject getPropSummaryHTMLNodes(boolean showDetails) {
		// Reads the totals array as last computed. With details on, each calculator line of each
		// proposal item becomes a row labelled with its 1-based item number, and values that
		// cannot be parsed show as 0.
		String currencySymbol = P3Util.convertUnicodeCharsToHTML(getCurrencySymbol());
		P3HTML.HTMLObject retval = new P3HTML.HTMLObject("p");
		retval.setProperty("class", "p3doc-text-heading");
		retval.dataValue = "Project Proposal Summary: " + this.getProjectName();

		P3HTML.Table grid = new P3HTML.Table();
		grid.setProperty("class", "proposal-body");
		grid.addHeadRow(getOptionsRow());

		if (showDetails) {
			PIItem_Record br;
			for (int i = 0; i < projectItemList.size(); i++) {
				br = projectItemList.get(i);
				if (br.isOnProposal()) {
					// Also sets hasPropTax as a side effect, reading TAXP directly.
					boolean itemTaxed = (br.getbyteValue("TAXP") == 1);
					if (itemTaxed) {
						hasPropTax = true;
					}
					// Starts at 1 because row 0 of the calculator model is the quantities row.
					int cr = 1;
					while (cr < br.dtmCalculator.getRowCount()) {
						P3HTML.Row row1 = new P3HTML.Row();
						grid.addBodyRow(row1);
						P3HTML.Cell cell = row1.addCell("Item " + (i + 1) + ": " + (br.dtmCalculator.getValueAt(cr, 0) + ""));
						if (itemTaxed) {
							cell.dataValue = cell.dataValue + " (taxable)";
						}
						for (int j = 1; j < optCount + 1; j++) {
							double dval = 0;
							try {
								String s = P3Util.cleanNumberString(br.dtmCalculator.getValueAt(cr, j).toString());
								dval = Double.parseDouble(s);
							} catch (Exception e) {
							}
							row1.addCell(Global.moneyFormat.format(dval));
						}
						cr++;
					}
				}
			}

		}

		P3HTML.Row row1 = new P3HTML.Row();
		grid.addBodyRow(row1);
		row1.addCell("").setHTMLText("<B>Estimated&nbsp;Expenses</B>");
		for (int i = 1; i < optCount + 1; i++) {
			row1.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(totals[PROPCOST].getValueAt(i)) + "</B>");
		}
		row1 = new P3HTML.Row();
		grid.addBodyRow(row1);
		row1.addCell("").setHTMLText("<B>Proposed&nbsp;Price&nbsp;(no&nbsp;tax)</B>");
		for (int i = 1; i < optCount + 1; i++) {
			row1.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(totals[PROPGTOT].getValueAt(i)) + "</B>");
		}
		row1 = new P3HTML.Row();
		grid.addBodyRow(row1);
		row1.addCell("").setHTMLText("<B>Gross&nbsp;Profit</B>");
		for (int i = 1; i < optCount + 1; i++) {
			row1.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(totals[PROPGTOT].getValueAt(i) - totals[PROPCOST].getValueAt(i)) + "</B>").setAlign("RIGHT");
		}
		row1 = new P3HTML.Row();
		grid.addBodyRow(row1);
		row1.addCell("").setHTMLText("<B>Profit&nbsp;Margin</B>");
		for (int i = 1; i < optCount + 1; i++) {
			double val = 0;
			// Margin is 100 * (price - cost) / price, left at 0 when the price is 0: price 1000
			// and cost 750 give 25.00%.
			if (totals[PROPGTOT].getValueAt(i) != 0) {
				val = 100 * (totals[PROPGTOT].getValueAt(i) - totals[PROPCOST].getValueAt(i)) / totals[PROPGTOT].getValueAt(i);
			}
			row1.addCell("").setHTMLText("<B>" + moneyFormat.format(val) + "%</B>");
		}

		row1 = new P3HTML.Row();
		grid.addBodyRow(row1);
		row1.addCell("").setHTMLText("<B>Taxes</B>");
		for (int i = 1; i < optCount + 1; i++) {
			row1.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(totals[PROPTAX].getValueAt(i)) + "</B>");
		}
		row1 = new P3HTML.Row();
		grid.addBodyRow(row1);
		row1.addCell("").setHTMLText("<B>Proposed&nbsp;Price&nbsp;(with&nbsp;tax)</B>");
		for (int i = 1; i < optCount + 1; i++) {
			row1.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(totals[PROPTOTANDTAX].getValueAt(i)) + "</B>");
		}
		P3HTML.Div div = new P3HTML.Div("");
		div.setProperty("class", "p3doc-round-corner-wrap");
		div.setChildren(grid);
		// The grid wrapper is chained after the heading paragraph so both render in sequence.
		retval.getLastPeer().setNext(div);
		return retval;
	}

	public P3HTML.HTMLObject getHistoryHTMLNodes() {
		P3HTML.HTMLObject retval = new P3HTML.HTMLObject("p");
		retval.setProperty("class", "p3doc-text-heading");
		retval.dataValue = "Project History: " + this.getProjectName();
		// HISTORY is shown as stored, newest entry first.
		P3HTML.Div div = new P3HTML.Div(budget_Header.getStringValue("HISTORY"));
		div.setProperty("class", "p3doc-round-corner-wrap");
		retval.setNext(div);
		return retval;
	}

	public P3HTML.HTMLObject getProjectJobBidsReport(boolean includeSpec, int cpx) {
		P3HTML.HTMLObject retval = new P3HTML.HTMLObject("p");
		retval.setProperty("class", "p3doc-text-heading");
		retval.dataValue = "Project Job Bidding Report: " + this.getProjectName();
		// comparison report display settings
		int[] settings = new int[30];
		// Fixed display settings passed to the comparison report; only index 14 varies, taking the
		// cpx value chosen by the caller.
		settings[1] = 12;
		settings[13] = 1;
		settings[15] = 1;
		settings[14] = cpx;
		settings[19] = -1;
		settings[18] = -1;
		settings[0] = -2;
		Iterator jlit = project_Job_List.values().iterator();
		while (jlit.hasNext()) {
			Job_Record_Data job = (Job_Record_Data) jlit.next();
			// Bid comparisons are added only for users with the ViewBids right; otherwise the
			// result holds only the heading.
			if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "ViewBids")) {
				P3HTML.Div div = new P3HTML.Div("");
				div.setProperty("class", "p3doc-round-corner-wrap");

				div.addSubNode(JobSpecString.buildComparisonReport(job, settings));
				// add reporting keys
				div.addSubNode(new P3HTML.Div("** Savings Opportunity = Average - Lowest Bid").setProperty("style", "float:left;"));
				if (job.hasIPC()) {
					div.addSubNode(new P3HTML.Div("* Implied Price Calculation").setProperty("style", "float:right;"));
				}
				if (includeSpec) {
					div.addSubNode(JobSpecString.getSpecsAndShippingBlock(job));
				}

				// Each job block is appended after the last node in the chain, keeping sorted job
				// order.
				retval.getLastPeer().setNext(div);
			}
		}

		return retval;
	}

	public P3HTML.HTMLObject getJobCostGrid(boolean includeSpec, int cpx) {
		// Builds a table with a heading block and, for each job, a supplier/cost header table and
		// optionally its specification rows; specifications are skipped for assortment jobs.
		P3HTML.Table grid = new P3HTML.Table();
		P3HTML.Table labelTable = new P3HTML.Table();
		P3HTML.Row row = labelTable.addRow();
		row.addCell("Project Job Bidding Report");

		row = labelTable.addRow();
		row.addCell("Project: " + this.getProjectName());

		row = grid.addRow();
		P3HTML.Cell cell2 = row.addCell("");
		cell2.setChildren(labelTable);

		Iterator jlit = project_Job_List.values().iterator();
		while (jlit.hasNext()) {
			P3HTML.Table bidsTable;
			bidsTable = new P3HTML.Table();

			Job_Record_Data job = (Job_Record_Data) jlit.next();

			P3HTML.Row bidRow = bidsTable.addRow();
			P3HTML.Cell bidCell = bidRow.addCell("Job: " + job.toString());
			bidCell.setProperty("colspan", "2");
			bidRow = bidsTable.addRow();
			bidCell = bidRow.addCell("Supplier");
			bidCell = bidRow.addCell("Cost Info");

			row = grid.addRow();
			bidCell = row.addCell("");
			bidCell.setChildren(bidsTable);

			P3HTML.Table specTable = new P3HTML.Table();
			P3HTML.Row specRow = specTable.addRow();
			P3HTML.Cell specCell = specRow.addCell("Specifications for Job: " + job.toString());
			specCell.setProperty("colspan", "3");

			if (includeSpec) {
				if (!job.dataRFQMatrix.assortment) {
					specRow.setNext(JobSpecString.getSpecRows(job));
					row = grid.addRow();
					specCell = row.addCell("");
					specCell.setChildren(specTable);
				}
			}
		}

		return grid;
	}

	public String getOrderAuthorizationText() {
		// One line per non-blank authorization field, each ending with a newline; a fixed message
		// when all are blank.
		String retval = "";
		if (budget_Header.getStringValue("CUSTAUTH").length() > 0) {
			retval += "Order Authorized by:" + budget_Header.getStringValue("CUSTAUTH") + "\n";
		}
		if (budget_Header.getStringValue("CUSTAUTHTYPE").length() > 0) {
			retval += "Authorization type:" + budget_Header.getStringValue("CUSTAUTHTYPE") + "\n";
		}
		if (budget_Header.getStringValue("INVPONUM").length() > 0) {
			retval += "Customer Purchase Order:" + budget_Header.getStringValue("INVPONUM") + "\n";
		}
		if (budget_Header.getStringValue("CUSTACCTCODE").length() > 0) {
			retval += "Customer Accounting Code:" + budget_Header.getStringValue("CUSTACCTCODE") + "\n";
		}
		if (budget_Header.getStringValue("CUSTAUTHCMT").length() > 0) {
			retval += "Authorization Comment:\n" + budget_Header.getStringValue("CUSTAUTHCMT") + "\n";
		}
		if (retval.length() == 0) {
			retval = "No Order Authorization Information.";
		}
		return retval;
	}

	public P3HTML.HTMLObject getRevCostDetailHTMLNodes() {
		P3HTML.HTMLObject retval = new P3HTML.HTMLObject("p");
		retval.setProperty("class", "p3doc-text-heading");
		retval.dataValue = "Project Revenue Cost Details: " + this.getProjectName();

		// refresh(true) fills the report-only row positions read below.
		otm.refresh(true);
		P3HTML.Table grid = new P3HTML.Table();
		grid.setProperty("class", "proposal-body");

		P3HTML.Row lblrow = new P3HTML.Row();
		// Each header cell stacks the two label arrays with a line break and takes its alignment
		// from colalign.
		for (int c = 0; c < costReptCols.length; c++) {
			String val = lblsH1[costReptCols[c]] + "<br />" + lblsH2[costReptCols[c]];
			lblrow.addCell(val).setAlign(colalign[costReptCols[c]]).alreadyHTMLEncoded = true;
		}
		grid.addHeadRow(lblrow);

		P3HTML.Row row1;
		int rc = otm.getRowCount();
		for (int r = 0; r < rc; r++) {
			row1 = new P3HTML.Row();
			for (int c = 0; c < costReptCols.length; c++) {
				row1.addCell(otm.getValueAt(r, costReptCols[c]).toString());
			}
			// the last three rows are the totals
			if (r < rc - 3) {
				// Rows from OrderTableModel end with three total rows (Total, Tax, Total + Tax),
				// which go into the footer.
				grid.addBodyRow(row1);
			} else {
				grid.addFootRow(row1);
			}
		}

		P3HTML.Div div = new P3HTML.Div("");
		div.setProperty("class", "p3doc-round-corner-wrap");
		div.setChildren(grid);
		retval.getLastPeer().setNext(div);
		return retval;
	}

	public P3HTML.HTMLObject getProjectProfitReport() {
		// One row per job with PO quantity, PO amount and actual cost, then totals, invoice
		// revenue, gross profit and margin, and tax rows when tax is due.
		String currencySymbol = P3Util.convertUnicodeCharsToHTML(getCurrencySymbol());
		P3HTML.HTMLObject retval = new P3HTML.HTMLObject("p");
		retval.setProperty("class", "p3doc-text-heading");
		retval.dataValue = "Project Profit Report: " + this.getProjectName();

		P3HTML.Table grid = new P3HTML.Table();
		grid.setProperty("class", "proposal-body");
		P3HTML.Row row = new P3HTML.Row();
		row.addCell("").setHTMLText("<B>Jobs</B>");
		row.addCell("").setHTMLText("<B>PO Quantity</B>").setAlign("RIGHT");
		row.addCell("").setHTMLText("<B>PO Amount</B>").setAlign("RIGHT");
		row.addCell("").setHTMLText("<B>Actual Amount</B>").setAlign("RIGHT");
		grid.addHeadRow(row);
		double poTotal = 0;
		double actualTotal = 0;

		Job_Record_Data nextJob;
		Iterator jlit = project_Job_List.values().iterator();
		while (jlit.hasNext()) {
			nextJob = (Job_Record_Data) jlit.next();
			int ordQuant = 0;
			double ordPrice = 0;
			double costTotal = nextJob.jrcm.costTotal;

			try {
				// ORDQUANT is parsed as an integer, so a value with a decimal point counts as 0;
				// ORDPRICE accepts decimals.
				ordQuant = Integer.parseInt(nextJob.job_Record.getStringValue("ORDQUANT"));
			} catch (NumberFormatException e) {
			}
			try {
				ordPrice = Double.parseDouble(nextJob.job_Record.getStringValue("ORDPRICE"));
			} catch (NumberFormatException e) {
			}
			row = new P3HTML.Row();
			row.addCell(nextJob.toString());
			row.addCell(quantityFormat.format(ordQuant));
			row.addCell(currencySymbol + moneyFormat.format(ordPrice)).alreadyHTMLEncoded = true;
			row.addCell(currencySymbol + moneyFormat.format(costTotal)).alreadyHTMLEncoded = true;
			grid.addBodyRow(row);
			poTotal = poTotal + ordPrice;
			actualTotal = actualTotal + costTotal;
		}
		row = new P3HTML.Row();
		row.addCell("").setHTMLText("<B>Total Cost</B>");
		row.addCell("").setHTMLText(" &nbsp;");
		row.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(poTotal) + "</B>");
		row.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(actualTotal) + "</B>");
		grid.addBodyRow(row);
		//Profit info
		double invoiceRev = this.getTotalRevenue();
		double invoiceTax = this.getTotalTaxDue();
		row = new P3HTML.Row();
		// The revenue label says taxes are excluded only when there is tax.
		if (invoiceTax > 0) {
			row.addCell("").setHTMLText("<B>Order/Invoice Total (before taxes)</B>");
		} else {
			row.addCell("").setHTMLText("<B>Order/Invoice Total</B>");
		}
		row.addCell("").setHTMLText(" &nbsp;");
		row.addCell("").setHTMLText(" &nbsp;");
		row.addCell("").setHTMLText("<B>" + this.getTotalB4TaxFormatted(currencySymbol) + "</B>");
		grid.addBodyRow(row);

		row = new P3HTML.Row();
		row.addCell("").setHTMLText("<B>Gross Profit</B>");
		row.addCell("").setHTMLText(" &nbsp;");
		row.addCell("").setHTMLText(" &nbsp;");
		double gpval = 0;
		// Profit and margin stay 0 unless both revenue and actual cost are nonzero: revenue 2000
		// and actual cost 1500 give 500 and 25.00%.
		if (invoiceRev != 0 && actualTotal != 0) {
			gpval = invoiceRev - actualTotal;
		}
		row.addCell("").setHTMLText("<B>" + currencySymbol + moneyFormat.format(gpval) + "</B>");
		grid.addBodyRow(row);

		row = new P3HTML.Row();
		row.addCell("").setHTMLText("<B>Profit Margin</B>");
		row.addCell("").setHTMLText(" &nbsp;");
		row.addCell("").setHTMLText(" &nbsp;");
		double gppval = 0;
		if (invoiceRev != 0 && actualTotal != 0) {
			gppval = 100 * (invoiceRev - actualTotal) / invoiceRev;
		}
		row.addCell("").setHTMLText("<B>" + moneyFormat.format(gppval) + "%</B>");
		grid.addBodyRow(row);

		if (invoiceTax > 0) {
			row = new P3HTML.Row();
			row.addCell("").setHTMLText("<B>Taxes</B>");
			row.addCell("").setHTMLText(" &nbsp;");
			row.addCell("").setHTMLText(" &nbsp;");
			row.addCell("").setHTMLText("<B>" + this.getTotalTaxFormatted(currencySymbol) + "</B>");
			grid.addBodyRow(row);

			row = new P3HTML.Row();
			row.addCell("").setHTMLText("<B>Invoice Total (including taxes)</B>");
			row.addCell("").setHTMLText(" &nbsp;");
			row.addCell("").setHTMLText(" &nbsp;");
			row.addCell("").setHTMLText("<B>" + this.getTotalWTaxFormatted(currencySymbol) + "</B>");
			grid.addBodyRow(row);
		}

		P3HTML.Div div = new P3HTML.Div("");
		div.setProperty("class", "p3doc-round-corner-wrap");
		div.setChildren(grid);
		retval.getLastPeer().setNext(div);
		return retval;
	}

	/**
	 * Returns label for Length units based on metric setting
	 *
	 * @return
	 */
	public String getLengthUnitLabel() {
		// Unit labels follow the project's METRIC byte.
		return Global.getLengthUnitLabel(budget_Header.getbyteValue("METRIC"));
	}

	public String getWeightUnitLabel() {
		return Global.getWeightUnitLabel(budget_Header.getbyteValue("METRIC"));
	}

	public boolean isMetric() {
		return Global.isMetric(budget_Header.getbyteValue("METRIC"));
	}

	/**
	 *
	 * @return budget_Header.getStringValue("JOBCAT")
	 */
	@Override
	public String toString() {
		// The project name, JOBCAT, doubles as its display name in titles, dialogs and logs.
		return budget_Header.getStringValue("JOBCAT");
	}

	public PIItem_Record duplicate(PIItem_Record oldItem) {
		// Deep copy of the item and its children, added at the end of the list. The invoice-only
		// flag and the identity, cost, job and supplier links are cleared so the copy is a
		// proposal item with no external links; its ID stays blank until getID(true).
		Data_Record newDR = (new Data_Record(oldItem.getCloneOfMeAndChildren()));
		PIItem_Record newItem = new PIItem_Record(newDR, this);
		this.projectItemList.add(newItem);
		newItem.setInvoiceOnly((byte) 0);
		newItem.setValue("EXTINVLINE", "");
		newItem.setValue("SELPROPOP", "");
		newItem.setValue("ID", "");
		newItem.setValue("COST", "");
		newItem.setValue("JOBID", "");
		newItem.setValue("SUPPLIERID", "");
		return newItem;
	}

	/**
	 * One line item wrapping a BEGINBUDGET node. Quantities, markups and fixed markups live in its
	 * CALCULATOR child, while cost totals, gross profit, prices and unit prices are derived per
	 * option by setColumnValues; the two table models read and edit these lines for the item
	 * editor.
	 */
	public class PIItem_Record extends Data_Record {

		/**
		 * CALCLINE cost lines in file order; calculator model row n is entry n - 1.
		 */
		ArrayList<Project_Proposal_Calc_Line> calcLines = new ArrayList<Project_Proposal_Calc_Line>();
		/**
		 * quantities, markups and markupsfixed are attached to the CALCULATOR node and saved; the
		 * other lines below are recomputed from them.
		 */
		Project_Proposal_Calc_Line quantities = new Project_Proposal_Calc_Line(3, "CALCQUANTS", "Quantity");
		Project_Proposal_Calc_Line costtotals = new Project_Proposal_Calc_Line(3, "COSTTOTAL", "Cost Base Total");
		Project_Proposal_Calc_Line markups = new Project_Proposal_Calc_Line(6, "MARKUPS", "Markup %");
		Project_Proposal_Calc_Line markupsfixed = new Project_Proposal_Calc_Line(3, "MARKUPSFIXED", "Markup ");
		Project_Proposal_Calc_Line grossprofit = new Project_Proposal_Calc_Line(3, "GROSSPROFIT", "Gross Profit");
		Project_Proposal_Calc_Line prices = new Project_Proposal_Calc_Line(3, "PRICE", "Price");
		Project_Proposal_Calc_Line ppu = new Project_Proposal_Calc_Line(4, "PPU", "Price per Unit");
		Project_Proposal_Calc_Line ppm = new Project_Proposal_Calc_Line(4, "PPM", "Price per 1000");
		/**
		 * Filled by OrderTableModel.refresh and returned by getStringValue for the PROPCOST,
		 * PORDERCOST and ACTUALCOST tokens.
		 */
		double proposalCost = 0;	// caches calculated costs when Project requests them.
		double purchaseCost = 0; // caches purchase costs when Project requests them.
		double actualCost = 0; // caches actual costs when Project requests them.
		/**
		 * Both models are created at the end of the constructor; getPriceGrid and getHTMLNodes
		 * read their labels.
		 */
		CalculatorTableModel dtmCalculator = null;	// Datamodel for the cost calculator
		TotalsTableModel dtmTotals = null;		// Datamodel for the totals
		/**
		 * Owning project, used for the item list in getID and passed to paper calculators.
		 */
		Data_Project project;

		public PIItem_Record(Data_Record input, Data_Project inproj) {
			// Starts as an empty BEGINBUDGET node; loadItemData then wraps the supplied node, or a
			// new CALCULATOR holding the three stored lines is added.
			super("BEGINBUDGET");
			this.project = inproj;

			if (input != null) {
				loadItemData(input);
			} else {
				super.setValue("CALCULATOR", "");
				ParseXML calculator = super.getChildren().findFirst("CALCULATOR");
				calculator.addSubNode(quantities);
				calculator.addSubNode(markups);
				calculator.addSubNode(markupsfixed);
			}

			// The price label notes taxability from TAXP; the totals model refreshes it on each
			// read.
			if (getbyteValue("TAXP") == 1) {
				prices.setNodeParm("label", PRICESTR + "(Taxable)");
			} else {
				prices.setNodeParm("label", PRICESTR);
			}

			// Derived values are computed for every option before the models are built; column 0
			// is skipped inside setColumnValues.
			for (int i = 0; i < getOptCount() + 1; i++) {
				setColumnValues(i);
			}

			dtmCalculator = new CalculatorTableModel();
			dtmTotals = new TotalsTableModel();
		}

		/**
		 * Scans item for Calculator Lines using Rate Cards & then returns these.
		 * @return returns list with zero items unless Rate Lines are in place.
		 */
		public ArrayList<Data_RateCard> getRateCards() {
			ArrayList<Data_RateCard> retval = new ArrayList<Data_RateCard>();
			for (Project_Proposal_Calc_Line nextPPCL:calcLines) {
				Data_RateCard rc = nextPPCL.getRateCard();
				if (rc != null) {
					retval.add(rc);
				}
			}
			return retval;
		}

		/**
		 * Gets the item ID, generating a new one if requested and none is set.
		 *
		 * @return
		 */
		public String getID(boolean createNewID) {
			// When no ID is set and one is requested, candidates are the current time in seconds,
			// in hex, plus 0, 1, 2 and so on, up to the number of items; the first not used by any
			// item is stored and returned. With an empty item list no candidate is tried and ""
			// comes back.
			String id = getStringValue("ID");
			if (id.isEmpty() && createNewID) {
				ArrayList<String> keys = new ArrayList<String>();
				for (Data_Project.PIItem_Record next : project.projectItemList) {
					keys.add(next.getID(false));
				}
				for (int count = 0; count < keys.size(); count++) {
					long tms = Calendar.getInstance().getTimeInMillis();
					tms = tms / 1000; // current time in seconds, written as hex
					String candidate = Long.toHexString(tms + count);
					if (!keys.contains(candidate)) {
						setValue("ID", candidate);
						return candidate;
					}
				}
			}
			return id;
		}

		/**
		 * uses the first line of ITEMNAME, cut to 40 characters
		 *
		 * @return current name or (no description) if none set
		 */
		@Override
		public String toString() {
			// First line only, cut to 40 characters plus "..."; a blank or single-space name shows
			// as "(no description)".
			String retval = getStringValue("ITEMNAME");
			int p = retval.indexOf("\n");
			if (p != -1) {
				retval = retval.substring(0, p);
			}
			if (retval.length() > 40) {
				retval = retval.substring(0, 40) + "...";
			}
			if (retval.equals("") || retval.equals(" ")) {
				return "(no description)";
			} else {
				return retval;
			}
		}

		@Override
		public String getStringValue(String field) {
			// Field names are matched with contains, so any name holding these tokens is computed
			// here. Tax amounts apply only to taxable items: the full invoice rate, rate A for
			// INVTAXAMTA when a rate item exists, and rate B or 0 for INVTAXAMTB; a price of 200
			// at 0.13 gives 26. Non-taxable items fall through to the stored value.
			if (field.contains("INVTAXAMT")) {
				if (this.getInvTaxable()) {
					Data_Row_TaxRate tri = getInvoiceTaxRateItem();
					double rate = getInvTaxRate();
					if (tri != null && field.equals("INVTAXAMTA")) {
						rate = tri.getRateA();
					}
					if (field.equals("INVTAXAMTB")) {
						rate = (tri != null) ? tri.getRateB() : 0.0;	// a rate without a tax item has no second part
					}
					double taxAmt = rate * this.getInvPrice();
					return Global.moneyFormat.format(taxAmt);
				}
			}
			// Cost tokens return the cached values from the last OrderTableModel.refresh.
			if (field.contains("ACTUALCOST")) {
				return Global.moneyFormat.format(actualCost);
			}
			if (field.contains("PORDERCOST")) {
				return Global.moneyFormat.format(purchaseCost);
			}
			if (field.contains("PROPCOST")) {
				return Global.moneyFormat.format(proposalCost);
			}
			if (field.contains("INVRATEAMT")) {
				return Global.precisionFormat.format(getRateAmount());
			}
			return super.getStringValue(field);
		}

		/**
		 * Gets properly scaled price value
		 *
		 * @return rateAmt item per unit or item per thousand
		 */
		private double getRateAmount() {
			// Unit rate for the invoice: 0 for "do not include", the amount itself when amount or
			// quantity is 0, otherwise amount / quantity, times 1000 for per-thousand; 450 over
			// 3000 gives 0.15, or 150 per thousand.
			String rateType = this.getStringValue("INVRATETYPE");
			if (rateType.equalsIgnoreCase(RATELABELS[7])) {
				return 0;
			}
			double amount = P3Util.stringToDouble(this.getStringValue("INVOICE"));
			if (amount == 0) {
				return amount;
			}
			double quantity = P3Util.stringToDouble(this.getStringValue("INVQTY"));
			if (quantity == 0) {
				return amount;
			}
			double rateAmt = amount / quantity;
			if (rateType.equalsIgnoreCase(RATELABELS[6])) {
				rateAmt = rateAmt * 1000;
			}
			return rateAmt;
		}

		/**
		 * Invoice Only means only exists for invoice generation purposes.
		 *
		 * @param val 1 indicates inclusion on invoice only, 2 indicates this is
		 * freight line 0 is not invoice only.
		 */
		public void setInvoiceOnly(byte val) {
			setByteValue("INVONLY", val);
		}

		public boolean isInvoiceFreight() {
			// INVONLY value 2 marks freight.
			if (this.getbyteValue("INVONLY") == INVOICE_AND_PROPOSAL + 2) {
				return true;
			}
			return false;
		}

		/**
		 * Invoice Only means only exists for invoice generation purposes.
		 *
		 * @return true if INVONLY is 1 (invoice only) or 2 (freight line).
		 */
		public boolean isInvoiceOnly() {
			// Both invoice-only and freight lines are kept off the proposal.
			if (this.getbyteValue("INVONLY") > 0) {
				return true;
			}
			return false;
		}

		/**
		 * @return true if the item is not invoice only.
		 */
		public boolean isOnProposal() {
			return !isInvoiceOnly();
		}

		public String getPropTaxableText() {
			if (getPropTaxable()) {
				return "Y";
			}
			return "&nbsp;";
		}

		/**
		 *
		 * @return Boolean.TRUE if Taxable on Proposal
		 */
		public Boolean getPropTaxable() {
			if (getbyteValue("TAXP") == 1) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}

		/**
		 * Set ItemTaxable on proposal to value passed in.
		 *
		 * @param val
		 */
		public void setPropTaxable(Boolean val) {
			byte by = 0;
			if (val) {
				by = 1;
			}
			setByteValue("TAXP", by);
		}

		/**
		 * Checks to see if the item appears on invoices.
		 *
		 * @return false if the rate type is "do not include"
		 */
		public boolean isOnInv() {
			// Only the exact "do not include" rate type takes an item off the invoice; blank types
			// still count.
			if (this.getStringValue("INVRATETYPE").equals(RATELABELS[7])) {
				return false;
			}
			return true;
		}

		/**
		 *
		 * @return true if the external item ID contains the word "Tax".
		 */
		public boolean isTaxLine() {
			// Case-sensitive test; such lines are summed separately as tax in recalculateTotals.
			if (this.getStringValue("EXTITEMID").contains("Tax")) {
				return true;
			}
			return false;
		}

		public String getInvTaxableText() {
			if (getInvTaxable()) {
				return "Y";
			}
			return "&nbsp;";
		}

		/**
		 *
		 * @return true if taxable
		 */
		public Boolean getInvTaxable() {
			if (this.getbyteValue("TAXI") == 1) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}

		/**
		 *
		 * @param val taxable yes or no
		 */
		public void setInvTaxable(Boolean val) {
			byte by = 0;
			if (val) {
				by = 1;
			}
			setByteValue("TAXI", by);
		}

		/**
		 *
		 * @return "NON" if not taxable. Else, it returns the invoice tax label.
		 */
		public String getTaxLabel() {
			// Non-taxable items show "NON"; taxable ones show the project's INVTAX text rather
			// than a per-item rate.
			if (this.getbyteValue("TAXI") != 1) {
				return "NON";
			} else {
				return budget_Header.getStringValue("INVTAX");
			}
		}

		public double getTaxRate() {
			return getInvTaxRate();
		}

		public int getSelectedOption() {
			// Finds the option whose quantity and price both equal the invoice quantity and price
			// exactly, scanning model columns 0 to optCount; returns -1 when none matches.
			double ip = this.getInvPrice();
			double iq = this.getInvQty();
			for (int i = 0; i < dtmCalculator.getColumnCount(); i++) {
				if ((quantities.getValueAt(i) == iq) && (prices.getValueAt(i) == ip)) {
					return i;
				}
			}
			return -1;
		}

		public double getInvQty() {
			try {
				// Blank or unparseable text gives 0.
				return Double.parseDouble(P3Util.cleanNumberString(this.getStringValue("INVQTY")));
			} catch (Exception e) {
				return 0;
			}
		}

		public String getInvQtyFormatted() {
			double qty = getInvQty();
			// Zero shows as a non-breaking space so the cell stays empty.
			if (qty == 0) {
				return "&nbsp;";
			}
			return quantityFormat.format(qty);
		}

		public String getInvRateFormatted(String currencySymbol) {
			double amt = getInvPrice();
			// Nonpositive amounts show nothing. The rate is built from amount / quantity, and with
			// no quantity its number part is blank.
			if (amt <= 0) {
				return "&nbsp;";
			}
			String rate = getStringValue("INVRATETYPE");
			double qty = getInvQty();
			String ppustr = "";
			String ppmstr = "";
			if (qty > 0) {
				ppustr = Global.cpuFormat.format(amt / qty);
				ppmstr = Global.cpuFormat.format(amt / qty * 1000);
			}
			// Per-thousand types show the rate times 1000 with " per 1000"; blank, " " and
			// "Proposal" show the unit price alone; "each" adds " each"; any other type adds " per
			// <type>". 450 over 3000 as "thousand" gives the symbol, "150" and " per 1000".
			if (rate.equals(RATELABELS[6])) {
				rate = currencySymbol + ppmstr + " per 1000";
			} else if (rate.equals("")) {
				rate = currencySymbol + ppustr;
			} else if (rate.equals(" ")) {
				rate = currencySymbol + ppustr;
			} else if (rate.equals(RATELABELS[4])) {
				rate = currencySymbol + ppustr + " each";
			} else if (rate.equals(RATELABELS[1])) {
				rate = currencySymbol + ppustr;
			} else {
				rate = currencySymbol + ppustr + " per " + rate;
			}
			return rate;
		}

		/**
		 *
		 * @return 0 if invoice amount is blank
		 */
		public double getInvCPU() {
			double price;
			double quant;
			try {
				// The blank rate type (" ") has no unit price; parse failures and a zero quantity
				// also return 0.
				if (this.getStringValue("INVRATETYPE").equals(RATELABELS[0])) {
					return 0;
				}
				price = Double.parseDouble(P3Util.cleanNumberString(this.getStringValue("INVOICE")));
				quant = Double.parseDouble(P3Util.cleanNumberString(this.getStringValue("INVQTY")));
				if (quant == 0) {
					return 0;
				}
				if (this.getStringValue("INVRATETYPE").equals(RATELABELS[6])) {
					return price * 1000 / quant;
				}
			} catch (Exception e) {
				return 0;
			}
			return price / quant;
		}

		public String getInvPriceFormatted(String currencySymbol) {
			double amt = getInvPrice();
			return currencySymbol + P3Util.encodeToHtmlText(moneyFormat.format(amt), true, false);
		}

		public double getInvPrice() {
			try {
				return Double.parseDouble(P3Util.cleanNumberString(this.getStringValue("INVOICE")));
			} catch (Exception e) {
				return 0;
			}
		}

		/**
		 *
		 * sets the invoice price of item.
		 */
		public void setInvPrice(String val) {
			try {
				// The cleaned text is stored as a double's string form; text that does not parse
				// leaves INVOICE unchanged.
				double price = Double.parseDouble(P3Util.cleanNumberString(val));
				this.setValue("INVOICE", price + "");
			} catch (Exception e) {
			}
		}

		/**
		 *
		 * @param val cost per unit, used with the quantity to set the invoice
		 * price unless the rate type is blank
		 */
		public void setInvCPU(String val) {
			try {
				// The invoice price becomes unit price times the current quantity, divided by 1000
				// for per-thousand; a blank rate type leaves the price alone. A per-thousand rate
				// of 150 on 3000 units gives 450.
				double cpu = Double.parseDouble(P3Util.cleanNumberString(val));
				if (this.getStringValue("INVRATETYPE").equals(RATELABELS[0])) {
					return;
				}
				if (this.getStringValue("INVRATETYPE").equals(RATELABELS[6])) {
					setValue("INVOICE", (cpu * this.getInvQty() / 1000) + "");
				} else {
					setValue("INVOICE", (cpu * this.getInvQty()) + "");
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Sets quantity and auto-checks the pricing based on the quantity.
		 *
		 * @param val
		 */
		public void setInvQty(String val) {
			try {
				// The number in the text is truncated to an int. Text containing "Option" takes
				// that option's price, sets the rate type to "Proposal", stores the option as
				// SELPROPOP and keeps the original text as INVQTY.
				int qty = 0;
				try {
					qty = (int) Double.parseDouble(P3Util.cleanNumberString(val));
				} catch (Exception e) {
				}
				if (val.contains(OPTIONSTR)) {
					double nextPri = prices.getValueAt(qty);
					setValue("INVOICE", nextPri + "");
					setValue("INVRATETYPE", RATELABELS[1]);
					setIntValue("SELPROPOP", qty);
					setValue("INVQTY", val);
				} else {
					// A positive quantity equal to an option's quantity takes that option's price
					// and the "Proposal" rate type; quantity 3000 matching option 2 takes option
					// 2's price. With no match the price is recomputed from getInvCPU when that is
					// above 0.
					if (qty > 0) {
						setValue("INVQTY", qty + "");
						boolean match = false;
						for (int op = 1; op <= getOptCount(); op++) {
							int nextQty = (int) quantities.getValueAt(op);
							double nextPri = prices.getValueAt(op);
							if (nextQty == qty) {
								setValue("INVOICE", nextPri + "");
								setValue("INVRATETYPE", RATELABELS[1]);
								setIntValue("SELPROPOP", op);
								match = true;
								break;
							}
						}
						if (match == false) {
							double cpu = getInvCPU();
							if (cpu > 0) {
								if (this.getStringValue("INVRATETYPE").equals(RATELABELS[6])) {
									setValue("INVOICE", (qty * cpu / 1000) + "");
								} else {
									setValue("INVOICE", (qty * cpu) + "");
								}
							}
						}
					} else if (qty == 0) {
						setValue("INVOICE", "0");
						setValue("INVRATETYPE", RATELABELS[7]);
						setIntValue("SELPROPOP", 0);
						setValue("INVQTY", "0");

					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 *
		 * @param item
		 */
		private void loadItemData(Data_Record item) {
			// Nodes other than BEGINBUDGET are ignored, leaving the item empty.
			if (item == null) {
				return;
			}
			if (!item.getNodeName().equals("BEGINBUDGET")) {
				return;
			}
			// This record takes over the supplied node, so edits to the item change that node.
			wrapThisAroundXMLNode(item);
			ParseXML calculator = null;
			if (hasChildren()) {
				calculator = this.getChildren().findFirst("CALCULATOR");
			}
			// A missing CALCULATOR is created with the three default lines. An existing one
			// supplies whichever of those lines it holds and the rest are added from the defaults,
			// so all three sit under CALCULATOR after this step.
			if (calculator == null) {
				calculator = new ParseXML("CALCULATOR");
				this.addSubNode(calculator);
				calculator.addSubNode(quantities);
				calculator.addSubNode(markups);
				calculator.addSubNode(markupsfixed);
			} else {
				ParseXML holder = calculator.findFirst("CALCQUANTS");
				if (holder != null) {
					quantities = new Project_Proposal_Calc_Line(holder);
				} else {
					calculator.addSubNode(quantities);
				}
				holder = calculator.findFirst("MARKUPS");
				if (holder != null) {
					// Markups read from a file are set to 6 places.
					markups = new Project_Proposal_Calc_Line(holder);
					markups.setPlaces(6);
				} else {
					calculator.addSubNode(markups);
				}
				holder = calculator.findFirst("MARKUPSFIXED");
				if (holder != null) {
					markupsfixed = new Project_Proposal_Calc_Line(holder);
				} else {
					calculator.addSubNode(markupsfixed);
				}
				// quantities has already been replaced above, so paper calculators built here
				// share the loaded quantities line and are recalculated at once; other CALCLINE
				// types are kept as plain lines.
				ArrayList<ParseXML> xml = calculator.findOccurancesOf("CALCLINE", new ArrayList<ParseXML>());
				Project_Proposal_Calc_Line nextLine = null;
				for (int i = 0; i < xml.size(); i++) {
					nextLine = new Project_Proposal_Calc_Line(xml.get(i));
					if (nextLine.getNodeParm("calctype").equals("paper")) {
						PaperCalculator pc = new PaperCalculator(nextLine, quantities, project);
						pc.recalculatePaperTotals();
						calcLines.add(pc);
					} else {
						calcLines.add(nextLine);
					}
				}
			}
		}

		public ParseXML getHTMLNodes() {
			// Compact HTML table for one item: a quantity row only when some option has a
			// quantity, a price row, and a unit-price row when DISPCPU is nonzero; labels come
			// from the two table models.
			String currencySymbol = P3Util.convertUnicodeCharsToHTML(Data_Project.this.getCurrencySymbol());
			P3HTML.Table main = new P3HTML.Table();
			main.setPadSpaceBorder(2, 0, 0).setStyle(P3HTML.styleSans(10));
			// Row for quantities
			P3HTML.Row row = new P3HTML.Row();
			row.addCell("").setHTMLText(ParseXML.replace(dtmCalculator.getValueAt(0, 0).toString(), "\n", "<br />")).setProperty("width", scale(cw + 35));

			double qtyTot = 0;
			for (int i = 1; i < dtmTotals.getColumnCount(); i++) {
				double qty = quantities.getValueAt(i);
				qtyTot = qtyTot + qty;
				if (qty == 0) {
					row.addCell("").setHTMLText("&nbsp;").setAlign("RIGHT").setProperty("width", scale(cw));
				} else {
					row.addCell(quantityFormat.format(qty)).setAlign("RIGHT").setProperty("width", scale(cw));
				}
			}
			if (qtyTot > 0) {
				main.addSubNode(row);
			}

			// Add price row
			row = main.addRow();
			row.addCell("").setHTMLText(ParseXML.replace(dtmTotals.getValueAt(5, 0).toString(), "\n", "<br />")).setProperty("width", scale(cw + 35));

			for (int i = 1; i < dtmTotals.getColumnCount(); i++) {
				row.addCell(currencySymbol + moneyFormat.format(prices.getValueAt(i))).setAlign("RIGHT").setProperty("width", scale(cw)).alreadyHTMLEncoded = true;
			}

			// add displayed Per Unit or Per Thousand Values if set.
			int dc = getintValue("DISPCPU");
			if (dc != 0) {
				row = main.addRow();
				row.addCell("").setHTMLText(ParseXML.replace(dtmTotals.getValueAt(6, 0).toString(), " ", "&nbsp;"));

				Project_Proposal_Calc_Line source = getUnitCostSource(dc);
				NumberFormat fmt = getUnitCostFormat(dc);
				for (int i = 1; i < dtmTotals.getColumnCount(); i++) {
					row.addCell(currencySymbol + fmt.format(source.getValueAt(i))).setAlign("RIGHT").alreadyHTMLEncoded = true;
				}
			}
			return main;
		}

		/**
		 * Creates table for item quantities and price totals
		 *
		 * @param transposeGrid - determines if should flip the table orientation.
		 * @return
		 */
		public P3HTML.Table getPriceGrid(boolean transposeGrid) {
			String currencySymbol = P3Util.convertUnicodeCharsToHTML(Data_Project.this.getCurrencySymbol());
			// cellValues[i][k] holds option i (0 is the label column) for kind 0 quantity, 1
			// price, 2 unit price. The quantity row is left out when every option's quantity is 0,
			// and the unit-price row when DISPCPU is 0 or less.
			int displayPPU = getintValue("DISPCPU");
			Project_Proposal_Calc_Line sourcePP = getUnitCostSource(displayPPU);
			NumberFormat fmtPP = getUnitCostFormat(displayPPU);

			String[][] cellValues = new String[optCount + 1][3];	//sized to accomodate 3 columns.
			cellValues[0][0] = dtmCalculator.getValueAt(0, 0).toString();
			cellValues[0][1] = dtmTotals.getValueAt(5, 0).toString();
			// add displayed Per Unit or Per Thousand label if set.
			if (displayPPU > 0) {
				cellValues[0][2] = dtmTotals.getValueAt(6, 0).toString();
			}

			// Add quantities & row values
			P3HTML.Row row;
			P3HTML.Cell tempcell;
			double qtyTot = 0;
			for (int i = 1; i < optCount + 1; i++) {
				double qty = quantities.getValueAt(i);
				qtyTot = qtyTot + qty;
				if (qty == 0) {
					cellValues[i][0] = "";
				} else {
					cellValues[i][0] = quantityFormat.format(qty);
				}
				cellValues[i][1] = "<b>" + currencySymbol + moneyFormat.format(prices.getValueAt(i)) + "</b>";
				if (displayPPU > 0) {
					cellValues[i][2] = currencySymbol + fmtPP.format(sourcePP.getValueAt(i));
				}
			}
			P3HTML.Table grid = new P3HTML.Table();
			grid.setProperty("class", "line-details");
			grid.setStyle("margin:0 0;");
			// Normal layout: one row per kind, with right alignment on option cells only.
			if (!transposeGrid) { // normal orientation
				if (qtyTot > 0) {
					row = grid.addRow();
					for (int c = 0; c < (optCount + 1); c++) {
						tempcell = row.addCell("").setHTMLText(cellValues[c][0]);
						tempcell.setStyle("padding:0 5px;");
						if (c > 0) {
							tempcell.setStyle("text-align:right;");
						}
					}
				}
				row = grid.addRow();
				for (int c = 0; c < (optCount + 1); c++) {
					tempcell = row.addCell("").setHTMLText(cellValues[c][1]);
					tempcell.setStyle("padding:0 5px;");
					if (c > 0) {
						tempcell.setStyle("text-align:right;");
					}
				}
				if (displayPPU > 0) {
					row = grid.addRow();
					for (int c = 0; c < (optCount + 1); c++) {
						tempcell = row.addCell("").setHTMLText(cellValues[c][2]);
						tempcell.setStyle("padding:0 5px;");
						if (c > 0) {
							tempcell.setStyle("text-align:right;");
						}

					}
				}
			} else {// transpose the row/column orientation of the table
				// Transposed layout: one row per option holding quantity, price and unit price as
				// present.
				for (int r = 0; r < (optCount + 1); r++) {
					row = grid.addRow();
					if (qtyTot > 0) {
						tempcell = row.addCell("").setHTMLText(cellValues[r][0]);
						tempcell.setStyle("padding:0 5px;");
					}
					tempcell = row.addCell("").setHTMLText(cellValues[r][1]);
					tempcell.setStyle("padding:0 5px; text-align:right;");
					if (displayPPU > 0) {
						tempcell = row.addCell("").setHTMLText(cellValues[r][2]);
						tempcell.setStyle("padding:0 5px; text-align:right;");
					}

				}
			}
			return grid;
		}

		/**
		 * updates column of information about an option.
		 *
		 * @param col column to be updated
		 */
		public void setColumnValues(int col) {
			// Column 0 is the label column and is skipped. Price = cost * (1 + markup% / 100) +
			// fixed markup, rounded to cents: cost 400, markup 25 and fixed 10 give 510, gross
			// profit 110, and on 1000 units 0.51 per unit and 510 per thousand.
			if (col != 0) {
				double ct = getCostTotal(col);
				costtotals.setValueAt(col, ct);
				// price based on the cost, the mark up percentage and the fixed markup
				double p = ct * (1 + (markups.getValueAt(col) / 100)) + markupsfixed.getValueAt(col);
				// round the price to the nearest 0.01
				p = (Math.round(p * 100) / 100.0);
				grossprofit.setValueAt(col, p - ct);
				prices.setValueAt(col, p);
				// per unit price, and per thousand price
				ppu.setValueAt(col, p / quantities.getValueAt(col));
				ppm.setValueAt(col, p * 1000 / quantities.getValueAt(col));
			}
		}

		public double getCost(int row, int col) {
			// Row 0 and column 0 are labels and cost nothing. Unit lines hold a cost per unit that
			// is multiplied by the option quantity, so 0.02 on 5000 units costs 100; other lines
			// hold the option cost directly.
			if (col == 0) {
				return 0;
			} else {
				if (row == 0) {
					return 0;
				} else {
					Project_Proposal_Calc_Line line = calcLines.get(row - 1);
					String ct = line.getNodeParm("calctype");
					if (ct.equals("unit")) {
						return quantities.getValueAt(col) * line.getValueAt(col);
					} else {
						return line.getValueAt(col);
					}
				}
			}
		}

		/**
		 * Sums getCost over calculator rows 1 to calcLines.size().
		 */
		public double getCostTotal(int col) {
			if (col == 0) {
				return 0;
			} else {
				double total = 0;
				for (int i = 1; i < calcLines.size() + 1; i++) {
					total = total + getCost(i, col);
				}
				return total;
			}
		}

		/**
		 * Totals grid for the item editor. Rows: 0 quantities, 1 cost totals, 2 markup or margin
		 * percent, 3 fixed markup, 4 gross profit, 5 price, 6 unit price (present only when
		 * DISPCPU is nonzero); column 0 holds labels and columns 1 to optCount the options.
		 */
		public class TotalsTableModel extends AbstractTableModel {

			boolean initialized = false;

			public TotalsTableModel() {
				initialized = true;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				// Quantities, markup, fixed markup and price are editable per option; labels and
				// derived rows are not.
				if (row == 0) {
					return (!(col == 0));
				}
				if (row == 1) {
					return false;
				}
				if (row == 2) {
					return (!(col == 0));
				}
				if (row == 3) {
					return (!(col == 0));
				}
				if (row == 4) {
					return false;
				}
				if (row == 5) {
					return (!(col == 0));
				}
				if (row == 6) {
					return false;
				}
				return false;
			}

			@Override
			public Object getValueAt(int row, int col) {
				// Fallback for rows past 6; its label and values are returned as they are.
				Project_Proposal_Calc_Line line = new Project_Proposal_Calc_Line();

				if (row == 0) {
					line = quantities;
				}
				if (row == 1) {
					line = costtotals;
				}
				// Markups are stored as markup percent; in margin mode they are shown as margin,
				// so markup 25 gives 0.25 / 1.25 = 0.2, shown as "20". The label adds the minimum
				// when one is set.
				if (row == 2) {
					if (col == 0) {
						String minadvice = "";
						if (minmu > 0) {
							minadvice = " (minimum: " + convertDecimalDouble2PctString(minmu) + "%)";
						}
						if (user.isUsingProposalMargin()) {
							return "Margin %" + minadvice;
						} else {
							return "Mark Up %" + minadvice;
						}
					} else {
						double val = convertPctString2DecimalDouble(markups.getStringValueAt(col));
						if (user.isUsingProposalMargin()) {
							val = convertMarkUp2Margin(val);
						}
						String input = convertDecimalDouble2PctString(val);
						return input;
					}
				}
				// The fixed markup label gets the currency symbol appended.
				if (row == 3) {
					line = markupsfixed;
					if (col == 0) {
						return line.getNodeParm("label") + Data_Project.this.getCurrencySymbol();
					}
				}
				if (row == 4) {
					line = grossprofit;
				}
				// The price label is refreshed from TAXP on each read so it follows the taxable
				// flag.
				if (row == 5) {
					line = prices;
					if (col == 0) {
						if (getbyteValue("TAXP") == 1) {
							prices.setNodeParm("label", PRICESTR + " (Taxable)");
						} else {
							prices.setNodeParm("label", PRICESTR);
						}
					}
				}
				// The unit-price row takes its source line and number format from DISPCPU.
				if (row == 6) {
					int dc = getintValue("DISPCPU");
					line = getUnitCostSource(dc);
					if (!(col == 0)) {
						return getUnitCostFormat(dc).format(line.getValueAt(col));
					}
				}
				if (col == 0) {
					return line.getNodeParm("label");
				}
				return line.getStringValueAt(col);

			}

			@Override
			public int getRowCount() {
				if (!initialized) {
					return 0;
				}
				// 6 rows without a unit-price setting, 7 with one.
				if (getintValue("DISPCPU") == 0) {
					return 6;
				} else {
					return 7;
				}
			}

			@Override
			public int getColumnCount() {
				if (!initialized) {
					return 0;
				}
				return (1 + getOptCount());
			}

			@Override
			public String getColumnName(int col) {
				if (col == 0) {
					if (user.isUsingProposalMargin()) {
						return "Totals & Margin";
					} else {
						return "Totals & Markup";
					}
				} else {
					return OPTIONSTR + " " + col;
				}
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				if (row == 0) {
					quantities.setValueAt(col, (String) value);
				} else if (row == 2) {
					// The entry becomes a fraction and is raised to the minimum unless it is 0,
					// which means no markup. In margin mode it is then converted to markup: 20
					// gives 0.2 / 0.8 = 0.25, stored as "25".
					double dval = convertPctString2DecimalDouble((String) value);
					if ((dval < minmu) && (dval != 0)) {
						dval = minmu;
					}
					if (user.isUsingProposalMargin()) {
						dval = convertMargin2MarkUp(dval);
					}
					markups.setValueAt(col, convertDecimalDouble2PctString(dval));
					// Editing option 1 copies the entry into later options that are still blank.
					if (col == 1) {
						for (int c = 2; c < getOptCount() + 1; c++) {
							if (getValueAt(row, c).equals("")) {
								setValueAt((String) value, row, c);
							}
						}
					}
				} else if (row == 3) {
					String input = (String) value;
					markupsfixed.setValueAt(col, input);
					if (col == 1) {
						for (int c = 2; c < getOptCount() + 1; c++) {
							if (getValueAt(row, c).equals("")) {
								setValueAt((String) value, row, c);
							}
						}
					}
				} else if (row == 5) {
					// A price entry solves for markup: price 500 on cost 400 gives 500 / 400 - 1 =
					// 0.25, stored as "25" with the fixed markup zeroed. A result below the
					// minimum is raised to it, converted to markup in margin mode.
					String input = P3Util.cleanNumberString(value.toString());
					double tsp = 0;
					try {
						tsp = Double.parseDouble(input);
					} catch (Exception e) {
					}
					double cost = costtotals.getValueAt(col);
					double pct = ((tsp / cost) - 1);
					if (user.isUsingProposalMargin()) {
						if (pct < convertMargin2MarkUp(minmu)) {
							pct = convertMargin2MarkUp(minmu);
						}
						markupsfixed.setValueAt(col, 0.0);
						markups.setValueAt(col, convertDecimalDouble2PctString(pct));
					} else {
						if (pct < minmu) {
							pct = minmu;
						}
						markupsfixed.setValueAt(col, 0.0);
						markups.setValueAt(col, convertDecimalDouble2PctString(pct));
					}
				}
				// Every edit ends by recomputing the edited column's cost, price, profit and unit
				// values.
				dtmTotals.fireTableDataChanged();
				setColumnValues(col);
			}
		}

		/**
		 * Per-thousand for every code except 2, 22 and 24, matching getUnitCostSource, which uses
		 * per-unit prices for those three.
		 */
		private boolean isPerThousand(int dc) {
			if (dc != 2) {
				if (dc != 22) {
					if (dc != 24) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Codes 1, 12 and 22 use the money format; all others use the cost-per-unit format.
		 */
		private NumberFormat getUnitCostFormat(int dc) {
			NumberFormat fmt = Global.cpuFormat;
			if (dc == 1) {
				fmt = Global.moneyFormat;
			}
			if (dc == 12) {
				fmt = Global.moneyFormat;
			}
			if (dc == 22) {
				fmt = Global.moneyFormat;
			}
			return fmt;
		}

		/**
		 * Per-thousand prices unless the code is 2, 22 or 24; so code 12 ("M") shows per-thousand
		 * in money format and code 24 ("U") per-unit in the cost-per-unit format.
		 */
		private Project_Proposal_Calc_Line getUnitCostSource(int dc) {
			Project_Proposal_Calc_Line source = ppm;
			if (dc == 2) {
				source = ppu;
			}
			if (dc == 22) {
				source = ppu;
			}
			if (dc == 24) {
				source = ppu;
			}
			return source;
		}

		/**
		 * Cost calculator grid: row 0 quantities, then one row per calculator line; column 0
		 * labels and columns 1 to optCount options.
		 */
		public class CalculatorTableModel extends AbstractTableModel {

			boolean initialized = false;

			public CalculatorTableModel() {
				initialized = true;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				// Quote, paper and rate card lines are filled by other code and cannot be edited
				// here; the quantity label cell is fixed.
				if ((col == 0) && (row == 0)) {
					return false;
				}
				if (row == 0) {
					return true;
				}
				Project_Proposal_Calc_Line line = calcLines.get(row - 1);
				if (line.getNodeParm("calctype").equals("quote")) {
					return false;
				}
				if (line.getNodeParm("calctype").equals("paper")) {
					return false;
				}
				if (line.getNodeParm("calctype").equals("ratecard")) {
					return false;
				}
				return true;
			}

			@Override
			public Object getValueAt(int row, int col) {
				// Rows past the last line return "".
				if (row == 0) {
					Project_Proposal_Calc_Line line = quantities;
					if (col == 0) {
						return line.getNodeParm("label");
					} else {
						return line.getStringValueAt(col);
					}
				} else if ((row > 0) && (row < 1 + calcLines.size())) {
					Project_Proposal_Calc_Line line = calcLines.get(row - 1);
					if (col == 0) {
						return line.getNodeParm("label");
					} else {
						return line.getStringValueAt(col);
					}
				}
				return "";
			}

			@Override
			public int getRowCount() {
				if (!initialized) {
					return 0;
				}
				// One row for quantities plus one per line.
				if (calcLines != null) {
					return 1 + calcLines.size();
				} else {
					return 1;
				}
			}

			@Override
			public int getColumnCount() {
				if (!initialized) {
					return 0;
				}
				return (1 + getOptCount());
			}

			@Override
			public String getColumnName(int col) {
				if (col == 0) {
					return "Cost Calculator";
				} else {
					return OPTIONSTR + " " + col;
				}
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				// Quantity changes feed the paper calculators, which are recomputed before both
				// grids are refreshed.
				if (row == 0) {
					quantities.setValueAt(col, (String) value);
					refreshPaperCalculations();
					dtmCalculator.fireTableDataChanged();
					dtmTotals.fireTableDataChanged();
				} else if ((row < calcLines.size() + 1) && (row > 0)) {
					Project_Proposal_Calc_Line line = calcLines.get(row - 1);
					if (col == 0) {
						line.setNodeParm("label", (String) value);
					} else {
						// Unparseable values become 0; the column's cost total is recomputed
						// straight away.
						double dval = 0;
						try {
							dval = Double.parseDouble(value.toString());
						} catch (NumberFormatException e) {
						}
						line.setValueAt(col, dval);
						costtotals.setValueAt(col, getCostTotal(col));
						if (col == 1) {
							// copy the first option value into empty options
							for (int c = 1; c < getOptCount() + 1; c++) {
								// Editing option 1 fills options that are still blank with the
								// same entry through this method.
								if (getValueAt(row, c).equals("")) {
									setValueAt((String) value, row, c);
								}
							}
						}
					}
				}
				// Every edit ends with a refresh of both grids and a recompute of the edited
				// column.
				dtmCalculator.fireTableRowsUpdated(row, row);
				dtmTotals.fireTableDataChanged();
				setColumnValues(col);
			}

			/**
			 * Recomputes each paper-type line; these were built as PaperCalculator objects by
			 * loadItemData.
			 */
			public void refreshPaperCalculations() {
				for (int i = 0; i < calcLines.size(); i++) {
					Project_Proposal_Calc_Line line = calcLines.get(i);
					if (line.getNodeParm("calctype").equals("paper")) {
						PaperCalculator pc = (PaperCalculator) line;
						pc.recalculatePaperTotals();
					}
				}
			}

		}

		/**
		 * Calculator line with a type and per-option bid sources.
		 */
		class SupplierQuoteCalculatorLine extends Project_Proposal_Calc_Line {

			/**
			 * Index order of the calctype strings, QUOTE 0 through RATECARD 4; getType returns the
			 * index or -1 for an unknown string.
			 */
			final String[] types = {"quote", "paper", "fixed", "unit", "ratecard"};
			final int QUOTE = 0;
			final int PAPER = 1;
			final int FIXED = 2;
			final int UNIT = 3;
			final int RATECARD = 4;

			public SupplierQuoteCalculatorLine(ParseXML node) {
			}

			public void setType(int type) {
				setNodeParm("calctype", types[type]);
			}

			public int getType() {
				String typeString = getNodeParm("calctype");
				for (int i = 0; i < types.length; i++) {
					if (types[i].equals(typeString)) {
						return i;
					}
				}
				return -1;
			}

			/**
			 * Bid sources are the BidSource children of the BidSources node, addressed by column.
			 */
			public String getBidSource(int col) {
				ParseXML sources = getFirstSubNode("BidSources");
				return sources.getNthSubNode("BidSource", col).dataValue;
			}

			public void setBidSource(int col, String val) {
				ParseXML sources = getFirstSubNode("BidSources");
				sources.getNthSubNode("BidSource", col).dataValue = val;
			}
		}

	}

	/**
	 * Parses a percent string, converts it and formats it back: "20" gives "25".
	 */
	private String convertMargin2MarkUp(String margin) {
		double mar = convertPctString2DecimalDouble(margin);
		return convertDecimalDouble2PctString(convertMargin2MarkUp(mar));
	}

	private String convertMarkUp2Margin(String markup) {
		double mu = convertPctString2DecimalDouble(markup);
		return convertDecimalDouble2PctString(convertMarkUp2Margin(mu));
	}

	/**
	 * Margin to markup: 0.2 gives 0.2 / 0.8 = 0.25.
	 */
	private double convertMargin2MarkUp(double mar) {
		return mar / (1 - mar);
	}

	/**
	 * Markup to margin: 0.25 gives 0.25 / 1.25 = 0.2.
	 */
	private double convertMarkUp2Margin(double mu) {
		return mu / (mu + 1);
	}

	/**
	 * Zero becomes "" so empty cells stay blank; 0.25 is formatted as 25.
	 */
	private String convertDecimalDouble2PctString(double dv) {
		if (dv == 0) {
			return "";
		} else {
			return precisionFormat.format(dv * 100);
		}
	}

	/**
	 * "25" gives 0.25.
	 */
	private double convertPctString2DecimalDouble(String str) {
		return P3Util.stringToDouble(str) / 100;
	}

	/**
	 * Table model listing proposal items with their cost lines and related
	 * job costs.
	 */
	public class OrderTableModel extends AbstractTableModel {

		/**
		 * Row strings: 10 visible columns plus 16 report-only ones. items and calclines record the
		 * source item and calculator line for item rows (a null line for items without cost
		 * lines); colors has one entry for every row, totals included.
		 */
		ArrayList<String[]> rows = new ArrayList<String[]>();
		ArrayList calclines = new ArrayList();
		ArrayList items = new ArrayList();
		ArrayList colors = new ArrayList();
		String[] colNames = {"Proposal Line Item", "Quantity", "Sell Price", "Tax", "Proposal Cost Line", "Prop-Cost", "Job Qty", "Job PO ", "Job Actual", "Job-Orders"};
		int[] colWidths = {105, 55, 65, 35, 150, 65, 55, 65, 65, 82};
		/**
		 * Item shading alternates between these two; total rows use a darker grey.
		 */
		Color colorA = new Color(208, 208, 208);
		Color colorB = new Color(240, 240, 240);
		/**
		 * Read once when the model is built; without ViewBids the PO and actual cost columns read
		 * as blank.
		 */
		boolean showCosts = (Data_Network.hasRight(user.getMyEnterpriseRecord(), "ViewBids"));
		/**
		 * Set when a job feeds more than one line.
		 */
		String footnote = "";

		public void refresh() {
			refresh(false);
		}

		public void refresh(boolean report) {
			// Rebuilds every row: for each item one row per calculator line, or one row if it has
			// none, then Total, Tax and Total + Tax rows; report true also fills the report-only
			// positions. Each item's cost caches are reset and refilled.
			footnote = "";
			// Rows keyed by SRCJOB, used to spot jobs shared by several lines.
			TreeMap<String, String[]> tmCountedJobs = new TreeMap<String, String[]>();
			Color curcolor = colorA;
			rows.clear();
			items.clear();
			calclines.clear();
			colors.clear();
			double invQtyTot = 0;
			double priceTot = 0;
			double taxTot = 0;
			double propTot = 0;
			double poQtyTot = 0;
			double poTot = 0;
			double actTot = 0;
			for (int i = 0; i < projectItemList.size(); i++) {
				PIItem_Record next = projectItemList.get(i);
				next.proposalCost = 0;
				next.purchaseCost = 0;
				next.actualCost = 0;
				// SELPROPOP is the invoiced option whose cost values are used.
				int selectedOption = next.getintValue("SELPROPOP");
				String[] newRow = new String[colNames.length + 16];
				newRow[0] = next.toString();

				double qty = next.getInvQty();
				invQtyTot = invQtyTot + qty;
				if (qty > 0) {
					newRow[1] = quantityFormat.format(qty);
				} else {
					newRow[1] = "";
				}
				double price = next.getInvPrice();
				priceTot = priceTot + price;
				if (price > 0) {
					newRow[2] = moneyFormat.format(price);
				} else {
					newRow[2] = "";
				}
				// Tax per item is its price times the invoice rate, added to the tax row.
				if (next.getbyteValue("TAXI") == 1) {
					newRow[3] = "Yes";
					taxTot = taxTot + price * next.getTaxRate();
				} else {
					newRow[3] = "";
				}

				// The shade changes per item, not per row, so all rows of one item share a color.
				if (curcolor.equals(colorB)) {
					curcolor = colorA;
				} else {
					curcolor = colorB;
				}

				// Items without cost lines get one row; in report mode their whole price counts as
				// profit and margin is set to 1, in the short percent format, when priced.
				if (next.calcLines.isEmpty()) {
					newRow[4] = "(Invoice only Item)";
					newRow[5] = "";
					newRow[6] = "";
					newRow[7] = "";
					newRow[8] = "";
					newRow[9] = "";
					if (report) {
						newRow[colNames.length + 14] = moneyFormat.format(price);
						if (price > 0) {
							newRow[colNames.length + 15] = Global.pctShortFormat.format((long) 1);
						}
					}
					rows.add(newRow);
					colors.add(curcolor);
					items.add(next);
					calclines.add(null);
				}
				// one row per calculator line of the item
				for (int c = 0; c < next.calcLines.size(); c++) {
					// Only the first row of an item holds its description, quantity, price and
					// tax, because newRow is replaced after each line.
					Project_Proposal_Calc_Line line = next.calcLines.get(c);
					newRow[4] = line.getNodeParm("label");
					items.add(next);
					calclines.add(line);

					double actcost = 0;
					if (selectedOption >= 0) {
						double propcost = line.getValueAt(selectedOption);
						// if unit then multiply by total quantity.
						if (line.getNodeParm("calctype").equals("unit")) {
							// Unit lines are multiplied by the invoice quantity: 0.02 per unit on
							// 3000 gives 60.
							propcost = propcost * qty;
						}
						propTot = propTot + propcost;
						next.proposalCost = next.proposalCost + propcost;
						newRow[5] = moneyFormat.format(propcost);
					}

					// Load info from job, marking jobs used by multiple items with **
					String jfn = line.getNodeParm("SRCJOB");
					// A job seen on an earlier line marks both rows' PO and actual columns with
					// "** ", and its amounts are counted only once.
					boolean repeater = tmCountedJobs.containsKey(jfn);
					if (tmCountedJobs.containsKey(jfn) && (jfn.isEmpty() == false)) {
						footnote = "** Job-Order associated with multiple items.";
						String[] originalRow = tmCountedJobs.get(jfn);
						if (originalRow != null) {
							if ((originalRow[7] != null) && (originalRow[7].startsWith("** ") == false)) {
								originalRow[7] = "** " + originalRow[7];
							}
							if (originalRow[8] != null && (originalRow[8].startsWith("** ") == false)) {
								originalRow[8] = "** " + originalRow[8];
							}
						}
					}
					// Job column: "None" as stored; a name not in this project shows "Missing
					// Job", or "Unrelated Job" when it exists in the jobs table.
					if (jfn.equals("None")) {
						newRow[9] = "None";
					} else if (jfn.length() > 0) {
						Job_Record_Data jobqte = project_Job_List.get(jfn);
						if (jobqte == null) {
							newRow[9] = "Missing Job";
							if (Data_TableJobs.get_Pointer().table.containsKey(jfn)) {
								newRow[9] = "Unrelated Job";
							}
						} else {
							double pocost = jobqte.order.getCostTotal();
							double poqty = jobqte.order.getQuantityTotal();
							actcost = jobqte.jrcm.costTotal;
							newRow[6] = quantityFormat.format(poqty);
							newRow[7] = moneyFormat.format(pocost);
							newRow[8] = moneyFormat.format(actcost);
							if (repeater) {
								newRow[6] = "** " + newRow[6];
								newRow[7] = "** " + newRow[7];
								newRow[8] = "** " + newRow[8];
							} else {
								poQtyTot = poQtyTot + poqty;
								poTot = poTot + pocost;
								actTot = actTot + actcost;
								next.purchaseCost = next.purchaseCost + pocost;
								next.actualCost = next.actualCost + actcost;
							}

							// The action depends on whether an option or price is chosen, then on
							// winning bid and order state.
							if ((selectedOption > 0) || (price > 0)) {
								if (jobqte.getWinningBidRecord() == null) {
									newRow[9] = "Create Order";
								} else if (!jobqte.isOrdered()) {
									newRow[9] = "Send Order";
								} else {
									newRow[9] = "View Order";
								}
							} else {
								newRow[9] = "View RFQ";
							}

							// Report positions 10 onward take job, winning supplier and cost-table
							// fields, matching lblsH1 and lblsH2.
							if (report) {
								Data_TableJobs dtj = Data_TableJobs.get_Pointer();
								Data_Table_Row jobRec = dtj.getDataRow(jfn);
								newRow[colNames.length + 0] = dtj.getFormattedValue(jobRec, 2);
								newRow[colNames.length + 1] = dtj.getFormattedValue(jobRec, 3);
								newRow[colNames.length + 2] = dtj.getFormattedValue(jobRec, 17);
								newRow[colNames.length + 3] = dtj.getFormattedValue(jobRec, 18);
								newRow[colNames.length + 4] = dtj.getFormattedValue(jobRec, 34);
								newRow[colNames.length + 5] = dtj.getFormattedValue(jobRec, 29);
								newRow[colNames.length + 6] = dtj.getFormattedValue(jobRec, 52);

								Data_TableBids dtB = Data_TableBids.get_Pointer();
								Data_Table_Row bidRec = dtB.getDataRow(jobRec.getValue(40));
								if (bidRec != null) {
									String supInx = bidRec.getValue(8);
									Data_TableSuppliers dtS = Data_TableSuppliers.get_Pointer();
									Data_Table_Row supRec = dtS.getDataRow(supInx);
									if (supRec != null) {
										newRow[colNames.length + 7] = dtS.getFormattedValue(supRec, 2);
										newRow[colNames.length + 8] = dtS.getFormattedValue(supRec, 19);
									}
								}
								Data_TableCosts dtjc = Data_TableCosts.get_Pointer();
								Data_Table_Row newCostRec = dtjc.getDataRow(jfn);
								if (newCostRec != null) {
									newRow[colNames.length + 9] = dtjc.getFormattedValue(newCostRec, 4); //inv Date
									newRow[colNames.length + 10] = dtjc.getFormattedValue(newCostRec, 5); //inv Number
									newRow[colNames.length + 11] = dtjc.getFormattedValue(newCostRec, 9); //payment Total
									newRow[colNames.length + 12] = dtjc.getFormattedValue(newCostRec, 6); // pmt Date
									newRow[colNames.length + 13] = dtjc.getFormattedValue(newCostRec, 7); //pmt #
								}
							}
						}
					} else {
						newRow[6] = "";
						newRow[7] = "";
						newRow[8] = "";
						// Lines with no job suggest an order action by calc type when an option is
						// chosen.
						if (selectedOption > 0) {
							String type = line.getNodeParm("calctype");
							if (type.equals("ratecard")) {
								newRow[9] = "Order RC-Job";
							}
							if (type.equals("paper")) {
								newRow[9] = "Order Paper";
							}
							if (type.equals("fixed")) {
								newRow[9] = "Order ?";
							}
							if (type.equals("unit")) {
								newRow[9] = "Order ?";
							}
						} else {
							newRow[9] = "";
						}
					}

					if (report) {
						//profit to date for this item & job
						newRow[colNames.length + 14] = moneyFormat.format(price - actcost);
						// Profit is the item price less this line's actual cost; margin is 1 -
						// cost / price, set only for positive prices.
						if (price > 0) {
							newRow[colNames.length + 15] = Global.pctShortFormat.format(1 - (actcost / price));
						}
					}

					// Recorded even for a blank SRCJOB; blank names do not get the "** " mark.
					tmCountedJobs.put(jfn, newRow);
					rows.add(newRow);
					colors.add(curcolor);
					newRow = new String[colNames.length + 16];
				}
			}
			// Total rows sum the item rows, with shared jobs counted once; the Tax row is labelled
			// with the INVTAX text.
			curcolor = new Color(192, 192, 192);
			String[] newRow = new String[colNames.length + 16];
			rows.add(newRow);
			colors.add(curcolor);
			newRow[0] = "Total";
			newRow[1] = quantityFormat.format(invQtyTot);
			newRow[2] = moneyFormat.format(priceTot);
			newRow[5] = moneyFormat.format(propTot);
			newRow[6] = quantityFormat.format(poQtyTot);
			newRow[7] = moneyFormat.format(poTot);
			newRow[8] = moneyFormat.format(actTot);
			newRow[9] = "";
			if (report) {
				newRow[colNames.length + 14] = moneyFormat.format(priceTot - actTot);
				if (priceTot > 0) {
					newRow[colNames.length + 15] = Global.pctFormat.format(1 - (actTot / priceTot));
				}
			}
			newRow = new String[colNames.length + 16];
			rows.add(newRow);
			colors.add(curcolor);
			newRow[0] = "Tax: " + budget_Header.getStringValue("INVTAX");
			newRow[2] = moneyFormat.format(taxTot);
			newRow = new String[colNames.length + 16];
			rows.add(newRow);
			colors.add(curcolor);
			newRow[0] = "Total + Tax";
			newRow[2] = moneyFormat.format(priceTot + taxTot);

			fireTableDataChanged();
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		@Override
		public String getColumnName(int col) {
			return colNames[col];
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return colNames.length;
		}

		@Override
		public Object getValueAt(int row, int col) {
			// Null cells read as "".
			String[] selrow = rows.get(row);
			String s = selrow[col];
			if (s == null) {
				return "";
			}

			if ((col == 7) && (showCosts == false)) {
				return "";
			}
			if ((col == 8) && (showCosts == false)) {
				return "";
			}

			return s;
		}

	}

	public boolean isOkToSendMessage(Window w) {
		String msg;
		// Checks run in order: active, locked, owned by this user (email compared without case);
		// the first failure is shown and false returned.
		if (!isActive()) {
			msg = "The Project is not Active.\nYou must reactivate it to \nsend Email Messages.";
		} else if (!isLocked()) {
			msg = "The Project is set for READ ONLY access.\n"
				+ "You must have full Read & Write access to the\n"
				+ "Project in order to send email messages about it.\n";
		} else if (budget_Header.getStringValue("OWNER").equalsIgnoreCase(user.user_Email)) {
			return true;
		} else {
			msg = "You are not the Owner of this Project. Only the\n"
				+ "Owner can send email messages for a Project.\n";
		}
		JOptionPane.showMessageDialog(w, msg, "Error Advice", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * gets container, initializing it first if necessary.
	 *
	 * @return file container for use
	 */
	public Attachments_Container getAttachmentsContainer() {
		// Created on first use and reused after.
		if (attachmentsContainer == null) {
			attachmentsContainer = new Attachments_Container(this);
		}
		return attachmentsContainer;
	}

	/**
	 * Gets the project's container plus those of its jobs.
	 *
	 * @return for use as needed.
	 */
	public ArrayList<Attachments_Container> getAttachmentsContainers() {
		// The project's container comes first, then each job's containers in sorted job order;
		// jobs are not loaded here.
		ArrayList<Attachments_Container> retval = new ArrayList<Attachments_Container>();
		if (attachmentsContainer == null) {
			attachmentsContainer = new Attachments_Container(this);
		}
		retval.add(this.getAttachmentsContainer());
		for (Job_Record_Data next : project_Job_List.values()) {
			retval.addAll(next.getAttachmentsContainers());
		}
		return retval;
	}

	/**
	 * Gets Attachment containers used by this projects rate cards
	 * @param c parent component for loading files
	 * @return empty list if no files attached or no rate cards.
	 */
	public ArrayList<Attachments_Container> getRateCardAttachmentsContainers(Component c) {
		// Each rate card container is loaded before being returned; containers whose load throws
		// are left out.
		ArrayList<Attachments_Container> retval = new ArrayList<Attachments_Container>();
		for (PIItem_Record next : projectItemList) {
			for (Data_RateCard nextRC:next.getRateCards()){
				for (Attachments_Container nextAC:nextRC.getAttachmentsContainers()){
					try {
						nextAC.loadData(c);
						retval.add(nextAC);
					} catch (Exception e) {
						// ignore if file cannot be found or loaded.
					}
				}
			}
		}
		return retval;
	}
}
