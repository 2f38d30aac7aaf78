/*
 * Keeps the shared list of item records behind a table model and also serves the combo box and
 * new-item dialog built over that list. read_In_Item_List_File parses the stored XML into the
 * itemlist node and the unfiltereditems map. setFilter copies the visible subset into items, and
 * getSortMapFor orders that subset into currentSortMap, which fixes what each row index means.
 * Edits change the maps and the XML tree together and stay in memory until
 * write_Out_Item_List_File runs. Shared-file edits use lockAndLoad to lock and reload, then
 * saveAndUnlock to write and release the lock.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Single shared instance reached through get_Pointer; the private constructor loads the file, so
 * the first touch of the class can already open dialogs.
 */
public class Data_Item_List extends TableMap
{

	Data_User_Settings user = Data_User_Settings.get_Pointer();
	/**
	 * Name handed to Virtualfile and NetLock, so reading, writing and locking all refer to the
	 * same stored file.
	 */
	String targetname = "items.xml";
	String itemlisttag = "P3ITEMLIST";
	String itemtag = "P3ITEMRECORD";
	/**
	 * Parameter that each successful load stamps with 1.0 on the list node.
	 */
	String versionParameterTag = "Version";

	////////////////////////////////////////////////

	public Object[] defitemColumnLabels =
		{
			"Division",
			"Cost Center",
			"SKU",
			"Version",
			"Visible Name",
			"Description",
			"Active",
			"",
			""};
	/**
	 * Live column headings, copied from the defaults and overwritten during loading by any group
	 * labels stored on the list node; columns 7 and 8 have no tag and are computed in getValueAt.
	 */
	public Object[] itemColumnLabels =
		{
			"Division",
			"Cost Center",
			"SKU",
			"Version",
			"Visible Name",
			"Description",
			"Active",
			"",
			""};

	/**
	 * XML parameter names for columns 0 to 6, so a column number indexes this array directly; only
	 * columns 7 and 8 fall outside it.
	 */
	public Object[] itemColumnTags =
		{
			"ITEMGROUP1",
			"ITEMGROUP2",
			"ITEMGROUP3",
			"ITEMNUMBER",
			"ITEMFULLNUMBER",
			"ITEMDESCRIPTION",
			"ACTIVE" };

	public Object[] itemListColumnTags =
		{
			"ITEMGROUP1",
			"ITEMGROUP2",
			"ITEMGROUP3",
			"ITEMNUMBER",
			"ITEMFULLNUMBER" };

	////////////////////////////////////////////////

	public ParseXML itemlist = null;
	/**
	 * Filtered view keyed by each record's dataValue, rebuilt by setFilter; row count and the sort
	 * map come from this map only.
	 */
	public TreeMap items = new TreeMap();
	/**
	 * Every record in the list whatever the filter; lookups by index such as getFullCode(String)
	 * go here so hidden records still resolve.
	 */
	public TreeMap unfiltereditems = new TreeMap();
	/**
	 * Only key presence matters here: column 8 reports true when a record's dataValue is present.
	 */
	public TreeMap itemJobCounts = new TreeMap();
	/**
	 * Blank template record with an empty value for every tag, used by getColumnClass to report
	 * column types.
	 */
	public ParseXML exampleitem = null;

	String fntag = "FNSTRUCTURE";

	// Default full-name structure: only the description is part of the full code
	char[] fnstructure = { 'N', 'N', 'N', 'N', 'Y' };
	/**
	 * Column that add, copy and delete re-sort by; sortBy does not update it.
	 */
	int currentSortColumn = 4;
	/**
	 * Keys are a column value followed by the record's dataValue, so equal values stay distinct,
	 * e.g. "Widget" plus "3e8" gives "Widget3e8"; row n is the nth value in key order.
	 */
	public TreeMap currentSortMap = new TreeMap();

	//////////////////////////////

	public static final Data_Item_List data_Item_List = new Data_Item_List();
	/**
	 * Set back to true at the start of OpenNewItem, and set to false only by cancelNewItem, which
	 * is called from Cancel or window close; read once the modal dialog returns.
	 */
	public boolean saveNewItem = true;

	/**
	 * dataValue of the record that setFilter keeps visible even when it fails the text or active
	 * test.
	 */
	public String selectedItemIndex = "";

	private NetLock networklock = null;
	public int lastUpdate = 0;

	/**
	 * The template is built before loading so getColumnClass works as soon as the table is shown.
	 */
	private Data_Item_List()
	{
		exampleitem = getNewItemNode("A");
		read_In_Item_List_File();
	}

	protected static Data_Item_List get_Pointer()
	{
		return data_Item_List;
	};

	// ////////////////////////////////////////////////

	public Object[] getValues(int column)
	{
		TreeMap vals = new TreeMap();
		Iterator iter = items.values().iterator();
		vals.put("", "");
		while (iter.hasNext())
		{
			Object val = ((ParseXML) iter.next()).getNodeParm(itemColumnTags[column].toString());
			vals.put(val, val);
		}
		return vals.keySet().toArray();

	}

	///////////////////////////////////////////////

	public boolean isLocked()
	{
		// No lock object exists until lockAndLoad first runs, so before that the list counts as
		// unlocked.
		if (networklock == null)
			return false;

		return networklock.isLocked();
	}

	// ////////////////////////////////////////////

	public ParseXML OpenNewItem(Dialog parent, String input, String description, ParseXML original)
	{

		saveNewItem = true;

		// Lock items list and load
		if (!isLocked())
		{

			if (!lockAndLoad())
			{
				JOptionPane.showMessageDialog(
					parent,
					"The " + itemlist.dataValue + " list is locked by another user \nso you cannot create a new item right now.",
					itemlist.dataValue + "Items List Locked",
					JOptionPane.ERROR_MESSAGE);

				return null;
			}

		}

		// Absolute layout: every component below is placed by explicit size and position through
		// Global.p3init.
		JDialog nid = new JDialog(parent, "New " + itemlist.dataValue + " Dialog", true);
		nid.getContentPane().setLayout(null);

		JLabel intro =
			new JLabel(
				"<HTML><BODY style='font-family: Arial, Helvetica, sans-serif; font-size: 9px; color: #000000;'>"
					+ "<B>"
					+ itemlist.dataValue
					+ " Builder:</B> The "
					+ itemlist.dataValue
					+ " you entered does not seem to be on your "
					+ itemlist.dataValue
					+ " list. Please modify the item parameters below and click \"Create Record\" to add the "
					+ itemlist.dataValue
					+ " to your list. Or, click \"Cancel\" to remove the entry."
					+"</BODY></HTML>");

		JLabel jlG1 = new JLabel(itemColumnLabels[0].toString(), JLabel.RIGHT);
		JLabel jlG2 = new JLabel(itemColumnLabels[1].toString(), JLabel.RIGHT);
		JLabel jlG3 = new JLabel(itemColumnLabels[2].toString(), JLabel.RIGHT);
		JLabel jlG4 = new JLabel(itemColumnLabels[3].toString(), JLabel.RIGHT);
		JLabel jldesc = new JLabel("Description", JLabel.RIGHT);

		JComboBox jcbG1 = new JComboBox();
		jcbG1.setModel(new DefaultComboBoxModel(getValues(0)));
		jcbG1.setEditable(true);

		JComboBox jcbG2 = new JComboBox();
		jcbG2.setModel(new DefaultComboBoxModel(getValues(1)));
		jcbG2.setEditable(true);

		JComboBox jcbG3 = new JComboBox();
		jcbG3.setModel(new DefaultComboBoxModel(getValues(2)));
		jcbG3.setEditable(true);

		JComboBox jcbG4 = new JComboBox();
		jcbG4.setModel(new DefaultComboBoxModel(getValues(3)));
		jcbG4.setEditable(true);

		JTextField desc = new JTextField();

		JButton jbSave = new JButton("Create Record");
		JButton jbCancel = new JButton("Cancel");

		Global.p3init(intro, nid.getContentPane(), true, Global.D12P, 390, 70, 5, 0);

		Global.p3init(jlG1, nid.getContentPane(), true, null, 90, 20, 5, 75);
		Global.p3init(jlG2, nid.getContentPane(), true, null, 90, 20, 5, 100);
		Global.p3init(jlG3, nid.getContentPane(), true, null, 90, 20, 5, 125);
		Global.p3init(jlG4, nid.getContentPane(), true, null, 90, 20, 5, 150);
		Global.p3init(jldesc, nid.getContentPane(), true, null, 90, 20, 5, 175);
		
		Global.p3init(jcbG1, nid.getContentPane(), true, null, 100, 20, 100, 75);
		Global.p3init(jcbG2, nid.getContentPane(), true, null, 100, 20, 100, 100);
		Global.p3init(jcbG3, nid.getContentPane(), true, null, 100, 20, 100, 125);
		Global.p3init(jcbG4, nid.getContentPane(), true, null, 100, 20, 100, 150);
		Global.p3init(desc, nid.getContentPane(), true, null, 150, 20, 100, 175);

		Global.p3init(jbSave, nid.getContentPane(), true, null, 150, 30, 50, 205);
		Global.p3init(jbCancel, nid.getContentPane(), true, null, 150, 30, 205, 205);

		// Hiding the modal dialog makes setVisible(true) below return; saveNewItem is left at
		// true, so the record is created.
		jbSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				nid.setVisible(false);
				nid.setModal(false);
			}
		});

		jbCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelNewItem();
				nid.setVisible(false);
				nid.setModal(false);
			}
		});

		// With no record to copy, the typed input is split on hyphens and tokens are taken in
		// order only for the parts flagged Y, so it mirrors getFullCode. Example: flags YNNNY and
		// input "A-Widget" put A in the first group and Widget in the description; with the
		// default NNNNY, "Widget" replaces the description argument.
		if (original == null)
		{
			desc.setText(description);
			StringTokenizer toke = new StringTokenizer(input, "-", false);

			// G1
			if (fnstructure[0] == 'Y')
				if (toke.hasMoreTokens())
					jcbG1.setSelectedItem(toke.nextElement());

			// G2
			if (fnstructure[1] == 'Y')
				if (toke.hasMoreTokens())
					jcbG2.setSelectedItem(toke.nextElement());

			// G3
			if (fnstructure[2] == 'Y')
				if (toke.hasMoreTokens())
					jcbG3.setSelectedItem(toke.nextElement());

			// G4
			if (fnstructure[3] == 'Y')
				if (toke.hasMoreTokens())
					jcbG4.setSelectedItem(toke.nextElement());

			// Description
			if (fnstructure[4] == 'Y')
				if (toke.hasMoreTokens())
					desc.setText(toke.nextElement().toString());

		}
		else
		{
			// Copy mode ignores the typed input and takes the groups from the original, prefixing
			// its description with "Copy of ".
			jcbG1.setSelectedItem(original.getNodeParm(itemColumnTags[0].toString()));
			jcbG2.setSelectedItem(original.getNodeParm(itemColumnTags[1].toString()));
			jcbG3.setSelectedItem(original.getNodeParm(itemColumnTags[2].toString()));
			jcbG4.setSelectedItem(original.getNodeParm(itemColumnTags[3].toString()));
			desc.setText("Copy of " + original.getNodeParm(itemColumnTags[5].toString()));
		}

		nid.setLocation(200, 200);
		nid.setSize(400, 300);
		nid.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancelNewItem();
			}
		});
		nid.setModal(true);
		// Blocks here until a button or window close hides the dialog.
		nid.setVisible(true);

		if (saveNewItem == true)
		{
			// The full code is computed only after the four groups are set, because getFullCode
			// reads them back from the new node.
			String inx = getNewItemRecordValue();
			ParseXML newItem = getNewItemNode(inx);

			newItem.setNodeParm(itemColumnTags[0].toString(), jcbG1.getSelectedItem().toString());
			newItem.setNodeParm(itemColumnTags[1].toString(), jcbG2.getSelectedItem().toString());
			newItem.setNodeParm(itemColumnTags[2].toString(), jcbG3.getSelectedItem().toString());
			newItem.setNodeParm(itemColumnTags[3].toString(), jcbG4.getSelectedItem().toString());
			newItem.setNodeParm(itemColumnTags[4].toString(), getFullCode(newItem));
			newItem.setNodeParm(itemColumnTags[5].toString(), desc.getText());
			newItem.setNodeParm(itemColumnTags[6].toString(), "Y");

			// The record goes into both maps and the XML tree before saving, so what gets written
			// includes it.
			items.put(newItem.dataValue, newItem);
			unfiltereditems.put(newItem.dataValue, newItem);
			itemlist.addSubNode(newItem);

			currentSortMap = getSortMapFor(currentSortColumn);
			fireTableDataChanged();

			if (saveAndUnlock(nid) == false)
			{
				// On a failed save the record is taken out of the unfiltered map before the error
				// is shown; saveAndUnlock has already released the lock.
				unfiltereditems.remove(newItem.dataValue);
				currentSortMap = getSortMapFor(currentSortColumn);
				fireTableDataChanged();
				JOptionPane.showMessageDialog(
					parent,
					"There was a problem saving your new \n" + itemlist.dataValue + " and it could not be saved.",
					itemlist.dataValue + " Saving Error Message",
					JOptionPane.ERROR_MESSAGE);

				nid.dispose();
				return null;
			}

			nid.dispose();
			return newItem;
		}
		else
		{
			// Cancel path: the lock taken for this dialog is released without writing.
			networklock.unlock();

			nid.dispose();
			return null;
		}

	}

	// ////////////////////////////////////////////

	public ComboBoxItem OpenNewItem(ParseXML node)
	{
		// Wraps an existing node so it can be placed in a combo box, where it displays as its full
		// code.
		return new ComboBoxItem(node);
	}

	// ////////////////////////////////////////////////

	public void cancelNewItem()
	{
		saveNewItem = false;

	}

	// ////////////////////////////////////////////////

	public ParseXML getNewItemNode(String value)
	{
		ParseXML out = new ParseXML();

		out.nodeName = itemtag;
		out.dataValue = value;

		for (int i = 0; i < itemColumnTags.length; i++)
		{
			out.setNodeParm(itemColumnTags[i].toString(), "");
		}

		return out;
	}

	// ////////////////////////////////////////////////

	public ParseXML getNewItemListNode()
	{
		ParseXML out = new ParseXML();

		out.nodeName = itemlisttag;
		out.dataValue = "Item";

		return out;

	}

	// ////////////////////////////////////////////////

	protected boolean write_Out_Item_List_File(Dialog parent)
	{

		Virtualfile bos = null;
		try
		{
			bos = new Virtualfile(9, targetname);

			String output = "<XML>\n" + itemlist.getXML() + "</XML>\n";

			bos.writeString(output);
			bos = null;
			return true;

		}
		catch (FileNotFoundException fnfe)
		{
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, fnfe, "FNFException Saving Items List");
			System.out.println(fnfe);
		}

		catch (IOException ioe)
		{
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, ioe, "IOException Saving Items List");
			System.out.println(ioe);
		}

		catch (Exception e)
		{
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, e, "Exception Saving Items List");
			System.out.println(e);
		}

		catch (Error e)
		{
			System.out.println("error message: " + e);
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, e, "Error Saving Items List");
		}

		finally
		{
			bos = null;
		}

		return false;

	}

	// ////////////////////////////////////////////////////////////

	public boolean lockAndLoad()
	{

		if (networklock == null)
			networklock = new NetLock(targetname);

		if (networklock.isLocked())
		{
			JOptionPane.showMessageDialog(
				null,
				"Unable to lock the Items List file.\nIt seems you already have it locked!",
				"Already Locked Error",
				JOptionPane.ERROR_MESSAGE);

			return false;
		}

		if (!networklock.lock())
		{
			JOptionPane.showMessageDialog(
				null,
				"Unable to lock the Items List file.\nIt has already been locked by another administrator.",
				"Already Locked",
				JOptionPane.ERROR_MESSAGE);

			return false;
		}

		// Load ...

		if (read_In_Item_List_File() == false)
		{
			networklock.unlock();
			return false;
		}

		return true;
	}

	/**
	 * The lock is released whether or not the write succeeded; the result reports only the write.
	 */
	public boolean saveAndUnlock(Dialog parent)
	{
		boolean retval = write_Out_Item_List_File(parent);
		networklock.unlock();

		return retval;

	}

	// ////////////////////////////////////////////////

	protected boolean read_In_Item_List_File()
	{
		long startTime = Calendar.getInstance().getTimeInMillis();
		System.out.println("Start Reading In Items List: " + startTime);

		boolean loadedOK = true;
		String xmlbuf = "";
		Virtualfile bis = null;

		try
		{
			bis = new Virtualfile(9, targetname);
			xmlbuf = bis.readString();
			bis = null;
		}
		catch (FileNotFoundException fnfe)
		{
			// A missing file counts as success: an empty list is written and its XML is parsed
			// below like a normal file.
			System.out.println("File not found exception.");

			itemlist = getNewItemListNode();
			loadedOK = true;
			xmlbuf = itemlist.getXML();

			write_Out_Item_List_File(new JDialog());

			System.out.println("Initializing new items file.");
		}
		catch (IOException ioe)
		{
			loadedOK = false;
			JOptionPane.showMessageDialog(null, "I/O Error Reading Items File.\n" + ioe, null, JOptionPane.ERROR_MESSAGE);
			System.out.println(ioe);
		}
		catch (Exception e)
		{
			loadedOK = false;
			System.out.println(e);
		}

		if (xmlbuf.equals("") || xmlbuf == null)
		{
			loadedOK = false;
			System.out.println("Empty File");
		}
		else
		{
			ParseXML parseJob = new ParseXML();
			parseJob.parseprep(xmlbuf);

			boolean parsingSuccess = false;
			try
			{
				parsingSuccess = parseJob.parse();
			}
			catch (Exception e)
			{
				System.out.println("Error Parsing Items List");
			}

			if (parsingSuccess == false)
			{
				JOptionPane.showMessageDialog(null, "File " + targetname + " is not a valid XML file.", "Invalid XML", JOptionPane.ERROR_MESSAGE);
				loadedOK = false;
			}

			// Only the first list element found is used, even when more than one is present.
			ParseXML node = (ParseXML) parseJob;
			TreeMap itemlists = node.findOccurancesOf(itemlisttag, new TreeMap());

			if (itemlists.size() == 0 || itemlists == null)
			{
				System.out.println("Item list not found in XML data");
				loadedOK = false;
				itemlist = new ParseXML();
			}
			else if (itemlists.size() == 1)
			{
				itemlist = (ParseXML) itemlists.get(itemlists.firstKey());
			}
			else
			{
				System.out.println("More than one P3ItemList was found");
				itemlist = (ParseXML) itemlists.get(itemlists.firstKey());
			}

			////////////////////

			if (loadedOK)
			{

				///////////////////////////////////////////////////////////////////////////////

				if (itemlist.getNodeParm(fntag).equals("") == false)
					fnstructure = itemlist.getNodeParm(fntag).toString().toCharArray();

				// Each non-empty group parameter on the list node renames the matching column
				// heading, and the check just before replaces fnstructure with the stored
				// FNSTRUCTURE characters, e.g. YNNNY.
				if (itemlist.getNodeParm("ITEMGROUP1").equals("") == false)
				{
					String label = itemlist.getNodeParm("ITEMGROUP1").toString();
					if (label.equals(""))
						label = defitemColumnLabels[1].toString();
					itemColumnLabels[0] = label;
				}

				if (itemlist.getNodeParm("ITEMGROUP2").equals("") == false)
				{
					String label = itemlist.getNodeParm("ITEMGROUP2").toString();
					if (label.equals(""))
						label = defitemColumnLabels[1].toString();
					itemColumnLabels[1] = label;
				}

				if (itemlist.getNodeParm("ITEMGROUP3").equals("") == false)
				{
					String label = itemlist.getNodeParm("ITEMGROUP3").toString();
					if (label.equals(""))
						label = defitemColumnLabels[2].toString();
					itemColumnLabels[2] = label;
				}

				if (itemlist.getNodeParm("ITEMNUMBER").equals("") == false)
				{
					String label = itemlist.getNodeParm("ITEMNUMBER").toString();
					if (label.equals(""))
						label = defitemColumnLabels[3].toString();
					itemColumnLabels[3] = label;
				}

				if (itemlist.getNodeParm("ITEMFULLNUMBER").equals("") == false)
				{
					String label = itemlist.getNodeParm("ITEMFULLNUMBER").toString();
					if (label.equals(""))
						label = defitemColumnLabels[4].toString();
					itemColumnLabels[4] = label;
				}

				itemlist.setNodeParm(versionParameterTag, "1.0");

				///////////////////////////////////////////////////////////////////////////

				if (itemlist.hasChildren())
					unfiltereditems = itemlist.getChildren().findOccurancesOf("P3ITEMRECORD", unfiltereditems);
				// The starting view shows only active records, sorted by full code, with the
				// remembered selection kept.
				setFilter("",4,true,selectedItemIndex);
				currentSortMap = getSortMapFor(4);
			}
		}

		// A YES answer, value 0, replaces whatever is stored with an empty list and counts the
		// load as successful.
		if (loadedOK == false)
		{

			if (0
				== JOptionPane.showConfirmDialog(
					null,
					"READ CAREFULLY " +
					"The Items.xml file seems to be either missing, corrupt or inaccessible.\n\n"
						+ "If this is your first time using the Items manager select YES to initialize your items list file.\n\n"
						+ "If you already have an established items file, you should select NO and contact Examplesoft support\nfor assistance in finding or salvaging your data.",
					"Items File Missing, Corrupt or Inaccessible",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE))
			{
				itemlist = getNewItemListNode();
				write_Out_Item_List_File(new JDialog());
				loadedOK = true;
			}

		}

		long finishTime = Calendar.getInstance().getTimeInMillis();

		System.out.println("Finish Reading In Items List: " + finishTime);
		System.out.println("Elapsed time to Read In Items List: " + (finishTime - startTime));

		return loadedOK;

	}

	// ////////////////////////////////////////////////

	public String getListName()
	{
		return itemlist.dataValue;
	}

	// ////////////////////////////////////////////////

	public int getRowCount()
	{
		// Counts only the filtered records, so the table grows and shrinks with setFilter.
		return items.size();
	}

	public int getColumnCount()
	{
		return itemColumnLabels.length;
	}

	public String getColumnName(int col)
	{
		return itemColumnLabels[col].toString();
	}

	// ////////////////////////////////////////////////

	protected Vector get_ColumnNames()
	{
		Vector out = new Vector();
		for (int i = 0; i < itemColumnLabels.length; i++)
		{
			out.add(itemColumnLabels[i]);
		}

		return out;
	}

	// ////////////////////////////////////////////////

	public Class getColumnClass(int col)
	{

		if (col == 7)
			return String.class;

		if (col == 8)
			return Boolean.class;

		if (col == 6)
			return Boolean.class;

		Object o = exampleitem.getNodeParm(itemColumnTags[col].toString());
		return o.getClass();
	}

	// ////////////////////////////////////////////////

	public boolean isCellEditable(int row, int col)
	{

		if (col == 4 | col == 7 | col == 8)
			return false;

		// Full code (4), the select text (7) and the job flag (8) are computed values, so only the
		// stored fields and Active can be edited.
		return true;
	}

	// ////////////////////////////////////////////////

	public Object getValueAt(int row, int col)
	{

		if (col == 7)
			return "Select Item";

		ParseXML sel = getRow(row);

		if (sel != null)
		{
			return getValueAt(sel, col);
		}

		return null;
	}

	/**
	 * Turns stored values into cell values: column 4 is built by getFullCode, column 6 becomes
	 * true only for Y, column 8 checks itemJobCounts, and the rest return the raw parameter.
	 */
	public Object getValueAt(ParseXML sel, int col)
	{

		if (col == 4)
		{
			return getFullCode(sel);
		}
		else if (col == 6)
		{
			return new Boolean(sel.getNodeParm(itemColumnTags[6].toString()).equals("Y"));
		}
		else if (col == 8)
		{
			return new Boolean(itemJobCounts.get(sel.dataValue) != null);
		}
		else
			return sel.getNodeParm(itemColumnTags[col].toString());

	}

	// ////////////////////////////////////////////////

	public void setValueAt(Object value, int row, int col)
	{

		if (col == 7)
			return;

		ParseXML sel = getRow(row);
		if (sel != null)
		{
			// A checkbox value is stored as Y when ticked and as an empty string otherwise, which
			// the ACTIVE tests elsewhere treat as inactive.
			if (col == 6)
			{
				String bv = "";
				if (((Boolean) value).booleanValue())
					bv = "Y";

				sel.setNodeParm(itemColumnTags[col].toString(), bv);
			}
			else
			{
				sel.setNodeParm(itemColumnTags[col].toString(), value);
			}
		}
		// Only the edited row is refreshed; the sort map is not rebuilt, so a changed sort value
		// keeps its old position until the next re-sort.
		fireTableRowsUpdated(row, row);

	}

	// ////////////////////////////////////////////////

	public String getNewItemRecordValue()
	{

		String retval = "";
		boolean unique = false;
		int count = 0;
		long newNum = new Date().getTime() / 1000;

		while (!unique && count != 1000)
		{
			retval = Long.toHexString(newNum);

			if (items.containsKey(retval) == false)
				unique = true;

			count++;
			newNum++;
		}

		return retval;

	}

	// ////////////////////////////////////////////////

	public ParseXML getRow(int row)
	{
		// Walks the sort map's values in key order until it reaches the index, so the cost grows
		// with the row number.
		if (row < currentSortMap.size())
		{
			Iterator e = currentSortMap.values().iterator();
			ParseXML sel = null;
			for (int i = 0; i < row + 1; i++)
			{
				sel = (ParseXML) e.next();
			}

			return sel;

		}
		else
		{
			return null;
		}

	}

	/**
	 * Removes the record from both maps and the XML tree; nothing is written to the file here.
	 */
	public boolean deleteRow(int row)
	{

		ParseXML sel = getRow(row);
		items.remove(sel.dataValue);
		unfiltereditems.remove(sel.dataValue);
		itemlist.removeNode(sel);

		currentSortMap = getSortMapFor(currentSortColumn);
		fireTableRowsDeleted(row, row);
		return true;

	}

	// ////////////////////////////////////////////////

	public boolean copyRow(int row)
	{

		ParseXML orig = getRow(row);

		if (orig != null)
		{
			String newVal = getNewItemRecordValue();
			if (newVal.equals("") == false)
			{
				ParseXML newItem = getNewItemNode(newVal);

				// Every attribute of the original is copied over the blank template, so the copy
				// keeps all its fields under the new key before the description and active flag
				// are replaced.
				for (String key : orig.attributes.keySet())
				{
					newItem.attributes.put(key, orig.getNodeParm(key));
				}

				newItem.setNodeParm("ITEMDESCRIPTION", "Copy of " + newItem.getNodeParm("ITEMDESCRIPTION"));
				newItem.setNodeParm("ACTIVE", "Y");

				items.put(newItem.dataValue, newItem);
				unfiltereditems.put(newItem.dataValue, newItem);
				itemlist.addSubNode(newItem);

				currentSortMap = getSortMapFor(currentSortColumn);
				fireTableDataChanged();
				return true;
			}
			else
			{
				JOptionPane.showMessageDialog(
					null,
					"There was problem creating a unique key for the new record.\nContact Examplesoft support if this problem persists.",
					"Unique Key Error",
					JOptionPane.ERROR_MESSAGE);
				return false;
			}

		}
		else
			return false;

	}

	// ////////////////////////////////////////////////

	public boolean insertNewRow()
	{

		// Adds an active record with empty fields; it sorts by its empty column value, so it
		// usually appears near the top.
		String newVal = getNewItemRecordValue();
		if (newVal.equals("") == false)
		{
			ParseXML newItem = getNewItemNode(newVal);
			newItem.setNodeParm("ACTIVE", "Y");
			items.put(newItem.dataValue, newItem);
			unfiltereditems.put(newItem.dataValue, newItem);
			itemlist.addSubNode(newItem);

			currentSortMap = getSortMapFor(currentSortColumn);
			fireTableDataChanged();

			return true;
		}
		else
		{
			JOptionPane.showMessageDialog(
				null,
				"There was problem creating a unique key for the new record.\nContact Examplesoft support if this problem persists.",
				"Unique Key Error",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}

	}

	// ////////////////////////////////////////////////

	public TreeMap getSortMapFor(int col)
	{

		TreeMap retmap = new TreeMap();
		Iterator iter = items.values().iterator();
		while (iter.hasNext())
		{
			ParseXML next = (ParseXML) iter.next();
			retmap.put(getValueAt(next, col) + next.dataValue, next);
		}

		return retmap;

	}

	public void sortBy(int Col)
	{
		currentSortMap = getSortMapFor(Col);
	}

	///////////////////////////////////////////

	public ParseXML getItemNode(String Selection)
	{
		// Linear search of the filtered items by full code; the first match in key order wins, and
		// records hidden by the filter are never found.
		Iterator it = items.values().iterator();

		while (it.hasNext())
		{
			ParseXML ci = (ParseXML) it.next();

			if (Selection.equals(getFullCode(ci)) == true)
				return ci;
		}

		return null;

	}

	///////////////////////////////////////////

	public ComboBoxModel getItemComboBoxModel()
	{

		// The leading empty entry gives the combo box a blank choice; the filter reset also
		// reapplies the active-only rule.
		DefaultComboBoxModel retCBM = new DefaultComboBoxModel();
		retCBM.addElement("");
		sortBy(4);
		setFilter("",4,true,selectedItemIndex);

		Iterator iter = currentSortMap.values().iterator();
		while (iter.hasNext())
		{
			ParseXML next = (ParseXML) iter.next();

			// The selected record passes setFilter even when inactive, but this check still leaves
			// it out of the combo box.
			if(next.getNodeParm("ACTIVE").equals("Y"))
			{
				ComboBoxItem cbi = new ComboBoxItem(next);
				retCBM.addElement(cbi);			
			}
		}

		return retCBM;

	}

	///////////////////////////////////////////////
	
	public class ComboBoxItem
	{
		ParseXML node = null;

		public ComboBoxItem(ParseXML input)
		{
			node = input;
		}

		/**
		 * Displays the record as its full code, so two records that share one code look identical
		 * in the list.
		 */
		public String toString()
		{
			if (node != null)
				return getValueAt(node, 4).toString();
			else
				return "null node";
		}
	}

	// ///////////////////////////////////////////////
	
	public String getFullCode(String index)
	{ 
	
		// Looks in the unfiltered map, so the code of a record hidden by the current filter still
		// resolves; an unknown key gives "".
		ParseXML ci = (ParseXML)unfiltereditems.get(index);
	
		if(ci != null)
			return getFullCode(ci);
		else
			return "";
	
	}

	
	
	// ///////////////////////////////////////////////

	public String getFullCode(ParseXML sel)
	{

		if(sel==null)
			return "";
		
		// Joins only the parts flagged Y, adding a hyphen before every part after the first.
		// Example: flags YYNNY with groups A and B and description Widget give "A-B-Widget"; the
		// default NNNNY gives just "Widget".
		StringBuffer retval = new StringBuffer();
		String separator = "";

		// G1
		if (fnstructure[0] == 'Y')
		{
			retval.append(separator);
			retval.append(sel.getNodeParm(itemColumnTags[0].toString()));
			separator = "-";
		}

		// G2
		if (fnstructure[1] == 'Y')
		{
			retval.append(separator);
			retval.append(sel.getNodeParm(itemColumnTags[1].toString()));
			separator = "-";
		}

		// G3
		if (fnstructure[2] == 'Y')
		{
			retval.append(separator);
			retval.append(sel.getNodeParm(itemColumnTags[2].toString()));
			separator = "-";
		}

		// G4
		if (fnstructure[3] == 'Y')
		{
			retval.append(separator);
			retval.append(sel.getNodeParm(itemColumnTags[3].toString()));
			separator = "-";
		}

		// Description
		if (fnstructure[4] == 'Y')
		{
			retval.append(separator);
			retval.append(sel.getNodeParm(itemColumnTags[5].toString()));
			separator = "-";
		}

		return retval.toString();

	}

	// ///////////////////////////////////////////////
	
	public String getCompleteCode(String index)
	{ 
	
		ParseXML ci = (ParseXML)unfiltereditems.get(index);
	
		if(ci != null)
			return getCompleteCode(ci);
		else
			return "";
	
	}
	
	// ///////////////////////////////////////////////
	
	public String getCompleteCode(ParseXML sel)
	{

		String retval = "";
		String separator = "";

		// G1
		retval += separator + sel.getNodeParm(itemColumnTags[0].toString());
		separator = "-";

		// G2
		retval += separator + sel.getNodeParm(itemColumnTags[1].toString());

		// G3
		retval += separator + sel.getNodeParm(itemColumnTags[2].toString());

		// G4
		retval += separator + sel.getNodeParm(itemColumnTags[3].toString());

		// Description
		retval += separator + sel.getNodeParm(itemColumnTags[5].toString());

		return retval;

	}

	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////

	public void setFilter(String lookfor, int col, boolean activeOnly, String sii)
	{
		
		selectedItemIndex = sii;
		
		boolean OK = true;
		items.clear();

		Iterator iter = unfiltereditems.values().iterator();
		while (iter.hasNext())
		{
			// A record passes when the search text is empty or is contained in its column value;
			// the match is case-sensitive, so "bol" does not match "Bolt". Active-only then
			// rejects anything whose ACTIVE is not Y, and the selected record is let back in last
			// so it can never be filtered out.
			OK = true;
			ParseXML next = (ParseXML) iter.next();

			if (lookfor.equals(""))
				OK = true;

			else if (getValueAt(next, col).toString().indexOf(lookfor) != -1)
				OK = true;

			else
				OK = false;

			if (activeOnly == true)
				if (next.getNodeParm("ACTIVE").equals("Y") == false)
					OK = false;

			// The currently selected item is always kept visible
			if(next.dataValue.equals(selectedItemIndex))
				OK = true;
			
			if (OK == true)
				items.put(next.dataValue, next);
		}

		// The sort column follows the filter column, so a search on one column also reorders the
		// rows by it.
		this.sortBy(col);

		fireTableDataChanged();

	}

}
