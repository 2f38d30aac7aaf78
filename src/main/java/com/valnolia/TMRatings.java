package com.valnolia;

import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

/**
 * AbstractTableModel used to populate supplier ratings into a JTable.
 *
 * <p>Reads ratings categories and numeric values from internal lookup lists,
 * then uses job object to present ratings and notes in current job.</p>
 *
 * @see com.valnolia.Job_Record_Data
 *
 */
class TMRatings extends AbstractTableModel {
  /**
   * The ratings table model for one job, with one row per rating category and two columns: the
   * category name, then the rating value plus any note.
   */
  Job_Record_Data job;
  Data_User_Settings user = Data_User_Settings.get_Pointer();
  
  TreeMap ratingCategories = Data_Network.getListTreeMap(32);
  TreeMap ratingValues = Data_Network.getListTreeMap(31);

  public TMRatings(Job_Record_Data job) {
    this.job = job;
 }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public int getRowCount() {
    return ratingCategories.size();
  }

  @Override
  public Object getValueAt(int row, int col) {
    // Row 0 reads the unsuffixed SUPRATE and SUPNOTE fields; any other row n appends n, so row 2
    // reads SUPRATE2 and SUPNOTE2.
    String num = "" + row;
    if (row==0) num = "";
    
    if (col==0) {
      // Categories are looked up by row number as a string key.
      return ratingCategories.get(row+"") + " Rating: ";
    } else if (col==1) {
      // The stored byte, as a string, is the key into ratingValues.
      String val =  ratingValues.get("" + job.job_Record.getbyteValue("SUPRATE" + num)).toString();
      String cmt =  job.job_Record.getStringValue("SUPNOTE" + num);
      if (!cmt.isEmpty())  val += " - " + cmt;
      return val;
    }
    return "";
  }
  
}
