package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Closes a job out when its status moves to Complete or Canceled: sets the
 * completion date and the new status, optionally sends the cancellation notice
 * (RFQ cancellation to the bidders, or order cancellation to the supplier) and
 * deactivates the job. Modal, shows itself from the constructor; the caller
 * disposes it and reloads the job manager.
 */
public class Job_CloseOut_Dialog extends JDialog {

	static Data_User_Settings user = Data_User_Settings.get_Pointer();
	Job_Record_Master_Dialog jrmd;
	Job_Record_Data job;
	byte newStatus;
	boolean canceling;
	boolean wasOrdered;

	JLabel jLTitle = new JLabel("");
	JLabel jLStatus = new JLabel("");
	JLabel jLCompDate = new JLabel("Completion Date", JLabel.RIGHT);
	JDateChooser jDCCompDate = new JDateChooser(null, Global.simpleMySQLDateFormat.toPattern());
	JCheckBox jCXNotice = new JCheckBox("");
	JCheckBox jCXDeactivate = new JCheckBox("Set the Job to Inactive");
	JButton jBCloseOut = new JButton("");
	JButton jBCancel = new JButton("Cancel");

	//*********************************************************************************
	//
	//                            Constructor:  Job_CloseOut_Dialog
	//
	//*********************************************************************************
	public Job_CloseOut_Dialog(Job_Record_Master_Dialog jrmd, byte newStatus) {
		super(jrmd, "Job Close Out");
		super.setLayout(null);
		this.jrmd = jrmd;
		this.job = jrmd.job;
		this.newStatus = newStatus;

		Byte oldStatus = job.getbyteValue("JOBSTATUS");
		// Any status other than Canceled closes the job out as Complete.
		canceling = Util_JobStatus.CANCELED.equals(newStatus);
		// An order cancellation needs both an ordered old status and a winning bid; without a
		// winner the RFQ notice is offered instead.
		wasOrdered = Util_JobStatus.isOrdered(oldStatus) && job.getWinningBidRecord() != null;
		String action = canceling ? "Cancel" : "Complete";

		Container cp = super.getContentPane();
		Global.p3init(jLTitle, cp, true, Global.D14B, 385, 20, 5, 5);
		Global.p3init(jLStatus, cp, true, Global.D11P, 385, 20, 5, 30);
		Global.p3init(jLCompDate, cp, true, Global.D11B, 120, 20, 5, 60);
		Global.p3init(jDCCompDate, cp, true, Global.D11P, 120, 20, 130, 60);
		Global.p3init(jCXNotice, cp, true, Global.D11B, 385, 20, 5, 90);
		Global.p3init(jCXDeactivate, cp, true, Global.D11B, 385, 20, 5, 110);
		Global.p3init(jBCloseOut, cp, true, Global.D11B, 295, 20, 5, 145);
		Global.p3init(jBCancel, cp, true, Global.D11B, 80, 20, 305, 145);

		jLTitle.setText(action + " Job: " + job.toString());
		jLStatus.setText("Job Status changes from " + Util_JobStatus.getStatus(oldStatus)
				+ " to " + Util_JobStatus.getStatus(newStatus));
		jBCloseOut.setText(action + " Job");

		Date compDate = job.getDateValue("COMPDATE");
		// An empty completion date is shown as today; a stored one is kept.
		jDCCompDate.setDate(compDate == null ? new Date() : compDate);

		// a notice goes to the supplier of a live order, or to the bidders of a sent RFQ
		if (canceling && wasOrdered) {
			jCXNotice.setText("Send an Order Cancellation Notice to the Supplier");
		} else if (canceling && job.getDateValue("RFQSENT") != null) {
			jCXNotice.setText("Send an RFQ Cancellation Notice to the Suppliers");
		} else {
			jCXNotice.setVisible(false);
		}
		// The notice is ticked whenever it applies; a hidden box stays unticked, so closeOut never
		// sends it.
		jCXNotice.setSelected(jCXNotice.isVisible());
		// Deactivation is ticked unless the stored setting is exactly "false".
		jCXDeactivate.setSelected(!user.getGeneralSetting("CloseOutDeactivate").equals("false"));

		jBCloseOut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				closeOut();
			}
		});

		jBCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel only hides the dialog; the job is left unchanged.
				setVisible(false);
			}
		});

		super.setSize(410, 210);
		super.setLocationRelativeTo(jrmd);
		super.setResizable(false);
		super.setModal(true);
		// The dialog is modal, so this call does not return until the dialog is hidden.
		super.setVisible(true);
	}

	//*********************************************************************************
	//
	//                           closeOut
	//
	//*********************************************************************************
	private void closeOut() {
		// the date is set first so that the status change logs it; it is restored when the change fails
		Date oldCompDate = job.getDateValue("COMPDATE");
		Date compDate = jDCCompDate.getDate();
		// A cleared date chooser leaves the stored completion date as it is.
		if (compDate != null) {
			job.setDateValue("COMPDATE", compDate);
		}
		try {
			job.setAndLogJobStatusChange(newStatus);
		} catch (Exception jse) {
			job.setDateValue("COMPDATE", oldCompDate);
			JOptionPane.showMessageDialog(this, "Cannot modify Job Status\nReason: " + jse.getMessage());
			return;
		}
		// Only a successful status change hides the dialog; on failure it stays open for another
		// try.
		setVisible(false);

		// the notice is sent while the job is still active
		if (jCXNotice.isVisible() && jCXNotice.isSelected()) {
			job.sendCancelJobEmail(jrmd, wasOrdered);
		}
		// The deactivate choice is remembered for the next close-out, even when it is not applied.
		user.setGeneralSetting("CloseOutDeactivate", jCXDeactivate.isSelected() + "");
		// Only an active job (JOBACT 1) is deactivated.
		if (jCXDeactivate.isSelected() && job.getbyteValue("JOBACT") == 1) {
			job.setActiveStatus(jrmd, false, false);
		}
	}
}
