/*
 * Modal dialog that lists the attachments of a job, project or rate card so the user can tick
 * files to copy. The constructor loads the source by type, loads each attachments container on a
 * SwingWorker, and then builds the table model on the event thread. The copy button collects the
 * ticked rows into selectedFiles, sets makeCopies and hides the dialog. Because setVisible(true)
 * blocks on a modal dialog, the caller reads selectedFiles and makeCopies after the constructor
 * returns. Ticks survive re-sorting because each sort first saves them into selectedFiles and then
 * restores them by membership.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class FileBank_File_Selector_Dialog extends JDialog
{

  /**
   * Source type codes accepted by loadDataSource; any other value throws.
   */
  public static final int JOB_FILE_LIST = 0;
  public static final int PROJECT_FILE_LIST = 1;
  public static final int RATECARD_FILE_LIST = 2;

  DefaultTableCellRenderer tcrRight = new DefaultTableCellRenderer();   
  
  /**
   * Lower limits enforced by reSize.
   */
  public static final int MIN_H = 250;
  public static final int MIN_W = 500;
  
  public static final int maxRecs = 200;
  
  public static final int [] colWidths = new int []{300,75,300,75};
  public static final int [] jobCols = new int []{5,2,3,52};
   
  
  private final JButton jBSelect = new JButton("Copy Selected Files");
  private final JLabel jLMax = new JLabel("File list for ", 2);
  private final JLabel jLInstructions = new JLabel("Please select the files you want to copy below. Then click the Copy button to start copying.",2);
  private final JScrollPane jSPResults = new JScrollPane();
  private final JTable jTResults = new JTable();
  
  private Window parent;

  private Job_Record_Data sourceJob;
  private Data_Project sourceProject;
  private Data_RateCard sourceRC;
  private ArrayList<Attachments_Container> filesContainers;
  
  private FilesTableModel ftm;
  
  public String sourceID = "";
  public int sourceType = 0;
  
  public ArrayList<Attachment_Record> selectedFiles = new ArrayList<Attachment_Record> ();
  public boolean makeCopies = false;

  /**
   * Blocks until the dialog is hidden. If the source fails to load, it returns before becoming
   * visible and makeCopies stays false.
   */
  public FileBank_File_Selector_Dialog(Window parentIn, int type, String id) 
  {
    super(parentIn);
    parent = parentIn;
    
    sourceType = type;
    sourceID = id;
    
    try
    {
      initializeUI(super.getContentPane());

      if (!loadDataSource()) 
      {
        return;
      }
      
      // The button stays disabled until the table model exists, since closeWindow reads ftm.
      jBSelect.setEnabled(false);
      SwingWorker worker = new SwingWorker<Void, Void>() 
      {
        @Override
        public Void doInBackground() 
        {
          // Container loading runs off the event thread; done() runs on it, so the table is built
          // there.
          for (Attachments_Container next : filesContainers) next.loadData(FileBank_File_Selector_Dialog.this);
          return null;
        }
        @Override
        protected void done() 
        {
          buildTable();
          jBSelect.setEnabled(true);
        }
      };
      worker.execute();
        
      super.addWindowListener(new WindowAdapter() 
      {
        public void windowOpened(WindowEvent e) 
        {   
          setSize(750,400);
          setLocationRelativeTo(parent);
        }
      });
      
    super.addComponentListener(new ComponentListener()
    {
      public void componentHidden( ComponentEvent i_e ){}
      public void componentShown( ComponentEvent i_e ){}
      public void componentMoved( ComponentEvent i_e ){}
      public void componentResized( ComponentEvent i_e ) {reSize();}
    });
      
    }
    catch (Exception e)
    {
      // On any error the user is told, the dialog is disposed, and makeCopies stays false.
      JOptionPane.showMessageDialog(parent, 
        "There was a problem loading the File Selector.\nException: "+e.getMessage(),
        "File Selector Exception", 
        JOptionPane.ERROR_MESSAGE,null);
        super.dispose();
        return;
    }
    
    super.setResizable(true);
    super.setTitle("File Selection Dialog");
    // Modality is set before showing so the following setVisible call blocks.
    super.setModal(true);
    super.setVisible(true);
  }
  
  private void initializeUI(Container cp) 
  {
    // Null layout: components are placed at fixed positions here and moved by reSize.
    cp.setLayout(null);
    
    jBSelect.setMargin(Global.MARGINS1);
   
    Global.p3init(jLMax,           cp, true, Global.D14B, 550, 20, 5, 5);
    Global.p3init(jLInstructions,  cp, true, Global.D10P, 550, 20, 5, 30);    
    Global.p3init(jSPResults,      cp, true, Global.D10P, 550, 400, 5, 55);
    Global.p3init(jBSelect,        cp, true, Global.D12B, 300, 25, 5, 475);
    
    jSPResults.getViewport().add(jTResults);
    
    jBSelect.addActionListener( new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        closeWindow();
      }
    });
  }
  /**
   * Loads and builds on the calling thread, unlike the worker used in the constructor.
   */
  public void setUpTable()
  {
    
    for (Attachments_Container next : filesContainers) next.loadData(this);
    buildTable();
  }
  private void buildTable()
  {
    // A new model is made on each build, its tick list sized to the total attachment count across
    // all containers.
    ftm = new FilesTableModel ();
    jTResults.setModel(ftm);
    tcrRight.setHorizontalAlignment(SwingConstants.RIGHT);
    TableColumnModel tcm = jTResults.getColumnModel();
    for(int i=0;i<tcm.getColumnCount();i++) 
    {
      tcm.getColumn(i).setPreferredWidth(ftm.widths[i]);
      // Columns showing Attachment_Record fields 7, 11 and 21 are right-aligned.
      if (ftm.cols[i] == 7
          || ftm.cols[i] == 11
          || ftm.cols[i] == 21)
      {
        tcm.getColumn(i).setCellRenderer(tcrRight);
      }
    }
    // Header clicks sort by the clicked view column; setSort maps it to a field code through cols.
    jTResults.getTableHeader().addMouseListener(new MouseAdapter() 
    {
      public void mouseClicked(MouseEvent e) 
      {
        ftm.setSort(jTResults.getTableHeader().columnAtPoint(e.getPoint()));
      }
    });
    jTResults.addMouseListener(new MouseAdapter() 
      {
        public void mouseClicked(MouseEvent e) 
        {
          Point p = e.getPoint();
          // A click in column 0 flips that row's tick.
          if (jTResults.columnAtPoint(p) == 0)
          {
            int row = jTResults.rowAtPoint(p);
            ftm.selections.set(row, !ftm.selections.get(row));
          }
        }
      });
      // Initial sort uses view column 2, which is field 103.
      ftm.setSort(2);
  }
  
  private void reSize()
  {
    // Clamps the window to at least 500 × 250, fills the scroll pane to the content width minus 10
    // and height minus 90, and centres the 300-wide button (hence minus 150) 30 pixels from the
    // bottom.
    int ww = getWidth();
    int wh = getHeight();
    if (ww < MIN_W) ww = MIN_W;
    if (wh < MIN_H) wh = MIN_H;
    super.setSize(ww,wh);
    
    Container cp = getContentPane();
    jSPResults.setSize(cp.getWidth() - 10, cp.getHeight() - 90);
    jBSelect.setLocation((cp.getWidth()/2) - 150, cp.getHeight() - 30);
  }
  /**
   * Returns whether the file read succeeded; the label and container list are set either way.
   */
  private boolean loadDataSource() throws Exception
  {
    // JOB
    if (sourceType == JOB_FILE_LIST)
    {
      sourceJob = new Job_Record_Data(sourceID, this);
      boolean loadedOK = sourceJob.load_Job_Record_From_File(sourceID);
      jLMax.setText("File list for Job: " + sourceJob.toString());
      filesContainers = sourceJob.getAttachmentsContainers();
      return loadedOK;
    }
    // PROJECT
    if (sourceType == PROJECT_FILE_LIST)
    {
      sourceProject = new Data_Project(null, sourceID);
      boolean loadedOK = sourceProject.readFile();
      jLMax.setText("File list for Project: " + sourceProject.getProjectName());
      filesContainers = sourceProject.getAttachmentsContainers();
      return loadedOK;
    }
    // RATECARD
    if (sourceType == RATECARD_FILE_LIST)
    {
      sourceRC = new Data_RateCard(sourceID);
      boolean loadedOK = sourceRC.readFile();
      jLMax.setText("File list for RateCard: " + sourceRC.getRateCardName());
      filesContainers = sourceRC.getAttachmentsContainers();
      return loadedOK;
    }
    throw new Exception("Invalid Data Source Type");
  }
  
  /**
   * Hiding the window releases the constructor blocked in setVisible(true).
   */
  private void closeWindow()
  {
    saveSelections();
    makeCopies = true;
    setVisible(false);
    setModal(false);
  }
  
  /**
   * Rebuilt from the ticks in current sorted order, so selectedFiles follows the table order.
   */
  private void saveSelections()
  {
    selectedFiles = new ArrayList<Attachment_Record> ();
    for (int i=0;i<ftm.sortedAttachments.length;i++) 
    {
      if (ftm.selections.get(i)) selectedFiles.add(ftm.sortedAttachments[i]);
    }
  }
  
// <editor-fold defaultstate="collapsed" desc="    FilesTableModel class  -  click + to edit     ">
  class FilesTableModel extends AbstractTableModel
  {
    /**
     * Maps each view column to an Attachment_Record field code; entry 0 is never read as a field,
     * because column 0 is the Select tick.
     */
    int [] cols = new int [] {
        0, 1, 103, 
        21, 11, 7};
        
    /**
     * Parallel to sortedAttachments: index i holds row i's tick.
     */
    ArrayList <Boolean> selections = new ArrayList<Boolean> ();
    
    int [] widths = new int [] {40, 200, 200, 40, 90, 40};
 
    /**
     * Empty until the first sort, so the table has no rows before setSort runs.
     */
    Attachment_Record [] sortedAttachments = new Attachment_Record [0];
    
    public FilesTableModel()
    {
      for (Attachments_Container next : filesContainers)
      {
        for (int i=0;i<next.attachmentsList.size();i++) 
        {
          selections.add(false);
        }
      }
    }
    
    /**
     * Saves ticks and remembers the selected row's field 0 id, rebuilds the rows through a TreeSet
     * ordered by Attachment_Record's current sort column, restores ticks by checking each record
     * against selectedFiles, then reselects the remembered row.
     */
    public void sort()
    {
      saveSelections();
      String selID = "";
      int sel = jTResults.getSelectedRow();
      if (sel > -1) selID = sortedAttachments[sel].getValue(0);
      TreeSet <Attachment_Record> attachmentsSorter = new TreeSet <Attachment_Record>();
      for (Attachments_Container next : filesContainers)
      {
        attachmentsSorter.addAll(next.attachmentsList.values());
      }
      sortedAttachments = attachmentsSorter.toArray(new Attachment_Record [0]);
      selections.clear();
      for (int i=0;i<sortedAttachments.length;i++) 
      {
        selections.add(selectedFiles.contains(sortedAttachments[i]));
      }
      super.fireTableDataChanged();
      setRowSelectionTo(selID);
    } 
    
    /**
     * Ignores -1, which columnAtPoint returns for a point outside any header.
     */
    public void setSort(int col)
    {
      if (col > -1 && col < cols.length)
      {
        Attachment_Record.setSortColumn(cols[col]);
        sort();
      }
    }
    
    public String getColumnName(int col)
    {
      if (col == 0) return "Select";
      return Attachment_Record.getLabel(cols[col]);
    }
    
    public Class getColumnClass(int col)
    {
      if (col == 0) return Boolean.class;
      return String.class;
    }
    
    public int getColumnCount()
    {
      return cols.length;
    }

    public int getRowCount()
    {
      return sortedAttachments.length;
    }

    public boolean isCellEditable(int row,int col)
    {
      return true;
    }
    
    public Object getValueAt(int row,int col)
    {
      if (col == 0) return selections.get(row);
      Attachment_Record rec = getRecordAt(row);
      if (rec == null) return "";
      return rec.getValue(cols[col]);
    }

    public Attachment_Record getRecordAt(int row) 
    {
      // Out-of-range rows give null, which getValueAt turns into an empty string.
      if (row < 0) return null;
      if (row >= getRowCount()) return null;
      return sortedAttachments[row];
    }
    public String getFileIDFor(int row)
    {
      // -1 means no row is selected.
      if (row == -1) return "";
      return sortedAttachments[row].getValue(0);
    }
      
    /**
     * Selects and scrolls to the first row whose id matches; with no match, the row selection is
     * left as the data change left it.
     */
    private void setRowSelectionTo(String selID)
    {
      for (int i=0;i<sortedAttachments.length;i++)
      {
        String nextID = sortedAttachments[i].getValue(0);
        if (selID.equals(nextID)) 
        {
          jTResults.setRowSelectionInterval(i, i);
          jTResults.scrollRectToVisible(jTResults.getCellRect(i, 0, true));
          break;
        }
      }
    }
    
  }
// </editor-fold>

  
}
