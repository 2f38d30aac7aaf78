/*
 * Builds a Swing panel for comparing suppliers' bids on one job. Action buttons, a bids-due label
 * and an implied-quantity field sit above a tabbed pane with one tab per item (multi-item jobs) or
 * per version, and each tab pairs a sortable table with two charts. loadJobData fills the shared
 * supLabels array (one label per bidder plus two summary labels) before creating the tabs, because
 * each BidComparisonTable model takes its row count from it. Editing the implied quantity stores
 * it in the job record and calls fireDataChanged, which refreshes every tab. Table rows are mapped
 * back to bidder indexes through each model's sortkeys list.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

//------------------------------------------------------------------------------
public class Job_Panel_Compare_Bids extends JPanel {

  /**
   * Shared settings object that supplies the fonts and the enterprise record checked in
   * adjustForEnterpriseRights.
   */
  Data_User_Settings  user = Data_User_Settings.get_Pointer();
  /**
   * Taken from the dialog in the constructor. It supplies the bidder list, the RFQ matrix and the
   * job record that every table and chart reads.
   */
  Job_Record_Data job;
  Job_Record_Master_Dialog  jrmd;

  JButton jBReport = new JButton("Bidding Report");
  JButton jBBCRpt  = new JButton("Bid Comparison Report");
  JButton jBAward  = new JButton(" Award Job ");
  JButton jBRemind = new JButton("Send Reminder");
  JButton jBUpdate = new JButton("Update Prices");

  JLabel  jLSealed = new JLabel("",JLabel.LEFT);
  JLabel  jLImpPrice    = new JLabel("Implied Price Calculator (enter quantity)", JLabel.RIGHT);

  /**
   * Its text is passed to every cost lookup, and its numeric value labels the last table column.
   */
  Util_Quantity_Field jTFImpliedQty = new Util_Quantity_Field(0, 12);

  JTabbedPane jTPGrids;
  
  /**
   * Bidder labels followed by "Average Bid" and "Saving Opportunity". Its length is the row count
   * of every table model, and it stays empty until loadJobData runs.
   */
  String[] supLabels = new String[0];

  //----------------------------------------------------------------------------
  public Job_Panel_Compare_Bids(Job_Record_Master_Dialog iJrmd ) {

    // A null layout means every child is placed by explicit coordinates through p3init, and
    // resizeComponents re-anchors the right-hand controls.
    super(null);
    jrmd    = iJrmd;
    job= jrmd.job;

    // The selected-tab colour key is set just around the creation of the tabbed pane and then
    // switched to colorSearch for anything built afterwards.
    UIManager.put("TabbedPane.selected", Global.colorSelected);
    jTPGrids = new JTabbedPane();
    UIManager.put("TabbedPane.selected", Global.colorSearch);
    jTPGrids.setForeground(Color.BLACK);

    jBBCRpt .setMargin(Global.MARGINS0);
    jBReport.setMargin(Global.MARGINS0);
    jBAward .setMargin(Global.MARGINS0);
    jBRemind.setMargin(Global.MARGINS0);
    jBUpdate.setMargin(Global.MARGINS0);

    Global.p3init(jBReport, this, true, user.getFontBold(), 150,25,  5, 5);
    Global.p3init(jBBCRpt,  this, true, user.getFontBold(), 150,25,160, 5);
    Global.p3init(jBAward,  this, true, user.getFontBold(), 150,25,315, 5);
    Global.p3init(jBRemind, this, true, user.getFontBold(), 150,25,470, 5);
    Global.p3init(jBUpdate, this, true, user.getFontBold(), 155,25,625, 5);

    jBRemind.setToolTipText("Send reminder to selected supplier");
    jBUpdate.setToolTipText("Get on-line price updates for this job");
    jBAward .setToolTipText("Award job to selected supplier");

    Global.p3init(jLSealed, this, true, user.getFontBold(), 300, 20,  5, 35);
    Global.p3init(jLImpPrice,    this, true, user.getFontBold(), 300, 20,400, 35);
    Global.p3init(jTFImpliedQty, this, true, user.getFontBold(), 70, 20,705, 35); 

    Global.p3init(jTPGrids, this, true, Global.D12B, 785, 490, 5, 55);
    
    jLImpPrice.setForeground(Global.colorSearchText);
    jLSealed.setForeground(Global.colorSearchText);
    super.setBackground( Global.colorSearch );

    // Receives -1 when no tab or no bidder row is selected.
    jBAward.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // get the selected supplier
        jrmd.awardJob( getSelectedSupplierIndex() );
      }
    });

    jBReport.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jrmd.showReportPreview( 2201 , -2 );
      }
    });

    jBBCRpt.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jrmd.showReportPreview( 2202 , -2 );
      }
    });

    jBRemind.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // Uses the bidder index of the selected row, or -1 when none is selected or a summary row
        // is selected.
        jrmd.showReportPreview( 2003, getSelectedSupplierIndex() );
      }
    });

    jBUpdate.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jrmd.fetchPrices();
      }
    });

    // Runs before the document listener is attached, so the setValue inside loadJobData does not
    // write the quantity back or trigger a refresh.
    loadJobData();

    // Every edit, including each keystroke, writes the text to the job record and refreshes all
    // tabs.
    jTFImpliedQty.getDocument().addDocumentListener(new DocumentListener (){
      public void changedUpdate(DocumentEvent e){
        jTextField_Implied_QtyChangedUpdate();
      }
      public void insertUpdate(DocumentEvent e){
        jTextField_Implied_QtyChangedUpdate();
      }
      public void removeUpdate(DocumentEvent e){
        jTextField_Implied_QtyChangedUpdate();
      }
    });

    jTFImpliedQty.addFocusListener(new FocusListener(){
      public void focusGained(FocusEvent e){
        jTFImpliedQty.setToEdit();
      }
      public void focusLost(FocusEvent e){
        jTFImpliedQty.setToDisplay();
      }
    });

    // Keeps the tabs filling the panel and the quantity controls pinned to the right edge when the
    // panel is resized.
    super.addComponentListener( new ComponentListener(){
      public void componentHidden( ComponentEvent i_e ){}
      public void componentShown( ComponentEvent i_e ){}
      public void componentMoved( ComponentEvent i_e ){}
      public void componentResized( ComponentEvent i_e ){
        resizeComponents();
      }
    });

    adjustForEnterpriseRights();
    resizeComponents();

  }
  
  private void resizeComponents()
  {
    // Example: an 800x600 panel gives tabs of 790x540, the label at x=420 and the quantity field
    // at x=725.
    Dimension pSize = super.getSize();
    jTPGrids     .setSize( pSize.width-10, pSize.height - 60 );
    jLImpPrice   .setLocation( pSize.width - 380, 35 );
    jTFImpliedQty.setLocation( pSize.width - 75, 35 );
  }
  
  // Shows or hides the data components; when hidden, a notice
  // tells the user they are not authorized to view the data.
  // ----------------------------------------------------------------------------
  public void setComponentsVisible(boolean iVisible)
  {
    // Only a false call adds the notice label; a true call just sets the listed components visible
    // again.
    if ( !iVisible )
    {
      JLabel advice = new JLabel("You are not authorized to view this data.");
      advice.setForeground(Global.colorSearchText);
      Global.p3init(advice, this, true, Global.D14B, 500, 25, 5, 5);
    }
    jLSealed     .setVisible(iVisible);
    jTPGrids     .setVisible(iVisible);
    jLImpPrice   .setVisible(iVisible);
    jTFImpliedQty.setVisible(iVisible);
    jBAward      .setVisible(iVisible);
    jBBCRpt      .setVisible(iVisible);
    jBRemind     .setVisible(iVisible);
    jBReport     .setVisible(iVisible);
    jBUpdate     .setVisible(iVisible);
  }


  //----------------------------------------------------------------------------
  public void loadJobData()
  {
    // The quantity comes from the IMPLQNT field of the job record.
    jTFImpliedQty.setValue( job.job_Record.getStringValue("IMPLQNT") );
    jLSealed.setText( job.dataRFQMatrix.getBidsDueString() );

    // Example: with 3 bidders the array has length 5, and indexes 3 and 4 hold the average and
    // savings labels.
    int supCount = job.bidder_List.size();
    supLabels = new String[supCount+2];
    supLabels[supCount  ] = "Average Bid";
      supLabels[supCount+1] = "Saving Opportunity (Average - Lowest Bid)";
    for( int i=0; i<supCount; i++ )
    {
      Data_RFQ_Bid rec = (Data_RFQ_Bid) job.bidder_List.get(i);

      String slbl = "";
      // Bidders whose BDAWARD byte is 1 get the winner prefix before their name and email.
      if( rec.getbyteValue("BDAWARD") == 1 )
        slbl = "WINNER - ";
      slbl+=rec.getStringValue("BDNAME") + " - " + rec.getStringValue("BDEMAIL");
      supLabels[i] = slbl;
    }

    // Old tabs are dropped, and each new GridComparisonPanel builds its model from the supLabels
    // just filled.
    jTPGrids.removeAll();
    // Multi-item jobs get one tab per item row, titled with the item name cut to 25 characters.
    // Any tab whose construction throws is left out.
    if( job.dataRFQMatrix.isMultiItem() ) {
      for( int i=0; i<job.dataRFQMatrix.itm.getRowCount(); i++ ) {
        try {
          jTPGrids.insertTab("Item " + (i+1) + ": " + P3Util.trimToMax(job.dataRFQMatrix.itm.getRowAt(i).getValue1stSubNode("Name"), 25), null,
              new GridComparisonPanel(i),"",i);
        }
        catch( Exception e ) {}
      }
    }
    else {
      // With no version rows, a single tab with index 0 is still created.
      if( job.dataRFQMatrix.vtm.getRowCount() == 0 )
        try {
          jTPGrids.insertTab("Bid Information",null,new GridComparisonPanel(0),"",0);
        }
        catch( Exception e ) {}
      else {
        for( int i=0; i<job.dataRFQMatrix.vtm.getRowCount(); i++ )
          try {
            jTPGrids.insertTab("Version " + (i+1) + ": " + P3Util.trimToMax( job.dataRFQMatrix.vtm.getValueAt(i,0).toString(), 25), null,
                new GridComparisonPanel(i),"",i);
          }
          catch( Exception e ) {}
      }
    }
  }


  /*
   * Display send buttons based on security.
   */
  // ----------------------------------------------------------------------------
  private void adjustForEnterpriseRights()
  {
    // The reminder button needs the SendRFQs right, and the award button needs the CanAward right.
    ParseXML userRec    = user.getMyEnterpriseRecord();
    boolean  vis        = Data_Network.hasRight( userRec, "SendRFQs"  );
    jBRemind.setVisible( vis );
    vis = Data_Network.hasRight( userRec, "CanAward"  );
    jBAward .setVisible( vis );
  }

  // ----------------------------------------------------------------------------
  public int getSelectedSupplierIndex()
  {
    Component c = jTPGrids.getSelectedComponent();
    // A null selection means the pane has no tabs.
    if( c == null )return -1;

    GridComparisonPanel gcp = (GridComparisonPanel)c;

    int sel = gcp.jTCompTable.getSelectedRow();
    // The view row is checked against the bidder count because the two summary rows normally sort
    // last.
    if( sel == -1 || sel >= job.bidder_List.size() ) return -1;

    // Converts the view row to a bidder index. Example: with sortkeys [2,0,1,3,4], selecting row 0
    // returns bidder 2.
    int realrow = ((Integer) gcp.table.sortkeys.get(sel)).intValue();
    return realrow;
  }

  //----------------------------------------------------------------------------
  public void jButton_DetailsMouseClicked()
  {
    int sel = getSelectedSupplierIndex();
    if( sel != -1 && sel < job.bidder_List.size() )
    {
      // After the dialog call returns, the dialog is disposed. Each bidder matrix then recomputes
      // its implied-price values, and the field is reloaded from IMPLQNT before the tabs are
      // refreshed.
      Job_Record_Bid_Dialog dialog = new Job_Record_Bid_Dialog( jrmd, sel, job );
      dialog.dispose();
      
      // make sure we get fresh calculations based on possible changes made in the dialog
      //------------------------------------------------------------------------
      for( int bm=0; bm<job.bidder_List.size(); bm++ ) {
        Data_RFQ_Matrix nextMatrix = (Data_RFQ_Matrix) job.getBidderMatrix(bm);
        if( nextMatrix != null )
          nextMatrix.recalculateIPCValues();
      }
      jTFImpliedQty.setValue( job.job_Record.getStringValue("IMPLQNT") );
      
      fireDataChanged();
      return;
    }
    // Reached when no row is selected or a summary row is selected.
    JOptionPane.showMessageDialog( this, "You need to select a bidder before you can view it.",
      "No Bidder Selected", JOptionPane.ERROR_MESSAGE );
  }


  //----------------------------------------------------------------------------
  public void clickedBidTableAction( MouseEvent e )
  {
    // Single clicks only select a row; a double click opens the bidder dialog.
    if( e.getClickCount() > 1 )
      jButton_DetailsMouseClicked();
  }

  //----------------------------------------------------------------------------
  public void turnOffEditingActions()
  {
    // Moves the reminder button to the top-left position and hides the award and update buttons,
    // whatever the enterprise rights showed earlier.
    jBRemind.setLocation( new Point(5,5) );
    jBAward.setVisible( false );
    jBUpdate.setVisible( false );
  }


  //----------------------------------------------------------------------------
  public void fireDataChanged()
  {
    // Every tab holds a GridComparisonPanel, because loadJobData inserts only those. The last
    // column's header text depends on the implied quantity, and fireTableDataChanged does not
    // rebuild header values, so the header is copied from the model by hand.
    for(int i=0;i<jTPGrids.getTabCount();i++)
    {
      GridComparisonPanel gcp = (GridComparisonPanel)jTPGrids.getComponentAt(i);
      TableColumnModel tcm  =  gcp.jTCompTable.getColumnModel();
      String str = gcp.table.getColumnName(tcm.getColumnCount()-1);
      tcm.getColumn(tcm.getColumnCount()-1).setHeaderValue( str );
      gcp.table.fireTableDataChanged();
      gcp.jTCompTable.repaint();
      gcp.chart1.fireDataChanged();
      gcp.chart1.repaint();
      gcp.chart2.fireDataChanged();
      gcp.chart2.repaint();
    }
  }

  //----------------------------------------------------------------------------
  public void jTextField_Implied_QtyChangedUpdate()
  {
    // The raw text is stored as typed, not a parsed number.
    job.job_Record.setValue("IMPLQNT", jTFImpliedQty.getText());
    fireDataChanged();
  }


  //------------------------------------------------------------------------------
  public class GridComparisonPanel extends JPanel
  {
    JScrollPane  jSPCompTable  = new JScrollPane();
    JTable       jTCompTable   = new JTable();
    ChartComp    chart1        = null;
    ChartComp    chart2        = null;

    /**
     * Model for jTCompTable. Both the renderer and getSelectedSupplierIndex read its sortkeys.
     */
    BidComparisonTable table   = null;

    JLabel       jLRespField = new JLabel("Comparing responses for", JLabel.RIGHT);
    JComboBox    jCBResponseField =  new JComboBox();

    String[]     sATableDispOpt = { "Total Cost"   , "Cost per Unit" , "Cost per 1000" };
    JComboBox    jCBTableDispOpt = new JComboBox( sATableDispOpt );
    JLabel       jLTableDispOpt = new JLabel("Display Cost in table as ", JLabel.RIGHT);

    /**
     * Model column last chosen by a header click. Clicking the same column again is ignored, so a
     * sort is never reversed.
     */
    int currentSortColumn = 0;

    DataCellRenderer dataCellRenderer;
    /**
     * Column 0 values are Color objects. This renderer paints the cell in that colour and shows no
     * text, because setValue never passes the value on.
     */
    DefaultTableCellRenderer colorRenderer = new DefaultTableCellRenderer(){
      public void setValue(Object color){
        setBackground((Color)color);
      }
    };


    //----------------------------------------------------------------------------
    private GridComparisonPanel(int index)
    {
      super( null, true );

      // The renderer and the model both take the tab's item or version index, and the renderer
      // starts on field 0.
      dataCellRenderer = new DataCellRenderer(index,0);
      table = new BidComparisonTable( index );
      jTCompTable.setModel( table );

      jTCompTable.addMouseListener( new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          clickedBidTableAction(e);
        }
      });

      chart1         = new ChartComp(0, "Cost vs Quantity",job, index, 0);
      chart2         = new ChartComp(1, "Cost per Unit vs Quantity",job, index, 0);

      Global.p3init(jLRespField      , this, true, Global.D11P, 150, 20,  5, 5);
      Global.p3init(jCBResponseField , this, true, Global.D11B, 300, 20,160, 5);
      Global.p3init(jLTableDispOpt   , this, true, Global.D11P, 190, 20,465, 5);
      Global.p3init(jCBTableDispOpt  , this, true, Global.D11B, 120, 20,660, 5);
      Global.p3init(jSPCompTable     , this, true, Global.D10P, 780,150,    5, 30);
      Global.p3init(chart1           , this, true, Global.D10P, 380,280,    5,182);
      Global.p3init(chart2           , this, true, Global.D10P, 380,280,  390,182);

      super.setBackground(Global.colorSelected);

      jSPCompTable.setFont( Global.D12B );
      jSPCompTable.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
      jSPCompTable.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
      jSPCompTable.getViewport().add( jTCompTable );
      jTCompTable.setFont( user.getFontRegular() );
      jTCompTable.setRowHeight(20);

      // The combo items are the ResponseField nodes themselves, so refreshDisplay can cast the
      // selected item back to ParseXML.
      jCBResponseField.setModel( new DefaultComboBoxModel(table.fields.findOccurancesOf("ResponseField", new ArrayList()).toArray()) );
      jCBResponseField.setEditable( false );
      // Set before the listener is attached, so no refresh happens yet. With no response fields,
      // index 0 is out of range, this call throws, and loadJobData's catch leaves the tab out.
      jCBResponseField.setSelectedIndex( table.selectedResponseField );
      jCBResponseField.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e){
          refreshDisplay();
        }
      });
      // Option indexes 0, 1 and 2 become the model's convertCostTo, which stays -1 until an option
      // is chosen. When refreshDisplay changes the option, this listener copies it into the model.
      jCBTableDispOpt.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e){
          table.convertCostTo = jCBTableDispOpt.getSelectedIndex();
          table.fireTableDataChanged();
        }
      });
      jCBTableDispOpt.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e){
          table.fireTableDataChanged();
        }
      });
      jTCompTable.getTableHeader().addMouseListener( new MouseAdapter(){
        public void mouseClicked( MouseEvent e )
        {
          TableColumnModel columnModel = jTCompTable.getColumnModel();
          int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
          // The view column is converted to a model column so that sorting still works after the
          // user reorders columns.
          int column     = jTCompTable.convertColumnIndexToModel( viewColumn );
          if( e.getClickCount() == 1 && column != -1 && column != currentSortColumn )
          {
            table.setSort(column);
            table.fireTableDataChanged();
            currentSortColumn = column;
          }
        }
      });

      super.addComponentListener( new ComponentListener(){
        public void componentHidden( ComponentEvent i_e ){}
        public void componentShown( ComponentEvent i_e ){}
        public void componentMoved( ComponentEvent i_e ){}
        public void componentResized( ComponentEvent i_e ){
          resizeMyComponents();
        }
      });

      jTCompTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      dataCellRenderer.setField( jCBResponseField.getSelectedIndex() );
      TableColumnModel tcm = jTCompTable.getColumnModel();

      int tcc = jTCompTable.getColumnCount();
      // Leaves the supplier column whatever width the fixed columns do not use; tcc-4 is the
      // number of quantity columns. Example: with a 780-wide scroll pane and 7 columns,
      // 780-10-120-80-180-25 = 365.
      int supwidth = jSPCompTable.getWidth() - 10 - 120 - 80 - 60*(tcc-4) - 25;

      // Column 0 is the colour swatch, 1 the supplier, 2 the response, the last the IPC, and those
      // between are quantities. Every column except the swatch uses the data renderer.
      for( int i=0; i<table.getColumnCount(); i++ )
        if( i==0 )
        {
          tcm.getColumn(i).setPreferredWidth( 10 );
          tcm.getColumn(i).setCellRenderer(  colorRenderer );
        }
        else
          if( i==1 )
          {
            tcm.getColumn(i).setPreferredWidth( supwidth );
            tcm.getColumn(i).setCellRenderer( dataCellRenderer );
          }
        else
          if( i==2 )
        {
            tcm.getColumn(i).setPreferredWidth( 120 );
            tcm.getColumn(i).setCellRenderer( dataCellRenderer );
        }
        else
          if( i==tcc-1 )
        {
            tcm.getColumn(i).setPreferredWidth( 80 );
            tcm.getColumn(i).setCellRenderer( dataCellRenderer );
        }
        else
        {
          tcm.getColumn(i).setPreferredWidth( 60 );
          tcm.getColumn(i).setCellRenderer( dataCellRenderer );
        }

      // The first refresh sets the field, chart visibility and cost option for the initial combo
      // selection.
      refreshDisplay();
      resizeMyComponents();

    }

    // ----------------------------------------------------------------------------
    private void resizeMyComponents()
    {
      Dimension mySize = getSize();
      jLTableDispOpt.setLocation( mySize.width - 320, 5 );
      jCBTableDispOpt.setLocation( mySize.width - 125, 5 );
      // The table takes the height above the charts, which sit 285 pixels up from the bottom.
      jSPCompTable   .setSize( mySize.width - 10, mySize.height - 320 );
      // Centres the pair of charts. Example: a width of 795 gives space 10, so the charts sit at
      // x=10 and x=395.
      int space = (mySize.width - (395+380))/2;
      chart1         .setLocation( space, mySize.height - 285 );
      chart2         .setLocation( space + 385, mySize.height - 285 );
    }

    // ----------------------------------------------------------------------------
    private void refreshDisplay()
    {
      // refresh the chart
      // ------------------------------------------------------------------------
      int sel = jCBResponseField.getSelectedIndex();

      table.setField(sel);
      dataCellRenderer.setField(sel);
      table.fireTableDataChanged();

      // Stays empty when nothing is selected or the lookup fails, which hides the charts.
      String type = "";
      try {
        type = ((ParseXML)jCBResponseField.getSelectedItem()).getNodeParm("Type");
      }
      catch(Exception e) {}

      // The charts and the cost-display option are shown only for the three cost field types.
      boolean vis = ( type.equals("Cost")
          || type.equals("Cost per Unit") || type.equals("Cost per 1000") );

      chart1.setVisible( vis );
      chart2.setVisible( vis );

      chart1.setFieldIndex( sel );
      chart2.setFieldIndex( sel );

      jCBTableDispOpt.setVisible( vis );
      jLTableDispOpt .setVisible( vis );

      // The display option follows the field's own cost type, for example Cost per Unit selects
      // option 1.
      if( vis ) {
        if( type.equals("Cost"         ) ) jCBTableDispOpt.setSelectedIndex(0);
        if( type.equals("Cost per Unit") ) jCBTableDispOpt.setSelectedIndex(1);
        if( type.equals("Cost per 1000") ) jCBTableDispOpt.setSelectedIndex(2);
      }
    }

    /**
     * This class renders all the value cells in the bid comparison tables
     * with color-coding and special justification as appropriate
     */
    // ----------------------------------------------------------------------------
    private class DataCellRenderer extends DefaultTableCellRenderer {

      /**
       * fieldIndex follows the combo selection, and versionIndex is the tab index.
       */
      int fieldIndex   = 0;
      int versionIndex = 0;

      // ----------------------------------------------------------------------------
      public DataCellRenderer(int v, int f) {
        versionIndex = v;
        setField(f);
      }

      // ----------------------------------------------------------------------------
      private void setField( int f )
      {
        // Numeric fields for this version are right-aligned, and all others are left-aligned.
        fieldIndex = f;
        if( job.dataRFQMatrix.isNumericField(versionIndex,f) )
          this.setHorizontalAlignment( JLabel.RIGHT );
        else
          this.setHorizontalAlignment( JLabel.LEFT );
      }


      // ----------------------------------------------------------------------------
      public Component getTableCellRendererComponent(JTable intable, Object value,
          boolean isSelected, boolean hasFocus, int row, int col)
      {
        // One renderer instance paints every cell, so the background and tooltip are reset first;
        // otherwise a manual-entry highlight would carry into later cells.
        super.setBackground( Color.white );
        super.setToolTipText(null);
        Component c = super.getTableCellRendererComponent( intable ,value,isSelected,hasFocus,row,col );

        // The colour and tooltip depend on the bidder behind the view row, not on the row's
        // position.
        int realrow = ( (Integer)table.sortkeys.get(row)).intValue();
        // Bidder rows only; the average and savings rows are painted in the unselected colour.
        if( realrow < table.getRowCount()-2 )
        {
          // Only quantity columns are checked, and col-3 is the quantity index. Example: column 4
          // checks quantity 1.
          if( col > 2 && col < table.getColumnCount()-1 )
          {
            Data_RFQ_Matrix nextMatrix = (Data_RFQ_Matrix) job.getBidderMatrix( realrow );
            String mei = "";
            if( nextMatrix != null )
              mei = nextMatrix.getManualEntryInfo(versionIndex, col-3, fieldIndex);
            // A non-empty manual-entry note becomes the tooltip and marks the cell with the
            // manual-bid colours.
            if( !mei.equals("") )
            {
              super.setToolTipText( mei );
              if( isSelected )
                super.setBackground( Global.colorManualBidSelected );
              else
                super.setBackground( Global.colorManualBid );
            }
          }
        }
        else
        {
          super.setBackground( Global.colorUnselected );
        }
        return c;
      }
    }

  } // end of class GridComparisonPanel


  /**
   * This is the comparison table.
   */
  //----------------------------------------------------------------------------
  public class BidComparisonTable extends AbstractTableModel
  {
    /**
     * Item or version index of the tab; it is used in every matrix lookup and ipcValues key.
     */
    int index = 0;
    int selectedResponseField = 0;
    int colCount = 0;
    int fieldCount = 0;
    /**
     * Indexed by response field and by row in supLabels. Summary rows and bidders without a matrix
     * keep 0.
     */
    double[][] slopes;
    double[][] intercepts;
    ParseXML quantities = new ParseXML("Quantities");
    ParseXML fields     = new ParseXML("ResponseFields");

    /**
     * Maps each view row to a model row. It is built lazily by setSort, and the summary rows come
     * last under normal keys.
     */
    ArrayList sortkeys  = null;

    int convertCostTo = -1;

    // ----------------------------------------------------------------------------
    public BidComparisonTable( int inindex )
    {
      index = inindex;

      //------------------------------------------------------------------------
      quantities.setChildren( job.dataRFQMatrix.getNodes().getChildren().getFirstSubNode("Quantities").getChildren() );
      // Starts from the job-wide quantities and fields. Assortment jobs then replace them with the
      // item's own lists, or null when the item has none.
      fields.setChildren    ( job.dataRFQMatrix.getNodes().getChildren().getFirstSubNode("ResponseFields").getChildren() );

      if( job.dataRFQMatrix.assortment )
      {
        ParseXML item = job.dataRFQMatrix.getNodes().getChildren().getFirstSubNode("Items").getNthSubNode("Item",index);
        if( item.getFirstSubNode("Quantities").hasChildren() )
          quantities.setChildren( item.getFirstSubNode("Quantities").getChildren() );
        else
          quantities.setChildren( null );
        if( item.getFirstSubNode("ResponseFields").hasChildren() )
          fields.setChildren( item.getFirstSubNode("ResponseFields").getChildren() );
        else
          fields.setChildren( null );
      }
      // Adds the swatch, supplier, response and IPC columns. Example: 3 quantities give 7 columns,
      // with quantities at 3 to 5 and IPC at 6.
      colCount   = quantities.getSubNodeCount( "Quantity"      ) + 4;
      fieldCount = fields.getSubNodeCount    ( "ResponseField" );

      // ------------------------------------------------------------------------
      slopes     = new double[fieldCount][supLabels.length];
      intercepts = new double[fieldCount][supLabels.length];
      // Loops over bidders only, with keys such as "v0f2slope" for tab 0, field 2.
      for( int f=0;f<fieldCount;f++)
        for( int s=0;s<supLabels.length-2;s++)
        {
          Data_RFQ_Matrix nextMatrix = (Data_RFQ_Matrix) job.getBidderMatrix( s );
          if( nextMatrix != null )
          {
            Object obj = nextMatrix.ipcValues.get("v" + index + "f" + f + "slope");
            if( obj != null )
              slopes[f][s] = ((Double)obj).doubleValue();
            else
              slopes[f][s] = 0.0;
            obj = nextMatrix.ipcValues.get("v" + index + "f" + f + "intercept");
            if( obj != null )
              intercepts[f][s] = ((Double)obj).doubleValue();
            else
              intercepts[f][s] = 0.0;
          }
        }

    }

    // ----------------------------------------------------------------------------
    public void setField(int field)
    {
      this.selectedResponseField = field;
    }

    // ----------------------------------------------------------------------------
    public String getColumnName(int col)
    {
      if( col == 0 ) return "";
      if( col == 1 ) return "Supplier";
      if( col == 2 ) return "Response";

      // The last column header shows "IPC:" plus the formatted quantity, or just "IPC:" when the
      // quantity is not positive.
      if( col == getColumnCount()-1 ) {
        int ipcq = jTFImpliedQty.getValue();
        String str = "IPC: ";
        if( ipcq > 0 ) str = "IPC: " + Global.quantityFormat.format( ipcq );
        return str;
      }

      // Quantity columns take their header from the matching Quantity node's value.
      return quantities.getNthSubNode("Quantity",col-3).dataValue;
    }

    // ----------------------------------------------------------------------------
    public void setSort(int col)
    {
      // Builds string keys sorted by the TreeMap, with the bidder index appended so equal keys
      // stay distinct. Example: labels "B - x" and "A - y" sorted on column 1 give the keys "B -
      // x0" and "A - y1", and the order [1,0,2,3].
      TreeMap tm = new TreeMap();
      if( col <0 || col >= getColumnCount() )
        return;
      for( int i=0; i<supLabels.length-2; i++ )
      {
        String key="";
        if( col == 0 )
          key += supLabels[i];
        else
          if( col == 1 )
          key += supLabels[i];
          else
            if( col == 2 )
          {
              // A bidder with no bid record keeps only its index as the key.
              Data_RFQ_Bid nextBid = (Data_RFQ_Bid) job.bidder_List.get( i );
            if( nextBid != null )
                key += nextBid.getResponseStatus();
          }
          else
          {
             Data_RFQ_Matrix nextMatrix = (Data_RFQ_Matrix) job.getBidderMatrix( i );
             if( nextMatrix != null )
               key += nextMatrix.getBidSortKey(index, col-3, selectedResponseField, jTFImpliedQty.getText() );
          }
        key += i;
        tm.put(key,i);
      }
      // The summary rows get keys that sort after most bidder keys, with the average before the
      // savings row.
      tm.put("zzzzzzzzzzzzzzzA",supLabels.length-2);
      tm.put("zzzzzzzzzzzzzzzB",supLabels.length-1);
      sortkeys = new ArrayList(tm.values());
    }

    //----------------------------------------------------------------------------
    public Object getValueAt(int row, int col)
    {
      return getValueAt(row,col,selectedResponseField);
    }

    // ----------------------------------------------------------------------------
    public Object getValueAt(int row, int col, int field)
    {
      // The first lookup sorts on column 3, the first quantity column when one exists.
      if( sortkeys == null )setSort(3);

      int realrow = getRealRow( row );

      if( col == 0 )
      {
        // Summary rows get the unselected colour. Bidders cycle through 9 colours, so bidder 10
        // uses colour 1.
        if( realrow >= getRowCount() -2 )
          return Global.colorUnselected;
        int rowRemainder = realrow;
        while(rowRemainder>8)
          rowRemainder-=9;
        return Global.supplier_colors[rowRemainder];
      }

      if( col == 1  )
        return supLabels[ realrow ];

      if( col == 2 )
      {
        // Summary rows have no response status.
        if( realrow >= supLabels.length-2 )
          return "";
        Data_RFQ_Bid nextBid = (Data_RFQ_Bid) job.bidder_List.get( realrow );
        if( nextBid != null )
          return nextBid.getResponseStatus();
        return "";
      }

      // Summary rows delegate to the job, using the same field, cost conversion and
      // implied-quantity text as the bidder rows.
      if( realrow == supLabels.length-2 )
        return job.getAverageBid(index, col-3,field,convertCostTo,jTFImpliedQty.getText());

      if( realrow == supLabels.length-1 )
        return job.getSavingsAmt(index, col-3,field,convertCostTo,jTFImpliedQty.getText());

      Data_RFQ_Matrix nextMatrix = (Data_RFQ_Matrix) job.getBidderMatrix( realrow );
      // Bidder rows show the matrix's value string for this tab, quantity column and field, and an
      // empty string when there is no matrix.
      if( nextMatrix != null )
        return nextMatrix.getBidValueString(index, col-3,field,true,convertCostTo,jTFImpliedQty.getText());
      return "";
    }

    // ----------------------------------------------------------------------------
    public int getRealRow( int row )
    {
      return ( (Integer)sortkeys.get(row)).intValue();
    }

    //----------------------------------------------------------------------------
    public String getManualEntry(int row, int col, int field )
    {
      // Returns "" for label columns, for the IPC column and for the last view row. Otherwise it
      // returns the manual-entry note of the bidder behind the row.
      if( col<3 )return "";
      if( col == getColumnCount()-1 ) return "";
      if( row == getRowCount()-1 ) return "";

      int realrow = getRealRow( row );
      Data_RFQ_Matrix nextMatrix = (Data_RFQ_Matrix) job.getBidderMatrix( realrow );
      if( nextMatrix != null )
        return nextMatrix.getManualEntryInfo(index, col-3, field);
      return "";
    }

    //----------------------------------------------------------------------------
    public int getRowCount()
    {
      // The bidders plus the two summary rows.
      return supLabels.length;
    }

    //----------------------------------------------------------------------------
    public int getColumnCount()
    {
      return colCount;
    }

  }

}
