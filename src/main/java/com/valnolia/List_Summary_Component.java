/*
 * Base panel for a collapsible summary header, laid out with absolute positions. It holds an
 * expand toggle, a title, an activation toggle, a horizontal strip with a button column and small
 * label/value tables, and a Notes/History tab pane. setSize places the right-hand parts from the
 * given width, fixes the height to summaryHeight and decides wideMode, which controls which strip
 * parts appear. jTBSummaryItemStateChanged switches between the collapsed and expanded states.
 * Subclasses fill the block arrays and override the three empty action hooks.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.table.DefaultTableCellRenderer;

public class List_Summary_Component extends JPanel {

	public final static Data_User_Settings USER = Data_User_Settings.get_Pointer();


	/**
	 * Right-pointing triangle while collapsed; jTBSummaryItemStateChanged switches to the
	 * down-pointing one when expanded.
	 */
	JToggleButton jTBSummary = new JToggleButton("\u25B6");
	JLabel jLSummary = new JLabel("Summary");
	JToggleButton jTBActive = new JToggleButton("");
	JCheckBox jCBActive = new JCheckBox("Active");
	JLabel jLSummaryTitle = new JLabel("no record selected");
	JTabbedPane jTPSummary = new JTabbedPane();
	JScrollPane jSPNotes = new JScrollPane();
	JTextArea jTANotes = new JTextArea();
	JScrollPane jSPHist = new JScrollPane();
	History_Table jTHist = new History_Table();
	Box jPSummary = Box.createHorizontalBox();
	Box jPSumBtns = Box.createVerticalBox();
	JButton jBOpen = new JButton("Open");
	JButton jBCopy = new JButton("Copy");
	JTable jTSummaryInfo = new JTable();


	/**
	 * Six rows by two columns: column 0 holds the label and column 1 the value; hsa supplies blank
	 * column headers.
	 */
	String [][] block1 = {{"","" },{"","" },{"","" },{"","" },{"","" },{"","" }};
	String [][] block2 = {{"","" },{"","" },{"","" },{"","" },{"","" },{"","" }};
	String [][] block3 = {{"","" },{"","" },{"","" },{"","" },{"","" },{"","" }};
	String []   hsa = {"",""};
	JTable jTBlock1 = new JTable();
	JTable jTBlock2 = new JTable();
	JTable jTBlock3 = new JTable();
	
	Box lineA = Box.createVerticalBox();
	Box lineB = Box.createVerticalBox();


	


	/**
	 * 30 when collapsed and 140 when expanded; setSize uses this in place of any requested height.
	 */
	int summaryHeight = 30;
	int minw = 760;
	/**
	 * Set by setSize: true when the strip is wider than 500.
	 */
	boolean wideMode = false; // cleanup for narrow display
	boolean recLoaded = false;
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	ParseXML userEntRec = user.getMyEnterpriseRecord();
	/**
	 * Computed once at construction; it depends on user and userEntRec, which are declared and
	 * initialised above it.
	 */
	boolean showCopyButton = (user.isEnterprise() && Data_Network.hasRight(userEntRec, "CanCopy"));
	
	
	public List_Summary_Component() {
		// A null layout manager, so each child keeps the bounds p3init gives it.
		super(null);

		super.setBackground(Global.colorMenuBar);
		super.setVisible(true);
		super.setSize(760,40);
		
		lineA.setBorder(BorderFactory.createLineBorder(Color.GRAY,1));
		lineB.setBorder(BorderFactory.createLineBorder(Color.GRAY,1));
		
		
		Global.p3init(jTBSummary, this, true, Global.D12B, 20, 20, 5, 5);
		Global.p3init(jLSummary, this, true, Global.D12B, 70, 20, 30, 5);
		Global.p3init(jLSummaryTitle, this, true, Global.D12B, 285, 20, 100, 5);
		Global.p3init(jTBActive, this, false, Global.D12B, 100, 20, 655, 5);
		Global.p3init(jPSummary, this, true, Global.D10P, 380, 105, 5, 30);
		Global.p3init(jTPSummary, this, false, Global.D11B, 365, 130, 390, 5);

		Global.p3init(jBOpen, jPSumBtns, false, Global.D12B, 50, 20, 100, 20, 100, 20, 0f);
		jPSumBtns.add(Box.createVerticalStrut(5));
		Global.p3init(jBCopy, jPSumBtns, false, Global.D12B, 50, 20, 100, 20, 100, 20, 0f);
		Global.p3init(jPSumBtns, jPSummary, false, Global.D12B, 50, 105, 150, 105, 150, 105, 0f);
		jPSummary.setAlignmentY(0f);
		
		jTBSummary.setOpaque(false);
		jBOpen.setMargin(Global.MARGINS1);
		jBCopy.setMargin(Global.MARGINS1);


		jTPSummary.add("Notes",jSPNotes);
		jSPNotes.getViewport().add(jTANotes);
		jTANotes.setWrapStyleWord(true);
		jTANotes.setLineWrap(true);
		jTANotes.setMargin(Global.MARGINS1);
		jTANotes.setFont(Global.D12P);
		jTPSummary.add("History",jSPHist);
		jSPHist.getViewport().add(jTHist);
		jTBSummary.setMargin(Global.MARGINS0);
		jSPNotes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPNotes.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jPSummary.setOpaque(false);
		dtcrValues.setOpaque(false);
		dtcrLabels.setOpaque(false);
		dtcrLabels.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);

		// The toggle starts unselected, so this applies the collapsed state: height 30 and the
		// strip and tabs hidden.
		jTBSummaryItemStateChanged();

	}



	/**
	 * When expanded, the tabs are shown only if a record is loaded; the new summaryHeight takes
	 * effect at the next setSize call.
	 */
	public void jTBSummaryItemStateChanged() {
		if (!jTBSummary.isSelected()) {
			jTBSummary.setText("\u25B6");
			summaryHeight = 30;
			jPSummary.setVisible(false);
			jTPSummary.setVisible(false);
		} else {
			jTBSummary.setText("\u25BC");
			summaryHeight = 140;
			jPSummary.setVisible(true);
			jTPSummary.setVisible(recLoaded);
		}
	}

	/**
	 * Worked example at the minimum width, with a tab pane 365 wide: w=760 leaves the strip
	 * 760-15-365=380 wide, so wideMode is false; at w=1000 the strip gets 620 and wideMode is
	 * true.
	 */
	public void setSize(int w, int h) {
		if (w<minw) w=minw; // not smaller than
		super.setSize(w,summaryHeight); // don't respond to the specification of the height.. return a fixed size.
		jTPSummary.setLocation(w-5-jTPSummary.getWidth(),5);
		jTBActive.setLocation(w-5-jTBActive.getWidth(),5);
		jPSummary.setSize(w-15-jTPSummary.getWidth(),105);

		jPSummary.validate(); // determine if the width is "wide enough" to show the small tables and summary buttons
		wideMode = jPSummary.getWidth()>500;
		jBCopy.setVisible(wideMode && recLoaded && showCopyButton);
		jBOpen.setVisible(wideMode && recLoaded);
		jPSumBtns.setVisible(wideMode && recLoaded);
		lineA.setVisible(wideMode && recLoaded);


	}


	// define two renderers for use by this class to format the tables
	DefaultTableCellRenderer dtcrLabels = new DefaultTableCellRenderer() {
		// Passes false for isSelected, so label cells never draw a selection highlight; the
		// constructor makes them right-aligned.
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
			 c.setFont(Global.D10P);
			 return c;
		}
	};

	/**
	 * Passes false for isSelected, like the label renderer, but draws the values in the larger
	 * bold font.
	 */
	DefaultTableCellRenderer dtcrValues = new DefaultTableCellRenderer() {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
			 c.setFont(Global.D11B);
			 return c;
		}
	};



	/**
	 * Needs a model with at least two columns. Column 0 is capped at 100 for labels, and the table
	 * is made non-selectable and non-focusable so it acts as a plain display.
	 */
	public void setUpTable(JTable table) {
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(0).setMaxWidth(100);
		table.getColumnModel().getColumn(0).setCellRenderer(dtcrLabels);
		table.getColumnModel().getColumn(1).setPreferredWidth(120);
		table.getColumnModel().getColumn(1).setCellRenderer(dtcrValues);
		table.setOpaque(false);
		table.setShowGrid(false);
		table.setRowHeight(17);
		table.setIntercellSpacing(new Dimension(4,0));
		table.setCellSelectionEnabled(false);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setFocusable(false);

	}

	/**
	 * Empty hooks; List_Summary_Comp_RCD overrides all three.
	 */
	public void notesFocusGainedAction() {
	}

	public void notesFocusLostAction() {
	}

	public void activeCheckAction() {
	}




}
