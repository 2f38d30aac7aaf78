/*
 * Shows the shared paper price table in a modal dialog where the user can filter and sort it, see
 * a price for a typed quantity, and optionally choose a paper. Every filter control and the search
 * box call reFilterAndSort, which rebuilds the cascading combo lists and the result rows from
 * dtPapers. Selecting a row loads that paper into the summary panel, which recomputes the rate and
 * net price as the count changes. The constructor blocks in setVisible until Close or Select hides
 * the dialog, so callers read selectionMade and selectedPaper afterwards, and may then call
 * createJob to turn the choice into a saved, awarded order job. A menu item imports a supplier's
 * CSV price list, adding new rows and updating existing ones by SKU.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * The layout is absolute (null layout managers), so reSize recomputes panel sizes whenever the
 * window changes. The nested table model reads straight from dtPapers' current result array.
 */
public class Papers_List extends JDialog {

    /**
     * Shared paper table whose filter and sort state drives both the combo lists and the visible
     * rows.
     */
    Data_TablePapers dtPapers = Data_TablePapers.get_Pointer();
    /**
     * Smallest height and width that reSize lets the window take; the next two constants are the
     * fixed heights of the summary and search panels.
     */
    final static int MINH = 550;
    final static int MINW = 750;
    final static int SUMH = 115;
    final static int SCHH = 55;

    JMenuBar jmb = new JMenuBar();
    JMenu jmWin = new JMenu("Window");
    JMenuItem jmiClose = new JMenuItem("Close");
    JMenu jmUtil = new JMenu("Utilities");
    JMenuItem jmiImport = new JMenuItem("Import");

    JButton jBClose = new JButton("Close");
    PaperPriceTM tMPaperPrices = new PaperPriceTM();
    JTable jTPaperPrices = new JTable(tMPaperPrices);
    JScrollPane jSPMainList = new JScrollPane();
    
    JPanel jPSearch = new JPanel(null, true);
    JLabel jLSearch = new JLabel("Search", SwingConstants.LEFT);
    JLabel jLBasis = new JLabel("Basis Type / Weight", SwingConstants.CENTER);
    JLabel jLBrand = new JLabel("  Brand", SwingConstants.LEFT);
    JLabel jLCoating = new JLabel("  Coating", SwingConstants.LEFT);
    JLabel jLSize = new JLabel("  Size", SwingConstants.LEFT);
    JLabel jLXofY = new JLabel("", SwingConstants.RIGHT);
    
    JTextField jTFSearch = new JTextField();
    JComboBox  jCBBasisType = new JComboBox(Data_TablePapers.basisTypes);
    JComboBox  jCBCoating = new JComboBox(Data_TablePapers.coatingTypes);
    JComboBox  jCBBrand = new JComboBox();
    JComboBox  jCBBasisWT = new JComboBox();
    JComboBox  jCBSizes = new JComboBox();
    JButton  jBClear = new JButton("Clear");
    
    JPanel jPSummary = new JPanel(null, true);
    JTextArea jTAPaper = new JTextArea();
    Util_Quantity_Field jTFSheetCount = new Util_Quantity_Field();
    JLabel jLRate  = new JLabel("0", SwingConstants.RIGHT);
    JLabel jLPrice = new JLabel("0", SwingConstants.RIGHT);
    JLabel jLSheetCount = new JLabel("Enter number of ", SwingConstants.LEFT);
    JLabel jLRateLbl  = new JLabel("Cost per 1000 Sheets", SwingConstants.LEFT);
    JLabel jLPriceLbl = new JLabel("Net Price", SwingConstants.LEFT);
    JButton jBSelect = new JButton("Select");
    
    Data_User_Settings user = Data_User_Settings.get_Pointer();

    
    /**
     * Empty means no supplier restriction; otherwise setFilters limits rows to papers whose field
     * 21 equals this ID.
     */
    String supplierID = "";
    /**
     * Set while setFilters is rebuilding combo models and selections, so the action events those
     * changes fire do not start another filter pass.
     */
    boolean adjustingFilters = false;
    
    /**
     * Read by the caller after the modal dialog closes: true only when the Select/Order button
     * closed it.
     */
    boolean selectionMade = false;
    Data_Row_Paper selectedPaper = null;
    
    double[] costRates = new double[5];
    int[] quants = new int[5];
    int unitCount = 0;
    /**
     * Units per quoted rate, taken from field 24 of the selected paper; recalculatePrice divides
     * by it, so refreshPaperSummary must have set it first.
     */
    int uom = 0;
    double totalAmount = 0;
    double costRate = 0;

    static final int VIEW_MODE = 0;
    static final int SELECT_MODE = 1;
    static final int ORDER_MODE = 2;

    /**
     * selectionMode is one of the three mode constants, quantity seeds the count field, and
     * curPaper is the key looked up to preselect a row. The call does not return until the dialog
     * is hidden, because the dialog is modal and shown at the end.
     */
    public Papers_List(Window w, int selectionMode, String supplierID, int quantity, String curPaper) {
        super(w, "Paper Manager");

        this.supplierID = supplierID;

        this.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.setBorder(Global.border);
        jmb.setBorderPainted(true);
        jmb.add(jmWin);
        jmWin.add(jmiClose);
        jmb.add(jmUtil);
        jmUtil.add(jmiImport);
        jmb.add(Box.createHorizontalGlue());
        jmb.add(jBClose);

        Container cont = super.getContentPane();
        cont.setLayout(null);
        cont.setBackground(Color.WHITE);

        jLRate.setBorder(Global.border);
        jLPrice.setBorder(Global.border);
        jPSearch.setBorder(Global.border);
        jPSearch.setBackground(Global.colorSearch);
        jPSummary.setBorder(Global.border);
        jPSummary.setBackground(Global.colorMenuBar);
        jLRate.setBackground(Color.white);
        jLPrice.setBackground(Color.white);
        
        // Three stacked panels: search at the top, the list below it, and the summary; reSize
        // later overrides the list and summary sizes from the window size.
        Global.p3init(jPSearch   , cont, true, Global.D12B,  575, SCHH,   5,   5);
        Global.p3init(jSPMainList, cont, true, Global.D12B,  575, 120,   5, SCHH+10); // auto sized
        Global.p3init(jPSummary  , cont, true, Global.D12B,  575, 115,   5, 185);
        
        Global.p3init(jLSearch   , jPSearch, true, Global.D12B,      80,     20,   5,   5);
        Global.p3init(jLCoating  , jPSearch, true, Global.D10P,      85,     15,  85,  15);
        Global.p3init(jLBasis    , jPSearch, true, Global.D10P,     150,     15, 170,  15);
        Global.p3init(jLBrand    , jPSearch, true, Global.D10P,     200,     15, 320,  15);
        Global.p3init(jLSize     , jPSearch, true, Global.D10P,      60,     15, 520,  15);
        Global.p3init(jLXofY     , jPSearch, true, Global.D10B,     200,     10, 520,   5);
        Global.p3init(jTFSearch  , jPSearch, true, Global.D10B,      80,     21,   5,  30);
        Global.p3init(jCBCoating , jPSearch, true, Global.D10B,      85,     20,  85,  30);
        Global.p3init(jCBBasisType,jPSearch, true, Global.D10B,     100,     20, 170,  30);
        Global.p3init(jCBBasisWT , jPSearch, true, Global.D10B,      50,     20, 270,  30);
        Global.p3init(jCBBrand   , jPSearch, true, Global.D10B,     200,     20, 320,  30);
        Global.p3init(jCBSizes   , jPSearch, true, Global.D10B,     125,     20, 520,  30);
        Global.p3init(jBClear    , jPSearch, true, Global.D10B,      75,     20, 645,  30);

        Global.p3init(jTAPaper, jPSummary, true, Global.D10P, 400, 105,  5, 5);
        Global.p3init(jTFSheetCount, jPSummary, true, Global.D11B,  80, 20, 410,   5); 
        Global.p3init(jLSheetCount , jPSummary, true, Global.D10P, 200, 20, 495,   5);
        Global.p3init(jLRate     , jPSummary, true, Global.D11B,  80, 20, 410,  30);
        Global.p3init(jLRateLbl  , jPSummary, true, Global.D10P, 200, 20, 495,  30);
        Global.p3init(jLPrice    , jPSummary, true, Global.D11B,  80, 20, 410,  55);
        Global.p3init(jLPriceLbl , jPSummary, true, Global.D10P, 200, 20, 495,  55);
        Global.p3init(jBSelect, jPSummary, true, Global.D12B,      80, 25, 410,  80);

   // init tooltip text
        jTFSearch.setToolTipText("Text search all columns, can use multiple words.");
        jCBCoating.setToolTipText("Coating category search, narrows Brand, Basis and Size lists.");
        jCBBasisType.setToolTipText("Paper Basis Type search.");
        jCBBasisWT.setToolTipText("Paper Basis Weight search.");
        jCBBrand.setToolTipText("Brand search: will narrow Basis and Size lists.");
        jCBSizes.setToolTipText("Sheet or envelope size search.");

   // set special colors
        jLSearch.setForeground(Global.colorSearchText);
        jLCoating.setForeground(Global.colorSearchText);
        jLBasis.setForeground(Global.colorSearchText);
        jLBrand.setForeground(Global.colorSearchText);
        jLSize.setForeground(Global.colorSearchText);
        jLXofY.setForeground(Global.colorSearchText);

        jTAPaper.setBorder(Global.BORDERS);
        jTAPaper.setMargin(Global.MARGINS2);
        
        // init main list
        jSPMainList.getViewport().add(jTPaperPrices);
        // Column resizing is off and both scroll bars always show, so the fixed column widths set
        // below are kept and wide tables scroll sideways.
        jSPMainList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jSPMainList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jTPaperPrices.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        ((DefaultComboBoxModel)jCBCoating.getModel()).insertElementAt("", 0);
        
        // Each column gets its width as both preferred and minimum size, and a renderer chosen by
        // the data type of its mapped field.
        TableColumnModel tcmPP = jTPaperPrices.getColumnModel();
        for (int i = 0; i < tMPaperPrices.getColumnCount(); i++) {
            int width = tMPaperPrices.columnWidths[i];
            tcmPP.getColumn(i).setPreferredWidth(width);
            tcmPP.getColumn(i).setMinWidth(width);
            tcmPP.getColumn(i).setCellRenderer(Data_Table.RENDERERS[tMPaperPrices.fieldInfos[i].type]);
        }
        for (int i = 0; i < tMPaperPrices.getColumnCount(); i++) {
            int width = tMPaperPrices.columnWidths[i];
            tcmPP.getColumn(i).setPreferredWidth(width);
            tcmPP.getColumn(i).setMinWidth(width);
        }
        jTPaperPrices.setFont(Global.D11P);
        jTPaperPrices.setVisible(true);
        
        // Clicking a header sorts by the field behind that column. getColumnIndexAtX gives -1
        // outside all columns, and convertColumnIndexToModel passes negative indexes through, so
        // the check below skips such clicks.
        jTPaperPrices.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 0) {
                    int viewColumn = jTPaperPrices.getColumnModel().getColumnIndexAtX(e.getX());
                    int column = jTPaperPrices.convertColumnIndexToModel(viewColumn);
                    if (column != -1) {
                        dtPapers.setSortation(tMPaperPrices.fields[column]);
                        tMPaperPrices.reFilterAndSort();
                    }
                }
            }
        });
        jTPaperPrices.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
            }
        });

        ListSelectionModel rowSM = jTPaperPrices.getSelectionModel();
        // Row clicks are turned into a summary refresh; an emptied selection leaves the summary as
        // it was.
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (lsm.isSelectionEmpty()) {
                } else {
                    // The view row is used directly as an index into the result set because the
                    // table has no row sorter, so view and model rows match.
                    int selectedRow = jTPaperPrices.getSelectedRow();
                    Data_Row_Paper paper = null;
                    if (selectedRow >= 0) 
                       paper = dtPapers.getPaperRecord(selectedRow);
                    refreshPaperSummary(paper);
                }
            }
        });

    // listeners   
        jmiImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importList();
            }
        });

        // Each filter combo triggers a full refilter, which also reshapes the other combos' lists.
        jCBBasisType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               tMPaperPrices.reFilterAndSort();
            }
        });

        jCBBasisWT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               tMPaperPrices.reFilterAndSort();
            }
        });

        jCBBrand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               tMPaperPrices.reFilterAndSort();
            }
        });

        jCBCoating.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               tMPaperPrices.reFilterAndSort();
            }
        });

        jCBSizes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               tMPaperPrices.reFilterAndSort();
            }
        });

        // Refiltering on key release runs after the typed character is in the field, so the search
        // uses the current text on every keystroke.
        jTFSearch.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
               tMPaperPrices.reFilterAndSort();
            }
        });

        jTFSheetCount.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            // The price follows each keystroke in the count field.
            public void keyReleased(KeyEvent e) {
               recalculatePrice();
            }
        });
        
        // Both close paths clear selectionMade, so a caller sees no choice even if a row was
        // highlighted.
        jmiClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectionMade = false;
                closeWindow();
            }
        });
        
        jBClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectionMade = false;
                closeWindow();
            }
        });

        // Hiding the dialog releases the blocked constructor with selectionMade set.
        jBSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectionMade = true;
                closeWindow();
            }
        });

        // Resets every filter to blank, which setFilter treats as unfiltered, then drops the row
        // selection and empties the summary.
        jBClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // clear value in main search text box
                jTFSearch.setText("");

              // clear all combo box Values    
                jCBCoating.setSelectedItem("");
                jCBBrand.setSelectedItem("");
                jCBBasisWT.setSelectedItem("");
                jCBBasisType.setSelectedItem("");
                jCBSizes.setSelectedItem("");
                
             // update results
                tMPaperPrices.reFilterAndSort();
                jTPaperPrices.clearSelection();
                selectedPaper = null;
                refreshPaperSummary(null);
            }
        });
        
        // Only resizes matter; the other component events are ignored.
        super.addComponentListener(new ComponentListener() {
            public void componentMoved(ComponentEvent i_e) { }
            public void componentResized(ComponentEvent i_e) { reSize(); }
            public void componentShown(ComponentEvent i_e) { }
            public void componentHidden(ComponentEvent i_e) { }
        });

        // Three sort fields are set in turn before the first filter pass, so the initial list
        // already comes out ordered.
        dtPapers.setSortation(14);
        dtPapers.setSortation(36);
        dtPapers.setSortation(3);
                
     // set initial values
        jBClear.doClick();
        jTFSheetCount.setValue(quantity);
        selectedPaper = dtPapers.getPaperRecord(curPaper);
        // Highlights the preselected paper's row, which also fires the selection listener and
        // fills the summary with the given quantity.
        scrollToSelectedSheet();
        setSelectionMode(selectionMode);
 
     // size and display window
        super.setSize(Global.mainFrameHome.getSize());
        super.setLocationRelativeTo(w);
        super.setResizable(true);
        super.setModal(true);
        // Blocks here until closeWindow hides the dialog.
        super.setVisible(true);
    }

    /**
     * Sizes below the minimum are raised before layout, and the window is set to the clamped size.
     * Example: resizing to 800x600 gives panels 775 wide, a list 600-90-55-115 = 340 tall, and the
     * summary at y = 600-75-115 = 410; a 700x500 request becomes 750x550 with a 290-tall list.
     */
    public void reSize() {
        Dimension d = this.getSize();
        if (d.height < MINH) {
            d.height = MINH;
        }
        if (d.width < MINW) {
            d.width = MINW;
        }
        jPSummary.setSize(d.width - 25, SUMH);
        jSPMainList.setSize(d.width - 25, d.height - 90 - SCHH - SUMH);
        jPSearch.setSize(d.width - 25, SCHH);
        jPSummary.setLocation(5, d.height - 75 - SUMH);
        super.setSize(d);
    }

    /** Scrolls the table so that the given row is visible.
     @param selRow index of the row to bring into view
     */
    public void adjustScrollingAsNecessary(int selRow) {
        Rectangle rect = this.jTPaperPrices.getVisibleRect();
        // Assumes every row has the same height, so a row's top edge is its index times that
        // height.
        int yloc = this.jTPaperPrices.getRowHeight() * selRow;
        // A row above the view moves the view up so the row sits at the top.
        if (yloc < rect.y) {
            rect.y = yloc;
        }
        // A row below the view centres it. Example: row height 16, row 50 gives y = 800; with a
        // view at y 0 and 300 high, the view moves to y = 800-150 = 650.
        if (yloc > rect.y + rect.height) {
            rect.y = yloc - (rect.height / 2);
        }
        this.jTPaperPrices.scrollRectToVisible(rect);
    }

    /** Selects and scrolls to the row of the currently selected paper. */
    private void scrollToSelectedSheet() {
        if (selectedPaper == null)
            return;
        // Matches on field 0, the record key, so a fresh copy of the same paper still finds its
        // row.
        String target = selectedPaper.getVal(0);
        
        // The row index is the position in resultTable's iteration order, which is taken to match
        // the order the table model shows.
        int selRow = 0;
        for (Data_Table_Row next : dtPapers.resultTable.values()) {
            if (next != null && target.equals(next.getVal(0))) {
                jTPaperPrices.setRowSelectionInterval(selRow, selRow);
                adjustScrollingAsNecessary(selRow);
                break;
            }
            selRow++;
        }
    }

    /**
     * Needs a selected paper and a uom set by refreshPaperSummary. The rate comes from the paper's
     * price breaks for the typed count, and the net price is rate times count over uom. Example:
     * 2500 sheets at 40.00 per 1000 gives 40 * 2500 / 1000 = 100.00.
     */
    public void recalculatePrice() {
        if (selectedPaper== null)
            return;
        // A blank or non-numeric count is converted by stringToInt rather than parsed directly.
        unitCount = P3Util.stringToInt(jTFSheetCount.getText());
        costRate = selectedPaper.getPriceFor(unitCount);
        totalAmount = (costRate * unitCount) / uom;
        jLRate.setText(Global.cpuFormat.format(costRate));
        jLPrice.setText(Global.moneyFormat.format(totalAmount));
    }

    /**
     * Keeps the given paper as the current choice; null blanks the summary, while a paper rebuilds
     * the labels from its stock type and field 24 and then reprices.
     */
    public void refreshPaperSummary(Data_Row_Paper paper) {
        selectedPaper = paper;
        if (paper == null) {
            jTAPaper.setText("");
            jLRateLbl.setText("");
            jLRate.setText("");
            jLPrice.setText("");
        } else {
            jTAPaper.setText(paper.getProfileText());
            uom = P3Util.stringToInt(paper.getVal(24));
            String stockTypeLabel = getStockTypeLabel(paper.getVal(17));
            String sclbl = "Enter " + stockTypeLabel + " Count";
            jLSheetCount.setText(sclbl);
            String uomlbl = "Cost per " + paper.getVal(24) + " " + stockTypeLabel;
            // The plural is added only for a uom above 1, so a uom of 1000 sheets reads "Cost per
            // 1000 Sheets".
            if (uom > 1)
                uomlbl += "s";
            jLRateLbl.setText(uomlbl);
            recalculatePrice();
        }
    }

    /**
     * Maps the stock type code to a word for labels; any code other than S, E or R reads as Unit.
     */
    private String getStockTypeLabel(String s) {
        if (s.equals("S")) return "Sheet";
        if (s.equals("E")) return "Envelope";
        if (s.equals("R")) return "Pound";
        if (s.equals("O")) return "Unit";
        return "Unit";
    }

    /**
     * View mode hides the button, order mode keeps it visible but relabels it, and any other value
     * leaves the default visible Select button.
     */
    private void setSelectionMode(int mode) {
        if (mode == VIEW_MODE) {
            jBSelect.setVisible(false);
        }
        if (mode == SELECT_MODE) {
            jBSelect.setVisible(true);
        }
        if (mode == ORDER_MODE) {
            jBSelect.setVisible(true);
            jBSelect.setText("Order");
        }
    }
    
    private void closeWindow() {
        // Hiding a modal dialog returns control to the code that showed it; modal is cleared so a
        // later show is not modal.
        this.setVisible(false);
        this.setModal(false);
    }

    /**
     * Create and save a new job ordering the selected paper from its supplier.
     */
    public Job_Record_Data createJob() {
        Job_Record_Data newJob = null;

        if (selectedPaper == null)
            return newJob;
       
        String supID = selectedPaper.getVal(21);
        Data_Row_Supplier selSup = Data_TableSuppliers.get_Pointer().getSupplierRecordByID(supID);
        if (selSup == null) {
            JOptionPane.showMessageDialog(this, "Supplier not found in list.");
            return newJob;
        }

        // The job must be initialised and have a file name before it is locked and filled.
        newJob = new Job_Record_Data("", this);
        newJob.add_Component();
        newJob.init_new_job("");
        String jfname = newJob.createNewJobFileName();
        if (jfname.equals("")) {
           JOptionPane.showMessageDialog(this, "Could not create new Job File", "Create Job Failure", JOptionPane.ERROR_MESSAGE);
           newJob = null;
           return newJob;
        }
        if (!newJob.lock()) {
           JOptionPane.showMessageDialog(this, "Could not lock the new Job File", "Job Locking Failure", JOptionPane.ERROR_MESSAGE);
           newJob = null;
           return newJob;
        }

        // The new history entry goes in front of any existing history text.
        newJob.job_Record.setValue("PRJDESC", "Paper Order: " + user.getCurrentDateString());
        String message = "Paper Order Created \nBy: " + user.user_Email + "\nOn: " + user.getCurrentDateTimeString() + "\n\n";
	newJob.job_Record.setValue("HISTORY", message + newJob.job_Record.getStringValue("HISTORY"));

        newJob.job_Record.setValue("BSPEC", "");
        newJob.setSpecType("flexi");                         //set the new type
        // The quote matrix gets a single quantity row holding the typed count and no rows in vtm;
        // it is stored in the record and then locked with the current time in milliseconds as
        // text.
        newJob.dataRFQMatrix.qtm.setNumRows(1);
        newJob.dataRFQMatrix.qtm.setValueAt(jTFSheetCount.getText(), 0, 0);
        newJob.dataRFQMatrix.vtm.setNumRows(0);
        newJob.job_Record.setValue("PRICEMATRIX", newJob.dataRFQMatrix.getNodes());
        newJob.job_Record.setValue("XNEEDQDATE",new Byte("1"));
        newJob.job_Record.setValue("XTOPRNDATE",new Byte("1"));
        newJob.job_Record.setValue("XPROOFDATE",new Byte("1"));
        newJob.job_Record.setValue("JOBSTATUS", new Byte("2"));

        newJob.dataRFQMatrix.lockMatrix(Calendar.getInstance().getTimeInMillis() + "");

        // A bid from the paper's supplier is built on the same matrix, given an index unique
        // within the job's bidders, added, and marked awarded.
        Data_RFQ_Bid newBid = new Data_RFQ_Bid(null, newJob);
        newBid.setSupplier(selSup);
        try {
          newBid.setMatrix(newJob.dataRFQMatrix);
        } catch (Exception e) {}

        String index = newBid.setNewUniqueIndex(newJob.bidder_List);
        if (index == null) {
          JOptionPane.showMessageDialog(Global.mainApplicationPanel, "Could not create a new bid record.", "Bid Creation Error", JOptionPane.ERROR_MESSAGE);
          newJob = null;
          return newJob;
        }
        newJob.bidder_List.add(newBid);
        newBid.setbyteValue("BDAWARD", (byte)1);
        newJob.logHistoryEntry("Job Awarded To: " + newBid.toString() + "\n");

        // The order data is a small XML tree ORDDATA > POItems > POItem whose item fields are
        // copied from the count field and the summary labels as shown.
        ParseXML orderdata = new ParseXML("ORDDATA");
        newJob.job_Record.setValue("ORDDATA", orderdata);
        ParseXML poitems = new ParseXML("POItems");
        orderdata.addSubNode(poitems);
        ParseXML newPOI = new ParseXML("POItem");
        poitems.addSubNode(newPOI);

        newPOI.setFirstSubNode("Quantity", jTFSheetCount.getText());
        newPOI.setFirstSubNode("Description", selectedPaper.getPaperSpecText());
        newPOI.setFirstSubNode("UnitPrice", jLRate.getText());
        newPOI.setFirstSubNode("Price", jLPrice.getText());
        newPOI.setFirstSubNode("UnitRate", "per thousand");

        newJob.job_Record.setValue("ORDDATA", orderdata);
        // The formatted label and count text is passed through cleanNumberString before it is
        // stored as the numeric order price and quantity.
        newJob.job_Record.setValue("ORDPRICE", P3Util.cleanNumberString(jLPrice.getText()));
        newJob.job_Record.setValue("ORDQUANT", P3Util.cleanNumberString(jTFSheetCount.getText()));

        // Saving and adding the job to the job list happen while the lock is held; unlocking comes
        // last.
        newJob.save_Job_Record_File();
        Data_TableJobs.get_Pointer().scanInJob(newJob);    // the job list shows the new job
        newJob.unlock();
        return newJob;
    }

    private void importList() {
        int importAdds = 0;
        int importUpdates = 0;
        int importErrors = 0;
        int importSkips = 0;
        Object sup;
        ArrayList<String> rows = new ArrayList<String>();

        // The sorted set starts with a blank entry so the picker offers a no-supplier choice; the
        // suppliers come from the supplier table filtered on its field 17 against "paper".
        TreeSet supList = new TreeSet();
        supList.add("");
        Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();
        dts.clearFilters();
        dts.setStringFilter(dts.getColumnInfo(17), 0, "paper");
        dts.getResults();
        supList.addAll(dts.resultTable.values());
        
        sup = JOptionPane.showInputDialog(this.rootPane,
                    "Please Select a Supplier",
                    "Supplier Selector",
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    supList.toArray(),
                    "");
        // Cancel returns null; the blank entry or any value that is not a supplier record also
        // ends the import.
        if (sup == null)
            return;
         
        if (sup == "") {
            return;
        }

     // in case they change to another combo box type.  we know what we selected    
        if (!Data_Row_Supplier.class.isInstance(sup)) {
            return;
        }

        // Anything but the Yes answer, which is 0, abandons the import.
        if (0 != JOptionPane.showConfirmDialog(this.rootPane, 
               "You selected: " + sup.toString() + "\nWould you like to proceed?",
                "Confirm Supplier", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
            return ;
        }
        
        // The paper table is locked for the whole import; the finally block always unlocks it and
        // shows the counts, even when the user cancels the file chooser or an exception is logged.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            dtPapers.lockAndLoad();

        // maps each record field to a column of the file; -1 marks a field not supplied by the file
            int[] colmap = {-1, -1, -1, 3, 20, 22, 31, 35, 36, 37, 33, 6, 28, 29, 2, 7, 30, 4, 8, -1, -1, -1, 1, -1, 5,
                    27, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

            JFileChooser jfc = new JFileChooser("");
            jfc.setSize(500, 300);
            jfc.setDialogTitle("Select File To Import");
            jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            jfc.setSelectedFile(new File(System.getProperty("user.home") + System.getProperty("file.separator")));
            jfc.setApproveButtonText("Import");

            int choice = jfc.showOpenDialog(this);
            if (choice != JFileChooser.APPROVE_OPTION) {
                return;
            }
       
            // The chosen file is read whole, every line-ending style is normalised to newline, and
            // the text is split into rows; row 0 is treated as a header and skipped.
            Virtualfile source = new Virtualfile(10, jfc.getSelectedFile().getName());
            source.setLocalFolder(jfc.getSelectedFile().getParentFile());
            String contents = source.readString();
            contents = contents.replace("\r\n", "\n").replace('\r', '\n');
            char delimiter = '\n';
            rows = ExportConfiguration.splitCSVLine(contents, delimiter, false, false);
            for (int r = 1; r < rows.size(); r++) {
                String s = rows.get(r);
                // Each row is split on commas and mapped through colmap: record field i takes file
                // column colmap[i], and a -1 or a column past the end of the row gives an empty
                // value. Example: field 4 takes column 20, while fields 0 to 2 stay empty.
                ArrayList<String> elements = ExportConfiguration.splitCSVLine(s, ',', true, true);
                Data_Row_Paper newRec = new Data_Row_Paper(dtPapers, "");
                for (int i = 0; i < colmap.length; i++) {
                    int srcPosition = colmap[i];
                    if (elements.size() <= srcPosition || srcPosition <= -1)
                       newRec.setValue(i, "");
                    else
                       newRec.setValue(i, elements.get(srcPosition));
                }

             // only sheet and envelope stock types are imported
                if (newRec.getValue(17).equals("E"))
                    newRec.setValue(14, "Env: " + elements.get(9));
                else if (!newRec.getValue(17).equals("S")) {
                    // Rows whose field 17 is neither S nor E are counted as skipped and not
                    // stored.
                    System.out.println("Record Skipped: Stock Type: '" + newRec.getValue(17) + "'");
                    importSkips++;
                    continue;
                }


             // set others missing info
                newRec.setValue(20, ((Data_Row_Supplier) sup).getVal(2));
                newRec.setValue(21, ((Data_Row_Supplier) sup).getVal(0));
                newRec.setValue(23, user.currency);
                
                int basisType = P3Util.stringToInt(newRec.getValue(12));
                int basisWeight = P3Util.stringToInt(newRec.getValue(11));
                
                // Field 19 is the basis weight times the conversion factor for the record's basis
                // type, formatted with mweightFormat.
                newRec.setValue(19, Global.mweightFormat.format(basisWeight * Data_TablePapers.gsmConversions[basisType]));

             // does this record exist in the file already?
                ArrayList<Data_Table_Row> matches = dtPapers.getMatchingRecords(22, newRec.getValue(22));
                if (matches.isEmpty()) {
                    newRec = (Data_Row_Paper)dtPapers.createNewRecord(newRec.getMyTDTRow());
                    dtPapers.addRecord(newRec);
                    if (newRec != null)
                      importAdds++;
                    else
                      importErrors++;
                } else {
                    // Only the first match is updated; fields from 2 up to writeFieldCount are
                    // overwritten only where the import has a non-empty value, so the old key and
                    // blank imported cells keep their old values.
                    Data_Table_Row oldRec = matches.get(0);
                           
                 // copy the new values over top of the old ones
                    for (int i = 2; i < dtPapers.writeFieldCount; i++) {
                        String newVal = newRec.getValue(i);
                        if (!newVal.isEmpty()) {
                            oldRec.setValue(i, newVal);
                        }
                    }         // end of for each element in new record
                    dtPapers.table.put((String)oldRec.getValue(0), oldRec);
                    oldRec.saveRecordToFile();    // the new values are kept in the table file too
                    importUpdates ++;
                }
            } // end of for each string in rows list

        } // end of try from import paper file
        catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Papers List Import Exception");
        } finally {
 
            dtPapers.unlockFile();
            JOptionPane.showMessageDialog(this.rootPane,
               "File Lines:" + rows.size()
                            + "\nAdded:" + importAdds 
                            + "\nUpdated:" + importUpdates
                            + "\nSkipped:" + importSkips
                            + "\nErrors:" + importErrors, "Paper Import Results",
                                                            JOptionPane.INFORMATION_MESSAGE);
            setCursor(Cursor.getDefaultCursor());
        }
    }
  
  
  
  /**
   * Table model over dtPapers' current results: each column shows the record field at the same
   * position in fields, and the filters are rebuilt from the dialog's controls.
   */
  class PaperPriceTM extends AbstractTableModel {

        String[] columnNames = {"SKU", "Supplier", "Brand", "Weight", "Color", "Finish", "Sheet Size", 
               "Quantity 1",  "Price 1", 
               "Quantity 2",  "Price 2", 
               "Quantity 3",  "Price 3", 
               "Quantity 4",  "Price 4", 
               "Quantity 5",  "Price 5"}; 
        int[] fields =  { 22, 20, 3, 36, 4, 5, 14, 
               31, 26, 
               32, 27, 
               33, 28, 
               34, 29, 
               35, 30}; 
        int[] columnWidths = {100, 120, 80, 60, 60, 60, 60,   60, 50, 60, 50, 60, 50, 60, 50, 60, 50, 60}; 
        Data_Table.ColumnInfo[] fieldInfos = new Data_Table.ColumnInfo[fields.length];

        /**
         * fieldInfos is filled in column order; its index advances only for fields other than -1.
         */
        private PaperPriceTM() {
            int i = 0;
            for (int next : fields) {
              if (next != -1)
                fieldInfos[i++] = dtPapers.getColumnInfo(next);
            }
        }
        
        /**
         * Does nothing while setFilters is already running, which stops combo updates inside it
         * from recursing. After filtering it refreshes the table, the "Showing X of Y" label and
         * the highlighted row.
         */
        public void reFilterAndSort() {
           if (adjustingFilters) return;
           dtPapers.clearFilters();
           setFilters();
           fireTableDataChanged();
           jLXofY.setText("Showing " + getRowCount() + " of " + dtPapers.table.size() + " records"); 
           scrollToSelectedSheet();
        }

        /**
         * Builds the filters as a cascade, rebuilding each combo list from the results of the
         * filters set so far and then adding that combo's own filter, so each list offers only
         * values that still have matches.
         */
        private void setFilters() {
        // the flag stops combo box changes made here from re-triggering the filtering
            adjustingFilters = true;
        // clear out what was there
             dtPapers.clearFilters();

        // narrow the brand list by coating and basis selections
            setFilter(6, 0, jCBCoating);
            // Brand list: rows narrowed by coating, basis type and basis weight.
            setFilter(12, 0, jCBBasisType);
            setFilter(11, 0, jCBBasisWT);
            dtPapers.getResults();
            
            setList(3, jCBBrand);
            // From here the filters restart from coating and brand, and basis type, basis weight
            // and size are then each listed and filtered in turn.
            dtPapers.clearFilters();
            setFilter(6, 0, jCBCoating);
            setFilter(3, 0, jCBBrand);
            dtPapers.getResults();
            
            setList(12, jCBBasisType);
            setFilter(12, 0, jCBBasisType);
            dtPapers.getResults();

            setList(11, jCBBasisWT);
            setFilter(11, 0, jCBBasisWT);
            dtPapers.getResults();
            
            setList(14, jCBSizes);
            setFilter(14, 0, jCBSizes);
            // The supplier limit is applied after the size list is built, so it narrows the rows
            // but not any of the combo lists.
            if (!supplierID.isEmpty()) {
              dtPapers.setStringFilter(dtPapers.getColumnInfo(21), 0, supplierID);
            }

         // set filters for text in jTFSearch 
            String search = jTFSearch.getText();
            // Each space-separated word adds its own filter matched against every displayed
            // column.
            String[] parts = search.split(" ");
            for (int i = 0; i < parts.length; i++) {
                String[] next = {parts[i].trim()};
                dtPapers.setOrArrayFilter(fieldInfos, 0, next);
            }

         // do the search against all rules
            dtPapers.getResults();

         // clear the flag
            adjustingFilters = false;
        }
        
        /**
         * A null or blank selection adds no filter, so the blank entry in each combo means any
         * value.
         */
        private void setFilter(int field, int oper, JComboBox comboBox) {
            Object selection = comboBox.getSelectedItem();
            if (selection != null && selection != "") {
                Data_Table.ColumnInfo ci = dtPapers.getColumnInfo(field);
                dtPapers.setStringFilter(ci, oper, selection.toString());
            }
        }

        /**
         * The list is replaced only when the current filters leave some results; otherwise the old
         * list stays. The previous choice is reselected, and if it is absent from the new list the
         * combo falls back to blank.
         */
        private void setList(int field, JComboBox comboBox) {
            Object currentval = comboBox.getSelectedItem();
            if (dtPapers.resultArray.length > 0) {
                // The values come back sorted in a TreeSet, and the added blank entry gives an
                // unfiltered choice.
                TreeSet newList = dtPapers.getColumnValueList(field, true);
                newList.add("");
                DefaultComboBoxModel newModel = new DefaultComboBoxModel(newList.toArray());
                comboBox.setModel(newModel);
                comboBox.setMaximumRowCount(25);
            }
            comboBox.setSelectedItem(currentval);
            if (comboBox.getSelectedIndex() == -1)
                comboBox.setSelectedItem("");
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public int getRowCount() {
            return dtPapers.resultArray.length;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public Class getColumnClass(int col) {
           // Fields of type 11 render as check boxes.
           if (fieldInfos[col].type == 11)
              return Boolean.class;
           return String.class;
        }

        public Object getValueAt(int row, int col) {
            // Type 11 values are stored as text; only the exact string "No" becomes false, and any
            // other text becomes true.
            if (fieldInfos[col] != null && fieldInfos[col].type == 11) {
                String val = (String)dtPapers.getValueAt(row, fields[col]);
                if (!val.equals("No"))
                    return Boolean.TRUE;
                else
                    return Boolean.FALSE;
            }
            return dtPapers.getValueAt(row, fields[col]);
        }
    }
}
