/*
 * Edits a tree of ParseXML nodes in a resizable dialog. A JTree on the left shows the nodes
 * through xmlTreeModel and XMLCellRenderer. A table on the right, backed by XMLNodeTM, shows the
 * selected node's tag, value and attributes, and writes edits back into that node. The tree's
 * selection listener is what links the two panes. The clipboard field holds a cut or copied
 * subtree between button presses. saveData only raises the public saveChanges flag and loadData
 * puts content in as the tree root, so the data edits themselves land in the passed-in nodes as
 * they happen.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class XMLEditor extends P3Dialog {
	Data_User_Settings user = Data_User_Settings.get_Pointer();

	JScrollPane jspOutput = new JScrollPane();
	JTree jTxml;
	/**
	 * Built by a field initializer, so it runs before the constructor body assigns content;
	 * xmlTreeModel therefore starts with a null root.
	 */
	DefaultTreeModel jtm = new xmlTreeModel();
	XMLCellRenderer xcr = new XMLCellRenderer();

	JButton jBCancel = new JButton("Cancel");
	JButton jBAddChild = new JButton("Add Child");
	JButton jBCut = new JButton("Cut");
	JButton jBCopy = new JButton("Copy");
	JButton jBPaste = new JButton("Paste");
	JButton jBMoveUp = new JButton("Up");
	JButton jBMoveDn = new JButton("Down");
	JButton jBAddAttrib = new JButton("Add Attribute");
	JButton jBDelAttrib = new JButton("Delete Attribute");

	JPanel jPEditor = new JPanel(null, false);
	JScrollPane jspAttribs = new JScrollPane();
	XMLNodeTM xNTM = new XMLNodeTM();
	JTable jTAttribs = new JTable(xNTM);

	File transferSource = user.projects_Directory;

	ParseXML content;
	/**
	 * Holds the last cut or copied subtree; stays null until the first cut or copy, and pasteNode
	 * returns early while it is null.
	 */
	ParseXML clipboard;

	public boolean saveChanges = false;

	/**
	 * Layout uses absolute positions from p3init; both attribute buttons start at x 330, and
	 * resize later spreads them apart.
	 */
	public XMLEditor(Component c, ParseXML content) {
		super(Global.getParentWindow(c));
		super.width = 600;
		super.height = 500;
		super.setResizable(true);

		this.content = content;

		super.jmb.add(jBCancel);

		jTxml = new JTree(this.jtm);
		jTxml.setCellRenderer(this.xcr);

		jTAttribs.setFont(Global.M10P);
		jspAttribs.getViewport().add(jTAttribs);
		jspAttribs.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jspAttribs.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		jspOutput.getViewport().add(jTxml);
		jspOutput.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jspOutput.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		jBAddChild.setMargin(Global.MARGINS0);
		jBCut.setMargin(Global.MARGINS0);
		jBCopy.setMargin(Global.MARGINS0);
		jBPaste.setMargin(Global.MARGINS0);
		jBMoveUp.setMargin(Global.MARGINS0);
		jBMoveDn.setMargin(Global.MARGINS0);
		jBAddAttrib.setMargin(Global.MARGINS0);
		jBDelAttrib.setMargin(Global.MARGINS0);

		Global.p3init(jBAddChild, this, true, Global.D11B, 80, 20, 5, 5);
		Global.p3init(jBCut, this, true, Global.D11B, 50, 20, 105, 5);
		Global.p3init(jBCopy, this, true, Global.D11B, 50, 20, 155, 5);
		Global.p3init(jBPaste, this, true, Global.D11B, 50, 20, 205, 5);
		Global.p3init(jBMoveUp, this, true, Global.D11B, 50, 20, 255, 5);
		Global.p3init(jBMoveDn, this, true, Global.D11B, 50, 20, 305, 5);

		Global.p3init(jspOutput, this, true, Global.D12B, 320, 400, 5, 25);

		Global.p3init(jBAddAttrib, this, true, Global.D11B, 125, 20, 330, 5);
		Global.p3init(jBDelAttrib, this, true, Global.D11B, 125, 20, 330, 5);
		Global.p3init(jspAttribs, this, true, Global.D12B, 250, 400, 330, 25);

		this.jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeNoSave();
			}
		});

		this.jBAddChild.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addChildNode();
			}
		});

		this.jBCut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cutNode();
			}
		});

		this.jBCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyNode();
			}
		});

		this.jBPaste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pasteNode();
			}
		});

		this.jBMoveUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveNodeUp();
			}
		});

		this.jBMoveDn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveNodeDown();
			}
		});

		this.jBAddAttrib.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAttribute();
			}
		});

		this.jBDelAttrib.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeAttribute();
			}
		});

		// Each selection change points the attribute table at the newly selected node, or at null
		// when the selection is not a ParseXML, which empties the table.
		this.jTxml.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				xNTM.setNode(getSelectedNode());
			}
		});

		super.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				resize();
			}
		});

		super.setMinimumSize(new Dimension(600, 500));
		super.setTitle("XML Editor");
		super.showWindow();
	} // constructor

	/**
	 * A cut of the root does nothing; otherwise the node is detached, kept as the clipboard, and
	 * its former parent is refreshed, expanded and selected.
	 */
	public void cutNode() {
		ParseXML selectedNode = getSelectedNode();
		if (selectedNode == null)
			return;

		// save parent to reselect after deletion
		TreePath pp = this.jTxml.getSelectionPath().getParentPath();

		if (pp == null)
			return; // the root has no parent
		this.clipboard = selectedNode.removeFromTree();
		// Only the parent's subtree is reported as changed, since the removal touched nothing
		// above it.
		this.jtm.nodeStructureChanged((ParseXML) pp.getLastPathComponent());
		this.jTxml.expandPath(pp);
		this.jTxml.setSelectionPath(pp);
	} // cutNode

	public void copyNode() {
		ParseXML selectedNode = getSelectedNode();
		if (selectedNode == null)
			return;

		// save parent to reselect after the copy
		TreePath pp = this.jTxml.getSelectionPath().getParentPath();

		// The clipboard gets its own copy, so later edits to the selected node do not change what
		// is pasted.
		this.clipboard = selectedNode.getCloneOfMeAndChildren();
		this.jTxml.expandPath(pp);
		this.jTxml.setSelectionPath(pp);
	} // copyNode

	/**
	 * Adds a copy of the clipboard as a child of the selected node and keeps that node selected.
	 */
	public void pasteNode() {
		ParseXML selectedNode = getSelectedNode();
		if (selectedNode == null)
			return;
		if (this.clipboard == null)
			return; // nothing cut or copied yet

		// save selection to reselect after the cut/paste
		TreePath sp = this.jTxml.getSelectionPath();

		// Pastes a fresh copy rather than the clipboard node itself, so the same clipboard can be
		// pasted repeatedly without two places sharing one node.
		ParseXML snip = this.clipboard.getCloneOfMeAndChildren();

		// add a copy of the clipboard node under the selected node
		selectedNode.addSubNode(snip);
		this.jtm.nodeStructureChanged(selectedNode);
		this.jTxml.expandPath(sp);
		this.jTxml.setSelectionPath(sp);
	} // pasteNode

	/**
	 * Returns null when nothing is selected or the selected object is not a ParseXML, and every
	 * action method treats that null as "do nothing".
	 */
	private ParseXML getSelectedNode() {
		TreePath tp = this.jTxml.getSelectionPath();
		if (tp == null)
			return null;
		Object obj = tp.getLastPathComponent();
		if (obj == null)
			return null;
		if (ParseXML.class.isInstance(obj) == false)
			return null;
		return (ParseXML) obj;
	}

	public void addAttribute() {
		ParseXML selectedNode = getSelectedNode();
		if (selectedNode == null)
			return;

		// Starts the new attribute with an empty name and value; if an empty-named attribute
		// already exists, put just resets its value to empty.
		selectedNode.attributes.put("", "");

		this.xNTM.fireTableDataChanged();

		// select the new row (the empty key sorts first)
		this.jTAttribs.setRowSelectionInterval(2, 2);
		this.jTAttribs.addColumnSelectionInterval(0, 0);
	} // addAttribute

	/**
	 * Rows 0 and 1 show the tag and value, so only row 2 and higher map to attributes; after the
	 * removal the row above is selected, for example deleting row 2 selects row 1.
	 */
	public void removeAttribute() {
		ParseXML selectedNode = getSelectedNode();
		if (selectedNode == null)
			return;

		int row = this.jTAttribs.getSelectedRow();

		if (row < 2)
			return; // can't delete tag/value rows

		// The name comes from column 0 of the table rather than from the map, so it follows the
		// same key order that XMLNodeTM shows.
		String attName = this.jTAttribs.getValueAt(row, 0).toString();
		selectedNode.attributes.remove(attName);

		this.xNTM.fireTableDataChanged();

		this.jTAttribs.setRowSelectionInterval(row - 1, row - 1);
	}

	/**
	 * The static move in ParseXML reorders the node among its siblings; the root, which has no
	 * parent path, is left alone.
	 */
	public void moveNodeUp() {
		ParseXML selectedNode = getSelectedNode();
		if (selectedNode == null)
			return;

		// save parent to reselect after the move
		TreePath pp = this.jTxml.getSelectionPath().getParentPath();

		if (pp == null)
			return; // the root has no parent
		ParseXML.moveNodeUp(selectedNode);
		// Reports a change from the root down, which can drop expanded state, so the parent is
		// expanded again and the moved node reselected below it.
		this.jtm.nodeStructureChanged(this.content);
		this.jTxml.expandPath(pp);
		this.jTxml.setSelectionPath(pp.pathByAddingChild(selectedNode));
	} // moveNodeUp

	public void moveNodeDown() {
		ParseXML selectedNode = getSelectedNode();
		if (selectedNode == null)
			return;

		// save parent to reselect after the move
		TreePath pp = this.jTxml.getSelectionPath().getParentPath();

		if (pp == null)
			return; // the root has no parent
		ParseXML.moveNodeDown(selectedNode);
		this.jtm.nodeStructureChanged(this.content);
		this.jTxml.expandPath(pp);
		this.jTxml.setSelectionPath(pp.pathByAddingChild(selectedNode));
	} // moveNodeDown

	/**
	 * The new child starts with an empty tag and value; selecting it loads it into the table, and
	 * rows 0 and 1 are then selected and focused so the user can name it at once.
	 */
	public void addChildNode() {
		ParseXML selectedNode = getSelectedNode();
		if (selectedNode == null)
			return;

		// save selection to reselect after add child
		TreePath sp = this.jTxml.getSelectionPath();

		ParseXML newNode = new ParseXML("", "");
		selectedNode.addSubNode(newNode);
		this.jtm.nodeStructureChanged(selectedNode);
		this.jTxml.expandPath(sp);
		this.jTxml.setSelectionPath(sp.pathByAddingChild(newNode));

		this.jTAttribs.setRowSelectionInterval(0, 1);
		this.jTAttribs.requestFocus();
	} // addChild

	/**
	 * Called on every component resize and keeps the attribute pane a fixed 250 wide at the right
	 * edge while the tree pane takes the rest.
	 */
	private void resize() {
		Dimension d = this.getSize();

		// Example: at the minimum width of 600, spwidth is 310, Add Child becomes 60 wide and Down
		// sits at x 265, just left of the attribute pane at x 320.
		int spwidth = d.width - 290;

		this.jspOutput.setSize(spwidth, d.height - 100);

		this.jBAddChild.setSize(spwidth - 250, 20);
		this.jBCut.setLocation(spwidth - 245, 5);
		this.jBCopy.setLocation(spwidth - 195, 5);
		this.jBPaste.setLocation(spwidth - 145, 5);
		this.jBMoveUp.setLocation(spwidth - 95, 5);
		this.jBMoveDn.setLocation(spwidth - 45, 5);

		this.jspAttribs.setSize(250, d.height - 100);

		// Add Attribute sits at width minus 280 and is 125 wide, so Delete Attribute at width
		// minus 155 starts exactly where it ends.
		this.jBAddAttrib.setLocation(d.width - 280, 5);
		this.jBDelAttrib.setLocation(d.width - 155, 5);
		this.jspAttribs.setLocation(d.width - 280, 25);
	} // resize

	public void saveData() {
		this.saveChanges = true;
	} // saveData

	/**
	 * Setting the root and then reporting a structure change makes the JTree rebuild from content.
	 */
	public void loadData() {
		this.jtm.setRoot(this.content);
		this.jtm.nodeStructureChanged(this.content);
	} // loadData

	/* =============================== XMLTreeModel class ================================ */
	private class xmlTreeModel extends DefaultTreeModel {
		@SuppressWarnings("unused")
		private xmlTreeModel() {
			super(content);
		}

		/**
		 * Reads the enclosing dialog's current content field on every call rather than the root
		 * held by DefaultTreeModel, so the null root given at construction does not matter here.
		 */
		public Object getRoot() {
			return content;
		} // getRoot
	} // xmlTreeModel class

	/* =========================== XMLCellRenderer ============================ */

	public class XMLCellRenderer extends JTextArea implements TreeCellRenderer {
		/**
		 * One text area is reused to draw every tree cell; it is reconfigured for each row and
		 * then returned.
		 */
		protected XMLCellRenderer() {
			super.setFont(Global.M10P);
			super.setBorder(Global.border);
			super.setVisible(true);
		} // default constructor - no parms.

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			setValue(value);
			if (selected)
				this.setBackground(Global.colorSelected);
			else
				this.setBackground(Global.colorUnselected);

			return (this);
		} // getTreeCellRendererComponent

		/**
		 * The class check is exact, so an instance of a ParseXML subclass such as XMLFile is drawn
		 * with toString rather than as "name: value ".
		 */
		protected void setValue(Object value) {
			if (value == null) {
				this.setText("");
			} else {
				// is this not a ParseXML node?
				if (value.getClass().equals(ParseXML.class) == false)
					this.setText(value.toString());
				else {
					// get the tree values for this row and use it as the updated title
					ParseXML xml = (ParseXML) value;

					String nodeValues = xml.nodeName + ": " + xml.dataValue + " ";

					this.setText(nodeValues); // set the cell value
				}
			}
		} // setValue

		// override these to boost performance
		public void validate() {
		}

		public void revalidate() {
		}

		public void repaint(long tm, int x, int y, int width, int height) {
		}

		public void repaint(Rectangle r) {
		}
	} // XMLCellRenderer class

	/**
	 * Presents one node as a two-column grid: row 0 is the tag, row 1 is the data value, and each
	 * later row is one attribute in the map's key order.
	 */
	class XMLNodeTM extends AbstractTableModel {
		ParseXML node = null;

		public XMLNodeTM() {
		}

		public void setNode(ParseXML newNode) {
			this.node = newNode;
			this.fireTableDataChanged();
		}

		public int getColumnCount() {
			// Property, Value
			return 2;
		} // getColumnCount

		/**
		 * No node gives an empty table; otherwise a node with three attributes shows five rows.
		 */
		public int getRowCount() {
			if (this.node == null)
				return 0;

			// base 2 rows: tag/value + attrib count of this node
			return 2 + this.node.attributes.size();
		} // getRowCount

		/**
		 * Every Value cell is editable, but a Property name is editable only on attribute rows, so
		 * the labels "Tag" and "Value" stay fixed.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col == 0)
				return (row > 1);
			else {
				if (col == 1)
					return true;
				else
					return false;
			}
		} // isCellEditable

		public String getColumnName(int col) {
			if (col == 0)
				return "Property";
			else
				return "Value";
		} // getColumnName

		public String getValueAt(int row, int col) {
			if (row == 0) {
				if (col == 0)
					return "Tag";
				else if (col == 1)
					return node.nodeName;
			}

			if (row == 1) {
				if (col == 0)
					return "Value";
				else if (col == 1)
					return node.dataValue;
			}

			// Attribute rows are found by position in the key set: with keys a and b, row 2 is a
			// and row 3 is b.
			String key = this.node.attributes.keySet().toArray()[row - 2].toString();

			if (col == 0)
				return key;
			else if (col == 1)
				return (String) this.node.attributes.get(key);

			return "";
		} // getValueAt

		/**
		 * Tag and value edits call nodeChanged so the tree cell redraws with the new "name: value"
		 * text.
		 */
		public void setValueAt(Object val, int row, int col) {
			if (row == 0 && col == 1) {
				this.node.nodeName = val.toString();
				// fire a node changed event
				jtm.nodeChanged(this.node);

				// select the value column (since these are the only editable cells)
				jTAttribs.setRowSelectionInterval(1, 1);
				jTAttribs.addColumnSelectionInterval(1, 1);
			}

			if (row == 1 && col == 1) {
				this.node.dataValue = val.toString();
				jtm.nodeChanged(this.node);
			}

			if (row > 1) {
				String key = this.node.attributes.keySet().toArray()[row - 2].toString();

				if (col == 1)
					this.node.attributes.put(key, val.toString());

				// Renaming removes the old key and stores its value under the new name; if that
				// name is already used, its value is replaced and the row count drops by one.
				if (col == 0) {
					String data = this.node.attributes.get(key);
					this.node.attributes.remove(key);
					this.node.attributes.put(val.toString(), data);

					this.fireTableDataChanged();
					// select the renamed attribute row
					int rowSel = 1;
					// The renamed key moves to a new place in key order, so its row is found by
					// counting keys from row 2 and its value cell is selected.
					for (String nk : this.node.attributes.keySet()) {
						rowSel++;
						if (nk.equals(val.toString())) {
							jTAttribs.setRowSelectionInterval(rowSel, rowSel);
							jTAttribs.addColumnSelectionInterval(1, 1);
						}
					}
				}
			}
		} // setValueAt
	} // XMLNodeTM

} // XMLEditor class
