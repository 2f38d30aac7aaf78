/*
 * A Swing panel listing the suppliers chosen for a job's RFQ, in a table backed by the job's
 * shared bidder_Table_Model. Clicking a column header changes the sort and a double-click on a row
 * opens that bid for editing. The button passes supplier selection to the owning
 * Job_Record_Master_Dialog. After a bid is edited, the job's savings are recalculated and the
 * whole master dialog is reloaded.
 */
package com.valnolia;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class Job_Panel_Bidders extends JPanel {
	Job_Record_Data job;
	Job_Record_Master_Dialog jrmd;
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	int selectedRow = -1;
	JLabel jLTitle = new JLabel("Selected RFQ Suppliers");
	JScrollPane jSPSuppliers = new JScrollPane();
	JTable jTSuppliers = new JTable();
	JButton jBSelSups = new JButton("Select Suppliers");

	public Job_Panel_Bidders(Job_Record_Master_Dialog jrmd) {
		super(null);
		job = jrmd.job;
		this.jrmd = jrmd;
		super.setBackground(Global.colorSelected);
		
		Global.p3init(jLTitle 			,this ,true	,Global.D14B,400, 25, 5, 5);
		Global.p3init(jBSelSups			,this ,true	,Global.D12B, 150, 25, 300, 5);

		Global.p3init(jSPSuppliers		,this ,true,null,380,300,5,35);
		// 22 keeps the vertical scroll bar always shown; 30 shows the horizontal one only when
		// needed.
		jSPSuppliers.setVerticalScrollBarPolicy(22);
		jSPSuppliers.setHorizontalScrollBarPolicy(30);
		jSPSuppliers.getViewport().add(jTSuppliers);
		jTSuppliers.setVisible(true);
		jTSuppliers.setRowSelectionAllowed(true);
		jTSuppliers.setRowHeight(25);
		//--------------------------
		jTSuppliers.setShowGrid(false);
		jTSuppliers.setModel(job.bidder_Table_Model);
		// Assumes the model has at least six columns, each with a columnDims row of preferred,
		// minimum and maximum width.
		for (int c=0;c<6;c++) {
			int[] nextCol = job.bidder_Table_Model.columnDims[c];
			TableColumn cm = jTSuppliers.getColumnModel().getColumn(c);
			cm.setPreferredWidth(nextCol[0]);
			cm.setMinWidth(nextCol[1]);
			cm.setMaxWidth(nextCol[2]);
		}
		//--------------------------
		jBSelSups.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jrmd.selectSuppliers();
			}
		});
		
		jTSuppliers.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){jTable1Clicked(e);}
		});

		jTSuppliers.getTableHeader().addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				int columnIndex = jTSuppliers.getColumnModel().getColumnIndexAtX(e.getX());
				int column = jTSuppliers.convertColumnIndexToModel(columnIndex);
				if(e.getClickCount() > 0) {
					// A new column becomes the sort column and clicking the current one again
					// passes -1 to setSort; either way the table is told that all data changed, so
					// the rows redraw.
					if(column != job.bidder_Table_Model.currentSortColumn) {
						job.bidder_Table_Model.setSort(column);
						job.bidder_Table_Model.fireTableDataChanged();
					} else {
						job.bidder_Table_Model.setSort(-1);
						job.bidder_Table_Model.fireTableDataChanged();
					}
				}
			}
		});
		
		addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent i_e){}
			public void componentShown(ComponentEvent i_e){}
			public void componentMoved(ComponentEvent i_e){}
			public void componentResized(ComponentEvent i_e){resizeComponents();}
		});
	}

	//--------------------------
	void jTable1Clicked(MouseEvent e) {
		// Users whose enterprise lacks the ViewBids right cannot open bids, and single clicks only
		// select a row.
		if(!Data_Network.hasRight(user.getMyEnterpriseRecord(),"ViewBids")) return;
		if(e.getClickCount()>1) {
			selectedRow = jTSuppliers.getSelectedRow();
			//first, save the data already loaded into the dialog
			jrmd.save_Data_From_Dialog(false); 

			//now, pull up the record for editing
			Job_Record_Bid_Dialog dialog = new Job_Record_Bid_Dialog(jrmd,selectedRow,job);
			dialog.dispose();
			// Savings depend on the bids, so they are recomputed before the master dialog is
			// refilled from the job.
			job.recalculateSavings();
			jrmd.load_Data_Into_Dialog();
		}
	}

	public void resizeComponents() {
		// The table width follows the panel minus 10 pixels, capped at 800, and the button stays
		// right-aligned: a 500-pixel panel gives a 490-pixel table and puts the button at x 345.
		int tpcW = this.getSize().width-10;
		if (tpcW>800) tpcW = 800;
		jSPSuppliers.setSize(tpcW,225);
		jBSelSups.setLocation(tpcW-145,5);
	}
	
	public void loadData() {
		if(job == null) return;
		// Suppliers can be changed only until the order is authorized.
		jBSelSups.setVisible(!job.order.isAuthorized());
		job.bidder_Table_Model.fireTableDataChanged();
	}
	public void saveData() {
	}
}
