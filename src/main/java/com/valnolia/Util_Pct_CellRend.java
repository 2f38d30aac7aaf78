/*
 * Renders string cells as percentages with a fixed number of fraction digits, treating each value
 * as a fraction of one.
 */
package com.valnolia;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

public class Util_Pct_CellRend extends DefaultTableCellRenderer {
	NumberFormat format;
	int numdig = 0;

  public Util_Pct_CellRend(int places) {
	  this.numdig = places;
	  format = NumberFormat.getPercentInstance(Global.locale);
	  format.setMaximumFractionDigits(numdig);
	  format.setMinimumFractionDigits(numdig);
  }

  public Util_Pct_CellRend() {
		this(0);
	}
  public void setValue(Object value) {
	  try{
		  // Non-string or unparsable values render blank; with zero places, 0.25 shows as 25%.
		  double val = new Double((String) value).doubleValue();
		  setText(  format.format( val));
    	}
    catch (Exception e){
    	setText("");
    	}
  }
}
