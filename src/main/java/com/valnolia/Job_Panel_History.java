/*
 * A Swing panel that shows a job's HISTORY text in a History_Table inside a scroll pane. The text
 * is loaded at construction and again whenever loadData or saveData runs, and resizing the panel
 * resizes the scroll pane.
 */
package com.valnolia;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Job_Panel_History extends JPanel {
	Job_Record_Data job;
	Job_Record_Master_Dialog jrmd;
	Data_User_Settings user = Data_User_Settings.get_Pointer();
	JLabel jLTitle = new JLabel("Job History Log");
	JScrollPane jSPHist = new JScrollPane();
	History_Table jTHist = new History_Table();

	public Job_Panel_History(Job_Record_Master_Dialog jrmd) {
		super(null);
		job = jrmd.job;
		this.jrmd = jrmd;

		Global.p3init(jLTitle 			,this ,true	,null,380, 25, 5, 5);
		Global.p3init(jSPHist				,this ,true,null,380,470,5,35);

		jSPHist.setHorizontalScrollBarPolicy(30);
		jSPHist.setVerticalScrollBarPolicy(22);

		jSPHist.getViewport().add(jTHist);

		jTHist.setVisible(true);
		jTHist.setFont(user.getFontRegular());
		jTHist.loadHistory(job.job_Record.getStringValue("HISTORY"));
		
		addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent i_e){}
			public void componentShown(ComponentEvent i_e){}
			public void componentMoved(ComponentEvent i_e){}
			public void componentResized(ComponentEvent i_e){resizeComponents();}
		});
	}

	/**
	 * The width is the panel minus 10, capped at 800, and the height leaves 40 pixels for the
	 * title: a 600 by 500 panel gives 590 by 460.
	 */
	public void resizeComponents() {
		Dimension d = this.getSize();
		int tpcW = this.getSize().width-10;
		if (tpcW>800) tpcW = 800;
		jSPHist.setSize(tpcW,d.height-40);
	}
	public void loadData() {
		System.out.println("Job_Panel_History.loadData()");
		if(job == null) return;
		jTHist.loadHistory(job.getStringValue("HISTORY"));
	}
	public void saveData() {
		System.out.println("Job_Panel_History.saveData()");
		// Nothing is written back; the table is refreshed from the job's stored history.
		jTHist.loadHistory(job.getStringValue("HISTORY"));
	}
}
