/*
 * A Swing panel for one job's supplier rating, savings figures and notes, laid out in four
 * bordered sub-panels. loadJob copies a Job_Record_Data into the widgets and rebuilds the
 * benchmark choices from the job's bid matrix. saveJobData writes the two notes, the rating index
 * and the savings category back into job.job_Record. Between those calls, changing either basis
 * combo or the benchmark or actual price field pushes the shown values into the record, calls
 * job.recalculateSavings and shows the job's computed figures. loadJob must get a job before any
 * of those handlers run, because they use job without checking it.
 */
package com.valnolia;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class Job_Notes_Panel extends JPanel {
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	/**
	 * Set only by loadJob; every savings handler and saveJobData read and write through its
	 * job_Record.
	 */
	Job_Record_Data job;
	Insets insets = new Insets(2,2,2,2);
	JLabel jLRate = new JLabel("Job Rating");
	JLabel jLSupplier = new JLabel("");
	/**
	 * Rating choices are fetched once at construction and only the selected index is stored with
	 * the job, so the list order has to stay the same between save and load.
	 */
	JComboBox jCBRate = new JComboBox(Data_Network.getListValuesAL(31).toArray());
	JScrollPane jSPRate = new JScrollPane();
	JTextArea jTARate = new JTextArea();

	JLabel jLSave = new JLabel("Job Savings");
	JLabel jLSaveCat = new JLabel("Savings Category",SwingConstants.RIGHT);
	JComboBox jCBSave = new JComboBox(Data_Network.getListValuesAL(3).toArray());
	JScrollPane jSPSave = new JScrollPane();
	JTextArea jTASave = new JTextArea();
	JScrollPane jSPSaveCalc = new JScrollPane();
	/**
	 * Fixed option texts; benchmarkTypeChanged and amountTypeChanged compare the selected item's
	 * text with entries 1 to 3 and 5 to 6 to decide which fields the user may edit.
	 */
	static String labels[] = {
		"",
		"Planned/Historical Cost",
		"Average Bid",
		"Highest Bid",
		"Lowest Bid",
		"Order Amount",
		"Job Costing Amount"
	};
	JLabel jLQuantity = new JLabel("Job Order Quantity",SwingConstants.RIGHT);

	JLabel jLBenchmark = new JLabel("Benchmark",SwingConstants.RIGHT);
	JLabel jLAmount = new JLabel("Actual",SwingConstants.RIGHT);
	JLabel jLSavings = new JLabel("Savings Amount",SwingConstants.RIGHT);
	//default options until a job is loaded
	Object opsSaveBase1[] = {
		labels[1], 
		labels[2], 
		labels[3], 
		"Other"
	};
	/**
	 * loadJob replaces this model with the BMOption items from getSavingsBenchmarkOptions, which
	 * carry the benchmark values.
	 */
	JComboBox jCBSaveBase1 = new JComboBox(opsSaveBase1);
	
	String opsSaveBase2[] = {
		labels[5], 
		labels[6], 
		"Other"
	};
	JComboBox jCBSaveBase2 = new JComboBox(opsSaveBase2);
	Util_Quantity_Field uqfQuantity = new Util_Quantity_Field(0,12);
	
	Util_Price_Field upfBenchmark = new Util_Price_Field(0.00,12);
	Util_Price_Field upfAmount = new Util_Price_Field(0.00,12);
	Util_Price_Field upfSavings = new Util_Price_Field(0.00,12);

	JPanel jPSavings = new JPanel(null,true);
	JPanel jPRatings = new JPanel(null,true);
	JPanel jPNotes = new JPanel(null,true);
	JPanel jPHist = new JPanel(null,true);

	Util_Price_Field jTFBudgetPlan = new Util_Price_Field(0.00,15);
	Util_Price_Field jTFBudgetAct = new Util_Price_Field(0.00,15);
	JLabel jlabel_budget = new JLabel ("Budget Amount");
	JButton jBRecord = new JButton("Record Plan");
	Job_Record_Master_Dialog jrmd = null;
	public Job_Notes_Panel(Job_Record_Master_Dialog injrmd) {
		// Null layout with double buffering, so no layout manager sizes the children and each one
		// must be sized and placed explicitly.
		super(null,true);
		jrmd = injrmd;
		Global.p3init(jPNotes,this,true,Global.D12B,380,125,6,5);
		Global.p3init(jPRatings,this, true,Global.D12B,380,90,6,130);
		Global.p3init(jPSavings,this, true,Global.D12B,380,240,6,220);
		Global.p3init(jPHist,this, true,Global.D12B,380,215,392,5);
		jPSavings.setBorder(Global.border);
		jPRatings.setBorder(Global.border);
		jPNotes.setBorder(Global.border);
		jPHist.setBorder(Global.border);
		Global.p3init(jLRate				,jPRatings ,true,Global.D12B,140, 15, 5, 5);
		Global.p3init(jLSupplier		,jPRatings ,true,Global.D11P,190, 22, 0,20);
		Global.p3init(jCBRate				,jPRatings ,true,Global.D11P,188, 20,190,20);

		Global.p3init(jTARate				,jSPRate.getViewport(), true, Global.D11P,380,50,0,40);
		Global.p3init(jSPRate				,jPRatings ,true,Global.D11P,380, 50,0,40);

		jLSupplier.setBorder(Global.border);
		// The notes wrap at word boundaries inside a fixed-width scroll pane, so only vertical
		// scrolling is offered.
		jSPRate.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		jSPRate.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jTARate.setMargin(insets);
		jTARate.setWrapStyleWord(true);
		jTARate.setLineWrap(true);

		Global.p3init(jLSave					,jPSavings,true,Global.D12B,100, 15, 5,  5);
		
		Global.p3init(jLQuantity			,jPSavings,true,Global.D12B,310, 20, 0, 25);
		Global.p3init(jLBenchmark			,jPSavings,true,Global.D10P, 75, 20, 0, 50);
		Global.p3init(jLAmount				,jPSavings,true,Global.D10P, 75, 20, 0, 75);
		Global.p3init(jLSavings				,jPSavings,true,Global.D12B,310, 20, 0,100);
		Global.p3init(jCBSaveBase1		,jPSavings,true,Global.D10P,230,20,80,50);
		Global.p3init(jCBSaveBase2		,jPSavings,true,Global.D10P,230,20,80,75);
		Global.p3init(uqfQuantity		,jPSavings,true,Global.D10P, 60, 20,315, 25);
		Global.p3init(upfBenchmark		,jPSavings,true,Global.D10P, 60, 20,315, 50);
		Global.p3init(upfAmount			,jPSavings,true,Global.D10P, 60, 20,315, 75);
		Global.p3init(upfSavings		,jPSavings,true,Global.D10P, 60, 20,315,100);

		Global.p3init(jLSaveCat				,jPSavings,true,Global.D11P,145, 20, 0,125);
		Global.p3init(jCBSave					,jPSavings,true,Global.D11P,225, 19,150,125);
		Global.p3init(jTASave					,jSPSave.getViewport(), true, Global.D10P,380,90,0,150);
		Global.p3init(jSPSave					,jPSavings,true,Global.D10P,380, 90,0,150);
		jTASave.setMargin(insets);
		jTASave.setWrapStyleWord(true);
		jTASave.setLineWrap(true);
		jSPSave.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		jSPSave.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		upfSavings.setEditable(false);  //always calculate
		uqfQuantity.setEditable(false); //always programmatic
		jCBSaveBase2.setEditable(false);//two benchmarks and "other," which is editable
		upfAmount.setEditable(false);   //two benchmarks and "other," which is editable
		// Any change of selection fires these listeners, including the setSelectedItem calls in
		// loadJob.
		jCBSaveBase1.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				benchmarkTypeChanged();
			}
		});
		jCBSaveBase2.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				amountTypeChanged();
			}
		});
		// Enter and loss of focus both reformat the typed price and rerun the calculation, so an
		// edit counts even when the user tabs away without pressing Enter.
		upfBenchmark.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(ActionEvent e) {upfBenchmark.setToDisplay(); recalculateSavings();}
		});
		upfBenchmark.addFocusListener(new java.awt.event.FocusAdapter() { 
			public void focusLost(FocusEvent e) {upfBenchmark.setToDisplay(); recalculateSavings();}
		});
		upfAmount.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(ActionEvent e) {upfAmount.setToDisplay(); recalculateSavings();}
		});
		upfAmount.addFocusListener(new java.awt.event.FocusAdapter() { 
			public void focusLost(FocusEvent e) {upfAmount.setToDisplay(); recalculateSavings();}
		});
}
	/**
	 * Stores the chosen label as SAVEBASE1 and, when the item is a BMOption, copies its value into
	 * the benchmark field before recalculating. Planned cost and free-form choices leave the
	 * benchmark editable, while the fixed bid benchmarks lock it. Example: choosing "Highest Bid"
	 * with value 1250.00 sets the field to 1250.00, locks it, and recalculateSavings then stores
	 * that value as PBUDGET.
	 */
	public void benchmarkTypeChanged() {
		Object sel = jCBSaveBase1.getSelectedItem();
		if(sel == null) return;
		if(sel != null) {
			job.job_Record.setValue("SAVEBASE1",sel.toString()); //save regardless
			// Items typed into the editable combo are not BMOptions, so the benchmark field keeps
			// its current value.
			if(BMOption.class.isInstance(sel)) {
				double newVal = ((BMOption)sel).getVal();
				upfBenchmark.setValue(newVal);
			}
		}
		if (sel.toString().equals(labels[1])) {
			//labels[1] = historical/planned cost
			jCBSaveBase1.setEditable(false);
			upfBenchmark.setEditable(true);
		} 
		else if (sel.toString().equals(labels[2])) {
			//labels[2] = average bid
			jCBSaveBase1.setEditable(false);
			upfBenchmark.setEditable(false);
		} 
		else if (sel.toString().equals(labels[3])) {
			//labels[3] = highest bid
			jCBSaveBase1.setEditable(false);
			upfBenchmark.setEditable(false);
		} 
		else {
			//any other option, including "Other"
			jCBSaveBase1.setEditable(true);
			upfBenchmark.setEditable(true);
		}
		recalculateSavings();
	}
	/**
	 * Works like benchmarkTypeChanged but for the actual amount. It stores the chosen text as
	 * SAVEBASE2, unlocks the amount field only for entries other than order amount and job costing
	 * amount, and recalculates. Its options are plain strings, so no value is copied into the
	 * field.
	 */
	public void amountTypeChanged() {
		Object sel = jCBSaveBase2.getSelectedItem();
		if(sel == null) return;
		if(sel != null)
			job.job_Record.setValue("SAVEBASE2",sel.toString()); //save regardless
		if (sel.equals(labels[5])) {
			//labels[5] = order amount
			jCBSaveBase2.setEditable(false);
			upfAmount.setEditable(false);
		} 
		else if (sel.equals(labels[6])) {
			//labels[6] = job costing amount
			jCBSaveBase2.setEditable(false);
			upfAmount.setEditable(false);
		} 
		else {
			//"other", editable
			jCBSaveBase2.setEditable(true);
			upfAmount.setEditable(true);
		}
		recalculateSavings();
	}
	/**
	 * The shown values are written first so that job.recalculateSavings sees any typed edits; the
	 * three fields are then refilled from the job, so the savings field always ends up showing
	 * job.savingsAmt.
	 */
	public void recalculateSavings () {
		//set job entries based on display before recalc
		job.job_Record.setValue("FINALPRICE",upfAmount.getText());
		job.job_Record.setValue("PBUDGET",upfBenchmark.getText());
		job.job_Record.setValue("savingsAmt",upfSavings.getText());
		job.recalculateSavings();
		upfBenchmark.setValue(job.savingsStart);
		upfAmount.setValue(job.savingsPri);
		upfSavings.setValue(job.savingsAmt);
	}
	/**
	 * A null input clears job and leaves the widgets showing the previous job's values.
	 */
	public void loadJob(Job_Record_Data input) {
		job = input;				
		if(job == null) return;
		//set all the edit boxes
		jTASave.setText(job.job_Record.getStringValue("SAVENOTE"));
		jTASave.setCaretPosition(0);
		jTARate.setText(job.job_Record.getStringValue("SUPNOTE"));
		jTARate.setCaretPosition(0);
		try {
			// A saved category that is not in the list is appended and selected so it still shows;
			// any exception here is ignored and loading goes on.
			String val = job.job_Record.getStringValue("SAVETYPE");
			jCBSave.setSelectedItem(val);
			if(!jCBSave.getSelectedItem().equals(val)) { //need to show new value
				jCBSave.insertItemAt(val,jCBSave.getModel().getSize());
				jCBSave.setSelectedItem(val);
			}
		} catch(Exception e) { }
		/*
		 * rebuild the benchmark options for this job and set the boxes and text fields
		 */
		opsSaveBase1 = getSavingsBenchmarkOptions(job);
      // A new DefaultComboBoxModel starts with its first entry, the planned cost, selected until
      // job.sb1 is applied below.
      jCBSaveBase1.setModel(new DefaultComboBoxModel(opsSaveBase1));

		uqfQuantity.setValue((int)job.savingsQty);
		upfBenchmark.setValue(job.savingsStart);
		upfAmount.setValue(job.savingsPri);
		upfSavings.setValue(job.savingsAmt);

		// JComboBox accepts a selection that is not in its model only while editable, so this lets
		// a saved label that matches no option still show; benchmarkTypeChanged then resets
		// editability for that label.
		jCBSaveBase1.setEditable(true);
		// Each setSelectedItem fires the combo's action listener, so these two lines run
		// benchmarkTypeChanged and amountTypeChanged, which write the field values set above back
		// to the record and recalculate.
		jCBSaveBase1.setSelectedItem(job.sb1); //initial display is taken from the job
		jCBSaveBase2.setSelectedItem(job.sb2);
		try {
			// An index outside the list makes setSelectedIndex throw; that is ignored and the
			// previous rating stays selected.
			jCBRate.setSelectedIndex(job.job_Record.getbyteValue("SUPRATE"));
		} catch(Exception e) { }
		Data_RFQ_Bid brec = job.getWinningBidRecord();
		if (brec != null) {
			// Shows the winning bidder's BDNAME, or a placeholder while no bid has won.
			jLSupplier.setText(""+brec.getStringValue("BDNAME"));
		} 
		else {
			jLSupplier.setText("Job Not Yet Awarded");
		}

		upfBenchmark.setjob(job);
		upfAmount.setjob(job);
		upfSavings.setjob(job);
	}
	/**
	 * Writes only the notes, rating and category, because the change handlers already store the
	 * savings figures and basis labels.
	 */
	public void saveJobData() {
		if(job == null) return;
		job.job_Record.setValue("SUPNOTE",jTARate.getText());
		job.job_Record.setValue("SAVENOTE",jTASave.getText());
		// Stored as a byte to match getbyteValue in loadJob; with nothing selected the index -1 is
		// stored and reloads as no selection.
		job.job_Record.setValue("SUPRATE",new Byte((byte)jCBRate.getSelectedIndex()));
		job.job_Record.setValue("SAVETYPE",jCBSave.getSelectedItem());
	}
	
	/**
	 * Builds the benchmark list in a fixed order: planned cost from job.budget, one average bid
	 * for each bid row and billing option at the order quantity, the same set for highest bid,
	 * then "Other" starting at job.budget. Example: two rows with two options and one option give
	 * 1 + 3 + 3 + 1 = 8 entries, labelled like "Average Bid: A - B" for rows with several options
	 * and "Average Bid: A" otherwise.
	 */
	public Object[] getSavingsBenchmarkOptions(Job_Record_Data job) {
		ArrayList<BMOption> optsAL = new ArrayList<BMOption>();
		optsAL.add(new BMOption(labels[1], job.budget));
		int viCount = job.dataRFQMatrix.vtm.getRowCount();
		if(viCount == 0)viCount = 1; //always consider 0 when blank as 1 bid row
		int cboCount,v,f,qinx;
		String desc, vlabel = "Average Bid";
		double aveBid;
		for (v=0;v<viCount;v++) {
			cboCount = job.dataRFQMatrix.getFCount(v);
			if(viCount>1) {
				vlabel = "Average Bid: "+job.dataRFQMatrix.getVILabel(v);
				if(cboCount > 1)vlabel += " - ";//allow room for billing option
			}
			// Finds the matrix column for the job's order quantity once and uses it for every
			// option in this row.
			qinx = job.dataRFQMatrix.getIndexForQuantity(v,job.ordQuantity);
			for(f=0;f<cboCount;f++) {
				desc = vlabel;
				if(cboCount>1) 
					desc += job.dataRFQMatrix.getFLabel(v,f);
				aveBid = job.getAverageBidValue(v,qinx,f,false,-1,Global.quantityFormat.format(job.ordQuantity));
				optsAL.add(new BMOption(desc,aveBid));
			}
		}
		vlabel = "Highest Bid";
		for (v=0;v<viCount;v++) {
			cboCount = job.dataRFQMatrix.getFCount(v);
			if(viCount>1) {
				vlabel = "Highest Bid: "+job.dataRFQMatrix.getVILabel(v);
				if(cboCount > 1)vlabel += " - ";//allow room for billing option
			}
			qinx = job.dataRFQMatrix.getIndexForQuantity(v,job.ordQuantity);
			for(f=0;f<cboCount;f++){
				desc = vlabel;
				if(cboCount>1) desc += job.dataRFQMatrix.getFLabel(v,f);
				double hiBid = job.getHighestBidValue(v,qinx,f,-1);
				optsAL.add(new BMOption(desc,hiBid));
			}
		}
		optsAL.add(new BMOption("Other",job.budget));
		return optsAL.toArray();
	}
	
	/**
	 * A combo item that pairs a display label with a benchmark value; toString supplies both the
	 * visible text and the text saved as SAVEBASE1.
	 */
	class BMOption {
		private String label = "";
		private double value = 0;
		public BMOption(String lbl, double val) {
			label = lbl; value = val;
		}
		public String toString() {return label;}
		public double getVal() {return value;}
	}
}
