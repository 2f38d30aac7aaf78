/*
 * Shows a modal dialog that lets the user choose which parts of an existing job record to carry
 * into a copy, then builds, saves and registers that copy. The constructor stores the source job,
 * lays out the panels through initComponents and then shows itself modally, so it blocks until
 * copyAction, cancelAction or the window-close handler hides the dialog. copyAction turns the
 * checkboxes and the job number field into arguments for the static copyJobRecord. That method
 * reloads the source job from its file into a fresh record and clears or keeps fields according to
 * those options. It then rebuilds the bidder list and saves the result under a new file name.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Job_Record_Copy_Dialog extends JDialog {

    JButton jBOK = new JButton("Make Copy");
    JButton jBHelp = new JButton("Help");
    JButton jBCancel = new JButton("Cancel");
    /**
     * Despite its name, this panel holds the Help, Cancel and Make Copy buttons and sits at the
     * bottom of the dialog.
     */
    JPanel Top_Panel = new JPanel(null);

    JLabel jLJobNum = new JLabel("Edit", JLabel.RIGHT);
    /**
     * Job number for the copy, capped at 25 characters by its document; copyAction ignores it when
     * automatic numbering is selected and enabled.
     */
    JTextField jTFJobNum = new JTextField();
    JTextField jTFAutonum = new JTextField();
    JCheckBox jCBAutoNum = new JCheckBox("Use Automatic Job Numbering");
    JCheckBox jCBManual = new JCheckBox("Modify the Current Job Number =>");
    JPanel jPJobnum = new JPanel(null);

    JCheckBox jCBGenInfo = new JCheckBox("Include General Info");
    JTextArea jTAGenInfo = new JTextArea();
    JPanel jPGenInfo = new JPanel(null);

    JCheckBox jCBDates = new JCheckBox("Include Production Dates");
    JTextArea jTADates = new JTextArea();
    JPanel jPDates = new JPanel(null);

    JCheckBox jCBSuppliers = new JCheckBox("Include Suppliers");
    JCheckBox jCBPrices = new JCheckBox("Include Prices");
    JPanel jPSuppliers = new JPanel(null);

    JCheckBox jCBNotes = new JCheckBox("Include Job Notes");
    ArrayList Copy_Instructions = new ArrayList();

    Job_Record_Data originalJob;
    /**
     * Set only when copyAction returns from copyJobRecord without an exception, so it stays null
     * after Cancel, window close or a failed copy.
     */
    Job_Record_Data newJob;
    /**
     * Shared settings object from get_Pointer; supplies the auto-numbering flag, new job numbers,
     * date formatting and the creator's email.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    /**
     * A non-empty newJobNum forces manual numbering prefilled with that value; an empty one defers
     * to the user's auto-numbering setting.
     */
    public Job_Record_Copy_Dialog(Window parent, Job_Record_Data jrd, String newJobNum) {
        super(parent);

        // Exceptions raised while building the dialog are reported here and not rethrown, so the
        // caller gets a dialog object whose newJob is null.
        try {
            originalJob = jrd;
            initComponents(newJobNum);
            jPGenInfo.setBorder(Global.border);
            jPDates.setBorder(Global.border);
            jPJobnum.setBorder(Global.border);
            jPSuppliers.setBorder(Global.border);
            super.setResizable(false);
            super.setLocationRelativeTo(parent);
            // Modality must be set before setVisible(true), so that the call blocks this
            // constructor until one of the handlers hides the dialog.
            super.setModal(true);
            super.setVisible(true);
        } catch (Exception e) {
            new Exception_Dialog(parent, e, "Exception Opening Copy Job Dialog");
        }
    }

    private void initComponents(String newJobNum) throws Exception {
        // A null layout means every component below is placed at fixed coordinates through
        // Global.p3init, so moving one control means adjusting its neighbours by hand.
        getContentPane().setLayout(null);

        Global.p3init(jPJobnum, getContentPane(), true, Global.D10P, 390, 55, 5, 5);

        Global.p3init(jCBAutoNum, jPJobnum, true, Global.D11P, 220, 20, 5, 5);
        Global.p3init(jCBManual, jPJobnum, true, Global.D11P, 220, 20, 5, 30);
        Global.p3init(jLJobNum, jPJobnum, true, Global.D11P, 50, 20, 225, 30);
        Global.p3init(jTFJobNum, jPJobnum, true, Global.D11P, 100, 20, 280, 30);

        jLJobNum.setHorizontalAlignment(JTextField.TRAILING);

        jTFJobNum.setDocument(new LimitedStyledDocument(25));
        // The original job number is shown first; the manual branch below replaces it with
        // newJobNum, while in automatic mode it stays visible but read-only.
        jTFJobNum.setText(originalJob.job_Record.getStringValue("PRJREF"));

        boolean autoNumOn = user.isAutoNumberingOn();
        // newJobNum must not be null, because isEmpty would throw; the constructor's catch would
        // then report the failure.
        if (!newJobNum.isEmpty()) {
            jCBAutoNum.setSelected(false);
            jCBManual.setSelected(true);
            jTFJobNum.setEditable(true);
            jTFJobNum.setText(newJobNum);
        } else {
            if (autoNumOn) {
                jCBAutoNum.setSelected(true);
                jCBManual.setSelected(false);
                jTFJobNum.setEditable(false);
            } else {
                jCBAutoNum.setSelected(false);
                jCBManual.setSelected(true);
                jTFJobNum.setEditable(true);
            }
        }
        // With auto numbering off in the user settings, both boxes are disabled and the else
        // branch has already left manual entry selected, so the user can only type a number.
        jCBAutoNum.setEnabled(autoNumOn);
        jCBManual.setEnabled(autoNumOn);

        Global.p3init(jPGenInfo, getContentPane(), true, Global.D10P, 390, 110, 5, 65);
        Global.p3init(jCBGenInfo, jPGenInfo, true, Global.D11P, 315, 20, 5, 5);
        Global.p3init(jTAGenInfo, jPGenInfo, true, Global.M11P, 350, 50, 20, 30);
        Global.p3init(jCBNotes, jPGenInfo, true, Global.D11P, 155, 20, 5, 85);

        jCBGenInfo.setSelected(true);
        jCBGenInfo.setHorizontalAlignment(SwingConstants.LEFT);

        jTAGenInfo.setWrapStyleWord(true);
        jTAGenInfo.setLineWrap(true);
        jTAGenInfo.setTabSize(2);
        jTAGenInfo.setEditable(false);
        jTAGenInfo.setRequestFocusEnabled(false);
        jTAGenInfo.setOpaque(false);
        jTAGenInfo.setForeground(new Color(170, 0, 0));
        // Read-only preview of the values that the General Info box decides to keep; it cannot
        // take focus and is drawn without a background.
        jTAGenInfo.setText("   Job Name: " + originalJob.job_Record.getStringValue("PRJDESC")
                + "\nClient/Dept: " + originalJob.job_Record.getStringValue("JOBDEPT")
                + "\n    Project: " + originalJob.job_Record.getStringValue("JOBCAT")
                + "\n ");

        Global.p3init(jPDates, getContentPane(), true, Global.D10P, 390, 90, 5, 180);
        Global.p3init(jCBDates, jPDates, true, Global.D11P, 315, 20, 5, 5);
        Global.p3init(jTADates, jPDates, true, Global.M11P, 350, 55, 20, 30);

        jCBDates.setSelected(false);
        jCBDates.setHorizontalAlignment(SwingConstants.LEFT);

        jTADates.setWrapStyleWord(true);
        jTADates.setLineWrap(true);
        jTADates.setTabSize(2);
        jTADates.setEditable(false);
        jTADates.setRequestFocusEnabled(false);
        jTADates.setOpaque(false);
        jTADates.setForeground(new Color(170, 0, 0));
        // Each stored date string is passed through user.dateFormat for display only;
        // copyJobRecord works on the raw fields.
        jTADates.setText("Artwork Due: " + user.dateFormat(originalJob.job_Record.getStringValue("TOPRNDATE"))
                + "\n Proofs Due: " + user.dateFormat(originalJob.job_Record.getStringValue("PROOFDATE"))
                + "\n    Job Due: " + user.dateFormat(originalJob.job_Record.getStringValue("DUEDATE"))
                + "\n ");

        Global.p3init(jPSuppliers, getContentPane(), true, Global.D10P, 390, 30, 5, 275);
        Global.p3init(jCBSuppliers, jPSuppliers, true, Global.D11P, 155, 20, 5, 5);
        // The Prices box only has meaning when suppliers are copied; suppliersIncludedAction shows
        // or hides it as the Suppliers box changes.
        Global.p3init(jCBPrices, jPSuppliers, false, Global.D11P, 155, 20, 170, 5);

        jCBSuppliers.setSelected(false);
        jCBSuppliers.setHorizontalAlignment(SwingConstants.LEFT);

        jCBPrices.setSelected(false);
        jCBPrices.setHorizontalAlignment(SwingConstants.LEFT);

        Global.p3init(Top_Panel, getContentPane(), true, Global.D10P, 390, 35, 5, 310);
        Global.p3init(jBHelp, Top_Panel, true, Global.D12B, 100, 25, 40, 5);
        Global.p3init(jBCancel, Top_Panel, true, Global.D12B, 100, 25, 145, 5);
        Global.p3init(jBOK, Top_Panel, true, Global.D12B, 100, 25, 250, 5);

//General Settings
        getContentPane().setBackground(Color.white);
        Top_Panel.setBackground(Color.white);

        jBHelp.setToolTipText("Click for help with the " + Global.mainAppName + " system.");
        jBCancel.setToolTipText("Click to cancel copy operation.");
        jBOK.setToolTipText("Click here to complete the copy operation.");
        setTitle("Copy Job: " + originalJob.toString());
        setSize(417, 386);

        jBOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyAction();
            }
        });
        jBCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelAction();
            }
        });
        jBHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // A failure to open the help page is ignored, and the dialog stays open.
                    BrowserLauncher.openURL(Global.helpURL + "copyjob.html");
                } catch (Exception e2) {

                }
            }
        });

        // Keeps the Prices box's visibility and selection in step with the Suppliers box.
        jCBSuppliers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                suppliersIncludedAction();
            }
        });

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        // Both boxes route through adjustJobNumbering with a flag meaning "automatic on", so they
        // act as a pair in which exactly one is ticked.
        jCBAutoNum.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                adjustJobNumbering(jCBAutoNum.isSelected());
            }
        });

        // The flag is inverted here: ticking Manual passes false (automatic off), and unticking it
        // passes true.
        jCBManual.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                adjustJobNumbering(!jCBManual.isSelected());
            }
        });

    }

    /**
     * Brings both boxes and the field into line with autoNumOn. Example: Auto is ticked and the
     * user ticks Manual, so the call gets false. Manual (true) is not equal to false, so it is
     * left alone; Auto (true) differs from false, so it is cleared, and the field becomes
     * editable. setSelected fires no ActionEvent, so these updates do not call back into this
     * method.
     */
    public void adjustJobNumbering(boolean autoNumOn) {
        if (jCBManual.isSelected() == autoNumOn) {
            jCBManual.setSelected(!autoNumOn);
        }
        if (jCBAutoNum.isSelected() != autoNumOn) {
            jCBAutoNum.setSelected(autoNumOn);
        }
        jTFJobNum.setEditable(!autoNumOn);
    }

    /**
     * Hiding the dialog releases the blocked constructor; the dialog is not disposed here, and
     * newJob is left as it was.
     */
    void thisWindowClosing(WindowEvent e) {
        setVisible(false);
        setModal(false);
    }

    /**
     * The wait cursor covers the whole copy, including any supplier warnings that copyJobRecord
     * shows.
     */
    public void copyAction() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            String newJobNumber = jTFJobNum.getText();
            // An empty number tells copyJobRecord to draw the next automatic number; this happens
            // only when Auto is ticked and the setting is still on.
            if (jCBAutoNum.isSelected() && user.isAutoNumberingOn()) {
                newJobNumber = "";
            }
            // The project-info flag is always passed as false, and the General Info box maps to
            // incCustomerInfo.
            newJob = copyJobRecord(this, originalJob, newJobNumber,
                    jCBGenInfo.isSelected(),
                    false,
                    jCBDates.isSelected(),
                    jCBSuppliers.isSelected(),
                    jCBPrices.isSelected(),
                    jCBNotes.isSelected());
        } catch (Exception ex) {
            Exception_Dialog ed = new Exception_Dialog(this, ex, "Exception Copying Job");
            ed.dispose();
        }
        // The cursor is restored and the dialog hidden whether or not the copy succeeded, so the
        // caller must check newJob.
        setCursor(Cursor.getDefaultCursor());
        setVisible(false);
        setModal(false);
    }

    /**
     * Static so that a copy can be made without the dialog; c is the parent for message boxes and
     * error dialogs. incBids only has an effect when incSuppliers is true, because only that
     * branch reads it. The saved and reloaded copy is returned. If the lock fails, the returned
     * record is never written or scanned in.
     */
    public static Job_Record_Data copyJobRecord(Window c,
            Job_Record_Data originalJob,
            String newJobNumber,
            boolean incCustomerInfo,
            boolean incProjectInfo,
            boolean incDates,
            boolean incSuppliers,
            boolean incBids,
            boolean incNotes) throws Exception {
        Data_User_Settings user = Data_User_Settings.get_Pointer();

        // Starts from an empty record and reads the source job from its file, so edits below never
        // touch originalJob's in-memory data.
        Job_Record_Data newJob = new Job_Record_Data("", c);

        String jfname = newJob.createNewJobFileName();

        newJob.load_Job_Record_From_File(originalJob.targetname);

        // The target name must be set after the load, so that the save at the end writes the
        // copy's new file and not the file it was read from.
        newJob.targetname = jfname;

        // Captured before the job number and name change, so the history entry describes the
        // source job.
        String originalJobLabel = newJob.toString();

        // If auto numbering is off and the number is empty, PRJREF is stored as an empty string.
        if (user.isAutoNumberingOn() && newJobNumber.isEmpty()) {
            newJobNumber = user.getNewJobNumber(Global.mainApplicationPanel);
        }
        newJob.job_Record.setValue("PRJREF", newJobNumber.trim());

        // Without customer info, both the customer and the department are cleared.
        if (!incCustomerInfo) {
            newJob.setCustomer(null, false);
            newJob.job_Record.setValue("JOBDEPT", "");
        }

        if (!incDates) {
            newJob.job_Record.setValue("TOPRNDATE", "");
            newJob.job_Record.setValue("PROOFDATE", "");
            newJob.job_Record.setValue("DUEDATE", "");
        }

        // Prefix the name with "[Copy ]", or bump the number of an existing "[Copy n]" prefix
        String newName = newJob.job_Record.getStringValue("PRJDESC");
        // Example: "Flyer" becomes "[Copy ] Flyer". Copying that gives an empty text between
        // "[Copy " and "]", which fails to parse, so num stays 0 and the result is "[Copy 1]
        // Flyer". Copying again gives "[Copy 2] Flyer". substring(endpos + 2) skips the "] " that
        // follows the number.
        if (newName.startsWith("[Copy ")) {
            int endpos = newName.indexOf("]");
            String n = newName.substring(6, endpos);
            int num = 0;
            try {
                num = Integer.parseInt(n);
            } catch (Exception e) {
            }
            newName = "[Copy " + (num + 1) + "] " + newName.substring(endpos + 2);

        } else {
            newName = "[Copy ] " + newName;
        }
        newJob.job_Record.setValue("PRJDESC", newName);
        // The copy is credited to the current user and starts with fresh status and date-flag
        // values and empty actual dates and history.
        newJob.job_Record.setValue("CREATOR", user.user_Email);
        newJob.job_Record.setValue("JOBSTATUS", new Byte("0"));
        newJob.job_Record.setValue("JOBACT", new Byte("1"));
        newJob.job_Record.setValue("XTOPRNDATE", new Byte("0"));
        newJob.job_Record.setValue("XPROOFDATE", new Byte("0"));
        newJob.job_Record.setValue("XDUEDATE", new Byte("0"));
        newJob.job_Record.setValue("RTOPRNDATE", "");
        newJob.job_Record.setValue("RPROOFDATE", "");
        newJob.job_Record.setValue("RDUEDATE", "");
        newJob.job_Record.setValue("HISTORY", "");

        // Notes are kept only when asked for; budget, price, cost and order fields below are
        // cleared in every case.
        if (!incNotes) {
            newJob.job_Record.setValue("MYNOTE", "");
        }

        newJob.job_Record.setValue("BUDGET", "");
        newJob.job_Record.setValue("PBUDGET", "");
        newJob.job_Record.setValue("FINALPRICE", "");
        newJob.job_Record.setValue("SUPRATE", new Byte("0"));
        newJob.job_Record.setValue("SUPNOTE", "");
        // The stored cost data is replaced and the in-memory cost model is reset, so neither side
        // keeps the source job's costs.
        newJob.job_Record.setValue("COSTDATA", new ParseXML("null")); //Deletes the Cost Model Data
        newJob.jrcm = new Job_Record_CostModel(); //Creates an empty Cost Model

        newJob.job_Record.setValue("ORDPRICE", "");
        newJob.job_Record.setValue("ORDNOTES", "");
        newJob.job_Record.setValue("ORDQUANT", "");
        newJob.job_Record.setValue("ORDNUM", "");
        newJob.job_Record.setValue("OrderDate", "");
        newJob.job_Record.setValue("OrderAuthorizer", "");
        newJob.job_Record.setValue("OrderAuthName", "");
        newJob.job_Record.setValue("SAVENOTE", "");
        newJob.job_Record.setValue("COMPDATE", "");
        newJob.job_Record.setValue("SAVETYPE", "");
        newJob.job_Record.setValue("JOBCAT", "");
        // The project file name, project reference and JOBCAT are cleared in every case, even
        // though the dialog previews the project.
        newJob.setProjectFN("");
        newJob.myProject = null;
        newJob.job_Record.setValue("SellPrice", "");
        newJob.job_Record.setValue("UnitOfMeasure", "");
        // Order data nested in ORDDATA is cleared field by field, and its purchase order items are
        // emptied when that node exists.
        ParseXML orderdata = newJob.job_Record.getParseXMLValue("ORDDATA");
        if (orderdata != null) {
            orderdata.setFirstSubNode("OrderDate", "");
            orderdata.setFirstSubNode("SellPrice", "");
            orderdata.setFirstSubNode("UnitOfMeasure", "");
            orderdata.setFirstSubNode("Reprint", "");
            orderdata.setFirstSubNode("InventoryType", "");
            ParseXML poitems = orderdata.getFirstSubNode("POItems");
            if (poitems != null) {
                poitems.setChildren(null);
            }
        }

        // The value from getItemCode is read before ITEMCODE is cleared and then written back, so
        // the field ends up holding what getItemCode returned for the loaded record.
        String itemcode = newJob.job_Record.getItemCode();
        newJob.job_Record.setValue("ITEMCODE", "");
        newJob.job_Record.setValue("ITEMCODE", itemcode);

        newJob.job_Record.setValue("ACCTSYSPO", "");
        newJob.job_Record.setValue("ACCTSYSITEM", "");
        newJob.projectData = null;

        newJob.job_Record.setValue("QTYDEL", "");
        newJob.job_Record.setValue("BGTNOTES", "");
        newJob.job_Record.setValue("INVNOTES", "");
        newJob.job_Record.setValue("QUOTELOCK", new Byte("0"));
        newJob.job_Record.setValue("INVLOCK", new Byte("0"));
        newJob.job_Record.setValue("INVCPU", "");
        newJob.job_Record.setValue("PROPIS", new Byte("0"));
        newJob.job_Record.setValue("INVNUM", "");
        newJob.job_Record.setValue("INVPONUM", "");
        newJob.job_Record.setValue("INVDATE", "");
        newJob.job_Record.setValue("INVTAX", "");
        newJob.job_Record.setValue("PROPNUM", "");
        newJob.job_Record.setValue("PROPDATE", "");
        newJob.job_Record.setValue("PROPTAX", "");
        newJob.job_Record.setValue("EXTACCTSYNC", "");

        newJob.job_Record.setValue("QBTxnID", "");
        newJob.job_Record.setValue("QBEdSeq", "");

        newJob.job_Record.setValue("EXTPORQ1", "");
        newJob.job_Record.setValue("EXTPORQ2", "");
        newJob.job_Record.setValue("EXTPO1", "");
        newJob.job_Record.setValue("EXTPO2", "");
        newJob.job_Record.setValue("NEWBIDS", "");
        newJob.job_Record.setValue("ORDERSENTDT", "");
        newJob.job_Record.setValue("ORDAUTHDATE", "");
        newJob.job_Record.setValue("token", "");

        // Default bids-due time for the copy; the include-bids branch below replaces it with the
        // current time.
        newJob.dataRFQMatrix.setBidParam("BidsDueUTCStamp", user.getDefaultBidsDueDate().getTime() + "");
        newJob.job_Record.setValue("NEEDQDATE", "");
        newJob.job_Record.setValue("XNEEDQDATE", new Byte("0"));

        // Records the source job's file name and job number so the copy can be traced back to it.
        newJob.job_Record.setValue("COPIED_FROM_ID", originalJob.targetname);
        newJob.job_Record.setValue("COPIED_FROM_NUM", originalJob.getStringValue("PRJREF"));

        // Without suppliers, the bidder list is emptied and then refilled only with the mandatory
        // suppliers, and the request matrix is unlocked for editing.
        if (!incSuppliers) {
            newJob.bidder_List.clear();
            Data_TableSuppliers.get_Pointer().add_Mandatory_Suppliers(newJob);
            newJob.dataRFQMatrix.unlockMatrix();
        } else {

            // Seconds since the epoch, used as a base for new bid indexes; a base of 1700000000
            // gives "6553f100" for the first bidder and "6553f101" for the second.
            Long bidindex = new Date().getTime() / 1000l;
            Calendar nowCalendar = Calendar.getInstance();
            String nowInMillis = nowCalendar.getTimeInMillis() + "";
            if (!incBids) {
                newJob.dataRFQMatrix.unlockMatrix();
            } else {
                // Copying bids locks the job matrix at the current time and marks the quote as
                // already needed by now.
                newJob.dataRFQMatrix.lockMatrix(nowInMillis);
                newJob.dataRFQMatrix.setBidParam("BidsDueUTCStamp", nowInMillis);
                newJob.job_Record.setValue("NEEDQDATE", nowInMillis);
                newJob.job_Record.setValue("XNEEDQDATE", new Byte("1"));
            }

            ArrayList newBidderList = new ArrayList();
            // Walks the bidders loaded from the source file and keeps only those whose supplier
            // can still be found, first by ID and then by email and company name; unmatched ones
            // are reported and dropped.
            for (int count = 0; count < newJob.bidder_List.size(); count++) {
                try {

                    Data_RFQ_Bid currentBidder = (Data_RFQ_Bid) newJob.bidder_List.get(count);
                    String stbidindex = Long.toHexString(bidindex + count);
                    currentBidder.setValue("BDINX", stbidindex);

                    String supnum = currentBidder.getStringValue("BDSUPINX");
                    String supemail = currentBidder.getStringValue("BDEMAIL");
                    String supcomp = currentBidder.getStringValue("BDNAME");

                    Data_Row_Supplier supRec = Data_TableSuppliers.get_Pointer().getSupplierRecordByID(supnum);
                    if (supRec == null) {
                        supRec = Data_TableSuppliers.get_Pointer().get_Supplier_Record(supemail, supcomp); //match by email and company name
                    }
                    if (supRec == null) {
                        JOptionPane.showMessageDialog(c, "The supplier with \nEmail address: " + supemail + "\nCompany name: " + supcomp +
                                "\ndoes not match any records on your supplier list.\n" +
                                "The supplier record has either been deleted or \nmodified. This Supplier will not be added to the \n" +
                                "new job. Sorry for the inconvenience.", "Supplier Not Found Error", JOptionPane.ERROR_MESSAGE);
                    } else {
                        currentBidder.setSupplier(supRec);
                        newBidderList.add(currentBidder);
                    }

                    // Even a dropped bidder passes through this step, but only newBidderList is
                    // kept.
                    if (!incBids) {
                        currentBidder.setValue("BDAWARD", new Byte("0"));

                        // Without bids, the award is cleared and the bid is reset against the
                        // job's request matrix.
                        currentBidder.resetBid(newJob.dataRFQMatrix);

                    } else {
                        // With bids, each bidder's price matrix is locked and stamped with the
                        // same current time as the job. The bidder is marked as sent, and award
                        // code 4 is set. A dated note is put before the existing response comment.
                        currentBidder.getPriceMatrix().lockMatrix(nowInMillis);

                        currentBidder.getPriceMatrix().setBidParam("BidsDueUTCStamp", nowInMillis);

                        currentBidder.setBidSentDate(nowCalendar.getTime(), false);

                        currentBidder.getPriceMatrix().setBidParam("ResponseReceivedUTC", nowInMillis);

                        currentBidder.setValue("BDAWARD", new Byte("4"));
                        String cmt = "Bid Copied Into Job on: " + user.getCurrentDateTimeString() + "\n" + currentBidder.getPriceMatrix().getBidParam("ResponseComment");
                        currentBidder.getPriceMatrix().setBidParam("ResponseComment", cmt);
                    }
                } catch (Exception ex) {
                    Exception_Dialog ed = new Exception_Dialog(c, ex, "Exception Copying Supplier");
                    ed.dispose();
                }
            }
            // A new table model is built so that the bidder table shows the filtered list and not
            // the loaded one.
            newJob.bidder_List = newBidderList;
            newJob.bidder_Table_Model = new Bidder_Table_Model(newBidderList);
        }

        newJob.logHistoryEntry("Job created using Copy command: "
                + "\nOriginal Job: " + originalJobLabel + "\n");

        //Save and scanin the new Job
        if (newJob.lock()) {
            newJob.save_Job_Record_File();
            Data_TableJobs.get_Pointer().scanInJob(newJob);
            newJob.unlock();
            newJob.load_Job_Record_From_File(newJob.targetname);
        }

        return newJob;
    }

    /**
     * Leaves newJob untouched, so a caller that sees null knows that no copy was made.
     */
    public void cancelAction() {
        setVisible(false);
        setModal(false);
    }

    /**
     * Unticking Suppliers also clears the hidden Prices box, so copyAction never passes a stale
     * include-bids value.
     */
    public void suppliersIncludedAction() {
        if (jCBSuppliers.isSelected()) {
            jCBPrices.setVisible(true);
        } else {
            jCBPrices.setVisible(false);
            jCBPrices.setSelected(false);
        }
    }
}
