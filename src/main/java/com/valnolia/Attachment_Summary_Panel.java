/*
 * Shows one attachment record and routes its buttons to the owning list panel: Open, Download and
 * View Log call the list panel directly, while Comment and Access let the record change itself and
 * are then redisplayed. setAttachmentRecord is the single point that fills the name and details
 * and switches all six buttons on or off, so a null record leaves every action disabled. Remove
 * has the list panel delete the file and reload its data. A resize listener lays the text and the
 * two button columns out again to fit the panel width.
 */
package com.valnolia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Detail panel under the FileBank list: the selected attachment's name and details
 * (comments, owner, link, dates, downloads, size, access) with buttons to open, download,
 * comment, change access, view the log of, or remove it.
 */
@SuppressWarnings("serial")
public class Attachment_Summary_Panel extends JPanel {
	static final int BTNW = 120;
	static final int BTNH = 22;

	Attachments_List_Panel listPanel;
	Attachment_Record record = null;

	JLabel jLName = new JLabel("", SwingConstants.LEFT);
	JScrollPane jSPDetails = new JScrollPane();
	JTextArea jTADetails = new JTextArea();
	JButton jBOpen = new JButton("Open");
	JButton jBDownload = new JButton("Download");
	JButton jBViewLog = new JButton("View Log");
	JButton jBComment = new JButton("Comment");
	JButton jBAccess = new JButton("Access");
	JButton jBRemove = new JButton("Remove");

	public Attachment_Summary_Panel(Attachments_List_Panel parListPanel) {
		// Null layout: every child is placed by absolute bounds here and moved by resize.
		super(null, false);
		listPanel = parListPanel;
		setBackground(Global.colorSearch);

		Global.p3init(jLName, this, true, Global.D12B, 500, 20, 5, 5);
		Global.p3init(jSPDetails, this, true, Global.D11P, 500, 95, 5, 28);
		Global.p3init(jTADetails, jSPDetails.getViewport(), true, Global.D11P);
		Global.p3init(jBOpen, this, true, Global.D11B, BTNW, BTNH, 520, 5);
		Global.p3init(jBDownload, this, true, Global.D11B, BTNW, BTNH, 520, 32);
		Global.p3init(jBViewLog, this, true, Global.D11B, BTNW, BTNH, 520, 59);
		Global.p3init(jBComment, this, true, Global.D11B, BTNW, BTNH, 645, 5);
		// The Access button takes Attachments_List_Panel.accessLevelsOn where the other components
		// pass true.
		Global.p3init(jBAccess, this, Attachments_List_Panel.accessLevelsOn, Global.D11B, BTNW, BTNH, 645, 32);
		Global.p3init(jBRemove, this, true, Global.D11B, BTNW, BTNH, 645, 59);
		jLName.setForeground(Global.colorSearchText);
		jSPDetails.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jSPDetails.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		Global.initTextAreaSettings(jTADetails, true, true, false, 8, Global.MARGINS2, null, null);

		// Open, Download and View Log skip the null check; they are only reachable when
		// setAttachmentRecord has enabled them for a record.
		jBOpen.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			listPanel.openAttachment(); }});
		jBDownload.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			listPanel.downloadAttachment(); }});
		jBViewLog.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			listPanel.viewLog(); }});
		jBComment.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			if (record == null) return;
			record.adjustComment(listPanel);
			// Redisplays the same record so the changed comment shows in the details text.
			setAttachmentRecord(record); }});
		jBAccess.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			if (record == null) return;
			record.adjustAccess(listPanel);
			setAttachmentRecord(record); }});
		jBRemove.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			if (record == null) return;
			listPanel.removeAttachment();
			// After removal the list is reloaded from its panel rather than this record being
			// cleared here.
			listPanel.refreshData(); }});

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				resize();
			}
		});
		// Starts in the empty state with every button disabled until the list selects a record.
		setAttachmentRecord(null);
	}

	/**
	 * shows the details of the record, or clears the panel for null
	 */
	public void setAttachmentRecord(Attachment_Record rec) {
		record = rec;
		boolean on = (rec != null);
		jLName.setText(on ? rec.getValue(Attachment_Record.FILENAME) : "No attachment selected");
		jTADetails.setText(on ? rec.getDetailsText() : "");
		// Moves the caret to the start so the details scroll back to the top for each new record.
		jTADetails.setCaretPosition(0);
		jBOpen.setEnabled(on);
		jBDownload.setEnabled(on);
		jBViewLog.setEnabled(on);
		jBComment.setEnabled(on);
		jBAccess.setEnabled(on);
		jBRemove.setEnabled(on);
		if (on) jBAccess.setToolTipText(rec.getAccessTipText());
	}

	private void resize() {
		final Dimension d = getSize();
		// The text column gets the width left after the two button columns and margins, at least
		// 100; a width of 800 gives 800 - 240 - 25 = 535.
		int textW = Math.max(d.width - 2 * BTNW - 25, 100);
		jLName.setSize(textW, 20);
		jSPDetails.setSize(textW, Math.max(d.height - 33, 20));
		// First button column starts 10 pixels right of the text (545 for width 800), the second
		// 135 pixels right (670), at y steps of 27.
		jBOpen.setLocation(textW + 10, 5);
		jBDownload.setLocation(textW + 10, 32);
		jBViewLog.setLocation(textW + 10, 59);
		jBComment.setLocation(textW + 15 + BTNW, 5);
		jBAccess.setLocation(textW + 15 + BTNW, 32);
		jBRemove.setLocation(textW + 15 + BTNW, 59);
		// Lays out the scroll pane again so its viewport follows the new size.
		jSPDetails.validate();
	}
}
