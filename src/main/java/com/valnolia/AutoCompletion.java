package com.valnolia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Makes a combo box auto-completing: typing in its editor selects the first item whose
 * label starts with the typed text and highlights the completed rest. Text that matches
 * no item is refused. The combo box is reached through comboBox.
 */
@SuppressWarnings({"serial", "rawtypes"})
public class AutoCompletion extends PlainDocument
{
	JComboBox comboBox;
	ComboBoxModel model;
	JTextComponent editor;
	boolean selecting = false;		// true while the selection itself rewrites the editor text

	public AutoCompletion(JComboBox parCombo)
	{
		comboBox = parCombo;
		model = comboBox.getModel();
		comboBox.setEditable(true);
		editor = (JTextComponent) comboBox.getEditor().getEditorComponent();
		editor.setDocument(this);

		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!selecting) highlightCompletedText(0);
			}
		});
		// callers replace the model when the customer or supplier list is reloaded
		comboBox.addPropertyChangeListener("model", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				model = (ComboBoxModel) e.getNewValue();
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (comboBox.isDisplayable() && !e.isActionKey() && e.getKeyCode() != KeyEvent.VK_ENTER
						&& e.getKeyCode() != KeyEvent.VK_ESCAPE)
					comboBox.setPopupVisible(true);
				// backspace removes one typed character instead of only the highlighted completion
				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && editor.getSelectionStart() != editor.getSelectionEnd()) {
					int start = Math.max(editor.getSelectionStart() - 1, 0);
					editor.setSelectionStart(start);
				}
			}
		});
		editor.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				highlightCompletedText(0);
			}
		});

		Object selected = comboBox.getSelectedItem();
		if (selected != null) setText(selected.toString());
		highlightCompletedText(0);
	}

	public void remove(int offs, int len) throws BadLocationException
	{
		if (selecting) return;
		super.remove(offs, len);
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if (selecting || str == null) return;
		super.insertString(offs, str, a);
		Object item = lookupItem(getText(0, getLength()));
		if (item != null) {
			setSelectedItem(item);
		} else {
			// no item starts with this text: keep the current selection
			item = comboBox.getSelectedItem();
			offs = offs - str.length();
			comboBox.getToolkit().beep();
		}
		setText(item == null ? "" : item.toString());
		highlightCompletedText(offs + str.length());
	}

	private void setText(String text)
	{
		try {
			super.remove(0, getLength());
			super.insertString(0, text, null);
		} catch (BadLocationException e) {
			throw new RuntimeException(e.toString());
		}
	}

	private void highlightCompletedText(int start)
	{
		int len = getLength();
		editor.setCaretPosition(len);
		editor.moveCaretPosition(Math.max(0, Math.min(start, len)));
	}

	private void setSelectedItem(Object item)
	{
		selecting = true;
		model.setSelectedItem(item);
		selecting = false;
	}

	private Object lookupItem(String pattern)
	{
		Object selected = model.getSelectedItem();
		if (selected != null && startsWithIgnoreCase(selected.toString(), pattern)) return selected;
		for (int i = 0, n = model.getSize(); i < n; i++) {
			Object next = model.getElementAt(i);
			if (next != null && startsWithIgnoreCase(next.toString(), pattern)) return next;
		}
		return null;
	}

	private static boolean startsWithIgnoreCase(String str1, String str2)
	{
		return str1.toUpperCase().startsWith(str2.toUpperCase());
	}
}
