/*
 * Builds the main tabbed workspace and routes every record action to whichever tab is selected.
 * The constructor creates all list panels first, then adds Home, Job List, Job Orders, Project
 * List and Rate Cards (each only with the matching user right), and Job Calendar, in that order,
 * and wires each panel's Copy and Open buttons back to this class. Open, copy, create and delete
 * actions and the bulk activate, reassign and status actions check getSelectedComponent() to pick
 * the target panel. Bulk actions run in a Util_ProgressDialog subclass: processRow handles one
 * selected row, and tasksCompleteAction re-filters the list and restores a selection. A change of
 * tab refreshes only the panel that became visible.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed pane holding the splash, job, order, project, rate card and calendar panels, with the
 * menu-level actions that act on the selected one.
 */
public class List_Panel_Combined extends JTabbedPane {

  /**
   * All six panels are built in the constructor before any tab is added, so after a normal
   * construction none of these fields is null, even for tabs the user's rights keep hidden. If
   * construction throws, the fields assigned after the failure stay null.
   */
  List_Panel_Splash splashPanel;
  List_Panel_RFQs         rfqList;
  List_Panel_Orders       orderList;
  List_Panel_Project      projectsList;
  List_Panel_RateCards    rcList;
  Job_Schedule_Panel        jPCalendar;

  /**
   * Set to the applet or the main frame before any panel is built, and passed to each list panel's
   * constructor.
   */
  RootPaneContainer rpc;

  static final int tpminw = 785, tpminh = 340;
  int curxsize = tpminw, curysize = tpminh;

  /**
   * The splash progress messages climb from 70 to 85 as each panel loads. Any exception stops
   * construction and shows a log dialog, leaving only the tabs added so far.
   */
  public List_Panel_Combined() {
    try {
      if (Global.isApplet)
        rpc = Global.ourapplet;
      else
        rpc = Global.mainFrameHome;
      // The splash panel is built first because its license label is published through Global
      // before the other panels load.
      splashPanel = new List_Panel_Splash(rpc);
      Global.mainjLabel_License = splashPanel.jLabel_License;
      Global.updateSplashMessage("Loading Project List", 70);
      projectsList = new List_Panel_Project(rpc);
      Global.updateSplashMessage("Loading RateCards List", 75);
      rcList = new List_Panel_RateCards(rpc);
      Global.updateSplashMessage("Loading Orders List", 80);
      orderList = new List_Panel_Orders(rpc);
      Global.updateSplashMessage("Loading Job/RFQ List", 82);
      rfqList = new List_Panel_RFQs(rpc);
      Global.updateSplashMessage("Loading Job Calendar", 85);
      // Unlike the list panels, the calendar takes the main application panel instead of rpc.
      jPCalendar = new Job_Schedule_Panel(Global.mainApplicationPanel);
      splashPanel.setVisible(true);
      this.add(splashPanel);
      // Each add() appends a tab, so getTabCount()-1 is always the tab just added. After the
      // splash panel the count is 1, so index 0 gets "Home".
      this.setTitleAt(this.getTabCount() - 1, "     Home    ");

      rfqList.setVisible(true);
      this.add(rfqList);
      this.setTitleAt(this.getTabCount() - 1, "Job List");
      // Both job-style tabs are wired to the same no-argument copyJob() and openJob(). These act
      // on the selected tab rather than on the panel whose button fired, which is the same panel
      // whenever the button is visible.
      rfqList.lscj.jBCopy.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          copyJob();
        }
      });
      rfqList.lscj.jBOpen.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          openJob();
        }
      });

      orderList.setVisible(true);
      this.add(orderList);

      this.setTitleAt(this.getTabCount() - 1, "Job Orders");
      orderList.lscj.jBCopy.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          copyJob();
        }
      });
      orderList.lscj.jBOpen.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          openJob();
        }
      });


      // The project panel was already built above. It only becomes a tab, with its buttons wired,
      // when the user's record allows the project list.
      if( projectsList.user.isProjectListUser() ) {
        projectsList.setVisible(true);
        this.add(projectsList);
        this.setTitleAt(this.getTabCount() - 1, "Project List");
        projectsList.lscp.jBCopy.addActionListener(new ActionListener() {  
          @Override
          public void actionPerformed(ActionEvent e) { copyProject(); } });
        projectsList.lscp.jBOpen.addActionListener(new ActionListener() {  
          @Override
          public void actionPerformed(ActionEvent e) { openProject() ; } });
      }  
      // Rate cards follow the same rule as projects, gated by isRateCardUser().
      if( rcList.user.isRateCardUser() ) {
        rcList.setVisible(true);
        this.add(rcList);
        this.setTitleAt(this.getTabCount() - 1, "Rate Cards");
        rcList.lscr.jBCopy.addActionListener(new ActionListener() {  
          @Override
          public void actionPerformed(ActionEvent e) { copyRateCard(); } });
        rcList.lscr.jBOpen.addActionListener(new ActionListener() {  
          @Override
          public void actionPerformed(ActionEvent e) { openRateCard() ; } });
      }

      jPCalendar.setVisible(true);
      this.add(jPCalendar);
      this.setTitleAt(this.getTabCount() - 1, "Job Calendar");

      // The listener is attached after every tab is added, so the automatic selection of the first
      // tab during add() does not trigger a refresh. Only later tab changes do.
      this.
      getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent evt)  { 
          // The wait cursor brackets the refresh of the newly shown panel, which re-filters and
          // sorts its list.
          List_Panel_Combined.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          newTabSelected(); 
          List_Panel_Combined.this.setCursor(Cursor.getDefaultCursor());
        } });
    } catch (Exception e) {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception Constructing List_Panel_Combined");
    }
  }
///////////////////
// Job Stuff

  public void openJob() {
    // Any List_Panel_Job_Generic tab qualifies, for example the Job List. Any other tab, or none,
    // gets the error dialog.
    Component c = this.getSelectedComponent();
    if( c != null && List_Panel_Job_Generic.class.isInstance(c)) {
      List_Panel_Job_Generic panel = (List_Panel_Job_Generic)c;
      panel.openRecord(); // Will display error if not selected
    } else
      JOptionPane.showMessageDialog(this, "You need to have the Job List showing to open a Job.\n ", "Job List Not Showing", JOptionPane.ERROR_MESSAGE);      
  } 

  /**
   * The IDs are read right after the dialog is constructed, so they hold whatever the dialog set
   * before its constructor returned. Only the first selected ID is used.
   */
  public void searchAndCopy(int searchType){

    Search_Dialog sd = new Search_Dialog(Global.getParentWindow(this), searchType, "", 1);
    String[] results = sd.selectedFileIDs;
    // A null or empty result means nothing was chosen, so no copy starts.
    if(results == null || results.length == 0){ return; }
    // A 12-character ID ending in "PRJ" is treated as a job file and copied from the Job List tab.
    // The two length tests (12 and 20) cannot both match one ID. An ID matching neither rule is
    // ignored.
    if( results[0].length() == 12 && results[0].endsWith("PRJ")) {
      List_Panel_Job_Generic panel = this.rfqList;
      this.setSelectedComponent(this.rfqList);
      this.copyJob(results[0], panel);
    }
    // "Project_" is 8 characters, so this branch takes IDs with exactly 12 more characters after
    // that prefix and copies them as projects.
    if( results[0].length() == 20 && results[0].startsWith("Project_") ) {
      List_Panel_Project panel = this.projectsList;
      this.setSelectedComponent(this.projectsList);
      this.copyProject(results[0], panel);
    }
  }

  /**
   * Copies a job through the copy dialog, opens the new job's editor, then tries to select the new
   * job on the given panel. A null newJob from the dialog means the user cancelled.
   */
  private void copyJob(String sourceFN, List_Panel_Job_Generic panel ) {
    Job_Record_Data selJob = new Job_Record_Data(sourceFN, panel);
    // The record is reloaded from its file so the copy starts from the saved contents, not from
    // what the list panel holds.
    selJob.load_Job_Record_From_File(sourceFN); // Need a new loaded copy
    Job_Record_Copy_Dialog dialog = new Job_Record_Copy_Dialog(Global.getAppFrame(), selJob, "");
    Job_Record_Data newJob = dialog.newJob;
    dialog.dispose();
    if( newJob == null ) 
      return;
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Job_Record_Master_Dialog jrmd = new Job_Record_Master_Dialog(Global.mainFrameHome, newJob);
    jrmd.dispose();
    this.setCursor(Cursor.getDefaultCursor());
    // The list is re-filtered before the lookup so the new job can appear. getRowFor returns -1
    // when the current search criteria exclude it, which leads to the informational message
    // instead of a selection.
    panel.mltm.reFilterAndSort();
    int selRow = panel.mltm.getRowFor(newJob.targetname);
    if( selRow != -1 ) {
      panel.jTMainList.setRowSelectionInterval(selRow,selRow);
      panel.adjustScrollingAsNecessary(selRow);
    } else {
      JOptionPane.showMessageDialog( this, "The Job you just created: "+newJob.toString()+",\ncannot be displayed on the Job List because it\ndoes not match your current Job search criteria.", "New Job Not on List", JOptionPane.INFORMATION_MESSAGE);
    }
  } 

  public void copyJob() {
    Component c = this.getSelectedComponent();
    if( c != null && List_Panel_Job_Generic.class.isInstance(c)) {
      List_Panel_Job_Generic panel = (List_Panel_Job_Generic)c;
      // currentJob is the panel's current record. A null value means no job is chosen, so nothing
      // is copied.
      if( panel.currentJob == null ) {
        JOptionPane.showMessageDialog(this, "You must select a job to copy.", "Unable to Copy", JOptionPane.ERROR_MESSAGE);
        return;
      }
      copyJob(panel.currentJob.getJobFileName(),panel);

    } else
      JOptionPane.showMessageDialog(this, "You must select a Job on the Job List to copy.", "Unable to Copy", JOptionPane.ERROR_MESSAGE);      
  }  

  /**
   * Toggles the active flag of every selected job. Rows are view indices captured before
   * processing starts, and validateJobSelections guarantees at least one, so rows[0] in
   * tasksCompleteAction is always valid.
   */
  public void activateJobs() {
    Component c = this.getSelectedComponent();
    if( !validateJobSelections(c)) return;
    final List_Panel_Job_Generic lpjg = (List_Panel_Job_Generic)c;
    int[] rows = lpjg.jTMainList.getSelectedRows();

    Util_ProgressDialog upd = new Util_ProgressDialog(c,rows, 4) {
      @Override
      public void processRow(int row) {
        String fn = lpjg.mltm.getFileName(row);
        Job_Record_Data jrd = new Job_Record_Data(fn, this);
        // Jobs whose lock or load fails are skipped without a message, and the remaining rows
        // still run.
        if( jrd.lockAndLoad() ) {
          // A JOBACT of 0 gives true (activate). Any other value gives false, so a job stored as 1
          // becomes inactive.
          boolean flippedActiveStatus = jrd.job_Record.getbyteValue("JOBACT") == 0 ? true : false;
          jrd.setActiveStatus(this, flippedActiveStatus, false);
          jrd.saveAndUnlock();
          Data_TableJobs.get_Pointer().scanInJob(jrd); // the list shows the change
        }
      }
      @Override
      public void tasksCompleteAction() {
        completedSelectedRowsOperation(lpjg, rows[0]);
      }
    };
    upd.title = "Active Switching Monitor";
    upd.labelRunning = "Switching Active Flag for "+rows.length+" Jobs";
    upd.labelComplete = "Job Active flag switching complete";
    upd.startProcessing();
  }

  /**
   * Changes the owner of every selected job to one person picked once, before any row is
   * processed.
   */
  public void reassignJobs() {
    Component c = this.getSelectedComponent();
    if( !validateJobSelections(c)) return;
    final List_Panel_Job_Generic lpjg = (List_Panel_Job_Generic)c;
    int[] rows = lpjg.jTMainList.getSelectedRows();
    String newOwner = Util_Owner_Selector_Dialog.showDialog(this);
    if( newOwner == null || newOwner.isEmpty() ) return; // User canceled the operation

    // Passed as true on every row so the owner change is also applied through to the job's
    // project.
    final boolean includeProject = true;
    final String finalNewOwner = newOwner;

    Util_ProgressDialog upd = new Util_ProgressDialog(c,rows, 4) {
      @Override
      public void processRow(int row) {
        String fn = lpjg.mltm.getFileName(row);
        Job_Record_Data jrd = new Job_Record_Data(fn, this);
        if( jrd.lockAndLoad() ) { 
          // Unlike the active toggle, this path calls only unlock() after the owner change, with
          // no saveAndUnlock or scanInJob here.
          jrd.changeJobOwner(finalNewOwner, includeProject);
          jrd.unlock();
        }
      }
      @Override
      public void tasksCompleteAction() {
        completedSelectedRowsOperation(lpjg, rows[0]);
      }
    };
    upd.title = "Owner Change Monitor";
    upd.labelRunning = "Changing Owner for "+rows.length+" Jobs";
    upd.labelComplete = "Job Owner changes complete";
    upd.startProcessing();
  }

  /**
   * Applies one chosen status to all selected jobs. The choices come from network list 0, and
   * showInputDialog returns null when the user cancels.
   */
  public void changeJobStatusForSelections() {
    Component c = this.getSelectedComponent();
    if( !validateJobSelections(c)) return;
    final List_Panel_Job_Generic lpjg = (List_Panel_Job_Generic)c;
    int[] rows = lpjg.jTMainList.getSelectedRows();
    Object[] opts = Data_Network.getListValuesAL(0).toArray();
    final Object newStatus = JOptionPane.showInputDialog(
            (Component)c,"Select a new Job Status","Job Status selector",
            JOptionPane.QUESTION_MESSAGE,null,opts,null);
    if( newStatus == null ) return; // User canceled

    Util_ProgressDialog upd = new Util_ProgressDialog(c,rows, 4) {
      @Override
      public void processRow(int row) {
        String fn = lpjg.mltm.getFileName(row);
        // Each row delegates to changeJobStatus, with the tab as parent for any error message. The
        // boolean result is not used, so a failed row does not stop the others.
        List_Panel_Combined.this.changeJobStatus(c,fn, newStatus );
      }
      @Override
      public void tasksCompleteAction() {
        completedSelectedRowsOperation(lpjg, rows[0]);
      }
    };
    upd.title = "Status Change Monitor";
    upd.labelRunning = "Changing Status for "+rows.length+" Jobs";
    upd.labelComplete = "Job Status changes complete";
    upd.startProcessing();
  }

  /**
   * Re-filters, then selects the row just above the first affected row, so the selection stays
   * near the change. For example, rows[0]=5 selects row 4, and rows[0]=0 stays at 0. If the list
   * now has fewer rows than that index, for example 3 rows and index 4, nothing is selected.
   */
  private void completedSelectedRowsOperation(List_Panel_Generic lpg, int row) {
    lpg.reFilterAndSort();  
    //  Set row selection near where changes occurred on list
    if( row > 0 ) row--;
    if( lpg.jTMainList.getRowCount() > row )
      lpg.jTMainList.setRowSelectionInterval(row,row);
    
  }
  /**
   * Returns true only when the job was locked, its status set and logged, and the record saved and
   * rescanned. A lock failure returns false silently. An exception from the status change or save
   * shows its message and returns false.
   */
  private boolean changeJobStatus( Component c, String fn, Object newStatus ) {
    Job_Record_Data jrd = new Job_Record_Data(fn, this);
    if( jrd.lockAndLoad() ) {
      try { 
        jrd.setAndLogJobStatusChange(newStatus.toString());
        jrd.saveAndUnlock();
        Data_TableJobs.get_Pointer().scanInJob(jrd); // the list shows the change
        return true;
      } catch( Exception e ) {
        JOptionPane.showMessageDialog(c, "Could not set Job Status for: "+jrd.toString()+
                "\nReason: "+e.getMessage());
        return false;
      }
    } else
      return false;
  }

  /**
   * A wrong tab and an empty selection both return false with the same "No Jobs Selected."
   * message.
   */
  private boolean validateJobSelections(Component c) {
    if( c != null && List_Panel_Job_Generic.class.isInstance(c)) {
      List_Panel_Job_Generic lpjg = (List_Panel_Job_Generic)c;
      int selections[] = lpjg.jTMainList.getSelectedRows();
      if( selections.length == 0 ) {
        JOptionPane.showMessageDialog(Global.mainApplicationPanel, "No Jobs Selected.");
        return false;
      }
    } else {
      JOptionPane.showMessageDialog(Global.mainApplicationPanel, "No Jobs Selected.");
      return false;
    }
    return true;
  }

  /**
   * Deletes one job by archiving it. The saved job file is renamed from the PRJ name to the ARC
   * name and its table row is dropped. Only the first selected row is used, and confirmation is
   * required.
   */
  public void deleteJob() {
    Component c = this.getSelectedComponent();
    if( c != null && List_Panel_Job_Generic.class.isInstance(c)) {
      List_Panel_Job_Generic lpjg = (List_Panel_Job_Generic)c;
      int row = lpjg.jTMainList.getSelectedRow();
      if( row == -1 ) {
        JOptionPane.showMessageDialog(Global.mainApplicationPanel, "No Job Selected.");
        return;
      } 
      // showConfirmDialog returns 0 (YES_OPTION) only for Yes. No, or closing the dialog, aborts.
      if( 0 != JOptionPane.showConfirmDialog(Global.mainApplicationPanel, 
              "Are you sure you want \nto delete that Job?", "Confirm Job Deletion", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) )
        return;
      String fn = lpjg.mltm.getFileName(row);
      long exists;
      Data_TableJobs dtj = Data_TableJobs.get_Pointer();
      dtj.getDataRow(fn);
      Job_Record_Data jrd = new Job_Record_Data(fn, this);
      // Loading from file first fills in the record's metadata, so the file handle is usable when
      // the lock fails.
      jrd.load_Job_Record_From_File(fn); // Need to set metadata
      // When the lock cannot be taken, doesFileExist() returning -1, or throwing so the -1 stays,
      // means the PRJ file is gone. If an ARC copy then loads, the job was already archived, so
      // its stale table row is removed. Either way the method returns without touching the list
      // selection.
      if( !jrd.lockAndLoad() ) {
        exists = -1;
        try { exists = jrd.myVF.doesFileExist(); } catch (Exception e) {};
        if( exists == -1 ) {
          String delFN = fn.replace("PRJ", "ARC");
          Job_Record_Data delJob = new Job_Record_Data(delFN, this);
          if( delJob.load_Job_Record_From_File(delJob.targetname)) {
            Data_TableJobs.get_Pointer().scanInJob(jrd, "DELETE", true);// remove it
          } 
        }
        return; // exit on deletion failure
      } 
      // The deletion is written to the job history and saved before the rename, so the archived
      // file carries that entry.
      jrd.logHistoryEntry("Job Deleted: \n");
      jrd.save_Job_Record_File(true);
      try {
        // String.replace swaps every "PRJ" in the name for "ARC". The table row is removed only
        // when renameFile reports success.
        if( jrd.myVF.renameFile(fn.replace("PRJ", "ARC")) ) {
          System.out.println("Renamed .PRJ To .ARC: "+fn);
          Data_TableJobs.get_Pointer().scanInJob(jrd, "DELETE", true);
        }
      } catch (Exception e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c),
                e,"Failure Deleting Job: "+fn);
        jrd.logHistoryEntry("Job Deletion Attempt Failed: \n");
        jrd.save_Job_Record_File();
      }
      jrd.unlock();
      lpjg.reFilterAndSort();
      // After re-filtering, the selection moves to the row above the deleted one, or stays at 0,
      // when that row still exists.
      if( row > 0 ) row--;
      if( lpjg.jTMainList.getRowCount() > row )
        lpjg.jTMainList.setRowSelectionInterval(row,row);
    } else
      JOptionPane.showMessageDialog(Global.mainApplicationPanel, "No Job Selected.");
  }

  /**
   * Creates a blank job and opens it in the job editor. When no tab, the Project List or Home is
   * showing, it first switches to the Job List so the new job can be selected afterwards. Job
   * Orders, Rate Cards and Calendar stay selected.
   */
  public void createNewJob() { // from menu
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Component c = getSelectedComponent();
    if( c == null ) setSelectedComponent(rfqList);
    else if( List_Panel_Project.class.isInstance(c) )
      setSelectedComponent(rfqList);
    else if( List_Panel_Splash.class.isInstance(c) )
      setSelectedComponent(rfqList);
    c = getSelectedComponent(); // reselect
    Job_Record_Data new_Job_Record_Data;
    try {
      // An empty file name makes a new unsaved record. The steps below add it, initialize it,
      // attach the mandatory suppliers, and then assign a real file name.
      new_Job_Record_Data = new Job_Record_Data("", this);
      new_Job_Record_Data.add_Component();
      new_Job_Record_Data.init_new_job();
      Data_TableSuppliers.get_Pointer().add_Mandatory_Suppliers(new_Job_Record_Data);
      String jfname = new_Job_Record_Data.createNewJobFileName();

      // createNewJobFileName returns "" when no file could be made. The editor opens only for a
      // non-empty name.
      if( jfname.equals("") ) 
        JOptionPane.showMessageDialog(this, "Could not create new Job File", "Create Job Failure", JOptionPane.ERROR_MESSAGE);
      else {
        new Job_Record_Master_Dialog(Global.getParentFrame(this),new_Job_Record_Data);
        Global.osxKludge(); // Tickle focus to main screen
      }

      // The refresh depends on which tab ended up selected. A job list re-filters and selects the
      // new job by file name when it passes the filter. The calendar only re-filters.
      if( List_Panel_Job_Generic.class.isInstance(c)) {
        List_Panel_Job_Generic panel = (List_Panel_Job_Generic)c;
        panel.mltm.reFilterAndSort();
        int selRow = panel.mltm.getRowFor(jfname);
        if( selRow != -1 ) {
          panel.jTMainList.setRowSelectionInterval(selRow,selRow);
          panel.adjustScrollingAsNecessary(selRow);
        }
      } else if ( Job_Schedule_Panel.class.isInstance(c) ) {
        Job_Schedule_Panel panel = (Job_Schedule_Panel)c;
        panel.reFilterAndSort(); 
      }
      this.setCursor(Cursor.getDefaultCursor());
    } catch (Exception e) {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c),
              e,"Exception caught creating new job");
    }
    // Repeated after the try so the cursor is reset on the exception path too.
    this.setCursor(Cursor.getDefaultCursor());
  } 

  //////////////// Project Stuff

  public void openProject() {
    Component c = this.getSelectedComponent();
    if( c != null && List_Panel_Project.class.isInstance(c)) {
      List_Panel_Project panel = (List_Panel_Project)c;
      panel.openRecord(); // Error comes from lower level
    } else {
      JOptionPane.showMessageDialog(this, "You need to have the Project List showing to open a Project.\n ", "Project List Not Showing", JOptionPane.ERROR_MESSAGE); 
    }     
  } 

  /**
   * Copies the project at the selected row of the Project List, identified by the file name the
   * table model maps to that row.
   */
  public void copyProject() {
    Component c = this.getSelectedComponent();
    if( c != null && List_Panel_Project.class.isInstance(c)) {
      List_Panel_Project panel = (List_Panel_Project)c;
      int row =  panel.jTMainList.getSelectedRow();
      if( row == -1 ) {
        JOptionPane.showMessageDialog(this, "There is no Project selected on the List to open.\n ", "No Project Selected", JOptionPane.ERROR_MESSAGE);
        return;
      } 
      String fn = panel.mltm.getFileName(row);
      copyProject(fn, panel);
    } else {
      JOptionPane.showMessageDialog(this, "You need to have the Project List showing to copy a Project.\n ", "Project List Not Showing", JOptionPane.ERROR_MESSAGE); 
    }
  } 

  /**
   * A project that fails readFile() is skipped silently. A null newProject means the copy dialog
   * was cancelled.
   */
  private void copyProject(String sourceFN, List_Panel_Project panel ) {
    Data_Project selProject = new Data_Project(null,sourceFN);
    if( !selProject.readFile() ) return;
    Project_Copy_Dialog dialog = new Project_Copy_Dialog(Global.mainFrameHome, selProject);
    Data_Project newProject = dialog.newProject;
    if( newProject == null ) return; // User canceled operation
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The project manager opens on the copy. The list is then re-filtered and searched by file
    // name, and a -1 row means the search criteria hide the new project.
    new Project_Manager_Dialog(Global.getParentFrame(panel), newProject, 0);
    this.setCursor(Cursor.getDefaultCursor());
    panel.mltm.reFilterAndSort();
    int selRow = panel.mltm.getRowFor(newProject.getFileName());
    if( selRow != -1 ) {
      panel.jTMainList.setRowSelectionInterval(selRow,selRow);
      panel.adjustScrollingAsNecessary(selRow);
    } else {
      JOptionPane.showMessageDialog( this, "The Project you just created: "+newProject.toString()+",\ncannot be displayed on the Project List because it\ndoes not match your current Project search criteria.", "New Project Not on List", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Toggles ACTIVE on every selected project. The same progress and reselection pattern as the job
   * bulk actions applies.
   */
  public void activateProjects() {
    Component c = this.getSelectedComponent();
    if( !validateProjectSelections(c)) return;
    final List_Panel_Project lpp = (List_Panel_Project)c;
    int[] rows = lpp.jTMainList.getSelectedRows();

    Util_ProgressDialog upd = new Util_ProgressDialog(c,rows, 4) {
      @Override
      public void processRow(int row) {
        String fn = lpp.mltm.getFileName(row);
        Data_Project dp = new Data_Project(null,fn);
        // Users without the EditAnyJob right get an unlocked read first, per the existing note,
        // before the locking load. Projects whose lockAndLoadFile fails are skipped.
        if( !Data_Network.hasRight(Data_User_Settings.get_Pointer().getMyEnterpriseRecord(), "EditAnyJob")) {
          dp.readFile(); // favor non-lock read - skip message
        }
        if( dp.lockAndLoadFile(null) ) {
          // ACTIVE 0 becomes 1 and is logged as reactivated. Any other value becomes 0 and is
          // logged as deactivated.
          if( dp.budget_Header.getbyteValue("ACTIVE") == 0 ) {
            dp.budget_Header.setValue("ACTIVE", new Byte("1")); 
            dp.logHistoryEntry("Project Reactivated: \n");
          } else {
            dp.budget_Header.setValue("ACTIVE", new Byte("0")); 
            dp.logHistoryEntry("Project Deactivated: \n");
          }
          dp.saveAndUnlockFile();
          Data_TableProjects t = Data_TableProjects.get_Pointer();
          // Rescanning the saved project refreshes its row in the projects table before the list
          // is re-filtered.
          t.scanProject(this, dp);
        }
      }
      @Override
      public void tasksCompleteAction() {
        completedSelectedRowsOperation(lpp, rows[0]);
      }
    };
    upd.title = "Active Switching Monitor";
    upd.labelRunning = "Switching Active Flag for "+rows.length+" Projects";
    upd.labelComplete = "Project Active flag switching complete";
    upd.startProcessing();
  }

  public void reassignProjects() {
    Component c = this.getSelectedComponent();
    if( !validateProjectSelections(c)) return;
    final List_Panel_Project lpp = (List_Panel_Project)c;
    int[] rows = lpp.jTMainList.getSelectedRows();
    String newOwner = Util_Owner_Selector_Dialog.showDialog(this);
    if(newOwner == null || newOwner.isEmpty() ) return; // User canceled operation
    // Passed as true so the owner change is also applied to the project's jobs.
    final boolean includeJobs = true;
    final String finalNewOwner = newOwner;

    Util_ProgressDialog upd = new Util_ProgressDialog(c,rows, 4) {
      @Override
      public void processRow(int row) {
        String fn = lpp.mltm.getFileName(row);
        Data_Project dp = new Data_Project(null,fn);
        if( !Data_Network.hasRight(Data_User_Settings.get_Pointer().getMyEnterpriseRecord(), "EditAnyJob")) {
          dp.readFile(); // favor non-lock read - skip message
        }
        if( dp.lockAndLoadFile(null) ) {
          dp.changeProjectOwner(finalNewOwner, includeJobs);
          dp.saveAndUnlockFile();
          Data_TableProjects t = Data_TableProjects.get_Pointer();
          t.scanProject(this, dp);
        }
      }
      @Override
      public void tasksCompleteAction() {
        completedSelectedRowsOperation(lpp, rows[0]);
      }
    };
    upd.title = "Owner Change Monitor";
    upd.labelRunning = "Changing Owner for "+rows.length+" Projects";
    upd.labelComplete = "Project Owner changes complete";
    upd.startProcessing();
  }

  public void changeProjectStatusForSelections() {
    Component c = this.getSelectedComponent();
    if( !validateProjectSelections(c)) return;
    final List_Panel_Project lpp = (List_Panel_Project)c;
    int[] rows = lpp.jTMainList.getSelectedRows();
    // Project statuses come from network list 20, and each project gets setStatus with its second
    // argument true before being saved and rescanned.
    Object[] opts = Data_Network.getListValuesAL(20).toArray();
    final Object newStatus = JOptionPane.showInputDialog(
            (Component)c,"Select a new Project Status","Project Status selector",
            JOptionPane.QUESTION_MESSAGE,null,opts,null);
    if( newStatus == null ) return; // User canceled

    Util_ProgressDialog upd = new Util_ProgressDialog(c,rows, 4) {
      @Override
      public void processRow(int row) {
        String fn = lpp.mltm.getFileName(row);
        Data_Project dp = new Data_Project(null,fn);
        if( !Data_Network.hasRight(Data_User_Settings.get_Pointer().getMyEnterpriseRecord(), "EditAnyJob")) {
          dp.readFile(); // favor non-lock read - skip message
        }
        if( dp.lockAndLoadFile(null) ) {
          dp.setStatus(newStatus.toString(), true);
          dp.saveAndUnlockFile();
          Data_TableProjects t = Data_TableProjects.get_Pointer();
          t.scanProject(this, dp);
        }
      }
      @Override
      public void tasksCompleteAction() {
        completedSelectedRowsOperation(lpp, rows[0]);
      }
    };
    upd.title = "Status Change Monitor";
    upd.labelRunning = "Changing Status for "+rows.length+" Projects";
    upd.labelComplete = "Project Status changes complete";
    upd.startProcessing();
  }

  /**
   * Unlike the job check, a wrong tab gets its own message, "Projects List not selected."
   */
  private boolean validateProjectSelections(Component c) {
    if( c != null && List_Panel_Project.class.isInstance(c)) {
      List_Panel_Project lpp = (List_Panel_Project)c;
      int selections[] = lpp.jTMainList.getSelectedRows();
      if( selections.length == 0 ) {
        JOptionPane.showMessageDialog(Global.mainApplicationPanel, 
                "No Projects Selected.");
        return false;
      }
    } else {
      JOptionPane.showMessageDialog(Global.mainApplicationPanel, 
              "Projects List not selected.");
      return false;
    }
    return true;
  }

  /**
   * Deletes one confirmed project by renaming its file to a .DEL name and dropping its table row.
   * When the lock fails and the file no longer exists, only the table row is removed.
   */
  public void deleteProject() {
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Component c = this.getSelectedComponent();
    if( c != null && List_Panel_Project.class.isInstance(c)) {
      List_Panel_Project lpp = (List_Panel_Project)c;
      int row = lpp.jTMainList.getSelectedRow();
      if( row == -1 ) {
        JOptionPane.showMessageDialog(Global.mainApplicationPanel, "No Project Selected.");
        return;
      } 
      if( 0 != JOptionPane.showConfirmDialog(Global.mainApplicationPanel, 
              "Are you sure you want \nto delete that Project?", "Confirm Project Deletion", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) )
        return;
      String fn = lpp.mltm.getFileName(row);
      Data_Project pd = new Data_Project(null, fn);
      if( !pd.lockAndLoadFile(null) ) {
        // exists(true) returning anything but -1 means the file is still there but could not be
        // locked, so nothing changes. A result of -1 removes the stale table row.
        Virtualfile vf = new Virtualfile(9, fn); 
        if( vf.exists(true) != -1 ) {
          System.out.println("Could not lockAndLoad(): "+fn); 
          return;
        }
        System.out.println("Data Table record removed. No file exists: "+fn); 
        Data_TableProjects.get_Pointer().scanProject(this, pd,"DELETE",true);// remove it
      } else {
        pd.logHistoryEntry("Project Deleted: \n");
        if( pd.writeFile() ) {
          try {
            Virtualfile jf = new Virtualfile(9, fn); 
            // The last four characters, the extension, are replaced. For example, "A.XML" becomes
            // "A.DEL". The table row is removed only when the rename succeeds.
            if( jf.renameFile(fn.substring(0, fn.length()-4)+".DEL") ) {
              System.out.println("Renamed .XML To .DEL: "+fn);
              Data_TableProjects.get_Pointer().scanProject(this,pd,"DELETE",true);
            }
          } catch( Exception e ) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c),
                    e,"Deleting Project Error: "+fn);
            pd.logHistoryEntry("Project Deletion Attempt Failed.\n");
            // Epoch milliseconds divided by 1000 gives whole seconds. That number, as text, is
            // passed to scanProject in place of "DELETE" when the rename throws.
            long ldoc = Calendar.getInstance().getTimeInMillis()/1000;
            pd.writeFile();
            Data_TableProjects.get_Pointer().scanProject(this,pd,ldoc+"",true);
          }
        }
        pd.unlockFile();
      } 
      lpp.reFilterAndSort();
      // The row above the deleted one is selected, or row 0 stays, if it still exists after
      // re-filtering.
      if( row > 0 ) row--; // Set row near current selection
      if( lpp.jTMainList.getRowCount() > row )
        lpp.jTMainList.setRowSelectionInterval(row,row);
    } else {
      JOptionPane.showMessageDialog(Global.mainApplicationPanel, "No Project Selected.");
      this.setCursor(Cursor.getDefaultCursor());
      return;
    }
  } 

  /**
   * Builds a new project owned by the current user and marked active, then opens the project
   * manager on it and selects it in the Project List. Exceptions are printed only, and the finally
   * block always restores the cursor.
   */
  public void createNewProject() { // from menu
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setSelectedComponent(projectsList);
    try {
      Data_Project ndp = new Data_Project(null,"");
      ndp.budget_Header.setValue("OWNER", Global.mainApplicationPanel.user.user_Email );
      ndp.budget_Header.setValue("ACTIVE", new Byte("1") );
      Data_User_Settings user = Data_User_Settings.get_Pointer();
      // With auto-numbering on, one new number fills both PROPNUM and INVNUM.
      if( user.isAutoNumberingOn() ) {
        String newProjNum = user.getNewJobNumber(this);
        ndp.budget_Header.setValue("PROPNUM", newProjNum);
        ndp.budget_Header.setValue("INVNUM", newProjNum); // Same
      }
      ndp.logHistoryEntry("Project Created: \n");
      // A false result from readFile(null) aborts before the manager opens.
      if( ndp.readFile(null) == false ) {
        JOptionPane.showMessageDialog(this, "New project file could not be Read.", "Error - Reading Project", JOptionPane.ERROR_MESSAGE);
        this.setCursor(Cursor.getDefaultCursor());
        return;
      }
      System.out.println("Launching Project_Manager_Dialog()");
      new Project_Manager_Dialog(Global.getParentFrame(this), ndp, 0);
      projectsList.mltm.reFilterAndSort();
      // The new project is found by file name after re-filtering. A -1 row means the list's
      // criteria hide it, and it is left unselected.
      int selRow = projectsList.mltm.getRowFor(ndp.getFileName());
      if( selRow != -1 ) {
        projectsList.jTMainList.setRowSelectionInterval(selRow,selRow);
        projectsList.adjustScrollingAsNecessary(selRow);
      }
      this.setCursor(Cursor.getDefaultCursor());
    } catch (Exception e) {
      System.out.println("Exception caught creating new project");
    } finally {
      this.setCursor(Cursor.getDefaultCursor());
    }
  } 

  public void openRateCard() {
    Component c = this.getSelectedComponent();
    if( c != null && List_Panel_RateCards.class.isInstance(c)) {
      List_Panel_RateCards panel = (List_Panel_RateCards)c;
      panel.openRecord(); // Will display error if not selected
    } else {
      JOptionPane.showMessageDialog(this, "You need to have the RateCard List showing to open a RateCard.\n ", "RateCard List Not Showing", JOptionPane.ERROR_MESSAGE); 
    }     
  } 

  /**
   * Creates a rate card with default values and a creation history entry, reads it, opens the rate
   * card manager, and then selects the new card on the Rate Cards tab.
   */
  public void createNewRateCard() { // from menu
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setSelectedComponent(rcList);
    try {
      Data_RateCard nrc = new Data_RateCard(null,"");
      nrc.initializeWithDefaultValues();   
      nrc.addHistoryEntry("RateCard created");
      if( nrc.readFile() == false ) {
        JOptionPane.showMessageDialog(this, "New RateCard file could not be Read.", 
                "Error - Reading RateCard", JOptionPane.ERROR_MESSAGE);
        this.setCursor(Cursor.getDefaultCursor());
        return;
      }
      System.out.println("Launching RateCard_Manager_Dialog()");
      new RateCard_Manager_Dialog(Global.getParentFrame(this), nrc, 0);
      rcList.mltm.reFilterAndSort();
      int selRow = rcList.mltm.getRowFor(nrc.getFileName());
      if( selRow != -1 ) {
        rcList.jTMainList.setRowSelectionInterval(selRow,selRow);
        rcList.adjustScrollingAsNecessary(selRow);
      }
      this.setCursor(Cursor.getDefaultCursor());
    } catch (Exception e) {
      System.out.println("Exception caught creating new project");
    } finally {
      this.setCursor(Cursor.getDefaultCursor());
    }
  } 

  public void copyRateCard() {
    Component c = this.getSelectedComponent();
    if( c != null && List_Panel_RateCards.class.isInstance(c)) {
      List_Panel_RateCards panel = (List_Panel_RateCards)c;
      // The source is the static currentRateCard shared through List_Panel_RateCards, not the
      // panel's selected row. A null newRC from the dialog means nothing was created.
      if(List_Panel_RateCards.currentRateCard != null) {
        Copy_RateCard_Dialog dialog = new Copy_RateCard_Dialog(Global.getAppFrame(), List_Panel_RateCards.currentRateCard);
        Data_RateCard newRC = dialog.newRC;
        dialog.dispose();
        if( newRC != null ) {
          System.out.println("Launching RateCard_Manager_Dialog()");
          new RateCard_Manager_Dialog(Global.getAppFrame(), newRC, 0);
          rcList.mltm.reFilterAndSort();
          int selRow = rcList.mltm.getRowFor(newRC.getFileName());
          if( selRow != -1 ) {
            rcList.jTMainList.setRowSelectionInterval(selRow,selRow);
            rcList.adjustScrollingAsNecessary(selRow);
          }
        }
      } else {
        JOptionPane.showMessageDialog(this, "You must select a job to copy.", "Unable to Copy", JOptionPane.ERROR_MESSAGE);
      }
    } else
      JOptionPane.showMessageDialog(this, "You must select a RateCard on the RateCard List to copy.", "Unable to Copy", JOptionPane.ERROR_MESSAGE);      

  }

  /**
   * Deletes a confirmed rate card using the project deletion steps: a missing file removes only
   * the table row, a rename to .DEL removes the row, and a rename exception records the failure
   * and rescans with a seconds timestamp.
   */
  public void deleteRateCard() {
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Component c = this.getSelectedComponent();
    if( c != null && List_Panel_RateCards.class.isInstance(c)) {
      List_Panel_RateCards lprc = (List_Panel_RateCards)c;
      int row = lprc.jTMainList.getSelectedRow();
      if( row == -1 ) {
        JOptionPane.showMessageDialog(Global.mainApplicationPanel, "No RateCard Selected.");
        return;
      } 
      if( 0 != JOptionPane.showConfirmDialog(Global.mainApplicationPanel, 
              "Are you sure you want \nto delete that RateCard?", "Confirm RateCard Deletion", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) )
        return;
      String fn = lprc.mltm.getFileName(row);
      Data_RateCard rcd = new Data_RateCard(null, fn);
      if( !rcd.lockAndLoadFile() ) {
        Virtualfile vf = new Virtualfile(9, fn); 
        if( vf.exists(true) != -1 ) {
          System.out.println("Could not lockAndLoad(): "+fn); 
          return;
        }
        System.out.println("Data Table record removed. No file exists: "+fn); 
        Data_TableRateCards.get_Pointer().scanRateCard(rcd, "DELETE", true);
      } else {
        rcd.addHistoryEntry("RateCard Deleted \n");
        if( rcd.writeFile() ) {
          try {
            Virtualfile vf = new Virtualfile(9, fn);
            // As with projects, the four-character extension is replaced by ".DEL" before the
            // rename.
            if( vf.renameFile(fn.substring(0, fn.length()-4)+".DEL") ) {
              System.out.println("Renamed .XML To .DEL: "+fn);
              Data_TableRateCards.get_Pointer().scanRateCard(rcd,"DELETE", true);
            }
          } catch( Exception e ) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c),
                    e,"Deleting RateCard Error: "+fn);
            rcd.addHistoryEntry("RateCard Deletion Attempt Failed.\n");
            long ldoc = Calendar.getInstance().getTimeInMillis()/1000;
            rcd.writeFile();
            Data_TableRateCards.get_Pointer().scanRateCard(rcd,ldoc+"", true);
          }
        }
        rcd.unlockFile();
      }
      lprc.reFilterAndSort();
      if( row > 0 ) row--;
      if( lprc.jTMainList.getRowCount() > row )
        lprc.jTMainList.setRowSelectionInterval(row,row);
    } else {
      JOptionPane.showMessageDialog(Global.mainApplicationPanel, "No RateCard Selected.");
      this.setCursor(Cursor.getDefaultCursor());
      return;
    }
  } 

  /**
   * Builds one "Records Since:" label from the user's data floor date and sets it on the job,
   * order and project lists.
   */
  public void refreshDataFloorDate() {
    String fds = "Records Since: "+Data_User_Settings.get_Pointer().getFormattedDataFloorDate();
    rfqList.jLDataFloor.setText(fds);
    orderList.jLDataFloor.setText(fds);
    projectsList.jLDataFloor.setText(fds);
  }

  /**
   * Refreshes only the selected panel. The Job List and the calendar also re-validate and pass
   * start-up tip IDs 15 and 6 to Start_Up_Tips_Dialog.
   */
  public void refreshCurrentDisplay() {
    Component sel = getSelectedComponent();
    if( sel.equals(splashPanel) ) splashPanel.refreshSplashPanel();
    if( sel.equals(rfqList) ) {
      rfqList.reFilterAndSort();
      rfqList.revalidate();
      Start_Up_Tips_Dialog.showStartUpTip(this,15);
    }
    if( sel.equals(orderList) ) orderList.reFilterAndSort();
    if( sel.equals(projectsList) ) projectsList.reFilterAndSort();
    if( sel.equals(rcList) ) rcList.reFilterAndSort();
    if( sel.equals(jPCalendar) ) {
      jPCalendar.reFilterAndSort();
      jPCalendar.revalidate();
      Start_Up_Tips_Dialog.showStartUpTip(this,6);
    }
  }

  public void newTabSelected() { 
    refreshCurrentDisplay(); 
  }

  /**
   * Routes the Dimension form into the int form, so both sizing calls share one path.
   */
  @Override
  public void setSize(Dimension d) { 
    setSize(d.width,d.height); 
  }  

  /**
   * After validate() lays out the tabs, each panel's setSize is called again with its current
   * size, so a panel's own setSize runs with the new bounds.
   */
  @Override
  public void setSize(int w, int h) {
    super.setSize(w, h);
    validate();
    rfqList.setSize(rfqList.getSize());
    orderList.setSize(orderList.getSize());
    projectsList.setSize(projectsList.getSize());
    rcList.setSize(rcList.getSize());
    jPCalendar.setSize(jPCalendar.getSize());
    splashPanel.setSize(splashPanel.getSize());
  }


}
