/*
 * Shows a fixed-size alert explaining why the application is running in Safe Mode, with the
 * message chosen by one of the integer codes passed to a constructor. Each constructor stores the
 * code and, when given, a NetLock or auxiliary text, then calls initComponents. initComponents
 * sets the message and its height, then places the Help, Safe Mode and Override buttons by hand in
 * a null layout. Closing the dialog by any route records the outcome in buttonhit, then hides and
 * disposes it.
 */
package com.valnolia;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class RestrictedMode_Dialog
    extends JDialog {

  /**
   * Selects the message and the layout, compared against the code constants below; a value
   * matching none leaves the text area empty at the default height.
   */
  int notetype = 0;
  /**
   * Read only for NETMAINTANCE and ALREADYRUNNING, whose messages use its lockerrtyp and
   * lockerrtxt, so those codes need the NetLock constructor.
   */
  NetLock thelock = null;
  /**
   * Appended only to the ACCTPKGERR message; the other codes ignore it.
   */
  public String auxmessage = "";
  //Codes for this alert dialog
  public static final int NETFILECHGED = 0;
  public static final int NETDIRINVLD = 1;
  public static final int NOTREGINNET = 2;
  public static final int FUNNOTALLOW = 3;
  public static final int NETMAINTANCE = 4;
  public static final int ALREADYRUNNING = 5;
  public static final int ACCTPKGERR = 6;
  public static final int QBOOAUTHDECLINE = 7;

  /**
   * Used both as the caption of the OK button and inside several messages, so changing it renames
   * the mode everywhere in this dialog.
   */
  public static final String RestrictedMsg = "Safe Mode";

  JLabel jLabel_title = new JLabel();
  JTextArea jTextArea1 = new JTextArea();
  /**
   * Records how the dialog was closed: 0 by the window close box, 1 by the Safe Mode button, 2 by
   * Override; it stays 0 until one of those happens.
   */
  int buttonhit = 0;
  JButton jButton_OK = new JButton(RestrictedMsg);
  JButton jButton_OvaRide = new JButton("Override");
  JButton jButton_Help = new JButton("Help");
  /**
   * Layout values in pixels; textheight and butclearance are overwritten per message code before
   * any position is computed, so the values here act as defaults.
   */
  int topspace = 20;
  int textmargin = 10;
  int butwidth = 90;
  int butheight = 30;
  int windowwidth = 400;
  int textheight = 120;
  int butclearance = 20;
  int butbotclearance = 60;
  Data_User_Settings user = Data_User_Settings.get_Pointer();

  /**Constructor for use with account in use  (NetLock struct) */
  public RestrictedMode_Dialog(Window parent, int notetyp, NetLock netlock) {
    super(parent);
    notetype = notetyp;
    thelock = netlock;
    initComponents();
    // Centering comes after initComponents because only then does the dialog have its final size;
    // it also replaces the setLocation(0,0) made in initComponents.
    super.setResizable(false);
    super.setLocationRelativeTo(parent);
  }

  /**Constructor without a lock or auxiliary message */
  public RestrictedMode_Dialog(Window parent, int notetyp) {
    super(parent);
    notetype = notetyp;
    auxmessage = "";
    thelock = null;
    initComponents();
    super.setResizable(false);
    super.setLocationRelativeTo(parent);
  }

  /**Constructor with an auxiliary message */
  public RestrictedMode_Dialog(Window parent, int notetyp, String aux) {
    super(parent);
    notetype = notetyp;
    auxmessage = aux;
    thelock = null;
    initComponents();
    super.setResizable(false);
    super.setLocationRelativeTo(parent);
  }

  private void initComponents() {

    // Each block sets a message and a text height that fits it; that height then fixes the button
    // row position and the dialog height further down.
    if (notetype == NETFILECHGED) {
      jTextArea1.setText("Please restart the " + Global.mainAppName +
                         " system so that the new Job Folder setting can take effect.\n" +
                         "To protect your data the " + Global.mainAppName +
                         " system will operate in " + RestrictedMsg +
                         " until restarted.\n");
      textheight = 150;
    }
    if (notetype == NETDIRINVLD) {
      jTextArea1.setText("The " + Global.mainAppName +
                         " system is unable to access your designated Job Folder. The folder may be unavailable (server down), the path to the folder may have changed, or your rights to the folder may have changed.\n" +
                         "\n Remedy: Make sure you are connected to your local area network" +
                         " and that the location listed in the " +
                         Global.mainAppName +
                         " MySettings dialog, \"Folders and Networking\" tab, is accessible.");
      textheight = 150;
    }

    if (notetype == NOTREGINNET) {
      jTextArea1.setText("Your email address is not listed as an authorized user account" +
                         " for the shared " + Global.mainAppName +
                         " Job Folder you are trying to access. " +
                         "\n\nRemedy: Either update your user settings or contact your" +
                         " administrator to have your email address added to the authorized" +
                         " user list.");
      textheight = 150;
    }
    if (notetype == FUNNOTALLOW) {
      jTextArea1.setText("You are not able to perform this function when operating in " +
                         RestrictedMsg + ".\n");
      textheight = 90;
    }

    if (notetype == NETMAINTANCE) {
      //This is the standard going in message
      if (thelock.lockerrtyp == 0) {
        jTextArea1.setText("There was a problem establishing a network lock." +
                           " The " + Global.mainAppName +
                           " Enterprise file is currently locked for maintenance.\n" +
                           "\n Remedy: Quit the " + Global.mainAppName +
                           " system, wait a few minutes and try again. If the problem persists, contact your " +
                           Global.mainAppName + " system administrator.");
        textheight = 150;
      }
      else {

        jTextArea1.setText("There was a problem establishing an Enterprise file lock." +
                           " The error type was: " + thelock.lockerrtyp +
                           " with the message:" + "\n\n" + thelock.lockerrtxt +
                           "\n\nRemedy: Make a note of this message and contact your administrator. " +
                           "Until this problem is fixed " + Global.mainAppName +
                           " system will operate in " + RestrictedMsg + ".\n");
        textheight = 180;
      }
    }

    if (notetype == ALREADYRUNNING) {
      // Zero gives the account-in-use explanation that points the user to the Override button;
      // other values report the lock error and its text.
      if (thelock.lockerrtyp == 0) {
        jTextArea1.setText("Your User Account is marked as already \"in-use\"." +
                           "\nThat may be due to: \n" +
                           "\nA) Your account being used from another computer." +
                           " Remedy: Shut down the " + Global.mainAppName +
                           " system on the other computer and restart the system here.\n" +
                           "\nB) The " + Global.mainAppName +
                           " system shutting down improperly during your last session." +
                           " Remedy: If you are certain you are not using " +
                           Global.mainAppName + " on another computer, click " +
                           "the Override button below to override the account-in-use lock. \n");
        butclearance = 20;
        textheight = 240;
      }
      else {

        jTextArea1.setText("There was a problem establishing a user lock for your account." +
                           " The error type was: " + thelock.lockerrtyp +
                           " with the message:" + "\n\n" + thelock.lockerrtxt +
                           "\n\nPlease make a note of this message and contact your administrator. " +
                           "Until this problem is fixed the " +
                           Global.mainAppName + " system will operate in " +
                           RestrictedMsg + ".\n");
        butclearance = 20;
        textheight = 180;
      }
    }

    if (notetype == ACCTPKGERR) {
      jTextArea1.setText("There was a problem initializing the accounting extensions because " + auxmessage + "\n");
      textheight = 150;
    }

    if (notetype == QBOOAUTHDECLINE) {
      jTextArea1.setText("You have declined to complete the QuickBooks Online authorization. You cannot sync with" +
                         "QuickBooks online until you complete this operation.\n");
      textheight = 80;
    }
    // Positions are absolute because the content pane has a null layout; the text area is inset by
    // textmargin on both sides, so with width 400 it is 380 pixels wide.
    jTextArea1.setLocation(new Point(textmargin, topspace));
    jTextArea1.setSize(new Dimension(windowwidth - textmargin * 2, textheight));
    jTextArea1.setWrapStyleWord(true);
    jTextArea1.setTabSize(2);
    jTextArea1.setLineWrap(true);
    jTextArea1.setVisible(true);
    jTextArea1.setEditable(false);
    jTextArea1.setRequestFocusEnabled(false);
    // Not opaque, so the read-only text area shows the dialog background and reads like a label.
    jTextArea1.setOpaque(false);
    jTextArea1.setForeground(new java.awt.Color(0, 0, 0));
    // Style 1 is Font.BOLD.
    jTextArea1.setFont(new java.awt.Font("Dialog", 1, 12));

    jButton_Help.setMargin(Global.MARGINS0);
    jButton_Help.setSize(new Dimension(butwidth, butheight));
    jButton_Help.setToolTipText("Click for help with Safe Mode");
    jButton_Help.setVisible(true);

    jButton_OK.setMargin(Global.MARGINS0);
    jButton_OK.setSize(new Dimension(butwidth, butheight));
    jButton_OK.setVisible(true);

    jButton_OvaRide.setMargin(Global.MARGINS0);
    // Override's visibility is decided below, depending on the code.
    jButton_OvaRide.setSize(new Dimension(butwidth, butheight));

    //The horizontal center of the dialog
    int wincenter = windowwidth / 2;
    // Without Override, Help and OK sit on either side of the center with a 10 pixel gap: for
    // width 400 and button width 90, Help is at x 105 and OK at x 205.
    int helpX = (wincenter - butwidth) - 5; //last "-5" is spacing
    int okX = wincenter + 5;

    // Placeholder x for the Override button, replaced only when that button is shown.
    int ovarideX = 1;

    // The Override button is only shown for the account-in-use case, centered between Help and OK
    if (notetype == ALREADYRUNNING) {
      jButton_OvaRide.setVisible(true);
      // Override is centered and the other two move outward by a button width plus 5: center 200
      // gives Override 155, Help 60 and OK 250.
      ovarideX = wincenter - (butwidth / 2);
      helpX = (ovarideX - butwidth) - 5;
      okX = ovarideX + butwidth + 5;
    }
    else {
      jButton_OvaRide.setVisible(false);
    }

    // All three buttons share one row just below the text; for the account-in-use message with
    // height 240 that row is at y 20+240+20 = 280.
    jButton_Help.setLocation(new Point(helpX, topspace + textheight + butclearance));
    jButton_OK.setLocation(new Point(okX, topspace + textheight + butclearance));
    jButton_OvaRide.setLocation(new Point(ovarideX, topspace + textheight + butclearance));

    setTitle("Safe Mode Alert");
    setLocation(new Point(0, 0));
    getContentPane().setLayout(null);
    getContentPane().add(jTextArea1);
    getContentPane().add(jButton_Help);
    getContentPane().add(jButton_OvaRide);
    getContentPane().add(jButton_OK);

    // Height stacks top space, text, gap, button row and bottom clearance; with the default height
    // 120 that is 20+120+20+30+60 = 250 pixels.
    setSize(new Dimension(windowwidth,
                          topspace + textheight + butclearance + butheight +
                          butbotclearance));

    jButton_OK.addActionListener(new java.awt.event.ActionListener () {
      public void actionPerformed(ActionEvent e) {
        jButton_OKMouseClicked();
      }
    });

    jButton_OvaRide.addActionListener(new java.awt.event.ActionListener () {
      public void actionPerformed(ActionEvent e) {
        jButton_OvaRideMouseClicked();
      }
    });

    jButton_Help.addActionListener(new java.awt.event.ActionListener () {
      public void actionPerformed(ActionEvent e) {
        // Accounting-extension errors open their own help page; every other code opens the Safe
        // Mode networking page. Any exception from launching the browser is ignored and the dialog
        // stays open.
        if (notetype == ACCTPKGERR) {
          try {
            BrowserLauncher.openURL(Global.helpURL + "extacct.html");
          }
          catch (Exception e1) {}
        }
        else {
          try {
            BrowserLauncher.openURL(Global.helpURL + "networking-restricted.html");
          }
          catch (Exception e1) {}
        }
      }
    });
    //Add a window listener to respond to the X box
    addWindowListener(new java.awt.event.WindowAdapter() {
      // Sends the close box through thisWindowClosing, so it sets buttonhit and disposes the
      // dialog the same way the buttons do.
      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
      }
    });

  }
  // Support functions ------------------------------------------------------------------------------------------------------

  /* Closes the window when [x] is clicked */

  void thisWindowClosing(WindowEvent e) {
    // A close by the window box counts as 0, the same value buttonhit starts with.
    buttonhit = 0;
    setVisible(false);
    dispose();
  }

  /* Clicking the Safe Mode button closes the dialog */
  public void jButton_OKMouseClicked() {
    // 1 marks the Safe Mode button.
    buttonhit = 1;
    setVisible(false);
    dispose();
  }

  /* Clicking the Override button closes the dialog */
  public void jButton_OvaRideMouseClicked() {
     // 2 marks Override; the button is visible only for ALREADYRUNNING, so a click can produce
     // this value only for that code.
     buttonhit = 2;
     setVisible(false);
     dispose();
   }

}
