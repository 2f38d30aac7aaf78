/*
 * Presents a job's production schedule as a 9-row, 5-column Swing table of milestones, each with a
 * status, actual and planned dates and a variance. Cells are read from and written to the
 * Job_Record_Data through field tokens looked up in jobTokens by row and column. The Job Created
 * date comes from the job file's creation date instead, and variances are formatted from the job's
 * date differences.
 */
package com.valnolia;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * This class handles the job production schedule table.
 *
 */
class ScheduleTableModel
    extends AbstractTableModel {

  Job_Record_Data job;
  Data_User_Settings user = Data_User_Settings.get_Pointer();
  SimpleDateFormat sdf = user.getDateFormat();
  /**
   * 32000 is what each of these holds when the matching base day count in the constructor is zero.
   */
  int artVar = 32000;
  int proofVar = 32000;
  int deliveryVar = 32000;
  // text column names
  String columnNames[] = {
      "Milestone", "Status", "Actual", "Planned", "Variance"};

  // text row names
  String rowNames[] = {
      "Job Created",
      "Bids Due",
      "Art Due",
      "Proofs Due",
      "Delivery Due",
      "Ordered",
      "Authorized",
      "PO Sent",
      "Completed"};
  /** Job Token names for each row x column cell*/
  // Column 1 (Status) holds the status flag token, columns 2 (Actual) and 3 (Planned) hold the date tokens.
  // The variance column is computed, so it has no token.
  String jobTokens[][] =
      {
      {
      "", "", "", ""}, {
      "", "XNEEDQDATE", "NEEDQDATE", "NEEDQDATE"}, {
      "", "XTOPRNDATE", "TOPRNDATE", "RTOPRNDATE"}, {
      "", "XPROOFDATE", "PROOFDATE", "RPROOFDATE"}, {
      "", "XDUEDATE", "DUEDATE",       "RDUEDATE"}, {
      "",                    "",            "OrderDate", ""}, {
      "",                    "",            "ORDAUTHDATE", ""}, {
      "",                    "",            "ORDERSENTDT", ""}, {
      "",                    "",            "COMPDATE", ""}
  };
  /**
   * Indexed by the stored byte value, so that value must be 0 or 1.
   */
  String valueOC[] = {
      "Open", "Closed"};
  String valueAA[] = {
      "Anticipated", "Actual"};

  /** Constructor  */
  public ScheduleTableModel(Job_Record_Data inJob) {
    job = inJob;

    // Compute each variance when its base value is present.
    long hold = job.cvtplanactdays(0);
    if (hold != 0) {
      artVar = (int) (job.cvtplanactdays(1) - hold);
    }
    else {
      artVar = 32000;
    }
    hold = job.cvtplanactdays(2);
    if (hold != 0) {
      proofVar = (int) (job.cvtplanactdays(3) - hold);
    }
    else {
      proofVar = 32000;
    }
    hold = job.cvtplanactdays(4);
    if (hold != 0) {
      deliveryVar = (int) (job.cvtplanactdays(5) - hold);
    }
    else {
      deliveryVar = 32000;
    }
  }

  public int getRowCount() {
    return rowNames.length;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  public Object getValueAt(int row, int col) {
    if (col == 0) {
      return rowNames[row];
    }
    if (col == 1) {
      if (row == 1) {
        // Row 1 shows Open or Closed, rows 2 to 4 Anticipated or Actual; the other rows have no
        // status.
        return valueOC[job.getbyteValue(jobTokens[row][col])];
      }
      if (row == 2 || row == 3 || row == 4) {
        return valueAA[job.getbyteValue(jobTokens[row][col])];
      }
      return "";
    }
    if (col == 2 || col == 3) {
      // Job Created has no token; its actual date is the creation date of the job's target file.
      if (row == 0 && col == 2) {
        // job Created
        return new P3Date(P3Util.getFileCreationDate(job.targetname)).
            getExternalDate();
      }
        String token = jobTokens[row][col];
        // An empty token or a missing date falls through to the final empty string.
        if (!token.isEmpty()) {
          Date dateVal = job.getDateValue(token);
          if (dateVal!=null) {
            return sdf.format(dateVal);
          }
        }
    }
    if (col == 4) {
      if (row == 2) {
        // Only rows 2 to 4 have a variance, formatted by Data_Table.formatDateDiff from the job's
        // stored difference for that milestone.
        return Data_Table.formatDateDiff(job.getDateVar("Art"), false);
      }
      if (row == 3) {
        return Data_Table.formatDateDiff(job.getDateVar("Prf"), false);
      }
      if (row == 4) {
        return Data_Table.formatDateDiff(job.getDateVar("Del"), false);
      }
    }
    return "";
  }

  public boolean isCellEditable(int row, int col) {
    // Status and Planned are editable for rows 2 to 4, and Actual for every row but Job Created;
    // column 4, which jobTokens has no entry for, is never editable.
    if (col == 1 && row > 1 && row < 5) {
      return true;
    }
    if (col == 2 && row > 0) {
      return true;
    }
    if (col == 3 && row > 1 && row < 5) {
      return true;
    }
    return false;
  }

  public void setValueAt(Object value, int row, int col) {
    String token = jobTokens[row][col];
    // Cells without a token, such as every Job Created cell, ignore edits.
    if (token.isEmpty()) {
      return;
    }
    if (col == 1) {
      if (!Boolean.class.isInstance(value)) {
        return;
      }
      // The Boolean from the status editor becomes 1 for true and 0 for false, matching the
      // indexes into valueOC and valueAA.
      Byte b = 0;
      if ((Boolean)value) {
        b = 1;
      }
      job.setByteValue(token, b);
    }
    if (col == 2 || col==3) {
      if (Date.class.isInstance(value)) {
        job.setDateValue(token, (Date) value);
      }
      else {
       job.setDateValue(token, null);
     }
    }
  }

}
