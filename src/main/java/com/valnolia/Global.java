package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.border.Border;

/**
 * Global - the application-wide static state and helpers of the system:
 * fonts, colours, number and date formats, the null-layout helper p3init(...),
 * parent window look-ups, combo-box option lists, start-up / applet parameters,
 * server settings and small utilities.
 */
public class Global {

	private Global() {
		// not meant to be instantiated
	}

	/*****************************************************
	 * Application identity and version
	 *****************************************************/
	public static String mainAppName = "P3Source";
	public static String p3eVersion = ReleaseVersionVars.getCurrentRelease();
	public static String userAgent = " (" + System.getProperty("os.name", "") + "; Java "
			+ System.getProperty("java.version", "") + ")";
	public static String charset = "UTF-8";
	public static Locale locale = Locale.US;

	/*****************************************************
	 * Server settings
	 * Host names of the P3 servers; each can be pointed elsewhere (e.g. at
	 * 127.0.0.1) with the system properties p3.commServer, p3.licenseServer,
	 * p3.netPlusServer and p3.masterDomain, the comm URL also with -comurl.
	 * The comm server setting ends with the 22 character script path that
	 * callers cut off to reach the other scripts of the same host.
	 *****************************************************/
	public static String defaultCommServer = System.getProperty("p3.commServer",
			"comm.valnolia.com/p3script/p3comm_rq.php");
	public static String defaultLicenseServer = System.getProperty("p3.licenseServer",
			"license.valnolia.com");
	public static String defaultNetPlusServer = System.getProperty("p3.netPlusServer",
			"netplus.valnolia.com/p3script/p3netplus.php");
	public static String P3MasterDomain = System.getProperty("p3.masterDomain", "www.valnolia.com");
	public static String helpURL = "http://" + P3MasterDomain + "/help/index.php?p=";

	/*****************************************************
	 * Launch parameters (command line -comurl, -email ... or applet params)
	 *****************************************************/
	public static String applet_comurl = "https://" + defaultCommServer;
	public static String applet_email = "";
	public static String applet_password = "";
	public static String applet_custid = "";
	public static String applet_rmtscript = "";
	public static String applet_finpage = "";
	public static String applet_splashurl = "";
	public static String applet_IP = "";

	/*****************************************************
	 * Application state
	 *****************************************************/
	public static boolean isApplet = false;
	public static boolean isWebLaunched = false;
	public static boolean isMac = System.getProperty("os.name", "").toLowerCase().startsWith("mac os");
	public static boolean restrict = false;					// Safe Mode
	public static boolean BackupRecoveryMode = false;		// -P3BACKUPRECOVERY
	public static String BackupRecoveryModeTerm = "Backup Recovery";
	public static String backupRecoveryUserSettingFileName = "";
	public static boolean weAreAlreadyLoaded = false;
	public static boolean fast_exit = false;
	public static boolean commcatch = false;
	public static boolean commDebug = false;
	public static int login_attempts = 0;
	public static File recentDirectory = null;
	public static ParseXML clipboard = null;

	/*****************************************************
	 * Application singletons
	 *****************************************************/
	public static Frame_Home mainFrameHome = null;
	public static MainApplicationPanel mainApplicationPanel = null;
	public static Accounting_Integration accountingIntegration = null;
	public static P3Applet ourapplet = null;
	public static Virtualfile permissions = null;
	public static ServerRequest serverRequest = null;
	public static JProgressBar splash_PBar = null;
	public static JLabel mainjLabel_License = null;
	public static P3PerformanceQueue serverRequestPerfQueue = new P3PerformanceQueue();
	public static P3PerformanceQueue netPlusPerfQueue = new P3PerformanceQueue();

	/*****************************************************
	 * Fonts: D = Dialog, M = Monospaced, size, P = plain / B = bold
	 *****************************************************/
	public static Font D9P = new Font("Dialog", Font.PLAIN, 9);
	public static Font D9B = new Font("Dialog", Font.BOLD, 9);
	public static Font D10P = new Font("Dialog", Font.PLAIN, 10);
	public static Font D10B = new Font("Dialog", Font.BOLD, 10);
	public static Font D11P = new Font("Dialog", Font.PLAIN, 11);
	public static Font D11B = new Font("Dialog", Font.BOLD, 11);
	public static Font D12P = new Font("Dialog", Font.PLAIN, 12);
	public static Font D12B = new Font("Dialog", Font.BOLD, 12);
	public static Font D14P = new Font("Dialog", Font.PLAIN, 14);
	public static Font D14B = new Font("Dialog", Font.BOLD, 14);
	public static Font D16B = new Font("Dialog", Font.BOLD, 16);
	public static Font M10P = new Font("Monospaced", Font.PLAIN, 10);
	public static Font M11P = new Font("Monospaced", Font.PLAIN, 11);
	public static Font M12P = new Font("Monospaced", Font.PLAIN, 12);

	/*****************************************************
	 * Colours
	 *****************************************************/
	public static Color COLOR_DISABLED_TEXT = new Color(96, 96, 96);
	public static Color colorGeneralPanelBG = new Color(236, 240, 245);
	public static Color colorGeneralPanelBG2 = new Color(248, 250, 252);
	public static Color colorGreyf8f8f8 = new Color(0xf8, 0xf8, 0xf8);
	public static Color colorManualBid = new Color(255, 255, 204);
	public static Color colorManualBidSelected = new Color(255, 224, 140);
	public static Color colorMenuBar = new Color(221, 229, 240);
	public static Color colorP3Red = new Color(204, 0, 0);
	public static Color colorQB = new Color(226, 240, 217);
	public static Color colorSearch = new Color(88, 122, 166);
	public static Color colorSearchText = Color.WHITE;
	public static Color colorSelected = new Color(184, 207, 229);
	public static Color colorUnselected = Color.WHITE;
	public static Color darkBlue = new Color(0, 51, 102);
	public static Color pastDueColor = new Color(204, 0, 0);
	public static Color futureDueColor = new Color(0, 102, 0);
	public static Color[] supplier_colors = {
		new Color(0, 102, 204), new Color(204, 0, 0), new Color(0, 153, 51),
		new Color(255, 153, 0), new Color(153, 51, 204), new Color(0, 153, 153),
		new Color(204, 0, 153), new Color(102, 102, 0), new Color(102, 51, 0)
	};

	/*****************************************************
	 * Borders and margins
	 *****************************************************/
	public static Border border = BorderFactory.createEtchedBorder();
	public static Border BORDERS = BorderFactory.createLineBorder(new Color(160, 160, 160));
	public static Insets MARGINS0 = new Insets(0, 0, 0, 0);
	public static Insets MARGINS1 = new Insets(1, 1, 1, 1);
	public static Insets MARGINS2 = new Insets(2, 2, 2, 2);

	/*****************************************************
	 * Number formats (US symbols: the program reads its numbers back with '.')
	 *****************************************************/
	private static final DecimalFormatSymbols US_SYMBOLS = new DecimalFormatSymbols(Locale.US);
	public static NumberFormat moneyFormat = new DecimalFormat("#,##0.00", US_SYMBOLS);
	public static NumberFormat cpuFormat = new DecimalFormat("#,##0.0000", US_SYMBOLS);
	public static NumberFormat precisionFormat = new DecimalFormat("#,##0.00##", US_SYMBOLS);
	public static NumberFormat quantityFormat = new DecimalFormat("#,##0", US_SYMBOLS);
	public static NumberFormat plainFormat = new DecimalFormat("0.#", US_SYMBOLS);
	public static NumberFormat pctFormat = new DecimalFormat("#,##0.0%", US_SYMBOLS);
	public static DecimalFormat pctShortFormat = new DecimalFormat("#,##0%", US_SYMBOLS);
	public static DecimalFormat noCommaFormat = new DecimalFormat("0.00", US_SYMBOLS);
	public static DecimalFormat mweightFormat = new DecimalFormat("#,##0.#", US_SYMBOLS);

	/*****************************************************
	 * Date formats
	 *****************************************************/
	public static SimpleDateFormat simpleDateFormat14 = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat simpleMySQLDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat simpleMySQLDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat simpleUSADateFormat = new SimpleDateFormat("MM/dd/yyyy");
	public static SimpleDateFormat simpleEURDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	public static SimpleDateFormat simpleUSADateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
	public static SimpleDateFormat simpleEURDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static SimpleDateFormat simpleUSACompactDateTimeFormat = new SimpleDateFormat("MM/dd/yy hh:mma");
	public static SimpleDateFormat simpleEURCompactDateTimeFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
	// date-times sent by the P3 servers are in UTC
	public static SimpleDateFormat serverDateTimeFormat = utcFormat("yyyy-MM-dd HH:mm:ss");

	private static SimpleDateFormat utcFormat(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	/*****************************************************
	 * Option lists (combo boxes, enumerated table values)
	 *****************************************************/
	// measurement system, index = METRIC 0 inches, 1 cm, 2 mm (3-5: same units, height first)
	public static String[] optsmet = { "English (inches)", "Metric (cm)", "Metric (mm)" };
	// dimension order, index 1 = the "H" variants of the metric flag
	public static Object[] optsord = { "Width x Height", "Height x Width" };
	// date format, index 1 = European (general flag DATEFORMAT = 'Y')
	public static Object[] optsDatefmt = { "MM/DD/YYYY (USA)", "DD/MM/YYYY (Europe)" };
	// spec type combo; Job_Record_Data.setSpecType reads "flexi" / "multi" from the label
	public static String[] optsSpecTypes = { "Detailed Spec", "Flexi Spec", "Multi-Item Spec" };
	// JOBACT 0 / 1
	public static String[] optsJobAI = { "Inactive", "Active" };
	public static String[] ACTIVE_LABELS = { "Inactive", "Active" };
	// bid award status BDAWARD 0..2 (Data_RFQ_Bid OPENBID, WINNINGBID, LOSINGBID)
	public static String[] optsJobBS = { "Open", "Awarded", "Declined" };
	// XNEEDQDATE 0 open / 1 closed
	public static String[] optsDateOC = { "Open", "Closed" };
	// XTOPRNDATE, XPROOFDATE, XDUEDATE 0 anticipated / 1 final
	public static String[] optsDateAF = { Job_Record_Data.DATE_ANTICIPATED, Job_Record_Data.DATE_ACTUAL };
	// on-time columns
	public static String[] optsDateEOL = { "Early", "On Time", "Late" };
	// values offered for the numeric column filters
	public static String[] numericOpts = { "0", "1", "2", "3", "5", "10", "100", "1000", "10000" };
	// custom report field test operator, index = ColumnInfo.ccTESTOPERATOR
	public static Object[] operatorsList = { "(no test)", "Contains", "Does Not Contain", "Matches" };

	// currencies: optsCur, optsCurISO and optsCurSymMap run in parallel
	public static String[] optsCur = {
		"US dollar", "Euro", "Pound sterling", "Canadian dollar", "Australian dollar",
		"New Zealand dollar", "Japanese yen", "Swiss franc", "Swedish krona", "Norwegian krone",
		"Danish krone", "Mexican peso", "Brazilian real", "Chinese yuan renminbi", "Hong Kong dollar",
		"Singapore dollar", "Indian rupee", "South African rand", "South Korean won", "Russian rouble",
		"Polish zloty", "Czech koruna", "Hungarian forint", "Israeli new shekel", "Turkish lira",
		"Thai baht", "Malaysian ringgit", "Philippine peso", "Indonesian rupiah", "UAE dirham",
		"Saudi riyal", "Argentine peso", "Chilean peso", "Colombian peso"
	};
	public static Object[] optsCurISO = {
		"USD", "EUR", "GBP", "CAD", "AUD",
		"NZD", "JPY", "CHF", "SEK", "NOK",
		"DKK", "MXN", "BRL", "CNY", "HKD",
		"SGD", "INR", "ZAR", "KRW", "RUB",
		"PLN", "CZK", "HUF", "ILS", "TRY",
		"THB", "MYR", "PHP", "IDR", "AED",
		"SAR", "ARS", "CLP", "COP"
	};
	public static String[] optsCurSymMap = {
		"$", "\u20ac", "\u00a3", "$", "$",
		"$", "\u00a5", "CHF", "kr", "kr",
		"kr", "$", "R$", "\u00a5", "$",
		"$", "\u20b9", "R", "\u20a9", "\u20bd",
		"z\u0142", "K\u010d", "Ft", "\u20aa", "\u20ba",
		"\u0e3f", "RM", "\u20b1", "Rp", "AED",
		"SAR", "$", "$", "$"
	};
	// the distinct symbols, for the symbol combo boxes
	public static Object[] optsCursym = {
		"$", "\u20ac", "\u00a3", "\u00a5", "CHF", "kr", "R$", "\u20b9", "R", "\u20a9", "\u20bd",
		"z\u0142", "K\u010d", "Ft", "\u20aa", "\u20ba", "\u0e3f", "RM", "\u20b1", "Rp", "AED", "SAR"
	};

	/*****************************************************
	 * Layout helpers - the containers mostly use a null layout
	 *****************************************************/

	/** add comp to cont with the font (if not null) and visibility, as sized by cont's layout */
	public static void p3init(JComponent comp, Container cont, boolean visible, Font font) {
		if (font != null) comp.setFont(font);
		comp.setVisible(visible);
		cont.add(comp);
	}

	/** add comp to the (null layout) cont at x, y with size width x height */
	public static void p3init(JComponent comp, Container cont, boolean visible, Font font,
			int width, int height, int x, int y) {
		if (font != null) comp.setFont(font);
		comp.setBounds(x, y, width, height);
		comp.setVisible(visible);
		cont.add(comp);
	}

	/** add comp to a box-layout cont with minimum, preferred and maximum sizes and X alignment */
	public static void p3init(JComponent comp, Container cont, boolean visible, Font font,
			int minW, int minH, int prefW, int prefH, int maxW, int maxH, float alignX) {
		if (font != null) comp.setFont(font);
		comp.setMinimumSize(new Dimension(minW, minH));
		comp.setPreferredSize(new Dimension(prefW, prefH));
		comp.setMaximumSize(new Dimension(maxW, maxH));
		comp.setAlignmentX(alignX);
		comp.setVisible(visible);
		cont.add(comp);
	}

	/** same as above with the panel first; the component is shown */
	public static void p3init(JPanel cont, JComponent comp, Font font,
			int minW, int minH, int prefW, int prefH, int maxW, int maxH, float alignX) {
		p3init(comp, cont, true, font, minW, minH, prefW, prefH, maxW, maxH, alignX);
	}

	/** add comp to a box-layout panel at a fixed size */
	public static void p3init(JPanel cont, int width, int height, JComponent comp) {
		Dimension d = new Dimension(width, height);
		comp.setMinimumSize(d);
		comp.setPreferredSize(d);
		comp.setMaximumSize(d);
		cont.add(comp);
	}

	/** common set-up of the text areas used as text boxes */
	public static void initTextAreaSettings(JTextArea ta, boolean lineWrap, boolean wrapStyleWord,
			boolean editable, int tabSize, Insets margin, Color background, Font font) {
		ta.setLineWrap(lineWrap);
		ta.setWrapStyleWord(wrapStyleWord);
		ta.setEditable(editable);
		ta.setTabSize(tabSize);
		if (margin != null) ta.setMargin(margin);
		if (background != null) ta.setBackground(background);
		if (font != null) ta.setFont(font);
	}

	/** on the Mac the focus is lost when a dialog closes: hand it back to the main window */
	public static void osxKludge() {
		if (!isMac || mainFrameHome == null) return;
		mainFrameHome.toFront();
		mainFrameHome.requestFocus();
	}

	/*****************************************************
	 * Parent window look-ups
	 *****************************************************/

	// next container up; popup menus lead back to the component that opened them
	private static Component parentOf(Component c) {
		if (c instanceof JPopupMenu) {
			Component invoker = ((JPopupMenu) c).getInvoker();
			if (invoker != null) return invoker;
		}
		return c.getParent();
	}

	/** the dialog holding c (c itself if it is one), or null */
	public static Dialog getParentDialog(Component c) {
		for (Component p = c; p != null; p = parentOf(p)) {
			if (p instanceof Dialog) return (Dialog) p;
		}
		return null;
	}

	/** the window holding c (c itself if it is one); the main window if c is not in one */
	public static Window getParentWindow(Component c) {
		for (Component p = c; p != null; p = parentOf(p)) {
			if (p instanceof Window) return (Window) p;
		}
		return mainFrameHome;
	}

	/** the frame holding c, passing dialogs to their owners; the main window if none */
	public static Frame getParentFrame(Container c) {
		for (Component p = c; p != null; p = parentOf(p)) {
			if (p instanceof Frame) return (Frame) p;
		}
		return mainFrameHome;
	}

	/** the application's frame */
	public static Frame getAppFrame() {
		if (mainFrameHome != null) return mainFrameHome;
		if (isApplet && ourapplet != null) {
			Frame f = getParentFrame(ourapplet);
			if (f != null) return f;
		}
		return JOptionPane.getRootFrame();
	}

	/*****************************************************
	 * Start-up splash and main window
	 *****************************************************/

	/** show the start-up step on the splash progress bar */
	public static void updateSplashMessage(String message, int percent) {
		if (splash_PBar == null) return;
		splash_PBar.setValue(percent);
		splash_PBar.setString(message);
		splash_PBar.paintImmediately(0, 0, splash_PBar.getWidth(), splash_PBar.getHeight());
	}

	/** the brand image of the splash: -splashurl / applet image, the packaged image, or a drawn one */
	public static ImageIcon getSplashImageIcon(Container c) {
		ImageIcon icon = null;
		if (applet_splashurl != null && !applet_splashurl.isEmpty()) {
			try {
				icon = new ImageIcon(new URL(applet_splashurl));
			} catch (Exception e) {
				icon = null;
			}
		}
		if (!isLoaded(icon)) {
			URL res = Global.class.getClassLoader().getResource("Images/P3Splash.jpg");
			icon = res == null ? null : new ImageIcon(res);
		}
		if (!isLoaded(icon)) {
			icon = new ImageIcon(drawSplashImage());
		}
		return icon;
	}

	private static boolean isLoaded(ImageIcon icon) {
		return icon != null && icon.getImageLoadStatus() == MediaTracker.COMPLETE && icon.getIconWidth() > 0;
	}

	private static BufferedImage drawSplashImage() {
		int w = 380, h = 200;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(colorSearch);
		g.fillRect(0, h - 12, w, 12);
		g.setColor(darkBlue);
		g.setFont(new Font("Dialog", Font.BOLD, 36));
		FontMetrics fm = g.getFontMetrics();
		g.drawString(mainAppName, (w - fm.stringWidth(mainAppName)) / 2, h / 2);
		g.setFont(D12P);
		fm = g.getFontMetrics();
		String sub = "Print Procurement";
		g.drawString(sub, (w - fm.stringWidth(sub)) / 2, h / 2 + 30);
		g.dispose();
		return img;
	}

	/** title of the main window: application, user and the mode we run in */
	public static void setTitle(Data_User_Settings user) {
		Frame f = getAppFrame();
		if (f == null || user == null) return;
		String title = mainAppName + " - " + user.user_Email;
		if (BackupRecoveryMode) title += " - " + BackupRecoveryModeTerm + " Mode";
		if (restrict) title += " - Safe Mode";
		f.setTitle(title);
	}

	/** leave the program (login failures etc.); nothing is saved here */
	public static void exitApp(int status) {
		if (mainFrameHome != null) mainFrameHome.dispose();
		System.exit(status);
	}

	/** open url in the program's own browser window (Control_Browser_Panel in a Print_Dialog) */
	public static void openP3Browser(Window owner, final String url, boolean modal, String title, Dimension size) {
		if (url == null || url.trim().isEmpty()) {
			JOptionPane.showMessageDialog(owner, "No web address is set for this page.", title,
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		Print_Dialog pd = new Print_Dialog(owner, Control_Browser_Panel.BROWSER_VIEW) {
			@Override
			protected void openedWindow() {
				super.openedWindow();
				final Control_Browser_Panel viewer = docViewerPanel;
				viewer.jTFURL.setText(url.trim());
				new SwingWorker<Boolean, Void>() {
					@Override
					public Boolean doInBackground() {
						viewer.loadURL();
						return true;
					}
				}.execute();
			}
		};
		pd.setTitle(title);
		pd.setModal(modal);
		if (size != null) pd.setSize(size);
		pd.setLocationRelativeTo(owner);
		pd.setVisible(true);
	}

	/*****************************************************
	 * Version
	 *****************************************************/

	private static String releaseText = null;

	/** release text: 'f' the frozen release, otherwise the build time stamp of the program
	 *  (the frozen release when the build time can't be read) */
	public static String getReleaseText(char reltyp) {
		if (reltyp == 'f') return ReleaseVersionVars.getCurrentRelease('f');
		if (releaseText == null) {
			String rel = ReleaseVersionVars.getCurrentRelease(reltyp);
			if (rel == null || rel.endsWith("Error")) rel = ReleaseVersionVars.getCurrentRelease('f');
			releaseText = rel;
		}
		return releaseText;
	}

	/** true if version (of a file, or offered by the server) is later than ours */
	public static boolean isNewerVersion(String version) {
		if (version == null) return false;
		version = version.trim();
		if (version.isEmpty() || p3eVersion == null) return false;
		boolean theirsIsDate = version.matches("^\\d{4}-\\d{2}-\\d{2}.*");
		boolean oursIsDate = p3eVersion.matches("^\\d{4}-\\d{2}-\\d{2}.*");
		if (theirsIsDate != oursIsDate) return theirsIsDate;	// dated releases follow the old 4.0J codes
		return version.compareTo(p3eVersion) > 0;
	}

	/*****************************************************
	 * Server helpers
	 *****************************************************/

	/** Authorization header for the P3 portal / API: Basic with the user's email and password
	 *  (web launched: the login of the launch / login dialog) */
	public static String getPortalAuthorizationString() {
		String email = applet_email;
		String password = applet_password;
		// web launched: the login's own e-mail and password; the settings are read only after the login
		if (!isWebLaunched || email == null || email.isEmpty()) {
			Data_User_Settings user = Data_User_Settings.get_Pointer();
			if (user != null) {
				email = user.user_Email;
				password = user.user_Password;
			}
		}
		String creds = (email == null ? "" : email) + ":" + (password == null ? "" : password);
		return "Basic " + java.util.Base64.getEncoder().encodeToString(creds.getBytes(StandardCharsets.UTF_8));
	}

	/** web page for buying a license, on the license server's host */
	public static String getOrderURLText(Data_User_Settings user) {
		String base = user.getLicURL();
		try {
			URL u = new URL(base);
			base = u.getProtocol() + "://" + u.getAuthority() + "/";
		} catch (Exception e) {
			if (!base.endsWith("/")) base += "/";
		}
		try {
			return base + "BuyLicense.php?i=" + URLEncoder.encode(user.custid, "UTF-8")
					+ "&e=" + URLEncoder.encode(user.user_Email, "UTF-8");
		} catch (Exception e) {
			return base + "BuyLicense.php";
		}
	}

	/** server (UTC) date-time text shown in the user's format; the text as is if it can't be read */
	public static String localizeServerDateString(String serverDate, SimpleDateFormat userFormat) {
		if (serverDate == null || serverDate.trim().isEmpty()) return "";
		// "yyyy-MM-dd HH:mm:ss", also in the ISO form "yyyy-MM-ddTHH:mm:ss[.fff][Z]"
		String s = serverDate.trim().replace('T', ' ');
		if (s.length() > 19) s = s.substring(0, 19);
		try {
			Date d;
			synchronized (serverDateTimeFormat) {
				d = serverDateTimeFormat.parse(s);
			}
			return userFormat.format(d);
		} catch (Exception e) {
			return serverDate;
		}
	}

	/*****************************************************
	 * Paper and units
	 *****************************************************/

	/** METRIC 0 and 3 are inches, the others metric */
	public static boolean isMetric(int measurementSystem) {
		return measurementSystem != 0 && measurementSystem != 3;
	}

	public static String getLengthUnitLabel(int measurementSystem) {
		switch (measurementSystem) {
			case 1:
			case 4:
				return "cm";
			case 2:
			case 5:
				return "mm";
			default:
				return "in";
		}
	}

	public static String getWeightUnitLabel(int measurementSystem) {
		return isMetric(measurementSystem) ? "kg" : "lbs";
	}

	/** a standard sheet size, length (short side) x width, in the units of the list */
	public static class PaperSize {
		String name;
		String length;
		String width;
		String units;

		PaperSize(String name, String length, String width, String units) {
			this.name = name;
			this.length = length;
			this.width = width;
			this.units = units;
		}

		@Override
		public String toString() {
			String size = length + " x " + width + " " + units;
			return name.isEmpty() ? size : name + "  (" + size + ")";
		}
	}

	private static final String[][] US_SHEETS = {
		{ "Letter", "8.5", "11" }, { "Legal", "8.5", "14" }, { "Tabloid", "11", "17" },
		{ "", "12", "18" }, { "", "17", "22" }, { "", "19", "25" }, { "", "20", "26" },
		{ "", "23", "29" }, { "", "23", "35" }, { "", "25", "38" }, { "", "26", "40" }, { "", "28", "40" }
	};
	private static final String[][] METRIC_SHEETS_MM = {
		{ "A4", "210", "297" }, { "A3", "297", "420" }, { "SRA3", "320", "450" }, { "A2", "420", "594" },
		{ "SRA2", "450", "640" }, { "B2", "500", "707" }, { "A1", "594", "841" }, { "SRA1", "640", "900" },
		{ "B1", "707", "1000" }, { "A0", "841", "1189" }, { "SRA0", "900", "1280" }
	};

	/** standard sheet sizes for the length units "in", "cm" or "mm" */
	public static ArrayList<PaperSize> getPaperSizes(String lengthUnits) {
		ArrayList<PaperSize> sizes = new ArrayList<>();
		if ("mm".equals(lengthUnits) || "cm".equals(lengthUnits)) {
			boolean cm = "cm".equals(lengthUnits);
			for (String[] s : METRIC_SHEETS_MM) {
				String l = cm ? new BigDecimal(s[1]).movePointLeft(1).stripTrailingZeros().toPlainString() : s[1];
				String w = cm ? new BigDecimal(s[2]).movePointLeft(1).stripTrailingZeros().toPlainString() : s[2];
				sizes.add(new PaperSize(s[0], l, w, lengthUnits));
			}
		} else {
			for (String[] s : US_SHEETS) {
				sizes.add(new PaperSize(s[0], s[1], s[2], "in"));
			}
		}
		return sizes;
	}

	// basis weights as "<weight># <stock type>" (stock types of Data_TablePapers.basisTypes)
	private static final String[] US_WEIGHTS = {
		"20# Bond", "24# Bond", "28# Bond", "50# Text", "60# Text", "70# Text", "80# Text", "100# Text",
		"65# Cover", "80# Cover", "100# Cover", "110# Index", "140# Index"
	};
	// the same in gsm (basis weight x Data_TablePapers.gsmConversions of the stock type)
	private static final double[] US_WEIGHTS_GSM = {
		75.2, 90.2, 105.3, 74.0, 88.8, 103.6, 118.4, 148.0,
		175.8, 216.3, 270.4, 198.9, 253.1
	};
	private static final int[] GSM_WEIGHTS = { 60, 70, 80, 90, 100, 115, 130, 150, 170, 200, 250, 300, 350 };

	/** common paper weights: gsm for metric, basis weights otherwise */
	public static ArrayList<String> getPaperWeightsList(boolean metric) {
		ArrayList<String> list = new ArrayList<>();
		if (metric) {
			for (int gsm : GSM_WEIGHTS) list.add(gsm + " gsm");
		} else {
			for (String w : US_WEIGHTS) list.add(w);
		}
		return list;
	}

	/** the common paper weights of both lists mapped to grams per square meter */
	public static TreeMap getPaperWeightMap() {
		TreeMap<String, Double> map = new TreeMap<>();
		for (int gsm : GSM_WEIGHTS) map.put(gsm + " gsm", (double) gsm);
		for (int i = 0; i < US_WEIGHTS.length; i++) map.put(US_WEIGHTS[i], US_WEIGHTS_GSM[i]);
		return map;
	}

	/*****************************************************
	 * Utilities
	 *****************************************************/

	public static String booleanToYN(boolean b) {
		return b ? "Y" : "N";
	}

	public static boolean YNToBoolean(String s) {
		return s != null && s.trim().equalsIgnoreCase("Y");
	}

	public static int booleanTo10(boolean b) {
		return b ? 1 : 0;
	}

	public static long getNowInSecs() {
		return System.currentTimeMillis() / 1000L;
	}

	/** value rounded half up to the given number of decimals, as text */
	public static String round(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/** currency ISO code for a currency label of optsCur, "" if unknown */
	public static String getCurrencyISOCodeFor(String label) {
		if (label == null) return "";
		String l = label.trim();
		for (int i = 0; i < optsCur.length; i++) {
			if (optsCur[i].equalsIgnoreCase(l)) return optsCurISO[i].toString();
		}
		return "";
	}

	// marks encrypt() output, so that a password typed into a settings file by hand is read as it is
	private static final String CRYPT_MARK = "~";

	/** text scrambled with key, as "~" and hex digits (stored passwords); decrypt() reverses it */
	public static String encrypt(String text, String key) {
		if (text == null || text.isEmpty()) return "";
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		byte[] k = keyBytes(key);
		StringBuilder sb = new StringBuilder(CRYPT_MARK);
		for (int i = 0; i < data.length; i++) {
			int b = (data[i] ^ k[i % k.length] ^ (i * 31)) & 0xff;
			sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/** reverse of encrypt(); text that is not encrypt() output is returned as it is */
	public static String decrypt(String text, String key) {
		if (text == null || text.isEmpty()) return "";
		String hex = text.trim();
		if (!hex.startsWith(CRYPT_MARK)) return text;
		hex = hex.substring(CRYPT_MARK.length());
		if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) return text;
		byte[] k = keyBytes(key);
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int b = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			data[i] = (byte) (b ^ k[i % k.length] ^ (i * 31));
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	private static byte[] keyBytes(String key) {
		return (key == null || key.isEmpty() ? "P3" : key).getBytes(StandardCharsets.UTF_8);
	}
}
