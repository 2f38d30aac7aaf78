/*
 * Shows a modal table of supplier categories and lets the user reorder, add, rename, merge, delete
 * and promote them. The list holds one CatRecord per category: first the keyed entries stored on
 * the shared network list Data_Network.lists[30], then any category found in the suppliers table
 * but missing from that list, as keyless records. The constructor builds the layout and listeners,
 * then locks the suppliers table; only if the lock succeeds does it load the data and show the
 * dialog. Most edits go through saveData, which rewrites the shared list from the keyed records,
 * and then loadData, which rebuilds the table. Both close methods release the lock.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class Supplier_Category_Manager extends P3Dialog {

    static final String TAG_CAT_LIST = "SUPPLIERCATSLIST";
    /**
     * Each category node on the shared list carries this node name, and loadData keeps only
     * children with this name; the LABEL and KEY sub-nodes hold the shown text and the key, where
     * "x" marks a category that is not on the shared list.
     */
    static final String TAG_CAT = "SUPPLIERCATEGORY";
    static final String TAG_CAT_LABEL = "LABEL";
    static final String TAG_CAT_KEY = "KEY";

    //table info
    static final int COL_SELECT = 0;
    static final int COL_LABEL = 1;
    static final int COL_SAVED = 2;
    static final int COL_USAGES = 3;
    /**
     * COL_KEY lies past the end of COLUMN_NAMES, so the table shows four columns and the key is
     * reachable only through CatRecord.getValue and setValue.
     */
    static final int COL_KEY=4;
    //TABLE ELEMENTS
    static final String[] COLUMN_NAMES = { "Select", "Category Label", "On Enterprise List", "Usages"};

    /**
     * Parallel to COLUMN_NAMES; the constructor loop indexes table columns by this array's length,
     * so both arrays must stay the same length.
     */
    static final int[] COLUMN_WIDTHS = { 50, 350, 100, 50 };

    //gui constants 
    static final int MINW = 700;
    static final int MINH=500;
    //lookup
    static Data_TableSuppliers supTable = Data_TableSuppliers.get_Pointer();
    static Data_User_Settings user = Data_User_Settings.get_Pointer();
   
    //table objects
    ArrayList<CatRecord> list = new ArrayList<CatRecord>();
    TMCatList tMCatList = new TMCatList();
    JTable jTCatList = new JTable(tMCatList);

    //renderer
    DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer() {
        // Keyed rows take the colour of the jLKeyCanEdit legend and keyless rows the colour of
        // jLKeyNonEdit; a selected row gets a darker shade of the same colour. The row index is
        // used directly on list, which holds because no row sorter is installed.
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            
            if (list.get(row).hasIndex()) {
                c.setBackground(Global.colorQB);
            }
            else {
                c.setBackground(Global.colorMenuBar);
            }
            if (isSelected){
                c.setBackground(c.getBackground().darker());
            }
            
            return c;
        }
    };
    //GUI objects

    JScrollPane jSPCatList = new JScrollPane();

    JButton jBAdd = new JButton("Add");
    JButton jBUp = new JButton("Up");
    JButton jBDn = new JButton("Down");
    JButton jBAlpha = new JButton("Alphabetize");
    static final String ST_TT_SHARED_ENT = "Always available for all Suppliers on the shared category list.";
    static final String ST_TT_NON_SHARED = "Supplier specific attributes NOT on the shared category list.";
    static final String ST_SHARED_ENT = "Standard Enterprise Categories";
    static final String ST_NON_SHARED = "Single Supplier Non-Standard";
    JLabel jLEntCount = new JLabel("Standard Enterprise Categories: ");
    JLabel jLTotCount = new JLabel("Single Supplier Non-Standard: ");
    JLabel jLKeyCanEdit = new JLabel("Standard Enterprise Categories", JLabel.CENTER);
    JLabel jLKeyNonEdit = new JLabel("Single Supplier Non-Standard", JLabel.CENTER);

    JMenuBar jMBSelector = new JMenuBar();
    JMenu jMChecked = new JMenu("   Selections     ");
    JMenuItem jMIMerge = new JMenuItem("Rename-Merge Selected Categories");
    JMenuItem jMIDelete = new JMenuItem("Delete Selected Categories");
    JMenuItem jMIEnt = new JMenuItem("Move to Shared Enterprise Listings");



    public Supplier_Category_Manager(Window w){
        super(w);
        width = MINW;
        height = MINH;
        //FORMAT GUI				
        jMBSelector.setBorder(Global.BORDERS);
        jMBSelector.add(jMChecked);
        jMChecked.add(jMIMerge);
        jMChecked.add(jMIDelete);
        jMChecked.add(jMIEnt);

        jBUp.setMargin(Global.MARGINS0);
        jBDn.setMargin(Global.MARGINS0);
        jBAdd.setMargin(Global.MARGINS0);
        jBAlpha.setMargin(Global.MARGINS0);

        // The button positions step by width plus a 5-pixel gap, for example Up at 110 with width
        // 60 and Down at 175, so widening a button means shifting everything to its right.
        Global.p3init(jMBSelector, contentPane, true, Global.D11P, 100, 20, 5, 5);
        Global.p3init(jBUp, contentPane, true, Global.D11P, 60, 20, 110,5);
        Global.p3init(jBDn, contentPane, true, Global.D11P, 60, 20, 175, 5);
        Global.p3init(jBAdd, contentPane, true, Global.D11P, 60, 20, 240, 5);
        Global.p3init(jBAlpha, contentPane, true, Global.D11P, 100, 20, 305, 5);
        Global.p3init(jLEntCount, contentPane, true, Global.D11B, 260, 20, 415, 5);
        Global.p3init(jSPCatList, contentPane, true, Global.D11P, 500, 300, 5, 30);

        Global.p3init(jLKeyCanEdit, contentPane, true, Global.D11P, 190, 20,5, 335);
        Global.p3init(jLKeyNonEdit, contentPane, true, Global.D11P, 190, 20,205, 335);
        Global.p3init(jLTotCount, contentPane, true, Global.D11B, 260, 20, 415, 335);

        jLKeyCanEdit.setBackground(Global.colorQB);
        jLKeyCanEdit.setOpaque(true);
        jLKeyCanEdit.setToolTipText(ST_TT_SHARED_ENT);
        jLKeyNonEdit.setBackground(Global.colorMenuBar);
        jLKeyNonEdit.setOpaque(true);
        jLKeyNonEdit.setToolTipText(ST_TT_NON_SHARED);;

        jSPCatList.getViewport().add(jTCatList);

        // Column 0 keeps the table's own renderer, so its Boolean values still draw as checkboxes;
        // only columns 1 to 3 get the colouring renderer.
        for (int i = 0; i < COLUMN_WIDTHS.length; i++) {
            if (i > 0) {
                jTCatList.getColumnModel().getColumn(i).setCellRenderer(dtcr);
            }
            jTCatList.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
        }

        //Listeners
        jBUp.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                moveUp();
            }
        });
        jBDn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                moveDown();
            }
        });
        jBAdd.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                addRecord();
            }
        });
        jBAlpha.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                alphabetize();
            }
        });

        jMIMerge.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                mergeSelections();
            }
        });

        jMIDelete.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                deleteSelections();
            }
        });
        jMIEnt.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                makeSelectionsEnterprise();
            }
        });

        super.addComponentListener(new ComponentListener() {
            public void componentHidden(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentResized(ComponentEvent e) {
                resize();
            }
        });
        //don't open if the suppliers table is in use
        if (!supTable.lockAndLoad()){
            // If the lock fails, the constructor returns before loadData and setVisible, so the
            // dialog is never shown and no lock is held for closeNoSave or closeWithSave to
            // release.
            JOptionPane.showMessageDialog(parent, "Suppliers Table already in use." +
                    	                                    "\n\nCheck the File-In-Use Locks \n" +
                    	                                    "list to see who is using the \n" +
                    		                                    "Suppliers list.", "Suppliers Table In Use",
                    		                                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        loadData();

        super.setTitle("Supplier Category Manager");
        super.setResizable(true);
        super.setSize(width, height);
        super.setLocationRelativeTo(w);
        // setModal comes before setVisible, so setVisible blocks and the constructor returns only
        // after the dialog closes.
        super.setModal(true);
        super.setVisible(true);
    }

    private void resize(){
        width = getWidth();
        height = getHeight();
        // If the user drags below 700x500, setSize snaps the window back. The resize event this
        // raises finds nothing left to clamp, so it settles after one more pass.
        if (width < MINW) width = MINW;
        if (height < MINH) height = MINH;
        setSize(width, height);
        //contents
        Dimension d = getContentPane().getSize();
        // The list takes the content width less 10 and the height less 65, which leaves room for
        // the button row at the top. The legend row stays pinned 30 pixels above the bottom.
        jSPCatList.setSize(d.width - 10, d.height - 65);
        jLKeyCanEdit.setLocation(5, d.height - 30);
        jLKeyNonEdit.setLocation(205, d.height - 30);
        jLTotCount.setLocation(415, d.height - 30);
    }

    public void closeNoSave() {
        // The parent close runs first and then the lock taken by lockAndLoad in the constructor is
        // released.
        super.closeNoSave();
        supTable.unlockFile();
    }

    public void closeWithSave() {
        super.closeWithSave();
        supTable.unlockFile();
    }

    public void saveData() {
        // The shared list is cleared and refilled from the records that have a key, in their
        // current order. Order changes from moveUp, moveDown and alphabetize are therefore stored
        // only when saveData next runs. Keyless records are never written.
        ParseXML entList = Data_Network.lists[30];
        entList.removeAllChildren();
        for (CatRecord next : list) {
            // Records loaded from the shared list wrap the very nodes that removeAllChildren just
            // detached, and those same node objects are added back here.
            if (next.hasIndex()) {
                entList.addSubNode(next.data);
            }
        }
        user.networkdata.save();
    }

    private boolean listContains(String str){
        for(CatRecord cat : list){
            // The match is exact and case-sensitive, so "Steel" and "steel" count as different
            // categories.
            if(cat.getValue(COL_LABEL).equals(str)){
                return true;
            }
        }
        return false;
    }

    public void loadData(){
        list.clear();
        ParseXML entList = Data_Network.lists[30];
        // Shared entries come first in stored order, then table categories not already present are
        // added as keyless records. Each call builds new CatRecord objects with selected false, so
        // every checkbox clears after a reload.
        for(ParseXML next: entList.getChildrenArray()){
            if(next.nodeName.equals(TAG_CAT)){
                list.add(new CatRecord(next));
            }
        }
        for(Object next : supTable.getCategoriesTreeMap().values()){
            if(!listContains(next.toString())){
                list.add(new CatRecord(next.toString()));
            }
        }
        tMCatList.fireTableDataChanged();
        // For example, 3 shared children and 8 records in all give counts of 3 and 5.
        jLEntCount.setText(ST_SHARED_ENT + " Count: " + entList.getChildCount());
        jLTotCount.setText(ST_NON_SHARED + " Count: " + (list.size() - entList.getChildCount()));
    }
    /**
     * This method runs through the existing records and finds the highest current key.
     * The highest key is incremented and returned as a string value.
     */
    private String getNewKey(){
        // Scans every record's key for the largest number. With keys "2" and "7" present, max is 7
        // and "8" is returned; an empty list gives "1".
        int max = 0;
        for(CatRecord next : list){
            int num = P3Util.stringToInt(next.getValue(COL_KEY).toString());
            if(num > max){
                max = num;
            }
        }
        return (max + 1) + "";
    }
    private void moveUp() {
        int sel = jTCatList.getSelectedRow();
        if (sel == -1){return;}
        if(sel == 0){return;}
        // The row is removed and inserted one place higher. The guards skip the case of no
        // selection (-1) and the top row. The row count stays the same, so an update event over
        // both rows is enough.
        CatRecord cr = list.remove(sel);
        list.add(sel - 1, cr);
        tMCatList.fireTableRowsUpdated(sel, sel - 1);
        selectAndScrollTo(sel -1);
    }

    private void moveDown() {
        int sel = jTCatList.getSelectedRow();
        if (sel == -1){return;}
        // The last row cannot move down; otherwise this mirrors moveUp with an offset of +1.
        if(sel == list.size()-1){return;}
        CatRecord cr = list.remove(sel);
        list.add(sel + 1, cr);
        tMCatList.fireTableRowsUpdated(sel, sel + 1);
        selectAndScrollTo(sel + 1);
    }

    /**
     * this method will add a new record(s) to the category list
     * To add multiple records, simply separate each name with a comma
     */
    private void addRecord() {
        Object obj = JOptionPane.showInputDialog(jSPCatList, "Please enter the new Category Name(s)" +
                                                                                                                        "\n(Use commas to separate Category Names.)",
                                                                                                                         "Category Names Input", JOptionPane.QUESTION_MESSAGE);
        if (obj == null){return;}              
        // Each comma-separated piece is trimmed and skipped if its label already exists, which
        // also drops repeats within the same input. Each new record gets a key at once, so it goes
        // straight onto the shared list. getNewKey sees the records added earlier in the loop:
        // with a current max of 5, input "A, B" gives A key 6 and B key 7.
        String[] newNames = obj.toString().split(",");
        for(String next : newNames){
            next = next.trim();
            if(listContains(next)){continue;}
            CatRecord cr = new CatRecord(next);
            cr.setValue(getNewKey(), COL_KEY);
            list.add(cr);
        }
        saveData();
        this.loadData();
        // The first typed name is selected after the reload. If it was a duplicate, its existing
        // row is found instead; if no row matches, -1 makes selectAndScrollTo do nothing.
        int sel = tMCatList.getPositionOf(newNames[0].trim());
        selectAndScrollTo(sel);
    }

    private void alphabetize() {
        CatRecord selCR = null;
        int sel = jTCatList.getSelectedRow();
        if (sel != -1){
            selCR = list.get(sel);
        }
        // The TreeSet orders records by CatRecord.compareTo: keyed records first, then
        // case-insensitive label order, with a case-sensitive tie-break. For example, keyed
        // "beta", keyless "Alpha" and keyed "Apple" become Apple, beta, Alpha. Records that
        // compare equal collapse to one.
        TreeSet<CatRecord> ts = new TreeSet<CatRecord>();
        for (CatRecord next : list){
            ts.add(next);
        }
        list.clear();
        list.addAll(ts);
        tMCatList.fireTableDataChanged();
        if (selCR != null){
            // CatRecord does not override equals, so indexOf finds the same object that was
            // selected and its selection is restored after sorting.
            sel = list.indexOf(selCR);
            selectAndScrollTo(sel);
        }
    }
    
    private void makeSelectionsEnterprise() {
            String target = "";
            for(CatRecord next : list){
                // Promotion only assigns a key, which makes hasIndex true; saveData then writes
                // the node to the shared list. Keys are sequential because each getNewKey call
                // sees the key set just before it. target ends as the last promoted label, which
                // is selected after the reload.
                if(next.selected && !next.hasIndex()){
                    next.setValue(getNewKey(), COL_KEY);
                    target = next.getValue(COL_LABEL).toString();
                }
            }
            saveData();
            loadData();
            if (!target.isEmpty()) {
                int sel = tMCatList.getPositionOf(target);
                selectAndScrollTo(sel);
            }
    }

    //merge the selected categories under one new label
    private void mergeSelections() {
        // The TreeSet removes repeated labels from the names passed on to the suppliers table. The
        // records are gathered separately so that exactly those objects can be taken out of list.
        TreeSet<String> removalNames = new TreeSet<String>();
        ArrayList<CatRecord> removalRecords = new ArrayList<CatRecord>();
        for (CatRecord next : list) {
            if (next.selected) {
                removalRecords.add(next);
                removalNames.add(next.toString());
            }
        }
        if (removalRecords.size() < 1){
            return;
        }
        Object obj = JOptionPane.showInputDialog(this, "What would you like the new label to be?", removalRecords.get(0).getValue(COL_LABEL));
        if (obj == null){return;}
        // Commas are stripped because addRecord treats a comma as a separator between names. A
        // blank answer or a cancel leaves everything as it was.
        String newName = obj.toString().trim().replaceAll(",", "");
        if(newName.isEmpty()){
            return;
        }
        supTable.updateCategory(this, removalNames, newName);
        // A selected record that already carries the new label is kept, so its key and shared-list
        // place survive. For example, merging "Bolt" into "Bolts" removes the Bolt record and
        // keeps Bolts.
        for (CatRecord next : removalRecords) {
            if (!next.getValue(COL_LABEL).equals(newName)) {
                list.remove(next);
            }
        }
        saveData();
        loadData();
        int sel = tMCatList.getPositionOf(newName);
        selectAndScrollTo(sel);
    }

    /**
     * This method will scroll to the position and highlight the row.
     */
    private void selectAndScrollTo(int r) {
        // Rejects the -1 from getPositionOf and any index past the end. The scroll target is ten
        // rows above the selection: for row 25 the visible rectangle starts at row 15, and rows
        // below 10 scroll to the top.
        if (r < 0 || r >= jTCatList.getRowCount()){return;}
        jTCatList.setRowSelectionInterval(r, r);
        if(r < 10){
            r = 0;
        }
        else{
            r -= 10;
        }
        Rectangle rect = jTCatList.getVisibleRect();
        rect.y = r * jTCatList.getRowHeight();
        jTCatList.scrollRectToVisible(rect);
    }

    /**
     * this method will update the supplier table removing the categories that are selected
     * and the records of any categories that match
     */
    private void deleteSelections() {

        //make list of values
        int sel = jTCatList.getSelectedRow();

        TreeSet<String> removalNames = new TreeSet<String>();
        ArrayList<CatRecord> removalRecords = new ArrayList<CatRecord>();

        for (CatRecord next : list) {
            if (next.selected) {
                removalNames.add(next.toString());
                removalRecords.add(next);
            }
        }
        if (removalRecords.size() < 1){
            return;
        }
        // The selected names go to the suppliers table first, then the matching records leave the
        // list before the save and reload. The old selection index is clamped: deleting the last
        // two of 10 rows while row 9 is selected leaves 8 rows, so row 7 is selected. An emptied
        // list gives -1, which selectAndScrollTo ignores.
        supTable.removeCategories(this, removalNames);
        for (CatRecord next : removalRecords) {
            list.remove(next);
        }
        saveData();
        this.loadData();
        
        if (sel >= list.size()){
            sel = list.size() - 1;
        }
        this.selectAndScrollTo(sel);
    }



    //table data
    class CatRecord implements Comparable{
        /**
         * The default node is used only by the name constructor; the node constructor replaces it
         * with the node from the shared list, so edits change that node directly.
         */
        ParseXML data = new ParseXML(TAG_CAT);
        Data_Table.ColumnInfo catCI = supTable.getColumnInfo(17);
        boolean selected = false;

        /**
         * used when adding a new name that isn't in the list.
         */
        CatRecord(String name){
            data.setFirstSubNode(TAG_CAT_LABEL, name);
            // The key "x" marks the record as keyless, and hasIndex compares against it ignoring
            // case.
            data.setFirstSubNode(TAG_CAT_KEY, "x");
        }

        /**
         * used when the category is in the 'saved' list
         */
        CatRecord(ParseXML node){
            data = node;
        }

        /**
         * Keyed records sort before keyless ones. Within each group the lowercase labels decide,
         * and the exact label breaks ties, so "apple" and "Apple" still get a fixed order.
         * Anything that is not a CatRecord is compared by its string form.
         */
        public int compareTo(Object other){
            if(!CatRecord.class.isInstance(other)){
                return toString().compareTo(other.toString());
            }
            CatRecord otherCR = (CatRecord)other;
            //the enterprise categories go to the top of the list
            if(hasIndex() && !otherCR.hasIndex()){
                return -1;
            }
            if(otherCR.hasIndex() && !hasIndex()){
                return 1;
            }
            int comp = toString().toLowerCase().compareTo(otherCR.toString().toLowerCase());
            if(comp != 0 ){
                return comp;
            }
            return toString().compareTo(otherCR.toString());
        }

        /**
         * Counts the suppliers whose category collection contains this exact label. It scans every
         * supplier on each call, and the Usages cell calls it whenever it is painted, so the cost
         * grows with rows times suppliers.
         */
        private int getUsages(){
            int count = 0;
            String target = getValue(COL_LABEL).toString();
            for(String next : supTable.table.keySet()){
                if(supTable.getSupplierRecordByID(next).getCategories().contains(target)){
                    count++;
                }
            }
            return count;
        }

        private boolean hasIndex(){
            return !data.getValue1stSubNode(TAG_CAT_KEY).equalsIgnoreCase("x");
        }

        public Object getValue(int col){
            if(col == COL_SELECT){
                return selected;
            }
            if(col == COL_LABEL){
                return data.getValue1stSubNode(TAG_CAT_LABEL);
            }
            if(col == COL_USAGES){
                return getUsages();
            }
            // Only keyed records show "Enterprise Listing"; keyless records and any unknown column
            // fall through to an empty string.
            if(col == COL_SAVED && hasIndex()){
                return "Enterprise Listing";
            }
            if(col == COL_KEY){
                return data.getValue1stSubNode(TAG_CAT_KEY);
            }
            return "";
        }

        public void setValue(Object val, int col){
            // The selection is set only from a Boolean, so other values for column 0 are ignored.
            // Labels are trimmed before they are stored.
            if(col == COL_SELECT && Boolean.class.isInstance(val)){
                selected = (Boolean)val;
            }
            if(col == COL_LABEL){
                data.setFirstSubNode(TAG_CAT_LABEL, val.toString().trim());
            }
            if(col == COL_KEY){
                data.setFirstSubNode(TAG_CAT_KEY, val.toString());
            }
        }

        public void addToEnterpriseList(){
            // Uses the same next-key rule as makeSelectionsEnterprise, so hasIndex turns true for
            // this record.
            String newKey = getNewKey();
            data.setFirstSubNode(TAG_CAT_KEY, newKey);
        }

        public String toString(){
            return data.getValue1stSubNode(TAG_CAT_LABEL);
        }
    }

    class TMCatList extends AbstractTableModel{

        public TMCatList(){
        }

        /**
         * Reads list live, so every change to list must be followed by one of the fire methods for
         * the JTable to repaint.
         */
        public int getRowCount(){
            return list.size();
        }

        public int getColumnCount(){
            return COLUMN_NAMES.length;
        }

        public String getColumnName(int col){
            return COLUMN_NAMES[col];
        }

        /**
         * The class is taken from row 0: column 0 yields Boolean, which gives a checkbox editor,
         * and Usages yields Integer.
         */
        public Class getColumnClass(int col){
            return getValueAt(0, col).getClass();
        }

        /**
         * Only the checkbox and the label can be edited; the usage count, listing status and key
         * are derived values.
         */
        public boolean isCellEditable(int row, int col){
            if(col == COL_SELECT){
                return true;
            }
            if(col == COL_LABEL){
                return true;
            }
            return false;
        }

        public Object getValueAt(int row, int col){
            CatRecord cr = list.get(row);
            if(cr != null){
                return cr.getValue(col);
            }
            return "";
        }

        public void setValueAt(Object val, int row, int col){
            CatRecord cr = list.get(row);
            if(cr == null){
                return;
            }
            if(col == COL_LABEL){
                // Commas are stripped as in mergeSelections. The record is renamed, and the old
                // and new labels go to the suppliers table, but the shared list changes on disk
                // only at the next saveData.
                String newValue = val.toString().trim().replaceAll(",", "");
                String oldValue = cr.getValue(COL_LABEL).toString();
                cr.setValue(newValue, COL_LABEL);
                supTable.updateCategory(parent, oldValue, newValue);
            }
            if(col == COL_SELECT){
                cr.setValue(val, COL_SELECT);
            }
        }

        /**
         * Returns the first row whose label matches exactly, or -1 when none does; callers pass
         * the result to selectAndScrollTo, which ignores -1.
         */
        public int getPositionOf(String target){
            for(int r = 0; r < list.size(); r++){
                if(list.get(r).getValue(COL_LABEL).equals(target)){
                    return r;
                }
            }
            return -1;
        }
    }
}
