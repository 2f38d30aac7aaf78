package com.valnolia;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JEditorPane;

/**************************************************
 * public class History_Table - JEditorPane showing the history as HTML
 *
 **************************************************/
@SuppressWarnings("serial")
public class History_Table extends JEditorPane {

	public HistoryData histData = new HistoryData();
	
	/** 
	 * Class constructor - sets to no margin and HTML Content Type
	 */
	public History_Table() {
		super.setMargin(new Insets(0, 0, 0, 0));
		super.setContentType("text/html");	
		super.setOpaque(true);
		super.setEditable(false);
		super.setBackground(Color.white);
		super.setFont(Data_User_Settings.get_Pointer().getFontRegular());
	}

	/**
	 * Loads the history text into the table and scrolls to the top.
	 */
	public boolean loadHistory(String historyText) {
		histData.loadHistory(historyText);
		
		// This replaces the whole document on each load. Rows are rebuilt from scratch.
		setText(histData.getHTML().toString());
		// Move the caret to the start so the view shows the top entry.
		setCaretPosition(0);
				
		// Always true.
		return true;
	}
	
}
