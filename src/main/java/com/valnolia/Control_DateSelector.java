/*
 * A small non-modal calendar dialog with OK and Cancel. showDateSelector builds one on the dialog
 * that contains a component, seeds the calendar, message and title, and shows it modally. It
 * returns the chosen Calendar, or null if Cancel was pressed.
 */
package com.valnolia;

import com.toedter.calendar.JCalendar;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class Control_DateSelector extends JDialog {

	JCalendar	jcSelector		= new JCalendar();
	JButton		jbOK			= new JButton("OK"),
				jbCancel		= new JButton("Cancel");
	JLabel		jlInstrux		= new JLabel("Please Select a Date",SwingConstants.LEFT);
	/**
	 * Only the Cancel button sets this; closing the window any other way leaves it false, so the
	 * calendar is returned.
	 */
	boolean		canceled		= false;

	public Control_DateSelector(Frame pf) {
		super(pf,false);
		commonConstructor();
	}

	public Control_DateSelector(Dialog pd) {
		super(pd,false);
		commonConstructor();
	}

	private void commonConstructor() {
		setSize(250,260);
		setResizable(false);
		setTitle("Date Selector");
		getContentPane().setLayout(null);

		Global.p3init(jlInstrux,	getContentPane(),true,	Global.D11B,		225,20,		 5,  5);
		Global.p3init(jcSelector,	getContentPane(),true,	Global.D11P,		225,160,	 5, 25);
		Global.p3init(jbOK,			getContentPane(),true,	Global.D12B,		 80,25,		25, 190);
		Global.p3init(jbCancel,		getContentPane(),true,	Global.D12B,		 80,25,		130,190);

		jbCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				closeWindow();
			}
		});

		jbOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});
	}

	/**
	 * Hiding the dialog makes the blocking setVisible(true) in showDateSelector return so the
	 * result can be read.
	 */
	public void closeWindow() {
		this.setVisible(false);
		this.setModal(false);
	}

	/**
	 * Blocks until OK or Cancel hides the dialog, because the dialog is made modal just before it
	 * is shown.
	 */
	public static Calendar showDateSelector(Component centerOn, String message, String title, Calendar defval) {
		Dialog d = Global.getParentDialog(centerOn);
		Control_DateSelector cds = new Control_DateSelector(d);
		cds.setLocationRelativeTo(centerOn);
		cds.jcSelector.setCalendar(defval);
		cds.jlInstrux.setText(message);
		cds.setTitle(title);
		cds.setModal(true);
		cds.setVisible(true);
		if (cds.canceled)
			return null;
		return cds.jcSelector.getCalendar();
	}

}
