/*
 * Holds one user's application settings as a single shared instance, reachable through
 * get_Pointer, and keeps them in step with a settings file that is either local or a shared copy
 * named per customer. Loading reads a tagged file, in an older NUL-separated form or an XML form,
 * into the fields. It then checks a Base64 security code over the license fields, loads enterprise
 * data through Data_Network and snapshots the license values into their *temp twins. Saving writes
 * the fields back as XML tags, followed by the userRecord tree. Many getters read packed
 * one-character flag strings (generalflags, prjobnoteflags) by position, or nodes kept under
 * userRecord, so changes to either persist only at the next save. Other methods derive license
 * type and status, answer enterprise rights and sharing questions from the user's enterprise
 * record, build server URLs, format dates and currency, and hand out automatic job numbers from a
 * locked shared file.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Every instance field below starts from a default and is then overwritten by
 * get_User_Settings_File; only the one instance built by the static field data_User_Settings is
 * handed out.
 */
public class Data_User_Settings
{

	/**
	 * Indexed by the absolute value of getLicenseType, so the order must stay in step with the
	 * codes 0 to 5 returned there; an expired (negative) type uses the same label as the active
	 * one.
	 */
	public static final String[] LICENSE_LABELS = { "Not Registered",
												"Sponsored",
												"Demo",
												"Basic",
												"Professional",
												"Enterprise"
											};
	/**
	 * The shared settings file name is prefix + custid + extension, e.g. custid "123" gives
	 * "setting123.user"; doesExist, get_User_Settings_File2 and save_User_Settings_File2 all build
	 * it this way.
	 */
	static final String DEFAULT_ENT_FN_PREFIX = "setting";
	static final String DEFAULT_ENT_FN_EXTENSION = ".user";

	/**
	 * Name of the local settings file; it is opened with forceLocal(true) wherever it is read or
	 * written.
	 */
	static final String DEFAULT_LOCAL_FN = "userinfo.p3x";
	static File default_User_File = new File(DEFAULT_LOCAL_FN);

	/**
	 * Base of the local cache folder name built in getCacheFolderPath.
	 */
	static final String P3_CACHE_FOLDER = "p3cache";
	
	//Data obtained from file.

	public static long appStarted = Calendar.getInstance().getTimeInMillis();
	/**
	 * Milliseconds added to the restart limit in checkForRecommendedRestart; it grows by two hours
	 * each time the user declines the restart prompt.
	 */
	public static int restartDelay = 0;
	/**
	 * Cleared by save_User_Settings_File after both writes, whether or not they succeeded.
	 */
	public static boolean needToSave = false;
	
	/**
	 * XML tree saved after the tagged fields as the USERREC node and rebuilt from that node on
	 * load; print, general, bids-due, prompt, export and list settings all live as subnodes here,
	 * and PROPNOTES/INVNOTES mirror two DEF_MSGS slots.
	 */
	public Data_Record userRecord = new Data_Record("USERREC");
	/**
	 * Lock for the legacy binary job number file; created by lockLegacyJobNumberFile and set back
	 * to null once unlockLegacyJobNumberFile succeeds.
	 */
	private NetLock jobnumlock = null;
	/**
	 * Locked XML job number file from lockAndLoadJobNumberData; reset to null after it is saved or
	 * unlocked, so non-null means this instance still holds that lock.
	 */
	private XMLFile jnfile = null;

	// Job General flag index
	public String generalflags = "NNNNY0N                           ";
	/**
	 * These indexes pick single characters out of generalflags, which is a fixed-width string. A
	 * 'Y' at DATEFORMAT (6) selects European dates, and the default string has 'N' there.
	 * setGeneralFlag replaces exactly one character, so any position used must be below the
	 * string's length.
	 */
	public static final int EXTPKGWORKORD = 0;		//Y/N
	public static final int EXTPKGINVOICE = 1;		//Y/N
	public static final int EXTPKGSPECS = 2;		//Y/N
	public static final int EXTPKGSHIPS = 3;		//Y/N
	public static final int EXTPKGPROJOB = 4;		//Y/N
	public static final int DATEFORMAT = 6;			//Y/N
	public static final int XMLJOB = 7;				//Y/N
	public static final int GETBIDSALL = 8;			//Y/N
	public static final int GETBIDSUSER = 9;		//Y/N
	public static final int EMAIL_CC_SELF = 14;		//Y/N
	public static final int EMAIL_RETURN_RCPT = 15;	//Y/N
	public static final int EMAILJOBOWNERCHG = 16;	//P=Prompt, A=Always
	public static final int PROPUSEMARGIN = 18;		//Y/N
	public static final int DONOTASKHIDEBIDSDUE = 19;//Y/N
	public static final int SHOWPROPURL = 30;
	public static final int PROJECT_BACKGROUND_OFF = 31;
	public static final int SAVELOCALCACHE = 32;
	public static final int MULTI_THREAD = 33;
	


	//////////////////////Print Settings///////////////////
	public static final String[] SUPDETAILLEVELS = { "Hidden", // index 0
						"Name Only", // index 1
						"Full Details" }; // index 2
	public static final int SUPHIDDEN = 0;
	public static final int SUPNAMEONLY = 1;
	public static final int SUPFULLDETAILS = 2;
	
	/**
	 * One character per report option, indexed by the BR_, BC_ and BPO_ constants below. On/off
	 * options hold 'Y' or 'N' and list options hold a digit; for example position 15 (BR_FONTSIZE)
	 * defaults to '2', which getReportSettingsFont turns into 10 points.
	 */
	public String prjobnoteflags = "YYNYNYYNNNNYYNN201YY212YY1Y0";
	
	/**
	 * Positions in prjobnoteflags. getReportSettingsAsBool and setReportSettingsBool accept only
	 * the on/off positions, and the ListIndex and Font methods only the digit positions, so a new
	 * constant must also be added to the matching guard list.
	 */
	public static final int BR_INCLSPEC = 2;
	public static final int BR_INCJOBPERF = 4;
	public static final int BR_INCSTATS = 5;
	public static final int BR_INCNOTESHIST = 7;
	public static final int BR_INCORDERINFO = 8;
	public static final int BR_INCSAVINGS = 9;
	public static final int BR_INCCOSTINFO = 10;
	public static final int BR_EXCLATES = 11;
	public static final int BR_EXCEMPTIES = 12;
	public static final int BR_INCRESPDETAIL = 13;
	public static final int BR_INCRESPNOTE = 14;	
	public static final int BR_FONTSIZE = 15;		
	public static final int BR_CPX = 16;
	public static final int BR_SUPINFO = 17;
	public static final int BC_EXCLATES= 18;
	public static final int BC_EXCEMPTIES = 19;
	public static final int BC_FONTSIZE= 20;
	public static final int BC_SUPINFO = 21;
	public static final int BC_INCLSPEC = 26;
	public static final int BC_CPX = 27;
	public static final int BPO_FONTSIZE= 22;
	public static final int BPO_AUTHINFO = 23;
	public static final int BPO_ITEMINFO = 24;
	public static final int BPO_RPTTYPE = 25;
	
	/**
	 * One 'Y'/'N' per screen, indexed by WELCOME through SENDRFQ below; saved and loaded under the
	 * tag DSH.
	 */
	public String dontShow = "NNNNNNNNNNNNNNNNNNNNNN";

	/**
	 * Indexes into dontShow.
	 */
	public static final int WELCOME = 0;
	public static final int USERSETTINGS = 1;
	public static final int SUPPLIER = 2;
	public static final int JOBMASTER = 3;
	public static final int COMPONENT = 4;
	public static final int COMPAREBID = 5;
	public static final int SCHEDULE = 6;
	public static final int JOBMSTSTATCHG = 7;
	public static final int COSTBREAKOUT = 8;
	public static final int VERSIONS = 9;
	public static final int MULTIITEM = 10;
	public static final int FLEXISPEC = 11;
	public static final int ORDERJOB = 12;
	public static final int CUSTOMER = 13;
	public static final int SELECTSUPPLIER = 14;
	public static final int JOBLIST = 15;
	public static final int ENTSETTINGS = 16;
	public static final int SENDRFQ = 17;
	
	/**
	 * The job numbering values below are strings; autoJobNumIndex and autoJobNumMax are parsed
	 * when used and are overwritten from the shared job number file by the lock-and-load methods.
	 */
	public String showJobSumFlag = "N";
	public String bidrptemailto = "";
	public String autoJobNumFlag = "Y";
	public String autoJobNumPrefix = "";
	public String autoJobNumIndex = "0";
	public String autoJobNumMax = "8";
	public String autoJobNumLead = "Y";
	/**
	 * Job list sort column and order, saved as JLC/JLO and JLS/JLA; the loader only ever sets the
	 * two booleans to true, so a stored "N" keeps the default false.
	 */
	int jlcolnum = 0;
	boolean jlorder = false;
	int jlscolnum = 0;
	boolean jlsorder = false;
	public String startup_Password = "";
	

	public String user_Email = "New Email";
	public String user_Name = "New User";
	public String user_Password = "";
	public String user_Company = "";
	public String user_Address1 = "";
	public String user_Address2 = "";
	public String user_City = "";
	public String user_State = "";
	public String user_Zip = "";
	public String user_Country = "";
	public String user_Phone = "";
	public String user_Fax = "";
	public String user_Title = "";
	public String user_TaxID = "";
	/**
	 * Enterprise data source, set to Data_Network.getPointer() during loading; most enterprise
	 * setting and rights lookups below dereference it directly.
	 */
	public Data_Network networkdata = null;			

	/**
	 * Enterprise data folder; an empty path makes getJobDirectory and getEntDirectory return ""
	 * instead of a path with a trailing separator.
	 */
	File projects_Directory = new File("");
	File bidexport_Directory = new File("");
	boolean use_Proxy_Settings = false;
	boolean use_HTTPS = false;
	String proxy_SPort = "443";
	String proxy_SHost = "";
	String proxy_Port = "80";
	String proxy_Host = "";
	String proxy_ID = "";
	String proxy_Password = "";

	/**
	 * Indexed by the EM_, PO_, PROP_, INV_ and JOB_ constants; the constructor fills it from
	 * DEF_DEF_MSGS before the file is read, so only slots with a tag in the file replace the
	 * built-in text.
	 */
	static String[] DEF_MSGS = new String[17]; // This one changes when user updates it.
	
		   
	/**
	 * Built-in default texts, one per DEF_MSGS slot in the same order as DEF_MSG_LABELS; the
	 * constructor copies DEF_MSGS.length (17) entries from here, so this array needs at least that
	 * many.
	 */
	static String[] DEF_DEF_MSGS = {
			"Please provide price quotes for the job specifications provided below. Contact me if you have any questions regarding the specifications. ",
			"We have not received your price quote for the job specifications provided below. If you are unable to provide a quote or produce the job please click the link to the Response page and select the NO BID box in the lower left. ",
			"You have been designated as the primary supplier for the above referenced job. A work order will be sent to you when the job is ready for production. DO NOT proceed with work until the work order is received. ",
			"Thank you for providing your cost estimate. Another supplier has been selected to produce the above referenced job. I look forward to working with you on a future project. ",
			"Please commence work on this job.  Take special notice of the Delivery / Ship date. Contact me if you have any questions with this Job Order. " ,
			"Unfortunately, the above referenced job for which I may have sent you a Quote Request, has been canceled. Contact me if you have any questions regarding this matter.",
			"The specifications for the above referenced job have changed. The changes include: \n\r Quantities:\n\rSchedule:\n\rColors:\n\r\n\r See revised spec below. Contact me if you have any questions regarding this matter.",
			"This note confirms receipt of your recent order (see details below). \n\nThank you for your business.",
			"Production Update: \n\n",
			"For prompt payment, the above numbers must appear on all packages, documents, correspondence, etc. A copy of this order must be returned with your invoice, or payment may be delayed.\n\nThis Purchase Order is subject to the Terms and Conditions listed below.",
			"",
			"",
			"",
			"",
			"",
			"",
			""};
	
	/**
	 * Display labels for DEF_MSGS slots 0 to 16, in slot order.
	 */
	static String[] DEF_MSG_LABELS = {"Default RFQ Email Message", //0
		   							"Default RFQ Reminder Email Message",
		   							"Default Job Award Email Message",
		   							"Default Bid Declined Email Message",
		   							"Default Job Order Email Message",
		   							"Cancel Email",
		   							"Change Email",
		   							"Customer Order Confirmation",
		   							"Production Update",
		   							"Purchase Order Top Advisory Note",
		   							"Purchase Order Main Terms & Conditions", //10
		   							"Proposal Introductory Note",
		   							"Proposal Terms & Conditions",
		   							"Invoice Introductory Note",
		   							"Invoice Terms & Conditions",
		   							"Prepress Default Note",
		   							"Shipping Default Note"}; //16

	/**
	 * Slot numbers shared by DEF_MSGS, DEF_DEF_MSGS and DEF_MSG_LABELS. Each slot has its own file
	 * tag except PROP_INTRO and INV_INTRO, which are stored inside userRecord as PROPNOTES and
	 * INVNOTES.
	 */
	static final int EM_RFQ = 0;
	static final int EM_REMIND = 1;
	static final int EM_AWARD = 2;
	static final int EM_DECLINE = 3;
	static final int EM_ORDER = 4;
	static final int EM_CANCELED = 5;
	static final int EM_CHANGE = 6;
	static final int EM_PRJ_CONFIRM = 7;
	static final int EM_PRJ_UPDATE = 8;
	static final int PO_TERMS_TOP = 9;
	static final int PO_TERMS_MAIN = 10;
	static final int PROP_INTRO = 11;
	static final int PROP_TERMS = 12;
	static final int INV_INTRO = 13;
	static final int INV_TERMS = 14;
	static final int JOB_PREPRESS = 15;
	static final int JOB_SHIPPING = 16;
	
	/**
	 * Thirteen DEF_MSGS slot numbers: 0 to 4 and 9 to 16, leaving out 5 to 8.
	 */
	int[] messageIDMap = {0, 1, 2, 3, 4, 9, 10, 11, 12, 13, 14, 15, 16,};
	
	String POTaxRate = "";
	String incl_Terms_Conditions = "Y";
	
	/**
	 * Replaced in the constructor by the enterprise date floor; getFormattedDataFloorDate parses
	 * it with the 14-digit format.
	 */
	static String dateFloor = "20000101000000"; //YYYYMMDDHHMMSS
	
	/**
	 * Each license field below has a *temp twin. initializeLicenseVars copies the live values into
	 * the twins after each load, and finalizeLicenseVars copies the twins back, so a change made
	 * to a twin takes effect only then; getMultiLineLicense compares the two to show a pending
	 * change.
	 */
	public String custid = "";
	public String custidtemp = "";
	public String dist_Code = "0";
	public String dist_Codetemp;
	public String dist_Name = "";
	public String dist_Nametemp;
	public String dist_URL = "";
	public String dist_URLtemp;
	public String script_URL = "";
	public String script_URLtemp;
	public String license_URL = "";
	public String license_URLtemp;
	public String comm_URL = "";
	public String comm_URLtemp;
	public String basic_License = "";
	public String basic_Licensetemp;
	/**
	 * Defaults to today's date in java.sql.Date text form (yyyy-mm-dd); replaced by the DBI tag
	 * and cleared when the security check fails.
	 */
	public String install_Date = new Date(new java.util.Date().getTime()).toString();
	public String install_Datetemp;
	public String demo_Expires = "";
	public String demo_Expirestemp;
	public String support_Flag = "N";
	public String support_Flagtemp;
	public String support_Expires = "";
	public String support_Expirestemp;
	public String network_License = "N";
	public String network_Licensetemp;
	public String net_Install_date = "";
	public String net_Install_datetemp;
	public String def_Overs = "";
	public String def_Unders = "";
	String paperList = "";
	public String metricflag = "N";			// Y = Metric, N = English
	public String currency = "$";
	public String curisocode = "USD";			//ISO Currency Code
	public String legcurrency = "$";
	public String currencydsc = "US dollar";

	/**
	 * With the defaults this gives "$ US dollar (USD)".
	 */
	public String getCurrencyString()
	{
		return( currency + " " + currencydsc + " (" + curisocode + ")");
	} //getCurrencyString

	/**
	 * Prefers the ISO code looked up from the currency description, accepting a result only when
	 * it is exactly three characters. Otherwise it reapplies the stored curisocode so that symbol
	 * and description are refreshed from Global's tables; with both fields empty nothing changes.
	 */
	private void checkCurrencyISOCode()
	{
		if( !currencydsc.isEmpty() )
		{
			String isocode = Global.getCurrencyISOCodeFor( currencydsc );
			if( isocode.length() == 3 )
			{
				setCurrencyISO( isocode );
				return;
			}
		}

		if( !curisocode.isEmpty() )
			setCurrencyISO( curisocode );

	} //checkCurrencyISOCode

	/**
	 * Ignores codes that are not three characters long. curisocode is set even when the code is
	 * absent from Global.optsCurISO; in that case currency and currencydsc keep their old values.
	 * optsCur and optsCurSymMap are read at the same index as optsCurISO.
	 */
	public void setCurrencyISO( String isoCode )
	{
		if( isoCode.length() != 3 )
			return;

		curisocode = isoCode;

		for( int i = 0; i < Global.optsCurISO.length; i++ )
			if( Global.optsCurISO[i].equals( isoCode ) )
			{
				currencydsc = Global.optsCur[i];
				currency = Global.optsCurSymMap[i];
				return;
			}
	} //setCurrencyISO

	/**
	 * show_License and install_Time are saved (SL, TI) but left out of Calculate_Security_Code.
	 */
	String show_License = "Y";
	String install_Time = "";
	String security_Code = "";
	String webversion = Global.p3eVersion;
	/**
	 * Main window size saved as MSX/MSY and calendar day range as CLP/CLF; an empty stored value
	 * loads as 0, not as these defaults.
	 */
	int mainscreenwidth = 780;
	int mainscreenheight = 580;
	int calBackwardDays = 0;
	int calForwardDays = 0;
	String localTempDirWin = "";			//Location of user's custom local temp directory, Win.
	String localTempDirMac = "";			//Location of user's custom local temp directory, Mac.
    /**
     * Of these dates only lastreleasedate and lastbetadate are saved (LRD, LBD); distdatetime and
     * newdistdatetime go under DD and ND.
     */
    String currentreleasedate = "";
    String currentbetadate = "";
    String lastreleasedate = "";
    String lastbetadate = "";
    String distdatetime = "";
    String newdistdatetime = "";
    String distSplash = "";
	int maxsuppliers = 0;
	/**
	 * Written as "1" only when it equals 1, else "0" (tag FX); the loader only ever sets it to 0.
	 */
	byte qspecdefault = 0;
	
	String prnFontSize = "N";
	
	/**
	 * Four link/label pairs saved as WL1 to WL4 and LL1 to LL4; backup recovery mode clears the
	 * links.
	 */
	String webLink1 = "www.vendorsoft.example";
	String webLinkLabel1 = "Images/p3software.jpg";
	String webLink2 = "";
	String webLinkLabel2 = "";
	String webLink3 = "";
	String webLinkLabel3 = "";
	String webLink4 = "";
	String webLinkLabel4 = "";

	/**
	 * External accounting settings saved as X1 to X5; extPkgMode holds the code mapped by
	 * get/setExternalAccountingType and extPkgVersion is read by getQBXMLVersion.
	 */
	String extPkgLastItem = "";
	private String extPkgMode = "0";
	String extPkgPath = "";					// Export path
	String extPkgPrm4 = "";
	String extPkgVersion = "F";

	String defaultAttachDirectory = "";
	/**
	 * Writer shared by save_User_Settings_File2 and bwwrite; bwwrite assumes it is open.
	 */
	Virtualfile bw = null;

	/**
	 * Parser state for getElement: xmlread selects the XML form, parseDtl is the current node, and
	 * xmlfirst says whether the next call returns a node name (true) or that node's value (false).
	 */
	boolean doxml = true;
	boolean xmlread = true;
	ParseXML parseJob;
	ParseXML parseDtl;
	boolean xmlfirst;

	/**
	 * Set when the settings file was missing and had to be created during loading.
	 */
	boolean nofileonstartup = false;

	/**
	 * True once a read passed the security code check or the file was just created;
	 * save_User_Settings_File asks the user before saving while it is false.
	 */
	boolean settingsfileDataValid = false;
	public String regnewuserflag = "";

	/**
	 * Built during class initialization; the static fields declared above it (DEF_MSGS,
	 * DEF_DEF_MSGS, dateFloor) are already set when the constructor runs, and moving this line
	 * above them would hand the constructor null arrays.
	 */
	private static Data_User_Settings data_User_Settings = new Data_User_Settings();
	
	
	/////////////////////////////////////////
	// Settings for Prompt Decission usage //
	/////////////////////////////////////////
	
	public static final int ALWAYS_PROMPT = 0;
	/**
	 * Stored per prompt as the digit '0', '1' or '2' in the PromptDecisions node by
	 * setPromptDecision.
	 */
	public static final int ALWAYS_YES = 1;
	public static final int ALWAYS_NO = 2;

	/**
	 * Positions in the PromptDecisions digit string.
	 */
	public static final int PROMPT_RAN_BID_REPORT = 0;
	public static final int PROMPT_RETURN_FROM_PROJECT = 1;
	public static final int PROMPT_ALL_BIDS_RECEIVED = 2;
	public static final int PROMPT_RFQ_SENT = 3;
	public static final int PROMPT_JOB_ORDERED = 4;
	public static final int PROMPT_JOB_CANCELED = 5;



	
	/**
	 * The order of steps matters. The instance is published first, so get_Pointer returns it even
	 * while loading. Launch arguments are copied so that custid is known when the shared file name
	 * is built. Default messages are copied before the file can override them, and the enterprise
	 * date floor is read last because loading sets networkdata. For web launches, support flag "4"
	 * (bit 2 set) marks a remote data user until an LS tag replaces it.
	 */
	private Data_User_Settings()
	{
		data_User_Settings = this;
		if (Global.isWebLaunched)
		{
			moveAppletArgsToLocal();
			support_Flag = "4";		//Flag web-launched versions as remote data users
		}
		// Records an "Inst" entry with the current time in Global.netPlusPerfQueue.
		Global.netPlusPerfQueue.additem("Inst", System.currentTimeMillis(), "User Settings");

		System.arraycopy(DEF_DEF_MSGS, 0, DEF_MSGS, 0, DEF_MSGS.length);
		get_User_Settings_File();
		if (Global.isWebLaunched)
		    checkLocalTempFolder();
		if (networkdata == null)
			networkdata = Data_Network.getPointer();
		// Replaces the static dateFloor default with the enterprise floor; needs networkdata,
		// which the load has just set.
		dateFloor = networkdata.getEnterpriseDateFloor();
	}
	
	/**
	 * Returns the single instance created during class initialization.
	 */
	public static Data_User_Settings get_Pointer()
	{
		return data_User_Settings;
	}//get_Pointer
	
	/**
	 * Positions past the end of the string read as "Y". A 'Y' at a list position becomes that
	 * list's default index: "2" for positions 15, 20 and 22, and "1" for 17, 21 and 25. Other
	 * characters come back unchanged, e.g. '0' at position 16 returns "0".
	 */
	public String getSavedReportSetting(int target)
	{
		if(target >= prjobnoteflags.length())
				return "Y";

 		String val = prjobnoteflags.substring(target, target + 1);
 

 		if (val.equals("Y"))
		{
 			if (target == 15)
 	 				return "2";
 	 		if ( target == 20)
				return "2";
 	 		if ( target == 22)
				return "2";
 	 		if ( target == 17)
				return "1";
 			if ( target == 21)
				return "1";
 	 		if ( target == 25)
				return "1";
		}// if Y 
 		
		return val;
	}//getSavedReportSetting
		

	/**
	 * Accepts only a one-character value and returns false otherwise. The string is first padded
	 * with 'Y' so the target exists; target 30 on the 28-character default adds three 'Y's. Then
	 * the character at target is replaced.
	 */
	public boolean setSavedReportSetting(int target, String val)
	{
		if(val.length() !=1) return false;
		
		while(target >= prjobnoteflags.length() || prjobnoteflags.length() > 50)
			prjobnoteflags = prjobnoteflags + "Y";
		
		char[]chars = prjobnoteflags.toCharArray();
	
		val.getChars(0, 1, chars, target);
			
		prjobnoteflags = new String(chars);
		return true;
	}//setSavedReportSetting


	////////////////////////////////////////////////////////////////
	/// Repots OnOff and Combo Interface/////////
	///////////////////////////////////////////////////


	public boolean getReportSettingsAsBool(int target)
	{
		//can't test getSavedReportSetting() because options
		// 			 have more than "Y"/"N"
		
			if(BR_INCLSPEC != target
					&& BR_INCJOBPERF != target
					&& BR_INCSTATS != target
					&& BR_INCNOTESHIST != target
					&& BR_INCORDERINFO != target
					&& BR_INCSAVINGS != target
					&& BR_INCCOSTINFO != target
					&& BR_EXCLATES != target
					&& BR_EXCEMPTIES != target
					&& BR_INCRESPDETAIL != target
					&& BR_INCRESPNOTE != target
					&& BC_EXCLATES != target
					&& BC_EXCEMPTIES != target
					&& BC_INCLSPEC != target
					&& BPO_AUTHINFO != target
					&& BPO_ITEMINFO != target
				)
					return false;
	
			// Only the on/off positions listed above get an answer; any other target gives false.
			// A position beyond the stored string counts as on, matching getSavedReportSetting's
			// "Y" default.
			if(target >= prjobnoteflags.length()) return true;
				
			String val = prjobnoteflags.substring(target, target + 1);
			
			if (val.equals("Y")) return true;
			else return false;
	}//getReportSettingsAsBool


	/**
	 * Silently ignores targets that are not on/off positions, so digit positions cannot be
	 * overwritten with 'Y' or 'N' here.
	 */
	public void setReportSettingsBool(int target, boolean value)
	{
		if(BR_INCLSPEC != target
				&& BR_INCJOBPERF != target
				&& BR_INCSTATS != target
				&& BR_INCNOTESHIST != target
				&& BR_INCORDERINFO != target
				&& BR_INCSAVINGS != target
				&& BR_INCCOSTINFO != target
				&& BR_EXCLATES != target
				&& BR_EXCEMPTIES != target
				&& BR_INCRESPDETAIL != target
				&& BR_INCRESPNOTE != target
				&& BC_EXCLATES != target
				&& BC_EXCEMPTIES != target
				&& BC_INCLSPEC != target
				&& BPO_AUTHINFO != target
				&& BPO_ITEMINFO != target
			)
				return;

		if(value)
			setSavedReportSetting(target, "Y");
		else setSavedReportSetting( target, "N");
	} //setReportSettingsBool


	/**
	 * Returns the stored digit as an int for the list positions only; other targets and positions
	 * past the end give 0. The raw character goes to P3Util.stringToInt without the 'Y'-to-default
	 * mapping that getSavedReportSetting applies.
	 */
	public int getReportSettingsListIndex(int target)
	{
		if(target != BC_FONTSIZE 
				&& target != BPO_FONTSIZE 
				&& target != BR_FONTSIZE
				&& target != BR_CPX
				&& target != BR_SUPINFO
				&& target != BC_SUPINFO
				&& target != BPO_RPTTYPE) return 0;
		
		if(target >= prjobnoteflags.length()) return 0;
			
		String val = prjobnoteflags.substring(target, target + 1);
		
		return P3Util.stringToInt(val);

	} //getReportSettingsListIndex


	/**
	 * Stores only indexes 0 to 9, since each position holds one character; any other index is
	 * ignored.
	 */
	public void setReportSettingsListIndex(int target, int index)
	{
		if(target != BC_FONTSIZE 
				&& target != BPO_FONTSIZE
				&& target != BR_SUPINFO
				&& target != BC_SUPINFO
				&& target != BR_CPX
				&& target != BR_FONTSIZE
				&& target != BPO_RPTTYPE) return;
		
		if(index > -1 && index < 10)
			setSavedReportSetting(target, ""+index);
	} //setReportSettingsListIndex
		
		
		// Stored index 0-4 maps to font sizes 8-12
		public int getReportSettingsFont(int target)
		{
			// Any character other than '0' to '4', including 'Y', gives 10 points, as do positions
			// past the end of the string; targets other than the three font positions give 0.
			if(target != BR_FONTSIZE
				&& target != BC_FONTSIZE
					&& target != BPO_FONTSIZE) return 0;
					
			if(target >= prjobnoteflags.length())
						return 10;
	 
			String val = prjobnoteflags.substring(target, target + 1);
		 
			if (val.equals("0"))
						return 8;
			if (val.equals("1"))
				return 9;
			if (val.equals("2"))
				return 10;
			if (val.equals("3"))
				return 11;
			if (val.equals("4"))
				return 12;
			return 10;
	
		} //getReportSettingsFont
	
	
		/**
		 * Inverse of getReportSettingsFont: "8" to "12" are stored as '0' to '4', and any other
		 * size is stored as '2' (10 points).
		 */
		public void setReportSettingsFont(int target, String fontSize)
		{
			if(target != BR_FONTSIZE 
				&& target != BC_FONTSIZE
					&& target != BPO_FONTSIZE) return;
						
			String saveVal = "2";
				
			if (fontSize.equals("8"))
				saveVal = "0";
			if (fontSize.equals("9"))
				saveVal = "1";
			if (fontSize.equals("10"))
				saveVal = "2";
			if (fontSize.equals("11"))
				saveVal = "3";
			if (fontSize.equals("12"))
				saveVal = "4";

				setSavedReportSetting(target, saveVal);
		}//setReportSettingsFont
	
	
/**
 * Copies the launch arguments held in Global over the loaded values. It runs again after each
 * settings read, so the file cannot replace the customer id, email, password or server URLs given
 * at launch.
 */
private void moveAppletArgsToLocal()
{
	if (!Global.isWebLaunched)
		return;

	custid =			Global.applet_custid;
	user_Email =		Global.applet_email;

	user_Password =		Global.applet_password;
	script_URL = 		Global.applet_rmtscript;
	script_URLtemp = 	Global.applet_rmtscript;
	
	comm_URL =			Global.applet_comurl;
	comm_URLtemp = 		Global.applet_comurl;
	
}//moveAppletArgsToLocal

/**
 * Needs the enterprise value to be exactly "Y"; the three CSBR checks below return false whenever
 * this one does.
 */
public boolean isOnCSBRules()
{
	return networkdata.enterpriseData.getStringValue("CSBRSystemOnOff").equals("Y");
}//isOnCSBRules



public boolean isOnCSBRReporting()
{
	if(!isOnCSBRules()) return false;
	return networkdata.enterpriseData.getStringValue("CSBRReportOnOff").equals("Y");
} //isOnCSBRReporting


public boolean isOnCSBRCatFilter()
{
	if(!isOnCSBRules()) return false;
	return networkdata.enterpriseData.getStringValue("CSBRCatFilterOnOff").equals("Y");
}//isOnCSBRCatFilter


public boolean isOnCSBRLocFilter()
{
	if(!isOnCSBRules()) return false;
	return networkdata.enterpriseData.getStringValue("CSBRLocFilterOnOff").equals("Y");
}//isOnCSBRLocFilter


/**
 * The portal and supplier invoice checks also need an exact "Y" in the enterprise data.
 */
public boolean hasSupplierPortal()
{
	return networkdata.enterpriseData.getStringValue("SupplierPortal").equals("Y");
}//hasSupplierPortal


public boolean hasSupplierInvoices()
{
	return networkdata.enterpriseData.getStringValue("SupplierInvoices").equals("Y");
}//hasSupplierInvoices





/**
 * Sets the user's own text for a slot; an empty text makes getDefText fall back to the enterprise
 * text. Returns false for slots outside 0 to 16.
 */
public boolean setDefText(int messageType, String text)
{
	if(messageType >= 0 && messageType < DEF_MSGS.length){
		DEF_MSGS[messageType] = text;
		return true;
	}
	else
		return false;
	
}//setDefText


/**
 * Range-checked the same way as setDefText, then delegated to networkdata, whose result is
 * returned.
 */
public boolean setEnterpriseDefText(int messageType, String text)
{
	if(messageType >= 0 && messageType < DEF_MSGS.length){
		return networkdata.setDefMsg(messageType, text);
	}
	else
		return false;
	
}//setEnterpriseDefText


/**
 * The user's text wins; an empty user text falls back to the enterprise text for the same slot,
 * and an out-of-range slot gives "".
 */
public String getDefText(int messageType)
{
	String retval = "";

	if(messageType >= 0 && messageType < DEF_MSGS.length){
		retval = DEF_MSGS[messageType];
		
		if(retval.isEmpty())
			retval = getDefEnterpriseText(messageType);
	
	}
	else
		retval = "";
	
	return retval;
}//getDefText


/**
 * Reads only the enterprise copy, with no user override.
 */
public String getDefEnterpriseText(int messageType)
{
	String retval = "";

	if(messageType >= 0 && messageType < DEF_MSGS.length)
		retval = networkdata.getDefMsg(messageType);
	else
		retval = "";
	return retval;
}//getDefEnterpriseText


/**
 * Reports which source getDefText would use: "User Settings" when the user text is non-empty,
 * otherwise "Enterprise Settings", and "" for a slot out of range.
 */
public String getDefTextLocation(int messageType)
{
	String retval = "";

	if(messageType >= 0 && messageType < DEF_MSGS.length){
		retval = DEF_MSGS[messageType];
		
		if(!retval.isEmpty())
			return "User Settings";
		else
			return "Enterprise Settings";
	}
	else
		return "";
	
}//getDefTextLocation


/**
 * Built-in text from DEF_DEF_MSGS, unaffected by user or enterprise changes; slots 10 to 16 are
 * empty.
 */
public String getDefDefText(int messageType)
{
	String retval = "";

	if(messageType >= 0 && messageType < DEF_DEF_MSGS.length)
		retval = DEF_DEF_MSGS[messageType];
	else
		retval = "";
	
	return retval;
}//getDefDefText



/**
 * Enterprise paper labels from Data_Network list 4 come first, each as a name-only entry, followed
 * by nine fixed grade and type entries; every element is a paperName.
 */
public ArrayList getPapersList()
{
	ArrayList paperNames = new java.util.ArrayList();

	//Enterprise
	ArrayList<ParseXML> triggerNodes = new ArrayList<ParseXML>();
	Iterator pldit = Data_Network.lists[4].findOccurancesOf(Data_Network.lineTags[4], triggerNodes).iterator();

	while(pldit.hasNext()){
		ParseXML line = (ParseXML)pldit.next();
		paperNames.add(new paperName(   	line.getValueOfFirstSubNode("LABEL"), "", ""));
	}
	
	//standard
	paperNames.add(new paperName(   	"", "Premium", "Coated"));
	paperNames.add(new paperName(   	"", "#1", "Coated"));
	paperNames.add(new paperName(   	"", "#2", "Coated"));
	paperNames.add(new paperName(   	"", "#3", "Coated"));
	paperNames.add(new paperName(   	"", "#4", "Coated Groundwood"));
	paperNames.add(new paperName(   	"", "#5", "Coated Groundwood"));
	paperNames.add(new paperName(   	"Offset", "", "Uncoated"));
	paperNames.add(new paperName(   	"Opaque", "", "Uncoated"));
	paperNames.add(new paperName(       "Newsprint", "", "Uncoated"));
	
	return (paperNames);

}//getPapersList



/**
 * One paper description; any of its three parts may be empty.
 */
public class paperName
		{ 
			String name ;
			String grade;
			String type;
		
		protected paperName(String name, String grade, String type)
		{
				this.name = name;
				this.grade = grade;
				this.type = type;
		}//paperName
		
		
		/**
		 * Joins the non-empty parts with single spaces and adds " grade" after the grade. For
		 * example ("", "#1", "Coated") gives "#1 grade Coated" and ("Offset", "", "Uncoated")
		 * gives "Offset Uncoated".
		 */
		@Override
		public String toString()
		{
			String output = "";
			
			if(!name.equals("")) output = name;
			
			if(!grade.equals(""))
			{
				if (!output.equals("")) output += " ";
				output += grade + " grade";
			}
			
			if(!type.equals(""))
			{
				if (!output.equals("")) output += " ";
				output += type ;
			}
			return(output);
		} //toString
		
	} //paperName




	/**
	 * Returns the floor string exactly as stored.
	 */
	public String getDateFloor()
	{
		return(dateFloor);
	} //getDateFloor

	
	/**
	 * Converts the yyyyMMddHHmmss floor into Global's MySQL date format; any parse failure returns
	 * the literal " Invalid Date", leading space included.
	 */
	public String getFormattedDataFloorDate()
	{
		try{
			java.util.Date fd = Global.simpleDateFormat14.parse(get_Pointer().getDateFloor());

			return(Global.simpleMySQLDateFormat.format(fd));
		}
		catch (Exception e){
			return(" Invalid Date");
		}
		
	}//getFormattedDataFloorDate
	
	
/**
 * Stores the string as given, with no check against the 14-digit form.
 */
public void setDateFloor(String flrStr)
{
	dateFloor = flrStr;
} //setDateFloor

	
/**
 * In XML mode calls alternate. The first returns the current node's name, the next returns its
 * value and moves to the next sibling, and "TERM" comes back once nodes run out. In the older form
 * it reads characters up to a NUL character and returns them; an I/O error shows a dialog.
 */
private String getElement(Virtualfile br)
{
	if(xmlread){
		if(xmlfirst){
			if(parseDtl == null) return("TERM");
			xmlfirst = false;
			return(parseDtl.nodeName);
		}
		else{
			String ret = parseDtl.dataValue;
			xmlfirst = true;
			parseDtl = parseDtl.getNext();
			return(ret);
		}
	}
	else{
		char[] nextChar = new char[1];
		StringBuilder element = new StringBuilder();
		
		do{
			try{
				br.read(nextChar, 0, 1);
			}
			catch(IOException ioe){
				JOptionPane.showMessageDialog(null, "I/O Error reading elements of user settings file", null, JOptionPane.ERROR_MESSAGE);
				System.out.println(ioe);
			}
			finally{
				if(nextChar[0] != 0x00)element.append(nextChar);
			}
		}
		while(nextChar[0] != 0x00);
		
		return(element.toString());
	}
	
}//getElement

//Checks whether the shared (testtype 0) or the local user settings file exists.
public boolean doesExist(int testtype)
{
	// Tests only whether the file exists: testtype 0 checks the shared name built from custid, and
	// any other value checks the local file. exists() returning -1 means absent.
	if(testtype == 0){
		Virtualfile usrfile = new Virtualfile(0, DEFAULT_ENT_FN_PREFIX + custid + DEFAULT_ENT_FN_EXTENSION);
		if (usrfile.exists() == -1)
			return false;
		else
			return true;
	}
	else{
		Virtualfile usrfile = new Virtualfile(0, DEFAULT_LOCAL_FN);
		usrfile.forceLocal(true);
		if (usrfile.exists() == -1)
			return false;
		else
			return true;
	}
}//doesExist


/**
 * Rereads the settings, taking the same branch choice as the constructor.
 */
public void loadFromFile(){

	get_User_Settings_File();
}

	/**
	 * Web launches and remote data users read only the shared copy. Everyone else reads the local
	 * file, and enterprise users then read the shared copy over it, so shared tags win. At
	 * construction support_Flag is still the default "N", so the remote branch is taken only on a
	 * later loadFromFile.
	 */
	private void get_User_Settings_File()	{
		if (Global.isWebLaunched)
		{
			System.out.println("Reading Applett/JNLP Enterprise copy of usersettings setting" + custid + ".user");
			get_User_Settings_File2(true);
			moveAppletArgsToLocal();
		}
		else if (isRemoteDataUser())
		{
			System.out.println("Reading NetPlus shared setting" + custid + ".user" + " file");
			get_User_Settings_File2(true);
		}
		else
		{
			System.out.println("Reading local usersettings " + DEFAULT_LOCAL_FN);
			get_User_Settings_File2(false);
			if (isEnterprise())
			{
				System.out.println("Reading Enterprise copy of usersettings setting" + custid + ".user");
				get_User_Settings_File2(true);
			}
		}//else read local copy
	}//get_User_Settings_File


	/**
	 * Reads one settings file into the fields, then runs the security check, recovery overrides,
	 * enterprise loading, the currency check and the license snapshot.
	 */
	private void get_User_Settings_File2(boolean openShared) {

		// Starts invalid, so a read that fails before the security check leaves later saves
		// guarded by a confirmation; backup recovery mode reads its own file instead of either
		// settings file.
		settingsfileDataValid = false;
		Virtualfile br;
		if (Global.BackupRecoveryMode){
			br = new Virtualfile(0, Global.backupRecoveryUserSettingFileName);
			br.forceLocal(true);
		}
		else{
			if (openShared){
				br = new Virtualfile(0, DEFAULT_ENT_FN_PREFIX + custid + DEFAULT_ENT_FN_EXTENSION);
			}
			else{
				br = new Virtualfile(0, DEFAULT_LOCAL_FN);
				br.forceLocal(true);
			}
		}

		nofileonstartup = false;
		
		// A missing file is first written with the current defaults and then read back like any
		// other. settingsfileDataValid is set beforehand so the save does not ask for
		// confirmation.
		if (br.exists() == -1){
			nofileonstartup = true;
			settingsfileDataValid = true;		//So that after creating it default values won't trigger a data corruption warning.
			save_User_Settings_File();
		}

		try{
			// A failed open returns before licensing and enterprise loading run, leaving
			// networkdata and the *temp fields as they were.
			if (!br.open("r")){
				if(Global.isWebLaunched)
					JOptionPane.showMessageDialog(null, "User settings file open failed\n" + br.readstrerrtxt, "User Settings Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		catch(Exception e)
		{
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Exception reading your User Settings: " + e.toString());
			return;
		}

		StringBuilder sb = new StringBuilder();
		char[] file_Leader = new char[5];
		char[] data_Start_Position = new char[4];

		try{
			// The first five characters decide the format; fewer than five means the file cannot
			// be used.
			if(br.read(file_Leader, 0, 5) < 5)
			{
				JOptionPane.showMessageDialog(null,
						"Invalid User Settings file.",
						"User Settings Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Only the first four characters are compared; the fifth stays in file_Leader.
			sb.append(file_Leader, 0, 4);
			String test = sb.toString();

			xmlread = false;
			// Older form: three more header characters and four position characters are consumed
			// before the tokens start.
			if(test.equals("P3US")){
				br.read(file_Leader, 0, 3);
				br.read(data_Start_Position, 0, 4);
			}
			else if(test.equals("<xml")){
				xmlread = true;
				br.read(file_Leader, 0, 1);
				String xmlbuf = "<xml>";

				while(br.read(file_Leader, 0, 1) == 1)
					xmlbuf = xmlbuf + file_Leader[0];

				// The whole document is parsed at once, and a syntax error stops the load before
				// any field is touched.
				parseJob = new ParseXML();
				parseJob.parseprep(xmlbuf);
				if(!parseJob.parse())
				{
					JOptionPane.showMessageDialog(null, "XML syntax error parsing your user settings." , "Invalid User Settings", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Tokens are the children of the root node; with xmlfirst true, the first
				// getElement call returns the first child's name.
				parseDtl = parseJob;
				parseDtl = parseDtl.getChildren();
				
				xmlfirst = true;
			}
			else{
				JOptionPane.showMessageDialog(null, "Your User Settings have been corrupted.", null, JOptionPane.ERROR_MESSAGE);
				return;
			}

			// In the older form, reading continues only after a BE token, so a file whose first
			// token is not BE ends the loop after one pass; the XML form starts reading at once.
			boolean ok_To_Read = false;
			if(xmlread)ok_To_Read = true;
			String next_Token;

			// Each pass reads a tag, and the branch for that tag reads the value with a second
			// getElement call; the order of tags in the file does not matter.
			do{
				next_Token = getElement(br);
// Errors inside one tag, such as a non-numeric MS or MSX value, show a dialog and the loop
// continues with the next tag.
try{
				if (next_Token.equals("BE")){
					ok_To_Read = true;
				}
				else if (next_Token.equals("UN")){
					user_Name = getElement(br);
				}
				else if (next_Token.equals("PW")){
					String ele = getElement(br);
					user_Password = Global.decrypt(ele,  "***");
					// For web launches the launch password replaces the stored one.
					if (Global.isWebLaunched)
						user_Password = Global.applet_password;
				}
				else if (next_Token.equals("UE")){
					user_Email = getElement(br);
				}
				else if (next_Token.equals("UCO")){
					user_Company = getElement(br);
				}
				else if (next_Token.equals("UA1")){
					user_Address1 = getElement(br);
				}
				else if (next_Token.equals("UA2")){
					user_Address2 = getElement(br);
				}
				else if (next_Token.equals("UC")){
					user_City = getElement(br);
				}
				else if (next_Token.equals("US")){
					user_State = getElement(br);
				}
				else if (next_Token.equals("UZ")){
					user_Zip = getElement(br);
				}
				else if (next_Token.equals("UCT")){
					user_Country = getElement(br);
				}
				else if (next_Token.equals("UP")){
					user_Phone = getElement(br);
				}
				else if (next_Token.equals("UF")){
					user_Fax = getElement(br);
				}
				else if (next_Token.equals("UT")){
					user_Title = getElement(br);
				}
				else if (next_Token.equals("UX")){
					user_TaxID = getElement(br);
				}
				else if (next_Token.equals("MS")){
					// An empty value keeps the current maxsuppliers.
					String maxSup = getElement(br);
					if(!maxSup.equals("")) maxsuppliers = Integer.parseInt(maxSup);
				}
				else if (next_Token.equals("PU")){
					// Only "Y" changes these flags, so a load can turn proxy or HTTPS use on but
					// never off.
					String useP = getElement(br);
					if(useP.equals("Y")) use_Proxy_Settings = true;
				}
				else if (next_Token.equals("HU")){
					String useP = getElement(br);
					if(useP.equals("Y")) use_HTTPS = true;
				}
				else if (next_Token.equals("MT")){
					metricflag = getElement(br);			// Y = Metric, N = English
				}
				else if (next_Token.equals("HH")){
					proxy_SHost = getElement(br);
				}
				else if (next_Token.equals("HP")){
					proxy_SPort = getElement(br);
				}
				else if (next_Token.equals("PH")){
					proxy_Host = getElement(br);
				}
				else if (next_Token.equals("PP")){
					proxy_Port = getElement(br);
				}
				else if (next_Token.equals("PI")){
					proxy_ID = getElement(br);
				}
				else if (next_Token.equals("Pw")){
					String ele = getElement(br);
					proxy_Password = Global.decrypt(ele,  "***");
				}
				else if (next_Token.equals("SR")){
					DEF_MSGS[EM_RFQ] = getElement(br);
				}
				else if (next_Token.equals("SM")){
					DEF_MSGS[EM_REMIND] = getElement(br);
				}
				else if (next_Token.equals("SA")){
					DEF_MSGS[EM_AWARD] = getElement(br);
				}
				else if (next_Token.equals("SD")){
					DEF_MSGS[EM_DECLINE] = getElement(br);
				}
				else if (next_Token.equals("SO")){
					DEF_MSGS[EM_ORDER] = getElement(br);
				}
				else if (next_Token.equals("SC")){
					DEF_MSGS[EM_CANCELED] = getElement(br);
				}
				else if (next_Token.equals("SH")){
					DEF_MSGS[EM_CHANGE] = getElement(br);
				}
				else if (next_Token.equals("ST")){
					DEF_MSGS[PO_TERMS_MAIN] = getElement(br);
				}
				else if (next_Token.equals("PO")){
					DEF_MSGS[PO_TERMS_TOP] = getElement(br);
				}
				else if (next_Token.equals("PUP")){
					DEF_MSGS[EM_PRJ_UPDATE] = getElement(br);
				}
				else if (next_Token.equals("OC")){
					DEF_MSGS[EM_PRJ_CONFIRM] = getElement(br);
				}
				else if (next_Token.equals("SI")){
					DEF_MSGS[INV_TERMS] = getElement(br);
				}
				else if (next_Token.equals("SP")){
					DEF_MSGS[PROP_TERMS] = getElement(br);
				}
				else if (next_Token.equals("SSI")){
					DEF_MSGS[JOB_SHIPPING] = getElement(br);
				}
				else if (next_Token.equals("SPI")){
					DEF_MSGS[JOB_PREPRESS] = getElement(br);
				}
				else if (next_Token.equals("POT")){
					POTaxRate = getElement(br);
				}
				else if (next_Token.equals("IT")){
					incl_Terms_Conditions = getElement(br);
				}
				else if (next_Token.equals("DC")){
					dist_Code = getElement(br);
				}
				else if (next_Token.equals("DN")){
					dist_Name = getElement(br);
				}
				else if (next_Token.equals("DU")) {
					dist_URL = getElement(br);

					// The value "none", in any case, is treated as no URL.
					if (dist_URL.equalsIgnoreCase("none")) {
						dist_URL = "";
					}
				}
				else if (next_Token.equals("SU")){
					// Server URLs and the support flag are copied into their *temp twins at once;
					// initializeLicenseVars later fills defaults and copies them again.
					script_URL = getElement(br);
					script_URLtemp = script_URL;
				}
				else if (next_Token.equals("LU")){
					license_URL = getElement(br);
					license_URLtemp = license_URL;
				}
				else if (next_Token.equals("CU")){
					comm_URL = getElement(br);
					comm_URLtemp = comm_URL;
				}
				else if (next_Token.equals("DD")){
					distdatetime = getElement(br);
				}
				else if (next_Token.equals("ND")){
					newdistdatetime = getElement(br);
				}
				else if (next_Token.equals("LB")){
					basic_License = getElement(br);
				}
				else if (next_Token.equals("DBI")){
					install_Date = getElement(br);
				}
				else if (next_Token.equals("DDE")){
					demo_Expires = getElement(br);
				}
				else if (next_Token.equals("LS")){
					support_Flag = getElement(br);
					support_Flagtemp = support_Flag;
				}
				else if (next_Token.equals("DSE")){
					support_Expires = getElement(br);
				}
				else if (next_Token.equals("LN")){
					network_License = getElement(br);
				}
				else if (next_Token.equals("DNI")){
					net_Install_date = getElement(br);
				}
				else if (next_Token.equals("DOV")){
					def_Overs = getElement(br);
				}
				else if (next_Token.equals("DUN")){
					def_Unders = getElement(br);
				}
				else if (next_Token.equals("PAP")){
					paperList = getElement(br);
				}
				else if (next_Token.equals("DS")){
					distSplash = getElement(br);
				}
				else if (next_Token.equals("WL1")){
					webLink1 = getElement(br);
				}
				else if (next_Token.equals("LL1")){
					webLinkLabel1 = getElement(br);
				}
				else if (next_Token.equals("WL2")){
					webLink2 = getElement(br);
				}
				else if (next_Token.equals("LL2")){
					webLinkLabel2 = getElement(br);
				}
				else if (next_Token.equals("WL3")){
					webLink3 = getElement(br);
				}
				else if (next_Token.equals("LL3")){
					webLinkLabel3 = getElement(br);
				}
				else if (next_Token.equals("WL4")){
					webLink4 = getElement(br);
				}
				else if (next_Token.equals("LL4")){
					webLinkLabel4 = getElement(br);
				}
				else if (next_Token.equals("SL")){
					show_License = getElement(br);
				}
				else if (next_Token.equals("TI")){
					install_Time = getElement(br);
				}
				else if (next_Token.equals("XX")){
					security_Code = getElement(br);
				}
				else if (next_Token.equals("PD")){
					// Directory tags become File objects; an empty value gives a File with an
					// empty path.
					projects_Directory = new File(getElement(br));
				}
				else if (next_Token.equals("ED")){
					bidexport_Directory = new File(getElement(br));
				}
				else if (next_Token.equals("AD")){
					defaultAttachDirectory = getElement(br);
				}
				else if (next_Token.equals("WV")){
					webversion = getElement(br);
				}
				else if (next_Token.equals("BR")){
					bidrptemailto = getElement(br);
				}
				else if (next_Token.equals("FS")){
					prnFontSize = getElement(br);
				}
				else if (next_Token.equals("ANF")){
					autoJobNumFlag = getElement(br);
				}
				else if (next_Token.equals("ANP")){
					autoJobNumPrefix = getElement(br);
				}
				else if (next_Token.equals("ANI")){
					autoJobNumIndex = getElement(br);
				}
				else if (next_Token.equals("ANM")){
					autoJobNumMax = getElement(br);
				}
				else if (next_Token.equals("ANL")){
					autoJobNumLead = getElement(br);
				}
				else if (next_Token.equals("LRD")){
					lastreleasedate = getElement(br);
				}
				else if (next_Token.equals("LBD")){
					lastbetadate = getElement(br);
				}
				else if (next_Token.equals("CID")){
					custid = getElement(br);
				}
				else if (next_Token.equals("SPW")){
					startup_Password = getElement(br);
				}
				else if (next_Token.equals("FX")){
					// Only "0" is acted on, so a load can reset qspecdefault but never set it to
					// 1.
					String useP = getElement(br);
					if(useP.equals("0")) qspecdefault = 0;
				}
				else if (next_Token.equals("JLO")){
					if(getElement(br).equals("Y")) jlorder = true;
				}
				else if (next_Token.equals("JLC")){
					String theNum = getElement(br);
					if(!theNum.equals("")) jlcolnum = Integer.parseInt(theNum);
				}
				else if (next_Token.equals("JLA")){
					if(getElement(br).equals("Y")) jlsorder = true;
				}
				else if (next_Token.equals("JLS")){
					String theNum = getElement(br);
					if(!theNum.equals("")) jlscolnum = Integer.parseInt(theNum);
				}
				else if (next_Token.equals("DSH")){
					dontShow = getElement(br);
				}
				else if (next_Token.equals("JNF")){
					prjobnoteflags = getElement(br);
				}
				else if (next_Token.equals("JSF")){
					showJobSumFlag = getElement(br);
				}
				else if (next_Token.equals("GNF")){
					generalflags = getElement(br);
				}
				else if (next_Token.equals("CUS")){
					currency = getElement(br);
				}
				else if (next_Token.equals("LCR")){
					legcurrency = getElement(br);
				}
				else if (next_Token.equals("CDC")){
					currencydsc = getElement(br);
				}
				else if (next_Token.equals("CIC")){
					curisocode = getElement(br);
				}
				else if(next_Token.equals("MSX")){
					// Empty MSX, MSY, CLP and CLF values become 0 rather than the field defaults.
					String xdim = getElement(br);
					if(xdim.equals(""))
						mainscreenwidth = 0;
					else
						mainscreenwidth = Integer.parseInt(xdim);
				}
				else if(next_Token.equals("MSY")){
					String ydim = getElement(br);
					if(ydim.equals(""))
						mainscreenheight = 0;
					else
						mainscreenheight = Integer.parseInt(ydim);
				}
				else if(next_Token.equals("CLP")){
					String clp = getElement(br);
					if(clp.equals(""))
						calBackwardDays = 0;
					else
						calBackwardDays = Integer.parseInt(clp);
				}
				else if(next_Token.equals("CLF")){
					String clf = getElement(br);
					if(clf.equals(""))
						calForwardDays = 0;
					else
						calForwardDays = Integer.parseInt(clf);
				}
				else if (next_Token.equals("LTDW")){
					localTempDirWin = getElement(br);
				}
				else if (next_Token.equals("LTDM")){
					localTempDirMac = getElement(br);
				}
				else if (next_Token.equals("X1")){
					extPkgLastItem = getElement(br);
				}
				else if (next_Token.equals("X2")){
					extPkgMode = getElement(br);
				}
				else if (next_Token.equals("X3")){
					extPkgPath = getElement(br);
				}
				else if (next_Token.equals("X4")){
					extPkgPrm4 = getElement(br);
				}
				else if (next_Token.equals("X5")){
					extPkgVersion = getElement(br);
				}
				else if (next_Token.equals("USERREC")){
					userRecord = new Data_Record(parseDtl);
					parseDtl = parseDtl.getNext();
					xmlfirst = true;
				}
				else if (next_Token.equals("TERM")){
					ok_To_Read = false;		// Exit this loop
				}
				else{
					System.out.println("usersettings unknown token: " + next_Token);
					getElement(br);	//Ignore this element and its value.
				}
}catch(Exception e){JOptionPane.showMessageDialog(null, "Error reading your User Settings.\n   "+e.getMessage(), "Error Reading User Settings", JOptionPane.ERROR_MESSAGE);}
			}
			while(ok_To_Read);

			// These two slots come from userRecord, not from tags; save_User_Settings_File2 writes
			// them back there before saving.
			DEF_MSGS[PROP_INTRO] = userRecord.getStringValue("PROPNOTES");
			DEF_MSGS[INV_INTRO] = userRecord.getStringValue("INVNOTES");
		}//try1
		catch (FileNotFoundException fnfe){
			// File and I/O errors during the token phase are reported, and the licensing steps
			// below still run with whatever was read.
			JOptionPane.showMessageDialog(null, "User Settings not found.", null, JOptionPane.ERROR_MESSAGE);
			System.out.println(fnfe);
		}
		catch (IOException ioe){
			JOptionPane.showMessageDialog(null, "I/O Error reading your User Settings.\n" + ioe.getMessage(), null, JOptionPane.ERROR_MESSAGE);
			System.out.println(ioe);
		}
		finally	{
			// A return inside the try above still closes the file here, but it skips the security
			// check and the enterprise loading below.
			try
			{
				br.close();
			}
			catch (Exception e)
			{
			}
		}//finally

		// The parse tree is dropped once the tokens have been copied into fields.
		if(xmlread)
		{
			parseDtl = null;
			parseJob = null;
		}

		// Compare the expected and actual security code.
		// If this user record has been manually edited,
		// these codes will not match.
		if(!security_Code.equals(""))
		{
			// The code is recomputed from the values just read. On a mismatch the license fields
			// are cleared, and settingsfileDataValid stays false, so the next save asks first.
			if(!security_Code.equals(Calculate_Security_Code()))
			{
				JOptionPane.showMessageDialog(null,
						"Your user file is damaged.\n\n" +
						"Attempting to recover.\n\n" +
						"Please update your account registration and license on-line.\n\n" +
						"Thank you.",
						"Damaged User File",
						JOptionPane.ERROR_MESSAGE);
				basic_License = "";
				install_Date = "";
				demo_Expires = "";
				support_Flag = "";
				support_Expires = "";
				network_License = "";
				net_Install_date = "";
				//Leave user data alone, it is needed to allow updates.
			}
			else
				settingsfileDataValid = true;
		}
		else
		{
			// A file without a security code also loses its license fields, and
			// settingsfileDataValid stays false.
			basic_License = "";
			install_Date = "";
			demo_Expires = "";
			support_Flag = "";
			support_Expires = "";
			network_License = "";
			net_Install_date = "";
		}

		if (Global.BackupRecoveryMode)	//Backup recovery mode overrides any license, enterprise or remote data settings.
		{
			// The no-demo marker in demo_Expires skips the demo branch of getLicenseType, and
			// support_Flag "0" (0x30) has no bits set, so the remote data and external accounting
			// checks are off. Server URLs and links are cleared, and projects use the working
			// directory.
			basic_License = "Y";
			demo_Expires = "0000-00-00";
			support_Flag = "0";
			support_Expires = "2020-11-30";
			script_URL = "";
			license_URL = "";
			comm_URL = "";
			projects_Directory = new File(System.getProperty("user.dir"));
			webLink1 = "";
			webLink2 = "";
			webLink3 = "";
			webLink4 = "";
		}

		// Launch arguments are applied again so the file cannot override them.
		if(Global.isWebLaunched)moveAppletArgsToLocal();
	
		// The shared enterprise object is fetched again because the loaded fields may have changed
		// which enterprise applies.
		networkdata = Data_Network.getPointer();

		//Load the enterprise data if it has not been loaded yet
		if (!networkdata.loadedAtLeastOnce)
		{
			// A non-zero status from the first enterprise load shows an error and ends the JVM
			// with exit status 0.
			int ldstat = networkdata.load();
			if (ldstat != 0)
			{
				JOptionPane.showMessageDialog(Global.getAppFrame(),
						"The Enterprise Settings data did not load properly.\n" +
						"The application will now shut down.\n\n" +
						"Try restarting the "+Global.mainAppName+" system. If the \n" +
						"problem persists please contact P3Software \n" +
						"Support for assistance. Thank you.",
						"Error: Loading Enterprise Settings",
						JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}

		// The currency check and the license snapshot run after every completed read, including
		// the second read for enterprise users, so the *temp fields reflect the last file read.
		checkCurrencyISOCode();

		//Record the values of the license parameters so later changes can be detected.
		initializeLicenseVars();
		// Writes the logs only for remote data users.
		recordConfiguration();
	}//get_User_Settings_File2

	//Returns 0 if an enterprise folder was selected, 1 if cancelled and 2 on failure.
	public int setEnterpriseDataPath(Component c)
	{
		// Keeps the starting folder so that each cancel or failure path can restore it. The
		// chooser is shown again whenever the user declines the confirmation or
		// networkdata.checkIfUserExist returns false.
		String originalpath = projects_Directory.getPath();
		boolean gooddir = true;
		
		while(gooddir)
		{
			JFileChooser jfc = new JFileChooser(projects_Directory.getPath()); 
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			jfc.setDialogTitle("Enterprise Data File Folder Selector");
			int choice = jfc.showDialog(c, "Select");
			
			// Both branches return 1; originalpath is restored in case an earlier pass stored a
			// different folder.
			if(choice != JFileChooser.APPROVE_OPTION){
				if(projects_Directory.getPath().equals(originalpath))
					return 1;			//Show settings again, there was no change.
				else{
					projects_Directory = new File(originalpath);	//Restore storage
					return 1;			//Show settings again
				}	
			}
			
			// The selection is stored before the checks below, and each failure path puts
			// originalpath back.
			projects_Directory = jfc.getSelectedFile();
			long fileExists;

			try
			{
				Virtualfile net = new Virtualfile(9, "enterprise.xml");
				fileExists = net.doesFileExist();
			}
			catch(Exception e)
			{
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c), e, "File Exists Check Error");
				projects_Directory = new File(originalpath);
				return 2;
			}

			// -1 means there is no enterprise file in the folder. Answering Yes and passing the
			// user check accepts the folder without loading it; No goes on to try loading anyway.
			if(fileExists == -1)
			{
				int resp = JOptionPane.showConfirmDialog(c, 
						"The folder you have choosen has not yet been\n" +
						"set up for an enterprise. Would you like to\n" +
						"set up a new enterprise here?\n",
						"Network Not Found",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE				
						);
				if(resp == JOptionPane.YES_OPTION)
				{
					if(networkdata.checkIfUserExist())return 0;
				}
			}
		
			// The status is kept in networkdata.loadstat; a failure restores the old folder and
			// returns 2.
			networkdata.loadstat = networkdata.load();
			if(networkdata.loadstat != 0)
			{
				JOptionPane.showMessageDialog(c, 
						"There was a problem loading the new Enterprise data file." +
						"Canceling change to Enterprise Data File Path.",
						"File Loading Error",
						JOptionPane.WARNING_MESSAGE);
				projects_Directory = new File(originalpath);
				return 2;
			}

			
			// An empty enterprise name only changes the confirmation wording.
			String entName = networkdata.enterpriseData.getStringValue("netname");
			String msg = "The network you have choosen is named:\n   "+entName+"\nWould you like to set your enterprise to this one?";
			if(entName.length() <= 0)msg = "The Enterprise Group you have choosen is valid but \ndoes not have a name.\nWould you like to set your enterprise to this one?";
			if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(c, msg, "Confirm Enterprise Folder Selection" ,JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE))
			{
				if(networkdata.checkIfUserExist())return 0;
			}
		}//while loop
		
		projects_Directory = new File(originalpath);	//Restore storage
		return 2;
	}//setEnterpriseDataPath


	/**
	 * Synchronized with save_User_Settings_File2 so that two saves do not interleave writes
	 * through bw. While the last read was not validated the user must pick Yes (option 0) or
	 * nothing is written, and picking Yes marks the data valid so later saves do not ask.
	 */
	protected synchronized void save_User_Settings_File()
	{
		if(!settingsfileDataValid)
		{
			int resp = JOptionPane.showConfirmDialog(null,
				"There was an earlier problem accessing your User Settings.\n" +
				"Because of this your current settings may be corrupt. Do\n" +
				"you want to save your current User Settings?",
				"Saving Your User Settings",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE
				);

			if( resp != 0 )return;
			settingsfileDataValid = true;
		}

		// The shared copy is written first for enterprise and remote users. The local write below
		// runs for everyone, but save_User_Settings_File2 returns early from it for web launches.
		if (isEnterprise() || isRemoteDataUser())	// a NetPlus user's settings are kept on the NetPlus server only
		{
			save_User_Settings_File2(true);
		}
		save_User_Settings_File2(false);
		needToSave = false;
	}//save_User_Settings_File

	private synchronized void save_User_Settings_File2(boolean opentype)
	{
		try{

			// The two note slots are copied into userRecord because the loader reads them back
			// from there, not from tags.
			userRecord.setValue("PROPNOTES", DEF_MSGS[PROP_INTRO]);
			userRecord.setValue("INVNOTES", DEF_MSGS[INV_INTRO]);
			
			// Computed before writing so that the XX tag matches the license fields written with
			// it.
			security_Code = Calculate_Security_Code();

			// The shared name depends on custid, so custid must be set before saving; web launches
			// never write the local file.
			if (opentype)
			{
				bw = new Virtualfile(0, DEFAULT_ENT_FN_PREFIX + custid + DEFAULT_ENT_FN_EXTENSION );
			}
			else								//Save local
			{
				if (Global.isWebLaunched)		//Don't overwrite personal settings via launch params
					return;
				bw = new Virtualfile(0, DEFAULT_LOCAL_FN);
				bw.forceLocal(true);
			}

			// A failed open skips the write without a message.
			if(!bw.open("w"))return;

			// The file starts with "<xml>\n", the six characters that the loader's XML branch
			// consumes before collecting the body.
			bw.write("<xml>\n");

			bwwrite("UE", user_Email);
			bwwrite("UN", user_Name);
			bwwrite("PW", Global.encrypt(user_Password, "***"));
			bwwrite("UCO", user_Company);
			bwwrite("UA1", user_Address1);
			bwwrite("UA2", user_Address2);
			bwwrite("UC", user_City);
			bwwrite("US", user_State);
			bwwrite("UZ", user_Zip);
			bwwrite("UCT", user_Country);
			bwwrite("UP", user_Phone);
			bwwrite("UF", user_Fax);
			bwwrite("UT", user_Title);
			bwwrite("UX", user_TaxID);
			bwwrite("PU", bool2YN(use_Proxy_Settings));				
			bwwrite("HU", bool2YN(use_HTTPS));
			bwwrite("HP", proxy_SPort);
			bwwrite("HH", proxy_SHost);
			bwwrite("PP", proxy_Port);
			bwwrite("PH", proxy_Host);
			bwwrite("PI", proxy_ID);
			bwwrite("Pw", Global.encrypt(proxy_Password, "***"));
			bwwrite("SR", DEF_MSGS[EM_RFQ]);
			bwwrite("SM", DEF_MSGS[EM_REMIND]);
			bwwrite("SA", DEF_MSGS[EM_AWARD]);
			bwwrite("SD", DEF_MSGS[EM_DECLINE]);
			bwwrite("SO", DEF_MSGS[EM_ORDER]);
			bwwrite("SC", DEF_MSGS[EM_CANCELED]);
			bwwrite("SH", DEF_MSGS[EM_CHANGE]);
			bwwrite("ST", DEF_MSGS[PO_TERMS_MAIN]);
			bwwrite("PO", DEF_MSGS[PO_TERMS_TOP]);
			bwwrite("PUP", DEF_MSGS[EM_PRJ_UPDATE]);
			bwwrite("OC", DEF_MSGS[EM_PRJ_CONFIRM]);
			bwwrite("SI", DEF_MSGS[INV_TERMS]);
			bwwrite("SP", DEF_MSGS[PROP_TERMS]);
			bwwrite("SSI", DEF_MSGS[JOB_SHIPPING]);
			bwwrite("SPI", DEF_MSGS[JOB_PREPRESS]);
			bwwrite("POT", POTaxRate);
			bwwrite("IT", incl_Terms_Conditions);
			bwwrite("DD", distdatetime);
			bwwrite("ND", newdistdatetime);
			bwwrite("DC", dist_Code);
			bwwrite("DN", dist_Name);
			// dist_URL is part of the security code, so clearing "none" here forces the code to be
			// recomputed before XX is written.
			if (dist_URL.equalsIgnoreCase("none")) {
				dist_URL = "";
				security_Code = Calculate_Security_Code();
			}
			bwwrite("DU", dist_URL);
			bwwrite("SU", script_URL);
			bwwrite("LU", license_URL);
			bwwrite("CU", comm_URL);
			bwwrite("LB", basic_License);
			bwwrite("DBI", install_Date);
			bwwrite("DDE", demo_Expires);
			bwwrite("LS", support_Flag);
			bwwrite("DSE", support_Expires);
			bwwrite("LN", network_License);
			bwwrite("DNI", net_Install_date);
			bwwrite("DOV", def_Overs);
			bwwrite("DUN", def_Unders);
			bwwrite("MT" ,metricflag);
			bwwrite("PAP", paperList);
			bwwrite("WL1", webLink1);
			bwwrite("LL1", webLinkLabel1);
			bwwrite("WL2", webLink2);
			bwwrite("LL2", webLinkLabel2);
			bwwrite("WL3", webLink3);
			bwwrite("LL3", webLinkLabel3);
			bwwrite("WL4", webLink4);
			bwwrite("LL4", webLinkLabel4);
			bwwrite("SL", show_License);
			bwwrite("TI", install_Time);
			bwwrite("XX", security_Code);
			bwwrite("PD", projects_Directory.getPath());
			bwwrite("ED", bidexport_Directory.getPath());
			bwwrite("WV", webversion);
			bwwrite("MS", String.valueOf(maxsuppliers));
			bwwrite("MSX", String.valueOf(mainscreenwidth));
			bwwrite("MSY", String.valueOf(mainscreenheight));
			bwwrite("FX",boolTo10(qspecdefault == 1));
			bwwrite("DS", distSplash);
			bwwrite("AD", defaultAttachDirectory);
			bwwrite("BR", bidrptemailto);
			bwwrite("FS", prnFontSize);
			bwwrite("DSH", dontShow);
			bwwrite("JNF", prjobnoteflags);
			bwwrite("ANF", autoJobNumFlag);
			bwwrite("ANP", autoJobNumPrefix);
			bwwrite("ANI", autoJobNumIndex);
			bwwrite("ANM", autoJobNumMax);
			bwwrite("ANL", autoJobNumLead);
			bwwrite("LRD", lastreleasedate);
			bwwrite("LBD", lastbetadate);
			bwwrite("CID", custid);
			bwwrite("JSF", showJobSumFlag);
			bwwrite("GNF", generalflags);
			bwwrite("JLO", bool2YN(jlorder));
			bwwrite("JLC", String.valueOf(jlcolnum));
			bwwrite("JLA", bool2YN(jlsorder));
			bwwrite("JLS", String.valueOf(jlscolnum));
			bwwrite("CLP", String.valueOf(calBackwardDays));
			bwwrite("CLF", String.valueOf(calForwardDays));
			bwwrite("LTDW", localTempDirWin);
			bwwrite("LTDM", localTempDirMac);
			bwwrite("CUS", currency);
			bwwrite("LCR", legcurrency);
			bwwrite("CDC", currencydsc);
			bwwrite("CIC", curisocode);

			bwwrite("SPW", startup_Password);
			bwwrite("X1", extPkgLastItem);
			bwwrite("X2", extPkgMode);
			bwwrite("X3", extPkgPath);
			bwwrite("X4", extPkgPrm4);
			bwwrite("X5", extPkgVersion);

			// userRecord is written last as its own node; on load the USERREC branch rebuilds it.
			String out = userRecord.getXMLThisNodeAndChildrenOnly();
			bw.write(out);

			bw.write("</xml>\n");
			bw.close();
			System.out.println("User Settings Saved to file.");

		} //try2
		catch(Exception e){
			new Exception_Dialog(Global.mainFrameHome, e, "Error writing UserSettings");
		}
	}//save_User_Settings_File2
	
	
	/**
	 * Writes one element per line, the value passed through ParseXML.encodeToXMLSafeString between
	 * matching tags, e.g. tag UN gives "<UN>…</UN>".
	 */
	void bwwrite(String tag, String val) throws FileNotFoundException, IOException	{
		String tm = "<" + tag + ">" + ParseXML.encodeToXMLSafeString(val) + "</" + tag + ">\n";

		bw.write(tm);
	}//bwwrite


	/**
	 * Checked in this order. The fixed sponsor marker in the support expiry gives Sponsored (1),
	 * and an empty demo expiry gives Not Registered (0). Any demo expiry other than the no-demo
	 * marker gives Demo (2). Otherwise the basic and network flags choose Basic (3), Professional
	 * (4) or Enterprise (5). Demo and paid types are negated once their date has passed; for
	 * example basic "Y", network "N" and a past support date give -4.
	 */
	private int getLicenseType(String basicStr, String networkStr, String demoExp, String suppExp){
		if(suppExp.equals("1111-11-11"))return(1);	// Sponsored
		if(demoExp.equals("")) return(0);			// Not Registered
		if(!demoExp.equals("0000-00-00")){
			int lt = 2;								// Demo
			if(hasDatePassed(demoExp))lt = -lt;
			return(lt);
		}

		int lt;
		if (!basicStr.equals("Y"))
			lt = 3;		// Basic
		else if (!networkStr.equals("Y"))
			lt = 4;		// Professional
		else
			lt = 5;		// Enterprise
		if (hasDatePassed(suppExp))
			lt = -lt;
		return(lt);
	}//getLicenseType
	
	
	/**
	 * Uses the live license fields.
	 */
	public int getLicenseType(){
		return(getLicenseType(basic_License, network_License, demo_Expires, support_Expires));
	}//getLicenseType
	
	
	/**
	 * Passes the same live fields as getLicenseType, so the *temp twins play no part in its
	 * result.
	 */
	public int getTempLicenseType(){
		return(getLicenseType(basic_License, network_License, demo_Expires, support_Expires));
	}//getTempLicenseType


	/**
	 * Returns "" when the license allows the action at this location, and a message otherwise.
	 * Locations 0 to 3 fail only for negative types, 4 to 8 need at least Demo (2), and 9 and 10
	 * need at least Sponsored (1). Locations 4 and 5 show their own dialog and return the marker
	 * "bad"; unknown locations always pass.
	 */
	protected String isLicensed(int location){

		String badmsg = "";
		
		int lictyp = getLicenseType();
		switch(location){
		case 0:
		case 1:
		case 2:
			if(lictyp < 0) badmsg = "We're Sorry. Your license for the "+Global.mainAppName+" system seems to be missing or \n" +
					"expired. As a result, communications and print options are disabled.\n\n"+
					"Would you like to try to update your license from our server?";
			break;
		case 3:
			if(lictyp < 0) badmsg = "This copy of the "+Global.mainAppName+" system is not properly licensed.\n" +
					"Please contact P3Software about upgrading your license.\n";
			break;
		case 4:
			// Cannot be Demo or Worse
			if(lictyp < 2){
				badmsg = "bad";
				JOptionPane.showMessageDialog(null, "This copy of the "+Global.mainAppName+" system is not licensed for attaching\n" +
						"files to outgoing email communications.\n", "Not Licensed for Attachments", JOptionPane.INFORMATION_MESSAGE);

			}
			break;
		case 5:
			// Cannot be Demo or Worse
			if(lictyp < 2){
				badmsg = "bad";
				JOptionPane.showMessageDialog(null, "This copy of the "+Global.mainAppName+" system is not licensed for " +
						"Sending Proposals/Invoices.\n\nIf you are a new user, click on one of the many Help buttons and select" +

						"\nthe New User section of how to obtain a license.\n","Not Licensed for Sending Proposals/Invoices", JOptionPane.INFORMATION_MESSAGE);
			}
			break;
			
			
		case 6:
			// Cannot be Demo or Worse
			if(lictyp < 2){
				badmsg = "This copy of the "+Global.mainAppName+" system is not properly licensed.\n" +
						"If you are a new user, click on one of the many Help buttons and select\n" +
						"the New User section of how to obtain a license.\n";	
			}
			break;
		case 7:
			if(lictyp < 2)
			{
				badmsg = "This copy of the "+Global.mainAppName+" system is not licensed to print.\n" +
						"Contact P3Software to upgrade your license if you\n"+
						"want to use this feature.\n";
			}
			break;
		case 8:
			if(lictyp < 2)
			{
				badmsg = "This copy of the "+Global.mainAppName+" system is not licensed to print.\n" +
						"Contact P3Software to upgrade your license if you\n"+
						"want to use this feature.\n";
			}
			break;
		case 9:
			// Only need to be Registered user for this.
			if(lictyp < 1) badmsg = "This copy of the "+Global.mainAppName+" system is not licensed for this print request.\n" +
					"Please contact P3Software about upgrading your license.\n";
			break;
		case 10:
			// Only need to be Registered User
			if(lictyp < 1) badmsg = "This copy of the "+Global.mainAppName+" system is not licensed it import.\n" +
					"Please contact P3Software about upgrading your license.\n";
			break;
		default:
			break;
		}//switch
		return badmsg;
	}//isLicensed
	
	
	public boolean isSponsored(){
		int licenseType = getLicenseType();
		return(licenseType == 1);
	}
	
	
	/**
	 * An expired demo (-2) counts as a demo user too.
	 */
	public boolean isDemoUser(){
		int licenseType = getLicenseType();
		return(licenseType == 2 || licenseType == -2);
	} //isDemoUser
	
	
	//String kind of license user has.
	public String getLicenseStatus()
	{
		// The label comes from the absolute type, and Not Registered and Sponsored get no date.
		// Other types add "Valid Until: " or "Expired On: " with the demo or support expiry, plus
		// markers for external accounting and remote data. For example, type -4 for a remote data
		// user gives the Professional label, the remote-data marker, "Expired On: " and
		// support_Expires.
		int licenseType = getLicenseType();
		int did = licenseType;
		if(licenseType < 0)did *= -1;
		String licLabel = LICENSE_LABELS[did];
		
		if(did < 2) return(licLabel);						// No dates for unregistered or Sponsored licenses

		String expStatus = "Valid Until: ";
		if(licenseType < 0)expStatus = "Expired On: ";
		if(did == 2)expStatus += demo_Expires;
		else expStatus += support_Expires;

		boolean extAcct = hasExtAcctLicense();
		boolean netPlus = isRemoteDataUser();
		String speciallic = "";
		if(extAcct && netPlus) speciallic = "(ExtAcct/NetPlus) ";
		else if(extAcct) speciallic = "(ExtAcct) ";
		else if(netPlus) speciallic = "(NetPlus) ";

		return(licLabel +" "+ speciallic + expStatus);
	}//getLicenseStatus
	
	
	/**
	 * Same text as getLicenseStatus.
	 */
	public String getLicenseString()
	{
		return getLicenseStatus();
	}//getLicenseString
	
	
	/**
	 * useTemp switches to getTempLicenseType; the dates shown are always the live demo or support
	 * expiry.
	 */
	private String getMultiLineLicense(boolean useTemp)
	{
		int licenseType = getLicenseType();
		if (useTemp)
			licenseType = getTempLicenseType();

		int did = licenseType;
		if(licenseType < 0)did = -licenseType;
		String licLabel = "   "+LICENSE_LABELS[did] + " License \n";

		if(did == 0) return(licLabel + "   Please use the Update License \n   function to register");
		if(did == 1) return(licLabel);						// No dates for Sponsored licenses

		String expStatus = "   Valid Until: ";
		if(licenseType < 0)expStatus = "   Expired On: ";
		if(did == 2)expStatus += demo_Expires + "\n";
		else expStatus += support_Expires + "\n";

		String speciallic = "";
		if(hasExtAcctLicense()) speciallic += "   External Accounting Integration\n";
		if(isRemoteDataUser()) speciallic += "   NetPlus Cloud Data Storage\n";
		
		return(licLabel + expStatus + speciallic);
	}//getMultiLineLicense
	
	
	/**
	 * When either the basic or the network license differs from its *temp twin, the text is
	 * prefixed with a pending-restart line.
	 */
	public String getMultiLineLicense()
	{
		if ((basic_License.equals(basic_Licensetemp)) && (network_License.equals(network_Licensetemp)))
			return getMultiLineLicense(false);
		else
			return "   Pending, restart to install.\n" + getMultiLineLicense(true);
	}
	

	/**
	 * An active demo returns its days left (0 or more); otherwise a negative code. -1 is an
	 * expired or unreadable demo, -2 no license, -3 Sponsored or paid with more than 30 days left,
	 * and -4 paid and expired or with an unreadable date. Paid with 30 days or fewer gives -5
	 * minus the days, so 10 days gives -15 and 0 days gives -5.
	 */
	public int getDemoStatus()
	{
		int lt = getLicenseType();
		if(lt < -2) return -4;		// Expired
		if(lt == -2) return -1;		// Demo Expired
		if(lt == 0) return -2;		// No License
		if(lt == 1) return -3;		// Sponsored
		if(lt == 2){				// Demo
			int remdays;
			try{remdays = (int)daysRelativeToNow(demo_Expires);}
			catch(Exception e){return -1;}
			
			if(remdays >= 0)return(remdays);
			return(-1);
		}
		if(lt > 2)
		{
			int remdays;
			try{remdays = (int)daysRelativeToNow(support_Expires);}
			catch(Exception e){return -4;}
			if(remdays > 30) return -3;		// More than 30 days remaining
			return(-5-remdays);
		}
		return -2;		// No License
	}//getDemoStatus


	
	/**
	 * Joins the distributor and license fields without separators and encodes the result with
	 * Base64.encodeString. The loader compares this with the stored XX value, so adding a field
	 * here makes existing files fail the check and lose their license fields.
	 */
	protected String Calculate_Security_Code(){
		
		//install_Time, show_License DO NOT GO INTO THE SECURITY CODE.
		// the securitycode is base 64
		
		String input = dist_Code+dist_Name+dist_URL+basic_License
					+install_Date+demo_Expires
					+support_Flag+support_Expires
					+network_License+net_Install_date;
		String output = Base64.encodeString(input);
		return output;
	}//Calculate_Security_Code
	
	
	/**
	 * Weights each byte by 1, 11, 21, 31, repeating by i & 3, so "AB" gives 65 × 1 + 66 × 11 =
	 * 791; an empty string gives 0.
	 */
	protected int computeDistId(String dist){
		int len = dist.length();
		if(len == 0)return(0);

		byte b[] = dist.getBytes();
		int distid = 0;
		for(int i = 0; i < len; i++){
			int hold = b[i];
			distid += hold * ((i & 3) * 10 + 1);
		}
		return(distid);
	} //computeDistId


	/**
	 * Sums the bytes into a wrapping byte and returns it as two uppercase hex digits; "AB" sums to
	 * 131 and gives "83", and an empty string gives "00". The & 0x0F after the shift keeps a
	 * negative sum from producing a bad digit, and adding 7 turns 10 to 15 into 'A' to 'F'.
	 */
	protected String computeDistCodesCheck(String dist){
		int len = dist.length();
		if(len == 0) return("00");
		byte b[] = dist.getBytes();
		byte accum = 0;
		for(int i = 0; i < len; i++)accum = (byte)(accum + b[i]);

		char bh = (char)(((accum >> 4) & 0x0F) + '0');
		if(bh > '9')bh += 7;
		char bl = (char)((accum&0x0F) + '0');
		if(bl > '9')bl += 7;
		return("" + bh + bl);
	}//computeDistCodesCheck


	/**
	 * Only network-licensed users without remote data get a job directory, always ending with the
	 * platform separator; everyone else, and an empty projects_Directory, gets "".
	 */
	protected String getJobDirectory(){
		if(isRemoteDataUser())return("");
		if(network_License.equals("Y")){
			String sep = System.getProperty("file.separator");
			if(projects_Directory.getPath().length() == 0)return("");
			return(projects_Directory.getPath()+sep);
		}
		return("");
	}//getJobDirectory


	/**
	 * Same as getJobDirectory without the license and remote data checks.
	 */
	protected String getEntDirectory(){
		String sep = System.getProperty("file.separator");
		if(projects_Directory.getPath().length() == 0)
			return("");
		return(projects_Directory.getPath()+sep);
	}//getEntDirectory


	/**
	 * Falls back to "(Unknown)" followed by the email when the enterprise has no record for it.
	 */
	protected String getNetUserName(String uemail){
		ParseXML entUserRec = networkdata.getRecordForUserEmail(uemail);

		if (entUserRec != null)
		{
			String expName = entUserRec.getValueOfFirstSubNode("name");
			return expName;
		}

		return("(Unknown)"+uemail);
	}//getNetUserName

	/**
	 * Returns 1 only when a record exists and its role is not "admin"; a missing record gives 0,
	 * so isEnterpriseAdmin is true for users without an enterprise record.
	 */
	public int getUserRole()
	{
		ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

		if ((entUserRec != null) && !(entUserRec.getValueOfFirstSubNode("role").equals("admin")))
		{
			return(1);
		}

		return(0);
	}//getUserRole
	
	
	/**
	 * Enterprise list 20 as returned by Data_Network.getListValuesAL.
	 */
	public ArrayList getPrjStatusList()
	{
		return Data_Network.getListValuesAL(20);
	}//getPrjStatusList


	/**
	 * Needs the enterprise value to be exactly "Y".
	 */
	public boolean mustHavePmtTerms()
	{
		if((networkdata.enterpriseData.getStringValue("PaymentTermsRequired")).equals("Y"))
			return true;
		else
			return false;
	}//mustHavePmtTerms
	

	/**
	 * Only an exact "Y" network license counts.
	 */
	public boolean isEnterprise(){
		if (network_License.compareTo("Y") == 0)
			return(true);
		else
			return(false);
	}


	public boolean isEnterpriseAdmin(){
		if (getUserRole() == 0) {
			return(true);
		}
		else {
			return(false);
		}
	}//isEnterpriseAdmin
		

	/**
	 * The four sharing checks each read one field of the user's enterprise record. Any value other
	 * than "local" means shared, and a missing record means not shared.
	 */
	protected boolean isTemplateShared(){
		ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

		if ((entUserRec != null) && !(entUserRec.getValueOfFirstSubNode("template").equals("local")))
			return(true);

		return false;
	}//isTemplateShared
	

	protected boolean isJobNumShared(){
		ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

		if ((entUserRec != null) && !(entUserRec.getValueOfFirstSubNode("jobnumbering").equals("local")))
			return(true);

		return(false);
	}//isJobNumShared


	protected boolean isSupplierShared(){
		ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

		if ((entUserRec != null) && !(entUserRec.getValueOfFirstSubNode("supplier").equals("local")))
			return(true);

		return(false);
	}//isSupplierShared


	protected boolean isClientShared(){
		ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

		if ((entUserRec != null) && !(entUserRec.getValueOfFirstSubNode("client").equals("local")))
			return(true);

		return(false);
	}//isClientShared
	

	/**
	 * Non-enterprise users may always edit. Enterprise users need a record whose supplier field is
	 * "local" or "netadm"; canEditCustomers and getUserTmplUpd apply the same rule to the client
	 * and template fields.
	 */
	protected boolean canEditSuppliers(){
		if(isEnterprise()){
			ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

			if (entUserRec != null){
				if(entUserRec.getValueOfFirstSubNode("supplier").equals("local"))return(true);
				if(entUserRec.getValueOfFirstSubNode("supplier").equals("netadm"))return(true);
			}
			return(false);
		}
		return(true);
	}//canEditSuppliers


	/**
	 * Returns the job directory only for enterprise users whose record has a supplier field other
	 * than "local"; every other case gives "". getClientPath and getTmplPath follow the same
	 * pattern for clients and templates.
	 */
	protected String getSupPath(){
		if(network_License.equals("Y")){
			ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

			if (entUserRec != null){
				if(entUserRec.getValueOfFirstSubNode("supplier").equals("local"))return("");
				return(getJobDirectory());
			}
			return("");
		}
		return("");
	}// getSupPath


	protected boolean canEditCustomers(){
		if(network_License.equals("Y")){
			ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

			if (entUserRec != null){
				if(entUserRec.getValueOfFirstSubNode("client").equals("local"))return(true);
				if(entUserRec.getValueOfFirstSubNode("client").equals("netadm"))return(true);
			}
			return(false);
		}
		return(true);
	}//canEditCustomers


	protected String getClientPath(){
		if(network_License.equals("Y")){
			ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

			if (entUserRec != null){
				if(entUserRec.getValueOfFirstSubNode("client").equals("local"))return("");
				return(getJobDirectory());
			}
			return("");
		}
		return("");
	}//getClientPath


	protected boolean getUserTmplUpd(){
		if(network_License.equals("Y")){
			ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

			if (entUserRec != null){
				if(entUserRec.getValueOfFirstSubNode("template").equals("local"))return(true);
				if(entUserRec.getValueOfFirstSubNode("template").equals("netadm"))return(true);
			}
			return(false);
		}
		return(true);
	}//getUserTmplUpd


	protected String getTmplPath(){
		if(network_License.equals("Y")){
			ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

			if (entUserRec != null){
				if(entUserRec.getValueOfFirstSubNode("template").equals("local"))return("");
				return(getJobDirectory());
			}
			return("");
		}
		return("");
	}//getTmplPath


	/**
	 * Enterprise users need "yes" in their record's delete field; everyone else may always delete.
	 */
	public boolean getUserJobDel(){

		if(network_License.equals("Y")){
			ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

			if ((entUserRec != null) && (entUserRec.getValueOfFirstSubNode("delete").equals("yes")))
				return(true);

			return(false);
		}
		return(true);
	} //getUserJobDel


	/**
	 * Enterprise users need "yes" in the manent field; everyone else may always modify bids.
	 */
	protected boolean canModifyBids(){

		if(network_License.equals("Y")){
			ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);

			if ((entUserRec != null) && (entUserRec.getValueOfFirstSubNode("manent").equals("yes")))
				return(true);

			return(false);
		}
		return(true);
	}//canModifyBids


	/**
	 * Prefixes "U_" and replaces '@', '-' and '.' with '_', so "x.y@z-w" becomes "U_x_y_z_w".
	 */
	String getUserLockName(){
		String ulock = "U_";

		for(int i = 0; i < user_Email.length(); i++){
			char c = user_Email.charAt(i);
			if(c == '@')c = '_';
			if(c == '-')c = '_';
			if(c == '.')c = '_';
			ulock = ulock + c;
		}
		return(ulock);
	}//getUserLockName


	/**
	 * Word-wraps the main PO terms to lines of at most 70 characters where possible. Delimiters
	 * come back as tokens, so whitespace is kept, and a "\n" token ends the current line as it
	 * stands. When a token would push a line past 70, the line so far is ended and that token
	 * starts the next line, possibly with a leading space. A single token longer than 70 stays
	 * whole.
	 */
	String getTermsAndConditions(){
		int max = 70;
		StringTokenizer st = new StringTokenizer( DEF_MSGS[PO_TERMS_MAIN], " \t\n\r\f", true);
		String output = new String();

		String nextLine = new String();

		while(st.hasMoreElements()){
			String nextWord = st.nextToken();

			String candidate = nextLine+nextWord;

			if(nextWord.equals("\n")){
				output += candidate;
				nextLine = "";
			}
			else{
				if(max >= candidate.length()){
					nextLine = candidate;
				}
				else{
					output = output + nextLine + "\n";
					nextLine = nextWord;
				}
			}

		}
		output += nextLine;
		return(output);
	}//getTermsAndConditions


	/**
	 * A non-empty enterprise ProjectDefTax wins; only then does the user's GeneralSettings
	 * ProjectTaxRate apply, which may be "" as well.
	 */
	public String getDefaultTaxRate()
	{
		String rate = networkdata.enterpriseData.getStringValue("ProjectDefTax");
		if(!rate.isEmpty())
			return rate;
		rate = getGeneralSetting("ProjectTaxRate");
		return rate;
	}//getDefaultTaxRate
	
	
	/////////////////////////////////////////
	// Implementation for Users Settings   //
	/////////////////////////////////////////
	
	public String getPrintSetting( String tag )
	{
		// Reads one child of the PrintSettings node in userRecord; a missing node or child gives
		// "".
		String retval = "";
		
		ParseXML printSettingsNode = userRecord.getFirstSubNode("PrintSettings");
		if( printSettingsNode != null )
		{
			ParseXML valueNode = printSettingsNode.getFirstSubNode(tag);
			
			if(valueNode != null)
				retval = valueNode.dataValue;
		}
		
		return( retval );
	} //getPrintSetting

	
	/**
	 * Creates the PrintSettings node and the child on first use; the value persists only after the
	 * next save.
	 */
	public void setPrintSetting( String tag, String value )
	{
		ParseXML printSettingsNode = userRecord.getFirstSubNode("PrintSettings");
		
		if( printSettingsNode == null )
		{
			printSettingsNode = new Data_Record("PrintSettings");
			userRecord.addSubNode( printSettingsNode );
		}
		
		ParseXML valueNode = printSettingsNode.getFirstSubNode(tag);
		
		if( valueNode == null )
		{
			valueNode = new ParseXML(tag);
			printSettingsNode.addSubNode(valueNode);	
		}

		valueNode.dataValue = value;
	} //setPrintSetting
	
	
	/**
	 * Always returns ALWAYS_YES whatever the type, so promptUserForDecision returns true without
	 * showing its dialog and never reads what setPromptDecision stored.
	 */
	public int getPromptDecision(int type)
	{
		return( ALWAYS_YES );
	} //getPromptDecision
	
	
	/**
	 * Keeps one digit per prompt type in the PromptDecisions node, padding with '0'
	 * (ALWAYS_PROMPT) up to the type's position. For example, type 3 on an empty value becomes
	 * "0000" and then "0001" for ALWAYS_YES; any decision other than ALWAYS_YES or ALWAYS_NO is
	 * stored as '0'.
	 */
	public void setPromptDecision(int type, int decision)
	{
		ParseXML nodePromptDecisions = userRecord.getFirstSubNode("PromptDecisions");
	
		if( nodePromptDecisions == null )
		{
			 nodePromptDecisions = new ParseXML("PromptDecisions");
			 userRecord.addSubNode( nodePromptDecisions );
		}
	
		String decisionString = nodePromptDecisions.dataValue;
		
		while( decisionString.length() < type + 1 )
			decisionString = decisionString + "0";
		
		String d = "0";
		
		if( decision == ALWAYS_YES )
			d = "1";
		
		if( decision == ALWAYS_NO )
			d = "2";		
			
		nodePromptDecisions.dataValue = decisionString.substring(0, type) +
  										d +
  										decisionString.substring(type + 1);
	} //setPromptDecision
	
	
	/**
	 * Modal yes/no dialog with a remember checkbox; the constructor blocks until the user answers,
	 * and promptUserForDecision then reads decision and jCBRemember.
	 */
	class UserPromptDialog extends JDialog 
	{
		JTextArea jTAPrompt = new JTextArea();
		JCheckBox jCBRemember = new JCheckBox("Remember choice and do not ask again.");
		JButton jBYes = new JButton("Yes");
		JButton jBNo = new JButton("No");
		
		JPanel jPMain = new JPanel();	
		Box boxMain = Box.createVerticalBox();
		Box boxYesNo = Box.createHorizontalBox();
		
		boolean decision = false;
		Container cp;
		Window win;
		
		/**
		 * setVisible(true) on a modal dialog does not return until close() hides it, so all setup
		 * must come before that last line; closing the window with its frame button leaves
		 * decision false.
		 */
		public UserPromptDialog( Window w, String message, String title )
		{
			super( w );
			super.setTitle( title );
			super.setLayout(new FlowLayout(5));
			
			win = w;
			
			cp = super.getContentPane();
			
			jTAPrompt.setWrapStyleWord(true);
			jTAPrompt.setLineWrap(true);
			jTAPrompt.setEditable(false);
			jTAPrompt.setMargin(new Insets(5,10,5,10));
			jTAPrompt.setText( message );
			jTAPrompt.setAlignmentX (0.5f);
			jTAPrompt.setMaximumSize(new Dimension(350, 450));
			
			cp.setBackground( Global.colorSearch  );	
			cp.add( boxMain );
			boxMain.setOpaque(true);
			boxMain.setBackground(Color.WHITE);
			boxMain.setVisible(true);
		    boxMain.setMaximumSize(new Dimension(350,500));

			Global.p3init(jTAPrompt, boxMain, true, Global.D12B);
			boxMain.add(Box.createVerticalStrut(10));	
			Global.p3init(boxYesNo, boxMain, true, Global.D12P, 150, 25, 100, 25, 150, 25, 0.5f);
			boxMain.add(Box.createVerticalStrut(10));		
			Global.p3init(jCBRemember, boxMain, true, Global.D10P, 250, 20, 250, 20, 300, 20, 0.5f);
			boxMain.add(Box.createVerticalStrut(5));		
			Global.p3init(jBYes, boxYesNo, true, Global.D12B, 60, 25, 60, 25, 60, 25, 0.5f);
			boxYesNo.add(Box.createHorizontalStrut(10));	
			Global.p3init(jBNo, boxYesNo, true, Global.D12B, 60, 25, 60, 25, 60, 25, 0.5f);
						
			jCBRemember.setBackground(Color.WHITE);
			jCBRemember.setSelected(false);
			
			jBYes.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed( ActionEvent ae)
					{
						decision = true;
						close();						
					} //actionPerformed
				} //anonymous ActionListener
			);
			
			jBNo.addActionListener(
					new ActionListener()
					{
						@Override
						public void actionPerformed( ActionEvent ae)
						{
							decision = false;
							close();						
						} //actionPerformed
					} //anonymous ActionListener
				);			
		
			super.addWindowListener(
			    new WindowAdapter()
			    {
			       @Override
			       public void windowOpened( WindowEvent we )
			       {
			            open();
			       } //windowOpened
			    } //anonymous WindowAdapter
			); //addWindowListener
			
			super.setModal( true );
			super.setVisible( true );
		} //UserPromptDialog constructor
		

		/**
		 * Sizing and centering wait until the window opens, after its content is built.
		 */
		private void open()
		{
			pack();					
			setLocationRelativeTo(win);
			setResizable(false);
			jBYes.requestFocusInWindow();
		} //open
		
		
		/**
		 * Hiding the dialog releases the setVisible call blocked in the constructor.
		 */
		private void close()
		{
			setVisible(false);
			setModal(false);		
		} //close
	} //class UserPromptDialog
	
	//Called when user is prompted for decisions		
	public boolean promptUserForDecision( Component c, int promptEvent, String message, String title )
	{
		// A stored Yes or No answers without a dialog. Otherwise the dialog is shown, and when
		// Remember is ticked its answer is saved for this prompt type.
		int savedDecision = getPromptDecision( promptEvent );		
	
		if( savedDecision == ALWAYS_YES )
			return(true);
		
		if( savedDecision == ALWAYS_NO )
			return(false);
		
		UserPromptDialog upd = new UserPromptDialog( Global.getParentWindow( c ), message, title );
		
		if( upd.jCBRemember.isSelected() )
		{
			int rememberVal = ALWAYS_NO;
			if( upd.decision )
				rememberVal = ALWAYS_YES;
				
			setPromptDecision( promptEvent, rememberVal );
		}
			return( upd.decision );
 	} //promptUserForDecision
	
	
	/**
	 * Reads one child of GeneralSettings in userRecord; a missing node or child gives "".
	 */
	public String getGeneralSetting( String tag )
	{
		String retval = "";
		
		ParseXML generalSettingsNode = userRecord.getFirstSubNode("GeneralSettings");
		if( generalSettingsNode != null )
		{
			ParseXML valueNode = generalSettingsNode.getFirstSubNode(tag);
			
			if(valueNode != null)
				retval = valueNode.dataValue;
		}
		
		return( retval );
	} //getGeneralSetting

	
	/**
	 * Creates the GeneralSettings node and the child on first use; the value persists only after
	 * the next save.
	 */
	public void setGeneralSetting( String tag, String value )
	{
		ParseXML generalSettingsNode = userRecord.getFirstSubNode("GeneralSettings");
		
		if( generalSettingsNode == null )
		{
			generalSettingsNode = new Data_Record("GeneralSettings");
			userRecord.addSubNode( generalSettingsNode );
		}
		
		ParseXML valueNode = generalSettingsNode.getFirstSubNode(tag);
		
		if( valueNode == null )
		{
			valueNode = new ParseXML(tag);
			generalSettingsNode.addSubNode(valueNode);	
		}

		valueNode.dataValue = value;
	} //setGeneralSetting
	

	/**
	 * Font4Lists values 10, 11, 12 and 14 pick the matching Global font; anything else, including
	 * an unset value, gives the 12-point font. getFontBold follows the same rule.
	 */
	public Font getFontRegular()
	{
		String fs = getGeneralSetting("Font4Lists");
		
		if( fs.equals("10") )
			return( Global.D10P );		
		if( fs.equals("11") )
			return( Global.D11P );
		if( fs.equals("12") )
			return( Global.D12P );
		if( fs.equals("14") )
			return( Global.D14P );
		
		return( Global.D12P );
	} //getFontRegular
	
	
	public Font getFontBold()
	{
		String fs = getGeneralSetting("Font4Lists");
		
		if( fs.equals("10") )
			return( Global.D10B );		
		if( fs.equals("11") )
			return( Global.D11B );
		if( fs.equals("12") )
			return( Global.D12B );
		if( fs.equals("14") )
			return( Global.D14B );
		
		return( Global.D12B );
	} //getFontBold
	
	
	/**
	 * Reads OffsetDays from BidsDueSettings; a missing node or a non-number is caught and gives 1.
	 */
	public int getBidDateOffset()
	{
		ParseXML bidsDueSettingsNode = userRecord.getFirstSubNode("BidsDueSettings");
		int daysOffset = 1;
		
		try
		{		
			String od = bidsDueSettingsNode.getValue1stSubNode("OffsetDays");
			daysOffset =  Integer.parseInt(od);
		}
		catch(Exception e){}
		
		return( daysOffset ); 
	} //getBidDateOffset
	
	
	/**
	 * Creates BidsDueSettings on first use and stores all three values as strings.
	 */
	public void setDefaultBidsDueDate(int doff,int hrs, int min)
	{
		ParseXML bidsDueSettingsNode = userRecord.getFirstSubNode("BidsDueSettings");
		
		if( bidsDueSettingsNode == null )
		{
			bidsDueSettingsNode = new ParseXML("BidsDueSettings");
			userRecord.addSubNode( bidsDueSettingsNode );
		}
		
		bidsDueSettingsNode.setFirstSubNode("OffsetDays", doff + "");		
		bidsDueSettingsNode.setFirstSubNode("Hour", hrs + "");		
		bidsDueSettingsNode.setFirstSubNode("Minute", min + "");
	} //setDefaultBidsDueDate
	
	
	/**
	 * Starts from now and sets the stored hour and minute, which default to 15:00 with an offset
	 * of one day. It rolls the day of the year forward, moves Saturday to Monday (+2) and Sunday
	 * to Monday (+1), and then raises the year if the month ended up earlier than the current
	 * month.
	 */
	public java.util.Date getDefaultBidsDueDate()
	{		
		ParseXML bidsDueSettingsNode = userRecord.getFirstSubNode("BidsDueSettings");
		
		Calendar c = Calendar.getInstance();
		int daysOffset = 1;
		int hour = 15;
		int minute = 0;
	
		try{daysOffset = Integer.parseInt(bidsDueSettingsNode.getValue1stSubNode("OffsetDays"));}catch( Exception e ){};
		
		try{hour = Integer.parseInt(bidsDueSettingsNode.getValue1stSubNode("Hour"));}catch( Exception e ){};
		
		try{minute = Integer.parseInt(bidsDueSettingsNode.getValue1stSubNode("Minute"));}catch( Exception e ){};
		
		c.set(Calendar.HOUR_OF_DAY,hour);
		c.set(Calendar.MINUTE,minute);
  		c.set(Calendar.SECOND,0);
	
		// roll changes the day without carrying into the year, which is why the month check below
		// is needed. A one-day offset on the last day of the year rolls to January 1 of the same
		// year, whose month 0 is below 11, so the year is then rolled up by one.
		c.roll(Calendar.DAY_OF_YEAR, daysOffset);
		
		int dow = c.get(Calendar.DAY_OF_WEEK);
		if( dow == Calendar.SATURDAY )
			c.roll(Calendar.DAY_OF_YEAR, 2);
		
		if( dow == Calendar.SUNDAY )
			c.roll(Calendar.DAY_OF_YEAR, 1);
  				
		if( c.get(Calendar.MONTH) < Calendar.getInstance().get(Calendar.MONTH) )
			c.roll(Calendar.YEAR, 1);

		return( c.getTime() );
	} //getDefaultBidsDueDate

	
	/**
	 * A 'Y' at DATEFORMAT selects the European format, and any other character, including the
	 * default 'N', the US one; the time, compact and pattern variants below follow the same rule.
	 */
	public SimpleDateFormat getDateFormat()
	{
		if(generalflags.charAt(DATEFORMAT)!='Y') return(Global.simpleUSADateFormat);
		return(Global.simpleEURDateFormat);
	} //getDateFormat
	
	
	public SimpleDateFormat getDateTimeFormat()
	{
		if(generalflags.charAt(DATEFORMAT)!='Y') return(Global.simpleUSADateTimeFormat);
		return(Global.simpleEURDateTimeFormat);
	} //getDateTimeFormat


	public SimpleDateFormat getCompactDateTimeFormat()
	{
		if(generalflags.charAt(DATEFORMAT)!='Y') return(Global.simpleUSACompactDateTimeFormat);
		return(Global.simpleEURCompactDateTimeFormat);
	} //getCompactDateTimeFormat
	
	
	/**
	 * The pattern puts the month first for US dates and the day first for European dates.
	 */
	public String getDateFormatPattern()
	{
		if(generalflags.charAt(DATEFORMAT)!='Y') return("MM/dd/yy");
		return("dd/MM/yy");
	} //getDateFormatPattern

	
	public String getCurrentDateString()
	{
		java.util.Date dt = new java.util.Date();
		return getDateFormat().format(dt);	
	} //getCurrentDateString
	


	public String getCurrentDateTimeString()
	{
		java.util.Date dt = new java.util.Date();
		return getDateTimeFormat().format(dt);			
	} //getCurrentDateTimeString
	
	
	/**
	 * A 14-character yyyyMMddHHmmss stamp is parsed and reformatted in the user's date format.
	 * Other strings come back unchanged in US mode. In European mode they go through P3Date (mode
	 * 0) and return its external date, or come back unchanged when P3Date marks them invalid.
	 */
	public String dateFormat(String s)
	{
		if(s.length() == 14) {
			try {
				java.util.Date dt = Global.simpleDateFormat14.parse(s);
				return getDateFormat().format(dt);
			}
			catch(Exception e){}
		}
		
		if(generalflags.charAt(DATEFORMAT)!='Y') return(s);
		if(s.equals("")) return("");
		
		P3Date dt = new P3Date(s, 0);
		if(!dt.isvalid) return(s);
		return(dt.getExternalDate());
	}//dateFormat


	/**
	 * Same flow as dateFormat, but a 14-character stamp is formatted with the date-time format.
	 */
	public String dateTimeFormat(String s)
	{
		if(s.length() == 14) {
			try {
				java.util.Date dt = Global.simpleDateFormat14.parse(s);
				return getDateTimeFormat().format(dt);
			}
			catch(Exception e){}
		}

		if(generalflags.charAt(DATEFORMAT)!='Y') return(s);
		if(s.equals("")) return("");

		P3Date dt = new P3Date(s, 0);
		if(!dt.isvalid) return(s);
		return(dt.getExternalDate());
	}//dateTimeFormat
	
	
	/**
	 * Converts a European-mode display date back through P3Date (mode 1) to its internal form; in
	 * US mode, and for empty or invalid input, the input comes back unchanged.
	 */
	public String dateEuro2US(String s){
		if(generalflags.charAt(DATEFORMAT)!='Y') return(s);
		if(s.equals("")) return("");
		
		P3Date dt = new P3Date(s,1);
		if(!dt.isvalid) return(s);
		
		return(dt.getInternalDate());
	}//dateEuro2US


	/**
	 * Swaps a leading "$" or "($" for the user's currency symbol, so with "€" the value "$12.00"
	 * becomes "€12.00" and "($5)" becomes "(€5)"; a lone "$" or "($" is too short and is left as
	 * is.
	 */
	public String dollar2currency(String s){
		String sout = s;
		if(s.length() > 1 && s.charAt(0) == '$'){
			sout = currency + s.substring(1);
		}
		if(s.length() > 2 && s.charAt(0) == '(' && s.charAt(1) == '$'){
			sout = "(" + currency + s.substring(2);
		}
		return(sout);
	}
	
	
	
	
	////////////////////////
	// Auto Job Numbering //
	////////////////////////
	
	public boolean isAutoNumberingOn(){

		// The enterprise can switch numbering off with "N"; otherwise any user flag other than "N"
		// counts as on.
		if ((networkdata.enterpriseData.getStringValue("AutoNumbering").equals("N")))
			return(false);

		if (autoJobNumFlag.equals("N"))
			return(false);

		return(true);
	}//isAutoNumberingOn
	
	
	/**
	 * Needs an enterprise record whose jobnumbering field is "netadm".
	 */
	boolean isAutoNumAdmin(){

		ParseXML entUserRec = networkdata.getRecordForUserEmail(user_Email);
		if ((entUserRec != null) && (entUserRec.getValueOfFirstSubNode("jobnumbering").equals("netadm")))
			return(true);		

		return(false);
	}//isAutoNumAdmin
	
	
	/**
	 * Generates numbers until one is accepted. Each candidate is checked against column 2 of every
	 * job row that starts with it; on a match the user may keep it (Yes, 0), and otherwise a new
	 * number is generated. An empty candidate, meaning numbering is off, is returned at once.
	 */
	public String getNewJobNumber(Component c)
	{
		boolean numOK = false;
		String newNum = "";
			
		while(!numOK)
		{
			numOK = true;				
			
			newNum = generateJobNumber(c);
			
			if(newNum.equals(""))
				break;
				
			Data_TableJobs dtj = Data_TableJobs.get_Pointer();
			
			for(Data_Table_Row r : dtj.table.values() )
			{
				if(r.getVal(2).startsWith(newNum))
				{
					if(JOptionPane.showConfirmDialog(c, "The job number '"+newNum+"' is already on your job list.\nWould you like to keep this number?", 
							"Duplicate Job Number Alert", JOptionPane.YES_NO_OPTION) != 0)
						numOK = false;
				break;
				}
			}
		}	
		
		return(newNum);
	} //getNewJobNumber
	
	
	/**
	 * First the shared store is read and its stored index incremented. The index just read is used
	 * for this number, and autoJobNumIndex is advanced locally. With prefix "J", max 8, lead "Y"
	 * and a read index of 41, the result is "J0000041" and the next index is 42. The settings are
	 * saved before returning.
	 */
	private String generateJobNumber(Component c)
	{
		if(!isAutoNumberingOn())
			return("");
		
		if( isAutoNumberingOn() )
			getJobNumerAndIncrement();
		
		int max = P3Util.stoi(autoJobNumMax);
		int plen = autoJobNumPrefix.length();
		
		int inx = P3Util.stoi(autoJobNumIndex);
		autoJobNumIndex = (inx + 1) + "";

		// The rollover check uses the next index: if the prefix plus its digits would exceed max,
		// the next index restarts at 0, while the current number is still issued.
		if(plen + autoJobNumIndex.length() > max){
			autoJobNumIndex = "0";
			JOptionPane.showMessageDialog(c, 
					"Warning! Your auto job numbering index has just rolled over.\n" +
					"Your next job number index will be 0 unless you adjust it in\n" +
					"your My Settings.", "Auto Job Numbering", JOptionPane.WARNING_MESSAGE);
		}
		
		String sinx = inx + "";

		// Zero padding is added only when autoJobNumLead is "Y", and only up to max in total.
		if(autoJobNumLead.equals("Y"))
			while(plen+sinx.length() < max)sinx = "0" + sinx;
		
		String newnum = autoJobNumPrefix + sinx;
		
		// A number longer than max is cut to its first max - 1 characters.
		if(newnum.length() > max){
			JOptionPane.showMessageDialog(c, 
					"Warning! The automatically generated job number has\n" +
					"exceeded the maximum size of " + max + " characters\n" +
					"and has been truncated.", "Auto Job Numbering", JOptionPane.WARNING_MESSAGE);
			newnum = newnum.substring(0, max-1);
		}
		
		save_User_Settings_File();
		return(newnum);
	} //generateJobNumber
	
	
	/**
	 * Legacy path: lock the binary file, read index, max and lead into the fields, write index + 1
	 * and unlock. XML path: lock and load jobnumber.xml unless already held, write index + 1 and
	 * release it. Either way the fields keep the value read, and the result says whether the write
	 * succeeded.
	 */
	public boolean getJobNumerAndIncrement()
	{
		if( legacyJobNumberingFileExists() )
		{
			lockLegacyJobNumberFile();
		
			boolean ok = readLegacyJobNumberData();
			
			if( !ok )
				return( false );
			
			int newNum = P3Util.stoi(autoJobNumIndex)+1;
			boolean saved = saveLegacyJobNumberInfo( newNum, P3Util.stringToByte( autoJobNumMax ), autoJobNumLead );
			
			unlockLegacyJobNumberFile();
						
			return( saved );
		}
		else
		{		
			if( jnfile == null )
				jnfile = lockAndLoadJobNumberData();
			
			if( jnfile == null )
				return( false );
			
			int newnum = P3Util.stringToInt(autoJobNumIndex)+1;
		
			ParseXML rootNode = jnfile.getFirstSubNode("job_number_data");
			
			rootNode.setFirstSubNode("index", newnum+"");
			
			boolean saved = jnfile.saveAndUnlock();
			jnfile = null;
			
			return( saved );
		}
	} //getJobNumerAndIncrement
	
	
	/**
	 * Takes the job number lock and loads index, max and lead into the fields without changing the
	 * stored values. Pair it with SaveAndUnlockJobNumerData or unlockJobNumberFile; an XML file
	 * already held in jnfile is reused without reloading.
	 */
	public boolean lockAndLoadJobNumerData()
	{		
		if( legacyJobNumberingFileExists() )
		{
			if( !lockLegacyJobNumberFile() )
				return( false );
			
			if( !readLegacyJobNumberData() )
				return( false );
		}
		else
		{						
			if( jnfile == null )
				jnfile = lockAndLoadJobNumberData();
			
			if( jnfile == null )
				return( false );
		}
		
		return( true );
	} //lockAndLoadJobNumerData
	
	
	/**
	 * Writes the given values to whichever store is in use and releases its lock. The fields
	 * change only when the save, and for the legacy file also the unlock, succeeded. The XML
	 * branch needs jnfile to have been loaded by lockAndLoadJobNumerData first.
	 */
	public boolean SaveAndUnlockJobNumerData(String inx, String max, String lead)
	{
		boolean saved;
		
		if( legacyJobNumberingFileExists() )
		{
			saved = saveLegacyJobNumberInfo( P3Util.stringToInt(inx), P3Util.stringToByte(max), lead );
		
			if( saved )
			{
				saved = unlockLegacyJobNumberFile();
		
				if( saved )
					jobnumlock = null;
			}
		}
		else
		{
			ParseXML rootNode = jnfile.getFirstSubNode("job_number_data");
					
			rootNode.setFirstSubNode("index", inx);
			rootNode.setFirstSubNode("max_length", max);
			rootNode.setFirstSubNode("zero_fill", lead);
			
			saved = jnfile.saveAndUnlock();
			
			if( saved )
				jnfile = null;
		}
		
		if( saved )
		{
			autoJobNumMax = max;
			autoJobNumLead = lead;
			autoJobNumIndex = inx;
		}
		
		return( saved );
	} //SaveAndUnlockJobNumerData
	
	
	/**
	 * Releases whichever lock is held, legacy first; returns true when nothing is held.
	 */
	public boolean unlockJobNumberFile()
	{
		if( jobnumlock != null )
		{
			boolean unlocked = unlockLegacyJobNumberFile();
			
			if( unlocked )
				jobnumlock = null;
	
			return( unlocked );
		}
		
		if( jnfile != null )
		{
			boolean unlocked = jnfile.unlockFile();
			
			if( unlocked )
				jnfile = null;
			
			return( unlocked );
		}
		return( true );
	} //unlockJobNumberFile
	
	
	/**
	 * Locks jobnumber.xml and copies index, max_length and zero_fill into the fields. A file
	 * without job_number_data gets a node holding 0, 8 and Y, and the fields are reset to match.
	 * Returns null when the lock cannot be taken.
	 */
	private XMLFile lockAndLoadJobNumberData()
	{
		XMLFile jnd = new XMLFile(null, "jobnumber.xml");
		
		if( !jnd.lockAndLoad() )
			return( null );

		ParseXML rootNode = jnd.getFirstSubNode("job_number_data");

		if(rootNode == null)
		{
			autoJobNumIndex = "0";
			autoJobNumMax = "8";
			autoJobNumLead = "Y";
			
			rootNode = new ParseXML("job_number_data");
			jnd.addSubNode(rootNode);

			rootNode.setFirstSubNode("index", "0");
			rootNode.setFirstSubNode("max_length", "8");
			rootNode.setFirstSubNode("zero_fill", "Y");
		}
		else
		{
			autoJobNumIndex = rootNode.getValue1stSubNode("index");
			autoJobNumMax = rootNode.getValue1stSubNode("max_length");
			autoJobNumLead = rootNode.getValue1stSubNode("zero_fill");		
		}
		
		return( jnd );
	} //lockAndLoadJobNumberData
	
	
	/**
	 * Retries the unlock every 500 ms; after the 11th failure it warns and gives up, keeping
	 * jobnumlock. Returns false at once when no lock object exists.
	 */
	public boolean unlockLegacyJobNumberFile()
	{
		int i = 0;
		
		if( jobnumlock == null )
			return( false );
			
		while(jobnumlock.unlock() != 0)
		{
			i++;
				
			try
			{
				Thread.sleep( 500 );
			}
			catch (InterruptedException ie){}
			
			if(i > 10)
			{
				JOptionPane.showMessageDialog(null, 
					"The Job-Numbering file could not be released for other users\n" +
					"to use. If this problem persists please contact your P3Source\n" +
					"Administrator or P3Software Support.",
					"Job-Numbering Unavailable", 
					JOptionPane.WARNING_MESSAGE);
					return(false);
			}
		}
		
		jobnumlock = null;
		return(true);
	}//unlockLegacyJobNumberFile
	
	
	/**
	 * An existing lock that is already held is reused. Otherwise lock() is tried up to 11 times,
	 * 500 ms apart (about 5.5 seconds), before a warning and false.
	 */
	public boolean lockLegacyJobNumberFile()
	{
		int i = 0;
		
		if( jobnumlock == null  )
			jobnumlock = new NetLock("jobnumber.ajn");
		
		if( jobnumlock.isLocked() )
			return( true );
		
		while(!jobnumlock.lock())
		{
			i++;				
			try
			{
				Thread.sleep( 500 );
			}
			catch (InterruptedException ie){}
			
			if(i > 10){
				JOptionPane.showMessageDialog(null, 
					"The Job-Numbering file is not available for modification.\n" +
					"If this problem persists please contact your P3Source \n" +
					"Administrator or P3Software Support.",
					"Job-Numbering Unavailable", 
					JOptionPane.WARNING_MESSAGE);
					return(false);
			}
		}
		
		return(true);
	} //lockLegacyJobNumberFile
	
	
	/**
	 * Writes at offset 0 in the order readLegacyJobNumberData reads: the index as an int, the max
	 * length as a byte, then the lead flag as chars. Any exception shows a warning and returns
	 * false; no lock is taken here.
	 */
	public boolean saveLegacyJobNumberInfo(int inx, byte max, String lead)
	{	
		try
		{
			Virtualfile jnf = new Virtualfile(13, "jobnumber.ajn");	
			jnf.open("rw");
			jnf.seek(0L);
			jnf.writeInt(inx);			  
			jnf.writeByte(max);
			jnf.writeChars(lead);	
			jnf.close();
				
			return(true);
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Global.getAppFrame(),
					e.toString()+"\n" +
					"Unable to set the shared auto job numbering info.\n",
					"Job Numbering Save Error",
					JOptionPane.WARNING_MESSAGE
					);
			return( false );
		}
	} //saveLegacyJobNumberInfo
	
	
	/**
	 * Reads the same layout back into the three fields as strings; only the first character of the
	 * lead flag is read.
	 */
	private boolean readLegacyJobNumberData()
	{
		Virtualfile jnf = new Virtualfile(13, "jobnumber.ajn");
			
		try
		{
			if(!jnf.open("r"))
				throw new Exception("Could not open file: jobnumber.ajn");

			jnf.seek(0L);

			autoJobNumIndex = "" + jnf.readInt();
			autoJobNumMax = "" + jnf.readByte();

			char c = jnf.readChar();
			autoJobNumLead = "" + c;

			jnf.close();

			return(true);
		}
		catch(Exception e){
			JOptionPane.showMessageDialog(Global.getAppFrame(),
					"Unable to read the shared auto job numbering info.\n" +
					"Check your shared folder permissions.",
					"Job Numbering read Error",
					JOptionPane.WARNING_MESSAGE
					);
			return(false);
		}
	}
	
	
	/**
	 * exists(true) returning -1 means the binary file is absent, which sends every job number
	 * method down the XML path.
	 */
	public boolean legacyJobNumberingFileExists()
	{
		Virtualfile jnf = new Virtualfile(13, "jobnumber.ajn");		
		return( jnf.exists( true) != -1 );
	}
	
	
	/**
	 * Needs the legacy lock held, because unlockLegacyJobNumberFile returns false otherwise, and
	 * the fields loaded from the legacy file. Those fields are written to jobnumber.xml. Only
	 * after a successful write is the old file renamed to jobnumber.ajn.old, after which
	 * legacyJobNumberingFileExists is false and later calls use XML.
	 */
	public boolean convertToXMLNumberingFormat()
	{
		boolean unlocked = unlockLegacyJobNumberFile();
		
		if( !unlocked )
			return( false );
		
		ParseXML rootNode = new ParseXML("job_number_data");

		rootNode.setFirstSubNode("index", autoJobNumIndex);
		rootNode.setFirstSubNode("max_length", autoJobNumMax);
		rootNode.setFirstSubNode("zero_fill", autoJobNumLead);

		XMLFile jnd = new XMLFile(rootNode, "jobnumber.xml");

		jnd.lockFile( Global.getAppFrame() );
	
		boolean saved = jnd.writeFile();
		
		if(saved)
		{
			jnd.unlockFile();
			Virtualfile jnf = new Virtualfile(9, "jobnumber.ajn");
				
			try
			{	
				if(!jnf.renameFile("jobnumber.ajn.old"))
					throw new Exception("Could not delete file");
					
				JOptionPane.showMessageDialog(Global.getAppFrame(),
						"Job Numbering data file \n" +
						"converted to XML format.",
						"Confirm Format Update",
						JOptionPane.INFORMATION_MESSAGE
						);

				return(true);
			}
			catch(Exception e)
			{
				JOptionPane.showMessageDialog(Global.getAppFrame(),
						"Error updating Job Numbering \n" +
						"data file to XML format.",
						"Failed Format Update",
						JOptionPane.ERROR_MESSAGE
						);
				return(false);
			}
		}
		else
		{
			jnd.unlockFile();
			return( false );
		}
	} //convertToXMLNumberingFormat
	
	
	/**
	 * Both checks ask Data_Network.hasRight for a right on the user's enterprise record.
	 */
	boolean isProjectListUser()
	{
		return( Data_Network.hasRight( getMyEnterpriseRecord(), "SHOWPROJECTLIST") );
	} //isProjectListUser

	
	boolean isRateCardUser()
	{
		return( Data_Network.hasRight( getMyEnterpriseRecord(), "SHOWRATECARDS") );
	} //isRateCardUser
	
	
	/**
	 * Returns 0 without an external accounting license. Otherwise it maps extPkgMode "1", "2",
	 * "5", "6", "7" and "8" to 2 to 7, and any other mode, including "0", to 1.
	 */
	public int getExternalAccountingType()
	{
		if (!hasExtAcctLicense())
			return 0;

		if (extPkgMode.equals("1"))
			return 2;
		if (extPkgMode.equals("2"))
			return 3;
		if (extPkgMode.equals("5"))
			return 4;
		if (extPkgMode.equals("6"))
			return 5;
		if (extPkgMode.equals("7"))
			return 6;
		if (extPkgMode.equals("8"))
			return 7;

		return 1;
	} //getExternalAccountingType
	
	
	/**
	 * Maps 1 to 6 onto modes "1", "2", "5", "6", "7" and "8", and anything else to "0"; the two
	 * maps are offset by one, so setExternalAccountingType(3) stores "5", which
	 * getExternalAccountingType reports as 4.
	 */
	public void setExternalAccountingType(int input)
	{
		if(input == 1)
			extPkgMode = "1";
		else if(input == 2)
			extPkgMode = "2";
		else if(input == 3)	
			extPkgMode = "5";
		else if(input == 4)
			extPkgMode = "6";
		else if(input == 5)
			extPkgMode = "7";
		else if(input == 6)
			extPkgMode = "8";
		else
			extPkgMode = "0";
	} //setExternalAccountingType




	/**
	 * Versions "1" to "3" pass through, and any other value, including the default "F", gives 3.
	 */
	public int getQBXMLVersion()
	{
        if(extPkgVersion.equals("1"))
            return( 1 );

        if(extPkgVersion.equals("2"))
            return( 2 );
        
        if(extPkgVersion.equals("3"))
            return( 3 );
        
        return( 3 );
	} //getQBXMLVersion


	/**
	 * This check and the eight after it delegate straight to Accounting_Integration.
	 */
	public boolean isUsingQBIntegration()
	{
		return( Accounting_Integration.isUsingQBIntegration() );
	}//isUsingQBIntegration


	public boolean isExtAcctInvOn()
	{
		return( Accounting_Integration.isExtAcctInvOn() );
	}//isExtAcctInvOn


	public boolean isExtAcctProJobOn()
	{
		return( Accounting_Integration.isExtAcctProJobOn() );
	}//isExtAcctProJobOn


	public boolean isExtAcctPOOn()
	{
		return( Accounting_Integration.isExtAcctPOOn() );
	}//isExtAcctPOOn


	public boolean isExtAcctSpecOn()
	{
		return( Accounting_Integration.isExtAcctSpecOn() );
	}//isExtAcctSpecOn


	public boolean isExtAcctShipOn()
	{
		return( Accounting_Integration.isExtAcctShipOn() );
	}//isExtAcctShipOn


	public boolean allowExtAcctPOUpdates()
	{
		return( Accounting_Integration.allowExtAcctPOUpdates() );
	}//allowExtAcctPOUpdates


	public boolean allowExtAcctINVUpdates()
	{
		return( Accounting_Integration.allowExtAcctINVUpdates() );
	}//allowExtAcctINVUpdates


	public boolean isExtAcctEnabled()
	{
		return( Accounting_Integration.isExtAcctEnabled() );
	}//isExtAcctEnabled


	/**
	 * An empty export path is replaced by the user's home directory and kept in extPkgPath; the
	 * result always ends with the separator.
	 */
	public String getDefaultExportPath()
	{
		String sep = System.getProperty("file.separator");
		
		if(extPkgPath.isEmpty())
		extPkgPath = System.getProperty("user.home");
			
		if(extPkgPath.endsWith(sep))
			return(extPkgPath);
		
		return(extPkgPath+sep);
	} //getDefaultExportPath
	

	/**
	 * Reads the first byte of support_Flag. Empty flags and the legacy "Y"/"N" values mean no
	 * license; otherwise bit 0 decides, so '1' (0x31) and '5' (0x35) qualify and '4' (0x34) does
	 * not. Always false in backup recovery mode.
	 */
	public boolean hasExtAcctLicense()
	{
		if(Global.BackupRecoveryMode)
			return(false);

		if(support_Flag.isEmpty()) return(false);

		byte supportByte = support_Flag.getBytes()[0];
		if(supportByte == 'Y' ||
				supportByte == 'N' ||
				(supportByte & 1) != 1)
			return(false);
		else
			return(true);
	}//hasExtAcctLicense


	/**
	 * Bit 1 of the first support_Flag byte, e.g. '2' (0x32) or '3' (0x33).
	 */
	public boolean isMonthlySubscriber()
	{
		return( isMonthlySubscriber( support_Flag.getBytes()[0] ) );
	} //isMonthlySubscriber


	private boolean isMonthlySubscriber(byte supportByte)
	{
		if((supportByte & 2) == 2) return(true);
		else return(false);
	} //isMonthlySubscriber


	/**
	 * Bit 2 of the first byte, with empty, "Y" and "N" flags excluded; '4' (0x34), the value set
	 * for web launches, qualifies.
	 */
	public boolean isRemoteDataUser()
	{
		if(support_Flag.isEmpty()) return(false);
		return( isRemoteDataUser( support_Flag.getBytes()[0] ) );
	} //isRemoteDataUser


	private boolean isRemoteDataUser(byte supportByte)
	{
		if(supportByte == 'Y' ||
				supportByte == 'N' ||
				(supportByte & 4) != 4)
			return(false);
		else
			return(true);
	} //isRemoteDataUser


	/**
	 * Remote data users use script_URL as their data path; others get "".
	 */
	public String getRemotePath()
	{
		String path = "";
    
		if( isRemoteDataUser( ) )  
			path = script_URL;

		return( path );
	} //getRemotePath
	
	
	/**
	 * Always returns true.
	 */
	public boolean jobReportLicenseCheck(Component centerOn)
	{
		return(true);
	} //jobReportLicenseCheck
	

	/**
	 * Shows a warning and returns false when the user's enterprise record lacks the SendRFQs
	 * right.
	 */
	public boolean checkRFQSending(Component c)
	{
		if( Data_Network.hasRight( getMyEnterpriseRecord(), "SendRFQs") )
			return( true );
		
		JOptionPane.showMessageDialog(
			c,
			"You do not have rights to Send RFQs.",
			"Rights Check",
			JOptionPane.WARNING_MESSAGE
			);
		
		return( false );
	} //checkRFQSending
	
	
	/**
	 * Snapshots the license and server fields into their *temp twins after each load.
	 */
	public void initializeLicenseVars() {

		custidtemp = 			custid;
		dist_Codetemp = 		dist_Code;
		dist_Nametemp = 		dist_Name;
		dist_URLtemp = 			dist_URL;

		// Empty server URLs are first filled from Global's defaults, so the live fields hold the
		// defaults afterwards as well.
		if(comm_URL.equals("")) comm_URL = Global.defaultCommServer;
		if(license_URL.equals("")) license_URL = Global.defaultLicenseServer;
		if(script_URL.equals("")) script_URL = Global.defaultNetPlusServer;
		comm_URLtemp = 			comm_URL;
		license_URLtemp =		license_URL;
		script_URLtemp = 		script_URL;

		basic_Licensetemp= 		basic_License;
		install_Datetemp = 		install_Date;
		demo_Expirestemp = 		demo_Expires;
		support_Expirestemp = 	support_Expires;
		network_Licensetemp = 	network_License;
		net_Install_datetemp =	net_Install_date;
		support_Flagtemp = 		support_Flag;
	}
	
	
	/**
	 * Copies the *temp twins back into the live fields.
	 */
	public void finalizeLicenseVars(){
	
		// A switch from network "Y" to "N" clears projects_Directory; this test must run before
		// network_License is overwritten below.
		if (network_License.equals("Y") && network_Licensetemp.equals("N")) {
			projects_Directory = new File("");			
		}

		custid = custidtemp;
		network_License = 	network_Licensetemp;
		net_Install_date = 	net_Install_datetemp;
		support_Flag = 		support_Flagtemp;

		basic_License = 	basic_Licensetemp;
		install_Date = 		install_Datetemp;
		demo_Expires = 		demo_Expirestemp;
		support_Expires = 	support_Expirestemp;

		dist_Code = 		dist_Codetemp;
		dist_Name = 		dist_Nametemp;
		dist_URL = 			dist_URLtemp;
		comm_URL = 			comm_URLtemp;
		license_URL =		license_URLtemp;
		// For web launches script_URL keeps its launch value.
		if (!Global.isWebLaunched) //don't overwrite the applet launch settings
			script_URL = script_URLtemp;
	}//finalizeLicenseVars


	/**
	 * Drops the last 22 characters of the comm URL to build the login address, posts the email
	 * (URL-encoded as UTF-8) with fixed launch arguments, and returns the response text. A comm
	 * URL shorter than 22 characters makes substring throw.
	 */
	public String getCodeBaseURL() throws Exception
	{
		String comURL = getComURL();
		
		// Replace the trailing script name of the comm URL with the login script
		String loginURL = comURL.substring(0, comURL.length() - 22)+"p3login.php";
		
		String args = "email="+URLEncoder.encode(user_Email, "UTF-8")+"&launchtype=Outside&nextTask=Login&getSourceURL=Y";
		Web_Connector wc = new Web_Connector(loginURL, args,"POST");
		
		return (wc.getResponseString());
	}//getCodeBaseURL


	public static String getPortalAuthorizationString()
	{
		return( Global.getPortalAuthorizationString() );
	} //getPortalAuthorizationString


	/**
	 * Same as getComURL.
	 */
	public String getRFQResponseURL()
	{
		return getComURL();
	} //getRFQResponseURL


	public String getComURL()
	{
		String srcURL;
		
		if(comm_URL.isEmpty())
			srcURL = getProtocol() + Global.defaultCommServer;
		else if(comm_URL.toLowerCase().startsWith("http"))
			srcURL = comm_URL;
		else
			srcURL = getProtocol() + comm_URL;
		
		return(srcURL);
	} //getComURL


	public String getAPIURL()
	{
		String retval = getNetPlusURL().toLowerCase();

		if( retval.isEmpty() )
			return( "" );

		if(retval.startsWith("http://"))
    		retval = retval.substring(7);

		if(retval.startsWith("https://"))
			retval = retval.substring(8);

		String[] parts = retval.split("/");
		return( getProtocol() + parts[0] + "/api" );
	} //getAPIURL


	public String getNetPlusURL()
	{
		String npURL = getRemotePath();

		if( npURL.isEmpty() )
			return( "" );

		return( getProtocol() + npURL );
	} //getNetPlusURL


	/**
	 * Like getComURL, except that a bare host also gets a trailing "/".
	 */
	public String getLicURL() {

		String srcURL;
		
		if(license_URL.equals(""))
			srcURL = getProtocol() + Global.defaultLicenseServer;
		else if(license_URL.toLowerCase().startsWith("http"))
			srcURL = license_URL;
		else
			srcURL = getProtocol() + license_URL + "/";
		
		return srcURL;
	}//getLicURL


	/**
	 * Every URL builder in this class uses HTTPS.
	 */
	public String getProtocol(){
		return("https://");
	}//getProtocol


	/**
	 * Takes the part between '@' and the next dot and compares it with a fixed set of names, some
	 * case-insensitively; two full addresses are also accepted. An empty email, or one with
	 * nothing before '@', gives false.
	 */
	public boolean isP3User()
	{
		if(user_Email.equals(""))return(false);
		int posat = user_Email.indexOf("@");
		if(posat <= 0)return(false);
		
		String uname = user_Email.substring(0, posat);
		int posdot = user_Email.substring(posat+1).indexOf(".");
		String ucompany = "";
		if(posdot > 0)
			ucompany = user_Email.substring(posat+1, posat+1+posdot);
		
		if( ucompany.equals( "vendorsoft" ) || ucompany.equalsIgnoreCase( "partnerone" ) || ucompany.equalsIgnoreCase( "partnertwo" ))
			return( true );
		if( ucompany.equalsIgnoreCase( "partnertwos" ) )
			return( true );
		if( user_Email.equalsIgnoreCase("tester1@mail.example" ) )
			return( true );
		if( user_Email.equalsIgnoreCase("tester2@mail.example" ) )
			return( true );
		return( false );
	}//isP3User
	
	
	/**
	 * Only .jpg and .gif extensions (any case) get a MIME type; anything else, including names
	 * without a dot, gives "".
	 */
	public String getImageMimeType( File f )
	{
		String retVal = "";
		
		String fullName = f.getName();
		
		int start = fullName.lastIndexOf( "." );
		String ext = "";
		if(start > -1)	        
			ext = fullName.substring(start, fullName.length());
		if(ext.equalsIgnoreCase(".jpg"))
	    	retVal = "image/jpeg";
    	else if(ext.equalsIgnoreCase(".gif"))
	    	retVal = "image/gif";
		
		return( retVal );
	} //getImageMimeType
	
	
	/**
	 * The stored value is inverted: UseMarkUp "no" means the proposal margin is in use.
	 */
	public boolean isUsingProposalMargin()
	{	
		if (getMyEnterpriseRecord().getValueOfFirstSubNode("UseMarkUp").equals("no") )
			return true;
		else
			return false;
	} //isUsingProposalMargin


	/**
	 * Under the enterprise file lock, stores "no" for use and "yes" otherwise, matching
	 * isUsingProposalMargin; when the lock fails nothing changes and a warning is shown.
	 */
	public void setProposalMarginUse(boolean use)
	{
		if(networkdata.lockAndLoad() )
		{				
			String val = "yes";
			
			if( use )
				val = "no";
			
			getMyEnterpriseRecord().setFirstSubNode("UseMarkUp", val);
			
			networkdata.saveAndUnlock();
		}
		else
			JOptionPane.showMessageDialog(null, 
					"The change you requested cannot be made because\n" +
					"the enterprise settings file could not be locked.\n" +
					"It is probably being modified by another user.\n" +
					"Try again in a minute ot two.",
					"Problem Locking Enterprise Settings", 
					JOptionPane.WARNING_MESSAGE);
	} //setProposalMarginUse


	/**
	 * Always returns false.
	 */
	public boolean isFTPOn()
	{
    	return(false);
	}
	
	
	public String getEnterpriseLabel(int labelType)
	{
		return( networkdata.getCustomLabelValue(labelType) );
	}//getEnterpriseLabel

	
	/**
	 * Falls back from the user's DefaultMU to the enterprise ProjectDefMarkUp, and then to "0".
	 */
	public String getDefaultMarkup()
	{
		//Enterprise override
		String retval = getMyEnterpriseRecord().getValueOfFirstSubNode("DefaultMU");
		if ( retval.isEmpty() )
			retval = networkdata.enterpriseData.getStringValue("ProjectDefMarkUp");
		if ( retval.isEmpty() )
			retval = "0";
		return( retval );
	} //getDefaultMarkup

	
	/**
	 * Returns one character; the position must lie inside generalflags.
	 */
	public String getGeneralFlagString(int position)
	{
		return generalflags.substring(position, position+1);
	}
	
	
	public boolean getGeneralFlagBoolean(int position)
	{
		return getGeneralFlagBoolean(position, false);
	}

/**
 * 'Y' gives true and 'N' false; any other character, such as the '0' at position 5 or a blank,
 * gives defval.
 */
public boolean getGeneralFlagBoolean(int position, boolean defval)
{
	if (generalflags.charAt(position) == 'Y')
		return true;
	else
	{
		if (generalflags.charAt(position) == 'N')
			return false;
		else
			return defval;
	}
}


	/**
	 * An empty value becomes a blank and only the first character is kept, so "Yes" stores 'Y';
	 * the string length never changes.
	 */
	public void setGeneralFlag(int position, String val)
	{
		if (val.equals(""))
			val = " ";

		//Forces a single character flag
		val = val.substring(0, 1);
		
		generalflags = generalflags.substring(0,position)+val+generalflags.substring(position+1);
	} //setGeneralFlag
	
	
	/**
	 * Stores 'Y' or 'N' at the position, keeping the length.
	 */
	public void setGeneralFlag(int position, boolean val)
	{
		String str = "N";
		if( val )
			str = "Y";
		
		generalflags = generalflags.substring(0,position)+str+generalflags.substring(position+1);
	} //setGeneralFlag
	
	
	/**
	 * Enterprise record for the user's email, looked up through networkdata.
	 */
	public ParseXML getMyEnterpriseRecord()
	{
		return networkdata.getRecordForUserEmail(user_Email);
	}//getMyEnterpriseRecord
	
	
	/**
	 * A missing enterprise record means no right.
	 */
	public boolean hasEnterpriseUserRight(String userRightTag)
	{
		ParseXML userRec = getMyEnterpriseRecord();
		if (userRec == null)
			return false;
		return Data_Network.hasRight(userRec, userRightTag);
	}//hasEnterpriseUserRight
	

	/**
	 * Returns -1 for no limit: when HasSpendLimit is not "yes" (any case) or the limit parses to
	 * 0.
	 */
	public double getMySpendingLimit()
	{
		ParseXML userRec = getMyEnterpriseRecord();
		if (!userRec.getValue1stSubNode("HasSpendLimit").equalsIgnoreCase("yes"))
			return -1;
		double limit = P3Util.stringToDouble(userRec.getValue1stSubNode("SpendLimit"));
		if (limit == 0)
			limit = -1;
		return limit;
	}//getMySpendingLimit
	
	
	/**
	 * Maps metricflag "Y", "M", "NH", "YH" and "MH" to 1 to 5; any other value gives 0.
	 */
	public byte getMetricbyte()	{	
		byte retval = 0;	//English
		if (metricflag.equals("Y"))
			retval = 1;
		if (metricflag.equals("M"))
			retval = 2;
		if (metricflag.equals("NH"))
			retval = 3;
		if (metricflag.equals("YH"))
			retval = 4;
		if (metricflag.equals("MH"))
			retval = 5;

		return(retval);		
	}//getMetricbyte
		
	
	/**
	 * Codes 0 and 3 are English; every other code counts as metric.
	 */
	public boolean isMetric()
	{
		byte b = getMetricbyte();
		if (b == 0)
			return false;
		if (b == 3)
			return false;
		return true;
	}//isMetric


	/**
	 * Runs only for remote data users. It rewrites config.log with the version, every Java system
	 * property and the installed look-and-feels. It then appends one tab-separated startup line to
	 * access.log, and each log step catches its own errors.
	 */
	public void recordConfiguration()
	{
		if (!isRemoteDataUser()) return;

		try{
			P3File log = new P3File(11, "config.log");
			StringBuilder logstuff = new StringBuilder();
			logstuff.append("Application version: " + ReleaseVersionVars.getCurrentRelease('v') + "\n");
			logstuff.append("\n*** Java System Properties ***\n");
			Properties sysprops = System.getProperties();

			//Dump the java system properties
			Enumeration e = sysprops.propertyNames();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String value = sysprops.getProperty(key);
				logstuff.append(key + "=" + value + "\n");
			}

			logstuff.append("\n*** End Java System Properties ***\n");
			UIManager.LookAndFeelInfo[] lafi = UIManager.getInstalledLookAndFeels();
			logstuff.append("Number of L&Fs: " + lafi.length + "\n");
			for (int j = 0; j < lafi.length; j++)
			{
				logstuff.append("   " + lafi[j].getName() + " - " + lafi[j].getClassName() + "\n");
			}

			log.writeFile(logstuff.toString().getBytes("ISO-8859-1"));
		}
		catch(Exception e)
		{
			System.out.println("\n\nError recording configuration log\n" + e.getMessage() +"\n\n");
		}

		String startupLogEntry;

		if (Global.isApplet)
			startupLogEntry = "A\t" + Global.applet_IP + "\t" + getSysProp("http.agent");
		else if (Global.isWebLaunched)
			startupLogEntry = "JNLP\t\t";
		else startupLogEntry = "I\t\t";

		startupLogEntry +=
			"\t" + Global.simpleDateFormat14.format(new java.util.Date()) +
			"\t" + ReleaseVersionVars.getCurrentRelease('v').substring(4) +
			"\t" + getSysProp("os.name") +
			"\t" + getSysProp("os.version") +
			"\t" + getSysProp("os.arch")+
			"\t" + getSysProp("java.version")
		;

		startupLogEntry = startupLogEntry +"\n";

		try
		{
			P3File log = new P3File(11, "access.log");
			// A missing log (-1) is created; otherwise the entry is written at the current size,
			// which appends it.
			long logFileSize = log.exists();
			if(logFileSize == -1)
				log.writeFile(startupLogEntry.getBytes("UTF-8"));
			else
				log.writeAtPosition(startupLogEntry.getBytes("UTF-8"), logFileSize);
		}
		catch(Exception e)
		{
			System.out.println("\n\nError logging startup\n" + e.getMessage() +"\n\n");
		}
	}//recordConfiguration


	/**
	 * Any exception, such as a security refusal, gives "Exception: " followed by the empty earlier
	 * result.
	 */
	String getSysProp(String prop)
	{
		String rslt = "";
		try{
			rslt = System.getProperty(prop);
		}
		catch(Exception e){rslt = "Exception: " + rslt;}
		return rslt;
	}


	/**
	 * java.io.tmpdir, or the home folder on Mac when that is empty, made canonical when possible
	 * and ending with the separator.
	 */
	public String getLocalTempDirDef()
	{
		String localTempDirDef = System.getProperty("java.io.tmpdir");

		if (Global.isMac && localTempDirDef.isEmpty())
			localTempDirDef = System.getProperty("user.home");

		File f = new File(localTempDirDef);
		try
		{
			localTempDirDef = f.getCanonicalPath();
		}
		catch (Exception e)
		{
		}

		String seperator = System.getProperty("file.separator");
		if (!localTempDirDef.endsWith(seperator))
		{
			localTempDirDef += seperator;
		}
		return localTempDirDef;
	} //getLocalTempDirDef
	
	
	/**
	 * The OS-specific custom folder is used only when it is set and exists; otherwise the default
	 * temp folder is used, and the result always ends with the separator.
	 */
	public String getLocalTempDir()
	{
		String localTempDir = localTempDirWin;
		if( Global.isMac )
			localTempDir = localTempDirMac;
		
		if( localTempDir.equals( "" ) )
			localTempDir = getLocalTempDirDef();
	
		File f = new File( localTempDir );
		
		if( !f.exists() )
			localTempDir = getLocalTempDirDef();
		
		String seperator = System.getProperty("file.separator");
		if( !localTempDir.endsWith( seperator ) )
		{			
			localTempDir += seperator;
		}			
		return( localTempDir );		
	} //getLocalTempDir

	/**
	 * Delegates to networkdata.getDataCachingPolicy.
	 */
	public int getCachingPolicy() {
		return networkdata.getDataCachingPolicy();
	}
	
	/**
	 * Builds "p3cache_<group>_<hash>" under the local temp folder, where the hash of the email may
	 * be negative. A CacheGroupID that is not eight characters long is replaced by a new one from
	 * P3Util.gettimestringashex(0) and saved to the enterprise data under its lock. Any exception
	 * gives "".
	 */
	public String getCacheFolderPath()
	{
		try {
			String cgid = networkdata.enterpriseData.getStringValue("CacheGroupID");
			if (cgid.length() != 8)
			{
				networkdata.lockAndLoad();
				cgid = P3Util.gettimestringashex(0);
				networkdata.enterpriseData.setValue("CacheGroupID", cgid);
				networkdata.saveAndUnlock();
			}
			String p3temp = P3_CACHE_FOLDER;
			p3temp += "_" + cgid;
			p3temp += "_" + user_Email.hashCode();
			return getLocalTempDir() + p3temp;
		}
		catch(Exception e){}
		return "";
	}	

	/**
	 * Returns the folder if it exists; otherwise it asks the user to confirm the computer is
	 * secure before creating it. A No, or any exception, returns null.
	 */
	public File getLocalCacheFolder()
	{
		try {
			String path = getCacheFolderPath();
			File f = new File(path);

			if(f.exists())
				return f;

			if(JOptionPane.showConfirmDialog(Global.mainFrameHome, "SECURITY ALERT: P3Source is establishing a local data\n" +
				"cache. Data should only be cached on secure computers.\n\n" +
				"Are you sure this computer is secure?",
				"Confirm Data Caching",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
			{
				f.mkdir();
			return f;
			}
		}
		catch (Exception e)
		{
		}
		return null;
	} //getLocalCacheFolder


	/**
	 * True when the temp folder is writable or can be made writable; any exception gives false.
	 */
	private boolean checkLocalTempFolder()
	{
		try {
			File f = new File(getLocalTempDir());
			if (f.canWrite())
			return true;
			if (!f.setWritable(true))
				return false;
			return true;
		}
		catch(Exception e){}

		return false;
	} //checkLocalTempFolder


	//Display option to send an email notification of data change.
	public boolean sendEmailToNewOwner(Component p)
	{
		// 'A' always sends. 'P' asks a Yes/No question and sends on Yes (0). Any other character
		// never sends.
		char c = generalflags.charAt(Data_User_Settings.EMAILJOBOWNERCHG);
		boolean sendEmail = (c == 'A');		//(c = A)lways
		if ((c == 'P') && (0 == JOptionPane.showConfirmDialog(p, "Would you like to send a note to the new Owner?", "Email Notification", 0, 3)))
	 	{
			sendEmail = true;		//Prompt and get yes
		}
		return( sendEmail );
	} //sendEmailToNewOwner


	/**
	 * Pass-throughs to userRecord; changes persist at the next save.
	 */
	public String getUserRecordValue(String tag)
	{
		String retval = userRecord.getStringValue(tag);
		return( retval );
	} //getUserRecordValue

	
	public void setUserRecordValue(String tag, String value )
	{
		userRecord.setValue( tag, value );
	} //setUserRecordValue

	
	/**
	 * An existing node with the same name has its children replaced by the new node's children;
	 * otherwise the node itself is added to userRecord.
	 */
	public void saveExportSettings( ParseXML settings )
	{
		ParseXML target = userRecord.getFirstSubNode(settings.nodeName);

		if( target != null )
		{	
			target.setChildren(settings.getChildren());
		}
		else
			userRecord.addSubNode(settings);
	
	} //saveExportSettings


	/**
	 * Returns null when no node with that ID exists.
	 */
	public ParseXML getExportSettings( String settingsID )
	{
		return userRecord.getFirstSubNode(settingsID);
	} //getExportSettings


	/**
	 * Creates an empty node named after the list on first access, so even the getters below add
	 * nodes to userRecord.
	 */
	public ParseXML getListSettings( String ListName )
	{

		ParseXML listSettingsNode = userRecord.getFirstSubNode(ListName);

		if( listSettingsNode == null )
		{
			listSettingsNode = new ParseXML(ListName, "");
			userRecord.addSubNode(listSettingsNode);
		}
		return( listSettingsNode);

	}//getListSettings


	/**
	 * Each value is stored as text under FilterInfo, replacing earlier values.
	 */
	public void setListFilterSettings( String ListName, int field, int operator, String value, int active, int status, int category )
	{

		ParseXML filterSettings = getListFilterSettings( ListName )	;

		filterSettings.setFirstSubNode("Field", field + "");

		filterSettings.setFirstSubNode("Operator", operator + "");

		filterSettings.setFirstSubNode("Value", value + "");

		filterSettings.setFirstSubNode("Active", active + "");

		filterSettings.setFirstSubNode("Status", status + "");

		filterSettings.setFirstSubNode("Category", category + "");

	}//setListFilterSettings


	/**
	 * Creates FilterInfo under the list node when it is missing.
	 */
	public ParseXML getListFilterSettings( String ListName )
	{
		ParseXML listSettings = getListSettings( ListName )	;

		ParseXML filterSettings = listSettings.getFirstSubNode("FilterInfo");

		if( filterSettings == null )
		{
			filterSettings = new ParseXML( "FilterInfo" , "" );
			listSettings.addSubNode(filterSettings);
		}
		return(filterSettings);

	}//getListFilterSettings


	/**
	 * Rebuilds ColumnInfo: one Field child per column with its id as the value and its width in
	 * the w attribute; widths must be at least as long as columns.
	 */
	public void setListColumnSettings(String ListName, int[] columns, int[] widths)
	{
		ParseXML listSettings = getListSettings( ListName )	;

		ParseXML colInfo = listSettings.getFirstSubNode("ColumnInfo");

		if( colInfo == null )
		{
			colInfo = new ParseXML("ColumnInfo", "");
			listSettings.addSubNode(colInfo);
		}

		// Clearing the children first drops columns that are no longer in the list.
		colInfo.setChildren(null);

		for(int c = 0;c < columns.length ; c++)
			{
				ParseXML nn = new ParseXML("Field", columns[c] + "");
				nn.setNodeParm("w", widths[c]+"");
				colInfo.addSubNode(nn);
			}
	}//setListColumnSettings


	/**
	 * Returns null when there is no ColumnInfo; otherwise one id per Field child, with 0 for a
	 * value that is not a number.
	 */
	public int[] getListColumnFields( String ListName)
	{
		ParseXML listSettings = getListSettings( ListName )	;

		ParseXML columnSettings = listSettings.getFirstSubNode("ColumnInfo");

		if(columnSettings == null)
			return( null );

		ArrayList v = columnSettings.getChildrenAL("Field");

			int[]retval = new int[v.size()];

			for(int c=0;c<v.size(); c++)
			{
				retval[c] = 0;
					try{	retval[c] = Integer.parseInt(((ParseXML)v.get(c)).dataValue); }
					catch( NumberFormatException e ){}
			}
			return( retval );

	}//getListColumnFields


	/**
	 * Same as getListColumnFields, but reads each Field's w attribute.
	 */
	public int[] getListColumnWidths( String ListName)
	{

		ParseXML listSettings = getListSettings( ListName )	;

		ParseXML columnSettings = listSettings.getFirstSubNode("ColumnInfo");

		if(columnSettings == null)
			return( null );

		ArrayList v = columnSettings.getChildrenAL("Field");

			int[]retval = new int[v.size()];

			for(int c=0;c<v.size(); c++)
			{
				retval[c] = 0;
					try{ retval[c] = Integer.parseInt(((ParseXML)v.get(c)).getNodeParm("w")); }
					catch(NumberFormatException e){}
			}
			return(retval);

	}//getListColumnWidths


	/**
	 * Always stores exactly three sort levels, so both arrays need at least three entries; asc is
	 * "Y" for true and "N" for false.
	 */
	public void setListSortSettings( String ListName, int[] fields, boolean[] directions  )
	{
		ParseXML listSettings = getListSettings( ListName )	;

		ParseXML sortSettings = listSettings.getFirstSubNode("SortInfo");

		if( sortSettings == null )
		{
			sortSettings = new ParseXML( "SortInfo" , "" );
			listSettings.addSubNode(sortSettings);
		}

		// Old sort levels are removed before the three new ones are added.
		sortSettings.setChildren(null);


		for(int i = 0;i<3; i++)
			{
				ParseXML nn = new ParseXML("Field", fields[i]+"");
				if(directions[i])nn.setNodeParm("asc", "Y");
				else nn.setNodeParm("asc", "N");
				sortSettings.addSubNode(nn);
			}
	}//setListSortSettings


	/**
	 * Always returns three entries; missing or non-numeric Field children give 0.
	 */
	public int[] getListSortFields( String ListName )
	{
		ParseXML listSettings = getListSettings( ListName )	;
		ParseXML sortSettings = listSettings.getFirstSubNode("SortInfo");

		if(sortSettings==null)
			return(null);

		ArrayList v = sortSettings.getChildrenAL("Field");

		int[]retval = new int[3];
		for(int c=0;c<3; c++){
			retval[c] = 0;
			try{retval[c] = Integer.parseInt(((ParseXML)v.get(c)).dataValue);}catch(Exception e){}
		}
		return(retval);
	}//getListSortFields


	/**
	 * Each of the three levels defaults to ascending; only an explicit "N" gives false.
	 */
	public boolean[] getListSortDirections( String ListName )
	{
		ParseXML listSettings = getListSettings( ListName )	;
		ParseXML sortSettings = listSettings.getFirstSubNode("SortInfo");

		if(sortSettings==null)
			return(null);

		ArrayList v = sortSettings.getChildrenAL("Field");

		boolean[]retval = new boolean[3];
		for(int c=0;c<3; c++){
			retval[c] = true;
			try{if(((ParseXML)v.get(c)).getNodeParm("asc").equals("N"))retval[c]=false;}catch(Exception e){}
		}
		return(retval);
	}//getListSortDirections


	/**
	 * The dialog preselects the current state. "On" is choice 0, so choosing Off or closing the
	 * dialog (-1) stores 'N'.
	 */
	public void setUserOption(Component c, int option, String optionName)
	{
		int sel = 0;
		if (!getGeneralFlagBoolean(option))
			sel = 1;
		String[] Options = {"On", "Off"};
		int result = JOptionPane.showOptionDialog(c, "Please select a "+optionName+" option.",
				"Option On/Off Selector", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,null, Options, Options[sel]);

		//result 0 is the "On" option
		boolean val = result == 0;
		setGeneralFlag(option, val);

	}//setUserOption


	/**
	 * Returns "" when the enterprise sets no limit or the date passes; otherwise a message line.
	 * With closing day 15 on the 10th, the month steps back one and day 0 moves to the last day of
	 * the month before, so invoices must fall after the end of the month two back. On the 20th the
	 * limit is the end of last month.
	 */
	public String isInvoiceDateOK(java.util.Date invDate)
	{
		String limited = getEnterpriseString("INVOICE_DATE_EXPORT_LIMIT");
		if (limited.isEmpty())
			return "";

		int closingDays = P3Util.stringToInt(limited);

		// Go back one more month if the closing day has not been reached yet.
		Calendar limit = Calendar.getInstance();
		if (limit.get(Calendar.DAY_OF_MONTH) < closingDays)
			limit.add(Calendar.MONTH, -1);
		limit.set(Calendar.DAY_OF_MONTH, 0);
		limit.set(Calendar.HOUR, 0);
		limit.set(Calendar.MINUTE, 0);
		limit.set(Calendar.SECOND, 0);

		Calendar invoiceDate = Calendar.getInstance();
		invoiceDate.setTime(invDate);

		if (invoiceDate.before(limit))
		{
			return " - Invoice date must be after: " + Global.simpleMySQLDateFormat.format(limit.getTime()) + "\n";
		}

		return "";
	}//isInvoiceDateOK


	/**
	 * Required when the enterprise flag is "y" in any case, or when the user's email contains a
	 * fixed substring.
	 */
	public boolean getRatingRequired()
	{
		if( getEnterpriseString("REQUIRE_JOB_RATING").equalsIgnoreCase("y") )
			return( true );

		if( user_Email.toLowerCase().contains("clientco") )
			return( true );

		return( false );
	} //getRatingRequired


	/**
	 * Positive for future dates, negative for past ones and 0 for today; the target must be in
	 * Global's MySQL date format or parsing throws.
	 */
	public static long daysRelativeToNow(String target) throws Exception
	{
		return differenceInCalDays(Global.simpleMySQLDateFormat.parse(target), new java.util.Date());
	}//daysRelativeToNow

	
	/**
	 * Clears hour, minute and second on both dates in GMT, then divides the millisecond difference
	 * by one day (86,400,000); integer division truncates toward zero.
	 */
	public static long differenceInCalDays(java.util.Date dateA, java.util.Date dateB)
	{
		long aday = 86400000L;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		cal.setTime(dateA);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		java.util.Date A = cal.getTime();

		cal.setTime(dateB);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
  		cal.set(Calendar.SECOND, 0);
		java.util.Date B = cal.getTime();

		return((A.getTime() - B.getTime())/aday);
	}//differenceInCalDays



	/**
	 * java.sql.Date.valueOf expects yyyy-[m]m-[d]d at midnight, so today or any earlier date
	 * counts as passed. An unparsable string, including an empty one, also counts as passed.
	 */
	public static boolean hasDatePassed(String dateStr)
	{
		try{
			java.util.Date d = Date.valueOf(dateStr);
			if(!d.after(new java.util.Date()))
				return( true );
				else return( false );
		}
		catch (Exception e){return( true );}
	}//hasDatePassed


	/**
	 * Used when saving booleans as Y/N tags.
	 */
	public static String bool2YN(boolean val)
	{
		if (val)
			return "Y";
		return "N";
	}//bool2YN


	/**
	 * Used for the FX tag.
	 */
	public static String boolTo10(boolean val)
	{
		if (val)
			return "1";
		return "0";
	}//boolTo10


	public static byte boolTobyte(boolean val)
	{
		if (val)
			return 1;
		return 0;
	}//boolTobyte


	/**
	 * Goes through the singleton, so it needs networkdata to have been loaded.
	 */
	public static String getEnterpriseString(String tag)
	{
		return(get_Pointer().networkdata.enterpriseData.getStringValue(tag));
	}//getEnterpriseString

	/**
	 * Builds a block of user, license, version and platform details between separator lines.
	 */
	public String getUserSystemInfo()
	{
		return(
				"==============================================================\n" +
						"       User Name: " + user_Name + "\n" +
						"    User Company: " + user_Company + "\n" +
						"      User Phone: " + user_Phone + "\n" +
						" License Details: " + this.getLicenseString() + "\n" +
						"         Version: " + Global.p3eVersion + "\n" +
						"         Release: " + Global.getReleaseText('v') + "\n" +
						"Operating System: " + System.getProperty("os.name") + " - "  + System.getProperty("os.version") +
						"\n Java VM Version: " + System.getProperty("java.version") + "\n" +
						"==============================================================\n"
		);
	} //getUserSystemInfo


	/**
	 * Passes the user's name, title, company, address and phone to Util_HTML.composeAddress, with
	 * the last two arguments empty.
	 */
	public String getMyAddress()
	{
		String myaddress = Util_HTML.composeAddress(user_Name, user_Title, user_Company, user_Address1, user_Address2, user_City, user_State, user_Zip, user_Country, user_Phone, "", "");
		return(myaddress);
	}//getMyAddress


	/**
	 * A list holding one container built around these settings.
	 */
	public ArrayList<Attachments_Container> getAttachmentsContainers()
	{
		ArrayList<Attachments_Container> retval = new ArrayList<Attachments_Container>();
		retval.add(new Attachments_Container(this));
		return retval;
	}//getAttachmentsContainers

	//A positive enterprise setting for the type overrides the defaults below.
	public int getTimeoutPeriod(String type)
	{
		int entTimeOut = P3Util.stringToInt(getEnterpriseString(type));

	if(entTimeOut > 0) return entTimeOut;

		// Defaults are in milliseconds: 30 minutes is 1,800,000, 8 hours 28,800,000, one week
		// 604,800,000, and any other type gets 1,000,000,000; all fit in an int.
		if (type.equals("INACTIVE_JOB"))
			return 1000*60*30;  //30 minutes
		if (type.equals("INACTIVE_PROJECT"))
			return 1000*60*30;
		if (type.equals("INACTIVE_APP"))
			return 1000*60*60*8; //8 hours
		if (type.equals("RESTART_APP"))
			return 1000*60*60*24*7; //in msec, one week
		else
			return 1000000000; //about 278 hours
	}//getTimeoutPeriod


	/**
	 * Compares the time since class load with the RESTART_APP timeout plus restartDelay. Yes saves
	 * and shuts down; No pushes the limit back two hours (7,200,000 ms), so a later call past the
	 * new limit asks again.
	 */
	public void checkForRecommendedRestart()
	{
		int restartLimit = this.getTimeoutPeriod("RESTART_APP") + restartDelay;
		long timeRunning = Calendar.getInstance().getTimeInMillis() - appStarted;
		if (timeRunning > restartLimit)
		{
			if (JOptionPane.showConfirmDialog(Global.mainApplicationPanel, "P3Source has been running since: \n" +
				this.getDateTimeFormat().format(new java.util.Date(appStarted))+"\nWe recommend you restart P3Source soon.\nWould you like to shutdown now?", "Recommended Restart",  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION)
			Global.mainApplicationPanel.saveDataAndShutDown();
			else
				restartDelay += 2*60*60*1000;	//add two hours
		}
	}//checkForRecommendedRestart


}//end Data_User_Settings class
