/*
 * Every insertion into the field's document is filtered to digits. A beep sounds for each
 * character dropped, whether it is not a digit or would take the text past maxLen characters.
 */
package com.valnolia;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes digits only, up to maxLen of them.
 */
@SuppressWarnings("serial")
public class Util_Number_Only extends JTextField
{
	int maxLen = 16;

	public Util_Number_Only(int parMaxLen)
	{
		super();
		maxLen = parMaxLen;
	}

	/**
	 * Limits only later insertions; text already longer than the new limit stays.
	 */
	public void setMaxLen(int parMaxLen)
	{
		maxLen = parMaxLen;
	}

	protected Document createDefaultModel()
	{
		return new digitsDocument();
	}

	protected class digitsDocument extends PlainDocument
	{
		public void insertString(int offs, String input, AttributeSet attr)
		throws BadLocationException
		{
			if (input == null) return;
			char[] source = input.toCharArray();
			char[] result = new char[source.length];
			int j = 0;
			for (int i = 0; i < source.length; i++) {
				// getLength() + j counts the characters already present plus those kept so far, so
				// with maxLen 4 and "12" present, pasting "345" keeps "34" and beeps once.
				if (Character.isDigit(source[i]) && getLength() + j < maxLen)
					result[j++] = source[i];
				else
					Toolkit.getDefaultToolkit().beep();
			}
			super.insertString(offs, new String(result, 0, j), attr);
		}
	}
}
