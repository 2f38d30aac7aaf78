/*
 * Edits a job's savings: order quantity, benchmark cost, actual cost and the resulting savings,
 * plus a savings category and a note. The two basis combos store their choice in the job record
 * and switch which price fields can be edited. Pressing Enter in a price field, or leaving it,
 * calls recalculateSavings. That method writes the field texts into the job record, has the job
 * recompute, and shows the job's savingsStart, savingsPri and savingsAmt again. loadData fills the
 * benchmark combo with BMOption entries built from the budget and from RFQ-matrix bids. Picking
 * one of these copies its value into the benchmark field.
 */
package com.valnolia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Job's Savings Panel.
 */
class Job_Panel_Savings extends JPanel {

	Data_User_Settings user = Data_User_Settings.get_Pointer(); 
	Job_Record_Data job;

	Job_Record_Master_Dialog jrmd;

	JLabel jLSave = new JLabel("Job Savings Calculation");
	JLabel jLSaveCat = new JLabel("Savings Category",SwingConstants.RIGHT);
	JComboBox jCBSave = new JComboBox(Data_Network.getListValuesAL(3).toArray());

	JScrollPane jSPSave = new JScrollPane();
	JTextArea jTASave = new JTextArea();

	JScrollPane jSPSaveCalc = new JScrollPane();
	//Savings Calculation components
	static String[] labels = new String[] { 
		"", "Planned/Historical Cost", "Average Bid",
		"Highest Bid", "Lowest Bid", "Order Amount",
		"Job Costing Amount"};

	JLabel jLQuantity = new JLabel("Job Order Quantity",SwingConstants.RIGHT);
	JLabel jLBenchmark = new JLabel("Benchmark",SwingConstants.RIGHT);
	JLabel jLBenchDesc = new JLabel("Benchmark cost source description");	 
	JLabel jLAmount = new JLabel("Actual",SwingConstants.RIGHT);
	JLabel jLFinalDesc = new JLabel("Actual cost source description");
	JLabel jLSavings = new JLabel("Savings Amount",SwingConstants.RIGHT);

	/**
	 * These starting benchmark choices are plain strings; loadData replaces them with BMOption
	 * entries that carry values.
	 */
	Object[] opsSaveBase1 = new Object[]{labels[1], labels[2], labels[3],"Other" };
	JComboBox jCBSaveBase1 = new JComboBox(opsSaveBase1);
	String[] opsSaveBase2 = new String[]{ labels[5], labels[6], "Other" };
	JComboBox jCBSaveBase2 = new JComboBox(opsSaveBase2);
	Util_Quantity_Field uqfQuantity = new Util_Quantity_Field(0,12);
	Util_Price_Field upfBenchmark = new Util_Price_Field(0.0,12);
	Util_Price_Field upfAmount = new Util_Price_Field(0.0,12);
	Util_Price_Field upfSavings = new Util_Price_Field(0.0,12);

	public Job_Panel_Savings(Job_Record_Master_Dialog jrmd) {// Parent panel: NULL Layout

		super(null); super.setBackground(Global.colorSelected);
		this.jrmd = jrmd; job = jrmd.job; 
		//**************************************************************************
		// Savings calculation fields
		Global.p3init(jLSave, this, true, Global.D14B, 310, 25, 5, 5);
		Global.p3init(jLQuantity, this, true, user.getFontBold(), 145, 20, 5, 40);
		Global.p3init(uqfQuantity, this, true, user.getFontRegular(), 60, 20, 155, 40);
		Global.p3init(jLBenchmark, this, true, user.getFontBold(), 145, 20, 5, 65);
		Global.p3init(upfBenchmark, this, true, user.getFontRegular(), 60, 20, 155, 65);
		Global.p3init(jCBSaveBase1, this, true, user.getFontRegular(), 165, 20, 220, 65);
		Global.p3init(jLBenchDesc, this, true, user.getFontRegular(), 230, 20, 390, 65);
		Global.p3init(jLAmount, this, true, user.getFontBold(), 145, 20, 5, 90);
		Global.p3init(upfAmount, this, true, user.getFontRegular(), 60, 20, 155, 90);
		Global.p3init(jCBSaveBase2, this, true, user.getFontRegular(), 165, 20, 220, 90);
		Global.p3init(jLFinalDesc, this, true, user.getFontRegular(), 230, 20, 390, 90);
		Global.p3init(jLSavings, this, true, user.getFontBold(), 145, 20, 5, 115);
		Global.p3init(upfSavings, this, true, user.getFontRegular(), 60, 20, 155, 115);
		// Savings category and note
		Global.p3init(jLSaveCat, this, true, user.getFontBold(), 145, 20, 5, 140);
		Global.p3init(jCBSave, this, true, user.getFontRegular(), 230, 20, 155, 140);
		// The text area is placed in the scroll pane's viewport, then the scroll pane is placed on
		// the panel with the same bounds.
		Global.p3init(jTASave, jSPSave.getViewport(), true, user.getFontRegular(), 380, 90, 5, 165);
		Global.p3init(jSPSave, this, true, user.getFontRegular(), 380, 90, 5, 165);
		
		jTASave.setMargin(Global.MARGINS2);
		jTASave.setWrapStyleWord(true); jTASave.setLineWrap(true);
		jSPSave.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPSave.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		//==============================================
		upfSavings.setEditable(false);
		// Quantity and savings stay read-only; the actual amount starts read-only and only
		// amountTypeChanged can unlock it.
		uqfQuantity.setEditable(false);
		jCBSaveBase2.setEditable(false);

		upfAmount.setEditable(false);
		jCBSaveBase1.addActionListener(new ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) {
				benchmarkTypeChanged();
			}
		});
		jCBSaveBase2.addActionListener(new ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) {
				amountTypeChanged();
			}
		});
		// Enter and focus loss both reformat the field and then recompute, so a typed price always
		// reaches the job record.
		upfBenchmark.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				upfBenchmark.setToDisplay();
				recalculateSavings();
			}
		});
		upfBenchmark.addFocusListener(new  FocusAdapter() { 
			public void focusLost(FocusEvent e) {
				upfBenchmark.setToDisplay();recalculateSavings(); 
			}
		});
		upfAmount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				upfAmount.setToDisplay();
				recalculateSavings();
			}
		});
		upfAmount.addFocusListener(new  FocusAdapter() { 
			public void focusLost(FocusEvent e) {
				upfAmount.setToDisplay();recalculateSavings(); 
			}
		});
	} 

	/**
	 * Stores the selection's text under SAVEBASE1, and if it is a BMOption, copies its value into
	 * the benchmark field. "Planned/Historical Cost" keeps the field editable, and exact "Average
	 * Bid" or "Highest Bid" lock it. Any other text, including suffixed labels such as "Average
	 * Bid: item" and values typed into the combo, makes both the combo and the field editable. It
	 * ends by recomputing savings.
	 */
	public void benchmarkTypeChanged() {
		Object sel =  jCBSaveBase1.getSelectedItem();
		if(sel == null) return;
		job.job_Record.setValue("SAVEBASE1", sel.toString());
		if(BMOption.class.isInstance(sel)) {
			double newVal = ((BMOption)sel).getVal();
			upfBenchmark.setValue(newVal);
		}
		if(sel.toString().equals(labels[1])) {  //"Planned/Historical Cost"
			jCBSaveBase1.setEditable(false);
			upfBenchmark.setEditable(true);
		}
		else if(sel.toString().equals(labels[2])) { //Average Bid
			jCBSaveBase1.setEditable(false);
			upfBenchmark.setEditable(false);	
		} else if(sel.toString().equals(labels[3])) { //Highest Bid
			jCBSaveBase1.setEditable(false);
			upfBenchmark.setEditable(false);				
		}
		else { //Other
			jCBSaveBase1.setEditable(true);
			upfBenchmark.setEditable(true);
		}
		recalculateSavings();
	}
	public void amountTypeChanged() {
		Object sel =  jCBSaveBase2.getSelectedItem();
		if(sel == null) return;
		job.job_Record.setValue("SAVEBASE2", sel.toString());
		// The items are plain Strings, so equals compares the text; any other value, typed or
		// "Other", unlocks the amount field.
		if(sel.equals(labels[5])) { //Order Amount
			jCBSaveBase2.setEditable(false);
			upfAmount.setEditable(false);	
		}
		else if(sel.equals(labels[6])) { //Job Costing Amount
			jCBSaveBase2.setEditable(false);
			upfAmount.setEditable(false);				
		}
		else //Other
		{  
			jCBSaveBase2.setEditable(true);
			upfAmount.setEditable(true);
		}
		recalculateSavings();
	}
	public void recalculateSavings() {

		// The current field texts are written first so the job computes from what the user typed.
		// The job's results then overwrite the fields, which reformats them.
		job.job_Record.setValue("FINALPRICE", upfAmount.getText());
		job.job_Record.setValue("PBUDGET", upfBenchmark.getText());
		job.job_Record.setValue("savingsAmt", upfSavings.getText());

		job.recalculateSavings();
		
		upfBenchmark.setValue(job.savingsStart);
		upfAmount.setValue(job.savingsPri);
		upfSavings.setValue(job.savingsAmt);        
	}
	public void setJob(Job_Record_Data job) {
		this.job = job;
		loadData();
	}
	public void loadData() { if(job == null) return;
		jTASave.setText(job.job_Record.getStringValue("SAVENOTE"));
		jTASave.setCaretPosition(0);
		try {
			String val = job.job_Record.getStringValue("SAVETYPE");
			jCBSave.setSelectedItem(val);
			// If the stored category is not in the list, the selection does not move to it, so the
			// value is appended and selected. A null selection throws an exception, which the
			// empty catch ignores.
			if(!jCBSave.getSelectedItem().equals(val)) {
				jCBSave.insertItemAt(val, jCBSave.getModel().getSize());
				jCBSave.setSelectedItem(val);
			}
		} catch(Exception e) {}
		opsSaveBase1 = getSavingsBenchmarkOptions(job);
		jCBSaveBase1.setModel(new DefaultComboBoxModel(opsSaveBase1));

		uqfQuantity.setValue((int)job.savingsQty);
		upfBenchmark.setValue(job.savingsStart);
		upfAmount.setValue(job.savingsPri);
		upfSavings.setValue(job.savingsAmt);
		// Making the combo editable lets job.sb1 be shown even when it matches no option. The
		// selection change then fires benchmarkTypeChanged, which sets the editability again.
		jCBSaveBase1.setEditable(true);
		jCBSaveBase1.setSelectedItem(job.sb1);
		jCBSaveBase2.setSelectedItem(job.sb2);
		upfBenchmark.setjob(job);
		upfAmount.setjob(job);
		upfSavings.setjob(job);
	}

	public void saveJobData() {  if(job == null) return;
		job.job_Record.setValue("SAVENOTE", jTASave.getText());
		job.job_Record.setValue("SAVETYPE", jCBSave.getSelectedItem());
		// Only the note and category are stored; the numeric fields are refreshed from the job's
		// computed values rather than saved from their text.
		uqfQuantity.setValue((int)job.savingsQty);
		upfBenchmark.setValue(job.savingsStart);
		upfAmount.setValue(job.savingsPri);
		upfSavings.setValue(job.savingsAmt);   
	}
	/**
	 * Returns options in this order: planned cost at job.budget, one average bid per item and F
	 * index, one highest bid per item and F index, then "Other" at job.budget. For example, 2
	 * items with 3 F entries each give 1+6+6+1 = 14 options.
	 */
	public Object[] getSavingsBenchmarkOptions(Job_Record_Data job) {
		ArrayList optsAL = new ArrayList();
		
		optsAL.add(new BMOption(labels[1], job.budget));
		int viCount =  job.dataRFQMatrix.vtm.getRowCount();
		// An empty matrix is treated as one item so that index 0 is still queried, giving at least
		// one average option and one highest option.
		if(viCount == 0) viCount = 1;
		String vlabel = "Average Bid";
		for(int v = 0; v < viCount; v++) { int qinx;
			int cboCount =  job.dataRFQMatrix.getFCount(v);
			
			// With one item the label stays "Average Bid". With several items it becomes "Average
			// Bid: <item>", and " - <F label>" is added when that item has more than one F entry.
			if(viCount > 1) {
				vlabel = "Average Bid: "+job.dataRFQMatrix.getVILabel(v);
				if(cboCount > 1) vlabel = vlabel+" - ";
			}
			// The bid values are taken at the matrix quantity index for the job's order quantity.
			qinx = job.dataRFQMatrix.getIndexForQuantity(v, job.ordQuantity);

			for(int f = 0; f < cboCount; f++) { String desc = vlabel;
				if(cboCount > 1) desc+=job.dataRFQMatrix.getFLabel(v,f);
				double aveBid = job.getAverageBidValue(v, qinx, f, false, -1, Global.quantityFormat.format(job.ordQuantity));
				optsAL.add(new BMOption(desc, aveBid));
			}        
		}
		vlabel = "Highest Bid";
		for(int v = 0; v < viCount; v++) {int qinx;
			int cboCount =  job.dataRFQMatrix.getFCount(v);
			if(viCount > 1) {
				vlabel = "Highest Bid: "+job.dataRFQMatrix.getVILabel(v);
				if(cboCount > 1) vlabel = vlabel+" - ";
			}
			qinx = job.dataRFQMatrix.getIndexForQuantity(v, job.ordQuantity);

			for(int f = 0; f < cboCount; f++) { String desc = vlabel;
				if(cboCount > 1) desc+=job.dataRFQMatrix.getFLabel(v,f);
				double hiBid = job.getHighestBidValue(v, qinx, f, -1);
				optsAL.add(new BMOption(desc, hiBid));
			}        
		}
		optsAL.add(new BMOption("Other", job.budget));
		
		return optsAL.toArray();
	}
	/**
	 * Pairs a label with a value: toString supplies the text that the combo displays and that gets
	 * stored as SAVEBASE1, and getVal supplies the price that gets copied into the benchmark
	 * field.
	 */
	class BMOption {
		private String label = "";private double value=0;
		public BMOption(String lbl, double val){ label = lbl; value = val;}    	
		public String toString() { return label;    }
		public double getVal() { return value;    }
	}
}
