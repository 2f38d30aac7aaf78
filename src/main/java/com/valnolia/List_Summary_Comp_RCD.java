/*
 * Shows one rate card in the collapsible summary strip, filling the owner and status rows and the
 * date rows of two small label/value tables, the notes and history tabs, and the activation
 * toggle. Editing notes follows a fixed cycle: gaining focus locks the record's file and rereads
 * it, and losing focus writes the notes back only if they changed, then unlocks. Toggling
 * activation locks, saves and unlocks in one step. After a write, both paths call scanRateCard on
 * the rate card table. Each handler returns early until setRateCard has supplied a non-null
 * record.
 */
package com.valnolia;

import java.awt.Cursor;

import javax.swing.Box;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class List_Summary_Comp_RCD extends List_Summary_Component {
	/**
	 * The record on display; null means nothing is selected, and every action handler then does
	 * nothing.
	 */
	Data_RateCard currentRateCard;
	/**
	 * Labels for column 0 of block1; the blank entries leave rows 2 to 5 without a label, and the
	 * array may not be longer than block1's six rows.
	 */
	String [] labels1 = {"Owner","Status","","","",""};
	String [] labels2 = {"Created","Bids Due","Valid From","Valid Until","",""};



		/**
		 * Runs after the superclass constructor, so the block arrays, hsa and the button column
		 * already in jPSummary exist; the calls below append the strut, lineA, block1, lineB and
		 * block2 in that left-to-right order after the buttons.
		 */
		public List_Summary_Comp_RCD() {
			for (int i=0;i<labels1.length;i++) {
				block1[i][0] = labels1[i];
			}
			for (int i=0;i<labels2.length;i++) {
				block2[i][0] = labels2[i];
			}
			jTBlock1 = new JTable(block1, hsa);
			jTBlock2 = new JTable(block2, hsa);
			jPSummary.add(Box.createHorizontalStrut(5));

			Global.p3init(lineA, jPSummary, false, Global.D10B, 1, 105, 1, 105, 1, 105, 0.5f);
			Global.p3init(jTBlock1, jPSummary, false, Global.D10B, 150, 105, 450, 105, 450, 105, 0.5f);
			Global.p3init(lineB, jPSummary, false, Global.D10B, 1, 105, 1, 105, 1, 105, 0.5f);
			Global.p3init(jTBlock2, jPSummary, false, Global.D10B, 150, 105, 450, 105, 450, 105, 1.0f);

		}


		/**
		 * A failed lock leaves the notes read-only, so later focus gains return at the editable
		 * check until a focus loss makes the area editable again.
		 */
		public void notesFocusGainedAction() {
			if (currentRateCard==null) return;
			if (!this.jTANotes.isEditable()) return;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (!currentRateCard.lockFile(this)) {
				this.jTANotes.setEditable(false);
			} else {
				// Rereading before showing the notes makes editing start from the saved text
				// rather than the copy loaded when the record was selected.
				this.currentRateCard.readFile(); // force update..
				this.jTANotes.setText(this.currentRateCard.getStringValue("NOTES"));
				this.jTANotes.setEditable(true);
			}
			setCursor(Cursor.getDefaultCursor());
			return;
		}


		/**
		 * Writes only while this record holds the lock, and only when the text differs from the
		 * stored NOTES value; it unlocks whenever the record was locked, and it always restores
		 * editability so the next focus gain tries to lock again.
		 */
		public void notesFocusLostAction() {
			if (currentRateCard==null) return;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (currentRateCard.isLocked()) {
				if (!this.jTANotes.getText().equals(this.currentRateCard.getStringValue("NOTES"))) {
					this.currentRateCard.setValue("NOTES", this.jTANotes.getText());
					this.currentRateCard.writeFile();
					// Rescans so the rate card table reflects the new notes.
					Data_TableRateCards.get_Pointer().scanRateCard(currentRateCard);
				}
				this.currentRateCard.unlockFile();
			}
			this.jTANotes.setEditable(true);
			setCursor(Cursor.getDefaultCursor());
		}




		/**
		 * If the lock fails, the toggle and its label are reset from the stored ACTIVE byte, which
		 * undoes the user's click; otherwise the selection is stored as 1 or 0, the history view
		 * is reloaded from the record, and the record is saved and unlocked.
		 */
		public void activeCheckAction() {
			if (currentRateCard==null) return;
			if (!jTBActive.isEnabled()) return;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (!currentRateCard.lockFile(this)) {
				boolean as = (this.currentRateCard.getbyteValue("ACTIVE")==1);
				jTBActive.setSelected(as);
				// The label names the action the button will take, so an active record (ACTIVE 1)
				// reads De-Activate.
				if (as) jTBActive.setText("De-Activate");
				else    jTBActive.setText("Re-Activate");
			} else {
				byte b = 0;
				if (jTBActive.isSelected()) b=1;
				currentRateCard.setbyteValue("ACTIVE",b);
				jTHist.loadHistory(currentRateCard.getStringValue("HISTORY"));
				currentRateCard.saveAndUnlock();
				Data_TableRateCards.get_Pointer().scanRateCard(currentRateCard);
			}
			setCursor(Cursor.getDefaultCursor());

		}



		/**
		 * With null, the title, notes and history are cleared and the tables hidden; otherwise
		 * every view is filled from the record. Both paths end in the shared visibility block
		 * below, driven by recLoaded.
		 */
		public void setRateCard(Data_RateCard ratecard) {
			currentRateCard = ratecard;

			if (currentRateCard==null) {
				jLSummaryTitle.setText("no record selected");
				jLSummaryTitle.setToolTipText("no record selected");
				jTANotes.setText("");
				jTHist.loadHistory("");
				jTPSummary.setVisible(false);
				jTBlock1.setVisible(false);
				jTBlock2.setVisible(false);
				recLoaded = false;
			} else {
				recLoaded = true;
				// The tabs appear only if the summary is expanded.
				jTPSummary.setVisible(jTBSummary.isSelected());
				jLSummaryTitle.setText(currentRateCard.toString());
				jTHist.loadHistory(currentRateCard.getStringValue("HISTORY"));
				jTANotes.setText(currentRateCard.getStringValue("NOTES"));
				// Moves the caret to the start so long notes open scrolled to the top.
				jTANotes.setCaretPosition(0);
				jTBActive.setVisible(true);
				boolean as = (currentRateCard.getbyteValue("ACTIVE")==1);
				jTBActive.setSelected(as);
				if (as) jTBActive.setText("De-Activate");
				else jTBActive.setText("Re-Activate");

				block1[0][1] = USER.getNetUserName(currentRateCard.getStringValue("OWNER")); // owner
				block1[1][1] = currentRateCard.getStatus();  // status

				block2[0][1] = new P3Date(P3Util.getFileCreationDate(currentRateCard.getFileName())).getExternalDate(); // created
				// The bids-due date from the RFQ template, followed by the record's LABEL_RFQ_DATE
				// text.
				block2[1][1] = USER.dateFormat(currentRateCard.getRFQTemplate().getBidsDueDateString())+" "+currentRateCard.getStringValue("LABEL_RFQ_DATE");
				block2[2][1] = USER.dateFormat(currentRateCard.getStringValue("VALIDFROM"));
				block2[3][1] = USER.dateFormat(currentRateCard.getStringValue("VALIDUNTIL"));

				// A new model makes JTable rebuild its columns, dropping widths and renderers, so
				// setUpTable must run again after each setModel.
				jTBlock1. setModel(new DefaultTableModel(block1, hsa));
				jTBlock2. setModel(new DefaultTableModel(block2, hsa)); // Initialize the individual tables
				setUpTable(jTBlock1);
				setUpTable(jTBlock2);

			}
			// The pieces that also need wideMode stay hidden in narrow layouts even when a record
			// is loaded; wideMode is the value from the last setSize.
			jTBActive.setVisible(recLoaded);
			jPSummary.setVisible(recLoaded);
			jTBlock1.setVisible(recLoaded);
			lineB.setVisible(recLoaded);
			jTBlock2.setVisible(recLoaded);
			lineA.setVisible(recLoaded && wideMode);
			jPSumBtns.setVisible(recLoaded && wideMode);
			jBOpen.setVisible(recLoaded && wideMode);
			jBCopy.setVisible(recLoaded && wideMode && showCopyButton);
			jPSummary.validate();
		}








}
