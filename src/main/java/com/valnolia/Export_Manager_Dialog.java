/*
 * Builds a modal dialog for exporting job or project records through a user-chosen export
 * template. The constructor picks the jobs or projects table from the type code, lays out two
 * absolutely positioned panels, wires the menus and buttons, restores this type's saved filter
 * settings and then shows itself. The normal flow runs like this: choosing a template calls
 * setExportConfig, which reveals the filters; Get Records runs getRecordList, which sorts and
 * filters the table and asks whether to load; RecordLoader then fills expConfig and the preview on
 * a background thread; and Export writes expConfig's output to a folder. The fields recordList,
 * expConfig, loaded and recordLoader carry state between these steps, and the filter settings are
 * saved per type when the dialog closes.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

public class Export_Manager_Dialog extends JDialog {

    JMenuBar jmb = new JMenuBar();
    JMenu jmWin = new JMenu("Window");
    JMenuItem jmiClose = new JMenuItem("Close");
    JMenu jmUtil = new JMenu("Utilities");
    JMenuItem jmiDLTmpl = new JMenuItem("Download Selected Template");
    JMenuItem jmiULTmpl = new JMenuItem("Upload Custom Template");

    JMenuItem jmiEdit = new JMenuItem("Edit Selected Template");

    JMenuItem jmiRemove = new JMenuItem("Remove Selected Template");
    JMenuItem jmiSetDefault = new JMenuItem("Set Default Template");

    JButton jBClose = new JButton("Close");
    /**
     * A null layout manager means every child is placed by explicit bounds, and resize() later
     * adjusts the sizes by hand.
     */
    JPanel jPControls = new JPanel(null, false);
    JPanel jPExpList = new JPanel(null, false);
    JLabel jLFormats = new JLabel("Template Selector", JLabel.RIGHT);
    JLabel jLSelection = new JLabel("Record Selection Method", JLabel.RIGHT);
    JLabel jLDateRange = new JLabel("Date Range Filter", JLabel.RIGHT);
    JLabel jLCatFilter = new JLabel("Data Field Filter", JLabel.RIGHT);
    Control_DateFilter cDFDateRange = new Control_DateFilter();
    BasicFilterControl bFCDataFilter1 = new BasicFilterControl("Record Filter A", Data_TableJobs.get_Pointer());
    BasicFilterControl bFCDataFilter2 = new BasicFilterControl("Record Filter B", Data_TableJobs.get_Pointer());
    Control_StatusFilter cSFStatus = new Control_StatusFilter();
    JLabel jLSorting = new JLabel("Sort Records By", JLabel.RIGHT);
    JComboBox jCBSorting = new JComboBox();
    JCheckBox jCXSorting = new JCheckBox("Descending");
    DefaultComboBoxModel dcbm;
    JComboBox jCBFormats = new JComboBox();
    JScrollPane jSPRecList = new JScrollPane();
    JTextArea jTAXMLViewer = new JTextArea();
    JTable jTRecList = new JTable();
    JButton jBExport = new JButton("Export To File");
    JButton jBLoadData = new JButton("Get Records");
    JButton jBCancel = new JButton("Cancel");
    JProgressBar jPBProgress = new JProgressBar();

    /**
     * Holds the rows from dataTable.resultArray after filtering; RecordLoader casts each one to
     * Data_Table_Row.
     */
    Object[] recordList;
    /**
     * cph appears in the panel placement below and in resize(), so changing it moves the list
     * panel and shrinks the preview consistently.
     */
    int cph = 185; //controls panel height
    int minw = 700; //min width
    int minh = 500; //min height


    //specific private variables

    String strTitlePO = "Export Purchase Orders";
    String strTitleSpec = "Export Job Specifications";
    String strTitleShip = "Export Job Shipments";
    String strTitleINV = "Export Project Invoices";
    String strTitlePROJOB = "Export Project Jobs Data";
    String strTitleNumRecs = "Records Selected";
    String strMessgNumRecs = " records selected for export. \n\nWould you like to load the data \ninto the Preview table?";
    RecordLoader recordLoader;
    Data_Table dataTable;            //reference to helper table
    String type = "";                //type code of the records being exported (job types "PSD", project types "IJ")
    int numRecs = 0;                 //reference to the number of records we selected for export
    boolean loaded = false;          //helper to manage whether the user has successfully loaded the Preview of the selected records
    ExportConfiguration expConfig;          //reference to the selected Export Configuration
    Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    File lastFolder = null;

    /**
     * type must be set first, because setDataTable, the default-template lookup and loadSettings
     * all key off it.
     */
    public Export_Manager_Dialog(Component c, String inType) {
        super(Global.getParentWindow(c), Dialog.DEFAULT_MODALITY_TYPE);
        type = inType;
        setDataTable();

        //set location
        super.setSize(Global.mainFrameHome.getSize());
        // Centering uses the current size, so the size is set before setLocationRelativeTo.
        super.setLocationRelativeTo(c);
        super.setSize(Global.mainFrameHome.getSize());

        //setup GUI's

        //absolute layout
        super.getContentPane().setLayout(null);

        //set title
        super.setTitle("Export Manager");
        // windowOpened runs resize() once the content pane has its real size; windowClosing routes
        // through actionWindowClosing so settings are saved before dispose.
        super.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                resize();
            }

            public void windowClosing(WindowEvent e) {
                actionWindowClosing();
            }
        });

        // define Menu
        super.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.setBorder(Global.border);
        jmb.setBorderPainted(true);

        //assemble menu
        jmb.add(jmWin);
        jmWin.add(jmiClose);

        //create Utility Menu
        jmb.add(jmUtil);
        jmUtil.add(jmiDLTmpl);
        jmUtil.add(jmiULTmpl);
        jmUtil.add(jmiEdit);
        jmUtil.add(jmiSetDefault);
        jmUtil.add(jmiRemove);
        // The horizontal glue pushes the Close button to the right end of the menu bar.
        jmb.add(Box.createHorizontalGlue());
        jmb.add(jBClose);

        //set menu listeners
        jmiULTmpl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionULTemplate();
            }
        });
        jmiDLTmpl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionDLTemplate();
            }
        });
        jmiSetDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDefaultTemplate();
            }
        });
        jmiRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionRemoveTemplate();
            }
        });
        jmiEdit.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        actionEditTemplate();
                    }
                });

        jmiClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionWindowClosing();
            }
        });
        jBClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionWindowClosing();
            }
        });
        jBExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionExport();
            }
        });
        jBLoadData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getRecordList();
            }
        });
        jBCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });
        // Changing the template, including through setSelectedIndex in refreshTemplateSelector,
        // reruns setExportConfig, which shows or hides the filters and hides any stale preview.
        jCBFormats.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setExportConfig();
            }
        });
        // A change to the date range also hides the preview, so records must be reloaded before
        // exporting.
        cDFDateRange.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setExportConfig();
            }
        });

        //setup Table
        jTRecList.setVisible(true);
        jSPRecList.getViewport().add(jTRecList);
        jSPRecList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jSPRecList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // With auto-resize off, columns keep their widths and wide output scrolls sideways under
        // the always-present horizontal bar.
        jTRecList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        //setup progress bar
        jPBProgress.setStringPainted(true);

        //setup panel
        jPControls.setBorder(Global.border);
        jPExpList.setBorder(Global.border);
        jPControls.setBackground(Global.colorQB);
        jPExpList.setBackground(Global.colorQB);

        super.getContentPane().setBackground(Color.white);
        jCXSorting.setOpaque(false);
        bFCDataFilter1.setOpaque(false);
        bFCDataFilter2.setOpaque(false);
        cDFDateRange.setOpaque(false);

        //use absolute postioning
        Global.p3init(jPControls, super.getContentPane(), true, Global.D12B, 375, cph, 5, 5);
        Global.p3init(jPExpList, super.getContentPane(), false, Global.D12B, 375, 500, 5, cph + 10);

        //fill Controls JPanel
        Global.p3init(jLFormats, jPControls, true, Global.D10P, 150, 20, 5, 5);
        Global.p3init(jCBFormats, jPControls, true, Global.D12B, 300, 20, 160, 5);
        Global.p3init(jLDateRange, jPControls, true, Global.D10P, 150, 20, 5, 30);
        Global.p3init(cDFDateRange, jPControls, true, Global.D12B, 500, 20, 160, 30);

        Global.p3init(bFCDataFilter1, jPControls, true, Global.D12B, 660, 20, 80, 55);
        Global.p3init(bFCDataFilter2, jPControls, true, Global.D12B, 660, 20, 80, 80);
        Global.p3init(cSFStatus, jPControls, true, Global.D12B, 500, 20, 110, 105);

        Global.p3init(jLSorting, jPControls, true, Global.D10P, 150, 20, 5, 130);
        Global.p3init(jCBSorting, jPControls, true, Global.D10P, 150, 20, 160, 130);
        Global.p3init(jCXSorting, jPControls, true, Global.D10P, 150, 20, 315, 130);
        Global.p3init(jPBProgress, jPControls, false, Global.D12B, 150, 20, 5, 155);
        Global.p3init(jBLoadData, jPControls, true, Global.D12B, 150, 20, 160, 155);
        Global.p3init(jBCancel, jPControls, false, Global.D12B, 150, 20, 345, 155);

        //fill Export List Panel
        Global.p3init(jBExport, jPExpList, true, Global.D12B, 150, 20, 5, 5);
        Global.p3init(jSPRecList, jPExpList, true, Global.D12B, 375, 500, 0, 30);

        // The default template's file name is stored per type; for example, type "P" reads the
        // setting "ExportTemplateP".
        String ecname = user.getGeneralSetting("ExportTemplate"+type);
        refreshTemplateSelector(ecname);

        // This runs after setDataTable has given the filter controls their table, so the restored
        // filters apply to the right columns.
        loadSettings();

        //setup component listener
        super.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                resize();
            }
        });

        // Because the dialog is modal, setVisible(true) blocks, and the constructor returns only
        // after the dialog is closed.
        super.setVisible(true);
    }

    /**
     * Rebuilds the selector with a blank String at index 0, so the template at configs index i
     * sits at combo index i+1. It selects the template whose file name equals ecname. ecname may
     * be null, as removal passes it, because it is only the argument of equals; when nothing
     * matches, the selection stays as the new model set it.
     */
    private void refreshTemplateSelector(String ecname) {
        ArrayList<ExportConfiguration> configs = ExportConfiguration.getExportTemplates(type, jSPRecList);
        dcbm = new DefaultComboBoxModel(configs.toArray());
        dcbm.insertElementAt("", 0);
        jCBFormats.setModel(dcbm);

        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getFileName().equals(ecname)) {
                jCBFormats.setSelectedIndex(i+1);
                break;
            }
        }
    }

    /**
     * Matches the type code against "PSD" (jobs, status filter type 0) and "IJ" (projects, status
     * filter type 1) by substring. It then gives the sort combo, both record filters and the date
     * filter the chosen table. Sort index 0 is selected, and getRecordList treats that index as no
     * sorting.
     */
    private void setDataTable() {
        if ("PSD".contains(type)) {
            dataTable = Data_TableJobs.get_Pointer();
            cSFStatus.setFilterType(0);
        }
        if ("IJ".contains(type)) {
            dataTable = Data_TableProjects.get_Pointer();
            cSFStatus.setFilterType(1);
        }
        Object[] sortOptions = dataTable.getSortOptions().toArray();
        jCBSorting.setModel(new DefaultComboBoxModel(sortOptions));
        jCBSorting.setSelectedIndex(0);

        bFCDataFilter1.setTable(dataTable);
        bFCDataFilter2.setTable(dataTable);

        cDFDateRange.setTable(dataTable);
    }

    /**
     * Relies on expConfig having been set by a finished RecordLoader; the Export button sits in
     * jPExpList, which is only shown after an uncanceled load. The output file name is fixed
     * before the folder is chosen.
     */
    private void actionExport() {
        //get Output filename for this config
        String exportFileName = expConfig.getExportFileName(true);

        //setup File Chooser
        JFileChooser jfc = new JFileChooser("");
        jfc.setSize(600, 500);
        jfc.setDialogTitle("Select Folder for Export File");
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        jfc.setApproveButtonText("Select Folder");
        // The chooser starts at the user's default export path, while the template upload and
        // download choosers start at Global.recentDirectory.
        jfc.setSelectedFile(new File(user.getDefaultExportPath()));
        int choice = jfc.showDialog(this,"Select Destination Folder");
        if (choice != JFileChooser.APPROVE_OPTION) {
            return;
        }

		Global.recentDirectory = jfc.getSelectedFile();

        //setup File to write to
        File outFolder = jfc.getSelectedFile();
        File outFile = new File(outFolder, exportFileName);
        expConfig.writeOutputFile(outFile, jSPRecList);

        // A result of 0 is YES_OPTION; if the platform cannot open the file, the error is shown in
        // an exception dialog instead of being thrown.
        if (0 ==
                JOptionPane.showConfirmDialog(this,
                        "File Saved: " + outFile.getName()
                        + "\nLocation: " + outFolder.getPath()
                        + "\n\nWould you like to open the file?",
                        "Export Confirmation",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE)) {
            //we should try to open the file

            try {
                Desktop.getDesktop().open(outFile);
            }
            catch (Exception eio) {
                new Exception_Dialog(Global.getParentDialog(jPControls), eio, "Exception Opening Asset File");
            }
        }
    }

    /**
     * Sizes the progress bar to the record count, shows Cancel and starts a new loader.
     * recordLoader is kept so actionCancel and getRecordList's busy check can reach the running
     * thread.
     */
    private void loadPreviewData() {

        loaded = false;
        jPBProgress.setMinimum(0);
        jPBProgress.setMaximum(recordList.length);
        jPBProgress.setValue(0);
        jPBProgress.setVisible(true);
        jBCancel.setVisible(true);
        recordLoader = new RecordLoader();
        recordLoader.start();
    }

    //loads the selected records into the Preview on a background thread
    private class RecordLoader extends Thread {
        volatile boolean canceled = false;  // set by Cancel, checked after each record (an interrupt would stop the record's XML parse)

        public void run() {
            // The blank entry at index 0 is a String, so no template means nothing is loaded.
            Object selFmt = jCBFormats.getSelectedItem();
            if (!ExportConfiguration.class.isInstance(selFmt)) {
                return;
            }

            expConfig = (ExportConfiguration)selFmt;
            StringBuilder sberrors = new StringBuilder();
            int errorCount = 0;

            // Called once, before any record is added to the template's output.
            expConfig.prepareContent();

            if ("PSD".contains(type)) {
                for (int i = 0; i < recordList.length; i++) {
                    // The progress value is the index of the record being processed, so after a
                    // cancel it points at the last record handled.
                    jPBProgress.setValue(i);
                    Data_Table_Row inRec = (Data_Table_Row) recordList[i];
                    try {
                        // Job rows also get the scroll pane, while project rows below do not; a
                        // record that throws is counted and logged and the loop moves on.
                        expConfig.loadJobIntoList(inRec, jSPRecList);
                    } catch (Exception e) {
                        errorCount++;
                        // The log identifies a job by columns 0, 3 and 2 of its row, in the same
                        // order as the labels.
                        String msg = "Exception: " + e.getMessage()
                                + "\nJob File " + i + ": " + inRec.getVal(0)
                                + "\nJob Name: " + inRec.getVal(3)
                                + "\nJob Number:" + inRec.getVal(2)
                                + "\n\n";
                        sberrors.append(msg);
                    }
                    // The flag is checked only after a record finishes, so the record in progress
                    // always completes.
                    if (canceled) {
                        break;
                    }
                }
            }

            if ("IJ".contains(type)) {
                for (int i = 0; i < recordList.length; i++) {
                    jPBProgress.setValue(i);
                    Data_Table_Row inRec = (Data_Table_Row) recordList[i];
                    try {
                        expConfig.loadProjectIntoList(inRec);
                    } catch (Exception e) {
                        errorCount++;
                        // For projects, the log uses columns 0, 2 and 10 for the file, name and
                        // invoice number.
                        String msg = "Exception: " + e.getMessage()
                                + "\nProject File: " + inRec.getVal(0)
                                + "\nProject Name: " + inRec.getVal(2)
                                + "\nInvoice Number: " + inRec.getVal(10)
                                + "\n\n";
                        sberrors.append(msg);
                    }

                    if (canceled) {
                        break;
                    }
                }
            }

            loaded = !canceled;	// a canceled loading leaves no preview to export

            if (canceled) {
                // Reports the progress index plus one; for example, canceling during the fifth
                // record (index 4) reports 5 records loaded.
                JOptionPane.showMessageDialog(jSPRecList, "\nRecord loading canceled. Records Loaded: " + (jPBProgress.getValue() + 1));
            }

            //done downloading/preview records
            jPBProgress.setVisible(false);
            jBCancel.setVisible(false);
            // The preview panel, and with it the Export button, only appears when loading ran to
            // completion.
            jPExpList.setVisible(loaded);

            //let user know loading is complete.
            if (loaded) {
                if (expConfig.isCSV()) {
                    jTAXMLViewer.setVisible(false);
                    jTRecList.setVisible(true);
                    jSPRecList.getViewport().removeAll();
                    jSPRecList.getViewport().add(jTRecList);
                    // Row 0 of outputArray becomes the column names, and the row count excludes
                    // it. getValueAt shifts each row by one, so with a header plus 3 data rows,
                    // table row 0 shows outputArray[1]. Any index error shows as an empty cell.
                    jTRecList.setModel(new DefaultTableModel(expConfig.outputArray.get(0), expConfig.outputArray.size()-1) {
                        public Object getValueAt(int r, int c) {
                            try {
                                return (expConfig.outputArray.get(r+1)[c]);
                            }
                            catch (Exception e) {
                                return "";
                            }
                        }
                    });
                }

                if (expConfig.isTXT()) {
                    jTAXMLViewer.setVisible(false);
                    jTRecList.setVisible(true);
                    jSPRecList.getViewport().removeAll();
                    jSPRecList.getViewport().add(jTRecList);
                    // TXT output is previewed the same way as CSV, with the header row taken as
                    // column names.
                    jTRecList.setModel(new DefaultTableModel(expConfig.outputArray.get(0), expConfig.outputArray.size()-1) {
                        public Object getValueAt(int r, int c) {
                            try {
                                return (expConfig.outputArray.get(r+1)[c]);
                            }
                            catch (Exception e) {
                                return "";
                            }
                        }
                    });
                }

                // XML output is built into outputNode first; the table's column header is removed
                // so it does not stay above the text view, and the XML declaration is put in front
                // of the node text.
                if (expConfig.isXML()) {
                    expConfig.buildOutputNode();
                    jTRecList.setVisible(false);
                    jTAXMLViewer.setVisible(true);
                    jSPRecList.getViewport().removeAll();
                    jSPRecList.setColumnHeader(null);
                    jSPRecList.getViewport().add(jTAXMLViewer);
                    jTAXMLViewer.setText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + expConfig.outputNode.getXML());
                }

                //alert user of load complete and record count
                if (errorCount > 0) {
                    if (0 == JOptionPane.showConfirmDialog(jSPRecList, "Record Loading: Complete.\nError Count: " + errorCount + "\nWould you like to review the error log?", "", JOptionPane.YES_NO_OPTION))
                        Util_Text_Area_LogViewer_Dialog.showLog(Global.getParentDialog(jSPRecList), sberrors.toString(), "Export Errors");
                }
            }
        }
    }

    /**
     * Only raises the flag; the loader stops after its current record, and nothing happens if no
     * load was ever started.
     */
    private void actionCancel() {
        if (recordLoader != null) {
            recordLoader.canceled = true;
        }
    }

    /**
     * The controls count as ready when the selection is neither null nor the blank entry. The
     * preview panel is always hidden, because any preview was built from the earlier template or
     * date range.
     */
    private void setExportConfig() {
        boolean ready = true;
        Object selFormat = jCBFormats.getSelectedItem();
        if (selFormat == null || selFormat.equals("")) {
            ready = false;
        }
        jLDateRange.setVisible(ready);
        jLCatFilter.setVisible(ready);
        cDFDateRange.setVisible(ready);
        bFCDataFilter1.setVisible(ready);
        bFCDataFilter2.setVisible(ready);
        cSFStatus.setVisible(ready);
        jBLoadData.setVisible(ready);
        jPExpList.setVisible(false);
    }

    private void getRecordList() {
        // Ignores the click while a load is running, so two loaders never fill the same expConfig
        // at once.
        if (recordLoader != null && recordLoader.isAlive()) return;	// the records are still loading; Cancel stops them

        //setup sorting
        dataTable.clearSortation();
        if (jCBSorting.getSelectedIndex() > 0) {
            dataTable.setSortation((Data_Table.ColumnInfo) jCBSorting.getSelectedItem(), !jCXSorting.isSelected(), 0);
        }
        
        // Filters are cleared before each control reapplies its own, so each run reflects only the
        // current control values.
        dataTable.clearFilters();
        cDFDateRange.setFilter();
        bFCDataFilter1.setFilter();
        bFCDataFilter2.setFilter();
        cSFStatus.setFilter();

        //select records via the filters
        dataTable.getResults();
        recordList = dataTable.resultArray;

        boolean loadem;

        // The user sees the matching count and loads only on Yes; recordList keeps the result
        // either way.
        loadem = JOptionPane.showConfirmDialog(jSPRecList, recordList.length + strMessgNumRecs, strTitleNumRecs, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

        if (loadem) {
            loadPreviewData();
        }
    }
    
    /**
     * All three close paths (menu item, menu bar button and window close) save the filter settings
     * before disposing.
     */
    private void actionWindowClosing() {
        saveSettings();
        super.setVisible(false);
        super.dispose();
    }
    
    /**
     * Saves the two record filters, the date filter and the status filter under a per-type key;
     * the sort choice is not saved. The two BasicFilterControlSettings nodes are told apart only
     * by order, so loadSettings' indices 0 and 1 depend on filter A being added first.
     */
    private void saveSettings() {
        String settingsID = "ExMgrSettings"+type;
        ParseXML settings = new ParseXML(settingsID);
        
        settings.addSubNode(bFCDataFilter1.getSettingsXML());
        settings.addSubNode(bFCDataFilter2.getSettingsXML());
        settings.addSubNode(cDFDateRange.getSettingsXML());
        settings.addSubNode(cSFStatus.getSettingsXML());        
        
        user.saveExportSettings(settings);
    }
    
    private void loadSettings() {
        String settingsID = "ExMgrSettings"+type;
        // The settings are null when nothing has been saved for this type yet, and then the
        // controls keep their defaults.
        ParseXML settings = user.getExportSettings(settingsID);
        
        if (settings != null) {
            bFCDataFilter1.loadSettingsXML(settings.getNthSubNode("BasicFilterControlSettings", 0));
            bFCDataFilter2.loadSettingsXML(settings.getNthSubNode("BasicFilterControlSettings", 1));
            cDFDateRange.loadSettingsXML(settings.getNthSubNode("Control_DataFilterSettings", 0));
            cSFStatus.loadSettingsXML(settings.getNthSubNode("Control_StatusFilterSettings", 0));
        }
    }

    /**
     * Clamps the dialog to 700x500 and sizes the panels from the content pane. The list panel is
     * content height minus cph minus 15, and the scroll pane 30 less, which leaves room for the
     * Export button. For example, a content height of 600 gives 400 and 370. Clamping with setSize
     * fires another resize with the clamped size, which then stays.
     */
    private void resize() {
        int width = getWidth();
        int height = getHeight();

        if (width < minw) {
            width = minw;
        }
        if (height < minh) {
            height = minh;
        }

        setSize(width, height);
        Dimension d = getContentPane().getSize();
        jPControls.setSize(d.width - 10, cph);
        jPExpList.setSize(d.width - 10, d.height - cph - 15);
        jSPRecList.setSize(d.width - 10, d.height - cph - 45);
    }

    /**
     * Reads the chosen file's text through a Virtualfile of kind 10 pointed at its folder, and
     * writes it to a Virtualfile of kind 9 with the same name. A failure is shown in a log dialog.
     */
    private void actionULTemplate() {
		//setup File Chooser
        JFileChooser jfc = new JFileChooser("");
        jfc.setSize(600, 500);
        jfc.setDialogTitle("Select File To Upload");
        jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        jfc.setApproveButtonText("Upload File");
        jfc.setSelectedFile(Global.recentDirectory);
        int choice = jfc.showSaveDialog(this);
        if (choice != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            Virtualfile source = new Virtualfile(10, jfc.getSelectedFile().getName());
            source.setLocalFolder(jfc.getSelectedFile().getParentFile());
            String contents = source.readString();
            Virtualfile destination = new Virtualfile(9, jfc.getSelectedFile().getName());
            destination.writeString(contents);
            JOptionPane.showMessageDialog(this, "File Uploaded Successfully: \n"+jfc.getSelectedFile().getPath());
        }
        catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Upload Exception");
        }

        // The template list is reloaded even after a failed upload, so the selector shows whatever
        // templates now exist.
        ArrayList configs = ExportConfiguration.getExportTemplates(type, jSPRecList);
        jCBFormats.setModel(new DefaultComboBoxModel(configs.toArray()));
    }
    
    /**
     * selectExportTemplate returns a settings key, and an empty key ends the action. Otherwise the
     * template name stored under that key is read and selected through refreshTemplateSelector.
     */
    private void setDefaultTemplate() {
        String tag = ExtAcctParm_Dialog.selectExportTemplate(this, type);

        if (tag.isEmpty()) {
            return;
        }

        String ecname = user.getGeneralSetting(tag);
        refreshTemplateSelector(ecname);
    }

    private void actionRemoveTemplate() {
        // The wait cursor is restored on every path out of this method.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Object obj = jCBFormats.getSelectedItem();

        if (!(obj instanceof ExportConfiguration)) {
            this.setCursor(Cursor.getDefaultCursor());
            return;
        }

        ExportConfiguration ec = (ExportConfiguration)obj;

        int choice = JOptionPane.showConfirmDialog(rootPane,
             "Are you sure you want to\n" +
             "delete this template: "+ec.toString(),
             "Confirm Template removal",
             JOptionPane.OK_CANCEL_OPTION);

        if (choice != JOptionPane.OK_OPTION) {
            this.setCursor(Cursor.getDefaultCursor());
            return;
        }

        // After a successful delete, refreshing with null rebuilds the list without the removed
        // template.
        if (ec.deleteFile()) {
            refreshTemplateSelector(null);
        }
        else {
            JOptionPane.showMessageDialog(rootPane,
             "There was a problem removing the template.\n" +
             "If this problem persists please contact\n" +
             "Northwind Labs support",
             "Template Removal Failed",
             JOptionPane.ERROR_MESSAGE);
        }

        this.setCursor(Cursor.getDefaultCursor());
    }

    private void actionEditTemplate() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Returns null for the blank entry or for no selection, which ends the action with a
        // prompt.
        ExportConfiguration ec = this.getSelectedExportConfiguration();
        
        if (ec == null) {
            JOptionPane.showMessageDialog(rootPane,
                "Please select an Export Configuration");
            return;
        }

        // The edit dialog's config is read right after its constructor returns; the list is
        // rebuilt around that file name before the config object itself is selected.
        Export_Config_Manager_Dialog ecmd = new Export_Config_Manager_Dialog(this, ec);
        refreshTemplateSelector(ecmd.config.getFileName());
        jCBFormats.setSelectedItem(ecmd.config);
        ecmd.dispose();
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Gives the selected template, or null when the selection is null or the blank String entry.
     */
    private ExportConfiguration getSelectedExportConfiguration() {
        ExportConfiguration ec;
        Object obj = jCBFormats.getSelectedItem();

        if (obj != null && ExportConfiguration.class.isInstance(obj)) {
            ec = (ExportConfiguration)obj;
        }
        else {
            ec = null;
        }
        return ec;
    }

    /**
     * Writes the selected template's config text under its file name into a chosen folder, through
     * a Virtualfile of kind 10, the same kind the upload reads from. A blank or empty selection
     * does nothing.
     */
    private void actionDLTemplate() {
        Object sel = jCBFormats.getSelectedItem();
        
        if (sel == null) {
            return;
        }
        
        if (!ExportConfiguration.class.isInstance(sel)) {
            return;
        }

        ExportConfiguration config = (ExportConfiguration)sel;
        String template = config.getConfigText();

        try {
            JFileChooser jfc = new JFileChooser("");
            jfc.setSize(600, 500);
            jfc.setDialogTitle("Select Folder for Export File");
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            jfc.setApproveButtonText("Select Folder");
            jfc.setSelectedFile(Global.recentDirectory);
            int choice = jfc.showSaveDialog(this);
            if (choice != JFileChooser.APPROVE_OPTION) { return; }
            // The chosen folder is remembered so the next upload or download chooser opens there.
            Global.recentDirectory = jfc.getSelectedFile();

            Virtualfile vf = new Virtualfile(10, config.getFileName());
            vf.setLocalFolder(jfc.getSelectedFile());
            vf.writeString(template);

            JOptionPane.showMessageDialog(jSPRecList,
               "Export Template Downloaded successfully to:\n" + jfc.getSelectedFile());
        }
        catch(Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Download Exception");
        }
    }
}
