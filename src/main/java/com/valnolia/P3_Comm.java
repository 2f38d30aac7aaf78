/*
 * Connects the client to its remote comm server through Swing dialogs. A modal login stores the
 * typed credentials in Global and checks them against a password-check API, and a reset-email
 * request is built from the same comm URL. Other dialogs push an email change or a license refresh
 * through ServerRequest. LoginDialog and the two static methods work only through Global fields,
 * while the inner dialogs reach back into the enclosing P3_Comm for user_Data, serverrequest and
 * the public flags. License_Updater drives an Online_Update that is never shown, with request type
 * K, which writes into the License_Updater's text area, so License_Updater(Window) must assign
 * license_Updater before that path runs.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * The P3_Comm class contains methods for updating the license and reseting
 * the user's password.  In addition this class includes the main login dialog
 * and the request used to send a password reset email.
 */
public class P3_Comm {

   /**
    * Shared by all three run methods of Online_Update, so each request resets its type, content
    * and output target before sending; User_Email_Updater.sendRequest builds its own local
    * instance instead.
    */
   ServerRequest serverrequest = new ServerRequest();
   /**
    * Each of these four flags is set only by an Online_Update button listener just before it
    * disposes that dialog, and nothing here clears them, so a flag stays true for whoever holds
    * this P3_Comm after the dialog closes.
    */
   public boolean updateAppClicked = false;	// true when user click Update Application
   public boolean loginAppClicked = false;	// true when user click P3Software Website Login
   public boolean AdmPriceAppClicked = false; // true when user click Fetch Network User Prices
   public boolean UserPriceAppClicked = false; // true when user click Get Prices
   Job_Record_Data job_Data;
   /**
    * Assigned in the constructor and again by every Online_Update constructor; sendRequest reads
    * user_Email from it after a successful update.
    */
   Data_User_Settings user_Data = null;
   User_Email_Updater user_Email_Updater;
   /**
    * Assigned before the dialog is shown, because get_Data('K') and runLicenseUpdate read this
    * dialog's components while it is opening.
    */
   License_Updater license_Updater;

   String dlfilename = "";
   boolean actioncanceled = false;
   String request_Type;
   JTextField email_box;
   /**
    * Set to the owning window by each Online_Update constructor.
    */
   Window pardialog = null;
   /**
    * Used as the owner of the success message in License_Updater.runUpdate; nothing here assigns
    * it, and JOptionPane falls back to its default frame for a null owner.
    */
   Window parframe = null;
   String srcArgs = "";

   public P3_Comm() {
      user_Data = Data_User_Settings.get_Pointer();
   }

   /**
    * Opens the email-update dialog only when the box holds text; because the dialog is modal,
    * setVisible blocks until it closes, and its windowOpened listener sends the update at once.
    * The box is kept in email_box so sendRequest can read the new address and write the stored one
    * back. The dispose check also runs when the box is empty, then acting on any dialog left from
    * an earlier call.
    */
   public void User_Email_Updater(Dialog parent, JTextField emailbox) {
      email_box = emailbox;
      if (!email_box.getText().equals("")) {
         user_Email_Updater = new User_Email_Updater(parent);
         user_Email_Updater.setModal(true);
         user_Email_Updater.setVisible(true);
      }
      if (user_Email_Updater != null) {
         user_Email_Updater.dispose();
      }
   }

   /**
    * Shows the modal license dialog, which starts the license request as soon as it opens; the
    * call returns only once that dialog is hidden.
    */
   public void License_Updater(Window parent) {
      license_Updater = new License_Updater(parent);
      license_Updater.setModal(true);
      license_Updater.setVisible(true);
   }

   /**
    * Authenticate on the P3software API
    *
    * @return false If authentication fails or cannot be performed
    */
   public static boolean authenticateOnCommServer(Component c) {
      try {
         // Both credentials must be present before any network call; an empty or null email or
         // password returns false without showing a message.
         if (Global.applet_email == null || Global.applet_email.isEmpty()) {
            return false;
         }
         if (Global.applet_password == null || Global.applet_password.isEmpty()) {
            return false;
         }

         String tld = "com"; // By default use a .com TLD unless...
         // The .com default stays unless the comm URL is longer than 13 characters and contains
         // the searched name; the three characters taken start 11 past its index, so a match at
         // index 8 yields characters 19 through 21.
         if (Global.applet_comurl.length() > 13) {
	    int p3sloc = Global.applet_comurl.indexOf("p3software");
            if (p3sloc > -1) {
		// This should get us just the TLD...
		tld = Global.applet_comurl.substring((p3sloc + 11), p3sloc + 14);
            }
         }

         // the API answers on the comm server's host, as for the password reset (request_Reset_PW)
         String host = Global.applet_comurl.replaceFirst("^https?://", "").split("/")[0];
         if (host.isEmpty()) host = "valnolia." + tld;
         // The check always goes over HTTPS, whatever scheme the comm URL used; a null or empty
         // result list is reported as no response.
         ArrayList<P3Json> respJsonAL = APIRequest.getJSONFromP3API("https://"+ host +"/api/password/check");
         if (respJsonAL == null || respJsonAL.isEmpty()) {
            JOptionPane.showMessageDialog(c, "No response received.", "Login Failed", JOptionPane.ERROR_MESSAGE);
            return false;
         }

         // Process the response, the first entry carries the message under the "response" key
         P3Json responseJson = respJsonAL.get(0);
         // A missing response key gives the fallback text, which lacks the success word and so
         // ends as a failure.
         String response = responseJson.getOrDefault("response", "No response message received.").toString();

         // The test is a case-insensitive substring match, so a message such as "Login SUCCESS"
         // passes, while any text without that word is shown to the user as the failure reason.
         if (!response.toLowerCase().contains("success")) {
   	    JOptionPane.showMessageDialog(c, response, "Login Failed", JOptionPane.ERROR_MESSAGE);
            return false;
         }

         // Success message could still be all or none expiring message
         if (response.toLowerCase().contains("expiring")) {
   	    // An expiring notice is only a warning: the login still succeeds and goes on to the field
   	    // updates below.
   	    JOptionPane.showMessageDialog(c, response, "Expiration Alert", JOptionPane.WARNING_MESSAGE);
         }

         // Capture any other globals stored in the response and update Global values if present
         if (responseJson.get("applet_password") != null) {
            // Server-sent values replace the matching Global fields, including the password just
            // typed; keys absent from the response leave their fields unchanged.
            Global.applet_password = responseJson.get("applet_password").toString();
         }
         if (responseJson.get("applet_custid") != null) {
            Global.applet_custid = responseJson.get("applet_custid").toString();
         }
         if (responseJson.get("applet_rmtscript") != null) {
            Global.applet_rmtscript = responseJson.get("applet_rmtscript").toString();
         }

         return true;
      } catch (Exception e) {
         // Any exception thrown above is shown with its message in an error dialog, and the method
         // then returns false.
         JOptionPane.showMessageDialog(c, "Exception during authentication:\n" + e.getMessage(), "Login Failed", JOptionPane.ERROR_MESSAGE);
      }
      return false;
   }

   /**
    * Modal dialog that reports an email change to the server and, on success, refreshes the
    * license from the reply; the request starts when the window opens, and Send reappears only
    * after a server-side failure so it can be retried.
    */
   public class User_Email_Updater
         extends JDialog {
      Util_Clean_Text instrux = new Util_Clean_Text();
      JLabel jLabel1 = new JLabel();
      JLabel jLabelTitle = new JLabel();
      JButton jBSend = new JButton();
      JButton jBClose = new JButton();
      Job_Record_Data job;

      public User_Email_Updater(Window parent) {
         super(parent);
         try {
            initComponents();
            super.setResizable(false);
            super.setLocationRelativeTo(parent);
         }
         catch (Exception e) {
            // A layout failure is handed to Exception_Dialog instead of being thrown, so
            // construction still completes.
            new Exception_Dialog(parent, e, "Error Initializing Email Updater");
         }
      }

      private void initComponents() throws Exception {
         this.jLabelTitle.setLocation(new Point(10, 10));
         this.jLabelTitle.setSize(new Dimension(200, 40));
         this.jLabelTitle.setVisible(true);
         this.jLabelTitle.setText("Update Email Address");
         this.jLabelTitle.setFont(new Font("Dialog", Font.BOLD, 18));
         //  instrux
         this.instrux.setLocation(new Point(10, 60));
         this.instrux.setSize(new Dimension(380, 60));
         this.instrux.setVisible(true);
         this.instrux.setText("In order to change your account's Email address we need to notify our server of the change so your registration can be updated. ");
         this.instrux.setFont(new Font("Dialog", Font.PLAIN, 10));
         this.instrux.setLineWrap(true);
         this.instrux.setWrapStyleWord(true);
         this.instrux.setOpaque(false);
         this.instrux.setEditable(false);
         //
         this.jLabel1.setLocation(new Point(10, 130));
         this.jLabel1.setSize(new Dimension(410, 20));
         this.jLabel1.setVisible(true);
         this.jLabel1.setText("");
         this.jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
         //
         this.jBSend.setVisible(true);
         this.jBSend.setSize(new Dimension(115, 40));
         this.jBSend.setText("Send");
         this.jBSend.setLocation(new Point(215, 10));
         //
         this.jBClose.setVisible(true);
         this.jBClose.setSize(new Dimension(80, 40));
         this.jBClose.setText("Close");
         this.jBClose.setLocation(new Point(335, 10));
         //
         this.setLocation(new Point(0, 0));
         // With a null layout every component depends on its explicit location and size; the Close
         // button at x 335 with width 80 ends at 415, inside the 431-wide window.
         this.getContentPane().setLayout(null);
         this.setTitle("Email Address Updater");
         //
         this.getContentPane().add(this.instrux);
         this.getContentPane().add(this.jLabel1);
         this.getContentPane().add(this.jLabelTitle);
         this.getContentPane().add(this.jBSend);
         this.getContentPane().add(this.jBClose);
         this.setSize(new Dimension(431, 187));

         // Add Listeners
         this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               setVisible(false);
               dispose();
            }

            // Opening the window starts the request right away, so the first send needs no click
            // on Send.
            public void windowOpened(WindowEvent e) {
               sendRequest();
            }

         });
         this.jBClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               setVisible(false);
               dispose();
            }
         });
         this.jBSend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               sendRequest();
            }
         });
      }

      private void sendRequest() {
         // Send is hidden and the dialog repainted before the blocking request, so the button
         // cannot be clicked while it runs and the change is drawn at once.
         this.jBSend.setVisible(false);
         this.update(this.getGraphics());
         Data_User_Settings user = Data_User_Settings.get_Pointer();
         ServerRequest serverrequest = new ServerRequest();
         // This local ParseXML hides the outer srcArgs string; epflag is set to E and the new
         // address is XML-escaped before it goes into the emailpsw node.
         ParseXML srcArgs = new ParseXML("srcArgs");
         srcArgs.setNodeParm("epflag", "E");
         srcArgs.setNodeParm("emailpsw", ParseXML.encodeToXMLSafeString(email_box.getText()));
         // The request is authenticated with the currently stored email and password, while the
         // new address travels only in the arguments.
         serverrequest.setRequestTypeAndContent("UserUpdate", srcArgs,
               user.user_Email, user.user_Password);
         serverrequest.setRequestLabel(this.jLabel1);
         // A send failure shows lastErrorText in the label and returns at once, before closeURL.
         if (!serverrequest.doRequest()) {
            this.jLabel1.setText("Error: " + serverrequest.lastErrorText);
            this.jLabel1.paintImmediately(0, 0, 440, 35);
            return;
         }
         serverrequest.closeURL();
         String rtntxt;
         // Result code C is the only success; only then is updateLicense applied, and its outcome
         // decides whether the result string is shown plain or prefixed as a license error.
         if (!serverrequest.getRequestResultCode().equals("C")) {
            rtntxt = "Error: " + serverrequest.getRequestResultString();
         } else {
            boolean updated = serverrequest.updateLicense();
            if (updated) {
               rtntxt = serverrequest.getRequestResultString();
            } else {
               rtntxt = "License Error: " + serverrequest.getRequestResultString();
            }
         }
         this.jLabel1.setText(rtntxt);
         this.jLabel1.paintImmediately(0, 0, 440, 35);
         // On C the box is reset to user_Data.user_Email and Send stays hidden; any other code
         // shows Send again for a retry.
         if (serverrequest.getRequestResultCode().equals("C")) {
            email_box.setText(user_Data.user_Email);
            this.jBSend.setVisible(false);
         } else {
            this.jBSend.setVisible(true);
         }
      }

   }

   /**
    * Modal login window whose constructor does not return until the dialog is hidden, which
    * clickedOKButton does after a successful check, setting authenticated first. Closing the
    * window or going past an attempt limit calls Global.exitApp(1) instead. It works only through
    * Global fields, so it needs no enclosing P3_Comm.
    */
   public static class LoginDialog
         extends JDialog {
      JLabel jLUsername = new JLabel("Username", SwingConstants.LEFT);
      JTextField jTUsername = new JTextField();
      JLabel jLLoginStatus = new JLabel("");

      JLabel jLPassword = new JLabel("Password", SwingConstants.LEFT);
      JPasswordField jPPassword = new JPasswordField();

      JButton jButton_OK = new JButton("Login");

      JLinkButton jLBEmailPw = new JLinkButton("Send Password Reset Email");

      JFrame jParent;

      JScrollPane jSPMessage = new JScrollPane();
      Util_Clean_Text jTAMessage = new Util_Clean_Text();

      boolean authenticated = false;
      /**
       * Counts reset-email requests for this dialog only, unlike the failed-login count kept in
       * Global.login_attempts.
       */
      int pwtries = 0;

      public LoginDialog(Frame parent) {
         super(parent, true);
         super.getContentPane().setLayout(null);
         super.setTitle("Login to the " + Global.mainAppName + " system");
         super.setSize(380, 270);
         super.setResizable(false);
         super.setLocationRelativeTo(parent);

         Global.p3init(this.jLUsername, super.getContentPane(), true, Global.D12B, 90, 25, 10, 10);
         Global.p3init(this.jTUsername, super.getContentPane(), true, Global.D12B, 260, 25, 100, 10);
         Global.p3init(this.jLPassword, super.getContentPane(), true, Global.D12B, 90, 25, 10, 40);
         Global.p3init(this.jPPassword, super.getContentPane(), true, Global.D12B, 260, 25, 100, 40);
         Global.p3init(this.jButton_OK, super.getContentPane(), true, Global.D12B, 260, 30, 100, 70);
         Global.p3init(this.jTAMessage, this.jSPMessage.getViewport(), true, Global.D12P, 350, 80, 10, 110);
         Global.p3init(this.jSPMessage, super.getContentPane(), false, null, 350, 80, 10, 110);
         Global.p3init(this.jLBEmailPw, super.getContentPane(), true, Global.D12B, 260, 30, 100, 200);
         this.jTAMessage.setLineWrap(true);
         this.jTAMessage.setWrapStyleWord(true);
         this.jTAMessage.setMargin(new java.awt.Insets(3, 3, 3, 3));
         this.jSPMessage.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
         this.jSPMessage.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
         this.jSPMessage.setBorder(Global.border);
         this.jLBEmailPw.setHorizontalAlignment(SwingConstants.RIGHT);

         // Prefills the username from Global.applet_email, and windowActivated then moves focus to
         // the password field.
         this.jTUsername.setText(Global.applet_email);
         // Enter in the username field only moves focus on; Enter in the password field submits.
         this.jTUsername.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
               jTUsername.transferFocus();
            }
         });
         this.jPPassword.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
               clickedOKButton();
            }
         });
         // The key listener lets Enter on the focused Login button submit, alongside the action
         // listener for clicks.
         this.jButton_OK.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
               if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                  clickedOKButton();
               }
            }
         });
         this.jButton_OK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
               clickedOKButton();
            }
         });
         this.jLBEmailPw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
               clickedEmailPw();
            }
         });
         super.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               thisWindowClosing();
            }

            public void windowOpened(WindowEvent e) {
               // The focus listener is attached once the window has opened, and each focus loss
               // replaces the username with the text returned by
               // Send_Email_Now_Dialog.cleanUpEmails.
               jTUsername.addFocusListener(new FocusAdapter() {
                  public void focusLost(FocusEvent e) {
                     jTUsername.setText(Send_Email_Now_Dialog.cleanUpEmails(jTUsername.getText(), jTUsername));
                  }
               });
            }
            public void windowActivated(WindowEvent e) {
               // Only a null email skips the focus move; an empty string still sends focus to the
               // password field.
               if (Global.applet_email != null) {
                  jPPassword.requestFocusInWindow();
               }
            }
         });
         // setVisible on a modal dialog blocks here until the dialog is hidden, so all setup has
         // to come before this point.
         super.setModal(true);
         super.setVisible(true);
      }

      void thisWindowClosing() {
         this.setVisible(false);
         this.dispose();
         System.out.println("LoginDialog: closing up shop");
         // Closing the login window means giving up on the login: exitApp is called with 1.
         Global.exitApp(1);
      }

      public void clickedEmailPw() {
         // request_Reset_PW reads Global.applet_email, so the typed username is copied there
         // first.
         Global.applet_email = jTUsername.getText();
         P3_Comm.request_Reset_PW(this.jLBEmailPw);
         // The counter rises after each request is sent, so three requests pass, and the fourth is
         // still sent before the count of 4 triggers the message and exit.
         pwtries++;
         if (pwtries > 3) {
            JOptionPane.showMessageDialog(this.rootPane, "Too many password requests.");
            Global.exitApp(1);
         }
      }

      public void clickedOKButton() {
         // authenticateOnCommServer takes its credentials from Global, so both fields are stored
         // there before the check.
         Global.applet_email = jTUsername.getText();
         Global.applet_password = new String(jPPassword.getPassword());

         if (P3_Comm.authenticateOnCommServer(this)) {
            // Hiding the dialog ends the modal wait in the constructor, which then returns with
            // authenticated set to true.
            this.authenticated = true;
            this.setVisible(false);
            this.setModal(false);
         }
         else if (++Global.login_attempts > 3) {
            // The counter is global and pre-incremented on each failure, so it carries across
            // dialogs; starting from 0, the fourth failure makes it 4 and calls Global.exitApp(1).
            JOptionPane.showMessageDialog(this.rootPane, "Too Many login attempts, try later");
            Global.exitApp(1);
         }
      }
   }

   /**
    * Modal license-refresh dialog that starts the update when it opens and shows the server's
    * progress and result text in a scrolling area. It closes itself only after a successful
    * update; otherwise it stays open so the failure can be read.
    */
   public class License_Updater extends JDialog {

      JLabel jLabel1 = new JLabel();
      JLabel jLabelFB = new JLabel();
      Util_Clean_Text lupdcommrslt = new Util_Clean_Text();
      JScrollPane jScrollPane_lupdcommrslt = new JScrollPane();
      JButton jBSend = new JButton();
      JButton jBClose = new JButton();
      Job_Record_Data job;
      JDialog ourdialog = null;

      public License_Updater(Window parent) {
         // ourdialog simply holds this dialog so the windowOpened listener can repaint it before
         // the blocking update.
         if (this.ourdialog == null)
         {
            this.ourdialog = this;
         }
         super.setLocation(0, 0);
         super.setTitle("Update License");
         super.setSize(431, 257);
         super.getContentPane().setLayout(null);
         //
         this.jLabel1.setSize(new Dimension(330, 25));
         this.jLabel1.setLocation(new Point(30, 80));
         // jLabel1 stays hidden; get_Data('K') records it as the report label, while the update
         // text goes to lupdcommrslt.
         this.jLabel1.setVisible(false);
         this.jLabel1.setText("");
         this.jLabel1.setFont(new Font("Dialog", Font.BOLD, 18));
         super.getContentPane().add(this.jLabel1);
         //
         this.lupdcommrslt.setLineWrap(true);
         this.lupdcommrslt.setMargin(new java.awt.Insets(2, 2, 2, 2));
         this.lupdcommrslt.setWrapStyleWord(true);
         this.lupdcommrslt.setVisible(true);
         this.lupdcommrslt.setEditable(false);
         this.lupdcommrslt.setTabSize(5);
         this.lupdcommrslt.setOpaque(false);
         this.lupdcommrslt.setText("");
         this.lupdcommrslt.setFont(new Font("Dialog", Font.BOLD, 12));
         this.jScrollPane_lupdcommrslt.setLocation(new Point(10, 60));
         this.jScrollPane_lupdcommrslt.setSize(new Dimension(406, 140));
         this.jScrollPane_lupdcommrslt.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
         this.jScrollPane_lupdcommrslt.setVisible(true);
         this.jScrollPane_lupdcommrslt.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
         this.jScrollPane_lupdcommrslt.getViewport().add(this.lupdcommrslt);
         super.getContentPane().add(this.jScrollPane_lupdcommrslt);
         //
         this.jLabelFB.setLocation(new Point(10, 10));
         this.jLabelFB.setSize(new Dimension(200, 40));
         this.jLabelFB.setVisible(true);
         this.jLabelFB.setText("Updating License");
         this.jLabelFB.setFont(new Font("Dialog", Font.BOLD, 14));
         super.getContentPane().add(this.jLabelFB);
         //
         this.jBSend.setVisible(false);
         this.jBSend.setSize(new Dimension(115, 40));
         this.jBSend.setText("Connect/Send");
         this.jBSend.setLocation(new Point(215, 10));
         super.getContentPane().add(this.jBSend);
         //
         this.jBClose.setVisible(true);
         this.jBClose.setSize(new Dimension(80, 40));
         this.jBClose.setText("Close");
         this.jBClose.setLocation(new Point(335, 10));
         super.getContentPane().add(this.jBClose);
         //
         super.setResizable(false);
         super.setLocationRelativeTo(Global.getParentFrame(this));

         // Add Listeners
         super.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
               // Repainting first draws the freshly opened dialog before runUpdate blocks the
               // event thread with the request.
               ourdialog.update(ourdialog.getGraphics());
               runUpdate();
            }

            public void windowClosing(WindowEvent e) {
               setVisible(false);
               dispose();
            }
         });
         this.jBSend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               runUpdate();
            }
         });
         this.jBClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               setVisible(false);
               dispose();
            }
         });
      }

      /**
       * This is executed when the jBSend button is clicked or the dialog is
       * opened.
       */
      private void runUpdate() {
         // The Online_Update built here is never shown; get_Data('K') writes the progress and
         // result through the outer license_Updater field, which is this dialog when
         // License_Updater(Window) opened it.
         Online_Update online_Update = new Online_Update(this);
         online_Update.get_Data('K');
         // updated is set by runLicenseUpdate only when the server answered C and updateLicense
         // succeeded; the hidden Online_Update is then disposed together with this dialog.
         if (online_Update.updated) {
            JOptionPane.showMessageDialog(parframe,"License information updated successfully.\n" +
                 "Please restart the " + Global.mainAppName + " system to\n" +
                 "complete the update process.", "Update Successful", JOptionPane.INFORMATION_MESSAGE);
            this.setVisible(false);
            online_Update.dispose();
            this.dispose();
         }
      }
   }

   /**
    * Dialog of server actions. Status and password-email requests run in place and report in the
    * label beside their button, while the price, update, login and network-price buttons set the
    * matching outer flag and close. It shares the outer serverrequest and user_Data, and its
    * constructor records the owner in pardialog.
    */
   public class Online_Update
         extends JDialog {
      JToolBar jToolBar_Top = new JToolBar();
      JButton jButton_OK = new JButton();
      JLabel jLabel_Title_User = new JLabel();
      JLabel jLabel_Title_Email = new JLabel();
      JButton jButton_Help = new JButton();
      JButton jButton_Get_Status = new JButton();
      JButton jButton_Get_Prices = new JButton();
      JButton jButton_Get_License = new JButton();
      JButton jButton_Get_Email = new JButton();
      JButton jButton_Get_Update = new JButton();
      JButton jButton_Login = new JButton();
      JButton jButton_Get_Paper = new JButton();
      JButton jButton_AdmPrice = new JButton();
      JLabel jLabel_Get_Status = new JLabel();
      JLabel jLabel_Get_Prices = new JLabel();
      JLabel jLabel_Get_License = new JLabel();
      JLabel jLabel_Get_Password = new JLabel();
      JLabel jLabel_Get_Update = new JLabel();
      JLabel jLabel_Get_Paper = new JLabel();
      JLabel jLabelStatus = new JLabel();
      JLabel rpt_Label = new JLabel();
      boolean netadmflg = false;
      boolean updated = false;

      public Online_Update(Window parent) {
         pardialog = parent;
         user_Data = Data_User_Settings.get_Pointer();
         try {
            initComponents();
         }
         catch (Exception e) {}
         super.setResizable(false);
         super.setLocationRelativeTo(parent);
      }

      private void initComponents() throws Exception {
        int butyoff = 0;
         // Only a network license holder with role 0 gets the network-price button; butyoff then
         // pushes the email, login and update rows down 40 pixels to free the row at y 165, so
         // Email Password moves from 165 to 205 and the window grows from 320 to 360 high.
         if (user_Data.network_License.equals("Y") &&
               user_Data.getUserRole() == 0) {
            netadmflg = true;
            butyoff = 40;
         }
         this.setLocation(new Point(0, 0));
         this.getContentPane().setLayout(null);
         this.setTitle("Online Update");
         Image img0 = P3Util.getJarImage("Images/BTN_OK.jpg", this);
         Image img1 = P3Util.getJarImage("Images/BTN_Help2.jpg", this);

         this.jToolBar_Top.setSize(new Dimension(460, 60));
         this.jToolBar_Top.setLocation(new Point(0, 0));
         this.jToolBar_Top.setVisible(true);
         this.jToolBar_Top.setLayout(null);
         this.jToolBar_Top.setFloatable(false);

         this.jButton_OK.setIcon(new ImageIcon(img0));
         this.jButton_OK.setVisible(true);
         this.jButton_OK.setSize(new Dimension(50, 50));
         this.jButton_OK.setLocation(new Point(400, 5));
         //
         this.jLabel_Title_User.setSize(new Dimension(275, 20));
         this.jLabel_Title_User.setLocation(new Point(5, 5));
         this.jLabel_Title_User.setVisible(true);
         this.jLabel_Title_User.setText("User: ...");
         this.jLabel_Title_User.setFont(new Font("Dialog", Font.PLAIN, 14));
         //
         this.jLabel_Title_Email.setSize(new Dimension(280, 20));
         this.jLabel_Title_Email.setLocation(new Point(5, 35));
         this.jLabel_Title_Email.setVisible(true);
         this.jLabel_Title_Email.setText("Email: ...");
         this.jLabel_Title_Email.setFont(new Font("Dialog", Font.PLAIN, 14));
         //
         this.jButton_Help.setIcon(new ImageIcon(img1));
         // The help button is hidden when running as an applet.
         if (Global.isApplet)
            this.jButton_Help.setVisible(false);
         else
            this.jButton_Help.setVisible(true);
         this.jButton_Help.setSize(new Dimension(50, 50));
         this.jButton_Help.setLocation(new Point(345, 5));
         //
         this.jLabelStatus.setSize(new Dimension(200, 25));
         this.jLabelStatus.setLocation(new Point(250, 60));
         this.jLabelStatus.setVisible(true);
         this.jLabelStatus.setText("Status");
         //
         this.jButton_Get_Status.setToolTipText("Check server to see if updates are needed");
         this.jButton_Get_Status.setVisible(true);
         this.jButton_Get_Status.setSize(new Dimension(240, 30));
         this.jButton_Get_Status.setText("Get Status");
         this.jButton_Get_Status.setLocation(new Point(5, 85));
         //
         this.jLabel_Get_Status.setSize(new Dimension(200, 30));
         this.jLabel_Get_Status.setLocation(new Point(250, 85));
         this.jLabel_Get_Status.setVisible(true);
         this.jLabel_Get_Status.setText("TBD");
         this.jLabel_Get_Status.setFont(new Font("Dialog", Font.PLAIN, 10));
         //
         this.jButton_Get_Prices.setToolTipText("Click to download prices from suppliers");
         this.jButton_Get_Prices.setVisible(true);
         this.jButton_Get_Prices.setSize(new Dimension(240, 30));
         this.jButton_Get_Prices.setText("Get Price Updates");
         this.jButton_Get_Prices.setLocation(new Point(5, 125));
         //
         this.jLabel_Get_Prices.setSize(new Dimension(200, 30));
         this.jLabel_Get_Prices.setLocation(new Point(250, 125));
         this.jLabel_Get_Prices.setVisible(true);
         this.jLabel_Get_Prices.setText("TBD");
         this.jLabel_Get_Prices.setFont(new Font("Dialog", Font.PLAIN, 10));
         //
         this.jButton_AdmPrice.setToolTipText("Downloads new prices for all network users");
         this.jButton_AdmPrice.setVisible(true);
         this.jButton_AdmPrice.setSize(new Dimension(240, 30));
         this.jButton_AdmPrice.setText("Fetch Network User Prices");
         this.jButton_AdmPrice.setLocation(new Point(5, 165));
         //
         this.jButton_Get_Email.setToolTipText("Sends your password to your email address");
         this.jButton_Get_Email.setVisible(true);
         this.jButton_Get_Email.setSize(new Dimension(240, 30));
         this.jButton_Get_Email.setText("Email Password");
         this.jButton_Get_Email.setLocation(new Point(5, butyoff+165));
         //
         this.jLabel_Get_Password.setSize(new Dimension(200, 30));
         this.jLabel_Get_Password.setLocation(new Point(250, butyoff+165));
         this.jLabel_Get_Password.setVisible(true);
         this.jLabel_Get_Password.setText("TBD");
         this.jLabel_Get_Password.setFont(new Font("Dialog", Font.PLAIN, 10));
         //
         this.jButton_Login.setToolTipText("Login to the P3Software website");
         this.jButton_Login.setVisible(true);
         this.jButton_Login.setSize(new Dimension(240, 30));
         this.jButton_Login.setText("P3Software Website Login");
         this.jButton_Login.setLocation(new Point(5, butyoff+205));
         //
         this.jButton_Get_Update.setToolTipText("Login to P3Software website application update page");
         this.jButton_Get_Update.setVisible(true);
         this.jButton_Get_Update.setSize(new Dimension(240, 30));
         this.jButton_Get_Update.setText("Get Application Update");
         this.jButton_Get_Update.setLocation(new Point(5, butyoff+245));
         //
         this.jToolBar_Top.add(this.jButton_OK);
         this.jToolBar_Top.add(this.jLabel_Title_User);
         this.jToolBar_Top.add(this.jLabel_Title_Email);
         this.jToolBar_Top.add(this.jButton_Help);
         this.getContentPane().add(this.jToolBar_Top);
         this.getContentPane().add(this.jButton_Get_Status);
         this.getContentPane().add(this.jButton_Get_Prices);
         this.getContentPane().add(this.jButton_Get_License);
         this.getContentPane().add(this.jButton_Get_Email);
         this.getContentPane().add(this.jButton_Get_Update);
         this.getContentPane().add(this.jButton_Login);
         this.getContentPane().add(this.jLabel_Get_Status);
         this.getContentPane().add(this.jLabel_Get_Prices);
         this.getContentPane().add(this.jLabel_Get_License);
         this.getContentPane().add(this.jLabel_Get_Password);
         this.getContentPane().add(this.jLabel_Get_Update);
         this.getContentPane().add(this.jLabelStatus);
         // jButton_AdmPrice is added only in the network case, so otherwise it has a listener but
         // is never on screen.
         if (netadmflg) {
           this.getContentPane().add(this.jButton_AdmPrice);
           this.setSize(new Dimension(464, 360));
         }
		 else {
           this.setSize(new Dimension(464, 320));
         }

         // Add Listeners
         this.jButton_OK.addMouseListener(new MouseAdapter() {
            // The OK button is wired through mouseClicked rather than an ActionListener, so a
            // mouse click on it closes the dialog.
            public void mouseClicked(MouseEvent e) {
               jButton_OKMouseClicked(e);
            }
         });
         this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               thisWindowClosing(e);
            }
         });
         this.jButton_Help.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  BrowserLauncher.openURL(Global.helpURL + "onlineupdate.html");
               }
               catch (Exception e1) {}
            }
         });
         // The placeholder texts set during layout are replaced here with the user's name and
         // email and the initial row statuses.
         this.jLabel_Title_User.setText(user_Data.user_Name);
         this.jLabel_Title_Email.setText(user_Data.user_Email);
         this.jLabel_Get_Status.setText("Status not checked");
         this.jLabel_Get_Prices.setText("Status not checked");
         this.jLabel_Get_License.setText("");
         this.jLabel_Get_Password.setText("");
         this.jLabel_Get_Update.setText("Status not checked");
         this.jLabel_Get_Paper.setText("Status not checked");
         EtchedBorder border = new EtchedBorder();
         this.jToolBar_Top.setBorder(border);
         this.jButton_Get_Status.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               get_Data('S');
            }
         });
         this.jButton_Get_Email.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               get_Data('E');
            }
         });
         // These four buttons only set their outer flag and close the dialog; the named action is
         // not carried out in this class.
         this.jButton_Get_Prices.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               UserPriceAppClicked = true;
               setVisible(false);
               dispose();
            }
         });
         this.jButton_Get_License.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               get_Data('L');
            }
         });
         this.jButton_Get_Update.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               updateAppClicked = true;
               setVisible(false);
               dispose();
            }
         });
         this.jButton_Login.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               loginAppClicked = true;
               setVisible(false);
               dispose();
            }
         });
         this.jButton_AdmPrice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               AdmPriceAppClicked = true;
               setVisible(false);
               dispose();
            }
         });
      }

      void thisWindowClosing(WindowEvent e) {
         setVisible(false);
         dispose();
      }

      public void jButton_OKMouseClicked(MouseEvent e) {
         setVisible(false);
         dispose();
      }

      /**
       * Dispatches by request type: each branch first points rpt_Label at the label that should
       * report, then runs the matching request and paints the result at once. The shown callers
       * run it from Swing listeners, so the request blocks the event thread until it finishes.
       */
      public void get_Data(char request_Type) {
         // request_Types: E, L, K and S are valid

         if (request_Type == 'L') {
            rpt_Label = this.jLabel_Get_License;
            this.jLabel_Get_License.setText(runLicenseUpdate());
            this.jLabel_Get_License.paintImmediately(0, 0, 440, 35);
         }
         else if (request_Type == 'K') {
            // K writes into the License_Updater's text area, so license_Updater must already be
            // assigned; runLicenseUpdate writes its progress there for L as well.
            rpt_Label = license_Updater.jLabel1;
            license_Updater.lupdcommrslt.setText(runLicenseUpdate());
            license_Updater.jScrollPane_lupdcommrslt.paintImmediately(0, 0, 330, 65);
         }
	     else if (request_Type == 'S') {
            rpt_Label = this.jLabel_Get_Status;
            rpt_Label.setText(runGetStatus());
            rpt_Label.paintImmediately(0, 0, 440, 35);
         }
         else if (request_Type == 'E') {
            rpt_Label = this.jLabel_Get_Password;
            rpt_Label.setText(runEmailPassword());
            rpt_Label.paintImmediately(0, 0, 440, 35);
         }
         else {
            // An unknown type reports through whatever rpt_Label held last; before any request,
            // that is the label created with this dialog, which is never added to it.
            rpt_Label.setText("P3_Comm: Invalid Request Type.");
            rpt_Label.paintImmediately(0, 0, 440, 35);
         }
         return;
      }

      /**
       * Do a license update request using the current user block.
       */
      private String runLicenseUpdate() {
         String rtntxt;

         // Uses the shared serverrequest with the user block it supplies and routes progress text
         // to the License_Updater's area; errortext is seeded so every returned message begins
         // with it.
         serverrequest.setRequestTypeAndContent("LicenseUpdate",
               serverrequest.getUserBlock());
         serverrequest.setRequestMsgArea(license_Updater.lupdcommrslt);
         license_Updater.lupdcommrslt.setText("Requesting Update...\n");
         serverrequest.errortext = "Requesting Update...\n";
         // Three stages can fail, and each returns a message ending in its own reason: sending, a
         // result code other than C, and updateLicense rejecting the reply.
         if (!serverrequest.doRequest()) {
            rtntxt = serverrequest.errortext + "\n" +
                  "\n" + "LICENSE UPDATE FAILED: " + "Could not send Request.";
            return rtntxt;
         }
         if (!serverrequest.getRequestResultCode().equals("C")) {
            rtntxt = serverrequest.errortext + "\n" + serverrequest.getRequestResultString() +
                  "\n" + "\n" + "LICENSE UPDATE FAILED: " + "Server returned an error.";
            return rtntxt;
         }
         // updated is kept on the dialog so runUpdate can tell whether to close.
         updated = serverrequest.updateLicense();
         if (!updated) {
            rtntxt = serverrequest.errortext + "\n" + serverrequest.getRequestResultString() +
                  "\n" + serverrequest.lastErrorText + "\n" +
                  "\n" + "LICENSE UPDATE FAILED: " + "Received invalid response data.";
            return rtntxt;
         }
         else {
            rtntxt = serverrequest.errortext + "\n" +
                  "LICENSE UPDATE SUCCESSFUL." + "\n" +
                  "Click the Close button when done viewing." + "\n";
         }
         // Only the success path reaches closeURL; every failure returns earlier.
         serverrequest.closeURL();
         return rtntxt;
      }

      /**
       * Request Email of password
       */
      private String runEmailPassword() {
         String rtntxt;
         // EmailPsw carries no content, and progress goes to the password row's label chosen by
         // get_Data('E').
         serverrequest.setRequestTypeAndContent("EmailPsw", null);
         serverrequest.setRequestLabel(rpt_Label);
         if (!serverrequest.doRequest()) {
            // A send failure reports lastErrorText, while a server-side error reports errortext
            // plus the result string.
            rtntxt = serverrequest.lastErrorText + "\n" +
                  "EMAIL PASSWORD FAILED: " + "Could not send Request." + "\n";
            return rtntxt;
         }
         else if (!serverrequest.getRequestResultCode().equals("C")) {
            rtntxt = serverrequest.errortext + "\n" +
                  serverrequest.getRequestResultString() + "\n" + "\n" +
                  "EMAIL PASSWORD FAILED: " + "Server returned an error.";
            return rtntxt;
         }
         else {
            rtntxt = serverrequest.errortext + "\n" +
                  "PASSWORD EMAILED" + "\n" +
                  "Click the Close button when done viewing." + "\n";
         }
         serverrequest.closeURL();
         return rtntxt;
      }

      /**
       * Request the status from the server
       */
      private String runGetStatus() {
         String rtntxt;
         // Unlike the other requests, the result code is not checked: any answer that was sent and
         // received is reported as the status string.
         serverrequest.setRequestTypeAndContent("GetStatus", null);
         serverrequest.setRequestLabel(rpt_Label);
         if (!serverrequest.doRequest()) {
            rtntxt = serverrequest.lastErrorText + "\n" +
                  "STATUS REQUEST FAILED: " + "Could not send Request." + "\n";
            return rtntxt;
         }
         rtntxt = "STATUS RECEIVED: " + serverrequest.getRequestResultString();
         serverrequest.closeURL();
         return rtntxt;
      }
	} // End of Online_Update Class


   /**
    * Setup an APIRequest to the password reset endpoint of the P3software API
    */
   public static boolean request_Reset_PW(Component c) {
      String url = Global.defaultCommServer;
      if (!Global.applet_comurl.isEmpty()) {
         url = Global.applet_comurl;
         if (url.startsWith("http://")) {
            url = url.substring(7);
         }
         if (url.startsWith("https://")) {
            url = url.substring(8);
         }
      }
 
      // Keep only the host part before the first "/"
      String[] parts = url.split("/");
      // split drops trailing empty strings, so an empty array comes only from a URL made of
      // slashes alone; an empty string still yields one empty part.
      if (parts.length == 0) {
         return false;
      }

      String email;
      try {
         email = URLEncoder.encode(String.valueOf(Global.applet_email), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         return false;
      }
      // The request always uses HTTPS to the extracted host, with the encoded email as the only
      // query parameter, and the result of sendRequest is returned unchanged.
      String endpoint = "https://"+ parts[0] +"/api/password/reset?email=" + email;
      APIRequest ar = new APIRequest(endpoint, "", null, false);
      ar.setRequestMethod("GET");
      return ar.sendRequest(c, "Password Reset Email Sent", "Password Reset Email Sent");
   }

} // End of P3_Comm Class
