/*
 * Shows the projects data table as a list whose selected row drives a project summary component.
 * Users without the ResaleView right have resale-related columns hidden and cannot open projects
 * from this panel. Selecting a row rereads the project from its file before passing it to the
 * summary. Opening a row reads the project afresh, runs the project manager dialog, and then
 * reselects the same file after re-filtering.
 */
package com.valnolia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.table.TableColumnModel;

public class List_Panel_Project extends List_Panel_Generic {
    static final int[] defaultProjectColumns = {2, 3, 7, 8, 9, 10, 12, 27, 5, 18};
    Data_Project currentProject;
    static String name = "ProjectList";
    /**
     * The cast relies on lsc holding the List_Summary_Comp_Pro passed to the superclass
     * constructor; field initializers run after it returns.
     */
    List_Summary_Comp_Pro lscp = (List_Summary_Comp_Pro) lsc;

    public List_Panel_Project(RootPaneContainer rpc) {
        super(rpc, Data_TableProjects.get_Pointer(), 27, 6, name, defaultProjectColumns, new List_Summary_Comp_Pro());

        // Columns hidden from users without the ResaleView right
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ResaleView")) {
            int[] x = {41, 43, 40, 42, 12, 13, 16, 44, 46, 45, 47, 24, 21, 25, 22};
            prohibitedColumns = x;
        }
        statusFilter.setFilterType(1);
        statusFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mltm.reFilterAndSort();
            }
        });

        loadConfiguration();
    }

    public void loadConfiguration() {
        super.loadConfiguration();
        TableColumnModel cm = jTMainList.getColumnModel();
        int dataTableCol;

        for (int c = 0; c < mltm.getColumnCount(); c++) {
            dataTableCol = mltm.columnIndicies[c];
            // Only data column 1 is given a renderer here, wherever it sits in the view.
            if (dataTableCol == 1) cm.getColumn(c).setCellRenderer(lmDCR);
        }
    }

    public void applyFilters() {
        super.applyFilters();
    }

    public void loadRecordSummaryForRow(int row) {
        if (row == -1) {
            selectedFN = "";
            currentProject = null;
        }
        else {
            selectedFN = mltm.getFileName(row);
            // The project object is reused while the same file stays selected, but readFile runs
            // on every call; a failed read returns without updating the summary.
            if (currentProject == null || !currentProject.getFileName().equals(selectedFN)) currentProject = new Data_Project(null, selectedFN);
            currentProject.readFile();
            if(!currentProject.loadStatus) return;
        }
        lscp.setProject(currentProject);
    }

    public void openRecord() {
        // Without ResaleView the method returns silently, showing no message.
        if (!Data_Network.hasRight(user.getMyEnterpriseRecord(), "ResaleView")) return;
        System.out.println("Launching Project_Manager_Dialog()");
        int row = jTMainList.getSelectedRow();
        if (row == -1) {
            String msg = "There is no Project selected on the List to open.\n ";
            JOptionPane.showMessageDialog(this, msg, "No Project Selected", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String fn = mltm.getFileName(row);
        Data_Project project = new Data_Project(null, fn);
        project.readFile();
        if(!project.loadStatus) return;

        // After the dialog constructor returns, the activity timer is restarted and the dialog
        // disposed before the list is refreshed.
        Project_Manager_Dialog dialog = new Project_Manager_Dialog(Global.getParentFrame(this), project, 0);

        Global.mainFrameHome.activityTimer.restart();

        dialog.dispose();
        mltm.reFilterAndSort();
        // The file is looked up again by name because re-sorting can move it; -1 means it is
        // filtered out and nothing is reselected.
        int selRow = mltm.getRowFor(fn);
        if (selRow != -1) {
            jTMainList.setRowSelectionInterval(selRow, selRow);
            adjustScrollingAsNecessary(selRow);
        }
    }
}
