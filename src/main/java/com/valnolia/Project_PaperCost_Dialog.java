/*
 * Edits one paper-cost calculator line of a proposal item in a modal dialog and feeds every change
 * back into that item's totals. The constructor takes the calculator and shared renderers from the
 * parent item dialog. It builds a paper specification panel, a grid bound to the calculator's
 * table model, and an optional grid of bids read from a job. It then runs loadData and
 * recalculateTotals before showing itself. The calculator's node parameters hold the dialog's
 * stored state: saveData copies the widgets into them, and loadData copies them back. Paper picked
 * from the papers list, or a value copied from a bid, is written into those same parameters or
 * grid cells.
 */
package com.valnolia;

import com.valnolia.Item_List_Dialog.Util_Button_TableCellRenderer;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The dialog is made modal and visible at the end of its constructor, so the constructor does not
 * return to its caller until closeWindow hides and disposes it.
 */
public class Project_PaperCost_Dialog extends javax.swing.JDialog {

    /**
     * Background for calculator cells the table model reports as editable; uColor marks read-only
     * cells and every cell of the bid grid.
     */
    static final Color eColor = Color.WHITE;
    static final Color uColor = Global.colorGeneralPanelBG2;
    /**
     * Per-user settings that supply the paper description list and the network flag read into
     * paprOn.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * Choices for the sheet count method prompt; the chosen string is stored as the "label"
     * parameter of pc.pcsPerSheet.
     */
    static Object[] sheetMultiplierOptions = new Object[]{"Pieces per Sheet", "Sheets per Piece"};
    Data_Project project;
    Job_Record_Data job;
    Data_Project.PIItem_Record item;
    Project_Manager_Dialog projectDialog;
    Project_Proposal_Item_Dialog itemDialog;
    /**
     * CRRight is created in the constructor; the other renderers and both editors are the same
     * objects the parent item dialog holds, and every render call here sets their background
     * before returning them.
     */
    DefaultTableCellRenderer CRRight, CRLabels, CRQTY, CRMoney, CRPCT;
    Util_Button_TableCellRenderer CRBTN;
    DefaultTableCellRenderer CRPlain;
    TableCellEditor dtce;
    TableCellEditor tce;
    int pcrow = 0;
    /**
     * The calculator line being edited; its node parameters (DESCRIPTION, LENGTH, WIDTH,
     * BASISWEIGHT, PRICEUNITS, USESHEETCALC, SRCJOB, rcversion, rcfield) are what this dialog
     * reads and writes.
     */
    PaperCalculator pc = null;
    /**
     * Taken from the project's budget header "METRIC" value and used only to pick the length and
     * weight unit labels.
     */
    int measurementSystem;
    String lengthUnits, wtu;
    PaperCalculator.PCTableModel dtmPaperCalc;
    JTable jtPaperCalc;
    // setup dialog and menu items
    JMenuBar jmb = new JMenuBar();
    JMenu jmEditor = new JMenu("Editor", false);
    JMenuItem jmiPrint = new JMenuItem("Print");
    JMenuItem jmiClose = new JMenuItem("Close & Save");
    JButton jButtonOK = new JButton("Close");
    JMenu jmHelp = new JMenu("Help", false);
    JMenuItem jmiHelp = new JMenuItem("Web Page");
    JScrollPane jspPaperCalc = new JScrollPane();
    // paper specifications
    JLabel jlDimUnits;
    JButton jBSelectPaper = new JButton("Select Paper"), jBClearPaper = new JButton("Clear Paper Info");
    JPanel jPPaperSpec = new JPanel(null);
    JLabel jlBasisWeight = new JLabel("Basis Weight"), jlDim = new JLabel("Sheet Dimensions"), jlPPS = new JLabel("Pieces per Sheet"), jlx = new JLabel("X"), jlMWT = new JLabel("Weight/1000 Sheets"), jlGSM = new JLabel("gsm"), jlDesc = new JLabel("Description (Brand, Color, Finish)");
    JComboBox jcbBasisWeight;
    JComboBox jcbDesc = new JComboBox(user.getPapersList().toArray());
    JTextField jtfWidth = new JTextField(), jtfLength = new JTextField();
    JMenuBar jmbQP = new JMenuBar();
    /**
     * Menu holding one entry per standard paper size; picking an entry fills both dimension
     * fields.
     */
    JMenu jmActions = new JMenu(" ==>  ");
    JCheckBox jcbUseSheetCalc = new JCheckBox("Use Sheet Count Calculator");
    // job connection widgets
    JButton jbSelectJob = new JButton("Select Job");
    JCheckBox jcbViewJobBids = new JCheckBox("View Job Bidding Information");
    JComboBox jcbJobSel = new JComboBox();
    JScrollPane jspBids = new JScrollPane();
    BidsTableModel dtmBids;
    JTable jtBids;
    /**
     * The job whose bids are shown, and the name it was looked up or loaded by, which is also
     * stored in the SRCJOB parameter.
     */
    Job_Record_Data bidSourceJRD = null;
    String bidSourceFileName = "";
    /**
     * Parallel arrays indexed by bidder position in bidSourceJRD.bidder_List, filled by loadJob
     * and read by loadBids.
     */
    Data_RFQ_Matrix[] bidMatricies;
    String[] bidderNames;
    JLabel jlJobSelected = new JLabel("Job: No Job Selected"), jLVI = new JLabel("Version"), jLField = new JLabel("Response Field");
    JComboBox jCBVI = new JComboBox(), jCBField = new JComboBox();
    /**
     * Read once at construction and passed to Global.p3init for the Select Paper and Clear Paper
     * Info buttons.
     */
    boolean paprOn = user.networkdata.hasPapersList();

    /**
     * The line argument is cast to PaperCalculator, and par must expose project, job, item and a
     * parent that is a Project_Manager_Dialog. The row argument is only stored in pcrow.
     */
    public Project_PaperCost_Dialog(Project_Proposal_Item_Dialog par, boolean modality, Project_Proposal_Calc_Line line, int row) {
        super(par, modality);
        project = par.project;
        job = par.job;
        item = par.item;
        if (line != null) {
            pc = (PaperCalculator) line;
        }
        pcrow = row;
        projectDialog = (Project_Manager_Dialog) par.parent;
        itemDialog = par;
        measurementSystem = project.budget_Header.getintValue("METRIC");
        lengthUnits = Global.getLengthUnitLabel(measurementSystem);
        wtu = Global.getWeightUnitLabel(measurementSystem);
        // The basis weight choices come from the metric or imperial list, depending on the
        // project.
        jcbBasisWeight = new JComboBox(Global.getPaperWeightsList(project.isMetric()).toArray());
        jlDimUnits = new JLabel(lengthUnits);
        // cell renderers and editors
        CRRight = new DefaultTableCellRenderer();
        CRRight.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        CRLabels = par.CRLabels;
        CRQTY = par.CRQTY;
        CRMoney = par.CRMoney;
        CRPCT = par.CRPCT;
        CRBTN = par.CRBTN;
        CRPlain = par.CRPlain;
        dtce = par.dtce;
        tce = par.tce;

        // grid table and renderer
        dtmPaperCalc = pc.getTableModel(item);
        jtPaperCalc = new JTable(dtmPaperCalc);

        dtmBids = new BidsTableModel();
        jtBids = new JTable(dtmBids) {

            // Column 0 holds bidder names, row 0 holds quantities and uses the quantity renderer,
            // and all other cells are plain; every cell gets the read-only background.
            @Override
            public TableCellRenderer getCellRenderer(int row, int col) {
                TableCellRenderer retRend;
                if (col == 0) {
                    CRLabels.setBackground(uColor);
                    retRend = CRLabels;
                } else {
                    if (row == 0) {
                        CRQTY.setBackground(uColor);
                        return CRQTY;
                    } else {
                        CRPlain.setBackground(uColor);
                        retRend = CRPlain;
                    }
                }
                return retRend;
            }

            // Every bid cell reports tce, but BidsTableModel makes no cell editable, so the editor
            // is never started from this grid.
            @Override
            public TableCellEditor getCellEditor(int row, int col) {
                return tce;
            }
        };

        jtPaperCalc = new JTable(dtmPaperCalc) {

            // Which label cells render as buttons depends on the sheet calculator checkbox. When
            // it is on, rows 1 and 7 are buttons; when it is off, row 3 is. These are the same
            // rows the mouse handler below reacts to. Button cells return before the background
            // step, and every other cell is shaded by whether the model lets it be edited.
            @Override
            public TableCellRenderer getCellRenderer(int row, int col) {
                DefaultTableCellRenderer retRend;
                if (jcbUseSheetCalc.isSelected()) {
                    if (col == 0) {
                        if (row == 1) {
                            return CRBTN;
                        } else if (row == 7) {
                            return CRBTN;
                        } else {
                            retRend = CRLabels;
                        }
                    } else {
                        retRend = CRRight;
                    }
                } else {
                    if (col == 0) {
                        if (row == 3) {
                            return CRBTN;
                        } else {
                            retRend = CRLabels;
                        }
                    } else {
                        retRend = CRRight;
                    }
                }

                if (dtmPaperCalc.isCellEditable(row, col)) {
                    retRend.setBackground(eColor);
                } else {
                    retRend.setBackground(uColor);
                }
                return retRend;
            }

            // Label column 0 uses dtce and value columns use tce, both borrowed from the parent
            // dialog.
            @Override
            public TableCellEditor getCellEditor(int row, int col) {
                if (col == 0) {
                    return dtce;
                } else {
                    return tce;
                }
            }
        };

        super.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.add(jmEditor);
        jmEditor.add(jmiPrint);
        jmEditor.add(jmiClose);

        jmiClose.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                closeWindow();
            }
        });

        jmb.add(jmHelp);
        jmHelp.add(jmiHelp);
        // Any exception thrown while opening the billing help page under Global.helpURL is
        // swallowed.
        jmiHelp.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    BrowserLauncher.openURL(Global.helpURL + "billing.html");
                } catch (java.lang.Exception f) {
                } // a failure to launch the help page is ignored
            }
        });

        // Glue takes up the free width of the menu bar, so the Close button sits at its right end.
        jmb.add(javax.swing.Box.createHorizontalGlue());
        jmb.add(jButtonOK);
        Global.p3init(jButtonOK, jmb, true, Global.D12B, 100, 25, 0, 0);
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                closeWindow();
            }
        });
        jBSelectPaper.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                selectPaper();
            }
        });
        jBClearPaper.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                clearPaperSelection();
            }
        });

        // The description box is editable so any typed text is accepted; losing focus commits it
        // through recalculateTotals, which saves it into DESCRIPTION.
        jcbDesc.setEditable(true);
        jcbDesc.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                recalculateTotals();
            }
        });
        // The dimension fields are only read on focus loss or recalculation; typed text reaches
        // LENGTH and WIDTH through saveData without parsing here.
        jtfLength.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                recalculateTotals();
            }
        });
        jtfWidth.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                recalculateTotals();
            }
        });

        jspBids.setBorder(Global.border);
        jspBids.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jspBids.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jspBids.getViewport().add(jtBids);

        jtBids.setFont(Global.D10P);
        jtBids.setVisible(true);
        // A double-click copies the clicked bid value or row into the calculator grid; single
        // clicks only select.
        jtBids.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() > 1) {
                    quoteTableClickAction();
                }
            }
        });

        Container contentPane = super.getContentPane();
        contentPane.setBackground(Color.white);

        jcbUseSheetCalc.setOpaque(false);
        jcbViewJobBids.setOpaque(false);
        jPPaperSpec.setOpaque(false);
        
        // The job-bid widgets are added with false here; loadData, showBidGrid and loadJob later
        // call setVisible on them.
        Global.p3init(jPPaperSpec, contentPane, true, Global.D12B, 735, 70, 0, 0);
        Global.p3init(jlBasisWeight, jPPaperSpec, true, Global.D11P, 90, 20, 5, 5);
        Global.p3init(jlDesc, jPPaperSpec, true, Global.D11P, 250, 20, 160, 5);
        Global.p3init(jlDim, jPPaperSpec, true, Global.D11P, 150, 20, 415, 5);
        Global.p3init(jcbBasisWeight, jPPaperSpec, true, Global.D11P, 90, 20, 5, 25);
        Global.p3init(jlGSM, jPPaperSpec, true, Global.D11P, 55, 20, 100, 25);
        Global.p3init(jcbDesc, jPPaperSpec, true, Global.D11P, 250, 20, 160, 25);
        Global.p3init(jmbQP, jPPaperSpec, true, Global.D11B, 40, 20, 415, 25);
        Global.p3init(jtfLength, jPPaperSpec, true, Global.D11P, 40, 20, 460, 25);
        Global.p3init(jlx, jPPaperSpec, true, Global.D12B, 10, 20, 500, 25);
        Global.p3init(jtfWidth, jPPaperSpec, true, Global.D11P, 40, 20, 512, 25);
        Global.p3init(jlDimUnits, jPPaperSpec, true, Global.D12B, 20, 20, 555, 25);
        Global.p3init(jBSelectPaper, jPPaperSpec, paprOn, Global.D12B, 120, 20, 610, 25);
        Global.p3init(jlMWT, jPPaperSpec, true, Global.D11P, 205, 20, 5, 50);
        Global.p3init(jBClearPaper, jPPaperSpec, paprOn, Global.D10B, 120, 15, 610, 50);
        Global.p3init(jcbUseSheetCalc, contentPane, true, Global.D11B, 300, 20, 5, 75);
        Global.p3init(jspPaperCalc, contentPane, true, null, 735, 170, 5, 100);
        Global.p3init(jtPaperCalc, jspPaperCalc.getViewport(), true, Global.D11P, 735, 170, 0, 0);
        Global.p3init(jcbViewJobBids, contentPane, false, Global.D11B, 200, 20, 5, 275);
        Global.p3init(jlJobSelected, contentPane, false, Global.D12B, 380, 20, 210, 275);
        Global.p3init(jbSelectJob, contentPane, false, Global.D12B, 150, 20, 590, 275);
        Global.p3init(jspBids, contentPane, false, Global.D10P, 550, 140, 190, 300);
        Global.p3init(jLVI, contentPane, false, Global.D11P, 180, 20, 5, 300);
        Global.p3init(jCBVI, contentPane, false, Global.D11P, 180, 20, 5, 320);
        Global.p3init(jLField, contentPane, false, Global.D11P, 180, 20, 5, 345);
        Global.p3init(jCBField, contentPane, false, Global.D11P, 180, 20, 5, 365);

        jlDimUnits.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);


        // Both scrollbars are off, so the grid shows only the rows that fit in its fixed area.
        jspPaperCalc.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jspPaperCalc.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jtPaperCalc.getColumnModel().getColumn(0).setPreferredWidth(300);
        // The basis weight is free text as well as a list pick; the tooltip asks for a number
        // followed by "gsm" or "mwt".
        jcbBasisWeight.setEditable(true);
        jcbBasisWeight.setMaximumRowCount(20);
        jcbBasisWeight.setToolTipText("Pick from the list or enter a number and indicate \"gsm\" or \"mwt\".");
        jlx.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jmbQP.setBorder(Global.border);
        jmbQP.setToolTipText("Use this list to quickly pick a commonly used sheet size.");
        jmbQP.add(jmActions);
        jmActions.setSize(100, 25);
        // Only entries that are Global.PaperSize instances get a menu item. Picking one such as
        // length 25, width 38 puts "25" and "38" in the fields and recalculates, which saves them.
        Object sizes[] = Global.getPaperSizes(lengthUnits).toArray();
        for (int s = 0; s < sizes.length; s++) {
            // Copied into final locals so the anonymous listener can capture the chosen size.
            final Object obj = sizes[s];
            if (Global.PaperSize.class.isInstance(obj)) {
                final Global.PaperSize ps = (Global.PaperSize) obj;
                JMenuItem nextMI = new JMenuItem(ps.toString());
                jmActions.add(nextMI);
                nextMI.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        jtfLength.setText("" + ps.length);
                        jtfWidth.setText("" + ps.width);
                        recalculateTotals();
                    }
                });
            }
        }

        jmiPrint.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                printReport();
            }
        });

        // The listener recalculates first, which stores the selection into BASISWEIGHT, and then
        // reselects the stored value. If nothing is stored, it selects index 8 instead.
        jcbBasisWeight.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                recalculateTotals();
                String v = pc.getNodeParm("BASISWEIGHT");
                if (v.equals("")) {
                    jcbBasisWeight.setSelectedIndex(8);
                } else {
                    jcbBasisWeight.setSelectedItem(v);
                }
            }
        });
        // Stores "Y" or "N" in USESHEETCALC. The job-bid option is hidden and unchecked and the
        // bid grid is closed whenever the calculator is switched on. The grid renderer reads this
        // checkbox, so the refresh moves the button rows.
        jcbUseSheetCalc.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                String bv = "N";
                if (jcbUseSheetCalc.isSelected()) {
                    bv = "Y";
                }
                pc.setNodeParm("USESHEETCALC", bv);
                jcbViewJobBids.setVisible(!jcbUseSheetCalc.isSelected());
                jcbViewJobBids.setSelected(false);
                showBidGrid(false);
                recalculateTotals();
            }
        });
        // When bids are requested and no SRCJOB is stored, a project with exactly one job uses
        // that job's key without asking. Otherwise the user is asked, and the answer, possibly
        // empty, is stored before loadJob runs.
        jcbViewJobBids.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                bidSourceFileName = pc.getNodeParm("SRCJOB");
                if (jcbViewJobBids.isSelected() && bidSourceFileName.equals("")) {
                    if (project.project_Job_List.size() == 1) {
                        bidSourceFileName = project.project_Job_List.firstKey().toString();
                        pc.setNodeParm("SRCJOB", bidSourceFileName);
                    } else {
                        bidSourceFileName = selectNewJob("");
                        pc.setNodeParm("SRCJOB", bidSourceFileName);
                    }
                }
                loadJob();
                showBidGrid(jcbViewJobBids.isSelected());
                recalculateTotals();
            }
        });
        // Only clicks in label column 0 act, and the action uses the table's selected row and
        // column. The row tests mirror the button rows chosen in the renderer above.
        jtPaperCalc.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() > 0) {
                    int r = jtPaperCalc.getSelectedRow();
                    int c = jtPaperCalc.getSelectedColumn();
                    if (c != 0) {
                        return;
                    }
                    if (jcbUseSheetCalc.isSelected() && (r == 1)) {
                        changePerPieceMethod();
                    }
                    if (jcbUseSheetCalc.isSelected() && (r == 7)) {
                        changePriceUnits();
                    }
                    if ((!jcbUseSheetCalc.isSelected()) && (r == 3)) {
                        changePriceUnits();
                    }
                }
            }
        }
        );

        // The stored SRCJOB is passed as the current job, so cancelling the selector returns it
        // unchanged and it is written back as is.
        jbSelectJob.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                bidSourceFileName = selectNewJob(pc.getNodeParm("SRCJOB"));
                pc.setNodeParm("SRCJOB", bidSourceFileName);
                loadJob();
            }
        });

        // loadData must come first: recalculateTotals begins with saveData, which would otherwise
        // write the widgets' initial empty contents over the stored parameters.
        loadData();
        recalculateTotals();

        // Closing from the title bar goes through closeWindow too, so pending edits are saved into
        // the totals.
        super.addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                closeWindow();
            }
        });
        contentPane.setLayout(null);
        super.setTitle("Paper Calculator");

        // A height of 360 fits the paper section; showBidGrid grows the dialog to 500 when the bid
        // grid is shown.
        super.setSize(750, 360);
        super.setResizable(false);
        super.setLocationRelativeTo(par);
        // setVisible on a modal dialog blocks here until the dialog is hidden.
        super.setModal(true);
        super.setVisible(true);
    }

    /**
     * A null format from the selector means the user cancelled. The report is built from the
     * calculator's report table XML, and it opens in the browser only when both open and close
     * succeed. Any exception goes to the log viewer instead of propagating.
     */
    public void printReport() {
        try {
            PrintHTML out = new PrintHTML();
            String filetype = out.formatSelectDialog(this);
            if (filetype == null) {
                return;
            }
            out.setOutputType(filetype);
            out.filename = "report";
            if (out.open()) {
                out.write(pc.getReportTable().getXML());
                if (out.close()) {
                    out.displayInBrowser();
                }
            }
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, e, "Exception thrown running Paper Calculation report");
        }
    }

    /**
     * The current method label is the preselected choice. A null result means the prompt was
     * cancelled, and nothing changes. Otherwise the chosen string becomes the label of
     * pc.pcsPerSheet and totals are recalculated.
     */
    public void changePerPieceMethod() {
        String start = pc.pcsPerSheet.getNodeParm("label");
        String end = (String) JOptionPane.showInputDialog(this,
                "Please select a method for computing sheet count.\nFor multi signature books use Sheets per piece.\nOtherwise use pieces per sheet where appropriate.\n",
                "Select sheet count calculation method",
                JOptionPane.QUESTION_MESSAGE,
                null,
                sheetMultiplierOptions,
                start);
        if (end == null) {
            return;
        }
        pc.pcsPerSheet.setNodeParm("label", end);
        recalculateTotals();
    }

    /**
     * A stored "weight" preselects option 1; any other value preselects option 0. showOptionDialog
     * returns -1 when closed, which cancels. Index 1 stores "weight" and every other index stores
     * "sheets", and the cost row label is rebuilt from the chosen option text. Example: the stored
     * value is "weight", so a is 1; the user picks option 0, so "sheets" is stored.
     */
    public void changePriceUnits() {
        String start = pc.getNodeParm("PRICEUNITS");
        int a = 0;
        if (start.equals("weight")) {
            a = 1;
        }
        int b = JOptionPane.showOptionDialog(this,
                "Please select the paper price rate you want to use.\n",
                "Select Paper Price Method",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                pc.priceUnitOptions,
                pc.priceUnitOptions[a]);
        if (b < 0) {
            return;
        }
        String end = "sheets";
        if (b == 1) {
            end = "weight";
        }
        pc.setNodeParm("PRICEUNITS", end);
        pc.baseCost.setNodeParm("label", "Paper Cost Rate " + pc.priceUnitOptions[b]);
        recalculateTotals();
    }

    /**
     * Copies stored parameters into the widgets, using defaults where they are empty. A metric
     * project gets 841 x 1189; any other project gets 25 x 38.
     */
    private void loadData() {
        String v = pc.getNodeParm("DESCRIPTION");
        if (v.equals("")) {
            v = "";
        }
        jcbDesc.setSelectedItem(v);
        v = pc.getNodeParm("LENGTH");
        if (v.equals("")) {
            if (project.isMetric()) {
                v = "841";
            } else {
                v = "25";
            }
        }
        jtfLength.setText(v);
        v = pc.getNodeParm("WIDTH");
        if (v.equals("")) {
            if (project.isMetric()) {
                v = "1189";
            } else {
                v = "38";
            }
        }
        jtfWidth.setText(v);

        // Basis weight is set after the other fields because selecting an item in a JComboBox
        // fires its ActionListener. That listener runs recalculateTotals and saveData over all
        // four widgets, so the description and dimensions must already hold their loaded values. A
        // stored weight missing from the list, such as a typed custom value, is appended first so
        // it can be selected.
        v = pc.getNodeParm("BASISWEIGHT");
        if (v.equals("")) {
            jcbBasisWeight.setSelectedIndex(8);
        } else {
            DefaultComboBoxModel cbm = (DefaultComboBoxModel) jcbBasisWeight.getModel();
            int pos = cbm.getIndexOf(v);
            if (pos < 0) {
                cbm.addElement(v);
            }
            jcbBasisWeight.setSelectedItem(v);
        }

        // setSelected does not fire the checkbox's ActionListener, so USESHEETCALC is not
        // rewritten. The grid refresh and the job-bid option's visibility are therefore handled
        // here directly.
        if ("Y".equals(pc.getNodeParm("USESHEETCALC"))) {
            jcbUseSheetCalc.setSelected(true);
            dtmPaperCalc.fireTableDataChanged();
            jcbViewJobBids.setVisible(false);
        } else {
            jcbViewJobBids.setVisible(true);
        }

        // The weight per thousand and gsm labels are read from the calculator only after
        // recalculateMWT updates them.
        pc.recalculateMWT();
        jlGSM.setText(pc.gsmLabel);
        jlMWT.setText(pc.mwtLabel);

    }

    /**
     * Stores widget contents as plain strings, without validation. The editable combo boxes return
     * typed text as their selected item.
     */
    private void saveData() {
        pc.setNodeParm("DESCRIPTION", jcbDesc.getSelectedItem().toString());
        pc.setNodeParm("LENGTH", jtfLength.getText());
        pc.setNodeParm("WIDTH", jtfWidth.getText());
        pc.setNodeParm("BASISWEIGHT", jcbBasisWeight.getSelectedItem().toString());
    }

    /**
     * Order matters. The widgets are saved into the calculator first, then the paper grid and the
     * item's calculator refresh their paper values, then each option column of the item is
     * recomputed, and only then are the totals redrawn. Example: with getOptCount() of 3,
     * setColumnValues runs for columns 1, 2 and 3.
     */
    private void recalculateTotals() {
        saveData();
        dtmPaperCalc.fireTableDataChanged();
        item.dtmCalculator.refreshPaperCalculations();

        item.dtmCalculator.fireTableDataChanged();
        for (int i = 1; i < project.getOptCount() + 1; i++) {
            item.setColumnValues(i);
        }
        item.dtmTotals.fireTableDataChanged();
        jlMWT.setText(pc.mwtLabel);
        jlGSM.setText(pc.gsmLabel);
    }

    /**
     * setSheet(null) empties the paper parameters and its loadData refills the widgets with
     * defaults. The cost rate is then zeroed for every grid column index, and recalculation saves
     * the default widgets back. Example: an imperial project shows 25 x 38 after clearing.
     */
    private void clearPaperSelection() {
        setSheet(null);
        for (int i = 0; i < jtPaperCalc.getColumnCount(); i++) {
            pc.baseCost.setValueAt(i, 0.0);
        }
        recalculateTotals();
    }

    /**
     * Shows a wait cursor and opens the papers list with the current paper ID and the gross sheet
     * count of column 1. After a pick, option columns 1 through getValueCount() whose gross sheets
     * or quantity is zero receive the list's unit count, and then the sheet is applied. The cursor
     * is restored and totals recalculated even on failure, and loadData refreshes the widgets
     * afterward.
     */
    public void selectPaper() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            int q1 = (int) pc.grossSheets.getValueAt(1);
            String selPaperIndex = pc.getNodeParm("P3PaperID");
            Papers_List pl = new Papers_List(this, 1, "", q1, selPaperIndex);
            if (pl.selectionMade) {
                for (int i = 0; i < pc.getValueCount(); i++) {
                    if (pc.grossSheets.getValueAt(i + 1) == 0) {
                        pc.grossSheets.setValueAt(i + 1, pl.unitCount);
                    }
                    if (pc.quantities.getValueAt(i + 1) == 0) {
                        pc.quantities.setValueAt(i + 1, pl.unitCount);
                    }
                }
                setSheet(pl.selectedPaper);
            }
        } catch (Exception f) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(this, f, "Exception Opening Papers List");
        } finally {
            setCursor(Cursor.getDefaultCursor());
            recalculateTotals();
        }
        loadData();
    }

    /**
     * A null sheet clears ID, description, weight and dimensions. Otherwise those fields are
     * copied from the paper row. The description joins three of the row's values with ", ".
     */
    private void setSheet(Data_Row_Paper sheet) {
        if (sheet == null) {
            pc.setNodeParm("P3PaperID", "");
            pc.setNodeParm("DESCRIPTION", "");
            pc.setNodeParm("BASISWEIGHT", "");
            pc.setNodeParm("LENGTH", "");
            pc.setNodeParm("WIDTH", "");
        } else {
            pc.setNodeParm("P3PaperID", sheet.getVal(0));
            pc.setNodeParm("DESCRIPTION", sheet.getVal(3) + ", " + sheet.getVal(5) + ", " + sheet.getVal(4));
            pc.setNodeParm("BASISWEIGHT", sheet.getVal(36));
            // The dimension string is split on a lowercase "x", so "25 x 38" gives length "25" and
            // width "38" after trimming. With no "x", the whole string becomes the length and the
            // width is left as stored.
            String dims[] = sheet.getVal(14).split("x");
            if (dims.length > 0) {
                pc.setNodeParm("LENGTH", dims[0].trim());
            }
            if (dims.length > 1) {
                pc.setNodeParm("WIDTH", dims[1].trim());
            }
            // Code "S" or "E" selects sheet pricing and "R" selects weight pricing, compared
            // without regard to case. Any other code leaves PRICEUNITS unchanged.
            if (sheet.getVal(17).equalsIgnoreCase("S")) {
                pc.setNodeParm("PRICEUNITS", "sheets");
            }
            if (sheet.getVal(17).equalsIgnoreCase("R")) {
                pc.setNodeParm("PRICEUNITS", "weight");
            }
            if (sheet.getVal(17).equalsIgnoreCase("E")) {
                pc.setNodeParm("PRICEUNITS", "sheets");
            }
            // Each column's price is looked up for that column's gross sheet count. A zero current
            // cost is replaced silently. The first nonzero cost that differs prompts once, and a
            // YES answer (0) applies to every later differing column. Closing the prompt leaves
            // choice at -1, so the next differing column asks again. Example: current costs 0,
            // 12.5, 12.5 against new 10, 11, 12.5 set 10 silently, ask for 11, and leave the third
            // unchanged.
            pc.baseCost.setPlaces(4);
            int choice = -1;
            for (int i = 0; i < jtPaperCalc.getColumnCount(); i++) {
                double quantity = pc.grossSheets.getValueAt(i);
                double newCost = sheet.getPriceFor(quantity);
                double curCost = pc.baseCost.getValueAt(i);
                if (curCost == 0.0) {
                    pc.baseCost.setValueAt(i, newCost);
                } else {
                    if (curCost != newCost) {
                        if (choice == -1) {
                            choice = JOptionPane.showConfirmDialog(rootPane,
                                    "PRICE CHANGE: The cost for the selected paper has changed.\nOld Cost: " + Global.plainFormat.format(curCost) + "\nNew Cost: " + Global.plainFormat.format(newCost) + "\nWould you like to UPDATE cost?",
                                    "Price Change Alert",
                                    JOptionPane.YES_NO_OPTION);
                        }
                        if (choice == 0) {
                            pc.baseCost.setValueAt(i, newCost);
                        }
                    }
                }
            }
        }
        loadData();
    }

    /**
     * Recalculating first stores any edit still sitting in a focused field, since fields otherwise
     * save only on focus loss. Hiding the dialog releases the constructor's blocking setVisible
     * call.
     */
    public void closeWindow() {
        recalculateTotals();

        this.setVisible(false);
        this.setModal(false);
        dispose();
    }

    /**
     * Only the job button, job label and bid grid are toggled here. The version and field
     * selectors are shown by loadJob, depending on how many entries they hold.
     */
    public void showBidGrid(boolean show) {
        jbSelectJob.setVisible(show);
        jlJobSelected.setVisible(show);
        jspBids.setVisible(show);
        if (show) {
            setSize(750, 500);
        } else {
            setSize(750, 360);
        }
    }

    /**
     * Offers the project's jobs plus two text options, preselecting this dialog's own job if it is
     * in the list and otherwise the first entry. Cancelling returns currentJob, "Select a job
     * later" returns an empty string, and a listed job returns its targetname.
     */
    public String selectNewJob(String currentJob) {
        String ownerfilter = "";
        Iterator pjlit = project.project_Job_List.values().iterator();
        ArrayList list = new ArrayList();
        int oj = 0;
        int cnt = 0;
        while (pjlit.hasNext()) {
            Object next = pjlit.next();
            list.add(next);
            if (next.equals(job)) {
                oj = cnt;
            }
            cnt++;
        }
        String fullList = "Select a job from the full job list.";
        String noJob = "Select a job later";
        list.add(fullList);
        list.add(noJob);
        Object[] opts = list.toArray();
        Object sel = JOptionPane.showInputDialog(this,
                "Please select the job you want to use\nor one of the other options below.",
                "Job Selector",
                JOptionPane.WARNING_MESSAGE,
                null,
                opts,
                opts[oj]);
        if (sel == null) {
            return currentJob;
        }
        if (sel.equals(noJob)) {
            return "";
        }
        // A job picked from the full list that is not yet in the project can be added to it, after
        // which the manager dialog reloads its job list. The picked name is returned either way.
        if (sel.equals(fullList)) {
            String jobFN = Util_Selector_Job.showJobSelector(this, currentJob, true, true, project.getProjectName(), ownerfilter);
            if (!(jobFN.equals(""))
                    && project.project_Job_List.get(jobFN) == null) {
                if ((0 == JOptionPane.showConfirmDialog(this,
                        "Would you like to associate the selected job with this project for cost tracking?\n",
                        "Add Job To Project Confirmation",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE))) {
                    project.addJobToProject(jobFN);
                    projectDialog.loadJobsList();
                }
            }
            return jobFN;
        } else {
            return ((Job_Record_Data) sel).targetname;
        }
    }

    /**
     * Returns false and shows "No Job Selected" when no name is stored or the job file fails to
     * load. The project's own job list is searched before the file is read. A job without an RFQ
     * matrix returns true with no bid data loaded.
     */
    public boolean loadJob() {
        if (bidSourceFileName.equals("")) {
            jlJobSelected.setText("Job: No Job Selected");
            pc.setNodeParm("label", "JOB QUOTE: No Job Selected");
            return false;
        }
        bidSourceJRD = null;
        bidSourceJRD = project.project_Job_List.get(bidSourceFileName);
        if (bidSourceJRD == null) {
            bidSourceJRD = new Job_Record_Data(bidSourceFileName, this);
            if (!bidSourceJRD.load_Job_Record_From_File(bidSourceFileName)) {
                jlJobSelected.setText("Job: No Job Selected");
                pc.setNodeParm("label", "JOB QUOTE: No Job Selected");
                return false;
            }
        }
        if (bidSourceJRD.dataRFQMatrix != null) {
            // Assortment jobs list items by their "Name" nodes, and each item carries its own
            // response fields; other jobs list versions and share one field list. The saved
            // rcversion index restores the selection, and a non-numeric or out-of-range value
            // falls back to 0. Each selector is shown only when it has more than one entry.
            if (bidSourceJRD.dataRFQMatrix.assortment) {
                jLVI.setText("Item");
                ArrayList i = bidSourceJRD.dataRFQMatrix.itm.nodes.findOccurancesOf("Name", new ArrayList());
                jCBVI.setModel(new DefaultComboBoxModel(i.toArray()));
                jCBVI.setVisible(i.size() > 1);
                jLVI.setVisible(i.size() > 1);
                int selVI = 0;
                try {
                    selVI = Integer.parseInt(pc.getNodeParm("rcversion"));
                } catch (Exception e) {
                }
                if (selVI >= jCBVI.getItemCount()) {
                    selVI = 0;
                }
                jCBVI.setSelectedIndex(selVI);
                jCBVI.addItemListener(new java.awt.event.ItemListener() {

                    @Override
                    public void itemStateChanged(java.awt.event.ItemEvent e) {
                        // Picking another assortment item rebuilds the response field list from
                        // that item's children before reloading the bids.
                        if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                            int sel = jCBVI.getSelectedIndex();
                            ParseXML item = bidSourceJRD.dataRFQMatrix.itm.getRowAt(sel);
                            ArrayList f = item.getChildren().findOccurancesOf("ResponseField", new ArrayList());
                            jCBField.setModel(new DefaultComboBoxModel(f.toArray()));
                            jCBField.setVisible(f.size()>1);
                            jLField.setVisible(f.size()>1);
                            loadBids();
                        }
                    }
                });
                ParseXML itemXML = bidSourceJRD.dataRFQMatrix.itm.getRowAt(0);
                ArrayList fs = itemXML.getChildren().findOccurancesOf("ResponseField", new ArrayList());
                jCBField.setModel(new DefaultComboBoxModel(fs.toArray()));
                jCBField.setVisible(fs.size() > 1);
                jLField.setVisible(fs.size() > 1);
                // The field preselected is the first one whose Label contains "Paper", with a
                // case-sensitive match; otherwise the first field is used.
                int selF = 0;
                for (int f = 0; f < fs.size(); f++) {
                    ParseXML finfo = (ParseXML) fs.get(f);
                    if (finfo.getNodeParm("Label").contains("Paper")) {
                        selF = f;
                        break;
                    }
                }
                if (selF >= jCBField.getItemCount()) {
                    selF = 0;
                }
                jCBField.setSelectedIndex(selF);
                jCBField.addItemListener(new java.awt.event.ItemListener() {

                    @Override
                    public void itemStateChanged(java.awt.event.ItemEvent e) {
                        if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                            loadBids();
                        }
                    }
                });
            } else {
                jLVI.setText("Version");
                ArrayList v = bidSourceJRD.dataRFQMatrix.vtm.nodes.findOccurancesOf("Version", new ArrayList());
                // Placeholder strings keep the selectors non-empty when the job defines no
                // versions or no response fields.
                if(v.isEmpty()){v.add("Base Job");}
                jCBVI.setModel(new DefaultComboBoxModel(v.toArray()));
                jCBVI.setVisible(v.size() > 1);
                jLVI.setVisible(v.size() > 1);
                int selVI = 0;
                try {
                selVI = Integer.parseInt(pc.getNodeParm("rcversion"));
                } catch (Exception e)
                {}
                if(selVI >= jCBVI.getItemCount())
                {
                    selVI = 0;
                }
                jCBVI.setSelectedIndex(selVI);
                jCBVI.addItemListener(new java.awt.event.ItemListener() {
                @Override
                    public void itemStateChanged(java.awt.event.ItemEvent e) {
                        if(e.getStateChange()== java.awt.event.ItemEvent.SELECTED) {loadBids();}
                    }
                });
                ArrayList fs = bidSourceJRD.dataRFQMatrix.ftm.nodes.findOccurancesOf("ResponseField", new ArrayList());
                if(fs.isEmpty()){fs.add("Total Cost");}
                jCBField.setModel(new DefaultComboBoxModel(fs.toArray()));
                jCBField.setVisible(fs.size() > 1);
                jLField.setVisible(fs.size() > 1);
                int selF = 0;
                for (int f = 0; f < fs.size(); f++) {
                    // Entries that are not ParseXML nodes, such as the "Total Cost" placeholder,
                    // have no label to test and are skipped.
                    if (!(fs.get(f) instanceof ParseXML)) {
                        continue;
                    }
                    ParseXML finfo = (ParseXML) fs.get(f);
                    if (finfo.getNodeParm("Label").contains("Paper")) {
                        selF = f;
                        break;
                    }
                }
                if(selF >= jCBField.getItemCount())
                {
                    selF = 0;
                }
                jCBField.setSelectedIndex(selF);
                jCBField.addItemListener(new java.awt.event.ItemListener() {
                @Override
                    public void itemStateChanged(java.awt.event.ItemEvent e) {
                        if(e.getStateChange()== java.awt.event.ItemEvent.SELECTED) {loadBids();}
                    }
                });
            }
            jlJobSelected.setText("Job: " + bidSourceJRD.toString());
            pc.setNodeParm("label", "JOB QUOTE: " + bidSourceJRD.toString());
            // Each bidder's name and price matrix fill the same index in the two arrays. A bidder
            // whose matrix throws keeps a null entry.
            int numBidders = bidSourceJRD.bidder_List.size();
            bidMatricies = new Data_RFQ_Matrix[numBidders];
            bidderNames = new String[numBidders];
            for (int i = 0; i < numBidders; i++) {
                Data_RFQ_Bid nextBSR = (Data_RFQ_Bid) bidSourceJRD.bidder_List.get(i);
                bidderNames[i] = nextBSR.toString();
                try {
                    bidMatricies[i] = nextBSR.getPriceMatrix();
                } catch (Exception e) {
                }
            }
            loadBids();
        }
    return true;
    }

    /**
     * The destination row is chosen from the selected field's text: "Sheet" targets row 1 and
     * "Roll" targets row 2. Any other field asks the user to choose between Sheet Count (row 1)
     * and Weight (row 2), and cancelling aborts the copy.
     */
    public void quoteTableClickAction() {
        int r = jtBids.getSelectedRow();
        int c = jtBids.getSelectedColumn();
        int destrow;
        if (jCBField.getSelectedItem().toString().contains("Sheet")) {
            destrow = 1;
        } else {
            if (jCBField.getSelectedItem().toString().contains("Roll")) {
                destrow = 2;
            } else {
                Object[] choices = new Object[]{"Sheet Count", "Weight"};
                Object resp = JOptionPane.showInputDialog(jtBids,
                        "Which row should that be inserted into?\n",
                        "Calc Row Selector",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        choices,
                        choices[0]);
                if (resp == null) {
                    return;
                } else {
                    if (resp.equals(choices[0])) {
                        destrow = 1;
                    } else {
                        if (resp.equals(choices[1])) {
                            destrow = 2;
                        } else {
                            return;
                        }
                    }
                }
            }
        }

        // A value cell copies one number, cleaned by P3Util.cleanNumberString, into a single
        // option column. Column 1 is used unless the calculator has more than two columns, in
        // which case the user picks. The preselected option is clamped to the last calculator
        // column, and "Option 3".substring(7) parses to 3. Clicking row 0 copies the quantity into
        // calculator row 0 instead.
        if (c > 0) {
            String qty = P3Util.cleanNumberString(dtmBids.getValueAt(0, c).toString());
            String val = P3Util.cleanNumberString(dtmBids.getValueAt(r, c).toString());
            int destcol = 1;
            int cols = item.dtmCalculator.getColumnCount();
            if (cols > 2) {
                Object[] choices = new Object[cols];
                for (int i = 1; i < cols; i++) {
                    choices[i] = "Option " + i;
                }
                if(c>=cols){c=cols -1;}
                String resp = (String) JOptionPane.showInputDialog(jtBids,
                        "Which Option column would you\nlike to apply this quote to?",
                        "Option Selector",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        choices,
                        choices[c]);
                if (resp == null) {
                    return;
                }
                try {
                destcol = Integer.parseInt(resp.substring(7));
                } catch (NumberFormatException e){}
            }
            if(r == 0)                      // if the quantity row has been clicked
            {
                dtmPaperCalc.setValueAt(qty,0,destcol); // set the quantity
            } else{
                dtmPaperCalc.setValueAt(val, destrow, destcol);
            }
            dtmPaperCalc.fireTableDataChanged();
        }
        // Clicking a bidder name copies that whole row across options 1 to max - 1, where max is
        // the smaller of the two grids' column counts. Example: calculator 4 columns and bids 3
        // give options 1 and 2. These values are copied without cleaning.
        if (c == 0) {
            int max = item.dtmCalculator.getColumnCount(); // store the number of option columns
            if (dtmBids.getColumnCount() < max) {   // if there are fewer than number of options in the quote...
                max = dtmBids.getColumnCount(); // ...then only process for the number in the quotes.
            }
            for (int i = 1; i < max; i++) {
                String qty = dtmBids.getValueAt(0, i).toString();
                Object val = dtmBids.getValueAt(r, i);
                if (r == 0) {
                    dtmPaperCalc.setValueAt(qty, 0, i);
                } else {
                    dtmPaperCalc.setValueAt(val, destrow, i);
                }
            }
            dtmPaperCalc.fireTableDataChanged();
        }
    }

    /**
     * Rebuilds the bid model from scratch and records the selected version and field indexes, so
     * loadJob can restore them later. Row 0 is "Quantities" followed by the version's quantity
     * nodes; each bidder adds a row of its name and one bid string per quantity. Example: three
     * quantities give columns "", "Option 1", "Option 2", "Option 3". Without a job, the grid
     * shows a single "No Job Loaded" column with no rows.
     */
    public void loadBids() {
        dtmBids = new BidsTableModel();
        int selVI = jCBVI.getSelectedIndex();
        int selField = jCBField.getSelectedIndex();
        pc.setNodeParm("rcversion", "" + selVI);
        pc.setNodeParm("rcfield", "" + selField);
        if (bidSourceJRD != null) {
            Data_RFQ_Matrix masterJobMatrix = bidSourceJRD.dataRFQMatrix;

            ArrayList bidquants = masterJobMatrix.getQuantityNodes(selVI);
            bidquants.add(0, "Quantities");
            dtmBids.setColumnCount(bidquants.size());
            dtmBids.addRow(bidquants.toArray());
            ArrayList colNames = new ArrayList();
            colNames.add("");
            for (int i = 1; i < dtmBids.getColumnCount(); i++) {
                colNames.add("Option " + i);
            }

            dtmBids.setColumnIdentifiers(colNames.toArray());

            for (int i = 0; i < bidMatricies.length; i++) {
                ArrayList rowData = new ArrayList();
                rowData.add(bidderNames[i]);
                for (int q = 0; q < dtmBids.getColumnCount() - 1; q++) {
                    rowData.add(bidMatricies[i].getBidValueString(selVI, q, selField));
                }
                dtmBids.addRow(rowData.toArray());
            }
        } else {
            ArrayList names = new ArrayList();
            names.add("No Job Loaded");
            dtmBids = new BidsTableModel();
            dtmBids.setColumnIdentifiers(names.toArray());
            dtmBids.setColumnCount(1);
            dtmBids.setRowCount(0);
        }
        jtBids.setModel(dtmBids);
        dtmBids.fireTableDataChanged();
    }

    /**
     * Every cell is read-only, so a double-click reaches the mouse handler as a selection instead
     * of opening an editor.
     */
    private class BidsTableModel extends DefaultTableModel {

        @Override
        public boolean isCellEditable(int row, int col) {
                return false;
        }
    }
}
