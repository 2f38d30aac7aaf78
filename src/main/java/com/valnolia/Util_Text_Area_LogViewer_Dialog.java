/*
 * Shows read-only text in a Util_TextAreaDialog, either a supplied log or the live output of the
 * system trace route command run against a URL's host, and lets the user send that text through
 * Send_Email_Now_Dialog. The static fields log, name, subject and me are shared state: each show
 * method creates a new dialog, stores it in me and sets name, and the e-mail listener and the
 * trace helpers read these fields later. For the trace, the process is started before the dialog
 * is shown, but its output is read only when the window-opened event calls winOpen, which copies
 * standard output and then standard error into the text area line by line.
 */
package com.valnolia;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;

/**
 * A read-only text area dialog for viewing logs and network trace route
 * results, with a button to e-mail the log to support.
 */
public class Util_Text_Area_LogViewer_Dialog extends Util_TextAreaDialog {
  /**
   * The e-mail subject is built as subject + " " + name + " Log Details", so after
   * showNetDiagnosticLog it reads "Trace Route Results Log Details".
   */
  public static String log = "";
  public static String name = "";
  public static String subject = "Support Request: ";
  /**
   * Read once at class load; traceRoute checks whether it contains "Win" to pick the command.
   */
  private static final String os = System.getProperty("os.name");
  /**
   * The most recently created viewer; the static helpers and the e-mail listener work on it rather
   * than on this.
   */
  private static Util_Text_Area_LogViewer_Dialog me = null;
  /**
   * Stays null if the trace could not be started, and then winOpen prints no trace sections.
   */
  private Process trProcess;

  private Util_Text_Area_LogViewer_Dialog() {
    super(null, false, true);
    initialize();
  }

  private Util_Text_Area_LogViewer_Dialog(Window parent, boolean modality) {
    super(parent, modality, true);

    initialize();
  }

  private void initialize() {

    // The settings object is fetched once, when the dialog is built, and every message built by
    // this listener reads it.
    final Data_User_Settings user = Data_User_Settings.get_Pointer();

    jbExtra.setText("Email Log To Support");
    jbExtra.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // build the support request message and open the e-mail dialog
            // addressed to support, with the log attached
            String msg =
                "Question/Problem Description: \n \n \nPersistent Problem (frequency) or One-Time Only? \n \n \nAffected Job, Project or other details? \n \n \n"
                    + "============================================================\n"
                    + "       User Name: " + user.user_Name + "\n"
                    + "    User Company: " + user.user_Company + "\n"
                    + "      User Phone: " + user.user_Phone + "\n"
                    + " License Details: " + user.getLicenseString() + "\n"
                    + "         Version: " + Global.p3eVersion + "\n"
                    + "         Release: " + Global.getReleaseText('v') + "\n"
                    + "Operating System: " + System.getProperty("os.name") + " - " + System.getProperty("os.version") + "\n"
                    + " Java VM Version: " + System.getProperty("java.version") + "\n";

            Send_Email_Now_Dialog send = new Send_Email_Now_Dialog(me, null, 0, subject + " " + name + " Log Details", null, "", "", "techsupport@vendor.example");

            send.jTAMessage.setText(msg);

            // If the e-mail dialog reports it was canceled while being built, it is not shown,
            // only disposed.
            if (!send.actioncanceled) {
              send.showWebLink(false);
              // The log is attached only when the area has text; it is XML-escaped and wrapped in
              // PRE so line breaks and column spacing survive.
              if (!me.jta.getText().isEmpty()) {
                // attach the log text as the document
                send.document = "<PRE>" + ParseXML.encodeToXMLSafeString(me.jta.getText()) + "</PRE>";
                send.documentName = "Log";
              }
              send.setVisible(true);
            }

            // Runs whether or not the e-mail dialog was shown.
            send.dispose();
          }
        });
  }

  /**
   * Shows the given log text in a read-only, modal viewer.
   */
  public static void showLog(Window parent, String inlog, String inname) {
    log = inlog;
    name = inname;
    // Built non-modal and switched to modal just before showing, so setVisible(true) blocks until
    // the viewer is closed.
    me = new Util_Text_Area_LogViewer_Dialog(parent, false);
    me.setText(log);
    me.setTitle(name + " Log Viewer");
    me.jta.setEditable(false);
    me.jta.setFont(new Font("Monospaced", Font.PLAIN, 10));
    me.setSize(500, 400);
    // Puts the caret at the end so the viewer opens on the last log line.
    me.jta.setCaretPosition(log.length());
    me.setLocationRelativeTo(parent);
    me.setModal(true);
    me.setVisible(true);
  }

  /**
   * Hands the throwable to Exception_Dialog and disposes that dialog once its constructor returns.
   */
  public static void showThrowableLog(Dialog parent, Throwable e, String inname) {
    Exception_Dialog ed = new Exception_Dialog(parent, e, inname);
    ed.dispose();
  }

  public static void showThrowableLog(Dialog parent, Throwable e, String inname, boolean noUser) {
    // Passes "No User Yet" to Exception_Dialog's four-argument constructor.
    Exception_Dialog ed = new Exception_Dialog(parent, e, inname, "No User Yet");
    ed.dispose();
  }

  public static void showNetDiagnosticLog(Window parent, String targetURL) {
    if (parent == null)
      me = new Util_Text_Area_LogViewer_Dialog();
    else
      me = new Util_Text_Area_LogViewer_Dialog(parent, false);

    log = "Starting Trace Route diagnostic process. \n" + "Target: " + targetURL + "\n" + "Please be patient, this will take a few moments to run (15 sec. or more).\n\n";

    me.setText(log);
    subject = "Trace Route";
    name = "Results";

    me.setTitle("Diagnostic Log Viewer");
    me.jta.setEditable(false);
    me.jta.setFont(new Font("Monospaced", Font.PLAIN, 11));
    me.setSize(700, 400);
    me.setLocationRelativeTo(parent);

    // The blocking read of trace output is deferred until the window is open, so the intro text is
    // already visible.
    me.addWindowListener(
        new WindowAdapter() {
          @Override
          public void windowOpened(WindowEvent e) {
            winOpen();
          }
        });

    try {
      // Only the host part is used; a malformed URL or unknown host throws an IOException subtype,
      // lands in the catch and leaves trProcess null.
      URL comURL = new URL(targetURL);
      me.trProcess = traceRoute(InetAddress.getByName(comURL.getHost()));
    } catch (IOException ioe) {
      me.jta.append("Exception Starting Trace Route");
      me.jta.append(ioe.getMessage());
    }

    me.setModal(true);
    me.setVisible(true);
  }

  private static void winOpen() {
    me.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // The reads run inside the window event, so the area is repainted by hand; otherwise nothing
    // would appear until every read finished.
    me.jta.update(me.jta.getGraphics());
    if (me.trProcess != null) {
      me.jta.append("The network Trace Route information will be listed below. At each hop in \n" + "the network 3 test measurements are taken and displayed. The measurements \n"
          + "indicate the number of milliseconds it took to reach that particular \n" + "device (router/server) at that point in the network.\n"
          + "========================================================================\n");
      InputStream resultsIS = me.trProcess.getInputStream();
      // Standard output is read to its end before standard error is read.
      outputIStoTextArea(resultsIS);
      InputStream errorIS = me.trProcess.getErrorStream();
      outputIStoTextArea(errorIS);
      me.jta.append("========================================================================\n" + "After viewing the results use the button at the bottom of the window to \n"
          + "send this log to our Technical Support department, if appropriate. \n" + "Thanks.\n\n");
    }
    // The intro text set earlier keeps the area non-empty, so length minus one is a valid
    // position.
    me.jta.setCaretPosition(me.jta.getText().length() - 1);

    me.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Reads UTF-8 lines until end of stream; any exception is reported in the area, and the stream
   * is closed in finally, with close failures ignored.
   */
  private static void outputIStoTextArea(InputStream resultsIS) {
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(resultsIS, "UTF-8"));

      String line;
      while ((line = reader.readLine()) != null) {
        me.jta.append(line + "\n");
        me.adjustScrollingAsNecessary();
        me.jta.update(me.jta.getGraphics());
      }
    } catch (Exception ex) {
      me.jta.append("Problem reaching network. Exception occurred during tracert");
      me.jta.append(ex.toString());

    } finally {
      try {
        resultsIS.close();
      } catch (IOException e) {
      }
    }
  }

  public void adjustScrollingAsNecessary() {
    Rectangle rect = me.jta.getVisibleRect();

    // Puts the rectangle's top one viewport height above the area's bottom: an area 900 pixels
    // high in a 380-pixel viewport gives y = 520.
    rect.y = me.jta.getSize().height - me.jspta.getVisibleRect().height;
    me.jta.scrollRectToVisible(rect);

  }

  /**
   * Starts the traceroute/tracert application to
   * determine what route packets take to reach the specified server
   *
   * @param address
   *            the internet address of the server
   * @return
   *         the started trace route process, or null if it could not be started
   */
  private static Process traceRoute(InetAddress address) {
    try {
      Process traceRt;
      // Runs tracert on Windows and traceroute otherwise, with the numeric address; any exception
      // from exec yields null.
      if (os.contains("Win")) {
        traceRt = (Runtime.getRuntime().exec("tracert " + address.getHostAddress()));

      } else {

        traceRt = (Runtime.getRuntime().exec("traceroute " + address.getHostAddress()));
      }

      return traceRt;
    } catch (Exception e) {
      return null;
    }
  }
}
