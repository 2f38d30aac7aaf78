/*
 * Shows the RFQ options of a job as four check boxes and writes them back as bid parameters of the
 * job's RFQ matrix. loadData copies the four flags into the boxes, forces sealed bidding on when
 * the enterprise record requires it, and disables the sealed box once a sealed RFQ was sent.
 * sealedBidClickAction and saveData both read mustSeal, which only loadData sets, so clearing the
 * box is undone and the stored flag stays on while sealing is required.
 */
package com.valnolia;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * RFQ options of a job: sealed bidding and the optional supplier responses
 * (estimate number, valid until date, production time), kept as bid parameters
 * of the job's RFQ matrix. Modal, shows itself from the constructor.
 */
public class Job_Dialog_RFQ_Options extends P3Dialog {

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Job_Record_Data job;

    JLabel jLTitle = new JLabel("RFQ Options", JLabel.LEFT);
    JLabel jLResponses = new JLabel("Request with the price responses:", JLabel.LEFT);
    JCheckBox jCBSealed = new JCheckBox("Use Sealed Bidding - Keeps bids sealed until the Due Date/Time");
    JCheckBox jCBEstimateNumber = new JCheckBox("Supplier Estimate Number");
    JCheckBox jCBValidUntil = new JCheckBox("Date the prices are valid until");
    JCheckBox jCBProductionTime = new JCheckBox("Production Time Needed");
    JLabel jLLocked = new JLabel("", JLabel.LEFT);

    /**
     * Set by loadData from the enterprise record; it stays false until then, so the click handler
     * and saveData enforce nothing before loading.
     */
    boolean mustSeal = false;

    public Job_Dialog_RFQ_Options(Window parent, Job_Record_Data job) {
        super(parent);
        this.job = job;
        this.helpPageName = "jobmast.html";
        this.dialogName = "RFQ Options";
        width = 470;
        height = 240;

        Global.p3init(jLTitle, contentPane, true, Global.D14B, 440, 25, 10, 5);
        Global.p3init(jCBSealed, contentPane, true, Global.D10P, 440, 20, 10, 35);
        Global.p3init(jLResponses, contentPane, true, Global.D12B, 440, 20, 10, 65);
        Global.p3init(jCBEstimateNumber, contentPane, true, Global.D10P, 420, 20, 25, 85);
        Global.p3init(jCBValidUntil, contentPane, true, Global.D10P, 420, 20, 25, 105);
        Global.p3init(jCBProductionTime, contentPane, true, Global.D10P, 420, 20, 25, 125);
        Global.p3init(jLLocked, contentPane, true, Global.D10P, 440, 20, 10, 150);

        jCBSealed.setBackground(contentPane.getBackground());
        jCBEstimateNumber.setBackground(contentPane.getBackground());
        jCBValidUntil.setBackground(contentPane.getBackground());
        jCBProductionTime.setBackground(contentPane.getBackground());

        jCBSealed.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sealedBidClickAction();
            }
        });

        // Last constructor step, after every box is placed and the sealed box has its listener.
        super.showWindow();
    }

    @Override
    public void loadData() {
        this.setTitle("RFQ Options for Job: " + job.toString());
        Data_RFQ_Matrix matrix = job.dataRFQMatrix;
        jCBSealed.setSelected(matrix.isOn("RequestSealed"));
        jCBEstimateNumber.setSelected(matrix.isOn("RequestEstNum"));
        jCBValidUntil.setSelected(matrix.isOn("RequestValidUntil"));
        jCBProductionTime.setSelected(matrix.isOn("RequestTurnTime"));

        // Only an exact match with the third entry of optsSealedBids (index 2) forces sealing; any
        // other value leaves the user free to choose.
        mustSeal = user.getMyEnterpriseRecord().getValue1stSubNode("ReqSealedBids")
                .equals(Enterprise_UserRights_Dialog.optsSealedBids[2]);
        if (mustSeal) {
            jCBSealed.setSelected(true);
        }

        // once sent, a sealed RFQ stays sealed
        boolean sent = matrix.isLocked();
        // Disabled only when the RFQ is locked and sealing is on. For example, sent and checked
        // gives false (locked on), while sent and unchecked gives true, so sealing can still be
        // added. Because mustSeal was applied above, a required seal on a sent RFQ is always
        // locked.
        jCBSealed.setEnabled(!sent || !jCBSealed.isSelected());
        if (sent) {
            jLLocked.setText("The RFQ was sent already: changes apply to RFQs sent from now on.");
        }
    }

    /**
     * Keeps sealed bidding on when the user's rights demand it.
     */
    public void sealedBidClickAction() {
        // Re-checks the box when the user clears it under a sealing rule. setSelected does not
        // fire another ActionEvent, so this handler does not run again.
        if (mustSeal && !jCBSealed.isSelected()) {
            jCBSealed.setSelected(true);
            JOptionPane.showMessageDialog(jCBSealed, "Your RFQs are required to have sealed bidding."
                    + "\nThe Sealed Bidding check box cannot be turned off.",
                    "Must Be Sealed Advisory", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public void saveData() {
        Data_RFQ_Matrix matrix = job.dataRFQMatrix;
        // ORed with mustSeal so a required seal is stored even if the box was somehow left
        // unchecked.
        matrix.setBidParam("RequestSealed", jCBSealed.isSelected() || mustSeal);
        matrix.setBidParam("RequestEstNum", jCBEstimateNumber.isSelected());
        matrix.setBidParam("RequestValidUntil", jCBValidUntil.isSelected());
        matrix.setBidParam("RequestTurnTime", jCBProductionTime.isSelected());
    }
}
