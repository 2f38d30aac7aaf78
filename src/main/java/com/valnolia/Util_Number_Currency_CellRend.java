/*
 * Renders currency cells through its parent, but shows percentage strings exactly as given and
 * renders NaN, infinities and exponent-notation small values as zero.
 */
package com.valnolia;

public class Util_Number_Currency_CellRend
	extends Util_Price_CellRend
{
	public Util_Number_Currency_CellRend(int places, Job_Record_Data jobin){
		super(places, jobin);
	}
	public Util_Number_Currency_CellRend(Job_Record_Data jobin){
		super(jobin);
	}
	/**
	 * Keeps digits, a minus only in the first position, and only the first decimal point; for
	 * example, -1,234.5.6 becomes -1234.56.
	 */
	protected String cleanNumberString(String dirtyNumber){
		boolean firstDecimalPoint = true;
		
		char[] source = dirtyNumber.toCharArray();
		char[] result = new char[source.length];
		int j = 0;
		for (int i = 0; i < result.length; i++) {
		if (Character.isDigit(source[i]) || (i == 0 && source[i] == '-'))
		result[j++] = source[i];
		else if ((source[i] == '.') & firstDecimalPoint){
		result[j++] = source[i];
		firstDecimalPoint = false;
		}
		}
		return new String(result, 0, j);
	}
	public void setValue(Object value) {
		String valStr = value.toString();
		int foundPct = valStr.indexOf("%");
		// A value whose only trailing character is % is shown verbatim if the rest parses as a
		// number; otherwise the cell keeps its previous text.
		if (foundPct >= 0 && foundPct == (valStr.length() -1)){
			String valNoPct = valStr.substring(0,foundPct);
			try {
				new Float(valNoPct);
			}catch (NumberFormatException e) {
				return;
			}
			setText(valStr);
		}else{
			try {
				// Any E- exponent, which Double.toString produces for very small magnitudes, is
				// rendered as zero.
				int exponent = valStr.indexOf("E-");
				if( valStr.equals("NaN") ||
						valStr.equals("Infinity") ||
						valStr.equals("-Infinity") ||
						exponent >= 0 )
					super.setValue( "0.0");
				else
					super.setValue( valStr);
			} catch (NumberFormatException e) {
				System.out.println("Util_Number_Currency_CellRend rendering exception: "+valStr);
				e.printStackTrace();
				return;
			}
		}
	}
}
