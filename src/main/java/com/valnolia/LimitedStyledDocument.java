package com.valnolia;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * A document that holds at most maxCharacters characters. Text beyond the limit is cut off
 * with a beep.
 */
@SuppressWarnings("serial")
public class LimitedStyledDocument extends DefaultStyledDocument
{
	int maxCharacters;

	public LimitedStyledDocument(int maxChars)
	{
		maxCharacters = maxChars;
	}

	public void insertString(int offs, String str, AttributeSet a)
	throws BadLocationException
	{
		if (str == null) return;
		int room = maxCharacters - getLength();
		if (str.length() > room) {
			Toolkit.getDefaultToolkit().beep();
			if (room <= 0) return;
			str = str.substring(0, room);
		}
		super.insertString(offs, str, a);
	}
}
