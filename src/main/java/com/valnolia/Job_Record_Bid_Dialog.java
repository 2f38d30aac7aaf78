/*
 * Shows and edits one supplier's bid against a request for quote held either by a job or by a rate
 * card, and the constructor used decides which of job and rc is set. Both constructors take the
 * bidder record from the owner's bidder list, build the window through CommonConstructor, then
 * show it modal, so they return only after it closes. loadData ties the bid's price matrix to the
 * master RFQ matrix and fills the note, the attachment buttons and the grid tabs, each tab backed
 * by a VersionFieldPriceTM. Menu actions and grid edits write bid parameters into matrix and then
 * reload through loadData, and the first manual price or comment on an unlocked matrix locks the
 * owner's bid matrix after a confirmation. Closing, by button or by window, commits pending cell
 * edits, stores the note and sets the received flag on the bidder record.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class Job_Record_Bid_Dialog extends JDialog {
  /**
   * Shared settings object for the signed-in user; its rights, fonts, email and canModifyBids
   * result drive read-only mode, layout and the audit text written into bid comments.
   */
  Data_User_Settings user = Data_User_Settings.get_Pointer();

  /*******************************
   * 
   * Instance Variables
   * 
   ******************************/

  Job_Record_Master_Dialog jobManager = null;
  /**
   * Each constructor sets only one of jobManager and rcManager, and the print actions pass that
   * one as the parent of the report dialog.
   */
  RateCard_Manager_Dialog rcManager = null;

  /**
   * Likewise only one of job and rc is non-null; locking and printing test both and act on
   * whichever is present.
   */
  Job_Record_Data job;
  Data_RateCard rc;

  /**
   * The bid being edited, taken from the owner's bidder_List at index bidder_Num; its price matrix
   * is what the grids, header table and note read and write.
   */
  Data_RFQ_Bid bidder_Subrecord;
  int bidder_Num = -1;

  
  /**
   * Template RFQ matrix of the job or rate card; loadData installs it on the bid when the bid has
   * no locked matrix of its own, and resetBid passes it when resetting the bid.
   */
  Data_RFQ_Matrix masterMartix = null;
  /**
   * The bid's own price matrix as loadData last fetched it; the menu actions and setValueAt read
   * and write bid parameters here, so it must not be used before loadData has run.
   */
  Data_RFQ_Matrix matrix = null;
  

  /**
   * The "Values" node of matrix, holding each grid cell under a name such as v0q1f2; it stays null
   * if the bid is declined at the first load, and setValueAt then ignores edits.
   */
  ParseXML values = null;

  ArrayList files = new ArrayList();

  JMenuBar jmb = new JMenuBar();
  JMenu jmWindow = new JMenu("Window");
  JMenu jmBid = new JMenu("Bid");
  JMenu jmPrint = new JMenu("Print");
  JMenu jmHelp = new JMenu("Help");

  JMenuItem jmiOK = new JMenuItem("Save and Close");
  JMenuItem jmiBidReset = new JMenuItem("Bid Reset");
  JMenuItem jmiNoBid = new JMenuItem("Adjust No Bid Response");
  JMenuItem jmiEstNum = new JMenuItem("Edit Estimate Number");
  JMenuItem jmiRFQRpt = new JMenuItem("RFQ (Request For Quote)");
  JMenuItem jmiBidRpt = new JMenuItem("Job Details (Bid) Report");
  JMenuItem jmiHelp = new JMenuItem("Help");

  JButton jBSaveClose = new JButton("Save & Close");
  JButton jBSupDetails = new JButton("More Details");

  JPanel jPLeft = new JPanel();
  JLabel jLSupInfo = new JLabel("Supplier Information",SwingConstants.LEFT);
  JLabel jLRespInfo = new JLabel("Response Information",SwingConstants.LEFT);
  JLabel jLSupNote = new JLabel("Supplier Note",SwingConstants.LEFT);
  JLabel jLRespAtch = new JLabel("No File Attachments",SwingConstants.LEFT);
  JLabel jLPurge = new JLabel("",SwingConstants.LEFT);

  SupplierInfoTableModel sitm;
  JTable jTSuppInfo;

  HeaderInfoTableModel hitm;
  JTable jTRespInfo;
  
  JScrollPane jSPNote = new JScrollPane();
  Util_Clean_Text jTANote = new Util_Clean_Text(false);
  JPanel jPRespAtch = new JPanel();
  DefaultTableCellRenderer dTCRRight = new DefaultTableCellRenderer();

  JTabbedPane jTPGrids = new JTabbedPane();

  /**
   * When true, closing the dialog stamps BDSUPRSP on the bidder record with a New York-time date.
   */
  boolean edited = false;
  /**
   * Starts true and becomes false only when the user has the "manent" right and the owner is
   * locked; thisWindowOpened can force it back to true, and VersionFieldPriceTM.isCellEditable
   * reads it on every call.
   */
  boolean isReadOnly = true;

  /**
   * The grid tab that was selected before the latest tab change, kept so its open cell edit can be
   * committed when the user switches tabs or closes.
   */
  Component currentTab = null;

  /*******************************
   * 
   * Constructor & Helpers
   * 
   ******************************/

  int rh = 20; // default row height
  /**
   * lpW is the left panel's width, which setSize also subtracts when sizing the grid tabs; lpw,
   * ten pixels narrower, is the width given to the labels, tables and panes inside that panel.
   */
  int lpW = 350; /* width of panel before variable grid inset */
  int lpw = 340;
  
  /**
   * Rate-card variant: editable only for a user with the "manent" right on a locked rate card, and
   * it drops the Print menu.
   */
  public Job_Record_Bid_Dialog(RateCard_Manager_Dialog parParent,
      int input_bidder_num, Data_RateCard input_RC) {
    super(parParent, false);
    rcManager = parParent;
    if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "manent")
        && input_RC.isLocked())
      isReadOnly = false;
    rc = input_RC;
    masterMartix = input_RC.getRFQTemplate();

    bidder_Num = input_bidder_num;

    // bidder_Num must be a valid index into the rate card's bidder_List, and the entry there is
    // cast to Data_RFQ_Bid.
    bidder_Subrecord = (Data_RFQ_Bid) input_RC.bidder_List
        .get(bidder_Num);

    CommonConstructor();
    // Removed after CommonConstructor has added it, so the rate-card window shows only the Window,
    // Bid and Help menus.
    jmb.remove(jmPrint);

    if (isReadOnly)
      super.setTitle("Bid Details RateCard: " + input_RC.toString()
          + " (READ ONLY)");
    else
      super.setTitle("Bid Details RateCard: " + input_RC.toString());

    super.setLocationRelativeTo(parParent);
    // Because setModal(true) comes before setVisible(true), the show call blocks and the
    // constructor returns only once the dialog is closed.
    super.setModal(true);
    super.setVisible(true);
  }

  /**
   * Job variant: same setup as the rate-card constructor, but it keeps the Print menu and takes
   * its template matrix from the job's dataRFQMatrix field.
   */
  public Job_Record_Bid_Dialog(Job_Record_Master_Dialog parParent,
      int input_bidder_num, Job_Record_Data input_Job) {
    super(parParent);
    jobManager = parParent;
    if (Data_Network.hasRight(user.getMyEnterpriseRecord(), "manent")
        && input_Job.isLocked())
      isReadOnly = false;

    job = input_Job;
    masterMartix = input_Job.dataRFQMatrix;
    
    bidder_Num = input_bidder_num;
    bidder_Subrecord = (Data_RFQ_Bid) input_Job.bidder_List
        .get(bidder_Num);

    CommonConstructor();

    if (isReadOnly)
      super.setTitle("Bid Details Job: " + input_Job.toString()
          + " (READ ONLY)");
    else
      super.setTitle("Bid Details Job: " + input_Job.toString());

    super.setLocationRelativeTo(parParent);
    super.setModal(true);
    super.setVisible(true);
  }

  /**
   * Builds the whole window on a null layout, so every component is placed and sized explicitly
   * and setSize resizes the two main areas by hand. It needs isReadOnly and bidder_Subrecord set
   * first, because the table models read the bid and the menu enabling reads the flag. The final
   * loadData fills the grids, and super.setSize gives the first 800 by 600 size without going
   * through the overridden setSize.
   */
  private void CommonConstructor() {
    getContentPane().setLayout(null);
    getContentPane().setBackground(Color.WHITE);

    this.setJMenuBar(jmb);

    jmb.setBackground(Global.colorMenuBar);
    jmb.add(jmWindow);
    jmb.add(jmBid);
    jmb.add(jmPrint);
    jmb.add(jmHelp);

    // Glue takes up the spare width of the menu bar, so components added after it sit at its
    // right-hand end.
    jmb.add(Box.createHorizontalGlue());

    Global.p3init(jBSaveClose, jmb, true, null, 135, 25, 5, 5);

    jmWindow.add(jmiOK);

    jmBid.add(jmiBidReset);
    jmBid.add(jmiNoBid);
    jmBid.add(jmiEstNum);

    jmPrint.add(jmiRFQRpt);
    jmPrint.add(jmiBidRpt);

    jmHelp.add(jmiHelp);
    JMenuItem jmiEMS = new JMenuItem("Email P3Support");
    jmHelp.add(jmiEMS);

    // Only the Bid menu edits depend on the flag here; thisWindowOpened disables them again if the
    // user lacks bid-modify rights.
    jmiBidReset.setEnabled(!isReadOnly);
    jmiNoBid.setEnabled(!isReadOnly);
    jmiEstNum.setEnabled(!isReadOnly);

    // The models are built before loadData runs, so the header table shows the response header of
    // whatever price matrix the bid held at this point.
    sitm = new SupplierInfoTableModel();
    hitm = new HeaderInfoTableModel();
    
    jTSuppInfo = new JTable(sitm);
    jTRespInfo = new JTable(hitm);
    jTSuppInfo.getColumnModel().getColumn(0).setPreferredWidth(130);
    jTRespInfo.getColumnModel().getColumn(0).setPreferredWidth(130);
    jTSuppInfo.getColumnModel().getColumn(1).setPreferredWidth(220);
    jTRespInfo.getColumnModel().getColumn(1).setPreferredWidth(220);
    jTSuppInfo.setRowMargin(5);
    jTRespInfo.setRowMargin(5);

    Global.p3init(jPLeft, getContentPane(), true, user.getFontRegular(),lpW,600,5,5);
    Global.p3init(jTPGrids, getContentPane(), true, user.getFontBold(),550,600,lpW+10,5);

    Global.p3init(jLSupInfo, jPLeft, true, Global.D14B, lpw-105, 20, lpw-105, 20, lpw-105, 20,0.5f);
    Global.p3init(jBSupDetails, jPLeft, true, Global.D10B, 100, 20, 100, 20, 100, 20,0.5f);
    Global.p3init(jTSuppInfo, jPLeft, true, user.getFontRegular(), lpw, 80, lpw, 200, lpw, 80,0.5f);

    Global.p3init(jLRespInfo, jPLeft, true, Global.D14B, lpw, 20, lpw, 20, lpw, 20,0.5f);
    Global.p3init(jTRespInfo, jPLeft, true, user.getFontRegular(), lpw, 100, lpw, 200, lpw, 80,0.5f);
    Global.p3init(jLSupNote, jPLeft, true, Global.D14B, lpw, 20, lpw, 20, lpw, 20,0.5f);
    Global.p3init(jSPNote, jPLeft, true, user.getFontRegular(), lpw, 80, lpw, 200, lpw, 80,0.5f);
    Global.p3init(jTANote, jSPNote.getViewport(), true, user.getFontRegular());
    Global.p3init(jLRespAtch, jPLeft, true, Global.D14B, lpw, 20, lpw, 20, lpw, 20,0.5f);
    Global.p3init(jPRespAtch, jPLeft, true, user.getFontBold(), lpw, 80, lpw, 80, lpw, 80,0.5f);
    Global.p3init(jLPurge, jPLeft, true, user.getFontRegular(), lpw, 20, lpw, 20, lpw, 20,0.5f);

    jLSupInfo.setForeground(Color.WHITE);
    jLRespInfo.setForeground(Color.WHITE);
    jLSupNote.setForeground(Color.WHITE);
    jLRespAtch.setForeground(Color.WHITE);
    jLPurge.setForeground(Color.WHITE);
    
    jPLeft.setBackground(Global.colorSearch);
    jPRespAtch.setBackground(Global.colorSearch);
    
    jBSupDetails.setMargin(Global.MARGINS1);
    
    jTRespInfo.setRowMargin(4);
    jTRespInfo.setShowGrid(false);
    // Preferred height is the row count times rh; the three supplier rows at 20 pixels, for
    // example, give 60.
    jTRespInfo.setPreferredSize(new Dimension(lpw, hitm.getRowCount() * rh));
    jTRespInfo.setRowHeight(rh);
    jTRespInfo.setBackground(Global.colorSearch);
    jTRespInfo.setForeground(Color.WHITE);
    
    jTSuppInfo.setRowMargin(4);
    jTSuppInfo.setShowGrid(false);
    jTSuppInfo.setPreferredSize(new Dimension(lpw, sitm.getRowCount() * rh));
    jTSuppInfo.setRowHeight(rh);
    jTSuppInfo.setBackground(Global.colorSearch);
    jTSuppInfo.setForeground(Color.WHITE);

    // Swing constants: 22 always shows the vertical scroll bar and 31 never shows the horizontal
    // one, so the wrapped note scrolls only up and down.
    jSPNote.setVerticalScrollBarPolicy(22);
    jSPNote.setHorizontalScrollBarPolicy(31);
    jTANote.setWrapStyleWord(true);
    jTANote.setLineWrap(true);
    jTANote.setVisible(true);
    jTANote.setMargin(new Insets(5, 5, 5, 5));
    // Only the constructor-time flag is checked here; thisWindowOpened applies the same lock later
    // for users without bid rights.
    if (isReadOnly)
      jTANote.setEditable(false);

    jmiEMS.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Send_Email_Now_Dialog.sendSupportEmail(jBSaveClose);
      }
    });

    jmiBidReset.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        resetBid();
      }
    });

    jmiNoBid.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clicked_jmiNoBid();
      }
    });

    jmiEstNum.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clicked_jmiEstNum();
      }
    });

    jmiBidRpt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        runBidReport();
      }
    });

    jmiRFQRpt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printRFQreport();
      }
    });

    jBSaveClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_OKMouseClicked();
      }
    });

    jmiHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent i_e) {
        // A failure to open the help page in a browser is silently ignored.
        try {
          BrowserLauncher.openURL(Global.helpURL + "biddetails.html");
        } catch (Exception e) {
        }
      }
    });

    // Before a new tab becomes current, any cell edit still open in the previous grid is stopped
    // so that its value reaches the model through setValueAt; then the new tab is remembered.
    jTPGrids.getModel().addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        if ((currentTab != null)
            && QPGridTableEditor.class.isInstance(currentTab))
          ((QPGridTableEditor) currentTab).stopEditing();
        currentTab = jTPGrids.getSelectedComponent();
      }
    });

    jBSupDetails.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        showSupplierDetails();
      }
    });

    // Clearing the selection when focus leaves keeps these display-only tables from showing a
    // stale highlighted row.
    jTSuppInfo.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        jTSuppInfo.clearSelection();
      }
    });
    jTRespInfo.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        jTRespInfo.clearSelection();
      }
    });
    
    this.addComponentListener(new java.awt.event.ComponentListener() {
      public void componentHidden(java.awt.event.ComponentEvent i_e) {
      }

      public void componentShown(java.awt.event.ComponentEvent i_e) {
      }

      public void componentMoved(java.awt.event.ComponentEvent i_e) {
      }

      // Each resize runs setSize again, so the minimum size and the split between the panel and
      // the tabs are reapplied.
      public void componentResized(java.awt.event.ComponentEvent i_e) {
        resizeit();
      }
    });

    // Closing the window goes through the same save path as the Save & Close button.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) {
        thisWindowClosing(e);
      }

      public void windowOpened(java.awt.event.WindowEvent e) {
        thisWindowOpened();
      }
    });

    // Must run after all components exist, because it fills the note, the attachment panel and the
    // grid tabs.
    loadData();
    super.setSize(800, 600);
  }

  /*
   * Re-applies the current size so the minimum size and the layout of the
   * panels are enforced after a resize.
   */
  public void resizeit() {
    getSize();
    setSize(this.getWidth(), this.getHeight());
  }

  /**
   * Clamps the dialog to at least 800 by 600, then splits the content pane: the left panel keeps
   * width lpW and the tabs take the rest less 15 pixels, both 10 pixels shorter than the pane. For
   * a content pane 900 wide and 560 high the tabs become 535 by 550 and the panel 350 by 550.
   */
  public void setSize(int w, int h) {
    if (w < 800)
      w = 800;
    if (h < 600)
      h = 600;
    super.setSize(w, h);

    int cpw = this.getContentPane().getWidth();
    int cph = this.getContentPane().getHeight();

    jTPGrids.setSize((cpw - lpW - 15), cph - 10);
    jPLeft.setSize(lpW, cph - 10);
  }

  /**
   * Toggles the No Bid state kept in the ResponseNoBid parameter, where "declined" means no bid.
   * Either way the comment is replaced with an audit line naming the user and time, followed by
   * the current note text. ResponseReceivedUTC is set to now in milliseconds only if it is still
   * empty, and loadData refreshes the view; any answer but Yes leaves the bid unchanged.
   */
  public void clicked_jmiNoBid() {
    if (matrix.getBidParam("ResponseNoBid").equals("declined")) {
      if (0 == JOptionPane.showConfirmDialog(
          rootPane,
          "Would you like to remove the\n\"No Bid\" indicator on this bid?",
          "Confirm No Bid Removal", JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE)) {
        matrix.setBidParam("ResponseNoBid", "");
        matrix.setBidParam("ResponseComment", "No Bid indicator removed by: "
            + user.user_Email + "\non " + user.getCurrentDateTimeString()
            + " \n\n" + jTANote.getText());
        if (matrix.getBidParam("ResponseReceivedUTC").equals(""))
          matrix.setBidParam("ResponseReceivedUTC",
              Calendar.getInstance().getTimeInMillis() + "");
        loadData();
      }
    } else {
      if (0 == JOptionPane.showConfirmDialog(rootPane,
          "Would you like to mark \nthis bid as a \"No Bid\"?",
          "Confirm Change to No Bid", JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE)) {
        matrix.setBidParam("ResponseNoBid", "declined");
        matrix.setBidParam("ResponseComment", "Bid changed to No Bid by: "
            + user.user_Email + "\non " + user.getCurrentDateTimeString()
            + " \n\n" + jTANote.getText());
        if (matrix.getBidParam("ResponseReceivedUTC").equals(""))
          matrix.setBidParam("ResponseReceivedUTC",
              Calendar.getInstance().getTimeInMillis() + "");
        loadData();
      }
    }
  }

  /**
   * Edits the ResponseEstNum parameter through an input box; a cancelled box (null) or unchanged
   * text does nothing. A change also writes an audit comment with the old and new values, forces
   * RequestEstNum to "Y", stamps ResponseReceivedUTC if it is empty and reloads.
   */
  public void clicked_jmiEstNum() {
    String startVal = matrix.getBidParam("ResponseEstNum");
    String result = JOptionPane.showInputDialog(rootPane,
        "Please edit/enter an Estimate Number below", startVal);
    if (result != null && !startVal.equals(result)) {
      matrix.setBidParam("ResponseEstNum", result);
      matrix.setBidParam("ResponseComment", "Estimate Number adjusted by: "
          + user.user_Email + "\nFrom: " + startVal + "\nTo:" + result + "\nOn "
          + user.getCurrentDateTimeString() + " \n\n" + jTANote.getText());
      if (!matrix.getBidParam("RequestEstNum").equals("Y"))
        matrix.setBidParam("RequestEstNum", "Y");
      if (matrix.getBidParam("ResponseReceivedUTC").equals(""))
        matrix.setBidParam("ResponseReceivedUTC",
            Calendar.getInstance().getTimeInMillis() + "");
      loadData();
    }
  }

  
  /**
   * Joins the non-empty address parts in order with ", ": with BDADDR1 "5 Elm St", BDADDR2 empty,
   * BDCITY "Dover" and BDSTATE "DE" it returns "5 Elm St, Dover, DE", and if all four are empty it
   * returns "".
   */
  private String getAddressString(Data_RFQ_Bid bsr) {
    String retval = "";
    String[] fields = new String[] { "BDADDR1", "BDADDR2", "BDCITY", "BDSTATE" };
    for (int i = 0; i < fields.length; i++) {
      String next = bsr.getStringValue(fields[i]);
      if (!next.equals("")) {
        if (!retval.equals(""))
          retval += ", ";
        retval += next;
      }
    }
    return retval;
  }

  /**
   * Shows the supplier record text and the business info of the bid's supplier in one message box,
   * separated by a newline.
   */
  public void showSupplierDetails() {
    String message = bidder_Subrecord.getSupplierRecord()
        .get_Supplier_Record_txt()
        + "\n"
        + bidder_Subrecord.getSupplierRecord().get_Supplier_Business_info();
    JOptionPane.showMessageDialog(this, message, "Supplier Details",
        JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Re-syncs the bid with the master matrix and rebuilds the editable parts of the window, which
   * is why each action that changes bid parameters calls it afterwards. A bid whose own matrix is
   * missing or unlocked takes the master matrix; a locked one is kept unless its LockUTC differs
   * from the master's and the user agrees to clear it. Any exception is shown in a log dialog
   * instead of being thrown.
   */
  private void loadData() {
    try {
      if (bidder_Subrecord.getPriceMatrix() == null || !bidder_Subrecord.getPriceMatrix().isLocked()) {
        bidder_Subrecord.setMatrix(masterMartix);
      }
      // matrix is re-read from the bid rather than taken from masterMartix, so the rest of the
      // dialog works on whatever the bid now holds.
      matrix = bidder_Subrecord.getPriceMatrix(); // load grid data
      
      // the RFQ structure was locked again after this bid was recorded
      if(!matrix.getBidParam("LockUTC").equals(masterMartix.getBidParam("LockUTC"))){
        if (0 == JOptionPane.showConfirmDialog(rootPane,
          "The RFQ structure was modified after this Bid was recorded.\nWould you like to clear out the old Bid data?",
          "RFQ Structure Modified", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)) {
          bidder_Subrecord.setMatrix(masterMartix);
          matrix = bidder_Subrecord.getPriceMatrix(); // load grid data
        }
      }

      // Overwrites any unsaved note text with the stored ResponseComment, which is why setValueAt
      // reads the note before it calls this method.
      jTANote.setText(matrix.getBidParam("ResponseComment")); // load supplier
                                                            // comment
      jTANote.setCaretPosition(0);
      jSPNote.scrollRectToVisible(new Rectangle(0, 0, 200, 40));

      // Only the bid's first attachments container is listed; its loadData is called with this
      // dialog before its list is read.
      Attachments_Container ac = (Attachments_Container) bidder_Subrecord
          .getAttachmentsContainers().get(0);
      ac.loadData(this);
      if (ac.attachmentsList.size() > 0) {
        jLRespAtch.setText("File Attachments (click to open)");
        // Each attachment becomes a button, labelled and tooltipped with its name, that opens the
        // file when clicked.
        for (Attachment_Record next : ac.attachmentsList.values()) {
          JButton jb = new JButton(next.toString());
          Global.p3init(jPRespAtch, jb, Global.D12B, lpw, rh+5,lpw, rh+5,lpw, rh+5,0.0f);
          jb.setToolTipText(next.toString());
          jb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              next.openAttachment(jTPGrids);
            }
          });
        }
      }
      // The panel's height grows by rh+10 pixels per attachment, so two attachments give 2 * 30 =
      // 60.
      jPRespAtch.setPreferredSize(new Dimension(lpw, ac.attachmentsList.size() * (rh+10)));

      // Grid tabs and values are rebuilt only for a bid not marked declined; for a declined bid
      // both keep what they held before.
      if (!matrix.getBidParam("ResponseNoBid").equals("declined")) {
        values = matrix.getNodes().getChildren().getFirstSubNode("Values");
        jTPGrids.removeAll();
        // An assortment matrix gets one tab per row of its item table, passing the row index so
        // the tab shows only that item's fields; a blank name shows as "New Item" and names go
        // through trimToMax with a limit of 25, giving titles such as "Item 2: Brochure". Other
        // matrices get a single tab built with index -1, which lists every version.
        if (matrix.assortment) {
          for (int i = 0; i < matrix.itm.getRowCount(); i++) {
            ParseXML rowrec = (ParseXML) matrix.itm.getRowAt(i);
            String iname = rowrec.getValue1stSubNode("Name");
            if (iname.equals(""))
              iname = "New Item";
            jTPGrids.insertTab("Item " + (i + 1) + ": "
                + P3Util.trimToMax(iname, 25), null, new QPGridTableEditor(i,
                true), "", i);
          }
        } else {
          jTPGrids.insertTab("Bid Information", null, new QPGridTableEditor(-1,
              false), "", 0);
        }
      }
      P3Util.setTabbedPaneComponentBorders(jTPGrids, Global.BORDERS);
    } catch (Exception e) {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e,
          "Exception Loading Bid Matrix Sub-Record");
    }

    boolean sentOut = false;
    if (bidder_Subrecord.getStringValue("BDRFQSENT").equals("")) {
      sentOut = true;
    } else {
      if (bidder_Subrecord.getStringValue("BDBID0").equals("")) {
        sentOut = true;
      } else {
        if (bidder_Subrecord.getStringValue("BDNOBID").equals("")) {
          sentOut = true;
        }
      }
    }
  }

  /**
   * Window closing saves exactly as Save & Close does.
   */
  void thisWindowClosing(WindowEvent e) {
    jButton_OKMouseClicked();
  }

  /**
   * Runs when the window first opens. A user who cannot modify bids is switched to read-only, the
   * editing menus and the note are disabled, the grids are repainted so the renderer greys their
   * cells, a notice is shown and the title is replaced.
   */
  private void thisWindowOpened() {
    if (!user.canModifyBids()) {
      isReadOnly = true;
      this.jTANote.setEditable(false);
      jmiBidReset.setEnabled(false);
      jmiNoBid.setEnabled(false);
      jmiEstNum.setEnabled(false);
      jTPGrids.repaint();
      JOptionPane.showMessageDialog(this, "You do not have rights to Edit data"
          + "\nin this dialog." + "\nIt will be set to Read Only Mode",
          "Read Only Advisory", JOptionPane.INFORMATION_MESSAGE);
      this.setTitle("Bid Details Dialog - READ ONLY MODE");
    }
  }

  /**
   * Opens a print dialog on whichever owner is set, passing report code 2002 and this bidder's
   * index.
   */
  public void printRFQreport() {
    if (rc != null) {
      Job_Print_Dialog jpd = new Job_Print_Dialog(rcManager, rc,
          2002, bidder_Num);
      jpd.setLocationRelativeTo(this);
      jpd.setVisible(true);
    }
    if (job != null) {
      Job_Print_Dialog jpd = new Job_Print_Dialog(jobManager, job,
          2002, bidder_Num);
      jpd.setLocationRelativeTo(this);
      jpd.setVisible(true);
    }
  }

  /**
   * Same as printRFQreport but with report code 2201, and the print dialog is disposed as soon as
   * setVisible returns.
   */
  public void runBidReport() {
    if (rc != null) {
      Job_Print_Dialog jpd = new Job_Print_Dialog(rcManager, rc,
          2201, bidder_Num);
      jpd.setLocationRelativeTo(this);
      jpd.setVisible(true);
      jpd.dispose();
    }
    if (job != null) {
      Job_Print_Dialog jpd = new Job_Print_Dialog(jobManager, job,
          2201, bidder_Num);
      jpd.setLocationRelativeTo(this);
      jpd.setVisible(true);
      jpd.dispose();
    }
  }

  /**
   * After a Yes on the warning, the bid's data is reset against the master matrix and the view
   * reloaded; an error goes to the log dialog in place of the success message.
   */
  public void resetBid() {
    if (0 == JOptionPane.showConfirmDialog(this,
        "This action will DELETE any data \n"
            + "entered into the Bid Record. Are \n" + "you sure you want to "
            + "DELETE the data? ", "Confirm Bid Reset",
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
      try {
        bidder_Subrecord.resetBid(masterMartix);
        loadData();
        JOptionPane.showMessageDialog(this, "Bid Data Reset.",
            "Confirm Bid Reset", JOptionPane.INFORMATION_MESSAGE);
      } catch (Exception e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e,
            "Exception Resetting Bid Matrix");
      }
    }
  }

  /**
   * Commits any open cell edit in the current tab first, so a price that was typed but not
   * confirmed is saved. A changed note on an unlocked matrix needs confirmation to lock the
   * owner's bid matrix, and declining returns early, leaving the dialog open with nothing stored.
   * After that the response date and the received flag are written, and the dialog is hidden and
   * disposed.
   */
  public void jButton_OKMouseClicked() {
    if ((currentTab != null) && QPGridTableEditor.class.isInstance(currentTab))
      ((QPGridTableEditor) currentTab).stopEditing();

    String note = jTANote.getText();
    // the comment changed, so the matrix gets locked before the comment is stored
    if (!note.equals(matrix.getBidParam("ResponseComment"))) {
      if (!matrix.isLocked()) {
        if (0 != JOptionPane.showConfirmDialog(
            this.jTPGrids,
            "Entering a comment will cause the\n"
                + "RFQ Response Grid structure to be\n"
                + "locked with the current quantity, \n"
                + "cost break-out and version settings.\n\n"
                + "Are you sure you want to proceed?",
            "Confirm RFQ Locking", JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE))
          return;
        if (job != null)
          job.lockBidMatrix();
        if (rc != null)
          rc.lockBidMatrix();
      }
      matrix.setBidParam("ResponseComment", note);
    }
    // we have a Supplier Response Grid value change, so stamp current date in
    // 'ny'
    if (edited) {
      // This code block sets the response date in New York time
      Calendar c = Calendar.getInstance();
      // grab the local date
      int localM = c.get(Calendar.MINUTE);
      // These fields are read in the local zone before the zone switch below changes what get
      // returns.
      int localH = c.get(Calendar.HOUR_OF_DAY);
      int localD = c.get(Calendar.DAY_OF_MONTH);
      // set calendar to ny time
      c.setTimeZone(TimeZone.getTimeZone("America/New_York"));
      // grab the NY date
      int estM = c.get(Calendar.MINUTE);
      int estH = c.get(Calendar.HOUR_OF_DAY);
      int estD = c.get(Calendar.DAY_OF_MONTH);
      // add the difference
      c.add(Calendar.MINUTE, (estM - localM));
      // Together with the minute step above, these shifts move the instant by New York's offset
      // from the local zone. With local 14:30 on the 10th and New York 17:30 on the 10th, the hour
      // difference is 3 and the others are 0, so c advances three hours and its local reading
      // becomes 17:30.
      c.add(Calendar.HOUR_OF_DAY, (estH - localH));
      c.add(Calendar.DAY_OF_MONTH, (estD - localD));
      // Grab the ny-date and set the BDSUPRSP value
      Date d = c.getTime();
      // The shifted Date is formatted with Global.simpleDateFormat14 and stored as the supplier
      // response date.
      bidder_Subrecord.setValue("BDSUPRSP", Global.simpleDateFormat14.format(d));
    }

    // BIDRECD copies the BDNOBID byte, then is overridden to 1 whenever BDBID0 holds any text.
    bidder_Subrecord.setValue("BIDRECD", bidder_Subrecord.getbyteValue("BDNOBID"));
    if (!bidder_Subrecord.getStringValue("BDBID0").equals("")) {
      bidder_Subrecord.setValue("BIDRECD",new Byte("1"));      
    }
    setVisible(false);
    dispose();
  }

  /*******************************
   * 
   * q/p grid - supporting classes
   * 
   *******************************/

  public class QPGridTableEditor extends JPanel {
    /**
     * One grid tab: a table in a scroll pane set 5 pixels inside a null-layout panel. The index is
     * an item row for an assortment or -1 for all versions, and it is handed to
     * VersionFieldPriceTM, whose rows decide editors, rendering and sorting. Header clicks re-sort
     * the rows, and stopEditing lets the dialog commit a pending edit.
     */
    JScrollPane jSPMain = new JScrollPane();
    VersionFieldPriceTM model;
    JTextField jtf = new JTextField();
    /**
     * Editor components: jtf serves text rows and unf, a number field starting at 0, serves
     * numeric rows; each is wrapped in its own cell editor.
     */
    Util_NumberField unf = new Util_NumberField(0);
    TableCellEditor dtce = new DefaultCellEditor(jtf);
    TableCellEditor ntce = new Util_NumberEditor(unf);
    // numeric rows get the number editor, all others the text editor
    JTable table = new JTable() {
      public TableCellEditor getCellEditor(int row, int col) {
        if (!model.isNumeric(row))
          return dtce;
        return ntce;
      }
    };

    public QPGridTableEditor(int index, boolean isAssortmentSpec) {
      super(null);
      super.add(jSPMain);
      super.setBackground(Global.colorSearch);
      jSPMain.setLocation(5, 5);
      jSPMain.getViewport().setBorder(null);
      jSPMain.getViewport().add(table);

      jSPMain.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jSPMain.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      jSPMain.getViewport().setBackground(Global.colorSearch);

      model = new VersionFieldPriceTM(index);
      table.setModel(model);
      table.setFont(user.getFontRegular());
      table.setRowHeight(20);

      TableCellRenderer cr = new bidTableRenderer();

      TableColumnModel tcm = table.getColumnModel();
      // Columns 0 and 1, the version or item label and the cost field, get 100 pixels, each
      // quantity column 50, and every column uses bidTableRenderer.
      int c1width = 100;
      for (int i = 0; i < table.getColumnCount(); i++) {
        if (i == 0) {
          tcm.getColumn(i).setPreferredWidth(c1width);
        } else if (i == 1) {
          tcm.getColumn(i).setPreferredWidth(c1width);
        }else{
          tcm.getColumn(i).setPreferredWidth(50);
        }
        tcm.getColumn(i).setCellRenderer(cr);
      }

      // Leaving either editor field ends the edit and commits the value, so clicking elsewhere
      // does not lose a typed price.
      unf.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
          ntce.stopCellEditing();
        }
      });
      jtf.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
          dtce.stopCellEditing();
        }
      });

      // A header click sorts by that model column. BidQuantPriceSet.sortCol and dir are static, so
      // the last sort is shared by every grid; clicking the same column again flips dir, while any
      // other column starts at 1. Clicking column 3 stores sortCol 1 with dir 1, and a second
      // click on it sorts with dir -1.
      table.getTableHeader().addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() > 0) {
            // getColumnIndexAtX returns -1 outside any column, and convertColumnIndexToModel
            // passes -1 through, which the check below skips.
            int col = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
            if (col != -1) {
              int dir = BidQuantPriceSet.dir;

              if (col - 2 == BidQuantPriceSet.sortCol) {
                dir = dir * -1;
              } else {
                dir = 1;
              }
              model.reSortModel(col, dir);
              model.fireTableDataChanged();
            }
          }
        }
      });

      super.addComponentListener(new java.awt.event.ComponentListener() {
        public void componentHidden(java.awt.event.ComponentEvent i_e) {
        }

        public void componentShown(java.awt.event.ComponentEvent i_e) {
        }

        public void componentMoved(java.awt.event.ComponentEvent i_e) {
        }

        public void componentResized(java.awt.event.ComponentEvent i_e) {
          resizeComponents();
        }
      });
    }

    /**
     * Keeps the scroll pane 5 pixels in from each side of the panel; a 500 by 400 tab gives a 490
     * by 390 pane.
     */
    private void resizeComponents() {
      Dimension d = this.getSize();
      jSPMain.setSize(new Dimension(d.width - 10, d.height - 10));
    }

    /**
     * Background and tooltip are reset first because the same component paints every cell. Cells
     * that cannot be edited are grey, and cells with manual-entry info get that text as a tooltip
     * and a highlight colour, with another colour when selected. Numeric rows are right-aligned
     * only in the quantity columns.
     */
    class bidTableRenderer extends DefaultTableCellRenderer {
      public Component getTableCellRendererComponent(JTable table,
          Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        setBackground(Color.white);
        setToolTipText(null);
        Component c = super.getTableCellRendererComponent(table, value,
            isSelected, hasFocus, row, col);
        if (!model.isCellEditable(row, col))
          c.setBackground(Global.colorGreyf8f8f8);

        // highlight manually entered values
        String mei = model.getManualEntryInfo(row, col);
        if (!mei.equals("")) {
          setToolTipText(mei);
          if (isSelected) {
            this.setBackground(Global.colorManualBidSelected);
          } else {
            this.setBackground(Global.colorManualBid);
          }
        }

        if (model.isNumeric(row) && col>1)
          setHorizontalAlignment(SwingConstants.RIGHT);
        else
          setHorizontalAlignment(SwingConstants.LEFT);

        return c;
      }
    }

    /**
     * Stops both editors, since either one may hold the open edit.
     */
    public void stopEditing() {
      dtce.stopCellEditing();
      ntce.stopCellEditing();
    }
  }

  /**
   * Two-column table over the price matrix's bid response header rows, each a String array; with
   * no price matrix the list stays empty. refreshModel only reloads the list and fires no table
   * event.
   */
  public class HeaderInfoTableModel extends AbstractTableModel {
    ArrayList<String[]> values = new ArrayList();
    public HeaderInfoTableModel(){      
      refreshModel();
    }
    
    public void refreshModel(){
      if (bidder_Subrecord.getPriceMatrix() != null)
        values  = bidder_Subrecord.getPriceMatrix().getBidResponseHeaderInformation();
    }
    
    @Override
    public int getRowCount() {
      return values.size();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public Object getValueAt(int row, int col) {
      // row must be below the list size and col 0 or 1, so each array needs at least two entries.
      return values.get(row)[col];
    }
  }  
  
  /**
   * Fixed three-row table: column 0 holds the labels Supplier, Contact and Email, and column 1
   * holds the bidder record's BDNAME, BDCONTACT and BDEMAIL in the same order; any other cell
   * gives "".
   */
  public class SupplierInfoTableModel extends AbstractTableModel {
    String[] labels = "Supplier,Contact,Email".split(",");
    String[] collabels;
    String[] rowlabels;

    @Override
    public int getRowCount() {
      return labels.length;
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public Object getValueAt(int row, int col) {
      if (col == 0) {
        return labels[row];
      } else if (col == 1) {
        if (row == 0) {
          return bidder_Subrecord.getStringValue("BDNAME");
        } else if (row == 1) {
          return bidder_Subrecord.getStringValue("BDCONTACT");
        } else if (row == 2) {
          return bidder_Subrecord.getStringValue("BDEMAIL");
        }
      }
      return "";
    }
  }

  /*******************************
   * Table Model
   *******************************/

  class VersionFieldPriceTM extends AbstractTableModel {
    /**
     * Grid rows, one BidQuantPriceSet per version and cost field, with the quantity columns after
     * two label columns. rows keeps construction order, results holds the sorted view that every
     * row index refers to, and getColumnName and getColumnCount take the quantities from the first
     * row.
     */
    ArrayList<BidQuantPriceSet> rows = new ArrayList();
    BidQuantPriceSet[] results;

    /**
     * singleVI -1 collects every field of every version, a valid version index collects only that
     * version's fields, and an index at or past getVICount leaves the grid empty. The first sort
     * uses column -5, stored as sortCol -7, which no header click can match, so the first click on
     * any column sorts with dir 1.
     */
    public VersionFieldPriceTM(int singleVI) {
      if (singleVI == -1) {
        for (int vi = 0; vi < bidder_Subrecord.getPriceMatrix().getVICount(); vi++) {
          for (int f = 0; f < bidder_Subrecord.getPriceMatrix().getFCount(vi); f++) {
            rows.add(new BidQuantPriceSet(bidder_Subrecord, vi, f));
          }
        }
      } else if (singleVI < bidder_Subrecord.getPriceMatrix().getVICount()) {
        for (int f = 0; f < bidder_Subrecord.getPriceMatrix().getFCount(
            singleVI); f++) {
          rows.add(new BidQuantPriceSet(bidder_Subrecord, singleVI, f));
        }
      }
      // sort appropriately
      reSortModel(-5, 1);
    }

    /**
     * sortCol is stored minus 2 so that it counts quantity columns, matching the col - 2 test in
     * the header listener. Rows are ordered by BidQuantPriceSet's natural ordering through a
     * TreeSet, which keeps only one of any rows that compare as equal.
     */
    public void reSortModel(int sortCol, int dir) {
      BidQuantPriceSet.dir = dir;
      BidQuantPriceSet.sortCol = sortCol - 2;
      TreeSet<BidQuantPriceSet> sortedRows = new TreeSet();
      for (BidQuantPriceSet next : rows)
        sortedRows.add(next);
      results = (BidQuantPriceSet[]) sortedRows
          .toArray(new BidQuantPriceSet[sortedRows.size()]);
    }

    @Override
    public String getColumnName(int col) {
      // With no rows every header is blank. Otherwise column 0 reads Item for an assortment and
      // Version for other matrices, column 1 reads Cost Field, and column 2 onward shows the first
      // row's quantity at index col - 2 in quantityFormat, so column 4 shows the quantity at index
      // 2.
      if (this.getRowCount() == 0)
        return "";
      if (col == 0)
        if (bidder_Subrecord.getPriceMatrix().assortment)
          return "Item";
        else
          return "Version";
      if (col == 1)
        return "Cost Field";
      return Global.quantityFormat.format(rows.get(0).getQuantity(col - 2));
    }

    /**
     * Manual-entry text exists only for quantity columns and is looked up by version, quantity
     * index col - 2 and field; an empty string means the cell gets no highlight.
     */
    public String getManualEntryInfo(int row, int col) {
      if (this.getRowCount() == 0)
        return "";
      BidQuantPriceSet rec = results[row];
      if (col > 1) {
        return bidder_Subrecord.getPriceMatrix().getManualEntryInfo(rec.vi,
            col - 2, rec.f);
      }
      return "";
    }

    @Override
    public int getRowCount() {
      return results.length;
    }

    @Override
    public int getColumnCount() {
      if (getRowCount() == 0)
        return 0;
      // Two label columns plus one per quantity, so three quantities give 5 columns; with no rows
      // the count is 0 and the table shows nothing.
      return rows.get(0).getQuantityCount() + 2;
    }

    public boolean isNumeric(int row) {
      return results[row].numeric;
    }

    @Override
    public Object getValueAt(int row, int col) {
      BidQuantPriceSet rec = results[row];
      if (col == 0) {
        return bidder_Subrecord.getPriceMatrix().getVILabel(rec.vi);
      }
      if (col == 1) {
        return bidder_Subrecord.getPriceMatrix().getFLabel(rec.vi, rec.f);
      }
      // A numeric cell whose text stringToDouble turns into 0 shows blank, and any other numeric
      // value uses Global.moneyFormat; text cells show the stored string.
      if (rec.numeric) {
        double d = P3Util.stringToDouble(rec.getValue(col - 2));
        if (d == 0)
          return "";
        return Global.moneyFormat.format(d);
      }
      return rec.getValue(col - 2);
    }

    /**
     * Label columns are never editable; quantity columns follow isReadOnly as it stands at call
     * time, so the change made in thisWindowOpened applies without rebuilding the model.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
      if (col < 2)
        return false;
      return !isReadOnly;
    }

    /**
     * Stores a typed value in the Values node under v{vi}q{quantity index}f{field}, so row vi 1,
     * field 0 at column 4 gives "v1q2f0". Nothing happens for label columns, when values is null,
     * or when the text equals what is already stored.
     */
    @Override
    public void setValueAt(Object obj, int row, int col) {
      if (col < 2)
        return;
      BidQuantPriceSet rec = results[row];
      String cellname = "v" + rec.vi + "q" + (col - 2) + "f" + rec.f;
      if (values == null)
        return;

      if (!values.getValue1stSubNode(cellname).equals(obj.toString())) {
        // The note is read before loadData can run below, because loadData replaces the note area
        // with the stored comment; writing it back afterwards keeps unsaved note text through the
        // lock.
        String comment = jTANote.getText();
        if (!matrix.isLocked()) {
          if (0 != JOptionPane.showConfirmDialog(jTPGrids,
              "Entering a price manually will cause the\n"
                  + "RFQ Response Grid structure to be\n"
                  + "locked with the current quantity, \n"
                  + "cost break-out and version settings.\n\n"
                  + "Are you sure you want to proceed?",
              "Confirm RFQ Locking", JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE))
            return;
          if (job != null)
            job.lockBidMatrix();
          if (rc != null)
            rc.lockBidMatrix();
          // Reloading after the lock re-reads matrix and values from the bid before the writes
          // below, and rebuilds the grid tabs with new models.
          loadData();
        }
        matrix.setBidParam("ResponseComment", comment);
        Date d = Calendar.getInstance().getTime();
        // Each manual value carries its time in milliseconds and the editing user's email as node
        // parameters, and the matrix is then flagged as manually modified.
        values.setFirstSubNode(cellname, obj.toString());
        values.getFirstSubNode(cellname).setNodeParm("ManualEntryUTC",
            d.getTime() + "");
        values.getFirstSubNode(cellname).setNodeParm("MEUser",
            user.user_Email);
        matrix.setBidParam("ManualModifications", true);

        // The first edit on a bid with no response date counts as its reception:
        // ResponseReceivedUTC and the bidder's BDSUPRSP are both stamped with the same moment
        // before reloading.
        if (matrix.getBidParam("ResponseReceivedUTC").equals("")) {
          matrix.setBidParam("ResponseReceivedUTC", d.getTime() + "");
          bidder_Subrecord.setValue("BDSUPRSP",
              Global.simpleDateFormat14.format(d));
          loadData();
        }
        // Derived values are recalculated after every accepted edit.
        matrix.recalculateIPCValues();

      }
    }
  }
  
  
}
