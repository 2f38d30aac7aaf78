/*
 * Shows a modal table of jobs taken from the shared jobs table and returns the ID of the job the
 * user picks. showJobSelector builds the dialog, and the constructor ends with setModal(true) and
 * setVisible(true), so it blocks until close() hides the dialog; the caller then reads selection.
 * Every filter control calls loadData, which rebuilds the visible rows and the parallel
 * tableRecords vector of IDs together, so table row i maps to tableRecords.get(i). The row whose
 * ID matches the incoming selection is prefixed with three asterisks and selected again after each
 * reload.
 */
package com.valnolia;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/*******************************************************************************************************************

Used for selecting job IDs in various applications.

 *******************************************************************************************************************/
public class Util_Selector_Job extends JDialog {

  // Job Info Vars

  Data_TableJobs dtj = Data_TableJobs.get_Pointer();

  JLabel jL_Filter = new JLabel("General Filter");
  JLabel jlProjectFilter = new JLabel("Project Filter");
  JLabel jlOwnerFilter = new JLabel("Owner Filter");
  // column 6 holds the project, column 9 the owner
  JComboBox<Object> jcbProjectFilter = new JComboBox<Object>(dtj.getColumnValueList(6).toArray());
  JComboBox<Object> jcbOwnerFilter = new JComboBox<Object>(dtj.getColumnValueList(9).toArray());

  /**
   * Free text that loadData lowercases and splits on spaces into separate search words.
   */
  JTextField jTFFilter = new JTextField();
  JCheckBox jcbProjectEmpty = new JCheckBox("Include Jobs with no Project");
  JCheckBox jcbActive = new JCheckBox("Include Active Jobs Only");
  JobsTableModel dtmJobs = new JobsTableModel();
  JTable jtJobs = new JTable(dtmJobs);
  JScrollPane jSP = new JScrollPane();
  JButton jB_OK = new JButton("Select");
  JButton jB_Cancel = new JButton("Cancel");
  /**
   * Result read by showJobSelector. It starts as the caller's current selection and is replaced
   * only when a row is chosen, so Cancel or closing the window returns it unchanged.
   */
  String selection = "";
  String currentFilter = "";

  Hashtable tm = new Hashtable();
  /**
   * Job IDs (column 0) of the rows now shown, in table row order. It is replaced on every loadData
   * call, so indexes from an earlier load must not be reused.
   */
  Vector tableRecords = new Vector();
  /**
   * Column headers. Their order must match the order in which loadData adds values to each row
   * vector, the width settings for columns 0 and 4, and the Boolean column in JobsTableModel.
   */
  Vector cnames = new Vector();
  Object selectedKey = "";
  JLabel jL_SearchAdv = new JLabel("Filters Job Name/Number/Customer");

  /**
   * Places each component at a fixed pixel position, seeds the filter controls from the arguments,
   * wires every control to loadData, fills the table once, and then shows the dialog modally.
   */
  public Util_Selector_Job(Dialog parent, String currentSelection, boolean inActiveOnly, boolean inEmptyProjects, String inProjectFilter, String inOwnerFilter) {
    super(parent, false);

    selection = currentSelection;

    cnames.add("Job #");
    cnames.add("Name");
    cnames.add("Customer");
    cnames.add("Project");
    cnames.add("Active");
    cnames.add("Owner");
    Global.p3init(jlOwnerFilter, getContentPane(), true, Global.D10B, 190, 20, 5, 235);
    Global.p3init(jcbOwnerFilter, getContentPane(), true, Global.D10P, 145, 20, 200, 235);
    Global.p3init(jcbActive, getContentPane(), true, Global.D10P, 195, 20, 350, 235);
    Global.p3init(jlProjectFilter, getContentPane(), true, Global.D10B, 190, 20, 5, 260);
    Global.p3init(jcbProjectFilter, getContentPane(), true, Global.D10P, 145, 20, 200, 260);
    Global.p3init(jcbProjectEmpty, getContentPane(), true, Global.D10P, 195, 20, 350, 260);

    Global.p3init(jL_Filter, getContentPane(), true, Global.D10B, 190, 20, 5, 285);
    Global.p3init(jTFFilter, getContentPane(), true, Global.D10P, 145, 20, 200, 285);
    Global.p3init(jL_SearchAdv, getContentPane(), true, Global.D10P, 195, 20, 350, 285);
    Global.p3init(jtJobs, jSP.getViewport(), true, Global.D11P, 550, 200, 5, 30);
    Global.p3init(jSP, getContentPane(), true, Global.D10P, 550, 200, 5, 30);
    Global.p3init(jB_OK, getContentPane(), true, null, 90, 20, 460, 5);
    Global.p3init(jB_Cancel, getContentPane(), true, null, 90, 20, 365, 5);

    jcbActive.setSelected(inActiveOnly);
    jcbProjectEmpty.setSelected(inEmptyProjects);
    // The empty first entry means no filter, because loadData skips owner matching when the
    // selected text is empty.
    jcbOwnerFilter.insertItemAt("", 0);
    jcbOwnerFilter.setSelectedItem(inOwnerFilter);
    // The same empty entry turns off project matching.
    jcbProjectFilter.insertItemAt("", 0);
    jcbProjectFilter.setSelectedItem(inProjectFilter);
    // Editable so that a partial name can be typed; loadData uses contains, so any owner or
    // project containing the typed text matches.
    jcbOwnerFilter.setEditable(true);
    jcbProjectFilter.setEditable(true);

    jtJobs.setModel(dtmJobs);
    dtmJobs.setColumnIdentifiers(cnames);
    jtJobs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    jlOwnerFilter.setHorizontalAlignment(SwingConstants.RIGHT);
    jlProjectFilter.setHorizontalAlignment(SwingConstants.RIGHT);
    jL_Filter.setHorizontalAlignment(SwingConstants.RIGHT);

    jtJobs.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        ListClicked(e);
      }
    });
    jcbProjectEmpty.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        loadData();
      }
    });
    jcbActive.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        loadData();
      }
    });
    // Both key releases and action events on the project box re-run loadData, so typing and
    // picking from the list both refilter.
    jcbProjectFilter.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {
      }

      @Override
      public void keyReleased(KeyEvent e) {
        loadData();
      }

      @Override
      public void keyTyped(KeyEvent e) {
      }
    });
    jcbProjectFilter.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        loadData();
      }
    });
    jcbOwnerFilter.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        loadData();
      }
    });
    jcbOwnerFilter.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {
      }

      @Override
      public void keyReleased(KeyEvent e) {
        loadData();
      }

      @Override
      public void keyTyped(KeyEvent e) {
      }
    });
    // Filtering runs on every key release, so the table updates as each character is typed.
    jTFFilter.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {
      }

      @Override
      public void keyReleased(KeyEvent e) {
        loadData();
      }

      @Override
      public void keyTyped(KeyEvent e) {
      }
    });

    // Only a selected row replaces selection; with no row selected, Select returns the incoming
    // value just as Cancel does.
    jB_OK.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int sel = jtJobs.getSelectedRow();
        if (sel > -1)
          selection = tableRecords.get(sel).toString();
        close();

      }
    });

    jB_Cancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        close();
      }
    });

    // Runs before the column widths are set, because setDataVector inside loadData makes the table
    // rebuild its columns from cnames, which would drop widths set earlier.
    loadData();
    jtJobs.getColumnModel().getColumn(0).setPreferredWidth(50);
    jtJobs.getColumnModel().getColumn(4).setPreferredWidth(30);
    setTitle("Job Selector");
    // Null layout, so the fixed positions given to p3init above stay in effect.
    getContentPane().setLayout(null);
    setSize(575, 350);
    setResizable(true);
    setLocationRelativeTo(parent);
    setModal(true);
    // Blocks here until close() hides the dialog.
    setVisible(true);

  }

  /**
   * The first click of a double click selects the row, so on the second click (count above one)
   * the selected row is the clicked one; single clicks only select.
   */
  public void ListClicked(MouseEvent e) {
    if (e.getClickCount() > 1) {
      int sel = jtJobs.getSelectedRow();
      if (sel > -1)
        selection = tableRecords.get(sel).toString();
      close();
    }
  }

  /**
   * Checks every row of the jobs table against the active, owner, project and text filters. Each
   * row that passes adds six display values to the model and its ID to tableRecords at the same
   * index. The index of the row matching selection is kept so that the row can be selected again
   * after the model is replaced.
   */
  public void loadData() {
    // read the current filter settings
    String of = jcbOwnerFilter.getSelectedItem().toString();
    String pf = jcbProjectFilter.getSelectedItem().toString();
    boolean af = jcbActive.isSelected();
    boolean epf = jcbProjectEmpty.isSelected();

    // Lowercased because filter() lowercases the row text, so the text match ignores case.
    currentFilter = jTFFilter.getText().toLowerCase();
    // For example, "smith 1024" becomes the two words "smith" and "1024".
    StringTokenizer st = new StringTokenizer(currentFilter, " ", false);
    Vector filters = new Vector();
    while (st.hasMoreTokens())
      filters.add(st.nextToken());

    // now lets iterate through the data and load only the jobs that pass the filters
    tableRecords = new Vector();
    Vector tr = new Vector();
    int sel = -1;
    for (Data_Table_Row jobRec : dtj.table.values()) {

      String fn = jobRec.getVal(0);
      boolean isSelection = false;
      // The current selection is matched case-insensitively against the job ID in column 0.
      if (fn.equalsIgnoreCase(selection))
        isSelection = true;

      boolean isOK = true;
      // active filter (column 18 holds the active flag)
      if (af && jobRec.getVal(18).equals("0")) {
        isOK = false;
      }

      // owner filter
      if (!of.equals("")) {
        // Unlike the general text filter, this contains check is case-sensitive.
        if (!jobRec.getVal(9).contains(of)) {
          isOK = false;
        }
      }

      // project filter
      String filterPF = jobRec.getVal(6);
      // Jobs with an empty project are decided only by the include checkbox, and the project
      // filter text is ignored for them; with the box ticked and the filter "North", a job with no
      // project is still shown.
      if (filterPF.equals("")) {
        if (epf == false) {
          isOK = false;
        }
      } else {
        if (!(pf.equals("")) && !(jobRec.getVal(6).contains(pf))) {
          isOK = false;
        }
      }
      // text filter on job number, name and customer.
      if (isOK) {
        // Columns 2, 3 and 4 are joined with spaces. Search words never contain spaces, so any
        // match falls inside a single field.
        String thing = jobRec.getVal(2) + "  " + jobRec.getVal(3) + "  " + jobRec.getVal(4);
        isOK = filter(thing, filters);
      }

      if (isOK) {
        Vector key = new Vector();

        if (isSelection) {
          key.add("*** " + jobRec.getVal(2));
          // The size taken before the add equals this row's index in the table.
          sel = tableRecords.size();
        } else {
          key.add(jobRec.getVal(2));
        }

        key.add(jobRec.getVal(3));
        key.add(jobRec.getVal(4));
        key.add(jobRec.getVal(6));
        // Only "1" shows as ticked; the Boolean is drawn as a checkbox because getColumnClass
        // reports Boolean for column 4.
        if (jobRec.getVal(18).equals("1"))
          key.add(Boolean.TRUE);
        else
          key.add(Boolean.FALSE);
        key.add(jobRec.getVal(9));

        tr.add(key);
        tableRecords.add(jobRec.getVal(0));
      }
    }
    // Replacing the data clears the table's selection, which is why the remembered row is selected
    // again below.
    dtmJobs.setDataVector(tr, cnames);
    if (sel > -1) {
      jtJobs.setRowSelectionInterval(sel, sel);
    }
  }

  /**
   * Returns true when there are no words. Otherwise it returns true as soon as any one word is a
   * substring of the lowercased text, so several words widen the match rather than narrow it: with
   * the words "acme" and "zz", the text "Acme Corp" passes on the first word.
   */
  public boolean filter(String thing, Vector filters) {
    if (filters.isEmpty())
      return true;

    boolean passes = false;
    for (int i = 0; i < filters.size(); i++) {
      if (thing.toLowerCase().indexOf(filters.get(i).toString()) > -1) {
        passes = true;
        break;
      }
    }

    return passes;
  }

  /**
   * Hiding the dialog ends the modal wait inside the constructor so that showJobSelector can read
   * selection; the dialog is not disposed here.
   */
  public void close() {
    setVisible(false);
    setModal(false);
  }

  /**
   * Returns the chosen job ID, or currentSelection unchanged when nothing was picked.
   */
  public static String showJobSelector(Dialog parent, String currentSelection, boolean inActiveOnly, boolean inEmptyProjects, String inProjectFilter, String inOwnerFilter) {
    Util_Selector_Job usj = new Util_Selector_Job(parent, currentSelection, inActiveOnly, inEmptyProjects, inProjectFilter, inOwnerFilter);
    return usj.selection;
  }

  /**
   * A read-only model; column 4 reports Boolean so JTable draws Active as a checkbox, and every
   * other column is drawn as text.
   */
  private class JobsTableModel extends DefaultTableModel {

    @Override
    public boolean isCellEditable(int row, int col) {
      return false;
    }

    @Override
    public Class getColumnClass(int col) {
      if (col == 4)
        return Boolean.class;
      return String.class;
    }
  }

}
