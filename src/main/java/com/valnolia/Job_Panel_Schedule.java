/*
 * Displays and edits a job's schedule history on an absolutely positioned panel of labels, date
 * choosers and toggle buttons. The constructor lays out the rows and wires listeners, and each
 * time the panel is shown `loadData` copies dates and flags from the shared `job` record into the
 * controls. Date chooser edits are written to `job` at once and recompute the early/late
 * performance labels. `saveData` copies every editable date back, and stores each toggle as an
 * inverted `X*` byte flag. The four toggle handlers enable or disable the matching date editor and
 * refresh the toggle's text and border.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

class Job_Panel_Schedule extends JPanel{
  /**
   * Job record taken from the owning dialog; every listener and handler reads or writes it, but
   * only `loadData` checks it for null.
   */
  Job_Record_Data job;
  /**
   * Settings object supplying the fonts, the enterprise-admin check and the user passed to the
   * link builders.
   */
  Data_User_Settings user = Data_User_Settings.get_Pointer();
  JLabel jLTitle        = new JLabel("Job Schedule History");
  JLabel jLCreated      = new JLabel("Job Created"      ,JLabel.RIGHT);
  JLabel jLRFQSent      = new JLabel("RFQ Sent"         ,JLabel.RIGHT);
  JLabel jLBidsDue      = new JLabel("Bids"             ,JLabel.RIGHT);
  JLabel jLOrderDate    = new JLabel("Order Date"       ,JLabel.RIGHT);
  JLabel jLAuthorized   = new JLabel("Order Authorized" ,JLabel.RIGHT);
  JLabel jLOrderSent    = new JLabel("Order Sent"       ,JLabel.RIGHT);
  JLabel jLOrderAcept   = new JLabel("Order Accepted"   ,JLabel.RIGHT);
  JLabel jLAntFinal     = new JLabel("Anticipated or Final Date", JLabel.CENTER);
  JLabel jLPlanned      = new JLabel("Original Dates" , JLabel.CENTER);
  JLabel jLResult       = new JLabel("Performance"      , JLabel.CENTER);
  JLabel jLADActual     = new JLabel("Art/Files"        , JLabel.RIGHT);
  JLabel jLPDActual     = new JLabel("Proofs"           , JLabel.RIGHT);
  JLabel jLDDActual     = new JLabel("Delivery"         , JLabel.RIGHT);
  JLabel jLShipFirst    = new JLabel("First Shipment"   ,JLabel.RIGHT);
  JLabel jLShipLast     = new JLabel("Last Shipment"    ,JLabel.RIGHT);
  JLabel jLInvReceipt   = new JLabel("Invoice Received" ,JLabel.RIGHT);
  JLabel jLJobClosed    = new JLabel("Job Closed"       ,JLabel.RIGHT);


  JButton        jBOADetails  = new JButton("Details");
  JButton        jBFSDetails  = new JButton("Details");
  JButton        jBLSDetails  = new JButton("Details");
  JButton        jBIRDetails  = new JButton("Details");

  /**
   * Toggles for bids, art, proofs and delivery. Selected means the matching date is in use and its
   * editor is enabled; `loadData` selects a toggle when its `X*` flag is 0.
   */
  JToggleButton jTBBD         = new JToggleButton("");
  JToggleButton jTBAD         = new JToggleButton("");
  JToggleButton jTBPD         = new JToggleButton("");
  JToggleButton jTBDD         = new JToggleButton("");

  JLabel jLVCreated    = new JLabel("",JLabel.LEFT);
  JLabel jLVRFQSent    = new JLabel("",JLabel.LEFT);
  Control_DateTime_Selector cDTSBidsDue = new Control_DateTime_Selector(Global.simpleMySQLDateFormat.toPattern());
  JDateChooser jdcOrderDate = new JDateChooser(null,Global.simpleMySQLDateFormat.toPattern());
  JLabel jLVAuthorized = new JLabel("",JLabel.LEFT);
  JLabel jLVOrderSent  = new JLabel("",JLabel.LEFT);
  JLabel jLVOrderAcept = new JLabel("",JLabel.LEFT);

  /**
   * Anticipated/final dates, which write `TOPRNDATE`, `PROOFDATE` and `DUEDATE`. Each is enabled
   * only while its toggle is selected.
   */
  JDateChooser  jdcArtDue     = new JDateChooser(null,Global.simpleMySQLDateFormat.toPattern());
  JDateChooser  jdcProofsDue  = new JDateChooser(null,Global.simpleMySQLDateFormat.toPattern());
  JDateChooser  jdcDeliveryDue= new JDateChooser(null,Global.simpleMySQLDateFormat.toPattern());

  /**
   * Original dates, which write `RTOPRNDATE`, `RPROOFDATE` and `RDUEDATE`. The constructor
   * disables them, and only the admin double-click on the header enables them again.
   */
  JDateChooser  jdcArtDueP     = new JDateChooser(null,Global.simpleMySQLDateFormat.toPattern());
  JDateChooser  jdcProofsDueP  = new JDateChooser(null,Global.simpleMySQLDateFormat.toPattern());
  JDateChooser  jdcDeliveryDueP= new JDateChooser(null,Global.simpleMySQLDateFormat.toPattern());

  /**
   * Performance labels holding the `formatDateDiff` text for each event, coloured by
   * `getEarlyLateColor`.
   */
  JLabel        jLELArtDue    = new JLabel("",JLabel.LEFT);
  JLabel        jLELProofs    = new JLabel("",JLabel.LEFT);
  JLabel        jLELDelivery  = new JLabel("",JLabel.LEFT);

  JLabel        jLVShipFirst  = new JLabel("",JLabel.LEFT);
  JLabel        jLVShipLast   = new JLabel("",JLabel.LEFT);
  JLabel        jLVInvReceipt = new JLabel("",JLabel.LEFT);
  JDateChooser  jdcJobClosed  = new JDateChooser(null,Global.simpleMySQLDateFormat.toPattern());

  /**
   * Captured from a plain button so that an unselected toggle shows an ordinary button border.
   * `jBOADetails` is declared above, so it already exists when this initializer runs.
   */
  Border        bevelUp = jBOADetails.getBorder();
  BevelBorder   bevelDn = new BevelBorder(BevelBorder.LOWERED);

  Job_Panel_Schedule(Job_Record_Master_Dialog jrmd) {
    // A null layout means nothing is placed automatically; each `p3init` call supplies the
    // component's size and position.
    super((LayoutManager)null);

    // The panel keeps this reference, so a later change to `jrmd.job` is not seen here.
    job = jrmd.job;
    // Worked widths: `aW=180` and `bW=110` give `cW=65`, `fW=290` and `gW=400`. Columns start at
    // x=5 for labels, `cW+10=75` for toggles, `aW+10=190` for values, `fW+15=305` for original
    // dates and `gW+20=420` for performance. Row y is `sp*c`, so rows fall at 25, 50, 75 and so
    // on; `c` is incremented only on the last component of each row.
    int c = 1, sp = 25, aW = 180, bW = 110, cW = aW - bW - 5, dW = 110, eW = 180, fW = aW + dW,gW = aW + (dW*2);
    // Set before `p3init` places the selector, so its calendar part is the same width as the date
    // chooser column.
    cDTSBidsDue.calW = dW;

    Global.p3init(jLTitle      ,this, true,Global.D14B ,gW,20,5,5);

    Global.p3init(jLCreated    , this,true,user.getFontBold() ,aW,20, 5,sp*c);
    Global.p3init(jLVCreated   , this,true,user.getFontRegular(),eW,20, aW+10,sp*c++);

    Global.p3init(jLRFQSent    , this,true,user.getFontBold() ,aW,20, 5,sp*c);
    Global.p3init(jLVRFQSent   , this,true,user.getFontRegular(),eW,20, aW+10,sp*c++);

    // Rows that have a toggle shrink the label to `cW` (65), so the toggle fits between x=75 and
    // x=185, just left of the value column.
    Global.p3init(jLBidsDue    , this,true,user.getFontBold() ,cW,20, 5,sp*c);
    Global.p3init(jTBBD        , this,true,user.getFontBold() ,bW,20, cW+10,sp*c);
    Global.p3init(cDTSBidsDue  , this,true,user.getFontRegular(),eW,20, aW+10,sp*c++);

    Global.p3init(jLOrderDate  , this,true,user.getFontBold() ,aW,20, 5,sp*c);
    Global.p3init(jdcOrderDate,this, true,user.getFontRegular(),dW,20, aW+10, sp*c++);

    Global.p3init(jLAuthorized  , this,true,user.getFontBold() ,aW,20, 5,sp*c);
    Global.p3init(jLVAuthorized    , this,true,user.getFontRegular(),eW,20, aW+10,sp*c++);

    Global.p3init(jLOrderSent  , this,true,user.getFontBold() ,aW,20, 5,sp*c);
    Global.p3init(jLVOrderSent    , this,true,user.getFontRegular(),eW,20, aW+10,sp*c++);

    Global.p3init(jLOrderAcept , this,true,user.getFontBold() ,aW,20, 5,sp*c);
    Global.p3init(jLVOrderAcept   , this,true,user.getFontRegular(),eW,20, aW+10,sp*c);
    // Placed after the 180-pixel value column, at x=`aW+eW+15`=375.
    Global.p3init(jBOADetails ,this, true, Global.D10P ,45,20, aW+eW+15, sp *c++);

    // Header row: the first header spans the toggle and value columns (`bW+dW+5`=225 wide from
    // x=75), above the anticipated/final dates.
    Global.p3init(jLAntFinal  , this,true,user.getFontBold() ,bW+dW+5,20, cW+10,sp*c);
    Global.p3init(jLPlanned  , this,true,user.getFontBold() ,dW,20, fW+15,sp*c);
    Global.p3init(jLResult  , this,true,user.getFontBold() ,dW,20, gW+20,sp*c++);

    Global.p3init(jLADActual  , this,true,user.getFontBold() ,cW,20, 5,sp*c);
    Global.p3init(jTBAD  , this,true,user.getFontBold() ,bW,20, cW+10,sp*c);
    Global.p3init(jdcArtDue,this, true,user.getFontRegular(),dW,20, aW+10, sp*c);
    Global.p3init(jdcArtDueP,this, true,user.getFontRegular(),dW,20, fW+15, sp*c);
    Global.p3init(jLELArtDue  , this,true,user.getFontBold() ,dW,20, gW+20,sp*c++);

    Global.p3init(jLPDActual  , this,true,user.getFontBold() ,cW,20, 5,sp*c);
    Global.p3init(jTBPD  , this,true,user.getFontBold() ,bW,20, cW+10,sp*c);
    Global.p3init(jdcProofsDue,this, true,user.getFontRegular(),dW,20, aW+10, sp*c);
    Global.p3init(jdcProofsDueP,this,true,user.getFontRegular(),dW,20, fW+15, sp*c);
    Global.p3init(jLELProofs  , this,true,user.getFontBold() ,dW,20, gW+20,sp*c++);

    Global.p3init(jLDDActual  , this,true,user.getFontBold() ,cW,20, 5,sp*c);
    Global.p3init(jTBDD  , this,true,user.getFontBold() ,bW,20, cW+10,sp*c);
    Global.p3init(jdcDeliveryDue,this, true,user.getFontRegular(),dW,20, aW+10, sp*c);
    Global.p3init(jdcDeliveryDueP,this, true,user.getFontRegular(),dW,20, fW+15, sp*c);
    Global.p3init(jLELDelivery  , this,true,user.getFontBold() ,dW,20, gW+20,sp*c++);


    //jLShipFirst
    Global.p3init(jLShipFirst  ,this, true,user.getFontBold(),aW,20, 5, sp *c);
    Global.p3init(jLVShipFirst,this, true,user.getFontRegular(),eW,20, aW+10,sp*c);
    Global.p3init(jBFSDetails ,this, true, Global.D10P ,45,20, aW+eW+15, sp *c++);
    //jLShipLast
    Global.p3init(jLShipLast  ,this, true,user.getFontBold(),aW,20, 5, sp *c);
    Global.p3init(jLVShipLast,this, true,user.getFontRegular(),eW,20, aW+10,sp*c);
    Global.p3init(jBLSDetails ,this, true, Global.D10P ,45,20, aW+eW+15, sp *c++);

    //jLInvReceipt
    Global.p3init(jLInvReceipt  ,this, true,user.getFontBold(),aW,20, 5, sp *c);
    Global.p3init(jLVInvReceipt,this, true,user.getFontRegular(),eW,20, aW+10,sp*c);
    Global.p3init(jBIRDetails ,this, true, Global.D10P ,45,20, aW+eW+15, sp *c++);
    //jLJobClosed
    Global.p3init(jLJobClosed  ,this, true,user.getFontBold() ,aW,20, 5,sp*c);
    Global.p3init(jdcJobClosed,this, true,user.getFontRegular(),dW,20, aW+10, sp*c++);


    // Toggles start raised. The handlers switch to `bevelDn` while a toggle is selected.
    jTBBD.setBorder(          bevelUp);
    jTBAD.setBorder(          bevelUp);
    jTBPD.setBorder(          bevelUp);
    jTBDD.setBorder(          bevelUp);

    jLAntFinal.setBorder(      Global.border);
    jLPlanned.setBorder(        Global.border);
    jLResult.setBorder(        Global.border);

    ((JTextField)jdcOrderDate.    getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
    ((JTextField)jdcArtDue       .getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
    ((JTextField)jdcProofsDue    .getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
    ((JTextField)jdcDeliveryDue  .getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
    ((JTextField)jdcArtDueP      .getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
    ((JTextField)jdcProofsDueP   .getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
    ((JTextField)jdcDeliveryDueP .getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);

    // Original dates stay read-only until the `jLPlanned` double-click handler enables them.
    jdcArtDueP.setEnabled(false);
    jdcProofsDueP.setEnabled(false);
    jdcDeliveryDueP.setEnabled(false);

    jBOADetails.        setMargin(Global.MARGINS0);
    jBFSDetails.        setMargin(Global.MARGINS0);
    jBLSDetails.        setMargin(Global.MARGINS0);
    jBIRDetails.        setMargin(Global.MARGINS0);

    jTBBD.              setMargin(Global.MARGINS0);
    jTBAD.              setMargin(Global.MARGINS0);
    jTBPD.              setMargin(Global.MARGINS0);
    jTBDD.              setMargin(Global.MARGINS0);

    jLPlanned .setToolTipText("Original Dates are set and saved at the time the Job/Order is Authorized.");
    jLAntFinal.setToolTipText("Use the Anticipated/Final Dates to track the expected and actual Dates for the events.");

    // Opens the order-response page with a `/view` suffix, in a browser window the same size as
    // the dialog.
    jBOADetails.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Global.openP3Browser( jrmd, job.order.getOrderResponseLink(user) + "/view", true,"P3Browser", jrmd.getSize());
      }
    });
    // First and last shipment details both open the same shipments list.
    jBFSDetails.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Global.openP3Browser( jrmd, job.order.getPostShipmentsLink(user) + "/list", true,"P3Browser", jrmd.getSize());
      }
    });
    jBLSDetails.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Global.openP3Browser( jrmd, job.order.getPostShipmentsLink(user) + "/list", true,"P3Browser", jrmd.getSize());
      }
    });
    // Opens the invoice list built from the order's submit-invoice link.
    jBIRDetails.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Global.openP3Browser( jrmd, job.order.getSubmitInvoiceLink(user) + "/list", true,"P3Browser", jrmd.getSize());
      }
    });
    // Each toggle calls a named handler so that `loadData` can run the same refresh directly.
    jTBBD.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jTBBidsDueItemStateChanged();
      }
    });
    jTBAD.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jTBArtDueItemStateChanged();
      }
    });
    jTBPD.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jTBProofsDueItemStateChanged();
      }
    });
    jTBDD.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jTBDeliveryDueItemStateChanged();
      }
    });

    // A double-click on the "Original Dates" header lets enterprise admins edit the original dates
    jLPlanned.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Needs both a multi-click and an enterprise admin. Nothing else in this panel disables
        // the original dates again.
        if(e.getClickCount() > 1 && user.isEnterpriseAdmin()){
          jdcArtDueP.setEnabled(true);
          jdcProofsDueP.setEnabled(true);
          jdcDeliveryDueP.setEnabled(true);
        }
      }
    });

    jdcArtDue.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        // Only the `date` property is acted on; other property changes from the chooser are
        // ignored. `setDate` calls in `loadData` also reach this listener.
        if(e.getPropertyName().equals("date")){
          // The value is stored before the diff is computed, so `getDateVar("Art")` sees the new
          // date.
          job.setDateValue("TOPRNDATE", (Date)e.getNewValue());
          jLELArtDue.setText(Data_Table.formatDateDiff(job.getDateVar("Art"), false));
          jLELArtDue.setForeground(getEarlyLateColor(jLELArtDue.getText()));
        }
      }
    });
    // The anticipated and the original art dates both refresh the same performance label, so
    // editing either one recalculates it.
    jdcArtDueP.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if(e.getPropertyName().equals("date")){
          job.setDateValue("RTOPRNDATE", (Date)e.getNewValue());
          jLELArtDue.setText(Data_Table.formatDateDiff(job.getDateVar("Art"), false));
          jLELArtDue.setForeground(getEarlyLateColor(jLELArtDue.getText()));
        }
      }
    });
    jdcProofsDue.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if(e.getPropertyName().equals("date")){
          job.setDateValue("PROOFDATE", (Date)e.getNewValue());
          jLELProofs.setText(Data_Table.formatDateDiff(job.getDateVar("Prf"), false));
          jLELProofs.setForeground(getEarlyLateColor(jLELProofs.getText()));
        }
      }
    });
    // Same pattern as the original art date, for proofs.
    jdcProofsDueP.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if(e.getPropertyName().equals("date")){
          job.setDateValue("RPROOFDATE", (Date)e.getNewValue());
          jLELProofs.setText(Data_Table.formatDateDiff(job.getDateVar("Prf"), false));
          jLELProofs.setForeground(getEarlyLateColor(jLELProofs.getText()));
        }
      }
    });
    jdcDeliveryDue.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if(e.getPropertyName().equals("date")){
          job.setDateValue("DUEDATE", (Date)e.getNewValue());
          jLELDelivery.setText(Data_Table.formatDateDiff(job.getDateVar("Del"), false));
          jLELDelivery.setForeground(getEarlyLateColor(jLELDelivery.getText()));
        }
      }
    });
    // Same pattern as the original art date, for delivery.
    jdcDeliveryDueP.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if(e.getPropertyName().equals("date")){
          job.setDateValue("RDUEDATE", (Date)e.getNewValue());
          jLELDelivery.setText(Data_Table.formatDateDiff(job.getDateVar("Del"), false));
          jLELDelivery.setForeground(getEarlyLateColor(jLELDelivery.getText()));
        }
      }
    });

    // The order date and job-closed date only update the record; they have no performance label.
    jdcOrderDate.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if(e.getPropertyName().equals("date")){
          job.setDateValue("OrderDate",(Date)e.getNewValue());
        }
      }
    });
    jdcJobClosed.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if(e.getPropertyName().equals("date")){
          job.setDateValue("COMPDATE", (Date)e.getNewValue());
        }
      }
    });

    super.addComponentListener(new ComponentListener() {
      public void componentHidden(ComponentEvent i_e) {}
      // Reloads every time the panel becomes visible, so the controls reflect the current state of
      // `job`.
      public void componentShown(ComponentEvent i_e) {loadData();}
      public void componentMoved(ComponentEvent i_e) {}
      public void componentResized(ComponentEvent i_e) {resizeComponents();}
    	});


  }

  public void loadData(){
    // With no job record there is nothing to show, and the controls keep their previous contents.
    if(job == null) return;

    // Read-only timestamps go through `getFormattedTime`, so a missing date shows as an empty
    // label instead of failing.
    jLVCreated .  setText(getFormattedTime(job.getDateValue("CreatedDate")));
    cDTSBidsDue.      setDate(job.getDateValue("NEEDQDATE"));

    jLVRFQSent  .   setText(getFormattedTime(job.getDateValue("RFQSENT")));
    jdcOrderDate.    setDate(job.getDateValue("OrderDate"));
    // The order date can be edited only until the order is authorized.
    jdcOrderDate.    setEnabled(!job.order.isAuthorized());
    jLVOrderSent.   setText(getFormattedTime(job.getDateValue("ORDERSENTDT")));
    jLVAuthorized.   setText(getFormattedTime(job.getDateValue("ORDAUTHDATE")));
    jLVOrderAcept.  setText(getFormattedTime(job.getDateValue("ORDACCEPT")));
    // `getFormattedTime` returns "" only for a null date, so the Details button appears only once
    // an acceptance time exists.
    jBOADetails.setVisible(!jLVOrderAcept.getText().isEmpty());

    jdcArtDue      .  setDate(job.getDateValue("TOPRNDATE"));
    jdcProofsDue   .  setDate(job.getDateValue("PROOFDATE"));
    jdcDeliveryDue .  setDate(job.getDateValue("DUEDATE"));
    jdcArtDueP      . setDate(job.getDateValue("RTOPRNDATE"));
    jdcProofsDueP   . setDate(job.getDateValue("RPROOFDATE"));
    jdcDeliveryDueP . setDate(job.getDateValue("RDUEDATE"));

    // The stored flag is inverted: `XTOPRNDATE` equal to 0 selects `jTBAD` and makes the art date
    // editable, and any other value leaves it unselected.
    jTBBD         .setSelected(job.getbyteValue("XNEEDQDATE") == 0);
    jTBAD         .setSelected(job.getbyteValue("XTOPRNDATE") == 0);
    jTBPD         .setSelected(job.getbyteValue("XPROOFDATE") == 0);
    jTBDD         .setSelected(job.getbyteValue("XDUEDATE")   == 0);

    jLVShipFirst  . setText(getFormattedTime(job.getDateValue("SHIPFIRST")));
    jLVShipLast   . setText(getFormattedTime(job.getDateValue("SHIPLAST")));
    jLVInvReceipt . setText(getFormattedTime(job.getDateValue("INVRECEIPT")));
    jBFSDetails.setVisible(!jLVShipFirst . getText().isEmpty());
    jBLSDetails.setVisible(!jLVShipLast  . getText().isEmpty());
    jBIRDetails.setVisible(!jLVInvReceipt. getText().isEmpty());

    jdcJobClosed. setDate(job.getDateValue("COMPDATE"));

    // Recomputed here because loading dates through `setDate` does not fire a change event when
    // the date is unchanged.
    jLELArtDue.    setText(Data_Table.formatDateDiff(job.getDateVar("Art"), false));
    jLELArtDue.setForeground(getEarlyLateColor(jLELArtDue.getText()));
    jLELProofs.    setText(Data_Table.formatDateDiff(job.getDateVar("Prf"), false));
    jLELProofs.setForeground(getEarlyLateColor(jLELProofs.getText()));
    jLELDelivery.  setText(Data_Table.formatDateDiff(job.getDateVar("Del"), false));
    jLELDelivery.setForeground(getEarlyLateColor(jLELDelivery.getText()));

    // Called explicitly because `setSelected` fires an item event only when the state actually
    // changes. These calls come after the `setDate` calls above, because the toggle text depends
    // on the loaded dates.
    jTBBidsDueItemStateChanged();
    jTBArtDueItemStateChanged();
    jTBProofsDueItemStateChanged();
    jTBDeliveryDueItemStateChanged();

    super.addComponentListener(new ComponentListener() {
      public void componentHidden(ComponentEvent i_e) {}
      public void componentShown(ComponentEvent i_e) {}
      public void componentMoved(ComponentEvent i_e) {}
      public void componentResized(ComponentEvent i_e) {resizeComponents();}
    	});

  }

  /**
   * Picks the colour by the words in the diff text. "Late" is checked last, so it wins if both
   * words appear. For example, "2 days Late" gives `pastDueColor`, "Early" alone gives
   * `futureDueColor`, and anything else stays black.
   */
  private Color getEarlyLateColor(String s){
    Color c = Color.BLACK;

    if(s.contains("Early"))
      c = Global.futureDueColor;
    if(s.contains("Late"))
      c = Global.pastDueColor;
    return c;
  }

  /**
   * Null becomes an empty string; `loadData` relies on this to show or hide the Details buttons.
   */
  private String getFormattedTime(Date d){
    if(d == null) return "";
    return Global.simpleMySQLDateTimeFormat.format(d);
  }

  private String getFormattedDate(Date d){
    if(d == null) return "";
    return Global.simpleMySQLDateFormat.format(d);
  }

  /**
   * Writes every editable control back to `job`, including the original dates and the closed date.
   * The callers decide when this runs.
   */
  public void saveData(){
    job.setDateValue("NEEDQDATE"  , cDTSBidsDue.getDate());
    job.setDateValue("OrderDate"  , jdcOrderDate.getDate());

    job.setDateValue("TOPRNDATE"   ,jdcArtDue.      getDate());
    job.setDateValue("PROOFDATE"   ,jdcProofsDue.   getDate());
    job.setDateValue("DUEDATE"     ,jdcDeliveryDue. getDate());

    job.setDateValue("RTOPRNDATE"  ,jdcArtDueP.      getDate());
    job.setDateValue("RPROOFDATE"  ,jdcProofsDueP.   getDate());
    job.setDateValue("RDUEDATE"    ,jdcDeliveryDueP. getDate());

    job.setDateValue("COMPDATE"     ,jdcJobClosed.    getDate());

    // Negates each selection when storing it, mirroring `loadData`, where a flag of 0 means the
    // toggle is selected.
    job.setByteValue("XNEEDQDATE",P3Util.byteVal(!jTBBD.isSelected()));
    job.setByteValue("XTOPRNDATE",P3Util.byteVal(!jTBAD.isSelected()));
    job.setByteValue("XPROOFDATE",P3Util.byteVal(!jTBPD.isSelected()));
    job.setByteValue("XDUEDATE"  ,P3Util.byteVal(!jTBDD.isSelected()));

  }
  public void resizeComponents(){
    Dimension d = getSize();
  }

  /**
   * The status text is given the inverted selection and whether the bid date is empty. The border
   * is sunken while the toggle is selected and raised otherwise.
   */
  public void jTBBidsDueItemStateChanged(){
    boolean state  = jTBBD.isSelected();
    cDTSBidsDue.          setEnabled(state);
    jTBBD      .          setText(job.getBidStatusText(!jTBBD.isSelected(), cDTSBidsDue.getDate() == null));
    if(state)   jTBBD.setBorder(bevelDn);
    else        jTBBD.setBorder(bevelUp);
  }
  /**
   * Enables the art date only while the toggle is selected. The editor background is reset to
   * white on every change, in both the enabled and disabled states.
   */
  public void jTBArtDueItemStateChanged(){
    boolean state  = jTBAD.isSelected();
    jdcArtDue  .          setEnabled(state);
    jdcArtDue         .   getDateEditor().getUiComponent().setBackground(Color.white);
    // The label comes from the job using the current selection and art date, so an empty date is
    // passed as null.
    jTBAD      .          setText(job.getDeadlineLabel(jTBAD.isSelected(), jdcArtDue.getDate()));
    if(state)   jTBAD.setBorder(bevelDn);
    else        jTBAD.setBorder(bevelUp);
  }
  /**
   * Same steps as the art toggle, applied to the proofs date.
   */
  public void jTBProofsDueItemStateChanged(){
    boolean state  = jTBPD.isSelected();
    jdcProofsDue  .          setEnabled(state);
    jdcProofsDue   .         getDateEditor().getUiComponent().setBackground(Color.white);
    jTBPD      .          setText(job.getDeadlineLabel(jTBPD.isSelected(), jdcProofsDue.getDate()));
    if(state)   jTBPD.setBorder(bevelDn);
    else        jTBPD.setBorder(bevelUp);
  }
  /**
   * Same steps as the art toggle, applied to the delivery date.
   */
  public void jTBDeliveryDueItemStateChanged(){
    boolean state  = jTBDD.isSelected();
    jdcDeliveryDue  .          setEnabled(state);
    jdcDeliveryDue   .         getDateEditor().getUiComponent().setBackground(Color.white);
    jTBDD      .          setText(job.getDeadlineLabel(jTBDD.isSelected(), jdcDeliveryDue.getDate()));
    if(state)   jTBDD.setBorder(bevelDn);
    else        jTBDD.setBorder(bevelUp);
  }
}
