package com.valnolia;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class Enterprise_List_Editor_Dialog extends JDialog {

    // maximum rows
    int maxRows = 500;
    // row and cell colors
    final Color ucolor = Global.colorUnselected;
    final Color ecolor = Color.white;
    // for working with network data
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Data_Network enterpriseData = user.networkdata;
    // The one main content panel. Everything goes on this.
    JPanel jpMain = new JPanel(null, true);
    // title label naming the list being edited
    JLabel jlListSelector = new JLabel("List Editor");
    // Info Labels
    JLabel jlKeyE = new JLabel("Editable Options");
    JLabel jlKeyUE = new JLabel("Uneditable Options");
    // labels of the lists that can be edited
    String[] listNames = Data_Network.listColumnLabels;
    // top instructions
    JLabel jlListManager = new JLabel("The list manager allows Enterprise administrators to manage various selection lists found in the "
            + Global.mainAppName + " system.");
    // scroller for table
    JScrollPane jspListManager = new JScrollPane();
    DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
    // the list display
    JTable jtListManager = new JTable();
    // total revert to factory default
    JButton jbGetDefaultList = new JButton("Restore Default");
    // revert to the last saved version
    JButton jbClearChanges = new JButton("Revert");
    // move selected list item Up one slot in the list
    JButton jbMPUp = new JButton("Move Up");
    // move selected list item Down one slot in the list
    JButton jbMPDown = new JButton("Move Down");
    // insert a new list item at the end of the list
    JButton jbMPInsert = new JButton("Add");
    // delete the selected list item
    JButton jbMPDelete = new JButton("Delete");
    // selected list index, -1 when none
    int selList = -1;
    // The data model to populate the table
    ListManagerTableModel dtmListManager = new ListManagerTableModel();
    // currently selected row in table, -1 when none
    int selectedRow;
    // Menu bar, at the top of this dialog
    JMenuBar jmb = new JMenuBar();
    // Utilities menu
    JMenu jmUtil = new JMenu("Utilities");
    // import list menu item
    JMenuItem jmiImport = new JMenuItem("Import List");
    // to close dialog, capture changes
    JButton jbSave = new JButton("Close");
    // which list is this for...
    int list;

    public Enterprise_List_Editor_Dialog(Dialog parent, int inlist) {

        super(parent, false);

        list = inlist;
        super.getContentPane().add(jpMain);

        // fixed initial and minimum window size
        super.setSize(400, 410);
        super.setMinimumSize(new Dimension(400, 410));
        super.setResizable(true);
        // Center on the parent
        super.setLocationRelativeTo(parent);
        super.setTitle("Enterprise Option List Manager");
        // set the panel size
        jpMain.setSize(400, 400);
        jpMain.setLocation(0, 0);
        jpMain.setLayout(null);

        // initialize table model
        dtmListManager.mode = list;
        // The table edits its own copy in curNodes. The shared list in Data_Network.lists is only
        // replaced when Close is pressed, so closing by other means leaves it as it was.
        dtmListManager.curNodes = Data_Network.lists[list].getCloneOfMeAndChildren();
        dtmListManager.curLineTag = Data_Network.lineTags[list];
        dtmListManager.curCellTags = Data_Network.listColumnTags;
        dtmListManager.curColLabels = Data_Network.listColumnLabels[list];

        dtmListManager.fireTableStructureChanged();
        // label the top for which list choice it is
        jlListSelector.setText(Data_Network.listColumnLabels[list] + " Options");
        // set the menu bar
        super.setJMenuBar(jmb);
        jmb.add(jmUtil);
        jmUtil.add(jmiImport);
        jmb.setBackground(Global.colorMenuBar);
        jmb.add(Box.createHorizontalGlue());
        Global.p3init(jbSave, jmb, true, null);
        jspListManager.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jspListManager.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // instantiate table
        jtListManager = new JTable(dtmListManager) {

            @Override
            public TableCellRenderer getCellRenderer(int row, int col) {
                // set the color based on the cell editability
                if (dtmListManager.isCellEditable(row, col)) {
                    dtcr.setBackground(ecolor);
                } else {
                    dtcr.setBackground(ucolor);
                }
                return dtcr;
            }
        };
        // make sure current row color overrides the others
        jtListManager.setSelectionBackground(new Color(175, 200, 200));
        // Set the KEY/Editable label display parameters
        jlListSelector.setHorizontalAlignment(SwingConstants.LEFT);
        jlKeyE.setHorizontalAlignment(SwingConstants.CENTER);
        jlKeyUE.setHorizontalAlignment(SwingConstants.CENTER);
        jlKeyE.setBorder(Global.border);
        jlKeyUE.setBorder(Global.border);
        jlKeyUE.setBackground(ucolor);
        jlKeyE.setBackground(ecolor);
        jlKeyE.setOpaque(true);
        jlKeyUE.setOpaque(true);

        // Setup fonts, borders, alignments, and listeners, and layout for all components
        Global.p3init(jlListSelector, jpMain, true, Global.D14B, 360, 25, 10, 10);

        // to the left is a set of buttons to manipulate the list
        Global.p3init(jbMPInsert, jpMain, true, Global.D11B,
                150, 25, 10, 40);
        Global.p3init(jbMPDelete, jpMain, true, Global.D11B,
                150, 25, 10, 70);
        Global.p3init(jbMPUp, jpMain, true, Global.D11B,
                150, 25, 10, 100);
        Global.p3init(jbMPDown, jpMain, true, Global.D11B,
                150, 25, 10, 130);
        Global.p3init(jbClearChanges, jpMain, true, Global.D11B,
                150, 25, 10, 160);
        Global.p3init(jbGetDefaultList, jpMain, true, Global.D11B,
                150, 25, 10, 190);

        // color key
        Global.p3init(jlKeyE, jpMain, true, Global.D10P,
                180, 15, 170, 300);
        Global.p3init(jlKeyUE, jpMain, true, Global.D10P,
                180, 15, 170, 320);

        // this is most important; it holds the table and the editing capabilities of the fields
        Global.p3init(jspListManager, jpMain, true, null,
                200, 250, 170, 40);
        jspListManager.getViewport().add(jtListManager);

        // Button: changes are saved in memory when the window is closed.
        jbSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // stops editing if in progress or nothing gets saved
                if (jtListManager.isEditing()) {
                    // An open editor holds its text outside the model. Stopping it first runs
                    // setValueAt, so the value being typed is included in the children copied back
                    // below.
                    jtListManager.getCellEditor().stopCellEditing();
                }
                // get current list data into lists
                ParseXML list = dtmListManager.curNodes.getChildren();
                // replace the buffered list with the edited data
                Data_Network.lists[dtmListManager.mode].setChildren(list);
                if (dtmListManager.mode == 0) {
                    Util_JobStatus.loadEnterpriseJobStatusList();
                }
                closeWindowAction();
            }
        });

        // stop any cell edit before the move button is used
        jbMPDown.addMouseListener(new MouseAdapter() {
            // Stopping an edit when the pointer enters the button commits the typed text before a
            // move runs. Otherwise the row would be moved with the editor still open over it.
            @Override
            public void mouseEntered(MouseEvent e) {
                // stops editing if in progress or nothing gets saved if it wasn't saved first
                if (jtListManager.isEditing()) {
                    jtListManager.getCellEditor().stopCellEditing();
                }
            }
        });

        // stop any cell edit before the move button is used
        jbMPUp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // stops editing if in progress or nothing gets saved if it wasn't saved first
                if (jtListManager.isEditing()) {
                    jtListManager.getCellEditor().stopCellEditing();
                }
            }
        });


        // tooltips
        jbClearChanges.setToolTipText("Reverts list back to last saved version.");
        jbClearChanges.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int choice = JOptionPane.showConfirmDialog(jbClearChanges,
                        "Are you sure you want to eliminate\nall the changes you have made?",
                        "Confirm List Reversion",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // exit if no
                if (JOptionPane.YES_OPTION != choice) {
                    return;
                }
                // Reloads the stored network data before the list is cloned again, so the table
                // shows the last saved version and all unsaved edits are dropped.
                enterpriseData.load();
                // now replace the copy of the users current list and show it
                dtmListManager.curNodes = Data_Network.lists[dtmListManager.mode].getCloneOfMeAndChildren();
                dtmListManager.fireTableStructureChanged();
            }
        });

        // tooltips
        jbGetDefaultList.setToolTipText("Restores the default list of items");
        jbGetDefaultList.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // not for the job status list
                if (dtmListManager.mode == 0) {
                    return;
                }

                // now replace the copy of the users current list and show it
                dtmListManager.curNodes = enterpriseData.getDefaultList(dtmListManager.mode);
                dtmListManager.fireTableStructureChanged();
            }
        });
        // tooltips
        jbMPUp.setToolTipText("Moves the selected list item UP one slot on the list");
        jbMPUp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dtmListManager.moveRowUp(selectedRow);
            }
        });

        // tooltips
        jbMPDown.setToolTipText("Moves the selected list item DOWN one slot on the list");
        jbMPDown.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dtmListManager.moveRowDown(selectedRow);
            }
        });

        // tooltips
        jbMPInsert.setToolTipText("Inserts a list item at the end of the list");
        jbMPInsert.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dtmListManager.insertRow(selectedRow);
            }
        });

        // tooltips
        jbMPDelete.setToolTipText("Deletes the selected list item");
        jbMPDelete.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dtmListManager.deleteRow(selectedRow);
            }
        });

        // Menu bar
        jmiImport.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showImportListWindow();
            }
        });

        // figure out which row is selected
        ListSelectionModel rowSM = jtListManager.getSelectionModel();
        // Row 0 is selected before the listener is attached, so no event fires for it. selectedRow
        // keeps its field default of 0, which matches this selection.
        rowSM.setSelectionInterval(0, 0);
        rowSM.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (lsm.isSelectionEmpty()) {
                    selectedRow = -1;
                } else {
                    // Only the lowest selected index is used, so the buttons act on one row even
                    // if several are selected.
                    selectedRow = lsm.getMinSelectionIndex();
                }
            }
        });

        super.addComponentListener(new ComponentListener() {

            public void componentHidden(ComponentEvent i_e) {
            }

            public void componentShown(ComponentEvent i_e) {
            }

            public void componentMoved(ComponentEvent i_e) {
            }

            public void componentResized(ComponentEvent i_e) {
                resizeit();
            }
        });

        // make this a modal dialog
        super.setModal(true);
        // Modal is set before showing, so this call blocks and the constructor only returns after
        // the dialog is hidden.
        super.setVisible(true);
    }

    /**
     * Keeps the table and color key at fixed offsets from the window size. At the initial 400x410
     * the scroller is 200x250 and the key labels sit at y 300 and 320, the same as the layout set
     * in the constructor.
     */
    public void resizeit() {
        int x = super.getSize().width;
        int y = super.getSize().height;

        jspListManager.setSize(x - 200, y - 160);
        jlKeyE.setLocation(170, y - 110);
        jlKeyUE.setLocation(170, y - 90);
    }

    // hide the dialog and release its modality
    public void closeWindowAction() {
        setVisible(false);
        setModal(false);
    }

    private void showImportListWindow() {
        Util_TextAreaDialog dialog = new Util_TextAreaDialog(this, true, true);
        dialog.setSize(500, 400);
        dialog.jbClose.setText("Cancel");
        dialog.jbSave.setText("Add Items");
        dialog.jbSave.setVisible(true);
        dialog.jbSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // each non-blank line becomes a new option
                ArrayList<String> items = new ArrayList<String>();
                // Blank lines are skipped. Trimming also strips a trailing carriage return when
                // the pasted text uses CR LF line ends.
                for (String line : dialog.jta.getText().split("\n")) {
                    if (!line.trim().isEmpty()) {
                        items.add(line.trim());
                    }
                }
                addNewItems(items);
                dialog.setVisible(false);
            }
        });
        dialog.jlinstrux.setText("Type or paste each item to be added on its own line in the text box.");
        dialog.setModal(true);
        dialog.setVisible(true);
        // Runs after the modal dialog has been hidden, whether by Add Items or Cancel.
        dialog.dispose();
    }

    /**
     * Any object is accepted and stored as its toString() value. The table is refreshed once after
     * all items are appended, not once per item.
     */
    public void addNewItems(Collection newItems) {
        for (Object item : newItems) {
            dtmListManager.addLine(item.toString());
        }
        dtmListManager.fireTableDataChanged();

    }

    public class ListManagerTableModel extends AbstractTableModel {

        int mode = 0;
        String[] empty = {""};
        // this is the data for the table viewer

        ParseXML curNodes = null;
        String curLineTag = "";
        String[] curCellTags = {""};
        String curColLabels = "";

        // append a line with the given value and the first free key
        public void addLine(String value) {
            // A new record holds the display value under tag 0 and a numeric key under tag 1.
            ParseXML newRecord = new ParseXML(curLineTag);
            newRecord.setFirstSubNode(Data_Network.listColumnTags[0], value);
            newRecord.setFirstSubNode(Data_Network.listColumnTags[1], findFirstEmptyKey() + "");
            curNodes.addSubNode(newRecord);
        }

        /**
         * Returns the lowest non-negative integer not used as a key. Keys are compared as strings,
         * so "01" does not count as 1. Example: keys "0", "1", "3" give 2. With n rows there are
         * at most n distinct keys, so one of 0..n is always free and the loop returns before its
         * end.
         */
        public int findFirstEmptyKey() {
            int count = 0;
            // get the data we are working on
            ArrayList<ParseXML> nodesAL = curNodes.getChildrenAL(curLineTag);
            TreeSet<String> keys = new TreeSet<String>();
            // grab each key
            for (ParseXML next : nodesAL) {
                keys.add(next.getValue1stSubNode(Data_Network.listColumnTags[1]));
            }
            // start at 0 and walk up until a number is found that is NOT in the list
            for (; count < nodesAL.size() + 1; count++) {
                if (keys.contains("" + count) == false) {
                    return count;
                }
            }
            return count; // should never get here
        }

        // move a row up
        public void moveRowUp(int row) {
            // movement not allowed for row 0
            if (row < 1) {
                return;
            }
            // nothing to move if no records are stored
            if (curNodes.hasChildren() == false) {
                return;
            }
            // child to move
            ParseXML target = curNodes.getNthSubNode(curLineTag, row);
            // disallow movement of Default status items
            if ((mode == 20) && (isDefaultStatusValue(target, true) == true)) {
                return;
            }
            // disallow movement of Default status items
            if ((mode == 0) && (isDefaultStatusValue(target, true) == true)) {
                return;
            }
            // move the child in the set
            ParseXML.moveNodeUp(target);
            // set the row that moved to the new index
            dtmListManager.fireTableRowsUpdated(row - 1, row);
            // set the highlighted row to the row just moved
            jtListManager.setRowSelectionInterval(row - 1, row - 1);
        }

        // move a row down
        public void moveRowDown(int row) {
            // movement not allowed for the last row
            if (row < 0 || row > getRowCount() - 2) {
                return;
            }
            // nothing to move if no records are stored
            if (curNodes.hasChildren() == false) {
                return;
            }
            // child to move
            ParseXML target = curNodes.getNthSubNode(curLineTag, row);
            // disallow movement of Default status items
            if ((mode == 20) && (isDefaultStatusValue(target, true) == true)) {
                return;
            }
            // disallow movement of Default status items
            if ((mode == 0) && (isDefaultStatusValue(target, true) == true)) {
                return;
            }
            // move the child in the set
            ParseXML.moveNodeDown(target);
            // set the row that moved to the new index
            dtmListManager.fireTableRowsUpdated(row, row + 1);
            // set the highlighted row to the row just moved
            jtListManager.setRowSelectionInterval(row + 1, row + 1);
        }

        // delete a row
        public void deleteRow(int row) {
            // nothing to delete if no row is selected or no records are stored
            if (row < 0 || curNodes.hasChildren() == false) {
                return;
            }
            // child to delete
            ParseXML target = curNodes.getNthSubNode(curLineTag, row);
            // disallow deletion of Default status items
            if ((mode == 0) && (isDefaultStatusValue(target, true) == true)) {
                return;
            }
            // warn of possibly data integrity issue
            if (mode == 0) {
                int answer = JOptionPane.showConfirmDialog(jtListManager,
                        "Caution, deleting this status record will\n"
                        + "cause Jobs at this status level to lose\n"
                        + "that information. Click OK to proceed or\n"
                        + "Cancel to reconsider.",
                        "Record deletion warning",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // Only OK (0) proceeds. Cancel or closing the prompt keeps the record.
                if (0 != answer) {
                    return;
                }
            }
            // disallow deletion of Default status items
            if ((mode == 20) && (isDefaultStatusValue(target, true) == true)) {
                return;
            }
            // warn of possibly data integrity issue
            if (mode == 20) {
                int answer = JOptionPane.showConfirmDialog(jtListManager,
                        "Caution, deleting this status record will\n"
                        + "cause Projects at this status level to lose\n"
                        + "that information. Click OK to proceed or\n"
                        + "Cancel to reconsider.",
                        "Record deletion warning",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (0 != answer) {
                    return;
                }
            }
            // remove it from the set
            curNodes.removeNode(target);
            // tell the table the row is gone
            dtmListManager.fireTableRowsDeleted(row, row);
            // select the row above the deleted one, or the first row
            if (row == 0) {
                // Deleting row 0 selects the new row 0; any other deletion selects the row above.
                // With no rows left, no selection is set.
                row = 1;
            }
            if (getRowCount() > 0) {
                jtListManager.setRowSelectionInterval(row - 1, row - 1);
            }
            // clean up database references to deleted item
            if (mode == 30) {
                // remove any references by the current list items to this one
                String tstr = target.getValue1stSubNode(Data_Network.listColumnTags[0]);
                // remove this category from all suppliers
                Data_TableSuppliers.get_Pointer().updateCategory(Global.getParentDialog(rootPane), tstr, "");
            }
        }

        // insert a row
        public void insertRow(int row) {
            int last = getRowCount();
            // if there are fewer rows than the limit then add one more blank row
            if (last > maxRows) {
                JOptionPane.showMessageDialog(jtListManager,
                        "Sorry but you have reach the maximum\n"
                        + "number of rows allowed for this list.",
                        "Row count exceeded error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The new row starts empty and gets the first free key.
            addLine("");
            // tell the table about the new row
            dtmListManager.fireTableRowsInserted(last, last);
            // set the highlighted row to the new row
            jtListManager.setRowSelectionInterval(last, last);
            // set the row into view if it is not already
            final int visibleRows = 10;
            int toprec = 0;
            // Scrolls so the new row ends about ten rows into the view. Example: with 25 existing
            // rows the view top moves to row 15, at 15 times the row height.
            if (last > visibleRows) {
                toprec = last - visibleRows;
            }
            Rectangle rect = jtListManager.getVisibleRect();
            rect.y = toprec * jtListManager.getRowHeight();
            jtListManager.scrollRectToVisible(rect);
            jtListManager.requestFocusInWindow();
            // Opens the editor on the new blank cell so the user can type the value at once.
            jtListManager.editCellAt(last, 0);
        }

        // returns true if the passed value is part of the list of default values
        public boolean isDefaultStatusValue(ParseXML node, boolean popup) {
            // Only modes 0, 20 and 25 have default keys. For any other mode the array stays empty
            // and the result is false.
            String key = node.getValue1stSubNode("KEY");
            boolean retval = false;
            String[] keys = new String[0];
            // job status
            if (mode == 0) {
                keys = Data_Network.defaultJobStatuskeys;
            }
            // project status
            if (mode == 20) {
                keys = Data_Network.defaultProjStatusKeys;
            }
            // request status
            if (mode == 25) {
                keys = Data_Network.defaultRCStatusKeys;
            }
            // loop thru and find a match
            for (String s : keys) {
                if (s.equals(key) == true) {
                    retval = true;
                }
            }
            // output message
            if ((popup == true) && (retval == true)) {
                JOptionPane.showMessageDialog(jtListManager,
                        "Sorry, the Default Status records\n"
                        + "may not be reordered or deleted.",
                        "Default Status Advisory",
                        JOptionPane.WARNING_MESSAGE);
            }
            return retval;
        }

        // the table method to check if the cell is editable
        public @Override
        boolean isCellEditable(int row, int col) {
            // only the first column is editable
            if (col == 0) {
                // child to refer to
                ParseXML target = curNodes.getNthSubNode(curLineTag, row);
                // disallow editing of Default status KEY items
                return (isDefaultStatusValue(target, false) == true) ? false : true;
            } else {
                return false;
            }
        }

        // used by table; return the column name
        public @Override
        String getColumnName(int col) {
            return curColLabels;
        }

        // the number of rows as required by table display
        public @Override
        int getRowCount() {
            // Only children with the line tag count as rows.
            return curNodes.getSubNodeCount(curLineTag);

        }

        // the number of columns as required by the table
        public @Override
        int getColumnCount() {
            return 1;
        }

        // get the value at the row/column
        public @Override
        Object getValueAt(int row, int col) {
            ParseXML line = curNodes.getNthSubNode(curLineTag, row);
            // A row index with no matching child shows as an empty cell.
            if (line == null) {
                return "";
            }
            // The table has one column, so col is always 0 here.
            return line.getValueOfFirstSubNode(curCellTags[col].trim());
        }

        // set the value at the row/column
        public @Override
        void setValueAt(Object value, int row, int col) {
            ParseXML line = curNodes.getNthSubNode(curLineTag, row);
            if (line == null) {
                return;
            }

            // update database references if category name changed
            if (mode == 30) {
                // the category name before the change
                String oldstr = line.getValue1stSubNode(Data_Network.listColumnTags[0]);
                // rename this category for all suppliers
                Data_TableSuppliers.get_Pointer().updateCategory(Global.getParentDialog(rootPane), oldstr, value.toString().trim());
            }

            // set the value
            line.setFirstSubNode(curCellTags[col], value.toString().trim());

        }
    }
}
