/*
 * Renders numeric cells right-aligned, with a currency symbol and a fixed number of fraction
 * digits.
 */
package com.valnolia;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

public class Util_Price_CellRend
extends DefaultTableCellRenderer
{
	NumberFormat format;
	int numdig = 0;
	Job_Record_Data job;
	String currencySymbol = "$";
	boolean sz = true; //if val is zero, print a zero or make it a zero length string?

	public Util_Price_CellRend(int places, Job_Record_Data jobin, boolean showZeros) {
		job=jobin;
		sz = showZeros;
		// The job's own CURSYMBOL takes precedence; without a job, the user's settings supply the
		// symbol.
		if (job!=null) currencySymbol = job.job_Record.getStringValue("CURSYMBOL");
		else currencySymbol = Data_User_Settings.get_Pointer().currency;
		numdig = places;
		format = NumberFormat.getNumberInstance(Global.locale);
		format.setMaximumFractionDigits( numdig);
		format.setMinimumFractionDigits( numdig);
		setHorizontalAlignment(RIGHT);
	}

	public Util_Price_CellRend(int places, Job_Record_Data jobin){
		this( places, jobin, true);
	}

	public Util_Price_CellRend(Job_Record_Data jobin){
		this (0, jobin, true);
	}

	public void setValue(Object value){
		try{
			// The input is cleaned before parsing. Unparsable or null input renders blank, and
			// zero renders blank only when showZeros was false.
			double val = Double.parseDouble(P3Util.cleanNumberString( value.toString()));
			if (val == 0 && !sz) setText( "");
			else setText( currencySymbol + format.format(val));
		}
		catch (Exception e){
			setText("");
		}
	}
}
