/*
 * Shows and edits the current user's settings held in the Data_User_Settings object. These cover
 * contact details, measurement, date and currency preferences, overs/unders allowances, bid-due
 * defaults, owner-email policy, list font size, the temp folder and per-user message texts.
 * Construction builds the menu bar and three tab panels, and then loadSettings copies the stored
 * values into the controls. saveData later copies them back, packing several choices into
 * metricflag and into positions 6, 16 and 19 of generalflags before writing the settings file.
 * Closing the window, the OK button and the Save & Close item all run saveAndCloseAction, while
 * the cancel item asks before discarding. changeEmail locks the enterprise data in Data_Network;
 * saveData saves and unlocks it when it is locked, and cancel unlocks it.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

public class User_Settings_Dialog extends JDialog {

    /**
     * Both objects come from static accessors when the dialog is built. Handlers assign to their
     * fields directly, so a change such as a new currency or message text is in that object as
     * soon as it is made, whether or not the dialog is saved afterwards.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Data_Network entSets = Data_Network.getPointer();

    /**
     * Holds four menus followed by horizontal glue and jButton_OK. The glue takes up the free
     * width, so the button sits at the right end of the bar.
     */
    JMenuBar jmb = new JMenuBar();
    JMenu jmDialog = new JMenu("MySettings", false);
    JMenuItem miWLO = new JMenuItem("Access Online Settings");
    JMenuItem jmiCacheClear = new JMenuItem("Clear Local DB Cache");
    JMenuItem jmiRestartViewers = new JMenuItem("Restart Document Viewer");
    JMenuItem miSI = new JMenuItem("View System Information");
    JMenuItem miCC = new JMenuItem("Cancel Changes & Close");
    JMenuItem miSC = new JMenuItem("Save & Close");

    JMenu jmLicense = new JMenu("License", false);
    JMenuItem miUL = new JMenuItem("Update My License");
    JMenuItem miEP = new JMenuItem("Email Password Reset Link");
    JMenuItem miCP = new JMenuItem("Change My Password");
    JMenuItem miSL = new JMenuItem("Show License Agreement");

    JMenu jmConfigure = new JMenu("Configure", false);
    JMenuItem miSDLP = new JMenuItem("P3Temp Folder");
    JMenuItem jmiUseCache = new JMenuItem("Local Data Cacheing");
    JMenuItem jmiMultiThread = new JMenuItem("Multi-Thread Loading");
    JMenuItem miCQB = new JMenuItem("Accounting Integration");

    JMenu jmHelp = new JMenu("Help", false);
    JMenuItem miHG = new JMenuItem("User Settings");
    JMenuItem miEMS = new JMenuItem("Email P3Support");
    JMenuItem jmiStartUp = new JMenuItem("Start Up Tips");

    JButton jButton_OK = new JButton("Save & Close");

    JTabbedPane jtpMySettings = new JTabbedPane();

    JPanel jpUserInfo = new JPanel(null, true);
    JPanel jpUserSets = new JPanel(null, true);
    JPanel jPBioInfo = new JPanel(null, true);
    JPanel jpUtilities = new JPanel(null, true);
    JPanel jpOvers = new JPanel(null, true);
    JPanel jpMeasures = new JPanel(null, true);
    JPanel jpSysOps = new JPanel(null, true);

    JPanel jpUserMsgs = new JPanel(null, true);

    JPanel jpEnterprise = new JPanel(null, true);
    JPanel jPOwnerEmail = new JPanel(null, true);
    JPanel jPFonts = new JPanel(null, true);

    /**
     * These two combos together stand for one metricflag string. jtf_metric index 0, 1 or 2 gives
     * N, Y or M, and jtf_dimord index 1 appends H, so metric index 2 with order index 1 is stored
     * as MH. loadSettings and saveData both use this table, so changing the option lists means
     * changing both methods.
     */
    JComboBox jtf_metric = new JComboBox(Global.optsmet);
    JComboBox jtf_dimord = new JComboBox(Global.optsord);
    JLabel jl_metric = new JLabel("Measurements");
    JComboBox jtf_dateFmt = new JComboBox(Global.optsDatefmt);
    JLabel jl_dateFmt = new JLabel("Date Format");
    JLabel jLCurrency = new JLabel("Currency:");
    JButton jBCurrency = new JButton("Set Currency");
    JLabel jLOvers = new JLabel("Quantity Allowances Overs %", SwingConstants.RIGHT);
    JLabel jLUnders = new JLabel("Unders %", SwingConstants.RIGHT);
    /**
     * Focus listeners set up in initSetsTab switch each field to edit form when it gains focus and
     * back to display form when it loses focus. saveData copies their text into def_Overs and
     * def_Unders.
     */
    Util_Quantity_Field overs = new Util_Quantity_Field(0, 10, 2);
    Util_Quantity_Field unders = new Util_Quantity_Field(0, 10, 2);
    /**
     * The items are matched as strings. loadSettings converts the regular font size with + "", so
     * a size of 12 selects "12". A size not in this list leaves the first item selected, and
     * saveData then stores that item.
     */
    String[] fontOpts = {"10", "11", "12", "14"};
    JComboBox jCBFont = new JComboBox(fontOpts);
    JLabel jLFont = new JLabel("List Panel Font Size");
    JLabel jl_AJN_prefix = new JLabel("Personal Job Number Prefix");
    JTextField jText_AJN_prefix = new JTextField();

    /**
     * This check box maps to position 19 of generalflags. loadSettings ticks it for any character
     * other than 'N', and saveData writes 'Y' when it is ticked and 'N' otherwise.
     */
    JCheckBox askTurnOffBidDate = new JCheckBox("Prompt about turning off Bids Due Date");
    JLabel jLBidDefaults = new JLabel("Bids Due Default Deadline for New Jobs", SwingConstants.LEFT);
    JLabel jLBidDefaultDays = new JLabel("Days in the future", SwingConstants.LEFT);
    JSpinner jSBidTime = new JSpinner();
    /**
     * Each entry's position equals the day count it shows, so the bid-date offset is restored and
     * stored as the selected index. An offset above 28 or below -1 makes setSelectedIndex in
     * loadSettings throw IllegalArgumentException.
     */
    static String[] arrDaysOffset = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28"};
    JComboBox jCBBidDateOffset = new JComboBox(arrDaysOffset);
    /**
     * The order matters. Indexes 0, 1 and 2 correspond to the characters P, D and A at position 16
     * of generalflags, which initSetsTab reads and saveData writes.
     */
    static String[] optsOwnerEmail = {"Prompt Me", "Never Send", "Always Send"};
    JComboBox jcb_OwnerEmail = new JComboBox(optsOwnerEmail);
    JLabel jl_OwnerEmail = new JLabel("Send Email on Ownership Change Policy", SwingConstants.LEFT);

    JButton jbChangeEM = new JButton("Edit Email Address");
    JButton jBEmailPW = new JButton("Email Password To Me");
    JTextField jText_user_email = new JTextField();
    JTextField jText_user_name = new JTextField();
    JTextField user_Company = new JTextField();
    JTextField user_Address1 = new JTextField();
    JTextField user_Address2 = new JTextField();
    JTextField user_City = new JTextField();
    JTextField user_State = new JTextField();
    JTextField user_Zip = new JTextField();
    JTextField user_Country = new JTextField();
    JTextField user_Phone = new JTextField();
    JTextField user_Fax = new JTextField();
    JTextField user_Title = new JTextField();
    JTextField user_TaxID = new JTextField();

    JLabel jLEmail = new JLabel("Email", SwingConstants.RIGHT);
    JLabel jLPassW = new JLabel("Password", SwingConstants.RIGHT);
    JLabel jLName = new JLabel("Name", SwingConstants.RIGHT);
    JLabel jLTitle = new JLabel("Title", SwingConstants.RIGHT);
    JLabel jLCompany = new JLabel("Company", SwingConstants.RIGHT);
    JLabel jLAddress1 = new JLabel("Address", SwingConstants.RIGHT);
    JLabel jLAddress2 = new JLabel(" ", SwingConstants.RIGHT);
    JLabel jLCity = new JLabel("City", SwingConstants.RIGHT);
    JLabel jLState = new JLabel("State", SwingConstants.RIGHT);
    JLabel jLPost = new JLabel("Zip/Postal Code", SwingConstants.RIGHT);
    JLabel jLCountry = new JLabel("Country", SwingConstants.RIGHT);
    JLabel jLPhone = new JLabel("Phone", SwingConstants.RIGHT);
    JLabel jLFax = new JLabel("Fax", SwingConstants.RIGHT);
    JLabel jLTaxID = new JLabel("Tax ID", SwingConstants.RIGHT);
    JLabel jLDataLocation = new JLabel("Data File Location");
    JTextField jTFDataLocation = new JTextField();
    JButton jBSelectDataLoc = new JButton("Select Data Folder");

    JLabel jLLicense = new JLabel(" Current License Information");
    JTextArea jTALicense = new JTextArea();
    JScrollPane jSPLicense = new JScrollPane();
    /**
     * The selected view row of this model is turned into a message id through user.messageIDMap.
     * Each message action calls fireTableDataChanged after changing a text, so the table redraws.
     */
    UserMessageTM tMMessages = new UserMessageTM();
    JTable jTMessages = new JTable(tMMessages);
    JScrollPane jSPMessages = new JScrollPane();
    JButton jBMessEdit = new JButton("Edit Message");
    JButton jBMessDefault = new JButton("Revert to P3 Default");
    JButton jBUseEnt = new JButton("Revert to Enterprise");
    JButton jBSAEnt = new JButton("Save to Enterprise");

    JTextField dist_Code = new JTextField();
    JTextField dist_Name = new JTextField();
    JTextField dist_URL = new JTextField();
    JTextField basic_License = new JTextField();
    JTextField install_Date = new JTextField();
    JTextField demo_Expires = new JTextField();
    JTextField support_Flag = new JTextField();
    JTextField support_Expires = new JTextField();
    JTextField network_License = new JTextField();
    JTextField net_Install_date = new JTextField();
    boolean psworig = false;
    /**
     * Refers to the dialog from inside the anonymous listeners, where this would name the listener
     * object instead of the dialog.
     */
    Dialog ourDialog = null;

    /**
     * Both constructors only pass the owner and modality on to JDialog, then build everything in
     * CommonCon.
     */
    public User_Settings_Dialog(Frame parent, boolean modality) {
        super(parent, modality);
        CommonCon();
    }

    public User_Settings_Dialog(Dialog parent, boolean modality) {
        super(parent, modality);
        CommonCon();
    }

    /**
     * Builds the dialog in a fixed order. The menus and three tab panels are created first and
     * then added to jtpMySettings. Only after that does loadSettings fill the controls, since it
     * writes into components the init methods create. Loading has its own try, so a failure there
     * is logged while the already built dialog stays usable. Any other failure during construction
     * is logged by the outer catch.
     */
    private void CommonCon() {
        try {
            ourDialog = this;
            setLocation(50, 50);
            this.getContentPane().setLayout(null);
            this.getContentPane().setBackground(Color.WHITE);
            setTitle(Global.mainAppName + ": My Settings");
            setSize(708, 515);
            setResizable(false);
            // Centres the dialog relative to the main application panel, replacing the 50, 50
            // location set above.
            setLocationRelativeTo(Global.mainApplicationPanel);

            initMenus();
            initInfoTab();
            initSetsTab();
            initMsgsTab();

            // The content pane has a null layout, so each child needs an explicit size and
            // location; that is why the tab pane is sized and placed right after it is added.
            getContentPane().add(jtpMySettings);
            jtpMySettings.setSize(680, 430);
            jtpMySettings.setLocation(5, 10);
            jtpMySettings.setVisible(true);
            jpUserInfo.setVisible(true);
            jpUserSets.setVisible(true);
            jpUserMsgs.setVisible(true);
            jtpMySettings.add("User Info", jpUserInfo);
            jtpMySettings.add("User Settings", jpUserSets);
            jtpMySettings.add("User Messages", jpUserMsgs);
            jtpMySettings.setSelectedIndex(0);
            P3Util.setTabbedPaneComponentBorders(jtpMySettings, Global.BORDERS);

            // Closing the window through its title-bar control saves instead of discarding,
            // because windowClosing calls the same saveAndCloseAction as the OK button.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    saveAndCloseAction();
                }

                @Override
                public void windowOpened(WindowEvent e) {
                    // Shows a start-up tip once the window has opened, anchored to the menu bar.
                    // It passes the same first two arguments as the Start Up Tips menu item,
                    // without that item's final true.
                    Start_Up_Tips_Dialog.showStartUpTip(jmb, 1);
                }
            });
            try {
                loadSettings();
            } catch (Exception e) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(ourDialog, e, "Exception Loading Settings into Dialog");
            }
        } catch (Exception f) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(ourDialog, f, "Exception Opening MySettings");
        }
    }

    /**
     * miCQB is added only when the user has the external accounting licence, and jmiUseCache only
     * when getCachingPolicy() is nonzero, so either can be missing from the Configure menu. Save &
     * Close, the OK button and window closing all end in saveAndCloseAction.
     */
    public void initMenus() throws Exception {
        this.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.add(jmDialog);
        jmDialog.add(miSI);
        jmDialog.add(jmiCacheClear);
        jmDialog.add(jmiRestartViewers);
        jmDialog.add(miCC);
        jmDialog.add(miSC);

        jmb.add(jmLicense);
        jmLicense.add(miUL);
        jmLicense.add(miEP);
        jmLicense.add(miCP);
        jmLicense.add(miSL);

        jmb.add(jmConfigure);
        if (user.hasExtAcctLicense()) {
            miCQB.setText("Accounting Integration");
            jmConfigure.add(miCQB);
        }
        jmConfigure.add(miSDLP);
        if (user.getCachingPolicy() != 0) {
            jmConfigure.add(jmiUseCache);
        }
        jmConfigure.add(jmiMultiThread);

        jmb.add(jmHelp);
        jmHelp.add(miHG);
        jmHelp.add(jmiStartUp);
        jmHelp.add(miEMS);
        jmb.add(Box.createHorizontalGlue());

        jmb.add(jButton_OK);
        jButton_OK.setVisible(true);
        jButton_OK.setSize(150, 25);

        jmiRestartViewers.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                restartViewers();
            }
        });

        jmiCacheClear.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Saves and closes this dialog first, so the current edits are written before the
                // caches are cleared with the main application panel as parent.
                saveAndCloseAction();
                Data_Table.clearCaches(Global.mainApplicationPanel);
            }
        });

        miSI.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Opens system information with ourDialog as owner and waits while it is shown
                // modally.
                SysInfo syidialog = new SysInfo(ourDialog);
                syidialog.setModal(true);
                syidialog.setVisible(true);
            }
        });

        miCC.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_CancelMouseClicked();
            }
        });

        miSC.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                saveAndCloseAction();
            }
        });

        miUL.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_UpRegMouseClicked();
            }
        });

        miEP.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                emailPassWord();
            }
        });

        miCP.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                changePassWord();
            }
        });

        miSL.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_ShowLicenseClicked();
            }
        });

        // These two items change options through setUserOption, passing the tab pane as the parent
        // component together with a number and a label. saveData neither reads nor writes these
        // options, and cancel does not touch them.
        jmiUseCache.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                user.setUserOption(jtpMySettings, 32, "Local Cacheing");
            }
        });

        jmiMultiThread.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                user.setUserOption(jtpMySettings, 33, "Multi-Threaded Data Loading");
            }
        });

        miSDLP.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_miSDLPMouseClicked();
            }
        });

        miCQB.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                configureIntegration();
            }
        });

        jmiStartUp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                Start_Up_Tips_Dialog.showStartUpTip(jmb, 1, true);
            }
        });

        miHG.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Builds the help address by appending the page name to Global.helpURL. Any
                // exception from the browser launch is shown in the log viewer instead of leaving
                // the listener.
                try {
                    BrowserLauncher.openURL(Global.helpURL + "mysettings.html");
                } catch (Exception eio) {
                    Util_Text_Area_LogViewer_Dialog.showThrowableLog(ourDialog, eio, "Exception launching browser");
                }
            }
        });

        miEMS.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                Send_Email_Now_Dialog.sendSupportEmail(jButton_OK);
            }
        });

        jButton_OK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                saveAndCloseAction();
            }
        });
    }

    /**
     * Lays out the User Info tab, with the contact fields in jPBioInfo on the left and the licence
     * text and data location panel on the right. Each label passes the same last p3init value as
     * the control beside it (25 for Email, 50 for Password, 75 for Name), and these values step by
     * 25. A new row must take an unused value in that sequence to line up.
     */
    private void initInfoTab() throws Exception {
        Global.p3init(jPBioInfo, jpUserInfo, true, null, 330, 375, 5, 10);
        Global.p3init(jLLicense, jpUserInfo, true, null, 330, 145, 340, 10);
        Global.p3init(jSPLicense, jpUserInfo, true, null, 330, 120, 340, 35);
        Global.p3init(jpEnterprise, jpUserInfo, true, null, 330, 60, 340, 160);

        Global.p3init(jbChangeEM, jPBioInfo, true, Global.D10P, 215, 20, 110, 5);
        Global.p3init(jText_user_email, jPBioInfo, true, null, 215, 20, 110, 25);
        Global.p3init(jBEmailPW, jPBioInfo, true, Global.D10P, 215, 20, 110, 50);
        Global.p3init(jText_user_name, jPBioInfo, true, null, 215, 20, 110, 75);
        Global.p3init(user_Title, jPBioInfo, true, null, 215, 20, 110, 100);
        Global.p3init(user_Company, jPBioInfo, true, null, 215, 20, 110, 125);
        Global.p3init(user_Address1, jPBioInfo, true, null, 215, 20, 110, 150);
        Global.p3init(user_Address2, jPBioInfo, true, null, 215, 20, 110, 175);
        Global.p3init(user_City, jPBioInfo, true, null, 110, 20, 110, 200);
        Global.p3init(user_State, jPBioInfo, true, null, 60, 20, 110, 225);
        Global.p3init(user_Zip, jPBioInfo, true, null, 60, 20, 110, 250);
        Global.p3init(user_Country, jPBioInfo, true, null, 215, 20, 110, 275);
        Global.p3init(user_Phone, jPBioInfo, true, null, 215, 20, 110, 300);
        Global.p3init(user_Fax, jPBioInfo, true, null, 215, 20, 110, 325);
        Global.p3init(user_TaxID, jPBioInfo, true, null, 215, 20, 110, 350);
        Global.p3init(jLEmail, jPBioInfo, true, Global.D11P, 100, 20, 5, 25);
        Global.p3init(jLPassW, jPBioInfo, true, Global.D11P, 100, 20, 5, 50);
        Global.p3init(jLName, jPBioInfo, true, Global.D11P, 100, 20, 5, 75);
        Global.p3init(jLTitle, jPBioInfo, true, Global.D11P, 100, 20, 5, 100);
        Global.p3init(jLCompany, jPBioInfo, true, Global.D11P, 100, 20, 5, 125);
        Global.p3init(jLAddress1, jPBioInfo, true, Global.D11P, 100, 20, 5, 150);
        Global.p3init(jLAddress2, jPBioInfo, true, Global.D11P, 100, 20, 5, 175);
        Global.p3init(jLCity, jPBioInfo, true, Global.D11P, 100, 20, 5, 200);
        Global.p3init(jLState, jPBioInfo, true, Global.D11P, 100, 20, 5, 225);
        Global.p3init(jLPost, jPBioInfo, true, Global.D11P, 100, 20, 0, 250);
        Global.p3init(jLCountry, jPBioInfo, true, Global.D11P, 100, 20, 5, 275);
        Global.p3init(jLPhone, jPBioInfo, true, Global.D11P, 100, 20, 5, 300);
        Global.p3init(jLFax, jPBioInfo, true, Global.D11P, 100, 20, 5, 325);
        Global.p3init(jLTaxID, jPBioInfo, true, Global.D11P, 100, 20, 5, 350);


        Global.p3init(jLDataLocation, jpEnterprise, true, Global.D11B, 150, 20, 5, 5);

        Global.p3init(jBSelectDataLoc, jpEnterprise, true, Global.D11B, 160, 20, 165, 5);


        Global.p3init(jTFDataLocation, jpEnterprise, true, Global.D10P, 320, 25, 5, 30);

        jPBioInfo.setBorder(Global.border);
        jLLicense.setBorder(Global.border);
        jpEnterprise.setBorder(Global.border);

        jLLicense.setVerticalAlignment(SwingConstants.TOP);
        // The email field is read-only and changes only through changeEmail, which runs the server
        // update. saveData treats any difference between this field and user_Email as an email
        // change. The data location field is also read-only and is filled by loadSettings.
        jText_user_email.setEditable(false);
        jTFDataLocation.setEditable(false);

        // The licence text wraps at word boundaries and the scroll pane has no horizontal bar, so
        // long licence lines fold to the pane's width.
        jSPLicense.getViewport().add(jTALicense);
        jSPLicense.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jSPLicense.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        jTALicense.setVisible(true);
        jTALicense.setMargin(new Insets(3, 3, 3, 3));
        jTALicense.setLineWrap(true);
        jTALicense.setWrapStyleWord(true);
        jTALicense.setFont(Global.D12P);
        jTALicense.setOpaque(false);
        jTALicense.setEditable(false);

        jbChangeEM.setToolTipText("Click to update your license online");
        // Edit Email Address runs changeEmail, which locks the enterprise data before prompting.
        jbChangeEM.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeEmail();
            }
        });

        jBEmailPW.setToolTipText("Click to send an email containing your password");
        jBEmailPW.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                emailPassWord();
            }
        });
    }

    /**
     * Builds the User Settings tab from bordered panels: international settings, overs/unders,
     * system options, owner-email policy and font size.
     */
    private void initSetsTab() throws Exception {
        Global.p3init(jpMeasures, jpUserSets, true, null, 330, 135, 5, 10);
        Global.p3init(jtf_metric, jpMeasures, true, Global.D11P, 200, 20, 5, 5);
        Global.p3init(jl_metric, jpMeasures, true, null, 130, 20, 210, 5);
        Global.p3init(jtf_dateFmt, jpMeasures, true, Global.D11P, 200, 20, 5, 30);
        Global.p3init(jl_dateFmt, jpMeasures, true, null, 130, 20, 210, 30);
        Global.p3init(jLCurrency, jpMeasures, true, Global.D11P, 200, 20, 5, 55);
        Global.p3init(jBCurrency, jpMeasures, true, Global.D11B, 100, 20, 210, 55);
        jpMeasures.add(jtf_dimord);

        jpMeasures.setBorder(Global.border);
        jpMeasures.setName("International Settings");
        jpMeasures.setLayout(null);
        jtf_metric.setToolTipText("Dimension units");
        // Non-editable combos return only listed items, so the indexes saveData reads always come
        // from the known option lists.
        jtf_metric.setEditable(false);
        jtf_dateFmt.setToolTipText("Date Format");
        jtf_dateFmt.setEditable(false);
        jBCurrency.setMargin(Global.MARGINS0);
        jBCurrency.setToolTipText("Set Currency for new Jobs and Projects");
        jBCurrency.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectCurrency();
            }
        });

        jLCurrency.setToolTipText("Default Currency for new Jobs and Projects");

        jpOvers.setLayout(null);
        jpOvers.setBorder(Global.border);
        jpOvers.setName("Overs/Unders");
        Global.p3init(jpOvers, jpUserSets, true, Global.D11B, 330, 30, 5, 150);

        Global.p3init(jLOvers, jpOvers, true, Global.D11B, 190, 20, 0, 5);
        Global.p3init(overs, jpOvers, true, null, 25, 20, 195, 5);
        Global.p3init(jLUnders, jpOvers, true, Global.D11B, 75, 20, 220, 5);
        Global.p3init(unders, jpOvers, true, null, 25, 20, 300, 5);

        // On focus gain the field switches to edit form, and on focus loss back to display form.
        // saveData reads whatever getText returns at save time.
        overs.addFocusListener(new java.awt.event.FocusListener() {
            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
                overs.setToEdit();
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                overs.setToDisplay();
            }
        });

        unders.addFocusListener(new java.awt.event.FocusListener() {
            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
                unders.setToEdit();
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                unders.setToDisplay();
            }
        });

        jpSysOps.setBorder(Global.border);
        jpSysOps.setName("System Options");
        jpSysOps.setLayout(null);

        jText_AJN_prefix.setDocument(new LimitedStyledDocument(4));

        jCBBidDateOffset.setEditable(false);
        jCBBidDateOffset.setMaximumRowCount(15);
        askTurnOffBidDate.setToolTipText("Removes reminder to close bidding on Job Master window.");

        // -------------- grab default date and setup spinner ---------------------
        Calendar cal = Calendar.getInstance();
        // The spinner starts at the current time and ranges from 100 years before it to 100 years
        // after it, stepping by one hour. cal is changed in place, so adding 200 years after
        // subtracting 100 lands 100 years ahead of now. The editor shows only hh:mm aa, and
        // saveData keeps only the hour and minute. For example, 03:30 PM gives HOUR_OF_DAY 15 and
        // MINUTE 30.
        Date initDate = cal.getTime();
        cal.add(Calendar.YEAR, -100);
        Date earliestDate = cal.getTime();
        cal.add(Calendar.YEAR, 200);
        Date latestDate = cal.getTime();
        // Replaces the JSpinner created with the field before it is placed on the panel, so the
        // spinner that is shown is the one with the date model.
        jSBidTime = new JSpinner(new SpinnerDateModel(initDate, earliestDate, latestDate, Calendar.HOUR));
        JSpinner.DateEditor jsde = new JSpinner.DateEditor(jSBidTime, "hh:mm aa");
        jsde.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
        jsde.getTextField().setFont(Global.D10P);
        jSBidTime.setEditor(jsde);
        // -------------- done grabbing default dates -----------------------------

        Global.p3init(jpSysOps, jpUserSets, true, null, 330, 105, 5, 185);
        Global.p3init(jl_AJN_prefix, jpSysOps, true, Global.D11B, 250, 20, 70, 5);
        Global.p3init(jText_AJN_prefix, jpSysOps, true, Global.D11B, 60, 20, 5, 5);
        Global.p3init(jLBidDefaults, jpSysOps, true, Global.D11B, 300, 20, 5, 30);
        Global.p3init(jSBidTime, jpSysOps, true, Global.D10P, 70, 20, 15, 55);
        Global.p3init(jCBBidDateOffset, jpSysOps, true, Global.D10P, 40, 20, 90, 55);
        Global.p3init(jLBidDefaultDays, jpSysOps, true, Global.D10P, 100, 20, 135, 55);
        Global.p3init(askTurnOffBidDate, jpSysOps, true, Global.D11B, 300, 20, 5, 80);

        jPOwnerEmail.setBorder(Global.border);
        jcb_OwnerEmail.setEditable(false);
        jcb_OwnerEmail.setToolTipText("Send Email on Ownership Change Policy");
        // The owner-email policy is read here while the tab is built, not in loadSettings. P
        // selects Prompt Me, D Never Send and A Always Send, and any other character falls back to
        // Prompt Me. generalflags needs at least 17 characters, or charAt throws and the outer
        // catch in CommonCon logs it.
        char val = user.generalflags.charAt(16);
        if (val == 'P') {
            jcb_OwnerEmail.setSelectedIndex(0);
        } else if (val == 'D') {
            jcb_OwnerEmail.setSelectedIndex(1);
        } else if (val == 'A') {
            jcb_OwnerEmail.setSelectedIndex(2);
        } else {
            jcb_OwnerEmail.setSelectedIndex(0);
        }
        // The owner-email panel and its controls pass user.isEnterprise() as the third p3init
        // argument, where the other panels pass true.
        Global.p3init(jPOwnerEmail, jpUserSets, user.isEnterprise(), Global.D11B, 330, 55, 5, 295);
        Global.p3init(jl_OwnerEmail, jPOwnerEmail, user.isEnterprise(), Global.D11B, 320, 20, 5, 5);
        Global.p3init(jcb_OwnerEmail, jPOwnerEmail, user.isEnterprise(), Global.D11P, 110, 20, 5, 30);

        Global.p3init(jPFonts, jpUserSets, true, null, 330, 35, 340, 10);
        Global.p3init(jLFont, jPFonts, true, Global.D11B, 150, 20, 5, 5);
        Global.p3init(jCBFont, jPFonts, true, Global.D11B, 50, 20, 160, 5);
        jPFonts.setBorder(Global.border);

    }

    /**
     * Lays out the messages tab. Enterprise administrators get four buttons spaced 165 apart,
     * including Save to Enterprise. Other users get only Edit, Revert to P3 Default and Revert to
     * Enterprise, and jBSAEnt is never added for them. The column widths assume the message model
     * has at least three columns.
     */
    private void initMsgsTab() throws Exception {
        Global.p3init(jSPMessages, jpUserMsgs, true, null, 665, 350, 5, 10);
        Global.p3init(jBMessEdit, jpUserMsgs, true, Global.D11B, 160, 25, 10, 365);
        if (user.isEnterpriseAdmin()) {
            Global.p3init(jBMessDefault, jpUserMsgs, true, Global.D11B, 160, 25, 175, 365);
            Global.p3init(jBUseEnt, jpUserMsgs, true, Global.D11B, 160, 25, 340, 365);
            Global.p3init(jBSAEnt, jpUserMsgs, true, Global.D11B, 160, 25, 505, 365);
        } else {
            Global.p3init(jBMessDefault, jpUserMsgs, true, Global.D11B, 160, 25, 255, 365);
            Global.p3init(jBUseEnt, jpUserMsgs, true, Global.D11B, 160, 25, 505, 365);
        }

        jSPMessages.getViewport().add(jTMessages);
        jTMessages.setRowHeight(18);
        jTMessages.getColumnModel().getColumn(0).setPreferredWidth(220);
        jTMessages.getColumnModel().getColumn(1).setPreferredWidth(200);
        jTMessages.getColumnModel().getColumn(2).setPreferredWidth(250);

        jTMessages.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // A double click (click count above 1) opens the same editor as the Edit Message
                // button, acting on the row the first click selected.
                if (e.getClickCount() > 1) {
                    editMessage();
                }
            }
        });

        jBMessEdit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editMessage();
            }
        });

        jBMessDefault.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resetMessage();
            }
        });

        jBUseEnt.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                useEntMessage();
            }
        });

        jBSAEnt.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveAsEnterpriseMessage();
            }
        });
    }

    /**
     * Edits the text of the selected row and does nothing when no row is selected. The starting
     * text falls back in order: the user's own text, then the enterprise text, then the built-in
     * default. For example, an empty personal text with an enterprise version opens showing the
     * enterprise one. Listeners are attached before setVisible because the editor is made modal,
     * and showing it blocks until it closes.
     */
    private void editMessage() {
        int row = jTMessages.getSelectedRow();
        if (row == -1) {
            return;
        }
        int messid = user.messageIDMap[row];

        Util_TextAreaDialog utad = new Util_TextAreaDialog(this, false, true);
        String entMessage = Data_User_Settings.getEnterpriseString(Data_Network.enterpriseMessageTags[messid]);

        utad.setSize(600, 400);
        utad.setTitle("Edit: " + Data_User_Settings.DEF_MSG_LABELS[messid]);

        String mess = user.getDefText(messid);
        if (mess.isEmpty() == true) {
            mess = entMessage;
        }
        if (mess.isEmpty() == true) {
            mess = user.getDefDefText(messid);
        }
        utad.setText(mess);
        utad.jbSave.setVisible(true);

        // Save stores the edited text as the user's own text for this message id, then closes the
        // editor and refreshes the table.
        utad.jbSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String newMess = utad.jta.getText();
                user.setDefText(messid, newMess);
                utad.setVisible(false);
                utad.dispose();
                tMMessages.fireTableDataChanged();
            }
        });

        utad.jbExtra.setText("Load Enterprise Version");
        utad.jbExtra.setSize(200, 30);
        // Only replaces the editor contents with the enterprise version captured when the editor
        // opened. Nothing is stored until Save is pressed.
        utad.jbExtra.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                utad.setText(entMessage);
            }
        });

        utad.setLocationRelativeTo(this);
        utad.setModal(true);
        utad.setVisible(true);
    }

    /**
     * Empties the user's own text for the selected message. editMessage's fallback then opens the
     * enterprise version, or the built-in default when there is none.
     */
    private void useEntMessage() {
        int row = jTMessages.getSelectedRow();
        if (row == -1) {
            return;
        }
        int messid = user.messageIDMap[row];
        user.setDefText(messid, "");
        tMMessages.fireTableDataChanged();
        JOptionPane.showMessageDialog(this, "Message Reset.");
    }

    /**
     * Moves the user's own text to the enterprise copy. It reads the personal text, empties it,
     * then writes it as enterprise text between lockAndLoad and saveAndUnlock on the network data.
     * Afterwards the personal slot is empty, so the editor falls back to the newly saved
     * enterprise version.
     */
    private void saveAsEnterpriseMessage() {
        int row = jTMessages.getSelectedRow();
        if (row == -1) {
            return;
        }
        int messid = user.messageIDMap[row];
        String entMessage = user.getDefText(messid);
        user.setDefText(messid, "");
        user.networkdata.lockAndLoad();
        user.setEnterpriseDefText(messid, entMessage);
        user.networkdata.saveAndUnlock();
        tMMessages.fireTableDataChanged();
        JOptionPane.showMessageDialog(this, "Message Saved As Your \nEnterprise Version.");
    }

    /**
     * Writes the built-in default text into the user's personal slot. Personal text wins in
     * editMessage's fallback, so this default hides any enterprise version until Revert to
     * Enterprise empties the slot.
     */
    private void resetMessage() {
        int row = jTMessages.getSelectedRow();
        if (row == -1) {
            return;
        }
        int messid = user.messageIDMap[row];
        String newMess = Data_User_Settings.DEF_DEF_MSGS[messid];
        user.setDefText(messid, newMess);
        tMMessages.fireTableDataChanged();
        JOptionPane.showMessageDialog(this, "Message Reset.");
    }

    /**
     * The selector is built from the current description, symbol and ISO code, and its confirmed
     * flag is read as soon as the constructor returns. On confirm, the three values go straight
     * into the settings object and the label is refreshed. Cancelling this dialog later does not
     * undo them. A blank symbol makes saveAndCloseAction return before hiding the dialog.
     */
    private void selectCurrency() {
        Control_Currency_Selector ccs = new Control_Currency_Selector(this, user.currencydsc, user.currency, user.curisocode);
        if (ccs.confirmed) {
            user.currencydsc = ccs.jCBLBL.getSelectedItem().toString();
            user.currency = ccs.jCBSYM.getSelectedItem().toString();
            user.curisocode = ccs.jCBISO.getSelectedItem().toString();
            jLCurrency.setText("Currency: " + user.getCurrencyString());
        }
    }

    private void configureIntegration() {
        // Shows the wait cursor while the integration dialog is built, then disposes that dialog
        // and restores the default cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ExtAcctParm_Dialog dialog = new com.valnolia.ExtAcctParm_Dialog(this);
        dialog.dispose();
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Copies the stored settings into the controls and is called once from CommonCon after all
     * tabs exist. The text fields take the user_* strings, and overs and unders take def_Overs and
     * def_Unders.
     */
    private void loadSettings() throws Exception {

        jText_user_email.setText(user.user_Email);
        jText_user_name.setText(user.user_Name);
        user_Company.setText(user.user_Company);
        user_Address1.setText(user.user_Address1);
        user_Address2.setText(user.user_Address2);
        user_City.setText(user.user_City);
        user_State.setText(user.user_State);
        user_Zip.setText(user.user_Zip);
        user_Country.setText(user.user_Country);
        user_Phone.setText(user.user_Phone);
        user_Fax.setText(user.user_Fax);
        user_Title.setText(user.user_Title);
        user_TaxID.setText(user.user_TaxID);
        overs.setText(user.def_Overs);
        unders.setText(user.def_Unders);

        // For example, "YH" selects metric index 1 and order index 1. An unrecognised flag leaves
        // both combos on their first item, which saveData would then store as N.
        if (user.metricflag.equals("N")) {
            jtf_metric.setSelectedIndex(0);
            jtf_dimord.setSelectedIndex(0);
        } else if (user.metricflag.equals("Y")) {
            jtf_metric.setSelectedIndex(1);
            jtf_dimord.setSelectedIndex(0);
        } else if (user.metricflag.equals("M")) {
            jtf_metric.setSelectedIndex(2);
            jtf_dimord.setSelectedIndex(0);

        } else if (user.metricflag.equals("NH")) {
            jtf_metric.setSelectedIndex(0);
            jtf_dimord.setSelectedIndex(1);
        } else if (user.metricflag.equals("YH")) {
            jtf_metric.setSelectedIndex(1);
            jtf_dimord.setSelectedIndex(1);
        } else if (user.metricflag.equals("MH")) {
            jtf_metric.setSelectedIndex(2);
            jtf_dimord.setSelectedIndex(1);
        }
        jLCurrency.setText("Currency: " + user.getCurrencyString());

        // Position 6 of generalflags picks the date format. 'Y' selects the second option and any
        // other character the first; saveData writes back 'Y' or 'N'.
        if (user.generalflags.charAt(6) != 'Y') {
            jtf_dateFmt.setSelectedIndex(0);
        } else {
            jtf_dateFmt.setSelectedIndex(1);
        }

        askTurnOffBidDate.setSelected(user.generalflags.charAt(19) != 'N');
        jText_AJN_prefix.setText(user.autoJobNumPrefix);

        Date bdd = user.getDefaultBidsDueDate();
        jSBidTime.setValue(bdd);
        // The offset is used directly as the combo index, which relies on arrDaysOffset[i] being
        // the string of i.
        int od = user.getBidDateOffset();
        jCBBidDateOffset.setSelectedIndex(od);
        // Converts the int size to a string so it can equal a fontOpts item; for example, 11
        // becomes "11".
        jCBFont.setSelectedItem(user.getFontRegular().getSize() + "");

        // When web-launched, the field shows a server label and the folder button is hidden.
        // Otherwise it shows the local projects directory path.
        if (Global.isWebLaunched == true) {
            jTFDataLocation.setText("P3Software Net Plus server");
            jBSelectDataLoc.setVisible(false);
        } else {
            jTFDataLocation.setText(user.projects_Directory.getPath());
            jBSelectDataLoc.setVisible(true);
        }

        jTALicense.setText(user.getMultiLineLicense());
    }

    /**
     * Changes the user's email. Enterprise data must be locked first, and if lockAndLoad fails
     * nothing happens. A cancelled prompt (null) or an empty answer ends the method. Otherwise the
     * address is lowercased and then trimmed, so capitals and surrounding spaces are dropped
     * before any comparison.
     */
    private void changeEmail() {
        if (entSets.lockAndLoad() == false) {
            return;
        }
        String oldEmail = user.user_Email;
        String newem = JOptionPane.showInputDialog(this, "Changes to your email address will be synchronized with the \nP3Software license server and your Enterprise Settings after\n you enter the new email address\n\nPlease enter a new email address or leave the field\n blank to leave the existing email address in place.", "Modify Email", JOptionPane.QUESTION_MESSAGE);
        if (newem == null) {
            return;
        }
        if (newem.equals("")) {
            return;
        }
        newem = newem.toLowerCase();
        newem = newem.trim();
        jText_user_email.setText(newem);

        // An address that differs only in case is stored directly. Otherwise
        // P3_Comm.User_Email_Updater receives the text field. Success is then judged by comparing
        // the field with user_Email, so the enterprise record update and the local save happen
        // only when the two match.
        if (user.user_Email.equalsIgnoreCase(newem)) {
            user.user_Email = newem;
        } else {
            com.valnolia.P3_Comm p3_Comm = new P3_Comm();
            p3_Comm.User_Email_Updater(this, jText_user_email);
        }
        if (jText_user_email.getText().equals(user.user_Email)) {
            if (user.network_License.equals("Y")) {
                // The enterprise record is found by the old address. If it exists, its email is
                // replaced and the user is asked for a name, with the record's current name as the
                // default. A non-null answer updates both the record and the name field, and a
                // failed saveAndUnlock shows an error.
                ParseXML netuserrec = entSets.getRecordForUserEmail(oldEmail);
                if (netuserrec != null) {
                    netuserrec.setFirstSubNode("email", jText_user_email.getText());
                    Object resp = JOptionPane.showInputDialog(this, "Enterprise data updated with your new Email address.\n\nWould you like to update the user name?", "Enterprise User Record Update", JOptionPane.QUESTION_MESSAGE, null, null, netuserrec.getValueOfFirstSubNode("name"));
                    if (resp != null) {
                        netuserrec.setFirstSubNode("name", resp.toString());
                        jText_user_name.setText(resp.toString());
                    }
                }
                if (entSets.saveAndUnlock() == false) {
                    JOptionPane.showMessageDialog(this, "Enterprise data could NOT be updated.\nYou will need to adjust it manually.", "Enterprise Updated Failure", JOptionPane.ERROR_MESSAGE);
                }
            }
            saveData();
        }
        // Resets the field to the stored email either way, so a failed change shows the old
        // address again, and finally unlocks the enterprise data.
        jText_user_email.setText(user.user_Email);
        entSets.unlock();
    }

    /**
     * Runs saveData first, so settings are written even when the currency check then keeps the
     * dialog open. Only a non-empty currency symbol lets the dialog hide and dispose here.
     */
    public void saveAndCloseAction() {
        saveData();
        if (user.currency.equals("")) {
            JOptionPane.showMessageDialog(this, "The Currency Symbol must not be blank.\n", "Currency Symbol Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Copies the controls back into the settings object. Locked enterprise data is saved and
     * unlocked first, and the enterprise job status list is reloaded. An empty email field shows
     * an error and skips both the copying and the file save.
     */
    public void saveData() {
        if (entSets.isLocked()) {
            entSets.saveAndUnlock();
            Util_JobStatus.loadEnterpriseJobStatusList();
        }
        if (jText_user_email.getText().equals("")) {
            JOptionPane.showMessageDialog(this, "You need to enter an Email address.", "No Email Address", JOptionPane.ERROR_MESSAGE);
        } else {
            user.user_Name = jText_user_name.getText();
            user.user_Company = user_Company.getText();
            user.user_Address1 = user_Address1.getText();
            user.user_Address2 = user_Address2.getText();
            user.user_City = user_City.getText();
            user.user_State = user_State.getText();
            user.user_Zip = user_Zip.getText();
            user.user_Country = user_Country.getText();
            user.user_Phone = user_Phone.getText();
            user.user_Fax = user_Fax.getText();
            user.user_Title = user_Title.getText();
            user.user_TaxID = user_TaxID.getText();
            user.def_Overs = overs.getText();
            user.def_Unders = unders.getText();
            int metinx = jtf_metric.getSelectedIndex();
            int ordinx = jtf_dimord.getSelectedIndex();

            // Starts from N and lets the one matching index pair override it, so any other pair,
            // such as -1 from an empty combo, keeps N.
            user.metricflag = "N";
            if (metinx == 0 && ordinx == 0) {
                user.metricflag = "N";
            }
            if (metinx == 1 && ordinx == 0) {
                user.metricflag = "Y";
            }
            if (metinx == 2 && ordinx == 0) {
                user.metricflag = "M";
            }
            if (metinx == 0 && ordinx == 1) {
                user.metricflag = "NH";
            }
            if (metinx == 1 && ordinx == 1) {
                user.metricflag = "YH";
            }
            if (metinx == 2 && ordinx == 1) {
                user.metricflag = "MH";
            }

            // Edits generalflags through a char array, so only positions 6, 16 and 19 change and
            // every other position is kept. The array becomes a string again after the last edit.
            char[] ta = user.generalflags.toCharArray();

            if (jtf_dateFmt.getSelectedIndex() == 0) {
                ta[6] = 'N';
            } else {
                ta[6] = 'Y';
            }
            if (askTurnOffBidDate.isSelected() == true) {
                ta[19] = 'Y';
            } else {
                ta[19] = 'N';
            }

            user.setGeneralSetting("Font4Lists", jCBFont.getSelectedItem() + "");

            // Combines the selected day offset with only the hour and minute of the spinner value.
            // For example, offset 3 with 09:00 AM passes 3, 9 and 0.
            Date d = (Date) jSBidTime.getModel().getValue();
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int od = jCBBidDateOffset.getSelectedIndex();
            user.setDefaultBidsDueDate(od, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

            // P is the starting value, and the selected index 0, 1 or 2 then sets P, D or A.
            ta[16] = 'P';
            if (jcb_OwnerEmail.getSelectedIndex() == 0) {
                ta[16] = 'P';
            }
            if (jcb_OwnerEmail.getSelectedIndex() == 1) {
                ta[16] = 'D';
            }
            if (jcb_OwnerEmail.getSelectedIndex() == 2) {
                ta[16] = 'A';
            }
            user.generalflags = new String(ta);
            user.autoJobNumPrefix = jText_AJN_prefix.getText();
            // The projects directory is replaced only when the field text differs in any way from
            // the current path.
            if (user.projects_Directory.getPath().compareTo(jTFDataLocation.getText()) != 0) {
                user.projects_Directory = new File(jTFDataLocation.getText());
            }
            // A field that no longer matches user_Email is sent through User_Email_Updater before
            // the file is written.
            if (user.user_Email.equals(jText_user_email.getText()) == false) {
                com.valnolia.P3_Comm p3_Comm = new P3_Comm();
                p3_Comm.User_Email_Updater(this, jText_user_email);
            }
            // Writing the settings file comes last, so the file reflects every assignment above.
            user.save_User_Settings_File();
            }
    }

    /**
     * Asks before discarding. Button index 0 is OK (discard) and index 1 is SAVE, which is the
     * default. SAVE goes to saveAndCloseAction. OK or closing the prompt unlocks the enterprise
     * data and closes without copying the controls back. Changes already made directly on the
     * settings object, such as currency or message texts, remain in it.
     */
    public void jButton_CancelMouseClicked() {
        String[] btns = {"OK", "SAVE"};
        int result = JOptionPane.showOptionDialog(this, "Your changes will not be saved. \nClick OK to discard changes or SAVE to save them.", "Changes not saved", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, btns, btns[1]);
        if (result == 1) {
            saveAndCloseAction();
            return;
        }
        entSets.unlock();
        setVisible(false);
        dispose();
    }

    public void jButton_UpRegMouseClicked() {
        // Saves first, then runs the licence updater. Web-launched sessions also run
        // finalizeLicenseVars, and the licence text is refreshed in both cases.
        saveData();
        com.valnolia.P3_Comm p3_Comm = new P3_Comm();
        p3_Comm.License_Updater(this);
        if (Global.isWebLaunched == true) {
            user.finalizeLicenseVars();
        }
        jTALicense.setText(user.getMultiLineLicense());
    }

    public void selectEnterpriseFolderAction() {
        // When setEnterpriseDataPath returns 0, a restricted-mode notice is shown modally and
        // Global.restrict is set. That flag makes the temp-folder and copy-to-network actions show
        // a restricted notice and return.
        if (user.setEnterpriseDataPath(this) == 0) {
            RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(ourDialog, 0);
            dialog.setModal(true);
            dialog.setVisible(true);
            Global.restrict = true;
        }
    }

    public void jButton_Copy2NetMouseClicked(ActionEvent e) {
        if (Global.restrict) {
            RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(this, 3);
            dialog.setModal(true);
            dialog.setVisible(true);
            return;
        }
        // Shows the file transfer dialog modally with ourDialog as owner and disposes it once it
        // closes.
        File_Xfer_Dialog dialog = new File_Xfer_Dialog(ourDialog);
        dialog.setModal(true);
        dialog.setVisible(true);
        dialog.dispose();
    }

    private void restartViewers() {
        Control_Browser_Panel.terminateViewers();
    }

    /**
     * Loops until Done is chosen. The Windows setting is used unless Global.isMac is true. With no
     * alternate folder the buttons are Set New Folder (0) and Done (1), with Done as default. With
     * one set they are Clear (0), Set New Folder (1) and Done (2). A result equal to the Done
     * index returns.
     */
    public void jButton_miSDLPMouseClicked() {
        if (Global.restrict) {
            RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(this, 3);
            dialog.setModal(true);
            dialog.setVisible(true);
            return;
        }
        String localTempDir;
        while (true) {
            localTempDir = user.localTempDirWin;
            if (Global.isMac == true) {
                localTempDir = user.localTempDirMac;
            }
            boolean isitset = localTempDir.equals("") == false;
            int defButInx = 1;
            String[] btns = {"Set New Folder", "Done"};
            String dlgmsg = "You may select a different local folder for the " + Global.mainAppName + "\nsystem to put its temporary files in. These files contain\ndata and graphics used to display reports and certain\nother functions.\n\nThe default Temp Folder for your computer is:\n\n   " + user.getLocalTempDirDef() + "\n\n";
            if (isitset) {
                btns = new String[3];
                btns[0] = "Clear Current Setting";
                btns[1] = "Set New Folder";
                btns[2] = "Done";
                dlgmsg += "The alternate Temp Folder you have selected is:\n\n" + "   " + localTempDir + "\n\n" + "You can \"Clear\" this setting to reset the Temp Folder\nto your system's default Temp Folder.\n\n" + "Click on the \"Set New Folder\" button to change this setting\nto something else.";
                defButInx = 2;
            } else {
                dlgmsg += "You can override this setting by clicking on the\n\"Set New Folder\" button below.";

            }
            int result = JOptionPane.showOptionDialog(this,
                    dlgmsg,
                    "Change Default Temp Folder",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, // default icon
                    btns, // button names
                    btns[defButInx]);
            if (result == defButInx) {
                return;
            }
            // Clearing happens only when a folder is set and button 0 is chosen. The loop then
            // repeats so the message shows the new state.
            if (isitset && result == 0) {
                if (Global.isMac == true) {
                    user.localTempDirMac = "";
                } else {
                    user.localTempDirWin = "";
                }
                JOptionPane.showMessageDialog(this, "Your setting has been cleared to use the standard default.", "Setting Cleared", JOptionPane.WARNING_MESSAGE);
                continue;
            }
            // Any other result, including -1 from closing the message box, reaches this folder
            // chooser. An approved directory is stored as an absolute path in the Mac or Windows
            // field. Both approval and cancel return to the loop.
            JFileChooser jfc = new JFileChooser("");
            jfc.setSize(400, 300);
            jfc.setDialogTitle("Select Default Local Folder");
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int choice = jfc.showDialog(this, "Select Folder");
            if (choice == JFileChooser.APPROVE_OPTION) {
                String thechosendir = jfc.getSelectedFile().getAbsolutePath();
                if (Global.isMac == true) {
                    user.localTempDirMac = thechosendir;
                } else {
                    user.localTempDirWin = thechosendir;
                }
                // The chosen folder is held only in the settings object here; it reaches the file
                // when saveData writes it.
                JOptionPane.showMessageDialog(this, "Your setting has been updated to use the folder you have selected:\n\n       " + thechosendir + "\n\n", "Setting Updated", JOptionPane.WARNING_MESSAGE);
                continue;
            }
        }
    }

    public void jButton_ShowLicenseClicked() {
        // Shows the licence agreement modally with this dialog as owner.
        License_Dialog dialog = new License_Dialog(this, true, true);
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    public void emailPassWord() {
        // Requests the password reset through P3_Comm, with this dialog as parent.
        P3_Comm.request_Reset_PW(this);
    }

    /**
     * Opens the password dialog with the owning frame as parent. Any exception is shown in the log
     * viewer, and the finally block resets the cursor to default in every case.
     */
    public void changePassWord() {
        try {

            PasswordChangeDialog dialog = new PasswordChangeDialog(Global.getParentFrame(this));

            dialog.setVisible(true);
            dialog.setModal(true);
        } catch (Exception f) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), f, "Exception in creating/displaying PasswordChangeDialog Dialog");
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
