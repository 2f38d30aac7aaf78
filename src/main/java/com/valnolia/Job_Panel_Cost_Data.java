/*
 * Builds a Swing panel that shows a job's purchase order summary, a table of supplier invoice
 * lines and a table of supplier payments, with both tables backed by the job's cost model
 * `job.jrcm`. The constructor places components at fixed coordinates on null layouts and wires the
 * buttons. `loadData` must run afterwards to attach the table models and then set column widths,
 * renderers and editors. Button handlers edit the cost sheet XML through `jrcm` and fire table
 * events so the views refresh. When supplier payment export is enabled, the add and delete payment
 * buttons are hidden and a single authorize or remove button takes their place, labelled from the
 * job's export sync status. Static helpers format money, quantity and cost-per-unit text and build
 * HTML report fragments from the tables.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class Job_Panel_Cost_Data extends JPanel{
    /**
     * These panels have no layout manager, so every child needs explicit bounds;
     * `resizeComponents` later adjusts only widths and x positions.
     */
    JPanel jPPOInfo = new JPanel( null ); 
    JPanel jPInvoices = new JPanel( null );   
    JPanel jPPayments = new JPanel( null );
    
    JButton jBConfig = new JButton("Configure");
    JButton jBDeleteLine = new JButton("Delete Line");
    JButton jBAddInvoice = new JButton("New Invoice");
    JButton jBInsertLine = new JButton("Insert Line");
    
    JButton jBDeletePmt = new JButton("Delete Payment");
    JButton jBAddPayment = new JButton("New Payment");
    JButton jBAuthPayment = new JButton("Authorize Payment");
    
        
    JLabel jLPOInfoTitle = new JLabel ("Purchase Order Info ");  
    JLabel jLPOInfoHTML = new JLabel();
    JLabel jLInvoicesTitle = new JLabel("Invoices from Suppliers");
    JLabel jLPaymentsTitle = new JLabel("Payments");
    JLabel jLExportStatus = new JLabel("");
    
    JTable costTable = new JTable();
    JScrollPane jSPInvoiceLines = new JScrollPane();
    
    JTable pmtTable = new JTable();
    JScrollPane jSPPayments = new JScrollPane();
    
    Font D16B = Global.D16B;
    Font D14B = Global.D14B;
    Font D10P = Global.D10P;
    
    /**
     * Shared settings object from `get_Pointer`, read for the table fonts, date formatting and the
     * feature flags in `networkdata`.
     */
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    /**
     * Starts as "$" and is replaced with the job record's CURSYMBOL in `loadData`; the money and
     * cost-per-unit renderers read this field each time they paint, so a change shows on the next
     * repaint.
     */
    String currencySymbol = "$";
    
    /**
     * Created in the constructor and shared by columns of both tables.
     */
    DefaultTableCellRenderer CRQTY = null;
    DefaultTableCellRenderer CRMoney = null;
    DefaultTableCellRenderer CRCPU = null;
    
    /**
     * Source of every model shown here: the invoice table uses `job.jrcm` itself and the payment
     * table uses `job.jrcm.getPmtTableModel()`.
     */
    Job_Record_Data job;
            
    /**
     * Heights stay fixed on resize; each section panel is its scroll pane height plus 35, because
     * the scroll pane sits at y 35 under the title and button row.
     */
    int ilh = 200; // Invoice Line Height
    int plh = 110; //Payment Line Height 
     
            
    public Job_Panel_Cost_Data(Job_Record_Master_Dialog jrmd){
        super(null, true);
        job = jrmd.job;
        
       // Overrides `setValue` so the cell shows formatted text instead of the raw value; null or
       // zero values render blank because `moneyString` returns "" for them.
       CRMoney = new DefaultTableCellRenderer()
            {
                @Override
                public void setValue(Object value)
                {
                    setText(moneyString(value,currencySymbol));   
                }
            };
            
       CRQTY = new DefaultTableCellRenderer()
            {
                @Override
                public void setValue(Object value)
                {
                  setText(qtyString(value));   
                }
            };
            
       CRCPU = new DefaultTableCellRenderer()
            {
                @Override
                public void setValue(Object value)
                {
                    setText(cpuString(value,currencySymbol));   
                }
            };
       
       // Right alignment keeps numbers lined up at the cell edge.
       CRQTY.setHorizontalAlignment(SwingConstants.RIGHT);
       CRMoney.setHorizontalAlignment(SwingConstants.RIGHT);           
       CRCPU.setHorizontalAlignment(SwingConstants.RIGHT);
 
       super.setBackground(Global.colorSearch);
       
       jPPOInfo.setBackground(Color.WHITE);
       jPPayments.setBackground(Global.colorSearch);
       jPInvoices.setBackground(Global.colorSearch);
             
       jLPOInfoTitle.setForeground(Color.WHITE);
       jLInvoicesTitle.setForeground(Color.WHITE);
       jLPaymentsTitle.setForeground(Color.WHITE);
       jLExportStatus.setForeground(Color.WHITE);
       
       jBAddInvoice.setToolTipText("Insets a set of new lines for an invoice document");
       jBInsertLine.setToolTipText("Insets a new line in the table above the selected line");
       jBDeleteLine.setToolTipText("Deletes the selected line from the table");
       
       jBAddPayment.setToolTipText("Insets a set of new lines for an invoice document");
       jBDeletePmt.setToolTipText("Deletes the selected line from the table");
       
       jBConfig.setToolTipText("Deletes the selected line from the table");
              
//      PURCHASE ORDER INFORMATION (PO)
        Global.p3init(jLPOInfoTitle, this, true, D14B, 400, 20, 10, 5);
        // The sections stack vertically: PO info at y 30, invoices at y 90, and payments at y 335,
        // directly below the 240-high invoices panel.
        Global.p3init(jPPOInfo, this, true, D10P, 770, 55, 5,30);
        
//      ORDER INVOICE LINE ITEMS            
        Global.p3init(jPInvoices, this, true, D10P, 770, 240, 5,90);
        Global.p3init(jPPayments, this, true, D10P, 770, plh + 35, 5,335);
        Global.p3init(jLPOInfoHTML, jPPOInfo, true, D14B, 550, 55, 5, 5);
            jLPOInfoHTML.setVerticalAlignment(SwingConstants.TOP);

        Global.p3init(jLInvoicesTitle, jPInvoices, true, D14B, 200, 25, 5, 5);
        Global.p3init(jBConfig, jPInvoices, false, Global.D11B,115,25,275, 5);
        Global.p3init(jBAddInvoice, jPInvoices, true, Global.D11B,120,25,395, 5);
        Global.p3init(jBInsertLine, jPInvoices, true, Global.D11B,120,25,520, 5);
        Global.p3init(jBDeleteLine, jPInvoices, true, Global.D11B,120,25,645, 5);
              
        // The invoice scroll pane starts at y 35, under the title and the button row at y 5 with
        // height 25.
        Global.p3init(jSPInvoiceLines, jPInvoices, true, Global.D11B,770, ilh,0,35);
       
        jPPOInfo.setBorder(Global.BORDERS);
        
        jSPInvoiceLines.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Adding the table to the viewport makes it the scrolled view, so the column header shows
        // at the top of the scroll pane.
        jSPInvoiceLines.getViewport().add(costTable);
       
            costTable.setIntercellSpacing( new Dimension(0,0));
            costTable.setVisible(true);
            costTable.setShowVerticalLines(false);
            costTable.setFont(user.getFontRegular());
            costTable.setRowHeight( 25 );
            
            Global.p3init(jLPaymentsTitle, jPPayments, true, D14B, 200, 25, 5, 5);
              
            Global.p3init(jBAddPayment, jPPayments, true, Global.D11B,120,25,520, 5);
            Global.p3init(jBDeletePmt, jPPayments, true, Global.D11B,120,25,645, 5);
            
            Global.p3init(jSPPayments, jPPayments, true, Global.D11B,770, plh,0,35);
            
                jSPPayments.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                jSPPayments.getViewport().add(pmtTable);
                
                pmtTable.setIntercellSpacing( new Dimension(0,0));
                pmtTable.setVisible(true);
                pmtTable.setShowVerticalLines(false);
                pmtTable.setFont(user.getFontRegular());
                pmtTable.setRowHeight( 25 );

        jBAddInvoice.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // A null result means the dialog was cancelled, so nothing is inserted; the date
                // prompt then offers today's date in the user's format as its default text.
                String invNumber = JOptionPane.showInputDialog(jBAddInvoice,"What is the invoice number?","Invoice Number Request",JOptionPane.QUESTION_MESSAGE);
                if(invNumber == null) return; //USER CANCELED
                String invDate = (String)JOptionPane.showInputDialog(jBAddInvoice,"What is the invoice date?","Invoice Date Request", JOptionPane.QUESTION_MESSAGE, null,null,user.dateFormat(Util_P3Dates.get_Todays_Text() ));
                // With no selection `sel` is -1 and that value is passed on; the selection then
                // moves to `sel + 1`, so row 0 in that case, or row 4 when row 3 was selected.
                int sel = costTable.getSelectedRow();
                job.jrcm.insertNewInvoice(sel, invNumber, invDate);
                costTable.setRowSelectionInterval(sel+1, sel+1);               
                }
            });
        jBInsertLine.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The first active category is preselected in the combo dialog.
                Object[] list = job.jrcm.getActiveCategories(); 
                Object catSel = JOptionPane.showInputDialog(jBInsertLine,"Please select a cost category?","Cost Category Request", JOptionPane.QUESTION_MESSAGE, null,list,list[0]);                
                if(catSel == null) return; //USER CANCELED
                int sel = costTable.getSelectedRow();
                // With no selection the new line goes at row 0; the selection stays at `sel`,
                // which is now the inserted line.
                if(sel == -1)sel = 0;
                job.jrcm.insertNewLine(sel, (ParseXML)catSel);
                costTable.setRowSelectionInterval(sel, sel);                
            }
            });
        jBDeleteLine.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e){  
                int n = JOptionPane.showConfirmDialog(jBDeleteLine,"Are you sure you want to delete this cost item?","Confirm Item Deletion",JOptionPane.YES_NO_OPTION);
                // 0 is `JOptionPane.YES_OPTION`; the selection is checked only after the user
                // confirms.
                if(0 == n) {
                    int sel = costTable.getSelectedRow();
                    if(sel < 0)return;
                    // Rows at or past `invoiceLines.size()`, such as the final summary row, are
                    // not cost items and cannot be deleted.
                    if(sel >= job.jrcm.invoiceLines.size())return;
                    ParseXML item = job.jrcm.invoiceLines.get(sel);
                    job.jrcm.costSheet.removeNode(item);
                    // After the node is removed, `invoiceLines` is rebuilt by searching the cost
                    // sheet for P3COSTSHEETITEM nodes, so model row indices match the sheet again
                    // before listeners are told about the deletion.
                    job.jrcm.invoiceLines = job.jrcm.costSheet.findOccurancesOf("P3COSTSHEETITEM", new ArrayList<ParseXML>());
                    job.jrcm.fireTableRowsDeleted(sel, sel);
                    job.jrcm.recalculateTotals();
                    // The selection moves to the row above; deleting row 0 keeps row 0 selected.
                    if (sel == 0) costTable.setRowSelectionInterval(0, 0);
                    else costTable.setRowSelectionInterval(sel-1, sel-1);
                }
            }
            });
        jBConfig.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e){ 
                JDialog dialog = new Job_Record_Cost_Config(jBConfig);
                // The dialog is disposed as soon as its constructor returns.
                dialog.dispose();
            }
            });
        costTable.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                // Column 7 is the document column, which exists only when `loadData` switches the
                // model to eight columns.
                if(costTable.getSelectedColumn() != 7) return;
                clickedDocButton(costTable.getSelectedRow()); 
            }});
        jBAddPayment.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e){
                int sel = pmtTable.getSelectedRow();
                // With no selection the new payment line goes at row 0 and that row is selected.
                if(sel == -1)sel = 0;
                job.jrcm.insertNewPmtLine(sel);
                pmtTable.setRowSelectionInterval(sel, sel);                
            }
            });
        jBDeletePmt.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e){  
                int sel = pmtTable.getSelectedRow();
                if(sel < 0)return;
                // There is no confirmation here; rows past the payment list, such as a totals row,
                // are ignored.
                if(sel >= job.jrcm.pmtLines.size())return;
                removePayment(sel);                
            }
            });
        super.addComponentListener(new java.awt.event.ComponentListener() {
            public void componentHidden(java.awt.event.ComponentEvent i_e) { }            
            public void componentShown(java.awt.event.ComponentEvent i_e)  { }            
            public void componentMoved(java.awt.event.ComponentEvent i_e)  { }
            // Only resizing matters, because the null layouts do not stretch children on their
            // own.
            public void componentResized(java.awt.event.ComponentEvent i_e){ resizeComponents(); }
        });
       
        // In export mode, payments are handled through the authorization dialog instead of direct
        // add and delete.
        if(user.networkdata.hasSupplierPaymentExport()){
            jBDeletePmt.setVisible(false);
            jBAddPayment.setVisible(false);
            jBAuthPayment.setVisible(true);
            
            Global.p3init(jLExportStatus, jPPayments, true, Global.D11B, 300, 25, 265, 5);
            Global.p3init(jBAuthPayment, jPPayments, true, Global.D11B, 200, 25, 565, 5);
            jBAuthPayment.addActionListener( new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // Status 4 is the state in which `setButtonLabel` shows "Remove Payment", so
                    // the same button removes the payment; otherwise -1 opens the dialog for a new
                    // payment.
                    if(job.getExtAcctPOSync()==4){
                        removePayment(); 
                    }else{
                        
                        addOrEditPayment(-1);
                    }
                }
            });
            pmtTable.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent me) {
                // Double-clicks open a payment only in columns 0 to 3 and never in the last two
                // rows; with 5 rows only rows 0 to 2 open.
                if(me.getClickCount() > 1 && pmtTable.getSelectedColumn() < 4 && pmtTable.getSelectedRow() < pmtTable.getRowCount()-2 ){
                    addOrEditPayment(pmtTable.getSelectedRow());
                }
            }
        });
        }
    }
    /**
     * Widths follow the panel and buttons stay anchored to the right edge; at width 800, Delete
     * Line goes to x 675, Insert Line to 550, New Invoice to 425 and Configure to 305.
     */
    public void resizeComponents(){
        Dimension pSize = getSize();
        jPPOInfo.setSize( pSize.width - 10, 55);
        jLPOInfoHTML.setSize(pSize.width-15, 50);
        
        jPInvoices.setSize( pSize.width - 10, ilh + 35);
        jSPInvoiceLines.setSize( pSize.width - 10, ilh);
        
        jBConfig.setLocation(pSize.width - 495, 5);
        jBAddInvoice.setLocation(pSize.width - 375, 5);
        jBInsertLine.setLocation(pSize.width - 250, 5);
        jBDeleteLine.setLocation(pSize.width - 125, 5);
        
        jPPayments.setSize( pSize.width - 10, plh + 35);
        jSPPayments.setSize( pSize.width - 10, plh);
        
        jBAddPayment.setLocation(pSize.width - 250, 5);
        jBDeletePmt.setLocation(pSize.width - 125, 5);
        
        // This shares the Delete Payment position; in export mode only one of the two is visible.
        jBAuthPayment.setLocation(pSize.width - 125, 5);
        jLExportStatus.setLocation(pSize.width - 425, 5);

    }

    private void addOrEditPayment(int selectedRow) {
        // The table refresh and label update below run after the dialog's constructor returns, so
        // the table and button reflect whatever the dialog changed.
        new Job_Sup_Payment_Auth_Dialog(Global.getParentWindow(this), job, selectedRow);
                    job.jrcm.PM.recalculateTotals();
                    job.jrcm.getPmtTableModel().fireTableDataChanged();
                    setButtonLabel();
    }
    /**
     * Removes the payment at row 0, resets the export sync status to 0, logs the removal and saves
     * the job file, then refreshes totals, the table and the button label.
     */
    private void removePayment(){
        removePayment(0);
        job.setExtAcctPOSync(0);
        job.logHistoryEntry("Supplier Payment Removed.\n");
        job.save_Job_Record_File();    
        job.jrcm.PM.recalculateTotals();
        job.jrcm.getPmtTableModel().fireTableDataChanged();
        setButtonLabel();
    }
    /**
     * Statuses below 4 show "Authorize Payment", 4 shows "Remove Payment", and anything above 4
     * hides the button; status 2, for example, shows "Authorize Payment". The status is also used
     * as an index into EXTACCT_SYNC_LABELS, so it must be a valid index.
     */
    private void setButtonLabel(){
        int exportStatus = job.getExtAcctPOSync();
        
        if(exportStatus < 4){
            jBAuthPayment.setText("Authorize Payment");
        }
        if(exportStatus == 4){
            jBAuthPayment.setText("Remove Payment");
        }
        if(exportStatus > 4){
            jBAuthPayment.setVisible(false);
        }
        jLExportStatus.setText("Export Status: " + Accounting_Integration.EXTACCT_SYNC_LABELS[exportStatus]);
    }
    /**
     * The row is removed from both the cost sheet and `pmtLines`, keeping the list aligned with
     * the sheet without a new search, and only then is the deletion fired and the totals
     * recalculated.
     */
    private void removePayment(int sel) {
        ParseXML item = job.jrcm.pmtLines.get(sel);
        job.jrcm.costSheet.removeNode(item);
        job.jrcm.pmtLines.remove(sel);
        job.jrcm.PM.fireTableRowsDeleted(sel, sel);
        job.jrcm.PM.recalculateTotals();
        
        // The selection moves to the previous payment row, or stays at 0 when the first row was
        // removed.
        if (sel == 0) pmtTable.setRowSelectionInterval(0, 0);
        else pmtTable.setRowSelectionInterval(sel-1, sel-1);
    }
    public void setCurrencySymbol(String symbol){
        currencySymbol = symbol;
    }
    public void loadData(){
        // Pulls in supplier portal updates first, so the job status and record values used below
        // are current.
        if(job.checkForNewSupplierPortalData()){
            System.out.println("Job Status Updated to: " + job.job_Record.getbyteValue("JOBSTATUS"));
        }
        
        // The currency symbol is set before `setPOData` because that method formats the order
        // price and cost per unit with it.
        setCurrencySymbol(job.job_Record.getStringValue("CURSYMBOL") );
        setPOData();  
        job.jrcm.loadJob(job);
        // `setModel` rebuilds the table's columns from the model, so every width, renderer and
        // editor setting below has to come after it.
        costTable.setModel(job.jrcm);

        if(user.networkdata.hasFileManager()){
            // With the file manager on, the model exposes an eighth column for document links;
            // `fireTableStructureChanged` rebuilds the columns again, so the widths are set after
            // it. Without it, column 6 gets the extra width instead (290 instead of 210).
            job.jrcm.costColumnCount = 8;
            job.jrcm.fireTableStructureChanged();
            costTable.getColumnModel().getColumn(6).setPreferredWidth(210);
            costTable.getColumnModel().getColumn(7).setMaxWidth(80);
            costTable.getColumnModel().getColumn(7).setCellRenderer(new URL_Button_Renderer());
        }else {
            costTable.getColumnModel().getColumn(6).setPreferredWidth(290);
        }
      costTable.getColumnModel().getColumn(0).setMaxWidth(70);    
      costTable.getColumnModel().getColumn(1).setMaxWidth(70);
      costTable.getColumnModel().getColumn(2).setMaxWidth(160);
      costTable.getColumnModel().getColumn(2).setPreferredWidth(160);      
      costTable.getColumnModel().getColumn(3).setMaxWidth(80);
      costTable.getColumnModel().getColumn(4).setMaxWidth(80);
      costTable.getColumnModel().getColumn(5).setMaxWidth(80);
      
      
      // Columns 3 to 5 are the amount, quantity and cost-per-unit columns, shown through the
      // shared formatting renderers and edited as numeric fields.
      costTable.getColumnModel().getColumn(4).setCellRenderer(CRQTY);
      costTable.getColumnModel().getColumn(3).setCellRenderer(CRMoney);
      costTable.getColumnModel().getColumn(5).setCellRenderer(CRCPU);
      
      // Column 2 is edited by picking from the job's cost categories in a combo box.
      costTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(job.jrcm.costCategoriesList.toArray())));
      costTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new Util_NumberField(0)));
      costTable.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new Util_NumberField(0)));
      costTable.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(new Util_NumberField(0)));
      
      JTableHeader header = costTable.getTableHeader();
      header.setFont(Global.D11B);
      
      // The payment table's column 3 is its amount, formatted with the same money renderer as
      // invoice amounts.
      pmtTable.setModel(job.jrcm.getPmtTableModel());
      pmtTable.getColumnModel().getColumn(0).setMaxWidth(70);    
      pmtTable.getColumnModel().getColumn(1).setMaxWidth(70);
      pmtTable.getColumnModel().getColumn(2).setMaxWidth(160);
      pmtTable.getColumnModel().getColumn(2).setPreferredWidth(160);      
      pmtTable.getColumnModel().getColumn(3).setMaxWidth(80);
      pmtTable.getColumnModel().getColumn(4).setPreferredWidth(410);
      pmtTable.getColumnModel().getColumn(3).setCellRenderer(CRMoney);
      pmtTable.getColumnModel().getColumn(3).setCellEditor(new Util_NumberEditor(new Util_NumberField(0)));
      JTableHeader pmtheader = pmtTable.getTableHeader();
      pmtheader.setFont(Global.D11B);
    
        if(user.networkdata.hasSupplierPaymentExport()){
            setButtonLabel();
            // The check number label comes from the network settings so the payment model can use
            // the configured wording.
            job.jrcm.PM.checkNumLabel = user.networkdata.getCheckNumberLabel();
        }
    }
    public void setPOData(){
        String supinfo = "";
        // Uses the first bid with BDAWARD equal to 1; if none has it, `supinfo` stays empty and
        // the not-awarded message is shown instead.
        Iterator bidIter = job.bidder_List.iterator();
        while(bidIter.hasNext()){
            Data_RFQ_Bid next = (Data_RFQ_Bid) bidIter.next();
            if(next.getbyteValue("BDAWARD") == 1){
                supinfo = next.getStringValue( "BDNAME" ) + " - " + next.getStringValue( "BDCONTACT" ) + " - " + next.getStringValue( "BDEMAIL" ) ;
                break;
            }
        }
        if(supinfo.equals("")) supinfo = "This job has not been awarded to a supplier.";
         
        Double pri = 0d; Integer qty = 0; String cpu = "";
        String price = "";
        // A number that cannot be parsed leaves the price at 0 with blank text, and the same
        // applies to the quantity below, so the label still builds.
        try{pri = P3Util.stringToDouble(job.job_Record.getStringValue("ORDPRICE")); price = moneyString(pri,currencySymbol);
        } catch(NumberFormatException nfe){}
        
        String quantity = "";
        try{qty = P3Util.stringToInt(job.job_Record.getStringValue("ORDQUANT")); quantity = qtyString(qty);
        } catch(NumberFormatException nfe){}
        
        // Cost per unit needs a positive quantity; a price of 500.0 on a quantity of 1000 gives
        // 0.5, formatted with the cost-per-unit format.
        if(qty > 0) cpu = cpuString(pri / qty,currencySymbol);
        
        String overs = "";
        try{overs = qtyString(P3Util.stringToDouble(job.job_Record.getStringValue("OVERPCT")));}catch(NumberFormatException nfe){}
        String unders = "";
        try{unders = qtyString(P3Util.stringToDouble(job.job_Record.getStringValue("UNDERPCT")));}catch(NumberFormatException nfe){}

        // A JLabel renders text that starts with an HTML tag as HTML, which lays the PO fields out
        // in a one-row table under the supplier line.
        jLPOInfoHTML.setText("<HTML><BODY Style='font-family: Arial, Helvetica, sans-serif; font-size: 9px; color: #000000;' >Supplier: "+   supinfo  +  
                    "<TABLE><TR><TD align='right' width='160'>PO Number<br />&nbsp;" + job.job_Record.getStringValue("ORDNUM") + "</TD><TD align='right' width='100'>Order Price<br />&nbsp;" + price + "</TD><TD align='right' width='70'>Quantity<br />&nbsp;" + quantity + "</TD><TD align='right' width='70'>Cost/Unit<br />&nbsp;" + cpu + "</TD><TD align='right' width='50'>Overs<br />&nbsp;" + overs + " %</TD><TD align='right' width='50'>Unders<br />&nbsp;" + unders + " %</TD><TR></TABLE></BODY></HTML>");
        jLPOInfoHTML.repaint();
    }
    public P3HTML.Table getReportHeader() {
        NumberFormat moneyFormat = Global.moneyFormat;
        NumberFormat quantityFormat = Global.quantityFormat;
        
        // The currency symbol is converted to HTML character references before it goes into the
        // report markup.
        String curSymbol = P3Util.convertUnicodeCharsToHTML(job.job_Record.getStringValue("CURSYMBOL"));
        
	P3HTML.Table mainTable = new P3HTML.Table()
		.setPadSpaceBorder(2,0,0);
		mainTable.addSubNode(JobSpecString.getHeadingRow("Job: " + job.toString(), ""));
		mainTable.addSubNode(JobSpecString.getLineRow("Customer:", job.job_Record.getStringValue("JOBDEPT")));
		mainTable.addSubNode(JobSpecString.getLineRow("Project:", job.job_Record.getStringValue("JOBCAT")));
		mainTable.addSubNode(JobSpecString.getItemRow(job));
		mainTable.addSubNode(JobSpecString.getLineRow("Job Status:",Util_JobStatus.getStatus(job.job_Record.getbyteValue("JOBSTATUS"))));
		
                // The three fields are joined into one string, which is empty only when all three
                // are empty, so the PO section appears whenever any one of them has a value.
                if(!(job.job_Record.getStringValue("ORDPRICE")+
                     job.job_Record.getStringValue("ORDQUANT")+
                     job.job_Record.getStringValue("ORDNUM")).equals("")){

		mainTable.addSubNode(JobSpecString.getSubHeadingRow(user.networkdata.getPOString() + " Information",""));
		mainTable.addSubNode(JobSpecString.getLineRow("Number:",job.job_Record.getStringValue("ORDNUM")));
		mainTable.addSubNode(JobSpecString.getLineRow("Price:",getNum(job.job_Record.getStringValue("ORDPRICE"), curSymbol, moneyFormat)));
		mainTable.addSubNode(JobSpecString.getLineRow("Quantity:",getNum(job.job_Record.getStringValue("ORDQUANT"), "", quantityFormat)));
		mainTable.addSubNode(JobSpecString.getOverUnderRow(job));
}
        return mainTable;
    }
    /**
     * Returns "" for empty input and for input that does not parse as a float; "1250.5" with
     * prefix "$" returns "$" followed by that value in the given format.
     */
    public static String getNum(String input, String prefix, NumberFormat inf){
        if(input.equals("")) return "";
        String value;
        try{
            float number = new Float(input);
            value = prefix + inf.format(number);
        }catch (Exception e){value="";}
        return value;
    }
    public static P3HTML.HTMLObject getCostTableHTML(JTable table, String currencySym){
        P3HTML.HTMLObject retval = JobSpecString.getHeadingText("Invoice(s) From Supplier");

        P3HTML.Table mainTable = new P3HTML.Table();
            mainTable.setProperty("class", "p3doc-report-table");
            mainTable.setProperty("width", "100%");
            retval.setNext(mainTable);
        // The header row takes every column name; in the body loop the last table row goes into
        // the footer and the rest into the body.
        P3HTML.Row row = mainTable.addHeadRow(null);
                for(int i = 0; i < table.getColumnCount();i++){
                    row.addCell(table.getColumnName(i));
                }
        for(int j = 0; j < table.getRowCount();j++){
            if(j < table.getRowCount()-1)row = mainTable.addBodyRow(null);
            else row = mainTable.addFootRow(null);
            // Only columns 0 to 6 are written, and amounts are written without a currency prefix.
            row.addCell(table.getValueAt(j, 0).toString());
            row.addCell(table.getValueAt(j, 1).toString());
            row.addCell(table.getValueAt(j, 2).toString());
            row.addCell(moneyString(table.getValueAt(j, 3),""));
            row.addCell(qtyString(table.getValueAt(j, 4)));
            row.addCell(cpuString(table.getValueAt(j, 5),""));
            row.addCell(table.getValueAt(j, 6).toString());
        }
        
        return retval;
    }
    public static P3HTML.HTMLObject getPmtTableHTML(JTable table, String currencySym){
       P3HTML.HTMLObject retval = JobSpecString.getHeadingText("Payment(s) To Supplier");

        P3HTML.Table mainTable = new P3HTML.Table();
            mainTable.setProperty("class", "proposal-body");
            mainTable.setProperty("width", "100%");
            retval.setNext(mainTable);
        P3HTML.Row row = mainTable.addHeadRow(null);
                for(int i = 0; i < table.getColumnCount();i++){
                    row.addCell(table.getColumnName(i));
                }
        for(int j = 0; j < table.getRowCount();j++){
            if(j < table.getRowCount()-1)row = mainTable.addBodyRow(null);
            else row = mainTable.addFootRow(null);
            // Same structure as the invoice report, but with five columns and only the amount in
            // column 3 formatted.
            row.addCell(table.getValueAt(j, 0).toString());
            row.addCell(table.getValueAt(j, 1).toString());
            row.addCell(table.getValueAt(j, 2).toString());
            row.addCell(moneyString(table.getValueAt(j, 3),""));
            row.addCell(table.getValueAt(j, 4).toString());
        }
        
        return retval;
    }
    /**
     * Integers are used as they are and other values are parsed from their text; null and zero
     * both show blank, so an empty quantity and a zero quantity look the same.
     */
    private static String qtyString(Object value){
            if (value == null) return "";
            int intval = 0;
            if(value.getClass().equals(Integer.class)){intval = (Integer) value;}
            else{intval = P3Util.stringToInt(value.toString());}

            if(intval!=0)return Global.quantityFormat.format(intval);
            return "";
    }
    /**
     * A Double is unboxed directly and anything else is parsed from its text; 12.5 with "$" gives
     * "$" followed by the formatted amount, while 0 gives "".
     */
    private static String moneyString(Object value, String currencySym){
        if(value == null)return "";
        double douval=0;
        if(value.getClass().equals(Double.class)){douval = (double)value;}
        else{douval = P3Util.stringToDouble(value.toString());}

        if(douval!=0)return currencySym+Global.moneyFormat.format(douval);
        return "";
    }
    /**
     * Same rules as `moneyString`, but uses the cost-per-unit format, which suits per-unit
     * amounts.
     */
    private static String cpuString(Object value, String currencySym){
        if(value == null)return "";
            double douval=0;
            if(value.getClass().equals(Double.class)){douval = (double)value;}
            else{douval = P3Util.stringToDouble(value.toString());}

        if(douval!=0)return currencySym+Global.cpuFormat.format(douval);
        return "";
    }
    private void clickedDocButton(int selectedRow) {
        // -1 means no row is selected.
        if(selectedRow == -1) return;
        String url = job.jrcm.getValueAt(selectedRow, 7).toString();
        if(!url.isEmpty()){
            // Link URLs are made to end in "/download" before opening; ".../file" becomes
            // ".../file/download", and a URL that already ends in "/Download" in any letter case
            // is left as it is.
            if(!url.toLowerCase().endsWith("/download"))url = url + "/download";
            Attachment_Record.getFileFromURLAndOpen(this, url);
        }else{
            // With no link yet, the user picks an attachment; if one is chosen, its value 19 is
            // stored as the row's URL parameter and the row is repainted so the button shows
            // "View".
            Attachment_Record ar = job.getAttachmentsContainer().selectAttachAFile(this,job.getAttachmentsContainers());
            if(ar != null){
                job.jrcm.getRow(selectedRow).setNodeParm("URL", ar.getCompValue(19));
                job.jrcm.fireTableRowsUpdated(selectedRow, selectedRow);
            }
            
        }
    }
    /**
     * A single button instance paints every cell in the column, so its text and font are reset on
     * every call.
     */
    class URL_Button_Renderer extends JButton implements TableCellRenderer{
        JLabel jLBlank = new JLabel();
        public URL_Button_Renderer(){
            super();
            super.setFont(Global.D10P);
        }
        public Component getTableCellRendererComponent(JTable table,
		Object value, boolean isSelected, boolean hasFocus,
		int row, int column) {
                    // The last row gets a blank label instead of a button.
                    if(row == table.getRowCount()-1) return jLBlank;
                    if(value.toString().isEmpty()){
                        setText("Add"); setFont(Global.D10P);
            
                    }else{
                        setText("View"); setFont(Global.D10B);}
		return this;
        }
    }
    public void setComponentsVisible(boolean visible){
        // Hiding the sections swaps the title text for a notice, and the title label itself stays
        // visible.
        if(visible == false) jLPOInfoTitle.setText("You are not authorized to view this data.");
        jPPOInfo.setVisible(visible);       
        jPInvoices.setVisible(visible);   
        jPPayments.setVisible(visible);
    }
}
