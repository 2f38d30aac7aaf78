/*
 * Presents a job's supplier ratings as an editable table with one row per rating category.
 * Category labels and the rating choices come from two lookup maps fetched by number from
 * Data_Network. Each row reads and writes the job record fields SUPRATE and SUPNOTE, suffixed with
 * the row number. A rating is stored as the byte position of its text in the rating map's value
 * order.
 */
package com.valnolia;

import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

class RatingTableModel extends AbstractTableModel {
    Job_Record_Data job;
    String[] columnNames={"Category", "Rating", "Comments"};
    TreeMap ratingCategories;
    TreeMap ratingValues;

    public RatingTableModel(Job_Record_Data job) {
        ratingCategories=Data_Network.getListTreeMap(32);
        ratingValues=Data_Network.getListTreeMap(31);
        this.job=job;
    }

    public int getRowCount() {
        return ratingCategories.size();
    }

    public int getColumnCount() { return 3; }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public boolean isCellEditable(int row, int col) {
        // Only the Category column is read-only.
        return col == 0 ? false : true;
    }

    public Class getColumnClass(int col) {
        return String.class;
    }

    public Object getValueAt(int row, int col) {
        String num = row + "";
        // Row 0 uses the bare field names, so row 0 maps to SUPRATE while row 2 maps to SUPRATE2.
        if (row==0) num = "";
        if (col==0) return ratingCategories.get(row + "");
        else if (col==1) return ratingValues.get(job.job_Record.getbyteValue("SUPRATE" + num) + "");
        else if (col==2) return job.job_Record.getStringValue("SUPNOTE" + num);
        else return "";
    }

    public void setValueAt(Object value, int row, int col) {
        String num = row + "";
        if (row==0) num = "";
        // The stored byte is the matching value's position, so the third entry is stored as 2. If
        // nothing matches, the field is left unchanged. Reading looks the byte up as a string key,
        // so a value round-trips only when the keys are "0", "1" and so on in that same order.
        if (col==1) {
            byte b=0;
            for (Object next : ratingValues.values()) {
                if (next.equals(value)) {
                    job.job_Record.setValue("SUPRATE" + num, b);
                    return;
                }
                b++;
            }
        }
        else if (col==2) {
            job.job_Record.setValue("SUPNOTE" + num, value.toString());
        }
    }
}
