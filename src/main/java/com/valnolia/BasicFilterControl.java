/*
 * A panel with a label and three combo boxes (field, operator, value) that builds one filter for a
 * Data_Table. Choosing a field reloads the operator and value lists from the table and shows or
 * hides those boxes. Each selection change fires a "FilterSelectionChange" property change with
 * null values, and setFilter pushes the current choice into the table. Typing in the editable
 * value box highlights the first option whose text starts with the typed text. The choice can be
 * saved to and restored from a ParseXML node.
 */
package com.valnolia;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/*
 * Specifying a key, a relational operator, and a value for filtering the
 * data table
 */
class BasicFilterControl extends JPanel {
	JLabel jLFilter = new JLabel("1st Basic Filter", JLabel.RIGHT);

	/**
	 * Each combo starts with one empty-string item until setTable or fieldSelectionChanged
	 * supplies real models.
	 */
	Object[] def = {""};
	JComboBox jCBFilterField = new JComboBox(def);
	JComboBox jCBFilterOpera = new JComboBox(def);
	JComboBox jCBFilterValue = new JComboBox(def);
	private Object[] filterFieldOptions;
	/**
	 * Filled only when a real field is selected; valueTextChange searches it for prefix matches.
	 */
	private Object[] filterValueOptions;
	private Data_Table dataTable;
	/**
	 * The value combo's popup list; it is fetched again after each model change so selections go
	 * to the current list.
	 */
	private JList list;
	private Document doc;

	public static final String SETTINGS_TAG = "BasicFilterControlSettings";

	public BasicFilterControl(String title, Data_Table dataTable) {
		// setTable runs before the item listeners are attached, so its initial model and selection
		// changes don't reach them; it still calls refreshFilter directly through
		// fieldSelectionChanged.
		setTable(dataTable);
		super.setLayout(null);
		super.setSize(540, 20);

		jLFilter.setText(title);
		Global.p3init(this.jLFilter, this, true, Global.D10P, 75, 20, 0, 0);
		Global.p3init(this.jCBFilterField, this, true, Global.D10P, 160, 20,
				80, 0);
		Global.p3init(this.jCBFilterOpera, this, false, Global.D10P, 90, 20,
				245, 0);
		Global.p3init(this.jCBFilterValue, this, false, Global.D10P, 200, 20,
				340, 0);
		jCBFilterValue.setEditable(true);
		jCBFilterValue.setMaximumRowCount(18);
		jCBFilterField.setMaximumRowCount(18);

		jCBFilterField.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fieldSelectionChanged();
				}
			}
		});
		jCBFilterValue.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					refreshFilter();
				}
			}
		});
		// Listening to the editor's document reacts to each typed or deleted character;
		// changedUpdate is left empty because attribute changes don't change the text.
		JTextComponent ec = (JTextComponent) jCBFilterValue.getEditor()
				.getEditorComponent();
		doc = ec.getDocument();
		doc.addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
			}

			public void insertUpdate(DocumentEvent e) {
				valueTextChange();
			}

			public void removeUpdate(DocumentEvent e) {
				valueTextChange();
			}
		});
		jCBFilterOpera.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					refreshFilter();
				}
			}
		});

		// The popup is taken as accessible child 0 and cast to BasicComboPopup, which holds for
		// Basic-derived look and feels.
		BasicComboPopup popup = (BasicComboPopup) jCBFilterValue
				.getAccessibleContext().getAccessibleChild(0);
		list = popup.getList();
	}

	private void valueTextChange() {
		try {
			// Case-insensitive prefix match where the first option wins: typing "ac" with options
			// "Acme" and "Acorn" opens the popup on "Acme". With no match, the typed text becomes
			// the selection and the popup closes. Exceptions, such as no options loaded yet, are
			// ignored.
			String sel = doc.getText(0, doc.getLength());
			for (int i = 0; i < filterValueOptions.length; i++) {
				if (filterValueOptions[i].toString().toLowerCase()
						.startsWith(sel.toLowerCase())) {
					jCBFilterValue.showPopup();
					list.setSelectedValue(filterValueOptions[i], true);
					return;
				}
			}
			jCBFilterValue.setSelectedItem(sel);
			jCBFilterValue.hidePopup();
		} catch (Exception e) {
			;
		}
	}

	public Object getSelectedField() {
		return jCBFilterField.getSelectedItem();
	}

	public Object getSelectedOpera() {
		return jCBFilterOpera.getSelectedItem();
	}

	public Object getSelectedValue() {
		return jCBFilterValue.getSelectedItem();
	}

	public void setTable(Data_Table dataTable) {
		this.dataTable = dataTable;
		if (dataTable == null)
			return;
		// Index 0 is the table's empty entry, so selecting it means no filter.
		filterFieldOptions = dataTable.getFilterOptions().toArray();
		jCBFilterField.setModel(new DefaultComboBoxModel(filterFieldOptions));
		jCBFilterField.setSelectedIndex(0); // Empty
		fieldSelectionChanged();
	}

	public void refreshFilter() {
		firePropertyChange("FilterSelectionChange", null, null);

	}

	public void fieldSelectionChanged() {
		int sel = jCBFilterField.getSelectedIndex();
		// Index 0 or -1 (nothing selected) clears the value list and hides the operator and value
		// boxes.
		if (sel < 1) {
			jCBFilterValue.setModel(new DefaultComboBoxModel());
			jCBFilterOpera.setVisible(false);
			jCBFilterValue.setVisible(false);
		} else {
			Data_Table.ColumnInfo ci = (Data_Table.ColumnInfo) jCBFilterField
					.getSelectedItem();

			filterValueOptions = this.dataTable.getFilterSelectionsList(ci)
					.toArray();
			jCBFilterValue
					.setModel(new DefaultComboBoxModel(filterValueOptions));
			BasicComboPopup popup = (BasicComboPopup) jCBFilterValue
					.getAccessibleContext().getAccessibleChild(0);
			list = popup.getList();

			Object[] filterOperators = this.dataTable
					.getFilterOperationsVector(ci);
			jCBFilterOpera.setModel(new DefaultComboBoxModel(filterOperators));
			jCBFilterOpera.setVisible(true);
			jCBFilterValue.setVisible(true);

		}
		// The value is reset to empty and listeners are notified in both cases.
		jCBFilterValue.setSelectedItem("");
		refreshFilter();
	}

	/**
	 * The filter reaches the table only with a real field and a non-empty value; the operator is
	 * passed as its list index.
	 */
	public void setFilter() {
		/*
		 * Insert filtersetting into table
		 */
		if (jCBFilterField.getSelectedIndex() > 0
				&& jCBFilterValue.getSelectedItem() != null
				&& !jCBFilterValue.getSelectedItem().toString().isEmpty()) {
			Data_Table.ColumnInfo ci = (Data_Table.ColumnInfo) jCBFilterField
					.getSelectedItem();
			this.dataTable.setStringFilter(ci, jCBFilterOpera
							.getSelectedIndex(), jCBFilterValue
					.getSelectedItem().toString());
			
			
		}

	}

	/**
	 * Returns an HTML fragment ending in <BR>, or "" when the choice is incomplete. "<is empty>"
	 * needs no value. Field Name, operator "=" and value "ab" give "Selected: Name = 'ab'<BR>".
	 */
	public String getDescription() {
		if (jCBFilterField.getSelectedItem() == null) {
			return ("");
		} else if (jCBFilterField.getSelectedItem().equals("")) {
			return ("");
		} else if (jCBFilterOpera.getSelectedItem() == null) {
			return ("");
		} else if (jCBFilterOpera.getSelectedItem().equals("<is empty>")) {
			return ("Selected: " + jCBFilterField.getSelectedItem()
					+ " is empty <BR>");
		} else if (jCBFilterValue.getSelectedItem() == null) {
			return ("");
		} else if (jCBFilterValue.getSelectedItem().equals("")) {
			return ("");
		} else {
			return ("Selected: "
					+ jCBFilterField.getSelectedItem()
					+ " "
					+ jCBFilterOpera.getSelectedItem().toString()
					+ " '"
					+ jCBFilterValue.getSelectedItem().toString()
					+ "'<BR>");
		}

	}

	public ParseXML getSettingsXML() {
		Object selField = jCBFilterField.getSelectedItem();
		// The empty first entry is not a ColumnInfo, so no field selected yields null.
		if (!Data_Table.ColumnInfo.class.isInstance(selField)) {
			return null;
		}
		Data_Table.ColumnInfo ci = (Data_Table.ColumnInfo) selField;

		ParseXML retval = new ParseXML(SETTINGS_TAG);
		retval.dataValue = jCBFilterValue.getSelectedItem().toString();
		// The value text is stored as node data, the operator as its index and the field by its
		// column name.
		retval.setNodeParm("operator", jCBFilterOpera.getSelectedIndex());
		retval.setNodeParm("field", ci.field);
		return retval;

	}

	/**
	 * Order matters: selecting the field and calling fieldSelectionChanged loads that field's
	 * operator and value models before the saved operator index and value are applied. Any
	 * exception stops the restore partway.
	 */
	public void loadSettingsXML(ParseXML input) {
		/* 
		 * we return immediately if an error occurrs to preserve default setting
		 */
		try {
			if (!input.nodeName.equals(SETTINGS_TAG)) {
				return;
			}
			Data_Table.ColumnInfo ci = this.dataTable
					.getColumnInfoByName(input.getNodeParm("field"));
			jCBFilterField.setSelectedItem(ci);
			this.fieldSelectionChanged();
			jCBFilterOpera.setSelectedIndex(P3Util.stringToInt(input
					.getNodeParm("operator")));
			jCBFilterValue.setSelectedItem(input.dataValue);
		} catch (Exception e) {
			;
		}
	}

}
