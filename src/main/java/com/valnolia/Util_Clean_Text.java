package com.valnolia;

import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text area that keeps its text clean for the XML records and HTML documents it ends up in:
 * carriage returns and other control characters are dropped and "smart" punctuation pasted
 * from word processors is turned into plain characters. With tabsAllowed false (item
 * descriptions, bid notes) tabs become spaces and a typed tab is not inserted.
 */
@SuppressWarnings("serial")
public class Util_Clean_Text extends JTextArea
{
	boolean tabsAllowed = true;

	public Util_Clean_Text()
	{
		this(true);
	}

	public Util_Clean_Text(boolean allowTabs)
	{
		super();
		tabsAllowed = allowTabs;
	}

	protected Document createDefaultModel()
	{
		return new cleanDocument();
	}

	/**
	 * returns the text with the characters this area does not keep removed or replaced
	 */
	String cleanText(String input)
	{
		if (!tabsAllowed && input.equals("\t")) return "";
		StringBuilder result = new StringBuilder(input.length());
		for (char c : input.toCharArray()) {
			switch (c) {
				case '\n': result.append(c); break;
				case '\t': result.append(tabsAllowed ? "\t" : " "); break;
				case '\u2018': case '\u2019': case '\u201A': case '\u2032': result.append('\''); break;
				case '\u201C': case '\u201D': case '\u201E': case '\u2033': result.append('"'); break;
				case '\u2013': case '\u2014': case '\u2212': result.append('-'); break;
				case '\u2026': result.append("..."); break;
				case '\u00A0': result.append(' '); break;
				default:
					if (!Character.isISOControl(c) && c != '\uFFFD' && c != '\uFEFF') result.append(c);
			}
		}
		return result.toString();
	}

	protected class cleanDocument extends PlainDocument
	{
		public void insertString(int offs, String input, AttributeSet attr)
		throws BadLocationException
		{
			if (input == null) return;
			super.insertString(offs, cleanText(input), attr);
		}
	}
}
