package com.valnolia;

import com.toedter.calendar.JDateChooser;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Project_Manager_Dialog extends JDialog {

  static Data_Project project = null;
  Data_User_Settings user = Data_User_Settings.get_Pointer();
  
  // J-PANES
  
  JPanel jpOrder = new JPanel(null);
  JPanel jpInvoice = new JPanel(null);
  JPanel
      jPInvControls = new JPanel(new FlowLayout(FlowLayout.LEADING));
  
  //
  // Project Order Panel
  //
  
  JMenuBar jmbIIList = new JMenuBar();
  JScrollPane
    jspOrder = new JScrollPane();
  JTable jtOrder = new JTable();
  JTextArea jtaAuthInfo = new JTextArea();
  JScrollPane
    jspAuthInfo = new JScrollPane();
  JTabbedPane jtpCmtHistNts;
  
  JLabel
    jlAuthBy = new JLabel("Cust. Authorizor: none"),
    jlAuthPO = new JLabel("Purchase Order: none"),
    jlAuthCC = new JLabel("Cust. Cost Code: none"),
    jlAuthType = new JLabel("Authorization Type: none"); 

  JButton
    jbManageOrder = new JButton("Manage Sales Order"),
    jbPackSlip = new JButton("View/Print Packing Slip"),
    jbEmailUp = new JButton("Email Production Update"),
    jbPrintAck = new JButton("View/Print Order Confirmation");

  JLabel
    jlOrder = new JLabel("Customer Revenue (double-click to modify)"),
    jlCost = new JLabel("Project Cost Information"),
    jLFootnote = new JLabel("");
      
  Color // for order and cost totals labels
    revColor = new Color(204, 221, 204), costColor = new Color(204, 204, 221); // RGB
  
  //
  // Invoice Control
  //
  
  JLabel
    jLInvProjName = new JLabel(""),
    jlPONum = new JLabel(user.networkdata.getCustomLabelValue(19)),
    jlCCostCode = new JLabel(user.networkdata.getCustomLabelValue(20));
  JTextField
    jtfPONum = new JTextField(),
    jtfCCostCode = new JTextField();
    
  JScrollPane jspInvItems = new JScrollPane();
  JList jlInvItems = new JList(dlmInvModel);

  JButton
    jbInvEditIntro = new JButton("Edit Note"),
    jbInvTC = new JButton("Add/Edit"),
    jbInvAddItem = new JButton("  Add  "),
    jbInvEditItem = new JButton("  Edit  "),
    jbInvDeleteItem = new JButton("Delete"),
    jbInvUP = new JButton(" Up \u25B2 "),
    jbInvDN = new JButton(" Dn \u25BC ");
  
  JTextField jtfInvNum = new JTextField();
  JComboBox jcbPmtTerms = new JComboBox(Data_Network.getListValuesAL(28).toArray());
  JButton jbDefPmtTerms = new JButton("Use Default Payment Terms");
  
  JLabel jlInvItemsList = new JLabel("Items Manager");
  JDateChooser jdcInvCal = new JDateChooser(null,user.getDateFormatPattern());
  Control_TaxSelector jcbInvTax = new Control_TaxSelector();
    
  /**
   * Lays out the sales order panel and wires its listeners.
   */
  public void initOrderPanel(){
    
    jpOrder.setBackground(Global.colorSearch);
    jlAuthBy.setForeground(Global.colorSearchText);
    jlAuthType.setForeground(Global.colorSearchText);
    jlAuthPO.setForeground(Global.colorSearchText);
    jlAuthCC.setForeground(Global.colorSearchText);
    jLFootnote.setForeground(Global.colorSearchText);    

    Font stdFont = user.getFontRegular();
    
    Global.p3init(jbManageOrder, jpOrder, true, Global.D12B, 350, 25, 5, 5);
      
    Global.p3init(jlAuthBy, jpOrder, true, stdFont, 350, 20, 5, 35);
    Global.p3init(jlAuthType, jpOrder, true, stdFont, 350, 20, 5, 55);
    Global.p3init(jlAuthPO, jpOrder, true, stdFont, 250, 20, 5, 75);
    Global.p3init(jlAuthCC, jpOrder, true, stdFont, 250, 20, 5, 95);
        
    Global.p3init(jbEmailUp, jpOrder, true, Global.D11B, 250, 25, 50, 125);
    Global.p3init(jbPrintAck, jpOrder, true, Global.D11B, 250, 25, 50, 150);
    Global.p3init(jbPackSlip, jpOrder, true, Global.D11B, 250, 25, 50, 175);
    
    Global.p3init(jtpCmtHistNts, jpOrder, true, Global.D10B, 380, 193, 385, 5);
    Global.p3init(jspAuthInfo, jpOrder, true, Global.D11B, 380, 168, 385, 35);
    
    Global.p3init(jlOrder, jpOrder, true, Global.D11B, 260, 20, 5, 205);
    Global.p3init(jlCost, jpOrder, true, Global.D11B, 500, 20, 265, 205);
    Global.p3init(jspOrder, jpOrder, true, Global.D10P, 760, 250, 5, 225);

    Global.p3init(jLFootnote, jpOrder, true, Global.D10P, 300, 20, 470, 480);
    
    jtpCmtHistNts.add("Order Comments",jspAuthInfo);
    jspAuthInfo.getViewport().add(jtaAuthInfo);

    jtaAuthInfo.setMargin(Global.MARGINS2);
    jtaAuthInfo.setEditable(false);
    jtaAuthInfo.setFont(stdFont);
    jtaAuthInfo.setBackground(Global.colorGeneralPanelBG);
    jtaAuthInfo.setWrapStyleWord(true);
    jtaAuthInfo.setLineWrap(true);

    jspAuthInfo.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    jspAuthInfo.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    jlOrder.setOpaque(true);
    jlOrder.setBackground(revColor);
    jlOrder.setBorder(Global.BORDERS);
    jlOrder.setHorizontalAlignment(SwingConstants.CENTER);

    jlCost.setBackground(costColor);
    jlCost.setOpaque(true);
    jlCost.setBorder(Global.BORDERS);
    jlCost.setHorizontalAlignment(SwingConstants.CENTER);

    jtOrder.setFont(stdFont);
    jtOrder.setRowHeight(25);
    jtOrder.setRowSelectionAllowed(false);
    jtOrder.setModel(project.otm);
    jtOrder.getTableHeader().setReorderingAllowed(false);
    jtOrder.getTableHeader().setResizingAllowed(false);
    jtOrder.getTableHeader().setDefaultRenderer(hcr);
    jtOrder.getTableHeader().setFont(Global.D12B);
    TableColumnModel cm = jtOrder.getColumnModel();
    TableColumn tc;
    
    for (int c=0;c<10;c++){
        tc = cm.getColumn(c);
        tc.setPreferredWidth(project.otm.colWidths[c]);
        tc.setWidth(project.otm.colWidths[c]);
        
        if (c<9) tc.setCellRenderer(rcr);
        else    tc.setCellRenderer(bcr); // last column uses the button renderer
    }

    jspOrder.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    jspOrder.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jspOrder.getViewport().add(jtOrder);
    
    jlOrder.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
        if (e.getClickCount()<2) return;
        manageOrder(); } });
    jtOrder.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
        if (jtOrder.getSelectedRow()>project.otm.getRowCount()-3) return;
        if (jtOrder.getSelectedColumn()<4){
            if (e.getClickCount()<2) return;
            manageOrder(); }
        if (jtOrder.getSelectedColumn()==9){
            if (project.otm.getValueAt(jtOrder.getSelectedRow(),9).equals("None")
                && e.getClickCount()<2) return;
            bcr.canBePressed = true;
            openJobFromOT();
            bcr.canBePressed = false; 
            project.otm.refresh();
            jLFootnote.setText(project.otm.footnote);
        }
    } });
    
    jbManageOrder.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ manageOrder(); } });
    jbPackSlip.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ showReportPreview(3); }});
    jbPrintAck.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ showReportPreview(2); }});
    jbEmailUp.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ emailReport(6,null); }});
  }
  
  //
  // INVOICE PANEL
  //  

  /**
   * Lays out the invoice panel and wires its listeners.
   */
  public void initInvoicePanel() throws Exception{
    jpInvoice.setVisible(true);

    JPanel jPIIList = new JPanel(null);
    jPIIList.setVisible(true);
    jPIIList.setSize(new Dimension(270, 200));
    jPIIList.setMinimumSize(new Dimension(270, 200));
    jPIIList.setMaximumSize(new Dimension(270, 200));
    jPIIList.setPreferredSize(new Dimension(270, 200));

    Global.p3init(jlInvItemsList, jPIIList, true, Global.D16B, 270, 25, 0, 0);
    Global.p3init(jmbIIList, jPIIList, true, user.getFontBold(), 270, 25, 0, 25);
    Global.p3init(jbInvAddItem, jmbIIList, true, Global.D11P);
    Global.p3init(jbInvEditItem, jmbIIList, true, Global.D11P);
    Global.p3init(jbInvDeleteItem, jmbIIList, true, Global.D11P);
    jmbIIList.add(Box.createHorizontalGlue());
    Global.p3init(jbInvUP, jmbIIList, true, Global.D11P);
    Global.p3init(jbInvDN, jmbIIList, true, Global.D11P);
    Global.p3init(jspInvItems, jPIIList, true, user.getFontBold(), 270, 150, 0, 50);

    Global.p3init(jPInvControls, jpInvoice, true, null, 280, 1000, 5, 5);

    P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
    plpConfig.labelWidth = 120;

    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jLInvProjName, "Project Name"));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jtfInvNum, "Invoice Number"));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jdcInvCal, "Invoice Date"));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jtfPONum, user.networkdata.getCustomLabelValue(19)));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jtfCCostCode, user.networkdata.getCustomLabelValue(20)));
    Global.p3init(jPInvControls, 270, 30, new P3_Labeled_Panel(plpConfig, jbInvEditIntro, "Introduction"));
    Global.p3init(jPInvControls, 270, 200, jPIIList);
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbInvTax, "Tax Rate"));
    jPInvControls.add(Box.createRigidArea(new Dimension(270, 5)));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbPmtTerms, "Payment Terms"));
    Global.p3init(jPInvControls, 270, 20, new P3_Labeled_Panel(plpConfig, jbDefPmtTerms, ""));
    Global.p3init(jPInvControls, 270, 30, new P3_Labeled_Panel(plpConfig, jbInvTC, "Terms & Conditions"));

    jbInvTC.setFont(user.getFontBold());
    jbInvEditIntro.setFont(user.getFontBold());
    jbDefPmtTerms.setFont(Global.D10P);

    jspInvItems.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    jspInvItems.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jspInvItems.getViewport().add(jlInvItems);
    jspInvItems.getViewport().setBackground(Color.darkGray);
    jlInvItems.setFixedCellHeight(25);

    jlInvItemsList.setVisible(true);
    jlInvItemsList.setHorizontalAlignment(SwingConstants.CENTER);

    jPInvControls.setBackground(Global.colorSearch);
    jpInvoice.setBackground(Global.colorSearch);
    jlInvItemsList.setBackground(Global.colorSearch);
    jPIIList.setBackground(Global.colorSearch);
    jlPONum.setForeground(Global.colorSearchText);
    jlCCostCode.setForeground(Global.colorSearchText);
    jlInvItemsList.setForeground(Global.colorSearchText);

    jbInvTC.setMargin(Global.MARGINS2);
    jbDefPmtTerms.setMargin(Global.MARGINS2);
    jcbPmtTerms.setEditable(true);

    jlPONum.setToolTipText(jlPONum.getText());
    jtfPONum.setToolTipText(jlPONum.getText());
    jlCCostCode.setToolTipText(jlCCostCode.getText());
    jtfCCostCode.setToolTipText(jlCCostCode.getText());
    jbInvAddItem.setToolTipText("Add a new Item to the invoice.");
    jbInvEditItem.setToolTipText("Edit the selected invoice item.");
    jbInvDeleteItem.setToolTipText("Delete the selected invoice item.");
    jbInvUP.setToolTipText("Move the selected item UP one position on the list.");
    jbInvDN.setToolTipText("Move the selected item DOWN one position on the list.");

    jbInvDN.setMargin(Global.MARGINS1);
    jbInvUP.setMargin(Global.MARGINS1);
    jbInvAddItem.setMargin(Global.MARGINS1);
    jbInvEditItem.setMargin(Global.MARGINS1);
    jbInvDeleteItem.setMargin(Global.MARGINS1);
    jbInvEditIntro.setMargin(Global.MARGINS2);

    jdcInvCal.addPropertyChangeListener(new PropertyChangeListener(){ public void propertyChange(PropertyChangeEvent evt){
        if (evt.getPropertyName().equals("date")){
            project.budget_Header.setDateValue("INVDATE", jdcInvCal.getDate());
            setInvoiceText();
        }
    }});

    // header fields are stored on enter and on focus loss
    jtfInvNum.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        project.budget_Header.setValue("INVNUM", jtfInvNum.getText());
        setInvoiceText(); }});
    jtfInvNum.addFocusListener(new FocusAdapter(){ public void focusLost(FocusEvent e){
        project.budget_Header.setValue("INVNUM", jtfInvNum.getText());
        setInvoiceText(); }});
    jtfCCostCode.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        project.budget_Header.setValue("CUSTACCTCODE", jtfCCostCode.getText());
        setInvoiceText(); }});
    jtfCCostCode.addFocusListener(new FocusAdapter(){ public void focusLost(FocusEvent e){
        project.budget_Header.setValue("CUSTACCTCODE", jtfCCostCode.getText());
        setInvoiceText(); }});
    jtfPONum.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        project.budget_Header.setValue("INVPONUM", jtfPONum.getText());
        setInvoiceText(); }});
    jtfPONum.addFocusListener(new FocusAdapter(){ public void focusLost(FocusEvent e){
        project.budget_Header.setValue("INVPONUM", jtfPONum.getText());
        setInvoiceText(); }});

    jbInvEditIntro.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        jbEditAction("INVNOTES", "Invoice Introduction", true);
        if (project.budget_Header.getStringValue("INVNOTES").equals("")) jbInvEditIntro.setText("Add Note");
        else jbInvEditIntro.setText("Edit Note");
        setInvoiceText();
    }});

    jbInvAddItem.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ jbInvAddItemActionPerformed(); }});
    jbInvEditItem.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ jbInvEditItemActionPerformed(); }});
    jbInvDeleteItem.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ jbInvDeleteItemActionPerformed(); }});
    jbInvDN.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ moveInvItemDown(); }});
    jbInvUP.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ moveInvItemUp(); }});

    jlInvItems.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e){
        if (e.getClickCount()>1) editInvItem(); } });

    jcbInvTax.jcbSel.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ adjustedInvoiceTaxRate(); }});

    jbInvTC.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        jbEditAction("INVTC", "Proposal Terms & Conditions", true);
        setInvoiceText(); }});

    jcbPmtTerms.addItemListener(new ItemListener(){ public void itemStateChanged(ItemEvent e){
        if (e.getStateChange()!=ItemEvent.SELECTED) return;
        String terms = jcbPmtTerms.getSelectedItem().toString();
        project.budget_Header.setValue("INVPMTTERMS", terms);
        jbDefPmtTerms.setVisible(!project.getDefaultPaymentTerms().equals(terms));
        setInvoiceText();
    }});

    jbDefPmtTerms.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        jcbPmtTerms.setSelectedItem(project.getDefaultPaymentTerms());
        setInvoiceText(); }});
  }
}
