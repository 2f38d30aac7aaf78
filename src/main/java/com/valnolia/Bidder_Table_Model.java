/*
 * Presents a list of Data_RFQ_Bid records as a six-column Swing table, with an optional row order.
 * getValueAt maps each displayed row through sortkeys, which setSort builds, to an index in the
 * list, and getRealValueAt then builds the cell from that record. Until setSort runs, rows appear
 * in list order. The list is kept by reference, so the row count follows the caller's list, while
 * sortkeys reflects the list as it stood at the last setSort call.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class Bidder_Table_Model extends AbstractTableModel {
    /**
     * -1 until setSort succeeds, then the column last sorted on.
     */
    int currentSortColumn = -1;
    ArrayList bidder_List;
    /**
     * Maps each displayed row to an index in bidder_List; null means rows show in list order.
     */
    ArrayList sortkeys;
    String[] columnNames = {"Supplier", "Bid In", "Winner", "RFQ Sent", "Bid Received", "Elapsed Time"};
    /**
     * One triple per column, in the same order as columnNames.
     */
    int[][] columnDims = {{ 175, 175, 999 }, { 50, 50, 50 }, { 50, 50, 50 }, { 140, 120, 140 }, { 140, 120, 140 }, { 90, 90, 90 }};
    
    public Bidder_Table_Model(ArrayList inBidderList) {
        super();
        this.bidder_List = inBidderList;
    }
    
    public String getColumnName(int col) {
        return columnNames[col];
    }
    
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public int getRowCount() {
        return this.bidder_List.size();
    }
    
    /**
     * Boolean columns get the JTable checkbox renderer; all other columns are shown as text.
     */
    public Class getColumnClass(int col) {
        if (col == 1) {
            return Boolean.class;
        } else if (col == 2) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }
    
    public Object getValueAt(int row, int col) {
        int rrow = row;
        if (this.sortkeys != null) {
            rrow = this.getRealRow(row);
        }
        return this.getRealValueAt(rrow, col);
    }
    
    /**
     * Takes a list index, not a displayed row; any exception, such as a bad index or a non-bid
     * element, yields an empty cell.
     */
    public Object getRealValueAt(int row, int col) {
        try {
            Data_RFQ_Bid current_Bidder = (Data_RFQ_Bid) bidder_List.get(row);
            if (col == 0) {
                return current_Bidder.toString();
            } else if (col == 1) {
                if (current_Bidder.bidReceived()) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } else if (col == 2) {
                // The winner is found by scanning the whole list for each cell and matched by
                // identity, so if no record is flagged, every row shows FALSE.
                Data_RFQ_Bid winner = getWinningBidRecord();
                if (winner == current_Bidder) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } else if (col == 3) {
                return Job_Record_Data.suprfqsnt(current_Bidder);
            } else if (col == 4) {
                return Job_Record_Data.suprspdtm(current_Bidder);
            } else if (col == 5) {
                return Job_Record_Data.suprsptime(current_Bidder);
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }
    
    public void setSort(int col) {
        // Keys end with the row index so equal values never collide. In column 0, "Acme" at row 3
        // becomes "acme3". In column 1, "A" keys (bid received) sort before "B" keys. Any other
        // column, including -1, keys on the index text alone.
        TreeMap tm = new TreeMap();
        // A column outside -1 to the last column leaves the current order and currentSortColumn
        // unchanged.
        if ((col >= -1) && (col < getColumnCount())) {
            for (int i = 0; i < getRowCount(); i++) {
                String key = "";
                if (col == 0) {
                    key = key + getRealValueAt(i, col) + "" + i;
                } else if (col == 1) {
                    if (((Boolean) getRealValueAt(i, col)).booleanValue()) 
                        key = key + "A" + i;
                    else 
                        key = key + "B" + i;
                } else {
                    key = key + i;
                }
                // Lowercasing makes the supplier ordering case-insensitive.
                tm.put(key.toLowerCase(), new Integer(i));
            }
            // TreeMap values come out in ascending key order, giving the list index for each
            // displayed row.
            this.sortkeys = new ArrayList(tm.values());
            this.currentSortColumn = col;
        }
    }
    
    public int getRealRow(int row) {
        if (this.sortkeys == null){
            return row;
        } else {
            // row must be below the size of sortkeys as built by the last setSort.
            return ((Integer)(this.sortkeys.get(row))).intValue();
        }
    }
    
    public Data_RFQ_Bid getBidRecordAt(int row){
        return (Data_RFQ_Bid) this.bidder_List.get(getRealRow(row));
    }

    /**
     * Linear search in list order using equals; the first match wins, and null means no record has
     * that index.
     */
    public Data_RFQ_Bid getBidRec(String bidid) {
        for (int i = 0; i < this.bidder_List.size(); i++) {
            Data_RFQ_Bid next = (Data_RFQ_Bid) this.bidder_List.get(i);
            if (next.getBidIndex().equals(bidid)) {
                return next;
            }
        }
        return null;
    }
    
    /**
     * Returns the first record flagged as winner in list order, or null.
     */
    public Data_RFQ_Bid getWinningBidRecord() {
        for (int count = 0; count < this.bidder_List.size(); count++) {
            Data_RFQ_Bid current = (Data_RFQ_Bid) this.bidder_List.get(count);
            if (current.isWinner()) {
                return current;
            }
        }
        return null;
    }
}
