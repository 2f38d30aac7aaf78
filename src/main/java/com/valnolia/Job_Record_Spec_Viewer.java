package com.valnolia;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Read-only view of a job's specifications (Run Spec Check of the Job Manager):
 * the spec table built by JobSpecString, shown in a Job_Panel_Specs.
 * The caller makes it modal and visible.
 */
public class Job_Record_Spec_Viewer extends JDialog {
	Job_Record_Data job;
	Job_Panel_Specs jPSpecs;
	JPanel jPButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
	JButton jBClose = new JButton("Close");

	public Job_Record_Spec_Viewer(Job_Record_Master_Dialog jrmd, Job_Record_Data job, boolean modal) {
		super(jrmd, "Specification Check: " + job.toString(), modal);
		this.job = job;

		jPSpecs = new Job_Panel_Specs(jrmd);
		jPSpecs.job = job;
		jPSpecs.setBackground(Global.colorSearch);
		jPSpecs.jLTitle.setForeground(Global.colorSearchText);
		jPSpecs.jLTitle.setFont(Global.D14B);
		jPButtons.setBackground(Global.colorSearch);
		jBClose.setFont(Global.D11B);
		jPButtons.add(jBClose);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jPSpecs, BorderLayout.CENTER);
		getContentPane().add(jPButtons, BorderLayout.SOUTH);

		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		jPSpecs.loadData();
		setSize(440, 620);
		setLocationRelativeTo(jrmd);
	}
}
