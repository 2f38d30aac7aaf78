package com.valnolia;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;

/******************************************************
 * Frame Home
 *
 * Main application frame: shows the splash panel while starting up
 * and then hosts the main application panel
 */
@SuppressWarnings("serial")
public class Frame_Home extends JFrame {
	
	/**************************************************************
	 * Global Variable Data
	 *************************************************************/
	Data_User_Settings user = null;
	
	int sumOfButtonWidths = 490;
	
	boolean allowresize = true;
	static JPanel SplashPanel = null;

	JProgressBar jPBar_Loading = null;
	boolean sizeAdjusting = true;
	
	public Timer activityTimer;
	public AWTEventListener activityListener;

	/**
	 * FrameHome() Initializes Stuff
	 */
	public Frame_Home() {
		// Add the app Icon Image to the top corner
		Image img0 = super.getToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("Images/Logo_16X16_Icon.gif"));
		super.setIconImage(img0);
		
		// Main initializer
		try {
			initialize();
		}catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e,
					"FrameHome(): Exception Initializing: " + e.getMessage(), true);
			System.exit(1);
		}catch (Error er){
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, er,
					"FrameHome(): Error Initializing: " + er.getMessage(), true);
			System.exit(2);
		}
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {

		System.out.println("Operating System:" + System.getProperty("os.name"));
		if (System.getProperty("os.name").toLowerCase().startsWith("mac os")
				|| System.getProperty("mrj.version") != null) {
			Global.isMac = true;
		}

		//*******************************************
		//Change the Color and Look and Feel for the Tables

		try {
			UIManager.put("Table.focusCellBackground", Global.colorSelected);
			UIManager.put("Table.gridColor", Color.LIGHT_GRAY);
			UIManager.put("Table.selectionBackground", Global.colorSelected);
			UIManager.put("TableHeader.font", Global.D11B);
			UIManager.put("TableHeader.background", Global.darkBlue);
			UIManager.put("TableHeader.foreground", Color.WHITE);
			UIManager.put("ComboBox.selectionBackground", Global.colorSelected);
			UIManager.put("ComboBox.disabledForeground", Global.COLOR_DISABLED_TEXT);

			UIManager.put("ToggleButton.select", Global.colorGreyf8f8f8);
			UIManager.put("ToggleButton.margin", Global.MARGINS0);
	
			UIManager.put("TabbedPane.tabInsets", new Insets(5, 10, 5, 10));
			UIManager.put("TabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
			UIManager.put("TabbedPane.tabAreaInsets", Global.MARGINS0);
		
			// Set Tab colors
			UIManager.put("tabAreaBackground", Global.colorSearch);
			UIManager.put("TabbedPane.borderHightlightColor", Global.colorSearch);
			UIManager.put("TabbedPane.selected", Global.colorSearch);
			UIManager.put("TabbedPane.selectedForeground", Color.WHITE);
			UIManager.put("TabbedPane.tabsOverlapBorder", true); // Tabs touch each other
		
		} catch (Exception e) {}

		// Use heavyweight popups
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		makeSplashPanel();

		getContentPane().setBackground(Color.white);
		setTitle("Starting System");

		// Make visible
		setVisible(true);
		
		// Paint the splash now, because the remaining startup work runs before any queued repaint
		// would reach it.
		SplashPanel.paintImmediately(0, 0, SplashPanel.getWidth(), SplashPanel.getHeight());
		System.out.println("Splash Panel Deployed");

		Global.updateSplashMessage("Getting User Data", 10);

		/*****************************************************
		 * Authenticate on the comm server when web launched
		 */
		if(Global.isWebLaunched) {
			// If the comm-server check fails, the user gets a login dialog, and the app exits
			// unless that dialog reports success.
			boolean authOK = P3_Comm.authenticateOnCommServer(rootPane);
			if(!authOK) {
				P3_Comm.LoginDialog lid = new P3_Comm.LoginDialog(Global.getParentFrame(this));
				if(!lid.authenticated) {
					Global.exitApp(0);
				}
				lid.dispose();
			}
		}

		/*****************************************************
		 * Start a web browser in a separate thread
		 *****************************************************/
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			@Override
			public Boolean doInBackground() {
				try {
					Control_Browser_Panel.startBrowserEngine();
				}catch(Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};
		worker.execute();

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Global.updateSplashMessage("User Authenticated", 20);
		
		System.out.println("User Authenticated");

		// Make sure user_Email is not blank or "New Email"
		// If it is then let the user know that they should change it.
		user = Data_User_Settings.get_Pointer();

		// user_Email must not be null here. Blank or the placeholder "New Email" opens the modal
		// new-user dialog before startup continues.
		if(user.user_Email.equals("") || user.user_Email.equals("New Email")) {
			New_User_Dialog dialog = new New_User_Dialog(this, true);		
			dialog.setModal(true);
			dialog.setVisible(true);
		}

		// Check to see if the application name is coded into the DB so it changes
		// everywhere
		String appname = Data_User_Settings.getEnterpriseString("ApplicationName");
		// An empty enterprise value keeps the built-in application name.
		if(!appname.isEmpty()) {
			Global.mainAppName = appname;
		}

		this.setTitle(Global.mainAppName + " - " + user.user_Email);

		Global.updateSplashMessage("Initializing graphics", 30);
		// This runs before the main panel is built, so a second instance exits before creating any
		// UI state.
		checkForConcurency();

		/*****************************************************
		 * Create the main application panel
		 *****************************************************/
		Global.updateSplashMessage("Creating Application Panel", 60);

		Global.mainFrameHome = this;
		// The panel starts at the stored window size, with 27 taken off the stored height.
		Global.mainApplicationPanel = new MainApplicationPanel(user.mainscreenwidth, user.mainscreenheight - 27);

		// No layout manager on the content pane; sizes are set explicitly
		getContentPane().setLayout(null);
		// Add the mainApplicationPanel to the frame; it will size for the window
		Global.p3init(Global.mainApplicationPanel, getContentPane(), true, null,
				user.mainscreenwidth, user.mainscreenheight-27, 0, 0);
		
		// Add resize listener
		this.addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent i_e) {}
			@Override
			public void componentShown(ComponentEvent i_e) {}
			@Override
			public void componentMoved(ComponentEvent i_e) {}
			@Override
			public void componentResized(ComponentEvent i_e) {
				Frame_Home.this.setlocations();
			}
		});

		if (!Global.restrict) {
			int rtnstat = 0;
			// rtnstat stays 1 if the user declines, so declining always leads to restricted mode.
			// On YES it takes setEnterpriseDataPath's result, and any non-zero result also
			// restricts.
			if (!user.isRemoteDataUser() && user.isEnterprise() && user.getJobDirectory().equals("")) {
				rtnstat = 1;
				int rspn = JOptionPane.showConfirmDialog(this,
						"It appears that your Enterprise Folder has not been set.\nWould you like to set it now?",
						"Enterprise Folder Not Set", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if (rspn == JOptionPane.YES_OPTION) {
					rtnstat = user.setEnterpriseDataPath(this);
				}
			}

			if (rtnstat != 0) {
				RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(this, 1);
				dialog.setModal(true);
				dialog.setVisible(true);
				Global.restrict = true;
			}
			
			user.networkdata.checkIfUserExist();
		}

		/*****************************************************
		 * Make sure the permissions are set
		 *****************************************************/
		Global.updateSplashMessage("Checking Permissions", 90);

		if (Global.permissions == null) {
			Global.permissions = new Virtualfile();
		}else {
			Global.permissions.checkPerms();
		}

		/*****************************************************
		 * Check that the job directory exists
		 *****************************************************/
		Global.updateSplashMessage("Job Directory Check", 90);

		if (!user.isRemoteDataUser()) {
			String prjdir = user.getJobDirectory();
			// With an empty job directory, "enterprise.xml" resolves against the working
			// directory, so jobsDir becomes the working directory itself.
			File target = new File(prjdir + "enterprise.xml");
			File jobsDir;

			if (prjdir.length() == 0) {
				jobsDir = new File(new File(target.getAbsolutePath()).getParent());
			} else {
				jobsDir = new File(prjdir);
			}

			// Restricted mode if the folder is not a directory
			if (!jobsDir.isDirectory()) {
				RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(this, 1);
				dialog.setModal(true);
				dialog.setVisible(true);
				Global.restrict = true;
				Global.setTitle(user);
				// Restricted startup returns early. The start-up tips listener, the background
				// processor and the inactivity timer are never set up on this path.
				finishRestrictedStartup();
				return;
			}
		}

		SwingUtilities.updateComponentTreeUI(this);

		Global.updateSplashMessage("Validating User", 100);

		// The progress bar is hidden before the validation dialog can appear.
		Global.splash_PBar.setVisible(false);

		if (!user.networkdata.validateUser()) {
			RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(this, 2);
			dialog.setModal(true);
			dialog.setVisible(true);
			Global.restrict = true;
			Global.setTitle(user);
			finishRestrictedStartup();
			return;
		}

		/*****************************************************
		 * Set up for system close listener
		 * See: thisWindowClosing() later in the code
		 * Shows the Start Up Tips dialog when the window opens
		 *****************************************************/
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Frame_Home.this.thisWindowClosing(e);
			}

			@Override
			public void windowOpened(WindowEvent e) {
				Start_Up_Tips_Dialog.showStartUpTip(Global.mainApplicationPanel, 0);
			}

		});

		/*****************************************************
		 * Set the Items List Label
		 *****************************************************/
		Global.mainApplicationPanel.setItemsListLabel();

		/*****************************************************
		 * Set initial size
		 *****************************************************/
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		this.setResizable(allowresize);
		
		// Get previous Width & Height 
		int sW = user.mainscreenwidth;
		int sH = user.mainscreenheight;
		
		// Make sure that we're not bigger than the current screen viewable
		if(sW > screenDim.width) sW = screenDim.width;
		if(sH > screenDim.height) sH = screenDim.height;
		
		setSize(sW,sH);
		this.setMinimumSize(new Dimension(800, 600));

		// Center using the actual size after clamping.
		this.setLocation((screenDim.width - this.getWidth()) / 2, (screenDim.height - this.getHeight()) / 2);
		
		// Must run only once: killSplashPanel nulls the static SplashPanel, so a second call would
		// throw.
		killSplashPanel();
		
		Global.setTitle(user);
		
		/*****************************************************
		 * Start the background Task processor
		 *****************************************************/
		Background_Processor.getPointer().start();
		
		// Build activity timer and listener; shuts down after inactivity
		activityTimer = new Timer(user.getTimeoutPeriod("INACTIVE_APP"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Global.mainApplicationPanel.saveDataAndShutDown();
			}
		});

		// One-shot timer. Any qualifying user event restarts the full timeout, and it only fires
		// after a whole period with no activity.
		activityTimer.setRepeats(false);
		activityTimer.start();

		// Only events from components inside a Frame_Home window count. Focus gains are ignored.
		// Losing focus to another component stops the timer, while losing it with no opposite
		// component leaves it running. Key and mouse events restart it.
		activityListener = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent event) {
				Object source = event.getSource();
				Component comp;
				if (source instanceof Component) {
					comp = (Component) source;
					if (Frame_Home.class.isInstance(Global.getParentWindow(comp))) {
						FocusEvent fe;
						if (event.getID() == FocusEvent.FOCUS_LOST) {
							fe = (FocusEvent) event;
							if (fe.getOppositeComponent() != null) activityTimer.stop();
						} else if (event.getID() != FocusEvent.FOCUS_GAINED) {
							activityTimer.restart();
	                     // Check for Recommended shutdown
	                     user.checkForRecommendedRestart();
						}
					}
				}
			}
		};
		
		// mask used is AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
		getToolkit().addAWTEventListener(activityListener, 28L);

		this.setCursor(Cursor.getDefaultCursor());
	}
	
	/******************************************************************************
	 * checkForConcurency()  : Stops a second instance from running
	 */
	private void checkForConcurency() {
		
		// A single "OK" button, so the dialog's option type has no effect on what the user sees.
		Object[] opts = { "OK" };

		Global.updateSplashMessage("Checking Concurrency", 50);
		
		try {
			String host = "localhost";
			int port = 22280;
			// Probe for a running instance on a fixed local port. Any failure counts as "not
			// running": a refused connection, or a closed stream where readLine returns null and
			// equals throws.
			Socket clientSocket = new Socket(host, port);
			BufferedReader input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			String reply = input.readLine();

			if (reply.equals("ValnoLia")) {
				JOptionPane.showOptionDialog(null,
						"The " + Global.mainAppName
								+ " system seems to be running already.\nTo prevent data loss this instance will \nnow terminate.",
						"Already Running",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						opts,
						opts[0]);
				System.exit(1);
			}
		} catch (Exception e) {
			// Just ain't running - that's all
		}

		// This instance only starts its own JustOneServer after the probe finds no matching reply.
		JustOneServer sds = new JustOneServer();
		sds.start();
	}
	
	/******************************************************************************
	 * setlocations()
	 * Resizes the main panel to the content pane and stores the window size
	 */
	private void setlocations() {
		// The frame size, not the content size, is saved, so the next startup restores the same
		// outer window size.
		int width = this.getWidth();
		int height = this.getHeight();
		
		// Resize events can arrive before the main panel exists, so this is guarded.
		if (Global.mainApplicationPanel != null) {
			int widthc = getContentPane().getWidth();
			int heightc = getContentPane().getHeight();
			Global.mainApplicationPanel.setSize(widthc, heightc);
			
			// Save the window sizes
			user.mainscreenwidth = width;
			user.mainscreenheight = height;
		}
	}
	
	/******************************************************************************
	 * setSize(Dimension dimension)
	 * Respect max window size
	 */
	@Override
	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}
	
	/******************************************************************************
	 * setSize(int width, int height)
	 * Respect max window size
	 */
	@Override
	public void setSize(int w, int h) {
		// Clamp against the display mode of the device this frame is on, whoever calls setSize. A
		// 2560x1440 request on a 1920x1080 mode becomes 1920x1080.
		DisplayMode dm = getGraphicsConfiguration().getDevice().getDisplayMode();
		
		if (w > dm.getWidth()) w = dm.getWidth();
		if (h > dm.getHeight()) h = dm.getHeight();
		
		super.setSize(w, h);
		
		// Keep the main panel matching the content pane after every explicit resize.
		if (Global.mainApplicationPanel != null) {
			int widthc = getContentPane().getWidth();
			int heightc = getContentPane().getHeight();
			Global.mainApplicationPanel.setSize(widthc, heightc);
		}
	}

	/**************************************************************
	 * thisWindowClosing(WindowEvent e) - Saves data and shuts down
	 **************************************************************/
	void thisWindowClosing(WindowEvent e) {
		Global.mainApplicationPanel.saveDataAndShutDown();
	}

	/**************************************************************
	 * Windows Wrapper About()
	 **************************************************************/
	public void About() {
		Global.mainApplicationPanel.About();
	}

	/**************************************************************
	 * Windows Wrapper actionUserSettings(); for program settings
	 **************************************************************/
	public void Prefs() {
		Global.mainApplicationPanel.actionUserSettings();
	}

	/**************************************************************
	 * Windows Wrapper for Saving Data and Closing
	 **************************************************************/
	public void Quit() {
		Global.mainApplicationPanel.saveDataAndShutDown();
	}
	
	/**************************************************************
	 * class JButtonHand - JButton with Hand Cursor Added
	 **************************************************************/
	class JButtonHand extends JButton{
		boolean handcur = false;
		public JButtonHand() {
			super.addMouseMotionListener(new MouseMotionListener() {
				@Override
				public void mouseMoved(MouseEvent e) {
					// The flag sets the hand cursor on the first mouse move only, instead of on
					// every move.
					if (!handcur) {
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						handcur = true;
					}
				}

				@Override
				public void mouseDragged(MouseEvent e) {}
			});
		}
	}
	
	/**************************************************************
	 * Draw the SplashPanel Here
	 * Some Base Dimensions Based on Picture Size
	 **************************************************************/
	private void makeSplashPanel() {
		
		SplashPanel = new JPanel(null, true);

		Global.splash_PBar = new JProgressBar();
		
		ImageIcon icon = Global.getSplashImageIcon(this);
		JLabel imageLabel = new JLabel(icon);
		
		Global.splash_PBar.setIndeterminate(false);
		Global.splash_PBar.setStringPainted(true);
		
		SplashPanel.setBackground(Color.white);
		
		int imgW, imgH, fW, fH;
		
		// Splash size is the image plus margins, with a floor. For a 300x200 image, fW = max(340,
		// 420) = 420 and fH = max(280, 310) = 310. The image sits at x = 60, and the bar at y =
		// 270.
		imgW = icon.getImage().getWidth(this);
		imgH = icon.getImage().getHeight(this);
		fW = imgW + 40;
		
		if (fW < 420) fW = 420;
		
		fH = imgH + 80;
		if (fH < 310) fH = 310;
				
		this.getContentPane().setPreferredSize(new Dimension(fW, fH));
		
		// Add the panel and then the image
		Global.p3init(SplashPanel, this.getContentPane(), true, null,
				fW, fH, 0, 0);
		
		Global.p3init(imageLabel, SplashPanel, true, null, imgW, imgH, (fW - imgW) / 2, 20);
		Global.p3init(Global.splash_PBar, SplashPanel, true, null, imgW, 20, (fW - imgW) / 2, fH - 40);
		
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		// Put it in the center of the screen
		this.setLocation( screenDim.width/2 - imgW/2 , 
                      screenDim.height/2 - imgH/2 );
		
		// pack() sizes the frame to the content pane's preferred size set above.
		this.pack();
			
		SplashPanel.setVisible(true);
		SplashPanel.paintImmediately(0, 0, SplashPanel.getWidth(), SplashPanel.getHeight());
		
	}

	/**************************************************
	 * Remove the Splash Screen Panel with progress Bar
	 **************************************************/
	private void killSplashPanel() {
		// Clear up memory usage
		SplashPanel.setVisible(false);
		// The static field is cleared here, so no code may use SplashPanel after startup.
		SplashPanel = null;
	}

	/**************************************************
	 * Finish window setup when starting in restricted mode
	 **************************************************/
	private void finishRestrictedStartup() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Frame_Home.this.thisWindowClosing(e);
			}
		});
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		this.setResizable(allowresize);
		int sW = Math.min(user.mainscreenwidth, screenDim.width);
		int sH = Math.min(user.mainscreenheight, screenDim.height);
		setSize(sW, sH);
		this.setMinimumSize(new Dimension(800, 600));
		this.setLocation((screenDim.width - this.getWidth()) / 2, (screenDim.height - this.getHeight()) / 2);
		killSplashPanel();
		this.setCursor(Cursor.getDefaultCursor());
	}
}
