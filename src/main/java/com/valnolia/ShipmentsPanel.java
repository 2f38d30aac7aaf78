/*
 * Lists the shipments recorded for the current project in a table and lets the user create, cancel
 * and track shipments and print their labels. It can also write the freight total onto the
 * project's invoice. setProject and setJob both call refreshList, which asks the API for the
 * project's shipments and passes the XML reply to the table model. The model turns each shipment
 * into one row per package, adds up the cost and builds a package description. Button and
 * table-click handlers all act on the selected row through the model's accessors. project must be
 * set before any handler or refresh runs, since each one uses it without a null check.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import com.valnolia.Data_Project.PIItem_Record;

public class ShipmentsPanel extends JPanel {
   /**
    * Shared settings object that supplies the API base URL for refresh and cancel, and the
    * shipping parameters (markup, shipping code, handling code) used when writing the freight
    * invoice line.
    */
   Data_User_Settings user = Data_User_Settings.get_Pointer();
   
   JButton jBCreate = new JButton("Create Shipment");
   JButton jBLabels = new JButton("Print Label");
   JButton jBTrack  = new JButton("Track Shipment");
   JButton jBCancel = new JButton("Cancel Shipment");
   JLabel  jLTotalCost = new JLabel("", SwingConstants.CENTER);
   JCheckBox jCXAutoInvoice = new JCheckBox("Automatic Billing");
   /**
    * Single model instance behind jTList; its column index fields are also used by the renderers
    * and TableAction to identify columns.
    */
   ShipmentsTableModel stm = new ShipmentsTableModel();
   JScrollPane jSPList = new JScrollPane();
   JTable jTList = new JTable(stm);
   /**
    * Stays null until setProject; the auto-billing checkbox, refreshList and the model's invoice
    * code all read it.
    */
   Data_Project project = null;
   Job_Record_Data job = null;
   /**
    * One renderer instance paints every label cell; printLabels raises its clicked flag so a
    * selected label cell draws as pressed while printing is in progress.
    */
   ButtonTableCellRenderer bTCR = new ButtonTableCellRenderer();
   DefaultTableCellRenderer rightDTCR = new DefaultTableCellRenderer();
   
   public static final int MAX = Integer.MAX_VALUE;
   public static final String trackingURL = "https://www.fedex.com/apps/fedextrack/?tracknumbers=";
   
   public ShipmentsPanel() {
      // With a null layout every child is placed by p3init, and the resize listener below is the
      // only thing that stretches the list and the total-cost label when the panel changes size.
      setLayout(null);
      addComponentListener(new ComponentListener() {
         public void componentHidden(ComponentEvent e) {}
         public void componentMoved(ComponentEvent e) {}
         public void componentResized(ComponentEvent e) {resize();}
         public void componentShown(ComponentEvent e) {}
      });
      jLTotalCost.setBorder(Global.BORDERS);
      jBCreate.setMargin(Global.MARGINS0);
      jBLabels.setMargin(Global.MARGINS0);
      jBTrack.setMargin(Global.MARGINS0);
      jBCancel.setMargin(Global.MARGINS0);
      jSPList.getViewport().add(jTList);
      jTList.setCellSelectionEnabled(true);
      
      Global.p3init(jBCreate, this, true, Global.D11B, 120, 20, 5, 5);
      Global.p3init(jBLabels, this, true, Global.D11B, 120, 20, 125, 5);
      Global.p3init(jBTrack,  this, true, Global.D11B, 120, 20, 245, 5);
      Global.p3init(jBCancel, this, true, Global.D11B, 120, 20, 365, 5);
      Global.p3init(jCXAutoInvoice, this, true, Global.D11P, 120, 20, 485, 5);
      Global.p3init(jLTotalCost, this, true, Global.D11B, 150, 20, 605, 5);
      Global.p3init(jSPList, this, true, Global.D11B, 750, 300, 5, 30);
      
      // Stores "Y" or "N" under AUTOBILLFREIGHT in the budget header and then reloads, so
      // processShipmentRecords decides again whether to update the freight invoice line; any
      // stored value other than "N" counts as enabled.
      jCXAutoInvoice.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            String yn = "Y";
            if(!jCXAutoInvoice.isSelected()){
               yn = "N";
            }
            project.budget_Header.setValue("AUTOBILLFREIGHT", yn);
            refreshList();
         }
      });
      
      jBCreate.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            createShipment();
         }
      });
      
      jBTrack.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            trackShipment();
         }
      });
      
      jBCancel.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            cancelShipment();
         }
      });
      
      jBLabels.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            printLabels();
         }
      });
      
      // Every click is passed on with its click count; TableAction decides from the selected
      // column whether one click or a double click is needed.
      jTList.addMouseListener(new MouseAdapter(){
         @Override
         public void mouseClicked(MouseEvent e){
            TableAction(e.getClickCount());
         }
      });
      
      // Column indexes come from the model, so the button renderer and right alignment follow the
      // model's column layout rather than fixed positions.
      jTList.getColumnModel().getColumn(stm.labelColumn).setCellRenderer(bTCR);
      rightDTCR.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
      jTList.getColumnModel().getColumn(stm.costColumn).setCellRenderer(rightDTCR);
      jTList.getColumnModel().getColumn(stm.packageColumn).setCellRenderer(rightDTCR);
      jTList.getColumnModel().getColumn(stm.shipmentColumn).setCellRenderer(rightDTCR);
   }
   
   public void createShipment(){
      // After the dialog call returns, the list is reloaded so the table and totals show any
      // shipment that was created.
      new Shipment_Dialog(Global.getParentWindow(this), job, project, null);
      refreshList();
   }

   /**
    * Opens the tracking page for the selected row's package number; does nothing when no row is
    * selected. It is reached only by double-clicking the package column.
    */
   public void trackPackage(){
      int sel = jTList.getSelectedRow();
      if(sel < 0)
         return;
      Global.openP3Browser(Global.mainFrameHome, trackingURL + stm.getPackageNumber(sel), false, "P3Browser", Global.getParentWindow(this).getSize());
   }
   
   public void trackShipment(){
      int sel = jTList.getSelectedRow();
      if(sel < 0)
         return;
      // The shipment column holds the tracking_id read from the shipment element rather than from
      // the package element.
      Global.openP3Browser(Global.mainFrameHome, trackingURL + stm.getTrackingNumber(sel), false, "P3Browser", Global.getParentWindow(this).getSize());
   }
   
   /**
    * Does nothing without a selected row. If the user cancels the print dialog it returns;
    * otherwise it sends a LabelDoc for the selected row's label URL to the print service picked in
    * that dialog.
    */
   public void printLabels(){
      int sel = jTList.getSelectedRow();
      if(sel < 0)
         return;
      bTCR.clicked = true;
      try{
         PrinterJob pj = PrinterJob.getPrinterJob();
         if(!pj.printDialog())
            return;
         Doc doc = new LabelDoc(stm.getLabelURL(sel));
         PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
         // Uses the javax.print service directly, so the label bytes are passed through unchanged
         // and the service detects their format.
         pj.getPrintService().createPrintJob().print(doc, pras);
      }catch(Exception e){
         new Exception_Dialog(Global.getParentWindow(bTCR), e, "getReaderForText()");
      }
      bTCR.clicked = false;
   }
   
   /**
    * Print document whose data is fetched from the label URL only when the print service asks for
    * it. Each stream request opens a new connection carrying the portal Authorization header. Any
    * failure shows an error dialog and returns null.
    */
   class LabelDoc implements Doc {
      private URL url;
      private DocAttributeSet das = new HashDocAttributeSet();
      public LabelDoc(String labelURL) throws Exception {
         // A malformed label URL throws here, inside printLabels' try block, so the error is
         // reported by printLabels' catch.
         url = new URL(labelURL);
      }
      public DocFlavor getDocFlavor(){
         return DocFlavor.INPUT_STREAM.AUTOSENSE;
       }
      public InputStream getStreamForBytes(){
         try{
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept-Charset", Global.charset);
            connection.setRequestProperty("User-Agent", Global.userAgent);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Authorization", Data_User_Settings.getPortalAuthorizationString());
            return connection.getInputStream();
         }catch(Exception e){
            new Exception_Dialog(Global.getParentWindow(bTCR), e, "getStreamForBytes()");
            return null;
         }
      }
      public Reader getReaderForText(){
         try{
            // Decodes the fetched bytes with the configured charset. If the fetch failed, building
            // the reader throws on the null stream and this method also returns null.
            return new InputStreamReader(getStreamForBytes(), Global.charset);
         }catch(Exception e){
            new Exception_Dialog(Global.getParentWindow(bTCR), e, "getReaderForText()");
            return null;
         }
      }
      public Object getPrintData(){
         try{
            return getStreamForBytes();
         }catch(Exception e){
            new Exception_Dialog(Global.getParentWindow(bTCR), e, "getPrintData()");
            return null;
         }
      }
      public DocAttributeSet getAttributes(){return das;}
   }
   
   /**
    * Acts on the selected column, not on the clicked point. A single click on the label column
    * prints, while the shipment and package columns need a double click to open tracking.
    */
   private void TableAction(int clicks){
      int sel = jTList.getSelectedColumn();
      if(sel == stm.labelColumn){
         if(clicks > 0){
            printLabels();
         }
      }else if (sel == stm.shipmentColumn){
         if(clicks > 1){
            trackShipment();
         }
      }else if (sel == stm.packageColumn){
         if(clicks > 1){
            trackPackage();
         }
      }
   }
   
   /**
    * Sends a cancel request for the selected row's package number. On HTTP 400 it shows each child
    * of the reply's messages element, one per line. Other failures show nothing. The list is
    * reloaded in every case.
    */
   public void cancelShipment(){
      int sel = jTList.getSelectedRow();
      if(sel < 0)
         return;
      APIRequest ar = 
         new APIRequest(
            user.getAPIURL() + "/ship/fedex/cancel/" + stm.getPackageNumber(sel),
            "",
            null);
      boolean success = ar.sendRequest();
      String msg = "";
      if(success){
         msg = "Shipment Canceled";
      }else{
         if(ar.respCode == HttpURLConnection.HTTP_BAD_REQUEST){
            msg = "Shipments Cancellation Rejected:";
            ParseXML messagesNode = ar.getResponseXML().findFirst("messages");
            if(messagesNode != null){
               for(ParseXML next : messagesNode.getChildrenArray()){
                  msg = msg + "\n" + next.dataValue;
               }
            }else{
               msg = msg + "\nNo Details Provided.";
            }
         }
      }
      if(!msg.isEmpty()){
         JOptionPane.showMessageDialog(this, msg);
      }
       refreshList();
   }
   
   /**
    * Requests the shipments for the project's file name. On success the model is rebuilt only when
    * a shipments element exists; otherwise the table keeps its old rows. On HTTP 400 the reply's
    * messages are shown to the user.
    */
   public void refreshList(){
      APIRequest ar = 
         new APIRequest(
            user.getAPIURL() + "/ship/fedex/shipment/" + project.getFileName(),
            "",
            null);
      boolean success = ar.sendRequest();
      String msg = "";
      if(success){
         ParseXML respRoot = ar.getResponseXML();
         ParseXML s = respRoot.findFirst("shipments");
         if(s != null){
            stm.processShipmentRecords(s);
         }
      }else{
         if(ar.respCode == HttpURLConnection.HTTP_BAD_REQUEST){
            msg = "Shipments Request Rejected:";
            ParseXML messagesNode = ar.getResponseXML().findFirst("messages");
            if(messagesNode != null){
               for(ParseXML next : messagesNode.getChildrenArray()){
                  msg = msg + "\n" + next.dataValue;
               }
            }else{
               msg = msg + "\nNo Details Provided.";
            }
         }
      }
      if(!msg.isEmpty()){
         JOptionPane.showMessageDialog(this, msg);
      }
   }

   public class ShipmentsTableModel extends AbstractTableModel {
      /**
       * totalCost, pkgCount and description are reset and rebuilt on every processShipmentRecords
       * call.
       */
      double totalCost = 0;
      int pkgCount = 0;
      String description = "";
      String[] columnNames = 
         {"Ship Date", "Shipment Number", "Package Number", "Status", "Cost"};
      /**
       * Parallel to columnNames. The shipment and package columns both read tracking_id, but from
       * different elements, as chosen by isHeaderElement.
       */
      String[] columnTags = 
         {"ship_on", "tracking_id", "tracking_id", "label_url", "net_charge"};
      /**
       * true reads the tag from the enclosing shipment element, false from the package element.
       * For example, one shipment with two packages gives two rows that share the ship date and
       * shipment number, each with its own package id, label URL and charge.
       */
      boolean[] isHeaderElement = {true, true, false, false, false};
      ArrayList<String[]> rows = new ArrayList<String[]>();
      int shipmentColumn = 1;
      int packageColumn = 2;
      int labelColumn = 3;
      int costColumn = 4;
      
      /**
       * Replaces the rows with a new list and then fires a full data change. pkgCount starts at 1,
       * so the description numbers packages from 1 across all shipments. The invoice line is
       * touched only when there is at least one row and auto billing is not "N".
       */
      public void processShipmentRecords(ParseXML shipments){
         description = "";
         totalCost = 0;
         pkgCount = 1;
         ArrayList<String[]> newPackages = new ArrayList<String[]>();
         for(ParseXML next : shipments.getChildrenArray()){
            if(next.nodeName.equals("shipment")){
               newPackages.addAll(getPackages(next));
            }
         }
         rows = newPackages;
         this.fireTableDataChanged();
         jLTotalCost.setText("Total Cost: " + Global.moneyFormat.format(totalCost));
         if(rows.size() > 0 
               && !project.budget_Header.getStringValue("AUTOBILLFREIGHT").equals("N")){
            PIItem_Record FreightInvoiceLine = getFreightInvoiceLine();
            // The markup parameter is a fraction added to 1; for example "0.15" gives 1.15, so a
            // total of 20.00 is invoiced at 23.00.
            double markup = 1 + 
               P3Util.stringToDouble(
                  user.networkdata.getShippingParameterValue("Markup"));
            // The quantity is the number of package rows, since stm is this same model instance.
            FreightInvoiceLine.setInvQty(stm.getRowCount() + "");
            FreightInvoiceLine.setValue("INVRATETYPE", "Pkg.");
            FreightInvoiceLine.setInvPrice(Global.moneyFormat.format(stm.totalCost * markup));
            FreightInvoiceLine.setValue("ITEMNAME", stm.description);
            FreightInvoiceLine.setValue("CUSTITEMCODE", getShippingCode());
            // EXTITEMID is copied from the first project item whose customer code matches either
            // the handling code or the shipping code, compared without regard to case, or left
            // empty if none matches.
            FreightInvoiceLine.setValue("EXTITEMID", getExtItemIDFromHandlingLine());
         }
      }
      
      /**
       * Falls back to "SHIP" when the ShippingCode parameter is empty.
       */
      private String getShippingCode(){
         String handlingCode = user.networkdata.getShippingParameterValue("ShippingCode");
         if(handlingCode.isEmpty()){
            return "SHIP";
         } else {
            return handlingCode;
         }
      }
      
      /**
       * Falls back to "HANDLING" when the HandlingCode parameter is empty.
       */
      private String getHandlingCode(){
         String handlingCode = user.networkdata.getShippingParameterValue("HandlingCode");
         if(handlingCode.isEmpty()){
            return "HANDLING";
         } else {
            return handlingCode;
         }
      }
      
      private String getExtItemIDFromHandlingLine(){
         String handlingCode = getHandlingCode();
         String shippingCode = getShippingCode();
         PIItem_Record br;
         for(int i = 0; i < project.projectItemList.size(); ++i){
            br = project.projectItemList.get(i);
            if(br.getStringValue("CUSTITEMCODE").equalsIgnoreCase(handlingCode)
                  || br.getStringValue("CUSTITEMCODE").equalsIgnoreCase(shippingCode)){
               return br.getStringValue("EXTITEMID");
            }
         }
         return "";
      }
      
      /**
       * Returns the first project item for which isInvoiceFreight is true. If there is none, it
       * creates a new budget record marked invoice-only with value 2 and appends it to the
       * project's item list.
       */
      public PIItem_Record getFreightInvoiceLine(){
         PIItem_Record br;
         for(int i = 0; i < project.projectItemList.size(); ++i){
            br = project.projectItemList.get(i);
            if(br.isInvoiceFreight()){
               return br;
            }
         }
         PIItem_Record shipLine = project.getNewBudgetRecord();
         shipLine.setInvoiceOnly((byte)2);
         project.projectItemList.add(shipLine);
         return shipLine;
      }
      
      /**
       * Returns an empty list when the shipment has no package_line_items. Each package element
       * becomes one row with one cell per column. Its charge is added to totalCost, and a numbered
       * line with a tracking link is appended to the description.
       */
      private ArrayList<String[]> getPackages(ParseXML shipment){
         ArrayList<String[]> retval = new ArrayList<String[]>();
         ParseXML packages = shipment.getFirstSubNode("package_line_items");
         String[] newPkg;
         if(packages == null)
            return retval;
         for(ParseXML next : packages.getChildrenArray()){
            if(next.nodeName.equals("package")){
               newPkg = new String[this.getColumnCount()];
               for(int i = 0; i < this.getColumnCount(); ++i){
                  if(isHeaderElement[i]){
                     newPkg[i] = shipment.getValue1stSubNode(columnTags[i]);
                  }else{
                     newPkg[i] = next.getValue1stSubNode(columnTags[i]);
                  }
               }
               // net_charge is parsed as a double and added to the running total that
               // processShipmentRecords shows and bills.
               totalCost += P3Util.stringToDouble(newPkg[costColumn]);
               retval.add(newPkg);
            }
            String packageNum = next.getValue1stSubNode(columnTags[packageColumn]);
            description += "Package " + (pkgCount++) 
                  + ": <a href='" + trackingURL + packageNum + "' >FedEx # " 
                  + packageNum + "</a>\n";
         }
         return retval;
      }
      
      /**
       * Row indexes are model indexes; no sorter is installed on jTList, so the selected view row
       * matches the model row.
       */
      private String getLabelURL(int row){
         String[] rowRec = rows.get(row);
         return rowRec[labelColumn];
      }
      
      private String getTrackingNumber(int row){
         String[] rowRec = rows.get(row);
         return rowRec[shipmentColumn];
      }
      
      private String getPackageNumber(int row){
         String[] rowRec = rows.get(row);
         return rowRec[packageColumn];
      }
      
      @Override
      public int getRowCount() {
         return rows.size();
      }

      @Override
      public int getColumnCount() {
         return columnNames.length;
      }

      @Override
      public String getColumnName(int col){
         return columnNames[col];
      }
      
      /**
       * All cells are read-only.
       *
       * @param row
       * @param col the column being queried
       * @return false
       */
      @Override
      public boolean isCellEditable(int row, int col) {
         return false;
      }

      @Override
      public Class getColumnClass(int col){
         return String.class;
      }
      /**
       * @param row the row whose value is to be looked up
       * @param col the column whose value is to be looked up
       * @return The value Object at the specified cell
       */
      @Override
      public Object getValueAt(int row, int col) {
         // The label column shows fixed text instead of the stored URL. The cost column is parsed
         // and then formatted with moneyFormat, so a raw charge such as "12.5" is shown in money
         // format.
         String[] rowRec = rows.get(row);
         if(col == labelColumn){
            return "Label Link";
         }
         if(col == costColumn){
            return Global.moneyFormat.format(P3Util.stringToDouble(rowRec[col]));
         }
         return rowRec[col];
      }
   }
   
   /**
    * A single JButton is reused to paint every label cell. Selection is shown as rollover, and the
    * cell looks pressed only while selected and while printLabels has clicked set.
    */
   private class ButtonTableCellRenderer
                              extends JButton
                              implements TableCellRenderer{
      boolean clicked = false;
      public ButtonTableCellRenderer(){
         super();
         super.setMargin(Global.MARGINS0);
         super.setFont(Global.D11B);
         super.setText("View/Print Label");
      }
      public Component getTableCellRendererComponent(JTable table,
         Object value,
         boolean isSelected,
         boolean hasFocus,
         int row,
         int column){
         getModel().setRollover(isSelected);
         getModel().setPressed(isSelected && clicked);
         setFocusPainted(hasFocus);
         setSelected(isSelected);
         return this;
      }
   }

   /**
    * refreshList reads project, so setProject must be called before this method.
    */
   public void setJob(Job_Record_Data job) {
      this.job = job;
      refreshList();
   }

   public void setProject(Data_Project project){
      this.project = project;
      // The box is ticked unless the header value is exactly "N", which matches the rule used in
      // processShipmentRecords.
      jCXAutoInvoice.setSelected(
            !project.budget_Header.getStringValue("AUTOBILLFREIGHT").equals("N"));
      refreshList();
   }

   /**
    * Keeps a 5-pixel side margin and space for the button row. For example, an 800x400 panel gives
    * a 790x360 list and a total-cost label 190 pixels wide.
    */
   private void resize() {
      Dimension d = this.getSize();
      jSPList.setSize(new Dimension(d.width - 10, d.height - 40));
      jLTotalCost.setSize(new Dimension(d.width - 610, 20));
   }
}
