/*
 * Shows and edits one payment authorization for a job's supplier costs, held in a PMTITEM XML
 * node. loadData either takes the existing payment line at the given row or, for any row outside
 * the list, builds a new one from the job's invoice data, cost total and winning bid's supplier,
 * then copies its values into the form. validateInputs checks the form and the user's spending
 * limit, and saveData writes the edited values and a new timestamp back into that same node, sets
 * the job's export status to 4 and logs the amount. Both read pmtLine, which only loadData sets,
 * so loadData must have run with a non-null job first.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Job_Sup_Payment_Auth_Dialog extends P3Dialog
    {

    Job_Record_Data job;
    /**
     * Index into job.jrcm.pmtLines; a negative or too-large value means a new payment line is
     * created instead of editing an existing one.
     */
    int row;

    JLabel jLTitle = new JLabel("Payment Authorization", SwingConstants.LEFT);
    JLabel jLCheckNum = new JLabel("Check Number", SwingConstants.RIGHT);
    JLabel jLPmtAmount = new JLabel("Payment Amount", SwingConstants.RIGHT);
    JLabel jLSupName = new JLabel("Supplier Name", SwingConstants.RIGHT);
    JLabel jLSupID = new JLabel("Supplier #", SwingConstants.RIGHT);
    JLabel jLSupInvNum = new JLabel("Supplier Invoice #", SwingConstants.RIGHT);
    JLabel jLSupInvDate = new JLabel("Supplier Invoice Date", SwingConstants.RIGHT);
    JLabel jLAuthName = new JLabel("Authorized By", SwingConstants.RIGHT);
    JLabel jLAuthDate = new JLabel("Authorized Date", SwingConstants.RIGHT);
    JLabel jLExpStatus = new JLabel("Export Status", SwingConstants.RIGHT);

    /**
     * Only the check number, amount, invoice number and invoice date are editable; the supplier,
     * authorizer, date and export status are shown as labels and saveData does not write them
     * back.
     */
    JTextField jTFCheckNum = new JTextField();
    Util_NumberField uNFPmtAmount = new Util_NumberField(0);
    JLabel jLSupNameV = new JLabel("",SwingConstants.LEFT);
    JLabel jLSupIDV = new JLabel("",SwingConstants.LEFT);
    JTextField jTFSupInvNum = new JTextField();
    JTextField jTFSupInvDate = new JTextField();
    JLabel jLAuthNameV = new JLabel("",SwingConstants.LEFT);
    JLabel jLAuthDateV = new JLabel("",SwingConstants.LEFT);
    JLabel jLExpStatusV = new JLabel("",SwingConstants.LEFT);
    JButton jBAuthorize = new JButton("Authorize Payment");

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * The payment node on screen: null until loadData runs, then shared by saveData and
     * validateInputs.
     */
    ParseXML pmtLine = null;

    public Job_Sup_Payment_Auth_Dialog(Window w, Job_Record_Data job, int row)
        {

        // Initialize the Dialog parameters.
        super(w, false); // NonModal
        // With a null layout every component needs explicit bounds, which Global.p3init supplies
        // below; a new row of fields must be given its own position.
        super.setLayout(null);
        this.job = job;
        this.row = row;
        width = 450;
        height = 350;
        helpPageName = "home";
        dialogName = "Payment Authorization";

        Global.p3init(jLTitle, contentPane, true, Global.D14B, 400, 20, 5, 5);
        Global.p3init(jLCheckNum, contentPane, true, Global.D11P, 150, 20, 5, 30);
        Global.p3init(jLPmtAmount, contentPane, true, Global.D11P, 150, 20, 5, 55);
        Global.p3init(jLSupName, contentPane, true, Global.D11P, 150, 20, 5, 80);
        Global.p3init(jLSupID, contentPane, true, Global.D11P, 150, 20, 5, 105);
        Global.p3init(jLSupInvNum, contentPane, true, Global.D11P, 150, 20, 5, 130);
        Global.p3init(jLSupInvDate, contentPane, true, Global.D11P, 150, 20, 5,155);
        Global.p3init(jLAuthName, contentPane, true, Global.D11P, 150, 20, 5, 180);
        Global.p3init(jLAuthDate, contentPane, true, Global.D11P, 150, 20, 5, 205);
        Global.p3init(jLExpStatus, contentPane, true, Global.D11P, 150, 20, 5, 230);

        Global.p3init(jTFCheckNum, contentPane, true, Global.D11B, 100, 20, 160, 30);
        Global.p3init(uNFPmtAmount, contentPane, true, Global.D11B, 100, 20, 160, 55);
        Global.p3init(jLSupNameV, contentPane, true, Global.D11B, 240, 20, 160, 80);
        Global.p3init(jLSupIDV, contentPane, true, Global.D11B, 240, 20, 160, 105);
        Global.p3init(jTFSupInvNum, contentPane, true, Global.D11B, 100, 20, 160, 130);
        Global.p3init(jTFSupInvDate, contentPane, true, Global.D11B, 100, 20, 160, 155);
        Global.p3init(jLAuthNameV, contentPane, true, Global.D11B, 240, 20, 160, 180);
        Global.p3init(jLAuthDateV, contentPane, true, Global.D11B, 240, 20, 160, 205);
        Global.p3init(jLExpStatusV, contentPane, true, Global.D11B, 240, 20, 160, 230);

        Global.p3init(jBAuthorize, contentPane, true, Global.D12B, 240, 25, 85, 255);

        // The caption comes from the network settings, the same text validateInputs uses in its
        // missing-number message.
        jLCheckNum.setText(user.networkdata.getCheckNumberLabel());

        jBAuthorize.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent ae)
                {
                // This button is the only save trigger here; disableControls turns it off when the
                // export status locks the payment.
                closeWithSave();
                }
            });
        // Shown only after every component and listener is in place.
        super.showWindow();
        }

//Overidden Methods
    public void loadData()
        {
        if (job == null) return;

        // Same range test as saveData: any row outside 0..size-1, for example -1, or 3 when there
        // are three lines, means a new payment rather than an edit.
        if ((row >= job.jrcm.pmtLines.size()) || (row <0))
            {
            // Automatically pay the winning supplier.
            pmtLine = new ParseXML("PMTITEM");
            // Check number, payment date and note start blank; the authorizer is the current
            // user's email and the amount is the job's cost total formatted as money.
            pmtLine.setNodeParm("CHKNUM", "");
            pmtLine.setNodeParm("PMTDATE", "");
            pmtLine.setNodeParm("PMTNOTE", "");
            pmtLine.setNodeParm("PMTAUTH", user.user_Email);
            pmtLine.setNodeParm("PMTINVDATE", job.jrcm.getInvoiceDates());
            pmtLine.setNodeParm("PMTINVNUM", job.jrcm.getInvoiceNumbers());
            pmtLine.setNodeParm("PMTVALUE", Global.moneyFormat.format(job.jrcm.costTotal));

            // Without a winning bid, or with a bid that has no supplier record, the supplier name
            // and ID are never set on the new line.
            Data_RFQ_Bid winBid = job.getWinningBidRecord();
            if (winBid != null)
                {
                Data_Row_Supplier sup = winBid.getSupplierRecord();
                if (sup != null)
                    {
                    pmtLine.setNodeParm("PMTSUPNAME", sup.toString());
                    pmtLine.setNodeParm("PMTSUPID", sup.getVal(19));
                    }
                }
            }
        else
            pmtLine = job.jrcm.pmtLines.get(row);

        jTFCheckNum.setText(pmtLine.getNodeParm("CHKNUM"));
        jTFSupInvDate.setText(pmtLine.getNodeParm("PMTINVDATE"));
        jTFSupInvNum.setText(pmtLine.getNodeParm("PMTINVNUM"));
        uNFPmtAmount.setText(pmtLine.getNodeParm("PMTVALUE"));
        jLAuthNameV.setText(pmtLine.getNodeParm("PMTAUTH"));
        // The stored payment date is in epoch milliseconds; only values above 1,000,000 are
        // formatted with the user's date-time format, so anything smaller leaves the
        // authorized-date label empty.
        long ts = P3Util.getLong(pmtLine.getNodeParm("PMTDATE"));
        if (ts > 1000000)
            {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ts);
            jLAuthDateV.setText(user.getDateTimeFormat().format(cal.getTime()));
            }
        String supID = pmtLine.getNodeParm("PMTSUPID");
        // An empty supplier ID is flagged in red here because validateInputs refuses to authorize
        // a payment without one.
        if (!supID.isEmpty()) jLSupIDV.setText(supID);
        else
            {
            jLSupIDV.setText("No External Accounting Code");
            jLSupIDV.setForeground(Color.RED);
            }
        String supName = pmtLine.getNodeParm("PMTSUPNAME");
        if (!supName.isEmpty()) jLSupNameV.setText(supName);
        else
            {
            jLSupNameV.setText("No Winning Supplier Awarded");
            jLSupNameV.setForeground(Color.RED);
            }

        // The export status byte both picks the label from EXTACCT_SYNC_LABELS and decides whether
        // editing is allowed: saveData sets 4, which leaves the form editable, while any value
        // above 4, such as 5, locks it through disableControls.
        int exportStatus = job.getbyteValue("EXTACCTSYNC");
        jLExpStatusV.setText(Accounting_Integration.EXTACCT_SYNC_LABELS[exportStatus]);
        if (exportStatus > 4) disableControls();

        }
    
    /**
     * Locks the four editable inputs and the authorize button; the supplier, authorizer and status
     * values are plain labels and need no change.
     */
    public void disableControls()
        {
        jTFCheckNum.setEnabled(false);
        jTFSupInvDate.setEnabled(false);
        jTFSupInvNum.setEnabled(false);
        uNFPmtAmount.setEnabled(false);
        jBAuthorize.setEnabled(false);

        jTFCheckNum.setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
        jTFSupInvDate.setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
        jTFSupInvNum.setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
        uNFPmtAmount.setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
        }

    public void saveData()
        {
        // A new line is attached to the job's cost sheet first, so the values set below land in
        // the attached node; existing lines already belong to the sheet.
        if ((row >= job.jrcm.pmtLines.size()) || (row < 0)) job.jrcm.costSheet.addSubNode(pmtLine);

        pmtLine.setNodeParm("CHKNUM", jTFCheckNum.getText().trim());
        pmtLine.setNodeParm("PMTINVDATE", jTFSupInvDate.getText().trim());
        pmtLine.setNodeParm("PMTINVNUM", jTFSupInvNum.getText().trim());
        pmtLine.setNodeParm("PMTVALUE", uNFPmtAmount.getText().trim());
        // The authorization time is always the moment of saving and replaces any earlier PMTDATE.
        pmtLine.setNodeParm("PMTDATE",Long.toString(Calendar.getInstance().getTimeInMillis()));

        // Status 4 is not above the lock threshold checked in loadData, so an authorized payment
        // can still be reopened and changed.
        job.job_Record.setValue("EXTACCTSYNC", Byte.valueOf("4"));
        
        double amt = P3Util.stringToDouble(uNFPmtAmount.getText());
        // The logged amount is parsed again from the field and formatted with Global.moneyFormat,
        // prefixed by the job's currency symbol.
        job.logHistoryEntry("Payment Authorized for: "+job.getStringValue("CURSYMBOL")+Global.moneyFormat.format(amt)+"\n");
        // Refreshes the job's payment table so the changed or added line appears.
        job.jrcm.PM.fireTableDataChanged();
        }

    /**
     * Each failed check appends a line to errorText, so the user sees every problem in one message
     * rather than one at a time.
     */
    public boolean validateInputs()
        {
        String errorText = "";

        //*** Get & Validate the Authorization Limit
        double limit = user.getMySpendingLimit();
        // The comparison below is strictly greater: with a limit of 500 an amount of 500 passes
        // and 500.01 fails.
        if (limit != -1) // -1 means No Limit
            {
            double amount = P3Util.stringToDouble(uNFPmtAmount.getText());
            if (amount > limit)
                errorText += " - The Payment amount exceeds your limit of: "+ Global.moneyFormat.format(limit)+"\n";
            }

        //*** Verify the check number
        if (jTFCheckNum.getText().trim().isEmpty())
            {
            errorText += " - No "+user.networkdata.getCheckNumberLabel()+" is specified. \n";
            }

        //*** Verify the supplier invoice date
        if (jTFSupInvDate.getText().trim().isEmpty())
            {
            errorText += " - No Supplier Invoice Date is specified. \n";
            }

        //*** Verify the supplier invoice number
        if (jTFSupInvNum.getText().trim().isEmpty())
            {
            errorText += " - No Supplier Invoice Number is specified. \n";
            }

        //*** Verify the Supplier ID - needed for posting to AcctSys
        if (pmtLine.getNodeParm("PMTSUPID").trim().isEmpty())
            {
            // Read from pmtLine because the supplier number is shown as a label, not an editable
            // field.
            errorText += " - There is no Supplier # for the selected supplier. \n";
            }

        if (!errorText.isEmpty())
            {
            JOptionPane.showMessageDialog(this, "This payment cannot be authorized because:\n"+errorText,
                                          "Invalid Input", JOptionPane.ERROR_MESSAGE);
            return false;
            }

        // If we passed all the validation, return true.
        return true;

        }

    }
