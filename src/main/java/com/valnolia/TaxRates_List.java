/*
 * A resizable modal dialog listing tax rates in a JTable whose MainListTM model wraps a dataTable
 * that filters and sorts the rows. Search keystrokes, header clicks, showing the window and every
 * add, edit or delete funnel into reFilterAndSort, which rebuilds the filters, refreshes the table
 * and the "Showing X of Y" label, and reselects selectedObject. Selecting a row stores it in
 * selectedObject and shows its summary text; the Manage menu and double-clicks act on
 * selectedObject by opening TaxRate_Editor_Dialog, which blocks until closed so the list can
 * refresh right after. The constructor itself blocks once the dialog becomes visible.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * Dialog Window used for view, add, edit, and delete of tax rates.
 *
 * <p>Internally this is one more example of the generic JTable / TableModel / resultTable used mostly for data management guis.</p>
 *
 * @see com.valnolia.TaxRate_Editor_Dialog
 *
 */
public class TaxRates_List extends JDialog {

  Data_User_Settings user = Data_User_Settings.get_Pointer();

  /**
   * Minimum height and width; reSize clamps the window to them and the initial size uses them.
   */
  static final int MINH = 400;
  static final int MINW = 600;
  /**
   * Fixed heights of the summary and search panels, subtracted in the reSize layout math.
   */
  static final int SUMH = 115;
  static final int SCHH = 30;

  JMenuBar jmb = new JMenuBar();

  JMenu jmWin = new JMenu("Window");
  JMenuItem jmiClose = new JMenuItem("Close");

  JMenu jmUtil = new JMenu("Manage");
  JMenuItem jmiAdd    = new JMenuItem("Add Tax Rate");
  JMenuItem jmiEdit   = new JMenuItem("Edit Tax Rate");
  JMenuItem jmiDelete = new JMenuItem("Delete Tax Rate");

  JButton jBClose = new JButton("Close");
  MainListTM tModelMain;
  JTable jTMainTable = new JTable();
  JScrollPane jSPMainList = new JScrollPane();
  JPanel jPSearch = new JPanel(null, true);
  JLabel jLSearch = new JLabel("Search", SwingConstants.LEFT);
  JTextField jTFSearch = new JTextField();
  JLabel jLXofY = new JLabel("", SwingConstants.RIGHT);
  JButton jBClear = new JButton("Clear");

  JPanel jPSummary = new JPanel(null, true);
  JLabel jLSummary = new JLabel("Summary", SwingConstants.LEFT);
  JScrollPane jSPSummary = new JScrollPane();
  JTextArea jTASummary = new JTextArea();

  /**
   * The row that edit, delete and the summary act on; after each refilter scrollToSelectedRow
   * finds it again by its INDEX value.
   */
  Data_Row_TaxRate selectedObject = null;
  /**
   * Set while setFilters runs so that any reFilterAndSort triggered meanwhile returns at once
   * instead of nesting.
   */
  boolean adjustingFilters = false;

  public TaxRates_List(Window w) {
    super (w,"Tax Rate Manager") ;

    // The model must exist before the column loop below reads its widths and field types.
    tModelMain = new MainListTM();
    jTMainTable.setModel(tModelMain);

    super.setJMenuBar(jmb);
    jmb.setBackground(Global.colorMenuBar);
    jmb.setBorder(Global.border);
    jmb.setBorderPainted(true);

    jmb.add(jmWin);
    jmWin.add(jmiClose);
    jmb.add(jmUtil);
    jmUtil.add(jmiAdd);
    jmUtil.add(jmiEdit);
    jmUtil.add(jmiDelete);
    jmb.add(Box.createHorizontalGlue());
    jmb.add(jBClose);
    Container cont = super.getContentPane();
    cont.setLayout(null);
    cont.setBackground(Color.WHITE);

    jPSearch.setBorder(Global.border);
    jPSearch.setBackground(Global.colorSearch);
    jPSummary.setBorder(Global.border);
    jPSummary.setBackground(Global.colorMenuBar);


    Global.p3init(jPSearch, cont, true, Global.D12B, 575, SCHH, 5, 5);
    Global.p3init(jSPMainList, cont, true, Global.D11P, 575, 120, 5, SCHH+10);
    Global.p3init(jPSummary, cont, true, Global.D11P, 575, SUMH, 5, 160);

    Global.p3init(jLSearch, jPSearch, true, Global.D12B, 80, 20, 5, 5);
    Global.p3init(jLXofY, jPSearch, true, Global.D10B, 200, 10, 370, 5);
    Global.p3init(jTFSearch, jPSearch, true, Global.D10B, 80, SCHH-9, 120, 5);
    Global.p3init(jBClear, jPSearch, true, Global.D10B, 75, SCHH-10, 200, 5);

    Global.p3init(jLSummary, jPSummary, true, Global.D12B, 95, 20, 5, 5);
    Global.p3init(jSPSummary, jPSummary, true, Global.D11P, 465, SUMH-10, 105, 5);

    jTFSearch.setToolTipText("Searches all columns.");
    jLXofY.setForeground(Global.colorSearchText);
    jLSearch.setForeground(Global.colorSearchText);

    jTMainTable.setFont(Global.D11P);
    jSPMainList.getViewport().add(jTMainTable);
    jSPMainList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jSPMainList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

    jTASummary.setBorder(Global.BORDERS);
    jTASummary.setMargin(Global.MARGINS2);
    jTASummary.setFont(Global.D11P);
    jTASummary.setEditable(false);
    jTASummary.setBackground(Global.colorGreyf8f8f8);
    jSPSummary.getViewport().add(jTASummary);
    jSPSummary.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jSPSummary.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

    // Set column widths and renderers
    TableColumnModel tcmPP = jTMainTable.getColumnModel();
    // Each column gets its width as both preferred and minimum width, and a renderer chosen by
    // using the field's type as an index into Data_Table.RENDERERS.
    for (int i=0; i<tModelMain.getColumnCount(); i++) {
      int width = tModelMain.columnWidths[i];
      tcmPP.getColumn(i).setPreferredWidth(width);
      tcmPP.getColumn(i).setMinWidth((int)(width));
      tcmPP.getColumn(i).setCellRenderer(Data_Table.RENDERERS[tModelMain.fieldInfos[i].type]);
    }
    for (int i=0; i<tModelMain.getColumnCount(); i++) {
      int width = tModelMain.columnWidths[i];
      tcmPP.getColumn(i).setPreferredWidth(width);
      tcmPP.getColumn(i).setMinWidth((int)(width));
    }
    jTMainTable.setFont(Global.D11P);
    jTMainTable.setVisible(true);

    jTMainTable.getTableHeader().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount()>0){
          // The click position is turned into a view column and then a model column, so sorting
          // uses the right field even if columns were dragged; a click past the last column gives
          // -1 and is ignored.
          int viewColumn = jTMainTable.getColumnModel().getColumnIndexAtX(e.getX());
          int column = jTMainTable.convertColumnIndexToModel(viewColumn);
          if (column!=-1) {  // Def. not a search change, this is just regular sorting.
            tModelMain.dataTable.setSortation(tModelMain.fields[column]);
            reFilterAndSort();
          }
        }
      }
    });

    jTMainTable.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // Only double clicks open the editor; single clicks just change the selection.
        if (e.getClickCount() > 1) {
          editCurrentRecord();
        }
      }
    });

    ListSelectionModel rowSM = jTMainTable.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {

      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Ignores events while a selection drag is still under way, and an empty selection keeps
        // the previous selectedObject and summary.
        if (e.getValueIsAdjusting()) return;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (lsm.isSelectionEmpty()) return;
        int selectedRow = jTMainTable.getSelectedRow();
        Data_Row_TaxRate rate = null;
        if (selectedRow>=0) {
          // The view row indexes resultArray directly, so the table rows are taken to be in
          // resultArray order; no row sorter is installed on this JTable.
          rate = (Data_Row_TaxRate) tModelMain.dataTable.resultArray[selectedRow];
        }
        refreshRateSummary(rate);
      }
    });

    jmiAdd.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        addNewRecord();
      }
    });

    jmiEdit.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        editCurrentRecord();
      }
    });

    jmiDelete.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        deleteCurrentRecord();
      }
    });

    jTFSearch.addKeyListener(new KeyListener() {

      @Override
      public void keyTyped(KeyEvent e) {
      }

      @Override
      public void keyPressed(KeyEvent e) {
      }

      @Override
      public void keyReleased(KeyEvent e) {
        // keyReleased is used because by then the typed character is already in the field's text.
        reFilterAndSort();
      }
    });

    jmiClose.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        closeWindow();
      }
    });

    jBClose.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        closeWindow();
      }
    });


    jBClear.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Selection is cleared only after refiltering, because reFilterAndSort would otherwise
        // reselect selectedObject; clearSelection hits the empty-selection return in the listener,
        // so the summary is blanked here instead.
        jTFSearch.setText("");
        reFilterAndSort();
        jTMainTable.clearSelection();
        selectedObject = null;
        refreshRateSummary(null);
      }
    });

    super.addComponentListener(new ComponentListener() {
      @Override
      public void componentShown(ComponentEvent i_e){
        // Filtering on show fills the table the first time it appears.
        reFilterAndSort();
        scrollToSelectedRow();
      }
      @Override
      public void componentHidden(ComponentEvent i_e){}
      @Override
      public void componentMoved(ComponentEvent i_e){}
      @Override
      public void componentResized(ComponentEvent i_e){
        reSize();
      }
    });

    super.setSize(MINW, MINH);
    super.setLocationRelativeTo(w);
    super.setResizable(true);
    // Modality is set before setVisible so that the constructor blocks until closeWindow hides the
    // dialog.
    super.setModal(true);
    super.setVisible(true);
  }

  /**
   * The list takes the height left over after the search panel, the summary panel and 90 pixels of
   * frame; at 600 by 400 it gets 400-90-30-115 = 165, the summary sits at y 400-75-115 = 210, and
   * the count label lands at 575-205 = 370.
   */
  public void reSize() {
    Dimension d = this.getSize();
    if (d.height<MINH) d.height = MINH;
    if (d.width<MINW) d.width = MINW;

    jPSummary.setSize(d.width-25, SUMH);
    jSPMainList.setSize(d.width-25, d.height-90-SCHH-SUMH);
    jPSearch.setSize(d.width-25, SCHH);

    jPSummary.setLocation(5, d.height-75-SUMH);
    jLXofY.setLocation(jPSummary.getSize().width-205, 5);
    // If the size was clamped this grows the window back to the minimum; a further resize event
    // then finds nothing to clamp.
    this.setSize(d);
  }

  private void editCurrentRecord() {
    if (selectedObject==null) return;
    if (! Data_Row_TaxRate.class.isInstance(selectedObject)) return;

    // The editor blocks until closed, so the refresh below already sees the saved values.
    new TaxRate_Editor_Dialog(this, selectedObject);
    reFilterAndSort();
    refreshRateSummary(selectedObject);
  }

  private void addNewRecord() {
    // The new row goes into the list only if the editor was not cancelled; saveData gives it an
    // index.
    Data_Row_TaxRate newRate = Data_TableTaxRates.get_Pointer().createNewRecord("");
    TaxRate_Editor_Dialog tred = new TaxRate_Editor_Dialog(this, newRate);

    if (tred.saveChanges) {
      selectedObject = newRate;
      reFilterAndSort();
      refreshRateSummary(selectedObject);
    }
  }

  private void deleteCurrentRecord() {
    if (selectedObject==null) return;
    // Moves the target up one row so the row above the deleted one is selected; deleting row 3
    // reselects row 2, while deleting row 0 keeps 0, which is then the next row.
    int row = jTMainTable.getSelectedRow();
    if (row>0) row--;
    String index = selectedObject.getVal(Data_TableTaxRates.INDEX);
    // The row is removed by its INDEX value; selectedObject still points at it until the row
    // selection below fires the listener and replaces it.
    tModelMain.dataTable.deleteRecord(index);
    tModelMain.dataTable.runBackgroundTableUpdate();
    reFilterAndSort();
    // Only reselect if a row is left to select
    if (row >= 0 && row < jTMainTable.getRowCount()) jTMainTable.setRowSelectionInterval(row, row);
  }

  public void adjustScrollingAsNecessary(int selRow) {
    Rectangle rect = jTMainTable.getVisibleRect();
    // Rows are taken to share one height; with height 16 and row 20, y is 320, and if the view
    // spans y 0 to 120 the rectangle moves to 320-60 = 260, placing the row about mid-view.
    int yloc = jTMainTable.getRowHeight() * selRow;
    if (yloc < rect.y) rect.y = yloc;
    if (yloc > rect.y + rect.height) rect.y = yloc - rect.height/2;
    jTMainTable.scrollRectToVisible(rect);
  }

  private void scrollToSelectedRow() {
    if (selectedObject==null) return;
    String target = selectedObject.getVal(Data_TableTaxRates.INDEX);
    int selRow = 0;
    // The position counted while walking resultTable is used as the view row, so resultTable's
    // iteration order is taken as the display order.
    for (Data_Table_Row next : tModelMain.dataTable.resultTable.values()) {
      if (next!=null && target.equals(next.getVal(Data_TableTaxRates.INDEX))) {
        // Selecting the row fires the selection listener, which reloads selectedObject and its
        // summary from resultArray.
        jTMainTable.setRowSelectionInterval(selRow, selRow);
        adjustScrollingAsNecessary(selRow);
        break;
      }
      selRow++;
    }
  }

  public void reFilterAndSort() {
    if (adjustingFilters) return;
    tModelMain.dataTable.clearFilters();
    setFilters();
    tModelMain.fireTableDataChanged();
    // The first number is the filtered row count, the second the size of the whole table.
    jLXofY.setText("Showing " + tModelMain.getRowCount() + " of " + tModelMain.dataTable.table.size() + " records");
    scrollToSelectedRow();
  }

  private void setFilters() {
    adjustingFilters = true;

    tModelMain.dataTable.clearFilters();

  // Add search string to filters
    String search = jTFSearch.getText();
    // Each space-separated word gets its own setOrArrayFilter call across all fields in
    // fieldInfos.
    String[] parts = search.split(" ");
    for (int i=0; i<parts.length; i++) {
      String[] next = new String[] {parts[i].trim()};
      tModelMain.dataTable.setOrArrayFilter(tModelMain.fieldInfos, 0, next);
    }

    // populate everything
    tModelMain.dataTable.getResults();
    // Reset only on normal return; an exception in the filtering above would leave reFilterAndSort
    // disabled.
    adjustingFilters = false;
  }

  public void refreshRateSummary(Data_Row_TaxRate rate) {
    // Null clears the summary and also clears the row that edit and delete act on.
    selectedObject = rate;
    if (rate==null) jTASummary.setText("");
    else {
      jTASummary.setText(rate.getSummaryText());
      // Moves the caret to the start so the scroll pane shows the top of a long summary.
      jTASummary.setCaretPosition(0);
    }
  }



  private void closeWindow() {
    // The dialog is only hidden, which ends the constructor's modal block.
    this.setVisible(false);
    this.setModal(false);
  }

}
