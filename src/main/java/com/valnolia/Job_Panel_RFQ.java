/*
 * Builds the request-for-quote tab of a job record dialog: a fixed-width column of controls on the
 * left and a document viewer on the right that previews the RFQ page for the current job. The
 * constructor lays out every widget and wires the listeners, loadData pushes job values into the
 * controls, and nearly every action ends in setRFQText, which regenerates the preview from the job
 * and the supplier chosen in the "Send RFQ To" combo. setSpecModel rebuilds the left column from
 * the job's QSPEC byte, which also decides whether the spec table shows item rows or the
 * detail-spec list from refreshDetailSpecTableModel. Quantity, version and cost break-out edits
 * are refused while the RFQ matrix is locked, and the shared settings array carries the chosen
 * bidder index into report generation and emailing.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class Job_Panel_RFQ extends JPanel {
	// data values
	Data_User_Settings			user = Data_User_Settings.get_Pointer();
	/**
	 * Preview viewer for the RFQ page; setRFQText switches its docType between 2001 and 2002, and
	 * the constructor takes over its email button.
	 */
	Control_Browser_Panel		jXBRFQ = Control_Browser_Panel.getDocViewer(5);

	/**
	 * Replaced by setJob, so handlers read this field at the time they run rather than keeping
	 * their own copy.
	 */
	Job_Record_Data				job;
	/**
	 * Owning dialog; supplies the read-only flag, save and reload of dialog data, supplier
	 * selection and the versions and cost break-out dialogs.
	 */
	Job_Record_Master_Dialog	jmdr;

	// variables & definitions
	int 					labelWidth = 100;		// width for left side labels
	/**
	 * cpWidth is the inner width of the column rows and cpW the width resizeComponents gives the
	 * column; both grow when the user's regular font is larger than 12.
	 */
	int 					cpWidth = 270;			// width of control panel
	int						cpW = 280;
	/**
	 * Size set at the end of the constructor so resizeComponents has a real size to divide before
	 * the first resize event.
	 */
	int						minW = 700;
	int						minH = 500;

	/**
	 * Passed to job.getReportContentPage; index 0 is -2 when all selected suppliers are shown, or
	 * the chosen bidder's index in bidder_List, and it is also sent to emailReport as a string.
	 */
	int[]					settings = { -2, 0 };

	P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration(labelWidth);
	// GUI components
	JPanel				jPControls		= new JPanel(); 			// left side row of controls
	JLabel				jLSpec			= new JLabel("Build Job Specifications",SwingConstants.CENTER);
	JComboBox jcbSpecType			= new JComboBox<>(Global.optsSpecTypes);
	P3_Labeled_Panel p3LPSpecType		= new P3_Labeled_Panel(plpConfig,jcbSpecType,"Spec Type");
	/**
	 * Null layout; p3init places Versions and Cost Break Outs side by side, each cpWidth/2 wide.
	 */
	JPanel				jPVCBO			= new JPanel(null);
	JButton				jBVersions		= new JButton("Versions");
	JButton				jBCostBreakOuts	= new JButton("Cost Break Outs");
	JButton				jBShipping		= new JButton("Edit Shipping & Mailing");
	JButton				jBFlexi			= new JButton("Edit Flexi-Spec");
	JPanel				jPQuant			= new JPanel(null);
	JLabel				jLQuantities	= new JLabel("RFQ Quantities",SwingConstants.RIGHT);
	JScrollPane			jSPQuantities	= new JScrollPane();
	JTable				jTQuantities	= new JTable();
	/**
	 * The renderer, number field and editor are installed on column 0 of the quantity table, and
	 * the focus listeners below keep unf and the table's editing state in step.
	 */
	Util_Quantity_CellRend	uqcr			= new Util_Quantity_CellRend();
	Util_NumberField	unf				= new Util_NumberField(0);
	Util_NumberEditor	une				= new Util_NumberEditor(unf);
	JButton				jBAddNew		= new JButton("Add");
	JButton				jBRemove		= new JButton("Remove");

	JPanel		jPSpec			= new JPanel(null);
	JMenuBar	jMBSpec			= new JMenuBar();
	JButton		jBAdd			= new JButton("  Add   ");
	JButton		jBEdit			= new JButton("  Edit  ");
	JButton		jBCopy			= new JButton("  Copy  ");
	JButton		jBDelete		= new JButton("Delete");
	JButton		jBUp			= new JButton(" Up \u25B2 ");
	JButton		jBDn			= new JButton(" Dn \u25BC ");
	/**
	 * Starts empty and is replaced by refreshDetailSpecTableModel, so code must read the field
	 * each time rather than keep a reference.
	 */
	SpecTableModel tMSpecs			= new SpecTableModel(new ArrayList<>());
	JTable		jTSpecItems		= new JTable(tMSpecs);
	JScrollPane	jSPSpecItems	= new JScrollPane();

	JLabel			jLSendRFQ		= new JLabel("Send Request For Quote", SwingConstants.CENTER);
	JLabel			jLRFQSent		= new JLabel("RFQ Not Sent");
	JLabel			jLBidsDue		= new JLabel("Bids Due");
	JButton			jBSchedule		= new JButton("Set Schedule");
	JButton			jBSelectSups	= new JButton("Select Suppliers");
	JButton			jBRFQOpts		= new JButton("RFQ Options");
	JComboBox 		jCBSupplierSel	= new JComboBox<>();
	JLabel			jLabel_curr 	= new JLabel("Currency: ", SwingConstants.LEFT);
	JButton			jBSendRFQ		= new JButton("Send RFQ");

	P3_Labeled_Panel p3LPRFQSent		= new P3_Labeled_Panel(plpConfig,jLRFQSent,"").setFonts(Global.D10P,Global.D10P);
	P3_Labeled_Panel p3LPBidsDue		= new P3_Labeled_Panel(plpConfig,jLBidsDue,"").setFonts(Global.D10P,Global.D10P);
	P3_Labeled_Panel p3LPSchedule		= new P3_Labeled_Panel(plpConfig,jBSchedule,"").setFonts(Global.D10P,Global.D14B);
	P3_Labeled_Panel p3LPSelSups		= new P3_Labeled_Panel(plpConfig,jBSelectSups,"").setFonts(Global.D10P,Global.D14B);
	P3_Labeled_Panel p3LPSendRFQ		= new P3_Labeled_Panel(plpConfig,jBSendRFQ,"").setFonts(Global.D10P,Global.D14B);
	P3_Labeled_Panel p3LPRFQOpts		= new P3_Labeled_Panel(plpConfig,jBRFQOpts,"").setFonts(Global.D10P,Global.D10P);
	P3_Labeled_Panel p3LPSendTo			= new P3_Labeled_Panel(plpConfig,jCBSupplierSel,"Send RFQ To");
	
	/**
	 * Uses a null layout so resizeComponents places the two halves by hand; the whole body sits in
	 * one try, so any failure shows an Exception_Dialog and leaves the panel partly built.
	 */
	public Job_Panel_RFQ(Job_Record_Master_Dialog jrmd) {
		super(null);
		jmdr = jrmd;
		job = jrmd.job;

		try {
			jXBRFQ.jobManager = jrmd;
			jXBRFQ.setDocumentName(job.getReportFullDescription(2001));

			// Must run before the p3init calls below, which use these widths; with font size 14,
			// for example, the column becomes 300 wide inside a 310 panel with 120-wide labels.
			if (user.getFontRegular().getSize() > 12) {
				cpWidth = 300;
				cpW = 310;
				labelWidth = 120;
			}

			super.add(jPControls);
			jPControls.setVisible(true);

			jPControls.setBackground(Global.colorSearch);
			jPQuant.setBackground(Global.colorSearch);
			jPSpec.setBackground(Global.colorSearch);
			jLQuantities.setForeground(Global.colorSearchText);
			jLSpec.setForeground(Global.colorSearchText);
			jLSendRFQ.setForeground(Global.colorSearchText);

			super.add(jXBRFQ);
			jXBRFQ.setVisible(true);

			// Quantity block: label at the left, Add and Remove stacked at x = labelWidth+5, and
			// the list at x = labelWidth+65 with width cpWidth-labelWidth-65 so it ends at
			// cpWidth; with 270 and 100 the list sits at x 165 and is 105 wide and 60 high.
			Global.p3init(jLQuantities,jPQuant,true,user.getFontBold(),labelWidth,20,0,0);
			Global.p3init(jBAddNew,jPQuant,true,Global.D11P,60,30,labelWidth+5,0);
			Global.p3init(jBRemove,jPQuant,true,Global.D11P,60,30,labelWidth+5,30);
			Global.p3init(jSPQuantities,jPQuant,true,user.getFontBold(),cpWidth-labelWidth-65,60,labelWidth+65,0);
			Global.p3init(jTQuantities,jSPQuantities.getViewport(),true,user.getFontBold());

			Global.p3init(jBVersions,jPVCBO,true,Global.D11P,cpWidth/2,20,0,0);
			Global.p3init(jBCostBreakOuts,jPVCBO,true,Global.D11P,cpWidth/2,20,cpWidth/2,0);

			Global.p3init(jMBSpec,jPSpec,true,user.getFontBold(),cpWidth,25,0,0);
			Global.p3init(jBAdd,jMBSpec,true,Global.D11P);
			Global.p3init(jBEdit,jMBSpec,true,Global.D11P);
			Global.p3init(jBCopy,jMBSpec,true,Global.D11P);
			Global.p3init(jBDelete,jMBSpec,true,Global.D11P);
			// Glue pushes the Up and Dn buttons to the right end of the bar.
			jMBSpec.add(Box.createHorizontalGlue());
			Global.p3init(jBUp,jMBSpec,true,Global.D11P);
			Global.p3init(jBDn,jMBSpec,true,Global.D11P);
			// Spec list sits under the 25-high menu bar; their combined 125 height matches the row
			// height given to jPSpec below.
			Global.p3init(jSPSpecItems,jPSpec,true,user.getFontBold(),cpWidth,100,0,25);
			Global.p3init(jTSpecItems,jSPSpecItems.getViewport(),true,user.getFontBold());

			// Rows are appended top to bottom in this order; setSpecModel later clears the column
			// and re-adds only the rows the spec type needs.
			Global.p3init(jPControls,jLSpec,Global.D16B,cpWidth,25,cpWidth,25,cpWidth,25,0.0f);
			Global.p3init(jPControls,cpWidth,20,p3LPSpecType);
			Global.p3init(jPControls,cpWidth,60,jPQuant);
			Global.p3init(jPControls,cpWidth,125,jPSpec);
			Global.p3init(jPControls,jBFlexi,Global.D14B,cpWidth,30,cpWidth,30,cpWidth,30,0.0f);
			Global.p3init(jPControls,cpWidth,20,jPVCBO);
			Global.p3init(jPControls,jBShipping,Global.D12B,cpWidth,25,cpWidth,25,cpWidth,25,0.0f);

			Global.p3init(jPControls,jLSendRFQ,Global.D16B,cpWidth,25,cpWidth,25,cpWidth,25,0.0f);
			Global.p3init(jPControls,cpWidth,15,p3LPRFQSent);
			Global.p3init(jPControls,cpWidth,15,p3LPBidsDue);
			Global.p3init(jPControls,cpWidth,25,p3LPSchedule);
			Global.p3init(jPControls,cpWidth,25,p3LPSelSups);
			Global.p3init(jPControls,cpWidth,20,p3LPRFQOpts);
			Global.p3init(jPControls,cpWidth,25,p3LPSendRFQ);
			Global.p3init(jPControls,cpWidth,20,p3LPSendTo);

			// set some text colors
			((JTextField)jcbSpecType.getEditor().getEditorComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);

			// With report type 2001 the list always starts with "All Selected Suppliers", so the
			// empty-list advisory and null return in getSupplierOptions do not occur here.
			jCBSupplierSel.setModel(new DefaultComboBoxModel<>(getSupplierOptions(2001)));

			// set table props
			jTSpecItems.setRowHeight(20);
			jTSpecItems.setTableHeader(null);
			jTQuantities.setTableHeader(null);

			// The table shares the job's quantity matrix model, so edits go straight into job
			// data; the model is set first because the column model used on the next lines comes
			// from it.
			jTQuantities.setModel(jrmd.job.dataRFQMatrix.qtm);
			jTQuantities.getColumnModel().getColumn(0).setCellRenderer(uqcr);
			jTQuantities.getColumnModel().getColumn(0).setCellEditor(une);

			// set button margins
			jBSelectSups.setMargin(Global.MARGINS0);
			jBRFQOpts.setMargin(Global.MARGINS0);
			jBVersions.setMargin(Global.MARGINS0);
			jBCostBreakOuts.setMargin(Global.MARGINS0);
			jBAdd.setMargin(Global.MARGINS0);
			jBEdit.setMargin(Global.MARGINS0);
			jBCopy.setMargin(Global.MARGINS0);
			jBDelete.setMargin(Global.MARGINS0);
			jBUp.setMargin(Global.MARGINS0);
			jBDn.setMargin(Global.MARGINS0);
			jBShipping.setMargin(Global.MARGINS0);
			jBSchedule.setMargin(Global.MARGINS0);
			jBAddNew.setMargin(Global.MARGINS0);
			jBRemove.setMargin(Global.MARGINS0);

			// add listeners
			super.addComponentListener(new ComponentListener() {
				public void componentHidden(ComponentEvent i_e) { }
				public void componentShown(ComponentEvent i_e) { }
				public void componentMoved(ComponentEvent i_e) { }
				// Only resizing matters; the other callbacks are required by the interface.
				public void componentResized(ComponentEvent i_e) { resizeComponents(); }
   			});

			// buttons
			jBSelectSups.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				jrmd.selectSuppliers();
			} });

			// Add is refused while locked and capped at 20 rows; the new row goes in at the
			// selected row, or the last row when none is selected, and the selection moves one
			// further, clamped to the last row, e.g. 3 rows and none selected gives sel 2, then 4
			// rows and row 3 selected.
			jBAddNew.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				if (job.dataRFQMatrix.isLocked()) {
					showLockedWarning();
					return;
				}
				try {
					// check # dimensions
					if (jTQuantities.getRowCount() >= 20) return;

					// get current row
					int sel = jTQuantities.getSelectedRow();
					if (sel == -1) sel = jTQuantities.getRowCount() - 1;

					// add new row
					job.dataRFQMatrix.qtm.addNewRowAt(sel);
					int count = job.dataRFQMatrix.qtm.getRowCount();
					sel++; if (sel >= count) sel = count - 1;
					jTQuantities.setRowSelectionInterval(sel,sel);
					jTQuantities.scrollRectToVisible(jTQuantities.getCellRect(sel,0,true));
				} catch (Exception e2) { }

				// Runs even when the insert threw, since exceptions above are swallowed.
				setRFQText();
			} });

			// Remove keeps at least one row and stops editing before the model changes; afterwards
			// the selection is clamped, e.g. removing row 2 of 3 leaves 2 rows and selects row 1.
			jBRemove.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				if (job.dataRFQMatrix.isLocked()) {
					showLockedWarning();
					return;
				}
				try {
					// check # dimensions
					if (jTQuantities.getRowCount() < 2) return;

					// get current row
					int sel = jTQuantities.getSelectedRow();
					une.stopCellEditing(); // stop any editing

					// remove row
					job.dataRFQMatrix.qtm.removeRowAt(sel);
					int count = job.dataRFQMatrix.qtm.getRowCount();
					if (sel >= count) sel = count - 1;
					jTQuantities.setRowSelectionInterval(sel,sel);
					jTQuantities.scrollRectToVisible(jTQuantities.getCellRect(sel,0,true));
				} catch (Exception e2) { }

				setRFQText();
			} });

			unf.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent fe) { }
				// Leaving the number field commits the edit, and unless focus moved to the table
				// itself the selection is cleared, so the next time the table gains focus it
				// starts at row 0.
				public void focusLost(FocusEvent fe) {
					une.stopCellEditing();
					if (!jTQuantities.equals(fe.getOppositeComponent()))
						jTQuantities.clearSelection();
				}
			});

			// table listeners
			jTQuantities.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				// Selecting a row starts editing column 0 and puts the caret at the start of the
				// number field, so a click goes straight to typing; ignored while the selection is
				// still adjusting.
				public void valueChanged(ListSelectionEvent e) {
					try {
						if (e.getValueIsAdjusting()) return;
						int sel = jTQuantities.getSelectedRow();
						if (sel == -1) une.stopCellEditing(); // stop editing if unselected
						jTQuantities.editCellAt(sel,0);
						unf.requestFocus();
						unf.setCaretPosition(0);
					} catch (Exception f) { }
				}
			});

			jTQuantities.addFocusListener(new FocusAdapter() {
			    // Entering the table edits the selected row, or row 0 when none is selected; the
			    // row-count check skips editing when the table is empty.
			    public void focusGained(FocusEvent fe) {
					int sel = jTQuantities.getSelectedRow();
					if (sel == -1) sel = 0;
					if (sel < jTQuantities.getRowCount()) {
						jTQuantities.editCellAt(sel,0);
						unf.requestFocus();
						unf.setCaretPosition(0);
					}
			    }
			    // Leaving the table regenerates the preview so quantity edits appear in it.
			    public void focusLost(FocusEvent fe) {
			    	setRFQText();
			    }
		   	});


			// Double-click does the same as the Edit button.
			jTSpecItems.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() > 1) {
						openSelectedElement();
					}
				}
			});

			jBAdd.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
				addSpecElement();
			} });

			jBEdit.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
				openSelectedElement();
			} });

			jBCopy.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
				copySpecElement();
			} });

			jBDelete.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
				deleteSpecElement();
			} });

			jBUp.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
				moveSpecElement(true);
			} });
			
			jBDn.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				moveSpecElement(false);
			} });

			// Versions and cost break-outs stay clickable when locked, so the lock is enforced
			// here rather than by disabling the buttons.
			jBCostBreakOuts.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				if (job.dataRFQMatrix.isLocked()) {
					showLockedWarning();
					return;
				}
				jrmd.openCostbreakoutsDialog();
				setRFQText();
			} });

			jBVersions.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
				if (job.dataRFQMatrix.isLocked()) {
					showLockedWarning();
					return;
				}
				jrmd.openVersionsDialog();
				setRFQText();
			} });

			// After the schedule dialog the owning dialog reloads its data from the job before the
			// preview is rebuilt.
			jBSchedule.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				new Job_Dialog_RFQ_Schedule(Global.getParentWindow(jBRFQOpts),job,true);
				jrmd.load_Data_Into_Dialog();
				setRFQText();
			} });

			// loadData afterwards refreshes every control, including the supplier list and the
			// sent and due labels.
			jBRFQOpts.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				new Job_Dialog_RFQ_Options(Global.getParentWindow(jBRFQOpts),job);
				loadData();
			} });

			jBFlexi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				// The BSPEC text is wrapped in a temporary node for the flexi-spec dialog, and the
				// node's dataValue is written back to BSPEC after the dialog call returns.
				ParseXML dataNode = new ParseXML("dummynode",job.job_Record.getStringValue("BSPEC")); // create dummy node
				Job_Spec_Flexi_Dialog dialog = new Job_Spec_Flexi_Dialog(jrmd,dataNode);
				job.job_Record.setValue("BSPEC",dialog.dataNode.dataValue); // set data node
				setRFQText();
			} });

			jBShipping.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				openShippingSpecs();
				setRFQText();
			} });

			// The new spec type is written to the job at once, then the column is rebuilt and laid
			// out because its set of rows depends on the type.
			jcbSpecType.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				job.setSpecType(jcbSpecType.getSelectedItem().toString());
				setSpecModel();
				resizeComponents();
				setRFQText();
			} });

			// supplier list combobox
			jCBSupplierSel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				// Choosing a different supplier switches the preview between the all-suppliers
				// page and one bidder's page.
				setRFQText();
			} });

			// Sending goes through the viewer's email button only when it is enabled, so both
			// buttons share the handler below.
			jBSendRFQ.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				if (jXBRFQ.jBEmail.isEnabled()) jXBRFQ.jBEmail.doClick();
			} });

			// remove prior listeners
			for (ActionListener next:jXBRFQ.jBEmail.getActionListeners())
				jXBRFQ.jBEmail.removeActionListener(next);

			// set send action listener
			jXBRFQ.jBEmail.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				// Listeners already on the viewer's email button are removed just before this one
				// is added, so only this handler runs; it saves dialog data first so the mail uses
				// current values, then sends only if checkRFQParams passes, using settings[0] from
				// the last setRFQText.
				jrmd.save_Data_From_Dialog(true);
				if (jrmd.checkRFQParams()) {
					job.emailReport(Global.getParentWindow(jXBRFQ), jXBRFQ.docType, jXBRFQ, jXBRFQ.docPage, settings[0] + "");
				}
			} });

			super.setVisible(true);
			super.setBackground(Global.colorSearch);
			super.setSize(minW,minH);

			// First layout pass using the minW by minH size set just above.
			resizeComponents();
		} catch (Exception e) { new Exception_Dialog(Global.getParentWindow(jrmd),e,"RFQ Panel Constructor"); }
	}  // END CONSTRUCTOR

	/**
	 * The column sits at (5,5) and the viewer starts at x = cpW+10 with 5-pixel margins; for a
	 * 1000 by 600 panel and cpW 280 the viewer is placed at x 290, 705 wide and 590 high.
	 */
	private void resizeComponents() {
		Dimension jPRSize = getSize();

		jXBRFQ.setSize(jPRSize.width - 15 - cpW, jPRSize.height - 10);
		jXBRFQ.setPreferredSize(new Dimension(jPRSize.width - 15 - cpW, jPRSize.height - 10));
		jXBRFQ.setLocation(cpW + 10, 5);

		jPControls.setLocation(5,5);
		jPControls.setSize(cpW, jPRSize.height - 10);
		jPControls.setPreferredSize(new Dimension(cpW, jPRSize.height - 10));

		revalidate();
	}

	/**
	 * Points the panel at another job; loadData rebinds the quantity model and rebuilds the spec
	 * rows and supplier list for it.
	 */
	public void setJob(Job_Record_Data job) {
		this.job = job;
		jXBRFQ.jobManager = jmdr;
		jXBRFQ.setDocumentName(job.getReportFullDescription(2001));
		loadData();
	}

	/**
	 * A String selection ("All Selected Suppliers") gives docType 2001 with settings[0] = -2; a
	 * Data_RFQ_Bid gives docType 2002, its index in bidder_List, and a recipient from the supplier
	 * record's value 11 or the bid's BDEMAIL when no record exists.
	 */
	private void setRFQText() {
		if (jXBRFQ != null) {
			jXBRFQ.docType = 2001;
			settings[0] = -2;
			Object obj = jCBSupplierSel.getSelectedItem();

			if (Data_RFQ_Bid.class.isInstance(obj)) {
				settings[0] = job.bidder_List.lastIndexOf(obj);
				jXBRFQ.docType = 2002;
				Data_Row_Supplier sr = ((Data_RFQ_Bid)obj).getSupplierRecord();
				jXBRFQ.recipient = (sr != null) ? sr.getVal(11) : ((Data_RFQ_Bid)obj).getStringValue("BDEMAIL");
			}

			jXBRFQ.setDocumentName(job.getReportFullDescription(jXBRFQ.docType));

			// get html data
			P3HTML.WebPageDocument rfqNodes = job.getReportContentPage(jXBRFQ.docType,settings);
			// A null page leaves the previous preview in place.
			if (rfqNodes != null) {
				jXBRFQ.docPage = rfqNodes;
				jXBRFQ.loadHTML(rfqNodes.getXML());
			}
		}
	}

	private void showLockedWarning() {
		// Message type 1 is JOptionPane.INFORMATION_MESSAGE.
		JOptionPane.showMessageDialog(this,
				"RFQ Locked - This RFQ has been sent to some suppliers."
						+ "\nThe Quantities, Versions and Cost Break-Outs are locked"
						+ "\nto prevent changes which will invalidate any Prices that"
						+ "\nhave been submitted. "
						+ "\nIf necessary, you may unlock the RFQ via the Manage RFQ menu.",
				"RFQ Locked",
				1);
	}

	// loads the job data into the controls
	public void loadData() {
		// A nonzero XNEEDQDATE is treated as closed for the bid status text; when NEEDQDATE is
		// null the due label keeps its current text.
		boolean rfqClosed = job.getbyteValue("XNEEDQDATE") != 0;
		p3LPBidsDue.setLabel(job.getBidStatusText(rfqClosed,false));
		Date bdd = job.getDateValue("NEEDQDATE");
		if (bdd != null) jLBidsDue.setText("Due: " + Global.simpleMySQLDateTimeFormat.format(bdd));

		jTQuantities.setModel(job.dataRFQMatrix.qtm);

		// Rebuilding the model picks up bidders added since the last load, and the selection
		// returns to the first entry.
		jCBSupplierSel.setModel(new DefaultComboBoxModel<>(getSupplierOptions(2001)));

		jcbSpecType.setSelectedItem(job.getSpecType());
		setSpecModel();

		// disable spec controls
		boolean rfqLocked = job.dataRFQMatrix.isLocked();
		jcbSpecType.setEnabled(!rfqLocked);
		jTQuantities.setEnabled(!rfqLocked);

		Date rfqLock = job.getDateValue("RFQSENT");
		if (rfqLock == null) {
			p3LPRFQSent.setLabel("");
			jLRFQSent.setText("RFQ Not Sent.");
		} else {
			p3LPRFQSent.setLabel("RFQ Sent/Locked On");
			jLRFQSent.setText(Global.simpleMySQLDateTimeFormat.format(rfqLock));
		}

		// Sending needs at least one bidder.
		jBSendRFQ.setEnabled(job.bidder_List.size() > 0);
		setRFQText();
	}

	// stores the control values back into the job
	public void saveData() {
		job.setSpecType(jcbSpecType.getSelectedItem().toString());
	}

	/**
	 * Report type 2003 drops the "All" entry and bidders whose bid was received, 2201 adds a
	 * no-bid-info entry, and other types list every bidder; if a job is set and the list ends up
	 * empty, an advisory shows and null is returned, e.g. type 2003 with every bid received gives
	 * "All Suppliers have Responded.".
	 */
	private Object[] getSupplierOptions(int reportType){
		ArrayList al = new ArrayList<>();

		// exclude suppliers choice for report type 2003
		if (reportType != 2003) al.add("All Selected Suppliers");
		
		// add no bids option for report type 2201
		if (reportType == 2201) al.add("Do Not Show Bid Information");

		if (job != null) {
			ArrayList blist = job.bidder_List;

			for (int i=0; i<blist.size(); i++) {
				if (reportType != 2003) al.add(blist.get(i));
				else {
					// don't include received bids
					Data_RFQ_Bid bidRec = (Data_RFQ_Bid)blist.get(i);
					if (!bidRec.bidReceived()) al.add(bidRec);
				}
			}

			if (al.size() < 1)  {
				String msg = "No Suppliers Found";
				if (reportType == 2003) msg = "All Suppliers have Responded.";
				JOptionPane.showMessageDialog(this, msg, "Empty List Advisory", JOptionPane.ERROR_MESSAGE);
				return null;
			}

			return al.toArray();
		}

		return al.toArray();
	}

	/**
	 * For QSPEC 4 the row opens the item editor; otherwise the row's value picks the dialog, and
	 * component rows pass row-2 because the first two rows are General Instructions and Pre-Press
	 * & Proofs, so row 3 edits component 1.
	 */
	private void openSelectedElement() {
		// warn if read only
		if (jmdr.isReadOnly) {
			JOptionPane.showMessageDialog(this,
					"This job is set to Read Only.\n You cannot edit the specs.",
					"Read Only Advisory",
					1);
		}

		int row = jTSpecItems.getSelectedRow(); if (row < 0) {
			JOptionPane.showMessageDialog(this,"No item is selected.","Nothing Selected",JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			if (job.getbyteValue("QSPEC") == 4) {
				// edit item element
				Job_Dialog_MItem_Editor ie = new Job_Dialog_MItem_Editor(this,row,job);
				ie.dispose();
			} else {
				Object obj = tMSpecs.getValueAt(row,0);
				if (obj.equals("General Instructions")) {
					new Job_Gen_Inst_Dialog(jmdr,true,job,row);
				}
				if (obj.equals("Pre-Press & Proofs")) {
					new Job_Prepress_Dialog(jmdr,true,job,row);
				}
				if (obj.equals("Bindery Instructions")) {
					new Job_Bindery_Dialog(jmdr,true,job,row);
				}
				if (obj.equals("Collation & Insertion")) {
					Job_Kitting_Dialog dialog = new Job_Kitting_Dialog(jmdr,true,job,row);
					dialog.setModal(true);
					dialog.setVisible(true);
				}
				if (obj.equals("Shipping & Mailing")) {
					openShippingSpecs();
				}
				if (Job_Record_Data.Component_Subrecord.class.isInstance(obj)) {
					Job_Press_Comp_Dialog dialog = new Job_Press_Comp_Dialog(jmdr,true,job,row,row-2);
					dialog.setModal(true);
					dialog.setVisible(true);
				}
			}
			jTSpecItems.setRowSelectionInterval(row,row);
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(jmdr,f,"Exception Opening Specification Component");
		}

		setRFQText();
	}

	/**
	 * For QSPEC 4 the item matrix grows by one row and the new last row is selected; otherwise a
	 * component is added and the list rebuilt, and with n components, which follow the two fixed
	 * rows, row n+1 is selected.
	 */
	private void addSpecElement() {
		// exit if read only
		if (jmdr.isReadOnly) {
			JOptionPane.showMessageDialog(this,
					"This job is set to Read Only.\n You cannot edit the specs.",
					"Read Only Advisory",
					1);
			return;
		}

		try {
			int specType = job.getbyteValue("QSPEC");
			if (specType == 4) {
				// add item element
				int rcnt = jTSpecItems.getRowCount();
				job.dataRFQMatrix.itm.setNumRows(rcnt+1);
				job.dataRFQMatrix.itm.fireTableDataChanged();
				jTSpecItems.setRowSelectionInterval(rcnt,rcnt);
			} else { // adds press component
				job.add_Component();

				refreshDetailSpecTableModel(specType);
				tMSpecs.fireTableDataChanged();
				jTSpecItems.setRowSelectionInterval(job.component_List.size()+1,job.component_List.size()+1);
			}
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(jmdr,f,"Exception Opening Specification Component");
		}

		setRFQText();
	}

	/**
	 * For QSPEC 4 the selected Item node is cloned with its children, inserted through
	 * insertSubNodeAt at the selected index, and row+1 is selected; otherwise the component at
	 * row-2 is copied and the last component row is selected.
	 */
	private void copySpecElement() {
		// exit if read only
		if (jmdr.isReadOnly) {
			JOptionPane.showMessageDialog(this,
					"This job is set to Read Only.\n You cannot edit the specs.",
					"Read Only Advisory",
					1);
			return;
		}
		
		try {
			int specType = job.getbyteValue("QSPEC");
			if (specType == 4) {
				// copy item element
				int row = jTSpecItems.getSelectedRow(); if (row < 0) return;
				if (row > jTSpecItems.getRowCount()-1) return;

				// get parent item
				ParseXML target = job.dataRFQMatrix.itm.nodes.getNthSubNode("Item",row);

				// get a copy of parent record
				ParseXML newNode = target.getCloneOfMeAndChildren();

				// add new row
				job.dataRFQMatrix.itm.nodes.insertSubNodeAt(newNode,row);
				job.dataRFQMatrix.itm.fireTableDataChanged();
				jTSpecItems.setRowSelectionInterval(row+1,row+1);
			} else {
				job.copy_Component(jTSpecItems.getSelectedRow()-2);

				refreshDetailSpecTableModel(specType);
				tMSpecs.fireTableDataChanged();
				jTSpecItems.setRowSelectionInterval(job.component_List.size()+1,job.component_List.size()+1);
			}
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(jmdr,f,"Exception Opening Specification Component");
		}
		setRFQText();
	}

	/**
	 * Items are removed only after an OK confirmation; components at row-2 are deleted without
	 * asking, and the list is rebuilt afterwards.
	 */
	private void deleteSpecElement() {
		// exit if read only
		if (jmdr.isReadOnly) {
			JOptionPane.showMessageDialog(this,
					"This job is set to Read Only.\n You cannot edit the specs.",
					"Read Only Advisory",
					1);
			return;
		}
		
		try {
			int specType = job.getbyteValue("QSPEC");
			if (specType == 4) {
				// delete item element
				int row = jTSpecItems.getSelectedRow(); if (row < 0) return;
				if (!job.dataRFQMatrix.itm.nodes.hasChildren()) return;

				// select list of items
				ParseXML listParent = job.dataRFQMatrix.itm.nodes;
				ParseXML target = listParent.getNthSubNode("Item",row);

				if (JOptionPane.showConfirmDialog(jTSpecItems,
						"Are you sure you want to delete that Item?",
						"Confirm Deletion",
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					// remove record from xml list
					listParent.removeNode(target);
				}

				job.dataRFQMatrix.itm.fireTableDataChanged();
			} else  {
				job.delete_Component(jTSpecItems.getSelectedRow()-2);
				refreshDetailSpecTableModel(specType);
				tMSpecs.fireTableDataChanged();
			}
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(jmdr,f,"Exception Opening Specification Component");
		}
		setRFQText();
	}

	/**
	 * Items only move downward: moving up first steps row back one and moves that node down past
	 * the selected one; row must stay between 0 and rowCount-2, e.g. with 5 rows, Up on row 3
	 * moves node 2 down and selects row 2, while Down on row 4 does nothing.
	 */
	private void moveSpecElement(boolean up) {
		// exit if read only
		if (jmdr.isReadOnly) {
			JOptionPane.showMessageDialog(this,
					"This job is set to Read Only.\n You cannot edit the specs.",
					"Read Only Advisory",
					1);
			return;
		}
		
		try {
			int specType = job.getbyteValue("QSPEC");
			int row = jTSpecItems.getSelectedRow();
			if (specType == 4) {
				// move item element
				if (!job.dataRFQMatrix.itm.nodes.hasChildren()) return;
				if (up) row--;
				if (row < 0) return;
				if (row > jTSpecItems.getRowCount()-2) return;

				// moving the element above down makes the selected one move up
				ParseXML target = job.dataRFQMatrix.itm.nodes.getNthSubNode("Item",row);
				if (ParseXML.moveNodeDown(target)) {
					job.dataRFQMatrix.itm.fireTableDataChanged();
					if (up) jTSpecItems.setRowSelectionInterval(row,row);
					else jTSpecItems.setRowSelectionInterval(row+1,row+1);
					setRFQText();
				}
			} else if (job.moveComponent(row-2,up)) {
				refreshDetailSpecTableModel(specType);
				tMSpecs.fireTableDataChanged();
				if (up) row--; else row++;
				jTSpecItems.setRowSelectionInterval(row,row);
				setRFQText();
			}
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(jmdr,f,"Exception Opening Specification Component");
		}
	}

	// OPENS SHIPPING SPECS
	public void openShippingSpecs() {
		try {
			Job_Kitting_Dialog dialog = new Job_Kitting_Dialog((Dialog) (Dialog)getRootPane().getParent(),true,job,0);
			dialog.jTPKM.setSelectedIndex(1);
			// For QSPEC below 2 the first tab is removed, leaving only the shipping tab that was
			// selected above, and the title names the job.
			if (job.getbyteValue("QSPEC") < 2) {
				dialog.setTitle("Shipping & Mailing - "+job.toString());
				dialog.jTPKM.remove(0);
			}
			dialog.setModal(true);
			dialog.setVisible(true);
		} catch (Exception f) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(jmdr,f,"Exception Opening Shipping Dialog");
		}

		setRFQText();
	}

	// sets up contents of jPControls based on SpecType
	private void setSpecModel() {
		jPControls.removeAll();
		byte specType = job.getbyteValue("QSPEC");

		jPControls.add(jLSpec);
		jPControls.add(p3LPSpecType);

		if (specType == 1) {
			jPControls.add(jPQuant);
			jPControls.add(jBFlexi);
			jPControls.add(jPVCBO);
			jPControls.add(jBShipping);
			jPControls.add(Box.createRigidArea(new Dimension(cpWidth, 25)));
		}
		else if (specType == 4) {
			jPControls.add(jPSpec);
			jPControls.add(jBShipping);
			jTSpecItems.setModel(job.dataRFQMatrix.itm);
			job.dataRFQMatrix.itm.fireTableStructureChanged();
			jPControls.add(Box.createRigidArea(new Dimension(cpWidth, 25)));
		}
		else {
			refreshDetailSpecTableModel(specType);
			jPControls.add(jPQuant);
			jPControls.add(jPSpec);
			jPControls.add(jPVCBO);
			jPControls.add(jBShipping);

			// The spacer is only added when the column is already taller than 530 pixels, measured
			// before this rebuild is laid out.
			if (jPControls.getSize().height > 530) jPControls.add(Box.createRigidArea(new Dimension(cpWidth, 25)));
		}

		jPControls.add(jLSendRFQ);
		jPControls.add(p3LPRFQSent);
		jPControls.add(p3LPBidsDue);
		jPControls.add(p3LPSchedule);
		jPControls.add(p3LPSelSups);
		jPControls.add(p3LPSendRFQ);
		jPControls.add(p3LPSendTo);
		jPControls.add(p3LPRFQOpts);
		jPControls.revalidate();
		jPControls.repaint();
	}

	// rebuilds the list of detail specs
	private void refreshDetailSpecTableModel(int specType){
		// section based list of construction elements
		ArrayList elements = new ArrayList<>();
		elements.add("General Instructions");
		elements.add("Pre-Press & Proofs");
		elements.addAll(job.getComponentsList());
		elements.add("Bindery Instructions");

		if (job.hasCollation()) elements.add("Collation & Insertion");

		// Replaces the field, so handlers read tMSpecs afresh after each rebuild.
		tMSpecs = new SpecTableModel(elements);
		jTSpecItems.setModel(tMSpecs);
		tMSpecs.fireTableStructureChanged();
	}

	/**
	 * One-column model whose cell value is the row object itself, a label string or a component
	 * subrecord, which is what openSelectedElement matches on.
	 */
	class SpecTableModel extends AbstractTableModel {
		ArrayList rows = new ArrayList();

		public SpecTableModel(ArrayList elements) { rows = elements; }

		public int getColumnCount() { return 1; }
		public int getRowCount() { return rows.size(); }
		public Object getValueAt(int row, int col) { return rows.get(row); }
	}

	public void setComponentsVisible(boolean visible){
		if (!visible) {
			JLabel advice = new JLabel("You are not authorized to view this data.");
			advice.setForeground(Global.colorSearchText);
			// Adds a 500 by 25 advisory at (5,5) in this panel's null layout, in place of the
			// hidden column and viewer.
			Global.p3init(advice,this,true,Global.D14B,500,25,5,5);
		}
		
		jPControls.setVisible(visible);
		jXBRFQ.setVisible(visible);
	}
}
