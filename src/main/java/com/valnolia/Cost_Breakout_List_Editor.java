/*
 * Modal Swing dialog that edits a list of cost-breakout response fields, held as ResponseField
 * child nodes of a ResponseFields ParseXML node and shown in a JTable through the inner
 * FieldTableModel. The row buttons add, delete and reorder rows directly in that node tree. Each
 * cell edit rewrites the node's attributes and rebuilds its visible label. Whole lists can be
 * saved as named CostGrid nodes in a shared XML file, loaded back to replace the current rows, or
 * deleted from that file; saving and deleting hold the file lock around load, change and write.
 * Because the dialog is modal, its constructor blocks until saveAndClose hides it, and a node
 * passed in by the caller then holds the edited list.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class Cost_Breakout_List_Editor extends JDialog {

  Data_RFQ_Matrix dataRFQMatrix = null;
  int gridType = 0;
  boolean assortment = false;
  /**
   * Choices offered in the Type column's editable combo; each non-empty entry has a matching
   * branch in setFieldParams(String) that sets digit limits and flags.
   */
  static String[] typeSelections = {"","Cost","Cost per Unit","Cost per 1000","Sheet Count","Sheet Size","Roll Lbs.","Roll Kg.","Roll Size","Number","Text"};
  /**
   * Suggested names for the Label column; because that combo is editable, any other text may be
   * typed as well.
   */
  static String[] nameSelections = {"","Total","Print","Paper","PrePress","Freight","Mailing","Additional 1000s","Additional Units"};

  /**
   * Supplies the bold font used by the column 0 renderer.
   */
  Data_User_Settings user = Data_User_Settings.get_Pointer();

  // menus on this dialog
  JMenuBar jmb = new JMenuBar();
  JMenu jmWindow = new JMenu("Window");
  JMenu jmTemplates = new JMenu("Cost-Breakout");
  JMenu jmHelp = new JMenu("Help");

  // menu items on this dialog
  JMenuItem jmiClose = new JMenuItem("Save & Close");
  JMenuItem jmiSaveAs = new JMenuItem("Save Current List");
  JMenuItem jmiLoad = new JMenuItem("Load A Saved List");
  JMenuItem jmiDelete = new JMenuItem("Delete A Saved List");

  // button on this dialog
  JButton jBClose = new JButton("Save & Close");

  /**
   * Digit counts offered in the Max Digits and Min Digits columns.
   */
  String[] nums0to8 = { "0", "1", "2", "3","4", "5", "6", "7","8" };
  JComboBox jCBFieldName = new JComboBox(nameSelections);
  JComboBox jCBFieldType = new JComboBox(typeSelections);
  JComboBox jCBDecimalMin = new JComboBox(nums0to8);
  JComboBox jCBDecimalMax = new JComboBox(nums0to8);

  /**
   * One DefaultCellEditor per combo box; stopEditing commits all four before rows are added,
   * removed or moved.
   */
  DefaultCellEditor dCEFieldName = new DefaultCellEditor(jCBFieldName);
  DefaultCellEditor dCEFieldType = new DefaultCellEditor(jCBFieldType);
  DefaultCellEditor dCEDecimalMax = new DefaultCellEditor(jCBDecimalMax);
  DefaultCellEditor dCEDecimalMin = new DefaultCellEditor(jCBDecimalMin);

  // Misc
  JPanel jPDataFields = new JPanel(null, true);
  JButton jBAdd = new JButton("  Add  ");
  JButton jBDel = new JButton("Delete");
  JButton jBUp = new JButton(" Up \u25B2 ");
  JButton jBDn = new JButton(" Dn \u25BC ");
  JButton jBGetGrid = new JButton("Get A Saved List");
  JScrollPane jSPDataFields = new JScrollPane();
  JTable jTDataFields = new JTable();
  /**
   * Shared store of saved lists; each saved list is a CostGrid node whose dataValue is its name.
   */
  XMLFile savedCostGridsFile =  new XMLFile(null,"SavedCostGrids.xml");

  // Misc
  FieldTableModel tMDataFields = new FieldTableModel();
  /**
   * Currency symbol appended to the visible label of rows that have both Numeric and ShowCurSym
   * set.
   */
  String curSym  = "";

  // normal constructor
  public Cost_Breakout_List_Editor(JDialog parent, Data_RFQ_Matrix RFQTemplate, ParseXML nodes)  {
    super(parent, "Cost Breakout List Builder");
    dataRFQMatrix = RFQTemplate;
    ParseXML breakdownListNode = nodes;
    // Read before anything else, so RFQTemplate must not be null.
    curSym = dataRFQMatrix.getBidParam("CurrencySym");
    // With no node given, an empty ResponseFields node is edited instead.
    if(breakdownListNode == null) {
      breakdownListNode = new ParseXML("ResponseFields");
    }
    // A node with any other name makes the constructor return here, before the menus, table or
    // window are set up or shown.
    if(!breakdownListNode.nodeName.equals("ResponseFields")) return;
    // The model edits this node in place, so a node passed in by the caller receives every change
    // made in the dialog.
    tMDataFields.nodes = breakdownListNode;
    // Replaces the placeholder table from the field initializer with one bound to the model; this
    // must run before the table is placed and configured below.
    jTDataFields = new JTable(tMDataFields);

    // set the menubar
    super.setJMenuBar(jmb);
    jmb.setBackground(Global.colorMenuBar);
    jmb.add(jmWindow);
    jmb.add(jmTemplates);
    jmb.add(jmHelp);
    jmb.add(Box.createHorizontalGlue());

    // init the close button
    Global.p3init(jBClose, jmb, true, null, 135, 25, 655, 35);

    // submenus on this dialog
    jmWindow.add(jmiClose);
    jmTemplates.add(jmiSaveAs);
    jmTemplates.add(jmiLoad);
    jmTemplates.add(jmiDelete);

    // add the Help menus to the menubar
    JMenuItem jmiHelp = new JMenuItem("Help");
    JMenuItem jmiStartUp = new JMenuItem("Start Up Tips");
    JMenuItem jmiEMS = new JMenuItem("Email P3Support");
    jmHelp.add(jmiHelp);
    jmHelp.add(jmiStartUp);
    jmHelp.add(jmiEMS);

    // place the panel, buttons and table
    Global.p3init(jPDataFields, super.getContentPane(), true, Global.D11B, 400, 400,   5,  5);
    Global.p3init(jBAdd,        jPDataFields,           true, Global.D11B,  50,  20,   5,   5);
    Global.p3init(jBDel,        jPDataFields,           true, Global.D11B,  50,  20,  55,   5);
    Global.p3init(jBUp,         jPDataFields,           true, Global.D11B,  50,  20, 105,   5);
    Global.p3init(jBDn,         jPDataFields,           true, Global.D11B,  50,  20, 155,   5);
    Global.p3init(jBGetGrid,    jPDataFields,           true, Global.D11B, 140,  20, 240,   5);
    Global.p3init(jSPDataFields,jPDataFields,           true, Global.D11B, 385, 120,   5, 30);
    Global.p3init(jTDataFields, jSPDataFields.getViewport(), true, Global.D11B, 385, 120, 5, 30);

    // set the margins
    jBGetGrid.setMargin(Global.MARGINS1);
    jBAdd.setMargin(Global.MARGINS1);
    jBDel.setMargin(Global.MARGINS1);
    jBUp.setMargin(Global.MARGINS1);
    jBDn.setMargin(Global.MARGINS1);

    // set the editability of the combo boxes
    jCBFieldName.setEditable(true);
    jCBFieldType.setEditable(true);

    // set the maximum number of rows in the comboboxes
    jCBDecimalMin.setMaximumRowCount(11);
    jCBDecimalMax.setMaximumRowCount(11);
    jCBFieldName.setMaximumRowCount(11);
    jCBFieldType.setMaximumRowCount(11);

    // color and border
    jPDataFields.setBackground(Global.colorSearch);
    jPDataFields.setBorder(Global.border);

    // init the JTable
    jTDataFields.setRowHeight(20);

    // init the scrollpane
    jSPDataFields.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jSPDataFields.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    // set the column widths of the main data table
    for (int i=0; i<tMDataFields.widths.length; i++) {
      jTDataFields.getColumnModel().getColumn(i).setPreferredWidth(tMDataFields.widths[i]);
      if(i > 2) {
        jTDataFields.getColumnModel().getColumn(i).setMaxWidth(tMDataFields.widths[i]);
      }
    }

    // fix the row labels
    DefaultTableCellRenderer cRLabel = new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        c.setFont(user.getFontBold());
        c.setBackground(Color.DARK_GRAY);
        if (isSelected) c.setBackground(Color.DARK_GRAY.darker());
        c.setForeground(Color.WHITE);
        return c;
      }
    };
    jTDataFields.getColumnModel().getColumn(0).setCellRenderer(cRLabel);

    // fix the digit columns
    DefaultTableCellRenderer cRDigits = new DefaultTableCellRenderer();
    cRDigits.setHorizontalAlignment(JLabel.CENTER);
    jTDataFields.getColumnModel().getColumn(5).setCellRenderer(cRDigits);
    jTDataFields.getColumnModel().getColumn(6).setCellRenderer(cRDigits);

    // Max Digits (column 5) and Min Digits (column 6) each get their own combo editor, matching
    // DMax and DMin in coltags.
    jTDataFields.getColumnModel().getColumn(1).setCellEditor(dCEFieldName);
    jTDataFields.getColumnModel().getColumn(2).setCellEditor(dCEFieldType);
    jTDataFields.getColumnModel().getColumn(5).setCellEditor(dCEDecimalMax);
    jTDataFields.getColumnModel().getColumn(6).setCellEditor(dCEDecimalMin);

    // Commits the typed or chosen value when focus leaves the combo, so the edit reaches
    // setValueAt instead of being left open; the three listeners below do the same for their
    // combos.
    jCBFieldName.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        dCEFieldName.stopCellEditing();
      }});

    jCBFieldType.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        dCEFieldType.stopCellEditing();
      }});

    jCBDecimalMax.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        dCEDecimalMax.stopCellEditing();
      }});

    jCBDecimalMin.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        dCEDecimalMin.stopCellEditing();
      }});

    jmiDelete.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        deleteCostGridAction();
      }});

    jmiLoad.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        loadGridSettingsAction();
      }});

    jmiSaveAs.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        saveGridSettingsAction();
      }});

    jmiHelp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A failure to open the help page is ignored.
        try { BrowserLauncher.openURL(Global.helpURL+"costbreakouteditor.html"); }
        catch (Exception e1) {}
      }});

    jmiStartUp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Start_Up_Tips_Dialog.showStartUpTip(jmb,8,true);
      }});

    jmiEMS.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Send_Email_Now_Dialog.sendSupportEmail(jBClose);
      }});

    // Closing from the title bar goes through the same missing-information check as the Save &
    // Close button and menu item.
    super.addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        Start_Up_Tips_Dialog.showStartUpTip(jmb,8);
      }
      @Override
      public void windowClosing(WindowEvent e) {
        saveAndClose();
      }});

    jBGetGrid.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        loadGridSettingsAction();
      }});

    jmiClose.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        saveAndClose();
      }});

    jBClose.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        saveAndClose();
      }});

    jBAdd.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // getSelectedRow returns -1 when nothing is selected; addRow, deleteRow and moveRow each
        // handle that case themselves.
        addRow(jTDataFields.getSelectedRow());
      }});

    jBDel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        deleteRow(jTDataFields.getSelectedRow());
      }});

    jBUp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        moveRow(jTDataFields.getSelectedRow(),true);
      }});

    jBDn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        moveRow(jTDataFields.getSelectedRow(),false);
      }});

    // Keeps the panel and scroll pane sized to the content pane, since the content pane uses no
    // layout manager.
    super.addComponentListener(new java.awt.event.ComponentListener() {
      @Override
      public void componentHidden(ComponentEvent e) {}
      @Override
      public void componentShown(ComponentEvent e) {}
      @Override
      public void componentMoved(ComponentEvent e) {}
      @Override
      public void componentResized(ComponentEvent e) {
        resizeComponents();
      }
    });


    assortment = false;
    super.setSize(710, 300);
    super.setMinimumSize(new Dimension(710, 300));
    super.setLocationRelativeTo(parent);

    // Sizing is done once here and again on every resize event.
    resizeComponents();
    super.getContentPane().setBackground(Color.white);
    super.getContentPane().setLayout(null);
    // Modal and visible come last: setVisible blocks here until saveAndClose hides the dialog, so
    // every listener and size must already be in place.
    super.setModal(true);
    super.setVisible(true);
  }

  /**
   * Inserts a blank ResponseField after the selected row and selects it; with no selection sel is
   * -1, so the new row goes first, at index 0.
   */
  private void addRow(int sel) {
    // Commits open edits first, so their values land on the intended row before the indices shift.
    stopEditing();
    ParseXML newNode = new ParseXML(tMDataFields.rowtag);
    tMDataFields.nodes.insertSubNodeAt(newNode,sel+1);
    tMDataFields.fireTableDataChanged();
    jTDataFields.setRowSelectionInterval(sel+1,sel+1);
  }

  /**
   * Removes the selected row and keeps a nearby row selected. Example with 3 rows: deleting index
   * 2 leaves 2 rows, so sel drops to 1 and the new last row is selected; deleting the only row
   * leaves sel at -1, with nothing selected.
   */
  private void deleteRow(int sel) {
    stopEditing();
    if(sel < 0) {
      JOptionPane.showMessageDialog(rootPane, "Please select a row to delete",
          "No Row Selected", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    tMDataFields.nodes.getNthSubNode(tMDataFields.rowtag,sel);
    tMDataFields.nodes.remove(sel);
    tMDataFields.fireTableDataChanged();
    if(sel >= tMDataFields.getRowCount()) sel--;
    if(sel >= 0) jTDataFields.setRowSelectionInterval(sel,sel);
  }

  /**
   * Both directions use ParseXML.moveNodeUp: a row is moved down by moving the row below it up.
   * Example: moving row 2 down sets sel to 3 and lifts row 3 to index 2, and the original row, now
   * at index 3, is selected.
   */
  private void moveRow(int sel, boolean up) {
    stopEditing();

    if(!up) sel++;
    // Row 0 cannot move up. With no selection (-1), neither direction gets past this check, since
    // down turns -1 into 0.
    if(sel < 1) return;
    System.out.println("moveRow(): row count before: "+tMDataFields.getRowCount());
    // The last row cannot move down, because there is no row below it to lift.
    if(sel >= tMDataFields.getRowCount()) {
      return;
    }
    ParseXML target = tMDataFields.nodes.getNthSubNode(tMDataFields.rowtag,sel);
    ParseXML.moveNodeUp(target);
    tMDataFields.fireTableDataChanged();
    System.out.println("moveRow(): row count before: "+tMDataFields.getRowCount());
    // After moving up, the row sits at sel-1; after moving down, it sits at sel.
    if(up) jTDataFields.setRowSelectionInterval(sel-1,sel-1);
    else  jTDataFields.setRowSelectionInterval(sel,sel);
  }


  /**
   * Ends any combo edit in progress, so its value is written through setValueAt before rows are
   * added, removed or moved.
   */
  private void stopEditing() {
    dCEFieldName.stopCellEditing();
    dCEFieldType.stopCellEditing();
    dCEDecimalMax.stopCellEditing();
    dCEDecimalMin.stopCellEditing();
  }

  /**
   * The panel fills the content pane less a 5-pixel margin; the scroll pane is a further 10 pixels
   * narrower and 35 pixels shorter, leaving room for the button row above it.
   */
  private void resizeComponents() {
    Dimension cpSize = getContentPane().getSize();
    jPDataFields.setSize(cpSize.width-10, cpSize.height-10);
    jSPDataFields.setSize(cpSize.width-20, cpSize.height-45);
  }

  /**
   * Applies the default digit limits and flags for a chosen Type to the selected row. Example:
   * "Cost per Unit" gives DMin 2, DMax 5, Numeric Y and ShowCurSym Y. A typed type that matches no
   * branch leaves the row's existing settings unchanged.
   */
  public void setFieldParams(String val) {
    if(val.equals("")) setFieldParams("0","0",false,false);
    else if(val.equals("Cost")) setFieldParams("2","2",true,true);
    else if(val.equals("Cost per Unit")) setFieldParams("2","5",true,true);
    else if(val.equals("Cost per 1000")) setFieldParams("2","2",true,true);
    else if(val.equals("Sheet Count")) setFieldParams("0","0",true,false);
    else if(val.equals("Sheet Size")) setFieldParams("0","0",false,false);
    else if(val.equals("Roll Lbs.")) setFieldParams("0","2",true,false);
    else if(val.equals("Roll Tons") || val.equals("Roll Kg.")) setFieldParams("0","4",true,false);
    else if(val.equals("Roll Size")) setFieldParams("0","0",false,false);
    else if(val.equals("Number")) setFieldParams("0","0",true,false);
    else if(val.equals("Text")) setFieldParams("0","0",false,false);
  }

  /**
   * Writes the four settings to the row selected in the table, not to a row passed in; the
   * parameter order is min, then max. Booleans are stored as Y or N attributes, the form that
   * getValueAt and isCellEditable read back.
   */
  public void setFieldParams(String min, String max, boolean numeric, boolean showcur) {
    ParseXML selectedField = tMDataFields.getRowAt(jTDataFields.getSelectedRow());
    if(numeric)  selectedField.setNodeParm("Numeric","Y");
    else  selectedField.setNodeParm("Numeric","N");

    if(showcur)  selectedField.setNodeParm("ShowCurSym","Y");
    else  selectedField.setNodeParm("ShowCurSym","N");

    selectedField.setNodeParm("DMax",max);
    selectedField.setNodeParm("DMin",min);
  }

  /**
   * Builds the text shown in column 0: the label, then the type in parentheses, with the currency
   * symbol inside when the row is both numeric and showing currency. Example: Label Print, Type
   * Cost, both flags Y and curSym $ give "Print (Cost $)"; with an empty type and either flag N,
   * the label alone is returned.
   */
  public static String rebuildVisibleFieldLabel(ParseXML selectedField, String curSym) {
    String label = selectedField.getNodeParm("Label");
    String type  = selectedField.getNodeParm("Type");
    boolean scf = selectedField.getNodeParm("Numeric").equals("Y") && selectedField.getNodeParm("ShowCurSym").equals("Y");
    if(scf) type += " "+curSym;
    if(!type.equals(""))  type = " ("+type+")";
    return(label+type);
  }

  /**
   * Counts rows with no Type and rows with no Label, and asks before closing if any are found.
   * Answering No (1) keeps the dialog open, while Yes or dismissing the prompt closes it. Nothing
   * is written to disk here, because the edits already live in the model's node.
   */
  public void saveAndClose() {
    int noTypes=0,noNames=0;
    for(int r=0; r<tMDataFields.getRowCount(); r++) {
      ParseXML rowRec = tMDataFields.getRowAt(r);
      if(rowRec.getNodeParm("Type").equals("")) noTypes++;
      if(rowRec.getNodeParm("Label").equals("")) noNames++;
    }

    if (noNames > 0 || noTypes > 0) {
      String info ="";
      if(noNames > 0) info+= noNames+" fields do not have a Name.\n";
      if(noTypes > 0) info+= noTypes+" fields do not have a Type.\n";

      if(1 == JOptionPane.showConfirmDialog(this,
          "Some of your Cost Breakout fields are missing information."+
                  "\n"+info+
                  "\nAre you sure you want to close the Editor with information missing?",
                  "Missing Information Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
        return;
      }
    }
    // Hiding the modal dialog releases the constructor that is blocked in setVisible(true).
    setVisible(false);
    setModal(false);
  }

  /**
   * Saves a copy of the current list as a new CostGrid node under a name the user gives. Cancel
   * returns silently and an empty name is refused; names are not checked against those already
   * saved. A failed lock, a failed save or an exception all fall through to the error message at
   * the end.
   */
  public void saveGridSettingsAction() {
    String msg = "Please specify a name for your saved Cost Breakdown Grid.";
    String newName = JOptionPane.showInputDialog(this, msg, "");
    if(newName == null) return;

    if(newName.equals("")) {
      JOptionPane.showMessageDialog(this,
          "Sorry, but you must name your "+
              "\nCost Breakdown Grid before saving it.",
              "Empty Cost Breakdown Grid Name Error",JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    try {
      if(savedCostGridsFile.lockAndLoad()) {
        ParseXML newcg = new ParseXML("CostGrid");
        newcg.dataValue = newName;
        // The clone of the ResponseFields node becomes the CostGrid's child, so the saved shape is
        // CostGrid, then ResponseFields, then its ResponseField rows; clearing the clone's next
        // link leaves ResponseFields as the only child.
        newcg.setChildren(tMDataFields.nodes.getCloneOfMeAndChildren());
        newcg.getChildren().setNext(null);
        savedCostGridsFile.addSubNode(newcg);
        if(savedCostGridsFile.saveAndUnlock()) {
          JOptionPane.showMessageDialog(this,
              "Your Cost Breakdown Grid was saved.\nGrid Name: "+newcg.dataValue,
              "Confirm Cost Breakdown Grid Saved",JOptionPane.INFORMATION_MESSAGE);
          // Success returns here; every other path reaches the error message below.
          return;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Releases the lock taken by lockAndLoad when an exception interrupts the save.
      savedCostGridsFile.unlockFile();
    }

    JOptionPane.showMessageDialog(this,
        "Sorry, but there was a problem saving the"+
            "\nCost Breakdown Grid and it could not be saved."+
            "\n",
            "Error Cost Breakdown Grid Not Saved",JOptionPane.INFORMATION_MESSAGE);
    return;
  }

  /**
   * Lists the saved grids and replaces the current rows with a copy of the chosen grid's rows;
   * Cancel leaves the table unchanged. The file is only read here, without taking its lock.
   */
  public void loadGridSettingsAction() {
    savedCostGridsFile.readFile();
    Object[] opts = savedCostGridsFile.findOccurancesOf("CostGrid",new ArrayList<ParseXML>()).toArray();
    Object target = JOptionPane.showInputDialog(this,
        "Please select a Cost Breakdown Grid to load.",
        "Cost Breakdown Grid Selector",
        JOptionPane.QUESTION_MESSAGE, null,
        opts, null);
    if(target == null) return;

    // The two getChildren steps go from the cloned CostGrid through its ResponseFields node to its
    // first ResponseField, which then heads the current node's rows.
    tMDataFields.nodes.setChildren(((ParseXML)target).getCloneOfMeAndChildren().getChildren().getChildren());
    tMDataFields.fireTableDataChanged();
  }

  /**
   * Deletes one saved grid after the user picks it and confirms with Yes (0). The file is reloaded
   * under lock before removal, because the list offered to the user came from an unlocked read.
   */
  public void deleteCostGridAction() {
    savedCostGridsFile.readFile();
    Object[] opts = savedCostGridsFile.findOccurancesOf("CostGrid",new ArrayList<ParseXML>()).toArray();
    Object target = JOptionPane.showInputDialog(this,
        "Please select a Cost Breakdown Grid to DELETE.",
        "Cost Breakdown Grid Selector",
        JOptionPane.QUESTION_MESSAGE, null,
        opts, null);
    if(target == null) return;

    String msg = "Are you sure you want to permanently "+
        "\nDELETE this Cost Breakdown Grid?"+
        "\n"+target.toString()+
        "\n";

    if(0 == JOptionPane.showConfirmDialog(this, msg, "Confirm Cost Breakdown Grid Deletion", JOptionPane.YES_NO_OPTION)) {
      try {
        if(savedCostGridsFile.lockAndLoad()) {
          boolean success = false;
          // Scans the first opts.length CostGrid nodes by position and matches on toString, so
          // when two grids share a name the earlier one is removed; at most one grid is removed
          // per call.
          for(int i=0; i<opts.length; i++) {
            ParseXML next = savedCostGridsFile.getNthSubNode("CostGrid",i);
            if (!target.toString().equals(next.toString())) continue;
            success = savedCostGridsFile.removeNode(next);
            if (!success) JOptionPane.showMessageDialog(this, "Removal Failed","",JOptionPane.INFORMATION_MESSAGE);
            break;
          }
          if(success && savedCostGridsFile.saveAndUnlock()) {
              JOptionPane.showMessageDialog(this,
                  "Cost Breakdown Grid DELETED.\nCost Breakdown Grid Name: "+target.toString(),
                  "Confirm Cost Breakdown Grid Deleted",JOptionPane.INFORMATION_MESSAGE);
              return;
            }
          // No match or a failed removal leaves nothing to save, so the lock is released here
          // before the error message.
          if(!success) savedCostGridsFile.unlockFile();
        }
      } catch (Exception e) {
        e.printStackTrace();
        savedCostGridsFile.unlockFile();
      }

      JOptionPane.showMessageDialog(this,
          "Sorry, but there was a problem removing the"+
              "\nCost Breakdown Grid you selected. It was not deleted."+
              "\n",
              "Error Cost Breakdown Grid Not Saved",JOptionPane.INFORMATION_MESSAGE);
    }
  }

  //=========================================================================
  // main table model
  //=========================================================================
  public class FieldTableModel extends AbstractTableModel {
    /**
     * Parent node whose ResponseField children are the table rows; the constructor replaces it
     * with the node being edited.
     */
    public ParseXML nodes = new ParseXML("ResponseFields");

    /**
     * widths, names and coltags are indexed by column and must stay the same length. coltags names
     * the attribute each column reads and writes; column 0's entry is empty because that column
     * shows dataValue instead.
     */
    public int[] widths = { 150, 125,  125,  70,  100,   70,    70  };
    public String[] names = { "Cost Breakout Field", "Label", "Type", "Numeric", "Show Currency", "Max Digits", "Min Digits" };
    public String[] coltags = { "", "Label", "Type", "Numeric", "ShowCurSym", "DMax", "DMin" };
    /**
     * Tag of each row node under nodes.
     */
    public String rowtag = "ResponseField";

    // ================================================================================
    // Table methods
    // ================================================================================
    public int getRowCount()    {
      System.out.println("getRowCount(): "+nodes.getSubNodeCount(rowtag));

    return nodes.getSubNodeCount(rowtag);

    }

    public int getColumnCount() { return names.length; }
    /**
     * Returning Boolean for the Numeric and Show Currency columns makes JTable draw and edit them
     * as check boxes.
     */
    public Class getColumnClass(int col) {
      if( (col == 3) || (col == 4) ) return(Boolean.class);
      else return(String.class);
    }

    public String getColumnName(int col) {
      if(col < names.length) return names[col];
      return "";
    }

    /**
     * Columns 1 to 3 are always editable; Show Currency and both digit columns are editable only
     * when the row's Numeric attribute is Y, matching what getValueAt hides.
     */
    public boolean isCellEditable(int row, int col) {
      if(col == 0) return(false); // row label not editable
      if(col < 4)  return(true);  // label, type and numeric always editable
      // ----------------------------------------------------------
      ParseXML rowrec = getRowAt(row);
      boolean numeric = "Y".equalsIgnoreCase(rowrec.attributes.get(coltags[3]));
      if(!numeric) {
        return(false);
      }
      return(true);
    }

    // return a value from the ParseXML subnode at "row" based on col
    public Object getValueAt(int row, int col) {
      ParseXML rowrec = getRowAt(row);
      if(col == 0) return(rowrec.dataValue);
      // A missing attribute reads as an empty string.
      String val = rowrec.attributes.get(coltags[col]);
      if(val == null) val = "";
      // For a non-numeric row, Show Currency reads false and the digit columns read blank; the
      // stored attributes are left as they are, only hidden.
      if(col > 3) {
        boolean numeric = "Y".equalsIgnoreCase(rowrec.attributes.get(coltags[3]));
        if(!numeric) {
          if(col==4) return(false);
          else return("");
        }
      }
      // Y in either case means true; anything else, including blank, is false.
      if( (col == 3) || (col == 4) ) {
        boolean b = val.equalsIgnoreCase("Y");
        return( new Boolean(b) );
      }
      if( (col == 5) || (col == 6) ) {
        return(val);
      }
      return(val);
    }

    // for editting only, modify ParseXML attribute based on row and col
    public void setValueAt(Object obj, int row, int col) {
      // Every edit ends by rebuilding column 0's label and repainting only this row.
      ParseXML rowrec = getRowAt(row);

      if(col == 0) return;
      if( !( (col == 3) || (col == 4) ) ) {
        // Text columns store the editor's value as text; a Type change also resets the digit
        // limits and flags through setFieldParams(String).
        rowrec.attributes.put(coltags[col],obj.toString());
        if(col == 2) setFieldParams(obj.toString());
      } else if((Boolean) obj) rowrec.attributes.put(coltags[col], "Y");
      else rowrec.attributes.put(coltags[col], "N");
      // Rebuilt after every change, since the label, the type and both flags all feed into it.
      rowrec.dataValue = rebuildVisibleFieldLabel(rowrec,curSym);
      fireTableRowsUpdated(row,row);
    }

    /**
     * Returns the node for a row, creating it if missing. A missing row 0 is filled with the
     * matrix's default response field. Any later missing row becomes a blank node chained after
     * the previous row, so getRowAt(2) with only row 0 present creates rows 1 and 2 in turn.
     */
    public ParseXML getRowAt(int row) {
      ParseXML rowrec = nodes.getNthSubNode(rowtag,row);
      if(rowrec == null) {
        if(row == 0) {
          rowrec = dataRFQMatrix.getDefaultResponseField();
          nodes.setChildren(rowrec);
        } else {
          rowrec = new ParseXML(rowtag);
          getRowAt(row-1).setNext(rowrec);
        }
      }
      return(rowrec);
    }
  }

}
