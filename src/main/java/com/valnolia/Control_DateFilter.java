/*
 * A one-row filter bar for a Data_Table: the user picks a date column, then a named period, and
 * begin/end date choosers show or edit the resulting range. Picking a period makes
 * adjustDateFilters compute begin and end calendars and write them into the choosers. The
 * choosers' "date" listeners then push the range into dataTable.setDateFilter and re-broadcast the
 * event to the listeners registered here. setTable must supply the table before any date change.
 * The chosen column, period label and dates can be saved to, and restored from, a ParseXML node
 * named SETTINGS_TAG.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Control_DateFilter extends JPanel {

	static final String SETTINGS_TAG = "Control_DataFilterSettings";

	Data_User_Settings	user = Data_User_Settings.get_Pointer();
	/**
	 * adjustDateFilters and loadSettingsXML select by index, so this order matters: 0 and 16 clear
	 * the dates, 15 is the hand-edited range, and 1 to 14 are computed presets.
	 */
	String periodTypeOptions[] = {
		"All Records",
		"Last Week",
		"Last Month",
		"Last 3 Months",
		"Last 6 Months",
		"Last Quarter",
		"Last Year",
		"This Week",
		"This Month",
		"This Quarter",
		"This Year",
		"Last 7 Days",
		"Last 30 Days",
		"Last 90 Days",
		"Last 365 Days",
		"Custom Range",
		"< is empty >"
	};

	JComboBox		jCBDateSelector		= new JComboBox(),
					jCBRangeSelector	= new JComboBox(periodTypeOptions);
	JLabel			jLDateFrom			= new JLabel("From: ", SwingConstants.RIGHT),
					jLDateTo			= new JLabel("To: ", SwingConstants.RIGHT);
	JDateChooser	beginDate			= new JDateChooser(null,user.getDateFormatPattern()),
					endDate				= new JDateChooser(null,user.getDateFormatPattern());

	Util_P3Dates	p3dates = Util_P3Dates.getInstance();
	/**
	 * Read once when the panel is built, so the month, quarter and year presets stay relative to
	 * that day. Example: currentMonth 4 (May) gives currentQuarter 4/3+1 = 2.
	 */
	Calendar		now = Calendar.getInstance(Global.locale);
	int				currentWeek		= now.get(Calendar.WEEK_OF_YEAR),
					currentMonth	= now.get(Calendar.MONTH),
					currentYear		= now.get(Calendar.YEAR),
					currentQuarter	= (currentMonth / 3) + 1;

	Data_Table		dataTable;
	/**
	 * Holds ActionListener objects in the order they were added; fireAction casts each one back.
	 */
	ArrayList		actionListeners = new ArrayList();

	public Control_DateFilter() {
		super();
		super.setLayout(null);
		super.setOpaque(false);

		super.setSize(490,20);

		Global.p3init(jCBDateSelector,	this,true,	Global.D11P, 150, 20,   0, 0);
		Global.p3init(jCBRangeSelector,	this,false,	Global.D11P,  80, 20, 150, 0);
		Global.p3init(jLDateFrom,		this,false, Global.D10P,  35, 20, 260, 0);
		Global.p3init(beginDate,		this,false, Global.D10P,  80, 20, 295, 0);
		Global.p3init(jLDateTo,			this,false,	Global.D10P,  25, 20, 375, 0);
		Global.p3init(endDate,			this,false,	Global.D10P,  80, 20, 400, 0);

		((JTextField) beginDate.getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);
		((JTextField) endDate.getDateEditor().getUiComponent()).setDisabledTextColor(Global.COLOR_DISABLED_TEXT);

		jCBDateSelector.setMaximumRowCount(20);
		jCBRangeSelector.setMaximumRowCount(20);
		jCBDateSelector.setEditable(false);
		jCBRangeSelector.setEditable(false);

		// Runs for every "date" change, including the ones adjustDateFilters causes through
		// setCalendar, so computed presets reach the table this way; dataTable must already be
		// set.
		beginDate.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("date")) {
					if (jCBDateSelector.getSelectedIndex() != 0) {
						dataTable.setDateFilter(true, beginDate.getCalendar(), endDate.getCalendar(), (Data_Table.ColumnInfo) jCBDateSelector.getSelectedItem());
						fireAction(new ActionEvent(beginDate, 0, ""));
					}
				}
			}
		});

		endDate.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("date")) {
					if (jCBDateSelector.getSelectedIndex() != 0) {
						dataTable.setDateFilter(true, beginDate.getCalendar(), endDate.getCalendar(), (Data_Table.ColumnInfo) jCBDateSelector.getSelectedItem());
						fireAction(new ActionEvent(endDate, 0, ""));
					}
				}
			}
		});

		// A column change only shows or hides controls; it does not recompute the dates.
		jCBDateSelector.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				adjustDateType();
				fireAction(e);
			}
		});

		jCBRangeSelector.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				adjustDateFilters();
				fireAction(e);
			}
		});

	}

	/**
	 * The date-column combo takes whatever width the fixed-width controls leave. Example: w=600
	 * gives wF = 600-80-35-80-35-80 = 290; anything under 430 is raised to 430, giving wF = 120.
	 */
	public void setSize(int w, int h) {
		int		wF = 120,	// final calculated width
				wC = 80,	// width of the range combobox
				wL = 35,	// lable "from" and "to" width
				wD = 80;	// JCalendar input field width

		if (w<430) w=430;

		wF = w - wC - wL - wD - wL - wD;	// calculate the width of the date field selector

		jCBDateSelector.setSize(wF, 20);
		jCBRangeSelector.setLocation(wF, 0);
		jLDateFrom.setLocation(wF + wC, 0);
		beginDate.setLocation(wF + wC + wL, 0);
		jLDateTo.setLocation(wF + wC + wL + wD, 0);
		endDate.setLocation(wF + wC + wL + wD + wL, 0);

		super.setSize(w, 20);
	}


	/**
	 * Calls listeners in the order they were added; a listener added twice is called twice.
	 */
	public void fireAction(ActionEvent ae) {
		for (int al = 0; al < actionListeners.size(); al++) {
			ActionListener aListener = (ActionListener) actionListeners.get(al);
			aListener.actionPerformed(ae);
		}
	}

	public void addActionListener(ActionListener al) {
		actionListeners.add(al);
	}

	public void removeActionListener(ActionListener al) {
		actionListeners.remove(al);
	}

	/**
	 * A null table is ignored and keeps the previous one. Otherwise the column list is rebuilt
	 * from the table's date options and both combos are reset to their first entry before the
	 * visibility and dates are recomputed.
	 */
	public void setTable(Data_Table dt) {
		if (dt == null)
			return;

		dataTable = dt;
		DefaultComboBoxModel dcbm = new DefaultComboBoxModel(dataTable.getDateOptions().toArray());
		jCBDateSelector.setModel(dcbm);
		jCBDateSelector.setSelectedIndex(0);
		jCBRangeSelector.setSelectedIndex(0);

		adjustDateType();
		adjustDateFilters();
	}

	/**
	 * Does nothing, and clears nothing, unless both a column past the first entry and a period
	 * past "All Records" are chosen.
	 */
	public void setFilter() {
		if (jCBDateSelector.getSelectedIndex() <= 0)
			return;

		if (jCBRangeSelector.getSelectedIndex() <= 0)
			return;

		Data_Table.ColumnInfo ci = (Data_Table.ColumnInfo) jCBDateSelector.getSelectedItem();
		dataTable.setDateFilter(true, beginDate.getCalendar(), endDate.getCalendar(), ci);
	}

	public void setLocation(int nx, int ny) {
		super.setLocation(nx, ny);
	}

	/**
	 * The period combo appears only once a column is chosen; the choosers and their labels need
	 * both a column and a period.
	 */
	public void adjustDateType() {
		boolean	fieldSelected = (jCBDateSelector.getSelectedIndex() > 0),
				rangeSelected = (jCBRangeSelector.getSelectedIndex() > 0);

		jCBRangeSelector.setVisible(fieldSelected);

		beginDate.setVisible( fieldSelected & rangeSelected	);
		endDate.setVisible( fieldSelected & rangeSelected	);

		jLDateFrom.setVisible( fieldSelected & rangeSelected	);
		jLDateTo.setVisible( fieldSelected & rangeSelected	);
	}

	/**
	 * Returns an empty string when no begin date is set.
	 */
	public String getBeginDate() {
		Date d = beginDate.getDate();
		if ( d == null)
			return "";
		return Global.simpleDateFormat14.format(d);
	}

	public String getEndDate() {
		Date d = endDate.getDate();
		if ( d == null)
			return "";
		return Global.simpleDateFormat14.format(d);
	}

	/**
	 * Starts from fresh calendars set to the current time. The lenient calendar lets month
	 * arithmetic roll across years, and day 0 means the last day of the month before. Example,
	 * January (currentMonth 0), "Last Month": set(y, -1, 1) gives Dec 1 of y-1, and set(y, 0, 0)
	 * gives Dec 31 of y-1.
	 */
	public void adjustDateFilters() {
		Calendar begin = Calendar.getInstance(Global.locale);
		Calendar end   = Calendar.getInstance(Global.locale);
		begin.setLenient(true);
		end.setLenient(true);

		int sel = jCBRangeSelector.getSelectedIndex();

		// "All Records" and "< is empty >" clear both choosers and hide them with their labels.
		if ( (sel == 0) || (sel == 16) ) {
			beginDate.setDate(null);
			endDate.setDate(null);

			beginDate.setVisible(false);
			endDate.setVisible(false);
			jLDateFrom.setVisible(false);
			jLDateTo.setVisible(false);

			begin.setTimeInMillis(0);
			end.setTimeInMillis(0);

		} else if (sel == 15) {	// Custom Date Range
			beginDate.setEnabled(true);
			endDate.setEnabled(true);

			beginDate.setVisible(true);
			endDate.setVisible(true);
			jLDateFrom.setVisible(true);
			jLDateTo.setVisible(true);
		} else {
			// Preset ranges are shown but locked against editing.
			beginDate.setEnabled(false);
			endDate.setEnabled(false);

			beginDate.setVisible(true);
			endDate.setVisible(true);
			jLDateFrom.setVisible(true);
			jLDateTo.setVisible(true);

			beginDate.setDate(new Date());
			endDate.setDate(new Date());

			// Calendar day 1 is Sunday and 7 is Saturday; which week these fall in follows the
			// locale's first day of week. The set calls change only the date, so both ends keep
			// the current clock time.
			if (sel == 1) {	// last week - back one week, then Sunday to Saturday
				begin.add(Calendar.WEEK_OF_YEAR,-1);
				end.add(Calendar.WEEK_OF_YEAR,-1);
				begin.set(Calendar.DAY_OF_WEEK,1);
				end.set(Calendar.DAY_OF_WEEK,7);
			} else if (sel == 2) {	// last month
				begin.set(currentYear,currentMonth - 1,1);
				end.set(currentYear,currentMonth,0);
			} else if (sel == 3) {	// last 3 Months
				begin.set(currentYear,currentMonth - 3,1);
				end.set(currentYear,currentMonth,0);
			} else if (sel == 4) {	// last 6 Months
				begin.set(currentYear,currentMonth - 6,1);
				end.set(currentYear,currentMonth,0);
			} else if (sel == 5) {	// Last Quarter
				// Example for quarter 2: begin month 0, day 1 is Jan 1; end month 3, day 0 is Mar
				// 31. In quarter 1, month -3 rolls back to Oct 1 of the previous year.
				begin.set(currentYear,(currentQuarter * 3) - 6,1);
				end.set(currentYear,(currentQuarter * 3) - 3,0);
			} else if (sel == 6) {	// Last Year
				begin.set(currentYear - 1,0,1);
				end.set(currentYear,0,0);
			} else if (sel == 7) {	// This Week
				begin.set(Calendar.DAY_OF_WEEK,1);
				end.set(Calendar.DAY_OF_WEEK,7);
			} else if (sel == 8) {	// This Month
				begin.set(currentYear,currentMonth,1);
				end.set(currentYear,currentMonth + 1,0);
			} else if (sel == 9) {	// This Quarter
				// Example for quarter 2: begin month 3 is Apr 1; end month 6, day 0 is Jun 30.
				begin.set(currentYear,(currentQuarter * 3) - 3,1);
				end.set(currentYear,(currentQuarter * 3),0);
			} else if (sel == 10) {	// This Year
				begin.set(currentYear,0,1);
				end.set(currentYear + 1,0,0);
			} else if (sel == 11) {	// Last 7 Days
				begin.add(Calendar.DAY_OF_MONTH, -7);
			} else if (sel == 12) {	// Last 30 Days
				begin.add(Calendar.DAY_OF_MONTH, -30);
			} else if (sel == 13) {	// Last 90 Days
				begin.add(Calendar.DAY_OF_MONTH, -90);
			} else if (sel == 14) {	// Last 365 Days
				begin.add(Calendar.DAY_OF_MONTH, -365);
			}

			// These set calls fire the choosers' "date" listeners, which apply the filter when a
			// column is chosen.
			beginDate.setCalendar(begin);
			endDate.setCalendar(end);
		}
	}

	/**
	 * Returns empty text if the column, period or either date is missing. Otherwise it gives one
	 * line ending in an HTML line break, with the column shown by its toString.
	 */
	public String getDescription() {
		if (jCBDateSelector.getSelectedItem() == null)
			return "";
		if (jCBRangeSelector.getSelectedItem() == null)
			return "";
		if (jCBDateSelector.getSelectedItem().equals(""))
			return "";
		if (jCBRangeSelector.getSelectedItem().equals(""))
			return "";
		if (beginDate.getDate() == null)
			return "";
		if (endDate.getDate() == null)
			return "";

		return "Selected: " + jCBDateSelector.getSelectedItem() + ": From: " + user.getDateFormat().format(beginDate.getDate()) + " To: " + user.getDateFormat().format(endDate.getDate()) + "<br />";
	}

	/**
	 * Returns null when the selected column is not a ColumnInfo. The period is saved by its label
	 * text, and begin or end is written only when it is set.
	 */
	public ParseXML getSettingsXML() {
		Object selField = jCBDateSelector.getSelectedItem();
		if ( ! Data_Table.ColumnInfo.class.isInstance(selField) )
			return null;
		Data_Table.ColumnInfo ci = (Data_Table.ColumnInfo) selField;
		ParseXML retval = new ParseXML(SETTINGS_TAG);
		retval.setNodeParm("field",ci.field);
		if (beginDate.getDate() != null)
			retval.setNodeParm("begin",Global.simpleDateFormat14.format(beginDate.getDate()));
		if (endDate.getDate() != null)
			retval.setNodeParm("end",Global.simpleDateFormat14.format(endDate.getDate()));
		retval.dataValue = jCBRangeSelector.getSelectedItem().toString();

		return retval;
	}

	/**
	 * Restores in order: column, then visibility, then period by label. Selecting the period runs
	 * its listener, which recomputes preset dates; only the hand-edited range reloads the saved
	 * begin and end. Any exception, such as a missing table or an unparsable date, stops the
	 * restore silently and leaves earlier steps applied.
	 */
	public void loadSettingsXML(ParseXML input) {
		try {
			if (input.nodeName.equals(SETTINGS_TAG)) {
				Data_Table.ColumnInfo ci = dataTable.getColumnInfoByName(input.getNodeParm("field"));
				jCBDateSelector.setSelectedItem(ci);
				adjustDateType();
				jCBRangeSelector.setSelectedItem(input.dataValue);
				if (jCBRangeSelector.getSelectedIndex() == 15) {	// Custom Date Range
					beginDate.setDate(Global.simpleDateFormat14.parse(input.getNodeParm("begin")));
					endDate.setDate(Global.simpleDateFormat14.parse(input.getNodeParm("end")));
				}
			}
		} catch (Exception e) {
			return;
		}
	}

}
