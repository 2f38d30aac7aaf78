package com.valnolia;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A right aligned text field that only holds a plain number, as the table models
 * parse it back: format 0 for money / cost per unit (decimals allowed), 3 for
 * quantities (whole numbers).
 */
@SuppressWarnings("serial")
public class Util_NumberField extends JTextField
{
	static final int FORMAT_MONEY = 0;
	static final int FORMAT_QUANTITY = 3;

	int format = FORMAT_MONEY;

	public Util_NumberField(int parFormat)
	{
		super();
		format = parFormat;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * Shown values may carry currency symbols and grouping; keep only the number.
	 */
	public void setText(String value)
	{
		String txt = (value == null) ? "" : P3Util.cleanNumberString(value);
		if (format == FORMAT_QUANTITY && txt.indexOf('.') >= 0)
			txt = txt.substring(0, txt.indexOf('.'));
		super.setText(txt);
	}

	protected Document createDefaultModel()
	{
		return new numberDocument();
	}

	protected class numberDocument extends PlainDocument
	{
		public void insertString(int offs, String input, AttributeSet attr)
		throws BadLocationException
		{
			if (input == null) return;
			String current = getText(0, getLength());
			boolean hasPoint = current.indexOf('.') >= 0;
			char[] source = input.toCharArray();
			char[] result = new char[source.length];
			int j = 0;
			for (int i = 0; i < source.length; i++) {
				if (Character.isDigit(source[i]))
					result[j++] = source[i];
				else if (source[i] == '.' && format != FORMAT_QUANTITY && !hasPoint) {
					result[j++] = source[i];
					hasPoint = true;
				}
				else if (source[i] == '-' && offs == 0 && j == 0 && !current.startsWith("-"))
					result[j++] = source[i];
			}
			super.insertString(offs, new String(result, 0, j), attr);
		}
	}
}
