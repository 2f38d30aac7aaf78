/*
 * Modal dialog that picks, edits or saves text templates, each read and written as UTF-8 bytes
 * through a Virtualfile. The constructor builds the controls, fills the list and then shows the
 * dialog. Because the dialog is modal, the constructor returns only after close() hides it, so the
 * caller reads templateText after construction. List selection drives the text area through
 * selectionChanged, which reads the chosen file. shownTemplate and textChanged record which
 * template the area holds and whether it was edited, so switching, closing and deleting can offer
 * to save or discard those edits.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

//*********************************************************************************
//
//                              Template_Manager_Dialog
//
//  Text templates for the spec editors, one ".tpl" file per template in the
//  template folder (Virtualfile TEMPLATE / TEMPLATELIST: local, or shared on the
//  enterprise / NetPlus server).  Modal, runs from the constructor:
//    mode 0  pick a template: its text is left in templateText ("" if cancelled)
//    mode 1  manage the templates: edit, rename, delete, add
//    mode 2  save the given text as a template
//
//*********************************************************************************
@SuppressWarnings("serial")
public class Template_Manager_Dialog extends JDialog
{
	public static final int MODE_PICK = 0;
	public static final int MODE_MANAGE = 1;
	public static final int MODE_SAVE = 2;

	/**
	 * Stays "" unless OK in pick mode with a selection; cancelAction sets it back to "".
	 */
	public String templateText = "";

	int mode;
	String textToSave;
	String shownTemplate = null;			// template whose text is in the text area
	/**
	 * Set by the document listener on every insert or remove, including setText calls from the
	 * code itself, so each load resets it afterwards.
	 */
	boolean textChanged = false;

	DefaultListModel<String> listModel = new DefaultListModel<>();
	JList<String> jLTemplates = new JList<>(listModel);
	JScrollPane jSPList = new JScrollPane(jLTemplates);
	JLabel jLList = new JLabel("Templates");
	JLabel jLText = new JLabel("Template Text");
	JTextArea jTAText = new JTextArea();
	JScrollPane jSPText = new JScrollPane(jTAText);
	JLabel jLName = new JLabel("Save as:");
	JTextField jTFName = new JTextField();
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton("Cancel");
	JButton jBNew = new JButton("New");
	JButton jBRename = new JButton("Rename");
	JButton jBDelete = new JButton("Delete");

	public Template_Manager_Dialog(JDialog owner, int mode, String text)
	{
		super(owner, true);
		this.mode = mode;
		// Kept non-null so writeTemplate can call getBytes on it in save mode.
		this.textToSave = (text == null) ? "" : text;
		initComponents();
		loadList();
		// In save mode nothing is selected at start, so the area keeps the text to save. In the
		// other modes, selecting index 0 runs selectionChanged, which loads the first template.
		if (mode == MODE_SAVE)
		{
			jTAText.setText(textToSave);
			jTAText.setCaretPosition(0);
		}
		else if (!listModel.isEmpty()) jLTemplates.setSelectedIndex(0);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private void initComponents()
	{
		String[] titles = {"Select a Template", "Manage Templates", "Save Text as a Template"};
		// Clamped so any mode value indexes the array; for example mode 5 gives "Save Text as a
		// Template".
		setTitle(titles[Math.max(0, Math.min(2, mode))]);
		Container cp = getContentPane();
		cp.setLayout(null);
		cp.setBackground(Global.colorSearch);
		for (JLabel l : new JLabel[]{jLList, jLText, jLName}) l.setForeground(Global.colorSearchText);

		Global.p3init(jLList, cp, true, Global.D12B, 200, 20, 10, 5);
		Global.p3init(jSPList, cp, true, Global.D11P, 200, 340, 10, 28);
		jLTemplates.setFont(Global.D11P);
		jLTemplates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Global.p3init(jLText, cp, true, Global.D12B, 400, 20, 220, 5);
		Global.p3init(jSPText, cp, true, Global.D11P, 400, 340, 220, 28);
		Global.initTextAreaSettings(jTAText, true, true, mode == MODE_MANAGE, 8, Global.MARGINS2, null, Global.D11P);
		jTAText.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
		{
			public void insertUpdate(javax.swing.event.DocumentEvent e) { textChanged = true; }
			public void removeUpdate(javax.swing.event.DocumentEvent e) { textChanged = true; }
			public void changedUpdate(javax.swing.event.DocumentEvent e) { }
		});

		Global.p3init(jLName, cp, mode == MODE_SAVE, Global.D12B, 60, 25, 10, 380);
		Global.p3init(jTFName, cp, mode == MODE_SAVE, Global.D12P, 330, 25, 75, 380);
		Global.p3init(jBNew, cp, mode == MODE_MANAGE, Global.D11B, 90, 25, 10, 380);
		Global.p3init(jBRename, cp, mode == MODE_MANAGE, Global.D11B, 90, 25, 105, 380);
		Global.p3init(jBDelete, cp, mode == MODE_MANAGE, Global.D11B, 90, 25, 200, 380);
		jBOK.setText(mode == MODE_PICK ? "Insert" : mode == MODE_SAVE ? "Save" : "Save Text");
		jBCancel.setText(mode == MODE_MANAGE ? "Close" : "Cancel");
		Global.p3init(jBCancel, cp, true, Global.D12B, 100, 30, 410, 380);
		Global.p3init(jBOK, cp, true, Global.D12B, 100, 30, 520, 380);

		// Waits for the final selection event, so a drag across the list reads only one file.
		jLTemplates.addListSelectionListener(e -> { if (!e.getValueIsAdjusting()) selectionChanged(); });
		jLTemplates.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double click acts as Insert, but only in pick mode.
				if (e.getClickCount() > 1 && mode == MODE_PICK) okAction();
			}
		});
		jBOK.addActionListener(e -> okAction());
		jBCancel.addActionListener(e -> cancelAction());
		jBNew.addActionListener(e -> newTemplate());
		jBRename.addActionListener(e -> renameTemplate());
		jBDelete.addActionListener(e -> deleteTemplate());
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing the window goes through the same unsaved-changes prompt and templateText
				// reset as the Cancel button.
				cancelAction();
			}
		});
		setSize(640, 450);
		setResizable(false);
	}

	// ============== Actions ==============

	private void selectionChanged()
	{
		String name = jLTemplates.getSelectedValue();
		// In save mode the list only supplies a name; the text area keeps the text being saved.
		if (mode == MODE_SAVE)
		{
			if (name != null) jTFName.setText(name);
			return;
		}
		// Asks only when moving away from a different template with edits. "No" drops the edits.
		// The save must happen before shownTemplate is replaced.
		if (mode == MODE_MANAGE && textChanged && shownTemplate != null && !shownTemplate.equals(name)
				&& JOptionPane.showConfirmDialog(this, "Save the changes to \"" + shownTemplate + "\"?", "Template Changed",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			writeTemplate(shownTemplate, jTAText.getText());
		shownTemplate = name;
		// This setText sets textChanged through the listener, which is why the flag is cleared
		// after it.
		jTAText.setText(name == null ? "" : readTemplate(name));
		jTAText.setCaretPosition(0);
		textChanged = false;
	}

	/**
	 * In manage mode, the button writes the area's text to shownTemplate and clears textChanged
	 * only when the write succeeds.
	 */
	private void okAction()
	{
		if (mode == MODE_PICK)
		{
			// With nothing selected Insert does nothing and the dialog stays open.
			if (jLTemplates.getSelectedValue() == null) return;
			templateText = jTAText.getText();
			close();
		}
		else if (mode == MODE_SAVE)
		{
			// For example "Q3/Letter!" is stored as "Q3Letter".
			String name = cleanName(jTFName.getText());
			if (name.isEmpty())
			{
				JOptionPane.showMessageDialog(this, "Please enter a name for the template.", "No Name", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Answering "No" to replacing an existing name leaves the dialog open so another name
			// can be typed.
			if (listModel.contains(name) && JOptionPane.showConfirmDialog(this, "Replace the template \"" + name + "\"?",
					"Template Exists", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			// Closes only on success; writeTemplate has already shown the error otherwise.
			if (writeTemplate(name, textToSave)) close();
		}
		else if (shownTemplate != null && writeTemplate(shownTemplate, jTAText.getText()))
			textChanged = false;
	}

	private void cancelAction()
	{
		if (mode == MODE_MANAGE && textChanged && shownTemplate != null
				&& JOptionPane.showConfirmDialog(this, "Save the changes to \"" + shownTemplate + "\"?", "Template Changed",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			writeTemplate(shownTemplate, jTAText.getText());
		templateText = "";
		close();
	}

	private void close()
	{
		setVisible(false);
	}

	private void newTemplate()
	{
		String name = askName("New template name:", "");
		if (name == null) return;
		// The new template is written empty first so a file exists before it is selected and
		// loaded.
		if (writeTemplate(name, ""))
		{
			loadList();
			// Selecting fires selectionChanged, which reads the new, empty file into the area.
			jLTemplates.setSelectedValue(name, true);
			jTAText.requestFocusInWindow();
		}
	}

	private void renameTemplate()
	{
		String old = jLTemplates.getSelectedValue();
		if (old == null) return;
		String name = askName("Rename \"" + old + "\" to:", old);
		if (name == null || name.equals(old)) return;
		try
		{
			if (!new Virtualfile(Virtualfile.TEMPLATE, old).renameFile(name)) throw new Exception("The template could not be renamed.");
			shownTemplate = name;
			loadList();
			jLTemplates.setSelectedValue(name, true);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Rename Failed", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void deleteTemplate()
	{
		String name = jLTemplates.getSelectedValue();
		if (name == null) return;
		if (JOptionPane.showConfirmDialog(this, "Delete the template \"" + name + "\"?", "Delete Template",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try
		{
			// The list is reloaded below even after a failure, so it shows the files as they are.
			if (!new Virtualfile(Virtualfile.TEMPLATE, name).deleteFile()) throw new Exception("The template could not be deleted.");
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Delete Failed", JOptionPane.ERROR_MESSAGE);
		}
		// Cleared before loadList, so clearing the selection does not offer to save the deleted
		// template.
		shownTemplate = null;
		textChanged = false;
		loadList();
		jTAText.setText("");
		if (!listModel.isEmpty()) jLTemplates.setSelectedIndex(0);
	}

	private String askName(String prompt, String initial)
	{
		Object in = JOptionPane.showInputDialog(this, prompt, "Template Name", JOptionPane.QUESTION_MESSAGE, null, null, initial);
		if (in == null) return null;
		String name = cleanName(in.toString());
		// A name that is empty after cleaning counts as cancelled.
		if (name.isEmpty()) return null;
		// The initial name is exempt, so leaving a rename unchanged is not reported as in use.
		if (listModel.contains(name) && !name.equals(initial))
		{
			JOptionPane.showMessageDialog(this, "There is already a template named \"" + name + "\".", "Name In Use", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		return name;
	}

	// ============== Template files ==============

	/** template names are file names: letters, digits, space, - and _ */
	static String cleanName(String name)
	{
		// For example "  Memo #2 " becomes "Memo 2".
		return name.replaceAll("[^A-Za-z0-9 _-]", "").trim();
	}

	private void loadList()
	{
		// Clearing a non-empty selection fires selectionChanged with no value. That empties the
		// area and sets shownTemplate to null, in manage mode after offering to save edits.
		jLTemplates.clearSelection();
		listModel.clear();
		try
		{
			String[] files = new Virtualfile(Virtualfile.TEMPLATELIST, "tpl", 0).getFileNames();
			// A null file list leaves the list empty with no message.
			if (files == null) return;
			Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
			for (String f : files)
			{
				String name = f.trim();
				// The extension is cut off whatever its case, so "Memo.TPL" is listed as "Memo".
				if (name.toLowerCase().endsWith(".tpl")) name = name.substring(0, name.length() - 4);
				if (!name.isEmpty()) listModel.addElement(name);
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "The template list could not be read:\n" + e.getMessage(), "Templates", JOptionPane.ERROR_MESSAGE);
		}
	}

	private String readTemplate(String name)
	{
		try
		{
			byte[] b = new Virtualfile(Virtualfile.TEMPLATE, name).readAllBytes();
			// UTF-8 matches the encoding writeTemplate uses.
			return (b == null) ? "" : new String(b, StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "The template \"" + name + "\" could not be read:\n" + e.getMessage(), "Templates", JOptionPane.ERROR_MESSAGE);
			return "";
		}
	}

	private boolean writeTemplate(String name, String text)
	{
		try
		{
			if (new Virtualfile(Virtualfile.TEMPLATE, name).write2File(text.getBytes(StandardCharsets.UTF_8)))
			{
				// The list is reloaded only for a new name; for an existing name the current
				// selection and text stay as they are.
				if (!listModel.contains(name)) loadList();
				return true;
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "The template \"" + name + "\" could not be saved:\n" + e.getMessage(), "Templates", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Reached when write2File returns false without throwing.
		JOptionPane.showMessageDialog(this, "The template \"" + name + "\" could not be saved.", "Templates", JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
