/*
 * Lets the user pick one supplier from the rows held in dts. The list can be narrowed by company,
 * contact and email text fields and by a category combo. Every key release or combo action calls
 * SupplierTableModel.reFilterAndSort, which rebuilds the filters on dts, fetches results and
 * refreshes the JTable. The row selection listener maps the chosen row back to a record stored in
 * sup. The constructor makes the dialog modal and shows it last, so it blocks until okAction or
 * closeAction hides it; afterwards sup holds the chosen record, or null when cancelled.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class Supplier_Selector_Dialog extends JDialog {

  /**
   * Filters and sort order are set on this object, and the model reads its rows from
   * dts.resultTable, so row indexes in the JTable are positions in that result list.
   */
  Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();

  JTable jtMain = new JTable();
  JScrollPane jspMain = new JScrollPane();

  static final String SHOWALL = "Show All Categories";
  JComboBox jcbCatFil = new JComboBox();

  JTextField jtfFilter0 = new JTextField();
  JTextField jtfFilter1 = new JTextField();
  JTextField jtfFilter2 = new JTextField();
  JTextField jtfSelection = new JTextField();

  JLabel jlSel = new JLabel("Selected Supplier", SwingConstants.RIGHT);

  JLabel jlFilter = new JLabel("General Searchs: Type below to search suppliers", SwingConstants.LEFT);
  JLabel jlCatFil = new JLabel("Category Search: pick or type", SwingConstants.LEFT);

  JButton jbOK = new JButton("Select");
  JButton jbCancel = new JButton("Cancel");

  SupplierTableModel stm;
  /**
   * Current choice: it starts as the record passed in, is replaced on each row selection, and
   * becomes null on cancel or whenever the table selection empties.
   */
  Data_Row_Supplier sup = null;

  public Supplier_Selector_Dialog(JDialog parent, String prefilter, Data_Row_Supplier inSup) {
    // The dialog is created non-modal here and made modal only just before setVisible at the end,
    // because showing a modal dialog blocks until it is hidden and all setup has to be finished by
    // then.
    super(parent, false);
    this.sup = inSup;

    Container cp = super.getContentPane();
    cp.setLayout(null);
    super.setTitle("Supplier Selector");

    stm = new SupplierTableModel();

    // Initialize UI Components
    Global.p3init(jlFilter, cp, true, Global.D11P, 291, 20, 5, 5);
    Global.p3init(jlCatFil, cp, true, Global.D11P, 291, 20, 296, 5);

    Global.p3init(jtfFilter0, cp, true, Global.D11P, 97, 20, 5, 30);
    Global.p3init(jtfFilter1, cp, true, Global.D11P, 97, 20, 102, 30);
    Global.p3init(jtfFilter2, cp, true, Global.D11P, 97, 20, 199, 30);
    Global.p3init(jcbCatFil, cp, true, Global.D11P, 291, 20, 296, 30);

    Global.p3init(jspMain, cp, true, Global.D11P, 582, 275, 5, 55);

    Global.p3init(jlSel, cp, true, Global.D11P, 120, 20, 5, 345);
    Global.p3init(jtfSelection, cp, true, Global.D11B, 260, 25, 130, 340);
    Global.p3init(jbOK, cp, true, Global.D11B, 90, 25, 395, 340);
    Global.p3init(jbCancel, cp, true, Global.D11B, 90, 25, 490, 340);

    jtMain.getTableHeader().setReorderingAllowed(false);
    jspMain.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    jcbCatFil.setMaximumRowCount(20);
    jcbCatFil.setAutoscrolls(true);

    jcbCatFil.setEditable(true);
    // Refilters when the combo's selection changes or an edit is committed; reFilterAndSort reads
    // the combo's selected item itself rather than the local value computed here.
    jcbCatFil.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String sel = (String) jcbCatFil.getSelectedItem();
        if (sel == null) return;
        if (sel.compareTo(SHOWALL) == 0) sel = "";
        stm.reFilterAndSort();
      }
    });

    // Listens on the editor component so that typing in the editable combo refilters on each key
    // release, not only on commit.
    jcbCatFil.getEditor().getEditorComponent().addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
        String sel = (String) jcbCatFil.getEditor().getItem();
        if (sel == null) return;
        if (sel.compareTo(SHOWALL) == 0) sel = "";
        stm.reFilterAndSort();
      }
    });

    // Filters 0, 1 and 2 narrow the Company, Contact and Email columns, in that order; each key
    // release rebuilds all filters from the current text of every field.
    jtfFilter0.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
        String sel = jtfFilter0.getText();
        if (sel == null) return;
        stm.reFilterAndSort();
      }
    });
    jtfFilter1.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
        String sel = jtfFilter1.getText();
        if (sel == null) return;
        stm.reFilterAndSort();
      }
    });
    jtfFilter2.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
        String sel = jtfFilter2.getText();
        if (sel == null) return;
        stm.reFilterAndSort();
      }
    });

    ListSelectionModel rowSM = jtMain.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while a drag is still changing the selection, so sup is set
        // once per final choice.
        if (e.getValueIsAdjusting()) return;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (lsm.isSelectionEmpty()) {
          jtfSelection.setText(" No Supplier Selected");
          sup = null;
        } else {
          // No RowSorter is installed, so the view row equals the model row and therefore the
          // index into the filtered results of dts.
          int selectedRow = jtMain.getSelectedRow();
          if (selectedRow < 0) {
            jtfSelection.setText(" No Supplier Selected");
            sup = null;
            return;
          }
          sup = dts.getSupRecFromResults(selectedRow);
          jtfSelection.setText(" " + sup.toString());
        }
      }
    });

    jtfSelection.setEditable(false);
    jspMain.getViewport().add(jtMain);

    jtMain.setModel(stm);
    // Columns are created from the model, so the model must be set before widths are applied;
    // widths has one entry per column in fields.
    TableColumnModel tcm = jtMain.getColumnModel();
    for (int c = 0; c < stm.widths.length; c++) {
      tcm.getColumn(c).setPreferredWidth(stm.widths[c]);
      tcm.getColumn(c).setWidth(stm.widths[c]);
    }
    jbOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okAction();
      }
    });
    jbCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeAction();
      }
    });

    super.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closeAction();
      }
    });

    if (sup != null) {
      jtfSelection.setText(" " + sup.toString());
    } else {
      jtfSelection.setText(" No Supplier Selected");
    }


    // Fills and selects the category first so the initial filter pass below already includes the
    // prefilter category.
    refill_catfilter(prefilter);

    // Drops any earlier sort on dts and sorts by the first displayed field, the Company column,
    // before the first filter pass.
    dts.clearSortation();
    dts.setSortation(stm.fields[0]);
    stm.reFilterAndSort();

    super.setSize(612, 407);
    super.setLocationRelativeTo(parent);
    super.setResizable(false);
    super.setModal(true);
    super.setVisible(true);
  }

  public void okAction() {
    // Keeps the dialog open when nothing is chosen; otherwise hiding it returns control to the
    // caller with sup still set.
    if (sup == null) {
      JOptionPane.showMessageDialog(rootPane, "No Supplier Selected. Please select a Supplier\n" +
          "or click Cancel to cancel supplier selection.",
          "No Supplier Selected", JOptionPane.ERROR_MESSAGE);
      return;
    }
    setVisible(false);
    setModal(false);
  }

  public void closeAction() {
    // Clearing sup is how the caller tells a cancel from a selection; the Cancel button and the
    // window close box both come here.
    sup = null;
    setVisible(false);
    setModal(false);
  }

  // Fills the category combo, keeping the requested item selectable and selected
  private void refill_catfilter(String selItem) {
    // A null prefilter selects the show-all entry. A category missing from the list is appended so
    // it can still be chosen: for "Labels" not in the list, the combo holds the show-all entry,
    // the listed categories, then "Labels", with "Labels" selected.
    if (selItem == null) {
      selItem = SHOWALL;
    }
    jcbCatFil.removeAllItems();
    ArrayList catsAL = Data_Network.getListValuesAL(30);
    if (!selItem.equals(SHOWALL) && !catsAL.contains(selItem)) {
      catsAL.add(selItem);
    }
    catsAL.add(0, SHOWALL);
    for (Object next : catsAL) {
      jcbCatFil.addItem(next);
    }
    jcbCatFil.setSelectedItem(selItem);
  }

  // Table Model ..........................................................................
  private class SupplierTableModel extends AbstractTableModel {
    /**
     * Parallel arrays indexed by display column: fields gives the dts field number, colLabels the
     * header, widths the preferred width, and cis the column info used for filtering, so cis[3] is
     * the Categories column.
     */
    int[] fields = {2, 3, 11, 17};
    String[] colLabels = {"Company", "Contact", "Email", "Categories"};
    int[] widths = {97, 97, 97, 273};

    Data_Table.ColumnInfo[] cis = new Data_Table.ColumnInfo[fields.length];

    public SupplierTableModel() {
      for (int c = 0; c < cis.length; c++) {
        this.cis[c] = dts.getColumnInfo(fields[c]);
      }
    }

    public void reFilterAndSort() {
      // All filters are cleared first so that deleted text no longer narrows the list; only
      // non-empty entries add a filter.
      dts.clearFilters();

      Object obj = jcbCatFil.getSelectedItem();
      if (obj != null) {
        if (!obj.equals(SHOWALL)) {
          if (obj.toString().length() > 0) {
            dts.setStringFilter(cis[3], 0, obj.toString());
          }
        }
      }
      String str0 = jtfFilter0.getText();
      if (str0.length() > 0) {
        dts.setStringFilter(cis[0], 0, str0);
      }
      String str1 = jtfFilter1.getText();
      if (str1.length() > 0) {
        dts.setStringFilter(cis[1], 0, str1);
      }
      String str2 = jtfFilter2.getText();
      if (str2.length() > 0) {
        dts.setStringFilter(cis[2], 0, str2);
      }

      // The return value is not used; the rows shown come from dts.resultTable, whose size
      // getRowCount reports.
      dts.getResults();

      // JTable clears its selection on a full data change, so the selection listener then sets sup
      // to null and any filter change drops a choice made in the table.
      fireTableDataChanged();
    }

    public String getColumnName(int col) {
      return colLabels[col];
    }

    // returns the number of rows in the data model
    public int getRowCount() {
      return dts.resultTable.size();
    }

    // returns the number of columns in the data model
    public int getColumnCount() {
      return fields.length;
    }

    // returns the value at this cell
    public Object getValueAt(int row, int col) {
      // Maps the display column to its dts field number, for example column 2 to field 11.
      return dts.getValueAt(row, fields[col]);
    }

  }

}
