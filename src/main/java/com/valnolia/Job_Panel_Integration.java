package com.valnolia;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Accounting panel of the Order tab (Job_Panel_Order): shows the purchase order's
 * synchronization status with the external accounting package and submits the PO
 * through Accounting_Integration.syncPOAction. With QuickBooks it also selects the
 * QB Customer:Job the PO is booked to.
 */
public class Job_Panel_Integration extends JPanel {
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	Job_Panel_Order jpo;
	boolean adjusting = false;
	String custListed;	// the job customer the Customer:Job list was read for

	JLabel jLTitle = new JLabel(Accounting_Integration.getName() + " Purchase Order");
	JLabel jLExtJob = new JLabel(Accounting_Integration.getTLA() + " Customer:Job", SwingConstants.RIGHT);
	JComboBox jCBExtJob = new JComboBox();
	JLabel jLSyncStatus = new JLabel("", SwingConstants.CENTER);
	JLabel jLAcctPO = new JLabel("", SwingConstants.LEFT);
	JButton jBSync = new JButton("");
	JButton jBViewLog = new JButton("View " + Accounting_Integration.getTLA() + " Log");

	public Job_Panel_Integration(Job_Panel_Order jpo) {
		super(null);
		this.jpo = jpo;

		Global.p3init(jLTitle, this, true, Global.D12B, 365, 20, 5, 5);
		Global.p3init(jLExtJob, this, true, Global.D10P, 180, 20, 5, 25);
		Global.p3init(jCBExtJob, this, true, Global.D10P, 365, 20, 190, 25);
		Global.p3init(jLSyncStatus, this, true, Global.D11B, 180, 20, 5, 50);
		Global.p3init(jBSync, this, true, Global.D11B, 180, 20, 190, 50);
		Global.p3init(jBViewLog, this, true, Global.D10P, 180, 20, 375, 50);
		Global.p3init(jLAcctPO, this, true, Global.D10P, 365, 20, 5, 70);

		setBackground(Global.colorQB);
		setBorder(Global.BORDERS);
		jLSyncStatus.setBorder(Global.BORDERS);
		jBSync.setMargin(Global.MARGINS2);
		jBViewLog.setMargin(Global.MARGINS2);
		jCBExtJob.setEditable(false);
		jCBExtJob.setMaximumRowCount(25);

		if (!user.isUsingQBIntegration()) {
			jLExtJob.setVisible(false);
			jCBExtJob.setVisible(false);
			jBViewLog.setVisible(false);
		}

		jBSync.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				submitPOToExtAcct();
				setCursor(Cursor.getDefaultCursor());
			}
		});
		jBViewLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Accounting_Integration.showCommLog(jBViewLog);
			}
		});
		jCBExtJob.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				extJobAction();
				setCursor(Cursor.getDefaultCursor());
			}
		});

		// the status can change elsewhere (cost tab, other modes than QB): refresh when shown
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
					refreshSyncDisplay();
				}
			}
		});
	}

	public void loadData() {
		adjusting = true;
		if (user.isUsingQBIntegration()) {
			// the list is read from QB once per job customer, as in the project manager
			if (jCBExtJob.getItemCount() < 1 || !jpo.job.getStringValue("JOBDEPTNUM").equals(custListed)) {
				jCBExtJob.removeAllItems();
				setCustJobSelection();
			} else {
				jCBExtJob.setSelectedItem(jpo.job.getStringValue("QBCustJob"));
			}
		}
		adjusting = false;
		refreshSyncDisplay();
	}

	public void saveData() {
		if (!user.isUsingQBIntegration()) return;
		Object sel = jCBExtJob.getSelectedItem();
		if (sel == null || sel.equals(Accounting_Integration.getAddJobString())) return;
		// syncPOAction reads QBCustJob, the PO data check reads EXTJOB
		jpo.job.job_Record.setValue("QBCustJob", sel.toString());
		jpo.job.job_Record.setValue("EXTJOB", sel.toString());
	}

	public void refreshSyncDisplay() {
		Job_Record_Data job = jpo.job;
		if (job == null) return;
		int status = job.getExtAcctPOSync();
		jLSyncStatus.setText(Accounting_Integration.getExtAcctStatusLabel(status));
		jLSyncStatus.setForeground(Accounting_Integration.getSyncButtonColor(status));
		jBSync.setText(Accounting_Integration.getSyncButtonText(status));
		jBSync.setForeground(Accounting_Integration.getSyncButtonColor(status));
		jBSync.setVisible(Accounting_Integration.syncButtonVisible(status));
		// only an authorized order goes to the accounting package
		jBSync.setEnabled(job.order.isAuthorized() && !jpo.jrmd.isReadOnly);
		String acctPO = job.getStringValue("ACCTSYSPO");
		jLAcctPO.setText(acctPO.isEmpty() ? "" : Accounting_Integration.getTLA() + " PO Reference: " + acctPO);
	}

	/**
	 * Fills the QB Customer:Job list for the job's customer.
	 */
	private void setCustJobSelection() {
		String p3cust = custListed = jpo.job.getStringValue("JOBDEPTNUM");
		if (jpo.job.getCustomer() == null) {
			jCBExtJob.addItem("Job has no Customer");
			return;
		}
		Accounting_Integration.rebuildExtJobList(this, p3cust, jCBExtJob, jpo.job.getStringValue("QBCustJob"));
	}

	/**
	 * Stores the chosen Customer:Job, or adds a new QB job when the add entry is picked.
	 */
	private void extJobAction() {
		if (adjusting || !user.isUsingQBIntegration()) return;
		Object name = jCBExtJob.getSelectedItem();
		if (name == null) return;
		if (name.equals(Accounting_Integration.getAddJobString())) {
			if (!Accounting_Integration.open(this)) return;
			adjusting = true;
			String newjob = JOptionPane.showInputDialog(this,
					"Please enter the new " + Accounting_Integration.getName() + " Job Name",
					"New Job Name/Number Dialog", JOptionPane.QUESTION_MESSAGE);
			String p3cust = jpo.job.getStringValue("JOBDEPTNUM");
			if (newjob != null && newjob.length() > 0 && Accounting_Integration.addJob(this, p3cust, newjob)) {
				String newCustJob = jCBExtJob.getModel().getElementAt(1) + ":" + newjob;
				jpo.job.job_Record.setValue("QBCustJob", newCustJob);
				jpo.job.job_Record.setValue("EXTJOB", newCustJob);
				jCBExtJob.removeAllItems();
				Accounting_Integration.rebuildExtJobList(this, p3cust, jCBExtJob, newCustJob);
			} else {
				jCBExtJob.setSelectedItem(jpo.job.getStringValue("QBCustJob"));
			}
			adjusting = false;
			return;
		}
		saveData();
	}

	/**
	 * Sends (or for queue modes, queues/recalls) the purchase order to the accounting package.
	 */
	public boolean submitPOToExtAcct() {
		Job_Record_Data job = jpo.job;
		jpo.saveData();
		if (!Accounting_Integration.open(this)) return false;
		if (!Accounting_Integration.hasRequiredExtAcctPurchaseOrderData(this, job)) return false;
		boolean syncOK = Accounting_Integration.syncPOAction(this, job);
		job.save_Job_Record_File();
		refreshSyncDisplay();
		return syncOK;
	}
}
