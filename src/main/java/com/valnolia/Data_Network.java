package com.valnolia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * The enterprise-wide data shared by every user of an enterprise (job) folder,
 * stored in the file enterprise.xml of that folder:
 * <ul>
 * <li>the enterprise record {@link #enterpriseData} (name, switches, policies, custom labels, default messages)</li>
 * <li>the enterprise users and their rights {@link #usersListData}</li>
 * <li>the customizable option lists {@link #lists}, addressed by list ID</li>
 * <li>the job cost categories {@link #costCategories}</li>
 * </ul>
 * The file is read and written through {@link Virtualfile} (local folder or NetPlus server)
 * and locked with its {@link NetLock} while it is being changed.
 * <pre>
 * &lt;xml p3eVersion="..."&gt;
 *   &lt;enterprise&gt; Data_Record fields &lt;/enterprise&gt;
 *   &lt;users&gt; &lt;user&gt;&lt;email&gt;...&lt;/email&gt;&lt;name&gt;...&lt;/name&gt;&lt;role&gt;admin&lt;/role&gt;...&lt;/user&gt; &lt;/users&gt;
 *   &lt;lists&gt; &lt;list id="0"&gt;&lt;JOBSTATUS&gt;&lt;LABEL&gt;Planning&lt;/LABEL&gt;&lt;KEY&gt;0&lt;/KEY&gt;&lt;/JOBSTATUS&gt;...&lt;/list&gt; &lt;/lists&gt;
 *   &lt;costcategories&gt; &lt;costcategory LABEL="Printing" ...&gt;1&lt;/costcategory&gt; &lt;/costcategories&gt;
 * &lt;/xml&gt;</pre>
 * A folder without enterprise.xml gives the defaults: the current user as the only
 * (administrator) user, the default option lists and cost categories.
 */
public class Data_Network {

	static final String FILENAME = "enterprise.xml";
	/**
	 * This must equal the length of listColumnLabels, lineTags, DEFAULT_LIST_LABELS and
	 * LIST_LABEL_IDS, which are all indexed by list ID (33 entries each).
	 */
	static final int LIST_COUNT = 33;
	/**
	 * The floor used when the date floor policy is 0 or outside 1 to 8.
	 */
	static final String DEFAULT_DATE_FLOOR = "20000101000000";

//------------------------------------------------------ Option lists

	/** the tag of the label and of the key inside every line of an option list */
	public static String[] listColumnTags = {"LABEL", "KEY"};

	/** the names of the option lists, by list ID */
	public static String[] listColumnLabels = {
		"Job Status",					//0
		"Job Type 1",
		"Job Type 2",
		"Savings Category",
		"Papers",
		"Job Special Field 1",			//5
		"Job Special Field 2",
		"Job Special Field 3",
		"Job Special Field 4",
		"Kit Item Description",
		"Kit Item Size",				//10
		"Kit Material Source",
		"Kit Additional Task",
		"Packing",
		"Carrier/Method",
		"Postal Rate",					//15
		"Pre-Sorting",
		"Verification",
		"List Processing",
		"Addressing",
		"Project Status",				//20
		"Project Special Field 1",
		"Project Special Field 2",
		"Project Special Field 3",
		"Project Special Field 4",
		"Rate Card Status",				//25
		"Rate Card Category",
		"Sales Rep",
		"Payment Terms",
		"Accounting Item",
		"Supplier Category",			//30
		"Rating Value",
		"Rating Category"};

	/** the node name of the lines of each option list, by list ID */
	public static String[] lineTags = {
		"JOBSTATUS", "JOBTYPE1", "JOBTYPE2", "SAVINGS", "PAPER",
		"JOBSPECIAL1", "JOBSPECIAL2", "JOBSPECIAL3", "JOBSPECIAL4", "KITDESC",
		"KITSIZE", "KITSOURCE", "KITSEAL", "PACKING", "CARRIER",
		"POSTALRATE", "POSTALSORT", "POSTALVERIFY", "LISTPROCESSING", "ADDRESSING",
		"PROJECTSTATUS", "PROJSPECIAL1", "PROJSPECIAL2", "PROJSPECIAL3", "PROJSPECIAL4",
		"RATECARDSTATUS", "RATECARDCATEGORY", "SALESREP", "PAYMENTTERMS", "ACCTITEM",
		"SUPPLIERCATEGORY", "RATINGVALUE", "RATINGCATEGORY"};

	/** job status keys in their order (the Util_JobStatus constants); they cannot be changed or deleted */
	public static String[] defaultJobStatuskeys = {"0", "1", "7", "2", "3", "101", "102", "103", "4", "5", "6"};
	/**
	 * Parallel to defaultJobStatuskeys: entry i of one belongs to entry i of the other. The keys
	 * are in display order, not numeric order; "7" comes between "1" and "2".
	 */
	private static final String[] defaultJobStatusLabels = {"Planning", "Bids Requested", "Reviewing Prices",
		"Awarded", "Ordered", "Order Accepted", "Shipped", "Invoice Received", "Complete", "Canceled", "On Hold"};

	/** project status keys in their order; 0 is a new project, 9 a completed one */
	public static String[] defaultProjStatusKeys = {"0", "1", "2", "3", "4", "5", "9", "8"};
	/**
	 * Parallel to defaultProjStatusKeys, 8 entries each.
	 */
	private static final String[] defaultProjStatusLabels = {"Planning", "Proposal Sent", "Proposal Accepted",
		"In Production", "Delivered", "Invoice Sent", "Complete", "Canceled"};

	/** rate card status keys and labels in their order */
	public static String[] defaultRCStatusKeys = {"0", "1", "2", "3", "4", "5"};
	/**
	 * Parallel to defaultRCStatusKeys, 6 entries each.
	 */
	public static String[] defaultRateCardStatii = {"Planning", "Bids Requested", "Reviewing Bids",
		"Available for Orders", "Expired", "Canceled"};

	private static final String[] NONE = {};
	/**
	 * Indexed by list ID. NONE marks lists that start without lines.
	 */
	private static final String[][] DEFAULT_LIST_LABELS = {
		defaultJobStatusLabels,																			//0
		{"New", "Reprint", "Reprint with Changes"},
		{"Non-Inventory", "Inventory"},
		{"Competitive Bidding", "Price Negotiation", "Specification Change", "Quantity Change", "Combined Runs"},
		NONE,
		NONE, NONE, NONE, NONE,																			//5-8
		{"Letter", "Brochure", "Envelope", "Reply Card", "Insert"},
		{"8.5 x 11", "8.5 x 14", "11 x 17", "#10 Envelope", "4 x 6"},									//10
		{"Supplier Provided", "Customer Provided", "From Inventory"},
		{"None", "Seal", "Tab", "Shrink Wrap", "Band"},
		{"Cartons", "Bulk", "Skids", "Shrink Wrapped", "Banded"},
		{"Supplier Delivery", "Customer Pick Up", "Courier", "UPS Ground", "UPS Next Day Air",
			"FedEx Ground", "FedEx Overnight", "USPS", "Freight Carrier"},
		{"First Class", "Standard", "Non-Profit", "Periodicals", "Bound Printed Matter"},				//15
		{"None", "Basic", "3-Digit", "5-Digit", "Carrier Route"},
		{"None", "CASS", "NCOA", "CASS & NCOA"},
		{"None", "Merge/Purge", "Duplicate Removal", "Data Conversion"},
		{"None", "Inkjet", "Laser", "Labels"},
		defaultProjStatusLabels,																		//20
		NONE, NONE, NONE, NONE,																			//21-24
		defaultRateCardStatii,																			//25
		{"Printing", "Promotional Products", "Fulfillment", "Mailing"},
		NONE,
		{"Due on Receipt", "Net 15", "Net 30", "Net 45", "Net 60"},
		NONE,
		{"Commercial Printing", "Digital Printing", "Envelopes", "Labels", "Large Format",			//30
			"Mailing Services", "Promotional Products"},
		{"Not Rated", "Poor", "Fair", "Good", "Very Good", "Excellent"},
		{"Quality", "Service", "Schedule"}};

	/** the custom label that names each option list (-1 for none) */
	private static final int[] LIST_LABEL_IDS = {
		-1, 5, 6, -1, -1, 7, 8, 9, 10, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, 15, 16, 17, 18, -1, -1, 1, 2, 3,
		-1, -1, -1};

	/** the option lists by list ID; each holds lines named lineTags[id] with a LABEL and a KEY */
	public static ParseXML[] lists = new ParseXML[LIST_COUNT];

	static {
		// The lists are built at class load, so lists[i] is never null. setDefaults and takeData
		// later refill these same nodes instead of replacing them.
		for (int i = 0; i < LIST_COUNT; i++) {
			lists[i] = getDefaultListNode(i);
		}
	}

//------------------------------------------------------ Users

	public static String[] userListColumnTags = {"email", "name", "role", "supplier", "client", "template", "jobnumbering"};
	/**
	 * Parallel to userListColumnTags.
	 */
	public static String[] userListColLabels = {"Email Address", "User Name", "Role", "Suppliers", "Clients", "Templates", "Job Numbering"};

//------------------------------------------------------ Custom labels and messages

	/** the enterprise record fields holding the custom labels, by label ID */
	public final String[] LABELTAGS = {
		"netname", "SalesRepLabel", "PmtTermsLabel", "AcctItemLabel", "POLabel",
		"JobType1Label", "JobType2Label", "JobSpecial1Label", "JobSpecial2Label", "JobSpecial3Label",
		"JobSpecial4Label", "ProposalLabel", "OrderConfLabel", "PackSlipLabel", "InvoiceLabel",
		"ProjSpecial1Label", "ProjSpecial2Label", "ProjSpecial3Label", "ProjSpecial4Label", "CustPOLabel",
		"CustCostCodeLabel", "LineItemCostCodeLabel", "CustCategoryLabel", "CustAcctCodeLabel"};
	/**
	 * Parallel to LABELTAGS. Label 0 (netname) has no default, so an unnamed enterprise gives "".
	 */
	private static final String[] LABEL_DEFAULTS = {
		"", "Sales Rep", "Payment Terms", "Accounting Item", "Purchase Order",
		"Print Type", "Inventory Type", "Job Special Field 1", "Job Special Field 2", "Job Special Field 3",
		"Job Special Field 4", "Proposal", "Order Confirmation", "Packing Slip", "Invoice",
		"Project Special Field 1", "Project Special Field 2", "Project Special Field 3", "Project Special Field 4", "Customer PO Number",
		"Customer Cost Code", "Line Item Cost Code", "Customer Category", "Customer Account Code"};
	/**
	 * Parallel to LABELTAGS.
	 */
	private static final String[] LABEL_TYPES = {
		"Enterprise", "Job Field", "Customer Field", "Accounting", "Job Document",
		"Job Field", "Job Field", "Job Special Field", "Job Special Field", "Job Special Field",
		"Job Special Field", "Project Document", "Project Document", "Project Document", "Project Document",
		"Project Special Field", "Project Special Field", "Project Special Field", "Project Special Field", "Project Field",
		"Project Field", "Invoice Item Field", "Customer Field", "Accounting"};

	/** the enterprise record fields holding the enterprise versions of the default messages (Data_User_Settings.DEF_MSGS) */
	public static String[] enterpriseMessageTags = {
		"MsgRFQ", "MsgReminder", "MsgAward", "MsgDecline", "MsgOrder",
		"MsgCancel", "MsgChange", "MsgProjectConfirm", "MsgProjectUpdate", "MsgPOTermsTop",
		"MsgPOTermsMain", "MsgProposalIntro", "MsgProposalTerms", "MsgInvoiceIntro", "MsgInvoiceTerms",
		"MsgJobPrepress", "MsgJobShipping"};

	/** the customer/supplier business rules exceptions, by exception number */
	public static String[] BREXCEPTIONS = {
		"Fewer suppliers were selected than the customer's minimum number of suppliers.",
		"Fewer bids were received than the customer's minimum number of bids.",
		"The customer requires sealed bidding but sealed bids were not requested.",
		"A supplier in the customer's preloaded category/location was not selected.",
		"A supplier Required by the customer was not selected.",
		"A supplier Excluded by the customer was selected."};

//------------------------------------------------------ Instance data

	private static Data_Network dataNetwork = null;

	/** the enterprise record */
	public Data_Record enterpriseData = new Data_Record("enterprise");
	/** the enterprise users, nodes named "user" */
	public ParseXML usersListData = new ParseXML("users");
	/** the job cost categories, nodes named "costcategory" */
	public ParseXML costCategories = new ParseXML("costcategories");

	/** 0 loaded (from enterprise.xml, or the defaults of a folder without it), 1 not loaded yet, 2 load failed */
	public int loadstat = 1;
	public boolean loadedAtLeastOnce = false;

	private Virtualfile lockedFile = null;	// enterprise.xml while this program holds its lock
	private int lockDepth = 0;				// nested lockAndLoad() calls still to be released

//------------------------------------------------------ Data_Network Constructors

	private Data_Network() {
		// The singleton starts with the defaults, so callers that run before load() see complete
		// data.
		setDefaults();
	}

	public static Data_Network getPointer() {
		if (dataNetwork == null) {
			dataNetwork = new Data_Network();
		}
		return dataNetwork;
	}

//------------------------------------------------------ Life cycle

	/**
	 * Reads enterprise.xml; a folder without it gives the defaults.
	 * While this program holds the lock its data is the newest copy and stays as it is.
	 * @return 0 when loaded, 2 when the file could not be read
	 */
	public int load() {
		// While the lock is held, reloading would discard edits not yet saved, so the data in
		// memory is kept.
		if (lockDepth > 0) {
			return 0;
		}
		int stat = 0;
		try {
			Virtualfile vf = new Virtualfile(Virtualfile.SHAREDFOLDER, FILENAME);
			if (vf.doesFileExist() == -1) {
				setDefaults();
			} else {
				takeData(vf.readString());
			}
			loadedAtLeastOnce = true;
		} catch (Exception e) {
			// A file that fails before setDefaults runs in takeData leaves the data held before;
			// loadstat becomes 2.
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception Loading Enterprise Settings");
			stat = 2;
		}
		loadstat = stat;
		return stat;
	}

	/**
	 * Locks enterprise.xml and reads it (the defaults when it does not exist yet).
	 * Nested calls keep the data already held; each must be followed by saveAndUnlock() or unlock().
	 * @return true when the lock is held
	 */
	public boolean lockAndLoad() {
		// Only the outermost call reads the file; nested calls just count, and each must later
		// release once.
		if (lockDepth > 0) {
			lockDepth++;
			return true;
		}
		Virtualfile vf = new Virtualfile(Virtualfile.SHAREDFOLDER, FILENAME);
		try {
			if (vf.doesFileExist() == -1) {
				// With no file yet, a lock is still taken so that two users cannot create
				// enterprise.xml at the same time; the data starts from the defaults.
				if (!vf.lock(null)) {
					throw new Exception("Could Not Lock: " + FILENAME);
				}
				setDefaults();
			} else {
				takeData(vf.lockAndLoad());
			}
		} catch (Exception e) {
			try {
				// Unlocking is tried after any failure, even if the lock was never taken; an error
				// here is only printed.
				vf.unlock();
			} catch (Exception ue) {
				System.out.println("Data_Network.lockAndLoad(): " + ue.getMessage());
			}
			JOptionPane.showMessageDialog(Global.getAppFrame(),
					"The Enterprise Settings could not be locked and loaded:\n" + e.getMessage() + "\n"
					+ vf.lockerrtxt
					+ "They may be in use by another user. Please try again later.",
					"Enterprise Settings Not Available", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The lock state is set only after success, so a failure leaves lockDepth at 0.
		lockedFile = vf;
		lockDepth = 1;
		loadedAtLeastOnce = true;
		loadstat = 0;
		return true;
	}

	/** true while this program holds the lock on enterprise.xml */
	public boolean isLocked() {
		return lockDepth > 0;
	}

	/** writes enterprise.xml and keeps the lock; only the holder of the lock writes */
	public void save() {
		// Without the lock nothing is written, and the result of writeLockedFile is dropped.
		writeLockedFile();
	}

	/** writes enterprise.xml and releases the lock (the outermost of nested locks releases it) */
	public boolean saveAndUnlock() {
		if (lockDepth == 0) {
			return false;
		}
		// An inner level writes the file but keeps the lock for its outer caller.
		if (lockDepth > 1) {
			lockDepth--;
			return writeLockedFile();
		}
		boolean saved;
		try {
			saved = lockedFile.saveAndUnlock(getFileXML());
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception Saving Enterprise Settings");
			saved = false;
			// After a failed save the lock is still released so enterprise.xml is not left locked;
			// the changes then exist only in memory.
			try {
				lockedFile.unlock();
			} catch (Exception ue) {
				System.out.println("Data_Network.saveAndUnlock(): " + ue.getMessage());
			}
		}
		// The lock state is cleared whether the save succeeded or not.
		lockedFile = null;
		lockDepth = 0;
		return saved;
	}

	/** releases the lock without saving (the outermost of nested locks releases it) */
	public void unlock() {
		if (lockDepth == 0) {
			return;
		}
		// An inner unlock only counts down. Its edits stay in memory and are written only if an
		// outer level saves.
		lockDepth--;
		if (lockDepth > 0) {
			return;
		}
		try {
			lockedFile.unlock();
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception Unlocking Enterprise Settings");
		}
		lockedFile = null;
	}

	/** the file-in-use locks of the enterprise folder: ArrayLists of lock name and creation date */
	public ArrayList getLockList() {
		// The held file is used while locked, otherwise a fresh handle.
		Virtualfile vf = lockedFile;
		if (vf == null) {
			vf = new Virtualfile(Virtualfile.SHAREDFOLDER, FILENAME);
		}
		return vf.getLockList();
	}

	private boolean writeLockedFile() {
		if (lockDepth == 0 || lockedFile == null) {
			return false;
		}
		try {
			if (!lockedFile.writeString(getFileXML())) {
				throw new Exception("Could not write " + FILENAME);
			}
			return true;
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception Saving Enterprise Settings");
			return false;
		}
	}

	private static boolean fileExists() throws Exception {
		return new Virtualfile(Virtualfile.SHAREDFOLDER, FILENAME).doesFileExist() != -1;
	}

	// the contents of enterprise.xml
	private String getFileXML() {
		ParseXML root = new ParseXML("xml");
		root.setNodeParm("p3eVersion", Global.p3eVersion);
		root.addSubNode(enterpriseData.getCloneOfMeAndChildren());
		root.addSubNode(usersListData.getCloneOfMeAndChildren());
		ParseXML listsNode = new ParseXML("lists");
		for (int i = 0; i < LIST_COUNT; i++) {
			// The lists are cloned so that the live nodes in lists[] are not moved into this tree.
			// The id attribute lets takeData put each list back in its slot whatever its order in
			// the file.
			ParseXML list = lists[i].getCloneOfMeAndChildren();
			list.setNodeParm("id", i);
			listsNode.addSubNode(list);
		}
		root.addSubNode(listsNode);
		root.addSubNode(costCategories.getCloneOfMeAndChildren());
		return XMLFile.XML_DECLARATION + "\n" + root.getXML();
	}

	// takes the sections of enterprise.xml; sections it lacks keep their defaults
	private void takeData(String xml) throws Exception {
		if (xml == null || xml.trim().isEmpty()) {
			throw new Exception(FILENAME + " is empty.");
		}
		ParseXML root = ParseXML.parseString(xml);
		if (!root.nodeName.equals("xml")) {
			throw new Exception(FILENAME + " does not hold enterprise data. Root node: " + root.nodeName);
		}
		// Resetting first makes every section missing from the file take its default, not data
		// from an earlier load.
		setDefaults();
		// setDefaults added the current user as administrator. A file without a users section
		// therefore gives no users at all, unlike a folder without the file.
		usersListData.setChildren(null);	// the users come only from the file
		ParseXML node = root.getFirstSubNode("enterprise");
		if (node != null) {
			adopt(enterpriseData, node);
		}
		node = root.getFirstSubNode("users");
		if (node != null) {
			adopt(usersListData, node);
		}
		node = root.getFirstSubNode("costcategories");
		// A costcategories section with no costcategory nodes keeps the default categories.
		if (node != null && node.getSubNodeCount("costcategory") > 0) {
			adopt(costCategories, node);
		}
		node = root.getFirstSubNode("lists");
		if (node != null) {
			for (ParseXML list : node.getChildrenArray()) {
				int id = P3Util.stringToInt(list.getNodeParm("id"));
				// A list without an id attribute is skipped whatever stringToInt returns for it.
				// Ids outside 0 to 32 are ignored.
				if (list.getNodeParm("id").length() > 0 && id >= 0 && id < LIST_COUNT) {
					adopt(lists[id], list);
				}
			}
		}
	}

	// moves the children and attributes of source into target, which keeps its identity
	private static void adopt(ParseXML target, ParseXML source) {
		// The children are detached from source so they belong only to target.
		ParseXML kids = source.getChildren();
		if (kids != null) {
			kids.unparentMe();
		}
		target.setChildren(kids);
		// The attributes go into a new map, so later edits of target do not touch source.
		target.attributes = new TreeMap<String, String>(source.attributes);
	}

	// the data of a folder without enterprise.xml
	private void setDefaults() {
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		enterpriseData.setChildren(null);
		enterpriseData.attributes.clear();
		usersListData.setChildren(null);
		// Without user settings the enterprise starts with no users and an empty netname.
		if (user != null) {
			enterpriseData.setValue("netname", user.user_Company);
			usersListData.addSubNode(make_Blank_Admin_Record(user.user_Email, user.user_Name));
		}
		costCategories.setChildren(null);
		String[] costLabels = {"Printing", "Freight", "Postage", "Tax", "Other"};
		for (int i = 0; i < costLabels.length; i++) {
			// The categories get keys 1 to 5 and columns Cost1 to Cost5. Only Printing (key 1) has
			// a quantity and is included automatically.
			ParseXML cat = new ParseXML("costcategory", "" + (i + 1));
			cat.setNodeParm("LABEL", costLabels[i]);
			cat.setNodeParm("ACTIVE", "Y");
			cat.setNodeParm("COLUMN_ID", "Cost" + (i + 1));
			cat.setNodeParm("HASQTY", i == 0 ? "Y" : "N");
			cat.setNodeParm("AUTOINCLUDE", i == 0 ? "Y" : "N");
			costCategories.addSubNode(cat);
		}
		for (int i = 0; i < LIST_COUNT; i++) {
			// adopt refills the existing list nodes, so references to lists[i] held elsewhere stay
			// valid.
			adopt(lists[i], getDefaultListNode(i));
		}
	}

//------------------------------------------------------ Users and rights

	/** true when the current user is one of the enterprise users */
	public boolean validateUser() {
		return getRecordForUserEmail(Data_User_Settings.get_Pointer().user_Email) != null;
	}

	/**
	 * Makes sure the current user has an enterprise user record. A folder without enterprise.xml
	 * becomes a new enterprise with the current user as its administrator; so does a single-user
	 * (non-enterprise) installation or an enterprise without users. In an enterprise with users
	 * only an administrator can add a user.
	 * @return true when the current user has a record
	 */
	public boolean checkIfUserExist() {
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		try {
			// With no file, the defaults (the current user as administrator) are written at once,
			// which makes a new enterprise.
			if (!fileExists()) {
				if (!lockAndLoad()) {
					return false;
				}
				return saveAndUnlock();
			}
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception Checking Enterprise User");
			return false;
		}
		// This first check runs without the lock, so a known user never locks the file.
		if (getRecordForUserEmail(user.user_Email) != null) {
			return true;
		}
		if (!lockAndLoad()) {
			return false;
		}
		// The check is repeated because lockAndLoad reloaded the file, and another user may have
		// added this record meanwhile.
		if (getRecordForUserEmail(user.user_Email) != null) {
			unlock();
			return true;
		}
		// In an enterprise with users, someone not on the list cannot add themselves.
		if (user.isEnterprise() && usersListData.getSubNodeCount("user") > 0) {
			unlock();
			return false;
		}
		usersListData.addSubNode(make_Blank_Admin_Record(user.user_Email, user.user_Name));
		return saveAndUnlock();
	}

	/** the enterprise user record with this email address, or null */
	public ParseXML getRecordForUserEmail(String email) {
		if (email == null) {
			return null;
		}
		for (ParseXML next : usersListData.getChildrenArray()) {
			// The email comparison ignores case and surrounding spaces.
			if (next.nodeName.equals("user") && next.getValue1stSubNode("email").trim().equalsIgnoreCase(email.trim())) {
				return next;
			}
		}
		return null;
	}

	/** true when the user record grants the right named by tag ("yes") */
	public static boolean hasRight(ParseXML userRecord, String tag) {
		if (userRecord == null) {
			return false;
		}
		// Only "yes" in any case grants the right; a missing tag gives "", which does not.
		return userRecord.getValue1stSubNode(tag).equalsIgnoreCase("yes");
	}

	/** the enterprise users keyed by lower case email address, with their names */
	public TreeMap getUsersTreeMap(TreeMap container) {
		if (container == null) {
			container = new TreeMap();
		}
		for (ParseXML next : usersListData.getChildrenArray()) {
			if (next.nodeName.equals("user")) {
				// When two records share an email, the name of the later one wins.
				container.put(next.getValue1stSubNode("email").toLowerCase(), next.getValue1stSubNode("name"));
			}
		}
		return container;
	}

	/** the names of the enterprise administrators joined by separator */
	public String getEnterpriseAdminNamesList(String separator) {
		StringBuilder names = new StringBuilder();
		for (ParseXML next : usersListData.getChildrenArray()) {
			// The role must be exactly "admin", in lower case.
			if (next.nodeName.equals("user") && next.getValue1stSubNode("role").equals("admin")) {
				String name = next.getValue1stSubNode("name");
				if (name.isEmpty()) {
					name = next.getValue1stSubNode("email");
				}
				if (names.length() > 0) {
					names.append(separator);
				}
				names.append(name);
			}
		}
		return names.toString();
	}

	/** a standard user record */
	public ParseXML make_Blank_Record() {
		return make_Blank_Record("", "");
	}

	/** a standard user: shares suppliers, clients and templates, numbers jobs from the shared settings, works on own jobs */
	public ParseXML make_Blank_Record(String email, String name) {
		// "netadm" means shared data can be modified. Every right starts as "yes", then four are
		// switched off.
		ParseXML rec = makeUserRecord(email, name, "user", "netadm", "yes");
		rec.setFirstSubNode("jobnumbering", "netusr");
		rec.setFirstSubNode("EditAnyJob", "no");
		rec.setFirstSubNode("delete", "no");
		rec.setFirstSubNode("ModMUMethod", "no");
		return rec;
	}

	/** an administrator: every right */
	public ParseXML make_Blank_Admin_Record(String email, String name) {
		return makeUserRecord(email, name, "admin", "netadm", "yes");
	}

	/** a restricted user: read-only shared data, sees and sends RFQs for own jobs only */
	public ParseXML make_Restricted_Record(String email, String name) {
		// "netusr" means shared data is read only. Every right starts as "no", then three are
		// switched on.
		ParseXML rec = makeUserRecord(email, name, "user", "netusr", "no");
		rec.setFirstSubNode("SelectSups", "yes");
		rec.setFirstSubNode("SendRFQs", "yes");
		rec.setFirstSubNode("SeeAllJobs", "no");
		return rec;
	}

	private static ParseXML makeUserRecord(String email, String name, String role, String shared, String rights) {
		ParseXML rec = new ParseXML("user");
		rec.setFirstSubNode("name", name);
		rec.setFirstSubNode("email", email);
		rec.setFirstSubNode("role", role);
		rec.setFirstSubNode("supplier", shared);
		rec.setFirstSubNode("client", shared);
		rec.setFirstSubNode("template", shared);
		rec.setFirstSubNode("jobnumbering", shared);
		String[] rightTags = {"EditAnyJob", "delete", "CanCopy", "Reporting", "Costing", "SeeAllJobs", "OthersVisible",
			"SHOWRATECARDS", "SHOWPROJECTLIST", "FILEMANAGER", "SelectSups", "SendRFQs", "ViewBids", "manent",
			"CanAward", "CanOrder", "ResaleView", "ResaleEdit", "ResaleSend", "ModMUMethod"};
		for (String tag : rightTags) {
			// The rights are set here first so that the callers' setFirstSubNode calls override
			// them.
			rec.setFirstSubNode(tag, rights);
		}
		// restrictions and options start switched off
		String[] offTags = {"NoApltLogin", "PORequired", "HasSpendLimit", "ReqEstNumber", "ReqValidUntil", "ReqTurnaround"};
		for (String tag : offTags) {
			rec.setFirstSubNode(tag, "no");
		}
		rec.setFirstSubNode("UseMarkUp", "yes");
		rec.setFirstSubNode("ReqSealedBids", "Off");
		rec.setFirstSubNode("LimitViewField", "0");
		rec.setFirstSubNode("LimitViewValue", "");
		rec.setFirstSubNode("SpendLimit", "");
		rec.setFirstSubNode("DefaultMU", "");
		rec.setFirstSubNode("MinimumMU", "");
		return rec;
	}

	/** the enterprise user list as an HTML document */
	public ParseXML getListHTMLNodes() {
		P3HTML.WebPageDocument doc = new P3HTML.WebPageDocument("Enterprise User List");
		doc.addContent(new P3HTML.HTMLObject("h2", "Enterprise User List: " + enterpriseData.getStringValue("netname")));
		P3HTML.Table table = new P3HTML.Table();
		table.setPadSpaceBorder(2, 0, 1);
		P3HTML.Row head = table.addHeadRow(null);
		for (String label : userListColLabels) {
			head.addCell(label);
		}
		for (ParseXML next : usersListData.getChildrenArray()) {
			if (!next.nodeName.equals("user")) {
				continue;
			}
			P3HTML.Row row = table.addBodyRow(null);
			for (String tag : userListColumnTags) {
				String val = next.getValue1stSubNode(tag);
				// Role and sharing codes are shown by the names the user list screen uses.
				if (val.equals("netusr")) {
					val = "Read Only";
				} else if (val.equals("netadm")) {
					val = "Can Modify";
				} else if (val.equals("user")) {
					val = "User";
				} else if (val.equals("admin")) {
					val = "Administrator";
				}
				row.addCell(val);
			}
		}
		doc.addContent(table);
		return doc;
	}

	/** asks an administrator holding the settings for the enterprise group name when it has none */
	public void getEnterpriseGroupInfo() {
		// This runs only while the lock is held, so the saveAndUnlock of the holder stores the
		// name.
		if (!isLocked() || !Data_User_Settings.get_Pointer().isEnterpriseAdmin()) {
			return;
		}
		if (!enterpriseData.getStringValue("netname").trim().isEmpty()) {
			return;
		}
		String name = JOptionPane.showInputDialog(Global.getAppFrame(),
				"Your Enterprise Group does not have a name yet.\nPlease enter the name of your Enterprise Group.",
				"Enterprise Group Name", JOptionPane.QUESTION_MESSAGE);
		if (name != null && !name.trim().isEmpty()) {
			enterpriseData.setValue("netname", name.trim());
		}
	}

//------------------------------------------------------ Option lists

	/** a new list node holding the default lines of list id */
	public ParseXML getDefaultList(int id) {
		return getDefaultListNode(id);
	}

	private static ParseXML getDefaultListNode(int id) {
		ParseXML list = new ParseXML("list");
		list.setNodeParm("id", id);
		// An id outside 0 to 32 throws ArrayIndexOutOfBoundsException.
		String[] labels = DEFAULT_LIST_LABELS[id];
		String[] keys = null;
		if (id == 0) {
			keys = defaultJobStatuskeys;
		} else if (id == 20) {
			keys = defaultProjStatusKeys;
		} else if (id == 25) {
			keys = defaultRCStatusKeys;
		}
		for (int i = 0; i < labels.length; i++) {
			// Lists without fixed keys number their lines from 0. For example, Payment Terms gives
			// "Due on Receipt"=0 through "Net 60"=4.
			list.addSubNode(makeLine(id, labels[i], keys == null ? "" + i : keys[i]));
		}
		return list;
	}

	private static ParseXML makeLine(int id, String label, String key) {
		ParseXML line = new ParseXML(lineTags[id]);
		line.setFirstSubNode(listColumnTags[0], label);
		line.setFirstSubNode(listColumnTags[1], key);
		return line;
	}

	// the lines of list id in their order
	private static ArrayList<ParseXML> getLines(int id) {
		ArrayList<ParseXML> lines = new ArrayList<ParseXML>();
		if (id < 0 || id >= LIST_COUNT) {
			return lines;
		}
		for (ParseXML next : lists[id].getChildrenArray()) {
			// Only children named lineTags[id] count as lines; other children are skipped.
			if (next.nodeName.equals(lineTags[id])) {
				lines.add(next);
			}
		}
		return lines;
	}

	/** the labels of list id in their order */
	public static ArrayList<String> getListValuesAL(int id) {
		ArrayList<String> values = new ArrayList<String>();
		for (ParseXML line : getLines(id)) {
			values.add(line.getValue1stSubNode(listColumnTags[0]));
		}
		return values;
	}

	/** the labels of list id keyed by their keys */
	public static TreeMap<String, String> getListTreeMap(int id) {
		TreeMap<String, String> tm = new TreeMap<String, String>();
		for (ParseXML line : getLines(id)) {
			// When keys repeat, the label of the later line wins.
			tm.put(line.getValue1stSubNode(listColumnTags[1]), line.getValue1stSubNode(listColumnTags[0]));
		}
		return tm;
	}

	/** the keys of list id keyed by their labels */
	public static TreeMap<String, String> getListTreeMapValuesKeyed(int id) {
		TreeMap<String, String> tm = new TreeMap<String, String>();
		for (ParseXML line : getLines(id)) {
			tm.put(line.getValue1stSubNode(listColumnTags[0]), line.getValue1stSubNode(listColumnTags[1]));
		}
		return tm;
	}

	/** the position of the line with this label in list id, -1 when absent */
	public static int getPositionInListOfLabel(int id, String label) {
		return getPositionInList(id, 0, label);
	}

	/** the position of the line with this key in list id, -1 when absent */
	public static int getPositionInListOfKey(int id, String key) {
		return getPositionInList(id, 1, key);
	}

	private static int getPositionInList(int id, int column, String value) {
		ArrayList<ParseXML> lines = getLines(id);
		for (int i = 0; i < lines.size(); i++) {
			// The match is exact and case-sensitive.
			if (lines.get(i).getValue1stSubNode(listColumnTags[column]).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	// the lowest numeric key not used in list id
	private static String getFreeKey(int id) {
		// Only keys below the line count are tried. For example, keys 0,2,5 (count 3) give "1",
		// and keys 0,1,2 give "3". Each try scans the list again.
		int count = getLines(id).size();
		for (int key = 0; key < count; key++) {
			if (getPositionInListOfKey(id, "" + key) < 0) {
				return "" + key;
			}
		}
		return "" + count;
	}

	/** adds the option (typed into, or asked for with) the combo box to list id in enterprise.xml and selects it */
	public void addToList(JComboBox combo, int id) {
		String label = "";
		// Text typed into an editable combo is used first; the dialog asks only when no text was
		// typed.
		if (combo.isEditable() && combo.getEditor().getItem() != null) {
			label = combo.getEditor().getItem().toString().trim();
		}
		if (label.isEmpty()) {
			String in = JOptionPane.showInputDialog(combo, "Please enter the new " + listColumnLabels[id] + " option.",
					"Add To Enterprise List", JOptionPane.QUESTION_MESSAGE);
			if (in == null || in.trim().isEmpty()) {
				return;
			}
			label = in.trim();
		}
		// A label already on the list is still selected in the combo.
		if (getPositionInListOfLabel(id, label) >= 0) {
			JOptionPane.showMessageDialog(combo, "\"" + label + "\" is already on the Enterprise " + listColumnLabels[id] + " list.",
					"Already On List", JOptionPane.INFORMATION_MESSAGE);
		} else {
			addItemToList(id, label);
			// When the label is still absent, for example because the lock was refused, the combo
			// is left unchanged.
			if (getPositionInListOfLabel(id, label) < 0) {
				return;
			}
		}
		boolean inCombo = false;
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (label.equals("" + combo.getItemAt(i))) {
				inCombo = true;
			}
		}
		if (!inCombo) {
			combo.addItem(label);
		}
		combo.setSelectedItem(label);
	}

	/** adds an option to list id and saves enterprise.xml */
	public void addItemToList(int id, String label) {
		if (label == null || label.trim().isEmpty() || !lockAndLoad()) {
			return;
		}
		label = label.trim();
		// The check is repeated because lockAndLoad reloaded the list, which may already hold this
		// label.
		if (getPositionInListOfLabel(id, label) < 0) {
			lists[id].addSubNode(makeLine(id, label, getFreeKey(id)));
		}
		saveAndUnlock();
	}

	/** renames an option of list id (removes it when the new label is already there) and saves enterprise.xml */
	public void setItemLabel(int id, String oldLabel, String newLabel) {
		if (newLabel == null || newLabel.trim().isEmpty()) {
			// A blank new label removes the option.
			removeItemFromList(id, oldLabel);
			return;
		}
		if (!lockAndLoad()) {
			return;
		}
		int pos = getPositionInListOfLabel(id, oldLabel);
		if (pos >= 0) {
			ParseXML line = getLines(id).get(pos);
			// Renaming to a label already on the list drops the old line instead of making a
			// duplicate. Renaming to the same label rewrites it.
			if (getPositionInListOfLabel(id, newLabel.trim()) >= 0 && !newLabel.trim().equals(oldLabel)) {
				lists[id].removeNode(line);
			} else {
				line.setFirstSubNode(listColumnTags[0], newLabel.trim());
			}
		}
		saveAndUnlock();
	}

	/** removes an option from list id and saves enterprise.xml */
	public void removeItemFromList(int id, String label) {
		if (!lockAndLoad()) {
			return;
		}
		// Every line with this label is removed. getLines returns a separate ArrayList, so
		// removing during the loop is allowed.
		for (ParseXML line : getLines(id)) {
			if (line.getValue1stSubNode(listColumnTags[0]).equals(label)) {
				lists[id].removeNode(line);
			}
		}
		saveAndUnlock();
	}

	/** the IDs of the lists an administrator can edit */
	public Integer[] getArrayOfListIds() {
		boolean special = hasSpecialFields();
		boolean extacct = Accounting_Integration.isExtAcctEnabled();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < LIST_COUNT; i++) {
			// Special field lists 5-8 and 21-24 need the SpecialFields switch, and list 29
			// (Accounting Item) needs external accounting.
			if (!special && ((i >= 5 && i <= 8) || (i >= 21 && i <= 24))) {
				continue;
			}
			if (!extacct && i == 29) {
				continue;
			}
			ids.add(i);
		}
		return ids.toArray(new Integer[ids.size()]);
	}

	/** the name of list id with the custom label of its field */
	public String getCustomListDescription(int id) {
		if (id < 0 || id >= LIST_COUNT) {
			return "";
		}
		int labelID = LIST_LABEL_IDS[id];
		// For example, list 27 uses label 1, whose default "Sales Rep" equals the list name, so it
		// stays "Sales Rep". List 1 with label 5 gives "Job Type 1: Print Type".
		if (labelID < 0 || getCustomLabelValue(labelID).equals(listColumnLabels[id])) {
			return listColumnLabels[id];
		}
		return listColumnLabels[id] + ": " + getCustomLabelValue(labelID);
	}

	/** makes sure the job status list has every default status (the levels Util_JobStatus compares with) */
	public void checkForJobStatusLevels() {
		// The lock is taken only when a status is missing. addMissingJobStatusLevels checks again
		// after the reload and returns false if nothing is still missing.
		if (countMissingJobStatusLevels() > 0 && lockAndLoad()) {
			if (addMissingJobStatusLevels()) {
				saveAndUnlock();
			} else {
				unlock();
			}
		}
		// The job status list is reloaded in every case.
		Util_JobStatus.loadEnterpriseJobStatusList();
	}

	private int countMissingJobStatusLevels() {
		int missing = 0;
		for (String key : defaultJobStatuskeys) {
			if (getPositionInListOfKey(0, key) < 0) {
				missing++;
			}
		}
		return missing;
	}

	// inserts each missing default status after the default status that precedes it
	private boolean addMissingJobStatusLevels() {
		boolean added = false;
		for (int d = 0; d < defaultJobStatuskeys.length; d++) {
			if (getPositionInListOfKey(0, defaultJobStatuskeys[d]) >= 0) {
				continue;
			}
			// A missing status with no earlier default on the list goes to the top.
			int pos = 0;
			for (int p = d - 1; p >= 0; p--) {
				int at = getPositionInListOfKey(0, defaultJobStatuskeys[p]);
				if (at >= 0) {
					pos = at + 1;
					break;
				}
			}
			ParseXML line = makeLine(0, defaultJobStatusLabels[d], defaultJobStatuskeys[d]);
			// The lines are read again on each pass because an earlier insertion shifted
			// positions. For example, if "7" is missing and "1" is at position 1, the new line
			// goes to position 2, before "2".
			ArrayList<ParseXML> lines = getLines(0);
			if (pos < lines.size()) {
				// A line position is turned into a child index because other children may sit
				// between the lines.
				lists[0].insertSubNodeAt(line, lists[0].getSubNodeIndex(lines.get(pos)));
			} else {
				lists[0].addSubNode(line);
			}
			added = true;
		}
		return added;
	}

	/** the label of a project status key */
	public String getPrjStatusLabel(Byte key) {
		String label = getListTreeMap(20).get("" + key);
		return label == null ? "" : label;
	}

	/** the key of a project status label (0 when the label is unknown) */
	public Byte getPrjStatusKey(String label) {
		String key = getListTreeMapValuesKeyed(20).get(label);
		if (key == null) {
			// An unknown label gives key 0.
			return Byte.valueOf((byte) 0);
		}
		return Byte.valueOf(P3Util.stringToByte(key));
	}

//------------------------------------------------------ Special fields

	/** the editing control of a special field list: 0 text, 1 editable list, 2 list, 3 date, 4 date and time */
	public int getSpecialFieldControlType(int id) {
		if (id < 0 || id >= LIST_COUNT) {
			return 0;
		}
		return P3Util.stringToInt(lists[id].getNodeParm("CONTROLTYPE"));
	}

	/** the Data_Table column type of a special field list: 4 date, 8 date-time, else 0 text */
	public int getSpecialFieldTableDataType(int id) {
		int control = getSpecialFieldControlType(id);
		if (control == 3) {
			return 4;
		}
		if (control == 4) {
			return 8;
		}
		return 0;
	}

//------------------------------------------------------ Custom labels

	/** the label of field id (custom when set, else the default) */
	public String getCustomLabelValue(int id) {
		if (id < 0 || id >= LABELTAGS.length) {
			return "";
		}
		String val = enterpriseData.getStringValue(LABELTAGS[id]);
		// An empty custom value falls back to the default, so a label cannot be set to blank.
		if (val.isEmpty()) {
			return LABEL_DEFAULTS[id];
		}
		return val;
	}

	/** "field type: original name" of field id */
	public String getCustomLabelDescription(int id) {
		if (id < 0 || id >= LABELTAGS.length) {
			return "";
		}
		if (id == 0) {
			// Label 0 has no default text, so its description uses a fixed name.
			return LABEL_TYPES[0] + ": Enterprise Name";
		}
		return LABEL_TYPES[id] + ": " + LABEL_DEFAULTS[id];
	}

	public String getPOString() {
		return getCustomLabelValue(4);
	}

	public String getSalesRepListLabel() {
		return getCustomLabelValue(1);
	}

	public String getJobType1ListLabel() {
		return getCustomLabelValue(5);
	}

	public String getJobType2ListLabel() {
		return getCustomLabelValue(6);
	}

	public String getCheckNumberLabel() {
		String val = enterpriseData.getStringValue("CheckNumberLabel");
		return val.isEmpty() ? "Check Number" : val;
	}

	/** the accent colour of documents and lists */
	public String getAccentColor() {
		String val = enterpriseData.getStringValue("accent_color");
		return val.isEmpty() ? "#003366" : val;
	}

	/** black or white, whichever reads better on the accent colour */
	public String getAccentColorText() {
		String color = getAccentColor();
		try {
			if (color.startsWith("#") && color.length() == 7) {
				int r = Integer.parseInt(color.substring(1, 3), 16);
				int g = Integer.parseInt(color.substring(3, 5), 16);
				int b = Integer.parseInt(color.substring(5, 7), 16);
				// The weights are the BT.601 luma weights. For example, the default #003366 gives
				// (0 + 51*587 + 102*114)/1000 = 41, which is below 140, so the text is white. A
				// colour not in "#RRGGBB" form also gives white.
				return (r * 299 + g * 587 + b * 114) / 1000 > 140 ? "#000000" : "#FFFFFF";
			}
		} catch (NumberFormatException e) {
			System.out.println("Data_Network.getAccentColorText(): " + color);
		}
		return "#FFFFFF";
	}

//------------------------------------------------------ Default messages

	/** the enterprise version of default message messageType ("" when it has none) */
	public String getDefMsg(int messageType) {
		if (messageType < 0 || messageType >= enterpriseMessageTags.length) {
			return "";
		}
		return enterpriseData.getStringValue(enterpriseMessageTags[messageType]);
	}

	/** sets the enterprise version of default message messageType (saved by the holder of the lock) */
	public boolean setDefMsg(int messageType, String text) {
		if (messageType < 0 || messageType >= enterpriseMessageTags.length) {
			return false;
		}
		return enterpriseData.setValue(enterpriseMessageTags[messageType], text == null ? "" : text);
	}

//------------------------------------------------------ Feature switches

	/** FileBank features: the user right FILEMANAGER of the current user */
	public boolean hasFileManager() {
		return hasRight(Data_User_Settings.get_Pointer().getMyEnterpriseRecord(), "FILEMANAGER");
	}

	public boolean hasFileManagerAccessLevels() {
		return enterpriseData.getStringValue("FileManagerAccessLevels").equals("Y");
	}

	public boolean hasSpecialFields() {
		return enterpriseData.getStringValue("SpecialFields").equals("Y");
	}

	public boolean hasPapersList() {
		return enterpriseData.getStringValue("PapersList").equals("Y");
	}

	public boolean hasSupplierPaymentExport() {
		return enterpriseData.getStringValue("SupplierPaymentExport").equals("Y");
	}

	public boolean hasFreightManager() {
		return enterpriseData.getStringValue("FreightManager").equals("Y");
	}

	/** true when the enterprise record holds an AvidCostImport configuration (GL code maps) */
	public boolean hasAvidCostImport() {
		ParseXML aci = enterpriseData.getFirstSubNode("AvidCostImport");
		return aci != null && aci.hasChildren();
	}

	/** a shipping parameter (Markup, ShippingCode, HandlingCode) of the ShippingParameters node */
	public String getShippingParameterValue(String name) {
		ParseXML sp = enterpriseData.getFirstSubNode("ShippingParameters");
		if (sp == null) {
			return "";
		}
		return sp.getNodeParm(name);
	}

//------------------------------------------------------ Policies

	/** 0 no caching, 1 jobs and projects only, 2 all data tables */
	public int getDataCachingPolicy() {
		return enterpriseData.getintValue("DataCachingPolicy");
	}

	/** 0 show all, 1-2 last calendar years, 3-8 last 2/4/6/8/10/12 calendar quarters */
	public int getDataFloorDatePolicy() {
		return enterpriseData.getintValue("ListDataFloorDatePolicy");
	}

	/** the oldest date (yyyyMMddHHmmss) of the records shown in the lists under the floor date policy */
	public String getEnterpriseDateFloor() {
		int policy = getDataFloorDatePolicy();
		if (policy < 1 || policy > 8) {
			return DEFAULT_DATE_FLOOR;
		}
		Calendar now = Calendar.getInstance();
		Calendar floor = Calendar.getInstance();
		// Clearing zeroes the time fields, so the floor ends in 000000.
		floor.clear();
		if (policy <= 2) {
			// Policy 1 or 2 gives January 1 of the current year minus 1 or 2.
			floor.set(now.get(Calendar.YEAR) - policy, Calendar.JANUARY, 1);
		} else {
			// Policies 3 to 8 give 2, 4, 6, 8, 10 and 12 quarters. For example, policy 3 in May
			// starts from April 1 and goes back 6 months to October 1 of the previous year;
			// Calendar.add carries the year.
			int quarters = (policy - 2) * 2;
			floor.set(now.get(Calendar.YEAR), (now.get(Calendar.MONTH) / 3) * 3, 1);
			floor.add(Calendar.MONTH, -3 * quarters);
		}
		return Global.simpleDateFormat14.format(floor.getTime());
	}

}
