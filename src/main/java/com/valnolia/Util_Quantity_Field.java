/*
 * Text field holding a whole-number quantity in an int, with display and edit modes but no
 * currency symbol. Zero shows as an empty field unless zerosAllowed is set. The document filter
 * keeps commas only in display mode, so switching to edit mode strips grouping from the formatted
 * text. The filter also drops any insertion that would push the length past maxLength.
 */
package com.valnolia;

import java.awt.Toolkit;
import java.text.NumberFormat;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class Util_Quantity_Field
extends JTextField
{

	private Toolkit toolkit;
	private NumberFormat editFormat;
	private NumberFormat displayFormat;
	private NumberFormat format;
	private int Value;
	private int maxLength = 100;
	boolean displayOn = true;
	boolean zerosAllowed = false;

	public Util_Quantity_Field()
	{
		this(0, 12, 100, false);
	}

	public Util_Quantity_Field(int value, int columns)
	{
		this(value, columns, 100, false);
	}

	public Util_Quantity_Field(int value, int columns, int maxlen)
	{
		this(value, columns, maxlen, false);
	}

	public Util_Quantity_Field(int value, int columns, int maxlen, boolean parZerosAllowed)
	{
		super(columns);
		super.setHorizontalAlignment(JTextField.RIGHT);
		zerosAllowed = parZerosAllowed;
		maxLength = maxlen;
		toolkit = Toolkit.getDefaultToolkit();

		editFormat = NumberFormat.getNumberInstance(Global.locale);
		displayFormat = NumberFormat.getNumberInstance(Global.locale);
		format = displayFormat;
		setValue(value);
	}

	protected void setToDisplay()
	{
		String t = super.getText();
		// Parses the edited text with Integer.parseInt; edit mode admits digits only, so for
		// example 1234 parses. The format is switched only afterwards.
		setValue(t);	
		format = displayFormat;
		displayOn = true;
		// The raw text "0" is rewritten through setText(String), which shows 0 even when
		// zerosAllowed is false.
		if (t.equals("0"))
		{
			setText("0");
			Value = 0;
		}
		else if (t.equals(""))
		{
			setText("");
			Value = 0;
		}
		else setText();
	}

	protected void setToEdit()
	{		
		format = editFormat;
		// displayOn must turn false before setText so the filter drops the commas that editFormat
		// writes: 1234 is formatted as 1,234 but lands as 1234.
		displayOn = false;
		setText();
		selectAll();
	}

	public int getValue()
	{
		return Value;
	}
	
	public String getUnformattedText()
	
	{
		String retVal = "";

		if(zerosAllowed)
		{
			// With zeros allowed, zero and positive values come back as digits; a negative value,
			// or zero when zeros are not allowed, gives an empty string.
			if (Value >= 0)
			{
				retVal = String.valueOf(Value);
			}
		}
		else if (Value > 0 )
			retVal = String.valueOf(Value);
		
		return retVal;
		}

	public String getText()
	{
		String retVal = "";

		try
		{
			// Parses the shown text with the current format, so display text 1,234 returns 1234;
			// empty or unparseable text returns an empty string.
			retVal = format.parse(super.getText()).toString();
		}
		catch(Exception e)
		{
		}
		return retVal;
	}

	final public void setValue(int value)
	{
		try
		{
			Value = value;
		if (!zerosAllowed)
			{
				if (value == 0) {
					super.setText("");
				} else {
					super.setText(format.format(value));
				}
			}
		else super.setText(format.format(value));
		}
		catch (Exception e)
		{
		}
	}

	public void setValue(String stringValue)
	{
		try
		{
			if (stringValue.equals(""))
			{
				Value = 0;
				super.setText("");
			}  else if (stringValue.equals("0"))
			{
				Value = 0;
				if (zerosAllowed)
				{
					super.setText("0");
				}	else {
					super.setText("");
				}
			}
			else
			{
				// Text that is not numeric or has grouping commas throws here and is only logged,
				// leaving Value and the text unchanged.
				int intValue = Integer.parseInt(stringValue);
				setValue(intValue);
			}
		}
		catch (Exception e)
		{
			System.out.println("quantity field error thrown - setting value(String)");
		}
	}

	public void setText()
	{
		try
		{
			if (Value == 0)
			{
				if (zerosAllowed) {
					super.setText("0"); 
				}
				else {
					super.setText("");
				}
			}
			else
			{
				super.setText(format.format(Value));
			}
		}
		catch (Exception e)
		{
			System.out.println("quantity field error thrown - setting text()");
		}
	}

	public void setText(String value)
	{
		if(value.equals("")) { Value = 0; super.setText(""); }
		else
		{
			// value must be a plain integer string, since it is parsed without cleaning.
			Value = new Integer(value).intValue();
			super.setText(format.format(Value));
		}
	}

	protected Document createDefaultModel()
	{
		return new priceDocument();
	}

	protected class priceDocument extends PlainDocument
	{
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
		{
			char[] source = text.toCharArray();
	    char[] result = new char[source.length];
		  int j = 0;
			// display mode also accepts grouping commas, edit mode digits only
			if (displayOn)
			{
				for (int i = 0; i < result.length; i++) {
						if (Character.isDigit(source[i])| source[i] == ',') {
							result[j++] = source[i];
						}
				}
			}	else {
		    for (int i = 0; i < result.length; i++) {
					if (Character.isDigit(source[i])) {
										result[j++] = source[i];}
				}
			}
			// input that would exceed maxLength is dropped
			if (getLength() + j <= maxLength) {
				super.insertString(offs, new String(result, 0, j), attributes);
			}
		}
	}
}
