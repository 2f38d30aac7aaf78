/*
 * Lets the owner of a job pick the winning supplier and choose follow-up actions, then carries
 * them out. awardThisJob refuses non-owners and jobs without bidders, then builds the dialog and
 * blocks on it modally. The constructor fills the supplier list and presets the check boxes from
 * stored general settings. Only if the Award button was pressed and awardJobToBidder succeeds are
 * the chosen emails sent, the status changed and, if asked, the choices stored. The dialog is
 * disposed whether or not the job was awarded.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Job_Award_Dialog extends JDialog {

	static Data_User_Settings user = Data_User_Settings.get_Pointer();
	JComboBox jCBBidders = new JComboBox();
	JLabel jLBidders = new JLabel("Select Winning Supplier");
	JCheckBox jCXStatus = new JCheckBox("Change Job Status to Awarded");
	JCheckBox jCXWinEM = new JCheckBox("Send Email to the Winning Supplier");
	JCheckBox jCXLoseEM = new JCheckBox("Send Email to the Unsuccessful Suppliers");
	JCheckBox jCXExcNB = new JCheckBox("Exclude Suppliers with no bid.");
	JCheckBox jCXRemember = new JCheckBox("Remember choices for next time.");
	JButton jBAward = new JButton("Award Job");
	JButton jBCancel = new JButton("Cancel");
	/**
	 * Set only by the Award button; Cancel or closing the window leaves it false, so awardThisJob
	 * just disposes the dialog.
	 */
	boolean awarded = false;
	Job_Record_Data job;

	//*********************************************************************************
	//
	//                            Constructor:  Job_Award_Dialog
	//
	//*********************************************************************************
	private Job_Award_Dialog(Component c, Job_Record_Data job, int preselection) {
		super(Global.getParentWindow(c),"Job Award Dialog"); 
		super.setLayout(null);
		this.job = job;
		// Replaces the empty combo box from the field initializer with one holding the job's bids,
		// before it is placed on the content pane.
		jCBBidders = new JComboBox(job.bidder_List.toArray());
		Container cp = super.getContentPane();
		Global.p3init(jLBidders, cp, true, Global.D12B, 385, 20, 5, 5);
		Global.p3init(jCBBidders, cp, true, Global.D11B, 385, 20, 5, 25);
		Global.p3init(jCXStatus, cp, true, Global.D11B, 385, 20, 5, 50);
		Global.p3init(jCXWinEM, cp, true, Global.D11B, 385, 20, 5, 70);
		Global.p3init(jCXLoseEM, cp, true, Global.D11B, 385, 20, 5, 90);
		Global.p3init(jCXExcNB, cp, true, Global.D11B, 385, 20, 25, 110);
		Global.p3init(jCXRemember, cp, true, Global.D10P, 385, 20, 5, 140);
		Global.p3init(jBAward, cp, true, Global.D11B, 295, 20, 5, 165);
		Global.p3init(jBCancel, cp, true, Global.D11B, 80, 20, 305, 165);
		// A negative preselection falls back to the first bidder; awardThisJob has already ensured
		// the list is not empty, and the index must stay below its size.
		if(preselection<0) preselection = 0;
		jCBBidders.setSelectedIndex(preselection);
		// Each option is checked unless its stored setting is exactly "false", so "true" and an
		// empty value both check it.
		jCXWinEM.setSelected(!user.getGeneralSetting("SendWinEM").equals("false"));
		jCXLoseEM.setSelected(!user.getGeneralSetting("SendLoseEM").equals("false"));
		jCXExcNB.setSelected(!user.getGeneralSetting("ExcludeNoBids").equals("false"));
		jCXStatus.setSelected(!user.getGeneralSetting("StatusToAwarded").equals("false"));
		// With a single bidder there are no unsuccessful suppliers, so the loser options are
		// hidden and cleared; hiding them also stops their remembered settings from being
		// overwritten.
		if(job.bidder_List.size()<2) {
			jCXLoseEM.setVisible(false);
			jCXLoseEM.setSelected(false);
			jCXExcNB.setVisible(false);
			jCXExcNB.setSelected(false);
		}
		// The status option is offered only while the job's current status counts as pre-award.
		if(!Util_JobStatus.isPreAward(job.getbyteValue("JOBSTATUS"))) {
			jCXStatus.setVisible(false);
			jCXStatus.setSelected(false);
		}

        jBAward.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { 
            	awarded = true;
            	closeWindow(); 
            }
        });

        jBCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { 
            	closeWindow(); 
                }
        });
		
		super.setSize(410,230);
		super.setLocationRelativeTo(c);
		super.setResizable(false);
	}


	//*********************************************************************************
	//
	//                           private  closeWindow
	//
	//*********************************************************************************
	private void closeWindow() {
		// Hiding the modal dialog makes the blocked setVisible call in awardThisJob return.
		setVisible(false);
	}


	//*********************************************************************************
	//
	//                           awardThisJob
	//
	//*********************************************************************************
	public static void awardThisJob(Component c, Job_Record_Data job, int preselection) {
		// Any owner-rights value other than 0 is refused before the dialog is built.
		if(job.getOwnerRights()!=0) {
            JOptionPane.showMessageDialog(c,
                    "You are not the owner of this job.\n" +
                    "Only the owner can perform this function.\n",
                    "Not Owner", JOptionPane.ERROR_MESSAGE);
            return;
		}
		if (job.bidder_List.size()<1) {
            JOptionPane.showMessageDialog(c,
                    "You need to select at least one supplier\n" +
                    "before you can Award the job.\n",
                    "No Suppliers Error", JOptionPane.ERROR_MESSAGE);
            return;
		}
		Job_Award_Dialog jad = new Job_Award_Dialog(c, job, preselection);
		jad.setModal(true);
		jad.setVisible(true);
		// The award step can refuse the chosen bid; when it returns false, no email, status change
		// or stored setting follows.
		if(jad.awarded)
			if (jad.job.awardJobToBidder(c, 
							(Data_RFQ_Bid) jad.jCBBidders.getSelectedItem())) {
				if(jad.jCXWinEM.isSelected()) 
					jad.job.emailReport(Global.getParentWindow(c), 2004, null, null, "");
				if(jad.jCXLoseEM.isSelected()) {
					String recipients = "";
					// An empty recipients string is passed when suppliers with no bid are not
					// excluded.
					if(jad.jCXExcNB.isSelected()) recipients="ExcludeNoBids";
					jad.job.emailReport(Global.getParentWindow(c), 2005, null, null, recipients);
				}
				if(jad.jCXStatus.isSelected()) {
					try {
						// A failed status change is ignored, so the remembered settings are still
						// saved afterwards.
						job.setAndLogJobStatusChange(Util_JobStatus.AWARDED);
					} catch (Exception e) {}
				}
				// Choices are stored as "true" or "false" text, which the constructor reads back
				// by comparing with "false"; hidden options keep their earlier stored value.
				if(jad.jCXRemember.isSelected()) {
					user.setGeneralSetting("SendWinEM", jad.jCXWinEM.isSelected() + "");
					if(jad.jCXLoseEM.isVisible()) 
						user.setGeneralSetting("SendLoseEM", jad.jCXLoseEM.isSelected() + "");
					if(jad.jCXExcNB.isVisible()) 
						user.setGeneralSetting("ExcludeNoBids", jad.jCXExcNB.isSelected() + "");
					if(jad.jCXStatus.isVisible()) 
						user.setGeneralSetting("StatusToAwarded", jad.jCXStatus.isSelected() + "");
				}
			}		
		// Reached on every path past the two checks, whether the job was awarded or not.
		jad.dispose();
	}
}
