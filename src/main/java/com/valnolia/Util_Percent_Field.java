/*
 * A text field holding a percentage as a double, where 12.5 means 12.5 percent. The stored value,
 * not the document text, is what counts: getText formats it, and every setText reparses its
 * argument into it. Focus moves the field between display mode, where the document accepts a %
 * sign, and edit mode, where the document filters the sign out so the bare number is selected for
 * typing. Losing focus reparses whatever was typed.
 */
package com.valnolia;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class Util_Percent_Field extends JTextField {
	private NumberFormat format;
	/**
	 * Zero is displayed as an empty field.
	 */
	private double value;
	boolean displayOn = true;
	
	public Util_Percent_Field(double value, int columns) {
		super(columns);
		this.format = Global.precisionFormat;
		this.value = 0.0;
		setHorizontalAlignment(RIGHT);

		addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e) {
				setToEdit();
			}
			@Override
			public void focusLost(FocusEvent e) {
				setToDisplay();
			}
		});
		this.setValue(value);
	}

	/**
	 * Reads the raw document text through super.getText, because this class's getText formats the
	 * stored value and would ignore what was typed.
	 */
	protected void setToDisplay(){
		String txt = super.getText();
		value = Util_Percent_Field.getValueForPctString(txt);
		displayOn=true;
		setText();
	}

	/**
	 * The flag is cleared before the text is rewritten so that the document drops the % sign.
	 */
	protected void setToEdit(){
		displayOn=false;
		setText();
		selectAll();
	}
	
	public double getValue() {
		return value;
	}

	public void setValue(double invalue) {
		value = invalue;
		setText();
	}
	
	public void setValue(String stringValue){
		value = getValueForPctString(stringValue);
		setText();
	}

	public String getText() {
		if (value == 0.0) return "";
		try{
			return format.format(value)+"%";
		}
		catch (Exception e) {
			System.out.println("formatting thrown in Util_Percent_Field.getText()");
			return "";
		}
	}

	public void setText() {
		String txt = getText();
		super.setText(txt);
	}

	public void setText(String txt) {
		value = Util_Percent_Field.getValueForPctString(txt);
		setText();
	}

	protected Document createDefaultModel() {
		return new pctDocument();
	}
	
	/**
	 * Strips every % and space before parsing; empty or unparsable input gives 0.0, and "12.5 %"
	 * gives 12.5.
	 */
	public static double getValueForPctString(String txt){
		double retval = 0.0;
		try {
			txt = ParseXML.replace( txt, "%", "");
			txt = ParseXML.replace( txt, " ", "");
			if (txt.equals("")) retval = 0.0;
			else retval = Double.parseDouble( txt);
		}
		catch (Exception e) {
			System.out.println("Exception thrown in Util_Percent_Field.getValueForPctString('"+txt+"') ");
		}
		return retval;
	}
	
	/**
	 * Filters each insertion: digits and dots pass, a minus passes only as the first kept
	 * character of that insertion, and % passes only in display mode. Any other character is
	 * dropped and reported.
	 */
	protected class pctDocument extends PlainDocument{
		public void insertString( int offs, String input, AttributeSet attr)
		throws BadLocationException{
			char[] source = input.toCharArray();
			char[] result = new char[source.length];
			int j = 0;
			if (displayOn){
				for (int i = 0; i < result.length; i++) {
					if (Character.isDigit(source[i]) || (source[i] == '.') || (source[i] == '%'))
						result[j++] = source[i];
					else if (source[i] == '-' && j==0){
							result[j++] = source[i];
					}
					else System.err.println("Util_Percent_Filed cannot insert String: " + source[i]);
				}
			}
			else{
				for (int i = 0; i < result.length; i++) {
					if (Character.isDigit(source[i]) || (source[i] == '.'))
						result[j++] = source[i];
					else if (source[i] == '-' && j==0){
						result[j++] = source[i];
					}
					else System.err.println("Util_Percent_Filed cannot insert String: " + source[i]);
				}
			}
			super.insertString(offs, new String(result, 0, j), attr);
		}
	}
}
