/*
 * Shows a job's order information as a three-column table and, below it, a supplier rating panel,
 * both inside a scrolling null-layout view. loadData rebuilds the table model from the job, builds
 * the rating panel again when the award state has changed, and then lays everything out.
 * resizeComponents runs on every resize and derives column widths and the view height from the
 * panel width and the row count. A click on a "Details" cell in column 2 opens a portal page.
 * saveData only commits an open rating cell edit.
 */
package com.valnolia;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Order information of an awarded job (sub-tab of Job_Panel_General, or hosted by
 * Job_Panel_Notes): the TMOrderInfo table (supplier, PO, dates, authorization,
 * portal responses with their "Details" pages) and the supplier performance rating
 * (Job_Panel_Rating).
 */
public class Job_Panel_OrderInfo extends JPanel {
	Job_Record_Data job;
	Job_Record_Master_Dialog jrmd;
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	JLabel jLTitle = new JLabel("Order Information");
	JScrollPane jSPView = new JScrollPane();
	JPanel jPView = new JPanel(null);
	JTable jTOrderInfo = new JTable();
	TMOrderInfo tmOrderInfo = null;
	Job_Panel_Rating jPRating = null;
	/**
	 * Award state that the current jPRating was built for; loadData compares against it to decide
	 * when to rebuild.
	 */
	boolean ratingAwarded = false;
	/**
	 * Table row height, also used to compute the table's pixel height in resizeComponents.
	 */
	int rowh = 18;

	public Job_Panel_OrderInfo(Job_Record_Master_Dialog jrmd) {
		super(null);
		job = jrmd.job;
		this.jrmd = jrmd;
		super.setBackground(Global.colorSelected);
		jPView.setBackground(Global.colorSelected);

		Global.p3init(jLTitle, this, true, Global.D14B, 380, 25, 5, 5);
		Global.p3init(jSPView, this, true, null, 380, 300, 0, 30);
		jSPView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jSPView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jSPView.setBorder(null);
		jSPView.getViewport().add(jPView);
		jSPView.getViewport().setBackground(Global.colorSelected);

		Global.p3init(jTOrderInfo, jPView, true, user.getFontRegular(), 380, 200, 5, 0);
		jTOrderInfo.setRowHeight(rowh);
		jTOrderInfo.setShowGrid(false);
		jTOrderInfo.setRowSelectionAllowed(false);
		jTOrderInfo.setBorder(Global.border);

		jTOrderInfo.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = jTOrderInfo.rowAtPoint(e.getPoint());
				int col = jTOrderInfo.columnAtPoint(e.getPoint());
				// Only column 2 is clickable; openDetails also checks that the cell says
				// "Details".
				if (row > -1 && col == 2) openDetails(row);
			}
		});

		addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent i_e) {}
			public void componentShown(ComponentEvent i_e) {}
			public void componentMoved(ComponentEvent i_e) {}
			public void componentResized(ComponentEvent i_e) {resizeComponents();}
		});
	}

	/**
	 * Opens the supplier portal page behind a "Details" cell (order acceptance, shipments, invoices).
	 */
	private void openDetails(int row) {
		// Fixed rows map to links: 6 order response, 7 shipments, 8 invoices. A "Details" cell in
		// any other row opens nothing.
		if (!"Details".equals(jTOrderInfo.getValueAt(row, 2))) return;
		String link = null;
		if (row == 6) link = job.order.getOrderResponseLink(user) + "/view";
		if (row == 7) link = job.order.getPostShipmentsLink(user) + "/list";
		if (row == 8) link = job.order.getSubmitInvoiceLink(user) + "/list";
		if (link != null) {
			Global.openP3Browser(jrmd, link, true, "P3Browser", jrmd.getSize());
		}
	}

	public void resizeComponents() {
		Dimension d = this.getSize();
		// Width is clamped to 100..800; for example, a panel 500 wide gives tpcW 490.
		int tpcW = d.width - 10;
		if (tpcW > 800) tpcW = 800;
		if (tpcW < 100) tpcW = 100;
		jSPView.setSize(d.width, Math.max(0, d.height - 35));

		TableColumnModel tcm = jTOrderInfo.getColumnModel();
		if (tcm.getColumnCount() == 3) {
			tcm.getColumn(0).setPreferredWidth(150);
			// The three widths add up to tpcW: 150 + (tpcW - 210) + 60. At 490 the middle column
			// gets 280.
			tcm.getColumn(1).setPreferredWidth(tpcW - 210);
			tcm.getColumn(2).setPreferredWidth(60);
		}
		// For example, 10 rows at 18 px give 182.
		int tblh = jTOrderInfo.getRowCount() * rowh + 2;
		jTOrderInfo.setSize(tpcW, tblh);
		int viewh = tblh + 10;
		if (jPRating != null) {
			jPRating.setLocation(5, tblh + 10);
			jPRating.setSize(tpcW, jPRating.getPreferredSize().height);
			viewh += jPRating.getPreferredSize().height + 10;
		}
		// jPView has no layout manager, so its preferred size is what the scroll pane uses to
		// decide on vertical scrolling.
		jPView.setPreferredSize(new Dimension(tpcW + 10, viewh));
		jPView.revalidate();
	}

	public void loadData() {
		if (job == null) return;
		// the row list depends on the job (rate card / copied job rows), so rebuild the model
		tmOrderInfo = new TMOrderInfo(job);
		jTOrderInfo.setModel(tmOrderInfo);

		// the rating panel hides itself without a winning bid, so it is rebuilt once the job is awarded
		boolean awarded = job.getWinningBidRecord() != null;
		// Built the first time, and again whenever the job's award state differs from the one the
		// current panel was made for.
		if (jPRating == null || awarded != ratingAwarded) {
			if (jPRating != null) jPView.remove(jPRating);
			jPRating = new Job_Panel_Rating(jrmd);
			jPRating.setColors(jLTitle.getForeground(), Global.colorSelected);
			jPView.add(jPRating);
			ratingAwarded = awarded;
		}
		jPRating.loadData();
		// Re-runs the layout because the row count and the rating height may have changed.
		resizeComponents();
		repaint();
	}

	public void saveData() {
		// stopCellEditing commits a half-typed rating into the table model before the job is
		// saved.
		if (jPRating != null && jPRating.jTRatings.isEditing()) {
			jPRating.jTRatings.getCellEditor().stopCellEditing();
		}
	}
}
