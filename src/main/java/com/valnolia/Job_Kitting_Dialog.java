/*
 * Edits a job's collation and insertion tree and hosts its shipping and mailing panel in one
 * two-tab dialog. loadJob takes the root KitItem from the job and wraps it in a tree model, so
 * adds, pastes, moves, deletes and field saves change the job's own nodes in place. Selecting a
 * node copies its properties into the detail fields through loadSelectedKitItem, and field events
 * write them back through saveSelectedKitItem; the isLoading flag keeps a load from writing back.
 * A nested cost table model and a modal calculator dialog total a version's component and
 * collation costs. Tab changes go to kitsSelected or distSelected only once the window has opened.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * All widgets and the editing state (selection, pasted item, load guard) are fields because the
 * anonymous listeners in initComponents read and write them directly.
 */
public class Job_Kitting_Dialog
    extends JDialog {
  /**
   * dti turns item codes into display codes and supplies the general item name for labels; user
   * supplies the owner filter for job picking and the network data that the Add buttons extend.
   */
  Data_TableItems dti = Data_TableItems.get_Pointer();
  Data_User_Settings user = Data_User_Settings.get_Pointer();
  Data_Network enterprise = user.networkdata;
  /**
   * Stays false until the first windowOpened event, so TabChangeListener ignores tab changes made
   * while the dialog is being built.
   */
  boolean windowOpen = false;
  JMenuBar jmb = new JMenuBar();
  JButton jButton_OK = new JButton("   Save & Close   ");
  JButton jButton_Cancel = new JButton(" Cancel Changes ");
  JButton jButton_Help = new JButton("        Help        ");
  JTabbedPane jTPKM = new JTabbedPane();
  JPanel jPKitting = new JPanel(null, true);
  Job_Dist_Panel jPDist = new Job_Dist_Panel();
  JPanel jPTreeCluster = new JPanel(null, true);
  JEditorPane jEPSummary = new JEditorPane();
  JButton jBAdd = new JButton("Add Collation/Insertion Instructions");
  JButton jBPaste = new JButton("Paste");
  JButton jBCopy = new JButton("Copy");
  JButton jBDel = new JButton("Delete");
  JButton jBUp = new JButton("Up");
  JButton jBDn = new JButton("Down");
  JLabel jLKit = new JLabel("Collation Sequence & Instructions");
  JScrollPane jSPKit = new JScrollPane();
  JPanel jPKitDetails = new JPanel(null, true);
  JLabel jLKIDetail = new JLabel("Selection Details");
  JPanel jPKitItem = new JPanel(null, true);
  JLabel jLKILType = new JLabel("Item Type", JLabel.RIGHT);
  /**
   * The code relies on this index order: types[1] is a collation version, types[2] and types[3]
   * are what a version may hold directly, types[4] can hold children, and types[5] and types[6]
   * only take siblings. The prompts call types[2] an outer-container and types[3] a self-mailer.
   */
  String[] types = KitItem.types;
  JComboBox jCBKIType = new JComboBox(types);
  JLabel jLKIType = new JLabel("", JLabel.LEFT);
  JButton jBTypeHelp = new JButton("?");
  JLabel jLKILDesc = new JLabel("Description", JLabel.RIGHT);
  JComboBox jCBKIDesc = new JComboBox();
  JButton jBAddDesc = new JButton("Add");
  JLabel jLKILItem = new JLabel(dti.getGeneralItemName(), JLabel.RIGHT);
  JLabel jLKIItem = new JLabel("");
  JButton jBGetItem = new JButton("Get");
  JLabel jLKILComment = new JLabel("Comment", JLabel.RIGHT);
  JScrollPane jSPKIComment = new JScrollPane();
  Util_Clean_Text jTAKIComment = new Util_Clean_Text();
  JButton jBAddStuff = new JButton("Add Items to this Version");
  JLabel jLKILSource = new JLabel("Material Source", JLabel.RIGHT);
  /**
   * List numbers 11, 10 and 12 match the numbers that the matching Add buttons pass to addToList.
   * These three lists are read once here, while the description list (9) is re-read on each load
   * in loadSelectedKitItem.
   */
  ArrayList sources = Data_Network.getListValuesAL(11);
  JComboBox jCBKISource = new JComboBox(sources.toArray());
  JButton jBAddSorc = new JButton("Add");
  JLabel jLKILSize = new JLabel("Item Size", JLabel.RIGHT);
  ArrayList sizes = Data_Network.getListValuesAL(10);
  JComboBox jCBKISize = new JComboBox(sizes.toArray());
  JButton jBAddSize = new JButton("Add");
  JLabel jLKILQuant = new JLabel("Quantity/Collation", JLabel.RIGHT);
  Util_Quantity_Field uQFKIQuant = new Util_Quantity_Field(0, 12);
  String[] units = new String[] {
      "", "Pieces", "Packets", "Units", "Sets"};
  JComboBox jCBKIUnit = new JComboBox(units);
  JLabel jLKILCPU = new JLabel("Cost Per Item", JLabel.RIGHT);
  Util_Price_Field uPFKICPU = new Util_Price_Field(0.0, 12);
  JLabel jLKICPK = new JLabel("Cost per Kit", JLabel.RIGHT);
  JLabel jLKICPKValue = new JLabel("", JLabel.RIGHT);
  JLabel jLKIJob = new JLabel("");
  JLabel jLKILJob = new JLabel("Job", JLabel.RIGHT);
  JButton jBGetJob = new JButton("Get");
  JLabel jLKISeal = new JLabel("Additional Tasks", JLabel.RIGHT);
  ArrayList seals = Data_Network.getListValuesAL(12);
  JComboBox jCBKISeal = new JComboBox(seals.toArray());
  JButton jBAddSeal = new JButton("Add");
  JButton jBRptCPK = new JButton("Version Cost Calculator");
  JLabel jLKILBuild = new JLabel("Build Quantity", JLabel.RIGHT);
  Util_Quantity_Field uQFKIBuild = new Util_Quantity_Field(0, 12);
  P3CellRenderer p3cr = new P3CellRenderer();
  DefaultTreeCellRenderer dtcr = new DefaultTreeCellRenderer();
  KitTreeModel ktm;
  JTree jTKit;
  /**
   * Holds the last item taken from the global clipboard by pasteItem; copyItem writes
   * Global.clipboard, not this field.
   */
  KitItem copiedKitItem;
  public KitItem rootKitItem;
  /**
   * The node whose properties the detail panel shows. saveSelectedKitItem writes into it, so it
   * must match the panel content whenever a save can fire.
   */
  KitItem selectedKitItem;
  ParseXML kitRecord;
  Job_Record_Data job;
  Dialog parent;
  int row = -1;
  /**
   * True while loadSelectedKitItem fills the widgets. Setting a combo selection fires its action
   * listener, and this flag makes the resulting save calls return at once.
   */
  boolean isLoading = false;

  /**
   * loadJob must run before initComponents because it creates jTKit, which initComponents places
   * in the scroll pane and wires to listeners. updateSummary then needs rootKitItem. A failure at
   * any step is shown in the log viewer, and the dialog object is still returned.
   */
  public Job_Kitting_Dialog(Dialog inparent, boolean modality, Job_Record_Data injob, int row) {
    super(inparent, modality);
    parent = inparent;
    job = injob;
    this.row = row;
    try {
      loadJob();
      initComponents();
      updateSummary();
    }
    catch (Exception e) {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, e, "Exception Opening Kitting Dialog");
    }
  }

  /**
   * Places every widget with fixed sizes and offsets, then attaches the listeners. The
   * build-quantity row and the quantity row share the same spot, and loadSelectedKitItem shows
   * only one set at a time.
   */
  private void initComponents() throws Exception {
    //Menu
    this.setJMenuBar(jmb);
    jmb.setBackground(Global.colorMenuBar);
    jmb.add(Box.createHorizontalGlue());
    Global.p3init(jButton_Help, jmb, true, null, 135, 20, 35, 35);
    Global.p3init(jButton_Cancel, jmb, true, null, 135, 20, 35, 35);
    Global.p3init(jButton_OK, jmb, true, null, 135, 20, 35, 35);
    //Tab Panel
    Global.p3init(jTPKM, this.getContentPane(), true, null, 770, 435, 5, 5);
    jTPKM.insertTab("Collation & Insertion", null, jPKitting, "", 0);
    jTPKM.insertTab("Shipping & Mailing", null, jPDist, "", 1);
    P3Util.setTabbedPaneComponentBorders(jTPKM, Global.BORDERS);
    //Kitting Panel
    Global.p3init(jBAdd, jPKitting, true, Global.D12B, 360, 30, 5, 5);
    Global.p3init(jEPSummary, jPKitting, true, Global.D12B, 360, 40, 5, 35);
    Global.p3init(jPTreeCluster, jPKitting, true, null, 360, 330, 5, 75);
    Global.p3init(jBCopy, jPTreeCluster, true, Global.D10P, 75, 20, 0, 310);
    Global.p3init(jBPaste, jPTreeCluster, true, Global.D10P, 75, 20, 75, 310);
    Global.p3init(jBDel, jPTreeCluster, true, Global.D10P, 70, 20, 150, 310);
    Global.p3init(jBUp, jPTreeCluster, true, Global.D10P, 70, 20, 220, 310);
    Global.p3init(jBDn, jPTreeCluster, true, Global.D10P, 70, 20, 290, 310);
    Global.p3init(jSPKit, jPTreeCluster, true, null, 360, 310, 0, 0);
    jEPSummary.setBorder(Global.border);
    jEPSummary.setMargin(new Insets(4, 6, 4, 6));
    jEPSummary.setContentType("text/html");
    jEPSummary.setBackground(new Color(238, 238, 238));
    jEPSummary.setEditable(false);
    Insets in1 = new Insets(1, 1, 1, 1);
    jBAdd.setMargin(in1);
    jBCopy.setMargin(in1);
    jBPaste.setMargin(in1);
    jBDel.setMargin(in1);
    jBUp.setMargin(in1);
    jBDn.setMargin(in1);
    jBGetItem.setMargin(in1);
    jBGetItem.setMargin(in1);
    jBAddDesc.setMargin(in1);
    jBAddSize.setMargin(in1);
    jBAddSorc.setMargin(in1);
    jBRptCPK.setMargin(in1);
    jBGetItem.setToolTipText("Get " + dti.getGeneralItemName() + " information for this kit item.");
    jBGetJob.setToolTipText("Get Job information for this kit item.");
    jBAddDesc.setToolTipText("Add to Enterprise Kit Item Description Options List");
    jBAddSize.setToolTipText("Add to Enterprise Kit Item Size Options List");
    jBAddSorc.setToolTipText("Add to Enterprise Kit Item Source Options List");
    jBAddSeal.setToolTipText("Add to Enterprise Kit Item Sealing Options List");
    jSPKit.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jSPKit.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jSPKit.getViewport().add(jTKit);
    // With the root hidden, getRowCount() is 0 exactly when the root has no visible children.
    // addItem, pasteItem and kitsSelected use that test to detect an empty tree.
    jTKit.setRootVisible(false);
    jTKit.setCellRenderer(p3cr);
    jTKit.setShowsRootHandles(true);
    jBTypeHelp.setMargin(in1);
    jPKitDetails.setBackground(Global.colorSelected);
    jPKitItem.setBackground(Global.colorSelected);
    Global.p3init(jPKitDetails, jPKitting, false, null, 395, 400, 370, 5);
    Global.p3init(jLKIDetail, jPKitDetails, true, Global.D12B, 300, 20, 5, 5);
    Global.p3init(jPKitItem, jPKitDetails, true, null, 385, 370, 5, 25);
    Global.p3init(jLKILType, jPKitItem, true, Global.D10B, 90, 20, 0, 5);
    Global.p3init(jLKIType, jPKitItem, true, Global.D11B, 235, 20, 95, 5);
    Global.p3init(jBTypeHelp, jPKitItem, true, Global.D12B, 20, 20, 330, 5);
    Global.p3init(jCBKIType, jPKitItem, false, Global.D11B, 235, 20, 95, 5);
    Global.p3init(jLKILDesc, jPKitItem, true, Global.D10B, 90, 20, 0, 30);
    Global.p3init(jCBKIDesc, jPKitItem, true, Global.D11B, 235, 20, 95, 30);
    Global.p3init(jBAddDesc, jPKitItem, true, Global.D10B, 55, 20, 330, 30);
    Global.p3init(jLKILItem, jPKitItem, true, Global.D10B, 90, 20, 0, 55);
    Global.p3init(jLKIItem, jPKitItem, true, Global.D10P, 235, 20, 95, 55);
    Global.p3init(jBGetItem, jPKitItem, true, Global.D10B, 55, 20, 330, 55);
    Global.p3init(jLKILSize, jPKitItem, true, Global.D10B, 90, 20, 0, 80);
    Global.p3init(jCBKISize, jPKitItem, true, Global.D10P, 235, 20, 95, 80);
    Global.p3init(jBAddSize, jPKitItem, true, Global.D10B, 55, 20, 330, 80);
    Global.p3init(jLKISeal, jPKitItem, true, Global.D10B, 90, 20, 0, 105);
    Global.p3init(jCBKISeal, jPKitItem, true, Global.D10P, 235, 20, 95, 105);
    Global.p3init(jBAddSeal, jPKitItem, true, Global.D10B, 55, 20, 330, 105);
    Global.p3init(jLKILSource, jPKitItem, true, Global.D10B, 90, 20, 0, 130);
    Global.p3init(jCBKISource, jPKitItem, true, Global.D10P, 235, 20, 95, 130);
    Global.p3init(jBAddSorc, jPKitItem, true, Global.D10B, 55, 20, 330, 130);
    Global.p3init(jLKILJob, jPKitItem, true, Global.D10B, 90, 20, 0, 155);
    Global.p3init(jLKIJob, jPKitItem, true, Global.D10P, 235, 20, 95, 155);
    Global.p3init(jBGetJob, jPKitItem, true, Global.D10B, 55, 20, 330, 155);
    Global.p3init(jLKILQuant, jPKitItem, true, Global.D10B, 90, 20, 0, 180);
    Global.p3init(uQFKIQuant, jPKitItem, true, Global.D10P, 60, 20, 95, 180);
    Global.p3init(jCBKIUnit, jPKitItem, true, Global.D10P, 170, 20, 160, 180);
    // Build quantity sits on row 180 with quantity per collation, and the calculator button
    // overlaps the units combo. The isVersion toggles in loadSelectedKitItem show the build set
    // only for versions and the quantity set only for other types.
    Global.p3init(jLKILBuild, jPKitItem, true, Global.D11B, 90, 20, 0, 180);
    Global.p3init(uQFKIBuild, jPKitItem, true, Global.D11P, 60, 20, 95, 180);
    Global.p3init(jBRptCPK, jPKitItem, true, Global.D10B, 150, 20, 235, 180);
    Global.p3init(jLKILComment, jPKitItem, true, Global.D10B, 90, 20, 0, 205);
    Global.p3init(jSPKIComment, jPKitItem, true, Global.D10P, 290, 80, 95, 205);
    Global.p3init(jTAKIComment, jSPKIComment.getViewport(), true, Global.D10B, 290, 80, 95, 205);
    Global.p3init(jBAddStuff, jPKitItem, true, Global.D12B, 385, 30, 0, 340);
    jTAKIComment.setLineWrap(true);
    jTAKIComment.setWrapStyleWord(true);
    jCBKIType.setEditable(false);
    jCBKIDesc.setEditable(true);
    jCBKISize.setEditable(true);
    jCBKIUnit.setEditable(true);
    jCBKISource.setEditable(true);
    jCBKISeal.setEditable(true);
    uPFKICPU.setFractionDigits(4);
    uPFKICPU.setEditable(true);
    uPFKICPU.setHorizontalAlignment(JLabel.RIGHT);
    uPFKICPU.setjob(job);
    jLKIType.setBorder(Global.border);
    jPKitDetails.setBorder(Global.border);
    jLKIItem.setBorder(Global.border);
    jLKIJob.setBorder(Global.border);
    jLKICPKValue.setBorder(Global.border);
    jSPKIComment.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jSPKIComment.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    //Frame
    this.getContentPane().setLayout(null);
    this.getContentPane().setBackground(Color.WHITE);
    this.setTitle("Collation & Insertion / Shipping & Mailing - " + job.toString());
    this.setSize(797, 515);
    this.setResizable(false);
    this.setLocationRelativeTo(parent);
    Point p = this.getLocation();
    this.setLocation(p.x, p.y + 40);
    //Event Handlers
    jTKit.getSelectionModel().addTreeSelectionListener(
        new TreeSelectionListener() {
      // Saves the old node's fields before switching, so edits in the panel go to the node they
      // were typed for, and then loads the new selection.
      public void valueChanged(TreeSelectionEvent e) {
        try {
          TreePath sp = jTKit.getSelectionPath();
          if (sp == null) {
            selectedKitItem = null;
          }
          else {
            Object obj = sp.getLastPathComponent();
            KitItem sel = (KitItem) obj;
            // Re-selecting the same node skips the save and only reloads. A first selection, with
            // selectedKitItem still null, has nothing to save.
            if (!obj.equals(selectedKitItem)) {
              if (selectedKitItem != null) {
                saveSelectedKitItem();
              }
              selectedKitItem = sel;
            }
          }
          // Also runs when the selection is cleared, which hides the detail panel.
          loadSelectedKitItem();
        }
        catch (Exception ex) {
          // On failure the selection state is cleared and the panel hidden, so later saves do not
          // write into a half-switched node.
          Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, ex, "Exception in Selection Change Handler." );
          selectedKitItem = null;
          loadSelectedKitItem();
        }
      }
    });
    // Saves the other fields, then reloads so the labels and visible fields follow the type shown.
    jCBKIType.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveSelectedKitItem();
        loadSelectedKitItem();

      }
    });
    // Each editable widget saves on its action event. Combos also fire when loadSelectedKitItem
    // sets them, which is why saveSelectedKitItem checks isLoading.
    jCBKIDesc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveSelectedKitItem();

      }
    });
    jCBKISize.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveSelectedKitItem();

      }
    });
    jCBKIUnit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveSelectedKitItem();

      }
    });
    uQFKIQuant.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveSelectedKitItem();

      }
    });
    uPFKICPU.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveSelectedKitItem();

      }
    });
    // jBGetItem has a second listener further down that opens the item list; both run on each
    // click. jBGetJob is wired the same way with pickJob.
    jBGetItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveSelectedKitItem();

      }
    });
    jBGetJob.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveSelectedKitItem();

      }
    });
    jTAKIComment.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        saveSelectedKitItem();

      }
    });
    // Focus handlers switch the number fields between edit and display forms and save on leaving,
    // so a typed value is stored even without pressing Enter.
    uQFKIQuant.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        uQFKIQuant.setToEdit();
      }

      public void focusLost(FocusEvent e) {
        uQFKIQuant.setToDisplay();
        saveSelectedKitItem();
      }
    });
    uQFKIBuild.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        uQFKIBuild.setToEdit();
      }

      public void focusLost(FocusEvent e) {
        uQFKIBuild.setToDisplay();
        saveSelectedKitItem();
      }
    });
    uPFKICPU.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        uPFKICPU.setToEdit();
      }

      public void focusLost(FocusEvent e) {
        uPFKICPU.setToDisplay();
        saveSelectedKitItem();
      }
    });
    jButton_OK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeWithSave();
      }
    });
    jButton_Cancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeNoSave();
      }
    });
    // Closing from the title bar goes through closeWithSave, so that path keeps the changes just
    // like Save & Close.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closeWithSave();
      }

      public void windowOpened(WindowEvent e) {
        thisWindowOpened(e);
      }
    });
    jButton_Help.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Any failure to open the help page is ignored.
          BrowserLauncher.openURL(Global.helpURL + "generalinst.html");
        }
        catch (Exception e1) {
        }
      }
    });
    jBTypeHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Finds the description at the same index as the selected type in types; with no match an
        // empty message is shown. It reads selectedKitItem, which exists whenever the detail panel
        // holding this button is visible.
        String td = "", type = selectedKitItem.getKIProperty("KIType");
        for (int i = 0; i < KitItem.typeDescriptions.length; i++) {
          if (type.equals(types[i])) {
            td = KitItem.typeDescriptions[i];
            break;
          }
        }
        JOptionPane.showMessageDialog(jBTypeHelp, td, "Item Type Description",
                                      JOptionPane.INFORMATION_MESSAGE);
      }
    });
    jBAddStuff.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addItem(e);
      }
    });

    jBAdd.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addItem(e);
      }
    });
    jBPaste.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pasteItem(e);
      }
    });
    jBCopy.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyItem(e);
      }
    });
    jBDel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteItem(e);
      }
    });
    jBUp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveUp(e);
      }
    });
    jBDn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveDown(e);
      }
    });
    jBGetItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        launchItemListManager();
      }
    });
    jBGetJob.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pickJob();
      }
    });

    jBAddDesc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each Add button passes its combo and a list number to addToList; the numbers match those
        // used to fill the combos.
        user.networkdata.addToList(jCBKIDesc, 9);

      }
    });
    jBAddSize.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        user.networkdata.addToList(jCBKISize, 10);

      }
    });
    jBAddSorc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        user.networkdata.addToList(jCBKISource, 11);

      }
    });
    jBAddSeal.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        user.networkdata.addToList(jCBKISeal, 12);

      }
    });
    jBRptCPK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showCostReport();
      }
    });

    // Registered last, after every tab is inserted. Its events are ignored until windowOpen is
    // set.
    jTPKM.addChangeListener(new TabChangeListener());
  }

  /**
   * Opens a job selector limited to active jobs owned by the current user's email. It reads
   * usj.selection right after construction, so it needs the selector to have finished by the time
   * its constructor returns. It then stores the result as KIJob, refreshes the item's job and
   * shows KIJobText. Setting parent to this makes later error dialogs use this dialog as owner.
   */
  public void pickJob() {
    parent = this;
    String currentSelection = "";
    boolean inActiveOnly = true;
    boolean inEmptyProjects = true;
    String inProjectFilter = "";
    String inOwnerFilter = user.user_Email;
    Util_Selector_Job usj;
    usj = new Util_Selector_Job(parent, currentSelection, inActiveOnly,
                                inEmptyProjects, inProjectFilter, inOwnerFilter);
    selectedKitItem.setKIProperty("KIJob", usj.selection);
    selectedKitItem.setJob(usj.selection);
    jLKIJob.setText(selectedKitItem.getKIProperty("KIJobText"));
    usj.dispose();
  }

  /**
   * Saves first so the calculator sees the current field values. The calculator is modal, so the
   * call returns only after it closes. The reload then shows any build quantity changed in the
   * table.
   */
  public void showCostReport() {
    saveSelectedKitItem();
    new VersionCostCalculator(this);
    loadSelectedKitItem();
  }

  /**
   * Copies the selected node's properties into the widgets, sets the Add button captions to match
   * its type, and shows either the version fields or the item fields. With no selection it hides
   * the panel. isLoading is set for the whole run so combo events fired here do not save.
   */
  public void loadSelectedKitItem() {
    isLoading = true;
    if (selectedKitItem != null) {
      jPKitDetails.setVisible(true);
      String type = selectedKitItem.getKIProperty("KIType");
      jCBKIType.setSelectedItem(type);
      jLKIType.setText(type);
      // For a version the description list is emptied and its Add button hidden. The captions
      // depend on whether the version already holds a child, matching addItem: an empty version
      // offers to add into it, and a filled one offers another version beside it.
      if (type.equals(KitItem.types[1])) {
        jBAddDesc.setVisible(false);
        jCBKIDesc.removeAllItems();
        if (selectedKitItem.getFirstSubNode("KitItem") == null) {
          jBAddStuff.setText("Add Item into selected " + KitItem.types[1]);
          jBAdd.setText("Add Item into selected " + KitItem.types[1]);
        }
        else {
          jBAddStuff.setText("Add Another " + KitItem.types[1] +
                             " to the Collation Instructions");
          jBAdd.setText("Add Another " + KitItem.types[1] +
                        " to the Collation Instructions");
        }
      }
      else {
        jBAddDesc.setVisible(true);
        // The description list is re-read from list 9 on every load, so entries added through
        // jBAddDesc appear on the next selection.
        jCBKIDesc.setModel(new DefaultComboBoxModel(
            Data_Network.getListValuesAL(9).
            toArray()));

        if (type.equals(KitItem.types[2])) {
          jBAddStuff.setText("Add Item into selected " + KitItem.types[2]);
          jBAdd.setText("Add Item into selected " + KitItem.types[2]);
        }
        else if (type.equals(KitItem.types[3])) {
          jBAddStuff.setText("Add Item");
          jBAdd.setText("Add Item");
        }
        else if (type.equals(KitItem.types[4])) {
          jBAddStuff.setText("Add Item into or below selected " + KitItem.types[4]);
          jBAdd.setText("Add Item into or below selected " + KitItem.types[4]);
        }
        else if (type.equals(KitItem.types[5])) {
          jBAddStuff.setText("Add Item below selected " + KitItem.types[5]);
          jBAdd.setText("Add Item below selected " + KitItem.types[5]);
        }
        else if (type.equals(KitItem.types[6])) {
          jBAddStuff.setText("Add Item below selected " + KitItem.types[6]);
          jBAdd.setText("Add Item below selected " + KitItem.types[6]);
        }
      }
      // Add Items is hidden for types[3] because addItem refuses to add into that type.
      jBAddStuff.setVisible(!type.equals(KitItem.types[3]));
      jCBKIDesc.setSelectedItem(selectedKitItem.getKIProperty("KIName"));
      jCBKISize.setSelectedItem(selectedKitItem.getKIProperty("KISize"));
      jCBKIUnit.setSelectedItem(selectedKitItem.getKIProperty("KIQtyUnits"));
      jCBKISource.setSelectedItem(selectedKitItem.getKIProperty("KISource"));
      jCBKISeal.setSelectedItem(selectedKitItem.getKIProperty("KISeal"));
      uQFKIQuant.setValue(selectedKitItem.getKIProperty("KIQtyPerKit"));
      uQFKIBuild.setValue(selectedKitItem.getKIProperty("KIBuildQty"));
      jTAKIComment.setText(selectedKitItem.getKIProperty("KIComments"));
      // Refreshes the item's job from its stored KIJob before the label reads KIJobText.
      selectedKitItem.setJob(selectedKitItem.getKIProperty("KIJob"));
      jLKIJob.setText(selectedKitItem.getKIProperty("KIJobText"));
      uPFKICPU.setValue(selectedKitItem.getKIProperty("KICPU"));
      Data_Row_Item ir = dti.getItemRecord(selectedKitItem.getKIProperty("KIItemCode"));
      if (ir != null) {
        jLKIItem.setText(ir.getVisibleCode());
      }
      else {
        jLKIItem.setText("");
      }
      jLKICPKValue.setText(Global.moneyFormat.format(getCostPerKitItem(
          selectedKitItem)));
      // Versions show only build quantity and the cost calculator. Every other type shows size,
      // sealing, source, job, quantity and cost fields instead.
      boolean isVersion = type.equals(types[1]);
      jLKILSize.setVisible(!isVersion);
      jCBKISize.setVisible(!isVersion);
      jBAddSize.setVisible(!isVersion);
      jLKILQuant.setVisible(!isVersion);
      uQFKIQuant.setVisible(!isVersion);
      jCBKIUnit.setVisible(!isVersion);
      jLKILSource.setVisible(!isVersion);
      jCBKISource.setVisible(!isVersion);
      jBAddSorc.setVisible(!isVersion);
      jLKIJob.setVisible(!isVersion);
      jLKILJob.setVisible(!isVersion);
      jBGetJob.setVisible(!isVersion);
      jLKILCPU.setVisible(!isVersion);
      uPFKICPU.setVisible(!isVersion);
      jLKICPK.setVisible(!isVersion);
      jLKICPKValue.setVisible(!isVersion);
      jLKISeal.setVisible(!isVersion);
      jCBKISeal.setVisible(!isVersion);
      jBAddSeal.setVisible(!isVersion);
      jLKILBuild.setVisible(isVersion);
      uQFKIBuild.setVisible(isVersion);
      jBRptCPK.setVisible(isVersion);
    }
    else {
      //selection is null - hide the details and set buttons back
      jPKitDetails.setVisible(false);
      // Resets the main Add caption, which may have been changed for the previous selection's
      // type.
      jBAdd.setText("Add Collation/Insertion Instructions");
    }
    isLoading = false;
  }

  /**
   * Writes every detail field into selectedKitItem as a string, then refreshes the cost label, the
   * tree row, the distribution lists and the summary. It needs a non-null selection and a selected
   * entry in each combo. KIType, KIItemCode and KIJob are not written here; pickJob and
   * launchItemListManager set those directly.
   */
  public void saveSelectedKitItem() {
    if (isLoading) {
      return;
    }
    selectedKitItem.setKIProperty("KIName", jCBKIDesc.getSelectedItem().toString());
    selectedKitItem.setKIProperty("KISize", jCBKISize.getSelectedItem().toString());
    selectedKitItem.setKIProperty("KISource", jCBKISource.getSelectedItem().toString());
    selectedKitItem.setKIProperty("KISeal", jCBKISeal.getSelectedItem().toString());
    selectedKitItem.setKIProperty("KIComments", jTAKIComment.getText());
    selectedKitItem.setKIProperty("KIQtyUnits", jCBKIUnit.getSelectedItem().toString());
    // The unformatted text is stored so that Integer.parseInt in getCostPerKitItem and in the cost
    // table can read it back.
    selectedKitItem.setKIProperty("KIQtyPerKit", uQFKIQuant.getUnformattedText());
    selectedKitItem.setKIProperty("KICPU", uPFKICPU.getValue() + "");
    selectedKitItem.setKIProperty("KIBuildQty", uQFKIBuild.getUnformattedText());
    jLKICPKValue.setText(Global.moneyFormat.format(getCostPerKitItem(
        selectedKitItem)));
    // Makes the tree re-render this node's HTML with the new values.
    ktm.nodeChanged(selectedKitItem);
    // The distribution panel reloads its quantity and unit lists after every save, since they may
    // depend on the kit fields just changed.
    jPDist.loadQuantityAndUnitsLists();
    updateSummary();
  }

  /**
   * Takes kitRecord and rootKitItem by reference from the job, so tree edits land in the job
   * itself. It creates the model and tree before initComponents uses them.
   */
  private void loadJob() {
    kitRecord = job.kitRecord;
    rootKitItem = job.rootKitItem;
    ktm = new KitTreeModel();
    jTKit = new JTree(ktm);
    // Opens every branch on load; a root without children needs no expansion.
    if (rootKitItem.hasChildren()) {
      TreePath tp = new TreePath(new Object[] {
                                 rootKitItem});
      expandChildren(tp);
    }
    // Prepares the distribution panel in order: job, then its lists, then its selection, then its
    // row heights.
    jPDist.loadJob(job);
    jPDist.loadQuantityAndUnitsLists();
    jPDist.loadSelectedItem();
    jPDist.adjustRowHeights();
  }

  /**
   * Wraps the root's summary text in a one-cell HTML table and shows it in the read-only summary
   * pane. It is called after each change that can alter the tree.
   */
  private void updateSummary() {
    P3HTML.Table block = new P3HTML.Table();
    block.setPadSpaceBorder(1, 0, 0);
    block.setStyle(P3HTML.styleSans(11));
    P3HTML.Row row = block.addRow();
    P3HTML.Cell cell = row.addCell("");
    cell.dataValue = rootKitItem.getSummaryText(false);
    jEPSummary.setText(block.getXML());
  }

  /**
   * Expands depth-first, from the given path down through every descendant that has children;
   * leaves are left as they are.
   */
  public void expandChildren(TreePath tp) {
    KitItem target = (KitItem) tp.getLastPathComponent();
    if (target.hasChildren()) {
      jTKit.expandPath(tp);
      Enumeration en = target.children();
      while (en.hasMoreElements()) {
        TreePath nexttp = tp.pathByAddingChild(en.nextElement());
        expandChildren(nexttp);
      }
    }
  }

  /**
   * Returns KICPU times KIQtyPerKit for one item. For example, KICPU "0.25" and KIQtyPerKit "4"
   * give 1.0. If either value fails to parse, the result stays 0, because kic is assigned only
   * after both parse.
   */
  public double getCostPerKitItem(KitItem item) {
    double kic = 0, cpu = 0;
    int u;
    try {
      cpu = Double.parseDouble(item.getKIProperty("KICPU"));
      u = Integer.parseInt(item.getKIProperty("KIQtyPerKit"));
      kic = cpu * u;
    }
    catch (NumberFormatException e) {
    }
    return kic;
  }

  /**
   * Opens the item list on the current code, then reads dialog.selectedItemIndex once the
   * constructor returns. If the table row there is null, the old code is kept. The reload shows
   * the new item's visible code.
   */
  protected void launchItemListManager() {
    String val = selectedKitItem.getKIProperty("KIItemCode");
    Item_List_Dialog dialog = new Item_List_Dialog(
        this, val);
    Data_Table_Row obj = dti.table.get(dialog.selectedItemIndex);
    if (obj != null) {
      selectedKitItem.setKIProperty("KIItemCode", obj.getVal(0));
    }
    dialog.dispose();
    loadSelectedKitItem();
  }

  /* Adding, deleting, copying and pasting of items in the
     collation and kitting task tree
   */
  private boolean addItem(ActionEvent e) {
    // Chooses the parent and insertion index from the selected node's type, asking the user where
    // needed. It inserts a new node named after its type, selects it, and returns true; it returns
    // false on a refusal or an error.
    try {
      KitItem par;
      int index;
      TreePath selPath = jTKit.getSelectionPath();
      // With nothing selected, falls back to the anchor path, the node last used as a selection
      // anchor.
      if (selPath == null) {
        selPath = jTKit.getAnchorSelectionPath();
      }
      KitItem nki = new KitItem();
      // In an empty tree the first node is always a version at root index 0.
      if (jTKit.getRowCount() == 0) {
        par = rootKitItem;
        index = 0;
        nki.setKIProperty("KIType", types[1]);
      }
      else {
        if (selPath == null) {
          JOptionPane.showMessageDialog(this,
                                        "Please select a Collation Item to\n" +
                                        "add the new Item to.",
                                        "No Item Selected Warning",
                                        JOptionPane.WARNING_MESSAGE);
          return false;
        }
        // Resets selectedKitItem to the node on selPath, so the anchor fallback also becomes the
        // target.
        selectedKitItem = (KitItem) selPath.getLastPathComponent();
        String type = selectedKitItem.getKIProperty("KIType");
        if (selectedKitItem.equals(ktm.getRoot())) {
          par = rootKitItem;
          index = 0;
          nki.setKIProperty("KIType", types[1]);
        }
        else if (type.equals(types[1])) {
          // A version that already holds an item gets a new version right after it. For example, a
          // version at index 2 gives a new one at index 3.
          if (selectedKitItem.getFirstSubNode("KitItem") != null) {
            par = (KitItem) selectedKitItem.getParent();
            index = par.getIndex(selectedKitItem) + 1;
            nki.setKIProperty("KIType", types[1]);
          }
          else {
            // For an empty version the user picks a new version beside it, or one of types[2] or
            // types[3] placed inside it.
            Object[] opts = {
                types[1],
                types[2],
                types[3]};
            int sel = JOptionPane. showOptionDialog(this,
                "Would you like to add a new Collation Version or insert\n" +
                "an Outer-Container or Self-mailer into this Version?\n\n" +
                KitItem.typeDescriptions[1] +
                KitItem.typeDescriptions[2] +
                KitItem.typeDescriptions[3],
                "Version or Outer-Container?", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null,
                opts, opts[0]);
            // The chosen index decides both the type and the placement: 0 adds a sibling version,
            // and the other two choices are appended inside the selected version.
            nki.setKIProperty("KIType", opts[sel].toString());
            if (sel == 0) {
              par = (KitItem) selectedKitItem.getParent();
              index = par.getIndex(selectedKitItem) + 1;
            }
            else {
              par = selectedKitItem;
              index = par.getChildCount();
            }
          }
        }
        else if (type.equals(types[2])) {
          // A types[2] node always takes the new item inside, at the end; the user only picks
          // which of types[4] to types[6] it is.
          String[] opts = {
              types[4],
              types[5],
              types[6]};
          int resp = JOptionPane.showOptionDialog(this,
              "What type of item would you like to add to this outer-Container?\n\n" +
              KitItem.typeDescriptions[4] +
              KitItem.typeDescriptions[5] +
              KitItem.typeDescriptions[6],
              "Item Type Selector?",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE, null,
              opts, opts[0]);
          par = selectedKitItem;
          index = par.getChildCount();
          nki.setKIProperty("KIType", opts[resp]);

        }
        else if (type.equals(types[3])) {
          JOptionPane.showMessageDialog(this,
                                        "Self-mailers cannot contain other items.",
                                        "Can't add to self-mailers ",
                                        JOptionPane.WARNING_MESSAGE);
          return false;
        }
        else if (type.equals(types[4])) {
          // A types[4] node asks first whether to nest or add beside, then asks for the type.
          // Choice 0 appends inside; any other answer places it right after the container.
          Object[] inor = {"Put inside selection", "Add at same level"};
          int inside = JOptionPane. showOptionDialog(this,
              "The selected item is a container.\n" +
              "Would you like to put the item you\n" +
              "are adding into it or add it at\n" +
              "the same level as the selected container?",
              "Insert or Add Item",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE, null,
              inor, inor[0]);
          String[] opts = {
              types[4],
              types[5],
              types[6]};
          int resp = JOptionPane.showOptionDialog(this,
              "What type of item would you like to add to this outer-Container?\n\n" +
              KitItem.typeDescriptions[4] +
              KitItem.typeDescriptions[5] +
              KitItem.typeDescriptions[6],
              "Item Type Selector?",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE, null,
              opts, opts[0]);
          if (inside == 0) {
            par = selectedKitItem;
            index = par.getChildCount();
            nki.setKIProperty("KIType", opts[resp]);
          }
          else {
            //add at same level
            par = (KitItem) selectedKitItem.getParent();
            index = par.getIndex(selectedKitItem) + 1;
            nki.setKIProperty("KIType", opts[resp]);
          }
        }
        else {
          // Any other type gets a sibling right after the selected node. The parent comes from the
          // parent path. For example, a node at index 1 gives a new item at index 2.
          String[] opts = {
              types[4],
              types[5],
              types[6]};
          int resp = JOptionPane.showOptionDialog(this,
              "What type of item would you like to add to this outer-Container?",
              "Item Type Selector?",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE, null,
              opts, opts[0]);
          selPath = selPath.getParentPath();
          par = (KitItem) selPath.getLastPathComponent();
          index = par.getIndex(selectedKitItem) + 1;
          nki.setKIProperty("KIType", opts[resp]);
        }
      }
      // Inserts, names the node after its type, and tells the model the parent's children changed.
      // Setting the selection path then fires the selection listener, which saves the old node and
      // loads the new one.
      par.insert(nki, index);
      nki.setKIProperty("KIName", nki.getKIProperty("KIType"));
      updateSummary();
      jTKit.requestFocus();
      ktm.nodeStructureChanged(par);
      // selPath is null only in the empty-tree case, because a non-empty tree with no selection
      // returned earlier; then nothing is selected.
      if (selPath != null) {
        TreePath nkitp = selPath.pathByAddingChild(nki);
        jTKit.expandPath(nkitp);
        jTKit.scrollPathToVisible(nkitp);
        jTKit.setSelectionPath(nkitp);
      }
      return true;
    }
    catch (Exception ex) {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(
          parent, ex, "Exception Adding Kit Item");
      return false;
    }
  }

  /**
   * Pastes a clone of the clipboard item under rules by type. The root or a version takes a
   * version, an empty version takes one types[2] or types[3], a types[2] node or a container takes
   * types[4] to types[6], and types[5] or types[6] take pasted items as siblings. Other cases show
   * an error and return.
   */
  private void pasteItem(ActionEvent e) {
    // Exit if no clipboard
    if (Global.clipboard == null)
      return;
    // Exit if not KitItem
    if (KitItem.class.isInstance(Global.clipboard) == false)
      return;
    copiedKitItem = (KitItem) Global.clipboard;
    KitItem par, nki;
    int index;
    try {
      // Clones the node and all its children, so each paste inserts an independent subtree.
      // Because the clipboard holds a reference, edits made to the copied node after copying show
      // up in the paste.
      ParseXML dataClone = copiedKitItem.dataNode.getCloneOfMeAndChildren();
      nki = new KitItem(dataClone);
      TreePath selPath = jTKit.getSelectionPath();
      if (jTKit.getRowCount() == 0) {
        par = rootKitItem;
        index = 0;
      }
      else {
        if (selPath == null) {
          JOptionPane.showMessageDialog(this,
                                        "Please select a something to\n" +
                                        "add the copied Item to.",
                                        "No Item Selected Warning",
                                        JOptionPane.WARNING_MESSAGE);
          return;
        }
        String targetType = selectedKitItem.getKIProperty("KIType");
        String copyType = nki.getKIProperty("KIType");
        if (selectedKitItem.equals(ktm.getRoot())) {
          // At the root only a version may be pasted, and it is appended after the existing
          // versions.
          if (!copyType.equals(types[1])) {
            JOptionPane.showMessageDialog(this,
                                          "Sorry, you can only paste a " +
                                          types[1] +
                                          " here.\nYou could add a " +
                                          types[1] +
                                          " and try pasteing \ninto that.",
                                          "Kit Pasting Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
          par = selectedKitItem;
          index = par.getChildCount();
        }
        else if (targetType.equals(types[1])) {
          // A version pasted onto a version goes right after it.
          if (copyType.equals(types[1])) {
            par = (KitItem) selectedKitItem.getParent();
            index = par.getIndex(selectedKitItem) + 1;
          }
          else if (copyType.equals(types[2]) ||
                   copyType.equals(types[3])) {
            par = selectedKitItem;
            index = par.getChildCount();
            // A version may hold only one types[2] or types[3] item. For example, a version that
            // already has one child gives index 1, and the paste is refused.
            if (index != 0) {
              JOptionPane.showMessageDialog(this,
                                            "Sorry, only one " +
                                            types[2] +
                                            " or " + types[3] +
                                            " is allowed per " +
                                            types[1] + "." +
                                            "\nTry adding a new version and" +
                                            " pasting into that.",
                                            "Kit Pasting Error",
                                            JOptionPane.ERROR_MESSAGE);
              return;
            }
          }
          else {
            JOptionPane.showMessageDialog(this,
                                          "Sorry, you can not paste a " +
                                          copyType + " \ninto a " +
                                          targetType,
                                          "Kit Pasting Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        else if (targetType.equals(types[2])) {
          // A types[2] target refuses versions and its own level types, and appends anything else
          // inside.
          if (copyType.equals(types[1]) ||
              copyType.equals(types[2]) ||
              copyType.equals(types[3])) {
            JOptionPane.showMessageDialog(this,
                                          "Sorry, you can not paste a " + copyType +
                                          " \ninto a " + targetType,
                                          "Kit Pasting Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
          par = selectedKitItem;
          index = par.getChildCount();
        }
        else if (targetType.equals(types[3])) {
          JOptionPane.showMessageDialog(this,
                                        "Sorry, you can not paste a " + copyType +
                                        " \ninto a " + targetType,
                                        "Kit Pasting Error",
                                        JOptionPane.ERROR_MESSAGE);
          return;
        }
        else if (targetType.equals(types[4])) {
          // A container refuses the top three types. For the rest it asks whether to nest or add
          // beside, the same way addItem does.
          if (copyType.equals(types[1]) ||
              copyType.equals(types[2]) ||
              copyType.equals(types[3])) {
            JOptionPane.showMessageDialog(this,
                                          "Sorry, you can not paste a " + copyType +
                                          " \ninto a " + targetType,
                                          "Kit Pasting Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
          Object[] inor = {"Put inside selection", "Add at same level"};
          int inside = JOptionPane. showOptionDialog(this,
              "The selected item is a container.\n" +
              "Would you like to put the item you\n" +
              "are adding into it or add it at\n" +
              "the same level as the selected container?",
              "Insert or Add Item",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE, null,
              inor, inor[0]);
          if (inside == 0) {
            par = selectedKitItem;
            index = par.getChildCount();
          }
          else {
            //add at same level
            par = (KitItem) selectedKitItem.getParent();
            index = par.getIndex(selectedKitItem) + 1;
          }
        }
        else if (targetType.equals(types[5]) ||
                 targetType.equals(types[6])) {
          // types[5] and types[6] cannot hold items, so an accepted paste lands right after the
          // target under the same parent.
          if (copyType.equals(types[1]) ||
              copyType.equals(types[2]) ||
              copyType.equals(types[3])) {
            JOptionPane.showMessageDialog(this,
                                          "Sorry, you can not paste a " + copyType +
                                          " \ninto a " + targetType,
                                          "Kit Pasting Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
          par = (KitItem) selectedKitItem.getParent();
          index = par.getIndex(selectedKitItem) + 1;
        }
        else {
          // unknown target type
          return;
        }
      }
      // Inserts, refreshes, and opens the whole pasted subtree so its content is visible at once.
      par.insert(nki, index);
      updateSummary();
      jTKit.requestFocus();
      ktm.nodeStructureChanged(par);
      if (selPath != null) {
        TreePath nkitp = selPath.pathByAddingChild(nki);
        jTKit.expandPath(nkitp);
        expandChildren(nkitp);
        jTKit.scrollPathToVisible(nkitp);
        jTKit.setSelectionPath(nkitp);
      }
    }
    catch (Exception ex) {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(
          parent, ex, "Exception Pasting Kit Item.");
    }
  }

  /**
   * Puts a reference to the selected node on the shared Global.clipboard. No copy is made until
   * pasteItem clones it.
   */
  private void copyItem(ActionEvent e) {
    TreePath selPath = jTKit.getSelectionPath();
    if (selPath == null) {
      JOptionPane.showMessageDialog(this,
                                    "Please select a Kit Item to" +
                                    "copy.",
                                    "No Item Selected Warning",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    Object tar = selPath.getLastPathComponent();
    KitItem target = (KitItem) tar;
    // Put selection into clipboard
    Global.clipboard = target;
    jTKit.requestFocus();
  }

  /**
   * Asks for confirmation, then removes the selected node and its subtree and selects the row
   * above. The hidden root is never removed.
   */
  private void deleteItem(ActionEvent e) {
    KitItem target;
    Object tar;
    TreePath selPath = jTKit.getSelectionPath();
    if (selPath == null) {
      JOptionPane.showMessageDialog(this,
                                    "Please select an Item to" +
                                    "Delete.",
                                    "No Item Selected Warning",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    int vc = JOptionPane.showConfirmDialog(this,
        "Are you sure you want to DELETE that\nItem and everything in it?",
        "Confirm Deletion", JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    // Any answer other than YES (0), including closing the prompt, cancels.
    if (vc != 0)
      return;
    int rownum;
    // The row number is read before removal, because removing the node drops it from the tree.
    rownum = jTKit.getSelectionRows()[0];
    tar = selPath.getLastPathComponent();
    target = (KitItem) tar;
    if (target.equals(ktm.getRoot()))
      return;
    ktm.removeNodeFromParent(target);
    updateSummary();
    jTKit.requestFocus();
    // For example, deleting row 3 selects row 2. Deleting row 0, or emptying the tree, leaves
    // nothing selected.
    if (jTKit.getRowCount() == 0 || rownum - 1 < 0) {
      selectedKitItem = null;
    }
    else {
      jTKit.setSelectionRow(rownum - 1);
      jTKit.scrollRowToVisible(rownum - 1);
    }
  }

  /**
   * Moves the selected node one place earlier among its siblings by removing it and reinserting it
   * at index - 1. A node already at index 0 stays put.
   */
  private void moveUp(ActionEvent e) {
    TreePath selPath = jTKit.getSelectionPath();
    if (selPath == null) {
      JOptionPane.showMessageDialog(this,
                                    "Please select a Kit Item to" +
                                    "Move Up.",
                                    "No Item Selected Warning",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    // The move works on selectedKitItem, not on selPath, so both must be set.
    if (selectedKitItem == null)
      return; //must select row before pressing button
    KitItem targetnode = selectedKitItem;
    ParseXML par = targetnode.getParent();
    if (par == null)
      return;
    int index = par.getIndex(targetnode);
    if (index == 0)
      return; //can't move up anymore
    // The parent path is taken before removal, while the selection still points at the node.
    TreePath pp = jTKit.getSelectionPath().getParentPath();
    targetnode.removeFromParent();
    par.insert(targetnode, index - 1);
    // nodeStructureChanged makes the tree drop the expansion state under par, so the parent path
    // is re-expanded and the moved node is selected again.
    ktm.nodeStructureChanged(par);
    jTKit.requestFocus();
    jTKit.expandPath(pp);
    TreePath sip = pp.pathByAddingChild(targetnode);
    jTKit.setSelectionPath(sip);
    jTKit.scrollPathToVisible(sip);
  }

  /**
   * Moves the selected node down by moving its next sibling up one place. For example, with the
   * selection at index 1 and its sibling at 2, the sibling goes to 1 and the selection ends at 2.
   */
  private void moveDown(ActionEvent e) {
    TreePath selPath = jTKit.getSelectionPath();
    if (selPath == null) {
      JOptionPane.showMessageDialog(this,
                                    "Please select a Kit Item to" +
                                    "Move Down.",
                                    "No Item Selected Warning",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (selectedKitItem == null)
      return; //must select row before pressing button
    if (selectedKitItem.getNext() == null)
      return;
    // move the next sibling above the selected item
    KitItem sel = selectedKitItem;
    KitItem targetnode = (KitItem) selectedKitItem.getNext();
    TreePath pp = jTKit.getSelectionPath().getParentPath();
    ParseXML par = targetnode.getParent();
    if (par == null)
      return;
    int index = par.getIndex(targetnode);
    targetnode.removeFromParent();
    par.insert(targetnode, index - 1);
    ktm.nodeStructureChanged(par);
    jTKit.requestFocus();
    jTKit.expandPath(pp);
    TreePath sip = pp.pathByAddingChild(sel);
    jTKit.setSelectionPath(sip);
    jTKit.scrollPathToVisible(sip);
  }

  /**
   * Sets windowOpen, then re-selects the current tab through -1. This fires a change event that is
   * no longer ignored, so the first tab's setup runs once the window shows.
   */
  void thisWindowOpened(WindowEvent e) {
    windowOpen = true;
    int s = jTPKM.getSelectedIndex();
    jTPKM.setSelectedIndex( -1);
    jTPKM.setSelectedIndex(s);
  }

  /**
   * On the kitting tab, offers to create the first version when the tree is empty; otherwise it
   * selects the first row so the detail panel is filled.
   */
  void kitsSelected() {
    int rowCount = jTKit.getRowCount();
    if (rowCount == 0) {
      Object[] opts = {
          "Add Collation Version", "Cancel"};
      int sel = JOptionPane. showOptionDialog(this,
          "There are no existing Collation Versions, would you like to create one now?\n\n" +
          KitItem.typeDescriptions[1],
          "Add Collation Advisory",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE, null,
          opts, opts[0]);
      // addItem ignores its event argument, so null is passed.
      if (sel == 0)
        addItem(null);
    }
    else {
      jTKit.setSelectionRow(0);
    }
  }

  void distSelected() {
    jPDist.panelSelectedAction();
  }

  /**
   * For an unlocked job, closes at once. For a locked job, it warns that changes are lost. SAVE
   * (index 1) goes to closeWithSave, and any other result, including closing the prompt, discards.
   */
  public void closeNoSave() {
    if (!job.isLocked()) {
      setVisible(false);
      dispose();
      return;
    }
    String[] btns = {
        "OK", "SAVE"};
    int result = JOptionPane.showOptionDialog(this,
        "Your changes will not be saved. \nClick OK to discard changes or SAVE to save them.",
        "Changes not saved", JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE, null,
        btns, btns[1]);
    if (result == 1) {
      closeWithSave();
    }
    else {
      //ok to cancel
      setVisible(false);
      dispose();
    }
  }

  /**
   * Returns the item last taken from the clipboard by pasteItem, or null before any paste.
   */
  public KitItem getCopiedKitItem() {
    return copiedKitItem;
  }

  /**
   * Hides the dialog and releases modality, stores the distribution list, then saves the last
   * selection's fields, which otherwise are written only on widget events, and finally disposes
   * the dialog.
   */
  public void closeWithSave() {
    setVisible(false);
    setModal(false);
    jPDist.saveDistList();
    if (selectedKitItem != null) {
      saveSelectedKitItem(); //store the last selection's field contents
    }
    ParseXML treeModelContent = (ParseXML) ktm.getRoot();
    dispose();
  }

  /**
   * Returns the dialog's rootKitItem as the root, which is the same node passed to the superclass
   * constructor.
   */
  private class KitTreeModel
      extends DefaultTreeModel {
    private KitTreeModel() {
      super(rootKitItem);
    }

    public Object getRoot() {
      return rootKitItem;
    }
  }

  /**
   * Renders each tree node as HTML in a bordered JEditorPane, using the selected or unselected
   * color. The same instance is reused for every cell.
   */
  public class P3CellRenderer
      extends JEditorPane
      implements TreeCellRenderer {
    protected P3CellRenderer() {
      setContentType("text/html");
      super.setBorder(Global.border);
      super.setVisible(true);
    }

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf, int row,
                                                  boolean hasFocus) {
      setValue(value);
      if (selected) {
        setBackground(Global.colorSelected);
      }
      else {
        setBackground(Global.colorUnselected);
      }
      return this;
    }

    protected void setValue(Object value) {
      if (value == null) {
        this.setText("");
      }
      else if (value.getClass().equals(KitItem.class) == false) {
        this.setText(value.toString());
      }
      else {
        KitItem ki = (KitItem) value;
        this.setText(ki.getHTML());
      }
    }

    //Do not want cell renderer components repainting on the fly.
    public void validate() {}

    public void revalidate() {}

    public void repaint(long tm, int x, int y, int width, int height) {}

    public void repaint(Rectangle r) {}
  }

  /**
   * Table model for the cost calculator. It has one row per component of the selected version,
   * then three summary rows: components, collation, and total. Values are read and written through
   * the nodes' KI properties.
   */
  class KitCostTableModel
      extends AbstractTableModel {
    String[] columnNames = {
        "", "Cost per Piece", "Pieces Per Kit", "Cost Per Kit", "Quantity",
        "Net Cost"
    };
    String[] rowNames = {
        "Cost of Components", "Collation/Insertion Cost",
        "Total Kit Cost"
    };
    ArrayList items = new ArrayList();
    double[] cpus = new double[0];
    int[] us = new int[0];
    double[] kics = new double[0];
    String[] compNames = new String[0];
    int compRows = 0;
    double tkic = 0;
    int quantity = 0;
    double componentsCPU = 0, collationCost = 0;
    String cursym = "";

    public KitCostTableModel() {
    }

    /**
     * Reads build quantity and build cost from the selected version (either stays 0 if it does not
     * parse) and gathers its component items. For each one it computes price times pieces per kit,
     * adds that to tkic, then tells the table to redraw.
     */
    public void loadData() {
      quantity = 0;
      try {
        quantity = Integer.parseInt(selectedKitItem.getKIProperty("KIBuildQty"));
      }
      catch (NumberFormatException e) {
      }
      collationCost = 0;
      try {
        collationCost = Double.parseDouble(selectedKitItem.getKIProperty("KIBuildCost"));
      }
      catch (NumberFormatException e) {
      }
      // The currency symbol comes from the job record and prefixes every money cell.
      cursym = job.job_Record.getStringValue("CURSYMBOL") + " ";
      items = new ArrayList();
      if (selectedKitItem.hasChildren()) {
        // Collects the KitItem occurrences under the version's children. A version without
        // children gives no component rows.
        items = selectedKitItem.getChildren().findOccurancesOf("KitItem", items);
      }
      compRows = items.size();
      cpus = new double[compRows];
      us = new int[compRows];
      kics = new double[compRows];
      compNames = new String[compRows];
      tkic = 0;
      for (int i = 0; i < compRows; i++) {
        KitItem next = (KitItem) items.get(i);
        double kic = 0;
        try {
          cpus[i] = Double.parseDouble(next.getKIProperty("KICPU"));
        }
        catch (NumberFormatException ex) {
          cpus[i] = 0;
        }
        try {
          us[i] = Integer.parseInt(next.getKIProperty("KIQtyPerKit"));
        }
        catch (NumberFormatException ex) {
          us[i] = 0;
        }
        // For example, 0.10 times 5 pieces gives 0.50, and 0.20 times 2 gives 0.40, so tkic is
        // 0.90.
        kics[i] = (cpus[i] * us[i]);
        tkic += kics[i];
        compNames[i] = next.toString();
      }
      fireTableDataChanged();
    }

    public int getRowCount() {
      // For example, two components give five rows: 0 and 1 for the components, 2 for components
      // cost, 3 for collation, and 4 for the total.
      return rowNames.length + compRows;
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    /**
     * Component rows show name, price, pieces and per-kit cost. The summary rows work on tkic,
     * quantity and collationCost.
     */
    public Object getValueAt(int row, int column) {
      if (row < compRows) { //component rows
        if (column == 0) {
          return compNames[row];
        }
        if (column == 1) {
          return cursym + Global.cpuFormat.format(cpus[row]);
        }
        if (column == 2) {
          return Global.quantityFormat.format(us[row]);
        }
        if (column == 3) {
          return cursym + Global.cpuFormat.format(kics[row]);
        }
        return "";
      }
      if (row == compRows) {
        if (column == 0) {
          return rowNames[0];
        }
        if (column == 1) {
          return "";
        }
        if (column == 2) {
          return "";
        }
        if (column == 3) {
          return cursym + Global.cpuFormat.format(tkic);
        }
        if (column == 4) {
          return Global.quantityFormat.format(quantity);
        }
        if (column == 5) {
          // Components net cost is the per-kit total times the build quantity. For example, 0.90
          // times 1000 gives 900.
          return cursym + Global.moneyFormat.format(tkic * quantity);
        }
        return "";
      }
      else if (row == compRows + 1) {
        if (column == 0) {
          return rowNames[1];
        }
        if (column == 1) {
          return "";
        }
        if (column == 2) {
          return "";
        }
        if (column == 3) {
          // The per-kit collation cost is collationCost / quantity, computed in double, so a
          // quantity of 0 raises no exception. For example, 150 over 1000 gives 0.15.
          return cursym +
              Global.cpuFormat.format(collationCost / quantity);
        }
        if (column == 4) {
          return Global.quantityFormat.format(quantity);
        }
        if (column == 5) {
          return cursym + Global.moneyFormat.format(collationCost);
        }
        return "";
      }
      else if (row == compRows + 2) {
        if (column == 0) {
          return rowNames[2];
        }
        if (column == 1) {
          return "";
        }
        if (column == 2) {
          return "";
        }
        if (column == 3) {
          // The total per kit is collation per kit plus component per kit. For example, 0.15 +
          // 0.90 gives 1.05, and the net total is 0.90 × 1000 + 150 = 1050.
          return cursym +
              Global.cpuFormat.format(collationCost / quantity + tkic);
        }
        if (column == 4) {
          return Global.quantityFormat.format(quantity);
        }
        if (column == 5) {
          return cursym + Global.moneyFormat.format(tkic * quantity + collationCost);
        }
        return "";
      }
      // Rows past the total row return a blank string.
      return " ";
    }

    public Class getColumnClass(int columnIndex) {
      return String.class;
    }

    public String getColumnName(int column) {
      return columnNames[column];
    }

    /**
     * Only component price and pieces are editable, plus the collation row's per-kit, quantity and
     * net cells; the renderers color these cells white.
     */
    public boolean isCellEditable(int row, int column) {
      if ( (column == 1) && (row < compRows)) {
        return true;
      }
      if ( (column == 2) && (row < compRows)) {
        return true;
      }
      if ( (column == 3) && (row == compRows + 1)) {
        return true;
      }
      if ( (column == 4) && (row == compRows + 1)) {
        return true;
      }
      if ( (column == 5) && (row == compRows + 1)) {
        return true;
      }
      return false;
    }

    /**
     * Parses the typed value and writes it to the matching node property, then recomputes through
     * loadData. Text that does not parse is dropped and the old value stays.
     */
    public void setValueAt(Object aValue, int row, int column) {
      if ( (column == 1) && (row < compRows)) {
        try {
          double val = Double.parseDouble(aValue.toString());
          KitItem cur = (KitItem) items.get(row);
          cur.setKIProperty("KICPU", val + "");
          // Component edits also refresh that node's tree row, since its HTML shows these values.
          ktm.nodeChanged(cur);
          loadData();
        }
        catch (NumberFormatException e) {
        }
      }
      if ( (column == 2) && (row < compRows)) {
        try {
          int val = Integer.parseInt(aValue.toString());
          KitItem cur = (KitItem) items.get(row);
          cur.setKIProperty("KIQtyPerKit", val + "");
          ktm.nodeChanged(cur);
          loadData();
        }
        catch (NumberFormatException e) {
        }
      }
      if ( (column == 3) && (row == compRows + 1)) {
        try {
          double val = Double.parseDouble(aValue.toString());
          // A per-kit collation value is stored as a total. For example, 0.15 with quantity 1000
          // stores KIBuildCost 150.0, and with quantity 0 it stores 0.0.
          selectedKitItem.setKIProperty("KIBuildCost", (val * quantity) + "");
          loadData();
        }
        catch (NumberFormatException e) {
        }
      }
      if ( (column == 4) && (row == compRows + 1)) {
        try {
          int val = Integer.parseInt(aValue.toString());
          selectedKitItem.setKIProperty("KIBuildQty", val + "");
          loadData();
        }
        catch (NumberFormatException e) {
        }
      }
      if ( (column == 5) && (row == compRows + 1)) {
        try {
          double val = Double.parseDouble(aValue.toString());
          selectedKitItem.setKIProperty("KIBuildCost", val + "");
          loadData();
        }
        catch (NumberFormatException e) {
        }
      }
    }
  }

  /**
   * Modal dialog showing the cost table for selectedKitItem, with a print action. The table edits
   * change the version and its components directly.
   */
  class VersionCostCalculator
      extends JDialog {
    JScrollPane jSPCost = new JScrollPane();
    KitCostTableModel tMCost = new KitCostTableModel();
    JTable jTCost = new JTable(tMCost);
    JLabel jLEditable = new JLabel("Editible Cell", JLabel.CENTER);
    JLabel jLUnEditable = new JLabel("Calculated Cell", JLabel.CENTER);
    /**
     * Reads the selection at construction; showCostReport is reached only through jBRptCPK, which
     * loadSelectedKitItem shows only for a selected version.
     */
    JLabel jLVersionName = new JLabel(selectedKitItem.toString());
    JButton jBPrint = new JButton("Print");
    JButton jBClose = new JButton("Close");
    TableCellEditor
        tceCPU, tceQty, tceCur;

    public VersionCostCalculator(JDialog parent) {
      super(parent, false);
      tceCPU = new Util_NumberEditor(new Util_NumberField(0  ));
      tceQty = new Util_NumberEditor(new Util_NumberField(3));
      tceCur = new Util_NumberEditor(new Util_NumberField(0  ));

      // Fills the model before the table is placed, so the first paint shows current values.
      tMCost.loadData();
      Global.p3init(jSPCost, getContentPane(), true, Global.D10P, 582, 250, 5, 30);
      Global.p3init(jTCost, jSPCost.getViewport(), true, Global.D10P, 582, 250,
                    5, 30);
      Global.p3init(jLEditable, getContentPane(), true, Global.D10P, 100, 20, 150,
                    290);
      Global.p3init(jLUnEditable, getContentPane(), true, Global.D10P, 100, 20, 320,
                    290);
      Global.p3init(jBPrint, getContentPane(), true, Global.D12B, 90, 25, 412, 0);
      Global.p3init(jBClose, getContentPane(), true, Global.D12B, 90, 25, 502, 0);
      Global.p3init(jLVersionName, getContentPane(), true, Global.D12B,
                    200, 20, 5, 0);
      jSPCost.setVerticalScrollBarPolicy(jSPCost.VERTICAL_SCROLLBAR_AS_NEEDED);
      jSPCost.setHorizontalScrollBarPolicy(jSPCost.HORIZONTAL_SCROLLBAR_NEVER);
      jBClose.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          closeDialog();
        }
      });
      jBPrint.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          print();
        }
      });
      jLUnEditable.setBorder(Global.border);
      jLEditable.setBorder(Global.border);
      jLEditable.setBackground(Color.WHITE);
      jLEditable.setOpaque(true);
      // Both renderers paint editable cells white and calculated cells in the unselected color,
      // matching the two legend labels.
      DefaultTableCellRenderer CRLEFT = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus, int row,
                                                       int column) {
          Component c = super.
              getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                            row, column);
          if (tMCost.isCellEditable(row, column)) {
            c.setBackground(Color.WHITE);
          }
          else {
            c.setBackground(Global.colorUnselected);
          }
          return c;
        }
      };
      DefaultTableCellRenderer CRRIGHT = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus, int row,
                                                       int column) {
          Component c = super.
              getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                            row, column);
          if (tMCost.isCellEditable(row, column)) {
            c.setBackground(Color.WHITE);
          }
          else {
            c.setBackground(Global.colorUnselected);
          }
          return c;
        }
      };
      CRRIGHT.setHorizontalAlignment(CRRIGHT.RIGHT);
      jTCost.getColumnModel().getColumn(0).setPreferredWidth(180);
      jTCost.getColumnModel().getColumn(0).setCellRenderer(CRLEFT);
      jTCost.getColumnModel().getColumn(1).setCellRenderer(CRRIGHT);
      jTCost.getColumnModel().getColumn(2).setCellRenderer(CRRIGHT);
      jTCost.getColumnModel().getColumn(3).setCellRenderer(CRRIGHT);
      jTCost.getColumnModel().getColumn(4).setCellRenderer(CRRIGHT);
      jTCost.getColumnModel().getColumn(5).setCellRenderer(CRRIGHT);
      jTCost.getTableHeader().setFont(Global.D10B);
      jTCost.getColumnModel().getColumn(1).setCellEditor(tceCPU);
      jTCost.getColumnModel().getColumn(2).setCellEditor(tceQty);
      // The per-kit column reuses the price editor, and the quantity column reuses the pieces
      // editor.
      jTCost.getColumnModel().getColumn(3).setCellEditor(tceCPU);
      jTCost.getColumnModel().getColumn(4).setCellEditor(tceQty);
      jTCost.getColumnModel().getColumn(5).setCellEditor(tceCur);
      super.setTitle("Version Cost Calculator");
      super.setSize(600, 400);
      super.setLayout(null);
      super.setLocationRelativeTo(parent);
      // Setting modal before showing makes setVisible block, so the constructor returns only after
      // the dialog closes.
      super.setModal(true);
      super.setVisible(true);
    }

    /**
     * Asks for html, xls or pdf output and stops if none is chosen. It writes the centered cost
     * table under the title Kit Cost Report, and opens the result in a browser only if close
     * reports success.
     */
    public void print() {
      try {
        PrintHTML out = new PrintHTML();
        //Create the array of format choices, and labels to be shown
        String[] formats = {
            "html", "xls", "pdf"};
        String[] prompts = {
            "Web - html", "Spreadsheet - xls", "Portable Document Format - pdf"};
        //Present the choices, and select one.
        String format = PrintHTML.formatSelectDialog(this, prompts, formats);
        //if no choice made return
        if (format == null)
          return;
        //Give the file a name and type.
        out.filename = "KitCostReport";
        out.setOutputType(format);
        out.open("Kit Cost Report");
        out.write("<CENTER>");
        out.write(getVersionCostHTML());
        out.write("</CENTER>");
        if (out.close()) {
          out.displayInBrowser();
        }
      }
      catch (Exception ex) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(
            parent, ex, "Exception in Kit Cost Report Print Function.");
      }
    }

    /**
     * Hides the dialog and releases modality before disposing it, so the blocked setVisible call
     * in the constructor returns.
     */
    public void closeDialog() {
      setVisible(false);
      setModal(false);
      dispose();
    }

    /**
     * Builds the printable table: a job line and a kit line, each spanning every column, then a
     * header row, then each model row. The first cell of each row is left-aligned and the rest
     * right-aligned.
     */
    public String getVersionCostHTML() {
      P3HTML.Table block = new P3HTML.Table();
      block.setPadSpaceBorder(4, 0, 1);
      block.setStyle(P3HTML.styleSans(10));
      block.setProperty("bordercolor", "#000000");
      P3HTML.Row row;
      P3HTML.Cell cell;
      row = block.addRow();
      row.setVAlign("TOP");
      cell = row.addCell("Job: " + job.toString());
      cell.setProperty("colspan", "" + tMCost.getColumnCount());
      cell.setStyle(P3HTML.styleSans(12));
      row = block.addRow();
      row.setVAlign("TOP");
      cell = row.addCell("Kit " + selectedKitItem.toString());
      cell.setProperty("colspan", "" + tMCost.getColumnCount());
      cell.setStyle(P3HTML.styleSans(12));
      row = block.addRow();
      row.setVAlign("TOP");
      row.setProperty("align", "CENTER");
      for (int i = 0; i < tMCost.getColumnCount(); i++) {
        row.addCell(tMCost.getColumnName(i));
      }
      for (int i = 0; i < tMCost.getRowCount(); i++) {
        row = block.addRow();
        row.setVAlign("TOP");
        row.setProperty("align", "RIGHT");
        cell = row.addCell(tMCost.getValueAt(i, 0).toString());
        cell.setAlign("LEFT");
        for (int j = 1; j < tMCost.getColumnCount(); j++) {
          cell = row.addCell(tMCost.getValueAt(i, j).toString());
        }
      }
      return block.getXML();
    }
  }

  class TabChangeListener
      implements ChangeListener {
    public TabChangeListener() {
    }

    /**
     * Ignores events before the window opens and events with no selected tab. The distribution
     * panel gets its own handler, and any other tab runs kitsSelected.
     */
    public void stateChanged(ChangeEvent e) {
      if (!windowOpen)
        return;
      if (jTPKM.getSelectedComponent() == null)
        return;
      if (jTPKM.getSelectedComponent().equals(jPDist)) {
        distSelected();
      }
      else {
        kitsSelected();
      }
    }
  }

}
