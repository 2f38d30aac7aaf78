package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.math.RoundingMode;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

//
// This class unifies the additional code needed for the various versions of external accounting integration
// possible in P3Source. Including but not limited to QBD, QBO, and company specific implementations
public class Accounting_Integration {
	// Integration types
	public static final int EXTACCT_NONE = 0;
	/**
	 * Each EXTACCT_* value is an index into every per-mode table below, so the values must stay
	 * consecutive from 0.
	 */
	public static final int EXTACCT_NOCONFIG = 1;
	public static final int EXTACCT_QBDESKTOP = 2;
	public static final int EXTACCT_QBONLINE = 3;
	public static final int EXTACCT_P3API = 4;
	public static final int EXTACCT_EXPORT = 5;
	public static final int EXTACCT_PRESSERO = 6;
	public static final int EXTACCT_PRESSWISE = 7;
	public static final int EXTACCT_CONTINUUM = 8;
	public static final int EXTACCT_PENNSTATE = 9;
	public static final int EXTACCT_OFFICEMAX = 10;
	public static final int EXTACCT_NETSUITE = 11;
	public static final int EXTACCT_SAGE_INTACCT = 12;
	/**
	 * All six per-mode tables hold 13 entries, one per EXTACCT_* constant. setMode bounds the mode
	 * by EXTACCT_PKG_NAME.length, so a new mode needs an entry in every table, in the same
	 * position.
	 */
	public static final String[] EXTACCT_LABELS = { "No External Accounting",
										 	"External Accounting Not Configured",
										 	"QuickBooks Desktop",
										 	"QuickBooks OnLine",
										 	"P3API Daily Queue",
										 	"P3 Export",
										 	"Pressero Integration",
										 	"PressWise Integration",
										 	"Continuum Daily Invoices",
										 	"Penn State Daily Payments",
										 	"Pronto",
										 	"Netsuite",
										 	"Sage-Intacct"};
	
	public static final String[] EXTACCT_PKG_NAME = { "No External Accounting",
										 	   "Not Configured",
										 	   "QuickBooks Desktop",
										 	   "QuickBooks Online",
										 	   "P3API Daily Queue",
										 	   "P3 Export",
										 	   "Pressero",
										 	   "PressWise",
										 	   "Continuum",
										 	   "Penn State",
										 	   "Pronto",
										 	   "Netsuite",
										 	   "Sage-Intacct"};

	/**
	 * Copied into extacctTLA by setMode; getSyncButtonText appends it to the button text, for
	 * example "Submit To " + "API".
	 */
	public static final String[] EXTACCT_PKG_TLA =  { "N/A",
							 				   "N/A",
							 				   "QBD",
							 				   "QBO",
							 				   "API",
							 				   "EXP",
							 				   "PRS",
							 				   "PRW",
							 				   "SAP",
							 				   "PSU",
							 				   "Pronto",
							 				   "ONS",
							 				   "Sage"};

	/**
	 * Only the two modes at index 2 and 3 have a non-empty entry. setMode copies the entry into
	 * ADD_JOB_STRING, and the customer checks compare EXTJOB against it.
	 */
	public static final String[] EXTACCT_ADDJOB    =  { "",
							 				     "",
							 				     "< Add QBD Customer:Job >",
							 				     "< Add QBO Customer:Job >",
							 				     "",
							 				     "",
							 				     "",
							 				     "",
							 				     "",
							 				     "",
							 				     "",
							 				     "",
							 				     ""};

	// Indexed by the mode above, this tells if the mode supports triggering external action for PO's and Invoices
	public static final boolean[] EXTACCT_INVSYNC = { false,
									   		   false,
									   		   !Global.isWebLaunched, // QBD is not used when web launched
									   		   true,
									   		   false,
									   		   true,
									   		   false,
									   		   false,
									   		   true,
									   		   false,
									   		   true,
									   		   true,
									   		   false};

	/**
	 * Read by allowExtAcctPOUpdates for every mode except a P3API mode whose PO flag is on. It has
	 * the same layout as EXTACCT_INVSYNC.
	 */
	public static final boolean[] EXTACCT_POSYNC =  { false,
											  false,
											  !Global.isWebLaunched, // QBD is not used when web launched
											  true,
											  false,
											  true,
											  false,
											  false,
											  false,
											  false,
											  false,
											  true,
											  true};

	// These are indexes into the status tables below
	public static final int SYNC_NONE = 0;
	/**
	 * SYNC_NONE through SYNC_ERR are below EXPORT_IN_QUEUE, and syncInvoiceAction relies on that
	 * order when it tests curStat < EXPORT_IN_QUEUE.
	 */
	public static final int SYNC_YES = 1;
	public static final int SYNC_NO = 2;
	public static final int SYNC_ERR = 3;
	public static final int EXPORT_IN_QUEUE = 4;
	public static final int EXPORT_FINAL = 5;
	public static final int EXPORT_DONE = 6;

	// This table provides the translation of Status codes to labels for GUI control elements
	public static final String[] EXTACCT_SYNC_LABELS = { "Not Submitted",
												  "In Sync With QB",
												  "NOT In Sync With QB",
												  "Error: Status Unknown",
												  "In Export Queue",
												  "Export Complete (Read Only)",
												  "Export Complete"};

	// This table tells what we should say on the GUI buttons or menu items for the various Synchronization Status codes
	public static final String[] EXT_SYNC_BTNTXT = { "Submit To ",
											 "Submit Update To ",
											 "Submit Update To ",
											 "Submit Update To ",
											 "Recall From ",
											 "Submit Update To ",
											 "Submit Update To "};

	// This provides set foreground color of associated GUI button or menu item
	public static final Color[] EXTINV_SYNC_BTNCOLOR = {Color.BLACK,  // SYNC_NONE
											Color.BLACK,  // SYNC_YES
											Color.RED,    // SYNC_NO
											Color.RED,	  // SYNC_ERR
											Color.BLACK,  // EXPORT_IN_QUEUE
											Color.BLACK,  // EXPORT_FINAL
											Color.BLACK}; // EXPORT_DONE

	/**
	 * Shared settings object. The mode lookup, the flags, the API URL and the default item all
	 * come from here.
	 */
	private final static Data_User_Settings user = Data_User_Settings.get_Pointer();
	/**
	 * Customer table used by checkLines and checkCustomer to find the project's customer by its
	 * JOBDEPTNUM value.
	 */
	private static final Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
	private static int currentExtAcctMode = -1;	// no mode yet: the first setMode (getPointer at start-up) sets the names

	/**
	 * Set only by setMode, from EXTACCT_PKG_NAME.
	 */
	public static String extacctName = "";		// The plain text name of the External Accounting Package actually being used in P3
	public static String extacctTLA   = ""; 	// The Three (or more) character TLA of the current External Acctg System
	public static String ADD_JOB_STRING = "";
	public static String ADD_ITEM_STRING = "<Add QB Item>";
	/**
	 * Set by setMode and open, and returned by isExtAcctEnabled once the license or enterprise
	 * check passes.
	 */
	public static boolean extAcctRunningOK = false; // Set TRUE when the external accounting is available
	/**
	 * Receives every call that is delegated when user.isUsingQBIntegration() is true. setMode also
	 * points JniExtPkg.nativeMethods at this mode's entry.
	 */
	public static final JniExtPkg jniExtPkg = new JniExtPkg();

	/**
	 * The fraction-digit limits and HALF_UP rounding are applied in getPointer. Until getPointer
	 * runs, the formatter keeps the default NumberFormat settings.
	 */
	static NumberFormat tenDigitFormat = NumberFormat.getInstance(); // for Sage Intacct unit costs

	private static final Accounting_Integration myInstance = new Accounting_Integration(); // Instantiation is controlled within this class.

	/**
	 * Passed to Control_Special_Field.getStorageTag to get the budget header key that checkHeader
	 * and setContinuumProfitCenterForCustomer read.
	 */
	private final static int CONTINUUM_SPECIAL_FIELD = 22; // Special Field holding the Continuum Profit Center

	// Private constructor prevents instantiation from other classes
	private Accounting_Integration() {
	}

	/**
	 * Runs setMode on every call. When the configured mode has not changed, setMode returns at
	 * once, so repeated calls only set the formatter again with the same values.
	 */
	public static Accounting_Integration getPointer() {
		// The mode is read at each call, so an enterprise setting that changes on the server takes
		// effect the next time getPointer is called.
		setMode(Global.mainApplicationPanel, getAccountingIntegrationType());
		// Ten digits, with at least one always shown, keep sub-cent unit costs. For example, 10 /
		// 3 formats as 3.3333333333.
		tenDigitFormat.setMaximumFractionDigits(10);
		tenDigitFormat.setMinimumFractionDigits(1);
		tenDigitFormat.setRoundingMode(RoundingMode.HALF_UP);
		return myInstance;
	}
	
	// This method accepts a new mode integer and updates the corresponding strings
	// This will also verify or establish the status of the Accounting Integration
	public static void setMode(Component c, int newMode) {
		// Changing to the mode already in use does nothing: no close, no reopen, no title update.
		// The first call always goes on, because the field starts at -1.
		if (currentExtAcctMode == newMode)
			return;
		// Runs before currentExtAcctMode changes. close() itself only tests
		// user.isUsingQBIntegration(), not the mode.
		close(); // Close Accounting Integration if currently open
		// Out-of-range values fall back to EXTACCT_NONE. For example, 13 or -1 both become 0, so
		// every table lookup below stays in bounds.
		if ((newMode < EXTACCT_NONE) || (newMode >= EXTACCT_PKG_NAME.length)) 
			newMode = EXTACCT_NONE;
		currentExtAcctMode = newMode;
		extacctName = EXTACCT_PKG_NAME[currentExtAcctMode];
		extacctTLA = EXTACCT_PKG_TLA[currentExtAcctMode];
		ADD_JOB_STRING = EXTACCT_ADDJOB[currentExtAcctMode];
		// Selects the native-method entry for this mode from JniExtPkg's own table, which has the
		// same layout as the tables here.
		JniExtPkg.nativeMethods = JniExtPkg.EXTACCT_NATIVEMETHODS[currentExtAcctMode];
		if (currentExtAcctMode == EXTACCT_QBDESKTOP) {
			extAcctRunningOK = false; // Put actual verification in the JNI version's open method
		} else if (currentExtAcctMode == EXTACCT_QBONLINE) {
			// Passes false to the OAuth check. The result alone decides whether open below needs
			// to reconnect.
			extAcctRunningOK = jniExtPkg.QBOOauthCheck(false); // Realm is not checked here
		} else if (currentExtAcctMode == EXTACCT_P3API) {
			extAcctRunningOK = true;
		} else if (currentExtAcctMode == EXTACCT_EXPORT) {
			extAcctRunningOK = true;
		} else if (currentExtAcctMode == EXTACCT_PRESSERO) {
			extAcctRunningOK = true;
		} else if (currentExtAcctMode == EXTACCT_PRESSWISE) {
			extAcctRunningOK = true;
		} else if (currentExtAcctMode == EXTACCT_CONTINUUM) {
			extAcctRunningOK = true;
		} else if (currentExtAcctMode == EXTACCT_PENNSTATE) {
			extAcctRunningOK = true;
		} else if (currentExtAcctMode == EXTACCT_OFFICEMAX) {
			extAcctRunningOK = true;
		} else if (currentExtAcctMode == EXTACCT_NETSUITE) {
			extAcctRunningOK = true;
		} else if (currentExtAcctMode == EXTACCT_SAGE_INTACCT) {
			extAcctRunningOK = true;
		} else {
			extAcctRunningOK = false;
		}
		// Runs after extacctName and extacctTLA are updated, so the title is built after the new
		// names are in place.
		Global.setTitle(user);
		// open returns at once when extAcctRunningOK was set true above. Otherwise it either
		// delegates to JniExtPkg or sets the flag true itself.
		open(c);
	}
	
	// Get the integration type from the Enterprise Data, falling back to the user setting if absent
	public static int getAccountingIntegrationType() {
		// The enterprise value wins whenever it is non-empty. The per-user setting is used only
		// when the server leaves it blank.
		String s = user.networkdata.enterpriseData.getStringValue("AccountingIntegration");
		if (!s.isEmpty())
			return P3Util.stringToInt(s);
		return user.getExternalAccountingType();
	}
	
	/**
	 * Unlike user.isUsingQBIntegration(), which decides delegation throughout this class, this
	 * checks only whether the configured mode is EXTACCT_QBONLINE.
	 */
	public static boolean isUsingQBIntegration() {
		int acctType = getAccountingIntegrationType();
		if (acctType == EXTACCT_QBONLINE)
			return true;
		return false;
	}

	/**
	 * Use this method to tell if any External Accounting should be allowed to include Invoice Exports
	 */
	public static boolean isExtAcctInvOn() {
		// EXTACCT_QBONLINE is always on. Modes 2 and above use general flag 1. EXTACCT_NONE and
		// EXTACCT_NOCONFIG are always off.
		int acctType = getAccountingIntegrationType();
		if (acctType == EXTACCT_QBONLINE)
			return true;
		if (acctType > EXTACCT_NOCONFIG)
			return user.getGeneralFlagBoolean(1);
		return false;
	}
	
	/**
	 * Use this method to tell if any External Accounting should be allowed to include Project Job exports
	 */
	public static boolean isExtAcctProJobOn() {
		// Same pattern as isExtAcctInvOn, but using general flag 4.
		int acctType = getAccountingIntegrationType();
		if (acctType == EXTACCT_QBONLINE)
			return true;
		if (acctType > EXTACCT_NOCONFIG)
			return user.getGeneralFlagBoolean(4);
		return false;
	}

	/**
	 * Use this method to tell if any External Accounting should be allowed to include Purchase Order Exports
	 */
	public static boolean isExtAcctPOOn() {
		// Same pattern, using general flag 0.
		int acctType = getAccountingIntegrationType();
		if (acctType == EXTACCT_QBONLINE)
			return true;
		if (acctType > EXTACCT_NOCONFIG)
			return user.getGeneralFlagBoolean(0);
		return false;
	}

	public static boolean isExtAcctSpecOn() {
		// There is no EXTACCT_QBONLINE shortcut here: every mode above EXTACCT_NOCONFIG reads
		// general flag 2.
		int acctType = getAccountingIntegrationType();
		if (acctType > EXTACCT_NOCONFIG)
			return user.getGeneralFlagBoolean(2);
		return false;
	}

	public static boolean isExtAcctShipOn() {
		// Uses general flag 3, with the same rule as isExtAcctSpecOn.
		int acctType = getAccountingIntegrationType();
		if (acctType > EXTACCT_NOCONFIG)
			return user.getGeneralFlagBoolean(3);
		return false;
	}

	// Use this method to tell if the Purchase Orders can be sent to the Daily Queue
	public static boolean allowExtAcctPOUpdates() {
		int acctType = getAccountingIntegrationType();
		// A P3API mode returns true only when the PO flag is on. When the flag is off, it falls
		// through to EXTACCT_POSYNC[4], which is false.
		if ((acctType == EXTACCT_P3API) && (isExtAcctPOOn())) return true; // verify General Setting is set for this
		return EXTACCT_POSYNC[acctType];
	}

	// Use this method to tell if the Invoices can be sent to the Daily Queue
	public static boolean allowExtAcctINVUpdates() {
		int acctType = getAccountingIntegrationType();
		// For a P3API mode this tests the project-job flag (general flag 4) through
		// isExtAcctProJobOn. When that flag is off, EXTACCT_INVSYNC[4] gives false.
		if ((acctType == EXTACCT_P3API) && (isExtAcctProJobOn())) return true; // verify General Setting is set for this
		return EXTACCT_INVSYNC[acctType];
	}

	public static boolean isExtAcctEnabled() {
		// Check server-defined setting first
		String s = user.networkdata.enterpriseData.getStringValue("AccountingIntegration");
		// A positive server-side mode skips the desktop license check. A zero or empty value means
		// the license must be present.
		if (!s.isEmpty() && (P3Util.stringToInt(s) > 0))
			return extAcctRunningOK;
			
		// Check desktop licensing
		if (!user.hasExtAcctLicense()) return false;
		
		return extAcctRunningOK;
	}
	
	// The sync button is hidden for final exports and for queued Pronto orders
	public static boolean syncButtonVisible(int status) {
		// EXPORT_FINAL is shown as read-only in EXTACCT_SYNC_LABELS, so the button is hidden in
		// every mode. EXPORT_IN_QUEUE hides it only in the EXTACCT_OFFICEMAX mode.
		if (status == Accounting_Integration.EXPORT_FINAL) return false;
		if ((getAccountingIntegrationType() == EXTACCT_OFFICEMAX) && 
			(status == EXPORT_IN_QUEUE))
			return false;
		return true;
	}

	public static boolean open(Component c) {
		// Once running, open returns true without touching JniExtPkg again.
		if (extAcctRunningOK) return true;
		if (user.isUsingQBIntegration())
			return jniExtPkg.open(c);
		// Without delegation, nothing needs connecting, so the integration is marked available at
		// once.
		extAcctRunningOK = true;
		return true;
	}
	
	public static String close() {
		// "Good" is the result when nothing is delegated. Otherwise the caller gets whatever
		// string JniExtPkg.close returns.
		if (user.isUsingQBIntegration())
			return jniExtPkg.close();
		return "Good";
	}

	// call to load the (latest) QBItems list into the Data_Network List
	public static boolean loadItemList(Component c) {
		if (user.isUsingQBIntegration())
			return jniExtPkg.loadItemList(c);
		return true; // for non-JNI integration the list is always loaded
	}
	
	// Get the Default QB Item from user settings as set in the Options dialog
	public static String getDefaultItem() {
		// An empty saved item falls back to "Printing Services". checkLine and checkPOLine write
		// this value into lines that have no item.
		String retval =  user.extPkgLastItem;
		if (retval.isEmpty())
			retval = "Printing Services";
		return retval;
	}
	
	// call this to set the Default QB Item in the user settings
	public static void setDefaultItem(Object input) {
		// A null choice keeps the current default. Any other object is stored by its toString
		// text.
		if (input == null) return;
		user.extPkgLastItem = input.toString();
	}
	
	public static ArrayList getItemsAL(Component c, boolean addQBNewItemOption) {
		if (user.isUsingQBIntegration())
			return jniExtPkg.getItemsAL(c, addQBNewItemOption);
		// Without delegation, items come from network list 29. That same list, keyed, supplies the
		// numeric item ids in the EXTACCT_NETSUITE JSON builders.
		return Data_Network.getListValuesAL(29);
	}

	public static boolean synchronizeTaxRates(Component c) {
		if (user.isUsingQBIntegration())
			return jniExtPkg.synchronizeTaxRates(c);
		return true;
	}

	public static void showCommLog(Component c) {
		if (user.isUsingQBIntegration())
			jniExtPkg.showCommLog(c);
	}
	
	// This method can be called from the Job Order Panel to rebuild the External Job list
	// whenever the P3 Customer changes
	public static void rebuildExtJobList(Component c, String p3cust, JComboBox jcbExtJob, String curCustJob) {
		// Does nothing unless user.isUsingQBIntegration() is true, so the combo box stays
		// unchanged in other modes.
		if (user.isUsingQBIntegration())
			jniExtPkg.rebuildExtJobList(c, p3cust, jcbExtJob, curCustJob);
	}
	
	// This method calls the JNI layer to add a Customer:Job to the external accounting package
	public static boolean addJob(Component c, String p3CustID, String QBName) {
		if (user.isUsingQBIntegration())
			return jniExtPkg.addJob(c, p3CustID, QBName);
		// Only the delegated path can add a job. Every other mode reports false.
		return false;
	}
	
	public static String getExtAcctStatusLabel(int status) {
		// An out-of-range status throws ArrayIndexOutOfBoundsException, and the catch turns it
		// into "error". For example, status 7 gives "error".
		try {
			return EXTACCT_SYNC_LABELS[status];
		} catch (Exception e) {
			return "error";
		}
	}
	
	public static Color getSyncButtonColor(int status) {
		try {
			// Out-of-range status values are drawn in black instead of failing.
			return EXTINV_SYNC_BTNCOLOR[status];
		} catch (Exception e) {
			return Color.BLACK;
		}
	}
	
	// This method returns the text to be displayed on the buttons or menu items for submitting objects
	// to the Synchronization/Export Queue.  Use this for PO's or Invoices.
	public static String getSyncButtonText(int status) {
		try {
			// Status 4 (EXPORT_IN_QUEUE) with TLA "API" gives "Recall From API". An out-of-range
			// status gives "error".
			return EXT_SYNC_BTNTXT[status] + getTLA();
		} catch (Exception e){
			return "error";
		}
	}
	
	public static String getName() {
		return extacctName;
	}
	
	public static String getTLA() {
		return extacctTLA;
	}

	public static String getAddJobString() {
		return ADD_JOB_STRING;
	}
	
	// Returns the invoice sync status; queue based modes report the project's current status
	public static int syncInvFromExt(Component c, Data_Project project) {
		// The parent dialog, not the component, is passed to the JNI layer.
		if (user.isUsingQBIntegration()) {
			return jniExtPkg.syncInvFromExt(Global.getParentDialog(c), project);
		}
		// Queue-based modes have nothing to pull back, so the project's stored status is returned
		// unchanged. All other non-delegated modes report SYNC_NONE (0).
		int ait = getAccountingIntegrationType();
		if ((ait == Accounting_Integration.EXTACCT_P3API) ||
			(ait == Accounting_Integration.EXTACCT_CONTINUUM) ||
			(ait == Accounting_Integration.EXTACCT_PENNSTATE) ||
			(ait == Accounting_Integration.EXTACCT_OFFICEMAX))
			return project.getExtAcctInvSync(); // no changes from API
		return 0;
	}
	
	public static boolean syncPOAction(Component c, Job_Record_Data job) {
		String msg = "";
		String title = "Confirm Action";
		boolean syncOK = false;
		if (user.isUsingQBIntegration()) {
			// Read before addmodPO runs, so the message below can tell a new PO from an update of
			// an existing one.
			boolean newPO = job.getStringValue("ACCTSYSPO").isEmpty();	// addmodPO keeps the new PO's reference
			// The supplier's value at index 19 and the job's QBCustJob field are passed along. A
			// job with no awarded bid fails here, before any request is made.
			syncOK = jniExtPkg.addmodPO(c, job, 
					job.getWinningBidRecord().getSupplierRecord().getVal(19), 
					job.getStringValue("QBCustJob"));

			if (syncOK) {
				if (newPO) {
					msg = "Created PO #" + job.getStringValue("ORDNUM"); 
					title = "Created Purchase Order";
				} else {
					msg = "Updated PO #" + job.getStringValue("ORDNUM"); 
					title = "Updated Purchase Order";
				}
			}
		} else {
			// EXTACCT_NETSUITE and EXTACCT_SAGE_INTACCT show their own dialogs and return their
			// own result, skipping the message code at the end.
			if (currentExtAcctMode == EXTACCT_NETSUITE)
				return syncPOtoNetsuite(c, job);
			if (currentExtAcctMode == EXTACCT_P3API) {
				// Toggles the queue: a queued PO is recalled to SYNC_NONE, and any other status,
				// including EXPORT_DONE, is queued.
				int currentExpState = job.getExtAcctPOSync();
				// Enterprise label 4 starts the message, so the wording follows the enterprise's
				// term for a purchase order.
				msg = user.getEnterpriseLabel(4);
				if (currentExpState == EXPORT_IN_QUEUE) {
					job.setExtAcctPOSync(SYNC_NONE);
					msg += " recalled from \nExport Queue.";
				} else {
					job.setExtAcctPOSync(EXPORT_IN_QUEUE);
					msg += " submitted to \nExport Queue.";
				}
				syncOK = true;
			} else if (currentExtAcctMode == EXTACCT_SAGE_INTACCT)
				return syncPOtoSageIntacct(c, job);
			else msg += " Export Mode not set.";
		}
		
		// A failed or unhandled mode shows a warning. Either way the method returns true on this
		// path.
		if (syncOK)
			JOptionPane.showMessageDialog(c, msg, title,  JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showMessageDialog(c, msg + "\nThere were some unexpected results synchronizing your Purchase Order.\n"
										  + "Try running the synchronization again. If the problems persist\n"
										  + "check the " + getName() + " communications log and/or contact\nP3Software Support.", 
										  "Synchronization Feedback",  JOptionPane.WARNING_MESSAGE);
		return true;
	}
	
	public static boolean syncInvoiceAction(Component c, Data_Project project) {
		// Invoice handling is chosen in order: delegated JNI call, EXTACCT_OFFICEMAX request,
		// EXTACCT_NETSUITE request, then the export and queue modes below.
		if (user.isUsingQBIntegration()) {
			return jniExtPkg.syncInvoice(project, Global.getParentDialog(c));
		}
		if (currentExtAcctMode == EXTACCT_OFFICEMAX) {
			// Returns true whatever the request result. actionOMax records success or failure in
			// the project's status itself.
			actionOMax(c, project);
			return true;
		}
		if (currentExtAcctMode == EXTACCT_NETSUITE) {
			// The boolean result of syncInvoiceNetsuite is not passed on. The project's sync
			// status shows the outcome.
			syncInvoiceNetsuite(c, project);
			return true;
		}
		// Enterprise label 14 starts every result message, followed by one of the outcome phrases
		// below.
		String msg = user.getEnterpriseLabel(14);
		boolean retval = false;
		int acctType = getAccountingIntegrationType();
		if (acctType == EXTACCT_EXPORT) {
			//==========================================================================//
			// This section saves this Project to a new Export file
			//==========================================================================//
			String ecname = user.getGeneralSetting("ExportTemplateI");
			ExportConfiguration ec = new ExportConfiguration(ecname, c);
			if (!ec.loadedOK) {
				msg += " export configuration is missing or invalid.";
			} else {
				ec.projects.add(project);
				ec.prepareContent();
				// The file goes in the user's default export folder, named by the configuration.
				// getExportFileName(true) is called after prepareContent so that it sees the
				// project that was just added.
				File f = new File(user.getDefaultExportPath()+ec.getExportFileName(true));
				boolean success = ec.writeOutputFile(f, c);
				if (success) {
					// A written file moves the invoice to EXPORT_DONE, and a failed write moves it
					// to SYNC_ERR. Both outcomes show the same information dialog.
					project.setExtAcctInvSync(EXPORT_DONE);
					msg += " export file written sucessfully.\n"+f.getPath();
					project.logHistoryEntry("Invoice Exported\n");
					retval = true;
				} else {
					project.setExtAcctInvSync(SYNC_ERR);
					msg += " export action failed.";
				}
			}
			JOptionPane.showMessageDialog(c, msg,	"Export Results", JOptionPane.INFORMATION_MESSAGE);
			return retval;
		} else if ((acctType == EXTACCT_P3API) || (acctType == EXTACCT_CONTINUUM)) {
			int curStat = project.getExtAcctInvSync();
			// SYNC_NONE, SYNC_YES, SYNC_NO and SYNC_ERR (0 to 3) all queue the invoice,
			// EXPORT_IN_QUEUE recalls it, and EXPORT_FINAL or EXPORT_DONE leave it alone and
			// return false.
			if (curStat < EXPORT_IN_QUEUE) {
				project.setExtAcctInvSync(EXPORT_IN_QUEUE);
				msg+= " placed in Export Queue.";
				project.logHistoryEntry("Invoice Added to Export Queue\n");
				retval = true;
			} else if (curStat == EXPORT_IN_QUEUE) {
				project.setExtAcctInvSync(SYNC_NONE);
				msg += " removed from Export Queue.";
				project.logHistoryEntry("Invoice recalled from Export Queue\n");
				retval = true;
			} else
				msg += " has already been Exported,";
			JOptionPane.showMessageDialog(c, msg,	"Export Results", JOptionPane.INFORMATION_MESSAGE);
			return retval;
		}
		// Modes without invoice handling here return false without any dialog.
		return false;
	}
	
	public static boolean syncPOtoSageIntacct(Component c, Job_Record_Data job) {
		// The wait cursor is reset on both exits: the early validation return and the end of the
		// method.
		Global.getParentDialog(c).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean retval = true;
		
		// Three header fields feed the class, project, location and entity values in the JSON.
		// Each missing one adds a line that uses the enterprise's own list label.
		ArrayList<String> errs = new ArrayList();

		//class
		if (job.getStringValue("Reprint").isEmpty()) 
			errs.add(user.networkdata.getJobType1ListLabel() + " Missing");
		
		//project
		if (job.getStringValue("InventoryType").isEmpty())
			errs.add(user.networkdata.getJobType2ListLabel() + " Missing");
		
		//location and entity
		if (job.getStringValue("SALESREP").isEmpty()) 
			errs.add(user.networkdata.getSalesRepListLabel() + " Missing");
		
		if (errs.size() > 0) {
			String message = "Required information is missing:\n";
			for (String next : errs) message += (next + "\n");
			JOptionPane.showMessageDialog(c, message, "Missing Information", JOptionPane.ERROR_MESSAGE);
			Global.getParentDialog(c).setCursor(Cursor.getDefaultCursor());
			return false;
		}
		
		try {
			String msg = "Created PO #" + job.getStringValue("PRJREF"); 
			String title = "Created Purchase Order";
			
			// The body is printed to standard output both before sending and after the response
			// arrives.
			String postData = getSageIntacctPOJson(job).toJSONText();
			System.out.println("**************************************\n" + postData);
			String url = user.getAPIURL();
			// The job's targetname is the last path segment, and also the ExternalId in the body.
			url += ("/intacct/order/" + job.targetname);
			APIRequest apir = new APIRequest(url,postData,null);
			apir.setRequestMethod("POST");
			apir.setContentType("application/json");
			apir.sendAPIRequest();
			
			String content = apir.response.toString(Global.charset);
			System.out.println("**************************************\n" + content);
			// Fallback text: the raw response cut to 2000 characters and wrapped at 100 columns.
			// It is used when the body cannot be parsed or has no elements.
			String contentMessage = P3Util.wrapTextAt(100, P3Util.trimToMax(content, 2000));
			try {
				// Parse errors are ignored, leaving the fallback text. When the first element has
				// a "key", that value becomes both the message and the job's ORDNUM.
				ArrayList<P3Json> con = P3Json.parseJSON(content);
				if (con.size() > 0) {
					contentMessage = P3Util.wrapTextAt(100, con.get(0).get("key").toString());
					//If successful enter Sage ID
					job.job_Record.setValue("ORDNUM", con.get(0).get("key").toString());
				}
			} catch (Exception e) {}
			// Any code above 299 counts as an error. Success moves the PO to EXPORT_FINAL, which
			// hides its sync button through syncButtonVisible.
			if (apir.respCode > 299) {
				msg = "Error Message received from Sage Intacct: \n"+contentMessage;
				title = apir.respCode + " Error";
				job.setExtAcctPOSync(SYNC_ERR);
				retval = false;
			} else {
				msg = "Purchase Order Exported to Sage Intacct: \n"+contentMessage;
				title = apir.respCode + " Success";
				job.setExtAcctPOSync(EXPORT_FINAL);
			}
			// Success and error alike are written to the job history and shown in an information
			// dialog.
			job.logHistoryEntry(msg);
			JOptionPane.showMessageDialog(c, msg, title,  JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			// Any exception, such as a failed request or a missing date, leaves the PO status
			// unchanged and returns false.
			new Exception_Dialog(Global.getParentWindow(c), e, "Job Order: Send PO to Sage-Intacct");
			retval = false;
		}
		Global.getParentDialog(c).setCursor(Cursor.getDefaultCursor());
		return retval;
	}

	private static P3Json getSageIntacctPOJson(Job_Record_Data job) {
		// Supplier value 19 is the VendorId on the header and on every line.
		String supExtId = job.getWinningBidRecord().getSupplierRecord().getValue(19);
		// SALESREP supplies both locationId and entity, each cut to its first 3 characters. For
		// example, "RA1 North" becomes "RA1".
		String locationId  = P3Util.trimToMax(job.getStringValue("SALESREP"), 3);
		String classId = P3Util.trimToMax(job.getStringValue("Reprint"), 3);
		String projectId = P3Util.trimToMax(job.getStringValue("InventoryType"), 4);
		String departmentId = job.getCustomer().getVal(19);
		String entity = P3Util.trimToMax(job.getStringValue("SALESREP"), 3);
		// Entities RA1 and RA2 get the second restrictions code. Every other entity gets the
		// first. The value is copied onto each line.
		String restrictions = "14996";
		if (entity.equals("RA1") || entity.equals("RA2"))
			restrictions = "14979";
		
		P3Json p3json = new P3Json();
		p3json.put("Entity", entity);
		p3json.put("VendorId", supExtId);
		p3json.put("ExternalId", job.targetname);
		p3json.put("TransactionDate", Global.simpleMySQLDateTimeFormat.format(job.getDateValue("OrderDate")));
		p3json.put("Message", "Purchase Order created from P3Source API.");
		p3json.put("ReferenceNumber", job.getStringValue("PRJREF"));
		p3json.put("DueDate", Global.simpleMySQLDateTimeFormat.format(job.getDateValue("DUEDATE")));
		// The original document date is the creation date of the file named by the job's
		// targetname.
		p3json.put("OriginalDocumentDate", Global.simpleMySQLDateTimeFormat.format(P3Util.getFileCreationDate(job.targetname)));
		
		ArrayList<P3Json> lineItems = new ArrayList();
		// Every PO line goes through getSageIntacctPOLineJson. A null result would be skipped, but
		// the builder as shown always returns an object.
		for (Data_Job_Order_LineItem next : job.order.getLineItems()) {
			P3Json li = getSageIntacctPOLineJson(next, supExtId, locationId, classId, projectId, departmentId, restrictions);
			if (li != null) lineItems.add(li);
		}
		p3json.put("items", lineItems);
		return p3json;
	}

	private static P3Json getSageIntacctPOLineJson(Data_Job_Order_LineItem next,
			String extSupId, String locationId, String classId, 
			String projectId, String departmentId, String restrictions) {
		P3Json li = new P3Json();
		double quant = next.getQuantity();
		double price = next.getAmount();
		// each is the per-unit price rounded by moneyFormat. cpu is the same ratio kept to up to
		// ten digits.
		String each = Global.moneyFormat.format(price/quant);
		
		String cpu = tenDigitFormat.format(price/quant);
		String unit = "Cost Per Unit";
		String ucost = cpu;
		
		// Uses "Each" only when the rounded unit price times quantity gives back the exact amount.
		// For example, 10.00 over 4 gives 2.50, and 2.50 × 4 = 10.00, so the unit is "Each". With
		// 10.00 over 3, if moneyFormat rounds to cents, 3.33 × 3 ≠ 10, so the unit is "Cost Per
		// Unit" at 3.3333333333.
		if ((P3Util.stringToDouble(each) * quant) == price) {
			unit = "Each";
			ucost = each;
		}

		// Only the first four characters of the line's QBItem value are sent as the item id.
		li.put("ItemId", next.getValue("QBItem").substring(0, 4));
		li.put("Quantity", quant);
		li.put("Unit", unit);
		li.put("Price", ucost);
		li.put("ItemDescription", next.getValue("Description"));
		li.put("VendorId", extSupId);
		li.put("LocationId", locationId);
		li.put("ClassId", classId);
		li.put("ProjectId", projectId);
		li.put("DepartmentId", departmentId);
		li.put("Restrictions", restrictions);
			
		return li;
	}
	
	public static boolean syncPOtoNetsuite(Component c, Job_Record_Data job) {
		boolean retval = true;
		// The wait cursor is restored after the try block, so it resets on both success and
		// exception.
		Global.getParentDialog(c).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			String postData = getNetsuitePOJson(job).toJSONText();
			
			System.out.println("==================\n" + postData + "\n======================");
			String msg = "Created PO #" + job.getStringValue("ORDNUM"); 
			String title = "Created Purchase Order";
			String url = user.getAPIURL();
			// The request is a PUT keyed by the job's targetname as external id, which is also set
			// as externalId in the body.
			url += ("/netsuite/purchaseorder/eid:" + job.targetname);
			APIRequest apir = new APIRequest(url,postData,null);
			apir.setRequestMethod("PUT");
			apir.setContentType("application/json");
			apir.sendAPIRequest();
			if (apir.respCode > 299) {
				msg = getNSErrorInfo(apir.respCode, apir.getResponseJSON());
				title = apir.respCode + " Error";
				// A PO already at EXPORT_DONE keeps that status when a later update fails. Only
				// POs not yet exported are marked SYNC_ERR.
				if (job.getExtAcctPOSync() != EXPORT_DONE)
					job.setExtAcctPOSync(SYNC_ERR);
				retval = false;
			} else {
				// Checked before the status is overwritten, so only a PO that was already exported
				// gets the "Updated" wording.
				if (job.getExtAcctPOSync() == EXPORT_DONE) {
					msg = "Updated PO #" + job.getStringValue("ORDNUM"); 
					title = "Updated Purchase Order";
				}
				job.setExtAcctPOSync(EXPORT_DONE);
			}
			job.logHistoryEntry(msg);
			JOptionPane.showMessageDialog(c, msg, title,  JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			new Exception_Dialog(Global.getParentWindow(c), e, "Project Manager: Add to Export Queue");
			retval = false;
		}
		Global.getParentDialog(c).setCursor(Cursor.getDefaultCursor());
		return retval;
	}

	private static String getNSErrorInfo(int code, ArrayList<P3Json> errResponse) {
		String retval = code + " - error returned from Netsuite\n";
		// Builds "<code> - error returned ...", then adds the first error's detail text. Missing
		// parts end the message early with a fixed note.
		if (errResponse.size() < 1) return retval + "No error information provided.";
		// proceed with fingers crossed
		P3Json er = errResponse.get(0);
		Object obj = er.get("o:errorDetails");
		if (obj == null) return retval + "No error details provided";
		// The details can be a single object or a list. For a list, only the first entry's detail
		// is shown.
		if (ArrayList.class.isInstance(obj))
			obj = ((ArrayList) obj).get(0);
		P3Json ed = (P3Json) obj;
		return retval + P3Util.wrapTextAt(100, "Details: " + ed.get("detail").toString());
	}
	
	private static P3Json getNetsuitePOJson(Job_Record_Data job) {
		String supExtID = job.getWinningBidRecord().getSupplierRecord().getValue(19);
		// The project id comes from budget header SPECIALFIELD3. It is used as "job" in the header
		// and as "customer" on each line.
		String nsProjectID = job.getProject().budget_Header.getStringValue("SPECIALFIELD3");
		String nsSubsidiaryID = job.getProject().budget_Header.getStringValue("SPECIALFIELD4");
		// Only the first character of SPECIALFIELD4 is sent as the subsidiary id. For example, "3
		// East" becomes "3". An empty value stays empty.
		if (nsSubsidiaryID.length() > 0) {
			nsSubsidiaryID = nsSubsidiaryID.substring(0, 1);
		}
		
		P3Json p3json = new P3Json();
		p3json.addJsonElement("entity").put("id", supExtID);
		p3json.addJsonElement("subsidiary").put("id", nsSubsidiaryID);
		p3json.put("customForm", "123");
		p3json.put("externalId", job.targetname);
		p3json.put("tranDate", Global.simpleMySQLDateFormat.format(job.getDateValue("OrderDate")));
		p3json.put("otherrefnum", job.getProject().budget_Header.getStringValue("EXTSALESORDNUM"));
		p3json.put("memo", "Purchase Order created from P3Source API.");
		p3json.put("job", nsProjectID);
		p3json.put("tranId", job.getStringValue("ORDNUM"));
		
		ArrayList<P3Json> lineItems = new ArrayList();
		for (Data_Job_Order_LineItem next : job.order.getLineItems()) {
			P3Json li = getNetsuitePOLineJson(next, nsProjectID);
			if (li != null) lineItems.add(li);
		}
		// Lines are nested under an "item" element as "items", not stored directly on the header.
		p3json.addJsonElement("item").put("items", lineItems); //ArrayList<P3Json>
		return p3json;
	}

	private static P3Json getNetsuitePOLineJson(Data_Job_Order_LineItem next, String nsProjectID) {
		// Maps the line's QBItem text to the numeric id in network list 29. A text that is not in
		// the list has no entry, and the lookup then fails.
		TreeMap tm = Data_Network.getListTreeMapValuesKeyed(29);
		int itemID = P3Util.stringToInt(tm.get(next.getValue("QBItem")).toString());

		P3Json li = new P3Json();
		li.addJsonElement("item").put("id", itemID);
		// Quantity is formatted with quantityFormat and read back as an int. Rate and amount go
		// through moneyFormat, so they are sent rounded to that format's precision.
		li.put("quantity", P3Util.stringToInt(Global.quantityFormat.format(next.getQuantity())));
		li.put("rate", P3Util.stringToDouble(Global.moneyFormat.format(next.getUnitRate())));
		li.put("amount", P3Util.stringToDouble(Global.moneyFormat.format(next.getAmount())));
		li.put("Description", next.getValue("Description"));
		li.put("customer", nsProjectID);
			
		return li;
	}
	
	public static boolean syncInvoiceNetsuite(Component c, Data_Project project) {
		boolean retval = true;
		Global.getParentDialog(c).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			String postData = getInvoiceJson(project).toJSONText();
			
			System.out.println("==================\n" + postData + "\n======================");
			String msg = "Created Sales Order"; 
			String title = "Created Sales Order";
			String url = user.getAPIURL();
			// The project's file name serves as the external id in the URL and in the body.
			url += ("/netsuite/salesorder/eid:" + project.getFileName());
			APIRequest apir = new APIRequest(url,postData,null);
			apir.setRequestMethod("PUT");
			apir.setContentType("application/json");
			apir.sendAPIRequest();
			if (apir.respCode > 299) {
				msg = getNSErrorInfo(apir.respCode, apir.getResponseJSON());
				title = apir.respCode + " Error";
				// Unlike the PO path, a failed send marks the invoice SYNC_ERR even if it was
				// EXPORT_DONE before.
				project.setExtAcctInvSync(SYNC_ERR);
				retval = false;
			} else {
				// Any earlier status other than SYNC_NONE, including SYNC_ERR, counts as an update
				// for the message.
				if (project.getExtAcctInvSync() > 0) {
					msg = "Updated Sales Order";
					title = "Updated Sales Order";
				}
				project.setExtAcctInvSync(EXPORT_DONE);
			}
			project.logHistoryEntry(msg);
			JOptionPane.showMessageDialog(c, msg, title,  JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			new Exception_Dialog(Global.getParentWindow(c), e, "Project Manager: Add to Export Queue");
			// An exception also leaves the invoice at SYNC_ERR, so the sync button turns red
			// through EXTINV_SYNC_BTNCOLOR.
			project.setExtAcctInvSync(SYNC_ERR);
			retval = false;
		}
		Global.getParentDialog(c).setCursor(Cursor.getDefaultCursor());
		return retval;
	}

	private static P3Json getInvoiceJson(Data_Project project) {
		String nsSubsidiaryID = project.budget_Header.getStringValue("SPECIALFIELD4");
		if (nsSubsidiaryID.length() > 0) {
			nsSubsidiaryID = nsSubsidiaryID.substring(0, 1);
		}
		
		P3Json p3json = new P3Json();
		// The entity id comes from SPECIALFIELD2, the job from SPECIALFIELD3, and the subsidiary
		// from the first character of SPECIALFIELD4.
		p3json.addJsonElement("entity").put("id", project.budget_Header.getStringValue("SPECIALFIELD2"));
		p3json.addJsonElement("subsidiary").put("id", nsSubsidiaryID);
		p3json.put("customForm", "68");
		p3json.put("externalId", project.getFileName());
		p3json.put("tranDate", Global.simpleMySQLDateFormat.format(project.budget_Header.getDateValue("INVDATE")));
		p3json.put("otherrefnum", project.budget_Header.getStringValue("EXTSALESORDNUM"));
		p3json.put("memo", "Sales Order created from P3Source API.");
		p3json.put("job", project.budget_Header.getStringValue("SPECIALFIELD3"));
		// Sends the project's status string in a custom body field along with the order.
		p3json.put("custbody_df_p3_proj_status", project.getStatusString());
		p3json.put("tranId", project.budget_Header.getStringValue("INVNUM"));
		
		ArrayList<P3Json> lineItems = new ArrayList();
		// Every item in projectItemList is sent, including items that checkLine skips as not on
		// the invoice.
		for (Data_Project.PIItem_Record next : project.projectItemList) {
				P3Json li = getLineItem(next);
				if (li != null) lineItems.add(li);
		}
		p3json.addJsonElement("item").put("items", lineItems); //ArrayList<P3Json>
		return p3json;
	}

	private static P3Json getLineItem(Data_Project.PIItem_Record next) {
		P3Json li = new P3Json();
		TreeMap tm = Data_Network.getListTreeMapValuesKeyed(29);
		// Same list-29 lookup as getNetsuitePOLineJson, keyed by the invoice line's EXTITEMID.
		int itemID = P3Util.stringToInt(tm.get(next.getStringValue("EXTITEMID")).toString());
		li.addJsonElement("item").put("id", itemID);
		// Uses the invoice quantity, cost per unit and price, each rounded through its display
		// format before parsing.
		li.put("quantity", P3Util.stringToInt(Global.quantityFormat.format(next.getInvQty())));
		li.put("rate", P3Util.stringToDouble(Global.moneyFormat.format(next.getInvCPU())));
		li.put("amount", P3Util.stringToDouble(Global.moneyFormat.format(next.getInvPrice())));
		li.put("Description", next.getStringValue("ITEMNAME"));
			
		return li;
	}

	public static void actionOMax(Component c, Data_Project project) {
		try {
			// A GET on /officemaxnz/order/<project file name> asks the server to queue the order.
			// No body is sent.
			URL url = new URL(user.getAPIURL() + "/officemaxnz/order/"+ project.getFileName());
			String proto = url.getProtocol();
			// Any URL without "https" in its protocol throws here. The catch below reports it, and
			// the project is not changed.
			if (!proto.contains("https")) throw new Exception ("URL is not HTTPS");
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			if (connection != null) {
				connection.setRequestMethod("GET");
				connection.setDoOutput(false);
				connection.setRequestProperty("Accept-Charset", Global.charset);
				connection.setRequestProperty("User-Agent", Global.userAgent);
				connection.setRequestProperty("Content-Type", "text/xml");
				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Authorization", Data_User_Settings.getPortalAuthorizationString());
				int respCode = connection.getResponseCode();
				String responseMessage = connection.getResponseMessage();
				
				String history = "Order Placed in Export Queue";
				int exportStatus = EXPORT_IN_QUEUE;
				// Only code 200 counts as success. Any other code sets SYNC_ERR and adds the code,
				// message and URL to the history text.
				if (respCode != 200) { 
					exportStatus = SYNC_ERR;
					history = "Error adding Order in Export Queue\nCode:"+respCode+"\nmessage: "+responseMessage+"\nURL: "+url.toString();
				} 
				// The dialog appears before any record is updated. The project and every job are
				// saved after it closes, whatever the result.
				JOptionPane.showMessageDialog(c, history);
				
				project.setExtAcctInvSync(exportStatus);
				project.logHistoryEntry(history);
				// Only on success does the project move to "Invoice Sent" and each job to
				// "Ordered". The sync status and history are written in both cases.
				if (respCode == 200)
					project.setStatus("Invoice Sent", true);
				project.writeFile();

				// Each job in the project gets the same export status and history entry as the
				// project, then is saved to its own file.
				for (Job_Record_Data job: project.project_Job_List.values()) {
					job.setExtAcctPOSync(exportStatus);
					job.logHistoryEntry(history);
					if (respCode == 200)
						job.setAndLogJobStatusChange("Ordered");
			        job.save_Job_Record_File();
				}
			}
		} catch (Exception e) {
			new Exception_Dialog(Global.getParentWindow(c), e, "Project Manager: Add to Export Queue");
		}
	}
	
	public static boolean hasRequiredExtAcctPurchaseOrderData(Component c, Job_Record_Data job) {
		String problems = "";
		// Problem lines from all four checks are joined in this order. An empty result means the
		// PO may be submitted.
		problems += checkPOCustomer(job);
		problems += checkPOSupplier(job);
		problems += checkPOHeader(job);
		// getItemsAL may call into JniExtPkg, so loading the item list can happen during this
		// check.
		problems += checkPOLines(job, getItemsAL(c, false));
		if (!problems.isEmpty()) {
			JOptionPane.showMessageDialog(c,
					"There is some data missing from the Invoice:\n\n" +
					problems + "\n" +
					"Please correct the problem(s) and then \n" + 
					"resubmit the invoice to" + getName() + ".",
					"Invoice Submission Problems",
					JOptionPane.INFORMATION_MESSAGE);
			
		}
		// Returns true only when every check added nothing. The dialog appears only when at least
		// one problem was found.
		return problems.isEmpty();
	}

	public static String checkPOLines(Job_Record_Data job, ArrayList alItems) {
		boolean liEXTITEMID = false;
		boolean liQtyAmt = false;
		//TODO add anything for QBD?
		if (currentExtAcctMode == EXTACCT_QBONLINE) {
			liEXTITEMID = true;
			liQtyAmt = true;
		}
		if (currentExtAcctMode == EXTACCT_NETSUITE) {
			liEXTITEMID = true;
			liQtyAmt = true;
		}

		String problems = "";
		for (int i = 0; i < job.order.getLineItems().size(); i++) {
			// The loop index is passed on so messages can show 1-based line numbers.
			problems += checkPOLine(job, (Data_Job_Order_LineItem)job.order.getLineItems().get(i), i, alItems, 
					liEXTITEMID, liQtyAmt);
		}
		return problems;
	}
	
	public static String checkPOLine(Job_Record_Data job, Data_Job_Order_LineItem poLine, int pol,
			ArrayList alItems, boolean liEXTITEMID, boolean liQtyAmt) {
		String problems = "";

		if (liEXTITEMID) {
			// An empty item is filled with getDefaultItem() and stored on the line, so the change
			// persists even if other checks fail.
			String selExtAcctItem = poLine.getValue("EXTITEMID");
			if (selExtAcctItem.isEmpty()) {
				selExtAcctItem = getDefaultItem();
				poLine.setValue("EXTITEMID", selExtAcctItem);
			}
			if (!alItems.contains(selExtAcctItem)) {
				String caclabel = user.getEnterpriseLabel(3);
				problems += " - PO Line " + (pol+1) + ": invalid "+caclabel+" = '"+ selExtAcctItem + "'\n";
			}
		}
		
		if (liQtyAmt) {
			// Exact zero checks on the line's quantity and amount. Negative values are not
			// reported.
			if (poLine.getQuantity() == 0)
				problems += " - PO Line " + (pol+1) + ": Quantity cannot be zero.\n";
			if (poLine.getAmount() == 0)
				problems += " - PO Line " + (pol+1) + ": Amount cannot br zero.\n";
		}
		return problems;
	}

	public static String checkPOHeader(Job_Record_Data job) {
		String problems = "";
		// Each empty field adds its own line, so a PO with none of the three set gets three
		// problems.
		if (job.getStringValue("OrderDate").isEmpty()) {
			problems += " - Order Date is not set.\n";
		}
		if (job.getStringValue("DUEDATE").isEmpty()) {
			problems += " - Delivery Date is not set.\n";
		}
		if (job.getStringValue("ORDNUM").isEmpty()) {
			problems += " - PO Number is not set.\n";
		}
		return problems;
	}

	public static String checkPOSupplier(Job_Record_Data job) {
		Data_RFQ_Bid wb = job.getWinningBidRecord();
		// Returns at the first missing link (bid, then supplier, then supplier value 19), so later
		// steps never use a null record.
		if (wb == null) return " - Job not Awarded\n";
		Data_Row_Supplier sup = wb.getSupplierRecord();
		if (sup == null) return " - Supplier Record not found.\n";
		String extID = sup.getVal(19);
		if (extID.isEmpty()) return " - Supplier external account ID not found.\n";
		return "";
	}

	public static String checkPOCustomer(Job_Record_Data job) {
		String problems = "";
		// The EXTACCT_NETSUITE mode needs no customer data on a PO.
		if (currentExtAcctMode == EXTACCT_NETSUITE) return "";
		Data_Row_Customer customer = job.getCustomer();
		if (customer == null) {
			problems += " - No Customer Selected.";
		} else {
			// Customer value 19 must be non-empty. The message uses enterprise label 23 as the
			// field's name.
			if (customer.getVal(19).isEmpty()) {
				String labelECID = user.getEnterpriseLabel(23);
				problems += " - Customer " + labelECID + " is empty.\n";
			    if (user.isUsingQBIntegration() && 
			    	job.getStringValue("EXTJOB").isEmpty() &&
			    	!job.getStringValue("EXTJOB").equals(getAddJobString())) {
			    	problems += " - " + getTLA() + " Customer:Job is empty.\n";
			    }
			}
		}
		return problems;
	}
   
	public static boolean hasRequiredExtAcctInvoiceData(Component c, Data_Project project) {
		// Runs first, so in the EXTACCT_OFFICEMAX mode the line checks below see the JOBID,
		// SUPPLIERID, EXTITEMID and COST that it may fill in and save.
		checkForAutomaticCostAllocations(project);

		String problems = "";
		problems += checkCustomer(project);
		problems += checkHeader(project);
		problems += checkLines(project, getItemsAL(c, false));
		if (!problems.isEmpty()) {
			JOptionPane.showMessageDialog(c,
					"There is some data missing from the Invoice:\n\n" +
					problems + "\n" +
					"Please correct the problem(s) and then \n" + 
					"resubmit the invoice to" + getName() + ".",
					"Invoice Submission Problems",
					JOptionPane.INFORMATION_MESSAGE);
			
		}
		return problems.isEmpty();
	}

	public static String checkLines(Data_Project project, ArrayList alItems) {
		boolean liCustCode = false;
		boolean liEXTITEMID = false;
		boolean liCOST = false;
		boolean liJOBID = false;
		boolean liSUPPLIERID = false;
		boolean liQTYPRICE = false;
		// The customer is looked up by the budget header's JOBDEPTNUM. Without a customer record,
		// the line-item code check stays off.
		Data_Row_Customer customer = dtc.getCustomerRecordByID(project.budget_Header.getStringValue("JOBDEPTNUM"));
		if (customer != null) {
			liCustCode = customer.isLineItemCodeRequired();
		}
		// Which line checks apply depends on the mode: item for EXTACCT_CONTINUUM, item plus
		// quantity and price for EXTACCT_NETSUITE, and item, cost, job and supplier for
		// EXTACCT_OFFICEMAX.
		if (currentExtAcctMode == EXTACCT_CONTINUUM) {
			liEXTITEMID = true;
		}
		if (currentExtAcctMode == EXTACCT_NETSUITE) { // Netsuite
			liEXTITEMID = true;
			liQTYPRICE = true;
		}
		if (currentExtAcctMode == EXTACCT_OFFICEMAX) { // Pronto
			liEXTITEMID = true;
			liCOST = true;
			liJOBID = true;
			liSUPPLIERID = true;
		}
		String problems = "";
		for (int pii = 0; pii < project.projectItemList.size(); pii++) {
			// pii is the position in projectItemList. Messages show pii+1.
			problems += checkLine(project, project.projectItemList.get(pii), pii, alItems, liCustCode, liEXTITEMID, liCOST, liJOBID, liSUPPLIERID, liQTYPRICE);
		}
		return problems;
	}
	
	public static String checkLine(Data_Project project, Data_Project.PIItem_Record invline, int pii,
			ArrayList alItems, boolean liCustCode, boolean liEXTITEMID, boolean liCOST, boolean liJOBID, boolean liSUPPLIERID, boolean liQTYPRICE) {
		// Lines not on the invoice are skipped entirely, and their EXTITEMID is not filled with
		// the default.
		if (!invline.isOnInv()) return "";
		
		String problems = "";
		if (liCustCode && invline.getStringValue("CUSTITEMCODE").isEmpty()) {
			String labelPCLICC = user.getEnterpriseLabel(21);
			problems += " - Invoice Line " + (pii+1) + ": "+labelPCLICC+" is not set.\n";
		}

		if (liEXTITEMID) {
			String selExtAcctItem = invline.getStringValue("EXTITEMID");
			if (selExtAcctItem.isEmpty()) {
				selExtAcctItem = getDefaultItem();
				invline.setValue("EXTITEMID", selExtAcctItem);
			}
			// The EXTACCT_OFFICEMAX mode only checks that an item is present, not that it is in
			// alItems. checkForAutomaticCostAllocations fills its item from the job's print type.
			if ((getAccountingIntegrationType() != EXTACCT_OFFICEMAX) && !alItems.contains(selExtAcctItem)) {
				String caclabel = user.getEnterpriseLabel(3);
				problems += " - Invoice Line " + (pii+1) + ": invalid "+caclabel+" = '"+ selExtAcctItem + "'\n";
			}			
		}

		if (liJOBID) {
			String val = invline.getStringValue("JOBID");
			if (val.isEmpty()) {
				problems += " - Invoice Line " + (pii+1) + ": Cost allocation Job is missing.\n";
			} else {
				// The JOBID must be a key in the project's own job list. An id from another
				// project counts as a problem.
				if (!project.project_Job_List.containsKey(invline.getStringValue("JOBID")))
					problems += " - Invoice Line " + (pii+1) + ": Cost allocation Job is not part of Project.\n";
			}
		}
		
		if (liSUPPLIERID) {
			String val = invline.getStringValue("SUPPLIERID");
			if (val.isEmpty()) {
				problems += " - Invoice Line " + (pii+1) + ": Cost allocation Job has no Supplier.\n";
			}
		}

		if (liCOST) {
			String val = invline.getStringValue("COST");
			if (val.isEmpty()) {
				problems += " - Invoice Line " + (pii+1) + ": Has no allocated Job cost.\n";
			}
		}
		
		if (liQTYPRICE) {
			// Exact zero tests: a price of 0.00 or a quantity of 0 each add a separate line.
			if (invline.getInvPrice() == 0d) {
				problems += " - Invoice Line " + (pii+1) + ": Price is zero.\n";
			}
			if (invline.getInvQty() == 0d) {
				problems += " - Invoice Line " + (pii+1) + ": Quantity is zero.\n";
			}
		}

		return problems;
	}

	public static String checkHeader(Data_Project project) {
		String problems = "";
		if (project.budget_Header.getStringValue("INVDATE").isEmpty()) {
			problems += " - Invoice Date is not set.\n";
		} else {
			// When a date is set, whatever text isInvoiceDateOK returns is appended as the date
			// problem.
			problems += user.isInvoiceDateOK(project.budget_Header.getDateValue("INVDATE"));
		}
		// The invoice number is required except in the EXTACCT_OFFICEMAX and EXTACCT_QBONLINE
		// modes.
		if ((getAccountingIntegrationType() != EXTACCT_OFFICEMAX) && (getAccountingIntegrationType() != EXTACCT_QBONLINE) && 
			project.budget_Header.getStringValue("INVNUM").isEmpty()) {
			problems += " - Invoice Number is not set.\n";
		}
		// The EXTACCT_CONTINUUM mode requires the profit center stored under special field 22.
		// setContinuumProfitCenterForCustomer can fill it from the customer's category.
		if ((getAccountingIntegrationType() == EXTACCT_CONTINUUM) &&
			project.budget_Header.getStringValue(Control_Special_Field.getStorageTag(CONTINUUM_SPECIAL_FIELD)).isEmpty()) {
			problems += " - Profit Center is not set.\n";
		}
		if (user.mustHavePmtTerms() && 
				project.budget_Header.getStringValue("INVPMTTERMS").isEmpty()) {
				problems += " - Payment Terms are not set.\n";
				}
		return problems;
	}
	
	public static void setContinuumProfitCenterForCustomer(Data_Project project) {
		// A value already present is kept. Without a customer or category, the field is left empty
		// and checkHeader will report it.
		if (!project.budget_Header.getStringValue(Control_Special_Field.getStorageTag(CONTINUUM_SPECIAL_FIELD)).isEmpty())
			return; // leave it alone if it was already set
		Data_Row_Customer drc = project.getCustRecord();
		if (drc == null) return;
		// Customer value 17 is the category matched against the labels of network list 22.
		String category = drc.getVal(17);
		if (!category.isEmpty()) {
			ParseXML selectorlist = Data_Network.lists[22];  
			for (ParseXML next : selectorlist.getChildrenArray()) {
				String label = next.findFirst("LABEL").dataValue;
				// Case-insensitive substring match, and the first matching label wins. For
				// example, category "retail" against labels "Wholesale" and "Retail East" stores
				// "Retail East".
				if (label.toLowerCase().contains(category.toLowerCase())) {
					String tag = Control_Special_Field.getStorageTag(CONTINUUM_SPECIAL_FIELD);
					project.budget_Header.setValue(tag, label);
					return;
				}
			}
		}
	}

	/**
	 * This method will check the User's selected project customer to determine if there are any missing
	 * fields required to send the Invoice to the external accounting package
	 */
	public static String checkCustomer(Data_Project project) {
		String problems = "";
		// The EXTACCT_NETSUITE mode needs no customer data on the invoice.
		if (currentExtAcctMode == EXTACCT_NETSUITE) return "";
		// Looked up through the shared customer table by JOBDEPTNUM, not through the project's own
		// customer accessor.
		Data_Row_Customer customer = dtc.getCustomerRecordByID(project.budget_Header.getStringValue("JOBDEPTNUM"));
		if (customer == null) {
			problems += " - No Customer Selected.";
		} else {
			if (customer.getVal(19).isEmpty()) {
				String labelECID = user.getEnterpriseLabel(23);
				problems += " - Customer " + labelECID + " is empty.\n";
			    if (user.isUsingQBIntegration() && 
				    	project.budget_Header.getStringValue("EXTJOB").isEmpty() &&
				    	!project.budget_Header.getStringValue("EXTJOB").equals(getAddJobString())) {
				    	problems += " - " + getTLA() + " Customer:Job is empty.\n";
				    }
			}
			// This check runs even when the external id is present: customers that require a PO
			// number need INVPONUM filled, labeled with enterprise label 19.
			if (customer.isCustPORequired() && 
			    		project.budget_Header.getStringValue("INVPONUM").isEmpty()) {
					String labelPCPO = user.getEnterpriseLabel(19);
					problems += " - Invoice " + labelPCPO + " is empty.\n";
			    }
		}
		return problems;
	}

	public static void checkForAutomaticCostAllocations(Data_Project project) {
		//This is designed to find the simple cases, when we are safe to automatically transfer the Job information
		// designed for Pronto (EXTACCT_OFFICEMAX) but might be of more general use?
		if (currentExtAcctMode != EXTACCT_OFFICEMAX) return;
		// Proceeds only with exactly one invoice item and one job, so there is only one way to
		// allocate the cost.
		if (project.projectItemList.size() != 1) return;
		if (project.project_Job_List.size() != 1) return;
		Data_Project.PIItem_Record invItem = project.projectItemList.get(0);
		Job_Record_Data job = (Job_Record_Data) project.project_Job_List.firstEntry().getValue();
		if (!invItem.isOnInv()) return;
		// A job with zero or negative cost is not allocated. Its line then fails the COST check in
		// checkLine.
		if (job.order.getCostTotal() <= 0) return;
		
		for (Data_Job_Order_LineItem next : job.order.getLineItems()) {
			// Links every PO line of the job to the single invoice item by the item's id.
			next.setValue("InvoiceLineID", invItem.getID(true));
		}
		String printType = job.getStringValue("Reprint");
		// Only the first word of Reprint becomes the item. For example, "Offset Digital" gives
		// "Offset". An empty value stays empty.
		if (!printType.isEmpty()) printType = printType.split(" ")[0];
		invItem.setValue("JOBID", job.targetname);
		// Takes supplier value 19 from the awarded bid, the same value checkPOSupplier requires.
		invItem.setValue("SUPPLIERID", job.getWinningBidRecord().getSupplierRecord().getVal(19));
		invItem.setValue("EXTITEMID", printType);
		invItem.setValue("COST", Global.moneyFormat.format(job.order.getCostTotal()));
		// Both records are saved here, so the allocation persists even if the invoice checks that
		// follow fail.
		job.save_Job_Record_File();
		project.writeFile();
	}
}
