/*
 * Shows a job order's cost split across allocation codes from a tab-delimited codes file, and
 * writes that split back into the order as new line items. loadCodesFile fills codesList and accts
 * from the file, then loadJobData reads existing percents from the order's coded lines into
 * jobCodePercents, so job codes absent from the file still get rows. CodesTM lists codes that
 * either have a percent or match the search text, and adds a Remainder row; edits in the Percent
 * column write fractions into jobCodePercents. allocateCosts replaces the order's coded lines with
 * one line per nonzero percent, and the admin menu stores or edits the current percents as named
 * templates through CostAllocationTemplatesList, each edit bracketed by lockAndLoad and
 * saveAndUnlock.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

class WellcareCostAllocator extends JPanel {

    /**
     * Preferred widths for the three table columns, applied each time the codes file loads;
     * loadJobData then applies its own preferred, max and min widths.
     */
    final int COL_WIDTHS[] = new int[]{450, 150, 150};
    final String EMPTIES[] = new String[]{"", ""};
    /**
     * Cost total of the job order; every Allocation amount is a percent fraction times this value.
     */
    double orderValue = 0;
    /**
     * setSortation keeps the most recently clicked model column in slot 0 and shifts older choices
     * down, with each direction kept at the same index in sortDirections.
     */
    int sortColumns[] = new int[]{2, 3, 4, 0};
    boolean sortDirections[] = new boolean[]{true, true, true, true};
    /**
     * Header for the table: the first header field of the codes file followed by "Percent" and
     * "Allocation"; its size is the table's column count.
     */
    ArrayList<String> columnNames = new ArrayList();
    /**
     * Maps each code, the first field of a data row, to that whole trimmed row; loadJobData adds
     * five-field placeholder rows for job codes missing from the file.
     */
    HashMap<String, String[]> codesList = new HashMap<String, String[]>();
    /**
     * Codes visible in the table, in display order; table row i shows rowMap.get(i), and row
     * rowMap.size() is the Remainder row.
     */
    ArrayList<String> rowMap = new ArrayList();
    /**
     * Maps code to its share as a fraction, so 0.25 means 25%; table edits, job data and loaded
     * templates all write here, and the shares should sum to 1.0 before allocation.
     */
    HashMap<String, Double> jobCodePercents = new HashMap();

    /**
     * Sorted search choices; the "" entry put in by loadCodesFile sorts first, giving a blank
     * choice above the codes.
     */
    TreeMap<String, String> accts = new TreeMap<String, String>();
    JTextField jTFTotAmt = new JTextField();
    Account_Selector jCBAcct = new Account_Selector();
    JMenu jMCostAlloc = new JMenu("Cost-Allocation");
    JMenuItem jMIAddNewTemp = new JMenuItem("Add New Template");
    JMenuItem jMIUpdateTemp = new JMenuItem("Update Template Percentages");
    JMenuItem jMIRenameTemp = new JMenuItem("Rename Template");
    JMenuItem jMIDeleteTemp = new JMenuItem("Delete Template");
    JMenuItem jMIExpCodes = new JMenuItem("Export Codes File");
    JMenuItem jMIImpCodes = new JMenuItem("Import Codes File");
    JButton jBAllocate = new JButton("Allocate Cost");
    JButton jBLoad = new JButton("Load Template");
    JButton jBClear = new JButton("Clear Allocation");
    JButton jBClr = new JButton("Clear Search");
    JScrollPane jSPCodes = new JScrollPane();
    CodesTM table = new CodesTM();
    JTable jTCodes = new JTable(table);

    /**
     * Shared template store; loadTemplate only reads it, while the admin actions lock it, change
     * it and save it.
     */
    CostAllocationTemplatesList catl = CostAllocationTemplatesList.getPointer();
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    JTabbedPane myParent;
    Job_Record_Data job;

    /**
     * Places every component at fixed pixel positions (null layout), adds the admin menu and the
     * listeners, then loads the codes file before the job data so that job codes missing from the
     * file get placeholder rows and do not crash the table lookups.
     */
    public WellcareCostAllocator(Job_Record_Data injob, JTabbedPane inJTP, JMenuBar jmb) {
        super.setVisible(true);
        super.setLayout(null);
        job = injob;
        myParent = inJTP;
        super.setBackground(Global.colorSearch);
        Global.p3init(jCBAcct, this, true, user.getFontRegular(), 300, 25, 5, 5);
        Global.p3init(jBClr, this, true, user.getFontBold(), 120, 25, 305, 5);
        Global.p3init(jBAllocate, this, true, user.getFontBold(), 150, 25, 452, 5);
        Global.p3init(jTFTotAmt, this, true, user.getFontBold(), 150, 25, 602, 5);
        Global.p3init(jSPCodes, this, true, user.getFontRegular(), 750, 420, 5, 35);
        Global.p3init(jBLoad, this, true, user.getFontBold(), 150, 25, 512, 460);
        Global.p3init(jBClear, this, true, user.getFontBold(), 150, 25, 632, 460);
        // Template editing and codes import or export are offered only to enterprise admins, as a
        // menu inserted at index 2 of the bar.
        if (Data_User_Settings.get_Pointer().isEnterpriseAdmin()) {
            jmb.add(jMCostAlloc, 2);
            jMCostAlloc.add(jMIAddNewTemp);
            jMCostAlloc.add(jMIRenameTemp);
            jMCostAlloc.add(jMIUpdateTemp);
            jMCostAlloc.add(jMIDeleteTemp);
            jMCostAlloc.add(jMIExpCodes);
            jMCostAlloc.add(jMIImpCodes);
        }
        jBClr.setMargin(Global.MARGINS0);
        jBAllocate.setMargin(Global.MARGINS0);
        jBLoad.setMargin(Global.MARGINS0);
        jBClear.setMargin(Global.MARGINS0);
        jTFTotAmt.setHorizontalAlignment(SwingConstants.RIGHT);
        jTFTotAmt.setEditable(false);
        jTCodes.setRowHeight(25);
        jTCodes.setFont(user.getFontRegular());
        jSPCodes.getViewport().add(jTCodes);

        // Choosing or typing a search value refilters the table, then jumps to the first row whose
        // code equals the search text exactly and opens its Percent cell for editing.
        jCBAcct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.refresh();
                Object obj = jCBAcct.getSelectedItem();
                if (obj == null || obj == "") {
                    return;
                }
                jTCodes.requestFocusInWindow();
                for (int i = 0; i < rowMap.size(); i++) {
                    if (!table.acctfilter.equals(rowMap.get(i))) {
                        continue;
                    }
                    jTCodes.setRowSelectionInterval(i, i);
                    jTCodes.editCellAt(i, 1);
                    return;
                }
            }
        });
        // Committing an open edit when the table loses focus sends the typed percent through
        // setValueAt; without this, clicking Allocate while editing would ignore the value still
        // in the editor.
        jTCodes.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (jTCodes.getCellEditor() != null) {
                    jTCodes.getCellEditor().stopCellEditing();
                }
            }
        });
        // Clears both the selection and the combo box's text editor, so the filter becomes empty
        // and only codes with a percent stay listed.
        jBClr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCBAcct.setSelectedItem(null);
                jCBAcct.ec.setText("");
                jCBAcct.requestFocusInWindow();
            }
        });
        jMIImpCodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importCodesFile();
            }
        });
        jMIExpCodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportCodesFile();
            }
        });
        jBAllocate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                allocateCosts();
            }
        });
        // Dropping every percent sets the Remainder back to 100% and hides all rows that do not
        // match the current search.
        jBClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jobCodePercents.clear();
                table.refresh();
            }
        });
        jMIAddNewTemp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewTemplate();
            }
        });
        jMIRenameTemp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renameTemplate();
            }
        });
        jMIUpdateTemp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateTemplatePcts();
            }
        });
        jMIDeleteTemp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteTemplate();
            }
        });
        jBLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadTemplate();
            }
        });
        // The clicked header position is converted from view to model index so sorting still
        // follows the right column after the user drags columns around.
        jTCodes.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 0) {
                    int col = jTCodes.convertColumnIndexToModel(jTCodes.getColumnModel().getColumnIndexAtX(e.getX()));
                    if (col == -1) {// -1 means no column at the clicked position
                        return;
                    }
                    setSortation(col);
                    table.refresh();
                }
            }
        });
        // Only resize events matter here; they reflow the table and the right-aligned controls.
        super.addComponentListener(new ComponentListener() {

            @Override
            public void componentHidden(ComponentEvent i_e) {
            }

            @Override
            public void componentShown(ComponentEvent i_e) {
            }

            @Override
            public void componentMoved(ComponentEvent i_e) {
            }

            @Override
            public void componentResized(ComponentEvent i_e) {
                resizeComponents();
            }
        });
        // A load failure is only logged, so the panel still opens with an empty table.
        if (!loadCodesFile()) {
            System.out.println("Code Data Failed to Load.");
        }
        loadJobData();
    }

    /**
     * Stretches the table to the panel minus 10 px wide and 80 px tall, and keeps the buttons and
     * total aligned to its right edge; for a 1000x600 panel the table is 990x520, Allocate sits at
     * x 695, the total at x 845, and Load and Clear sit at y 560.
     */
    private void resizeComponents() {
        Dimension d = getSize();
        int tableHeight = d.height - 80;
        int tableWidth = d.width - 10;
        jSPCodes.setSize(tableWidth, tableHeight);
        jBAllocate.setLocation(tableWidth - 295, 5);
        jTFTotAmt.setLocation(tableWidth - 145, 5);
        jBLoad.setLocation(tableWidth - 295, tableHeight + 40);
        jBClear.setLocation(tableWidth - 145, tableHeight + 40);
    }

    /**
     * Copies a user-chosen text file over the shared WCGLCODES.txt store that loadCodesFile reads,
     * then reloads codes and job data; any read, write or parse failure is shown in the log
     * dialog.
     */
    private void importCodesFile() {
        JFileChooser jfc = new JFileChooser("");
        jfc.setSize(400, 500);
        jfc.setDialogTitle("Select File To Upload");
        jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        jfc.setFileFilter(new FileNameExtensionFilter("Tab-Delimited Text Files", "txt"));
        // Starts the chooser at a Desktop folder under the user's home directory.
        jfc.setSelectedFile(new File(System.getProperty("user.home")
                + System.getProperty("file.separator")
                + "Desktop"
                + System.getProperty("file.separator")));
        int choice = jfc.showOpenDialog(this);
        if (choice != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            Virtualfile source = new Virtualfile(10, jfc.getSelectedFile().getName());
            source.setLocalFolder(jfc.getSelectedFile().getParentFile());
            String contents = source.readString();
            Virtualfile destination = new Virtualfile(9, "WCGLCODES.txt");
            destination.writeString(contents);
            // A failed reload is turned into an exception so the user sees the error dialog and
            // not the success message.
            if (!loadCodesFile()) {
                throw new Exception("New Codes File did not load properly.");
            }
            // Reapplying the job restores placeholder rows and job percents that loadCodesFile
            // cleared.
            loadJobData();
            JOptionPane.showMessageDialog(this, "File Imported Successfully: \n" + jfc.getSelectedFile().getPath());
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Cost Allocation Codes Import");
        }
    }

    /**
     * Copies the shared WCGLCODES.txt store into a folder the user picks, keeping the same file
     * name; on error it shows the log and skips the success message.
     */
    private void exportCodesFile() {
        File defaultFile = new File(user.getDefaultExportPath());
        JFileChooser jfc = new JFileChooser("");
        jfc.setSize(400, 500);
        jfc.setDialogTitle("Select Folder for Export File");
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        jfc.setSelectedFile(defaultFile);
        int choice = jfc.showSaveDialog(this);
        if (choice != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File outFolder = jfc.getSelectedFile();
        try {
            Virtualfile source = new Virtualfile(9, "WCGLCODES.txt");
            String content = source.readString();
            Virtualfile destination = new Virtualfile(10, "WCGLCODES.txt");
            destination.setLocalFolder(outFolder);
            destination.writeString(content);
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Cost Allocation Codes Export");
            return;
        }
        JOptionPane.showMessageDialog(this, "File Exported Successfully.\n" + new File(outFolder, "WCGLCODES.txt").getPath(), "Export Complete", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Reads each coded order line's AllocPct as a whole-number percent and stores it as a
     * fraction, so "25" becomes 0.25; lines without a code are skipped, and a percent that will
     * not parse becomes 0 and is not stored. Does nothing when the panel has no job.
     */
    private void loadJobData() {
        if (job == null) {
            return;
        }
        setOrderValue(job.order.getCostTotal());
        for (Data_Job_Order_LineItem next : job.order.getLineItems()) {
            String code = next.getValue("AllocCode");
            if (code.isEmpty()) {
                continue;
            }
            // A code used by the job but absent from the codes file gets a placeholder row so
            // getValueAt can still find it.
            if (!codesList.containsKey(code)) {
                String sa[] = new String[]{code, "", "", "", ""};
                codesList.put(code, sa);
            }
            double pct = 0.0;
            try {
                pct = Double.parseDouble(P3Util.cleanNumberString(next.getValue("AllocPct"))) / 100.0;
            } catch (Exception ei) {
            }
            if (pct > 0.0) {
                jobCodePercents.put(code, pct);
            }
        }
        // Each row is {preferred, max, min} for one column: the code column may stretch to 3000
        // px, while Percent and Allocation are fixed at 148 px.
        int prefMaxMinWC[][] = new int[][]{{450, 3000, 70}, {148, 148, 70}, {148, 148, 70}};
        TableColumnModel cmItems = jTCodes.getColumnModel();
        for (int i = 0; i < 3 && i < cmItems.getColumnCount(); i++) {
            cmItems.getColumn(i).setPreferredWidth(prefMaxMinWC[i][0]);
            cmItems.getColumn(i).setMaxWidth(prefMaxMinWC[i][1]);
            cmItems.getColumn(i).setMinWidth(prefMaxMinWC[i][2]);
        }
        table.refresh();
    }

    /**
     * Also shows the amount in the read-only total field, so the field and orderValue stay in
     * step.
     */
    public void setOrderValue(double newVal) {
        orderValue = newVal;
        jTFTotAmt.setText("Order Amount: " + Global.moneyFormat.format(newVal));
    }

    /**
     * Clicking the current primary column flips its direction; any other column becomes primary
     * and ascending, and the old first and second move to second and third. From {2,3,4,0},
     * clicking column 1 gives {1,2,3,0}, and the fourth slot is never changed here.
     */
    public void setSortation(int col) {
        if (col == sortColumns[0]) {
            sortDirections[0] = !sortDirections[0]; //toggle direction
        } else {
            sortColumns[2] = sortColumns[1];
            sortDirections[2] = sortDirections[1];
            sortColumns[1] = sortColumns[0];
            sortDirections[1] = sortDirections[0];
            sortColumns[0] = col;
            sortDirections[0] = true;
        }
    }

    /**
     * Refuses unless the shares total 100% as of the last refresh. It then blanks Price on every
     * line, removes the XML node of each coded line so an earlier allocation is replaced, not
     * added to, and adds one line per nonzero share, e.g. 0.3 of a 2000 order gives a 600 line.
     */
    private void allocateCosts() {
        if (table.remPct != 0.0) {
            JOptionPane.showMessageDialog(jTCodes, "Allocation does not equal 100%", "Allocation Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        ArrayList<Data_Job_Order_LineItem> lines = job.order.getLineItems();
        ParseXML listRoot = job.order.getPOItemsNode();

        for (Data_Job_Order_LineItem line : lines) {
            // Price is blanked on all lines, including uncoded lines that stay in the order.
            line.setValue("Price", "");
            if (line.getValue("AllocCode").isEmpty()) {
                continue;//Skip this one
            }
            listRoot.removeNode(line.nodes);
        }

        for (String code : jobCodePercents.keySet()) {
            double linePct = jobCodePercents.get(code);
            if(linePct == 0.0) continue;
            Data_Job_Order_LineItem newLine = job.order.addNewOrderLine();
            newLine.setAmount(orderValue * linePct);
            newLine.setValue("Description", code + ":" + Global.pctFormat.format(linePct));
            newLine.setValue("AllocCode", code);
            newLine.setValue("AllocPct", Global.pctFormat.format(linePct));
        }
        JOptionPane.showMessageDialog(jTCodes, "Allocation Complete.\nPlease view the Order Information tab.", "Allocation Complete", JOptionPane.INFORMATION_MESSAGE);
        // Moves the user to the first tab of the parent pane to see the new lines.
        myParent.setSelectedIndex(0);
    }

    /**
     * Lets the user pick a template and puts its code-to-fraction map in place of the current
     * percents; cancelling the dialog returns null and leaves the percents as they were.
     */
    private void loadTemplate() {
        // The array is sized from the stored child node count before being filled from the
        // template map.
        CostAllocationTemplate[] tlist = new CostAllocationTemplate[catl.getChildren().getSubNodeCount()];
        tlist = catl.getTemplateList().values().toArray(tlist);
        Object sel = JOptionPane.showInputDialog(this, "Please Select a Template", "Template Selector", JOptionPane.QUESTION_MESSAGE, null, tlist, null);
        if (sel != null && CostAllocationTemplate.class.isInstance(sel)) {
            jobCodePercents = ((CostAllocationTemplate) (sel)).getPctsList();
            table.refresh();
        }
    }

    /**
     * Writes the current jobCodePercents into the chosen template; the store is saved and unlocked
     * even when the user cancels.
     */
    private void updateTemplatePcts() {
        catl.lockAndLoad();
        CostAllocationTemplate[] tlist = new CostAllocationTemplate[catl.getChildren().getSubNodeCount()];
        tlist = catl.getTemplateList().values().toArray(tlist);
        Object sel = JOptionPane.showInputDialog(this, "Which Template would you like to update?", "Template Selector", JOptionPane.QUESTION_MESSAGE, null, tlist, null);
        if (sel != null && CostAllocationTemplate.class.isInstance(sel)) {
            catl.updateTemplatePcts((CostAllocationTemplate) sel, jobCodePercents);
        }
        catl.saveAndUnlock();
    }

    /**
     * Asks for a template and then for a new name, prefilled with its current name, and saves the
     * store afterwards whatever the user chose.
     */
    private void renameTemplate() {
        catl.lockAndLoad();
        CostAllocationTemplate[] tlist = new CostAllocationTemplate[catl.getChildren().getSubNodeCount()];
        tlist = catl.getTemplateList().values().toArray(tlist);
        Object sel = JOptionPane.showInputDialog(this, "Which Template would you like to rename?", "Template Selector", JOptionPane.QUESTION_MESSAGE, null, tlist, null);
        if (sel != null && CostAllocationTemplate.class.isInstance(sel)) {
            CostAllocationTemplate cat = (CostAllocationTemplate) sel;
            String name = JOptionPane.showInputDialog(this, "Please enter a name for your template.", cat.toString());
            catl.renameTemplate(cat, name);
        }
        catl.saveAndUnlock();
    }

    /**
     * Saves the current percents as a new template under the name the user enters.
     */
    private void addNewTemplate() {
        catl.lockAndLoad();
        String name = JOptionPane.showInputDialog(this, "Please enter a name for your template.", "");
        catl.addTemplate(name, jobCodePercents);
        catl.saveAndUnlock();
    }

    /**
     * Removes the chosen template from the store, then saves and unlocks it whether or not one was
     * chosen.
     */
    private void deleteTemplate() {
        catl.lockAndLoad();
        CostAllocationTemplate[] tlist = new CostAllocationTemplate[catl.getChildren().getSubNodeCount()];
        tlist = catl.getTemplateList().values().toArray(tlist);
        Object sel = JOptionPane.showInputDialog(this, "Please select the Template you want to DELETE.", "Template Selector", JOptionPane.QUESTION_MESSAGE, null, tlist, null);
        if (sel != null && CostAllocationTemplate.class.isInstance(sel)) {
            catl.deleteTemplate((CostAllocationTemplate) sel);
        }
        catl.saveAndUnlock();
    }

    private boolean loadCodesFile() {
        codesList.clear();
        columnNames.clear();
        accts.clear();
        accts.put("", "");
        Virtualfile vf = new Virtualfile(9, "WCGLCODES.txt");
        try {
            String rawdata = vf.readString();
            String rows[] = rawdata.split("\n");
            for (int r = 0; r < rows.length; r++) {
                String row[] = rows[r].split("\t");
                for (int i = 0; i < row.length; i++) {
                    row[i] = row[i].trim();
                }
                if (r == 0) {
                    // Header row: only the first column name is used
                    for (int i = 0; i < 1; i++) {
                        columnNames.add(row[i]);
                    }
                    columnNames.add("Percent");
                    columnNames.add("Allocation");
                } else {
                    // A repeated code keeps only its last row, in both codesList and accts.
                    codesList.put(row[0], row);
                    accts.put(row[0], row[0]);
                }
            }
            // Search choices come from the TreeMap keys, so they are sorted and begin with the
            // blank entry.
            jCBAcct.setList(accts.keySet().toArray(new String[accts.size()]));
            jCBAcct.setMaximumRowCount(20);
            // Column count comes from columnNames, so the structure event makes the JTable rebuild
            // its columns; renderers and widths must be set after this call or they would be
            // thrown away.
            table.fireTableStructureChanged();
            table.refresh();
            jSPCodes.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            CellRenderer rcr = new CellRenderer();
            CellRenderer lcr = new CellRenderer();
            lcr.setHorizontalAlignment(SwingConstants.LEFT);
            TableColumnModel tcm = jTCodes.getColumnModel();
            // The code column is left-aligned, while Percent and Allocation keep the renderer's
            // default right alignment.
            tcm.getColumn(0).setCellRenderer(lcr);
            tcm.getColumn(1).setCellRenderer(rcr);
            tcm.getColumn(2).setCellRenderer(rcr);
            for (int i = 0; i < COL_WIDTHS.length; i++) {
                tcm.getColumn(i).setPreferredWidth(COL_WIDTHS[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sizes only the scroll pane, 10 px narrower and 55 px shorter than the requested size; the
     * panel's own size is not changed by this method.
     */
    @Override
    public void setSize(int w, int h) {
        jSPCodes.setSize(w - 10, h - 55);
    }

    /**
     * Table model over rowMap and jobCodePercents; rows are the filtered codes plus a final
     * Remainder row, and only Percent cells of code rows can be edited.
     */
    class CodesTM extends AbstractTableModel {

        /**
         * Search text captured at the last refresh; the combo listener compares rows against it to
         * find the row to edit.
         */
        String acctfilter = "";
        /**
         * Unallocated share cached by refresh; allocateCosts and the Remainder row read it.
         */
        double remPct = 0.0;
        double remAmt = 0.0;

        private CodesTM() {
        }

        /**
         * Rebuilds rowMap from the codes allow() accepts, ordered by the TreeMap as plain strings,
         * so "100" sorts before "20". It then recomputes remPct and tells the table that all data
         * changed.
         */
        public void refresh() {
            TreeMap sorter = new TreeMap<String, String>();
            Object selAcct = jCBAcct.getSelectedItem();
            if (selAcct == null) {
                selAcct = "";
            }
            acctfilter = selAcct.toString();

            for (String sa[] : codesList.values()) {
                if (allow(sa)) {
                    sorter.put(sa[0], sa[0]);
                }
            }

            rowMap.clear();
            rowMap.addAll(sorter.values());
            remPct = getRemPct();
            fireTableDataChanged();
        }

        /**
         * Codes with a positive share are always listed; otherwise a code is listed only when the
         * search text is non-empty and appears anywhere in it, so "61" matches both "6100" and
         * "3610".
         */
        private boolean allow(String sa[]) {
            if (getPctVal(sa[0]) > 0.0) {
                return true;
            }
            if (acctfilter.isEmpty()) {
                return false;
            }
            boolean match = sa[0].contains(acctfilter);
            return match;
        }

        /**
         * Returns 1 minus the sum of all shares, and snaps results within 1e-7 of zero to exactly
         * 0; without this, sums such as 0.1 + 0.2, which gives 0.30000000000000004, would fail
         * allocateCosts' exact zero check.
         */
        public double getRemPct() {
            double total = 0.0;
            for (Double v : jobCodePercents.values()) {
                total += v;
            }
            double retval = 1.0 - total;
            if (retval < 0.0000001 && retval > -0.0000001) {
                retval = 0.0;
            }
            return retval;
        }

        /**
         * Codes without an entry count as 0%.
         */
        private double getPctVal(String code) {
            Double val = jobCodePercents.get(code);
            if (val == null) {
                return 0.0;
            }
            return val.doubleValue();
        }

        /**
         * The Remainder row shows remPct and its amount, e.g. 0.25 of a 1000 order gives 250. Code
         * rows show the code in column 0 and leave Percent and Allocation blank while the share is
         * zero.
         */
        @Override
        public String getValueAt(int row, int col) {
            if (row == rowMap.size()) {
                if (col == 0) {
                    return "Remainder";
                } else if (col == 1) {
                    return Global.pctFormat.format(remPct);
                } else if (col == 2) {
                    return Global.moneyFormat.format(remPct * orderValue);
                }
                return "";
            }

            String dataRow[] = codesList.get(rowMap.get(row));
            if (dataRow == null) {
                return "";
            }
            if (col < 1) {
                if (dataRow.length <= col) {
                    return "";
                }
                return dataRow[col];
            }
            double pctVal = getPctVal(dataRow[0]);
            if (pctVal != 0.0) {
                if (col == 1) {
                    return Global.pctFormat.format(pctVal);
                } else if (col == 2) {
                    return Global.moneyFormat.format(pctVal * orderValue);
                }
            }
            return "";
        }

        /**
         * Takes the cleaned text as a whole-number percent, so typing 12.5 stores 0.125; text that
         * will not parse stores 0, which hides the row on the next refresh unless it matches the
         * search.
         */
        @Override
        public void setValueAt(Object obj, int row, int col) {
            double newVal = 0.0;
            try {
                newVal = Double.parseDouble(P3Util.cleanNumberString(obj.toString()));
            } catch (Exception ei) {
            }
            jobCodePercents.put(rowMap.get(row), newVal / 100.0);
            refresh();
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            if (row == rowMap.size()) {
                return false;
            }
            return col == 1;
        }

        @Override
        public int getColumnCount() {
            return columnNames.size();
        }

        @Override
        public int getRowCount() {
            // One extra row for the Remainder.
            return rowMap.size() + 1;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames.get(col);
        }
    }

    /**
     * Right-aligned by default; the grey background is used for cells, white marks the editable
     * Percent column, the code column gets its own font, and the Remainder row is shown bold with
     * the selection colour.
     */
    class CellRenderer extends DefaultTableCellRenderer {

        public CellRenderer() {
            super.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // Colours and fonts are set again on each call because DefaultTableCellRenderer reuses
            // a single component for every cell.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            c.setBackground(Global.colorGreyf8f8f8);
            c.setFont(Global.D11P);
            if (col == 1) {
                c.setBackground(Color.white);
            }
            if (col == 0) {
                c.setFont(Global.M11P);
            }
            if (row == rowMap.size()) {
                c.setFont(Global.D12B);
                c.setBackground(Global.colorSelected);
            }
            return c;
        }
    }
}
