package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;

/**
 * A button drawn as a hyperlink: underlined blue text (kept when the font is changed),
 * no border or fill, hand cursor.
 */
@SuppressWarnings("serial")
public class JLinkButton extends JButton
{
	public JLinkButton(String text)
	{
		super("<html><u>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</u></html>");
		setForeground(Color.BLUE);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
