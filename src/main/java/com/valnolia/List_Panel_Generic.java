/*
 * Shows the rows of a Data_Table as a JTable list, with a collapsible search panel of filter
 * controls above it and a summary component below it. Every filter control, the active combo and
 * each header click lead to MainListTableModel.reFilterAndSort, which clears the table's filters,
 * has each control reapply its own, rebuilds the results and refreshes the grid. loadConfiguration
 * reads the column choice, widths, sort fields and default filter values from the user settings,
 * and the configuration dialog, saveColumnInfo and saveSortation write them back.
 * loadConfiguration also creates the field list model that mirrors the visible columns, so it must
 * run before any column drag or save. Reports turn the current filtered, sorted rows into HTML,
 * CSV or spreadsheet output, and can add notes and spec rows loaded for each record.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class List_Panel_Generic extends JPanel {

    /**
     * Header labels appended to report columns when specs are included. Their count, seven, also
     * sets how many cells are copied from each spec row and how many ColumnInfo entries are added.
     */
    static final String[] SPEC_COLUMN_LABELS = {"Page_Count", "Flat_Size", "Finished_Size", "Paper_Stock", "Ink_Description", "Ink_Counts", "Specifications"};
    /**
     * Data table column indexes shown when no saved layout exists. The constructor replaces this
     * array with the caller's, and the reset-columns button rebuilds the field list from it.
     */
    int[] defaultColumns = {0};
    JTable jTMainList;
    Data_Table dataSource;
    JScrollPane jSPML = new JScrollPane();
    Object[] results;
    MainListTableModel mltm;
    JPanel jPSearch = new JPanel(null);
    JLabel jLSearch = new JLabel("Search");
    JLabel jLResults = new JLabel("Results: ");
    JLabel jLDataFloor = new JLabel("Records Loading: ");
    JToggleButton jTBSearch = new JToggleButton("\u25B6");
    JButton jBClear = new JButton("Reset");
    JButton jBPrint = new JButton("Print List");
    String[] activeOpts = {"Active Only", "All Records", "Inactive Only"};
    JComboBox jCBActive = new JComboBox(activeOpts);
    List_Summary_Component lsc;
    Control_DateFilter dateFilter;
    Control_FieldFilter fieldFilterA;
    Control_FieldFilter fieldFilterB;
    Control_FieldFilter fieldFilterC;
    /**
     * Height of the search panel in pixels. At 30 only the first control row, at y 5, is shown; at
     * 80 the rows at y 30 and 55 also show. adjustForSize subtracts this value from the list
     * height.
     */
    int searchHeight = 30;
    JLabel jLDateText = new JLabel("Switch Filter Type", JLabel.CENTER);
    JRadioButton jRBDate = new JRadioButton("Date");
    JRadioButton jRBText = new JRadioButton("Text");
    ButtonGroup bGDateText = new ButtonGroup();
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Print_Report_Module prm = Print_Report_Module.getPointer();
    /**
     * The status index applied by setDefaultSearch and compared by reFilterAndSort to decide
     * whether the Reset button shows.
     */
    int defaultStatus = 0;
    /**
     * The status that loadConfiguration falls back to when the saved filter holds no parsable
     * status; the configuration panel's reset also selects it.
     */
    int defaultSystemStatus = 0;
    Data_Table.ColumnInfo defaultFieldA;
    String defaultValueA = user.user_Email;
    int defaultActiveIndex = 0;
    Data_Table.ColumnInfo defaultCategory;
    String listName = "";
    /**
     * Data table column indexes shown now, in display order. loadConfiguration sets it from the
     * saved or default layout minus prohibited columns; saveColumnInfo overwrites it with the
     * field list order.
     */
    int[] currentColumns = defaultColumns;
    String isActiveStr = "yes";
    /**
     * Set to true by ItemCellRenderer whenever a rendered value has no matching item record.
     */
    boolean itemsListOutOfDate = true;
    // Column Renderers
    BooleanCellRenderer bCR = new BooleanCellRenderer("Yes");
    stringCellRenderer cCR = new stringCellRenderer(SwingConstants.CENTER);
    stringCellRenderer rCR = new stringCellRenderer(SwingConstants.RIGHT);
    stringCellRenderer lCR = new stringCellRenderer(SwingConstants.LEFT);
    ItemCellRenderer iCR = new ItemCellRenderer();
    BidCountCellRenderer bcCR = new BidCountCellRenderer();
    /**
     * The first argument is the column whose raw value the renderer parses for its color. Columns
     * 23 to 30 pair up here the same way they do in MainListTableModel.getValueAt.
     */
    DueDateCellRenderer ddBCR = new DueDateCellRenderer(23, 24, Global.optsDateOC[1]);
    DueDateCellRenderer ddACR = new DueDateCellRenderer(25, 26, Global.optsDateAF[1]);
    DueDateCellRenderer ddPCR = new DueDateCellRenderer(27, 28, Global.optsDateAF[1]);
    DueDateCellRenderer ddDCR = new DueDateCellRenderer(29, 30, Global.optsDateAF[1]);
    /**
     * This renderer reads its raw value from data table column 1, whatever column it is drawn in.
     */
    LastModCellRenderer lmDCR = new LastModCellRenderer(1);
    Control_StatusFilter statusFilter = new Control_StatusFilter();
    FieldListTableModel fltm;
    /**
     * Column indexes that loadConfiguration strips from any saved or default layout. Null strips
     * nothing.
     */
    public int[] prohibitedColumns = null;
    /**
     * Set when the user drags a column to a new position. The next header click saves that order
     * and reloads the configuration before sorting, so view positions match columnIndicies again.
     */
    boolean tableColumnMoved = false;
    /**
     * Filled by loadReportData for one report run: columnInfos and headData hold one entry per
     * output column, rowData one array per output row. openCSV reuses whatever the last run left
     * here.
     */
    Data_Table.ColumnInfo[] columnInfos;
    String[] headData, footData;
    ArrayList<String[]> rowData;
    /**
     * Becomes true after setDefaultSearch runs, even when it fails, so the panel-level
     * reFilterAndSort applies the defaults at most once after the table loads from file.
     */
    boolean defaultsLoaded = false;
    /**
     * File name, the value in data table column 0, of the record to select again after each
     * refilter. An empty string skips the reselection.
     */
    String selectedFN = "";
    /**
     * The worker loads the record summary off the event thread. Starting a newer one cancels it.
     */
    SwingWorker summaryWorker = null;
    /**
     * A one-shot timer that delays summary loading until a selection has been held for one second.
     */
    Timer summaryTimer = null;

    /**
     * Lays out every control at absolute positions through Global.p3init and wires every listener.
     * Columns are left unconfigured: mltm starts with a single column, data table column 0, until
     * loadConfiguration runs. The owner filter default is looked up by the column name Owner.
     */
    public List_Panel_Generic(RootPaneContainer rpc, Data_Table dataSourceIn, int activeFieldIndexIn, int ownerFieldIndexIn, String listNameIn, int[] defCols, List_Summary_Component lscIn) {
        super(null);
        System.out.println("CONSTRUCTOR: " + listNameIn);
        super.setBackground(Global.colorSearch);
        super.setBorder(null);
        lsc = lscIn;
        listName = listNameIn;
        dataSource = dataSourceIn;
        defaultColumns = defCols;
        currentColumns = defCols;
        defaultFieldA = dataSource.getColumnInfo("Owner");
        dateFilter = new Control_DateFilter();
        dateFilter.setTable(dataSource);
        fieldFilterA = new Control_FieldFilter(dataSource, rpc, true);
        fieldFilterB = new Control_FieldFilter(dataSource, rpc);
        fieldFilterC = new Control_FieldFilter(dataSource, rpc);
        mltm = new MainListTableModel();
        jTMainList = new JTable(mltm);
        jTMainList.setShowVerticalLines(false);
        jTMainList.setShowHorizontalLines(true);
        jTMainList.setGridColor(Color.LIGHT_GRAY);
        jTMainList.setIntercellSpacing(new Dimension(0, 0));
        jTMainList.getTableHeader().setFont(Global.D12B);
        jTMainList.setBackground(Color.white);
        jSPML.setBackground(Color.white);
        jSPML.getViewport().setOpaque(false);
        // The list at y 5 and the summary at y 406 are only starting positions; adjustForSize
        // moves and sizes all three areas on every setSize.
        Global.p3init(jSPML, this, true, Global.D10P, 700, 400, 0, 5);
        Global.p3init(jTMainList, jSPML.getViewport(), true, user.getFontRegular());
        Global.p3init(lsc, this, true, Global.D10P, 700, 75, 0, 406);
        // The data floor label is shown only when the network data floor date policy is nonzero.
        boolean dfon = Data_Table.USER.networkdata.getDataFloorDatePolicy() != 0;
        Global.p3init(jPSearch, this, true, Global.D10P, 700, 75, 0, 5);
        Global.p3init(jTBSearch, jPSearch, true, Global.D12B, 20, 20, 5, 5);
        Global.p3init(jLSearch, jPSearch, true, Global.D12B, 70, 20, 30, 5);
        // The Reset button starts hidden. reFilterAndSort shows it only when some filter differs
        // from its default.
        Global.p3init(jBClear, jPSearch, false, Global.D10P, 45, 20, 100, 5);
        Global.p3init(fieldFilterA, jPSearch, true, Global.D10P, 280, 20, 150, 5);
        Global.p3init(statusFilter, jPSearch, true, Global.D10P, 200, 20, 450, 5);
        Global.p3init(jCBActive, jPSearch, true, Global.D11B, 100, 20, 655, 5);
        Global.p3init(fieldFilterB, jPSearch, true, Global.D10P, 450, 20, 200, 30);
        Global.p3init(jLResults, jPSearch, true, Global.D10P, 190, 20, 5, 30);
        Global.p3init(jBPrint, jPSearch, true, Global.D10P, 100, 20, 655, 30);
        Global.p3init(jLDataFloor, jPSearch, dfon, Global.D10P, 190, 20, 5, 55);
        // dateFilter and fieldFilterC share one spot in the third row. The Date and Text radio
        // buttons decide which of the two is visible; fieldFilterC starts hidden.
        Global.p3init(dateFilter, jPSearch, true, Global.D10P, 450, 20, 200, 55);
        Global.p3init(fieldFilterC, jPSearch, false, Global.D10P, 450, 20, 200, 55);
        Global.p3init(jLDateText, jPSearch, true, Global.D10P, 100, 12, 655, 50);
        Global.p3init(jRBDate, jPSearch, true, Global.D10P, 50, 15, 655, 62);
        Global.p3init(jRBText, jPSearch, true, Global.D10P, 50, 15, 705, 62);

        fieldFilterA.jLFieldLabel.setForeground(Global.colorSearchText);
        fieldFilterB.jLFieldLabel.setForeground(Global.colorSearchText);
        fieldFilterC.jLFieldLabel.setForeground(Global.colorSearchText);
        statusFilter.jLFieldLabel.setForeground(Global.colorSearchText);
        dateFilter.jLDateFrom.setForeground(Global.colorSearchText);
        dateFilter.jLDateTo.setForeground(Global.colorSearchText);
        jLResults.setForeground(Global.colorSearchText);
        jLDataFloor.setForeground(Global.colorSearchText);
        jLDateText.setForeground(Global.colorSearchText);
        jRBDate.setForeground(Global.colorSearchText);
        jRBText.setForeground(Global.colorSearchText);
        // Grouping the radio buttons makes them exclusive. Date starts selected, which matches
        // dateFilter being visible and fieldFilterC hidden.
        bGDateText.add(jRBDate);
        bGDateText.add(jRBText);
        jRBDate.setSelected(true);
        jRBDate.setOpaque(false);
        jRBText.setOpaque(false);
        jLDataFloor.setToolTipText("Double-Click to adjust date for oldest records.");
        jLSearch.setForeground(Global.colorSearchText);
        jPSearch.setBackground(Global.colorSearch);
        jSPML.setBorder(null);
        jTBSearch.setMargin(Global.MARGINS0);
        jBClear.setToolTipText("Resets search parameters to default values.");
        jBClear.setMargin(Global.MARGINS1);
        jBPrint.setToolTipText("Print the list with the current sorting and record selection.");
        jBPrint.setMargin(Global.MARGINS1);
        jSPML.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jSPML.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Focus changes on the notes field go straight to the summary component's own handlers.
        lsc.jTANotes.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                lsc.notesFocusGainedAction();
            }

            @Override
            public void focusLost(FocusEvent e) {
                lsc.notesFocusLostAction();
            }
        });

        // The summary's active combo and its toggle both call lsc.activeCheckAction and then
        // refilter, so the list reflects the Active filter afterward.
        lsc.jCBActive.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                lsc.activeCheckAction();
                mltm.reFilterAndSort();
            }
        });

        lsc.jTBActive.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                lsc.activeCheckAction();
                mltm.reFilterAndSort();
            }
        });

        // Setting the panel to its own current size reruns adjustForSize, so the list shrinks or
        // grows by the new summary height.
        lsc.jTBSummary.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                lsc.jTBSummaryItemStateChanged();
                setSize(getSize());
            }
        });


        lsc.jTBSummary.setSelected(false);

        // setDefaultSearch restores the default control values but does not itself call
        // reFilterAndSort.
        jBClear.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setDefaultSearch();
            }
        });

        // Each filter control and the active combo refilter the whole list whenever they fire an
        // action.
        dateFilter.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                mltm.reFilterAndSort();
            }
        });

        fieldFilterA.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                mltm.reFilterAndSort();
            }
        });

        fieldFilterB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                mltm.reFilterAndSort();
            }
        });

        fieldFilterC.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                mltm.reFilterAndSort();
            }
        });

        jCBActive.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                mltm.reFilterAndSort();
            }
        });

        jTBSearch.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                jTBSearchItemStateChanged();
            }
        });

        // Both radio buttons share one handler, which reads which button is now selected.
        jRBText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jTBDateCatItemStateChanged();
            }
        });

        jRBDate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jTBDateCatItemStateChanged();
            }
        });

        // Any click count triggers a sort. getColumnIndexAtX returns a view position, so it is
        // mapped through columnIndicies to the data table column given to setSortation. After a
        // drag, saving and reloading the configuration first brings columnIndicies in line with
        // the new view order.
        jTMainList.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() > 0) {
                    int col = jTMainList.getColumnModel().getColumnIndexAtX(e.getX());
                    if (col != -1) {
                        // check to see if the columns have been moved. If so,
                        // reset the column configuration.
                        if (tableColumnMoved) {
                            tableColumnMoved = false;
                            saveColumnInfo();
                            loadConfiguration();
                        }
                        int column = mltm.columnIndicies[col];
                        dataSource.setSortation(column);
                        mltm.reFilterAndSort();
                    }
                }
            }
        });

        jTMainList.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // Only a double click or more opens the record under the selection.
                if (e.getClickCount() > 1) {
                    openRecord();
                }
            }
        });

        jLDataFloor.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() > 1) {
                    setDateFloor();
                }
            }
        });

        // Intermediate events are ignored while the selection is still moving. Each settled
        // selection stops the pending timer and starts a new one-shot, one-second timer.
        jTMainList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                final int row = jTMainList.getSelectedRow();
                if (summaryTimer != null) {
                    summaryTimer.stop();
                }
                summaryTimer = new Timer(1000, new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The summary loads only if the same row is still selected when the timer
                        // fires, so stepping quickly through rows loads only the last one. Any
                        // previous worker is cancelled first.
                        if (row == jTMainList.getSelectedRow()) {
                            if (summaryWorker != null) {
                                summaryWorker.cancel(true);
                            }
                            System.out.println("Loading summary panel. *************************************");
                            summaryWorker = new SwingWorker<Void, Void>() {

                                @Override
                                public Void doInBackground() {
                                    loadRecordSummaryForRow(row);
                                    return null;
                                }
                            };
                            summaryWorker.execute();

                        }
                    }
                });
                summaryTimer.setRepeats(false);
                summaryTimer.start();
            }
        });

        // Mirrors a header drag into fltm.included so the saved column order follows the view,
        // which needs fltm from loadConfiguration. Events whose from and to indexes are equal,
        // which JTable also sends during a drag, and indexes outside the list are ignored. For
        // example, a move from 3 to 1 removes the fourth entry and puts it back in second place.
        jTMainList.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnMoved(TableColumnModelEvent e) {
                if (e.getFromIndex() == e.getToIndex()
                        || e.getToIndex() >= fltm.included.size()
                        || e.getFromIndex() >= fltm.included.size()
                        || e.getToIndex() < 0
                        || e.getFromIndex() < 0) {
                    // don't resort anything.
                } else {
                    Object obj = fltm.included.remove(e.getFromIndex());
                    fltm.included.add(e.getToIndex(), obj);
                    tableColumnMoved = true;
                }
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnAdded(TableColumnModelEvent e) {
            }
        });

        // Print List opens the preview with neither notes nor specs.
        jBPrint.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                List_Panel_Generic.this.printReport(listName);
            }
        });

        System.out.println("CONSTRUCTOR END: " + listNameIn);
    }

    private void setDataSource() {
    }

    /**
     * Shows the stored floor as YYYY-MM, built from its first six characters, so the stored string
     * must hold at least six. Cancel returns without changes. Input must be exactly seven
     * characters. "2015-08" becomes "2015-08-01 00:00:00"; a pattern that reads up to the minutes
     * parses it, ignoring the trailing seconds, and simpleDateFormat14 reformats it. Default
     * lenient parsing rolls an out-of-range month such as 13 into the next year instead of
     * failing. A rejected entry shows an error; an accepted one is saved and reloads jobs and
     * projects.
     */
    public void setDateFloor() {
        String flrStr = user.getDateFloor();
        flrStr = flrStr.substring(0, 4) + "-" + flrStr.substring(4, 6);
        String result = JOptionPane.showInputDialog(this, "Current Records go back to: " + flrStr + "\n\nWhat Year and Month (YYYY-MM) would you like?", flrStr);
        if (result == null) {
            return;
        }
        try {
            if (result.length() != 7) {
                throw new Exception("Invalid date: " + result);
            }
            Date nfd = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(result + "-01 00:00:00");
            flrStr = Global.simpleDateFormat14.format(nfd);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(List_Panel_Generic.this,
                    "The Year and Month you entered was not\n"
                    + "properly formatted. Please use the YYYY-MM\n"
                    + "format. For example: \"2015-08\"",
                    "Invalid Date", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The label changes before the reload starts.
        jLDataFloor.setText("Records Reloading:");
        user.setDateFloor(flrStr);
        Data_Table.reloadJobsAndProjects(this);
    }

    /**
     * The dialog's constructor shows it modally, so the next line runs only after the dialog
     * closes. The configuration is reloaded only when its settings were saved.
     */
    public void configureList() {
        Configuration_Dialog d = new Configuration_Dialog();
        if (d.modified) {
            loadConfiguration();
        }
    }

    /**
     * Opens report.html, relative to the working directory, with the desktop's default
     * application. Any failure, including a missing file, is shown in a message.
     */
    public void printList() {
        try {
            Desktop.getDesktop().open(new File("report.html"));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(jBPrint, "An Exception occurred trying \nto open the Browser Window: \n" + e.getMessage());
        }
    }

    public void printReport(String reportName) {
        printReport(reportName, false, false);
    }

    /**
     * Uses headData and rowData from the most recent loadReportData, so a report must have been
     * built first. In the preview one always has been, because refreshReport builds the table when
     * the window opens. The output is the report name, a blank line, the header line, then one
     * line per report row.
     */
    public void openCSV(String reportName) {
        StringBuilder sb = new StringBuilder();
        sb.append(reportName).append("\n\n");
        sb.append(ExportConfiguration.makeCSVLine(new ArrayList(Arrays.asList(headData)), false, true));
        for (String[] next : rowData) {
            sb.append(ExportConfiguration.makeCSVLine(new ArrayList(Arrays.asList(next)), false, true));
        }

        writeAndOpenFile(sb.toString(), reportName, "csv");
    }

    /**
     * Asks P3Util for a writable file with this name and extension in the local temp folder and
     * marks it for deletion when the JVM exits. The content is written using the platform default
     * charset, and the file is opened with the desktop application for that extension. Any
     * failure, whether writing or opening, goes to an exception dialog instead of the caller.
     */
    public void writeAndOpenFile(String content, String fn, String ext) {
        try {
            File f = P3Util.getWritableFileInFolder(Data_Table.USER.getLocalTempDir(), fn, ext);
            f.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            byte[] contents = content.getBytes();
            bos.write(contents, 0, contents.length);
            bos.flush();
            bos.close();
            Desktop.getDesktop().open(f);
        } catch (Exception e) {
            new Exception_Dialog(Global.mainFrameHome, e, "List Panel: writing and opening a text file: " + fn + "." + ext);
        }
    }

    /**
     * Opens a modal preview sized to the main window. The Print_Dialog subclass rebuilds the
     * report in refreshReport from the list's current rows, so the output follows the current
     * filters and sorting. The flags and name are copied to final locals for use inside the
     * subclass.
     */
    public void printReport(final String reportName, final boolean includeSpecs, final boolean includeNotes) {
        final boolean incSpecs = includeSpecs;
        final boolean incNotes = includeNotes;
        final String rptName = reportName;
        Print_Dialog pd = new Print_Dialog(Global.mainFrameHome, 0) {

            @Override
            public void refreshReport() {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String timestamp = Global.simpleMySQLDateTimeFormat.format(new Date());
                // Spaces become underscores and colons become hyphens, because this document name
                // is later passed to writeAndOpenFile as a file name.
                timestamp = timestamp.replaceAll(" ", "_").replaceAll(":", "-");
                page = new P3HTML.WebPageDocument(rptName + timestamp);
                page.addContent(List_Panel_Generic.this.getReportTable(incSpecs, incNotes));
                page.setToWidePage(true);
                docViewerPanel.docPage = page;
                docViewerPanel.loadHTML(page.getXML());
                docViewerPanel.setDocumentName(rptName + timestamp);
                setCursor(Cursor.getDefaultCursor());
            }

            @Override
            public void sendEmail() {
                // A PDF is sent only when the user's job report license check passes.
                if (List_Panel_Generic.this.user.jobReportLicenseCheck(this)) {
                    docViewerPanel.makePDF(false, false, true, null, 0, page, "");
                }
            }

            // Removes any listeners the CSV and spreadsheet buttons already had before adding this
            // panel's own, so each click runs only one export. The spreadsheet file is the report
            // table's HTML markup saved with an xls extension. The left box is then hidden,
            // landscape mode and one zoom step are set, and the report is built.
            @Override
            public void openedWindow() {
                super.openedWindow();
                docViewerPanel.dataFile = null;
                docViewerPanel.jBCSV.setVisible(true);
                ActionListener[] alcsv = docViewerPanel.jBCSV.getActionListeners();
                for (ActionListener next : alcsv) {
                    docViewerPanel.jBCSV.removeActionListener(next);
                }
                docViewerPanel.jBCSV.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        List_Panel_Generic.this.openCSV(docViewerPanel.getDocumentName());
                    }
                });
                docViewerPanel.jBSpreadsheet.setVisible(true);
                ActionListener[] alssh = docViewerPanel.jBSpreadsheet.getActionListeners();
                for (ActionListener next : alssh) {
                    docViewerPanel.jBSpreadsheet.removeActionListener(next);
                }
                docViewerPanel.jBSpreadsheet.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        List_Panel_Generic.this.writeAndOpenFile(page.getContent().getXML(), docViewerPanel.getDocumentName(), "xls");
                    }
                });
                leftBox.setVisible(false);
                docViewerPanel.landscapeMode = true;
                docViewerPanel.zoomIn();
                refreshReport();
            }
        };
        pd.setTitle("Report Preview: " + rptName);
        pd.setSize(new Dimension(Global.mainFrameHome.getSize()));
        pd.setLocationRelativeTo(Global.mainFrameHome);
        pd.setModal(true);
        pd.setVisible(true);
    }

    /**
     * For example, five list columns with notes and specs give 5 + 1 + 7 = 13 columns: list
     * columns 0 to 4, notes at 5, and spec fields at 6 to 12. The added columns get blank
     * ColumnInfo objects, type 2 for the first spec column and type 0 for the rest, which are used
     * here only for cell styling.
     */
    private void loadReportData(boolean includeSpecs, boolean includeNotes) {
        Data_Table.refreshTodaysDate();
        int listCols = mltm.getColumnCount();
        int totalCols = listCols;
        if (includeNotes) {
            totalCols++;
        }
        if (includeSpecs) {
            totalCols += SPEC_COLUMN_LABELS.length;
        }
        columnInfos = new Data_Table.ColumnInfo[totalCols];
        headData = new String[totalCols];
        footData = new String[totalCols];
        rowData = new ArrayList();

        for (int c = 0; c < listCols; c++) {
            headData[c] = mltm.getColumnName(c);
            columnInfos[c] = dataSource.getColumnInfo(mltm.columnIndicies[c]);
        }

        if (includeNotes) {
            headData[listCols] = "Job Notes";
            columnInfos[listCols] = dataSource.new ColumnInfo(-1, -1, "", "", 0, false, false, false, false);
            // listCols moves past the notes column so the spec columns start after it.
            listCols++;
        }

        if (includeSpecs) {
            System.arraycopy(SPEC_COLUMN_LABELS, 0, headData, listCols, SPEC_COLUMN_LABELS.length);
            Data_Table.ColumnInfo ciText = dataSource.new ColumnInfo(-1, -1, "", "", 0, false, false, false, false);
            Data_Table.ColumnInfo ciInteger = dataSource.new ColumnInfo(-1, -1, "", "", 2, false, false, false, false);
            Data_Table.ColumnInfo[] specInfos = {ciInteger, ciText, ciText, ciText, ciText, ciText, ciText};
            System.arraycopy(specInfos, 0, columnInfos, listCols, specInfos.length);
        }
        loadRowData(includeSpecs, includeNotes);
    }

    /**
     * Each list row gives one output row, or one per spec row when specs are wanted and the record
     * has them. List values are read through mltm, so they follow the current filter and sort and
     * show "-" wherever getValueAt puts it. The record file is loaded only when notes or specs are
     * wanted; if loading fails, the extra cells stay null. For example, a record with three spec
     * rows gives three output rows, each repeating its list and notes cells.
     */
    private void loadRowData(boolean includeSpecs, boolean includeNotes) {
        for (int r = 0; r < mltm.getRowCount(); r++) {
            String[] listRow = new String[columnInfos.length];
            int jobCols = mltm.getColumnCount();
            for (int c = 0; c < jobCols; c++) {
                // Calling toString here means every list cell must be non-null.
                listRow[c] = mltm.getValueAt(r, c).toString();
            }
            if (!includeSpecs && !includeNotes) {
                rowData.add(listRow);
                continue;
            }
            Job_Record_Data jrd = getJob(mltm.getFileName(r));
            if (jrd == null) {
                rowData.add(listRow);
                continue;
            }
            if (includeNotes) {
                listRow[jobCols] = jrd.getStringValue("MYNOTE");
                jobCols++;
            }
            if (!includeSpecs) {
                rowData.add(listRow);
                continue;
            }
            ArrayList<String[]> specRows = jrd.getSpecDataArrayList();
            if (specRows == null || specRows.isEmpty()) {
                rowData.add(listRow);
                continue;
            }
            // jobCols already counts the notes column at this point, so the spec cells start after
            // it. Each spec row must hold at least seven entries.
            for (String[] specRow : specRows) {
                String[] comboRow = new String[columnInfos.length];
                System.arraycopy(listRow, 0, comboRow, 0, jobCols);
                System.arraycopy(specRow, 0, comboRow, jobCols, SPEC_COLUMN_LABELS.length);
                rowData.add(comboRow);
            }
        }
    }

    /**
     * Builds the data first, then one header row colored with the enterprise accent color and one
     * body row per rowData entry, each with the background returned by P3HTML.getNextColor. With
     * specs, the last header cell, the final spec column, gets a minimum width of 300 pixels.
     */
    public P3HTML.Table getReportTable(boolean includeSpecs, boolean includeNotes) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        loadReportData(includeSpecs, includeNotes);
        P3HTML.Table rptTable = new P3HTML.Table();
        rptTable.setStyle("font-size: 10pt; ");
        P3HTML.Row headRow = getReportRow(headData);
        rptTable.addHeadRow(headRow);
        headRow.setStyle("background-color: " + Data_User_Settings.getEnterpriseString("accent_color") + "; ");
        if (includeSpecs) {
            headRow.getLastCell().setStyle("min-width: 300px; ");
        }
        for (String[] nextRow : rowData) {
            P3HTML.Row next = getReportRow(nextRow);
            next.setStyle("background-color: " + P3HTML.getNextColor() + "; ");
            rptTable.addBodyRow(next);
        }
        setCursor(Cursor.getDefaultCursor());
        return rptTable;
    }

    /**
     * Returns null when the record file cannot be loaded; loadRowData then keeps the plain list
     * row.
     */
    private Job_Record_Data getJob(String fn) {
        Job_Record_Data job = new Job_Record_Data(fn, this);
        if (job.load_Job_Record_From_File(fn)) {
            return job;
        }
        return null;
    }

    /**
     * A null cell is shown as empty text. The style comes from the column's ColumnInfo and the raw
     * cell value, so the row cannot have more cells than columnInfos.
     */
    private P3HTML.Row getReportRow(String[] rowData) {
        P3HTML.Row newRow = new P3HTML.Row();
        for (int c = 0; c < rowData.length; c++) {
            String s = rowData[c];
            if (s == null) {
                s = "";
            }
            P3HTML.Cell cell = newRow.addCell(s);
            cell.setStyle(dataSource.getHTMLCellStyle(columnInfos[c], rowData[c]));
        }
        return newRow;
    }

    /**
     * Called on a SwingWorker thread, not the event thread, by the selection listener; this body
     * does nothing.
     */
    public void loadRecordSummaryForRow(int row) {
    }

    /**
     * Called on a double click in the list; this body does nothing.
     */
    public void openRecord() {
    }

    /**
     * Once the data source has loaded from file, the first refilter applies the default search
     * values before filtering.
     */
    public void reFilterAndSort() {
        if (dataSource.isLoadedFromFile() && !defaultsLoaded) {
            setDefaultSearch();
        }
        mltm.reFilterAndSort();
    }

    /**
     * Sets the field of fieldFilterA and runs its selection handler before setting the operator
     * and value. fieldFilterB uses the saved category or, when there is none, the column named
     * DefaultSearch. fieldFilterC goes to column index 2 with an empty value. The date range goes
     * to index 0, which reFilterAndSort treats as no date filter when deciding about the Reset
     * button.
     */
    public void setDefaultSearch() {
        try {
            jCBActive.setSelectedIndex(defaultActiveIndex);
            statusFilter.jCBFilterValue.setSelectedIndex(defaultStatus);
            fieldFilterA.setField(defaultFieldA);
            fieldFilterA.fieldSelectionChanged();
            fieldFilterA.setOperator(0);
            fieldFilterA.setValue(defaultValueA);
            if (defaultCategory == null) {
                fieldFilterB.setFieldOpVal(dataSource.getColumnInfo("DefaultSearch"), 0, "");
            } else {
                fieldFilterB.setFieldOpVal(defaultCategory, 0, "");
            }
            fieldFilterC.setFieldOpVal(2, 0, "");
            dateFilter.jCBDateSelector.setSelectedIndex(1);
            dateFilter.jCBRangeSelector.setSelectedIndex(0);
            defaultsLoaded = true;
        } catch (Exception e) {
            defaultsLoaded = true;
            new Exception_Dialog(Global.getParentWindow(this), e, "Setting Default Search Values");
        }
    }

    /**
     * Both setSize forms end in adjustForSize. Calling setSize(getSize()) is how other methods lay
     * the panel out again after searchHeight or the summary height changes.
     */
    @Override
    public void setSize(Dimension d) {
        setSize(d.width, d.height);
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        adjustForSize(w, h);
    }

    /**
     * The list gets whatever height is left between the search panel and the summary. For example,
     * with w 700, h 600, searchHeight 30 and summaryHeight 75, the list is 495 high at y 30. The
     * summary starts at y 525 and is 80 high, 5 pixels more than its reserved share.
     */
    private void adjustForSize(int w, int h) {
        int listHeight = h - searchHeight - lsc.summaryHeight;
        jSPML.setSize(w, listHeight);
        jPSearch.setSize(w, searchHeight);
        lsc.setSize(w, lsc.summaryHeight + 5);
        jPSearch.setLocation(0, 0);
        jSPML.setLocation(0, searchHeight);
        lsc.setLocation(0, searchHeight + listHeight);
    }

    /**
     * The label switches and the search panel height becomes 80 when expanded or 30 when
     * collapsed; setSize then lays the panel out again.
     */
    public void jTBSearchItemStateChanged() {
        if (!jTBSearch.isSelected()) {
            jTBSearch.setText("\u25B6");
            searchHeight = 30;
        } else {
            jTBSearch.setText("\u25BC");
            searchHeight = 80;
        }
        setSize(getSize());
    }

    /**
     * Shows whichever of dateFilter and fieldFilterC matches the selected radio button.
     * fieldFilterC's value is cleared when it has a field, and the date range is reset to index 0
     * either way, so the filter being hidden is left empty or at its first range.
     */
    public void jTBDateCatItemStateChanged() {
        if (jRBDate.isSelected()) {
            fieldFilterC.setVisible(false);
            if(fieldFilterC.getSelectedField() != null)
                fieldFilterC.setValue("");
            dateFilter.setVisible(true);
            dateFilter.jCBRangeSelector.setSelectedIndex(0);
        } else {
            fieldFilterC.setVisible(true);
            if(fieldFilterC.getSelectedField() != null)
                fieldFilterC.setValue("");
            dateFilter.setVisible(false);
            dateFilter.jCBRangeSelector.setSelectedIndex(0);
        }
        setSize(getSize());
    }

    /**
     * Row height is 2.4 times the font size, rounded: a 12 point font gives 28.8, so 29. The saved
     * column list replaces the defaults only when present, and prohibited columns are removed in
     * both cases. A new fltm is built from currentColumns, so the field list starts again from the
     * loaded layout.
     */
    public void loadConfiguration() {
        Font f = user.getFontRegular();
        jTMainList.setFont(f);
        jTMainList.setRowHeight((int) Math.round(f.getSize() * 2.4));
        jTMainList.getTableHeader().setFont(f.deriveFont(Font.BOLD, f.getSize()));
        currentColumns = defaultColumns;
        int[] savedCols = user.getListColumnFields(listName); // this is where the columns are read in. They are transfered into the fltm and below into the mltm
        int[] savedWidths = user.getListColumnWidths(listName);
        if (savedCols != null) {
            currentColumns = savedCols;
        }
        currentColumns = excludeProhibitedColumns(currentColumns);
        fltm = new FieldListTableModel();
        mltm.columnIndicies = currentColumns;
        mltm.fireTableStructureChanged();
        TableColumnModel cm = jTMainList.getColumnModel();
        for (int c = 0; c < mltm.getColumnCount(); c++) {
            // Widths come from the same save as the columns, one per column. Columns added in the
            // dialog are saved as -1 and so keep their default width.
            if (savedWidths != null && savedWidths[c] > 0) {
                cm.getColumn(c).setPreferredWidth(savedWidths[c]);
            }
            int dataTableCol = mltm.columnIndicies[c];
            String align = "LEFT";
            boolean tf = false;
            // Renderer choice: a type 11 column named Active gets the check box. Otherwise
            // DT_ALIGNMENT for the column's type picks right, center or left, and any lookup
            // failure leaves left alignment.
            try {
                Data_Table.ColumnInfo ci = dataSource.getColumnInfo(dataTableCol);
                if (ci.type == 11
                        && ci.name.equals("Active")) {
                    tf = true;
                }
                align = Data_Table.DT_ALIGNMENT[ci.type];
            } catch (Exception e) {
            }
            if (tf) {
                cm.getColumn(c).setCellRenderer(bCR);
            } else if (align.equals("RIGHT")) {
                cm.getColumn(c).setCellRenderer(rCR);
            } else if (align.equals("CENTER")) {
                cm.getColumn(c).setCellRenderer(cCR);
            } else {
                cm.getColumn(c).setCellRenderer(lCR);
            }
        }

        int[] sortFlds = user.getListSortFields(listName);
        boolean[] sortDirs = user.getListSortDirections(listName);
        // Sort fields are applied from the third to the first, so the first saved field is set
        // last. A saved direction of false makes a second setSortation call on the same column.
        if (sortFlds != null && sortDirs != null) {
            dataSource.setSortation(sortFlds[2]);
            if (sortDirs[2] == false) {
                dataSource.setSortation(sortFlds[2]);
            }
            dataSource.setSortation(sortFlds[1]);
            if (sortDirs[1] == false) {
                dataSource.setSortation(sortFlds[1]);
            }
            dataSource.setSortation(sortFlds[0]);
            if (sortDirs[0] == false) {
                dataSource.setSortation(sortFlds[0]);
            }
        }
        // Each saved value is parsed on its own. One that cannot be parsed keeps the current
        // default, except status, which falls back to defaultSystemStatus.
        ParseXML savedFilter = user.getListFilterSettings(listName);
        if (savedFilter != null && savedFilter.hasChildren()) {
            try {
                defaultFieldA = dataSource.getColumnInfo(Integer.parseInt(savedFilter.getValue1stSubNode("Field")));
            } catch (Exception e) {
            }
            defaultValueA = savedFilter.getValue1stSubNode("Value");
            try {
                defaultStatus = Integer.parseInt(savedFilter.getValue1stSubNode("Status"));
            } catch (Exception e) {
                defaultStatus = defaultSystemStatus;
            }
            try {
                defaultActiveIndex = Integer.parseInt(savedFilter.getValue1stSubNode("Active"));
            } catch (Exception e) {
            }
            try {
                defaultCategory = dataSource.getColumnInfo(Integer.parseInt(savedFilter.getValue1stSubNode("Category")));
            } catch (Exception e) {
            }
        }

        // For tables other than rate cards, users without the SeeAllJobs right have the primary
        // filter locked. The limit field indexes the primary search columns, and an out-of-range
        // index falls back to 0. Index 0 uses the user's email; any other index uses the
        // enterprise record's limit value. fieldFilterA is enabled only for users with the right.
        if (!Data_TableRateCards.class.isInstance(dataSource)) {
            if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "SeeAllJobs")) { // see only assigned jobs
                String limittype = user.getMyEnterpriseRecord().getValueOfFirstSubNode("LimitViewField");
                int type = P3Util.stringToInt(limittype);
                Data_Table.ColumnInfo[] cia = dataSource.getPrimarySearchColumns();
                if (type >= cia.length || type < 0) {
                    type = 0;  // email (user only as default)
                }
                defaultFieldA = cia[type];
                if (type == 0) {
                    defaultValueA = user.user_Email;
                } else {
                    defaultValueA = user.getMyEnterpriseRecord().getValueOfFirstSubNode("LimitViewValue");
                }
                fieldFilterA.setFieldOpVal(cia[type], 0, defaultValueA);
            }
            fieldFilterA.setEnabled(Data_Network.hasRight(user.getMyEnterpriseRecord(), "SeeAllJobs"));
        }
    }

    /**
     * Index 0 filters on Active, index 2 on Inactive, and index 1, All Records, adds no filter.
     */
    public void setActiveFilter() {
        int actSel = jCBActive.getSelectedIndex();
        if (actSel == 0) {
            dataSource.setStringFilter(dataSource.getColumnInfo("Active"), 0, "Active");
        }
        if (actSel == 2) {
            dataSource.setStringFilter(dataSource.getColumnInfo("Active"), 0, "Inactive");
        }
    }

    /**
     * Only the top of the row is checked. For example, with row height 24 and row 50, yloc is
     * 1200. With a visible rect at y 0 and height 400, 1200 is below the bottom, so rect.y becomes
     * 1200 - 200 = 1000 and the row sits near the middle. A row above the view becomes the top
     * edge.
     */
    public void adjustScrollingAsNecessary(int selRow) {
        Rectangle rect = jTMainList.getVisibleRect();
        int yloc = jTMainList.getRowHeight() * selRow;
        if (yloc < rect.y) {
            rect.y = yloc;
        }
        if (yloc > (rect.y + rect.height)) {
            rect.y = yloc - rect.height / 2;
        }
        jTMainList.scrollRectToVisible(rect);
    }

    /**
     * Called by reFilterAndSort after clearFilters; each control adds its own filter to
     * dataSource.
     */
    public void applyFilters() {
        dateFilter.setFilter();
        fieldFilterA.setFilter();
        fieldFilterB.setFilter();
        fieldFilterC.setFilter();
        statusFilter.setFilter();
        setActiveFilter();
    }

    /**
     * Drops every entry that matches any prohibited index and keeps the order otherwise. For
     * example, {0, 3, 5, 7} with prohibited {5} gives {0, 3, 7}. A null list, or no prohibited
     * columns, returns the input unchanged.
     */
    private int[] excludeProhibitedColumns(int[] defCols) {
        if (prohibitedColumns == null || defCols == null) {
            return defCols;
        }
        boolean keepit;
        int kept = 0;
        int[] goodones = new int[defCols.length];
        for (int dci = 0; dci < defCols.length; dci++) {
            keepit = true;
            for (int pci = 0; pci < prohibitedColumns.length; pci++) {
                if (defCols[dci] == prohibitedColumns[pci]) {
                    keepit = false;
                }
            }
            if (keepit) {
                goodones[kept++] = defCols[dci];
            }
        }
        int[] newDCL = new int[kept];
        System.arraycopy(goodones, 0, newDCL, 0, kept);
        return newDCL;
    }

    /**
     * Shows the data table's current result rows with only the selected columns, in display order.
     */
    public class MainListTableModel extends AbstractTableModel {

        /**
         * Maps each view position to a data table column; loadConfiguration replaces this array.
         */
        int[] columnIndicies = {0};
        /**
         * Set while a refilter runs so that nested calls return at once.
         */
        boolean adjusting = false;

        MainListTableModel() {
        }

        @Override
        public int getColumnCount() {
            return columnIndicies.length;
        }

        @Override
        public int getRowCount() {
            return dataSource.getRowCount();
        }

        @Override
        public String getColumnName(int col) {
            return dataSource.getColumnName(columnIndicies[col]);
        }

        /**
         * Takes the class of row 0's value, so it needs at least one row and a non-null first
         * value.
         */
        @Override
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * For a Data_TableJobs source, columns 23, 25, 27 and 29 show "-" when the raw value of
         * the next column (24, 26, 28 or 30) equals the given option string. Other sources and
         * columns pass the value through unchanged.
         */
        @Override
        public Object getValueAt(int row, int col) {
            int tableCol = columnIndicies[col];
            Object val = dataSource.getValueAt(row, tableCol);
            if (Data_TableJobs.class.isInstance(dataSource)) {
                Data_Table.ColumnInfo ci = dataSource.getColumnInfo(tableCol);
                if (ci.index == 23
                        && dataSource.getRawValueAt(row, 24).equals(Global.optsDateOC[1])) {
                    val = "-";
                }
                if (ci.index == 25
                        && dataSource.getRawValueAt(row, 26).equals(Global.optsDateAF[1])) {
                    val = "-";
                }
                if (ci.index == 27
                        && dataSource.getRawValueAt(row, 28).equals(Global.optsDateAF[1])) {
                    val = "-";
                }
                if (ci.index == 29
                        && dataSource.getRawValueAt(row, 30).equals(Global.optsDateAF[1])) {
                    val = "-";
                }
            }
            return val;
        }

        /**
         * Column 0 holds the record's file name, which selection tracking and report loading use.
         */
        public String getFileName(int row) {
            return dataSource.getValueAt(row, 0).toString();
        }

        /**
         * Counts positions while walking resultTable in iteration order, which must match the
         * grid's row order. Returns -1 when the name is not found or the walk throws.
         */
        public int getRowFor(String fn) {
            int r = 0;
            try {
                for (Data_Table_Row obj : dataSource.resultTable.values()) {
                    if (obj != null && obj.getVal(0).equals(fn)) {
                        return r;
                    }
                    r++;
                }
            } catch (Exception e) {
            }
            return -1;

        }

        /**
         * Returns without work while another refilter is running or while the data source refuses
         * filtering. Otherwise it clears and reapplies all filters, rebuilds the results,
         * refreshes the grid, and selects again the row of selectedFN if it is still in the
         * results.
         */
        public void reFilterAndSort() {
            try {
                if (adjusting) {
                    return;
                }
                if (!dataSource.okToFilter()) {
                    return;
                }
                adjusting = true;
                Data_Table.refreshTodaysDate();
                dataSource.clearFilters();
                applyFilters();
                dataSource.getResults();
                fireTableDataChanged();
                if (!selectedFN.isEmpty()) {
                    int r = mltm.getRowFor(selectedFN);
                    if (r > -1) {
                        jTMainList.setRowSelectionInterval(r, r);
                        adjustScrollingAsNecessary(r);
                    }
                }
                // For example, "Results: 12 of 340 Records" gives the filtered count over the
                // total table size.
                jLResults.setText("Results: " + dataSource.resultTable.size() + " of " + dataSource.table.size() + " Records");
                // The Reset button shows when any filter differs from its default: a visible
                // secondary filter with a value, a date range other than index 0, a status or
                // active index other than the default, or a primary value that differs.
                boolean vis = false;
                if (fieldFilterB.getSelectedField() != null && fieldFilterB.isVisible()
                        && !fieldFilterB.getSelectedValue().isEmpty()) {
                    vis = true;
                }
                if (fieldFilterC.getSelectedField() != null && fieldFilterC.isVisible()
                        && !fieldFilterC.getSelectedValue().isEmpty()) {
                    vis = true;
                }
                if (dateFilter.jCBRangeSelector.getSelectedIndex() != 0) {
                    vis = true;
                }
                if (statusFilter.jCBFilterValue.getSelectedIndex() != defaultStatus) {
                    vis = true;
                }
                if (jCBActive.getSelectedIndex() != defaultActiveIndex) {
                    vis = true;
                }
                if (!fieldFilterA.getSelectedValue().equals(defaultValueA)) {
                    vis = true;
                }
                // A changed primary field counts only when the operator is also not 0.
                if (fieldFilterA.getSelectedOperator() != 0
                        && fieldFilterA.getSelectedField() != defaultFieldA) {
                    vis = true;
                }
                jBClear.setVisible(vis);
            } catch (Exception e) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception refiltering list");
            }
            // The flag is cleared after the catch, so an exception does not block later refilters.
            adjusting = false;
        }
    }

    /**
     * A modal editor for the list's default search values and columns. modified becomes true only
     * when settings are saved, which is what configureList checks.
     */
    class Configuration_Dialog extends JDialog {

        Configuration_Panel mainPanel = new Configuration_Panel(this);
        JButton jBClose = new JButton("Save & Close");
        JMenuBar jmb = new JMenuBar();
        JMenu jmConfig = new JMenu("Configure");
        JMenuItem jmiReset = new JMenuItem("Reset Default Configuration");
        JMenuItem jmiCancel = new JMenuItem("Cancel Edits & Close");
        JMenuItem jmiClose = new JMenuItem("Save & Close");
        JMenu jmHelp = new JMenu("Help");
        JMenuItem jmiCL = new JMenuItem("Configuring the list");
        JMenuItem jmiEMS = new JMenuItem("Email P3Support");
        boolean modified = false;

        public Configuration_Dialog() {
            // Built non-modal, then set modal before setVisible, so the constructor blocks until
            // the dialog is hidden.
            super(Global.getParentFrame(jBPrint), false);
            super.setJMenuBar(jmb);
            jmb.setBackground(Global.colorMenuBar);
            jmb.add(jmConfig);
            jmConfig.add(jmiReset);
            jmConfig.add(jmiCancel);
            jmConfig.add(jmiClose);
            jmb.add(jmHelp);
            jmHelp.add(jmiCL);
            jmHelp.add(jmiEMS);
            jmb.add(Box.createHorizontalGlue());
            jmb.add(jBClose);
            jBClose.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    saveAndClose();
                }
            });
            // Resetting the configuration clicks both reset buttons in the panel, which only
            // changes the panel's controls until they are saved.
            jmiReset.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    mainPanel.jBResetFilter.doClick();
                    mainPanel.jBResetCols.doClick();
                }
            });
            jmiClose.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    saveAndClose();
                }
            });
            // Cancel closes without saving, so modified stays false and the list is not reloaded.
            jmiCancel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    closeDialog();
                }
            });
            jmiEMS.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Send_Email_Now_Dialog.sendSupportEmail(jBClose);
                }
            });
            jmiCL.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        BrowserLauncher.openURL(Global.helpURL + "ConfigureList");
                    } catch (Exception e1) {
                    }
                }
            });
            super.setTitle(listName + " Configuration");
            super.getContentPane().add(mainPanel);
            super.setSize(600, 440);
            super.setResizable(false);
            super.setLocationRelativeTo(Global.getParentFrame(jBPrint));
            super.setModal(true);
            super.setVisible(true);
        }

        public void saveAndClose() {
            saveConfiguration();
            closeDialog();
        }

        public void saveConfiguration() {
            mainPanel.saveSettings();
            modified = true;
        }

        /**
         * Hiding the dialog ends the modal wait inside the constructor.
         */
        public void closeDialog() {
            setVisible(false);
            setModal(false);
        }
    }

    /**
     * Edits copies of the list's defaults and its field list. saveSettings writes them to this
     * panel's fields and to the user settings file.
     */
    class Configuration_Panel extends JPanel {

        JPanel jPSearch = new JPanel(null);
        JLabel jLFilter = new JLabel("Configure Search Panel Default Settings");
        JLabel jLOwner = new JLabel("Primary Search", JLabel.RIGHT);
        JLabel jLActive = new JLabel("Active / Inactive", JLabel.RIGHT);
        JLabel jLCategory = new JLabel("Category Search Field", JLabel.RIGHT);
        Control_StatusFilter statusFilterSel = new Control_StatusFilter();
        JComboBox jCBFieldSel = new JComboBox();
        JComboBox jCBValueSel = new JComboBox();
        JComboBox jCBActive = new JComboBox(activeOpts);
        JComboBox jCBCategory = new JComboBox();
        JPanel jPColumns = new JPanel(null);
        JLabel jLList = new JLabel("Configure List Columns (listed in order of appearence)");
        /**
         * The table is built on the fltm that exists now; column edits change fltm.included
         * directly.
         */
        JTable jTList = new JTable(fltm);
        JScrollPane jSPList = new JScrollPane();
        JButton jBAdd = new JButton("Add");
        JButton jBRemove = new JButton("Remove");
        JButton jBUp = new JButton("Up");
        JButton jBDown = new JButton("Down");
        JButton jBResetFilter = new JButton("Reset Search");
        JButton jBResetCols = new JButton("Reset Columns");
        JLabel jLAdvice = new JLabel("Sorting and Column Widths");
        String advice = "Please note: when these settings are saved, the current list sortation and column width settings will also be saved.";
        JTextArea jTAAdvice = new JTextArea();

        public Configuration_Panel(RootPaneContainer parent) {
            super(null);
            Global.p3init(jPSearch, this, true, Global.D12B, 580, 155, 5, 5);
            Global.p3init(jLFilter, jPSearch, true, Global.D12B, 440, 20, 5, 5);
            Global.p3init(jLOwner, jPSearch, true, Global.D10P, 150, 20, 5, 55);
            Global.p3init(jLActive, jPSearch, true, Global.D10P, 150, 20, 5, 80);
            Global.p3init(jLCategory, jPSearch, true, Global.D10P, 150, 20, 5, 105);
            Global.p3init(statusFilterSel, jPSearch, true, Global.D10P, 200, 20, 110, 30);
            Global.p3init(jCBFieldSel, jPSearch, true, Global.D11B, 150, 20, 160, 55);
            Global.p3init(jCBValueSel, jPSearch, true, Global.D11B, 260, 20, 315, 55);
            Global.p3init(jCBActive, jPSearch, true, Global.D11B, 150, 20, 160, 80);
            Global.p3init(jCBCategory, jPSearch, true, Global.D11B, 150, 20, 160, 105);
            Global.p3init(jBResetFilter, jPSearch, true, Global.D11B, 150, 20, 160, 130);
            Global.p3init(jPColumns, this, true, Global.D12B, 580, 215, 5, 165);
            Global.p3init(jLList, jPColumns, true, Global.D12B, 310, 20, 5, 5);
            Global.p3init(jSPList, jPColumns, true, Global.D11P, 150, 180, 160, 30);
            Global.p3init(jTList, jSPList.getViewport(), true, Global.D11P, 150, 180, 160, 30);
            Global.p3init(jBAdd, jPColumns, true, Global.D12B, 150, 20, 5, 30);
            Global.p3init(jBRemove, jPColumns, true, Global.D12B, 150, 20, 5, 55);
            Global.p3init(jBUp, jPColumns, true, Global.D12B, 150, 20, 5, 80);
            Global.p3init(jBDown, jPColumns, true, Global.D12B, 150, 20, 5, 105);
            Global.p3init(jBResetCols, jPColumns, true, Global.D11B, 150, 20, 5, 155);
            Global.p3init(jLAdvice, jPColumns, true, Global.D12B, 240, 20, 315, 105);
            Global.p3init(jTAAdvice, jPColumns, true, Global.D12P, 240, 200, 315, 130);
            jPSearch.setBackground(Global.colorMenuBar);
            jPSearch.setBorder(Global.border);
            jPColumns.setBorder(Global.border);
            jTAAdvice.setText(advice);
            jTAAdvice.setWrapStyleWord(true);
            jTAAdvice.setLineWrap(true);
            jTAAdvice.setOpaque(false);
            jBAdd.setMargin(Global.MARGINS1);
            jBRemove.setMargin(Global.MARGINS1);
            jBUp.setMargin(Global.MARGINS1);
            jBDown.setMargin(Global.MARGINS1);
            jBResetCols.setMargin(Global.MARGINS1);
            jBResetFilter.setMargin(Global.MARGINS1);
            jBResetFilter.setToolTipText("Resets filters to original system default settings");
            jBResetCols.setToolTipText("Resets list to original system default settings.");
            jCBFieldSel.removeAllItems();
            for (Data_Table.ColumnInfo next : dataSource.getPrimarySearchColumns()) {
                jCBFieldSel.addItem(next);
            }
            // The status filter type is chosen by comparing table names: 0 for jobs, 1 for
            // projects, 2 for rate cards.
            if (dataSource.tableName.equals(prm.jobsTable.tableName)) {
                statusFilterSel.setFilterType(0);
            } else if (dataSource.tableName.equals(prm.projectsTable.tableName)) {
                statusFilterSel.setFilterType(1);
            } else if (dataSource.tableName.equals(Data_TableRateCards.get_Pointer().tableName)) {
                statusFilterSel.setFilterType(2);
            }
            DefaultComboBoxModel dcbm = new DefaultComboBoxModel(dataSource.getFilterOptions().toArray());
            jCBCategory.setModel(dcbm);
            jCBCategory.setSelectedIndex(0);
            statusFilterSel.jCBFilterValue.setSelectedIndex(defaultStatus);
            jCBFieldSel.setSelectedItem(defaultFieldA);
            // The value choices must be loaded for the default field before the default value can
            // be selected.
            adjustValueFilter();
            jCBValueSel.setSelectedItem(defaultValueA);
            jCBActive.setSelectedIndex(defaultActiveIndex);
            if (defaultCategory != null) {
                jCBCategory.setSelectedItem(defaultCategory);
            } else {
                jCBCategory.setSelectedIndex(0);
            }

            // Rate card tables skip this. For other tables, users without the SeeAllJobs right get
            // the limit field and value selected and both combos locked.
            if (Data_TableRateCards.class.isInstance(dataSource)) {
            } else if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "SeeAllJobs")) { // see only assigned jobs
                String limittype = user.getMyEnterpriseRecord().getValueOfFirstSubNode("LimitViewField");
                int type = P3Util.stringToInt(limittype);
                Data_Table.ColumnInfo[] cia = dataSource.getPrimarySearchColumns();
                if (type >= cia.length || type < 0) {
                    type = 0;  // email (user only as default)
                }
                jCBFieldSel.setSelectedItem(cia[type]);
                jCBValueSel.setSelectedItem(user.getMyEnterpriseRecord().getValueOfFirstSubNode("LimitViewValue"));
                jCBFieldSel.setEnabled(false);
                jCBValueSel.setEnabled(false);
            }

            jCBFieldSel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    adjustValueFilter();
                }
            });

            // The chosen column goes in above the selected row, or at the end when nothing is
            // selected, and the new entry is then selected.
            jBAdd.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Object[] opts = dataSource.columnList.values().toArray();
                    Object obj = JOptionPane.showInputDialog(jBAdd,
                            "Select a data column to Add", "Add New Column",
                            JOptionPane.WARNING_MESSAGE, null, opts, null);
                    if (obj == null) {
                        return;
                    }
                    int sel = jTList.getSelectedRow();
                    if (sel == -1) {
                        fltm.included.add(obj);
                        fltm.fireTableDataChanged();
                        sel = fltm.included.size() - 1;
                        jTList.setRowSelectionInterval(sel, sel);
                    } else {
                        fltm.included.add(sel, obj);
                        fltm.fireTableDataChanged();
                        jTList.setRowSelectionInterval(sel, sel);
                    }
                }
            });

            // After a removal the row above is selected; removing row 0 leaves nothing selected.
            jBRemove.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    int sel = jTList.getSelectedRow();
                    if (sel != -1) {
                        fltm.included.remove(sel);
                    }
                    fltm.fireTableDataChanged();
                    if (sel > 0) {
                        jTList.setRowSelectionInterval(sel - 1, sel - 1);
                    }
                }
            });

            // Swaps the selected entry with the one above it; the first row cannot move up.
            jBUp.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    int sel = jTList.getSelectedRow();
                    if (sel > 0) {
                        Object obj = fltm.included.remove(sel);
                        fltm.included.add(sel - 1, obj);
                        fltm.fireTableDataChanged();
                        jTList.setRowSelectionInterval(sel - 1, sel - 1);
                    }
                }
            });

            // Swaps the selected entry with the one below it; the last row cannot move down.
            jBDown.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    int sel = jTList.getSelectedRow();
                    if (sel != -1 && sel < fltm.included.size() - 1) {
                        Object obj = fltm.included.remove(sel);
                        fltm.included.add(sel + 1, obj);
                        fltm.fireTableDataChanged();
                        jTList.setRowSelectionInterval(sel + 1, sel + 1);
                    }
                }
            });

            // Rebuilds the field list from defaultColumns without removing prohibited columns.
            jBResetCols.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    fltm.included.clear();
                    for (int c = 0; c < defaultColumns.length; c++) {
                        fltm.included.add(dataSource.getColumnInfo(defaultColumns[c]));
                    }
                    fltm.fireTableDataChanged();
                }
            });

            // Puts the panel's search controls back to the system defaults: the default system
            // status, the Owner field, the user's email and Active Only.
            jBResetFilter.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    statusFilterSel.jCBFilterValue.setSelectedIndex(defaultSystemStatus);
                    jCBFieldSel.setSelectedItem(dataSource.getColumnInfo("Owner"));
                    jCBValueSel.setSelectedItem(user.user_Email);
                    jCBActive.setSelectedIndex(0);
                }
            });
        }

        /**
         * Loads the value choices for the selected field with "Show All" first. A null list leaves
         * the previous choices in place.
         */
        private void adjustValueFilter() {
            Data_Table.ColumnInfo ci = (Data_Table.ColumnInfo) jCBFieldSel.getSelectedItem();
            List filterSelections = dataSource.getFilterSelectionsList(ci);
            if (filterSelections == null) {
                return;
            }
            filterSelections.add(0, "Show All");
            jCBValueSel.setModel(new DefaultComboBoxModel(filterSelections.toArray()));
        }

        /**
         * Needs a selected value. A category at index 0 counts as no category and is saved as -1.
         * The sort and column layout are saved along with the filter, and then the settings file
         * is written.
         */
        public void saveSettings() {
            defaultStatus = statusFilterSel.jCBFilterValue.getSelectedIndex();
            defaultFieldA = (Data_Table.ColumnInfo) jCBFieldSel.getSelectedItem();
            defaultValueA = jCBValueSel.getSelectedItem().toString();
            defaultActiveIndex = jCBActive.getSelectedIndex();
            int catIndex = -1;
            if (jCBCategory.getSelectedIndex() > 0) {
                defaultCategory = (Data_Table.ColumnInfo) jCBCategory.getSelectedItem();
                catIndex = defaultCategory.getColumnIndex();
            } else {
                defaultCategory = null;
            }
            user.setListFilterSettings(listName, defaultFieldA.getColumnIndex(),
                    0, defaultValueA, defaultActiveIndex, defaultStatus,
                    catIndex);
            saveColumnInfo();
            saveSortation();
            user.save_User_Settings_File();
        }
    }

    /**
     * Saves the field list order with the current view widths. For example, with six entries and
     * four grid columns, the widths of positions 4 and 5 are -1, which loadConfiguration skips.
     */
    public void saveColumnInfo() {
        int colcount = fltm.included.size();
        int[] cl = new int[colcount];
        int[] cw = new int[colcount];
        TableColumnModel tcm = jTMainList.getColumnModel();
        Data_Table.ColumnInfo ci;
        for (int c = 0; c < colcount; c++) {
            ci = (Data_Table.ColumnInfo) fltm.included.get(c);
            cl[c] = ci.getColumnIndex();
            if (c < mltm.getColumnCount()) {
                cw[c] = tcm.getColumn(c).getWidth();
            } else {
                cw[c] = -1;
            }
        }
        currentColumns = cl;
        user.setListColumnSettings(listName, cl, cw);
    }

    // Stores the three sort columns and their directions in the user settings.
    public void saveSortation() {
        Data_Table.ColumnInfo[] cia = dataSource.sortColumns;
        boolean[] dirs = dataSource.sortDirections;
        // A slot with no sort column stays 0.
        int[] flds = new int[3];
        for (int i = 0; i < 3; i++) {
            if (cia[i] != null) {
                flds[i] = cia[i].getColumnIndex();
            }
        }
        user.setListSortSettings(listName, flds, dirs);
    }

    /**
     * Backs the dialog's one-column table. included holds ColumnInfo objects in display order,
     * built from currentColumns when the model is created.
     */
    class FieldListTableModel extends AbstractTableModel {

        ArrayList included = new ArrayList();
        String[] columnList = {"Column Name"};

        public FieldListTableModel() {
            for (int c = 0; c < currentColumns.length; c++) {
                included.add(dataSource.getColumnInfo(currentColumns[c]));
            }
        }

        @Override
        public Object getValueAt(int row, int col) {
            if (col == 0) {
                return ((Data_Table.ColumnInfo) included.get(row)).name;
            } else {
                return "";
            }
        }

        @Override
        public int getRowCount() {
            return included.size();
        }

        @Override
        public String getColumnName(int col) {
            return columnList[col];
        }

        @Override
        public int getColumnCount() {
            return columnList.length;
        }
    }

    /**
     * Renders a centered check box that is ticked when the value equals the configured string,
     * "Yes" here. It is opaque only when selected, so other rows show the table's background.
     */
    class BooleanCellRenderer extends JCheckBox implements TableCellRenderer {

        String checkedVal = "Yes";

        public BooleanCellRenderer(String checkedIfEqualTo) {
            super.setHorizontalAlignment(CENTER);
            super.setOpaque(true);
            checkedVal = checkedIfEqualTo;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setOpaque(true);
            } else {
                setBackground(table.getBackground());
                setOpaque(false);
            }
            setSelected(value.equals(checkedVal));
            return this;
        }
    }

    /**
     * Shows the item record's text for an item code, empty text for null or empty values, and "***
     * " plus the code when no record matches; stringCellRenderer highlights such a value. The
     * foreground is always black.
     */
    class ItemCellRenderer extends DefaultTableCellRenderer {

        Data_TableItems dti = null;

        public ItemCellRenderer() {
            dti = Data_TableItems.get_Pointer();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            c.setForeground(Color.BLACK);
            return c;
        }

        @Override
        public void setValue(Object value) {
            if (value == null || value.equals("")) {
                super.setValue("");
            } else {
                Data_Row_Item ci = dti.getItemRecord(value.toString());
                if (ci == null) {
                    super.setValue("*** " + value);
                    itemsListOutOfDate = true;
                } else {
                    super.setValue(ci.toString());
                }
            }
        }
    }

    /**
     * Skips coloring values of three characters or fewer, such as the "-" from getValueAt. It
     * parses the raw date column with simpleDateFormat14; a date before the start of today gets
     * the past due color, one after the end of today the future color, and a date within today
     * stays black. A parse failure only prints a line.
     */
    class DueDateCellRenderer extends DefaultTableCellRenderer {

        int datecol = 0;

        public DueDateCellRenderer(int dateField, int onoffField, String offString) {
            datecol = dateField;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            c.setForeground(Color.BLACK);
            if (value.toString().length() > 3) {
                try {
                    Date d = Global.simpleDateFormat14.parse(dataSource.getRawValueAt(row, datecol));
                    if (d.before(Data_Table.startOfDay.getTime())) {
                        c.setForeground(Global.pastDueColor);
                    }
                    if (d.after(Data_Table.endOfDay.getTime())) {
                        c.setForeground(Global.futureDueColor);
                    }
                } catch (Exception e) {
                    System.out.println("Date Rendering Parse Exception");
                }
            }
            return c;
        }
    }

    /**
     * Appending "000" turns a raw seconds count into milliseconds; for example "1234" becomes
     * 1234000. Only a positive result is formatted as a date-time; otherwise the value is shown as
     * it is.
     */
    class LastModCellRenderer extends DefaultTableCellRenderer {

        int datecol = 0;

        public LastModCellRenderer(int lastModField) {
            datecol = lastModField;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Long lv = P3Util.stringToLong(dataSource.getRawValueAt(row, datecol)
                    + "000");
            if (lv > 0) {
                value = Global.simpleMySQLDateTimeFormat.format(new Date(lv));
            }
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            return c;
        }
    }

    /**
     * Uses the given alignment with black text. Any value containing "***" gets the manual bid
     * background, with its own shade when selected; others use the table's normal colors.
     */
    class stringCellRenderer extends DefaultTableCellRenderer {

        public stringCellRenderer(int alignment) {
            super.setHorizontalAlignment(alignment);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            c.setForeground(Color.BLACK);
            if (value != null && value.toString().contains("***")) {
                if (isSelected) {
                    c.setBackground(Global.colorManualBidSelected);
                } else {
                    c.setBackground(Global.colorManualBid);
                }
            } else if (isSelected) {
                c.setBackground(table.getSelectionBackground());
            } else {
                c.setBackground(table.getBackground());
            }
            return c;
        }
    }

    /**
     * Centers the value. Any value containing "*" gets the manual bid background; selected rows
     * otherwise use Global.colorSelected, and other rows get a null background.
     */
    class BidCountCellRenderer extends DefaultTableCellRenderer {

        public BidCountCellRenderer() {
            super.setHorizontalAlignment(SwingConstants.CENTER);
            super.setForeground(Color.BLACK);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value.toString().contains("*")) {
                if (isSelected) {
                    c.setBackground(Global.colorManualBidSelected);
                } else {
                    c.setBackground(Global.colorManualBid);
                }
            } else if (isSelected) {
                c.setBackground(Global.colorSelected);
            } else {
                c.setBackground(null);
            }
            setValue(value);
            return c;
        }
    }

}
