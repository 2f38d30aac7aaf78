/*
 * Runs a modal Swing editor for one proposal item of a project. The left panel holds the item
 * description, the taxable flag and an optional image. The right panel holds two tables bound to
 * the item's calculator and totals models. Cost lines are appended to item.calcLines and to the
 * item's CALCULATOR child node, filled in by per-type dialogs, and then every option column from 1
 * to the project's option count is recomputed through item.setColumnValues before the models are
 * refreshed. Closing by button, menu or window all goes through jButtonOKActionPerformed, which
 * commits open cell edits, writes the form back to the item and disposes the dialog.
 */
package com.valnolia;

import com.valnolia.Item_List_Dialog.Util_Button_TableCellRenderer;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Proposal Item Editor
 */
public class Project_Proposal_Item_Dialog extends JDialog {

  static final int MANUAL=1001;

  static final int FORMULA=1002;

  static final int QUOTE=1003;


  // V A R I A B L E S

  static final Color  E_COLOR = Color.WHITE;

  /**
   * Background for cells the models report as not editable; E_COLOR marks editable ones. Both
   * table renderer overrides pick one of the two on every call.
   */
  static final Color  U_COLOR = Global.colorGeneralPanelBG2;

  /**
   * Formats used by the cell renderers through convertToFormattedString. CPUFormat and PlainFormat
   * both point at Global.plainFormat, so unit-cost and plain cells format numbers alike and differ
   * only in whether the currency symbol is prefixed.
   */
  NumberFormat MoneyFormat = Global.moneyFormat;
  NumberFormat CPUFormat = Global.plainFormat;
  NumberFormat PlainFormat = Global.plainFormat;
  NumberFormat QuantityFormat = Global.quantityFormat;
  NumberFormat PctFormat= Global.pctFormat;

  /**
   * Shared user settings object; it supplies the default currency, the margin-or-markup
   * preference, enterprise rights and file manager availability.
   */
  Data_User_Settings user = Data_User_Settings.get_Pointer();

  Dialog parent;

  String sourceFileName = "";

  String selectedBidderID = "";

  /**
   * Rebuilt by getJobList as a list of two-string arrays, index-aligned with the display list that
   * method returns, with a blank pair at index 0.
   */
  ArrayList jobFileNameList = new ArrayList();

  ArrayList bidderIDNameList = new ArrayList();


  // P R I C E   I T E M   M E N U

  JMenuBar jmb = new JMenuBar();
    JMenu jmEditor = new JMenu ( "Editor", false );
      JMenuItem jmiPrint = new JMenuItem( "Print" );
      JMenuItem jmiClose = new JMenuItem( "Close & Save" );
    JMenu jmOptions = new JMenu ( "Options", false );
      JMenuItem jmiAdd = new JMenuItem( "Add an Option" );
      JMenuItem jmiRemove = new JMenuItem( "Remove Last Option" );
    /**
     * The items in this menu call the same add methods as the matching items in the Add A Cost
     * Line menu further down, so both menus create identical lines.
     */
    JMenu jmRows = new JMenu ( "Calculator-Lines", false );
      JMenuItem jmiQuote2 = new JMenuItem( "Add Job Quote Line" );
      JMenuItem jmiFixed2 = new JMenuItem( "Add Fixed Cost Line" );
      JMenuItem jmiUnit2 = new JMenuItem( "Add Unit Cost Line" );
      JMenuItem jmiPaper2 = new JMenuItem( "Add Paper Calculation" );
      JMenuItem jmiRemRow = new JMenuItem( "Remove Selected Calculator Line" );
    JMenu jmTools = new JMenu ( "Tools", false );
      JMenuItem jmiMM = new JMenuItem( "Calculation Method: Mark-UP or Margin" );
      JMenuItem jmiCPU = new JMenuItem( "Unit Cost Display Options" );
    JMenu jmHelp = new JMenu ( "Help", false );
      JMenuItem jmiHelp = new JMenuItem( "Web Page" );
      JMenuItem jmiEPS = new JMenuItem( "Email P3Support" );
    /**
     * Placed on the right end of the main menu bar, after horizontal glue, rather than inside a
     * content panel.
     */
    JButton jButtonOK = new JButton( "Save & Close" );
  	JButton jbAddCalcLine = new JButton("Add a Cost Line");
    JButton jbAddOption = new JButton("Add Option");
    JButton jbRemoveOpt = new JButton("Remove Option");

  // P R I C E   C A L C U L A T O R

	JPanel jPPriceCalculator = new JPanel();
  JMenuBar jmbCost = new JMenuBar();
    JMenu jmActions = new JMenu( "Add A Cost Line" );
      JMenuItem jmiQuote = new JMenuItem( "Based on a Job Quote" );
      JMenuItem jmiFixed = new JMenuItem( "Manually entered costs " );
      JMenuItem jmiUnit = new JMenuItem( "Based on a Cost per Unit" );
      JMenuItem jmiPaper = new JMenuItem( "Use Paper Calculator" );
	JLabel jlPriceCalculator = new JLabel ( "Cost Calculator" );
  JTextArea jtaInstrux = new JTextArea( );

  // I T E M        D E S C R I P T I O N
  JPanel jPanelItem = new JPanel();
	JScrollPane jSPDescription = new JScrollPane();
	JLabel jLlDescription = new JLabel ( "Item Description" );
	Util_Clean_Text jTADescription = new Util_Clean_Text( false );
  JButton jbGetSpecs = new JButton ( "Insert Specifications" );
  JCheckBox jCXTaxable = new JCheckBox ( "Taxable Item" );
	JLabel jLImage = new JLabel( "", 0 );
	JButton jbGetImage = new JButton("Add/Manage Image");



  // T I M E ,    M A T E R I A L S   &    P R I C E S

  DefaultTableCellRenderer CRLabels = new DefaultTableCellRenderer();
  /**
   * These renderers are created inside commonConstructor's try block. The table overrides read the
   * fields at paint time, so the fields must be filled before the tables are first drawn.
   */
  DefaultTableCellRenderer CRQTY = null;
  DefaultTableCellRenderer CRMoney = null;
  DefaultTableCellRenderer CRCPU = null;
  DefaultTableCellRenderer CRPCT = null;
  Util_Button_TableCellRenderer CRBTN = null;
  DefaultTableCellRenderer CRPlain = null;

  /**
   * Column 0 (labels) is edited as plain text through dtce and every other column as a number
   * through tce. Both are stopped on close, so a cell still being typed into is committed before
   * saving.
   */
  TableCellEditor dtce = new DefaultCellEditor(new JTextField());
  TableCellEditor tce = new Util_NumberEditor(new Util_NumberField( 0 ));
  /**
   * Starts from the user's currency and is replaced by the project's symbol in commonConstructor.
   * convertToFormattedString prefixes it to money and unit-cost cells.
   */
  String currencySymbol = user.currency;


  JScrollPane jspCalculator = new JScrollPane();
  JTable jtCalculator;
  JScrollPane jspTotals = new JScrollPane();
  JTable jtTotals;

  JButton jBRoundUp = new JButton("Round Up Price Totals");
  JButton jBCalcMeth = new JButton("Select Margin or Mark-up");
  JButton jBCostPer = new JButton("Price Display Options");


  /**
   * Compared against each project job in addQuoteLine to decide which entry is preselected in the
   * job list.
   */
  Job_Record_Data job;
  Data_Project project;
  /**
   * The item being edited. Its calcLines list, its dtmCalculator and dtmTotals models, and its
   * option-indexed values such as prices and markupsfixed are read and changed in place.
   */
  Data_Project.PIItem_Record item;


  /** Creates new Project Item Dialog */
  public Project_Proposal_Item_Dialog(Dialog parParent, boolean modality,
                                      Data_Project parProject,
                                      Data_Project.PIItem_Record parItem) {
  	// Builds the UI, then switches to modal and shows the dialog. setVisible(true) blocks here
  	// until the dialog is disposed, so the caller resumes only after the editor has saved and
  	// closed.
  	super(parParent, modality );
    commonConstructor(parParent,modality,parProject,parItem);
    super.setModal(true);
    super.setVisible(true);
  }


  public Project_Proposal_Item_Dialog(Dialog parParent, boolean modality,
                                      Data_Project parProject,
                                      Data_Project.PIItem_Record parItem,
                                      String workflow) {
    // Variant used with a workflow string. It opens the rate card cost selector on the first cost
    // line before the editor itself appears.
    super(parParent, modality );
    commonConstructor(parParent,modality,parProject,parItem);
    super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Needs at least one cost line. The first line is handed to the rate card cost selector as row
    // 1, together with the workflow string.
    Project_Proposal_Calc_Line line = item.calcLines.get(0);
    new Project_RCCost_Selector_Dialog(this,true,line,1,workflow);

    // Option columns are numbered from 1 because column 0 holds the row labels. With 3 options
    // this recomputes columns 1, 2 and 3.
    for (int i=1;i<getOptCount()+1;i++){
      item.setColumnValues(i);
    }
    // Structure changes rebuild the table columns, which resets their widths, so the label column
    // width is set again right after.
    item.dtmCalculator.fireTableStructureChanged();
    item.dtmTotals.fireTableStructureChanged();

    jtCalculator.getColumnModel().getColumn(0).setPreferredWidth(245);
    jtTotals.getColumnModel().getColumn(0).setPreferredWidth(245);
  
    super.setCursor(Cursor.getDefaultCursor());
    super.setModal(true);
    super.setVisible(true);
  }

/** This method initializes the dialog's member variables **/

  private void commonConstructor(Dialog parParent, boolean modality,
                                      Data_Project parProject,
                                      Data_Project.PIItem_Record parItem){
  	// Stores the parent, project and item first, because the table overrides and listeners created
  	// below read these fields.
  	parent = parParent;
    project = parProject;
    item = parItem;
    currencySymbol = project.getCurrencySymbol();

    // The totals table picks its renderer by row. Row 0 uses quantity format, row 2 uses percent
    // with a % suffix, row 6 uses unit cost, and rows 1, 3, 4, 5 and any later row use money.
    // Column 0 always uses the label renderer.
    jtTotals = new JTable(item.dtmTotals){

   		public TableCellRenderer getCellRenderer( int row, int col ){
          DefaultTableCellRenderer retRend;

          if ( col == 0 ) retRend = CRLabels;
          else if (row==0) retRend = CRQTY;
          else if (row==1) retRend = CRMoney;
          else if (row==2) retRend = CRPCT;
          else if (row==3) retRend = CRMoney;
          else if (row==4) retRend = CRMoney;
          else if (row==5) retRend = CRMoney;
          else if (row==6) retRend = CRCPU;
          else {retRend = CRMoney;}
          
          // One renderer instance draws many cells, so the background is set on each call.
          // Otherwise the white of an editable cell would carry over to the next read-only cell
          // drawn with the same renderer.
          if ( item.dtmTotals.isCellEditable(row,col)) retRend.setBackground(E_COLOR);
          else retRend.setBackground(U_COLOR);
          
          return retRend;
        }

      // The editor choice follows the column only: text for labels, numbers for option values.
      public TableCellEditor getCellEditor(int row, int col){
        if (col == 0) return dtce;
        return tce;
      }
    };

    // The calculator table picks its renderer from the calctype of the cost line behind each row.
    jtCalculator = new JTable(item.dtmCalculator){

   		public TableCellRenderer getCellRenderer( int row, int col ){
          String ct = "";
          // Row 0 is the quantity row, and rows 1 to calcLines.size() map to calcLines index
          // row-1. Any other row keeps an empty calctype and falls through to the money renderer.
          if (row > 0 && row < item.calcLines.size()+1){
          Project_Proposal_Calc_Line line = item.calcLines.get(row-1);
            ct = line.getNodeParm("calctype");
          }
          DefaultTableCellRenderer retRend;
          // Label cells of quote, paper and rate card lines are drawn with the button renderer.
          // Clicking them opens that line's editor through the mouse listener set up in
          // initComponents.
          if (col == 0 && ct.equals("paper")){return CRBTN;}
          if (col == 0 && ct.equals("quote")){return CRBTN;}
          if (col == 0 && ct.equals("ratecard")){return CRBTN;}

          // Unit-cost lines use the unit-cost format. Fixed lines and any other type fall through
          // to money.
          if ( col == 0 ) retRend = CRLabels;
          else if (row==0) retRend = CRQTY;
          else if (ct.equals("unit")) retRend = CRCPU;
          else {retRend = CRMoney;}

          if ( item.dtmCalculator.isCellEditable(row,col)) retRend.setBackground(E_COLOR);
          else retRend.setBackground(U_COLOR);

          return retRend;
        }
    
      public TableCellEditor getCellEditor(int row, int col){
        if (col == 0) return dtce;
        return tce;
      }
    };

    // Any exception while building menus, renderers or layout is shown in a log viewer instead of
    // escaping the constructor.
    try{

      setJMenuBar(jmb);
      jmb.setBackground(Global.colorMenuBar);
      jmb.add(jmEditor);
      jmEditor.add(jmiClose);
      jmiClose.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          jButtonOKActionPerformed();
        }});

      jmb.add(jmOptions);
      jmOptions.add(jmiAdd);
      jmOptions.add(jmiRemove);
      jmiAdd.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          addOption();
        }});
      jmiRemove.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          removeOption();
        }});

      jmb.add(jmRows);
      jmRows.add(jmiQuote2);
      jmRows.add(jmiFixed2);
      jmRows.add(jmiUnit2);
      jmRows.add(jmiPaper2);
      jmRows.add(jmiRemRow);
      jmiRemRow.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          removeSelectedRow();
        }});

      jmb.add(jmTools);
      jmTools.add(jmiMM);
      jmiMM.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          setMarginMarkupPref();
        }});
      jmTools.add(jmiCPU);
      jmiCPU.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          cpuAction();
        }});

      jBRoundUp.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          roundUpPrices();
        }});
      jBCalcMeth.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          setMarginMarkupPref();
        }});
      jBCostPer.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          cpuAction();
        }});

      jmb.add(jmHelp);
      jmHelp.add(jmiHelp);
      jmiHelp.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          try{
            // A failure to open the help page in a browser is silently ignored.
            BrowserLauncher.openURL(Global.helpURL + "proposal.html");
          }catch(Exception ex){}
        }});

      jmHelp.add(jmiEPS);
      jmiEPS.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          Send_Email_Now_Dialog.sendSupportEmail(jButtonOK);
        }});

      // OK Button
      jmb.add(Box.createHorizontalGlue());
      jmb.add(jButtonOK);
      jButtonOK.setVisible(true);
      jButtonOK.setSize(100,25);
      jButtonOK.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          jButtonOKActionPerformed();
        }});


      // QTY Column Renderer
      CRQTY = new DefaultTableCellRenderer() {
        // Quantities get no currency symbol, and a zero quantity renders as an empty cell.
        protected void setValue(Object value) {
          setText(convertToFormattedString(value, QuantityFormat, false));
        }
      };

      // Plain Column Renderer
      CRPlain = new DefaultTableCellRenderer() {
        protected void setValue(Object value) {
          setText(convertToFormattedString(value, PlainFormat, false));
        }
      };

      // Money Column Renderer
      CRMoney = new DefaultTableCellRenderer() {
        // With a currency symbol set, 12.5 renders as the symbol followed by the money format of
        // 12.5. Zero renders as the symbol alone.
        protected void setValue(Object value) {
          setText(convertToFormattedString(value, MoneyFormat, true));
        }
      };

      // Button Column Renderer
      CRBTN = new Util_Button_TableCellRenderer();

      // CPU Column Renderer
      CRCPU = new DefaultTableCellRenderer() {
        protected void setValue(Object value) {
          // Unit costs use the plain number format but still carry the currency symbol.
          setText(convertToFormattedString(value, CPUFormat, true));
        }
      };
      
      // PCT Column Renderer
      CRPCT = new DefaultTableCellRenderer() {
        protected void setValue(Object value) {
          // Percentages use the money number format without a currency symbol and end in %. A zero
          // value therefore shows just "%".
          setText(convertToFormattedString(value, MoneyFormat, false) + "%");
        }
      };

      // Set Stuff to Right Justified
      CRQTY.setHorizontalAlignment(SwingConstants.RIGHT);
      CRMoney.setHorizontalAlignment(SwingConstants.RIGHT);
      CRPlain.setHorizontalAlignment(SwingConstants.RIGHT);
      CRCPU.setHorizontalAlignment(SwingConstants.RIGHT);
      CRPCT.setHorizontalAlignment(SwingConstants.RIGHT);


      // Starting backgrounds only; the table overrides replace them on every paint according to
      // whether the cell is editable.
      CRPlain.setBackground(E_COLOR);
      CRQTY.setBackground(U_COLOR);
      CRMoney.setBackground(U_COLOR);
      CRCPU.setBackground(U_COLOR);
      CRPCT.setBackground(E_COLOR);
      CRLabels.setBackground(U_COLOR);

      jmActions.setSize(245,25);
      jmActions.setPreferredSize(new Dimension(200,25));
      
      jmActions.add(jmiQuote);
      jmActions.add(jmiFixed);
      jmActions.add(jmiUnit);
      jmActions.add(jmiPaper);
      jmiFixed.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          addFixedLine();
        }});
      jmiUnit.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          addUnitLine();
        }});
      jmiQuote.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          addQuoteLine();
        }});
      jmiPaper.addActionListener(new ActionListener(){
        public void actionPerformed ( ActionEvent e ){
          addPaperLine();
        }});
        jmiFixed2.addActionListener(new ActionListener(){
          public void actionPerformed ( ActionEvent e ){
            addFixedLine();
          }});
        jmiUnit2.addActionListener(new ActionListener(){
          public void actionPerformed ( ActionEvent e ){
            addUnitLine();
          }});
        jmiQuote2.addActionListener(new ActionListener(){
          public void actionPerformed ( ActionEvent e ){
            addQuoteLine();
          }});
        jmiPaper2.addActionListener(new ActionListener(){
          public void actionPerformed ( ActionEvent e ){
            addPaperLine();
          }});

      // Initialize the form's components...
      try {
      	// initComponents failures are reported separately, so the rest of the setup (description,
      	// borders, rights, listeners, window geometry) still runs.
      	initComponents();
      }
      catch (Exception ex) {
         Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent,ex, "Exception launching Proposal Item Editor");
      }

      //Set up the item description...
      if ( item != null ) {
        // Loads the stored description and taxable flag into the form, replacing the placeholder
        // text set in initComponents. A TAXP value of 1 checks the box.
        jTADescription.setText(item.getStringValue("ITEMNAME"));
        // Puts the caret at the start so a long description opens scrolled to the top.
        jTADescription.setCaretPosition( 0 );
        jCXTaxable.setSelected(item.getbyteValue("TAXP")==1);

      }

      jPPriceCalculator.setBorder( Global.border );
      jPanelItem.setBorder( Global.border );

      // Runs after initComponents because it resizes and moves components that method has placed.
      adjustForEnterpriseRights();

      /** L I S T E N E R S   & P R O C E S S O R S **/
      
      //Add listener to window
      addWindowListener(new WindowAdapter() {
        // Closing the window takes the same save-and-close path as the OK button.
        public void windowClosing(WindowEvent e) {
          thisWindowClosing(e);
        }
        // Resize handling and the first-line prompt start only once the window is actually open.
        public void windowOpened( WindowEvent e ){
          openAction();
        }
      });

      // Absolute positioning. reSize keeps the calculator panel and tables in step with the window
      // width.
      getContentPane().setLayout( null );
      setTitle("Proposal Item Editor");
      setSize( 812, 532 );
      setResizable(true);
      setLocationRelativeTo( parParent );
      // Centres the dialog on the parent, then shifts it 40 pixels down.
      Point p = getLocation();
      setLocation(p.x, p.y + 40);

    }catch(Exception e){
  			Util_Text_Area_LogViewer_Dialog.showThrowableLog(parent, e, "Exception launching Proposal Item Editor");
    }
  }

  /** This method initializes the dialog components **/
  private void initComponents() throws Exception {

    // Item Entry Panel
    jPanelItem.setSize( 285, 420 );
    jPanelItem.setLocation( 5, 5 );
    jPanelItem.setVisible(true);
    jPanelItem.setLayout(null);
    getContentPane().add( jPanelItem );
    // The content pane uses the editable-cell colour as its background.
    getContentPane().setBackground(E_COLOR);

    jLImage.setBorder(Global.BORDERS);

	Global.p3init( jPanelItem, getContentPane(), true, Global.D12P, 285, 455, 5, 5 );
	Global.p3init( jLlDescription, jPanelItem, true, Global.D14B, 150, 25, 5, 5 );
  	Global.p3init( jCXTaxable, jPanelItem, true, Global.D11P, 125, 20, 155, 10 );
	Global.p3init( jSPDescription, jPanelItem, true, null, 275, 355, 5, 35 );
	Global.p3init( jTADescription, jSPDescription, true, Global.D11P, 0, 0, 0, 0 );
	Global.p3init( jbGetSpecs, jPanelItem, true, Global.D11B, 275, 25, 5, 390 );
    
    // 22 and 31 are the Swing ScrollPaneConstants values for an always-visible vertical bar and no
    // horizontal bar. With line wrapping on, text grows only downward.
    jSPDescription.setVerticalScrollBarPolicy( 22 );
    jSPDescription.setHorizontalScrollBarPolicy( 31 );
    jSPDescription.getViewport().add( jTADescription );
    jTADescription.setMargin( new Insets ( 2, 2, 2, 2 ));
    jTADescription.setText("Enter an Item Description...");
    jTADescription.setWrapStyleWord(true);
    jTADescription.setLineWrap(true);
    // Tab moves focus forward to the taxable checkbox, and Shift-Tab moves it back to the OK
    // button.
    jTADescription.addKeyListener ( new KeyAdapter(){
      public void keyPressed( KeyEvent e ){
        if (e.getKeyCode() == KeyEvent.VK_TAB ){
          if ( ! e.isShiftDown() ) jCXTaxable.requestFocus();
          else { jButtonOK.requestFocus(); }
        }
      }});


    // After the user picks, adds or removes an image, the label is redrawn from the item's current
    // ImageURL.
    jbGetImage.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        selectPropItemImage();
        refreshImageDisplay();
      }
    });
    
    jbGetSpecs.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent ae){
        insertSpecs( project, item, jTADescription);
      }
    });
    // Writes the checkbox state into the item's TAXP and TAXI values at once, then asks the totals
    // model to redraw row 5 so the change shows.
    jCXTaxable.addActionListener( new ActionListener (){
      public void actionPerformed( ActionEvent e){
        saveScreenData();
        item.dtmTotals.fireTableRowsUpdated(5,5);
      }});


    jPPriceCalculator.setLayout( null );

	jbAddCalcLine.addActionListener(new ActionListener(){
		public void actionPerformed( ActionEvent ae ){
			addCalcLineAction();
		}
	});
     	
    jbAddOption.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent ae ){
        addOption();
      }
    });
     
    jbRemoveOpt.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent ae ){
        removeOption();
      }
    });
      
    // P A N E L S   &   B U T T O N S
    Global.p3init( jPPriceCalculator, getContentPane(), true, Global.D12B, 500, 455, 290, 5 );
    Global.p3init( jbAddCalcLine, jPPriceCalculator, true, Global.D12B, 240, 20, 5, 25 );
    Global.p3init( jbAddOption, jPPriceCalculator, true, Global.D11B, 120, 20, 250, 25 );
    Global.p3init( jbRemoveOpt, jPPriceCalculator, true, Global.D11B, 120, 20, 375, 25 );

    Global.p3init( jlPriceCalculator, jPPriceCalculator, true, Global.D14B, 490, 18, 5, 5 );
    
    // R O W   P A N E L
    Global.p3init( jspCalculator, jPPriceCalculator, true, null, 490, 110, 5, 55 );
    Global.p3init( jspTotals, jPPriceCalculator, true, null, 490, 135, 5, 175 );


    // S P E C S   &  T O T A L S   P A N E L
    Global.p3init( jBRoundUp, jPPriceCalculator, true, Global.D11B, 240, 20, 130, 320 );
    Global.p3init( jBCalcMeth, jPPriceCalculator, true, Global.D11B, 240, 20, 130, 345 );
    Global.p3init( jBCostPer, jPPriceCalculator, true, Global.D11B, 240, 20, 130, 370 );

    // Totals Table
    jspTotals.getVerticalScrollBar().setVisible(false);
    jspTotals.getViewport().add( jtTotals );
    jspTotals.setHorizontalScrollBarPolicy( 31 );
    jspTotals.setVerticalScrollBarPolicy( 22 );
    // Ends a half-typed cell edit when focus leaves the table, for example when a button or menu
    // item is clicked.
    jtTotals.putClientProperty("terminateEditOnFocusLost", true);
    jtTotals.getTableHeader().setFont( Global.D12B );

    jtTotals.getColumnModel().getColumn(0).setPreferredWidth(245);
    jtTotals.setRowSelectionAllowed( true );
    jtTotals.setModel( item.dtmTotals );
    jtTotals.setVisible( true );

    // Row Panel
    jspCalculator.getViewport().add( jtCalculator );
    jspCalculator.setHorizontalScrollBarPolicy( 31 );
    jspCalculator.setVerticalScrollBarPolicy( 22 );
    jtCalculator.putClientProperty("terminateEditOnFocusLost", true);
    jtCalculator.getTableHeader().setFont( Global.D12B );

    jtCalculator.getColumnModel().getColumn(0).setPreferredWidth(245);
    jtCalculator.setRowSelectionAllowed( true );
    jtCalculator.setModel( item.dtmCalculator );
    jtCalculator.setVisible(true);

    // Clicking the label of a quote, paper or rate card line opens its editor
    jtCalculator.addMouseListener( new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          // getClickCount is at least 1 for any click, so single clicks already act. The selected
          // row and column come from the table's own handling of the same click.
          if (e.getClickCount() > 0)
          {
    			int r = jtCalculator.getSelectedRow();
              
          if (jtCalculator.getSelectedColumn()!=0) return;
          // Row 0 (quantities) and rows past the last cost line have no editor to open.
          if (r==0 || r>item.calcLines.size()) return;
              
              // canBePressed works as a busy flag. While an editor launched from here is open it
              // is true, so further clicks return early. paintImmediately repaints the top-left
              // area of the table before the editor opens.
              if (CRBTN.canBePressed) return;
              CRBTN.canBePressed=true;
              jtCalculator.paintImmediately(0,0,300,200);
              // calctype holds one value, so at most one of these editors opens; the flag is
              // cleared when it returns.
              Project_Proposal_Calc_Line line = item.calcLines.get(r-1);
              if (line.getNodeParm("calctype").equals("quote")){ launchQuoteSelector(line,r);}
              if (line.getNodeParm("calctype").equals("paper")){ launchPaperCalculator(line,r);}
              if (line.getNodeParm("calctype").equals("ratecard")){ launchRCardSelector(line,r);}
              CRBTN.canBePressed=false;
          }
        }
    });

  }

  /**
   * Keeps the dialog at least 812 wide and 532 high, then stretches the calculator panel and both
   * tables with the width. Dragging to 1000 wide gives a 688-wide panel and 678-wide tables;
   * shrinking to 700 snaps back to 812, with a 500-wide panel and 490-wide tables.
   */
  private void reSize(){
    Dimension d = getSize();
    if ( d.width < 812 ) d.width = 812;
    if ( d.height < 532 ) d.height = 532;
    // The height is reset to 532 whatever d.height became, so any vertical resize is undone.
    super.setSize( d.width, 532 );
    jPPriceCalculator.setSize(d.width - 312, 455);
    jspCalculator.setSize(d.width - 322, 110);
    jspTotals.setSize(d.width - 322, 135);
    super.validate();
  }

// R O U N D    U P   P R I C E S
public void roundUpPrices(){
 // For each option, raises the price to the next whole unit by adding the difference to that
 // option's fixed markup, then recomputes the column. A price of 12.30 gives round(12.79)=13 and
 // adds 0.70. A price of 12.00 gives round(12.49)=12 and adds nothing. A price of 12.51 gives 13
 // and adds 0.49.
 for ( int i=1; i<=project.getOptCount(); i++ ) {
    double p = item.prices.getValueAt(i);     // get option price
    double roundup = Math.round(p + 0.49);
    double newVal = roundup - p + item.markupsfixed.getValueAt(i);
    item.markupsfixed.setValueAt(i,newVal);
    item.setColumnValues(i);
 }
 item.dtmTotals.fireTableDataChanged();
}

// S E T    M A R G I N  /  M A R K U P    P R E F E R E N C E
public void setMarginMarkupPref(){
  // Preselects the current preference: index 1 (Selling Margin) when margin is in use, otherwise
  // index 0.
  int i = 0;
  if (user.isUsingProposalMargin()) i = 1;
  Object[] oo = new Object[2];
  oo[0] = "Mark-up over Cost";
  oo[1] = "Selling Margin";

  Object choice = JOptionPane.showInputDialog(
      jPPriceCalculator,
      "Please select a method for viewing and "
      + "\ncalculating Profit % Percentages."
      + "\n\nCAUTION: Affects ALL Projects."
      + "\n",
      "Profit % Percentage type selector?",
      JOptionPane.WARNING_MESSAGE,
      null,
      oo,
      oo[i]);
  // Cancel leaves the preference unchanged. Any other choice is stored in the user settings, not
  // in the project, so it applies beyond this item.
  if (choice == null) return;
  if ( oo[1].equals(choice)) {
    user.setProposalMarginUse(true);
  }
  else {
    user.setProposalMarginUse(false);
  }
  item.dtmTotals.fireTableDataChanged();
}



  public void selectPropItemImage(){
    
    // The list combines every image attachment of the project with action entries for a local
    // file, a rate card image (only when rate card attachment containers exist) and removal (only
    // when the item already has an image URL).
    TreeSet sortedImages = getSortedImages(project.getAttachmentsContainers());
    // The leading space makes the action entries sort ahead of attachment names that begin with a
    // letter or digit, because the set orders by toString and a space compares lower than those
    // characters.
    sortedImages.add(" <Get Local Image>");
    ArrayList<Attachments_Container> rcacList = project.getRateCardAttachmentsContainers(this);
    if (!rcacList.isEmpty())sortedImages.add(" <Get RateCard Image>");
    if (!item.getStringValue("ImageURL").isEmpty())sortedImages.add(" <Remove Image>");

    Object[] options = sortedImages.toArray();
    Object obj = JOptionPane.showInputDialog(this,"Please select an image file","Attachment Selector"
          ,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
    if (obj == null)return;
    // Remove clears the URL and leaves obj as a String, so the Attachment_Record branch below does
    // not run.
    if (obj.equals(" <Remove Image>"))item.setValue("ImageURL", "");
    // The local and rate card choices replace obj with the picked record, or with null when that
    // chooser is cancelled. Only an Attachment_Record result is written to ImageURL.
    if (obj.equals(" <Get Local Image>"))obj = selectLocalFile();
    if (obj != null && obj.equals(" <Get RateCard Image>"))obj = selectRateCardImage(rcacList);
    if (Attachment_Record.class.isInstance(obj)){
      item.setValue("ImageURL", ((Attachment_Record)obj).getRawValue(19));
    }
  }
  

  private TreeSet getSortedImages(ArrayList<Attachments_Container> containers){
    // Ordering by toString also makes two records with the same display text count as duplicates,
    // so only the first one found is listed.
    TreeSet sortedImages = new TreeSet<Object>(new Comparator<Object>(){
      public int compare(Object a, Object b) {
        return a.toString().compareTo(b.toString());
      }
    });
    for (Attachments_Container nextContainer:containers){
      for (Attachment_Record nextRec:nextContainer.attachmentsList.values()){
        if (nextRec.isImageFile()){
          sortedImages.add(nextRec);
        }
      }
    }
    return sortedImages;
  }


  private Object selectRateCardImage(ArrayList<Attachments_Container> rcac){
    // Offers only the image attachments of the rate card containers, sorted the same way as the
    // main list.
    Object[] options = getSortedImages(rcac).toArray();
    return JOptionPane.showInputDialog(this, "Please select an Image file",
            "RateCard Image Selector", JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
  }

    private void refreshImageDisplay(){
      // When the stored URL is valid, the image is shown as HTML in the label; otherwise a text
      // placeholder is shown.
      if (P3Util.isValidURL(item.getStringValue("ImageURL"))){
        P3HTML.HTMLObject html = new P3HTML.HTMLObject( "html" ,"" );
        html.addSubNode(getImageHTML());
        jLImage.setText(html.getXML());
      }else{jLImage.setText("No Image Selected");}
    }

    private P3HTML.HTMLObject getImageHTML(){
      P3HTML.HTMLObject retval = new P3HTML.HTMLObject( "img" );
      String srcurl = item.getStringValue("ImageURL");
      // Asks for the image scaled to the label size minus 6 pixels in each dimension. For a 275 by
      // 150 label this appends ?width=269&height=144.
      srcurl += "?" + "width=" + (jLImage.getWidth() - 6);
      srcurl += "&" + "height=" + (jLImage.getHeight() - 6);
      retval.setProperty("src", srcurl);
      return retval;
    }

   private Attachment_Record selectLocalFile() {
      // Opens in the last directory used and filters to jpg, png and gif files.
      JFileChooser jfc = new JFileChooser(Global.recentDirectory);
      jfc.setSize(600, 500);
      jfc.setDialogType(JFileChooser.OPEN_DIALOG);
      jfc.setFileFilter(
        new FileNameExtensionFilter("Images", "jpg", "png", "gif"));
      int choice = jfc.showDialog(this, "Select File");
      
      // Cancel returns null, which selectPropItemImage treats as no selection.
      if ( choice != JFileChooser.APPROVE_OPTION ) { return null; }
      // Remembers the directory so the next chooser opens there.
      Global.recentDirectory = jfc.getCurrentDirectory();
      File selected_File = jfc.getSelectedFile();
          
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The chosen file is added to the project's attachment container, and the resulting record is
    // returned; the wait cursor covers that step.
    Attachment_Record newRec = project.getAttachmentsContainer().addFile(selected_File, jTADescription );
    setCursor(Cursor.getDefaultCursor());
    return newRec;
  }

  



// A D D    A N    O P T I O N    C O L U M N
public void addOption(){
   // The option count is stored on the project, so the new column appears on every item.
   // fireTableStructureChanged rebuilds the columns, which is why the label column width is set
   // again.
   int cols = project.getOptCount();
   project.setOptCount( cols + 1 );
   
    item.dtmTotals.fireTableStructureChanged();
    item.dtmCalculator.fireTableStructureChanged();
    jtCalculator.getColumnModel().getColumn(0).setPreferredWidth(245);
    jtTotals.getColumnModel().getColumn(0).setPreferredWidth(245);
}

// R E M O V E    A N    O P T I O N     C O L U M N
public void removeOption(){
  
  // Confirmation is asked only when the project has more than one item. showConfirmDialog returns
  // 0 for Yes, so any other answer, including closing the prompt, aborts.
  if (project.projectItemList.size() > 1){
    if ( 0 != JOptionPane.showConfirmDialog(
      parent,
      "CAUTION: Removing an option column will also remove"
      + "\nthe option from all other items in this project."
      + "\n\nAre you sure you want to proceed?",
      "Removing Option Warning",
      JOptionPane.YES_NO_OPTION,
      JOptionPane.WARNING_MESSAGE )){
    return;}
  }

  int cols = project.getOptCount();
  // Lowers the project-wide count; the tables then rebuild with one column fewer.
  project.setOptCount( cols - 1 );
  
    item.dtmTotals.fireTableStructureChanged();
    item.dtmCalculator.fireTableStructureChanged();
    jtCalculator.getColumnModel().getColumn(0).setPreferredWidth(245);
    jtTotals.getColumnModel().getColumn(0).setPreferredWidth(245);
}


public void openAction() {

  // Re-layout the calculator panel whenever the dialog is resized
    super.addComponentListener( new ComponentListener(){
        public void componentHidden ( ComponentEvent i_e ){};
        public void componentShown ( ComponentEvent i_e ){};
        public void componentMoved ( ComponentEvent i_e ){};
        public void componentResized ( ComponentEvent i_e ){
        reSize();              // need to resize contents
  }});
  // Runs once directly so the first layout matches the opened size before any resize event
  // arrives.
  reSize();

  // A new item with no cost lines prompts for the first line type right away.
  if (item.calcLines.isEmpty()){
    addCalcLineAction();
  }
}



public void cpuAction(){
    // The selector changes the item's unit-cost display settings; the totals are then redrawn with
    // them.
    Project_CostPer_Selector.adjustUnitCostDisplay(this,item);
    item.dtmTotals.fireTableDataChanged();
 }



  private void adjustForEnterpriseRights(){
    // Without the ModMUMethod right, the margin-or-markup chooser is disabled in the menu and its
    // button is hidden.
    if (!Data_Network.hasRight(user.getMyEnterpriseRecord(),"ModMUMethod")){
      jmiMM.setEnabled(false);
      jBCalcMeth.setVisible(false);
    }
    // When a file manager is present, the description shrinks from 355 to 205 high and the specs
    // button moves up, making room below for the image label and its button.
    if (user.networkdata.hasFileManager()){
      jSPDescription.setSize(275, 205);
      jbGetSpecs.setLocation(5, 240);
	  Global.p3init( jLImage, jPanelItem, true, null, 275, 150, 5, 270 );
	  Global.p3init( jbGetImage, jPanelItem, true, Global.D11B, 275, 25, 5, 425 );
	  refreshImageDisplay();
    }
  }

	public void addCalcLineAction(){
		// Maps the selector's result to a line builder: 0 fixed, 1 unit, 2 quote, 3 paper, 4 rate
		// card. A result of -1 (Cancel, or OK with nothing selected) adds nothing.
		int selection = CalcRowTypeSelectorDialog.showCalcRowTypeSelectorDialog(this);
		if (selection==0 ){addFixedLine();}
		else if (selection==1 ){addUnitLine();}
		else if (selection==2 ){addQuoteLine();}
		else if (selection==3 ){addPaperLine();}
		else if (selection==4 ){addRCardLine();}
	}
  
    /**
     * Cost lines are also chained through setNext, starting from item.quantities. Removing row r
     * points its predecessor (quantities for row 1, otherwise calcLines index r-2) at its
     * successor, then drops the line from calcLines.
     */
    public void removeSelectedRow(){
      int r = jtCalculator.getSelectedRow();
      if (r>0 && r < item.calcLines.size()+2){
        Project_Proposal_Calc_Line before;
        if (r==1) before = item.quantities;
        else before = item.calcLines.get(r-2);
        Project_Proposal_Calc_Line line = item.calcLines.get(r-1);
        before.setNext(line.getNext());
        item.calcLines.remove(r-1);

        // Totals depend on the remaining lines, so every option column is recomputed before the
        // refresh.
        for (int i=1;i<getOptCount()+1;i++){
          item.setColumnValues(i);
        }

        // Selection moves to the row above; after removing row 1 that is the quantity row 0.
        item.dtmCalculator.fireTableRowsDeleted(r,r);
        item.dtmTotals.fireTableDataChanged();
        jtCalculator.setRowSelectionInterval(r-1,r-1);
      }
    }

	public void addRCardLine(){
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Cancelling the rate card picker leaves rateCard null, and no line is added.
        RateCard_Selector_Dialog rcsd = new RateCard_Selector_Dialog(this,null);
        Data_RateCard selection = rcsd.rateCard;
        if (selection == null){
			setCursor(Cursor.getDefaultCursor());
        	return;
        }
		// The node goes into both calcLines, which the tables index by row, and the item's
		// CALCULATOR child node.
		Project_Proposal_Calc_Line newNode = new Project_Proposal_Calc_Line(
				3, "CALCLINE", "Select RateCard Costs");
		newNode.setNodeParm("calctype", "ratecard");
		item.calcLines.add(newNode);
		item.getChildren().findFirst("CALCULATOR").addSubNode(newNode);
        // SRCRC records the rate card file name, which insertSpecs later reads back to load the
        // rate card's spec text.
        newNode.setNodeParm("SRCRC", selection.getFileName());
        newNode.setNodeParm("label", "RateCard: " + selection.toString());
        item.dtmCalculator.fireTableDataChanged();
        item.dtmTotals.fireTableDataChanged();
        // The cost selector opens at once on the model's last row index.
        launchRCardSelector(newNode,item.dtmCalculator.getRowCount()-1);
        setCursor(Cursor.getDefaultCursor());
	}



	public void addQuoteLine(){

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The line is added before a job is chosen, so it stays in the calculator even when the
		// user picks "Select a job later" or cancels. Only a chosen Job_Record_Data sets SRCJOB
		// and the label and opens the quote selector.
		Project_Proposal_Calc_Line newNode = new Project_Proposal_Calc_Line(
				3, "CALCLINE", "Select Supplier Quote");
		newNode.setNodeParm("calctype", "quote");
		item.calcLines.add(newNode);
		item.getChildren().findFirst("CALCULATOR").addSubNode(newNode);
          // Lists the project's jobs, preselecting the one equal to job (index 0 if none matches),
          // followed by the two string actions.
          Iterator pjlit = project.project_Job_List.values().iterator();
          
          ArrayList jlist = new ArrayList();
          int oj = 0;
          int cnt = 0;
          while (pjlit.hasNext()){
            Object next = pjlit.next();
            jlist.add(next);
            if (next.equals(job)) oj = cnt;
            cnt++;
          }
          String
          fullList = "Select a job from the full job list.",
          noJob = "Select a job later";
          jlist.add(fullList);
          jlist.add(noJob);
          Object[] opts = jlist.toArray();
          Object sel = JOptionPane.showInputDialog(this,"Please select the job you want to use" +
                                                   "\nor one of the other options below.",
                               "Job Selector",JOptionPane.WARNING_MESSAGE,null,
                               opts,opts[oj]);

          if (sel != null && ! sel.equals(noJob)){
            
            // The full-list path returns a job file name, empty when nothing was picked. A job not
            // yet in the project can be attached to it, which reloads the parent's job list, so
            // the parent must be a Project_Manager_Dialog here.
            if (sel.equals(fullList)){
              String jobFN = Util_Selector_Job.showJobSelector(this,"",true, true, project.getProjectName(), "");
              if (!jobFN.equals("")){

                if (project.project_Job_List.get(jobFN) == null){
                  if ( 0 == JOptionPane.showConfirmDialog(
                                this,
                                "Would you like to associate the selected job with this project for cost tracking?\n",
                                "Add Job To Project Confirmation",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE )){
                    project.addJobToProject(jobFN);
                    ( (Project_Manager_Dialog) parent ).loadJobsList();
                    }}

                // The job is loaded from its file and replaces sel, so the branch below treats it
                // like a project job.
                Job_Record_Data nj = new Job_Record_Data( jobFN, this );
                nj.load_Job_Record_From_File( jobFN );
                sel = nj;
              }}
            if (sel.getClass().equals(Job_Record_Data.class)){
              Job_Record_Data selJob = (Job_Record_Data)sel;
              newNode.setNodeParm("SRCJOB", selJob.targetname);
              newNode.setNodeParm("label", "JOB QUOTE: " + selJob.toString());

              item.dtmCalculator.fireTableDataChanged();
              item.dtmTotals.fireTableDataChanged();
              launchQuoteSelector(newNode,item.dtmCalculator.getRowCount()-1);
            }
          }

        // This refresh runs on every path, including cancel, so the new line is displayed either
        // way.
        item.dtmCalculator.fireTableDataChanged();
        item.dtmTotals.fireTableDataChanged();

		setCursor(Cursor.getDefaultCursor());
	}

  public void addPaperLine(){

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The plain node is wrapped in a PaperCalculator bound to the item's quantities and the
		// project, and the wrapper is what gets stored. insertSpecs relies on this when it casts
		// paper lines to PaperCalculator.
		Project_Proposal_Calc_Line nn = new Project_Proposal_Calc_Line(
				3, "CALCLINE", "Paper Calculation");
		nn.setNodeParm("calctype", "paper");
		PaperCalculator newNode = new PaperCalculator(nn,item.quantities,project);
		item.calcLines.add(newNode);
		item.getChildren().findFirst("CALCULATOR").addSubNode(newNode);
    item.dtmCalculator.fireTableDataChanged();
    item.dtmTotals.fireTableDataChanged();
    launchPaperCalculator(newNode,item.dtmCalculator.getRowCount()-1);
    setCursor(Cursor.getDefaultCursor());
  }

	public void addUnitLine(){
		// Unit lines are the only lines built with 8 here and the only ones drawn with the
		// unit-cost renderer.
		Project_Proposal_Calc_Line newNode = new Project_Proposal_Calc_Line(
				8, "CALCLINE", "Cost per Unit");
		newNode.setNodeParm("calctype", "unit");
		item.calcLines.add(newNode);
		item.getChildren().findFirst("CALCULATOR").addSubNode(newNode);
        item.dtmCalculator.fireTableDataChanged();
        item.dtmTotals.fireTableDataChanged();
	}

	public void addFixedLine(){
		// Fixed lines open no extra dialog; their values are typed straight into the calculator
		// table.
		Project_Proposal_Calc_Line newNode = new Project_Proposal_Calc_Line(
				3, "CALCLINE", "Fixed Amount");
		newNode.setNodeParm("calctype", "fixed");
		item.calcLines.add(newNode);
		item.getChildren().findFirst("CALCULATOR").addSubNode(newNode);
        item.dtmCalculator.fireTableDataChanged();
        item.dtmTotals.fireTableDataChanged();
	}


    /**
     * Recomputes every option column and refreshes both tables after the paper dialog's
     * constructor returns. Only data, not structure, is refreshed, so the column widths stay as
     * they are.
     */
    public void launchPaperCalculator(Project_Proposal_Calc_Line node, int row){

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      new Project_PaperCost_Dialog(this,false,node,row);
      for (int i=1;i<getOptCount()+1;i++)
        {
          item.setColumnValues(i);
        }
    	item.dtmCalculator.fireTableDataChanged();
    	item.dtmTotals.fireTableDataChanged();
      setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Opens the modal rate card cost selector for the line, then recomputes all options. It uses a
     * structure refresh, so the label column width is set again afterwards.
     */
    public void launchRCardSelector(Project_Proposal_Calc_Line node, int r){

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      new Project_RCCost_Selector_Dialog(this,true,node,r);
      for (int i=1;i<getOptCount()+1;i++)
        {
          item.setColumnValues(i);
        }
    	item.dtmCalculator.fireTableStructureChanged();
    	item.dtmTotals.fireTableStructureChanged();
      jtCalculator.getColumnModel().getColumn(0).setPreferredWidth(245);
      jtTotals.getColumnModel().getColumn(0).setPreferredWidth(245);
      setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Same sequence as launchRCardSelector, but with the supplier quote cost selector.
     */
    public void launchQuoteSelector(Project_Proposal_Calc_Line node, int r){

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      new Project_RFQCost_Selector_Dialog(this,true,node,r);
      for (int i=1;i<getOptCount()+1;i++)
        {
          item.setColumnValues(i);
        }
    	item.dtmCalculator.fireTableStructureChanged();
    	item.dtmTotals.fireTableStructureChanged();
      jtCalculator.getColumnModel().getColumn(0).setPreferredWidth(245);
      jtTotals.getColumnModel().getColumn(0).setPreferredWidth(245);
      setCursor(Cursor.getDefaultCursor());
    }



  /**
   * Convert the String Value into a formatted String from the supplied format.
   * Zero values are shown as an empty string (plus the currency symbol if requested).
   */
  private String convertToFormattedString(Object value, NumberFormat nf, boolean addCurrency)
  {
    // Null yields an empty string with no currency symbol. Otherwise the value's text is parsed to
    // a double. Zero stays empty, so blank and zero cells look alike, and the currency symbol is
    // prefixed either way when requested. With the symbol on, "1250" gives the symbol plus the
    // formatted 1250, and "0" gives the symbol alone.
    if (value == null) return "";
    String retval = "";
    double dval = P3Util.stringToDouble(value.toString());
    if(dval != 0.0)retval = nf.format(dval);
    if(addCurrency)retval = currencySymbol + retval;
    return retval;
  }

  
  /**
   * Collects spec sources: every project job, the rate card of each rate card line that has a file
   * name and reads successfully, and each paper line. It asks the user to choose when there is
   * more than one, then inserts the chosen source's spec text at the caret. With no sources
   * nothing happens.
   */
  public static void insertSpecs(Data_Project project, Data_Project.PIItem_Record item, JTextArea textArea){
    
    Object choice = null;
    ArrayList<Object> sources = new ArrayList<Object>();

    // Add jobs
    sources.addAll(project.project_Job_List.values());

    // Add rate card and paper lines from the selected proposal item
    for (int i = 0;i<item.calcLines.size();i++){
      Project_Proposal_Calc_Line line = item.calcLines.get(i);
      String ct = line.getNodeParm("calctype");
      if (ct.equals("ratecard")){
        String fn = line.getNodeParm("SRCRC");
        if (fn.length()>0){
          Data_RateCard nextRC = new Data_RateCard(fn);
          // A rate card whose file cannot be read is left out of the list.
          if (nextRC.readFile()){sources.add(nextRC);}
        }
      }
      if (ct.equals("paper")){
        PaperCalculator node = (PaperCalculator)line;
        sources.add(node);
      }
    }

    // More than one source brings up a prompt with no preselected entry. Exactly one source is
    // used without asking.
    if (sources.size() > 1){
      choice =JOptionPane.showInputDialog(
          textArea,
          "Select a source to get the \nspecifications from?",
          "Spec Source Selector",
          JOptionPane.QUESTION_MESSAGE,
          null,
          sources.toArray(),
          null);
    }else{
      if (sources.size() == 1) choice = sources.get(0);
    }


    if (choice != null){

      String
          output = "";

      if (Job_Record_Data.class.isInstance(choice)){
        Job_Record_Data sourcejob = (Job_Record_Data)choice;
        // Assortment jobs hold several spec items. The user picks one item's spec text or the
        // shipping text; cancelling leaves output empty, so an empty string is inserted.
        if (sourcejob.dataRFQMatrix.assortment){
          int rows = sourcejob.dataRFQMatrix.itm.getRowCount();
          // With zero rows nothing is offered and output stays empty.
          if (rows >=1){
            Object[] opts = new Object[rows+1];
            for ( int r = 0; r < rows; ++ r ){
              opts[r] = "Item " + (r + 1) + ": "
                + sourcejob.dataRFQMatrix.itm.getItemNameAt(r);
            }

            opts[rows] = "Shipping Information";
            Object result = JOptionPane.showInputDialog(textArea,
                "Please select which Spec Item you want\nto insert the specification text for.",
                "Spec Item Selector",JOptionPane.QUESTION_MESSAGE, null,
                opts,opts[0]);

            for ( int r = 0; r < rows; ++ r ){
                if (result != null && result.equals(opts[r])){
                  output = sourcejob.dataRFQMatrix.itm.getSpecTextAt(r);
	            }
            }
            if (result != null && result.equals(opts[rows])){
                output = JobSpecString.get_Shipping_Text(sourcejob);
            }
          }

        }else{
          // A single-item job inserts its name line, then its spec text, then its shipping text,
          // each on a new line.
          output = "Job: " + sourcejob.toString();
          output += "\n" + JobSpecString.get_Spec_Text( sourcejob );
          output += "\n" + JobSpecString.get_Shipping_Text( sourcejob );
        }
      }else{
        if (Data_RateCard.class.isInstance(choice)){
          Data_RateCard rc = (Data_RateCard)choice;
          // A rate card inserts its name line followed by its specs text.
          output = rc.toString() + "\n";
          output += rc.getSpecsText();
        }else{
          if (PaperCalculator.class.isInstance(choice)){
            PaperCalculator pc = (PaperCalculator)choice;
            output = pc.getPaperSpecs();
          }
        }
      }

      // Inserts at the current caret, so existing description text is kept around the new text.
      textArea.insert( output, textArea.getCaretPosition());
    }

  }




  /** These methods are the event listener handlers */

  void thisWindowClosing(WindowEvent e) {
    // Closing the window runs the full save path, including the empty-description prompt.
    jButtonOKActionPerformed();
  }

  /** Executes when the OK JButton is activated */
  public void jButtonOKActionPerformed() {

    // Stopping both editors first pushes any value still being typed into the table models before
    // saveScreenData reads the form.
    dtce.stopCellEditing();
    tce.stopCellEditing();
    saveScreenData();
    if (jTADescription.getText().equals("")){
      // showConfirmDialog returns 1 for No, which keeps the editor open. Yes or closing the prompt
      // lets the editor close.
      if ( 1 == JOptionPane.showConfirmDialog(
                this,
                "The Proposal Item Description is empty.\n"
                + "Are you sure you want to close the editor?\n\n",
                "Empty Spec Alert",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE )){
              return;}}
    
    // The project checks for a missing margin while the dialog is still visible, before it is
    // hidden and disposed.
    project.checkForMissingMargin(this);

    setVisible(false);
    dispose();
  }

  /** Fills an empty description with inserted specifications */
  public void checkDescription() {

    // Only an empty description is filled, and any exception from insertSpecs is swallowed.
    if (jTADescription.getText().equals("")){
        try{
          insertSpecs( project, item, jTADescription );
        }catch(Exception e){}
    }
  }
  private int getOptCount(){
  // the option count is kept by the project
    return project.getOptCount();
  }


  public void saveScreenData(){
    // TAXP and TAXI are always written together, as byte 1 or 0 from the one checkbox. SRCJOB
    // takes sourceFileName, which starts as an empty string.
    item.setValue("ITEMNAME",jTADescription.getText());
    item.setValue( "SRCJOB", sourceFileName );
    if (jCXTaxable.isSelected()) {
        item.setValue("TAXP", new Byte("1"));
        item.setValue("TAXI", new Byte("1"));
    } else {
        item.setValue("TAXP", new Byte("0"));
        item.setValue("TAXI", new Byte("0"));
    }
  }


  /**
   * Returns display strings and refills jobFileNameList with matching pairs of the row's value at
   * index 0 and the display text, at the same indexes. Index 0 is a blank entry in both lists.
   * Only rows whose value at index 18 equals "1" are included, after the job table runs its
   * background update.
   */
  public ArrayList getJobList (){
    ArrayList output = new ArrayList();
    jobFileNameList = new ArrayList();
    
    //add blank row
    output.add( "" );
    String[] sa = { "", "" };
    jobFileNameList.add( sa );
      Data_TableJobs dtj = Data_TableJobs.get_Pointer();
          dtj.runBackgroundTableUpdate();
      Iterator jobRecs=dtj.table.values().iterator();
      while (jobRecs.hasNext()){
        Data_Table_Row jobRec = (Data_Table_Row) jobRecs.next();
        if ( jobRec.getVal(18).equals("1")){
          String[] itemData = new String[2];
          itemData[0] = jobRec.getVal(0);
          itemData[1] = jobRec.getVal(2) + " - " + jobRec.getVal(3);
          output.add(itemData[1]);
	      jobFileNameList.add( itemData );
        }
      }

    return output;
  }

  
  /**
   * Modal picker for the type of a new cost line. Its components and result flag are static, so
   * every showing reuses the same buttons, and the previously chosen radio button stays selected
   * the next time.
   */
  private static class CalcRowTypeSelectorDialog extends JDialog {

    /**
     * Reset before each showing and set only by OK, so Cancel and closing the window both count as
     * no choice.
     */
    static boolean okClicked = false;

    static JButton jbOK = new JButton("Select");
    static JButton jbCancel = new JButton("Cancel");

    static ButtonGroup bgSelect = new ButtonGroup();
    
    static JRadioButton jrbQuote = new JRadioButton("Supplier Pricing");
    static JRadioButton jrbPaper = new JRadioButton("Paper Calculator");
    static JRadioButton jrbFixed = new JRadioButton("Fixed Cost");
    static JRadioButton jrbUnit = new JRadioButton("Cost per Unit");
    static JRadioButton jrbRC = new JRadioButton("RateCard Pricing");

    static JLabel jlTitle = new JLabel("Select cost calculation method below.");

    static JTextArea jtaDescQ = new JTextArea();
    static JTextArea jtaDescP = new JTextArea();
    static JTextArea jtaDescF = new JTextArea();
    static JTextArea jtaDescU = new JTextArea();
    static JTextArea jtaDescR = new JTextArea();

    static JMenuBar jmb = new JMenuBar();

    static CalcRowTypeSelectorDialog dialog = null;

    private CalcRowTypeSelectorDialog(Dialog parent){
      // Created non-modal, then made modal and shown at the end of this constructor, so
      // construction blocks until OK or Cancel hides it.
      super(parent,false);

      super.setJMenuBar(jmb);
      jmb.setBackground(Global.colorMenuBar);
      jmb.add(Box.createHorizontalGlue());

      jrbFixed.setHorizontalTextPosition(SwingConstants.LEFT);
      jrbFixed.setHorizontalAlignment(SwingConstants.RIGHT);
  
      jrbUnit.setHorizontalTextPosition(SwingConstants.LEFT);
      jrbUnit.setHorizontalAlignment(SwingConstants.RIGHT);

      jrbQuote.setHorizontalTextPosition(SwingConstants.LEFT);
      jrbQuote.setHorizontalAlignment(SwingConstants.RIGHT);

      jrbPaper.setHorizontalTextPosition(SwingConstants.LEFT);
      jrbPaper.setHorizontalAlignment(SwingConstants.RIGHT);

      jrbRC.setHorizontalTextPosition(SwingConstants.LEFT);
      jrbRC.setHorizontalAlignment(SwingConstants.RIGHT);


      // One ButtonGroup keeps at most one type selected, so at most one of the checks in
      // showCalcRowTypeSelectorDialog matches.
      bgSelect.add(jrbQuote);
      bgSelect.add(jrbPaper);
      bgSelect.add(jrbFixed);
      bgSelect.add(jrbUnit);
      bgSelect.add(jrbRC);

      jbCancel.addActionListener( new ActionListener (){
      public void actionPerformed(ActionEvent e){
        jbCancelActionPerformed();
      }});

      jbOK.addActionListener( new ActionListener (){
      public void actionPerformed(ActionEvent e){
        jbOKActionPerformed();
      }});

  	  // OK and Cancel sit on the dialog's menu bar rather than in the content pane.
  	  Global.p3init( jbCancel, jmb, true, Global.D12B, 90, 20, 105, 240 );
  	  Global.p3init( jbOK, jmb, true, Global.D12B, 90, 20,  5, 240 );
      Global.p3init( jlTitle, super.getContentPane(), true, Global.D12B, 390, 20, 5, 5 );
      Global.p3init( jtaDescQ, super.getContentPane(), true, Global.D10P, 350, 50,  160, 45 );
      Global.p3init( jtaDescF, super.getContentPane(), true, Global.D10P, 350, 50,  160, 85 );
      Global.p3init( jtaDescU, super.getContentPane(), true, Global.D10P, 350, 50,  160, 125 );
      Global.p3init( jtaDescR, super.getContentPane(), true, Global.D10P, 350, 50,  160, 165);
      Global.p3init( jtaDescP, super.getContentPane(), true, Global.D10P, 350, 50,  160, 205 );
      Global.p3init( jrbQuote, super.getContentPane(), true, Global.D12B, 150, 20,   5, 45 );
      Global.p3init( jrbFixed, super.getContentPane(), true,  Global.D12B, 150, 20,   5, 85 );
      Global.p3init( jrbUnit, super.getContentPane(), true,  Global.D12B, 150, 20,   5, 125 );
      Global.p3init( jrbRC, super.getContentPane(), true,  Global.D12B, 150, 20,   5, 165 );
      Global.p3init( jrbPaper, super.getContentPane(), true, Global.D12B, 150, 20,   5, 205 );
      jtaDescF.setWrapStyleWord(true);
      jtaDescF.setLineWrap(true);
      jtaDescF.setOpaque(false);
      jtaDescF.setText("Collects a single cost value for each option column");
      jtaDescU.setWrapStyleWord(true);
      jtaDescU.setLineWrap(true);
      jtaDescU.setOpaque(false);
      jtaDescU.setText("Collects a unit cost value for each option column "
                        + "and multiplies it by the unit quantity for that column.");
      jtaDescQ.setWrapStyleWord(true);
      jtaDescQ.setLineWrap(true);
      jtaDescQ.setOpaque(false);
      jtaDescQ.setText("Allows you to select cost/quantity figures from a supplier job quote.");
      jtaDescP.setWrapStyleWord(true);
      jtaDescP.setLineWrap(true);
      jtaDescP.setOpaque(false);
      jtaDescP.setText("Determines costs based on paper requirements, paper costs and quantities for each option column.");

      jtaDescR.setWrapStyleWord(true);
      jtaDescR.setLineWrap(true);
      jtaDescR.setOpaque(false);
      jtaDescR.setText("Allows you to select cost/quantity figures from a RateCard quote.");
      // The rate card option can be picked only by rate card users.
      jrbRC.setEnabled(Data_User_Settings.get_Pointer().isRateCardUser());

      super.getContentPane().setLayout( null );
      super.setTitle("Cost Calculation Line Type Selector");
      super.setSize( 530, 300 );
      super.setResizable( false );
      super.setLocationRelativeTo( parent );
      super.setModal(true);
      super.setVisible(true);

    }

    /**
     * Returns 0 for fixed, 1 for unit, 2 for quote, 3 for paper and 4 for rate card. It returns -1
     * when cancelled or when OK is pressed with nothing selected.
     */
    public static int showCalcRowTypeSelectorDialog(Dialog parent){
      okClicked = false;
      int retval=-1;

      // Blocks until the dialog is hidden, so the radio state read below is the user's final
      // choice.
      dialog = new CalcRowTypeSelectorDialog(parent);

      if (okClicked) {
        if (jrbFixed.isSelected()){retval = 0;}
        if (jrbUnit.isSelected()){retval = 1;}
        if (jrbQuote.isSelected()){retval = 2;}
        if (jrbPaper.isSelected()){retval = 3;}
        if (jrbRC.isSelected()){retval = 4;}
      }

      return retval ;
    }


    /**
     * Hiding ends the modal wait in the constructor; okClicked stays false, so the caller gets -1.
     */
    public void jbCancelActionPerformed(){
      setVisible(false);
      setModal(false);
    }
    public void jbOKActionPerformed(){
      // Set before hiding, so the caller sees it as soon as the blocked constructor returns.
      okClicked = true;
      setVisible(false);
      setModal(false);
    }
  }

  
}
