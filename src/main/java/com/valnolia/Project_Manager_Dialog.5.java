package com.valnolia;

import com.toedter.calendar.JDateChooser;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Project_Manager_Dialog
extends JDialog {
   static Data_Project project = null;
   Data_User_Settings user = Data_User_Settings.get_Pointer();
   JPanel jpProposal = new JPanel(null);
   JPanel jPProControls = new JPanel(new FlowLayout(FlowLayout.LEADING));
   JMenuBar jmbPIList = new JMenuBar();
   JPanel jPReports = new JPanel(null);
   JPanel jPRptControls = new JPanel(new FlowLayout(FlowLayout.LEADING));
   JCheckBox jcbShowSummary = new JCheckBox("Proposal Summary Report");
   JCheckBox jCBPropDetails = new JCheckBox("Include Proposal Costs");
   JCheckBox jcbShowPL = new JCheckBox("Proposal Profit Report");
   JCheckBox jcbShowRCD = new JCheckBox("Revenue Cost Detail Report");
   JCheckBox jcbShowJobBids = new JCheckBox("Job Bidding Report");
   JCheckBox jcbIncludeSpec = new JCheckBox("Include Job Specs");
   JCheckBox jcbShowHistory = new JCheckBox("Show Project History");
   JComboBox jcbShowCPX = new JComboBox(cpxOptions);
   JScrollPane jspPropItems = new JScrollPane();
   JList jlPropItems = new JList(dlmPropModel);
   JButton jbPropEditIntro = new JButton("Add/Edit");
   JButton jbPropTC = new JButton("Add/Edit");
   JButton jbPropAddItem = new JButton("  Add  ");
   JButton jbPropEditItem = new JButton("  Edit  ");
   JButton jbPropCopyItem = new JButton("  Copy  ");
   JButton jbPropDeleteItem = new JButton("Delete");
   JButton jbPropUP = new JButton(" Up \u25b2 ");
   JButton jbPropDN = new JButton(" Dn \u25bc ");
   JTextField jtfPropNum = new JTextField();
   JCheckBox jcbIncludeTotals = new JCheckBox("Show Below Items");
   JCheckBox jcbShowPropURL = new JCheckBox("Show at Top");
   JCheckBox jcbShowSpecs = new JCheckBox("Show Below Prices");
   JLabel jlPropItemsList = new JLabel("Items Manager");
   JLabel jlPropNum = new JLabel("Proposal #", JLabel.RIGHT);
   JLabel jlPropDate = new JLabel("Date Issued", JLabel.RIGHT);
   JLabel jLProProjName = new JLabel("");
   JDateChooser jdcPropCal = new JDateChooser(null, user.getDateFormatPattern());
   Control_TaxSelector jcbPropTax = new Control_TaxSelector();
   public void initSummaryPanel()
   throws Exception {
      jPReports.setVisible(true);
      Global.p3init(jPRptControls, jPReports, true, null, 280, 200, 5, 5);
      P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
      plpConfig.labelWidth = 20;
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, new JLabel("Project Report Options"), "").setFonts(null, Global.D16B));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowSummary, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jCBPropDetails, "").setLabelWidth(40));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowPL, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowRCD, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowHistory, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowJobBids, ""));
      Global.p3init(jPRptControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbIncludeSpec, "").setLabelWidth(40));
      final P3_Labeled_Panel plpCPX = new P3_Labeled_Panel(plpConfig, jcbShowCPX, "Cost Display").setLabelWidth(120);
      Global.p3init(jPRptControls, 270, 20, plpCPX);
      jPReports.setBackground(Global.colorSearch);
      jPRptControls.setBackground(Global.colorSearch);
      jcbShowSummary.setBackground(Global.colorSearch);
      jCBPropDetails.setBackground(Global.colorSearch);
      jcbShowPL.setBackground(Global.colorSearch);
      jcbShowRCD.setBackground(Global.colorSearch);
      jcbShowHistory.setBackground(Global.colorSearch);
      jcbShowJobBids.setBackground(Global.colorSearch);
      jcbIncludeSpec.setBackground(Global.colorSearch);
      jcbShowSummary.setForeground(Global.colorSearchText);
      jCBPropDetails.setForeground(Global.colorSearchText);
      jcbShowPL.setForeground(Global.colorSearchText);
      jcbShowRCD.setForeground(Global.colorSearchText);
      jcbShowHistory.setForeground(Global.colorSearchText);
      jcbShowJobBids.setForeground(Global.colorSearchText);
      jcbIncludeSpec.setForeground(Global.colorSearchText);
      jcbIncludeSpec.setVisible(false);
      plpCPX.setVisible(false);
      jcbShowSummary.setSelected(true);
      jcbShowSummary.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
        	jCBPropDetails.setVisible(jcbShowSummary.isSelected());
            setSummaryReport();
         }
      });
      jCBPropDetails.setSelected(false);
      jCBPropDetails.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      jcbShowPL.setSelected(true);
      jcbShowPL.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      if (!Data_Network.hasRight(user.getMyEnterpriseRecord(),
       "ViewBids")) {
          jcbShowPL.setVisible(false);
          jcbShowPL.setSelected(false);
      }
      jcbShowRCD.setSelected(false);
      jcbShowRCD.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      if (!Data_Network.hasRight(user.getMyEnterpriseRecord(),
       "ViewBids")) {
          jcbShowRCD.setVisible(false);
          jcbShowRCD.setSelected(false);
      }
      jcbShowHistory.setSelected(false);
      jcbShowHistory.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      jcbShowJobBids.setSelected(false);
      jcbShowJobBids.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jcbIncludeSpec.setVisible(jcbShowJobBids.isSelected());
            plpCPX.setVisible(jcbShowJobBids.isSelected());
            setSummaryReport();
         }
      });
      if (!Data_Network.hasRight(user.getMyEnterpriseRecord(),
       "ViewBids")) {
          jcbShowJobBids.setVisible(false);
          jcbShowJobBids.setSelected(false);
      }
      jcbIncludeSpec.setSelected(false);
      jcbIncludeSpec.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
      jcbShowCPX.setSelectedIndex(0);
      jcbShowCPX.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setSummaryReport();
         }
      });
   }
   public void initProposalPanel()
   throws Exception {
      jpProposal.setVisible(true);
      JPanel jPPIList = new JPanel(null);
      jPPIList.setVisible(true);
      jPPIList.setSize(new Dimension(270, 200));
      jPPIList.setMinimumSize(new Dimension(270, 200));
      jPPIList.setMaximumSize(new Dimension(270, 200));
      jPPIList.setPreferredSize(new Dimension(270, 200));
      Global.p3init(jlPropItemsList, jPPIList, true, Global.D16B, 270, 25, 0, 0);
      Global.p3init(jmbPIList, jPPIList, true, user.getFontBold(), 270, 25, 0, 25);
      Global.p3init(jbPropAddItem, jmbPIList, true, Global.D11P);
      Global.p3init(jbPropEditItem, jmbPIList, true, Global.D11P);
      Global.p3init(jbPropCopyItem, jmbPIList, true, Global.D11P);
      Global.p3init(jbPropDeleteItem, jmbPIList, true, Global.D11P);
      jmbPIList.add(Box.createHorizontalGlue());
      Global.p3init(jbPropUP, jmbPIList, true, Global.D11P);
      Global.p3init(jbPropDN, jmbPIList, true, Global.D11P);
      Global.p3init(jspPropItems, jPPIList, true, user.getFontBold(), 270, 150, 0, 50);
      Global.p3init(jPProControls, jpProposal, true, null, 280, 200, 5, 5);
      P3_Labeled_Panel.Configuration plpConfig = P3_Labeled_Panel.getDefaultConfiguration();
      plpConfig.labelWidth = 120;
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbShowPropURL, "Response Link"));
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jLProProjName, "Project Name"));
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jtfPropNum, "Proposal Number"));
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jdcPropCal, "Proposal Date"));
      Global.p3init(jPProControls, 270, 30, new P3_Labeled_Panel(plpConfig, jbPropEditIntro, "Introduction"));
      Global.p3init(jPProControls, 270, 200, jPPIList);
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbIncludeTotals, "Totals & Tax"));
      Global.p3init(jPProControls, 270, 20, new P3_Labeled_Panel(plpConfig, jcbPropTax, "Tax Rate"));
      jPProControls.add(Box.createRigidArea(new Dimension(270, 5)));
      Global.p3init(jPProControls, 270, 30, new P3_Labeled_Panel(plpConfig, jcbShowSpecs, "Primary Job Specs"));
      Global.p3init(jPProControls, 270, 30, new P3_Labeled_Panel(plpConfig, jbPropTC, "Terms & Conditions"));
      jbPropEditIntro.setFont(Global.D12B);
      jbPropTC.setFont(Global.D12B);
      jspPropItems.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      jspPropItems.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      jspPropItems.getViewport().add(jlPropItems);
      jlPropItemsList.setBackground(Global.colorSearch);
      jpProposal.setBackground(Global.colorSearch);
      jPProControls.setBackground(Global.colorSearch);
      jcbIncludeTotals.setBackground(Global.colorSearch);
      jcbPropTax.setBackground(Global.colorSearch);
      jcbShowPropURL.setBackground(Global.colorSearch);
      jcbShowSpecs.setBackground(Global.colorSearch);
      jPPIList.setBackground(Global.colorSearch);
      jlPropDate.setForeground(Global.colorSearchText);
      jlPropNum.setForeground(Global.colorSearchText);
      jlPropItemsList.setForeground(Global.colorSearchText);
      jcbIncludeTotals.setForeground(Global.colorSearchText);
      jcbPropTax.setForeground(Global.colorSearchText);
      jcbShowPropURL.setForeground(Global.colorSearchText);
      jcbShowSpecs.setForeground(Global.colorSearchText);
      jbPropAddItem.setToolTipText("Add a new Item to the proposal.");
      jbPropEditItem.setToolTipText("Edit the selected proposal item.");
      jbPropCopyItem.setToolTipText("Copy the selected proposal item.");
      jbPropDeleteItem.setToolTipText("Delete the selected proposal item.");
      jbPropUP.setToolTipText("Move the selected item UP one position on the list.");
      jbPropDN.setToolTipText("Move the selected item DOWN one position on the list.");
      jcbShowSpecs.setToolTipText("The Job Specs will appear below the Proposal Line Items list.");
      jcbShowPropURL.setToolTipText("NOTE: The URL is activated when the proposal is emailed.");
      jtfPropNum.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            project.budget_Header.setValue("PROPNUM", jtfPropNum.getText());
            setProposalText();
         }
      });
      jtfPropNum.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            project.budget_Header.setValue("PROPNUM", jtfPropNum.getText());
            setProposalText();
         }
      });
      jdcPropCal.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("date")) {
               project.budget_Header.setDateValue("PROPDATE", jdcPropCal.getDate());
               setProposalText();
            }
         }
      });
      jbPropEditIntro.setMargin(Global.MARGINS2);
      jbPropEditIntro.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbEditAction("BGTNOTES", "Proposal Introduction", true);
            if (project.budget_Header.getStringValue("BGTNOTES").equals(""))
               jbPropEditIntro.setText("Add Note");
            else
               jbPropEditIntro.setText("Edit Note");
            jbPropEditIntro.repaint();
            setProposalText();
         }
      });
      jlPropItemsList.setHorizontalAlignment(SwingConstants.CENTER);
      jbPropDN.setMargin(Global.MARGINS1);
      jbPropUP.setMargin(Global.MARGINS1);
      jbPropAddItem.setMargin(Global.MARGINS1);
      jbPropEditItem.setMargin(Global.MARGINS1);
      jbPropCopyItem.setMargin(Global.MARGINS1);
      jbPropDeleteItem.setMargin(Global.MARGINS1);
      jbPropAddItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbPropAddItemActionPerformed();
         }
      });
      jbPropEditItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbPropEditItemActionPerformed();
         }
      });
      jbPropCopyItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbPropCopyItemActionPerformed();
         }
      });
      jbPropDeleteItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbPropDeleteItemActionPerformed();
         }
      });
      jbPropDN.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            movePropItemDown();
         }
      });
      jbPropUP.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            movePropItemUp();
         }
      });
      jlPropItems.setFixedCellHeight(25);
      jlPropItems.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() > 1)
               editPropItem();
         }
      });
      jcbShowSpecs.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean urlIsOn = jcbShowSpecs.isSelected();
            if (urlIsOn)
               project.budget_Header.setValue("PROPIS", new Byte("1"));
            else
               project.budget_Header.setValue("PROPIS", new Byte("0"));
            setProposalText();
         }
      });
      jcbShowPropURL.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean urlIsOn = jcbShowPropURL.isSelected();
            if (urlIsOn)
               project.budget_Header.setValue("SHOWPROPURL", new Byte("1"));
            else
               project.budget_Header.setValue("SHOWPROPURL", new Byte("0"));
            setProposalText();
         }
      });
      jcbIncludeTotals.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean totalsIsOn = jcbIncludeTotals.isSelected();
            if (totalsIsOn)
               project.budget_Header.setValue("INCTOTALP", new Byte("0"));
            else
               project.budget_Header.setValue("INCTOTALP", new Byte("1"));
            jcbPropTax.setVisible(totalsIsOn);
            project.recalculateTotals();
            setProposalText();
         }
      });
      jcbPropTax.jcbSel.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e) {
              adjustedProposalTaxRate();
          }
      });
      jbPropTC.setMargin(Global.MARGINS2);
      jbPropTC.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbEditAction("PROPTC", "Proposal Terms & Conditions", true);
            setProposalText();
         }
      });
   }
}
