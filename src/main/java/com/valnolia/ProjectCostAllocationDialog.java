/*
 * A modal Swing dialog that lets the user assign each job order line of a project to one of the
 * project's invoice line items, or leave it unallocated, while showing the cost still unallocated.
 * The inner table model flattens the order lines of all the project's jobs into a sorted array,
 * shows five columns, and accepts edits only in the last column through a combo box. Each edit
 * rewrites the line's InvoiceLineID and the JOBID of the old and new items, then recalculates each
 * item's COST and the unallocated total. Pressing Save or closing the window writes the project
 * and every job record, then disposes the dialog.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ProjectCostAllocationDialog extends JDialog {
    Data_Project project;
    
    /**
     * Both fonts come from the user settings; the bold one is two points larger and is used for
     * the editable column and the Save button.
     */
    Font myFont = Data_User_Settings.get_Pointer().getFontRegular();
    Font bbFont = myFont.deriveFont(Font.BOLD, myFont.getSize() + 2);
    JLabel jLTable = new JLabel("Cost Allocation Table", SwingConstants.LEFT),
            jLUnallocated = new JLabel("", SwingConstants.RIGHT),
            jLInstructions = new JLabel("All unallocated costs must be allocated to an Invoice Item.", SwingConstants.LEFT);
    JButton jBRun = new JButton("Save"),
            jBStop = new JButton("Cancel");
    JTable jTItems = new JTable();
    JScrollPane jSPItems = new JScrollPane();
    ItemCostTableModel iCTM;
    /**
     * Column 4, the only editable column, is drawn bold on white, and every other column uses the
     * regular font on the panel background, so the user can see which cells to change.
     */
    TableCellRenderer tcr = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            if(col==4) {
                c.setFont(bbFont);
                c.setBackground(Color.WHITE);
            } else {
                c.setFont(myFont);
                c.setBackground(Global.colorGeneralPanelBG);
            }
            return c;
        }
    };
    private final Box boxMain = Box.createVerticalBox();
    private final Box buttonBox = Box.createHorizontalBox();
    /**
     * Sentinel shown in the combo box and returned by getValue for lines without a valid item;
     * setValueAt checks for it with equals, so a selected value is either this string or a
     * PIItem_Record.
     */
    private final String unallocated = "Unallocated";
    /**
     * Preferred widths indexed by column; the constructor loop reads one entry per model column,
     * so this array needs at least five entries.
     */
    private final int[] COLWIDTHS = {150,150,150,60,290};
    
    /** Creates a new instance of ProjectCostAllocationDialog */
    private ProjectCostAllocationDialog(Window w, Data_Project project) {
        super(w);
        this.project = project;
        super.setTitle("Cost Allocation for Project: " + project.toString());
        
        iCTM = new ItemCostTableModel();
        jTItems.setModel(iCTM);
        jTItems.setRowHeight(25);
        
        // The unallocated sentinel comes first, followed by the project's item records, so the
        // editor hands setValueAt either the String or a record.
        ArrayList items = new ArrayList();
        items.add(unallocated);
        items.addAll(project.projectItemList);
        JComboBox jCBItems = new JComboBox(items.toArray());
        jCBItems.setEditable(false);
        DefaultCellEditor tce = new DefaultCellEditor(jCBItems);
        jTItems.getColumnModel().getColumn(4).setCellEditor(tce);
        for(int i=0;i<jTItems.getColumnCount();i++) {
            jTItems.getColumnModel().getColumn(i).setCellRenderer(tcr);
            jTItems.getColumnModel().getColumn(i).setPreferredWidth(COLWIDTHS[i]);
        }
        
        // The main box sits in the content pane. The button row goes in first, then a strut, then
        // the scroll pane that holds the table. The row holds the instructions label, glue, the
        // right-aligned label and the Save button.
        Container cp = super.getContentPane();
        cp.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
        cp.setBackground(Color.WHITE);
        Global.p3init(boxMain, cp, true, myFont);
        Global.p3init(buttonBox, boxMain, true, myFont, 800, 30, 800, 30, 5000, 30, 1.0f);
        boxMain.add(Box.createVerticalStrut(5));
        Global.p3init(jSPItems, boxMain, true, myFont, 800, 400, 800, 400, 5000, 4000, 1.0f);
            Global.p3init(jTItems, jSPItems.getViewport(), true, myFont, 800, 400, 800, 400, 5000, 4000, 1.0f);
        buttonBox.add(Box.createHorizontalStrut(5));
            Global.p3init(jLInstructions, buttonBox, true, myFont, 500, 20, 500, 20, 500, 20, 0);
        buttonBox.add(Box.createHorizontalGlue());
            Global.p3init(jLUnallocated, buttonBox, true, myFont, 200, 20, 200, 20, 200, 20, 1.0f);
        buttonBox.add(Box.createHorizontalStrut(5));
            Global.p3init(jBRun, buttonBox, true, bbFont);
            buttonBox.add(Box.createHorizontalStrut(5));
        
        jSPItems.getViewport().add(jTItems);
        jSPItems.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jSPItems.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
        jBRun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                saveAllocations();
            }
        });
        
        // Edits are applied to the in-memory records as soon as a cell changes, and closing the
        // window saves them the same way Save does.
        super.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                saveAllocations();
            }
        });
    }
    
    /**
     * Writes the project file first, then each job's record file, so the changed InvoiceLineID and
     * item values are on disk before the dialog is disposed.
     */
    private void saveAllocations() {
        project.writeFile();
        for(Job_Record_Data next: project.project_Job_List.values()) {
            next.save_Job_Record_File();
        }
        setVisible(false);
        setModal(false);
        dispose();
    }
    
    /**
     * The dialog is owned by the window that contains c. Because pack runs after setSize, the
     * final size comes from the preferred sizes instead of 600 by 400. Setting modal before
     * setVisible makes this call block until the dialog is disposed.
     */
    public static void showAllocator(Component c, Data_Project project) {
        ProjectCostAllocationDialog pcad = new ProjectCostAllocationDialog(Global.getParentWindow(c), project);
        pcad.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
        pcad.setSize(600, 400);
        pcad.validate();
        pcad.pack();
        pcad.setLocationRelativeTo(c);
        pcad.setModal(true);
        pcad.setVisible(true);
    }

    class ItemCostTableModel extends AbstractTableModel {
        private final String[] columnNames = {"Job Order","Supplier","PO Line","Amount","Invoice Line Item"};
        /**
         * With -1, getValue returns "" for every line, so the sort keys reduce to job target name
         * plus line ID.
         */
        int sortCol = -1;
        Data_Job_Order_LineItem[] rows;

        public ItemCostTableModel() {
            buildModel();
            recalculateTotals();
        }
        
        /**
         * Rebuilds rows and totals, but it fires no table event itself.
         */
        public void rebuildModel() {
            buildModel();
            recalculateTotals();
        }
        
        private void buildModel() {
            // Keys are compared as strings: for example "10" sorts before "9". Two lines that
            // produce the same key would keep only the later one. Jobs that are null are skipped.
            TreeMap<String, Data_Job_Order_LineItem> rowOrderLines = new TreeMap();
            
                ArrayList<Data_Job_Order_LineItem> jobOrderLines;
                for(Job_Record_Data job: project.project_Job_List.values()) {
                    if(job!=null) {
                        jobOrderLines = job.order.getLineItems();
                        String sortString, key;
                        // sort so the selected column is in order and include the job master id and orderid as well to make sure the key is unique
                        for(Data_Job_Order_LineItem nextLine: jobOrderLines) {
                            sortString = getValue(nextLine, sortCol) + "";
                            key = sortString + job.targetname + nextLine.getID(true);
                            rowOrderLines.put(key, nextLine);
                        }
                    }
                }
                // This snapshot is not re-sorted when a cell is edited later.
                rows = rowOrderLines.values().toArray(new Data_Job_Order_LineItem[rowOrderLines.size()]);
        }
        
        /**
         * The empty key collects unallocated cost. Seeding every item ID with 0.0 means an item
         * with no lines gets COST 0. Example: lines of 100 and 50 on item A and 25 with an unknown
         * ID give A=150 and ""=25.
         */
        private void recalculateTotals() {
            TreeMap<String,Double> costsByPII = new TreeMap();
            TreeMap<String,Job_Record_Data> jobsByPII = new TreeMap();
            costsByPII.put("", 0.0);
            jobsByPII.put("", null);
            for(Data_Project.PIItem_Record next: project.projectItemList) {
                costsByPII.put(next.getID(true),0.0); // insures all pi items are in the list
                jobsByPII.put(next.getID(true), null); // also keeps track of the job belonging to the pi item
            }
            
            String invLineID;
            Double tot;
            for(Data_Job_Order_LineItem next: rows) {
                invLineID = next.getValue("InvoiceLineID");
                // Empty IDs and IDs no longer among the project items both fall into the ""
                // bucket.
                if(!costsByPII.containsKey(invLineID)) invLineID = ""; // if its a bad id (by removing the pi item from the project say) put into unallocated
                
                tot = costsByPII.get(invLineID);
                tot += next.getAmountWithTax();
                costsByPII.put(invLineID, tot);
                jobsByPII.put(invLineID, next.job); // will reset the job each time, the last one wins
            }
            
            for(Data_Project.PIItem_Record next: project.projectItemList) {
                Double cost = costsByPII.get(next.getID(true));
                if(cost==null) cost = 0.0;
                next.setValue("COST",Global.moneyFormat.format(cost));
                Job_Record_Data job = jobsByPII.get(next.getID(true));
                // Items with no line assigned keep whatever JOBID, SUPPLIERID and EXTITEMID they
                // already had.
                if(job!=null) {
                    String printType = job.getStringValue("Reprint");
                    // Keeps the first word only; for example "Offset Reprint" becomes "Offset". An
                    // empty value stays empty.
                    if(!printType.isEmpty()) printType = printType.split(" ")[0];
                    next.setValue("JOBID", job.targetname);
                    next.setValue("SUPPLIERID", job.getWinningBidRecord().getSupplierRecord().getVal(19));
                    next.setValue("EXTITEMID",printType);
                }
            }
            
            // The unallocated total is written into the instructions label each time the totals
            // are recalculated.
            jLInstructions.setText("All unallocated costs must be allocated to an Invoice Item. Unallocated Cost: " + Global.moneyFormat.format(costsByPII.get("")));
        }
        
        public int getRowCount() {
            return rows.length;
        }

        public int getColumnCount() {
            return columnNames.length;
        }
        
        public String getColumnName(int col) {
            return columnNames[col];
        }
        
        public boolean isCellEditable(int row, int col) { return col==4; }
        
        /**
         * Clears JOBID on the previously assigned item and empties the line's ID, then, when a
         * record was chosen, links the line and sets JOBID to this line's job. A value that is
         * neither the sentinel nor a PIItem_Record would fail the cast. Recalculating afterwards
         * may set the old item's JOBID again from another line still assigned to it.
         */
        public void setValueAt(Object value, int row, int col) {
            Data_Job_Order_LineItem orderLine = rows[row];
            String oldPIItemID = orderLine.getValue("InvoiceLineID");
            if(!oldPIItemID.isEmpty()) {
                for(Data_Project.PIItem_Record next: project.projectItemList) {
                    if(next.getID(true).equals(oldPIItemID)) {
                        next.setValue("JOBID","");
                        break;
                    }
                }
            }
            
            orderLine.setValue("InvoiceLineID","");
            if(!value.equals(unallocated)) {
                Data_Project.PIItem_Record itemRec = (Data_Project.PIItem_Record)value;
                orderLine.setValue("InvoiceLineID",itemRec.getID(true));
                itemRec.setValue("JOBID", orderLine.job.targetname);
            } // if unallocated then it has been removed from that pi item already
            fireTableDataChanged();
            recalculateTotals();
        }
        
        public Object getValueAt(int row, int col) {
            Data_Job_Order_LineItem orderLine = rows[row];
            return getValue(orderLine,col);
        }
        
        /**
         * Shared by cell display and by the sort key in buildModel.
         */
        private Object getValue(Data_Job_Order_LineItem orderLine, int col) {
            if(col==4) {
                String InvoiceLineID = orderLine.getValue("InvoiceLineID");
                if(!InvoiceLineID.isEmpty()) {
                    for(Data_Project.PIItem_Record next: project.projectItemList) {
                        if(next.getID(true).equals(InvoiceLineID)) return next;
                    }
                }
                // Reached when the ID is empty or matches no current project item.
                return unallocated;
            } else if(col==0) {
                return orderLine.job.toString();
            } else if(col==1) {
                return orderLine.job.getWinningBidRecord().getSupplierRecord().toString();
            } else if(col==2) {
                return orderLine.getValue("Description");
            } else if(col==3) {
                return Global.moneyFormat.format(orderLine.getAmountWithTax());
            }
            
            // Any other column index, including the unsorted -1, yields an empty string.
            return "";
        }
    }
}
