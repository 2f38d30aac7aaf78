package com.valnolia;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class GeneralTest_Dialog extends JDialog {
   /**
    * A panel of repair and transfer tools for job and project records.
    */
   public class FixJobItemsPanel extends JPanel {
      JProgressBar jPBMonitor = new JProgressBar();
      JScrollPane jspOutput = new JScrollPane();
      JTextArea jtaOutput = new JTextArea();
      Data_TableJobs dtj = Data_TableJobs.get_Pointer();
      Data_TableProjects dtp = Data_TableProjects.get_Pointer();
      int maxint = 0;
      int jspheight;
      Rectangle rect = new Rectangle(0, 0, 700, 375);
      StringBuilder errorLog = new StringBuilder();
      File transferSource = user.projects_Directory;

      // Result counters, indexed by the result codes below
      int[] counters = new int[7];
      int ADDED = 0;
      int RENUMBERED = 1;
      int UPDATED = 2;
      int DUPLICATE = 3;
      int OTHER = 5;
      int TOTAL = 6;

      private int TransferProjectFile(String pfn) throws Exception {
         String message = "";
         String newFN = "";
         boolean renumbered = false;
         int retval = ADDED;
         Data_Project prj = new Data_Project(null, pfn);
         Virtualfile vf = new Virtualfile(10, pfn);
         vf.setLocalFolder(transferSource);
         String content = vf.readString();
         if (dtp.table.containsKey(pfn)) {
            errorLog.append("Duplicate Project file name found: ");
            Data_Table_Row rec = dtp.table.get(pfn);
            int[] compareElements = {2, 4};
            int action = checkDuplicateData(rec, compareElements, content);
            if (action == -1) {
               errorLog.append("Identical Project Skipped: ").append(pfn).append("\n");
               return DUPLICATE;
            }
            if (action == 0) {
               errorLog.append(" Record Overwritten with new data: ").append(pfn).append("\n");
               retval = UPDATED;
            } else {
               if (action != 1) {
                  errorLog.append(" Project Skipped: ").append(pfn).append("\n");
                  return OTHER;
               }
               newFN = Data_Project.getANewFileName("Project_", "xml");
               if (newFN.isEmpty()) {
                  errorLog.append("Could not create new Project file name for: ").append(pfn).append("\n");
                  return OTHER;
               }
               vf.filename = newFN;
               message = "Name adjusted From: " + pfn + " To: " + newFN + "\n";
               errorLog.append(message);
               renumbered = true;
               prj = new Data_Project(null, newFN);
               retval = RENUMBERED;
            }
         }
         vf.setLocalFolder(null);
         vf.filetype = 9;
         vf.writeString(content);
         prj.readFile();
         if (renumbered) {
            prj.lockAndLoad();
            prj.logHistoryEntry(message);
            if (prj.project_Job_List.size() > 0) {
               for (Object obj : prj.project_Job_List.values()) {
                  if (obj != null && Job_Record_Data.class.isInstance(obj)) {
                     Job_Record_Data nextJob = (Job_Record_Data) obj;
                     nextJob.lock();
                     nextJob.setProjectFN(newFN);
                     nextJob.saveAndUnlock();
                  }
               }
            }
            if (!prj.saveAndUnlockFile()) {
               errorLog.append("   Could not write Project file: ").append(pfn).append("\n");
            }
         }
         dtp.scanProject(this, prj);
         return retval;
      }

      public void importLocalJobs() {
         jtaOutput.append("=======================================\n");
         jtaOutput.append("Getting Job List\n");
         File[] list = transferSource.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
               return name.length() == 12 && name.endsWith(".PRJ");
            }
         });
         if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, list.length + " Jobs Found \nWould you like to proceed?",
                 "Results", JOptionPane.YES_NO_OPTION)) {
            return;
         }
         jPBMonitor.setValue(0);
         jPBMonitor.setMaximum(list.length);
         jPBMonitor.setStringPainted(true);
         String tail = " of " + list.length;
         jtaOutput.append("Jobs to be uploaded: " + list.length + "\n");
         jtaOutput.repaint();
         for (File next : list) {
            try {
               int result = TransferJobFile(next.getName());
               counters[result]++;
               if (result == ADDED) {
                  jtaOutput.append(counters[ADDED] + ") Transferred Job: " + next.getName() + "\n");
               }
            } catch (Exception e) {
               counters[OTHER]++;
               errorLog.append("EXCEPTION Transferring Job: ").append(e.getMessage()).append("\n");
               Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e,
                       "Transferring Job");
            }
            counters[TOTAL]++;
            jPBMonitor.setValue(counters[TOTAL]);
            jPBMonitor.setString(counters[TOTAL] + tail);
         }
         dtj.writefile();
      }

      private int TransferJobFile(String jfn) throws Exception {
         String message = "";
         boolean renumbered = false;
         int retval = ADDED;
         Job_Record_Data job = new Job_Record_Data(jfn, this);
         Virtualfile vf = new Virtualfile(10, jfn);
         vf.setLocalFolder(transferSource);
         String content = vf.readString();
         if (dtj.table.containsKey(jfn)) {
            errorLog.append("Duplicate Job file name found: ");
            Data_Table_Row rec = dtj.table.get(jfn);
            int[] compareElements = {2, 3};
            int action = checkDuplicateData(rec, compareElements, content);
            if (action == -1) {
               errorLog.append("Identical Job Skipped: ").append(jfn).append("\n");
               return DUPLICATE;
            }
            if (action == 0) {
               errorLog.append("Record Overwritten with new data: ").append(jfn).append("\n");
               retval = UPDATED;
            } else {
               if (action != 1) {
                  errorLog.append(" Job Skipped: ").append(jfn).append("\n");
                  return OTHER;
               }
               String newFN = job.createNewJobFileName();
               if (newFN.isEmpty()) {
                  errorLog.append("Could not create new Job file name: ").append(jfn).append("\n");
                  return OTHER;
               }
               vf.filename = newFN;
               message = "Name adjusted From: " + jfn + " To: " + newFN + "\n";
               errorLog.append(message);
               renumbered = true;
               jfn = newFN;
               retval = RENUMBERED;
            }
         }
         vf.setLocalFolder(null);
         vf.filetype = 9;
         vf.writeString(content);
         job.load_Job_Record_From_File(jfn, 0);
         if (renumbered) {
            job.lockAndLoad();
            job.logHistoryEntry(message);
            if (job.hasProject()) {
               String pfn = job.job_Record.getStringValue("JOBCAT");
               if (TransferProjectFile(pfn) != ADDED) {
                  errorLog.append("   Transferred related Project: ").append(pfn).append("\n");
               }
               Data_Project prj = new Data_Project(null, pfn);
               prj.lockAndLoad();
               prj.removeJobFromProject(jfn, this);
               prj.addJobToProject(job);
               prj.saveAndUnlock();
               errorLog.append("   Updated related Project: ").append(pfn).append("\n");
            }
            job.saveAndUnlock();
         }
         dtj.scanInJob(job);
         return retval;
      }

      /**
       * Compare an existing record with new file content.
       *
       * @return -1 if the records look identical, otherwise the index of the
       * option the user picked (0 replace, 1 renumber, 2 skip)
       */
      private int checkDuplicateData(Data_Table_Row rec, int[] compareElements, String content) {
         boolean identical = true;
         String message = "Duplicate Index Found, but Records are not identical.\n What would you like to do?\n\n";
         for (int element : compareElements) {
            String ele = rec.getValue(element);
            if (!ele.isEmpty() && !content.contains(ParseXML.encodeToXMLSafeString(ele))) {
               identical = false;
               message = message + "Check value: '" + ele + "' not found in Project data\n";
            }
         }
         if (identical) {
            return -1;
         }
         message = message + "Existing Record: " + rec.getMyTDTRow().replaceAll("\t", ", ") + "\n";
         message = message + "New File Content\n:" + content + "\n\n";
         String[] opts = {"Replace the Existing Record", "Renumber the New Record", "Skip the New Record"};
         JComboBox jCBChoice = new JComboBox<>(opts);
         Util_TextAreaDialog utad = new Util_TextAreaDialog(Global.getParentDialog(this), false);
         utad.setSize(800, 600);
         Global.p3init(jCBChoice, utad.jPBtns, true, Global.D12B, 200, 30, 5, 5);
         utad.jbClose.setText("Select");
         utad.setTitle("Duplicate Record Options");
         utad.setLocationRelativeTo(jtaOutput);
         utad.jta.setText(message);
         utad.jta.setCaretPosition(0);
         utad.setModal(true);
         utad.setVisible(true);
         return jCBChoice.getSelectedIndex();
      }

      public boolean setLocalDataFolder() {
         JFileChooser jfc = new JFileChooser();
         jfc.setCurrentDirectory(transferSource);
         jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         if (JFileChooser.APPROVE_OPTION != jfc.showOpenDialog(this)) {
            jtaOutput.append("No Folder selected.\n");
            return false;
         }
         File targetFolder = jfc.getSelectedFile();
         if (!targetFolder.exists()) {
            jtaOutput.append("Selected Folder does not exist.\n");
            return false;
         }
         transferSource = targetFolder;
         return true;
      }

      public void setAllAccountReps() {
         String[] opts = {"", "Jordan Sample ACME"};
         Object repname = JOptionPane.showInputDialog(this, "Sales Rep Name", "Sales Rep Input", JOptionPane.QUESTION_MESSAGE, null, opts,
                 opts[1]);
         jPBMonitor.setValue(0);
         jPBMonitor.setMaximum(dtj.table.size());
         jPBMonitor.setStringPainted(true);
         String tail = " of " + dtj.table.size();
         if (repname != null && !repname.toString().isEmpty()) {
            int counter = 0;
            for (Data_Table_Row next : dtj.table.values()) {
               if (!next.getVal(10).equals(repname)) {
                  Job_Record_Data job = new Job_Record_Data(next.getVal(0), this);
                  job.lockAndLoad();
                  job.setSalesRep(repname.toString(), true);
                  job.saveAndUnlock();
                  dtj.scanInJob(job);
                  jtaOutput.append(counter + ") Fixed " + next.getVal(0) + " -  JOB: " + next.getVal(2) + " - "
                          + next.getVal(3) + "\n");
                  counter++;
                  jPBMonitor.setValue(counter);
                  jPBMonitor.setString(counter + tail);
                  jPBMonitor.paintImmediately(0, 0, 300, 25);
               }
            }
         }
      }

      /**
       * Move the project name into the sales rep field for jobs without a
       * sales rep, up to a user entered maximum.
       */
      public void MvPN2SR() {
         maxint = 0;
         String maxtext = JOptionPane.showInputDialog(this, "Please enter a maximum \nnumber of records to process.",
                 "10");
         try {
            maxint = Integer.parseInt(maxtext);
         } catch (Exception e) {}
         int count = 0;
         int refcnt = 0;
         jspheight = jspOutput.getVisibleRect().height;
         for (Data_Table_Row next : dtj.table.values()) {
            String result;
            if (!next.getVal(10).isEmpty()) {
               result = "Skipped has  a Sales Rep: " + next.getVal(10);
            } else if (next.getVal(6).isEmpty()) {
               result = "Skipped  no Project Name: " + next.getVal(6);
            } else {
               refcnt = 101;
               result = fixJob(next, count++);
            }
            jtaOutput.append(next.getVal(0) + " - " + result + " JOB: " + next.getVal(2) + " - " + next.getVal(3)
                    + "\n");
            if (refcnt > 100) {
               refreshTextArea();
               refcnt = 0;
            }
            refcnt++;
         }
         int fixed = maxint;
         if (count < maxint) {
            fixed = count;
         }
         jtaOutput.append("\n  Number Of Jobs Fixed: " + fixed + "\nNumber Of Jobs Unfixed: " + (count - fixed)
                 + "\n");
      }

      private void refreshTextArea() {
         rect.y = jtaOutput.getSize().height - jspheight + 30;
         jtaOutput.scrollRectToVisible(rect);
         jtaOutput.update(jtaOutput.getGraphics());
      }

      private String fixJob(Data_Table_Row next, int count) {
         if (count < maxint) {
            String fn = next.getVal(0);
            Job_Record_Data job = new Job_Record_Data(fn, this);
            if (job.lockAndLoad()) {
               job.setSalesRep(next.getVal(6), false);
               if (next.getVal(7).isEmpty()) {
                  job.job_Record.setValue("JOBCAT", "");
               }
               job.saveAndUnlock();
               dtj.scanInJob(job);
               return "**** UPDATED SALESREP TO: '" + next.getVal(6) + "' ";
            }
         }
         return "****   Job not fixed yet: '" + next.getVal(6) + "' ";
      }

      public String fixJobItems() {
         StringBuilder reindexlog = new StringBuilder();
         reindexlog.append("Starting Repair Process\r\n");
         String[] projects_List;
         try {
            Virtualfile vf = new Virtualfile(5, "PRJ", 1);
            vf.forceLocal(false);
            projects_List = vf.getFileNames();
            reindexlog.append("Got Files From: ").append(vf.getMyLocalDirectory()).append("\r\n");
            if (projects_List == null) {
               reindexlog.append("No Jobs found to Repair\r\n");
               return reindexlog.toString();
            }
         } catch (Exception ex) {
            reindexlog.append("Exception collecting job list.\r\n");
            return reindexlog.toString();
         }
         reindexlog.append("List of jobs acquired:").append(projects_List.length).append(" jobs\r\n");
         jtaOutput.setText(reindexlog.toString());
         System.out.println(reindexlog.toString());
         for (int count = 0; count < projects_List.length; count++) {
            String fn = projects_List[count];
            String result = fixJobItem(fn);
            reindexlog.append(count).append(" - ").append(result).append("\n");
            System.out.println(count + " - " + result);
         }
         reindexlog.append("Job Scanning Complete.\r\n");
         return reindexlog.toString();
      }

      /**
       * Drop any item records following the first one in a job file and save
       * the file if it changed.
       */
      public String fixJobItem(String fn) {
         Virtualfile vf = new Virtualfile(9, fn);
         String text;
         try {
            text = vf.readString();
         } catch (IOException ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), ex,
                    "IOException reading file");
            return fn + " - IOException reading file";
         } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), ex,
                    "Exception reading file");
            return fn + " - Exception reading file";
         }
         ParseXML nodes = new ParseXML();
         nodes.parseprep(text);
         if (!nodes.parse()) {
            return fn + " - Parsing Failed";
         }
         ParseXML ID = nodes.findFirst("P3ITEMRECORD");
         if (ID == null) {
            return fn + " - No Item Record Found ";
         }
         if (!ID.hasNext()) {
            return fn + " - File OK ";
         }
         ID.setNext(null);
         try {
            if (vf.writeString(nodes.getXML())) {
               vf.close();
               return fn + " file repaired and saved.";
            }
            vf.close();
            return fn + " file repaired, but could not be saved.";
         } catch (IOException ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), ex,
                    "IOException reading file");
            return fn + " - IOException writing file";
         } catch (Exception ex) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), ex,
                    "Exception reading file");
            return fn + " - Exception writing file";
         }
      }
   }

   /**
    * A panel to move a file list from one location to another.
    */
   public class FileListPanel extends JPanel {
      // GUI item declarations
      JLabel jLPlan = new JLabel("File List Manager Panel");
      JLabel jLSearch = new JLabel("File Name Contains", SwingConstants.RIGHT);
      JTextField jTFSearch = new JTextField();
      JTextField jTFDate = new JTextField();
      JToggleButton jTBPrePost = new JToggleButton("Created Before ->");
      JLabel jLFileCount = new JLabel("", SwingConstants.LEFT);
      JLabel jLFileFolder = new JLabel("", SwingConstants.LEFT);
      JButton jBMoveFiles = new JButton("Move Selected Files");
      JButton jBCancel = new JButton("Cancel");
      JButton jBFileList = new JButton("Load File List");
      JButton jbEditFile = new JButton("Edit File");
      final String ADDFOLDER = "Select A Folder";
      final String NPFOLDER = "NetPlus Folder";
      String[] locations = {"", NPFOLDER, ADDFOLDER};
      JComboBox jCBSource = new JComboBox(locations);
      JProgressBar jPBProgress = new JProgressBar(SwingConstants.HORIZONTAL);
      JTable thefilelist;
      JScrollPane jSPList = new JScrollPane();
      JScrollPane txtscrlpane = new JScrollPane();
      JTextArea txtarea = new JTextArea();
      String editingfilename = "";

      // Class-specific data
      class ListItem implements Comparable {
         String[] vals = {"", "", "", "", ""};
         byte[] filecontent = new byte[0];
         long fsize = 0;

         @Override
         public int compareTo(Object other) {
            if (ListItem.class.isInstance(other)) {
               ListItem oli = (ListItem) other;
               for (int i = 0; i < sorts.length; i++) {
                  int col = sorts[i];
                  int comp = vals[col].compareTo(oli.vals[col]);
                  if (comp != 0) {
                     if (ascds[i]) {
                        return comp * -1;
                     } else {
                        return comp;
                     }
                  }
               }
               return 0;
            }
            return hashCode() - other.hashCode();
         }
      }
      TreeSet<ListItem> fileListSorter = new TreeSet();
      ArrayList<ListItem> fileListRows = new ArrayList();
      ArrayList<ListItem> fileDataRows = new ArrayList();
      boolean listflag = false;

      /**
       * The table model for the file list table
       */
      FileListTableModel thefilelistTM = new FileListTableModel();

      boolean editing = false;
      String filetext = "";

      private int selectedRow = -1;
      int[] sorts = {0, 1, 2}; // fields to sort by in order of precedence
      boolean[] ascds = {true, true, true};
      DefaultTableCellRenderer tCRCentered = new DefaultTableCellRenderer();
      DefaultTableCellRenderer tCRRight = new DefaultTableCellRenderer();
      File sourceDir;
      File destinationDir;
      FileMover fm;

      /**
       * Build the GUI, using the p3 GUI "init" methods.
       */
      public FileListPanel() {
         super(null);
         super.setBorder(Global.BORDERS);
         super.setSize(700, 500);

         Global.p3init(jCBSource, this, true, Global.D11P, 300, 20, 5, 5);
         Global.p3init(jBFileList, this, true, Global.D11B, 120, 20, 310, 5);

         Global.p3init(jLSearch, this, true, Global.D11P, 120, 20, 5, 30);
         Global.p3init(jTFSearch, this, true, Global.D12B, 80, 20, 130, 30);
         Global.p3init(jTBPrePost, this, true, Global.D11P, 120, 20, 215, 30);
         Global.p3init(jTFDate, this, true, Global.D12B, 80, 20, 335, 30);
         Global.p3init(jLFileCount, this, true, Global.D11B, 300, 20, 420, 30);

         Global.p3init(jBMoveFiles, this, true, Global.D11B, 200, 20, 5, 60);
         Global.p3init(jPBProgress, this, false, Global.D12B, 300, 20, 210, 60);
         Global.p3init(jBCancel, this, false, Global.D12B, 100, 20, 515, 60);

         Global.p3init(jSPList, this, true, null, 720, 415, 5, 85);

         jBMoveFiles.setMargin(Global.MARGINS0);
         jBFileList.setMargin(Global.MARGINS0);
         jTBPrePost.setMargin(Global.MARGINS0);

         thefilelist = new JTable();
         thefilelist.setModel(thefilelistTM);
         thefilelist.setFont(Global.M11P);
         thefilelist.setIntercellSpacing(new Dimension(0, 0));
         thefilelist.setVisible(true);
         thefilelist.setShowVerticalLines(false);
         thefilelist.setShowHorizontalLines(true);

         tCRCentered.setHorizontalAlignment(SwingConstants.CENTER);
         tCRRight.setHorizontalAlignment(SwingConstants.RIGHT);

         jSPList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
         jSPList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

         jSPList.getViewport().add(thefilelist);

         // Action listeners
         
         jBMoveFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               moveFilesAction();
            }
         });

         jBFileList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               listfiles();
            }
         });

         jTBPrePost.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
               jTBPrePostClicked();
            }
         });

         jTFDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               thefilelistTM.refresh();
            }
         });

         jTFSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               thefilelistTM.refresh();
            }
         });

         jCBSource.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               changeFileSource();
               listfiles();
            }
         });

         jBCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fm.cancel(true);
            }
         });

         thefilelist.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
               if (e.getClickCount() > 0) {
                  int col = thefilelist.getColumnModel().getColumnIndexAtX(e.getX());
                  if (col != -1) {
                     setSort(col);
                     thefilelistTM.refresh();
                  }
               }
            }
         });

         thefilelist.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
               if (e.getClickCount() > 1) {
                  selectedRow = thefilelist.getSelectedRow();
                  if (selectedRow < 0) {
                     return;
                  }
                  if (!getAfile(thefilelistTM.items[selectedRow])) {
                     return;
                  }
                  // editing started successfully
                  settable(1);
                  thefilelistTM.refresh();
               }
            }
         });

         settable(0);
      }
   }
}
