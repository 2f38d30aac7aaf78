/*
 * Edits a job's deadline dates together with one toggle per date, in RFQ mode (bids due, art,
 * proofs, delivery) or order mode (the last three only). loadData reads the dates and the X.. byte
 * flags. Every toggle change and chooser date change runs refreshToggles, which enables the
 * matching date and relabels the toggles. saveData writes the dates back and stores the inverse of
 * each toggle as its flag. loadData sets bidsDueLocked, which then blocks editing and saving of
 * the bids due row.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Schedule of a job as sent with its RFQ (bids due, art, proofs, delivery) or its
 * order (art, proofs, delivery). Each deadline has a toggle: pressed = anticipated
 * date printed on the documents (X.. flag 0), released = final/not required (flag 1).
 * Modal, shows itself from the constructor.
 */
public class Job_Dialog_RFQ_Schedule extends P3Dialog {

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Job_Record_Data job;
    /**
     * Selects the layout, the titles, and whether the bids due row is shown and saved.
     */
    boolean rfq;

    JLabel jLTitle = new JLabel("", JLabel.LEFT);
    JLabel jLBidsDue = new JLabel("Bids Due", JLabel.RIGHT);
    JLabel jLArtDue = new JLabel("Art/Files", JLabel.RIGHT);
    JLabel jLProofsDue = new JLabel("Proofs", JLabel.RIGHT);
    JLabel jLDeliveryDue = new JLabel("Delivery", JLabel.RIGHT);
    JLabel jLAdvice = new JLabel("Dates are shown on the documents while their button is pressed.", JLabel.LEFT);
    JLabel jLSealed = new JLabel("", JLabel.LEFT);

    JToggleButton jTBBD = new JToggleButton("");
    JToggleButton jTBAD = new JToggleButton("");
    JToggleButton jTBPD = new JToggleButton("");
    JToggleButton jTBDD = new JToggleButton("");

    Control_DateTime_Selector cDTSBidsDue = new Control_DateTime_Selector(Global.simpleMySQLDateFormat.toPattern());
    JDateChooser jdcArtDue = new JDateChooser(null, Global.simpleMySQLDateFormat.toPattern());
    JDateChooser jdcProofsDue = new JDateChooser(null, Global.simpleMySQLDateFormat.toPattern());
    JDateChooser jdcDeliveryDue = new JDateChooser(null, Global.simpleMySQLDateFormat.toPattern());

    /**
     * True only in RFQ mode when the RFQ matrix is locked and sealed. It disables the bids due
     * controls, and saveData then leaves NEEDQDATE and XNEEDQDATE as they are.
     */
    boolean bidsDueLocked = false;

    public Job_Dialog_RFQ_Schedule(Window parent, Job_Record_Data job, boolean rfq) {
        super(parent);
        this.job = job;
        this.rfq = rfq;
        this.helpPageName = "jobmast.html";
        this.dialogName = "Job Schedule";
        width = 470;
        // RFQ mode is taller to fit the extra bids due row.
        height = rfq ? 270 : 230;

        // aW, bW and dW are the widths of the label, toggle and date columns, sp is the row pitch
        // and c the row index, so a row lies at y = 10 + sp*c. In RFQ mode the rows land at 40
        // (bids), 70, 100, 130 and the advice at 160. Without the bids row everything moves up one
        // pitch.
        int aW = 80, bW = 140, dW = 150, sp = 30, c = 0;
        Global.p3init(jLTitle, contentPane, true, Global.D14B, 440, 25, 10, 5);
        c = 1;
        if (rfq) {
            Global.p3init(jLBidsDue, contentPane, true, user.getFontBold(), aW, 20, 5, 10 + sp * c);
            Global.p3init(jTBBD, contentPane, true, user.getFontBold(), bW, 20, aW + 10, 10 + sp * c);
            // The c++ in the last call of each row moves the next row down one pitch.
            Global.p3init(cDTSBidsDue, contentPane, true, user.getFontRegular(), 210, 20, aW + bW + 15, 10 + sp * c++);
            cDTSBidsDue.setSize(210, 20); // lays out its date and time parts
        }
        Global.p3init(jLArtDue, contentPane, true, user.getFontBold(), aW, 20, 5, 10 + sp * c);
        Global.p3init(jTBAD, contentPane, true, user.getFontBold(), bW, 20, aW + 10, 10 + sp * c);
        Global.p3init(jdcArtDue, contentPane, true, user.getFontRegular(), dW, 20, aW + bW + 15, 10 + sp * c++);
        Global.p3init(jLProofsDue, contentPane, true, user.getFontBold(), aW, 20, 5, 10 + sp * c);
        Global.p3init(jTBPD, contentPane, true, user.getFontBold(), bW, 20, aW + 10, 10 + sp * c);
        Global.p3init(jdcProofsDue, contentPane, true, user.getFontRegular(), dW, 20, aW + bW + 15, 10 + sp * c++);
        Global.p3init(jLDeliveryDue, contentPane, true, user.getFontBold(), aW, 20, 5, 10 + sp * c);
        Global.p3init(jTBDD, contentPane, true, user.getFontBold(), bW, 20, aW + 10, 10 + sp * c);
        Global.p3init(jdcDeliveryDue, contentPane, true, user.getFontRegular(), dW, 20, aW + bW + 15, 10 + sp * c++);
        Global.p3init(jLAdvice, contentPane, true, Global.D10P, 440, 20, 10, 10 + sp * c++);
        // Uses sp*c with no +10, so the sealed notice sits 20 px under the advice line: y 180 in
        // RFQ mode and 150 otherwise.
        Global.p3init(jLSealed, contentPane, true, Global.D10P, 440, 20, 10, sp * c);

        jTBBD.setMargin(Global.MARGINS0);
        jTBAD.setMargin(Global.MARGINS0);
        jTBPD.setMargin(Global.MARGINS0);
        jTBDD.setMargin(Global.MARGINS0);

        ((JTextField) jdcArtDue.getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
        ((JTextField) jdcProofsDue.getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
        ((JTextField) jdcDeliveryDue.getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);

        // One shared listener; any toggle change recomputes all four toggles.
        ItemListener toggles = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                refreshToggles();
            }
        };
        jTBBD.addItemListener(toggles);
        jTBAD.addItemListener(toggles);
        jTBPD.addItemListener(toggles);
        jTBDD.addItemListener(toggles);

        // Date choosers report several properties; only "date" changes affect the labels.
        PropertyChangeListener dates = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals("date")) {
                    refreshToggles();
                }
            }
        };
        jdcArtDue.addPropertyChangeListener(dates);
        jdcProofsDue.addPropertyChangeListener(dates);
        jdcDeliveryDue.addPropertyChangeListener(dates);

        super.showWindow();
    }

    @Override
    public void loadData() {
        if (rfq) {
            this.setTitle("RFQ Schedule for Job: " + job.toString());
            jLTitle.setText("RFQ Schedule");
        } else {
            this.setTitle("Order Schedule for Job: " + job.toString());
            jLTitle.setText(user.networkdata.getPOString() + " Schedule");
        }

        // Dates are set before the toggles, so a refresh triggered by setSelected already sees the
        // loaded dates.
        cDTSBidsDue.setDate(job.getDateValue("NEEDQDATE"));
        jdcArtDue.setDate(job.getDateValue("TOPRNDATE"));
        jdcProofsDue.setDate(job.getDateValue("PROOFDATE"));
        jdcDeliveryDue.setDate(job.getDateValue("DUEDATE"));

        // Flag 0 means pressed, and any other value means released.
        jTBBD.setSelected(job.getbyteValue("XNEEDQDATE") == 0);
        jTBAD.setSelected(job.getbyteValue("XTOPRNDATE") == 0);
        jTBPD.setSelected(job.getbyteValue("XPROOFDATE") == 0);
        jTBDD.setSelected(job.getbyteValue("XDUEDATE") == 0);

        // sealed bids stay sealed until the due date/time that was sent with the RFQ
        bidsDueLocked = rfq && job.dataRFQMatrix.isLocked() && job.dataRFQMatrix.isOn("RequestSealed");
        if (bidsDueLocked) {
            jLSealed.setText("Sealed RFQ sent: the bids due date/time cannot be changed.");
            jLSealed.setForeground(Global.pastDueColor);
        }
        // Needed even after the setSelected calls: those fire only when the state actually
        // changes, and they ran before bidsDueLocked was known.
        refreshToggles();
    }

    /**
     * Enables the date of each pressed toggle and labels the toggles as Job_Panel_Schedule does.
     */
    private void refreshToggles() {
        // The bids date can be edited only when its toggle is pressed and the bids due row is not
        // locked. A locked row also disables the toggle itself.
        cDTSBidsDue.setEnabled(jTBBD.isSelected() && !bidsDueLocked);
        jTBBD.setEnabled(!bidsDueLocked);
        // Passes the released state (the inverse of the toggle) and whether no bids date is set.
        jTBBD.setText(job.getBidStatusText(!jTBBD.isSelected(), cDTSBidsDue.getDate() == null));

        jdcArtDue.setEnabled(jTBAD.isSelected());
        // Resets the editor background to white after each enable change, so enabled and disabled
        // editors look the same.
        jdcArtDue.getDateEditor().getUiComponent().setBackground(Color.white);
        jTBAD.setText(job.getDeadlineLabel(jTBAD.isSelected(), jdcArtDue.getDate()));

        jdcProofsDue.setEnabled(jTBPD.isSelected());
        jdcProofsDue.getDateEditor().getUiComponent().setBackground(Color.white);
        jTBPD.setText(job.getDeadlineLabel(jTBPD.isSelected(), jdcProofsDue.getDate()));

        jdcDeliveryDue.setEnabled(jTBDD.isSelected());
        jdcDeliveryDue.getDateEditor().getUiComponent().setBackground(Color.white);
        jTBDD.setText(job.getDeadlineLabel(jTBDD.isSelected(), jdcDeliveryDue.getDate()));
    }

    @Override
    public void saveData() {
        // Skipped in order mode and when locked, so a sent sealed due date/time keeps its stored
        // value.
        if (rfq && !bidsDueLocked) {
            job.setDateValue("NEEDQDATE", cDTSBidsDue.getDate());
            // Negated to follow the flag rule: a pressed toggle is stored as the value loadData
            // reads back as pressed (0).
            job.setByteValue("XNEEDQDATE", P3Util.byteVal(!jTBBD.isSelected()));
        }
        // Dates are written even when their toggle is released, so a disabled date keeps its
        // value.
        job.setDateValue("TOPRNDATE", jdcArtDue.getDate());
        job.setDateValue("PROOFDATE", jdcProofsDue.getDate());
        job.setDateValue("DUEDATE", jdcDeliveryDue.getDate());

        job.setByteValue("XTOPRNDATE", P3Util.byteVal(!jTBAD.isSelected()));
        job.setByteValue("XPROOFDATE", P3Util.byteVal(!jTBPD.isSelected()));
        job.setByteValue("XDUEDATE", P3Util.byteVal(!jTBDD.isSelected()));
    }
}
