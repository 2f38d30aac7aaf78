/*
 * Builds a modal Swing dialog that turns rows priced from a rate card into purchase-order lines on
 * a job record, either creating a new job or writing into an existing one. Each constructor runs
 * commonConstructor for the permission check, layout and listeners, loads a card through
 * setRateCard and loadData, wires the order button, and then blocks in setVisible until the dialog
 * is hidden. OrderTableModel reads the four combo boxes on every refresh and caches one array
 * entry per row. Choosing the "Show in Rows" item in the supplier or cost break-out combo makes
 * the table list suppliers or break-out lines as rows; otherwise it shows a single row.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class RateCard_Ordering_Dialog extends JDialog {

    /**
     * Stays null until setRateCard runs; loadData and createNewOrder both return early while it is
     * null.
     */
    Data_RateCard rateCard;
    /**
     * Null in the two rate-card-only constructors, in which case createNewOrder creates and
     * assigns a new job.
     */
    Job_Record_Data job;
    Data_User_Settings user = Data_User_Settings.get_Pointer();


    //continue by setting up the menu and declaring a few stock variables
    static final String showInRows = "Show in Rows";
    JMenuBar jmb = new JMenuBar();
    JMenu jmWindow = new JMenu("Window");
    JMenuItem jmiNewOrder = new JMenuItem("Create New Order");
    JMenuItem jmiCancel = new JMenuItem("Cancel");
    JMenu jmHelp = new JMenu("Help");
    JMenuItem jmiRCO = new JMenuItem("RateCard Ordering");
    JMenuItem jmiSST = new JMenuItem("Show Start Up Tip");
    JMenuItem jmiEMS = new JMenuItem("Email P3Support");

    JButton jBCancel = new JButton("Cancel");
    JButton jBNewOrder = new JButton("Create Job-Order");
    JButton jBSelectAll = new JButton("Select All");
    JButton jBRemoveAll = new JButton("Remove All");
    JButton jBChangeRC = new JButton("Change RateCard");
    JButton jBViewSpecs = new JButton("View Specs");
    JButton jBOpenFile = new JButton("Open File");
    JLabel jLRCOrdering = new JLabel("RateCard Job Order Creator", SwingConstants.LEFT);

    JLabel jLRCName = new JLabel("RateCard Name ", SwingConstants.RIGHT);
    JLabel jLQuantSel = new JLabel("Quantity ", SwingConstants.RIGHT);
    JLabel jLVersSel = new JLabel("Version ", SwingConstants.RIGHT);
    JLabel jLSupSel = new JLabel("Supplier ", SwingConstants.RIGHT);
    JLabel jLCBOSel = new JLabel("Cost Break-Out ", SwingConstants.RIGHT);
    JLabel jLRCNameVal = new JLabel("", SwingConstants.LEFT);

    JComboBox jCBQtySel = new JComboBox();
    JComboBox jCBVerSel = new JComboBox();
    JComboBox jCBSupSel = new JComboBox();
    JComboBox jCBCBOSel = new JComboBox();

    JScrollPane jSPOrderLines = new JScrollPane();
    JTable jTOrderLines = new JTable();
    /**
     * Replaced with a new model on every loadData call and null until the first card is loaded,
     * which is why Select All and Remove All check it.
     */
    OrderTableModel otm;
    JCheckBox jCBshowcpm = new JCheckBox("Show cost per 1000");
    /**
     * Shared right-aligned renderer that loadData applies to the Quantity, Unit Rate and Cost
     * columns.
     */
    DefaultTableCellRenderer tcrRight = new DefaultTableCellRenderer();

    /**
     * Set while one of the supplier or break-out listeners is changing the other combo, so that
     * combo's listener returns at once instead of refreshing a second time.
     */
    boolean refreshInProcess = false;

    
//the following block of code is to construct this dialog from an existing job
    public RateCard_Ordering_Dialog(Dialog parent, Job_Record_Data injob) {
        // The dialog is created non-modal and made modal only just before setVisible, so
        // setVisible(true) blocks the caller until the dialog is hidden.
        super(parent, false);
        setJob(injob);
        // When the account may not use rate cards, the constructor returns here and the dialog is
        // never shown.
        if (!commonConstructor(parent)) return;
        
        // No card is passed in this mode, so once the window is on screen the Change RateCard
        // button is clicked to open the card selector straight away.
        super.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                jBChangeRC.doClick();
            }
        });

        //a specific feature for working within existing job records
        jBNewOrder.setText("Add Selected Lines to Job-Order");
        // With a job set, createNewOrder keeps this job, clears its bidders and price matrix, and
        // refills them from the card.
        jBNewOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewOrder();
            }
        });
        jmiNewOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewOrder();
            }
        });

        super.setLocationRelativeTo(parent);
        super.setModal(true);
        // Blocks here until createNewOrder, addSelectionsToJobOrder or Cancel hides the dialog.
        super.setVisible(true);
    }

    
//the following block is for constructing from an existing job and rateCard
    public RateCard_Ordering_Dialog(Dialog parent, Job_Record_Data injob, Data_RateCard inCard) {
        // Both job and card are given, so the lines are appended to the job's existing order data.
        super(parent, false);
        setJob(injob);

        if (!commonConstructor(parent)) return;

        // Starts with the first supplier, quantity and version; the supplier is then overridden by
        // the job's winner.
        setRateCard(inCard, 0, 0, 0);

        //we automatically set the supplier to be the winner of this job
        Data_Row_Supplier srWinner = job.getWinningBidRecord().getSupplierRecord();
        jCBSupSel.setSelectedItem(rateCard.getBidFrom(srWinner));
        jCBSupSel.setEnabled(false);

        //a specific feature for working within existing job records
        jBNewOrder.setText("Add Selected Lines to Job-Order");
        // Passes false so the job's stored order totals are left unchanged; this relies on the job
        // already holding ORDDATA with a POItems node.
        jBNewOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addSelectionsToJobOrder(false);
            }
        });
        jmiNewOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addSelectionsToJobOrder(false);
            }
        });

        super.setLocationRelativeTo(parent);
        super.setModal(true);
        super.setVisible(true);
    }

    
//the following block is for constructuing from an existing rateCard
    public RateCard_Ordering_Dialog(Dialog parent, Data_RateCard inCard, int bidderIndex, int quantityIndex, int versionIndex) {
        // Card-only mode: job stays null, so createNewOrder will create a new job file.
        super(parent, false);
        if (!commonConstructor(parent)) return;
        
        // The card is fixed by the caller, so the option to switch cards is hidden.
        jBChangeRC.setVisible(false);
        // An index of -1 is mapped to 0 inside loadData; an index out of range leaves the combo's
        // default selection.
        setRateCard(inCard, bidderIndex, quantityIndex, versionIndex);

        //this mode creates a new job-order from the selected lines
        jBNewOrder.setText("Create Job-Order");
        jBNewOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewOrder();
            }
        });
        jmiNewOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewOrder();
            }
        });

        super.setLocationRelativeTo(parent);
        super.setModal(true);
        super.setVisible(true);
    }
    
    
//this block constructs from an existing rateCard with only the given row included
    public RateCard_Ordering_Dialog(Dialog parent, Data_RateCard inCard, int bidderIndex, int quantityIndex, int versionIndex, int rowIndex) {
        super(parent, false);
        if (!commonConstructor(parent)) return;

        jBChangeRC.setVisible(false);
        setRateCard(inCard, bidderIndex, quantityIndex, versionIndex);
        // Only the row at rowIndex stays checked; if rowIndex is outside the row range, every row
        // ends up unchecked. Rows are break-out lines here because loadData selects the "Show in
        // Rows" break-out item.
        for (int i = 0; i < otm.getRowCount(); i++) {
            if (i == rowIndex) {
                otm.setValueAt(new Boolean(true), i, 0);
            } else {
                otm.setValueAt(new Boolean(false), i, 0);
            }
        }

        //this mode creates a new job-order from the selected lines
        jBNewOrder.setText("Create Job-Order");
        jBNewOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewOrder();
            }
        });
        jmiNewOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewOrder();
            }
        });

        super.setLocationRelativeTo(parent);
        super.setModal(true);
        super.setVisible(true);
    }

    
    //here we construct the static items in the Dialog
    private boolean commonConstructor(Dialog parent) {
        //first we check that the user may use the RateCard sub-system
        if (!Data_User_Settings.get_Pointer().isRateCardUser()) {
            // Returning false tells each constructor to stop before the dialog is shown.
            JOptionPane.showMessageDialog(parent,"Sorry, the RateCard sub-system is not available for \n" +
            "your account. Please see your system administrator to \n" +
            "enable the RateCard sub-system for your account.","RateCards Disabled", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        
        this.getContentPane().setBackground(Color.WHITE);
        jCBshowcpm.setBackground(Color.WHITE);
        this.setTitle("RateCard Job-Order Creator");

        // With a null layout and a fixed, non-resizable size, the absolute bounds passed to
        // Global.p3init below set where each control sits.
        getContentPane().setLayout(null);
        this.setSize(810, 415);
        this.setResizable(false);

        this.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.add(jmWindow);
        jmWindow.add(jmiNewOrder);
        jmWindow.add(jmiCancel);
        jmb.add(jmHelp);
        jmHelp.add(jmiRCO);
        jmHelp.add(jmiSST);
        jmHelp.add(jmiEMS);

        //this is the group of Java elements to be used in all constrcutions
        jBSelectAll.setMargin(Global.MARGINS1);
        jBRemoveAll.setMargin(Global.MARGINS1);
        Global.p3init(jBSelectAll,getContentPane(),true,Global.D10B,70,20,5,85);
        Global.p3init(jBRemoveAll,getContentPane(),true,Global.D10B,70,20,5,110);
        Global.p3init(jLRCName,getContentPane(),true,Global.D11P,100,20,105,10);
        Global.p3init(jLSupSel,getContentPane(),true,Global.D11P,100,20,105,35);
        Global.p3init(jLVersSel,getContentPane(),true,Global.D11P,100,20,105,60);
        Global.p3init(jLQuantSel,getContentPane(),true,Global.D11P,100,20,105,85);
        Global.p3init(jLCBOSel,getContentPane(),true,Global.D11P,100,20,105,110);
        Global.p3init(jLRCNameVal,getContentPane(),true,Global.D11B,270,20,205,10);
        Global.p3init(jCBSupSel,getContentPane(),true,Global.D11B,270,20,205,35);
        Global.p3init(jCBVerSel,getContentPane(),true,Global.D11B,270,20,205,60);
        Global.p3init(jCBQtySel,getContentPane(),true,Global.D11B,270,20,205,85);
        Global.p3init(jCBCBOSel,getContentPane(),true,Global.D11B,270,20,205,110);
        Global.p3init(jBChangeRC,getContentPane(),true,Global.D11B,160,20,490,10);
        Global.p3init(jBViewSpecs,getContentPane(),true,Global.D11B,160,20,490,35);
        Global.p3init(jCBshowcpm,getContentPane(),true,Global.D11B,160,20,490,85);
        Global.p3init(jSPOrderLines,getContentPane(),true,Global.D11B,785,175,5,140);
        Global.p3init(jBNewOrder,getContentPane(),true,Global.D12B,400,25,5,320);
        Global.p3init(jBCancel,getContentPane(),true,Global.D12B,120,25,670,320);
        jLRCNameVal.setBorder(Global.border);
        jLRCNameVal.setBackground(Color.WHITE);
        // The quantity combo is editable so the user can type a quantity that is not one of the
        // card's nodes; the action listener below picks up typed entries.
        jCBQtySel.setEditable(true);
        jCBQtySel.setMaximumRowCount(22);
        jCBVerSel.setMaximumRowCount(22);
        jCBSupSel.setMaximumRowCount(22);
        jSPOrderLines.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jSPOrderLines.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The table is placed in the scroll pane's viewport so long row lists scroll inside the
        // fixed 175-pixel-high pane.
        jSPOrderLines.getViewport().add(jTOrderLines);
        tcrRight.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);

        //this is the listener block
        jCBSupSel.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events are handled, so each change causes one refresh and not a
                // second one for the deselected item.
                if (e.getStateChange() != ItemEvent.SELECTED) return;
                if (refreshInProcess) return;
                refreshInProcess = true;
                // Supplier and break-out rows cannot both be shown at once. If both now read "Show
                // in Rows", the break-out combo is reset to its first line, and refreshInProcess
                // makes that combo's own listener skip its refresh.
                if (jCBCBOSel.getSelectedItem().equals(showInRows) &&
                    jCBSupSel.getSelectedItem().equals(showInRows)) {
                    jCBCBOSel.setSelectedIndex(0);
                }
                // otm is still null while loadData refills the combos before the model exists.
                if (otm != null) otm.refresh();
                refreshInProcess = false;
            }
        });
        // Mirror of the supplier listener: picking break-out rows while suppliers are in rows
        // resets the supplier combo to the first bidder.
        jCBCBOSel.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() != ItemEvent.SELECTED) return;
                if (refreshInProcess) return;
                refreshInProcess = true;
                if (jCBCBOSel.getSelectedItem().equals(showInRows) &&
                    jCBSupSel.getSelectedItem().equals(showInRows)) {
                    jCBSupSel.setSelectedIndex(0);
                }
                if (otm != null) otm.refresh();
                refreshInProcess = false;
            }
        });
        // Unlike the two listeners above, this one refreshes on both the selection and the
        // deselection event, with no null check on otm.
        jCBVerSel.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                otm.refresh();
            }
        });

        jCBQtySel.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                otm.refresh();
            }
        });
        // The action event covers a quantity typed into the editable field and confirmed, which
        // may not raise an item event.
        jCBQtySel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                otm.refresh();
            }
        });
        // The cost-per-1000 box only changes how getValueAt formats the Unit Rate column, so a
        // repaint is enough and the costs are not reloaded.
        jCBshowcpm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                otm.fireTableDataChanged();
            }
        });
        jmiEMS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jmiEMS_Clicked();
            }
        });
        jBCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                thisWindowClosing();
            }
        });
        jmiCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                thisWindowClosing();
            }
        });
        jBChangeRC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectRateCard();
            }
        });
        jmiRCO.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                
                try {
                    // Opens the online rate-card help page in the system browser; any failure is
                    // silently ignored.
                    BrowserLauncher.openURL("https://help.vendor.example/doc/rate_cards");
                } catch (Exception e1) {
                }
                
            }
        });
        jBViewSpecs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Shows the card's specification text in a read-only modal text window owned by
                // this dialog.
                Util_TextAreaDialog utag = new Util_TextAreaDialog(Global.getParentDialog(jBViewSpecs), false);
                utag.jta.setMargin(new Insets(4,4,4,4));
                utag.jta.setEditable(false);
                utag.jta.setFont(Global.D12P);
                utag.setTitle("RateCard Spec Viewer");
                utag.setText(rateCard.getSpecsText());
                utag.setSize(500, 400);
                utag.setModal(true);
                utag.setVisible(true);
            }
        });
        // Checks every row without the single-row rule that setValueAt applies in supplier-rows
        // mode, so several suppliers can end up checked; createNewOrder then takes the last
        // checked one.
        jBSelectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (otm == null) return; // no rate card loaded yet
                for (int i = 0; i < otm.includes.length; i++) {
                    otm.includes[i] = true;
                }
                otm.fireTableDataChanged();
            }
        });
        jBRemoveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (otm == null) return; // no rate card loaded yet
                for (int i = 0; i < otm.includes.length; i++) {
                    otm.includes[i] = false;
                }
                otm.fireTableDataChanged();
            }
        });
        return true;
    }

    
    //lets the user pick a different rateCard for this dialog
    public void selectRateCard() {
        // When the job has a winning bid, that supplier is handed to the card selector; otherwise
        // null is passed.
        Data_Row_Supplier sr = null;
        if (job != null && job.getWinningBidRecord() != null) {
            sr = job.getWinningBidRecord().getSupplierRecord();
        }
        // After the selector returns, a null rateCard means nothing was chosen and the current
        // card stays loaded.
        RateCard_Selector_Dialog rcsd = new RateCard_Selector_Dialog(this, sr);
        if (rcsd.rateCard != null) setRateCard(rcsd.rateCard, 0, 0, 0);
        rcsd.dispose();
    }

    
    //this is the setter for the job record used on this dialog
    private void setJob(Job_Record_Data injob) {
        job = injob;
    }

    
    //here is the setter for the rateCard to be used on this dialog
    private void setRateCard(Data_RateCard inCard, int bidderIndex, int quantityIndex, int versionIndex) {
        // Assigns the card before loadData, which reads it to fill every combo and to size the
        // table.
        rateCard = inCard;
        loadData(bidderIndex, quantityIndex, versionIndex);
    }

    
    //this is the loader for a rateCard
    public void loadData(int bidderIndex, int quantityIndex, int versionIndex) {
        // Nothing is loaded without a card, so the combos and the table keep their previous state.
        if (rateCard == null) return;

        // The leading space pads the name inside the label's border.
        jLRCNameVal.setText(" " + rateCard.toString());

        ArrayList sv = new ArrayList();
        for (int i = 0; i < rateCard.bidder_List.size(); i++) {
            sv.add(rateCard.bidder_List.get(i));
        }
        jCBSupSel.setModel(new DefaultComboBoxModel(sv.toArray()));
        // The "Show in Rows" item is appended only when there are two or more bidders.
        // createNewOrder relies on this: with more than one item, the last index is always that
        // item.
        if (jCBSupSel.getItemCount() > 1) {
            jCBSupSel.addItem(showInRows);
        }

        //this is the cost brake-out combo-box field load
        TableModel ftmp = rateCard.getRFQTemplate().ftm;
        // Column 0 of the template's ftm rows gives the break-out labels; "Show in Rows" is always
        // appended to this list.
        ArrayList fv = new ArrayList();
        for (int i = 0; i < ftmp.getRowCount(); i++) {
            fv.add(ftmp.getValueAt(i, 0).toString());
        }
        jCBCBOSel.setModel(new DefaultComboBoxModel(fv.toArray()));
        jCBCBOSel.addItem(showInRows);

        //this is the class Version label combo-box load
        TableModel vtmp = rateCard.getRFQTemplate().vtm;
        // Version labels come from column 0 of the template's vtm rows, one combo entry per row.
        ArrayList vv = new ArrayList();
        for (int i = 0; i < vtmp.getRowCount(); i++) {
            vv.add(vtmp.getValueAt(i, 0).toString());
        }
        jCBVerSel.setModel(new DefaultComboBoxModel(vv.toArray()));

        //this is the quantity node combo-box field load
        ArrayList qv = new ArrayList();
        // The quantity combo is filled from getQuantityNodes(0), whichever version is selected.
        qv.addAll(rateCard.getRFQTemplate().getQuantityNodes(0));
        jCBQtySel.setModel(new DefaultComboBoxModel(qv.toArray()));

        // Callers may pass -1 for "none"; it becomes the first entry.
        if (bidderIndex == -1) bidderIndex = 0;
        if (versionIndex == -1) versionIndex = 0;
        if (quantityIndex == -1) quantityIndex = 0;

        // setSelectedIndex throws for an index out of range, and each throw is swallowed so the
        // combo keeps the default selection from setModel.
        try {
            jCBSupSel.setSelectedIndex(bidderIndex);
        } catch (Exception e) {
        }
        try {
            jCBVerSel.setSelectedIndex(versionIndex);
        } catch (Exception e) {
        }
        try {
            jCBQtySel.setSelectedIndex(quantityIndex);
        } catch (Exception e) {
        }
        try {
            // The table opens with one row per break-out line. If the supplier combo was also set
            // to "Show in Rows", the break-out listener resets the supplier to the first bidder.
            jCBCBOSel.setSelectedItem(showInRows);
        } catch (Exception e) {
        }

        // The model is built only after the combos are filled, because its constructor and
        // getRowCount read their current selections.
        otm = new OrderTableModel();
        jTOrderLines.setModel(otm);

        //we are specifying column widths
        TableColumnModel tcm = jTOrderLines.getColumnModel();
        // Columns 1, 5 and 6 are Quantity, Unit Rate and Cost in OrderTableModel.columnNames.
        tcm.getColumn(1).setCellRenderer(tcrRight);
        tcm.getColumn(5).setCellRenderer(tcrRight);
        tcm.getColumn(6).setCellRenderer(tcrRight);
        tcm.getColumn(0).setPreferredWidth(70);
        tcm.getColumn(0).setWidth(70);
        tcm.getColumn(1).setPreferredWidth(60);
        tcm.getColumn(1).setWidth(60);
        tcm.getColumn(2).setPreferredWidth(180);
        tcm.getColumn(2).setWidth(100);
        tcm.getColumn(3).setPreferredWidth(190);
        tcm.getColumn(3).setWidth(250);
        tcm.getColumn(4).setPreferredWidth(165);
        tcm.getColumn(4).setWidth(60);
        tcm.getColumn(5).setPreferredWidth(60);
        tcm.getColumn(5).setWidth(60);
        tcm.getColumn(6).setPreferredWidth(60);
        tcm.getColumn(6).setWidth(60);

        // The model's constructor only sizes the arrays; refresh fills them from the card.
        otm.refresh();
    }

    
    /**
     * Validates the selections, obtains a job (new and locked, or the existing one with bidders
     * and matrix reset), has the card initialise it, then replaces ORDDATA and fills POItems
     * through addSelectionsToJobOrder before saving and unlocking. The wait cursor set here is
     * restored in the finally block on every path.
     */
    public void createNewOrder() {
        
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            //first make sure we did select a rateCard
            if (rateCard == null) {
                JOptionPane.showMessageDialog(this, "There is no RateCard selected.", "No RateCard Selected", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // qty is the quantity parsed from the combo text at the last refresh, widened from
            // int.
            double qty = otm.qty;
            int versi = jCBVerSel.getSelectedIndex();
            int winner = jCBSupSel.getSelectedIndex();

            //suppliers shown in rows: the included row is the winner
            if (jCBSupSel.getItemCount() > 1 && winner == jCBSupSel.getItemCount() - 1) {
                // In supplier-rows mode the last checked row is the winning bidder, because rows
                // follow bidder_List order. With three bidders and rows 0 and 2 checked, winner is
                // 2; with no row checked it stays -1.
                winner = -1;
                for (int i = 0; i < otm.getRowCount(); i++) {
                    if (otm.getValueAt(i, 0).equals(Boolean.TRUE)) {
                        winner = i;
                    }
                }
            }

            //verify the selection of a supplier and version label
            if (versi == -1 || winner == -1) {
                // Reached when no version is selected or no supplier row is checked.
                JOptionPane.showMessageDialog(this, "You are missing either a Supplier \n" +
                "or Version selection.", "Missing Selections", JOptionPane.ERROR_MESSAGE);
                return;
            }

            //begin the new job process, or if it is an existing job use this job
            if (job == null) {
                //create a new job
                Job_Record_Data newJob = new Job_Record_Data("",this);
                // A new job gets one component and default values; an empty file name from
                // createNewJobFileName aborts before anything is written.
                newJob.add_Component();
                newJob.init_new_job();
                String jfname = newJob.createNewJobFileName();
                if (jfname.equals("")) {
                    JOptionPane.showMessageDialog(this, "Could not create new Job File", "Create Job Failure", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The new job is locked before its fields are written; unlock follows the final
                // save.
                newJob.lock();
                //this is to set the default name of the order
                newJob.job_Record.setValue("PRJDESC",rateCard.getRateCardName() + " - " + rateCard.getRFQTemplate().getVILabel(versi));
                // The default order name is the card name joined to the selected version label.
                job = newJob;
            } else {
                //remove the existing bidders from the job
                job.bidder_List.clear();
                //replace the job price matrix with a fresh default one
                Data_RFQ_Matrix nm = new Data_RFQ_Matrix();
                // Replacing the matrix with user defaults and clearing the bidders lets
                // initializeJobWithMyInfo refill both from the card.
                nm.initializeWithUserDefaults();
                job.dataRFQMatrix = nm;
                job.job_Record.setValue("PRICEMATRIX", nm.getNodes());
            }

            //we now have a valid job, so now we are populating it with the rateCard info.
            if (!rateCard.initializeJobWithMyInfo(job, versi, qty, winner)) {
                // When the card cannot initialise the job, the dialog is hidden and nothing
                // further is saved.
                this.setCursor(Cursor.getDefaultCursor());
                this.setVisible(false);
                this.setModal(false);
                return;
            }
            
            // A fresh ORDDATA node with an empty POItems child replaces any order data already on
            // the job, so lines from earlier orders are dropped.
            ParseXML orderdata = new ParseXML("ORDDATA");
            job.job_Record.setValue("ORDDATA", orderdata);

            ParseXML poitems = new ParseXML("POItems");
            orderdata.addSubNode(poitems);
            // Passing true makes addSelectionsToJobOrder also write the ORDPRICE and ORDQUANT
            // totals.
            addSelectionsToJobOrder(true);
            job.save_Job_Record_File();
            job.unlock();
            
            this.setCursor(Cursor.getDefaultCursor());
            // Hiding the dialog lets the blocked modal constructor return; the dialog is not
            // disposed here.
            this.setVisible(false);
            this.setModal(false);
        } catch (Exception e) {
            // Any exception is shown in the log viewer instead of propagating, and the finally
            // block still restores the cursor.
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null),e,"Exception caught creating new job");
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    
    /**
     * Appends one POItem under ORDDATA/POItems for each checked row, then saves the job and hides
     * the dialog. This requires job to be set and its ORDDATA node to exist already.
     */
    public void addSelectionsToJobOrder(boolean setTotals) {
        ParseXML orderdata = job.job_Record.getParseXMLValue("ORDDATA");
        ParseXML poitems = orderdata.getFirstSubNode("POItems");
        int quant = otm.quant;
        int versi = jCBVerSel.getSelectedIndex();
        int winner = jCBSupSel.getSelectedIndex();
        String unitRate = "per unit";
        // The Unit Rate column holds a per-thousand figure when the box is checked, so each line
        // records which basis its UnitPrice uses.
        if (jCBshowcpm.isSelected()) {
            unitRate = "per thousand";
        }
        
        double qTot = 0d;
        double cTot = 0d;

        for (int r = 0; r < otm.getRowCount(); r++) {
            Boolean b = (Boolean) otm.getValueAt(r, 0);
            if (b.booleanValue()) {
                ParseXML newPOI = new ParseXML("POItem");
                poitems.addSubNode(newPOI);
                newPOI.setFirstSubNode("Quantity", otm.getValueAt(r, 1).toString());
                // In break-out-rows mode the row index is the break-out line; otherwise every row
                // uses the break-out index held by the model.
                int field = jCBCBOSel.getSelectedItem().equals(showInRows) ? r : otm.field;	// the row's cost break-out line

                // The description lists the card name, the version label, the break-out label and
                // then the full specification text, one per line.
                String desc = rateCard.getRateCardName() + "\n";
                desc += " - " + rateCard.getRFQTemplate().getVILabel(versi) + "\n";
                desc += " - " + rateCard.getRFQTemplate().getFLabel(versi, field) + "\n";
                desc += rateCard.getSpecsText();
                newPOI.setFirstSubNode("Description", desc);
                // UnitPrice and Price are stored as the formatted strings from columns 5 and 6,
                // exactly as displayed.
                newPOI.setFirstSubNode("UnitPrice", otm.getValueAt(r, 5).toString());
                newPOI.setFirstSubNode("Price", otm.getValueAt(r, 6).toString());
                newPOI.setFirstSubNode("UnitRate", unitRate);
                newPOI.setFirstSubNode("RCINX", rateCard.getFileName());
                // RCB is the bidder index: the row index in supplier-rows mode, otherwise the
                // selected supplier.
                newPOI.setFirstSubNode("RCB", (jCBSupSel.getSelectedItem().equals(showInRows) ? r : winner) + "");
                // RCQ takes the row's quantity from column 1, which the user may have edited.
                newPOI.setFirstSubNode("RCQ", otm.getValueAt(r, 1) + "");
                newPOI.setFirstSubNode("RCV", versi + "");
                newPOI.setFirstSubNode("RCC", field + "");

                // The cost total divides by 1000 when the unit rate is per thousand. For 5000
                // units at a displayed 42.00 per thousand, 5000 × 42 / 1000 = 210, the same as
                // 5000 × 0.042 per unit.
                qTot += P3Util.stringToInt(otm.getValueAt(r,1).toString());
                cTot += P3Util.stringToInt(otm.getValueAt(r, 1).toString()) * P3Util.stringToDouble(otm.getValueAt(r,5).toString()) / (jCBshowcpm.isSelected() ? 1000d : 1d);
            }
        }
        job.job_Record.setValue("ORDDATA", orderdata);

        // Only createNewOrder passes true; appending to an existing job leaves its stored totals
        // as they were.
        if (setTotals) {
            job.job_Record.setValue("ORDPRICE",P3Util.cleanNumberString(Global.moneyFormat.format(cTot)));
            job.job_Record.setValue("ORDQUANT",P3Util.cleanNumberString(Global.quantityFormat.format(qTot)));
        }

        // The job file is saved after every call, even when no row was checked.
        job.save_Job_Record_File();
        this.setCursor(Cursor.getDefaultCursor());
        this.setVisible(false);
        this.setModal(false);
    }

    
    public void thisWindowClosing() {
        this.setVisible(false);
        // Cancel hides and disposes the dialog, so nothing written by this dialog is saved.
        this.dispose();
    }
    
    public void jmiEMS_Clicked() {
        // The Help menu's email item opens the support email sender with this dialog as its owner.
        Send_Email_Now_Dialog.sendSupportEmail(this);
    }


    //-------****************************************************************
    //---------------------Table Model definition--------------------------
    //--------------------------------------------------------------------
    class OrderTableModel extends AbstractTableModel {

        /**
         * The column order here fixes the indices used everywhere else: 0 include, 1 quantity, 5
         * unit rate, 6 cost.
         */
        String[] columnNames = {"Include", "Quantity", "CBO", "Version/Item", "Supplier", "Unit Rate", "Cost"};
        int bidder = 0;
        int versi = 0;
        int quant = 0;
        int field = 0;
        /**
         * Holds -1 until the first refresh parses the quantity combo.
         */
        int qty = -1;
        /**
         * rc caches the row count from the last refresh. getRowCount reads the combos live, so the
         * two can differ until the next refresh, and getValueAt falls back to defaults for rows
         * outside the arrays.
         */
        int rc = 0;
        String[] supplier;
        int[] quantities;
        String[] descriptions;
        String[] cbos;
        Double[] cpus;
        Boolean[] includes;

        //requires the template be loaded before using.
        public OrderTableModel() {
            // Sizes every array and checks every row, but the rows hold no prices until refresh
            // runs, as loadData does straight after.
            bidder = jCBSupSel.getSelectedIndex();
            versi = jCBVerSel.getSelectedIndex();
            quant = jCBQtySel.getSelectedIndex();
            field = jCBQtySel.getSelectedIndex();
            rc = getRowCount();
            supplier = new String[rc];
            quantities = new int[rc];
            cbos = new String[rc];
            descriptions = new String[rc];
            cpus = new Double[rc];
            includes = new Boolean[rc];
            for (int f = 0; f < rc; f++) {
                includes[f] = Boolean.TRUE;
            }
        }

        /**
         * Re-reads all four combos and rebuilds every array, so each refresh rechecks every row
         * and discards quantities the user typed into the table.
         */
        public void refresh() {
            bidder = jCBSupSel.getSelectedIndex();
            versi = jCBVerSel.getSelectedIndex();
            quant = jCBQtySel.getSelectedIndex();
            field = jCBCBOSel.getSelectedIndex();
            // qty comes from the combo's text, so a typed quantity works the same way as a listed
            // node.
            qty = P3Util.stringToInt(jCBQtySel.getSelectedItem().toString());
            rc = getRowCount();
            supplier = new String[rc];
            quantities = new int[rc];
            cbos = new String[rc];
            descriptions = new String[rc];
            cpus = new Double[rc];
            includes = new Boolean[rc];
            for (int f = 0; f < rc; f++) {
                includes[f] = Boolean.TRUE;
            }

            // Three layouts. With 4 break-out lines in rows, there are 4 rows for the same bidder
            // and version, row f priced on line f; with suppliers in rows, there is one row per
            // bidder for the selected line; otherwise there is one row. Any exception leaves the
            // remaining entries null, and getValueAt then returns its defaults.
            try {
                if (jCBCBOSel.getSelectedItem().equals(showInRows)) {
                    for (int f = 0; f < rc; f++) {
                        supplier[f] = rateCard.bidder_List.get(bidder).toString();
                        cbos[f] = rateCard.getRFQTemplate().getFLabel(versi, f);
                        descriptions[f] = rateCard.getRFQTemplate().getVILabel(versi);
                        cpus[f] = rateCard.getUnitCost(bidder, versi, quant, f, qty);
                        quantities[f] = qty;
                    }
                } else if (jCBSupSel.getSelectedItem().equals(showInRows)) {
                    for (int s = 0; s < rc; s++) {
                        supplier[s] = rateCard.bidder_List.get(s).toString();
                        descriptions[s] = rateCard.getRFQTemplate().getVILabel(versi);
                        cbos[s] = rateCard.getRFQTemplate().getFLabel(versi, field);
                        cpus[s] = rateCard.getUnitCost(s, versi, quant, field, qty);
                        quantities[s] = qty;
                    }
                } else {
                    supplier[0] = rateCard.bidder_List.get(bidder).toString();
                    descriptions[0] = rateCard.getRFQTemplate().getVILabel(versi);
                    cbos[0] = rateCard.getRFQTemplate().getFLabel(versi, field);
                    cpus[0] = rateCard.getUnitCost(bidder, versi, quant, field, qty);
                    quantities[0] = qty;
                }
            } catch (Exception e) {
            }

            fireTableDataChanged();
        }

        /**
         * Unit Rate shows cpus × 1000 when per-thousand is checked (0.042 shows as 42.00). Cost
         * always uses the per-unit cpus, so 5000 × 0.042 gives 210.00 either way.
         */
        public Object getValueAt(int row, int col) {
            try {
                if (col == 0) {
                    return includes[row];
                } else if (col == 1) {
                    return (Integer) quantities[row];
                } else if (col == 2) {
                    return cbos[row];
                } else if (col == 3) {
                    return descriptions[row];
                } else if (col == 4) {
                    return supplier[row];
                } else if (col == 5) {
                    if (jCBshowcpm.isSelected()) {
                        return Global.moneyFormat.format(cpus[row] * 1000d);
                    } else {
                        return Global.cpuFormat.format(cpus[row]);
                    }
                } else if (col == 6) {
                    return Global.moneyFormat.format((double) quantities[row] * cpus[row]);
                } else {
                    return "";
                }
            } catch (Exception e) {
            }
            // Reached when an array entry is null or out of range: a checked box for column 0,
            // empty text for the others.
            if (col == 0) {
                return new Boolean(true);
            } else {
                return "";
            }
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * The live count follows the combos: break-out rows give the template's ftm row count,
         * supplier rows give the bidder count, and any other choice gives 1.
         */
        public int getRowCount() {
            if (jCBCBOSel.getSelectedItem().equals(showInRows)) {
                return rateCard.getRFQTemplate().ftm.getRowCount();
            } else if (jCBSupSel.getSelectedItem().equals(showInRows)) {
                return rateCard.bidder_List.size();
            } else {
                return 1;
            }
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Reporting Boolean for column 0 makes the table draw and edit that column as checkboxes.
         */
        public Class getColumnClass(int col) {
            if (col == 0) {
                return Boolean.class;
            } else {
                return String.class;
            }
        }

        /**
         * Only the include checkbox and the quantity can be edited; every price column is derived.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == 0) {
                return true;
            } else if (col == 1) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * An edited quantity keeps the cached unit cost, so the Cost cell becomes new quantity ×
         * same rate. In supplier-rows mode, checking a row unchecks all the others so at most one
         * supplier is chosen, while unchecking leaves that row off. A value that fails to parse or
         * cast is ignored.
         */
        public void setValueAt(Object aValue, int row, int col) {
            try {
                if (col == 1) {
                    quantities[row] = P3Util.stringToInt(aValue.toString());
                    fireTableRowsUpdated(row, row);
                }
                if (col == 0) {
                    if (jCBSupSel.getSelectedItem().equals(showInRows) && ((Boolean) aValue).booleanValue() == true) {
                        for (int r = 0; r < rc; r++) {
                            includes[r] = false;
                        }
                        includes[row] = (Boolean) aValue;
                        fireTableDataChanged();
                    } else {
                        includes[row] = (Boolean) aValue;
                        fireTableRowsUpdated(row, row);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
