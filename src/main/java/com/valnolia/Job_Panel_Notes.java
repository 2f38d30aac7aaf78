package com.valnolia;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Notes tab of Job_Panel_General: the job notes (MYNOTE) on top and, below them,
 * the panel Job_Panel_General places here as currentPanel (the RFQ suppliers before
 * the award, the order information after it), sized to fill the rest of the tab.
 */
public class Job_Panel_Notes extends JPanel {
	Job_Record_Data job;
	Job_Record_Master_Dialog jrmd;
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	JLabel jLTitle = new JLabel("Job Notes");
	JScrollPane jSPNotes = new JScrollPane();
	JTextArea jTANotes = new JTextArea();
	JPanel currentPanel = null;
	boolean notesLoaded = false;

	static final int NOTES_HEIGHT = 180;

	public Job_Panel_Notes(Job_Record_Master_Dialog jrmd) {
		super(null);
		job = jrmd.job;
		this.jrmd = jrmd;
		super.setBackground(Global.colorSelected);

		Global.p3init(jLTitle, this, true, Global.D14B, 380, 25, 5, 5);
		Global.p3init(jSPNotes, this, true, null, 380, NOTES_HEIGHT - 40, 5, 32);
		jSPNotes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPNotes.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jSPNotes.getViewport().add(jTANotes);

		Global.initTextAreaSettings(jTANotes, true, true, true, 8, Global.MARGINS2, null, user.getFontRegular());
	}

	// null layout: size the notes and the hosted panel whenever this panel is laid out
	@Override
	public void doLayout() {
		resizeComponents();
	}

	public void resizeComponents() {
		Dimension d = this.getSize();
		int tpcW = d.width - 10;
		if (tpcW > 800) tpcW = 800;
		jSPNotes.setSize(tpcW, NOTES_HEIGHT - 40);
		if (currentPanel != null && currentPanel.getParent() == this) {
			currentPanel.setBounds(0, NOTES_HEIGHT, d.width, Math.max(0, d.height - NOTES_HEIGHT));
		}
	}

	public void loadData() {
		if (job == null) return;
		jTANotes.setText(job.getStringValue("MYNOTE"));
		jTANotes.setCaretPosition(0);
		jTANotes.setEditable(!jrmd.isReadOnly);
		notesLoaded = true;
		revalidate();
	}

	public void saveData() {
		// nothing to store before the notes were shown, or on a read only job
		if (job == null || !notesLoaded || jrmd.isReadOnly) return;
		job.job_Record.setValue("MYNOTE", jTANotes.getText());
	}
}
