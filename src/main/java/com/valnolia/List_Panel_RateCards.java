/*
 * Shows the rate cards data table as a list, with the selected row's rate card passed to a summary
 * component. Column roles come from Data_TableRateCards constants rather than raw indices,
 * including the active and owner columns handed to the base class. Selecting a row rereads the
 * rate card from file. Opening a row reads it afresh, runs the rate card manager dialog, then
 * re-filters and reselects the same file by name.
 */
package com.valnolia;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.table.TableColumnModel;

public class List_Panel_RateCards extends List_Panel_Generic {
    static final int[] DEFAULT_RATECARD_COLUMNS = {
            Data_TableRateCards.NAME, Data_TableRateCards.CATEGORY, Data_TableRateCards.TYPE, Data_TableRateCards.STATUS,
            Data_TableRateCards.ACTIVE, Data_TableRateCards.BIDSTAT,  Data_TableRateCards.VALIDUNTIL,
            Data_TableRateCards.CREATEDDATE
    };
    /**
     * Static, so the cached rate card is shared by every instance of this panel; a selection in
     * one panel replaces it for all.
     */
    static Data_RateCard currentRateCard = null;
    static String name = "RateCardList";
    /**
     * The cast relies on lsc holding the List_Summary_Comp_RCD passed to the superclass
     * constructor; field initializers run after it returns.
     */
    List_Summary_Comp_RCD lscr = (List_Summary_Comp_RCD)lsc;

    public List_Panel_RateCards(RootPaneContainer rpc) {
        super(rpc, Data_TableRateCards.get_Pointer(), Data_TableRateCards.ACTIVE, Data_TableRateCards.OWNER,
              name, DEFAULT_RATECARD_COLUMNS, new List_Summary_Comp_RCD());

        statusFilter.setFilterType(2);
        statusFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mltm.reFilterAndSort();
            }
        });
        jLDataFloor.setVisible(false);
        // Calls the base loadConfiguration directly, so the renderer loop in this class's override
        // does not run during construction.
        super.loadConfiguration();
    }

    public void applyFilters() {
        super.applyFilters();
    }

    public void loadRecordSummaryForRow(int row) {
        if (row == -1) {
            selectedFN = "";
            currentRateCard = null;
        }
        else {
            selectedFN = mltm.getFileName(row);
            // The object is reused while the same file stays selected, yet reread on every call; a
            // failed read returns without updating the summary.
            if (currentRateCard == null || !currentRateCard.getFileName().equals(selectedFN)) currentRateCard = new Data_RateCard(selectedFN);
            currentRateCard.readFile();
            if(!currentRateCard.loadStatus) return;
        }
        lscr.setRateCard(currentRateCard);
    }

    public void openRecord() {
        System.out.println("Launching RateCard_Manager_Dialog()");
        int row = jTMainList.getSelectedRow();
        if (row == -1) {
            String msg = "There is no RateCard selected on the List to open.\n ";
            JOptionPane.showMessageDialog(this, msg, "No RateCard Selected", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String fn = mltm.getFileName(row);
        Data_RateCard rateCard = new Data_RateCard(fn);
        rateCard.readFile();
        if(!rateCard.loadStatus) return;

        RateCard_Manager_Dialog dialog = new RateCard_Manager_Dialog(Global.getParentFrame(this), rateCard, 0);

        dialog.dispose();
        mltm.reFilterAndSort();
        // The file is found again by name since re-sorting can move it; -1 means it is no longer
        // listed and nothing is reselected.
        int selRow = mltm.getRowFor(fn);
        if (selRow != -1) {
            jTMainList.setRowSelectionInterval(selRow, selRow);
            adjustScrollingAsNecessary(selRow);
        }
        // Restores the default cursor; reached only on the path where the dialog was opened.
        this.setCursor(Cursor.getDefaultCursor());
    }

    public void loadConfiguration() {
        super.loadConfiguration();
        TableColumnModel cm = jTMainList.getColumnModel();
        int dataTableCol;

        // Renderers are matched by data table column, e.g. the BIDSTAT column gets bcCR wherever
        // it appears in the view, and column 18 gets the same boolean renderer as in the job
        // lists.
        for (int c = 0; c < mltm.getColumnCount(); c++) {
            dataTableCol = mltm.columnIndicies[c];
            if (dataTableCol == 18) cm.getColumn(c).setCellRenderer(new BooleanCellRenderer(Global.optsJobAI[1]));
            if (dataTableCol == Data_TableRateCards.BIDSDUE) cm.getColumn(c).setCellRenderer(ddBCR);
            if (dataTableCol == Data_TableRateCards.BIDSTAT) cm.getColumn(c).setCellRenderer(bcCR);
            if (dataTableCol == Data_TableRateCards.LASTMOD) cm.getColumn(c).setCellRenderer(lmDCR);
        }
    }
}
