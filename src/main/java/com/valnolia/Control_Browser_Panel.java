package com.valnolia;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.SavePageType;
import com.teamdev.jxbrowser.browser.callback.PrintCallback;
import com.teamdev.jxbrowser.browser.callback.PrintHtmlCallback;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.download.Download;
import com.teamdev.jxbrowser.download.DownloadTarget;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.logging.Level;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadStarted;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.print.Capabilities;
import com.teamdev.jxbrowser.print.DuplexMode;
import com.teamdev.jxbrowser.print.Orientation;
import com.teamdev.jxbrowser.print.PdfPrinter;
import com.teamdev.jxbrowser.print.PrintJob;
import com.teamdev.jxbrowser.print.Printers;
import com.teamdev.jxbrowser.print.SystemPrinter;
import com.teamdev.jxbrowser.print.event.PrintCompleted;
import com.teamdev.jxbrowser.view.swing.BrowserView;
import com.teamdev.jxbrowser.zoom.Zoom;
import com.teamdev.jxbrowser.zoom.ZoomLevel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/**
 * This Class is the Browser Preview Control Panel for P3 Documents.
 * 
 * -- static startBrowserEngine() loads the engine and other essentials needed
 * for displaying the documents - one viewer panel is kept for each view type
 * 
 */
public class Control_Browser_Panel extends JPanel {

	private static final Data_User_Settings USER = Data_User_Settings.get_Pointer();

	// @formatter:off
	// THESE ZOOM VALUES ARE THE DEFAULT VALUES
	private static final ZoomLevel[] ZOOMDEFAULTS = {		// docv		type of browser-window
			ZoomLevel.P_50,										// doc viewer		PRINT_PREVIEW
			ZoomLevel.P_90,										// doc viewer		BROWSER_VIEW
			ZoomLevel.P_50,										// doc viewer		PROPOSAL_VIEW
			ZoomLevel.P_50,										// doc viewer		INVOICE_VIEW
			ZoomLevel.P_50,										// doc viewer		REPORTS_VIEW
			ZoomLevel.P_50,										// doc viewer		RFQ_VIEW
			ZoomLevel.P_50,										// doc viewer		PO_VIEW
			ZoomLevel.P_50,										// doc viewer		JOB_RPTS_VIEW
	};
	// NEXT LINE IS WRITABLE COPY OF ABOVE
	private static ZoomLevel[] zoomLevels = {ZoomLevel.P_50, ZoomLevel.P_90, ZoomLevel.P_50,
								ZoomLevel.P_50, ZoomLevel.P_50, ZoomLevel.P_50, ZoomLevel.P_50,
								ZoomLevel.P_50,};
	
	private final static Control_Browser_Panel[] DOCVIEWERS = new Control_Browser_Panel[8];
	
	private static Engine engine;	// only one instance per app
	// @formatter:on

	// these values go in toggle mode variable
	private final static int PREVIEW = 0;	// keep this 0 	// show as preview panel
	private final static int DIRECT = 1;		// keep this 1	// show a wide-open panel
	public final static int SETTINGS = 2;		// settings panel

	// instance variables (one for each window)
	private Browser browser;
	private Navigation navigator;
	private BrowserView view;
	private Zoom zoomer;
	private int mode = PREVIEW;

	public boolean loggingOn = false;
	
	// GUI Components for Button Bar Buttons of Content Pane
	private static final Point BTTP = new Point(15, -20); // tool tip position override for most buttons
	JButton jBBigger = new JButton("  +  ") {
		@Override
		public Point getToolTipLocation(MouseEvent e) {
			return BTTP;
		}
	};
	JButton jBSmaller = new JButton("  -  ") {
		@Override
		public Point getToolTipLocation(MouseEvent e) {
			return BTTP;
		}
	};
	JButton jBFwrd = new JButton(" \u25BA ") {
		@Override
		public Point getToolTipLocation(MouseEvent e) {
			return BTTP;
		}
	};
	JButton jBReload = new JButton(" \u21BB ") {
		@Override
		public Point getToolTipLocation(MouseEvent e) {
			return BTTP;
		}
	};
	JButton jBBack = new JButton(" \u25C4 ") {
		@Override
		public Point getToolTipLocation(MouseEvent e) {
			return BTTP;
		}
	};
	JTextField jTFURL = new JTextField();

	JButton jBCSV = new JButton("CSV File");
	JButton jBWord = new JButton(".doc File");
	JButton jBSpreadsheet = new JButton("SpreadSheet");
	JButton jBPrint = new JButton("  Print   ");
	JPopupMenu jMPrint = new JPopupMenu("Print");
	JMenuItem jMIPreview = new JMenuItem("Print Preview");
	JMenuItem jMIPrint = new JMenuItem("Print");
	JMenuItem jMIDirect = new JMenuItem("Print Direct");
	JMenuItem jMIVIB = new JMenuItem("View In External Browser");
	
	JButton jBPDF = new JButton("   PDF    ");
	JPopupMenu jMPDF = new JPopupMenu("PDF");
	JMenuItem jMISavePDF = new JMenuItem("Save PDF");
	JMenuItem jMIViewPDF = new JMenuItem("View PDF");
	
	JButton jBEmail = new JButton("Send Email");
	JButton jBExcel = new JButton("Spreadsheet");
	BoxLayout panelLO = new BoxLayout(this, BoxLayout.PAGE_AXIS);
	Box jPBtnBar = Box.createHorizontalBox();

	private String documentName = "DocumentName";
	boolean landscapeMode = false;

	// Print and Save PDF tracking variables
	boolean savePDFFile = false;
	boolean confirmPDFSaved = false;
	boolean showPDFFile = false;
	boolean sendEmail = false;
	boolean noAttachment = false;
	Object dataFile;
	int docType;
	boolean[] reportVars;
	P3HTML.WebPageDocument docPage;
	String recipient;
	boolean emailSent = false;
	// target file of the PDF printer, also used as the email attachment
	File pdfFile;

	// Specifics for each window
	Component filler = Box.createHorizontalGlue();
	Font btnFont = Global.D11P;
	boolean browsingDisabled = false;


	// Viewer slots, passed to getDocViewer(); the first three also serve as print types
	public final static int	PRINT_PREVIEW = 0;
	public final static int	BROWSER_VIEW = 1;
	public final static int PROPOSAL_VIEW = 2;
	public final static int INVOICE_VIEW = 3;
	public final static int REPORTS_VIEW = 4;
	public final static int RFQ_VIEW = 5;
	public final static int PO_VIEW = 6;
	public final static int JOB_RPTS_VIEW = 7;
	int showPrintPreview = PRINT_PREVIEW;	//unless set otherwise before printing
	boolean portraitMode = true;					// this is default state, unless set otherwise
	
	// THE FOLLOWING ARE DIALOGUES THAT CAN HAVE REPORTS SENT DIRECTLY TO EMAIL
	// PROCESSING OUT FROM THEM
	Project_Manager_Dialog projectManager = null;
	Job_Record_Master_Dialog jobManager = null;
	RateCard_Manager_Dialog rcManager = null;
		 

	// STATIC CONTROLS - ENGINE & OTHER THINGS NEEDED BY THE CLASS

	public static void startBrowserEngine() {
		for (int i = 0; i < DOCVIEWERS.length; i++) {
			// clear any existing viewers
			restartDocViewer(i);
		}
		
		// license key for the browser engine
		System.setProperty("jxbrowser.license.key",
				"YOUR_JXBROWSER_LICENSE_KEY");

		
		Logger.level(Level.WARNING);
		engine = Engine.newInstance(
				EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED).language(Language.ENGLISH_US).build());
		
		// SET ZOOM LEVELS FOR FORMS SPECIFICALLY OTHER THAN DEFAULT
	// SEE ZOOM LEVEL RECORD FIELDS BACK IN THE USER FILE - AND OVERRIDE DEFAULT HERE WITH THOSE AS NEEDED
			// PROJECT MANAGER - PROPOSAL ZOOM
		setZoomLevelForUser(PROPOSAL_VIEW, "ProjectManagerProposalZoom");
			// PROJECT MANAGER - INVOICE ZOOM
		setZoomLevelForUser(INVOICE_VIEW, "ProjectManagerInvoiceZoom");
			// JOB RECORD MANAGER - RFQ ZOOM
		setZoomLevelForUser(RFQ_VIEW, "JobManagerRFQZoom");
			// JOB RECORD MANAGER - ORDER ZOOM
		setZoomLevelForUser(PO_VIEW, "JobManagerOrderZoom");
	}

	private static void setZoomLevelForUser(int userformType, String fieldName) {
		double d = P3Util.stringToDouble(USER.getUserRecordValue(fieldName));
		if (d != 0)  zoomLevels[userformType] = ZoomLevel.of(d);
	}
	
	
	// CONSTRUCTOR & SUPPORT

	// LEAVE THIS CONSTRUCTOR PRIVATELY CALLABLE

	private Control_Browser_Panel(int mode) {
		super();
		this.mode = mode;

		super.setLayout(panelLO);
		super.setVisible(true);
		super.setMinimumSize(new Dimension(555, 500));
		super.setPreferredSize(new Dimension(555, 500));
		super.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

		// the button bar is hidden again if the browser can't be created
		jPBtnBar.setVisible(true);
		super.add(jPBtnBar);

		try {
			view = BrowserView.newInstance(getBrowser());
			view.setBorder(Global.BORDERS);
			super.add(view);
		} catch (Exception e) {
			jPBtnBar.setVisible(false);
			super.add(new JLabel("Exception Creating Document Preview. Please close window and try again.", SwingConstants.CENTER));
			super.setBorder(Global.BORDERS);
			new Exception_Dialog(Global.getParentWindow(jPBtnBar), e, "Exception Creating Browser");
			return;
		}

		// CREATE THE GUI
		jBBigger.setMargin(Global.MARGINS0);
		jBSmaller.setMargin(Global.MARGINS0);
		jBSpreadsheet.setMargin(Global.MARGINS2);
		jBCSV.setMargin(Global.MARGINS2);
		jBWord.setMargin(Global.MARGINS2);
		jBPrint.setMargin(Global.MARGINS2);
		jBPDF.setMargin(Global.MARGINS2);
		jBEmail.setMargin(Global.MARGINS2);
		jBExcel.setMargin(Global.MARGINS2);
		jBFwrd.setMargin(Global.MARGINS2);
		jBReload.setMargin(Global.MARGINS0);
		jBBack.setMargin(Global.MARGINS2);
		jMIVIB.setMargin(Global.MARGINS2);

		jBBigger.setToolTipText("Zoom In");
		jBSmaller.setToolTipText("Zoom Out");
		jBFwrd.setToolTipText("Forward one page");
		jBReload.setToolTipText("Reload current page");
		jBBack.setToolTipText("Back one page");

		Global.p3init(jBBigger, jPBtnBar, true, Global.D14B);
		Global.p3init(jBSmaller, jPBtnBar, true, Global.D14B);
		jPBtnBar.add(Box.createHorizontalStrut(5));
		jPBtnBar.add(filler);
		Global.p3init(jBBack, jPBtnBar, false, btnFont);
		Global.p3init(jBReload, jPBtnBar, false, Global.D14B);
		Global.p3init(jBFwrd, jPBtnBar, false, btnFont);
		jPBtnBar.add(Box.createHorizontalStrut(5));
		Global.p3init(jTFURL, jPBtnBar, false, btnFont, 100, 20, 1000, 25, 1000, 25, 2);

		jPBtnBar.add(Box.createHorizontalStrut(5));
		jBBigger.setFont(Global.D14B);
		jBSmaller.setFont(Global.D14B);
		Global.p3init(jBWord, jPBtnBar, false, btnFont);
		Global.p3init(jBCSV, jPBtnBar, false, btnFont);
		Global.p3init(jBSpreadsheet, jPBtnBar, false, btnFont);
		Global.p3init(jBPrint, jPBtnBar, true, btnFont);
		Global.p3init(jBPDF, jPBtnBar, true, btnFont);
		Global.p3init(jBEmail, jPBtnBar, false, btnFont);
		Global.p3init(jBExcel, jPBtnBar, false, btnFont);
		
		jMPrint.add(jMIPreview);
		jMPrint.add(jMIPrint);
		jMPrint.add(jMIVIB);
		jBPrint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (jMPrint.isShowing()) {
					jMPrint.setVisible(false);
				} else {
					jMPrint.show(jBPrint, 0, jBPrint.getHeight());
					jMPrint.requestFocus();
				}
			}
		});
		jMPrint.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent f) {
				jMPrint.setVisible(false);
			}
		});
		
		jMPDF.add(jMISavePDF);
		jMPDF.add(jMIViewPDF);
		jBPDF.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (jMPDF.isShowing()) {
					jMPDF.setVisible(false);
				} else {
					jMPDF.show(jBPDF, 0, jBPDF.getHeight());
					jMPDF.requestFocus();
				}
			}
		});
		jMPDF.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent f) {
				jMPDF.setVisible(false);
			}
		});

		jTFURL.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				loadURL();
			}
		});
		jBFwrd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				goForward();
			}
		});
		jBReload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				reload();
			}
		});
		jBBack.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				goBack();
			}
		});
		jBBigger.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				zoomIn();
			}
		});
		jBSmaller.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				zoomOut();
			}
		});
		jMIVIB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				viewInBrowser();
			}
		});
		
		// alternatives for redirecting the default print function
		jMIPreview.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				print(PRINT_PREVIEW);
			}
		});
		jMIDirect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				print(BROWSER_VIEW);
			}
		});
		jMIPrint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				print(PROPOSAL_VIEW);
			}
		});
		
		jMIViewPDF.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				makePDF(false, true, false, dataFile, docType, docPage, "");
			}
		});
		jMISavePDF.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				makePDF(true, false, false, dataFile, docType, docPage, "");
			}
		});

		jBEmail.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				makePDF(false, false, true, dataFile, docType, docPage, recipient);
			}
		});
		
		super.setBorder(Global.border);
		filler.setVisible(mode != DIRECT);
		jBPDF.setVisible(mode != DIRECT);
		jBPrint.setVisible(true);
		jBEmail.setVisible(mode != DIRECT);
		jBFwrd.setVisible(mode == DIRECT);
		jBReload.setVisible(mode == DIRECT);
		jBBack.setVisible(mode == DIRECT);
		jTFURL.setVisible(mode == DIRECT);

		browsingDisabled = (mode != DIRECT);

		
		// install download handler to collect files from browser views
		// and also open them for the user
		  browser.set(StartDownloadCallback.class, (params, tell) -> {
		    Download download = params.download();
		    DownloadTarget downloadTarget = download.target();
		    
		    // Store all downloaded files in the local temp folder
		    Path destination = Paths.get(Data_User_Settings.get_Pointer().getLocalTempDir(),
		    																							downloadTarget.suggestedFileName());

		    try {
		      tell.download(destination);
	        Desktop.getDesktop().open(destination.toFile());
	      } catch (Exception ignore) {}
		  });
		
		super.validate();
	}
	
	// SUPPORT METHODS
	
	private void viewInBrowser() {
		File f = P3Util.getWritableFileInFolder(USER.getLocalTempDir(), 
																						documentName, "html");
		f.deleteOnExit();
		
		// current temporary location of resources created by JxBrowser for saved pages
		Path path = Paths.get(USER.getLocalTempDir());
		Path file = path.resolve(f.getName());
		Path directory = path.resolve("resources_dir");
		
		// only save if not the direct (external) browser
		if (mode != DIRECT) { // DIRECT by-passes the capability to show just the HTML
      new SwingWorker<Boolean, Boolean>() {
        @Override
        public Boolean doInBackground() {
          boolean ok = browser.saveWebPage(
                      	file, directory, SavePageType.ONLY_HTML);
          if (ok) {
            System.out.println("The web page has been saved to: " + file);
          } else {
            System.out.println("Failed to save the web page to: " + file);
          }
          return ok;
        }

        @Override
        public void done() {
            // Retry opening the saved page every 100 ms until it succeeds
            // or has failed more than 10 times
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
            	int exceptionCount = 0;

							@Override
            	public void run() {
            		try {
            			Desktop.getDesktop().browse(file.toUri());
            			timer.cancel();
            		} catch (Exception e) {
            			System.out.println("Exception # " + exceptionCount + " Message: " + e.getMessage());
            			if (exceptionCount++ > 10) {
            					// too many tries - stop and show the exception
            				timer.cancel();
               		new Exception_Dialog(Global.getParentWindow(jBBigger), e, "Opening In External Browser: after " +10+ " tries");
            			}
            		}
            	}
            }, 50, 100); // start-delay, intervals in milliseconds
        }
    }.execute();

		}
	}
	
	
	public static Control_Browser_Panel getDocViewer(int mode) {
		if (DOCVIEWERS[mode] == null)
			DOCVIEWERS[mode] = new Control_Browser_Panel(mode);
		return DOCVIEWERS[mode];
	}
	public static void restartDocViewer(int mode) {
		if (DOCVIEWERS[mode] != null) {
			DOCVIEWERS[mode] = null;
		}
		DOCVIEWERS[mode] = null;
	}


	// Return the viewer's browser, if it's available
	// if not, create one and return it
	
	private Browser getBrowser() throws Exception {
		if ( ! loggingOn && ! Data_User_Settings.getEnterpriseString("BrowserLogging").isEmpty())
			turnLoggingOn();

		// the engine may be closed and need to reset this
		if (engine == null || engine.isClosed())
			try { startBrowserEngine(); } catch (Exception e) {  e.printStackTrace(); throw e; }

		
		if (browser != null && ! browser.isClosed())  return browser;

			browser = engine.newBrowser();
			
			if (browser == null) throw new Exception("JxBrowser Creation failure.");
			
			view = BrowserView.newInstance(browser);
			zoomer = browser.zoom();
			zoomer.level(zoomLevels[mode]);
			navigator = browser.navigation();

// *** PRIMARY BROWSER HANDLERS ***			
		// show the loaded url
			navigator.on(FrameLoadFinished.class, event -> {
				jTFURL.setText(event.url());
			});
			
		// disable and enable print buttons only
			navigator.on(LoadStarted.class, event -> {
					disablePrinting(false);
			});
			navigator.on(LoadFinished.class, event -> {
					enablePrinting();
			});
		
		// deal with attempts to browse on the web
			navigator.on(NavigationStarted.class, event -> {
				// when browsing is disabled, web links open in the external browser
				if (browsingDisabled && event.url().toLowerCase().startsWith("http")) {
					navigator.stop();
					try {
						Desktop.getDesktop().browse(new URI(event.url()));
					} catch (Exception e) {
					}
				}
			});

		// general print request
			browser.set(PrintCallback.class, (params, tell) -> {
				if (savePDFFile) tell.print();	// don't show print preview if printing PDF
				else {
					if (showPrintPreview == PRINT_PREVIEW) {
						tell.showPrintPreview();
						enablePrinting();
					} else tell.print();
				} 
			});

		// in case the browser tab is closed, reopen it immediately
			browser.on(BrowserClosed.class, event -> {
				try {
					browser = getBrowser();
				} catch (Exception e) {
				}
			});
			
			
		// HTML PRINT CALLBACKS START HERE //
		
		// Html Printing to PDF and Print Direct
			browser.set(PrintHtmlCallback.class, (params, tell) -> {
				if (savePDFFile) {
					// create pdf printer
					PdfPrinter<PdfPrinter.HtmlSettings> pdfPrinter = params.printers().pdfPrinter();
					// create a print job for the pdf printer
					PrintJob<PdfPrinter.HtmlSettings> job = pdfPrinter.printJob();
					// get default pdf print settings
					PdfPrinter.HtmlSettings settings = job.settings();
					// configure pdf print settings - specifying document location
					settings.pdfFilePath(pdfFile.toPath());
					settings.disablePrintingHeaderFooter();
					settings.apply();

					// handle job completion events
					job.on(PrintCompleted.class, event -> {
							if (event.isSuccess()) {
								printingDoneAction();	// process the named file if --- flags are set
							} else {
								printingFailedAction();
							}
							
					});
					tell.proceed(pdfPrinter);
				} 
				else {	// if not sending to the pdf printer - print to a system printer
					Printers<PdfPrinter.HtmlSettings,SystemPrinter.HtmlSettings> printers = params.printers();
					if (showPrintPreview == PROPOSAL_VIEW) {
						// show the printer selection and setup dialog
						this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						Printer_Settings_Dialog psd = null;
						try {
							psd = new Printer_Settings_Dialog(Global.getParentWindow(jBBigger), printers);
						} catch (Exception e) {
							new Exception_Dialog(Global.getParentWindow(this), e, "Exception Showing Printer Dialog");
						}
						this.setCursor(Cursor.getDefaultCursor());
						
						if (psd == null || psd.cancelled) {
							if (psd != null) psd.dispose();
							enablePrinting();
							tell.cancel();
							return;
						}
						int sel = psd.jCBPrinters.getSelectedIndex();
						if (sel == -1) {
							psd.dispose();
							enablePrinting();
							tell.cancel();
							return;
						}
						SystemPrinter<SystemPrinter.HtmlSettings> printer = psd.list.get(sel);
						PrintJob<SystemPrinter.HtmlSettings> pj = printer.printJob();
						SystemPrinter.HtmlSettings settings = pj.settings();
						// get all of the settings from the printer dialog and transfer to printer
						int c = psd.uQFCopies.getValue();
						if (c > 0) settings.copies(c);
						Object obj = psd.jCBDuplex.getSelectedItem();
						if (obj != null) settings.duplexMode((DuplexMode) obj);
						if (psd.jCBShowBGColor.isSelected())
							settings.enablePrintingBackgrounds(); else settings.disablePrintingBackgrounds();
						if (psd.jCBShowHandF.isSelected())
							settings.enablePrintingHeaderFooter(); else settings.disablePrintingHeaderFooter();
						if (psd.jRBLandscape.isSelected()) {
							settings.orientation(Orientation.LANDSCAPE); 
						} else { // default back to portrait
							settings.orientation(Orientation.PORTRAIT);
						}
						settings.apply();
						psd.dispose();
						
						pj.on(PrintCompleted.class, event -> enablePrinting() );
			
						tell.proceed(printer);
					} else {
						SystemPrinter<SystemPrinter.HtmlSettings> printer = printers.defaultPrinter().get();
						PrintJob<SystemPrinter.HtmlSettings> pj = printer.printJob();

						pj.on(PrintCompleted.class, event -> enablePrinting());
			
						tell.proceed(printer);
					}
					
				}
			});
			
			return browser;
		}

	/**
	 * Disables the print, PDF and email buttons and shows the wait cursor.
	 * 
	 * @param zoomLvlToo if set, the current zoom level is stored for this viewer
	 */
	private void disablePrinting(boolean zoomLvlToo) {
		// disable the control buttons 
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (zoomLvlToo) {
			try {
				zoomLevels[mode] = zoomer.level(); // store the user's preferred zoom level
			} catch (Exception e) {}
		}
		jBEmail.setEnabled(false);
		jBPrint.setEnabled(false);
		jBPDF.setEnabled(false);
	}
	/**
	 * Restores the stored zoom level and re-enables the print, PDF and email
	 * buttons after half a second.
	 */
	private void enablePrinting() {
		if (zoomLevels[mode]!=null) zoomer.level(zoomLevels[mode]);  // restore the user's preferred zoom level
			
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
			jBEmail.setEnabled(true);
			jBPrint.setEnabled(true);
			jBPDF.setEnabled(true);
			jMPrint.setEnabled(true);
			
			setCursor(Cursor.getDefaultCursor());
			}
		}, 500); // 1/2 second
	}

	
	// METHODS
		// Displays message
	public void showLoadingMessage(String message) {
		if (message.isEmpty()) message = "Document loading..."; {
			loadHTML(message);
		}
	}

		// LOADS HTML CONTENT DIRECTLY INTO THE BROWSER PANEL
	public void loadHTML(String htmlContent) {
		String encodedString = java.util.Base64.getEncoder().
								encodeToString(htmlContent.getBytes(StandardCharsets.UTF_8));
		String url = "data:text/html;base64," + encodedString;

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int exceptionCount = 0;

			@Override
			public void run() {
				try {
					if (navigator != null && ! getBrowser().navigation().isLoading() ) {
						getBrowser().navigation().loadUrl(url);
						// if successful, cancel now
						timer.cancel();
					}
				} catch (Exception e) {
					System.out.println("Exception # " + exceptionCount + " Message: " + e.getMessage());
					if (exceptionCount++ > 5) {
						timer.cancel();
						new Exception_Dialog(Global.getParentWindow(jBBigger), e, "Loading HTML into Preview Panel failed after " +5+ " tries at 500 ms intervals");
					}
				}
			}
		}, 50, 500); // start-delay, intervals in milliseconds
	}

		// LOADS URL IN BROWSER PANEL
	public void loadURL(LoadUrlParams urlInfo) {
		if (navigator != null) {
			view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				navigator.loadUrlAndWait(urlInfo);
				view.setCursor(Cursor.getDefaultCursor());
			} catch (Exception e) {
				System.out.println("Exception Loading Document URL");
				view.setCursor(Cursor.getDefaultCursor());
			}
		}
	}

		// LOAD IT BASED ON THE URL STRING DISPLAYED
	public void loadURL() {
		loadURL(LoadUrlParams.newBuilder(jTFURL.getText()).build());
	}

		// BROWSER LOGGING - CURRENTLY DOES NOTHING
	private void turnLoggingOn() {	}

	// RELOAD THE CURRENT PAGE
	public void reload() {
		if (navigator == null) return;	// do nothing silently
		navigator.reload();	}

	public void goForward() {
		if (navigator == null) return;	// do nothing silently
		navigator.goForward();
	}
	public void goBack() {
		if (navigator == null) return;	// do nothing silently
		navigator.goBack();
	}
	public String getZoomLevel() {
			return "" + zoomer.level().value(); }
	public void setZoomLevel(String level) {
		Double d = P3Util.stringToDouble(level);
		if (d == 0) return;
		if (d > 10) return;
		zoomer.level(ZoomLevel.of(d));
	}
	public void zoomIn() {
		if (zoomer == null) return;
		zoomer.in();	
		zoomLevels[mode] = zoomer.level(); }
	public void zoomOut() {
		if (zoomer == null) return;
		zoomer.out();	
		zoomLevels[mode] = zoomer.level(); }
	public void zoomReset() {
		if (zoomer == null) return;
		zoomer.reset(); 
		zoomLevels[mode] = zoomer.level(); }

	public void setDocumentName(String newName) {
		// only allow alphanumerics, hyphen, underscore and space; spaces become underscores
		documentName = newName.replaceAll("[^A-Za-z0-9- _]", "").replaceAll(" ", "_");
	}
	public String getDocumentName() {
		return documentName;
	}
	
	public void emailDocument() {
		// dispatch on the type of the data object
		if (dataFile == null) emailDocument("Report");
		if (Data_Project.class.isInstance(dataFile)) emailDocument((Data_Project) dataFile);
		if (Data_RateCard.class.isInstance(dataFile)) emailDocument((Data_RateCard) dataFile);
		if (Job_Record_Data.class.isInstance(dataFile)) emailDocument((Job_Record_Data) dataFile);
	}

	public void emailDocument(String docLabel) {
		Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(Global.getParentWindow(this),
				null, 0, documentName,
				docPage, (noAttachment ? null : pdfFile.getPath()), docLabel, recipient);
		if (! send.actioncanceled) { send.setVisible(true); }
		emailSent = ! send.actioncanceled;
		send.dispose();
		enablePrinting();
	}
	public void emailDocument(Data_Project project) {
		Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(Global.getParentWindow(this),
				project, Data_Project.getEMMessageType(docType),
				project.getReportFullDescription(docType), docPage,
				(noAttachment ? null : pdfFile.getPath()), project.getDocTypeLabel(docType), recipient);
		if (! send.actioncanceled) { send.setVisible(true); }
		emailSent = ! send.actioncanceled;
		if (emailSent && this.projectManager!=null) projectManager.postEmailProcess(docType);
		send.dispose();
		enablePrinting();
	}
	public void emailDocument(Data_RateCard rateCard) {
		if (docType == 2202 ||
				docType == 2201 ) recipient = "";
		Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(Global.getParentWindow(this),
				rateCard, Job_Record_Data.getEMMessageType(docType),
				rateCard.getReportFullDescription(docType), docPage,
				(noAttachment ? null : pdfFile.getPath()), Job_Record_Data.getDocTypeLabel(docType), recipient);
		if (! send.actioncanceled) { send.setVisible(true); }
		emailSent = ! send.actioncanceled;
		if (emailSent && this.rcManager!=null) rcManager.postEmailProcess(docType);
		send.dispose();
		enablePrinting();
		// at this point, have to store this in the subject data so it's not repeated:
		if (emailSent) {
			Date d = Calendar.getInstance().getTime();
			if (recipient.isEmpty() || P3Util.stringToInt(recipient) < 0) {	// a negative target means all bidders, as for jobs
				for (Data_RFQ_Bid bidRec : rateCard.bidder_List) bidRec.setBidSentDate(d, true); 
			} else rateCard.bidder_List.get(P3Util.stringToInt(recipient)).setBidSentDate(d, true);
		}
	}
	public void emailDocument(Job_Record_Data job) {
		if (docType == 2202 ||
				docType == 2201 ||
				docType == 2204 ||
				docType == 2205 ||
				docType == 2203 ) recipient = "";
		Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(Global.getParentWindow(this),
				job, Job_Record_Data.getEMMessageType(docType),
				job.getReportFullDescription(docType), docPage,
				(noAttachment ? null : pdfFile.getPath()), Job_Record_Data.getDocTypeLabel(docType), recipient);
		if (! send.actioncanceled) { send.setVisible(true); }
		emailSent = ! send.actioncanceled;
		emailSent = ! send.actioncanceled;
		if (emailSent && this.jobManager!=null) jobManager.postEmailProcess(docType);
		send.dispose();
		enablePrinting();
		// SAVE SENT DATE TO THE BIDS OF THE SUBJECT DATA - A NEGATIVE TARGET MEANS ALL BIDDERS
		if (emailSent) {
			if (docType == 2001 ||
					docType == 2002 ||
					docType == 2003) {
				Date d = Calendar.getInstance().getTime();
				int target = P3Util.stringToInt(recipient);
				if (target < 0) 
					{ for (Data_RFQ_Bid bidRec : job.bidder_List) bidRec.setBidSentDate(d, true); }
				else job.bidder_List.get(target).setBidSentDate(d, true);
			}
		}
	}

	
	
	// PDF relates to preview panel print items
	public void print(int printType) {
		this.showPrintPreview = printType;	// set the type of print action depending on window

		disablePrinting(true);
		
		browser.mainFrame().ifPresent(Frame::print);		// this executes the html print callback routines
	}
	
	public void saveToExcel() {

	}
	// ****** MAIN MAKEPDF ROUTINE - BUILD FILE, CREATE PRINT JOB, HANDLE PDF CONFIRM OPTIONS
	
	public boolean makePDF(boolean confirmPDFSaved, boolean showPDFFile, boolean sendEmail, 
			Object dataFile, int docType, P3HTML.WebPageDocument docPage, String recipient) {
		try {
			// disable the control buttons and store the zoom level
				disablePrinting(true);
			
			// process the pdf printing actions: confirm that the pdf printing is done
			// either show the pdf file or send it as an attachment
				savePDFFile = true;
				this.confirmPDFSaved = confirmPDFSaved;
				this.showPDFFile = showPDFFile;
				this.sendEmail = sendEmail;
				this.dataFile = dataFile;
				this.docType = docType;
				this.docPage = docPage;
				this.recipient = recipient;

		
				boolean fileOK = setPDFFile();	// false if no file could be set (e.g. folder selection cancelled)
				if (! fileOK) { savePDFFile = false; enablePrinting(); return false; }	// cancelled: the preview stays usable
		
			getBrowser().mainFrame().ifPresent(Frame::print);	// this executes the html print callback routines
			return true;
		} catch (Exception e) {
			new Exception_Dialog(Global.getParentWindow(this), e, "");
			return false;
		}
	}

	public boolean setPDFFile() {
// with noAttachment set, no PDF file is used
// otherwise the PDF goes to the temp folder, or to a user-selected folder if the save is to be confirmed
		if (noAttachment) {
			pdfFile = null;
			return true;
		}
		File targetFolder = new File(Data_User_Settings.get_Pointer().getLocalTempDir());
		if (confirmPDFSaved) {
			JFileChooser jfc = new JFileChooser(Global.recentDirectory);
			jfc.setSize(500, 400);
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			jfc.setDialogType(JFileChooser.SAVE_DIALOG);
			int choice = jfc.showDialog(this, "Select Folder");
			if (choice != JFileChooser.APPROVE_OPTION ) {
				return false;
			}
				Global.recentDirectory = jfc.getSelectedFile();
				targetFolder = jfc.getSelectedFile();
		}

		File f = P3Util.getWritableFileInFolder(targetFolder, documentName, "pdf");
		pdfFile = f; // upon successful print, stored here
		return f != null;
	}

	public void printingDoneAction() {
		if (confirmPDFSaved) confirmPDFSaved();
		if (savePDFFile) openPDF(false); // false: keep the file on exit
		if (sendEmail) emailDocument();

		confirmPDFSaved = false;
		savePDFFile = false;
		sendEmail = false;
	}
	
	private synchronized void printingFailedAction() {
		String msg = "A PDF of the document could not be created.\n\n";
		if (pdfFile.exists()) msg = msg + "There is an existing PDF of the document that\ncould not be modified at this time. It may be\nin use by another application.\n\n";
		msg = msg + "Would you like to send the email without the PDF?\n";
		int result = JOptionPane.showConfirmDialog(this, msg, "No PDF Advisory", JOptionPane.YES_NO_OPTION,
																										JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.YES_OPTION) {	noAttachment = true; emailDocument(); noAttachment = false; }
		else enablePrinting();
		
		confirmPDFSaved = false;
		savePDFFile = false;
		sendEmail = false;
	}
	
	private void confirmPDFSaved() {
		if (0 == JOptionPane.showConfirmDialog(view, 
				"PDF File Saved to: \n" + pdfFile.getPath() + "\nWould you like to Open the PDF?",
					"Open PDF?", JOptionPane.YES_NO_OPTION)) {
			showPDFFile = true;
			openPDF(false);// if user causes save, then they can manually delete if they want to 
			showPDFFile = false;
		}
		enablePrinting();
	}
	
	private void openPDF(boolean deleteOnExit) {
		if (deleteOnExit)  pdfFile.deleteOnExit();
		if (showPDFFile) {
			try {
				Desktop.getDesktop().open(pdfFile); 
			} catch (Exception eio) {
		    new Exception_Dialog(Global.getParentWindow(this), eio, "Control_Browser_Panel: Displaying PDF");
			}
		}
		enablePrinting();
	}
	

	public void closeMyWindow() {
	}
	
	
	public static void terminateViewers() {
		for (int i = 0; i < DOCVIEWERS.length; i++) {
			DOCVIEWERS[i] = null;
		}
	}
	
	
	// PRINTER AND JOB SETTINGS DIALOG
	class Printer_Settings_Dialog extends P3Dialog {
		// GUI Variables for Printer/Job Settings Dialog
		Box mainPanel = Box.createVerticalBox();
		JCheckBox jCBShowHandF = new JCheckBox("Show Headers and Footers");
		JCheckBox jCBShowBGColor = new JCheckBox("Show Background Colors and Images");
		JCheckBox jCBSaveSettings = new JCheckBox("Save Settings");
		JRadioButton jRBPortrait = new JRadioButton("Portrait");
		JRadioButton jRBLandscape = new JRadioButton("Landscape");
		ButtonGroup bgOrientation = new ButtonGroup();

		JLabel jLOrientation = new JLabel("Orientation", SwingConstants.RIGHT);
		JLabel jLCopies = new JLabel("Copies", SwingConstants.RIGHT);
		JLabel jLCopiesMax = new JLabel("", SwingConstants.LEFT);
		Util_Quantity_Field uQFCopies = new Util_Quantity_Field(1, 6, 3, false);
		JLabel jLPrinter = new JLabel("Printer", SwingConstants.RIGHT);
		JComboBox jCBPrinters = new JComboBox<>();
		JLabel jLDuplex = new JLabel("Duplex", SwingConstants.RIGHT);
		JComboBox jCBDuplex = new JComboBox<>();
		JButton jBPrint = new JButton("Print");

		Dimension spacer = new Dimension(5, 5);
		JMenuItem jMISaveSet = new JMenuItem("Save Settings");
		Capabilities caps = null;
		boolean cancelled = true;
		boolean saveData = false;

		// create a container from the Printers parameters
		List<SystemPrinter<SystemPrinter.HtmlSettings>> list;
		SystemPrinter<SystemPrinter.HtmlSettings> defPrinter;
		ArrayList<String> printerNames = new ArrayList<>();

		public Printer_Settings_Dialog(Window w, Printers<PdfPrinter.HtmlSettings, SystemPrinter.HtmlSettings> printers) {
			super(w, false); // NOT modal

			// set up the top level container
			Container cp = super.getContentPane();
			cp.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
			width = 360;
			height = 360;
			helpPageName = "home";
			dialogName = "Print Options";

			jMISaveSet.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveData = true;
					saveData();
					saveData = false;
					JOptionPane.showMessageDialog(jCBPrinters, "Print Settings Saved");
				}
			});
			jmWin.insert(jMISaveSet, 0);
			
			jCBPrinters.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int sel = jCBPrinters.getSelectedIndex();
					if (sel < 0 || sel >= list.size()) return;
					
					caps = list.get(sel).capabilities();
					Set<DuplexMode> modes = caps.duplexModes();
					jCBDuplex.setModel(new DefaultComboBoxModel<>(modes.toArray()));
					if (! modes.isEmpty()) {
						jCBDuplex.setVisible(modes.size() > 1);
						jLDuplex.setVisible(modes.size() > 1);
						jCBDuplex.setSelectedIndex(0);
					}
					
					if (caps.maxCopies() > 0)
						jLCopiesMax.setText("maximum: " + caps.maxCopies() + "");
					else
						jLCopiesMax.setText("");
				}
			});
			
			uQFCopies.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (caps == null) return;
					// manage the value so that it doesn't exceed maxCopies()
					if (caps.maxCopies() < uQFCopies.getValue()) 
						uQFCopies.setValue(caps.maxCopies());
				}
			});

			jBPrint.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					cancelled = false;
					closeWithSave();
				}
			});

			// transparent backgrounds for the check boxes and radio buttons
			jCBShowHandF.setOpaque(false);
			jCBShowBGColor.setOpaque(false);
			jCBSaveSettings.setOpaque(false);
			jRBPortrait.setOpaque(false);
			jRBLandscape.setOpaque(false);
			bgOrientation.add(jRBPortrait);
			bgOrientation.add(jRBLandscape);

			/*** Printer line */
			Box box1 = Box.createHorizontalBox();
			/*** Duplex line */
			Box box2 = Box.createHorizontalBox();
			/*** Copies line */
			Box box3 = Box.createHorizontalBox();
			/*** Orientation line */
			Box box6 = Box.createHorizontalBox();
			/*** display settings line */
			Box box4 = Box.createHorizontalBox();
			/*** panel to wrap for display settings */
			Box box5 = Box.createVerticalBox();

			super.setTitle(dialogName);

			Global.p3init(mainPanel, cp, true, Global.D12B, 350, 420, 350, 420, 350, 420, 0);
			/*** first line: Copies */
			Global.p3init(box3, mainPanel, true, Global.D11P, 350, 20, 350, 20, 350, 20, 0);
			mainPanel.add(Box.createRigidArea(spacer));
			/*** second line: Printer */
			Global.p3init(box1, mainPanel, true, Global.D11P, 350, 20, 350, 20, 350, 20, 0);
			mainPanel.add(Box.createRigidArea(spacer));
			/*** third line: Duplex */
			Global.p3init(box2, mainPanel, true, Global.D11P, 350, 20, 350, 20, 350, 20, 0);
			mainPanel.add(Box.createRigidArea(spacer));
			/*** fourth - Portrait/Landscape */
			Global.p3init(box6, mainPanel, true, Global.D11P, 350, 20, 350, 20, 350, 20, 0);
			mainPanel.add(Box.createRigidArea(spacer));
			/*** next line - display settings */
			Global.p3init(box4, mainPanel, true, Global.D11P, 350, 100, 350, 100, 350, 150, 0);

			Global.p3init(jLCopies, box3, true, Global.D11P, 75, 20, 75, 20, 75, 20, 0);
			box3.add(Box.createRigidArea(spacer));
			Global.p3init(uQFCopies, box3, true, Global.D12B, 50, 20, 50, 20, 50, 20, 0);
			box3.add(Box.createRigidArea(spacer));
			Global.p3init(jLCopiesMax, box3, true, Global.D11P, 75, 20, 75, 20, 75, 20, 0);
			
			Global.p3init(jLPrinter, box1, true, Global.D11P, 75, 20, 75, 20, 75, 20, 0);
			box1.add(Box.createRigidArea(spacer));
			Global.p3init(jCBPrinters, box1, true, Global.D12B, 200, 20, 200, 20, 200, 20, 0);

			Global.p3init(jLDuplex, box2, true, Global.D11P, 75, 20, 75, 20, 75, 20, 0);
			box2.add(Box.createRigidArea(spacer));
			Global.p3init(jCBDuplex, box2, true, Global.D12B, 200, 20, 200, 20, 200, 20, 0);

			Global.p3init(jLOrientation, box6, true, Global.D11P, 75, 20, 75, 20, 75, 20, 0);
			box2.add(Box.createRigidArea(spacer));
			Global.p3init(jRBPortrait, box6, true, Global.D12B, 100, 20, 100, 20, 100, 20, 0);
			Global.p3init(jRBLandscape, box6, true, Global.D12B, 100, 20, 100, 20, 100, 20, 0);

			box4.add(Box.createRigidArea(new Dimension(75, 75)));
			box4.add(box5);
			Global.p3init(jCBShowHandF, box5, true, Global.D12B, 275, 20, 275, 20, 275, 20, 0);
			box5.add(Box.createRigidArea(spacer));
			Global.p3init(jCBShowBGColor, box5, true, Global.D12B, 275, 20, 275, 20, 275, 20, 0);
			box5.add(Box.createVerticalStrut(15));
			Global.p3init(jBPrint, box5, true, Global.D12B, 200, 25, 200, 25, 200, 25, 0);
			Global.p3init(jCBSaveSettings, box5, true, Global.D11P, 275, 20, 275, 20, 275, 20, 0);

			// FILL THE PRINTER COMBO
			list = printers.list();
			defPrinter = printers.defaultPrinter().orElse(null);
			// PRINT PRINTER LIST
			printerNames = new ArrayList<>();
			int sel = -1;
			for (int i = 0; i < list.size(); i++) {
				printerNames.add(list.get(i).deviceName());
				if (list.get(i).equals(defPrinter)) sel = i;
			}
			jCBPrinters.setModel(new DefaultComboBoxModel<>(printerNames.toArray()));
			jCBPrinters.setSelectedIndex(sel);
			
			super.showWindow();
		}

		@Override
		public void saveData() {
			if (this.jCBSaveSettings.isSelected() || Printer_Settings_Dialog.this.saveData) {
				USER.setPrintSetting("Copies", uQFCopies.getValue() + "");
				USER.setPrintSetting("Printer", jCBPrinters.getSelectedItem().toString());
				USER.setPrintSetting("Duplex", jCBDuplex.getSelectedIndex() + "");
				USER.setPrintSetting("HeadAndFoot", this.jCBShowHandF.isSelected() + "");
				USER.setPrintSetting("Background", this.jCBShowBGColor.isSelected() + "");
			}
		}

		@Override
		public void loadData() {
			int q = P3Util.stringToInt(USER.getPrintSetting("Copies"));
			if (q < 1) q = 1;
			uQFCopies.setValue(q);
			String pname = USER.getPrintSetting("Printer"); 
			if (printerNames.contains(pname)) jCBPrinters.setSelectedItem(pname);
			int duplex = P3Util.stringToInt(USER.getPrintSetting("Duplex"));
			if (duplex > -1 && duplex < jCBDuplex.getModel().getSize()) jCBDuplex.setSelectedIndex(duplex);
			this.jCBShowHandF.setSelected(USER.getPrintSetting("HeadAndFoot").equals("true"));
			this.jCBShowBGColor.setSelected(USER.getPrintSetting("Background").equals("true"));
			this.jRBPortrait.setSelected(portraitMode);
			this.jRBLandscape.setSelected(! portraitMode);
		}
	}
}
