/*
 * Gathers OS, Java and JVM memory figures, the server URLs from the user settings and the
 * installed look-and-feels into one text report when constructed. The report is shown read-only
 * beside a column of buttons that open request performance queues and server trace logs. The
 * constructor only builds and places the modal dialog; showing it is left to the caller. The Close
 * button copies the checkbox state into Global.commcatch before disposing, while the window close
 * box disposes without copying it.
 */
package com.valnolia;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

/**
 * This class displays information about the system, and also remote procedure call perf data.
 */
public class SysInfo extends JDialog {
  JButton jBClose = new JButton("Close");
  JButton jBshowNPQ = new JButton("NetPlus Requests");
  JButton jBshowSRQ = new JButton("Comm Requests");
  JButton jBCommTrace = new JButton("Comm Server Trace");
  JButton jBNetPTrace = new JButton("NetPlus Server Trace");
  JScrollPane jspinfo = new JScrollPane();
  JTextArea jTextArea_info = new JTextArea();
  JScrollPane jspco = new JScrollPane();
  JTextArea jTextArea_co = new JTextArea();
  JScrollPane jspci = new JScrollPane();
  JTextArea jTextArea_ci = new JTextArea();
  JScrollPane jspcommin = new JScrollPane();
  JTextArea jTextArea_commin = new JTextArea();
  JScrollPane jspcommout = new JScrollPane();
  JTextArea jTextArea_commout = new JTextArea();
  JCheckBox jcb_common = new JCheckBox();

  Data_User_Settings user;
  /**
   * Holds this dialog so the anonymous listeners, inside which this names the listener, can pass
   * it as the owner of the dialogs they open.
   */
  JDialog us = null;

  public SysInfo(Window parent) {
    super(parent);
    super.setModal(true);
    commonconstr();
  }

  private void commonconstr() {
    us = this;

    user = Data_User_Settings.get_Pointer();

    // Define System Information Display .........
    String syinfo = "System Information:\n";
    syinfo = syinfo + "       OS Name: ";
    // System.getProperty can throw SecurityException, hence the N/A fallback; a missing property
    // yields the empty default instead.
    try {
      syinfo = syinfo + System.getProperty("os.name", "") + '\n';
    } catch (Exception es) {
      syinfo = syinfo + "N/A\n";
    }
    syinfo = syinfo + "    OS Version: ";
    try {
      syinfo = syinfo + System.getProperty("os.version", "") + '\n';
    } catch (Exception es) {
      syinfo = syinfo + "N/A\n";
    }
    syinfo = syinfo + "  Java Version: ";
    try {
      syinfo = syinfo + System.getProperty("java.version", "") + '\n';
    } catch (Exception es) {
      syinfo = syinfo + "N/A\n";
    }

    // memory data
    String memInfo = "\n";

    try {
      // totalMemory is the heap the JVM has reserved so far, not its maximum, so the percentages
      // are shares of that figure: a total of 200,000,000 and free of 50,000,000 give 150,000,000
      // in use, 0.75 used and 0.25 free before formatting.
      long memTotal = Runtime.getRuntime().totalMemory();
      long memFree = Runtime.getRuntime().freeMemory();
      long memUsed = memTotal - memFree;
      double pctUsed = (double) memUsed / (double) memTotal;
      double pctFree = (double) memFree / (double) memTotal;
      memInfo = memInfo + "  Total Memory: " + Global.quantityFormat.format(memTotal) + " Bytes \n";
      memInfo = memInfo + " Memory In Use: " + Global.quantityFormat.format(memUsed) + " Bytes " +
              "(" + Global.pctShortFormat.format(pctUsed) + ")\n";
      memInfo = memInfo + "   Free Memory: " + Global.quantityFormat.format(memFree) + " Bytes " +
              "(" + Global.pctShortFormat.format(pctFree) + ")\n";
    } catch (Exception es) {
      memInfo = memInfo + "Exception Getting Memory Info.\n";
    }

    syinfo = syinfo + memInfo + "\n";

    syinfo = syinfo + "   Comm Server: ";
    syinfo = syinfo + user.getComURL() + '\n';
    syinfo = syinfo + "NetPlus Server: ";
    String NPURL = user.getNetPlusURL();
    if (NPURL == null || NPURL.isEmpty()) {
      syinfo = syinfo + "Not NetPlus\n";
    } else {
      syinfo = syinfo + NPURL + '\n';
    }
    syinfo = syinfo + "License Server: ";
    syinfo = syinfo + user.getLicURL() + '\n';

    syinfo = syinfo + "   Look & Feel: ";
    syinfo = syinfo + UIManager.getLookAndFeel().getDescription() + '\n';

    // The look-and-feel lines come from UIManager: first the active one's description, then the
    // count, then each installed one by name and class name.
    UIManager.LookAndFeelInfo[] lafi = UIManager.getInstalledLookAndFeels();
    syinfo = syinfo + "   Number of L&Fs: ";
    syinfo = syinfo + "" + lafi.length + '\n';
    for (int j = 0; j < lafi.length; j++) {
      syinfo = syinfo + "      " + lafi[j].getName() + " - " + lafi[j].getClassName() + '\n';
    }

    // Set Size Parameter Here ........................
    int height = 350;
    int width = 700;

    // ................................................
    Global.p3init(jBClose, this.getContentPane(), true, Global.D12B, 180, 30, width - 200, 5);
    Global.p3init(jBshowSRQ, this.getContentPane(), true, Global.D12B, 180, 30, width - 200, 40);
    Global.p3init(jBCommTrace, this.getContentPane(), true, Global.D12B, 180, 30, width - 200, 75);
    Global.p3init(jBshowNPQ, this.getContentPane(), user.isRemoteDataUser(), Global.D12B, 180, 30, width - 200, 110);
    Global.p3init(jBNetPTrace, this.getContentPane(), user.isRemoteDataUser(), Global.D12B, 180, 30, width - 200, 145);

    // Each button opens its dialog owned by us; the trace buttons read the Comm or NetPlus URL
    // from the user settings at click time.
    jBshowSRQ.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Global.serverRequestPerfQueue.showDialog(us);
      }
    });

    jBshowNPQ.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Global.netPlusPerfQueue.showDialog(us);
      }
    });

    jBCommTrace.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Util_Text_Area_LogViewer_Dialog.showNetDiagnosticLog(us, user.getComURL());
      }
    });

    jBNetPTrace.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Util_Text_Area_LogViewer_Dialog.showNetDiagnosticLog(us, user.getNetPlusURL());
      }
    });

    jspinfo.setLocation(new Point(5, 5));
    // The report pane is sized from the same width and height, giving 480 by 300 pixels, which
    // leaves the right-hand column for the buttons.
    jspinfo.setSize(new Dimension(width - 220, height - 50));
    jspinfo.setVisible(true);
    jspinfo.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    jspinfo.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    jTextArea_info.setMargin(Global.MARGINS2);
    jTextArea_info.setLineWrap(false);
    jTextArea_info.setVisible(true);
    jTextArea_info.setEditable(false);
    jTextArea_info.setOpaque(true);
    jTextArea_info.setFont(Global.M10P);
    jTextArea_info.setText(syinfo);
    // Moving the caret to 0 after setText makes the pane open at the top of the report rather than
    // at its end.
    jTextArea_info.setCaretPosition(0);

    jspinfo.getViewport().add(jTextArea_info);

    jspco.setLocation(new Point(5, 145));
    jspco.setSize(new Dimension(350, 280));
    jspco.setVisible(true);
    jspco.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    jspco.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    jTextArea_co.setTabSize(2);
    jTextArea_co.setVisible(true);
    jTextArea_co.setEditable(true);
    jTextArea_co.setOpaque(false);
    jTextArea_co.setFont(Global.M11P);
    jTextArea_co.setCaretPosition(0);

    jspco.getViewport().add(jTextArea_co);

    this.getContentPane().add(jspinfo);
    // The checkbox starts from Global.commcatch; both branches give the dialog the same size.
    jcb_common.setSelected(Global.commcatch);
    if (Global.commcatch) {
      jcb_common.setLocation(new Point(330, height - 60));
      jcb_common.setSize(new Dimension(30, 20));
      jcb_common.setText("");
      jcb_common.setVisible(true);
      this.setSize(new Dimension(width, height));
    } else {
      this.setSize(new Dimension(width, height));
    }

    // With no layout manager, every component keeps the location and size set on it above.
    this.getContentPane().setLayout(null);

    jBClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_closeActionPerformed(e);
      }
    });

    this.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        thisWindowClosing2();
      }
    });

    this.setTitle("System Information");
    this.setResizable(false);
    // Centred on Global.mainApplicationPanel, not on the parent window passed in.
    this.setLocationRelativeTo(Global.mainApplicationPanel);
  }

  void jButton_closeActionPerformed(ActionEvent e) {
    // Only this path stores the checkbox state; closing through the window frame goes straight to
    // thisWindowClosing2.
    Global.commcatch = jcb_common.isSelected();
    thisWindowClosing2();
  }

  void thisWindowClosing2() {
    this.setVisible(false);
    // dispose releases the window's native resources once it is hidden.
    this.dispose();
  }
}
