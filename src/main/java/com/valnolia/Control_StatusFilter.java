/*
 * Applies a status filter to whichever of three Print_Report_Module tables setFilterType chooses.
 * Choosing a type points dataTable at that table, shows the panel and fills the combo with fixed
 * options followed by the status values of a network list. The length of filterOptions marks where
 * the fixed options end and the list values begin. Selecting an item, or releasing a key in the
 * combo editor, only notifies the registered listeners; no table filter changes until setFilter
 * runs. setFilter turns the selected index into string filters on the table's status column, and
 * getSettingsXML and loadSettingsXML save and restore the type and the chosen text.
 */
package com.valnolia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

// Control_StatusFilter is a combo box to filter the relevant JOBS, PROJECTS
// or RATE CARDS data table window.
public class Control_StatusFilter extends JPanel {

    /**
     * Node name written by getSettingsXML and checked by loadSettingsXML to recognise saved
     * settings.
     */
    static final String SETTINGS_TAG = "Control_StatusFilterSettings";
    static final int FILTER_JOBS = 0;
    static final int FILTER_PROJECTS = 1;
    static final int FILTER_RATECARDS = 2;

    /**
     * Fixed entries shown ahead of the list values; setToJobStatus replaces this array with four
     * entries.
     */
    String[] filterOptions = new String[] {
        "Show All",
    };
    Control_Wide_ComboBox jCBFilterValue = new Control_Wide_ComboBox(filterOptions);
    JLabel jLFieldLabel = new JLabel("Status",JLabel.RIGHT);

    Print_Report_Module prm = Print_Report_Module.getPointer();
    Data_Table dataTable;
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    /**
     * Holds the listeners in registration order, and fireAction calls them in that order.
     */
    ArrayList actionListeners = new ArrayList();

        public Control_StatusFilter() {
            super.setLayout(null);
            // The panel stays hidden until setFilterType picks a table, because each setTo method
            // is what makes it visible.
            super.setVisible(false);
            super.setOpaque(false);
            super.setSize(200,20);

            Global.p3init(jLFieldLabel,this,true,Global.D11B,45,20,0,0);
            Global.p3init(jCBFilterValue,this,true,Global.D11B,150,20,50,0);

            jCBFilterValue.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent e) {
                // Only SELECTED is forwarded, so the DESELECTED event Swing sends for the previous
                // item does not fire a second action.
                if (e.getStateChange()==ItemEvent.SELECTED) {
                    fireAction(new ActionEvent(jCBFilterValue, 1, ""));
                }
            }
            });

            jCBFilterValue.getEditor().getEditorComponent().addKeyListener(new KeyListener(){
            public void keyTyped(KeyEvent e) { }
            public void keyPressed(KeyEvent e) { }
            public void keyReleased(KeyEvent e) {
                // Fires on every key release while the editor holds a non-null item, not only when
                // the text changes.
                String sel = (String) jCBFilterValue.getEditor().getItem();
                if (sel==null) return;
                fireAction(new ActionEvent(jCBFilterValue, 1, ""));
            }
            });
        }

    private void setToJobStatus() {
        String[] statusOptions = new String[] {
            "Show All",
            "Planning to Reviewing Prices",
            "Awarded to Complete",
            "Ordered to Complete",
        };
        dataTable = prm.jobsTable;
        this.setVisible(true);
        // This must be set before the filter methods run, because they compare the selected index
        // with filterOptions.length; with these four options, index 4 is the first job status from
        // list 0.
        filterOptions = statusOptions;
        jCBFilterValue.removeAllItems();

        for (int i = 0; i <statusOptions.length; i++) {
            jCBFilterValue.addItem(statusOptions[i]);
        }

        ArrayList levels = Data_Network.getListValuesAL(0); // Job Statuses in order
        for (int i = 0; i < levels.size(); i++) jCBFilterValue.addItem(levels.get(i));

        jCBFilterValue.setEditable(false);
        jCBFilterValue.setMaximumRowCount(18);
    }

    private void setToProjectStatus() {
        dataTable = prm.projectsTable;
        this.setVisible(true);
        jCBFilterValue.removeAllItems();
        ArrayList levels = Data_Network.getListValuesAL(20);
        // Inserts each current filterOptions entry at its own index, so the fixed options come
        // before the list values in their original order.
        for (int i = 0; i < filterOptions.length; i++) levels.add(i, filterOptions[i]);
        for (int i = 0; i < levels.size(); i++) jCBFilterValue.addItem(levels.get(i));
        jCBFilterValue.setEditable(false);
        jCBFilterValue.setMaximumRowCount(18);
    }

    private void setToRateCardStatus() {
        dataTable = prm.rateCardsTable;
        this.setVisible(true);
        jCBFilterValue.removeAllItems();
        ArrayList levels = Data_Network.getListValuesAL(25);
        for (int i = 0; i < filterOptions.length; i++) levels.add(i, filterOptions[i]);
        for (int i = 0; i < levels.size(); i++) jCBFilterValue.addItem(levels.get(i));
        jCBFilterValue.setEditable(false);
        jCBFilterValue.setMaximumRowCount(18);
    }

    public void fireAction(ActionEvent ae) {
        for (int al = 0; al < actionListeners.size(); al++) {
            ActionListener aListener = (ActionListener)actionListeners.get(al);
            aListener.actionPerformed(ae);
        }
    }

    public void addActionListener(ActionListener al) {
        actionListeners.add(al);
    }

    public void removeActionListener(ActionListener al) {
        actionListeners.remove(al);
    }

    private void setJobFilter() {
        Data_Table.ColumnInfo ci = dataTable.getColumnInfo(17);
        Object obj = jCBFilterValue.getSelectedItem();
        // While the editor has focus, its current item replaces the selected item for the null
        // check; the index still comes from the selection.
        if (jCBFilterValue.getEditor().getEditorComponent().hasFocus()) obj = jCBFilterValue.getEditor().getItem();
        if (obj!=null) {
            int sel = jCBFilterValue.getSelectedIndex();

            // Any index at or past the fixed options is a real status and is matched with mode 0
            // against the item text; index 0, Show All, sets no filter here.
            if (sel>=filterOptions.length) dataTable.setStringFilter(ci, 0, obj.toString());
            else if (sel==1) {
                dataTable.setStringFilter(ci, 5, "Reviewing Prices");

            } else if (sel==2) {
                // These combined options put two filters on the same column: mode 6 with one
                // status, then mode 5 with Complete.
                dataTable.setStringFilter(ci, 6, "Awarded");
                dataTable.setStringFilter(ci, 5, "Complete");

            } else if (sel==3) {
                dataTable.setStringFilter(ci, 6, "Ordered");
                dataTable.setStringFilter(ci, 5, "Complete");
            }
        }
    }

    private void setProjectFilter() {
        // Projects filter on column 5, and only list values apply; the fixed options add no
        // filter.
        Data_Table.ColumnInfo ci = dataTable.getColumnInfo(5);
        Object obj = jCBFilterValue.getSelectedItem();
        if (jCBFilterValue.getEditor().getEditorComponent().hasFocus()) obj = jCBFilterValue.getEditor().getItem();
        if (obj!=null) {
            int sel = jCBFilterValue.getSelectedIndex();
            if (sel>=filterOptions.length) dataTable.setStringFilter(ci, 0, obj.toString());
        }
    }

    private void setRateCardFilter() {
        Data_Table.ColumnInfo ci = dataTable.getColumnInfo(Data_TableRateCards.STATUS);
        Object obj = jCBFilterValue.getSelectedItem();
        if (jCBFilterValue.getEditor().getEditorComponent().hasFocus()) obj = jCBFilterValue.getEditor().getItem();
        if (obj!=null) {
            int sel = jCBFilterValue.getSelectedIndex();
            if (sel>=filterOptions.length) dataTable.setStringFilter(ci, 0, obj.toString());
        }
    }

    public void setFilter() {
        // Dispatches on the runtime class of dataTable; before any setFilterType call dataTable is
        // null, and nothing happens.
        if (Data_TableJobs.class.isInstance(dataTable)) setJobFilter();
        else if (Data_TableProjects.class.isInstance(dataTable)) setProjectFilter();
        else if (Data_TableRateCards.class.isInstance(dataTable)) setRateCardFilter();
    }

    public void setFilterType(int type) {
        if (type==FILTER_JOBS) setToJobStatus();
        else if (type==FILTER_PROJECTS) setToProjectStatus();
        else if (type==FILTER_RATECARDS) setToRateCardStatus();
    }

    public int getFilterType() {
        // Compares by reference with the module's tables and returns -1 when dataTable matches
        // none of them, as before any type is chosen.
        if (dataTable==prm.jobsTable) return FILTER_JOBS;
        if (dataTable==prm.projectsTable) return FILTER_PROJECTS;
        if (dataTable==prm.rateCardsTable) return FILTER_RATECARDS;
        return -1;
    }

    /**
     * Gets the current filter setting as XML for saving.
     * <Control_StatusFilterSettings type="x">FilterString</Control_StatusFilterSettings>
     */
    public ParseXML getSettingsXML() {
        ParseXML retval = new ParseXML(SETTINGS_TAG);
        // Example: with the job filter set to Awarded to Complete, this yields a node with type 0
        // whose value is that text.
        retval.dataValue = jCBFilterValue.getSelectedItem().toString();
        retval.setNodeParm("type", getFilterType() + "");
        return retval;
    }

    /**
     * Loads the saved filter for this module from the given XML
     * @param input
     */
    public void loadSettingsXML(ParseXML input) {
        try {
            if (input.nodeName.equals(SETTINGS_TAG)) {
                // The type must be applied first, because it refills the combo; the saved text is
                // then selected, and a value no longer in the non-editable combo leaves the
                // selection unchanged. Any exception, for instance from a null input, is ignored
                // and keeps whatever was already applied.
                setFilterType(P3Util.stringToInt(input.getNodeParm("type")));
                jCBFilterValue.setSelectedItem(input.dataValue);
            }
        } catch (Exception e) {}
    }
}
