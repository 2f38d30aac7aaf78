/*
 * A date-and-time input: a JDateChooser holds the day and a spinner holds the clock time in "hh:mm
 * aa". Changing the spinner copies its hour and minute into the chooser's calendar. getDate merges
 * them again on a copy, so the result has the chooser's day with the spinner's hour and minute.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Control_DateTime_Selector extends JPanel {

	int minH = 20;
	int minW = 150;
	int calW = 110;

	Date now = Calendar.getInstance().getTime();
	JSpinner		spinner = new JSpinner();
	JDateChooser	chooser = new JDateChooser();

	public Control_DateTime_Selector(String formatString) {
		super(null);

		Calendar calendar = Calendar.getInstance();

		Date initDate = calendar.getTime();

		// The spinner accepts times from 100 years before to 100 years after construction and
		// steps by the hour field.
		calendar.add(Calendar.YEAR, -100);
		Date earliestDate = calendar.getTime();

		calendar.add(Calendar.YEAR, 200);
		Date latestDate = calendar.getTime();

		SpinnerDateModel sdm =
			new SpinnerDateModel(initDate, earliestDate, latestDate, Calendar.HOUR);

		// Replaces the instances created at the field declarations; only these ones are added to
		// the panel.
		chooser = new JDateChooser(null,formatString);
		spinner = new JSpinner(sdm);
		JSpinner.DateEditor jsde = new JSpinner.DateEditor(spinner, "hh:mm aa");
		jsde.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		spinner.setEditor(jsde);
		((JTextField) chooser.getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
		jsde.getTextField().setDisabledTextColor(Global.COLOR_DISABLED_TEXT);

		// Does nothing while the chooser has no date, so a time picked first is applied only at
		// the next spinner change or by getDate.
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged (ChangeEvent e) {
				Calendar c = Calendar.getInstance(),
						 bdc;

				Date d = (Date) spinner.getModel().getValue();
				bdc = chooser.getCalendar();
				if ( (d == null) || (bdc == null) ) {
					return;
				}
				c.setTime(d);
				bdc.set(Calendar.HOUR_OF_DAY,c.get(Calendar.HOUR_OF_DAY));
				bdc.set(Calendar.MINUTE,c.get(Calendar.MINUTE));
				chooser.setCalendar(bdc);
			}
		});

		super.add(spinner);
		super.add(chooser);

		super.setSize(minW, minH);
		super.setVisible(true);

		chooser.setLocation(0,0);
		spinner.setLocation(calW,0);
		chooser.setSize(calW,minH);
		spinner.setSize(minW - calW,minH);
		chooser.setVisible(true);
		spinner.setVisible(true);

		chooser.setFont(Data_User_Settings.get_Pointer().getFontRegular());
		jsde.getTextField().setFont(Data_User_Settings.get_Pointer().getFontRegular());
	}

	/**
	 * Works on a clone so the chooser is not changed; seconds and milliseconds come from the
	 * chooser's calendar. If either part is missing, the chooser's date is returned as it is,
	 * which may be null.
	 */
	public Date getDate() {
		Calendar c = Calendar.getInstance(),
				 bdc = chooser.getCalendar();
		Date d = (Date) spinner.getModel().getValue();
		if ( (d == null) || (bdc == null) ) {
			return chooser.getDate();
		}
		bdc = (Calendar) bdc.clone();
		c.setTime(d);
		bdc.set(Calendar.HOUR_OF_DAY,c.get(Calendar.HOUR_OF_DAY));
		bdc.set(Calendar.MINUTE,c.get(Calendar.MINUTE));
		return bdc.getTime();
	}

	/**
	 * The chooser is set first, so a null date still clears it even though SpinnerDateModel
	 * rejects null and the exception is swallowed. The spinner then keeps its old time.
	 */
	public void setDate(Date d) {
		try {
			chooser.setDate(d);
			spinner.setValue(d);
		} catch (Exception e) {;}
	}

	/**
	 * The chooser keeps a fixed width of calW and the spinner takes the rest. Example: x=200 gives
	 * a spinner 90 wide; widths under 150 are raised to 150.
	 */
	public void setSize(int x, int y) {
		if (x < minW)
			x = minW;
		if (y < minH)
			y = minH;
		super.setSize(x,y);
		resizeComponents(x,y);
	}

	private void resizeComponents(int x, int y) {
		chooser.setSize(calW,y);
		spinner.setSize(x - calW,y);
		spinner.setLocation(calW,0);
	}

	/**
	 * Enables or disables only the two inner controls; the panel's own enabled state is left
	 * unchanged.
	 */
	public void setEnabled(boolean enabled) {
		chooser.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}

}
