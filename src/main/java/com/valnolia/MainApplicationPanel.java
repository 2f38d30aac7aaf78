package com.valnolia;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * The main panel of the client application: menu bar, list panels, progress
 * display and the bottom web link button bar.
 */
@SuppressWarnings("serial")
public class MainApplicationPanel extends JPanel {
	Data_User_Settings user = Data_User_Settings.get_Pointer();			// pointer to working network data
	Color ourBGColor = null;										// optional background color
	public int lstat = 0;											// demo license status from getDemoStatus()
	NetLock userLock = null;										// our data locking mechanism
	boolean savedone = false;										// flag that we saved our data already so don't again
	int appwidth = 800;
	int appheight = 600;
	int panelHeightOffset = 71;										// difference between app height and splash/list panel height

	// List_Panel_Combined is the main panel that we route everything through on the home screen.
	// it consists of the Splash Panel ( web stuff ) and the List Panel ( job/order/ project stuff)
	List_Panel_Combined lpc;
	
	// our progress info screen: label, scroll area and text area
	JLabel jLProgress = new JLabel("Data Loading Progress");
	JScrollPane jSPProgress = new JScrollPane();
	JTextArea jTAProgress = new JTextArea();
	JProgressBar jPBProgress = new JProgressBar();
	
	// reload button
	JButton jBReload = new JButton("\u21bb Refresh");

	// Manage the server communications on another thread, so the display is not locked up
	Distcomm distcomm = new Distcomm();
	boolean dop3update = false;										// shut down after the application update dialog
	boolean allowupdates = false;
	boolean jobListOn = false, calendarOn = false;
	
	// all the menu stuff
	JMenuBar mb = null;
	//beginFilemenu
	JMenu menuApp = new JMenu("Global   ", false);					// our main menu
	JMenuItem miHome = new JMenuItem("Home");						// Home Button
	JMenuItem miSets = new JMenuItem("My Settings");				// Set My Account Values
	JMenuItem miESets = new JMenuItem("Enterprise Settings");		// Show Enterprise Screen
	JMenuItem miDataFloor = new JMenuItem("Set Records Since Date");// Change the Data Floor setting
	JMenuItem miUpri = new JMenuItem("Update Prices");				// Update Pricing
	JMenuItem miUAllPri = new JMenuItem("Update Prices All Users");	// Update Pricing for all Users
	JMenuItem miUApp = new JMenuItem("Update Application");			// Update Application Files
	JMenuItem miChangePassword = new JMenuItem("Change Password");	// Change User Password
	JMenuItem miSystemInfo = new JMenuItem("View System Information");	// show system information
	JMenuItem miULic = new JMenuItem("Update License");				// update License
	JMenuItem miExit = new JMenuItem("Exit");						// Exit Button
	JMenuItem miExp = new JMenu("Export");							// Export Menu to Hold all the dropdowns
	JMenuItem miExpPO = new JMenuItem("Export Job Purchase Orders");// Export Vendor Purchase Order information to a file
	JMenuItem miExpSpec = new JMenuItem("Export Job Specifications");// Export list specifications 			
	JMenuItem miExpShip = new JMenuItem("Export Job Shipments");	// Export Delivery information to a file
	JMenuItem miExpInv = new JMenuItem("Export Project Invoices");	// Export Invoice information to a file
	JMenuItem miExpProJob = new JMenuItem("Export Project Jobs Data");// Export Project Job data
	JMenuItem miPortal = new JMenuItem("P3Connect Portal");			// jump to the enterprise web portal page
	JMenuItem miAvidImport = new JMenuItem("Import Avid Data");		// Import Avid Job Cost Data
	//endFilemenu
	//beginJobsmenu
	JMenu menuJobs = new JMenu("Jobs     ", false);				// our Job Menu
	JMenuItem miNewJob = new JMenuItem("New Job");					// Create New Job
	JMenuItem miOpenJob = new JMenuItem("Open Job");				// Open Job
	JMenuItem miCopyJob = new JMenuItem("Copy Job");				// Copy Selected Jobs
	JMenuItem miSearchCopyJ = new JMenuItem("Search Archive & Copy Job");// Copy Job from Archive
	JMenuItem miDeleteJob = new JMenuItem("Delete Job");			// Delete Job
	JMenu menuSelJobs = new JMenu("Selected Jobs", false);			// selected Jobs menu
	JMenuItem miActivateJobs = new JMenuItem("Activate/Deactivate Jobs");// Activate Selected Jobs
	JMenuItem miReassignJobs = new JMenuItem("Change Job Owner(s)");// Reassign Selected Jobs to Specified User
	JMenuItem miChangeJStatus = new JMenuItem("Change Job Status");	// Set Batch Status for Selected Jobs
	JMenuItem miConfigRFQs = new JMenuItem("Configure Job List");
	JMenuItem miConfigOrds = new JMenuItem("Configure Orders List");
	//endJobsmenu
	//beginProjectsmenu	
	JMenu menuProj = new JMenu("Projects", false);					// menu project stuff
	JMenuItem miProjNew = new JMenuItem("New Project");				// Create New Project
	JMenuItem miProjOpen = new JMenuItem("Open Project");			// Open Project
	JMenuItem miProjCopy = new JMenuItem("Copy Project");			// Copy Selected Projects
	JMenuItem miSearchCopyP = new JMenuItem("Search Archive & Copy Project");// Copy Project from Archive
	JMenuItem miProjDelete = new JMenuItem("Delete Project");		// Delete Project
	JMenu menuSelProjs = new JMenu("Selected Projects", false);		// select Projects for batch operations
	JMenuItem miActivatePros = new JMenuItem("Activate/Deactivate Projects");// Activate Selected Projects
	JMenuItem miReassignPros = new JMenuItem("Change Project Owner(s)");// Reassign Selected Projects to Specified User
	JMenuItem miChangePStatus = new JMenuItem("Change Project Status");	// Set Batch Status for Selected Projects
	JMenuItem miConfigPrjs = new JMenuItem("Configure Projects List");
	//end
	//beginRateCards		
	JMenu menuRC = new JMenu("RateCards     ", false);				// menu for ratecards
	JMenuItem miRCNew = new JMenuItem("New RateCard");				// Create New RateCard
	JMenuItem miRCOpen = new JMenuItem("Open RateCard");			// Open RateCard
	JMenuItem miRCCopy = new JMenuItem("Copy RateCard");			// Copy Selected RateCards
	JMenuItem miRCDelete = new JMenuItem("Delete RateCard");		// Delete RateCard
	JMenuItem miConfigRCds = new JMenuItem("Configure RateCards List");
	//endRateCards	
	//beginSuppliers	
	JMenu menuSups = new JMenu("Suppliers", false);					// menu supplier options
	JMenuItem miSups = new JMenuItem("Supplier List");				// Supplier List Button
	JMenuItem miNewSup = new JMenuItem("New Supplier");				// Enter New Supplier Button
	JMenuItem miP3SN = new JMenuItem("P3Supplier Network");			// P3Supplier Network
	//endSuppliers	
	//beginCustomers	
	JMenu menuCusts = new JMenu("Customers", false);				// menu for customers
	JMenuItem miCusts = new JMenuItem("Customer List");				// Customer List Button
	JMenuItem miNewCust = new JMenuItem("New Customer");			// Enter Customer Info
	//endCustomers		
	//beginItems	
	JMenu menuItems = new JMenu("Items    ", false);				// menu Items
	JMenuItem miItems = new JMenuItem("Item List");					// Item List Button
	//endItems	
	//beginPapers	
	JMenu menuPapers = new JMenu("Papers   ", false);				// menu specifically for paper users
	JMenuItem miPapers = new JMenuItem("Papers List"); 				// Paper List
	JMenuItem miOrderPaper = new JMenuItem("Order Paper");			// Order Paper
	//endPapers	
	//beginReports	
	JMenu menuRpts = new JMenu("Reports  ", false);					// reports menu
	JMenuItem miRpts = new JMenuItem("Reporting System");			// Launch the report dialog
	JMenuItem miJLRpt = new JMenuItem("Jobs List");					// Jobs List Report
	JMenuItem miSLRpt = new JMenuItem("Orders List");				// Orders List Report
	JMenuItem miPLRpt = new JMenuItem("Projects List");				// Projects List Report
	JMenuItem miJLPRpt = new JMenuItem("Orders Expected Deliveries");// Promise Date report quick jump
	JMenuItem miJLBRpt = new JMenuItem("Jobs Bids Due");			// Bids Due quick jump
	JMenuItem miJLSpec = new JMenuItem("Jobs Specs");				// special spec report
	JMenuItem miJLNotes = new JMenuItem("Jobs Notes");				// special notes report
	//endReports	
	//beginHelp	
	JMenu menuHelp = new JMenu("Help     ", false);					// Show Help Menu
	JMenuItem miHIntro = new JMenuItem("Help Home");
	JMenuItem miHelp = new JMenuItem("Help Main Application");
	JMenuItem miHJL = new JMenuItem("Help Job List");
	JMenuItem miHCal = new JMenuItem("Help Calendar");
	JMenuItem miHRelNotes = new JMenuItem("Release Notes");
	JMenuItem jmiStartUp = new JMenuItem("Start Up Tips - Welcome");
	JMenuItem jmiStartUpJL = new JMenuItem("Start Up Tips - JobList");
	JMenuItem jmiStartUpCal = new JMenuItem("Start Up Tips - Calendar");
	JMenuItem miEMS = new JMenuItem("Email Support");
	JMenuItem jmiError = new JMenuItem("Report a Problem");
	JMenuItem miAbout = new JMenuItem("About the " + Global.mainAppName + " system");
	//endHelp
	
	JButton jBExit = new JButton("   Exit   ");		// the JButtonExit
	
	// button bar
	AdvButtonBar jTBBottomButtons = null;

	/**
	 * set up the main screen
	 * @param appwidthin width incoming value
	 * @param appheightin height incoming value
	 */
	public MainApplicationPanel(int appwidthin, int appheightin) {
		super(null);							// make our own layout
		
		super.setBackground(Color.white);
		Global.mainApplicationPanel = this;

		user = Data_User_Settings.get_Pointer();
		// invoke stuff to make sure file structure exists
		P3File valPersDir = new P3File();
		if ( ! valPersDir.validatePrivate()) {
			System.out.println("*** validatePrivate() returned false\n");
		}
		
		// apply background color if we have one
		if (ourBGColor != null) {
			super.setBackground(ourBGColor);
		}
		
		// incoming override of the starting width ?
		if (appwidthin > 0) {
			appwidth = appwidthin;
		}
		
		// incoming override of the starting height ?
		if (appheightin > 0) {
			appheight = appheightin;
		}
		
		Global.splash_PBar.setString("Setting up GUI");
		
		if ( ! Global.isApplet ) {			// i.e., if (not Java applet) do { ... }
			try {
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				SwingUtilities.updateComponentTreeUI(Global.getParentFrame(this));
			} catch (Exception e) {
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), e, "Exception setting our LookAndFeel\n");
			}
		}

		// Load up the menus and the sub-panel
		buildMenus();
		
		// set up reload button
		jBReload.setVisible(true);
		jBReload.setFont(Global.D12B);
		jBReload.setSize(100, 25);
		jBReload.setMargin(Global.MARGINS0);
		jBReload.setToolTipText("Refreshs all data tables from the P3 Server.");
		jBReload.setLocation(super.getWidth()-105, 30);
		jBReload.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				reloadData();
			}
		});
		super.add(jBReload);
		
		// set up the progress display
		Global.updateSplashMessage("Building List Panels", 65);
		jLProgress.setLocation(5, 30);
		jLProgress.setSize(400, 20);
		jLProgress.setVisible(true);
		jLProgress.setFont(Global.D12B);
		super.add(jLProgress);
		jPBProgress.setMaximum(8);
		jPBProgress.setMinimum(0);
		jPBProgress.setLocation(5, 50);
		jPBProgress.setSize(400,30);
		jPBProgress.setStringPainted(true);
		jPBProgress.setVisible(true);
		super.add(jPBProgress);
		jTAProgress.setEditable(false);
		jTAProgress.setMargin(Global.MARGINS2);
		jTAProgress.setFont(Global.M11P);
		jSPProgress.getViewport().add(jTAProgress);
		jSPProgress.setLocation(5, 80);
		jSPProgress.setSize(400, appheight - panelHeightOffset - 85);

		jSPProgress.setVisible(true);
		super.add(jSPProgress);
		
		System.out.println("Checking For Job Status Levels.");
		user.networkdata.checkForJobStatusLevels();

		// our combined panel holding splash screen and list panel
		lpc = new List_Panel_Combined();
		lpc.setLocation(5, 45);
		lpc.setSize(super.getWidth() - 8, appheight - panelHeightOffset - 30);
		lpc.setVisible(false);
		super.add(lpc);
		
		// our bottom button bar
		jTBBottomButtons = new AdvButtonBar();
		Global.p3init(jTBBottomButtons, this, true, null, appwidth-10, 55, 5, appheight-90);
		jTBBottomButtons.refreshDist();
		
		inithandlers();

		// adjust the splash panel for our Enterprise rights
		lpc.splashPanel.adjustForEnterpriseRights(user.getMyEnterpriseRecord());

		// do our startup tasks
		startupstuff();
		
		// make sure the tax rates table is set up
		Data_TableTaxRates.get_Pointer();
		
		Data_Table.updateProgress();
		super.repaint();
	}
	
	/**
	 * build out the menu system used by the application
	 */
	private void buildMenus() {
		mb = new JMenuBar();
		mb.setBackground(Global.colorMenuBar);
		mb.setFont(Global.D16B);
		
		// menuApp - this is the File menu in the top left corner
		if (Global.isMac) {
			miExit.setText("Quit");
			jBExit.setText("   Quit   ");
		}

		// the Set Records Since Date option only shows if a data floor policy is in play
		miDataFloor.setVisible(user.networkdata.getDataFloorDatePolicy() != 0);
		
		miUpri.setEnabled(true);
		menuApp.add(miSets);
		menuApp.add(miESets);
		menuApp.add(miDataFloor);
		menuApp.addSeparator();
		menuApp.add(miUpri);
		menuApp.add(miUAllPri);
		menuApp.addSeparator();
		menuApp.add(miULic);
		menuApp.add(miUApp);
		menuApp.addSeparator();
		menuApp.add(miChangePassword);
		menuApp.add(miSystemInfo);
		menuApp.add(miPortal);

		// set up the exports submenu
		menuApp.add(miExp);
		miExp.add(miExpPO);
		miExp.add(miExpSpec);
		miExp.add(miExpShip);
		miExp.add(miExpInv);
		miExp.add(miExpProJob);
		
		menuApp.add(miAvidImport);
		menuApp.add(miExit);
		mb.add(menuApp);

		// menuJobs
		menuJobs.add(miNewJob);
		menuJobs.add(miOpenJob);
		menuJobs.add(miCopyJob);
		menuJobs.add(miSearchCopyJ);
		menuJobs.add(miDeleteJob);
		
		menuJobs.add(menuSelJobs);
		menuSelJobs.add(miActivateJobs);
		menuSelJobs.add(miReassignJobs);
		menuSelJobs.add(miChangeJStatus);
		
		menuJobs.add(miConfigRFQs);
		menuJobs.add(miConfigOrds);
		mb.add(menuJobs);
		
		// menuProj - project stuff after jobs
		menuProj.add(miProjNew);
		menuProj.add(miProjOpen);
		menuProj.add(miProjCopy);
		menuProj.add(miSearchCopyP);
		menuProj.add(miProjDelete);
		
		menuProj.add(menuSelProjs);
		menuSelProjs.add(miActivatePros);
		menuSelProjs.add(miReassignPros);
		menuSelProjs.add(miChangePStatus);
		
		menuProj.add(miConfigPrjs);
		mb.add(menuProj);

		// menuRC - ratecard stuff after projects, before suppliers
		menuRC.add(miRCNew);
		menuRC.add(miRCOpen);
		menuRC.add(miRCCopy);
		menuRC.add(miRCDelete);
		menuRC.add(miConfigRCds);
		mb.add(menuRC);
		
		// menuSups
		menuSups.add(miSups);
		menuSups.add(miNewSup);
		mb.add(menuSups);
		
		// menuCusts
		menuCusts.add(miCusts);
		menuCusts.add(miNewCust);
		mb.add(menuCusts);

		// menuItems
		menuItems.add(miItems);
		mb.add(menuItems);
		
		// menuPapers
		menuPapers.add(miPapers);
		menuPapers.add(miOrderPaper);
		mb.add(menuPapers);
		
		// menuRpts
		menuRpts.add(miRpts);
		menuRpts.addSeparator();
		menuRpts.add(miJLRpt);
		menuRpts.add(miJLBRpt);
		menuRpts.add(miJLSpec);
		menuRpts.add(miJLNotes);
		menuRpts.addSeparator();
		menuRpts.add(miSLRpt);
		menuRpts.add(miJLPRpt);
		menuRpts.addSeparator();
		menuRpts.add(miPLRpt);
		mb.add(menuRpts);
		
		// menuHelp
		menuHelp.add(miHIntro);
		menuHelp.add(miHelp);
		menuHelp.add(miHJL);
		menuHelp.add(miHCal);
		menuHelp.add(miHRelNotes);
		menuHelp.addSeparator();
		menuHelp.add(jmiStartUp);
		menuHelp.add(jmiStartUpCal);
		menuHelp.add(jmiStartUpJL);
		menuHelp.addSeparator();
		menuHelp.add(miEMS);
		menuHelp.add(jmiError);
		menuHelp.add(miAbout);
		mb.add(menuHelp);
		
		// finally, we have all the menus set up. Tie up some loose ends.
		// set up what our user has the right to have. Not allowed without
		// the appropriate rights.
		adjustMenusForUserRights();
		
		// tie-up menu links here
		jmiStartUp.addActionListener(new java.awt.event.ActionListener() {// show the start up tips dialog
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Start_Up_Tips_Dialog.showStartUpTip(lpc, 0, true);
			}
		});
		jmiStartUpCal.addActionListener(new java.awt.event.ActionListener() {// show the start up tips dialog
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Start_Up_Tips_Dialog.showStartUpTip(lpc, 6, true);
			}
		});
		jmiStartUpJL.addActionListener(new java.awt.event.ActionListener() {// show the start up tips dialog
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Start_Up_Tips_Dialog.showStartUpTip(lpc, 15, true);
			}
		});
		jmiError.addActionListener(new java.awt.event.ActionListener() {// let the user report a problem
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// invoke our exception dialog and show that we had a problem
				Exception_Dialog ed = new Exception_Dialog(Global.getParentWindow(jmiError), new Exception("User Initiated Report"), "User Initiated Report");
				ed.dispose();
			}
		});

		// put exit button at the end of the menu bar
		jBExit.setSize(100, 20);
		jBExit.setFont(Global.D12B);
		mb.add(Box.createHorizontalGlue());
		mb.add(jBExit);

		mb.setVisible(true);
		super.add(mb);
	}
	
	// handle the rights stuff for our user
	private void adjustMenusForUserRights() {
		miUAllPri.setVisible(user.hasEnterpriseUserRight("EditAnyJob"));
		
		// the application update option is not offered when web launched
		miUApp.setVisible( ! Global.isWebLaunched );
		
		// export Menu only Shows if we have an external accounting License
		miExp.setVisible(user.hasExtAcctLicense());
		miExpPO.setVisible(user.isExtAcctPOOn());
		miExpSpec.setVisible(user.isExtAcctSpecOn());
		miExpShip.setVisible(user.isExtAcctShipOn());
		miExpInv.setVisible(user.isExtAcctInvOn());
		miExpProJob.setVisible(user.isExtAcctProJobOn());
		
		if ( ! user.hasEnterpriseUserRight("CanCopy")) {
			miSearchCopyJ.setText("Search Archive");
			miSearchCopyP.setText("Search Archive");
		} else {
			miSearchCopyJ.setText("Search Archive & Copy Job");
			miSearchCopyP.setText("Search Archive & Copy Project");
		}

		// copy options follow the CanCopy right
		miCopyJob.setVisible(user.hasEnterpriseUserRight("CanCopy"));
		miProjCopy.setVisible(user.hasEnterpriseUserRight("CanCopy"));

		// set delete option on and off based on user rights
		miDeleteJob.setVisible(user.hasEnterpriseUserRight("delete"));
		miProjDelete.setVisible(user.hasEnterpriseUserRight("delete"));
		miRCDelete.setVisible(user.hasEnterpriseUserRight("delete"));
		
		// the projects menu needs both the project list flag and the ResaleView right
		menuProj.setVisible(user.isProjectListUser() && user.hasEnterpriseUserRight("ResaleView"));
		menuRC.setVisible(user.isRateCardUser());
		
		menuPapers.setVisible(user.networkdata.hasPapersList());
		miAvidImport.setVisible(user.networkdata.hasAvidCostImport());
		miPLRpt.setVisible(user.isProjectListUser());
		
		// Set Rights on Suppliers and Menu
		menuSups.setVisible(user.hasEnterpriseUserRight("SelectSups"));
		miUpri.setVisible(user.hasEnterpriseUserRight("SendRFQs"));
		miUAllPri.setVisible(user.hasEnterpriseUserRight("SendRFQs") && user.hasEnterpriseUserRight("EditAnyJob"));
		miRpts.setVisible(user.hasEnterpriseUserRight("Reporting"));
	}

	// attach the menu and button handlers
	private void inithandlers() {
		// File menu
		miHome.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
				}
			}
		});

		miSets.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionUserSettings();
			}
		});

		miESets.setEnabled(user.isEnterpriseAdmin());
		miESets.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionEnterpriseSettings();
			}
		});
		miDataFloor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lpc.rfqList.setDateFloor();
			}
		});

		// update prices for this user
		miUpri.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new AdminPriceGet_Dialog(Global.getParentFrame(lpc), true);
				lpc.refreshCurrentDisplay();
			}
		});

		// update prices for all users
		miUAllPri.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new AdminPriceGet_Dialog(Global.getParentFrame(lpc), false);
				lpc.refreshCurrentDisplay();
			}
		});

		miULic.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// activate License Update Screen
				P3_Comm p3_Comm = new P3_Comm();
				p3_Comm.License_Updater(null);
				
			}
		});

		// miUApp
		miUApp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updater();
				if (dop3update)
					saveDataAndShutDown();
			}
		});

		// exit
		miExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveDataAndShutDown();
			}
		});
		jBExit.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				saveDataAndShutDown();
			}
		});

		// change our password
		miChangePassword.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				launchPasswordChangeer();
			}
		});
		miSystemInfo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SysInfo syidialog = new SysInfo(Global.getAppFrame());
				syidialog.setModal(true);
				syidialog.setVisible(true);
			}
		});
		miPortal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Global.openP3Browser(Global.mainFrameHome, Data_User_Settings.getEnterpriseString("portal_url"), true, "P3Browser", Global.mainFrameHome.getSize());
			}
		});
		miExpPO.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionExport("P");
			}
		});
		miExpSpec.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionExport("S");
			}
		});
		miExpShip.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionExport("D");
			}
		});
		miExpInv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionExport("I");
			}
		});
		miExpProJob.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionExport("J");
			}
		});
		
		// Job Menu
		miNewJob.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.createNewJob();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miOpenJob.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.openJob();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miSearchCopyJ.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}			
				lpc.searchAndCopy( 0 );
			}
		});
		miSearchCopyP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}			
				lpc.searchAndCopy( 1 );
			}
		});
		miCopyJob.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.copyJob();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miDeleteJob.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.deleteJob();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});

		miProjNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				if ( ! Data_Network.hasRight(user.getMyEnterpriseRecord(),"ResaleView")) return;
				
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.createNewProject();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miProjOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				if ( ! Data_Network.hasRight(user.getMyEnterpriseRecord(),"ResaleView")) return;
				
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.openProject();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});

		miProjCopy.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.copyProject();
			}
		});

		// RateCard Menu

		miRCNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.createNewRateCard();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miRCOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.openRateCard();
				lpc.setCursor(Cursor.getDefaultCursor());
			}
		});
		miRCCopy.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.copyRateCard();
				lpc.setCursor(Cursor.getDefaultCursor());
			}
		});
		miRCDelete.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.deleteRateCard();
				lpc.setCursor(Cursor.getDefaultCursor());
			}
		});

		miActivatePros.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.activateProjects();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miReassignPros.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor
						.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.reassignProjects();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miChangePStatus.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.changeProjectStatusForSelections();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});

		miActivateJobs.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.activateJobs();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miReassignJobs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor
						.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.reassignJobs();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miChangeJStatus.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.changeJobStatusForSelections();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});

		miConfigRFQs.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.setSelectedComponent(lpc.rfqList);
				lpc.rfqList.configureList();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});
		miAvidImport.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setSelectedIndex(0);
				Import_Avid_Job_Cost_Dialog dialog = new Import_Avid_Job_Cost_Dialog(Global.mainFrameHome);
				dialog.dispose();
			}
		});
		miConfigOrds.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.setSelectedComponent(lpc.orderList);
				lpc.orderList.configureList();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});

		miConfigPrjs.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.setSelectedComponent(lpc.projectsList);
				lpc.projectsList.configureList();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});

		miConfigRCds.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.setSelectedComponent(lpc.rcList);
				lpc.rcList.configureList();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});

		miProjDelete.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
				lpc.deleteProject();
				lpc
						.setCursor(Cursor
								.getDefaultCursor());
			}
		});

		// Supplier Menu
		miSups.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				jButton_SuppliersMouseClicked(false);
			}
		});

		miNewSup.setEnabled(user.canEditSuppliers());
		miNewSup.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				jButton_SuppliersMouseClicked(true);
			}
		});

		// Customer Menu
		miCusts.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				openCustomerList(false);
			}
		});

		miNewCust.setEnabled(user.canEditCustomers());
		miNewCust.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				openCustomerList(true);
			}
		});

		// Items Menu
		miItems.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				launchItemListManager();
			}
		});
		miPapers.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				launchPapersList();
			}
		});
		miOrderPaper.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				orderPaper();
			}
		});

		// Reporting stuff
		miRpts.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				jButton_ReportsMouseClicked();
			}
		});

		miJLRpt.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setSelectedComponent(lpc.rfqList);
				lpc.rfqList.printReport( miJLRpt.getText());
			}
		});
		miSLRpt.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setSelectedComponent(lpc.orderList);
				lpc.orderList.printReport( miSLRpt.getText());
			}
		});
		miPLRpt.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setSelectedComponent(lpc.projectsList);
				lpc.projectsList.printReport( miPLRpt.getText());
			}
		});
		miJLPRpt.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setSelectedComponent(lpc.orderList);
				lpc.paintAll(lpc.getGraphics());
				if ( ! lpc.orderList.jTBSearch.isSelected()) lpc.orderList.jTBSearch.doClick();
				lpc.orderList.statusFilter.jCBFilterValue.setSelectedIndex(2);
				Print_Report_Module prm = Print_Report_Module.getPointer(); 
				Data_Table.ColumnInfo ci = prm.jobsTable.getColumnInfo(29);
				lpc.orderList.dateFilter.jCBDateSelector.setSelectedItem(ci);
				lpc.orderList.dateFilter.jCBRangeSelector.setSelectedIndex(15);
				Calendar bc = Calendar.getInstance();
				lpc.orderList.dateFilter.beginDate.setCalendar(bc);
				Calendar ec = Calendar.getInstance();
				ec.add(Calendar.DAY_OF_YEAR, 30); // add: roll stays in the year and ends the range before it starts in December
				lpc.orderList.dateFilter.endDate.setCalendar(ec);
				JOptionPane.showMessageDialog(lpc,"This report has adjusted the job list to\n"+
						"show only Awarded, Ordered and Complete\n"+
						"jobs with a Delivery Dates in the next \n"+
						"30 days.\n\n"+
						"After running, that filtering selection\n"+
						"will be left in place, in case you want\n"+
						"to adjust it further.","Record Selection Advisory",JOptionPane.INFORMATION_MESSAGE);
				lpc.orderList.printReport( miJLPRpt.getText());
			}
		});
		
		miJLNotes.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				
				
				// Select The List
				lpc.setSelectedComponent(lpc.rfqList);

				// Get The Job Count For Warning Box
				int count = lpc.rfqList.dataSource.getRowCount();
				
				// Check If User Wants To Continue And Total Current Records
				if(0==JOptionPane.showConfirmDialog(lpc,"The Job Notes report can take a long time yo run,\n"+
									   "based on the number of Jobs on the list. \n\n" +
									   "Current job count: " + count + "\n\n" +
									   "Do you still want to run the report?", "Confirm Extended Process Time",
										JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)){
			
					lpc.rfqList.printReport( miJLNotes.getText(), false , true);
				}
			}
		});
		
		miJLSpec.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				
				
				// Select Correct List
				lpc.setSelectedComponent(lpc.rfqList);

				// Get The Job Count For Warning Box
				int count = lpc.rfqList.dataSource.getRowCount();
				
				// Check If User Wants To Continue And Total Current Records
				if(0==JOptionPane.showConfirmDialog(lpc,"The Job Specs report can take a long time \n"+
									   "to run because we need to open each job to \n"+
									   "get at the specs. \n\n" +
									   "Current job count: " + count + "\n\n" +
									   "Do you still want to run the report?", "Confirm Extended Process Time",
										JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)){
					
					lpc.rfqList.printReport( miJLSpec.getText(), true , false);
				}
			}
		});

		miJLBRpt.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Global.restrict) {
					restrictMsg();
					return;
				}
				lpc.setSelectedComponent(lpc.rfqList);
				lpc.paintAll(lpc.getGraphics());
				if ( ! lpc.rfqList.jTBSearch.isSelected()) lpc.rfqList.jTBSearch.setSelected(true);
				lpc.rfqList.statusFilter.jCBFilterValue.setSelectedIndex(1);
				Print_Report_Module prm = Print_Report_Module.getPointer(); 
				Data_Table.ColumnInfo ci = prm.jobsTable.getColumnInfo(23);
				lpc.rfqList.dateFilter.jCBDateSelector.setSelectedItem(ci);
				lpc.rfqList.dateFilter.jCBRangeSelector.setSelectedIndex(15);
				Calendar bc = Calendar.getInstance();
				lpc.rfqList.dateFilter.beginDate.setCalendar(bc);
				Calendar ec = Calendar.getInstance();
				ec.add(Calendar.DAY_OF_YEAR, 30); // add: roll stays in the year and ends the range before it starts in December
				lpc.rfqList.dateFilter.endDate.setCalendar(ec);
				JOptionPane.showMessageDialog(lpc,"This report has adjusted the job list to\n"+
						"show only Un-Awarded jobs with Bids Due\n"+
						"Dates in the next 30 days.\n\n"+
						"After running, that filtering selection\n"+
						"will be left in place, in case you want\n"+
						"to adjust it further.","Record Selection Advisory",JOptionPane.INFORMATION_MESSAGE);
				lpc.rfqList.printReport( miJLBRpt.getText());
			}
		});

		miHIntro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					BrowserLauncher.openURL("https://help.acme-widgets.example");
				} catch (Exception ee) {
					// do nothing~
				}
			}
		});

		miHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					BrowserLauncher.openURL(Global.helpURL + "main.html");
				} catch (Exception ee) {
					// do nothing~
				}
			}
		});
		miHJL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					BrowserLauncher.openURL(Global.helpURL + "joblist.html");
				} catch (Exception ee) {
					// do nothing~
				}
			}
		});
		miHRelNotes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					BrowserLauncher.openURL("https://help.acme-widgets.example/doc/release_notes_system/source_current_release_notes");
				} catch (Exception ee) {
					// do nothing~
				}
			}
		});
		miHCal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					BrowserLauncher.openURL(Global.helpURL + "jobcal.html");
				} catch (Exception ee) {
					// do nothing~
				}
			}
		});
		miEMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Send_Email_Now_Dialog.sendSupportEmail(lpc);
			}
		});
		miAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				About();
			}
		});
	}

	/**
	 * reload all data tables from the server in the background
	 */
	public void reloadData() {
		jBReload.setText("Loading...");
		jBReload.setEnabled(false);

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			public Void doInBackground() {
				try {
					Data_TableItems.get_Pointer().updateTableFromServer(false, false, true);
					Data_TableCustomers.get_Pointer().updateTableFromServer(false, false, true);
					Data_TableSuppliers.get_Pointer().updateTableFromServer(false, false, true);
					Data_TableBids.get_Pointer().updateTableFromServer(false, false, true);
					Data_TableCosts.get_Pointer().updateTableFromServer(false, false, true);
					Data_TableJobs.get_Pointer().updateTableFromServer(false, false, true);
					if (lpc.getSelectedComponent().equals(lpc.rfqList)) SwingUtilities.invokeLater(lpc.rfqList::reFilterAndSort);
					if (lpc.getSelectedComponent().equals(lpc.orderList)) SwingUtilities.invokeLater(lpc.orderList::reFilterAndSort);
					Data_TableProjects.get_Pointer().updateTableFromServer(false, false, true);
					if (lpc.getSelectedComponent().equals(lpc.projectsList)) SwingUtilities.invokeLater(lpc.projectsList::reFilterAndSort);
					Data_TableRateCards.get_Pointer().updateTableFromServer(false, false, true);
					if (lpc.getSelectedComponent().equals(lpc.rcList)) SwingUtilities.invokeLater(lpc.rcList::reFilterAndSort);
				} catch (Exception ex) {
					SwingUtilities.invokeLater(() -> Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), ex, "Data Loading Exception"));
				}
				return null;
			}
		
			public void done() {
				lpc.refreshCurrentDisplay();
				jBReload.setText("Done");
				Timer timer = new Timer(2000, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						jBReload.setEnabled(true);
		                jBReload.setText("\u21bb Refresh");
					}
				});
				timer.setRepeats(false); // Only execute once
				timer.start();
				
			}
		};
		worker.execute();
	}

	/**
	 * tell the user in the menu the name for the Items List,
	 * based on the general item name
	 */
	public void setItemsListLabel() {
		Data_TableItems dti = Data_TableItems.get_Pointer();
		miItems.setText(dti.getGeneralItemName() + " List");
		menuItems.setText(dti.getGeneralItemName() + "s");
	}

	/**
	 * do our post load up work
	 */
	private void startupstuff() {
		Global.setTitle(user);
		if ((user.networkdata.loadstat != 0) && (user.networkdata.loadstat != 1)) { // any other load status means trouble
			JOptionPane.showMessageDialog(this, "Invalid Network Load Status: " + user.networkdata.loadstat
					+ "\n" + Global.mainAppName + " system Shutting Down", "Network Error", JOptionPane.ERROR_MESSAGE);
			Global.restrict = true;
			lpc.splashPanel.jLabel_Restrict.setText("Safe Mode");
			return;
		}

		// if they are web launched and have a NoApltLogin then show them the door 
		if (Global.isWebLaunched && Data_Network.hasRight(user.getMyEnterpriseRecord(),"NoApltLogin")) {
			JOptionPane.showMessageDialog(this, "The Online Login option is not available for your account." +
					"\nPlease check with your Enterprise administrator(s)." ,"" + Global.mainAppName + " system Online Login Not Allowed", JOptionPane.ERROR_MESSAGE);
			saveDataAndShutDown();
		}

		// Starts Distributed Communications Thread.
		if(false == Global.BackupRecoveryMode){
			distcomm.start();			// Start our background processes
		}
		
		if (user.nofileonstartup) {
			New_User_Dialog dialog = new New_User_Dialog(new JFrame(""), true);
			dialog.setModal(true);
			dialog.setVisible(true);
		}

		Global.helpURL =
			"http://" + Global.P3MasterDomain +
			"/help/index.php?v=" +
			P3Util.make_net_safe_text(Global.getReleaseText('v')) +
			"&vf=" +
			P3Util.make_net_safe_text("2013-01-01 00:00:00 UTC") + 
			"&i=" +
			user.custid +
			"&p=";

		lpc.splashPanel.jLabel_License.setText(user.getLicenseStatus());
		
		// refresh the splash panel
		lpc.splashPanel.refreshDist();
		lpc.splashPanel.setSize(new java.awt.Dimension(appwidth, appheight));
		lpc.splashPanel.paintImmediately(0, 0, appwidth, appheight);

		// Show License status message if needed
		String[] btns = { "Yes", "Remind Me Later" };
		int resp = 0;
		
		lstat = user.getDemoStatus();
		
		if (Global.isWebLaunched) {
			if (lstat == -3) {
				; // nothing to show
			} else if (lstat > -2) {
				if (lstat == -1) { // if we're expired
					resp = JOptionPane.showOptionDialog(this,
								"Your demo license has expired.\n"
									+ "\n"
									+ "To continue to fully utilize this software you\n"
									+ "must buy a license. To purchase a license you can\n"
									+ "go to our website, www.acme-widgets.example or you can\n"
									+ "click on the Yes button below.\n"
									+ "\n"
									+ "Would you like to purchase a license now?\n",
								"Your Demo License has Expired",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE,
								null, btns, btns[1]);
				} else if (user.nofileonstartup) {
				} else {
					resp = JOptionPane.showOptionDialog(this,
							"Your demo license expires in " +
								lstat + " days." + 
									"\n"
									+ "\n"
									+ "To continue to fully utilize the " + Global.mainAppName + " system after\n"
									+ "the expiration date, you will need to purchase a license. \n"
									+ "Licenses purchased now will take effect after the last day \n"
									+ "of your demo period.\n"
									+ "\n"
									+ "To purchase a license go to www.acme-widgets.example or \n"
									+ "click on the Yes button below.\n"
									+ "\n"
									+ "Would you like to purchase a license now?\n",
							"Your Demo License",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null, btns, btns[1]);
				}
				if (resp == 0) {
					if(Global.isApplet) Global.ourapplet.suppressCourtesyNote = true;
					try {
						BrowserLauncher.openURL( Global.getOrderURLText(user));
					} catch (Exception e) {
						// do nothing~
					}
				}
			}
		} else {
			if (user.getLicenseStatus().equals(
					"No License - Click on Help:New User.")) {
				resp = JOptionPane.showOptionDialog(null, 
						"You don't seem to be registered with Acme Widgets.\n"
								+ "\n"
								+ "If you want to maximize the benefits " +
										"of this\nprogram we urge you to REGISTER now.\n" +
										"It takes less than a minute and does not\n" +
										"require any additional information.\n"
								+ "\n" +
										"Would you like to register now with Acme Widgets?\n",
						"You Have Not Registered", 
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, 
						null, 
						btns,
						btns[1]);
				if (resp == 0) {
					P3_Comm p3_Comm = new P3_Comm();
					p3_Comm.License_Updater(null);
					lpc.splashPanel.refreshDist();
				}
			} else if (lstat > -2) {
				if (lstat == -1) { // if we're expired
					resp = JOptionPane.showOptionDialog(this,
								"Your demo license has expired.\n"
									+ "\n"
									+ "To continue to fully utilize this software you\n"
									+ "must buy a license. To purchase a license you can\n"
									+ "go to our website, www.acme-widgets.example or you can\n"
									+ "click on the Yes button below.\n"
									+ "\n"
									+ "Would you like to purchase a license now?\n",
								"Your Demo License has Expired",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE, 
								null, btns,
								btns[1]);
				} else if (lstat == -2) { // or we're not registered
					resp = JOptionPane.showOptionDialog(this,
								"You don't seem to be registered with Acme Widgets \n"
									+ "\n"
									+ "To fully utilize this software you must register it\n"
									+ "with our on-line license server.\n"
									+ "\n"
									+ "Would you like to register now with Acme Widgets?\n",
								"You are Not Registered",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE, 
							null, btns, btns[1]);
					if (resp == 0) {
						P3_Comm p3_Comm = new P3_Comm();
						p3_Comm.License_Updater(null);
						resp = 1;
					}
				} else {
					resp = JOptionPane.showOptionDialog(this,
							"Your demo license expires in " +
								lstat + " days." + 
									"\n"
									+ "\n"
									+ "To continue to fully utilize the " + Global.mainAppName + " system after\n"
									+ "the expiration date, you will need to purchase a license. \n"
									+ "Licenses purchased now will take effect after the last day \n"
									+ "of your demo period.\n"
									+ "\n"
									+ "To purchase a license go to www.acme-widgets.example or \n"
									+ "click on the Yes button below.\n"
									+ "\n"
									+ "Would you like to purchase a license now?\n",
							"Your Demo License",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE, 
							null, btns,	btns[1]);
				}
				if (resp == JOptionPane.OK_OPTION) {
					try {
						BrowserLauncher.openURL( Global.getOrderURLText(user));
					} catch (Exception e) {
						// do nothing~
					}
				}
			}
		}

		// lock server data tables so we don't get two of the client on the system
		userLock = new NetLock();

		if (!userLock.lock()) {
			RestrictedMode_Dialog dialog = new RestrictedMode_Dialog( Global.mainFrameHome, 5, userLock);
			dialog.setModal(true);
			dialog.setVisible(true);
			if (dialog.buttonhit == 2) {
				userLock.isLocked = true;
			} else {
				Global.restrict = true;
			}
		}

		Global.setTitle(user);

		Global.accountingIntegration = Accounting_Integration.getPointer();
		lpc.splashPanel.jLabel_License.setText(user.getLicenseStatus());
		lpc.splashPanel.updateBuyNow();
		lpc.splashPanel.refreshDist();
	}

	/**
	 * show the about box.
	 * 
	 */
	public void About() {
		SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");
		JOptionPane.showMessageDialog(this,Global.mainAppName + " system\n"
							+ "Release: " + Global.getReleaseText('v') + "\n"
							+ "Copyright 2001 - "
							+ yyyy.format(Calendar.getInstance().getTime())
							+ " Acme Widgets, Inc.\n",
						"About the " + Global.mainAppName + " system", 
						JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * launch the exports manager.
	 * 
	 * @param type selector for type of thing we're exporting
	 */
	public void actionExport(String type) {
		Export_Manager_Dialog emd = new Export_Manager_Dialog(this, type);
		emd.dispose();
	}

	/**
	 * open the supplier list dialog from menu or icon.
	 * 
	 * @param newSup indicate we're starting a new supplier
	 */
	public void jButton_SuppliersMouseClicked(boolean newSup) {
		if (Global.restrict) {
			restrictMsg();
			return;
		}
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			Supplier_List_Dialog dialog = new Supplier_List_Dialog(Global.getParentFrame(lpc), true, newSup);
			dialog.dispose();
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), f, "Exception in creating/displaying Supplier Dialog");
		}
		lpc.splashPanel.jLabel_License.setText(user.getLicenseStatus());
		lpc.splashPanel.updateBuyNow();
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * implement opening paper dialog from menu or icon.
	 * 
	 */
	protected void launchPapersList() {
		if (Global.restrict) {
			restrictMsg();
			return;
		}
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			Papers_List pl = new Papers_List(Global.getParentFrame(lpc), 0, "", 0, "");
			pl.dispose();
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), f, "Exception Opening Papers List");
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * order paper to a newly created job
	 */
	protected void orderPaper() {
		if (Global.restrict) {
			restrictMsg();
			return;
		}
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			lpc.setSelectedComponent(lpc.rfqList); // show the job list
			Papers_List pl = new Papers_List(Global.getParentFrame(lpc), 2, "", 0, "");
			if (!pl.selectionMade) { // User Canceled
				return;
			}
			Job_Record_Data newJob = pl.createJob();
			if (newJob != null) { // if we actually got a created job...
				String njfn = newJob.targetname;
				boolean openAfter = false;
				lpc.rfqList.mltm.reFilterAndSort();
				int selRow = lpc.rfqList.mltm.getRowFor(newJob.targetname);
				if (selRow != -1) {
					openAfter = true;
					lpc.rfqList.jTMainList.setRowSelectionInterval(selRow,selRow);
					lpc.rfqList.adjustScrollingAsNecessary(selRow);
				} else {
					JOptionPane.showMessageDialog(this,"The Job you just created: " +
										newJob.toString() + ",\n" +
										"cannot be displayed on the Job List because it\n" +
										"does not match your current Job search criteria.",
										"New Job Not on List",
										JOptionPane.INFORMATION_MESSAGE);
				}
				if (openAfter)
					lpc.rfqList.openRecord(); // open Job Panel on Selected Job
				// and we're done, so exit
			}
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), f, "Exception Ordering Paper.");
		} finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * manage the item List Dialog
	 */
	protected void launchItemListManager() {
		if (Global.restrict) {
			restrictMsg();
			return;
		}
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			Item_List_Dialog dialog = new Item_List_Dialog(Global.getParentFrame(lpc));
			dialog.dispose();
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), f, "Exception in creating/displaying Item List Dialog");
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * manage the password changer
	 */
	protected void launchPasswordChangeer() {
		try {
			PasswordChangeDialog dialog = new PasswordChangeDialog(Global.getParentFrame(lpc));
			dialog.setModal(true);
			dialog.setVisible(true);
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), f, "Exception in creating/displaying PasswordChangeDialog Dialog");
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * open the customer list dialog.
	 * 
	 * @param newCust indicate we're starting a new customer
	 */
	public void openCustomerList(boolean newCust) {
		if (Global.restrict) {
			restrictMsg();
			return;
		}
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			new Customer_List_Dialog(Global.getParentFrame(lpc), newCust);
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), f, "Exception in creating/displaying Customer Dialog");
		}
		lpc.splashPanel.jLabel_License.setText(user.getLicenseStatus());
		lpc.splashPanel.updateBuyNow();
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * implement call to the User Settings Dialog Panel.
	 */
	public void actionUserSettings() {
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			User_Settings_Dialog dialog = new User_Settings_Dialog(Global.getParentFrame(this), true);
			dialog.setModal(true);
			dialog.setVisible(true);
			
			adjustMenusForUserRights();								// tune the menus
			lpc.rfqList.loadConfiguration();
			lpc.orderList.loadConfiguration();
			lpc.projectsList.loadConfiguration();
			lpc.rcList.loadConfiguration();
			lpc.jPCalendar.setViewingRestrictions();
			
			lpc.splashPanel.refreshSplashPanel();
			jTBBottomButtons.refreshDist();
			lpc.refreshCurrentDisplay();
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), f, "Exception in creating/displaying User Settings Dialog");
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * implement call to the Enterprise Settings Dialog Panel.
	 */
	public void actionEnterpriseSettings() {
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		if (user.isEnterpriseAdmin()) {
			try {
				Enterprise_Settings_Dialog esd;
				esd = new Enterprise_Settings_Dialog();
				esd.dispose();

				adjustMenusForUserRights();								// tune the menus
				lpc.rfqList.loadConfiguration();
				lpc.orderList.loadConfiguration();
				lpc.projectsList.loadConfiguration();
				lpc.rcList.loadConfiguration();
				lpc.jPCalendar.setViewingRestrictions();
				
				lpc.splashPanel.refreshSplashPanel();
				jTBBottomButtons.refreshDist();
				lpc.refreshCurrentDisplay();
			} catch (Exception f) {
				Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), f, "Exception in creating/displaying Enterprise Settings Dialog");
			}
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * implement call to the Reports Dialog Panel.
	 */
	public void jButton_ReportsMouseClicked() {
		if (Global.restrict) {
			restrictMsg();
			return;
		}
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			Print_Report_Module_Dialog dialog = new Print_Report_Module_Dialog(Global.getParentFrame(lpc));
			dialog.dispose();
			lpc.splashPanel.jLabel_License.setText(user.getLicenseStatus());
			lpc.splashPanel.updateBuyNow();
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), f, "Exception opening reports dialog.");
		} catch (Error er) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(lpc), er, "Exception opening reports dialog.");
		}
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * implement call to the Application Update Dialog Panel.
	 */
	void updater() {
		Application_Update_Dialog dialog = new Application_Update_Dialog(Global.getParentFrame(this), true);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/**
	 * centralized message to deny changes while in restricted mode.
	 */
	private void restrictMsg() {
		RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(new JFrame(""), 3);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/**
	 * save list settings and user data, release the lock and shut down the
	 * background processes. Does nothing if already saved or on fast exit.
	 */
	public void saveDataAndShutDown() {     // call when the System is to shutdown
		
		// only if not saved yet, and NOT in fast exit
		if ( ! savedone && ! Global.fast_exit) {
			
			// and we have good lock as well
			if(userLock != null) {
				try{
					lpc.rfqList.saveSortation();
					lpc.rfqList.saveColumnInfo();
					lpc.orderList.saveSortation();
					lpc.orderList.saveColumnInfo();
					lpc.projectsList.saveSortation();
					lpc.projectsList.saveColumnInfo();
					lpc.rcList.saveSortation();
					lpc.rcList.saveColumnInfo();
					lpc.jPCalendar.closeit();
				} catch (Exception e){
					Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Error saving list settings");
				}
				user.finalizeLicenseVars();
				user.save_User_Settings_File();
				savedone = true;
				userLock.unlock();
				userLock = null;
			}
			
			if(distcomm != null) distcomm.quitit();				// stop our dist thread
			if (Accounting_Integration.isExtAcctEnabled()) 	Accounting_Integration.close();	// all done there
			Data_Table.saveDataTablestoLocalCacheAndTerminate();	// save the table caches and terminate
		}
	}
	
	/**
	 * hide the main frame and exit the application
	 */
	public void terminate() {
		Global.mainFrameHome.setVisible(false);						// and take down the screen
		
		if (Global.isApplet) {
			try {
				AppletContext ourContext = Global.ourapplet.getAppletContext();
				ourContext.showDocument(new URL(Global.applet_finpage),"_self");
			} catch (Exception e) {
				;
			}
		}

		// exit, except for an applet running on a Mac
		if ( ! Global.isApplet || (Global.isApplet && !Global.isMac) ) {
			System.exit(0);
		}
	}

	/**
	 * set up the size of the panel
	 * 
	 * @param d our desired Dimension
	 */
	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}

	/**
	 * set up the size of the panel
	 * 
	 * @param width our desired width
	 * @param height our desired height
	 */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		appwidth = width;
		appheight = height;
		mb.setSize(width, 25);
		jBReload.setLocation(getWidth() - 105, 45);

		// adjust our button bar as well.
		jTBBottomButtons.setSize(width, 52);
		jTBBottomButtons.setLocation(0,height - 52);
		jTBBottomButtons.repaint();

		int panelHeight = height - panelHeightOffset ;

		if (lpc != null) {
			lpc.setSize(width-10, panelHeight-30);
			jSPProgress.setSize(400,  panelHeight-85);
		}
	}

	public boolean updateJNLPFile(boolean verbose){
		String result = Global.mainApplicationPanel.updateJNLPFile();
		if(verbose){
			if(result.isEmpty()){
				JOptionPane.showMessageDialog(null, 
						"Sorry there was a problem creating the Launch Icon.\nContact Acme Widgets support for further assistance.\n", 
						"Problem Creating Icon", 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}else{
				JOptionPane.showMessageDialog(null, 
						Global.mainAppName+" Desktop \nLaunch Icon "+result+".", 
						"Success!", 
						JOptionPane.INFORMATION_MESSAGE);
			}			
		}
		return true;
	}
	
	public String updateJNLPFile() {
		String retval = "Updated";
		
		try {
			String sep = System.getProperty("file.separator");
			String userHome = System.getProperty("user.home");
			File f = new File(userHome+sep+"Desktop"+sep+"ValnoLia.jnlp");
			if(! f.exists()) {				// if we need to create it
				if( ! f.createNewFile()) {
					return "";
				}
				retval = "Created";
			}
			if( ! f.canWrite()) return "";
			
			String comURL = user.getComURL();
			String loginURL = comURL.substring(0, comURL.length()-22)+"p3login.php";
			String args = 
				"&email=" + URLEncoder.encode(user.user_Email, "UTF-8") +
				"&nextTask=Login" +
				"&getJNLP=Y";
			Web_Connector wc = new Web_Connector(loginURL, args, "POST");
			
			BufferedInputStream bis = wc.getBufferedInputStream();
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
			
			int b;
			while((b = bis.read()) != -1) { 
				bos.write(b);
			}
			bis.close();
			bos.close();

		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Error Making Desktop Launcher");
			return "";
		}
		
		return retval;
	}
	
	// Nested panel that holds up to four optional web link buttons along the bottom.
	class AdvButtonBar extends JPanel {
		Data_User_Settings user = Data_User_Settings.get_Pointer(); // pointer to working network data
		String[] botlinks = { "", "", "", "" };
		JButtonHand[] jBWebLinks = new JButtonHand[4];				// the web link buttons
		
		/**
		 * construct our button bar
		 */
		public AdvButtonBar() {
			super.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 3));

			super.setBackground(Color.WHITE);
			for (int i = 0; i < 4; i++) {
				jBWebLinks[i] = new JButtonHand();
				super.add(jBWebLinks[i]);
			}
		}

		/**
		 * refresh the distribution configuration of the button bar
		 */
		public void refreshDist() {
			// setup buttons that call out to websites
			setUpWeblink(1, user.webLink1, user.webLinkLabel1, jBWebLinks[0]);
			setUpWeblink(2, user.webLink2, user.webLinkLabel2, jBWebLinks[1]);
			setUpWeblink(3, user.webLink3, user.webLinkLabel3, jBWebLinks[2]);
			setUpWeblink(4, user.webLink4, user.webLinkLabel4, jBWebLinks[3]);
			repaint();
		}

		/**
		 * link up a button to a place on the web.
		 * 
		 * @param seq sequence number of the Weblink (image id)
		 * @param parLink web address of the link
		 * @param label button label string
		 * @param button button to set up
		 */
		public void setUpWeblink(int seq, String parLink, String label, JButtonHand button) {
			button.link = parLink;
			button.setVisible(false);
			if ( ! parLink.equals("")) {
				try {
					if ( ! Global.BackupRecoveryMode) {						// no images in Backup/Recovery Mode
						String url = user.getComURL();
						url = url.substring(0, url.length()-22) +
								"/updates/image.php?a=" + seq +
								user.dist_Code;								// get image positional seq from user dist
						ImageIcon ii = new ImageIcon(new URL(url));
						if (ii.getIconWidth() > 0) {
							button.setIcon(ii);
						} else {
							button.setText(P3Util.trimToMax(parLink, 7));	// Set Button Label
						}
					}
				} catch (Exception e) {
					button.setText(P3Util.trimToMax(parLink, 7));			// fall back to a text label
				}
				button.setToolTipText("Website " + parLink);
				button.setVisible(true);									// Set The Button Visible
			}
		}
		
		/**
		 * button that opens its link in the browser
		 */
		class JButtonHand extends JButton {
			boolean handcur = false;
			public String link = "";

			/**
			 * construct a button that will link to a web location
			 */
			public JButtonHand() {
				super.setMargin(Global.MARGINS1);
				super.setBackground(Color.white);
				super.setFont(Global.D9P);
				super.setPreferredSize(new Dimension(166, 46));

				super.addMouseMotionListener(new MouseMotionListener() {			// here to change cursor for the hand
					@Override
					public void mouseDragged(MouseEvent e) { }

					@Override
					public void mouseMoved(MouseEvent e) {							// Set Cursor When It gets here first
						if ( ! handcur) {
							setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));	// so change the cursor
							handcur = true;											// and track it
						}
					}
				});
				super.addActionListener(new ActionListener() {						// open the link in the browser
					public void actionPerformed(ActionEvent e) {
						try {
							BrowserLauncher.openURL(link);
						} catch (Exception ee) {
							// do nothing~
						}
					}
				});
			}
		}
	}

}
