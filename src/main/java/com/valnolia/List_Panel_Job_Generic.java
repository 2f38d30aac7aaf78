/*
 * Shows the jobs data table as a filterable list and keeps a summary component in step with the
 * selected row. The constructor hides bid-related columns from users lacking the ViewBids right.
 * It also wires the status filter to re-filter and re-sort the table model, and assigns cell
 * renderers by data table column. Selecting a row reloads that job from its file, removes listings
 * whose file is gone but that have an ARC counterpart, and rescans jobs whose active flag
 * disagrees with the table. Opening a row runs the job dialog and then restores the selection by
 * file name.
 */
package com.valnolia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.table.TableColumnModel;

public class List_Panel_Job_Generic extends List_Panel_Generic {
    Job_Record_Data currentJob = null;
    JScrollPane jSPSpecs = new JScrollPane();
    JEditorPane jEPSpecs = new JEditorPane();
    JScrollPane jspsup = new JScrollPane();
    JTextArea jTextArea_sup = new JTextArea();
    /**
     * Both rights are read once, at construction, from the logged-in user's enterprise record.
     */
    boolean viewOrder = Data_Network.hasRight(user.getMyEnterpriseRecord(), "CanOrder");
    boolean viewBids = Data_Network.hasRight(user.getMyEnterpriseRecord(), "ViewBids");
    Data_TableItems dti = Data_TableItems.get_Pointer();
    Calendar cal = Calendar.getInstance();
    /**
     * Keeps the first 8 characters of the current time formatted with the 14-character pattern; it
     * is fixed when the panel is built and not refreshed afterwards.
     */
    String todayString = Global.simpleDateFormat14.format(cal.getTime()).substring(0, 8);
    boolean inProcess = false;
    /**
     * The cast relies on lsc holding the List_Summary_Comp_Job passed to the superclass
     * constructor; field initializers run only after that constructor returns.
     */
    List_Summary_Comp_Job lscj = (List_Summary_Comp_Job)lsc;

    public List_Panel_Job_Generic(RootPaneContainer rpc, String name, int[] defaultJobColumns) {
        super(rpc, Data_TableJobs.get_Pointer(), 18, 9, name, defaultJobColumns, new List_Summary_Comp_Job());

        // Columns hidden from users without the ViewBids right
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ViewBids")) {
            int[] x = {51, 57, 42, 43, 44, 45, 65, 61, 62, 66, 64, 63};
            // Assigned after the superclass constructor has run but before loadConfiguration is
            // called at the end of this constructor.
            prohibitedColumns = x;
        }
        statusFilter.setFilterType(0);
        statusFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mltm.reFilterAndSort();
            }
        });

        System.out.println(Print_Report_Module_Dialog.clearMemory());

        loadConfiguration();
    }

    public void loadConfiguration() {
        super.loadConfiguration();
        TableColumnModel cm = jTMainList.getColumnModel();
        int dataTableCol;

        // Assign renderers by jobs data table column index
        for (int c = 0; c < mltm.getColumnCount(); c++) {
            dataTableCol = mltm.columnIndicies[c];
            if (dataTableCol == 18) cm.getColumn(c).setCellRenderer(new BooleanCellRenderer(Global.optsJobAI[1]));
            if (dataTableCol == 8) cm.getColumn(c).setCellRenderer(iCR);
            if (dataTableCol == 23) cm.getColumn(c).setCellRenderer(ddBCR);
            if (dataTableCol == 25) cm.getColumn(c).setCellRenderer(ddACR);
            if (dataTableCol == 27) cm.getColumn(c).setCellRenderer(ddPCR);
            if (dataTableCol == 29) cm.getColumn(c).setCellRenderer(ddDCR);
            if (dataTableCol == 71) cm.getColumn(c).setCellRenderer(bcCR);
            if (dataTableCol == 1) cm.getColumn(c).setCellRenderer(lmDCR);
        }
    }

    public void setActiveFilter() {
        int actSel=jCBActive.getSelectedIndex();
        if(actSel==0){
            dataSource.setStringFilter(dataSource.getColumnInfo("Active"),0, Global.optsJobAI[1]);//set tbl filter to true
        }
        //if actSel==1 then its all, NO filter
        if(actSel==2){
            dataSource.setStringFilter(dataSource.getColumnInfo("Active"),0, Global.optsJobAI[0]);//set to false
        }
    }
    public void applyFilters() {
        super.applyFilters();
    }

    public void loadRecordSummaryForRow(int row) {
        // Row -1 means nothing is selected, so the summary is handed a null job.
        if (row == -1) {
            selectedFN = "";
            currentJob = null;
        }
        else {
            selectedFN = mltm.getFileName(row);
            // The record object is reused while the same file stays selected, but it is reloaded
            // from file on every call.
            if (currentJob == null || !currentJob.targetname.equals(selectedFN)) currentJob = new Job_Record_Data(selectedFN, this);
            currentJob.load_Job_Record_From_File(selectedFN);

            // On a failed load the method returns before setJob, so the summary component is not
            // updated for this row.
            if(!currentJob.loadStatus) {
                long exists = -1L;
                try {
                    // An exception leaves exists at -1, so it is handled the same as a missing
                    // file.
                    exists = currentJob.myVF.doesFileExist();
                }
                catch (Exception ex1) {  }
                // Couldint load file AND it does not exist
                if (exists == -1L) {
                    // Check to see if this file has an ARC equivilent
                    String delFN = selectedFN.replace("PRJ", "ARC");
                    // String.replace swaps every PRJ in the file name for ARC, and the result is
                    // tried as a separate record.
                    Job_Record_Data delJob = new Job_Record_Data(delFN, this);
                    boolean wasLoaded = delJob.load_Job_Record_From_File(delJob.targetname);
                    // Is there a ARC listing for this file
                    if (wasLoaded) {
                        String msg1 = "A Listing for a previously deleted \n";
                        msg1 += "Job was found and is being removed.";
                        JOptionPane.showMessageDialog(this, msg1, "Deleted Job Detected", JOptionPane.INFORMATION_MESSAGE);
                        // The scan is given currentJob, the PRJ record that failed to load, with
                        // DELETE so its listing leaves the table; the list is then re-filtered and
                        // the stale selection cleared.
                        Data_TableJobs.get_Pointer().scanInJob(currentJob, "DELETE", true);
                        mltm.reFilterAndSort();
                        jTMainList.clearSelection();
                    }
                    return;
                }
                else return;
            }

            // Check to see if the active state on the job record matches the filenetwork entry
            String rowActive = dataSource.getDataRow(selectedFN).getValue(18);
            // Check the active state on the DataRecord
            if (currentJob.isActive() != rowActive.equals("1")) {
                // When isActive disagrees with column 18 being "1", the record is rescanned into
                // the table, and the file is reselected by name because its row may have moved or
                // been filtered out.
                Data_TableJobs.get_Pointer().scanInJob(currentJob);
                mltm.reFilterAndSort();
                int selRow = mltm.getRowFor(selectedFN);
                if (selRow != -1) jTMainList.setRowSelectionInterval(selRow, selRow);
                else jTMainList.clearSelection();
            }
        }
        // Reached only when row is -1 or the job loaded successfully.
        lscj.setJob(currentJob);
    }

    public void openRecord() {
        int row = jTMainList.getSelectedRow();
        if (row == -1) {
            String msg = "There is no Job selected on the List to open.\n ";
            JOptionPane.showMessageDialog(this, msg, "No Job Selected", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The file name, not the row index, is kept so the same record can be found again after
        // re-sorting.
        String fn = mltm.getFileName(row);
        Job_Record_Data job = new Job_Record_Data(fn, this);
        job.load_Job_Record_From_File(fn);
        if (!job.loadStatus) {
            return;
        }

        Job_Record_Master_Dialog dialog = new Job_Record_Master_Dialog(Global.getParentFrame(this), job);
        // Disposal happens once the dialog constructor returns, followed by restarting the
        // activity timer.
        dialog.dispose();
        Global.mainFrameHome.activityTimer.restart();

        // Re-filtering may move or hide the row; getRowFor returns -1 when the file is no longer
        // listed, and the selection is then left alone.
        mltm.reFilterAndSort();
        int selRow = mltm.getRowFor(fn);
        if (selRow != -1) {
            jTMainList.setRowSelectionInterval(selRow, selRow);
            adjustScrollingAsNecessary(selRow);
        }
    }
}
