package com.valnolia;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Editable combo box for picking an accounting account (cost code). Typing in the editor
 * field ec narrows the list to the accounts containing the typed text; the typed text itself
 * may be chosen with Enter and then works as a search filter.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class Account_Selector extends JComboBox
{
	JTextField ec;
	String[] accounts = new String[0];
	DefaultComboBoxModel listModel = new DefaultComboBoxModel();
	private boolean adjusting = false;	// no action events while the list is rebuilt

	public Account_Selector()
	{
		super();
		setModel(listModel);
		setEditable(true);
		ec = (JTextField) getEditor().getEditorComponent();
		ec.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				int key = e.getKeyCode();
				if (e.isActionKey() || key == KeyEvent.VK_ENTER || key == KeyEvent.VK_ESCAPE
						|| key == KeyEvent.VK_SHIFT || key == KeyEvent.VK_CONTROL || key == KeyEvent.VK_ALT)
					return;
				filterList(ec.getText());
			}
		});
	}

	/**
	 * sets the accounts to choose from
	 */
	public void setList(String[] list)
	{
		accounts = (list == null) ? new String[0] : list;
		filterList(ec.getText());
	}

	/**
	 * narrows the list to the accounts containing the text, keeping the text being typed
	 */
	void filterList(String text)
	{
		String find = text.toLowerCase();
		int caret = ec.getCaretPosition();
		adjusting = true;
		try {
			listModel.removeAllElements();
			for (String next : accounts)
				if (next.toLowerCase().contains(find)) listModel.addElement(next);
			listModel.setSelectedItem(text.isEmpty() ? null : text);
			ec.setText(text);
			ec.setCaretPosition(Math.min(caret, text.length()));
		}
		finally {
			adjusting = false;
		}
		if (isShowing() && ec.hasFocus()) {
			setPopupVisible(false);
			if (listModel.getSize() > 0) setPopupVisible(true);
		}
	}

	/**
	 * clearing the selection also brings back the whole list
	 */
	public void setSelectedItem(Object item)
	{
		super.setSelectedItem(item);
		if (item == null && !adjusting && ec != null) filterList("");
	}

	protected void fireActionEvent()
	{
		if (!adjusting) super.fireActionEvent();
	}
}
