package com.valnolia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Job costing configuration of the enterprise: the cost categories used on the
 * supplier invoice lines of the Track Costs tab (Job_Record_CostModel) and as the
 * cost columns of the costs table (Data_TableCosts, columns Cost1..Cost20).
 * A category is a "costcategory" node of Data_Network.costCategories: its data value
 * is the index the invoice lines refer to (COSTCATINX), its attributes LABEL,
 * ACTIVE, AUTOINCLUDE (added to each new invoice), HASQTY (line has a quantity) and
 * COLUMN_ID. Categories are never deleted (lines refer to them); they are set inactive.
 * Modal, shows itself from the constructor.
 */
public class Job_Record_Cost_Config extends P3Dialog {

    static final int MAX_CATEGORIES = 20;
    static final String CAT_NODE_NAME = "costcategory";

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Data_Network entSets = user.networkdata;
    boolean lockedHere = false;

    JLabel jLTitle = new JLabel("Job Cost Categories", JLabel.LEFT);
    JLabel jLAdvice = new JLabel("Categories cannot be deleted: clear Active to stop using one.", JLabel.LEFT);
    CostCategoryTableModel cctm = new CostCategoryTableModel();
    JTable jTCategories = new JTable(cctm);
    JScrollPane jSPCategories = new JScrollPane();
    JButton jBAdd = new JButton("Add Category");

    public Job_Record_Cost_Config(JComponent c) {
        super(Global.getParentWindow(c));
        this.helpPageName = "mysettingsenterprise.html";
        this.dialogName = "Job Costing Settings";
        width = 620;
        height = 420;

        if (!user.isEnterpriseAdmin()) {
            JOptionPane.showMessageDialog(c, "Only Enterprise Administrators can change the Job Costing Settings.",
                    "Job Costing Settings", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // inside Enterprise Settings the enterprise data is locked already; elsewhere lock it here
        if (!entSets.isLocked()) {
            lockedHere = entSets.lockAndLoad(); // tells the user when the settings cannot be locked
            if (!lockedHere) return;
        }

        Global.p3init(jLTitle, contentPane, true, Global.D14B, 400, 25, 10, 5);
        Global.p3init(jBAdd, contentPane, true, Global.D11B, 150, 25, 450, 5);
        Global.p3init(jSPCategories, contentPane, true, Global.D11P, 590, 280, 10, 35);
        Global.p3init(jLAdvice, contentPane, true, Global.D10P, 590, 20, 10, 320);
        jSPCategories.getViewport().add(jTCategories);
        jSPCategories.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jTCategories.setRowHeight(20);
        jTCategories.getTableHeader().setReorderingAllowed(false);
        jTCategories.getColumnModel().getColumn(0).setPreferredWidth(220);
        jBAdd.setMargin(Global.MARGINS1);

        jBAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addCategory();
            }
        });

        super.showWindow();
    }

    @Override
    public void loadData() {
        setTitle("Job Costing Settings: " + entSets.enterpriseData.getStringValue("netname"));
        cctm.rows.clear();
        for (ParseXML next : entSets.costCategories.findOccurancesOf(CAT_NODE_NAME, new ArrayList<ParseXML>())) {
            cctm.rows.add(new String[]{next.dataValue, next.getNodeParm("LABEL"), next.getNodeParm("ACTIVE"),
                next.getNodeParm("AUTOINCLUDE"), next.getNodeParm("HASQTY"), next.getNodeParm("COLUMN_ID")});
        }
        cctm.fireTableDataChanged();
    }

    /**
     * Adds an active category with the next free index and cost report column.
     */
    private void addCategory() {
        if (cctm.rows.size() >= MAX_CATEGORIES) {
            JOptionPane.showMessageDialog(this, "There can be at most " + MAX_CATEGORIES + " cost categories.",
                    "Job Costing Settings", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int index = 0;
        for (String[] row : cctm.rows) {
            index = Math.max(index, P3Util.stringToInt(row[0]) + 1);
        }
        cctm.rows.add(new String[]{index + "", "New Category", "Y", "N", "N", getFreeColumnID()});
        int row = cctm.rows.size() - 1;
        cctm.fireTableRowsInserted(row, row);
        jTCategories.setRowSelectionInterval(row, row);
        jTCategories.editCellAt(row, 0);
    }

    /**
     * First cost report column (Cost1..Cost20) no category uses yet.
     */
    private String getFreeColumnID() {
        ArrayList<String> columns = new ArrayList<String>();
        for (String[] row : cctm.rows) {
            columns.add(row[5]);
        }
        for (int i = 1; i <= MAX_CATEGORIES; i++) {
            if (!columns.contains("Cost" + i)) return "Cost" + i;
        }
        return "";
    }

    @Override
    public void saveData() {
        if (jTCategories.isEditing()) jTCategories.getCellEditor().stopCellEditing();
        ArrayList<ParseXML> cats = entSets.costCategories.findOccurancesOf(CAT_NODE_NAME, new ArrayList<ParseXML>());
        for (String[] row : cctm.rows) {
            if (row[5].isEmpty()) row[5] = getFreeColumnID();
            ParseXML node = null;
            for (ParseXML next : cats) {
                if (next.dataValue.equals(row[0])) node = next;
            }
            if (node == null) {
                node = new ParseXML(CAT_NODE_NAME, row[0]);
                entSets.costCategories.addSubNode(node);
            }
            node.setNodeParm("LABEL", row[1]);
            node.setNodeParm("ACTIVE", row[2]);
            node.setNodeParm("AUTOINCLUDE", row[3]);
            node.setNodeParm("HASQTY", row[4]);
            node.setNodeParm("COLUMN_ID", row[5]);
        }
        if (lockedHere) {
            entSets.saveAndUnlock();
        } else {
            entSets.save();
        }
        if (!cctm.rows.isEmpty()) Data_TableCosts.get_Pointer().labelCostColumnsWithEnterpriseConfig();
    }

    @Override
    public void closeNoSave() {
        super.closeNoSave();
        if (lockedHere) entSets.unlock();
    }

    /**
     * Rows of {index, label, active, auto include, has quantity, report column}; flags are Y/N.
     */
    class CostCategoryTableModel extends AbstractTableModel {
        String[] columnNames = {"Cost Category", "Active", "Auto Add", "Has Quantity", "Column"};
        ArrayList<String[]> rows = new ArrayList<String[]>();

        public int getRowCount() { return rows.size(); }
        public int getColumnCount() { return columnNames.length; }
        public String getColumnName(int col) { return columnNames[col]; }

        public Class getColumnClass(int col) {
            return (col >= 1 && col <= 3) ? Boolean.class : String.class;
        }

        public boolean isCellEditable(int row, int col) { return col <= 3; }

        public Object getValueAt(int row, int col) {
            String val = rows.get(row)[col + 1];
            if (col >= 1 && col <= 3) return Boolean.valueOf(val.equals("Y"));
            return val;
        }

        public void setValueAt(Object value, int row, int col) {
            if (value == null) return;
            if (col >= 1 && col <= 3) {
                rows.get(row)[col + 1] = ((Boolean) value) ? "Y" : "N";
            } else if (col == 0) {
                rows.get(row)[1] = value.toString();
            }
        }
    }
}
