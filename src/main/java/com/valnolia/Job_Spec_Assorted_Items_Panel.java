/*
 * Shows a job's RFQ items as a one-column table of rendered HTML: one row per item, then one extra
 * final row for the shipping and kitting spec. The buttons add, copy, delete and reorder items in
 * the job's item model, and each action ends by resizing every row to fit its rendered content.
 * Double-clicking the final row opens the shipping dialog. Double-clicking any other row opens a
 * modal ItemEditor, which edits that item's name, description, quantities and cost-breakout fields
 * in place on the item's XML record. loadJob must run before any button or click handler, because
 * they all read the job it stores.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * Uses absolute positioning, so the overridden setSize lays out every child by hand.
 */
public class Job_Spec_Assorted_Items_Panel extends JPanel
{
    /**
     * Set by loadJob. Every handler and the inner table model read through it, so each stays
     * null-dependent until a job is loaded.
     */
    Job_Record_Data job = null;

    /**
     * Mirrors the first selected table row, or -1 when nothing is selected. The selection listener
     * keeps it current, and the double-click handler reads it.
     */
    int selectedRow = -1;

    /**
     * Wraps the job's item model and appends the shipping row. It is replaced on every loadJob.
     */
    MultiItemSpecModel mism = null;

    JScrollPane jSPItems = new JScrollPane();

    JTable jTItems = new JTable();

    /**
     * Renders each HTML cell string. setRowHeight also uses it off-screen to measure each row's
     * needed height.
     */
    Util_EditorPaneCellRenderer uepcr = new Util_EditorPaneCellRenderer();

    JButton jBAdd = new JButton("Add Item");
    JButton jBDup = new JButton("Copy");
    JButton jBDel = new JButton("Delete");
    JButton jBUp = new JButton("\u25b2");
    JButton jBDn = new JButton("\u25bc");

    /**
     * Builds the layout and wires the listeners. Content only appears after loadJob installs a
     * model.
     */
    public Job_Spec_Assorted_Items_Panel()
    {
        super(null, true);

        Global.p3init(jBAdd, this, true, Global.D11B, 110, 20, 0, 0);
        Global.p3init(jBDup, this, true, Global.D11B, 100, 20, 110, 0);
        Global.p3init(jBDel, this, true, Global.D11B, 100, 20, 210, 0);
        Global.p3init(jBUp, this, true, Global.D10B, 20, 20, 310, 0);
        Global.p3init(jBDn, this, true, Global.D10B, 20, 20, 330, 0);

        Global.p3init(jSPItems, this, true, Global.D11B, 350, 410, 0, 20);
        Global.p3init(jTItems, jSPItems.getViewport(), true, Global.D11B, 350, 410, 0, 20);
        jSPItems.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jSPItems.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        super.setBorder(Global.border);

        jBAdd.setMargin(Global.MARGINS0);
        jBDup.setMargin(Global.MARGINS0);
        jBDel.setMargin(Global.MARGINS0);
        jBUp.setMargin(Global.MARGINS0);
        jBDn.setMargin(Global.MARGINS0);

        JTableHeader theheader = jTItems.getTableHeader();
        theheader.setForeground(Color.WHITE);
        theheader.setFont(Global.D11B);
        jTItems.setShowHorizontalLines(true);
        jTItems.setToolTipText("Double-Click on text to access editing screen.");
        // Every cell value is an HTML string from MultiItemSpecModel, so this renderer handles all
        // columns.
        jTItems.setDefaultRenderer(Object.class, uepcr);
        // Calls the overridden setSize, which lays out the buttons and scroll pane for this
        // 380-pixel width.
        super.setSize(380, 405);

        ListSelectionModel rowSM = jTItems.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;

                // Only the lowest selected index is kept, so a multi-row selection acts on its
                // first row.
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty())
                {
                    Job_Spec_Assorted_Items_Panel.this.selectedRow = -1;
                }
                else
                {
                    Job_Spec_Assorted_Items_Panel.this.selectedRow = lsm.getMinSelectionIndex();
                }

            }
        });
        // Requests row 0 as the initial selection before any model is set.
        rowSM.setSelectionInterval(0, 0);

        jTItems.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Only double-clicks open an editor. Single clicks just change the selection.
                if (e.getClickCount() > 1) jTItemsMouseClicked();
            }
        });

        jBAdd.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) { addItem(); }
        });
        jBDup.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) { duplicateItem(); }
        });
        jBDel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) { deleteSelectedItem(); }
        });
        jBUp.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) { moveSelectedItemUp(); }
        });
        jBDn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) { moveSelectedItemDn(); }
        });
    }

    /**
     * Adds one item row to the job's item model.
     */
    public void addItem()
    {
        // The table's row count already includes the shipping row, so it is one more than the item
        // count. With 3 items the table shows 4 rows, and this asks the item model for 4 rows.
        job.dataRFQMatrix.itm.setNumRows(jTItems.getRowCount());
        mism.fireTableDataChanged();
        set_Row_Heights();
    }
    public void duplicateItem()
    {
        int row = jTItems.getSelectedRow();
        if (row < 0) return;
        // Refuses the final table row, which is the shipping spec and not an item.
        if (row >= jTItems.getRowCount() - 1) return;
        ParseXML target = job.dataRFQMatrix.itm.nodes.getNthSubNode("Item", row);
        ParseXML newNode = target.getCloneOfMeAndChildren();
        // Inserts the cloned Item node and its children at the selected item's index among the
        // item nodes.
        job.dataRFQMatrix.itm.nodes.insertSubNodeAt(newNode, row);
        mism.fireTableDataChanged();
        set_Row_Heights();
    }
    public void deleteSelectedItem()
    {
        int row = jTItems.getSelectedRow();
        if (row < 0) return;
        // With no item nodes there is nothing to delete.
        if (!job.dataRFQMatrix.itm.nodes.hasChildren()) return;
        ParseXML listParent = job.dataRFQMatrix.itm.nodes;
        ParseXML target = listParent.getNthSubNode("Item", row);

        // The node is removed only when the user answers OK. Row heights are recomputed either
        // way.
        if (JOptionPane.showConfirmDialog(jTItems, "Are you sure you want to delete that Item?", "Confirm Deletion", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            listParent.removeNode(target);
        }
        set_Row_Heights();
    }

    /**
     * Moves the selected item one place up by moving the item above it one place down, which swaps
     * the two.
     */
    public void moveSelectedItemUp()
    {
        int row = jTItems.getSelectedRow();
        // Row 0 is already at the top.
        if (row < 1) return;
        // The limit excludes the shipping row. With 4 items the table has rows 0 to 4, the limit
        // is 3, and row 4 is refused.
        if (row > jTItems.getRowCount() - 2) return; //Adjusted for Shipping row.
        if (!job.dataRFQMatrix.itm.nodes.hasChildren()) return;
        ParseXML listParent = job.dataRFQMatrix.itm.nodes;
        ParseXML target = listParent.getNthSubNode("Item", row - 1);
        ParseXML.moveNodeDown(target);
        // Only the two swapped rows changed, so only they are redrawn. Selection follows the moved
        // item to row - 1.
        job.dataRFQMatrix.itm.fireTableRowsUpdated(row - 1, row);
        jTItems.setRowSelectionInterval(row - 1, row - 1);
        set_Row_Heights();
    }
    /**
     * Moves the selected item one place down, swapping it with the item below.
     */
    public void moveSelectedItemDn()
    {
        int row = jTItems.getSelectedRow();
        if (row < 0) return;
        // Excludes both the last item and the shipping row. With 4 items the limit is 5 - 3 = 2,
        // so only rows 0 to 2 can move down.
        if (row > jTItems.getRowCount() - 3) return; //Adjusted for Shipping row.
        if (!job.dataRFQMatrix.itm.nodes.hasChildren()) return;
        ParseXML listParent = job.dataRFQMatrix.itm.nodes;
        ParseXML target = listParent.getNthSubNode("Item", row);
        ParseXML.moveNodeDown(target);
        job.dataRFQMatrix.itm.fireTableRowsUpdated(row, row + 1);
        jTItems.setRowSelectionInterval(row + 1, row + 1);
        set_Row_Heights();
    }

    /**
     * Row heights vary because each cell holds HTML of a different length.
     */
    public void setRowHeight(int row)
    {
        Object val = jTItems.getModel().getValueAt(row, 0);
        // Renders the cell into the shared renderer only to read its preferred height; the
        // returned component is not painted.
        uepcr.getTableCellRendererComponent(jTItems, val, false, false, row, 0);
        int ph = uepcr.getPreferredSize().height;
        // Uses a 10-pixel floor so an empty cell still leaves a visible, clickable row.
        if (ph < 10) ph = 10;
        jTItems.setRowHeight(row, ph);
    }
    /**
     * Loops over the model's count, so the shipping row is sized too.
     */
    public void set_Row_Heights()
    {
        for (int i = 0; i < jTItems.getModel().getRowCount(); i++)
        {
            setRowHeight(i);
        }
    }

    /**
     * Points the panel at a new job and rebuilds the table model.
     */
    public void loadJob(Job_Record_Data injob)
    {
        job = injob;
        // When the job's RFQ matrix is locked, all five edit buttons are disabled.
        boolean rfqenabled = !job.dataRFQMatrix.isLocked();
        jBAdd.setEnabled(rfqenabled);
        jBDup.setEnabled(rfqenabled);
        jBDel.setEnabled(rfqenabled);
        jBUp.setEnabled(rfqenabled);
        jBDn.setEnabled(rfqenabled);

        // The model's constructor argument is not stored, because the model reads the outer job on
        // every call.
        mism = new MultiItemSpecModel(job.dataRFQMatrix.itm);
        jTItems.setModel(mism);
        set_Row_Heights();
    }

    /**
     * Dispatches a double-click by row. The final row opens the shipping dialog, and any other row
     * opens the item editor.
     */
    public void jTItemsMouseClicked()
    {
        // The final table row is the shipping row appended by MultiItemSpecModel.
        if (selectedRow == jTItems.getRowCount() - 1)
        {
            try
            {
                // The cast assumes this panel sits inside a Dialog. If it does not, the exception
                // is caught below and shown in the log viewer.
                Job_Kitting_Dialog dialog = new Job_Kitting_Dialog((Dialog)this.getRootPane().getParent(), true, job, selectedRow);
                // Opens on tab 1. When QSPEC is below 2, tab 0 is removed and the dialog is
                // retitled for shipping only.
                dialog.jTPKM.setSelectedIndex(1);
                if (job.job_Record.getbyteValue("QSPEC") < 2)
                {
                    dialog.setTitle("Shipping & Mailing - " + job.toString());
                    dialog.jTPKM.remove(0);
                }
                dialog.setModal(true);
                dialog.setVisible(true);
            }
            catch (Exception f) { Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(jSPItems), f, "Exception Opening Shipping Dialog"); }
        }
        else
        {
            // ItemEditor's constructor shows itself modally and returns only after the editor
            // closes. The dispose and model refresh therefore run after editing is finished.
            ItemEditor ie = new ItemEditor(this, selectedRow);
            ie.dispose();
            mism.fireTableDataChanged();
        }
        set_Row_Heights();
    }

    /**
     * Lays out the children for any size. The scroll pane takes everything below the 20-pixel
     * button strip.
     */
    public void setSize(int x, int y)
    {
        super.setSize(x, y);
        jSPItems.setSize(x, y - 20);

        // The three text buttons split the width left after the two 20-pixel arrow buttons, and
        // Delete takes the remainder. At x = 380: px = 113 and rx = 1, so Add and Copy are 113
        // wide, Delete is 114, and the arrows sit at 340 and 360.
        int px = (x - 40) / 3;
        int rx = (x - 40) % 3;
        jBAdd.setSize(px, 20);
        jBDup.setSize(px, 20);
        jBDel.setSize(px + rx, 20);
        jBUp.setSize(20, 20);
        jBDn.setSize(20, 20);

        jBAdd.setLocation(0, 0);
        jBDup.setLocation(px, 0);
        jBDel.setLocation(px * 2, 0);
        jBUp.setLocation(x - 40, 0);
        jBDn.setLocation(x - 20, 0);

    }

    /**
     * Presents the item model's rows plus one synthetic shipping row. Each row is a single HTML
     * string.
     */
    private class MultiItemSpecModel extends javax.swing.table.AbstractTableModel
    {
        public MultiItemSpecModel(javax.swing.table.TableModel itm) {}

        /**
         * The + 1 is the shipping row, so a job with no items still shows one row.
         */
        public int getRowCount() { return job.dataRFQMatrix.itm.getRowCount() + 1; }
        public int getColumnCount() { return 1; }
        public String getColumnName(int col) { return "Item Specifications and RFQ Quantities"; }

        /**
         * Builds the HTML for one row from the job's RFQ data. Indexes below the item count are
         * items, and the index equal to it is shipping.
         */
        public Object getValueAt(int row, int col)
        {
            if (row < job.dataRFQMatrix.itm.getRowCount()) //is Item Spec
            {
                // Wraps the item's spec content and its quantity/price grid in one div so they
                // render as a single cell.
                P3HTML.HTMLObject retval = new P3HTML.Div("");
                retval.addSubNode(job.dataRFQMatrix.getItemSpecContent(row));
                retval.addSubNode(job.dataRFQMatrix.getQPGridHTML(row, 0));

                P3HTML.applyStyles(retval);
                // Fixes the width at 356 so the HTML fits inside the 350-wide table minus the
                // scroll bar, and the renderer can measure a consistent height.
                retval.setProperty("width", "356");
                retval.setProperty("align", "right");
                return retval.getXML();
            }
            else if (row == job.dataRFQMatrix.itm.getRowCount()) //is Kitting Spec
            {
                // The shipping row shows a table built from the whole job rather than from one
                // item.
                P3HTML.Table table = JobSpecString.getShippingTable(job, true);
                P3HTML.applyStyles(table);
                table.setProperty("width", "356");
                return table.getXML();
            }
            else //safety valve. should not get here
            {
                // Returns an empty string so any index past the shipping row renders as an empty
                // cell.
                return "";
            }
        }
    }

    /**
     * A modal editor for one item's XML record. Edits go straight into that record and the nodes
     * it shares with the quantities table.
     */
    public class ItemEditor extends JDialog
    {
        JMenuBar jmb = new JMenuBar();
        JMenu jmWindow = new JMenu("Window");
        JMenu jmTemplates = new JMenu("Flexi-Specs");
        JMenu jmHelp = new JMenu("Help");
        JMenuItem jmiClose = new JMenuItem("Save & Close");
        JMenuItem jmiAddQuant = new JMenuItem("Add Quantity");
        JMenuItem jmiSaveAs = new JMenuItem("Save As Template");
        JMenuItem jmiLoad = new JMenuItem("Insert Template");
        JMenuItem jmiManage = new JMenuItem("Manage Templates");
        JButton jBClose = new JButton("Save & Close");

        /**
         * Its nodes field is replaced by, or attached into, the item record in the constructor, so
         * table edits write directly into the record.
         */
        QuantitiesTableModel qtm = new QuantitiesTableModel();
        int selectedRow;
        /**
         * A detached default record. It is replaced by the real item record unless that lookup
         * returns null.
         */
        ParseXML rowrec = new ParseXML("Item");

        XMLFile savedCostGridsFile = new XMLFile(null, "SavedCostGrids.xml");

        JScrollPane jSPEditor = new JScrollPane();
        JPanel jPEditor = new JPanel(null, true);
        JTextArea jTAEditor = new JTextArea();

        JPanel jPDescription = new JPanel(null, true);

        JLabel jLName = new JLabel("Item Name", JLabel.LEFT);
        JTextField jTFName = new JTextField();
        JLabel jLDescription = new JLabel("Item Description", JLabel.LEFT);

        JLabel jLMatrix = new JLabel("Item Quantities and Response Fields", JLabel.LEFT);
        JPanel jPFields = new JPanel(null, true);
        JCheckBox jCBCostBreakout = new JCheckBox("Request Cost Breakouts");
        JButton jBCostBreakout = new JButton("Cost Breakouts: 1");

        JPanel jPQuantities = new JPanel(null, true);
        JTable jTQuantities = new JTable();
        Util_NumberField unf = new Util_NumberField(0);
        Util_NumberEditor une = new Util_NumberEditor(unf);
        JScrollPane jSPQuantities = new JScrollPane();
        JButton jBAddNew = new JButton("+");
        JButton jBRemove = new JButton("-");
        JLabel jLQuantities = new JLabel("Quantities", JLabel.RIGHT);

        JButton jBGetTemplate = new JButton("Get Template");
        JButton jBSaveAs = new JButton("Save As Template");
        JButton jBManage = new JButton("Manage Templates");

        /**
         * Builds, fills and shows the editor. Because it is modal, the constructor returns only
         * after the dialog closes.
         */
        public ItemEditor(Component centeron, int selectedRow)
        {
            // Created non-modal. It becomes modal just before it is shown at the end of the
            // constructor.
            super(Global.getParentDialog(centeron), "Item Editor", false);
            this.selectedRow = selectedRow;
            ParseXML inrowrec = job.dataRFQMatrix.itm.getRowAt(selectedRow);
            // When no record exists for the row, the constructor returns before showing anything,
            // and the caller's dispose and refresh still run.
            if (inrowrec == null) return;
            this.rowrec = inrowrec;
            super.setJMenuBar(jmb);
            jmb.setBackground(Global.colorMenuBar);
            jmb.add(jmWindow);
            jmb.add(jmTemplates);
            jmb.add(jmHelp);
            jmb.add(Box.createHorizontalGlue());
            Global.p3init(jBClose, jmb, true, null, 135, 25, 655, 35);
            jmWindow.add(jmiClose);
            jmWindow.add(jmiAddQuant);

            jmTemplates.add(jmiSaveAs);
            jmTemplates.add(jmiLoad);
            jmTemplates.add(jmiManage);

            jmiManage.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { jBManageMouseClicked(); }
            });
            jmiLoad.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { jBGetTemplateMouseClicked(); }
            });
            jmiSaveAs.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { jBSaveAsMouseClicked(); }
            });

            jBClose.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { saveAndClose(); }
            });
            jmiAddQuant.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { addAQuantity(); }
            });
            jBAddNew.setMargin(Global.MARGINS0);
            jBRemove.setMargin(Global.MARGINS0);
            jBAddNew.setToolTipText("Add Quantity to list after selected line.");
            jBRemove.setToolTipText("Remove selected or last Quantity.");

            jBAddNew.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Limits the list to 20 quantities.
                        if (jTQuantities.getRowCount() >= 20) return;
                        // Inserts after the selected row. With no selection it inserts after the
                        // last row. For example, with 3 rows and none selected, sel = 2, the new
                        // row goes to index 3, and index 3 is then selected.
                        int sel = jTQuantities.getSelectedRow();
                        if (sel == -1) sel = jTQuantities.getRowCount() - 1;
                        qtm.addNewRowAt(sel);
                        int count = qtm.getRowCount();
                        // Clamps the selection to the last row in case the insert did not add a
                        // row where expected.
                        if (++sel >= count) sel = count - 1;
                        jTQuantities.setRowSelectionInterval(sel, sel);
                        jTQuantities.scrollRectToVisible(jTQuantities.getCellRect(sel, 0, true));

                    }
                    catch (Exception ex) { }
                }
            });
            jBRemove.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Always keeps at least one quantity.
                        if (jTQuantities.getRowCount() < 2) return;
                        int sel = jTQuantities.getSelectedRow();
                        // Ends any open edit first, so the editor does not write its value into a
                        // row that is being removed or shifted.
                        une.stopCellEditing();
                        // A sel of -1 makes removeRowAt drop the last row. The selection is then
                        // clamped to the new last row.
                        qtm.removeRowAt(sel);
                        int count = qtm.getRowCount();
                        if (sel >= count) sel = count - 1;
                        jTQuantities.setRowSelectionInterval(sel, sel);
                        jTQuantities.scrollRectToVisible(jTQuantities.getCellRect(sel, 0, true));

                    }
                    catch (Exception ex) { }
                }
            });

            jBGetTemplate.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { jBGetTemplateMouseClicked(); }
            });
            jBSaveAs.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { jBSaveAsMouseClicked(); }
            });
            jBManage.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { jBManageMouseClicked(); }
            });

            JMenuItem jmiHelp = new JMenuItem("Help");
            JMenuItem jmiStartUp = new JMenuItem("Start Up Tips");
            JMenuItem jmiEMS = new JMenuItem("Email P3Support");
            jmHelp.add(jmiHelp);
            jmHelp.add(jmiStartUp);
            jmHelp.add(jmiEMS);
            jmiHelp.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try {BrowserLauncher.openURL(Global.helpURL + "multiitemeditor.html");} catch (Exception ex) { }
                }
            });
            jmiStartUp.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { Start_Up_Tips_Dialog.showStartUpTip(jmb, 10, true); }
            });
            jmiEMS.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) { Send_Email_Now_Dialog.sendSupportEmail(jBClose); }
            });

            super.addWindowListener(new WindowAdapter()
            {
                public void windowOpened(WindowEvent e)
                {
                    Start_Up_Tips_Dialog.showStartUpTip(jmb, 10);
                }
                public void windowClosing(WindowEvent e)
                {
                    // Writes the name and description before saveAndClose, so closing with the
                    // window button keeps the text edits.
                    rowrec.setFirstSubNode("Name", jTFName.getText());
                    rowrec.setFirstSubNode("Description", jTAEditor.getText());
                    saveAndClose();
                }
            });

            jCBCostBreakout.addActionListener(new ActionListener()
            {
                // The breakout editor button is only visible while breakouts are requested.
                public void actionPerformed(ActionEvent e) { jBCostBreakout.setVisible(jCBCostBreakout.isSelected()); }
            });

            jBCostBreakout.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) { openBreakoutFieldEditor(); }
            });

            jTAEditor.setMargin(new Insets(2, 2, 2, 2));
            jTAEditor.setWrapStyleWord(true);
            jTAEditor.setLineWrap(true);
            jSPEditor.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            jSPEditor.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            super.getContentPane().setLayout(null);
            Global.p3init(jPDescription, super.getContentPane(), true, Global.D10B, 385, 270, 5, 5);
            Global.p3init(jLName, jPDescription, true, Global.D11B, 380, 20, 0, 0);
            Global.p3init(jTFName, jPDescription, true, Global.D11B, 380, 20, 0, 20);
            Global.p3init(jLDescription, jPDescription, true, Global.D11B, 380, 20, 0, 45);
            Global.p3init(jSPEditor, jPEditor, true, null, 380, 185, 0, 0);
            Global.p3init(jTAEditor, jSPEditor.getViewport(), true, Global.D11P, 380, 185, 0, 0);
            Global.p3init(jPEditor, jPDescription, true, null, 380, 185, 0, 65);
            Global.p3init(jBGetTemplate, jPDescription, true, Global.D10B, 130, 20, 0, 250);
            Global.p3init(jBSaveAs, jPDescription, false, Global.D10B, 120, 20, 130, 250);
            Global.p3init(jBManage, jPDescription, false, Global.D10B, 130, 20, 250, 250);

            Global.p3init(jLMatrix, super.getContentPane(), true, Global.D11B, 270, 20, 5, 280);
            Global.p3init(jPQuantities, super.getContentPane(), true, Global.D10B, 105, 120, 5, 300);
            Global.p3init(jLQuantities, jPQuantities, true, Global.D10B, 62, 20, 0, 0);
            Global.p3init(jBAddNew, jPQuantities, true, Global.D12B, 20, 20, 65, 0);
            Global.p3init(jBRemove, jPQuantities, true, Global.D12B, 20, 20, 85, 0);
            Global.p3init(jSPQuantities, jPQuantities, true, Global.D10B, 105, 100, 0, 20);
            Global.p3init(jTQuantities, jSPQuantities.getViewport(), true, Global.D12B, 105, 100, 0, 20);
            Global.p3init(jPFields, super.getContentPane(), true, Global.D10B, 270, 120, 115, 300);
            Global.p3init(jCBCostBreakout, jPFields, true, Global.D11B, 260, 20, 5, 5);
            Global.p3init(jBCostBreakout, jPFields, true, Global.D11B, 200, 20, 5, 30);

            jBGetTemplate.setMargin(Global.MARGINS1);
            jBSaveAs.setMargin(Global.MARGINS1);
            jBManage.setMargin(Global.MARGINS1);
            // Save As and Manage are placed hidden. They appear only for users allowed to update
            // templates.
            if (Data_User_Settings.get_Pointer().getUserTmplUpd())
            {
                jBSaveAs.setVisible(true);
                jBManage.setVisible(true);
            }
            jBCostBreakout.setMargin(new Insets(1, 1, 1, 1));
            jPQuantities.setBorder(Global.border);
            jSPQuantities.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jSPQuantities.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            // The quantities table has no header, and the Quantities label above it serves
            // instead.
            jTQuantities.setTableHeader(null);
            jTQuantities.setModel(qtm);
            jTQuantities.getColumnModel().getColumn(0).setCellRenderer(new Util_Quantity_CellRend());
            jTQuantities.getColumnModel().getColumn(0).setCellEditor(une);

            unf.addFocusListener(new java.awt.event.FocusAdapter()
            {
                public void focusGained(FocusEvent fe)
                {
                }

                // Commits the typed quantity when the number field loses focus. The table
                // selection is kept only if focus went back to the table.
                public void focusLost(FocusEvent fe)
                {
                    une.stopCellEditing();
                    if (!jTQuantities.equals(fe.getOppositeComponent()))
                        jTQuantities.clearSelection();
                }
            });

            // Each newly selected quantity row goes straight into edit mode, with the caret at the
            // start of the number field.
            jTQuantities.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    try
                    {
                        //Ignore extra messages.
                        if (e.getValueIsAdjusting()) return;
                        int sel = jTQuantities.getSelectedRow();
                        // With no selection there is no cell to edit, so any open edit is
                        // committed first.
                        if (sel == -1)
                        {
                            une.stopCellEditing();
                        }
                        jTQuantities.editCellAt(sel, 0);
                        unf.requestFocus();
                        unf.setCaretPosition(0);
                    }
                    catch (Exception e1) { }
                }
            });

            jTQuantities.addFocusListener(new java.awt.event.FocusAdapter()
            {
                // Focusing the table starts editing the selected row, or row 0 when none is
                // selected, as long as that row exists.
                public void focusGained(FocusEvent fe)
                {
                    int sel = jTQuantities.getSelectedRow();
                    if (sel == -1) sel = 0;
                    if (sel < jTQuantities.getRowCount())
                    {
                        jTQuantities.editCellAt(sel, 0);
                        unf.requestFocus();
                        unf.setCaretPosition(0);
                    }
                }
                public void focusLost(FocusEvent fe)
                {
                }
            });

            jPFields.setBorder(Global.border);

            // Fills the fields from the record's Name and Description subnodes.
            jTFName.setText(rowrec.getValue1stSubNode("Name"));
            jTAEditor.setText(rowrec.getValue1stSubNode("Description"));
            // With no Quantities node, the model's fresh node is attached to the record. Otherwise
            // the model adopts the record's existing node. Either way the table and the record
            // share one node.
            ParseXML qd = rowrec.getFirstSubNode("Quantities");
            if (qd == null)
            {
                rowrec.addSubNode(qtm.nodes);
                qd = qtm.nodes;
            }
            else qtm.nodes = qd;
            // Refreshes the table after its nodes may have been swapped for the record's.
            qtm.fireTableDataChanged();
            ParseXML fd = rowrec.getFirstSubNode("ResponseFields");
            // Ensures a ResponseFields node exists, so the breakout editor and the count below
            // never see null.
            if (fd == null) {fd = new ParseXML("ResponseFields"); rowrec.addSubNode(fd);}
            int fdc = fd.getSubNodeCount("ResponseField");
            jBCostBreakout.setText("Cost Breakouts: " + fdc);
            // The checkbox starts checked whenever the item already has at least one response
            // field.
            jCBCostBreakout.setSelected(fdc > 0);

            // A locked RFQ matrix leaves the name and description editable but freezes quantities
            // and breakouts.
            if (job.dataRFQMatrix.isLocked())
            {
                jTQuantities.setEnabled(false);
                jBAddNew.setEnabled(false);
                jBRemove.setEnabled(false);
                jBCostBreakout.setEnabled(false);
                jCBCostBreakout.setEnabled(false);
            }

            super.setSize(400, 490);
            super.setLocationRelativeTo(centeron);
            Point p = super.getLocation();
            // After centering on the caller, the dialog is shifted 10 pixels right and 15 up.
            super.setLocation(p.x + 10, p.y - 15);
            super.setResizable(false);
            super.setModal(true);
            super.setVisible(true);
        }

        /**
         * Opens the cost-breakout editor on this item's ResponseFields node, then refreshes the
         * button's count from that node.
         */
        public void openBreakoutFieldEditor()
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Cost_Breakout_List_Editor dialog = new Cost_Breakout_List_Editor(
                (JDialog)Global.getParentDialog(jSPItems),
                job.dataRFQMatrix,
                rowrec.getFirstSubNode("ResponseFields"));
            dialog.dispose();
            // The count is read from the record after the editor's constructor returns, so it
            // reflects that editor's changes.
            jBCostBreakout.setText("Cost Breakouts: " + rowrec.getFirstSubNode("ResponseFields").getSubNodeCount("ResponseField"));
            setCursor(Cursor.getDefaultCursor());
        }

        /**
         * One-column model over the Quantity children of a single XML node. Every cell is
         * editable.
         */
        private class QuantitiesTableModel extends AbstractTableModel
        {
            /**
             * Starts as a detached node. The ItemEditor constructor either attaches it to the
             * record or replaces it with the record's node.
             */
            ParseXML nodes = new ParseXML("Quantities");
            public String[] names = {"Quantities"};
            public String rowtag = "Quantity";
            public QuantitiesTableModel() { }
            /**
             * Counts only children tagged Quantity.
             */
            public int getRowCount() { return nodes.getSubNodeCount(rowtag); }
            public Class getColumnClass(int columnIndex){return String.class;}
            public int getColumnCount() { return 1; }
            public boolean isCellEditable(int row, int col){return true;}

            /**
             * Inserts an empty Quantity at row + 1, so a row of -1 inserts at the front.
             */
            public void addNewRowAt(int row)
            {
                nodes.insertSubNodeAt(new ParseXML(rowtag), row + 1);
                this.fireTableDataChanged();
            }

            /**
             * Removes the child at row. Any row outside 0..count-1 removes the last child instead.
             */
            public void removeRowAt(int row)
            {
                // This count covers all children, not only Quantity ones.
                int count = nodes.getSubNodeCount();
                if (row < 0 || row >= count) row = count - 1;
                nodes.remove(row);
                this.fireTableDataChanged();
            }

            public String getColumnName(int col)
            {
                if (col < names.length) return names[col];
                else return "";
            }

            public Object getValueAt(int row, int col)
            {
                ParseXML rowrec = getRowAt(row);
                return rowrec.dataValue;
            }

            /**
             * Normalises typed text to the shared quantity format. Text that cannot be parsed is
             * stored as an empty string.
             */
            public void setValueAt(Object obj, int row, int col)
            {
                ParseXML rowrec = getRowAt(row);
                String txt = "";
                try { txt = Global.quantityFormat.format(Double.parseDouble(Util_Quantity_CellRend.cleanNumberString(obj.toString()))); }
                catch (Exception ex) { }
                rowrec.dataValue = txt;
            }
            /**
             * Truncates the list to newNum rows by cutting the link after the last row kept; zero
             * clears all children. Asking for more rows creates the missing ones through getRowAt.
             */
            public void setNumRows(int newNum)
            {
                if (newNum > 0) getRowAt(newNum - 1).setNext(null);
                if (newNum == 0) nodes.setChildren(null);
                fireTableDataChanged();
            }
            /**
             * Returns the Quantity at row, creating any missing rows up to it. Asking for row 5
             * when 3 exist recursively creates and links rows 3, 4 and 5.
             */
            public ParseXML getRowAt(int row)
            {
                ParseXML rowrec = null;
                rowrec = nodes.getNthSubNode(rowtag, row);

                if (rowrec == null)
                {
                    // Create the missing row and link it after the previous one.
                    rowrec = new ParseXML(rowtag);
                    // Row 0 becomes the first child. Every later row is linked after its
                    // predecessor, which the recursion ensures exists.
                    if (row == 0)
                    {
                        nodes.setChildren(rowrec);
                    }
                    else this.getRowAt(row - 1).setNext(rowrec);
                }
                return rowrec;
            }
        }

        /**
         * Commits any open quantity edit and copies the text fields into the record before
         * disposing. This releases the modal block in the constructor.
         */
        public void saveAndClose()
        {
            une.stopCellEditing();
            rowrec.setFirstSubNode("Name", jTFName.getText());
            rowrec.setFirstSubNode("Description", jTAEditor.getText());

            setVisible(false);
            setModal(false);
            dispose();
        }

        public void addAQuantity()
        {
            // Adds a new quantity across the job's whole RFQ, not just to this item's list. It
            // does nothing for read-only or single-item jobs.
            if (job.isReadOnly) return;
            if (!job.dataRFQMatrix.isMultiItem())
            {
                return;
            }
            String resp = JOptionPane.showInputDialog(getContentPane(), "Please enter a Quantity to \nadd to your Quote Request.", "Add RFQ Quantity", JOptionPane.QUESTION_MESSAGE);
            if (resp == null) return;
            int newQ = P3Util.stringToInt(resp);
            // Cancelled, zero, negative or unreadable answers add nothing.
            if (newQ <= 0) return;
            // The history entry uses the zero-based item index.
            String hist = "Item " + selectedRow + ": New Quantity added: " + Global.quantityFormat.format(newQ) + "\n";
            try
            {
                job.dataRFQMatrix.addQuantity(this, newQ, selectedRow);
                // Every bidder's price matrix gets the same quantity, so the price grids stay
                // aligned with the RFQ matrix.
                for (int i = 0; i < job.bidder_List.size(); i++)
                {
                    job.bidder_List.get(i).getPriceMatrix().addQuantity(this, newQ,selectedRow);
                }
                job.logHistoryEntry(hist);
                qtm.fireTableDataChanged();
            }
            catch (Exception e) {}
        }

        /**
         * Mode 0 picks a template, and its text is inserted at the description's caret.
         */
        public void jBGetTemplateMouseClicked()
        {
            Template_Manager_Dialog dialog = new Template_Manager_Dialog(this, 0, "");
            jTAEditor.insert(dialog.templateText, jTAEditor.getCaretPosition());
            dialog.dispose();
        }
        /**
         * Mode 2 saves the current description as a template. This needs template-update rights
         * and the shared template lock.
         */
        public void jBSaveAsMouseClicked()
        {
            if (!Data_User_Settings.get_Pointer().getUserTmplUpd()) return;
            // If another user holds the lock, the holder's info is shown and nothing is saved.
            NetLock tmpllock = new NetLock("template.xyz");
            if (!tmpllock.lock())
            {
                JOptionPane.showMessageDialog(this, "Unable to lock the templates." + "\n" +
                            "They are in-use by another" + "\n" +
                            "template administrator:" + "\n" +
                            tmpllock.getLockInfo(), "Templates In Use", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The lock is released only after the template dialog's constructor returns.
            Template_Manager_Dialog dialog = new Template_Manager_Dialog(this, 2, jTAEditor.getText());
            dialog.dispose();
            tmpllock.unlock();
        }
        /**
         * Mode 1 opens template management, with the same rights check and locking as Save As.
         */
        public void jBManageMouseClicked()
        {
            if (!Data_User_Settings.get_Pointer().getUserTmplUpd()) return;
            NetLock tmpllock = new NetLock("template.xyz");
            if (!tmpllock.lock())
            {
                JOptionPane.showMessageDialog(this, "Unable to lock the templates." + "\n" +
                            "They are in-use by another" + "\n" +
                            "template administrator:" + "\n" +
                            tmpllock.getLockInfo(), "Templates In Use", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // No template text is passed because management does not start from the current
            // description.
            Template_Manager_Dialog dialog = new Template_Manager_Dialog(this, 1, "");
            dialog.dispose();
            tmpllock.unlock();
        }
    }
}
