/*
 * Shows a modal, resizable report preview dialog that embeds a document viewer panel which
 * Control_Browser_Panel supplies for the given mode. The constructor builds the menus, two
 * vertical boxes and a loading label. It also wires the menu items to viewer actions, help,
 * support email and the dialog's own close, restart and folder methods. The viewer is fetched only
 * after the window opens, through a one-shot Swing timer, so until then docViewerPanel is null and
 * the user sees the loading label. Closing or restarting hides and disposes the dialog.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public  class Print_Dialog extends JDialog
{

	JMenuBar  jmb  = new JMenuBar();

	JMenu     jmWin = new JMenu("Window"); 
	JMenuItem jmiPrint = new JMenuItem("Print");
	JMenuItem jmiFolder = new JMenuItem("Change Print Folder");
	JMenuItem jmiRestart = new JMenuItem("Close & Restart Preview");
	JMenuItem jmiClose = new JMenuItem("Close");  

	JMenu jmBrowser = new JMenu("Browse");
	JMenuItem jmiRefresh = new JMenuItem("Refresh");  
	JMenuItem jmiFwrd = new JMenuItem("Forward");  
	JMenuItem jmiBack = new JMenuItem("Back"); 
	JMenuItem jmiZoomIn = new JMenuItem("Zoom In");
	JMenuItem jmiZoomOut = new JMenuItem("Zoom Out");
	JMenuItem jmiZoomReset = new JMenuItem("Zoom Reset"); 
	
	/**
	 * The second argument turns off tear-off for this menu.
	 */
	JMenu jmHelp  = new JMenu ("Help",false);   
	JMenuItem jmiHelp = new JMenuItem("Web Page");
	JMenuItem jmiEPS = new JMenuItem("Email P3Support"); 

	JButton jBClose   = new JButton("Close"); 

	JLabel jLStart = new JLabel("Loading Document Preview Panel. Please be patient.");
	JPanel jPFileLoc = new JPanel(new FlowLayout(FlowLayout.LEFT,5,5));
	/**
	 * The path is read once, when the dialog is built, so a later change to the temp directory is
	 * not shown; the label is placed only by addFileFolderInfo.
	 */
	JLabel jLFileLocLbl = 
			new JLabel("  File saving location: "+Data_User_Settings.get_Pointer().getLocalTempDir());

	/**
	 * Assigned only in openedWindow and set to null by restartDocViewer; the menu actions that
	 * call it expect the window to have opened first.
	 */
	Control_Browser_Panel docViewerPanel;

	/**
	 * Field initializers run after super(w), so the content pane already exists here; the two
	 * boxes sit side by side along the line axis.
	 */
	BoxLayout blMain = new BoxLayout(super.getContentPane(),BoxLayout.LINE_AXIS);
	Box leftBox = Box.createVerticalBox();
	Box rightBox = Box.createVerticalBox();

	public final static int MAX = Integer.MAX_VALUE;

	P3HTML.WebPageDocument page = null;

	/**
	 * Chooses which viewer Control_Browser_Panel supplies and is passed again on restart; 1 shows
	 * the Browse menu and 0 shows the left box.
	 */
	int mode = 0;

	public Print_Dialog(Window w, int mode)
	{
		super(w);
		// Because the dialog is modal, making it visible blocks the caller until it is hidden.
		super.setModal(true);

		super.setTitle("Report Preview");

		super.setResizable(true);

		super.setMinimumSize(new Dimension(775,500));
		super.setSize(new Dimension(775,500));
		super.setLocationRelativeTo(w);

		this.mode = mode;

		super.setJMenuBar(jmb);
		jmb.setBackground(Global.colorMenuBar);
		jmb.add(jmWin);
			jmWin.add(jmiPrint);
			jmWin.add(jmiFolder);
			jmWin.add(jmiRestart);
			jmWin.add(jmiClose);
		jmb.add(jmBrowser);
			jmBrowser.add(jmiRefresh);
			jmBrowser.add(jmiFwrd);
			jmBrowser.add(jmiBack);
			jmBrowser.add(jmiZoomIn);
			jmBrowser.add(jmiZoomOut);
			jmBrowser.add(jmiZoomReset); 
		jmb.add(jmHelp);
			jmHelp.add(jmiHelp);
			jmHelp.add(jmiEPS);

		// The glue pushes the Close button to the right end of the menu bar.
		jmb.add(Box.createHorizontalGlue());

		jmb.add(jBClose);


		Container cp = super.getContentPane();

		cp.setLayout(blMain);

		Global.p3init(leftBox,cp,true,null,
	               200,400,200,500,200,MAX,0);

		Global.p3init(rightBox,cp,true,null,
	               200,400,200,500,MAX,MAX,0);

		leftBox.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
		rightBox.setBorder(new EmptyBorder(new Insets(5,5,5,5)));

		// This label stays visible until openedWindow hides it once the viewer is in place.
		Global.p3init(jLStart,cp,true,Global.D10P,
				400,20,400,20,400,20,.5f);


		jmiEPS.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
				Send_Email_Now_Dialog.sendSupportEmail(docViewerPanel);
				
				return;
			}
		});

		jmiHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Any failure to launch the browser is discarded and the dialog stays open.
				try

				{
					BrowserLauncher.openURL(Global.helpURL +"main.html");
				}
				catch(Exception e2)
				{}
			}
		});

		jmiPrint.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				docViewerPanel.print(2);
			}
		});

		jmiRefresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				docViewerPanel.reload();
			}
		});

		jmiFwrd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				docViewerPanel.goForward();
			}
		});

		jmiBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				docViewerPanel.goBack();
			}
		});

		jmiZoomIn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				docViewerPanel.zoomIn();
			}
		});

		jmiZoomOut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				docViewerPanel.zoomOut();
			}
		});

		jmiZoomReset.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				docViewerPanel.zoomReset();
			}
		});

		jmiFolder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setFolder();
			}
		});

		jmiRestart.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				restartDocViewer();
			}
		});

		jmiClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeWindow();
			}
		});

		jBClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeWindow();
			}
		});

		super.addWindowListener(new WindowAdapter()
		{

			public void windowClosing(WindowEvent e)
			{
				closeWindow();
			}

			public void windowOpened(WindowEvent e)
			{

				// doInBackground only starts a one-shot Swing timer; Swing timers fire on the
				// event dispatch thread, so openedWindow runs there about a millisecond later,
				// after this open event has been handled.
				new SwingWorker<Boolean,Void>()
				{
					public Boolean doInBackground()
					{
						Timer timer = (new Timer(1,new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								openedWindow();
							}
						}));

			              timer.setRepeats(false);
			              timer.setCoalesce(true);
			              timer.start();

			              return true;

					}

				}.execute();


			}
		});


		super.validate();

	}

	public void closeWindow()
	{
		// Hides first, then resets the viewer's loading message to an empty string if a viewer was
		// fetched, then releases the dialog's resources.
		this.setVisible(false);
		if(this.docViewerPanel != null)
		{
			this.docViewerPanel.showLoadingMessage("");
		}
		this.dispose();

	}
	public void restartDocViewer()
	{
		this.setVisible(false);
		// Drops this dialog's reference before asking Control_Browser_Panel to restart the viewer
		// for the same mode, then disposes the dialog; the dialog is not reopened here.
		this.docViewerPanel = null;
		Control_Browser_Panel.restartDocViewer(mode);

		this.dispose();
	}

	private Control_Browser_Panel getDocViewerPanel(int mode)
	{

		Control_Browser_Panel viewer = Control_Browser_Panel.getDocViewer(mode);

		return viewer;

	}

	
	protected void openedWindow()
	{
		
		// The panel must be fetched before it is added to rightBox, and the start label is hidden
		// only after the viewer is in place.
		this.docViewerPanel = getDocViewerPanel(mode);

		this.jmBrowser.setVisible(mode==1);
		
		// Mode 1 hides the left box and shows the Browse menu, mode 0 does the reverse, and any
		// other mode hides both.
		this.leftBox.setVisible(mode==0);

		Global.p3init(docViewerPanel,rightBox,true,null,
	               555,400,555,500,MAX,MAX,0);

		this.jLStart.setVisible(false);

	}

	public void addFileFolderInfo()
	{

		// Adds the file-location label below the viewer in rightBox.
		Global.p3init(jLFileLocLbl,rightBox,true,Global.D10P,
				555,15,555,15,MAX,15,0);

	}

	/**
	 * The base version only shows a notice centred on the viewer panel; a subclass can override
	 * it.
	 */
	public void sendEmail()
	{
		JOptionPane.showMessageDialog(this.docViewerPanel,"To Be Implemented in Sub-Class");
		return;
	}

	public void refreshReport()
	{
		JOptionPane.showMessageDialog(this.docViewerPanel,"To Be Implemented in Sub-Class");
		return;
	}

	public void saveOptions()
	{
		JOptionPane.showMessageDialog(this.docViewerPanel,"To Be Implemented in Sub-Class");
		return;
	}

	/**
	 * Called from the Change Print Folder item; this version only shows a notice.
	 */
	public void setFolder()
	{
		JOptionPane.showMessageDialog(this.docViewerPanel,"To Be Implemented");
		return;
	}




}
